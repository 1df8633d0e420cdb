package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps at most one name per PVOSignatureID. The sigType parameters below hold that signature id.
 */
public class PVOSignatureNameDao {

	public static final String TABLENAME = "PVOSignatureName";
	public static final String COLUMNNAME_PVOSIGNATUREID = "PVOSignatureID";
	public static final int COLUMN_PVOSIGNATUREID = 0;
	public static final String COLUMNNAME_SIGNATURENAME = "Name";
	public static final int COLUMN_SIGNATURENAME = 1;

	public static final String[] ALLCOLUMNS = new String[] { COLUMNNAME_PVOSIGNATUREID, COLUMNNAME_SIGNATURENAME };

	/**
	 * Saves Signature Name string.
	 * 
	 * @param db
	 *            - Common database SQLiteDatabase adapter
	 * @param name
	 *            - String with the name to save in database
	 * @param sigType
	 *            - long with PVOSignature Id
	 * @return - Return true if save was successfully, false otherwise.
	 */
	public static boolean savePVOSignatureName(SQLiteDatabase db, final String name, long sigType) {
		// A null or empty name is not stored; it returns false and leaves any existing row
		// unchanged.
		if(name == null || name.length() == 0)
			return false;
		
		// Only the row count matters here; it decides between insert and update.
		Cursor cursor = db.query(TABLENAME, new String[] { COLUMNNAME_PVOSIGNATUREID }, COLUMNNAME_PVOSIGNATUREID + " = ?",
				new String[] { Long.toString(sigType) }, null, null, null);
		try {
			if (cursor.getCount() == 0) {
				return insertPVOSignatureName(db, name, sigType);
			} else {
				return updatePVOSignatureName(db, name, sigType);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Insert Method
	 * 
	 * @param db
	 *            - Common database SQLiteDatabase adapter
	 * @param name
	 *            - String with the name to save in database
	 * @param sigType
	 *            - long with PVOSignature Id
	 * @return - True, if insert was successful; otherwise, false.
	 */
	public static boolean insertPVOSignatureName(SQLiteDatabase db, String name, final long sigType) {
		// True only for a positive row id. A failed insert returns -1.
		return db.insert(TABLENAME, null, getPVOSignatureNameDataValues(name, sigType)) > 0;
	}

	/**
	 * Update Method
	 * 
	 * @param db
	 *            - Common database SQLiteDatabase adapter
	 * @param name
	 *            - String with the name to save in database
	 * @param sigType
	 *            - long with PVOSignature Id
	 * @return - True, if update was successful; otherwise, false.
	 */
	public static boolean updatePVOSignatureName(SQLiteDatabase db, String name, long sigType) {
		// The id column is rewritten with its own value; only Name effectively changes.
		return db.update(TABLENAME, getPVOSignatureNameDataValues(name, sigType), COLUMNNAME_PVOSIGNATUREID + " = ?",
				new String[] { Long.toString(sigType) }) > 0;
	}

	/**
	 * Get PVOSignatureName from database
	 * 
	 * @param db
	 *            - Common database SQLiteDatabase adapter
	 * @param sigType
	 *            - long value of PVOSignature Id
	 * @return - signature name string if exists or null otherwise.
	 */
	public static String getPVOSignatureName(SQLiteDatabase db, long sigType) {
		// Returns null both when no row exists and when reading the row throws.
		Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_PVOSIGNATUREID + " = ?", new String[] { Long.toString(sigType) }, null, null,
				null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getString(COLUMN_SIGNATURENAME);
			} else
				return null;

		} catch (Exception ex) {
			// a failed read is reported as no name
		} finally {
			cursor.close();
		}

		return null;
	}

	/**
	 * Delete from database
	 * 
	 * @param db
	 *            - Common database SQLiteDatabase adapter
	 * @param sigType
	 *            - short value of PVOSignature Id
	 * @return - True if operation was successful, False otherwise
	 */
	public static boolean deletePVOSignatureName(SQLiteDatabase db, short sigType) {
		// The short parameter limits this method to ids in the short range.
		return db.delete(TABLENAME, COLUMNNAME_PVOSIGNATUREID + " = ?", new String[] { Long.toString(sigType) }) > 0;
	}

	/**
	 * Creates an object with values to insert into the database
	 * 
	 * @param name
	 *            - String with the name to save in database
	 * @param sigType
	 *            - long with PVOSignature Id
	 * @return - ContentValues object
	 */
	private static ContentValues getPVOSignatureNameDataValues(String name, long sigType) {
		ContentValues values = new ContentValues();

		values.put(COLUMNNAME_PVOSIGNATUREID, sigType);
		values.put(COLUMNNAME_SIGNATURENAME, name);

		return values;
	}

}
