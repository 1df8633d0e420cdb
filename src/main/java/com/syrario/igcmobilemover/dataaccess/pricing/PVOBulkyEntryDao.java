/*
 * Reads bulky-item entries from the PVOBulkyEntries table, joined to PVOBulkyEntriesXref so that
 * only entries with a cross-reference row are returned. getPVOBulkyEntrySelect builds the shared
 * SELECT, and its WHERE clause always accepts appended " AND ..." conditions. The two readers add
 * their own bound parameter and then map each row through createPVOBulkyEntryFromCursor using
 * fixed column positions. Each reader checks that the table exists first and returns an empty list
 * or null when it doesn't.
 */
package com.syrario.igcmobilemover.dataaccess.pricing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyEntry;

import java.util.ArrayList;
import java.util.List;

public class PVOBulkyEntryDao extends BaseDao {

	public static final String TABLENAME = "PVOBulkyEntries";

    public static final String COLUMNNAME_DATAENTRYID = "PVOBulkyEntryID";
    public static final String COLUMNNAME_DATAENTRYTYPE = "PVOBulkyEntryTypeID";
    public static final String COLUMNNAME_DATAENTRYNAME = "PVOBulkyEntryName";

    public static final String[] ALLCOLUMNS = {
            COLUMNNAME_DATAENTRYID,
            COLUMNNAME_DATAENTRYTYPE,
            COLUMNNAME_DATAENTRYNAME
    };

    /**
     * These positions match the column order of the SELECT built by getPVOBulkyEntrySelect, and
     * createPVOBulkyEntryFromCursor relies on that order.
     */
    public static final int COLUMN_DATAENTRYID = 0;
    public static final int COLUMN_DATAENTRYTYPE = 1;
    public static final int COLUMN_DATAENTRYNAME = 2;

    /**
     * A positive navItemID limits the join to xref rows for that nav item and inlines the id as a
     * number. Any other value uses the always-true "WHERE 0 = 0", so callers can append " AND ..."
     * without checking which form they got. For example, navItemID 0 gives "... WHERE 0 = 0" and 7
     * gives "... WHERE xref.NavItemID = 7".
     */
    public final static String getPVOBulkyEntrySelect(int navItemID) {
        String s = "";
        if (navItemID > 0) {
            s = "SELECT be."+PVOBulkyEntryDao.COLUMNNAME_DATAENTRYID+", "+
                    "be."+PVOBulkyEntryDao.COLUMNNAME_DATAENTRYTYPE+", "+
                    "be."+PVOBulkyEntryDao.COLUMNNAME_DATAENTRYNAME+" "+
                    "FROM "+PVOBulkyEntryDao.TABLENAME+" be "+
                    "INNER JOIN PVOBulkyEntriesXref xref "+
                    "on xref.PVOBulkyEntryID"+
                    " = be."+PVOBulkyEntryDao.COLUMNNAME_DATAENTRYID+" "+
                    "WHERE xref."+PVOBulkyTypesDao.COLUMNNAME_NAVITEMID+" = "+String.valueOf(navItemID);
        }
        else {
            s = "SELECT be."+PVOBulkyEntryDao.COLUMNNAME_DATAENTRYID+", "+
                    "be."+PVOBulkyEntryDao.COLUMNNAME_DATAENTRYTYPE+", "+
                    "be."+PVOBulkyEntryDao.COLUMNNAME_DATAENTRYNAME+" "+
                    "FROM "+PVOBulkyEntryDao.TABLENAME+" be "+
                    "INNER JOIN PVOBulkyEntriesXref xref "+
                    "on xref.PVOBulkyEntryID"+
                    " = be."+PVOBulkyEntryDao.COLUMNNAME_DATAENTRYID+" "+
                    "WHERE 0 = 0";
        }
        return s;
    }

	public static List<PVOBulkyEntry> getPVOBulkyDetailEntries(SQLiteDatabase db, int bulkyItemTypeID, int navItemID) {
		List<PVOBulkyEntry> list = new ArrayList<PVOBulkyEntry>();
		
		if (!tableExists(db, TABLENAME))
			return list;
		
		// The inventory type is bound as a parameter, while the nav item filter is already part of
		// the base query; rows come back in SortKey order.
		String sql = getPVOBulkyEntrySelect(navItemID) + 
				" AND xref.InventoryTypeID = ?"+
                " ORDER BY be.SortKey ASC";
		
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(bulkyItemTypeID)});
		
		// A read error is printed and the rows collected so far are returned, and the cursor is
		// closed in every case.
		try {
			while (cursor.moveToNext()) {
				PVOBulkyEntry dataEntry = createPVOBulkyEntryFromCursor(cursor);
				// The query doesn't select the inventory type, so the argument is copied onto each
				// entry.
				dataEntry.setInventoryTypeId(bulkyItemTypeID);
				
				if (dataEntry != null)
					list.add(dataEntry);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		
		return list;
	}

    /**
     * Returns null when the table is missing, when no row matches, or when reading fails.
     */
    public final static PVOBulkyEntry getPVOBulkyDetailEntryByID(SQLiteDatabase db, int entryID) {
		if (!tableExists(db, TABLENAME))
			return null;

		PVOBulkyEntry dataEntry = null;
		
		
		// Passing 0 drops the nav item filter, so the lookup is by entry ID alone. Because the
		// join can yield one row per matching xref row, only the first row is used.
		String sql = getPVOBulkyEntrySelect(0)+" AND be."+COLUMNNAME_DATAENTRYID+" = ?";
		
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(entryID)});
		
		try {
			if (cursor.moveToNext()) {
				dataEntry = createPVOBulkyEntryFromCursor(cursor);
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		
		return dataEntry;
	}

	/**
	 * Reads columns by position, so the cursor must hold the ID, type and name in the order given
	 * by the COLUMN_ indices.
	 */
	private final static PVOBulkyEntry createPVOBulkyEntryFromCursor(Cursor cursor) {
		PVOBulkyEntry dataEntry = new PVOBulkyEntry();
		
		dataEntry.setDataEntryID(cursor.getInt(COLUMN_DATAENTRYID));
		dataEntry.setEntryDataType(cursor.getInt(COLUMN_DATAENTRYTYPE));
		dataEntry.setEntryName(cursor.getString(COLUMN_DATAENTRYNAME));
		
		return dataEntry;
	}
}
