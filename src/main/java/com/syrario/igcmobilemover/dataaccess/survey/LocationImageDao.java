/*
 * Links images to a customer's location type through the LocationImages table and reads them back.
 * saveLocationImage inserts one (customer, location type, image) row. getImages joins those rows
 * with Images to build ImageDetails tagged as location images, each with a path and capture date.
 * deleteImage removes every link to one image id. All methods work on a database handed in and
 * keep no state of their own.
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

public class LocationImageDao {
    private static final String TABLE_NAME = "LocationImages";

    public static List<ImageDetails> getImages(SQLiteDatabase db, long customerId, long locationTypeId) {
        String sql = "SELECT Path, DateTaken FROM " + TABLE_NAME +
                " l JOIN Images i on l.ImageId = i.ImageId" +
                " WHERE CustomerId = ? AND LocationTypeId = ?";

        Cursor cursor = db.rawQuery(sql, new String[]{Long.toString(customerId), Long.toString(locationTypeId)});
        try {
            int count = cursor.getCount();
            List<ImageDetails> imageDetails = new ArrayList<ImageDetails>();
            // Moves the cursor to the first row; the loop is bounded by the row count rather than
            // by moveToNext, so no rows gives an empty list.
            cursor.moveToNext();
            for (int i = 0; i < count; i++) {
                ImageDetails details = new ImageDetails();
                // location image type
                details.setImageType(ImageType.LOCATION);
                details.setPath(cursor.getString(0));
                // A NULL DateTaken stays a null date; otherwise the column is read as a long and
                // passed to Date as milliseconds since the epoch, e.g. 0 gives the epoch itself.
                String dateTakenString = cursor.getString(1);
                Date dateTaken =dateTakenString == null ? null : new Date(cursor.getLong(1));
                details.setImageCapturedDate(dateTaken);
                imageDetails.add(details);
                cursor.moveToNext();
            }

            return imageDetails;
        } finally {
            cursor.close();
        }
    }

    public static void saveLocationImage(SQLiteDatabase db, long customerId, short locationTypeId, long imageId) {
        ContentValues values = new ContentValues();
        values.put("CustomerId", customerId);
        values.put("LocationTypeID", locationTypeId);
        values.put("ImageId", imageId);
        // insertOrThrow raises an SQLException when the row is rejected instead of returning -1,
        // so a failed link reaches the caller.
        db.insertOrThrow(TABLE_NAME, null, values);
    }

    /**
     * Removes every link row for this image id, whatever customer or location type it was saved
     * under; the Images row itself is left in place here.
     */
    public static void deleteImage(SQLiteDatabase db, long imageId) {
        if (db == null) {
            throw new NullPointerException();
        }
        db.delete(TABLE_NAME, "ImageId = ?", new String[]{Long.toString(imageId)});
    }
}
