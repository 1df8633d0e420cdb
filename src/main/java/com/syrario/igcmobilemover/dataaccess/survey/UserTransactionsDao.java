/*
 * Appends a row to a UserTransactions table for each recorded action, with its identifier, user
 * message, server response and creation time. The table is created inside the given database the
 * first time it is needed. Any Exception from the table check, the create or the insert is caught
 * and dropped, so recording a transaction never interrupts the caller.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;

import java.util.Date;

public class UserTransactionsDao extends BaseDao {

	public final static String TABLENAME = "UserTransactions";

	private final static String COLUMNNAME_ACTION = "Action";
	private final static String COLUMNNAME_IDENTIFIER = "Identifier";
	private final static String COLUMNNAME_DATECREATED = "DateCreated";
	private final static String COLUMNNAME_MESSAGE = "Message";
	private final static String COLUMNNAME_SERVERRESPONSE = "ServerResponse";

	private final static String[] ALLCOLUMNS = { COLUMNNAME_ACTION, COLUMNNAME_MESSAGE };

	public static void saveTransaction(SQLiteDatabase database, String action, String identifier, String userMessage, String serverResponse) {

		try {
			if (!BaseDao.tableExists(database, TABLENAME)) {
				// IF NOT EXISTS makes the create harmless if the table already exists despite the
				// check above. Action is in square brackets, SQLite's bracket form of identifier
				// quoting.
				String sql = "CREATE TABLE IF NOT EXISTS " + TABLENAME + "(" +
						"[" + COLUMNNAME_ACTION + "] TEXT, " +
						COLUMNNAME_IDENTIFIER + " TEXT, " +
						COLUMNNAME_MESSAGE + " TEXT, " +
						COLUMNNAME_DATECREATED + " TEXT, " +
						COLUMNNAME_SERVERRESPONSE + " TEXT)";

				database.execSQL(sql);
			}

			database.insert(TABLENAME, null, getTransactionValues(action, identifier, userMessage, serverResponse));
		} catch (Exception ex) {
			//Don't do anything -- if we're having an exception here, there's probably not much we can do to resolve it
		}
	}

	private static ContentValues getTransactionValues(String action, String identifier, String userMessage, String serverResponse) {

		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_ACTION, action);
		values.put(COLUMNNAME_IDENTIFIER, identifier);
		// Saved as Date.toString text in the default time zone, not as a number, so this column
		// orders as text.
		values.put(COLUMNNAME_DATECREATED, (new Date()).toString());
		values.put(COLUMNNAME_MESSAGE, userMessage);
		values.put(COLUMNNAME_SERVERRESPONSE, serverResponse);

		return values;
	}
}
