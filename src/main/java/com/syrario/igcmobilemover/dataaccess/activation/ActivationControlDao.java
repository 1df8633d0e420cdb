/*
 * Reads and writes ActivationControl objects in the ActivationControl table through static methods
 * that take an open SQLiteDatabase. getActivationControl turns the first row back into an object
 * through populateActivationControl. saveActivationControl chooses between insert and update, and
 * both paths build their columns in getActivationControlValues. The integer column constants are
 * positions in ALLCOLUMNS, so reads depend on the two staying in the same order.
 */
package com.syrario.igcmobilemover.dataaccess.activation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.ActivationControl;

public class ActivationControlDao {

    private static final String TABLENAME = "ActivationControl";

    /**
     * These are cursor positions, valid only for cursors queried with ALLCOLUMNS, and each must
     * equal its name's index in that array; for example Unlocked is entry 4.
     */
    public static final int COLUMN_ACTIVATIONCONTROLID = 0;
    public static final int COLUMN_TRIALBEGINDATE = 1;
    public static final int COLUMN_LASTVALIDATIONDATE = 2;
    public static final int COLUMN_LASTOPENDATE = 3;
    public static final int COLUMN_UNLOCKED = 4;
    public static final int COLUMN_FILECOMPANYPTR = 5;
    public static final int COLUMN_PRICINGDBVERSION = 6;
    public static final int COLUMN_MILESDBVERSION = 7;
    public static final int COLUMN_MILESDLFOLDER = 8;
    public static final String COLUMNNAME_ACTIVATIONCONTROLID = "ActivationControlId";
    public static final String COLUMNNAME_TRIALBEGINDATE = "TrialBeginDate";
    public static final String COLUMNNAME_LASTVALIDATIONDATE = "LastValidationDate";
    public static final String COLUMNNAME_LASTOPENDATE = "LastOpenDate";
    public static final String COLUMNNAME_UNLOCKED = "Unlocked";
    public static final String COLUMNNAME_FILECOMPANYPTR = "FileCompanyPtr";
    public static final String COLUMNNAME_PRICINGDBVERSION = "PricingDBVersion";
    public static final String COLUMNNAME_MILESDBVERSION = "MilesDBVersion";
    public static final String COLUMNNAME_MILESDLFOLDER = "MilesDLFolder";
    public static final String COLUMNNAME_TARIFFDLFOLDER = "TariffDLFolder";
    /**
     * It is declared apart from the other indices but is still 9, the last slot of ALLCOLUMNS, so
     * a new column must be appended after it and take the next index.
     */
    public static final int COLUMN_TARIFFDLFOLDER = 9;

    private static final String[] ALLCOLUMNS = new String[] {
        COLUMNNAME_ACTIVATIONCONTROLID,
        COLUMNNAME_TRIALBEGINDATE,
        COLUMNNAME_LASTVALIDATIONDATE,
        COLUMNNAME_LASTOPENDATE,
        COLUMNNAME_UNLOCKED,
        COLUMNNAME_FILECOMPANYPTR,
        COLUMNNAME_PRICINGDBVERSION,
        COLUMNNAME_MILESDBVERSION,
        COLUMNNAME_MILESDLFOLDER,
        COLUMNNAME_TARIFFDLFOLDER
    };

    /**
     * No where clause is given, so every row is removed.
     */
    public static void deleteActivationControl(SQLiteDatabase db) {
        db.delete(TABLENAME, null, null);
    }

    /**
     * Sets both version columns to 0 on every row and leaves the other columns as they are.
     */
    public static void resetMilesPricingVersions(SQLiteDatabase db)
    {
    	ContentValues values = new ContentValues();
    	values.put(ActivationControlDao.COLUMNNAME_MILESDBVERSION, 0);
        values.put(ActivationControlDao.COLUMNNAME_PRICINGDBVERSION, 0);
        db.update(TABLENAME, values, null, null);
    }

    public static ActivationControl getActivationControl(SQLiteDatabase db) {
        Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, null, null, null, null, null);

