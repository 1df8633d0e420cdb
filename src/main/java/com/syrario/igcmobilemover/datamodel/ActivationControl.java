package com.syrario.igcmobilemover.datamodel;

import android.text.format.Time;

/**
 * Holds activation state. Dates are stored as android.text.format.Time but set from a long.
 */
public class ActivationControl {

    /**
     * Starts at -1 until setActivationControlId is called.
     */
    private long activationControlId = -1;

    /**
     * The date at which the trial began
     */
    private Time trialBeginDate;

    /**
     * The last validation date
     */
    private Time lastValidationDate;

    /**
     * The last date the application was used
     */
    private Time lastOpenDate;

    /**
     * The new version alert date
     */
    private Time newVersionAlert;

    /**
     * The unlock flag
     */
    private boolean isUnlocked;

    /**
     * The file company pointer
     */
    private int FileCompanyPtr;

    /**
     * The pricing DB version
     */
    private int PricingDBVersion;

    private int milesDbVersion;
    private String milesDlFolder;
    private String tariffDlFolder;

    /**
     * @return The activation control ID
     */
    public long getActivationControlId() {
        return activationControlId;
    }

    /**
     * @param activationControlId The activation control ID
     */
    public void setActivationControlId(long activationControlId) {
        this.activationControlId = activationControlId;
    }

    /**
     * @return The trial begin date
     */
    public Time getTrialBeginDate() {
        // Returns the stored Time itself, so changes made by the caller alter this object. It is
        // null until the setter runs.
        return trialBeginDate;
    }

    /**
     * @param trialBeginDate The trial begin date
     */
    public void setTrialBeginDate(long trialBeginDate) {
        // Each call builds a new Time, so a Time returned earlier by the getter does not change
        // with later sets.
        this.trialBeginDate = new Time();
        // Time.set(long) takes milliseconds since the epoch and fills the fields in the device's
        // default time zone.
        this.trialBeginDate.set(trialBeginDate);
    }

    /**
     * @return The last validation date
     */
    public Time getLastValidationDate() {
        // Returns the stored Time itself, and null until setLastValidationDate runs.
        return lastValidationDate;
    }

    /**
     * @param lastValidationDate The last validation date
     */
    public void setLastValidationDate(long lastValidationDate) {
        this.lastValidationDate = new Time();
        this.lastValidationDate.set(lastValidationDate);
    }

    /**
     * @return The last open date
     */
    public Time getLastOpenDate() {
        // Returns the stored Time itself, and null until setLastOpenDate runs.
        return lastOpenDate;
    }

    /**
     * @param lastOpenDate The last open date
     */
    public void setLastOpenDate(long lastOpenDate) {
        this.lastOpenDate = new Time();
        this.lastOpenDate.set(lastOpenDate);
    }

    /**
     * @return The new version alert date
     */
    public Time getNewVersionAlert() {
        // Returns the stored Time itself, and null until setNewVersionAlert runs.
        return newVersionAlert;
    }

    /**
     * @param newVersionAlert The new version alert date
     */
    public void setNewVersionAlert(long newVersionAlert) {
        this.newVersionAlert = new Time();
        this.newVersionAlert.set(newVersionAlert);
    }

    /**
     * @return True if unlocked, false otherwise
     */
    public boolean isUnlocked() {
        return isUnlocked;
    }

    /**
     * @param isUnlocked True if unlocked, false otherwise
     */
    public void setUnlocked(boolean isUnlocked) {
        this.isUnlocked = isUnlocked;
    }

    /**
     * @return The file company pointer
     */
    public int getFileCompanyPtr() {
        return FileCompanyPtr;
    }

    /**
     * @param fileCompanyPtr The file company pointer
     */
    public void setFileCompanyPtr(int fileCompanyPtr) {
        FileCompanyPtr = fileCompanyPtr;
    }

    /**
     * @return Pricing DB version
     */
    public int getPricingDBVersion() {
        return PricingDBVersion;
    }

    /**
     * @param pricingDBVersion The pricing DB version
     */
    public void setPricingDBVersion(int pricingDBVersion) {
        PricingDBVersion = pricingDBVersion;
    }

    /**
     * @return the milesDbVersion
     */
    public int getMilesDbVersion() {
        return milesDbVersion;
    }

    /**
     * @param milesDbVersion the milesDbVersion to set
     */
    public void setMilesDbVersion(int milesDbVersion) {
        this.milesDbVersion = milesDbVersion;
    }

    /**
     * @return the milesDlFolder
     */
    public String getMilesDlFolder() {
        return milesDlFolder;
    }

    /**
     * @param milesDlFolder the milesDlFolder to set
     */
    public void setMilesDlFolder(String milesDlFolder) {
        this.milesDlFolder = milesDlFolder;
    }

    /**
     * @return the tariffDlFolder
     */
    public String getTariffDlFolder() {
        return tariffDlFolder;
    }

    /**
     * @param tariffDlFolder the tariffDlFolder to set
     */
    public void setTariffDlFolder(String tariffDlFolder) {
        this.tariffDlFolder = tariffDlFolder;
    }
}
