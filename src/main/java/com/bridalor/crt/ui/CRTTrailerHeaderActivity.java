/*
 * Edits a report's registration number, trailer number and load type, then moves to the trailer
 * inventory screen for the same report ID. If the report is signed and any of these values
 * changed, a warning dialog must be accepted first. Accepting clears the signature and resets the
 * status to started before saving.
 */
package com.bridalor.crt.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTReportStatus;
import com.bridalor.crt.ui.baseActivites.CRTWarehouseActivity;
import com.bridalor.crt.utils.CRTUtils;

public class CRTTrailerHeaderActivity extends CRTWarehouseActivity implements
		View.OnClickListener,
		DialogInterface.OnClickListener {
	// fields

	EditText regNum, trailerNum;
	Spinner loadType;
	FloatingActionButton next;

	// methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crttrailer_header);
	}

	@Override
	public void initializeUiAndControls() {
		setTitle("Add Trailer Info");

		regNum = findViewById(R.id.th_regnum_et);
		regNum.setText(report.getRegNum());

		trailerNum = findViewById(R.id.th_trailernum_et);
		trailerNum.setText(report.getTrailerNum());

		loadType = findViewById(R.id.th_loadtype_spinner);
		// Spinner position 1 stands for "Unload"; any other stored load type selects position 0.
		loadType.setSelection(report.getLoadType().equals("Unload") ? 1 : 0);

		next = findViewById(R.id.th_next_button);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		boolean fieldsPopulated = CRTUtils.checkIfFieldsArePopulated(regNum, trailerNum);

		// Both text fields must be filled; if either is empty, the button does nothing.
		if (id == R.id.th_next_button && fieldsPopulated) {
			if (report.getSignaturePath() != null && fieldChangeOccurred()) {
				showSignatureWarning(this, this);
			} else {
				saveData();
				continueToCRTTrailerActivity();
			}
		}
	}

	private void continueToCRTTrailerActivity() {
		startActivity(
				new Intent(this, CRTTrailerInventoryActivity.class)
						.putExtra("ReportID", report.getId())
		);
	}

	/**
	 * Copies all three values into the report and writes it to the database straight away.
	 */
	private void saveData() {
		report.setLoadType(getStringFromSpinner(loadType));
		report.setRegNum(getStringFromField(regNum));
		report.setTrailerNum(getStringFromField(trailerNum));

		CRTReportDAO.updateReport(this, report);
	}

	/**
	 * Compares the inputs with the report's stored values. The report holds new values only after
	 * saveData, so any unsaved edit counts as a change.
	 */
	public boolean fieldChangeOccurred() {
		return (!getStringFromField(regNum).equals(report.getRegNum()) ||
				!getStringFromField(trailerNum).equals(report.getTrailerNum()) ||
				!getStringFromSpinner(loadType).equals(report.getLoadType()));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			report.setReportStatus(CRTReportStatus.ReportStatus.kCRTStarted);
			report.setSignaturePath(null);
			saveData();
			CRTReportDAO.updateReport(this, report);
			continueToCRTTrailerActivity();
		} else {
			// Declining refills the form from the report, discarding the edits.
			initializeUiAndControls();
		}
	}
}
