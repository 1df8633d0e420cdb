/*
 * Plain data holder for a user's booking agent codes, default agency code and view, display name,
 * finance XML access flag, role, numeric ID and user name. Each field has one getter and one
 * setter, and no value is validated.
 */
package com.syrario.igcmobilemover.datamodel;

public class AtlasUser {

	private String[] bookingAgentCodes;
	private String defaultAgencyCode;
	/**
	 * defaultView and userRole are shorts with no allowed values listed here, so any short is
	 * accepted.
	 */
	private short defaultView;
	private String displayName;
	private boolean hasAccessToFinanceXML;
	private short userRole;
	private int userId;
	private String userName;
	
	/**
	 * Stores the caller's array reference itself, so later changes to that array show through
	 * getBookingAgentCodes, which returns the same array.
	 */
	public void setBookingAgentCodes(String[] bookingAgentCodes) {
		this.bookingAgentCodes = bookingAgentCodes;
	}
	public String[] getBookingAgentCodes() {
		return bookingAgentCodes;
	}
	public void setDefaultAgencyCode(String defaultAgencyCode) {
		this.defaultAgencyCode = defaultAgencyCode;
	}
	public String getDefaultAgencyCode() {
		return defaultAgencyCode;
	}
	public void setDefaultView(short defaultView) {
		this.defaultView = defaultView;
	}
	public short getDefaultView() {
		return defaultView;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setHasAccessToFinanceXML(boolean hasAccessToFinanceXML) {
		this.hasAccessToFinanceXML = hasAccessToFinanceXML;
	}
	public boolean isHasAccessToFinanceXML() {
		return hasAccessToFinanceXML;
	}
	public void setUserRole(short userRole) {
		this.userRole = userRole;
	}
	public short getUserRole() {
		return userRole;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserName() {
		return userName;
	}
}
