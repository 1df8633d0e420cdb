package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVOColors;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoadTypes;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVOPackTypes;
import com.syrario.igcmobilemover.datamodel.pvo.PVOValuationType;

/**
 * Data access object for the database table PVOInventoryData.
 */
public class PVOInventoryDataDao {
	// Codes in this class cannot be localized.
	//CHECKSTYLE:OFF
	public static final String TABLENAME = "PVOInventoryData";
	/**
	 * This order sets the COLUMN_ indices. getPVOInventoryData selects these columns first and
	 * five descriptions after them. createInventoryFromCursor reads both groups by position.
	 */
	public static final String[] ALLCOLUMNS = new String[]{
		"CustomerID", "CurrentLotNumber", "ConfirmLotNumber", "CurrentTagColor", "UsingScanner", "NextItemNumber", "LoadType",
		"CurrentLocation", "NoConditions", "InventoryCompleted", "DeliveryCompleted", "StartingItemNumber", "NewPagePerLot",
		"TractorNumber", "TrailerNumber", "PackingOT", "PackingType", "LockLoadType", "MPROWeight", "SPROWeight",
		"CONSWeight", "ValuationType"
	};
	public static final String COLUMNNAME_CUSTOMERID = ALLCOLUMNS[0];
	public static final int COLUMN_CUSTOMERID = 0;
	public static final String COLUMNNAME_CURRENTLOTNUMBER = ALLCOLUMNS[1];
	public static final int COLUMN_CURRENTLOTNUMBER = 1;
	public static final String COLUMNNAME_CONFIRMLOTNUMBER = ALLCOLUMNS[2];
	public static final int COLUMN_CONFIRMLOTNUMBER = 2;
	public static final String COLUMNNAME_CURRENTTAGCOLOR = ALLCOLUMNS[3];
	public static final int COLUMN_CURRENTTAGCOLOR = 3;
	public static final String COLUMNNAME_USINGSCANNER = ALLCOLUMNS[4];
	public static final int COLUMN_USINGSCANNER = 4;
	public static final String COLUMNNAME_NEXTITEMNUMBER = ALLCOLUMNS[5];
	public static final int COLUMN_NEXTITEMNUMBER = 5;
	public static final String COLUMNNAME_LOADTYPE = ALLCOLUMNS[6];
	public static final int COLUMN_LOADTYPE = 6;
	public static final String COLUMNNAME_CURRENTLOCATION = ALLCOLUMNS[7];
	public static final int COLUMN_CURRENTLOCATION = 7;
	public static final String COLUMNNAME_NOCONDITIONS = ALLCOLUMNS[8];
	public static final int COLUMN_NOCONDITIONS = 8;
	public static final String COLUMNNAME_INVENTORYCOMPLETED = ALLCOLUMNS[9];
	public static final int COLUMN_INVENTORYCOMPLETED = 9;
	public static final String COLUMNNAME_DELIVERYCOMPLETED = ALLCOLUMNS[10];
	public static final int COLUMN_DELIVERYCOMPLETED = 10;
	public static final String COLUMNNAME_STARTINGITEMNUMBER = ALLCOLUMNS[11];
	public static final int COLUMN_STARTINGITEMNUMBER = 11;
	public static final String COLUMNNAME_NEWPAGEPERLOT = ALLCOLUMNS[12];
	public static final int COLUMN_NEWPAGEPERLOT = 12;
	public static final String COLUMNNAME_TRACTORNUMBER = ALLCOLUMNS[13];
	public static final int COLUMN_TRACTORNUMBER = 13;
	public static final String COLUMNNAME_TRAILERNUMBER = ALLCOLUMNS[14];
	public static final int COLUMN_TRAILERNUMBER = 14;
	public static final String COLUMNNAME_PACKINGOT = ALLCOLUMNS[15];
	public static final int COLUMN_PACKINGOT = 15;
	public static final String COLUMNNAME_PACKINGTYPE = ALLCOLUMNS[16];
	public static final int COLUMN_PACKINGTYPE = 16;
	/**
	 * This literal must equal ALLCOLUMNS[17], since index 17 is read by position.
	 */
	public static final String COLUMNNAME_LOCKLOADTYPE = "LockLoadType";
	public static final int COLUMN_LOCKLOADTYPE = 17;
	public static final String COLUMNNAME_MPROWEIGHT = ALLCOLUMNS[18];
	public static final int COLUMN_MPROWEIGHT = 18;
	public static final String COLUMNNAME_SPROWEIGHT = ALLCOLUMNS[19];
	public static final int COLUMN_SPROWEIGHT = 19;
	public static final String COLUMNNAME_CONSWEIGHT = ALLCOLUMNS[20];
	public static final int COLUMN_CONSWEIGHT = 20;
	public static final String COLUMNNAME_VALUATIONTYPE = ALLCOLUMNS[21];
	public static final int COLUMN_VALUATIONTYPE = 21;
	//CHECKSTYLE:ON
	/**
	 * Get the PVOInventoryData record for the PVO customer ID specified.
	 *
	 * @param db Database to use
	 * @param customerId The customer ID to get the PVOInventoryData object for
	 *
	 * @return The PVOInventoryData for the PVO customer ID specified
	 */
	public static PVOInventoryData getPVOInventoryData(SQLiteDatabase db, long customerId) {
		// With 22 table columns, the descriptions land at positions 22 (color), 23 (load type), 24
		// (location), 25 (pack type) and 26 (valuation type).
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		for (int i = 0; i < ALLCOLUMNS.length; i++) {
			// Every table column is followed by ", " so the first description continues the list
			// without a further comma.
			sql.append("I." + ALLCOLUMNS[i] + ", ");
		}
		// Add in descriptions
		sql.append(" ").append("C").append(".").append("ColorDescription").append(", ");
		sql.append("LT").append(".").append("LoadDescription").append(", ");
		sql.append("L").append(".").append("LocationDescription");
		sql.append(", ").append("PT").append(".").append("PackDescription");
		sql.append(", ").append("VT").append(".").append("ValuationDescription");
		sql.append(" FROM ").append(TABLENAME).append(" ").append("I");
		// LEFT JOINs keep the inventory row even when a lookup id is NULL or has no match. The
		// description is then NULL.
		sql.append(" LEFT JOIN ").append("PVOColors").append(" ").append("C");
		sql.append(" ON ").append("I").append(".").append(COLUMNNAME_CURRENTTAGCOLOR);
		sql.append(" = ").append("C").append(".").append("ColorID");
		sql.append(" LEFT JOIN ").append("PVOLoadTypes").append(" ").append("LT");
		sql.append(" ON ").append("I").append(".").append(COLUMNNAME_LOADTYPE);
		sql.append(" = ").append("LT").append(".").append("LoadTypeID");
		sql.append(" LEFT JOIN ").append("PVOLocations").append(" ").append("L");
		sql.append(" ON ").append("I").append(".").append(COLUMNNAME_CURRENTLOCATION);
		sql.append(" = ").append("L").append(".").append("LocationID");
		sql.append(" LEFT JOIN ").append("PVOPackTypes").append(" ").append("PT");
		sql.append(" ON ").append("I").append(".").append(COLUMNNAME_PACKINGTYPE);
		sql.append(" = ").append("PT").append(".").append("PackTypeID");
		sql.append(" LEFT JOIN ").append("PVOValuationTypes").append(" ").append("VT");
		sql.append(" ON ").append("I").append(".").append(COLUMNNAME_VALUATIONTYPE);
		sql.append(" = ").append("VT").append(".").append("ValuationTypeID");
		// CustomerID is unqualified, so SQLite requires it to exist in only one of the joined
		// tables.
		sql.append(" WHERE ").append(COLUMNNAME_CUSTOMERID).append(" = ?");
		Cursor c = db.rawQuery(sql.toString(), new String[]{Long.toString(customerId)});
		try {
			if (!c.moveToNext()) {
				return null;
			}
			return PVOInventoryDataDao.createInventoryFromCursor(c);
		} finally {
			c.close();
		}
	}
	/**
	 * Delete the PVOInventoryData record associated with the PVO customer ID indicated.
	 *
	 * @param db Database to use
	 * @param customerId The customer ID to delete the PVOInventoryData for
	 *
	 * @return True if the delete was successful, false if it wasn't
	 */
	public static boolean deletePVOInventoryData(SQLiteDatabase db, long customerId) {
		return db.delete(TABLENAME, String.format("%s = ?", COLUMNNAME_CUSTOMERID), new String[]{Long.toString(customerId)}) != -1;
	}
	/**
	 * Update the PVOInventoryData record.
	 *
	 * @param db Database to use
	 * @param data The data to update
	 *
	 * @return True if record was updated
	 */
	public static boolean updatePVOInventoryData(SQLiteDatabase db, PVOInventoryData data) {
		// Every column is rewritten from the object, including the weights, which are obtained
		// through db.
		return db.update(TABLENAME, getPVOInvDataValues(db, data), String.format("%s = ?", COLUMNNAME_CUSTOMERID), new String[]{
			Long.toString(data.getCustomerID())
		}) > 0;
	}
	/**
	 * Insert the PVOInventoryData record.
	 *
	 * @param db Database to use
	 * @param data The data to insert
	 *
	 * @return True if record was added
	 */
	public static boolean insertPVOInventoryData(SQLiteDatabase db, PVOInventoryData data) {
		// insertOrThrow raises SQLException on failure instead of returning -1.
		return db.insertOrThrow(TABLENAME, null, getPVOInvDataValues(db, data)) != -1;
	}
	/**
	 * Mark the inventory as complete or incomplete.
	 *
	 * @param db Database to use
	 * @param customerId The PVO customer ID to flag
	 * @param inventoryComplete Mark the inventory as complete (true) or incomplete (false)
	 *
	 * @return True if record was updated
	 */
	public static boolean markPVOInventoryComplete(SQLiteDatabase db, long customerId, boolean inventoryComplete) {
		// Only InventoryCompleted changes. Every other column keeps its stored value.
		return db.update(TABLENAME, getPCOInvDataMarkComplete(inventoryComplete), "CustomerID = ?",
			new String[]{Long.toString(customerId)}) > 0;
	}
	/**
	 * Mark the for print inventory as complete or incomplete.
	 *
	 * @param db Database to use
	 * @param customerId The PVO customer ID to flag
	 * @param inventoryComplete Mark the inventory as complete (true) or incomplete (false)
	 *
	 * @return True if record was updated
	 */
	public static boolean markPVOPrintInventoryComplete(SQLiteDatabase db, long customerId, boolean inventoryComplete) {
		ContentValues cv = new ContentValues();
		// Writes the same InventoryCompleted flag as markPVOInventoryComplete.
		return db.update(TABLENAME, getPCOInvDataMarkComplete(inventoryComplete), "CustomerID = ?",
			new String[]{Long.toString(customerId)}) > 0;
	}
	/**
	 * Mark the delivery as complete or incomplete.
	 *
	 * @param db Database to use
	 * @param customerId The PVO customer ID to flag
	 * @param deliveryComplete Mark the delivery as complete (true) or incomplete (false)
	 *
	 * @return True if record was updated
	 */
	public static boolean markPVODeliveryComplete(SQLiteDatabase db, long customerId, boolean deliveryComplete) {
		ContentValues cv = new ContentValues();
		// Booleans are stored as 1 or 0. On read, only 1 counts as true.
		cv.put(COLUMNNAME_DELIVERYCOMPLETED, deliveryComplete ? 1 : 0);
		return db.update(TABLENAME, cv, "CustomerID = ?",
			new String[]{Long.toString(customerId)}) > 0;
	}
	/**
	 * The next item number will get stored in a table.  Get that number from the table.
	 *
	 * @param db Database to use
	 * @param customerId The customer to get the next unique item number for
	 * @return The next item number or 1 if it could not be found
	 */
	public static int getNextTagNumber(SQLiteDatabase db, long customerId) {
		// Returns the stored NextItemNumber as is. The default of 1 applies only when the customer
		// has no row.
		Cursor c = db.query(TABLENAME, new String[]{COLUMNNAME_NEXTITEMNUMBER}, String.format("%s = ?", COLUMNNAME_CUSTOMERID), new String[]{Long
			.toString(customerId)}, null, null, null);
		try {
			if (c.moveToNext()) {
				return c.getInt(0);
			}
			return 1;
		} finally {
			c.close();
		}
	}
	private static ContentValues getPCOInvDataMarkComplete(boolean complete) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMNNAME_INVENTORYCOMPLETED, complete ? 1 : 0);
		return cv;
	}
	/**
	 * One map serves both insert and update. Absent color, location, load type, pack type or
	 * valuation type objects are stored as NULL ids.
	 */
	private static ContentValues getPVOInvDataValues(SQLiteDatabase db, PVOInventoryData inv) {
		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_CUSTOMERID, Long.valueOf(inv.getCustomerID()));
		values.put(COLUMNNAME_CURRENTLOCATION, inv.getCurrentLocation() == null ? null : Long.valueOf(inv.getCurrentLocation().getLocationID()));
		values.put(COLUMNNAME_CURRENTLOTNUMBER, inv.getCurrentLotNumber());
		values.put(COLUMNNAME_CONFIRMLOTNUMBER, inv.getConfirmLotNumber());
		values.put(COLUMNNAME_CURRENTTAGCOLOR, inv.getCurrentTagColor() == null ? null : Long.valueOf(inv.getCurrentTagColor().getcolorID()));
		values.put(COLUMNNAME_DELIVERYCOMPLETED, inv.getDeliveryCompleted() ? 1 : 0);
		values.put(COLUMNNAME_INVENTORYCOMPLETED, inv.getInventoryCompleted() ? 1 : 0);
		values.put(COLUMNNAME_LOADTYPE, inv.getLoadType() == null ? null : Long.valueOf(inv.getLoadType().getloadTypeID()));
		values.put(COLUMNNAME_NEXTITEMNUMBER, inv.getNextItemNumber());
		values.put(COLUMNNAME_NOCONDITIONS, inv.getNoConditions() ? 1 : 0);
		values.put(COLUMNNAME_USINGSCANNER, inv.getUsingScanner() ? 1 : 0);
		values.put(COLUMNNAME_STARTINGITEMNUMBER, inv.getStartingItemNumber());
		values.put(COLUMNNAME_NEWPAGEPERLOT, inv.getNewPagePerLot() ? 1 : 0);
		values.put(COLUMNNAME_TRACTORNUMBER, inv.getTractorNumber());
		values.put(COLUMNNAME_TRAILERNUMBER, inv.getTrailerNumber());
		values.put(COLUMNNAME_PACKINGOT, inv.getPackingOT() ? 1 : 0);
		values.put(COLUMNNAME_PACKINGTYPE, inv.getPackType() == null ? null : Long.valueOf(inv.getPackType().getPackTypeID()));
		values.put(COLUMNNAME_LOCKLOADTYPE, inv.getLockLoadType() ? 1 : 0);
		values.put(COLUMNNAME_MPROWEIGHT, inv.getMproWeight(db));
		values.put(COLUMNNAME_SPROWEIGHT, inv.getSproWeight(db));
		values.put(COLUMNNAME_CONSWEIGHT, inv.getConsWeight(db));
		values.put(COLUMNNAME_VALUATIONTYPE, inv.getValuationType() != null ? Integer.valueOf(inv.getValuationType().getValuationTypeID()) : null);
		return values;
	}
	/**
	 * Reads strictly by position, in the column layout built by getPVOInventoryData: 22 table
	 * columns, then the five descriptions.
	 */
	private static PVOInventoryData createInventoryFromCursor(Cursor c) {
		PVOInventoryData data = new PVOInventoryData();
		// The customer id is read as an int here, while insert and update write it as a long.
		data.setCustomerID(c.getInt(COLUMN_CUSTOMERID));
		data.setCurrentLotNumber(c.getString(COLUMN_CURRENTLOTNUMBER));
		data.setConfirmLotNumber(c.getString(COLUMN_CONFIRMLOTNUMBER));
		// Color, load type, location and valuation type objects are always created, so callers get
		// a non-null object even when no lookup row matched.
		data.setCurrentTagColor(new PVOColors());
		data.getCurrentTagColor().setcolorID(c.getInt(COLUMN_CURRENTTAGCOLOR));
		// Only the value 1 reads as true. Any other stored value, such as 2, reads as false.
		data.setUsingScanner(c.getInt(COLUMN_USINGSCANNER) == 1);
		data.setNextItemNumber(c.getInt(COLUMN_NEXTITEMNUMBER));
		data.setLoadType(new PVOLoadTypes());
		data.getLoadType().setloadTypeID(c.getInt(COLUMN_LOADTYPE));
		data.setCurrentLocation(new PVOLocations());
		data.getCurrentLocation().setLocationID(c.getInt(COLUMN_CURRENTLOCATION));
		data.setNoConditions(c.getInt(COLUMN_NOCONDITIONS) == 1);
		data.setInventoryCompleted(c.getInt(COLUMN_INVENTORYCOMPLETED) == 1);
		data.setDeliveryCompleted(c.getInt(COLUMN_DELIVERYCOMPLETED) == 1);
		data.setNewPagePerLot(c.getInt(COLUMN_NEWPAGEPERLOT) == 1);
		data.setTractorNumber(c.getString(COLUMN_TRACTORNUMBER));
		data.setTrailerNumber(c.getString(COLUMN_TRAILERNUMBER));
		data.setPackingOT(c.getInt(COLUMN_PACKINGOT) == 1);
		data.setPackType(new PVOPackTypes());
		// The pack type id is set only when the column is non-NULL. Its description is set only
		// for an id above 0.
		if (!c.isNull(COLUMN_PACKINGTYPE)) {
			data.getPackType().setPackTypeID(c.getInt(COLUMN_PACKINGTYPE));
		}
		data.setLockLoadType(c.getInt(COLUMN_LOCKLOADTYPE) == 1);
		data.setMproWeight(c.getInt(COLUMN_MPROWEIGHT));
		data.setSproWeight(c.getInt(COLUMN_SPROWEIGHT));
		data.setConsWeight(c.getInt(COLUMN_CONSWEIGHT));
		data.setValuationType(new PVOValuationType());
		data.getValuationType().setValuationTypeID(c.getInt(COLUMN_VALUATIONTYPE));
		// Set the descriptions.
		data.getCurrentTagColor().setcolorDescriptiong(c.getString(ALLCOLUMNS.length));
		data.getLoadType().setloadTypeDescriptiong(c.getString(ALLCOLUMNS.length + 1));
		data.getCurrentLocation().setLocationDescriptiong(c.getString(ALLCOLUMNS.length + 2));
		if (data.getPackType() != null && data.getPackType().getPackTypeID() > 0) {
			data.getPackType().setPackTypeDescription(c.getString(ALLCOLUMNS.length + 3));
		}
		data.getValuationType().setValuationTypeDescription(c.getString(ALLCOLUMNS.length + 4));
		// A loaded record is not new, so saving it should go through update.
		data.setNewFlag(false);
		return data;
	}
}
