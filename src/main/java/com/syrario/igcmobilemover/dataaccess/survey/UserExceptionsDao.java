/*
 * Writes caught exceptions to a UserExceptions table in the database passed in, and creates the
 * table the first time it is needed. logException checks for the table, creates it if it is
 * missing, and then inserts one row built by getExceptionValues. The row holds the action,
 * identifier, user message, creation time, exception message and full stack trace. Any Exception
 * raised while logging is caught and dropped, so it never reaches the caller.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrario.igcmobilemover.dataaccess.BaseDao;

import java.util.Date;

public class UserExceptionsDao extends BaseDao {

	public final static String TABLENAME = "UserExceptions";

	private final static String COLUMNNAME_ACTION = "Action";
	private final static String COLUMNNAME_DATECREATED = "DateCreated";
	private final static String COLUMNNAME_IDENTIFIER = "Identifier";
	private final static String COLUMNNAME_MESSAGE = "Message";
	private final static String COLUMNNAME_LOCALIZED_MESSAGE = "Error";
	private final static String COLUMNNAME_STACKTRACE = "StackTrace";

	private final static String[] ALLCOLUMNS = { COLUMNNAME_ACTION, COLUMNNAME_MESSAGE };

	public static void logException(SQLiteDatabase database, String action, String identifier, String userMessage, Exception e) {
		try {
			if (!BaseDao.tableExists(database, TABLENAME)) {
				// Action is wrapped in square brackets, which is SQLite's bracket form of
				// identifier quoting. IF NOT EXISTS keeps the statement harmless if the table
				// already exists despite the check.
				String sql = "CREATE TABLE IF NOT EXISTS " + TABLENAME + "(" +
						"[" + COLUMNNAME_ACTION + "] TEXT, " +
						COLUMNNAME_IDENTIFIER + " TEXT, " +
						COLUMNNAME_MESSAGE + " TEXT, " +
						COLUMNNAME_DATECREATED + " TEXT, " +
						COLUMNNAME_LOCALIZED_MESSAGE + " TEXT, " +
						COLUMNNAME_STACKTRACE + " TEXT)";

				database.execSQL(sql);
			}

			database.insert(TABLENAME, null, getExceptionValues(action, identifier, userMessage, e));
		} catch (Exception ex) {
			//Don't do anything -- if we're having an exception here, there's probably not much we can do to resolve it
		}
	}

	private static ContentValues getExceptionValues(String action, String identifier, String userMessage, Exception e) {

		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_ACTION, action);
		// Stored as Date.toString text in the default time zone, so rows order by text and not by
		// time.
		values.put(COLUMNNAME_DATECREATED, (new Date()).toString());
		values.put(COLUMNNAME_IDENTIFIER, identifier);
		values.put(COLUMNNAME_MESSAGE, userMessage);
		// e must not be null: e.getMessage() would throw here, logException's catch would absorb
		// it, and no row would be written.
		values.put(COLUMNNAME_LOCALIZED_MESSAGE, e.getMessage());
		values.put(COLUMNNAME_STACKTRACE, Log.getStackTraceString(e));

		return values;
	}
}
