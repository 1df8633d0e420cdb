/*
 * Uploads the customer records that are marked for sync, in the background. doInBackground opens
 * the survey database and calls syncQuickMoveAndPVO. For each pending record, that method builds
 * customer XML, uploads PVO data and images through SyncPVODataAdapter, clears the record's sync
 * flags and adds a line to progressReturn. publishProgress feeds onProgressUpdate, which updates
 * an optional dialog and listener. onPostExecute passes the returned summary or error text to the
 * optional TextView and the finished listener. All flag saves share one database transaction.
 * Static helpers also call SOAP web methods directly.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.syrario.igcmobilemover.AndroidUtils;
import com.bridalor.crt.Base64;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOWeightTicketDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Agent;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.Image;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;
import com.syrario.igcmobilemover.datamodel.PricingMode;
import com.syrario.igcmobilemover.datamodel.ImageType;

/**
 * The progress values are a message and an integer given as text; the result is the summary or
 * error message shown to the user.
 */
public class SynchronizeAsync extends AsyncWithScreenLock<String, String, String> {
    /**
     * Stays true when the constructor without includeInventoryImages is used; when false, no
     * images of any type are uploaded.
     */
    private boolean withInventoryImages = true;
    private OnFinishedListener onFinishedListener;
    private OnCancelledListener onCancelledListener;
    private OnUpdatedListener onUpdatedListener;
    /**
     * Application context, used for shared preferences, customer XML building, demo checks and
     * uploads.
     */
    private Context context = MMApplication.getAppContext();
    private ProgressDialog dialog;
    /**
     * May be null; onPostExecute then skips setting the text.
     */
    private final TextView textView;
    /**
     * Builds up the text that doInBackground returns: failure notes and one "Record uploaded" line
     * per customer.
     */
    private String progressReturn;

    public SynchronizeAsync(Activity callerActivity, TextView textView, boolean includeInventoryImages,
                            OnFinishedListener onFinishedListener, OnCancelledListener onCancelledListener) {

        super(callerActivity, null, null);
        this.textView = textView;
        this.withInventoryImages = includeInventoryImages;
        this.onFinishedListener = onFinishedListener;
        this.onCancelledListener = onCancelledListener;
    }

    public SynchronizeAsync(Activity callerActivity, TextView textView, OnFinishedListener onFinishedListener,
                            OnCancelledListener onCancelledListener) {

        super(callerActivity, null, null);
        this.textView = textView;
        this.onFinishedListener = onFinishedListener;
        this.onCancelledListener = onCancelledListener;
    }

    public SynchronizeAsync(Activity callerActivity, ProgressDialog dialog, TextView textView, boolean includeInventoryImages,
                            OnFinishedListener onFinishedListener, OnCancelledListener onCancelledListener,
                            OnUpdatedListener onUpdatedListener) {

        super(callerActivity, null, null);
        this.dialog = dialog;
        this.textView = textView;
        this.withInventoryImages = includeInventoryImages;
        this.onFinishedListener = onFinishedListener;
        this.onCancelledListener = onCancelledListener;
        this.onUpdatedListener = onUpdatedListener;
    }

    /**
     * Returns this so that setters can be chained before execute().
     */
    public SynchronizeAsync setOnFinishedListener(OnFinishedListener onFinishedListener) {
        this.onFinishedListener = onFinishedListener;
        return this;
    }