        try {
            // Only the first row the query returns is read, and an empty table gives null instead
            // of an exception.
            if (cursor.moveToNext()) {
                return populateActivationControl(cursor);
            }
            return null; // should only be one row, so no need for further code here.
        }
        finally {
            cursor.close();
        }
    }

    /**
     * An ID of -1 marks an object that was never stored and goes straight to insert. Any other ID
     * is looked up first, so a row deleted since it was read is inserted again rather than updated
     * into nothing.
     */
    public static void saveActivationControl(SQLiteDatabase db, ActivationControl activationControl) {
        if (activationControl.getActivationControlId() == -1) {
            // do an insert
            insertActivationControl(db, activationControl);
        }
        else {
            // do a query to see if we have a row with that ID already.
            Cursor cursor = db.query(
            	TABLENAME,
                new String[] { COLUMNNAME_ACTIVATIONCONTROLID },
                COLUMNNAME_ACTIVATIONCONTROLID + " = ?",
                new String[] { Long.toString(activationControl.getActivationControlId()) },
                null,
                null,
                null
            );

            try {
                // Only the row count matters here, and if several rows share the ID,
                // updateActivationControl changes all of them.
                if (cursor.getCount() == 0) {
                    // 0 rows = do an insert
                    insertActivationControl(db, activationControl);
                }
                else {
                    // > 0 rows, do an update
                    updateActivationControl(db, activationControl);
                }
            }
            finally {
                cursor.close();
            }
        }
    }

    /**
     * The values carry no ActivationControlId, so the insert never writes the object's own ID,
     * even when saveActivationControl chose insert for an ID other than -1.
     */
    private static void insertActivationControl(SQLiteDatabase db, ActivationControl activationControl) {
        db.insert(TABLENAME, null, getActivationControlValues(activationControl));
    }

    private static void updateActivationControl(SQLiteDatabase db, ActivationControl activationControl) {
        db.update(
            TABLENAME,
            getActivationControlValues(activationControl),
            COLUMNNAME_ACTIVATIONCONTROLID + " = ?",
            new String[] { Long.toString(activationControl.getActivationControlId()) }
        );
    }

    /**
     * Dates are stored as milliseconds from toMillis(false) and the unlocked flag as 1 or 0, and a
     * null date makes this throw NullPointerException. The ID is left out, so an update never
     * changes it.
     */
    private static ContentValues getActivationControlValues(ActivationControl activationControl) {
        ContentValues values = new ContentValues();
        values.put(COLUMNNAME_TRIALBEGINDATE, activationControl.getTrialBeginDate().toMillis(false));
        values.put(COLUMNNAME_LASTVALIDATIONDATE, activationControl.getLastValidationDate().toMillis(false));
        values.put(COLUMNNAME_LASTOPENDATE, activationControl.getLastOpenDate().toMillis(false));
        values.put(COLUMNNAME_UNLOCKED, activationControl.isUnlocked() ? 1 : 0);
        values.put(COLUMNNAME_FILECOMPANYPTR, activationControl.getFileCompanyPtr());
        values.put(COLUMNNAME_PRICINGDBVERSION, activationControl.getPricingDBVersion());
        values.put(COLUMNNAME_MILESDBVERSION, activationControl.getMilesDbVersion());
        values.put(COLUMNNAME_MILESDLFOLDER, activationControl.getMilesDlFolder());
        values.put(COLUMNNAME_TARIFFDLFOLDER, activationControl.getTariffDlFolder());
        return values;
    }

    /**
     * Reads by fixed index, which is correct only for a cursor built from ALLCOLUMNS. Unlocked is
     * true only for a stored 1, so any other number reads as false.
     */
    private static ActivationControl populateActivationControl(Cursor cursor) {
        ActivationControl activationControl = new ActivationControl();

        // Use column constants to retrieve fields
        activationControl.setActivationControlId(cursor.getLong(COLUMN_ACTIVATIONCONTROLID));
        activationControl.setFileCompanyPtr(cursor.getInt(COLUMN_FILECOMPANYPTR));
        activationControl.setLastOpenDate(cursor.getLong(COLUMN_LASTOPENDATE));
        activationControl.setLastValidationDate(cursor.getLong(COLUMN_LASTVALIDATIONDATE));
        activationControl.setTrialBeginDate(cursor.getLong(COLUMN_TRIALBEGINDATE));
        activationControl.setMilesDbVersion(cursor.getInt(COLUMN_MILESDBVERSION));
        activationControl.setMilesDlFolder(cursor.getString(COLUMN_MILESDLFOLDER));
        activationControl.setPricingDBVersion(cursor.getInt(COLUMN_PRICINGDBVERSION));
        activationControl.setTariffDlFolder(cursor.getString(COLUMN_TARIFFDLFOLDER));
        activationControl.setUnlocked(cursor.getInt(COLUMN_UNLOCKED) == 1);

        return activationControl;
    }

}
