/*
 * Reads and writes report template rows in the CRTHTMLReports table and maps them to ReportOption
 * objects. The Context-taking methods each create their own CRTDBHelper and close it in a finally
 * block, so callers pass only a Context. insertHTMLReport and updateHTMLReport instead take an
 * already-open database; saveHTMLReport opens it and picks one of them according to whether a row
 * with the same report type ID already exists. Writes go through getHTMLCRTReportOptionValues, and
 * reads go through createCRTReportOptionFromCursor, which depends on the COLUMN_* indexes matching
 * the order of ALLCOLUMNS.
 */
package com.bridalor.crt.data.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridalor.crt.data.CRTDBHelper;
import com.bridalor.crt.data.model.ReportOption;

public class CRTHTMLReportDao
{


    private static final String TABLENAME         = "CRTHTMLReports";
    private static final String COLUMNNAME_REPORTID = "HTMLReportID";
    private static final String COLUMNNAME_HTMLBUNDLELOCATION = "HTMLBundleLocation";
    private static final String COLUMNNAME_HTMLTARGETFILE = "HTMLTargetFile";
    private static final String COLUMNNAME_REPORTTYPEID = "HTMLReportTypeID";
    private static final String COLUMNNAME_HTMLSUPPORTSIMAGES = "HTMLSupportsImages";
    private static final String COLUMNNAME_HTMLREVISION = "HTMLRevision";
    private static final String COLUMNNAME_PAGESIZE = "HTMLPageSize";
    // Table columns
    public static final int     COLUMN_REPORTID                    = 0;
    /**
     * These indexes, together with COLUMN_REPORTID above, are positions in ALLCOLUMNS rather than
     * in the table itself, so reordering either that array or these constants breaks
     * createCRTReportOptionFromCursor.
     */
    public static final int     COLUMN_HTMLREVISION                = 1;
    public static final int     COLUMN_HTMLBUNDLELOCATION          = 2;
    public static final int     COLUMN_HTMLTARGETFILE                 = 3;
    public static final int     COLUMN_REPORTTYPEID                = 4;
    public static final int     COLUMN_HTMLSUPPORTSIMAGES          = 5;
    public static final int     COLUMN_PAGESIZE                = 6;


    // SELECT columns
    private static final String[]	ALLCOLUMNS		= {
            COLUMNNAME_REPORTID,
            COLUMNNAME_HTMLREVISION,
            COLUMNNAME_HTMLBUNDLELOCATION,
            COLUMNNAME_HTMLTARGETFILE,
            COLUMNNAME_REPORTTYPEID,
            COLUMNNAME_HTMLSUPPORTSIMAGES,
            COLUMNNAME_PAGESIZE,
    };

    //region Static methods

    public static ReportOption getHTMLReportData( Context context, long reportId )
    {
        SQLiteDatabase          database;
        String                  whereClause;
        String[]                whereArgs;

        CRTDBHelper dbHelper = new CRTDBHelper( context );

        database = dbHelper.getReadableDatabase();
        // A transaction is opened even though this only reads; it is marked successful only once a
        // row is found, and endTransaction in the finally block closes it either way.
        database.beginTransaction();

        whereClause = COLUMNNAME_REPORTID + " = ?" ;
        whereArgs = new String[]{ Long.toString( reportId) };

        Cursor cursor = database.query( TABLENAME, ALLCOLUMNS, whereClause, whereArgs, null, null, null );

        try {
            // Only the first matching row is used; no match returns null, and an exception while
            // reading the row also gives null.
            if ( cursor.moveToNext() == false ) {
                return null;
            }

            database.setTransactionSuccessful();

            // i have an object so lets populate the report option
            return createCRTReportOptionFromCursor( cursor );
        } catch ( Exception ex ) {
            return null;
        } finally {
            // The transaction is ended before the cursor and helper are closed, and this runs on
            // each return made inside the try.
            database.endTransaction();
            cursor.close();
            dbHelper.close();
        }

    }

