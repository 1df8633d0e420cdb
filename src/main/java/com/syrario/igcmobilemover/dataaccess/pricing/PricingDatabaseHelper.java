/*
 * Keeps the app-local Pricing.db in step with the bundled R.raw.pricing resource.
 * performDatabaseUpdates is the entry point: a missing file is copied in; otherwise Version.Major
 * is read, and the whole file is replaced when that value is below currentVersion.
 * SQLiteOpenHelper's own version stays at 1 with empty onCreate/onUpgrade, so the Version table is
 * the only version check.
 */
package com.syrario.igcmobilemover.dataaccess.pricing;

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

public class PricingDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Version of the bundled database; any local copy whose Major is lower gets replaced.
	 */
	private final static int currentVersion = 12;

	public PricingDatabaseHelper( Context context )
	{
		super( context, "Pricing.db", null, 1 );
		
		// Ensures a Version table exists, so a file that lacks one reads as version 0 and is later
		// replaced.
		SQLiteDatabase db = getWritableDatabase();
		if( tableExists( db, "Version" ) == false )
		{
			db.execSQL( "CREATE TABLE Version(Major INT)" );
			db.execSQL( "INSERT INTO Version VALUES(0)" );
		}
		db.close();
	}

	public static boolean databaseFileExists()
	{
		File file = new File( MMApplication.dbPath, "Pricing.db" );
		return file.exists();
	}

	/**
	 * Overwrites the local file by streaming the resource in 8 KB chunks; any exception deletes
	 * the partial file, so the next run finds it missing and copies again.
	 */
	public static void copyDatabaseFromResources( Context context )
	{
		File file = new File( MMApplication.dbPath, "Pricing.db" );
		if( file.exists() )
		{
			file.delete();
		}

		InputStream is = null;
		FileOutputStream fos = null;
		try
		{
			is = context.getResources().openRawResource( R.raw.pricing );
			fos = new FileOutputStream( file );
			byte[] buffer = new byte[8192];
			while( true )
			{
				int count = is.read( buffer );
				if( count <= 0 )
				{
					break;
				}

				fos.write( buffer, 0, count );
			}
			fos.close();
			is.close();
		}
		catch( Exception ex )
		{
			file.delete();
		}
		finally
		{
			IOUtils.closeQuietly( fos );
			IOUtils.closeQuietly( is );
		}
	}

	public static void performDatabaseUpdates( Context context )
	{
		File file = new File( MMApplication.dbPath, "Pricing.db" );
		if( file.exists() == false )
		{
			copyDatabaseFromResources( context );
			return;
		}

		SQLiteDatabase readableDatabase = null;
		int databaseVersion;
		try
		{
			PricingDatabaseHelper pdh = new PricingDatabaseHelper( context );
			readableDatabase = pdh.getReadableDatabase();
			databaseVersion = getDatabaseVersion( readableDatabase );
		}
		finally
		{
			if( readableDatabase != null )
			{
				readableDatabase.close();
			}
		}

		// Example: Major 11 is below 12, so the file is deleted and recopied; 12 or higher is left
		// alone.
		if( databaseVersion < currentVersion )
		{	
			file.delete();
			copyDatabaseFromResources( context );				
		}
	}

	/**
	 * Returns 0 when the Version table has no row, and creates the table holding 0 when it is
	 * absent.
	 */
	private static int getDatabaseVersion( SQLiteDatabase db )
	{
		if( tableExists( db, "Version" ) == false )
		{
			db.execSQL( "CREATE TABLE Version(Major INT)" );
			db.execSQL( "INSERT INTO Version VALUES(0)" );
			return 0;
		}

		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery( "SELECT Major from Version", null );
			if( cursor.moveToNext() == false )
			{
				return 0;
			}

			return cursor.getInt( 0 );
		}
		finally
		{
			if( cursor != null )
			{
				cursor.close();
			}
		}
	}

	private static boolean tableExists( SQLiteDatabase db, String tableName )
	{
		Cursor cursor = db.query( "sqlite_master", new String[] { "1" }, "type='table' AND LOWER(tbl_name) = ?1", new String[] { tableName.toLowerCase() }, null, null, null );
		try
		{
			return cursor.getCount() == 1;
		}
		finally
		{
			cursor.close();
		}
	}

	@Override
	public void onCreate( SQLiteDatabase db )
	{
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
	}
}
