/*
 * Keeps damage photos for vehicles as rows that link an ImageID to a VehicleID and a CustomerID,
 * while the image records live in an Images table. One read joins those rows to Images in a single
 * query to get paths and dates for a customer. The other looks each ImageID up through ImageDao in
 * the survey database. Saving adds a link only for an image that is not yet linked, and deleting
 * by image also clears that image's wireframe damage rows.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.dataaccess.survey.ImageDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Image;
import com.syrario.igcmobilemover.ui.utils.ImageDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;

public class PVOVehicleDamageImagesDao extends BaseDao {
    public static final String TABLENAME = "PVOVehicleDamageImages";

    /**
     * The loop is driven by getCount rather than by moveToNext's result. The cursor is placed on
     * the first row before the loop and advanced at the end of each pass, so with zero rows the
     * body never runs. Every entry gets the PVO_BULKY_DAMAGE type.
     */
    public static List<ImageDetails> getAllDamagePhotos(SQLiteDatabase db, long customerId) {
        try (Cursor cursor = db.rawQuery("SELECT Path, DateTaken FROM PVOVehicleDamageImages r "
                + "JOIN Images i ON r.ImageId = i.ImageId WHERE CustomerId = ?",
                new String[] { Long.toString(customerId) })) {

            int rowcount = cursor.getCount();
            List<ImageDetails> imagesDetails = new ArrayList<ImageDetails>();

            cursor.moveToNext();
            for (int index = 0; index < rowcount; index++) {
                ImageDetails imageDetail = new ImageDetails();

                // Set Image Type
                imageDetail.setImageType(ImageType.PVO_BULKY_DAMAGE);

                // Set Path of photo
                String photoPath = cursor.getString(0);
                imageDetail.setPath(photoPath);

                // Set date
                Date photoDate;
                // Checking through getString keeps a missing DateTaken as a null date instead of
                // building a Date from whatever getLong returns for null. A present value is read
                // as epoch milliseconds.
                if (cursor.getString(1) == null) {
                    photoDate = null;
                }
                else {
                    photoDate = new Date(cursor.getLong(1));
                }
                imageDetail.setImageCapturedDate(photoDate);

                imagesDetails.add(imageDetail);
                cursor.moveToNext();
            }
            return imagesDetails;
        }
    }

    /**
     * Each ImageID is looked up in the survey database from MMDatabaseHelper, not in pvoDb. IDs
     * with no image there are skipped, so the list can be shorter than the row count.
     */
    public static List<Image> getDamagePhotosForVehicle(SQLiteDatabase pvoDb, long vehicleId, long customerId) {
        List<Image> robotImages = new ArrayList<>();
        try (Cursor c = pvoDb.rawQuery("SELECT ImageID FROM PVOVehicleDamageImages " + "WHERE VehicleID = " + vehicleId
                + " AND CustomerID = " + customerId, null)) {

            while (c.moveToNext()) {
                Image image = ImageDao.getImage(MMDatabaseHelper.getSurveyDb(), c.getInt(0));
                if (image != null) {
                    robotImages.add(image);
                }
            }
        }
        return robotImages;
    }

    /**
     * The duplicate check uses ImageID alone. Once an image is linked to any vehicle, later calls
     * with that image do nothing, even when they name a different vehicle or customer.
     */
    public static void saveDamagePhotosForVehicle(SQLiteDatabase pvoDb, int imageId, long customerId, long vehicleId) {
        int isImageSaved = getIntValueFromQuery(pvoDb,
                "SELECT COUNT(*) FROM PVOVehicleDamageImages WHERE ImageID = " + imageId, null);

        if (isImageSaved == 0) {
            String saveWireframeDamageGroupings = "INSERT INTO PVOVehicleDamageImages (ImageID, VehicleID, CustomerID) "
                    + "VALUES (" + imageId + ", " + vehicleId + ", " + customerId + ")";
            pvoDb.execSQL(saveWireframeDamageGroupings);
        }
    }

    public static void deletePVOVehicleImagesForCustomer(SQLiteDatabase db, long customerId) {
        db.delete(TABLENAME, "CustomerID = ?", new String[] { Long.toString(customerId) });
    }

    public static void deletePVOVehicleImagesForID(SQLiteDatabase db, long vehicleID) {
        db.delete(TABLENAME, "VehicleID = ?", new String[] { Long.toString(vehicleID) });
    }

    /**
     * Removes the image's link rows and its PVOWireframeDamages rows together.
     */
    public static void deletePVOVehicleImagesForImageID(SQLiteDatabase db, long imageID) {
        db.delete(TABLENAME, "ImageID = ?", new String[] { Long.toString(imageID) });
        db.delete("PVOWireframeDamages", "ImageID = ?", new String[] { Long.toString(imageID) });
    }
}
