/*
 * Maintains the QPDStopLocationXref table, which links a stop id to a location id. Links are added
 * one pair at a time and read back by stop to load the linked Location from the survey database.
 * They are removed by location or all at once.
 */
package dataaccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Location;

public class QPDStopLocationXrefDao {
	public static final String TABLENAME = "QPDStopLocationXref"; // QPDStopLocationXref
	public static final String COLUMNNAME_STOPID = "StopId";

	/**
	 * Holds only the column and the operator. getLocationForStopId appends the stop number itself,
	 * so stopId 42 gives "StopId = 42".
	 */
	public static final String WHERE_STOP_EQUALS = String.format("%s = ", COLUMNNAME_STOPID);

	public static final String COLUMNNAME_LOCATIONID = "LocationId";
	/**
	 * Matches xref rows whose LocationId belongs to any Locations row with the customer id bound
	 * to the single placeholder.
	 */
	public static final String WHERE_DELETE_BY_CUSTID = COLUMNNAME_LOCATIONID + " IN " +
			"(SELECT " + COLUMNNAME_LOCATIONID + " FROM " + "Locations WHERE CustomerId = ?)";

	public static final String[] ALLFIELDS = new String[] {
		COLUMNNAME_STOPID,
		COLUMNNAME_LOCATIONID };

	public static final int COLUMN_STOPID = 0;
	public static final int COLUMN_LOCATIONID = 1;

	/**
	 * Unlike insertOrThrow, insert reports failure by returning -1, and that result is discarded
	 * here.
	 */
	public static void createStopToLocationXRef(SQLiteDatabase eddDb, int stopId, long locationId) {
		ContentValues row = new ContentValues();
		row.put(COLUMNNAME_STOPID, stopId);
		row.put(COLUMNNAME_LOCATIONID, locationId);
		eddDb.insert(TABLENAME, null, row);
	}

	/**
	 * Takes the LocationId from the first matching row and resolves it against
	 * MMDatabaseHelper.getSurveyDb(), not eddDb. Returns null when the stop has no link.
	 */
	public static Location getLocationForStopId(SQLiteDatabase eddDb, int stopId) {
		Cursor c = eddDb.query(TABLENAME, ALLFIELDS, WHERE_STOP_EQUALS + stopId, null, null, null, null);
		try {
			if (c.moveToFirst()) {
				return BusinessRules.getLocation(MMDatabaseHelper.getSurveyDb(), c.getLong(COLUMN_LOCATIONID));
			}
			return null;
		} finally {
			c.close();
		}
	}

	public static int deleteXrefEntryForLocation(SQLiteDatabase surveyDb, long locationId) {
		return surveyDb.delete(TABLENAME,
				COLUMNNAME_LOCATIONID + " = ?",
				new String[] { String.valueOf(locationId) });
	}

	/**
	 * A null where clause deletes every row, and the return value is the number of rows removed.
	 */
	public static int clearXRefDBEntries(SQLiteDatabase dbRef) {
		return dbRef.delete(TABLENAME, null, null);
	}

	public static int deleteXrefEntriesForCustomer(SQLiteDatabase dbRef,
			long customerId) {
		return 0;
	}
}
