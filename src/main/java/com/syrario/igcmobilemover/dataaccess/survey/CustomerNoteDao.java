/*
 * Keeps one note per customer in the CustomerNotes table, keyed by CustomerId, through static
 * methods that each take an open SQLiteDatabase. getCustomerNote maps the first matching row and
 * returns null when there is none. saveCustomerNote probes for the id and then inserts or updates.
 * Unlike customer rows, the written values include CustomerId, so an inserted note keeps the
 * caller's id.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.CustomerNote;

public class CustomerNoteDao
{
    /**
     * Positions within ALLCOLUMNS, read by populateCustomerNote.
     */
    public static final int COLUMN_CUSTOMERID = 0;
    public static final int COLUMN_NOTE = 1;

    public static final String COLUMNNAME_CUSTOMERID = "CustomerId";
    public static final String COLUMNNAME_NOTE = "Note";

    private static final String TABLENAME = "CustomerNotes";
    private static final String[] ALLCOLUMNS = new String[] { COLUMNNAME_CUSTOMERID, COLUMNNAME_NOTE };

    /**
     * The constructor is public, but every method is static, so instances hold no state.
     */
    public CustomerNoteDao() {
    }

    /**
     * Returns null rather than throwing when the customer has no note.
     */
    public static CustomerNote getCustomerNote(SQLiteDatabase db, long customerId) {
        CustomerNote customerNote = null;

        String selection = COLUMNNAME_CUSTOMERID + " = ?";
        String[] selectionArgs = new String[] { Long.toString(customerId) };

        Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, selection, selectionArgs, null, null, null);
        try {
            if (cursor.moveToNext()) {
                customerNote = populateCustomerNote(cursor);
            }
        } finally {
            cursor.close();
        }
        return customerNote;
    }

    private static CustomerNote populateCustomerNote(Cursor cursor) {
        CustomerNote customerNote = new CustomerNote();
        customerNote.setCustomerId(cursor.getLong(COLUMN_CUSTOMERID));
        customerNote.setNote(cursor.getString(COLUMN_NOTE));
        return customerNote;
    }

    public static long saveCustomerNote(SQLiteDatabase db, CustomerNote customerNote) {
        long customerId;

        // -1 marks a customer not yet stored (see CustomerDao.saveCustomer), so a note cannot be
        // keyed on it.
        if (customerNote.getCustomerId() == -1) {
            throw new IllegalArgumentException("customerNote.CustomerId is invalid.");
        }

        String[] columns = new String[] { COLUMNNAME_CUSTOMERID };
        String selection = COLUMNNAME_CUSTOMERID + " = ?";
        String[] selectionArgs = new String[] { Long.toString(customerNote.getCustomerId()) };
        Cursor cursor = db.query(TABLENAME, columns, selection, selectionArgs, null, null, null);
        try {
            // An insert returns the row id from insertOrThrow; an update returns the note's
            // customer id.
            if (cursor.getCount() == 0) {
                customerId = insertCustomerNote(db, customerNote);
            } else {
                updateCustomerNote(db, customerNote);
                customerId = customerNote.getCustomerId();
            }
        } finally {
            cursor.close();
        }

        return customerId;
    }

    private static long insertCustomerNote(SQLiteDatabase db, CustomerNote customerNote) {
        return db.insertOrThrow(TABLENAME, null, getCustomerNoteValues(customerNote));
    }

    private static void updateCustomerNote(SQLiteDatabase db, CustomerNote customerNote) {
        String whereClause = COLUMNNAME_CUSTOMERID + " = ?";
        String[] whereArgs = new String[] { Long.toString(customerNote.getCustomerId()) };
        db.update(TABLENAME, getCustomerNoteValues(customerNote), whereClause, whereArgs);
    }

    private static ContentValues getCustomerNoteValues(CustomerNote customerNote) {
        ContentValues cv = new ContentValues();
        // CustomerId is included, so an insert stores the caller's id, and an update rewrites it
        // with the same value.
        cv.put(COLUMNNAME_CUSTOMERID, customerNote.getCustomerId());
        cv.put(COLUMNNAME_NOTE, customerNote.getNote());
        return cv;
    }

    /**
     * Deletes every note row with this id; no row count is returned.
     */
    public static void deleteCustomerNote(SQLiteDatabase db, long customerId) {
        String whereClause = COLUMNNAME_CUSTOMERID + " = ?";
        String[] whereArgs = new String[] { Long.toString(customerId) };
        db.delete(TABLENAME, whereClause, whereArgs);
    }
}
