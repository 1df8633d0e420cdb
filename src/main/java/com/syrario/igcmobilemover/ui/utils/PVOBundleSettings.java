package com.syrario.igcmobilemover.ui.utils;

import android.content.Intent;

import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;

/**
 * The Class PVOBundleSettings.
 */
public class PVOBundleSettings extends BaseActivitySettings {

    /** The Constant CUSTOMER_ID_KEY. */
    private static final String CUSTOMER_ID_KEY = "CustomerId";

    /** The Constant CUSTOMER_NAME_KEY. */
    private static final String CUSTOMER_NAME_KEY = "CUSTOMER_ID_KEY";

    /** The Constant IS_INVENTORY_COLLECT_KEY. */
    private static final String IS_INVENTORY_COLLECT_KEY = "IS_INVENTORY_COLLECT_KEY";

    /** The Constant PVOLOCATION_ID_KEY. */
    private static final String PVOLOCATION_ID_KEY = "PVOLOCATION_ID_KEY";

    /** The Constant PVOLOAD_ID_KEY. */
    private static final String PVOLOAD_ID_KEY = "PVOLOAD_ID_KEY";

    /** The Constant PVOUNLOAD_ID_KEY. */
    private static final String PVOUNLOAD_ID_KEY = "PVOUNLOAD_ID_KEY";

    /** The Constant ROOM_ID_KEY. */
    private static final String ROOM_ID_KEY = "RoomId";

    /** The Constant ROOM_NAME_KEY. */
    private static final String ROOM_NAME_KEY = "RoomName";

    /** The Constant REPORT_ID_KEY. */
    private static final String REPORT_ID_KEY = "REPORT_ID_KEY";

    /** The Constant REPORT_NAME_KEY. */
    private static final String REPORT_NAME_KEY = "REPORT_NAME_KEY";

    /** The Constant SIGNATURETYPE_ID_KEY. */
    private static final String SIGNATURETYPE_ID_KEY = "SIGNATURETYPE_ID_KEY";

    /** The Constant SIGNATURE_REQUIRED_KEY. */
    private static final String SIGNATURE_REQUIRED_KEY = "SIGNATURE_REQUIRED_KEY";

    /** The Constant ROOM_CONDITION_ID_KEY. */
    private static final String ROOM_CONDITION_ID_KEY = "ROOM_CONDITION_ID_KEY";

    /** The Constant ITEM_ID_KEY. */
    private static final String ITEM_ID_KEY = "ItemID";

    /** The Constant PVOITEM_ID_KEY. */
    private static final String PVOITEM_ID_KEY = "PVOITEM_ID_KEY";

    /** The Constant LOCATION_ID_KEY. */
    private static final String LOCATION_ID_KEY = "LOCATION_ID_KEY";

    /** The Constant ITEM_NAME_KEY. */
    private static final String ITEM_NAME_KEY = "ItemName";

    /** The Constant CARTON_CONTENT_ID_KEY. */
    private static final String CARTON_CONTENT_ID_KEY = "CARTON_CONTENT_ID_KEY";

    /** The Constant CARTON_CONTENT_IDS_KEY. */
    private static final String CARTON_CONTENT_IDS_KEY = "CARTON_CONTENT_IDS_KEY";

    /** The Constant CARTON_CONTENT_NAME_KEY. */
    private static final String CARTON_CONTENT_NAME_KEY = "CARTON_CONTENT_NAME_KEY";

    /** The Constant CARTON_CONTENT_FOR_HIDING_KEY. */
    private static final String CARTON_CONTENT_FOR_HIDING_KEY = "CARTON_CONTENT_FOR_HIDING_KEY";

    /** The Constant ITEM_HASEXCEPTIONS_KEY. */
    private static final String ITEM_HASEXCEPTIONS_KEY = "ITEM_HASEXCEPTIONS_KEY";

    /** The Constant CUBE_SHEET_ID_KEY. */
    private static final String CUBE_SHEET_ID_KEY = "CubeSheetId";

    /** The Constant DATA_SELECTION_KEY. */
    private static final String DATA_SELECTION_KEY = "DataSelection";

    /** The Constant IS_DELIVERY_KEY. */
    private static final String IS_DELIVERY_KEY = "IS_DELIVERY_KEY";

    /** The Constant IS_ORIGINTYPE_OTHERWISE_DESTINATION. */
    private static final String IS_ORIGINTYPE_OTHERWISE_DESTINATION = "IS_ORIGINTYPE_OTHERWISE_DESTINATION";

    /** The Constant DAMAGE_PREFERENCE_ID. */
    private static final String DAMAGE_PREFERENCE_ID = "DAMAGE_PREFERENCE_ID";

    /** The Constant QUICK_SCAN_QUANITY_ID. */
    private static final String QUICK_SCAN_QUANITY_ID = "QUICK_SCAN_QUANITY_ID";

    /** The Constant LOT_NUMBER_ID. */
    private static final String LOT_NUMBER_ID = "LOT_NUMBER_ID";

    /** The Constant STARTING_ITEM_NUMBER_ID. */
    private static final String STARTING_ITEM_NUMBER_ID = "STARTING_ITEM_NUMBER_ID";

    /** The Constant CARTON_CONTENT_YES_ID. */
    private static final String CARTON_CONTENT_YES_ID = "SCARTON_CONTENT_YES_ID";

    /** The Constant TAG_COLOR_ID. */
    private static final String TAG_COLOR_ID = "TAG_COLOR_ID";

    /** The Constant PVOITEMID_ARRAY_ID. */
    private static final String PVOITEMID_ARRAY_ID = "PVOITEMID_ARRAY_ID";

    /** The Constant USE_SCANNER_ID. */
    private static final String USE_SCANNER_ID = "USE_SCANNER_ID";

    /** The Constant QUICK_SCAN_MODE. */
    private static final String QUICK_SCAN_MODE = "QUICK_SCAN_MODE";

    /** The Constant HIDE_NEXT_ITEM. */
    private static final String HIDE_NEXT_ITEM = "HIDE_NEXT_ITEM";

    /** The Constant DESTINATION_DAMAGE. */
    private static final String DESTINATION_DAMAGE = "DESTINATION_DAMAGE";

    /** The Constant INITIAL_DATE. */
    private static final String INITIAL_DATE = "INITIAL_DATE";

    /** The Constant USE_DITTON. */
    private static final String USE_DITTON = "USE_DITTO";

    /** The Constant ITEM_NUMBER. */
    private static final String ITEM_NUMBER = "ITEM_NUMBER";

    /** The Constant CURRENT_LOT_SELECTED. */
    private static final String CURRENT_LOT_SELECTED = "CURRENT_LOT_SELECTED";

