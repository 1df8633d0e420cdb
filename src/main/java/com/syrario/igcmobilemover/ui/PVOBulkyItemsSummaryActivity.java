/*
 * Lists a customer's bulky items of one type and opens the details screen for a tapped item or a
 * new one. onCreate reads the customer, origin flag, auto-inventory flag, nav item and type ID
 * from the intent, and shows the add button only at origin. getData loads the items filtered by
 * customer and type; bindView wraps them in an MMArrayAdapter whose binder fills the two text
 * views. handleContinue opens the details screen with editing locked once the item has all
 * signatures. A long-press Delete removes the item from the database, then reloads and rebinds the
 * list.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyInventoryItemDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOSignatureDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.lang.reflect.Method;
import java.util.List;

public class PVOBulkyItemsSummaryActivity extends MMBaseActivity {


    private long customerID;
    private boolean isOrigin;
    private boolean isAutoInventory;

    private PVONavItems navItem;
    private List<PVOBulkyInventoryItem> bulkyItems;
    private MMArrayAdapter<PVOBulkyInventoryItem> arrayAdapter;
    private ListView lv;
    private int pvoBulkyItemTypeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_inventory_vehicle_list);
        PVOBundleSettings bundle = new PVOBundleSettings(this.getIntent());
        this.customerID = bundle.getCustomerID();
        this.isOrigin = bundle.getIsOrigin();
        this.isAutoInventory = bundle.getIsAutoInventory();
        this.navItem = bundle.getPVONavItem();
        // This type ID filters the list in getData and is stamped on any new item from the add
        // button.
        this.pvoBulkyItemTypeID = bundle.getInventoryTypeId();

        FloatingActionButton button = findViewById(R.id.fabBtn);
        // The button is wired only when the layout contains fabBtn, and it is hidden away from
        // origin.
        if (button != null) {
            button.setVisibility(isOrigin ? View.VISIBLE : View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchAddBulky();
                }
            });
        }

    }

    @Override
    protected boolean saveData() {
        return false;
    }

    @Override
    protected void getData() {
        // Filters by type as well as customer, so only items of this screen's type appear.
        bulkyItems = PVOBulkyInventoryItemDao.getPVOBulkyInventoryItems(MMDatabaseHelper.getSurveyDb(), customerID, pvoBulkyItemTypeID);
    }


    @Override
    protected void bindView() {
        lv = findViewById(android.R.id.list);

        // Registers the list for long-press menus, which onCreateContextMenu fills with the Delete
        // entry.
        registerForContextMenu(lv);

        final TextView emptyView = findViewById(android.R.id.empty);
        emptyView
                .setText("To add a bulky item, tap the plus button at the bottom right of the screen.");
        lv.setEmptyView(emptyView);
        // The id array names the views the binder receives; the binder handles text1 and text2.
        arrayAdapter = new MMArrayAdapter<PVOBulkyInventoryItem>(this, R.layout.pvo_simple_list_layout_item_with_drawableright, bulkyItems, PVOBulkyInventoryItem.class, new int[]{R.id.text1, R.id.text2}, getNewArrayAdapterViewBinder());

        lv.setAdapter(arrayAdapter);

        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                // The item is read from the adapter, so the position matches the row the user
                // tapped.
                PVOBulkyInventoryItem item = arrayAdapter.getItem(i);
                handleContinue(item);

            }
        });
    }

    private void launchAddBulky() {
        // Only the customer and type are set on the new item before it is handed to the details
        // screen.
        PVOBulkyInventoryItem item = new PVOBulkyInventoryItem();
        item.setCustID(customerID);
        item.setPvoBulkyItemTypeID(pvoBulkyItemTypeID);
        handleContinue(item);
    }

    private void handleContinue(PVOBulkyInventoryItem item) {

        // Signatures are checked for new items too; the result becomes the lock-editing flag, so a
        // fully signed item opens locked.
        boolean hasAllSigs = PVOSignatureDao.bulkyHasAllSigs(navItem, customerID, item);
        Intent bulkyDetails = new Intent(this, PVOBulkyDetailsActivity.class);

        PVOBundleSettings detailSettings = new PVOBundleSettings(bulkyDetails);
        detailSettings.setCustomerID(customerID)
                .setIsOrigin(isOrigin)
                .setIsAutoInventory(isAutoInventory)
                .setPVOBulkyInventoryItem(item)
                .setPVONavItem(navItem);
        detailSettings.setLockEditing(hasAllSigs);
        bulkyDetails = detailSettings.getIntent();

        startActivity(bulkyDetails);
    }

    private MMArrayAdapter.ViewBinder<PVOBulkyInventoryItem> getNewArrayAdapterViewBinder() {
        return new MMArrayAdapter.ViewBinder<PVOBulkyInventoryItem>() {
            @Override
            public boolean setViewValue(View view, PVOBulkyInventoryItem pvoItem, Method binder) {

                if (view.getId() == R.id.text1) {
                    String description = BusinessRulesPVO.getPVOBulkyTypeDescription(pvoItem.getPvoBulkyItemTypeID());
                    ((TextView) view).setText(description);
                } else if (view.getId() == R.id.text2) {
                    String details = pvoItem.getFormattedDetails(
                            MMDatabaseHelper.getSurveyDb(), navItem.getNavItemID());
                    ((TextView) view).setText(details);
                }
                return true;
            }
        };

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Adds the single Delete entry before the default handling runs.
        handleCreateContextMenu(menu, v, menuInfo);
        super.onCreateContextMenu(menu, v, menuInfo);
    }


    protected void handleCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add("Delete");
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast relies on the menu coming from an AdapterView, which holds because only lv is
        // registered.
        AdapterView.AdapterContextMenuInfo carrierMenuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        PVOBulkyInventoryItem record = arrayAdapter
                .getItem(carrierMenuInfo.position);
        // The entry is matched by its title, ignoring case, so this text must stay the same as the
        // one added in handleCreateContextMenu.
        if (item.getTitle().toString().equalsIgnoreCase("Delete")) {
            if (record != null) {

                PVOBulkyInventoryItemDao.deletePVOBulkyInventoryItem(MMDatabaseHelper.getSurveyDb(), record.getPvoBulkyItemID());
                // Reloading and then rebinding builds a new adapter over the fresh list, so the
                // deleted row disappears.
                getData();
                bindView();
            }

        }
        return super.onContextItemSelected(item);
    }

}
