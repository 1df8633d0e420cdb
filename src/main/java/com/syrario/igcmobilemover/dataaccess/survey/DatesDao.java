/*
 * Keeps one Dates row per customer holding time ranges and preferred times for packing, loading
 * and delivery, survey, decision and follow-up times, and the NoPack, NoLoad and NoDeliver flags.
 * Times are written as milliseconds by getDateValues and read back with getLong in populateDates,
 * whose fixed column positions must match the order of ALLCOLUMNS. saveDate tries updateDate first
 * and falls back to insertDate; both run handleNullValues first unless
 * AppFunctionality.supportIndividualBlankDates allows blanks for the customer, in which case
 * missing times are stored as NULL.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.datamodel.Dates;

/**
 * Responsible for handling database activity related to Dates
 */
public class DatesDao {

    private static final String TABLENAME = "Dates";
    public static final String COLUMNNAME_CUSTOMERID = "CustomerId";
    public static final String COLUMNNAME_PACKFROM = "PackFrom";
    public static final String COLUMNNAME_PACKTO = "PackTo";
    public static final String COLUMNNAME_LOADFROM = "LoadFrom";
    public static final String COLUMNNAME_LOADTO = "LoadTo";
    public static final String COLUMNNAME_DELIVERFROM = "DeliverFrom";
    public static final String COLUMNNAME_DELIVERTO = "DeliverTo";
    public static final String COLUMNNAME_SURVEY = "Survey";
    public static final String COLUMNNAME_DECISION = "Decision";
    public static final String COLUMNNAME_FOLLOWUP = "FollowUp";
    public static final String COLUMNNAME_NOPACK = "NoPack";
    public static final String COLUMNNAME_NOLOAD = "NoLoad";
    public static final String COLUMNNAME_NODELIVER = "NoDeliver";

    public static final String COLUMNNAME_PACKPREFER = "PackPrefer";
    public static final String COLUMNNAME_LOADPREFER = "LoadPrefer";
    public static final String COLUMNNAME_DELIVERPREFER = "DeliverPrefer";

    /**
     * Positions in ALLCOLUMNS read by populateDates; the three Prefer columns sit last, at 13 to
     * 15, after the No flags, and each index here must stay equal to that column's place in
     * ALLCOLUMNS.
     */
    public static final int COLUMN_CUSTOMERID = 0;
    public static final int COLUMN_PACKFROM = 1;
    public static final int COLUMN_PACKTO = 2;
    public static final int COLUMN_LOADFROM = 3;
    public static final int COLUMN_LOADTO = 4;
    public static final int COLUMN_DELIVERFROM = 5;
    public static final int COLUMN_DELIVERTO = 6;
    public static final int COLUMN_SURVEY = 7;
    public static final int COLUMN_DECISION = 8;
    public static final int COLUMN_FOLLOWUP = 9;
    public static final int COLUMN_NOPACK = 10;
    public static final int COLUMN_NOLOAD = 11;
    public static final int COLUMN_NODELIVER = 12;

    public static final int COLUMN_PACKPREFER = 13;
    public static final int COLUMN_LOADPREFER = 14;
    public static final int COLUMN_DELIVERPREFER = 15;

    private static final String[] ALLCOLUMNS = new String[] {
            COLUMNNAME_CUSTOMERID, COLUMNNAME_PACKFROM, COLUMNNAME_PACKTO,
            COLUMNNAME_LOADFROM, COLUMNNAME_LOADTO, COLUMNNAME_DELIVERFROM, COLUMNNAME_DELIVERTO,
            COLUMNNAME_SURVEY, COLUMNNAME_DECISION, COLUMNNAME_FOLLOWUP, COLUMNNAME_NOPACK,
            COLUMNNAME_NOLOAD, COLUMNNAME_NODELIVER, COLUMNNAME_PACKPREFER, COLUMNNAME_LOADPREFER,
            COLUMNNAME_DELIVERPREFER
    };

    /**
     * Used to delete all recorded dates for the customer with the provided
     * {@code customerId}.
     *
     * @param db         The database to use.
     * @param customerId The ID of the customer to delete recorded dates for.
     */
    public static void deleteCustomerDates(SQLiteDatabase db, long customerId) {

        String whereClause = COLUMNNAME_CUSTOMERID + " = ?";
        String[] whereArgs = new String[] { Long.toString(customerId) };

        db.delete(TABLENAME, whereClause, whereArgs);
    }

    /**
     * Returns the customer's dates or null when no row exists; only the first matching row is
     * mapped.
     */
    public static Dates getDates(SQLiteDatabase db, long customerId) {

        String selection = COLUMNNAME_CUSTOMERID + " = ?";
        String[] selectionArgs = new String[] { Long.toString(customerId) };

        Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, selection, selectionArgs, null, null, null);

