/*
 * Downloads one SIRVA report page as a PDF into the document library on a background thread and
 * records it in the survey database. onPreExecute locks the screen orientation and shows a percent
 * dialog. doInBackground picks a free file name, requests the page by its ID and the customer's
 * brand, decodes the base64 page from the JSON reply, and saves both the file and the entry.
 * onPostExecute closes the dialog, unlocks orientation and hands the result to the listener, which
 * is null on success and an error message otherwise.
 */
package com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;

import com.syrario.igcmobilemover.AndroidUtils;
import com.bridalor.crt.Base64;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.DocumentLibraryDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.DocLibraryEntry;
import com.syrario.igcmobilemover.datamodel.VanLine;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SirvaGetSistrsReportTask extends AsyncTask<Void, Integer, String> {

    private final String PATH_TO_METHOD = "/AISyncService/api/sync/GetSistrsReportPage";
    /**
     * Built once per task from the configured sync base URL plus the fixed method path;
     * doInBackground adds the query string.
     */
    private final String SIRVA_REPORT_BY_REQUEST_URL = BusinessRules.getSirvaSyncUrl() + PATH_TO_METHOD;
    private final Activity mActivity;
    private final OnFinishedListener onFinishedListener;
    /**
     * Read from the entry in the constructor, so docLibEntry must not be null; it is used to look
     * up the customer whose brand goes into the request.
     */
    private final long customerId;
    private DocLibraryEntry docLibraryEntry;
    private ProgressDialog progDlg;

    public SirvaGetSistrsReportTask(Activity activity, DocLibraryEntry docLibEntry, OnFinishedListener onFinishedListener) {
        this.mActivity = activity;
        this.onFinishedListener = onFinishedListener;
        this.docLibraryEntry = docLibEntry;
        customerId = this.docLibraryEntry.getCustomerID();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Lock screen orientation to current orientation while the document is downloading.
        AndroidUtils.lockScreenOrientation(mActivity);
        // The dialog's maximum of 100 matches the whole-number percent values sent through
        // publishProgress.
        this.progDlg = new ProgressDialog(mActivity);
        this.progDlg.setTitle("Downloading Document");
        this.progDlg.setMessage("Please wait while your document is downloaded...");
        this.progDlg.setIndeterminate(false);
        this.progDlg.setMax(100);
        this.progDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progDlg.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        InputStream is = null;
        HttpURLConnection connection = null;

        try {

            File sdCard = new File(MMApplication.sd_Card_Location);
            if (!sdCard.exists()) {
                sdCard.mkdirs();
            }
            File docLibraryFolder = new File(MMApplication.doc_library_location);
            if (!docLibraryFolder.exists()) {
                docLibraryFolder.mkdirs();
            }

            // The customer's brand code is turned into the string sent as the brand query
            // parameter, next to the entry's page ID.
            Customer customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customerId);
            String brand = VanLine.getBrandStringForXMLRequests(customer.getQpdBrand());
            String SirvaURLWithParams = SIRVA_REPORT_BY_REQUEST_URL + String.format(Locale.US, "?reportPageId=%s&brand=%s",
                    docLibraryEntry.getSirvaPageID(),
                    brand
            );

            Log.wtf("SirvaURLWithParams", SirvaURLWithParams);

            URL url = new URL(SirvaURLWithParams);
            String docName = docLibraryEntry.getSirvaPageID() + ".pdf";
            // The page ID becomes the file name, so a value holding a path separator gives a name
            // that differs from its own getName; this is thrown as an IOException and turned into
            // the returned message.
            if (!new File(docName).getName().equals(docName)) {
                throw new IOException("Invalid document name: " + docName);
            }

            //check to see if a doc with the same name already exists in the doc library.  if so, an incremented number will
            //be concatenated to the name of the doc being downloaded, similar to renaming a downloaded file on your computer.
            File checkFileExists = new File(MMApplication.doc_library_location + docName);
            if (checkFileExists.exists()) {

                String fileName = null;
                String ext = null;

                if (docName.contains(".")) {
                    fileName = docName.substring(0, docName.lastIndexOf("."));
                } else {
                    fileName = docName;
                }
                if (docName.contains(".")) {
                    ext = docName.substring(docName.lastIndexOf("."));
                }

                // Numbering starts at 2 and climbs until a free name is found; for example, with
                // A1.pdf and A1(2).pdf already present, the file is saved as A1(3).pdf.
                int i = 2;
                File file2 = new File(MMApplication.doc_library_location + fileName + "(" + String.valueOf(i) + ")" + (ext == null ? "" : ext));
                while (file2.exists()) {
                    i++;
                    file2 = new File(MMApplication.doc_library_location + fileName + "(" + String.valueOf(i) + ")" + (ext == null ? "" : ext));
                }

                docName = file2.getName();
            }

            // The path and saved time are set on the entry before the request, but the entry
            // reaches the database only after the file is written, so a failed download stores
            // nothing.
            docLibraryEntry.setDocPath(MMApplication.doc_library_location + docName);
            docLibraryEntry.setSavedDate(new Time());
            docLibraryEntry.getSavedDate().setToNow();

            Log.wtf("DownloadSirvaDoc", "Path: " + docLibraryEntry.getDocPath());
            Log.wtf("DownloadSirvaDoc", "Name: " + docLibraryEntry.getDocName());

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            connection.connect();
            final int INPUTSTREAM_BUFFER = 1024;

            int responseCode = connection.getResponseCode();
            Log.wtf("DocLibrarySirvaLibEntry", "Response code from SIRVA_DOC_LIB_URL : " + responseCode);

            String contentEncoding = connection.getHeaderField("Content-Encoding");
            // The header is compared case-insensitively and only gzip is unwrapped; a gzipped body
            // must pass through GZIPInputStream before it can be read as text.
            boolean zipped = contentEncoding != null && contentEncoding.toLowerCase().contains("gzip");

            Log.wtf("Encoding & Gzipped", contentEncoding + "  " + String.valueOf(zipped));

            // Any other status skips reading the body and returns a message holding the code.
            if (responseCode == HttpURLConnection.HTTP_OK) {

                // This is -1 when the server sends no length, and the progress check below then
                // stays silent.
                int fileLength = connection.getContentLength();

                Log.wtf("DownloadSirvaDoc", "File length is " + fileLength);

                if (zipped) {
                    is = new GZIPInputStream(connection.getInputStream());
                } else {
                    is = connection.getInputStream();
                }

                long totalRead = 0;
                InputStreamReader reader = new InputStreamReader(is);
                StringWriter writer = new StringWriter();

                char[] readBuffer = new char[INPUTSTREAM_BUFFER];
                int bytesRead;

                // read returns -1 at the end of the stream, which ends the loop.
                while ((bytesRead = reader.read(readBuffer)) > 0) {
                    totalRead += bytesRead;
                    // Progress is a percent of the reported Content-Length, shown only when the
                    // length is known and the body is not gzipped. For example, 512 of
                    // 2048 read gives 25.
                    if (fileLength > 0 && !zipped) {
                        publishProgress((int) ((totalRead * 100) / fileLength));
                    }

                    writer.write(readBuffer, 0, bytesRead);
                }
                // The whole body must be a JSON object with a base64Page string; if it is missing,
                // getString throws and the catch returns its message instead of writing a file.
                JSONObject responseJSON = new JSONObject(writer.toString());
                String base64PDF = responseJSON.getString("base64Page");

                byte[] docAsByteArray = Base64.decode(base64PDF);
                // The decoded bytes are written under the name chosen above, which may carry a (n)
                // suffix; the output is closed in finally even if the write fails.
                OutputStream fileOutputStream = new FileOutputStream(MMApplication.doc_library_location + docName);
                try {
                    fileOutputStream.write(docAsByteArray);
                    //close the output and input streams.
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
                is.close();

                // Reached only after the file write succeeded, so a stored entry points at a file
                // that was written.
                DocumentLibraryDao.saveDocLibraryEntry(MMDatabaseHelper.getSurveyDb(), docLibraryEntry);
            } else {
                return "The server answered " + responseCode + ".";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to toString when the exception has no message, so any failure yields a
            // non-null result that the listener can tell apart from success.
            return e.getMessage() == null ? e.toString() : e.getMessage();
        } finally {
            // Closes the stream again on every path, which covers exceptions thrown before the
            // explicit close above; the connection is dropped whether or not the download worked.
            IOUtils.closeQuietly(is);
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the UI thread with the percent from doInBackground as its only value.
        super.onProgressUpdate(progress);
        //Set the current progress on the progress dialog
        this.progDlg.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground. It dismisses the dialog and unlocks
        // orientation for both success and failure before the optional listener gets the result.
        super.onPostExecute(result);
        this.progDlg.dismiss();
        AndroidUtils.unlockScreenOrientation(mActivity);

        if (onFinishedListener != null) {
            onFinishedListener.onFinished(result);
        }
    }

    /**
     * Builds a JSON object of customer, driver and device values, with the CRM login nested under
     * ReloSettings. A JSONException while filling either object is printed, and the partly filled
     * object is still returned.
     */
    private String getSirvaReportJSON() {

        SQLiteDatabase dbInstance = MMDatabaseHelper.getSurveyDb();
        Customer customer = BusinessRules.getCustomer(dbInstance, customerId);
        PVODriver driver = BusinessRulesPVO.getPVODriver(dbInstance);

        int qpdBrand = customer.getQpdBrand();
        int systemType = driver.getDriverType();
        String bookingAgent = customer.getOrderNumber();
        String haulingAgent = driver.getHaulingAgent();
        final String deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String driverNumber = driver.getDriverNumber();
        String driverPassword = driver.getUploadPassword();
        short reqType = customer.getPricingMode();

        JSONObject settings = new JSONObject();
        try {
            settings.put("Username", driver.getCrmUsername());
            settings.put("Password", driver.getCrmPassword());
            settings.put("SyncAddress", driver.getCrmEnvironment());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("OrderID", (String) null);
            userInfo.put("RequestType", reqType);
            userInfo.put("OrderNumber", bookingAgent);
            userInfo.put("BookingAgencyCode", haulingAgent);
            userInfo.put("CarrierID", qpdBrand);
            userInfo.put("DeviceID", deviceId);
            userInfo.put("DeviceModel", Build.MODEL);
            userInfo.put("DeviceMake", Build.MANUFACTURER);
            userInfo.put("DeviceVersion", 251);
            userInfo.put("DriverNumber", driverNumber);
            userInfo.put("DriverPassword", driverPassword);
            userInfo.put("SystemType", systemType);
            userInfo.put("AddCoverSheet", false);
            userInfo.put("ReloSettings", settings);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userInfo.toString();
    }

    /// Callback invoked when the document download has finished.
    public interface OnFinishedListener {
        /**
         * Receives null when the download and save succeeded, or an error message when they did
         * not.
         */
        void onFinished(String result);
    }
}
