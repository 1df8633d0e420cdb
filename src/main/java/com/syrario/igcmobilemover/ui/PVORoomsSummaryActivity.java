/*
 * Shows one customer's inventory grouped by room, or by location when the location type is 10, and
 * sends taps to the screens that edit it. The launching intent's extras set one of three modes. A
 * packers inventory summary and a delivery list of destination rooms keyed by the unload ID are
 * two of them. The ordinary load inventory is the third, and it alone makes the add-room button
 * visible and inflates the options menu. getData fills roomSummaries, bindView and createAdapter
 * put it into the list, and row clicks, long-press delete, the rename dialog and the photo button
 * all index that same list by position. Launched screens get their values from this activity's
 * intent extras, which are copied into the saved state and merged back on restore so they survive
 * recreation.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.SkipItemNumberUtility;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.survey.RoomAliasDao;
import com.syrario.igcmobilemover.dataaccess.survey.SurveyedItemDao;
import com.syrario.igcmobilemover.datamodel.CubeSheet;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomSummary;
import com.syrario.igcmobilemover.ui.utils.ImageDetails;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.Arrays;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;

/**
 * Registers itself as the list's row-click listener and is handed to each adapter it builds as the
 * photo-button listener.
 */
public class PVORoomsSummaryActivity extends MMBaseActivity implements PVORoomSummaryAdapter.PhotoManageButtonClickListener, View.OnClickListener, AdapterView.OnItemClickListener
{
    private ListView listView;
    private TextView emptyText;
    private PVORoomSummaryAdapter adapter;
    /**
     * Read once from the intent in onCreate and used to key database lookups, deletions and the
     * extras passed to launched screens.
     */
    private long customerId;
    private long cubeSheetId;
    /**
     * Together with isDelivery this picks the mode; when both are false the screen is the ordinary
     * load inventory.
     */
    private boolean isPackersInvSummary;
    private boolean isDelivery;
    /**
     * Assigned only in delivery mode, so it stays 0 otherwise; used for destination-room deletion
     * and for the conditions screen's extras.
     */
    private long unloadID;
    /**
     * Set true when the add-room screen is launched, so onResume opens it on its own at most once
     * per instance. It is not put in the saved state, so a recreated activity starts with false
     * again.
     */
    private boolean firstRoomPopupLoaded;
    /**
     * The room last opened from the list; switching to a different room clears the last packer
     * initials.
     */
    private long lastRoomId;
    /**
     * Load the ordinary inventory's rows belong to; passed when a room's items are deleted.
     */
    private long loadID;
    /**
     * Request code that onActivityResult matches to open the room just added.
     */
    public static final int ADD_ROOM_FOR_RESULT = 1;

