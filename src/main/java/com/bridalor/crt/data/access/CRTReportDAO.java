/*
 * Maps CRTReport objects to and from rows of the CRTReports SQLite table. Each row holds a
 * report's type, status, dates, vehicle and load details, checklist flags, remarks, signature path
 * and names. Each public method opens a fresh CRTDBHelper, runs one statement inside a
 * transaction, marks it successful, ends it and closes the helper, so calls share no connection.
 * populateReport reads a cursor row into a CRTReport by fixed column index, and getCVForReport
 * builds the matching ContentValues for inserts and updates. The two convert report type and
 * status through CRTReportType and CRTReportStatus.ReportStatus in opposite directions, and rows
 * are picked by the Id column through whereIDisID.
 */
package com.bridalor.crt.data.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridalor.crt.data.CRTDBHelper;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.data.model.CRTReportStatus;
import com.bridalor.crt.data.model.CRTReportType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CRTReportDAO
{
	public static final String TABLE_NAME = "CRTReports";
	
	public static final String COLUMN_NAME_ID = "Id";
	public static final String COLUMN_NAME_REPORTTYPE = "ReportType";
	public static final String COLUMN_NAME_AGENCYCODE = "AgencyCode";
	public static final String COLUMN_NAME_PREPARER = "Preparer";
	public static final String COLUMN_NAME_STATUS = "Status";
	public static final String COLUMN_NAME_REPORTDATE = "ReportDate";
	public static final String COLUMN_NAME_SUBMITDATE = "SubmitDate";
	public static final String COLUMN_NAME_REGNUM = "RegistrationNumber";
	public static final String COLUMN_NAME_TRAILERNUM = "TrailerNumber";
	public static final String COLUMN_NAME_LOADTYPE = "LoadType";
	public static final String COLUMN_NAME_DISPOSED = "DisposedFlag";
	public static final String COLUMN_NAME_PREPFORSHIP = "PreppedForShipFlag";
	public static final String COLUMN_NAME_RECFROMFREIGHT = "ReceivedFromFreightFlag";
	public static final String COLUMN_NAME_MISC = "Misc";
	public static final String COLUMN_NAME_PADS = "PadsFolded";
	public static final String COLUMN_NAME_DEBRIS = "DebrisRemoved";
	public static final String COLUMN_NAME_REMARKS = "Remarks";
	public static final String COLUMN_NAME_DOORSEALS = "DoorSealNumbers";
	public static final String COLUMN_NAME_SIGPATH = "SignaturePath";
	public static final String COLUMN_NAME_PRINTEDNAME = "PrintedName";
	public static final String COLUMN_NAME_USERNAME = "UserName";
	
	/**
	 * These indexes follow the order of ALL_COLUMNS. Adding a column means changing its name
	 * constant, its index, ALL_COLUMNS, populateReport and getCVForReport together, or reads shift
	 * onto the wrong fields.
	 */
	public static final int COLUMN_NUM_ID = 0;
	public static final int COLUMN_NUM_REPORTTYPE = 1;
	public static final int COLUMN_NUM_AGENCYCODE = 2;
	public static final int COLUMN_NUM_PREPARER = 3;
	public static final int COLUMN_NUM_STATUS = 4;
	public static final int COLUMN_NUM_REPORTDATE = 5;
	public static final int COLUMN_NUM_SUBMITDATE = 6;
	public static final int COLUMN_NUM_REGNUM = 7;
	public static final int COLUMN_NUM_TRAILERNUM = 8;
	public static final int COLUMN_NUM_LOADTYPE = 9;
	public static final int COLUMN_NUM_DISPOSED = 10;
	public static final int COLUMN_NUM_PREPFORSHIP = 11;
	public static final int COLUMN_NUM_RECFROMFREIGHT = 12;
	public static final int COLUMN_NUM_MISC = 13;
	public static final int COLUMN_NUM_PADS = 14;
	public static final int COLUMN_NUM_DEBRIS = 15;
	public static final int COLUMN_NUM_REMARKS = 16;
	public static final int COLUMN_NUM_DOORSEALS = 17;
	public static final int COLUMN_NUM_SIGPATH = 18;
	public static final int COLUMN_NUM_PRINTEDNAME = 19;
	public static final int COLUMN_NUM_USERNAME = 20;
	
	/**
	 * Every query passes this array as its projection, so the cursor's columns arrive in this
	 * order and line up with the COLUMN_NUM constants.
	 */
	public static final String[] ALL_COLUMNS = {	COLUMN_NAME_ID, 
													COLUMN_NAME_REPORTTYPE, 
													COLUMN_NAME_AGENCYCODE, 
													COLUMN_NAME_PREPARER, 
													COLUMN_NAME_STATUS, 
													COLUMN_NAME_REPORTDATE, 
													COLUMN_NAME_SUBMITDATE, 
													COLUMN_NAME_REGNUM, 
													COLUMN_NAME_TRAILERNUM,
													COLUMN_NAME_LOADTYPE,
													COLUMN_NAME_DISPOSED, 
													COLUMN_NAME_PREPFORSHIP, 
													COLUMN_NAME_RECFROMFREIGHT, 
													COLUMN_NAME_MISC, 
													COLUMN_NAME_PADS, 
													COLUMN_NAME_DEBRIS, 
													COLUMN_NAME_REMARKS, 
													COLUMN_NAME_DOORSEALS,
													COLUMN_NAME_SIGPATH, 
													COLUMN_NAME_PRINTEDNAME,
													COLUMN_NAME_USERNAME									
												};
	
	public static List<CRTReport> getAllReports(Context context) 
	{
		CRTDBHelper helper = new CRTDBHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		
		List<CRTReport> reports = new ArrayList<CRTReport>();
		
		// query the db for all of the reports
		Cursor cursor = db.query(TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);
	
		while(cursor.moveToNext())
		{
			CRTReport report = populateReport(cursor); 
			reports.add(report);
		}
		cursor.close();
		
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
		
		return reports;
	}
	
	/**
	 * Returns null when no row has the id; otherwise it returns the first matching row.
	 */
	public static CRTReport getReport(Context context, int id) 
	{
		CRTDBHelper helper = new CRTDBHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		
		CRTReport report = null;
		
		// query the db for the report matching the passed id
		Cursor cursor = db.query(TABLE_NAME, ALL_COLUMNS, whereIDisID(id), null, null, null, null);
	
		if (cursor.moveToNext())
		{
			report = populateReport(cursor);
		}
		cursor.close();
		
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
		
		return report;
	}
	
	// inserts the passed report and returns its new row id (-1 if the insert failed)
	public static int insertReport(Context context, CRTReport report)
	{
		CRTDBHelper helper = new CRTDBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		
		ContentValues cv = getCVForReport(report);
		// SQLiteDatabase.insert returns the new row id as a long, narrowed to int here; it returns
		// -1 when the row could not be inserted.
		int id = (int)db.insert(TABLE_NAME, null, cv);
		
		// The commit keeps a successful insert. A failed insert leaves nothing to keep, and -1
		// still goes back to the caller.
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
		
		return id;
	}
	
	public static void updateReport(Context context, CRTReport report)
	{
		CRTDBHelper helper = new CRTDBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		
		// All columns but Id are rewritten from the report. A getter that returns null stores NULL
		// over whatever value the row held.
		ContentValues cv = getCVForReport(report);
		
		// The target row is the report's own id. If no row has it, update changes nothing and
		// raises no error.
		db.update(TABLE_NAME, cv, whereIDisID(report.getId()), null);
		
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
	}
	
	public static void deleteReport(Context context, CRTReport report)
	{
		CRTDBHelper helper = new CRTDBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The id is read before the transaction begins, so a null report fails before any
		// transaction is opened.
		int id = report.getId();
		db.beginTransaction();
		
		// Removes only this report's row; photo rows in CRTPhotoData that carry its id as ReportID
		// are left in place here.
		db.delete(TABLE_NAME, whereIDisID(id), null);
		
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
	}
	
	private static CRTReport populateReport(Cursor cursor)
	{
		CRTReport report = new CRTReport();
		
		report.setID(cursor.getInt(COLUMN_NUM_ID));
		// Type is stored as an integer and turned back into its model value through a lookup.
		// getCVForReport applies the reverse conversion, so the two must stay paired.
		report.setReportType(CRTReportType.getReportType(cursor.getInt(COLUMN_NUM_REPORTTYPE)));
		report.setAgencyCode(cursor.getString(COLUMN_NUM_AGENCYCODE));
		report.setPreparer(cursor.getString(COLUMN_NUM_PREPARER));
		// Status round-trips the same way as type, through CRTReportStatus.ReportStatus in both
		// directions.
		report.setReportStatus(CRTReportStatus.ReportStatus.getReportStatus(cursor.getInt(COLUMN_NUM_STATUS)));
		// Dates, flags and the remaining fields are read back as the strings they were saved as,
		// with no parsing.
		report.setReportDate(cursor.getString(COLUMN_NUM_REPORTDATE));
		report.setSubmitDate(cursor.getString(COLUMN_NUM_SUBMITDATE));
		report.setRegNum(cursor.getString(COLUMN_NUM_REGNUM));
		report.setTrailerNum(cursor.getString(COLUMN_NUM_TRAILERNUM));
		report.setLoadType(cursor.getString(COLUMN_NUM_LOADTYPE));
		report.setDisposed(cursor.getString(COLUMN_NUM_DISPOSED));
		report.setPrepForShip(cursor.getString(COLUMN_NUM_PREPFORSHIP));
		report.setRecFromFreight(cursor.getString(COLUMN_NUM_RECFROMFREIGHT));
		report.setMisc(cursor.getString(COLUMN_NUM_MISC));
		report.setPads(cursor.getString(COLUMN_NUM_PADS));
		report.setDebris(cursor.getString(COLUMN_NUM_DEBRIS));
		report.setRemarks(cursor.getString(COLUMN_NUM_REMARKS));
		report.setDoorSealNums(cursor.getString(COLUMN_NUM_DOORSEALS));
		report.setSignaturePath(cursor.getString(COLUMN_NUM_SIGPATH));
		report.setPrintedName(cursor.getString(COLUMN_NUM_PRINTEDNAME));
		report.setUserName(cursor.getString(COLUMN_NUM_USERNAME));
		
		return report;
	}
	
	private static ContentValues getCVForReport(CRTReport report)
	{
		// Id is not put, so inserts leave it to the table and updates never change a row's key.
		ContentValues cv = new ContentValues();
		
		// The model's report type is stored as its integer value, which populateReport turns back
		// with getReportType.
		cv.put(COLUMN_NAME_REPORTTYPE, CRTReportType.getReportTypeValue(report.getReportType()));
		cv.put(COLUMN_NAME_AGENCYCODE, report.getAgencyCode());
		cv.put(COLUMN_NAME_PREPARER, report.getPreparer());
		cv.put(COLUMN_NAME_STATUS, CRTReportStatus.ReportStatus.getReportStatusValue(report.getReportStatus()));
		cv.put(COLUMN_NAME_REPORTDATE, report.getReportDate());
		cv.put(COLUMN_NAME_SUBMITDATE, report.getSubmitDate());
		cv.put(COLUMN_NAME_REGNUM, report.getRegNum());
		cv.put(COLUMN_NAME_TRAILERNUM, report.getTrailerNum());
		cv.put(COLUMN_NAME_LOADTYPE, report.getLoadType());
		cv.put(COLUMN_NAME_DISPOSED, report.getDisposed());
		cv.put(COLUMN_NAME_PREPFORSHIP, report.getPrepForShip());
		cv.put(COLUMN_NAME_RECFROMFREIGHT, report.getRecFromFreight());
		cv.put(COLUMN_NAME_MISC, report.getMisc());
		cv.put(COLUMN_NAME_PADS, report.getPads());
		cv.put(COLUMN_NAME_DEBRIS, report.getDebris());
		cv.put(COLUMN_NAME_REMARKS, report.getRemarks());
		cv.put(COLUMN_NAME_DOORSEALS, report.getDoorSealNums());
		cv.put(COLUMN_NAME_SIGPATH, report.getSignaturePath());
		cv.put(COLUMN_NAME_PRINTEDNAME, report.getPrintedName());
		cv.put(COLUMN_NAME_USERNAME, report.getUserName());
		
		return cv;
	}
	
	private static String whereIDisID(int id)
	{
		// Locale.US keeps the id in ASCII digits; id 7 gives the selection Id = 7.
		return String.format(Locale.US, "%s = %d", COLUMN_NAME_ID, id);
	}
}