    /** The Constant IS_EDITING_LOCKED. */
    private static final String IS_EDITING_LOCKED = "IS_EDITING_LOCKED";

    /** The Constant IS_ROOM_SURVEYED. */
    private static final String IS_ROOM_SURVEYED = "IS_ROOM_SURVEYED";

    /** The Constant IS_CRATE. */
    private static final String IS_CRATE = "IS_CRATE";

    /** The Constant IS_VOIDING_TAG. */
    private static final String IS_VOIDING_TAG = "IS_VOIDING_TAG";

    /** The Constant IS_PVO_PACKERS_INV_SUMMARY. */
    private static final String IS_PVO_PACKERS_INV_SUMMARY = "IS_PVO_PACKERS_INV_SUMMARY";

    /** The Constant RIDER_DAMAGE. */
    private static final String RIDER_DAMAGE = "RIDER_DAMAGE";

    /** The Constant REPORT_NOTE_TYPE_ID. */
    private static final String REPORT_NOTE_TYPE_ID = "REPORT_NOTE_TYPE_ID";

    /** The Constant DOC_ENTRY_ID. */
    private static final String DOC_ENTRY_ID = "DOC_ENTRY_ID";

    /** The Constant DOC_LIBRARY_PATH. */
    private static final String DOC_LIBRARY_PATH = "DOC_LIBRARY_PATH";

    /** The Constant HIDE_DOC_LIBRARY_CUSTOMER_VIEW. */
    private static final String HIDE_DOC_LIBRARY_CUSTOMER_VIEW = "HIDE_DOC_LIBRARY_CUSTOMER_VIEW";

    /** The Constant IS_LAUNCH_BACKUP_ACTIVITY_FOR_ERROR. */
    private static final String IS_LAUNCH_BACKUP_ACTIVITY_FOR_ERROR = "IS_LAUNCH_BACKUP_ACTIVITY_FOR_ERROR";

    /** The Constant DO_SIGNATURE_UPDATE. */
    private static final String DO_SIGNATURE_UPDATE = "DO_SIGNATURE_UPDATE";

    /** The Constant RELOAD_REPORT_ON_RETURN. */
    private static final String RELOAD_REPORT_ON_RETURN = "RELOAD_REPORT_ON_RETURN";

    /** The Constant REQUIRES_UPLOAD_ON_RETURN. */
    private static final String REQUIRES_UPLOAD_ON_RETURN = "REQUIRES_UPLOAD_ON_RETURN";

    /** The Constant PVO_SIGNATURE_REFERENCE_ID. */
    private static final String PVO_SIGNATURE_REFERENCE_ID = "PVO_SIGNATURE_REFERENCE_ID";

    /** The Constant PVO_VEHICLE_ID. */
    private static final String PVO_VEHICLE_ID = "PVO_VEHICLE_ID";

    /** The Constant WIREFRAME_DAMAGE_ID. */
    private static final String WIREFRAME_DAMAGE_ID = "WIREFRAME_DAMAGE_ID";

    /** The Constant WIREFRAME_TYPE_ID. */
    private static final String WIREFRAME_TYPE_ID = "WIREFRAME_TYPE_ID";

    /** The Constant WIREFRAME_ANGLE_TYPE. */
    private static final String WIREFRAME_ANGLE_TYPE = "WIREFRAME_ANGLE_TYPE";

    /** The Constant WIREFRAME_IMAGE_ID. */
    private static final String WIREFRAME_IMAGE_ID = "WIREFRAME_IMAGE_ID";

    /** The Constant PRINTED_NAME. */
    private static final String PRINTED_NAME = "PRINTED_NAME";

    /** The Constant INVENTORY_TYPE_ID. */
    private static final String INVENTORY_TYPE_ID = "INVENTORY_TYPE_ID";

    /** The Constant PVO_BULKY_ITEM_ID. */
    private static final String PVO_BULKY_ITEM_ID = "PVO_BULKY_ITEM_ID";

    /** The Constant PVO_BULKY_ITEM. */
    private static final String PVO_BULKY_ITEM = "PVO_BULKY_ITEM";

    /** The Constant IS_AUTO_INVENTORY. */
    private static final String IS_AUTO_INVENTORY = "IS_AUTO_INVENTORY";

    /** The Constant IS_FROM_DAMAGE_ANNOTATIONS. */
    private static final String IS_FROM_DAMAGE_ANNOTATIONS = "IS_FROM_DAMAGE_ANNOTATIONS";

    /** The Constant IS_EXISTING_ITEM. */
    private static final String IS_EXISTING_ITEM = "IS_EXISTING_ITEM";

    /** The Constant PVO_NAV_ITEM. */
    private static final String PVO_NAV_ITEM = "PVO_NAV_ITEM";

    /**
     * Instantiates a new PVO bundle settings.
     *
     * @param intent
     *            the intent
     */
    public PVOBundleSettings(Intent intent) {
        // Every getter and setter reads and writes extras on the intent passed in here. Setters
        // change that intent in place.
        super(intent);
    }

    /**
     * Sets the PVO nav item.
     *
     * @param navItem
     *            the nav item
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setPVONavItem(PVONavItems navItem) {
        // The nav item goes under the plain PVO_NAV_ITEM key, not through generateBundleKey.
        // getPVONavItem reads it back as a Parcelable under that same key.
        getIntent().putExtra(PVO_NAV_ITEM, navItem);
        // Returns this so calls can be chained on one settings object.
        return this;
    }

    /**
     * Gets the PVO nav item.
     *
     * @return the PVO nav item
     */
    public PVONavItems getPVONavItem() {
        // getParcelableExtra returns null when nothing was stored, so this returns null rather
        // than throwing. A value of another type stored under this key makes the cast fail.
        return (PVONavItems) getIntent().getParcelableExtra(PVO_NAV_ITEM);
    }

    /**
     * Sets the customer id.
     *
     * @param customerID
     *            the customer id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setCustomerID(long customerID) {
        // Stored as a long; getCustomerID reads with getLongExtra, which gives the -1 default if
        // an int or other type sits under this key.
        getIntent().putExtra(generateBundleKey(CUSTOMER_ID_KEY), customerID);
        return this;
    }

    /**
     * Returns the LocationId.
     *
     * @return the location id
     */
    public long getLocationId() {
        // -1 when unset. This key is separate from PVOLOCATION_ID_KEY, so it is not the same value
        // as getPVOLocationID.
        return getIntent().getLongExtra(generateBundleKey(LOCATION_ID_KEY), -1);
    }

