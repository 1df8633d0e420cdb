/*
 * Creates or edits a customer record: name, company, email, weight, order and GBL numbers, primary
 * phone, pricing mode, brand and language. onCreate reads CustomerId from the intent extras, where
 * -1 means a new customer, and getControls wires up the views, field locks, visibility and
 * navigation buttons. getData loads the customer, its sync flags and primary phone, and bindView
 * fills the form from them, so bindView depends on getData having run first. Spinner listeners
 * write pricing mode, item list, language and brand straight onto the shared customer object as
 * the user picks, while text fields are copied over only in saveData. saveData writes anything
 * only when saveCustomer is true; the done paths and the email dialog set it, and discard clears
 * it.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.CubeSheet;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.PhoneNumber;
import com.syrario.igcmobilemover.datamodel.PricingMode;
import com.syrario.igcmobilemover.datamodel.VanLine;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;

public class EditCustomerInfoActivity extends MMBaseActivity {
	private Spinner pricingSpinner;
	private Spinner brandSpinner;
	private TextView pricingModeLabel;
	private TextView brandSelectLabel;
	private CheckBox syncToPVO;
	private CheckBox syncToQM;
	private Button showSurveyResults;
    private Button showSurveyPackSummary;
	private Button showPackersInventory;

	/**
	 * Id of the customer being edited, or -1 for a new one; saveData replaces -1 with the id that
	 * saveNewCustomer returns.
	 */
	private long customerId;
	private Customer customer;
	private CustomerSync customerSync;
	private PhoneNumber phoneNumber;
	private ArrayAdapter<PricingMode> pricingAdapter;
	/**
	 * Gate read by saveData; nothing is persisted unless a done path or the email dialog sets this
	 * to true.
	 */
	private boolean saveCustomer = false;
	private EditText lastName;
	private EditText firstName;
	private EditText companyName;
	private EditText weight;
	private EditText email;
	private EditText orderNumber;
	private EditText editTextPrimaryNumber;
    private EditText gblNumber;
	private LinearLayout primaryPhoneLayout;
	private LinearLayout brandLayout;
	/**
	 * True after a restore, so that bindView keeps the restored text instead of overwriting it
	 * with the stored customer values.
	 */
	private boolean populatedFromOnRestore = false;
	private LinearLayout emailLayout;
	private Spinner showLanguageSelection;
	private LinearLayout languageSelectLayout;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.edit_customer_info);

		Bundle extras = getIntent().getExtras();
		// getExtras is dereferenced directly, so the launching intent must carry extras; a missing
		// CustomerId yields 0 from getLong.
		this.customerId = extras.getLong("CustomerId");
		getControls();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.edit_customer_info_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.edit_customer_done:
			doneButtonClick(null);
			break;
		case R.id.edit_customer_discard:
			discardButtonClick(null);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("lastName", lastName.getText().toString());
		outState.putString("firstName", firstName.getText().toString());
		outState.putString("companyName", companyName.getText().toString());
		outState.putString("email", email.getText().toString());
		outState.putString("weight", weight.getText().toString());
		outState.putString("orderNumber", orderNumber.getText().toString());
        outState.putString("gblNumber", gblNumber.getText().toString());
		outState.putString("editTextPrimaryNumber", editTextPrimaryNumber.getText().toString());
		// Always stored as true, so any instance rebuilt from this bundle skips reloading its
		// fields from the database in bindView.
		outState.putBoolean("populatedFromOnRestore", true);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Each key is applied only when present, so a field missing from the bundle keeps whatever
		// text it already has.
		String savedString = savedInstanceState.getString("lastName");
		if (savedString != null)
			lastName.setText(savedString);

		savedString = savedInstanceState.getString("firstName");
		if (savedString != null)
			firstName.setText(savedString);

		savedString = savedInstanceState.getString("companyName");
		if (savedString != null)
			companyName.setText(savedString);

		savedString = savedInstanceState.getString("email");
		if (savedString != null)
			email.setText(savedString);

		savedString = savedInstanceState.getString("weight");
		if (savedString != null)
			weight.setText(savedString);

		savedString = savedInstanceState.getString("orderNumber");
		if (savedString != null)
			orderNumber.setText(savedString);

        savedString = savedInstanceState.getString("gblNumber");
        if (savedString != null)
            gblNumber.setText(savedString);

		savedString = savedInstanceState.getString("editTextPrimaryNumber");
		if (savedString != null)
			editTextPrimaryNumber.setText(savedString);

		this.populatedFromOnRestore = savedInstanceState.getBoolean("populatedFromOnRestore", false);

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Binds views and sets the visibility and enabled state that depend on flavor, server
	 * sourcing, driver type and existing survey data, then attaches the navigation button
	 * listeners.
	 */
	protected void getControls() {
		this.lastName = findViewById(R.id.cust_basic_info_last_name);
		this.firstName = findViewById(R.id.cust_basic_info_first_name);
		this.companyName = findViewById(R.id.cust_basic_info_company_name);
		this.email = findViewById(R.id.cust_basic_info_email);
		this.weight = findViewById(R.id.cust_basic_info_weight);
		this.syncToQM = findViewById(R.id.cust_basic_info_syncQuickMove);
		this.orderNumber = findViewById(R.id.cust_basic_info_ordernumber);
		this.editTextPrimaryNumber = findViewById(R.id.cust_basic_info_primary_number);
		this.syncToPVO = findViewById(R.id.cust_basic_info_syncPVO);
		editTextPrimaryNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		this.showSurveyResults = findViewById(R.id.editCustomer_Button_ViewSurveyResults);
        this.showSurveyPackSummary = findViewById(R.id.editCustomer_Button_ViewPackingSummary);
        this.gblNumber = findViewById(R.id.cust_basic_info_gblNumber);
		this.pricingModeLabel = findViewById(R.id.pricingModeHeaderView);
		this.pricingSpinner = findViewById(R.id.cust_basic_info_pricing);
		this.showPackersInventory = findViewById(R.id.editCustomer_Button_ViewPackersInventory);
		primaryPhoneLayout = findViewById(R.id.editCustomerPhoneLinearLayout);
		emailLayout = findViewById(R.id.emailLayout);
		showLanguageSelection = findViewById(R.id.editCustomer_Button_Select_Language);
		languageSelectLayout = findViewById(R.id.languageLinearLayout);

		// The brand views are looked up only in this flavor, so brandSpinner and brandLayout stay
		// null otherwise.
		if (AppFunctionality.isSirvaFlavor())
		{
			this.brandSelectLabel = findViewById(R.id.brandSelectorHeaderView);
			this.brandSpinner = findViewById(R.id.brand_selector);
			brandLayout = findViewById(R.id.brandModeLinearLayout);
		}
		
		// Both sync checkboxes are always hidden; their checked state still feeds the CustomerSync
		// written in saveData.
		syncToPVO.setVisibility(View.GONE);
		syncToQM.setVisibility(View.GONE);
		
		if(AppFunctionality.isSirvaFlavor())
		{
			if(customer != null) {
				if(!(customer.getPricingMode() == PricingMode.LOCAL)) {
					brandLayout.setVisibility(View.VISIBLE);
					brandSelectLabel.setVisibility(View.VISIBLE);
					brandSpinner.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// Locked fields keep the values bindView loads into them, so saveData reads them back
		// unchanged; the order number gets an extra guard there.
		if(AppFunctionality.lockFieldsOnSourcedFromServer()) {
			// Enable and disable fields...
			if(BusinessRules.getIsCustomerSourcedFromServer(customerId)) {
				lastName.setEnabled(false);
				firstName.setEnabled(false);
				companyName.setEnabled(false);
				weight.setEnabled(false);
				orderNumber.setEnabled(false);
                gblNumber.setEnabled(false);
                editTextPrimaryNumber.setEnabled(false);
                pricingSpinner.setEnabled(false);
			}
		}

		// Email editing is switched on or off per flavor, independently of the server-sourced lock
		// above.
		email.setEnabled(AppFunctionality.enableEmailFieldInShipperInfo());

		// determine if the primary number should be displayed based on the driver type
		if(BusinessRulesPVO.getPVODriver().getDriverType() == PVODriver.DRIVER_TYPE_PACKER) {
			primaryPhoneLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.GONE);
		}

		showSurveyResults.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditCustomerInfoActivity.this, RoomSummaryActivity.class);
				intent = new PVOBundleSettings(intent).setCustomerID(customerId).getIntent();
				startActivity(intent);
			}
		});

        showSurveyPackSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	CubeSheet cubesheet;
				
				// The packing summary opens the customer's cube sheet in SurveyActivity with
				// IsPackingSummary set, passing both the cube sheet id and the customer id.
				cubesheet = BusinessRules.getCubeSheet(MMDatabaseHelper.getSurveyDb(),customerId);

                Intent intent = new Intent(EditCustomerInfoActivity.this, SurveyActivity.class);
                intent.putExtra("CubeSheetId", cubesheet.getCubeSheetId()).putExtra("IsPackingSummary", true).putExtra("CustomerId", customerId);
                startActivity(intent);
            }
        });
		
		// Both survey buttons are shown only when the customer already has surveyed items.
		if(BusinessRulesPVO.doesCustomerHaveSurveyedItems(customerId)) {
			showSurveyResults.setVisibility(View.VISIBLE);
            showSurveyPackSummary.setVisibility(View.VISIBLE);
		} else {
			showSurveyResults.setVisibility(View.GONE);
			showSurveyPackSummary.setVisibility(View.GONE);
		}

		showPackersInventory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditCustomerInfoActivity.this, PVORoomsSummaryActivity.class);
				intent = new PVOBundleSettings(intent).setCustomerID(customerId).setIsPVOPackersInvSummary(true).getIntent();
				startActivity(intent);
			}
		});
		
		// The packers inventory button appears only when this receivable-items check passes for
		// the customer.
		if(BusinessRulesPVO.hasPVOReceivableItems(customerId, 7L , true )) {
			showPackersInventory.setVisibility(View.VISIBLE);
		} else {
			showPackersInventory.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the form from the loaded customer, builds the pricing spinner from the van line's
	 * modes, and attaches the pricing, brand and language listeners. It dereferences customer, so
	 * getData must have loaded it first.
	 */
	@Override
	protected void bindView() {
		// The language row starts out visible only for the two CN pricing modes; the pricing
		// listener updates it later as the selection changes.
		languageSelectLayout.setVisibility(customer.getPricingMode() == PricingMode.CN_NON_GOV || customer.getPricingMode() == PricingMode.CN_GOV ? View.VISIBLE : View.GONE);

		showLanguageSelection.setOnItemSelectedListener(languageSpinnerSelected);
		// The language code is used as a spinner position, just as the language listener stores
		// the position as the code, so the spinner entries must be ordered by code.
		showLanguageSelection.setSelection(customer.getLanguageCode());

		final List<Integer> brandOptions = VanLine.getQPDBrands();

		final List<PricingMode> pricingModes = PricingMode.getPricingModes(MMApplication.getVanlineID());

		// Only the label text varies by van line: Arpin shows "Registration Type", this flavor
		// shows "Shipment Mode", and any other van line keeps the layout's label.
		if (MMApplication.getVanlineID() == VanLine.ARPIN)
		{
			pricingModeLabel.setText("Registration Type");
		}
		else if(AppFunctionality.isSirvaFlavor())
		{
			pricingModeLabel.setText("Shipment Mode");
		}

		// The adapter is backed by pricingModes itself, so a spinner position is also an index
		// into that list, which the listener relies on.
		this.pricingAdapter =  new ArrayAdapter<PricingMode>(this, android.R.layout.simple_spinner_item,
				pricingModes);

		this.pricingAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pricingSpinner.setAdapter(pricingAdapter);
	
		pricingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) 
			{
				// Callbacks that arrive without an item view are ignored, so they change nothing
				// on the customer.
				if(view == null) {
					return;
				}

				// The previous mode is kept so a move into or out of a CN mode can be detected
				// below.
				short pricingModeLastSelected = customer.getPricingMode();
				customer.setPricingMode(pricingModes.get(position).getPricingModeID());

				// When language selection is not offered for the new mode, the language code is
				// reset to 0 so a hidden choice is not kept.
				if (AppFunctionality.enableLanguageSelection(customer.getPricingMode())) {
					languageSelectLayout.setVisibility(View.VISIBLE);
				}
				else {
					languageSelectLayout.setVisibility(View.GONE);
					customer.setLanguageCode(0);
				}

				if (customer.getPricingMode() != PricingMode.CN_GOV && customer.getPricingMode() != PricingMode.CN_NON_GOV)
				{
					// Only pricing modes 2 and 3 use their own item lists.
					customer.setCurrentItemListID(0);
					customer.setLanguageCode(0);
				}
				else
				{
					// Based on the pricingMode, get the proper itemListID...
					customer.setCurrentItemListID(CustomerDao.getItemListIDForPricingMode(MMDatabaseHelper.getSurveyDb(), customer.getPricingMode()));
				}
				
				// The warning appears only for a saved customer whose mode actually changed with a
				// CN mode on either side. For example, switching an existing customer from CN_GOV
				// to LOCAL shows it, while LOCAL to another non-CN mode does not.
				if((customer.getPricingMode() == PricingMode.CN_NON_GOV || customer.getPricingMode() == PricingMode.CN_GOV || pricingModeLastSelected == PricingMode.CN_GOV || pricingModeLastSelected == PricingMode.CN_NON_GOV)
						&& pricingModeLastSelected != customer.getPricingMode() && customerId > 0) {
					BusinessRules.showMessageBox(EditCustomerInfoActivity.this, "Inventory Items", "Inventoried items are stored with previously selected pricing mode, "
					+ "and will no longer be visible with this pricing mode selection.  In order to view previously inventoried items, please select previous pricing mode.");
				}
				
				
				
				// In this flavor the brand row is hidden for LOCAL and shown for every other mode,
				// matching the rule used in getControls.
				if(AppFunctionality.isSirvaFlavor()) 
				{
					if(customer.getPricingMode() == PricingMode.LOCAL) {
						brandLayout.setVisibility(View.GONE);
					} else {
						brandLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) 
			{
				// do nothing
			}
		});
		
		if(AppFunctionality.isSirvaFlavor()) {
			brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent,
						View view, int position, long id) 
				{
					if(view == null) {
						return;
					}
					// The brand is taken by position from brandOptions, so the spinner entries
					// must follow the order of VanLine.getQPDBrands().
					customer.setQpdBrand(brandOptions.get(position));
				}
	
				public void onNothingSelected(AdapterView<?> parent) 
				{
					// do nothing
				}
			});
		}

		// A new customer starts on the first pricing mode, which requires the van line's mode list
		// to be non-empty; no stored values are loaded into the fields.
		if (customerId == -1) { // new customer
			setTitle("New Customer");
			
			pricingSpinner.setSelection(pricingAdapter.getPosition(pricingModes.get(0)));
		}
		else {
			setTitle("Edit Customer");
			
			// Field text is loaded from the database only on a fresh start; after a restore the
			// user's unsaved edits stay on screen.
			if (!populatedFromOnRestore) {
				lastName.setText(customer.getLastName());
				firstName.setText(customer.getFirstName());
				companyName.setText(customer.getCompanyName());
				email.setText(customer.getEmail());
				// A null or non-positive weight leaves the field empty; otherwise it is shown with
				// grouping, so 12500 appears as "12,500" in an English locale.
				if (customer.getWeight() != null && customer.getWeight() > 0) {
					weight.setText(NumberFormat.getIntegerInstance().format(customer.getWeight()));
				}

				orderNumber.setText(customer.getOrderNumber());
                gblNumber.setText(customer.getGBLNumber());

				// Without a primary phone record the phone field is left as it is, and a null
				// number is shown as an empty string.
				if (phoneNumber != null) {
					editTextPrimaryNumber.setText((phoneNumber.getPhoneNumber() != null) ? phoneNumber.getPhoneNumber(): "");
				}
			}
			
			syncToQM.setChecked(customerSync.isSyncToQuickMove());
			syncToPVO.setChecked(customerSync.isSyncToPVO());
			syncToPVO.setVisibility(View.GONE);

			// Selects the spinner entry whose id equals the stored mode; if no entry matches, the
			// selection stays where it was.
			for (int i = 0; i < pricingModes.size(); ++i) {
				if (pricingModes.get(i).getPricingModeID() == customer.getPricingMode()){
					pricingSpinner.setSelection(pricingAdapter.getPosition(pricingModes.get(i)));
				}
			}
			
			// Selects the brand whose value equals the stored QPD brand, using its index in
			// brandOptions as the spinner position.
			for(Integer brand:brandOptions) {
				if(brand.intValue() == customer.getQpdBrand()) {
					brandSpinner.setSelection(brandOptions.indexOf(brand));
				}
			}
			
		}
	}

	@Override
	protected void getData() {
		this.customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), this.customerId);
		this.customerSync = BusinessRules.getCustomerSync(MMDatabaseHelper.getSurveyDb(), this.customerId);
		this.phoneNumber = BusinessRules.getPrimaryPhoneNumber((this.customerId));
	}

	/**
	 * Copies the form into customer, validates weight, then inserts or updates the customer and
	 * its sync flags and saves the primary phone. It returns true on every path, including the two
	 * weight errors, which stop before anything is written.
	 */
	@Override
	protected boolean saveData() {
		if (this.saveCustomer) {
			// set attributes on customer
			this.customer.setCustomerId(this.customerId);
			this.customer.setLastName(this.lastName.getText().toString());
			this.customer.setFirstName(this.firstName.getText().toString());
			this.customer.setCompanyName(this.companyName.getText().toString());
			this.customer.setEmail(this.email.getText().toString());
            this.customer.setGBLNumber(this.gblNumber.getText().toString());

			// An empty weight field clears the stored weight instead of reporting an error.
			if (this.weight.getText().toString().length() == 0) {
				this.customer.setWeight(null);
			}
			else {
				int weightValue = 0;
				try {
					// The integer parser accepts grouping separators, so "1,200" becomes 1200;
					// text with no leading number, such as "abc", throws ParseException, which
					// shows a toast and stops the save.
					weightValue = NumberFormat.getIntegerInstance().parse(this.weight.getText().toString()).intValue();
				}
				catch (ParseException e) {
					Toast toast = Toast.makeText(this, "Weight is invalid.", Toast.LENGTH_SHORT);
					toast.show();
					return true;
				}

				// A parsed zero is saved as no weight, a negative such as "-5" is rejected with a
				// toast, and only positive values are stored.
				if (weightValue == 0) {
					this.customer.setWeight(null);
				}
				else {
					if (weightValue < 0) {
						Toast toast = Toast.makeText(this, "Weight must be a positive value.", Toast.LENGTH_SHORT);
						toast.show();
						return true;
					}

					this.customer.setWeight(weightValue);
				}
			}
			
			// The order number stays locked for customers sourced from the server when the flavor locks those fields.
			if(!AppFunctionality.lockFieldsOnSourcedFromServer() || !this.customer.getIsSourcedFromServer()) {
				this.customer.setOrderNumber(this.orderNumber.getText().toString());
			}

			// are we adding a new customer
			if (this.customerId == -1L) {
				// create the customerSync to sign the correct values
				CustomerSync newCustomerSync = new CustomerSync();
				newCustomerSync.setSyncToPVO(syncToPVO.isChecked());
				newCustomerSync.setSyncToQuickMove(syncToQM.isChecked());

				this.customerId = BusinessRules
						.saveNewCustomer(MMDatabaseHelper.getSurveyDb(),
								this.customer, newCustomerSync);
				// The primary phone is looked up again under the new id before the number is
				// written to it below.
				phoneNumber=BusinessRules.getPrimaryPhoneNumber(this.customerId);
			}
			else {
				// must be editing an existing customer
				this.customerSync.setSyncToPVO(syncToPVO.isChecked());
				this.customerSync.setSyncToQuickMove(syncToQM.isChecked());

				BusinessRules.updateCustomer(MMDatabaseHelper.getSurveyDb(),
						this.customer, this.customerSync);
			}
			
			// The number is saved in the formatted form the text watcher gave it.
			phoneNumber.setPhoneNumber(editTextPrimaryNumber.getText().toString());
			BusinessRules.savePhoneNumber(phoneNumber, true);

		}

		return true;
	}

	/**
	 * Devices reporting no phone type get a message; otherwise the typed number is handed to an
	 * SMS app through an smsto: URI.
	 */
	public void smsPhoneNumberImageClick(View view) {
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			BusinessRules.showMessageBox(this, "No SMS", "This device does not support sending SMS messages.");
		}
		else {
			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + editTextPrimaryNumber.getText().toString()));
			startActivity(i);
		}

	}

	/**
	 * Same device check as for SMS; the number is then handed as a tel: URI to whatever app
	 * handles ACTION_VIEW for it.
	 */
	public void callPhoneNumberImageClick(View view) {
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			BusinessRules.showMessageBox(this, "No Phone", "This device does not support placing telephone calls.");
		}
		else {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + editTextPrimaryNumber.getText().toString()));
			startActivity(i);
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves like done, so leaving by the back key saves the changes, and with a blank
		// last name the screen stays open.
		this.doneButtonClick(null);
	}

	public void doneButtonClick(View view) {
		// The last name is trimmed before the check, so a name made only of spaces is refused with
		// a toast and nothing is saved.
		if (this.lastName.getText().toString().trim().length() == 0) {
			Toast toast = Toast.makeText(getBaseContext(),"Last Name is required.", Toast.LENGTH_SHORT);
			toast.show();
		}
		else {
			this.saveCustomer = true;
			this.finish();
		}
	}

	public void discardButtonClick(View view){
		// Clearing saveCustomer keeps saveData from writing anything, and the caller receives
		// RESULT_CANCELED.
		this.saveCustomer = false;
		this.setResult(RESULT_CANCELED);
		this.finish();
	}

	public void emailImageClick(View view) {

		// With no email address entered, only a notice is shown. Otherwise, confirming sets
		// saveCustomer and opens the email chooser while the activity keeps running.
		if (this.email.getText().toString().length() > 0)
		{
			AlertDialog messageBox = new AlertDialog.Builder(this)
			.setTitle("Email")
			.setMessage("Would you like to send an email to " + this.email.getText().toString() + "?")
			.setNegativeButton("No", null)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveCustomer =true;
					EmailChooserAsync currentAsync = new EmailChooserAsync();
					currentAsync.execute();
				}
			})
			.show();
		}
		else{
			AlertDialog messageBox = new AlertDialog.Builder(this)
			.setTitle("Email Required")
			.setMessage("You must have an email address entered to send a message")
			.setNegativeButton("OK", null)
			.show();
		}
	}

	/**
	 * Reads the address on the UI thread in onPreExecute, then builds a send intent for it and
	 * opens an app chooser with request code 1.
	 */
	private class EmailChooserAsync extends AsyncTask<String , Void , String >
	{
		String emailText;
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			emailText = email.getText().toString();
		}

		@Override
		protected String doInBackground(String... arg0) {	
			Intent showEmailChooserIntent = new Intent(android.content.Intent.ACTION_SEND);
			showEmailChooserIntent.setType("plain/text");
			showEmailChooserIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailText});
			startActivityForResult( Intent.createChooser(showEmailChooserIntent, "Choose Application..."), 1);

			return "Executed";
		}		
	}
	
	/**
	 * Stores the selected position directly as the customer's language code, matching the
	 * setSelection call in bindView.
	 */
	private final AdapterView.OnItemSelectedListener languageSpinnerSelected = new AdapterView.OnItemSelectedListener() {
	
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
		{
			customer.setLanguageCode(position);
		}
	
		@Override
		public void onNothingSelected(AdapterView<?> parentView) 
		{
			// do nothing
		}
	};

}
