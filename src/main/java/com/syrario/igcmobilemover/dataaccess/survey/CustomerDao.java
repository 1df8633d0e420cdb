/*
 * Reads and writes rows of the Customer table through static methods that each take an open
 * SQLiteDatabase, so the class keeps no state between calls. Rows become Customer objects in
 * populateCustomer, which reads cursor positions by the COLUMN_ constants and therefore relies on
 * every query it serves projecting ALLCOLUMNS in that order; writes go the other way through
 * getCustomerValues. saveCustomer probes for the id and then inserts or updates. The list and
 * count queries join Dates, and the list also joins ShipmentInfo, to filter by load date and job
 * status. The waiver getters and setters check that their optional columns exist before touching
 * them.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.dataaccess.exceptions.NotFoundException;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.ListView.CustomerSimple;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends BaseDao, whose static columnExists guards the waiver methods near the end.
 */
public class CustomerDao extends BaseDao
{
    /** CustomerId column. */
    public static final int COLUMN_CUSTOMERID = 0;
    /** LastName column. */
    public static final int COLUMN_LASTNAME = 1;
    /** FirstName column. */
    public static final int COLUMN_FIRSTNAME = 2;
    /** Email column. */
    public static final int COLUMN_EMAIL = 3;
    /** Weight column. */
    public static final int COLUMN_WEIGHT = 4;
    /**
     * Zero-based positions within ALLCOLUMNS; each must equal the index of its name there, because
     * populateCustomer reads the cursor by these numbers.
     */
    public static final int COLUMN_PRICINGMODE = 5;
    public static final int COLUMN_DELETED = 6;
    public static final int COLUMN_ORDERNUMBER = 7;
    public static final int COLUMN_GBLNUMBER = 8;
    public static final int COLUMN_SOURCED_FROM_SERVER = 9;
    public static final int COLUMN_COMPANYNAME = 10;
    public static final int COLUMN_ISATLAS_FASTRAC = 11;
    public static final int COLUMN_LANGUAGECODE = 12;
    public static final int COLUMN_CURRENTITEMLISTID = 13;
    public static final int COLUMN_QPDBRAND = 14;

    /** CustomerId column. */
    public static final String COLUMNNAME_CUSTOMERID = "CustomerId";
    /** LastName column. */
    public static final String COLUMNNAME_LASTNAME = "LastName";
    /** FirstName column. */
    public static final String COLUMNNAME_FIRSTNAME = "FirstName";
    /** Email column. */
    public static final String COLUMNNAME_EMAIL = "Email";
    /** Weight column. */
    public static final String COLUMNNAME_WEIGHT = "Weight";
    public static final String COLUMNNAME_PRICINGMODE = "PricingMode";
    public static final String COLUMNNAME_DELETED = "Deleted";
    public static final String COLUMNNAME_ORDERNUMBER = "OrderNumber";
    public static final String COLUMNNAME_GBLNUMBER = "GBLNumber";
    public static final String COLUMNNAME_SOURCED_FROM_SERVER = "SourcedFromServer";
    public static final String COLUMNNAME_COMPANYNAME = "CompanyName";
    /**
     * Declaration order here does not matter; only ALLCOLUMNS fixes positions, and there
     * IsAtlasFastrac (11) comes before LanguageCode (12).
     */
    public static final String COLUMNNAME_LANGUAGECODE = "LanguageCode";
    public static final String COLUMNNAME_ISATLAS_FASTRAC = "IsAtlasFastrac";
    public static final String COLUMNNAME_CURRENTITEMLISTID = "CurrentItemListID";
    public static final String COLUMNNAME_QPDBRAND = "QpdBrand";

    private static final String TABLENAME = "Customer";
    /**
     * Projection for both getCustomer overloads; its order defines the indexes populateCustomer
     * reads, so a new column has to be appended here with a matching COLUMN_ constant at index 15.
     * The waiver columns are left out and are read only through their own methods.
     */
    private static final String[] ALLCOLUMNS = new String[] { COLUMNNAME_CUSTOMERID, COLUMNNAME_LASTNAME,
        COLUMNNAME_FIRSTNAME, COLUMNNAME_EMAIL, COLUMNNAME_WEIGHT, COLUMNNAME_PRICINGMODE, COLUMNNAME_DELETED,
        COLUMNNAME_ORDERNUMBER, COLUMNNAME_GBLNUMBER, COLUMNNAME_SOURCED_FROM_SERVER, COLUMNNAME_COMPANYNAME,
        COLUMNNAME_ISATLAS_FASTRAC, COLUMNNAME_LANGUAGECODE, COLUMNNAME_CURRENTITEMLISTID, COLUMNNAME_QPDBRAND };
    /** Column name for RejectedDeliverAllWaiver field. */
    public static final String COLUMNNAME_REJECTEDDELIVERALLWAIVER = "RejectedDeliverAllWaiver";
    /** Column name for RejectedDeliverAllWaiverDate field. */
    public static final String COLUMNNAME_REJECTEDDELIVERALLWAIVERDATE = "RejectedDeliverAllWaiverDate";

