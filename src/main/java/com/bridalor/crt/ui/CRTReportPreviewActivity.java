/*
 * Builds a report, shows it as a PDF in this screen, and then offers to upload it or go back to
 * the report list. onCreate sets the PDF path under the app's external files directory and
 * initializes the PDF library. initializeUiAndControls either starts gathering or, when the static
 * hasLoaded flag is set, only redisplays. Gathering may first fetch HTML report files through
 * DownloadHTMLReports; CRTHTMLReportGenerator then builds the document, and its callback stores
 * the URL, document and web report in shared fields before endGatheringReport opens the PDF at
 * REPORT_LOCATION and copies it into the report's own file. The nested AsyncTasks form a separate
 * chain: fetch report options, submit the report XML for a URL, then download that URL to
 * REPORT_LOCATION.
 */
package com.bridalor.crt.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.bridalor.crt.R;
import com.bridalor.crt.data.model.ReportOption;
import com.bridalor.crt.ui.baseActivites.CRTUIActivity;
import com.bridalor.crt.utils.CRTHTMLReportGenerator;
import com.bridalor.crt.utils.CRTUtils;
import com.bridalor.crt.utils.CRTXMLWriter;
import com.bridalor.crt.utils.nonCRTutils.DownloadHTMLReports;
import com.bridalor.crt.utils.nonCRTutils.PDFReader;
import com.bridalor.crt.utils.nonCRTutils.PrintReportAdapter;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class CRTReportPreviewActivity extends CRTUIActivity implements View.OnClickListener
{
	private static final String TAG = "ReportPreview";
	/**
	 * Set in onCreate; it is the single PDF path that DownloadReportTask writes,
	 * endGatheringReport opens and copies, and the upload option sends.
	 */
	public String REPORT_LOCATION;
	
	private int reportType;
	private boolean disconnectedReport = false;

	private ProgressDialog progDlg;
	/**
	 * Static, so it is shared across instances; onCreate clears it, and the generator callback and
	 * DownloadReportTask set it. It decides whether initializeUiAndControls regenerates or only
	 * redisplays, and whether the viewer and options button are visible.
	 */
	private static boolean hasLoaded = false;
	/**
	 * The task callbacks check this and skip their UI work while it is true.
	 */
	private static boolean isEnding = false;
	/**
	 * Filled by the generator callback or by GetReportOptionAsync; read by the upload option and
	 * by SubmitReportDetailsTask.
	 */
	private static ReportOption webReport = null;
	/**
	 * Source URL for DownloadReportTask; SubmitReportDetailsTask sets it to the returned link or
	 * clears it on failure.
	 */
	private static String currentDocumentURL = "";

	private Button options;
	private CRTHTMLReportGenerator htmlReportGenerator = null;
	private PDFReader pdfView;

	/**
	 * Created up front so beginGatheringReport always has a document to close before handing it to
	 * the generator.
	 */
	private Document m_doc = new Document();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		REPORT_LOCATION = this.getExternalFilesDir(null) + "/report.pdf";
		setContentView(R.layout.crt_report_preview_blank);
		// Locks the screen to portrait, flipping with the sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		// Registers the PDF library before this activity opens a document through it.
		this.initializeRadaeePDF();

		hasLoaded = false;

		// This is the type that GetReportOptionAsync passes to getReportOptions.
		this.reportType = INVENTORY_REPORTTYPE;
	}

	private void initializeRadaeePDF()
	{
		// The brand comes from CRTReportsActivity.setSirvaBrand and is matched without regard to
		// case; any other brand gets the default key.
		String sirvaBrand = CRTReportsActivity.getSirvaBrand();

		String pdfLicenseKey;
	
		if (sirvaBrand.equalsIgnoreCase("com.bridalor.qpd.allied"))
		{
			pdfLicenseKey = "YOUR_ALLIED_PDF_LICENSE_KEY";
		}
		else if (sirvaBrand.equalsIgnoreCase("com.bridalor.qpd.northamerican"))
		{
			pdfLicenseKey = "YOUR_NORTHAMERICAN_PDF_LICENSE_KEY";
		}
		else
		{
			pdfLicenseKey = "YOUR_DEFAULT_PDF_LICENSE_KEY";
		}

		Global.Init(this, 0, "Example Software", "licensing@software.example", pdfLicenseKey);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initializeUiAndControls()
	{
		// On a first pass the report is built; once hasLoaded is set, only the view is rebuilt
		// from the file already at REPORT_LOCATION.
		if (!hasLoaded)
		{
			this.beginGatheringReport();
		}
		else
		{
			this.endGatheringReport();
		}
	}


	protected void beginGatheringReport()
	{
		// Closes any previously opened document before the generator receives it, so each
		// gathering starts from a closed document.
		if (this.m_doc != null)
		{
			this.m_doc.Close();
		}


		// progDlg is passed by value, so the generator sees the dialog held at this moment
		// (possibly null), not dialogs assigned to the field later.
		this.htmlReportGenerator = new CRTHTMLReportGenerator(this, this.m_doc, this.progDlg, INVENTORY_REPORTTYPE, report);


		// There are three outcomes. With HTML support it refreshes files when online, or generates
		// from local files when offline. Without HTML support and offline, it shows an error.
		// Without HTML support and online, it downloads the files and then generates.
		if (this.htmlReportGenerator.supportsHTMLReports())
		{
			if (CRTUtils.haveNetworkConnection(this, true, true)) {
				checkForReportUpdate();
			} else {
				generateReport();
			}
		}
		else if (!CRTUtils.haveNetworkConnection(this, true, true))
		{
			errorGeneratingOnlineReports();
		}
		else
		{
			progDlg = ProgressDialog.show(this, "Downloading Report", "Please wait...", true);

			// This is the same download as checkForReportUpdate but with false as the second
			// argument; generation starts only after onFinish dismisses the dialog.
			DownloadHTMLReports downloadReport = new DownloadHTMLReports(this, false, new DownloadHTMLReports.OnFinishedListener() {
				@Override
				public void onFinish() {
					dismissProgressDialog();
					generateReport();
				}
			});

			downloadReport.execute(INVENTORY_REPORTTYPE);
		}
	}




	/**
	 * Checks for updated report files before generating the report.
	 */

	private void checkForReportUpdate() {
		progDlg = ProgressDialog.show(this, "Updating Reports", "Please wait...", true);

		// Generation waits for onFinish, so the report is built from whatever files the download
		// left in place.
		DownloadHTMLReports downloadReport = new DownloadHTMLReports(this, true, new DownloadHTMLReports.OnFinishedListener() {
			@Override
			public void onFinish() {
				dismissProgressDialog();
				generateReport();
			}
		});

		downloadReport.execute(INVENTORY_REPORTTYPE);
	}

	protected void generateReport() {
		htmlReportGenerator.beginGatheringHTMLReport(new CRTHTMLReportGenerator.OnFinishedListener() {
			@Override
			public void onFinish() {
				// Results are copied out of the generator before it is closed.
				currentDocumentURL = htmlReportGenerator.getCurrentDocumentURL();
				m_doc = htmlReportGenerator.getMdoc();
				hasLoaded = true;
				webReport = htmlReportGenerator.getWebReport();

				// A failure while closing is ignored, so endGatheringReport still runs and the
				// report is shown.
				try {
					htmlReportGenerator.close();
				} catch (Exception e) {
				}

				endGatheringReport();
			}
		});
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.rp_options_button)
		{
			// Options are offered only when no progress dialog is showing.
			if (progDlg == null || !progDlg.isShowing())
			{
				final List<String> optionsList = new ArrayList<String>();

				optionsList.add("Upload and Send Copy to Agent");
				optionsList.add("Exit");
				optionsList.add("Cancel");

				new AlertDialog.Builder(this)
						.setTitle("Select An Option")
						.setItems(optionsList.toArray(new String[optionsList.size()]),
								new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int selection)
							{
								// The selection index maps straight into optionsList; the text is
								// lowercased and then compared ignoring case, so the comparison
								// matches each entry's original casing.
								String strSelection =  optionsList.get(selection).toLowerCase();
								if (strSelection.equalsIgnoreCase("Upload and Send Copy to Agent"))
								{
									// Sends the PDF at REPORT_LOCATION together with the current
									// webReport and report.
									CRTUtils.submitHTMLReport(CRTReportPreviewActivity.this, preferences, webReport, report, new String[]{ REPORT_LOCATION });
								}
								else if (strSelection.equalsIgnoreCase("Cancel"))
								{
									dialog.dismiss();
								}
								else if (strSelection.equalsIgnoreCase("Exit"))
								{
									Intent intent = new Intent(CRTReportPreviewActivity.this, CRTReportsActivity.class);
									// CLEAR_TOP returns to a CRTReportsActivity already in the
									// back stack and removes the activities above it, including
									// this one.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									startActivity(intent);
								}
							}
						}).show();
			}
		}

	}

	private void errorGeneratingOnlineReports()
	{
		new AlertDialog.Builder(this)
				.setTitle("Error")
				.setMessage("An error occurred trying to generate online reports.  Please verify your network connection and try again.")
				.setPositiveButton("Ok", null)
				.show();
	}


	private void dismissProgressDialog()
	{
		// Does nothing when there is no dialog or it is already hidden, so callbacks can call it
		// unconditionally.
		if (this.progDlg != null && this.progDlg.isShowing())
		{
			this.progDlg.dismiss();
		}
	}


	protected void endGatheringReport()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		// Replaces the blank placeholder layout from onCreate with the full preview layout.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.crt_report_preview, null);

		this.setContentView(layout);

		this.options = layout.findViewById(R.id.rp_options_button);
		this.options.setOnClickListener(this);
		this.options.setVisibility(hasLoaded ? View.VISIBLE : View.INVISIBLE);

		// Closes the generator's in-memory document and reopens it from REPORT_LOCATION with an
		// empty password, so the viewer shows the file on disk.
		m_doc.Close();
		m_doc.Open(REPORT_LOCATION, "");

		this.pdfView = layout.findViewById(R.id.crtReportViewPDFReader);
		this.pdfView.setVisibility(hasLoaded ? View.VISIBLE : View.INVISIBLE);
		this.pdfView.PDFOpen(m_doc, false, null);

		// The warning appears whenever the device is offline or disconnectedReport is set, even
		// when a PDF is displayed.
		if (!CRTUtils.haveNetworkConnection(this, true, true) || disconnectedReport)
		{
			new AlertDialog.Builder(this).setTitle("No Internet").setMessage("Your device is currently disconnected from the Internet.  The report is not able be uploaded").setPositiveButton("OK", null).show();
		}


		// Copies the shared REPORT_LOCATION file into a file tied to this report, so the next
		// gathering does not replace the saved copy.
		File reportFile = CRTUtils.getNewFileForHTMLReport(this, report);

		File tempReport = new File(REPORT_LOCATION);
		CRTUtils.copyFile(tempReport, reportFile);

	}


	private ReportOption getReportOptions(int selectedPVOReportType)
	{
		int companyID = 18;

		// Passes a fixed company ID together with the requested report type.
		return PrintReportAdapter.getPVOReport(companyID, selectedPVOReportType);
	}


	/**
	 * Wraps the report's own XML as MMSync > survey_upload, with a survey_version element, and
	 * returns whatever submitPVOReport returns; SubmitReportDetailsTask treats a result starting
	 * with "http" as the document link.
	 */
	private String getReportURL(ReportOption pvoReportOptions) {
		CRTXMLWriter xmlWriter = new CRTXMLWriter();
		xmlWriter.writeStartElement("MMSync");
		xmlWriter.writeStartElement("survey_upload");
		xmlWriter.writeElementString("survey_version", "Android 1.0");
		xmlWriter.insertElement(report.writeToXML(this));
		xmlWriter.writeEndElement("survey_upload");
		xmlWriter.writeEndElement("MMSync");

		return PrintReportAdapter.submitPVOReport(pvoReportOptions, xmlWriter.getXMLString());
	}


	/**
	 * This is the first step of the online chain: the background step returns an empty string on
	 * success or the exception message, and only an empty or null result starts
	 * SubmitReportDetailsTask.
	 */
	private class GetReportOptionAsync extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			//If there is an existing progress of execution, dismiss it.
			if (progDlg != null && progDlg.isShowing())
			{
				progDlg.dismiss();
			}

			progDlg = ProgressDialog.show(CRTReportPreviewActivity.this, "", "Gathering report details...", true);

			// Marks the report as not loaded until DownloadReportTask completes.
			hasLoaded = false;
		}


		@Override
		protected void onPostExecute(String result)
		{
			if (!isEnding)
			{
				if (progDlg != null && progDlg.isShowing())
				{
					progDlg.dismiss();
				}

				if (result != null && result.length() > 0)
				{
					errorGeneratingOnlineReports();
				}
				else
				{
					if (!isEnding)
					{
						SubmitReportDetailsTask submitDetailsTask = new SubmitReportDetailsTask();
						submitDetailsTask.execute();
					}
				}
			}
		}


		@Override
		protected String doInBackground(Void... params)
		{
			try
			{
				webReport = CRTReportPreviewActivity.this.getReportOptions(reportType);

				return "";
			}
			catch (Exception e)
			{
				return e.getMessage();
			}

		}
	}



	private class SubmitReportDetailsTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * Takes the activity's dialog reference at construction; the dialog shown in onPreExecute
		 * is stored only here, not in progDlg.
		 */
		ProgressDialog dialog = progDlg;


		@Override
		protected void onPreExecute()
		{
			//If there is an existing progress of execution, dismiss it.
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}

			dialog = ProgressDialog.show(CRTReportPreviewActivity.this, "", "Submitting report details...", true);
		}


		@Override
		protected void onPostExecute(String result)
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}

			if (result != null && result.toLowerCase().startsWith("http"))
			{
				if (!isEnding)
				{
					currentDocumentURL = result;

					DownloadReportTask downloadTask = new DownloadReportTask();
					downloadTask.execute();
				}
			}
			else
			{
				currentDocumentURL = "";
				errorGeneratingOnlineReports();
			}
		}


		@Override
		protected String doInBackground(Void... params)
		{
			String retVal = "";

			try
			{
				retVal = CRTReportPreviewActivity.this.getReportURL(webReport);

			}
			catch (Exception e)
			{
				// This text does not start with "http", so onPostExecute routes it to the error
				// dialog.
				retVal = "Error generating online report.";
				e.printStackTrace();
			}

			return retVal;
		}
	}

	private class DownloadReportTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			//If there is an existing progress of execution, dismiss it.
			if (progDlg != null && progDlg.isShowing())
			{
				progDlg.dismiss();
			}
			
			progDlg = ProgressDialog.show(CRTReportPreviewActivity.this, "", "Downloading report ...", true);
		}


		@Override
		protected void onPostExecute(String result)
		{
			if (!isEnding)
			{
				if (progDlg != null && progDlg.isShowing())
				{
					progDlg.dismiss();
				}

				// In this task null means success and any string means failure;
				// GetReportOptionAsync uses an empty string for success.
				if (result != null)
				{
					errorGeneratingOnlineReports();
				}
				else
				{
					hasLoaded = true;
					endGatheringReport();
				}
			}
		}


		@Override
		protected String doInBackground(Void... params)
		{
			String retVal = null;
			InputStream input = null;
			OutputStream output = null;

			try
			{
				URL url = new URL(currentDocumentURL);

				URLConnection conection = url.openConnection();
				conection.connect();

				input = new BufferedInputStream(url.openStream());
				// Opening the output replaces any earlier file at REPORT_LOCATION.
				output = new FileOutputStream(REPORT_LOCATION);

				byte data[] = new byte[1024];
				int nCount = 0;
				// Copies in 1024-byte chunks until read returns -1, writing only the nCount bytes
				// actually read on each pass.
				while ((nCount = input.read(data)) != -1)
				{
					output.write(data, 0, nCount);
				}


				output.flush();
				output.close();
				input.close();


			}
			catch (Exception e)
			{
				retVal = "Error downloading online report.";
				e.printStackTrace();
			}
			finally
			{
				// Releases both streams when an exception skipped the explicit closes; closing an
				// already closed stream has no effect.
				IOUtils.closeQuietly(output);
				IOUtils.closeQuietly(input);
			}

			return retVal;
		}
	}
}
