package com.bridalor.crt.data.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridalor.crt.data.CRTDBHelper;
import com.bridalor.crt.data.model.CRTItem;
import com.bridalor.crt.data.model.CRTReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * CRT Item Data Access Object for interacting with the SQLite database
 */

public class CRTItemDAO
{

    // Table name
    public static final String TABLE_NAME            = "CRTItemTable";

    //Column Names
    public static final String COLUMN_NAME_ID        = "ID";
    public static final String COLUMN_NAME_ITEMNAME  = "ItemName";
    public static final String COLUMN_NAME_COUNT       = "Count";
    public static final String COLUMN_NAME_FROMTRAILER = "FromTrailerNumber";
    public static final String COLUMN_NAME_REPORTID    = "ReportID";

    // Table columns
    public static final int     COLUMN_NUM_ID        = 0;
    public static final int     COLUMN_NUM_ITEMNAME  = 1;
    public static final int     COLUMN_NUM_COUNT       = 2;
    public static final int     COLUMN_NUM_FROMTRAILER = 3;
    public static final int     COLUMN_NUM_REPORTID    = 4;

    /**
     * Order must match the COLUMN_NUM_ indices, because populateItem reads by position.
     */
    public static final String[]	ALL_COLUMNS = {
            COLUMN_NAME_ID,
            COLUMN_NAME_ITEMNAME,
            COLUMN_NAME_COUNT,
            COLUMN_NAME_FROMTRAILER,
            COLUMN_NAME_REPORTID
    };


    /**
     * Get all items for a specific report id
     *
     * @param context - context to open the database
     * @param reportID - ID of the report to get the items for
     * @return - List of items for the report
     */
    public static List<CRTItem> getAllItemsByReportID( Context context, final int reportID )
    {
        SQLiteDatabase database = new CRTDBHelper( context ).getReadableDatabase();
        database.beginTransaction();

        List< CRTItem > itemList = new ArrayList<>();

        // Format the WHERE clause
        final String whereClause = String.format( Locale.US, "%s = %d", COLUMN_NAME_REPORTID, reportID );

        // Try and get all matching items
        Cursor cursor = database.query( TABLE_NAME, ALL_COLUMNS, whereClause, null, null, null, null );

        // An empty result gives an empty list, never null.
        while( cursor.moveToNext() )
        {
            //While we are not at end of cursor, populate and item and add it to the list
            itemList.add( populateItem( cursor ) );
        }
        cursor.close();

        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();

        return itemList;
    }



    /**
     * Get the item for a given name and report ID
     *
     * @param context - context to open the database
     * @param itemName - name of the item to retrieve
     * @param reportID - ID of the report the item belongs to
     * @return - the CRTItem matching the item name and report id
     */
    public static CRTItem getItemByNameAndReportID( Context context, final String itemName, final int reportID )
    {

        SQLiteDatabase database = new CRTDBHelper( context ).getReadableDatabase();
        database.beginTransaction();

        CRTItem item = null;

        // Format the Where clause; the item name is bound as an argument
        final String whereClause = String.format( Locale.US, "%s = ? AND %s = %d",
                                                  COLUMN_NAME_ITEMNAME, COLUMN_NAME_REPORTID, reportID );
        // String.valueOf turns a null itemName into the text "null". Such a call then matches an
        // item stored under that name.
        final String[] whereArgs = { String.valueOf( itemName ) };
        // Try and execute the query
        Cursor cursor = database.query( TABLE_NAME, ALL_COLUMNS, whereClause, whereArgs, null, null, null );

        // Only the first match is returned. Null when there is none.
        if( cursor.moveToNext() )
        {
            // populate and item from the cursor
            item = populateItem( cursor );
        }
        cursor.close();

        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();

        return item;

    }



    /**
     * Get the item with the given Item ID
     *
     * @param context - context to open the database
     * @param itemID - Item ID to query for
     * @return - CRTItem matching ID, null if none available
     */
    public static CRTItem getItemByItemID( Context context, final int itemID )
    {
        SQLiteDatabase database = new CRTDBHelper( context ).getReadableDatabase();

        // Try and execute a query on the database
        Cursor cursor = database.query( TABLE_NAME, ALL_COLUMNS, whereIDisID( itemID ), null, null, null, null );

        // The first row wins. Null when no item has this ID.
        if( cursor.moveToNext() )
        {
            // get the first value
            CRTItem item = populateItem( cursor );
            cursor.close();
            database.close();
            return item;
        }

        cursor.close();
        database.close();
        return null;
    }


    /**
     * Add or update a collection of CRTItems in the database
     *
     * @param context - context to open the database
     * @param items - items to add or update
     */

