package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * One selectable line of a check list (pre-ship check list items, damages, wireframe types).
 * Its fields are public: the lists set and toggle them directly.
 */
public class PVOVehicleCheckListItem {
	public int itemID;
	public String description;
	public boolean selected;
	public int sortOrderID;

	public int getItemID() { return itemID; }
	public void setDescription(String description) { this.description = description; }
}
