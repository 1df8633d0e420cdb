/*
 * Adds a list of integer carton-content values to an inventory item; the list is null until set
 * and is stored and returned as the same reference.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import java.util.ArrayList;

public class PVOInventoryItemExtended extends PVOInventoryItem {
	private ArrayList<Integer> allCartonContents; 
	
	public PVOInventoryItemExtended() {
	}
	
	public void setAllCartonContents(ArrayList<Integer> allCartonContents) {
		this.allCartonContents = allCartonContents;	
	}
	
	public ArrayList<Integer> getAllCartonContents() {
		return this.allCartonContents;
	}
}