    /**
     * Sets the location id.
     *
     * @param locationId
     *            the new location id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setLocationId(long locationId) {
        // Written through generateBundleKey, the same way getLocationId reads it.
        getIntent().putExtra(generateBundleKey(LOCATION_ID_KEY), locationId);
        return this;
    }

    /**
     * Returns the customer id.
     *
     * @return the customer id
     */
    public long getCustomerID() {
        // -1 when no customer id was set. The stored value must be a long for getLongExtra to
        // return it.
        return getIntent().getLongExtra(generateBundleKey(CUSTOMER_ID_KEY), -1);
    }

    /**
     * Gets the customer name.
     *
     * @return the customer name
     */
    public String getCustomerName() {
        // Reads with the same constant as setCustomerName; null when no name was stored.
        return getIntent().getStringExtra(generateBundleKey(CUSTOMER_NAME_KEY));
    }

    /**
     * Sets the customer name.
     *
     * @param customerName
     *            the customer name
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setCustomerName(String customerName) {
        // The CUSTOMER_NAME_KEY string differs from the CUSTOMER_ID_KEY string, so name and id are
        // held under separate keys and do not overwrite each other.
        getIntent().putExtra(generateBundleKey(CUSTOMER_NAME_KEY), customerName);
        return this;
    }

    /**
     * Sets the flag for if the shipment is an inventory collect.
     *
     * @param isInventoryCollect
     *            the is inventory collect
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setIsInventoryCollect(boolean isInventoryCollect) {
        getIntent().putExtra(generateBundleKey(IS_INVENTORY_COLLECT_KEY), isInventoryCollect);
        return this;
    }

    /**
     * Returns if the shipment is an inventory collect or not.
     *
     * @return true, if is inventory collect
     */
    public boolean isInventoryCollect() {
        return getIntent().getBooleanExtra(generateBundleKey(IS_INVENTORY_COLLECT_KEY), false);
    }

    /**
     * Sets the flag for if the shipment is a delivery.
     *
     * @param isDelivery
     *            the is delivery
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setIsDelivery(boolean isDelivery) {
        getIntent().putExtra(generateBundleKey(IS_DELIVERY_KEY), isDelivery);
        return this;
    }

    /**
     * Returns if the shipment is a delivery or not.
     *
     * @return true, if is delivery
     */
    public boolean isDelivery() {
        return getIntent().getBooleanExtra(generateBundleKey(IS_DELIVERY_KEY), false);
    }

    /**
     * Sets the pVO location id.
     *
     * @param PVOLocationID
     *            the pVO location id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setPVOLocationID(long PVOLocationID) {
        getIntent().putExtra(generateBundleKey(PVOLOCATION_ID_KEY), PVOLocationID);
        return this;
    }

    /**
     * Gets the pVO location id.
     *
     * @return the pVO location id
     */
    public long getPVOLocationID() {
        // -1 when unset; kept apart from the LOCATION_ID_KEY value.
        return getIntent().getLongExtra(generateBundleKey(PVOLOCATION_ID_KEY), -1);
    }

    /**
     * Sets the pVO load id.
     *
     * @param pvoLoadID
     *            the pvo load id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setPVOLoadId(long pvoLoadID) {
        getIntent().putExtra(generateBundleKey(PVOLOAD_ID_KEY), pvoLoadID);
        return this;
    }

    /**
     * Gets the pVO load id.
     *
     * @return the pVO load id
     */
    public long getPVOLoadId() {
        // -1 when no load id was stored.
        return getIntent().getLongExtra(generateBundleKey(PVOLOAD_ID_KEY), -1);
    }

    /**
     * Sets the pVO un load id.
     *
     * @param pvoUnLoadID
     *            the pvo un load id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setPVOUnLoadId(long pvoUnLoadID) {
        getIntent().putExtra(generateBundleKey(PVOUNLOAD_ID_KEY), pvoUnLoadID);
        return this;
    }

    /**
     * Gets the pVO un load id.
     *
     * @return the pVO un load id
     */
    public long getPVOUnLoadId() {
        // -1 when no unload id was stored; load and unload ids live under separate keys.
        return getIntent().getLongExtra(generateBundleKey(PVOUNLOAD_ID_KEY), -1);
    }

    /**
     * Sets the room ID.
     *
     * @param roomId
     *            the room id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setRoomId(long roomId) {
        // Room id is stored under the plain ROOM_ID_KEY string, not a generateBundleKey result.
        // getRoomId must read with the same plain key; changing only one side makes the reader
        // miss the value.
        getIntent().putExtra(ROOM_ID_KEY, roomId);
        return this;
    }

    /**
     * Gets the room id.
     *
     * @return the room id
     */
    public long getRoomId() {
        // Uses the plain key to match setRoomId and returns -1 when no room id was put on the
        // intent.
        return getIntent().getLongExtra(ROOM_ID_KEY, -1);
    }

    /**
     * Sets the room name.
     *
     * @param roomName
     *            the room name
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setRoomName(String roomName) {
        // Plain key, not passed through generateBundleKey; getRoomName reads it the same way.
        getIntent().putExtra(ROOM_NAME_KEY, roomName);
        return this;
    }

    /**
     * Gets the room name.
     *
     * @return the room name
     */
    public String getRoomName() {
        // Plain key to match setRoomName; returns null when no room name was set.
        return getIntent().getStringExtra(ROOM_NAME_KEY);
    }

    /**
     * Sets the report id.
     *
     * @param reportID
     *            the report id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setReportId(int reportID) {
        // Stored as an int; getReportID uses getIntExtra, so the setter must keep the int type.
        getIntent().putExtra(generateBundleKey(REPORT_ID_KEY), reportID);
        return this;
    }

    /**
     * Gets the report id.
     *
     * @return the report id
     */
    public int getReportID() {
        // -1 when no report id was set, or when the value under the key is not an int.
        return getIntent().getIntExtra(generateBundleKey(REPORT_ID_KEY), -1);
    }

    /**
     * Sets the report name.
     *
     * @param reportName
     *            the report name
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setReportName(String reportName) {
        getIntent().putExtra(generateBundleKey(REPORT_NAME_KEY), reportName);
        return this;
    }

    /**
     * Gets the report name.
     *
     * @return the report name
     */
    public String getReportName() {
        // null when no report name was stored.
        return getIntent().getStringExtra(generateBundleKey(REPORT_NAME_KEY));
    }

    /**
     * Sets the signature id.
     *
     * @param signatureID
     *            the signature id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setSignatureId(short signatureID) {
        // The parameter is a short so that putExtra stores a short, the only type getShortExtra
        // reads. Widening it to int would make getSignaturetID always fall back to -1.
        getIntent().putExtra(generateBundleKey(SIGNATURETYPE_ID_KEY), signatureID);
        return this;
    }

    /**
     * Gets the signaturet id.
     *
     * @return the signaturet id
     */
    public short getSignaturetID() {
        // The value is stored as a short by setSignatureId, and getShortExtra only hands back a
        // stored short. A value put under this key as an int would come back here as the default
        // of -1.
        return getIntent().getShortExtra(generateBundleKey(SIGNATURETYPE_ID_KEY), (short) -1);
    }

