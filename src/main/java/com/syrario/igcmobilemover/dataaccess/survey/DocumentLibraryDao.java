/*
 * Reads and writes DocLibraryEntry objects in the DocumentLibrary table through a caller-supplied
 * SQLiteDatabase, using only static methods and no state of its own. Every full read selects
 * ALLCOLUMNS and passes each cursor row to populateDocLibraryEntry, which reads by the fixed
 * COLUMN_ indexes, so those indexes and the array order must stay in step. Writes go through
 * saveDocLibraryEntry, which checks whether the entry's DocEntryID already has a row and then
 * inserts or updates with the values built by getDocLibraryValues. updateSynchronizedFlag changes
 * the single flag column directly.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.syrario.igcmobilemover.dataaccess.exceptions.NotFoundException;
import com.syrario.igcmobilemover.datamodel.DocLibraryEntry;

import java.util.ArrayList;
import java.util.List;

public class DocumentLibraryDao {
	
	private static final String TABLENAME = "DocumentLibrary";
	
	// column names
	private static final String COLUMNNAME_DOCENTRYID = "DocEntryID";
	private static final String COLUMNNAME_DOCENTRYTYPE = "DocEntryType";
	private static final String COLUMNNAME_CUSTOMERID = "CustomerID";
	private static final String COLUMNNAME_DOCURL = "DocURL";
	private static final String COLUMNNAME_DOCNAME = "DocName";
	private static final String COLUMNNAME_DOCPATH = "DocPath";
	private static final String COLUMNNAME_SAVEDDATE = "SavedDate";
	private static final String COLUMNNAME_SYNCHRONIZED = "Synchronized";
	private static final String COLUMNNAME_SIRVA_ORDERREPORTID = "OrderReportID";
	private static final String COLUMNNAME_SIRVA_DOCTYPE = "SirvaDocType";
	private static final String COLUMNNAME_SIRVA_DATEUPLOADED = "SirvaDateUploaded";
    private static final String COLUMNNAME_SIRVA_PAGEID = "SirvaPageId";
    private static final String COLUMNNAME_SIRVA_PAGENUM = "SirvaPageNumber";
    
	// column indexes, in the same order as ALLCOLUMNS
	private static final int COLUMN_DOCENTRYID = 0;
	private static final int COLUMN_DOCENTRYTYPE = 1;
	private static final int COLUMN_CUSTOMERID = 2;
	private static final int COLUMN_DOCURL = 3;
	private static final int COLUMN_DOCNAME = 4;
	private static final int COLUMN_DOCPATH = 5;
	private static final int COLUMN_SAVEDDATE = 6;
	private static final int COLUMN_SYNCHRONIZED = 7;
	private static final int COLUMN_SIRVA_ORDERREPORTID = 8;
	private static final int COLUMN_SIRVA_DOCTYPE = 9;
	private static final int COLUMN_SIRVA_DATEUPLOADED = 10;
	private static final int COLUMN_SIRVA_PAGEID = 11;
	private static final int COLUMN_SIRVA_PAGENUM = 12;
	
	/**
	 * Projection for every full-row read; populateDocLibraryEntry reads by position, so adding or
	 * moving a name here means changing the matching COLUMN_ index, e.g. DocName must stay at
	 * position 4.
	 */
	private static final String[] ALLCOLUMNS = {
			COLUMNNAME_DOCENTRYID,
			COLUMNNAME_DOCENTRYTYPE,
			COLUMNNAME_CUSTOMERID,
			COLUMNNAME_DOCURL,
			COLUMNNAME_DOCNAME,
			COLUMNNAME_DOCPATH,
			COLUMNNAME_SAVEDDATE,
			COLUMNNAME_SYNCHRONIZED,
			COLUMNNAME_SIRVA_ORDERREPORTID,
			COLUMNNAME_SIRVA_DOCTYPE,
			COLUMNNAME_SIRVA_DATEUPLOADED,
			COLUMNNAME_SIRVA_PAGEID,
			COLUMNNAME_SIRVA_PAGENUM
	};
	
	/**
	 * Returns every entry of the given type, or an empty list when none match; customerID only
	 * narrows the result for types 1 and 2. Time measured with SystemClock.elapsedRealtime is
	 * logged before returning.
	 */
	public static List<DocLibraryEntry> getDocLibraryEntries(SQLiteDatabase db, int docEntryType, long customerID) throws NotFoundException {
		Cursor cursor;
		long start = SystemClock.elapsedRealtime();
		List<DocLibraryEntry> entryList = new ArrayList<DocLibraryEntry>();
		// entry types 1 and 2 are per customer
		if (docEntryType == 1 || docEntryType == 2) {
			// Per-customer types are filtered on both columns and come back in no set order.
			cursor = db.query(TABLENAME, ALLCOLUMNS, "DocEntryType = ? AND CustomerID = ?", new String[]{ Integer.toString(docEntryType), Long.toString(customerID) }, null, null, null);
		} else {
			// Any other type ignores customerID and is sorted by DocName, e.g. type 3 with
			// customer 42 returns all type 3 entries.
			cursor = db.query(TABLENAME, ALLCOLUMNS, "DocEntryType = ?", new String[]{ Integer.toString(docEntryType) }, null, null, "DocName ASC");
		}
		try {
			while (cursor.moveToNext()) {
				DocLibraryEntry entry = populateDocLibraryEntry(cursor);
				entryList.add(entry);
			}
		} finally {
			cursor.close();
		}
		long end = SystemClock.elapsedRealtime();
		// The log label follows customerID, not the entry type: passing -1 logs For Reference even
		// for types 1 or 2.
		if (customerID != -1L) {
			Log.e("GetDocLibraryEntries", "For Customer took " + (end - start) + "ms");
		} else {
			Log.e("GetDocLibraryEntries", "For Reference took " + (end - start) + "ms");
		}
		return entryList;
	}
	
	/**
	 * Looks up one entry by DocEntryID and returns the first matching row, or null when no row has
	 * that id.
	 */
	public static DocLibraryEntry getDocLibraryEntry(SQLiteDatabase db, int docEntryID) throws NotFoundException {
		Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, "DocEntryID = ?", new String[]{ Integer.toString(docEntryID) }, null, null, null);
		try {
			if (cursor.moveToNext()) {
				return populateDocLibraryEntry(cursor);
			}
		} finally {
			cursor.close();
		}
		return null;
	}
	
	public static boolean docLibraryEntryExistsWithUrl(SQLiteDatabase db, String url) {
		Cursor cursor = null;
		try {
			String query = "SELECT COUNT(*) FROM " + TABLENAME + 
					" WHERE " +	COLUMNNAME_DOCURL + " = ?"; 
			// COUNT(*) yields a single row, so the first pass of the loop decides the answer: true
			// for one or more rows with that DocURL, false for zero.
			cursor = db.rawQuery(query, new String[] {url});            
			while(cursor.moveToNext()) {
				int num = cursor.getInt(0);
				return (num > 0);
			}
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static void deleteDocLibraryEntry(SQLiteDatabase db, DocLibraryEntry entry) {
		// Deletes by the entry's DocEntryID alone; its other fields are not consulted, and an id
		// with no row deletes nothing.
		db.delete(TABLENAME, "DocEntryID = ?", new String[]{ Integer.toString(entry.getDocEntryID()) });
	}
	
	/**
	 * Maps the cursor's current row to a new entry by column position, so the cursor must have
	 * been queried with ALLCOLUMNS. Synchronized is stored as an integer and becomes true for any
	 * value above zero.
	 */
	private static DocLibraryEntry populateDocLibraryEntry(Cursor cursor) {
		DocLibraryEntry entry = new DocLibraryEntry();
		entry.setDocEntryID(cursor.getInt(COLUMN_DOCENTRYID));
		entry.setDocEntryType(cursor.getInt(COLUMN_DOCENTRYTYPE));
		entry.setCustomerID(cursor.getLong(COLUMN_CUSTOMERID));
		entry.setDocURL(cursor.getString(COLUMN_DOCURL));
		entry.setDocName(cursor.getString(COLUMN_DOCNAME));
		entry.setDocPath(cursor.getString(COLUMN_DOCPATH));
		entry.setSavedDate(cursor.getLong(COLUMN_SAVEDDATE));
		entry.setSynchronized(cursor.getInt(COLUMN_SYNCHRONIZED) > 0);
		entry.setSirvaOrderReportId(cursor.getInt(COLUMN_SIRVA_ORDERREPORTID));
		entry.setSirvaDocType(cursor.getString(COLUMN_SIRVA_DOCTYPE));
		entry.setSirvaDateUploaded(cursor.getString(COLUMN_SIRVA_DATEUPLOADED));
		entry.setSirvaPageID(cursor.getString(COLUMN_SIRVA_PAGEID));
		entry.setSirvaPageNumber(cursor.getInt(COLUMN_SIRVA_PAGENUM));
		return entry;
	}
	
	/**
	 * saves an entry to db as an insert or update
	 * @param db
	 * @param entry
	 */
	public static void saveDocLibraryEntry(SQLiteDatabase db, DocLibraryEntry entry) {
		// Only the id column is fetched because the row count alone picks insert (no row with this
		// DocEntryID) or update (one or more).
		Cursor cursor = db.query(TABLENAME, new String[]{ COLUMNNAME_DOCENTRYID }, "DocEntryID = ?", 
				new String[] { Integer.toString(entry.getDocEntryID()) }, null, null, null);
		try {
			if (cursor.getCount() == 0) {
				insertDocLibraryEntry(db, entry);
			} else {
				updateDocLibraryEntry(db, entry);
			}
		} finally {
			cursor.close();
		}
	}
	
	private static void insertDocLibraryEntry(SQLiteDatabase db, DocLibraryEntry entry) {
		ContentValues values = getDocLibraryValues(entry);
		// DocEntryID is not among the values, so the database assigns it; the rowid returned by
		// insert, cast to int, is written back to the entry, and is -1 when the insert fails.
		int id = (int)db.insert(TABLENAME, null, values);
		entry.setDocEntryID(id);
	}

	private static void updateDocLibraryEntry(SQLiteDatabase db, DocLibraryEntry entry) {
		ContentValues values = getDocLibraryValues(entry);
		db.update(TABLENAME, values, "DocEntryID = ?", new String[]{ Integer.toString(entry.getDocEntryID()) });
	}
	
	private static ContentValues getDocLibraryValues(DocLibraryEntry entry) {
		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_DOCENTRYTYPE, entry.getDocEntryType());
		values.put(COLUMNNAME_CUSTOMERID, entry.getCustomerID());
		values.put(COLUMNNAME_DOCURL, entry.getDocURL());
		values.put(COLUMNNAME_DOCNAME, entry.getDocName());
		values.put(COLUMNNAME_DOCPATH, entry.getDocPath());
		// The saved date is stored as a millisecond count, which populateDocLibraryEntry reads
		// back with getLong.
		values.put(COLUMNNAME_SAVEDDATE, entry.getSavedDate().toMillis(false));
		values.put(COLUMNNAME_SYNCHRONIZED, entry.isSynchronized() ? 1 : 0);
		values.put(COLUMNNAME_SIRVA_ORDERREPORTID, entry.getSirvaOrderReportId());
		values.put(COLUMNNAME_SIRVA_DOCTYPE, entry.getSirvaDocType());
		values.put(COLUMNNAME_SIRVA_DATEUPLOADED, entry.getSirvaDateUploaded());
		values.put(COLUMNNAME_SIRVA_PAGEID, entry.getSirvaPageID());
		values.put(COLUMNNAME_SIRVA_PAGENUM, entry.getSirvaPageNumber());
		return values;
	}
	
	public static void updateSynchronizedFlag(SQLiteDatabase db, long docEntryID, boolean sync) {
		// Builds the statement by concatenation instead of binding; only the long id and the
		// literal 1 or 0 are spliced in, e.g. id 7 with sync true gives UPDATE DocumentLibrary SET
		// Synchronized = 1 WHERE DocEntryID = 7.
		String sql = "UPDATE " + TABLENAME + " SET " +
				COLUMNNAME_SYNCHRONIZED + " = " + (sync ? "1" : "0") + " WHERE " +
				COLUMNNAME_DOCENTRYID + " = " + docEntryID;
		db.execSQL(sql);
	}
}
