/*
 * Keeps a single driver record in a SQLite table. getDriver reads the first row, or builds a
 * default driver when the table is empty. saveDriver inserts when the table is empty and otherwise
 * overwrites what is there. Both public methods close the database they are given before
 * returning, so callers must open a new handle for any later work.
 */
package dataaccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import datamodel.QPDDriver;

public class QPDDriverDao
{

    // QPDDriver table
    private static final String TABLENAME = "QPDDriver";

    public static final String COLUMNNAME_DRIVERID = "DriverId";
    public static final String COLUMNNAME_NAME = "Name";
    public static final String COLUMNNAME_BRAND = "Brand";
    public static final String COLUMNNAME_COS = "COS";
    public static final String COLUMNNAME_CSA = "CSA";

    // Column array
    private static final String[] ALLCOLUMNS = {COLUMNNAME_DRIVERID, COLUMNNAME_NAME,
            COLUMNNAME_BRAND, COLUMNNAME_COS, COLUMNNAME_CSA};

    // Column numbers
    public static final int COLUMN_DRIVERID = 0;
    public static final int COLUMN_NAME = 1;
    public static final int COLUMN_BRAND = 2;
    public static final int COLUMN_COS = 3;
    public static final int COLUMN_CSA = 4;

    public static QPDDriver getDriver(SQLiteDatabase db)
    {
        if (db == null)
            throw new NullPointerException();

        QPDDriver driver;

        // There is no ORDER BY, and only the first row the cursor yields is used.
        Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, null, null, null, null, null);

        try
        {
            if (cursor.moveToNext())
            {
                driver = populateDriver(cursor);
                return driver;
            }
        } finally {
            cursor.close();
            // The database closes even when a row was found and returned from inside the try.
            db.close();
        }

        // Reached only when the table has no rows: the result is an inactive driver with brand
        // "AVL", zero numbers and empty strings for id and name.
        driver = new QPDDriver();
        driver.setActive(false);
        driver.setBrand("AVL");
        driver.setCos(0);
        driver.setDriverId("");
        driver.setName("");
        driver.setCsa(0);

        return driver;
    }

    /**
     * Populates a new QPDDriver object with values from
     * one given cursor position and returns the new driver object.
     *
     * @param cursor
     * @return
     */
    private static QPDDriver populateDriver(Cursor cursor)
    {
        if (cursor == null)
            throw new NullPointerException();

        // Active is not read from the table, so it keeps whatever value a new QPDDriver starts
        // with.
        QPDDriver driver = new QPDDriver();

        driver.setDriverId(cursor.getString(COLUMN_DRIVERID));
        driver.setName(cursor.getString(COLUMN_NAME));
        driver.setBrand(cursor.getString(COLUMN_BRAND));
        driver.setCos(cursor.getDouble(COLUMN_COS));
        driver.setCsa(cursor.getDouble(COLUMN_CSA));

        return driver;
    }

    public static long saveDriver(SQLiteDatabase db, QPDDriver driver)
    {
        long rowId = 0;
        if (driver == null) {
            throw new IllegalArgumentException("driver can not be null.");
        }

        Cursor cursor = null;

        cursor = db.query(TABLENAME, ALLCOLUMNS, null, null, null, null, null);

        try
        {
            // An empty table gets an insert and any other table gets an update, so after the first
            // save later saves never add rows.
            if (cursor.getCount() == 0)
                rowId = insertDriver(db, driver);
            else
                rowId = updateDriver(db, driver);
        } finally {
            cursor.close();
            // The handle passed in is closed here too, whichever branch ran.
            db.close();
        }
        return rowId;
    }

    /**
     * Inserts a new Driver.
     *
     * @param db
     * @param driver
     */
    private static long insertDriver(SQLiteDatabase db, QPDDriver driver)
    {
        long newid = 0;
        newid = db.insertOrThrow(TABLENAME, null, getDriverValues(driver));

        return newid;
    }

    /**
     * Updates a passed in Driver.
     *
     * @param db
     * @param driver
     */
    private static long updateDriver(SQLiteDatabase db, QPDDriver driver)
    {
        long update = 0;
        // With no where clause every row is updated; the result is the number of rows changed, not
        // a row id.
        update = db.update(TABLENAME, getDriverValues(driver), null, null);

        return update;
    }

    /**
     * Fill in a driver ContentValues
     *
     * @param driver
     * @return
     */
    private static ContentValues getDriverValues(QPDDriver driver) {
        ContentValues values = new ContentValues();

        values.put(COLUMNNAME_DRIVERID, driver.getDriverId());
        values.put(COLUMNNAME_NAME, driver.getName());
        values.put(COLUMNNAME_BRAND, driver.getBrand());
        values.put(COLUMNNAME_COS, driver.getCos());
        values.put(COLUMNNAME_CSA, driver.getCsa());

        return values;
    }

}
