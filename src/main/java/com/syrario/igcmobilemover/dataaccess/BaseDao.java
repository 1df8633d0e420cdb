/*
 * Static helpers for the data-access classes. They quote strings as SQL literals, read one scalar
 * from a raw query, check the SQLite schema for a table or column, and build WHERE fragments that
 * match a language code and item list ID taken from the Customer table. Each scalar reader opens a
 * cursor, reads column 0 of the first row, and closes the cursor in a finally block. When there is
 * no row or the value is SQL NULL, the reader returns 0 or null. columnExists runs tableExists
 * first. Each fragment builder compares against 0 when its ID is not positive.
 */
package com.syrario.igcmobilemover.dataaccess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syrario.igcmobilemover.AndroidUtils;

public class BaseDao
{
    /**
     * Surrounds the specified string with single quotes after replacing any other single quotes in the string with two single quotes; a <code>null</code> string is returned as <code>null</code> or as an empty string literal, depending on <code>nullForNull</code>
     *
     * @param string this value can be <code>null</code> or empty
     *
     * @param nullForNull whether a <code>null</code> string yields the SQL literal <code>null</code> instead of <code>''</code>
     *
     * @return the quoted string
     */
    protected static String convertStringForSQL(final String string, final boolean nullForNull)
    {
        String result = null;

        if (string == null)
        {
            if (nullForNull)
            {
                result = "null";
            }
            else
            {
                result = "''";
            }
        }
        else
        {
            // Each embedded quote is doubled, so O'Brien becomes 'O''Brien'. An empty string
            // becomes ''.
            result = "'" + string.replace("'", "''") + "'";
        }

        return result;
    }

