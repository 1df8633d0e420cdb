/*
 * Holds one load record with its own id, customer id, PVO location id, location id, location type
 * name, item count, a location-selection flag and the PVO location it was received from, and
 * defines numeric location type ids. Saving a new load hands the whole object to
 * BusinessRulesPVO.insertLocationToPVOLoad, which decides success; for a load that is not new,
 * save reports success without calling anything.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;

/**
 * Data model for a PVO load.
 */
public class PVOLoad extends BasePVODataModel {
	private long id;
	private long customerId;
	private long pvoLocationId;
	private int itemCount;       // The count of items on the load
	private long locationId;
	private String locationTypeName;
	private boolean locationSelectionRequired;
	/**
	 * A second PVO location id kept apart from pvoLocationId; like the other long ids it holds 0
	 * until set.
	 */
	private long receivedFromPVOLocationId;

	// Location type ids on PVO
	public static final long LOCATION_TYPE_EXTRA_PICKUP = 1;
	/**
	 * The location type ids run from 1 through 10 with no gaps or repeats.
	 */
	public static final long LOCATION_TYPE_OVERFLOW_LOC = 2;
	public static final long LOCATION_TYPE_RESIDENCE = 3;
	public static final long LOCATION_TYPE_SELF_STORAGE = 4;
	public static final long LOCATION_TYPE_VAN_TO_VAN = 5;
	public static final long LOCATION_TYPE_WAREHOUSE = 6;
	public static final long LOCATION_TYPE_PACKER_INVENTORY = 7;
	public static final long LOCATION_TYPE_EXTRA_DELIVERY = 8;
	public static final long LOCATION_TYPE_VERIFY_INVENTORY = 9;
	public static final long LOCATION_TYPE_COMMERCIAL = 10;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public long getPvoLocationId() {
		return pvoLocationId;
	}

	public void setPvoLocationId(long pvoLocationId) {
		this.pvoLocationId = pvoLocationId;
	}

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public String getLocationTypeName() {
		return locationTypeName;
	}

	public void setLocationTypeName(String locationTypeName) {
		this.locationTypeName = locationTypeName;
	}

	public boolean isLocationSelectionRequired() {
		return locationSelectionRequired;
	}

	public void setLocationSelectionRequired(boolean locationSelectionRequired) {
		this.locationSelectionRequired = locationSelectionRequired;
	}

	public long getReceivedFromPVOLocationId() {
		return receivedFromPVOLocationId;
	}

	public void setReceivedFromPVOLocationId(long receivedFromPVOLocationId) {
		this.receivedFromPVOLocationId = receivedFromPVOLocationId;
	}

	/**
	 * Inserts the load through BusinessRulesPVO when it is new; existing loads report success
	 */
	@Override
	public boolean save() {
		// Only a new load reaches the insert, so changes made to an existing load are not written
		// by this method even though it returns true.
		return this.isNew() ? BusinessRulesPVO.insertLocationToPVOLoad(this) : true;
	}
}
