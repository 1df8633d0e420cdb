/*
 * Reads and writes rows of the HTMLReports table and turns each row into a ReportOption. The two
 * lookups, by report id and by report type id, project ALLCOLUMNS and hand the first matching row
 * to createReportOptionFromCursor. That method reads columns by the COLUMN_* positions.
 * saveHTMLReport checks whether a row with the option's report type id exists, then inserts or
 * updates. So the report type id serves as the key for saving, while the report id is written back
 * after an insert. htmlReportIsCurrent and htmlReportSupportsImages each read one column for a
 * report type and return false when no row matches.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.ReportOption;

/**
 * This data access class handles all of the database calls to get or persist HTML report information
 */
public class HTMLReportDao {

    private static final String TABLENAME = "HTMLReports";
    private static final String COLUMNNAME_REPORTID = "ReportID";
    /**
     * Each COLUMN_* value is the position of its name in ALLCOLUMNS, and
     * createReportOptionFromCursor reads by these positions, so reordering the array without
     * changing these indexes maps the wrong columns.
     */
    public static final int COLUMN_REPORTID = 0;
    private static final String COLUMNNAME_HTMLREVISION = "HTMLRevision";
    public static final int COLUMN_HTMLREVISION = 1;
    private static final String COLUMNNAME_HTMLBUNDLELOCATION = "HTMLBundleLocation";
    public static final int COLUMN_HTMLBUNDLELOCATION = 2;
    private static final String COLUMNNAME_HTMLTARGETFILE = "HTMLTargetFile";
    public static final int COLUMN_HTMLTARGETFILE = 3;
    private static final String COLUMNNAME_REPORTTYPEID = "ReportTypeID";
    public static final int COLUMN_REPORTTYPEID = 4;
    private static final String COLUMNNAME_HTMLSUPPORTSIMAGES = "HTMLSupportsImages";
    public static final int COLUMN_HTMLSUPPORTSIMAGES = 5;
    private static final String COLUMNNAME_PAGESIZE = "PageSize";
    public static final int COLUMN_PAGESIZE = 6;

    /**
     * Projection used by both full-row lookups; its order defines the cursor positions the
     * COLUMN_* constants point at.
     */
    private static final String[] ALLCOLUMNS = new String[] {
        COLUMNNAME_REPORTID,
        COLUMNNAME_HTMLREVISION,
        COLUMNNAME_HTMLBUNDLELOCATION,
        COLUMNNAME_HTMLTARGETFILE,
        COLUMNNAME_REPORTTYPEID,
        COLUMNNAME_HTMLSUPPORTSIMAGES,
        COLUMNNAME_PAGESIZE
    };

    /**
     * Returns the first row whose ReportID equals reportId, null when no row matches, or null when
     * mapping the row throws; the cursor is closed in finally on every path.
     */
    public static ReportOption getHTMLReportData(SQLiteDatabase db, long reportId){

        String whereClause = COLUMNNAME_REPORTID + " = ?";
        String[] whereArgs = new String[]{Long.toString(reportId)};

        ReportOption returnReportOption = null;

        Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, whereClause, whereArgs, null, null, null);