    public static void insertOrUpdateItems( Context context, CRTItem ... items )
    {
        // Items with ID -1 are inserted and all others are updated by ID. No transaction wraps the
        // loop, so each write stands on its own, and earlier items stay saved if a later one
        // fails. After an insert the item object still holds -1.
        SQLiteDatabase database = new CRTDBHelper( context ).getWritableDatabase();

        for( CRTItem item : items )
        {
            final ContentValues values = new ContentValues();

            values.put( COLUMN_NAME_ITEMNAME, item.getName() );
            values.put( COLUMN_NAME_COUNT, item.getCount() );

            values.put( COLUMN_NAME_FROMTRAILER, item.getFromTrailerNum() );
            values.put( COLUMN_NAME_REPORTID, item.getReportID() );

            final int itemID = item.getID();

            // If ID is set to -1 we need to insert, otherwise we update
            if( itemID == -1 )
            {
                database.insert( TABLE_NAME, null, values );
            }
            else
            {
                database.update( TABLE_NAME, values, whereIDisID( itemID ), null );
            }

        }
        database.close();

    }

    /**
     * Always inserts, whatever item.getID() holds. The ID column is not put in the values.
     */
    public static void insertItem( Context context, CRTItem item )
    {
        SQLiteDatabase database = new CRTDBHelper( context ).getWritableDatabase();
        database.beginTransaction();

        final ContentValues values = new ContentValues();

        values.put( COLUMN_NAME_ITEMNAME, item.getName() );
        values.put( COLUMN_NAME_COUNT, item.getCount() );

        values.put( COLUMN_NAME_FROMTRAILER, item.getFromTrailerNum() );
        values.put( COLUMN_NAME_REPORTID, item.getReportID() );

        database.insert( TABLE_NAME, null, values );
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
    }

    /**
     * Updates the item record matching the id number provided
     * @param context context used to instantiate the database helper
     * @param item CRTItem object containing data that will be used to update database
     */
    public static void updateItem( Context context, CRTItem item )
    {
        SQLiteDatabase database = new CRTDBHelper( context ).getWritableDatabase();
        database.beginTransaction();

        final ContentValues values = new ContentValues();

        values.put( COLUMN_NAME_ITEMNAME, item.getName() );
        values.put( COLUMN_NAME_COUNT, item.getCount() );

        values.put( COLUMN_NAME_FROMTRAILER, item.getFromTrailerNum() );
        values.put( COLUMN_NAME_REPORTID, item.getReportID() );

        // Rewrites every column except ID on the row whose ID equals item.getID(). If no row
        // matches, nothing changes.
        database.update( TABLE_NAME, values, whereIDisID( item.getID() ), null );
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
    }

    public static void deleteItem( Context context, CRTItem item )
    {
        SQLiteDatabase database = new CRTDBHelper( context ).getWritableDatabase();
        database.beginTransaction();

        // Matches on item ID only. The item's report ID is not checked.
        database.delete( TABLE_NAME, whereIDisID( item.getID() ), null );

        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
    }

    public static void deleteAllItemsForReport( Context context, CRTReport report )
    {
        SQLiteDatabase database = new CRTDBHelper( context ).getWritableDatabase();
        database.beginTransaction();

        // Removes every item of the report in one statement.
        final String whereClause = String.format(Locale.US, "%s = %d", COLUMN_NAME_REPORTID, report.getId() );

        database.delete( TABLE_NAME, whereClause, null );

        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
    }





    /**
     * Method to populate a CRTItem from a particular cursor that may be provided
     *
     * @param cursor - cursor in the database to extract values from
     * @return CRTItem containing all the values in the cursor
     */
    private static CRTItem populateItem( Cursor cursor )
    {
        // Cursor must be positioned on a row selected with ALL_COLUMNS.
        CRTItem item = new CRTItem();

        item.setID( cursor.getInt( COLUMN_NUM_ID ) );
        item.setName( cursor.getString( COLUMN_NUM_ITEMNAME ) );
        item.setCount( cursor.getInt( COLUMN_NUM_COUNT ) );
        item.setFromTrailerNum( cursor.getString( COLUMN_NUM_FROMTRAILER ) );
        item.setReportID( cursor.getInt( COLUMN_NUM_REPORTID ) );

        return item;

    }

    /**
     *  Helper method to get a where clause for the id column
     * @param reportID - ID to match against the id column
     * @return String representing the WHERE clause
     */
    private static String whereIDisID( final int reportID )
    {
        // Locale.US keeps %d in ASCII digits whatever the device locale, so the clause stays valid
        // SQL.
        return  String.format( Locale.US, "%s = %d", COLUMN_NAME_ID, reportID );
    }

}
