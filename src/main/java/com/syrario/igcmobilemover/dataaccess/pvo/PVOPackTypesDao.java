package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVOPackTypes;

/**
 * Access to the packing types (table PVOPackTypes), like PVOLoadTypesDao for load types.
 */
public class PVOPackTypesDao {
	public static final String TABLENAME = "PVOPackTypes";
	public static final String COLUMNNAME_PACKTYPEID = "PackTypeID";
	public static final String COLUMNNAME_PACKDESCRIPTION = "PackDescription";

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public static Cursor getPVOPackTypesCursor(SQLiteDatabase db) {
		return db.rawQuery("SELECT " + COLUMNNAME_PACKTYPEID + " AS _id, " + COLUMNNAME_PACKDESCRIPTION + " FROM " + TABLENAME, null);
	}

	/**
	 * Exact match on the description; null when none matches.
	 */
	public static PVOPackTypes getPVOPackTypeFromDescription(SQLiteDatabase db, String description) {
		Cursor cur = db.query(TABLENAME, new String[] { COLUMNNAME_PACKTYPEID, COLUMNNAME_PACKDESCRIPTION },
				COLUMNNAME_PACKDESCRIPTION + " = ?", new String[] { description }, null, null, null);
		try {
			if (!cur.moveToNext()) {
				return null;
			}
			PVOPackTypes packType = new PVOPackTypes();
			packType.setPackTypeID(cur.getLong(0));
			packType.setPackTypeDescription(cur.getString(1));
			return packType;
		} finally {
			cur.close();
		}
	}
}
