/*
 * Keeps image file paths in the Images table and finds, lists and deletes them together with the
 * link rows that tie them to items, locations, rooms, weight tickets, destination rooms and items,
 * vehicle damage and surveys. getImages joins one SELECT per requested image type with UNION. Each
 * branch yields seven columns in one order, which getImageFromCursor reads by position, and the
 * single-image lookups pad their results to that same shape. deleteImagesForCustomer lists a
 * customer's images through getImages and passes each one to deleteImage. That method removes the
 * file, then the link rows, then the Images row. Customer queries bind one value as ?1 and reuse
 * it in every placeholder.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.exceptions.NotFoundException;
import com.syrario.igcmobilemover.datamodel.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;

/**
 * Data access for operations on all images
 */
public class ImageDao {

    private static final String TABLENAME = "Images";
    private static final String COLUMNNAME_PATH = "Path";

    /**
     * DateTaken is the epoch-millisecond time of this call, not read from the file; returns the
     * new row id and throws if the insert fails.
     */
    public static long saveImage(SQLiteDatabase db, String path) {
        ContentValues insertData = new ContentValues();
        insertData.put(COLUMNNAME_PATH, path);
        insertData.put("DateTaken", new Date().getTime());
        return db.insertOrThrow(TABLENAME, null, insertData);
    }

    /**
     * Counts images tied to the customer through item loads, locations, rooms, weight tickets or
     * vehicle damage; COUNT(*) always yields exactly one row, so the loop runs once and returns
     * true for any count above 0.
     */
    public static boolean customerHasImages(SQLiteDatabase db, long customerId) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(*) ");
        query.append(" FROM ");
        query.append(" Images ");
        query.append(" LEFT OUTER JOIN ItemImages ON Images.ImageId = ItemImages.ImageId ");
        query.append(" LEFT OUTER JOIN PVOInventoryItems PII on PII.PVOItemID = ItemImages.SurveyedItemId ");
        // The customer filter on the item path sits in the join condition, so PIL.PVOLoadID is
        // non-null only when the item's load belongs to this customer.
        query.append(" LEFT OUTER JOIN PVOInventoryLoads PIL on PIL.PVOLoadID = PII.PVOLoadID AND PIL.CustomerId = ?1");
        query.append(" LEFT OUTER JOIN LocationImages ON Images.ImageId = LocationImages.ImageId AND LocationImages.CustomerID = ?1");
        query.append(" LEFT OUTER JOIN RoomImages ON Images.ImageId = RoomImages.ImageId AND RoomImages.CustomerId = ?1");
        query.append(" LEFT OUTER JOIN WeightTicketImages ON Images.ImageId = WeightTicketImages.ImageId AND WeightTicketImages.CustomerId = ?1");
        query.append(" LEFT OUTER JOIN PVOVehicleDamageImages ON Images.ImageId = PVOVehicleDamageImages.ImageId AND PVOVehicleDamageImages.CustomerId = ?1");
        // An image with no link for this customer has every joined key null and is left out of the
        // count; destination room, destination item and survey links are not joined and so add
        // nothing here.
        query.append(" WHERE PIL.PVOLoadID IS NOT NULL OR LocationImages.ImageId IS NOT NULL OR RoomImages.ImageId IS NOT NULL");
        query.append(" OR WeightTicketImages.ImageId IS NOT NULL OR PVOVehicleDamageImages.ImageId IS NOT NULL");

        Cursor cursor = db.rawQuery(query.toString(), new String[]{String.valueOf(customerId)});
        try {
            while(cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
        } finally {
            cursor.close();
        }

        return false;
    }

