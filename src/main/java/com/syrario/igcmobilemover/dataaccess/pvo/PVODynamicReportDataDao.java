/*
 * Stores per-customer report field values in the PVODynamicReportData table, with rows identified
 * by customer, report, data section and data entry ID together. Rows are read back either for a
 * whole customer or for one report section, and each is mapped through
 * populatePVODynamicReportData by column position. Saving looks the four-part key up first,
 * inserts when it is absent and then updates rows with that key, so afterwards those rows hold the
 * given values. Dates are stored as epoch milliseconds, and a null date is written as 0.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVODynamicReportData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data Access Object for PVODynamicReportData entries
 *	CustomerID	Long 
 *	ReportID	Integer
 *	DataSectionID	Integer
 *	DataEntryID	Integer
 *	TextValue	character
 *	IntValue	Integer
 *	DoubleValue	Double
 *	DateTimeValue	Long (milliseconds)
 *
 */
public class PVODynamicReportDataDao extends BaseDao {

	public static final String TABLENAME = "PVODynamicReportData";
	public static final String COLUMNNAME_CUSTOMERID = "CustomerID";
	public static final String COLUMNNAME_REPORTID = "ReportID";
	public static final String COLUMNNAME_DATASECTIONID = "DataSectionID";
	public static final String COLUMNNAME_DATAENTRYID = "DataEntryID";
	public static final String COLUMNNAME_TEXTVALUE = "TextValue";
	public static final String COLUMNNAME_INTVALUE = "IntValue";
	public static final String COLUMNNAME_DOUBLEVALUE = "DoubleValue";
	public static final String COLUMNNAME_DATETIMEVALUE = "DateTimeValue";
	/**
	 * The order of this array defines the cursor positions that the COLUMN_ constants below refer
	 * to.
	 */
	public static final String[] ALLCOLUMNS = {
		COLUMNNAME_CUSTOMERID, 
		COLUMNNAME_REPORTID,
		COLUMNNAME_DATASECTIONID,
		COLUMNNAME_DATAENTRYID,
		COLUMNNAME_TEXTVALUE,
		COLUMNNAME_INTVALUE,
		COLUMNNAME_DOUBLEVALUE,
		COLUMNNAME_DATETIMEVALUE};
	
	public static final int COLUMN_CUSTOMERID = 0;
	public static final int COLUMN_REPORTID = 1;
	public static final int COLUMN_DATASECTIONID = 2;
	public static final int COLUMN_DATAENTRYID = 3;
	public static final int COLUMN_TEXTVALUE = 4;
	public static final int COLUMN_INTVALUE = 5;
	public static final int COLUMN_DOUBLEVALUE = 6;
	public static final int COLUMN_DATATIMEVALUE = 7;
	
	public PVODynamicReportDataDao() {
	}

	/**
	 * Pull out all the report data for the given customer
	 */
	public  static List<PVODynamicReportData> getPVODynamicReportData(SQLiteDatabase db, long customerId){
		List<PVODynamicReportData> dynamicReportData = new ArrayList<PVODynamicReportData>();
		
		// No sort order is requested, so rows come back in whatever order SQLite returns. A
		// customer with no rows gives an empty list, not null.
		Cursor cursor = db.query(TABLENAME, ALLCOLUMNS,
				COLUMNNAME_CUSTOMERID + " = ?", new String[] { Long.toString(customerId) }, 
				null, null, null);
		try {
			while (cursor.moveToNext()) {
				dynamicReportData.add(populatePVODynamicReportData(cursor));
			}
		} finally {
			cursor.close();
		}
		
		return dynamicReportData;
	}

	/**
	 * Pull up all report data for the given customer, report & section
	 */
	public  static List<PVODynamicReportData> getPVODynamicReportData(SQLiteDatabase db, long customerId, int reportId, int sectionId){
		List<PVODynamicReportData> dynamicReportData = new ArrayList<PVODynamicReportData>();
		
		// Rows must match all three IDs; the values are bound as ? arguments rather than joined
		// into the SQL text.
		String whereClause = COLUMNNAME_CUSTOMERID + " = ?" +" AND "+
				COLUMNNAME_REPORTID + " = ?" +" AND "+
				COLUMNNAME_DATASECTIONID + " = ?";
		Cursor cursor = db.query(TABLENAME, ALLCOLUMNS,whereClause, 
										new String[] { Long.toString(customerId), Integer.toString(reportId), Integer.toString(sectionId)}, 
										null, null, null);
		try {
			while (cursor.moveToNext()) {
				dynamicReportData.add(populatePVODynamicReportData(cursor));
			}
		} finally {
			cursor.close();
		}
		
		return dynamicReportData;
	}