    public SynchronizeAsync setOnCancelledListener(OnCancelledListener onCancelledListener) {
        this.onCancelledListener = onCancelledListener;
        return this;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onCancelled() {
        // Called instead of the finished listener when the task is cancelled; a null listener is
        // ignored.
        if (this.onCancelledListener != null) {
            this.onCancelledListener.onCancelled();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Set the progress message
        AndroidUtils.isStringNullOrEmpty(values[0]);

        // Only the constructor taking a dialog sets one
        if (this.dialog != null) {
            this.dialog.setMessage(values[0]);

            // values[1] must be integer text, such as "1" or an image index plus one, or parseInt
            // throws NumberFormatException.
            dialog.setProgress(Integer.parseInt(values[1]));
        }

        if (this.onUpdatedListener != null) {
            // The listener gets both raw strings; the second is the same number that the dialog
            // shows as progress.
            this.onUpdatedListener.onUpdated(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(String message) {
        // The message is either progressReturn or the error text from doInBackground; an empty
        // progressReturn, when no records were pending, gives an empty label.
        AndroidUtils.isStringNullOrEmpty(message);
        if (this.textView != null) {
            this.textView.setText(message);
        }
        if (this.onFinishedListener != null) {
            this.onFinishedListener.onFinished(message);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // The shared survey database; syncQuickMoveAndPVO opens and ends its own transaction on
        // it.
        SQLiteDatabase database = MMDatabaseHelper.getSurveyDb();

        try {
            SharedPreferences preferences = this.context.getSharedPreferences(
                    MMApplication.Preferences_Location, Context.MODE_PRIVATE);
            syncQuickMoveAndPVO(database, preferences, false);

            // Empty when there were no records to sync. Otherwise it holds the per-customer lines
            // and any upload failure notes.
            return progressReturn;
        } catch (Exception exc) {
            // Every exception, including one rethrown after the sync flags were reset, ends up
            // here as a user-facing string rather than a crash.
            return "There was an error encountered during synchronization.  Contact support for assistance.  \n\nError: " + exc.getMessage();
        }

    }

    private void syncQuickMoveAndPVO(SQLiteDatabase database, SharedPreferences preferences, boolean showProgress) throws Exception, XmlPullParserException {
        // Get all the customerSync records that need to be synchronized.
        List<CustomerSync> customerSyncRecords = BusinessRules.getCustomerSyncRecordsToSynchronize(database, false);

        // The driver's hauling agent is the fallback for local-priced customers whose agents give
        // no code.
        PVODriver driver = BusinessRulesPVO.getPVODriver(database);
        int vanLineId = BusinessRules.getVanLineId(database);

        // Every sync flag save below runs in this one transaction. The saves commit together if
        // the loop finishes without cancellation or after the flag reset that follows an error;
        // on cancellation endTransaction discards them.
        // Uploads already sent to the server are not undone.
        database.beginTransaction();

        try {
            // Loop through all of this customer's sync records.
            // There are two ways a customer can be synchronized...by QuickMove or via a PVO Order.
            this.progressReturn = "";
            for (CustomerSync customerSync : customerSyncRecords) {

                // Leaving here skips setTransactionSuccessful, so the finally block rolls back the
                // flag saves from earlier records.
                if (isCancelled()) {
                    return;
                }

                if (isCancelled()) {
                    throw new Exception("Synchronization cancelled.");
                }

                // A record counts as a QuickMove sync if either the QuickMove flag or the general
                // sync flag is set.
                boolean syncByQuickMove = customerSync.isSyncToQuickMove() || customerSync.isSync();

                // Built for every record, but used only as the payload of the PVO data upload.
                String xmlOut = CustomerXML.customerToXML(database, customerSync.getCustomerId(), this.context, false);

                Customer customer = BusinessRules.getCustomer(database, customerSync.getCustomerId());

                String haulingAgentCode = null;

                // Only local-priced customers get a hauling agent code; for other modes it stays
                // null when passed to the image upload.
                if (customer.getPricingMode() == PricingMode.LOCAL) {
                    List<Agent> agents = BusinessRules.getAgents(database, customer.getCustomerId());

                    // Take the code of the first agent of type 0.
                    for (Agent agent : agents) {
                        if (agent == null)
                            continue;
                        if (agent.getAgentType() != 0)
                            continue;

                        haulingAgentCode = agent.getCode();
                        break;
                    }

                    // An empty code from the first type-0 agent also falls back to the driver's
                    // value.
                    if (haulingAgentCode == null || haulingAgentCode.length() == 0) {
                        haulingAgentCode = driver.getHaulingAgent();
                    }
                }

                // Only interstate orders are checked for demo status. Demo orders skip all
                // uploads, but they still have their flags cleared and get a "Record uploaded"
                // line.
                boolean isDemoOrder = customer.getPricingMode() == PricingMode.INTERSTATE ? AppFunctionality.isDemoOrder(this.context, customer.getOrderNumber()) : false;


                // If the order is from a QuickMove order but has been marked to also sync to PVO then do sync to PVO.
                if (syncByQuickMove == true || customerSync.isSyncToPVO() == true) {
                    AtomicReference<String> message = new AtomicReference<String>("");

                    // Stays true when PVO sync is not requested, so this flag does not block the
                    // image loop by itself.
                    boolean xmlUploadSucceeded = true; // this will only be false if PVO data upload fails.
                    if (isDemoOrder == false) {
                        if (customerSync.isSyncToPVO() == true) {


                            publishProgress("Synchronizing customer records...", "1");

                            // On failure, the adapter puts its reason into message, which is added
                            // to the returned text.
                            xmlUploadSucceeded = SyncPVODataAdapter.uploadPVOData(xmlOut, database, vanLineId, this.context, message);

                            if (xmlUploadSucceeded == false) {
                                this.progressReturn += "Failure during PVO data upload...\n" + message.get();
                                // Only the PVO flag is cleared and saved. The continue skips the
                                // images and the flag clearing below, so the QuickMove and general
                                // sync flags stay as they were.
                                customerSync.setSyncToPVO(false);
                                BusinessRules.saveCustomerSync(database, customerSync);
                                continue;
                            } ;
                        }

                        // Fetches images of every type; the checks below filter them one by one.
                        List<Image> images = BusinessRules.getImages(database, customerSync.getCustomerId(), ImageType.ALL);
                        ArrayList<String> uploadImageFailureMessages = new ArrayList<String>();

                        // When this is false, or the customer has no images, the failure summary
                        // is skipped as well.
                        if (this.withInventoryImages == true && images.size() > 0) {
                            // imageIndex is incremented before each image, including skipped ones,
                            // so the first image is reported as 1 with progress value 2.
                            int imageIndex = 0;
                            for (Image image : images) {
                                imageIndex++;
                                boolean uploadImageSuccess;
                                // Image files that are missing on disk are skipped without any
                                // failure message.
                                File imageFile = new File(image.getPath());

                                if (imageFile.exists() == false) {
                                    continue;
                                }

                                // skip weight ticket images when weight tickets are disabled.
                                if (image.getImageType() == ImageType.WEIGHT_TICKET && AppFunctionality.disableWeightTickets()) {
                                    continue;
                                }

                                // Images are only uploaded once the PVO data upload succeeded.
                                if (customerSync.isSyncToPVO() == true && xmlUploadSucceeded == true) {
                                    // The image is scaled and read before the room check below, so
                                    // a room image that is later skipped has still been read.
                                    byte[] imageBuffer = ImagesUtility.scaleImageForUpload(image.getPath());

                                    String sectionOrItemName = "";

                                    if (image.getImageType() == ImageType.ITEM) {
                                        sectionOrItemName = BusinessRulesPVO.getPVOInventoryItemBarcode(database, image.getImageAssociationid());
                                    } else if (image.getImageType() == ImageType.ROOM) {
                                        sectionOrItemName = BusinessRulesPVO.getRoomName(database, image.getImageAssociationid());

                                        boolean roomHasPVOInventoryItems = BusinessRulesPVO.roomHasPVOInventoryItems(database, image.getImageAssociationid());

                                        // A room image is skipped when its room holds no PVO
                                        // inventory items; it gets no progress update and no
                                        // failure message.
                                        if (roomHasPVOInventoryItems == false) {
                                            continue;
                                        }
                                    } else if (image.getImageType() == ImageType.WEIGHT_TICKET) {
                                        // For weight tickets, the ticket's XML is sent in place of
                                        // a section or item name.
                                        sectionOrItemName = PVOWeightTicketDao.getPVOWeightTicket(database, image.getImageAssociationid()).flushToXML();
                                    } else if (image.getImageType() == ImageType.DESTINATION_ROOM) {
                                        sectionOrItemName = BusinessRulesPVO.getRoomName(database, image.getImageAssociationid());
                                    } else if (image.getImageType() == ImageType.LOCATION) {
                                        // Location images map association ids 1 to 4 to fixed
                                        // section names; any other id leaves the name empty.
                                        long specsLetterSectionId = image.getImageAssociationid();
                                        if (specsLetterSectionId == 1L) {
                                            sectionOrItemName = "Origin";
                                        } else if (specsLetterSectionId == 3L) {
                                            sectionOrItemName = "Destination";
                                        } else if (specsLetterSectionId == 2L) {
                                            sectionOrItemName = "OriginExtraStop";
                                        } else if (specsLetterSectionId == 4L) {
                                            sectionOrItemName = "DestinationExtraStop";
                                        }
                                    }

                                    // For the third image in the list this publishes "Uploading
                                    // image 3..." with progress "4"; customer data uses "1", so
                                    // image progress begins above it.
                                    publishProgress("Uploading image " + imageIndex + "...", String.valueOf(imageIndex + 1));

                                    AtomicReference<String> msg = new AtomicReference<String>();

                                    uploadImageSuccess = SyncPVODataAdapter.uploadImage(imageBuffer, image.getImageType(),
                                            imageFile.getName(), haulingAgentCode, customer, vanLineId, driver, sectionOrItemName,
                                            null, this.context, msg);

                                    // Failures are collected and do not stop the loop. A null msg
                                    // gives a generic text that names the image index.
                                    if (uploadImageSuccess == false) {
                                        if (msg.get() != null)
                                            uploadImageFailureMessages.add("\nUploading image " + imageIndex + " failed: " + msg.get() + "...");
                                        else
                                            uploadImageFailureMessages.add("\nImage " + imageIndex + " failed to upload. \nNo error message returned.\n");
                                    }
                                }
                            }

                            // Failure notes are added to progressReturn only after every image has
                            // been tried. A note without the word "failed" gets " of N..." added,
                            // where N is the final imageIndex, the list size.
                            if (uploadImageFailureMessages != null && uploadImageFailureMessages.size() > 0) {
                                for (String iMessage : uploadImageFailureMessages) {
                                    if (iMessage == null)
                                        continue;
                                    if (iMessage.contains("failed") == false)
                                        iMessage += " of " + String.valueOf(imageIndex) + "...";
                                    this.progressReturn += iMessage;
                                }
                            }
                        }
                    }

                    // Clear the sync flags of the uploaded customer.
                    customerSync.setSyncToQuickMove(false);
                    // Both flags are cleared in memory and saved inside the open transaction; they
                    // are lasting only once the transaction is committed.
                    customerSync.setSyncToPVO(false);
                    BusinessRules.saveCustomerSync(database, customerSync);

                    // "\n\n" separates this line from earlier text only when some already exists;
                    // the first record with no failures gives just "Record uploaded for First
                    // Last.".
                    this.progressReturn += (this.progressReturn != null && this.progressReturn.length() > 0 ? "\n\n" : "") + "Record uploaded for " + customer.getFirstName() + " " + customer.getLastName() + ".";
                }


            }

            // A cancellation seen after the last check still leaves the transaction unmarked, so
            // endTransaction rolls back every flag save.
            if (isCancelled() == false) {
                database.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            // On failure, reset the sync flags of all records before passing the error on.
            if (customerSyncRecords != null && customerSyncRecords.size() > 0) {
                // All three flags of every record are reset, including the ones already handled in
                // the loop; the first save that fails stops the reset.
                for (CustomerSync customerSync : customerSyncRecords) {
                    try {
                        customerSync.setSync(false);
                        customerSync.setSyncToQuickMove(false);
                        customerSync.setSyncToPVO(false);
                        BusinessRules.saveCustomerSync(database, customerSync);
                    } catch (Exception exc) {
                        break;
                    }
                }
            }
            // Marking success commits the resets together with the saves the loop made before the
            // error. The rethrow then lets doInBackground turn the error into a message.
            database.setTransactionSuccessful();
            throw ex;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Calls the given web method and returns the decoded response XML.
     */
    public static StringReader getWebMethodInputStream(String webMethodName, String syncUrl, String vanlineId)
            throws Exception {
        StringReader result = null;

        try {
            String rawResults;
            // Always uses the non-Atlas namespace, and sends only the username property.
            SoapObject request = new SoapObject(SyncConstants.NAMESPACE, webMethodName);
            request.addProperty("username", vanlineId);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransport = new HttpTransportSE(syncUrl);

            // Makes a single call. IOException and parser errors pass on to the rethrow below.
            SyncUtilMethods.callRetryOnErrorWebMethod(SyncConstants.NAMESPACE + "/" + webMethodName, envelope, httpTransport);

            byte[] bytes = Base64.decode(envelope.getResponse().toString());

            rawResults = new String(bytes);

            // Strip all characters before the XML starts, then drop the
            // leading XML declaration and wrapper tag.
            while (rawResults.substring(0, 1).contentEquals("<") == false) {
                rawResults = rawResults.substring(1);
            }
            // Drops a fixed 56 characters from the first '<' on, to remove the declaration and the
            // wrapper start tag.
            int xmlTagLength = 56;
            rawResults = rawResults.substring(xmlTagLength);

            result = new StringReader(rawResults);
        } catch (Exception exc) {
            throw exc;
        }

        return result;
    }

    public static boolean setSynchronized(String syncUrl, long suID) throws Exception {
        boolean result = false;

        try {
            // The same text as NAMESPACE + "/" + METHOD_SENTTOHANDHELD, written out in full.
            String serviceCall = "IGCWebSync/SetSentToHandheld";

            SoapObject request = new SoapObject(SyncConstants.NAMESPACE, SyncConstants.METHOD_SENTTOHANDHELD);
            request.addProperty("suID", suID);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(syncUrl);

            SyncUtilMethods.callRetryOnErrorWebMethod(serviceCall, envelope, httpTransport);
            String response = envelope.getResponse().toString();
            // parseBoolean is true only for "true", ignoring case; any other response, including
            // an empty one, gives false.
            result = Boolean.parseBoolean(response);
        } catch (Exception e) {
            throw e;
        }

        return result;
    }

    // Executes on UI Thread
    public interface OnFinishedListener {
        void onFinished(String message);
    }

    // Executes on UI Thread
    public interface OnUpdatedListener {
        /**
         * progressPercentage receives the second progress value, such as "1" for customer data or
         * an image index plus one.
         */
        void onUpdated(String message, String progressPercentage);
    }

    /**
     * Runs with no parameters, so doInBackground gets an empty params array; returning this lets
     * callers chain the call.
     */
    public SynchronizeAsync execute() {
        super.execute();
        return this;
    }
}
