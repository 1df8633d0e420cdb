/*
 * Reads and writes SurveyedItems rows in a SQLite database, joining them to Items,
 * ItemDescription, Rooms and CubeSheets to build SurveyedItem arrays or lists and RoomSummary
 * totals. Each query method builds its SQL in a StringBuilder, sometimes starting from the shared
 * getSurveyedItemsSql prefix or a UNION with catalog rows shaped like unsurveyed items (id -1). It
 * then runs the SQL and maps each row through populateMinimumSurveyedItem, populateSurveyedItem or
 * populateRoomSummary, whichever matches that query's column layout. Saving chooses insert or
 * update from the item id and whether the row exists. Methods that return a Cursor leave closing
 * it to the caller; every other cursor is closed in a finally block.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.dataaccess.exceptions.NotFoundException;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOLocationsDao;
import com.syrario.igcmobilemover.datamodel.ItemTypes;
import com.syrario.igcmobilemover.datamodel.RoomSummary;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLocations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SurveyedItemDao extends BaseDao {

	public SurveyedItemDao() {
	}

	/**
	 * Groups one cube sheet's shipping rows by room. Cube is Shipping times CubeOverride, or the
	 * catalog Cube when there is no override. Weight is Shipping times WeightOverride, or that
	 * cube times the sheet's WeightFactor. Example: Shipping 2, no overrides, Cube 10,
	 * WeightFactor 7 gives cube 20 and weight 140; with WeightOverride 50 the weight is 100. The
	 * column order matches what populateRoomSummary reads by position.
	 */
	public static List<RoomSummary> getItemSummaryByRoom(SQLiteDatabase db,
			long cubeSheetID) {

		StringBuilder sql = new StringBuilder(
				"SELECT rd.Description, SUM(s.Shipping * COALESCE(s.CubeOverride, i.Cube)) AS cube, SUM(s.Shipping) AS shipping, ");
		sql.append("  SUM(s.Shipping * CASE WHEN s.WeightOverride IS NULL THEN COALESCE(s.CubeOverride, i.Cube) * c.WeightFactor ");
		sql.append("  ELSE s.WeightOverride END) AS TotalWeight, r.RoomId, SUM(s.notshipping) AS notshipping ");
		sql.append("  FROM SurveyedItems s ");
		sql.append("  INNER JOIN Items i ON s.ItemID = i.ItemID ");
		sql.append("  INNER JOIN ItemDescription id ON s.ItemID = id.ItemID ");
		sql.append("  INNER JOIN Rooms r ON s.RoomID = r.RoomID ");
		sql.append("  INNER JOIN RoomDescription rd ON s.RoomID = rd.RoomID ");
		sql.append("  INNER JOIN CubeSheets c ON c.CubeSheetId = s.CubeSheetID ");
		// Rows with Shipping 0 are dropped, so the notshipping sum only counts rows that also ship
		// something.
		sql.append("WHERE (c.CubeSheetId = ?) AND s.Shipping > 0 ");
		sql.append("GROUP BY rd.Description, r.RoomId ");
		sql.append("ORDER BY rd.Description COLLATE NOCASE");

		String[] args = { Long.toString(cubeSheetID) };

		List<RoomSummary> list = new ArrayList<RoomSummary>();
		Cursor c = db.rawQuery(sql.toString(), args);
		try {
			while (c.moveToNext()) {
				list.add(populateRoomSummary(c));
			}
		} finally {
			c.close();
		}

		return list;
	}

	/**
	 * The isAddOn argument is bound to IsBulky, so this returns carton CP items that are not
	 * bulky, crate or PBO and have Shipping > 0.
	 */
	public static List<SurveyedItem> getSurveyedCPs(SQLiteDatabase db,
			long cubeSheetID) {
		return getAllSurveyedItems(db, cubeSheetID, false,
				true, false, false, true);
	}

	/**
	 * Same as getSurveyedCPs, but the one flag set is IsCartonPBO.
	 */
	public static List<SurveyedItem> getSurveyedPbos(SQLiteDatabase db,
			long cubeSheetID) {
		return getAllSurveyedItems(db, cubeSheetID,
				false, false, true, false, true);
	}

	/**
	 * Returns the room's surveyed rows that have any shipping or not-shipping count, in the
	 * 12-column layout from getSurveyedItemsSql. The prefix uses ?1 and ?2, so args must be cube
	 * sheet first, then room.
	 */
	public static SurveyedItem[] getSurveyedItems(SQLiteDatabase db,
			long cubeSheetID, long roomID, ItemTypes itemTypes, long customerId) {

		StringBuilder sql = new StringBuilder();
		SurveyedItemDao.getSurveyedItemsSql(sql, null);
		// No leading space is needed here because the prefix ends with "?2 ".
		sql.append("AND (si.Shipping > 0 OR si.NotShipping > 0)");

		// Adds the item-type condition for the Items alias i.
		sql.append(ItemDao.getItemTypesSelection(itemTypes, false, "i"));

		sql.append(" ORDER BY d.Description COLLATE NOCASE");

		String[] args = { Long.toString(cubeSheetID), Long.toString(roomID) };

		Cursor c = db.rawQuery(sql.toString(), args);
		try {
			return fillSurveyedItemsArray(c);
		} finally {
			c.close();
		}
	}

	/**
	 * Reads every surveyed row for the room in the 21-column layout that the COLUMN_ constants
	 * index, then maps each row with populateSurveyedItem(c, false).
	 */
	public static SurveyedItem[] getSurveyedItemsFullDetail(SQLiteDatabase db,
			long cubeSheetID, long roomId) {

		StringBuilder sql = new StringBuilder(
				"SELECT si.SurveyedItemID, si.CubeSheetID, si.ItemID, si.RoomID, si.Shipping, si.NotShipping, si.Packing, si.Unpacking, ");
		sql.append("  si.CubeOverride, si.WeightOverride, si.Comment, d.Description, i.Cube, si.Length, si.Height, si.Width, IsBulky, ");
		sql.append("  IsCartonCP, IsCartonPBO, IsCrate, CartonBulkyID ");
		sql.append("FROM SurveyedItems si ");
		sql.append("  JOIN Items i ON si.ItemID = i.ItemID ");
		sql.append("  JOIN ItemDescription d ON i.ItemID = d.ItemID ");
		sql.append("WHERE si.CubeSheetID = ?1 AND si.RoomID = ?2");
		sql.append("ORDER BY d.Description COLLATE NOCASE");

		String[] args = { Long.toString(cubeSheetID), Long.toString(roomId) };

		Cursor c = db.rawQuery(sql.toString(), args);
		try {
			// The array is sized from getCount, and the cursor is advanced before the first read
			// and after each one.
			int count = c.getCount();
			SurveyedItem[] items = new SurveyedItem[count];
			c.moveToNext();
			for (int i = 0; i < count; i++) {
				items[i] = populateSurveyedItem(c, false);
				c.moveToNext();
			}

			return items;
		} finally {
			c.close();
		}
	}

	/**
	 * Keeps the room filter on, so callers must bind both ?1 and ?2.
	 */
	private static void getSurveyedItemsSql(StringBuilder sql,
			String otherColumnName) {
		getSurveyedItemsSql(sql, otherColumnName, true);
	}

	/**
	 * Builds the shared SELECT ... WHERE prefix. Its 12 columns are read by position in
	 * populateMinimumSurveyedItem: id, Shipping, NotShipping, CubeOverride, Cube, Description,
	 * ItemID, IsCrate, Packing, Unpacking, CartonBulkyId, IsCartonCP. otherColumnName aliases the
	 * description so an ORDER BY after a UNION can name it. With isRoomSearch false, only ?1
	 * appears in the SQL.
	 */
	private static void getSurveyedItemsSql(StringBuilder sql,
			String otherColumnName, boolean isRoomSearch) {
		sql.append("SELECT si.SurveyedItemID, Shipping, NotShipping, si.CubeOverride, i.Cube, d.Description"
				+ (!AndroidUtils.isStringNullOrEmpty(otherColumnName) ? " AS "
						+ otherColumnName : "") + ", i.ItemID, i.IsCrate, ");
		sql.append("si.Packing, si.Unpacking, i.CartonBulkyId, i.IsCartonCP ");
		sql.append("FROM SurveyedItems si ");
		sql.append("JOIN Items i ON si.ItemID = i.ItemID ");
		sql.append("JOIN ItemDescription d on i.ItemID = d.ItemID ");
		sql.append("WHERE si.CubeSheetID = ?1 ");

		if (isRoomSearch) {
			sql.append("AND si.RoomID = ?2 ");
		}
	}

	/**
	 * Reads only catalog items, each shaped as an unsurveyed row: id -1 and NULL in the count and
	 * override columns. CubeOverride stays unset because populateMinimumSurveyedItem null-checks
	 * that column.
	 */
	public static SurveyedItem[] getSurveyedItemsAndAllUnsurveyedItems(
			SQLiteDatabase db, long pvoLocationID, ItemTypes itemTypes,
			long customerId) {

		PVOLocations pvoLocation = PVOLocationsDao.getPVOLocationFromID(db,
				pvoLocationID);

		StringBuilder sql = new StringBuilder();

		// draw sql for unsurveyed items (nulls in place of the surveyed columns)
		sql.append("SELECT -1, NULL, NULL, NULL, i.Cube, d.Description, i.ItemID, i.IsCrate, NULL, NULL, i.CartonBulkyId, i.IsCartonCP ");
		sql.append("FROM Items i INNER JOIN ItemDescription d ON i.ItemID = d.ItemID ");

		// if the location limits its items, filter by the location id
		if (pvoLocation != null && pvoLocation.getLimitItems())
			sql.append("WHERE i.PVOLocationID = "
					+ Long.toString(pvoLocationID) + " ");
		else
			sql.append("WHERE i.Hidden != 1 ");

		// Both branches above open the WHERE clause, so every later condition starts with AND. A
		// location that is null or does not limit items falls back to excluding items whose Hidden
		// is 1.
		sql.append(" AND " + getLangAndListIDSelectByCustomerID(customerId));

		sql.append(ItemDao.getItemTypesSelection(itemTypes, false, "i"));

		// Keeps items shared by all customers (CustomerID NULL) plus this customer's own items.
		sql.append(" AND (i.CustomerID IS NULL OR i.CustomerID = "
				+ String.valueOf(customerId) + ") ");

		sql.append(" ORDER BY d.Description COLLATE NOCASE");

		// No arguments are bound because the ids are written into the SQL text.
		Cursor c = db.rawQuery(sql.toString(), null);
		try {
			return fillSurveyedItemsArray(c);
		} finally {
			c.close();
		}
	}

	/**
	 * UNIONs the room's surveyed carton CP rows, which carry real ids and counts, with every
	 * catalog carton CP item as id -1. UNION drops only rows that are identical, so a surveyed
	 * item and its catalog row both appear because their ids differ. The ?1 and ?2 arguments apply
	 * only to the first half.
	 */
	public static SurveyedItem[] getSurveyedItemsAndUnsurveyedCPItems(
			SQLiteDatabase db, long cubeSheetID, long roomID, long customerId,
			long pvoLocationID) {

		PVOLocations pvoLocation = PVOLocationsDao.getPVOLocationFromID(db,
				pvoLocationID);

		StringBuilder sql = new StringBuilder();
		// draw sql from surveyed items
		SurveyedItemDao.getSurveyedItemsSql(sql, "OrderItemName");

		// only return carton cp items
		sql.append(" AND i.IsCartonCP = 1 ");

		// Both halves must produce 12 columns in the same order for the UNION and for positional
		// reading.
		sql.append("UNION ");
		// draw sql for unsurveyed items (nulls so rows can match in the union)
		sql.append("SELECT -1, NULL, NULL, NULL, i.Cube, d.Description AS OrderItemName, i.ItemID, i.IsCrate, ");
		sql.append("NULL, NULL, i.CartonBulkyId, i.IsCartonCP ");
		sql.append("FROM Items i INNER JOIN ItemDescription d ON i.ItemID = d.ItemID ");

		// only return carton cp items
		sql.append("WHERE i.IsCartonCP = 1 ");

		sql.append(" AND " + getLangAndListIDSelectByCustomerID(customerId));

		// if the location limits its items, filter by the location id
		if (pvoLocation != null && pvoLocation.getLimitItems())
			sql.append("AND i.PVOLocationID = "
					+ Long.toString(pvoLocationID) + " ");
		else
			sql.append("AND i.Hidden = 0 ");

		sql.append(" AND (i.CustomerID IS NULL OR i.CustomerID = "
				+ String.valueOf(customerId) + ") ");

		// This ORDER BY sorts the whole union by the shared OrderItemName alias.
		sql.append("ORDER BY OrderItemName COLLATE NOCASE");

		// Bound to ?1 and ?2 of the surveyed half.
		String[] args = { Long.toString(cubeSheetID), Long.toString(roomID) };

		Cursor c = db.rawQuery(sql.toString(), args);
		try {
			return fillSurveyedItemsArray(c);
		} finally {
			c.close();
		}
	}

	/**
	 * Returns an open cursor that the caller must close. Each row has ItemID in both column 0 and
	 * column 6.
	 */
	public static Cursor getUnsurveyedCPItems(SQLiteDatabase db,
			long customerId) {

		StringBuilder sql = new StringBuilder();
		SurveyedItemDao.getCartonSQL(db, sql, customerId);

		// execute the query and return the cursor
		return db.rawQuery(sql.toString(), null);
	}

	/**
	 * Lists every carton CP item under the customer condition, including hidden ones, whose names
	 * get the suffix " - (hidden)". No location or CustomerID filter is applied.
	 */
	private static void getCartonSQL(SQLiteDatabase db, StringBuilder sql,
			long customerId) {
		// draw sql from items
		sql.append("SELECT i.ItemID, NULL, NULL, NULL, i.Cube, d.Description || CASE WHEN HIDDEN = 1 THEN ' - (hidden)' ELSE '' END AS ItemName , i.ItemID, i.IsCrate, ");
		sql.append("NULL, NULL, i.CartonBulkyId, i.IsCartonCP ");
		sql.append("FROM Items i INNER JOIN ItemDescription d ON i.ItemID = d.ItemID ");

		// only return carton cp items
		sql.append("WHERE IsCartonCP = 1 AND "
				+ getLangAndListIDSelectByCustomerID(customerId));
		sql.append(" ORDER BY ItemName COLLATE NOCASE");
	}

	/**
	 * Returns the catalog items that MasterItemList links to the room bound as ?1, each shaped as
	 * an unsurveyed row with id -1. The WHERE choice between location and Hidden follows the same
	 * rule as in getSurveyedItemsAndAllUnsurveyedItems.
	 */
	public static SurveyedItem[] getSurveyedItemsTypicalForRoom(
			SQLiteDatabase db, long rowRoomID, long pvoLocationID,
			ItemTypes itemTypes, long customerId) {

		PVOLocations pvoLocation = PVOLocationsDao.getPVOLocationFromID(db,
				pvoLocationID);

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT -1, NULL, NULL, NULL, i.Cube, d.Description, i.ItemID, i.IsCrate, NULL, NULL, i.CartonBulkyId, i.IsCartonCP ");
		sql.append("FROM Items i ");
		// join with masteritemlist to find the typical items of the room
		sql.append("  JOIN MasterItemList mil ON mil.ItemId = i.ItemId ");
		sql.append("  JOIN ItemDescription d ON i.ItemID = d.ItemID ");

		// if the location limits its items, filter by the location id
		if (pvoLocation != null && pvoLocation.getLimitItems())
			sql.append("WHERE i.PVOLocationID = "
					+ Long.toString(pvoLocationID) + " ");
		else
			sql.append("WHERE i.Hidden != 1 ");

		// get the typical items for the room
		sql.append("  AND mil.RoomId = ?1 ");
		sql.append(" AND " + getLangAndListIDSelectByCustomerID(customerId));

		sql.append(" AND (i.CustomerID IS NULL OR i.CustomerID = "
				+ String.valueOf(customerId) + ") ");

		sql.append(ItemDao.getItemTypesSelection(itemTypes, false, "i"));

		// Without COLLATE NOCASE, SQLite's default BINARY collation sorts uppercase names before
		// lowercase ones.
		sql.append(" ORDER BY d.Description");

		String[] args = { Long.toString(rowRoomID) };

		Cursor c = db.rawQuery(sql.toString(), args);
		try {
			return fillSurveyedItemsArray(c);
		} finally {
			c.close();
		}
	}

	/**
	 * The PBO counterpart of getSurveyedItemsAndUnsurveyedCPItems. Here the surveyed half also
	 * gets the customer condition. When AppFunctionality.includeToteItemsInCPPBO() is true, items
	 * whose description starts with "Tote" are included in both halves.
	 */
	public static SurveyedItem[] getSurveyedItemsAndUnsurveyedPBOItems(
			SQLiteDatabase db, long cubeSheetID, long roomID, long customerId,
			long pvoLocationID) {

		PVOLocations pvoLocation = PVOLocationsDao.getPVOLocationFromID(db,
				pvoLocationID);

		StringBuilder sql = new StringBuilder();
		// draw sql from surveyed items
		SurveyedItemDao.getSurveyedItemsSql(sql, "OrderItemName");

		// only return carton pbo items
		sql.append(" AND (i.IsCartonPBO = 1 ");
		if (AppFunctionality.includeToteItemsInCPPBO()) {
			sql.append("OR d.Description LIKE 'Tote%') ");
		} else
			sql.append(") ");

		sql.append(" AND " + getLangAndListIDSelectByCustomerID(customerId));

		// The surveyed half ends here, and the second SELECT adds catalog rows with id -1 in the
		// same 12-column order.
		sql.append("UNION ");
		// draw sql for unsurveyed items (nulls so rows can match in the union)
		sql.append("SELECT -1, NULL, NULL, NULL, i.Cube, d.Description AS OrderItemName, i.ItemID, i.IsCrate, ");
		sql.append("NULL, NULL, i.CartonBulkyId, i.IsCartonCP ");
		sql.append("FROM Items i ");

		sql.append("JOIN ItemDescription d ON i.ItemID = d.ItemID ");

		// only return carton pbo items
		sql.append("WHERE (i.IsCartonPBO = 1 ");
		if (AppFunctionality.includeToteItemsInCPPBO()) {
			sql.append("OR d.Description LIKE 'Tote%') ");
		} else
			sql.append(") ");

		sql.append(" AND " + getLangAndListIDSelectByCustomerID(customerId));

		// if the location limits its items, filter by the location id
		if (pvoLocation != null && pvoLocation.getLimitItems())
			sql.append("AND i.PVOLocationID = "
					+ Long.toString(pvoLocationID) + " ");
		else
			sql.append("AND i.Hidden = 0 ");

		sql.append(" AND (i.CustomerID IS NULL OR i.CustomerID = "
				+ String.valueOf(customerId) + ") ");

		sql.append("ORDER BY OrderItemName COLLATE NOCASE");

		String[] args = { Long.toString(cubeSheetID), Long.toString(roomID) };

		Cursor c = db.rawQuery(sql.toString(), args);
		try {
			return fillSurveyedItemsArray(c);
		} finally {
			c.close();
		}
	}

	/**
	 * Applies the same sums as getItemSummaryByRoom to the whole cube sheet with no GROUP BY, so
	 * the aggregate yields one row. The NULLs in columns 0 and 4 keep the layout that
	 * populateRoomSummary reads.
	 */
	public static RoomSummary getRoomSummary(SQLiteDatabase db, long cubeSheetID) {
		StringBuilder sql = new StringBuilder(
				"SELECT NULL, SUM(s.Shipping * COALESCE(s.CubeOverride, i.Cube)) AS cube, SUM(s.Shipping) AS shipping, ");
		sql.append("  SUM(s.Shipping * CASE WHEN s.WeightOverride IS NULL THEN COALESCE(s.CubeOverride, i.Cube) * c.WeightFactor ");
		sql.append("  ELSE s.WeightOverride END) AS TotalWeight, NULL, SUM(s.notshipping) AS notshipping ");
		sql.append("FROM SurveyedItems s ");
		sql.append("  INNER JOIN Items i ON s.ItemID = i.ItemID ");
		sql.append("  INNER JOIN ItemDescription d ON i.ItemID = d.ItemID ");
		sql.append("  INNER JOIN Rooms r ON s.RoomID = r.RoomID ");
		sql.append("  INNER JOIN CubeSheets c ON c.CubeSheetId = s.CubeSheetID ");
		// The language/list condition is derived from the cube sheet id, using aliases i and d.
		sql.append("WHERE (c.CubeSheetId = ?) AND s.Shipping > 0 AND "
				+ getLangAndListIDSelectByCubesheetID(cubeSheetID, "i", "d"));

		String[] args = new String[] { Long.toString(cubeSheetID) };

		RoomSummary summary = null;
		Cursor c = db.rawQuery(sql.toString(), args);
		try {
			if (c.moveToFirst()) {
				summary = populateRoomSummary(c);
			}
		} finally {
			c.close();
		}

		return summary;
	}

	/**
	 * Loads one row in the 21-column layout; NotFoundException is thrown when no row has that id.
	 */
	public static SurveyedItem getSurveyedItem(SQLiteDatabase db,
			long surveyedItemId) throws NotFoundException {
		StringBuilder sql = new StringBuilder(
				"SELECT si.SurveyedItemID, si.CubeSheetID, si.ItemID, si.RoomID, si.Shipping, si.NotShipping, si.Packing, si.Unpacking, ");
		sql.append("  si.CubeOverride, si.WeightOverride, si.Comment, d.Description, i.Cube, si.Length, si.Height, si.Width, IsBulky, ");
		sql.append("  IsCartonCP, IsCartonPBO, IsCrate, CartonBulkyID ");
		sql.append("FROM SurveyedItems si ");
		sql.append("  JOIN Items i ON si.ItemID = i.ItemID ");
		sql.append("  JOIN ItemDescription d ON i.ItemID = d.ItemID ");
		sql.append("WHERE si.SurveyedItemId = ?");

		String[] args = { Long.toString(surveyedItemId) };

		SurveyedItem item = null;
		Cursor c = db.rawQuery(sql.toString(), args);
		try {
			if (c.moveToFirst()) {
				item = populateSurveyedItem(c, false);
			} else {
				throw new NotFoundException();
			}
		} finally {
			c.close();
		}

		return item;
	}

	/**
	 * An id of -1 always inserts. Otherwise the table is checked for the id: a missing row is
	 * inserted and an existing one is updated. An insert returns the database-assigned id, since
	 * the insert values omit SurveyedItemID. Example: id 42 that is absent gets a new row whose
	 * returned id need not be 42.
	 */
	public static long saveSurveyedItem(SQLiteDatabase db, SurveyedItem item,
			boolean isQuickList) {
		if (item.getSurveyedItemId() == -1) {
			return insertSurveyedItem(db, item);
		} else {
			Cursor c = db.query(SURVEYED_ITEM_TABLE,
					new String[] { COLUMNNAME_SURVEYEDITEMID }, String.format(
							"%s = ?", COLUMNNAME_SURVEYEDITEMID),
					new String[] { Long.toString(item.getSurveyedItemId()) },
					null, null, null);
			try {
				if (c.getCount() == 0) {
					return insertSurveyedItem(db, item);
				} else {
					updateSurveyedItem(db, item, isQuickList);
					return item.getSurveyedItemId();
				}
			} finally {
				c.close();
			}
		}
	}

	/**
	 * Returns an open cursor with one row per surveyed room in the cube sheet. RoomID is aliased
	 * _id, the column name Android's CursorAdapter requires.
	 */
	public static Cursor getSurveyedSimpleRoomSummaryCursor(SQLiteDatabase db,
			long cubeSheetID, long customerId) {
		StringBuilder sql = new StringBuilder(
				"SELECT si.RoomID as _id, d.Description FROM SurveyedItems si INNER JOIN Rooms r ON si.RoomID = r.RoomID JOIN RoomDescription d ON r.RoomID = d.RoomID WHERE si.CubeSheetID = ? ");
		sql.append("AND " + getLangAndListIDSelectByCustomerID(customerId, "r",
				"d"));
		sql.append(" GROUP BY si.RoomID, d.Description ");
		sql.append("ORDER BY d.Description COLLATE NOCASE");

		String[] args = { Long.toString(cubeSheetID) };
		return db.rawQuery(sql.toString(), args);
	}

	/**
	 * True when at least one SurveyedItems row has this room and cube sheet.
	 */
	public static boolean doesRoomIdHaveASurveyedItem(SQLiteDatabase db,
			long roomId, long cubesheetId) {
		StringBuilder sql = new StringBuilder(
				"select count(*) FROM SurveyedItems si where si.RoomID = ? and si.CubeSheetID = ?");

		String[] args = { Long.toString(roomId), Long.toString(cubesheetId) };
		Cursor c = db.rawQuery(sql.toString(), args);
		try {
			if (c.moveToNext()) {
				int count = c.getInt(0);
				if (count > 0) {
					return true;
				}
			}

			return false;
		} finally {
			c.close();
		}
	}

	/**
	 * True when the cube sheet has any SurveyedItems row, whatever its counts.
	 */
	public static boolean doesCubeSheetHasSurveyedItems(SQLiteDatabase db,
			long cubeSheetId) {
		StringBuilder sql = new StringBuilder(
				"select count(*) FROM SurveyedItems si where si.CubeSheetID = ?");

		String[] args = { Long.toString(cubeSheetId) };
		Cursor c = db.rawQuery(sql.toString(), args);
		try {
			if (c.moveToNext()) {
				int count = c.getInt(0);
				if (count > 0) {
					return true;
				}
			}

			return false;
		} finally {
			c.close();
		}
	}

	/**
	 * Returns all of the room's surveyed rows in the 21-column layout, filtered by item type and
	 * customer condition. There is no count filter, so rows with zero counts are included.
	 */
	public static SurveyedItem[] getSurveyedItemsList(SQLiteDatabase db,
			long cubeSheetID, long rowRoomID, ItemTypes itemTypes,
			long customerId) {
		StringBuilder sql = new StringBuilder(
				"SELECT si.SurveyedItemID, si.CubeSheetID, si.ItemID, si.RoomID, si.Shipping, si.NotShipping, si.Packing, si.Unpacking, ");
		sql.append("  si.CubeOverride, si.WeightOverride, si.Comment, d.Description, i.Cube, si.Length, si.Height, si.Width, IsBulky, ");
		sql.append("  IsCartonCP, IsCartonPBO, IsCrate, CartonBulkyID ");
		sql.append("FROM SurveyedItems si ");
		sql.append("  JOIN Items i ON si.ItemID = i.ItemID ");
		sql.append("  JOIN ItemDescription d on i.ItemID = d.ItemID ");
		sql.append("WHERE si.CubeSheetID = ?1 and si.RoomID = ?2");

		sql.append(ItemDao.getItemTypesSelection(itemTypes, false, "i"));

		String customerQuery = " AND "
				+ getLangAndListIDSelectByCustomerID(customerId);
		sql.append(customerQuery);

		sql.append(" ORDER BY d.Description COLLATE NOCASE");

		String[] args = { Long.toString(cubeSheetID), Long.toString(rowRoomID) };

		Cursor c = db.rawQuery(sql.toString(), args);
		try {
			// Sized from getCount; the while loop fills exactly that many slots.
			SurveyedItem[] list = new SurveyedItem[c.getCount()];

			int i = 0;
			while (c.moveToNext()) {
				list[i] = populateSurveyedItem(c, false);
				i++;
			}

			return list;
		} finally {
			c.close();
		}
	}

	/**
	 * Overwrites only the three counts on rows matching cube sheet, room and item, and returns the
	 * number of rows changed. It returns 0 and inserts nothing when no row matches.
	 */
	public static int updateSurveyedItemShippingCount(SQLiteDatabase db,
			long cubeSheetID, long roomID, long itemID, int shipping,
			int packing, int unpacking) {

		ContentValues values = new ContentValues();
		values.put("Shipping", shipping);
		values.put("Packing", packing);
		values.put("Unpacking", unpacking);
		return db.update(SURVEYED_ITEM_TABLE, values,
				"CubeSheetID = ? AND RoomID = ? AND ItemID = ?", new String[] {
						Long.toString(cubeSheetID), Long.toString(roomID),
						Long.toString(itemID) });
	}

	/**
	 * Converts every row of a 12-column cursor. The first moveToNext positions on row one, and
	 * each pass reads then advances. An empty cursor yields a zero-length array.
	 */
	private static SurveyedItem[] fillSurveyedItemsArray(Cursor c) {
		SurveyedItem[] items = new SurveyedItem[c.getCount()];

		if (c.moveToNext()) {
			for (int i = 0; i < items.length; i++) {
				items[i] = populateMinimumSurveyedItem(c);
				c.moveToNext();
			}
		}

		return items;
	}

	/**
	 * Uses its own 18-column layout with IsBulky at 16 and CartonBulkyID at 17, which is why rows
	 * are read with populateSurveyedItem(c, true). All four flags must equal the given values, so
	 * an item flagged both CP and crate matches no single-flag query.
	 */
	private static List<SurveyedItem> getAllSurveyedItems(SQLiteDatabase db,
			long cubeSheetID, boolean isAddOn, boolean isCartonCP,
			boolean isCartonPBO, boolean isCrate, boolean nonZeroQuantity) {

		List<SurveyedItem> items = new ArrayList<SurveyedItem>();

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT si.SurveyedItemID, si.CubeSheetID, si.ItemID, si.RoomID, si.Shipping, si.NotShipping, si.Packing, si.Unpacking, ");
		sql.append("  si.CubeOverride, si.WeightOverride, si.Comment, d.Description, i.Cube, si.Length, si.Height, si.Width, i.IsBulky, i.CartonBulkyID ");
		sql.append("FROM SurveyedItems si ");
		sql.append("  JOIN Items i ON si.ItemID = i.ItemID ");
		sql.append("  JOIN ItemDescription d ON si.ItemID = d.ItemID ");
		sql.append("WHERE si.CubeSheetID = ?1 AND (i.IsCrate = ?2 AND i.IsBulky = ?3 AND i.IsCartonCP = ?4 AND i.IsCartonPBO = ?5) ");

		if (nonZeroQuantity) {
			sql.append("  AND Shipping > 0 ");
		}

		sql.append("ORDER BY d.Description COLLATE NOCASE");

		// The order must follow ?1 to ?5: cube sheet, IsCrate, IsBulky (from isAddOn), IsCartonCP,
		// IsCartonPBO.
		String[] args = { Long.toString(cubeSheetID), isCrate ? "1" : "0",
				isAddOn ? "1" : "0", isCartonCP ? "1" : "0",
				isCartonPBO ? "1" : "0" };

		Cursor c = db.rawQuery(sql.toString(), args);
		try {
			while (c.moveToNext()) {
				SurveyedItem item = populateSurveyedItem(c, true);
				items.add(item);
			}
		} finally {
			c.close();
		}

		return items;
	}

	/**
	 * COLUMNNAME_ values are used in ContentValues and WHERE clauses. COLUMN_ indices match the
	 * column order of the 21-column full-detail SELECTs.
	 */
	private static final String SURVEYED_ITEM_TABLE = "SurveyedItems";
	private static final String COLUMNNAME_SURVEYEDITEMID = "SurveyedItemID";
	private static final int COLUMN_SURVEYEDITEMID = 0;
	private static final String COLUMNNAME_CUBESHEETID = "CubeSheetID";
	private static final int COLUMN_CUBESHEETID = 1;
	private static final String COLUMNNAME_ITEMID = "ItemID";
	private static final int COLUMN_ITEMID = 2;
	private static final String COLUMNNAME_ROOMID = "RoomID";
	private static final int COLUMN_ROOMID = 3;
	private static final String COLUMNNAME_SHIPPING = "Shipping";
	private static final int COLUMN_SHIPPING = 4;
	private static final String COLUMNNAME_NOTSHIPPING = "NotShipping";
	private static final int COLUMN_NOTSHIPPING = 5;
	private static final String COLUMNNAME_PACKING = "Packing";
	private static final int COLUMN_PACKING = 6;
	private static final String COLUMNNAME_UNPACKING = "Unpacking";
	private static final int COLUMN_UNPACKING = 7;
	private static final String COLUMNNAME_CUBEOVERRIDE = "CubeOverride";
	private static final int COLUMN_CUBEOVERRIDE = 8;
	private static final String COLUMNNAME_WEIGHTOVERRIDE = "WeightOverride";
	private static final int COLUMN_WEIGHTOVERRIDE = 9;
	private static final String COLUMNNAME_COMMENT = "Comment";
	private static final int COLUMN_COMMENT = 10;
	/**
	 * These columns come from ItemDescription and Items, so no SurveyedItems name is declared for
	 * them.
	 */
	private static final int COLUMN_ITEMNAME = 11;
	private static final int COLUMN_CUBE = 12;
	private static final String COLUMNNAME_LENGTH = "Length";
	private static final int COLUMN_LENGTH = 13;
	private static final String COLUMNNAME_HEIGHT = "Height";
	private static final int COLUMN_HEIGHT = 14;
	private static final String COLUMNNAME_WIDTH = "Width";
	private static final int COLUMN_WIDTH = 15;
	private static final int COLUMN_ISBULKY = 16;
	private static final int COLUMN_ISCARTONCP = 17;
	private static final int COLUMN_ISCARTONPBO = 18;
	private static final int COLUMN_ISCRATE = 19;
	private static final int COLUMN_CARTONBULKYID = 20;
	private static final int COLUMN_PVOLOCATIONID = 21;

	/**
	 * SurveyedItemID is left out, so an insert gets a database key and an update never changes the
	 * key. Nullable fields are written as explicit NULLs so that a full update clears old values.
	 */
	private static ContentValues getSurveyedItemValues(SurveyedItem item) {
		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_CUBESHEETID, item.getCubeSheetId());
		values.put(COLUMNNAME_ITEMID, item.getItemId());
		values.put(COLUMNNAME_ROOMID, item.getRoomId());
		values.put(COLUMNNAME_SHIPPING, item.getShipping());
		values.put(COLUMNNAME_NOTSHIPPING, item.getNotShipping());
		values.put(COLUMNNAME_PACKING, item.getPacking());
		values.put(COLUMNNAME_UNPACKING, item.getUnpacking());

		if (item.getCubeOverride() == null) {
			values.putNull(COLUMNNAME_CUBEOVERRIDE);
		} else {
			values.put(COLUMNNAME_CUBEOVERRIDE, item.getCubeOverride());
		}

		if (item.getWeightOverride() == null) {
			values.putNull(COLUMNNAME_WEIGHTOVERRIDE);
		} else {
			values.put(COLUMNNAME_WEIGHTOVERRIDE, item.getWeightOverride());
		}

		if (item.getComment() == null) {
			values.putNull(COLUMNNAME_COMMENT);
		} else {
			values.put(COLUMNNAME_COMMENT, item.getComment());
		}

		if (item.getLength() == null) {
			values.putNull(COLUMNNAME_LENGTH);
		} else {
			values.put(COLUMNNAME_LENGTH, item.getLength());
		}

		if (item.getHeight() == null) {
			values.putNull(COLUMNNAME_HEIGHT);
		} else {
			values.put(COLUMNNAME_HEIGHT, item.getHeight());
		}

		if (item.getWidth() == null) {
			values.putNull(COLUMNNAME_WIDTH);
		} else {
			values.put(COLUMNNAME_WIDTH, item.getWidth());
		}

		return values;
	}

	/**
	 * If insertOrThrow throws, setTransactionSuccessful is skipped and endTransaction rolls back.
	 * On success it returns the new row id.
	 */
	private static long insertSurveyedItem(SQLiteDatabase db,
			SurveyedItem surveyedItem) {

		db.beginTransaction();
		try {
			long result = db.insertOrThrow(SURVEYED_ITEM_TABLE, null,
					getSurveyedItemValues(surveyedItem));
			surveyedItem.isCrate();

			db.setTransactionSuccessful();
			return result;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Reads the 12-column layout by position. Only CubeOverride is null-checked; the other columns
	 * are read directly.
	 */
	private static SurveyedItem populateMinimumSurveyedItem(Cursor c) {
		SurveyedItem item = new SurveyedItem();
		item.setSurveyedItemId(c.getLong(0));
		item.setShipping(c.getInt(1));
		item.setNotShipping(c.getInt(2));
		if (!c.isNull(3)) {
			item.setCubeOverride(c.getDouble(3));
		}
		item.setCube(c.getDouble(4));
		item.setItemName(c.getString(5));
		item.setItemId(c.getLong(6));
		item.setCrate(c.getShort(7) == 1);
		item.setPacking(c.getInt(8));
		item.setUnpacking(c.getInt(9));
		item.setCartonBulkyId(c.getInt(10));
		item.setCartonCP(c.getShort(11) == 1);

		return item;
	}

	/**
	 * Reads the six summary columns by position. TotalWeight is read with getInt and stored as a
	 * whole number.
	 */
	private static RoomSummary populateRoomSummary(Cursor c) {
		RoomSummary summary = new RoomSummary();
		summary.setRoomName(c.getString(0));
		summary.setCuFtTotal(c.getDouble(1));
		summary.setShippingCount(c.getInt(2));
		summary.setTotalWeight(c.getInt(3));
		summary.setRoomId(c.getLong(4));
		summary.setNotShippingCount(c.getInt(5));
		return summary;
	}

	/**
	 * entireCubesheet selects the 18-column layout from getAllSurveyedItems, where CP, PBO and
	 * crate flags are not read because that query's WHERE fixes them. Otherwise it reads the
	 * 21-column layout.
	 */
	private static SurveyedItem populateSurveyedItem(Cursor c,
			boolean entireCubesheet) {
		SurveyedItem item = new SurveyedItem();
		long surveyedItemID = c.getLong(COLUMN_SURVEYEDITEMID);
		item.setCubeSheetId(c.getLong(COLUMN_CUBESHEETID));
		item.setNotShipping(c.getInt(COLUMN_NOTSHIPPING));
		item.setPacking(c.getInt(COLUMN_PACKING));
		item.setRoomId(c.getLong(COLUMN_ROOMID));
		item.setShipping(c.getInt(COLUMN_SHIPPING));
		item.setSurveyedItemId(surveyedItemID);
		item.setUnpacking(c.getInt(COLUMN_UNPACKING));
		if (!c.isNull(COLUMN_WEIGHTOVERRIDE)) {
			item.setWeightOverride(c.getInt(COLUMN_WEIGHTOVERRIDE));
		}
		item.setComment(c.getString(COLUMN_COMMENT));
		item.setItemId(c.getLong(COLUMN_ITEMID));
		if (!c.isNull(COLUMN_CUBEOVERRIDE)) {
			item.setCubeOverride(c.getDouble(COLUMN_CUBEOVERRIDE));
		}
		item.setItemName(c.getString(COLUMN_ITEMNAME));
		// Cube is read as double here, as in populateMinimumSurveyedItem
		item.setCube(c.getDouble(COLUMN_CUBE));

		if (entireCubesheet) {

			item.setBulky(c.getInt(COLUMN_ISBULKY) == 1);
			// the cubesheet-wide query returns CartonBulkyID right after IsBulky
			item.setCartonBulkyId(c.getInt(17));
		} else {
			item.setCartonBulkyId(c.getInt(COLUMN_CARTONBULKYID));
			item.setCartonCP(c.getInt(COLUMN_ISCARTONCP) == 1);
			item.setCartonPBO(c.getInt(COLUMN_ISCARTONPBO) == 1);
			item.setCrate(c.getInt(COLUMN_ISCRATE) == 1);
			item.setBulky(c.getInt(COLUMN_ISBULKY) == 1);
			item.setItemId(c.getLong(COLUMN_ITEMID));
		}

		// Dimensions are set only when the column is not NULL, leaving the item's defaults
		// otherwise.
		if (!c.isNull(COLUMN_HEIGHT)) {
			item.setHeight(c.getInt(COLUMN_HEIGHT));
		}

		if (!c.isNull(COLUMN_LENGTH)) {
			item.setLength(c.getInt(COLUMN_LENGTH));
		}
		if (!c.isNull(COLUMN_WIDTH))
			item.setWidth(c.getInt(COLUMN_WIDTH));

		return item;
	}

	/**
	 * A quick-list save writes only the four counts and leaves overrides, comment and dimensions
	 * unchanged. Any other save rewrites every column, including NULLs.
	 */
	private static void updateSurveyedItem(SQLiteDatabase db,
			SurveyedItem surveyedItem, boolean isQuickList) {

		ContentValues values;
		if (isQuickList) {
			values = new ContentValues();
			values.put(COLUMNNAME_SHIPPING, surveyedItem.getShipping());
			values.put(COLUMNNAME_NOTSHIPPING, surveyedItem.getNotShipping());
			values.put(COLUMNNAME_PACKING, surveyedItem.getPacking());
			values.put(COLUMNNAME_UNPACKING, surveyedItem.getUnpacking());
		} else
			values = getSurveyedItemValues(surveyedItem);

		String where = String.format("%s = ?", COLUMNNAME_SURVEYEDITEMID);
		String[] whereArgs = { Long.toString(surveyedItem.getSurveyedItemId()) };

		db.update(SURVEYED_ITEM_TABLE, values, where, whereArgs);
	}

	/**
	 * Deletes by SurveyedItemID; nothing happens if no row has that id.
	 */
	public static void deleteSurveyedItem(SQLiteDatabase db,
			SurveyedItem surveyedItem) {

		String where = String.format("%s = ?", COLUMNNAME_SURVEYEDITEMID);
		String[] whereArgs = { Long.toString(surveyedItem.getSurveyedItemId()) };
		db.delete(SURVEYED_ITEM_TABLE, where, whereArgs);
	}

	/**
	 * Removes every row for this item on the cube sheet, in all rooms.
	 */
	public static void deleteSurveyedItem(SQLiteDatabase db, long cubeSheetId,
			long itemId) {
		String where = "CubeSheetID = ? AND ItemID = ?";
		String[] whereArgs = { Long.toString(cubeSheetId),
				Long.toString(itemId) };
		db.delete(SURVEYED_ITEM_TABLE, where, whereArgs);
	}

	/**
	 * Removes rows from all cube sheets that belong to the customer.
	 */
	public static void deleteCustomerSurveyedItems(SQLiteDatabase db,
			long customerId) {

		String sql = "DELETE FROM SurveyedItems WHERE CubeSheetID IN (SELECT CubeSheetID FROM CubeSheets WHERE CustomerId = "
				+ Long.toString(customerId) + ")";

		db.execSQL(sql);
	}

	/**
	 * Same as getSurveyedCPs, but includes rows whose Shipping is 0.
	 */
	public static List<SurveyedItem> getAllSurveyedCPs(SQLiteDatabase db,
			long cubeSheetID) {
		return getAllSurveyedItems(db, cubeSheetID, false,
				true, false, false, false);
	}

	/**
	 * Same as getSurveyedPbos, but includes rows whose Shipping is 0.
	 */
	public static List<SurveyedItem> getAllSurveyedPbos(SQLiteDatabase db,
			long cubeSheetID) {
		return getAllSurveyedItems(db, cubeSheetID,
				false, false, true, false, false);
	}

	/**
	 * Collects rows with Packing > 0 across every room of the cube sheet, binding only ?1, then
	 * merges rows by ItemID. Example: item 7 with packing 3 in one room and 2 in another becomes
	 * one entry with packing 5. The merged entry is the first object seen, so it keeps that row's
	 * name and position in description order.
	 */
	public static SurveyedItem[] getSurveyedPackingSummary(SQLiteDatabase db,
			long cubesheetId) {

		StringBuilder sql = new StringBuilder();
		SurveyedItemDao.getSurveyedItemsSql(sql, null, false);
		sql.append("AND si.Packing > 0");

		sql.append(" ORDER BY d.Description COLLATE NOCASE");

		String[] args = { Long.toString(cubesheetId) };

		Cursor c = db.rawQuery(sql.toString(), args);
		List<SurveyedItem> resultList = new ArrayList<SurveyedItem>();
		SurveyedItem[] array = null;
		try {
			array = fillSurveyedItemsArray(c);
		} finally {
			c.close();
		}

		// merge the counts of the same item surveyed in different rooms
		for (SurveyedItem item : array) {
			// Skips empty slots and rows with no name.
			if (item == null || item.getItemName() == null) continue;
			boolean isProcessed = false;

			Iterator<SurveyedItem> it = resultList.iterator();
			while (it.hasNext()) {
				SurveyedItem oldItem = it.next();
				// resultList holds at most one entry per ItemID, so each row's counts are added
				// into that single entry.
				if (oldItem.getItemId() == item.getItemId()) {
					oldItem.setShipping(oldItem.getShipping() + item.getShipping());
					oldItem.setNotShipping(oldItem.getNotShipping() + item.getNotShipping());
					oldItem.setPacking(oldItem.getPacking() + item.getPacking());
					oldItem.setUnpacking(oldItem.getUnpacking() + item.getUnpacking());
					isProcessed = true;
				}
			}

			if (!isProcessed) resultList.add(item);
		}


		return resultList.toArray(new SurveyedItem[resultList.size()]);
	}

}
