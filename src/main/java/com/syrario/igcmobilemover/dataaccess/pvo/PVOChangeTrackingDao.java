/*
 * Keeps one dirty flag per customer and data section in the PVOChangeTracking table. The section
 * IDs are the three constants. setPVODataIsDirty counts the matching rows, then inserts a row if
 * there is none or updates the flag if there is. pvoCheckDataIsDirty reads the flag back and
 * reports false when no row exists.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PVOChangeTrackingDao {
    public static final int PVO_DATA_LOAD_ITEMS = 1;
    public static final int PVO_DATA_DELIVER_ITEMS = 2;
    public static final int PVO_DATA_ROOM_CONDITIONS = 3;

    public static void setPVODataIsDirty(SQLiteDatabase db, boolean isDirty, int dataSectionID, long customerID) {
        Cursor checkCustomer = null;
        try {
            boolean doInsert = true;
            checkCustomer = db.rawQuery("SELECT COUNT(*) FROM PVOChangeTracking WHERE CustomerID = " + customerID + " AND DataSectionID = " + dataSectionID, null);
            if (checkCustomer.moveToNext()) {
                // A count of 0 leads to an insert. Any higher count leads to an update of every
                // row matching the customer and section.
                doInsert = checkCustomer.getInt(0) == 0;
            }
            if (doInsert) {
                db.execSQL("INSERT INTO PVOChangeTracking(CustomerID, DataSectionID, IsDirty) VALUES(" + customerID + "," + dataSectionID + "," + (isDirty ? "1" : "0") + ")");
            } else {
                db.execSQL("UPDATE PVOChangeTracking SET IsDirty = " + (isDirty ? "1" : "0") + " WHERE CustomerID = " + customerID + " AND DataSectionID = " + dataSectionID);
            }
        }
        finally {
            if (checkCustomer != null) {
                checkCustomer.close();
            }
        }
    }

    public static boolean pvoCheckDataIsDirty(SQLiteDatabase db, int dataSectionID, long customerID) {
        Cursor d = null;
        boolean checkDirty = false;
        try {
            d = db.rawQuery("SELECT IsDirty FROM PVOChangeTracking WHERE CustomerID = " + customerID + " AND DataSectionID = " + dataSectionID, null);
            if (d.moveToNext()) {
                // Any stored value above 0 counts as dirty. When there is no row, the result stays
                // false.
                checkDirty = d.getInt(0) > 0;
            }
            return checkDirty;
        }
        finally {
            if (d != null) {
                d.close();
            }
        }
    }

    public static void deletePVODataIsDirtyForCustomer(SQLiteDatabase db, long custID) {
        // Removes the flags for all sections of the customer at once.
        db.delete("PVOChangeTracking", "CustomerID = ?", new String[]{Long.toString(custID)});
    }
}
