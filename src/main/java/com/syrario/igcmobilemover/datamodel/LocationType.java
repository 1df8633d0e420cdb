package com.syrario.igcmobilemover.datamodel;

/**
 * Location codes start at 1. PhoneNumber uses -1 for a location type that has not been set.
 */
public class LocationType {
	
	/**
	 * Used to indicate the customers original origin address
	 */
	public final static short ORIGIN = 1;
	
	/**
	 * Used to indicate the customers additional origin address
	 */
	public final static short ORIGINEXTRASTOP = 2;
	
	/**
	 * Used to indicate the customers original destination address
	 */
	public final static short DESTINATION = 3;
	
	/**
	 * Used to indicate the customers additional destination address
	 */
	public final static short DESTINATIONEXTRASTOP = 4;
	

}
