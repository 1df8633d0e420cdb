/*
 * Holds the settings for the device's driver or packer: identity, hauling agent, email addresses
 * with copy flags, damage view options, CRM login and tractor and trailer numbers. Most members
 * are plain accessors. save passes the whole object to BusinessRulesPVO.savePVODriver and clears
 * the new flag only on success. hasCRMSettings reports whether CRM credentials are filled in.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;

public class PVODriver extends BasePVODataModel{

	/**
	 * Values for downloadBy, which starts at 0, that is DOWNLOAD_BY_DRIVER_AND_PASS.
	 */
	public static final int DOWNLOAD_BY_DRIVER_AND_PASS = 0;
	public static final int DOWNLOAD_BY_AGENCY = 1;

    /**
     * Values for driverType, which starts as DRIVER_TYPE_NONE.
     */
    public static final int DRIVER_TYPE_NONE        = 0;
    public static final int DRIVER_TYPE_DRIVER      = 1;
    public static final int DRIVER_TYPE_PACKER      = 2;

    /**
     * Values for DamageViewPreference.
     */
    public static final int DAMAGE_VIEW_ASK         = -1;
    public static final int DAMAGE_VIEW_WHEEL         = 0;
    public static final int DAMAGE_VIEW_BUTTON        = 1;

    private long VanlineID;
	private String HaulingAgent;
	private String SafetyNumber;
	private String DriverName;
	private String DriverNumber;
    private String HaulingAgentEmail;
    private String DriverEmail;
	private int downloadBy = 0;
    private int driverType = DRIVER_TYPE_NONE;
    /**
     * Starts at -2, which matches none of the DAMAGE_VIEW_ constants, so a value that was never
     * set can be told apart from ASK, WHEEL or BUTTON.
     */
    private int DamageViewPreference = -2;
    private String UnitNumber;
    private boolean isQuickConditions;
    private boolean EnableRoomConditions;
    /**
     * Read and written through the UseCodesInDamageReport accessors, not accessors named after the
     * field; it starts true.
     */
    private boolean DamagesReportViewPreference = true;
    private boolean haulingAgentEmailCC;
    private boolean haulingAgentEmailBCC;
    private boolean driverEmailCC;
    private boolean driverEmailBCC;
    private int crmEnvironment;
    private String crmUsername;
    private String crmPassword;
    private boolean showTractorTrailer;
    private String trailerNumber;
    private String tractorNumber;

    private String uploadPassword;

	public PVODriver(){ }

	public long getVanlineID() { return VanlineID; }
	public void setVanlineID(long vanlineID) { VanlineID = vanlineID; }

	public String getHaulingAgent() { return HaulingAgent; }
	public void setHaulingAgent(String haulingAgent) { HaulingAgent = haulingAgent; }

	public String getSafetyNumber() { return SafetyNumber; }
	public void setSafetyNumber(String safetyNumber) { SafetyNumber = safetyNumber; }

	public String getDriverName() { return DriverName; }
	public void setDriverName(String driverName) { DriverName = driverName; }

	public String getDriverNumber() { return DriverNumber; }
	public void setDriverNumber(String driverNumber) { DriverNumber = driverNumber; }

    public String getHaulingAgentEmail() { return HaulingAgentEmail; }
    public void setHaulingAgentEmail(String email) { HaulingAgentEmail = email; }

    public String getDriverEmail() { return DriverEmail; }
    public void setDriverEmail(String email) { DriverEmail = email; }

    public String getUnitNumber() { return UnitNumber; }
    public void setUnitNumber(String unitNumber) { UnitNumber = unitNumber; }

    public int getDamageViewPreference() { return DamageViewPreference; }
    /**
     * Stores the value as given, with no check against the DAMAGE_VIEW_ constants.
     */
    public void setDamageViewPreference(int view) { DamageViewPreference = view; }

    public boolean getEnableRoomConditions() { return EnableRoomConditions; }
    public void setEnableRoomConditions(boolean enableRoomConditions) { EnableRoomConditions = enableRoomConditions; }

    public void setUploadPassword(String uploadPassword) {
        this.uploadPassword = uploadPassword;
    }

    public String getUploadPassword() {
        return this.uploadPassword;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public String getTractorNumber() {
        return this.tractorNumber;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    public String getTrailerNumber() {
        return this.trailerNumber;
    }

    /**
     * A failed save leaves the object marked new, so a later save is still treated as new. The
     * dirty flag from BasePVODataModel is not changed here.
     */
    @Override
	public boolean save()
	{
        boolean success = BusinessRulesPVO.savePVODriver(this);
        if(success) setNewFlag(false);
        return success;
	}

    /**
     * These accessors use the DamagesReportViewPreference field.
     */
    public void setUseCodesInDamageReport(boolean useCodes) {DamagesReportViewPreference=useCodes;}
    public boolean getUseCodesInDamageReport() { return DamagesReportViewPreference; }

	/**
	 * Stores the value without checking it against the DOWNLOAD_BY_ constants.
	 */
	public void setDownloadBy(int downloadBy) {
		this.downloadBy = downloadBy;
	}
	public int getDownloadBy() {
		return downloadBy;
	}
    public boolean isQuickConditions() {
        return isQuickConditions;
    }

    public void setQuickConditions(boolean isQuickConditions) {
        this.isQuickConditions = isQuickConditions;
    }

    /**
     * Stores any int, not only the DRIVER_TYPE_ constants.
     */
    public void setDriverType(int type) { this.driverType = type; }
    public int getDriverType() { return this.driverType; }

    public boolean getHaulingAgentEmailCC() {
        return haulingAgentEmailCC;
    }

    public void setHaulingAgentEmailCC(boolean haulingAgentEmailCC) {
        this.haulingAgentEmailCC = haulingAgentEmailCC;
    }

    public boolean getHaulingAgentEmailBCC() {
        return haulingAgentEmailBCC;
    }

    public void setHaulingAgentEmailBCC(boolean haulingAgentEmailBCC) {
        this.haulingAgentEmailBCC = haulingAgentEmailBCC;
    }

    public boolean getDriverEmailCC() {
        return driverEmailCC;
    }

    public void setDriverEmailCC(boolean driverEmailCC) {
        this.driverEmailCC = driverEmailCC;
    }

    public boolean getDriverEmailBCC() {
        return driverEmailBCC;
    }

    public void setDriverEmailBCC(boolean driverEmailBCC) {
        this.driverEmailBCC = driverEmailBCC;
    }

    public boolean getShowTractorTrailer() {
        return showTractorTrailer;
    }

    public void setShowTractorTrailer(boolean showTractorTrailer) {
        this.showTractorTrailer = showTractorTrailer;
    }

    public String getCrmUsername() {
        return crmUsername;
    }

    public void setCrmUsername(String crmUsername) {
        this.crmUsername = crmUsername;
    }

    public String getCrmPassword() {
        return crmPassword;
    }

    public void setCrmPassword(String crmPassword) {
        this.crmPassword = crmPassword;
    }

    public int getCrmEnvironment() {
        return crmEnvironment;
    }

    public void setCrmEnvironment(int crmEnvironment) {
        this.crmEnvironment = crmEnvironment;
    }

    /**
     * True only when the username and password are both non-null and non-empty; crmEnvironment is
     * not checked. Example: username "abc" with password "" gives false.
     */
    public boolean hasCRMSettings() {
        if(crmPassword != null && crmUsername != null &&
                crmPassword.length() > 0 && crmUsername.length() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
