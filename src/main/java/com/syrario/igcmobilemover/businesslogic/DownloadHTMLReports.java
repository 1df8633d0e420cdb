/*
 * Refreshes the locally stored HTML report bundles for a set of report types. For each requested
 * type, it POSTs a SOAP request to the reporting service and parses the returned report option. It
 * skips types without HTML support and, in update-only mode, types whose stored HTML revision
 * matches. For each remaining type, it downloads the bundle into a per-type folder by calling
 * DownloadFileAsync.doInBackground inline on this thread, keeping a .bak copy of the previous file
 * to restore on failure. It then records the local path through HTMLReportDao. Progress is
 * published as a done/total pair, and the listener hears either onFinish or onCancelled.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrario.igcmobilemover.AndroidUtils;
import com.bridalor.crt.Base64;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.dataaccess.survey.HTMLReportDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.ReportOption;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DownloadHTMLReports extends CancellableAsyncTask<Integer, Integer, Boolean> {
private final OnFinishedListener onFinishedListener;
private ProgressBar splashReportOptionsProgressBar = null;
private TextView splashTextView3 = null;
/**
 * When true, types whose stored revision equals the service's revision are not downloaded again.
 */
private final boolean isUpdateOnly;
/**
 * Filled in at the start of doInBackground from shared preferences, falling back to the
 * AppFunctionality default.
 */
private String customReportsPassword;
/**
 * Read once at construction, so a vanline change after that is not seen by this task.
 */
private int vanlineID;
private Context appCtx;

/**
 * Filled in doInBackground from the positive IDs passed in, or from BusinessRulesPVO when none
 * qualify.
 */
private List<Integer> reportTypeIDs = new ArrayList<>();


/**
 * Constructor with no views, for background update runs; progress is then only visible through the
 * listener.
 */
public DownloadHTMLReports(Context context, boolean updateOnly, OnFinishedListener onFinishedListener0) {
	this(context, null, null, updateOnly, onFinishedListener0);
}

public DownloadHTMLReports(Context context, ProgressBar progressBar, TextView textView, OnFinishedListener onFinishedListener0) {
	this(context, progressBar, textView, false, onFinishedListener0);
}

public DownloadHTMLReports(Context appCtx, ProgressBar spinner, TextView txtView3, 
		boolean updateOnly, OnFinishedListener onFinishedListener0) {
	super(appCtx);

	this.appCtx = appCtx;
	this.isUpdateOnly = updateOnly;
	this.onFinishedListener = onFinishedListener0;

	this.splashReportOptionsProgressBar = spinner;
	this.splashTextView3 = txtView3;
	
	this.customReportsPassword = "";
	this.vanlineID = MMApplication.getVanlineID();

}

@Override
protected void onPreExecute() {
	super.onPreExecute();
	if(splashReportOptionsProgressBar != null)
		splashReportOptionsProgressBar.setVisibility(View.VISIBLE);
}

