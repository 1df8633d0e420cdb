package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVODynamicReportEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the entries of a dynamic report section from the rating database (table
 * PVOReportDataEntries), in SortKey order.
 */
public class PVOReportDataEntriesDao {
	public static final String TABLENAME = "PVOReportDataEntries";

	private static final String SELECT = "SELECT Id, ReportId, DataSectionId, DataEntryId, SortKey, EntryType, EntryName, DefaultValue, DateTimeGroup FROM "
			+ TABLENAME + " WHERE ReportId = ? AND DataSectionId = ?";

	public static List<PVODynamicReportEntry> getPVOReportDataEntries(SQLiteDatabase db, int reportID, int sectionID) {
		List<PVODynamicReportEntry> entries = new ArrayList<PVODynamicReportEntry>();
		Cursor cur = db.rawQuery(SELECT + " ORDER BY SortKey", new String[] { Integer.toString(reportID), Integer.toString(sectionID) });
		try {
			while (cur.moveToNext()) {
				entries.add(createFromCursor(cur));
			}
		} finally {
			cur.close();
		}
		return entries;
	}

	/**
	 * The entry, or null when the section has no entry with this id.
	 */
	public static PVODynamicReportEntry getPVOReportDataEntry(SQLiteDatabase db, int reportID, int sectionID, int entryID) {
		Cursor cur = db.rawQuery(SELECT + " AND DataEntryId = ?", new String[] { Integer.toString(reportID), Integer.toString(sectionID), Integer.toString(entryID) });
		try {
			return cur.moveToNext() ? createFromCursor(cur) : null;
		} finally {
			cur.close();
		}
	}

	private static PVODynamicReportEntry createFromCursor(Cursor cur) {
		PVODynamicReportEntry entry = new PVODynamicReportEntry();
		entry.setId(cur.getInt(0));
		entry.setReportId(cur.getInt(1));
		entry.setDataSectionId(cur.getInt(2));
		entry.setDataEntryId(cur.getInt(3));
		entry.setSortKey(cur.getInt(4));
		entry.setEntryType(cur.getInt(5));
		entry.setEntryName(cur.getString(6));
		entry.setDefaultValue(cur.getString(7));
		entry.setDateTimeGroup(cur.getInt(8));
		return entry;
	}
}
