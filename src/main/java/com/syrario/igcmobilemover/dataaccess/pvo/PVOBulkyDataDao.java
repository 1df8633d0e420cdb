/*
 * Stores the data entries that belong to one bulky inventory item, keyed by the pair of item ID
 * and data entry ID. Each entry holds a text, an integer, a double and a date value. Saving is an
 * upsert: a COUNT query for the pair decides between update and insert. Dates are stored as epoch
 * milliseconds, with 0 for a missing date. Deletes work either per item or per customer, the
 * latter through a subquery on the items table.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PVOBulkyDataDao extends BaseDao {
  
  public static final String TABLENAME = "PVOBulkyInventoryItemData";

  public static final String COLUMNNAME_PVOBULKYITEMID = "PVOBulkyInventoryItemID";
  public static final String COLUMNNAME_DATAENTRYID = "DataEntryID";
  public static final String COLUMNNAME_TEXTVALUE = "TextValue";
  public static final String COLUMNNAME_INTVALUE = "IntValue";
  public static final String COLUMNNAME_DOUBLEVALUE = "DoubleValue";
  public static final String COLUMNNAME_DATETIMEVALUE = "DateTimeValue";

  /**
   * Projection used for reads. populatePVODynamicReportData reads by the COLUMN_ positions below,
   * so the order must stay aligned.
   */
  public static final String[] ALLCOLUMNS = new String[] { 
    COLUMNNAME_PVOBULKYITEMID,
    COLUMNNAME_DATAENTRYID, 
    COLUMNNAME_TEXTVALUE, 
    COLUMNNAME_INTVALUE, 
    COLUMNNAME_DOUBLEVALUE,
    COLUMNNAME_DATETIMEVALUE };

  public static final int COLUMN_PVOBULKYITEMID = 0;
  public static final int COLUMN_DATAENTRYID = 1;
  public static final int COLUMN_TEXTVALUE = 2;
  public static final int COLUMN_INTVALUE = 3;
  public static final int COLUMN_DOUBLEVALUE = 4;
  public static final int COLUMN_DATATIMEVALUE = 5;

  public static List<PVOBulkyData> getPVOBulkyItemData(SQLiteDatabase db, long pvoBulkyItemID) {
    // No match gives an empty list, in no guaranteed order.
    List<PVOBulkyData> pvoData = new ArrayList<PVOBulkyData>();

    Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_PVOBULKYITEMID + " = ?", new String[] { Long.toString(pvoBulkyItemID) }, null, null, null);
    try {
      while (cursor.moveToNext()) {
        pvoData.add(populatePVODynamicReportData(cursor));
      }
    } finally {
      cursor.close();
    }

    return pvoData;
  }

  public static void savePVOBulkyItemData(SQLiteDatabase database, List<PVOBulkyData> pvoBulkyItemData, long pvoBulkyItemID) {
    for (PVOBulkyData pvoData : pvoBulkyItemData) {
      // Stamps each entry with the item ID, changing the caller's objects, before saving. No
      // transaction is opened here, so an exception stops the loop after earlier entries are
      // already written.
      pvoData.setPvoBulkyItemID(pvoBulkyItemID);
      savePVODynamicReportDataEntry(database, pvoData);
    }
  }
  
  public static void savePVODynamicReportDataEntry(SQLiteDatabase db, PVOBulkyData pvoData) {
    // Both keys are numbers concatenated into the SQL, so no quoting or binding is used. For
    // example, item 12 and entry 3 count rows WHERE PVOBulkyInventoryItemID = 12 AND DataEntryID =
    // 3.
    Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLENAME + " WHERE " + COLUMNNAME_PVOBULKYITEMID + " = " 
        + String.valueOf(pvoData.getPvoBulkyItemID()) + " AND " + COLUMNNAME_DATAENTRYID + " = " 
        + String.valueOf(pvoData.getDataEntryID()), null);
    try {
      // Any exception from the update or insert is passed on, so the caller learns that a save
      // failed.
      if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
        updatePVOBulkyDataValues(db, pvoData);
      } else {
        insertPVOBulkyDataValues(db, pvoData);
      }
    } catch (RuntimeException e) {
      throw e;
    } finally {
      cursor.close();
    }
  }

  /**
   * Method to add a new bulky data record.
   */
  private static long insertPVOBulkyDataValues(SQLiteDatabase db, PVOBulkyData pvoBulkyData) {
    return db.insertOrThrow(TABLENAME, null, getPVOBulkyDataValues(pvoBulkyData));
  }

  /**
   * Method to update the database record for a bulky data entry.
   * 
   * @param db
   *          The database.
   * @param pvoBulkyData
   *          Information to update.
   */
  private static void updatePVOBulkyDataValues(SQLiteDatabase db, PVOBulkyData pvoBulkyData) {
    // Matches on both keys, and rewrites them with the same values they already hold.
    db.update(TABLENAME, getPVOBulkyDataValues(pvoBulkyData), COLUMNNAME_PVOBULKYITEMID + " = ? AND " + COLUMNNAME_DATAENTRYID + " = ?", new String[] { Long.toString(pvoBulkyData.getPvoBulkyItemID()),
        Integer.toString(pvoBulkyData.getDataEntryID()) });
  }

  private static PVOBulkyData populatePVODynamicReportData(Cursor c) {
    PVOBulkyData data = new PVOBulkyData();

    data.setPvoBulkyItemID(c.getLong(COLUMN_PVOBULKYITEMID));
    data.setDataEntryID(c.getInt(COLUMN_DATAENTRYID));
    data.setTextValue(c.getString(COLUMN_TEXTVALUE));
    data.setIntValue(c.getInt(COLUMN_INTVALUE));
    data.setDoubleValue(c.getDouble(COLUMN_DOUBLEVALUE));
    // A date saved as null was stored as 0, so it comes back as a Date at epoch zero, not as null.
    long dateTime = c.getLong(COLUMN_DATATIMEVALUE);
    Date date = new Date(dateTime);
    data.setDateValue(date);

    return data;
  }

  public static boolean deletePVOBulkyDataValues(SQLiteDatabase db, long pvoItemID) {
    return (db.delete(TABLENAME, COLUMNNAME_PVOBULKYITEMID + " = ?", new String[] { Long.toString(pvoItemID) }) > 0);
  }
  
  public static void deleteAllPVOBulkyDataValuesForCustomer(SQLiteDatabase database, long customerID) {
    // Finds the customer's data through PVOBulkyInventoryItems. It must run before those item rows
    // are deleted, or the subquery matches nothing and the data remains.
    database.execSQL("DELETE FROM " + TABLENAME + " WHERE " + COLUMNNAME_PVOBULKYITEMID + " IN "
        + "(SELECT PVOBulkyInventoryItemID FROM PVOBulkyInventoryItems WHERE "
        + "CustomerID = " + String.valueOf(customerID) + ")");
  }

  private static ContentValues getPVOBulkyDataValues(PVOBulkyData data) {

    ContentValues values = new ContentValues();
    values.put(COLUMNNAME_PVOBULKYITEMID, data.getPvoBulkyItemID());
    values.put(COLUMNNAME_DATAENTRYID, data.getDataEntryID());
    values.put(COLUMNNAME_TEXTVALUE, data.getTextValue());
    values.put(COLUMNNAME_INTVALUE, data.getIntValue());
    values.put(COLUMNNAME_DOUBLEVALUE, data.getDoubleValue());
    // A null date is written as 0 milliseconds, since the column holds a long.
    values.put(COLUMNNAME_DATETIMEVALUE, data.getDateValue() == null ? 0 : data.getDateValue().getTime());

    return values;
  }
  
}
