/*
 * Keeps one optional alias per customer and room in RoomAlias, keyed by CustomerID and RoomID.
 * Saving a null or empty alias deletes the row; otherwise an existing row is updated or a new one
 * inserted.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.dataaccess.BaseDao;

public class RoomAliasDao extends BaseDao {

	/**
	 * Returns the first matching alias, or null when none exists.
	 */
	public static String getRoomAlias(SQLiteDatabase db, long customerID, long roomID) {
	
		String sql = "SELECT Alias FROM RoomAlias WHERE CustomerID = " + customerID + " AND RoomID = " + roomID;
		
		Cursor c = db.rawQuery(sql, null);
		
		try {
			while (c.moveToNext()) {
				return c.getString(0);
			}
			return null;
		} finally {
			c.close();
		}			
	}	
	
	
	public static void saveRoomAlias(SQLiteDatabase db, String alias, long customerID, long roomID) {
		if (AndroidUtils.isStringNullOrEmpty(alias)) {
			db.execSQL("DELETE FROM RoomAlias WHERE CustomerID = " + customerID + " AND RoomID = " + roomID);
			return;
		}

		String sql = "SELECT COUNT(*) FROM RoomAlias WHERE CustomerID = " + customerID + " AND RoomID = " + roomID;
		
		// totalZones holds the count of RoomAlias rows for this customer and room.
		int totalZones = getIntValueFromQuery(db, sql, null);
		
		if (totalZones > 0 ) {
			sql = "UPDATE RoomAlias SET Alias = " + convertStringForSQL(alias, false) + " WHERE CustomerID = " +
					customerID + " AND RoomID = " + roomID;
		} else {
			sql = "INSERT INTO RoomAlias (Alias, CustomerID, RoomID) VALUES (" + 
					convertStringForSQL(alias, false) + ", " + customerID + ", " + roomID + ")";
		}
		
		db.execSQL(sql);		
	}

	public static void clearRoomAlias(SQLiteDatabase db, long customerID, long roomID) {
		db.execSQL("DELETE FROM RoomAlias WHERE CustomerID = " + customerID + " AND RoomID = " + roomID);	
	}
	
}