    /**
     * Sets the signature required.
     *
     * @param signatureRequired
     *            the new signature required
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setSignatureRequired(boolean signatureRequired) {
        getIntent().putExtra(generateBundleKey(SIGNATURE_REQUIRED_KEY), signatureRequired);
        return this;
    }

    /**
     * Gets the SignatureRequired flag.
     *
     * @return the flag for SignatureRequired
     */
    public boolean getSignatureRequired() {
        // false when never set, so a signature is required only after an explicit
        // setSignatureRequired(true).
        return getIntent().getBooleanExtra(generateBundleKey(SIGNATURE_REQUIRED_KEY), false);
    }

    /**
     * Sets the room condition id.
     *
     * @param roomConditionID
     *            the room condition id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setRoomConditionId(long roomConditionID) {
        getIntent().putExtra(generateBundleKey(ROOM_CONDITION_ID_KEY), roomConditionID);
        return this;
    }

    /**
     * Gets the room conditionid.
     *
     * @return the room conditionid
     */
    public long getRoomConditionid() {
        // -1 when no room condition id was set.
        return getIntent().getLongExtra(generateBundleKey(ROOM_CONDITION_ID_KEY), -1);
    }

    /**
     * Sets the item id.
     *
     * @param itemID
     *            the item id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setItemId(long itemID) {
        // Item id uses the plain ITEM_ID_KEY string, unlike the PVO item id, which goes through
        // generateBundleKey. The two ids are therefore kept under separate keys.
        getIntent().putExtra(ITEM_ID_KEY, itemID);
        return this;
    }

    /**
     * Gets the itemid.
     *
     * @return the itemid
     */
    public long getItemid() {
        // Plain key to match setItemId; -1 when unset.
        return getIntent().getLongExtra(ITEM_ID_KEY, -1);
    }

    /**
     * Sets the pVO item id.
     *
     * @param PVOItemID
     *            the pVO item id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setPVOItemId(long PVOItemID) {
        getIntent().putExtra(generateBundleKey(PVOITEM_ID_KEY), PVOItemID);
        return this;
    }

    /**
     * Gets the pVO itemid.
     *
     * @return the pVO itemid
     */
    public long getPVOItemid() {
        // -1 when unset. This key goes through generateBundleKey, unlike the plain ITEM_ID_KEY.
        return getIntent().getLongExtra(generateBundleKey(PVOITEM_ID_KEY), -1);
    }

    /**
     * Sets the item name.
     *
     * @param itemName
     *            the item name
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setItemName(String itemName) {
        // Plain key, not passed through generateBundleKey; getItemName reads it the same way.
        getIntent().putExtra(ITEM_NAME_KEY, itemName);
        return this;
    }

    /**
     * Gets the item name.
     *
     * @return the item name
     */
    public String getItemName() {
        // Plain key to match setItemName; null when unset.
        return getIntent().getStringExtra(ITEM_NAME_KEY);
    }

    /**
     * Sets the CartonContentForHiding flag.
     *
     * @param CartonContentForHiding
     *            the new CartonContentForHiding
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setCartonContentForHiding(boolean CartonContentForHiding) {
        getIntent().putExtra(generateBundleKey(CARTON_CONTENT_FOR_HIDING_KEY), CartonContentForHiding);
        return this;
    }

    /**
     * Gets the CartonContentForHiding flag.
     *
     * @return the flag for CartonContentForHiding
     */
    public boolean getCartonContentForHiding() {
        // Defaults to true. An intent where setCartonContentForHiding was never called reads as
        // hiding on, unlike most flags here, which default to false.
        return getIntent().getBooleanExtra(generateBundleKey(CARTON_CONTENT_FOR_HIDING_KEY), true);
    }

    /**
     * Sets the carton content id.
     *
     * @param CartonContentID
     *            the carton content id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setCartonContentId(long CartonContentID) {
        getIntent().putExtra(generateBundleKey(CARTON_CONTENT_ID_KEY), CartonContentID);
        return this;
    }

    /**
     * Gets the cartoncontentid.
     *
     * @return the cartoncontentid
     */
    public long getCartonContentid() {
        // -1 when no single carton content id was set. The array form uses its own key and does
        // not feed this value.
        return getIntent().getLongExtra(generateBundleKey(CARTON_CONTENT_ID_KEY), -1);
    }

    /**
     * Sets the carton Content ids.
     *
     * @param CartonContentIDs
     *            the carton Content ids
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setCartonContentIds(long[] CartonContentIDs) {
        // Stores the array under its own key, separate from the single carton content id.
        getIntent().putExtra(generateBundleKey(CARTON_CONTENT_IDS_KEY), CartonContentIDs);
        return this;
    }

    /**
     * Gets the carton content ids.
     *
     * @return the carton content ids
     */
    public long[] getCartonContentIds() {
        // getLongArrayExtra returns null when no array was stored, so callers must handle null as
        // well as an empty array.
        return getIntent().getLongArrayExtra(generateBundleKey(CARTON_CONTENT_IDS_KEY));
    }

    /**
     * Sets the carton content name.
     *
     * @param cartonContentName
     *            the new carton content name
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setCartonContentName(String cartonContentName) {
        getIntent().putExtra(generateBundleKey(CARTON_CONTENT_NAME_KEY), cartonContentName);
        return this;
    }

    /**
     * Gets the carton content name.
     *
     * @return the carton content name
     */
    public String getCartonContentName() {
        // null when no carton content name was set.
        return getIntent().getStringExtra(generateBundleKey(CARTON_CONTENT_NAME_KEY));
    }

    /**
     * Sets the item has exceptions.
     *
     * @param hasExceptions
     *            the has exceptions
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setItemHasExceptions(boolean hasExceptions) {
        getIntent().putExtra(generateBundleKey(ITEM_HASEXCEPTIONS_KEY), hasExceptions);
        return this;
    }

    /**
     * Gets the flag for ItemHasExceptions.
     *
     * @return the flag of ItemHasExceptions
     */
    public boolean getItemHasExceptions() {
        // Defaults to true, so an item is treated as having exceptions unless
        // setItemHasExceptions(false) was called.
        return getIntent().getBooleanExtra(generateBundleKey(ITEM_HASEXCEPTIONS_KEY), true);
    }

