/*
 * Manages the on-device survey database file Survey.db. dataBaseExists checks for the file under
 * MMApplication.dbPath by opening it read-only, and copyDatabase fills that location from the copy
 * bundled in the app's assets. Callers can run the check first and copy only when it fails. The
 * constructor passes the name and version to SQLiteOpenHelper for databases opened through the
 * helper.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrario.igcmobilemover.MMApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SurveyDatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this value with the version stored in an existing database file
     * and calls onUpgrade when the stored version is lower.
     */
    private static final int DATABASE_VERSION = 38;
    private static final String DATABASE_NAME = "Survey.db";

    public SurveyDatabaseHelper(Context context) {
	  super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns false only when the read-only open throws SQLiteException, which leaves database
     * null; a successful open is closed at once.
     */
    public static boolean dataBaseExists() {
        boolean flag = true;
        SQLiteDatabase database = null;

        try {
            // The path is built by plain concatenation, so MMApplication.dbPath must already end
            // with a path separator.
            String path = MMApplication.dbPath + DATABASE_NAME;
            database    = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            database.close();
        } catch (SQLiteException sqliteexception) {
           //this is just checking if the database exists
        }

        if (database == null) {
            flag = false;
        }

        return flag;
    }
    
    public static boolean copyDatabase(Context mContext) {

        try {
            InputStream myInput  = new BufferedInputStream(mContext.getAssets().open(DATABASE_NAME, AssetManager.ACCESS_STREAMING), 8192);
            OutputStream myOutput;
            try {
                myOutput = new BufferedOutputStream(new FileOutputStream(MMApplication.dbPath + DATABASE_NAME), 8192);
            } catch (IOException e) {
                // Closes the asset stream before rethrowing, because the finally block below does
                // not cover this step yet; the outer catch then returns false.
                myInput.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
            	    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
                return true;
            } finally {
                myInput.close();
                myOutput.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    
	@Override
	public void onCreate(SQLiteDatabase database) {
        
        
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		
	}

}
