/*
 * Reads, writes and deletes rows of the QPDStopDates table, each found by a stop id paired with a
 * context id. getStopDates and deleteStopDates filter on that pair, and saveStopDates probes for
 * it before choosing insertStopDates or updateStopDates. Both writers build their column values
 * through getStopDatesValues. Rows come back as QPDStopDates objects through populateStopDates,
 * which reads cursor columns by position, so the COLUMN_ indices must follow the order of
 * ALLCOLUMNS. Every method is static and takes the database from its caller, so the class keeps no
 * state.
 */
package dataaccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import datamodel.QPDStopDates;

public class QPDStopDatesDao {
	private static final String TABLENAME = "QPDStopDates";
	public static final String COLUMNNAME_ID = "Id";
	public static final String COLUMNNAME_STOPID = "StopId";
	public static final String COLUMNNAME_CONTEXTID = "ContextId";
	public static final String COLUMNNAME_STARTDATE = "StartDate";
	public static final String COLUMNNAME_ENDDATE = "EndDate";
	public static final String COLUMNNAME_ACTUALCUBE = "ActualCube";
	public static final String COLUMNNAME_ACTUALWEIGHT = "ActualWeight";

	/**
	 * Column order here fixes the cursor positions the COLUMN_ constants name. For example,
	 * ALLCOLUMNS[5] is ActualCube, which is why COLUMN_ACTUALCUBE is 5. Reordering one without the
	 * other makes populateStopDates read the wrong fields.
	 */
	private static final String[] ALLCOLUMNS = new String[] { COLUMNNAME_ID, COLUMNNAME_STOPID,
		COLUMNNAME_CONTEXTID, COLUMNNAME_STARTDATE, COLUMNNAME_ENDDATE, COLUMNNAME_ACTUALCUBE,
		COLUMNNAME_ACTUALWEIGHT };

	public static final int COLUMN_ID = 0;
	public static final int COLUMN_STOPID = 1;
	public static final int COLUMN_CONTEXTID = 2;
	public static final int COLUMN_STARTDATE = 3;
	public static final int COLUMN_ENDDATE = 4;
	public static final int COLUMN_ACTUALCUBE = 5;
	public static final int COLUMN_ACTUALWEIGHT = 6;

