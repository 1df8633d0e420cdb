/*
 * Holds one report data entry with its own id, the report, data section and data entry ids, a sort
 * key, an entry type, a name, a default value and a date-time group number. Plain accessors carry
 * each field, and it does not extend BasePVODataModel as the other PVO models here do, so it has
 * no save method of its own.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * This class represents the various entries for the PVO reports.
 */
public class PVOReportDataEntries {
	/**
	 * The field is spelled Id with a capital I, so setId can assign it without this, since its
	 * parameter id differs in case.
	 */
	private int Id;
	private int reportId;
	private int dataSectionId;
	private int dataEntryId;
	private int sortKey;
	private int entryType;
	private String entryName;
	/**
	 * Kept as a String whatever entryType holds.
	 */
	private String defaultValue;
	private int dateTimeGroup;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getReportId() {
		return reportId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public int getDataSectionId() {
		return dataSectionId;
	}

	public void setDataSectionId(int dataSectionId) {
		this.dataSectionId = dataSectionId;
	}

	public int getDataEntryId() {
		return dataEntryId;
	}

	public void setDataEntryId(int dataEntryId) {
		this.dataEntryId = dataEntryId;
	}

	public int getSortKey() {
		return sortKey;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	public int getEntryType() {
		return entryType;
	}

	public void setEntryType(int entryType) {
		this.entryType = entryType;
	}

	public String getEntryName() {
		return entryName;
	}

	public void setEntryName(String entryName) {
		this.entryName = entryName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int getDateTimeGroup() {
		return dateTimeGroup;
	}

	public void setDateTimeGroup(int dateTimeGroup) {
		this.dateTimeGroup = dateTimeGroup;
	}
}
