/*
 * Reads and writes rooms, whose ids and flags live in Rooms and whose display names live in
 * RoomDescription, joined on RoomID. A room either belongs to one customer or has a null
 * CustomerID and is shared by all. Most queries take both kinds and add the predicate built by
 * getLangAndListIDSelectByCustomerID on aliases r and d. Methods that return a Cursor leave it
 * open for the caller, and addRoom allocates new ids itself from both tables.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOLocationsDao;
import com.syrario.igcmobilemover.datamodel.RoomSummary;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLocations;

import java.util.ArrayList;
import java.util.List;

public class RoomDao extends BaseDao {

    public static final String TABLE_NAME = "Rooms";

    private static final String VIEW_NAME = "RoomsView";

    public static final String COLUMN_NAME_ROOM_ID = "RoomID";

    public static final String COLUMN_NAME_ROOM_NAME = "Description";

    public static final String COLUMN_NAME_LANGUAGECODE = "LanguageCode";

    public static final String COLUMN_NAME_HIDDEN = "Hidden";

    public static final String COLUMN_NAME_PVOLOCATIONID = "PVOLocationID";

    public static final String COLUMN_NAME_ITEMLISTID = "ItemListID";

    public static final String COLUMN_NAME_CUSTOMER_ID = "CustomerID";

    /**
     * RoomID and Description sit at positions 0 and 1 in cursors from getRooms, which
     * populateRoomSummary relies on.
     */
    public static final int COLUMN_ROOMID = 0;

    public static final int COLUMN_ROOMNAME = 1;

    public static final int COLUMN_HIDDEN = 2;

    public static final int COLUMN_PVOLOCATIONID = 3;

    public static final int COLUMN_CUSTOMER_ID = 4;

    /**
     * Matches the description exactly with SQL = and returns the first room id found, or -1 when
     * no shared or customer-owned room has that name.
     */
    public static long getRoomID(SQLiteDatabase db, String roomName, long customerID) {

        Cursor c = db.rawQuery("SELECT r." + RoomDao.COLUMN_NAME_ROOM_ID
                + " FROM Rooms r JOIN RoomDescription d ON r.RoomID = d.RoomID "
                + " WHERE " + " (r." + RoomDao.COLUMN_NAME_CUSTOMER_ID + " IS NULL OR r."
                + RoomDao.COLUMN_NAME_CUSTOMER_ID + " = " + String.valueOf(customerID) + ")" + " AND d."
                + RoomDao.COLUMN_NAME_ROOM_NAME + " = " + convertStringForSQL(roomName, false) + " AND "
                + RoomDao.getLangAndListIDSelectByCustomerID(customerID, "r", "d"), null);

        try {
            while (c.moveToNext()) {
                return c.getLong(0);
            }

            return -1;
        } finally {
            c.close();
        }
    }

    /**
     * Takes the first description for the id with no language filter; returns an empty string when
     * the room is unknown.
     */
    public static String getRoomName(SQLiteDatabase db, long roomID) {

        Cursor c = db.rawQuery(
				"SELECT d." + RoomDao.COLUMN_NAME_ROOM_NAME + " FROM "
						+ "Rooms r JOIN RoomDescription d ON r.RoomID = d.RoomID " +
						" WHERE r." + RoomDao.COLUMN_NAME_ROOM_ID + " = " + Long.toString(roomID),
				null
		);

        try {
            while (c.moveToNext()) {
                return c.getString(0);
            }
        } finally {
            c.close();
        }

        return "";
    }
    
	/**
	 * Passes -1 as the location id, so the general room list results unless that lookup returns a
	 * location that limits items.
	 */
	public static Cursor getRooms(SQLiteDatabase db, long customerID) {
		return getRooms(db, customerID, -1);
	}
	
    public static Cursor getRooms(SQLiteDatabase db, long customerID, long pvoLocationID) {
    	if (db == null) {
    		throw new NullPointerException();
    	}
    	
    	PVOLocations pvoLocation = PVOLocationsDao.getPVOLocationFromID(db, pvoLocationID);
    	
        Cursor cursor;
        // A location that limits items shows only its own rooms, hidden ones included; otherwise
        // all non-hidden rooms are listed. Both branches sort by description ignoring case.
        if ((pvoLocation != null) && pvoLocation.getLimitItems()) {
            cursor = db.rawQuery(
                    "SELECT r.RoomID,d.Description,r.RoomID AS _id "
							+ "FROM Rooms r JOIN RoomDescription d ON r.RoomID = d.RoomID "
							+ "WHERE r.PVOLocationID = " + Long.toString(pvoLocationID) +
                            " AND (r.CustomerID IS NULL OR r.CustomerID = " + String.valueOf(customerID) + ")" +
                            " AND " + RoomDao.getLangAndListIDSelectByCustomerID(customerID, "r", "d") +
                            " ORDER BY d.Description COLLATE NOCASE",
                    null
            );

        } else {
            cursor = db.rawQuery(
                    "SELECT r.RoomID, d.Description, r.RoomID AS _id "
							+ " FROM Rooms r JOIN RoomDescription d ON r.RoomID = d.RoomID " +
							" WHERE r.Hidden != 1 " +
							" AND (r.CustomerID IS NULL OR r.CustomerID = " + String.valueOf(customerID) + ")" +
							" AND " + RoomDao.getLangAndListIDSelectByCustomerID(customerID, "r", "d") +
							" ORDER BY d.Description COLLATE NOCASE",
                    null
            );
        }

        return cursor;
    }

	/**
	 * Reads only the first two cursor columns into RoomSummary objects and closes the cursor.
	 */
	public static List<RoomSummary> getAllRoomsList(SQLiteDatabase db, long customerID) {
        List<RoomSummary> list = new ArrayList<>();
        Cursor c = getRooms(db, customerID);
        try {
            while(c.moveToNext()) {
                list.add(RoomDao.populateRoomSummary(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static RoomSummary populateRoomSummary(Cursor c) {
        RoomSummary room = new RoomSummary();
        room.setRoomId(c.getLong(COLUMN_ROOMID));
        room.setRoomName(c.getString(COLUMN_ROOMNAME));
        return room;
    }

    /**
     * RoomName appends ' - (hidden)' to hidden rooms, so a hidden room described Kitchen reads
     * "Kitchen - (hidden)". Hidden rooms appear only when showHidden is true. Unlike getRooms,
     * there is no CustomerID filter beyond the shared predicate.
     */
    public static Cursor getRoomsForMaintenance(SQLiteDatabase db, long customerID, boolean showHidden) {
    	if (showHidden) {
	        return db.rawQuery(
					"SELECT r." + RoomDao.COLUMN_NAME_ROOM_ID + " AS _id, "
							+ " d.Description || CASE WHEN HIDDEN = 1 THEN ' - (hidden)' ELSE '' END AS RoomName, "
							+ " r." + RoomDao.COLUMN_NAME_HIDDEN
							+ " FROM Rooms r JOIN RoomDescription d ON r.RoomID = d.RoomID "
							+ " WHERE " + RoomDao.getLangAndListIDSelectByCustomerID(customerID, "r", "d")
							+ " ORDER BY d." + COLUMN_NAME_ROOM_NAME + " COLLATE NOCASE",
					null
			);
    	}
    	
    	return db.rawQuery(
				"SELECT r." + RoomDao.COLUMN_NAME_ROOM_ID + " AS _id, "
						+ " d.Description || CASE WHEN HIDDEN = 1 THEN ' - (hidden)' ELSE '' END AS RoomName, "
						+ " r." + RoomDao.COLUMN_NAME_HIDDEN
						+ " FROM Rooms r JOIN RoomDescription d ON r.RoomID = d.RoomID "
						+ " WHERE r.Hidden != 1 "
						+ " AND " + RoomDao.getLangAndListIDSelectByCustomerID(customerID, "r", "d")
						+ " ORDER BY d." + COLUMN_NAME_ROOM_NAME + " COLLATE NOCASE",
				null
		);
    }

    public static void hideUnhideRoom(SQLiteDatabase db, boolean hide, long roomID) {
        ContentValues cv = new ContentValues();
        cv.put(RoomDao.COLUMN_NAME_HIDDEN, hide ? 1 : 0);

        db.update(RoomDao.TABLE_NAME, cv, RoomDao.COLUMN_NAME_ROOM_ID + " = ?",
				new String[]{
				Long.toString(roomID)
				}
		);
    }

	/**
	 * Item list rows go first because their subquery finds the customer's rooms through Rooms;
	 * deleting the rooms first would leave those items behind. Shared rooms with a null CustomerID
	 * are not touched.
	 */
	public static void deleteRoomsForCustomer(SQLiteDatabase db, long customerID) {
		if (db == null) {
			throw new NullPointerException();
		}	
		
		db.delete("MasterItemList",
				"RoomId IN" +
				"(SELECT " + 
				RoomDao.COLUMN_NAME_ROOM_ID +
				" FROM " +
				RoomDao.TABLE_NAME +
				" WHERE " +
				RoomDao.COLUMN_NAME_CUSTOMER_ID +
				" = ?)", 
				new String[] { String.valueOf(customerID) });
		
		db.delete(RoomDao.TABLE_NAME, RoomDao.COLUMN_NAME_CUSTOMER_ID + " = ?", new String[] { String.valueOf(customerID) });	
	}
	
	public static long addRoom(SQLiteDatabase db, String roomName, long customerID) {

		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_HIDDEN, 0);
		// A customerID of zero or less stores NULL, which makes the room shared.
		values.put(COLUMN_NAME_CUSTOMER_ID, (customerID <= 0 ? null : customerID));
		values.put(COLUMN_NAME_ITEMLISTID, CustomerDao.getCurrentItemListID(db, customerID));

		long roomID;

		Cursor c_maxroom = db.rawQuery("SELECT MAX(RoomID) FROM Rooms", null);
		c_maxroom.moveToFirst();
		int maxRoom = c_maxroom.getInt(0);
		c_maxroom.close();

		Cursor c_maxrdesc = db.rawQuery("SELECT MAX(RoomID) FROM RoomDescription", null);
		c_maxrdesc.moveToFirst();
		int maxRDesc = c_maxrdesc.getInt(0);
		c_maxrdesc.close();

		// new id follows the highest id used in either table
		if (maxRoom >= maxRDesc) {
			roomID = maxRoom;
			roomID++;
		} else {
			roomID = maxRDesc;
			roomID++;
		}

		values.put(COLUMN_NAME_ROOM_ID, roomID);
		db.insertOrThrow(TABLE_NAME, null, values);
		// The description is written in the customer's language code after the Rooms row exists.
		int languageCode = CustomerDao.getLanguageCode(db, customerID);
		db.execSQL("INSERT INTO RoomDescription (RoomID"
				+ ", LanguageCode,"
				+ "Description) VALUES ("
				+ String.valueOf(roomID) + ", "
				+ String.valueOf(languageCode)
				+ "," + convertStringForSQL(roomName, false) + ") ");

		return roomID;
	}


}