	private static PVODynamicReportData populatePVODynamicReportData(Cursor cursor) {
		PVODynamicReportData dynamicReportData = new PVODynamicReportData();

		dynamicReportData.setCustomerID(cursor.getLong(COLUMN_CUSTOMERID));
		dynamicReportData.setReportID(cursor.getInt(COLUMN_REPORTID));
		dynamicReportData.setDataSectionID(cursor.getInt(COLUMN_DATASECTIONID));
		dynamicReportData.setDataEntryID(cursor.getInt(COLUMN_DATAENTRYID));
		dynamicReportData.setTextValue(cursor.getString(COLUMN_TEXTVALUE));
		dynamicReportData.setIntValue(cursor.getInt(COLUMN_INTVALUE));
		dynamicReportData.setDoubleValue(cursor.getDouble(COLUMN_DOUBLEVALUE));
		
		// A null date is saved as 0, so it comes back here as new Date(0), the epoch, rather than
		// as null.
		long dateValue = cursor.getLong(COLUMN_DATATIMEVALUE);
		dynamicReportData.setDateValue(new Date(dateValue));
		
		return dynamicReportData;
	}

	/**
	 * Save each data entry in the list
	 */
	public  static void savePVODynamicReportData(SQLiteDatabase db, List<PVODynamicReportData> dynamicReportDataList){
		
		// Each entry gets its own lookup and write. Unless the caller wraps this in a transaction,
		// an exception partway leaves the earlier entries saved. An empty list writes nothing.
		for (PVODynamicReportData dynamicReportData : dynamicReportDataList) {			
			PVODynamicReportDataDao.savePVODynamicReportDataEntry(db, dynamicReportData);
		}
	}
	
	public static void savePVODynamicReportDataEntry(SQLiteDatabase db, PVODynamicReportData dynamicReportData){
		// The lookup only needs to know whether the four-part key exists, so it fetches a single
		// column.
		Cursor cursor = db.query(TABLENAME, new String[]{COLUMNNAME_CUSTOMERID},
		COLUMNNAME_CUSTOMERID + " = ?" + " AND " 
							  + COLUMNNAME_REPORTID + " = ?" + " AND " 
							  + COLUMNNAME_DATASECTIONID + " = ?"
							  + " AND " + COLUMNNAME_DATAENTRYID + " = ?", 
				new String[] {Long.toString(dynamicReportData.getCustomerID()),
							    Integer.toString(dynamicReportData.getReportID()),
							    Integer.toString(dynamicReportData.getDataSectionID()),
							    Integer.toString(dynamicReportData.getDataEntryID())},				
				null, null, null);
		try {				
			
			// When no row exists, one is inserted and the update below then rewrites it with the
			// same values; when a row exists, only the update runs. A failed insert throws from
			// insertOrThrow, and the finally block still closes the cursor.
			if (cursor.getCount() == 0) {
				insertPVODynamicReportDataValues(db, dynamicReportData);
			}
			
			updatePVODynamicReportDataValues(db, dynamicReportData);
			
		} finally {
			cursor.close();
		}
	}

	private static long insertPVODynamicReportDataValues(SQLiteDatabase db, PVODynamicReportData dynamicReportData) {
		return db.insertOrThrow(TABLENAME, null, getPVODynamicReportDataValues(dynamicReportData));
	}

	private static void updatePVODynamicReportDataValues(SQLiteDatabase db, PVODynamicReportData dynamicReportData) {
		// The where clause uses the same four-ID key as the lookup, so every row sharing that key
		// gets these values.
		db.update(TABLENAME, getPVODynamicReportDataValues(dynamicReportData),
				COLUMNNAME_CUSTOMERID + " = ?" + " AND " 
				+ COLUMNNAME_REPORTID + " = ?" + " AND " 
				+ COLUMNNAME_DATASECTIONID + " = ?"
				+ " AND " + COLUMNNAME_DATAENTRYID + " = ?",
				new String[] { Long.toString(dynamicReportData.getCustomerID()),
								Integer.toString(dynamicReportData.getReportID()),
								Integer.toString(dynamicReportData.getDataSectionID()),
								Integer.toString(dynamicReportData.getDataEntryID()) });

	}
	
	/**
	 * Delete the dynamic report data for a customer.
	 */
	public static boolean deletePVODynamicReportDataValues(SQLiteDatabase db, long customerId){
		
		// Removes the customer's rows across all reports and sections; returns false when the
		// customer had none.
		int rows = db.delete(TABLENAME, COLUMNNAME_CUSTOMERID + " = ?", new String[] { Long.toString(customerId) });

		if (rows > 0){
			return true;
		}
		else{
			return false;
		}
	}

	private static ContentValues getPVODynamicReportDataValues(PVODynamicReportData dynamicReportData) {
		ContentValues values = new ContentValues();

		values.put(COLUMNNAME_CUSTOMERID, dynamicReportData.getCustomerID());
		values.put(COLUMNNAME_REPORTID, dynamicReportData.getReportID());
		values.put(COLUMNNAME_DATASECTIONID, dynamicReportData.getDataSectionID());
		values.put(COLUMNNAME_DATAENTRYID, dynamicReportData.getDataEntryID());
		values.put(COLUMNNAME_TEXTVALUE, dynamicReportData.getTextValue());
		values.put(COLUMNNAME_INTVALUE, dynamicReportData.getIntValue());
		values.put(COLUMNNAME_DOUBLEVALUE, dynamicReportData.getDoubleValue());
		// For example, a date of 1000 ms is stored as 1000, and a null date is stored as 0.
		values.put(COLUMNNAME_DATETIMEVALUE, (dynamicReportData.getDateValue() == null ? 0 : dynamicReportData.getDateValue().getTime()));

		return values;
	}
}
