package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.MMApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of a multiple choice entry of a dynamic report or bulky item, from the rating
 * database (table PVOMultipleChoiceOptions), in SortKey order.
 */
public class PVOMultipleChoiceOptions {
	public static final String TABLENAME = "PVOMultipleChoiceOptions";

	public static String[] getPVOMultipleChoiceOptions(int reportID, int sectionID, int entryID) {
		List<String> options = new ArrayList<String>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		try {
			Cursor cur = db.rawQuery("SELECT OptionText FROM " + TABLENAME + " WHERE ReportId = ? AND DataSectionId = ? AND DataEntryId = ? ORDER BY SortKey",
					new String[] { Integer.toString(reportID), Integer.toString(sectionID), Integer.toString(entryID) });
			try {
				while (cur.moveToNext()) {
					options.add(cur.getString(0));
				}
			} finally {
				cur.close();
			}
		} finally {
			db.close();
		}
		return options.toArray(new String[0]);
	}
}
