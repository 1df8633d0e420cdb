/*
 * For each positive report type id passed to execute, fetches the report's option over SOAP and
 * keeps it if its HTML is supported. In update mode it also skips any report whose stored HTML
 * revision equals the fetched one. It then downloads each kept report's HTML bundle into a folder
 * named after the id and saves the option, now pointing at the local file, through
 * CRTHTMLReportDao. Progress goes out as (current, total) pairs to an optional bar and text view,
 * and the listener fires when the task completes. A failure on one report is swallowed, so the
 * other reports still run.
 */
package com.bridalor.crt.utils.nonCRTutils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridalor.crt.Base64;
import com.bridalor.crt.data.access.CRTHTMLReportDao;
import com.bridalor.crt.data.model.ReportOption;
import com.bridalor.crt.utils.CRTUtils;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DownloadHTMLReports extends AsyncTask<Integer, Integer, Boolean> {

    private ProgressBar splashReportOptionsProgressBar = null;
    private TextView splashTextView3 = null;
    /**
     * Filled from the execute arguments in doInBackground; duplicate ids are kept and fetched
     * twice.
     */
    private List<Integer> reportTypeIDs = new ArrayList<>();
    private Context appCtx;
    private final boolean isUpdateOnly;
    private final OnFinishedListener onFinishedListener;

    public interface OnFinishedListener{
        void onFinish();
    }

    public DownloadHTMLReports(Context ctx, ProgressBar progressBar, TextView textView, boolean isUpdateOnly, OnFinishedListener onFinishedListener){
        appCtx = ctx;
        this.isUpdateOnly = isUpdateOnly;
        this.onFinishedListener = onFinishedListener;

        splashReportOptionsProgressBar = progressBar;
        splashTextView3 = textView;

    }

    /**
     * Variant with no progress views, for background runs.
     */
    public DownloadHTMLReports(Context ctx, boolean isUpdateOnly, OnFinishedListener onFinishedListener){
        this(ctx, (ProgressBar)null, (TextView)null, isUpdateOnly, onFinishedListener);
    }

    /**
     * Variant that always downloads every supported report, whatever revision is stored.
     */
    public DownloadHTMLReports(Context ctx, ProgressBar progressBar, TextView textView, OnFinishedListener onFinishedListener){
        this(ctx, progressBar, textView, false, onFinishedListener);
    }

    @Override
    protected void onPostExecute(Boolean b) {

        if (splashTextView3 != null) {
            // The same text is set whether doInBackground returned true or false.
            splashTextView3.setText("Downloaded Reports");
        }

        if (onFinishedListener != null){
            onFinishedListener.onFinish();
        }

    }

    @Override
    protected void onProgressUpdate(Integer... progress){
        // Expects exactly the (current, total) pairs that doInBackground publishes.
        if (progress == null || progress.length < 2) return;

        // current report number and total report count
        int i = progress[0];
        int totalIndicator = progress[1];

        if (splashReportOptionsProgressBar != null) {
          // Example: 3 of 4 gives 75. The initial (0, 0) published for an empty list gives 0f/0 =
          // NaN, which the int cast turns into 0.
          splashReportOptionsProgressBar.setProgress((int)(((float) i / totalIndicator) * 100.0));
        }

        if (splashTextView3 != null) {
            splashTextView3.setText("Downloading Report " + i + " of " + totalIndicator);
        }

    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        try {
            List<ReportOption> results = new ArrayList<>();
            //we are expecting a list of ints here
            if (params != null && params.length > 0){
                for (Integer param : params){
                    // Null and non-positive ids are dropped.
                    if (param != null && param > 0){
                        reportTypeIDs.add(param);
                    }
                }
            }

            for (Integer reportTypeID : reportTypeIDs) {
                try {
                    ReportOption reportOption = getReportOptionForReportType(reportTypeID);
                    // A report is skipped only when a stored copy exists and has the same HTML
                    // revision as the fetched one.
                    if (isUpdateOnly){
                        ReportOption existingHTMLReportData = CRTHTMLReportDao.getHTMLReportDataForReportType(appCtx, reportOption.getReportTypeId());
                        if (existingHTMLReportData != null) {
                            if (existingHTMLReportData.getHtmlRevision() == reportOption.getHtmlRevision()){
                                continue;
                            }
                        }
                    }
                    if (reportOption != null && reportOption.isHtmlSupported()) {
                        reportOption.setReportTypeId(reportTypeID);

                        results.add(reportOption);
                    }
                } catch (Exception ignored) {
                }
            }

            // Publishes "0 of total" before any bundle is downloaded, so the bar starts at zero.
            publishProgress(0, results.size());

            if (results.size() > 0) {
                // The counter is 1-based and advances even when a report fails, so later reports
                // keep their position in "i of total".
                int id = 1;
                for (ReportOption option : results) {
                    try {
                        // Example: bundle location B and report id 12 give directory "B12/". The
                        // file name is the last path segment of the remote bundle location.
                        String directory = CRTUtils.getCRTReportBundleLocation(appCtx) + String.valueOf(option.getReportTypeId()) + "/";
                        File localFile = new File(option.getHtmlBundleLocation());
                        String fileName = localFile.getName();

                        File directoryFile = new File(directory);
                        if (!directoryFile.exists()) {
                            directoryFile.mkdirs();
                        }

                        File destinationFile = new File(directory + fileName);

                        // Any earlier copy is deleted so the download writes a fresh file.
                        if (destinationFile.exists()) {
                            destinationFile.delete();
                        }

                        // Runs on this worker thread and blocks until the bundle is saved. With no
                        // views or listener, only the Boolean result counts, and a false or null
                        // result throws, skipping this report.
                        DownloadFileAsync downloadFileAsync = new DownloadFileAsync(appCtx, null, null, null, "Application Data");
                        if (!Boolean.TRUE.equals(downloadFileAsync.doInBackground(new URI(option.getHtmlBundleLocation()), new File(directoryFile, fileName).toURI())))
                            throw new java.io.IOException("Report bundle download failed");

                        // The stored option points at the local copy instead of the remote
                        // location.
                        option.setHtmlBundleLocation(directory + fileName);

                        CRTHTMLReportDao.saveHTMLReport(appCtx, option);

                        // Published only after a successful save; failed reports publish nothing.
                        publishProgress(id, results.size());
                    } catch (Exception ignored) {
                    }

                    id++;
                }
            }

        } catch (Exception ignored){
            // This result does not reach the UI, because onPostExecute ignores its argument.
            return false;
        }
        return true;
    }

    /**
     * Returns the first parsed option when its HTML is supported, with its id set to reportTypeId.
     * Otherwise, or on any exception in the SOAP call, decoding or parsing, it returns null.
     */
    private static ReportOption getReportOptionForReportType(int reportTypeId){
        ReportOption reportOption = null;
        try
        {
            SoapObject request = new SoapObject("http://syrario.com/PrinterInTheSky/", "GetPVOReport");
            request.addProperty("vanLineId", 18);
            request.addProperty("reportID", reportTypeId);
            request.addProperty("customReportsPassword", "");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(getReportsUrl());
            androidHttpTransport.call("http://syrario.com/PrinterInTheSky/GetPVOReport", envelope);

            // skip the first 21 characters of the decoded response before parsing
            byte[] rawXmlBytes = Base64.decode(envelope.getResponse().toString());
            String rawXml = (new String(rawXmlBytes)).substring(21);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(rawXml));

            // Only the first element of the parsed array is used.
            ReportOption[] reportOptions = ReportOptionXML.getReportOptionsFromXML(parser);

            if (reportOptions != null && reportOptions.length > 0 && reportOptions[0].isHtmlSupported()){
                // set the report type id on the parsed option
                reportOptions[0].setReportTypeId(reportTypeId);
                reportOption = reportOptions[0];
            }

        }
        catch (Exception ignored)
        {
        }
        return reportOption;

    }

    /**
     * Delegates to PrintReportAdapter, so both classes use the same endpoint.
     */
    public static String getReportsUrl() {
        return PrintReportAdapter.getPVOReportUrl();
    }

}
