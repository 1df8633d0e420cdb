/*
 * Holds an agent's e-mail address and name and a message subject and body as four plain strings.
 * Each starts as null and is changed only through its setter.
 */
package com.syrario.igcmobilemover.datamodel;

/**
 * The defaults for e-mailing reports (table ReportDefaults).
 */
public class ReportDefaults {
	private String agentEmail;
	private String agentName;
	private String subject;
	private String body;

	public String getAgentEmail() { return agentEmail; }
	public void setAgentEmail(String agentEmail) { this.agentEmail = agentEmail; }
	public String getAgentName() { return agentName; }
	public void setAgentName(String agentName) { this.agentName = agentName; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
}
