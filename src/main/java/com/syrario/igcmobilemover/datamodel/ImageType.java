package com.syrario.igcmobilemover.datamodel;

/**
 * Holds the various image types the application allows for. Types of images that require special action
 * should be here , for example weight ticket.
 *
 */
public class ImageType {
	
	/**
	 * Used when searching for all types.
	 */
	public static final short ALL = 0;
	
	/**
	 * Item Image type
	 */
	public static final short ITEM = 1;
	
	/**
	 * Room Image Type
	 */
	public static final short ROOM = 2;
	
	/**
	 * Location Image Type
	 */
	public static final short LOCATION = 4;
	
	/**
	 * Item in room type
	 */
	public static final short ITEM_ROOM = 5;

	/**
	 * Weight ticket type
	 */
	public static final short WEIGHT_TICKET = 6;
	
	/**
	 * The Image ic for destination rooms.
	 */
	public static final short DESTINATION_ROOM = 7;
	
	/**
	 * The Image is for destination items.
	 */
	public static final short DESTINATION_ITEM = 8;
	
	/**
	 * The image for PBO bulky damage
	 */
	public static final short PVO_BULKY_DAMAGE = 9;
	
	/**
	 * The image is for the INH Survey
	 */
	public static final short SURVEY = 10;
	
}
