/*
 * Receives a customer's receivable PVO inventory items into a load, one item at a time or all at
 * once. onCreate fills the Remaining list from the receivable items table. Items are received by
 * typing a 3-character item number, by scanning (hardware scanner or camera), by tapping a row, or
 * with Unload All, and each path ends in handleDeliverItem. handleDeliverItem saves the item as a
 * new inventory row with its carton contents, descriptions and damages, deletes the receivable
 * row, and moves the item from _loadItems into the Recently Unloaded adapter. High-value items can
 * trigger a signature capture that HighValueSignatureClickListener starts and onActivityResult
 * stores.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.CustomerXML.PVOCartonContentsContainer;
import com.syrario.igcmobilemover.businesslogic.CustomerXML.PVOInventoryItemContainer;
import com.syrario.igcmobilemover.businesslogic.CustomerXML.PVOInventoryItemDamageContainer;
import com.syrario.igcmobilemover.businesslogic.SupportedDevices;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReceivableItemsDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.pvo.PVOCartonContents;
import com.syrario.igcmobilemover.datamodel.pvo.PVODescriptions;
import com.syrario.igcmobilemover.datamodel.pvo.PVOHighValueInitials;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryCartonContent;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage.DamageType;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVOUnload;
import com.syrario.igcmobilemover.peripherals.bluetooth.IScannerNotifier;
import com.syrario.igcmobilemover.peripherals.bluetooth.kdc.KDCScannerUtility;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.syrario.igcmobilemover.ui.utils.ScannerConnectionHandler;
import com.syrario.igcmobilemover.ui.utils.ScannerConnectionUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;

/**
 * The activity is the click listener for the header and action buttons and the checked-change
 * listener for the scanner toggle; onClick and onCheckedChanged dispatch on the view id.
 */
