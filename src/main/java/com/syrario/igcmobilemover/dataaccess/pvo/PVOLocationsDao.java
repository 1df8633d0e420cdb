package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLocations;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the PVO location types that loads and unloads are made at (table PVOLocations). The
 * row with LocationID 0 is the "all items" entry; Active = 0 hides a row from active-only lists.
 */
public class PVOLocationsDao extends BaseDao {
	public static final String TABLENAME = "PVOLocations";
	public static final String COLUMNNAME_LOCATIONID = "LocationID";
	public static final String COLUMNNAME_LOCATIONDESCRIPTION = "LocationDescription";
	public static final String COLUMNNAME_REQUIRESLOCATIONSELECTION = "RequiresLocationSelection";
	public static final String COLUMNNAME_LIMITITEMS = "LimitItems";
	public static final String COLUMNNAME_ACTIVE = "Active";

	public static final long ALL_ITEMS_LOCATIONID = 0;

	/**
	 * Column 0 is aliased _id for cursor adapters; the order is the one createFromCursor reads.
	 */
	private static final String SELECT = "SELECT " + COLUMNNAME_LOCATIONID + " AS _id, " + COLUMNNAME_LOCATIONDESCRIPTION + ", "
			+ COLUMNNAME_REQUIRESLOCATIONSELECTION + ", " + COLUMNNAME_LIMITITEMS + " FROM " + TABLENAME;

	public static List<PVOLocations> getLocations(SQLiteDatabase db, boolean activeOnly, boolean excludeAllItem) {
		List<PVOLocations> list = new ArrayList<PVOLocations>();
		Cursor cur = getLocationsCursor(db, activeOnly, excludeAllItem);
		try {
			while (cur.moveToNext()) {
				list.add(createFromCursor(cur));
			}
		} finally {
			cur.close();
		}
		return list;
	}

	/**
	 * The caller owns the returned cursor and must close it. Rows come in LocationID order.
	 */
	public static Cursor getLocationsCursor(SQLiteDatabase db, boolean activeOnly, boolean excludeAllItem) {
		String where = " WHERE 1 = 1";
		if (activeOnly) {
			where += " AND " + COLUMNNAME_ACTIVE + " = 1";
		}
		if (excludeAllItem) {
			where += " AND " + COLUMNNAME_LOCATIONID + " <> " + ALL_ITEMS_LOCATIONID;
		}
		return db.rawQuery(SELECT + where + " ORDER BY " + COLUMNNAME_LOCATIONID, null);
	}

	/**
	 * Returns null when no location has this id.
	 */
	public static PVOLocations getPVOLocationFromID(SQLiteDatabase db, long locationID) {
		return getFirst(db.rawQuery(SELECT + " WHERE " + COLUMNNAME_LOCATIONID + " = ?", new String[] { Long.toString(locationID) }));
	}

	/**
	 * Exact match on the description; null when none matches.
	 */
	public static PVOLocations getPVOLocationFromName(SQLiteDatabase db, String locationName) {
		return getFirst(db.rawQuery(SELECT + " WHERE " + COLUMNNAME_LOCATIONDESCRIPTION + " = ?", new String[] { locationName }));
	}

	private static PVOLocations getFirst(Cursor cur) {
		try {
			return cur.moveToNext() ? createFromCursor(cur) : null;
		} finally {
			cur.close();
		}
	}

	private static PVOLocations createFromCursor(Cursor cur) {
		PVOLocations location = new PVOLocations();
		location.setLocationID(cur.getLong(0));
		location.setLocationDescriptiong(cur.getString(1));
		location.setRequiresLocationSelect(cur.getInt(2) == 1);
		location.setLimitItems(cur.getInt(3) == 1);
		location.setNewFlag(false);
		return location;
	}
}
