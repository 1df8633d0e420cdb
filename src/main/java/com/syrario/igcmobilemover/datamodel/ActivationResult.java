/*
 * Carries the result of an activation attempt: a status code, a message, download folder names for
 * miles and pricing data, flags for whether each database should be downloaded, and a user name.
 */
package com.syrario.igcmobilemover.datamodel;

public class ActivationResult {

	/**
	 * The codes skip 1. setSuccessValue accepts any int, and because successValue defaults to 0, a
	 * new result reports ACTIVATION_SUCCESS until another code is set.
	 */
	public static final int ACTIVATION_SUCCESS             = 0;
	public static final int ACTIVATION_INVALID_CREDENTIALS = 2;
	public static final int ACTIVATION_FAIL                = 3;
	public static final int ACTIVATION_IO_ERROR            = 4;
	public static final int ACTIVATION_NO_ACCESS           = 5;

	private int successValue;
	private String message;

	private String  MilesDLFolder;
	private String  PricingDLFolder;

	/**
	 * Both download flags start false, so nothing is marked for download unless a setter turns it
	 * on.
	 */
	private boolean isDownloadMilesDatabase   = false;
	private boolean isDownloadPricingDatabase = false;

	private String userName;

	public int getSuccessValue() {
		return successValue;
	}
	public void setSuccessValue(int successValue) {
		this.successValue = successValue;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public void setMilesDLFolder(String milesDLFolder) {
		this.MilesDLFolder = milesDLFolder;
	}
	public String getMilesDLFolder() {
		return MilesDLFolder;
	}
	public void setPricingDLFolder(String pricingDLFolder) {
		this.PricingDLFolder = pricingDLFolder;
	}
	public String getPricingDLFolder() {
		return PricingDLFolder;
	}

	public void setDownloadMilesDatabase(boolean downloadMilesDatabase) {
		this.isDownloadMilesDatabase = downloadMilesDatabase;
	}
	public boolean isDownloadMilesDatabase() {
		return this.isDownloadMilesDatabase;
	}

	public void setDownloadPricingDatabase(boolean downloadPricingDatabase) {
		this.isDownloadPricingDatabase = downloadPricingDatabase;
	}
	public boolean isDownloadPricingDatabase() {
		return this.isDownloadPricingDatabase;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserName() {
		return userName;
	}
}
