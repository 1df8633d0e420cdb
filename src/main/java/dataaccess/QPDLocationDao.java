/*
 * Stores location rows in a SQLite table and reads them back. saveLocation inserts one row per
 * QPDLocation. getAllLocations reads every row in Id order through populateLocation, and
 * deleteLocation or deleteAllLocations clear rows. Unlike the save methods of the other tables,
 * saving here never throws for a null location or a failed insert; both come back as 0. The date
 * field is stored in the column named Ping.
 */
package dataaccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import datamodel.QPDLocation;

import java.util.ArrayList;
import java.util.List;

public class QPDLocationDao
{

    // QPD_Device_Locations table
    private static final String TABLENAME = "QPD_Device_Locations";

    public static final String COLUMNNAME_ID = "Id";
    public static final String COLUMNNAME_DRIVERNAME = "DriverName";
    public static final String COLUMNNAME_LATITUDE = "Latitude";
    public static final String COLUMNNAME_LONGITUDE = "Longitude";
    /**
     * The date constant names the Ping column, so the Java name and the SQL name differ.
     */
    public static final String COLUMNNAME_DATE = "Ping";
    public static final String COLUMNNAME_EQUIPMENTID = "EquipmentId";
    public static final String COLUMNNAME_STREETADDRESS = "StreetAddress";
    public static final String COLUMNNAME_CITY = "City";
    public static final String COLUMNNAME_STATEPROVINCE = "StateProvince";
    public static final String COLUMNNAME_POSTALCODE = "PostalCode";
    public static final String COLUMNNAME_COUNTRY = "Country";

    // Column array
    private static final String[] ALLCOLUMNS = {COLUMNNAME_ID, COLUMNNAME_DRIVERNAME,
            COLUMNNAME_LATITUDE, COLUMNNAME_LONGITUDE,
            COLUMNNAME_DATE, COLUMNNAME_EQUIPMENTID,
            COLUMNNAME_STREETADDRESS, COLUMNNAME_CITY,
            COLUMNNAME_STATEPROVINCE, COLUMNNAME_POSTALCODE,
            COLUMNNAME_COUNTRY};

    // Column numbers
    public static final int COLUMN_ID = 0;
    /**
     * COLUMN_ indices are positions in ALLCOLUMNS; the two must stay in the same order for
     * populateLocation to read the right fields.
     */
    public static final int COLUMN_DRIVERNAME = 1;
    public static final int COLUMN_LATITUDE = 2;
    public static final int COLUMN_LONGITUDE = 3;
    public static final int COLUMN_DATE = 4;
    public static final int COLUMN_EQUIPMENTID = 5;
    public static final int COLUMN_STREETADDRESS = 6;
    public static final int COLUMN_CITY = 7;
    public static final int COLUMN_STATEPROVINCE = 8;
    public static final int COLUMN_POSTALCODE = 9;
    public static final int COLUMN_COUNTRY = 10;

    /**
     * Returns all stored locations, ordered by Id.
     *
     * @param db
     * @return
     */
    public static List<QPDLocation> getAllLocations(SQLiteDatabase db) {
        if (db == null)
            throw new NullPointerException();

        List<QPDLocation> locations = new ArrayList<QPDLocation>();
        // Sorted by Id ascending; an empty table gives an empty list.
        Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, null, null, null, null,
                COLUMNNAME_ID);

        try
        {
            while (cursor.moveToNext()) {
                QPDLocation location = populateLocation(cursor);
                locations.add(location);
            }
        } finally {
            cursor.close();
        }

        return locations;
    }

    /**
     * Deletes all stored locations.
     *
     * @param db
     * @return
     */
    public static int deleteAllLocations(SQLiteDatabase db) {
        if (db == null)
            throw new NullPointerException();

        int i = 0;

        // With no where clause every row is removed; the result is the number of rows removed.
        i = db.delete(TABLENAME, null, null);

        return i;
    }

    /**
     * Deletes a single location by its Id.
     *
     * @param db
     * @param location
     * @return
     */
    public static int deleteLocation(SQLiteDatabase db, QPDLocation location) {
        if (db == null)
            throw new NullPointerException();
        String idString = Integer.toString(location.getId());

        int i = 0;
        // Deletes by Id alone and returns the number of rows removed, 0 when no row has that Id.
        i = db.delete(TABLENAME, COLUMNNAME_ID + " = ?", new String[]{idString});

        return i;
    }

    /**
     * Populates a new QPDLocation object with values from
     * one given cursor position and returns the new QPDLocation object.
     *
     * @param cursor
     * @return
     */
    private static QPDLocation populateLocation(Cursor cursor) {
        if (cursor == null)
            throw new NullPointerException();

        QPDLocation location = new QPDLocation();

        location.setId(cursor.getInt(COLUMN_ID));
        location.setDriver(cursor.getString(COLUMN_DRIVERNAME));
        // Latitude and longitude are read back as text; no number parsing happens here.
        location.setLatitude(cursor.getString(COLUMN_LATITUDE));
        location.setLongitude(cursor.getString(COLUMN_LONGITUDE));
        location.setDate(cursor.getString(COLUMN_DATE));
        location.setEquipmentId(cursor.getString(COLUMN_EQUIPMENTID));
        location.setStreetAddress(cursor.getString(COLUMN_STREETADDRESS));
        location.setCity(cursor.getString(COLUMN_CITY));
        location.setStateProvince(cursor.getString(COLUMN_STATEPROVINCE));
        location.setPostalCode(cursor.getString(COLUMN_POSTALCODE));
        location.setCountry(cursor.getString(COLUMN_COUNTRY));

        return location;
    }

    public static long saveLocation(SQLiteDatabase db, QPDLocation loc) {
        long rowId = 0;
        if (loc == null) {
            // A null location returns 0 with nothing written, so a 0 return means nothing was
            // saved.
            return rowId;
        }

        rowId = insertLocation(db, loc);

        return rowId;
    }

    /**
     * Inserts a new location.
     *
     * @param db
     * @param loc
     */
    private static long insertLocation(SQLiteDatabase db, QPDLocation loc) {
        long newid = 0;
        try {
            // insertOrThrow throws on failure; the catch leaves newid at 0, so callers see 0
            // instead of an exception.
            newid = db.insertOrThrow(TABLENAME, null, getLocationValues(loc));
        } catch (Exception e) {
            // Only the stack trace records the failure; nothing is rethrown.
            e.printStackTrace();
        }
        return newid;
    }

    /**
     * Fill in a location ContentValues
     *
     * @param loc
     * @return
     */
    private static ContentValues getLocationValues(QPDLocation loc) {
        ContentValues values = new ContentValues();

        // Id is not written, so the value getAllLocations later reads for it comes from the table
        // itself.
        values.put(COLUMNNAME_DRIVERNAME, loc.getDriver());
        values.put(COLUMNNAME_LATITUDE, loc.getLatitude());
        values.put(COLUMNNAME_LONGITUDE, loc.getLongitude());
        values.put(COLUMNNAME_DATE, loc.getDate());
        values.put(COLUMNNAME_EQUIPMENTID, loc.getEquipmentId());
        values.put(COLUMNNAME_STREETADDRESS, loc.getStreetAddress());
        values.put(COLUMNNAME_CITY, loc.getCity());
        values.put(COLUMNNAME_STATEPROVINCE, loc.getStateProvince());
        values.put(COLUMNNAME_POSTALCODE, loc.getPostalCode());
        values.put(COLUMNNAME_COUNTRY, loc.getCountry());

        return values;
    }

}
