/*
 * Plain holder for one bulky-item detail field: inventory type, data entry id, value type and
 * display name. PVOBulkyInventoryItem.getFormattedDetails matches getDataEntryId against stored
 * data rows and uses getEntryType to choose text or integer output.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

public class PVOBulkyEntry {
    private int inventoryTypeId;
    private int dataEntryID;
    private int entryDataType;
    private String entryName;

    public int getInventoryTypeId() {
        return inventoryTypeId;
    }

    public void setInventoryTypeId(int inventoryTypeId) {
        this.inventoryTypeId = inventoryTypeId;
    }

    public int getDataEntryId() {
        return dataEntryID;
    }

    public void setDataEntryID(int dataEntryID) {
        this.dataEntryID = dataEntryID;
    }

    /**
     * Returns the value stored by setEntryDataType, since the getter and setter names differ.
     */
    public int getEntryType() {
        return entryDataType;
    }

    public void setEntryDataType(int entryType) {
        this.entryDataType = entryType;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }
}
