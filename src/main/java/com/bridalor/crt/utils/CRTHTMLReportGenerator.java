/*
 * Builds a PDF of a report from an HTML template. beginGatheringHTMLReport shows a progress
 * dialog, builds an invisible WebView and starts LoadHTMLReport, which on a background thread
 * unzips the report type's HTML bundle into a fresh UUID-named folder and writes the report's XML
 * beside it. Back on the UI thread the page URL, carrying the report type ID and XML file name as
 * query parameters, is loaded into the WebView; when the page finishes,
 * GeneratePdfFromWebViewUtility prints it to report.pdf, the PDF path replaces
 * CURRENT_DOCUMENT_URL and the listener is told. Failures dismiss the dialog and show an error
 * alert, and close() deletes the working folder and clears the WebView.
 */
package com.bridalor.crt.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.radaee.pdf.Document;
import com.bridalor.crt.data.access.CRTHTMLReportDao;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.data.model.ReportOption;
import com.bridalor.crt.utils.nonCRTutils.GeneratePdfFromWebViewUtility;
import com.bridalor.crt.utils.nonCRTutils.ZipUtility;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class CRTHTMLReportGenerator implements Closeable
{
    private static String TAG = "HTMLGenerator";
    private WebView htmlWebView;
    private boolean isHtmlReport = false;
    /**
     * Holds the HTML page path with its query while loading, and the PDF path once conversion
     * succeeds.
     */
    public String CURRENT_DOCUMENT_URL = "";
    private ProgressDialog progDlg;
    private Document m_doc;
    /**
     * Static, written when a task is created on the UI thread. Each task keeps its own copy, and
     * beginGatheringHTMLReport copies it into currentWorkingHtmlPath so that close() removes the
     * folder from this instance's own run.
     */
    private static String CURRENT_WORKING_HTML_PATH = "";
    /**
     * This instance's own working folder, deleted by close() and at the start of the next run.
     */
    private String currentWorkingHtmlPath = "";
    private GeneratePdfFromWebViewUtility generateHtmlReport = null;
    private Context _context;
    private ReportOption webReport;
    private static boolean isEnding;
    private int reportType;
    /**
     * Static, so shared by every generator: cleared when a run starts or its page is handed over,
     * and set once its PDF is written.
     */
    private static boolean hasLoaded;
    private CRTReport report;
    private OnFinishedListener onFinishedListener;

    public CRTHTMLReportGenerator(Context context, Document rdoc, ProgressDialog dlg, int reportType, CRTReport report)
    {
        _context = context;
        m_doc = rdoc;
        progDlg = dlg;
        this.reportType = reportType;
        this.report = report;

        // Loaded here and again at the start of each run; supportsHTMLReports checks whichever
        // copy was loaded last.
        webReport = CRTHTMLReportDao.getHTMLReportDataForReportType(_context, reportType);
    }

    public String getCurrentDocumentURL()
    {
        return CURRENT_DOCUMENT_URL;
    }

    public Document getMdoc()
    {
        return m_doc;
    }

    public ReportOption getWebReport()
    {
        return webReport;
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Runs close() when the object is collected without an explicit close.
        close();
        super.finalize();
    }

    @Override
    public void close() throws IOException
    {
        // Any exception is swallowed, so close() does not throw despite its signature.
        try
        {
            File toClose = new File(currentWorkingHtmlPath);
            if(toClose.exists())
                CRTUtils.deleteRecursive(toClose);

            if(htmlWebView != null)
            {
                htmlWebView.clearHistory();
                htmlWebView.clearCache(true);
            }
        }
        catch(Exception e)
        {
            //Deliberately ignored
        }
    }

    public void beginGatheringHTMLReport(final OnFinishedListener onFinishedListener)
    {
        // Re-reads the report option so each run uses the currently stored bundle data.
        webReport = CRTHTMLReportDao.getHTMLReportDataForReportType(_context, reportType);

        this.onFinishedListener = onFinishedListener;

        // Dismisses a dialog left from an earlier run so only one is showing.
        if(progDlg != null && progDlg.isShowing())
            progDlg.dismiss();

        progDlg = ProgressDialog.show(_context, "", "Generating Report...", true);

        hasLoaded = false;

        CURRENT_DOCUMENT_URL = "";

        isHtmlReport = true;

        // A new WebView for each run; it is never added to a layout in this code and stays
        // invisible, serving only to render the page for printing.
        htmlWebView = new WebView(_context);
        htmlWebView.getSettings();
        htmlWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Fixed small font sizes, together with text zoom pinned at 100 percent, keep the rendered
        // layout independent of font and zoom settings.
        htmlWebView.getSettings().setMinimumFontSize(1);
        htmlWebView.getSettings().setDefaultFontSize(3);
        htmlWebView.getSettings().setDefaultFixedFontSize(3);
        htmlWebView.getSettings().setDefaultTextEncodingName("utf-8");
        htmlWebView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            htmlWebView.getSettings().setTextZoom(100);
        }

        htmlWebView.setId(CRTUtils.generateUniqueViewId());
        htmlWebView.setVisibility(View.INVISIBLE);

        // Removes the folder from an earlier run on this instance before a new one is chosen.
        File previousWorkingFolder = new File(currentWorkingHtmlPath);
        if(previousWorkingFolder.exists())
            CRTUtils.deleteRecursive(previousWorkingFolder);

        // The task's constructor runs here, synchronously, and the callbacks below run later on
        // the UI thread after doInBackground finishes.
        LoadHTMLReport.doLogic(_context, webReport, report, new LoadHTMLReport.OnCompletion()
        {
            @Override
            public void onSuccess(ReportOption webReport, String documentUrl)
            {
                hasLoaded = false;

                CRTHTMLReportGenerator.this.webReport = webReport;

                CURRENT_DOCUMENT_URL = documentUrl;



                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    htmlWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                }
                htmlWebView.getSettings().setJavaScriptEnabled(true);
                htmlWebView.getSettings().setBuiltInZoomControls(true);
                htmlWebView.getSettings().setAllowFileAccess(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    htmlWebView.getSettings().setAllowFileAccessFromFileURLs(true);
                    htmlWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                }



                // The client is attached before loadUrl so that onPageFinished is not missed.
                htmlWebView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        super.onPageFinished(view, url);

                        // The output path is fixed, so every run writes over the same report.pdf
                        // in the app's external files folder.
                        generateHtmlReport = new GeneratePdfFromWebViewUtility(_context, view, _context.getExternalFilesDir(null) + "/report.pdf",
                                CRTHTMLReportGenerator.this.webReport.getPageSize(), new GeneratePdfFromWebViewUtility.OnCompletion()
                        {
                            @Override
                            public void onSuccess(String filePath)
                            {
                                if (progDlg != null && progDlg.isShowing())
                                    progDlg.dismiss();

                                // Callers read this PDF path through getCurrentDocumentURL once
                                // onFinish is called.
                                CURRENT_DOCUMENT_URL = filePath;


                                CRTHTMLReportGenerator.hasLoaded = true;
                                // Uses the listener passed to beginGatheringHTMLReport, which must
                                // be non-null.
                                onFinishedListener.onFinish();
                            }

                            @Override
                            public void onError(String exceptionMessage)
                            {
                                if (progDlg != null && progDlg.isShowing())
                                    progDlg.dismiss();

                                errorGeneratingReports("HTML");
                            }
                        });

                        generateHtmlReport.createPdfFile();
                    }


                });

                // For target "index.html" and report type 7 the URL ends in
                // "<uuid>/index.html?id=7&xmlloc=<uuid>.xml".
                htmlWebView.loadUrl("file://" + CURRENT_DOCUMENT_URL);
            }

            @Override
            public void onError(String exceptionMessage)
            {
                if (progDlg != null && progDlg.isShowing())
                    progDlg.dismiss();

                errorGeneratingReports("HTML");
            }
        });

        // Records this run's folder, chosen when the task was created above.
        currentWorkingHtmlPath = CURRENT_WORKING_HTML_PATH;
    }

    /**
     * doInBackground returns null on success or an error message on failure, and onPostExecute
     * turns that into exactly one onCompletion call.
     */
    private static class LoadHTMLReport extends AsyncTask<Void, String, String>
    {
        public interface OnCompletion
        {
            void onSuccess(ReportOption option, String reportUrl);

            void onError(String exceptionMessage);
        }

        private final Context context;
        private final ReportOption reportOption;
        private final OnCompletion onCompletion;
        /**
         * Set only at the very end of a successful doInBackground and read in onPostExecute on the
         * UI thread.
         */
        private String customerXMLFilePath;
        private CRTReport report;
        private final String workingHtmlPath;


        private LoadHTMLReport(Context context, ReportOption reportOption, CRTReport report, OnCompletion onCompletion)
        {
            this.context = context;
            this.reportOption = reportOption;
            this.onCompletion = onCompletion;
            this.report = report;
            // Chosen on the UI thread so the generator can record this run's folder.
            this.workingHtmlPath = CRTUtils.getCRTHTMLLocation(context) + UUID.randomUUID().toString() + File.separator;
            CRTHTMLReportGenerator.CURRENT_WORKING_HTML_PATH = workingHtmlPath;
        }

        public static void doLogic(Context context,
                                   ReportOption reportOption,
                                   CRTReport report,
                                   OnCompletion onCompletion)
        {
            LoadHTMLReport action = new LoadHTMLReport(context, reportOption, report, onCompletion);
            // execute must be called on the UI thread; doInBackground then runs on a worker
            // thread.
            action.execute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            //ensure there is an option set
            if (reportOption == null)
                return "No HTML bundle available for provided Report Option. Report Option Null.";

            //extract the zip to a fresh working folder


            File fromPath = new File(workingHtmlPath);
            boolean extracted;
            // A leftover folder with the same name is emptied before being recreated.
            if (fromPath.exists())
                CRTUtils.deleteRecursive(fromPath);

            fromPath.mkdirs();

            if (CRTUtils.isStringNullOrEmpty(reportOption.getHtmlBundleLocation()))
                return "No HTML bundle available for provided Report Option. Bundle Location Null or Empty.";

            File bundleFile = new File(reportOption.getHtmlBundleLocation());
            if (!bundleFile.exists())
                return "No HTML bundle available for provided Report Option. Zip bundle does not exist";

            try
            {
                extracted = ZipUtility.unzipFileToFolder(bundleFile, fromPath);
            }
            catch (IOException e)
            {
                return "Unable to extract HTML bundle for provided Report Option.";
            }

            if (!extracted)
                return "Unable to extract HTML bundle for provided Report Option.";


            // The target file name is resolved inside the extracted folder, so it must be a path
            // relative to the bundle's root.
            if (!(new File(workingHtmlPath + reportOption.getHtmlTargetFile()).exists()))
                return "Unable to locate target HTML file in extracted HTML bundle. Target file does not exist.";

            // now perform the xml generation
            String path = UUID.randomUUID().toString() + ".xml";

            try
            {
                // A null or empty XML string is treated as a failure below.
                String customerXML = report.writeToXML(context);

                if (CRTUtils.isStringNullOrEmpty(customerXML))
                    return "Unable to generate Customer XML.";


                // getBytes uses the platform default charset, which is UTF-8 on Android.
                InputStream fileInputStream = new ByteArrayInputStream(customerXML.getBytes());

                File outputFile = new File(fromPath, path);

                // Copies in chunks of 1 MiB until read returns -1.
                final int bufferSize = 1024 * 1024;
                BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(outputFile), bufferSize);
                try
                {
                    byte[] buffer = new byte[bufferSize];
                    int i;
                    while ((i = fileInputStream.read(buffer)) != -1)
                    {
                        fos.write(buffer, 0, i);
                    }
                    fos.flush();
                }
                finally
                {
                    // Both streams are closed even if a write fails; the outer catch then maps any
                    // exception to one message.
                    fileInputStream.close();
                    fos.close();
                }

            }
            catch (Exception e)
            {
                return "An error occurred while trying to generate the XML for the provided Report Option.";
            }

            // Keeps only the file name, not the full path; that name is what goes into xmlloc.
            customerXMLFilePath = path;

            return null;
        }

        @Override
        protected void onPostExecute(String exception)
        {
            super.onPostExecute(exception);

            // A run that returned no message but set no XML name is still reported as an error.
            if (CRTUtils.isStringNullOrEmpty(customerXMLFilePath) && CRTUtils.isStringNullOrEmpty(exception))
                exception = "Unable to locate extracted HTML bundle for provided Report Option. XML File Path is null or empty.";

            if (!CRTUtils.isStringNullOrEmpty(exception))
            {
                if (onCompletion != null)
                    onCompletion.onError(exception);

                return;
            }
            else
            {
                if (onCompletion != null)
                {
                    try
                    {
                        String targetPath = workingHtmlPath + reportOption.getHtmlTargetFile();
                        // The XML name is URL-encoded; for report type 12 the query is
                        // "?id=12&xmlloc=<uuid>.xml".
                        String path = targetPath + String.format("?id=%d&xmlloc=%s", reportOption.getReportTypeId(), URLEncoder.encode(customerXMLFilePath, "UTF-8"));
                        onCompletion.onSuccess(reportOption, path);
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // UTF-8 is always available, but the checked exception must still be
                        // caught.
                        onCompletion.onError("Unable to encode XML file path for HTML reports.");
                    }
                }
            }
        }
    }

    public interface OnFinishedListener
    {
        void onFinish();
    }

    /**
     * True only on API 19 or later, with a stored option whose HTML flag is set, and with either a
     * local bundle file or a network connection; for example, an HTML-enabled option with no
     * bundle gives false while offline.
     */
    public boolean supportsHTMLReports()
    {
        boolean buildRequirementMet = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        boolean reportOptionsAvailable = webReport != null;

        boolean reportSupportsHTML = false;
        boolean internetOrCarbonites = false;

        if (reportOptionsAvailable)
        {
            reportSupportsHTML = webReport.isHtmlSupported();
            internetOrCarbonites = webReport.hasHtmlBundleFile() || CRTUtils.haveNetworkConnection(_context, true, true);
        }

        return buildRequirementMet && reportOptionsAvailable && reportSupportsHTML && internetOrCarbonites;
    }

    /**
     * Drops the dialog and converter references; callbacks that run afterwards check progDlg for
     * null before dismissing it.
     */
    public void onStop()
    {
        if (progDlg != null && progDlg.isShowing())
        {
            progDlg.dismiss();
            progDlg = null;
        }

        if (generateHtmlReport != null)
        {
            generateHtmlReport = null;
        }


    }

    /**
     * A null format yields "...generate reports.", while "HTML" yields "...generate HTML
     * reports.".
     */
    protected void errorGeneratingReports(String format)
    {
        new AlertDialog.Builder(_context)
                .setTitle("Error")
                .setMessage(
                        String.format(
                                "An error occurred trying to generate %s.  Please verify your network connection and try again."
                                , (format == null ? "reports" : format + " reports")))
                .setPositiveButton("Ok", null)
                .show();
    }

    /**
     * Same alert with a fixed message naming online reports.
     */
    protected void errorGeneratingOnlineReports()
    {
        new AlertDialog.Builder(_context)
                .setTitle("Error")
                .setMessage("An error occurred trying to generate online reports.  Please verify your network connection and try again.")
                .setPositiveButton("Ok", null)
                .show();
    }
}