        try{
            if(cursor.moveToNext()){
                returnReportOption = createReportOptionFromCursor(cursor);
            }
        } catch(Exception e){
            // A failure while reading the row, for example a column type that can't be read as
            // int, yields null instead of propagating, and finally still closes the cursor.
            return null;
        } finally {
            cursor.close();
        }
        return returnReportOption;
    }

    /**
     * Same shape as the report id lookup but filtered on ReportTypeID; when several rows share the
     * type id, only the first the cursor yields is mapped, and with no ORDER BY that row is not
     * fixed.
     */
    public static ReportOption getHTMLReportDataForReportType(SQLiteDatabase db, long reportTypeId){

        String whereClause = COLUMNNAME_REPORTTYPEID + " = ?";
        String[] whereArgs = new String[]{Long.toString(reportTypeId)};

        ReportOption returnReportOption = null;

        Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, whereClause, whereArgs, null, null, null);

        try{
            if(cursor.moveToNext()){
                returnReportOption = createReportOptionFromCursor(cursor);
            }
        } catch(Exception ex){
            return null;
        } finally {
            cursor.close();
        }
        return returnReportOption;
    }

    /**
     * Upsert keyed on report type id: the query only counts matching rows, so a result of 0 leads
     * to insertHTMLReport and 1 or more leads to updateHTMLReport.
     */
    public static boolean saveHTMLReport(SQLiteDatabase db, ReportOption reportOption ){
        Cursor cursor = db.query(TABLENAME, new String[] {COLUMNNAME_REPORTTYPEID}, COLUMNNAME_REPORTTYPEID + " = ?",
                new String[] {String.valueOf(reportOption.getReportTypeId())}, null, null, null);

        try {
            if (cursor.getCount() == 0) {
                return insertHTMLReport(db, reportOption);
            } else {
                return updateHTMLReport(db, reportOption);
            }
        }
        finally {
            cursor.close();
        }
    }

    /**
     * True only when a row exists for the type and its stored revision equals htmlRevision; for
     * example stored 3 and passed 4 gives false, just as a missing row does.
     */
    public static boolean htmlReportIsCurrent(SQLiteDatabase db, int reportTypeId, int htmlRevision){
        Cursor cursor = db.query(TABLENAME, new String[] {COLUMNNAME_HTMLREVISION}, COLUMNNAME_REPORTTYPEID + " = ?",
                new String[] {String.valueOf(reportTypeId)}, null, null, null);

        try {
            if (!cursor.moveToFirst()) {
                return false;
            }

            // Only the first matching row's revision is compared, since the cursor is never
            // advanced.
            int currentRevision = cursor.getInt(0);
            if (currentRevision == htmlRevision) {
                return true;
            }
        }
        finally {
            cursor.close();
        }

        return false;
    }

    /**
     * The report type id is concatenated into the SQL text instead of being bound; a missing row,
     * a stored value of 0 or any exception all give the default false.
     */
    public static boolean htmlReportSupportsImages(SQLiteDatabase db, int reportTypeId){

        Cursor autoIdCursor = null;

        try {
            autoIdCursor = db.rawQuery("SELECT " + COLUMNNAME_HTMLSUPPORTSIMAGES + " FROM " +
                    TABLENAME + " WHERE " + COLUMNNAME_REPORTTYPEID + " = " +
                    String.valueOf(reportTypeId), null);

            if (autoIdCursor.moveToNext()) {
                // Any positive stored value counts as supporting images, which matches the 1 or 0
                // that getHTMLReportOptionValues writes.
                if(autoIdCursor.getInt(0) > 0) {
                    return true;
                }
            }
        } catch(Exception ex){
            // If anything went wrong we'll return a default value
        } finally {
            if (autoIdCursor != null) {
                autoIdCursor.close();
            }
        }

        return false;
    }


    /**
     * insertOrThrow raises an exception on a failed insert, and the returned row id is narrowed to
     * int and stored as the option's report id before being compared with -1.
     */
    public static boolean insertHTMLReport(SQLiteDatabase db, ReportOption reportOption){
        long reportId = db.insertOrThrow(TABLENAME, null, getHTMLReportOptionValues(reportOption));
        reportOption.setReportID((int)reportId);
        return reportOption.getReportID() != -1;
    }

    /**
     * Rewrites every column, ReportID included, of all rows with the option's report type id; true
     * when at least one row changed.
     */
    public static boolean updateHTMLReport(SQLiteDatabase db, ReportOption reportOption){

        return db.update(TABLENAME, getHTMLReportOptionValues(reportOption), COLUMNNAME_REPORTTYPEID + " =  ? ",
                new String[]{String.valueOf(reportOption.getReportTypeId())}) > 0;
    }

    /**
     * Builds the full column set for both insert and update; the boolean image flag is stored as 1
     * or 0 so htmlReportSupportsImages can test it with > 0.
     */
    private static ContentValues getHTMLReportOptionValues(ReportOption reportOption){

        ContentValues values = new ContentValues();

        values.put(COLUMNNAME_REPORTID, reportOption.getReportID());
        values.put(COLUMNNAME_HTMLREVISION, reportOption.getHtmlRevision());
        values.put(COLUMNNAME_HTMLBUNDLELOCATION, reportOption.getHtmlBundleLocation());
        values.put(COLUMNNAME_HTMLTARGETFILE, reportOption.getHtmlTargetFile());
        values.put(COLUMNNAME_REPORTTYPEID, reportOption.getReportTypeId());
        values.put(COLUMNNAME_HTMLSUPPORTSIMAGES, (reportOption.getHtmlSupportsImages() ? 1 : 0));
        values.put(COLUMNNAME_PAGESIZE, reportOption.getPageSize());

        return values;
    }

    private static ReportOption createReportOptionFromCursor(Cursor cursor){
        ReportOption reportOption = new ReportOption();
        reportOption.setReportID(cursor.getInt(COLUMN_REPORTID));
        reportOption.setHtmlRevision(cursor.getInt(COLUMN_HTMLREVISION));
        reportOption.setHtmlBundleLocation(cursor.getString(COLUMN_HTMLBUNDLELOCATION));
        reportOption.setHtmlTargetFile(cursor.getString(COLUMN_HTMLTARGETFILE));
        reportOption.setReportTypeId(cursor.getInt(COLUMN_REPORTTYPEID));
        // Every option built from this table is flagged HTML-supported; no column is read for that
        // flag.
        reportOption.setHtmlSupported(true);
        reportOption.setHtmlSupportsImages(cursor.getInt(COLUMN_HTMLSUPPORTSIMAGES) > 0);
        reportOption.setPageSize(cursor.getInt(COLUMN_PAGESIZE));
        return reportOption;
    }

}
