/*
 * Reads bulky inventory types from the PVOBulkyTypes table: the types listed for a nav item, a
 * type's description, and the signature ids that apply to a bulky item. The list and description
 * readers take an open database and check that the table exists first. getAllBulkySigs instead
 * opens and closes its own read-only connection to Pricing.db under MMApplication.dbPath.
 * PVOBulkyEntryDao also uses the NavItemID column name from here to filter its cross-reference
 * join.
 */
package com.syrario.igcmobilemover.dataaccess.pricing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;

import java.util.ArrayList;
import java.util.List;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;

/**
 * DAO class for the PVOBulkyTypes table
 */
public class PVOBulkyTypesDao extends BaseDao {

	public static final String TABLENAME = "PVOBulkyTypes";

    public static final String COLUMNNAME_DATAENTRYID = "InventoryTypeID";
    public static final String COLUMNNAME_BULKDESCRIPTION = "PVOBulkyDescription";
    public static final String COLUMNNAME_NAVITEMID = "NavItemID";
    public static final String COLUMNNAME_ADDITIONALSIGNATURES = "AdditionalSignatureID";
    public static final String COLUMNNAME_REPORTID = "ReportID";

    public static final String[] ALLCOLUMNS = {
            COLUMNNAME_DATAENTRYID,
            COLUMNNAME_BULKDESCRIPTION,
            COLUMNNAME_NAVITEMID,
            COLUMNNAME_ADDITIONALSIGNATURES,
            COLUMNNAME_REPORTID
    };

    /**
     * Positions 0 and 1 match the two columns selected by getPVOWireframeItemsSelect; the other
     * indices follow the ALLCOLUMNS order.
     */
    public static final int COLUMN_INVENTORYTYPEID = 0;
    public static final int COLUMN_BULKYDESCRIPTION = 1;
    public static final int COLUMN_NAVITEMID = 2;
    public static final int COLUMN_ADDITIONALSIGNATURES = 3;
    public static final int COLUMN_REPORTID = 4;

    /**
     * Joining to PVOBulkyEntriesXref keeps only types that have at least one entry. GROUP BY on
     * the type id collapses the repeated rows the join yields for types with several entries. The
     * nav item id is inlined into the SQL, and results are sorted case-insensitively by
     * description.
     */
    public final static String getPVOWireframeItemsSelect(PVONavItems nav) {
        String s = "SELECT bt."+PVOBulkyTypesDao.COLUMNNAME_DATAENTRYID+", "+
                "bt."+PVOBulkyTypesDao.COLUMNNAME_BULKDESCRIPTION+" "+
                "FROM "+PVOBulkyTypesDao.TABLENAME+" bt "+
                "INNER JOIN PVOBulkyEntriesXref xref "+
                "ON bt."+PVOBulkyTypesDao.COLUMNNAME_DATAENTRYID+" = "+
                "xref.InventoryTypeID "+
                "WHERE bt."+PVOBulkyTypesDao.COLUMNNAME_NAVITEMID
                +" = "+nav.getNavItemID()+" "+
                "GROUP BY bt."+COLUMNNAME_DATAENTRYID+" "+
                "ORDER BY bt."+COLUMNNAME_BULKDESCRIPTION+" COLLATE NOCASE ASC";

        return s;
    }
	