        try {
            if (cursor.moveToNext()) {
                return populateDates(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    private static Dates populateDates(Cursor cursor) {
        Dates date = new Dates();

        date.setCustomerId(cursor.getLong(COLUMN_CUSTOMERID));

        // Time columns are copied only when not NULL, since getLong would return 0 for NULL and
        // turn a blank time into the epoch; a skipped column leaves the new Dates object's own
        // default in place.
        if (!cursor.isNull(COLUMN_PACKFROM)) {
            date.setPackFrom(cursor.getLong(COLUMN_PACKFROM));
        }
        if (!cursor.isNull(COLUMN_PACKTO)) {
            date.setPackTo(cursor.getLong(COLUMN_PACKTO));
        }

        if (!cursor.isNull(COLUMN_PACKPREFER)) {
            date.setPackPrefer(cursor.getLong(COLUMN_PACKPREFER));
        }

        if (!cursor.isNull(COLUMN_LOADFROM)) {
            date.setLoadFrom(cursor.getLong(COLUMN_LOADFROM));
        }
        if (!cursor.isNull(COLUMN_LOADTO)) {
            date.setLoadTo(cursor.getLong(COLUMN_LOADTO));
        }

        if (!cursor.isNull(COLUMN_LOADPREFER)) {
            date.setLoadPrefer(cursor.getLong(COLUMN_LOADPREFER));
        }

        if (!cursor.isNull(COLUMN_DELIVERFROM)) {
            date.setDeliverFrom(cursor.getLong(COLUMN_DELIVERFROM));
        }
        if (!cursor.isNull(COLUMN_DELIVERTO)) {
            date.setDeliverTo(cursor.getLong(COLUMN_DELIVERTO));
        }

        if (!cursor.isNull(COLUMN_DELIVERPREFER)) {
            date.setDeliverPrefer(cursor.getLong(COLUMN_DELIVERPREFER));
        }

        if (!cursor.isNull(COLUMN_SURVEY)) {
            date.setSurvey(cursor.getLong(COLUMN_SURVEY));
        }
        if (!cursor.isNull(COLUMN_DECISION)) {
            date.setDecision(cursor.getLong(COLUMN_DECISION));
        }
        if (!cursor.isNull(COLUMN_FOLLOWUP)) {
            date.setFollowUp(cursor.getLong(COLUMN_FOLLOWUP));
        }
        // A flag reads true only when the stored value is exactly 1; NULL reads as 0 and so false.
        date.setNoPack(cursor.getInt(COLUMN_NOPACK) == 1 ? true : false);
        date.setNoLoad(cursor.getInt(COLUMN_NOLOAD) == 1 ? true : false);
        date.setNoDeliver(cursor.getInt(COLUMN_NODELIVER) == 1 ? true : false);

        return date;
    }

    /**
     * Updates the dates of {@code date.getCustomerId()}; if not exactly one row was updated,
     * the dates are inserted instead.
     *
     * @param db   The database to use.
     * @param date The date to be saved.
     * @return 0 if the existing dates were updated, otherwise the ID of the inserted row.
     * @throws IllegalArgumentException if date.getCustomerId() is -1.
     */
    public static long saveDate(SQLiteDatabase db, Dates date) {

        // Only -1 is rejected; an ID of 0 or another negative number still reaches the update.
        if (date.getCustomerId() == -1) {
            throw new IllegalArgumentException("date.CustomerId is invalid.");
        }

        // updateDate may fill blank times on date itself, so when insertDate follows, its own
        // handleNullValues call finds those fields already set.
        long updated = updateDate(db, date);

        if (updated == 1) {
            // Returning 0 marks the update path; any other result comes from insertDate.
            return 0;
        } else {
            return insertDate(db, date);
        }
    }

    private static long insertDate(SQLiteDatabase db, Dates date) {

        /* Unless individual blank dates are supported, blank dates are set to 'Now'. */
        Dates updatedDates = AppFunctionality.supportIndividualBlankDates(date.getCustomerId()) ? null : handleNullValues(date);

        // insertOrThrow throws on failure rather than returning -1, so a failed insert reaches the
        // caller as an exception.
        long newId = db.insertOrThrow(TABLENAME, null, getDateValues(updatedDates != null ? updatedDates : date));

        return newId;
    }

    private static long updateDate(SQLiteDatabase db, Dates date) {

        /* Unless individual blank dates are supported, blank dates are set to 'Now'. */
        Dates updatedDates = AppFunctionality.supportIndividualBlankDates(date.getCustomerId()) ? null : handleNullValues(date);

        long changed;

        {
            String whereClause = COLUMNNAME_CUSTOMERID + " = ?";
            String[] whereArgs = new String[]{Long.toString(date.getCustomerId())};

            // handleNullValues returns the object it was given, so both branches write the same
            // object; only when blanks are supported do its null times go out as NULL. The count
            // is 0 when the customer has no row yet, which is what makes saveDate insert.
            changed = db.update(TABLENAME, getDateValues(updatedDates == null ? date : updatedDates), whereClause,
                    whereArgs);
        }
        return changed;
    }

    /**
     * Builds a full row: every time column is written, as NULL when the property is null, so an
     * update also clears times removed from the object.
     */
    private static ContentValues getDateValues(Dates date) {
        ContentValues values = new ContentValues();

        values.put(COLUMNNAME_CUSTOMERID, date.getCustomerId());

        if (date.getPackFrom() == null) {
            values.putNull(COLUMNNAME_PACKFROM);
        } else {
            // toMillis(false) honours the Time's own daylight-saving field rather than ignoring
            // it, yielding epoch milliseconds for populateDates to read back with getLong.
            values.put(COLUMNNAME_PACKFROM, date.getPackFrom().toMillis(false));
        }

        if (date.getPackTo() == null) {
            values.putNull(COLUMNNAME_PACKTO);
        } else {
            values.put(COLUMNNAME_PACKTO, date.getPackTo().toMillis(false));
        }

        if (date.getPackPrefer() == null) {
            values.putNull(COLUMNNAME_PACKPREFER);
        } else {
            values.put(COLUMNNAME_PACKPREFER, date.getPackPrefer().toMillis(false));
        }

        if (date.getLoadFrom() == null) {
            values.putNull(COLUMNNAME_LOADFROM);
        } else {
            values.put(COLUMNNAME_LOADFROM, date.getLoadFrom().toMillis(false));
        }

        if (date.getLoadTo() == null) {
            values.putNull(COLUMNNAME_LOADTO);
        } else {
            values.put(COLUMNNAME_LOADTO, date.getLoadTo().toMillis(false));
        }

        if (date.getLoadPrefer() == null) {
            values.putNull(COLUMNNAME_LOADPREFER);
        } else {
            values.put(COLUMNNAME_LOADPREFER, date.getLoadPrefer().toMillis(false));
        }

        if (date.getDeliverFrom() == null) {
            values.putNull(COLUMNNAME_DELIVERFROM);
        } else {
            values.put(COLUMNNAME_DELIVERFROM, date.getDeliverFrom().toMillis(false));
        }

        if (date.getDeliverTo() == null) {
            values.putNull(COLUMNNAME_DELIVERTO);
        } else {
            values.put(COLUMNNAME_DELIVERTO, date.getDeliverTo().toMillis(false));
        }

        if (date.getDeliverPrefer() == null) {
            values.putNull(COLUMNNAME_DELIVERPREFER);
        } else {
            values.put(COLUMNNAME_DELIVERPREFER, date.getDeliverPrefer().toMillis(false));
        }

        if (date.getSurvey() == null) {
            values.putNull(COLUMNNAME_SURVEY);
        } else {
            values.put(COLUMNNAME_SURVEY, date.getSurvey().toMillis(false));
        }

        if (date.getDecision() == null) {
            values.putNull(COLUMNNAME_DECISION);
        } else {
            values.put(COLUMNNAME_DECISION, date.getDecision().toMillis(false));
        }

        if (date.getFollowUp() == null) {
            values.putNull(COLUMNNAME_FOLLOWUP);
        } else {
            values.put(COLUMNNAME_FOLLOWUP, date.getFollowUp().toMillis(false));
        }

        // These booleans are read back by populateDates with the == 1 test.
        values.put(COLUMNNAME_NOPACK, date.isNoPack());
        values.put(COLUMNNAME_NOLOAD, date.isNoLoad());
        values.put(COLUMNNAME_NODELIVER, date.isNoDeliver());

        return values;
    }

    /**
     * Sets every null pack, load and deliver date of {@code date} to the current time.
     *
     * @param date - the date whose null dates are set.
     */
    private static Dates handleNullValues(Dates date) {
        // One Time instance is shared by every field filled below, so all fill-ins hold the same
        // instant and changing one of those Time objects later changes them all.
        Time currentTime = new Time();
        currentTime.setToNow();

        // date is changed in place and returned, so the caller's object keeps the filled times
        // after saving; Survey, Decision and FollowUp are not filled and can still be stored as
        // NULL.
        if (date.getPackFrom() == null) date.setPackFrom(currentTime);
        if (date.getPackTo() == null) date.setPackTo(currentTime);
        if (date.getPackPrefer() == null) date.setPackPrefer(currentTime);

        if (date.getLoadFrom() == null) date.setLoadFrom(currentTime);
        if (date.getLoadTo() == null) date.setLoadTo(currentTime);
        if (date.getLoadPrefer() == null) date.setLoadPrefer(currentTime);

        if (date.getDeliverFrom() == null) date.setDeliverFrom(currentTime);
        if (date.getDeliverTo() == null) date.setDeliverTo(currentTime);
        if (date.getDeliverPrefer() == null) date.setDeliverPrefer(currentTime);

        return date;
    }

}
