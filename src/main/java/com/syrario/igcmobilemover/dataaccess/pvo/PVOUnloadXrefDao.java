/*
 * Links unload records to load records in a cross-reference table: one call inserts a load/unload
 * ID pair, and the other removes every pair for a given load ID.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class PVOUnloadXrefDao {

	public static final String TABLENAME = "PVOInventoryUnloadLoadXref";

	public static final int COLUMN_PVOUNLOADID = 0;

	public static final int COLUMN_PVOLOADID = 1;

	public static void createUnloadToLoadXRef(SQLiteDatabase db, long loadID, long unloadID) {

		ContentValues cv = new ContentValues();

		cv.put("PVOLoadID", loadID);

		cv.put("PVOUnloadID", unloadID);

		db.insert(TABLENAME, null, cv);

	}

	/**
	 * Only the cross-reference rows are removed here. The load and unload records themselves are
	 * not touched.
	 */
	public static void deleteUnloadToLoadXRefByLoadId(SQLiteDatabase db, long loadID) {
		db.delete(TABLENAME, "PVOLoadID = ?", new String[] { Long.toString(loadID) });
	}
}
