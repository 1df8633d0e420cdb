/*
 * Stores the vehicle checklist as plain description rows, each tagged with an agency code. Saving
 * replaces the whole table: every existing row is deleted, then each description is inserted with
 * the same agency code. Reading returns every row but maps only the description, so the agency
 * code is written but not read back here.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOVehicleCheckListItem;

import java.util.ArrayList;
import java.util.List;

public class PVOVehicleChecklistItemsDao extends BaseDao {

	public static final String TABLENAME = "PVOVehicleCheckListItems";

	public static final String COLUMNNAME_DESCRIPTION = "Description";

	public static final int COLUMN_DESCRIPTION = 0;

	public static final String COLUMNNAME_AGENCYCODE = "AgencyCode";

	public static final int COLUMN_AGENCYCODE = 1;

	public static final String[] ALLCOLUMNS = {
		COLUMNNAME_DESCRIPTION,
		COLUMNNAME_AGENCYCODE
	};

	public static List<PVOVehicleCheckListItem> getAllPVOChecklistItems(SQLiteDatabase db) {
		List<PVOVehicleCheckListItem> items = new ArrayList<PVOVehicleCheckListItem>();
		try (Cursor c = db.query(TABLENAME, ALLCOLUMNS, null, null, null, null, null)) {
			while (c.moveToNext()) {
				items.add(getPVOVehicleChecklistItemFromCursor(c));
			}
		}
		return items;
	}

	/**
	 * The delete runs before any insert, so an empty list leaves the table empty. Duplicate
	 * descriptions become separate rows.
	 */
	public static void savePVOChecklistItems(SQLiteDatabase db, List<String> checkListItems, String agencyCode) {
		deleteAllPVOCheckListItems(db);
		for (String desc : checkListItems) {
			insertPVOCheckListItem(db, desc, agencyCode);
		}
	}

	/**
	 * Reads only column 0, the description; the agency code in column 1 is not copied onto the
	 * item.
	 */
	public static PVOVehicleCheckListItem getPVOVehicleChecklistItemFromCursor(Cursor c) {
		PVOVehicleCheckListItem checklistItem = new PVOVehicleCheckListItem();
		checklistItem.setDescription(c.getString(COLUMN_DESCRIPTION));
		return checklistItem;
	}

	/**
	 * Returns the new row ID, or -1 when the insert fails or throws. Exceptions are printed rather
	 * than passed on, so callers learn of failure only from the returned value.
	 */
	public static long insertPVOCheckListItem(SQLiteDatabase db, String description, String agencyCode) {
		long id;
		try {
			id = db.insert(TABLENAME, null, getPVOChecklistItemValues(description, agencyCode));
			if (id > 0) {
				Log.d("New CHecklistID: ", String.valueOf(id));
			}
		} catch (Exception ex) {
			id = -1L;
			ex.printStackTrace();
		}

		return id;
	}

	public static void deleteAllPVOCheckListItems(SQLiteDatabase db) {
		db.delete(TABLENAME, null, null);
	}

	private static ContentValues getPVOChecklistItemValues(String description, String agencyCode) {
		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_DESCRIPTION, description);
		values.put(COLUMNNAME_AGENCYCODE, agencyCode);
		return values;
	}
}
