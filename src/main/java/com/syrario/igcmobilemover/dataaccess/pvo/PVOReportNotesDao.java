package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVOReportNote;

import java.util.ArrayList;
import java.util.List;

public class PVOReportNotesDao
{
    public static final String TABLENAME = "PVOReportNotes";
    public static final String COLUMNNAME_CUSTOMERID = "CustomerID";
    public static final String COLUMNNAME_REPORTNOTETYPE = "ReportNoteType";
    public static final String COLUMNNAME_NOTES = "Notes";

    /**
     * populateReportNote reads by these positions. They hold only because every query here selects
     * ALLCOLUMNS in this order.
     */
    public static final int COLUMN_CUSTOMERID = 0;
    public static final int COLUMN_REPORTNOTETYPE = 1;
    public static final int COLUMN_NOTES = 2;

    /**
     * All of the columns in the table.
     */
    public static final String[] ALLCOLUMNS = {
            COLUMNNAME_CUSTOMERID, COLUMNNAME_REPORTNOTETYPE, COLUMNNAME_NOTES
    };

    /**
     * Get the report notes for a given customer and note type.
     *
     * @param db             the database
     * @param customerID     the customer id
     * @param reportNoteType the type of report notes
     * @return a report note, or null if none found.
     */
    public static PVOReportNote getReportNotes(SQLiteDatabase db, long customerID, int reportNoteType) {
        if (db == null) throw new NullPointerException();
        PVOReportNote reportNote = null;
        // Only the first matching row is read. saveCustomerNote keeps CustomerID plus
        // ReportNoteType to one row by updating instead of inserting when a row exists.
        Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_CUSTOMERID + " = ? AND " + COLUMNNAME_REPORTNOTETYPE + " = ?",
                new String[]{Long.toString(customerID), Integer.toString(reportNoteType)}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                reportNote = populateReportNote(cursor);
            }
        } finally {
            cursor.close();
        }
        return reportNote;
    }

    /**
     * Get a PVOReportNote object from the cursor.
     *
     * @param cursor the cursor.
     * @return the report note.
     */
    private static PVOReportNote populateReportNote(Cursor cursor) {
        if (cursor == null) throw new NullPointerException();

        PVOReportNote reportNote = new PVOReportNote();
        reportNote.setCustomerId(cursor.getLong(COLUMN_CUSTOMERID));
        reportNote.setNote(cursor.getString(COLUMN_NOTES));
        reportNote.setReportNoteType(cursor.getInt(COLUMN_REPORTNOTETYPE));
        return reportNote;
    }

    /**
     * Get all of the report notes for the given customer.
     *
     * @param db         the database
     * @param customerID the customer id
     * @return all of the report notes for the given customer.
     */
    public static List<PVOReportNote> getAllReportNotes(SQLiteDatabase db, long customerID) {
        if (db == null) throw new NullPointerException();
        List<PVOReportNote> reportNotes = new ArrayList<PVOReportNote>();
        Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_CUSTOMERID + " = ?",
                new String[]{Long.toString(customerID)}, null, null, COLUMNNAME_REPORTNOTETYPE);
        try {
            while (cursor.moveToNext()) {
                reportNotes.add(populateReportNote(cursor));
            }
        } finally {
            cursor.close();
        }
        return reportNotes;
    }

    /**
     * Insert or update a PVOReportNote.
     *
     * @param db         the database
     * @param reportNote PVOReportNote
     */
    public static long saveCustomerNote(SQLiteDatabase db, PVOReportNote reportNote) {
        if (reportNote == null) {
            throw new IllegalArgumentException("reportNote can not be null.");
        }
        // A CustomerId of -1 is rejected before any database access.
        if (reportNote.getCustomerId() == -1) {
            throw new IllegalArgumentException("reportNote.CustomerId is invalid.");
        }

        // This lookup on the CustomerID and ReportNoteType pair decides between insert and update.
        // A null db fails here.
        Cursor cursor = db.query(TABLENAME, new String[]{COLUMNNAME_CUSTOMERID}, "CustomerID = ? AND ReportNoteType = ?",
                new String[]{Long.toString(reportNote.getCustomerId()), Integer.toString(reportNote.getReportNoteType())}, null, null, null);

        try {
            if (cursor.getCount() == 0) {
                // The return value differs by path. An insert returns the new row id and an update
                // returns the CustomerId.
                return insertReportNote(db, reportNote);
            } else {
                updateReportNote(db, reportNote);
                return reportNote.getCustomerId();
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Helper to insert a ReportNote object.
     *
     * @param db         the database
     * @param reportNote the note to insert.
     * @return the row id of the inserted row.
     */
    private static long insertReportNote(SQLiteDatabase db, PVOReportNote reportNote) {
        ContentValues cv = getReportNoteValues(reportNote);
        // insertOrThrow throws an SQLException on failure instead of returning -1.
        return db.insertOrThrow(TABLENAME, null, cv);
    }

    /**
     * Helper to update a PVOReportNote object.
     *
     * @param db         the database.
     * @param reportNote the ReportNote to update.
     */
    private static void updateReportNote(SQLiteDatabase db, PVOReportNote reportNote) {
        ContentValues cv = getReportNoteValues(reportNote);
        // Every row matching the pair is overwritten, CustomerID and ReportNoteType included.
        db.update(TABLENAME, cv, "CustomerID = ? AND ReportNoteType = ?",
                new String[]{Long.toString(reportNote.getCustomerId()), Integer.toString(reportNote.getReportNoteType())});
    }

    /**
     * Get the ContentValues to represent a PVOReportNote.
     *
     * @param reportNote the ReportNote to represent.
     * @return the ContentValues with Report info.
     */
    private static ContentValues getReportNoteValues(PVOReportNote reportNote) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMNNAME_CUSTOMERID, reportNote.getCustomerId());
        cv.put(COLUMNNAME_REPORTNOTETYPE, reportNote.getReportNoteType());
        cv.put(COLUMNNAME_NOTES, reportNote.getNote());
        return cv;
    }

    /**
     * Delete all of the report notes for the given customer.
     *
     * @param db         the database
     * @param customerID the customer id
     */
    public static void deleteReportNotesForCusatomer(SQLiteDatabase db, long customerID) {
        if (db == null) throw new NullPointerException();
        // Removes notes of every type for this customer.
        db.delete(TABLENAME, "CustomerID = ?", new String[]{Long.toString(customerID)});
    }
}
