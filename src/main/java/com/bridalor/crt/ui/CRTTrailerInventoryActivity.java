/*
 * Records a quantity and a source trailer number for eight fixed trailer items, then moves to the
 * pad screen with the same report ID. Each item is read and written through inherited helpers
 * keyed by item name. The same name strings therefore appear in the filling, saving and comparison
 * steps, and they must stay identical there. A signed report whose items changed needs the
 * signature warning accepted first, which clears the signature and resets the status before
 * saving.
 */
package com.bridalor.crt.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTItemDAO;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTReportStatus;
import com.bridalor.crt.ui.baseActivites.CRTWarehouseActivity;
import com.bridalor.crt.utils.CRTUtils;

public class CRTTrailerInventoryActivity extends CRTWarehouseActivity
		implements View.OnClickListener, DialogInterface.OnClickListener {
	// fields
	private EditText furnPadsQty, furnPadsTrailer,
			skinSaversQty, skinSaversTrailer,
			locksQty, locksTrailer,
			plywoodQty, plywoodTrailer,
			beamsQty, beamsTrailer,
			strapsQty, strapsTrailer,
			atdQty, atdTrailer,
			spTiresQty, spTiresTrailer;

	// methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crttrailer_inventory);
	}

	@Override
	public void initializeUiAndControls() {
		setTitle("Inventory Screen");

		// The help dialog appears each time the screen is set up, until the "Ignore Help"
		// preference is true.
		if (!preferences.getBoolean("Ignore Help", false)) CRTUtils.showInventoryHelpDialog(this);

		// nextButton is an inherited field; it is assigned here rather than declared in this
		// class.
		nextButton = (FloatingActionButton) findViewById(R.id.ti_next_button);
		nextButton.setOnClickListener(this);

		furnPadsQty = findViewById(R.id.ti_fp_qty_et);
		skinSaversQty = findViewById(R.id.ti_ss_qty_et);
		locksQty = findViewById(R.id.ti_locks_qty_et);
		plywoodQty = findViewById(R.id.ti_plywood_qty_et);
		beamsQty = findViewById(R.id.ti_beams_qty_et);
		strapsQty = findViewById(R.id.ti_straps_qty_et);
		atdQty = findViewById(R.id.ti_atd_qty_et);
		spTiresQty = findViewById(R.id.ti_st_qty_et);

		furnPadsTrailer = findViewById(R.id.ti_fp_trailer_et);
		skinSaversTrailer = findViewById(R.id.ti_ss_trailer_et);
		locksTrailer = findViewById(R.id.ti_locks_trailer_et);
		plywoodTrailer = findViewById(R.id.ti_plywood_trailer_et);
		beamsTrailer = findViewById(R.id.ti_beams_trailer_et);
		strapsTrailer = findViewById(R.id.ti_straps_trailer_et);
		atdTrailer = findViewById(R.id.ti_atd_trailer_et);
		spTiresTrailer = findViewById(R.id.ti_st_trailer_et);

		// Each call pairs an item name with its quantity field and its trailer field.
		setItemText("Furniture Pads", furnPadsQty, furnPadsTrailer);
		setItemText("Skin Savers", skinSaversQty, skinSaversTrailer);
		setItemText("Locks", locksQty, locksTrailer);
		setItemText("Plywood", plywoodQty, plywoodTrailer);
		setItemText("Beams", beamsQty, beamsTrailer);
		setItemText("Straps", strapsQty, strapsTrailer);
		setItemText("Auto Tie Downs", atdQty, atdTrailer);
		setItemText("Spare Tires", spTiresQty, spTiresTrailer);
	}

	@Override
	public void onClick(View v) {
		// Only the eight quantity fields are required; the trailer-number fields may stay empty.
		boolean fieldsPopulated  =
				CRTUtils.checkIfFieldsArePopulated(furnPadsQty, skinSaversQty, locksQty, plywoodQty,
											beamsQty, strapsQty, atdQty, spTiresQty);
		int id = v.getId();

		if (id == R.id.ti_next_button && fieldsPopulated) {
			if (report.getSignaturePath() != null && fieldChangeOccurred()) {
				showSignatureWarning(this, this);
			} else {
				saveData();
				continueToPadActivity();
			}
		}
	}

	public void continueToPadActivity() {
		startActivity(new Intent(this, CRTTrailerPadActivity.class).putExtra("ReportID", report.getId()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.crt_inventory_action_bar_buttons, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Writes each item by name through the inherited helper; the report row itself is not updated
	 * here.
	 */
	public void saveData() {
		updateOrCreateItem("Furniture Pads", furnPadsQty, furnPadsTrailer);
		updateOrCreateItem("Skin Savers", skinSaversQty, skinSaversTrailer);
		updateOrCreateItem("Locks", locksQty, locksTrailer);
		updateOrCreateItem("Plywood", plywoodQty, plywoodTrailer);
		updateOrCreateItem("Beams", beamsQty, beamsTrailer);
		updateOrCreateItem("Straps", strapsQty, strapsTrailer);
		updateOrCreateItem("Auto Tie Downs", atdQty, atdTrailer);
		updateOrCreateItem("Spare Tires", spTiresQty, spTiresTrailer);
	}

	/**
	 * The quantity fields must hold text that Integer.parseInt accepts, or it throws
	 * NumberFormatException. Every comparison loads its item from the database again. The || chain
	 * stops at the first difference, so at most sixteen lookups run.
	 */
	public boolean fieldChangeOccurred() {
		int id = report.getId();
		new CRTItemDAO();

		// Quantities compare as numbers, so "05" equals a stored count of 5; trailer numbers
		// compare as exact text.
		return (Integer.parseInt(getStringFromField(furnPadsQty)) !=
							CRTItemDAO.getItemByNameAndReportID(this, "Furniture Pads", id).getCount() ||
				Integer.parseInt(getStringFromField(skinSaversQty)) !=
							CRTItemDAO.getItemByNameAndReportID(this, "Skin Savers", id).getCount() ||
				Integer.parseInt(getStringFromField(locksQty)) !=
							CRTItemDAO.getItemByNameAndReportID(this, "Locks", id).getCount() ||
				Integer.parseInt(getStringFromField(plywoodQty)) !=
							CRTItemDAO.getItemByNameAndReportID(this, "Plywood", id).getCount() ||
				Integer.parseInt(getStringFromField(beamsQty)) !=
							CRTItemDAO.getItemByNameAndReportID(this, "Beams", id).getCount() ||
				Integer.parseInt(getStringFromField(strapsQty)) !=
							CRTItemDAO.getItemByNameAndReportID(this, "Straps", id).getCount() ||
				Integer.parseInt(getStringFromField(atdQty)) !=
							CRTItemDAO.getItemByNameAndReportID(this, "Auto Tie Downs", id).getCount() ||
				Integer.parseInt(getStringFromField(spTiresQty)) !=
							CRTItemDAO.getItemByNameAndReportID(this, "Spare Tires", id).getCount() ||
				!getStringFromField(furnPadsTrailer).equals(
						CRTItemDAO.getItemByNameAndReportID(this, "Furniture Pads", id).getFromTrailerNum()) ||
				!getStringFromField(skinSaversTrailer).equals(
						CRTItemDAO.getItemByNameAndReportID(this, "Skin Savers", id).getFromTrailerNum()) ||
				!getStringFromField(locksTrailer).equals(
						CRTItemDAO.getItemByNameAndReportID(this, "Locks", id).getFromTrailerNum()) ||
				!getStringFromField(plywoodTrailer).equals(
						CRTItemDAO.getItemByNameAndReportID(this, "Plywood", id).getFromTrailerNum()) ||
				!getStringFromField(beamsTrailer).equals(
						CRTItemDAO.getItemByNameAndReportID(this, "Beams", id).getFromTrailerNum()) ||
				!getStringFromField(strapsTrailer).equals(
						CRTItemDAO.getItemByNameAndReportID(this, "Straps", id).getFromTrailerNum()) ||
				!getStringFromField(atdTrailer).equals(
						CRTItemDAO.getItemByNameAndReportID(this, "Auto Tie Downs", id).getFromTrailerNum()) ||
				!getStringFromField(spTiresTrailer).equals(
						CRTItemDAO.getItemByNameAndReportID(this, "Spare Tires", id).getFromTrailerNum()));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Accepting clears the signature, sets the status to started and saves the items, then
		// persists the report so the reset status is stored before the pad screen opens. Declining
		// reruns the setup, which shows the help dialog again unless it is turned off.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			report.setReportStatus(CRTReportStatus.ReportStatus.kCRTStarted);
			report.setSignaturePath(null);
			saveData();

			CRTReportDAO.updateReport(this, report);
			continueToPadActivity();
		} else {
			initializeUiAndControls();
		}
	}
}
