/*
 * Deletes one or more customers and all data stored for them on a background thread via AsyncTask.
 * doInBackground removes each customer's rows from the survey and PVO tables through the DAOs and
 * business-rule helpers, then the customer row itself, all inside one transaction, after which
 * onPostExecute calls the optional OnFinishedListener on the UI thread. Callers pass the customer
 * IDs as the Long arguments of execute.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOAutoInventoryVehicleDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyInventoryItemDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOChangeTrackingDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODescriptionsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODynamicReportDataDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryCartonContentsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryDamageDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryDataDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOItemCommentsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOLoadDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReceivableItemsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOUnLoadDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOUploadTrackingDao;

/**
 * Performs the actual deletion of customer info from the database in a separate thread
 */
public class DeleteCustomersTask extends AsyncTask<Long, Void, Boolean> {

    private final Context context;
    /**
     * May be null, in which case completion goes unreported.
     */
    private final OnFinishedListener onFinishedListener;

    public DeleteCustomersTask(Context context, OnFinishedListener onFinishedListener) {
        this.context = context;
        this.onFinishedListener = onFinishedListener;
    }

    @Override
    protected Boolean doInBackground(Long... params) {
        // A null ID array fails at once, before any transaction opens; an empty array commits a
        // transaction that deletes nothing.
        if (params == null) {
            throw new NullPointerException();
        }

        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();

        // One transaction covers every customer: if any delete throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the deletions for all customers in this call, not
        // just the failing one.
        db.beginTransaction();
        try {
            for (long customerId : params) {
                // Dependent data is removed first and the Customer row goes last, after the rows
                // that refer to its ID.
                ImageDao.deleteImagesForCustomer(db, customerId);
                CustomerNoteDao.deleteCustomerNote(db, customerId);
                CustomerSyncDao.deleteCustomerSync(db, customerId);
                SurveyedItemDao.deleteCustomerSurveyedItems(db, customerId);
                CubeSheetDao.deleteCubeSheet(db, customerId);
                DatesDao.deleteCustomerDates(db, customerId);
                BusinessRules.deleteCustomerLocations(db, customerId);
                PhoneNumberDao.deleteCustomerPhones(db, customerId);
                PVOChangeTrackingDao.deletePVODataIsDirtyForCustomer(db, customerId);
                BusinessRulesPVO.deletePVOHighValueInitialForCustomer(db, customerId);
                PVOInventoryCartonContentsDao.deleteCartonContentsForCustomer(db, customerId);
                PVOInventoryDamageDao.deletePVOInventoryDamageForCustomer(db, customerId);
                PVODescriptionsDao.deletePVOInventoryDescriptions(db, customerId);
                PVOReceivableItemsDao.deletePVOReceivedItems(db, customerId);
                PVOInventoryDataDao.deletePVOInventoryData(db, customerId);
                PVOItemCommentsDao.deletePVOInventoryItemCommentForCustomer(db, customerId);
                PVOLoadDao.deletePVOLoads(db, customerId);
                PVOUnLoadDao.deletePVOUnload(db, customerId);
                BusinessRulesPVO.deletePVOSignaturesForCustomer(db, customerId);
                PVODynamicReportDataDao.deletePVODynamicReportDataValues(db, customerId);
                PVOAutoInventoryVehicleDao.deleteVehiclesForCustomer(db, customerId);
                PVOBulkyInventoryItemDao.deleteAllPVOBulkyInventoryItemsForCustomer(db, customerId);
                ItemDao.deleteItemsForCustomer(db, customerId);
                RoomDao.deleteRoomsForCustomer(db, customerId);
                SurveyImageDao.deleteSurveyImagesForCustomer(db, customerId);
                PVOUploadTrackingDao.deleteUploadTrackingEntriesForCustomer(db, customerId);
                // The weight-ticket table is checked first because it may be absent from the
                // database; a delete on a missing table would throw and undo the whole
                // transaction.
                if (BaseDao.tableExists(db, "PVOWeightTickets")) {
                    db.delete("PVOWeightTickets", "CustomerID = ?", new String[]{String.valueOf(customerId)});
                }

                CustomerDao.deleteCustomer(db, customerId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // True once the transaction has committed; a failure shows up as an exception rather than
        // as false.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Runs only when doInBackground returned normally, and the result value is not passed on
        // to the listener.
        if (onFinishedListener != null) {
            onFinishedListener.onFinished();
        }
    }

    public static interface OnFinishedListener {
        public void onFinished();
    }
}
