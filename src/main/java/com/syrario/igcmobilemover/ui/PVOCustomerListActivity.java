/*
 * Lists the stored customers, lets the user sort, filter and limit them by date, and opens each
 * customer's landing page, edit screen, delete or duplicate action from the list and its menus.
 * Each time the screen resumes, it builds the views in setupUi, restores saved filter choices
 * through setupFilters and checks for reports that still need uploading. getData loads
 * customerList from the survey database using the current selections, and bindView attaches it to
 * the list through setViewValue. Every sort, filter, date or delete change sets the shared
 * selection fields and then calls getData followed by bindView.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.AsyncWithScreenLock;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.CustomerXML;
import com.syrario.igcmobilemover.businesslogic.DocumentUploader;
import com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses.SirvaEnvironment;
import com.syrario.igcmobilemover.dataaccess.survey.DuplicateCustomerTask;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.ListView.CustomerSimple;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.survey.AutoBackupSchedule;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.bridalor.crt.ui.CRTReportsActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import location_service.QPDBackgroundService;
import com.syrario.igcmobilemover.datamodel.VanLine;

/**
 * The list screen, which also listens for taps on list rows.
 */
public class PVOCustomerListActivity extends MMBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * When true, getData calls the customer-list overload that takes no date; when false, it
	 * limits the list to showDate.
	 */
	private boolean showAllDates = true;
	private Drawable yellow_upload, green_check;
	private List<CustomerSimple> customerList;
	private Spinner headerDateSpinner;
	private TextView headerNameTextView;
	private ListView listView;
	/**
	 * Icon-loading tasks started by setImageOnCustomerListItem; a new list is made on each resume,
	 * and onPause cancels any task still running.
	 */
	private List<AsyncTask<Void, Void, Drawable>> imageTaskList;
	/**
	 * Position last picked in the header date spinner; it is kept across recreation through the
	 * saved instance state.
	 */
	protected int headerDateSelection;
	private String[] sortByEntries;
	/**
	 * Index into sortByEntries; its text decides the ORDER BY column in getData.
	 */
	protected int sortBySelection;
	private String[] filterByEntries;
	/**
	 * Index into filterByEntries; getData passes it on minus one, so entry 0 becomes -1.
	 */
	private int filterBySelection;
	private String[] showDates;
	/**
	 * Index into showDates that picks the extra column shown on each row; 0 makes setViewValue
	 * show it as order-number text.
	 */
	private int showDateSelect;
	/**
	 * Day used when showAllDates is false; the reset paths set it to today with hour, minute and
	 * second at zero.
	 */
	private Time showDate;
	private PVODriver driver;
	private MenuItem driverMenuItem;
	/**
	 * Guards the upload prompt so it appears at most once per activity instance, unless the user
	 * answers No.
	 */
	private boolean hasShownUploadReportDialog = false;

	@Override
	 public void onCreate(Bundle savedInstanceState) {
		// A fresh Bundle is made when there is no saved state, so the back-button flag can still
		// be handed to the base class.
		Bundle b = savedInstanceState != null ?
				savedInstanceState :
					new Bundle();

		// Only non-Sirva flavors get the DisableBackButton flag in the bundle passed to
		// super.onCreate.
		if(!AppFunctionality.isSirvaFlavor())
			b.putBoolean("DisableBackButton", true);

		super.onCreate(b);

		setContentView(R.layout.customer_list_pvo_layout);
	}

	@Override
	protected void onResume() {

		// A new list is made here because onPause cancels the old tasks, and new rows start new
		// ones.
		imageTaskList = new ArrayList<AsyncTask<Void, Void, Drawable>>();

		// setupUi must run before setupFilters, because setupFilters writes into the showDate
		// object that setupUi creates.
		setupUi();

		// get filter options from prefs
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("customerFilterOptions", 0);
		int bFilterBy = prefs.getInt("bFilterBy", -1);
		int bSortBy = prefs.getInt("bSortBy", -1);
		int bShowDate = prefs.getInt("bShowDate", -1);
		long d = prefs.getLong("d", -1);
		Date date = d == -1 ? null : new Date(d);

		setupFilters(bFilterBy, bSortBy, bShowDate, date);


		// The lists, date and selections are all set before the base class resumes.
		super.onResume();

		CustomerXML.shouldRegenerateInventoryXml(true);
		showSnackBarForDevOrQA();
		// Runs after super.onResume so the check sees the current customerList.
		beginUploadingReports();
	}

	private void beginUploadingReports(){
		// Runs only for the Sirva flavor, when the prompt has not yet been shown, and when a
		// network connection is present.
		if (AppFunctionality.isSirvaFlavor() && !hasShownUploadReportDialog && BusinessRulesPVO.haveNetworkConnection(this)) {
			hasShownUploadReportDialog = true;
			executeReportUploadAsync();
		}
	}

	/**
	 * Kept in a field so onPause can cancel it while it is running.
	 */
	private AsyncWithScreenLock<Void, Void, HashMap<Long, List<PVONavItems>>> dirtyReportTask;

	private void executeReportUploadAsync() {
		// Checks every listed customer for reports still to upload, then asks whether to upload
		// them all.
		dirtyReportTask = new AsyncWithScreenLock<Void, Void, HashMap<Long, List<PVONavItems>>>(this) {

			// Customer id mapped to that customer's dirty report items; customers with none are
			// left out.
			final HashMap<Long, List<PVONavItems>> navMap = new HashMap<>();

			@Override
			protected HashMap<Long, List<PVONavItems>> doInBackground(Void... params) {
				List<PVONavItems> allDirtyRecordsForThisCust;
				long custId;
				// Walks customerList, so getData must have filled it before this task runs.
				for (CustomerSimple custSimpleItem : customerList) {
					custId = custSimpleItem.getId();
					allDirtyRecordsForThisCust =
							BusinessRules.getAllDirtyReportsForCustomer(custId);
					if (allDirtyRecordsForThisCust.size() > 0) {
						navMap.put(custId, allDirtyRecordsForThisCust);
					}
				}
				return navMap;
			}

			@Override
			protected void onPostExecute(HashMap<Long, List<PVONavItems>> hashMap) {
				super.onPostExecute(hashMap);
				int numOfCustHasDirtyReport = hashMap.size();

				// With no customer in the map, no dialog appears and the guard flag stays set.
				if (numOfCustHasDirtyReport > 0) {
					String text;
					// For example, 1 customer gives the singular wording, and 3 gives "3 customers
					// have reports…".
					if (numOfCustHasDirtyReport == 1)
						text = "One customer has reports that need to be uploaded. Would you like to upload the reports " +
								"now?";
					else
						text = numOfCustHasDirtyReport + " customers have reports that need to be uploaded. Would you like" +
								" to upload the reports now?";

					new AlertDialog.Builder(PVOCustomerListActivity.this)
							.setTitle("Upload Reports")
							.setMessage(text)
							.setPositiveButton("Yes", (dialog, which) -> {
								// Hands the whole map to DocumentUploader; the guard flag stays
								// true, so this instance does not ask again.
								uploadAllCompletedReports(hashMap);
							})
							.setNegativeButton("No", (dialog, which) -> hasShownUploadReportDialog = false)
							.show();

				}
			}
		};

		dirtyReportTask.execute();
	}

	private void uploadAllCompletedReports (HashMap<Long, List<PVONavItems>> navMap) {
		DocumentUploader documentUploader = new DocumentUploader(this, navMap);
		documentUploader.beginUploadProcess();
	}

	private void showSnackBarForDevOrQA() {
		// The QA and DEV environments get a banner; any other environment shows nothing.
		if (MMApplication.sirvaEnvironment == SirvaEnvironment.QA) {
			showSnackBar("QA");
		} else if (MMApplication.sirvaEnvironment == SirvaEnvironment.DEV) {
			showSnackBar("DEV");
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keys here must match those written in onSaveInstanceState.
		headerDateSelection = savedInstanceState.getInt("HeaderDateSelection");
		sortBySelection = savedInstanceState.getInt("SortBySelection");
		// A new Time is built and set from the saved millisecond value.
		showDate = new Time();
		showDate.set(savedInstanceState.getLong("ShowDate"));
		showAllDates = savedInstanceState.getBoolean("ShowAllDates");
		showDateSelect = savedInstanceState.getInt("ShowDateSelect");
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("HeaderDateSelection", headerDateSelection);
		outState.putInt("SortBySelection", sortBySelection);
		// The date is stored as milliseconds, and onRestoreInstanceState reads it back into a new
		// Time.
		outState.putLong("ShowDate", showDate.toMillis(false));
		outState.putBoolean("ShowAllDates", showAllDates);
		outState.putInt("ShowDateSelect", showDateSelect);
	}

	@Override protected void onPause() {
		super.onPause();
		// Only running tasks are cancelled; tasks that are finished or pending are left alone.
		if (dirtyReportTask != null && dirtyReportTask.getStatus() == AsyncTask.Status.RUNNING)
			dirtyReportTask.cancel(true);
		for (AsyncTask<Void, Void, Drawable> task : imageTaskList) {
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
				task.cancel(true);
		}
	}

	@Override
	protected boolean saveData() {
		// no data to save
		return false;
	}

	/**
	 * The banner is tied to the R.id.test view and stays up until dismissed, because it uses
	 * LENGTH_INDEFINITE.
	 */
	private void showSnackBar(String environment) {
		Snackbar.make(
				findViewById(R.id.test),
				"You are in the " + environment + " environment.",
				Snackbar.LENGTH_INDEFINITE
		).show();
	}

	/**
	 * Re-runs after every getData call to refresh the toolbar, the Driver/Packer menu title, the
	 * list adapter and the auto-backup check.
	 */
	@Override
	protected void bindView() {
		setUpFloatingActionButtons();
		AppFunctionality.setTitleForDriverOrPacker(this, getTitle());

		// driverMenuItem is null until onCreateOptionsMenu has run, so the title update is skipped
		// before that.
		if (driverMenuItem != null) {
			//Initializing storage for user type
			String userType = null;
			if (AppFunctionality.isSirvaFlavor()) {
				SharedPreferences userStatePreference = PreferenceManager.getDefaultSharedPreferences(this);
				userType = userStatePreference.getString("MM User Type", null);

				// A stored user type of "Driver", in any letter case, sets type 1, and any other
				// stored value sets type 2; both are saved. A missing value sets type 0 without
				// saving.
				if (userType != null) {
					driver.setDriverType(
							userType.equalsIgnoreCase("Driver") ?
									1 :
									2);
					driver.save();
				} else {
					driver.setDriverType(0);
				}
			}

			if (driver.getDriverType() == PVODriver.DRIVER_TYPE_PACKER) {
				driverMenuItem.setTitle("Packer");
			}
			else {
				driverMenuItem.setTitle("Driver");
			}
		}

		try {
			// Each row binds its name, date and icon views through setViewValue.
			listView.setAdapter(new MMArrayAdapter<CustomerSimple>(this,
					R.layout.customer_list_item_layout,
					customerList,
					CustomerSimple.class,
					new int[] { R.id.name, R.id.survey_date, R.id.cust_list_item_image },
					this::setViewValue));
		} catch (Throwable e) {
			// Any failure while building the adapter sends the user to the backup screen when that
			// feature is on.
			launchBackupScreen();
		}

		// Runs on every rebind, so a sort or filter change can also start a scheduled backup.
		evaluateAutoBackupSchedule();
	}

	private void setupUi() {
		// resources
		yellow_upload = ContextCompat.getDrawable(this, R.drawable.sirva_yellow_upload);
		green_check = ContextCompat.getDrawable(this, R.drawable.sirva_green_check);

		listView = findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setTextFilterEnabled(true);
		listView.setEmptyView(findViewById(android.R.id.empty));
		registerForContextMenu(listView);

		setTitle("Customers");

		headerDateSpinner = findViewById(R.id.CustomerListDateSpinner);
		headerNameTextView = findViewById(R.id.CustomerListNameHeader);


		headerDateSpinner.setOnItemSelectedListener(headerDateSpinnerSelected);

		// create sort by entry list
		sortByEntries = getResources().getStringArray(R.array.CustomerListSortByEntries);
		filterByEntries = getResources().getStringArray(R.array.CustomerListFilterByEntries);
		showDates = getResources().getStringArray(R.array.CustomerListShowDates);
		// The default day is today at midnight; the date filter compares against this value.
		showDate = new Time();
		showDate.setToNow();
		showDate.hour = 0;
		showDate.minute = 0;
		showDate.second = 0;

	}

	private void setUpFloatingActionButtons() {
		FloatingActionButton fabBtnCreate = findViewById(R.id.fabBtnCreate);
		fabBtnCreate.setVisibility(View.VISIBLE);
		// Opens the editor with CustomerId -1 to create a new customer.
		fabBtnCreate.setOnClickListener(view -> {
			Intent intent = new Intent(this, EditCustomerInfoActivity.class)
					.setAction(Intent.ACTION_INSERT_OR_EDIT)
					.putExtra("CustomerId", -1L);
			startActivity(intent);
		});
		fabBtnCreate.setOnLongClickListener(view -> {
			Toast.makeText(PVOCustomerListActivity.this, "This Action button is used to create a new customer", Toast.LENGTH_LONG).show();
			return true;
		});

		FloatingActionButton fabBtnDownload = findViewById(R.id.fabBtnDownload);
		fabBtnDownload.setVisibility(View.VISIBLE);
		// Uses the same checks as the download menu item before opening the download screen.
		fabBtnDownload.setOnClickListener(view -> {
			ShouldSyncResult canDownloadCustomerResult = canDownloadCustomer();

			if (canDownloadCustomerResult.canSync)
				startActivity(new Intent (PVOCustomerListActivity.this, DownloadOrderActivity.class));
			else
				BusinessRules.showMessageBox(PVOCustomerListActivity.this, canDownloadCustomerResult.errorTitle, canDownloadCustomerResult.errorMsg);
		});
		fabBtnDownload.setOnLongClickListener(view -> {
			Toast.makeText(PVOCustomerListActivity.this, "This Action button is used to download an existing customer", Toast.LENGTH_LONG).show();
			return true;
		});
	}

	/**
	 * Fills a row's status icon off the main thread, but only for the Sirva flavor; other flavors
	 * leave the image as it is.
	 */
	private void setImageOnCustomerListItem(ImageView img, long custId) {
		if (!AppFunctionality.isSirvaFlavor()) {
			return;
		}

		AsyncTask<Void, Void, Drawable> setYellowUploadIconTask = new AsyncTask<Void, Void, Drawable>() {
			@Override protected Drawable doInBackground(Void... params) {
				// Becomes true as soon as any one tracking record reports its required signatures.
				boolean hasAllRequiredSigs = false;
				List<PVONavItems> navItems = BusinessRules.getAllUploadTrackingRecordsForCustomer(custId);
				for (PVONavItems item : navItems) {
					if (item.hasRequiredSignatures(custId)){
						hasAllRequiredSigs = true;
						break;
					}
				}

				// Stays null when no record has signatures, so onPostExecute clears any icon the
				// reused row view still showed.
				Drawable iconToSet = null;
				if (hasAllRequiredSigs){
					// With signatures present, outstanding dirty reports give the yellow upload
					// icon; none gives the green check.
					boolean hasDirtyReports = BusinessRules.getAllDirtyReportsForCustomer(custId).size() > 0;
					if (hasDirtyReports){
						iconToSet = yellow_upload;
					} else {
						iconToSet = green_check;
					}
				}

				return iconToSet;
			}

			@Override
			protected void onPostExecute(Drawable drawable) {
				super.onPostExecute(drawable);
				img.setImageDrawable(drawable);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		};

		// Tracked so onPause can cancel it if the list leaves the screen first.
		imageTaskList.add(setYellowUploadIconTask);
		setYellowUploadIconTask.execute();
	}

	@Override
	protected void getData() {
		 // Loads the driver first; bindView, onPrepareOptionsMenu and the Packers menu action all
		 // dereference this field.
		 driver = BusinessRulesPVO.getPVODriver();

		try {
			// build column string
			String showDateColumn = showDates[showDateSelect].replace(" Date", "");
			String col;
			// This is a substring test on one joined string, so "Pack", "Load" and "Deliver" each
			// add the "From" suffix.
			if ("Pack,Load,Deliver".contains(showDateColumn))
				col = showDateColumn + "From";
			else if (showDateColumn.contentEquals("Follow Up"))
				col = "FollowUp";
			else if (showDateColumn.contentEquals("Order Number"))
				col = "c.OrderNumber";
			else
				col = showDateColumn;

			String sortBy = sortByEntries[sortBySelection];
			// Sorting by order number overrides the chosen date column, so rows show and sort by
			// c.OrderNumber.
			if (sortBy.contentEquals("Order Number"))
				col = "c.OrderNumber";

			String orderByCol;
			// Sorting by name orders by FullName; any other sort orders by the column found above.
			if (sortBy.contentEquals("Name"))
				orderByCol = "FullName";
			else
				orderByCol = col;

			// Entry 0 of the filter list is passed as -1, and the date overload is used only when
			// a specific day is set.
			customerList = (showAllDates) ?
					BusinessRules.getCustomerListSimple(MMDatabaseHelper.getSurveyDb(), col, filterBySelection - 1, orderByCol) :
						BusinessRules.getCustomerListSimple(MMDatabaseHelper.getSurveyDb(), col, filterBySelection - 1, showDate, orderByCol);
		}
		catch (Throwable t) {
			// A failure while loading sends the user to the backup screen when that feature is on,
			// and customerList keeps its previous value.
			launchBackupScreen();
		}
	}

	/**
	 * Checks that the current van line and driver settings allow a shipment download. The result
	 * carries either canSync true or a title and message to show.
	 */
	private static ShouldSyncResult canDownloadCustomer()
	{
		int vanlineId = MMApplication.getVanlineID();
		ShouldSyncResult result = new ShouldSyncResult();

		// When synchronization is turned off, this check wins over every van-line rule.
		if (AppFunctionality.disableSynchronization()) {
			result.errorTitle = "Sync Disabled";
			result.errorMsg = "Online synchronization has been disabled with this version of Mobile Mover";
			return result;
		}

		PVODriver driver = BusinessRulesPVO.getPVODriver();

		if (vanlineId == VanLine.ATLAS) {
			// For Atlas, the check fails when there is no driver, or when both the driver number
			// and the hauling agent are null or empty; either one alone is enough.
			if (driver == null || (driver.getDriverNumber() == null || driver.getDriverNumber().length() == 0) && (driver.getHaulingAgent() == null || driver.getHaulingAgent().length() == 0)) {
				result.errorTitle = "Credentials Required";
				result.errorMsg = "You must have a driver number or hauling agent code entered from the Driver screen in order to download a shipment.";
				return result;
			}
		}
		else if (vanlineId == VanLine.ARPIN) {
			// For Arpin, the rule depends on the driver type and download mode; a packer passes
			// without credentials when the agency code is shown on download.
			if (driver == null) {
				result.errorTitle = "Driver Info Required";
				result.errorMsg = "You must have driver information entered from the Driver screen in order to download a shipment.";
				return result;
			}
			else if (driver.getDriverType() == PVODriver.DRIVER_TYPE_PACKER && AppFunctionality.showAgencyCodeOnDownload()) {
				// packers need no further credentials here when the agency code is shown on download
			}
			else if (driver.getDownloadBy() == PVODriver.DOWNLOAD_BY_DRIVER_AND_PASS) {
				// Downloading by driver number and password needs both values to be non-empty.
				if (driver.getDriverNumber() == null || driver.getDriverNumber().length() == 0 || driver.getUploadPassword() == null || driver.getUploadPassword().length() == 0) {
					result.errorTitle = "Driver Info Required";
					result.errorMsg = "You must have a driver number and password entered from the Driver screen in order to download a shipment by driver number and password.";
					return result;
				}
			}
			else if (driver.getDownloadBy() == PVODriver.DOWNLOAD_BY_AGENCY) {
				if (driver.getHaulingAgent() == null || driver.getHaulingAgent().length() == 0) {
					result.errorTitle = "Driver Info Required";
					result.errorMsg = "You must have an agency number entered from the Driver screen in order to download a shipment by agent number.";
					return result;
				}
			}
		}

		// Van lines other than Atlas and Arpin reach here with no credential checks.
		result.canSync = true;
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.customer_list_pvo_layout_options_menu, menu);
		} catch (Throwable t) {
			// When inflation fails, the backup screen may open and the menu is not shown.
			launchBackupScreen();
			return false;
		}

		// Saved so bindView can relabel it as Driver or Packer.
		driverMenuItem = menu.findItem(R.id.CustomerListMenuDriver);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (AppFunctionality.disableDocumentsLibrary()) {
			menu.findItem(R.id.CustomerListMenuDocLibrary).setVisible(false);
		} else {
			menu.findItem(R.id.CustomerListMenuDocLibrary).setVisible(true);
		}
		if (AppFunctionality.isSirvaFlavor()) {
			menu.findItem(R.id.CustomerListMenuCRT).setVisible(true);
		} else {
			menu.findItem(R.id.CustomerListMenuCRT).setVisible(false);
		}

		// Assumes getData has already loaded driver.
		driverMenuItem.setTitle(driver.getDriverType() == PVODriver.DRIVER_TYPE_PACKER ? "Packer" : "Driver");

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.customer_list_context, menu);

		// The context menu is registered on listView, so menuInfo carries the row position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;

		// Indexes customerList directly, so the adapter's order must match customerList.
		CustomerSimple customer = customerList.get(position);
		menu.setHeaderTitle(customer.getFullName());

		MenuItem emailCustomerMenuItem = menu.findItem(R.id.EmailCustomerMenuItem);
		String customerEmail = customer.getEmail();
		if (customerEmail != null && customerEmail.length() != 0) {
			// The Email item opens a mailto intent; customers with no email address have it
			// hidden.
			emailCustomerMenuItem.setIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + customer.getEmail())));
		}
		else {
			emailCustomerMenuItem.setVisible(false);
		}

		MenuItem editCustomerMenuItem = menu.findItem(R.id.EditCustomerMenuItem);
		Intent intent = new Intent(this, EditCustomerInfoActivity.class)
		.setAction(Intent.ACTION_INSERT_OR_EDIT)
		.putExtra("CustomerId", customer.getId());
		editCustomerMenuItem.setIntent(intent);

		// duplicate is hidden
		MenuItem duplicateMenuItem = menu.findItem(R.id.CustomerDuplicateMenuItem);
		// Hidden on every open, so the duplicate branch in onContextItemSelected runs only if the
		// item is shown some other way.
		duplicateMenuItem.setVisible(false);

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.CustomerDuplicateMenuItem) {
			int listPosition = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
			final CustomerSimple customer = (CustomerSimple)listView.getAdapter().getItem(listPosition);

			new AlertDialog.Builder(this)
			.setTitle("Duplicate Customer")
			.setMessage("Are you sure you would like to make an exact copy of the current customer?")
			.setPositiveButton("Yes", (dialog, which) -> {
				// After the copy finishes, the callback reloads and rebinds the list so the new
				// customer appears.
				new DuplicateCustomerTask(getApplicationContext(), () -> {
					getData();
					bindView();
				}).execute(new Long[] { customer.getId(), null, null });
			})
			.setNegativeButton("No", null)
			.show();
		}

		// Delete is handled by applyMenuSelection; any other item falls through to the
		// options-menu handling.
		return applyMenuSelection(item) || super.onOptionsItemSelected(item);
	}

	private void buildMaintenanceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The position in pvoLocationListMaintenance picks the screen, so the array order must
		// match these cases; other positions do nothing.
		builder.setItems(getResources().getStringArray(R.array.pvoLocationListMaintenance), (dialog, which) -> {
			switch (which) {
			case 0:
				startActivity(new Intent(getApplicationContext(), ItemMaintenanceActivity.class));
				break;
			case 1:
				startActivity(new Intent(getApplicationContext(), RoomMaintenanceActivity.class));
				break;
			case 2:
				startActivity(new Intent(getApplicationContext(), PVOCartonContentsMaintenanceActivity.class));
				break;
			case 3:
				startActivity(new Intent(getApplicationContext(), PVOSetupFavoritesListActivity.class));
				break;
			case 4:
				startActivity(new Intent(getApplicationContext(), PVOSetupFavoriteCartonContentsActivity.class));
				break;
			default:
				break;
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// An id of -1 is ignored, so no landing page opens.
		if (id == -1) return;

		// Reads from the adapter, not customerList, to get the customer at the tapped position.
		goToLandingPage((CustomerSimple)listView.getAdapter().getItem(pos));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.CustomerListAddCustomerDownload) {
			ShouldSyncResult canDownloadCustomerResult = canDownloadCustomer();

			if (canDownloadCustomerResult.canSync)
				startActivity(new Intent(this, DownloadOrderActivity.class));
			else
				BusinessRules.showMessageBox(this, canDownloadCustomerResult.errorTitle, canDownloadCustomerResult.errorMsg);
		}
		else if (item.getItemId() == R.id.CustomerListMenuCRT) {
			// The CRT screen receives the environment as its enum ordinal, so changing the order
			// of the enum constants would change what it receives.
			CRTReportsActivity.setSirvaEnvironment(MMApplication.sirvaEnvironment.ordinal());
			CRTReportsActivity.setSirvaBrand("com.bridalor.qpd.northamerican");
			startActivity(new Intent(this, CRTReportsActivity.class));
		}
		else if (item.getItemId() == R.id.CustomerListPurgeMenuItem) {
			startActivity(new Intent(this, PurgeActivity.class));
		}
		else if (item.getItemId() == R.id.CustomerListMenuItemPackers){
			// Packer initials are offered only when the loaded driver is a packer; other types get
			// an explanation.
			if (driver.getDriverType() == PVODriver.DRIVER_TYPE_PACKER) {
				startActivity(new Intent(this, PVOPackerInitialsActivity.class));
			}
			else {
				BusinessRules.showMessageBox(this, "Not Applicable", "Packer Initials only available for the Packer driver type.  This system setting can be adjusted on the Driver screen.");
			}
		}
		else if (item.getItemId() == R.id.CustomerListMaintenanceListMenuItem) {
			buildMaintenanceDialog();
		}
		else if (item.getItemId() == R.id.CustomerListBackUpMenuItem) {
			startActivity(new Intent(this, BackupActivity.class));
		}
		else if (item.getItemId() == R.id.CustomerListForceTariffRefreshMenuItem) {
			// The background service is stopped first, if it is running, so it does not work
			// against the reset below.
			if ((item.getItemId() == R.id.CustomerListForceTariffRefreshMenuItem) && AndroidUtils.isMyServiceRunning(this, QPDBackgroundService.class)) {
				stopService((new Intent(this, QPDBackgroundService.class)));
			}

			BusinessRulesPVO.resetNavItems();
			BusinessRules.resetMilesPricingDbVersions(getApplicationContext());

			// Relaunches the splash screen with NO_HISTORY so it is not kept on the back stack
			// after the refresh.
			startActivity(new Intent(this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
		}
		else if (item.getItemId() == R.id.CustomerListMenuDriver) {
			startActivity(new Intent(this, PVODriverInfoActivity.class));
		}
		else if (item.getItemId() == R.id.CustomerListSortByMenuItem) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Sort By").setItems(sortByEntries, (dialog, which) -> {
				// The index into sortByEntries is used as is; getData reads its text.
				sortBySelection = which;
				getData();
				bindView();
			}).show();
		}
		else if (item.getItemId() == R.id.CustomerListFilterByMenuItem) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Filter By").setItems(filterByEntries, (dialog, which) -> {
				// Only this session's field is set; unlike the filters screen, nothing is written
				// to preferences.
				filterBySelection = which;
				getData();
				bindView();
			}).show();
		}
		else if (item.getItemId() == R.id.CustomerListShowDateMenuItem) {
			// Picking a day switches to single-day mode but keeps the column chosen by
			// showDateSelect; the picker opens on the current showDate.
			DatePickerDialog dialog = new DatePickerDialog(PVOCustomerListActivity.this,
					(view, year, monthOfYear, dayOfMonth) -> {
						// Do something with the date chosen by the user
						showAllDates = false;
						showDate.year = year;
						showDate.month = monthOfYear;
						showDate.monthDay = dayOfMonth;

						getData();
						bindView();
					}, showDate.year, showDate.month, showDate.monthDay);
			// Back-press and the Cancel button both go back to all dates and reset showDate to
			// today at midnight before reloading.
			dialog.setOnCancelListener(dialog1 -> {
				showAllDates = true;
				showDate.setToNow();
				showDate.hour = 0;
				showDate.minute = 0;
				showDate.second = 0;
				getData();
				bindView();
			});
			dialog.setButton2(getString(android.R.string.cancel), (dialog12, id) -> {
				showAllDates = true;
				showDate.setToNow();
				showDate.hour = 0;
				showDate.minute = 0;
				showDate.second = 0;
				getData();
				bindView();
			});
			dialog.show();
		}
		else if (item.getItemId() == R.id.CustomerListMenuFilterMenuItem) {
			// start filter activity
			startActivityForResult(new Intent(this, PVOCustomerListFiltersActivity.class), 1);
		}
		else if (item.getItemId() == R.id.CustomerListMenuDocLibrary) {
			startActivity(new PVOBundleSettings(new Intent(this, DocLibraryActivity.class))
					.setHideDocLibraryCustomerView(true)
					.getIntent());
		}
		else if (item.getItemId() == R.id.PreferencesMenuItem) {
			startActivity(new Intent(this, PreferencesActivity.class));
		}
		else if (item.getItemId() == R.id.CustomerListMenuItemAbout) {
			startActivity(new Intent(this, SplashActivity.class).putExtra("IsAbout", true));
		}

		// Each item is offered to applyMenuSelection, then the base options handling, then the
		// base context handling.
		return applyMenuSelection(item) || super.onOptionsItemSelected(item) || super.onContextItemSelected(item);
	}

	private void goToLandingPage(CustomerSimple customer) {
		Intent intent = new Intent(PVOCustomerListActivity.this, CustomerLandingPageActivity.class)
		.setAction(Intent.ACTION_VIEW)
		.putExtra("CustomerId", customer.getId())
		.putExtra("CustomerName", customer.getFullName());

		PVOBundleSettings bundleSettings = new PVOBundleSettings(intent);
		// The landing page receives the cube sheet id found for this customer in the survey
		// database.
		bundleSettings.setCubeSheetId(BusinessRules.getCubeSheet(MMDatabaseHelper.getSurveyDb(), customer.getId())
				.getCubeSheetId());
		startActivity(bundleSettings.getIntent());
	}

	/**
	 * Handles Delete from the row context menu and returns true when it consumed the item; every
	 * other item returns false.
	 */
	private boolean applyMenuSelection(MenuItem item) {
		if (item.getItemId() == R.id.DeleteCustomerMenuItem) {
			final int listPosition = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
			final CustomerSimple customer = (CustomerSimple)listView.getAdapter().getItem(listPosition);

			new AlertDialog.Builder(this)
			.setTitle("Delete Customer")
			.setMessage("Are you sure you would like to delete the current customer?")
			.setPositiveButton("Yes", (dialog, which) -> {
				// Whether or not the delete succeeds, the list is reloaded and rebound afterward.
				if (!BusinessRules.deleteCustomer(getApplicationContext(), customer.getId()))
					BusinessRules.showMessageBox(PVOCustomerListActivity.this, "Error", "The customer could not be deleted.");
				PVOCustomerListActivity.this.getData();
				PVOCustomerListActivity.this.bindView();

				// An empty list hides both header views; nothing here shows them again.
				if (customerList.size() == 0) {
					headerNameTextView.setVisibility(View.GONE);
					headerDateSpinner.setVisibility(View.GONE);
				}
			})
			.setNegativeButton("No", null)
			.show();

			return true;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// get returned values
			int bFilterBy = data.getIntExtra("bFilterBy", -1);
			int bSortBy = data.getIntExtra("bSortBy", -1);
			int bShowDate = data.getIntExtra("bShowDate", -1);
			long lDate = data.getLongExtra("bDate", -1);
			Date date = lDate == -1 ? null : new Date(lDate);

			// save values locally and to prefs
			SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("customerFilterOptions", 0).edit();
			editor.putInt("bFilterBy", bFilterBy);
			editor.putInt("bSortBy", bSortBy);
			editor.putInt("bShowDate", bShowDate);
			// The date arrives as the "bDate" extra but is stored under "d", the key onResume
			// reads.
			editor.putLong("d", lDate);
			// commit writes synchronously, so the values are saved before the filters are applied.
			editor.commit();

			setupFilters(bFilterBy, bSortBy, bShowDate, date);

			getData();
			bindView();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Applies stored or returned filter choices; -1 leaves the current filter and sort unchanged.
	 */
	private void setupFilters(int bFilterBy, int bSortBy, int bShowDate, Date date) {
		// set local variables
		if (bFilterBy != -1)
			filterBySelection = bFilterBy;
		if (bSortBy != -1)
			sortBySelection = bSortBy;

		// A positive date choice copies only the year, month and day from date into showDate, so
		// the time is left as it was.
		if (bShowDate != -1) {
			if (bShowDate == 0) {
				// show all dates
				showAllDates = true;
				showDateSelect = 0;
				showDate.setToNow();
				showDate.hour = 0;
				showDate.minute = 0;
				showDate.second = 0;
			}
			else {
				// date selected
				showAllDates = false;
				showDateSelect = bShowDate;
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				showDate.year = c.get(Calendar.YEAR);
				showDate.month = c.get(Calendar.MONTH);
				showDate.monthDay = c.get(Calendar.DAY_OF_MONTH);
			}
		}
		else {
			// show all dates
			showAllDates = true;
			showDateSelect = 0;
		}
	}

	private void evaluateAutoBackupSchedule () {
		AutoBackupSchedule schedule = BusinessRules.getAutoBackupSchedule(this);

		// Runs only when the app feature and the saved schedule both enable backups.
		if (AppFunctionality.enableAutoBackup() && schedule.getEnableBackup()) {
			Time current = new Time();
			current.setToNow();
			long now = current.toMillis(false);
			long lastBackup = schedule.getLastBackup().toMillis(false);

			long frequency = schedule.getBackupFrequency();

			// Under 250 MB, only the warning shows and no backup runs. From 250 to 499 MB, the
			// warning shows and the backup check still runs. For example, 300 MB warns and may
			// still back up.
			if (AndroidUtils.getAvailableSpaceInMB() < 250) {
				BusinessRules.showMessageBox(this, "Insufficient Memory", "Your device has less than 250mb of storage. Backups cannot be performed until storaged is freed up. Either delete old backups or free space elsewhere on your device.");
			}
			else {
				if (AndroidUtils.getAvailableSpaceInMB() < 500) {
					BusinessRules.showMessageBox(this, "Warning", "Your device has less than 500mb of storage left. You may soon need to free storage space in order to make backups.");
				}

				// The elapsed milliseconds since the last backup are compared with
				// getBackupFrequency, so the frequency is read in milliseconds.
				if (now - lastBackup > frequency) {
					BusinessRules.backupSurveyDatabase(MMDatabaseHelper.getSurveyDb(), this, schedule.getIncludeImages());
				}
			}
		}
	}

	private void launchBackupScreen() {
		// Every error path goes through here, so when this feature is off the error is ignored and
		// the user stays on the list.
		if (AppFunctionality.launchBackupScreenOnError()) {
			startActivity(new PVOBundleSettings(new Intent(this, BackupActivity.class))
					.setIsLaunchBackupActivityForError(true)
					.getIntent());
		}
	}

	// adapter binding

	private boolean setViewValue(View v, CustomerSimple item, Method setMethod) {
		// Binds one row view; returning true in all cases tells the adapter the view is handled.
		int viewId = v.getId();
		if (viewId == R.id.name) {
			((TextView)v).setText(item.getFullName());
		}
		else if (viewId == R.id.survey_date) {
			// Entry 0 shows the custom column as order number text. Other entries parse it as
			// epoch milliseconds; a null or non-numeric value is shown as plain text instead.
			if (showDateSelect == 0) {
				String orderNumber = item.getCustomColumnValue();
				if (orderNumber == null || orderNumber.trim().isEmpty()) {
					((TextView)v).setText(R.string.no_order_number);
				} else {
					((TextView)v).setText(orderNumber);
				}
			} else {
				String columnValue = item.getCustomColumnValue();
				long millis;
				try {
					// Any value that parses, including 0, is treated as epoch milliseconds.
					millis = Long.parseLong(columnValue);
				} catch (NumberFormatException e) {
					((TextView)v).setText(columnValue != null ? columnValue : "");
					return true;
				}
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(millis);

				int nYear = c.get(Calendar.YEAR);
				// Calendar months start at 0, so 1 is added; a month index of 2 is shown as 3.
				int nMonth = c.get(Calendar.MONTH) + 1;
				int nDay = c.get(Calendar.DAY_OF_MONTH);

				((TextView)v).setText(String.format(Locale.US, "%d/%d/%d", nMonth, nDay, nYear));
			}
		}
		else if (viewId == R.id.cust_list_item_image) {
			// Starts one background icon task each time the row is bound.
			setImageOnCustomerListItem((ImageView) v, item.getId());
		}
		return true;
	}

	/**
	 * Stores the picked position and reloads the list; getData reads the date column and sort from
	 * other fields.
	 */
	private final AdapterView.OnItemSelectedListener headerDateSpinnerSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			headerDateSelection = pos;
			PVOCustomerListActivity.this.getData();
			PVOCustomerListActivity.this.bindView();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	/**
	 * Result of canDownloadCustomer; it defaults to not allowed with empty text, and only a full
	 * pass sets canSync.
	 */
	private static class ShouldSyncResult
	{
		boolean canSync = false;
		String errorTitle = "";
		String errorMsg = "";
	}
}
