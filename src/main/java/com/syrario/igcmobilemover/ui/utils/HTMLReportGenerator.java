/*
 * Builds one customer's HTML report from a downloaded bundle, renders it in an off-screen WebView,
 * and either prints it to a PDF or shows the page directly. beginGatheringHTMLReport creates the
 * WebView and calls LoadHTMLReport.doLogic. When online, doLogic first refreshes the bundles and
 * may fetch bill of lading data, then runs a background task. That task unzips the bundle into a
 * fresh working folder and writes images and customer XML there. It hands back a file URL whose
 * query names the XML. The generator loads that URL, and when the page finishes,
 * GeneratePdfFromWebViewUtility writes report.pdf and the caller's listener fires; with the
 * "nopdf" beta password, CSS is injected and the page is shown instead. The task and UI callbacks
 * share the isCancelled flag, the working folder path and CURRENT_DOCUMENT_URL, and close()
 * deletes the working folder.
 */
package com.syrario.igcmobilemover.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.CancellableAsyncTask;
import com.syrario.igcmobilemover.businesslogic.CustomerXML;
import com.syrario.igcmobilemover.businesslogic.DownloadHTMLReports;
import com.syrario.igcmobilemover.businesslogic.GeneratePdfFromWebViewUtility;
import com.syrario.igcmobilemover.businesslogic.ImagesUtility;
import com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses.SirvaGetBillOfLadingInfoTask;
import com.syrario.igcmobilemover.businesslogic.ZipUtility;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOAutoInventoryVehicleDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyInventoryItemDao;
import com.syrario.igcmobilemover.dataaccess.survey.HTMLReportDao;
import com.syrario.igcmobilemover.dataaccess.survey.ImageDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Image;
import com.syrario.igcmobilemover.datamodel.ReportOption;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOWireframeDamage;
import com.radaee.pdf.Document;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import com.syrario.igcmobilemover.datamodel.ImageType;

/**
 * One instance serves one report type, looked up once in the constructor; each call to
 * beginGatheringHTMLReport builds a new WebView and its task picks a new working folder.
 */
public class HTMLReportGenerator implements Closeable {


    /**
     * Holds an empty string at the start of a run, then the local HTML path plus query string once
     * the task succeeds, then the PDF path from GeneratePdfFromWebViewUtility. A caller reading it
     * after onFinish therefore gets the PDF path.
     */
    public String CURRENT_DOCUMENT_URL = "";

    /**
     * Written by the LoadHTMLReport constructor, not here, and always ends with a separator; only
     * the most recent run's folder is kept here for close() to delete.
     */
    private String currentWorkingHtmlPath = "";

    /**
     * The PDF generator for the current page; cancel() and onStop() only drop this reference.
     */
    private GeneratePdfFromWebViewUtility generateHtmlReport = null;

    private Activity mActivity;

    private Document m_doc;

    private long mCustomerId;

    private ReportOption mWebReport;

    private ProgressDialog progDlg;

    private PVONavItems mNavItem;

    private ReportWebView mReportWebView;

    /**
     * Set by cancel(), by the background task when it sees its own cancellation, and by the
     * download step's onCancelled. Every UI callback checks it, so a late callback only dismisses
     * the dialog. Nothing resets it, so after a cancel beginGatheringHTMLReport returns null.
     */
    private AtomicBoolean isCancelled = new AtomicBoolean(false);

    /**
     * The WebView passed to the most recent onPageFinished.
     */
    private WebView returnedView;

    public String getCurrentDocumentURL() {
        return CURRENT_DOCUMENT_URL;
    }

    public String getCurrentWorkingHtmlPath() {
        return currentWorkingHtmlPath;
    }

    public Document getMdoc() {
        return m_doc;
    }

    public ReportOption getWebReport() {
        return mWebReport;
    }

    /**
     * The report record is read synchronously from the survey database by type id and may be null,
     * which supportsHTMLReports checks before anything uses it; doc is only stored and returned by
     * getMdoc.
     */
    public HTMLReportGenerator(Activity activity, Document doc, ProgressDialog progressDialog, int reportTypeId, long customerId, PVONavItems navItem) {
        mActivity = activity;
        m_doc = doc;
        progDlg = progressDialog;
        mCustomerId = customerId;
        mNavItem = navItem;

        mWebReport = HTMLReportDao.getHTMLReportDataForReportType(MMDatabaseHelper.getSurveyDb(), reportTypeId);
    }

