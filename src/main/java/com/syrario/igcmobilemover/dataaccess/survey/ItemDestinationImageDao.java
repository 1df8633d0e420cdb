package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.ui.utils.ImageDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;

public class ItemDestinationImageDao {
	private static final String TABLENAME = "ItemDestinationImages";
	
	private static final String COLUMNNAME_CUSTOMERID = "CustomerId";
	private static final String COLUMNNAME_ITEMID = "ItemId";
	private static final String COLUMNNAME_IMAGEID = "ImageId";
	
	/**
	 * Associates a saved image with a specific Item
	 * 
	 * @param db
	 * @param customerId
	 * @param surveyedItemId
	 * @param imageId
	 */
	public static long saveItemDestinationImage(SQLiteDatabase db, long customerId, long surveyedItemId, long imageId) {
		long result;
		ContentValues cv = new ContentValues();
		
		cv.put(COLUMNNAME_CUSTOMERID, customerId);
		cv.put(COLUMNNAME_ITEMID, surveyedItemId);
		cv.put(COLUMNNAME_IMAGEID, imageId);
		
		// Returns the new row id. insertOrThrow throws on failure instead of returning -1.
		result = db.insertOrThrow(TABLENAME, null, cv);
		return result;
	}
	
	/**
	 * Gets the item destination images for a specific surveyed item
	 * 
	 * @param db
	 * @param surveyedItemId
	 * 
	 * @return
	 */
	public static List<ImageDetails> getItemDestinationImages(SQLiteDatabase db, long surveyedItemId) {
		Cursor c = db.rawQuery("SELECT Path, DateTaken FROM " + TABLENAME + " r JOIN Images i ON "
				+ "r.ImageId = i.ImageId WHERE ItemID = ?",new String[] { Long.toString(surveyedItemId) });
		try
		{
			int size = c.getCount();
			List<ImageDetails> result = new ArrayList<ImageDetails>();
			
			// Moves onto the first row. The loop is driven by the row count, so an empty cursor
			// gives an empty list.
			c.moveToNext();
			
			for (int i = 0; i < size; i++) {
				ImageDetails id = new ImageDetails();
				
				// Item destination image type
				id.setImageType(ImageType.DESTINATION_ITEM);
				id.setPath(c.getString(0));
				// DateTaken is read as epoch milliseconds; the getString check maps a NULL column
				// to a null date.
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
	 * Deletes the ItemDestinationImage from the ItemDestinationImages table
	 * @param db
	 * @param imageId
	 */
	public static void deleteImage(SQLiteDatabase db, long imageId) {
		// Removes only the link row in this table; the Images row is not touched here.
		db.delete(TABLENAME, COLUMNNAME_IMAGEID + " = ?", new String[] { Long.toString(imageId) });
	}
	
	/**
	 * Deletes all of the images for a specific item
	 * @param db
	 * @param surveyedItemId
	 */
	public static void deleteImagesForItem(SQLiteDatabase db, long surveyedItemId) {
		db.delete(TABLENAME, "ItemID = ?", new String[] { Long.toString(surveyedItemId) });
	}
}
