/*
 * Reads and writes unload rows in PVOInventoryUnloads for a customer, each tied to a location and
 * linked to loads through PVOInventoryUnloadLoadXref. The cursor builders run joined SQL whose
 * first four columns match the COLUMN_ indexes, followed by three extra columns, and
 * createPVOLoadFromCursor turns each row into a PVOUnload. getPVOUnloads folds the several rows
 * one unload yields into a single entry, and deletePVOUnload removes rows by the ids in that list.
 * Two further cursors list an unload's delivered or still-undelivered items.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOUnload;

import java.util.ArrayList;
import java.util.List;

public class PVOUnLoadDao extends BaseDao {

	public static final String TABLENAME = "PVOInventoryUnloads";
	public static final String COLUMNNAME_PVOUNLOADID = "PVOUnloadID";
	public static final int COLUMN_PVOUNLOADID = 0;
	public static final String COLUMNNAME_CUSTOMERID = "CustomerID";
	public static final int COLUMN_CUSTOMERID = 1;
	public static final String COLUMNNAME_PVOLOCATIONID = "PVOLocationID";
	public static final int COLUMN_PVOLOCATIONID = 2;
	public static final String COLUMNNAME_LOCATIONID = "LocationID";
	public static final int COLUMN_LOCATIONID = 3;

	public static final String[] ALLCOLUMNS = new String[] { COLUMNNAME_PVOUNLOADID, COLUMNNAME_CUSTOMERID, COLUMNNAME_PVOLOCATIONID,
			COLUMNNAME_LOCATIONID };

	/**
	 * The join with the cross-reference table gives one row per linked load, and ordering by
	 * PVOUnloadID keeps duplicates adjacent, so the first row is kept and later rows with the same
	 * id only add their ItemCount. Example: unload 7 linked to loads holding 3 and 2 items yields
	 * one PVOUnload with count 5. Read errors are printed and the rows gathered so far are
	 * returned.
	 */
	public static final List<PVOUnload> getPVOUnloads(SQLiteDatabase db, long customerId) {
		Cursor pvoLoadsCursor = getPVOUnloadsCursor(db, customerId);
		List<PVOUnload> pvoUnloads = new ArrayList<PVOUnload>();
		long lastId = -1;
		try {
			while (pvoLoadsCursor.moveToNext()) {
				PVOUnload pl = createPVOLoadFromCursor(pvoLoadsCursor);
				if (lastId != pl.getId()) {
					pvoUnloads.add(pl);
					lastId = pl.getId();
				} else if (pvoUnloads.size() > 0) {
					int newItemCount = pvoUnloads.get(pvoUnloads.size() - 1).getItemCount();
					newItemCount += pl.getItemCount();
					pvoUnloads.get(pvoUnloads.size() - 1).setItemCount(newItemCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pvoLoadsCursor.close();
		}
		return pvoUnloads;
	}
	/**
	 * Returns the unload linked to the given load id, or null; its ItemCount covers only that
	 * load, and read errors are printed and give null.
	 */
	public static final PVOUnload getPVOUnloadForLoad(SQLiteDatabase db, long customerId,long loadid) {
		Cursor pvoLoadsCursor = getPVOUnloadForLoadCursor(db, customerId, loadid);
		PVOUnload pvoUnload = null;

		try {
			if (pvoLoadsCursor.moveToNext()) {
				pvoUnload = createPVOLoadFromCursor(pvoLoadsCursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pvoLoadsCursor.close();
		}
		return pvoUnload;
	}

	/**
	 * Returns the first joined row for this unload id, or null, so with several linked loads its
	 * ItemCount is for one load only; exceptions are not caught here.
	 */
	public static final PVOUnload getPVOUnload(SQLiteDatabase db, long customerId, long id) {
		Cursor pvoLoadsCursor = getPVOUnloadCursor(db, customerId, id);
		PVOUnload pvoUnload = null;
		try {
			if (pvoLoadsCursor.moveToNext()) {
				pvoUnload = createPVOLoadFromCursor(pvoLoadsCursor);
			}
		} finally {
			pvoLoadsCursor.close();
		}
		return pvoUnload;
	}

	public static Cursor getPVOUnloadsCursor(SQLiteDatabase db, long customerID) {
		String langAndListFilter = " AND " + getLangAndListIDSelectByCustomerID(customerID, "I", "D");
		String selection = "WHERE L.CustomerID = " + Long.toString(customerID) + " ORDER BY L.PVOUnloadID";
		String sql = "SELECT L.PVOUnloadID as _id, L.CustomerID, L.PVOLocationID, L.LocationID, P.LocationDescription, P.RequiresLocationSelection ,"
				+ "(SELECT COUNT(*) FROM PVOInventoryItems PI  INNER JOIN Items I ON I.ItemID = PI.ItemID INNER JOIN ItemDescription D ON I.ItemID = D.ItemID"
				+ langAndListFilter
				+ "WHERE PI.PVOLoadID = X.PVOLoadID AND PI.ItemIsDeleted <> 1) AS ItemCount "
				+ "FROM PVOInventoryUnloads L INNER JOIN PVOLocations P ON P.LocationID = L.PVOLocationID"
				+ " INNER JOIN PVOInventoryUnloadLoadXref X ON X.PVOUnloadID = L.PVOUnloadID " + selection;

		return db.rawQuery(sql, null);
	}
	/**
	 * Same columns as getPVOUnloadsCursor, narrowed to one load id; its count subquery has no
	 * description join or language filter.
	 */
	public static Cursor getPVOUnloadForLoadCursor(SQLiteDatabase db, long customerID,long loadid) {
		String selection = "WHERE L.CustomerID = " + Long.toString(customerID) + " and x.PVOLoadID = " + Long.toString(loadid) + "  ORDER BY L.PVOUnloadID";
		String sql = "SELECT L.PVOUnloadID as _id, L.CustomerID, L.PVOLocationID, L.LocationID, P.LocationDescription, P.RequiresLocationSelection , "
				+ "(SELECT COUNT(*) FROM PVOInventoryItems I WHERE I.PVOLoadID = X.PVOLoadID AND I.ItemIsDeleted <> 1) AS ItemCount "
				+ "FROM PVOInventoryUnloads L INNER JOIN PVOLocations P ON P.LocationID = L.PVOLocationID"
				+ " INNER JOIN PVOInventoryUnloadLoadXref X ON X.PVOUnloadID = L.PVOUnloadID " + selection;

		return db.rawQuery(sql, null);
	}
	public static Cursor getPVOUnloadCursor(SQLiteDatabase db, long customerID, long pvoUnloadId) {
		String selection = "WHERE L." + COLUMNNAME_CUSTOMERID + " = " + Long.toString(customerID);
		String pvoLoadIdSelect = " AND L." + COLUMNNAME_PVOUNLOADID + " = " + pvoUnloadId;

		String sql = "SELECT L.PVOUnloadID as _id, L.CustomerID, L.PVOLocationID, L.LocationID, P.LocationDescription, P.RequiresLocationSelection , "
				+ "(SELECT COUNT(*) FROM PVOInventoryItems I WHERE I.PVOLoadID = X.PVOLoadID AND I.ItemIsDeleted <> 1) AS ItemCount "
				+ "FROM PVOInventoryUnloads L INNER JOIN PVOLocations P ON P.LocationID = L.PVOLocationID"
				+ " INNER JOIN PVOInventoryUnloadLoadXref X ON X.PVOUnloadID = L.PVOUnloadID " + selection + pvoLoadIdSelect;

		return db.rawQuery(sql, null);
	}

	/**
	 * Lists items flagged delivered on any load linked to the unload; only the unload id is a
	 * bound parameter.
	 */
	public static Cursor getRecentlyUnloaded(SQLiteDatabase db, long pvoUnloadId, long customerId) {
		String sql = "SELECT PI.PVOItemID AS _id, " + "D.Description, " + "PI.ItemNumber, " + "PI.LotNumber "
				+ "FROM PVOInventoryItems PI INNER JOIN Items I ON I.ItemID = PI.ItemID "
				+ "INNER JOIN ItemDescription D ON I.ItemID = D.ItemID INNER JOIN PVOInventoryUnloadLoadXref UX ON UX.PVOLoadID = PI.PVOLoadID "
				+ "INNER JOIN PVOInventoryUnloads U ON U.PVOUnloadID = UX.PVOUnloadID " + "WHERE PI.ItemIsDelivered = 1 AND U.PVOUnloadID = ? "
				+ " AND " + getLangAndListIDSelectByCustomerID(customerId);

		return db.rawQuery(sql, new String[] { Long.toString(pvoUnloadId) });
	}

	/**
	 * Same shape for items neither delivered nor deleted; ?1 is the numbered form of the single
	 * bound argument.
	 */
	public static Cursor getRemainingUnloaded(SQLiteDatabase db, long pvoUnloadId, long customerId, String lotNumber) {
		String sql = "SELECT PI.PVOItemID AS _id, " + "D.Description, " + "PI.ItemNumber, " + "PI.LotNumber "
				+ "FROM PVOInventoryItems PI INNER JOIN Items I ON I.ItemID = PI.ItemID "
				+ "INNER JOIN ItemDescription D ON I.ItemID = D.ItemID INNER JOIN PVOInventoryUnloadLoadXref UX ON UX.PVOLoadID = PI.PVOLoadID "
				+ "INNER JOIN PVOInventoryUnloads U ON U.PVOUnloadID = UX.PVOUnloadID " + "WHERE PI.ItemIsDelivered <> 1 AND U.PVOUnloadID = ?1 "
				+ " AND PI.ItemIsDeleted <> 1 " + " AND " + getLangAndListIDSelectByCustomerID(customerId, "I", "D");

		// A null or empty lot number adds no filter; otherwise the lot goes through BaseDao's
		// convertStringForSQL and is appended as a literal.
		if (lotNumber != null && lotNumber.length() > 0)
			sql += " AND PI.LotNumber = " + convertStringForSQL(lotNumber, false);

		return db.rawQuery(sql, new String[] { Long.toString(pvoUnloadId) });
	}

	/**
	 * True when any unload row refers to this LocationID; only the row count is read.
	 */
	public static boolean hasPVOLoadWithLocation(SQLiteDatabase db, long locationId) {
		Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_LOCATIONID + " = ?", new String[] { Long.toString(locationId) }, null, null,
				null);
		try {
			return (cursor.getCount() > 0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Only unloads returned by the joined query are found, so one lacking a matching location or
	 * cross-reference row is left in place; cross-reference rows are not touched here.
	 */
	public static void deletePVOUnload(SQLiteDatabase db, long customerId) {
		List<PVOUnload> loads = getPVOUnloads(db, customerId);
		for (PVOUnload load : loads) {
			db.delete(PVOUnLoadDao.TABLENAME, PVOUnLoadDao.COLUMNNAME_PVOUNLOADID + " = ?", new String[] { Long.toString(load.getId()) });
		}

	}

	/**
	 * No id is put in the values, so the row id insertOrThrow returns is stored on the object.
	 */
	public static boolean insertLocationToPVOUnload(SQLiteDatabase db, PVOUnload pvoUnLoad) {
		pvoUnLoad.setId(db.insertOrThrow(TABLENAME, null, getPVOInvDataValues(pvoUnLoad)));
		return pvoUnLoad.getId() != -1;
	}

	private static ContentValues getPVOInvDataValues(PVOUnload pvoUnLoad) {
		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_CUSTOMERID, pvoUnLoad.getCustomerId());
		values.put(COLUMNNAME_LOCATIONID, pvoUnLoad.getLocationId());
		values.put(COLUMNNAME_PVOLOCATIONID, pvoUnLoad.getPvoLocationId());
		return values;
	}

	/**
	 * Indexes 4 to 6 follow the SELECT order of the cursor builders: LocationDescription,
	 * RequiresLocationSelection (1 means true) and ItemCount.
	 */
	private static final PVOUnload createPVOLoadFromCursor(Cursor cursor) {
		PVOUnload pvoLoad = new PVOUnload();
		pvoLoad.setId(cursor.getLong(COLUMN_PVOUNLOADID));
		pvoLoad.setCustomerId(cursor.getLong(COLUMN_CUSTOMERID));
		pvoLoad.setPvoLocationId(cursor.getLong(COLUMN_PVOLOCATIONID));
		pvoLoad.setLocationId(cursor.getLong(COLUMN_LOCATIONID));
		pvoLoad.setLocationTypeName(cursor.getString(4));
		pvoLoad.setLocationSelectionRequired((cursor.getInt(5) == 1));
		pvoLoad.setItemCount(cursor.getInt(6));
		pvoLoad.setNewFlag(false);
		return pvoLoad;
	}

}
