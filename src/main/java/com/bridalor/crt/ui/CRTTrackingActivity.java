/*
 * Collects the date, preparer and agency code that head a report, then sends the user to one of
 * three report types: trailer inventory, warehouse add or warehouse remove. A new report starts
 * when there are neither intent extras nor a loaded report; otherwise the report is loaded by its
 * ID and the options for other types are hidden. Each choice saves the report, inserting it on
 * first use, and opens the next screen with the report ID. The clicked view's ID is kept so that
 * the signature warning dialog can resume the same choice after confirmation.
 */
package com.bridalor.crt.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.data.model.CRTReportStatus;
import com.bridalor.crt.data.model.CRTReportType;
import com.bridalor.crt.ui.baseActivites.CRTUIActivity;
import com.bridalor.crt.utils.CRTUtils;
import com.bridalor.crt.utils.nonCRTutils.DatePickerFragment;

import java.util.Locale;

public class CRTTrackingActivity extends CRTUIActivity implements
		View.OnClickListener,
		DatePickerFragment.OnDismissListener,
		DialogInterface.OnClickListener {
	// fields

	private TextView date;
	private TextInputEditText preparer, agency;
	private Bundle extras;
	private TextView trailerInv, whseAdjRem, whseAdjAdd;
	/**
	 * Holds the last clicked option so the dialog callback knows which screen to continue to.
	 */
	private int clickedId;

	// methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crttracking);

		extras = getIntent().getExtras();
	}

	@Override
	public void initializeUiAndControls() {
		date = findViewById(R.id.trk_date_tv);
		preparer = findViewById(R.id.trk_preparer_et);
		agency = findViewById(R.id.trk_agency_et);
		trailerInv = findViewById(R.id.trk_trailerinv_tv);
		trailerInv.setOnClickListener(this);
		whseAdjAdd = findViewById(R.id.trk_whse_adj_add_tv);
		whseAdjAdd.setOnClickListener(this);
		whseAdjRem = findViewById(R.id.trk_whse_adj_rem_tv);
		whseAdjRem.setOnClickListener(this);

		// if new report
		if (extras == null && report == null) {
			setTitle("Start Report");

        // open previous report
		} else {
			setTitle("Edit Report");

			// load the report from the database if it isn't loaded yet
			if (report == null) {
				// Extras are present here whenever report is null, because the first branch takes
				// the case where both are null.
				report = CRTReportDAO.getReport(this, extras.getInt("ReportID"));
			}

			date.setText(report.getReportDate());
			preparer.setText(report.getPreparer());
			agency.setText(report.getAgencyCode());
			setUpReportChoices();
		}
	}

	private void setUpReportChoices() {
		// Each report type keeps only its own option visible; a type without a case here leaves
		// all three shown.
		switch (report.getReportType()) {
			case kCRTInventory:
				whseAdjAdd.setVisibility(View.GONE);
				whseAdjRem.setVisibility(View.GONE);
				break;
			case kCRTWarehouseIn:
				trailerInv.setVisibility(View.GONE);
				whseAdjRem.setVisibility(View.GONE);
				break;
			case kCRTWarehouseOut:
				trailerInv.setVisibility(View.GONE);
				whseAdjAdd.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		clickedId = v.getId();
		// All three header fields must be filled before any option acts; otherwise the click is
		// ignored.
		boolean fieldsPopulated = CRTUtils.checkIfFieldsArePopulated(date, preparer, agency);

		if (fieldsPopulated) {
			// The warning applies only to an existing, signed report whose header fields differ
			// from the stored ones.
			if (report != null && report.getSignaturePath() != null && fieldChangeOccurred()) {
				showSignatureWarning(this, this);
			} else {
				if (clickedId == R.id.trk_trailerinv_tv) {
					continueToTrailerHeaderActivity();
				} else if (clickedId == R.id.trk_whse_adj_add_tv) {
					continueToWarehouseInActivity();
				} else if (clickedId == R.id.trk_whse_adj_rem_tv) {
					continueToWarehouseOutActivity();
				}
			}
		}
	}

	public void continueToTrailerHeaderActivity() {
		// Saving before startActivity gives a new report its database ID, which the next screen
		// needs.
		createOrUpdateReport(CRTReportType.kCRTInventory);
		startActivity(new Intent(this, CRTTrailerHeaderActivity.class).putExtra("ReportID", report.getId()));
	}

	public void continueToWarehouseInActivity() {
		createOrUpdateReport(CRTReportType.kCRTWarehouseIn);
		startActivity(new Intent(this, CRTWarehouseInActivity.class).putExtra("ReportID", report.getId()));
	}

	public void continueToWarehouseOutActivity() {
		createOrUpdateReport(CRTReportType.kCRTWarehouseOut);
		startActivity(new Intent(this, CRTWarehouseOutActivity.class).putExtra("ReportID", report.getId()));
	}

	@Override
	public void onDismissDatePicker(int id, int year, int month, int day) {
		// The month arrives zero-based, so one is added; the result is month/day/year with no zero
		// padding.
		String repDate = String.format(Locale.US, "%d/%d/%d", month + 1, day, year);

		date.setText(repDate);
	}

	public void showDatePicker(View v) {
		date.setError(null);
		DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(this);
		datePickerFragment.show(getSupportFragmentManager(), "-1");
	}

	/**
	 * A fresh report starts in the started status. An ID of -1 marks a report not yet in the
	 * database, so it is inserted and given the returned ID; any other ID is updated in place.
	 */
	public void createOrUpdateReport(CRTReportType type) {
		if (report == null) {
			report = new CRTReport();
			report.setReportStatus(CRTReportStatus.ReportStatus.kCRTStarted);
		}

		report.setReportDate(getStringFromField(date));
		report.setPreparer(getStringFromField(preparer));
		report.setAgencyCode(getStringFromField(agency));
		report.setReportType(type);

		if (report.getId() == -1) {
			int id = CRTReportDAO.insertReport(this, report);
			report.setID(id);
		} else {
			CRTReportDAO.updateReport(this, report);
		}

	}

	/**
	 * True when any of the three header fields differs from the value stored in the report.
	 */
	public boolean fieldChangeOccurred() {
		return (!getStringFromField(preparer).equals(report.getPreparer()) ||
				!getStringFromField(agency).equals(report.getAgencyCode()) ||
				!getStringFromField(date).equals(report.getReportDate()));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// After confirmation, the cleared signature and the reset status are persisted by
		// createOrUpdateReport inside the continue method. Declining reloads the fields from the
		// report, which drops the edits.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			report.setSignaturePath(null);
			report.setReportStatus(CRTReportStatus.ReportStatus.kCRTStarted);

			if (clickedId == R.id.trk_trailerinv_tv) {
				continueToTrailerHeaderActivity();
			} else if (clickedId == R.id.trk_whse_adj_add_tv) {
				continueToWarehouseInActivity();
			} else if (clickedId == R.id.trk_whse_adj_rem_tv) {
				continueToWarehouseOutActivity();
			}
		} else {
			initializeUiAndControls();
		}
	}
}
