/*
 * Holds one value entered in a dynamic report, keyed by customer, report, data section and data
 * entry. The value goes into one of four typed slots: text, int, double or date. Slots that are
 * not set keep their defaults, and this class does not choose which slot applies.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import java.util.Date;

/**
 * One value entered in a section of a customer's dynamic report (table PVODynamicReportData).
 */
public class PVODynamicReportData {
	private long customerID;
	private int reportID;
	private int dataSectionID;
	private int dataEntryID;
	private String textValue;
	private int intValue;
	private double doubleValue;
	/**
	 * Shared by reference in both directions, so mutating the Date elsewhere changes the stored
	 * value.
	 */
	private Date dateValue;

	public long getCustomerID() { return customerID; }
	public void setCustomerID(long customerID) { this.customerID = customerID; }
	public int getReportID() { return reportID; }
	public void setReportID(int reportID) { this.reportID = reportID; }
	public int getDataSectionID() { return dataSectionID; }
	public void setDataSectionID(int dataSectionID) { this.dataSectionID = dataSectionID; }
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
