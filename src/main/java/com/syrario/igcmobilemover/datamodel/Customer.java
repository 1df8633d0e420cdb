/*
 * Carries one customer's columns as fields with accessors and derives the list label from the two
 * name fields. Apart from customerId and the nullable weight, all fields start at the Java
 * defaults: null strings, zero numbers and false flags. Concatenation turns a missing name into
 * the text "null", so lastName "Diaz" with a null firstName shows as "Diaz, null".
 */
package com.syrario.igcmobilemover.datamodel;

/**
 * A customer (one order) as stored in the Customer table. A customer id of -1 marks a customer
 * not yet in the database.
 */
public class Customer extends IGCBase {
	private long customerId = -1;
	private String firstName;
	private String lastName;
	private String email;
	private String companyName;
	private String orderNumber;
	private String gblNumber;
	/**
	 * Stored as a short, so a caller holding an int value must cast it before calling
	 * setPricingMode.
	 */
	private short pricingMode;
	/** Null when no weight was entered. */
	private Integer weight;
	private boolean isSourcedFromServer;
	private boolean isAtlasFastrack;
	private int languageCode;
	private int currentItemListID;
	private int qpdBrand;

	public long getCustomerId() { return customerId; }
	public void setCustomerId(long customerId) { this.customerId = customerId; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }

	/**
	 * "LastName, FirstName", as the customer list shows it.
	 */
	public String getFullName() { return lastName + ", " + firstName; }

	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getOrderNumber() { return orderNumber; }
	public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }
	/**
	 * The accessors are spelled GBLNumber while the field is gblNumber; code that looks the
	 * property up by name must use the accessor spelling.
	 */
	public String getGBLNumber() { return gblNumber; }
	public void setGBLNumber(String gblNumber) { this.gblNumber = gblNumber; }
	public short getPricingMode() { return pricingMode; }
	public void setPricingMode(short pricingMode) { this.pricingMode = pricingMode; }
	/**
	 * Returns null when no weight was set; see the field.
	 */
	public Integer getWeight() { return weight; }
	public void setWeight(Integer weight) { this.weight = weight; }
	public boolean getIsSourcedFromServer() { return isSourcedFromServer; }
	public void setIsSourcedFromServer(boolean isSourcedFromServer) { this.isSourcedFromServer = isSourcedFromServer; }
	public boolean getIsAtlasFastrack() { return isAtlasFastrack; }
	public void setIsAtlasFastrack(boolean isAtlasFastrack) { this.isAtlasFastrack = isAtlasFastrack; }
	public int getLanguageCode() { return languageCode; }
	public void setLanguageCode(int languageCode) { this.languageCode = languageCode; }
	public int getCurrentItemListID() { return currentItemListID; }
	public void setCurrentItemListID(int currentItemListID) { this.currentItemListID = currentItemListID; }
	public int getQpdBrand() { return qpdBrand; }
	public void setQpdBrand(int qpdBrand) { this.qpdBrand = qpdBrand; }
}
