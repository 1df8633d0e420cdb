package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * The unit of an item's dimensions (table PVODimensionUnitTypes: 1 in., 2 ft., 3 cm, 4 m).
 */
public class PVODimensionUnitTypes {
	private int typeID;
	private String typeDescription;

	public int gettypeID() { return typeID; }
	public void settypeID(int typeID) { this.typeID = typeID; }
	public String getTypeDescription() { return typeDescription; }
	public void setTypeDescription(String typeDescription) { this.typeDescription = typeDescription; }
}