@Override
protected void onPostExecute(Boolean result) {
	super.onPostExecute(result);

	// A cancelled task notifies onCancelled instead of onFinish and leaves the status text
	// unchanged.
	if (isCancelled()) {
		if (onFinishedListener != null) {
			onFinishedListener.onCancelled();
		}
		return;
	}

	if(splashTextView3 != null)			
		splashTextView3.setText("Downloaded Reports");

	if (onFinishedListener != null) {
		onFinishedListener.onFinish();
	}
}

    @Override
    protected void onProgressUpdate(Integer... versionInfo) {
        // Expects (done, total); the float cast avoids integer division, so 3 of 4 gives 75 rather
        // than 0.
        if (versionInfo != null && versionInfo.length >= 2) {
        	if(splashReportOptionsProgressBar != null)
        		splashReportOptionsProgressBar.setProgress((int) (((float)versionInfo[0] / versionInfo[1]) * 100.0));

            if (splashTextView3 != null)
                splashTextView3.setText("Downloading Report " + versionInfo[0] + " of " + versionInfo[1]);
        }
    }

    protected Boolean doInBackground(Integer... args) {

        try {
	            SharedPreferences prefs = appCtx.getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE);

	            customReportsPassword = prefs.getString(appCtx.getString(R.string.custom_report_password), null);
	            // A blank or whitespace-only stored password is treated like a missing one.
	            if((customReportsPassword == null || customReportsPassword.trim().length() == 0)
			            && AppFunctionality.defaultReportingServiceCustomReportPass() != null)
	            {
	            	customReportsPassword = AppFunctionality.defaultReportingServiceCustomReportPass();
	            }

			// report type IDs passed in are checked below for HTML support
						if (args != null && args.length > 0) {
							for (Integer reportTypeID : args) {
								// Null, zero and negative IDs are dropped, so an argument list
								// containing only those falls back to the default list below.
								if (reportTypeID != null && reportTypeID > 0)
									reportTypeIDs.add(reportTypeID);
							}
						}
						if (reportTypeIDs.size() == 0) {
							List<Integer> reportTypeIDsForDownload = BusinessRulesPVO.getReportIdsForDownload();
							reportTypeIDs.addAll(reportTypeIDsForDownload);
						}
						List<ReportOption> reportOptionsForReportTypes = new ArrayList<>();
						for (Integer reportTypeID : reportTypeIDs) {
							// A failure for one type only drops that type; the rest are still
							// checked.
							try {
								ReportOption ro = getReportOptionForReportType(appCtx, vanlineID, reportTypeID, customReportsPassword);
								if (ro == null || !ro.isHtmlSupported()) {
									continue;
								}
								if (isUpdateOnly) {
									// skip reports whose stored revision is already current
									ReportOption roOld = HTMLReportDao.getHTMLReportDataForReportType(MMDatabaseHelper.getSurveyDb(), ro.getReportTypeId());
									if (roOld != null) {
										// A type with no stored row is always downloaded, even in
										// update-only mode.
										if (roOld.getHtmlRevision() == ro.getHtmlRevision()) {
											continue;
										}
									}
								}
								// This stores the requested ID on the option, overriding any ID
								// parsed from the response.
								ro.setReportTypeId(reportTypeID);
								reportOptionsForReportTypes.add(ro);
							} catch (Exception ignore) {
							}
						}
				    int reportDownloadCount = 0;
				    // Publishing (0, total) first lets the UI show the total before any download
				    // finishes.
				    publishProgress(reportDownloadCount, reportOptionsForReportTypes.size());
				    
				    if (reportOptionsForReportTypes.size() > 0){
						for (ReportOption ro : reportOptionsForReportTypes) {
							// The counter advances before the try, so a failed report still counts
							// toward the "N of total" shown by later updates.
							reportDownloadCount++;
							try {
								// Each report type gets its own folder, Reports_Location followed
								// by the type ID.
								String reportsDirectory = MMApplication.Reports_Location + ro.getReportTypeId() + "/";
								File htmlBundleFile = new File(ro.getHtmlBundleLocation());
								String htmlFileName = htmlBundleFile.getName();

								File downloadLocation = new File(reportsDirectory);
								// if downloadLocation does not exist, create it
								if (!downloadLocation.exists()) {
									downloadLocation.mkdirs();
								}
								// set aside old report version until the new one is downloaded
								File oldFile = new File(reportsDirectory + htmlFileName);
								File backupFile = new File(reportsDirectory + htmlFileName + ".bak");
								if (oldFile.exists()) {
									// The existing bundle is moved aside so that a failed download
									// can put it back.
									oldFile.renameTo(backupFile);
								}
								// download the new file
								DownloadFileAsync dlFile = null;
								dlFile = new DownloadFileAsync(appCtx, null, null, null, "Application Data");

								URI uri1 = new URI(ro.getHtmlBundleLocation());
								// run the download synchronously on this background thread
								Boolean downloaded = dlFile.doInBackground(uri1, (new File(downloadLocation, htmlFileName)).toURI());
								// The download target is the same path as oldFile, so this checks
								// the new file. A false, a null from cancellation, a missing file
								// or an empty file each delete it and restore the backup; when
								// there was no earlier file, the rename simply has nothing to
								// move.
								if (!Boolean.TRUE.equals(downloaded) || !oldFile.exists() || oldFile.length() == 0) {
									oldFile.delete();
									backupFile.renameTo(oldFile);
									continue;
								}
								// The backup is removed only after a non-empty new file is in
								// place.
								backupFile.delete();

								// update the downloaded files to be the htmlPath
								ro.setHtmlBundleLocation(reportsDirectory + htmlFileName);
								// save the file in the sqlite database
								HTMLReportDao.saveHTMLReport(MMDatabaseHelper.getSurveyDb(),
										ro);

								// Progress is published only after a successful save, so skipped
								// reports raise the count only in the next update.
								publishProgress(reportDownloadCount, reportOptionsForReportTypes.size());
							}
							catch (Exception ex0) {
								// just ignore!
							}
						}
					}

            // Returns true even when some or all reports failed, because per-report errors are
            // swallowed.
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        // The listener is told of cancellation here, and onPostExecute also calls onCancelled when
        // isCancelled() is true.
        if (this.onFinishedListener != null) {
            this.onFinishedListener.onCancelled();
        }
        super.onCancelled(result);
    }

    /**
     * Asks the reporting service for the report option of a report type.
     *
     * @param context
     * @param vanLineID
     * @param reportTypeID
     * @param customReportPassword
     * @return the report option, or null when it is unavailable or has no HTML support
     */
    private static ReportOption getReportOptionForReportType(Context context, long vanLineID, int reportTypeID, String customReportPassword) {
		// Builds a SOAP 1.2 GetPVOReport request from the vanline ID, report ID and password, then
		// POSTs it and reads the whole response body. Any exception in building, sending or
		// parsing makes the method return null.
		try {
			StringBuilder soapString = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			soapString
					.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
			soapString.append("<soap12:Body>");
			String method1 = "GetPVOReport";
			soapString.append("<").append(method1).append(" xmlns=\"http://vendor.example/PrinterInTheSky/\">");
			String param1 = "vanLineId";
			String param2 = "reportID";
			String param3 = "customReportsPassword";

			soapString.append("<").append(param1).append(">").append(String.valueOf(vanLineID)).append("</").append(param1).append(">");
			soapString.append("<").append(param2).append(">").append(String.valueOf(reportTypeID)).append("</").append(param2).append(">");
			// A null password is sent as an empty element, and the value is passed through
			// CustomerXML.protectSpecialCharacters before being placed in the XML.
			soapString.append("<").append(param3).append(">").append(CustomerXML.protectSpecialCharacters(customReportPassword == null ? "" : customReportPassword)).append("</").append(param3).append(">");

			soapString.append("</").append(method1).append(">");

			soapString.append("</soap12:Body>");
			soapString.append("</soap12:Envelope>");

			String reportsUrl = getReportsUrl(context);

			String soapAction = "http://vendor.example/PrinterInTheSky/GetPVOReport";
			// Create the connection
			URL url = new URL(reportsUrl);

			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            if (httpConn instanceof HttpsURLConnection) {
                // explicit TLS context with the default trust managers
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                ((HttpsURLConnection) httpConn).setSSLSocketFactory(sc.getSocketFactory());
            }
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setRequestProperty("Content-type", "text/xml; charset=utf-8");
			httpConn.setRequestProperty("SOAPAction", soapAction);
			httpConn.setRequestProperty("User-Agent", "AISync Android");

			// The request body is written after connect, and the response is read only after the
			// output stream is closed.
			httpConn.connect();

			byte[] buffer = soapString.toString().getBytes();
			String responseBodyWS;
			try {
				try (OutputStream os = httpConn.getOutputStream()) {
					os.write(buffer);
				}

				try (InputStream inputStream = httpConn.getInputStream()) {
					responseBodyWS = SyncPVODataAdapter.inputStreamToString(inputStream);
				}
			} finally {
				httpConn.disconnect();
			}

		String soapResultBegin = "<GetPVOReportResult>";
		String soapResultEnd = "</GetPVOReportResult>";

		// the result is Base64 encoded XML inside the SOAP response
		int indexOfBegin = responseBodyWS.indexOf(soapResultBegin);
		// The Base64 result is unwrapped only when both tags are found and the end follows the
		// begin. Otherwise, including an empty result element, the whole SOAP body is handed to
		// the parser.
		if (indexOfBegin != -1) {
			int indexOfEnd = responseBodyWS.indexOf(soapResultEnd);
			if (indexOfEnd != -1) {
				indexOfBegin = indexOfBegin + soapResultBegin.length();
				if (indexOfEnd > indexOfBegin) {
					String responseBodyWS_toparse = responseBodyWS.substring(indexOfBegin, indexOfEnd);
					byte[] data = Base64.decode(responseBodyWS_toparse);

					String stringXML_data = new String(data);
					stringXML_data = stringXML_data.trim();
					// drop the 21 character XML declaration
					stringXML_data = stringXML_data.substring(21);

					responseBodyWS = stringXML_data;
				}
			}
		}

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlParser = factory.newPullParser();
		xmlParser.setInput(new StringReader(responseBodyWS));
		ReportOption[] roArray = ReportOptionXML.getReportOptionsFromXML(xmlParser);
		// Only the first parsed option is used, and only when it supports HTML.
		if (roArray != null && roArray.length > 0 && roArray[0].isHtmlSupported()) {
			roArray[0].setReportTypeId(reportTypeID);
			return roArray[0];
		}
	        } catch(Exception ignore) {
	        }

    return null;
    }

