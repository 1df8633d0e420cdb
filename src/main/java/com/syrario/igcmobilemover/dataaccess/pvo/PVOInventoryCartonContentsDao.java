/*
 * Manages the link rows in PVOInventoryCartonContents that tie catalog carton contents in
 * PVOCartonContents to PVO inventory items, along with the detail inventory item a link may own.
 * Reads join the two tables, add the customer-specific condition from BaseDao, and map rows by
 * position through buildContentsFromCursor. They can optionally load each detail through
 * PVOInventoryItemsDao. Deletes remove dependent items before the link rows, either directly or
 * per ID through BusinessRulesPVO. addCartonContent adds new catalog entries numbered from 9000
 * upward.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOCartonContents;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryCartonContent;

import java.util.ArrayList;
import java.util.List;

public class PVOInventoryCartonContentsDao extends BaseDao {

	/** Get All Carton Contents for a PVOItemID. */
	public static List<PVOInventoryCartonContent> getCartonContentsForItem(SQLiteDatabase db, long pvoItemID, long customerID, boolean verifyDetail) {
		// Rows are ordered by description, and the SELECT column order must match
		// buildContentsFromCursor. With verifyDetail, each row costs one more query to load its
		// detail item; otherwise the detail is set to null explicitly.
		Cursor resultSet;
		
		resultSet = db.rawQuery("SELECT IC.CartonContentID, ContentDescription, "
				+ "PVOItemID, IC.PVOInventoryContentId FROM PVOInventoryCartonContents IC INNER JOIN PVOCartonContents"
				+ " C ON C.CartonContentID =  IC.CartonContentID WHERE IC.PVOItemID = ? AND "
				+ getLangAndListIDSelectByCustomerWithoutPrefixes(customerID)
				+ " "
				+ " ORDER BY ContentDescription", new String[] { Long.toString(pvoItemID) });


		List<PVOInventoryCartonContent> result = new ArrayList<PVOInventoryCartonContent>();

		try {
			while (resultSet.moveToNext()) {

				PVOInventoryCartonContent holder = buildContentsFromCursor(resultSet);
				if (verifyDetail) {
					holder.setDetail(PVOInventoryItemsDao.getPVOInventoryItemByContentID(db, holder.getPVOInventoryContentId()));
				} else {
					holder.setDetail(null);
				}
				result.add(holder);
			}
		} finally {
			resultSet.close();
		}

		return result;

	}

	/** Retrieve a Carton Content by it's unique key. */
	public static PVOInventoryCartonContent getCartonContentById(SQLiteDatabase db, long pvoInventoryContentId, long customerId, boolean verifyDetail) {

		// Only the first row is read. Returns null when the ID has no row, or when its row is
		// excluded by the customer condition.
		Cursor resultSet;
		
		resultSet = db.rawQuery("SELECT IC.CartonContentID, ContentDescription, "
				+ "PVOItemID, IC.PVOInventoryContentId FROM PVOInventoryCartonContents IC INNER JOIN PVOCartonContents"
				+ " C ON C.CartonContentID =  IC.CartonContentID"
				+ " WHERE IC.PVOInventoryContentId = ? AND " + getLangAndListIDSelectByCustomerWithoutPrefixes(customerId), 
				new String[] { Long.toString(pvoInventoryContentId) });
		
		PVOInventoryCartonContent holder = null;
		try {
		if (resultSet.moveToNext()) {

				holder = buildContentsFromCursor(resultSet);
				if (verifyDetail) {
					holder.setDetail(PVOInventoryItemsDao.getPVOInventoryItemByContentID(db, holder.getPVOInventoryContentId()));
				} else {
					holder.setDetail(null);
				}
			}
		} finally {
			resultSet.close();
		}

		return holder;

	}
	
	/** insert a new unpacking carton content. */
	public static boolean insertCartonContent(SQLiteDatabase db, PVOInventoryCartonContent holder) {

		// Only the catalog ID and the item ID are written; the link's own ID comes back from
		// insert.
		ContentValues values = new ContentValues();

		values.put("CartonContentID", holder.getCartonContent().getCartonContentID());
		values.put("PVOItemID", holder.getPVOItemID());		

		long id = db.insert("PVOInventoryCartonContents", null, values);
		// On success, any detail item is saved as a new item with PVOItemID set to -1, tied to
		// this link through the new content ID.
		if (id > 0) {
			holder.setPVOInventoryContentId(id);
			holder.setNewFlag(false);
			
			if(holder.getDetail() != null){
				holder.getDetail().setPVOItemID(-1L);
				holder.getDetail().setNewFlag(true);
				holder.getDetail().setPvoInventoryContentID(id);
				holder.getDetail().save();
			}
			return true;
		}

		return false;
	}
	
	
	/** Add a new Carton Content. */
	public static long addCartonContent(SQLiteDatabase db, String cartonContentDesc, long customerID) {

		// Get the new carton content number; user-added codes start at 9000.
		long cartonContentCode = getMaxCartonContentCode();
		// For example, a highest existing code of 9012 gives 9013 and a highest code of 120 gives
		// 9000. The 8999 fallback from a failed read also gives 9000.
		cartonContentCode = cartonContentCode >= 9000L ? ++cartonContentCode : 9000L;

		// Store the carton item.
		ContentValues values = new ContentValues();
		values.put("CartonContentID", cartonContentCode);
		values.put("ContentDescription", cartonContentDesc);
		values.put("ItemListID", CustomerDao.getCurrentItemListID(db, customerID));
		values.put("LanguageCode", CustomerDao.getLanguageCode(db, customerID));

		// insertOrThrow raises an SQLException instead of returning -1, so a rejected row reaches
		// the caller as an exception.
		db.insertOrThrow("PVOCartonContents", null, values);

		return cartonContentCode;

	}

	/** deleted a carton content and all related details. */
	public static boolean deleteCartonContent(SQLiteDatabase db, PVOInventoryCartonContent holder) {
		// delete all the item details then delete the carton content.

		PVOInventoryItemsDao.deletePVOInventoryItemByCartonId(db, holder.getPVOInventoryContentId());
		// Dependent items are deleted first, then the link row. The result reports only whether
		// the link row was deleted.
		return db.delete("PVOInventoryCartonContents", "PVOInventoryContentId = ?", new String[] { Long.toString(holder.getPVOInventoryContentId()) }) > 0;
	}


	/** delete Carton contents for a given customer. */
	public static void deleteCartonContentsForCustomer(SQLiteDatabase db, long customerId) {

		// Collects the content IDs for items in the customer's loads, so their items pass through
		// the business-rule delete before the rows are dropped.
		List<Long> idsToRemove = new ArrayList<Long>();
		Cursor resultSet = db.rawQuery("SELECT PVOInventoryContentId FROM PVOInventoryCartonContents WHERE PVOItemID"
				+ " IN (SELECT b.PVOItemID FROM PVOInventoryItems b INNER JOIN PVOInventoryLoads"
				+ " c ON b.PVOLoadID = c.PVOLoadID WHERE c.CustomerID"
				+ " = ?)", new String[] { Long.toString(customerId) });
		try {
			while (resultSet.moveToNext()) {
				idsToRemove.add(resultSet.getLong(0));
			}
		} finally {
			resultSet.close();
		}

		deleteCartonContentItems(db, idsToRemove);

		// Removes any remaining link rows for items under the customer's loads, then those under
		// unloads, where the item's PVOLoadID is matched against PVOUnloadID. The unload-side rows
		// do not go through the per-ID business-rule delete above.
		db.execSQL("DELETE FROM PVOInventoryCartonContents WHERE PVOItemID IN (SELECT b.PVOItemID"
				+ " FROM PVOInventoryItems b INNER JOIN PVOInventoryLoads c ON b.PVOLoadID"
				+ " = c.PVOLoadID WHERE c.CustomerID = " + String.valueOf(customerId) + ")");
		
		db.execSQL("DELETE FROM PVOInventoryCartonContents WHERE PVOItemID IN (SELECT b.PVOItemID"
				+ " FROM PVOInventoryItems b INNER JOIN PVOInventoryUnloads c ON b.PVOLoadID"
				+ " = c.PVOUnloadID WHERE c.CustomerID = " + String.valueOf(customerId) + ")");
	}

	/**
	 * Runs the same two steps as the customer version for a single item: it collects the item's
	 * content IDs, then deletes their items and the link rows.
	 */
	public static void deleteCartonContentsForPVOItem(SQLiteDatabase db, long pvoItemId) {

		List<Long> idsToRemove = new ArrayList<Long>();

		Cursor resultSet = db.rawQuery("SELECT PVOInventoryContentId FROM PVOInventoryCartonContents WHERE PVOItemID = ?",
				new String[] { String.valueOf(pvoItemId) });
		try {
			while (resultSet.moveToNext()) {
				idsToRemove.add(resultSet.getLong(0));
			}
		} finally {
			resultSet.close();
		}

		deleteCartonContentItems(db, idsToRemove);
	}

	/**
	 * Does nothing for a null or empty list. Each ID is first passed to BusinessRulesPVO, then all
	 * the rows are removed in one statement. For example, IDs 4, 7 and 9 build the text "4,7,9"
	 * for the IN list.
	 */
	private static void deleteCartonContentItems(SQLiteDatabase db, List<Long> cartonContentIds) {
					
		// we'll piggy back off the business rules code here.
		if (cartonContentIds != null && cartonContentIds.size() > 0) {
			String IDs = "";
			boolean first = true;
			for (Long id : cartonContentIds) {
	
				BusinessRulesPVO.deletePVOInventoryItemByCartonContentId(db, id);			
				IDs = IDs + (first ? "" : ",") + String.valueOf(id);
				first = false;
			}
	
			db.execSQL("DELETE FROM PVOInventoryCartonContents WHERE PVOInventoryContentId IN(" + IDs + ")");
		}				
	}

	
	/**
	 * Queries the database returned by MMDatabaseHelper.getSurveyDb rather than a handle passed
	 * in. Any exception while reading yields 8999, which addCartonContent turns into 9000.
	 */
	private static long getMaxCartonContentCode() {

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT MAX(CartonContentID) FROM PVOCartonContents");

		Cursor cursor = MMDatabaseHelper.getSurveyDb().rawQuery(sql.toString(), new String[0]);

		try {

			cursor.moveToNext();
			return cursor.getLong(0);
		} catch (Exception e) {
			return 8999L;
		} finally {
			cursor.close();
		}
	}


	/** Build a carton contents from the specified cursor. */
	public static PVOInventoryCartonContent buildContentsFromCursor(Cursor cursor) {

		// Columns are read by position: 0 is the catalog ID, 1 the description, 2 the item ID and
		// 3 the link ID, which is the order both SELECT statements above use. The detail is left
		// for the caller to set.
		PVOInventoryCartonContent holder = new PVOInventoryCartonContent();
		holder.setNewFlag(false);

		holder.setCartonContent(new PVOCartonContents());
		holder.getCartonContent().setCartonContentID(cursor.getLong(0));
		holder.getCartonContent().setCartonContentDescription(cursor.getString(1));
		holder.setPVOItemID(cursor.getLong(2));
		holder.setPVOInventoryContentId(cursor.getLong(3));

		return holder;
	}
}
