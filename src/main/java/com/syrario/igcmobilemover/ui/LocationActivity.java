/*
 * Shows one customer's addresses and phone numbers for a single location type as cards in a scroll
 * view. From there the user can open an address editor, add or delete phone numbers, relabel a
 * phone through a type picker, place calls or texts, and open the location's photo gallery.
 * getData loads the locations, phones and phone types from the survey database, then bindViews
 * rebuilds every card from those lists. Phone edits live in phoneNumberList until saveData writes
 * it, which onPrimaryPhoneChange does before reloading. The two label dialogs are saved and
 * reopened across activity recreation through onSaveInstanceState and onRestoreInstanceState.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.survey.PhoneNumberTypeDao;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.PhoneNumber;
import com.syrario.igcmobilemover.datamodel.PhoneNumberType;
import com.syrario.igcmobilemover.ui.utils.MaintainAlertDialogHelper;
import com.syrario.igcmobilemover.ui.widget.LocationAddressView;
import com.syrario.igcmobilemover.ui.widget.LocationHeaderView;
import com.syrario.igcmobilemover.ui.widget.LocationPhoneNumberView;

import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.LocationType;

/**
 * Displays addresses and phone numbers based on the location type. If the
 * location type is origin or destination, the activity will be given a specific
 * title.
 * 
 */
public class LocationActivity extends SurveyLauncherActivity implements LocationPhoneNumberView.PrimaryPhoneNumberChangeListener {

    /**
     * Container whose children are cleared and rebuilt on every bindViews call: the address card,
     * the phone card and the button row, in that order.
     */
    private LinearLayout locationItems;
    /**
     * Customer whose data is shown. It is read from the launching intent and passed on to the
     * address editor, to new phones and to the photo gallery.
     */
    private long customerId;
    private String picture;
    /**
     * Locations loaded by getData. An address deleted from the context menu is also removed here,
     * so bindViews can redraw without a reload.
     */
    private List<Location> locationList;
    /**
     * In-memory phone numbers for this customer and location type. Adds, deletes and label changes
     * happen here first and reach the database only through saveData. The exception is deleting a
     * saved number, which removes its row at once.
     */
    private List<PhoneNumber> phoneNumberList;
    /**
     * Set when the user adds a new phone number.
     */
    private boolean isNewPhoneAdded;
    /**
     * Which side the screen shows. Values 1 and 3 get titles in getData; the value also selects
     * the extra-stop type for new addresses and the id passed to the photo gallery.
     */
    private short locationType;
    /**
     * True when the app locks fields for server-sourced customers and this customer is one. It
     * disables both add buttons and phone editing.
     */
    private boolean lockFields;
    /**
     * Packers may not add addresses, but they can still add phones unless fields are locked.
     */
    private boolean isPacker;
    /**
     * Phone types offered by the picker. Its rows are built in this list's order, so a tapped or
     * long-pressed position indexes straight into it. The dialogs reload this list, so it can
     * differ from the list bound into the phone views.
     */
    private List<PhoneNumberType> phoneNumberTypes;
    /**
     * Set when an address's or phone's context menu is built and read when an item is chosen,
     * because the menu item alone does not say which view it came from.
     */
    private Location selectedLocation;
    private PhoneNumber selectedPhoneNumber;
    /**
     * Non-null only after a picker has been created; onSaveInstanceState dismisses it and sets it
     * back to null.
     */
    private MaintainAlertDialogHelper<PhoneNumber> phoneNumberTypeDialog;
    private MaintainAlertDialogHelper<Bundle> newPhoneNumberTypeDialog;
    /**
     * Phone card kept across redraws. The first loadPhones creates it; later calls only clear its
     * children, so the same layout is re-added each time.
     */
    private LinearLayout phoneView;
    
    /**
     * Used as the group, item id and order of the added delete item, and matched against the item
     * id in applyMenuSelection.
     */
    private final static int MENU_DELETE_PHONE_NUMBER = 0;

