/*
 * Records which images belong to a customer's survey as rows in the SurveyImages table, one row
 * per saved customer and image pair. It can also remove all of a customer's rows at once. The
 * caller supplies the open database.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class SurveyImageDao {

    /**
     * Name of table
     */
    private static final String TABLENAME = "SurveyImages";

    /**
     * Name of customer ID column
     */
    private static final String COLUMNNAME_CUSTOMERID = "CustomerId";

    /**
     * Name of image ID column
     */
    private static final String COLUMNNAME_IMAGEID = "ImageId";


    /**
     * Returns the new row ID; insertOrThrow throws SQLException on failure instead of returning
     * -1.
     */
    public static long saveSurveyImage(SQLiteDatabase database, long customerID, long imageID) {

        ContentValues values = new ContentValues();
        values.put(COLUMNNAME_CUSTOMERID, customerID);
        values.put(COLUMNNAME_IMAGEID, imageID);

        return database.insertOrThrow(TABLENAME, null, values);
    }

    /**
     * Deletes every SurveyImages row for this customer; rows in other tables are not touched.
     */
    public static void deleteSurveyImagesForCustomer(SQLiteDatabase database, long customerId) {
        database.delete(TABLENAME, COLUMNNAME_CUSTOMERID + " = ?", new String[] { Long.toString(customerId) });
    }
}
