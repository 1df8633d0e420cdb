/*
 * Holds a location id, its description text and two boolean flags, requiresLocationSelect and
 * limitItems, each set and read through plain accessors that do no checks.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * Data model for a PVO location.
 */
public class PVOLocations extends BasePVODataModel {
	private long locationID;
	private String locationDescriptiong;
	private boolean requiresLocationSelect;
	private boolean limitItems;

	public long getLocationID() {
		return locationID;
	}

	public void setLocationID(long locationID) {
		this.locationID = locationID;
	}

	public String getLocationDescriptiong() {
		return locationDescriptiong;
	}

	public void setLocationDescriptiong(String locationDescriptiong) {
		this.locationDescriptiong = locationDescriptiong;
	}

	/**
	 * Both flags are false until set, just as the id starts at 0 and the description at null.
	 */
	public boolean getRequiresLocationSelect() {
		return requiresLocationSelect;
	}

	public void setRequiresLocationSelect(boolean requiresLocationSelect) {
		this.requiresLocationSelect = requiresLocationSelect;
	}

	public boolean getLimitItems() {
		return limitItems;
	}

	public void setLimitItems(boolean  limitItems) {
		this.limitItems = limitItems;
	}
}
