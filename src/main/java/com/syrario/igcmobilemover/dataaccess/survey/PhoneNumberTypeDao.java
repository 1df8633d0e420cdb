/*
 * Manages the PhoneTypes lookup table of named phone types. Types are never deleted here:
 * hidePhoneNumberType sets IsHidden, getPhoneNumberTypes lists only visible ones sorted by name,
 * and savePhoneNumberType either inserts a new name or makes an existing one visible again. Rows
 * become PhoneNumberType objects through populatePhoneNumberType, which reads by the positions in
 * ALL_COLUMNS.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.PhoneNumberType;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberTypeDao extends BaseDao {

	
	// column names
	private static final String TABLE = "PhoneTypes";
	public static final String COLUMNNAME_PHONETYPEID = "PhoneTypeID";
	public static final String COLUMNNAME_NAME = "Name";
	public static final String COLUMNNAME_ISHIDDEN = "IsHidden";
	
	// column constants
	public static final int COLUMN_PHONETYPEID = 0;
	public static final int COLUMN_NAME = 1; 
	public static final int COLUMN_ISHIDDEN = 2;
	
	/**
	 * PhoneTypeID appears twice: at position 0 for reading, and as _id at position 3 for Android
	 * cursor adapters.
	 */
	private static final String[] ALL_COLUMNS = new String[] {
		PhoneNumberTypeDao.COLUMNNAME_PHONETYPEID,				// column 0
		PhoneNumberTypeDao.COLUMNNAME_NAME,						// column 1 		
		PhoneNumberTypeDao.COLUMNNAME_ISHIDDEN,					// column 2
		String.format("%s as _id", PhoneNumberTypeDao.COLUMNNAME_PHONETYPEID)		// column 3
	};

	/**
	 * Only rows with IsHidden 0 are returned, sorted by Name; the cursor is closed before
	 * returning.
	 */
	public static List<PhoneNumberType> getPhoneNumberTypes(SQLiteDatabase db) {
		List<PhoneNumberType> retval = new ArrayList<PhoneNumberType>();
		
		Cursor c = db.query(PhoneNumberTypeDao.TABLE, 
				PhoneNumberTypeDao.ALL_COLUMNS, 
				String.format("%s = ?", PhoneNumberTypeDao.COLUMNNAME_ISHIDDEN), 
				new String[] { "0" }, null, null, PhoneNumberTypeDao.COLUMNNAME_NAME);
		try {
			while (c.moveToNext()) {
				retval.add(populatePhoneNumberType(c));
			}
		} finally {
			c.close();
		}
		
		return retval;
	}
	
	
	/**
	 * Looks up by id regardless of IsHidden, so a hidden type still resolves; returns null when no
	 * row matches.
	 */
	public static PhoneNumberType getPhoneNumberType(SQLiteDatabase db, long phoneTypeId) {
		Cursor c = null;
		try {
			c = db.query(PhoneNumberTypeDao.TABLE, 
					PhoneNumberTypeDao.ALL_COLUMNS, 
					String.format("%s = ?", PhoneNumberTypeDao.COLUMNNAME_PHONETYPEID), 
					new String[] { String.valueOf(phoneTypeId) }, null, null, null);
			
			if (c.moveToNext()) {
				return PhoneNumberTypeDao.populatePhoneNumberType(c);
			}
			
		} finally {
			if (c != null) {
				c.close();
			}	
		}
		return null;
	}
	
	public static void savePhoneNumberType(SQLiteDatabase db, String phoneNumberTypeName) {
		if (AndroidUtils.isStringNullOrEmpty(phoneNumberTypeName)) {
			throw new IllegalArgumentException("Parameter phoneNumberTypeName is null or empty.");
		}

		String sql = "SELECT COUNT(*) FROM PhoneTypes WHERE Name = ?";
		
		// Counts rows already using this exact name to choose between update and insert.
		int existingNameCount = getIntValueFromQuery(db, sql, new String[] { phoneNumberTypeName });

		if (existingNameCount > 0) {
			// Existing rows keep their id but get IsHidden reset to 0, so saving a hidden name
			// unhides it.
			db.update(PhoneNumberTypeDao.TABLE, 
					PhoneNumberTypeDao.getContentValues(phoneNumberTypeName, false), 
					String.format("%s = ?", PhoneNumberTypeDao.COLUMNNAME_NAME),
					new String[] { phoneNumberTypeName });
		} else {
			db.insertOrThrow(PhoneNumberTypeDao.TABLE, null, PhoneNumberTypeDao.getContentValues(phoneNumberTypeName, false));
		}
	}
	
	/**
	 * Sets IsHidden to 1 for the id; nothing changes if the id is absent.
	 */
	public static void hidePhoneNumberType(SQLiteDatabase db, long phoneNumberTypeId) {
		ContentValues cv = new ContentValues();
		cv.put(PhoneNumberTypeDao.COLUMNNAME_ISHIDDEN, 1);
		
		db.update(PhoneNumberTypeDao.TABLE, cv, 
				String.format("%s = ?", PhoneNumberTypeDao.COLUMNNAME_PHONETYPEID),
				new String[] { String.valueOf(phoneNumberTypeId) } );
	}
	
	private static ContentValues getContentValues(String phoneNumberTypeName, boolean isHidden) {
		ContentValues cv = new ContentValues();
		
		cv.put(PhoneNumberTypeDao.COLUMNNAME_NAME, phoneNumberTypeName);
		cv.put(PhoneNumberTypeDao.COLUMNNAME_ISHIDDEN, isHidden ? 1 : 0);
		
		return cv;
	}

	
	/**
	 * Maps only id and name; IsHidden is not copied into the object.
	 */
	private static PhoneNumberType populatePhoneNumberType(Cursor c) {
		PhoneNumberType phoneNumberType = new PhoneNumberType();
		phoneNumberType.setPhoneNumberTypeId(c.getInt(PhoneNumberTypeDao.COLUMN_PHONETYPEID));
		phoneNumberType.setDescription(c.getString(PhoneNumberTypeDao.COLUMN_NAME));
		
		return phoneNumberType;
	}
	
}
