/*
 * Links stored images to surveyed items through the ItemImages table and reads them back as
 * ImageDetails tagged ImageType.ITEM. Both readers join Images for the path and capture time: one
 * reads a single surveyed item, and the other reads every inventory item in a customer's loads.
 * saveItemImage and deleteImage add and remove only link rows, never Images rows.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.ui.utils.ImageDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;

public class ItemImageDao
{
	private static final String ITEM_IMAGES_TABLE = "ItemImages";
	
	/**
	 * Returns a list of all of the images for a given customer
	 * @param db
	 * @param customerId
	 * @return
	 */
	public static List<ImageDetails> getAllItemImagesForCustomer(SQLiteDatabase db, long customerId) {
		// Joins through PVOInventoryItems and PVOInventoryLoads to reach the customer, so only
		// images linked to items in that customer's loads are returned.
		Cursor c = db.rawQuery("SELECT Path, DateTaken " +
				"FROM " +
				"Images a " +
				"JOIN " + ITEM_IMAGES_TABLE + " b " +
				"ON " +
				"a.ImageId = b.ImageId " +
				"JOIN PVOInventoryItems ii " +
				"ON b.SurveyedItemID = ii.PVOItemID " +
				"JOIN PVOInventoryLoads il " +
				"ON ii.PVOLoadID = il.PVOLoadID " +
				"WHERE il.CustomerID = ?"
				, new String[] {Long.toString(customerId)});
		
		try
		{
			int size = c.getCount();
			List<ImageDetails> result = new ArrayList<ImageDetails>();
			
			// Moves to the first row before the loop; the loop then runs exactly getCount() times
			// and advances after each row, so an empty result gives an empty list.
			c.moveToNext();
			
			for (int i = 0; i < size; i++) {
				ImageDetails id = new ImageDetails();
				
				// Inventory item image type
				id.setImageType(ImageType.ITEM);
				id.setPath(c.getString(0));
				// DateTaken is tested for NULL through getString, then read as epoch milliseconds,
				// so a missing value gives a null capture date.
				id.setImageCapturedDate((c.getString(1) == null) ? null : new Date(c.getLong(1)));
				result.add(id);
				c.moveToNext();
			}
			
			return result;
		}
		finally
		{
			if (c != null) c.close();
		}
	}
	
	/**
	 * Gets the images for an surveyed item in an ImageDetails projection containing the correct Image type
	 *
	 * @param db
	 * @param surveyedItemId
	 *
	 * @return
	 */
	public static List<ImageDetails> getImages(SQLiteDatabase db, long surveyedItemId)
	{
		Cursor c = db.rawQuery("SELECT Path, DateTaken FROM Images a" + 
				" JOIN " + ITEM_IMAGES_TABLE + " b" + 
				" ON a.ImageId = b.ImageId" + 
				" WHERE SurveyedItemId = ?", new String[]{Long.toString(surveyedItemId)});

		try
		{
			int size = c.getCount();
			List<ImageDetails> result = new ArrayList<ImageDetails>();

			c.moveToNext();

			for (int i = 0; i < size; i++)
			{
				ImageDetails id = new ImageDetails();
				id.setImageType(ImageType.ITEM);
				id.setPath(c.getString(0));
				id.setImageCapturedDate((c.getString(1) == null) ? null : new Date(c.getLong(1)));

				result.add(id);

				c.moveToNext();
			}

			return result;
		}
		finally
		{
			if (c != null) c.close();
		}
	}

	public static void saveItemImage(SQLiteDatabase db, long surveyedItemId, long imageId)
	{
		ContentValues cv = new ContentValues();

		cv.put("SurveyedItemId", surveyedItemId);
		cv.put("ImageId", imageId);

		// insertOrThrow raises SQLException if the link row cannot be inserted.
		db.insertOrThrow(ITEM_IMAGES_TABLE, null, cv);
	}

	public static void deleteImage(SQLiteDatabase db, long imageId)
	{
		// Removes every link to this image, whatever the surveyed item; the Images row itself
		// stays.
		db.delete(ITEM_IMAGES_TABLE, "ImageId = ?", new String[] {Long.toString(imageId)});
	}
}
