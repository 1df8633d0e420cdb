/*
 * Plain holder that ties a descriptive code to an item by PVOItemID, under its own
 * PVODescriptionID; it does not extend BasePVODataModel and has no save or delete.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

public class PVOInventoryDescriptions {

	private long PVODescriptionID;
	private long PVOItemID;
	private String DescriptiveCode;


	public long getPVODescriptionID() {
		return PVODescriptionID;
	}
	public void setPVODescriptionID(long pVODescriptionID) {
		this.PVODescriptionID = pVODescriptionID;
	}

	public long getPVOItemID() {
		return PVOItemID;
	}
	public void setPVOItemID(long pVOItemID) {
		this.PVOItemID = pVOItemID;
	}

	public String getDescriptiveCode() {
		return DescriptiveCode;
	}
	/**
	 * Stores the value as given, with no checking or trimming.
	 */
	public void setDescriptiveCode(String descriptiveCode) {
		DescriptiveCode = descriptiveCode;
	}

}
