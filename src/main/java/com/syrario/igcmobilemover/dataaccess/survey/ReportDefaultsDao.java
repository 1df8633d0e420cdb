/*
 * Reads and writes the report email defaults (agent email and name, subject, body) kept in the
 * ReportDefaults table. A read maps the first row. A save rewrites every row and never inserts, so
 * a row must already exist for a save to take effect.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.ReportDefaults;

public class ReportDefaultsDao {
	
	private static final String TABLENAME = "ReportDefaults";
	
	public static final String COLUMNNAME_AGENTEMAIL = "AgentEmail";
	public static final String COLUMNNAME_AGENTNAME = "AgentName";
	public static final String COLUMNNAME_SUBJECT = "Subject";
	public static final String COLUMNNAME_BODY = "Body";
	
	public static final int COLUMN_AGENTEMAIL = 0;
	public static final int COLUMN_AGENTNAME = 1;
	public static final int COLUMN_SUBJECT = 2;
	public static final int COLUMN_BODY = 3;
	
	/**
	 * The order must match the COLUMN_ indexes used by populateReportDefaults.
	 */
	private static final String[] ALLCOLUMNS = new String[] {
		ReportDefaultsDao.COLUMNNAME_AGENTEMAIL,
		ReportDefaultsDao.COLUMNNAME_AGENTNAME,
		ReportDefaultsDao.COLUMNNAME_SUBJECT,
		ReportDefaultsDao.COLUMNNAME_BODY,
	};
			
	
	/**
	 * Selects with no filter or order and returns the first row mapped, or null when the table is
	 * empty; the cursor closes either way.
	 */
	public static ReportDefaults getReportDefaults(SQLiteDatabase db) {
		Cursor c = db.query(TABLENAME, ALLCOLUMNS, null, null, null, null, null);

		try {
			while (c.moveToNext()) {
				return ReportDefaultsDao.populateReportDefaults(c);
			}
			return null;
		} finally {
			c.close();
		}
	}
	
	private static ReportDefaults populateReportDefaults(Cursor c) {
		ReportDefaults reportDefaults = new ReportDefaults();
		reportDefaults.setAgentEmail(c.getString(COLUMN_AGENTEMAIL));
		reportDefaults.setAgentName(c.getString(COLUMN_AGENTNAME));
		reportDefaults.setSubject(c.getString(COLUMN_SUBJECT));
		reportDefaults.setBody(c.getString(COLUMN_BODY));
		return reportDefaults;
	}
	
	/**
	 * Returns the number of rows updated, which is 0 when the table has no row.
	 */
	public static long saveReportDefaults(SQLiteDatabase db, ReportDefaults reportDefaults) {
		return updateReportDefaults(db, reportDefaults);
	}
	
	private static long updateReportDefaults(SQLiteDatabase db, ReportDefaults reportDefaults) {
		// With a null where clause the update applies to every row in the table.
		return db.update(ReportDefaultsDao.TABLENAME, ReportDefaultsDao.getCustomerSyncValues(reportDefaults), null, null);
	}
	
	/**
	 * All four columns are written each time, so a null field stores NULL.
	 */
	private static ContentValues getCustomerSyncValues(ReportDefaults reportDefaults) {
		ContentValues cv = new ContentValues();
		
		cv.put(ReportDefaultsDao.COLUMNNAME_AGENTEMAIL, reportDefaults.getAgentEmail());
		cv.put(ReportDefaultsDao.COLUMNNAME_AGENTNAME, reportDefaults.getAgentName());
		cv.put(ReportDefaultsDao.COLUMNNAME_SUBJECT, reportDefaults.getSubject());
		cv.put(ReportDefaultsDao.COLUMNNAME_BODY, reportDefaults.getBody());
		
		return cv;
	}

}
