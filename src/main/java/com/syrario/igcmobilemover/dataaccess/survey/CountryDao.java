/*
 * Returns every name from the Countries table as an array, sorted case-insensitively.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CountryDao
{
	private static final String TABLE_NAME = "Countries";
	private static final String COLUMN_NAME_COUNTRY = "CountryName";

	public static String[] getCountryList(SQLiteDatabase db)
	{
		Cursor cursor = db.query(TABLE_NAME, new String[]{CountryDao.COLUMN_NAME_COUNTRY},
			null, null, null, null, CountryDao.COLUMN_NAME_COUNTRY + " COLLATE NOCASE");
		try
		{
			// Sized from the row count so each row fills one slot; an empty table gives a
			// zero-length array.
			String[] countryList = new String[cursor.getCount()];
			int index = 0;
			while (cursor.moveToNext())
			{
				countryList[index++] = cursor.getString(0);
			}
			return countryList;
		}
		finally
		{
			cursor.close();
		}
	}

}
