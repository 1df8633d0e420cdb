/*
 * Reads and edits the descriptive codes attached to inventory items. PVODescriptions is the
 * catalog of codes, and PVOInventoryDescriptions links codes to items by PVOItemID.
 * getDescriptions merges the two for one item, marking which codes are already attached. The
 * remaining methods add, copy, count and delete link rows, some of them by walking from customer
 * loads, unloads or carton contents to the item ids beneath them.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVODescriptions;

import java.util.ArrayList;
import java.util.List;

public class PVODescriptionsDao extends BaseDao{
	public static final String  TABLENAME = "PVODescriptions";
	public static final String COLUMNNAME_DESCRIPTION = "Description";
	public static final String COLUMNNAME_DESCRIPTIVECODE = "DescriptiveCode";
	public static final String COLUMNNAME_DESCRIPTIVEDESCRIPTION = "DescriptiveDescription";
	public static final String COLUMNNAME_HIDDEN = "Hidden";
	public static final String COLUMNNAME_PVODRIVERTYPE = "PVODriverType";
	public static final String COLUMNNAME_ITEMLISTID = "ItemListID";
	public static final String COLUMNNAME_LANGUAGECODE = "LanguageCode";
	
	public static final String[] ALLCOLUMNS = new String[] {
			COLUMNNAME_DESCRIPTIVECODE,
			COLUMNNAME_DESCRIPTIVEDESCRIPTION,
			COLUMNNAME_HIDDEN,
			COLUMNNAME_PVODRIVERTYPE
	};
	/**
	 * These positions match ALLCOLUMNS; getDescriptions does not use them and reads its own select
	 * list by position instead.
	 */
	public static final int COLUMN_DESCRIPTIVECODE = 0;
	public static final int COLUMN_DESCRIPTIVEDESCRIPTION = 1;
	public static final int COLUMN_HIDDEN = 2;
	public static final int COLUMN_PVODRIVERTYPE = 3;
	
	/**
	 * The LEFT JOIN pairs each catalog code with this item's link row, if any. A code is listed
	 * when it is already attached, or when its PVODriverType is 0 or equals pvoDriverType, and
	 * hidden codes appear only if attached. The language and list filter comes from BaseDao, and
	 * ORDER BY is appended right after it, so that clause must end in whitespace.
	 */
	public static List<PVODescriptions> getDescriptions(SQLiteDatabase db, 
														long pvoItemID, 
														int pvoDriverType,
														long customerID) {
		String query = "SELECT PID.PVODescriptionID, PD.DescriptiveCode, PD.DescriptiveDescription "
					 + "FROM PVODescriptions PD "
					 + "LEFT JOIN PVOInventoryDescriptions PID ON PD.DescriptiveCode = PID.DescriptiveCode AND PID.PVOItemID = " + Long.toString(pvoItemID) + " "
					 + "WHERE (PID.PVODescriptionID IS NOT NULL OR PD.PVODriverType = 0 OR PD.PVODriverType = " + String.valueOf(pvoDriverType) + ") "
					 + "AND (PID.PVODescriptionID IS NOT NULL OR PD.Hidden != 1) "
					 + "AND " + getLangAndListIDSelectByCustomerID(customerID, "PD", "PD") 
					 + "ORDER BY PD.DescriptiveDescription";
		Cursor c = db.rawQuery(query, null);
		try {
			List<PVODescriptions> descriptions = new ArrayList<PVODescriptions>();
			while (c.moveToNext())
				descriptions.add(createPVODescription(c));
			return descriptions;
		} finally {
			c.close();
		}
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public static long insertDescription(SQLiteDatabase db, long pvoItemID, String descriptiveCode) {
		ContentValues cv = new ContentValues();
		cv.put("PVOItemID", pvoItemID);
		cv.put("DescriptiveCode", descriptiveCode);
		return db.insert("PVOInventoryDescriptions", null, cv);
	}

	/**
	 * Two passes clear the customer's link rows: first for items whose PVOLoadID is one of the
	 * customer's load ids, then for items whose PVOLoadID is one of the customer's unload ids.
	 */
	public static void deletePVOInventoryDescriptions(SQLiteDatabase db, long customerID) {
		String query = "DELETE FROM PVOInventoryDescriptions "
					 + "WHERE PVOItemID IN (SELECT PVOItemID FROM PVOInventoryItems "
					 + "WHERE PVOLoadID IN (SELECT PVOLoadID FROM PVOInventoryLoads WHERE CustomerID = " + Long.toString(customerID) + "))";
		db.execSQL(query);
		
		query = "DELETE FROM PVOInventoryDescriptions "
			  + "WHERE PVOItemID IN (SELECT PVOItemID FROM PVOInventoryItems "
			  + "WHERE PVOLoadID IN (SELECT PVOUnloadID FROM PVOInventoryUnloads WHERE CustomerID = " + Long.toString(customerID) + "))";
		db.execSQL(query);
	}

	public static void deletePVOInventoryDescriptionsByPVOItemId(SQLiteDatabase db, long pvoItemID) {
		String query = "DELETE FROM PVOInventoryDescriptions "
					 + "WHERE PVOItemID = ?";
		db.execSQL(query, new String[] {String.valueOf(pvoItemID)});
	}

	/**
	 * Copies every code attached to sourceItemId onto newItemId in one INSERT ... SELECT; if the
	 * source has none, nothing is added.
	 */
	public static void duplicatePVODescriptionsForQuickScan(SQLiteDatabase db, long newItemId, long sourceItemId) {
		String query = "INSERT INTO PVOInventoryDescriptions(PVOItemID, DescriptiveCode) "
					 + "SELECT " + String.valueOf(newItemId) + ", DescriptiveCode "
					 + "FROM PVOInventoryDescriptions "
					 + "WHERE PVOItemID = " + String.valueOf(sourceItemId);
		db.execSQL(query);
	}
	
	public static void deletePVOInventoryDescriptionsByCartonId(SQLiteDatabase db, long cartonContentId) {
		String query = "DELETE FROM PVOInventoryDescriptions "
					 + "WHERE PVOItemID IN "
					 + "(SELECT PVOItemID FROM PVOInventoryItems "
					 + "WHERE PVOInventoryContentId = " + String.valueOf(cartonContentId) + ")";
		db.execSQL(query);
	}

	public static boolean deleteDescription(SQLiteDatabase db, long pvoDescriptionId) {
		return db.delete("PVOInventoryDescriptions", "PVODescriptionID = ?", new String[] {Long.toString(pvoDescriptionId)}) > 0;
	}
	
	/**
	 * Counts links on items whose PVOInventoryContentId belongs to a carton-content row having the
	 * given id as its PVOItemID; returns 0 when the cursor yields no row.
	 */
	public static int getPVOInventoryCartonContentDetailCount(SQLiteDatabase db, long cartonContentID) {
		String query = "SELECT COUNT(*) FROM PVOInventoryDescriptions WHERE PVOItemID IN "
					 + "(SELECT PVOItemID FROM PVOInventoryItems WHERE "
					 + "PVOInventoryContentId IN "
					 + "(SELECT PVOInventoryContentId FROM PVOInventoryCartonContents WHERE PVOItemID = ?))";
		Cursor c = db.rawQuery(query, new String[] {Long.toString(cartonContentID)});
		try {
			if (c.moveToNext())
				return c.getInt(0);
			return 0;
		} finally {
			c.close();
		}
	}
	
	/**
	 * The argument is matched against PVOInventoryContentId of inventory items, and the result is
	 * true when any of those items has at least one link.
	 */
	public static boolean isPVOInventoryCartonContentDetail(SQLiteDatabase db, long pvoItemID) {
		String query = "SELECT COUNT(*) FROM PVOInventoryDescriptions WHERE PVOItemID IN "
					 + "(SELECT PVOItemID FROM PVOInventoryItems WHERE "
					 + "PVOInventoryContentId = ?)";
		Cursor c = db.rawQuery(query, new String[] {Long.toString(pvoItemID)});
		try {
			if (c.moveToNext())
				return c.getInt(0) > 0;
			return false;
		} finally {
			c.close();
		}
	}

	/**
	 * Column 0 is the link id from the LEFT JOIN. If it is null the code is not attached, so the
	 * id is -1 and selection is left unset; otherwise the id is kept and the code is marked
	 * selected.
	 */
	private static PVODescriptions createPVODescription(Cursor c) {
		PVODescriptions pvoDescription = new PVODescriptions();
		if(c.isNull(0)){
			pvoDescription.setdescriptiveID(-1L);
		}else {
			pvoDescription.setdescriptiveID(c.getLong(0));
			pvoDescription.setSelected(true);
		}
		pvoDescription.setDescriptiveCode(c.getString(1));
		pvoDescription.setDescriptiveDescription(c.getString(2));
		return pvoDescription;
	}

}
