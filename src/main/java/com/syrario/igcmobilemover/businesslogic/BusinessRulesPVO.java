/*
 * Routes most PVO reads and writes to data-access classes, using either the shared survey database
 * from MMDatabaseHelper.getSurveyDb() or one the caller supplies, and picks insert or update from
 * each model's isNew() flag. Lookups of navigation, report, e-sign and bulky data open Pricing.db
 * read-only for a single call and close it in a finally block. Saves of inventory items and origin
 * room conditions first find the load's customer and set a change-tracking dirty flag for that
 * customer. A few static fields keep state for the whole process: a navigation-item cache keyed by
 * customer, the last packer initials, a filter segment, a carton-content list and two public
 * flags. The file also holds bitmap helpers that write signature and image files, read them back,
 * crop empty edges and find black-pixel bounds, plus a blocking network probe.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.dataaccess.pricing.PVOBulkyEntryDao;
import com.syrario.igcmobilemover.dataaccess.pricing.PVONavDao;
import com.syrario.igcmobilemover.dataaccess.pricing.PVOWireframeTypesDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyInventoryItemDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOCartonContentsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOChangeTrackingDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOColorsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODescriptionsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODestinationRoomConditionsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODriverDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOFloorTypeDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOHighValueInitialsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryCartonContentsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryDamageDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryDataDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryItemsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOItemCommentsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOItemDamageDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOItemLocationsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOLoadDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOLoadTypesDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOLocationsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOPackTypesDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReceivableItemCommentsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReceivableItemsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReportDataEntriesDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReportDataSectionsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReportNotesDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVORoomConditionsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVORoomFloorsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOSignatureDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOUnLoadDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOUnloadXrefDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOValuationTypeDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.dataaccess.survey.ItemDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.survey.RoomDao;
import com.syrario.igcmobilemover.dataaccess.survey.SurveyedItemDao;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.ItemTypes;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;
import com.syrario.igcmobilemover.datamodel.pricing.PVOBulkyModel;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyEntry;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOCartonContents;
import com.syrario.igcmobilemover.datamodel.pvo.PVOColors;
import com.syrario.igcmobilemover.datamodel.pvo.PVODescriptions;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVODynamicReportEntry;
import com.syrario.igcmobilemover.datamodel.pvo.PVOHighValueInitials;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryCartonContent;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemComment;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoadTypes;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOPackTypes;
import com.syrario.igcmobilemover.datamodel.pvo.PVOReportDataSections;
import com.syrario.igcmobilemover.datamodel.pvo.PVOReportNote;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomCondition;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomSummary;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;
import com.syrario.igcmobilemover.datamodel.pvo.PVOUnload;
import com.syrario.igcmobilemover.datamodel.pvo.PVOValuationType;
import com.syrario.igcmobilemover.exceptions.PVODatabaseInsertException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

/**
 * Has only static members, so callers use it without an instance; every static field below is
 * shared by all callers in the process.
 */
public class BusinessRulesPVO {

    /**
     * Cache filled by getAllNavItems for the customer in previousCustomerID. A null value makes
     * the next call reload from Pricing.db, and resetNavItems sets it to null for that purpose.
     */
    private static List<PVONavItems> allNavItems;
    /**
     * Starts at 0. The first call to getAllNavItems still loads because allNavItems starts as
     * null, whatever customer ID is passed.
     */
    private static long previousCustomerID;
    /**
     * Public mutable flag shared with callers; no method in this class reads or changes it.
     */
    public static boolean showedReleasedValWarning = false;
    /**
     * Public static value that callers read and write directly; it is not used anywhere in this
     * class.
     */
    public static int hviValType;
    /**
     * The setter stores the caller's list reference itself. Later changes the caller makes to that
     * list are therefore visible through getVisitedCartonContents, and changes made through the
     * getter's result reach the caller's list.
     */
    private static ArrayList<Long> visitedCartonContents;
    /**
     * Null until setLastPackerInitials is first called. It then keeps the last value for the rest
     * of the process.
     */
    private static String lastPackerInitials;
    /**
     * Defaults to 0 until a caller sets it; it is kept here so the value outlives any one screen.
     */
    private static int itemSelectFilterSegment;

    public static void setVisitedCartonContents(ArrayList<Long> visitedCartonContents) {
        BusinessRulesPVO.visitedCartonContents = visitedCartonContents;
    }

    public static ArrayList<Long> getVisitedCartonContents() {
        return visitedCartonContents;
    }

    public static int getItemSelectFilterSegment() {
        return itemSelectFilterSegment;
    }

    public static void setItemSelectFilterSegment(int itemSelectFilterSegment) {
        BusinessRulesPVO.itemSelectFilterSegment = itemSelectFilterSegment;
    }

    /**
     * Thin DAO pass-through; the overload below fills in the shared survey database.
     */
    public static PVOInventoryData getPVOInventoryData(SQLiteDatabase db, long customerID) {
        return PVOInventoryDataDao.getPVOInventoryData(db, customerID);
    }

    public static PVOInventoryData getPVOInventoryData(long customerID) {
        return getPVOInventoryData(MMDatabaseHelper.getSurveyDb(), customerID);
    }

    /**
     * Builds an unsaved inventory record with fixed starting IDs: tag color 1, load type 2 and
     * pack type 0. It turns scanner mode on, starts item numbering at 1 and copies the tractor and
     * trailer numbers from the driver record. getPVODriver creates and saves a driver template
     * when none exists, so this method can write a row even though the record it returns is
     * unsaved.
     */
    public static PVOInventoryData createTemplatePVOInventoryData(long customerID) {
        PVODriver driver = getPVODriver();
        PVOInventoryData pvoInventoryData = new PVOInventoryData();
        pvoInventoryData.setCustomerID(customerID);
        PVOColors pvoTagColor = new PVOColors();
        pvoTagColor.setcolorID(1);
        pvoInventoryData.setCurrentTagColor(pvoTagColor);
        PVOLoadTypes pvoLoadType = new PVOLoadTypes();
        pvoLoadType.setloadTypeID(2);
        pvoInventoryData.setLoadType(pvoLoadType);
        // Scanner mode is on by default for every new inventory record built here.
        pvoInventoryData.setUsingScanner(true);
        pvoInventoryData.setNextItemNumber(1);
        // The driver comes from getPVODriver, which never returns null, so these getters are
        // called on a real record.
        pvoInventoryData.setTractorNumber(driver.getTractorNumber());
        pvoInventoryData.setTrailerNumber(driver.getTrailerNumber());
        PVOPackTypes pvoPackType = new PVOPackTypes();
        pvoPackType.setPackTypeID(0);
        pvoInventoryData.setPackType(pvoPackType);
        PVOValuationType valuationType = new PVOValuationType();
        valuationType.setValuationTypeID(0);
        return pvoInventoryData;
    }

