/*
 * Holds one value for one data entry of a bulky item, keyed by pvoBulkyItemID and dataEntryID.
 * There are separate text, int, double and date slots. Slots that are not set keep their defaults
 * of null, 0 or 0.0, and this class does not decide which slot is meaningful.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import java.util.Date;

/**
 * One data entry value of a bulky inventory item (table PVOBulkyInventoryItemData).
 */
public class PVOBulkyData {
	private long pvoBulkyItemID;
	private int dataEntryID;
	private String textValue;
	private int intValue;
	private double doubleValue;
	/**
	 * A Date is mutable, and both the getter and the setter pass the same object, so changing it
	 * outside this object changes the stored value.
	 */
	private Date dateValue;

	public long getPvoBulkyItemID() { return pvoBulkyItemID; }
	public void setPvoBulkyItemID(long pvoBulkyItemID) { this.pvoBulkyItemID = pvoBulkyItemID; }
	public int getDataEntryID() { return dataEntryID; }
	public void setDataEntryID(int dataEntryID) { this.dataEntryID = dataEntryID; }
	public String getTextValue() { return textValue; }
	public void setTextValue(String textValue) { this.textValue = textValue; }
	public int getIntValue() { return intValue; }
	public void setIntValue(int intValue) { this.intValue = intValue; }
	public double getDoubleValue() { return doubleValue; }
	public void setDoubleValue(double doubleValue) { this.doubleValue = doubleValue; }
	public Date getDateValue() { return dateValue; }
	public void setDateValue(Date dateValue) { this.dateValue = dateValue; }
}
