/*
 * Opens the bundled database through SQLiteAssetHelper and runs arbitrary SQL text, returning a
 * two-slot list: slot 0 holds a result cursor positioned on its first row when rows came back, and
 * slot 1 holds a one-column status cursor carrying either "Success" or the exception message.
 */
package com.bridalor.crt.data;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class CRTDBHelper extends SQLiteAssetHelper
{
    // name of the database file
    public static final String DB_NAME = "CRT.db";
    // any time you make changes to your database objects, you may have to increase the database version
    public static final int    DB_VERSION = 1;

    public CRTDBHelper(Context context)
    {
        super( context, DB_NAME, null, DB_VERSION );
    }

    public ArrayList<Cursor> getData( String Query )
    {
        //get writable database
        SQLiteDatabase          sqlDB = this.getWritableDatabase();
        String[]                columns = { "mesage" };
        ArrayList<Cursor>       Cursors = new ArrayList<>( 2 );
        MatrixCursor            Cursor2 = new MatrixCursor(columns);

        // Both slots are filled with null first so the set calls below cannot go out of bounds;
        // slot 0 stays null when the query fails or returns no rows.
        Cursors.add( null );
        Cursors.add( null );

        try {
            Cursor c = sqlDB.rawQuery( Query, null );
            String result = "Success";
            Cursor2.addRow(new Object[]{result});

            Cursors.set( 1, Cursor2 );
            // An empty result is closed here and not returned, so the caller receives an open
            // cursor, which it must close, only when rows exist.
            if (c != null && c.getCount() > 0) {
                Cursors.set( 0, c );
                c.moveToFirst();
            } else if (c != null) {
                c.close();
            }
        } catch ( SQLException sqlEx) {
            Log.d("printing exception", sqlEx.getMessage());

            // Prefixing with an empty string turns a null exception message into the text "null"
            // rather than a null cell.
            String result = "" + sqlEx.getMessage();
            Cursor2.addRow( new Object[]{ result } );
            Cursors.set( 1, Cursor2 );
        } catch ( Exception ex) {
            Log.d("printing exception", ex.getMessage());

            String result = "" + ex.getMessage();
            Cursor2.addRow( new Object[]{ result } );
            Cursors.set( 1, Cursor2 );
        }
        return Cursors;
    }
}
