/*
 * Writes one row to the ErrorLog table per call, built either from a plain message or from an
 * exception's message and stack trace, with an optional customer id; the overloads without a
 * customer id pass null through to the full versions.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * A data accessor for the ErrorLog table
 */
public class ErrorLogDao {
    // Names
    private static final String TABLE_NAME = "ErrorLog";
    private static final String COLUMN_NAME_CUSTOMER_ID = "CustomerId";
    private static final String COLUMN_NAME_MESSAGE = "Message";
    private static final String COLUMN_NAME_STACK_TRACE = "StackTrace";

    public static void saveError(SQLiteDatabase database, Exception exception) {
        saveError(database, null, exception);
    }

    public static void saveError(SQLiteDatabase database, Long customerId, Exception exception) {
        ContentValues values = getErrorLogValues(customerId, exception);
        // insertOrThrow throws SQLException if the row cannot be inserted, rather than returning
        // -1.
        database.insertOrThrow(TABLE_NAME, null, values);
    }

    public static void saveError(SQLiteDatabase database, String message) {
        saveError(database, null, message);
    }

    public static void saveError(SQLiteDatabase database, Long customerId, String message) {
        ContentValues values = getErrorLogValues(customerId, message);
        database.insertOrThrow(TABLE_NAME, null, values);
    }

    private static ContentValues getErrorLogValues(Long customerId, String message) {
        ContentValues values = new ContentValues();
        // A null customerId leaves the column out of the values, so the row gets that column's
        // default.
        if (customerId != null) {
            values.put(COLUMN_NAME_CUSTOMER_ID, customerId);
        }
        values.put(COLUMN_NAME_MESSAGE, message);
        return values;
    }

    private static ContentValues getErrorLogValues(Long customerId, Exception exception) {
        ContentValues values = new ContentValues();
        if (customerId != null) {
            values.put(COLUMN_NAME_CUSTOMER_ID, customerId);
        }
        values.put(COLUMN_NAME_MESSAGE, exception.getMessage());
        if (exception.getStackTrace() != null) {
            int exLength = exception.getStackTrace().length;
            StackTraceElement[] els = exception.getStackTrace();
            StringBuilder builder = new StringBuilder();
            builder.append("Caused by: " + exception.getMessage() + "\n");
            for (int i = 0; i < exLength; i++) {
                StackTraceElement el = els[i];
                builder.append("\t" + el.getMethodName() + "(" + el.getFileName() + ":" + el.getLineNumber() + ")\n");
            }

            values.put(COLUMN_NAME_STACK_TRACE, builder.toString());
        }
        return values;
    }
}
