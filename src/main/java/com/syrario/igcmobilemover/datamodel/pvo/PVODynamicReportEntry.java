/*
 * Describes one entry of a dynamic report: the report, section and data entry it belongs to, its
 * sort position, display name, date-time group, default value and value type, which is one of the
 * RDT_ constants. Fields are set and read through plain accessors with no checks.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

public class PVODynamicReportEntry {
    //Entry types
    public static final int NONE = 0;
    public static final int RDT_TEXT = 1;
    public static final int RDT_DATE = 2;
    public static final int RDT_TIME = 3;
    public static final int RDT_DATE_TIME = 4;
    public static final int RDT_ON_OFF = 5;
    public static final int RDT_INTEGER = 6;
    public static final int RDT_DOUBLE = 7;
    public static final int RDT_MULTIPLE_CHOICE = 8;
    public static final int RDT_LONG_TEXT = 9;
    public static final int RDT_TEXT_NUMERIC = 10;

    private int Id;
    private int reportId;
    private int dataSectionId;
    private int dataEntryId;
    private int sortKey;
    private int entryType;
    private String entryName;
    private int dateTimeGroup;
    private String defaultValue;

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

    /**
     * Accepts any int, not only the RDT_ constants.
     */
    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    /**
     * The default value is always kept as a String whatever entryType says, and this class does no
     * conversion.
     */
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
