/*
 * Collects the settings an inventory session starts with (load type, valuation, tag color,
 * location, pack type, lot and starting item number, tractor and trailer numbers, weights and
 * scanner use), saves them on a customer's inventory model, and opens the next screen. The base
 * class gets the model through getData; bindView copies it into the widgets, and saveData copies
 * widget values back into the model returned by getLastModel and saves it. The selection dialogs
 * write straight into that same model. The Begin button validates the entries unless the scanner
 * is on, then takes one of two paths. For a packer driver or a special product, it finds or
 * creates a load, moves every receivable item into inventory with its cartons, descriptions and
 * damages, and opens the rooms summary. Otherwise it opens the load list. The scanner toggle owns
 * the scannerHandler connection, and isLoading keeps the scanner-type prompt quiet while the model
 * is being bound.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.CustomerXML;
import com.syrario.igcmobilemover.businesslogic.PVOBarcodeValidate;
import com.syrario.igcmobilemover.businesslogic.SupportedDevices;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReceivableItemsDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.pvo.PVOCartonContents;
import com.syrario.igcmobilemover.datamodel.pvo.PVODescriptions;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryCartonContent;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVOUnload;
import com.syrario.igcmobilemover.datamodel.pvo.PVOValuationType;
import com.syrario.igcmobilemover.peripherals.bluetooth.IScannerNotifier;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.syrario.igcmobilemover.ui.utils.ScannerConnectionHandler;
import com.syrario.igcmobilemover.ui.utils.ScannerConnectionUtility;

import java.util.ArrayList;
import java.util.List;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoadTypes;
import com.syrario.igcmobilemover.datamodel.pvo.PVOPackTypes;
import com.syrario.igcmobilemover.datamodel.VanLine;

/**
 * Typed on PVOInventoryData, so getData, bindView, saveData and getLastModel all handle the same
 * model type; the class is its own click listener, and a single onClick dispatches all six buttons
 * by view id.
 */
public class PVOBeginInventoryActivity extends MMBaseGenericsActivity<PVOInventoryData> implements View.OnClickListener {

    /**
     * Looked up in onCreate from the intent's customer ID; its pricing mode and customer id drive
     * most of the visibility rules and every validation call below.
     */
    private Customer customer;
    /**
     * Read once in onCreate; its driver type decides scanner and tractor/trailer visibility and
     * which screen Begin opens.
     */
    private PVODriver driver;
    /**
     * The tag holds the selected load type id, set in bindView and again by the load type dialog.
     */
    private Button loadType;
    private Button valuationType;
    /**
     * The tag holds the selected tag color id, kept in step with the model by bindView and the
     * color dialog.
     */
    private Button tagColor;
    private Button inventoryBegin;
    /**
     * The tag holds the PVOLocations object bound in bindView; the location dialog reads it back
     * to compare ids before asking to change.
     */
    private Button SwitchLocation;
    
    private CompoundButton yesConditionsInv;
    private CompoundButton newPagePerLot;
    private CompoundButton packingOT;
    private CompoundButton useScanner;
    private EditText tractorNum;
    private EditText trailerNum;
    private EditText currentLotNum;
    private EditText confirmLotNum;
    private EditText startingItemNum;
    private EditText mproWeight;
    private EditText sproWeight;
    private EditText consWeight;
    /**
     * The tag holds the selected pack type id.
     */
    private Button packingType;
    private LinearLayout inventoryBeginLinearLayoutUseScannerRow;
    private LinearLayout inventoryBeginLinearLayoutCurrentLotRow;
    private LinearLayout inventoryBeginLinearLayoutConfirmLotRow;
    private LinearLayout inventoryBeginLinearLayoutStartingItemNumRow;
    private LinearLayout inventoryBeginLinearLayoutNoCondRow;
    private LinearLayout inventoryBeginLinearLayoutTractorNumber;
    private LinearLayout inventoryBeginLinearLayoutTrailerNumber;
    private TextView customerName;
    private LinearLayout inventoryBeginLinearLayoutMproWeight;
    private LinearLayout inventoryBeginLinearLayoutSproWeight;
    private LinearLayout inventoryBeginLinearLayoutConsWeight;
    private LinearLayout inventoryBeginLinearLayoutPackingOT;
    
    /**
     * Stays true until bindView has filled the widgets; while it is true, a stored scanner option
     * of "1" does not open the scanner-type prompt when the toggle is set.
     */
    private boolean isLoading = true;
    /**
     * Set true on each path where the scanner toggle is forced back off because no usable scanner
     * type is in place.
     */
    private boolean wantsScannerUsed = false;

    /**
     * Non-null once bindToScanner has started a connection; set back to null when the toggle is
     * turned off or the screen is destroyed, and onResume and onPause flip its active flag.
     */
    private ScannerConnectionHandler scannerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView(R.layout.pvo_inventory_begin);

        loadType = findViewById(R.id.inventorybeginButtonLoadType);
        valuationType = findViewById(R.id.inventorybeginButtonValuationType);
        tagColor = findViewById(R.id.inventorybeginButtonTagColor);
        
        yesConditionsInv = findViewById(R.id.inventorybeginToggleButtonNoCondInv);
        useScanner = findViewById(R.id.inventorybeginToggleButtonUseScanner);
        currentLotNum = findViewById(R.id.inventorybeginEditTextCurrentLotNum);
        confirmLotNum = findViewById(R.id.inventorybeginEditTextConfirmLotNum);
        startingItemNum = findViewById(R.id.inventorybeginEditTextStartItemNum);
        tractorNum = findViewById(R.id.inventorybeginEditTextTractorNumber);
        trailerNum = findViewById(R.id.inventorybeginEditTextTrailerNumber);
        
        SwitchLocation = findViewById(R.id.inventorybeginButtonSwitchLocation);
        inventoryBegin = findViewById(R.id.inventorybeginButtonPVOInventoryBegin);
        packingOT = findViewById(R.id.inventorybeginToggleButtonPackingOT);
        
        newPagePerLot = findViewById(R.id.inventorybeginToggleButtonNewPagePerLot);

        customerName = findViewById(R.id.inventorybeginTextViewOrderName);
        mproWeight = findViewById(R.id.inventorybeginEditTextMPROWeight);
        sproWeight = findViewById(R.id.inventorybeginEditTextSPROWeight);
        consWeight = findViewById(R.id.inventorybeginEditTextCONSWeight);
        packingType = findViewById(R.id.inventorybeginButtonPackingType);

        inventoryBeginLinearLayoutUseScannerRow = findViewById(R.id.inventorybeginLinearLayoutUseScannerRow);
        inventoryBeginLinearLayoutCurrentLotRow = findViewById(R.id.inventorybeginLinearLayoutCurrentLotRow);
        inventoryBeginLinearLayoutConfirmLotRow = findViewById(R.id.inventorybeginLinearLayoutConfirmLotRow);
        inventoryBeginLinearLayoutStartingItemNumRow = findViewById(R.id.inventorybeginLinearLayoutStartingItemNumRow);
        inventoryBeginLinearLayoutNoCondRow = findViewById(R.id.inventorybeginLinearLayoutNoCondRow);
        inventoryBeginLinearLayoutTractorNumber = findViewById(R.id.inventorybeginLinearLayoutTractorNumber);
        inventoryBeginLinearLayoutTrailerNumber = findViewById(R.id.inventorybeginLinearLayoutTrailerNumber);
        inventoryBeginLinearLayoutMproWeight = findViewById(R.id.inventorybeginLinearLayoutMPROWeight);
        inventoryBeginLinearLayoutSproWeight = findViewById(R.id.inventorybeginLinearLayoutSPROWeight);
        inventoryBeginLinearLayoutConsWeight = findViewById(R.id.inventorybeginLinearLayoutCONSWeight);
        inventoryBeginLinearLayoutPackingOT = findViewById(R.id.inventorybeginLinearLayoutPackingOT);

