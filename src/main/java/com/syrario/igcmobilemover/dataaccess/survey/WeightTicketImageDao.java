/*
 * Links stored images to a customer's weight ticket through the WeightTicketImages table and reads
 * them back. saveWeightTicketImage inserts one link row, getWeightTicketImages joins the links
 * with the Images table to build ImageDetails tagged as weight ticket images, and deleteImage
 * removes link rows by image ID. Each method uses the open SQLiteDatabase passed in and does not
 * close it.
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

public class WeightTicketImageDao {

    /**
     * Name of table
     */
    private static final String TABLENAME = "WeightTicketImages";

    /**
     * Name of customer ID column
     */
    private static final String COLUMNNAME_CUSTOMERID = "CustomerId";

    /**
     * Name of weight ticket ID column
     */
    private static final String COLUMNNAME_WEIGHTTICKETID = "WeightTicketId";

    /**
     * Name of image ID column
     */
    private static final String COLUMNNAME_IMAGEID = "ImageId";


    /**
     * Returns the new row ID; insertOrThrow throws SQLException on failure instead of returning
     * -1.
     */
    public static long saveWeightTicketImage(SQLiteDatabase database, long customerID, long weightticketID, long imageID) {

        ContentValues values = new ContentValues();
        values.put(COLUMNNAME_CUSTOMERID, customerID);
        values.put(COLUMNNAME_WEIGHTTICKETID, weightticketID);
        values.put(COLUMNNAME_IMAGEID, imageID);

        return database.insertOrThrow(TABLENAME, null, values);
    }

    /**
     * Returns an empty list, never null, when no images match, and closes the cursor even if
     * reading a row throws.
     */
    public static List<ImageDetails> getWeightTicketImages(SQLiteDatabase database, long customerID, long weightticketID) {

        List<ImageDetails> images = null;
        // Path and DateTaken come from Images through the join and are read by position, Path at
        // index 0 and DateTaken at index 1.
        String sql = "SELECT Path, DateTaken FROM WeightTicketImages r JOIN Images i ON r.ImageId = i.ImageId WHERE CustomerId = ? AND WeightTicketId = ?";
        String params[] = new String[2];

        params[0] = Long.toString(customerID);
        params[1] = Long.toString(weightticketID);

        Cursor c = database.rawQuery(sql, params);

        try {
            //Iterate through the records:
            int numRows = c.getCount();
            images = new ArrayList<ImageDetails>();

            // Moves from before the first row onto the first row; the loop then reads exactly
            // getCount rows and advances after each.
            c.moveToNext();
            for (int i=0; i < numRows; i++) {

                ImageDetails image = new ImageDetails();
                image.setImageType(ImageType.WEIGHT_TICKET);
                String imagePath = c.getString(0);
                image.setPath(imagePath);

                String dateCaptured = c.getString(1);
                // A null DateTaken gives a null date; any other value is read as milliseconds
                // since the epoch.
                image.setImageCapturedDate(dateCaptured == null ? null : new Date(c.getLong(1)));

                images.add(image);
                c.moveToNext();
            }

        }
        finally {
             c.close();
        }

        return images;
    }

    /**
     * Removes only link rows in WeightTicketImages with this image ID, for any customer or ticket;
     * the Images row stays.
     */
    public static void deleteImage(SQLiteDatabase database, long imageId) {
        database.delete(TABLENAME, COLUMNNAME_IMAGEID + " = ?", new String[] { Long.toString(imageId) });
    }
}