    /**
     * Sets the cube sheet id.
     *
     * @param sheetId
     *            the sheet id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setCubeSheetId(long sheetId) {
        // Plain key, not passed through generateBundleKey; getCubeSheetId must use the same key.
        getIntent().putExtra(CUBE_SHEET_ID_KEY, sheetId);
        return this;
    }

    /**
     * Gets the cube sheet id.
     *
     * @return the cube sheet id
     */
    public long getCubeSheetId() {
        // Defaults to 0 rather than the -1 most ids here use. A caller testing for -1 will never
        // see "unset" from this getter.
        return getIntent().getLongExtra(CUBE_SHEET_ID_KEY, 0);
    }

    /**
     * Gets the room data selection.
     *
     * @return the room data selection
     */
    public int getRoomDataSelection() {
        // Plain key shared with setRoomDataSelection; defaults to 0 when nothing was stored.
        return getIntent().getIntExtra(DATA_SELECTION_KEY, 0);
    }

    /**
     * Sets the room data selection.
     *
     * @param dataSelection
     *            the new room data selection
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setRoomDataSelection(int dataSelection) {
        // Plain key, not passed through generateBundleKey, matching getRoomDataSelection.
        getIntent().putExtra(DATA_SELECTION_KEY, dataSelection);
        return this;
    }

    /**
     * Sets the flag for is Origin
     *
     * @param isOrigin
     *            the is origin
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setIsOrigin(boolean isOrigin) {
        // false here means destination; getIsOrigin reads an unset key as true.
        getIntent().putExtra(generateBundleKey(IS_ORIGINTYPE_OTHERWISE_DESTINATION), isOrigin);
        return this;
    }

    /**
     * Gets the flag for isOrigin.
     *
     * @return the flag for isOrigin
     */
    public boolean getIsOrigin() {
        // Defaults to true, so a missing flag means origin. Only an explicit false selects
        // destination, as the key name implies.
        return getIntent().getBooleanExtra(generateBundleKey(IS_ORIGINTYPE_OTHERWISE_DESTINATION), true);
    }

    /**
     * Sets the damage preference.
     *
     * @param preference
     *            the preference
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setDamagePreference(int preference) {
        getIntent().putExtra(generateBundleKey(DAMAGE_PREFERENCE_ID), preference);
        return this;
    }

    /**
     * Gets the damage preference.
     *
     * @return the damage preference
     */
    public int getDamagePreference() {
        // -1 when no damage preference was stored.
        return getIntent().getIntExtra(generateBundleKey(DAMAGE_PREFERENCE_ID), -1);
    }

    /**
     * Sets the quick scan quantity.
     *
     * @param quantity
     *            the new quick scan quantity
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setQuickScanQuantity(int quantity) {
        getIntent().putExtra(generateBundleKey(QUICK_SCAN_QUANITY_ID), quantity);
        return this;
    }

    /**
     * Gets the quick scan quantity.
     *
     * @return the quick scan quantity
     */
    public int getQuickScanQuantity() {
        // -1 when no quick scan quantity was stored; 0 can only come from an explicit set.
        return getIntent().getIntExtra(generateBundleKey(QUICK_SCAN_QUANITY_ID), -1);
    }

    /**
     * Sets the lot number.
     *
     * @param lotNumber
     *            the new lot number
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setLotNumber(String lotNumber) {
        getIntent().putExtra(generateBundleKey(LOT_NUMBER_ID), lotNumber);
        return this;
    }

    /**
     * Gets the lot number.
     *
     * @return the lot number
     */
    public String getLotNumber() {
        // Lot number is kept as a String, so getStringExtra returns null when unset rather than a
        // numeric default.
        return getIntent().getStringExtra(generateBundleKey(LOT_NUMBER_ID));
    }

    /**
     * Sets the start item number.
     *
     * @param startItemNumber
     *            the new start item number
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setStartItemNumber(String startItemNumber) {
        getIntent().putExtra(generateBundleKey(STARTING_ITEM_NUMBER_ID), startItemNumber);
        return this;
    }

    /**
     * Gets the start item number.
     *
     * @return the start item number
     */
    public String getStartItemNumber() {
        // Stored as a String; null when unset.
        return getIntent().getStringExtra(generateBundleKey(STARTING_ITEM_NUMBER_ID));
    }

    /**
     * Sets the carton contents
     *
     * @param hasCartonContents
     *            the new carton contents
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setHasCartonContents(boolean hasCartonContents) {
        // The stored key string is "SCARTON_CONTENT_YES_ID", not the constant's name. Setter and
        // getter match because both use the constant.
        getIntent().putExtra(generateBundleKey(CARTON_CONTENT_YES_ID), hasCartonContents);
        return this;
    }

    /**
     * Gets the carton contents flag.
     *
     * @return the carton contents flag
     */
    public boolean getHasCartonContents() {
        // false when never set.
        return getIntent().getBooleanExtra(generateBundleKey(CARTON_CONTENT_YES_ID), false);
    }

    /**
     * Sets the tag color id
     *
     * @param tagColorId
     *            the new tag color id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setTagColorID(long tagColorId) {
        getIntent().putExtra(generateBundleKey(TAG_COLOR_ID), tagColorId);
        return this;
    }

    /**
     * Gets the tag color id.
     *
     * @return the tag color id
     */
    public long getTagColorID() {
        // Stored and read as a long; -1 when unset.
        return getIntent().getLongExtra(generateBundleKey(TAG_COLOR_ID), -1);
    }

    /**
     * Sets the pvo item ids.
     *
     * @param pvoItemIds
     *            the new pvo item id array
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setPVOItemIdArray(long[] pvoItemIds) {
        // Stored under its own key, separate from the single PVO item id.
        getIntent().putExtra(generateBundleKey(PVOITEMID_ARRAY_ID), pvoItemIds);
        return this;
    }

    /**
     * Gets the item ids.
     *
     * @return the item ids
     */
    public long[] getPVOItemIdArray() {
        // null when no array was stored.
        return getIntent().getLongArrayExtra(generateBundleKey(PVOITEMID_ARRAY_ID));
    }

    /**
     * Sets the use scanner
     *
     * @param useScanner
     *            the new use scanner flag
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setUseScanner(boolean useScanner) {
        getIntent().putExtra(generateBundleKey(USE_SCANNER_ID), useScanner);
        return this;
    }

    /**
     * Gets the use scanner flag.
     *
     * @return the use scanner flag
     */
    public boolean getUseScanner() {
        return getIntent().getBooleanExtra(generateBundleKey(USE_SCANNER_ID), false);
    }

