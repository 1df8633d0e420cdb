/*
 * Stores and loads the high-value initials recorded against PVO inventory items. All reads map
 * rows through populatePVOHighValueInit, and all writes build their values through
 * getPVOHighValueinitValues. The column order in ALLCOLUMNS, the COLUMN_ indices and the customer
 * query's SELECT list must therefore match. Rows are addressed by their own ID for update, and by
 * item ID plus initial type for the single get and the delete. Dates are stored as epoch
 * milliseconds.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrario.igcmobilemover.datamodel.pvo.PVOHighValueInitials;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PVOHighValueInitialsDao {
	public static final String TABLENAME = "PVOHighValueInitials";
	
	// Name all of the columns
	public static final String COLUMNNAME_PVOSIGNATUREID = "PVOHighValueInitialsID";
	public static final String COLUMNNAME_PVOITEMID = "PVOItemID";
	public static final String COLUMNNAME_SIGTYPEID = "InitialTypeID";
	public static final String COLUMNNAME_SIGNATUREFILENAME = "SignatureFileName";
	public static final String COLUMNNAME_SIGNATUREDATE = "InitialDate";

	// Index all of the columns
	public static final int COLUMN_PVOSIGNATUREID = 0;
	public static final int COLUMN_PVOITEMID = 1;
	public static final int COLUMN_SIGTYPEID = 2;
	public static final int COLUMN_SIGNATUREFILENAME = 3;
	public static final int COLUMN_SIGNATUREDATE = 4;
	
	// All of the columns in an array for easy access
	public static final String[] ALLCOLUMNS = {COLUMNNAME_PVOSIGNATUREID, COLUMNNAME_PVOITEMID, COLUMNNAME_SIGTYPEID, COLUMNNAME_SIGNATUREFILENAME, COLUMNNAME_SIGNATUREDATE};
	
	/**
	 * Maps an initial type code to its label: 1 gives "Driver", 2 gives "OriginInventory" and 3
	 * gives "DestinationInventory". Any other code gives an empty string.
	 */
	public static String getSignatureTypeString(int sigType){
		String val = "";
		switch (sigType){
		case 3: val = "DestinationInventory";
		break;
		case 2: val = "OriginInventory";
		break;
		case 1: val = "Driver";
		break;
		}
		return val;
	}
	
	/**
	 * Updates the row whose ID equals the holder's ID. Returns false when no row has that ID, for
	 * example for a holder that was never inserted.
	 */
	public static boolean updatePVOHighValueInitial(SQLiteDatabase db, PVOHighValueInitials initialsHolder) {
		long rowsaffected;
		ContentValues values;
		values = getPVOHighValueinitValues(initialsHolder);
		
		rowsaffected = db.update(TABLENAME, values, COLUMNNAME_PVOSIGNATUREID + " = ?",
				new String[] { Long.toString(initialsHolder.getPVOHighValueInitialsID()) });
		return rowsaffected > 0;
	}

	/**
	 * SQLiteDatabase.insert returns -1 on failure. On success the generated row ID is copied into
	 * the holder and the holder is marked as not new.
	 */
	public static boolean insertPVOHighValueInitial(SQLiteDatabase db, PVOHighValueInitials initialsHolder) {
		long id;
		ContentValues values;
		values = getPVOHighValueinitValues(initialsHolder);
		
		id = db.insert(TABLENAME, null, values);
		
		if (id != -1) {
			initialsHolder.setPVOHighValueInitialsID(id);
			initialsHolder.setNewFlag(false);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns only the first matching row, or null when there is none, because the loop body
	 * returns on its first pass. The short type is bound as text through Long.toString.
	 */
	public static PVOHighValueInitials getPVOHighValueInitial(SQLiteDatabase db,short sigType, long pvoItemID) {
		
		Cursor resultSet = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_PVOITEMID + " = ? AND " + COLUMNNAME_SIGTYPEID + " = ?",
				new String[] { Long.toString(pvoItemID), Long.toString(sigType) }, null, null, null);
		
		try {			
			while (resultSet.moveToNext())
				return populatePVOHighValueInit(resultSet);
		} finally {
			resultSet.close();
		}
		
		return null;
	}
	
	public static List<PVOHighValueInitials> getPVOHighValueInitials(SQLiteDatabase db, long pvoItemID) {
		
		Cursor resultSet = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_PVOITEMID + " = ?",
				new String[] { Long.toString(pvoItemID) }, null, null, null);
		List<PVOHighValueInitials> result = new ArrayList<PVOHighValueInitials>();
		try {			
			while (resultSet.moveToNext())
				result.add(populatePVOHighValueInit(resultSet));
		} finally {
			resultSet.close();
		}
		
		return result;
	}
	
	/**
	 * Selects the initials for every item whose load belongs to the customer. The SELECT list is
	 * written out in ALLCOLUMNS order because populatePVOHighValueInit reads by position. Any
	 * exception while reading is logged, and the rows read so far are returned.
	 */
	public static List<PVOHighValueInitials> getPVOHighValueInitialsForCustomer(SQLiteDatabase db, long customerId) {
		Cursor resultSet = db.rawQuery("SELECT PVOHighValueInitialsID,PVOItemID,InitialTypeID,SignatureFileName,InitialDate FROM " + TABLENAME + " a "
				+ "WHERE a." + COLUMNNAME_PVOITEMID + " IN(SELECT b.PVOItemID FROM "
				+ "PVOInventoryItems b INNER JOIN PVOInventoryLoads c ON b."
				+ "PVOLoadID = c.PVOLoadID"
				+ " WHERE c.CustomerID = ?)", new String[] { String.valueOf(customerId) });
		List<PVOHighValueInitials> result = new ArrayList<PVOHighValueInitials>();
		
		try {
			while (resultSet.moveToNext()) {
				result.add(populatePVOHighValueInit(resultSet));
			}
		} catch (Exception e) {
			Log.d("test", e.getMessage());
		} finally {
			resultSet.close();
		}
		return result;
	}

	/**
	 * Deletes by item ID and type rather than by row ID, so every row with that pair is removed.
	 * Returns true if at least one row went.
	 */
	public static boolean deletePVOHighValueInitial(SQLiteDatabase db, short sigType, long pvoItemID) {
		int rows = 0;
			rows = db.delete(TABLENAME, COLUMNNAME_PVOITEMID + " = ? AND " + COLUMNNAME_SIGTYPEID + " = ?",
					new String[] { Long.toString(pvoItemID), Long.toString(sigType) });
		return rows > 0;

	}
	
	//Populate a PVOHighValueInitials holder from cursor
	private static PVOHighValueInitials populatePVOHighValueInit(Cursor resultSet){
		// Reads each column by its COLUMN_ index and turns the stored milliseconds back into a
		// Date. The new flag is cleared because the object mirrors an existing row.
		PVOHighValueInitials result = new PVOHighValueInitials();
		
		result.setPVOHighValueInitialsID(resultSet.getLong(COLUMN_PVOSIGNATUREID));
		result.setPVOItemID(resultSet.getLong(COLUMN_PVOITEMID));
		result.setInitialTypeID(resultSet.getShort(COLUMN_SIGTYPEID));
		result.setFileName(resultSet.getString(COLUMN_SIGNATUREFILENAME));
		long time = resultSet.getLong(COLUMN_SIGNATUREDATE); 
		result.setInitialDate(new Date(resultSet.getLong(COLUMN_SIGNATUREDATE)));
		result.setNewFlag(false);
		
		return result;

	}
	
	//Create a ContentValues object from a holder
	private static ContentValues getPVOHighValueinitValues(PVOHighValueInitials initialsHolder){
		// The ID column is left out, so insert leaves the key to the database and update does not
		// rewrite it. The holder's initial date must be non-null, because getTime is called on it.
		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_PVOITEMID, initialsHolder.getPVOItemID());
		values.put(COLUMNNAME_SIGTYPEID, initialsHolder.getInitialTypeID());
		values.put(COLUMNNAME_SIGNATUREFILENAME, initialsHolder.getFileName());
		values.put(COLUMNNAME_SIGNATUREDATE, initialsHolder.getInitialDate().getTime());
		return values;
	}

}
