/*
 * Stores and reads a single app-wide update record in the survey database: the update number the
 * app has completed and the one available. Each operation has an overload taking an explicit
 * SQLiteDatabase and one that fetches the survey database from MMDatabaseHelper and delegates. The
 * expected order is createUpdateTableIfNeeded, then isUpdateTableEmpty and insertUpdateRow to seed
 * the row, then the getters and setters. The getters need that row to exist. Write failures are
 * swallowed, while read failures in the getters propagate to the caller.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.businesslogic.LogUtility;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;

public class PVODatabaseUpdatesCompletedDAO {
    
    public static boolean createUpdateTableIfNeeded() {
        return createUpdateTableIfNeeded(MMDatabaseHelper.getSurveyDb());
    }
    
    /**
     * IF NOT EXISTS makes repeat calls harmless; returns false only when execSQL throws.
     */
    public static boolean createUpdateTableIfNeeded(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS PVOUpdatesCompleted ("
                    + "\tCurrentAppUpdate \t\t\tINT,"
                    + "\tAvailableUpdate\t\t\t\tINT"
                    + ")");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean isUpdateTableEmpty() {
        return isUpdateTableEmpty(MMDatabaseHelper.getSurveyDb());
    }
    
    /**
     * Returns true both when the count is 0 and when the query fails, so a caller that seeds on
     * empty would also seed after an error.
     */
    public static boolean isUpdateTableEmpty(SQLiteDatabase db) {
    	Cursor c = null;
        try {
            c = db.rawQuery("SELECT COUNT(*) FROM PVOUpdatesCompleted", new String[]{});
            if(c.moveToNext() && c.getInt(0) > 0) {
            	return false;
            } else {
            	return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
		} finally {
			if (c != null) {
				c.close();
			}
		}
    }
    
    public static void insertUpdateRow() {
        insertUpdateRow(MMDatabaseHelper.getSurveyDb());
    }
    
    /**
     * Seeds CurrentAppUpdate 0 and AvailableUpdate 1, so a fresh record has the available number
     * one above the completed one. The table has no key, so a second call adds a second row.
     */
    public static void insertUpdateRow(SQLiteDatabase db) {
        try {
            db.execSQL("INSERT INTO PVOUpdatesCompleted(CurrentAppUpdate, AvailableUpdate) "
        	+ "VALUES (0, 1)");
        } catch (Exception e) {
            
        }
    }
    
    public static int getUpdateRowCurrentVersion() {
        return getUpdateRowCurrentVersion(MMDatabaseHelper.getSurveyDb());
    }
    
    /**
     * Reads the first row the cursor returns. With no row, moveToNext leaves the cursor
     * unpositioned, getInt throws, and that exception reaches the caller.
     */
    public static int getUpdateRowCurrentVersion(SQLiteDatabase db) {
    	Cursor c = null;
        try {
            c = db.rawQuery("SELECT CurrentAppUpdate FROM PVOUpdatesCompleted", new String[]{});
            c.moveToNext();
            return c.getInt(0);
        } finally {
            if(c != null)
            	c.close();
        }
    }
    
    public static int getUpdateRowAvailableUpdate() {
        return getUpdateRowAvailableUpdate(MMDatabaseHelper.getSurveyDb());
    }
    
    public static int getUpdateRowAvailableUpdate(SQLiteDatabase db) {
    	Cursor c = null;
        try {
            c = db.rawQuery("SELECT AvailableUpdate FROM PVOUpdatesCompleted", new String[]{});
            c.moveToNext();
            return c.getInt(0);
        } finally {
            if(c != null)
            	c.close();
        }
    }
    
    public static void setUpdatesAvailable(int availableVersion) {
        setUpdatesAvailable(availableVersion, MMDatabaseHelper.getSurveyDb());
    }
    
    /**
     * There is no WHERE clause, so every row gets the new value; errors are ignored.
     */
    public static void setUpdatesAvailable(int availableVersion, SQLiteDatabase db) {
        try {
            db.execSQL("UPDATE PVOUpdatesCompleted SET AvailableUpdate = " + availableVersion);
        } catch (Exception e) {
            
        }
    }
    
    /**
     * The statement is logged through LogUtility before it runs. Both share one try, so an
     * exception while logging skips the update too.
     */
    public static void setLastUpdateCompleted(SQLiteDatabase db, int updateVersion) {
        try {
        	String sql = "UPDATE PVOUpdatesCompleted SET CurrentAppUpdate = " + String.valueOf(updateVersion);
        	LogUtility.LogTransactionToDB(db, "setLastUpdateCompleted", sql, "", "");
        	db.execSQL(sql);
        } catch (Exception e) {
            
        }
    }
}
