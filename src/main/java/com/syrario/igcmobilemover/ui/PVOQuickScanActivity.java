/*
 * Builds and shows the list of PVO inventory items for one quick-scan session. Items come either
 * from cloning the bundle item into a run of consecutive item numbers, or from barcodes that
 * arrive from a connected scanner. onCreate reads every session value from the launching intent
 * through PVOBundleSettings. It uses the shared preference flag "horribleSolution_hasLoaded" to
 * tell a first build from a later creation; on a later creation it reloads items by the ids saved
 * in onSaveInstanceState, or else by item number and lot number. The scanner notifier validates
 * each barcode, saves a new item and appends it to the list behind the adapter. The footer button
 * stores the item ids in the intent, clears the flag and finishes, opening the exceptions listing
 * first when the item has exceptions.
 */
package com.syrario.igcmobilemover.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.PVOBarcodeValidate;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODescriptionsDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.peripherals.bluetooth.IScannerNotifier;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.syrario.igcmobilemover.ui.utils.ScannerConnectionHandler;
import com.syrario.igcmobilemover.ui.utils.ScannerConnectionUtility;

import java.util.ArrayList;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;

@SuppressLint("DefaultLocale")
public class PVOQuickScanActivity extends MMBaseListActivity implements View.OnClickListener {

    /**
     * Backing list shared with the adapter. Every add must be followed by notifyDataSetChanged for
     * the list view to show it.
     */
    private List<PVOInventoryItem> items;
    private QuickScanAdapter adapter;
    /**
     * Starts from the bundle's quick scan quantity and grows by one per accepted barcode. In
     * scanner mode it also decides whether back closes the screen.
     */
    private int quantity;

    private long customerId;
    private long itemId;
    private String itemName;

    private long tagColor;
    private long loadId;
    private String lotNumber;
    private String startingItemNum;
    private boolean cartonContents;
    private boolean hasExceptions;
    private boolean useScanner;
    private long roomId;
    private String roomName;
    private Drawable check;

    private TextView header;
    private Button footerButton;
    private ListView listView;

    // /////////////////////
    // android life cycle //
    // /////////////////////

