/*
 * Shows and edits the extra details of one PVO inventory item: make, model number and serial
 * number, and for some items year, odometer and caliber or gauge. Each edit box has a text watcher
 * that writes its text straight into the item returned by getLastModel(). bindView fills the boxes
 * and picks which ones show from the item's gun, vehicle and electronic flags and the customer's
 * load type. Model and serial numbers can also come from a barcode, read either by a connected
 * scanner through scannerNotifier or by a camera scan whose result arrives in onActivityResult.
 * The item is saved when a barcode lands and on Back, unless Discard was chosen first, which makes
 * saveData return false without writing.
 */
package com.syrario.igcmobilemover.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.SupportedDevices;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.peripherals.bluetooth.IScannerNotifier;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.syrario.igcmobilemover.ui.utils.ScannerConnectionHandler;
import com.syrario.igcmobilemover.ui.utils.ScannerConnectionUtility;

import java.util.concurrent.Callable;

public class PVOAdditionFieldsActivity extends MMBaseGenericsActivity<PVOInventoryItem> implements View.OnClickListener
{	
	/**
	 * Result code set on Back, after the item has been saved.
	 */
	public static int RESULT_CODE = 21;

	private LinearLayout manualAllTop;
	private LinearLayout manualFields;
	private LinearLayout scannerFields;
	private LinearLayout manualAllBottom;

	private EditText yearEdit;
	private EditText makeEdit;
	private EditText modelEdit;
	private EditText serialEdit;
	private EditText odometerEdit;
	private EditText caliberOrGaugeEdit;

	private LinearLayout modelTap;
	private TextView modelTapLabel;
	private LinearLayout serialTap;
	private TextView serialTapLabel;
	private Button manualButton;
	private Button scannerButton;

	private long pvoItemId;
	/**
	 * Load type id of the customer's inventory, or -1 when there is no customer or no load type;
	 * bindView compares it with 3.
	 */
	private long loadType;
	private boolean useScanner;

	/**
	 * Which tab was chosen last: 0 for none, else manualButtonClick (1) or scannerButtonClick (2).
	 * Being static, it is shared by every instance of this activity.
	 */
	private static int lastButtonClick;
	private static int manualButtonClick = 1;
	private static int scannerButtonClick = 2;

	/**
	 * Set by the Discard menu item; once true, saveData stores nothing, so the saves on Back and
	 * after a barcode are skipped too.
	 */
	private boolean discard = false;
	private static final int CONNECT_SCANNER = 22;
	private static final int DISCARD = 23;
	private ScannerConnectionHandler scannerHandler;

	/**
	 * Which scan target was tapped; onBarCodeReceived writes the barcode to the serial number if
	 * serialTapped, else to the model number if modelTapped, and clears both afterwards.
	 */
	private boolean modelTapped;
	private boolean serialTapped;

	/**
	 * Runs a callback after every text change. Any exception it throws, such as a
	 * NumberFormatException from parsing "12a" or a year too large for an int, is swallowed, so
	 * the item keeps its previous value.
	 */
	private class CustomTextWatcher implements TextWatcher
	{
		private final Callable<String> get;

		public CustomTextWatcher(Callable<String> get)
		{
			this.get = get;
		}

		public void afterTextChanged(Editable s)
		{
			try {
				get.call();
			} catch (Exception e)
			{
			}			
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}

	/**
	 * Blank text is skipped, so clearing the box leaves the item's year as it was rather than
	 * setting it to zero.
	 */
	private CustomTextWatcher yearTextWatcher = new CustomTextWatcher(new Callable<String>() {
		@Override
		public String call() throws Exception {
			if (yearEdit.getText().toString().length() > 0) {
				getLastModel().setYear(Integer.parseInt(yearEdit.getText().toString()));
			}
			return null;
		}
	});

	private CustomTextWatcher makeTextWatcher = new CustomTextWatcher(new Callable<String>() {
		@Override
		public String call() throws Exception
		{
			getLastModel().setMake(makeEdit.getText().toString());
			return null;
		}
	});