    // this also allows to mark unmarking with a condition variable
    public static boolean markPVOInventoryComplete(long customerID, boolean complete) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        boolean result = false;
        // Only the completing case returns the DAO's result. When complete is false the DAO still
        // runs, but its result is discarded and true is returned, so clearing the flag always
        // reports success.
        if (complete) {
            result = PVOInventoryDataDao.markPVOInventoryComplete(db, customerID, complete);
        } else {
            // unchecking a box
            result = true;
            PVOInventoryDataDao.markPVOInventoryComplete(db, customerID, complete);
        }
        return result;
    }

    // this also allows to mark unmarking with a condition variable
    public static boolean markPVODeliveryComplete(long customerID, boolean complete) {
        // Unlike markPVOInventoryComplete, both setting and clearing return the DAO's own result.
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOInventoryDataDao.markPVODeliveryComplete(db, customerID, complete);
    }

    /**
     * isNew() decides between insert and update, and the DAO's boolean is returned as is. The
     * overload below does the same against a database the caller supplies.
     */
    public static boolean savePVOInventoryData(PVOInventoryData pvoInventoryData) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        if (pvoInventoryData.isNew()) {
            return PVOInventoryDataDao.insertPVOInventoryData(db, pvoInventoryData);
        }
        else {
            return PVOInventoryDataDao.updatePVOInventoryData(db, pvoInventoryData);
        }

    }

    public static boolean savePVOInventoryData(SQLiteDatabase db, PVOInventoryData pvoInventoryData) {
        if (pvoInventoryData.isNew()) {
            return PVOInventoryDataDao.insertPVOInventoryData(db, pvoInventoryData);
        }
        else {
            return PVOInventoryDataDao.updatePVOInventoryData(db, pvoInventoryData);
        }

    }

    /**
     * Returns an open Cursor that the caller owns and must close when finished.
     */
    public static Cursor getRecentlyUnloadedCursor(long customerID, long roomID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOUnLoadDao.getRecentlyUnloaded(db, customerID, roomID);
    }

    /**
     * Delegates to the three-argument overload with a null limit, which is passed on to the DAO as
     * is.
     */
    public static Cursor getRemainingUnloadedCursor(long customerID, long loadID) {
        MMDatabaseHelper.getSurveyDb();
        return getRemainingUnloadedCursor(customerID, loadID, null);
    }

    /**
     * The limit string goes to PVOUnLoadDao unchanged; the two-argument overload passes null for
     * it.
     */
    public static Cursor getRemainingUnloadedCursor(long customerID, long loadID, String limit) {
        return PVOUnLoadDao.getRemainingUnloaded(MMDatabaseHelper.getSurveyDb(), customerID, loadID, limit);
    }

    /**
     * The overloads that take no receivedFromType pass -1 for it. All four end in
     * PVOLoadDao.getPVOLoads, so they differ only in where the database comes from.
     */
    public static final List<PVOLoad> getPVOLoads(long customerID) {
        return getPVOLoads(MMDatabaseHelper.getSurveyDb(), customerID, -1);
    }

    public static final List<PVOLoad> getPVOLoads(long customerID, int receivedFromType) {
        return getPVOLoads(MMDatabaseHelper.getSurveyDb(), customerID, receivedFromType);
    }

    public static final List<PVOLoad> getPVOLoads(SQLiteDatabase db, long customerID) {
        return getPVOLoads(db, customerID, -1);
    }

    /**
     * Single point where every getPVOLoads overload reaches the DAO.
     */
    public static final List<PVOLoad> getPVOLoads(SQLiteDatabase db, long customerID, int receivedFromType) {
        return PVOLoadDao.getPVOLoads(db, customerID, receivedFromType);
    }

    public static PVOLoad getPVOLoadForPVOLoadId(SQLiteDatabase db, long pvoloadID) {
        return PVOLoadDao.getPVOLoad(db, pvoloadID);
    }

    public static boolean updatePVOLoadReceivedFromType(SQLiteDatabase db, long pvoLoadId, int receivedFrom) {
        return PVOLoadDao.updatePVOLoadReceivedFromType(db, pvoLoadId, receivedFrom);
    }

    /**
     * Same pattern as getPVOLoads: a missing receivedFrom becomes -1 and a missing database
     * becomes the survey database.
     */
    public static final List<PVOLoad> getPVOLoadsWithoutUnloads(long customerID) {
        return getPVOLoadsWithoutUnloads(customerID, -1);
    }

    public static final List<PVOLoad> getPVOLoadsWithoutUnloads(long customerID, int receivedFrom) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return getPVOLoadsWithoutUnloads(db, customerID, receivedFrom);
    }

    public static final List<PVOLoad> getPVOLoadsWithoutUnloads(SQLiteDatabase db, long customerID) {
        return getPVOLoadsWithoutUnloads(db, customerID, -1);
    }

    /**
     * All four getPVOLoadsWithoutUnloads overloads end here.
     */
    public static final List<PVOLoad> getPVOLoadsWithoutUnloads(SQLiteDatabase db, long customerID, int receivedFrom) {
        return PVOLoadDao.getPVOLoadsWithoutUnloads(db, customerID, receivedFrom);
    }

    /**
     * Looks up by both customer and unload ID; the overload below takes the database explicitly.
     */
    public static PVOUnload getPVOUnload(long customerID, long unloadID) {
        return getPVOUnload(MMDatabaseHelper.getSurveyDb(), customerID, unloadID);
    }

    public static PVOUnload getPVOUnload(SQLiteDatabase db, long customerID, long unloadID) {
        return PVOUnLoadDao.getPVOUnload(db, customerID, unloadID);
    }

    public static List<PVOUnload> getPVOUnloads(long customerID) {
        return getPVOUnloads(MMDatabaseHelper.getSurveyDb(), customerID);
    }

    public static List<PVOUnload> getPVOUnloads(SQLiteDatabase db, long customerID) {
        return PVOUnLoadDao.getPVOUnloads(db, customerID);
    }

    /**
     * Records which load an unload belongs to through PVOUnloadXrefDao; nothing is returned, so a
     * failed write is not reported to the caller.
     */
    public static void createUnloadToLoadXRef(long loadID, long unloadID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        PVOUnloadXrefDao.createUnloadToLoadXRef(db, loadID, unloadID);
    }

    /**
     * Passes -1 as receivedFromType, in line with the list-returning getPVOLoads overloads. The
     * caller must close the returned cursor.
     */
    public static Cursor getPVOLoadsCursor(long customerID) {
        return getPVOLoadsCursor(customerID, -1);
    }

    public static Cursor getPVOLoadsCursor(long customerID, int receivedFromType) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOLoadDao.getPVOLoadsCursor(db, customerID, receivedFromType);
    }

    /**
     * Writes the load's location through the DAO and returns its boolean result.
     */
    public static boolean insertLocationToPVOLoad(PVOLoad pvoLoad) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOLoadDao.insertLocationToPVOLoad(db, pvoLoad);
    }

    public static boolean insertLocationToPVOUnload(PVOUnload pvoUnload) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOUnLoadDao.insertLocationToPVOUnload(db, pvoUnload);
    }

    /**
     * Converts the DAO's list to an array. toArray with a zero-length array allocates one of the
     * right size, so an empty list gives an empty array.
     */
    public static PVOLocations[] getAllPVOLocations(boolean activeOnly, boolean excludeAllItem) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        List<PVOLocations> loc = PVOLocationsDao.getLocations(db, activeOnly, excludeAllItem);
        // The array is sized by toArray from the list's length; for example, three locations give
        // a three-element array.
        return loc.toArray(new PVOLocations[0]);
    }

    public static Cursor getPVOLocations(SQLiteDatabase db, boolean activeOnly) {
        return PVOLocationsDao.getLocationsCursor(db, activeOnly, false);
    }

    /**
     * Fetches the location row by ID and returns only its requires-location-select flag.
     */
    public static boolean getPVOLocationRequiresSelection(long locationID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOLocationsDao.getPVOLocationFromID(db, locationID).getRequiresLocationSelect();
    }

    public static PVOLocations getPVOLocationFromName(String locationName) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOLocationsDao.getPVOLocationFromName(db, locationName);
    }

    public static final boolean hasPVOLoadWithLocation(long locationID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOLoadDao.hasPVOLoadWithLocation(db, locationID);
    }

    public static int countOfPVOLoads(long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOLoadDao.getCountOfPVOLoads(db, customerID);
    }

    public static List<Item> getFavoriteItems(long roomID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return ItemDao.getFavoritedItems(db, roomID);
    }

    public static SurveyedItem[] getFavoriteSurveyedItems(ItemTypes itemType, long itemRoomID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return ItemDao.getFavoritedSurveyedItems(db, itemType, itemRoomID);
    }

    public static SurveyedItem[] getSurveyedItemsList(long customerID, long itemRoomID, ItemTypes itemType, long cubeSheetID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return SurveyedItemDao.getSurveyedItemsList(db, customerID, itemRoomID, itemType, cubeSheetID);
    }

    /**
     * Works in two steps: it finds the customer's cube sheet through BusinessRules, then asks
     * SurveyedItemDao whether that sheet has any surveyed items.
     */
    public static boolean doesCustomerHaveSurveyedItems(long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        // The cube sheet ID is read from whatever BusinessRules.getCubeSheet returns for this
        // customer.
        long cubeSheetID = BusinessRules.getCubeSheet(db, customerID).getCubeSheetId();
        return SurveyedItemDao.doesCubeSheetHasSurveyedItems(db, cubeSheetID);
    }

    /**
     * hide and customerID are passed straight to the DAO. The returned cursor must be closed by
     * the caller; the method below returns the same data as a list.
     */
    public static Cursor getCartonContentsItems(boolean hide, long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOCartonContentsDao.getCartonContentsForHiding(db, hide, customerID);
    }

    public static List<PVOCartonContents> getCartonContentsItemsList(boolean hide, long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOCartonContentsDao.getCartonContentsForHidingList(db, hide, customerID);
    }

    /**
     * Pure lookup with no insert; see getOrInsertPVOCartonContentIDFromName for the version that
     * creates the row.
     */
    public static long getPVOCartonContentIDFromName(String cartonContentDescription, long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOCartonContentsDao.getPVOCartonContentIDFromName(db, cartonContentDescription, customerID);
    }

    public static long getOrInsertPVOCartonContentIDFromName(String cartonContentDescription) throws PVODatabaseInsertException {
        return getOrInsertPVOCartonContentIDFromName(cartonContentDescription, -1);
    }

    /**
     * Looks up first and inserts only when the found ID is not positive, so repeated calls with
     * the same description and customer return the same ID. The one-argument overload passes -1 as
     * customerID.
     */
    public static long getOrInsertPVOCartonContentIDFromName(String cartonContentDescription, long customerID) throws PVODatabaseInsertException {
        long returnID = 0;
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        returnID = PVOCartonContentsDao.getPVOCartonContentIDFromName(db, cartonContentDescription, customerID);

        // Example: a lookup result of 0 leads to insertNewPVOCartonContent, and the new ID is
        // returned; a lookup result of 17 is returned with no insert.
        if (!(returnID > 0)) {
            returnID = PVOCartonContentsDao.insertNewPVOCartonContent(db, cartonContentDescription, customerID);
        }
        return returnID;
    }

    public static void hideUnhideCartonContent(long contentID, boolean hiddenFlag) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        PVOCartonContentsDao.hideUnhideCartonContent(db, contentID, hiddenFlag);
    }

    // ************************* PVO Load Types **********************************************************************

    public static Cursor getPVOLoadTypes(SQLiteDatabase db) {
        return PVOLoadTypesDao.getPVOLoadTypesCursor(db);
    }

    // ************************* Valuation Types **********************************************************************

    public static List<PVOValuationType> getPVOValuationTypes(SQLiteDatabase db) {
        // Filters valuation types by the van line ID read from the same database that is passed
        // in.
        return PVOValuationTypeDao.getPVOValuationTypes(db, BusinessRules.getVanLineId(db));
    }

    public static PVOValuationType getPVOValuationTypeForCustomer(long customerId) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOValuationTypeDao.getPVOValuationTypeForCustomer(db, customerId);
    }

    /**
     * Finds the load type whose description matches the text given, through PVOLoadTypesDao.
     */
    public static PVOLoadTypes getPVOLoadTypeFromDescriptiong(String loadTypeDescription) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOLoadTypesDao.getPVOLoadTypeFromDescriptiong(db, loadTypeDescription);
    }

    // ***************** PVO Tag Colors **************************************

    public static Cursor getPVOTagColors(SQLiteDatabase db) {
        return PVOColorsDao.getPVOTagColors(db);
    }

    public static String getPVOTagColorFromID(SQLiteDatabase db, long colorID) {
        return PVOColorsDao.getPVOTagColorFromID(db, colorID);
    }

    public static long getPVOTagColorIDFromColor(String color) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOColorsDao.getPVOTagColorIDFromColor(db, color);
    }

    public static Cursor getPVOPackTypes(SQLiteDatabase db) {
        return PVOPackTypesDao.getPVOPackTypesCursor(db);
    }

    // ***********************************Pack Type*****************************

    public static PVOPackTypes getPVOPackTypeFromDescription(String description) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOPackTypesDao.getPVOPackTypeFromDescription(db, description);
    }

    /**
     * The DAO builds one summary per room, with acctExport false. getRoomSummary's result is then
     * appended, so the list is one entry longer than the number of rooms found.
     */
    public static List<PVORoomSummary> getItemSummaryByRoom(long customerID, long loadID, boolean includeAll) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        List<PVORoomSummary> roomList = PVOInventoryItemsDao.getItemSummaryByRoom(db, customerID, loadID, includeAll, false);
        // The appended summary always goes last, after the per-room entries.
        roomList.add(getRoomSummary(db, customerID, loadID));
        return roomList;
    }

    public static List<PVORoomSummary> getPVOReceivableRoomSummaries(long customerID, long source) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        long itemSource = PVOReceivableItemsDao.getPVOReceivedItemsType(db, customerID);
        // An empty list, not null, comes back when the customer's stored received-items type
        // differs from source. Room summaries are read only when the two match.
        if (itemSource != source) return new ArrayList<>();
        return PVOReceivableItemsDao.getPVOReceivableItemRooms(db, customerID);
    }

    /**
     * Uses the destination room-conditions DAO, not the inventory-items DAO that
     * getItemSummaryByRoom uses.
     */
    public static List<PVORoomSummary> getPVODestinationRoomSummaries(long customerID, long pvoLoadID) {
        return getPVODestinationRoomSummaries(MMDatabaseHelper.getSurveyDb(), customerID, pvoLoadID);
    }

    public static List<PVORoomSummary> getPVODestinationRoomSummaries(SQLiteDatabase db, long customerID, long pvoLoadID) {
        return PVODestinationRoomConditionsDao.getPVODestinationRoomSummaries(db, customerID, pvoLoadID);
    }

    public static List<PVORoomSummary> getAllItemSummary(long customerID, long loadID, boolean includeAll) {
        return getAllItemSummary(MMDatabaseHelper.getSurveyDb(), customerID, loadID, includeAll);
    }

    public static List<PVORoomSummary> getAllItemSummary(SQLiteDatabase db, long customerID, long loadID, boolean includeAll) {
        return getAllItemSummary(db, customerID, loadID, includeAll, false);
    }

    /**
     * Builds the same list as getItemSummaryByRoom, with acctExport passed through, and logs how
     * long it took. The shorter overloads pass false for acctExport.
     */
    public static List<PVORoomSummary> getAllItemSummary(SQLiteDatabase db, long customerID, long loadID, boolean includeAll, boolean acctExport) {
        // SystemClock.currentThreadTimeMillis counts CPU time of the calling thread, not
        // wall-clock time, so time spent waiting on I/O is largely missing from the logged figure.
        long startTime = SystemClock.currentThreadTimeMillis();

        List<PVORoomSummary> roomList = PVOInventoryItemsDao.getItemSummaryByRoom(db, customerID, loadID, includeAll, acctExport);

        // As in getItemSummaryByRoom, the summary from getRoomSummary goes at the end of the list.
        roomList.add(getRoomSummary(db, customerID, loadID));

        long endTime = SystemClock.currentThreadTimeMillis();
        long totalTime = endTime - startTime;
        Log.e("Business Rules PVO", "getAllItemSummary took " + totalTime);

        return roomList;
    }

    public static void setPVOItemsAsInventoriedBeforeSignature(long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        PVOInventoryItemsDao.setPVOItemsAsInventoriedBeforeSignature(db, customerID);
    }

    public static Cursor getDimensionUntiTypesCursor(SQLiteDatabase db) {
        return PVOInventoryItemsDao.getDimensionUnitTypesCursor(db);
    }

    public static List<PVOInventoryItem> getInventoryItemsByRoom(long loadID, long roomID, long customerID) {
        return PVOInventoryItemsDao.getPVOInventoryItemsByRoom(MMDatabaseHelper.getSurveyDb(), loadID, roomID, customerID);
    }

    public static List<PVOInventoryItem> getInventoryItemsByRoom(SQLiteDatabase db, long loadID, long roomID, long customerID) {
        return PVOInventoryItemsDao.getPVOInventoryItemsByRoom(db, loadID, roomID, customerID);
    }

    /**
     * Returns only the item part of each container from the DAO. A null or empty DAO result gives
     * an empty list. The true argument given to the DAO is fixed here.
     */
    public static List<PVOInventoryItem> getInventoryReceivableItemsByRoom(long customerID, long type) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        List<PVOInventoryItem> returnValue = new ArrayList<>();
        List<CustomerXML.PVOInventoryItemContainer> poInventoryItemContainers = PVOReceivableItemsDao.getPVOReceivableItems(db, customerID, true, type);
        // The null check is needed because the DAO result is used directly, before any copying.
        if (poInventoryItemContainers != null && poInventoryItemContainers.size() > 0) {
            for (CustomerXML.PVOInventoryItemContainer container : poInventoryItemContainers) {
                returnValue.add(container.item);
            }
        }
        return returnValue;
    }

    public static boolean hasPVOReceivableItems(long customerID, long type, boolean showNotExported) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOReceivableItemsDao.hasPVOReceivableItems(db, customerID, type, showNotExported);
    }

    public static boolean hasPVOReceivableItem(long customerID, long type, String itemNumber, String lotNumber, long roomID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOReceivableItemsDao.hasPVOReceivableItem(db, customerID, type, itemNumber, lotNumber, roomID);
    }

    /**
     * Walks every summary from getAllItemSummary with includeAll true, including the trailing one
     * added by getRoomSummary, and queries items by each summary's room ID. Each item gets that
     * summary's room name. A null summary list gives an empty result.
     */
    public static List<PVOInventoryItem> getAllInventoryItems(SQLiteDatabase db, long customerID, long loadID) {
        List<PVOInventoryItem> returnValue = new ArrayList<PVOInventoryItem>();
        // includeAll is true here, so the room list is built with that flag on.
        List<PVORoomSummary> roomList = getAllItemSummary(db, customerID, loadID, true);
        if (roomList != null) {
            for (PVORoomSummary summary : roomList) {
                // One query is run per summary, so this costs one DAO call per room plus the
                // trailing summary.
                for (PVOInventoryItem item : getInventoryItemsByRoom(db, loadID, summary.getRoomId(), customerID)) {
                    item.setRoomDescription(summary.getRoomName());
                    returnValue.add(item);
                }
            }
        }

        return returnValue;
    }

    /**
     * Single aggregate summary that getItemSummaryByRoom and getAllItemSummary append to their
     * per-room lists.
     */
    public static PVORoomSummary getRoomSummary(SQLiteDatabase db, long customerID, long loadID) {
        return PVOInventoryItemsDao.getRoomSummary(db, customerID, loadID);
    }

    /**
     * Uses dirty flag PVO_DATA_LOAD_ITEMS.
     */
    public static long savePVOInventoryItem(PVOInventoryItem inventoryItem) {
        // Fixes the dirty flag to PVO_DATA_LOAD_ITEMS; callers that need another tracked area use
        // the two-argument overload.
        return savePVOInventoryItem(inventoryItem, PVOChangeTrackingDao.PVO_DATA_LOAD_ITEMS);
    }

    /**
     * Sets the dirty flag before writing, so it stays set even if the insert or update fails.
     */
    public static long savePVOInventoryItem(PVOInventoryItem inventoryItem, int dirtyFlag) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        long pvoLoadID = inventoryItem.getPVOLoadID();
        // The item carries only its load ID, so the customer is found through the load to know
        // whose dirty flag to set.
        long customerID = PVOLoadDao.getCustomerForLoad(db, pvoLoadID);
        // The flag is set for the load's customer, not per item; any item save marks the whole
        // customer's tracked area as changed.
        setPVODataIsDirty(true, dirtyFlag, customerID);

        // A new item returns the ID the DAO gives back from the insert.
        if (inventoryItem.isNew()) {
            return PVOInventoryItemsDao.insertPVOInventoryItem(db, inventoryItem);
        }
        else {
            PVOInventoryItemsDao.updatePVOInventoryItem(db, inventoryItem);
            // The existing item's own ID is returned whatever the update does, so the return value
            // says nothing about whether the update succeeded.
            return inventoryItem.getPVOItemID();
        }
    }

    /**
     * Counterpart of isPVOInventoryItemLocked; the DAO stores the state, this class only forwards
     * the item ID.
     */
    public static void markPVOInventoryItemDoneWorking(long pvoItemID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        PVOInventoryItemsDao.markPVOInventoryItemDoneWorking(db, pvoItemID);
    }

    /**
     * Fetches the survey database and calls the two-argument overload, which asks the DAO.
     */
    public static boolean isPVOInventoryItemLocked(long pvoItemID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return isPVOInventoryItemLocked(db, pvoItemID);
    }

    public static boolean isPVOInventoryItemLocked(SQLiteDatabase db, long pvoItemID) {
        return PVOInventoryItemsDao.isPVOInventoryItemLocked(db, pvoItemID);
    }

    public static List<PVOInventoryItem> getPVOInventoryCPItems(SQLiteDatabase db, long customerID) {
        return PVOInventoryItemsDao.getCpInventoryItemsForCustomer(db, customerID);
    }

    public static List<PVOInventoryItem> getPVOInventoryPBOItems(SQLiteDatabase db, long customerID) {
        return PVOInventoryItemsDao.getPboInventoryItemsForCustomer(db, customerID);
    }

    public static List<PVOInventoryItem> getPVOInventoryCrateItems(SQLiteDatabase db, long customerID) {
        return PVOInventoryItemsDao.getCrateInventoryItemsForCustomer(db, customerID);
    }

    public static List<PVOInventoryItem> getPVOInventoryMPROItemsForLoad(SQLiteDatabase db, long pvoLoadID) {
        return PVOInventoryItemsDao.getMPROInventoryItemsForLoad(db, pvoLoadID);
    }

    public static List<PVOInventoryItem> getPVOInventorySPROItemsForLoad(SQLiteDatabase db, long pvoLoadID) {
        return PVOInventoryItemsDao.getSPROInventoryItemsForLoad(db,pvoLoadID);
    }

    /**
     * The three weight totals below are ints computed by the DAO for one load.
     */
    public static int getPVOInventorySproWeight(SQLiteDatabase db, long pvoLoadID) {
        return PVOInventoryItemsDao.getPVOInventoryItemSproWeight(db, pvoLoadID);
    }

    public static int getPVOInventoryMproWeight(SQLiteDatabase db, long pvoLoadID) {
        return PVOInventoryItemsDao.getPVOInventoryItemMproWeight(db, pvoLoadID);
    }

    public static int getPVOInventoryConsWeight(SQLiteDatabase db, long pvoLoadID) {
        return PVOInventoryItemsDao.getPVOInventoryItemConsWeight(db, pvoLoadID);
    }

    /**
     * Both shorter overloads end in getPVODriver(db, false), so they also create a driver when
     * none exists.
     */
    public static PVODriver getPVODriver() {
        return getPVODriver(MMDatabaseHelper.getSurveyDb());
    }

    public static PVODriver getPVODriver(SQLiteDatabase db) {
        return getPVODriver(db, false);
    }

    /**
     * overWriteCurrentRecord is passed to the DAO unchanged. When the DAO finds no driver, a
     * template is built and saved, so callers never get null and the first call on an empty
     * database writes a row.
     */
    public static PVODriver getPVODriver(SQLiteDatabase db, boolean overWriteCurrentRecord) {
        PVODriver pvoDriver = PVODriverDao.getPVODriver(db, overWriteCurrentRecord);
        // Saving here means a later savePVODriver on the returned object goes down the update
        // path, provided save() clears the new state.
        if (pvoDriver == null) {
            pvoDriver = createPVODriverTemplate();
            pvoDriver.save();
        }

        return pvoDriver;
    }

    /**
     * Chooses insert or update from isNew() and returns the DAO's boolean.
     */
    public static boolean savePVODriver(PVODriver pvoDriver) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        if (pvoDriver.isNew()) {
            return PVODriverDao.insertPVODriver(db, pvoDriver);
        }
        else {
            return PVODriverDao.updatePVODriver(db, pvoDriver);
        }
    }

    /**
     * Fetches the survey database and calls the overload that reads the type from the driver DAO.
     */
    public static int getPVODriverType() {
        return getPVODriverType(MMDatabaseHelper.getSurveyDb());
    }

    public static int getPVODriverType(SQLiteDatabase db) {
        return PVODriverDao.getPVODriverType(db);
    }

    public static ArrayList<String> getPVODriverCCEmails() {
        // Driver type 2 gets no CC list at all. Otherwise each address is added, trimmed, only
        // when its CC flag is on and it passes isValidEmailAddress.
        if(getPVODriverType() == 2) {
            return null;
        }
        // The hauling agent address is added before the driver's, so when both qualify the agent's
        // comes first.
        ArrayList<String> ccList = new ArrayList<>();
        PVODriver pvoDriver = getPVODriver();
        if (pvoDriver.getHaulingAgentEmailCC() &&isValidEmailAddress(pvoDriver.getHaulingAgentEmail()) ) {
            ccList.add(pvoDriver.getHaulingAgentEmail().trim());
        }
        if ((pvoDriver.getDriverEmailCC()) && (isValidEmailAddress(pvoDriver.getDriverEmail()))) {
            ccList.add(pvoDriver.getDriverEmail().trim());
        }

        // An empty list becomes null, so callers must test for null rather than for an empty list.
        if (ccList.size() > 0) {
            return ccList;
        }
        else {
            return null;
        }
    }

    /**
     * Same rules as getPVODriverCCEmails but uses the BCC flags. An address with both its CC and
     * BCC flags on appears in both lists.
     */
    public static ArrayList<String> getPVODriverBCCEmails() {
        if(getPVODriverType() == 2) {
            return null;
        }
        ArrayList<String> bccList = new ArrayList<>();
        PVODriver pvoDriver = getPVODriver();
        if ((pvoDriver.getHaulingAgentEmailBCC()) && (isValidEmailAddress(pvoDriver.getHaulingAgentEmail()))) {
            bccList.add(pvoDriver.getHaulingAgentEmail().trim());
        }
        if ((pvoDriver.getDriverEmailBCC()) && (isValidEmailAddress(pvoDriver.getDriverEmail()))) {
            bccList.add(pvoDriver.getDriverEmail().trim());
        }

        if (bccList.size() > 0) {
            return bccList;
        }
        else {
            return null;
        }
    }

    /**
     * Null or empty input returns false before the regex runs. The case-insensitive pattern,
     * compiled on every call, accepts a local part of letters, digits, underscores and hyphens in
     * groups joined by single dots, and an optional plus-tag of letters, digits and hyphens. An at
     * sign and a domain of dot-joined groups of letters, digits and hyphens follow. Two dots in a
     * row, spaces or a trailing dot fail, while a domain with no dot passes.
     */
    public static boolean isValidEmailAddress(String emailAddress) {
        return emailAddress != null && !emailAddress.isEmpty() && Pattern.compile("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*(\\+[a-z0-9-]+)?@[a-z0-9-]+(\\.[a-z0-9-]+)*$", Pattern.CASE_INSENSITIVE).matcher(emailAddress).matches();

    }

    /**
     * Template used by getPVODriver when no driver exists: damage view preference -1, driver type
     * 1 and room conditions enabled. The damage-report codes setting is turned off only when
     * AppFunctionality.isSirvaFlavor() is true; otherwise the model's own default stays.
     */
    private static PVODriver createPVODriverTemplate() {
        PVODriver pvoDriver = new PVODriver();

        pvoDriver.setDamageViewPreference(-1);
        pvoDriver.setDriverType(1);
        pvoDriver.setEnableRoomConditions(true);
        // Only this build branch changes the codes setting; in all others the template leaves it
        // as the PVODriver constructor set it.
        if (AppFunctionality.isSirvaFlavor()) {
            pvoDriver.setUseCodesInDamageReport(false);
        }
        return pvoDriver;
    }


    /**
     * Plain static getter and setter pair; the value lasts only as long as the process.
     */
    public static String getLastPackerInitials() {
        return lastPackerInitials;
    }

    /**
     * No check is done, so null or empty initials are stored as given.
     */
    public static void setLastPackerInitials(String initials) {
        lastPackerInitials = initials;
    }

    /**
     * Replaces the driver's signature of the given type with a new PNG file and saves the record
     * only after the file write succeeds. Any exception makes the method return false, and the
     * streams are closed in finally either way.
     */
    public static boolean saveDriverSignature(Bitmap signatureBitmap, short sigTypeId) {
        PVOSignatures signature = new PVOSignatures();
        // Customer and reference ID -1 are the same keys getDriverSignature and
        // clearDriverSignature use, which ties this record to the driver and not to a customer.
        signature.setCustomerId(-1);
        signature.setReferenceId(-1);
        signature.setFileName(MMApplication.signaturePath + "DriverSignature.png");
        signature.setSigTypeId(sigTypeId);
        // delete() is called on the object once under the untyped file name and once under the
        // per-type name, before the new file is written.
        signature.delete();
        signature.setFileName(MMApplication.signaturePath + "DriverSignature"+String.valueOf(sigTypeId)+".png");
        signature.delete();

        FileOutputStream toOutput = null;
        ByteArrayOutputStream bytearrayoutputstream = null;

        try {

            // The directory must exist because FileOutputStream throws FileNotFoundException when
            // the parent directory is missing.
            new File(MMApplication.signaturePath).mkdirs();
            File file = new File(MMApplication.signaturePath + "DriverSignature.png");
            // Both the untyped file and the per-type file are removed from disk, so only the new
            // per-type file is left afterwards.
            file.delete();

            file = new File(MMApplication.signaturePath + "DriverSignature"+String.valueOf(sigTypeId)+".png");
            file.delete();
            // The new file name ends in the type ID; for example, sigTypeId 3 writes
            // DriverSignature3.png in the signature directory.
            file.createNewFile();

            toOutput = new FileOutputStream(file);

            bytearrayoutputstream = new ByteArrayOutputStream();
            // The whole PNG is built in memory first and then written in one call. PNG is
            // lossless, so the quality value of 100 has no effect on the output.
            signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytearrayoutputstream);
            toOutput.write(bytearrayoutputstream.toByteArray());

            // The date is set just before the save, so it marks when the file was written, not
            // when the bitmap was drawn.
            signature.setSignatureDate(new Date());
            signature.setNewFlag(true);
            signature.save();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        finally {
            // Close failures are printed and swallowed, so they cannot change the result already
            // decided in the try block.
            try {
                if (bytearrayoutputstream != null)
                    bytearrayoutputstream.close();

                if (toOutput != null)
                    toOutput.close();
            } catch(Exception ex) {
                ex.printStackTrace();
            }

        }
        //false was returned above if the write failed
        return true;
    }

    /**
     * Passes 0 as the sample size. BitmapFactory treats any inSampleSize of 1 or less as 1, so the
     * image is decoded at full resolution.
     */
    public static Bitmap getImageFromFile(String fileName) {
        return getImageFromFile(fileName, 0);
    }

    /**
     * Will look for an image file with filename, and, if it finds it, will attempt to create a Bitmap from it.
     * @param fileName The filename of the file to retrieve.
     * @param sampleSize The size at which to reduce the image's resolution. So if you pass in 4,
     *                   the image's resolution will be divided by 4. If you are just setting the icon in an ImageView,
     *                   you should pass in a value to reduce the resolution because you are unlikely to need a high-resolution
     *                   image.
     * @return The retrieved Bitmap, or null if there was an error.
     */
    public static Bitmap getImageFromFile(String fileName, int sampleSize) {
        Bitmap returnValue = null;
        BitmapFactory.Options bMapOptions = null;

        try {

            // A missing file returns null with nothing logged. A file that exists but cannot be
            // decoded also gives null, because decodeFile returns null for data it cannot read.
            File iconFile = new File(fileName);
            if (!iconFile.exists()) {
                //not an error case since the file may not be created yet
                return null;
            }
            File picFile = new File(fileName);
            if (picFile.exists()) {
                bMapOptions = new BitmapFactory.Options();
                // BitmapFactory rounds inSampleSize down to a power of two. For example, 4 turns a
                // 2000x1000 image into 500x250, and 6 is treated as 4.
                bMapOptions.inSampleSize = sampleSize;
                returnValue = BitmapFactory.decodeFile(fileName, bMapOptions);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Deletes the target file, then writes the bitmap to it as JPEG at quality 100. No parent
     * directory is created, so the file's directory must already exist. Failures return false
     * without printing a stack trace.
     */
    public static boolean saveImageToFile(Bitmap bitmap, File file) {
        FileOutputStream toOutput = null;
        ByteArrayOutputStream bytearrayoutputstream = null;

        // Deleting first means a failed write leaves no file behind, rather than the old one.
        file.delete();
        try {
            toOutput = new FileOutputStream(file);
            bytearrayoutputstream = new ByteArrayOutputStream();
            // JPEG is used here, while both signature writers use PNG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
            toOutput.write(bytearrayoutputstream.toByteArray());
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                if (bytearrayoutputstream != null)
                    bytearrayoutputstream.close();

                if (toOutput != null)
                    toOutput.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Replaces fileName with a PNG of the bitmap and returns false on any exception. It creates
     * MMApplication.signaturePath whatever directory fileName names.
     */
    public static boolean saveSignatureBitmapToFile(Bitmap bitmap, String fileName) {
        FileOutputStream toOutput = null;
        ByteArrayOutputStream bytearrayoutputstream = null;

        try {
            // Only the signature directory is created; if fileName points to a different
            // directory, that one must already exist.
            new File(MMApplication.signaturePath).mkdirs();
            File file = new File(fileName);
            file.delete();
            file.createNewFile();
            toOutput = new FileOutputStream(file);

            bytearrayoutputstream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytearrayoutputstream);
            toOutput.write(bytearrayoutputstream.toByteArray());

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        finally {
            try {
                if (bytearrayoutputstream != null)
                    bytearrayoutputstream.close();

                if (toOutput != null)
                    toOutput.close();
            } catch(Exception ex) {
                ex.printStackTrace();
            }

        }
        //false was returned above if the write failed
        return true;
    }

    /**
     * Returns File.delete's result, which is false when nothing was removed, including when the
     * file did not exist.
     */
    public static boolean deleteImageFromFile(String fileName) {
        File signatureFile = new File(fileName);
        return signatureFile.delete();
    }

    /**
     * Sizes a buffer from File.length() and fills it with a single read. Exceptions are printed
     * and swallowed.
     */
    public static byte[] imageFileToBytes(String fileName) {
        byte[] returnValue = null;

        try {
            File file = new File(fileName);

            // For a missing file length() is 0, so a zero-length array is made before
            // FileInputStream throws. That empty array, not null, is what comes back; null is
            // returned only if the failure comes before this line.
            returnValue = new byte[(int) file.length()];

            FileInputStream in = new FileInputStream(file);
            in.read(returnValue);
            in.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return returnValue;
    }

    /**
     * A null bitmap gives null. Otherwise the result of cropIt is PNG-encoded and returned as
     * bytes.
     */
    public static byte[] cropAllBlackContent(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap croppedImage = cropIt(bitmap);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            croppedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }

        return null;
    }

    /**
     * Pixel edges found by getBlackBounds. right and bottom start at the int default of 0. Width
     * and height are the plain differences of the edges, clamped at 0. So when no pixel matches,
     * left stays at the bitmap width and right at 0, and the reported size is zero rather than
     * negative.
     */
    public static class BlackBounds {
        private int left;
        private int top;
        private int right;
        private int bottom;

        /**
         * Example: matching pixels in columns 2 through 5 give left 2, right 5 and a width of 3.
         */
        public int getWidth() {
            int width = right - left;
            return width < 0 ? 0 : width;
        }

        /**
         * Same rule for rows: matches in rows 1 through 4 give a height of 3.
         */
        public int getHeight() {
            int height = bottom - top;
            return height < 0 ? 0 : height;
        }

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public int getBottom() {
            return bottom;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }
    }

    // Crops the empty (all zero pixel) rows and columns from the edges of the bitmap.
    public static Bitmap cropIt(Bitmap bitmap) {
        //height and width of bitmap
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        // Each row is read as packed ARGB ints and compared with an all-zero row of the same
        // width. Only fully transparent black pixels have the value 0, so any other pixel makes a
        // row non-empty.
        int[] emptyRow = new int[width];
        int[] row = new int[width];
        Arrays.fill(emptyRow, 0);

        int lastRow = height - 1;
        int lastColumn = width - 1;

        // first non-empty row from the top
        int top = 0;
        // Scans down from row 0 and stops at the first row with any nonzero pixel.
        while (top < height) {
            bitmap.getPixels(row, 0, width, 0, top, width, 1);
            if (!Arrays.equals(emptyRow, row)) {
                break;
            }
            top++;
        }
        // If every row is empty, top goes back to 0, so the crop falls back to the full height.
        if (top >= height) {
            top = 0;
        }

        // first non-empty row from the bottom
        int bottom = lastRow;
        // Scans up but never past top. When top is the only non-empty row, the loop runs down to
        // top.
        while (bottom > top) {
            bitmap.getPixels(row, 0, width, 0, bottom, width, 1);
            if (!Arrays.equals(emptyRow, row)) {
                break;
            }
            bottom--;
        }
        // When bottom meets top it is reset to the last row. For example, content only in row 4 of
        // a 10-row bitmap gives top 4 and bottom 9, a crop 6 rows tall. A fully empty bitmap keeps
        // all rows.
        if (bottom <= top) {
            bottom = lastRow;
        }

        // The column scans read only rows top through bottom inclusive, hence the +1. Example:
        // content in rows 2 to 7 of a 10-row bitmap gives top 2, bottom 7, croppedHeight 6 and
        // columnHeight 6.
        int croppedHeight = bottom - top + 1;
        int columnHeight = croppedHeight;
        // The column buffers are sized to the cropped height, because each column read covers only
        // rows top through bottom.
        int[] emptyColumn = new int[columnHeight];
        int[] column = new int[columnHeight];
        Arrays.fill(emptyColumn, 0);

        // first non-empty column from the left
        int left = 0;
        // Reads one pixel wide with stride 1, starting at row top, and scans left to right for the
        // first column with any nonzero pixel in that band.
        while (left < width) {
            bitmap.getPixels(column, 0, 1, left, top, 1, columnHeight);
            if (!Arrays.equals(emptyColumn, column)) {
                break;
            }
            left++;
        }
        // If every column in the band is empty, left goes back to 0, so the full width is kept.
        if (left >= width) {
            left = 0;
        }

        // first non-empty column from the right
        int right = lastColumn;
        // Same pattern as the bottom scan. For example, content in columns 3 to 8 of a 12-column
        // bitmap gives left 3 and right 8. A single non-empty column makes right meet left and be
        // reset to the last column.
        while (right > left) {
            bitmap.getPixels(column, 0, 1, right, top, 1, columnHeight);
            if (!Arrays.equals(emptyColumn, column)) {
                break;
            }
            right--;
        }
        // Right is reset when it reaches left, so the crop then runs from left to the bitmap's
        // last column.
        if (right <= left) {
            right = lastColumn;
        }

        // Both edges are inclusive, hence right - left + 1. With left 3 and right 8 the crop is 6
        // pixels wide.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, croppedHeight);
    }

    /**
     * Returns null for a null bitmap. Otherwise it reads every pixel and keeps the extreme
     * coordinates of pixels that exactly equal Color.BLACK, which is opaque black. Transparent or
     * near-black pixels do not count, unlike the all-zero test in cropIt.
     */
    public static BlackBounds getBlackBounds(Bitmap bitmap) {
        BlackBounds bounds = null;
        if (bitmap != null) {
            int wdth = bitmap.getWidth();//get width of the bitmap
            int hght = bitmap.getHeight();//get height of the bitmap
            // The whole image is loaded in one array; a 1000x500 bitmap needs 500,000 ints.
            int[] pix = new int[wdth * hght];//pixel array for bitmap

            bitmap.getPixels(pix, 0, wdth, 0, 0, wdth, hght);

            bounds = new BlackBounds();
            bounds.setLeft(wdth); //start at the far edges so the first black pixel moves them inward
            bounds.setTop(hght);  //Same as above line

            for (int y = 0; y < hght; y++) {
                for (int x = 0; x < wdth; x++) {
                    // Row-major index: pixel x=3, y=2 in a 10-pixel-wide bitmap is at 2*10+3 = 23.
                    int index = y * wdth + x;
                    // The four checks that follow are independent, so a single pixel can move any
                    // of the four edges.
                    if (pix[index] == Color.BLACK) {
                        if (x < bounds.getLeft()) {
                            bounds.setLeft(x);
                        }
                        if (x > bounds.getRight()) {
                            bounds.setRight(x);
                        }
                        if (y < bounds.getTop()) {
                            bounds.setTop(y);
                        }
                        if (y > bounds.getBottom()) {
                            bounds.setBottom(y);
                        }
                    }
                }
            }
        }

        return bounds;
    }

    /**
     * Works on all of the customer's inventory items in one DAO call, through the survey database.
     */
    public static void removeHighValueCostForCustomerItems(long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();

        PVOInventoryItemsDao.removeHighValueCostForCustomerItems(db, customerID);
    }

    /**
     * Opens Pricing.db read-only for this one lookup and closes it in finally after the DAO has
     * returned. The result is whatever object the DAO built while the database was open.
     */
    public static PVONavItems getNavItemForReportId(int reportID) {
        SQLiteDatabase db = null;
        try {
            // NO_LOCALIZED_COLLATORS stops Android from setting up its LOCALIZED collator on this
            // connection. Every Pricing.db read in this class opens the file the same way.
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            return PVONavDao.getNavItemForReportId(db, reportID);
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    // ***************************  Delivery Waiver ********************

    public static void setDeliveryWaiverRejected(long customerID, String rejected) {
        // Two separate DAO writes: the rejected value, then the current time as the rejection
        // date. The date is refreshed on every call, whatever value is passed.
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        CustomerDao.setDeliveryWaiverRejected(db, customerID, rejected);

        // The timestamp is taken after the first write, so it records when this method ran, not
        // any time carried by the caller.
        Date nowDate = new Date();
        CustomerDao.setDeliveryWaiverRejectedDate(db, customerID, nowDate);
    }

    /**
     * Returns the stored value as a string; the date reader below also returns a string, not a
     * Date.
     */
    public static String getDeliveryWaiverRejected(long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return CustomerDao.getDeliveryWaiverRejected(db, customerID);
    }

    public static String getDeliveryWaiverRejectedDate(long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return CustomerDao.getDeliveryWaiverRejectedDate(db, customerID);
    }

    // ***************************  Driver Signature ********************

    public static PVOSignatures getDriverSignature() {
        return getDriverSignature(MMDatabaseHelper.getSurveyDb());
    }

    /**
     * Driver-level signatures are stored with customer and reference ID -1. A record is returned
     * only when it has a non-empty file name and that file exists. A missing record, a missing
     * file or any exception gives null.
     */
    public static PVOSignatures getDriverSignature(SQLiteDatabase db) {
        try {
            short sigTypeId = 1;
            long customerId = -1;
            long referenceId = -1;
            // Driver type 2 uses signature type 15 and every other driver type uses 1. Callers
            // that save a driver signature need to use the matching type, or this lookup will not
            // find it.
            if(getPVODriverType(db) == 2) {
                sigTypeId = 15;
            }

            PVOSignatures pvoSignature = getPVOSignature(db, sigTypeId, customerId, referenceId);

            // Checking the file as well as the record means a row whose image was deleted from
            // disk is treated as no signature.
            if (pvoSignature == null || AndroidUtils.isStringNullOrEmpty(pvoSignature.getFileName()) || !new File(pvoSignature.getFileName()).exists()) {
                return null;
            }

            return pvoSignature;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns null when getDriverSignature finds nothing or when decoding throws. Because
     * getDriverSignature already checks the file, the existence test below only covers a file that
     * vanished in between.
     */
    public static Bitmap getDriverSignatureBitmap() {
        Bitmap bitmap = null;
        try {
            PVOSignatures driverSig = getDriverSignature();

            if (driverSig == null) {
                return null;
            }

            if (new File(driverSig.getFileName()).exists()) {
                BitmapFactory.Options bitmapOptionsSmall = new BitmapFactory.Options();
                // A sample size of 8 shrinks both sides eightfold; an 800x240 signature decodes to
                // 100x30.
                bitmapOptionsSmall.inSampleSize = 8;
                bitmap = BitmapFactory.decodeFile(driverSig.getFileName(), bitmapOptionsSmall);
            }

            return bitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up the record of the given type with driver keys -1, -1. It deletes the file and the
     * record and returns true only when the file exists. A record whose file is already gone
     * stays, and false is returned.
     */
    public static boolean clearDriverSignature(short sigTypeId) {
        long customerId = -1;
        long referenceId = -1;

        PVOSignatures pvoSignature = getPVOSignature(MMDatabaseHelper.getSurveyDb(), sigTypeId, customerId, referenceId);

        if (pvoSignature != null) {
            File file = new File(pvoSignature.getFileName());

            // The file's existence decides whether the record is deleted too, so a record without
            // its file is left in place.
            if (file.exists()) {
                file.delete();
                pvoSignature.delete();
                return true;
            }
        }

        return false;
    }


    // ***************************  PVO Signatures ********************

    public static List<PVOSignatures> getPVOSignatures(SQLiteDatabase db, long customerId) {
        // Lists every signature row the DAO finds for the customer, from the database passed in.
        return PVOSignatureDao.getPVOSignatures(db, customerId);
    }

    /**
     * Returns the DAO's string for the nav item, read from Pricing.db that is opened for this call
     * only and closed in finally.
     */
    public static String getRequiredSignatures(int pvoNavID) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            return PVOSignatureDao.getRequiredSignaturesForNavItem(db, pvoNavID);
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns an open cursor that the caller must close.
     */
    public static Cursor getPVORoomFloorTypesCursor() {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVORoomFloorsDao.getPVORoomFloorTypesCursor(db);
    }

    /**
     * Same order as savePVOInventoryItem, but with dirty flag PVO_DATA_ROOM_CONDITIONS.
     * savePVODestinationRoomCondition sets no dirty flag at all.
     */
    public static boolean savePVORoomCondition(PVORoomCondition roomCondition) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        long pvoLoadID = roomCondition.getPVOLoadID();
        long customerID = PVOLoadDao.getCustomerForLoad(db, pvoLoadID);
        setPVODataIsDirty(true, PVOChangeTrackingDao.PVO_DATA_ROOM_CONDITIONS, customerID);
        if (roomCondition.isNew()) {
            return PVORoomConditionsDao.insertPVORoomCondition(db, roomCondition);
        }
        else {
            return PVORoomConditionsDao.updateRoomCondition(db, roomCondition);
        }
    }

    /**
     * Unlike savePVORoomCondition, no load lookup is needed, because nothing is marked dirty
     * before the write.
     */
    public static boolean savePVODestinationRoomCondition(PVORoomCondition roomCondition) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        if (roomCondition.isNew()) {
            return PVODestinationRoomConditionsDao.insertPVORoomCondition(db, roomCondition);
        }
        else {
            return PVODestinationRoomConditionsDao.updateRoomCondition(db, roomCondition);
        }
    }

    /**
     * A new signature makes sure the signature directory exists and gets a default file name when
     * it has none, then it is inserted. An existing signature goes straight to an update with no
     * file handling.
     */
    public static boolean savePVOSignatures(PVOSignatures pvoSignatures) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        boolean success = false;

        if (pvoSignatures.isNew()) {

            try {

                File sigDir = new File(MMApplication.signaturePath);
                if(!sigDir.exists()) {
                    sigDir.mkdirs();
                }

                // Both null and empty names count as missing, so an empty string is replaced just
                // like null.
                if (pvoSignatures.getFileName() == null || pvoSignatures.getFileName().length() == 0) {
                    // Example: type 3 gives signaturePath + "3_" + the text of
                    // getSignatureDate().toString() + ".png". A null signature date throws here;
                    // the catch below turns that into false.
                    pvoSignatures.setFileName(MMApplication.signaturePath + String.valueOf((int)pvoSignatures.getSigTypeId()) + "_" + pvoSignatures.getSignatureDate().toString() + ".png");
                }

                success = PVOSignatureDao.insertPVOSignature(db, pvoSignatures);

            } catch (Exception ex) {
                success = false;
            }

            return success;
        }
        else {
            // The update path skips the try block, so exceptions from the DAO are not caught here.
            return PVOSignatureDao.updatePVOSignatures(db, pvoSignatures);
        }
    }


    /**
     * Convenience overload that passes -1 as the reference ID.
     */
    public static PVOSignatures getPVOSignature(SQLiteDatabase db, short signatureTypeID, long customerID) {
        return getPVOSignature(db, signatureTypeID, customerID, -1);
    }


    /**
     * All signature lookups in this class go through this one DAO call with type, customer and
     * reference ID.
     */
    public static PVOSignatures getPVOSignature(SQLiteDatabase db, short signatureTypeID, long customerID, long referenceID) {
        return PVOSignatureDao.getPVOSignature(db, signatureTypeID, customerID, referenceID);
    }

    public static boolean doesPVOSignatureExist(SQLiteDatabase db, short signatureTypeID, long customerID) {
        return (getPVOSignature(db, signatureTypeID, customerID) != null);
    }

    /**
     * Deletes each of the customer's signatures in turn and returns true whatever each delete
     * reports. A signature whose file is already missing keeps its record.
     */
    public static boolean deletePVOSignaturesForCustomer(SQLiteDatabase db, long customerID) {
        List<PVOSignatures> customerSignatures = getPVOSignatures(db, customerID);

        for (PVOSignatures pvoSignature : customerSignatures) {
            deletePVOSignature(db, pvoSignature);
        }

        return true;
    }

    public static boolean deletePVOSignature(PVOSignatures sig) {
        return BusinessRulesPVO.deletePVOSignature(MMDatabaseHelper.getSurveyDb(), sig);
    }

    /**
     * Acts only when the file exists: it removes the file, deletes the row by signature type and
     * customer ID, then sets the object's ID to 0 and marks it new. A later savePVOSignatures call
     * with this object then takes the insert path.
     */
    public static boolean deletePVOSignature(SQLiteDatabase db, PVOSignatures sig) {
        boolean success = false;

        File file = new File(sig.getFileName());

        // When the file is missing nothing is changed, neither the row nor the object, and false
        // is returned.
        if (file.exists()) {
            file.delete();
            PVOSignatureDao.deletePVOSignature(db, sig.getSigTypeId(), sig.getCustomerId());
            // Resetting the ID and new flag lets the same object be saved again as a fresh row
            // after deletion.
            sig.setPvoSignatureId(0);
            sig.setNewFlag(true);
            success = true;
        }

        return success;
    }

    /**
     * Looks the signature up with reference ID -1 and returns false when no record matches.
     */
    public static boolean deletePVOSignature(SQLiteDatabase db, short sigTypeID, long customerID) {
        PVOSignatures sig = getPVOSignature(db, sigTypeID, customerID);

        if (sig != null) {
            return deletePVOSignature(db, sig);
        }

        return false;
    }

    // *************** High Value Initials **************************************
    public static PVOHighValueInitials getPVOHighValueInitial(short initialsType, long pvoItemID) {
        // Lookup is keyed on initials type and item ID; the overload below takes the database
        // explicitly.
        return PVOHighValueInitialsDao.getPVOHighValueInitial(MMDatabaseHelper.getSurveyDb(), initialsType, pvoItemID);
    }

    public static PVOHighValueInitials getPVOHighValueInitial(SQLiteDatabase db, short initialsType, long pvoItemID) {
        return PVOHighValueInitialsDao.getPVOHighValueInitial(db, initialsType, pvoItemID);
    }

    /**
     * Removes each of the customer's initials records through the overload that checks the file,
     * so records whose image files are missing are left in place.
     */
    public static void deletePVOHighValueInitialForCustomer(SQLiteDatabase db, long customerID) {
        List<PVOHighValueInitials> pvoHviList = PVOHighValueInitialsDao.getPVOHighValueInitialsForCustomer(db, customerID);

        for (PVOHighValueInitials pvoHVI : pvoHviList) {
            deletePVOHighValueInitial(db, pvoHVI);
        }
    }

    /**
     * Fetches the record by initials type and item ID, then removes it through the file-checking
     * overload.
     */
    public static boolean deletePVOHighValueInitial(short initialsType, long pvoItemID) {
        return deletePVOHighValueInitial(MMDatabaseHelper.getSurveyDb(), initialsType, pvoItemID);
    }

    /**
     * Passes the fetched record straight on with no null check, so the lookup is expected to find
     * a row.
     */
    public static boolean deletePVOHighValueInitial(SQLiteDatabase db, short initialsType, long pvoItemID) {
        PVOHighValueInitials pvoHVI = getPVOHighValueInitial(db, initialsType, pvoItemID);

        return deletePVOHighValueInitial(db, pvoHVI);
    }

    /**
     * Same rule as deletePVOSignature: the row, found by initials type and item ID, is deleted
     * only when its image file exists on disk.
     */
    public static boolean deletePVOHighValueInitial(SQLiteDatabase db, PVOHighValueInitials hvi) {
        boolean success = false;

        File file = new File(hvi.getFileName());

        if (file.exists()) {
            file.delete();
            PVOHighValueInitialsDao.deletePVOHighValueInitial(db, hvi.getInitialTypeID(), hvi.getPVOItemID());
            success = true;
        }

        return success;
    }

    /**
     * Chooses insert or update from isNew() and returns the DAO's boolean unchanged.
     */
    public static boolean savePVOHighValueInitial(PVOHighValueInitials hvi) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();

        if (hvi.isNew()) {
            if (PVOHighValueInitialsDao.insertPVOHighValueInitial(db, hvi)) {
                return true;
            } else {
                return false;
            }
        }
        else {
            if (PVOHighValueInitialsDao.updatePVOHighValueInitial(db, hvi)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean hasHighValueItems(long customerID) {
        return BusinessRulesPVO.hasHighValueItems(customerID, -1, true);
    }

    /**
     * True when the DAO's count for this customer, load and includeAll flag is above zero. The
     * one-argument overload and getHighValueItemsCount both pass load -1 and includeAll true.
     */
    public static boolean hasHighValueItems(long customerID, long pvoLoadID, boolean includeAll) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        int highValueItemCount = 0;

        highValueItemCount = PVOInventoryItemsDao.getHighValueCount(db, customerID, pvoLoadID, includeAll);

        return highValueItemCount > 0;
    }

    /**
     * Passes load -1 and includeAll true, the same defaults as hasHighValueItems, to the overload
     * below, which returns the DAO's boolean directly.
     */
    public static boolean hasNonHighValueItems(long customerID) {
        return BusinessRulesPVO.hasNonHighValueItems(customerID, -1, true);
    }

    public static boolean hasNonHighValueItems(long customerID, long pvoLoadID, boolean includeAll) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        boolean result = false;

        result = PVOInventoryItemsDao.hasNonHighValue(db, customerID, pvoLoadID, includeAll);

        return result;
    }

    /**
     * Counts are whole-customer figures from the DAO, not limited to one load.
     */
    public static int getDeliveredItemsCount(long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOInventoryItemsDao.getDeliveredCount(db, customerID);
    }

    public static int getNotDeliveredItemsCount(long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOInventoryItemsDao.getNotDeliveredCount(db, customerID);
    }

    public static int getHighValueItemsCount(long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOInventoryItemsDao.getHighValueCount(db, customerID, -1, true);
    }

    /**
     * Customer-level item counts by category; each is one DAO query on the survey database.
     */
    public static int getMproItemsCount(long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOInventoryItemsDao.getMproItemCount(db, customerID);
    }

    public static int getSproItemsCount(long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOInventoryItemsDao.getSproItemCount(db, customerID);
    }
    public static int getNonMproSproItemsCount(long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOInventoryItemsDao.getNonMproSproItemCount(db, customerID);
    }

    /**
     * Map from packer initials to item count, built by the DAO for the customer.
     */
    public static HashMap<String, Integer> getPackersInventoryInitialCounts(long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOInventoryItemsDao.getPackersInventoryInitialCounts(db, customerID);
    }

    /**
     * All three hasPVOSignature overloads test whether getPVOSignature returns non-null. The first
     * two use reference ID -1.
     */
    public static boolean hasPVOSignature(short sigTypeID, long customerID) {
        return (getPVOSignature(MMDatabaseHelper.getSurveyDb(), sigTypeID, customerID) != null);
    }

    public static boolean hasPVOSignature(SQLiteDatabase db, short sigTypeID, long customerID) {
        return (getPVOSignature(db, sigTypeID, customerID) != null);
    }

    /**
     * Use this overload when the signature is tied to a specific reference ID rather than -1.
     */
    public static boolean hasPVOSignature(short sigTypeID, long customerID, long referenceID) {
        return (getPVOSignature(MMDatabaseHelper.getSurveyDb(), sigTypeID, customerID, referenceID) != null);
    }

    /**
     * Returns the highest item number as a string; getNextTagNumber parses it as an integer.
     */
    public static String getMaxItemItemNumber(long customerID, String locationID) {
        return PVOInventoryItemsDao.getMaxItemItemNumber(MMDatabaseHelper.getSurveyDb(), customerID, locationID);
    }

    public static boolean doesItemNumberExist(long customerID, String ItemNumber, String locationID) {
        return PVOInventoryItemsDao.doesItemNumberExist(MMDatabaseHelper.getSurveyDb(), customerID, ItemNumber, locationID);
    }

    public static boolean doesItemNumberExistNotDeleted(long customerID, String ItemNumber, String locationID) {
        return PVOInventoryItemsDao.doesItemNumberExistNotDeleted(MMDatabaseHelper.getSurveyDb(), customerID, ItemNumber, locationID);
    }

    /**
     * Reads the next number stored in the customer's inventory data. It does not check for
     * collisions the way the string overloads below do.
     */
    public static int getNextTagNumber(long customerID) {
        return PVOInventoryDataDao.getNextTagNumber(MMDatabaseHelper.getSurveyDb(), customerID);
    }

    /**
     * Keeps the proposed number when it is free. Otherwise it takes the highest number for the
     * customer and location, adds one and zero-pads the result to three digits.
     */
    public static String getNextTagNumber(long customerID, String proposedTagNumber, String locationID) {
        String returnValue = proposedTagNumber;

        // The existence check counts deleted items too; getNextTagNumberNotDeleted is the version
        // that ignores them.
        if (doesItemNumberExist(customerID, proposedTagNumber, locationID)) {
            String maxItemNumber = BusinessRulesPVO.getMaxItemItemNumber(customerID, locationID);
            int tryTagNumber = Integer.parseInt(maxItemNumber) + 1;
            // Example: if "012" is taken and the maximum is "041", the result is "042". A maximum
            // of "999" gives "1000", because %03d sets only a minimum width. Integer.parseInt
            // throws NumberFormatException if the maximum is not a plain integer.
            returnValue = String.format("%03d", tryTagNumber);
        }

        return returnValue;
    }

    /**
     * Same as getNextTagNumber, except that a number held only by deleted items counts as free.
     */
    public static String getNextTagNumberNotDeleted(long customerID, String proposedTagNumber, String locationID) {
        String returnValue = proposedTagNumber;

        // When the proposed number is taken, the replacement still comes from
        // getMaxItemItemNumber, as in getNextTagNumber.
        if (doesItemNumberExistNotDeleted(customerID, proposedTagNumber, locationID)) {
            String maxItemNumber = BusinessRulesPVO.getMaxItemItemNumber(customerID, locationID);
            int tryTagNumber = Integer.parseInt(maxItemNumber) + 1;
            returnValue = String.format("%03d", tryTagNumber);
        }

        return returnValue;
    }

    /**
     * Origin room condition for a customer and room; the destination variants below use a separate
     * DAO.
     */
    public static PVORoomCondition getRoomCondition(long customerID, long roomID) {
        return getRoomCondition(MMDatabaseHelper.getSurveyDb(), customerID, roomID);
    }

    public static PVORoomCondition getRoomCondition(SQLiteDatabase db, long customerID, long roomID) {
        return PVORoomConditionsDao.getRoomCondition(db, customerID, roomID);
    }

    //Destination Rooms

    public static PVORoomCondition getDestinationRoomCondition(long customerID, long roomID) {
        return getDestinationRoomCondition(MMDatabaseHelper.getSurveyDb(), customerID, roomID);
    }

    public static PVORoomCondition getDestinationRoomCondition(SQLiteDatabase db, long customerID, long roomID) {
        return PVODestinationRoomConditionsDao.getRoomCondition(db, customerID, roomID);
    }

    /**
     * Returns only the ID of the destination room condition, without loading the whole record.
     */
    public static long getDestinationRoomConditionId(long customerID, long roomID) {
        return PVODestinationRoomConditionsDao.getRoomConditionId(MMDatabaseHelper.getSurveyDb(), customerID, roomID);
    }

    public static long getRoomConditionId(long customerID, long roomID) {
        return PVORoomConditionsDao.getRoomConditionId(MMDatabaseHelper.getSurveyDb(), customerID, roomID);
    }

    public static Cursor getPVOFloorTypesCursor() {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOFloorTypeDao.getPVOFloowTypesCursor(db);
    }

    /**
     * Looks the item up by its database ID in the survey database.
     */
    public static PVOInventoryItem getPVOInventoryItem(long pvoItemID) {
        return PVOInventoryItemsDao.getPVOInventoryItem(MMDatabaseHelper.getSurveyDb(), pvoItemID);
    }

    public static PVOInventoryItem getPVOInventoryItemByItemNumber(String itemNumber, String itemLot, long customerID) {
        return PVOInventoryItemsDao.getPVOInventoryItemByItemNumber(MMDatabaseHelper.getSurveyDb(), itemNumber, itemLot, customerID);
    }

    public static PVOInventoryItem getPVOInventoryItemByItemNumber(String itemNumber, long customerID) {
        return PVOInventoryItemsDao.getPVOInventoryItemByItemNumber(MMDatabaseHelper.getSurveyDb(), itemNumber, customerID);
    }

    /**
     * Two overloads: lot numbers for one item number, or for the whole customer.
     */
    public static String[] getLotNumbers(String itemNumber, long customerID) {
        return PVOInventoryItemsDao.getLotNumbers(MMDatabaseHelper.getSurveyDb(), itemNumber, customerID);
    }

    public static String[] getLotNumbers(long customerID) {
        return PVOInventoryItemsDao.getLotNumbers(MMDatabaseHelper.getSurveyDb(), customerID);
    }

    /**
     * The DAO overload here takes the customer ID before the item and lot numbers, unlike the
     * two-argument call in getPVOInventoryItemByItemNumber above.
     */
    public static PVOInventoryItem getPVOInventoryItemByItemNumberAndLotNumber(String itemNumber, String lotNumber, long customerID) {
        return PVOInventoryItemsDao.getPVOInventoryItemByItemNumber(MMDatabaseHelper.getSurveyDb(), customerID, itemNumber, lotNumber);
    }

    /**
     * Same lookup as the method above but through the DAO's not-deleted variant, so deleted items
     * are skipped.
     */
    public static PVOInventoryItem getPVOInventoryItemByItemNumberAndLotNumberNotDeleted(String itemNumber, String lotNumber, long customerID) {
        return PVOInventoryItemsDao.getPVOInventoryItemByItemNumberNotDeleted(MMDatabaseHelper.getSurveyDb(), customerID, itemNumber, lotNumber);
    }

    /**
     * Passes true as the DAO's last argument, which gives the delivered set for the given load.
     */
    public static List<PVOInventoryItem> getPVOInventoryItemsDelivered(long customerID, long pvoLoadId) {
        return PVOInventoryItemsDao.getPVOInventoryItemsForUnload(MMDatabaseHelper.getSurveyDb(), customerID, pvoLoadId, true);
    }

    /**
     * Overloads without includeVoid pass true, so voided contents are included unless the caller
     * asks otherwise.
     */
    public static List<PVOInventoryCartonContent> getCartonContentsForItem(long pvoItemID, long pvoLoadID) {
        return getCartonContentsForItem(pvoItemID, pvoLoadID, true);
    }

    public static List<PVOInventoryCartonContent> getCartonContentsForItem(long pvoItemID, long pvoLoadID, boolean includeVoid) {
        return PVOInventoryCartonContentsDao.getCartonContentsForItem(MMDatabaseHelper.getSurveyDb(), pvoItemID, pvoLoadID, includeVoid);
    }

    public static List<PVOInventoryCartonContent> getCartonContentsForItem(SQLiteDatabase db, long pvoItemID, long pvoLoadID) {
        return getCartonContentsForItem(db, pvoItemID, pvoLoadID, true);
    }

    public static List<PVOInventoryCartonContent> getCartonContentsForItem(SQLiteDatabase db, long pvoItemID, long pvoLoadID, boolean includeVoid) {
        return PVOInventoryCartonContentsDao.getCartonContentsForItem(db, pvoItemID, pvoLoadID, includeVoid);
    }

    /**
     * Inserts the carton-content link and returns the DAO's boolean.
     */
    public static boolean insertCartonContent(PVOInventoryCartonContent pvoInventoryCartonContent) {
        return PVOInventoryCartonContentsDao.insertCartonContent(MMDatabaseHelper.getSurveyDb(), pvoInventoryCartonContent);
    }

    /**
     * Creates a carton-content entry from an assigned number and returns the ID the DAO gives.
     */
    public static long addCartonContent(String assignedNumber, long customerID) {
        return PVOInventoryCartonContentsDao.addCartonContent(MMDatabaseHelper.getSurveyDb(), assignedNumber, customerID);
    }

    /**
     * Deletes the inventory item expanded from this carton content first, together with its
     * images, descriptions, damages and comments, then the carton-content row. The return value
     * reflects only the second delete.
     */
    public static boolean deleteCartonContent(PVOInventoryCartonContent pvoInventoryCartonContent) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();

        // Its result is ignored, so a carton content with no expanded item is still deleted.
        deletePVOInventoryItemByCartonContentId(db, pvoInventoryCartonContent.getPVOInventoryContentId());

        return PVOInventoryCartonContentsDao.deleteCartonContent(db, pvoInventoryCartonContent);
    }

    /**
     * Checks three sources in turn and stops at the first positive count: item details, then
     * damage details, then descriptions.
     */
    public static boolean pvoItemHasExpandedCartonContentItems(long pvoItemID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();

        long count = 0;
        count = PVOInventoryItemsDao.getPVOInventoryItemDetailCartonContentCount(db, pvoItemID);

        if (count > 0) {
            return true;
        }

        count = PVOInventoryDamageDao.getPVOInventoryCartonContentDetailCount(db, pvoItemID);

        if (count > 0) {
            return true;
        }

        count = PVODescriptionsDao.getPVOInventoryCartonContentDetailCount(db, pvoItemID);

        return count > 0;
    }

    /**
     * Same three sources as pvoItemHasExpandedCartonContentItems, checked in the same order, but
     * as flags rather than counts.
     */
    public static boolean pvoCartonContentIsExpanded(long pvoItemID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();

        if (PVOInventoryItemsDao.isPVOInventoryItemCartonContentDetailed(db, pvoItemID)) {
            return true;
        }

        if (PVOInventoryDamageDao.isPVOInventoryCartonContentDetail(db, pvoItemID)) {
            return true;
        }

        if (PVODescriptionsDao.isPVOInventoryCartonContentDetail(db, pvoItemID)) {
            return true;
        }

        return false;
    }

    /**
     * Asks whether this item row was itself created from a carton content.
     */
    public static boolean pvoInventoryItemIsCartonContent(long pvoItemID) {
        return PVOInventoryItemsDao.isPVOInventoryItemACartonContent(MMDatabaseHelper.getSurveyDb(), pvoItemID);
    }

    /**
     * The single-ID damage getters differ only in the damage type they pass: LOADING for these
     * two, UNLOADING for the unload variants, and the carton-content variant uses its own DAO
     * query.
     */
    public static PVOInventoryDamage getPVOInventoryDamages(long pvoItemID) {
        return PVOInventoryDamageDao.getPVOInventoryDamages(MMDatabaseHelper.getSurveyDb(), pvoItemID, PVOInventoryDamage.DamageType.LOADING);
    }

    public static PVOInventoryDamage getPVOInventoryCartonContentDamages(long pvoItemID) {
        return PVOInventoryDamageDao.getPVOInventoryCartonContentDamages(MMDatabaseHelper.getSurveyDb(), pvoItemID);
    }

    public static PVOInventoryDamage getPVOInventoryUnloadDamages(long pvoItemID) {
        return PVOInventoryDamageDao.getPVOInventoryDamages(MMDatabaseHelper.getSurveyDb(), pvoItemID, PVOInventoryDamage.DamageType.UNLOADING);
    }

    public static PVOInventoryDamage getPVOInventoryDamages(SQLiteDatabase db, long pvoItemID) {
        return PVOInventoryDamageDao.getPVOInventoryDamages(db, pvoItemID, PVOInventoryDamage.DamageType.LOADING);
    }

    public static PVOInventoryDamage getPVOInventoryUnloadDamages(SQLiteDatabase db, long pvoItemID) {
        return PVOInventoryDamageDao.getPVOInventoryDamages(db, pvoItemID, PVOInventoryDamage.DamageType.UNLOADING);
    }

    public static PVOInventoryDamage getPVOInventoryDamages(SQLiteDatabase db, long pvoItemID, PVOInventoryDamage.DamageType damageType) {
        return PVOInventoryDamageDao.getPVOInventoryDamages(db, pvoItemID, damageType);
    }

    /**
     * Passes null as the type list when no types are given.
     */
    public static boolean pvoInventoryItemHasDamages(long pvoItemID) {
        return pvoInventoryItemHasDamages(pvoItemID, null);
    }

    public static boolean pvoInventoryItemHasDamages(long pvoItemID, List<PVOInventoryDamage.DamageType> damageTypes) {
        return PVOInventoryDamageDao.pvoInventoryItemHasDamages(MMDatabaseHelper.getSurveyDb(), pvoItemID, damageTypes);
    }

    /**
     * Chooses insert or update from isNew(). Unlike savePVOInventoryItem, no dirty flag is set.
     */
    public static boolean savePVOInventoryDamages(PVOInventoryDamage pvoInventoryDamage) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        if (pvoInventoryDamage.isNew()) {
            return PVOInventoryDamageDao.insertPVOInventoryDamage(db, pvoInventoryDamage);
        }
        else {
            return PVOInventoryDamageDao.updatePVOInventoryDamage(db, pvoInventoryDamage);
        }
    }

    public static boolean deletePVOInventoryDamage(PVOInventoryDamage pvoInventoryDamage) {
        return PVOInventoryDamageDao.deletePVOInventoryDamage(MMDatabaseHelper.getSurveyDb(), pvoInventoryDamage);
    }

    /**
     * includeAll and customerID go straight to the DAO; the overload further down takes the
     * database explicitly.
     */
    public static List<PVOItemLocations> getPVOItemLocations(boolean includeAll, long customerID) {
        return PVOItemLocationsDao.getPVOItemLocations(MMDatabaseHelper.getSurveyDb(), includeAll, customerID);
    }

    /**
     * Deletes only the damage records of the given type for the item; other types stay.
     */
    public static boolean deletePVOInventoryDamageByPVOItemID(long pvoItemID, PVOInventoryDamage.DamageType damageType) {
        return PVOInventoryDamageDao.deletePVOInventoryDamageByPVOItemID(MMDatabaseHelper.getSurveyDb(), pvoItemID, damageType);
    }

    public static List<PVOItemDamage> getPVOItemDamages(boolean includeAll, long customerID) {
        return PVOItemDamageDao.getPVOItemDamages(MMDatabaseHelper.getSurveyDb(), includeAll, customerID);
    }

    public static List<PVOItemLocations> getPVOItemLocations(SQLiteDatabase db, boolean includeAll, long customerID) {
        return PVOItemLocationsDao.getPVOItemLocations(db, includeAll, customerID);
    }

    public static List<PVOItemDamage> getPVOItemDamages(SQLiteDatabase db, boolean includeAll, long customerID) {
        return PVOItemDamageDao.getPVOItemDamages(db, includeAll, customerID);
    }

    // Special Report Stuff

    public static boolean pvoNavItemHasReportSections(int pvoNavItemID) {
        // Opens Pricing.db for this single query and closes it in finally, like the other
        // Pricing.db readers.
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            return PVOReportDataSectionsDao.pvoNavItemHasReportSections(db, pvoNavItemID);
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    /**
     * Will return a list of all the report IDs required for the current vanline to function.
     * @return - A list of integers representing all the reportIDs required.
     */
    public static List<Integer> getReportIdsForDownload(){
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // Takes the van line ID from the survey database through BusinessRules, while
            // getNavItems, getAllNavItems and the e-sign lookups use MMApplication.getVanlineID().
            return PVONavDao.getReportIdsForDownload(db, BusinessRules.getVanLineId(MMDatabaseHelper.getSurveyDb()));

        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    /**
     * Also passes the current driver record, and fetching it can create and save a template driver
     * when none exists.
     */
    public static List<PVONavItems> getNavItems(long customerID, int navItemType) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            int vanlineID = MMApplication.getVanlineID();
            // Unlike getAllNavItems, this always reads Pricing.db afresh and takes the nav item
            // type from the caller.
            return PVONavDao.getNavItems(db, BusinessRulesPVO.getPVODriver(), vanlineID, customerID, navItemType);
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    public static List<PVONavItems> getAllNavItems(long customerID) {
        // cached per customer; call resetNavItems() to force a reload
        SQLiteDatabase db = null;
        // Reloads only when the cache is empty or the customer differs from the cached one, and
        // always with nav item type 4. Example: calls for customers 7, 7 and then 9 read
        // Pricing.db twice. Otherwise the same list instance is returned, so a caller that changes
        // it changes the cache.
        if (allNavItems == null || customerID != previousCustomerID) {
            try {
                db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                int vanlineID = MMApplication.getVanlineID();
                allNavItems = PVONavDao.getNavItems(db, BusinessRulesPVO.getPVODriver(), vanlineID, customerID, 4);

                // The customer ID is recorded only after the load has succeeded. If getNavItems
                // throws, neither field changes.
                previousCustomerID = customerID;
            } finally {
                if(db != null) {
                    db.close();
                }
            }
        }
        return allNavItems;
    }

    /**
     * Clearing the list alone is enough; the null check in getAllNavItems forces a reload even for
     * the same customer.
     */
    public static void resetNavItems() {
        allNavItems = null;
    }

    /**
     * @return - Whether the current vanline requires eSign text.
     */
    public static boolean requiresESign()
    {
        // Starts as false, but an exception from openDatabase or the DAO propagates instead of
        // returning this default.
        boolean returnValue = false;
        SQLiteDatabase db = null;

        try
        {
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            int vanlineID = MMApplication.getVanlineID();
            returnValue = PVONavDao.requiresESign(db, vanlineID);
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
        }
        return returnValue;
    }

    public static String getESignText()
    {
        // Null comes back only if the DAO returns null; a failure to open the database throws
        // instead.
        String returnValue = null;
        SQLiteDatabase db = null;

        try
        {
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            int vanlineID = MMApplication.getVanlineID();
            returnValue = PVONavDao.getESignText(db, vanlineID);
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
        }
        return returnValue;
    }

    /**
     * Deletes the item's dependent data in a fixed order: images, carton contents, descriptions,
     * damages, then comments. The item row goes last, so no rows keyed by this item ID remain once
     * it is gone. Only the result of the final delete is returned.
     */
    public static boolean deletePVOInventoryItem(SQLiteDatabase db, long pvoInventoryItemId) {
        boolean returnValue = false;

        // Delete images
        BusinessRules.deleteImagesForPVOInventoryItem(db, pvoInventoryItemId);

        // Runs before the item row is deleted, while the item ID still identifies its carton
        // contents.
        PVOInventoryCartonContentsDao.deleteCartonContentsForPVOItem(db, pvoInventoryItemId);

        PVODescriptionsDao.deletePVOInventoryDescriptionsByPVOItemId(db, pvoInventoryItemId);

        //deleting PVODamage record if any
        PVOInventoryDamageDao.deletePVOInventoryDamageByPVOItemId(db, pvoInventoryItemId);

        // Delete PVOItemComment
        PVOItemCommentsDao.deletePVOInventoryItemComment(db, pvoInventoryItemId);

        // Earlier steps do not change the return value, so true means only that the item row
        // itself was deleted.
        returnValue = PVOInventoryItemsDao.deletePVOInventoryItem(db, pvoInventoryItemId);

        return returnValue;
    }

    /**
     * Finds the item row created for this carton content and deletes it along with its images,
     * descriptions, damages and comments. Unlike deletePVOInventoryItem, it does not delete carton
     * contents that belong to that item.
     */
    public static boolean deletePVOInventoryItemByCartonContentId(SQLiteDatabase db, long pvoCartonContentID) {
        PVOInventoryItem cartonContent = PVOInventoryItemsDao.getPVOInventoryItemByContentID(db, pvoCartonContentID);

        // No matching item, or an item with an ID of 0 or less, means nothing is deleted and false
        // is returned.
        if (cartonContent != null && cartonContent.getPVOItemID() > 0) {
            BusinessRules.deleteImagesForPVOInventoryItem(db, cartonContent.getPVOItemID());
            PVODescriptionsDao.deletePVOInventoryDescriptionsByPVOItemId(db, cartonContent.getPVOItemID());
            //deleting PVODamage record if any
            PVOInventoryDamageDao.deletePVOInventoryDamageByPVOItemId(db, cartonContent.getPVOItemID());
            // Delete PVOItemComment
            PVOItemCommentsDao.deletePVOInventoryItemComment(db, cartonContent.getPVOItemID());
            return PVOInventoryItemsDao.deletePVOInventoryItem(db, cartonContent.getPVOItemID());
        }

        return false;
    }

    /**
     * Voiding goes through the DAO together with a reason, whereas the delete methods above remove
     * rows.
     */
    public static boolean voidPVOInventoryItem(long pvoItemId, String reason) {
        return PVOInventoryItemsDao.voidPVOInventoryItem(MMDatabaseHelper.getSurveyDb(), pvoItemId, reason);
    }

    /**
     * When AppFunctionality.isSirvaFlavor() is true, each item in the room goes through the full
     * deletePVOInventoryItem cascade, and true is returned whatever each delete reports. Otherwise
     * the DAO deletes by load and room in one call, and customerID is not passed on.
     */
    public static boolean deletePVOInventoryItemsByRoom(long pvoLoadID, long roomID, long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();

        // Only this branch loads the items first; the other relies on a single DAO statement.
        if (AppFunctionality.isSirvaFlavor()) {
            List<PVOInventoryItem> items = BusinessRulesPVO.getInventoryItemsByRoom(db, pvoLoadID, roomID, customerID);

            for (PVOInventoryItem item : items) {
                BusinessRulesPVO.deletePVOInventoryItem(MMDatabaseHelper.getSurveyDb(), item.getPVOItemID());
            }

            return true;
        }
        else {
            // This path does not call deletePVOInventoryItem, so the per-item image and child-row
            // deletes above are not run from here.
            return PVOInventoryItemsDao.deletePVOInventoryItemsByRoom(db, pvoLoadID, roomID);
        }
    }

    /**
     * Stores the damage view preference through the driver DAO; the template driver starts it at
     * -1.
     */
    public static boolean saveDamagePreference(int preference) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVODriverDao.saveDamagePreference(db, preference);
    }

    public static List<PVODescriptions> getDescriptions(long pvoItemID, long customerID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();

        // The driver type is read first and passed to the DAO along with the item and customer
        // IDs.
        int driverType = getPVODriverType(db);
        return PVODescriptionsDao.getDescriptions(db, pvoItemID, driverType, customerID);
    }

    public static List<PVODescriptions> getDescriptions(SQLiteDatabase db, long pvoItemID, long customerID) {
        int driverType = getPVODriverType(db);

        return PVODescriptionsDao.getDescriptions(db, pvoItemID, driverType, customerID);
    }

    /**
     * Returns the new description's ID from the DAO.
     */
    public static long insertDescription(long pvoItemId, String description) {
        return PVODescriptionsDao.insertDescription(MMDatabaseHelper.getSurveyDb(), pvoItemId, description);
    }

    /**
     * Deletes the destination room entry for this customer and room.
     */
    public static boolean deletePVODestinationRoom(long customerID, long roomID) {
        return PVODestinationRoomConditionsDao.deleteDestinationRoom(MMDatabaseHelper.getSurveyDb(), customerID, roomID);
    }

    public static boolean deleteDescription(long descriptionId) {
        return PVODescriptionsDao.deleteDescription(MMDatabaseHelper.getSurveyDb(), descriptionId);
    }

    public static String getRoomName(long roomID) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return RoomDao.getRoomName(db, roomID);
    }

    public static String getRoomName(SQLiteDatabase db, long roomID) {
        return RoomDao.getRoomName(db, roomID);
    }

    /**
     * True when the DAO's item count for the room is above zero.
     */
    public static boolean roomHasPVOInventoryItems(SQLiteDatabase db, long roomID) {
        long count = PVOInventoryItemsDao.getPVOInventoryItemCountByRoom(db, roomID);

        if (count > 0) {
            return true;
        }

        return false;
    }

    public static PVOLocations getPVOLocationFromID(SQLiteDatabase db, long id) {
        return PVOLocationsDao.getPVOLocationFromID(db, id);
    }

    /**
     * The barcode and name getters below are DAO pass-throughs; includeRoom is passed through
     * unchanged to the name query.
     */
    public static String getPVOInventoryItemBarcode(long pvoItemId) {
        return PVOInventoryItemsDao.getPVOInventoryItemBarcode(MMDatabaseHelper.getSurveyDb(), pvoItemId);
    }

    public static String getPVOInventoryItemBarcode(SQLiteDatabase db, long pvoItemId) {
        return PVOInventoryItemsDao.getPVOInventoryItemBarcode(db, pvoItemId);
    }

    public static String getPVOInventoryItemName(SQLiteDatabase db, long pvoItemId) {
        return PVOInventoryItemsDao.getPVOInventoryItemName(db, pvoItemId);
    }

    public static String getPVOInventoryItemName(SQLiteDatabase db, long pvoItemId, boolean includeRoom) {
        return PVOInventoryItemsDao.getPVOInventoryItemName(db, pvoItemId, includeRoom);
    }

    public static String getPVOInventoryItemRoomName(SQLiteDatabase db, long pvoItemId) {
        return PVOInventoryItemsDao.getPVOInventoryItemRoomName(db, pvoItemId);
    }

    // *************************************** Dirty Flags **********************************
    public static boolean pvoCheckDataIsDirty(int dirtyFlag, long customerId)
    {
        // dirtyFlag selects the tracked area to check, for example
        // PVOChangeTrackingDao.PVO_DATA_LOAD_ITEMS, which savePVOInventoryItem sets by default.
        return PVOChangeTrackingDao.pvoCheckDataIsDirty(MMDatabaseHelper.getSurveyDb(), dirtyFlag, customerId);
    }

    /**
     * isDirty true marks the area as changed for the customer. The save methods in this class only
     * ever pass true.
     */
    public static void setPVODataIsDirty(boolean isDirty, int dirtyFlag, long customerId)
    {
        PVOChangeTrackingDao.setPVODataIsDirty(MMDatabaseHelper.getSurveyDb(), isDirty, dirtyFlag, customerId);
    }

    // ************************** Dynamic Reports *****************************************

    public static List<PVODynamicReportEntry> getPVOReportDataEntriesArrayList(int navID, int sectionID){
        // openDatabase is called before the try, so a failed open throws without reaching the
        // finally block. Once the database is open, it is closed after the DAO returns. The next
        // four dynamic-report readers follow the same pattern.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try {
            return PVOReportDataEntriesDao.getPVOReportDataEntries(db, navID, sectionID);
        } finally {
            db.close();
        }
    }

    /**
     * Looks up one entry by nav ID, section ID and entry ID from Pricing.db.
     */
    public static PVODynamicReportEntry getPVOReportDataEntry(int navID, int sectionID, int entryID) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try {
            return PVOReportDataEntriesDao.getPVOReportDataEntry(db, navID, sectionID, entryID);
        } finally {
            db.close();
        }
    }

    /**
     * Returns every section for the nav item; getPVOReportDataSection below returns a single one
     * by ID.
     */
    public static List<PVOReportDataSections> getPVOReportDataSectionsArrayList(int navID){
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try {
            return PVOReportDataSectionsDao.getPVOReportDataSections(db, navID);
        } finally {
            db.close();
        }
    }

    public static PVOReportDataSections getPVOReportDataSection(int navID, int sectionId){
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try {
            return PVOReportDataSectionsDao.getPVOReportDataSection(db, navID, sectionId);
        } finally {
            db.close();
        }
    }

    /**
     * Uses the three-argument DAO overload, with type as the extra filter.
     */
    public static ArrayList<PVOReportDataSections> getDynamicSectionsRequiringSignature(int navItemId, int type){
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try {
            return PVOReportDataSectionsDao.getPVOReportDataSections(db, navItemId, type);
        } finally {
            db.close();
        }
    }

    /**
     * Uses the defaults mustHaveInternet false and async true.
     */
    public static boolean haveNetworkConnection(Context context) {
        return haveNetworkConnection(context, false, true);
    }

    public static boolean haveNetworkConnection(Context context, boolean mustHaveInternet) {
        return haveNetworkConnection(context, mustHaveInternet, true);
    }
    /**
     * Returns the result of doFastAndReliableInternetCheck, either run on an AsyncTask worker or
     * run directly. In both cases the caller waits for the result, for up to the probe's 1500 ms
     * connect timeout.
     */
    public static boolean haveNetworkConnection(final Context context, final boolean mustHaveInternet, boolean async) {
        boolean isConnected;
        try {
            // The async path moves the socket work off the calling thread, but execute().get()
            // still blocks the caller until the task finishes.
            if(async == true) {
                class DoInternetCheck extends AsyncTask<Void, Void, Boolean> {

                    private final Context context;
                    private final boolean mustHaveInternet;

                    DoInternetCheck(Context context, boolean mustHaveInternet) {
                        this.context = context;
                        this.mustHaveInternet = mustHaveInternet;
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return BusinessRulesPVO.doFastAndReliableInternetCheck();
                    }
                }
                // get() throws InterruptedException when the waiting thread is interrupted, and
                // ExecutionException when doInBackground throws; both are caught below.
                isConnected = new DoInternetCheck(context, mustHaveInternet).execute().get();
            }
            else {
                isConnected = doFastAndReliableInternetCheck();
            }

        } catch (InterruptedException | ExecutionException e) {
            // Treats an interrupted or failed check as no connection.
            isConnected = false;
        }
        return isConnected;
    }


    /**
     * Counts a TCP connect that completes within 1500 ms to a fixed address and port as
     * connectivity. Any IOException, including a connect timeout, gives false. No data is sent.
     */
    private static boolean doFastAndReliableInternetCheck(){
        try {
            Socket sock = new Socket();
            // The address is built once per call and passed through ServerAddress.of before
            // connecting.
            InetSocketAddress sockaddr = ServerAddress.of(new InetSocketAddress("8.8.8.8", 53));

            sock.connect(sockaddr, 1500); // This will block no more than timeoutMs
            sock.close();
            return true;

        } catch(IOException e)
        { return false; }
    }

    private static boolean doInternetCheckLogic(Context context, boolean mustHaveInternet) {
        boolean isNetworkAvailable = false;

        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connectivityMgr.getAllNetworkInfo();
        boolean wifiAvailable = false;
        boolean mobileAvailable = false;
        boolean isOnline = false;

        for (NetworkInfo ntwkInfo : netInfo) {
            if (ntwkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ntwkInfo.isConnected()) {
                    wifiAvailable = true;
                }
            }

            if (ntwkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ntwkInfo.isConnected()) {
                    mobileAvailable = true;
                }
            }
        }

        if(mustHaveInternet == true && (wifiAvailable == true || mobileAvailable == true)) {
            try {
                InetAddress.getByName("www.google.com");
                isOnline = true;
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        isNetworkAvailable = (wifiAvailable == true || mobileAvailable == true);

        if(mustHaveInternet == true) {
            isNetworkAvailable = isNetworkAvailable && isOnline;
        }

        return isNetworkAvailable;
    }

    /**
     * Notes with a type of 0 or less are skipped without an error, so a note that newReportNote
     * built with such a list type is never written.
     */
    public static void saveReportNote(SQLiteDatabase db, PVOReportNote pvoReportNote)
    {
        // The return happens before any DAO call, so such a note leaves the database untouched.
        if(pvoReportNote.getReportNoteType() <= 0) {
            return;
        }

        PVOReportNotesDao.saveCustomerNote(db, pvoReportNote);
    }

    /**
     * Never returns null. When no note is stored, it builds an unsaved note for the customer and
     * list type, and that note is written only if the caller later passes it to saveReportNote.
     */
    public static PVOReportNote getReportNotes(SQLiteDatabase db, long customerId, int listType) {
        PVOReportNote returnValue = PVOReportNotesDao.getReportNotes(db, customerId, listType);

        // The new note is not inserted here, so repeated calls keep building fresh objects until
        // one is saved.
        if (returnValue == null) {
            returnValue = newReportNote(customerId, listType);
        }

        return returnValue;
    }

    /**
     * Sets only the customer and type; every other field keeps the PVOReportNote constructor's
     * defaults.
     */
    public static PVOReportNote newReportNote(long customerID, int listType) {
        PVOReportNote returnValue = new PVOReportNote();
        returnValue.setCustomerId(customerID);
        returnValue.setReportNoteType(listType);

        return returnValue;
    }

    /**
     * Left-pads to at least three digits. "7" becomes "007", "42" becomes "042", and "1234" stays
     * as it is.
     */
    public static String paddedItemNumber(String itemNumber) {
        String retStr = "001";

        // Null or empty input gives "001" rather than an error.
        if (AndroidUtils.isStringNullOrEmpty(itemNumber)) {
            return retStr;
        }

        // Nothing is trimmed or checked for digits; a three-character value such as "A12" is
        // returned as given.
        if (itemNumber.length() >= 3) {
            retStr = itemNumber;
        }
        else if (itemNumber.length() == 2) {
            retStr = "0" + itemNumber;
        }
        else {
            retStr = "00" + itemNumber;
        }

        return retStr;
    }

    /**
     * Returns the DAO's Boolean for moving the item to the destination room.
     */
    public static Boolean movePVOInventoryItem(SQLiteDatabase db, PVOInventoryItem inventoryItem, Long destinationRoomId) {
        return PVOInventoryItemsDao.movePVOInventoryItem(db, inventoryItem, destinationRoomId);
    }

    /**
     * Favorite carton contents are read for all customers, since no customer ID is passed.
     */
    public static List<PVOCartonContents> getPVOFavoriteCartonContentsList() {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        return PVOCartonContentsDao.getPVOFavoriteCartonContentsList(db);
    }

    // ******************** PVOItemComments Begin *********************************************
    public static List<PVOItemComment> getAllPVOItemCommentsForItem(SQLiteDatabase db, long itemId) {
        // Item comments and receivable item comments are kept in separate DAOs; each getter reads
        // only its own.
        return PVOItemCommentsDao.getAllPVOItemCommentsForItem(db, itemId);
    }

    /**
     * Reads from the receivable-comments DAO, not the item-comments DAO used just above.
     */
    public static List<PVOItemComment> getAllPVOReceivableItemCommentsForItem(SQLiteDatabase db, long itemId) {
        return PVOReceivableItemCommentsDao.getAllPVOReceivableItemCommentsForItem(db, itemId);
    }

    public static PVOItemComment getPVOItemCommentByType(SQLiteDatabase db, long itemId, int itemCommentType) {
        return PVOItemCommentsDao.getPVOItemCommentByType(db, itemId, itemCommentType);
    }

    public static PVOItemComment getPVOReceivableItemCommentByType(SQLiteDatabase db, long itemId, int itemCommentType) {
        return PVOReceivableItemCommentsDao.getPVOReceivableItemCommentByType(db, itemId, itemCommentType);
    }

    /**
     * Writes through the item-comments DAO only; there is no receivable-comment writer in this
     * class.
     */
    public static void saveItemComment(SQLiteDatabase db, String itemComment, int itemCommentType, long pvoItemId) {
        PVOItemCommentsDao.saveItemComment(db, itemComment, itemCommentType, pvoItemId);
    }

    /**
     * Deletes only the comment of the given type for the item, while deletePVOInventoryItem uses
     * the DAO overload without a type.
     */
    public static void deletePVOItemCommentByType(SQLiteDatabase db, long pvoItemId, int itemCommentType) {
        PVOItemCommentsDao.deletePVOInventoryItemComment(db, pvoItemId, itemCommentType);
    }

    // ******************** PVOItemComments End ***********************************************

    /**
     * Access list of all bulkys for a nav item.
     */
    public static final List<PVOBulkyEntry> getPVOBulkyDetailEntries(int navID, int itemFilter){
        // Opens Pricing.db read-only and returns the DAO's list before closing the database in
        // finally.
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            return PVOBulkyEntryDao.getPVOBulkyDetailEntries(db, navID, itemFilter);
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    /**
     * Looks up one bulky entry by sheet ID under the same open-and-close pattern.
     */
    public static final PVOBulkyEntry getPVOBulkyDetailEntryByID(int sheetID) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            return PVOBulkyEntryDao.getPVOBulkyDetailEntryByID(db, sheetID);
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    /**
     * PVOBulkyModel builds the list while the database is open; the connection is closed before
     * the list is returned.
     */
    public static final List<Item> getAllWireframeItemsForNavItem(PVONavItems navItem) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            return PVOBulkyModel.getAllWireframeItems(db, navItem);
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the description text for the bulky type from Pricing.db.
     */
    public static final String getPVOBulkyTypeDescription(int pvoBulkyType) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            return PVOBulkyModel.getPVOBulkyTypeDescription(db, pvoBulkyType);
        } finally {
            if(db != null) {
                db.close();
            }
        }

    }

    /**
     * List of signature IDs that PVOBulkyModel reports for this nav item and selected bulky item.
     */
    public static final List<Integer> getAllBulkySignatures(PVONavItems navItem, PVOBulkyInventoryItem selectedBulky) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            return PVOBulkyModel.getAllBulkySigs(db, navItem, selectedBulky);
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    /**
     * A customer with no bulky items counts as not complete. Otherwise each bulky item must pass
     * PVOSignatureDao.bulkyHasAllSigs for the nav item, and the first one that fails makes the
     * method return false.
     */
    public static boolean getAllBulkySigsCompleted(long customerID, PVONavItems navItem) {
        SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
        //look through all bulkies
        List<PVOBulkyInventoryItem> bulkyList = PVOBulkyInventoryItemDao.getPVOBulkyInventoryItems(db, customerID);
        // An empty list gives false, so this method is never true just because there is nothing to
        // check.
        if(bulkyList.size() == 0) {
            return false;
        }

        //check to see if ALL bulkies have all their signatures completed.
        for(PVOBulkyInventoryItem bulky : bulkyList) {
            // The survey database fetched above is used only to list the bulky items; the
            // signature check is given the nav item, customer and bulky item, but no database.
            if(PVOSignatureDao.bulkyHasAllSigs(navItem, customerID, bulky) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Wireframe items for the given bulky type, keyed by ID.
     */
    public static final HashMap<Integer, String> getAllWireframeItems(int pvoBulkyType) {
        // The map is built by the DAO before Pricing.db is closed in finally.
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            return PVOWireframeTypesDao.getAllWireframeItems(db, pvoBulkyType);
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }
}
