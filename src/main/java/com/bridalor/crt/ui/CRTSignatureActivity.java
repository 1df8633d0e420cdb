/*
 * Lets the user confirm the printed name and user name on a report, sign it, and go on to a
 * preview. Names come from the report or, when it has none, from saved preferences. Signing saves
 * the report and opens a capture screen keyed by report ID. Saving needs a stored signature before
 * it marks the report complete and opens the preview. Editing names after signing brings up a
 * warning dialog whose answer this class also handles, either dropping the signature or restoring
 * the form.
 */
package com.bridalor.crt.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTReportStatus;
import com.bridalor.crt.ui.baseActivites.CRTUIActivity;
import com.bridalor.crt.utils.CRTUtils;

import java.util.Date;

public class CRTSignatureActivity extends CRTUIActivity
		implements View.OnClickListener, DialogInterface.OnClickListener {
	// fields

	private EditText fullName;
	private EditText userName;
	private FloatingActionButton save;
	private Button signButton;
	private ImageView signature;

	public static final int SIGNATURE_ACTIVITY_FOR_RESULT = 300;

	// methods

	@Override
	public void initializeUiAndControls() {
		// The layout is re-inflated on every call, so calling this method again from the dialog
		// handler rebuilds each view from the report's current state.
		setContentView(R.layout.activity_crtsignature);

		setTitle("Sign Report");

		signButton = findViewById(R.id.sig_sign_button);
		signButton.setOnClickListener(this);

		fullName = findViewById(R.id.sig_printed_et);
		userName = findViewById(R.id.sig_user_et);

		fullName.setText(report.getPrintedName());
		userName.setText(report.getUserName());

		// Preference values are only a fallback, used for fields the report leaves null or empty.
		if (CRTUtils.isStringNullOrEmpty(getStringFromField(fullName)))
			fullName.setText(preferences.getString("Full Name", null));

		if (CRTUtils.isStringNullOrEmpty(getStringFromField(userName)))
			userName.setText(preferences.getString("User Name", null));

		save = findViewById(R.id.sig_save_button);
		save.setOnClickListener(this);

		signature = findViewById(R.id.sig_signature_image);

		// The stored signature file is shown only when the report has a path; otherwise the image
		// keeps its layout default.
		if (!CRTUtils.isStringNullOrEmpty(report.getSignaturePath())) {
			signature.setVisibility(View.VISIBLE);
			signature.setImageBitmap(CRTUtils.getImageFromFile(report.getSignaturePath(), 1));
		}
	}

	/**
	 * Copies the two names into the report and stamps the submit date with the Date.toString text
	 * of the current time; nothing is written to the database here, so callers persist afterwards.
	 */
	public void saveData() {
		report.setPrintedName(getStringFromField(fullName));
		report.setUserName(getStringFromField(userName));

		Date date = new Date();
		report.setSubmitDate(date.toString());

		// An uploaded report keeps its status. Any other status becomes complete once the report
		// carries a signature; before that it stays as it is.
		if (report.getReportStatus() != CRTReportStatus.ReportStatus.kCRTUploaded && report.getSignaturePath() != null) {
			report.setReportStatus(CRTReportStatus.ReportStatus.kCRTComplete);
		}
	}

	@Override
	public void onClick(View v) {
		boolean fieldsPopulated = CRTUtils.checkIfFieldsArePopulated(fullName, userName);

		boolean signatureExists = report.getSignaturePath() != null;

		int id = v.getId();
		if (id == R.id.sig_save_button) {
			// A signed report whose names were edited needs confirmation first. A signed report
			// with unchanged but blank names matches no branch, so the click does nothing.
			if (report.getSignaturePath() != null && fieldChangeOccurred()) {
				showSignatureWarning(this, this);
			} else if (!signatureExists) {
				Toast.makeText(this, "A signature is required to complete this report.", Toast.LENGTH_SHORT).show();
			} else if (fieldsPopulated && signatureExists) {
				launchReportPreview();
			}
		} else if ( id == R.id.sig_sign_button) {
			// The report is saved first so that the capture screen, which receives only the ID,
			// loads the current names.
			saveData();
			CRTReportDAO.updateReport(this, report);
			startActivity(
					new Intent(this, CRTCaptureSignatureActivity.class)
					.putExtra("ReportID", report.getId())
			);
		}
	}

	private void launchReportPreview() {
		// Saving and the XML logging run on a background thread behind a progress dialog. The
		// preview starts only in onPostExecute, after the database write has finished, so it loads
		// the saved report.
		new AsyncTask<Void, Void, Void>() {

			private ProgressDialog dialog;
			private Context context = CRTSignatureActivity.this;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = ProgressDialog.show(context, "Preparing to Generate Report", "Please Wait...");
			}

			@Override
			protected Void doInBackground(Void... params) {
				saveData();
				CRTReportDAO.updateReport(context, report);

				Log.d("FINAL XML", report.writeToXML(context));

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				dialog.dismiss();
				startActivity(
						new Intent(context, CRTReportPreviewActivity.class)
								.putExtra("ReportID", report.getId())
				);
			}
		}.execute();
	}

	/**
	 * Compares the field text with the values last copied into the report, so it reports a change
	 * only between saveData calls.
	 */
	public boolean fieldChangeOccurred() {
		return (! (getStringFromField(fullName).equals(report.getPrintedName()) &&
				getStringFromField(userName).equals(report.getUserName())));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Accepting drops the signature and sets the status to started; saveData then keeps that
		// status because the path is null. Declining only rebuilds the form, which refills the
		// names from the report and discards the edits.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			report.setSignaturePath(null);
			report.setReportStatus(CRTReportStatus.ReportStatus.kCRTStarted);
			saveData();
			CRTReportDAO.updateReport(this, report);
			initializeUiAndControls();
		} else {
			initializeUiAndControls();
		}
	}
}