    /**
     * Same flow as getHTMLReportData but matches on report type ID, returning the first matching
     * row, or null when none matches or reading fails.
     */
    public static ReportOption getHTMLReportDataForReportType( Context context, long reportTypeId )
    {
        SQLiteDatabase          database;
        String                  whereClause;
        String[]                whereArgs;

        CRTDBHelper dbHelper = new CRTDBHelper( context );

        database = dbHelper.getReadableDatabase();
        database.beginTransaction();

        whereClause = COLUMNNAME_REPORTTYPEID + " = ?" ;
        whereArgs = new String[]{ Long.toString( reportTypeId) };

        Cursor cursor = database.query( TABLENAME, ALLCOLUMNS, whereClause, whereArgs, null, null, null );

        try {
            if ( cursor.moveToNext() == false ) {
                return null;
            }

            database.setTransactionSuccessful();

            // i have an object so lets populate the report option
            return createCRTReportOptionFromCursor( cursor );
        } catch ( Exception ex ) {
            return null;
        } finally {
            database.endTransaction();
            cursor.close();
            dbHelper.close();
        }

    }

    /**
     * Upserts by report type: inserts when no row has this report type ID, otherwise updates every
     * row that has it, and returns that call's success flag.
     */
    public static boolean saveHTMLReport( Context context, ReportOption reportOption )
    {
        CRTDBHelper         dbHelper = new CRTDBHelper( context );
        String[]            columns =  { COLUMNNAME_REPORTTYPEID };
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        String selection = COLUMNNAME_REPORTTYPEID + " = ?";
        String[] selectionArgs = { String.valueOf(reportOption.getReportTypeId())};

        Cursor cursor =  database.query(
                TABLENAME,                   // The table to query
                columns,                   // The columns to return
                selection,                 // The columns for the WHERE clause
                selectionArgs,             // The values for the WHERE clause
                null,                      // don't group the rows
                null,                      // don't filter by row groups
                null                       // The sort order
        );

        try {
            // Only existence matters here, so the row count is checked without moving the cursor.
            if (cursor.getCount() == 0) {
                return insertHTMLReport(database, reportOption);
            } else {
                return updateHTMLReport(database, reportOption);
            }
        } finally {
            cursor.close();
            // The helper is closed only after the insert or update has finished with its database,
            // since both receive that database as an argument.
            dbHelper.close();
        }

    }

    /**
     * True only when a row for the report type exists and its revision equals reportRevision; for
     * example, a stored 3 checked against 4 gives false, and no row at all also gives false.
     */
    public static boolean htmlReportIsCurrent( Context context, int reportTypeId, int reportRevision )
    {
        CRTDBHelper         dbHelper = new CRTDBHelper( context );
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String[]        columns =  { COLUMNNAME_HTMLREVISION };


        String selection = COLUMNNAME_REPORTTYPEID + " = ?";
        String[] selectionArgs = { String.valueOf( reportTypeId )};

     Cursor cursor = database.query(
                TABLENAME,                   // The table to query
                columns,                   // The columns to return
                selection,                 // The columns for the WHERE clause
                selectionArgs,             // The values for the WHERE clause
                null,                      // don't group the rows
                null,                      // don't filter by row groups
                null                       // The sort order
        );

        try {
            // no stored report for this type, or nothing to read
            if ( !cursor.moveToFirst() ) {
                return false;
            }

            // Column 0 is HTMLRevision here because the projection holds only that column, not the
            // COLUMN_* layout.
            int revision = cursor.getInt( 0 );
            return  revision != reportRevision ? false : true;
        } finally {
            cursor.close();
            dbHelper.close();
        }

    }

    /**
     * The query is built by concatenating the int report type ID; for example, 5 gives SELECT
     * HTMLSupportsImages FROM CRTHTMLReports WHERE HTMLReportTypeID = 5.
     */
    public static boolean htmlReportSupportsImages( Context context, int reportTypeId )
    {
        Cursor cursor            = null;
        String          sqlQuery = "SELECT " + COLUMNNAME_HTMLSUPPORTSIMAGES +
                                   " FROM " + TABLENAME + " WHERE " + COLUMNNAME_REPORTTYPEID + " = " +
                                   String.valueOf( reportTypeId );
        CRTDBHelper     dbHelper = new CRTDBHelper( context );
        SQLiteDatabase  database = dbHelper.getWritableDatabase();

        try {
            cursor = database.rawQuery( sqlQuery, null);

            // The loop returns on its first row, so only the first match counts: any stored value
            // above zero means true.
            while (cursor.moveToNext()) {
                int numImages = cursor.getInt( 0 );
                return numImages > 0 ? true : false;
            }
            return false;
        } catch (Exception ex) {
            return false;
        } finally {
            
            // The cursor is still null if rawQuery threw, hence the check before closing.
            if ( cursor != null )  {
                cursor.close();
            }
            dbHelper.close();
        }

    }