	private CustomTextWatcher modelTextWatcher = new CustomTextWatcher(new Callable<String>() {
		@Override
		public String call() throws Exception
		{
			getLastModel().setModelNumber(modelEdit.getText().toString());
			return null;
		}
	});

	private CustomTextWatcher serialTextWatcher = new CustomTextWatcher(new Callable<String>() {
		@Override
		public String call() throws Exception
		{
			getLastModel().setSerialNumber(serialEdit.getText().toString());
			return null;
		}
	});

	/**
	 * As with the year, a blank box leaves the odometer unchanged, and non-numeric text fails in
	 * parseInt and is ignored by CustomTextWatcher.
	 */
	private CustomTextWatcher odometerTextWatcher = new CustomTextWatcher(new Callable<String>() {
		@Override
		public String call() throws Exception
		{
			if (odometerEdit.getText().toString().length() > 0) {
				getLastModel().setOdometer(Integer.parseInt(odometerEdit.getText().toString()));
			}
			return null;
		}
	});

	private CustomTextWatcher caliberOrGaugeTextWatcher = new CustomTextWatcher(new Callable<String>() {
		@Override
		public String call() throws Exception {
			getLastModel().setCaliberOrGauge(caliberOrGaugeEdit.getText().toString());
			return null;
		}
	});

	private boolean orientationChange = false;

	private ProgressDialog scannerDialog = null;
	/**
	 * Receives barcodes from the connected scanner and also the camera scan result relayed by
	 * onActivityResult; the connection callbacks are left empty.
	 */
	private IScannerNotifier scannerNotifier = new IScannerNotifier()
	{
		@Override
		public void requestActivityForResult(Intent scanIntent, int requestCode)
		{
			startActivityForResult(scanIntent, requestCode);		
		}

		@Override
		public void onBarCodeReceived(String message)
		{
			// Reads of three characters or fewer are dropped. The length is checked before
			// newlines are stripped, so "123\n" (length 4) passes and is stored as "123".
			if ((message != null) && (message.length() > 3)) {
				message = message.replace("\n", "");
				if (serialTapped) {
					getLastModel().setSerialNumber(message);
					// The value is saved at once and the screen rebound, so the tap label shows
					// the new number before the waiting dialog closes.
					saveData();
					bindView(getLastModel());
					if (scannerDialog != null) {
						scannerDialog.dismiss();
					}
				} else if (modelTapped) {
					getLastModel().setModelNumber(message);
					saveData();
					bindView(getLastModel());
					if (scannerDialog != null) {
						scannerDialog.dismiss();
					}
				}
			}
			// Both flags are cleared even when the read was dropped, so the next barcode is
			// ignored until a target is tapped again.
			serialTapped = false;
			modelTapped = false;
		}

		@Override
		public void onStatusChanged(int connectionStatus, int scannerType, String connectedDeviceName) {
		}

		@Override
		public void startConnecting() {
		}

		@Override
		public void endConnecting() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pvo_addl_fields);

		manualAllTop = findViewById(R.id.pvoAddlFieldLinearLayoutManualAll1);
		manualFields = findViewById(R.id.pvoAddlFieldLinearLayoutManualFields);
		scannerFields = findViewById(R.id.pvoAddlFieldLinearLayoutScannerFields);
		manualAllBottom = findViewById(R.id.pvoAddlFieldLinearLayoutManualAll2);
		
		yearEdit = findViewById(R.id.pvoAddlFieldEditTextYear);
		yearEdit.addTextChangedListener(yearTextWatcher);
		makeEdit = findViewById(R.id.pvoAddlFieldEditTextMake);
		makeEdit.addTextChangedListener(makeTextWatcher);
		modelEdit = findViewById(R.id.pvoAddlFieldEditTextModelNumber);
		modelEdit.addTextChangedListener(modelTextWatcher);
		serialEdit = findViewById(R.id.pvoAddlFieldEditTextSerialNumber);
		serialEdit.addTextChangedListener(serialTextWatcher);	
		odometerEdit = findViewById(R.id.pvoAddlFieldEditTextOdometer);
		odometerEdit.addTextChangedListener(odometerTextWatcher);
		caliberOrGaugeEdit = findViewById(R.id.pvoAddlFieldEditTextCaliberOrGauge);
		caliberOrGaugeEdit.addTextChangedListener(caliberOrGaugeTextWatcher);

