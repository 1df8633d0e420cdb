/*
 * Turns a tap on a navigation button for one customer's inventory work into its next step. That
 * step can be a report preview, a report-sections screen, an inventory or delivery screen, a
 * signature capture, an offline PDF, or a queued upload of signed documents. handleNavButtonClicks
 * runs a few gates and optional dialogs, then hands off to continueToSelectedNavItem, which routes
 * by report type, report sections or nav item id. Uploads run as a chain of async tasks:
 * GetReportOptionAsync, then SubmitReportDetailsTask, then UploadDocumentAsyncTask, then
 * uploadNextDoc again, until the queue is empty and handleRecordSync runs a full sync. The
 * customer ids are static and the icons are loaded in init, so init must run before any click
 * handling. The host activity must forward its results to onActivityResult.
 */
package com.syrario.igcmobilemover.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.FileProvider;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.CustomerXML;
import com.syrario.igcmobilemover.businesslogic.PrintReportAdapter;
import com.syrario.igcmobilemover.businesslogic.SynchronizeAsync;
import com.syrario.igcmobilemover.businesslogic.UploadDocumentAsyncTask;
import com.syrario.igcmobilemover.businesslogic.UploadFinishedListener;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOConfirmationDetailsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryItemsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOPackerInitialsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReceivableItemsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOSignatureDao;
import com.syrario.igcmobilemover.dataaccess.survey.HTMLReportDao;
import com.syrario.igcmobilemover.dataaccess.survey.ImageDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.ReportOption;
import com.syrario.igcmobilemover.datamodel.pvo.PVOConfirmationDetails;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOReportNote;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;
import com.syrario.igcmobilemover.print.HVIDrawer;
import com.syrario.igcmobilemover.print.IERDrawer;
import com.syrario.igcmobilemover.print.MMDrawer;
import com.syrario.igcmobilemover.print.PDFWriter;
import com.syrario.igcmobilemover.ui.PVOAutoInventoryActivity;
import com.syrario.igcmobilemover.ui.PVOBeginInventoryActivity;
import com.syrario.igcmobilemover.ui.PVOBulkyInventoryActivity;
import com.syrario.igcmobilemover.ui.PVOBulkyInventorySignActivity;
import com.syrario.igcmobilemover.ui.PVODynamicReportSectionActivity;
import com.syrario.igcmobilemover.ui.PVOReportPreviewActivity;
import com.syrario.igcmobilemover.ui.PVOUnLoadListActivity;
import com.syrario.igcmobilemover.ui.PVOVehicleSignaturesActivity;
import com.syrario.igcmobilemover.ui.PVOWeightTicketsActivity;
import com.syrario.igcmobilemover.ui.SignatureActivity;
import com.syrario.igcmobilemover.ui.WebFormsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOChangeTrackingDao;
import com.syrario.igcmobilemover.datamodel.PricingMode;
import com.syrario.igcmobilemover.datamodel.LocationType;
import com.syrario.igcmobilemover.datamodel.VanLine;

/**
 * Each instance serves one host activity. It holds per-action state (the upload queue, the chosen
 * disconnected report, the pending bulky report item). The customer identity and icons are static
 * and shared by every instance.
 */
public class PVONavItemsUtil {

    /**
     * Read once when the class loads. The three icon getters use it to pick the flavor-specific
     * drawables over the default ones.
     */
    private static final boolean sirvaFlavor = AppFunctionality.isSirvaFlavor();

    /**
     * These line up with the item indexes of the "Image Display" dialog (None = 0, Inline Images =
     * 1, Image Attachment = 2), so the tapped index can be stored on the nav item directly.
     */
    public static final int INLINE = 1;
    public static final int ATTACHMENT = 2;

    public static final int NONE = 0;
    /**
     * Both names share the value 0, so they compare equal wherever either is used.
     */
    public static final int NOT_REQUIRED = 0;

    /**
     * Initial type codes in steps of 100, kept apart from the signature type ids declared further
     * down.
     */
    public static final short PVO_HV_INITIAL_TYPE_PACKER = 100;
    public static final short PVO_HV_INITIAL_TYPE_CUSTOMER = 200;
    public static final short PVO_HV_INITIAL_TYPE_DEST_CUSTOMER = 300;

    /**
     * Nav item ids, matched against PVONavItems.getNavItemID() in the switch statements below. The
     * values are not contiguous or ordered, so ranges must never be assumed.
     */
    public static final int PVO_ENTER_TARE_WEIGHT = 1;
    public static final int PVO_CONFIRM_VALUATION = 2;
    public static final int PVO_CONFIRM_LOAD_DATE = 3;
    public static final int PVO_INVENTORY = 4;
    public static final int PVO_ORIGIN_SERVICES = 5;
    public static final int PVO_GENERAL_COMMENTS = 6;
    public static final int PVO_PAYMENT_METHOD = 7;
    public static final int PVO_ORG_PROPERTY_DAMAGE = 8;
    public static final int PVO_GROSS_WEIGHT = 15;
    public static final int PVO_ORG_COMPLETE = 14;
    public static final int PVO_OA_CHARGES = 16;
    public static final int PVO_RATE_SHIPMENT = 17;
    public static final int PVO_SEND_INV_SERVICES = 18;
    public static final int PVO_IN_ROUTE_COMPLETE = 19;
    public static final int PVO_REWEIGH = 20;

    public static final int PVO_RE_RATE = 22;
    public static final int PVO_CONFIRM_PAYMENT = 23;
    public static final int PVO_FINAL_DEL_DATE = 24;

    public static final int PVO_DEST_SERVICES = 21;

    public static final int PVO_DELIVER_SHIPMENT = 25;
    public static final int PVO_DEST_PROPERTY_DAMAGE = 26;
    public static final int PVO_SEND_DOCS = 30;
    public static final int PVO_PROCESS_COMPLETE = 31;

    public static final int PVO_WEIGHT_TICKET = 39;
    public static final int PVO_VIEW_BOL = 40;
    public static final int PVO_UPLOAD_ORG_DOCS = 43;
    public static final int PVO_UPLOAD_DEST_DOCS = 44;

    public static final int ASPOD_ORIG_DETAIL = 45;
    public static final int ASPOD_ORIG_PRINT = 46;
    public static final int ASPOD_DEST_DETAIL = 47;
    public static final int ASPOD_DEST_PRINT = 48;
    public static final int PVO_UNPACKING_SERVICES = 54;

    /**
     * More nav item ids, most of them print items that setupLeftGraphic gives the printer icon.
     * They share one number space with the ids above, so a new id must not reuse any value here.
     */
    public static final int PVO_P_BOL = 29;
    public static final int PVO_P_BOL_TERMS = 12;
    public static final int PVO_P_COST_DETAIL = 11;
    public static final int PVO_P_GYPSY_MOTH = 13;
    public static final int PVO_P_EX_PU_INV = 9;
    public static final int PVO_P_INV_CARTON_DETAIL = 10;
    public static final int PVO_P_EX_DEL = 27;
    public static final int PVO_P_DEL_EXCP = 28;
    public static final int PVO_P_ORG_HIGH_VALUE = 32;
    public static final int PVO_P_DEL_HIGH_VALUE = 33;
    public static final int PVO_P_ESIGN_AGREEMENT = 34;
    public static final int PVO_P_HVI_INSTRUCTIONS = 35;
    public static final int PVO_P_ROOM_CONDITIONS = 36;

    public static final int PVO_P_PACKING_SERVICES = 41;
    public static final int PVO_P_PACK_PER_INVENTORY = 42;
    public static final int PVO_P_UNPACKING_SERVICES = 55;

    public static final int PVO_P_BOL_ORIGIN = 57;
    public static final int PVO_P_BOL_SIT = 58;
    public static final int PVO_P_BOL_DESTINATION = 59;
    public static final int PVO_P_BOL_DETAILS = 56;
    public static final int PVO_P_SIRVA_BOL_DETAILS = 172;

    public static final int PVO_P_AUTO_INVENTORY_ORIG = 62;
    public static final int PVO_P_AUTO_INVENTORY_REPORT_ORIG = 63;
    public static final int PVO_P_AUTO_INVENTORY_DEST = 64;
    public static final int PVO_P_AUTO_INVENTORY_REPORT_DEST = 65;

    public static final int PVO_P_BULKY_INVENTORY_ORIG = 153;
    public static final int PVO_P_BULKY_INVENTORY_REPORT_ORIG = 154;
    public static final int PVO_P_BULKY_INVENTORY_DEST = 155;
    public static final int PVO_P_BULKY_INVENTORY_REPORT_DEST = 156;

