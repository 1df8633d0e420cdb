package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.survey.Backups;

/**
 *	The Backups table persists information about backups that have been made.
 */
public class BackupsDao extends BaseDao
{
	/**
	 * These indexes follow the column order of ALLCOLUMNS and of the SELECT in getBackups; keep
	 * them in step if columns are added or reordered.
	 */
	public static final int COLUMN_BACKUPID = 0;
	public static final int COLUMN_BACKUPDATE = 1;
	public static final int COLUMN_BACKUPFOLDER = 2;

	@SuppressWarnings("unused")
	private static final String COLUMNNAME_BACKUPID = "BackupID";
	private static final String COLUMNNAME_BACKUPDATE = "BackupDate";
	private static final String COLUMNNAME_BACKUPFOLDER = "BackupFolder";

	private static final String TABLENAME = "Backups";
	private static final String[] ALLCOLUMNS = new String[]{
		BackupsDao.COLUMNNAME_BACKUPID,
		BackupsDao.COLUMNNAME_BACKUPDATE,
		BackupsDao.COLUMNNAME_BACKUPFOLDER
	} ;

	private static ContentValues createContentValues(Backups backups)
	{
		ContentValues values = new ContentValues();
		// The date is stored as epoch milliseconds from toMillis(false). BackupID is left out, so
		// the database assigns it on insert.
		values.put(COLUMNNAME_BACKUPDATE, backups.getBackupDate().toMillis(false));
		values.put(COLUMNNAME_BACKUPFOLDER, backups.getBackupFolder());
		return values;
	}

	public static Cursor getBackups(SQLiteDatabase db)
	{
		if (db == null)
			throw new NullPointerException();

		// Rows come back oldest backup first. The caller owns the returned cursor and must close
		// it.
		return db.rawQuery(String.format("SELECT %s, %s, %s FROM %s ORDER BY %s ASC",
			COLUMNNAME_BACKUPID,
			COLUMNNAME_BACKUPDATE,
			COLUMNNAME_BACKUPFOLDER,
			TABLENAME,
			COLUMNNAME_BACKUPDATE), null);
	}

	public static void insertBackups(SQLiteDatabase db, Backups backups)
	{
		// insertOrThrow raises SQLException on failure instead of returning -1.
		db.insertOrThrow(TABLENAME, null, createContentValues(backups));
	}

	/**
	 *	Deletes the specified backup.
	 *	@param db -- Instance of a writeable SQLiteDatabase
	 *	@param backupId -- The ID of the backup to be deleted.
	 */
	public static int deleteBackup(SQLiteDatabase db, int backupId)
	{
		if (db == null)
			throw new NullPointerException();

		// Returns the number of rows removed, which is 0 when no backup has that ID.
		return db.delete(TABLENAME, String.format("%s = ?", COLUMNNAME_BACKUPID), new String[]{Integer.toString(backupId)});
	}

	/**
	 * 	Purges the backup history table.
	 *	@param db -- Instance of a writeable SQLiteDatabase
	 */
	public static void deleteAllBackups(SQLiteDatabase db)
	{
		if (db == null)
			throw new NullPointerException();

		//	Delete ALL Backup records
		db.delete(TABLENAME, null, null);
	}

}
