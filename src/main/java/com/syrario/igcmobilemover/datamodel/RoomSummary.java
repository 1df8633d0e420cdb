package com.syrario.igcmobilemover.datamodel;

/**
 * Per-room totals: item counts split into shipping and not shipping, plus cubic feet and weight.
 * Nothing here recomputes them, so each value is only as current as its last set call. Weight is a
 * whole number; cubic feet keeps fractions.
 */
public class RoomSummary {
	private int shippingCount;
	private int notShippingCount;
	private String roomName;
	private double cuFtTotal;
	private int totalWeight;
	private long roomId;
	/**
	 * @return the notShippingCount
	 */
	public int getNotShippingCount() {
		return notShippingCount;
	}
	/**
	 * @param notShippingCount the notShippingCount to set
	 */
	public void setNotShippingCount(int notShippingCount) {
		this.notShippingCount = notShippingCount;
	}
	/**
	 * @return the roomName
	 */
	public String getRoomName() {
		return roomName;
	}
	/**
	 * @param roomName the roomName to set
	 */
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	/**
	 * @return the shippingCount
	 */
	public int getShippingCount() {
		return shippingCount;
	}
	/**
	 * @param shippingCount the shippingCount to set
	 */
	public void setShippingCount(int shippingCount) {
		this.shippingCount = shippingCount;
	}
	/**
	 * @return the cuFtTotal
	 */
	public double getCuFtTotal() {
		return cuFtTotal;
	}
	/**
	 * @param cuFtTotal the cuFtTotal to set
	 */
	public void setCuFtTotal(double cuFtTotal) {
		this.cuFtTotal = cuFtTotal;
	}
	/**
	 * @return the totalWeight
	 */
	public int getTotalWeight() {
		return totalWeight;
	}
	/**
	 * @param totalWeight the totalWeight to set
	 */
	public void setTotalWeight(int totalWeight) {
		this.totalWeight = totalWeight;
	}
	public long getRoomId() {
		return roomId;
	}
	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}
	
	
	
}
