/*
 * Pairs a numeric pack type id with its description and names the three known pack type ids.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * Data model for a PVO pack type.
 */
public class PVOPackTypes extends BasePVODataModel {
	private long packTypeID;
	private String packTypeDescription;

	// Pack type Ids
	public static final long PACK_TYPE_CUSTOM = 1;
	public static final long PACK_TYPE_FULL = 2;
	/**
	 * NONE is 0, which is also the packTypeID of a new instance, so a pack type that was never set
	 * reads as none.
	 */
	public static final long PACK_TYPE_NONE = 0;

	public long getPackTypeID() {
		return packTypeID;
	}

	public void setPackTypeID(long packTypeID) {
		this.packTypeID = packTypeID;
	}

	public String getPackTypeDescription() {
		return packTypeDescription;
	}

	public void setPackTypeDescription(String packTypeDescription) {
		this.packTypeDescription = packTypeDescription;
	}
}
