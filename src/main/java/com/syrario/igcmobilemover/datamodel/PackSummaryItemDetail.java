package com.syrario.igcmobilemover.datamodel;

/**
 * This is used to retrieve the details to the pack summary item.
 * This is not to be used for updates.
 *
 */
public class PackSummaryItemDetail extends SurveyedItem {
	
	/**
	 * ID of the item containing the CP count
	 */
	private long itemIdCp;
	
	/**
	 * ID of the item containing the PBO count
	 */
	private long itemIdPbo;
	
	/**
	 * Cube sheet Id where the order entry is for the pack count
	 */
	private long cubeSheetId;
	
	/**
	 * Room Id the pack count occurred in
	 */
	private long roomId;
	
	/**
	 * Name of the room
	 */
	private String roomName;
	
	/**
	 * The count to ship carton company for the item in the room
	 */
	private int shippingCp;
	
	/**
	 * The count to ship PBO for the item in the room
	 */
	private int shippingPbo;
	

	/**
	 * Reads this class's own cubeSheetId field rather than the SurveyedItem implementation. A
	 * value set through the superclass's own code is not seen here.
	 */
	@Override
	public long getCubeSheetId() {
		return cubeSheetId;
	}
	
	/**
	 * Writes only this class's field. roomId is overridden the same way, so both values live in
	 * this subclass.
	 */
	@Override
	public void setCubeSheetId(long cubeSheetId) {
		this.cubeSheetId = cubeSheetId;
	}
	
	/**
	 * Returns the ID of the item containing the CP count
	 * @return
	 */
	public long getItemIdCp() { return itemIdCp; }
	
	/**
	 * Sets the item Id for the one containing the CP count
	 * @param itemIdCp
	 */
	public void setItemIdCp(long itemIdCp) { this.itemIdCp = itemIdCp; }
	
	/**
	 * Returns the Item ID for the one containing the PBO count
	 * @return
	 */
	public long getItemIdPbo() { return itemIdPbo; }
	
	/**
	 * Assigns the ITEM ID for the one contaitning the PBO count
	 * @param itemIdPbo
	 */
	public void setItemIdPbo(long itemIdPbo) { this.itemIdPbo = itemIdPbo; }
	
	/**
	 * Returns the ID of the room the pack count occurred in
	 * @return
	 */
	@Override
	public long getRoomId() { return roomId; }
	
	/**
	 * Assigns the ROOM ID the pack count occurred in
	 * @param roomId
	 */
	@Override
	public void setRoomId(long roomId) { this.roomId = roomId; }
	
	/**
	 * Returns the name of the room
	 * @return
	 */
	public String getRoomName() { return roomName; }
	
	/**
	 * Assigns the name of the room
	 * @param roomName
	 */
	public void setRoomName(String roomName) { this.roomName = roomName; }
	
	/**
	 * THe count to ship carton company for the item
	 * @return
	 */
	public int getShippingCp() { return shippingCp; }
	
	/**
	 * Assigns the count to ship carton company for the item
	 * @param shippingCp
	 */
	public void setShippingCp(int shippingCp) { this.shippingCp = shippingCp; }
	
	/**
	 * Returns the count to ship PBO for the item
	 * @return
	 */
	public int getShippingPbo() { return shippingPbo; }

	/**
	 * Assigns the count to ship PBO for the item
	 * @param shippingPbo
	 */
	public void setShippingPbo(int shippingPbo) { this.shippingPbo = shippingPbo; }
	
}
