/*
 * Pairs a floor id with its description and adds nothing to BasePVODataModel beyond these two
 * fields and their accessors.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * A floor type of a room condition (table PVORoomFloorTypes).
 */
public class PVOFloorType extends BasePVODataModel {
	private long floorId;
	private String floorDescription;

	public long getFloorId() { return floorId; }
	public void setFloorId(long floorId) { this.floorId = floorId; }
	public String getFloorDescription() { return floorDescription; }
	public void setFloorDescription(String floorDescription) { this.floorDescription = floorDescription; }
}