	/**
	 * Returns one Item per bulky type for the nav item, holding only the type id and description.
	 * The list is empty when the table is missing, and holds the rows read so far if reading
	 * fails.
	 */
	public static List<Item> getAllWireframeItems(SQLiteDatabase db, PVONavItems nav) {
		List<Item> list = new ArrayList<Item>();
		
		if (!tableExists(db, TABLENAME))
			return list;
		
		String sql = getPVOWireframeItemsSelect(nav);
		
		Cursor cursor = db.rawQuery(sql, null);
		
		try {
			while (cursor.moveToNext()) {
				Item wireFrameItem = createPVOBulkyTypeFromCursor(cursor);
				
				list.add(wireFrameItem);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}
		
		return list;
	}


    /**
     * Returns an empty string when the table is missing, but null when no type has this id or
     * reading fails, so callers must handle both empty results.
     */
    public static String getPVOBulkyTypeDescription(SQLiteDatabase db, long inventoryTypeId) {
        if (!tableExists(db, TABLENAME))
            return "";

        String bulkyTypeDesc = null;

        String sql = "SELECT bt."+PVOBulkyTypesDao.COLUMNNAME_BULKDESCRIPTION+" "+
                "FROM "+PVOBulkyTypesDao.TABLENAME+" bt "+
                "WHERE bt."+PVOBulkyTypesDao.COLUMNNAME_DATAENTRYID
                +" = "+String.valueOf(inventoryTypeId);

        Cursor cursor = db.rawQuery(sql, null);

        try {
            if (cursor.moveToNext()) {
                bulkyTypeDesc = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cursor.close();
        }

        return bulkyTypeDesc;
    }
	
	/**
	 * Maps the two-column rows of getPVOWireframeItemsSelect, storing the type id as the Item's
	 * carton/bulky id.
	 */
	private final static Item createPVOBulkyTypeFromCursor(Cursor cursor) {
		Item wireFrameItem = new Item();
		
		wireFrameItem.setCartonBulkyId(cursor.getInt(COLUMN_INVENTORYTYPEID));
		wireFrameItem.setItemName(cursor.getString(COLUMN_BULKYDESCRIPTION));
		
		return wireFrameItem;
	}

	/**
	 * Builds the signature ids for a bulky item: first the base ids chosen by the nav item, then
	 * any extra ids stored for the item's type and report, with no duplicates.
	 */
	public static List<Integer> getAllBulkySigs(PVONavItems currentNavItem, PVOBulkyInventoryItem bulkyInventoryItem) {
		List<Integer> sigItemList = new ArrayList<Integer>();
		int reportId = 0;
		int bulkItemTypeID = bulkyInventoryItem.getPvoBulkyItemTypeID();
		ArrayList<Integer> itemSigs = new ArrayList<Integer>();
		String attributeString = "";
		
		// The bulky inventory nav items use fixed signature and report ids
		if (currentNavItem.getNavItemID() == PVONavItemsUtil.PVO_P_BULKY_INVENTORY_ORIG) {
            itemSigs.add(new Integer(PVONavItemsUtil.PVO_SIGNATURE_TYPE_BULKY_INVENTORY_ORIG));
			reportId = PVONavItemsUtil.BULKY_INVENTORY_REPORT_ORIG;
		} else if (currentNavItem.getNavItemID() == PVONavItemsUtil.PVO_P_BULKY_INVENTORY_DEST) {
            itemSigs.add(new Integer(PVONavItemsUtil.PVO_SIGNATURE_TYPE_BULKY_INVENTORY_DEST));
            reportId = PVONavItemsUtil.BULKY_INVENTORY_REPORT_DEST;
		} else {
            // Any other nav item supplies its own report type and signature ids.
            reportId = currentNavItem.getReportTypeId();

            for (int i : currentNavItem.getSignatureIds()) {
                itemSigs.add(new Integer(i));
            }
		}

		// The lookup is keyed by both type id and report id, so one bulky type can carry different
		// extra signatures per report; only the first matching row is read.
		String sql = "SELECT "+PVOBulkyTypesDao.COLUMNNAME_ADDITIONALSIGNATURES+" "+
					"FROM "+PVOBulkyTypesDao.TABLENAME+" "+
					"WHERE "+PVOBulkyTypesDao.COLUMNNAME_DATAENTRYID+" = "+String.valueOf(bulkItemTypeID)+" "+
					"AND "+PVOBulkyTypesDao.COLUMNNAME_REPORTID+" = "+String.valueOf(reportId);
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {

			// The connection is opened here rather than passed in, and the finally block closes
			// it, including on the early return below.
			db = SQLiteDatabase.openDatabase(MMApplication.dbPath+"Pricing.db",
	                null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
			c = db.rawQuery(sql, null);

			if (tableExists(db, TABLENAME)) {
				if (c.moveToNext()) {
					attributeString = c.getString(0);
				}	
			} else {
				// A missing table returns the empty list, without even the base signatures.
				return sigItemList;
			}
			
			
		} catch (Exception ex) {
			// On a read error attributeString stays empty, so the result is just the base ids.
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			
			if (db != null)
				db.close();
		}

        // Base ids come first, in the order collected above.
        for (Integer i : itemSigs) {
            sigItemList.add(new Integer(i));
        }
		
		// The stored value is a comma-separated list of ids, and each id not already present is
		// appended. For example, base ids [5] and "5,12" give [5, 12]. A part that isn't a plain
		// integer, including one with spaces, makes Integer.parseInt throw out of this method.
		if (!AndroidUtils.isStringNullOrEmpty(attributeString)) {
			String [] list = attributeString.split(",");
			
			for (String ids : list) {
				if (!sigItemList.contains(Integer.parseInt(ids)))
					sigItemList.add(Integer.parseInt(ids));
			}
		}
		
		return sigItemList;
	}

}