    /**
     * Runs close() so the working folder is still removed if the object is reclaimed without an
     * explicit close.
     */
    @Override
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }

    /**
     * Deletes the whole working folder recursively; any exception is swallowed, so close() does
     * not throw in practice despite its signature.
     */
    @Override
    public void close() throws IOException {
        try {
            File thisFile = new File(this.currentWorkingHtmlPath);
            if (thisFile.exists()) {
                AndroidUtils.deleteRecursive(thisFile);
            }
        } catch (Exception ignored) {

        }
    }


    /**
     * Only raises the flag and drops the PDF generator reference; work already running is not
     * stopped here, but each later callback sees the flag and stops.
     */
    public void cancel(){
        isCancelled.set(true);
        if(generateHtmlReport != null){
            generateHtmlReport = null;
        }
    }


    /**
     * Returns the first task started (the download or the load) so the caller can cancel it, or
     * null when this generator was already cancelled. The WebView is created before the task so
     * the success callback can configure it. start is used to log the elapsed time.
     */
    public CancellableAsyncTask<?, ?, ?> beginGatheringHTMLReport(final OnFinishedListener onFinishedListener) {
        final long start = SystemClock.elapsedRealtime();
        if (progDlg != null && progDlg.isShowing()) {
            progDlg.dismiss();
        }
        else {
            progDlg = ProgressDialog.show(mActivity, "", "Generating Report...", true);
        }

        // Cleared so a URL from an earlier run is not reported while this one is in progress.
        CURRENT_DOCUMENT_URL = "";

        // The view stays invisible and unattached on the PDF path, so the page renders off-screen;
        // it is only attached on the "nopdf" path.
        mReportWebView = new ReportWebView(mActivity);
        mReportWebView.setId(AndroidUtils.generateUniqueViewId());
        mReportWebView.setVisibility(View.INVISIBLE);

        if(isCancelled.get()){
            progDlg.dismiss();
            return null;
        }

        return LoadHTMLReport.doLogic(this, mActivity, mCustomerId, mNavItem, mWebReport, mNavItem.getImageDisplayType(), new LoadHTMLReport.OnCompletion() {
            @Override
            public void onSuccess(ReportOption updatedReport, String newUrl) {
                // Evaluated once per successful load: when the "nopdf" beta password is present,
                // the PDF step is skipped and the page is shown in the activity.
                final boolean hasNoPdfBetaPass = AppFunctionality.hasBetaPassword("nopdf") != null;

                if(isCancelled.get()){
                    if(progDlg != null) progDlg.dismiss();
                    return;
                }

                // The report may have been reread from the database after a download, so the
                // refreshed record replaces the old one; its page size drives the PDF below.
                mWebReport = updatedReport;
                CURRENT_DOCUMENT_URL = newUrl;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mReportWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                mReportWebView.getSettings().setJavaScriptEnabled(true);
                mReportWebView.getSettings().setBuiltInZoomControls(true);
                mReportWebView.getSettings().setAllowFileAccess(true);

                // Lets the page, loaded from a file URL, read other file URLs such as the XML and
                // images written into the same working folder, while universal access stays off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mReportWebView.getSettings().setAllowFileAccessFromFileURLs(true);
                    mReportWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                }

                // Loading is asynchronous, so the PDF can only be made from the view once
                // onPageFinished fires; every step after it runs from this callback.
                mReportWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        returnedView = view;
                        super.onPageFinished(view, url);
                        if(isCancelled.get()){
                            if(progDlg != null) progDlg.dismiss();
                            return;
                        }
                        if (!hasNoPdfBetaPass) {
                            // The output path is fixed, so each run overwrites report.pdf in the
                            // app's external files directory.
                            generateHtmlReport = new GeneratePdfFromWebViewUtility(mActivity, view, MMApplication.getAppContext().getExternalFilesDir(null) + "/" + "report.pdf", mWebReport.getPageSize(), new GeneratePdfFromWebViewUtility.OnCompletion() {
                                @Override
                                public void onSuccess(String newFileUrl) {
                                    if(progDlg != null) {
                                        if (progDlg.isShowing()) {
                                            progDlg.dismiss();
                                        }
                                    }

                                    if(isCancelled.get()){
                                        if(progDlg != null) progDlg.dismiss();
                                        return;
                                    }
                                    // The PDF path replaces the HTML URL before the listener runs,
                                    // so the listener sees the finished file.
                                    CURRENT_DOCUMENT_URL = newFileUrl;
                                    onFinishedListener.onFinish();
                                }

                                @Override
                                public void onError(String errorMessage) {

                                    if(progDlg != null) {
                                        if (progDlg.isShowing()) {
                                            progDlg.dismiss();
                                        }
                                    }
                                    if(isCancelled.get()){
                                        if(progDlg != null) progDlg.dismiss();
                                        return;
                                    }
                                    // Shows the dialog text "An error occurred trying to generate
                                    // HTML reports." and never calls the listener.
                                    errorGeneratingReports("HTML");
                                }
                            });

                            // Checked again right before the possibly long PDF conversion starts,
                            // in case a cancel arrived while the generator was being built.
                            if(isCancelled.get()){
                                if(progDlg != null) progDlg.dismiss();
                                return;
                            }

                            generateHtmlReport.createPdfFile();
                        } else if (hasNoPdfBetaPass) {
                            if(progDlg != null) {
                                if (progDlg.isShowing()) {
                                    progDlg.dismiss();
                                }
                            }
                            // On this path the dialog is closed and the stylesheet is injected
                            // into the visible page; onFinishedListener is never called here.
                            injectCSS();
                        }
                    }
                });

                // Exposed to page scripts as window.Mobile; all of its methods only show toasts.
                HtmlJSInterface jsInterface = new HtmlJSInterface();
                mReportWebView.addJavascriptInterface(jsInterface, "Mobile");

                if(isCancelled.get()){
                    if(progDlg != null) progDlg.dismiss();
                    return;
                }

                // Measures from the start of beginGatheringHTMLReport to just before loading,
                // which covers the download, bill of lading fetch, unzip, images and XML.
                Log.wtf("BuildingWebview", "Generating HTML took: " + String.valueOf(SystemClock.elapsedRealtime() - start) + "ms");
                mReportWebView.loadUrl("file://" + CURRENT_DOCUMENT_URL);
                if (hasNoPdfBetaPass) {
                    mReportWebView.setVisibility(View.VISIBLE);
                    mReportWebView.setVerticalScrollBarEnabled(false);

                    // Replaces the activity's whole content with the report view, so the page is
                    // shown full screen.
                    mActivity.setContentView(mReportWebView);
                }
            }

            // A null message comes from the download's onCancelled, which also sets the cancel
            // flag, so no dialog appears. Any other message shows the generic HTML error rather
            // than the message text itself.
            @Override
            public void onError(String errorMessage) {
                if(progDlg != null) {
                    if (progDlg.isShowing()) {
                        progDlg.dismiss();
                    }
                }

                if(isCancelled.get()){
                    return;
                }
                if (errorMessage != null) {
                    errorGeneratingReports("HTML");
                }
            }
        });
    }


    /**
     * Wraps the report view in a CoordinatorLayout with a floating button that re-injects the
     * stylesheet on each click. The view must not already have a parent, since addView refuses a
     * child that has one.
     */
    private CoordinatorLayout addLayoutsIfNeeded() {
        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(mActivity);
        coordinatorLayout.addView(mReportWebView);
        FloatingActionButton fab = new FloatingActionButton(mActivity);
        fab.setElevation(4f);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    injectCSS();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        coordinatorLayout.addView(fab);

        return coordinatorLayout;
    }

    /**
     * Reads the whole spoofPDF.css asset and Base64-encodes it, so quotes or newlines in the CSS
     * cannot break the JavaScript string literal. The script then appends it as a new style
     * element in the page head.
     */
    private void injectCSS() {
        try {
            InputStream inputStream = mActivity.getAssets().open("spoofPDF.css");
            byte[] buffer = new byte[inputStream.available()];
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(buffer);
            inputStream.close();
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            mReportWebView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    // The browser decodes the Base64-encoded stylesheet
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All four must hold: the feature is enabled, a report record exists, it supports HTML, and
     * either a bundle file is stored locally or a network connection lets one be downloaded. For
     * example, offline with no stored bundle gives false.
     */
    public boolean supportsHTMLReports() {
        return (AppFunctionality.enableHTMLReports(mActivity) && (mWebReport != null) && mWebReport.isHtmlSupported() && (mWebReport.hasHtmlBundleFile() || BusinessRulesPVO.haveNetworkConnection(mActivity, true, true)));
    }

    /**
     * Nulling the dialog after dismissing it makes the later callbacks' null checks skip it
     * instead of touching a dialog from a stopped activity.
     */
    public void onStop() {
        if((progDlg != null) && progDlg.isShowing()){
            progDlg.dismiss();
            progDlg = null;
        }

        if(generateHtmlReport != null){
            generateHtmlReport = null;
        }
    }

    /**
     * Prepares the working folder off the UI thread. doInBackground returns null on success or one
     * of the error strings below, and onPostExecute turns that into a single OnCompletion call.
     */
    private static class LoadHTMLReport extends CancellableAsyncTask<Void, String, String> {
        /**
         * These texts go to OnCompletion.onError; the generator's handler shows a generic dialog
         * rather than the text itself.
         */
        private final static String errorMessage1 = "No HTML bundle available for provided Report Option.";
        private final static String errorMessage2 = "Unable to extract HTML bundle for provided Report Option.";
        private final static String errorMessage3 = "Unable to locate target HTML file in extracted HTML bundle.";
        private final static String errorMessage4 = "Unable to generate Customer XML.";
        private final static String errorMessage5 = "An error occurred while trying to generate the XML for the provided Report Option.";
        private final static String errorMessage6 = "Unable to locate extracted HTML bundle for provided Report Option.";

        private final Activity activity;
        private final HTMLReportGenerator generator;
        private final long customerId;
        private final PVONavItems navItem;
        private final ReportOption reportOption;
        private final int imageDisplayType;
        private final OnCompletion onCompletion;

        /**
         * Only the XML file name, relative to the working folder, and set only after the file is
         * fully written; while unset, onPostExecute treats the run as failed.
         */
        private String customerXMLFilePath;
        /**
         * Static, so it is shared by every instance: doLogic writes it just before creating each
         * task and doInBackground reads it into the XML.
         */
        private static String billOfLadingData;
        private final String workingHtmlPath;

        public interface OnCompletion {
            void onSuccess(ReportOption updatedReport, String newUrl);
            void onError(String errorMessage);
        }

        private LoadHTMLReport(final Activity activity, final HTMLReportGenerator generator, final long customerId, PVONavItems navItem, final ReportOption reportOption, final int imageDisplayType, final OnCompletion onCompletion) {
            super(activity);
            this.activity = activity;
            this.generator = generator;
            this.customerId = customerId;
            this.navItem = navItem;
            this.reportOption = reportOption;
            this.imageDisplayType = imageDisplayType;
            this.onCompletion = onCompletion;
            // Chosen on the UI thread and recorded at once on the generator, whose close() deletes
            // this run's folder even when the run fails. The trailing separator lets file names be
            // appended directly.
            this.workingHtmlPath = MMApplication.Reports_Generate_Location + UUID.randomUUID().toString() + File.separator;
            generator.currentWorkingHtmlPath = workingHtmlPath;
        }

        /**
         * Online, bundles are refreshed first and the report record is reread, since the download
         * may have changed its bundle location. Offline, the stored record is used as is. The
         * returned handle is whichever task starts first.
         */
        public static CancellableAsyncTask<?, ?, ?> doLogic(final HTMLReportGenerator generator, final Activity activity, final long customerId, final PVONavItems navItem, final ReportOption reportOption, final int imageDisplayType, final OnCompletion onCompletion) {
            final int pvoNavItemId = navItem.getNavItemID();

            if (BusinessRulesPVO.haveNetworkConnection(activity, true, true)) {
                return new DownloadHTMLReports(activity, true, new DownloadHTMLReports.OnFinishedListener() {
                    @Override
                    public void onFinish() {
                        // Reread after the download so the task sees the bundle location and
                        // target file just stored.
                        final ReportOption updatedReportOption = HTMLReportDao.getHTMLReportDataForReportType(MMDatabaseHelper.getSurveyDb(), reportOption.getReportTypeId());
                        switch (pvoNavItemId) {
                            case PVONavItemsUtil.SIRVA_TEXAS_NA_BOL:
                            case PVONavItemsUtil.SIRVA_TEXAS_A_BOL:
                            case PVONavItemsUtil.SIRVA_CA_A_BOL:
                            case PVONavItemsUtil.SIRVA_VIEW_BOL_ORIG:
                            case PVONavItemsUtil.SIRVA_CA_NA_BOL:
                            case PVONavItemsUtil.SIRVA_VIEW_BOL_DEST:{
                                // These nav items need the bill of lading info before the report is built
                                new SirvaGetBillOfLadingInfoTask(activity, customerId, new SirvaGetBillOfLadingInfoTask.OnSirvaBOLFinishedListener() {
                                    @Override
                                    public void onSirvaBOLFinished(String billOfLadingOutput) {
                                        billOfLadingData = billOfLadingOutput;
                                        new LoadHTMLReport(activity, generator, customerId, navItem, updatedReportOption, imageDisplayType, onCompletion).executeTask();
                                    }

                                    @Override
                                    public void onSirvaBOLError(String errorMessage) {
                                        BusinessRules.showMessageBox(activity, "BOL Unavailable", errorMessage, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                activity.finish();
                                            }
                                        });
                                    }
                                }).execute();
                                break;
                            }
                            default: {
                                // Reset so bill of lading data from an earlier run of a different
                                // nav item does not reach this report's XML.
                                billOfLadingData = "";
                                new LoadHTMLReport(activity, generator, customerId, navItem, updatedReportOption, imageDisplayType, onCompletion).executeTask();
                            }
                        }
                    }

                    // Flags the generator and reports a null error, which the generator treats as
                    // a silent stop: it dismisses the dialog without showing an error.
                    @Override
                    public void onCancelled(){
                        generator.isCancelled.set(true);
                        if(onCompletion != null){
                            onCompletion.onError(null);
                        }
                    }
                }).executeTask(reportOption.getReportTypeId());
            } else {
                return new LoadHTMLReport(activity, generator, customerId, navItem, reportOption, imageDisplayType, onCompletion).executeTask();
            }
        }

        /**
         * Each failure maps to one message: no record, no bundle location or no bundle file gives
         * errorMessage1; a failed unzip gives 2; a missing target file gives 3; empty XML gives 4;
         * an exception while building or writing the XML gives 5. A cancellation returns null
         * after flagging the generator.
         */
        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            if (reportOption != null) {
                if(this.isCancelled()){
                    this.generator.isCancelled.set(true);
                    return null;
                }

                File workDir = new File(workingHtmlPath);

                // The folder name is a fresh UUID, so this normally finds nothing; it clears any
                // leftovers so the unzip starts from an empty folder.
                if (workDir.exists()) {
                    BusinessRules.deleteRecursive(workDir);
                }

                workDir.mkdirs();

                if (!AndroidUtils.isStringNullOrEmpty(reportOption.getHtmlBundleLocation())) {

                    if(this.isCancelled()){
                        this.generator.isCancelled.set(true);
                        return null;
                    }

                    File fileBundle = new File(reportOption.getHtmlBundleLocation());
                    if (fileBundle.exists()) {
                        boolean returnVal;
                        try {
                            returnVal = ZipUtility.unzipFileToFolder(fileBundle, workDir);
                        } catch (IOException e) {
                            returnVal = false;
                        }
                        if (returnVal) {
                            File file = new File(workingHtmlPath + reportOption.getHtmlTargetFile());
                            if (file.exists()) {
                                boolean addImageLocationsToXML = AppFunctionality.addImageLocationsToXML(activity);
                                int reportId = reportOption.getReportTypeId();
                                // The auto inventory reports take wireframe ids from vehicle
                                // inventory, and the bulky inventory reports from bulky items. Any
                                // other report adds no wireframe images.
                                boolean vehicleTypeReport = (reportId == PVONavItemsUtil.AUTO_INVENTORY_ORIG) || (reportId == PVONavItemsUtil.AUTO_INVENTORY_DEST);
                                boolean bulkyItemTypeReport = (reportId == PVONavItemsUtil.BULKY_INVENTORY_REPORT_ORIG) || (reportId == PVONavItemsUtil.BULKY_INVENTORY_REPORT_DEST);

                                // Photos are copied, scaled to at most 200, only when the XML
                                // carries image locations and the display type is positive, which
                                // is also the withimages value in the URL.
                                if (addImageLocationsToXML && imageDisplayType > 0) {
                                    writeImagesToDirectory(ImageType.ALL, workDir, 200);
                                }

                                Collection<Integer> wireframeIds = null;
                                if (vehicleTypeReport) {
                                    wireframeIds = PVOAutoInventoryVehicleDao.getPVOVehicleWireframeTypes(MMDatabaseHelper.getSurveyDb(), customerId);
                                } else if (bulkyItemTypeReport) {
                                    wireframeIds = PVOBulkyInventoryItemDao.getPVOBulkyWireframeTypesForCustomer(MMDatabaseHelper.getSurveyDb(), (int) customerId);
                                }

                                if (wireframeIds != null) {
                                    for (int wireframeId : wireframeIds) {
                                        // Wireframe id 4 is handled on its own: bulky damage
                                        // photos are copied, scaled to 650, only when
                                        // AppFunctionality.isSirvaFlavor() is true, and nothing is
                                        // written otherwise. Every other id has its drawable saved
                                        // as a PNG under the same name.
                                        if (wireframeId == 4) {
                                            if (AppFunctionality.isSirvaFlavor()) {
                                                writeImagesToDirectory(ImageType.PVO_BULKY_DAMAGE, workDir, 650);
                                            }
                                        } else {
                                            Resources resources = activity.getResources();
                                            String wireframeName = PVOWireframeDamage.getWireframeName(wireframeId, true);
                                            int resourceId = resources.getIdentifier(wireframeName, "drawable", activity.getPackageName());
                                            // Decoding can yield null, hence the check before
                                            // recycle; recycling after the save frees each
                                            // bitmap's pixels before the next one in the loop.
                                            Bitmap map = BitmapFactory.decodeResource(resources, resourceId);
                                            BusinessRulesPVO.saveImageToFile(map, new File(workDir, wireframeName + ".png"));
                                            if (map != null) {
                                                map.recycle();
                                            }
                                        }
                                    }
                                }

                                // A random name gives each run a fresh file; only this name, not
                                // the full path, is recorded and later sent as xmlloc.
                                String xmlFilename = UUID.randomUUID().toString() + ".xml";

                                try {
                                    String xml = CustomerXML.customerToXML(MMDatabaseHelper.getSurveyDb(), customerId, navItem, activity, billOfLadingData, false);
                                    if (!AndroidUtils.isStringNullOrEmpty(xml)) {
                                        if(this.isCancelled()){
                                            this.generator.isCancelled.set(true);
                                            return null;
                                        }
                                        // getBytes uses the platform default charset, which is
                                        // UTF-8 on Android; the bytes are copied through a 1 MB
                                        // buffer into the working folder.
                                        InputStream in = new ByteArrayInputStream(xml.getBytes());
                                        File out = new File(workDir, xmlFilename);
                                        OutputStream output = null;
                                        try {
                                            output = new BufferedOutputStream(new FileOutputStream(out), 1024 * 1024);
                                            byte[] buffer = new byte[1024 * 1024];
                                            int counter;
                                            while ((counter = in.read(buffer)) != -1) {
                                                output.write(buffer, 0, counter);
                                            }
                                            output.flush();
                                        } finally {
                                            in.close();
                                            output.close();
                                        }

                                        // Recorded only after a complete write; an exception while
                                        // writing skips this line and yields errorMessage5
                                        // instead.
                                        customerXMLFilePath = xmlFilename;
                                    } else {
                                        result = errorMessage4;
                                    }
                                } catch (Exception e) {
                                    result = errorMessage5;
                                }

                            } else {
                                result = errorMessage3;
                            }
                        } else {
                            result = errorMessage2;
                        }
                    } else {
                        result = errorMessage1;
                    }
                } else {
                    result = errorMessage1;
                }
            } else {
                result = errorMessage1;
            }

            return result;
        }

        /**
         * The screen stays on while the task runs, and onPostExecute turns this off before
         * anything else.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            AndroidUtils.enableKeepScreenOn(activity);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            AndroidUtils.disableKeepScreenOn(activity);
            if(this.isCancelled()){
                generator.isCancelled.set(true);
                return;
            }

            // A null result with no recorded XML name becomes errorMessage6, so success is never
            // reported without the XML file.
            if (AndroidUtils.isStringNullOrEmpty(customerXMLFilePath) && AndroidUtils.isStringNullOrEmpty(s)) {
                s = errorMessage6;
            }

            if (!AndroidUtils.isStringNullOrEmpty(s)) {
                if (onCompletion != null) {
                    onCompletion.onError(s);
                }
                return;
            }

            if (onCompletion != null) {
                try {
                    // For example, report type 12, XML "a b.xml" and display type 1 give
                    // "<folder>report.html?id=12&xmlloc=a+b.xml&withimages=1". Locale.US keeps the
                    // digits ASCII. UTF-8 is a charset every Java platform must support, so the
                    // catch is not expected to run.
                    String urlWithParams = workingHtmlPath + reportOption.getHtmlTargetFile() + "?" +
                            String.format(Locale.US, "id=%d&xmlloc=%s&withimages=%d",
                                    reportOption.getReportTypeId(),
                                    URLEncoder.encode(customerXMLFilePath, "UTF-8"),
                                    this.imageDisplayType);

                    onCompletion.onSuccess(reportOption, urlWithParams);
                } catch (UnsupportedEncodingException e) {
                    onCompletion.onError("Unable to encode XML file path for HTML reports.");
                    return;
                }
            }
        }

        /**
         * Looks up the customer's images of the given type, skips entries whose file is missing,
         * and writes a scaled copy of each into the working folder, using maxSize as the size
         * limit.
         */
        private void writeImagesToDirectory(short imageType, File workDir, int maxSize) {
            List<Image> imageList = ImageDao.getImages(MMDatabaseHelper.getSurveyDb(), customerId, imageType);
            if (imageList != null) {
                for (Image image : imageList) {
                    File imageFile = new File(image.getPath());
                    if (imageFile.exists()) {
                        ImagesUtility.scaleImageToNewFile(image.getPath(), workDir.getPath(), maxSize);
                    }
                }
            }
        }
    }


    protected void errorGeneratingOnlineReports() {
        new AlertDialog.Builder(mActivity).setTitle("Error").setMessage("An error occurred trying to generate online reports.  Please verify your network connection and try again.").setPositiveButton("Ok", null).show();
    }

    /**
     * For example, "HTML" gives "generate HTML reports" and null gives "generate reports".
     */
    protected void errorGeneratingReports(String type) {
        new AlertDialog.Builder(mActivity).setTitle("Error").setMessage(String.format("An error occurred trying to generate %s.  Please verify your network connection and try again.", type == null ? "reports" : type + " reports")).setPositiveButton("Ok", null).show();
    }

    @SuppressWarnings("unused")
    public class HtmlJSInterface {
        private String html;

        @JavascriptInterface
        public void sendData(String arg, String value) {
            HtmlDynamicField field = new HtmlDynamicField(arg, value);
            Toast.makeText(mActivity, "Tag:" + arg + " Data:" + value, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void captureSignature(String id) {
            Toast.makeText(mActivity, "SignatureID:" + id, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void setCapsKeyboard() {
            Toast.makeText(mActivity, "SetCapsKeyboard", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * parseTag splits a tag on underscores by position: "weight_3_12" gives fieldName "weight",
     * vanlineId 3 and reportId 12. Fewer than three parts throws ArrayIndexOutOfBoundsException,
     * and non-numeric parts throw NumberFormatException.
     */
    private class HtmlDynamicField {
        String tag;
        String html;
        String fieldName;
        int vanlineId;
        int reportId;

        final int FIELD_NAME = 0;
        final int VANLINE_ID = 1;
        final int REPORT_ID = 2;

        HtmlDynamicField(String tag, String html) {
            this.tag = tag;
            this.html = html;
        }

        private void parseTag(String tag) {
            String[] parts = tag.split("_");
            fieldName = parts[FIELD_NAME];
            vanlineId = Integer.parseInt(parts[VANLINE_ID]);
            reportId = Integer.parseInt(parts[REPORT_ID]);
        }
    }

    /**
     * Adds no behavior over WebView.
     */
    private class ReportWebView extends WebView {
        public ReportWebView(Context context) {
            super(context);
        }
    }

    /**
     * Called once per run, after the PDF is written and CURRENT_DOCUMENT_URL holds its path; it is
     * not called on the "nopdf" path, on error or after a cancel.
     */
    public interface OnFinishedListener {
        void onFinish();
    }
}