    /**
     * Sets the quick scan mode
     *
     * @param quickScanMode
     *            the new quick scan mode
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setQuickScanMode(boolean quickScanMode) {
        getIntent().putExtra(generateBundleKey(QUICK_SCAN_MODE), quickScanMode);
        return this;
    }

    /**
     * Gets the quick scan mode.
     *
     * @return the quick scan mode
     */
    public boolean getQuickScanMode() {
        return getIntent().getBooleanExtra(generateBundleKey(QUICK_SCAN_MODE), false);
    }

    /**
     * Sets the hide next item
     *
     * @param hideNextItem
     *            the new flag to control if the next item is to be hidden
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setHideNextItem(boolean hideNextItem) {
        getIntent().putExtra(generateBundleKey(HIDE_NEXT_ITEM), hideNextItem);
        return this;
    }

    /**
     * Gets the hide next item
     *
     * @return the hide next item
     */
    public boolean getHideNextItem() {
        return getIntent().getBooleanExtra(generateBundleKey(HIDE_NEXT_ITEM), false);
    }

    /**
     * Sets destination damage flag
     *
     * @param isDestinationDamage
     *            the new flag for destination damage
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setIsDestinationDamage(boolean isDestinationDamage) {
        getIntent().putExtra(generateBundleKey(DESTINATION_DAMAGE), isDestinationDamage);
        return this;
    }

    /**
     * Gets destination damage flag
     *
     * @return the flag for destination damage
     */
    public boolean getIsDestinationDamage() {
        return getIntent().getBooleanExtra(generateBundleKey(DESTINATION_DAMAGE), false);
    }

    /**
     * Sets the initial date
     *
     * @param initialDate
     *            the new initial date
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setInitialDate(String initialDate) {
        getIntent().putExtra(generateBundleKey(INITIAL_DATE), initialDate);
        return this;
    }

    /**
     * Gets the initial date
     *
     * @return the initial date
     */
    public String getInitalDate() {
        // The date is passed as a String and returned unparsed; null when unset.
        return getIntent().getStringExtra(generateBundleKey(INITIAL_DATE));
    }

    /**
     * Sets use ditto
     *
     * @param useDitto
     *            the new use ditto
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setUseDitto(boolean useDitto) {
        // The key string is "USE_DITTO", not the constant's name. Lookups go by the string value,
        // so setter and getter must both keep using this constant.
        getIntent().putExtra(generateBundleKey(USE_DITTON), useDitto);
        return this;
    }

    /**
     * Gets use ditto
     *
     * @return the use ditto
     */
    public boolean getUseDitto() {
        return getIntent().getBooleanExtra(generateBundleKey(USE_DITTON), false);
    }

    /**
     * Sets the item number
     *
     * @param itemNumber
     *            the new item number
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setItemNumber(String itemNumber) {
        getIntent().putExtra(generateBundleKey(ITEM_NUMBER), itemNumber);
        return this;
    }

    /**
     * Gets the item number
     *
     * @return the item number
     */
    public String getItemNumber() {
        // Kept as a String; null when unset.
        return getIntent().getStringExtra(generateBundleKey(ITEM_NUMBER));
    }

    /**
     * Sets the current lot selected
     *
     * @param currentLotSelected
     *            the new current lot selected
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setCurrentLotSelected(String currentLotSelected) {
        // A null stored here reads back as "" through getCurrentLotselectedr.
        getIntent().putExtra(generateBundleKey(CURRENT_LOT_SELECTED), currentLotSelected);
        return this;
    }

    /**
     * Gets the current lot selected
     *
     * @return the current lot selected, or an empty string if none is set
     */
    public String getCurrentLotselectedr() {
        // getStringExtra returns null when the key is absent; the check below turns that into an
        // empty string.
        String value = getIntent().getStringExtra(generateBundleKey(CURRENT_LOT_SELECTED));
        if (value == null)
            return "";

        // This getter never returns null. Callers cannot tell "never set" apart from an empty
        // string that was stored on purpose.
        return value;

    }

    /**
     * Sets if editing is locked
     *
     * @param lockEditing
     *            the new lock editing
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setLockEditing(boolean lockEditing) {
        getIntent().putExtra(generateBundleKey(IS_EDITING_LOCKED), lockEditing);
        return this;
    }

    /**
     * Gets if editing is locked
     *
     * @return the flag if editing is locked
     */
    public boolean getLockEditing() {
        return getIntent().getBooleanExtra(generateBundleKey(IS_EDITING_LOCKED), false);
    }

    /**
     * Sets is the flag if the room is surveyed
     *
     * @param isSurveyed
     *            the new flag if the room is surveyed
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setIsRoomSurveyed(boolean isSurveyed) {
        getIntent().putExtra(generateBundleKey(IS_ROOM_SURVEYED), isSurveyed);
        return this;
    }

    /**
     * Gets the flag if the room is surveyed.
     *
     * @return the flag if the room is surveyed
     */
    public boolean isRoomSurveyed() {
        // false when the flag was never set.
        return getIntent().getBooleanExtra(generateBundleKey(IS_ROOM_SURVEYED), false);
    }

    /**
     * Sets is the flag if it is crate
     *
     * @param isCrate
     *            the new flag if it is crate
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setIsCrate(boolean isCrate) {
        getIntent().putExtra(generateBundleKey(IS_CRATE), isCrate);
        return this;
    }

    /**
     * Gets the flag if it is crate.
     *
     * @return the flag if it is crate
     */
    public boolean getIsCrate() {
        return getIntent().getBooleanExtra(generateBundleKey(IS_CRATE), false);
    }

    /**
     * Sets is the flag if it is voiding tag
     *
     * @param isVoidingTag
     *            the new flag if it is voiding tag
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setIsVoidingTag(boolean isVoidingTag) {
        getIntent().putExtra(generateBundleKey(IS_VOIDING_TAG), isVoidingTag);
        return this;
    }

    /**
     * Gets the flag if it is voiding tag
     *
     * @return the flag if it is voiding tag
     */
    public boolean getIsVoidingTag() {
        return getIntent().getBooleanExtra(generateBundleKey(IS_VOIDING_TAG), false);
    }

    /**
     * Sets is PVO Packer Inventory Summary
     *
     * @param isPVOPackersInvSummary
     *            the new flag if this is PVO Packer Inventory Summary
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setIsPVOPackersInvSummary(boolean isPVOPackersInvSummary) {
        getIntent().putExtra(generateBundleKey(IS_PVO_PACKERS_INV_SUMMARY), isPVOPackersInvSummary);
        return this;
    }

    /**
     * Gets the flag if it is PVO Packer Inventory Summary
     *
     * @return the flag if it is PVO Packer Inventory Summary
     */
    public boolean getIsPVOPackersInvSummary() {
        return getIntent().getBooleanExtra(generateBundleKey(IS_PVO_PACKERS_INV_SUMMARY), false);
    }

