/*
 * Stores and fetches photo records in the CRTPhotoData SQLite table, each linking a file path and
 * optional comments to a report id. Every public method opens its own CRTDBHelper and runs its one
 * query, insert, update or delete inside a transaction. It then marks the transaction successful,
 * ends it and closes the helper, so no connection or state carries over between calls. Reads turn
 * each cursor row into a CRTPhoto through populatePhoto. The private where-builders produce the
 * selection text for lookups by id and by file path.
 */
package com.bridalor.crt.data.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridalor.crt.data.CRTDBHelper;
import com.bridalor.crt.data.model.CRTPhoto;
import com.bridalor.crt.data.model.CRTReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CRTPhotoDAO
{
	public static final String TABLE_NAME = "CRTPhotoData";
	
	public static final String COLUMN_NAME_ID = "Id";
	public static final String COLUMN_NAME_REPORTID = "ReportID";
	public static final String COLUMN_NAME_FILEPATH = "FilePath";
	public static final String COLUMN_NAME_COMMENTS = "Comments";
	
	/**
	 * Each index is a column's position in ALL_COLUMNS. Every query here passes ALL_COLUMNS as its
	 * projection, so these indexes read the cursor correctly only while the two keep the same
	 * order.
	 */
	public static final int COLUMN_NUM_ID = 0;
	public static final int COLUMN_NUM_REPORTID = 1;
	public static final int COLUMN_NUM_FILEPATH = 2;
	public static final int COLUMN_NUM_COMMENTS = 3;

	public static final String[] ALL_COLUMNS = {	COLUMN_NAME_ID, 
													COLUMN_NAME_REPORTID,
													COLUMN_NAME_FILEPATH,
													COLUMN_NAME_COMMENTS};

	public static List<CRTPhoto> getAllPhotosByReportID(Context context, int reportID) 
	{
		CRTDBHelper helper = new CRTDBHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		
		List<CRTPhoto> photos = new ArrayList<CRTPhoto>();
		// Locale.US keeps %d in ASCII digits whatever the device locale; reportID 12 gives the
		// selection ReportID = 12.
		String selection = String.format(Locale.US, "%s = %d", COLUMN_NAME_REPORTID, reportID);
		
		// query the db for the photos matching the passed reportID
		Cursor cursor = db.query(TABLE_NAME, ALL_COLUMNS, selection, null, null, null, null);
	
		// A report with no photos never enters the loop and gets an empty list back, not null.
		while(cursor.moveToNext())
		{
			CRTPhoto photo = populatePhoto(cursor); 
			photos.add(photo);
		}
		cursor.close();
		
		// Marking success before endTransaction commits; this read changes nothing, so the pair
		// only closes the transaction.
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
		
		return photos;
	}
	
	public static CRTPhoto getPhoto(Context context, String filePath)
	{
		CRTDBHelper helper = new CRTDBHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();

		CRTPhoto photo = null;
		
		// query the db for the photo with the passed file path
		Cursor cursor = db.query(TABLE_NAME, ALL_COLUMNS, wherePathIsPath(filePath), null, null, null, null);
		// Only the first matching row is used. With no match the method returns null and skips
		// setTransactionSuccessful, which for a read leaves the data as it was.
		if (cursor.moveToNext())
		{
			// if there was a matching photo populate it and return it
			photo = populatePhoto(cursor);
			db.setTransactionSuccessful();
		}
		cursor.close();
		
		db.endTransaction();
		helper.close();
		
		return photo;
	}
	
	public static void savePhoto(Context context, int reportID, String filePath) 
	{
		CRTDBHelper helper = new CRTDBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		
		ContentValues cv = new ContentValues();
		// Comments is not set here, and Id is not supplied, so the table fills both.
		cv.put(COLUMN_NAME_FILEPATH, filePath);
		cv.put(COLUMN_NAME_REPORTID, reportID);
		db.insert(TABLE_NAME, null, cv);
		
		// Without this call, endTransaction would roll the insert back.
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
	}
	
	public static void deletePhoto(Context context, int id) 
	{
		CRTDBHelper helper = new CRTDBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		
		// delete the photo matching the passed id
		db.delete(TABLE_NAME, whereIDisID(id), null);
		
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
	}
	
	/**
	 * Unlike the id overload, this removes every row that shares the path.
	 */
	public static void deletePhoto(Context context, String filePath)
	{
		CRTDBHelper helper = new CRTDBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		
		// delete the photos matching the passed file path
		db.delete(TABLE_NAME, wherePathIsPath(filePath), null);
		
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
	}
	
	public static void deleteAllPhotosForReport(Context context, CRTReport report)
	{
		CRTDBHelper helper = new CRTDBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		
		// report must be non-null, since its id is read to build the selection.
		String selection = String.format(Locale.US, "%s = %d", COLUMN_NAME_REPORTID, report.getId());
		
		db.delete(TABLE_NAME, selection, null);
		
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
	}
	
	public static void updatePhotoComments(Context context, CRTPhoto photo, String comments)
	{
		CRTDBHelper helper = new CRTDBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_COMMENTS, comments);
		// Only the Comments column changes, on the row whose Id equals the photo's stored id.
		db.update(TABLE_NAME, cv, whereIDisID(photo.getID()), null);
		
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.close();
	}
	
	private static CRTPhoto populatePhoto(Cursor cursor)
	{
		CRTPhoto photo = new CRTPhoto();
		
		photo.setID(cursor.getInt(COLUMN_NUM_ID));
		photo.setReportID(cursor.getInt(COLUMN_NUM_REPORTID));
		photo.setFilePath(cursor.getString(COLUMN_NUM_FILEPATH));
		photo.setComments(cursor.getString(COLUMN_NUM_COMMENTS));
		
		return photo;
	}
	
	private static String whereIDisID(int id)
	{
		return String.format(Locale.US, "%s = %d", COLUMN_NAME_ID, id);
	}
	
	private static String wherePathIsPath(String filePath)
	{
		// double any embedded quotes so the path stays a single quoted value
		String escapedPath = filePath == null ? null : filePath.replace("\"", "\"\"");
		// A path a"b becomes the selection FilePath = "a""b".
		return String.format("%s = %s", COLUMN_NAME_FILEPATH, "\"" + escapedPath + "\"");
	}
}
