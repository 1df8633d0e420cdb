/*
 * Runs the delivery screen for one unload. Remaining items come from a cursor and delivered ones
 * collect in an in-memory list. An item is delivered by typing its three-digit number, tapping a
 * row, scanning, downloading a scanner batch or delivering all at once. Single deliveries pass
 * through attemptToDeliverItem into handleDeliverItem, while the deliver-all task saves items in
 * the background and hands them to the UI thread. getData must build remainingCursor before
 * bindView wraps it. syncStarted mutes per-item alerts and refreshes during batch work, and
 * signingCheckoffWaiver tells the two kinds of request-300 results apart.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.CustomerXML;
import com.syrario.igcmobilemover.businesslogic.SupportedDevices;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOHighValueInitials;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemComment;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;
import com.syrario.igcmobilemover.datamodel.pvo.PVOUnload;
import com.syrario.igcmobilemover.peripherals.bluetooth.IScannerNotifier;
import com.syrario.igcmobilemover.peripherals.bluetooth.kdc.KDCScannerUtility;
import com.syrario.igcmobilemover.ui.utils.LaunchExceptionsUtil;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.syrario.igcmobilemover.ui.utils.ScannerConnectionHandler;
import com.syrario.igcmobilemover.ui.utils.ScannerConnectionUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOChangeTrackingDao;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;
import com.syrario.igcmobilemover.datamodel.ImageType;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoadTypes;

public class PVODeliveriesActivity extends MMBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
  /**
   * Request code for the camera scan intent; its result brings the barcode text back through
   * onActivityResult.
   */
  private static final int CONNECT_SCANNER = 0;
  
  /**
   * Comment text from the comment dialog. Save writes it to the database and then resets it to
   * empty, so the dialog normally prefills from the stored comment.
   */
  private String m_Text = "";
  /**
   * True while a scanner batch download or the deliver-all task runs. handleDeliverItem then skips
   * list refreshes and queues not-found messages instead of alerting, and onBarCodeReceived passes
   * showAlerts as false.
   */
  private boolean syncStarted = false;
  
  private LinearLayout itemNumberContainer;
  private TextView kdcNotConnected;
  private Button recentlyUnloaded;
  private Button remaining;
  private Button unloadAll;
  private Button waiveRights;
  private EditText itemNumber;
  private ListView lstRemaining;
  private ListView lstRecentlyUnloaded;
  private TextView scanToDeliver;
  private ToggleButton usingScanner;
  private Button downloadBatch;
    // Driver Preference Handling
  private int driverPreference = -1; // Refreshed by every call to 'getData'

  private RecentlyDeliveredItems recentAdapter;
  /**
   * Not-found messages gathered during a batch download. The list is created fresh when the
   * download starts, and is shown in one alert and cleared when the scanner reports state 6.
   */
  private List<String> scannerMessages;
  private ScannerConnectionHandler scannerHandler;
  /**
   * Connection progress dialog. startConnecting creates it and endConnecting dismisses it, so the
   * notifier must call them in that order.
   */
  private ProgressDialog pD;
  /**
   * Whether the waiver flow goes on to deliver every remaining item once the signature is
   * captured; false when rights are only waived.
   */
  private boolean unloadAllItems;
        
  /**
   * Static, so the chosen lot survives recreating the activity. onCreate clears it only when the
   * unload differs from lastUnloadId, and empty means no lot has been chosen yet.
   */
  private static String SelectedLot = "";
  private Button selectCurrentLot;
  /**
   * Cursor produced by getData. boundRemainingCursor is the one the list adapter currently wraps,
   * which lets bindView close the old cursor once getData has replaced it.
   */
  private Cursor remainingCursor;
  private Cursor boundRemainingCursor;
  private PVODeliveriesItemsAdapter remainingAdapter;
  /**
   * Static unload id from the previous onCreate, compared with unloadId to decide whether
   * SelectedLot still applies.
   */
  private static long lastUnloadId;
  private ProgressDialog progressDlgDeliverAll;
  private long unloadId;
  private long customerId = -1;
  /**
   * True from launching the waiver signature until its result arrives. onActivityResult uses it to
   * tell a waiver signature from high-value initials, since both return under request code 300.
   */
  private boolean signingCheckoffWaiver;
  /**
   * Dialog to show again after recreation. It stays null on a fresh start until showDialog or the
   * waiver prompt sets it.
   */
  private CreateDialog currentDialog;

  /**
   * Item whose high-value initials are being captured. It must be set before a request-300
   * initials result arrives, and it is cleared after every request-300 result.
   */
  private PVOInventoryItem currentHighValueItem = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.pvo_unloading_layout);

    // Initial exceptions preference; getData reloads it each time data is fetched.
    driverPreference = BusinessRulesPVO.getPVODriver().getDamageViewPreference();

    LinearLayout container = findViewById(R.id.pvoUnloadingLinearLayoutUnloadingItemsContainer);
    usingScanner = findViewById(R.id.pvoUnloadingToggleButtonUseScanner);
    itemNumber = findViewById(R.id.pvoUnloadingEditTextItemNumber);
    downloadBatch = findViewById(R.id.pvoUnloadingButtonDownloadBatch);
    recentlyUnloaded = findViewById(R.id.pvoUnloadingButtonRecentlyUnloaded);
    remaining = findViewById(R.id.pvoUnloadingButtonRemaining);
    unloadAll = findViewById(R.id.pvoUnloadingButtonUnloadAll);
    waiveRights = findViewById(R.id.pvoUnloadingButtonWaiveRights);
    kdcNotConnected = findViewById(R.id.pvoUnloadingTextViewKDCNotConnected);
    itemNumberContainer = findViewById(R.id.pvoUnloadingLinearLayoutItemNumberContainer);
    scanToDeliver = findViewById(R.id.pvoUnloadingTextViewScanToDeliver);
    selectCurrentLot = findViewById(R.id.pvoUnloadingButtonSelectCurrentLot);

    // While loading, scanner preference changes must not trigger automatic dialogs
    isLoading = true;

    scanToDeliver.setVisibility(View.GONE);
    downloadBatch.setOnClickListener(this);
    recentlyUnloaded.setOnClickListener(this);
    remaining.setOnClickListener(this);
    unloadAll.setOnClickListener(this);
    waiveRights.setOnClickListener(this);
    usingScanner.setOnCheckedChangeListener(this);
    downloadBatch.setVisibility(View.GONE);
    selectCurrentLot.setOnClickListener(this);
    selectCurrentLot.setVisibility(View.GONE);

    // unloadId and customerId from the launching intent select the shipment for every query and
    // screen launched below.
    PVOBundleSettings extra = new PVOBundleSettings(getIntent());
    unloadId = extra.getPVOUnLoadId();
    customerId = extra.getCustomerID();
    itemNumber.addTextChangedListener(new ItemNumberTextWatcher());

    LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

    // List for recently unloaded items
    lstRecentlyUnloaded = new ListView(this);
    lstRecentlyUnloaded.setVisibility(View.GONE);
    lstRecentlyUnloaded.setLayoutParams(listParams);
    lstRecentlyUnloaded.setCacheColorHint(Color.TRANSPARENT);
    // Tapping a delivered item reopens the duplicate-tag options for it: exceptions, initials,
    // undeliver, comments and photos.
    lstRecentlyUnloaded.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        PVOInventoryItem item = recentAdapter.getItem(position);
        handleDuplicateTag(item);
      }
    });

    lstRecentlyUnloaded.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
    {
      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
      {
        menu.setHeaderTitle("Item Options");

        MenuItem item = menu.add("Item Details");

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
          @Override
          public boolean onMenuItemClick(MenuItem item)
          {
            // The context-menu info gives the long-pressed row's position in the in-memory
            // delivered list, which matches the adapter position.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            PVOInventoryItem pvoItem = recentAdapter.getItem(info.position);

            AlertDialog.Builder builder = new AlertDialog.Builder(PVODeliveriesActivity.this);
            builder.setTitle(pvoItem.getItemDescription());
            builder.setMessage(pvoItem.getQuickSummaryText(customerId));
            builder.setPositiveButton("OK", null);
            builder.show();

            return true;
          }
        });
      }
    });

    container.addView(lstRecentlyUnloaded);

    // List for remaining items
    lstRemaining = new ListView(this);
    lstRemaining.setVisibility(View.VISIBLE);
    lstRemaining.setLayoutParams(listParams);
    lstRemaining.setCacheColorHint(Color.TRANSPARENT);

    // On item click, deliver item
    lstRemaining.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Each row view carries its adapter Data as a tag. On Yes, TagDeliverListener delivers the
        // item by the id in that Data.
        PVODeliveriesItemsAdapter.Data d = (PVODeliveriesItemsAdapter.Data)view.getTag();

        AlertDialog.Builder builder = new AlertDialog.Builder(PVODeliveriesActivity.this);
        builder.setTitle("Deliver Item");
        builder.setMessage("Would you like to continue to deliver item " + d.getlotNumber()
          + d.getItemNumber() + "-" + d.getItemName() + "?");
        builder.setPositiveButton("Yes", new TagDeliverListener(d));
        builder.setNegativeButton("No", null);
        builder.show();
      }
    });

    // Context menu for remaining items listview
    lstRemaining.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
    {
      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
      {
        menu.setHeaderTitle("Item Options");

        MenuItem item = menu.add("Item Details");

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
          @Override
          public boolean onMenuItemClick(MenuItem item)
          {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            // Remaining rows are cursor-backed, so the row id is used to load the full item for
            // the summary.
            PVOInventoryItem pvoItem = BusinessRulesPVO.getPVOInventoryItem(remainingAdapter.getItemId(info.position));

            AlertDialog.Builder builder = new AlertDialog.Builder(PVODeliveriesActivity.this);
            builder.setTitle(pvoItem.getItemDescription());
            builder.setMessage(pvoItem.getQuickSummaryText(customerId));
            builder.setPositiveButton("OK", null);
            builder.show();

            return true;
          }
        });
      }
    });

    // Pull saved data off config class
    Object object = getLastCustomNonConfigurationInstance();
    // Non-null only when the activity is recreated after onRetainCustomNonConfigurationInstance;
    // casting null is allowed, so the cast before the check cannot fail.
    PVODeliveriesActivityConfiguration savedConfig = (PVODeliveriesActivityConfiguration)object;

    if(getLastCustomNonConfigurationInstance() != null)
    {
      recentAdapter = savedConfig.getRecentAdapter();
      currentDialog = savedConfig.getReloadDialog();
      signingCheckoffWaiver = savedConfig.getSigningCheckoffWaiver();
      unloadAllItems = savedConfig.getUnloadAllItems();
      currentHighValueItem = savedConfig.getCurrentHighValueItem();
    }
    // On a fresh start, or when no adapter was retained, the delivered list is built from the
    // database for this customer and unload.
    if(recentAdapter == null)
    {
      List<PVOInventoryItem> delivered = BusinessRulesPVO.getPVOInventoryItemsDelivered(customerId, unloadId);
      recentAdapter = new RecentlyDeliveredItems(PVODeliveriesActivity.this, 0, delivered);
    }
    // On a fresh start currentDialog is still null, so showDialog receives null, records it and
    // matches no case. A retained WAIVE_RIGHTS_PROMPT reopens the confirmation.
    if(currentDialog != CreateDialog.NONE)
    {
      showDialog(currentDialog);
    }

    container.addView(lstRemaining);

    // Show the select lot button if there are multiple lots associated with the current shipment.
    String[] lotNumbers = BusinessRulesPVO.getLotNumbers(unloadId);

    // Zero lots or several lots both show the lot button in manual mode. For example, lots
    // {"A","B"} show it, {"A"} selects "A" directly and hides it, and null leaves SelectedLot and
    // the button as they were.
    if(lotNumbers != null && lotNumbers.length != 1)
    {
      if (!usingScanner.isChecked()) {
        selectCurrentLot.setVisibility(View.VISIBLE);
      }

      // A different unload from last time clears the static lot choice; returning to the same
      // unload keeps it.
      if(unloadId != lastUnloadId)
      {
        SelectedLot = "";
      }
    }
    else if(lotNumbers != null && lotNumbers.length == 1)
    {
      SelectedLot = lotNumbers[0];
      extra.setCurrentLotSelected(SelectedLot);
      selectCurrentLot.setVisibility(View.GONE);
    }
    
    lastUnloadId = unloadId;

    // Default view to remaining
    handleRemaining();

    // configureDisplay also runs from onResume, so the unload-all and waive-rights buttons are
    // re-evaluated whenever the screen returns.
    configureDisplay();
  }


  private void configureDisplay()
  {
    PVOInventoryData data = BusinessRulesPVO.getPVOInventoryData(customerId);
    // Military loads hide both the unload-all and waive-rights buttons. Other loads, missing data
    // and missing load types show unload-all, and show waive-rights only when allowed.
    if (data != null
        && data.getLoadType() != null
        && data.getLoadType().getloadTypeID() == PVOLoadTypes.MILITARY)
    {
      unloadAll.setVisibility(View.GONE);
      waiveRights.setVisibility(View.GONE);
    }
    else
    {
      unloadAll.setVisibility(View.VISIBLE);

      if(AppFunctionality.isSirvaFlavor())
      {
    	  unloadAll.setText(R.string.deliverAllSirva);
      }
      if (AppFunctionality.allowWaiveRightsOnDelivery())
      {
        waiveRights.setVisibility(View.VISIBLE);
      }
      else
      {
        waiveRights.setVisibility(View.GONE);
      }
    }
  }


  @Override
  protected void onStop()
  {
    super.onStop();

    // Closes the deliver-all progress so it is not left attached to a stopped activity. The field
    // keeps its reference until removeDialog clears it.
    if(progressDlgDeliverAll != null)
    {
      progressDlgDeliverAll.dismiss();
    }
  }


  /**
   *
   * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Results for request code 1 are forwarded to the scanner handler whenever one exists, before
    // the other checks.
    if (requestCode == 1)
    {
    	if (scannerHandler != null)
    	{
    		scannerHandler.connectToDeviceResult(resultCode, requestCode, data);
    	}
    }

    // The camera scan text goes down the same barcode path as a hardware scanner, so its last
    // three characters become the item number.
    if (requestCode == CONNECT_SCANNER && resultCode == RESULT_OK)
    {
      // Pull result out of response intent
      String contents = data.getStringExtra("SCAN_RESULT");
      data.getStringExtra("SCAN_RESULT_FORMAT");

      scannerNotifier.onBarCodeReceived(contents);
    }
    else if(requestCode == 300)
    {
      if(signingCheckoffWaiver)
      {
        // Cleared before the result code is checked, so a cancelled signature also ends the waiver
        // flow.
        signingCheckoffWaiver = false;
        if(resultCode == RESULT_OK)
        {
          // captureWaiveRightsSignature deleted any earlier record of this type before launching
          // the signature screen.
          PVOSignatures sig = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(),
            PVONavItemsUtil.PVO_SIGNATURE_TYPE_DELIVER_ALL, customerId);

          if(sig != null)
          {
            if(sig.getFileName().isEmpty() == false)
            {

              // Outside isSirvaFlavor, the waiver image is also copied into the
              // destination-inventory signature record, which is created on first use.
              if(!AppFunctionality.isSirvaFlavor())
              {
                Bitmap b = BusinessRulesPVO.getImageFromFile(sig.getFileName());

                // Save the signature as delivery initials
                PVOSignatures deliveryInitials = BusinessRulesPVO.getPVOSignature(
                  MMDatabaseHelper.getSurveyDb(), PVONavItemsUtil.PVO_SIGNATURE_TYPE_DEST_INVENTORY, customerId);

                // Creates the record the first time; later waivers overwrite the same
                // record.
                if(deliveryInitials == null)
                {
                  deliveryInitials = new PVOSignatures();
                  deliveryInitials.setCustomerId(customerId);
                  deliveryInitials.setSignatureDate(new Date());
                  deliveryInitials.setSigTypeId(PVONavItemsUtil.PVO_SIGNATURE_TYPE_DEST_INVENTORY);
                  deliveryInitials.isNew();
                }

                // The record is saved first, and the bitmap is then written to the file name the
                // record reports.
                deliveryInitials.save();
                BusinessRulesPVO.saveSignatureBitmapToFile(b, deliveryInitials.getFileName());
              }
              // Mark the PVO data as changed
              BusinessRulesPVO.setPVODataIsDirty(true, PVOChangeTrackingDao.PVO_DATA_DELIVER_ITEMS, customerId);
            }
          }

          // Only the deliver-all path continues into the background task; waive-rights alone stops
          // after the signature. The progress dialog is shown, but currentDialog is reset to NONE
          // so a recreation does not reopen it.
          if(unloadAllItems)
          {
            showDialog(CreateDialog.UNLOAD_ALL);
            currentDialog = CreateDialog.NONE;
            MyDeliverAllTask task = new MyDeliverAllTask();
            task.execute(unloadId);
          }
        }
      }
      else
      {
        // High-value initials path. It relies on currentHighValueItem having been set by the
        // initials button or the delivery prompt.
        if(resultCode == RESULT_OK && data != null)
        {
            PVOBundleSettings extra = new PVOBundleSettings(data);
            // One destination customer initial exists per item: an existing one is reused and its
            // old image file deleted.
            PVOHighValueInitials initials = BusinessRulesPVO.getPVOHighValueInitial(
                PVONavItemsUtil.PVO_HV_INITIAL_TYPE_DEST_CUSTOMER, currentHighValueItem.getPVOItemID());

            if (initials == null)
            {
              initials = new PVOHighValueInitials();
              initials.setInitialTypeID(PVONavItemsUtil.PVO_HV_INITIAL_TYPE_DEST_CUSTOMER);
              initials.setNewFlag(true);
              initials.setPVOItemID(currentHighValueItem.getPVOItemID());
            }
            else
            {
              // Delete the image that currently exists since we are about to override it
              BusinessRulesPVO.deleteImageFromFile(initials.getFileName());
            }

            // The signature screen returns the capture time as a millisecond string, used both as
            // the date and in the file name. For example, "12345" gives signaturePath +
            // "300_12345.png".
            initials.setInitialDate( new Date( Long.parseLong(extra.getInitalDate()) ));
            initials.setFileName(MMApplication.signaturePath + "300_" + extra.getInitalDate() + ".png");
            initials.save();
        }
      }
      // Cleared after every request-300 result, including waiver results.
      currentHighValueItem = null;
    }
  }

  /**
   * Records the dialog as current so onRetainCustomNonConfigurationInstance can carry it across
   * recreation. UNLOAD_ALL opens the indeterminate progress, and WAIVE_RIGHTS_PROMPT reopens the
   * confirmation using the remembered unloadAllItems.
   */
  private void showDialog(CreateDialog dialog)
  {
    currentDialog = dialog;
    if(dialog == CreateDialog.UNLOAD_ALL)
    {
      progressDlgDeliverAll = ProgressDialog.show(this, "", "Unloading all remaining items...", true);
    }
    else if( dialog == CreateDialog.WAIVE_RIGHTS_PROMPT )
    {
      promptWaiveRightsSignature(unloadAllItems);
    }
  }

  /**
   * Resets currentDialog to NONE whichever dialog is passed, and closes the deliver-all progress
   * if it is still open.
   */
  private void removeDialog(CreateDialog dialog)
  {
    currentDialog = CreateDialog.NONE;

    if(dialog == CreateDialog.UNLOAD_ALL)
    {
      if(progressDlgDeliverAll != null)
      {
        progressDlgDeliverAll.dismiss();
        progressDlgDeliverAll = null;
      }
    }
  }

  @Override
  protected void bindView()
  {
    // recentAdapter wraps the same list that handleDeliverItem, undeliver and the deliver-all task
    // edit, so their changes appear after notifyDataSetChanged.
    lstRecentlyUnloaded.setAdapter(recentAdapter);
    // A new adapter wraps the cursor getData just produced, so getData must have run first.
    remainingAdapter = new PVODeliveriesItemsAdapter(this, remainingCursor);
    lstRemaining.setAdapter(remainingAdapter);
    // The previous cursor is closed only when it is a different object, so rebinding the same
    // cursor never closes the one in use.
    if(boundRemainingCursor != null && boundRemainingCursor != remainingCursor)
    {
      boundRemainingCursor.close();
    }
    boundRemainingCursor = remainingCursor;

    // Set the scanner toggle based on any saved barcode scanner preference
    SharedPreferences prefs = MMApplication.getAppContext().getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE);
    // Null means no scanner type has been saved, which skips all of the toggle handling below.
    String scannerType = prefs.getString(getString(R.string.preferencesScannerTypeKey), null);
    if (scannerType != null)
    {
      prefs.edit();
      // While loading, types "2", "3" and "4" switch scanner mode on. setChecked fires
      // onCheckedChanged when the state changes, which runs handleUsingScannerChanged and a nested
      // getData and bindView inside this call.
      if((scannerType.equals("2") || scannerType.equals("3") || scannerType.equals("4")) && isLoading)
      {
        usingScanner.setChecked(true);
      }
      else if(scannerType.equals("1"))
      {
        // Type "1" switches scanner mode off while loading. After loading, if the user has turned
        // scanner mode on, a non-cancelable dialog forces a scanner type to be chosen.
        if(isLoading)
          usingScanner.setChecked(false);

      	if(isLoading == false && usingScanner.isChecked())
      	{
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle("Scanner Type Not Chosen!").setCancelable(false);
          builder.setMessage("A scanner type has not been chosen and must be before moving on. This preference can be changed later in the application's preference screen.");
          builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
      	  	{
      		  AlertDialog.Builder choosebuilder = new AlertDialog.Builder(PVODeliveriesActivity.this);
      		  Resources res = PVODeliveriesActivity.this.getResources();
      		  // Values and display words are parallel arrays indexed by the tapped position.
      		  final String[] values = res.getStringArray(R.array.preferencesScannerTypeValue);
      		  final String[] diplayWords = res.getStringArray(R.array.preferencesScannerTypeDisplayWord);

      		  choosebuilder.setCancelable(false);
      		  choosebuilder.setTitle("Choose A Scanner");

      		  choosebuilder.setItems(diplayWords, new DialogInterface.OnClickListener()
      		  {
    			@Override
          		public void onClick(DialogInterface dialog, int which)
          		{
          		  // Save the preference
          		  SharedPreferences.Editor saveEditor = prefs.edit();
          		  // The type is saved under both the type key and its "Last" key, so
          		  // handleUsingScannerChanged sees no change and does not disconnect.
          		  saveEditor.putString(getString(R.string.preferencesScannerTypeKey), values[which]);
          		  saveEditor.putString(getString(R.string.preferencesScannerTypeKey) + "Last", values[which]);
          		  saveEditor.commit();

          		  dialog.dismiss();
          		  // Index 0 turns scanner mode off. Any later entry connects a scanner unless its
          		  // value is "4", the camera.
          		  if(which > 0)
          		  {
          			// Only connect a scanner if camera input isn't chosen.
          			if(values[which].contentEquals("4") == false)
          			{
          			  scannerHandler = ScannerConnectionUtility.connectToScanner(MMApplication.getAppContext(), scannerNotifier);
          			  scannerHandler.set_IsActive(true);
          			}
          		  }
          		  else if(which == 0)
          		  {
          			usingScanner.setChecked(false);
          		  }
          		}});

      		  choosebuilder.show();
      		  dialog.dismiss();
      	  	}});

          builder.show();
          noScannerChosenAsked = true;
        }
      }
    }
    // Only the bindView that ends loading applies the saved type silently; later rebinds, such as
    // after toggling, may show the chooser.
    isLoading = false;
  }


  @Override
  protected void getData()
  {
    // Scanner mode lists every remaining item of the unload regardless of lot, since
    // onBarCodeReceived takes the lot from each barcode.
    if(usingScanner.isChecked())
    {
      remainingCursor = BusinessRulesPVO.getRemainingUnloadedCursor(unloadId, customerId);
    }
    else
    {
      if (selectCurrentLot.getVisibility() == View.VISIBLE)
      {
        // The lot button reads as a prompt until a lot is chosen, then as the prefix followed by
        // the lot.
        if( SelectedLot == null || SelectedLot.length() == 0 )
        {
          selectCurrentLot.setText(getResources().getString(R.string.pvoUnloadingLabelSelectCurrentLot));
        }
        else
          selectCurrentLot.setText(getResources().getString(R.string.pvoUnloadingLabelSelectedLotPrefix) + SelectedLot);
      }

      // Manual mode filters the remaining list by SelectedLot.
      remainingCursor = BusinessRulesPVO.getRemainingUnloadedCursor(unloadId, customerId, SelectedLot);
    }

    // Reget the driver preference
    driverPreference = BusinessRulesPVO.getPVODriver().getDamageViewPreference();
  }
  
  /**
   * Functionality run when the Download batch button is clicked.
   */
  private void handleDownloadBatch()
  {
	// Without a saved scanner type, the empty default skips the camera scan.
	SharedPreferences prefs = MMApplication.getAppContext().getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE);
	final String scannerType = prefs.getString(getString(R.string.preferencesScannerTypeKey), "");

	// Camera barcode scanning
	if(scannerType.contentEquals("4"))
	{
		// Do camera/barcode scan.
		if(SupportedDevices.deviceSupportsFunctionality(SupportedDevices.Functionality.CAMERA_BARCODE_SCAN, PVODeliveriesActivity.this))
		{
	      // Launches an external scan activity; its result returns to onActivityResult under
	      // CONNECT_SCANNER.
	      Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		  startActivityForResult(intent, CONNECT_SCANNER);
		}
		else
		{
			SupportedDevices.displayFunctionalityNotSupported(SupportedDevices.Functionality.CAMERA_BARCODE_SCAN, PVODeliveriesActivity.this);
		}
	}
	else
	{
		// Other types need a connected KDC scanner; when none is connected, the tap does nothing.
		if(KDCScannerUtility.IsConnected())
        {
		  // Set before the download starts so each downloaded code is delivered without alerts or
		  // refreshes. The scanner's state 6 clears it and shows the queued messages.
		  syncStarted = true;
		  // Attempt to start a batch download if connected to a KDC scanner
          scannerMessages = new ArrayList<String>();
		  KDCScannerUtility.StartBatchDownload();
        }
	}
  }


  /**
   * Handles showing the recently unloaded items
   */
  private void handleRecentlyUnloaded()
  {
    // The two header buttons act as tabs. The selected one gets the selected drawable and black
    // text, the other the unselected drawable and white text, and only the matching list is
    // visible.
    recentlyUnloaded.setBackgroundResource(R.drawable.pvo_unloading_button_header_selected);
    recentlyUnloaded.setTextColor(Color.BLACK);
    remaining.setBackgroundResource(R.drawable.pvo_unloading_button_header_unselected);
    remaining.setTextColor(Color.WHITE);
    lstRemaining.setVisibility(View.GONE);
    lstRecentlyUnloaded.setVisibility(View.VISIBLE);
  }

  /**
   * Handles showing the remaining items
   */
  private void handleRemaining()
  {
    recentlyUnloaded.setBackgroundResource(R.drawable.pvo_unloading_button_header_unselected);
    recentlyUnloaded.setTextColor(Color.WHITE);
    remaining.setBackgroundResource(R.drawable.pvo_unloading_button_header_selected);
    remaining.setTextColor(Color.BLACK);
    lstRecentlyUnloaded.setVisibility(View.GONE);
    lstRemaining.setVisibility(View.VISIBLE);
  }

  /**
   * Handles completing the unloading.  This goes back to the action selection view and marks the delivery as complete.
   */
  private void handleComplete()
  {
    Intent intent = getIntent();
    PVOBundleSettings extra = new PVOBundleSettings(intent);

    // The delivery is marked complete before leaving the screen.
    BusinessRulesPVO.markPVODeliveryComplete(customerId, true);

    Intent newIntent;
    newIntent = new PVOBundleSettings(new Intent(this, PVOActionSelectActivity.class))
    		               .setCustomerID(customerId)
    		               .setCustomerName(extra.getCustomerName())
    		               .getIntent();
    // CLEAR_TOP returns to an existing action-select screen in the back stack, closing the
    // activities above it, this one included.
    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(newIntent);
  }
  
  private void handleWaiveRights()
  {
    // False means nothing is delivered after signing; only the waiver is recorded.
    promptWaiveRightsSignature(false);
  }

  private void handleUnloadAll()
  {
    String title;
    String message;
    boolean isSirva = AppFunctionality.isSirvaFlavor();

    if(isSirva)
    {
      title = "Waive Delivery Check-off";
      message = "By tapping 'Yes, Waiver' and signing the screen, I waive the right to check off items during the delivery process.";
    }
    else
    {
      title = "Confirm";
      message = "This option will unload all remaining items from your Load(s).  Would you like to continue?";
    }

    // User confirmation
    if(AppFunctionality.requireSignatureForDeliverAll())
    {
      // When a signature is required, the answer is recorded as "Accepted" or "Rejected" before
      // anything else. isSirvaFlavor goes straight to signing, while others see the waiver
      // confirmation first.
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(title);
      builder.setMessage(message);
      builder.setPositiveButton(isSirva ? "Yes, Waiver" : "Yes",  new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          BusinessRulesPVO.setDeliveryWaiverRejected(customerId, "Accepted");

          if(AppFunctionality.isSirvaFlavor())
          {
            captureWaiveRightsSignature(true);
          }
          else
          {
            promptWaiveRightsSignature(true);
          }
        }
      });

      builder.setNegativeButton("No", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          BusinessRulesPVO.setDeliveryWaiverRejected(customerId, "Rejected");
        }
      });

      builder.show();
    }
    else
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(title);
      builder.setMessage(message);
      builder.setPositiveButton("Yes",  new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          // Without a signature requirement, Yes starts deliver-all at once. currentDialog is
          // reset after showDialog so a recreation does not reopen the progress.
          unloadAllItems = true;
          PVODeliveriesActivity.this.showDialog(CreateDialog.UNLOAD_ALL);
          currentDialog = CreateDialog.NONE;
          PVODeliveriesActivity.this.new MyDeliverAllTask().execute(unloadId); 
        }
      });

      builder.setNegativeButton("No", null);
      builder.show();
    }
  }
  
  private void promptWaiveRightsSignature(final boolean unloadAll)
  {
    // Set first so that a recreation while the prompt is open reopens it, through showDialog, with
    // the same unloadAll.
    currentDialog = CreateDialog.WAIVE_RIGHTS_PROMPT;
    unloadAllItems = unloadAll;
    
    AlertDialog.Builder b = new AlertDialog.Builder(this);
    b.setTitle("Confirm");
    b.setMessage(AppFunctionality.deliverAllPVOItemsAlertConfirm());
    
    b.setPositiveButton("Continue", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // Continue launches the signature screen; Cancel clears the waiver flag and leaves every
        // item untouched.
        currentDialog = CreateDialog.NONE;
        captureWaiveRightsSignature(unloadAll);
      }
    });
    
    b.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
    {
    	
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        currentDialog = CreateDialog.NONE;
        signingCheckoffWaiver = false;
      }
    });
    
    b.show();
  }
  
  private void captureWaiveRightsSignature(boolean unloadAllItems)
  {
    Intent data = getIntent();
    PVOBundleSettings extra = new PVOBundleSettings(data);

    // Both flags are read back in onActivityResult when the request-300 result arrives.
    signingCheckoffWaiver = true;
    this.unloadAllItems = unloadAllItems;
    
    // Delete any existing waiver signature
    BusinessRulesPVO.deletePVOSignature(MMDatabaseHelper.getSurveyDb(),
      PVONavItemsUtil.PVO_SIGNATURE_TYPE_DELIVER_ALL, customerId);

    // The signature is marked required, and the result returns under request code 300.
    Intent newIntent = new PVOBundleSettings(new Intent(this, SignatureActivity.class))
    					   .setCustomerID(customerId)
    				       .setSignatureId(PVONavItemsUtil.PVO_SIGNATURE_TYPE_DELIVER_ALL)
                           .setCustomerName(extra.getCustomerName())
                           .setSignatureRequired(true)
                           .getIntent();
    startActivityForResult(newIntent, 300);
  }  
  
  /**
   * Handles entering an item number by extracting the text from the EditText view
   */
  private void handleItemNumberEntered(String scanFormat, boolean showAlerts)
  {
    String itemNum = itemNumber.getText().toString();
    // Clearing the field fires the text watcher again with length 0, which does nothing, so each
    // entry is handled once.
    itemNumber.setText("");
    
    // Manual entry looks the item up without a lot.
    attemptToDeliverItem(itemNum, showAlerts);
  }

  /**
  * In order to deliver an item, the following things should be handled:
  * 1. If the item exists, and is already delivered. Handle options in a way that user can either Cancel, Enter Exceptions,(or Enter High Value Initials), or Undeliver the item.
  * 2. If the item does not exist in the data, it should handle. (This handling may vary depending on scanner notification and handling methods) This handling should be external to this function.
  * 3. If the item exists, and is not delivered. The function will cause the item to deliver (if the save is successful) and notify any visuals necessary.
  * 
  * This method is intended for barcode scanner inputs. If using 'Item Number' entry, then use the attemptToDeliverItem(itemNumber, true) method.
  * @param itemNumber
  * @param lotNumber
  * @param showAlerts
  */
  final void attemptToDeliverItem(String itemNumber, String lotNumber, boolean showAlerts)
  {
	 // Looks the item up by item number and lot within this unload. A null result goes to
	 // handleDeliverItem, which reports the item as not in the shipment.
	 PVOInventoryItem item = BusinessRulesPVO.getPVOInventoryItemByItemNumber(itemNumber, lotNumber, unloadId);

	// If the item exists and is already delivered, handle 'duplicate'. Otherwise deliver the item (if it exists).
	if (item != null && item.isItemIsDeliver())
	{
		handleDuplicateTag(item);
	}
	else
	{
		handleDeliverItem(item, itemNumber, showAlerts);
	}
  }
  
   /**
   * In order to deliver an item, the following things should be handled:
   * 1. If the item exists, and is already delivered. Handle options in a way that user can either Cancel, Enter Exceptions,(or Enter High Value Initials), or Undeliver the item.
   * 2. If the item does not exist in the data, it should handle. (This handling may vary depending on scanner notification and handling methods) This handling should be external to this function.
   * 3. If the item exists, and is not delivered. The function will cause the item to deliver (if the save is successful) and notify any visuals necessary.
   * @param itemNumber The entered 3 digit item number
   * @param showAlerts True if the user wants any alerts that will be necessary to show in the case of an error
   */
  private void attemptToDeliverItem(String itemNumber, boolean showAlerts)
  {
	 // Lot-less lookup within this unload, used for typed item numbers.
	 PVOInventoryItem item = BusinessRulesPVO.getPVOInventoryItemByItemNumber(itemNumber, unloadId);

	// If the item exists and is already delivered, handle 'duplicate'. Otherwise deliver the item (if it exists).
	if (item != null && item.isItemIsDeliver())
	{
		handleDuplicateTag(item);
	}
	else
	{
		handleDeliverItem(item, itemNumber, showAlerts);
	}
  }

  /**
   * In order to deliver an item, the following things should be handled:
   *
   * 1. If the item exists, and is already delivered. Handle options in a way that user can either Cancel, Enter Exceptions,(or Enter High Value Initials), or Undeliver the item.
   * 2. If the item does not exist in the data, it should handle. (This handling may vary depending on scanner notification and handling methods) This handling should be external to this function.
   * 3. If the item exists, and is not delivered. The function will cause the item to deliver (if the save is successful) and notify any visuals necessary.
   *
   * @param pvoItemId The id of the inventory item
   * @param showAlerts True if the user wants any alerts that will be necessary to show in the case of an error
   */
  private void attempToDeliverItem(long pvoItemId, boolean showAlerts)
  {
	 // Looks the item up by its primary id, taken from a tapped remaining row.
	 PVOInventoryItem item = BusinessRulesPVO.getPVOInventoryItem(pvoItemId);

	// If the item exists and is already delivered, handle 'duplicate'. Otherwise deliver the item (if it exists).
	if (item != null && item.isItemIsDeliver())
	{
	  handleDuplicateTag(item);
	}
	else
	{
	  handleDeliverItem(item, item.getItemNumber(), showAlerts);
	}
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.pvo_unloading_menu, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu (Menu menu)
  {
	MenuItem pvoExceptionFacilityMenu = menu.findItem(R.id.pvo_unloading_manage_rooms);
	// The rooms item is shown only when destination room conditions are enabled.
	pvoExceptionFacilityMenu.setVisible(AppFunctionality.enableDestRoomConditions());

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
	switch (item.getItemId()) {
	  case R.id.pvo_unloading_complete:
        handleComplete();
        break;
      case R.id.pvo_unloading_connect_scanner:
        // Connecting is done only in scanner mode and only when a handler exists; otherwise the
        // item does nothing.
        if (usingScanner.isChecked()) {
          // Ask the scanner handler to connect the device
          if (scannerHandler != null) {
            scannerHandler.connectDevice();
          }
        }
        break;
      case R.id.pvo_unloading_manage_rooms:
        // The rooms screen opens for the unload record of this customer and unload.
        handleManageRooms(BusinessRulesPVO.getPVOUnload(customerId, unloadId));
    	break;
      default:
        break;
    }
	
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Handles a delivered item being selected again and launches a menu with other options
   * @param delivery
   */
  private void handleDuplicateTag(PVOInventoryItem delivery)
  {
    // Null items, such as missing ones published by the deliver-all task, are ignored.
    if (delivery != null)
    {
      launchDuplicateTagOptions(delivery);
    }
  }

	/**
	 * Launches a dialog with options on what to do on a duplicate tag.
	 * @param pviItem
	 */
	public void launchDuplicateTagOptions(PVOInventoryItem pviItem)
	{
		// Builds the display number by right-padding the lot with zeros to seven characters and
		// appending the item number. For example, lot "12" and item "045" give "1200000045", while
		// lots of seven or more characters stay as they are.
		StringBuilder itemNum = new StringBuilder(pviItem.getLotNumber());
		
		while (itemNum.length() < 7)
		{
			itemNum.append("0");
		}
		
		itemNum.append(pviItem.getItemNumber());
		
		// Create a new layout for the dialog launch
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout dialogLayout = new LinearLayout(this);
		dialogLayout.setLayoutParams(buttonParams);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		Button exceptions = new Button(this);
		exceptions.setText("Exceptions");
		exceptions.setLayoutParams(buttonParams);
	    dialogLayout.addView(exceptions);

		Button undeliver;

		Button highValue = null;
	    // The initials button appears only for items with a high-value cost when initials are
	    // enabled. Its presence also selects the longer message.
	    if (AppFunctionality.grabHighValueInitials() && pviItem.getHighValueCost() > 0 )
		{
			highValue = new Button(this);
			highValue.setText(AppFunctionality.getHighValueInitialsDescription() + " Initials");
			highValue.setLayoutParams(buttonParams);
		    dialogLayout.addView(highValue);
		}

	    undeliver = new Button(this);
	    undeliver.setText("Undeliver");
	    undeliver.setLayoutParams(buttonParams);
	    dialogLayout.addView(undeliver);

	    Button itemComment = new Button(this);
	    itemComment.setText("Comments");
	    itemComment.setLayoutParams(buttonParams);
	    dialogLayout.addView(itemComment);
	    
	    Button managePhotos = new Button(this);
        managePhotos.setText("Manage Photos");
        managePhotos.setLayoutParams(buttonParams);
        dialogLayout.addView(managePhotos);

		String messageFormat = "Item " + itemNum + " has already been delivered. Would you like to cancel entry or enter exceptions for this item?";

		// If an item is a high value item, add high value option as well
		if (highValue != null)
		{
		  messageFormat = "Item " + itemNum + " has already been delivered. Would you like to cancel entry," +
		  					" enter exceptions, or enter " + AppFunctionality.getHighValueInitialsDescription() + " initials for this item?";
		}

	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Duplicate Tag").setMessage(messageFormat).setView(dialogLayout).setNegativeButton("Cancel", null);
	       
		// The dialog is created before the button listeners so that each of them can dismiss it.
		final AlertDialog alert = builder.create();
		alert.show();

		exceptions.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				launchDriverPref(pviItem);
				alert.dismiss();
			}
		});

		itemComment.setOnClickListener(new View.OnClickListener()
		{
		  public void onClick(View v)
		  {
			// Closes the options first, then opens an editor prefilled from the item's comment of
			// type 1.
			if (alert.isShowing())
			{
			  alert.dismiss();
			}

		    String commentText = "";
			PVOItemComment itemComment = BusinessRulesPVO.getPVOItemCommentByType( MMDatabaseHelper.getSurveyDb(), pviItem.getPVOItemID(), 1);				
			
	        if( itemComment != null && itemComment.getComment() != null )
	        {
	          commentText = itemComment.getComment();
	        }
	        	    	
	        final EditText input = new EditText(PVODeliveriesActivity.this);
	        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
	            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
	            | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	        input.setLines(3);
	        input.setGravity(Gravity.TOP | Gravity.LEFT);

	        // A pending m_Text takes priority over the stored comment.
	        if(m_Text != "")
	        {
	          input.setText(m_Text);
	        }
	        else if(commentText != null)
	        {
	          input.setText(commentText);
	        }
	        
	        new AlertDialog.Builder(PVODeliveriesActivity.this)
	              .setTitle("Delivery Comment")
	              .setView(input)
	              .setNegativeButton("Back", null)
	              .setPositiveButton("Save", new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int whichButton)
            {
              m_Text = input.getText().toString();
              // Saved as the item's type-1 comment; m_Text is then emptied for the next dialog.
              BusinessRulesPVO.saveItemComment(MMDatabaseHelper.getSurveyDb(), m_Text, 1, pviItem.getPVOItemID());
                        
            m_Text = "";
            }
          }).show();
		  }
		});
		
		if (highValue != null)
		{
		  // Save the item as the current item to be signed for
		  final Button hv = highValue;
		  Intent callingIntent = getIntent();
		  final PVOBundleSettings extra = new PVOBundleSettings(callingIntent); 
		  
		  hv.setOnClickListener(new View.OnClickListener()
	      {
		    public void onClick(View v)
		    {
			  // Remembers the item so the request-300 initials result is stored against it. The
			  // item id also travels in the intent.
			  currentHighValueItem = pviItem; 
			
			  Intent newIntent = new PVOBundleSettings(new Intent(PVODeliveriesActivity.this, SignatureActivity.class))
			  			  	      .setCustomerID(customerId)
			  			  	      .setSignatureId((short)300)
			  			  	      .setPVOItemId(pviItem.getPVOItemID())
			                      .setCustomerName(extra.getCustomerName())
			                      .getIntent();
			  startActivityForResult(newIntent, 300);
			  alert.dismiss();
		    }	
	      });
		}
	    
	    undeliver.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
		      // Mark the item as not delivered
              pviItem.setItemIsDeliver( false );
              // The delivered flag is saved before the related data is removed.
              pviItem.save(2);
              
              // Remove the item from the recentAdapter list
              PVOInventoryItem exists = null;

              // Matches by item id rather than by reference, since the list entry may be a
              // different object for the same item.
              for(PVOInventoryItem inItem : recentAdapter.items)
              {
                if(inItem.getPVOItemID() == pviItem.getPVOItemID())
                {
                  exists = inItem;
                }
              }

              // Delete the unloading damages, comments and destination images of this item
              BusinessRulesPVO.deletePVOInventoryDamageByPVOItemID(pviItem.getPVOItemID(), PVOInventoryDamage.DamageType.UNLOADING);
              BusinessRulesPVO.deletePVOItemCommentByType( MMDatabaseHelper.getSurveyDb(), pviItem.getPVOItemID(), 1);
              BusinessRules.deleteImagesForDestinationItem(MMDatabaseHelper.getSurveyDb(), pviItem.getPVOItemID());

              recentAdapter.items.remove(exists);
              recentAdapter.notifyDataSetChanged();

              // Refresh the remaining items
              remainingCursor.requery();
              remainingAdapter.notifyDataSetChanged();
		      alert.dismiss();
	        }
	    });
	    
	    managePhotos.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            Intent extra = getIntent();
            PVOBundleSettings settings = new PVOBundleSettings(extra);
            // Opens the gallery for this item's destination images.
            startActivity( new Intent(v.getContext(), ImageGalleryActivity.class)
              .putExtra("CustomerId",settings.getCustomerID())
              .putExtra("id", pviItem.getPVOItemID())
              .putExtra("ImageType", ImageType.DESTINATION_ITEM));
            
            alert.dismiss();
          }
        });

	}

	//Determines the driver preference and handles appropriately.
	private void launchDriverPref(PVOInventoryItem item)
	{
      // These settings carry the item, the destination flag and the unload for the chooser dialog.
      PVOBundleSettings extra = new PVOBundleSettings( this.getIntent() );
      extra.setPVOItemId(item.getPVOItemID());
      extra.setIsDestinationDamage(true);
      extra.setPVOUnLoadId(unloadId);

	  // Preference 0 opens the wheel screen and 1 the button screen directly. Any other value,
	  // such as the initial -1, lets the user choose.
	  if (driverPreference == 0) // Wheel
	  {
		launchExceptions(true);
	  }
	  else if (driverPreference == 1)
	  {
		launchExceptions(false);
	  }
	  else
	  {
	    launchExceptions(extra);
	  }
	}

  /**
   * Lets the user choose how to enter exceptions for the item described by the given settings.
   *
   * @param settings An initialized instance of a PVOBundleSettings object. Among other necessary fields, this needs to have the PVOItemId and CustomerId assigned.
   */
  private void launchExceptions(PVOBundleSettings settings)
  {
    // The utility shows its own chooser and reports back through the callback, which then reuses
    // launchExceptions(boolean).
    LaunchExceptionsUtil exceptionsUtil = new LaunchExceptionsUtil(settings, this, new LaunchExceptionsUtil.OnLaunchExceptionsResult()
    {
      @Override
      public void launchExceptions(int dialogSelectedResult)
      {
        // -1 leaves the dialog without launching; 0 selects the wheel
        if(dialogSelectedResult != -1)
        {
          PVODeliveriesActivity.this.launchExceptions(dialogSelectedResult == 0);
        }
      }
    });
    exceptionsUtil.show();

  }
  
	private void launchExceptions(boolean wheel)
	{
	  Intent dataIn = getIntent();
      PVOBundleSettings data = new PVOBundleSettings(dataIn);
      // All current extras are copied first, so the flags set afterwards override any extras of
      // the same name from the launching intent.
      Intent dataOut = new PVOBundleSettings(
        new Intent(this, (wheel ? PVOExceptionsWheelActivity.class : PVOExceptionsButtonActivity.class))
        .putExtras(getIntent().getExtras())) // Ensure we always send any current parameters over to the new activity
        .setCustomerID(customerId)
        .setHideNextItem(true)
        .setIsRiderDamage(false)
        .setIsDestinationDamage(true)
        .setIsDelivery(true)
        .setCustomerName(data.getCustomerName())
        .getIntent();

	  startActivity(dataOut);
	}
	
	private void handleDeliverItem(PVOInventoryItem pviItem, String scanFormat, boolean showAlerts)
	{
	  // A missing item raises an alert only outside batch work and only when alerts are requested.
	  // During batch work the message is queued for the state-6 summary.
	  if(pviItem == null)
	  {
	    if(syncStarted == false)
        {
          if(showAlerts)
          {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            builder.setMessage("Item " + scanFormat + " not in shipment, please return to truck!");
            builder.setNegativeButton("OK", null);
            builder.show();
          }
        }
      else
      {
          scannerMessages.add("Item " + scanFormat + " not in shipment, please return to truck!");
      }
	  }
	  else
	  {
        pviItem.setItemIsDeliver(true);
  
        // The in-memory delivered list grows only when the save succeeds.
        if (pviItem.save(2))
        {
          recentAdapter.items.add(pviItem);

          // During batch work the refresh is deferred to state 6 or to onPostExecute.
          if(syncStarted == false)
          {
            remainingCursor.requery();
            remainingAdapter.notifyDataSetChanged();
            recentAdapter.notifyDataSetChanged();
          }

          if(showAlerts)
          {
            Toast.makeText(this, pviItem.getItemNumber() + " delivered!", Toast.LENGTH_SHORT).show();
          }

          // Prompt for delivery confirmation initials on high value items
          if (AppFunctionality.grabHighValueInitials() && pviItem.getHighValueCost() > 0.00f)
          {
            // Every successfully delivered high-value item asks for initials, during batch work
            // too.
            handleDeliverItemPromptDeliveryConfirmation(pviItem);
          }
        }
	  }
	}
	
	private void handleDeliverItemPromptDeliveryConfirmation(PVOInventoryItem pviItem)
	{
	  if (pviItem == null)
	  {
		return;
  	  }

      // Uses the same seven-character zero padding as the duplicate-tag message.
      String itemNum = pviItem.getLotNumber();

	  while (itemNum.length() < 7)
	  {
  		itemNum += "0";
	  }

	  itemNum += pviItem.getItemNumber();

	  Intent intentIn = getIntent();
	  final PVOBundleSettings extra = new PVOBundleSettings(intentIn);

      final String hvDescription = AppFunctionality.getHighValueDescription();

      new AlertDialog.Builder(PVODeliveriesActivity.this)
        .setTitle(hvDescription)
        .setMessage("Item " + itemNum + " is a " + hvDescription.toLowerCase() + " item. Would you like to enter Delivery Confirmation initials at this time?")
        .setNegativeButton("No", null)
        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int whichButton)
          {
            // Yes stores the item so that the request-300 result saves the initials for it.
            currentHighValueItem = pviItem;
            Intent newIntent = new PVOBundleSettings(new Intent(PVODeliveriesActivity.this, SignatureActivity.class))
                     .setCustomerID(customerId)
                     .setSignatureId((short)300)
                     .setCustomerName(extra.getCustomerName())
                     .getIntent();
            startActivityForResult(newIntent, 300);
          }
        }).show();
	}

  private void handleUsingScannerChanged(boolean checked)
  {
    if(checked)
    {
      // Scanner mode hides manual entry and the lot button, since scanning ignores the lot filter.
      itemNumberContainer.setVisibility(View.GONE);
      selectCurrentLot.setVisibility(View.GONE);
      downloadBatch.setVisibility(View.VISIBLE);
      scanToDeliver.setVisibility(View.VISIBLE);

      // A handler is created only when none exists; unchecking drops it, so the next switch into
      // scanner mode reconnects.
      if(scannerHandler == null)
      {
        // Get the current scanner preference
        SharedPreferences prefs = MMApplication.getAppContext().getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE);
        String scannerType = prefs.getString(getString(R.string.preferencesScannerTypeKey), null);
        String lastScannerType = prefs.getString(getString(R.string.preferencesScannerTypeKey) + "Last", null);

        if (scannerType != null)
        {
          SharedPreferences.Editor editor = prefs.edit();

          // "Last" holds the type of the previous connection. A changed type disconnects the old
          // scanner and clears the stored KDC location.
          if (lastScannerType == null)
          {
            editor.putString(getString(R.string.preferencesScannerTypeKey) + "Last", scannerType);
          }
          else
          {
            // If we have a new type different than the last one, clear out the previous connection
            if(scannerType.equals(lastScannerType) == false)
            {
              ScannerConnectionUtility.disconnectFromScanner();
              editor.putString(getString(R.string.preferencesScannerTypeKey) + "Last", scannerType);
              editor.putString("KDCLastLocation", null);
            }
          }
          editor.commit();
        }
        // Types "2" and "3" connect immediately. Type "4", the camera, needs no connection and
        // only relabels the button; other types leave the labels unchanged.
        if (scannerType != null && (scannerType.equals("2") || scannerType.equals("3")))
        {
          scannerHandler = ScannerConnectionUtility.connectToScanner(MMApplication.getAppContext(), scannerNotifier);
          scannerHandler.set_IsActive(true);

          downloadBatch.setText("Download Batch");
          scanToDeliver.setText("Scan to deliver item, or tap 'Download Batch' to retrieve stored codes from scanner.");
        }
        // Camera barcode scanning
        else if(scannerType != null && scannerType.equals("4"))
        {
      	  // The camera scan is launched whenever the 'barcode scan' button is pushed.
      	  downloadBatch.setText("Scan Item Barcode");
          scanToDeliver.setText("Tap the 'Scan Item Barcode' to scan an item using your device's camera.");
        }
      }

    }
    else
    {
      itemNumberContainer.setVisibility(View.VISIBLE);
      String[] lotNumbers = BusinessRulesPVO.getLotNumbers(unloadId);
      // The lot button returns when the unload has zero lots or several lots.
      selectCurrentLot.setVisibility(lotNumbers != null && lotNumbers.length != 1 ? View.VISIBLE : View.GONE);
      downloadBatch.setVisibility(View.GONE);
      scanToDeliver.setVisibility(View.INVISIBLE);

      if(scannerHandler != null)
      {
        scannerHandler = null;
      }      
    }
    
    // Requeries and rebinds so the remaining list matches the new mode.
    getData();
    bindView();
  }
  private void handleSelectCurrentLot()
  {
    // Offers every lot of this unload plus a Cancel entry; a pick becomes SelectedLot and filters
    // the manual remaining list.
    final String[] lotNumbers = BusinessRulesPVO.getLotNumbers(unloadId);

    // Add "Cancel" button
    final String[] selection = new String[lotNumbers.length + 1];
    // Copies the lots so that Cancel can be appended at index lotNumbers.length. For example, lots
    // {"A","B"} give {"A","B","Cancel"}, and index 2 only closes the dialog.
    System.arraycopy(lotNumbers, 0, selection, 0, lotNumbers.length);

    selection[lotNumbers.length] = "Cancel";

    AlertDialog.Builder b = new AlertDialog.Builder(this)
            .setTitle("Please select a lot number.")
            .setItems(selection, new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                // If lot number was clicked
            	if (which != lotNumbers.length)
            	{
              // Set the SelectedLot global variable to the selected lot number and refresh display
              SelectedLot = selection[which];
              // getData reads SelectedLot, so the list and the button label refresh to the chosen
              // lot.
              getData();
              bindView();
            	}
            
            	dialog.dismiss();
              } 		
            });
    AlertDialog d = b.create();
    d.show();
  }
  
  /**
   * Delivers every remaining item of one unload off the UI thread, then refreshes the lists and
   * closes the progress dialog. Execute it with a single unload id.
   */
  protected class MyDeliverAllTask extends AsyncTask<Long, PVOInventoryItem, Void>
  {
	@Override
	protected Void doInBackground(Long... ids)
	{
	  // Set on the worker thread and cleared in onPostExecute on the UI thread.
	  syncStarted = true;
	  Cursor c = null;

	  try
	  {
	    // Covers all lots of the unload regardless of SelectedLot; column 0 holds the item id.
	    c = BusinessRulesPVO.getRemainingUnloadedCursor(ids[0], customerId);

	    while(c.moveToNext())
	    {
	      PVOInventoryItem newItem = BusinessRulesPVO.getPVOInventoryItem(c.getLong(0));

	      // Missing and already-delivered items are published unchanged, and items whose save
	      // fails are not published at all.
	      if(newItem == null || newItem.isItemIsDeliver())
	      {
	        publishProgress(newItem);
	      }
	      else
	      {
	        // Same delivery logic as handleDeliverItem
	        newItem.setItemIsDeliver(true);

	        if(newItem.save(2))
	        {
	          // Hand the delivered item to the UI thread
	          publishProgress(newItem);
	        }
	      }
	    }
	  }
	  finally
	  {
	    if (c != null)
	    {
	      c.close();
	    }
	  }

	  return null;
	}

	@Override
	protected void onProgressUpdate(PVOInventoryItem... updates)
	{
	  // Each publishProgress call passes one item. Non-null items join the delivered list and
	  // high-value ones ask for initials; null ones reach handleDuplicateTag, which ignores them.
	  if(updates != null && updates.length > 0)
	  {
	    for(int i = 0; i < updates.length; i++)
	    {
	      if(updates[i] != null)
	      {
	        recentAdapter.items.add(updates[0]);

	        // Prompt for delivery confirmation initials on high value items
	        if(AppFunctionality.grabHighValueInitials() && updates[i].getHighValueCost() > 0.00f)
	        {
	          handleDeliverItemPromptDeliveryConfirmation(updates[i]);
	        }
	      }
	      else
	      {
	        handleDuplicateTag(updates[i]);
	      }
	    }
	  }
	}

	@Override
	protected void onPostExecute(Void result)
	{
	  // Refresh the UI
	  remainingCursor.requery();
	  remainingAdapter.notifyDataSetChanged();
	  recentAdapter.notifyDataSetChanged();
	  removeDialog(CreateDialog.UNLOAD_ALL);
	  syncStarted = false;
	}
  }
  
  /**
   * Dialog to restore after recreation: NONE restores nothing, UNLOAD_ALL reopens the progress,
   * and WAIVE_RIGHTS_PROMPT reopens the confirmation.
   */
  private enum CreateDialog
  {
    NONE(),
    UNLOAD_ALL(),
    WAIVE_RIGHTS_PROMPT();
  }
  
  /**
   * Shows delivered items from a list that the activity edits directly through items; callers
   * notify the adapter after each change.
   */
  public class RecentlyDeliveredItems extends ArrayAdapter<PVOInventoryItem>
  {
    private List<PVOInventoryItem> items;

    RecentlyDeliveredItems(Context context, int textViewResourceId, List<PVOInventoryItem> items)
    {
        super(context, textViewResourceId, items);
        this.items = items;
    }
    
    @Override
    public View getView( int position, View convertView, ViewGroup parent)
    {
      LayoutInflater vi = LayoutInflater.from(PVODeliveriesActivity.this);
      // A new row is inflated for every position; convertView is not reused.
      View v = vi.inflate(R.layout.pvo_simple_list_item, null);
        
      TextView deliveryItem = v.findViewById(R.id.textView1);
      deliveryItem.setTextColor(Color.BLACK);
      
      PVOInventoryItem i = items.get(position);

      if (i != null)
      {
        // Number of zeros needed to pad the lot number to seven characters
        int lotPadCt = 7 - i.getLotNumber().length();

        // A negative count means the lot already has seven or more characters. For example, lot
        // "AB1", item "007" and description "Sofa" give "AB10000007-Sofa", with a trailing "*"
        // when the item has damages; any spaces already in a short lot also become zeros.
        if (lotPadCt < 0)
        {
          lotPadCt = 0;
        }

        // The format width must be positive, so only pad when needed
        deliveryItem.setText(
          (lotPadCt > 0 ? String.format("%1$-7s", i.getLotNumber()).replace(' ', '0') : i.getLotNumber()) +
          i.getItemNumber() + "-" + i.getItemDescription() +
          (BusinessRulesPVO.pvoInventoryItemHasDamages(i.getPVOItemID()) ? "*" : ""));
      }
      return v;
    }
  }
  
  private class ItemNumberTextWatcher implements TextWatcher
  {
	@Override
	public void afterTextChanged(Editable s)
	{
	  // If the edit text has 3 characters, it's a complete item number. By default, automatically enter the data into the system.
	  if (s.length() == 3)
	  {
		  handleItemNumberEntered(s.toString(), true);
	  }
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
  }
  
  /**
   * Keeps the tapped row's data so that the Yes answer delivers that row's item by id.
   */
  private class TagDeliverListener implements DialogInterface.OnClickListener
  {
	PVODeliveriesItemsAdapter.Data	dataCopy;
	
	TagDeliverListener(PVODeliveriesItemsAdapter.Data d)
	{
	  dataCopy = d;		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	  attempToDeliverItem(dataCopy.getId(), true);
	}

  }
  
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    // Only the scanner toggle is registered with this listener.
    switch(buttonView.getId())
    {
      case R.id.pvoUnloadingToggleButtonUseScanner:
        handleUsingScannerChanged(isChecked);
      break;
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
	    case R.id.pvoUnloadingButtonUnloadAll:
	      handleUnloadAll();
	      break;
	    case R.id.pvoUnloadingButtonWaiveRights:
	      handleWaiveRights();
	      break;
        case R.id.pvoUnloadingButtonSelectCurrentLot:
          handleSelectCurrentLot();
        break;
	  }
	}
	
	/**
	 * Customer, location and unload come from the unload record, while the name and damage
	 * preference are passed on from the launching intent.
	 */
	private void handleManageRooms(PVOUnload data)
	{
	  Intent intent = getIntent();
	  PVOBundleSettings extra = new PVOBundleSettings(intent);
	
	  Intent newIntent;
	  newIntent = new PVOBundleSettings(new Intent (this, PVORoomsSummaryActivity.class))
	  .setCustomerID(data.getCustomerId())
	  .setPVOLocationID(data.getPvoLocationId())
	  .setCustomerName(extra.getCustomerName())
	  .setPVOUnLoadId(data.getId())
	  .setIsDelivery(true)
	  .setDamagePreference(extra.getDamagePreference())
	  .getIntent();
	
	  startActivity(newIntent);
	}

  /**
   * Holder for state carried across recreation through getLastCustomNonConfigurationInstance; onCreate
   * reads it back.
   */
  private class PVODeliveriesActivityConfiguration
  {
    private RecentlyDeliveredItems _recentAdapter;
    private CreateDialog _reloadDialog;
    private boolean _signingCheckoffWaiver;
    private boolean _unloadAllItems;
    private PVOInventoryItem _currentHighValueItem;

    public void setRecentAdapter(RecentlyDeliveredItems recentAdapter)
    {
      _recentAdapter = recentAdapter;
    }

    RecentlyDeliveredItems getRecentAdapter()
    {
      return _recentAdapter;
    }

    public void setReloadDialog(CreateDialog dialog)
    {
      _reloadDialog = dialog;
    }

    CreateDialog getReloadDialog()
    {
      return _reloadDialog;
    }

    public void setSigningCheckoffWaiver(boolean value)
    {
      _signingCheckoffWaiver = value;
    }

    boolean getSigningCheckoffWaiver()
    {
      return _signingCheckoffWaiver;
    }

    public void setCurrentHighValueItem(PVOInventoryItem item)
    {
      _currentHighValueItem = item;
    }

    PVOInventoryItem getCurrentHighValueItem()
    {
      return _currentHighValueItem;
    }

    public void setUnloadAllItems(boolean value)
    {
      _unloadAllItems = value;
    }

    boolean getUnloadAllItems()
    {
      return _unloadAllItems;
    }
  }
  
  /**
   * True until the bindView that ends loading finishes; bindView uses it to apply the saved
   * scanner type without prompting.
   */
  boolean isLoading = true;
  /**
   * Set when the scanner-type chooser is shown after loading.
   */
  boolean noScannerChosenAsked = false;
  /**
   * Receives scanner events, and also the camera scan text forwarded from onActivityResult.
   */
  private IScannerNotifier scannerNotifier = new IScannerNotifier()
  {
	@Override
	public void requestActivityForResult(Intent intent, int requestCode)
	{
	  PVODeliveriesActivity.this.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onStatusChanged(int newState, int scannerType, String message)
	{
	  // Without a handler, or with handler type 100, state 6 ends a batch download: the lists
	  // refresh and queued not-found messages appear in one alert. The label then follows the
	  // handler's connection state. For other handlers only state 200 hides the not-connected
	  // label.
	  if(scannerHandler == null || scannerHandler.get_ScannerType() == 100)
	  {
		if(newState == 6)
		{
		  syncStarted = false;
		  remainingCursor.requery();
		  remainingAdapter.notifyDataSetChanged();
		  recentAdapter.notifyDataSetChanged();
		  if(scannerMessages != null && !scannerMessages.isEmpty())
		  {
		    AlertDialog.Builder builder = new AlertDialog.Builder(PVODeliveriesActivity.this);
		    builder.setTitle("Error");
		    builder.setMessage(TextUtils.join("\n", scannerMessages));
		    builder.setNegativeButton("OK", null);
		    builder.show();
		    scannerMessages.clear();
		  }
		}

		if (scannerHandler == null || !scannerHandler.IsConnected())
		{
		  kdcNotConnected.setVisibility(View.VISIBLE);
		}
		else
		{
		  kdcNotConnected.setVisibility(View.GONE);
		}
	  }
	  else
      {
        if(newState == 200)
        {
          kdcNotConnected.setVisibility(View.GONE);
        }
        else
        {
          kdcNotConnected.setVisibility(View.VISIBLE);
        }
      }
	}

	@Override
	public void onBarCodeReceived(String codes)
	{
	  // Needs more than three characters. For example, "1234567045" gives item "045" and lot
	  // "1234567". Newlines are removed after the length check, so "045\n" yields an empty lot.
	  // Alerts appear only outside batch work.
	  if (codes != null && codes.length() > 3)
	  {
        // The last three characters are the item number, the rest is the lot number
        String code = codes.replace("\n", "");
        attemptToDeliverItem(code.substring(code.length() - 3), code.substring(0, code.length() - 3), (syncStarted == false));
	  }
	}

	@Override
	public void startConnecting()
	{
	  pD = new ProgressDialog(PVODeliveriesActivity.this);
	  pD.setTitle("Connecting to scanner...");
	  pD.setMessage("Please Wait");
	  pD.show();
	}

	@Override
	public void endConnecting()
	{
	  // Assumes startConnecting ran first and scannerHandler is set. If the connection did not
	  // succeed, connectDevice tries again.
	  pD.dismiss();

	  if (!scannerHandler.IsConnected())
	  {
	    // Connect to the device explicitly
	    scannerHandler.connectDevice();
	  }
	}
  };

  @Override
  protected void onResume()
  {
    super.onResume();
    // Sets the CustomerXML regeneration flag on every resume.
    CustomerXML.shouldRegenerateInventoryXml(true);

    if (usingScanner.isChecked()) {
      SharedPreferences prefs = MMApplication.getAppContext().getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE);
      String scannerType = prefs.getString(getString(R.string.preferencesScannerTypeKey), "");
      // Camera scanning needs no connection
      if (scannerHandler != null && scannerHandler.IsConnected() || scannerType.equals("4")) {
        kdcNotConnected.setVisibility(View.GONE);
      }
      else {
        kdcNotConnected.setVisibility(View.VISIBLE);
      }

      // Reactivate the scanner after a pause
      if (scannerHandler != null) {
        // The handler was deactivated in onPause; reactivating it resumes scanning.
        scannerHandler.set_IsActive(true);
      }
    }

    configureDisplay();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Deactivate the scanner while paused; it is reactivated in onResume
    if(scannerHandler != null)
    {
      scannerHandler.set_IsActive(false);
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if(scannerHandler != null)
    {
      scannerHandler = null;
    }
    // remainingCursor and the bound cursor are often the same object, so each distinct cursor is
    // closed once.
    if(boundRemainingCursor != null && boundRemainingCursor != remainingCursor)
    {
      boundRemainingCursor.close();
    }
    if(remainingCursor != null)
    {
      remainingCursor.close();
    }
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    // Snapshot that onCreate reads back. The cursors and the scanner handler are not carried, and
    // the lot lives in a static field.
    PVODeliveriesActivityConfiguration config = new PVODeliveriesActivityConfiguration();
    config.setRecentAdapter(recentAdapter);
    config.setReloadDialog(currentDialog);
    config.setSigningCheckoffWaiver(signingCheckoffWaiver);
    config.setUnloadAllItems(unloadAllItems);
    config.setCurrentHighValueItem(currentHighValueItem);
    return config;
  }

  @Override
  protected boolean saveData()
  {
          // Returns false; each delivery is already saved when it happens.
          return false;
  }
}
