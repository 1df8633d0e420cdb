/*
 * Holds one room's id and name with three totals: item count, weight as an int and cube as a
 * double. The class does no summing; whoever builds the summary sets the totals.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * Totals of the inventory items of one room of a load (built from PVOInventoryItems, no table).
 */
public class PVORoomSummary {
	private long roomId;
	private String roomName;
	private int itemCount;
	private int totalWeight;
	/**
	 * A double, so fractional cube values are kept, while the weight total above is a whole
	 * number.
	 */
	private double totalCube;

	public long getRoomId() { return roomId; }
	public void setRoomId(long roomId) { this.roomId = roomId; }
	public String getRoomName() { return roomName; }
	public void setRoomName(String roomName) { this.roomName = roomName; }
	public int getItemCount() { return itemCount; }
	public void setItemCount(int itemCount) { this.itemCount = itemCount; }
	public int getTotalWeight() { return totalWeight; }
	public void setTotalWeight(int totalWeight) { this.totalWeight = totalWeight; }
	public double getTotalCube() { return totalCube; }
	public void setTotalCube(double totalCube) { this.totalCube = totalCube; }
}
