/*
 * Records the sync state of one customer: four boolean flags for whether and where it has been
 * synchronised, plus four String ids that link it to other records. It only stores values. Setting
 * one flag leaves every other field unchanged, and no accessor derives one value from another.
 */
package com.syrario.igcmobilemover.datamodel;

public class CustomerSync {

    private long customerId;// Synched customer id
    /**
     * The booleans have no initializer, so each starts false until its setter runs.
     */
    private boolean isCreatedOnDevice;
    private boolean isSync;
    private boolean isSyncToQuickMove;
    private boolean syncToPVO;
    /**
     * None of the four String ids has a default, so each stays null until set, and code reading
     * them must allow for null.
     */
    private String generalSyncId;
    private String atlasSurveyId;
    private String atlasShipmentId;
    private String estimateId;

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public boolean isCreatedOnDevice() {
        return isCreatedOnDevice;
    }

    /**
     * The getter and setter drop the "is" of the field name, giving the
     * isCreatedOnDevice/setCreatedOnDevice pair.
     */
    public void setCreatedOnDevice(boolean isCreatedOnDevice) {
        this.isCreatedOnDevice = isCreatedOnDevice;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean isSync) {
        this.isSync = isSync;
    }

    public boolean isSyncToQuickMove() {
        return isSyncToQuickMove;
    }

    public void setSyncToQuickMove(boolean isSyncToQuickMove) {
        this.isSyncToQuickMove = isSyncToQuickMove;
    }

    public String getGeneralSyncId() {
        return generalSyncId;
    }

    public void setGeneralSyncId(String generalSyncId) {
        this.generalSyncId = generalSyncId;
    }

    public String getAtlasShipmentId() {
        return atlasShipmentId;
    }

    public void setAtlasShipmentId(String atlasShipmentId) {
        this.atlasShipmentId = atlasShipmentId;
    }

    public String getAtlasSurveyId() {
        return atlasSurveyId;
    }

    public void setAtlasSurveyId(String atlasSurveyId) {
        this.atlasSurveyId = atlasSurveyId;
    }

    public void setEstimateId(String estimateId) {
        this.estimateId = estimateId;
    }

    public String getEstimateId() {
        return estimateId;
    }

    public boolean isSyncToPVO() {
        return syncToPVO;
    }

    /**
     * The field lacks the "is" prefix that its getter isSyncToPVO carries; the pair still reads
     * and writes the same field.
     */
    public void setSyncToPVO( boolean syncToPVO ) {
        this.syncToPVO = syncToPVO;
    }

}
