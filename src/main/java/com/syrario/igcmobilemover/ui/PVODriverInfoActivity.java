/*
 * Shows and edits the one stored PVO driver or packer profile, loaded by getData from the survey
 * database. bindView fills the views from that model, and saveData copies them back into
 * getLastModel() and returns the result of save(). Choice settings are kept as Integer tags on
 * their buttons: bindView sets them, the AlertDialogs in onClick change them, and saveData casts
 * them back. So bindView must run before saveData, or a missing tag fails to unbox. Which fields
 * show depends on the van line, AppFunctionality flags and the driver type, and
 * showHideItemsByDriverType re-applies these rules whenever the type changes.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;
import com.syrario.igcmobilemover.datamodel.VanLine;

public class PVODriverInfoActivity extends MMBaseGenericsActivity<PVODriver> implements MenuItem.OnMenuItemClickListener, View.OnClickListener {

	private boolean saveData = false;

	private EditText driverName;
	private EditText driverNumber;
	private EditText unitNumber;
	private Button damageView;
	private TextInputLayout unitNumberLayout;
	private TextInputLayout uploadPasswordLayout;
	private EditText uploadPassword;
	private EditText tractorNum;
	private EditText trailerNum;
	private EditText driverEmail;
	private EditText haulingAgentEmail;
	private EditText haulingAgentNumber;
	private EditText safetyNumber;
	private TextInputLayout safetyNumberLayout;
	private Button pvoHaulingEmailType;
	private Button pvoDriverEmailType;
	private Button pvoDriverButtonMoveHQSettings;
	private Button enterDriverSignature;
	private Button pvoDriverDownloadBy;
	private Button pvoDriverButtonDamageReportView;
	private Button pvoDriverButtonDriverType;
	private Button pvoDriverButtonPackerInitials;
	
	private CompoundButton roomConditions;
	private CompoundButton isQuickConditions;
	private CompoundButton showHideTractorTrailer;
	private LinearLayout showTractorTrailerLinearLayout;
	private LinearLayout driverSectionHeaderLayout;
	private LinearLayout agentSectionHeaderLayout;
	private LinearLayout appOptionsSectionHeaderLayout;
	private TextView driverSectionheader;
	private TextView agentSectionheader;
	private TextView appOptionsSectionheader;

	/**
	 * These values match the indexes of emailBccCcOptions (0 Off, 1 CC, 2 BCC), so a dialog's
	 * `which` index can be stored directly as a button tag.
	 */
	private int EMAIL_OFF = 0;
	private int EMAIL_CC = 1;
	private int EMAIL_BCC = 2;

	/**
	 * Index 0 (Codes) stands for useCodesInDamageReport true and index 1 for false; the same index
	 * is the damage report button's tag.
	 */
	private final String[] damageReportViewOptions = {"Codes", "Descriptions"};
	/**
	 * The index chosen here is the tag that saveData passes to setDownloadBy; bindView shows index
	 * 1 only for PVODriver.DOWNLOAD_BY_AGENCY.
	 */
	private final String[] downloadByOptions = {"By Driver #/Pass","By Agent #"};
	private final String[] emailBccCcOptions = {"Off", "CC","BCC"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pvo_driver_layout);

		haulingAgentNumber = findViewById(R.id.pvoDriverEditTextHaulingAgentNumber);
		safetyNumberLayout = findViewById(R.id.pvoDriverEditTextSafetyNumberLayout);
		safetyNumber = findViewById(R.id.pvoDriverEditTextSafetyNumber);
		driverName = findViewById(R.id.pvoDriverEditTextDriverName);
		driverNumber = findViewById(R.id.pvoDriverEditTextDriverNumber);
		haulingAgentEmail = findViewById(R.id.pvoDriverEditTextHaulingAgentEmail);
		driverEmail = findViewById(R.id.pvoDriverEditTextDriverEmail);
		unitNumberLayout = findViewById(R.id.pvoDriverEditTextUnitNumberLayout);
		unitNumber = findViewById(R.id.pvoDriverEditTextUnitNumber);
		damageView = findViewById(R.id.pvoDriverButtonDamageView);
		uploadPasswordLayout = findViewById(R.id.pvoDriverEditTextUploadPasswordLayout);
		uploadPassword = findViewById(R.id.pvoDriverEditTextUploadPassword);
		tractorNum = findViewById(R.id.pvoDriverEditTextTractorNumber);
		trailerNum = findViewById(R.id.pvoDriverEditTextTrailerNumber);
		pvoHaulingEmailType = findViewById(R.id.pvoHaulingEmailType);
		pvoDriverEmailType = findViewById(R.id.pvoDriverEmailType);
		pvoDriverButtonMoveHQSettings = findViewById(R.id.pvoDriverButtonMoveHQSettings);
		enterDriverSignature = findViewById(R.id.pvoDriverEnterDriverSignature);
		pvoDriverDownloadBy = findViewById(R.id.pvoDriverButtonDownloadBy);
		pvoDriverButtonDamageReportView = findViewById(R.id.pvoDriverButtonDamageReportView);
		pvoDriverButtonDriverType = findViewById(R.id.pvoDriverButtonDriverType);
		pvoDriverButtonPackerInitials = findViewById(R.id.pvoDriverButtonPackerInitials);
		roomConditions = findViewById(R.id.pvoDriverToggleButtonRoomConditions);
		isQuickConditions = findViewById(R.id.pvoDriverToggleButtonQuickInventory);
		showHideTractorTrailer = findViewById(R.id.pvoDriverToggleButtonShowTractorTrailer);
		showTractorTrailerLinearLayout = findViewById(R.id.pvoDriverLinearLayoutShowTractorTrailer);
		driverSectionHeaderLayout = findViewById(R.id.pvo_driver_layout_driver_section_header_layout);
		agentSectionHeaderLayout = findViewById(R.id.pvo_driver_layout_agent_section_header_layout);
		appOptionsSectionHeaderLayout = findViewById(R.id.pvo_driver_layout_app_header_layout);
		driverSectionheader = findViewById(R.id.pvo_driver_layout_driver_section_label);
		agentSectionheader = findViewById(R.id.pvo_driver_layout_agent_section_label);
		appOptionsSectionheader = findViewById(R.id.pvo_driver_layout_app_section_label);
	}

	@Override
	protected void bindView(PVODriver data) {
		// Every optional field starts hidden, so each branch below only has to switch on what it
		// needs.
		uploadPasswordLayout.setVisibility(View.GONE);
		unitNumberLayout.setVisibility(View.GONE);
		pvoDriverDownloadBy.setVisibility(View.GONE);
		pvoDriverButtonPackerInitials.setVisibility(View.GONE);
		pvoDriverButtonDriverType.setVisibility(View.GONE);
		safetyNumberLayout.setVisibility(View.GONE);

		// Only the ARPIN van line gets the upload password, download-by choice and safety number;
		// showHideItemsByDriverType may hide them again for packers.
		if (MMApplication.getVanlineID() == VanLine.ARPIN){	
			uploadPasswordLayout.setVisibility(View.VISIBLE);
			pvoDriverDownloadBy.setVisibility(View.VISIBLE);
			safetyNumberLayout.setVisibility(View.VISIBLE);
		} else {
			uploadPasswordLayout.setVisibility(View.GONE);
			pvoDriverDownloadBy.setVisibility(View.GONE);
			safetyNumberLayout.setVisibility(View.GONE);
		}

		// In optional mode a checkbox decides whether the tractor and trailer numbers show; the
		// listener re-reads the checkbox on every change.
		if (AppFunctionality.showTractorTrailerOptional()) {
			showTractorTrailerLinearLayout.setVisibility(View.VISIBLE);
			// setChecked runs before the listener is attached, so it does not fire for the stored
			// value; the block below sets the first visibility itself.
			showHideTractorTrailer.setChecked(data.getShowTractorTrailer());
			showHideTractorTrailer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {

					if (showHideTractorTrailer.isChecked()) {
						tractorNum.setVisibility(View.VISIBLE);
						trailerNum.setVisibility(View.VISIBLE);
					} else {
						tractorNum.setVisibility(View.GONE);
						trailerNum.setVisibility(View.GONE);
					}
				}
			});

			if (data.getShowTractorTrailer()) {
				tractorNum.setVisibility(View.VISIBLE);
				trailerNum.setVisibility(View.VISIBLE);
			} else {
				tractorNum.setVisibility(View.GONE);
				trailerNum.setVisibility(View.GONE);
			}
		} else {
			// Without the checkbox, the showTractorTrailerAlways flag alone decides, though
			// showHideItemsByDriverType later resets these fields by driver type.
			showTractorTrailerLinearLayout.setVisibility(View.GONE);
			if (AppFunctionality.showTractorTrailerAlways()) {
				tractorNum.setVisibility(View.VISIBLE);
				trailerNum.setVisibility(View.VISIBLE);
			} else {
				tractorNum.setVisibility(View.GONE);
				trailerNum.setVisibility(View.GONE);
			}
		}

		// The settings button is shown per van line and labelled with the CRM instance name plus "
		// Settings".
		if (AppFunctionality.enableMoveHQSettings(MMApplication.getVanlineID())) {
			pvoDriverButtonMoveHQSettings.setVisibility(View.VISIBLE);
			pvoDriverButtonMoveHQSettings.setText(BusinessRules.getCRMInstanceName() + " Settings");	
		} else {
			pvoDriverButtonMoveHQSettings.setVisibility(View.GONE);	
		}

		// Also stores the type as the button tag that saveData reads.
		updateDriverTypeLabel(data.getDriverType());
		haulingAgentNumber.setText(data.getHaulingAgent());
		isQuickConditions.setChecked(data.isQuickConditions());
		safetyNumber.setText(data.getSafetyNumber());
		uploadPassword.setText(data.getUploadPassword());
		driverName.setText(data.getDriverName());
		driverNumber.setText(data.getDriverNumber());
		haulingAgentEmail.setText(data.getHaulingAgentEmail());
		driverEmail.setText(data.getDriverEmail());
		unitNumber.setText(data.getUnitNumber());
		roomConditions.setChecked(data.getEnableRoomConditions());
		// The text is reset to the base label because setDamageViewLabel appends its suffix to the
		// current text; without this, each bind would add another suffix.
		damageView.setText(getResources().getString(R.string.pvoDriverDamageView));
		setDamageViewLabel(data.getDamageViewPreference());
		damageView.setTag(data.getDamageViewPreference());
		// Tag 0 means codes and 1 means descriptions, matching damageReportViewOptions.
		pvoDriverButtonDamageReportView.setTag(data.getUseCodesInDamageReport() ? 0 : 1);
		pvoDriverButtonDamageReportView.setText(getResources().getString(R.string.pvoDriverDamageReportView) + (data.getUseCodesInDamageReport() ? damageReportViewOptions[0] : damageReportViewOptions[1]));
		// BCC is checked before CC, so a model with both flags set shows and tags BCC, e.g.
		// BCC=true, CC=true gives EMAIL_BCC (2).
		pvoHaulingEmailType.setText("Hauling Agt. Email: " + (data.getHaulingAgentEmailBCC() ? "BCC" : 
			(data.getHaulingAgentEmailCC() ? "CC" : "OFF")));
		pvoHaulingEmailType.setTag(data.getHaulingAgentEmailBCC() ? EMAIL_BCC : 
			(data.getHaulingAgentEmailCC() ? EMAIL_CC : EMAIL_OFF));
		pvoDriverEmailType.setText("Driver Email: " + (data.getDriverEmailBCC() ? "BCC" : 
			(data.getDriverEmailCC() ? "CC" : "OFF")));
		pvoDriverEmailType.setTag(data.getDriverEmailBCC() ? EMAIL_BCC : 
			(data.getDriverEmailCC() ? EMAIL_CC : EMAIL_OFF));		
		// Any download-by value other than DOWNLOAD_BY_AGENCY is shown and tagged as index 0, "By
		// Driver #/Pass".
		if (data.getDownloadBy() == PVODriver.DOWNLOAD_BY_AGENCY) {
			pvoDriverDownloadBy.setText(getString(R.string.pvoDriverDownloadBy) + downloadByOptions[1]);
			pvoDriverDownloadBy.setTag(1);
		} else {
			pvoDriverDownloadBy.setTag(0);
			pvoDriverDownloadBy.setText(getString(R.string.pvoDriverDownloadBy) + downloadByOptions[0]);
		}
		tractorNum.setText(data.getTractorNumber());
		trailerNum.setText(data.getTrailerNumber());

		// Every button routes to this activity's onClick, which tells them apart by view id.
		enterDriverSignature.setOnClickListener(this);
		damageView.setOnClickListener(this);
		pvoDriverButtonDamageReportView.setOnClickListener(this);
		pvoDriverButtonDriverType.setOnClickListener(this);
		pvoDriverDownloadBy.setOnClickListener(this);
		pvoDriverButtonPackerInitials.setOnClickListener(this);
		pvoDriverButtonMoveHQSettings.setOnClickListener(this);
		pvoDriverEmailType.setOnClickListener(this);
		pvoHaulingEmailType.setOnClickListener(this);

		// Runs last, so, for example, an ARPIN packer has the safety number shown above and then
		// hidden here.
		showHideItemsByDriverType(data.getDriverType());
	}

	@Override
	protected PVODriver getData() {
		// Reads the driver record from the survey database through the PVO business rules.
		return BusinessRulesPVO.getPVODriver(MMDatabaseHelper.getSurveyDb(), true);
	}

	@Override
	protected boolean saveData() {
		PVODriver PVODriverTmp = getLastModel();
		PVODriverTmp.setHaulingAgent(haulingAgentNumber.getText().toString());
		PVODriverTmp.setSafetyNumber(safetyNumber.getText().toString());
		PVODriverTmp.setDriverName(driverName.getText().toString());
		PVODriverTmp.setDriverNumber(driverNumber.getText().toString());
		PVODriverTmp.setHaulingAgentEmail(haulingAgentEmail.getText().toString());
		// Turns the three-state tag into the two CC/BCC flags; a tag outside 0 to 2 leaves both
		// flags as they were.
		if ((int)pvoHaulingEmailType.getTag() == EMAIL_OFF){
			PVODriverTmp.setHaulingAgentEmailCC(false);
			PVODriverTmp.setHaulingAgentEmailBCC(false);
		} else if ((int)pvoHaulingEmailType.getTag() == EMAIL_CC) {
			PVODriverTmp.setHaulingAgentEmailCC(true);
			PVODriverTmp.setHaulingAgentEmailBCC(false);
		} else if ((int)pvoHaulingEmailType.getTag() == EMAIL_BCC) {
			PVODriverTmp.setHaulingAgentEmailCC(false);
			PVODriverTmp.setHaulingAgentEmailBCC(true);
		}
		if ((int)pvoDriverEmailType.getTag() == EMAIL_OFF){
			PVODriverTmp.setDriverEmailCC(false);
			PVODriverTmp.setDriverEmailBCC(false);
		} else if ((int)pvoDriverEmailType.getTag() == EMAIL_CC) {
			PVODriverTmp.setDriverEmailCC(true);
			PVODriverTmp.setDriverEmailBCC(false);
		} else if ((int)pvoDriverEmailType.getTag() == EMAIL_BCC) {
			PVODriverTmp.setDriverEmailCC(false);
			PVODriverTmp.setDriverEmailBCC(true);
		}
		// The upload password is written only for ARPIN, so other van lines keep whatever value
		// the model already had.
		if (MMApplication.getVanlineID() == VanLine.ARPIN){
			PVODriverTmp.setUploadPassword(uploadPassword.getText().toString());
		}
		PVODriverTmp.setDriverEmail(driverEmail.getText().toString());
		PVODriverTmp.setUnitNumber(unitNumber.getText().toString());
		PVODriverTmp.setEnableRoomConditions(roomConditions.isChecked());
		// The tag is -1 for Ask, 0 for Wheel or 1 for Button, as set by bindView or the damage
		// view dialog.
		PVODriverTmp.setDamageViewPreference((int)damageView.getTag());
		PVODriverTmp.setShowTractorTrailer(showHideTractorTrailer.isChecked());
		PVODriverTmp.setTractorNumber(tractorNum.getText().toString());
		PVODriverTmp.setTrailerNumber(trailerNum.getText().toString());
		// Tag 0 (Codes) stores true, and tag 1 (Descriptions) stores false.
		PVODriverTmp.setUseCodesInDamageReport(pvoDriverButtonDamageReportView.getTag() == (Integer) 0 ? true : false);
		PVODriverTmp.setDownloadBy((int)pvoDriverDownloadBy.getTag());
		PVODriverTmp.setQuickConditions(isQuickConditions.isChecked());
		// The type comes from the tag set by updateDriverTypeLabel, so the dialog choice is saved
		// even though no view shows it as text.
		PVODriverTmp.setDriverType((int)pvoDriverButtonDriverType.getTag()); 
		return PVODriverTmp.save();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pvo_driver, menu);

		// Set up menu actions
		menu.findItem(R.id.PVODriverDone).setOnMenuItemClickListener(this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The Done item sets the flag and closes the screen; no view values are copied in this
		// handler.
		saveData = true;
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {

		// Saves the form first so the entered fields are stored before the signature screen opens.
		if (v.getId() == R.id.pvoDriverEnterDriverSignature) {
			saveData();
			// Packers sign with their own signature id
			short returnSignatureID = PVONavItemsUtil.PVO_SIGNATURE_TYPE_DRIVER;
			if (getLastModel() != null && getLastModel().getDriverType() == PVODriver.DRIVER_TYPE_PACKER) {
				returnSignatureID = PVONavItemsUtil.PVO_SIGNATURE_TYPE_PACKER;
			}
			// The signature screen gets the chosen signature id and -1 for both the customer and
			// reference ids.
			startActivity(new PVOBundleSettings(new Intent(this, SignatureActivity.class)).setSignatureId(returnSignatureID).setCustomerID(-1L).setSignatureReferenceID(-1L).getIntent());
		} else if (v.getId() == R.id.pvoDriverButtonDamageView) {
			// The damage view dialog lists three options when Ask is allowed and two when
			// disableAskOnDamageView is set.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Preference");			
			final String[] options;
			
			if (AppFunctionality.disableAskOnDamageView()){
				options = new String[]{"Wheel",
									   "Button"};					
			} else {
				options = new String[]{"Ask",
									   "Wheel",
									   "Button"};
			}
						
			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int prefset = which;
					if (options.length > 2){
						// With Ask present, index 0 becomes -1 and index 2 (Button) becomes 1;
						// without it, index 0 (Wheel) stays 0. Both cases match the codes that
						// setDamageViewLabel reads.
						prefset = which - 1; //"Ask" is stored as -1, so wheel stays 0 based
					} 
					damageView.setTag(prefset);
					// Rebuilt from the base label plus the chosen option, the same form that
					// bindView produces.
					damageView.setText(getResources().getString(R.string.pvoDriverDamageView) + " " + options[which]);
				}
			});
			builder.show();
		} else if (v.getId() == R.id.pvoDriverButtonDamageReportView) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(damageReportViewOptions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index is stored as-is: 0 for Codes and 1 for Descriptions, which
					// saveData maps to the codes flag.
					pvoDriverButtonDamageReportView.setTag(which);
					pvoDriverButtonDamageReportView.setText(getResources().getString(R.string.pvoDriverDamageReportView) + damageReportViewOptions[which]);
				}
			});
			builder.show();
		} else if (v.getId() == R.id.pvoDriverButtonDriverType) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(new String[]{"Driver", "Packer"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Driver is passed as 1 and Packer as 2; the label, tag and field visibility
					// all update at once, without waiting for a save.
					updateDriverTypeLabel(which + 1);
					showHideItemsByDriverType(which + 1);
				}
			});
			builder.show();
		} else if (v.getId() == R.id.pvoDriverButtonDownloadBy) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(downloadByOptions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index becomes the tag that saveData passes to setDownloadBy.
					pvoDriverDownloadBy.setTag(which);
					pvoDriverDownloadBy.setText(getString(R.string.pvoDriverDownloadBy) + downloadByOptions[which]);
				}
			});
			builder.show();
		} else if (v.getId() == R.id.pvoDriverButtonPackerInitials) { 
			// Packer initials and the CRM credentials are edited in their own activities; this
			// screen only starts them.
			startActivity((new Intent(this,  PVOPackerInitialsActivity.class)));

		} else if (v.getId() == R.id.pvoDriverButtonMoveHQSettings) { 	
			startActivity((new Intent(this,  EnterCredentialsActivity.class)));
		} else if (v.getId() == R.id.pvoHaulingEmailType) {	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Email Type");
			builder.setItems(emailBccCcOptions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index maps straight to EMAIL_OFF, EMAIL_CC or EMAIL_BCC, which saveData
					// turns into the two flags.
					pvoHaulingEmailType.setTag(which);
					pvoHaulingEmailType.setText("Hauling Email Type: " + emailBccCcOptions[which]);
				}
			});
			builder.show(); 
		} else if (v.getId() == R.id.pvoDriverEmailType) {		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Email Type");
			builder.setItems(emailBccCcOptions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pvoDriverEmailType.setTag(which);
					pvoDriverEmailType.setText("Driver Email Type: " + emailBccCcOptions[which]);
				}
			});
			builder.show();
		}
	}
	
	/**
	 * Applies the layout for a driver type: title, type chooser, ARPIN-only fields, contact and
	 * email fields, tractor/trailer fields and section labels. Packers lose the driver and agent
	 * fields.
	 */
	private void showHideItemsByDriverType(int driverType){
		setTitle(driverType == PVODriver.DRIVER_TYPE_PACKER ? "Packer Info" : "Driver Info");

		// With packer inventory disabled, the label and tag are forced to type 1, so saveData
		// stores 1 and the chooser stays hidden from bindView.
		if (AppFunctionality.disablePackerInventory()) {
			updateDriverTypeLabel(1);
		} else {
			// The type chooser is shown only when packer inventory is enabled and the build is not
			// the Sirva flavor.
			if (!AppFunctionality.isSirvaFlavor()) {
				pvoDriverButtonDriverType.setVisibility(View.VISIBLE);
			}
		}

		if (MMApplication.getVanlineID() == VanLine.ARPIN){
			// This test is "equals DRIVER" rather than "not PACKER", so a type of DRIVER_TYPE_NONE
			// also hides the safety number.
			safetyNumberLayout.setVisibility(driverType == PVODriver.DRIVER_TYPE_DRIVER ? View.VISIBLE : View.GONE);
		}

		// Packer initials show for packers, or for any type when showPackerInitialsForDriver is
		// set.
		pvoDriverButtonPackerInitials.setVisibility(driverType == PVODriver.DRIVER_TYPE_PACKER || AppFunctionality.showPackerInitialsForDriver() ? View.VISIBLE : View.GONE);
		// Only PACKER hides these fields; DRIVER and NONE both keep them visible.
		driverName.setVisibility(driverType == PVODriver.DRIVER_TYPE_PACKER ? View.GONE : View.VISIBLE);
		driverNumber.setVisibility(driverType == PVODriver.DRIVER_TYPE_PACKER ? View.GONE : View.VISIBLE); 

		if (MMApplication.getVanlineID() == VanLine.ARPIN){	
			pvoDriverDownloadBy.setVisibility(driverType == PVODriver.DRIVER_TYPE_PACKER ? View.GONE : View.VISIBLE);
			uploadPasswordLayout.setVisibility(driverType == PVODriver.DRIVER_TYPE_PACKER ? View.GONE : View.VISIBLE);
		}

		haulingAgentNumber.setVisibility(driverType == PVODriver.DRIVER_TYPE_PACKER ? View.GONE : View.VISIBLE);
		haulingAgentEmail.setVisibility(driverType == PVODriver.DRIVER_TYPE_PACKER ? View.GONE : View.VISIBLE);
		driverEmail.setVisibility(driverType == PVODriver.DRIVER_TYPE_PACKER ? View.GONE : View.VISIBLE); 
		pvoHaulingEmailType.setVisibility(driverType == PVODriver.DRIVER_TYPE_PACKER ? View.GONE : View.VISIBLE);
		pvoDriverEmailType.setVisibility(driverType == PVODriver.DRIVER_TYPE_PACKER ? View.GONE : View.VISIBLE);

		// The optional tractor/trailer checkbox row appears only for the DRIVER type; otherwise it
		// is hidden.
		if (AppFunctionality.showTractorTrailerOptional()){
			showTractorTrailerLinearLayout.setVisibility(driverType == PVODriver.DRIVER_TYPE_DRIVER ? View.VISIBLE: View.GONE);
		} else {
			showTractorTrailerLinearLayout.setVisibility(View.GONE);
		}
		
		// Reads the visibility set just above: if the checkbox row shows, the checkbox decides; if
		// not, packers hide the numbers and every other type shows them.
		if (showTractorTrailerLinearLayout.getVisibility() == View.VISIBLE) {
			if (showHideTractorTrailer.isChecked()) {
				tractorNum.setVisibility(View.VISIBLE);						
				trailerNum.setVisibility(View.VISIBLE);
			} else {
				tractorNum.setVisibility(View.GONE);						
				trailerNum.setVisibility(View.GONE); 
			}
		} else {
			tractorNum.setVisibility(driverType == PVODriver.DRIVER_TYPE_PACKER ? View.GONE : View.VISIBLE);
			trailerNum.setVisibility(driverType == PVODriver.DRIVER_TYPE_PACKER ? View.GONE : View.VISIBLE);
		}
		
		enterDriverSignature.setVisibility(View.VISIBLE);
		// The signature button is always shown; only its text and the section headers change with
		// the type.
		if (driverType == PVODriver.DRIVER_TYPE_PACKER) { 
			driverSectionheader.setText("Packer Options");
			enterDriverSignature.setText("Enter Packer Signature");
			agentSectionHeaderLayout.setVisibility(View.GONE);
		} else {
			driverSectionheader.setText("Driver Options");
			enterDriverSignature.setText("Enter Driver Signature");
			agentSectionHeaderLayout.setVisibility(View.VISIBLE);
		}		
	}

	/**
	 * Appends a suffix to the current damage view text, so the caller must reset the text first.
	 * -1 gives " Ask", or " *No Preference*" when Ask is disabled; 0 gives " Wheel", 1 gives "
	 * Button", and any other value gives " *No Preference*".
	 */
	private void setDamageViewLabel(int prefval){
		switch (prefval){
			case -1: 
				if (AppFunctionality.disableAskOnDamageView()){
					damageView.setText(damageView.getText() + " *No Preference*"); 
				}else{
					damageView.setText(damageView.getText() + " Ask");	
				}
				break;
			case 0: damageView.setText(damageView.getText() + " Wheel");	break;
			case 1: damageView.setText(damageView.getText() + " Button");	break;
			default: damageView.setText(damageView.getText() + " *No Preference*");	break;
		}
	}
	
	/**
	 * The tag set here is the driver type that saveData stores. The label reads "<no selection>"
	 * for DRIVER_TYPE_NONE, "Packer" for DRIVER_TYPE_PACKER and "Driver" for any other value.
	 */
	private void updateDriverTypeLabel(int driverType){
		pvoDriverButtonDriverType.setTag(driverType);
		pvoDriverButtonDriverType.setText("Inventory Type: " + (driverType == PVODriver.DRIVER_TYPE_NONE ? "<no selection>" : (driverType == PVODriver.DRIVER_TYPE_PACKER ? "Packer" : "Driver"))); 
	}

}
