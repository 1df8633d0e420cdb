package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syrario.igcmobilemover.dataaccess.exceptions.NotFoundException;
import com.syrario.igcmobilemover.datamodel.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class LocationDao {

    // Column indexes within allFields
    public static final int COLUMN_CUSTOMERID = 0;
    public static final int COLUMN_LOCATIONID = 1;
    public static final int COLUMN_LOCATIONTYPEID = 2;
    public static final int COLUMN_NAME = 3;
    public static final int COLUMN_ADDRESS1 = 4;
    public static final int COLUMN_ADDRESS2 = 5;
    public static final int COLUMN_CITY = 6;
    public static final int COLUMN_STATE = 7;
    public static final int COLUMN_ZIP = 8;
    public static final int COLUMN_COUNTY = 9;
    public static final int COLUMN_COUNTRY = 10;
    public static final int COLUMN_SEQUENCENO = 11;
    public static final int COLUMN_LATITUDE = 12;
    public static final int COLUMN_LONGITUDE = 13;
    public static final int COLUMN_WEIGHT = 14;
    public static final int COLUMN_FIRSTNAME = 15;
    public static final int COLUMN_LASTNAME = 16;
    public static final int COLUMN_COMPANYNAME = 17;

    private static final String table = "Locations";
    private static final String CUSTOMERID = "CustomerId";
    private static final String LOCATIONID = "LocationId";
    private static final String LOCATIONTYPEID = "LocationTypeId";
    private static final String NAME = "Name";
    private static final String ADDRESS1 = "Address1";
    private static final String ADDRESS2 = "Address2";
    private static final String CITY = "City";
    private static final String STATE = "State";
    private static final String ZIP = "Zip";
    private static final String COUNTY = "County";
    private static final String COUNTRY = "Country";
    private static final String SEQUENCENO = "SequenceNo";
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    private static final String WEIGHT = "Weight";
    private static final String FIRSTNAME = "FirstName";
    private static final String LASTNAME = "LastName";
    private static final String COMPANYNAME = "CompanyName";
    /**
     * Selection for the LocationId primary key. Each use binds the id as the only argument.
     */
    private static final String primaryKeyWhereClause = String.format("%s = ?", LOCATIONID);
    /**
     * The order here must match the COLUMN_* indexes and the fixed indexes read in
     * populateLocation. The trailing LocationId aliased as _id adds a 19th column (index 18),
     * which Android's CursorAdapter needs.
     */
    private static final String[] allFields = {CUSTOMERID, LOCATIONID, LOCATIONTYPEID, NAME, ADDRESS1, ADDRESS2, CITY,
            STATE, ZIP, COUNTY, COUNTRY, SEQUENCENO, LATITUDE, LONGITUDE, WEIGHT, FIRSTNAME, LASTNAME, COMPANYNAME, LOCATIONID + " as _id"};

    /**
     * Deletes at most one row. A missing id deletes nothing and raises no error.
     */
    public static void delete(SQLiteDatabase db, long locationId){
        db.delete(table, primaryKeyWhereClause, new String[]{Long.toString(locationId)});
    }

    /**
     * Removes every location of the customer, whatever its LocationTypeId.
     */
    public static void deleteCustomerLocations(SQLiteDatabase db, long customerId){
        db.delete(table, CUSTOMERID + " = ?", new String[]{Long.toString(customerId)});
    }

    /**
     * Gets all the locations for the customer
     *
     * @param db the permanent database to get data from
     * @param customerId Id of the customer
     */
    public static Location[] getAllLocations(SQLiteDatabase db, long customerId) {
        // Covers all location types. A customerId of -1 throws IllegalArgumentException before any
        // query runs.
        Cursor dbIndex = getLocations(db, customerId);
        Location[] locs;
        try {
            int count = dbIndex.getCount();
            locs = new Location[count];
            // Moves onto the first row. The loop is bounded by count rather than by moveToNext, so
            // an empty cursor gives a zero-length array.
            dbIndex.moveToNext();
            int i = 0;
            while (i < count) {
                Location l = populateLocation(dbIndex);
                locs[i] = l;
                i++;
                dbIndex.moveToNext();
            }
        } finally {
            dbIndex.close();
        }
        return locs;
    }

    /**
     * gets all the locations for a customer, either pickup or delivery
     *
     * @param db the permanent database to get data from
     * @param customerId Id of the customer
     * @param locationType type of location
     */
    public static List<Location> getLocationsList(SQLiteDatabase db, long customerId, int locationType) {
        List<Location> locList = new ArrayList<Location>();
        Cursor dbIndex = getLocations(db, customerId, locationType);
        try {
            while (dbIndex.moveToNext()) {
                Location l = populateLocation(dbIndex);
                locList.add(l);
            }
        } finally {
            dbIndex.close();
        }
        return locList;
    }

    /**
     * @param db the permanent database to get data from
     * Gets all the locations for a customer, either pickup or delivery
     */
    public static Cursor getLocations(SQLiteDatabase db, long customerId, int locationType) {
        if (customerId == -1) {
            throw new IllegalArgumentException("customerId is invalid.");
        }
        String[] whereArgs = null;
        // Type 1 also returns type 2 rows, and type 3 also returns type 4 rows. Only these two
        // values are handled.
        switch (locationType) {
            case 1:
                whereArgs = new String[] { Long.toString(customerId), Integer.toString(1), Integer.toString(2) };
                break;
            case 3:
                whereArgs = new String[] { Long.toString(customerId), Integer.toString(3), Integer.toString(4) };
                break;
        }
        return db.query(table, allFields, "CustomerId = ? AND LocationTypeId IN (?, ?)", whereArgs, null, null, null);
    }

    /**
     * Gets list of extra stops for a customer
     *
     * @param db        the permanent database to get data from
     * @param customerId Id of the customer
     * @param locationType type of extra stop
     */
    public static List<Location> getExtraStops(SQLiteDatabase db, long customerId, short locationType) {
        // -1 marks an unset customer id.
        if (customerId == -1) {
            throw new IllegalArgumentException("customerId is inavlid.");
        }
        // Matches the exact type, unlike getLocations, which pairs types 1/2 and 3/4.
        Cursor dbIndex = db.query(table, allFields, "CustomerId = ? AND LocationTypeId = ?", new String[]{Long.toString(customerId), Short.toString(locationType)}, null, null, null);
        try {
            List<Location> locations = new ArrayList<Location>();
            while (dbIndex.moveToNext()) {
                locations.add(populateLocation(dbIndex));
            }
            return locations;
        } finally {
            dbIndex.close();
        }
    }

    /**
     * Gets a location by LocationId
     *
     * @param db      the permanent database to get data from
     * @param locationId Id of the Location to get
     */
   public static Location getLocation(SQLiteDatabase db, long locationId) throws NotFoundException {


        // -1 marks an unset location id.
        if (locationId == -1) {
            throw new IllegalArgumentException("locationId is invalid.");
        }
        Cursor dbIndex = db.query(table, allFields, primaryKeyWhereClause, new String[]{Long.toString(locationId)}, null, null, null);
        try {
            // LocationId is the key, so at most one row is expected. An empty cursor becomes
            // NotFoundException.
            if (dbIndex.moveToNext()) {
                return populateLocation(dbIndex);
            } else {
                throw new NotFoundException("Location not found.");
            }
        } finally {
            dbIndex.close();
        }
    }

    /**
     * Gets a location by CustomerId and LocationTypeId
     *
     * @param db      the permanent database to get data from
     * @param customerId   Id of the customer
     * @param locationType Type of Location to get
     */
    public static Location getLocation(SQLiteDatabase db, long customerId, int locationType) throws NotFoundException {


        // Only locationType is checked here; customerId is passed through as is. There is no ORDER
        // BY, so if several rows match, the one returned is not fixed.
        if (locationType == -1) {
            throw new IllegalArgumentException("locationType is inavlid.");
        }
        Cursor dbIndex = db.query(table, allFields, "CustomerId = ? AND LocationTypeId = ?", new String[]{Long.toString(customerId), Integer.toString(locationType)}, null, null, null);
        try {
            if (dbIndex.moveToNext()) {
                return populateLocation(dbIndex);
            } else {
                throw new NotFoundException("Location not found.");
            }
        } finally {
            dbIndex.close();
        }
    }


    /**
     * Checks if a location exists and inserts or updates accordingly.
     *
     * @param db       Permanent database
     * @param location copy of the edited Location
     */
    public static long saveLocation(SQLiteDatabase db, Location location) {
        long locId;


        if (location == null) {
            throw new NullPointerException("location can not be null.");
        }
        if (location.getCustomerId() == -1) {
            throw new IllegalArgumentException("location.CustomerId is invalid.");
        }
        // -1 marks a new location. For types 1 and 3, an existing row of that customer and type is
        // reused and its id is written into the passed location. The code then falls through and
        // updates that row, so it keeps one row per customer for these types. Other types always
        // insert a new row.
        if (location.getLocationId() == -1) {
            if (location.getLocationType() == 1 || location.getLocationType() == 3) {
                try {
                    location.setLocationId(LocationDao.getLocation(db, location.getCustomerId(), location.getLocationType()).getLocationId());
                } catch (NotFoundException e) {
                    locId = insertLocation(db, location);
                    return locId;
                }
            } else {
                locId = insertLocation(db, location);
                return locId;
            }
        }
        //Checks existence of Location by primary key
        Cursor dbIndex = db.query(table, new String[]{LOCATIONID}, primaryKeyWhereClause, new String[]{Long.toString(location.getLocationId())}, null, null, null) ;
        try {
            if (dbIndex.getCount() == 0) {
                locId = insertLocation(db, location);
            } else {
                updateLocation(db, location);
                locId = location.getLocationId();
            }
        } finally {
            dbIndex.close();
        }

        return locId;
    }

    /**
     * Counts the pickup and delivery extra stops for a customer.
     *
     * @param db         the permanent database to get data from
     * @param customerId Id of the customer
     * @return number of Pickup/Delivery Extra Stops
     */
    public static int getLocationExtraStopsCount(SQLiteDatabase db, long customerId) {
        //Counts
        SQLiteStatement statement = db.compileStatement("SELECT COUNT(LocationId) FROM Locations WHERE CustomerId = ?1 AND LocationTypeId IN (?2, ?3)");
        try {
            statement.bindLong(1, customerId);
            statement.bindLong(2, 4);
            statement.bindLong(3, 2);
            long count = statement.simpleQueryForLong();
            return (int) count;
        } finally {
            statement.close();
        }
    }

    /**
     * Gets the next sequence no for the location type
     *
     * @param db           the permanent database to get data from
     * @param customerId   Id of the customer
     * @param locationType Type of location
     * @return the next sequence no, 1 if none is in use
     */
    public static int getNextSequenceNo(SQLiteDatabase db, long customerId, short locationType) {
        // With no matching rows, MAX is NULL, COALESCE turns it into 0, and the result is 1. With
        // a highest SequenceNo of 5, it returns 6.
        Cursor dbIndex = db.rawQuery("SELECT COALESCE(MAX(SequenceNo), 0) + 1 FROM Locations WHERE CustomerId = ?1 AND LocationTypeId = ?2",
                new String[]{Long.toString(customerId), Short.toString(locationType)});
        try {
            if (dbIndex.moveToNext()) {
                return dbIndex.getInt(0);
            }
        } finally {
            dbIndex.close();
        }
        // An aggregate query always yields one row, so this return is a fallback only.
        return 1;
    }

    /**
     * LocationId is left out, so an insert lets the database assign it and an update never changes
     * the key.
     */
    private static ContentValues createContentValues(Location location) {
        ContentValues cv = new ContentValues();
        cv.put(CUSTOMERID, location.getCustomerId());
        cv.put(NAME, location.getName());
        cv.put(ADDRESS1, location.getAddress1());
        cv.put(ADDRESS2, location.getAddress2());
        cv.put(CITY, location.getCity());
        cv.put(STATE, location.getState());
        cv.put(ZIP, location.getZip());
        cv.put(COUNTY, location.getCounty());
        cv.put(COUNTRY, location.getCountry());
        cv.put(LOCATIONTYPEID, location.getLocationType());
        cv.put(SEQUENCENO, location.getSequenceNo());
        cv.put(LATITUDE, location.getLatitude());
        cv.put(LONGITUDE, location.getLongitude());
        cv.put(WEIGHT, location.getWeight());
        cv.put(FIRSTNAME, location.getFirstName());
        cv.put(LASTNAME, location.getLastName());
        cv.put(COMPANYNAME, location.getCompanyName());
        return cv;
    }

    /**
     * Gets a cursor object containing all of the locations for the CustomerId given.
     *
     * @param db      the permanent database to get data from
     * @param customerId Id of the customer
     * @return A Cursor based on the query
     */
    private static Cursor getLocations(SQLiteDatabase db, long customerId) {
        if (customerId == -1) {
            throw new IllegalArgumentException("customerId is inavlid.");
        }
        return db.query(table, allFields, "CustomerId = ?", new String[]{Long.toString(customerId)}, null, null, null);
    }

    /**
     * Inserts a Location into the database and returns the row ID of the newly inserted row;
     * throws if an error occurred
     *
     * @param db       Permanent database
     * @param location copy of the edited Location
     * @return the row ID of the inserted Location
     */
    private static long insertLocation(SQLiteDatabase db, Location location) {
        return db.insertOrThrow(table, null, createContentValues(location));
    }


    /**
     * Indexes 0–17 follow allFields. Column 18 (_id) duplicates LocationId and is not read.
     */
    private static Location populateLocation(Cursor cursor) {
        Location l = new Location();
        l.setCustomerId(cursor.getLong(0));
        l.setLocationId(cursor.getLong(1));
        l.setLocationType(cursor.getShort(2));
        l.setName(cursor.getString(3));
        l.setAddress1(cursor.getString(4));
        l.setAddress2(cursor.getString(5));
        l.setCity(cursor.getString(6));
        l.setState(cursor.getString(7));
        l.setZip(cursor.getString(8));
        l.setCounty(cursor.getString(9));
        l.setCountry(cursor.getString(10));
        l.setSequenceNo(cursor.getInt(11));
        l.setLatitude(cursor.getDouble(12));
        l.setLongitude(cursor.getDouble(13));
        l.setWeight(cursor.getInt(14));
        l.setFirstName(cursor.getString(15));
        l.setLastName(cursor.getString(16));
        l.setCompanyName(cursor.getString(17));
        return l;
    }

    /**
     * Updates edited Location details in the permanent database.
     *
     * @param db       Permanent database
     * @param location copy of the edited Location
     */
    private static void updateLocation(SQLiteDatabase db, Location location) {
        db.update(table, createContentValues(location), primaryKeyWhereClause, new String[]{Long.toString(location.getLocationId())});
    }

    /**
     * Gets the list of all the sequence nos for a particular location type in use
     */
    public static Map<Integer, Integer> getSequenceNumbersInUse(SQLiteDatabase db, long customerId, short locationType) {
        if (db == null) {
            throw new NullPointerException();
        }
        Map<Integer, Integer> mp = new HashMap<Integer, Integer>();
        // Keyed by SequenceNo. If two rows share a sequence number, the later row's LocationId
        // replaces the earlier one.
        Cursor cursor = db.rawQuery("SELECT SequenceNo, LocationId FROM Locations WHERE CustomerId = ?1 AND LocationTypeID = ?2",
                new String[]{Long.toString(customerId), Short.toString(locationType)});
        try {
            int count = cursor.getCount();
            cursor.moveToNext();
            // Bounded by getCount, so an empty result gives an empty map.
            for (int i = 0; i < count; i++) {
                mp.put(cursor.getInt(0), cursor.getInt(1));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return mp;
    }
}
