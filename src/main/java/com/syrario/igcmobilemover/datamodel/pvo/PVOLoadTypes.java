/*
 * Pairs a numeric load type id with its description text and lists the known load type ids, 1
 * through 6, as long constants to compare against getloadTypeID.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * Data model for a PVO load type.
 */
public class PVOLoadTypes extends BasePVODataModel {
	private long loadTypeID;
	/**
	 * The getter and setter use this same spelling, so callers must use getloadTypeDescriptiong
	 * and setloadTypeDescriptiong.
	 */
	private String loadTypeDescriptiong;

	// Load type ids on PVO
	public static final long COMMERCIAL = 1;
	public static final long HOUSEHOLD = 2;
	public static final long MILITARY = 3;
	public static final long SPECIAL_PRODUCTS = 4;
	public static final long DISPLAYS_EXHIBITS = 5;
	public static final long INTERNATIONAL = 6;

	public long getloadTypeID() {
		return loadTypeID;
	}

	public void setloadTypeID(long loadTypeID) {
		this.loadTypeID = loadTypeID;
	}

	public String getloadTypeDescriptiong() {
		return loadTypeDescriptiong;
	}

	public void setloadTypeDescriptiong(String loadTypeDescriptiong) {
		this.loadTypeDescriptiong = loadTypeDescriptiong;
	}
	
}