public class PVOReceiveActivity extends MMBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Items still to be received. This is the same list object that backs _remainingAdapter, so a
	 * Remaining row position indexes straight into it, and removing a container here then calling
	 * notifyDataSetChanged removes its row.
	 */
	ArrayList<PVOInventoryItemContainer> _loadItems;
	private LinearLayout _listContainer, _itemNumberContainer;
	private ListView _lstRecentlyUnloaded, _lstRemaining;
	private ToggleButton _usingScanner;
	private EditText _itemNumber;
	private Button _downloadBatch;
	private Button _recentlyUnloaded;
	private Button _remaining;
	private Button _complete, _unloadAll, _selectLot;
	private TextView _kdcNotConnected, _scanToDeliverInstruction;

	private RecentlyDeliveredItems _recentAdapter;
	private AvailableItems _remainingAdapter;
	private PVOLoad _pvoLoad;
	/**
	 * Damage view preference from the PVO driver: launchDriverPref opens the wheel screen for 0,
	 * the button screen for 1, and asks for any other value, including this initial -1.
	 */
	private int _driverPreference = -1;

	/**
	 * Set to true while a batch download or Unload All is running. While it is true,
	 * attemptToDeliverItem queues 'not in shipment' messages in _scannerMessages instead of
	 * opening one dialog per item, and onBarCodeReceived turns per-item messages off.
	 */
	private boolean _syncStarted = false;
	/**
	 * Package-private because HighValueSignatureClickListener reads it to tag the signature
	 * intent.
	 */
	long _customerId = -1;

	/**
	 * Location type of the customer's received items. handleDeliverItem writes it onto the load's
	 * received-from type and uses it in the locked-item rule.
	 */
	private int receiveType = -1;

	private long _loadId = -1;

	/**
	 * When unloadType is greater than 0, delivered items and unloading damages need an unload
	 * record. _unloadId comes from the intent, and handleCreatingUnloadForReceiveItems creates the
	 * record on first need if the id is still 0 or less.
	 */
	private int unloadType = -1;
	private long _unloadId = -1;

	/**
	 * Set by HighValueSignatureClickListener just before it starts the signature activity.
	 * onActivityResult reads it for request code 300 and then clears it.
	 */
	PVOInventoryItem currentHighValueItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pvo_receive_layout);

		_driverPreference = BusinessRulesPVO.getPVODriver().getDamageViewPreference();

		_usingScanner = findViewById(R.id.pvoUnloadingToggleButtonUseScanner);
		_itemNumber = findViewById(R.id.pvoUnloadingEditTextItemNumber);
		_downloadBatch = findViewById(R.id.pvoUnloadingButtonDownloadBatch);
		_recentlyUnloaded = findViewById(R.id.pvoUnloadingButtonRecentlyUnloaded);
		_remaining = findViewById(R.id.pvoUnloadingButtonRemaining);
		_listContainer = findViewById(R.id.pvoUnloadingLinearLayoutUnloadingItemsContainer);
		_complete = findViewById(R.id.pvoUnloadingButtonCompletee);
		_unloadAll = (Button) findViewById(R.id.pvoUnloadingButtonUnloadAll);
		_kdcNotConnected = findViewById(R.id.pvoUnloadingTextViewKDCNotConnected);
		_itemNumberContainer = (LinearLayout ) findViewById(R.id.pvoUnloadingLinearLayoutItemNumberContainer);
		_scanToDeliverInstruction = (TextView) findViewById(R.id.pvoUnloadingTextViewScanToDeliver);
		_selectLot = (Button) findViewById(R.id.pvoUnloadingButtonSelectCurrentLot);

		// Keeps the first bindView from showing the scanner-choice prompt and lets it force the
		// toggle from the preference. bindView sets the flag to false when it finishes.
		_isLoading = true;
		_scanToDeliverInstruction.setVisibility(View.GONE);

		_downloadBatch.setOnClickListener(this);
		_recentlyUnloaded.setOnClickListener(this);
		_remaining.setOnClickListener(this);
		_complete.setOnClickListener(this);
		_unloadAll.setOnClickListener(this);
		_usingScanner.setOnCheckedChangeListener(this);
		_downloadBatch.setVisibility(View.GONE);
		_selectLot.setOnClickListener(this);
		_selectLot.setVisibility(View.GONE);

		_itemNumber.addTextChangedListener(new ItemNumberTextWatcher());

		// Both lists share these params and the same container. Only one list is visible at a
		// time, which handleRecentlyUnloaded and handleRemaining switch.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);



		_lstRecentlyUnloaded = new ListView(this);
		_lstRecentlyUnloaded.setVisibility(View.GONE);
		_lstRecentlyUnloaded.setLayoutParams(params);
		_lstRecentlyUnloaded.setCacheColorHint(0);

		// Tapping an item that has already been received treats it as a duplicate tag and offers
		// to enter exceptions for it.
		_lstRecentlyUnloaded.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				PVOInventoryItem item = _recentAdapter.getItem(position);
				handleDuplicateTag(item);
			}	
		});

		_lstRecentlyUnloaded.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo)
			{
				menu.setHeaderTitle("Item Options");
				MenuItem itemDetails = menu.add("Item Details");
				itemDetails.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// The long-pressed row's position comes from the AdapterContextMenuInfo
						// that the list attached to this menu item.
						int index = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
						PVOInventoryItem inventoryItem = _recentAdapter.getItem(index);
						AlertDialog.Builder builder = new AlertDialog.Builder(PVOReceiveActivity.this);
						AlertDialog dlg = builder.setTitle(inventoryItem.getItemDescription())
								.setMessage(inventoryItem.getQuickSummaryText(_customerId))
								.setPositiveButton("OK", null)
								.show();
						return true;
					}

				});
			}			
		});

		_listContainer.addView(_lstRecentlyUnloaded);

		_lstRemaining = new ListView(this);
		_lstRemaining.setVisibility(View.VISIBLE);
		_lstRemaining.setLayoutParams(params);
		_lstRemaining.setCacheColorHint(0);
		// A tap asks for confirmation first, then delivers with messages on, so a high-value item
		// still shows its prompt. The container is captured at tap time, so the position is not
		// looked up again after the dialog.
		_lstRemaining.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				final PVOInventoryItemContainer cont = _loadItems.get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(PVOReceiveActivity.this);
				AlertDialog dlg = 
						builder.setTitle("Receive Item")
						.setMessage("Would you like to continue to receive item " + cont.item.getLotNumber() + cont.item.getItemNumber() + "-" + cont.item.getItemDescription() + "?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								handleDeliverItem(cont, true);	
							}
						})
						.setNegativeButton("No", null)
						.show();		
			}	
		});

		_lstRemaining.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo)
			{
				menu.setHeaderTitle("Item Options");
				MenuItem itemDetails = menu.add("Item Details");
				itemDetails.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						int index = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
						PVOInventoryItemContainer cont = _remainingAdapter.getItem(index);
						AlertDialog.Builder builder = new AlertDialog.Builder(PVOReceiveActivity.this);
						AlertDialog dlg = builder.setTitle(cont.item.getItemDescription())
								.setMessage(cont.item.getQuickSummaryText(_customerId))
								.setPositiveButton("OK", null)
								.show();
						return true;
					}

				});
			}			
		});

		// Starts empty and holds only the items received while this activity is alive. The adapter
		// is attached to its list in bindView, not here.
		_recentAdapter = new RecentlyDeliveredItems(PVOReceiveActivity.this, 0, new ArrayList<PVOInventoryItem>());

		_listContainer.addView(_lstRemaining);

		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		
		_unloadId = settings.getPVOUnLoadId();
		_customerId = settings.getCustomerID();

		_selectLot.setVisibility(View.GONE);
		// Remaining is the tab selected at start.
		handleRemaining();

		receiveType = PVOReceivableItemsDao.getPVOReceivedItemsType(MMDatabaseHelper.getSurveyDb(), _customerId);

		_loadId = settings.getPVOLoadId();
		
		// Loaded after _customerId has been set from the intent. The same list is handed to
		// _remainingAdapter below, which links the two.
		_loadItems = PVOReceivableItemsDao.getPVOReceivableItems(MMDatabaseHelper.getSurveyDb(), this._customerId, false, -1, -1);

		_remainingAdapter = new AvailableItems(PVOReceiveActivity.this, 0, _loadItems);
		_lstRemaining.setAdapter(_remainingAdapter);

	    _unloadId = settings.getPVOUnLoadId();

		// Read once here. handleDeliverItem and handleCreatingUnloadForReceiveItems compare it
		// with 0.
		unloadType = PVOReceivableItemsDao.getPVOReceivedItemsUnloadType(MMDatabaseHelper.getSurveyDb(), _customerId);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 300 is the high-value signature started by HighValueSignatureClickListener,
		// saved as the destination customer's initials. currentHighValueItem is cleared whether or
		// not the result is OK.
		if(requestCode == 300)
		{
			if(resultCode == RESULT_OK)
			{
				PVOBundleSettings settings = new PVOBundleSettings(data);
				// Looks up an existing destination-customer initials record for the item, so that
				// signing again replaces the record instead of adding a second one.
				PVOHighValueInitials ini = BusinessRulesPVO.getPVOHighValueInitial(PVONavItemsUtil.PVO_HV_INITIAL_TYPE_DEST_CUSTOMER, currentHighValueItem.getPVOItemID());
				if(ini == null)
				{
					ini = new PVOHighValueInitials();
					ini.setInitialTypeID(PVONavItemsUtil.PVO_HV_INITIAL_TYPE_DEST_CUSTOMER);
					ini.setNewFlag(true);
					ini.setPVOItemID(currentHighValueItem.getPVOItemID());
				}
				else
					BusinessRulesPVO.deleteImageFromFile(ini.getFileName());
				// The signature activity returns the date as a string of epoch milliseconds. The
				// same string is used for the stored date and in the file name, giving
				// signaturePath + "300_" + millis + ".png". The prefix matches the signature id
				// 300 that the listener sends.
				ini.setInitialDate(new Date(Long.parseLong(settings.getInitalDate())));
				ini.setFileName(MMApplication.signaturePath + "300_" + settings.getInitalDate() + ".png");
				ini.save();
			}
			currentHighValueItem = null;
			return;
		}
		// Request code 1 is passed to the scanner handler so it can finish a device connection.
		// Nothing returns here, so the CONNECT_SCANNER check below still runs.
		if(requestCode == 1)
		{
			if(_scannerHandler != null)
			{
				_scannerHandler.connectToDeviceResult(resultCode, requestCode, data);
			}
		}
		// CONNECT_SCANNER is the camera scan that handleDownloadBatch starts. Its SCAN_RESULT goes
		// through onBarCodeReceived, the same path a hardware scan takes.
		if (requestCode == CONNECT_SCANNER) {
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				String format = data.getStringExtra("SCAN_RESULT_FORMAT");
				IScannerNotifier scannerNotifier = _scannerNotifier;
				scannerNotifier.onBarCodeReceived(contents);
			}
		}
	}

	/**
	 * Returns false. Nothing is kept for a deferred save, because handleDeliverItem persists each
	 * item as soon as it is received.
	 */
	@Override
	protected boolean saveData()
	{
		return false;
	}

	/**
	 * Attaches the recent adapter and syncs the scanner toggle with the stored scanner type. On
	 * the first bind, types "2", "3" and "4" check the toggle, which fires onCheckedChanged; that
	 * calls handleUsingScannerChanged, which calls bindView again while _isLoading is still true.
	 * Type "1" unchecks the toggle on the first bind. On later binds, if the toggle is checked,
	 * type "1" opens the scanner-choice prompt.
	 */
	@Override
	protected void bindView()
	{
		_lstRecentlyUnloaded.setAdapter(_recentAdapter);

		SharedPreferences prefs = MMApplication.getAppContext().getSharedPreferences(
				MMApplication.Preferences_Location, Context.MODE_PRIVATE);
		String scannerType = prefs.getString(getString(R.string.preferencesScannerTypeKey), null);
		if (scannerType != null) {
			prefs.edit();
			if ((scannerType.equals("2")
					|| scannerType.equals("3")
					|| scannerType.equals("4")) && _isLoading) {
				_usingScanner.setChecked(true);

			} else if (scannerType.equals("1")) {
				if (_isLoading) {
					_usingScanner.setChecked(false);
				}
				if (!_isLoading && _usingScanner.isChecked()) {
					new AlertDialog.Builder(this)
					.setTitle("Scanner Type Not Chosen!")
					.setCancelable(false)
					.setMessage(
							"A scanner type has not been chosen" +
									" and must be before moving on. This preference" +
									" can be changed later in the application's preference screen.")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int which) {
											final String[] scannerTypeValues = getResources().getStringArray(
													R.array.preferencesScannerTypeValue);
											final String[] scannerTypeDisplayWords = getResources().getStringArray(
													R.array.preferencesScannerTypeDisplayWord);
											new AlertDialog.Builder(PVOReceiveActivity.this).setCancelable(false).setTitle("Choose A Scanner")
											.setItems(scannerTypeDisplayWords, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int item) {
													// Both the type key and its "Last" key are written
													// with the same value. handleUsingScannerChanged
													// therefore sees no change of type and does not
													// disconnect the scanner that is connected below.
													SharedPreferences.Editor editor = prefs.edit();
													editor.putString(
															getString(R.string.preferencesScannerTypeKey),
															scannerTypeValues[item]);
													editor.putString(
															getString(R.string.preferencesScannerTypeKey) + "Last",
															scannerTypeValues[item]);
													editor.commit();
													dialog.dismiss();
													// Choosing any entry after the first connects the
													// chosen scanner and marks it active. Choosing the
													// first entry unchecks the toggle instead.
													if (item > 0) {
														_scannerHandler = ScannerConnectionUtility.connectToScanner(
																MMApplication.getAppContext(), _scannerNotifier);
														_scannerHandler.set_IsActive(true);
													} else {
														_usingScanner.setChecked(false);
													}
												}
											}).show();
											dialog.dismiss();
										}
									}).show();
					_noScannerChosenAsked = true;
				}
			}
		}
		// From here on, toggle changes no longer force the toggle state, and they can show the
		// scanner-choice prompt.
		_isLoading = false;
	}

	@Override
	protected void getData()
	{
		// handleUsingScannerChanged calls this before bindView, so each toggle change re-reads the
		// driver's damage view preference.
		this._driverPreference = BusinessRulesPVO
				.getPVODriver()
				.getDamageViewPreference();
	}

	/**
	 * Lazily loads the load and caches it. A null result is not cached, so the next call queries
	 * again. handleDeliverItem replaces the cached value after it updates the received-from type.
	 */
	private PVOLoad getPVOLoad() {
		if (_pvoLoad == null) {
			_pvoLoad = BusinessRulesPVO.getPVOLoadForPVOLoadId(MMDatabaseHelper.getSurveyDb(), _loadId);
		}
		return _pvoLoad;
	}

	/**
	 * Scanner type "4" starts a camera scan through the ZXing SCAN intent when the device supports
	 * it; the result comes back in onActivityResult under CONNECT_SCANNER. Any other type starts a
	 * batch download only if the KDC scanner is connected. The downloaded codes then arrive in
	 * onBarCodeReceived with _syncStarted set, and onStatusChanged ends the sync.
	 */
	private void handleDownloadBatch()
	{
		SharedPreferences prefs = MMApplication.getAppContext().getSharedPreferences(
				MMApplication.Preferences_Location, Context.MODE_PRIVATE);

		String scannerType = prefs.getString(getString(R.string.preferencesScannerTypeKey), null);
		if(scannerType.equals("4")) {
			if(SupportedDevices.deviceSupportsFunctionality(SupportedDevices.Functionality.CAMERA_BARCODE_SCAN, PVOReceiveActivity.this)) {
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				startActivityForResult(intent, CONNECT_SCANNER); 
			}
			else {
				SupportedDevices.displayFunctionalityNotSupported(SupportedDevices.Functionality.CAMERA_BARCODE_SCAN,PVOReceiveActivity.this);
			}
		}
		else {
			if(KDCScannerUtility.IsConnected())
			{
				_syncStarted = true;
				// Each batch starts with an empty message list, so only this batch's errors are
				// shown at the end.
				_scannerMessages = new ArrayList<String>();
				KDCScannerUtility.StartBatchDownload();
			}
		}
	}

	/**
	 * The selected header gets the selected background and black text, the other gets white text,
	 * and only the matching list is left visible.
	 */
	private void handleRecentlyUnloaded()
	{
		_recentlyUnloaded.setBackgroundResource(R.drawable.pvo_unloading_button_header_selected);
		_recentlyUnloaded.setTextColor(Color.BLACK);

		_remaining.setBackgroundResource(R.drawable.pvo_unloading_button_header_unselected);
		_remaining.setTextColor(Color.WHITE);

		_lstRemaining.setVisibility(View.GONE);
		_lstRecentlyUnloaded.setVisibility(View.VISIBLE);
	}

	private void handleRemaining()
	{
		_recentlyUnloaded.setBackgroundResource(R.drawable.pvo_unloading_button_header_unselected);
		_recentlyUnloaded.setTextColor(Color.WHITE);

		_remaining.setBackgroundResource(R.drawable.pvo_unloading_button_header_selected);
		_remaining.setTextColor(Color.BLACK);

		_lstRecentlyUnloaded.setVisibility(View.GONE);
		_lstRemaining.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies customer, location, load, cube sheet, scanner and damage settings from the current
	 * intent into the rooms summary intent. getIntent may already have been replaced by
	 * handleCreatingUnloadForReceiveItems.
	 */
	private void handleComplete()
	{
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		Intent nextIntent = new Intent(this, PVORoomsSummaryActivity.class);

		startActivity(new PVOBundleSettings(nextIntent)
			.setCustomerID(settings.getCustomerID())
			.setPVOLocationID(settings.getPVOLocationID())
			.setCustomerName(settings.getCustomerName())
			.setPVOLoadId(settings.getPVOLoadId())
			.setCubeSheetId(settings.getCubeSheetId())
			.setUseScanner(settings.getUseScanner())
			.setDamagePreference(settings.getDamagePreference())
			.getIntent());				
	}

	/**
	 * Confirms, then delivers every remaining item with messages off. The high-value prompts are
	 * replaced by one summary box built from the items' barcodes.
	 */
	private void handleUnloadAll()
	{
		new AlertDialog.Builder(this).setTitle("Confirm")
		.setMessage("This option will receive all remaining items from your Load.  Would you like to continue?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				_syncStarted = true;
				List<String> highValueItemsFound = new ArrayList<String>();
				ProgressDialog dlg = ProgressDialog.show(PVOReceiveActivity.this, "",
						"Receiving all remaining items...", true);
				try
				{
					// Walks backwards because each successful delivery removes its container from
					// _loadItems. Going from the end keeps the indices still to visit valid: with
					// 3 items, index 2 is removed, then 1, then 0.
					for(int i = _loadItems.size() - 1; i >= 0; i--)
					{
						PVOInventoryItemContainer cont = _loadItems.get(i);
						// handleDeliverItem returns false only when the container has no item, so
						// such containers are left out of the summary.
						if(handleDeliverItem(cont, false))
						{
							// Uses the same condition as the high-value prompt in
							// handleDeliverItem: the item is not deleted and has a high-value cost
							// above 0.
							if(!cont.item.isItemIsDeleted() && cont.item.getHighValueCost() > 0)
							{
								String msg = cont.item.getFormattedBarcode();
								// The item name is looked up only for a real item id. Any lookup
								// failure is swallowed, so the entry falls back to the barcode
								// alone.
								if(msg != null && cont.item.getItemID() > 0)
								{
									try
									{
										Item item = BusinessRules.getItem(MMDatabaseHelper.getSurveyDb(), cont.item.getItemID());
										if(item != null)
										{
											msg += " - " + item.getItemName();
										}
									}
									catch(Exception ex)
									{

									}
								}
								if(msg != null && !msg.isEmpty())
								{
									highValueItemsFound.add(msg);
								}
							}
						}
					}
				}
				finally
				{
					_remainingAdapter.notifyDataSetChanged();
					_recentAdapter.notifyDataSetChanged();

					dlg.dismiss();
					_syncStarted = false;

					if(highValueItemsFound.size() > 0)
					{
						// The labels are sorted and joined with CRLF. For example, "B1 - TV" and
						// "A2 - Lamp" become "A2 - Lamp\r\nB1 - TV" beneath the heading.
						Collections.sort(highValueItemsFound);
						String msg = "";
						for(String str : highValueItemsFound)
						{
							msg += (msg.length() > 0 ? "\r\n" : "") + str;
						}
						BusinessRules.showMessageBox(PVOReceiveActivity.this, AppFunctionality.getHighValueDescription(), "The following items are " + AppFunctionality.getHighValueDescription() + ":\r\n" + msg);
					}
				}
			}
		})
		.setNegativeButton("No", null)
		.show();		
	}

	/**
	 * Takes the number from the text field and clears the field before delivering. Clearing fires
	 * afterTextChanged with length 0, which does not call back in here. A lot of null means any
	 * lot matches.
	 */
	private void handleItemNumberEntered(String itemNumber, boolean showMessages)
	{
		String item = _itemNumber.getText().toString();
		_itemNumber.setText("");
		attemptToDeliverItem(item, null, showMessages);
	}

	/**
	 * The first match in _loadItems wins, with case-insensitive comparisons. A null lot matches on
	 * item number alone; otherwise both lot and item number must match. If nothing matches, the
	 * error is queued during a sync, shown only when showMessages is true outside a sync, and
	 * otherwise dropped.
	 */
	private void attemptToDeliverItem(String itemNumber, String lotNumber, boolean showMessages)
	{
		PVOInventoryItemContainer item = null;
		for(int i = 0; i < _loadItems.size(); i++)
		{
			if(lotNumber == null && _loadItems.get(i).item.getItemNumber().equalsIgnoreCase(itemNumber))
			{
				item = _loadItems.get(i);
				break;
			}
			else if(_loadItems.get(i).item.getItemNumber().equalsIgnoreCase(itemNumber) && _loadItems.get(i).item.getLotNumber().equalsIgnoreCase(lotNumber))
			{
				item = _loadItems.get(i);
				break;
			}
		}
		if(item == null)
		{
			if(!_syncStarted)
			{
				if(showMessages)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					AlertDialog dlg = builder.setTitle("Error")
							.setMessage("Item " + itemNumber + " not in shipment, please return to truck!")
							.setNegativeButton("OK", null)
							.show();
				}
			}
			else
			{
				_scannerMessages.add("Item " + itemNumber + " not in shipment, please return to truck!");
			}
		}
		else
		{
			handleDeliverItem(item, showMessages);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 0 identifies Connect Scanner in onOptionsItemSelected.
		menu.add(0, 0, 0, "Connect Scanner");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == 0)
		{
			// Connects only when the toggle is on and a scanner handler has been created by
			// handleUsingScannerChanged or by the scanner-choice prompt.
			if(_usingScanner.isChecked() && _scannerHandler != null)
			{
				_scannerHandler.connectDevice();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		PVOInventoryItem inventoryItem = this._recentAdapter.getItem(((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position);
		if(item.getTitle().toString().equalsIgnoreCase("Item Details") && inventoryItem != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(inventoryItem.getItemDescription())
					.setMessage(inventoryItem.getQuickSummaryText(_customerId))
					.setPositiveButton("OK", null);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Built in an instance initializer, so the notifier exists before any scanner handler is
	 * created with it. Every scanner callback for this activity comes through it.
	 */
	private IScannerNotifier _scannerNotifier;
	{
		_scannerNotifier = new IScannerNotifier()
		{
			// Created in startConnecting and dismissed in endConnecting, so endConnecting relies
			// on startConnecting having run first.
			ProgressDialog progressDialog = null;

			@Override
			public void requestActivityForResult(Intent intent, int request) {
				startActivityForResult(intent, request);
			}

			@Override
			public void onStatusChanged(int connectedStatus, int scannerType, String message)
			{
				// For a handler of scanner type 100, status 6 ends a batch download: _syncStarted
				// is cleared, both lists are refreshed, and any queued messages are shown once and
				// then cleared. The not-connected banner then follows the handler's IsConnected.
				// For other types, the banner is hidden only for status 200.
				if(PVOReceiveActivity.this._scannerHandler.get_ScannerType() == 100)
				{
					if(connectedStatus == 6)
					{
						_syncStarted = false;
						_remainingAdapter.notifyDataSetChanged();
						_recentAdapter.notifyDataSetChanged();

						if(_scannerMessages != null && _scannerMessages.size() > 0)
						{
							String msg = TextUtils.join("\r\n", _scannerMessages);
							_scannerMessages.clear();
							BusinessRules.showMessageBox(PVOReceiveActivity.this, "Error", msg);
						}
					}
					if(_scannerHandler == null || !_scannerHandler.IsConnected())
					{
						_kdcNotConnected.setVisibility(View.VISIBLE);
					}
					else
					{
						_kdcNotConnected.setVisibility(View.GONE);
					}
				}
				else
				{
					if(connectedStatus == 200)
					{
						_kdcNotConnected.setVisibility(View.GONE);
					}
					else
					{
						_kdcNotConnected.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onBarCodeReceived(String str)
			{
				// Codes of 3 characters or fewer are ignored. Newlines are removed after the
				// length check.
				if(str != null && str.length() > 3)
				{
					str = str.replace("\n", "");
					// the last three characters are the item number, the rest is the lot number
					String lotNumber = str.substring(0, str.length() - 3);
					String itemNumber = str.substring(str.length() - 3);
					// For example, "1234567042" gives lot "1234567" and item "042". Per-item
					// messages are shown only when no batch is running.
					attemptToDeliverItem(itemNumber, lotNumber, !_syncStarted);
				}
			}

			@Override
			public void startConnecting()
			{
				progressDialog = new ProgressDialog(PVOReceiveActivity.this);
				progressDialog.setTitle("Connecting to scanner...");
				progressDialog.setMessage("Please Wait");
				progressDialog.show();
			}

			@Override
			public void endConnecting()
			{
				progressDialog.dismiss();
				// If the handler is still not connected after the connection dialog closes, it
				// tries to connect again.
				if(!_scannerHandler.IsConnected())
				{
					_scannerHandler.connectDevice();
				}
			}
		};
	}


	private void handleDuplicateTag(PVOInventoryItem lineItem) {
		if(lineItem != null) {
			launchDuplicateTagOptions(lineItem);
		}
	}

	/**
	 * The camera scan request code, checked in onActivityResult.
	 */
	private static final int CONNECT_SCANNER = 0;
	private ScannerConnectionHandler _scannerHandler;
	private List<String> _scannerMessages;
	private boolean _isLoading = true;
	private boolean _noScannerChosenAsked = false;

	/**
	 * The lot is right-padded with zeros to 7 characters for the message, the same way the list
	 * rows show it. For example, lot "123" with item "045" reads "1230000045". The Exceptions
	 * button opens the damage screens for the item and closes the dialog.
	 */
	public void launchDuplicateTagOptions(PVOInventoryItem item) {
		String lotNumber = item.getLotNumber();
		while (lotNumber.length() < 7 ) {
			lotNumber += "0";
		}

		String barcode = lotNumber + item.getItemNumber();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout wrapper = new LinearLayout(this);
		wrapper.setLayoutParams(params);
		wrapper.setOrientation(LinearLayout.VERTICAL);

		Button details = new Button(this);
		details.setText("Exceptions");
		details.setLayoutParams(params);
		wrapper.addView(details);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Duplicate Tag")
		.setMessage(
				"Item " + barcode + " has already been received. Would you like to cancel entry or enter exceptions for this item?")
				.setView(wrapper)
				.setNegativeButton("Cancel", null);

		final AlertDialog log = builder.create();
		log.show();

		details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchDriverPref(item);
				log.dismiss();
			}
		});
	}

	private void launchDriverPref(PVOInventoryItem item) {
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		settings.setPVOItemId(item.getPVOItemID());
		settings.setPVOUnLoadId(_unloadId);
		// The values match the "Don't Ask Again" choices in launchExceptions(item): 0 is saved
		// with Wheel and 1 with Button.
		if (_driverPreference == 0) {
			launchExceptions(item, true);
		} else if (_driverPreference == 1) {
			launchExceptions(item, false);
		} else {
			launchExceptions(item);
		}
	}

	/**
	 * Asks which damage view to open. The first two choices apply once. The "Don't Ask Again"
	 * choices also save the preference: 1 for button, 0 for wheel. _driverPreference itself
	 * changes only when getData re-reads it.
	 */
	private void launchExceptions(final PVOInventoryItem item) {
		final PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		final String[] items = new String[] { "Button", "Wheel", "Button, Don't Ask Again",
				"Wheel, Don't Ask Again" };
		new AlertDialog.Builder(this)
		.setTitle("Please Select the view type for the damage controller")
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					launchExceptions(item, false);
					break;
				case 1:
					launchExceptions(item, true);
					break;
				case 2:
					BusinessRulesPVO.saveDamagePreference(1);
					settings.setDamagePreference(1);
					launchExceptions(item, false);
					break;
				case 3:
					BusinessRulesPVO.saveDamagePreference(0);
					settings.setDamagePreference(0);
					launchExceptions(item, true);
					break;
				}
			}
		}).show();
	}

	/**
	 * Copies every extra from the current intent, then overrides customer, item and load, marks
	 * the damage as not destination, and turns on quick scan mode and hide next item.
	 */
	private void launchExceptions(PVOInventoryItem item, boolean useWheel) {
		Intent nextIntent = new Intent(this, useWheel ? PVOExceptionsWheelActivity.class
				: PVOExceptionsButtonActivity.class);

		startActivity(new PVOBundleSettings(nextIntent.putExtras(getIntent().getExtras()))
			.setCustomerID(_customerId)
			.setPVOItemId(item.getPVOItemID())
			.setIsDestinationDamage(false)
			.setPVOLoadId(_loadId)
			.setQuickScanMode(true)
			.setHideNextItem(true)
			.getIntent());		
	}

	/**
	 * A row counts as damaged when any of its damage containers has a type other than UNLOADING.
	 * An empty damage list gives false.
	 */
	private boolean receivableItemHasDamages(PVOInventoryItemContainer cont)
	{
		for(PVOInventoryItemDamageContainer dmg : cont.damages)
		{
			if(dmg.damageType != DamageType.UNLOADING)
			{
				return true;
			}
		}
		return false;
	}

	private boolean handleDeliverItem(PVOInventoryItemContainer cont, boolean showMessages)
	{
		// This is the only path that returns false; every later path returns true, whatever the
		// save result.
		if(cont.item == null)
		{
			return false;
		}
		// kept so the receivable row can be removed once the item has been saved
		long receivableItemId = cont.item.getPVOItemID();
		String highValueDescription = AppFunctionality.getHighValueDescription();
		// The high-value prompt appears only when messages are on. The neutral button gets a label
		// only when high-value initials are collected.
		if(showMessages && !cont.item.isItemIsDeleted() && cont.item.getHighValueCost() > 0)
		{
			AlertDialog prompt = new AlertDialog.Builder(this).setTitle(highValueDescription).setPositiveButton("OK", null)
					.setMessage("Item " + cont.item.getItemNumber() + " is a " + highValueDescription.toLowerCase() + " item.")
					.setNeutralButton(AppFunctionality.grabHighValueInitials() ? AppFunctionality.getHighValueInitialsDescription() + " Initials" : null, null).show();
			// The listener is attached to the button after show(), because the dialog creates its
			// buttons then. A listener set directly on the button replaces the dialog's
			// auto-dismiss, and HighValueSignatureClickListener dismisses the prompt itself.
			prompt.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new HighValueSignatureClickListener(this, cont.item, prompt));
		}
		//Setup for saving
		cont.item.setPVOItemID(0);
		// The item is flagged new with its id cleared, so it is saved as a new row. The original
		// id survives only in receivableItemId.
		cont.item.setNewFlag(true);

		// Carton content items already have a content id and keep that link. Only top-level items
		// are tied to the load.
		if (cont.item.getPvoInventoryContentID() <= 0 ) {
			cont.item.setPVOLoadID(_loadId);
		}

		// The deliver flag is kept only if an unload exists or can be created. It is cleared when
		// unloadType is 0 or less. Otherwise an unload is created if needed, and the flag is
		// cleared if that fails, for example because no location of the required kind exists.
		if (cont.item.isItemIsDeliver() && unloadType <= 0) {

			cont.item.setItemIsDeliver(false);

		} else if (cont.item.isItemIsDeliver() && (_unloadId <= 0 && unloadType > 0)) {

			if(_unloadId <= 0) {
				handleCreatingUnloadForReceiveItems();
			}
			if(_unloadId <= 0) {
				cont.item.setItemIsDeliver(false);
			}
		}

		cont.item.setDoneWorking(true);

		if (AppFunctionality.disableRiderExceptions()) {
			// Sets the locked flag from receiveType and the load's location id, but only when
			// rider exceptions are disabled.
			cont.item.setLockedItem(receiveType == 6 && getPVOLoad() != null && getPVOLoad().getPvoLocationId() != 6);
		}

		// The load's received-from type is updated only when it differs. The cache is then
		// reloaded, so later items in the same batch skip this update.
		if (getPVOLoad() != null && getPVOLoad().getReceivedFromPVOLocationId() != receiveType) {
			BusinessRulesPVO.updatePVOLoadReceivedFromType(MMDatabaseHelper.getSurveyDb(), this._loadId, receiveType);
			_pvoLoad = BusinessRulesPVO.getPVOLoadForPVOLoadId(MMDatabaseHelper.getSurveyDb(), this._loadId);
		}

		boolean savedSuccessfully = cont.item.save();

		if(savedSuccessfully)
		{
			// remove from the receivable list
			PVOReceivableItemsDao.removePVOReceivableItem(MMDatabaseHelper.getSurveyDb(), receivableItemId);
			// Carton contents are copied only for top-level items. Each content gets a link row
			// pointing at the newly saved item. A nested detail item gets that link's content id
			// and is delivered recursively with messages off; because its content id is then above
			// 0, it does not enter the lists.
			if(cont.item.getPvoInventoryContentID() <= 0)
			{
				//cartons
				for(PVOCartonContentsContainer contents : cont.contents)
				{
					PVOCartonContents inContent = contents.contents;
					PVOInventoryCartonContent linkContent = new PVOInventoryCartonContent();
					linkContent.setCartonContent(inContent);
					//link to carton
					linkContent.setPVOItemID(cont.item.getPVOItemID());
					linkContent.setNewFlag(true);
					linkContent.setDetail(null);
					linkContent.save();
					if(contents.detail != null && contents.detail.item != null)
					{
						contents.detail.item.setPvoInventoryContentID(linkContent.getPVOInventoryContentId());
						handleDeliverItem(contents.detail, false);
					}
				}
			}
			//descriptive codes
			for(PVODescriptions desc : cont.descriptions)
			{
				BusinessRulesPVO.insertDescription(cont.item.getPVOItemID(), desc.getDescriptiveCode());
			}
			//damage
			for(int i = 1; i <= 3; i++)
			{
				PVOInventoryDamage dmg = new PVOInventoryDamage();
				StringBuilder codes = new StringBuilder();
				StringBuilder locationCodes = new StringBuilder();
				for(PVOInventoryItemDamageContainer itemDamage : cont.damages)
				{
					if(itemDamage.damageType != null && itemDamage.damageType.getIntValue() == i)
					{
						// Containers with neither codes nor locations add nothing, not even a ';'.
						if(itemDamage.damages.size() > 0 || itemDamage.locations.size() > 0)
						{
							for(int j = 0; j < itemDamage.damages.size(); j++)
							{
								codes.append(itemDamage.damages.get(j).getDamageCode() + (j + 1 == itemDamage.damages.size() ? "" : ","));
							}
							codes.append(";");
							for(int j = 0; j < itemDamage.locations.size(); j++)
							{
								locationCodes.append(itemDamage.locations.get(j).getLocationCode() + (j + 1 == itemDamage.locations.size() ? "" : ","));
							}
							locationCodes.append(";");
						}
					}
				}
				if(codes.length() > 0 || locationCodes.length() > 0)
				{
					dmg.setDamageCodes(codes.toString());
					dmg.setLocationCodes(locationCodes.toString());

					// LOADING and RIDER damage is tied to the load. When unloadType is above 0,
					// UNLOADING damage is tied to the unload, which is created if needed; if there
					// is still no unload, continue skips saving this record. When unloadType is 0
					// or less, the record is saved without either id being set here.
					if(PVOInventoryDamage.DamageType.getDamageTypeForInt(i) == PVOInventoryDamage.DamageType.LOADING || PVOInventoryDamage.DamageType.getDamageTypeForInt(i) == PVOInventoryDamage.DamageType.RIDER)
					{
						dmg.setPVOLoadID(this._loadId);
					}
					else if(PVOInventoryDamage.DamageType.getDamageTypeForInt(i) == PVOInventoryDamage.DamageType.UNLOADING) {
						if(unloadType > 0) {
							dmg.setPVOLoadID(0);
							if(this._unloadId <= 0) {
							  handleCreatingUnloadForReceiveItems();
							}
							if(this._unloadId > 0)
							{
								dmg.setPVOUnloadID(_unloadId);
							}
							else
							{
								continue;
							}
						}
					}
					dmg.setPVOItemId(cont.item.getPVOItemID());
					dmg.setDamageType(PVOInventoryDamage.DamageType.getDamageTypeForInt(i));
					dmg.setNewFlag(true);
					dmg.save();
				}
			}

		}
		// Only top-level saved items move from Remaining to Recently Unloaded. Nested carton items
		// never appear in either list.
		if(savedSuccessfully && cont.item.getPvoInventoryContentID() <= 0)
		{
			_recentAdapter.add(cont.item);
			_loadItems.remove(cont);
			_recentAdapter.notifyDataSetChanged();
			_remainingAdapter.notifyDataSetChanged();
		}
		return true;
	}

	/**
	 * Watches the manual entry field and delivers as soon as it holds exactly 3 characters.
	 */
	private class ItemNumberTextWatcher implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable s)
		{
			if(s.length() == 3)
			{
				handleItemNumberEntered(s.toString(), true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{

		}
	}

	/**
	 * Creates an unload only when unloadType is above 0 and none exists yet. If the location type
	 * requires a selection, the customer location of type 3 must exist; otherwise the method
	 * returns and _unloadId stays 0 or less, which callers treat as failure. On success it records
	 * the id, links the unload to the load, and replaces the activity intent with one that carries
	 * the unload id, so later getIntent readers see it.
	 */
	private void handleCreatingUnloadForReceiveItems() {
		if (unloadType > 0 && _unloadId <= 0) {

			PVOUnload pvoUnload = new PVOUnload();
			pvoUnload.setNewFlag(true);
			pvoUnload.setCustomerId(_customerId);
			pvoUnload.setPvoLocationId(unloadType);
			if (BusinessRulesPVO.getPVOLocationRequiresSelection(unloadType)) {
				Location loc = BusinessRules.getLocation(MMDatabaseHelper.getSurveyDb(),
						_customerId, 3);
				if (loc != null && loc.getLocationId() > 0) {
					pvoUnload.setLocationId(loc.getLocationId());
				} else {
					return;
				}
			}
			if (BusinessRulesPVO.insertLocationToPVOUnload(pvoUnload)) {

				_unloadId = pvoUnload.getId();
				BusinessRulesPVO.createUnloadToLoadXRef(_loadId, pvoUnload.getId());

				Intent n = new PVOBundleSettings(getIntent()).setPVOUnLoadId(_unloadId).getIntent();

				setIntent(n);
			}
		}
	}

	/**
	 * Checked: hides manual entry and shows the scan instructions and the batch button. Only when
	 * no handler exists is the stored type compared with its "Last" copy; a change disconnects the
	 * previous scanner and clears KDCLastLocation. Unchecked: shows manual entry again and drops
	 * the handler reference. Both branches end by re-running getData and bindView.
	 */
	private void handleUsingScannerChanged(boolean usingScannerChecked)
	{
		if(usingScannerChecked)
		{
			_itemNumberContainer.setVisibility(View.GONE);
			_selectLot.setVisibility(View.GONE);
			_downloadBatch.setVisibility(View.VISIBLE);
			_scanToDeliverInstruction.setVisibility(View.VISIBLE);
			if (_scannerHandler == null) {
				SharedPreferences prefs = MMApplication.getAppContext().getSharedPreferences(
						MMApplication.Preferences_Location, Context.MODE_PRIVATE);
				String scannerType = prefs.getString(getString(R.string.preferencesScannerTypeKey), null);
				String lastScannerType = prefs.getString(
						getString(R.string.preferencesScannerTypeKey) + "Last", null);
				if (scannerType != null) {
					SharedPreferences.Editor editor = prefs.edit();
					if (lastScannerType == null) {
						editor.putString(getString(R.string.preferencesScannerTypeKey) + "Last",
								scannerType);
					} else if (!scannerType.equals(lastScannerType)) {
						ScannerConnectionUtility.disconnectFromScanner();
						editor.putString(getString(R.string.preferencesScannerTypeKey) + "Last",
								scannerType);
						editor.putString("KDCLastLocation", null);
					}
					editor.commit();
				}
				// Types "2" and "3" connect a hardware scanner and label the button for batch
				// download. Type "4" only relabels it for camera scanning.
				if (scannerType != null && (scannerType.equals("2") || scannerType.equals("3"))) {
					_scannerHandler = ScannerConnectionUtility.connectToScanner(MMApplication.getAppContext(), _scannerNotifier);
					_scannerHandler.set_IsActive(true);
					_downloadBatch.setText("Download Batch");
					_scanToDeliverInstruction.setText("Scan to deliver item, or tap 'Download Batch' to retrieve stored codes from scanner.");
				} else if ("4".equals(scannerType)) {
					_downloadBatch.setText("Scan Item Barcode");
					_scanToDeliverInstruction.setText("Tap the 'Scan Item Barcode' to scan an item using your device's camera.");
				}
			}
		}
		else
		{
			_itemNumberContainer.setVisibility(View.VISIBLE);
			_selectLot.setVisibility(View.VISIBLE);
			_downloadBatch.setVisibility(View.GONE);
			_scanToDeliverInstruction.setVisibility(View.INVISIBLE);
			if(_scannerHandler != null)
			{
				_scannerHandler = null;
			}
		}
		getData();
		bindView();	
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(buttonView.getId() == R.id.pvoUnloadingToggleButtonUseScanner)
		{
			handleUsingScannerChanged(isChecked);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.pvoUnloadingButtonDownloadBatch:
			handleDownloadBatch();
			break;
		case R.id.pvoUnloadingButtonRecentlyUnloaded:
			handleRecentlyUnloaded();
			break;
		case R.id.pvoUnloadingButtonRemaining:
			handleRemaining();
			break;
		case R.id.pvoUnloadingButtonCompletee:
			handleComplete();
			break;
		case R.id.pvoUnloadingButtonUnloadAll:
			handleUnloadAll();
			break;
		}
	}
	
	/**
	 * Each row shows the lot right-padded with zeros to 7 characters, then the item number, '-',
	 * the description, and '*' when the item has damage other than unloading damage. For example,
	 * lot "12", item "003" and "Chair" give "1200000003-Chair". A lot longer than 7 characters is
	 * shown unchanged.
	 */
	public class AvailableItems extends ArrayAdapter<PVOInventoryItemContainer> {

		private List<PVOInventoryItemContainer> _items;

		public AvailableItems(Context context, int textViewResourceId,
				List<PVOInventoryItemContainer> objects) {
			super(context, textViewResourceId, objects);
			// This is the same list as _loadItems, so removals there show up here.
			_items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(PVOReceiveActivity.this);
				v = vi.inflate(R.layout.pvo_simple_list_item, null);
			}

			TextView text = v.findViewById(R.id.textView1);
			text.setTextColor(Color.BLACK);

			PVOInventoryItemContainer item = _items.get(position);
			if (item != null) {
				int padNumber = (7 - item.item.getLotNumber().length());
				if(padNumber < 0)
				{
					padNumber = 0;
				}
				text.setText(
						  (padNumber > 0 ?String.format("%1$-7s", item.item.getLotNumber()).replace(' ', '0') : item.item.getLotNumber())
						+ (item.item.getItemNumber()) 
						+ "-" 
						+ item.item.getItemDescription()
						+ (receivableItemHasDamages(item) ? "*" : ""));
			}

			return v;
		}
	}

	/**
	 * Rows use the same format as AvailableItems. The '*' here comes from a database lookup of
	 * LOADING damage for each row as it is drawn.
	 */
	public	class RecentlyDeliveredItems extends ArrayAdapter<PVOInventoryItem> {

		private List<PVOInventoryItem> _items;

		public RecentlyDeliveredItems(Context context, int textViewResourceId,
				List<PVOInventoryItem> objects) {
			super(context, textViewResourceId, objects);
			_items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(PVOReceiveActivity.this);
				v = vi.inflate(R.layout.pvo_simple_list_item, null);
			}

			TextView text = v.findViewById(R.id.textView1);
			text.setTextColor(Color.BLACK);

			PVOInventoryItem item = _items.get(position);
			if (item != null) {
				int padNumber = (7 - item.getLotNumber().length());
				if(padNumber < 0)
				{
					padNumber = 0;
				}
				text.setText(
						  (padNumber > 0 ?String.format("%1$-7s", item.getLotNumber()).replace(' ', '0') : item.getLotNumber())
						+ (item.getItemNumber()) 
						+ "-" 
						+ item.getItemDescription()
						+ (BusinessRulesPVO.getPVOInventoryDamages(MMDatabaseHelper.getSurveyDb(), item.getPVOItemID(), DamageType.LOADING) != null ? "*" : ""));
			}

			return v;
		}
	}
	
	/**
	 * With the toggle on, the not-connected banner is hidden when the handler is connected or the
	 * type is "4" (camera). The handler is reactivated after onPause made it inactive.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(_usingScanner.isChecked())
		{
			SharedPreferences prefs = MMApplication.getAppContext().getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE);
			String scannerType = prefs.getString(getString(R.string.preferencesScannerTypeKey), null);
			if((_scannerHandler != null && _scannerHandler.IsConnected()) || scannerType.equals("4"))
			{
				_kdcNotConnected.setVisibility(View.GONE);
			}
			else
			{
				_kdcNotConnected.setVisibility(View.VISIBLE);
			}
			
			if(_scannerHandler != null)
			{
				_scannerHandler.set_IsActive(true);
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		// Marks the handler inactive while this activity is not in front. onResume reactivates it
		// when the toggle is checked.
		super.onPause();
		if(_scannerHandler != null)
		{
			_scannerHandler.set_IsActive(false);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only the reference is cleared; nothing here disconnects the scanner.
		if(_scannerHandler != null)
		{
			_scannerHandler = null;
		}
	}
}