    /**
     * Checks whether the Customer record with the Customer ID passed in exists or not.
     * @param db the SQLiteDatabase in which to run the query.
     * @param customerId the Customer ID to check.
     * @return true if the Customer exists, or false otherwise.
     */
    public static boolean customerExists(SQLiteDatabase db, long customerId) {
        // Selects the constant 1, so no column data is fetched; only the number of matching rows
        // is used.
        String[] columns = new String[] { "1" };
        String selection = COLUMNNAME_CUSTOMERID + " = ?";
        String[] selectionArgs = new String[] { Long.toString(customerId) };
        Cursor cursor = db.query(TABLENAME, columns, selection, selectionArgs, null, null, null);
        try {
            // Exactly one matching row counts as existing; zero rows, or more than one, gives
            // false.
            return (cursor.getCount() == 1);
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes the row outright, unlike setCustomerDeleted, which only flips the flag; returns the
     * number of rows removed, 0 when the id has no row.
     */
    public static int deleteCustomer(SQLiteDatabase db, long customerId) {
        String whereClause = COLUMNNAME_CUSTOMERID + " = ?";
        String[] whereArgs = new String[] { Long.toString(customerId) };
        return db.delete(TABLENAME, whereClause, whereArgs);
    }

    /**
     * Counts customers whose joined Dates row has LoadFrom before loadDate. The inner join drops
     * customers with no Dates row, and COUNT counts joined rows, so a customer with two matching
     * Dates rows adds 2.
     */
    public static int getCustomerCount(SQLiteDatabase db, Time loadDate) {
        // Customer c JOIN Dates d ON c.CustomerId = d.CustomerId WHERE d.LoadFrom < {0}
        String selectFrom = TABLENAME + " c" +
                " JOIN Dates d ON c.CustomerId = d.CustomerId";
        String[] columns = new String[] { "COUNT(c.CustomerId)" };
        String whereClause = "d.LoadFrom < ?";
        // The cutoff is the load date as epoch milliseconds; passing false makes toMillis honour
        // the Time's own DST flag.
        String[] selectionArgs = new String[] { Long.toString(loadDate.toMillis(false)) };
        Cursor cursor = db.query(selectFrom, columns, whereClause, selectionArgs, null, null, null);
        try {
            // An aggregate with no GROUP BY yields one row, and the cursor has to be moved onto it
            // before getInt can read it.
            cursor.moveToNext();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Uses the same join and LoadFrom cutoff as getCustomerCount, but returns the matching ids,
     * one entry per joined row.
     */
    public static Long[] getCustomerIdsLessThanLoadDate(SQLiteDatabase db, Time loadDate) {
        // Customer c JOIN Dates d ON c.CustomerId = d.CustomerId WHERE d.LoadFrom < {0}
        String selectFrom = TABLENAME + " c" +
                " JOIN Dates d ON c.CustomerId = d.CustomerId";
        String[] columns = new String[] { "c.CustomerId" };
        String whereClause = "d.LoadFrom < ?";
        String[] selectionArgs = new String[] { Long.toString(loadDate.toMillis(false)) };
        Cursor cursor = db.query(selectFrom, columns, whereClause, selectionArgs, null, null, null);
        try {
            // The array is sized from the row count up front, so it holds exactly one slot per
            // returned row.
            int count = cursor.getCount();
            Long[] customerIdsToRemove = new Long[count];

            // Moves once before the loop and once after each read, so each pass reads the current
            // row. With 3 rows, positions 0, 1 and 2 are read and the last move runs past the end;
            // with 0 rows the loop is skipped and an empty array is returned.
            cursor.moveToNext();
            for (int i = 0; i < count; i++) {
                customerIdsToRemove[i] = cursor.getLong(0);
                cursor.moveToNext();
            }
            return customerIdsToRemove;
        } finally {
            cursor.close();
        }
    }

    /**
     * Gets a list of CustomerIDs that have been marked to hide in the mobile application.
     * @param db the SQLiteDatabase in which to run the query.
     * @return a list of CustomerID or an empty if not found.
     */
    public static ArrayList<Long> getHiddenCustomerIds(SQLiteDatabase db) {

        // Matches rows whose Deleted flag was set true by setCustomerDeleted or saveCustomer.
        String query = "SELECT " + COLUMNNAME_CUSTOMERID + " FROM " + TABLENAME + " WHERE " + COLUMNNAME_DELETED + " = 1";

        Cursor cursor = db.rawQuery(query, null);
        try {

            ArrayList<Long> customerList = new ArrayList<>();
            // With no matches the loop never runs and the empty list is returned.
            while (cursor.moveToNext()) {
                customerList.add(cursor.getLong(0));
            }
            return customerList;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns a Cursor containing basic id, email, survey and full name columns suitable
     * for use in a {@link CustomerSimple} view.
     * @param db the SQLiteDatabase in which to run the query.
     * @param surveyColumn the column returned as Survey.
     * @param jobStatus the job status to filter by, or a negative value for no filter.
     * @param loadDate the date the survey column must match, or null for no filter.
     * @param sortBy the column to sort by.
     * @return a Cursor over the matching, not deleted customers.
     */
    public static Cursor getCustomerList(SQLiteDatabase db, String surveyColumn, int jobStatus, Time loadDate,
                                         String sortBy) {
        // Two passes over the filters: first count the active ones to size the argument array
        // exactly, then reset argCount to reuse it as the write index. For example, jobStatus 2
        // with a null loadDate gives an array of length 1.
        int argCount = 0;
        if (jobStatus >= 0) { argCount++; }
        if (loadDate != null) { argCount++; }
        String[] selectionArgs = new String[argCount];
        argCount = 0;

        StringBuilder query = new StringBuilder();
        // surveyColumn is placed into the SQL as text, not bound, so it must be a column
        // expression valid against the aliases c, d and s; NULL values become ''. Result columns
        // are _id, Email, Survey and FullName at positions 0 to 3, which getCustomerListSimple
        // reads by number.
        query.append("select ")
                .append("c.CustomerID as _id, c.Email, ")
                .append("case when ").append(surveyColumn)
                .append(" is null then '' else ").append(surveyColumn)
                .append(" end AS Survey, ")
                .append("c.LastName || ', ' || c.FirstName as FullName ")
                .append(" from ").append(TABLENAME).append(" c ")
                .append("left join Dates d on c.customerid = d.customerid ")
                .append("LEFT JOIN ShipmentInfo s ON s.CustomerId = c.CustomerId ");
        // Each optional filter ends in "AND ", so the fixed c.deleted = 0 always completes the
        // clause; with no filters it is the only condition.
        query.append("WHERE ");
        if (jobStatus >= 0) {
            // JobStatus is unqualified, so SQLite resolves it among the joined tables.
            query.append("JobStatus = ? AND ");
            selectionArgs[argCount++] = Integer.toString(jobStatus);
        }
        if (loadDate != null) {
            // The load-date filter compares the same surveyColumn expression with the date in
            // epoch milliseconds.
            query.append(surveyColumn).append(" = ? AND ");
            selectionArgs[argCount++] = Long.toString(loadDate.toMillis(false));
        }

        // sortBy is also inserted as text; COLLATE NOCASE makes the ordering ignore case.
        query.append("c.deleted = 0 order by ").append(sortBy).append(" COLLATE NOCASE");
        // The caller owns the returned cursor and must close it.
        return db.rawQuery(query.toString(), selectionArgs);
    }

    /**
     * Copies the getCustomerList cursor into CustomerSimple objects and closes the cursor even
     * when reading fails.
     */
    public static List<CustomerSimple> getCustomerListSimple(SQLiteDatabase db, String surveyColumn, int jobStatus,
                                                             Time loadDate, String sortBy) {
        List<CustomerSimple> items = new ArrayList<>();
        // Starts as null so the finally block can skip closing when getCustomerList itself throws.
        Cursor customerCursor = null;
        try {
            customerCursor = getCustomerList(db, surveyColumn, jobStatus, loadDate, sortBy);
            while (customerCursor.moveToNext()) {
                CustomerSimple item = new CustomerSimple();
                // COLUMN_CUSTOMERID is 0, which is also the _id position in this projection; the
                // other indexes are literals because this projection differs from ALLCOLUMNS.
                item.setId(customerCursor.getLong(COLUMN_CUSTOMERID));
                if (!customerCursor.isNull(1)) {
                    item.setEmail(customerCursor.getString(1));
                }
                item.setCustomColumnName(surveyColumn);
                if (!customerCursor.isNull(2)) {
                    item.setCustomColumnValue(customerCursor.getString(2));
                }
                // SQLite's || yields NULL when either name is NULL, so FullName can be null here.
                item.setFullName(customerCursor.getString(3));
                items.add(item);
            }
        } finally {
            if (customerCursor != null) {
                customerCursor.close();
            }
        }
        return items;
    }

    /**
     * Returns order numbers of non-deleted customers with PricingMode 0, duplicates included.
     * Entries can be '' because getCustomerValues stores a missing order number that way.
     */
    public static ArrayList<String> getInterstateOrderNumbers(SQLiteDatabase db) {
        String query = "SELECT OrderNumber FROM Customer"
                + " WHERE PricingMode = 0 AND Deleted = 0";

        Cursor cursor = db.rawQuery(query, null);
        try {
            ArrayList<String> orderNumberList = new ArrayList<>();
            while (cursor.moveToNext()) {
                orderNumberList.add(cursor.getString(0));
            }
            return orderNumberList;
        } finally {
            cursor.close();
        }
    }

    /**
     * Throws NotFoundException when no row has this id; otherwise the first row is mapped.
     */
    public static Customer getCustomer(SQLiteDatabase db, long customerId) throws NotFoundException {
        String selection = COLUMNNAME_CUSTOMERID + " = ?";
        String[] selectionArgs = new String[] { Long.toString(customerId) };

        Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, selection, selectionArgs, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return populateCustomer(cursor);
            } else {
                throw new NotFoundException("Could not find Customer record.");
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Null or empty order numbers are rejected up front with the same exception. saveCustomer
     * stores missing order numbers as "", so an empty lookup would otherwise match those rows.
     * When several rows share a number, the first row returned is used.
     */
    public static Customer getCustomer(SQLiteDatabase db, String orderNumber) throws NotFoundException {
        Customer customer = null;

        if(orderNumber == null || orderNumber.isEmpty()) {
            throw new NotFoundException("Could not find Customer record.");
        }

        String selection = COLUMNNAME_ORDERNUMBER + " = ?";
        String[] selectionArgs = new String[] { orderNumber };

        Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, selection, selectionArgs, null, null, null);
        try {
            if (cursor.moveToNext()) {
                customer = populateCustomer(cursor);
            } else {
                throw new NotFoundException("Could not find Customer record.");
            }
        } finally {
            cursor.close();
        }

        return customer;
    }

    /**
     * Returns 0 when no row matches, which cannot be told apart from a stored PricingMode of 0.
     */
    public static short getCustomerPricingMode(SQLiteDatabase db, long customerId) {
        String[] columns = new String[] { COLUMNNAME_PRICINGMODE };
        String selection = COLUMNNAME_CUSTOMERID + " = ?";
        String[] selectionArgs = new String[] { Long.toString(customerId) };

        Cursor cursor = db.query(TABLENAME, columns, selection, selectionArgs, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getShort(0);
            }
            else {
                return 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets the Deleted flag for a Customer record.  Deleting a record really only sets the Deleted flag to 1.
     * @param db the SQLiteDatabase
     * @param customerId the Customer ID to set to deleted.
     * @param isDeleted the value of the Deleted flag.
     * @return the number of records that were updated.
     */
    public static int setCustomerDeleted(SQLiteDatabase db, long customerId, boolean isDeleted) {
        // The boolean is written into the Deleted flag that getHiddenCustomerIds and
        // getCustomerList filter on.
        ContentValues cv = new ContentValues();
        cv.put(COLUMNNAME_DELETED, isDeleted);

        String whereClause = COLUMNNAME_CUSTOMERID + " = ?";
        String[] whereArgs = new String[] { Long.toString(customerId) };

        // Returns the number of rows updated, 0 when the id has no row; nothing is inserted.
        return db.update(TABLENAME, cv, whereClause, whereArgs);
    }

    /**
     * A CustomerId of -1 marks a customer not yet stored. Any other id is probed first: it is
     * updated if found, and inserted otherwise. The insert takes its row id from insertOrThrow,
     * because getCustomerValues never writes the Customer's own id.
     */
    public static long saveCustomer(SQLiteDatabase db, Customer customer) {
        long customerId;

        if (customer == null) {
            throw new IllegalArgumentException("customer can not be null.");
        }

        if (customer.getCustomerId() == -1) {
            customerId = insertCustomer(db, customer);
        } else {
            String[] columns = new String[] { COLUMNNAME_CUSTOMERID };
            String selection = COLUMNNAME_CUSTOMERID + " = ?";
            String[] selectionArgs = new String[] { Long.toString(customer.getCustomerId()) };
            Cursor cursor = db.query(TABLENAME, columns, selection, selectionArgs, null, null, null);
            try {
                // Only the row count matters; an absent id falls back to an insert.
                if (cursor.getCount() == 0) {
                    customerId = insertCustomer(db, customer);
                } else {
                    updateCustomer(db, customer);
                    // On update, the caller's id is returned, and the row count from
                    // updateCustomer is discarded.
                    customerId = customer.getCustomerId();
                }
            } finally {
                cursor.close();
            }
        }

        return customerId;
    }

    /**
     * Builds one value set shared by insert and update. CustomerId and the waiver columns are left
     * out, so an update never changes them.
     */
    private static ContentValues getCustomerValues(Customer customer) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMNNAME_LASTNAME, customer.getLastName());
        cv.put(COLUMNNAME_FIRSTNAME, customer.getFirstName());
        cv.put(COLUMNNAME_EMAIL, customer.getEmail());
        cv.put(COLUMNNAME_WEIGHT, customer.getWeight());
        cv.put(COLUMNNAME_PRICINGMODE, customer.getPricingMode());
        cv.put(COLUMNNAME_DELETED, customer.isDeleted());
        String ordernumber = customer.getOrderNumber();
        // A null order number is stored as "", which is why the order-number lookup rejects empty
        // input.
        if (ordernumber == null) {
            ordernumber = "";
        }
        cv.put(COLUMNNAME_ORDERNUMBER, ordernumber);
        cv.put(COLUMNNAME_GBLNUMBER, customer.getGBLNumber());
        // Booleans are written as 1 or 0, matching the == 1 checks in populateCustomer.
        cv.put(COLUMNNAME_SOURCED_FROM_SERVER, customer.getIsSourcedFromServer() ? 1 : 0);
        cv.put(COLUMNNAME_ISATLAS_FASTRAC, customer.getIsAtlasFastrack() ? 1 : 0);
        cv.put(COLUMNNAME_COMPANYNAME, customer.getCompanyName());
        cv.put(COLUMNNAME_LANGUAGECODE, customer.getLanguageCode());
        cv.put(COLUMNNAME_CURRENTITEMLISTID, customer.getCurrentItemListID());
        cv.put(COLUMNNAME_QPDBRAND, customer.getQpdBrand());
        return cv;
    }

    private static long insertCustomer(SQLiteDatabase db, Customer customer) {
        // insertOrThrow throws an SQLException on a constraint failure instead of returning -1.
        return db.insertOrThrow(TABLENAME, null, getCustomerValues(customer));
    }

    /**
     * Expects a cursor positioned on a row projected with ALLCOLUMNS, since every read uses the
     * fixed COLUMN_ indexes.
     */
    private static Customer populateCustomer(Cursor cursor) {
        Customer customer = new Customer();
        customer.setCustomerId(cursor.getLong(COLUMN_CUSTOMERID));
        customer.setLastName(cursor.getString(COLUMN_LASTNAME));
        customer.setFirstName(cursor.getString(COLUMN_FIRSTNAME));
        customer.setEmail(cursor.getString(COLUMN_EMAIL));
        // A NULL weight is skipped, so the Customer keeps whatever weight it was constructed with.
        if (!cursor.isNull(COLUMN_WEIGHT)) {
            customer.setWeight(cursor.getInt(COLUMN_WEIGHT));
        }
        customer.setPricingMode(cursor.getShort(COLUMN_PRICINGMODE));
        // Any stored value other than 1 reads as false.
        customer.setDeleted(cursor.getInt(COLUMN_DELETED) == 1);
        customer.setOrderNumber(cursor.getString(COLUMN_ORDERNUMBER));
        customer.setGBLNumber(cursor.getString(COLUMN_GBLNUMBER));
        customer.setIsSourcedFromServer(cursor.getInt(COLUMN_SOURCED_FROM_SERVER) == 1 ? true : false);
        customer.setIsAtlasFastrack(cursor.getInt(COLUMN_ISATLAS_FASTRAC) == 1 ? true : false);
        customer.setCompanyName(cursor.getString(COLUMN_COMPANYNAME));
        customer.setLanguageCode(cursor.getInt(COLUMN_LANGUAGECODE));
        customer.setCurrentItemListID(cursor.getInt(COLUMN_CURRENTITEMLISTID));
        customer.setQpdBrand(cursor.getInt(COLUMN_QPDBRAND));
        return customer;
    }

    /**
     * Returns the number of rows matched by the id.
     */
    private static int updateCustomer(SQLiteDatabase db, Customer customer) {
        String whereClause = COLUMNNAME_CUSTOMERID + " = ?";
        String[] whereArgs = new String[] { Long.toString(customer.getCustomerId()) };
        return db.update(TABLENAME, getCustomerValues(customer), whereClause, whereArgs);
    }

    /**
     * Returns 0 when the customer has no row.
     */
    public static int getCurrentItemListID(SQLiteDatabase db, long customerID) {
        String selectQuery = "SELECT CurrentItemListID FROM Customer WHERE CustomerID = " + String.valueOf(customerID);
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the ItemListID of the first CustomItemLists row whose PricingModeRestriction equals
     * pricingMode. There is no ORDER BY, so which of several matches is returned is not fixed.
     * Returns 0 when none match.
     */
    public static int getItemListIDForPricingMode(SQLiteDatabase db, short pricingMode) {
        String selectQuery = "SELECT ItemListID FROM CustomItemLists WHERE PricingModeRestriction = " + String.valueOf(pricingMode);
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns 0 when the customer has no row.
     */
    public static int getLanguageCode(SQLiteDatabase db, long customerID) {
        String selectQuery = "SELECT LanguageCode FROM Customer WHERE CustomerID = " + customerID;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * When the table lacks the column, this returns without writing; the update's row count is not
     * returned either.
     */
    public static void setDeliveryWaiverRejected(SQLiteDatabase db, long customerID, String value) {
        if (!BaseDao.columnExists(db, TABLENAME, COLUMNNAME_REJECTEDDELIVERALLWAIVER)) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMNNAME_REJECTEDDELIVERALLWAIVER, value);
        db.update(TABLENAME, contentValues, COLUMNNAME_CUSTOMERID + " = ?", new String[]{String.valueOf(customerID)});
    }

    /**
     * Returns "None" when the column is absent or no row matches; a stored NULL comes back from
     * getString as null, not "None".
     */
    public static String getDeliveryWaiverRejected(SQLiteDatabase db, long customerID) {
        if (!BaseDao.columnExists(db, TABLENAME, COLUMNNAME_REJECTEDDELIVERALLWAIVER)) {
            return "None";
        }
        String selectQuery = "SELECT " + COLUMNNAME_REJECTEDDELIVERALLWAIVER + " FROM " + TABLENAME + " WHERE " + COLUMNNAME_CUSTOMERID + " = " + customerID;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            } else {
                return "None";
            }
        } finally {
            cursor.close();
        }
    }

    public static void setDeliveryWaiverRejectedDate(SQLiteDatabase db, long customerID, Date value) {
        // Formats as month-day-year with 24-hour time in the default time zone. Locale.US keeps
        // the digits and separators fixed whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
        if (!BaseDao.columnExists(db, TABLENAME, COLUMNNAME_REJECTEDDELIVERALLWAIVERDATE)) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMNNAME_REJECTEDDELIVERALLWAIVERDATE, sdf.format(value));
        db.update(TABLENAME, contentValues, COLUMNNAME_CUSTOMERID + " = ?", new String[]{String.valueOf(customerID)});
    }

    /**
     * Returns "None" when the column is absent or no row matches, and otherwise the stored text as
     * written by the setter.
     */
    public static String getDeliveryWaiverRejectedDate(SQLiteDatabase db, long customerID) {
        if (!BaseDao.columnExists(db, TABLENAME, COLUMNNAME_REJECTEDDELIVERALLWAIVERDATE)) {
            return "None";
        }
        String selectQuery = "SELECT " + COLUMNNAME_REJECTEDDELIVERALLWAIVERDATE + " FROM " + TABLENAME + " WHERE " + COLUMNNAME_CUSTOMERID + " = " + customerID;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            } else {
                return "None";
            }
        } finally {
            cursor.close();
        }
    }
}
