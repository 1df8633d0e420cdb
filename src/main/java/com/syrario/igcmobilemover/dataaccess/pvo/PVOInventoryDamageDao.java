package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage.DamageType;

import java.util.List;

/**
 * Data access object for the PVOInventoryDamage table.
 */
public class PVOInventoryDamageDao {
	// Codes in this class cannot be localized.
	//CHECKSTYLE:OFF
	public static final String TABLENAME = "PVOInventoryDamage";
	/**
	 * The order of these names fixes the column positions. The COLUMN_ indices below, and the
	 * positional reads in createItemLocationFromCursor, depend on it.
	 */
	public static final String[] ALLCOLUMNS = new String[]{
		"PVODamageID", "PVOItemID", "DamageCodes", "LocationCodes", "PVOLoadID", "PVOUnloadID", "DamageType"
	};
	/**
	 * Each name/index pair must point at the same ALLCOLUMNS slot. Reordering the array without
	 * renumbering the indices makes the cursor read the wrong columns.
	 */
	public static final String COLUMNNAME_PVODAMAGEID = ALLCOLUMNS[0];
	public static final int COLUMN_PVODAMAGEID = 0;
	public static final String COLUMNNAME_PVOITEMID = ALLCOLUMNS[1];
	public static final int COLUMN_PVOITEMID = 1;
	public static final String COLUMNNAME_DAMAGECODES = ALLCOLUMNS[2];
	public static final int COLUMN_DAMAGECODES = 2;
	public static final String COLUMNNAME_LOCATIONCODES = ALLCOLUMNS[3];
	public static final int COLUMN_LOCATIONCODES = 3;
	public static final String COLUMNNAME_PVOLOADID = ALLCOLUMNS[4];
	public static final int COLUMN_PVOLOADID = 4;
	public static final String COLUMNNAME_PVOUNLOADID = ALLCOLUMNS[5];
	public static final int COLUMN_PVOUNLOADID = 5;
	public static final String COLUMNNAME_DAMAGETYPE = ALLCOLUMNS[6];
	public static final int COLUMN_DAMAGETYPE = 6;
	//CHECKSTYLE:ON
	/**
	 * Insert the PVOInventoryDamage object indicated into the database.
	 *
	 * @param db Database to use
	 * @param damage Object being inserted
	 *
	 * @return true if record was added, false if not
	 */
	public static boolean insertPVOInventoryDamage(SQLiteDatabase db, PVOInventoryDamage damage) {
		// db.insert returns -1 on failure. Only a successful insert writes the generated row id
		// back and clears the new flag, so later updates and deletes find the row by that id.
		long rowId = db.insert(TABLENAME, null, getPVOInvDamageValuesInsert(damage));
		if (rowId > -1) {
			damage.setPVODamageId(rowId);
			damage.setNewFlag(false);
		}
		return rowId > -1;
	}
	/**
	 * Update the PVOInventoryDamage object indicated in the database.
	 *
	 * @param db Database to use
	 * @param damage Object to update
	 *
	 * @return true if record was updated, false if not
	 */
	public static boolean updatePVOInventoryDamage(SQLiteDatabase db, PVOInventoryDamage damage) {
		// Only the damage and location codes are rewritten. The item, load, unload and type values
		// stay as they were inserted. The row is matched by PVODamageID, so the object must carry
		// the id set on insert or on read.
		return db.update(TABLENAME, getPVOInvDamageValuesUpdate(damage), String.format("%s = ?", COLUMNNAME_PVODAMAGEID), new String[]{
			Long.toString(damage.getPVODamageId())
		}) > 0;
	}
	/**
	 * Delete the indicated PVOInventoryDamage object from the database.
	 *
	 * @param db Database to use
	 * @param damage Object being deleted
	 * @return true if the record was deleted, false if it was not
	 */
	public static boolean deletePVOInventoryDamage(SQLiteDatabase db, PVOInventoryDamage damage) {
		// Returns false when no row has this id, for example for an object that was never
		// inserted.
		return db.delete(TABLENAME, String.format("%s = ?", COLUMNNAME_PVODAMAGEID), new String[]{
			Long.toString(damage.getPVODamageId())
		}) > 0;
	}
	/**
	 * Delete all the PVOInventoryDamage objects for a particular PVOItem from the database.
	 *
	 * @param db Database to use
	 * @param pvoItemId The pvo item of interest
	 * @param type The type of item to delete as listed in {@link com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage.DamageType}
	 * @return true if the record was deleted, false if it was not
	 */
	public static boolean deletePVOInventoryDamageByPVOItemID(SQLiteDatabase db, long pvoItemId, DamageType type) {
		if (db == null) {
			throw new NullPointerException();
		}
		// Only rows of the given type are removed. type must be non-null because its int value is
		// read.
		return db.delete(TABLENAME, String.format("%s = ? AND %s = ?", COLUMNNAME_PVOITEMID, COLUMNNAME_DAMAGETYPE), new String[]{
			Long.toString(pvoItemId), String.valueOf(type.getIntValue())
		}) > 0;
	}
	/**
	 * Check whether a PVO item has damage entries for the damage types indicated.
	 *
	 * @param db Database to use
	 * @param pvoItemId Item to check for damages
	 * @param type The list of {@link com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage.DamageType} to look for
	 * @return True if at least one damage entry was found, false if not
	 */
	public static boolean pvoInventoryItemHasDamages(SQLiteDatabase db, long pvoItemId, List<DamageType> type) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(*) FROM PVOInventoryDamage WHERE PVOItemID = ?");
		// A null or empty list adds no type filter, so any damage row for the item counts. For
		// example, types with int values 1 and 2 give " AND DamageType IN(1,2)".
		if (type != null && type.size() > 0) {
			sql.append(" AND DamageType IN(");
			boolean first = true;
			for (DamageType dt : type) {
				if (!first) {
					sql.append(",");
				}
				sql.append(dt.getIntValue());
				first = false;
			}
			sql.append(")");
		}
		// COUNT(*) always yields one row, so the false branch is only a guard.
		Cursor c = db.rawQuery(sql.toString(), new String[]{
			Long.toString(pvoItemId)
		});
		try {
			if (c.moveToNext()) {
				int count = c.getInt(0);
				return count > 0;
			} else {
				return false;
			}
		} finally {
			c.close();
		}
	}
	/**
	 * Get the PVOInventoryDamage for the indicated PVOItem id.
	 *
	 * @param db Database to use
	 * @param pvoItemId Item to get damages for
	 * @param type The damage type to get as listed in {@link com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage.DamageType}
	 * @return The first item found or null
	 */
	public static PVOInventoryDamage getPVOInventoryDamages(SQLiteDatabase db, long pvoItemId, DamageType type) {
		StringBuilder where = new StringBuilder();
		where.append(COLUMNNAME_PVOITEMID).append(" = ? ");
		// For LOADING, the row must also carry a positive load id. Insert stores a non-positive
		// load id as NULL, so this excludes loading damage not tied to a load.
		if (type == DamageType.LOADING) {
			where.append("AND PVOLoadID IS NOT NULL AND PVOLoadID > 0 ");
		}
		where.append("AND ").append(COLUMNNAME_DAMAGETYPE).append(" = ?");
		// Only the first matching row is returned. Without ORDER BY, which row comes first is not
		// fixed.
		Cursor c =  db.query(TABLENAME, ALLCOLUMNS, where.toString(),
			new String[]{Long.toString(pvoItemId), String.valueOf(type.getIntValue())}, null, null, null);
		try {
			if (c.moveToNext()) {
				return createItemLocationFromCursor(c);
			}
			return null;
		} finally {
			c.close();
		}
	}
	/**
	 * This column belongs to PVOInventoryItems, not to the damage table.
	 */
	private static final String COLUMNNAME_CARTONCONTENTID = "PVOInventoryContentId";
	/**
	 * Get the damage for carton content.  This is assumed to be only one damage.
	 * @param db Database to use
	 * @param contentId The carton content to get the damages for
	 * @return The first damage found for the content or null
	 */
	public static PVOInventoryDamage getPVOInventoryCartonContentDamages(SQLiteDatabase db, long contentId) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		boolean first = true;
		// Columns are selected in ALLCOLUMNS order so the positional reads in
		// createItemLocationFromCursor line up.
		for (String s : PVOInventoryDamageDao.ALLCOLUMNS) {
			sql.append((first ? "" : ", ") + s);
			first = false;
		}
		// Any damage row, of any type, for an item whose content id equals contentId matches.
		sql.append(" FROM PVOInventoryDamage").append(" WHERE PVOItemID IN ").append("(SELECT PVOItemID FROM PVOInventoryItems WHERE ")
			.append(COLUMNNAME_CARTONCONTENTID).append(" = ?)");
		Cursor c = db.rawQuery(sql.toString(), new String[]{
			Long.toString(contentId)
		});
		try {
			if (c.moveToNext()) {
				return createItemLocationFromCursor(c);
			}
			return null;
		} finally {
			c.close();
		}
	}
	/**
	 * Get the number of damages for the individual items in a carton.
	 *
	 * @param db Database to use
	 * @param cartonItemId The carton to get the number of individual item damages for
	 * @return int with the individual item damage count
	 */
	public static int getPVOInventoryCartonContentDetailCount(SQLiteDatabase db, long cartonItemId) {
		StringBuilder sql = new StringBuilder();
		// The query resolves two levels. The carton item leads to its content rows, those contents
		// lead to the items that reference them, and those items lead to their damage rows.
		sql.append("SELECT COUNT(*) FROM ").append(TABLENAME).append(" WHERE PVOItemID IN ").append("(SELECT PVOItemID FROM PVOInventoryItems WHERE ").append(
			COLUMNNAME_CARTONCONTENTID).append(" IN ").append("(SELECT ").append(COLUMNNAME_CARTONCONTENTID).append(
				" FROM PVOInventoryCartonContents WHERE PVOItemID = ?))");
		// A row only counts when the damage or the location codes hold non-blank text. COALESCE
		// turns NULL into '', so NULL, "" and "   " are all left out.
		sql.append(" AND (");
		sql.append("(LENGTH(TRIM(COALESCE(").append(COLUMNNAME_DAMAGECODES).append(",''))) > 0)");
		sql.append(" OR (LENGTH(TRIM(COALESCE(").append(COLUMNNAME_LOCATIONCODES).append(",''))) > 0))");
		Cursor c = db.rawQuery(sql.toString(), new String[]{
			Long.toString(cartonItemId)
		});
		try {
			if (c.moveToNext()) {
				return c.getInt(0);
			}
			return 0;
		} finally {
			c.close();
		}
	}
	/**
	 * Is there a detail item with damage for the content specified.
	 * The damage codes and location codes are OR'd together.
	 *
	 * @param db Database to use
	 * @param contentId Carton content of interest
	 * @return True if a record was found with damages in it, false if it was not
	 */
	public static boolean isPVOInventoryCartonContentDetail(SQLiteDatabase db, long contentId) {
		StringBuilder sql = new StringBuilder();
		// Same non-blank filter as the carton count, but for one content id directly.
		sql.append("SELECT COUNT(*) FROM ").append(TABLENAME).append(" WHERE PVOItemID IN ").append("(SELECT PVOItemID FROM PVOInventoryItems WHERE ")
			.append(COLUMNNAME_CARTONCONTENTID).append(" = ?)");
		sql.append(" AND (");
		sql.append("(LENGTH(TRIM(COALESCE(").append(COLUMNNAME_DAMAGECODES).append(",''))) > 0)");
		sql.append(" OR (LENGTH(TRIM(COALESCE(").append(COLUMNNAME_LOCATIONCODES).append(",''))) > 0))");
		Cursor c = db.rawQuery(sql.toString(), new String[]{
			Long.toString(contentId)
		});
		try {
			if (c.moveToNext()) {
				return c.getInt(0) > 0;
			}
			return false;
		} finally {
			c.close();
		}
	}
	/**
	 * Delete the damage objects of the loads and unloads for a particular PVO Customer ID.
	 *
	 *  @param db Database to use
	 * @param customerId The customer ID to delete the damages for
	 */
	public static void deletePVOInventoryDamageForCustomer(SQLiteDatabase db, long customerId) {
		// Runs as two statements. The first removes damage tied to a load of the customer, the
		// second damage tied to an unload. A row with neither id set is not removed here.
		db.execSQL("DELETE FROM PVOInventoryDamage WHERE PVOLoadID IN (SELECT b.PVOLoadID FROM PVOInventoryLoads b WHERE b.CustomerId = " + Long.toString(customerId)
			+ ")");

		db.execSQL("DELETE FROM PVOInventoryDamage WHERE PVOUnloadID IN (SELECT b.PVOUnloadID FROM PVOInventoryUnloads b WHERE b.CustomerId = " + Long.toString(customerId)
			+ ")");
	}
	/**
	 * Delete all the PVOInventoryDamage objects for a particular PVOItem from the database.
	 *
	 * @param db Database to use
	 * @param pvoItemId The pvo item of interest
	 */
	public static void deletePVOInventoryDamageByPVOItemId(SQLiteDatabase db, long pvoItemId) {
		// Removes damage of every type for the item, unlike deletePVOInventoryDamageByPVOItemID,
		// which filters by type.
		String sql = "DELETE FROM PVOInventoryDamage WHERE PVOItemID = ?";
		db.execSQL(sql, new String[]{
			String.valueOf(pvoItemId)
		});
	}
	/**
	 * Delete all PVOInventoryDamage objects for a particular carton ID.
	 *
	 * @param db Database to use
	 * @param pvoCartonId The carton ID
	 */
	public static void deletePVOInventoryDamageByCartonId(SQLiteDatabase db, long pvoCartonId) {
		// Matches items through PVOInventoryContentId, so pvoCartonId is compared with that column
		// on PVOInventoryItems.
		String sql = "DELETE FROM PVOInventoryDamage WHERE PVOItemID IN (SELECT PVOItemID FROM PVOInventoryItems WHERE PVOInventoryContentId = "
			+ String.valueOf(pvoCartonId) + ")";
		db.execSQL(sql);
	}
	/**
	 * The update map holds only the two code columns.
	 */
	private static ContentValues getPVOInvDamageValuesUpdate(PVOInventoryDamage object) {
		ContentValues values = new ContentValues();
		getPVOInvDamageValuesCodes(object, values);
		return values;
	}
	private static ContentValues getPVOInvDamageValuesInsert(PVOInventoryDamage object) {
		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_PVOITEMID, object.getPVOItemId());
		// Zero or negative ids are stored as NULL. The LOADING filter in getPVOInventoryDamages
		// and the isNull checks on read rely on this.
		values.put(COLUMNNAME_PVOLOADID, object.getPVOLoadID() > 0 ? object.getPVOLoadID() : null);
		values.put(COLUMNNAME_PVOUNLOADID, object.getPVOUnloadID() > 0 ? object.getPVOUnloadID() : null);
		// A missing damage type is stored as 0.
		values.put(COLUMNNAME_DAMAGETYPE, object.getDamageType() == null ? 0 : object.getDamageType().getIntValue());
		getPVOInvDamageValuesCodes(object, values);
		return values;
	}
	private static void getPVOInvDamageValuesCodes(PVOInventoryDamage object, ContentValues values) {
		values.put(COLUMNNAME_DAMAGECODES, object.getDamageCodes());
		values.put(COLUMNNAME_LOCATIONCODES, object.getLocationCodes());
	}
	/**
	 * Expects the seven ALLCOLUMNS values at positions 0 to 6, in that order.
	 */
	private static PVOInventoryDamage createItemLocationFromCursor(Cursor c) {
		if (c == null) {
			throw new NullPointerException();
		}
		PVOInventoryDamage dam = new PVOInventoryDamage();
		dam.setPVODamageId(c.getLong(COLUMN_PVODAMAGEID));
		dam.setPVOItemId(c.getLong(COLUMN_PVOITEMID));
		dam.setDamageCodes(c.getString(COLUMN_DAMAGECODES));
		dam.setLocationCodes(c.getString(COLUMN_LOCATIONCODES));
		// NULL load or unload ids leave the object's own default unchanged.
		if (!c.isNull(COLUMN_PVOLOADID)) {
			dam.setPVOLoadID(c.getLong(COLUMN_PVOLOADID));
		}
		if (!c.isNull(COLUMN_PVOUNLOADID)) {
			dam.setPVOUnloadID(c.getLong(COLUMN_PVOUNLOADID));
		}
		// A NULL type maps to NONE. Non-null values go through getDamageTypeForInt.
		if (!c.isNull(COLUMN_DAMAGETYPE)) {
			dam.setDamageType(DamageType.getDamageTypeForInt(c.getInt(COLUMN_DAMAGETYPE)));
		} else {
			dam.setDamageType(DamageType.NONE);
		}
		// Rows read back are not new, so a later save takes the update path.
		dam.setNewFlag(false);
		return dam;
	}
}
