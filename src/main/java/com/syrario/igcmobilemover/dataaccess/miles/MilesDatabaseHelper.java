package com.syrario.igcmobilemover.dataaccess.miles;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MilesDatabaseHelper extends SQLiteOpenHelper {

    /**
     * A file whose Version.Major is below this value is replaced from the raw resource.
     */
    private static final int currentVersion = 1;

    /**
     * This checks for the existence and correct version of the miles database and creates,
     * or updates it if any of the conditions are not met.
     */
    public static void performDatabaseUpdates(Context context) {
        // A missing file is copied straight from resources without a version check.
        File milesDatabaseFile = new File(MMApplication.dbPath, "Miles.db");
        if (!milesDatabaseFile.exists()) {
            copyDatabaseFromResources(context);
        }
        else {
            // Make sure we aren't trying to use a null context
            if (context == null) {
                throw new NullPointerException();
            }

            SQLiteDatabase milesDb = null;
            int DatabaseVersion = 0;
			try {
                MilesDatabaseHelper helper = new MilesDatabaseHelper(context);
                milesDb = helper.getReadableDatabase();
                DatabaseVersion = getDatabaseVersion(milesDb);
			}
			finally {
                if (milesDb != null) {
                    milesDb.close();
                }
			}

            // A file with no Version table or no Version row reads as 0, which is below 1, so it
            // is replaced.
            if (DatabaseVersion < currentVersion) {
                // Delete and copy new version from resources
                milesDatabaseFile.delete();
                copyDatabaseFromResources(context);
            }
        }
    }

    /**
     * Any existing file is deleted first. Any exception during the copy is swallowed and the
     * partial file is removed, which leaves the file absent.
     */
    public static void copyDatabaseFromResources(final Context context) {
        // Delete the database if it exists to prevent corruption
        File db = new File(MMApplication.dbPath, "Miles.db");
        if (db.exists()) db.delete();

        InputStream milesDb = null;
        FileOutputStream fileOut = null;
        try {
            milesDb = context.getResources().openRawResource(R.raw.miles);
            fileOut = new FileOutputStream(db);

            byte[] buffer = new byte[8192];
            int length;

            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((length = milesDb.read(buffer)) > 0) {
                fileOut.write(buffer, 0, length);
            }

            fileOut.close();
            milesDb.close();
        }
        catch (Exception e) {
            // Copy failures are not rethrown; the partial file is removed.
            IOUtils.closeQuietly(fileOut);
            db.delete();
        }
        finally {
            IOUtils.closeQuietly(fileOut);
            IOUtils.closeQuietly(milesDb);
        }
    }

    public MilesDatabaseHelper(Context context) {
        super(context, "Miles.db", null, currentVersion);
    }

    /**
     * Returns Major from the first Version row, or 0 if the table has no rows. Without the table,
     * it creates one holding a 0 row and returns 0.
     */
    private static int getDatabaseVersion(SQLiteDatabase db) {
        int version = 0;
		if (tableExists(db, "Version")) {
		    Cursor c = null;
		    try {
		    	c = db.rawQuery("SELECT Major from Version", null);
		    	if (c.moveToNext()) {
		    		version = c.getInt(0);
		    	}
		    }
			finally {
				if (c != null) c.close();
			}
		}
		else {
		    // No version table yet, so create it and insert a 0.
		    db.execSQL("CREATE TABLE Version(Major INT)");
		    db.execSQL("INSERT INTO Version VALUES(0)");
		}

		return version;
    }

    /**
     * The name match is case-insensitive against sqlite_master. The result is true only for
     * exactly one matching table.
     */
    private static boolean tableExists(SQLiteDatabase database, String tablename) {
        Cursor cursor = database.query(
            "sqlite_master",
            new String[] { "1" },
            "type='table' AND LOWER(tbl_name) = ?1",
            new String[] { tablename.toLowerCase() },
            null,
            null,
            null
        );

        try {
            return cursor.getCount() == 1;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Left empty because the file comes whole from the raw resource, so the helper never builds a
     * schema.
     */
    @Override
	public void onCreate(SQLiteDatabase database) {
        // Do nothing
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Do nothing
	}

}
