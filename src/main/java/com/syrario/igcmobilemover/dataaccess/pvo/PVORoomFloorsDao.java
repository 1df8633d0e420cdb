package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVOLoadTypes;

import java.util.ArrayList;
import java.util.List;

public class PVORoomFloorsDao {

    public final static String TABLENAME = "PVORoomFloorTypes";
    public final static String COLUMNNAME_ROOMFLOORTYPEID = "FloorTypeID";
    public final static String COLUMNNAME_ROOMFLOORDESCRIPTION = "Description";

    public final static int COLUMN_ROOMFLOORTYPEID = 0;
    public final static int COLUMN_ROOMFLOORDESCRIPTION = 1;

    public final static String[] ALLCOLUMNS = {
            COLUMNNAME_ROOMFLOORTYPEID, COLUMNNAME_ROOMFLOORDESCRIPTION
    };

    /**
     * Simple method to get the list of room floor types.
     *
     * @param db the database
     * @return the floor type list.
     */
    public static List<PVOLoadTypes> getPVORoomFloorTypes(SQLiteDatabase db) {
        List<PVOLoadTypes> loadTypes = new ArrayList<PVOLoadTypes>();
        Cursor cursor = getPVORoomFloorTypesCursor(db);
        try {
            while (cursor.moveToNext()) {
                loadTypes.add(createRoomFloorTypesFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return loadTypes;
    }

    /**
     * Get the room floor types cursor.
     *
     * @param db the database
     * @return the cursor.
     */
    public static Cursor getPVORoomFloorTypesCursor(SQLiteDatabase db) {
        // The id is aliased as _id because Android cursor adapters require a column with that
        // name.
        String query = "SELECT " + COLUMNNAME_ROOMFLOORTYPEID + " AS _id" + ", " + COLUMNNAME_ROOMFLOORDESCRIPTION +
                " FROM " + TABLENAME;
        // The caller owns this cursor and must close it.
        return db.rawQuery(query, null);
    }

    /**
     * Get a new room floor type object from a room floor types cursor.
     *
     * @param cursor the cursor.
     * @return the new room flor type object.
     */
    private static PVOLoadTypes createRoomFloorTypesFromCursor(Cursor cursor) {
        PVOLoadTypes pvoLoadTypes = new PVOLoadTypes();
        // Floor types are carried in PVOLoadTypes objects. Positions 0 and 1 match the _id and
        // Description order of the SELECT.
        pvoLoadTypes.setloadTypeID(cursor.getLong(COLUMN_ROOMFLOORTYPEID));
        pvoLoadTypes.setloadTypeDescriptiong(cursor.getString(COLUMN_ROOMFLOORDESCRIPTION));
        return pvoLoadTypes;
    }
}