		modelTap = findViewById(R.id.pvoAddlFieldLinearLayoutScannerModelNumber);
		modelTap.setOnClickListener(this);
		modelTapLabel = findViewById(R.id.pvoAddlFieldTextviewTapToScanModel);
		serialTap = findViewById(R.id.pvoAddlFieldLinearLayoutScannerSerialNumber);
		serialTap.setOnClickListener(this);
		serialTapLabel = findViewById(R.id.pvoAddlFieldTextviewTapToScanSerial);

		manualButton = findViewById(R.id.pvoAddlFieldsButtonManual);
		manualButton.setOnClickListener(this);
		scannerButton = findViewById(R.id.pvoAddlFieldsButtonScanner);
		scannerButton.setOnClickListener(this);

        PVOBundleSettings settings = new PVOBundleSettings(this.getIntent());
        useScanner = settings.getUseScanner();
        pvoItemId = settings.getPVOItemid();
        
        long customerId = settings.getCustomerID();
        // With no customer, or no inventory or load type for it, loadType stays -1 and so never
        // matches the 3 that bindView checks.
        if (customerId > 0) {
        	PVOInventoryData pvoInventory = BusinessRulesPVO.getPVOInventoryData(customerId);        
        	if ((pvoInventory != null) && (pvoInventory.getLoadType() != null))
        		loadType = pvoInventory.getLoadType().getloadTypeID();
        	else
        		loadType = -1L;
        } else
        	loadType = -1L;
        
		if (useScanner)
		{
			// auto reconnect scanner (if available)
			String scannerType =
				MMApplication
					.getAppContext()
					.getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE)
					.getString(MMApplication.getAppContext().getResources().getString(R.string.preferencesScannerTypeKey), null);
			// Connects only when a scanner type is stored and it is not "4"; createScanDialog
			// applies the same test to choose between the waiting dialog and a camera scan.
			if (scannerType != null && !scannerType.equals("4")) {
				scannerHandler = ScannerConnectionUtility.connectToScanner(MMApplication.getAppContext(), scannerNotifier);
				scannerHandler.set_IsActive(true);				
			}
		}
		
		// orientationChange starts false on each new instance, so the static tab choice and the
		// tap and discard flags are reset here before the first bind.
		if (!orientationChange) {
			lastButtonClick = 0;
			modelTapped = false;
			serialTapped = false;
			discard = false;
		} else {
			orientationChange = false;
		}
		
