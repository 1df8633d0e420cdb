/*
 * Holds an unload's ids, item count, location type name and a flag for whether a location must be
 * chosen. save is its only behavior. It uses the inherited isNew to decide whether to insert
 * through BusinessRulesPVO. All numeric fields start at 0 and the flag starts at false.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;

/**
 * Data model for a PVO unload (table PVOInventoryUnloads).
 */
public class PVOUnload extends BasePVODataModel {
	private long id;
	private long customerId;
	private long pvoLocationId;
	private long locationId;
	private int itemCount;
	private String locationTypeName;
	private boolean locationSelectionRequired;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getCustomerId() { return customerId; }
	public void setCustomerId(long customerId) { this.customerId = customerId; }
	public long getPvoLocationId() { return pvoLocationId; }
	public void setPvoLocationId(long pvoLocationId) { this.pvoLocationId = pvoLocationId; }
	public long getLocationId() { return locationId; }
	public void setLocationId(long locationId) { this.locationId = locationId; }
	public int getItemCount() { return itemCount; }
	public void setItemCount(int itemCount) { this.itemCount = itemCount; }
	public String getLocationTypeName() { return locationTypeName; }
	public void setLocationTypeName(String locationTypeName) { this.locationTypeName = locationTypeName; }
	public boolean isLocationSelectionRequired() { return locationSelectionRequired; }
	public void setLocationSelectionRequired(boolean locationSelectionRequired) { this.locationSelectionRequired = locationSelectionRequired; }

	/**
	 * Inserts the unload when it is new, like PVOLoad.save().
	 */
	@Override
	public boolean save() {
		// For an unload that is not new, this returns true without writing anything. Changes to
		// fields such as itemCount on an existing unload are therefore not stored by this method.
		return this.isNew() ? BusinessRulesPVO.insertLocationToPVOUnload(this) : true;
	}
}