    /**
     * Returns the integer in column 0 of the first row. The result is 0 when the query returns no
     * rows or that value is SQL NULL, so a stored 0 and a missing value look the same. A null or
     * empty sql throws IllegalArgumentException before the database is touched.
     */
    protected static int getIntValueFromQuery(final SQLiteDatabase db, final String sql, final String[] selectionArgs) throws NullPointerException, IllegalArgumentException, SQLiteException
    {
        if (AndroidUtils.isStringNullOrEmpty(sql))
        {
            throw new IllegalArgumentException();
        }

        int result = 0;

        Cursor cursor = null;

        try
        {
            cursor = db.rawQuery(sql, selectionArgs);

            // The cursor starts before the first row, so this single moveToNext reaches row one.
            // Any further rows are ignored.
            if (cursor.moveToNext())
            {
                if (!cursor.isNull(0))
                {
                    result = cursor.getInt(0);
                }
            }
        }
        finally
        {
            // The cursor is null here when rawQuery itself threw, so it is only closed if it was
            // opened.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Works the same way as getIntValueFromQuery but reads a double. The result is 0 for no row or
     * SQL NULL.
     */
    protected static double getDoubleValueFromQuery(final SQLiteDatabase db, final String sql, final String[] selectionArgs) throws NullPointerException, IllegalArgumentException, SQLiteException
    {
        if (AndroidUtils.isStringNullOrEmpty(sql))
        {
            throw new IllegalArgumentException();
        }

        double result = 0;

        Cursor cursor = null;

        try
        {
            cursor = db.rawQuery(sql, selectionArgs);

            if (cursor.moveToNext())
            {
                if (!cursor.isNull(0))
                {
                    result = cursor.getDouble(0);
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns the string in column 0 of the first row. The result is null when there is no row,
     * when the value is SQL NULL, or when the query throws, because the catch below turns any
     * exception into a null result.
     */
    protected static String getStringValueFromQuery(final SQLiteDatabase db, final String sql, final String[] selectionArgs) throws NullPointerException, IllegalArgumentException, SQLiteException
    {
        if (AndroidUtils.isStringNullOrEmpty(sql))
        {
            throw new IllegalArgumentException();
        }

        String result = null;

        Cursor cursor = null;

        try
        {
            cursor = db.rawQuery(sql, selectionArgs);

            if (cursor.moveToNext())
            {
                if (!cursor.isNull(0))
                {
                    result = cursor.getString(0);
                }
            }
        }
        catch (Exception e)
        {
            // Error
            result = null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Looks the name up in sqlite_master with LIKE. The match ignores case for ASCII letters, and
     * any % or _ in the name acts as a wildcard. A null or empty name throws; any failure during
     * the query returns false.
     */
    public static boolean tableExists(final SQLiteDatabase db, final String tablename)
    {
        if (AndroidUtils.isStringNullOrEmpty(tablename))
        {
            throw new IllegalArgumentException();
        }

        boolean result = false;

        Cursor cursor = null;

        try
        {
            cursor = db.rawQuery("SELECT tbl_name FROM sqlite_master WHERE tbl_name LIKE ?", new String[] { tablename });

            if (cursor != null)
            {
                if (cursor.moveToNext())
                {
                    if (cursor.getCount() > 0)
                    {
                        result = true;
                    }
                }
            }
        }
        catch (Exception exception)
        {
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Reports a column as present when the cursor of SELECT * on the table lists it; no rows are
     * read. tableName is put into the SQL text as is, so it must be a plain table identifier.
     */
    public static boolean columnExists(final SQLiteDatabase db, final String tableName, final String columnName)
    {
        if (AndroidUtils.isStringNullOrEmpty(tableName) || AndroidUtils.isStringNullOrEmpty(columnName))
        {
            throw new IllegalArgumentException();
        }

        // Checking for the table first means a missing table returns false without running a
        // select against it.
        if (!BaseDao.tableExists(db, tableName))
        {
            return false;
        }

        boolean result = false;

        Cursor cursor = null;

        try
        {
            cursor = db.rawQuery("SELECT * FROM " + tableName, null);

            if (cursor != null)
            {
                if (cursor.getColumnIndex(columnName) != -1)
                {
                    result = true;
                }
            }
        }
        catch (Exception exception)
        {
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return result;
    }

    protected static String getLangAndListIDSelectByPVOLoadID(final long pvoLoadID)
    {
        return getLangAndListIDSelectByPVOLoadID(pvoLoadID, "i", "d");
    }

    /**
     * Returns a bare condition with no WHERE or leading AND, for the caller to join into a query.
     * It uses dilAlias for LanguageCode and ilAlias for ItemListID. For pvoLoadID 7 it yields
     * d.LanguageCode = (customer's LanguageCode) AND i.ItemListID = (customer's
     * CurrentItemListID), where the customer is found through PVOInventoryLoads row 7. IDs of 0 or
     * less compare both columns to 0.
     */
    protected static String getLangAndListIDSelectByPVOLoadID(final long pvoLoadID, final String ilAlias, final String dilAlias)
    {
        String result = null;

        if (pvoLoadID > 0)
        {
            result = dilAlias + ".LanguageCode = " + "(SELECT LanguageCode FROM Customer WHERE CustomerID = (SELECT CustomerID FROM PVOInventoryLoads WHERE PVOLoadID = " + String.valueOf(pvoLoadID) + ")) ";
            result = result + " AND " + ilAlias + ".ItemListID = " + "(SELECT CurrentItemListID FROM Customer WHERE CustomerID = (SELECT CustomerID FROM PVOInventoryLoads WHERE PVOLoadID = " + String.valueOf(pvoLoadID) + ")) ";
        }
        else
        {
            result = dilAlias + ".LanguageCode = 0 ";
            result = result + " AND " + ilAlias + ".ItemListID =  0 ";
        }

        return result;
    }

    protected static String getLangAndListIDSelectByCustomerID(final long customerID)
    {
        return getLangAndListIDSelectByCustomerID(customerID, "i", "d");
    }

    /**
     * Same as the PVO-load version, but it looks the Customer row up directly by customerID. The
     * fragment starts with a space so it can be appended straight after other text.
     */
    protected static String getLangAndListIDSelectByCustomerID(final long customerID, final String ilAlias, final String dilAlias)
    {
        String result = null;


        if (customerID > 0)
        {
            result = " " + dilAlias + ".LanguageCode = " + "(SELECT LanguageCode FROM Customer WHERE CustomerID = " + String.valueOf(customerID) + ") ";
            result += " AND " + ilAlias + ".ItemListID = " + "(SELECT CurrentItemListID FROM Customer WHERE CustomerID = " + String.valueOf(customerID) + ") ";
        }
        else
        {
            result = " " + dilAlias + ".LanguageCode = 0 ";
            result += " AND " + ilAlias + ".ItemListID =  0 ";
        }

        return result;
    }

    /**
     * Finds the customer through the CubeSheets row. Unlike the other builders, it has no overload
     * with default aliases.
     */
    protected static String getLangAndListIDSelectByCubesheetID(final long cubesheetID, final String ilAlias, final String dilAlias)
    {
        String result = null;


        if (cubesheetID > 0)
        {
            result = dilAlias + ".LanguageCode = " + "(SELECT LanguageCode FROM Customer WHERE CustomerID = (SELECT CustomerID FROM CubeSheets WHERE CubeSheetID = " + String.valueOf(cubesheetID) + ")) ";
            result = result + " AND " + ilAlias + ".ItemListID = " + "(SELECT CurrentItemListID FROM Customer WHERE CustomerID = (SELECT CustomerID FROM CubeSheets WHERE CubeSheetID = " + String.valueOf(cubesheetID) + ")) ";
        }
        else
        {
            result = dilAlias + ".LanguageCode = 0 ";
            result = result + " AND " + ilAlias + ".ItemListID =  0 ";
        }

        return result;
    }

    /**
     * Builds the same condition with unqualified LanguageCode and ItemListID. It fits queries
     * where those column names are not ambiguous.
     */
    public static String getLangAndListIDSelectByCustomerWithoutPrefixes(final long customerID)
    {
        String result = null;


        if (customerID > 0)
        {
            result = "LanguageCode = " + "(SELECT LanguageCode FROM Customer WHERE CustomerID = " + String.valueOf(customerID) + ") ";
            result = result + " AND ItemListID = " + "(SELECT CurrentItemListID FROM Customer WHERE CustomerID = " + String.valueOf(customerID) + ") ";
        }
        else
        {
            result = "LanguageCode = 0 ";
            result = result + " AND ItemListID =  0 ";
        }

        return result;
    }
}
