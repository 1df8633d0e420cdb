/*
 * Reads and writes the PVOBulkyInventoryItems table, where each row links a customer to a bulky
 * item type and a wireframe type. Both read paths turn rows into model objects through
 * populatePVOBulkyItemData, which reads columns by position, so every SELECT must list the four
 * columns in ALLCOLUMNS order. savePVOBulkyInventoryItem decides between insert and update from
 * the item's ID. The two delete methods first call the wireframe-damage and bulky-data DAOs, and
 * only then delete the rows here.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyInventoryItem;

import java.util.ArrayList;
import java.util.List;

public class PVOBulkyInventoryItemDao extends BaseDao {
    public static final String TABLENAME = "PVOBulkyInventoryItems";
    public static final String COLUMNNAME_PVOBULKYITEMID = "PVOBulkyInventoryItemID";
    public static final String COLUMNNAME_CUSTOMERID = "CustomerID";
    public static final String COLUMNNAME_PVOBULKYITEMTYPEID = "PVOBulkyItemTypeID";
    public static final String COLUMNNAME_WIREFRAMETYPEID = "WireframeTypeID";
    /**
     * These positions match the order of ALLCOLUMNS and of the column list in the raw SELECT.
     * populatePVOBulkyItemData reads literal indexes 0 to 3, which correspond to them.
     */
    public static final int COLUMN_PVOBULKYITEMID = 0;
    public static final int COLUMN_CUSTOMERID = 1;
    public static final int COLUMN_PVOBULKYITEMTYPEID = 2;
    public static final int COLUMN_WIREFRAMETYPEID = 3;
    public static final String[] ALLCOLUMNS = new String[]{
        COLUMNNAME_PVOBULKYITEMID, COLUMNNAME_CUSTOMERID, COLUMNNAME_PVOBULKYITEMTYPEID, COLUMNNAME_WIREFRAMETYPEID
    };

    public static final List<PVOBulkyInventoryItem> getPVOBulkyInventoryItems(SQLiteDatabase db, long customerID) {
        // Passing -1 turns the type filter off, because the overload below adds the filter only
        // for type IDs above 0.
        return PVOBulkyInventoryItemDao.getPVOBulkyInventoryItems(db, customerID, -1);
    }

    public static final List<PVOBulkyInventoryItem> getPVOBulkyInventoryItems(SQLiteDatabase db, long customerID, int pvoBulkyItemTypeID) {
        ArrayList<PVOBulkyInventoryItem> pvoBulkyInventoryItemsList = new ArrayList<PVOBulkyInventoryItem>();
        String sql = "SELECT PVOBulkyInventoryItemID, CustomerID, PVOBulkyItemTypeID, WireframeTypeID FROM PVOBulkyInventoryItems WHERE CustomerID = " + String.valueOf(customerID);
        // A type ID of 0 or below also leaves the filter off. For example, 0 returns every bulky
        // item the customer has.
        if (pvoBulkyItemTypeID > 0) {
            sql = sql + " AND PVOBulkyItemTypeID = " + String.valueOf(pvoBulkyItemTypeID);
        }
        // The ORDER BY clause is appended inside the call argument, so rows come back sorted by
        // type ID ascending. A customer with no rows gets an empty list, not null.
        Cursor pvoBulYInventoryCursor = db.rawQuery(sql += " ORDER BY PVOBulkyItemTypeID ASC", null);
        try {
            while (pvoBulYInventoryCursor.moveToNext()) {
                pvoBulkyInventoryItemsList.add(PVOBulkyInventoryItemDao.populatePVOBulkyItemData(pvoBulYInventoryCursor));
            }
        }
        finally {
            pvoBulYInventoryCursor.close();
        }
        return pvoBulkyInventoryItemsList;
    }

    /**
     * Returns null when no row has this ID. Only the first matching row is used.
     */
    public static final PVOBulkyInventoryItem getPVOBulkyInventoryItemByID(SQLiteDatabase db, long id) {
        Cursor pvoBulkyItemCursor = db.query(TABLENAME, ALLCOLUMNS, "PVOBulkyInventoryItemID = ?", new String[]{Long.toString(id)}, null, null, null);
        PVOBulkyInventoryItem el = null;
        try {
            if (pvoBulkyItemCursor.moveToNext()) {
                el = PVOBulkyInventoryItemDao.populatePVOBulkyItemData(pvoBulkyItemCursor);
            }
        }
        finally {
            pvoBulkyItemCursor.close();
        }
        return el;
    }

    public static long savePVOBulkyInventoryItem(SQLiteDatabase db, PVOBulkyInventoryItem item) {
        // An ID of 0 or below marks an item that has not been saved. For such an item the method
        // returns the row ID from insertOrThrow, which throws instead of returning -1 when the
        // insert fails. The item's own ID field is not changed here.
        if (item.getPvoBulkyItemID() <= 0L) {
            Log.d("New Bulky Inserted", String.valueOf(item.getPvoBulkyItemTypeID()));
            return PVOBulkyInventoryItemDao.insertPVOBulkyItemsValues(db, item);
        } else {
            PVOBulkyInventoryItemDao.updatePVOBulkyItemsValues(db, item);
            Log.d("Bulky Updated", String.valueOf(item.getPvoBulkyItemID()));
            // An update returns the ID the item already had, even when the update matched no row.
            return item.getPvoBulkyItemID();
        }
    }

    private static long insertPVOBulkyItemsValues(SQLiteDatabase db, PVOBulkyInventoryItem pvoBulkyItemType) {
        return db.insertOrThrow(TABLENAME, null, PVOBulkyInventoryItemDao.getPVOBulkyItemValues(pvoBulkyItemType));
    }

    private static void updatePVOBulkyItemsValues(SQLiteDatabase db, PVOBulkyInventoryItem item) {
        db.update(TABLENAME, PVOBulkyInventoryItemDao.getPVOBulkyItemValues(item), "PVOBulkyInventoryItemID = ?", new String[]{Long.toString(item.getPvoBulkyItemID())});
    }

    /**
     * The ID column is never put into the values. Updates therefore cannot change the key, and
     * inserts leave the key for the database to assign.
     */
    private static ContentValues getPVOBulkyItemValues(PVOBulkyInventoryItem pvoBulkyItemType) {
        ContentValues values = new ContentValues();
        values.put(COLUMNNAME_CUSTOMERID, Long.valueOf(pvoBulkyItemType.getCustID()));
        values.put(COLUMNNAME_PVOBULKYITEMTYPEID, pvoBulkyItemType.getPvoBulkyItemTypeID());
        values.put(COLUMNNAME_WIREFRAMETYPEID, pvoBulkyItemType.getWireframeTypeID());
        return values;
    }

    /**
     * Unlike the list query, this query always filters on the type, so a type of -1 counts only
     * rows stored with -1. Returns 0 when nothing matches.
     */
    public static final int getPVOBulkyItemCount(SQLiteDatabase db, long customerID, int pvoBulkyItemType) {
        Cursor counter = db.rawQuery("SELECT Count(*) FROM " + TABLENAME + " WHERE " + COLUMNNAME_CUSTOMERID + " = " + String.valueOf(customerID) + " AND " + COLUMNNAME_PVOBULKYITEMTYPEID + " = " + String.valueOf(pvoBulkyItemType), null);
        int count = 0;
        try {
            if (counter.moveToNext()) {
                count = counter.getInt(0);
            }
        }
        finally {
            counter.close();
        }
        return count;
    }

    public static final List<Integer> getPVOBulkyWireframeTypesForCustomer(SQLiteDatabase db, int customerID) {
        ArrayList<Integer> wftlist = new ArrayList<Integer>();
        // Only distinct, non-null wireframe types are returned, and because the query has no ORDER
        // BY their order is not fixed.
        Cursor pvoBulkyItemsWireframeTypes = db.rawQuery("SELECT DISTINCT(" + COLUMNNAME_WIREFRAMETYPEID + ") FROM " + TABLENAME + " b WHERE b." + COLUMNNAME_CUSTOMERID + " = " + String.valueOf(customerID) + " AND " + COLUMNNAME_WIREFRAMETYPEID + " IS NOT NULL", null);
        try {
            while (pvoBulkyItemsWireframeTypes.moveToNext()) {
                wftlist.add(pvoBulkyItemsWireframeTypes.getInt(0));
            }
        }
        finally {
            pvoBulkyItemsWireframeTypes.close();
        }
        return wftlist;
    }

    private static PVOBulkyInventoryItem populatePVOBulkyItemData(Cursor cursor) {
        PVOBulkyInventoryItem pvoBulkyItem = new PVOBulkyInventoryItem();
        pvoBulkyItem.setPvoBulkyItemID(cursor.getLong(0));
        pvoBulkyItem.setCustID(cursor.getLong(1));
        pvoBulkyItem.setPvoBulkyItemTypeID(cursor.getInt(2));
        pvoBulkyItem.setWireframeTypeID(cursor.getInt(3));
        return pvoBulkyItem;
    }

    public static void deleteAllPVOBulkyInventoryItemsForCustomer(SQLiteDatabase db, long custID) {
        // Dependent data is removed before the bulky item rows themselves, and in the same order
        // as in deletePVOBulkyInventoryItem.
        PVOWireframeDamagesDao.deleteAllPVOWireframeDamagesForCustomer(db, custID, false);
        PVOBulkyDataDao.deleteAllPVOBulkyDataValuesForCustomer(db, custID);
        db.delete(TABLENAME, "CustomerID = ?", new String[]{String.valueOf(custID)});
    }

    public static void deletePVOBulkyInventoryItem(SQLiteDatabase db, long wireframeItemID) {
        // The parameter is used as the bulky inventory item ID, both by the two DAO calls and by
        // the final delete.
        PVOWireframeDamagesDao.deletePVOWireframeDamagesForWireframeItemID(db, wireframeItemID, false);
        PVOBulkyDataDao.deletePVOBulkyDataValues(db, wireframeItemID);
        db.delete(TABLENAME, "PVOBulkyInventoryItemID = ?", new String[]{String.valueOf(wireframeItemID)});
    }
}
