package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Each row pairs a room with an item listed under it.
 */
public class MasterItemListDao {

    public static final String TABLE_NAME = "MasterItemList";
    public static final String COLUMN_NAME_ROOM_ID = "RoomId";
    public static final String COLUMN_NAME_ITEM_ID = "ItemId" ;

    /**
     * @param db the permanent database to get data from
     * @param roomId Id of the room the item is listed under
     * @param itemId Id of the item that will be included in the category
     */
    public static long saveEntry(SQLiteDatabase db, long roomId, long itemId){
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME_ROOM_ID, roomId);
        cv.put(COLUMN_NAME_ITEM_ID, itemId);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so callers must check
        // the result.
        return db.insert(TABLE_NAME, null, cv);
    }

}
