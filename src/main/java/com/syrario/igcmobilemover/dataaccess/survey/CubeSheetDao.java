package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.dataaccess.exceptions.CubeSheetNotFoundException;
import com.syrario.igcmobilemover.datamodel.CubeSheet;

public class CubeSheetDao extends BaseDao
{
	/**
	 * Indexes follow the order of ALLCOLUMNS.
	 */
	public static final int COLUMN_CUBESHEETID = 0;
	public static final int COLUMN_CUSTOMERID = 1;
	public static final int COLUMN_WEIGHTFACTOR = 2;

	private static final String TABLENAME = "CubeSheets";
	public static final String COLUMNNAME_CUBESHEETID = "CubeSheetId";
	public static final String COLUMNNAME_CUSTOMERID = "CustomerId";
	public static final String COLUMNNAME_WEIGHTFACTOR = "WeightFactor";
	private static final String[] ALLCOLUMNS =
	{
		COLUMNNAME_CUBESHEETID,
		COLUMNNAME_CUSTOMERID,
		COLUMNNAME_WEIGHTFACTOR
	};


	/**
	 *	Retrieve a connected CubeSheet entity for the specified Customer.
	 *	@param db -- An instance of an open, readable SQLiteDatabase.
	 *	@param customerId -- The Record ID of the Customer header for which to retrieve an assoicated CubeSheet.
	 *	@return CubeSheet -- An instance of a connected, populate CubeSheet Entity.
	 *	@throws CubeSheetNotFoundException
	 */
	public static CubeSheet getCubeSheet(SQLiteDatabase db, long customerId)
	throws CubeSheetNotFoundException
	{
		//	Get Cube Sheet
		Cursor cursor = db.query(TABLENAME, ALLCOLUMNS,
			String.format("%s = ?", CubeSheetDao.COLUMNNAME_CUSTOMERID),
			new String[]{Long.toString(customerId)}, null, null, null);
		try
		{
			// Only the first row is used if a customer has more than one cube sheet; no row at all
			// raises CubeSheetNotFoundException.
			if (cursor.moveToFirst())
			{
				return populateCubeSheetFromCursor(cursor);
			}
			else
			{
				throw new CubeSheetNotFoundException();
			}
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * 	Retrieve and return the CubeSheetEntity weight factor for the Customer specified.
	 *	@param db -- An instance of an open, readable SQLiteDatabase.
	 *	@param recordId -- The RecordID of the Customer for which to return the CubeSheet WeightFactor.
	 *	@return double -- The CubeSheet weight factor for the Customer.
	 */
	public static double getWeightFactor(SQLiteDatabase db, long recordId)
	{
		// Table and column names are written literally here, so they must be changed by hand if
		// TABLENAME or the column constants change.
		return getDoubleValueFromQuery(
			db,
			"SELECT WeightFactor FROM CubeSheets WHERE CustomerId = " + String.valueOf(recordId),
			null);
	}

	/**
	 * 	Deletes a CubeSheetEntity from the database for the specified Customer.
	 * 	@param db -- An instance of a writable, open SQLiteDatabase.
	 *	@param customerId -- The Customer record ID of the Customer for which to delete the CubeSheetEntity.
	 */
	public static void deleteCubeSheet(SQLiteDatabase db, long customerId)
	{
		// Removes every cube sheet row for the customer, not just one.
		db.delete(TABLENAME, String.format("%s = ?", CubeSheetDao.COLUMNNAME_CUSTOMERID), new String[]{Long.toString(customerId)});
	}

	/**
	 * 	Inserts or updates the CubeSheetEntity.
	 * 	@param db -- An instance of an open, writeable SQLiteDatabase.
	 *	@param cubesheet -- An instance of a CubeSheetEntity to either update or insert.
	 *	@return long -- The Record ID of the CubeSheetEntity after it is saved to the database.
	 *	@throws IllegalArgumentException A null value for the Customer ID is invalid.
	 */
	public static long saveCubeSheet(SQLiteDatabase db, CubeSheet cubesheet)
	{
		// -1 is the "not set" marker for the customer ID, which is what the message calls null.
		if (cubesheet.getCustomerId() == -1)
			throw new IllegalArgumentException("cubesheet.CustomerId can not be null.");
	
		// A cube sheet ID of -1 means it was never saved, so it is inserted without a lookup.
		if (cubesheet.getCubeSheetId() == -1)
		{	//	CubeSheetEntity does not exist in a skeleton state yet...
			return insertCubeSheet(db, cubesheet);
		}
	
		//	CubeSheetEntity may or may not have been saved to the database previously...
		Cursor cursor = db.query(TABLENAME, new String[] {"CubeSheetId"},
			String.format("%s = ?", CubeSheetDao.COLUMNNAME_CUBESHEETID), 
			new String[]{Long.toString(cubesheet.getCubeSheetId())}, null, null, null);
		try
		{
			// The ID is set but its row is gone, so a new row is inserted. The returned ID is then
			// the new one, not cubesheet.getCubeSheetId(), and the entity itself is not changed;
			// callers must use the return value.
			if (cursor.getCount() == 0)
			{	//	CubeSheetEntity not found in the database
				return insertCubeSheet(db, cubesheet);
			}
			else
			{	//	CubeSheetEntity previously saved, update
				// The row is matched on CubeSheetId, so the existing ID is returned unchanged.
				updateCubeSheet(db, cubesheet);
				return cubesheet.getCubeSheetId();
			}
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * 	Insert a CubeSheetEntity into the database.  CubeSheetEntity is assumed valid.
	 *	@param db -- An instance of an open, writeable SQLiteDatabase.
	 *	@param cubesheet -- The CubeSheetEntity to insert into the database.
	 *	@return long Returns the Record ID of the new CubeSheetEntity.
	 */
	private static long insertCubeSheet(SQLiteDatabase db, CubeSheet cubesheet)
	{
		// The new ID is chosen by the database; a failed insert throws rather than returning -1.
		return db.insertOrThrow(TABLENAME, null, getCubeSheetValues(cubesheet));
	}

	/**
	 * 	Updates the CubeSheet record in the dababase to match the state of the CubeSheetEntity's properties.
	 *	@param db -- An instance of an open, writeable SQLiteDatabase.
	 *	@param cubesheet -- The CubeSheetEntity to update.
	 */
	private static void updateCubeSheet(SQLiteDatabase db, CubeSheet cubesheet)
	{
		// The count of updated rows is not checked.
		db.update(TABLENAME, getCubeSheetValues(cubesheet),
			String.format("%s = ?", CubeSheetDao.COLUMNNAME_CUBESHEETID), 
			new String[]{Long.toString(cubesheet.getCubeSheetId())});
	}

	/**
	 * 	Generates a content values object for the CubeSheetEntity specified.
	 *	@param cubesheet -- The CubeSheetEntity object from which to generate the content values.
	 *	@return ContentValues -- The customer ID and weight factor of the CubeSheetEntity.
	 */
	private static ContentValues getCubeSheetValues(CubeSheet cubesheet)
	{
		ContentValues values = new ContentValues();
		// CubeSheetId is never written, so inserts get their key from the database and updates
		// never change the key.
		values.put(CubeSheetDao.COLUMNNAME_CUSTOMERID, cubesheet.getCustomerId());
		values.put(CubeSheetDao.COLUMNNAME_WEIGHTFACTOR, cubesheet.getWeightFactor());
		return values;
	}

	/**
	 * 	Generates an instance of the CubeSheetEntity as populated from the database record.
	 *	@param cursor -- A cursor positioned on a CubeSheets row with all columns.
	 *	@return CubeSheet -- The populated CubeSheetEntity.
	 */
	private static CubeSheet populateCubeSheetFromCursor(Cursor cursor)
	{
		if (cursor == null)
			throw new NullPointerException("cursor is null.");

		CubeSheet cubesheet = new CubeSheet();
		// Relies on the cursor holding ALLCOLUMNS in their declared order.
		cubesheet.setCubeSheetId(cursor.getLong(COLUMN_CUBESHEETID));
		cubesheet.setCustomerId(cursor.getLong(COLUMN_CUSTOMERID));
		cubesheet.setWeightFactor(cursor.getDouble(COLUMN_WEIGHTFACTOR));
		return cubesheet;
	}

}
