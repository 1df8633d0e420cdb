package com.syrario.igcmobilemover.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the item type codes, from 1 to 7, and two lists of type codes. Both lists stay null until
 * a first add, and every reader treats null as empty.
 */
public class ItemTypes {
	
	/**
	 * Carton ITem Type
	 */
	public final static int CP = 1;
	
	/**
	 * PBO Item Type
	 */
	public final static int PBO = 2;
	
	/**
	 * Crate Item Type
	 */
	public final static int CRATE = 3;
	
	/**
	 * Bulky Item Type
	 */
	public final static int BULKY = 4;
	
	/**
	 * Vehicle Item Type
	 */
	public final static int VEHICLE = 5;

    /**
     * Gun item type
     */
    public final static int GUN = 6;

    /**
     * Electronic item type. It is listed in ALL_ITEM_TYPES like the other codes.
     */
    public final static int ELECTRONIC = 7;
	
	/**
	 * List of the integer values for each of the Item types constants
	 * defined in this class
	 */
	public final static int[] ALL_ITEM_TYPES = {CP, PBO, CRATE, BULKY, VEHICLE,GUN, ELECTRONIC};
	
	/**
	 * List of item types to be made visible other than the default.
	 * This determines the initial default to be used by the setting activity.
	 * If null, then it is assumed false for all by default.
	 */
	private List<Integer> allowedItemTypes;
	
	/**
	 *	Item types for which to set an item to being hidden, by default.
	 * This determines the initial default to be used by the setting activity.
	 * If null, then it is assumed false for all by default.
	 */
	private List<Integer> hiddenItemTypes;
	
	/**
	 * Creates an instance of the class
	 */
	public ItemTypes(){};

	
	/**
	 * Creates an instance of the class with the specified settings.
	 */
	public ItemTypes(int[] allowedItemTypes, int[] hiddenItemTypes) {
		
		// Null arrays are ignored, so either list can stay null after this constructor.
		addAllowedItemTypes(allowedItemTypes);
		addHiddenItemTypes(hiddenItemTypes); 
		
	}
	
	/*
	 * ********************************************************************************
	 * ************************* ALLOWED ITEM TYPES METHODS ***************************
	 * ********************************************************************************
	 */
	
	/**
	 * Adds the item type to have its visibility be allowed.
	 * @param allowedItemTypes
	 */
	public void addAllowedItemTypes(int[] allowedItemTypes) {
		
		// A null array is ignored, and an empty one changes nothing.
		if (allowedItemTypes != null) {
			
			for (int i = 0; i < allowedItemTypes.length; i++) { 
				
				addAllowedItemType(allowedItemTypes[i]);
			}
		}
	}
	
	/**
	 * Adds the item type to have visibility be allowed.
	 * @param allowedItemType
	 */
	public void addAllowedItemType(int allowedItemType) {
		
		if (allowedItemTypes == null)
			allowedItemTypes = new ArrayList<Integer>();
		
		// No duplicate check is made, so adding the same type twice stores it twice.
		allowedItemTypes.add(allowedItemType);
	}
	
	/**
	 * Removes the item type from not having visibility allowed.
	 * @param allowedItemTypes
	 */
	public void removeAllowedItemTypes(int[] allowedItemTypes) {
		
		if (allowedItemTypes != null) {
			
			for (int i = 0; i < allowedItemTypes.length; i++)  {
				
				removeAllowedItemType(allowedItemTypes[i]);
			}
			
		}
	}
	
	/**
	 * Removes the item type from not having visibility allowed.
	 * @param allowedItemType
	 */
	public void removeAllowedItemType(int allowedItemType) {
		
		// The contains check makes removing a type that is not present a no-op.
		if ((this.allowedItemTypes != null) &&
				this.allowedItemTypes.contains(allowedItemType)) {
			
			// The Integer cast picks remove(Object). Without it, remove(int) would treat the type
			// code as an index and remove the wrong entry or throw. Only the first copy of a
			// duplicate is removed.
			this.allowedItemTypes.remove((Integer)allowedItemType);
		}
			
	}
	
