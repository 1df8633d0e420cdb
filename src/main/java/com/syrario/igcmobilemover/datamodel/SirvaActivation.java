/*
 * Carries the result of an activation: whether it succeeded, the user name, an error message, the
 * app mode and user type, three access flags, and a URL plus a version for each of two databases.
 * Every field is public and also has a getter and setter. Callers can therefore write the fields
 * directly, and the accessors add no checks.
 */
package com.syrario.igcmobilemover.datamodel;

public class SirvaActivation {

	/**
	 * Unset fields keep Java defaults: booleans read false, versions read 0 and strings read null,
	 * so a fresh object reads as unsuccessful with no access.
	 */
	public boolean success;
	
	
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String userName;
	
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String errorMessage;
	
	
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String appMode;
	public String getAppMode() {
		return appMode;
	}
	public void setAppMode(String appMode) {
		this.appMode = appMode;
	}

	public boolean interstateAccess;
	
	public boolean isInterstateAccess() {
		return interstateAccess;
	}
	public void setInterstateAccess(boolean interstateAccess) {
		this.interstateAccess = interstateAccess;
	}
	public boolean mmAccess;
	
	public boolean isMmAccess() {
		return mmAccess;
	}
	public void setMmAccess(boolean mmAccess) {
		this.mmAccess = mmAccess;
	}

	public boolean qpdAccess;
	public boolean isQpdAccess() {
		return qpdAccess;
	}
	public void setQpdAccess(boolean qpdAccess) {
		this.qpdAccess = qpdAccess;
	}

	public String userType;
	
	
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	
	
	/**
	 * Each database URL pairs with the version field below it; the class does not link them, so a
	 * caller that updates one must set the other itself.
	 */
	public String pricingDbUrl;
	public String getPricingDbUrl() {
		return pricingDbUrl;
	}
	public void setPricingDbUrl(String pricingDbUrl) {
		this.pricingDbUrl = pricingDbUrl;
	}
	
	
	public int pricingDbVersion;
	
	
	public int getPricingDbVersion() {
		return pricingDbVersion;
	}
	public void setPricingDbVersion(int pricingDbVersion) {
		this.pricingDbVersion = pricingDbVersion;
	}
	
	
	public String milesDbUrl;
	public String getMilesDbUrl() {
		return milesDbUrl;
	}
	public void setMilesDbUrl(String milesDbUrl) {
		this.milesDbUrl = milesDbUrl;
	}
	
	
	public int milesDbVersion;
	
	public int getMilesDbVersion() {
		return milesDbVersion;
	}
	public void setMilesDbVersion(int milesDbVersion) {
		this.milesDbVersion = milesDbVersion;
	}
	
	
	
	
}
