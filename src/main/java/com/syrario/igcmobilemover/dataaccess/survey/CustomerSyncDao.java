/*
 * Reads and writes the CustomerSync table, one row per customer keyed by CustomerId, holding flags
 * for where the customer still has to be sent plus several external identifiers. Query results go
 * through populateCustomerSync, which reads by fixed column position, so the rawQuery select list
 * and ALLCOLUMNS must both follow the order given by the COLUMN_ index constants. saveCustomerSync
 * chooses between insertCustomerSync and updateCustomerSync, and both build their row from
 * getCustomerSyncValues.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.CustomerSync;

import java.util.ArrayList;
import java.util.List;

public class CustomerSyncDao {

    public static final String COLUMNNAME_ATLASSHIPMENTID = "AtlasShipmentId";
    public static final String COLUMNNAME_ATLASSURVEYID = "AtlasSurveyId";
    public static final String COLUMNNAME_CREATEDONDEVICE = "CreatedOnDevice";
    public static final String COLUMNNAME_CUSTOMERID = "CustomerId";
    public static final String COLUMNNAME_ESTIMATEID = "EstimateId";
    public static final String COLUMNNAME_GENERALSYNCID = "GeneralSyncId";
    public static final String COLUMNNAME_SYNC = "Sync";
    public static final String COLUMNNAME_SYNCTOPVO = "SyncToPVO";
    public static final String COLUMNNAME_SYNCTOQM = "SyncToQM";
    /**
     * Cursor positions read by populateCustomerSync; each must equal the column's place in
     * ALLCOLUMNS and in the SELECT list of getCustomerSyncRecordsToSynchronize, e.g. SyncToPVO is
     * ninth in both, hence index 8.
     */
    public static final int COLUMN_ATLASSHIPMENTID = 5;
    public static final int COLUMN_ATLASSURVEYID = 6;
    public static final int COLUMN_CREATEDONDEVICE = 1;
    public static final int COLUMN_CUSTOMERID = 0;
    public static final int COLUMN_ESTIMATEID = 7;
    public static final int COLUMN_GENERALSYNCID = 4;
    public static final int COLUMN_SYNC = 2;
    public static final int COLUMN_SYNCTOPVO = 8;
    public static final int COLUMN_SYNCTOQM = 3;

    private static final String TABLENAME = "CustomerSync";

    private static final String[] ALLCOLUMNS = new String[] {
            COLUMNNAME_CUSTOMERID, COLUMNNAME_CREATEDONDEVICE, COLUMNNAME_SYNC, COLUMNNAME_SYNCTOQM,
            COLUMNNAME_GENERALSYNCID, COLUMNNAME_ATLASSHIPMENTID, COLUMNNAME_ATLASSURVEYID,
            COLUMNNAME_ESTIMATEID, COLUMNNAME_SYNCTOPVO
    };

    /**
     * Returns the sync rows of customers with a pending flag, or an empty list when none match;
     * isIgcServerSync picks whether Sync or SyncToQM is tested alongside SyncToPVO.
     */
    public static List<CustomerSync> getCustomerSyncRecordsToSynchronize(SQLiteDatabase db, boolean isIgcServerSync) {

        // With isIgcServerSync true this becomes (Sync > 0 OR SyncToPVO > 0) AND c.Deleted = 0;
        // with false, SyncToQM takes the place of Sync. Customers marked deleted are left out
        // either way.
        String whereFilter = "(" + (isIgcServerSync ? COLUMNNAME_SYNC : COLUMNNAME_SYNCTOQM) + " > 0 OR " + COLUMNNAME_SYNCTOPVO
                + " > 0) AND c.Deleted = 0";
        Cursor cursor = null;
        // The inner join drops sync rows with no matching Customer row. RegistrationNumber lands
        // at position 9, after every COLUMN_ index, so populateCustomerSync does not read it.
        cursor = db.rawQuery("SELECT cs." + COLUMNNAME_CUSTOMERID + ", "
                + COLUMNNAME_CREATEDONDEVICE + ", " + COLUMNNAME_SYNC + ", " + COLUMNNAME_SYNCTOQM + ", "
                + COLUMNNAME_GENERALSYNCID + ", " + COLUMNNAME_ATLASSHIPMENTID + ", " + COLUMNNAME_ATLASSURVEYID + ", "
                + COLUMNNAME_ESTIMATEID + ", " + COLUMNNAME_SYNCTOPVO + ", "
                + "RegistrationNumber FROM " + TABLENAME + " cs JOIN Customer"
                + " c ON cs." + COLUMNNAME_CUSTOMERID + " = c.CustomerId"
                + " WHERE " + whereFilter, null);

        List<CustomerSync> customerSyncs = new ArrayList<CustomerSync>();
        try {
            while (cursor.moveToNext()) {
                customerSyncs.add(populateCustomerSync(cursor));
            }
        } finally {
            cursor.close();
        }

        return customerSyncs;
    }

    /**
     * Returns the row for customerId, or null when none exists; only the first row the cursor
     * yields is mapped.
     */
    public static CustomerSync getCustomerSync(SQLiteDatabase db, long customerId) {

        String selection = COLUMNNAME_CUSTOMERID + " = ?";
        String[] selectionArgs = new String[] { Long.toString(customerId) };

        Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, selection, selectionArgs, null, null, null);

        try {
            if (cursor.moveToNext()) {
                return populateCustomerSync(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    private static CustomerSync populateCustomerSync(Cursor cursor) {
        CustomerSync customerSync = new CustomerSync();

        customerSync.setAtlasShipmentId(cursor.getString(COLUMN_ATLASSHIPMENTID));
        customerSync.setAtlasSurveyId(cursor.getString(COLUMN_ATLASSURVEYID));
        // Only a stored value of exactly 1 maps to true; 0, NULL (read as 0) or any other number
        // gives false.
        customerSync.setCreatedOnDevice(cursor.getInt(COLUMN_CREATEDONDEVICE) == 1);
        customerSync.setCustomerId(cursor.getLong(COLUMN_CUSTOMERID));
        customerSync.setEstimateId(cursor.getString(COLUMN_ESTIMATEID));
        customerSync.setGeneralSyncId(cursor.getString(COLUMN_GENERALSYNCID));
        customerSync.setSync(cursor.getInt(COLUMN_SYNC) == 1);
        customerSync.setSyncToQuickMove(cursor.getInt(COLUMN_SYNCTOQM) == 1);
        customerSync.setSyncToPVO(cursor.getInt(COLUMN_SYNCTOPVO) == 1);

        return customerSync;
    }

    /**
     * Returns the new row ID when it inserts and the count of changed rows when it updates, so the
     * meaning of the result depends on the path taken.
     */
    public static long saveCustomerSync(SQLiteDatabase db, CustomerSync customerSync) {
        // A customer ID of 0 or below skips the existence check and inserts at once.
        if (customerSync.getCustomerId() <= 0) {
            return insertCustomerSync(db, customerSync);
        }

        long updated = -1;

        String selection = COLUMNNAME_CUSTOMERID + " = ?";
        String[] selectionArgs = new String[] { Long.toString(customerSync.getCustomerId()) };

        // Only the key column is fetched because the cursor serves just to count matches: 0 rows
        // leads to an insert, one or more to an update of every row with that ID.
        Cursor cursor = db.query(TABLENAME, new String[] { COLUMNNAME_CUSTOMERID }, selection, selectionArgs, null, null, null);

        try {
            if (cursor.getCount() == 0) {
                updated = insertCustomerSync(db, customerSync);
            } else {
                updated = updateCustomerSync(db, customerSync);
            }
        } finally {
            cursor.close();
        }

        return updated;
    }

    private static long updateCustomerSync(SQLiteDatabase db, CustomerSync customerSync) {

        ContentValues values = getCustomerSyncValues(customerSync);
        String whereClause = COLUMNNAME_CUSTOMERID + " = ?";
        String[] whereArgs = new String[] { Long.toString(customerSync.getCustomerId()) };

        long changed = db.update(TABLENAME, values, whereClause, whereArgs);

        return changed;
    }

    private static long insertCustomerSync(SQLiteDatabase db, CustomerSync customerSync) {
        // insertOrThrow raises an SQLException instead of returning -1 when the insert fails.
        return db.insertOrThrow(TABLENAME, null, getCustomerSyncValues(customerSync));
    }

    /**
     * Every column, CustomerId included, is written, so an update rewrites the whole row from the
     * object's current values.
     */
    private static ContentValues getCustomerSyncValues(CustomerSync customerSync) {
        ContentValues values = new ContentValues();

        values.put(COLUMNNAME_SYNC, customerSync.isSync());
        values.put(COLUMNNAME_CREATEDONDEVICE, customerSync.isCreatedOnDevice());
        values.put(COLUMNNAME_SYNCTOQM, customerSync.isSyncToQuickMove());
        values.put(COLUMNNAME_CUSTOMERID, customerSync.getCustomerId());
        values.put(COLUMNNAME_GENERALSYNCID, customerSync.getGeneralSyncId());
        values.put(COLUMNNAME_ATLASSHIPMENTID, customerSync.getAtlasShipmentId());
        values.put(COLUMNNAME_ATLASSURVEYID, customerSync.getAtlasSurveyId());
        values.put(COLUMNNAME_ESTIMATEID, customerSync.getEstimateId());
        // Stored as an explicit 1 or 0, which the == 1 test in populateCustomerSync reads back.
        values.put(COLUMNNAME_SYNCTOPVO, customerSync.isSyncToPVO() ? 1 : 0);

        return values;
    }

    public static void deleteCustomerSync(SQLiteDatabase db, long customerId) {

        String whereClause = COLUMNNAME_CUSTOMERID + " = ?";
        String[] whereArgs = new String[] { Long.toString(customerId) };

        db.delete(TABLENAME, whereClause, whereArgs);
    }
}