    public static final int PVO_P_RIDER_EXCEPTIONS = 51;

    public static final int PVO_P_DELIVER_ALL_CONFIRM = 49;

    /**
     * Report type ids, compared with getReportTypeId(), reportId and currentReportId, and queued
     * in docsToUpload as the report id sent to the server. Several values equal nav item ids above
     * (INVENTORY and PVO_ENTER_TARE_WEIGHT are both 1), so a report type must never be compared
     * against a nav item id.
     */
    public static final short INVENTORY = 1;
    public static final short DELIVERY_INVENTORY = 6;
    public static final short EXTRA_DELIVERY = 5;
    public static final short EXTRA_PU_INV = 2;
    public static final short CARTON_DETAIL = 3;
    public static final short GYPSY_MOTH = 4;
    public static final short EXCEPTIONS = 7;
    public static final short LOAD_HIGH_VALUE = 8;
    public static final short DEL_HIGH_VALUE = 9;
    public static final short ESIGN_AGREEMENT = 10;
    public static final short LOAD_HVI_INSTRUCTIONS = 11;
    public static final short HVI_CUST_RESPONSIBILITIES = 12;
    public static final short LOAD_HVI_AND_CUST_RESPONSIBILITIES = 13;
    public static final short ROOM_CONDITIONS = 15;
    public static final short DEST_ROOM_CONDITIONS = 30;
    public static final short VIEW_BOL = 18;
    public static final short GENERATE_BOL = 26;
    public static final short PACKING_SERVICES = 19;
    public static final short PACK_PER_INVENTORY = 20;
    public static final short UNPACKING_SERVICES = 29;
    public static final short AUTO_INVENTORY_ORIG = 31;
    public static final short AUTO_INVENTORY_DEST = 32;
    public static final short AUTO_BOL_ORIG = 33;
    public static final short AUTO_BOL_DEST = 34;
    public static final short BULKY_INVENTORY_REPORT_ORIG = 410;
    public static final short BULKY_INVENTORY_REPORT_DEST = 411;

    /**
     * More report type ids. RIDER_EXCEPTIONS is one of the five types that handleDisconnected can
     * build offline.
     */
    public static final short ASPOD_ORIGIN = 22;
    public static final short ASPOD_DESTINATION = 23;
    public static final short DELIVER_ALL_CONFIRM = 24;
    public static final short RIDER_EXCEPTIONS = 25;

    /**
     * Report or nav ids compared with getNavItemID(). SIRVA_ORIGIN_FORMS and
     * SIRVA_DESTINATION_FORMS are matched in the nav item switch to open the web forms screen.
     */
    public static final short SIRVA_TEXAS_NA_BOL = 132;
    public static final short SIRVA_TEXAS_A_BOL = 133;
    public static final short SIRVA_CA_A_BOL = 134;
    public static final short SIRVA_VIEW_BOL_ORIG = 173;
    public static final short SIRVA_CA_NA_BOL = 183;
    public static final short SIRVA_VIEW_BOL_DEST = 192;
    public static final short SIRVA_ORIGIN_FORMS = 195;
    public static final short SIRVA_DESTINATION_FORMS = 196;

    public static final int INVENTORY_NO_IMAGE_PLACEHOLDER = 9999;
    public static final int INVENTORY_INLINE_IMAGE_PLACEHOLDER = 9998;

    //Signature Types
    public static final short PVO_SIGNATURE_TYPE_DRIVER = 1;
    /**
     * Signature type ids, passed as shorts to getPVOSignature, deletePVOSignature and
     * hasPVOSignature. Nav items list them in getSignatureIds().
     */
    public static final short PVO_SIGNATURE_TYPE_ORG_INVENTORY = 2;
    public static final short PVO_SIGNATURE_TYPE_DEST_INVENTORY = 3;
    public static final short PVO_SIGNATURE_TYPE_ORG_HIGH_VALUE = 4;
    public static final short PVO_SIGNATURE_TYPE_DEST_HIGH_VALUE = 5;
    public static final short PVO_SIGNATURE_TYPE_ESIGN_AGREEMENT = 6;
    public static final short PVO_SIGNATURE_TYPE_CLAIM = 7;
    public static final short PVO_SIGNATURE_TYPE_ROOM_CONDITIONS = 8;
    public static final short PVO_SIGNATURE_TYPE_PRIORITY_INVENTORY = 10;
    public static final short PVO_SIGNATURE_TYPE_PACKING_SERVICES = 11;
    public static final short PVO_SIGNATURE_TYPE_ORG_ASPOD = 12;
    public static final short PVO_SIGNATURE_TYPE_DEST_ASPOD = 13;
    public static final short PVO_SIGNATURE_TYPE_DELIVER_ALL = 14;
    public static final short PVO_SIGNATURE_TYPE_PACKER = 15;
    public static final short PVO_SIGNATURE_TYPE_RIDER_EXCEPTIONS = 16;
    public static final short PVO_SIGNATURE_TYPE_BOL_ORIGIN = 17;
    public static final short PVO_SIGNATURE_TYPE_BOL_SIT = 18;
    public static final short PVO_SIGNATURE_TYPE_BOL_DESTINATION = 19;
    public static final short PVO_SIGNATURE_TYPE_DOV = 20;
    public static final short PVO_SIGNATURE_TYPE_UNPACKING_SERVICES = 21;
    public static final short PVO_SIGNATURE_TYPE_BOL_O_MILITARY = 22;
    public static final short PVO_SIGNATURE_TYPE_BOL_O_SPECIAL_SERVICES = 23;
    public static final short PVO_SIGNATURE_TYPE_BOL_D_SPECIAL_SERVICES = 24;
    public static final short PVO_SIGNATURE_TYPE_DOV_INITIALS = 25;
    public static final short PVO_SIGNATURE_TYPE_AUTO_INVENTORY_VEHICLE_ORIG = 26;
    public static final short PVO_SIGNATURE_TYPE_AUTO_INVENTORY = 27;
    public static final short PVO_SIGNATURE_TYPE_DEST_ROOM_CONDITIONS = 28;
    public static final short PVO_SIGNATURE_TYPE_AUTO_INVENTORY_BOL_ORIG = 29;
    public static final short PVO_SIGNATURE_TYPE_AUTO_INVENTORY_BOL_DEST = 30;
    public static final short PVO_SIGNATURE_TYPE_AUTO_INVENTORY_VEHICLE_DEST = 31;
    public static final short PVO_SIGNATURE_TYPE_AUTO_HDC_INITIALS = 347;
    public static final short PVO_SIGNATURE_TYPE_ELECTRONIC_POLICY_AGREEMENT = 358;
    public static final short PVO_SIGNATURE_TYPE_BULKY_INVENTORY_ORIG = 251;
    public static final short PVO_SIGNATURE_TYPE_BULKY_INVENTORY_DEST = 252;

    //Static icons.
    private static Drawable directionRight;
    /**
     * Shared across instances and loaded lazily in init, only while still null. The three
     * flavor-specific icons are loaded only when the flavor flag is set.
     */
    private static Drawable check;
    private static Drawable checkList;
    private static Drawable printer;
    private static Drawable upload;
    private static Drawable greenCheck;
    private static Drawable yellowUpload;
    private static Drawable redArrow;

    /**
     * Host activity for every dialog, progress dialog and activity launch. It is set by init.
     */
    private Activity mActivity;
    /**
     * Progress dialog that spans the whole upload chain. It is shown when the upload is confirmed,
     * replaced in handleRecordSync, and dismissed on completion or on an error in any step.
     */
    private ProgressDialog dialog;
    /**
     * getButtons hands out a copy of this list as an array.
     */
    private List<View> navButtons = new ArrayList<View>();
    /**
     * Null means the current action is not an upload. When it is non-null, it is a queue of report
     * type ids whose head is the document being uploaded; the head is removed only after its
     * upload result arrives.
     */
    private ArrayList<Integer> docsToUpload;
    /**
     * Report type chosen in handleDisconnected. The signature flow, onActivityResult and
     * DisconnectedReportGenerator read it later, so it must be set before any of them runs.
     */
    private int reportId;
    /**
     * First positive signature id of the disconnected report's nav item. It is passed to
     * SignatureActivity.
     */
    private short signatureType;
    /**
     * Kept so that onActivityResult can open the preview for the same nav item once bulky signing
     * returns RESULT_OK.
     */
    private PVONavItems bulkyReportNavItem;
    /**
     * Static, so the most recent init call on any instance sets the customer for all instances.
     */
    private static long cubeSheetId;
    private static long customerId;
    private static String customerName;

