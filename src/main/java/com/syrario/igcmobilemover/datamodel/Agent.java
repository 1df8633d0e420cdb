/*
 * Holds one agent row as plain fields with getters and setters, and derives the label used in
 * agent lists from the code and name. Both ids start at -1 and agentType and vanlineId start at 0
 * until a caller sets them. The class itself checks none of these values.
 */
package com.syrario.igcmobilemover.datamodel;

/**
 * An agent: a customer's agent of one type (table CustAgents), a default agent (DefaultAgents) or a
 * van line agent from the rating database (VanLineAgents). The agent type is stored as AgentId.
 */
public class Agent extends IGCBase {
	/**
	 * Starts at -1 and keeps that value until setCustAgentId is called.
	 */
	private long custAgentId = -1;
	/**
	 * Starts at -1 like custAgentId; nothing in this class links the two ids.
	 */
	private long customerId = -1;
	private int agentType;
	private int vanlineId;
	private String code;
	private String name;
	private String address;
	private String city;
	private String state;
	private String zip;
	private String phone;
	private String fax;
	private String email;
	private String contact;

	public long getCustAgentId() { return custAgentId; }
	public void setCustAgentId(long custAgentId) { this.custAgentId = custAgentId; }
	public long getCustomerId() { return customerId; }
	public void setCustomerId(long customerId) { this.customerId = customerId; }
	public int getAgentType() { return agentType; }
	public void setAgentType(int agentType) { this.agentType = agentType; }
	public int getVanlineId() { return vanlineId; }
	public void setVanlineId(int vanlineId) { this.vanlineId = vanlineId; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getZip() { return zip; }
	public void setZip(String zip) { this.zip = zip; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getFax() { return fax; }
	public void setFax(String fax) { this.fax = fax; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getContact() { return contact; }
	public void setContact(String contact) { this.contact = contact; }

	/**
	 * The agent's code and name, as the agent lists show them.
	 */
	public String getDisplayName() {
		// A null or empty code gives the name alone: code "" with name "North Van" returns "North
		// Van". Otherwise string concatenation joins the two, so code "A12" with name "North Van"
		// gives "A12 - North Van", and a null name gives "A12 - null".
		return code == null || code.length() == 0 ? name : code + " - " + name;
	}
}
