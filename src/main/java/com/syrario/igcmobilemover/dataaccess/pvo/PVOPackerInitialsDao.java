package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The packers' initials a driver keeps for marking items (table PVOPackerInitials).
 */
public class PVOPackerInitialsDao {
	public static final String TABLENAME = "PVOPackerInitials";
	public static final String COLUMNNAME_INITIALS = "Initials";

	/**
	 * All initials in alphabetical order.
	 */
	public static List<String> getAllPackersInitials(SQLiteDatabase db) {
		List<String> initials = new ArrayList<String>();
		Cursor cur = db.query(TABLENAME, new String[] { COLUMNNAME_INITIALS }, null, null, null, null, COLUMNNAME_INITIALS);
		try {
			while (cur.moveToNext()) {
				initials.add(cur.getString(0));
			}
		} finally {
			cur.close();
		}
		return initials;
	}

	public static boolean packerInitialsExist(SQLiteDatabase db, String initials) {
		Cursor cur = db.query(TABLENAME, new String[] { COLUMNNAME_INITIALS }, COLUMNNAME_INITIALS + " = ?", new String[] { initials }, null, null, null);
		try {
			return cur.getCount() > 0;
		} finally {
			cur.close();
		}
	}

	public static long savePackersInitials(SQLiteDatabase db, String initials) {
		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_INITIALS, initials);
		return db.insertOrThrow(TABLENAME, null, values);
	}

	public static boolean deletePackersInitials(SQLiteDatabase db, String initials) {
		return db.delete(TABLENAME, COLUMNNAME_INITIALS + " = ?", new String[] { initials }) > 0;
	}
}
