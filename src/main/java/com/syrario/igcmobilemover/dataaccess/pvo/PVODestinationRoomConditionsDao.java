/*
 * Persists the condition recorded for each room at a destination unload: floor type, whether there
 * is damage, and a damage note. Writes turn a PVORoomCondition into ContentValues through one
 * helper. Reads turn a cursor row back into a PVORoomCondition, joining in the floor type's
 * description. Rows are found by the pair of unload id and room id, while updates go by the
 * condition's own id, and getPVODestinationRoomSummaries lists an unload's rooms with their names.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOFloorType;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomCondition;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomSummary;

import java.util.ArrayList;
import java.util.List;

public class PVODestinationRoomConditionsDao extends BaseDao{
	public static final String TABLENAME = "PVODestinationRoomConditions";
	public static final String COLUMNNAME_ROOMCONDITIONID = "PVODestinationRoomConditionsID";
	public static final String COLUMNNAME_PVOUNLOADID = "PVOUnloadID";
	public static final String COLUMNNAME_ROOMID = "RoomID"; 
	public static final String COLUMNNAME_FLORTYPEID = "FloorTypeID";
	public static final String COLUMNNAME_HASDAMAGE = "HasDamage";
	public static final String COLUMNNAME_DAMAGEDETAIL = "DamageDetail";
	
	public static final String[] ALLCOLUMNS = new String[] {
		COLUMNNAME_ROOMCONDITIONID,
		COLUMNNAME_PVOUNLOADID,
		COLUMNNAME_ROOMID,
		COLUMNNAME_FLORTYPEID,
		COLUMNNAME_HASDAMAGE,
		COLUMNNAME_DAMAGEDETAIL
	};
	/**
	 * Positions within ALLCOLUMNS. getRoomCondition selects these six in the same order and adds
	 * the floor description at index 6, which equals ALLCOLUMNS.length and is read that way.
	 */
	public static final int COLUMN_ROOMCONDITIONID = 0;
	public static final int COLUMN_PVOUNLOADID = 1;
	public static final int COLUMN_ROOMID = 2;
	public static final int COLUMN_FLORTYPEID = 3;
	public static final int COLUMN_HASDAMAGE = 4;
	public static final int COLUMN_DAMAGEDETAIL = 5;
	
	/**
	 * The id column is left out, so inserts get a database-assigned id and updates never change
	 * it. A missing floor type is stored as 0, and the damage flag as 1 or 0.
	 */
	private static ContentValues getPVORoomConditionValues(PVORoomCondition pvoRoomTypes) {
		ContentValues pvoRoomTypesCV = new ContentValues();
		pvoRoomTypesCV.put(COLUMNNAME_PVOUNLOADID, pvoRoomTypes.getPVOUnloadID());
		pvoRoomTypesCV.put(COLUMNNAME_ROOMID, pvoRoomTypes.getRoomID());
		if(pvoRoomTypes.getPVOFloorType() != null){
			pvoRoomTypesCV.put(COLUMNNAME_FLORTYPEID,pvoRoomTypes.getPVOFloorType().getFloorId());
		}else{
			pvoRoomTypesCV.put(COLUMNNAME_FLORTYPEID,0);
		}
		pvoRoomTypesCV.put(COLUMNNAME_HASDAMAGE,pvoRoomTypes.isHasDamage() ? 1: 0);
		pvoRoomTypesCV.put(COLUMNNAME_DAMAGEDETAIL,pvoRoomTypes.getDamageDetail());
		return pvoRoomTypesCV;
	}

	
	
	/**
	 * SQLiteDatabase.insert returns -1 on failure, so any positive row id counts as success.
	 */
	public static boolean insertPVORoomCondition(SQLiteDatabase db,
			PVORoomCondition pvoRoomType)  {
		long rowID;		
		ContentValues pvoRoomTypesCV;
		pvoRoomTypesCV = getPVORoomConditionValues(pvoRoomType);
		rowID = db.insert(TABLENAME, null, pvoRoomTypesCV);
		return rowID > 0;
	}

	/**
	 * Matches on the condition's getId(); returns false when no row has that id.
	 */
	public static boolean updateRoomCondition(SQLiteDatabase db,
			PVORoomCondition pvoRoomCondition) {
		ContentValues cv = getPVORoomConditionValues(pvoRoomCondition);
		return db.update(TABLENAME, cv, COLUMNNAME_ROOMCONDITIONID + " = ?", new String[] {Long.toString(pvoRoomCondition.getId())}) > 0;
	}

	/**
	 * Returns the first condition for the room and unload, or null if none. The LEFT JOIN keeps a
	 * condition whose floor type has no PVORoomFloorTypes row, leaving its description null.
	 */
	public static PVORoomCondition getRoomCondition(SQLiteDatabase db, long roomID,
			long pvoUnloadID) {
		String query = "SELECT PVODestinationRoomConditionsID, PVOUnloadID, RoomID, R.FloorTypeID, HasDamage, DamageDetail, F.Description "
					 + "FROM PVODestinationRoomConditions R "
					 + "LEFT JOIN PVORoomFloorTypes F ON R.FloorTypeID = F.FloorTypeID "
					 + "WHERE RoomID = ? AND PVOUnloadID = ?";
		Cursor c = db.rawQuery(query, new String[] {Long.toString(roomID),Long.toString(pvoUnloadID)});
		try {
			if (c.moveToNext()) {
				return createPVOLoadFromCursor( c);
			}
			return null;
		} finally {
			c.close();
		}
	}

	/**
	 * Builds one summary per result row, with the item count fixed at 0 and the name taken from
	 * RoomDescription. Names are filtered by the customer's language and list through the BaseDao
	 * clause, and DISTINCT covers the whole selected row, not only RoomID.
	 */
	public static List<PVORoomSummary> getPVODestinationRoomSummaries(SQLiteDatabase db,
			long customerID, long pvoUnloadID) {
		final String queryString = 
			"SELECT DISTINCT(d.RoomID), d.PVOUnloadID, rd.Description "+
			" FROM PVODestinationRoomConditions d "+
			" JOIN Rooms r ON r.RoomID = d.RoomID "+
			" JOIN RoomDescription rd ON r.RoomID = rd.RoomID "+ 
			" WHERE d.PVOUnloadID = " + pvoUnloadID + " AND " + getLangAndListIDSelectByCustomerID(customerID, "r", "rd");
		List<PVORoomSummary> roomSummaries = new ArrayList<PVORoomSummary>();
		Cursor c = null;
		try {
			c = db.rawQuery(queryString, null);
			while (c.moveToNext()) {
				PVORoomSummary roomSummary = new PVORoomSummary();
				roomSummary.setRoomId(c.getLong(0));
				roomSummary.setItemCount(0);
				roomSummary.setRoomName(c.getString(2));
				roomSummaries.add(roomSummary);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return roomSummaries;
	}

	/**
	 * Returns -1 when no condition exists for the unload and room.
	 */
	public static long getRoomConditionId(SQLiteDatabase db,
			long pvoUnloadID, long roomID) {
		String query = "SELECT PVODestinationRoomConditionsID FROM "
			+ "PVODestinationRoomConditions WHERE PVOUnloadID = ? AND RoomID = ?";
		Cursor c = db.rawQuery(query, new String[] {Long.toString(pvoUnloadID),Long.toString(roomID)});
		try {
			if (c.moveToNext()) {
				return c.getLong(0);
			}
			return -1;
		} finally {
			c.close();
		}
		
	}

	public static boolean deleteDestinationRoom(SQLiteDatabase db,
			long pvoUnloadID, long roomID) {
		return db.delete(TABLENAME, COLUMNNAME_PVOUNLOADID + " = ? AND " + COLUMNNAME_ROOMID + " = ?",
				new String[] {Long.toString(pvoUnloadID),Long.toString(roomID)}) > 0;
	}
	
	/**
	 * The floor type object is created only after column 3 is read. If that read throws, the error
	 * is printed and the floor type stays as the new condition left it, which the later null check
	 * allows for. A condition read this way is marked as not new.
	 */
	private final static PVORoomCondition createPVOLoadFromCursor(Cursor c) {
		PVORoomCondition pvoInventoryItem = new PVORoomCondition();
		pvoInventoryItem.setId(c.getLong(0));
		pvoInventoryItem.setPVOUnloadID(c.getLong(1));
		pvoInventoryItem.setRoomID(c.getLong(2));
		try{
			long floorTypeID = c.getLong(3);
			pvoInventoryItem.setPVOFloorType(new PVOFloorType());
			pvoInventoryItem.getPVOFloorType().setFloorId(floorTypeID);
			pvoInventoryItem.getPVOFloorType().setNewFlag(false);
		}catch(Exception e){
			e.printStackTrace();
		}
		pvoInventoryItem.setHasDamage(c.getInt(COLUMN_HASDAMAGE) == 1);
		pvoInventoryItem.setDamageDetail(c.getString(COLUMN_DAMAGEDETAIL));
		
		
		if(pvoInventoryItem.getPVOFloorType() != null){
			pvoInventoryItem.getPVOFloorType().setFloorDescription(c.getString(ALLCOLUMNS.length)); // added field from left join
		}
		pvoInventoryItem.setNewFlag(false);
	    return pvoInventoryItem;
	}		
	
	/**
	 * Resets the given condition to defaults (floor id 0, no damage, empty detail), takes the
	 * floor description from column 1 of the cursor and marks the condition as new.
	 */
	private final static PVORoomCondition createPVOLoadFromCursor(Cursor c, PVORoomCondition pvoInventoryItem) {
		pvoInventoryItem.setPVOFloorType(new PVOFloorType());
		pvoInventoryItem.getPVOFloorType().setNewFlag(false);
		pvoInventoryItem.getPVOFloorType().setFloorId(0L);
		pvoInventoryItem.setHasDamage(false);
		pvoInventoryItem.setDamageDetail("");
		
		pvoInventoryItem.getPVOFloorType().setFloorDescription(c.getString(1));
		pvoInventoryItem.setNewFlag(true);
	    return pvoInventoryItem;
	}	
	
	
}