/**
 * Builds the service URL from beta password entries. A "webdir" entry replaces the default
 * "PVOReports" folder, an "md" entry replaces the default host, and the result is passed through
 * ServerAddress.of.
 */
private static String getReportsUrl(Context appCtx) {
	String moverLogin = null;
	String webDir = null;

	AppFunctionality.BetaPassword webDirPassword = AppFunctionality.hasBetaPassword(appCtx, "webdir");
	if (webDirPassword != null && !AndroidUtils.isStringNullOrEmpty(webDirPassword.value())) {
		webDir = webDirPassword.value();
	}

         webDir = AndroidUtils.isStringNullOrEmpty(webDir) ? "PVOReports" : webDir;

         // an "md" entry overrides the reports host
         AppFunctionality.BetaPassword mdLogin = AppFunctionality.hasBetaPassword(appCtx, "md");
         moverLogin = mdLogin != null && !AndroidUtils.isStringNullOrEmpty(mdLogin.value()) ? String.format("https://%s/", mdLogin.value()) : "https://print.reports.example/";

         return ServerAddress.of(String.format("%s%s%s", moverLogin, webDir, "/IGCReportingService.asmx"));
        }

/**
 * Callers get either onFinish after a completed run or onCancelled after cancellation, with no
 * success flag in either case.
 */
public static interface OnFinishedListener {

	public void onFinish();
	public void onCancelled();
}
}
