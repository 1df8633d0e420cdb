/*
 * Gives access to Activation.db through a static check that the file opens and an open helper at
 * version 1 whose create and upgrade hooks create no tables.
 */
package com.syrario.igcmobilemover.dataaccess.activation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrario.igcmobilemover.MMApplication;

public class ActivationDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASENAME = "Activation.db";

    /**
     * Returns true only when the read-only open succeeds, because a thrown SQLiteException leaves
     * checkDB null. The path is joined by plain concatenation, so dbPath must end with a
     * separator.
     */
    public static boolean dataBaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(MMApplication.dbPath + DATABASENAME, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        }
        catch (SQLiteException e) {
            // If we had an error it doesn't exist or is corrupt.
        }

        return checkDB == null ? false : true;
    }

    public ActivationDatabaseHelper(Context context) {
        super(context, DATABASENAME, null, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }
}