    /**
     * Views are looked up in onCreate and built in bindViews, so this hook is left empty.
     */
    @Override
    protected void getControls() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.location_layout);
        
        locationItems = findViewById(R.id.LocationItems);
        // The launching intent must carry extras: getExtras() returns null when it has none, and
        // this line then throws. A missing CustomerId reads as 0.
        customerId = getIntent().getExtras().getLong("CustomerId");
        locationType = getIntent().getExtras().getShort("LocationType");
        // Fields lock only when both the app-wide setting and the customer's server source say so.
        lockFields = AppFunctionality.lockFieldsOnSourcedFromServer() && BusinessRules.getIsCustomerSourcedFromServer(customerId);
        isPacker = BusinessRulesPVO.getPVODriver().getDriverType() == PVODriver.DRIVER_TYPE_PACKER;
        isNewPhoneAdded = false;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("CustomerId", customerId);
        outState.putShort("LocationType", locationType);
        outState.putString("Picture", picture);

        // The picker's phone is stored even when the picker is not showing, but only this flag
        // decides whether it is reopened.
        boolean isDialogShowing = phoneNumberTypeDialog != null && phoneNumberTypeDialog.isShowing();
        outState.putBoolean("showPhoneNumberTypeDialog", isDialogShowing);
        if( phoneNumberTypeDialog != null ) {
            outState.putParcelable("phoneNumber", phoneNumberTypeDialog.getMaintainData());
            // Dismissed and dropped so the new instance starts with no dialog;
            // onRestoreInstanceState rebuilds it from the saved data.
            phoneNumberTypeDialog.dismiss();
        }
        phoneNumberTypeDialog = null;

        isDialogShowing = newPhoneNumberTypeDialog != null && newPhoneNumberTypeDialog.isShowing();
        outState.putBoolean("showNewPhoneNumberTypeDialog", isDialogShowing);
        if( newPhoneNumberTypeDialog != null ) {
            // getMaintainData returns null before the text field exists, so the stored bundle can
            // be null; the restore side checks for that.
            outState.putBundle("newPhoneNumberBundle", newPhoneNumberTypeDialog.getMaintainData());
            newPhoneNumberTypeDialog.dismiss();
        }
        newPhoneNumberTypeDialog = null;

        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        customerId = savedInstanceState.getLong("CustomerId");
        locationType = savedInstanceState.getShort("LocationType");
        picture = savedInstanceState.getString("Picture");
        
        // Only one dialog is reopened: the type picker wins if both flags were set, and the
        // new-type dialog is restored only with a non-null bundle. The keys read here must match
        // those written in onSaveInstanceState and in the new-type dialog's getMaintainData.
        boolean showPhoneNumberTypeDialog = savedInstanceState.getBoolean("showPhoneNumberTypeDialog", false);
        if( showPhoneNumberTypeDialog ) {
            // The parceled phone is a copy, not the instance held in phoneNumberList; the picker's
            // item handler puts it back into the list by id.
            PhoneNumber phoneNumber = savedInstanceState.getParcelable("phoneNumber");
            launchPhoneNumberTypeDialog(phoneNumber);
        } else {
            boolean showNewPhoneNumberTypeDialog = savedInstanceState.getBoolean("showNewPhoneNumberTypeDialog", false);
            if( showNewPhoneNumberTypeDialog ) {
                Bundle bundle = savedInstanceState.getBundle("newPhoneNumberBundle");
                if( bundle != null ) {
                    PhoneNumber phoneNumber = bundle.getParcelable("phoneNumber");
                    launchNewPhoneNumberTypeDialog(phoneNumber, bundle.getString("newPhoneType"));
                }
            }
        }

        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void getData() {
        // All three reads use the same survey database, and each result replaces the earlier list.
        locationList = BusinessRules.getLocationsList(MMDatabaseHelper.getSurveyDb(), customerId, locationType);
        
        // Location type 1 is the origin, 3 is the destination
        switch (locationType) {
            case 1:
                setTitle("Origin");
                break;
            case 3:
                setTitle("Destination");
                break;
        }
        
        phoneNumberList = BusinessRules.getPhoneNumbersList(MMDatabaseHelper.getSurveyDb(), customerId, locationType);
        phoneNumberTypes = BusinessRules.getPhoneNumberTypes(MMDatabaseHelper.getSurveyDb());
        // Every load ends in a full redraw from the new lists.
        bindViews();
    }

    @Override
    protected void bindView() {
    }
    
    /**
     * Rebuilds the screen from locationList and phoneNumberList: first the addresses with their
     * add header in one card, then the phone card from loadPhones, then the button row. Clearing
     * locationItems first also detaches the reused phone card, which must have no parent before
     * loadPhones adds it again.
     */
    @SuppressWarnings("deprecation")
    private void bindViews() {
        // Populate the Addresses dynamically
        locationItems.removeAllViews();
        ScrollView scroll = findViewById(R.id.locationLayoutScrollView);
        scroll.setBackgroundColor(getResources().getColor(R.color.whiteish));

        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        LinearLayout addressesLayout = new LinearLayout(this);
        
        LayoutParams detailParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The same params object is reused for the address card and the button row, so both get
        // these margins.
        detailParams.setMargins(20, 20, 20, 10);
        addressesLayout.setBackgroundResource(R.drawable.bg_card);
        addressesLayout.setOrientation(LinearLayout.VERTICAL);
        
        // Draw addresses first
        for (Location location : locationList) {
            // Inflated without a parent, so the row's layout params come only from the
            // LinearLayout it is added to.
            LocationAddressView addressView = (LocationAddressView)inflater.inflate(R.layout.location_address_item_layout, null, false);
            String record1 = "";
            // -1 stays as the image for any type other than 1 or 3.
            int rImageId = -1;
            
            if (location.getLocationType() == 1 || location.getLocationType() == 3) {
                String message = "Press here to enter the ";
                message
                        += (location.getLocationType() == 1 ? "Origin" : "Destination")
                                + " address.";
                // A prompt replaces the address only when address1, city, state and zip are all
                // null or empty; address2 is not checked. For example, an origin with only zip
                // "12345" is not blank, and getAddressString shows it as ",   12345".
                if ((location.getAddress1() == null || location.getAddress1().length() == 0)
                        && (location.getCity() == null || location.getCity().length() == 0)
                        && (location.getState() == null || location.getState().length() == 0)
                        && (location.getZip() == null || location.getZip().length() == 0))
                    record1 = message;
                else {
                    record1 = getAddressString(location);
                }
                
                rImageId = (location.getLocationType() == 1 ? R.drawable.fb_origin : R.drawable.fb_destination);
            } else
                record1 = getAddressString(location);
            
            // Registering each row gives it the long-press menu built in onCreateContextMenu. The
            // tag set below is how that menu and EditLocationClick find the Location.
            registerForContextMenu(addressView);
            addressView.setValues(rImageId, record1);
            addressView.setOnClickListener(new EditLocationClick());
            addressView.setTag(location);
            addressView.setPadding(5, 5, 5, 5);
            addressesLayout.addView(addressView);
        }
        
        LocationHeaderView addHeader = (LocationHeaderView)inflater.inflate(R.layout.location_header, null, false);
        addHeader.setOnAddButtonClick(new AddLocationClick());
        addHeader.setHeaderText(R.string.AddressLabel);
        // Only allow adding addresses if the customer is not sourced from
        // the server and the driver is not a packer.
        addHeader.setEnableButton(!(lockFields || isPacker));
        addressesLayout.addView(addHeader);
        locationItems.addView(addressesLayout, detailParams);
        
        // Draw Phone numbers
        loadPhones();
        
        // Add buttons to bottom for users to take various actions
        View buttons = inflater.inflate(R.layout.location_buttons, null, false);
        locationItems.addView(buttons, detailParams);
     
        buttons.requestFocus();
    }
    
    /**
     * Add the phones to a linear layout so that they can be dynamically
     * loaded and removed depending on the view refresh needs of the user.
     */
    private void loadPhones() {
        // Phone rows are added to the phone card, followed by its header with the add button.
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutParams detailParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detailParams.setMargins(20, 10, 20, 0);

        
        if(phoneView == null) {
            phoneView = new LinearLayout(this);
            phoneView.setOrientation(LinearLayout.VERTICAL);
            phoneView.setBackgroundResource(R.drawable.bg_card);
        } else {
            phoneView.removeAllViews();
        }

        for (PhoneNumber phone : phoneNumberList) {
            // This local shadows the phoneView field, so inside the loop the field is reached as
            // this.phoneView; after the loop the plain name means the field again.
            LocationPhoneNumberView phoneView = (LocationPhoneNumberView)inflater.inflate(R.layout.phone_number_item, null, false);
            phoneView.setPhoneNumberTypes(phoneNumberTypes);
            phoneView.bindValues(phone);
            phoneView.setTag(phone);
            phoneView.setPadding(5, 5, 5, 5);
            // Locked customers can still view, call and text, but not edit.
            phoneView.setAllowEdit(!lockFields);
            registerForContextMenu(phoneView);
            // A row calls back onPrimaryPhoneChange when its primary flag changes, which saves and
            // redraws the whole screen.
            phoneView.setPrimaryPhoneNumberChangeListener(this);
            this.phoneView.addView(phoneView);
        }
        // The card is attached before its header is appended; the header still shows because it
        // becomes the last child of the attached card.
        locationItems.addView(phoneView, detailParams);

        // Add the phone header
        LocationHeaderView addHeader = (LocationHeaderView)inflater.inflate(R.layout.location_header, null, false);
        addHeader.setOnAddButtonClick(new AddPhoneClick());
        addHeader.setHeaderText(R.string.PhoneNumbersLabel);
        addHeader.setEnableButton(!lockFields);
        this.phoneView.addView(addHeader);
    }

    /**
     * Builds the multi-line address text. The name line appears only for types other than 1 and 3,
     * and a null name appends the text "null". address1 is added when non-null even if empty,
     * address2 only when non-empty, and the last line is always "city, state  zip" with nulls as
     * empty text. Example: a type other than 1 or 3 with name "Storage", address1 "10 A St", city
     * "Town", state "ST" and zip "12345" gives "Storage\n10 A St\nTown, ST  12345".
     */
    private String getAddressString(Location location) {
        StringBuilder record1 = new StringBuilder();
        if(location.getLocationType() != 3 && location.getLocationType() != 1) {
            record1.append(location.getName());
            record1.append("\n");
        }
        if (location.getAddress1() != null) {
            record1.append(location.getAddress1());
            record1.append("\n");
        }
        if (!(location.getAddress2() == null || location.getAddress2().length() == 0)) {
            record1.append(location.getAddress2());
            record1.append("\n");
        }
        String cityText = location.getCity() == null ? "" : location.getCity();
        String stateText = location.getState() == null ? "" : location.getState();
        String zipText = location.getZip() == null ? "" : location.getZip();
        record1.append(cityText).append(", ").append(stateText).append("  ").append(zipText);
        
        return record1.toString();
    }
    
    /**
     * Opens the editor for the tapped row's Location, read back from the view tag.
     */
    private class EditLocationClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Location location = (Location)view.getTag();
            editLocation(location.getLocationId(), location.getLocationType());
        }
    }
    
    private class AddLocationClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // A new location is an extra stop on the side this screen shows
            editLocation(-1L,
                    locationType == LocationType.ORIGIN ? LocationType.ORIGINEXTRASTOP : LocationType.DESTINATIONEXTRASTOP);
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Address rows get the inflated menu and phone rows a single added delete item. The chosen
        // row's data is stored in a field for applyMenuSelection.
        if(view instanceof LocationAddressView) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.location_context_menu, menu);
            selectedLocation = (Location)view.getTag();
            
            // do not allow the user to delete Origin and Destination Addresses.
            if(selectedLocation.isOrigin() || selectedLocation.isDestination())
                menu.findItem(R.id.DeleteAddressMenuItem).setVisible(false);
            
            menu.setHeaderTitle("Address Options");
        } else if(view instanceof LocationPhoneNumberView) {
            selectedPhoneNumber = (PhoneNumber)view.getTag();
            menu.setHeaderTitle(((PhoneNumber)view.getTag()).getPhoneNumber());
            menu.add(MENU_DELETE_PHONE_NUMBER, MENU_DELETE_PHONE_NUMBER, MENU_DELETE_PHONE_NUMBER ,"Delete Phone Number...");
        }
        super.onCreateContextMenu(menu, view, menuInfo);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A false result from applyMenuSelection falls through to the superclass handler.
        return applyMenuSelection(item) || super.onOptionsItemSelected(item);
    }
    
    /**
     * Handles the three context items. Editing an address opens the editor; deleting one removes
     * it from the database and the list and then redraws.
     */
    private boolean applyMenuSelection(MenuItem item) {
        if (item.getItemId() == R.id.EditAddressMenuItem) {
            editLocation(selectedLocation.getLocationId(), selectedLocation.getLocationType());
            return true;
        } else if (item.getItemId() == R.id.DeleteAddressMenuItem) {
            // Deletion is immediate, with no confirmation step.
            BusinessRules.deleteLocation(MMDatabaseHelper.getSurveyDb(), selectedLocation.getLocationId());
            
            // Delete from the screen's data, so the view can be refreshed
            locationList.remove(selectedLocation);
            bindViews();
            return true;
        } else if(item.getItemId() == MENU_DELETE_PHONE_NUMBER) {
            // Phones not yet saved carry id -1 and have no row to delete.
            if(selectedPhoneNumber.getPhoneId() != -1L) {
                // Delete the phone record from the database
                BusinessRules.deletePhoneNumber(MMDatabaseHelper.getSurveyDb(), selectedPhoneNumber.getPhoneId());
            }
            // Holds the list size before removal; after the decrement below it is the number of
            // phones left.
            int selectedPhoneIndex = phoneNumberList.size();
            // Only overwrite the entered number with an empty string if on the Origin page and only one number is present
            if(selectedPhoneIndex == 1 && locationType == 1) {
                phoneNumberList.get(0).setPhoneNumber(""); // Hold a spot until a new number is entered
            } else {
                phoneNumberList.remove(selectedPhoneNumber);
                
                // Example: three phones with the primary deleted leaves 2. Neither is primary, so
                // the first is promoted and saved.
                selectedPhoneIndex--;
                if(selectedPhoneIndex > 0) {
                    // If any numbers remain, confirm there is still a primary set.
                    boolean primarySet = false;
                    // primarySet is overwritten on each pass, but the loop stops at the first
                    // primary, so it ends true only if some remaining phone is primary.
                    for(int i = 0; i < selectedPhoneIndex; i ++) {
                        primarySet = phoneNumberList.get(i).isPrimary();
                        if(primarySet)
                            break;
                    }
                    // Set the first phone number to be the primary if a primary phone number could not be determined
                    if(!primarySet) {
                        PhoneNumber newPrimary = phoneNumberList.get(0);
                        // The local flag and the save-and-reload in onPrimaryPhoneChange happen
                        // only if the business rule reports success; otherwise the list is left
                        // with no primary.
                        if(BusinessRules.changePrimaryPhone(newPrimary.getCustomerId(), newPrimary.getPhoneId())) {
                            newPrimary.setIsPrimary(true);
                            onPrimaryPhoneChange(newPrimary); 
                        }
                    }
                }
            }
                
            // Redraws from the updated list; unsaved edits to other phones stay in memory.
            bindViews();
        }
        return false;
    }
    
    /**
     * Dynamically edits the location passed in via the ID and the type.
     * @param locationId
     * @param locationType
     */
    private void editLocation(long locationId, short locationType) {
        // A locationId of -1 is what AddLocationClick passes for a new address. The editor is a
        // separate activity, so this screen sees its changes only when its data is loaded again.
        Intent intent = new Intent(LocationActivity.this, EditAddressActivity.class).setAction(Intent.ACTION_INSERT_OR_EDIT);
        intent.putExtra("CustomerId", customerId);
        intent.putExtra("LocationId", locationId);
        intent.putExtra("LocationType", locationType);
        startActivity(intent);
    }

    private class AddPhoneClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            isNewPhoneAdded = true;
            
            // Attempt to find a different unused phone type
            PhoneNumberType found = null;
            // Picks the first type, in phoneNumberTypes order, that no listed phone uses; both
            // loops stop early once the answer is known. Example: types Home, Mobile and Work with
            // only a Home phone listed gives Mobile.
            for(int i = 0; i < phoneNumberTypes.size() && found == null; i ++) {
                boolean phoneInUse = false;
                for(int j = 0; j < phoneNumberList.size() && !phoneInUse; j ++) {
                    phoneInUse = phoneNumberTypes.get(i).getPhoneNumberTypeId() == phoneNumberList.get(j).getPhoneNumberTypeId();
                }
                
                if(!phoneInUse)
                    found = phoneNumberTypes.get(i);
            }
            if(found == null) {
                BusinessRules.showMessageBox(LocationActivity.this,
                        "New Phone Number",
                        "All phone number types have been added.  Please create additional phone number types to add more phone numbers for this location.");
            } else {
                // The new phone exists only in memory until saveData runs; the cast narrows the
                // type id to int.
                phoneNumberList.add(BusinessRules.getNewPhoneNumber(customerId, locationType, (int) found.getPhoneNumberTypeId()));
                // A phone added to an empty list is made primary from the start.
                if(phoneNumberList.size() == 1)
                    phoneNumberList.get(0).setIsPrimary(true);
                bindViews();
            }
        }
    }

    /**
     * Public with a single View argument, the shape an android:onClick handler needs. The button
     * sits two layouts below its LocationPhoneNumberView, so the casts depend on that nesting in
     * the row layout.
     */
    public void phoneNumberTypeButtonClick(View view) {
        // Toggle the alert dialog
        if ( phoneNumberTypeDialog != null && phoneNumberTypeDialog.isShowing() )
            phoneNumberTypeDialog.dismiss();
        // The launch does nothing while a picker is showing, so dismissing first lets it build a
        // fresh picker for this row.
        launchPhoneNumberTypeDialog(((LocationPhoneNumberView)((LinearLayout)view.getParent()).getParent()).getPhoneNumber());
    }

    public void smsPhoneNumberImageClick(View view) {
        // Three parent steps from the image reach its LocationPhoneNumberView; this depends on the
        // row layout's nesting.
        LocationPhoneNumberView phoneNumberView = (LocationPhoneNumberView)view.getParent().getParent().getParent();
        PhoneNumber phoneNumber = phoneNumberView.getPhoneNumber();
        // PHONE_TYPE_NONE means the device has no telephony radio, so a message is shown instead
        // of starting the smsto intent.
        if(((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
            BusinessRules.showMessageBox(this, "No SMS", "This device does not support sending SMS messages.");
        else
            this.startActivity(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + phoneNumber.getPhoneNumber())));
    }

    public void callPhoneNumberImageClick(View view) {
        LocationPhoneNumberView phoneNumberView = (LocationPhoneNumberView)view.getParent().getParent().getParent();
        PhoneNumber phoneNumber = phoneNumberView.getPhoneNumber();
        if(((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
            BusinessRules.showMessageBox(this, "No Phone", "This device does not support placing telephone calls.");
        else
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" +phoneNumber.getPhoneNumber())));
    }

    /**
     * Opens the photo gallery for this customer and side of the move.
     */
    public void managePhotosButtonClick(View view) {
        // The location type is passed as the id; image type 4 is a location picture
        Intent locationPictureIntent = new Intent(this, ImageGalleryActivity.class)
                .putExtra("CustomerId", customerId)
                .putExtra("id", (long) locationType)
                .putExtra("ImageType", ImageType.LOCATION);
        startActivity(locationPictureIntent);
    }

    @Override
    protected void saveData() {
        // Writes the whole in-memory phone list, including new phones and changed labels.
        BusinessRules.savePhoneNumberData(MMDatabaseHelper.getSurveyDb(), phoneNumberList);
    }

    // Saves the phone numbers and reloads the screen.
    @Override
    public void onPrimaryPhoneChange(PhoneNumber phoneNumber) {
        // Saving first keeps edits made on this screen, because getData replaces phoneNumberList
        // with what the database holds.
        saveData();
        getData();
        bindViews();
    }

    /**
     * Builds and shows the label picker for one phone. Tapping a label checks that no other phone
     * at this location uses it, then sets it on the phone and redraws. "Add New" switches to the
     * new-type dialog, and a long press on a custom label offers to hide it. The only database
     * write here is hiding a type.
     */
    private void launchPhoneNumberTypeDialog(final PhoneNumber phoneNumber) {
        // Does nothing while a picker is already showing.
        if (phoneNumberTypeDialog == null || !phoneNumberTypeDialog.isShowing()) {
            // Reload the phoneNumberTypes because they can change at any time.
            // But first find out if the phonetype is in the list of types;
            // if not, add it to the list.
            phoneNumberTypes = BusinessRules.getPhoneNumberTypes(MMDatabaseHelper.getSurveyDb());
            boolean foundType = false;
            for(PhoneNumberType type : phoneNumberTypes) {
                if(!foundType) {
                    if(type.getPhoneNumberTypeId() == phoneNumber.getPhoneNumberTypeId())
                        foundType = true;
                }
            }

            // When the reloaded list lacks the phone's current type, that type is fetched by id
            // and appended so the picker can still show it; a null result leaves the list as is.
            if(!foundType) {
                PhoneNumberType phoneNumberType = PhoneNumberTypeDao.getPhoneNumberType(MMDatabaseHelper.getSurveyDb(), phoneNumber.getPhoneNumberTypeId());
                if(phoneNumberType != null) {
                    phoneNumberType.setDescription(phoneNumberType.getDescription());
                    phoneNumberTypes.add(phoneNumberType);
                }
            }

            // Labels are copied in list order, so the row index and the long-press position map
            // back to phoneNumberTypes.
            final String[] displayPhoneNumberTypes = new String[phoneNumberTypes.size()];
            for (int count = 0; count < phoneNumberTypes.size(); count++)
                displayPhoneNumberTypes[count] = phoneNumberTypes.get(count).getDescription();

            // The anonymous subclass supplies the builder contents, the shown-dialog hook and the
            // state that onSaveInstanceState stores.
            phoneNumberTypeDialog = new MaintainAlertDialogHelper<PhoneNumber>(this, "Select Label", true, false) {

                @Override
                protected View.OnClickListener getOnSaveClickListener() {
                    return null;
                }

                @Override
                protected View.OnClickListener getOnNeutralClickListener() {
                    return null;
                }

                @Override
                protected View.OnClickListener getOnCancelClickListener() {
                    return null;
                }

                @Override
                protected void bindAlertDialog(AlertDialog alertDialog) {
                    // The dialog's list view is used only once the dialog is shown, so the
                    // long-press listener is attached in the show callback.
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            alertDialog.getListView().setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    final PhoneNumberType phoneNumberType = phoneNumberTypes.get(position);
                                    // The four built-in descriptions, compared without case,
                                    // cannot be hidden; long-pressing them does nothing, but the
                                    // press is still consumed.
                                    if(!phoneNumberType.getDescription().equalsIgnoreCase("Home") && !phoneNumberType.getDescription().equalsIgnoreCase("Mobile")
                                            && !phoneNumberType.getDescription().equalsIgnoreCase("Work") && !phoneNumberType.getDescription().equalsIgnoreCase("Other")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LocationActivity.this);
                                        builder.setTitle("Delete Phone Type?");
                                        builder.setMessage("This will delete phone type " + phoneNumberType.getDescription() + ". Do you want to continue?");
                                        builder.setNegativeButton("No", null);
                                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The type is hidden rather than deleted. The picker
                                                // is then dismissed and rebuilt from a fresh load of
                                                // types.
                                                PhoneNumberTypeDao.hidePhoneNumberType(MMDatabaseHelper.getSurveyDb(), phoneNumberType.getPhoneNumberTypeId());
                                                dismiss();
                                                launchPhoneNumberTypeDialog(phoneNumber);
                                            }
                                        });
                                        builder.show();
                                    }
                                    // Returning true consumes the long press, so it is not also
                                    // handled as a tap.
                                    return true;
                                }
                            });
                        }
                    });
                }

                @SuppressWarnings("null")
                @Override
                protected void bindAlertDialogBuilder(AlertDialog.Builder builder) {
                    // "Add New" closes the picker and opens the new-type dialog for the same phone
                    // with an empty field.
                    builder.setNeutralButton("Add New", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                            launchNewPhoneNumberTypeDialog(phoneNumber, null);
                        }
                    });
                    builder.setItems(displayPhoneNumberTypes, new AlertDialog.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // check to see if the type has been use before
                            for(PhoneNumber existingPhoneNumber : phoneNumberList) {
                                // The phone being edited is skipped (a saved one also by id; new
                                // phones all share id -1), so choosing its own
                                // current type again is allowed. If any other phone at this
                                // location already has the chosen type, the change is refused with
                                // a message.
                                if(phoneNumber != existingPhoneNumber && (phoneNumber.getPhoneId() == -1L || phoneNumber.getPhoneId() != existingPhoneNumber.getPhoneId())) { // if this phone equals the existing don't compare
                                    // Example: if another listed phone already has Mobile, picking
                                    // Mobile for a new phone (id -1) shows "Type Exists" and
                                    // leaves the phone unchanged.
                                    if(existingPhoneNumber.getPhoneNumberTypeId() == phoneNumberTypes.get(which).getPhoneNumberTypeId()) {
                                        BusinessRules.showMessageBox(
                                                LocationActivity.this,
                                                "Type Exists",
                                                "Phone type already exists for this location, please choose another or create a new type.");
                                        return;
                                    }
                                }
                            }

                            PhoneNumberType type = phoneNumberTypes.get(which);
                            // The id is narrowed to int, and the phone is flagged dirty for the
                            // later save.
                            phoneNumber.setPhoneNumberType((int) type.getPhoneNumberTypeId());
                            phoneNumber.setDirty(true);                        
                            // A picker reopened after a restart holds a copy of the phone; the copy
                            // takes the place of the listed phone with its id.
                            for (int i = 0; !phoneNumberList.contains(phoneNumber) && i < phoneNumberList.size(); i++)
                                if (phoneNumberList.get(i).getPhoneId() == phoneNumber.getPhoneId()) phoneNumberList.set(i, phoneNumber);

                            // bindViews rebuilds the rows from phoneNumberList, so the new label
                            // shows once the list holds this instance.
                            bindViews();
                            dismiss();
                        }

                    });
                }

                @Override
                public PhoneNumber getMaintainData() {
                    return phoneNumber;
                }
            };
            phoneNumberTypeDialog.show();

        }
    }

    /**
     * Asks for a new type name for one phone, then returns to the picker for that phone.
     * newPhoneTypeIn restores text typed before a recreation; null or empty leaves the field
     * blank.
     */
    private void launchNewPhoneNumberTypeDialog(final PhoneNumber phoneNumber, final String newPhoneTypeIn) {
        // Does nothing while a new-type dialog is already showing.
        if(newPhoneNumberTypeDialog == null || !newPhoneNumberTypeDialog.isShowing()) {
            // Reload the phone number types.
            phoneNumberTypes = BusinessRules.getPhoneNumberTypes(MMDatabaseHelper.getSurveyDb());

            // Start a new dialog to get the new type description.
            newPhoneNumberTypeDialog = new MaintainAlertDialogHelper<Bundle>(this, "New Phone Type") {

                private EditText newPhoneType;

                @Override
                protected void bindAlertDialogBuilder(android.app.AlertDialog.Builder builder) {
                    // The field is created only when the builder is bound, so it is null before
                    // that; save and getMaintainData check for this.
                    newPhoneType = new EditText(LocationActivity.this);
                    // Capitalizes each word as it is typed.
                    newPhoneType.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    newPhoneType.setHint("New Phone Type");
                    if(!AndroidUtils.isStringNullOrEmpty(newPhoneTypeIn)) {
                        newPhoneType.setText(newPhoneTypeIn);
                    }
                    builder.setView(newPhoneType);

                }

                @Override
                protected View.OnClickListener getOnSaveClickListener() {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Save the new type to the database and launch
                            // phone type again passing the phone no back into
                            // the dialog.
                            if(newPhoneType == null) {
                                return;
                            }

                            // Surrounding spaces are dropped, so input of only spaces counts as
                            // empty.
                            String newType = newPhoneType.getText().toString().trim();
                            try {
                                if(AndroidUtils.isStringNullOrEmpty(newType)) {
                                    // The dialog stays open so a name can still be typed.
                                    Toast.makeText(LocationActivity.this, "A Phone Number Type must be entered to save.", Toast.LENGTH_SHORT).show();
                                } else {
                                    // If adding the type throws, the catch below only closes the
                                    // dialog, and the picker is not reopened.
                                    BusinessRules.addPhoneNumberType(newType);
                                    dismiss();

                                    // Reload the phone types so the new one can
                                    // be picked
                                    phoneNumberTypes = BusinessRules.getPhoneNumberTypes(MMDatabaseHelper.getSurveyDb());
                                    launchPhoneNumberTypeDialog(phoneNumber);
                                }
                            } catch (Exception e) {
                                dismiss();
                            }
                        }
                    };
                }

                @Override
                protected View.OnClickListener getOnCancelClickListener() {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Do not add a new type and return to the list
                            // already created.
                            dismiss();
                            // Returns to the picker for the same phone with the types loaded
                            // before this dialog opened.
                            launchPhoneNumberTypeDialog(phoneNumber);
                        }
                    };
                }

                @Override
                protected View.OnClickListener getOnNeutralClickListener() {
                    // Do not set
                    return null;
                }

                @Override
                protected void bindAlertDialog(AlertDialog alertDialog) {
                    // Do not set
                }

                @Override
                public Bundle getMaintainData() {
                    // Before the builder has run there is no text to keep, so null is returned and
                    // no new-type state is restored.
                    if(newPhoneType == null) {
                        return null;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("phoneNumber", phoneNumber);
                    bundle.putString("newPhoneType", newPhoneType.getText().toString());
                    return bundle;
                }
            };
            newPhoneNumberTypeDialog.show();
        }
    }
}