    /**
     * Report type id at the head of docsToUpload. It is set in uploadNextDoc and read by each
     * async step and by the upload listener.
     */
    int currentReportId;
    /**
     * Written in GetReportOptionAsync's background step and read in SubmitReportDetailsTask's
     * background step. The chain only starts the second task after the first finishes, so the
     * value is set before it is read.
     */
    private ReportOption webReport;

    /**
     * Progress dialog for offline PDF generation, kept separate from the upload dialog.
     */
    private ProgressDialog progDlg;
    /**
     * Index tapped in the disconnected menu. DisconnectedReportGenerator.onPostExecute checks it
     * to choose between the viewer and the print app.
     */
    private int selectedAction;

    /**
     * Must run before any click handling. It stores the activity and the static customer identity
     * and loads any icon not yet loaded. Because icons load only while null, the first activity
     * passed in supplies them for the rest of the process.
     */
    public void init(Activity activity, long custId, long cubeId, String custName) {
        mActivity = activity;

        if (check == null) {
            check = ContextCompat.getDrawable(activity, R.drawable.ic_action_accept_black);
        }
        if (upload == null) {
            upload = ContextCompat.getDrawable(activity, R.drawable.ic_action_upload_black);
        }
        if (directionRight == null) {
            directionRight = ContextCompat.getDrawable(activity, R.drawable.ic_action_next_item_black);
        }

        if (sirvaFlavor) {
            if (greenCheck == null) {
                greenCheck = ContextCompat.getDrawable(activity, R.drawable.sirva_green_check);
            }
            if (yellowUpload == null) {
                yellowUpload = ContextCompat.getDrawable(activity, R.drawable.sirva_yellow_upload);
            }
            if (redArrow == null) {
                redArrow = ContextCompat.getDrawable(activity, R.drawable.sirva_red_arrow);
            }
        }

        cubeSheetId = cubeId;
        customerId = custId;
        customerName = custName;
    }

    /**
     * Returns a new array, so callers cannot change navButtons through it.
     */
    public View[] getButtons() {
        return navButtons.toArray(new View[0]);
    }


    /**
     * Delegates with -1 as the image display type.
     */
    public void handleNavButtonClicks(NavButton navButton, boolean isDisconnected) {
        handleNavButtonClicks(navButton, -1, isDisconnected);
    }

