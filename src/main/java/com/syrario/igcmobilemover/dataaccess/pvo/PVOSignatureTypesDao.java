/*
 * Looks up the Description text for one signature type id in the PVOSignatureTypes table of the
 * separate Pricing.db file, opening and closing that database on every call and returning null
 * when no row matches.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.MMApplication;

public class PVOSignatureTypesDao {

	
	public static final String TABLENAME = "PVOSignatureTypes";
	public static final String COLUMNNAME_PVOSIGNATUREID = "PVOSignatureID";	
	public static final String COLUMNNAME_DESCRIPTION = "Description";	

	public static final String[] ALLCOLUMNS = new String[] { COLUMNNAME_DESCRIPTION };
	

	public static String getPVOSignatureDescription(int pvoSignatureID) {
		
		// The database is opened read-only for this one query, so callers pass no handle; adding
		// the two flags equals OR-ing them because they are distinct bits.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS + SQLiteDatabase.OPEN_READONLY);
		String result = null;
		Cursor cursor = db.query(TABLENAME, new String[] { COLUMNNAME_DESCRIPTION }, COLUMNNAME_PVOSIGNATUREID + " = ?", new String[] { Integer.toString(pvoSignatureID) }, null, null, null);
		try {
			if (cursor.moveToNext()) {
				result = cursor.getString(0);
			}			
		} finally {
			cursor.close();		
			db.close();
		}
		 
		return result;
	}

	
	
}