    /**
     * imageType picks the branches: ALL takes all eight, ITEM_ROOM takes the item and room
     * branches, and each other listed type takes one. UNION requires every branch to select the
     * same seven columns in the order getImageFromCursor reads them.
     */
    public static List<Image> getImages(SQLiteDatabase db, long customerId, short imageType) {

        StringBuilder queryBuilder = new StringBuilder();

        if (imageType == ImageType.ALL || imageType == ImageType.ITEM || imageType == ImageType.ITEM_ROOM) {
            // Pull up the list of images for item
            queryBuilder.append("SELECT ");
            queryBuilder.append("  a.ImageId, ");
            // The item branch has no customer column of its own, so it reports -1 as the customer
            // id.
            queryBuilder.append("  -1 AS CustomerId, ");
            queryBuilder.append("  Path, ");
            // Each branch writes its own constant type code into the ImageType column, so rows
            // stay tellable apart after the UNION merges them.
            queryBuilder.append("  " + 1 + " AS ImageType, ");
            queryBuilder.append("  b.SurveyedItemId AS ImageOwner, DateTaken, 0 AS extra ");
            queryBuilder.append("FROM ");
            queryBuilder.append("  Images a ");
            queryBuilder.append("  JOIN ItemImages b ON a.ImageId = b.ImageId ");
            queryBuilder.append(" JOIN PVOInventoryItems PII on PII.PVOItemID = b.SurveyedItemId ");
            queryBuilder.append(" LEFT OUTER JOIN PVOInventoryLoads PIL on PIL.PVOLoadID = PII.PVOLoadID ");
            queryBuilder.append(" LEFT OUTER JOIN PVOInventoryCartonContents PCC on PII.PVOInventoryContentID = PCC.PVOInventoryContentID ");
            queryBuilder.append(" JOIN Items I ON PII.ItemID = I.ItemID ");
            queryBuilder.append(" WHERE ");
            queryBuilder.append("( ");
            // An item image counts only when the item belongs to the customer's current item list,
            // and either the item's load is the customer's or its carton content row points to an
            // item inside one of the customer's loads.
            queryBuilder.append("    I.ItemListID = (SELECT CurrentItemListID FROM Customer WHERE CustomerID = ?1)");
            queryBuilder.append("    AND ( ");
            queryBuilder.append("    PIL.CustomerId = ?1 OR");
            queryBuilder.append("    PCC.PVOItemID IN (SELECT PVOItemID FROM PVOInventoryItems WHERE PVOLoadID IN (SELECT PVOLoadID FROM PVOInventoryLoads WHERE CustomerID = ?1))");
            queryBuilder.append("    )");
            queryBuilder.append(") ");
        }

        if (imageType == ImageType.ALL || imageType == ImageType.LOCATION) {
            if (queryBuilder.length() > 0) {
                // The separator is added only when an earlier branch was appended, so the first
                // SELECT never starts with UNION; plain UNION also drops rows that are identical
                // across branches.
                queryBuilder.append("\tUNION ");
            }

            // Pull up the list of images for location
            queryBuilder.append("SELECT ");
            queryBuilder.append("  a.ImageId, ");
            queryBuilder.append("  b.CustomerID as CustomerId, ");
            queryBuilder.append("  Path, ");
            queryBuilder.append("  " + 4 + " AS ImageType, ");
            // Location images use the location type id both as the owner and as the extra value.
            queryBuilder.append("  b.LocationTypeId AS ImageOwner, DateTaken, b.LocationTypeID AS extra ");
            queryBuilder.append("FROM ");
            queryBuilder.append("  Images a ");
            queryBuilder.append("  JOIN LocationImages b ON a.ImageId = b.ImageId ");
            queryBuilder.append("WHERE ");
            queryBuilder.append("  b.CustomerID = ?1");
        }

        if (imageType == ImageType.ALL || imageType == ImageType.ROOM || imageType == ImageType.ITEM_ROOM) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append("\tUNION ");
            }