    /**
     * Sets is the flag if it is rider damage
     *
     * @param isRiderDamage
     *            the new flag if it is rider damage
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setIsRiderDamage(boolean isRiderDamage) {
        getIntent().putExtra(generateBundleKey(RIDER_DAMAGE), isRiderDamage);
        return this;
    }

    /**
     * Gets the flag if it is rider damage
     *
     * @return the flag if it is rider damage
     */
    public boolean getIsRiderDamage() {
        return getIntent().getBooleanExtra(generateBundleKey(RIDER_DAMAGE), false);
    }

    /**
     * Sets the report note type id
     *
     * @param reportNoteTypeId
     *            the report note type id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setReportNoteTypeId(int reportNoteTypeId) {
        getIntent().putExtra(generateBundleKey(REPORT_NOTE_TYPE_ID), reportNoteTypeId);
        return this;
    }

    /**
     * Gets the report note type id
     *
     * @return the report note type id
     */
    public int getReportNoteTypeId() {
        // -1 when no report note type was stored.
        return getIntent().getIntExtra(generateBundleKey(REPORT_NOTE_TYPE_ID), -1);
    }

    /**
     * Gets the document library path.
     *
     * @return the path
     */
    public String getDocLibraryPath() {
        // null when no path was stored.
        return getIntent().getStringExtra(generateBundleKey(DOC_LIBRARY_PATH));
    }

    /**
     * Sets the doc library path.
     *
     * @param path
     *            the doc library path
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setDocLibraryPath(String path) {
        getIntent().putExtra(generateBundleKey(DOC_LIBRARY_PATH), path);
        return this;
    }

    /**
     * Gets the document library entry id.
     *
     * @return the document entry id
     */
    public int getDocEntryID() {
        // Stored and read as an int; -1 when unset.
        return getIntent().getIntExtra(generateBundleKey(DOC_ENTRY_ID), -1);
    }

    /**
     * Sets the doc library document entry id.
     *
     * @param docEntryID
     *            the document entry id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setDocEntryID(int docEntryID) {
        getIntent().putExtra(generateBundleKey(DOC_ENTRY_ID), docEntryID);
        return this;
    }

    /**
     * Gets hide document library customer view
     *
     * @return the flag for hiding the document library customer view
     */
    public boolean getHideDocLibraryCustomerView() {
        // false when never set, so the customer view shows unless it is hidden explicitly.
        return getIntent().getBooleanExtra(generateBundleKey(HIDE_DOC_LIBRARY_CUSTOMER_VIEW), false);
    }

    /**
     * Sets hide document library customer view
     *
     * @param value
     *            the value
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setHideDocLibraryCustomerView(boolean value) {
        getIntent().putExtra(generateBundleKey(HIDE_DOC_LIBRARY_CUSTOMER_VIEW), value);
        return this;
    }

    /**
     * Gets launch backup activity for error
     *
     * @return the flag for launching the backup activity for error
     */
    public boolean getIsLaunchBackupActivityForError() {
        // false when never set.
        return getIntent().getBooleanExtra(generateBundleKey(IS_LAUNCH_BACKUP_ACTIVITY_FOR_ERROR), false);
    }

    /**
     * Sets launch backup activity for error
     *
     * @param value
     *            the value
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setIsLaunchBackupActivityForError(boolean value) {
        getIntent().putExtra(generateBundleKey(IS_LAUNCH_BACKUP_ACTIVITY_FOR_ERROR), value);
        return this;
    }

    /**
     * Sets do signature update
     *
     * @param doSignatureUpdate
     *            the new flag to know if a signature update is required
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setDoSignatureUpdate(boolean doSignatureUpdate) {
        getIntent().putExtra(generateBundleKey(DO_SIGNATURE_UPDATE), doSignatureUpdate);
        return this;
    }

    /**
     * Gets if a signature update is required
     *
     * @return the flag for if a signature update is required
     */
    public boolean getDoSignatureUpdate() {
        // false unless setDoSignatureUpdate(true) was called.
        return getIntent().getBooleanExtra(generateBundleKey(DO_SIGNATURE_UPDATE), false);
    }

    /**
     * Sets the reports should be reloaded on return
     *
     * @param value
     *            the value
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setReloadReportsOnReturn(boolean value) {
        getIntent().putExtra(generateBundleKey(RELOAD_REPORT_ON_RETURN), value);
        return this;
    }

    /**
     * Gets flag for the reports should be reloaded on return
     *
     * @return the flag for if the reports should be reloaded on return
     */
    public boolean getReloadReportsOnReturn() {
        // false when never set.
        return getIntent().getBooleanExtra(generateBundleKey(RELOAD_REPORT_ON_RETURN), false);
    }

    /**
     * Sets the SignatureReferenceID
     *
     * @param value
     *            the signature reference id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setSignatureReferenceID(long value) {
        getIntent().putExtra(generateBundleKey(PVO_SIGNATURE_REFERENCE_ID), value);
        return this;
    }

    /**
     * Gets the SignatureReferenceID
     *
     * @return the signature reference id
     */
    public long getSignatureReferenceID() {
        // Stored and read as a long; -1 when unset.
        return getIntent().getLongExtra(generateBundleKey(PVO_SIGNATURE_REFERENCE_ID), -1);
    }

    /**
     * Gets the vehicle id
     *
     * @return the vehicle id
     */
    public int getPVOVehicleID() {
        // Stored and read as an int, unlike most other ids here, which are longs. The setter must
        // keep int for getIntExtra to find the value.
        return getIntent().getIntExtra(generateBundleKey(PVO_VEHICLE_ID), -1);
    }

    /**
     * Sets the vehicle id
     *
     * @param id
     *            the id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setPVOVehicleID(int id) {
        getIntent().putExtra(generateBundleKey(PVO_VEHICLE_ID), id);
        return this;
    }

    /**
     * Gets the wireframe damage id
     *
     * @return the wireframe damage id
     */
    public int getWireframeDamageID() {
        // -1 when no wireframe damage id was set.
        return getIntent().getIntExtra(generateBundleKey(WIREFRAME_DAMAGE_ID), -1);
    }

    /**
     * Sets the wireframe damage id.
     *
     * @param id
     *            the id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setWireframeDamageID(int id) {
        getIntent().putExtra(generateBundleKey(WIREFRAME_DAMAGE_ID), id);
        return this;
    }

    /**
     * Returns the wireframe type id
     *
     * @return the wireframe type id
     */
    public int getWireframeTypeID() {
        // -1 when no wireframe type was set.
        return getIntent().getIntExtra(generateBundleKey(WIREFRAME_TYPE_ID), -1);
    }