        // Runs on each change of the toggle, including the setChecked calls made from bindView and
        // from inside this listener itself; a setChecked(false) here re-enters the listener
        // through the off branch before the outer call finishes.
        useScanner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean toggle) {
                // When switched on, make sure a scanner type is chosen and connect to it
				if (toggle) {
                    // Scanner settings live in the app's private preferences file, so the choice
                    // made here is what the preference screen shows later.
                    SharedPreferences prefs = MMApplication.getAppContext().getSharedPreferences(
                            MMApplication.Preferences_Location, Context.MODE_PRIVATE);

                    String option = prefs.getString(
                            getString(R.string.preferencesScannerTypeKey), null);

                    // The same key with "Last" appended holds the option seen on the previous
                    // pass, so a changed option can be detected and the old connection dropped.
                    String lastSelOption = prefs.getString(
                    		getString(R.string.preferencesScannerTypeKey) + "Last", null);

                    // Nothing set
                    if (option == null || (option.equals("1") && !isLoading)) {
                        // Shown when no option is stored, or when the option is "1" after loading
                        // has finished; it cannot be cancelled, and OK leads to the chooser list.
                        new AlertDialog.Builder(PVOBeginInventoryActivity.this)
                                .setTitle("Scanner Type Not Chosen!")
                                .setCancelable(false)
                                .setMessage("A scanner type has not been chosen and must be before moving on. " +
                                        "This preference can be changed later in the application's preference screen.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The two arrays are parallel: list row i shows
                                        // nameArray[i] and stores valArray[i].
                                        final String[] valArray = getResources().
                                                getStringArray(R.array.preferencesScannerTypeValue);
                                        final String[] nameArray = getResources().
                                                getStringArray(R.array.preferencesScannerTypeDisplayWord);

                                        AlertDialog.Builder b = new AlertDialog.Builder(PVOBeginInventoryActivity.this).setCancelable(false)
                                                .setTitle("Choose A Scanner").setItems(nameArray,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int i) {

                                                            	// A bluetooth scanner was chosen but the device doesn't support one
                                                                if (i > 0 && !valArray[i].contentEquals("4") && !SupportedDevices.deviceSupportsFunctionality(SupportedDevices.Functionality.BLUETOOTH_SCANNER, PVOBeginInventoryActivity.this)) {
                                                                	// Row 0 and value "4" skip the support check; any
                                                                	// other choice on a device without support shows the
                                                                	// message, turns the toggle back off and returns
                                                                	// before the preference is written, so the next
                                                                	// toggle prompts again.
                                                                	SupportedDevices.displayFunctionalityNotSupported(SupportedDevices.Functionality.BLUETOOTH_SCANNER, PVOBeginInventoryActivity.this);
                                                                	wantsScannerUsed = true;
                                                                	useScanner.setChecked(false);
                                                                	return;
                                                                }
                                                                

                                                                // The choice is written with commit, which is
                                                                // synchronous, so the next read of the preference in
                                                                // this listener already sees it.
                                                                SharedPreferences.Editor edit = prefs.edit();
                                                                edit.putString(
                                                                        getString(R.string.preferencesScannerTypeKey),
                                                                        valArray[i]);
                                                                edit.commit();
                                                                dialog.dismiss();

                                                                // No external scanner selected
                                                                if (i <= 0 || valArray[i].contentEquals("4")) {
                                                                	useScanner.setChecked(false);
                                                                }
                                                                else {
                                                                	// They selected an external scanner.
                                                                	bindToScanner();
                                                                }
                                                            }
                                                        });
                                        // The chooser is shown before the first dialog is
                                        // dismissed, so there is no moment when neither dialog is
                                        // on screen.
                                        b.show();
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                    	// One editor gathers the "Last" update and the location reset, so they are
                    	// written together by the single commit below.
                    	SharedPreferences.Editor e = prefs.edit();
                    	// If last option has not been set, set it now.
                    	if (lastSelOption == null) {
                    		e.putString(getString(R.string.preferencesScannerTypeKey) + "Last", option);
                    	}
                    	// Option has changed since the last time we ran thru here
                    	else if(!option.equals(lastSelOption)) {
                    		// Disconnect just in case
                    		ScannerConnectionUtility.disconnectFromScanner();
                    		
                    		// Set last option to current option
                    		e.putString(getString(R.string.preferencesScannerTypeKey) + "Last", option);
                    		
                    		// Reset the old KDC Last Location
                    		e.putString("KDCLastLocation", null);
                    	}
                    	// putString with a null value removes the "KDCLastLocation" key, so after
                    	// an option change no old value is left under it.
                    	e.commit();
                    	
                    	// Get the option value in int form
                    	int optionInt = -1;
                    	// Maps the stored option to a case number: "2" gives 0, "3" gives 1, "4"
                    	// gives 2, and anything else, such as "1" while still loading, leaves -1.
                    	switch (option) {
                            case "2":
                                optionInt = 0;
                                break;
                            case "3":
                                optionInt = 1;
                                break;
                            case "4":
                                optionInt = 2;
                                break;
                        }
                    	
                    	// Cases 0 and 1 start a connection, case 2 keeps the toggle on without
                    	// connecting, and -1 turns it off. For example, option "1" read during
                    	// bindView gives -1, so wantsScannerUsed becomes true and the toggle is
                    	// unchecked.
                    	switch (optionInt) {
                            case 0:
                            case 1:
                                bindToScanner();
                                break;
                            case 2:
                                break;
                            default:
                                wantsScannerUsed = true;
                                useScanner.setChecked(false);
                                break;
                        }
                    }

                    // Lot and item number entry is hidden while the scanner is used
                    if (useScanner.isChecked()) {
                        // Runs after every path above. If a path already unchecked the toggle, the
                        // nested off branch has restored the rows and this check is false. On the
                        // prompt path the toggle is still on, so the rows are hidden until a
                        // chooser pick turns it off.
                        inventoryBeginLinearLayoutCurrentLotRow.setVisibility(View.GONE);
                        inventoryBeginLinearLayoutConfirmLotRow.setVisibility(View.GONE);
                        inventoryBeginLinearLayoutStartingItemNumRow.setVisibility(View.GONE);
                    }
				} else {
                    // Clear the scanner handler, will unbind all listeners.
                    if (scannerHandler != null) {
                        // bindToScanner only builds a handler when this field is null, so clearing
                        // it makes the next toggle-on start a fresh connection.
                        scannerHandler = null;
                    }
                    
                    // The confirm row comes back only when the feature is on, matching the choice
                    // made in onCreate.
                    final boolean showConfirmLotNumber = AppFunctionality.showConfirmLotNumberOnBeginInventory();

					inventoryBeginLinearLayoutCurrentLotRow.setVisibility(View.VISIBLE);
					if (showConfirmLotNumber)
						inventoryBeginLinearLayoutConfirmLotRow.setVisibility(View.VISIBLE);
					inventoryBeginLinearLayoutStartingItemNumRow.setVisibility(View.VISIBLE);
				}
			}
        });

        // All six buttons share this activity's onClick, which tells them apart by view id.
        loadType.setOnClickListener(this);
        valuationType.setOnClickListener(this);
        tagColor.setOnClickListener(this);
        SwitchLocation.setOnClickListener(this);
        inventoryBegin.setOnClickListener(this);
        packingType.setOnClickListener(this);
        
        // When the feature is off, the button keeps whatever visibility the layout gives it.
        if(AppFunctionality.enableValuationSelection()){
            valuationType.setVisibility(View.VISIBLE);        	
        }

        // The customer ID comes from the launching intent's extras; getData reads the same value
        // again to load the model.
        long customerID = new PVOBundleSettings(getIntent()).getCustomerID();

        // A failed lookup leaves customer null rather than ending onCreate.
        try{
        	customer = BusinessRules.getCustomer(customerID);
        } catch (Exception ex){
        	customer = null;
        }
        // The driver record comes from the survey database and is shared by bindView and onClick.
        driver = BusinessRulesPVO.getPVODriver(MMDatabaseHelper.getSurveyDb());
        // Both lot fields get a watcher bound to the same customer ID; the confirm field gets one
        // only when its row is shown.
        currentLotNum.addTextChangedListener(new PVOBarcodeValidate.LotNumberTextWatcher(this, currentLotNum, customerID));
        if(AppFunctionality.showConfirmLotNumberOnBeginInventory()){
        	inventoryBeginLinearLayoutConfirmLotRow.setVisibility(View.VISIBLE);
        	confirmLotNum.addTextChangedListener(new PVOBarcodeValidate.LotNumberTextWatcher(this, confirmLotNum, customerID));
        }
        else{
        	inventoryBeginLinearLayoutConfirmLotRow.setVisibility(View.GONE);
        }

        if(!AppFunctionality.enableMilitaryWeightEntryOnLandingController()){
			// With weight entry turned off, each weight field is made read-only four ways (no
			// focus, disabled, no cursor, no key listener) but still shows the stored weight that
			// bindView writes.
			sproWeight.setFocusable(false);
	        sproWeight.setEnabled(false);
	        sproWeight.setCursorVisible(false);
	        sproWeight.setKeyListener(null);

			mproWeight.setFocusable(false);
	        mproWeight.setEnabled(false);
	        mproWeight.setCursorVisible(false);
	        mproWeight.setKeyListener(null);

			consWeight.setFocusable(false);
	        consWeight.setEnabled(false);
	        consWeight.setCursorVisible(false);
	        consWeight.setKeyListener(null);
        }
        
        // The EPA notice is checked on every create for customers where checkEPA is true, and it
        // appears only when no matching signature is stored.
        if (AppFunctionality.checkEPA(customerID)) {
            checkForEPASignature();
        }
    }
    
    /**
     * The model values are written into the widgets in an order that matters: the scanner toggle
     * is set while isLoading is still true, and loadTypeChangeUpdate runs only after the load type
     * is bound.
     */
    @Override
    protected void bindView(PVOInventoryData data) {
        // The button text is the string-resource prefix, a space and the load type description;
        // the tag keeps the id for later reads.
        loadType.setText(getResources().getString(R.string.pvoInventoryBeginLoadTypeButtonPrefix) + " " + data.getLoadType().getloadTypeDescriptiong());
        loadType.setTag(data.getLoadType().getloadTypeID());
        // Shows "None" when no valuation is set or its id is 0 or below; for example, id 0 gives
        // the prefix followed by " None".
        String vType = data.getValuationType() != null && data.getValuationType().getValuationTypeID() > 0 ?
                data.getValuationType().getValuationTypeDescription() :
                "None";
        valuationType.setText(getResources().getString(R.string.pvoInventoryBeginValuationTypeButtonPrefix) + " " + vType);
        tagColor.setText(getResources().getString(R.string.pvoInventoryBeginTagColorButtonPrefix) + " " + data.getCurrentTagColor().getcolorDescriptiong());
        tagColor.setTag(data.getCurrentTagColor().getcolorID());
        // The model stores "no conditions", so the toggle shows its inverse; saveData inverts it
        // back.
        yesConditionsInv.setChecked(!data.getNoConditions());    	
        // Setting the toggle here fires the change listener while isLoading is still true, so a
        // stored option of "1" falls to the default case instead of prompting.
        useScanner.setChecked(data.getUsingScanner());
        
        // Hide the choice of whether or not to use the scanner or not
        if (AppFunctionality.disableScanner(customer.getPricingMode(), driver.getDriverType())) {
        	// When scanning is disabled for this pricing mode and driver type, both the toggle and
        	// the model are turned off and the row is hidden; the setChecked(false) also runs the
        	// listener's off branch, which shows the lot rows again.
        	useScanner.setChecked(false);
        	data.setUsingScanner(false);
        	inventoryBeginLinearLayoutUseScannerRow.setVisibility(View.GONE);
        }
        else {
        	inventoryBeginLinearLayoutUseScannerRow.setVisibility(View.VISIBLE);
        }

        currentLotNum.setText(data.getCurrentLotNumber());
        // The input-type flags depend on the pricing mode and the current lot value; the confirm
        // field copies them on the next line so both fields accept the same keyboard input.
        currentLotNum.setInputType(PVOBarcodeValidate.getLotNumberInputTypeFlags(customer.getPricingMode(), data.getCurrentLotNumber()));

        confirmLotNum.setText(data.getConfirmLotNumber());
        confirmLotNum.setInputType(currentLotNum.getInputType());

        // Format the current tag number on a 3 character width with leading 0's and set it's value in the field.
        final String s = String.format("%03d", data.getNextItemNumber());
        // %03d pads to at least three digits: 7 becomes "007" and 42 becomes "042", while 1234
        // stays "1234"; saveData parses the text back to an int, so the zeros are dropped again.
        startingItemNum.setText(s);

        // The current location object is kept on the button for the location dialog to compare
        // against.
        SwitchLocation.setTag(data.getCurrentLocation());
        PVOBundleSettings bundle = new PVOBundleSettings(getIntent());
        // The name shown comes from the intent extras, not from the customer record.
        customerName.setText(bundle.getCustomerName());
        
        if (AppFunctionality.disableTractorTrailer(customer.getPricingMode(), driver.getDriverType())) {
        	inventoryBeginLinearLayoutTractorNumber.setVisibility(View.GONE);
        	inventoryBeginLinearLayoutTrailerNumber.setVisibility(View.GONE);
        }
        else {
        	inventoryBeginLinearLayoutTractorNumber.setVisibility(View.VISIBLE);
        	inventoryBeginLinearLayoutTrailerNumber.setVisibility(View.VISIBLE);

            // An empty model value is replaced by the driver's default when tractor/trailer is
            // always shown, when it is not optional, or when the driver's flag is set. For
            // example, with an empty model value, always false, optional true and the driver flag
            // false, the empty model value is kept.
            tractorNum.setText(
            		(AndroidUtils.isStringNullOrEmpty(data.getTractorNumber()) && (AppFunctionality.showTractorTrailerAlways() || !AppFunctionality.showTractorTrailerOptional() || driver.getShowTractorTrailer())) ? 
                driver.getTractorNumber() : 
                data.getTractorNumber());
            trailerNum.setText((AndroidUtils.isStringNullOrEmpty(data.getTrailerNumber()) && (AppFunctionality.showTractorTrailerAlways() || !AppFunctionality.showTractorTrailerOptional() || driver.getShowTractorTrailer())) ? 
                    driver.getTrailerNumber() : 
                    data.getTrailerNumber());
        }
        
        newPagePerLot.setChecked(data.getNewPagePerLot());
        
        // From here on, turning the scanner on with option "1" opens the scanner-type prompt.
        isLoading = false;
        
        
        // Default the state of the "Load Type" button
        loadType.setEnabled(!data.getLockLoadType());
        
        // Sets the no-conditions row and the weight rows for the bound load type; it may clear the
        // model's no-conditions flag without changing the toggle set above.
        loadTypeChangeUpdate(data);
        
        // Falls back to "None" when the pack type has no description.
        String pTypeDesc = "None";
        if (data.getPackType().getPackTypeDescription() != null)
        	pTypeDesc = data.getPackType().getPackTypeDescription();
        
        packingType.setText(getResources().getString(R.string.pvoInventoryBeginPackingTypeButtonPrefix) + " " + pTypeDesc);
        packingType.setTag(data.getPackType().getPackTypeID());
        packingOT.setChecked(data.getPackingOT());

        // Set the default visibility states of the Pack buttons
        if (AppFunctionality.showPackOptions()) {
        	// Pack options are shown; the overtime row depends on whether the bound pack type id
        	// equals PACK_TYPE_NONE.
        	packingType.setVisibility(View.VISIBLE);
        	
            // No pack type hides the packing overtime row.
            if (data.getPackType().getPackTypeID() == PVOPackTypes.PACK_TYPE_NONE)
            	inventoryBeginLinearLayoutPackingOT.setVisibility(View.GONE);
            else
            	inventoryBeginLinearLayoutPackingOT.setVisibility(View.VISIBLE);
            
        }
        else {
        	// Both pack widgets are hidden when pack options are off, whatever the bound pack
        	// type.
        	packingType.setVisibility(View.GONE);
        	inventoryBeginLinearLayoutPackingOT.setVisibility(View.GONE);
        }
        
        // Hide tractor & trailer unless they are to be shown on begin inventory
        if (!AppFunctionality.showTractorTrailerOnBeginInventory(customer.getPricingMode(), driver)) {
        	// This later check sets the final visibility of the tractor and trailer rows,
        	// overriding the one made above; their text was filled only when disableTractorTrailer
        	// returned false.
        	inventoryBeginLinearLayoutTractorNumber.setVisibility(View.GONE);
        	inventoryBeginLinearLayoutTrailerNumber.setVisibility(View.GONE);
        }
        else {
        	inventoryBeginLinearLayoutTractorNumber.setVisibility(View.VISIBLE);
        	inventoryBeginLinearLayoutTrailerNumber.setVisibility(View.VISIBLE);
        }
        
        // Each weight is read from the survey database and shown as a decimal string; for a
        // military load type, loadTypeChangeUpdate has just written the same values.
        sproWeight.setText(String.valueOf(data.getSproWeight(MMDatabaseHelper.getSurveyDb())));
        mproWeight.setText(String.valueOf(data.getMproWeight(MMDatabaseHelper.getSurveyDb())));
        consWeight.setText(String.valueOf(data.getConsWeight(MMDatabaseHelper.getSurveyDb())));
    }
    
    /**
     * Called from bindView and after each load type pick; the no-conditions row depends on the
     * pricing mode and load type id, and the three weight rows show only for
     * PVOLoadTypes.MILITARY.
     */
    private void loadTypeChangeUpdate(PVOInventoryData data) {
        final boolean allowNoConditions = AppFunctionality.allowNoConditionsInventory(
                customer.getPricingMode(), data.getLoadType().getloadTypeID());
        if (allowNoConditions) {
        	inventoryBeginLinearLayoutNoCondRow.setVisibility(View.VISIBLE);
        } else {
        	inventoryBeginLinearLayoutNoCondRow.setVisibility(View.GONE);
            // Only the model flag is cleared here; the hidden toggle keeps its checked state.
            data.setNoConditions(false);
        }
        
        // Should we show the weight fields
        if(data.getLoadType() != null && data.getLoadType().getloadTypeID() == PVOLoadTypes.MILITARY){
        	inventoryBeginLinearLayoutMproWeight.setVisibility(View.VISIBLE);
        	inventoryBeginLinearLayoutSproWeight.setVisibility(View.VISIBLE);
        	inventoryBeginLinearLayoutConsWeight.setVisibility(View.VISIBLE);	
        	// The weights are re-read when a military load type is picked, so the fields show
        	// stored values rather than leftover text.
        	mproWeight.setText(String.valueOf(data.getMproWeight(MMDatabaseHelper.getSurveyDb())));
        	sproWeight.setText(String.valueOf(data.getSproWeight(MMDatabaseHelper.getSurveyDb())));
        	consWeight.setText(String.valueOf(data.getConsWeight(MMDatabaseHelper.getSurveyDb())));
        }
        else{
        	inventoryBeginLinearLayoutMproWeight.setVisibility(View.GONE);
        	inventoryBeginLinearLayoutSproWeight.setVisibility(View.GONE);
        	inventoryBeginLinearLayoutConsWeight.setVisibility(View.GONE);
        }
    }

    /**
     * Supplies the screen's model, loaded from the customer ID in the launching intent.
     */
    @Override
    protected PVOInventoryData getData() {
        PVOBundleSettings settings = new PVOBundleSettings(getIntent());
        return BusinessRulesPVO.getPVOInventoryData(settings.getCustomerID());
    }
    
    @Override
    protected void onResume() {
    	// Runs on every return to the screen; a handler created earlier is made active again.
    	super.onResume();
    	
    	// Set the active flag in the scanner button
		if (scannerHandler != null)
			scannerHandler.set_IsActive(true);
		
		// Make sure this is null since we are inventorying
		BusinessRulesPVO.setLastPackerInitials(null);
    }
    
	@Override
	protected void onPause() {
		// Deactivating the handler while paused keeps scans away from a screen that is not in
		// front.
		super.onPause();
		
    	// Set the active flag in the scanner button to false
		if (scannerHandler != null)
			scannerHandler.set_IsActive(false);
	}

    /**
     * Copies every widget value into the model from getLastModel and saves it, returning false on
     * any exception. Values set before a failing line stay set in the in-memory model; for
     * example, an empty item number throws at parseInt after the lot numbers have already been
     * copied.
     */
    @Override
    protected boolean saveData() {

        try {
            final PVOInventoryData data = getLastModel();

            // The toggle means "with conditions", so the stored flag is its inverse.
            data.setNoConditions(!yesConditionsInv.isChecked());
            data.setUsingScanner(useScanner.isChecked());
            data.setCurrentLotNumber(currentLotNum.getText().toString().trim());
            data.setConfirmLotNumber(confirmLotNum.getText().toString().trim());

            // Format tag number
            final String s = String.format("%03d", Integer.parseInt(startingItemNum.getText().toString().trim()));

            // Call method to get the next tag number
            final String tagNumber = BusinessRulesPVO.getNextTagNumber(data.getCustomerID(), s, currentLotNum.getText().toString().trim());

            // Set the next item number on the model and save
            data.setNextItemNumber(Integer.parseInt(tagNumber));
            // Tractor and trailer text is stored as typed, without the trim applied to the lot
            // numbers.
            String tractorNumText = tractorNum.getText().toString();
            data.setTractorNumber(tractorNumText);
            String trailerNumText = trailerNum.getText().toString();
            data.setTrailerNumber(trailerNumText);
            data.setNewPagePerLot(newPagePerLot.isChecked());
            data.setPackingOT(packingOT.isChecked());
            
            // Each weight defaults to 0 when its field is empty, and the same variable is reset
            // before each field; for example, "" gives 0 and "1200" gives 1200, while non-numeric
            // text throws and saveData returns false.
            int weightToSet = 0;
            if(mproWeight.getText() != null && mproWeight.getText().length() > 0)
            	weightToSet = Integer.parseInt(mproWeight.getText().toString());
            data.setMproWeight(weightToSet);
            weightToSet = 0;
            if(sproWeight.getText() != null && sproWeight.getText().length() > 0)
            	weightToSet = Integer.parseInt(sproWeight.getText().toString());
            data.setSproWeight(weightToSet);
            weightToSet = 0;
            if(consWeight.getText() != null && consWeight.getText().length() > 0)
            	weightToSet = Integer.parseInt(consWeight.getText().toString());
            data.setConsWeight(weightToSet);
            
            // The model is persisted only after all fields parse; an earlier exception skips the
            // save.
            data.save();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Routes each of the six buttons by view id; the Begin branch validates, then either moves
     * receivable items into a load or opens the load list.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        
        if (id == R.id.inventorybeginButtonLoadType) {
            buildLoadTypesDialog();
        } else if (id == R.id.inventorybeginButtonValuationType) {
            buildValuationTypesDialog();
        } else if (id == R.id.inventorybeginButtonTagColor) {
            buildTagColorDialog();
        } else if (id == R.id.inventorybeginButtonSwitchLocation) {
            buildLocationTypeSelectDialog();
        } else if (id == R.id.inventorybeginButtonPackingType) {
            buildPackTypesDialog();
        } else if (id == R.id.inventorybeginButtonPVOInventoryBegin) {
            // Lot numbers are compared trimmed, so surrounding spaces never cause a mismatch.
            String lotNumber = currentLotNum.getText().toString().trim();
            String confirmLotNumber = confirmLotNum.getText().toString().trim();
            boolean usingScanner =  useScanner.isChecked();

            // With the scanner on, all four checks are skipped. Otherwise they run in order (item
            // number, lot number, confirmation, valuation), and the first failure shows its dialog
            // and returns without navigating.
            if (!usingScanner) {
                PVOBarcodeValidate.Result itemNumberResult = PVOBarcodeValidate.validateItemNumber(customer.getCustomerId(), startingItemNum.getText().toString());
                if (!itemNumberResult.isValid()) {
                    new AlertDialog.Builder(PVOBeginInventoryActivity.this)
                            .setTitle("Invalid Item Number")
                            .setMessage(itemNumberResult.error())
                            .setNegativeButton("OK", null)
                            .show();
                    return;
                }

                PVOBarcodeValidate.Result result = PVOBarcodeValidate.validateLotNumber(customer.getCustomerId(), lotNumber);
                if (!result.isValid()) {
                    new AlertDialog.Builder(PVOBeginInventoryActivity.this)
                            .setTitle("Invalid Lot Number")
                            .setMessage(result.error())
                            .setNegativeButton("OK", null)
                            .show();
                    return;
                }

                if (AppFunctionality.showConfirmLotNumberOnBeginInventory()) {
                    // The match ignores case, so "ab12" confirms "AB12", while an empty
                    // confirmation always fails.
                    if (AndroidUtils.isStringNullOrEmpty(confirmLotNumber) || !lotNumber.equalsIgnoreCase(confirmLotNumber)) {
                        new AlertDialog.Builder(PVOBeginInventoryActivity.this)
                                .setTitle("Invalid Lot Number")
                                .setMessage("Lot number must match confirmation lot number to proceed.")
                                .setNegativeButton("OK", null)
                                .show();
                        return;
                    }
                }

                // A valuation id above 0 is required only when valuation selection is on and the
                // app's van line equals the VanLine constant compared here.
                if (AppFunctionality.enableValuationSelection() && MMApplication.getVanlineID() == VanLine.ARPIN) {
                    if (getLastModel().getValuationType().getValuationTypeID() <= 0) {
                        new AlertDialog.Builder(PVOBeginInventoryActivity.this)
                                .setTitle("Invalid Valuation Type")
                                .setMessage("You must have a valuation type selected to continue.")
                                .setNegativeButton("OK", null)
                                .show();
                        return;
                    }
                }
            }

            // Uses the same in-memory model the dialogs changed, whether or not saveData has run.
            PVOInventoryData data = getLastModel();
            PVOBundleSettings settings = new PVOBundleSettings(this.getIntent());

            // Stays 0 on the load-list path, where it is not passed on.
            long receivedloadLoc = 0;
            final long productID = data.getLoadType().getloadTypeID();
            // Whether the customer and load type count as a special product decides both the
            // branch below and the load location used.
            final boolean isSpecialProduct = AppFunctionality.isSpecialProducts(customer.getCustomerId(), productID);
            
            // Driver type 2 or special products go to the rooms screen
            if (driver.getDriverType() == PVODriver.DRIVER_TYPE_PACKER || isSpecialProduct) {
            	// Special Products
            	if (isSpecialProduct)
            		receivedloadLoc = 10;
            	// Unloads
            	else
            		receivedloadLoc = 7;
            	
            	// Get the loads associated to a customer already
	            List<PVOLoad> loads = BusinessRulesPVO.getPVOLoads(settings.getCustomerID());
	            
	            // See if we have a load with the chosen location ID already
	            PVOLoad theLoad = null;
	            // The loop does not break, so when several loads share the location, the last one
	            // in the list is used.
	            for (PVOLoad load : loads){
	            	if (load.getPvoLocationId() == receivedloadLoc)
	            		theLoad = load;
	            }
	            
	            // Otherwise lets assign a load so we can assign items to it
	            if (theLoad == null) {
	            	// The new load is saved before any item refers to theLoad.getId().
	            	theLoad = new PVOLoad();
	            	theLoad.setPvoLocationId(receivedloadLoc);
	            	theLoad.setCustomerId(settings.getCustomerID());
	            	theLoad.save();
	            }
	            
	            // Every receivable item of the customer is fetched in one list, each with its
	            // carton contents, descriptions and damages.
	            ArrayList<CustomerXML.PVOInventoryItemContainer> items = PVOReceivableItemsDao.getPVOReceivableItems(
                        MMDatabaseHelper.getSurveyDb(), settings.getCustomerID(), false, -1L, -1);
	            // The received-items type and unload location are read once and apply to every
	            // item in the loop.
	            int receivedItemsType = PVOReceivableItemsDao.getPVOReceivedItemsType(MMDatabaseHelper.getSurveyDb(), settings.getCustomerID());
	            // the ID of the unload location
	            long unloadLocId = PVOReceivableItemsDao.getPVOReceivedItemsUnloadType(MMDatabaseHelper.getSurveyDb(), settings.getCustomerID());
	            // the ID of the unload
	            long unloadId = 0;
	            for (CustomerXML.PVOInventoryItemContainer container : items) {
	            	// The receivable id is kept from before the save, so the receivable row is
	            	// removed by the id it was read with, whatever id the save leaves on the item.
	            	final long receivableItemID = container.item.getPVOItemID();
		            // Each item is marked new and attached to the chosen load, so saving it
		            // creates an inventory item under that load.
		            container.item.setNewFlag(true);
                    container.item.setPVOLoadID(theLoad.getId());
		            // An item can only stay delivered when there is an unload location
		            if (container.item.isItemIsDeliver() && unloadLocId <= 0) {
		            	container.item.setItemIsDeliver(false);
		            }

					// Received items are stored as already worked, so the rooms screen does not
					// treat them as still open.
					container.item.setDoneWorking(true);

                    // theLoad here has location 10 or 7, as found or created above, so the lock
                    // comes down to receivedItemsType equal to 6; items are left unchanged when
                    // the functionality is off.
                    if (AppFunctionality.disableRiderExceptions()) {
                        // disable all rider exceptions
                        container.item.setLockedItem(receivedItemsType == 6L && theLoad != null && theLoad.getPvoLocationId() != 6L
                                );
                    }

                    // Only the first item of a run finds a different received-from type; the load
                    // is updated and reloaded, so later items compare equal and skip this.
                    if (theLoad.getReceivedFromPVOLocationId() != receivedItemsType) {
                        BusinessRulesPVO.updatePVOLoadReceivedFromType(MMDatabaseHelper.getSurveyDb(), theLoad.getId(), receivedItemsType);
                        theLoad = BusinessRulesPVO.getPVOLoadForPVOLoadId(MMDatabaseHelper.getSurveyDb(), theLoad.getId());
                    }

		            // Only a successful save removes the receivable row and copies cartons,
		            // descriptions and damages; a failed save leaves the row in place and skips
		            // all of its children.
		            if(container.item.save()){
		            	PVOReceivableItemsDao.removePVOReceivableItem(MMDatabaseHelper.getSurveyDb(), receivableItemID);
		            	// Each carton content becomes a new inventory record linked to the item's
		            	// id as it stands after the save.
		            	for(CustomerXML.PVOCartonContentsContainer cartonContainer : container.contents){
		            		PVOCartonContents contents = cartonContainer.contents;
		            		PVOInventoryCartonContent cartonContent = new PVOInventoryCartonContent();
                            cartonContent.setCartonContent(contents);
                            cartonContent.setPVOItemID(container.item.getPVOItemID());
                            cartonContent.save();
		            	}

                        // Descriptions are stored by their descriptive code against the saved
                        // item.
                        for(PVODescriptions descriptionCode: container.descriptions) {
                            BusinessRulesPVO.insertDescription(container.item.getPVOItemID(), descriptionCode.getDescriptiveCode());
                        }

		            	// Builds at most one damage record per type 1 to 3. Each container of type
		            	// i with any damages or locations adds its comma-joined codes and a ";".
		            	// For example, containers with damages [A,B] / locations [] and damages
		            	// [C] / locations [X] give "A,B;C;" and ";X;".
		            	for(int i = 1; i <= 3; i++){
		            		
		            		PVOInventoryDamage inventoryDamage = new PVOInventoryDamage();
                            StringBuilder damageCodes = new StringBuilder();
                            StringBuilder locationCodes = new StringBuilder();
		            		
			            	for(CustomerXML.PVOInventoryItemDamageContainer invDamageContainer : container.damages){
			            		if(invDamageContainer.damageType != null && invDamageContainer.damageType.getIntValue() == i 
                                        && (invDamageContainer.damages.size() > 0 || invDamageContainer.locations.size() > 0)){
					        		for(int j = 0; j < invDamageContainer.damages.size(); j++){
						        		damageCodes.append(invDamageContainer.damages.get(j).getDamageCode() + 
					        				(j + 1 == invDamageContainer.damages.size() ? "" : ","));
					        		}
					        		damageCodes.append(";");
					        		for(int j = 0; j < invDamageContainer.locations.size(); j++){
						        		locationCodes.append(invDamageContainer.locations.get(j).getLocationCode() + 
					        				(j + 1 == invDamageContainer.locations.size() ? "" : ","));
					        		}
                                    locationCodes.append(";");
			            		}			
			            	}

                            // A record is saved only if at least one container of this type added
                            // text.
                            if(damageCodes.length() > 0 || locationCodes.length() > 0){
                                inventoryDamage.setDamageCodes(damageCodes.toString());
                                inventoryDamage.setLocationCodes(locationCodes.toString());

                                // Loading (1) and rider (3) damages belong to the load, unloading (2) ones to the unload.
                                if (i != 2) {
                                    inventoryDamage.setPVOLoadID(theLoad.getId());
                                } else if (unloadLocId > 0) {
                                    // we are a delivered item
                                    inventoryDamage.setPVOLoadID(0L);
                                    // create an unload if one doesn't already exist
                                    if (unloadId <= 0) {
                                        // The unload is created once per Begin click, on the first
                                        // type 2 damage, and reused for later items; a result of 0
                                        // means the next type 2 damage tries again.
                                        unloadId = handleCreatingUnloadForReceiveItems(theLoad.getId(), unloadLocId);
                                    }

                                    if (unloadId > 0) {
                                        // Type 2 damages with no unload location skip both
                                        // branches and are saved with neither id set by this code.
                                        inventoryDamage.setPVOUnloadID(unloadId);
                                    } else {
                                        // don't save the damage record if no unload could be created
                                        continue;
                                    }
                                }

                                inventoryDamage.setPVOItemId(container.item.getPVOItemID());
                                // The loop index is converted back to the enum through
                                // getDamageTypeForInt.
                                inventoryDamage.setDamageType(PVOInventoryDamage.DamageType.getDamageTypeForInt(i));
                                inventoryDamage.setNewFlag(true);
                                inventoryDamage.save();
                            }
		            	}
		            }
	            }
            	
	            // Open the rooms summary for the load
	            Intent iRoomSummary = new Intent(PVOBeginInventoryActivity.this, PVORoomsSummaryActivity.class);
	            // The rooms summary gets the chosen load id and the receiving location, and
	            // scanner use reflects the toggle at this moment.
	            iRoomSummary = new PVOBundleSettings(iRoomSummary)
	                    .setCustomerID(settings.getCustomerID())
	                    .setPVOLocationID(receivedloadLoc)
	                    .setCustomerName(settings.getCustomerName())
                        .setPVOLoadId(theLoad.getId())
                        .setCubeSheetId(settings.getCubeSheetId())
                        .setUseScanner(useScanner.isChecked())
                        .setDamagePreference(settings.getDamagePreference())
	                    .getIntent();
	            
	            startActivity(iRoomSummary);
            } else {
            	// The load list gets the load id from the incoming intent, not one chosen here,
            	// and no location id.
            	Intent iLoadList = new Intent(PVOBeginInventoryActivity.this, PVOLoadListActivity.class);
	            iLoadList = new PVOBundleSettings(iLoadList)
                    .setCustomerID(settings.getCustomerID())
                    .setCustomerName(settings.getCustomerName())
                    .setPVOLoadId(settings.getPVOLoadId())
                    .setCubeSheetId(settings.getCubeSheetId())
                    .setDamagePreference(settings.getDamagePreference())
                    .setUseScanner(useScanner.isChecked())
                    .getIntent();
            	startActivity(iLoadList);
            }

        }
    }

    /**
     * Creates an unload for received items and links it to the given load.
     * Nothing is created when the unload location needs a location the customer doesn't have.
     * @return the id of the created unload record, or 0
     */
    private long handleCreatingUnloadForReceiveItems(final long loadId, final long unloadLocId)

    {
        // Stays 0 when unloadLocId is 0 or below, or when the insert fails.
        long retVal = 0;
        if (unloadLocId > 0) {
                PVOBundleSettings settings = new PVOBundleSettings(getIntent());
                // create the unload
                PVOUnload unload = new PVOUnload();
                unload.setNewFlag(true);
                unload.setCustomerId(settings.getCustomerID());
                unload.setPvoLocationId(unloadLocId);

                // When a selection is needed and the customer has no such location, the method
                // returns 0 before any unload is inserted.
                if(BusinessRulesPVO.getPVOLocationRequiresSelection(unloadLocId)) {
                    // use the customer's location of type 3
                                final Location pickupLocation = BusinessRules.getLocation(MMDatabaseHelper.getSurveyDb(), settings.getCustomerID(), 3);
                                if (pickupLocation != null && pickupLocation.getLocationId() > 0) {
                                    unload.setLocationId(pickupLocation.getLocationId());
                                } else {
                                    return 0L;
                                }
                }
                // The cross-reference to the load is created only after the insert succeeds, and
                // the id is recorded in bundle settings built from this screen's intent.
                if (BusinessRulesPVO.insertLocationToPVOUnload(unload)) {
                    retVal = unload.getId();
                    BusinessRulesPVO.createUnloadToLoadXRef(loadId, unload.getId());
                    settings.setPVOUnLoadId(retVal);
                }

        }
        return retVal;
    }
	
	/**
	 * Connects only when no handler exists, so toggling on again while a handler is held does not
	 * open a second connection.
	 */
	private void bindToScanner() {
		if (scannerHandler == null) {
            scannerHandler = ScannerConnectionUtility.connectToScanner(
                    MMApplication.getAppContext(),
                    new IScannerNotifier() {
                // Stays null until startConnecting runs, so endConnecting relies on
                // startConnecting having been called first.
                ProgressDialog pD = null;

                @Override
                public void onStatusChanged(final int state, final int scannerType, final String scannerName) {
                    // Do nothing in this method.
                }

                @Override
                public void onBarCodeReceived(final String barCode) {
                    // Do nothing in this method.
                }

                @Override
                public void requestActivityForResult(final Intent requestIntent, final int requestCode) {
                    // The scanner utility's activity requests go out through this activity, so
                    // their results return to onActivityResult.
                    startActivityForResult(requestIntent, requestCode);
                }

                @Override
                public void startConnecting() {
                    pD = new ProgressDialog(PVOBeginInventoryActivity.this);
                    pD.setTitle("Connecting to scanner...");
                    pD.setMessage("Please Wait");
                    pD.show();
                }

                @Override
                public void endConnecting() {
                    // scannerHandler is assigned only after connectToScanner returns, so an
                    // endConnecting that runs during that call sees null and does not call
                    // connectDevice.
                    pD.dismiss();
                    if (scannerHandler != null && !scannerHandler.IsConnected())
                        scannerHandler.connectDevice();
                }
            });

			// Set the active flag in the scanner button
			scannerHandler.set_IsActive(true);
		}
	}

    /**
     * Passes the device connection result on to the scanner handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only request code 1 is passed on, with the request code repeated in the call; other
        // results are ignored.
        if (requestCode == 1) {
        	if (scannerHandler != null)
        		scannerHandler.connectToDeviceResult(resultCode, requestCode, data);
        }
    }

    /**
     * A new cursor is opened each time the dialog is built. It is closed in finally after the
     * first pick, or when the dialog is cancelled.
     */
    private void buildLoadTypesDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Column 0 holds the load type id and column 1 its description; the "LoadDescription"
        // column supplies the row labels.
        final Cursor types = BusinessRulesPVO.getPVOLoadTypes(MMDatabaseHelper.getSurveyDb());
        alert.setCursor(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // The row picked in the list has the same position in the cursor, so
                    // moveToPosition finds the chosen record.
                    if (types.moveToPosition(which)) {
                        final long typeID = types.getLong(0);
                        PVOInventoryData data = getLastModel();
                        
                        data.getLoadType().setloadTypeID(typeID);
                        data.getLoadType().setloadTypeDescriptiong(types.getString(1));
                        loadType.setTag(typeID);
                        loadType.setText(
                        		getResources().getString(R.string.pvoInventoryBeginLoadTypeButtonPrefix) + " " +
                        		data.getLoadType().getloadTypeDescriptiong());

                        // Changes the layout of the page.
                        loadTypeChangeUpdate(data);
                    }
                } finally {
                    types.close();
                }

            }

        }, "LoadDescription").setOnCancelListener(dialog -> types.close()).show();
    }

    private void buildValuationTypesDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The list keeps the fetched order, so index which in the dialog is the same index in
        // types; each label comes from toString.
        final List<PVOValuationType> types = BusinessRulesPVO.getPVOValuationTypes(MMDatabaseHelper.getSurveyDb());
        final String[] displayStrings = new String[types.size()];
        
        for (int x = 0; x < types.size(); x++) {
        	displayStrings[x] = types.get(x).toString();
        }
        // A pick goes through evaluateNewValuationType, and cancelling changes nothing.
        alert.setItems(displayStrings, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				evaluateNewValuationType(types.get(which));
			}
		}).show();           
    }
    
    /**
     * For the van line compared here, moving from id 1 to 2 with high-value items, or from 2 to 1
     * without any, needs a Continue confirmation. Every other case, and every other van line,
     * applies the new type at once. Cancel leaves both the model and the button unchanged.
     */
    private void evaluateNewValuationType(final PVOValuationType newValuationType){
		final PVOInventoryData data = getLastModel();
		if(MMApplication.getVanlineID() == VanLine.ARPIN){
	    	// The label is the configured high-value description used in both confirmation
	    	// messages.
	    	final String label = AppFunctionality.getHighValueDescription();
	    	if(BusinessRulesPVO.hasHighValueItems(customer.getCustomerId()) && 
	    			(newValuationType.getValuationTypeID() == 2 && data.getValuationType().getValuationTypeID() == 1)){
				new AlertDialog.Builder(PVOBeginInventoryActivity.this)
				.setTitle("Valuation Type")
				.setMessage("FVP Valuation was selected previously and items were added to the " + label + " inventory. " +
						"Selecting Released valuation will remove these items from the " + label + " inventory and they " +
						"will not be eligible for FVP.")
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// High-value costs are removed only on Continue, before the model takes
						// the new type.
						BusinessRulesPVO.removeHighValueCostForCustomerItems(customer.getCustomerId());
						data.setValuationType(newValuationType);
			            valuationType.setText(getResources().getString(R.string.pvoInventoryBeginValuationTypeButtonPrefix) + " " 
			            		+ newValuationType.getValuationTypeDescription());
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
			
	    	}
	    	else if(!BusinessRulesPVO.hasHighValueItems(customer.getCustomerId()) && 
	    			(newValuationType.getValuationTypeID() == 1 && data.getValuationType().getValuationTypeID() == 2)){
				new AlertDialog.Builder(PVOBeginInventoryActivity.this)
				.setTitle("Valuation Type")
				.setMessage("Released Valuation was selected previously and there are no items added to the " + label + " " +
						"inventory. This is the last opportunity to add " + label + " items to ensure proper coverage.")
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
				        data.setValuationType(newValuationType);
				        valuationType.setText(getResources().getString(R.string.pvoInventoryBeginValuationTypeButtonPrefix) + " " 
				        		+ newValuationType.getValuationTypeDescription());
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	    	}
	    	else{
	            data.setValuationType(newValuationType);
	            valuationType.setText(getResources().getString(R.string.pvoInventoryBeginValuationTypeButtonPrefix) + " " 
	            		+ newValuationType.getValuationTypeDescription());
	    	}
		}
		else{
	        data.setValuationType(newValuationType);
	        valuationType.setText(getResources().getString(R.string.pvoInventoryBeginValuationTypeButtonPrefix) + " " 
	        		+ newValuationType.getValuationTypeDescription());			
		}
    }

    private void buildTagColorDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Column 0 holds the color id and column 1 its description, and the "ColorDescription"
        // column labels the rows.
        final Cursor colors = BusinessRulesPVO.getPVOTagColors(MMDatabaseHelper.getSurveyDb());
        alert.setCursor(colors, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    if (colors.moveToPosition(which)) {
                        // The id goes into both the model and the button tag, so later reads of
                        // either agree.
                        long colorID = colors.getLong(0);
                        PVOInventoryData data = getLastModel();
                        data.getCurrentTagColor().setcolorID(colorID);
                        data.getCurrentTagColor().setcolorDescriptiong(colors.getString(1));
                        tagColor.setTag(colorID);
                        tagColor.setText(getResources().getString(R.string.pvoInventoryBeginTagColorButtonPrefix) + " "
                                + data.getCurrentTagColor().getcolorDescriptiong());
                    }
                } finally {
                    colors.close();
                }
            }
        }, "ColorDescription").setOnCancelListener(dialog -> colors.close()).show();
    }
    
    private void buildLocationTypeSelectDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Locations are fetched with the true flag, and the "LocationDescription" column labels
        // the rows.
        final Cursor types = BusinessRulesPVO.getPVOLocations(MMDatabaseHelper.getSurveyDb(), true);
        alert.setCursor(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                if (types.moveToPosition(which)) {
                    // The comparison uses the object bound in bindView; the tag is not replaced
                    // after a change, so later picks still compare against it.
                    final PVOLocations oldItem = (PVOLocations) SwitchLocation.getTag();
                    // The id and description are copied into finals because the finally below
                    // closes the cursor before the confirmation is answered.
                    final long newItemID = types.getLong(0);
                    final String newItemDesc = types.getString(1);

                    // Picking the location already set does nothing.
                    if (oldItem.getLocationID() != newItemID) {
                        new AlertDialog.Builder(PVOBeginInventoryActivity.this)
                                .setMessage("Are you sure you would like to change this Location from "
                                        + oldItem.getLocationDescriptiong() + " to " + types.getString(1)
                                        + "? This action cannot be undone")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        PVOInventoryData data = getLastModel();
                                        // Only the model changes; the button text and tag stay as
                                        // bound.
                                        data.getCurrentLocation().setLocationID(newItemID);
                                        data.getCurrentLocation().setLocationDescriptiong(newItemDesc);
                                        types.close();
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                types.close();
                            }
                        }).show();
                    }
                }
                } finally {
                    types.close();
                }
            }
        }, "LocationDescription").setOnCancelListener(dialog -> types.close()).show();
    }


    private void buildPackTypesDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Column 0 holds the pack type id and column 1 its description, labelled by the
        // "PackDescription" column.
        final Cursor types = BusinessRulesPVO.getPVOPackTypes(MMDatabaseHelper.getSurveyDb());
        alert.setCursor(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    if (types.moveToPosition(which)) {
                        final long typeID = types.getLong(0);
                        PVOInventoryData data = getLastModel();
                        
                        data.getPackType().setPackTypeID(typeID);
                        data.getPackType().setPackTypeDescription(types.getString(1));
                        // The id goes into the model and the tag, and the overtime row below
                        // follows the list position.
                        packingType.setTag(typeID);
                        packingType.setText(
                        		getResources().getString(R.string.pvoInventoryBeginPackingTypeButtonPrefix) + " " +
                        		data.getPackType().getPackTypeDescription());

                        // Changes the Packing OT.
                        if (which == 0)
                        	inventoryBeginLinearLayoutPackingOT.setVisibility(View.GONE);
                        else
                        	inventoryBeginLinearLayoutPackingOT.setVisibility(View.VISIBLE);
                    }
                } finally {
                    types.close();
                }

            }

        }, "PackDescription").setOnCancelListener(dialog -> types.close()).show();
    }

    @Override
    protected void onDestroy() {
		// Only the reference is dropped here; no disconnect call is made from this screen.
		super.onDestroy();

		// Drop the scanner handler
		if (scannerHandler != null)
			scannerHandler = null;
	}
    
    /**
     * Shows the EPA notice when the customer has no EPA signature yet
     */
	private void checkForEPASignature() {

		// Looks up the customer's signature of the policy agreement type; null means none is
		// stored yet.
		Object signature = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVONavItemsUtil.PVO_SIGNATURE_TYPE_ELECTRONIC_POLICY_AGREEMENT, customer.getCustomerId());
		
		if (signature == null) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        // The title and body come from layouts; OK only dismisses the dialog.
	        builder.setCustomTitle(LayoutInflater.from(this).inflate(R.layout.custom_dialog_title, null));
	        builder.setView(LayoutInflater.from(this).inflate(R.layout.epa_notice_custom_dialog, null));
	
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){ 
	            public void onClick(DialogInterface dialog, int which){
	            }         
	        });
	
	        AlertDialog dialog = builder.create();
	        dialog.show();
		}
	}

    /**
     * Keeps the last accepted text and rejects any entry longer than four characters after
     * trimming. For example, typing a fifth digit into "1234" calls setText("1234"). That call
     * re-enters the watcher, so beforeTextChanged briefly records "12345", and the nested
     * afterTextChanged resets previousText to "1234".
     */
    private class MproSproConsTextWatcher implements TextWatcher {
        private String previousText = null;
        private final EditText field;
        private final String fieldName;

        public MproSproConsTextWatcher(final EditText field, final String fieldName) {
            this.field = field;
            this.fieldName = fieldName;
        }

        public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            // Records the text as it stands before each edit, so a rejected change can be put
            // back.
            previousText = field.getText().toString();
        }

        public void onTextChanged(final CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(final Editable s) {
            try {
                // A null Editable counts as empty text, which is accepted.
                final String text = (s == null) ? "" : s.toString().trim();

                if(text != null && text.length() > 4){
    
                    // Restores the previous text, or empty text if none was recorded; this setText
                    // runs the watcher again on the restored value.
                    field.setText(previousText != null ? previousText : "");
    
                    // Notify user of the failure
                    new AlertDialog.Builder(PVOBeginInventoryActivity.this)
                            .setTitle("Invalid " + fieldName + " Weight")
                            .setMessage(fieldName + " Weight cannot exceed 4 numeric characters in length.")
                            .setPositiveButton("Ok", null)
                            .show();
                }
                else {
                    // The trimmed text becomes the new value to fall back on; for example, " 900 "
                    // stores "900".
                    previousText = text;
                }
            } catch (final Exception ex) {

            }
        }
    }
}
