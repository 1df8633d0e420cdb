/*
 * Reads the floor-type lookup table into PVOFloorType objects. getFloorTypes walks the cursor from
 * getPVOFloowTypesCursor and maps each row through createColorsFromCursor. That mapper reads by
 * column position, so the SELECT column order and the COLUMN_ indices must stay in step.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVOFloorType;

import java.util.ArrayList;
import java.util.List;

public class PVOFloorTypeDao {
	
	public static final String TABLENAME = "PVORoomFloorTypes";

	// Name all of the columns
	public static final String COLUMNNAME_FLOORTYPEID = "FloorTypeID";
	public static final String COLUMNNAME_FLOORTYPEDESCRIPTION = "Description";
	
	// Index all of the columns
	public static final int COLUMN_FLOORTYPEID = 0;
	public static final int COLUMN_FLOORTYPEDESCRIPTION = 1;
		
	// All of the columns in an array for easy access
	public static final String[] ALLCOLUMNS = {COLUMNNAME_FLOORTYPEID, COLUMNNAME_FLOORTYPEDESCRIPTION};

	/**
	 * Returns an empty list when the table has no rows. The cursor is closed in finally, even if
	 * mapping a row throws.
	 */
	public static List<PVOFloorType> getFloorTypes(SQLiteDatabase db){
		
        List<PVOFloorType> floorTypesList = new ArrayList<PVOFloorType>();
		Cursor resultSet = getPVOFloowTypesCursor(db);

		try {		
	        while (resultSet.moveToNext()) {
		        PVOFloorType fT = createColorsFromCursor(resultSet);
		        floorTypesList.add(fT);
	        }
		} finally {
	        resultSet.close();
		}
		
        return floorTypesList;            
    }
	
	/**
	 * Returns an open cursor that the caller must close. FloorTypeID is aliased as _id, the column
	 * name that Android's CursorAdapter requires.
	 */
	public static Cursor getPVOFloowTypesCursor(SQLiteDatabase db) {
		// @formatter:off
		StringBuilder pvoType = new StringBuilder();
		pvoType.append("SELECT [FloorTypeID] AS _id, [Description]");
		pvoType.append(" FROM [PVORoomFloorTypes]");
		
		String sqlString = pvoType.toString();
		
		return db.rawQuery(sqlString, null);
		// @formatter:on
	}
	
	/**
	 * Build a floor type from the specified cursor.
	 */
	private static PVOFloorType createColorsFromCursor(Cursor inCursor) {
		PVOFloorType floorHolder = new PVOFloorType();
		
		// Position 0 is the aliased ID and position 1 is the description, matching the SELECT
		// above.
		floorHolder.setFloorId(inCursor.getLong(COLUMN_FLOORTYPEID));
		floorHolder.setFloorDescription(inCursor.getString(COLUMN_FLOORTYPEDESCRIPTION));
		
		return floorHolder;
	}
}