    // Used to determine the values displayed in the Summary list.
    private List<PVORoomSummary> roomSummaries;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pvo_room_summary_layout);


        // The button's starting visibility comes from the layout; this code only ever makes it
        // visible, never hides it.
        FloatingActionButton fab = findViewById(R.id.fabBtn);

        // If isPackersInvSummary and isDelivery are both false, show the 'FAB'.
        if (!new PVOBundleSettings(getIntent()).getIsPVOPackersInvSummary() && !new PVOBundleSettings(getIntent()).isDelivery())
        {
            fab.setVisibility(View.VISIBLE);
        }

        // Add a click listener for when the 'FAB' is tapped.
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                launchAddRoom();
            }
        });




        // Starting at -1 makes the first room opened count as a change of room unless its ID is
        // -1.
        lastRoomId = -1;

        // Mode and ID values are read from the launching intent through this wrapper; several
        // methods below build a fresh wrapper on the same intent rather than using these fields.
        PVOBundleSettings settings = new PVOBundleSettings(getIntent());

        getIntent().getExtras();

        customerId = settings.getCustomerID();

        cubeSheetId = settings.getCubeSheetId();

        isPackersInvSummary = settings.getIsPVOPackersInvSummary();

        // With android.R.id.list and android.R.id.empty the list shows the empty text whenever no
        // adapter is set or the adapter has no rows, as happens when createAdapter clears it.
        listView = findViewById(android.R.id.list);

        listView.setOnItemClickListener(this);

        // Saves the 'isDelivery' value for later use.
        isDelivery = settings.isDelivery();

        // Get the UnLoadId.
        // Used for deliveries and delivery destination rooms.
        if (isDelivery) unloadID = settings.getPVOUnLoadId();

        emptyText = findViewById(android.R.id.empty);

        listView.setEmptyView(emptyText);

        // A long press on a row raises the menu built in handleCreateContextMenu.
        registerForContextMenu(listView);

        loadID = settings.getPVOLoadId();

        // Location type 10 lists locations instead of rooms.
        if (settings.getPVOLocationID() == 10L)
        {
            setTitle("Locations");
            emptyText.setText("There are no locations.\n\nTo add a location, select Add Location.");
        }
        else
        {
            setTitle("Rooms");
            emptyText.setText("There are no rooms.\n\nTo add a room, select Add Room.");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only the ordinary inventory inflates this menu resource; packer summaries and deliveries
        // get no items from it.
        if (!isPackersInvSummary && !isDelivery)
        {
            getMenuInflater().inflate(R.menu.pvo_room_summary_menu, menu);
            // show maintenance only for driver type 2
            if (BusinessRulesPVO.getPVODriverType() == 2)
            {
                MenuItem item = menu.findItem(R.id.pvo_room_contents_maintenance);
                item.setVisible(true);
            }
            else
            {
                MenuItem item = menu.findItem(R.id.pvo_room_contents_maintenance);
                item.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item, handled here or not, is also passed on to the base class.
        if (item.getItemId() == R.id.pvo_room_contents_complete)
        {
            buildConfirmInventoryComplete();
        }
        else if (item.getItemId() == R.id.ActionBarAddItem)
        {
            launchAddRoom();
        }
        else if (item.getItemId() == R.id.pvo_room_contents_maintenance)
        {
            buildMaintenanceDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the room picker: PVOAddRoomActivity when the cube sheet already has surveyed items,
     * else AddRoomActivity. All current extras are copied first, and scanner, cube sheet,
     * customer, location and damage values are then set on top. The picker's answer returns
     * through onActivityResult under ADD_ROOM_FOR_RESULT.
     */
    private void launchAddRoom()
    {
        boolean hasSurveyedItems = SurveyedItemDao.doesCubeSheetHasSurveyedItems
                (
                        MMDatabaseHelper.getSurveyDb(),
                        cubeSheetId
                );

        PVOBundleSettings bundleSettings = new PVOBundleSettings(getIntent());

        // Set before launching because onResume runs again when the picker closes, and this flag
        // stops it from reopening the picker.
        firstRoomPopupLoaded = true;

        startActivityForResult(
                new PVOBundleSettings(
                        new Intent(
                                this,
                                hasSurveyedItems ? PVOAddRoomActivity.class : AddRoomActivity.class)
                                .putExtras(getIntent().getExtras()))
                        .setUseScanner(bundleSettings.getUseScanner())
                        .setCubeSheetId(cubeSheetId)
                        .setCustomerID(customerId)
                        .setPVOLocationID(bundleSettings.getPVOLocationID())
                        .setDamagePreference(bundleSettings.getDamagePreference())
                        .getIntent(), ADD_ROOM_FOR_RESULT);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Opens add-room by itself for drivers with quick conditions when no real room is listed
        // yet: the list is not loaded or holds at most one row, which in the ordinary inventory is
        // only the total. Packer summaries are excluded.
        if (!firstRoomPopupLoaded && !isPackersInvSummary && (roomSummaries == null ||
                roomSummaries.size() <= 1))
        {
            if (BusinessRulesPVO.getPVODriver().isQuickConditions())
            {
                launchAddRoom();
            }
        }
    }

    /**
     * Builds the maintenance choices from a string array resource. When cube and weight are shown
     * for this customer, one more entry is appended that shows the cube sheet's current factor,
     * for example a factor of 7.0 gives "Weight Factor: 7.0".
     */
    private void buildMaintenanceDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        String[] maintenanceList = getResources().getStringArray(R.array.pvoLocationListMaintenanceRooms);
        if (AppFunctionality.showCubeAndWeight(BusinessRulesPVO.getPVOInventoryData(customerId)))
        {
            PVOBundleSettings bundleSettings = new PVOBundleSettings(getIntent());
            CubeSheet cubeSheet = BusinessRules.getCubeSheet(MMDatabaseHelper.getSurveyDb(), bundleSettings.getCustomerID());

            // copyOf returns a new array one slot longer; the empty last slot is filled on the
            // next line.
            maintenanceList = Arrays.copyOf(maintenanceList, maintenanceList.length + 1);
            maintenanceList[maintenanceList.length - 1] = "Weight Factor: " + String.valueOf(cubeSheet.getWeightFactor());
        }

        alert.setItems(
                maintenanceList,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // which is the tapped entry's index in maintenanceList, so each case
                        // matches the entry at that position, and index 5 opens the weight-factor
                        // picker.
                        switch (which)
                        {
                            case 0:
                                // The inventory's current lot number is handed to the skip-item
                                // dialog as the last item number.
                                String lastItemNumber = BusinessRulesPVO.getPVOInventoryData(customerId).getCurrentLotNumber();
                                SkipItemNumberUtility.launchSkipItemNumberDialog(
                                        PVORoomsSummaryActivity.this,
                                        customerId,
                                        lastItemNumber);
                                break;
                            case 1:
                                // Each maintenance screen gets a fresh intent carrying only the
                                // customer ID, not the rest of this screen's extras.
                                startActivity(
                                        new PVOBundleSettings(
                                                new Intent(
                                                        getApplicationContext(),
                                                        ItemMaintenanceActivity.class))
                                                .setCustomerID(customerId)
                                                .getIntent());
                                break;
                            case 2:
                                startActivity(
                                        new PVOBundleSettings(
                                                new Intent(
                                                        getApplicationContext(),
                                                        RoomMaintenanceActivity.class))
                                                .setCustomerID(customerId)
                                                .getIntent());
                                break;
                            case 3:
                                startActivity(
                                        new PVOBundleSettings(
                                                new Intent(
                                                        getApplicationContext(),
                                                        PVOCartonContentsMaintenanceActivity.class))
                                                .setCustomerID(customerId)
                                                .getIntent());
                                break;
                            case 4:
                                startActivity(
                                        new PVOBundleSettings(
                                                new Intent(
                                                        getApplicationContext(),
                                                        PVOSetupFavoritesListActivity.class))
                                                .setCustomerID(customerId)
                                                .getIntent());
                                break;
                            case 5:
                                displayWeightFactorDialog();
                                break;
                        }
                    }

                }
        );
        // Cancel only dismisses the dialog; no listener is attached.
        alert.setNegativeButton(android.R.string.cancel, null);
        alert.show();
    }

    /**
     * Shows the weight factors from the survey database as a list labelled by the WeightFactor
     * column, with the cube sheet's current factor scrolled into view. Picking a row writes that
     * row's factor, read from column 1, onto this customer's cube sheet and saves it.
     */
    private void displayWeightFactorDialog()
    {
        PVOBundleSettings bundleSettings = new PVOBundleSettings(getIntent());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Weight Factor");
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        final Cursor cursor = BusinessRules.getWeightFactors(db);
        final CubeSheet cubeSheet = BusinessRules.getCubeSheet(MMDatabaseHelper.getSurveyDb(), bundleSettings.getCustomerID());
        // Move the cursor to the current weight factor so it can be preselected.
        while (cursor.moveToNext())
        {
            // Exact double comparison against column 1; if no row matches, the loop ends with the
            // cursor past the last row.
            if (cursor.getDouble(1) == cubeSheet.getWeightFactor())
                break;
        }
        builder.setCursor(
                cursor,
                (dialog, which) ->
                {
                    // The cursor is closed whether or not the update succeeds. The cancel button
                    // closes it as well; the shared survey database stays open.
                    try
                    {
                        // which is the tapped list row, and the list is built from this same
                        // cursor, so its row numbers match the cursor's positions.
                        if (cursor.moveToPosition(which))
                        {
                            cubeSheet.setWeightFactor(cursor.getDouble(1));
                            BusinessRules.updateCubeSheet(db, cubeSheet);
                        }
                    }
                    finally
                    {
                        cursor.close();
                    }
                },
                "WeightFactor");
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) ->
        {
            cursor.close();
        });
        // Leaving by back or an outside tap also closes the cursor.
        builder.setOnDismissListener(dismissed -> cursor.close());
        AlertDialog dialog = builder.create();
        dialog.show();
        // Scrolls the list to the row where the search loop stopped.
        dialog.getListView().setSelection(cursor.getPosition());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful add-room result opens a room; a cancelled picker changes nothing here.
        if (requestCode == ADD_ROOM_FOR_RESULT && resultCode == RESULT_OK)
        {
            PVOBundleSettings settings = new PVOBundleSettings(data);
            // A newly added room starts with no last packer initials, as a change of room does in
            // onItemClick.
            BusinessRulesPVO.setLastPackerInitials(null);

            // The returned intent supplies the new room's ID, its name and whether it was
            // surveyed.
            launchPVORoomContentsActivity(settings.getRoomId(), settings.getRoomName(), settings.isRoomSurveyed());
        }
    }

    /**
     * Asks before marking the inventory complete. On Yes the customer's inventory is marked
     * complete and PVOActionSelectActivity starts with FLAG_ACTIVITY_CLEAR_TOP, which closes the
     * activities above it if it is already in the task, this one included.
     */
    private void buildConfirmInventoryComplete()
    {
        new AlertDialog.Builder(this).setTitle("Please Confirm").setMessage("Are you sure you would like to mark this inventory as completed?")
		.setPositiveButton(
            "Yes",
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    PVOBundleSettings settings = new PVOBundleSettings(getIntent());
                    BusinessRulesPVO.markPVOInventoryComplete(settings.getCustomerID(), true);

                    startActivity(
                            new PVOBundleSettings(new Intent(PVORoomsSummaryActivity.this, PVOActionSelectActivity.class))
                            .setCustomerID(settings.getCustomerID())
                            .setPVOLoadId(settings.getPVOLoadId())
                            .setPVOLocationID(settings.getPVOLocationID())
                            .setCustomerName(settings.getCustomerName())
                            .getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }

            }
        )
        .setNegativeButton("No", null)
        .show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        handleCreateContextMenu(menu, v, menuInfo);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    protected void handleCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	// Packer summaries get no Delete entry, so rows there cannot be deleted from this menu.
    	if (isPackersInvSummary)
    		return;
    	
        menu.add("Delete");
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        // Matched by title, so this text must equal the one added in handleCreateContextMenu.
        if (item.getTitle().equals("Delete"))
        {
            // The long-pressed position indexes roomSummaries directly, so the list rows and
            // roomSummaries must stay in the same order.
            final PVORoomSummary room = roomSummaries.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
            if (room != null)
            {
                String roomOrLoc;
                if (new PVOBundleSettings(getIntent()).getPVOLocationID() == 10L)
                {
                    roomOrLoc = "location";
                }
                else
                {
                    roomOrLoc = "room";
                }

                // The title reads "Delete location?" for location type 10 and "Delete room?"
                // otherwise.
                new AlertDialog.Builder(this).setTitle("Delete " + roomOrLoc + "?")
                    .setMessage("Are you sure you would like to delete " + roomOrLoc.toLowerCase() + " " + room.getRoomName() + "?")
                    .setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                                // The position is read again from the same menu info, so the row
                                // removed is the one the user confirmed.
                                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                                long roomId = room.getRoomId();

                                // Deliveries delete the destination room for this unload; other
                                // modes delete the room's inventory items for this load and
                                // customer.
                                if (isDelivery)
                                {
                                    if (BusinessRulesPVO.deletePVODestinationRoom(unloadID, roomId))
                                    {
                                        // The row leaves roomSummaries, the list the adapter was
                                        // built with, only when the deletion reports success; the
                                        // adapter is then told to redraw.
                                        roomSummaries.remove(info.position);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                else
                                {
                                    // In this flavor the room's origin images are deleted first,
                                    // so they are gone even if the item deletion that follows
                                    // reports failure.
                                    if (AppFunctionality.isSirvaFlavor())
                                    {
                                        List<ImageDetails> originRoomImages = BusinessRules.getOriginRoomImages(customerId, roomId);
                                        for (ImageDetails detail : originRoomImages)
                                        {
                                            BusinessRules.deleteImage(MMDatabaseHelper.getSurveyDb(),
                                                    detail.getPath());
                                        }
                                    }

                                    if (BusinessRulesPVO.deletePVOInventoryItemsByRoom(loadID, roomId, customerId))
                                    {
                                        roomSummaries.remove(info.position);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }

                        }
                    )
                    .setNegativeButton("No", null)
                    .show();
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Merges the whole saved bundle, including what the base class saved, back into the
        // intent, so later PVOBundleSettings reads see the values from before recreation.
        getIntent().putExtras(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Copies every intent extra into the saved state, including values written through
        // PVOBundleSettings such as the damage preference.
        outState.putAll(getIntent().getExtras());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {

        // position indexes roomSummaries, the same list the adapter was built from.
        PVORoomSummary item = roomSummaries.get(position);

        // Any delivery row opens its conditions screen; the surveyed flag is not used on that
        // path.
        if(isDelivery)
        {
            launchPVORoomContentsActivity(item, false);
        }
        else
        {
            // Packer summaries accept every row; the ordinary inventory ignores clicks on its last
            // row, the total.
            if(isPackersInvSummary || (position != (roomSummaries.size() - 1)))
            {
               //If this is the "Total" item, then don't let them click on it.
                if (item.getRoomName() == "Total")
                {
                    return;
                }

                // Check to see if this room is different that the last room that was
                // looked at

                if(lastRoomId != item.getRoomId())
                {
                    // if it is a different room, then reset the Last Packer Information
                    BusinessRulesPVO.setLastPackerInitials(null);
                    // Remembered so that reopening the same room keeps the current packer
                    // initials.
                    lastRoomId = item.getRoomId();
                }

                // Pass the isRoomSurveyed parameter based on if this room id has been surveyed
                launchPVORoomContentsActivity(item, SurveyedItemDao.doesRoomIdHaveASurveyedItem(MMDatabaseHelper.getSurveyDb(), item.getRoomId(), cubeSheetId));
            }
        }

    }

    /**
     * Opens a clicked row. Packer summaries open the contents list in summary mode with room,
     * customer and location values but no load ID. The ordinary inventory also passes load, cube
     * sheet, scanner, exception and damage values. Deliveries open PVORoomConditionsActivity with
     * every current extra plus the room's condition ID.
     */
    protected void launchPVORoomContentsActivity(PVORoomSummary room, boolean isRoomSurveyed)
    {
        PVOBundleSettings settings = new PVOBundleSettings(getIntent());
        settings.getCustomerID();

        // Chooses the next activity to launch and/or extra params to set.
        if (!isDelivery)
        {
            if (settings.getIsPVOPackersInvSummary())
            {
                startActivity(
                        new PVOBundleSettings(new Intent(this, PVORoomContentsListActivity.class))
                                .setRoomId(room.getRoomId())
                                .setRoomName(room.getRoomName())
                                .setCustomerName(settings.getCustomerName())
                                .setCustomerID(settings.getCustomerID())
                                .setPVOLocationID(settings.getPVOLocationID())
                                .setIsPVOPackersInvSummary(true)
                                .getIntent()
                );
            }
            else
            {
                startActivity(
                        new PVOBundleSettings(new Intent(this, PVORoomContentsListActivity.class))
                                .setRoomId(room.getRoomId())
                                .setRoomName(room.getRoomName())
                                .setPVOLoadId(settings.getPVOLoadId())
                                .setCustomerName(settings.getCustomerName())
                                .setIsRoomSurveyed(isRoomSurveyed)
                                .setCubeSheetId(settings.getCubeSheetId())
                                .setUseScanner(settings.getUseScanner())
                                .setItemHasExceptions(settings.getItemHasExceptions())
                                .setDamagePreference(settings.getDamagePreference())
                                .setPVOLocationID(settings.getPVOLocationID())
                                .setCustomerID(settings.getCustomerID())
                                .getIntent()
                );
            }
        }

        else
        {
           // The condition ID is looked up from the clicked room's ID.
           long roomConditionId = BusinessRulesPVO.getDestinationRoomConditionId(settings.getPVOUnLoadId(), room.getRoomId());

           // Wraps the same intent as settings above; only its location ID is read.
           PVOBundleSettings destinationRoomSetting = new PVOBundleSettings(getIntent());

           startActivity(
                   new PVOBundleSettings(new Intent(this, PVORoomConditionsActivity.class).putExtras(getIntent().getExtras()))
                           .setPVOLocationID(destinationRoomSetting.getPVOLocationID())
                           .setRoomConditionId(roomConditionId)
                           .setRoomId(room.getRoomId())
                           .setIsDelivery(true)
                           .setPVOUnLoadId(unloadID)
                           .getIntent()
           );
        }
    }

    /**
     * Opens the room just returned by the add-room screen. It goes to the same targets as the row
     * overload but has no packer-summary branch, so outside deliveries the full ordinary set of
     * extras is always sent.
     */
    protected void launchPVORoomContentsActivity(long roomId, String roomName, boolean isRoomSurveyed)
    {

        PVOBundleSettings details = new PVOBundleSettings(getIntent());

        if (!isDelivery)
        {
            startActivity(
                    new PVOBundleSettings(new Intent(this, PVORoomContentsListActivity.class))
                            .setRoomId(roomId)
                            .setRoomName(roomName)
                            .setPVOLoadId(details.getPVOLoadId())
                            .setCustomerName(details.getCustomerName())
                            .setCubeSheetId(details.getCubeSheetId())
                            .setUseScanner(details.getUseScanner())
                            .setIsRoomSurveyed(isRoomSurveyed)
                            .setItemHasExceptions(details.getItemHasExceptions())
                            .setPVOLocationID(details.getPVOLocationID())
                            .setDamagePreference(details.getDamagePreference())
                            .setCustomerID(details.getCustomerID())
                            .getIntent()
            );
        }
        else
        {
            // The condition ID comes from the unload ID and the new room's ID, as in the
            // list-click overload.
            long roomConditionId = BusinessRulesPVO.getDestinationRoomConditionId(details.getPVOUnLoadId(), roomId);

            startActivity(
                    new PVOBundleSettings(new Intent(this, PVORoomConditionsActivity.class).putExtras(getIntent().getExtras()))
                            .setPVOLocationID(details.getPVOLocationID())
                            .setRoomConditionId(roomConditionId)
                            .setRoomId(roomId)
                            .setPVOUnLoadId(unloadID)
                            .setIsDelivery(true)
                            .getIntent()
            );
        }
    }

    @Override
    protected void bindView()
    {
        // Packer summaries and deliveries get an adapter at any list size; the ordinary inventory
        // only once it holds a row beyond the total.
        if (isPackersInvSummary || roomSummaries.size() > 1 || isDelivery)
        {
            adapter = new PVORoomSummaryAdapter(this, R.layout.room_summary_item, roomSummaries, this, customerId);
            adapter.isDelivery = isDelivery;
            listView.setAdapter(adapter);
        }
        else if (adapter != null)
        {
            // If we only have one room in the list, (which is the "Total")
            // then clear the adapter
            adapter.clear();
        }
        // The current title is adjusted for driver or packer after the list is bound.
        AppFunctionality.setTitleForDriverOrPacker(this, getTitle());
    }

    @Override
    protected boolean saveData()
    {
        // Nothing on this screen is written through the base class's save step; it reports false.
        return false;
    }

    @Override
    protected void getData()
    {
        PVOBundleSettings settings = new PVOBundleSettings(getIntent());

        if (!isDelivery)
        {
            if (settings.getIsPVOPackersInvSummary())
            {
                // Each mode loads its own rows: receivable rooms for packer summaries, items
                // grouped by room for this load, or destination rooms for this unload.
                roomSummaries = BusinessRulesPVO.getPVOReceivableRoomSummaries(settings.getCustomerID(), 7L);
            }
            else
                roomSummaries = BusinessRulesPVO.getItemSummaryByRoom(settings.getCustomerID(), settings.getPVOLoadId(), false);
        }
        else
        {
            roomSummaries = BusinessRulesPVO.getPVODestinationRoomSummaries(settings.getCustomerID(), settings.getPVOUnLoadId());
        }

        // The driver's damage view preference is written through the wrapper onto this activity's
        // intent, where launchAddRoom and the contents launchers read it back.
        settings.setDamagePreference(BusinessRulesPVO.getPVODriver().getDamageViewPreference());
    }

    /**
     * Handles a row's rename button. The button's direct parent must be the row view for
     * getPositionForView to find the row. OK saves the typed text as this customer's alias for the
     * room and Clear removes it. Both then rebuild the adapter from the current roomSummaries
     * without reloading the data.
     */
    public void btnEditRoomName(final View view)
    {
        // position is fixed when the dialog opens, so roomSummaries must not change while the
        // dialog is shown.
        final int position = listView.getPositionForView((View) view.getParent());
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View content = inflater.inflate(R.layout.edit_dialog, null);

        final EditText roomNameEditText = content.findViewById(R.id.DialogEditText);

        new AlertDialog.Builder(this)
            .setTitle("Edit Room Name")
            .setView(content)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    RoomAliasDao
                            .saveRoomAlias(
                                    MMDatabaseHelper.getSurveyDb(),
                                    roomNameEditText.getText().toString(),
                                    customerId,
                                    roomSummaries.get(position).getRoomId()
                            );
                    createAdapter();
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .setNeutralButton("Clear", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    RoomAliasDao
                            .clearRoomAlias(
                                    MMDatabaseHelper.getSurveyDb(),
                                    customerId,
                                    roomSummaries.get(position).getRoomId()
                            );
                    createAdapter();
                }
            })
			.create()
            .show();
    }

    /**
     * Rebuilds the adapter over the existing roomSummaries. Unlike bindView it has no
     * packer-summary case, so a packer summary with one row or fewer is cleared rather than shown.
     */
    public void createAdapter()
    {
        // Delivery lists are shown whatever their size, and the new adapter's isDelivery field is
        // set as in bindView.
        if (roomSummaries.size() > 1 || isDelivery)
        {
            adapter = new PVORoomSummaryAdapter(this, R.layout.room_summary_item, roomSummaries, this, customerId);
            adapter.isDelivery = isDelivery;
            listView.setAdapter(adapter);
        }
        else if (adapter != null)
        {
            // If we only have one room in the list, (which is the "Total")
            // then clear the adapter
            adapter.clear();
        }
    }

    @Override
    public void onPhotoManageButtonClick(int position)
    {
    	// Packer summaries ignore the photo button.
    	if (isPackersInvSummary)
    		return;

        roomSummaries.get(position).getRoomId();

        // The gallery is opened with the customer ID, the row's room ID under "id" and
        // ImageType.ROOM.
        Intent intent = new Intent(this, ImageGalleryActivity.class);

        // Place id in intent, the first param is customerId
        intent.putExtra("CustomerId", customerId);

        // Now place the room id
        intent.putExtra("id", roomSummaries.get(position).getRoomId());

        // Finally, place the image type for room images
        intent.putExtra("ImageType", ImageType.ROOM);

        startActivity(intent);
    }

    @Override
    public void onClick(View view)
    {
    }
    @Override
    public void onBackPressed()
    {
        // The list index and top offset kept by BusinessRules are cleared before the default back
        // handling closes the screen.
        clearListViewPositionData();
        super.onBackPressed();
    }

    private void clearListViewPositionData()
    {
        BusinessRules.clearListViewIndex();
        BusinessRules.clearListViewTop();
    }
}
