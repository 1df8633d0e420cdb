/*
 * Maps Trip objects to and from the QPDTrip table. getTrip looks up a trip by the ID column and
 * getAllTripsForStatus selects trips by status, and both turn cursor rows into Trip objects
 * through populateTrip. saveTrip checks for a row with the trip's ID and routes to insertTrip or
 * updateTrip, both fed by getTripValues. TripStatus values are stored as integers through
 * TripStatus.getIntValueForTripStatus and read back through TripStatus.getTripStatus. Two keys are
 * in play: ID drives lookups and saves, while TripID drives updateTripStatus and deleteTrip.
 */
package dataaccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import datamodel.Trip;
import datamodel.TripStatus;

import java.util.ArrayList;
import java.util.List;

public class QPDTripDao {
	private static final String TABLENAME = "QPDTrip";
	public static final String COLUMNNAME_ID = "ID";
	public static final String COLUMNNAME_TRIPID = "TripID";
	public static final String COLUMNNAME_MILES = "Miles";
	public static final String COLUMNNAME_WEIGHT = "Weight";
	public static final String COLUMNNAME_CUBES = "Cubes";
	public static final String COLUMNNAME_REVPERMILE = "RevenuePerMile";
	public static final String COLUMNNAME_REVPERDAY = "RevenuePerDay";
	public static final String COLUMNNAME_ADDLINFO = "AdditionalInfo";
	public static final String COLUMNNAME_STATUS = "Status";
	public static final String COLUMNNAME_NUMREGS = "NoRegs";
	public static final String COLUMNNAME_STARTACTIONID = "StartActionID";
	public static final String COLUMNNAME_STARTCONTEXTID = "StartContextID";
	public static final String COLUMNNAME_ESTREVENUE = "EstRevenue";

	/**
	 * The order here must match the COLUMN_ indices below, which populateTrip reads by position.
	 * For instance, ALLCOLUMNS[8] is Status, so COLUMN_STATUS is 8.
	 */
	private static final String[] ALLCOLUMNS = new String[] { COLUMNNAME_ID, COLUMNNAME_TRIPID, COLUMNNAME_MILES,
		COLUMNNAME_WEIGHT, COLUMNNAME_CUBES, COLUMNNAME_REVPERMILE, COLUMNNAME_REVPERDAY, COLUMNNAME_ADDLINFO,
		COLUMNNAME_STATUS, COLUMNNAME_NUMREGS, COLUMNNAME_STARTACTIONID, COLUMNNAME_STARTCONTEXTID, COLUMNNAME_ESTREVENUE };

	public static final int COLUMN_ID = 0;
	public static final int COLUMN_TRIPID = 1;
	public static final int COLUMN_MILES = 2;
	public static final int COLUMN_WEIGHT = 3;
	public static final int COLUMN_CUBES = 4;
	public static final int COLUMN_REVPERMILE = 5;
	public static final int COLUMN_REVPERDAY = 6;
	public static final int COLUMN_ADDLINFO = 7;
	public static final int COLUMN_STATUS = 8;
	public static final int COLUMN_NUMREGS = 9;
	public static final int COLUMN_STARTACTIONID = 10;
	public static final int COLUMN_STARTCONTEXTID = 11;
	public static final int COLUMN_ESTREVENUE = 12;

	/**
	 * Matches the ID column, not TripID. Returns null when no row matches and the first row
	 * otherwise, closing the cursor on both paths.
	 */
	public static Trip getTrip(SQLiteDatabase eddDb, long tripId) {
		if (eddDb == null) {
			throw new NullPointerException();
		}

		Cursor cursor = eddDb.query(TABLENAME,
				ALLCOLUMNS, // columns
				COLUMNNAME_ID + " = ?", // selection
				new String[] { Long.toString(tripId) }, // selectionArgs
				null, // groupBy
				null, // having
				null // orderBy
				);

		try {
			if (!cursor.moveToNext()) {
				// nothing retrieved
				return null;
			}
			return populateTrip(cursor);
		} finally {
			cursor.close();
		}


	}

	/**
	 * Returns an empty list, never null, when no trip has the status. The status is compared as
	 * its integer code.
	 */
	public static List<Trip> getAllTripsForStatus(SQLiteDatabase eddDb, TripStatus status) {
		if (eddDb == null) {
			throw new NullPointerException();
		}
		List<Trip> trips = new ArrayList<Trip>();

		Cursor cursor = eddDb.query(TABLENAME,
				ALLCOLUMNS, // columns
				COLUMNNAME_STATUS + " = ?", // selection
				new String[] { Integer.toString(TripStatus.getIntValueForTripStatus(status)) }, // selectionArgs
				null, // groupBy
				null, // having
				null // orderBy
				);

		try {
			while (cursor.moveToNext()) {
				trips.add(populateTrip(cursor));
			}
		} finally {
			cursor.close();
		}
		return trips;
	}

