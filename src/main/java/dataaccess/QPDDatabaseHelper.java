/*
 * Provides the app's SQLite database, copying a prebuilt file from assets on first use and
 * upgrading it with numbered raw scripts. The constructor sets the static dbPath, so
 * dataBaseExists and copyDataBase depend on a helper having been built first. createDataBase
 * copies only when no database can be opened at that path. onUpgrade runs one script per version
 * step between the stored version and the current one.
 */
package dataaccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.dataaccess.ExecuteDatabaseScriptTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Locale;

public class QPDDatabaseHelper extends SQLiteOpenHelper
{
	public static String dbName = "qpd.sqlite";
	public static String dbPath; // set dynamically in constructor
	
	private static final int DATABASE_VERSION = 15;

	private Context context;
	
	public QPDDatabaseHelper(Context context) 
	{
		super(context, dbName, null, DATABASE_VERSION);
		this.context = context;
		// Kept static so the static dataBaseExists can use it; the path is the app's data folder,
		// then databases/, then the file name.
		dbPath = context.getApplicationInfo().dataDir + "/databases/" + dbName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// not used - the database is copied from assets in createDataBase()
	}
	
	public static boolean dataBaseExists()
	{
		SQLiteDatabase checkDB = null;
		
		try
		{
			// Opening read-only throws SQLiteException when the file is missing or can't be
			// opened, which leaves checkDB null and the result false.
			checkDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			checkDB.close();
		}
		catch(SQLiteException e) {/* database does not exist */}
		
		return checkDB != null;
	}
	
	public void createDataBase() throws IOException{
	 	
    	boolean dbExist = dataBaseExists();
    	
    	if(!dbExist)
    	{
	    	/**
	    	 * By calling this method an empty database will be created into the default system path
	    	 * with your database name. 
	    	 */
	    	this.getReadableDatabase();
	    	// Closes the handle opened just above before the copy overwrites the file.
	    	this.close();
	    	try
	        {
	    		copyDataBase();
	    	}
	        catch (IOException e)
	        {
	        	e.printStackTrace();
	    		// The IOException is turned into an Error, so callers cannot catch it as an
	    		// IOException.
	    		throw new Error("Error copying database");
	    	}
    	}
	}
	
    // Copies the preloaded database from assets to the database path.
    private void copyDataBase() throws IOException{
 
    	InputStream myInput = context.getAssets().open(dbName);
    	try {
    	// Output is opened inside the outer try, so the asset stream is still closed if the target
    	// file can't be created.
    	OutputStream myOutput = new FileOutputStream(dbPath);
    	try {
    	
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	myOutput.flush();
    	} finally {
    	myOutput.close();
    	}
    	} finally {
    	myInput.close();
    	}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (oldVersion >= newVersion)
            return;

        for (int update = oldVersion; update < newVersion; update++)
        {
            try
            {
                // Example: going from version 13 to 15 runs two steps, building 014 and then 015,
                // so the fields qpd_database_update_014 and qpd_database_update_015 are looked up
                // in R.raw.
                String resourceString = String.format(Locale.US, "%03d", update + 1);
                Field f = R.raw.class.getField("qpd_database_update_" + resourceString);
                int resourceId = f.getInt(R.raw.class);

                new ExecuteDatabaseScriptTask(context, db, null).execute(resourceId);

            }
            catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e)
            {
                // A missing script is only logged, and the loop goes on with the next version.
                e.printStackTrace();
            }
        }
    }
}
