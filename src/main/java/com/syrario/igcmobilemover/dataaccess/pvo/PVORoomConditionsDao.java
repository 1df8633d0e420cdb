/*
 * Saves and loads the condition recorded for a room within a PVO load, one row per condition in
 * PVORoomConditions. Writes go through getPVORoomConditionValues, which maps the model to columns
 * but leaves out the id, so the database assigns it on insert and an update never changes it.
 * getRoomCondition left-joins PVORoomFloorTypes so that the floor description comes back in the
 * same row and is placed on the condition's floor type. getRoomConditionId fetches only the id,
 * returning -1 when none is stored.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVOFloorType;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomCondition;

public class PVORoomConditionsDao {

    public final static String TABLENAME = "PVORoomConditions";
    public final static String COLUMNNAME_ROOMCONDITIONID = "PVORoomConditionID";
    public final static String COLUMNNAME_PVOLOADID = "PVOLoadID";
    public final static String COLUMNNAME_ROOMID = "RoomID";
    public final static String COLUMNNAME_FLORTYPEID = "FloorTypeID";
    public final static String COLUMNNAME_HASDAMAGE = "HasDamage";
    public final static String COLUMNNAME_DAMAGEDETAIL = "DamageDetail";

    /**
     * These indices match ALLCOLUMNS and the first six columns of getRoomCondition's SELECT; the
     * joined description sits at index 6, which is ALLCOLUMNS.length.
     */
    public final static int COLUMN_ROOMCONDITIONID = 0;
    public final static int COLUMN_PVOLOADID = 1;
    public final static int COLUMN_ROOMID = 2;
    public final static int COLUMN_FLORTYPEID = 3;
    public final static int COLUMN_HASDAMAGE = 4;
    public final static int COLUMN_DAMAGEDETAIL = 5;

    public final static String[] ALLCOLUMNS = {
            COLUMNNAME_ROOMCONDITIONID, COLUMNNAME_PVOLOADID, COLUMNNAME_ROOMID, COLUMNNAME_FLORTYPEID, COLUMNNAME_HASDAMAGE, COLUMNNAME_DAMAGEDETAIL
    };

    /**
     * SQLiteDatabase.insert returns -1 on failure, so a positive row id means the row was written.
     */
    public static boolean insertPVORoomCondition(SQLiteDatabase db, PVORoomCondition roomCondition) {
        ContentValues values = getPVORoomConditionValues(roomCondition);
        long id = db.insert(TABLENAME, null, values);

        return (id > 0);
    }

    /**
     * Rows are matched on the condition's own id, and the result is true only when at least one
     * row changed.
     */
    public static boolean updateRoomCondition(SQLiteDatabase db, PVORoomCondition roomCondition) {
        ContentValues values = getPVORoomConditionValues(roomCondition);
        String where = "" + COLUMNNAME_ROOMCONDITIONID + " = ?";
        return (db.update(TABLENAME, values, where,
                new String[]{Long.toString(roomCondition.getId())}) > 0);
    }

    /**
     * The arguments are in (roomId, loadId) order, the reverse of getRoomConditionId, and the
     * result is null when no row matches.
     */
    public static PVORoomCondition getRoomCondition(SQLiteDatabase db, long roomId, long loadId) {
        PVORoomCondition roomCondition = null;
        // FloorTypeID is qualified with R because both tables have that column, and the LEFT JOIN
        // keeps a condition whose floor type has no match, leaving its description null.
        String query = "SELECT PVORoomConditionID, PVOLoadID, RoomID, R.FloorTypeID, HasDamage, DamageDetail, F.Description " +
                "FROM PVORoomConditions R LEFT JOIN PVORoomFloorTypes F ON R.FloorTypeID = F.FloorTypeID " +
                "WHERE RoomID = ? AND PVOLoadID = ?";
        Cursor cursor = db.rawQuery(query,
                new String[]{Long.toString(roomId), Long.toString(loadId)});
        try {
            if (cursor.moveToNext()) {
                roomCondition = createPVOLoadFromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
        return roomCondition;
    }

    /**
     * Get RoomCondition id for a specified load and room.
     *
     * @return the room condition id, or -1 if none found
     */
    public static long getRoomConditionId(SQLiteDatabase db, long loadId, long roomId) {
        // Stays -1 when no condition exists for this load and room.
        long RoomConditionId = -1;
        String query = "SELECT PVORoomConditionID FROM PVORoomConditions WHERE PVOLoadID = ? AND RoomID = ?";
        Cursor cursor = db.rawQuery(query,
                new String[]{Long.toString(loadId), Long.toString(roomId)});
        try {
            if (cursor.moveToNext()) {
                RoomConditionId = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return RoomConditionId;
    }


    private static ContentValues getPVORoomConditionValues(PVORoomCondition roomCondition) {
        ContentValues values = new ContentValues();
        values.put(PVORoomConditionsDao.COLUMNNAME_PVOLOADID, roomCondition.getPVOLoadID());
        values.put(PVORoomConditionsDao.COLUMNNAME_ROOMID, roomCondition.getRoomID());
        // A condition with no floor type is stored with floor type id 0.
        if (roomCondition.getPVOFloorType() != null) {
            values.put(PVORoomConditionsDao.COLUMNNAME_FLORTYPEID, roomCondition.getPVOFloorType().getFloorId());
        } else {
            values.put(PVORoomConditionsDao.COLUMNNAME_FLORTYPEID, 0);
        }
        // The boolean is stored as 1 or 0 and read back by comparing with 1.
        values.put(PVORoomConditionsDao.COLUMNNAME_HASDAMAGE, roomCondition.isHasDamage() ? 1 : 0);
        values.put(PVORoomConditionsDao.COLUMNNAME_DAMAGEDETAIL, roomCondition.getDamageDetail());

        return values;
    }

    /**
     * Fills an existing condition with default floor and damage values, takes the floor
     * description from column 1, and marks the condition as new.
     */
    private static final PVORoomCondition createPVOLoadFromCursor(Cursor cursor, PVORoomCondition roomCondition) {
        roomCondition.setPVOFloorType(new PVOFloorType());
        roomCondition.getPVOFloorType().setNewFlag(false);
        roomCondition.getPVOFloorType().setFloorId(0L);
        roomCondition.setHasDamage(false);
        roomCondition.setDamageDetail("");
        roomCondition.getPVOFloorType().setFloorDescription(cursor.getString(1));
        roomCondition.setNewFlag(true);
        return roomCondition;
    }

    private static final PVORoomCondition createPVOLoadFromCursor(Cursor cursor) {
        PVORoomCondition roomCondition = new PVORoomCondition();
        roomCondition.setId(cursor.getLong(PVORoomConditionsDao.COLUMN_ROOMCONDITIONID));
        roomCondition.setPVOLoadID(cursor.getLong(PVORoomConditionsDao.COLUMN_PVOLOADID));
        roomCondition.setRoomID(cursor.getLong(PVORoomConditionsDao.COLUMN_ROOMID));
        // If reading the floor id throws, the stack trace is printed and the remaining columns are
        // still mapped.
        try {
            long id = cursor.getLong(PVORoomConditionsDao.COLUMN_FLORTYPEID);
            roomCondition.setPVOFloorType(new PVOFloorType());
            roomCondition.getPVOFloorType().setFloorId(id);
            roomCondition.getPVOFloorType().setNewFlag(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        roomCondition.setHasDamage((cursor.getInt(PVORoomConditionsDao.COLUMN_HASDAMAGE) == 1));
        roomCondition.setDamageDetail(cursor.getString(PVORoomConditionsDao.COLUMN_DAMAGEDETAIL));
        // The description is attached only when a floor type object is present.
        if (roomCondition.getPVOFloorType() != null) {
            // The joined floor description follows the table's own columns.
            roomCondition.getPVOFloorType().setFloorDescription(cursor.getString(ALLCOLUMNS.length));
        }
        // A row read from the table is marked as not new.
        roomCondition.setNewFlag(false);
        return roomCondition;
    }
}
