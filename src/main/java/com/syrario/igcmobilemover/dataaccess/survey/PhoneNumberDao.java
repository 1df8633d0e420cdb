/*
 * Maps rows of the Phones table to PhoneNumber objects and writes them back for a customer's phone
 * list. Reads select allColumns in a fixed order, and populatePhoneNumber pulls values by the
 * COLUMN_ positions, so the array and the constants must change together. Writes go through
 * getContentValues. savePhoneNumber chooses insert or update by whether the PhoneID already
 * exists, while changePrimaryPhone and getPrimaryPhoneNumber manage the IsPrimary flag across a
 * customer's rows.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberDao {
	// column names
	private static final String PHONEID = "PhoneID";
	private static final String CUSTOMERID = "CustomerID";
	private static final String LOCATIONTYPEID = "LocationTypeID";
	private static final String PHONETYPEID = "PhoneTypeID";
	private static final String NUMBER = "Number";
	private static final String IS_PRIMARY = "IsPrimary";
	
	// column constants
	public static final int COLUMN_PHONEID = 0;
	public static final int COLUMN_CUSTOMERID = 1;
	public static final int COLUMN_LOCATIONTYPEID = 2;
	public static final int COLUMN_PHONETYPEID = 3;
	public static final int COLUMN_PHONENUMBER = 4;
	public static final int COLUMN_IS_PRIMARY = 5;

	private static final String table = "Phones";
	
	/**
	 * PhoneID is aliased to _id because Android cursor adapters need a column of that name; its
	 * position 0 is also what COLUMN_PHONEID reads.
	 */
	private static final String[] allColumns = new String[] {
		String.format("%s as _id", PhoneNumberDao.PHONEID),		// column 0
		PhoneNumberDao.CUSTOMERID,								// column 1
		PhoneNumberDao.LOCATIONTYPEID,							// column 2 
		PhoneNumberDao.PHONETYPEID,								// column 3
		PhoneNumberDao.NUMBER,									// column 4
		PhoneNumberDao.IS_PRIMARY								// column 5
	};

	/**
	 * Paired with getPrimaryKeyWhereClauseValues, which supplies the single bound argument for the
	 * placeholder.
	 */
	private static final String primaryKeyWhereClause = String.format("%s = ?", PhoneNumberDao.PHONEID);
	private static String[] getPrimaryKeyWhereClauseValues(long phoneID) {
		return new String[] { Long.toString(phoneID) };
	}

	/**
	 * Reads the cursor from getPhoneNumbers into a list and closes it in finally, so the caller
	 * gets no open cursor; no matches gives an empty list.
	 */
	public static List<PhoneNumber> getPhoneNumbersList(SQLiteDatabase db, long customerID, short locationTypeID) {
		List<PhoneNumber> list = new ArrayList<PhoneNumber>();
		Cursor c = getPhoneNumbers(db, customerID, locationTypeID);
		
		try {
			while (c.moveToNext()) {
				list.add(populatePhoneNumber(c));
			}
		} finally {
			c.close();
		}
		
		return list;
	}
	
	/**
	 * Reads by column position, not name, so it only works on cursors built from allColumns;
	 * IsPrimary becomes true only for the stored value 1.
	 */
	private static PhoneNumber populatePhoneNumber(Cursor c) {
		PhoneNumber pn = new PhoneNumber();
		pn.setCustomerId(c.getLong(COLUMN_CUSTOMERID));
		pn.setLocationType(c.getShort(COLUMN_LOCATIONTYPEID));
		pn.setPhoneNumber(c.getString(COLUMN_PHONENUMBER));
		pn.setPhoneNumberType(c.getInt(COLUMN_PHONETYPEID));
		pn.setPhoneId(c.getLong(COLUMN_PHONEID));
		pn.setIsPrimary(c.getInt(COLUMN_IS_PRIMARY) == 1 ? true : false);
		
		return pn;
	}
	
	/**
	 * Returns an open, unordered cursor over one customer's numbers at one location type; the
	 * caller must close it.
	 */
	public static Cursor getPhoneNumbers(SQLiteDatabase db, long customerID, short locationTypeID) {
		
		return db.query(PhoneNumberDao.table, 
				PhoneNumberDao.allColumns, 
				String.format("%s = ? AND %s = ?", PhoneNumberDao.CUSTOMERID, PhoneNumberDao.LOCATIONTYPEID), 
				new String[] { Long.toString(customerID), Short.toString(locationTypeID) }, 
				null, null, null);
		
	}
	
	/**
	 * Looks only at rows flagged primary for the customer, with LocationTypeID bound to the
	 * literal 1; returns null when no row matches.
	 */
	public static PhoneNumber getPrimaryPhoneNumber(SQLiteDatabase db, long customerID) {
		
		PhoneNumber pn = null;
		Cursor c = null;
		try {
			c = db.query(PhoneNumberDao.table,
					PhoneNumberDao.allColumns, 
					String.format("%s = ? AND %s = ? AND %s = ?", 
							PhoneNumberDao.LOCATIONTYPEID,
							PhoneNumberDao.CUSTOMERID,
							PhoneNumberDao.IS_PRIMARY), 
					new String[] { "1", Long.toString(customerID), "1"}, 
					null, 
					null, 
					null);
			
			// Returns the first row with a non-empty number; if none has one, pn ends as the last
			// row read. Example: rows with numbers null then "x" return the second row, while rows
			// "" then null return the one with null.
			while (c.moveToNext()) {		//there could be multiple primaries assigned, prefer one with a non-blank value
		
				pn = populatePhoneNumber(c);
				
				if ((pn.getPhoneNumber() != null) && (pn.getPhoneNumber().length() > 0)) {
					return pn;
				}
				
			}
			return pn;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Clears IsPrimary on every primary row of the customer, then sets it on phoneID; doing it in
	 * the other order would clear the new primary too. Returns true only when a row with phoneID
	 * was updated.
	 */
	public static boolean changePrimaryPhone(SQLiteDatabase db, long customerID, long phoneID) {
		
		ContentValues cv = new ContentValues();
		cv.put(PhoneNumberDao.IS_PRIMARY, 0);
		db.update(PhoneNumberDao.table, cv, String.format("%s = ? AND %s = ?", 
				PhoneNumberDao.CUSTOMERID, PhoneNumberDao.IS_PRIMARY), new String[] { Long.toString(customerID), "1"});
		
		cv.clear();
		cv.put(PhoneNumberDao.IS_PRIMARY, 1);
		int rowsEffected = db.update(PhoneNumberDao.table, cv, PhoneNumberDao.primaryKeyWhereClause, PhoneNumberDao.getPrimaryKeyWhereClauseValues(phoneID));
		
		return rowsEffected > 0;
	}

	
	/**
	 * A value of -1 in CustomerId or LocationType counts as unset and is rejected before any
	 * query, so these exceptions reach the caller rather than the catch below.
	 */
	public static long savePhoneNumber(SQLiteDatabase db, PhoneNumber phoneNumber, boolean includeIsPrimary) {
		if (phoneNumber.getCustomerId() == -1) {
			throw new IllegalArgumentException("Parameter phoneNumber.CustomerId is invalid.");
		}
		if (phoneNumber.getLocationType() == -1){
			throw new IllegalArgumentException("Parameter phoneNumber.LocationType is invalid.");
		}
		Cursor c = db.query(PhoneNumberDao.table, new String[] { PhoneNumberDao.PHONEID }, 
				PhoneNumberDao.primaryKeyWhereClause, PhoneNumberDao.getPrimaryKeyWhereClauseValues(phoneNumber.getPhoneId()), null, null, null);
		try {
			// No row with this PhoneID means insert; the generated id is stored back on
			// phoneNumber so a later save takes the update path.
			if (c.getCount() == 0) {
				long longId = PhoneNumberDao.insertPhoneNumber(db, phoneNumber);
				phoneNumber.setPhoneId(longId);
				return longId;
			} else {
				PhoneNumberDao.updatePhoneNumber(db, phoneNumber, includeIsPrimary);
				return phoneNumber.getPhoneId();
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		} finally {
			c.close();
		}
	}

	private static void updatePhoneNumber(SQLiteDatabase db, PhoneNumber phoneNumber, boolean includeIsPrimary) {
		if (phoneNumber == null) {
			throw new IllegalArgumentException("Parameter phoneNumber is null.");
		}
		
		db.update(PhoneNumberDao.table, PhoneNumberDao.getContentValues(phoneNumber, includeIsPrimary), 
							PhoneNumberDao.primaryKeyWhereClause, 
							PhoneNumberDao.getPrimaryKeyWhereClauseValues(phoneNumber.getPhoneId()));
	}

	private static long insertPhoneNumber(SQLiteDatabase db, PhoneNumber phoneNumber) {
		return db.insertOrThrow(PhoneNumberDao.table, null, PhoneNumberDao.getContentValues(phoneNumber, true));		
	}

	/**
	 * When includeIsPrimary is false IsPrimary is left out, so an update keeps the stored flag
	 * unchanged; inserts always pass true.
	 */
	private static ContentValues getContentValues(PhoneNumber phoneNumber, boolean includeIsPrimary) {
		ContentValues cv = new ContentValues();
		cv.put(PhoneNumberDao.CUSTOMERID, phoneNumber.getCustomerId());
		cv.put(PhoneNumberDao.LOCATIONTYPEID, phoneNumber.getLocationType());
		cv.put(PhoneNumberDao.PHONETYPEID, phoneNumber.getPhoneNumberTypeId());
		cv.put(PhoneNumberDao.NUMBER, phoneNumber.getPhoneNumber());
		if (includeIsPrimary) {
		cv.put(PhoneNumberDao.IS_PRIMARY, phoneNumber.isPrimary() ? 1 : 0);
		}
		
		
		return cv;
	}
	
	/**
	 * Adds a blank row for the customer and location type with null type and number and no
	 * IsPrimary value, returning the new row id.
	 */
	public static long insertNewPhoneNumber(SQLiteDatabase db, long customerID, short locationTypeID) {
		return db.insertOrThrow(PhoneNumberDao.table, null, PhoneNumberDao.getEmptyContentValues(customerID, locationTypeID));
	}
	
	private static ContentValues getEmptyContentValues(long customerID, short locationTypeID) {
		ContentValues cv = new ContentValues();
		
		cv.put(PhoneNumberDao.CUSTOMERID, customerID);
		cv.put(PhoneNumberDao.LOCATIONTYPEID, locationTypeID);
		cv.putNull(PhoneNumberDao.PHONETYPEID);
		cv.putNull(PhoneNumberDao.NUMBER);
		
		return cv;
	}

	public static void delete(SQLiteDatabase db, long phoneID) {
		db.delete(PhoneNumberDao.table,
				PhoneNumberDao.primaryKeyWhereClause,
				PhoneNumberDao.getPrimaryKeyWhereClauseValues(phoneID));		
	}

	/**
	 * Removes every phone row of the customer, across all location types.
	 */
	public static void deleteCustomerPhones(SQLiteDatabase db, long customerID) {
		db.delete(PhoneNumberDao.table,
				String.format("%s = ?", PhoneNumberDao.CUSTOMERID),
				new String[] { Long.toString(customerID) });
	}
}
