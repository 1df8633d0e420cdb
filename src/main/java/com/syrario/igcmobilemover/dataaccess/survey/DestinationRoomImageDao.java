package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.ui.utils.ImageDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;

/**
 * Link table joining images to rooms at destination, keyed by customer, room and image.
 */
public class DestinationRoomImageDao {

    private static final String COLUMNNAME_CUSTOMERID = "CustomerId";
    private static final String COLUMNNAME_IMAGEID = "ImageId";
    private static final String COLUMNNAME_ROOMID = "RoomId";

    private static final String TABLENAME = "DestinationRoomImages";

    /**
     * Links an image to a room which exists at destination.
     *
     * @param db         The database to use.
     * @param customerId The customer having the room with the image.
     * @param roomId     The room having the image.
     * @param imageId    The image being linked to the destination room.
     * @return The id of the inserted record.
     */
    public static long saveRoomImage(SQLiteDatabase db, long customerId, long roomId, long imageId) {
        ContentValues values = new ContentValues();
        values.put(COLUMNNAME_CUSTOMERID, customerId);
        values.put(COLUMNNAME_ROOMID, roomId);
        values.put(COLUMNNAME_IMAGEID, imageId);

        // Throws SQLException on failure instead of returning -1.
        return db.insertOrThrow(TABLENAME, null, values);
    }

    /**
     * Finds all of the images linking to a destination room.
     *
     * @param db         The database to use.
     * @param customerId The customer the room is under.
     * @param roomId     The room which has the images being returned.
     * @return A List of {@link ImageDetails} for images associated with the room with the given
     * {@code roomId}; empty if no room images exist.
     */
    public static List<ImageDetails> getRoomImages(SQLiteDatabase db, long customerId, long roomId) {
        // The inner join drops links whose image has no row in Images.
        Cursor c = db.rawQuery("SELECT Path, DateTaken FROM " + TABLENAME + " r JOIN Images i ON r."
                + COLUMNNAME_IMAGEID + " = i.ImageId WHERE " + COLUMNNAME_CUSTOMERID + " = ? AND " + COLUMNNAME_ROOMID + " = ?",
                new String[]{Long.toString(customerId), Long.toString(roomId)});
        try {
            List<ImageDetails> images = new ArrayList<ImageDetails>();
            int count = c.getCount();

            // The first moveToNext positions the cursor on row 0. The loop is bounded by count, so
            // the final move past the last row is never read.
            c.moveToNext();
            for (int i = 0; i < count; i++) {

                ImageDetails image = new ImageDetails();
                // destination room image type
                image.setImageType(ImageType.DESTINATION_ROOM);
                image.setPath(c.getString(0));
                // DateTaken holds epoch milliseconds. It is tested through getString so that NULL
                // gives a null date rather than the epoch.
                image.setImageCapturedDate(c.getString(1) == null ? null : new Date(c.getLong(1)));
                images.add(image);

                c.moveToNext();
            }

            return images;
        } finally {
            c.close();
        }
    }

    /**
     * Used to delete the link of the image with the given {@code imageId} to its destination room.
     *
     * @param db      The database to use
     * @param imageId The ID of the image to unlink.
     */
    public static void deleteImage(SQLiteDatabase db, long imageId) {

        String selection = COLUMNNAME_IMAGEID + " = ?";
        String[] selectionArgs = new String[]{Long.toString(imageId)};

        // Only the link row is removed; the image's own row in Images is left in place.
        db.delete(TABLENAME, selection, selectionArgs);
    }
}