    /**
     * Sets the wireframe type id
     *
     * @param id
     *            the id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setWireframeTypeID(int id) {
        getIntent().putExtra(generateBundleKey(WIREFRAME_TYPE_ID), id);
        return this;
    }

    /**
     * Returns the wireframe angle id
     *
     * @return the wireframe angle id
     */
    public int getWireframeAngle() {
        // Returns an int angle id, -1 when unset.
        return getIntent().getIntExtra(generateBundleKey(WIREFRAME_ANGLE_TYPE), -1);
    }

    /**
     * Sets the wireframe angle id
     *
     * @param id
     *            the id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setWireframeAngle(int id) {
        getIntent().putExtra(generateBundleKey(WIREFRAME_ANGLE_TYPE), id);
        return this;
    }

    /**
     * Returns the wireframe image id
     *
     * @return the wireframe image id
     */
    public int getWireframeImageID() {
        // -1 when no wireframe image id was set.
        return getIntent().getIntExtra(generateBundleKey(WIREFRAME_IMAGE_ID), -1);
    }

    /**
     * Sets the wireframe image id
     *
     * @param id
     *            the id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setWireframeImageID(int id) {
        getIntent().putExtra(generateBundleKey(WIREFRAME_IMAGE_ID), id);
        return this;
    }

    /**
     * Returns the value from printed name field
     *
     * @return the value from printed name field
     */
    public String getPrintedName() {
        // null when no printed name was stored.
        return getIntent().getStringExtra(generateBundleKey(PRINTED_NAME));
    }

    /**
     * Sets the print name field value
     *
     * @param name
     *            the printed name value
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setPrintedName(String name) {
        getIntent().putExtra(generateBundleKey(PRINTED_NAME), name);
        return this;
    }

    /**
     * Returns the inventory type id
     *
     * @return the inventory type id
     */
    public int getInventoryTypeId() {
        // Stored and read as an int; -1 when unset.
        return getIntent().getIntExtra(generateBundleKey(INVENTORY_TYPE_ID), -1);
    }

    /**
     * Sets the inventory type id
     *
     * @param id
     *            the id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setInventoryTypeId(int id) {
        getIntent().putExtra(generateBundleKey(INVENTORY_TYPE_ID), id);
        return this;
    }

    /**
     * Returns the BulkyInventoryItem id
     *
     * @return the BulkyInventoryItem id
     */
    public long getPVOBulkyItemID() {
        // -1 when unset. This id is held apart from the parcelled bulky item below, so the two can
        // disagree.
        return getIntent().getLongExtra(generateBundleKey(PVO_BULKY_ITEM_ID), -1);
    }

    /**
     * Sets the BulkyInventoryItem id
     *
     * @param id
     *            the id
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setPVOBulkyItemID(long id) {
        getIntent().putExtra(generateBundleKey(PVO_BULKY_ITEM_ID), id);
        return this;
    }

    /**
     * Gets the PVO bulky inventory item.
     *
     * @return the PVO bulky inventory item
     */
    public PVOBulkyInventoryItem getPVOBulkyInventoryItem() {
        // getParcelableExtra returns null when nothing was stored under the key. The cast fails if
        // a different Parcelable type was put there.
        return (PVOBulkyInventoryItem) getIntent().getParcelableExtra(generateBundleKey(PVO_BULKY_ITEM));
    }

    /**
     * Sets the PVO bulky inventory item.
     *
     * @param pvoBulkyInventoryItem
     *            the pvo bulky inventory item
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setPVOBulkyInventoryItem(PVOBulkyInventoryItem pvoBulkyInventoryItem) {
        // Stored under a generateBundleKey key, unlike the nav item, which uses its plain key.
        getIntent().putExtra(generateBundleKey(PVO_BULKY_ITEM), pvoBulkyInventoryItem);

        return this;
    }

    /**
     * Gets the flag for auto inventory
     *
     * @return the flag for auto inventory
     */
    public boolean getIsAutoInventory() {
        // false when the flag was never set.
        return getIntent().getBooleanExtra(generateBundleKey(IS_AUTO_INVENTORY), false);
    }

    /**
     * Sets true for auto inventory
     *
     * @param isAutoInventory
     *            the flag for auto inventory
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setIsAutoInventory(boolean isAutoInventory) {
        getIntent().putExtra(generateBundleKey(IS_AUTO_INVENTORY), isAutoInventory);
        return this;
    }

    /**
     * Gets the flag for if it comes from damage annotations.
     *
     * @return the flag is from damage annotations
     */
    public boolean getIsFromDamageAnnotations() {
        // false when the flag was never set.
        return getIntent().getBooleanExtra(generateBundleKey(IS_FROM_DAMAGE_ANNOTATIONS), false);
    }

    /**
     * Sets the flag for if it comes from damage annotations.
     *
     * @param isFromDamageAnnotations
     *            the flag is from damage annotations
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setIsFromDamageAnnotations(boolean isFromDamageAnnotations) {
        getIntent().putExtra(generateBundleKey(IS_FROM_DAMAGE_ANNOTATIONS), isFromDamageAnnotations);
        return this;
    }

    /**
     * Gets the flag for if a new item is added or existing item
     *
     * @return the flag for existing
     */
    public boolean getIsExistingItem() {
        // false when unset, so an item counts as new unless setIsExistingItem(true) was called.
        return getIntent().getBooleanExtra(generateBundleKey(IS_EXISTING_ITEM), false);
    }

    /**
     * Sets the flag for if it is an existing item.
     *
     * @param isExistingItem
     *            the existing item
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setIsExistingItem(boolean isExistingItem) {
        getIntent().putExtra(generateBundleKey(IS_EXISTING_ITEM), isExistingItem);
        return this;
    }

    /**
     * Sets the flag requires upload on return
     *
     * @param requiresUploadOnReturn
     *            the new flag if it requires upload on return
     * @return the PVO bundle settings
     */
    public PVOBundleSettings setRequiresUploadOnReturn(boolean requiresUploadOnReturn) {
        getIntent().putExtra(generateBundleKey(REQUIRES_UPLOAD_ON_RETURN), requiresUploadOnReturn);
        return this;
    }

    /**
     * Gets the flag requires upload on return
     *
     * @return the flag for if it requires upload on return
     */
    public boolean getRequiresUploadOnReturn() {
        // false when never set.
        return getIntent().getBooleanExtra(generateBundleKey(REQUIRES_UPLOAD_ON_RETURN), false);
    }

    /** The Constant Tag. */
    public static final String Tag = "PVOLocationsListSettings";

    /**
     * Gets the settings name.
     *
     * @return the settings name
     */
    @Override
    public String getSettingsName() {
        // Reports the fixed Tag string "PVOLocationsListSettings" as this settings object's name.
        return Tag;
    }
}