	/**
	 * Returns the row matching both stopId and contextId, or null when none matches. If several
	 * match, only the first one the cursor yields is mapped. The cursor is closed in finally on
	 * both the null path and the found path.
	 */
	public static QPDStopDates getStopDates(SQLiteDatabase eddDb, int stopId, int contextId) {
		if (eddDb == null) {
			throw new NullPointerException();
		}

		Cursor cursor = eddDb.query(TABLENAME,
				ALLCOLUMNS, // columns
				COLUMNNAME_STOPID + " = ? AND " + COLUMNNAME_CONTEXTID + " = ? ", new String[] { Integer.toString(stopId), Integer.toString(contextId) }, // selectionArgs
				null, // groupBy
				null, // having
				null // orderBy
				);

		try {
			if (!cursor.moveToNext()) {
				// nothing retrieved
				return null;
			}
			return populateStopDates(cursor);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Deletes every row with this stop and context pair and returns how many were removed, which
	 * is 0 when none matched.
	 */
	public static int deleteStopDates(SQLiteDatabase eddDb, int stopId, int contextId) {
		if (eddDb == null) {
			throw new NullPointerException();
		}
		return eddDb.delete(TABLENAME, QPDStopDatesDao.COLUMNNAME_STOPID + " = ? AND "
				+ QPDStopDatesDao.COLUMNNAME_CONTEXTID + " = ? ", new String[] { Integer.toString(stopId), Integer.toString(contextId) });
	}

	/**
	 * Reads each field by fixed position, so the cursor must already sit on a row that carries
	 * every column in ALLCOLUMNS order.
	 */
	private static QPDStopDates populateStopDates(Cursor cursor) {
		if (cursor == null) {
			throw new NullPointerException();
		}
		// create a new instance of the QPDStopDates class
		QPDStopDates stopDates = new QPDStopDates();

		// Populate the fields of the object
		stopDates.setId(cursor.getInt(COLUMN_ID));
		stopDates.setStopId(cursor.getInt(COLUMN_STOPID));
		stopDates.setContextId(cursor.getInt(COLUMN_CONTEXTID));
		stopDates.setStartDate(cursor.getLong(COLUMN_STARTDATE));
		stopDates.setEndDate(cursor.getLong(COLUMN_ENDDATE));
		stopDates.setActualCube(cursor.getDouble(COLUMN_ACTUALCUBE));
		stopDates.setActualWeight(cursor.getDouble(COLUMN_ACTUALWEIGHT));

		return stopDates;
	}

	/**
	 * Acts as an upsert keyed on the stop and context pair. The probe query only counts matches.
	 * The returned long is the new row id after an insert but the number of rows changed after an
	 * update, so the value alone does not tell the two cases apart.
	 */
	public static long saveStopDates(SQLiteDatabase eddDb, QPDStopDates stopDates) {
		if (stopDates == null) {
			throw new IllegalArgumentException("stopDates can not be null.");
		}

		long returnVal = -1;

		Cursor cursor = eddDb.query(TABLENAME,
				new String[] { COLUMNNAME_STOPID }, // columns
				COLUMNNAME_STOPID + " = ? AND " + COLUMNNAME_CONTEXTID + " = ?", new String[] {
					Integer.toString(stopDates.getStopId()), Integer.toString(stopDates.getContextId()) }, // selectionArgs
				null, // groupBy
				null, // having
				null // orderBy
				);

		try {
			// No match leads to an insert. Any match, even several, leads to an update, which
			// rewrites every matching row.
			if (cursor.getCount() == 0) {
				returnVal = insertStopDates(eddDb, stopDates);
			} else {
				returnVal = updateStopDates(eddDb, stopDates);
			}
		} finally {
			cursor.close();
		}
		return returnVal;
	}

	private static long insertStopDates(SQLiteDatabase eddDb, QPDStopDates stopDates) {
		return eddDb.insertOrThrow(TABLENAME, // table
				null, // nullColumnHack
				getStopDatesValues(stopDates) // values
				);
	}

	/**
	 * Returns the number of rows changed, widened to long. Every row with the object's stop and
	 * context pair receives the same values.
	 */
	public static long updateStopDates(SQLiteDatabase eddDb, QPDStopDates stopDates) {
		return eddDb.update(TABLENAME, // table
				getStopDatesValues(stopDates), // values
				COLUMNNAME_STOPID + " = ? AND " + COLUMNNAME_CONTEXTID + " = ?", // whereClause
				new String[] { Integer.toString(stopDates.getStopId()), Integer.toString(stopDates.getContextId()) } // whereArgs
				);
	}

	/**
	 * Id is left out, so an update never changes a row's Id and an insert supplies none.
	 * getStartDate() is dereferenced unconditionally and must be non-null. A null end date is
	 * stored as 0, which populateStopDates later passes to setEndDate as 0 rather than null.
	 */
	private static ContentValues getStopDatesValues(QPDStopDates stopDates) {
		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_STOPID, stopDates.getStopId());
		values.put(COLUMNNAME_CONTEXTID, stopDates.getContextId());
		values.put(COLUMNNAME_STARTDATE, stopDates.getStartDate().toMillis(false));
		values.put(COLUMNNAME_ENDDATE, stopDates.getEndDate() != null ? stopDates.getEndDate().toMillis(false) : 0);
		values.put(COLUMNNAME_ACTUALCUBE, stopDates.getActualCube());
		values.put(COLUMNNAME_ACTUALWEIGHT, stopDates.getActualWeight());

		return values;
	}
}