    /**
     * Uses its own transaction on the caller's database; the new row ID is narrowed to int and
     * stored back into reportOption, and success is then judged from that stored ID. Exceptions
     * from insertOrThrow reach the caller after the transaction ends.
     */
    public static boolean insertHTMLReport( SQLiteDatabase database, ReportOption reportOption )
    {
        database.beginTransaction();
        try {
            long id = database.insertOrThrow( TABLENAME, null, getHTMLCRTReportOptionValues( reportOption ) );
            reportOption.setReportID( (int)id );
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return reportOption.getReportID() == -1 ? false : true;

    }

    /**
     * Updates every row whose report type ID matches, writing all columns from reportOption, and
     * returns true when at least one row changed.
     */
    public static boolean updateHTMLReport( SQLiteDatabase database, ReportOption reportOption )
    {
        database.beginTransaction();
        String selection = COLUMNNAME_REPORTTYPEID + " = ? ";
        String[] selectionArgs = { String.valueOf( reportOption.getReportTypeId())};

        int rowsChanged;
        try {
            rowsChanged = database.update( TABLENAME,
                    getHTMLCRTReportOptionValues( reportOption ),
                    selection,
                    selectionArgs );

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return rowsChanged > 0 ? true : false;
    }

    //endregion Static methods

    /**
     *
     * @param reportOption Report option in the app
     * @return Values to save into the db
     */
    private static ContentValues getHTMLCRTReportOptionValues( ReportOption reportOption )
    {
        ContentValues values = new ContentValues();
        int check;

        // HTMLReportID is included, so an update also overwrites the stored ID with reportOption's
        // current value.
        values.put( COLUMNNAME_REPORTID, reportOption.getReportID() );
        values.put( COLUMNNAME_HTMLREVISION, reportOption.getHtmlRevision() );
        values.put( COLUMNNAME_HTMLBUNDLELOCATION, reportOption.getHtmlBundleLocation() );
        values.put( COLUMNNAME_HTMLTARGETFILE, reportOption.getHtmlTargetFile() );
        values.put( COLUMNNAME_REPORTTYPEID, reportOption.getReportTypeId() );

        // Stored as 1 or 0; the readers in this class treat any value above zero as true.
        check = reportOption.getHtmlSupportsImages() ? 1: 0;
        values.put( COLUMNNAME_HTMLSUPPORTSIMAGES, check );

        values.put( COLUMNNAME_PAGESIZE, reportOption.getPageSize() );

        return values;
    }

    /**
     * Reads the cursor's current row by the COLUMN_* indexes, so the cursor must come from a query
     * that projects ALLCOLUMNS in that order.
     */
    private static ReportOption createCRTReportOptionFromCursor( Cursor cursor )
    {
        ReportOption     item = new ReportOption();

        item.setReportID( cursor.getInt( COLUMN_REPORTID ) );
        item.setHtmlRevision( cursor.getInt( COLUMN_HTMLREVISION ) );
        item.setHtmlBundleLocation( cursor.getString( COLUMN_HTMLBUNDLELOCATION ) );
        item.setHtmlTargetFile( cursor.getString( COLUMN_HTMLTARGETFILE ) );
        item.setReportTypeId( cursor.getInt( COLUMN_REPORTTYPEID ) );

        // HTML support is not a column; every option built here is marked as supporting HTML.
        item.setHtmlSupported( true );
        item.setHtmlSupportsImages( cursor.getInt( COLUMN_HTMLSUPPORTSIMAGES ) > 0 ? true : false);

        item.setPageSize( cursor.getInt( COLUMN_PAGESIZE ) );

        return item;
    }
}