    private static final int CONNECT_SCANNER = 0;
    /**
     * Created only by initScanner, so it stays null when the session doesn't use the scanner;
     * every use checks for null.
     */
    private ScannerConnectionHandler scannerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvo_quick_scan_layout);
        this.listView = this.getListView();
        this.header = this.findViewById(R.id.pvoQuickScanTextViewHeader);
        this.footerButton = this.findViewById(R.id.pvoQuickScanButtonFooter);

        PVOBundleSettings settings = new PVOBundleSettings(this.getIntent());
        this.customerId = settings.getCustomerID();
        this.itemId = settings.getItemid();
        this.itemName = settings.getItemName();
        this.quantity = settings.getQuickScanQuantity();

        this.loadId = settings.getPVOLoadId();
        this.lotNumber = settings.getLotNumber();
        this.startingItemNum = settings.getStartItemNumber();
        this.cartonContents = settings.getHasCartonContents();
        this.hasExceptions = settings.getItemHasExceptions();

        this.roomId = settings.getRoomId();
        this.roomName = settings.getRoomName();
        this.tagColor = settings.getTagColorID();

        this.footerButton.setOnClickListener(this);

        this.items = new ArrayList<PVOInventoryItem>();
        this.adapter = new QuickScanAdapter(this, this.items);

        Integer.parseInt(this.startingItemNum);
        SharedPreferences settingsLocation = MMApplication.getAppContext().getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE);

        this.useScanner = settings.getUseScanner();
        // The flag is set at the end of each onCreate and removed only by the footer button or a
        // scanner-mode back press. While it is set, a new creation reloads saved items instead of
        // inserting new ones a second time.
        boolean hasLoaded = settingsLocation.getBoolean("horribleSolution_hasLoaded", false);

        // first load: build the list from the bundle data
        if (hasLoaded == false) {

            // Manual mode creates quantity items numbered consecutively from the bundle item
            // number. For example, item number "7" with quantity 3 gives "007", "008" and "009".
            if (settings.getUseScanner() == false) {
                int itemNum = Integer.parseInt(settings.getItemNumber());
                for (int i = 0; i < this.quantity; ++i) {
                    PVOInventoryItem pvoi = new PVOInventoryItem();
                    pvoi.setCartonContents(this.cartonContents);
                    pvoi.setItemDescription(this.itemName);
                    pvoi.setItemID(this.itemId);
                    // Checked for each item. Every item is marked as inventoried after signature
                    // when the customer already has an original inventory signature.
                    boolean inventoryAfterSinature = BusinessRulesPVO.hasPVOSignature(PVONavItemsUtil.PVO_SIGNATURE_TYPE_ORG_INVENTORY, settings.getCustomerID());
                    if (inventoryAfterSinature) {
                        pvoi.setInventoriedAfterSignature(true);
                    }
                    pvoi.setLotNumber(this.lotNumber);
                    pvoi.setNoExceptions(this.hasExceptions);
                    pvoi.setPVOLoadID(this.loadId);
                    pvoi.setQuantity(1);
                    pvoi.setRoomID(this.roomId);
                    pvoi.setRoomDescription(this.roomName);
                    pvoi.setTagColor(this.tagColor);
                    pvoi.setDoneWorking(true);
                    // The first entry takes the existing bundle item id and is not saved here.
                    // Only the entries after it are saved as new records.
                    if (i == 0) {
                        pvoi.setItemNumber(String.format("%03d", itemNum));
                        pvoi.setPVOItemID(settings.getPVOItemid());
                    } else {
                        pvoi.setItemNumber(String.format("%03d", (itemNum + i)));
                        PVODescriptionsDao.duplicatePVODescriptionsForQuickScan(MMDatabaseHelper.getSurveyDb(), pvoi.getPVOItemID(),
                                settings.getPVOItemid()); // this has to be before the save data, so we can update both sets of descriptions
                        // The save returns the new id, and only a positive id counts as success.
                        // Only then are the descriptions copied to it and the id stored on the
                        // item; on failure the item is still listed, without an id being set here.
                        long id = BusinessRulesPVO.savePVOInventoryItem(pvoi);
                        if (id > 0) {
                            PVODescriptionsDao.duplicatePVODescriptionsForQuickScan(MMDatabaseHelper.getSurveyDb(), id, settings.getPVOItemid());
                            pvoi.setPVOItemID(id);
                        }
                    }
                    this.items.add(pvoi);
                }
            } else { // if we're using just the scanner then we should have already saved the bundle item

                // In scanner mode the list starts with at most the one bundle item, loaded when
                // its id is positive. Further entries come only from onBarCodeReceived.
                long pvoItemid = settings.getPVOItemid();
                if (pvoItemid > 0) { // there's a pending item that needs adding
                    PVOInventoryItem pastItem = BusinessRulesPVO.getPVOInventoryItem(pvoItemid);
                    pastItem.setDoneWorking(true);
                    this.items.add(pastItem);
                }
            }
        } else {
            // already loaded once: reload the saved items by their saved ids, or else by item
            // number and lot number
            PVOInventoryItem[] holder;
            // Saved ids exist only when the activity is restored with its saved state. A fresh
            // launch with the flag still set falls back to lookups by number.
            long[] savedIds = (savedInstanceState != null) ? savedInstanceState.getLongArray("quickScanItemIds") : null;
            if (savedIds != null) {
                holder = new PVOInventoryItem[savedIds.length];
                for (int i = 0; i < savedIds.length; ++i) {
                    holder[i] = BusinessRulesPVO.getPVOInventoryItem(savedIds[i]);
                }
            } else {
                // The fallback does quantity lookups, assuming numbers run consecutively from the
                // bundle item number under the same lot number. For example, start "010" with
                // quantity 2 looks up "010" and "011".
                holder = new PVOInventoryItem[this.quantity];
                for (int i = 0; i < this.quantity; ++i) {
                    holder[i] = BusinessRulesPVO.getPVOInventoryItemByItemNumberAndLotNumber(String.format("%03d", Integer.parseInt(settings.getItemNumber()) + i), this.lotNumber,
                            settings.getCustomerID());
                }
            }
            // Lookups that return null are dropped, so the rebuilt list can be shorter than
            // quantity.
            if (fillQuickScanList(holder)) {
                this.adapter.notifyDataSetChanged();
            }
        }
        this.setListAdapter(this.adapter);

        // Set after the list is built, so the next creation takes the reload branch. commit writes
        // the preference synchronously.
        SharedPreferences.Editor editor = settingsLocation.edit();
        editor.putBoolean("horribleSolution_hasLoaded", true);
        editor.commit();

        // The scanner connects only after the list exists, because received barcodes append to it.
        if (settings.getUseScanner() == true) {
            initScanner();
        }
        this.check = this.getBaseContext().getResources().getDrawable(R.drawable.ic_check);
    }

    @Override
    protected void bindView() {
    }

    @Override
    protected void getData() {
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // A true tag marks the tapped item before the image gallery opens for its PVO item id. The
        // adapter refresh then redraws the rows.
        PVOInventoryItem pvoItem = (PVOInventoryItem) this.adapter.getItem(position);
        pvoItem.setTag(true);
        PVOBundleSettings settings = new PVOBundleSettings(this.getIntent());
        this.startActivity(new Intent(this, ImageGalleryActivity.class).putExtra("CustomerId", settings.getCustomerID()).putExtra("id", pvoItem.getPVOItemID())
                .putExtra("ImageType", ImageType.ITEM));
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Appends each non-null entry, marking it done. Returns whether at least one item was added,
     * so the caller refreshes only then; a null or empty array returns false.
     */
    private boolean fillQuickScanList(PVOInventoryItem[] items) {
        boolean added = false;
        if ((items != null) && (items.length > 0)) {
            for (PVOInventoryItem item : items) {
                if (item != null) {
                    item.setDoneWorking(true);
                    this.items.add(item);
                    added = true;
                }
            }
        }
        return added;
    }

    /**
     * Callback handed to the scanner connection. Its onBarCodeReceived is the only path that adds
     * items after onCreate.
     */
    private IScannerNotifier scannerNotifier = new IScannerNotifier() {
        private Customer customer;

        // Looks up the customer on the first barcode and keeps it for every later one.
        private Customer getCustomer() {
            if (this.customer == null) {
                this.customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), new PVOBundleSettings(PVOQuickScanActivity.this.getIntent()).getCustomerID());
            }
            return this.customer;
        }

        @Override
        public void onStatusChanged(int status, int scannerType, String message) {

        }

        @Override
        public void onBarCodeReceived(String barCode) {
            // A null barcode or one shorter than 6 characters gets the dialog below. The length is
            // checked before line feeds are stripped, so a line feed counts toward the minimum.
            if ((barCode != null) && (barCode.length() >= 6)) {
                barCode = barCode.replace("\n", ""); // strip line feeds

                // When validation fails, its error text is shown in the dialog and nothing is
                // saved.
                PVOBarcodeValidate.Result result = PVOBarcodeValidate.validateBarcode(this.getCustomer().getCustomerId(), barCode);
                if (result.isValid() == false) {
                    new AlertDialog.Builder(PVOQuickScanActivity.this).setTitle("Invalid Barcode").setMessage(String.format("Invalid Barcode received, %s", result.error()))
                            .setPositiveButton("OK", null).show();
                } else {
                    // last three characters are the item number, the rest is the lot number
                    String itemNumber = barCode.substring(barCode.length() - 3);
                    // Example: "ABC1234007" gives item number "007" and lot number "ABC1234".
                    String lotNumber = barCode.substring(0, barCode.length() - 3);

                    // A tag whose item and lot number already exist for this customer is refused,
                    // so scanning the same tag twice adds nothing.
                    if (BusinessRulesPVO.doesItemNumberExist(this.getCustomer().getCustomerId(), itemNumber, lotNumber)) {
                        new AlertDialog.Builder(PVOQuickScanActivity.this).setTitle("Error").setMessage("Duplicate Tag: " + barCode).show();
                    } else {
                        // A negative count restarts at 1; otherwise each accepted scan adds one,
                        // so a bundle quantity of 1 becomes 2. The new count is written back to
                        // the intent extras.
                        if (PVOQuickScanActivity.this.quantity < 0) {
                            PVOQuickScanActivity.this.quantity = 1;
                        } else {
                            PVOQuickScanActivity.this.quantity++;
                        }
                        new PVOBundleSettings(PVOQuickScanActivity.this.getIntent()).setQuickScanQuantity(PVOQuickScanActivity.this.quantity);

                        PVOInventoryItem pvoi = new PVOInventoryItem();
                        pvoi.setCartonContents(PVOQuickScanActivity.this.cartonContents);
                        pvoi.setItemDescription(PVOQuickScanActivity.this.itemName);
                        pvoi.setItemID(PVOQuickScanActivity.this.itemId);
                        pvoi.setItemNumber(itemNumber);
                        pvoi.setLotNumber(lotNumber);
                        pvoi.setNoExceptions(PVOQuickScanActivity.this.hasExceptions);
                        pvoi.setPVOLoadID(PVOQuickScanActivity.this.loadId);
                        pvoi.setQuantity(1);
                        pvoi.setRoomID(PVOQuickScanActivity.this.roomId);
                        pvoi.setRoomDescription(PVOQuickScanActivity.this.roomName);
                        pvoi.setTagColor(PVOQuickScanActivity.this.tagColor);
                        pvoi.setDoneWorking(true);
                        // Each accepted scan is saved at once, before it appears in the list.
                        pvoi.save();
                        PVOQuickScanActivity.this.items.add(pvoi);
                        PVOQuickScanActivity.this.adapter.notifyDataSetChanged();
                    }
                }
            } else {
                new AlertDialog.Builder(PVOQuickScanActivity.this).setTitle("Invalid Barcode").setMessage("Invalid Barcode received, expected minimum of 6 characters.")
                        .setPositiveButton("OK", null).show();
            }
        }

        @Override
        public void startConnecting() {
        }

        @Override
        public void endConnecting() {
        }

        @Override
        public void requestActivityForResult(Intent intent, int requestCode) {
            // Lets the scanner code start an activity from this screen. The result returns through
            // onActivityResult, which passes request code 1 back to the handler.
            PVOQuickScanActivity.this.startActivityForResult(intent, requestCode);

        }

    };

    private void initScanner() {
        // Connects using the application context and this screen's notifier. connectDevice runs
        // only when the handler reports no connection.
        this.scannerHandler = ScannerConnectionUtility.connectToScanner(MMApplication.getAppContext(), this.scannerNotifier);

        this.scannerHandler.set_IsActive(true);

        if (this.scannerHandler.IsConnected() == false) {
            this.scannerHandler.connectDevice();
        }

    }

    @Override
    protected void onResume() {
        // Together with onPause, this keeps the handler marked active only while the screen is in
        // the foreground.
        super.onResume();
        if (this.scannerHandler != null) {
            this.scannerHandler.set_IsActive(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.scannerHandler != null) {
            this.scannerHandler.set_IsActive(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The connect entry appears only in scanner mode. Its selection is handled in
        // onOptionsItemSelected.
        if (this.useScanner) {
            menu.add(0, CONNECT_SCANNER, 0, "Connect Scanner");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == CONNECT_SCANNER) {
            if (this.useScanner) {
                if (this.scannerHandler != null) {
                    this.scannerHandler.connectDevice();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the ids of the listed items in list order, so onCreate's reload branch fetches
        // exactly these items again.
        long[] ids = new long[this.items.size()];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = this.items.get(i).getPVOItemID();
        }
        outState.putLongArray("quickScanItemIds", ids);
    }

    @Override
    protected boolean saveData() {
        PVOBundleSettings settings = new PVOBundleSettings(this.getIntent());
        // Passes the item ids to the following screens through the intent extras. It always
        // returns false.
        long[] pvoItemIdArray = new long[this.items.size()];
        int i = 0;
        for (PVOInventoryItem item : this.items) {
            pvoItemIdArray[i++] = item.getPVOItemID();
        }
        settings.setPVOItemIdArray(pvoItemIdArray);
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in manual mode, and in scanner mode once quantity exceeds 1. Only
        // otherwise is the flag cleared and the screen closed.
        if (!this.useScanner || (this.quantity > 1)) {
            // DO Nothing
        } else {
            SharedPreferences.Editor editor = MMApplication.getAppContext().getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE).edit();
            editor.remove("horribleSolution_hasLoaded");
            editor.commit();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.pvoQuickScanButtonFooter) {
            this.saveData();
            Intent curIntent = this.getIntent();
            curIntent.putExtra("HasLoaded", false);

            SharedPreferences settingsLocation = MMApplication.getAppContext().getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = settingsLocation.edit();
            editor.remove("horribleSolution_hasLoaded");
            editor.commit();

            // The footer always finishes this screen. The exceptions listing opens first only when
            // the item has exceptions, and it receives the extras, including the id array saved
            // just above.
            if (this.hasExceptions) {
                this.startActivity(new Intent(this, PVOExceptionsListingActivity.class).putExtras(this.getIntent().getExtras()));
            }
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 1 is forwarded to the scanner handler; other results are left to the
        // base class.
        if (requestCode == 1) {
            if (this.scannerHandler != null) {
                this.scannerHandler.connectToDeviceResult(resultCode, requestCode, intent);
            }
        }
    }
}
