/*
 * Reads, adds and deletes rows of the CommonNotes table, where each note belongs to a numeric note
 * type. getCommonNotes turns the rows of one type into CommonNote objects sorted by note text,
 * through populateCommonNote. saveCommonNote first runs a cached compiled lookup for the same text
 * and type and inserts only when none is found, so a type never gets the same note twice through
 * this method. The cached statement and the database it was compiled for are static fields shared
 * by every caller.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.syrario.igcmobilemover.dataaccess.exceptions.CommonNoteExistsException;
import com.syrario.igcmobilemover.datamodel.CommonNote;

import java.util.ArrayList;
import java.util.List;

public class CommonNoteDao
{
	/**
	 * Positions match the projection order in getCommonNotes, which populateCommonNote reads by
	 * index.
	 */
	private static final int COLUMN_COMMON_NOTE_ID = 0;
	private static final int COLUMN_COMMON_NOTE_TYPE_ID = 1;
	private static final int COLUMN_NOTE = 2;

	private static final String TABLENAME = "CommonNotes";
	private static final String COLUMNNAME_COMMONNOTEID = "CommonNoteID";
	private static final String COLUMNNAME_COMMONNOTETYPEID = "CommonNoteTypeID";
	private static final String COLUMNNAME_NOTE = "Note";

	/**
	 * Compiled against the database of the call that first needs it, then reused while later calls
	 * pass that same db; recompiled when a different db is passed.
	 */
	private static SQLiteStatement saveCommonNoteCheckStatement;
	private static SQLiteDatabase saveCommonNoteCheckDb;

	public static void deleteCommonNote(SQLiteDatabase db, long commonNoteId)
	{
		// An id with no matching row deletes nothing and raises no error.
		db.delete(TABLENAME, String.format("%s = ?", COLUMNNAME_COMMONNOTEID), new String[]{Long.toString(commonNoteId)});
	}

	public static List<CommonNote> getCommonNotes(SQLiteDatabase db, int commonNoteTypeID)
	{
		Cursor cursor = db.query(
			TABLENAME, new String[]{COLUMNNAME_COMMONNOTEID, COLUMNNAME_COMMONNOTETYPEID, COLUMNNAME_NOTE},
			String.format("%s = ?", COLUMNNAME_COMMONNOTETYPEID), new String[]{Integer.toString(commonNoteTypeID)},
			null, null, COLUMNNAME_NOTE);
		try
		{
			List<CommonNote> commonNotes = new ArrayList<CommonNote>();
			// The cursor starts before the first row, so moveToNext visits each row; no matches
			// gives an empty list.
			while (cursor.moveToNext())
			{
				commonNotes.add(populateCommonNote(cursor));
			}
			return commonNotes;
		}
		finally
		{
			cursor.close();
		}
	}

	public static long saveCommonNote(SQLiteDatabase db, String note, int commonNoteTypeID)
	throws CommonNoteExistsException
	{
		long id = -1;
		if (saveCommonNoteCheckStatement == null || saveCommonNoteCheckDb != db)
		{
			// The old statement belongs to the previous database, so it is closed before being
			// replaced.
			if (saveCommonNoteCheckStatement != null)
				saveCommonNoteCheckStatement.close();
			saveCommonNoteCheckDb = db;
			saveCommonNoteCheckStatement = db.compileStatement(
				String.format("SELECT 1 FROM %s WHERE %s = ? and %s = ?",
					TABLENAME, COLUMNNAME_NOTE, COLUMNNAME_COMMONNOTETYPEID));
		}
		// Clears values bound by the previous call before binding this note and type.
		saveCommonNoteCheckStatement.clearBindings();
		saveCommonNoteCheckStatement.bindString(1, note);
		saveCommonNoteCheckStatement.bindLong(2, commonNoteTypeID);
		try
		{
			// Returns 1 when a matching row exists, which leads to the exception below; with no
			// row it throws SQLiteDoneException instead. Saving "Fragile" for type 2 twice inserts
			// on the first call and throws CommonNoteExistsException on the second.
			saveCommonNoteCheckStatement.simpleQueryForLong();
			throw new CommonNoteExistsException();
		}
		catch (SQLiteDoneException e)
		{
			// Reached only when no duplicate exists; insertOrThrow raises an exception on failure
			// rather than returning -1.
			id = db.insertOrThrow(TABLENAME, null, getCommonNoteValues(note, commonNoteTypeID));
		}
		return id;
	}

	private static ContentValues getCommonNoteValues(String note, int commonNoteTypeID)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_COMMONNOTETYPEID, commonNoteTypeID);
		values.put(COLUMNNAME_NOTE, note);
		return values;
	}

	private static CommonNote populateCommonNote(Cursor cursor)
	{
		if (cursor == null)
			throw new NullPointerException();

		CommonNote commonNote = new CommonNote();
		commonNote.setCommonNoteId(cursor.getLong(COLUMN_COMMON_NOTE_ID));
		commonNote.setCommonNoteTypeId(cursor.getInt(COLUMN_COMMON_NOTE_TYPE_ID));
		commonNote.setNote(cursor.getString(COLUMN_NOTE));
		return commonNote;
	}

}
