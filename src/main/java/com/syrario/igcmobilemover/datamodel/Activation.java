/*
 * Plain data holder for activation values: success and device checks, a download ID, version
 * numbers with download locations for pricing and miles data, trial flags, an
 * activated-functionality string and an ignore-updates flag. Every field is public and also has a
 * plain getter and setter, so a direct write and a setter call change the same value. Nothing is
 * validated or derived. Unset fields keep Java defaults: false for flags, 0 for numbers and null
 * for strings.
 */
package com.syrario.igcmobilemover.datamodel;

public class Activation {

	public boolean success;
	public boolean allowDevice;
	public String  deviceId;
	public boolean deviceIdMatches;
	public int vanlineDownloadID;

	/**
	 * Each version number is paired with a download location string, but the two pairs are set
	 * independently and nothing ties a version to its location.
	 */
	public int    pricingVersion;
	public String pricingDownloadLocation;
	public int    milesVersion;
	public String milesDownloadLocation;

	/**
	 * pastTrial and resetTrial are independent flags; nothing in the class stops both being true
	 * at once.
	 */
	public boolean pastTrial;
	public boolean resetTrial;

	public String activatedFunctionality;

	public boolean ignoreUpdates;

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public boolean isAllowDevice() {
		return allowDevice;
	}
	public void setAllowDevice(boolean allowDevice) {
		this.allowDevice = allowDevice;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public boolean isDeviceIdMatches() {
		return deviceIdMatches;
	}
	public void setDeviceIdMatches(boolean deviceIdMatches) {
		this.deviceIdMatches = deviceIdMatches;
	}

	public int getVanlineDownloadID() {
		return vanlineDownloadID;
	}

	public void setVanlineDownloadID(int vanlineDownloadID) {
		this.vanlineDownloadID = vanlineDownloadID;
	}

	public int getPricingVersion() {
		return pricingVersion;
	}

	public void setPricingVersion(int pricingVersion) {
		this.pricingVersion = pricingVersion;
	}

	public String getPricingDownloadLocation() {
		return pricingDownloadLocation;
	}

	public void setPricingDownloadLocation(String pricingDownloadLocation) {
		this.pricingDownloadLocation = pricingDownloadLocation;
	}

	public int getMilesVersion() {
		return milesVersion;
	}

	public void setMilesVersion(int milesVersion) {
		this.milesVersion = milesVersion;
	}

	public String getMilesDownloadLocation() {
		return milesDownloadLocation;
	}

	public void setMilesDownloadLocation(String milesDownloadLocation) {
		this.milesDownloadLocation = milesDownloadLocation;
	}

	public boolean isPastTrial() {
		return pastTrial;
	}

	public void setPastTrial(boolean pastTrial) {
		this.pastTrial = pastTrial;
	}

	public boolean isResetTrial() {
		return resetTrial;
	}

	public void setResetTrial(boolean resetTrial) {
		this.resetTrial = resetTrial;
	}

	public String getActivatedFunctionality() {
		return activatedFunctionality;
	}

	public void setActivatedFunctionality(String activatedFunctionality) {
		this.activatedFunctionality = activatedFunctionality;
	}

	public boolean isIgnoreUpdates() {
		return ignoreUpdates;
	}

	public void setIgnoreUpdates(boolean ignoreUpdates) {
		this.ignoreUpdates = ignoreUpdates;
	}
}