	/**
	 * Writes only the Status column, matching on TripID rather than ID, and returns the number of
	 * rows changed, widened to long.
	 */
	public static long updateTripStatus(SQLiteDatabase eddDb, Trip trip) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(COLUMNNAME_STATUS, TripStatus.getIntValueForTripStatus(trip.getStatus()));
		return eddDb.update(TABLENAME, // table
				updateValues, // values
				COLUMNNAME_TRIPID + " = ?", // whereClause
				new String[] { Integer.toString(trip.getTripId()) } // whereArgs
				);
	}

	/**
	 * Removes every trip row with the status and returns the count. Unlike deleteTrip, this method
	 * makes no call to remove stops.
	 */
	public static int deleteAllTripsForStatus(SQLiteDatabase eddDb, TripStatus status) {
		if (eddDb == null) {
			throw new NullPointerException();
		}
		return eddDb.delete(TABLENAME, QPDTripDao.COLUMNNAME_STATUS + " = ?",
				new String[] { Integer.toString(TripStatus.getIntValueForTripStatus(status)) });
	}

	/**
	 * Stops are removed before the trip row, and both deletions match the trip number. The
	 * returned count covers only trip rows, not stops.
	 */
	public static int deleteTrip(SQLiteDatabase eddDb, int tripId) {
		if (eddDb == null) {
			throw new NullPointerException();
		}

		// Delete all stops for this trip too.
		QPDStopDao.deleteAllStopsForTrip(eddDb, tripId);

		// Now delete the trip.
		return eddDb.delete(TABLENAME, QPDTripDao.COLUMNNAME_TRIPID + " = ?",
				new String[] { Integer.toString(tripId) });
	}

	/**
	 * The cursor must sit on a row whose columns follow ALLCOLUMNS order. Status is converted from
	 * its stored integer back to a TripStatus.
	 */
	private static Trip populateTrip(Cursor cursor) {
		if (cursor == null) {
			throw new NullPointerException();
		}
		// create a new instance of the Trip class
		Trip trip = new Trip();

		// Populate the fields of the object
		trip.setId(cursor.getInt(COLUMN_ID));
		trip.setTripId(cursor.getInt(COLUMN_TRIPID));
		trip.setMiles(cursor.getDouble(COLUMN_MILES));
		trip.setWeight(cursor.getDouble(COLUMN_WEIGHT));
		trip.setCubes(cursor.getDouble(COLUMN_CUBES));
		trip.setRevenuePerMile(cursor.getDouble(COLUMN_REVPERMILE));
		trip.setRevenuePerDay(cursor.getDouble(COLUMN_REVPERDAY));
		trip.setAddlInfo(cursor.getString(COLUMN_ADDLINFO));
		trip.setStatus(TripStatus.getTripStatus(cursor.getInt(COLUMN_STATUS)));
		trip.setNumRegs(cursor.getInt(COLUMN_NUMREGS));
		trip.setStartActionId(cursor.getInt(COLUMN_STARTACTIONID));
		trip.setStartContextId(cursor.getInt(COLUMN_STARTCONTEXTID));
		trip.setRevenue(cursor.getDouble(COLUMN_ESTREVENUE));

		return trip;
	}

	/**
	 * Upsert keyed on ID: when no row has trip.getId(), the trip goes to insertTrip, and otherwise
	 * to updateTrip. The long returned is the new row id after an insert but the count of changed
	 * rows after an update. Any exception is printed and rethrown, and the cursor is closed either
	 * way.
	 */
	public static long saveTrip(SQLiteDatabase eddDb, Trip trip) {
		if (trip == null) {
			throw new IllegalArgumentException("trip can not be null.");
		}

		long returnVal = 0;

		Cursor cursor = eddDb.query(TABLENAME,
				new String[] { COLUMNNAME_ID }, // columns
				COLUMNNAME_ID + " = ?", new String[] { Integer.toString(trip.getId()) }, // selectionArgs
				null, // groupBy
				null, // having
				null // orderBy
				);

		try {
			if (cursor.getCount() == 0) {
				returnVal = insertTrip(eddDb, trip);
			} else {
				returnVal = updateTrip(eddDb, trip);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			cursor.close();
		}
		return returnVal;
	}

	private static long insertTrip(SQLiteDatabase eddDb, Trip trip) {
		return eddDb.insertOrThrow(TABLENAME, // table
				null, // nullColumnHack
				getTripValues(trip) // values
				);
	}

	private static long updateTrip(SQLiteDatabase eddDb, Trip trip) {
		return eddDb.update(TABLENAME, // table
				getTripValues(trip), // values
				COLUMNNAME_ID + " = ?", // whereClause
				new String[] { Integer.toString(trip.getId()) } // whereArgs
				);
	}

	/**
	 * ID is included, so an insert stores the trip's own ID, and an update rewrites ID with the
	 * same value it matched on.
	 */
	private static ContentValues getTripValues(Trip trip) {
		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_ID, trip.getId());
		values.put(COLUMNNAME_TRIPID, trip.getTripId());
		values.put(COLUMNNAME_MILES, trip.getMiles());
		values.put(COLUMNNAME_WEIGHT, trip.getWeight());
		values.put(COLUMNNAME_CUBES, trip.getCubes());
		values.put(COLUMNNAME_REVPERMILE, trip.getRevenuePerMile());
		values.put(COLUMNNAME_REVPERDAY, trip.getRevenuePerDay());
		values.put(COLUMNNAME_ADDLINFO, trip.getAddlInfo());
		values.put(COLUMNNAME_STATUS, TripStatus.getIntValueForTripStatus(trip.getStatus()));
		values.put(COLUMNNAME_NUMREGS, trip.getNumRegs());
		values.put(COLUMNNAME_STARTACTIONID, trip.getStartActionId());
		values.put(COLUMNNAME_STARTCONTEXTID, trip.getStartContextId());
		values.put(COLUMNNAME_ESTREVENUE, trip.getRevenue());
		return values;
	}
}