    /**
     * Runs gates in order. First it blocks the destination exception and high-value reports until
     * delivery is complete, where that is required. Next it asks before high-value signing when no
     * high-value items exist. Then it shows the item's stored confirmation text, or an image
     * display choice, or goes straight on. Any dialog path calls continueToSelectedNavItem only
     * after the user agrees.
     */
    public void handleNavButtonClicks(final NavButton navButton, int imageDisplayType, final boolean isDisconnected) {

        final PVONavItems navItem = navButton.getNavItem();

        // Loaded up front, but used here only for the delivery-completed check below.
        PVOInventoryData pvoInventoryData = BusinessRulesPVO.getPVOInventoryData(MMDatabaseHelper.getSurveyDb(), customerId);
        final int navItemId = navItem.getNavItemID();

        // Only the delivery exception and destination high-value items are blocked. Every other
        // nav item passes through even when delivery is incomplete.
        if (AppFunctionality.mustCompleteDeliveryForDestReports()) {
            if (!pvoInventoryData.getDeliveryCompleted()) {
                switch (navItemId) {
                    case PVO_P_DEL_EXCP:
                    case PVO_P_DEL_HIGH_VALUE:
                        new AlertDialog.Builder(mActivity)
                                .setTitle("Delivery Incomplete")
                                .setMessage("You must complete the delivery before viewing this document.")
                                .setPositiveButton("Ok", null)
                                .show();
                        return;
                }
            }
        }

        // Applies only to the origin high-value item when it carries a report type, and only when
        // the customer has no high-value items and the vanline id equals the one VanLine constant
        // checked. "Yes" goes straight to continueToSelectedNavItem, so the confirmation and image
        // dialogs below are skipped on that path.
        if (navItem.getReportTypeId() > 0 && navItemId == PVO_P_ORG_HIGH_VALUE) {

            if (!BusinessRulesPVO.hasHighValueItems(customerId)
                    && MMApplication.getVanlineID() == VanLine.ARPIN) {
                final String hvi = AppFunctionality.getHighValueDescription();
                new AlertDialog.Builder(mActivity).setTitle(hvi).setTitle(hvi)
                        .setMessage(hvi + " items have not been added to the Inventory. " +
                                "This is the last opportunity to " +
                                "add " + hvi + " items before signing. " +
                                "Do you wish to continue to " + hvi + " signing?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                continueToSelectedNavItem(navButton, isDisconnected);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //do nothing
                            }
                        }).show();
                return;
            }
        }

        // A stored confirmation for the nav item takes priority over the image display choice. The
        // button labels come from the same database row.
        if (PVOConfirmationDetailsDao.pvoNavItemHasConfirmation(navItemId)) {
            final PVOConfirmationDetails confDetails = PVOConfirmationDetailsDao.getPVOConfirmationDetails(navItemId);

            new AlertDialog.Builder(mActivity).setTitle("Continue?")
                    .setMessage(confDetails.getConfirmationText())
                    .setPositiveButton(confDetails.getContinueButtonText(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            continueToSelectedNavItem(navButton, isDisconnected);
                        }
                    })
                    .setNegativeButton(confDetails.getCancelButtonText(), null).show();
        } else if (AppFunctionality.addImageLocationsToXML(mActivity) &&
                HTMLReportDao.htmlReportSupportsImages(MMDatabaseHelper.getSurveyDb(), navItem.getReportTypeId())
                && ImageDao.customerHasImages(MMDatabaseHelper.getSurveyDb(), customerId)
                ) {
            // Offered only when all three hold: image locations go into the XML, the report
            // supports images, and the customer has images. The tapped index (0, 1 or 2) is stored
            // on the nav item, which the preview receives through setPVONavItem.
            new AlertDialog.Builder(mActivity).setTitle("Image Display")
                    .setItems(new String[]{"None", "Inline Images", "Image Attachment"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            navItem.setImageDisplayType(which);
                            continueToSelectedNavItem(navButton, isDisconnected);
                        }
                    }).show();
        } else {
            continueToSelectedNavItem(navButton, isDisconnected);
        }
    }

    /**
     * Routes in three tiers. A report type that is not excluded goes to a preview or the offline
     * menu. An item with report sections goes to the sections screen. Anything else goes to the
     * nav item switch. After routing, the trailing block runs the upload flow only if an upload
     * case filled docsToUpload.
     */
    private void continueToSelectedNavItem(final NavButton navButton, boolean isDisconnected) {
        final PVONavItems navItem = navButton.getNavItem();
        final int navItemId = navItem.getNavItemID();
        final String navDesc = navItem.getNavDescription();
        // Cleared first so that a list left over from an earlier action cannot trigger the upload
        // dialog after a non-upload route.
        docsToUpload = null;
        int vanlineId = MMApplication.getVanlineID();

        // View BOL and the two auto-inventory and two bulky inventory report types skip the preview
        // here, even when they carry a report type. They fall through to the report-sections check
        // and then to the nav item switch.
        if (navItem.getReportTypeId() > 0 && navItem.getReportTypeId() != VIEW_BOL && navItem.getReportTypeId() != AUTO_INVENTORY_ORIG && navItem.getReportTypeId() != AUTO_INVENTORY_DEST
                && navItem.getReportTypeId() != BULKY_INVENTORY_REPORT_ORIG && navItem.getReportTypeId() != BULKY_INVENTORY_REPORT_DEST) {
            // The condition groups as (report has a bundle file) OR (network available). For
            // example, an offline device whose report has a bundle still gets the preview, while
            // an offline device without a bundle goes to handleDisconnected.
            ReportOption report = HTMLReportDao.getHTMLReportDataForReportType(MMDatabaseHelper.getSurveyDb(), navItem.getReportTypeId());
            if (report != null && report.hasHtmlBundleFile() || BusinessRulesPVO.haveNetworkConnection(mActivity)) {
                // The preview gets customer id, name, nav item (with any image display choice) and
                // description through PVOBundleSettings.
                mActivity.startActivity(new PVOBundleSettings(new Intent(mActivity, PVOReportPreviewActivity.class)).
                        setCustomerID(customerId).setCustomerName(customerName).setPVONavItem(navItem).
                        setReportName(navDesc).getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                // Offline and no bundled report, so only the local PDF options remain.
                handleDisconnected(navItem);
            }
        } else if (BusinessRulesPVO.pvoNavItemHasReportSections(navItemId)) {
            // Collects the signatures that already exist for the item's signature ids. Ids with no
            // stored signature give null and are skipped, so the list may be empty.
            List<PVOSignatures> sigList = new ArrayList<PVOSignatures>();
            int[] sigIds = navItem.getSignatureIds();

            for (int i : sigIds) {
                PVOSignatures sig = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), (short) i, customerId);
                if (sig != null) {
                    sigList.add(sig);
                }
            }

            // The two BOL details items are exempt from the warning. They open the sections screen
            // with their signatures kept, as does any item that has no existing signatures.
            if (sigList.size() > 0 && navItemId != PVO_P_BOL_DETAILS && navItemId != PVO_P_SIRVA_BOL_DETAILS) {
                new AlertDialog.Builder(mActivity).setTitle("Continue?")
                        .setMessage("A signature for this report exists.  If you choose to continue, the signature for this report will be removed.  Would you like to continue?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // "Yes" first resets the completion flag tied to the nav item and
                                // deletes its inventory signature. Then it deletes every collected
                                // signature and opens the sections screen. The order ensures the
                                // sections screen sees the report unsigned.
                                PVOInventoryData data = BusinessRulesPVO.getPVOInventoryData(customerId);

                                switch (navItemId) {
                                    // Reopening the inventory marks it incomplete and removes the
                                    // origin inventory signature along with the report's own
                                    // signatures.
                                    case PVO_INVENTORY:
                                        data.setInventoryCompleted(false);
                                        data.save();
                                        PVOSignatureDao.deletePVOSignature(MMDatabaseHelper.getSurveyDb(), PVO_SIGNATURE_TYPE_ORG_INVENTORY, customerId);
                                        break;
                                    // Reopening delivery marks it incomplete and removes the
                                    // destination inventory signature. Outside the flavor it also
                                    // removes the deliver-all signature.
                                    case PVO_DELIVER_SHIPMENT:
                                        data.setDeliveryCompleted(false);
                                        data.save();
                                        PVOSignatureDao.deletePVOSignature(MMDatabaseHelper.getSurveyDb(), PVO_SIGNATURE_TYPE_DEST_INVENTORY, customerId);
                                        if (!AppFunctionality.isSirvaFlavor()) {
                                            PVOSignatureDao.deletePVOSignature(MMDatabaseHelper.getSurveyDb(), PVO_SIGNATURE_TYPE_DELIVER_ALL, customerId);
                                        }
                                        break;
                                }
                                for (PVOSignatures sig : sigList) {
                                    sig.delete();
                                }
                                mActivity.startActivity(new Intent(mActivity, PVODynamicReportSectionActivity.class).
                                        putExtra("CustomerId", customerId).putExtra("NavItemId", navItemId).putExtra("NavDescription", navDesc));
                            }
                        }).show();
            } else {
                // No existing signatures (or a BOL details item), so the sections screen opens
                // without a prompt.
                mActivity.startActivity(new Intent(mActivity, PVODynamicReportSectionActivity.class).
                        putExtra("CustomerId", customerId).putExtra("NavItemId", navItemId).putExtra("NavDescription", navDesc));
            }
        } else {
            // Items with no report type and no report sections, plus the excluded report types,
            // are dispatched by nav item id.
            switch (navItemId) {
                case PVO_INVENTORY:
                    onInventoryClick(navButton);
                    break;
                case PVO_P_AUTO_INVENTORY_ORIG:
                    mActivity.startActivity(new PVOBundleSettings(new Intent(mActivity, PVOAutoInventoryActivity.class))
                            .setCustomerID(customerId).setIsOrigin(true).getIntent());
                    break;
                case PVO_P_AUTO_INVENTORY_DEST:
                    mActivity.startActivity(new PVOBundleSettings(new Intent(mActivity, PVOAutoInventoryActivity.class))
                            .setCustomerID(customerId).setIsOrigin(false).getIntent());
                    break;
                // Needs both the caller's connected state and a live network check. Only the one
                // vanline constant tested here goes further; it also needs a driver number,
                // hauling agent and order number before the preview opens. For other vanlines this
                // case ends with no action.
                case PVO_VIEW_BOL:
                    if (!isDisconnected && BusinessRulesPVO.haveNetworkConnection(mActivity, true)) {
                        if (vanlineId == VanLine.ATLAS) {
                            PVODriver driver = BusinessRulesPVO.getPVODriver();
                            Customer cust = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customerId);

                            if (AndroidUtils.isStringNullOrEmpty(driver.getDriverNumber()) || AndroidUtils.isStringNullOrEmpty(driver.getHaulingAgent()) || AndroidUtils.isStringNullOrEmpty(cust.getOrderNumber())) {
                                new AlertDialog.Builder(mActivity).setMessage("A driver number, hauling agent and order number are required for downloading the BOL.").setTitle("Required Fields").setPositiveButton("OK", null)
                                        .show();
                            } else {
                                mActivity.startActivity(new PVOBundleSettings(new Intent(mActivity, PVOReportPreviewActivity.class)).
                                        setCustomerID(customerId).setCustomerName(customerName).setPVONavItem(navItem).
                                        setReportName(navDesc).getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        }
                    } else {
                        new AlertDialog.Builder(mActivity).setTitle("Internet Connection Required")
                                .setMessage("You must have an internet connection view this report.")
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                    break;
                // Queues only origin reports whose status is 1, meaning signed with data changed
                // since the last upload. For example, a signed and changed inventory, a signed but
                // unchanged high-value report, and an unsigned room conditions report give a queue
                // of just INVENTORY.
                case PVO_UPLOAD_ORG_DOCS: //UPLOAD DOCS - ORIGIN
                    if (AppFunctionality.disableSynchronization()) {
                        BusinessRules.showMessageBox(mActivity, "Sync Disabled", "Online synchronization has been disabled with this version of Mobile Mover.");
                        return;
                    }
                    docsToUpload = new ArrayList<Integer>();
                    if(getReportComplete(PVO_SIGNATURE_TYPE_ORG_INVENTORY, 1)==1) {
                        docsToUpload.add((int) INVENTORY);
                    }
                    if(getReportComplete(PVO_SIGNATURE_TYPE_ORG_HIGH_VALUE, 1)==1) {
                        docsToUpload.add((int) LOAD_HIGH_VALUE);
                    }
                    if(getReportComplete(PVO_SIGNATURE_TYPE_ROOM_CONDITIONS, 3)==1){
                        docsToUpload.add((int) ROOM_CONDITIONS);
                    }
                    break;
                // Same rule for delivery: each signed destination report whose data changed is
                // queued.
                case PVO_UPLOAD_DEST_DOCS: //UPLOAD DOCS - Delivery

                    if (AppFunctionality.disableSynchronization()) {
                        BusinessRules.showMessageBox(mActivity, "Sync Disabled", "Online synchronization has been disabled with this version of Mobile Mover.");
                        return;
                    }
                    docsToUpload = new ArrayList<Integer>();
                    if(getReportComplete(PVO_SIGNATURE_TYPE_DEST_INVENTORY, 2)==1){
                        docsToUpload.add((int) DELIVERY_INVENTORY);
                    }
                    if(getReportComplete(PVO_SIGNATURE_TYPE_DEST_HIGH_VALUE, 2)==1){
                        docsToUpload.add((int) DEL_HIGH_VALUE);
                    }
                    break;
                // Same sections screen as the report-sections tier, plus a LocationType extra that
                // selects origin or destination.
                case ASPOD_ORIG_DETAIL:
                    mActivity.startActivity(new Intent(mActivity, PVODynamicReportSectionActivity.class).
                            putExtra("CustomerId", customerId).putExtra("LocationType", LocationType.ORIGIN).putExtra("NavItemId", navItemId).putExtra("NavDescription", navDesc));
                    break;
                case ASPOD_DEST_DETAIL:
                    mActivity.startActivity(new Intent(mActivity, PVODynamicReportSectionActivity.class).
                            putExtra("CustomerId", customerId).putExtra("LocationType", LocationType.DESTINATION).putExtra("NavItemId", navItemId).putExtra("NavDescription", navDesc));
                    break;
                // Both bulky items open one screen; isOrigin is true only for the origin id.
                case PVO_P_BULKY_INVENTORY_ORIG:
                case PVO_P_BULKY_INVENTORY_DEST:
                    mActivity.startActivity(new PVOBundleSettings(new Intent(mActivity, PVOBulkyInventoryActivity.class)).
                            setCustomerID(customerId).setIsOrigin(navItemId == PVO_P_BULKY_INVENTORY_ORIG).setPVONavItem(navItem).
                            getIntent());
                    break;
                case PVO_P_AUTO_INVENTORY_REPORT_ORIG:
                    mActivity.startActivity(new PVOBundleSettings(new Intent(mActivity, PVOVehicleSignaturesActivity.class)).
                            setCustomerID(customerId).setPVONavItem(navItem).setCustomerName(customerName)
                            .setIsOrigin(true).getIntent());
                    break;
                case PVO_P_AUTO_INVENTORY_REPORT_DEST:
                    mActivity.startActivity(new PVOBundleSettings(new Intent(mActivity, PVOVehicleSignaturesActivity.class)).
                            setCustomerID(customerId).setPVONavItem(navItem).setCustomerName(customerName)
                            .setIsOrigin(false).getIntent());
                    break;
                // Opened for a result so that onActivityResult can go on to the preview.
                // bulkyReportNavItem must be stored before the launch.
                case PVO_P_BULKY_INVENTORY_REPORT_ORIG:
                case PVO_P_BULKY_INVENTORY_REPORT_DEST:
                    bulkyReportNavItem = navItem;
                    mActivity.startActivityForResult(new PVOBundleSettings(new Intent(mActivity, PVOBulkyInventorySignActivity.class)).
                            setCustomerID(customerId).setPVONavItem(navItem).setIsOrigin(navItemId == PVO_P_BULKY_INVENTORY_REPORT_ORIG).getIntent(),
                            PVOBulkyInventorySignActivity.PVO_BULKY_SIGNATURE_ACTIVITY_FOR_RESULT);
                    break;
                case PVO_WEIGHT_TICKET:
                    mActivity.startActivity(new PVOBundleSettings(new Intent(mActivity, PVOWeightTicketsActivity.class)).
                            setCustomerID(customerId).setCustomerName(customerName).getIntent());
                    break;
                case PVO_DELIVER_SHIPMENT:
                    // The button's tag must hold the delivery-completed Boolean, which
                    // onDeliverShipmentClick reads.
                    onDeliverShipmentClick(navButton);
                    break;
                // The two form items differ only in title and the webFormType extra (1 for origin,
                // 2 for destination).
                case SIRVA_ORIGIN_FORMS: {
                    Intent intent = new Intent(mActivity, WebFormsActivity.class);
                    intent.putExtra("title", "Origin Forms");
                    intent.putExtra("webFormType", 1);
                    intent.putExtra("custId", customerId);
                    mActivity.startActivity(intent);
                    break;
                }
                case SIRVA_DESTINATION_FORMS: {
                    Intent intent = new Intent(mActivity, WebFormsActivity.class);
                    intent.putExtra("title", "Destination Forms");
                    intent.putExtra("webFormType", 2);
                    intent.putExtra("custId", customerId);
                    mActivity.startActivity(intent);
                    break;
                }
                // Any nav item id not matched here is reported as unsupported.
                default:
                    BusinessRules.showMessageBox(mActivity, "Update Required", String.format("This functionality is not supported with this version of %s. Please check the Play Store for any available updates.", mActivity.getString(R.string.app_name)));
                    break;
            }
        }

        // Three outcomes: a non-empty queue asks to upload when online, a non-empty queue offline
        // shows an internet warning, and an empty queue reports that nothing is pending.
        if (docsToUpload != null && docsToUpload.size() > 0) {

            if (BusinessRulesPVO.haveNetworkConnection(mActivity, true)) {
                new AlertDialog.Builder(mActivity)
                        .setTitle("Save/Upload Documents")
                        .setMessage("Would you like to continue to upload all pending documents to the server?")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The field is qualified because the listener parameter named
                                // dialog shadows it.
                                PVONavItemsUtil.this.dialog = ProgressDialog.show(mActivity, "", "Generating Reports For Upload", true);
                                // The chain appends one line per document to allResults, so it
                                // starts empty for each upload run.
                                allResults = "";
                                // Orientation stays locked for the whole chain. It is unlocked
                                // when the user taps Ok on the results dialog in
                                // handleRecordSync, or when a report step fails.
                                AndroidUtils.lockScreenOrientation(mActivity);
                                // Starts the chain with the head of docsToUpload. Each finished
                                // upload calls uploadNextDoc again.
                                uploadNextDoc();
                            }
                        }).setNegativeButton("Cancel", null).show();
            } else {
                // The queue is left in place here, but the next call to continueToSelectedNavItem
                // clears it.
                new AlertDialog.Builder(mActivity).setTitle("Internet Required")
                        .setMessage("An internet connection is required to upload documents.  Please connect to the internet to proceed.")
                        .setNeutralButton("Ok", null).show();
            }

        } else if (docsToUpload != null) {
            //The user pressed Send Docs, but didn't have any docs to upload.
            new AlertDialog.Builder(mActivity).setTitle("No Documents")
                    .setMessage("No documents are currently available for upload.")
                    .setNegativeButton("No", null).show();
            // Cleared so the empty list is not taken as a pending upload later.
            docsToUpload = null;
        }
    }

    /**
     * Result summary for one upload run. The upload listener appends to it per document,
     * handleRecordSync appends the sync results, and it is cleared once the results dialog is
     * shown.
     */
    String allResults;

    /**
     * Offline fallback. Only the five report types listed get a menu of local options; any other
     * type gets a message saying an internet connection is needed.
     */
    private void handleDisconnected(PVONavItems navItem) {

        short reportTypeId = (short) navItem.getReportTypeId();
        // A null or empty signature id array becomes an empty array, so the loop below simply
        // finds no signature.
        int[] imgFina = null;
        if (navItem.getSignatureIds() != null && navItem.getSignatureIds().length > 0) {
            imgFina = navItem.getSignatureIds();
        } else {
            imgFina = new int[0];
        }

        // These types have local drawers in DisconnectedReportGenerator: MMDrawer for both
        // inventories, HVIDrawer for both high-value reports, IERDrawer for rider exceptions.
        if (reportTypeId == INVENTORY || reportTypeId == DELIVERY_INVENTORY
                || reportTypeId == LOAD_HIGH_VALUE || reportTypeId == DEL_HIGH_VALUE
                || reportTypeId == RIDER_EXCEPTIONS) {

            boolean isSigned = false;
            // Any positive signature id marks the report as signable, and is the type it is signed with.
            for (int i = 0; i < imgFina.length; i++) {
                if (imgFina[i] > 0) {
                    isSigned = true;
                    signatureType = (short) imgFina[i];
                    break;
                }
            }

            // Stored on the instance because the signature flow, onActivityResult and the report
            // generator all read it after this method returns.
            reportId = reportTypeId;
            // The menu grows with the report. For example, a rider exceptions item with signature
            // ids [0, 16] gives signatureType 16 and the menu Preview Report, Sign Report, Report
            // Notes.
            List<String> todo = new ArrayList<String>();

            todo.add("Preview Report");
            if (isSigned) {
                todo.add("Sign Report");
            }
            if (reportTypeId == RIDER_EXCEPTIONS) {
                todo.add("Report Notes");
            }

            new AlertDialog.Builder(mActivity).setTitle("No Internet detected. Select from disconnected options.")
                    .setItems(todo.toArray(new String[todo.size()]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int selected) {

                            // Stored before dispatching so the generator can read which action
                            // started it.
                            selectedAction = selected;
                            // Index 0 is always "Preview Report", whatever else is in the menu.
                            if (selected == 0) {
                                new DisconnectedReportGenerator().execute();
                            } else if ("Sign Report".equals(todo.get(selected))) {
                                handleSignatureClick();
                            } else if ("Report Notes".equals(todo.get(selected))) { //REPORT NOTES
                                // Loads the stored note for this customer so the editor opens
                                // prefilled. Save writes the edited text back with the customer id
                                // set.
                                PVOReportNote reportNote = BusinessRulesPVO.getReportNotes(MMDatabaseHelper.getSurveyDb(), customerId, 1);
                                final String reportNoteContents = reportNote.getNote();
                                final EditText input = new EditText(mActivity);
                                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
                                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                                        | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                                input.setLines(3);
                                input.setGravity(Gravity.TOP | Gravity.LEFT);
                                if (reportNote != null) {
                                    input.setText(reportNoteContents);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle("Enter Report Notes");
                                builder.setView(input);
                                builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The typed text is kept in m_Text as well as saved on the
                                        // note.
                                        m_Text = input.getText().toString();
                                        reportNote.setNote(m_Text);
                                        reportNote.setCustomerId(customerId);
                                        BusinessRulesPVO.saveReportNote(MMDatabaseHelper.getSurveyDb(), reportNote);
                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                            } else if (selected == 3) {
                                BusinessRules.showMessageBox(mActivity, "Internet Required", "Emailing is disabled with disconnected printing.  Please connect to the internet to email documents.");
                            } else if (selected == 4) {
                                new DisconnectedReportGenerator().execute();
                            }
                        }
                    }).show();
        } else {
            BusinessRules.showMessageBox(mActivity, "Disconnected Not Available", "Disconnected reports are not available for this option.  You must connect to the Internet to run this report.");
        }
    }

    /**
     * Only the origin inventory report gets the extra checks: receivable packer items, military
     * item weights, and an incomplete inventory or existing signature. Every other report type
     * goes straight to launchSignatureCapture.
     */
    private void handleSignatureClick() {

        PVOInventoryData data = BusinessRulesPVO.getPVOInventoryData(customerId);
        // Looked up for every report type but used only in the inventory branch, to warn that an
        // existing signature will be removed.
        PVOSignatures sig = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVO_SIGNATURE_TYPE_ORG_INVENTORY, customerId);

        boolean runSignature = true;

        if (reportId == INVENTORY) {
            // Receivable packer items block the signature. runSignature becomes false, so the
            // later checks and the final launch are skipped.
            if (PVOReceivableItemsDao.hasPVOReceivableItems(MMDatabaseHelper.getSurveyDb(), customerId, 7L, false)) {
                BusinessRules.showMessageBox(mActivity, "Packer's Inventory", "You have receivable Packer's Inventory Items.  " +
                        "All Packer's Inventory items must be received prior to capturing customer signature.");
                runSignature = false;
            }
            // Runs only when the rules require military weights and nothing has blocked so far. An
            // area is listed when it has items but no positive weight; for example, zero MPRO
            // weight with three MPRO items adds "MPRO", and the method returns with a message.
            if (AppFunctionality.mustEnterMilitaryItemWeights(data) && runSignature) {
                List<String> problemAreas = new ArrayList<String>();
                if (data.getMproWeight(MMDatabaseHelper.getSurveyDb()) <= 0 && PVOInventoryItemsDao.getPVOInventoryItemCountMpro(MMDatabaseHelper.getSurveyDb(), customerId) > 0) {
                    problemAreas.add("MPRO");
                }
                if (data.getSproWeight(MMDatabaseHelper.getSurveyDb()) <= 0 && PVOInventoryItemsDao.getPVOInventoryItemCountSpro(MMDatabaseHelper.getSurveyDb(), customerId) > 0) {
                    problemAreas.add("SPRO");
                }
                if (data.getConsWeight(MMDatabaseHelper.getSurveyDb()) <= 0 && PVOInventoryItemsDao.getPVOInventoryItemCountCons(MMDatabaseHelper.getSurveyDb(), customerId) > 0) {
                    problemAreas.add("CONS");
                }

                if (problemAreas.size() > 0) {
                    BusinessRules.showMessageBox(mActivity, "Military Items", "You have " + TextUtils.join(", ", problemAreas) + " Inventory Items.  " +
                            "The " + TextUtils.join(", ", problemAreas) + " items weight must be populated on the Item Detail screen prior to capturing customer signature.");
                    return;
                }
            }
            // An incomplete inventory gets a custom dialog. "Complete" is always present;
            // "Continue" is added only when signatures are not removed on reopening a completed
            // inventory, and then the layout is vertical.
            if (runSignature && !data.getInventoryCompleted()) {

                Button contBtn = null;
                Button completeBtn = null;
                String message = "";

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout layout = new LinearLayout(mActivity);
                layout.setLayoutParams(params);
                if (!AppFunctionality.removeSignatureOnNavigateIntoCompletedInv()) {
                    layout.setOrientation(LinearLayout.VERTICAL);
                    contBtn = new Button(mActivity);
                    contBtn.setText("Continue");
                    contBtn.setLayoutParams(params);
                    layout.addView(contBtn);
                }
                completeBtn = new Button(mActivity);
                completeBtn.setText("Complete");
                completeBtn.setLayoutParams(params);
                layout.addView(completeBtn);

                if (AppFunctionality.removeSignatureOnNavigateIntoCompletedInv()) {
                    message = "This inventory has not yet been completed, would you like to complete the inventory and gather customer signature now," +
                            " or continue with the inventory?";
                } else {
                    message = "This inventory is not yet completed, would you like to complete the inventory " +
                            "and gather customer signature, or continue with the inventory and gather signature now?";
                }
                // Warns about the signature that launchSignatureCapture will delete.
                if (sig != null) {
                    message += " NOTE: Existing signature will be removed!";
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("Mark as Complete?").setMessage(message).setView(layout).setNegativeButton("Cancel", null);
                // The dialog is created and shown before the button listeners are attached. The
                // buttons are plain views in the dialog layout, so each listener has to dismiss
                // the dialog itself.
                final AlertDialog log = builder.create();
                log.show();
                if (contBtn != null) {
                    contBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            log.dismiss();
                            // Leads to an acknowledgement dialog before capture; the inventory
                            // stays incomplete.
                            handleContinueInventoryWithSignature();
                        }
                    });
                }
                completeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Marks the inventory completed and saves it before capture.
                        data.setInventoryCompleted(true);
                        data.save();
                        log.dismiss();
                        launchSignatureCapture();
                    }
                });
                // Set so the final check does not also launch capture; the dialog buttons launch
                // it instead.
                runSignature = false;
            } else if (runSignature && sig != null) {
                new AlertDialog.Builder(mActivity).setTitle("Remove Signature?")
                        .setMessage("A signature for this document already exists. By continuing, you will remove the signature. Would you like to continue?")
                        .setNegativeButton("Cancel", null).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        launchSignatureCapture();
                    }
                }).show();

                runSignature = false;
            }
        }

        // Reached with true for non-inventory reports and for an inventory that is complete and
        // unsigned.
        if (runSignature) {
            launchSignatureCapture();
        }
    }

    /**
     * Only the "Continue" button leads to capture; the dialog has no other button.
     */
    private void handleContinueInventoryWithSignature() {
        new AlertDialog.Builder(mActivity).setTitle("Customer Confirmation")
                .setMessage("I acknowledge my departure prior to inventory completion.")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        launchSignatureCapture();
                    }
                })
                .show();
    }

    /**
     * For the origin inventory report, items are marked as inventoried and any existing origin
     * inventory signature is deleted before the capture screen opens. The request code 300 is the
     * one onActivityResult handles.
     */
    private void launchSignatureCapture() {
        if (reportId == INVENTORY) {
            BusinessRulesPVO.setPVOItemsAsInventoriedBeforeSignature(customerId);
            PVOSignatures sig = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVO_SIGNATURE_TYPE_ORG_INVENTORY, customerId);
            if (sig != null) {
                sig.delete();
            }
        }

        // signatureType is the first positive signature id picked in handleDisconnected.
        mActivity.startActivityForResult(new PVOBundleSettings(new Intent(mActivity, SignatureActivity.class)).
                setCustomerID(customerId).setSignatureId(signatureType).getIntent(), 300);
    }

    /**
     * The host activity must forward its results here. The dirty flag is set for any result code
     * on request 300, including a cancelled capture.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The date type follows reportId. For example, DELIVERY_INVENTORY or DEL_HIGH_VALUE maps
        // to deliver items, ROOM_CONDITIONS to room conditions, and anything else to load items.
        if (requestCode == 300) {

            int dateType = PVOChangeTrackingDao.PVO_DATA_LOAD_ITEMS;
            if (reportId == DEL_HIGH_VALUE || reportId == DELIVERY_INVENTORY) {
                //The inventory signatures have changed.
                dateType = PVOChangeTrackingDao.PVO_DATA_DELIVER_ITEMS;
            } else if (reportId == ROOM_CONDITIONS) {
                //The room conditions signature has changed.
                dateType = PVOChangeTrackingDao.PVO_DATA_ROOM_CONDITIONS;
            }
            Customer cust = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customerId);
            // The first argument is true only for a customer with interstate pricing.
            BusinessRulesPVO.setPVODataIsDirty(cust.getPricingMode() == PricingMode.INTERSTATE, dateType, customerId);
        } else if (requestCode == PVOBulkyInventorySignActivity.PVO_BULKY_SIGNATURE_ACTIVITY_FOR_RESULT && resultCode == Activity.RESULT_OK) {
            // Done on the bulky signatures goes on to the report preview, as the vehicle signatures' Next does.
            mActivity.startActivity(new PVOBundleSettings(new Intent(mActivity, PVOReportPreviewActivity.class)).
                    setCustomerID(customerId).setCustomerName(customerName).setPVONavItem(bulkyReportNavItem).
                    setReportName(bulkyReportNavItem.getNavDescription()).getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Returns 0 when no signature of this type exists for the customer. A signed report gives 1
     * (upload pending) while the data of its date type is flagged as changed since the last
     * upload, and 2 otherwise.
     */
    private int getReportComplete(short sigType, int dateType) {
        if(BusinessRulesPVO.hasPVOSignature(sigType, customerId)) {
            // Status 1 is the only one the upload cases queue. Status 2 (signed and unchanged) and
            // status 0 (unsigned) are left out.
            return BusinessRulesPVO.pvoCheckDataIsDirty(dateType, customerId) ? 1 : 2;
        } else {
            return 0;
        }
    }

    /**
     * Drives the upload queue. With documents left, it sets currentReportId from the head and
     * starts GetReportOptionAsync; the head is removed only in the upload listener. For example,
     * the queue [1, 8] uploads 1, then 8, then finds the queue empty and runs handleRecordSync.
     */
    private void uploadNextDoc() {
        if (docsToUpload.size() == 0) {
            dialog.dismiss();
            docsToUpload = null;
            handleRecordSync();
        } else {
            // The head stays in the queue while its steps run, so a step that stops the chain
            // leaves it there.
            int docId = docsToUpload.get(0).intValue();
            currentReportId = docId;
            new GetReportOptionAsync().execute();

        }
    }

    /**
     * Flags the customer to sync, swaps the upload progress dialog for a saving dialog, and runs a
     * full sync. Its results are appended to allResults and shown, and orientation is unlocked
     * when the results dialog is acknowledged.
     */
    private void handleRecordSync() {
        CustomerSync sync = BusinessRules.getCustomerSync(MMDatabaseHelper.getSurveyDb(), customerId);
        sync.setSyncToPVO(true);
        BusinessRules.saveCustomerSync(MMDatabaseHelper.getSurveyDb(), sync);
        if (dialog != null) {
            dialog.dismiss();
        }
        // Orientation is locked again here. This is harmless while it is already locked by the
        // upload chain.
        dialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.pvoSavingToServer), true);
        AndroidUtils.lockScreenOrientation(mActivity);
        new SynchronizeAsync(mActivity, null, new SynchronizeAsync.OnFinishedListener() {
            @Override
            public void onFinished(String syncResults) {
                dialog.dismiss();
                allResults = allResults + "\n" + syncResults;
                new AlertDialog.Builder(mActivity).setTitle("Results").setMessage(allResults).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndroidUtils.unlockScreenOrientation(mActivity);
                    }
                }).show();
                // The dialog has already received the text, so clearing it only prepares for the
                // next run.
                allResults = "";
            }
        }, null).execute();
    }


    /**
     * Precedence: any report type gives the printer icon, report sections give the checklist, and
     * otherwise the nav item id decides. Ids not listed leave the graphic as it was.
     */
    private void setupLeftGraphic(NavButton btn) {

        if (btn.getNavItem().getReportTypeId() > 0) {
            btn.setLeftGraphic(printer);
        } else if (BusinessRulesPVO.pvoNavItemHasReportSections(btn.getNavItem().getNavItemID())) {
            btn.setLeftGraphic(checkList);
        } else {
            switch (btn.getNavItem().getNavItemID()) {
                case PVO_INVENTORY:
                case PVO_DELIVER_SHIPMENT:
                case PVO_UNPACKING_SERVICES:
                case ASPOD_ORIG_DETAIL:
                case ASPOD_DEST_DETAIL:
                    btn.setLeftGraphic(checkList);
                    break;

                case PVO_P_INV_CARTON_DETAIL:
                    btn.setLeftGraphic(printer);
                    break;

                case PVO_P_DELIVER_ALL_CONFIRM:
                case ASPOD_ORIG_PRINT:
                case ASPOD_DEST_PRINT:
                    btn.setLeftGraphic(printer);
                    break;
                case PVO_P_RIDER_EXCEPTIONS:
                    btn.setLeftGraphic(printer);
                    break;
                case PVO_P_DEL_EXCP:
                    btn.setLeftGraphic(printer);
                    break;

                case PVO_P_ORG_HIGH_VALUE:
                case PVO_P_DEL_HIGH_VALUE:
                    btn.setLeftGraphic(printer);
                    break;

                case PVO_P_ESIGN_AGREEMENT:
                case PVO_P_HVI_INSTRUCTIONS:
                    btn.setLeftGraphic(printer);
                    break;

                case PVO_P_ROOM_CONDITIONS:
                    btn.setLeftGraphic(printer);
                    break;
                case PVO_P_UNPACKING_SERVICES:
                    btn.setLeftGraphic(printer);
                    break;

                case PVO_WEIGHT_TICKET:
                    btn.setLeftGraphic(checkList);
                    break;
                case PVO_VIEW_BOL:
                    btn.setLeftGraphic(printer);
                    break;
                case PVO_P_PACKING_SERVICES:
                case PVO_P_PACK_PER_INVENTORY:
                    btn.setLeftGraphic(printer);
                    break;
            }
        }
    }


    /**
     * The view's tag must hold a Boolean completion flag, or the cast fails. Inventory XML is
     * flagged for regeneration on every entry.
     */
    private void onInventoryClick(View view) {

        CustomerXML.shouldRegenerateInventoryXml(true);

        boolean isInvCompleted = ((Boolean) view.getTag()).booleanValue();

        // A completed inventory is reopened only after confirmation, which marks it incomplete and
        // deletes the origin inventory signature before opening the load list.
        if (AppFunctionality.removeSignatureOnNavigateIntoCompletedInv() && isInvCompleted) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(
                            "The inventory has been marked completed and/or a signature exists at Origin." +
                                    " If you choose to continue, any signatures will be removed, and the " +
                                    "inventory marked incomplete. Would you like to continue?").setTitle("Continue?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BusinessRulesPVO.markPVOInventoryComplete(customerId, false);
                            PVOSignatures pvoSig = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVO_SIGNATURE_TYPE_ORG_INVENTORY, customerId);
                            if (pvoSig != null) {
                                pvoSig.delete();
                            }
                            launchPVOLoadListActivity();
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        } else {
            // Packer drivers need at least one stored set of packer initials before the inventory
            // opens.
            if (BusinessRulesPVO.getPVODriver().getDriverType() == PVODriver.DRIVER_TYPE_PACKER) {
                if (PVOPackerInitialsDao.getAllPackersInitials(MMDatabaseHelper.getSurveyDb()).size() == 0) {
                    BusinessRules.showMessageBox(mActivity, "Packer's Initials", "You must have initials entered from "
                            + "the main Packers setup screen to begin your Packer's Inventory.");
                } else {
                    launchPVOLoadListActivity();
                }
            } else {
                launchPVOLoadListActivity();
            }
        }
    }

    private void launchPVOLoadListActivity() {
        // Carries the static customer id, name and cube sheet id set by init.
        mActivity.startActivity(new PVOBundleSettings(new Intent(mActivity, PVOBeginInventoryActivity.class)).setCustomerID(customerId)
                .setCustomerName(customerName).setCubeSheetId(cubeSheetId).getIntent());
    }

    /**
     * Same tag rule as onInventoryClick. Reopening a completed delivery removes both the
     * destination inventory and deliver-all signatures.
     */
    private void onDeliverShipmentClick(View view) {
        boolean isDelCompleted = ((Boolean) view.getTag()).booleanValue();
        if (isDelCompleted) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(
                            "The inventory has been marked completed and/or a signature exists at Destination." +
                                    " If you choose to continue, any signatures will be removed, and the " +
                                    "inventory marked incomplete. Would you like to continue?").setTitle("Continue?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BusinessRulesPVO.markPVODeliveryComplete(customerId, false);
                            PVOSignatures pvoSig = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVO_SIGNATURE_TYPE_DEST_INVENTORY, customerId);
                            if (pvoSig != null) {
                                pvoSig.delete();
                            }
                            PVOSignatures pvoSig2 = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVO_SIGNATURE_TYPE_DELIVER_ALL, customerId);
                            if (pvoSig2 != null) {
                                pvoSig2.delete();
                            }
                            launchUnloadListActivity();
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        } else {
            launchUnloadListActivity();
        }
    }

    private void launchUnloadListActivity() {
        // Opened with isOrigin false because unloading is at destination.
        mActivity.startActivity(new PVOBundleSettings(new Intent(mActivity, PVOUnLoadListActivity.class)).setCustomerID(customerId)
                .setCustomerName(customerName).setCubeSheetId(cubeSheetId).setIsOrigin(false).getIntent());
    }

    private void onPrintDelClick(View view) {
        boolean isDelCompleted = ((Boolean) view.getTag()).booleanValue();

    }

    /**
     * Each getter returns the flavor icon when the flavor flag is set and the default icon
     * otherwise. Both are null until init has loaded them.
     */
    public static Drawable getCheck() {
        return sirvaFlavor ? greenCheck : check;
    }

    public static Drawable getDirectionRight() {
        return sirvaFlavor ? redArrow : directionRight;
    }

    public static Drawable getUpload() {
        return sirvaFlavor ? yellowUpload : upload;
    }


    //REPORT PRINTING CODE

    private String m_Text = "";

    /**
     * First step for each queued document. It fetches the report definition for currentReportId
     * into webReport. An empty string means success; any other result is an error message.
     */
    private class GetReportOptionAsync extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            String error = "";
            try {

                String pass = mActivity.getSharedPreferences(MMApplication.Preferences_Location, 0).getString(mActivity.getString(R.string.custom_report_password), null);
                // A missing or blank saved password falls back to the default one, when a default
                // exists.
                if (pass == null || pass.trim().length() == 0) {
                    if (AppFunctionality.defaultReportingServiceCustomReportPass() != null) {
                        pass = AppFunctionality.defaultReportingServiceCustomReportPass();
                    }
                }

                webReport = PrintReportAdapter.getPVOReport(MMApplication.getVanlineID(), currentReportId, pass);

            } catch (Exception ex) {
                // The exception message becomes the result. A null message is replaced by the
                // exception text, so onPostExecute still treats it as an error.
                error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            }

            // Returns an empty string after a successful fetch, so onPostExecute goes on to the
            // submit step.
            return error;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {

            // An error stops the chain: the head and the remaining documents stay queued and no
            // sync runs.
            if (result != null && result.length() > 0) {
                Toast.makeText(mActivity, result, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                AndroidUtils.unlockScreenOrientation(mActivity);
            } else {
                // Only reached after webReport has been set by this task's background step.
                new SubmitReportDetailsTask().execute();
            }
        }

    }

    /**
     * Second step: builds the customer XML and submits it with webReport. A null result, or one
     * starting with "http" in any case, is passed on as the document location; anything else is
     * treated as an error message.
     */
    private class SubmitReportDetailsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {

            if (result == null || result.toLowerCase().startsWith("http")) {

                new UploadDocumentAsyncTask(mActivity, new UploadFinishedListener() {
                    @Override
                    public void onUploadFinished(boolean wasSuccessful, String message, PVONavItems pvoNavItem, long customerId) {
                        // A failed upload is recorded in the summary, but the chain still moves on
                        // to the next document.
                        if (!wasSuccessful) {
                            allResults += "\nSend to Server encountered an issue and could not be completed."
                                    + (message == null || message.contentEquals("") ? "" : "\nMessage: " + message);
                        } else {
                            // On success the dirty flag for the mapped date type is cleared, so
                            // getReportComplete returns 2 for this report until its data changes
                            // again. For example, DEL_HIGH_VALUE clears the deliver items date
                            // type.
                            int dateType = PVOChangeTrackingDao.PVO_DATA_LOAD_ITEMS;
                            if (currentReportId == DEL_HIGH_VALUE || currentReportId == DELIVERY_INVENTORY) {
                                //The inventory signatures have changed.
                                dateType = PVOChangeTrackingDao.PVO_DATA_DELIVER_ITEMS;
                            } else if (currentReportId == ROOM_CONDITIONS) {
                                //The room conditions signature has changed.
                                dateType = PVOChangeTrackingDao.PVO_DATA_ROOM_CONDITIONS;
                            }
                            BusinessRulesPVO.setPVODataIsDirty(false, dateType, customerId);
                            allResults += "\nDocument " + currentReportId + " uploaded Successfully!";
                        }
                        // The head is removed for either outcome, so the chain always advances and
                        // ends in handleRecordSync.
                        docsToUpload.remove(0);
                        uploadNextDoc();
                    }
                },customerId, result, currentReportId).execute();
            } else {
                // A submit error stops the chain with the message shown; the progress dialog is
                // closed and orientation unlocked.
                new AlertDialog.Builder(mActivity).setMessage(result).show();
                dialog.dismiss();
                AndroidUtils.unlockScreenOrientation(mActivity);
            }
        }

        @Override
        protected String doInBackground(Void... arg1) {
            String result;
            try {
                String dataXML = CustomerXML.customerToXML(MMDatabaseHelper.getSurveyDb(), customerId, mActivity, true);

                result = PrintReportAdapter.submitPVOReport(webReport, dataXML);
            } catch (Exception ex) {

                // The error text becomes the result. Unless it starts with "http", onPostExecute
                // treats it as an error.
                result = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
            }

            return result;
        }

    }

    /**
     * Builds the disconnected report locally as a PDF, then opens the file at
     * PVOReportPreviewActivity.reportLocation. Depending on selectedAction it goes to a generic
     * PDF viewer or to a specific print app.
     */
    private class DisconnectedReportGenerator extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            // Any progress dialog still showing from an earlier run is closed before a new one
            // appears.
            if (progDlg != null && progDlg.isShowing()) {
                progDlg.dismiss();
            }
            progDlg = ProgressDialog.show(mActivity, "", "Generating report for preview...", true);
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (!AndroidUtils.isStringNullOrEmpty(result)) {
                    new AlertDialog.Builder(mActivity).setTitle("Error").setMessage("An error occurred generating the report.  Please contact support.\r\n\r\n" + result)
                            .setPositiveButton(android.R.string.ok, null).show();
                } else {
                    // If no file was produced, the method returns without a message; finally still
                    // dismisses the progress dialog.
                    File pdfFile = new File(PVOReportPreviewActivity.reportLocation);
                    if (!pdfFile.exists()) {
                        return;
                    }
                    // Action 3 goes to a print app's package; any other action opens the default
                    // PDF viewer.
                    if (selectedAction != 3) {
                        // The authority is the package name plus ".provider", which must match the
                        // FileProvider declared for the app.
                        Uri path = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", pdfFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(path, "application/pdf");
                        // The viewer is kept out of the back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        mActivity.startActivity(intent);
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW).setPackage("com.dynamixsoftware.printershare");
                            intent.setDataAndType(FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider",
                                    new File(PVOReportPreviewActivity.reportLocation)), "application/pdf").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mActivity.startActivity(intent);

                        } catch (Exception ex) {
                            // Starting the print app throws when it is not installed; that case
                            // ends in this message.
                            new AlertDialog.Builder(mActivity).setTitle("Error")
                                    .setMessage("Could not find Printer Share software.  Please ensure that you have both the free version and premium versions of Printer Share installed.  If you need assitance please contact support.")
                                    .setPositiveButton(android.R.string.ok, null).show();
                        }
                    }
                }
            } catch (Exception ex) {
                new AlertDialog.Builder(mActivity).setTitle("Error").setMessage(ex.getMessage()).setPositiveButton(android.R.string.ok, null).show();
            } finally {
                // Runs on every path, including the early return when the file is missing.
                progDlg.dismiss();
            }
        }

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                PDFWriter writer = new PDFWriter(595, 842);
                // Chooses the drawer by reportId. The third constructor argument is false for the
                // load-side types and true otherwise; for example, DELIVERY_INVENTORY uses
                // MMDrawer with true.
                if (reportId == LOAD_HIGH_VALUE || reportId == DEL_HIGH_VALUE) {
                    HVIDrawer hvi = new HVIDrawer(mActivity, customerId, reportId == LOAD_HIGH_VALUE ? false : true);
                    hvi.generateHVIReport(writer);
                } else if (reportId == RIDER_EXCEPTIONS) {
                    IERDrawer ier = new IERDrawer(mActivity, customerId, false);
                    ier.generateInventoryReport(writer);
                } else {
                    MMDrawer mmDrawer = new MMDrawer(mActivity, customerId, reportId == INVENTORY ? false : true);
                    mmDrawer.generateInventoryReport(writer);
                }
            } catch (Exception ex) {
                // Returns the exception text as the error. The null below means success to
                // onPostExecute.
                return ex.toString();
            }
            return null;
        }

    }
}