		// carton content items get a distinct background
		if (BusinessRulesPVO.pvoInventoryItemIsCartonContent(pvoItemId)) {
			View layout = findViewById(R.id.pvoAddlFieldsParentLinearLayout);
			layout.setBackgroundColor(MMApplication.cartonContentBackgroundColor);
		}
	}	

    @Override
    protected void onResume() {
		super.onResume();

        // The scanner handler is active only while this screen is in the foreground; onPause turns
        // it off.
        if (null != scannerHandler)
        	scannerHandler.set_IsActive(true);
	}

	@Override
    protected void onPause() {
        super.onPause();

        if (null != scannerHandler)
    		scannerHandler.set_IsActive(false);
    }

	@Override
	public void onBackPressed() {
		// Saves before finishing so the caller receives RESULT_CODE for the edited item; with
		// discard set, the save is skipped.
		saveData();
		setResult(RESULT_CODE);
		super.onBackPressed();	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Request code 0 is the camera scan started by createScanDialog. Its text goes through the
		// same handler as scanner reads, so the same length check and target flags apply.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String contents = intent.getStringExtra("SCAN_RESULT");
			scannerNotifier.onBarCodeReceived(contents);
			modelTapped = false;
			serialTapped = false;
		}
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Connect Scanner appears only when the scanner is in use, and Discard is then ordered
		// after it.
		if (useScanner)
			menu.add(Menu.NONE, CONNECT_SCANNER, Menu.NONE, "Connect Scanner");
		menu.add(Menu.NONE, DISCARD, useScanner ? Menu.NONE + 1 : Menu.NONE, "Discard");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case CONNECT_SCANNER:
		{
			if (useScanner && (scannerHandler != null)) {
				scannerHandler.connectDevice();
			}
			break;
		}
		case DISCARD:
		{
			// Setting discard before finish makes later saveData calls return false, so edits
			// already made to the item in memory are not written by this screen.
			discard = true;
			finish();
		}
		}
		return super.onOptionsItemSelected(item);
    }

	@Override
	protected void bindView(PVOInventoryItem data)
	{
		// Each tap label shows the stored number in black, or the tap-to-scan prompt in red when
		// the number is null or empty.
		if ((data.getSerialNumber() != null) && (data.getSerialNumber().length() != 0)) {
			serialTapLabel.setText(getResources().getString(R.string.pvoAddlFieldsSerialSymbol) + ": " + data.getSerialNumber());
			serialTapLabel.setTextColor(Color.BLACK);
		} else {
			serialTapLabel.setText(getResources().getString(R.string.pvoAddlFieldsTapToScanSerial));
			serialTapLabel.setTextColor(Color.RED);
		}
		if ((data.getModelNumber() != null) && (data.getModelNumber().length() != 0)) {
			modelTapLabel.setText(getResources().getString(R.string.pvoAddlFieldsModelSymbol) + ": " + data.getModelNumber());
			modelTapLabel.setTextColor(Color.BLACK);
		} else {
			modelTapLabel.setText(getResources().getString(R.string.pvoAddlFieldsTapToScanModel));
			modelTapLabel.setTextColor(Color.RED);
		}
		
		// setText fires the text watchers, so each bound value is also written back into the item;
		// a year or odometer of 0 leaves its box untouched.
		if (data.getYear() > 0) {
			yearEdit.setText(String.valueOf(data.getYear()));
		}
		makeEdit.setText(data.getMake());
		modelEdit.setText(data.getModelNumber());
		serialEdit.setText(data.getSerialNumber());
		if (data.getOdometer() > 0) {
			odometerEdit.setText(String.valueOf(data.getOdometer()));
		}
		caliberOrGaugeEdit.setText(data.getCaliberOrGauge());

		// Both manual blocks start visible with the optional boxes hidden. For example, an
		// electronic item with load type 3 shows only the make box and hides the bottom block, a
		// vehicle with load type 3 shows make, year and odometer, and a gun shows make and caliber
		// or gauge. Any other item hides both blocks.
		manualAllTop.setVisibility(View.VISIBLE);
		manualAllBottom.setVisibility(View.VISIBLE);
		yearEdit.setVisibility(View.GONE);
		makeEdit.setVisibility(View.GONE);
		odometerEdit.setVisibility(View.GONE);
		caliberOrGaugeEdit.setVisibility(View.GONE);
		if (data.getIsGun() || ((loadType == 3L)
				&& (data.getIsVehicle() || data.getIsElectronic()))) {
			makeEdit.setVisibility(View.VISIBLE);
			if ((loadType == 3L) && (data.getIsVehicle())) {
				yearEdit.setVisibility(View.VISIBLE);
				odometerEdit.setVisibility(View.VISIBLE);
			}
			if (data.getIsGun()) {
				caliberOrGaugeEdit.setVisibility(View.VISIBLE);
			}
			if (!((loadType == 3L) && (data.getIsVehicle())) && !data.getIsGun()) {
				manualAllBottom.setVisibility(View.GONE);
			}
		} else {
			manualAllTop.setVisibility(View.GONE);
			manualAllBottom.setVisibility(View.GONE);
		}

		setupButtons();
	}

	/**
	 * Shows the scanner panel when the scanner is in use and no tab has been chosen yet, or when
	 * the scanner tab was chosen last; otherwise it shows the manual panel. It then highlights the
	 * matching tab button and clears both tap flags, so a pending scan target is dropped whenever
	 * the view is rebound.
	 */
	private void setupButtons()
	{
		if (((useScanner) && (lastButtonClick == 0))
				|| (lastButtonClick == scannerButtonClick)) {
			manualFields.setVisibility(View.GONE);
			scannerFields.setVisibility(View.VISIBLE);
			manualButton.setBackgroundResource(R.drawable.pvo_unloading_button_header_unselected);
			scannerButton.setBackgroundResource(R.drawable.pvo_unloading_button_header_selected);
		} else {
			manualFields.setVisibility(View.VISIBLE);
			scannerFields.setVisibility(View.GONE);
			manualButton.setBackgroundResource(R.drawable.pvo_unloading_button_header_selected);
			scannerButton.setBackgroundResource(R.drawable.pvo_unloading_button_header_unselected);
		}
		
		modelTapped = false;
		serialTapped = false;
	}

	@Override
	protected PVOInventoryItem getData()
	{
		// Loads the item whose id is in the launching intent's settings.
		PVOBundleSettings settings = new PVOBundleSettings(this.getIntent());
		return BusinessRulesPVO.getPVOInventoryItem(settings.getPVOItemid());
	}

	@Override
	protected boolean saveData()
	{
		// Returns true only when the save call reports a value above zero.
		if (discard)
			return false;
		else
			return BusinessRulesPVO.savePVOInventoryItem(getLastModel()) > 0;
	}

	@Override
	public void onClick(View v) {
		// Tapping a target records which field the next barcode fills and clears the other, so at
		// most one is set.
		if (v.getId() == R.id.pvoAddlFieldLinearLayoutScannerSerialNumber) {
			serialTapped = true;
			modelTapped = false;
			createScanDialog();
		} else if (v.getId() == R.id.pvoAddlFieldLinearLayoutScannerModelNumber) {
			modelTapped = true;
			serialTapped = false;
			createScanDialog();
		} else if (v.getId() == R.id.pvoAddlFieldsButtonManual) {
			// The choice is kept in the static lastButtonClick, so setupButtons, here and on any
			// later rebind, shows the chosen panel.
			lastButtonClick = manualButtonClick;
			setupButtons();
			refresh(true);
		} else if (v.getId() == R.id.pvoAddlFieldsButtonScanner) {
			lastButtonClick = scannerButtonClick;
			setupButtons();
			refresh(true);
		}
	}

	private void createScanDialog()
	{
		// The stored scanner type is read again at tap time rather than taken from onCreate.
		String scannerType =
				MMApplication
					.getAppContext()
					.getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE)
					.getString(MMApplication.getAppContext().getResources().getString(R.string.preferencesScannerTypeKey), null);
		// With a connected scanner in use, only a waiting dialog is shown and the barcode arrives
		// through scannerNotifier. Dismissing the dialog clears both tap flags and the dialog
		// field, so a read arriving after it is closed is ignored.
		if (this.useScanner && (scannerType != null) && (!scannerType.equals("4"))) {
			// show waiting for message		
			scannerDialog = new ProgressDialog(this);
			scannerDialog.setMessage("Waiting For Scan...");
			scannerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					scannerDialog = null;
					modelTapped = false;
					serialTapped = false;
				}
				});
			scannerDialog.show();		
		} else {
			// Otherwise falls back to a camera scan with request code 0, which onActivityResult
			// matches, or reports that the device cannot scan.
			if (SupportedDevices.deviceSupportsFunctionality(SupportedDevices.Functionality.CAMERA_BARCODE_SCAN, this)) {
				startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
			} else {
				SupportedDevices.displayFunctionalityNotSupported(SupportedDevices.Functionality.CAMERA_BARCODE_SCAN, this);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The watchers are removed so later text changes on these boxes no longer write into the
		// item.
		this.yearEdit.removeTextChangedListener(yearTextWatcher);
		this.makeEdit.removeTextChangedListener(makeTextWatcher);
		this.modelEdit.removeTextChangedListener(modelTextWatcher);
		this.serialEdit.removeTextChangedListener(serialTextWatcher);
		this.odometerEdit.removeTextChangedListener(odometerTextWatcher);
		this.caliberOrGaugeEdit.removeTextChangedListener(caliberOrGaugeTextWatcher);
		
		setResult(Activity.RESULT_OK);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
