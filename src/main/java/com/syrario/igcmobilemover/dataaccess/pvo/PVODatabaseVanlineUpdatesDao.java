/*
 * Keeps one update record per van line in the survey database, holding the completed update number
 * and the available one, keyed by VanLineID. Each call has an explicit-database overload and one
 * that uses MMDatabaseHelper's survey database. Callers create the table, check per van line
 * whether a row exists, and insert one if not. They then read the numbers or advance them, and
 * setUpdatesUpToDate marks a van line current by copying its available number into its completed
 * number.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;

public class PVODatabaseVanlineUpdatesDao {
	
	private static final String TABLENAME = "PVOVanlineUpdatesCompleted";
    
    public static boolean createUpdateTableIfNeeded() {
        return createUpdateTableIfNeeded(MMDatabaseHelper.getSurveyDb());
    }
    
    public static boolean createUpdateTableIfNeeded(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME + " ("
                    + "CurrentAppUpdate INT, AvailableUpdate INT, VanLineID INT)");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean isUpdateTableEmpty(int vanLineId) {
        return isUpdateTableEmpty(MMDatabaseHelper.getSurveyDb(), vanLineId);
    }
    
    /**
     * Counts rows for this van line only; a query error is reported as empty.
     */
    public static boolean isUpdateTableEmpty(SQLiteDatabase db, int vanLineId) {
        Cursor c = null; 

        try {
            c = db.rawQuery("SELECT COUNT(*) FROM " + TABLENAME + " WHERE VanLineID = ?", new String[] { String.valueOf(vanLineId) });
            if (c.moveToNext() && c.getInt(0) > 0)
                return false;
            else
                return true;
        } catch (Exception e) {
            return true;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    
    public static void insertUpdateRow(int vanLineId) {
        insertUpdateRow(MMDatabaseHelper.getSurveyDb(), vanLineId);
    }
    
    /**
     * vanLineId + ")" is string concatenation, so for vanLineId 5 the statement ends "VALUES
     * (0,1,5)". Seeds completed 0 and available 1; with no key, a second call for the same van
     * line adds a duplicate row.
     */
    public static void insertUpdateRow(SQLiteDatabase db, int vanLineId) {
        try {
            db.execSQL("INSERT INTO " + TABLENAME + "(CurrentAppUpdate, AvailableUpdate, VanLineID)"
                    + " VALUES (0,1," + String.valueOf(vanLineId + ")"));
        } catch (Exception e) {}
    }
    
    public static int getUpdateRowCurrentVersion(int vanLineId) {
        return getUpdateRowCurrentVersion(MMDatabaseHelper.getSurveyDb(), vanLineId);
    }
    
    /**
     * Reads the first matching row. When the van line has no row, getInt on the unpositioned
     * cursor throws and the exception propagates, so insertUpdateRow must run first.
     */
    public static int getUpdateRowCurrentVersion(SQLiteDatabase db, int vanLineId) {
    	Cursor c = null;
        try {
            c = db.rawQuery("SELECT CurrentAppUpdate FROM " + TABLENAME + " WHERE VanLineID = ?", new String [] {String.valueOf(vanLineId)});
            c.moveToNext();
            return c.getInt(0);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    
    public static int getUpdateRowAvailableUpdate(int vanLineId) {
        return getUpdateRowAvailableUpdate(MMDatabaseHelper.getSurveyDb(), vanLineId);
    }
    
    public static int getUpdateRowAvailableUpdate(SQLiteDatabase db, int vanLineId) {
    	Cursor c = null;
        try {
            c = db.rawQuery("SELECT AvailableUpdate FROM " + TABLENAME + " WHERE VanLineID = ?", new String[] {String.valueOf(vanLineId)});
            c.moveToNext();
            return c.getInt(0);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    
    public static void setUpdatesAvailable(int availableVersion, int vanLineId) {
        setUpdatesAvailable(MMDatabaseHelper.getSurveyDb(), availableVersion, vanLineId);
    }
    
    /**
     * Changes only rows for the given van line; failures are ignored.
     */
    public static void setUpdatesAvailable(SQLiteDatabase db, int availableVersion, int vanLineId) {
        try {
            db.execSQL("UPDATE " + TABLENAME + " SET AvailableUpdate = " + String.valueOf(availableVersion) +
            		" WHERE VanLineID = " + String.valueOf(vanLineId));
        } catch (Exception e) {}
    }
    
    public static void setUpdatesUpToDate(int vanlineId) {
        setUpdatesUpToDate(MMDatabaseHelper.getSurveyDb(), vanlineId);
    }
    
    /**
     * Done in one statement, so no read-then-write is needed: a row with completed 2 and available
     * 5 ends with both at 5.
     */
    public static void setUpdatesUpToDate(SQLiteDatabase db, int vanlineId) {
        try {
            db.execSQL("UPDATE " + TABLENAME + " SET CurrentAppUpdate = AvailableUpdate WHERE VanLineID = " + String.valueOf(vanlineId));
        } catch (Exception e) {
            
        }
    }

}
