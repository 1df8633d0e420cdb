/*
 * Loads the wireframe types linked to an inventory type from PVOWireframeTypes, through the
 * PVOBulkyWireframeTypesXref join, as an id-to-description map. getPVOWireframeItemsSelect
 * supplies the shared SELECT and join, ending in a space so that getAllWireframeItems can append
 * its WHERE and ORDER BY.
 */
package com.syrario.igcmobilemover.dataaccess.pricing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * DAO class for the PVOWireframeTypes table
 */
public class PVOWireframeTypesDao extends BaseDao {

	public static final String TABLENAME = "PVOWireframeTypes";

    public static final String COLUMNNAME_WIREFRAMETYPEID = "PVOWireframeTypeID";
    public static final String COLUMNNAME_WIREFRAMEDESCRIPTION = "PVOWireframeDescription";
    public static final String COLUMNNAME_DATAENTRYID = "InventoryTypeID";

    public static final String[] ALLCOLUMNS = {
            COLUMNNAME_WIREFRAMETYPEID,
            COLUMNNAME_WIREFRAMEDESCRIPTION
    };

    /**
     * These indices follow the column order of getPVOWireframeItemsSelect.
     */
    public static final int COLUMN_WIREFRAMETYPEID = 0;
    public static final int COLUMN_WIREFRAMEDESCRIPTION = 1;

    public final static String getPVOWireframeItemsSelect() {
        return "SELECT wt."+PVOWireframeTypesDao.COLUMNNAME_WIREFRAMETYPEID+", "+
                "wt."+PVOWireframeTypesDao.COLUMNNAME_WIREFRAMEDESCRIPTION+" "+
                "FROM "+PVOWireframeTypesDao.TABLENAME+" wt "+
                "INNER JOIN PVOBulkyWireframeTypesXref xref "+
                "on xref.PVOWireframeTypeID"+
                " = wt."+PVOWireframeTypesDao.COLUMNNAME_WIREFRAMETYPEID+" ";
    }
	
	/**
	 * Returns an empty map when the table is missing, and the rows read so far when reading fails.
	 */
	public static HashMap<Integer, String> getAllWireframeItems(SQLiteDatabase db, int inventoryTypeId) {
		// A LinkedHashMap keeps the query's SortKey order. If an id appears twice, the later
		// description replaces the earlier one and the key keeps its first position.
		HashMap<Integer, String> list = new LinkedHashMap<Integer, String>();
		
		if (!tableExists(db, TABLENAME))
			return list;

		String sql = getPVOWireframeItemsSelect() + "WHERE " +
                "xref.InventoryTypeID"+
                " = "+String.valueOf(inventoryTypeId)+" "+
                "ORDER BY wt.SortKey ASC";
		
		Cursor cursor = db.rawQuery(sql, null);
		
		try {
			while (cursor.moveToNext()) {
				list.put(cursor.getInt(COLUMN_WIREFRAMETYPEID), cursor.getString(COLUMN_WIREFRAMEDESCRIPTION));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		
		return list;
	}

}