	/**
	 * Returns true if the item type has been set to allow its visibility is true.
	 * @param allowedItemType
	 * @return
	 */
	public boolean isAllowedItemType(int allowedItemType) {
		
		boolean result = false;
		
		// A list that was never created counts as allowing nothing.
		if (allowedItemTypes != null)
			result = allowedItemTypes.contains(allowedItemType);
		
		return result;
		
	}
	
	/**
	 * Returns an array of all the item types that 
	 * 		that have a value true for allow visibility
	 * @return
	 */
	public int[] getAllowedItemTypes() {
		
		// Returns a copy in insertion order with duplicates kept. The result is never null, and an
		// empty array comes back when nothing was added.
		int[] allowed = null;
		
		if (allowedItemTypes != null) {
			
			allowed = new int[allowedItemTypes.size()];
			
			for (int i = 0; i < allowedItemTypes.size(); i++) {
				
				allowed[i] = (int) allowedItemTypes.get(i);
				
			}
		}
		
		else {
			
			allowed = new int[0];
		}
		
		return allowed;
		
	}
	
	/*
	 * ********************************************************************************
	 * ************************* HIDDEN ITEM TYPES METHODS ****************************
	 * ********************************************************************************
	 */
	
	/**
	 * Adds the item types to have their hidden flag set to true.
	 * @param hiddenItemTypes
	 */
	public void addHiddenItemTypes(int[] hiddenItemTypes) {
		
		// A null array is ignored, and an empty one changes nothing.
		if (hiddenItemTypes != null) {
			
			for (int i = 0; i < hiddenItemTypes.length; i++) {
				
				addHiddenItemType(hiddenItemTypes[i]);
			}
		}
	}
	
	/**
	 * Add the item type to have its hidden flag set to true.
	 * @param hiddenItemType
	 */
	public void addHiddenItemType(int hiddenItemType) {
		
		if (hiddenItemTypes == null)
			hiddenItemTypes = new ArrayList<Integer>();
		
		// No duplicate check is made, so a type added twice needs two removals to clear it.
		hiddenItemTypes.add(hiddenItemType);
	}
	
	/**
	 * Removes the item types from having their hidden flag set to true.
	 * @param hiddenItemTypes
	 */
	public void removeHiddenItemTypes(int[] hiddenItemTypes) {
		
		if (hiddenItemTypes != null) {
			
			for (int i = 0; i < hiddenItemTypes.length; i++)  {
				
				removeHiddenItemType(hiddenItemTypes[i]);
			}
			
		}
		
	}
	
	/**
	 * Removes the item type from having its hidden flag set to true.
	 * @param hiddenItemType
	 */
	public void removeHiddenItemType(int hiddenItemType) {
		
		if ((this.hiddenItemTypes != null) &&
				(this.hiddenItemTypes.contains(hiddenItemType)))  {
			
			// The Integer cast is needed so the type code is not read as a list index.
			this.hiddenItemTypes.remove((Integer)hiddenItemType);
		}
	}
	
	/**
	 * Indicates if the item type has been set to have its hidden flag to true.
	 * @param hiddenItemType
	 * @return
	 */
	public boolean isHiddenItemType(int hiddenItemType) {
		
		boolean result = false;
		
		if (hiddenItemTypes != null) 
			result = hiddenItemTypes.contains(hiddenItemType);
		
		return result;
	}
	
	/**
	 * The item types that should be hidden.
	 * @return
	 */
	public int[] getHiddenItemTypes() {
		
		// Returns a copy, never null. Changing the array does not change the stored list.
		int[] hidden = null;
		
		if (hiddenItemTypes != null) {
		
			hidden = new int[hiddenItemTypes.size()];
			
			for (int i = 0; i < hiddenItemTypes.size(); i++) {
				hidden[i] = hiddenItemTypes.get(i);
			
			}
		}
		
		else {
			
			hidden = new int[0];
		}
		
		return hidden;
	}
}