            // Pull up the list of images for room
            queryBuilder.append("SELECT ");
            queryBuilder.append("  a.ImageId, ");
            queryBuilder.append("  b.CustomerId, ");
            queryBuilder.append("  Path, ");
            queryBuilder.append("  " + 2 + " AS ImageType, ");
            queryBuilder.append("  b.RoomId AS ImageOwner, DateTaken, 0 AS extra ");
            queryBuilder.append("FROM ");
            queryBuilder.append("  Images a ");
            queryBuilder.append("  JOIN RoomImages b ON a.ImageId = b.ImageId ");
            queryBuilder.append("  JOIN Rooms r ON b.RoomID = r.RoomID ");
            queryBuilder.append("WHERE ");
            queryBuilder.append("  b.CustomerId = ?1");
            // Room images are limited to rooms in the customer's current item list, like the item
            // branch.
            queryBuilder.append("  AND r.ItemListID = (SELECT CurrentItemListID FROM Customer WHERE CustomerID = ?1)");
        }

        if (imageType == ImageType.ALL || imageType == ImageType.WEIGHT_TICKET) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append("\tUNION ");
            }

            // Pull up the list of images for weight ticket
            queryBuilder.append("SELECT ");
            queryBuilder.append("  a.ImageId, ");
            queryBuilder.append("  b.CustomerId, ");
            queryBuilder.append("  Path, ");
            queryBuilder.append("  " + 6 + " AS ImageType, ");
            queryBuilder.append("  b.WeightTicketId AS ImageOwner, DateTaken, 0 AS extra ");
            queryBuilder.append("FROM ");
            queryBuilder.append("  Images a ");
            queryBuilder.append("  JOIN WeightTicketImages b ON a.ImageId = b.ImageId ");
            queryBuilder.append("WHERE ");
            queryBuilder.append("  b.CustomerId = ?1");
        }

        if (imageType == ImageType.ALL || imageType == ImageType.DESTINATION_ROOM) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append("\tUNION ");
            }

            // Pull up the list of images for destination room
            queryBuilder.append("SELECT ");
            queryBuilder.append("  a.ImageId, ");
            queryBuilder.append("  b.CustomerId, ");
            queryBuilder.append("  Path, ");
            queryBuilder.append("  " + 7 + " AS ImageType, ");
            queryBuilder.append("  b.RoomID AS ImageOwner, DateTaken, 0 AS extra ");
            queryBuilder.append("FROM ");
            queryBuilder.append("  Images a ");
            queryBuilder.append("  JOIN DestinationRoomImages b ON a.ImageId = b.ImageId ");
            queryBuilder.append("WHERE ");
            queryBuilder.append("  b.CustomerId = ?1");
        }

        if (imageType == ImageType.ALL || imageType == ImageType.DESTINATION_ITEM) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append("\tUNION ");
            }

            // Pull up the list of images for destination item
            queryBuilder.append("SELECT ");
            queryBuilder.append("  a.ImageId, ");
            queryBuilder.append("  b.CustomerId, ");
            queryBuilder.append("  Path, ");
            queryBuilder.append("  " + 8 + " AS ImageType, ");
            queryBuilder.append("  b.ItemID AS ImageOwner, DateTaken, 0 AS extra ");
            queryBuilder.append("FROM ");
            queryBuilder.append("  Images a ");
            queryBuilder.append("  JOIN ItemDestinationImages b ON a.ImageId = b.ImageId ");
            queryBuilder.append("WHERE ");
            queryBuilder.append("  b.CustomerId = ?1");
        }

        if (imageType == ImageType.ALL || imageType == ImageType.PVO_BULKY_DAMAGE) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append(" UNION ");
            }

            // Pull up the list of images for vehicle damage
            queryBuilder.append(" SELECT");
            queryBuilder.append(" a.ImageId,");
            queryBuilder.append(" b.CustomerId,");
            queryBuilder.append(" Path,");
            queryBuilder.append(" " + 9 + " AS ImageType,");
            // Vehicle damage rows carry the damage id as owner and the vehicle id in the extra
            // column.
            queryBuilder.append(" b.DamageID AS ImageOwner, DateTaken, b.VehicleID AS extra");
            queryBuilder.append(" FROM");
            queryBuilder.append(" Images a");
            queryBuilder.append(" JOIN PVOVehicleDamageImages b ON a.ImageId = b.ImageID");
            queryBuilder.append(" WHERE");
            queryBuilder.append(" b.CustomerId = ?1");
        }

        if (imageType == ImageType.ALL || imageType == ImageType.SURVEY) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append(" UNION");
            }
            // Pull up the list of images for Survey
            queryBuilder.append(" SELECT");
            queryBuilder.append(" ImageId,");
            queryBuilder.append(" CustomerId,");
            queryBuilder.append(" Path,");
            queryBuilder.append(" " + 10 + " AS ImageType,");
            queryBuilder.append(" SurveyImagesID AS ImageOwner, DateTaken, 0 as extra");
            queryBuilder.append(" FROM");
            // NATURAL JOIN matches Images and SurveyImages on every column name they share, which
            // is also why ImageId, CustomerId and DateTaken can stay unqualified in this branch.
            queryBuilder.append(" Images NATURAL");
            queryBuilder.append(" JOIN SurveyImages");
            queryBuilder.append(" WHERE");
            queryBuilder.append(" CustomerId = ?1");
        }

        List<Image> images = null;
        String query = queryBuilder.toString();
        // One bound value fills every ?1 placeholder in all the branches.
        Cursor cursor = db.rawQuery(query, new String[]{
                Long.toString(customerId)
        });

        try {
            images = new ArrayList<Image>();
            while(cursor.moveToNext()) {
                Image image = getImageFromCursor(cursor);
                images.add(image);
            }
        }
        finally {
            cursor.close();
        }

        return images;
    }

    /**
     * Reads by fixed position, so any query passed here must select ImageId, CustomerId, Path,
     * ImageType, ImageOwner, DateTaken and extra in that order; a null cursor gives null.
     */
    private static Image getImageFromCursor(Cursor cursor) {
        // ImageId, CustomerId, Path, ImageType, ImageOwner, DateTaken, extra
        Date imageCapturedDate = null;

        if(cursor == null)
            return null;

        Image image = new Image();
        image.setImageId(cursor.getLong(0));
        image.setCustomerId(cursor.getLong(1));
        image.setPath(cursor.getString(2));
        image.setImageType(cursor.getShort(3));
        image.setImageAssociationId(cursor.getLong(4));
        // getString serves only as a null test: a null DateTaken leaves the date null, otherwise
        // the column is read as epoch milliseconds.
        imageCapturedDate = cursor.getString(5) != null ? new Date(cursor.getLong(5)) : imageCapturedDate;
        image.setImageCapturedDate(imageCapturedDate);
        image.setExtra(cursor.getShort(6));
        return image;
    }

    /**
     * Pads the row with placeholder customer, type, owner and extra values so the shared mapper
     * can read it; returns the first match or null when the id is absent.
     */
    public static Image getImage(SQLiteDatabase db, long imageId) {
        String query = "SELECT ImageId, -1 AS CustomerId, Path, 0 AS ImageType, 0 AS ImageOwner, DateTaken, 0 AS extra" +
                " FROM Images WHERE ImageId = ?";
        Cursor cursor = db.rawQuery(query, new String[]{
                String.valueOf(imageId)
        });

        try {
            while(cursor.moveToNext()) {
                return getImageFromCursor(cursor);
            }

            return null;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Same padded row as the id lookup, but an unknown path throws NotFoundException instead of
     * returning null, and only the first row with that path is returned.
     */
    public static Image getImage(SQLiteDatabase db, String path) {
        String query = "SELECT ImageId, -1 AS CustomerId, Path, 0 AS ImageType, 0 AS ImageOwner, DateTaken, 0 AS extra" +
                " FROM Images WHERE Path = ?";
        Cursor cursor = db.rawQuery(query, new String[]{
                path
        });

        try {
            while(cursor.moveToNext()) {
                return getImageFromCursor(cursor);
            }

            throw new NotFoundException();
        }
        finally {
            cursor.close();
        }
    }

    public static void deleteImage(SQLiteDatabase db, Image image) {
        // The file is deleted before the rows, and the result of File.delete is not checked, so
        // the database rows are removed even when the file stays.
        File imageFile = new File(image.getPath());
        if(imageFile.exists())
            imageFile.delete();

        deleteImage(db, image.getImageId());
    }

    public static void deleteImage(SQLiteDatabase db, long imageId) {
        // Link rows in the location, room, item, weight ticket, destination, vehicle damage and
        // survey tables are cleared before the Images row itself.
        LocationImageDao.deleteImage(db, imageId);
        RoomImageDao.deleteImage(db, imageId);
        ItemImageDao.deleteImage(db, imageId);
        WeightTicketImageDao.deleteImage(db, imageId);
        DestinationRoomImageDao.deleteImage(db, imageId);
        ItemDestinationImageDao.deleteImage(db, imageId);
        db.delete("PVOVehicleDamageImages", "ImageId = ?", new String[]{Long.toString(imageId)});
        db.delete("SurveyImages", "ImageId = ?", new String[]{Long.toString(imageId)});
        // The Images row goes last, after all link rows for the id; an id with no rows simply
        // deletes nothing at each step.
        db.delete(TABLENAME, "ImageId = ?", new String[]{
                Long.toString(imageId)
        });
    }

    public static void deleteImagesForCustomer(SQLiteDatabase db, long customerId) {
        // deleteImage clears every link row for an image id, not only this customer's. An image
        // listed twice under different type codes reaches deleteImage twice; the second time its
        // file and rows are already gone.
        List<Image> images = getImages(db, customerId, ImageType.ALL);

        // There are no images to delete
        if(images == null || images.size() == 0)
            return;

        for(Image image : images) {
            deleteImage(db, image);
        }
    }

}
