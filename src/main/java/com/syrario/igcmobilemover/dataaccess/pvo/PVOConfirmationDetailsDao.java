/*
 * Reads confirmation prompts for navigation items from the PVOConfirmPrompts table in Pricing.db.
 * Each method opens its own connection from MMApplication.dbPath instead of taking one from the
 * caller, and closes it before returning. pvoNavItemHasConfirmation first checks that the table
 * exists. getPVOConfirmationDetails turns the first matching row into a PVOConfirmationDetails
 * holding the prompt text and both button labels.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOConfirmationDetails;

public class PVOConfirmationDetailsDao extends BaseDao {
    public static final String TABLENAME = "PVOConfirmPrompts";
    public static final String COLUMNNAME_NAVITEMID = "NavItemID";
    public static final String COLUMNNAME_CONFIRMATIONTEXT = "ConfirmationText";
    public static final String COLUMNNAME_CONTINUEBUTTON = "ContinueButton";
    public static final String COLUMNNAME_CANCELBUTTON = "CancelButton";
    public static final int COLUMN_PVONAVID = 0;
    public static final int COLUMN_CONFIRMATIONTEXT = 1;
    public static final int COLUMN_CONTINUEBUTTON = 2;
    public static final int COLUMN_CANCELBUTTON = 3;
    public static final String[] ALLCOLUMNS = new String[]{
        COLUMNNAME_NAVITEMID, COLUMNNAME_CONFIRMATIONTEXT, COLUMNNAME_CONTINUEBUTTON, COLUMNNAME_CANCELBUTTON
    };

    public static PVOConfirmationDetails getPVOConfirmationDetails(int navItemID) {
        // The connection is opened per call and closed in the finally block, after the cursor.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, 17);
        Cursor itemCursor = null;
        try {
            itemCursor = db.query(TABLENAME, ALLCOLUMNS, "NavItemID = ?", new String[]{Integer.toString(navItemID)}, null, null, null);
            if (itemCursor.moveToNext()) {
                return PVOConfirmationDetailsDao.populatePVOConfirmationDetails(itemCursor);
            }
            // Returns null when the navigation item has no prompt. If several rows match, only the
            // first is used.
            return null;
        }
        finally {
            if (itemCursor != null) {
                itemCursor.close();
            }
            db.close();
        }
    }

    public static boolean pvoNavItemHasConfirmation(int navItemID) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, 17);
        // When the table is absent, the method returns false before running the count query,
        // closing the connection first.
        if (!BaseDao.tableExists(db, TABLENAME)) {
            db.close();
            return false;
        }
        Cursor confCount = db.rawQuery("SELECT COUNT(*) FROM PVOConfirmPrompts WHERE NavItemID = ?", new String[]{String.valueOf(navItemID)});
        try {
            // True as soon as at least one prompt row exists for the item.
            if (confCount.moveToNext() && confCount.getInt(0) > 0) {
                return true;
            }
        }
        finally {
            db.close();
            confCount.close();
        }
        return false;
    }

    /**
     * Columns are read by position in ALLCOLUMNS order: ID, text, continue label, cancel label.
     */
    private static PVOConfirmationDetails populatePVOConfirmationDetails(Cursor cursor) {
        PVOConfirmationDetails data = new PVOConfirmationDetails();
        data.setNavItemID(cursor.getInt(0));
        data.setConfirmationText(cursor.getString(1));
        data.setContinueButtonText(cursor.getString(2));
        data.setCancelButtonText(cursor.getString(3));
        return data;
    }
}
