package com.syrario.igcmobilemover.dataaccess.survey;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *	Stores the carton numbers of local and interstate rows, flagged by the IsLocal and IsInterstate columns.
 */
public class CartonListDao
{
	/**
	 * Indexes follow the order of ALLCOLUMNS, which every query here selects.
	 */
	public static final int COLUMN_CARTONID = 0;
	public static final int COLUMN_ISLOCAL = 1;
	public static final int COLUMN_ISINTERSTATE = 2;

	/** The Database Table used by this class; table must exist in the connected database. */
	private static final String TABLENAME = "CartonList";
	public static final String COLUMNNAME_CARTONID = "CartonId";
	public static final String COLUMNNAME_ISLOCAL = "IsLocal";
	public static final String COLUMNNAME_ISINTERSTATE = "IsInterstate";
	private static final String[] ALLCOLUMNS = {
		COLUMNNAME_CARTONID,
		COLUMNNAME_ISLOCAL,
		COLUMNNAME_ISINTERSTATE
	};

	/**
	 *	@param db -- An instance of an open, readable SQLiteDatabase.
	 *	@return String -- Comma-separated list of the local carton IDs.
	 */
	public static String getLocalCartonList(SQLiteDatabase db)
	{
		// Any positive IsLocal value counts as set; rows with 0 or NULL are left out. A row may
		// also be flagged interstate and appear in both lists.
		Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, String.format("%s > ?", COLUMNNAME_ISLOCAL), new String[]{"0"}, null, null, null);
		try
		{
			String cartonList = "";
			if (cursor.getCount() > 0)
			{
				boolean firstRecord = true;
				while (cursor.moveToNext())
				{
					// Builds e.g. "12,15,20" with no trailing comma. No ORDER BY is given, so IDs
					// come in whatever order SQLite returns.
					cartonList += (firstRecord ? "" : ",") + cursor.getLong(COLUMN_CARTONID);
					firstRecord = false;
				}
			}
			// An empty string is returned when no row is flagged.
			return cartonList;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 *	@param db -- An instance of an open, readable SQLiteDatabase.
	 *	@return String -- Comma-separated list of the interstate carton IDs.
	 */
	public static String getInterstateCartonList(SQLiteDatabase db)
	{
		// Same rule as the local list, using the IsInterstate flag instead.
		Cursor cursor = db.query(
			TABLENAME,
			ALLCOLUMNS,
			String.format("%s > ?", COLUMNNAME_ISINTERSTATE),
			new String[]{"0"},
			null, null, null);
		try
		{
			String cartonList = "";
			if (cursor.getCount() > 0)
			{
				boolean firstRecord = true;
				while (cursor.moveToNext())
				{
					cartonList += (firstRecord ? "" : ",") + cursor.getLong(COLUMN_CARTONID);
					firstRecord = false;
				}
			}
			return cartonList;
		}
		finally
		{
			cursor.close();
		}
	}

}
