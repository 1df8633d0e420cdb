/*
 * Works as the static entry point the screens use for survey data, backups and restores, images
 * and message boxes. Most methods take or fetch the survey SQLiteDatabase, wrap one or more DAO
 * calls in beginTransaction/setTransactionSuccessful/endTransaction, and build an unsaved default
 * object when a lookup finds nothing. The activation and pricing databases are opened on each call
 * and closed in finally blocks, so no connection to them is kept between calls. Image savers copy
 * a file into app storage, link it to a row, then resize it. Restores keep a snapshot of the live
 * Survey.db and copy it back when extraction or schema updates fail. Two static maps hold
 * list-view scroll positions for every screen for the life of the process.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.format.Time;

import com.syrario.igcmobilemover.AndroidUtils;
import com.bridalor.crt.Base64;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses.SirvaEnvironment;
import com.syrario.igcmobilemover.dataaccess.ExecuteDatabaseScriptTask;
import com.syrario.igcmobilemover.dataaccess.activation.ActivationControlDao;
import com.syrario.igcmobilemover.dataaccess.activation.ActivationDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.exceptions.CommonNoteExistsException;
import com.syrario.igcmobilemover.dataaccess.exceptions.CubeSheetNotFoundException;
import com.syrario.igcmobilemover.dataaccess.exceptions.NotFoundException;
import com.syrario.igcmobilemover.dataaccess.pricing.PricingDao;
import com.syrario.igcmobilemover.dataaccess.pricing.PricingDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.pricing.VLAgentDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODatabaseVanlineUpdatesDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOUploadTrackingDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOVehicleDamageImagesDao;
import com.syrario.igcmobilemover.dataaccess.survey.AgentDao;
import com.syrario.igcmobilemover.dataaccess.survey.AutoBackupScheduleDao;
import com.syrario.igcmobilemover.dataaccess.survey.BackupsDao;
import com.syrario.igcmobilemover.dataaccess.survey.CommonNoteDao;
import com.syrario.igcmobilemover.dataaccess.survey.CountryDao;
import com.syrario.igcmobilemover.dataaccess.survey.CubeSheetDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerNoteDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerSyncDao;
import com.syrario.igcmobilemover.dataaccess.survey.DatesDao;
import com.syrario.igcmobilemover.dataaccess.survey.DeleteCustomersTask;
import com.syrario.igcmobilemover.dataaccess.survey.DestinationRoomImageDao;
import com.syrario.igcmobilemover.dataaccess.survey.DocumentLibraryDao;
import com.syrario.igcmobilemover.dataaccess.survey.ErrorLogDao;
import com.syrario.igcmobilemover.dataaccess.survey.ImageDao;
import com.syrario.igcmobilemover.dataaccess.survey.ItemDao;
import com.syrario.igcmobilemover.dataaccess.survey.ItemDestinationImageDao;
import com.syrario.igcmobilemover.dataaccess.survey.ItemImageDao;
import com.syrario.igcmobilemover.dataaccess.survey.LocationDao;
import com.syrario.igcmobilemover.dataaccess.survey.LocationImageDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.survey.MasterItemListDao;
import com.syrario.igcmobilemover.dataaccess.survey.PhoneNumberDao;
import com.syrario.igcmobilemover.dataaccess.survey.PhoneNumberTypeDao;
import com.syrario.igcmobilemover.dataaccess.survey.PricingModeDao;
import com.syrario.igcmobilemover.dataaccess.survey.ReportDefaultsDao;
import com.syrario.igcmobilemover.dataaccess.survey.RoomDao;
import com.syrario.igcmobilemover.dataaccess.survey.RoomImageDao;
import com.syrario.igcmobilemover.dataaccess.survey.SurveyImageDao;
import com.syrario.igcmobilemover.dataaccess.survey.SurveyedItemDao;
import com.syrario.igcmobilemover.dataaccess.survey.WeightFactorDao;
import com.syrario.igcmobilemover.dataaccess.survey.WeightTicketImageDao;
import com.syrario.igcmobilemover.datamodel.ActivationControl;
import com.syrario.igcmobilemover.datamodel.Agent;
import com.syrario.igcmobilemover.datamodel.CommonNote;
import com.syrario.igcmobilemover.datamodel.CubeSheet;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerNote;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.Dates;
import com.syrario.igcmobilemover.datamodel.DocLibraryEntry;
import com.syrario.igcmobilemover.datamodel.Image;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.ItemTypes;
import com.syrario.igcmobilemover.datamodel.ListView.CustomerSimple;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.PackSummaryItemDetail;
import com.syrario.igcmobilemover.datamodel.PhoneNumber;
import com.syrario.igcmobilemover.datamodel.PhoneNumberType;
import com.syrario.igcmobilemover.datamodel.ReportDefaults;
import com.syrario.igcmobilemover.datamodel.RoomSummary;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;
import com.syrario.igcmobilemover.datamodel.survey.AutoBackupSchedule;
import com.syrario.igcmobilemover.datamodel.survey.Backups;
import com.syrario.igcmobilemover.ui.BackupActivity;
import com.syrario.igcmobilemover.ui.IMMGetActivityContext;
import com.syrario.igcmobilemover.ui.utils.ImageDetails;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.bridalor.crt.utils.CRTUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import com.syrario.igcmobilemover.datamodel.ImageType;
import com.syrario.igcmobilemover.datamodel.LocationType;

public class BusinessRules
{
	/**
	 * First-visible-row positions keyed by a caller-chosen string, kept for the life of the
	 * process and emptied only by clearListViewIndex. The map has no locking, so every get and set
	 * should come from one thread.
	 */
	private static final HashMap<String, Integer> mapListViewIndex = new HashMap<String, Integer>();	
	/**
	 * Top offsets keyed the same way as mapListViewIndex but kept in a separate map, so each map
	 * can be cleared without touching the other.
	 */
	private static final HashMap<String, Integer> mapListViewTop = new HashMap<String, Integer>();


	/**
	 * Compares the enum constant MMApplication.sirvaEnvironment with PROD by reference, which is
	 * exact for enums, so any other environment value gives false.
	 */
	public static boolean isProductionEnvironment() {
		return MMApplication.sirvaEnvironment == SirvaEnvironment.PROD;
	}
	
	/**
	 * A null, empty or whitespace-only key throws NullPointerException rather than returning a
	 * default. A key that was never stored gives 0, so a screen that has not saved a position
	 * opens at its first row.
	 */
	public static int getListViewIndex(String key) {
		if(key == null || key.trim().length() == 0)
			throw new NullPointerException();
		Integer index = null;
		if(mapListViewIndex.containsKey(key))
			index = mapListViewIndex.get(key);
		if(index != null)
			return index.intValue();
		
		return 0;
	}
	
	/**
	 * Stores the index under the key, replacing any earlier value. The key rules are the same as
	 * in the getter, so "   " is refused here as well.
	 */
	public static void setListViewIndex(String key, int index) {
		if(key == null || key.trim().length() == 0)
			throw new NullPointerException();
		
		if(mapListViewIndex.containsKey(key)) {
			mapListViewIndex.remove(key);
		}
		mapListViewIndex.put(key, new Integer(index));
	}
	
	/**
	 * Empties every stored index at once; the top offsets in the other map are left as they are.
	 */
	public static void clearListViewIndex() {
		mapListViewIndex.clear();
	}
	
	/**
	 * Works like getListViewIndex but reads mapListViewTop. An unknown key gives an offset of 0.
	 */
	public static int getListViewTop(String key) {
		if(key == null || key.trim().length() == 0)
			throw new NullPointerException();
		Integer top = null;
		if(mapListViewTop.containsKey(key))
			top = mapListViewTop.get(key);
		if(top != null)
			return top.intValue();
		
		return 0;
	}
	
	public static void setListViewTop(String key, int top) {
		if(key == null || key.trim().length() == 0)
			throw new NullPointerException();
		
		if(mapListViewTop.containsKey(key)) {
			mapListViewTop.remove(key);
		}
		mapListViewTop.put(key, new Integer(top));
	}
	
	/**
	 * Empties every stored top offset; the row indexes are left as they are.
	 */
	public static void clearListViewTop() {
		mapListViewTop.clear();
	}		

	/**
	 * Joins the app-specific external files directory and MMApplication.Image_Location by plain
	 * string concatenation, with no separator added. getExternalFilesDir(null) returns null when
	 * shared storage is unavailable, and toString() then throws NullPointerException.
	 */
	public static final String getExternalStorageImagePath() {
		return MMApplication.getAppContext().getExternalFilesDir(null).toString() + MMApplication.Image_Location;
	}

	/**
	 * Built the same way as the image path, with the wireframe damage folder appended to the
	 * external files directory.
	 */
	public static final String getExternalStorageWireframesPath() {
		return MMApplication.getAppContext().getExternalFilesDir(null).toString() + MMApplication.Wireframe_Damage_Location;
	}
	
	/**
	 * Saves the new customer to the database.
	 * 
	 * */
	public static long saveNewCustomer(SQLiteDatabase surveyDb, Customer customer, CustomerSync customerSync)
	{
		// Both the customer and the sync record must be given. surveyDb is not checked and fails
		// on its first use if it is null.
		if(customer == null)
			throw new NullPointerException();
		if(customerSync == null)
			throw new NullPointerException();
		
		long customerID;
		// A single transaction covers every row created for the customer. If any step throws,
		// endTransaction runs without a success mark, SQLite rolls back everything written so far,
		// and the exception reaches the caller. savePhoneNumber writes through
		// MMDatabaseHelper.getSurveyDb(), so it shares this transaction only when that method
		// returns this same connection.
		surveyDb.beginTransaction();		
		try {
			// Save customer
			customerID = CustomerDao.saveCustomer(surveyDb, customer);
			// The sync record gets the new id before it is saved further down. createdOnDevice
			// marks the customer as made on this device, not downloaded.
			customerSync.setCustomerId(customerID);
			customerSync.setCreatedOnDevice(true);
			
			// Get default agents and save more data
			Dates dates = new Dates();
			dates.setCustomerId(customerID);
			// Sets every date field to local midnight of today. For example, a call at 15:42:10
			// gives 00:00:00 of the same day, and that one millisecond value goes into decision,
			// follow-up, survey and every pack, load and deliver field.
			Time t = new Time();
			t.setToNow();
			t.hour = 0;
			t.minute = 0;
			t.second = 0;
			// Passing false to toMillis makes Time work out daylight saving for that midnight
			// itself, instead of ignoring it.
			long time = t.toMillis(false);
		    dates.setDecision(time);
		    dates.setDeliverFrom(time);
		    dates.setDeliverTo(time);
		    dates.setDeliverPrefer(time);
		    dates.setFollowUp(time);
		    dates.setLoadFrom(time);
		    dates.setLoadTo(time);
		    dates.setLoadPrefer(time);
		    dates.setNoDeliver(false);
		    dates.setNoLoad(false);
		    dates.setNoPack(false);
		    dates.setPackFrom(time);
		    dates.setPackTo(time);
		    dates.setPackPrefer(time);
		    dates.setSurvey(time);
			
			// Agent types 0, 1 and 2 are the same codes getAgents treats as origin, destination
			// and storage. A type with no default agent returns null and is skipped below.
			Agent agentOrigin = getDefaultAgent(surveyDb, (short) 0);
			Agent agentDestination = getDefaultAgent(surveyDb, (short) 1);
			Agent agentStorage = getDefaultAgent(surveyDb, (short) 2);
	
			// Save agents information
			if (agentOrigin != null)
			{
				agentOrigin.setCustomerId(customerID);
				agentOrigin.setAgentType(0);
				// The default agent object is pointed at the new customer and given its type again
				// before saveAgent, so the customer gets its own agent row built from the default.
				saveAgent(surveyDb, agentOrigin);
			}

			if (agentDestination != null)
			{
				agentDestination.setCustomerId(customerID);
				agentDestination.setAgentType(1);
				saveAgent(surveyDb, agentDestination);
			}

			if (agentStorage != null)
			{
				agentStorage.setCustomerId(customerID);
				agentStorage.setAgentType(2);
				saveAgent(surveyDb, agentStorage);
			}
			
			// The origin location is saved first. It gets a primary home phone with an empty
			// number, saved as a new record, and then the destination location is saved. Both
			// locations come from getNewLocation, which sets the customer, type and country.
			final Location originLocation = getNewLocation(surveyDb, customerID, LocationType.ORIGIN);
			LocationDao.saveLocation(surveyDb, originLocation);
			PhoneNumber phone = getNewPhoneNumber(customerID, LocationType.ORIGIN, PhoneNumberType.HOME);
			phone.setIsPrimary(true);
			phone.setPhoneNumber("");
			savePhoneNumber(phone, true);			
			LocationDao.saveLocation(surveyDb, getNewLocation(surveyDb, customerID, LocationType.DESTINATION));
			
			// The PVO template and the cube sheet are built here but written only after the sync
			// and dates rows. The weight factor 7.0 is the same default that getNewCubeSheet uses,
			// so the two should change together.
			PVOInventoryData userFieldsRecord = BusinessRulesPVO.createTemplatePVOInventoryData(customerID);
			CubeSheet cubeSheet = new CubeSheet();
			cubeSheet.setCustomerId(customerID);
			cubeSheet.setWeightFactor(7.0);
			
			CustomerSyncDao.saveCustomerSync(surveyDb, customerSync);
			DatesDao.saveDate(surveyDb, dates);
			CubeSheetDao.saveCubeSheet(surveyDb, cubeSheet);
			BusinessRulesPVO.savePVOInventoryData(surveyDb, userFieldsRecord);
			
			// The transaction is marked successful only after all the writes above return, so a
			// partly created customer is never committed.
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
		}
		
		return customerID;
	}
	
	/**
	 * Changes a contact primary phone
	 * @param locationId
	 * @param phoneId
	 */
	public static boolean changePrimaryPhone(long locationId, long phoneId) {
		return PhoneNumberDao.changePrimaryPhone(MMDatabaseHelper.getSurveyDb(), locationId, phoneId);
	}
	
	/**
	 * Returns the primary phone number
	 * @param location
	 */
	public static PhoneNumber getPrimaryPhoneNumber(long location)
	{
		return PhoneNumberDao.getPrimaryPhoneNumber(MMDatabaseHelper.getSurveyDb(), location);
	}
	
	/**
	 * Puts the id returned by the DAO back into the object. A later save of the same object with
	 * newrecord false then targets the row that was just written.
	 */
	public static void savePhoneNumber(com.syrario.igcmobilemover.datamodel.PhoneNumber phoneNumber, boolean newrecord) {
		phoneNumber.setPhoneId(PhoneNumberDao.savePhoneNumber(MMDatabaseHelper.getSurveyDb(), phoneNumber, newrecord));
	}
	
	private static Agent getDefaultAgent(SQLiteDatabase surveyDb, final short agentType)
	{
		return AgentDao.getDefaultAgent(surveyDb, agentType);
	}
	
	/**
	 * Deletes a customer from the database.
	 * 
	 * @param customerId
	 * @return false when the delete failed or the wait was interrupted
	 */
	public static boolean deleteCustomer(Context context, long customerId) {
		// execute() starts the task and get() blocks the calling thread until it finishes, then
		// returns the task's Boolean result. The customer id is sent as a one-element array.
		try {
			return new DeleteCustomersTask(context, null).execute(new Long[] { customerId }).get();
		} catch (InterruptedException e) {
			// Sets the thread's interrupt flag again so code further up can still see the
			// interruption; the method then returns false.
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			// A failure inside the task reaches this point as ExecutionException. The stack trace
			// is printed and false is returned.
			e.printStackTrace();
		}
		return false;
	}
	
	public static Cursor getPricingModes(SQLiteDatabase db) {
		return PricingModeDao.getPricingModes(db);
	}
	
	/**
	 * Moves the cursor to -1 so the first moveToNext lands on row 0, whatever position the caller
	 * left it at. The id is compared with column 1. For example, rows whose column 1 holds 3, 5
	 * and 7, searched for 5, give position 1. No match gives -1 and leaves the cursor after its
	 * last row.
	 */
	public static int getPricingModeCursorPositionByID(short pricingModeID, Cursor cursor) {
		cursor.moveToPosition(-1);
		while(cursor.moveToNext()){
			if(cursor.getShort(1) == pricingModeID) 
				return cursor.getPosition();
		}
		
		return -1;
	}
	
	/**
	 * Add a new phone number record.
	 * 
	 * @param surveyDb The survey database.
	 * @param customerID
	 * @param locationType
	 * @param phoneType
	 * @return The newly added phone number details.
	 */
	public static PhoneNumber addPhoneNumber(SQLiteDatabase surveyDb, long customerID, short locationType, int phoneType) {
		// Unlike getNewPhoneNumber, which only builds an object, this inserts the row at once
		// (newrecord true) and returns the object with the new id already set.
		if(surveyDb == null)
			throw new NullPointerException();
		
		PhoneNumber phoneNumber = new PhoneNumber();
		phoneNumber.setCustomerId(customerID);
		phoneNumber.setLocationType(locationType);
		phoneNumber.setPhoneNumberType(phoneType);
		phoneNumber.setPhoneId(
				PhoneNumberDao.savePhoneNumber(surveyDb, phoneNumber, true));
		return phoneNumber;
	}
	
	public static SurveyedItem[] getItemsForSelectList(long customerID, long cubeSheetId, long roomId, long includeItemId, int selectType) {
		// The item types are worked out once from the customer and the PVO driver type. Only
		// select types 0, 1, 4, 5 and 6 use them.
		ItemTypes types = AppFunctionality.getItemTypes(customerID, BusinessRulesPVO.getPVODriverType());
		
		// select type 0 gives items typical for the room, 1 gives all unsurveyed items, 2 and 3
		// give the CP and PBO cartons, 4 gives the surveyed items, 5 gives favorites and 6 gives
		// the PVO list. Cases 0 and 1 ignore cubeSheetId.
		switch(selectType)
		{
			case 0:
				return getSurveyedItemsTypicalForRoom(MMDatabaseHelper.getSurveyDb(), roomId, types, customerID, includeItemId);
			case 1:
				return getSurveyedItemsAndAllUnsurveyedItems(MMDatabaseHelper.getSurveyDb(), types, customerID, includeItemId);
			case 2:
				return getSurveyedItemsAndUnsurveyedCPItems(MMDatabaseHelper.getSurveyDb(), cubeSheetId, roomId, customerID, includeItemId);
			case 3:
				return getSurveyedItemsAndUnsurveyedPBOItems(MMDatabaseHelper.getSurveyDb(), cubeSheetId, roomId, customerID, includeItemId);
			case 4:
				return getSurveyedItems(MMDatabaseHelper.getSurveyDb(), cubeSheetId, roomId, types, customerID);
			case 5:
				return BusinessRulesPVO.getFavoriteSurveyedItems(types, customerID);
			case 6:
				return BusinessRulesPVO.getSurveyedItemsList(cubeSheetId, roomId, types, customerID);
			default:
				// Any other select type gives an empty array, not null, so callers can loop over
				// the result without a check.
				return new SurveyedItem[0];
		}
	}
	
	/**
	 * This overload and the other shorter forms that follow fill in includeItemId as 0 and pass
	 * everything on to SurveyedItemDao.
	 */
	public static SurveyedItem[] getSurveyedItemsAndUnsurveyedCPItems(SQLiteDatabase surveyDb, long cubeSheetId, long roomId, long customerID)
	{
		return getSurveyedItemsAndUnsurveyedCPItems(surveyDb, cubeSheetId, roomId, customerID, 0);
	}
	
	public static SurveyedItem[] getSurveyedItemsAndUnsurveyedCPItems(SQLiteDatabase surveyDb, long cubeSheetId, long roomId, long customerID,
																	  long includeItemId)
	{
		return SurveyedItemDao.getSurveyedItemsAndUnsurveyedCPItems(surveyDb, cubeSheetId, roomId, customerID, includeItemId);
	}

	public static SurveyedItem[] getSurveyedItemsAndUnsurveyedPBOItems(SQLiteDatabase surveyDb, long cubeSheetId, long roomId, long customerID)
	{
		return getSurveyedItemsAndUnsurveyedPBOItems(surveyDb, cubeSheetId, roomId, customerID, 0);
	}

	public static SurveyedItem[] getSurveyedItemsAndUnsurveyedPBOItems(SQLiteDatabase surveyDb, long cubeSheetId, long roomId, long customerID,
																	   long includeItemId)
	{
		return SurveyedItemDao.getSurveyedItemsAndUnsurveyedPBOItems(surveyDb, cubeSheetId, roomId, customerID, includeItemId);
	}
	
	public static SurveyedItem[] getSurveyedItemsTypicalForRoom(SQLiteDatabase surveyDb, long roomId, long customerID)
	{
		// Passes null for the item types, so the DAO gets no type filter from this overload.
		return getSurveyedItemsTypicalForRoom(surveyDb, roomId, null, customerID, 0);
	}
	
	public static SurveyedItem[] getSurveyedItemsTypicalForRoom(SQLiteDatabase surveyDb, long roomId, ItemTypes types, long customerID, 
																long includeItemId)
	{
		// SurveyedItemDao takes includeItemId before types here, which is a different argument
		// order from this method's.
		return SurveyedItemDao.getSurveyedItemsTypicalForRoom(surveyDb, roomId, includeItemId, types, customerID);
	}
	
	public static SurveyedItem[] getSurveyedItemsAndAllUnsurveyedItems(SQLiteDatabase surveyDb, ItemTypes types, long customerID)
	{
		return getSurveyedItemsAndAllUnsurveyedItems(surveyDb, types, customerID, 0);
	}
	
	public static SurveyedItem[] getSurveyedItemsAndAllUnsurveyedItems(SQLiteDatabase surveyDb, ItemTypes types, 
															   		   long customerID, long includeItemId)
	{
		// Here too the DAO takes includeItemId before types, unlike this method's own parameter
		// order.
		return SurveyedItemDao.getSurveyedItemsAndAllUnsurveyedItems(surveyDb, includeItemId, types, customerID);
	}

	public static SurveyedItem[] getSurveyedItems(SQLiteDatabase surveyDb, long cubeSheetId, long roomID, ItemTypes itemTypes, long customerID)
	{
		return SurveyedItemDao.getSurveyedItems(surveyDb, cubeSheetId, roomID, itemTypes, customerID);
	}
	
	public static SurveyedItem[] getSurveyedItemsFullDetail(SQLiteDatabase dbSurvey, long cubeSheetId, long roomId) {
		return SurveyedItemDao.getSurveyedItemsFullDetail(dbSurvey, cubeSheetId, roomId);
	}
	
	public static SurveyedItem[] getSurveyedPackingSummary(SQLiteDatabase dbSurvey, long cubeSheetId)
	{
		return SurveyedItemDao.getSurveyedPackingSummary(dbSurvey, cubeSheetId);
	}
	
	/**
	 * The row is built from the item plus the cube sheet and room given here. customerId is not
	 * passed on to the DAO.
	 */
	public static void saveSurveyedItem(SQLiteDatabase surveyDb, SurveyedItem surveyedItem, long customerId, long cubeSheetId,
									    long roomId, boolean newRecord)
	{
		if(surveyedItem == null) {
			throw new NullPointerException();
		}
		
		// An item that is not dirty returns at once, without a transaction or any write. This lets
		// batch callers pass whole arrays.
		if(!surveyedItem.isDirty()) {
			return;
		}
		
		surveyDb.beginTransaction();
		try {
			surveyedItem.getSurveyedItemId();
			surveyedItem.setCubeSheetId(cubeSheetId);
			surveyedItem.setRoomId(roomId);
			// The id returned by the DAO replaces the item's id, so a new record saved with
			// newRecord true gets its row id here. The dirty flag is cleared only after that call
			// returns without throwing.
			surveyedItem.setSurveyedItemId(SurveyedItemDao.saveSurveyedItem(surveyDb, surveyedItem, newRecord));
			surveyedItem.setDirty(false);
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
		}
	}
	
	/**
	 * The outer transaction makes the whole batch commit or roll back together. Each
	 * saveSurveyedItem opens a nested transaction inside it, and every item is saved with the same
	 * newRecord flag.
	 */
	public static void saveSurveyedItems(SQLiteDatabase surveyDb, SurveyedItem[] surveyedItems, long customerId,
			 							 long cubeSheetId, long roomId, boolean newRecord)
	{
		surveyDb.beginTransaction();
		try {
			// Items that are not dirty are skipped here as well as inside saveSurveyedItem, so
			// only changed items cause any work.
			for(final SurveyedItem si : surveyedItems){
				if(si.isDirty()) {
					saveSurveyedItem(surveyDb, si, customerId, cubeSheetId, roomId, newRecord);
				}
			}
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
		}
	}
	
	public static void deleteSurveyedItem(SQLiteDatabase surveyDb, SurveyedItem surveyedItem)
	{
		surveyDb.beginTransaction();
		try {
			SurveyedItemDao.deleteSurveyedItem(surveyDb, surveyedItem);
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
		}
	}
	
	/**
	 * Appends one more row to the per-room list: the cube sheet total from getRoomSummary, renamed
	 * "Total" and given room id -1. Callers can tell it apart from real rooms by that id. The
	 * DAO's list must be mutable for add() to work.
	 */
	public static List<RoomSummary> getItemSummaryByRoom(SQLiteDatabase surveyDb, long cubeSheetId) {
		List<RoomSummary> roomList = SurveyedItemDao.getItemSummaryByRoom(surveyDb, cubeSheetId);
		RoomSummary roomSummary = getRoomSummary(surveyDb, cubeSheetId);
		roomSummary.setRoomName("Total");
		roomSummary.setRoomId(-1);
		roomList.add(roomSummary);
		return roomList;
	}
	
	public static RoomSummary getRoomSummary(SQLiteDatabase surveyDb, long cubeSheetId) {
		return SurveyedItemDao.getRoomSummary(surveyDb, cubeSheetId);
	}
	
	/**
	 * Updates customer record.
	 * 
	 * @param customer
	 */
	public static void updateCustomer(SQLiteDatabase surveyDb, Customer customer)
	{
		// Saves only the customer row inside its own transaction. The sync record is left
		// unchanged; use the three-argument form to save both.
		if(customer == null)
			throw new NullPointerException();		
		
		surveyDb.beginTransaction();
		try {
			CustomerDao.saveCustomer(surveyDb, customer);
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
		}
	}
	
	/**
	 * Updates customer record.
	 * 
	 * @param customer
	 * @param customerSync
	 */
	public static void updateCustomer(SQLiteDatabase surveyDb, Customer customer, CustomerSync customerSync)
	{
		if(customer == null)
			throw new NullPointerException();
		if(customerSync == null)
			throw new NullPointerException();
		
		// The customer and sync writes commit together. saveCustomerSync opens a nested
		// transaction, and a failure there rolls back the customer write too.
		surveyDb.beginTransaction();
		try {
			CustomerDao.saveCustomer(surveyDb, customer);
			saveCustomerSync(surveyDb, customerSync);
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
		}
	}
	
	/**
	 * Saves/Updates customer sync data.
	 * 
	 * @param customerSync
	 */
	public static void saveCustomerSync(SQLiteDatabase surveyDb, CustomerSync customerSync)
	{
		// Can be called alone or from inside an outer transaction. When nested, the sync write is
		// committed only if the outer transaction succeeds.
		if(customerSync == null)
			throw new NullPointerException();
		
		surveyDb.beginTransaction();
		try {
			CustomerSyncDao.saveCustomerSync(surveyDb, customerSync);
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
		}
	}
	
	public static SurveyedItem getSurveyedItem(final SQLiteDatabase surveyDb, long surveyedItemId)
				throws NotFoundException
	{
		return SurveyedItemDao.getSurveyedItem(surveyDb, surveyedItemId);
	}
	
	/**
	 * Gets an item by Item ID.
	 * 
	 * @param surveyDb
	 * @param itemId
	 */
	public static Item getItem(SQLiteDatabase surveyDb, long itemId) throws NotFoundException
	{
		// Passes -1 as the customer id, so the DAO looks the item up without a specific customer.
		return getItem(surveyDb, itemId, -1);
	}
	
	/**
	 * Gets an item by ItemID for the given customer.
	 * 
	 * @param surveyDb
	 * @param itemId
	 * @param customerId
	 */
	public static Item getItem(SQLiteDatabase surveyDb, long itemId, long customerId) throws NotFoundException {
		// Only the database is checked. NotFoundException from ItemDao reaches the caller when no
		// item matches.
		if(surveyDb == null)
			throw new NullPointerException();
		
		return ItemDao.getItem(surveyDb, itemId, customerId);
	}
	
	public static void updateCubeSheet(SQLiteDatabase surveyDb, CubeSheet cubeSheet)
	{
		if(surveyDb == null)
			throw new NullPointerException();
		
		CubeSheetDao.saveCubeSheet(surveyDb, cubeSheet);
	}

	/**
	 * Gets the list of weight factors.
	 * 
	 * @param surveyDb
	 */
	public static Cursor getWeightFactors(SQLiteDatabase surveyDb) 
	{
		if(surveyDb == null) {
			throw new NullPointerException();
		}
		
		return WeightFactorDao.getWeightFactors(surveyDb);
	}
	
	/**
	 * Gets cube sheet for the specific customer.
	 * 
	 * @param surveyDb
	 * @param customerId
	 * @return The customer's cube sheet, or a new one if none exists.
	 */
	public static CubeSheet getCubeSheet(SQLiteDatabase surveyDb, long customerId) {
		// Never returns null. When the DAO throws CubeSheetNotFoundException, the caller gets a
		// new cube sheet that has not been saved, and it must be saved with updateCubeSheet to
		// last.
		try {
			return CubeSheetDao.getCubeSheet(surveyDb, customerId);
		} catch(CubeSheetNotFoundException e) {
			return getNewCubeSheet(customerId);
		}
	}
	
	/**
	 * Creates a new Cube Sheet object.
	 * 
	 * @param customerID The customer ID to assign to the new Cube Sheet.
	 */
	public static CubeSheet getNewCubeSheet(long customerID) {
		// Builds the same defaults that saveNewCustomer writes for a new customer: the customer id
		// and a weight factor of 7.0. Nothing is written to the database.
		CubeSheet cubeSheet = new CubeSheet();       	
    	cubeSheet.setCustomerId(customerID);
    	cubeSheet.setWeightFactor(7.0d);
    	
    	return cubeSheet;
	}
	
	/**
	 * Saves an image to the SQL db and to the local file system.
	 * 
	 * @param surveyDb The survey database.
	 * @param customerID
	 * @param roomID ID of the room that the image is associated with.
	 * @param sourcePath The original path of the file to copy to the DB.
	 */
	public static String saveRoomImage(final SQLiteDatabase surveyDb, long customerID, long roomID, final String sourcePath) {
		return saveRoomImage(surveyDb, customerID, roomID, null, sourcePath, true);
	}
	
	public static String saveRoomImage(final SQLiteDatabase surveyDb, long customerID, long roomID, 
			final String sourcePath, boolean copyImage)
	{
		return saveRoomImage(surveyDb, customerID, roomID, null, sourcePath, copyImage);
	}

	/**
	 * The steps run in this order: the file is copied (when copyImage is set), the image row and
	 * room link are written in a transaction, and then the file is resized and stamped. The
	 * returned value is the absolute path of the file that was kept.
	 */
	public static String saveRoomImage(final SQLiteDatabase surveyDb, long customerID, long roomID, final String imageText,
			final String sourcePath, boolean copyImage) 
	{
		// A null or empty source path throws NullPointerException before any file or row is
		// created.
		if(AndroidUtils.isStringNullOrEmpty(sourcePath))
			throw new NullPointerException();
		
		File imageLocation;
		// When copyImage is set, the source is copied to a new time-based file name and the source
		// file is left as it was. When it is not set, the caller's own file is recorded and then
		// resized in place.
		if(copyImage) {
			imageLocation = AndroidUtils.getNewSysTimeFilePathForImages();
			copyFile(new File(sourcePath), imageLocation);
		} else {
			imageLocation = new File(sourcePath);
		}
		// The image row and its room link are written in one transaction, so neither is kept
		// without the other.
		surveyDb.beginTransaction();		
		try {
			final long imageId = ImageDao.saveImage(surveyDb, imageLocation.getAbsolutePath());
			RoomImageDao.saveRoomImage(surveyDb, customerID, roomID, imageId);
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
				// The resize and text stamping run in the finally block. They happen even when a
				// database write throws, and then the exception goes on to the caller. 640 is
				// passed to scaleImageToSize as the target size.
				ImagesUtility.scaleImageToSize(imageLocation.getAbsolutePath(), 640);
				if(imageText != null && imageText.length() > 0) {
					ImagesUtility.addTextToSavedImage(imageLocation.getAbsolutePath(), imageText, true);
				}
		}
		return imageLocation.getAbsolutePath();
	}
	
	/**
	 * Follows the same steps as saveRoomImage (copy, link, resize, then stamp text when imageText
	 * is not empty), but links the image through the destination-room table.
	 */
	public static String saveDestinationRoomImage(final SQLiteDatabase surveyDb, long customerID, long roomID, 
			final String imageText, final String sourcePath, boolean copyImage) 
	{
		if(AndroidUtils.isStringNullOrEmpty(sourcePath))
			throw new NullPointerException();
		
		File imageLocation;
		if(copyImage) {
			imageLocation = AndroidUtils.getNewSysTimeFilePathForImages();
			copyFile(new File(sourcePath), imageLocation);
		} else {
			imageLocation = new File(sourcePath);
		}
		surveyDb.beginTransaction();		
		try {
			final long imageId = ImageDao.saveImage(surveyDb, imageLocation.getAbsolutePath());
			DestinationRoomImageDao.saveRoomImage(surveyDb, customerID, roomID, imageId);
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
				ImagesUtility.scaleImageToSize(imageLocation.getAbsolutePath(), 640);
				if(imageText != null && imageText.length() > 0) {
					ImagesUtility.addTextToSavedImage(imageLocation.getAbsolutePath(), imageText, true);
				}
		}
		return imageLocation.getAbsolutePath();
	}
	
	/**
	 * Follows the same steps as saveRoomImage, but links the image to an item through the item
	 * destination image table.
	 */
	public static String saveItemDestinationImage(final SQLiteDatabase surveyDb, long customerID, long itemId, 
			final String imageText, final String sourcePath, boolean copyImage) 
	{
		if(AndroidUtils.isStringNullOrEmpty(sourcePath))
			throw new NullPointerException();
		
		File imageLocation;
		if(copyImage) {
			imageLocation = AndroidUtils.getNewSysTimeFilePathForImages();
			copyFile(new File(sourcePath), imageLocation);
		} else {
			imageLocation = new File(sourcePath);
		}
		surveyDb.beginTransaction();		
		try {
			final long imageId = ImageDao.saveImage(surveyDb, imageLocation.getAbsolutePath());
			ItemDestinationImageDao.saveItemDestinationImage(surveyDb, customerID, itemId, imageId);
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
				ImagesUtility.scaleImageToSize(imageLocation.getAbsolutePath(), 640);
				if(imageText != null && imageText.length() > 0) {
					ImagesUtility.addTextToSavedImage(imageLocation.getAbsolutePath(), imageText, true);
				}
		}
		return imageLocation.getAbsolutePath();
	}

	/**
	 * Takes a file that is already in place, so nothing is copied and no text is stamped. The
	 * image row and survey link commit together, and the file is resized in the finally block.
	 */
	public static String saveSurveyImage(final long customerID, final File imageLocation) {
		final SQLiteDatabase surveyDb = MMDatabaseHelper.getSurveyDb();
		
		surveyDb.beginTransaction();		
		try {
			final long imageId = ImageDao.saveImage(surveyDb, imageLocation.getAbsolutePath());
			SurveyImageDao.saveSurveyImage(surveyDb, customerID, imageId);
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
			// Resizes the file in place to the same 640 target the other image savers use.
			ImagesUtility.scaleImageToSize(imageLocation.getAbsolutePath(), 640);
		}
		return imageLocation.getAbsolutePath();
	}
	
	/***
	 * did we download this record from the server?
	 * @param customerID
	 */
	public static boolean getIsCustomerSourcedFromServer(long customerID) {
        // A customer that does not exist counts as not sourced from the server, so this returns
        // false.
        try {
            Customer customer = CustomerDao.getCustomer(MMDatabaseHelper.getSurveyDb(), customerID);
            return customer.getIsSourcedFromServer();
        } catch (NotFoundException e) {
            return false;
        }
    }
	
	/**
	 * Gets the customer record identified by customer ID in the default Survey db.
	 * 
	 * @param customerId
	 */
	public static Customer getCustomer(long customerId)
	{
		return getCustomer(MMDatabaseHelper.getSurveyDb(), customerId);
	}
	
	/**
	 * Gets the customer record identified by customer ID in the specified db.
	 * 
	 * @param dbSurvey
	 * @param customerId
	 */
	public static Customer getCustomer(final SQLiteDatabase dbSurvey, long customerId)
	{
		// Never returns null. A missing customer gives a new, empty, unsaved Customer, so callers
		// cannot use null to tell whether the customer exists; customerExists does that.
		try {
			return CustomerDao.getCustomer(dbSurvey, customerId);
		} catch (NotFoundException e) {
			return getNewCustomer();
		}
	}
	
	/**
	 * Unlike the id lookup, a key that matches nothing gives null here, so callers must check the
	 * result.
	 */
	public static Customer getCustomer(final SQLiteDatabase dbSurvey, final String blueskyCustomerKey) {
		try {
			return CustomerDao.getCustomer(dbSurvey,blueskyCustomerKey);
		} catch (NotFoundException e) {
			return null;
		}
	}

	/**
	 * Uses the shared survey database from MMDatabaseHelper.
	 */
	public static short getCustomerPricingMode(long customerId) {
		return getCustomerPricingMode(MMDatabaseHelper.getSurveyDb(), customerId);
	}
	
	public static short getCustomerPricingMode(final SQLiteDatabase db, long customerId) {
		return CustomerDao.getCustomerPricingMode(db, customerId);
	}
	
	/**
	 * Creates a new Customer object.
	 * 
	 * @return A new Customer record.
	 */
	public static Customer getNewCustomer()
	{
		return new Customer();
	}
	
	/**
	 * Gets the customer sync record identified by customer id.
	 * 
	 * @param dbSurvey
	 * @param customerId
	 */
	public static CustomerSync getCustomerSync(final SQLiteDatabase dbSurvey, long customerId)
	{
		// A missing sync record is replaced by a new, unsaved record that already carries the
		// customer id.
		CustomerSync customerSync = CustomerSyncDao.getCustomerSync(dbSurvey, customerId);
		return customerSync != null ? customerSync : getNewCustomerSync(customerId);
	}
	
	/**
	 * Creates a new Customer Sync object.
	 * 
	 * @param customerId
	 */
	public static CustomerSync getNewCustomerSync(long customerId)
	{
		final CustomerSync customerSync = new CustomerSync();
		customerSync.setCustomerId(customerId);
		
		return customerSync;
	}
		
	/**
	 * Gets the current activation control record.
	 * 
	 * @param context The context to use for looking up the activation control database.
	 * @return The current activation control, or a new one if none exists.
	 */
	public static ActivationControl getActivatonControl(Context context) {
		// Opens a new helper and database on every call and closes it in finally, so the returned
		// object must not depend on the connection staying open.
		if(context == null)
			throw new NullPointerException();
		
		SQLiteDatabase activationDb;
		activationDb = new ActivationDatabaseHelper(context).getReadableDatabase();
		
		try {
			final ActivationControl activationControl = ActivationControlDao.getActivationControl(activationDb);
			// When no row exists, the defaults from getNewActivationControl are returned without
			// being saved.
			return activationControl != null ? activationControl : getNewActivationControl();
		} finally {
			activationDb.close();
		}
	}
	
	/**
	 * Gets a new activation control object.
	 * 
	 * @return A new activation control object.
	 */
	public static ActivationControl getNewActivationControl() {
		// Sets the open and validation dates to 0 and the trial start to the current time. Until
		// updateActivationControl saves one, each call to getActivatonControl gives a new trial
		// start.
		final ActivationControl activationControl = new ActivationControl();
    	activationControl.setLastOpenDate(0);
    	activationControl.setLastValidationDate(0);
    	activationControl.setTrialBeginDate(System.currentTimeMillis());
    	activationControl.setNewVersionAlert(0);
    	
		return activationControl;
	}
	
	/**
	 * Updates the activation control settings in the activation control database.
	 * 
	 * @param context The context to use for getting the activation control database.
	 * @param activationControl The activation control record to save.
	 */
	public static void updateActivationControl(final Context context, final ActivationControl activationControl) {
		if(context == null)
			throw new NullPointerException();
		
		// Opens a writable connection just for this save. endTransaction runs in the inner finally
		// before close() runs in the outer one, so the transaction is always ended before the
		// connection closes.
		final SQLiteDatabase activationDb = new ActivationDatabaseHelper(context).getWritableDatabase();
		try {
			activationDb.beginTransaction();
			try {
				ActivationControlDao.saveActivationControl(activationDb, activationControl);
				activationDb.setTransactionSuccessful();
			} finally {
				activationDb.endTransaction();
			}
		} finally {
			activationDb.close();
		}
	}

	/**
	 * Reads both values from the app's private preferences file, using keys taken from string
	 * resources.
	 */
	public static boolean checkForActivationCredentials(final Context context) {
    	SharedPreferences settings = context.getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE);
        final String username = settings.getString(context.getString(R.string.activation_username), null);
        final String password = settings.getString(context.getString(R.string.activation_password), null);
        // Both values must be present and not empty. For example, a username "a" with a missing or
        // empty password gives false.
        return username != null && password != null && username.length() != 0 && password.length() != 0;
	}
	
	/**
	 * Saves the schedule in its own transaction. backupSurveyDatabase saves it directly through
	 * the DAO without this method.
	 */
	public static void saveAutoBackupSchedule(SQLiteDatabase surveyDb, AutoBackupSchedule autoBackupSchedule) {
		surveyDb.beginTransaction();		
		try {
			AutoBackupScheduleDao.saveAutoBackupSchedule(surveyDb, autoBackupSchedule);
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
		}
	}

	/**
	 * The context is only checked for null. When no schedule is stored, a default is built and
	 * saved, and that also imports any backup files already on disk.
	 */
	public static AutoBackupSchedule getAutoBackupSchedule(final Context context) {
		if(context == null)
			throw new NullPointerException();
		
		final AutoBackupSchedule autoBackupSchedule = AutoBackupScheduleDao.getAutoBackupSchedule(MMDatabaseHelper.getSurveyDb());
		// getNewAutoBackupSchedule saves the schedule it builds, so the default is created once.
		// Later calls find the stored row.
		return autoBackupSchedule != null ? autoBackupSchedule : getNewAutoBackupSchedule(MMDatabaseHelper.getSurveyDb());
	}

	/**
	 * Scans the backup folder first, so backups that are on disk but not in the table are added
	 * before the schedule exists.
	 */
	public static AutoBackupSchedule getNewAutoBackupSchedule(final SQLiteDatabase dbSqlite) {
    	LoadExistingBackups(dbSqlite);
    	
    	AutoBackupSchedule autoBackupSchedule = new AutoBackupSchedule();
    	autoBackupSchedule.setLastBackup(System.currentTimeMillis());
    	// One day in milliseconds
    	autoBackupSchedule.setBackupFrequency(86400000L);
    	// 100 is the number of backups kept. backupSurveyDatabase starts deleting the oldest rows
    	// once the count reaches this number.
    	autoBackupSchedule.setNumBackupsToRetain(100);
    	autoBackupSchedule.setEnableBackup(true);
    	autoBackupSchedule.setIncludeImages(false);
    	saveAutoBackupSchedule(dbSqlite, autoBackupSchedule);

		return autoBackupSchedule;
	}
	
	/**
	 * Turns each file name in the backup folder back into a backup date. The pattern matches the
	 * one backupSurveyDatabase uses for zip names, so its own backups parse. A name that does not
	 * match throws ParseException, which is printed, and the file is skipped.
	 */
	public static void LoadExistingBackups(final SQLiteDatabase dbSqlite) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
		String[] localBackups = getBackupFolderContents();
		
		// Every parsed file gets a new row. Nothing here checks for rows that already exist, so
		// this should run only when the table is being filled for the first time, as
		// getNewAutoBackupSchedule does.
		for (String fileName : localBackups) {
			Backups backup = new Backups();
			// Get date details
			String date_part = fileName.substring(0, fileName.lastIndexOf('.'));
			Date backupDate = null;
			try {
				backupDate = formatter.parse(date_part);
				backup.setBackupDate(backupDate.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
				continue;
			}
			
			// Set the backup folder path
			backup.setBackupFolder(MMApplication.Backup_Location + fileName);				
			
			// Save the record to the BackupDb
			saveBackupRecord(dbSqlite, backup);
		}
	}
	
	/**Saves a backup record to the backup database */
	public static void saveBackupRecord(final SQLiteDatabase dbSqlite, final Backups backup) {
		dbSqlite.beginTransaction();
		try {
			BackupsDao.insertBackups(dbSqlite, backup);
			dbSqlite.setTransactionSuccessful();
		} finally {
			dbSqlite.endTransaction();
		}
	}
	
	/** Returns a string array of backups saved to the device */
	public static String[] getBackupFolderContents() {
		// File.list() returns null when the folder is missing or cannot be read. That case becomes
		// an empty array, so callers can loop without a null check.
		String[] localBackups;
		
		File backupFolder = new File(MMApplication.Backup_Location);
		localBackups = backupFolder.list();
		
		if(localBackups == null) {
			localBackups = new String[0];
		}
		
		return localBackups;
	}
	
	/**
	 * Gets a customer's location record by its id.
	 * 
	 * @param dbSurvey 
	 * @param locationId
	 */
	public static Location getLocation(final SQLiteDatabase dbSurvey, long locationId) throws NotFoundException {
		return LocationDao.getLocation(dbSurvey, locationId);
	}
	
	/**
	 * Gets a customer's location record of a given type.
	 * 
	 * @param dbSurvey
	 * @param customerId
	 * @param locationType
	 */
	public static Location getLocation(final SQLiteDatabase dbSurvey, long customerId, int locationType) throws NotFoundException 
	{
		return LocationDao.getLocation(dbSurvey, customerId, locationType);
	}
	
	/**
	 * Saves the location. If the location does not already exist, it's a create function. Otherwise it just saves changes to an 
	 * already existing location that was loaded from the db.
	 *  
	 * @param surveyDb
	 * @param context
	 * @param location
	 * @param newLocation
	 */
	public static long saveLocation(SQLiteDatabase surveyDb, Context context, Location location, boolean newLocation) {
		// Only the context is checked, and nothing else uses it. The location is always handed to
		// LocationDao.saveLocation whatever newLocation says, and the id the DAO returns is passed
		// back.
		if(context == null)
			throw new NullPointerException();
		
		long locationId;
		surveyDb.beginTransaction();
		try {
			locationId = LocationDao.saveLocation(surveyDb, location);
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
		}

		return locationId;
	}
	
	/**
	 * Reads location types 1 and 3 as origin and destination, as validateLocations does. It adds
	 * every extra stop and asks MilesRules for a distance only when both ZIP codes are present.
	 */
	public static int getMileage(final SQLiteDatabase surveyDb, final Context context, final long customerId) {
        try {
            Location originLocation = getLocation(surveyDb, customerId, 1);
            Location destinationLocation = getLocation(surveyDb, customerId, 3);
            List<Location> extraStops = getExtraStops(surveyDb, customerId);
            // An empty or missing ZIP on either end leaves the if block and returns 0 without
            // calling MilesRules.
            if (originLocation.getZip() != null && originLocation.getZip().length() != 0 &&
                    destinationLocation.getZip() != null && destinationLocation.getZip().length() != 0) {
                // get mileage through MilesRules
                return MilesRules.getMileage(surveyDb, context, customerId, originLocation.getState(), originLocation.getZip(),
                                             destinationLocation.getState(), destinationLocation.getZip(), extraStops);
            }
        } catch (NotFoundException e) {
            // NotFoundException for either location also gives 0 miles instead of an error.
            return 0;
        }
		
		return 0;
	}
	
	/**
	 * The two ZIPs and the stop list must not be null; null throws. The states are passed on
	 * without any check.
	 */
	public static int getMileage(final SQLiteDatabase surveyDb, final Context context, final long customerId, final String originState, 
			final String originZip, final String destinationState, final String destinationZip, List<Location> extraStops) {
		if(originZip == null) {
			throw new NullPointerException();
		}
		
		if(destinationZip == null) {
			throw new NullPointerException();
		}
		
		if(extraStops == null) {
			throw new NullPointerException();
		}
		
		// An empty ZIP on either end gives 0 miles, the same result as the other overload.
		if(originZip.length() == 0 || destinationZip.length() == 0) {
			return 0;
		}
		
		// get mileage through MilesRules
		return MilesRules.getMileage(surveyDb, context, customerId, originState, originZip, destinationState, destinationZip, extraStops);
	}
	
	/**
	 * Origin extra stops come first in the list, followed by destination extra stops. The list
	 * from the first DAO call must be mutable for addAll to work.
	 */
	public static List<Location> getExtraStops(final SQLiteDatabase surveyDb, final long customerId) {
		final List<Location> extraStops = LocationDao.getExtraStops(surveyDb, customerId, LocationType.ORIGINEXTRASTOP);
		extraStops.addAll(LocationDao.getExtraStops(surveyDb, customerId, LocationType.DESTINATIONEXTRASTOP));
		
		return extraStops;
	}

	public static double getShipmentWeight(final SQLiteDatabase surveyDb, final long customerId, final long cubeSheetId) {
		return getShipmentWeight(surveyDb, getCustomer(surveyDb, customerId), getRoomSummary(surveyDb, cubeSheetId));
	}
	
	public static double getShipmentWeight(final SQLiteDatabase surveyDb, final long customerId) {
		// Finds the customer's cube sheet first. When none exists, getCubeSheet returns an unsaved
		// sheet, and its id is used for the room summary.
		final long cubeSheetId = getCubeSheet(surveyDb, customerId).getCubeSheetId();
		return getShipmentWeight(surveyDb, getCustomer(surveyDb, customerId), getRoomSummary(surveyDb, cubeSheetId));
	}
	
	public static double getShipmentWeight(final SQLiteDatabase surveyDb, final Customer customer, final RoomSummary roomSummary) {
		// A positive customer weight takes priority over the surveyed total and is cut to a whole
		// number by intValue(). For example, a weight of 4000 gives 4000.0. A null or 0 weight
		// falls back to the room summary total, for example 3200.0.
		return customer.getWeight() != null && customer.getWeight().intValue() > 0 ? customer.getWeight().intValue() : roomSummary.getTotalWeight();
	}
	
	/**
	 * Checks the first three characters of the ZIP against the listed prefixes. For example,
	 * "99501" gives "995" and true, while "98101" gives "981" and false.
	 */
	public static boolean isAlaska(final String zip) {
		if(zip == null) {
			throw new NullPointerException();
		}
		
		// A ZIP shorter than three characters throws IllegalArgumentException. null throws
		// NullPointerException before this check.
		if(zip.length() < 3) {
			throw new IllegalArgumentException("zip must contain at least 3 digites of a zip code.");
		}
		
		// Alaska zip codes start with these three digits
		return "995,996,997,998,999".contains(zip.substring(0, 3));
	}
	
	public static List<CustomerSync> getCustomerSyncRecordsToSynchronize(final SQLiteDatabase surveyDb, final boolean includeNewlySourcedItems) {
		return CustomerSyncDao.getCustomerSyncRecordsToSynchronize(surveyDb, includeNewlySourcedItems);
	}
	
	public static List<SurveyedItem> getSurveyedCPs(final SQLiteDatabase surveyDb, final long cubeSheetId) {
		return SurveyedItemDao.getSurveyedCPs(surveyDb, cubeSheetId);
	}
	
	public static List<SurveyedItem> getAllSurveyedCPs(final SQLiteDatabase surveyDb, final long cubeSheetId) {
		return SurveyedItemDao.getAllSurveyedCPs(surveyDb, cubeSheetId);
	}
	
	public static List<SurveyedItem> getAllSurveyedPbos(final SQLiteDatabase surveyDb, final long cubeSheetId) {
		return SurveyedItemDao.getAllSurveyedPbos(surveyDb, cubeSheetId);
	}
	
	public static int getExtraLocationsCount(final SQLiteDatabase surveyDb, final long customerId) {
		return LocationDao.getLocationExtraStopsCount(surveyDb, customerId);
	}
	
	/**
	 * Creates a new <code>SurveyedItem</code> object based on the <code>itemId</code> passed in.
	 * 
	 * @param dbSurvey
	 * @param itemId
	 * @return A <code>SurveyedItem</code> object based on the <code>itemId</code> passed in.
	 */
	public static SurveyedItem getNewSurveyedItem(final SQLiteDatabase dbSurvey, long itemId)
	{
		// NotFoundException is not declared here, so it must be unchecked: a missing item makes
		// the exception reach the caller.
		final Item item = getItem(dbSurvey, itemId);
		
		final SurveyedItem surveyedItem = new SurveyedItem();
		surveyedItem.setItemId(itemId);
		
		// Copies the catalog attributes of the item: bulky, carton and crate flags, cube and name.
		// Counts, room and cube sheet keep their defaults, and nothing is saved.
		surveyedItem.setBulky(item.isBulky());
		surveyedItem.setCartonBulkyId(item.getCartonBulkyId());
		surveyedItem.setCartonCP(item.isCartonCP());
		surveyedItem.setCartonPBO(item.isCartonPBO());
		surveyedItem.setCrate(item.isCrate());
		surveyedItem.setCube(item.getCube());
		surveyedItem.setItemName(item.getItemName());
		
		return surveyedItem;
	}
	
	/**
	 * Retrieves the report defaults from the database.
	 * 
	 * @return The report defaults.
	 */
	public static ReportDefaults getReportDefaults(final SQLiteDatabase dbSurvey) {
		return ReportDefaultsDao.getReportDefaults(dbSurvey);
	}
	
	/**
	 * Saves the new set of report defaults.
	 * 
	 * @param reportDefaults The report defaults to save.
	 */
	public static void saveReportDefaults(final SQLiteDatabase dbSurvey, final ReportDefaults reportDefaults) {
		ReportDefaultsDao.saveReportDefaults(dbSurvey, reportDefaults);
	}
	
	/**
	 * Passes null as the Time filter, so the DAO applies no date limit.
	 */
	public static Cursor getCustomerList(final SQLiteDatabase dbSurvey, final String searchString, final int searchType, final String filter) {
		return getCustomerList(dbSurvey, searchString, searchType, null, filter);
	}
	
	/**
	 * Gets a simple list of customers based on the search parameters.
	 * 
	 * @param dbSurvey
	 * @param searchString
	 * @param searchType
	 * @param filter
	 */
	public static List<CustomerSimple> getCustomerListSimple(final SQLiteDatabase dbSurvey, final String searchString, final int searchType, 
														    final String filter) {
		return getCustomerListSimple(dbSurvey, searchString, searchType, null, filter);
	}
	
	public static Cursor getCustomerList(final SQLiteDatabase dbSurvey, final String searchString, final int searchType,
											final Time time, final String filter) {
		return CustomerDao.getCustomerList(dbSurvey, searchString, searchType, time, filter);
	}
	
	/**
	 * Gets a simple list of customers based on the search parameters.
	 * 
	 * @param dbSurvey
	 * @param searchString
	 * @param searchType
	 * @param time
	 * @param filter
	 */
	public static List<CustomerSimple> getCustomerListSimple(final SQLiteDatabase dbSurvey, final String searchString, final int searchType,
															 final Time time, final String filter){
		return CustomerDao.getCustomerListSimple(dbSurvey, searchString, searchType, time, filter);
	}


	/**
	 * Gets a list of agents for the Origin, Destination, and Storage type, whether they exist in the database or not.
	 * 
	 * @param dbSurvey
	 * @param customerId
	 * @return A list of agents for the Origin, Destination, and Storage types.
	 */
	public static List<Agent> getAgents(final SQLiteDatabase dbSurvey, final long customerId) {
		// Always returns at least the origin, destination and storage slots. Any type the database
		// does not have is filled with a blank agent for this customer, and that agent is not
		// saved.
		final List<Agent> agents = AgentDao.getAgents(dbSurvey, customerId);
		// The filling runs only when fewer than three agents come back. A list with three or more
		// rows is returned as it is.
		if(agents == null || agents.size() < 3) {
			boolean foundOrigin = false, foundDestination = false, foundStorage = false;
			for(Agent a : agents) {
				if(a.getAgentType() == 0) {
					foundOrigin = true;
				} else if(a.getAgentType() == 1) {
					foundDestination = true;
				} else if(a.getAgentType() == 2) {
					foundStorage = true;
				}
			}
			// Inserts at fixed positions 0, 1 and 2, which assumes the DAO returns agents in type
			// order. For example, [destination] becomes [origin, destination] and then [origin,
			// destination, storage]. [storage] becomes [origin, storage] and then [origin,
			// destination, storage].
			if(!foundOrigin) {
				final Agent origin = new Agent();
				origin.setCustomerId(customerId);
				origin.setAgentType(0);
				agents.add(0, origin);
			} 
			if(!foundDestination) {
				final Agent dest = new Agent();
				dest.setCustomerId(customerId);
				dest.setAgentType(1);
				agents.add(1, dest);
			}
			if(!foundStorage) {
				final Agent storage = new Agent();
				storage.setCustomerId(customerId);
				storage.setAgentType(2);
				agents.add(2, storage);
			}
		}
		
		return agents;
	}
	
	/**
	 * Gets an agent from the db by its agent id.
	 * 
	 * @param dbSurvey
	 * @param agentId
	 */
	public static Agent getAgent(final SQLiteDatabase dbSurvey, long agentId) throws NotFoundException {
		return AgentDao.getAgent(dbSurvey, agentId);
	}
	
	/**
	 * Saves an agent and returns the id.
	 * 
	 * @param dbSurvey
	 * @param agent
	 */
	public static long saveAgent(final SQLiteDatabase dbSurvey, Agent agent) {
		return AgentDao.saveAgent(dbSurvey, agent);
	}
	
	@SuppressWarnings("resource") 
	public static List<String> getVLAgentStates(final Context ctx) {
		// Each vanline agent lookup opens its own readable pricing database and closes it in
		// finally. Lists returned from the DAO must not depend on the connection staying open.
		final SQLiteDatabase dbPricing = new PricingDatabaseHelper(ctx).getReadableDatabase();
		try {
			return VLAgentDao.getVLAgentStateList(dbPricing);
		} finally {
			dbPricing.close();
		}
	}

	@SuppressWarnings("resource")
	public static int getVLAgentCount(final Context ctx) {
		final SQLiteDatabase dbPricing = new PricingDatabaseHelper(ctx).getReadableDatabase();
		try {
			return VLAgentDao.getVLAgentsCount(dbPricing);
		} finally {
			dbPricing.close();
		}
	}
	
	@SuppressWarnings("resource")
	public static List<Agent> getVLAgentList(final Context ctx, final String stateCode) {
		final SQLiteDatabase dbPricing = new PricingDatabaseHelper(ctx).getReadableDatabase();
		try {
			return VLAgentDao.getVLAgentsByState(dbPricing, stateCode);
		} finally {
			dbPricing.close();
		}
	}
	
	/**
	 * Finds the vanline agent for an agent type and customer in the pricing database, and closes
	 * that database before returning.
	 */
	public static Agent getVLAgent(final Context ctx, final int agentType, final long customerId) {
		SQLiteDatabase dbPricing;

		dbPricing = new PricingDatabaseHelper(ctx).getReadableDatabase();
		try {
			return VLAgentDao.getVLAgent(dbPricing, agentType, customerId);
		} finally {
			dbPricing.close();
		}
	}
	
	@SuppressWarnings("resource")
	public static Agent getVLAgent(final Context ctx, final long vlAgentId) {
		final SQLiteDatabase dbPricing = new PricingDatabaseHelper(ctx).getReadableDatabase();
		try {
			return VLAgentDao.getVLAgent(dbPricing, vlAgentId);
		} finally {
			dbPricing.close();
		}
	}
	
	/**
	 * Returns the id of the saved note.
	 * 
	 * @param note
	 * @param type
	 * @throws CommonNoteExistsException 
	 */
	public static long saveCommonNote(final SQLiteDatabase dbSurvey, final String note, final int type) throws CommonNoteExistsException {		
		// CommonNoteExistsException from the DAO reaches the caller, which decides how to deal
		// with a note that is already stored.
		return CommonNoteDao.saveCommonNote(dbSurvey, note, type);
	}
	
	public static void saveCustomerNote(final SQLiteDatabase dbSurvey, CustomerNote customerNote) {
		CustomerNoteDao.saveCustomerNote(dbSurvey, customerNote);
	}
	
	/**
	 * Never returns null. A customer without notes gets a new, unsaved note that carries the
	 * customer id.
	 */
	public static CustomerNote getCustomerNotes(final SQLiteDatabase dbSurvey, final long customerId) {
		CustomerNote note = CustomerNoteDao.getCustomerNote(dbSurvey, customerId);
		return note != null ? note : newCustomerNote(customerId);
	}
	
	public static CustomerNote newCustomerNote(final long customerId) {
		final CustomerNote customerNote = new CustomerNote();
		customerNote.setCustomerId(customerId);
		return customerNote;
	}
	
	public static List<CommonNote> getCommonNotes(final SQLiteDatabase dbSurvey, final int noteType) {
		return CommonNoteDao.getCommonNotes(dbSurvey, noteType);
	}
	
	/**
	 * Needs both location rows to exist. A missing one makes NotFoundException reach the caller,
	 * while getMileage returns 0 in that case. Both ZIP codes must be present and not empty.
	 */
	public static boolean validateLocations(final SQLiteDatabase dbSurvey, long customerId) {
		final Location origin = getLocation(dbSurvey, customerId, 1);
		final Location destination = getLocation(dbSurvey, customerId, 3);

		return origin.getZip() != null && origin.getZip().length() != 0 && destination.getZip() != null
                && destination.getZip().length() != 0;
    }
	
	public static void savePackSummaryItemDetail(SQLiteDatabase dbSurvey, PackSummaryItemDetail[] packSummaryItemDetails) {

		// All details are saved in one transaction, so the whole pack summary commits or none of
		// it does.
		dbSurvey.beginTransaction();
		try {
			// Details that are not dirty are skipped. Each dirty detail updates two surveyed rows:
			// its CP carton and then its PBO carton.
			for(PackSummaryItemDetail packSummaryItemDetail : packSummaryItemDetails) {
				if (!packSummaryItemDetail.isDirty()) {
					continue;
				}

				// Updates the CP row for this cube sheet and room. The CP shipping count is passed
				// twice, and a third time only for mattresses; otherwise 0 is passed.
				int rowUpdated = SurveyedItemDao.updateSurveyedItemShippingCount(dbSurvey, packSummaryItemDetail.getCubeSheetId(), packSummaryItemDetail.getRoomId(),
																 packSummaryItemDetail.getItemIdCp(), packSummaryItemDetail.getShippingCp(),
																 packSummaryItemDetail.getShippingCp(), packSummaryItemDetail.isMattress() ? packSummaryItemDetail.getShippingCp() : 0);
				// An update that changes no rows means the carton is not surveyed yet. If the
				// count is not 0, a new surveyed item is written with that count. For example,
				// shippingCp 4 with no row gives a new row with shipping 4, while shippingCp 0
				// with no row writes nothing.
				if (rowUpdated == 0 && packSummaryItemDetail.getShippingCp() != 0) {   // if no row was updated, then surveyedItem doesn't exist.
					SurveyedItem surveyedItemCP = new SurveyedItem();
					surveyedItemCP.setCubeSheetId(packSummaryItemDetail.getCubeSheetId());
					surveyedItemCP.setItemId(packSummaryItemDetail.getItemIdCp());
					surveyedItemCP.setRoomId(packSummaryItemDetail.getRoomId());
					surveyedItemCP.setShipping(packSummaryItemDetail.getShippingCp());
					SurveyedItemDao.saveSurveyedItem(dbSurvey, surveyedItemCP, false);
				}
					
				// The PBO carton gets the same update-or-insert handling, with 0 passed for the
				// two extra counts.
				rowUpdated = SurveyedItemDao.updateSurveyedItemShippingCount(dbSurvey, packSummaryItemDetail.getCubeSheetId(), packSummaryItemDetail.getRoomId(),
                        packSummaryItemDetail.getItemIdPbo(), packSummaryItemDetail.getShippingPbo(), 0, 0);
				if (rowUpdated == 0 && packSummaryItemDetail.getShippingPbo() !=0) {   // if no row was updated, then surveyedItem doesn't exist.
					SurveyedItem surveyedItemPBO = new SurveyedItem();
					surveyedItemPBO.setCubeSheetId(packSummaryItemDetail.getCubeSheetId());
					surveyedItemPBO.setItemId(packSummaryItemDetail.getItemIdPbo());
					surveyedItemPBO.setRoomId(packSummaryItemDetail.getRoomId());
					surveyedItemPBO.setShipping(packSummaryItemDetail.getShippingPbo());
					SurveyedItemDao.saveSurveyedItem(dbSurvey, surveyedItemPBO, false);
				}

				// Cleared as each detail finishes, so a detail handled before a later failure
				// already shows as saved when the transaction rolls back.
				packSummaryItemDetail.setDirty(false);
			}
			dbSurvey.setTransactionSuccessful();
		} finally {
			dbSurvey.endTransaction();
		}
	}
	
	/**
	 * Checks to see if the customer exists in the db.
	 * 
	 * @param surveyDb
	 * @param customerId
	 */
	public static boolean customerExists(final SQLiteDatabase surveyDb, long customerId) {
		return CustomerDao.customerExists(surveyDb, customerId);
	}

	/**
	 * Returns whether the database existed before this call. When it did not and createDatabase is
	 * set, the creation script runs in the background, so false comes back while the database is
	 * still being built.
	 */
	public static boolean checkActivatonDatabaseExists(final Context context, boolean createDatabase) {
		final boolean databaseExists = ActivationDatabaseHelper.dataBaseExists();
		// The writable connection stays open while the script task runs and is closed in the
		// task's finish callback, not here.
		if (!databaseExists && createDatabase) {
			final SQLiteDatabase db = new ActivationDatabaseHelper(context).getWritableDatabase();
			new ExecuteDatabaseScriptTask(context, db, new ExecuteDatabaseScriptTask.OnFinishedListener() {
				@Override
				public void onFinished() {
					db.close();
				}
			}).execute(R.raw.activation_database_script);
		}
		return databaseExists;
	}

	public static int getCustomerCount(final SQLiteDatabase surveyDb, final Time time) {
		return CustomerDao.getCustomerCount(surveyDb, time);
	}

	public static Long[] getCustomerIdsLessThanLoadDate(final SQLiteDatabase surveyDb, final Time time) {
		return CustomerDao.getCustomerIdsLessThanLoadDate(surveyDb, time);
	}
	
	/**
	 * Builds the backup folder when external storage is mounted. Any exception from creating the
	 * folders is caught and dropped, so a failure only shows up later when the folder is used.
	 */
	private static class CreateBackupLocation implements Runnable {
		@Override
	    public void run() {
	        if (BusinessRules.canWriteToSdCard()) {
        		try
	        	{
	        		File backupDbDirectory = new File(MMApplication.Backup_Location);
	        		if (backupDbDirectory.exists() == false) {
	        			backupDbDirectory.mkdirs();
	        		}
	        	}
	        	catch(Exception e) {
	        		
	        	}
	        }
		}
	}
	
	/**
	 * Creates the backup database directory if needed.
	 */
	public static void createBackupDatabaseLocation() {
		// Calls run() directly, so the folder is created on the calling thread before this method
		// returns, not in the background.
		new CreateBackupLocation().run();
	}
	
	/**
	 * Passes null for the CRT database, so only the survey database, signatures and optionally
	 * photos are backed up.
	 */
	public static SQLiteDatabase backupSurveyDatabase(final SQLiteDatabase surveyDb, final Context context, final boolean appendDateTime){		
		return backupSurveyDatabase(surveyDb, null, context, appendDateTime);
	}
	
	/**
	 * Backs up the survey database, with its signatures and optionally its images, to a zip file in the backup location.
	 * Returns null if the external storage cannot be written to or the zip file cannot be created.
	 */
	@SuppressWarnings("resource")
	public static SQLiteDatabase backupSurveyDatabase(final SQLiteDatabase surveyDb, final SQLiteDatabase crtdb, final Context context, final boolean appendDateTime){		
		// Make sure the SD card is available
		if(canWriteToSdCard() == false) {
			// When external storage is not mounted, null comes back before any folder or file is
			// touched.
			return null;
		}

		// Create the file name for the new backup file
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss", Locale.US);  
		
		// Make sure the directory exists
		final File backupDir = new File(MMApplication.Backup_Location);
		if (backupDir.exists() == false)
			backupDir.mkdirs();
		// The zip name is the current time formatted to the second in Locale.US, which is the
		// pattern LoadExistingBackups parses back. Two backups in the same second share one name.
		String dateTimeStr = formatter.format(new Date());
		final File outName = new File(backupDir, dateTimeStr + ".zip");
		
		long nowTimeInMilli = System.currentTimeMillis();
		// Create record for entry
		Backups backup = new Backups();
		backup.setBackupDate(nowTimeInMilli);
		backup.setBackupFolder(outName.toString());
		
		// The live Survey.db file under dbPath is what gets archived, so any writes not yet on
		// disk are not included.
		final File fdbInputSurvey = new File(MMApplication.dbPath + "Survey.db");
		copyFile(fdbInputSurvey, outName);

		final List<File> imageFolderToBackupList = new ArrayList<File>();
		imageFolderToBackupList.add(new File(MMApplication.signaturePath));

		// Add photo images folder if applicable
		if (appendDateTime) {
			// appendDateTime does not change the file name. It only decides whether the photo
			// folder, and for CRT the CRT photo folder, is added to the zip.
			imageFolderToBackupList.add(new File(getExternalStorageImagePath())); 
		}

		final List<File> inputDbList = new ArrayList<File>();
		inputDbList.add(fdbInputSurvey);
		
		// Only the presence of crtdb matters. The CRT.db path, its signature folder and, when
		// appendDateTime is set, its photo folder are added to the zip.
		if (crtdb != null) {
			final File fdbInputCRT = new File(MMApplication.dbPath + "CRT.db");
			
			copyFile(fdbInputSurvey, outName);
			imageFolderToBackupList.add(new File(CRTUtils.getCRTSignaturesLocation(context)));
			if (appendDateTime) {
				imageFolderToBackupList.add(new File(CRTUtils.getExternalStorageImagePath(context))); 
			}
			inputDbList.add(fdbInputCRT);
		}
		
        try {
			// A NullPointerException or IOException while zipping gives null, and no backup row is
			// written or pruned.
			BackupsZipUtility.ZipSurveyDBWithImages(inputDbList.toArray(new File[inputDbList.size()]), 
					imageFolderToBackupList.toArray(new File[imageFolderToBackupList.size()]), outName);
		} catch (NullPointerException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
        		
		// Backup completed, clean up old backups.
		if(surveyDb != null)
		{
			// Pruning happens only for a database handle that is not null, after the zip has been
			// made.
			final AutoBackupSchedule autoBackupSchedule = getAutoBackupSchedule(context);
			
	    	// Column 0 of the backups cursor is taken as the row id and column 2 as the zip path.
	    	// Which backups go first depends on the order the DAO returns.
	    	Cursor retainedBackups = BackupsDao.getBackups(surveyDb);
	    	// Makes room for the new backup. With a limit of 100 and 100 stored rows, the loop
	    	// deletes one and stops at 99, so the count is back at 100 after the insert. With 102
	    	// stored rows it deletes three.
	    	if(retainedBackups.getCount() >= autoBackupSchedule.getNumBackupsToRetain()){
	    		retainedBackups.moveToFirst();
	    		int oldBackupAge = retainedBackups.getCount();
	    		while(oldBackupAge >= autoBackupSchedule.getNumBackupsToRetain()) {
	    			// Each pruned backup loses its table row and its zip file on disk, which can
	    			// be a single file or a folder.
	    			BackupsDao.deleteBackup(surveyDb, retainedBackups.getInt(0));
	    			deleteBackup(retainedBackups.getString(2));
	    			retainedBackups.moveToNext();
	    			oldBackupAge--;
	    		}
	    	}
	    	retainedBackups.close();
			// The new record is inserted after pruning, so the backup just made cannot be deleted
			// in the same pass. These writes are not in a transaction.
			BackupsDao.insertBackups(surveyDb, backup);
			
			// Save the date of the last backup to the AutoBackupSchedule table
			autoBackupSchedule.setLastBackup(nowTimeInMilli);
			// Saves the backup time to the schedule so the next automatic backup counts from this
			// one.
			AutoBackupScheduleDao.saveAutoBackupSchedule(surveyDb, autoBackupSchedule);
		}
		// Returns the handle that was passed in. A caller that passed null gets null on success as
		// well as on failure, and cannot tell the two apart.
		return surveyDb;
	}
	
	/**
	 * Uses a 1024-byte buffer.
	 */
	public static void copyStreams(OutputStream out, InputStream in) throws IOException {
	    copyStreams(out, in, 1024);
	}

	/**
	 * Copies until read() returns 0 or -1. Neither stream is flushed or closed; they stay with the
	 * caller.
	 */
	public static void copyStreams(OutputStream out, InputStream in, int bufferSize) throws IOException {
	    final byte[] bytes = new byte[bufferSize];
	    int count;
	    while ((count = in.read(bytes)) > 0) {
	        out.write(bytes, 0, count);
	    }
	}
	
	/**
	 * Takes ownership of src: the caller's stream is closed in finally after the copy. The file at
	 * dest is created if missing and overwritten from the start if it exists.
	 */
	public static boolean copyFile(BufferedInputStream src, File dest){
        if(src == null) {
            throw new NullPointerException("src cannot be null.");
        }

        if(dest == null) {
            throw new NullPointerException("dest cannot be null.");
        }

        try {
			// Create the file if it doesn't exist
            dest.createNewFile();
            // An 8192-byte output buffer with a 1024-byte read buffer means writes reach the file
            // in blocks of up to 8192 bytes.
            BufferedOutputStream destStream = new BufferedOutputStream(new FileOutputStream(dest), 8192); 
        
            try {
				final byte[] buf = new byte[1024];
				int len;
				while ((len = src.read(buf)) > 0) {
					destStream.write(buf, 0, len);
				}
                // Flush happens before the finally block closes the streams, so buffered bytes
                // reach the file before the output stream closes.
                destStream.flush();
            }
            finally {
                //Clean up
	            src.close();
	            // An IOException while closing or copying makes the method return false, and a
	            // partly written dest can be left behind.
	            destStream.close();
            }
        }
        catch(IOException e){
            return false;
        }

        return true;
    }
	
	/**
	 * dest.createNewFile() runs before src is opened. A missing src still leaves an empty dest
	 * file, and the FileNotFoundException from opening src becomes a false result.
	 */
	public static boolean copyFile(File src, File dest){
        if(src == null) {
            throw new NullPointerException("src cannot be null.");
        }

        if(dest == null) {
            throw new NullPointerException("dest cannot be null.");
        }

        try {
            dest.createNewFile();
            // Both streams use 8192-byte buffers. The 1024-byte loop buffer only sets how much is
            // moved in each step.
            BufferedInputStream srcStream = new BufferedInputStream(new FileInputStream(src), 8192); 
            
            BufferedOutputStream destStream = new BufferedOutputStream(new FileOutputStream(dest), 8192); 
        	
            try {
				final byte[] buf = new byte[1024];
				int len;
				while ((len = srcStream.read(buf)) > 0) {
					destStream.write(buf, 0, len);
				}
                destStream.flush();
            }
            finally {
                //Clean up
            	srcStream.close();
                destStream.close();
            }
        }
        catch(IOException e){
            // Any IOException, from opening, reading, writing or closing, gives false. Callers
            // that ignore the result cannot tell that the copy failed.
            return false;
        }

        return true;
    }
	
	/**
	 * Only MEDIA_MOUNTED counts as writable. Storage mounted read-only gives false.
	 */
	public static boolean canWriteToSdCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

	/**
	 * Replaces the live survey database with the file at strPath, then brings it up to the current
	 * schema and vanline updates. The previous database comes back and null is returned when
	 * either step reports failure.
	 */
	public static SQLiteDatabase restoreSurveyDatabase(SQLiteDatabase surveyDb, final Context context, final String strPath) {
		// Takes a snapshot of the current database before anything is deleted. It is the only way
		// back if the updates fail, and the finally block removes it in every case.
		final File backupPersistentFilesForDowngrade = MMDatabaseHelper.createBackupFileOfSurveyDb(surveyDb);
		// The live database must be deleted before the copy so the helper reopens the restored
		// file, not a cached one.
		MMDatabaseHelper.deleteSurveyDb();
		copyFile(new File(strPath),
				  new File(MMApplication.dbPath + "Survey.db"));

		surveyDb = MMDatabaseHelper.getSurveyDb();
		
		try {
			boolean successfulUpgrade = true;
			
			// Schema updates run only when the restored file is older than the app expects. Each
			// step is written to the transaction log through LogUtility.
			if(DatabaseUpdates.HasUpdatesAvailable(surveyDb)) {
				LogUtility.LogTransactionToDB(surveyDb, "START_RestoreSurveyDatabase","HasUpdatesAvailable = TRUE","",""); 
				
				if(DatabaseUpdates.PerformDatabaseUpdates(context, surveyDb, false)) {
					LogUtility.LogTransactionToDB(surveyDb, "END_RestoreSurveyDatabase","Updates Completed","",""); 
					// When updates still remain after a reported success, BackupActivity opens in
					// its error mode. The restore still counts as successful and the database is
					// returned.
					if (DatabaseUpdates.HasUpdatesAvailable(surveyDb)) {
						Intent i = new PVOBundleSettings(new Intent(context, BackupActivity.class))
											   .setIsLaunchBackupActivityForError(true)
											   .getIntent()
											   .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						context.startActivity(i);
					}
				} else {
					successfulUpgrade = false;
				}
			}

			// The vanline id is read from Pricing.db through the restored database. Vanline
			// updates run only when the schema step did not fail.
			int vanlineId = getVanLineId(surveyDb);
			
			if (successfulUpgrade && 
				DatabaseUpdates.HasVanlineUpdatesAvailable(surveyDb, getVanLineId(surveyDb))) {
				if (DatabaseUpdates.performVanlineDatabaseUpdates(surveyDb, vanlineId)) { 	
					PVODatabaseVanlineUpdatesDao.setUpdatesUpToDate(vanlineId);
				} else {
					successfulUpgrade = false;
				}
			}
			
			// Any failed step closes the restored database and copies the snapshot back over
			// Survey.db.
			if (!successfulUpgrade) {
				surveyDb.close();
				
				// Restore the Survey database.
				copyFile(backupPersistentFilesForDowngrade,  new File(MMApplication.dbPath + "Survey.db"));
				
				// Reopens the survey database through the helper so the shared connection points
				// at the database copied back. The handle is not kept here, and the caller gets
				// null.
				MMDatabaseHelper.getSurveyDb();
				return null;
			}
            
        } finally {
        	try {
        		// Deleting the snapshot is in finally, so it happens on success, failure and
        		// exceptions. Errors while deleting are dropped.
        		backupPersistentFilesForDowngrade.delete();			
            } catch (Exception ignored) {} 
        }

        return surveyDb;
	}
	
	
	/**
	 * Extracts a backup zip into a temporary folder, copies its databases and image folders into
	 * place, and then runs the same update and rollback steps as restoreSurveyDatabase.
	 * ignoreDBFailures is passed on to PerformDatabaseUpdates.
	 */
	public static SQLiteDatabase restoreSurveyDatabaseFromZip(SQLiteDatabase surveyDb, final Context context, final String strPath,
															  boolean ignoreDBFailures) {
		// Get a backup database if we have to downgrade
		final File backupPersistentFilesForDowngrade = MMDatabaseHelper.createBackupFileOfSurveyDb(surveyDb);
		
		// Create a new temporary folder based on the date to be used as a temp location for all the files
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss", Locale.US);
		// The temporary folder name carries a timestamp to the second, so a later restore in a
		// different second does not extract into an earlier folder.
		final File tempZipFolder = new File(MMApplication.appDataPath + "/temp_unzip_" 
				+ formatter.format(new java.util.Date()));
		if (!tempZipFolder.exists()) {
			tempZipFolder.mkdirs();
		}
		boolean surveyDbReplaced = false;
		
		try {
			// An empty extraction or a zip without a survey database throws here. The catch below
			// treats both like any other failure.
			BackupsZipUtility.UnzipSurveyDBWithImages(new File(strPath), tempZipFolder);
			
	    	File[] tempExtractedFiles = tempZipFolder.listFiles();

			if (tempExtractedFiles == null || tempExtractedFiles.length <= 0) {
				throw new Exception("No files found in backup.");
			}
			boolean foundSurveyDb = false;
			boolean foundCRTDb = false;
	    	for (final File eachFile : tempExtractedFiles) {
	    		if (eachFile == null) continue;
	    		if (eachFile.isFile() && eachFile.getName().endsWith(".db")) {
	    			// Names are compared in lower case, and "crt" is checked before "survey", so a
	    			// file whose name has both is copied to CRT.db.
	    			if (eachFile.getName().toLowerCase().contains("crt")) {
						copyFile(eachFile, new File(MMApplication.dbPath + "CRT.db"));
	    				foundCRTDb = true;
	    			} else if (eachFile.getName().toLowerCase().contains("survey")) {
	    				// The flag is set before the live database is deleted, so the catch knows
	    				// it must put the snapshot back even when the copy fails partway.
	    				surveyDbReplaced = true;
	    				MMDatabaseHelper.deleteSurveyDb();
						copyFile(eachFile, new File(MMApplication.dbPath + "Survey.db"));
	    				foundSurveyDb = true;
	    			}
	    		} else if (eachFile.isDirectory()) {
	    			// Folders are matched by name. One whose lower-case name ends signaturePath,
	    			// with or without a trailing slash, goes to the signature folder. One starting
	    			// with "images" goes to the photo folder, and any other folder is skipped.
	    			String imagePathFullLower = eachFile.getName().toLowerCase();
	    			// For example, if signaturePath ended in "sig/", an extracted folder named
	    			// "Sig" would match through the second test, because "sig" plus "/" ends the
	    			// lower-case path.
	    			if (MMApplication.signaturePath.toLowerCase().endsWith(imagePathFullLower) ||
	    				MMApplication.signaturePath.toLowerCase().endsWith(imagePathFullLower + "/")) {
						copyDirectory(eachFile, new File(MMApplication.signaturePath));
	    			} else if (imagePathFullLower.startsWith("images")) {
	    				// copyDirectory merges into the photo folder: files with the same name are
	    				// overwritten and files not in the backup are kept.
	    				copyDirectory(eachFile, new File(getExternalStorageImagePath()));
	    			}
	    		}
	    	}
	    	
	    	// A zip without a survey database is refused here, even if it held CRT.db or images,
	    	// and those were already copied.
	    	if (foundSurveyDb == false) {
				throw new Exception("Unable to locate Survey DB in backup.");
	    	}
	    	if (foundCRTDb == false) {
		    	AppFunctionality.isSirvaFlavor();
	    	}
		} catch (Exception e1) {
			// Only Survey.db is put back from the snapshot. A CRT.db, signatures or images copied
			// before the failure are not reverted.
			if (surveyDbReplaced) {
				// Restore the Survey database.
				MMDatabaseHelper.deleteSurveyDb();
				copyFile(backupPersistentFilesForDowngrade, new File(MMApplication.dbPath + "Survey.db"));
			}
			// The snapshot is deleted here because this path returns early and skips the finally
			// of the update step further down.
			try {
				backupPersistentFilesForDowngrade.delete();
			} catch (Exception ignored) {}
			if (tempZipFolder.exists()) {
				// Delete the temp zip folder
				deleteRecursive(tempZipFolder);
			}
			return null;
		} finally {
			// Runs after both success and failure. On failure the catch has usually already
			// removed the folder, and the exists() check makes this second pass harmless.
			if (tempZipFolder.exists()) {
				// Delete the temp zip folder
				deleteRecursive(tempZipFolder);
			}
		}
		
		// Opens the restored Survey.db through the helper before running updates on it.
		surveyDb = MMDatabaseHelper.getSurveyDb();
		
		try {
			// The result of the update check is always logged, even when it is false, before any
			// update runs.
			boolean hasUpdatesAvailable = DatabaseUpdates.HasUpdatesAvailable(surveyDb);
			LogUtility.LogTransactionToDB(surveyDb, "HasUpdatesAvailable",hasUpdatesAvailable ? "TRUE" : "FALSE","",""); 
			boolean successfulUpgrade = true;
			if(hasUpdatesAvailable) {
				LogUtility.LogTransactionToDB(surveyDb, "START_RestoreSurveyDatabaseFromZip","","",""); 
				
				// ignoreDBFailures goes to PerformDatabaseUpdates, so the caller decides whether
				// failed update steps count as a failure.
				if(DatabaseUpdates.PerformDatabaseUpdates(context, surveyDb, ignoreDBFailures)) {
					LogUtility.LogTransactionToDB(surveyDb, "END_RestoreSurveyDatabaseFromZip","","",""); 
					// Updates that still remain after a reported success send the user to
					// BackupActivity in its error mode without counting as a failure, the same as
					// in restoreSurveyDatabase.
					if (DatabaseUpdates.HasUpdatesAvailable(surveyDb)) {
						Intent i = new PVOBundleSettings(new Intent(context, BackupActivity.class))
											   .setIsLaunchBackupActivityForError(true)
											   .getIntent()
											   .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						context.startActivity(i);
					}
				} else {
					successfulUpgrade = false;
				}
			}

			// The vanline id comes from Pricing.db, and the vanline updates run only after the
			// schema step succeeded.
			int vanlineId = getVanLineId(surveyDb);
			
			if (successfulUpgrade && 
				DatabaseUpdates.HasVanlineUpdatesAvailable(surveyDb, getVanLineId(surveyDb))) {
				if (DatabaseUpdates.performVanlineDatabaseUpdates(surveyDb, vanlineId)) { 	
					PVODatabaseVanlineUpdatesDao.setUpdatesUpToDate(vanlineId);
				} else {
					successfulUpgrade = false;
				}
			}
			
			// On failure, the restored database is closed, deleted and replaced from the snapshot.
			// The database is not reopened here, and null is returned.
			if (!successfulUpgrade) {
				surveyDb.close();
				
				// Restore the Survey database.
				MMDatabaseHelper.deleteSurveyDb();
				copyFile(backupPersistentFilesForDowngrade,  new File(MMApplication.dbPath + "Survey.db"));
				
				return null;
			}
            
        } finally {
        	try {
        		backupPersistentFilesForDowngrade.delete();			
            } catch (Exception ignored) {} 
        }

        return surveyDb;
	}
	
	/**
	 * Copies a file, or a whole folder tree, depth-first. Missing target folders are created and
	 * files that already exist are overwritten. An IOException from any file stops the copy and
	 * reaches the caller.
	 */
	private static void copyDirectory(File sourceLocation , File targetLocation) throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdirs();
            }
            // list() returns null for a folder that cannot be read. That folder is then created in
            // the target but stays empty.
            String[] children = sourceLocation.list();
            if (children != null) {
	            for (int i=0; i<children.length; i++) {
	                copyDirectory(new File(sourceLocation, children[i]),
	                        new File(targetLocation, children[i]));
	            }
            }
        } else {
            // make sure the directory we plan to store the file in exists
            File directory = targetLocation.getParentFile();
            // Creates the parent folders first, so one file can be copied to a target path whose
            // folders do not exist yet.
            if (directory != null && !directory.exists()) {
                directory.mkdirs();
            }

            InputStream in = new FileInputStream(sourceLocation);
            try {
                OutputStream out = new FileOutputStream(targetLocation);
                try {
                    // Copy the bits from input stream to output stream
                    byte[] buf = new byte[8192];
                    int len;
                    // Reads until -1, so a read of zero bytes does not end the copy early.
                    while ((len = in.read(buf)) != -1) {
                    	out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }
	
	/**
	 * The backup path may be a single zip or a folder. deleteRecursive handles both because a
	 * plain file skips the folder branch.
	 */
	public static boolean deleteBackup(final String filePath) {
		final File zipFile = new File(filePath);
		
		return deleteRecursive(zipFile);
	}
	
	/**
	 * Deletes children before their folder. The result of each child is ignored, so true means
	 * only that the top entry was removed. A folder with a child that could not be deleted returns
	 * false.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory()) {
	    	File[] filesLeft = fileOrDirectory.listFiles();
	    	if (filesLeft != null) {
		        for (File child : filesLeft) {
		        	if (child == null) continue;
		            deleteRecursive(child);
		        }
	    	}
	    }

	    // A path that does not exist gives false here, since File.delete() removes nothing.
	    return fileOrDirectory.delete();
	}
	
	
	/**
	 * Opens a writable activation database only for this reset, without a transaction, and closes
	 * it in finally.
	 */
	public static void resetMilesPricingDbVersions(final Context context) {
		final SQLiteDatabase activationDb = new ActivationDatabaseHelper(context).getWritableDatabase();
		try {
			ActivationControlDao.resetMilesPricingVersions(activationDb);
		} finally {
			activationDb.close();
		}
	}

	/**
	 * The customer and both locations are saved in one transaction, so the pricing summary values
	 * commit together or not at all.
	 */
	public static void savePricingSummaryTransportationValues(final SQLiteDatabase surveyDb, final Customer customer, 
			final Location origin, final Location destination) 
	{
		surveyDb.beginTransaction();
		try {
			CustomerDao.saveCustomer(surveyDb, customer);
			LocationDao.saveLocation(surveyDb, origin);
			LocationDao.saveLocation(surveyDb, destination);
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
		}
	}
	
	/**
	 * Adds a new item to the database.
	 * 
	 * @return The ID of the added or already existing item.
	 */
	public static long addItem(long masterlistId, Item item, boolean setAsFavorite)
	{
		return addItem(masterlistId, item, setAsFavorite, -1);
	}
	
	/**
	 * Adds a new item to the database.
	 * 
	 * @return The ID of the added or already existing item.
	 */
	public static long addItem(long masterlistId, Item item, boolean setAsFavorite, long customerId)
	{
		return addItem(MMDatabaseHelper.getSurveyDb(), masterlistId, item, setAsFavorite, customerId);
	}
	
	public static long addItem(final SQLiteDatabase surveyDb, long masterlistId, Item item, boolean setAsFavorite)
	{
		return addItem(surveyDb, masterlistId, item, setAsFavorite, -1);
	}
	
	public static long addItem(final SQLiteDatabase surveyDb, long masterlistId, Item item, boolean setAsFavorite, long customerId)
	{
		// Looks the item up by name, with cube -1 and the given customer. Any id above 0 counts as
		// found, and then no new row or master list entry is made.
		long itemId = getItemId(surveyDb, item.getItemName(), customerId);
        // For example, if "Sofa" is already stored as id 12, the call unhides item 12 and returns
        // 12. An unknown name gets a new id.
        if (itemId > 0) {
            unhideItem(surveyDb, itemId);
            // For an item that already exists, setAsFavorite makes the DAO update it from the
            // passed object. Without that flag, only hidden becomes visible.
            if (setAsFavorite) {
            	ItemDao.updateItem(surveyDb, item, customerId);
            }
		} else {
			// The new item and its master list entry are written in one transaction. A
			// masterlistId of -1 skips the master list entry.
			surveyDb.beginTransaction();
			try {
				itemId = ItemDao.addItem(surveyDb, item, setAsFavorite, customerId);
				if(masterlistId != -1)
					MasterItemListDao.saveEntry(surveyDb, masterlistId, itemId);

				surveyDb.setTransactionSuccessful();
			} finally {
				surveyDb.endTransaction();
			}
		}
		
		return itemId;
	}
	
	/**
	 * Looks up the placeholder item used for void tags. When the DAO returns 0 or less, an item
	 * named "NO ITEM" is created for this customer, not as a favorite and outside any transaction,
	 * and later calls find it.
	 */
	public static long getVoidTagItemID(long customerId) {
		SQLiteDatabase surveyDb = MMDatabaseHelper.getSurveyDb();
		long no_Item = ItemDao.getVoidTagItem(surveyDb, customerId);
		if (no_Item <= 0) {
			Item no_item_new = new Item();
			no_item_new.setItemName("NO ITEM");
			
			no_Item = ItemDao.addItem(surveyDb, no_item_new, false, customerId);
		}
		
		return no_Item;
	}
	
	/**
	 * Gets the ID of the specified item name.
	 * 
	 * @param itemName
	 * @return The item ID.
	 */
	public static long getItemId(final String itemName) {
		return getItemId(itemName, -1);
	}
	
	/**
	 * Gets the ID of the specified item name.
	 * 
	 * @param itemName
	 * @param customerID The ID of the customer that the items belongs to.
	 * 
	 * @return The item ID.
	 */
	public static long getItemId(final String itemName, long customerID) {
		return getItemId(MMDatabaseHelper.getSurveyDb(), itemName, customerID);
	}
	
	public static long getItemId(final SQLiteDatabase surveyDb, final String itemName) {
		return getItemId(surveyDb, itemName, -1);
	}
	/**
	 * Gets the ID of the specified item name.
	 * 
	 * @param surveyDb
	 * @param itemName
	 * @param customerID The ID of the customer that the items belongs to.
	 * 
	 * @return The item ID.
	 */
	public static long getItemId(final SQLiteDatabase surveyDb, final String itemName, long customerID) {
		// The name-only lookups send a cube of -1 to ItemDao.getItemId through the private
		// overload below.
		return getItemId(surveyDb, itemName, -1, customerID);
	}
	
	/**
	 * The only method here that sends a cube value to the DAO; every public overload passes -1.
	 */
	private static long getItemId(final SQLiteDatabase surveyDb, final String itemName, double cube, long customerID) {
		return ItemDao.getItemId(surveyDb, itemName, cube, customerID);
	}
	
	public static void saveDefaultAgent(final SQLiteDatabase surveyDb, final Agent agent) {
		AgentDao.saveDefaultAgent(surveyDb, agent);
	}
	
	public static Dates getDates(final SQLiteDatabase surveyDb, long customerId) {
		return DatesDao.getDates(surveyDb, customerId);
	}
	
	public static void saveDates(final SQLiteDatabase surveyDb, Dates dates, Time decision, Time followUp) {
		surveyDb.beginTransaction();
		try {	
			DatesDao.saveDate(surveyDb, dates);
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
		}	
	}
	
	public static double getMinCubeValue(final SQLiteDatabase surveyDb, Date pricingDate) 
	{
		// Opens Pricing.db read-only with NO_LOCALIZED_COLLATORS, so no locale metadata table is
		// needed in that file. It is closed in finally after the lookup.
		final SQLiteDatabase pricingDb = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		try {
			return getMinCubeValue(surveyDb, pricingDb, pricingDate);
		} finally {
			pricingDb.close();
		}
	}
	
	public static double getMinCubeValue(final SQLiteDatabase surveyDb, final SQLiteDatabase pricingDb, Date pricingdate) 
	{        
		// The DAO call is getMinCrateValue, with the pricing database first, then the survey
		// database and the date.
		return PricingDao.getMinCrateValue(pricingDb, surveyDb, pricingdate);
	}
	
	/**
	 * Logs an exception, along with the customer ID from which the error occurred, to the application's error log.
	 * 
	 * @param surveyDb The surveyDb in which the error log database will be saved.
	 * @param customerID The ID of the customer that the error occurred while working on.
	 * @param e The unhandled exception to be logged.
	 */
	public static void logError(SQLiteDatabase surveyDb, long customerID, Exception e) {
		ErrorLogDao.saveError(surveyDb, customerID, e);
	}
	
	public static void logError(SQLiteDatabase surveyDb, Exception e) {
		ErrorLogDao.saveError(surveyDb, e);
	}

	/**
	 * Logs an error message to the application's error log.
	 * 
	 * @param surveyDb The surveyDb in which the error log database will be saved.
	 * @param customerID The ID of the customer that the error occurred while working on.
	 * @param error The error message that is to be logged.
	 */
	public static void logError(SQLiteDatabase surveyDb, long customerID, String error) {
		ErrorLogDao.saveError(surveyDb, customerID, error);
	}
	
	public static void logError(SQLiteDatabase surveyDb, String error) {
		ErrorLogDao.saveError(surveyDb, error);
	}
	
	/**
	 * Creates a new Location object.
	 * 
	 * @param customerID The ID of the customer that the location belongs to.
	 * @param locationType The type of location to create.
	 * 
	 * @return The newly created Location object.
	 */
	public static Location getNewLocation(final SQLiteDatabase surveyDb, long customerID, short locationType)
	{
		// Builds a location that is not saved. The country is first set to "UNITED STATES OF
		// AMERICA", which extra-stop types keep.
		final Location location =  new Location();
		location.setCustomerId(customerID);
		location.setLocationType(locationType);
		location.setCountry("UNITED STATES OF AMERICA");
        
        // Extra stops also get the next free sequence number for this customer and type, so each
        // new stop goes after the ones already listed.
        if(locationType == LocationType.ORIGINEXTRASTOP || locationType == LocationType.DESTINATIONEXTRASTOP) {
        	// We add a new location to the end of listed locations
            // For multiple or storage locations
        	location.setSequenceNo(LocationDao.getNextSequenceNo(surveyDb, customerID, locationType));
        } else {
            // Main origin and destination locations get "United States" instead, so the country
            // text differs by location type.
            location.setCountry("United States");
        }
		
		return location;
	}
	
	public static void deleteCommonNote(SQLiteDatabase surveyDb, final long id)
	{
		CommonNoteDao.deleteCommonNote(surveyDb, id);
	}
	
	/**
	 * Create a new common note.
	 *
	 * @return A new common note.
	 */
	public static CommonNote getNewCommonNote()
	{
		return new CommonNote();
	}
	
	/**
	 * Gets a list of inventory items for the specific customer.
	 * 
	 * @param surveyDb
	 * @param customerId
	 * @return A cursor of items.
	 */
	public static Cursor getItems(final SQLiteDatabase surveyDb, boolean noOnTop, long customerId) 
	{
		return ItemDao.getItems(surveyDb, noOnTop, customerId);
	}
	
	public static void hideItem(final SQLiteDatabase surveyDb, long itemId)
	{
		// Passing true hides the item; unhideItem passes false to the same DAO method.
		ItemDao.hideUnhideItem(surveyDb, true, itemId);
	}
	
	/**
	 * Gets a list of rooms for the specific cube sheet.
	 * 
	 * @param surveyDb
	 * @param cubeSheetId
	 * @return A cursor of rooms.
	 */
	public static Cursor getRooms(final SQLiteDatabase surveyDb, long cubeSheetId)
	{
		return RoomDao.getRooms(surveyDb, cubeSheetId);
	}
	
	public static void hideRoom(final SQLiteDatabase surveyDb, long roomId)
	{
		RoomDao.hideUnhideRoom(surveyDb, true, roomId);
	}
	
	public static boolean setItemAsFavorite(boolean isFavorite, long itemId)
	{
		return ItemDao.makeFavorite(MMDatabaseHelper.getSurveyDb(), isFavorite, itemId);
	}

	/**
	 * Does the survey database exist?
	 * 
	 * @param ctx
	 * @return True if the database exists, false if not.
	 */
	public static boolean isSurveyDatabaseExist(final Context ctx) {
		return MMDatabaseHelper.dataBaseExists(ctx);
	}
	
	/**
	 * Adds a room to the specific customer cube sheet in the survey database. If the room already exists, it
	 * returns the ID of the existing room.
	 * 
	 * @param surveyDb
	 * @param name
	 * @return The ID of the newly created room, or the ID of the already created room
	 */
	public static long addRoom(final SQLiteDatabase surveyDb, final String name) {
		return addRoom(surveyDb, name, -1);
	}
	/**
	 * Adds a room to the specific customer cube sheet in the survey database. If the room already exists, it
	 * returns the ID of the existing room.
	 * 
	 * @param surveyDb
	 * @param name
	 * @param cubeSheetId
	 * @return The ID of the newly created room, or the ID of the already created room
	 */
	public static long addRoom(final SQLiteDatabase surveyDb, final String name, final long cubeSheetId) {
		// Any id above 0 means the room already exists on this cube sheet. That room is unhidden
		// and its id returned, so adding a name twice gives one room.
		long roomId = RoomDao.getRoomID(surveyDb, name, cubeSheetId);
		if(roomId > 0)
		{
			unhideRoom(surveyDb, roomId);
			return roomId;
		}
		
		return RoomDao.addRoom(surveyDb, name, cubeSheetId);
	}

	/**
	 * Gets the ID of the room with its name matching the name specified, adding the room if it is not found.
	 * 
	 * @param roomName The name of the room to search.
	 * @return The ID of the found or newly added room.
	 */
	public static long getRoomID(final String roomName) {
		return getRoomID(roomName, -1);
	}
	/**
	 * Gets the ID of the room with its name matching the name specified, adding the room if it is not found.
	 * 
	 * @param roomName The name of the room to search.
	 * @param cubeSheetId The cube sheet to get the room from.
	 * @return The ID of the found or newly added room.
	 */
	public static long getRoomID(final String roomName, final long cubeSheetId) {
		// Adds the room only when the DAO returns exactly -1. Unlike addRoom, a room that is found
		// stays hidden if it was hidden.
		SQLiteDatabase surveyDb = MMDatabaseHelper.getSurveyDb();
		long roomID = RoomDao.getRoomID(surveyDb, roomName, cubeSheetId);
		
		if (roomID == -1) {
			roomID = RoomDao.addRoom(surveyDb, roomName, cubeSheetId);
		}
		
		return roomID;
	}

	/**
	 * Unhides an item.
	 * 
	 * @param dbSurvey
	 * @param itemId
	 */
	public static void unhideItem(final SQLiteDatabase dbSurvey, final long itemId) {
		ItemDao.hideUnhideItem(dbSurvey, false, itemId);
	}
	
	/**
	 * Unhides a room.
	 * 
	 * @param dbSurvey
	 * @param roomId
	 */
	public static void unhideRoom(final SQLiteDatabase dbSurvey, final long roomId) {
		RoomDao.hideUnhideRoom(dbSurvey, false, roomId);
	}
	
	/**
	 * Gets a list of rooms for the specific cube sheet, based on a flag for showing hidden or unhidden rooms
	 * 
	 * @param dbSurvey
	 * @param cubeSheetId
	 * @param unHiddenOnly
	 */
	public static Cursor getRoomsForMaintenance(final SQLiteDatabase dbSurvey, long cubeSheetId, final boolean unHiddenOnly) 
	{
		return RoomDao.getRoomsForMaintenance(dbSurvey, cubeSheetId, unHiddenOnly);
	}
	
	/**
	 * Creates a new phone object.
	 * 
	 * @param customerId
	 * @param locationType
	 * @param phoneType
	 */
	public static PhoneNumber getNewPhoneNumber(final long customerId, final short locationType, final int phoneType) {
		// Builds the object only. It is marked dirty so savePhoneNumberData writes it, while
		// addPhoneNumber inserts at once.
		final PhoneNumber phoneNumber = new PhoneNumber();
		phoneNumber.setCustomerId(customerId);
		phoneNumber.setLocationType(locationType);
		phoneNumber.setPhoneNumberType(phoneType);
		// Without this flag, savePhoneNumberData would skip the new number.
		phoneNumber.setDirty(true);
		return phoneNumber;
	}
	
	/**
	 * Saves the changed phone numbers of a list.
	 * 
	 * @param surveyDb
	 * @param phoneNums The list of phone numbers to save
	 */
	public static void savePhoneNumberData(final SQLiteDatabase surveyDb, final List<PhoneNumber> phoneNums) {
		// Every changed number in the list is written in one transaction. Each is saved with
		// newrecord false, and its dirty flag is cleared as soon as its write returns.
		surveyDb.beginTransaction();
		try {
			for(final PhoneNumber phoneNumber : phoneNums) {
				if(phoneNumber.isDirty()) {
					PhoneNumberDao.savePhoneNumber(surveyDb, phoneNumber, false);
					phoneNumber.setDirty(false);
				}	
			}
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
		}
	}	
	
	public static List<Location> getLocationsList(final SQLiteDatabase dbSurvey, final long customerId, final short locationType) {
		return LocationDao.getLocationsList(dbSurvey, customerId, locationType);
	}	
	
	public static List<PhoneNumber> getPhoneNumbersList(final SQLiteDatabase dbSurvey, final long customerId, final short locationType) {
		return PhoneNumberDao.getPhoneNumbersList(dbSurvey, customerId, locationType);
	}
	
	public static List<PhoneNumberType> getPhoneNumberTypes(final SQLiteDatabase dbSurvey) {
		return PhoneNumberTypeDao.getPhoneNumberTypes(dbSurvey);
	}
	
	/**
	 * Adds a phone number type.
	 * 
	 * @param phoneTypeName Name of the phone number type to add
	 */
	public static void addPhoneNumberType(final String phoneTypeName) {
		PhoneNumberTypeDao.savePhoneNumberType(MMDatabaseHelper.getSurveyDb(), phoneTypeName);	
	}
	
	public static void hidePhoneNumberType(final long phoneTypeId) {
		PhoneNumberTypeDao.hidePhoneNumberType(MMDatabaseHelper.getSurveyDb(), phoneTypeId);
	}
	
	public static void deleteLocation(final SQLiteDatabase surveyDb, final long locationId) {
		LocationDao.delete(surveyDb, locationId);
	}
	
	public static void deleteCustomerLocations(final SQLiteDatabase surveyDb, final long customerId) {
		LocationDao.deleteCustomerLocations(surveyDb, customerId);
	}
	
	public static void deletePhoneNumber(final SQLiteDatabase surveyDb, final long phoneId) {
		PhoneNumberDao.delete(surveyDb, phoneId);
	}
	
	/**
	 * Saves an image to the SQL db and to the local file system.
	 * 
	 * @param dbSurvey The survey database.
	 * @param itemId ID of the item that the image is associated with.
	 * @param imagePath The original path of the file to copy to the DB.
	 */
	public static String saveItemImage(final SQLiteDatabase dbSurvey, long itemId,
									   final String imagePath) 
	{
		return saveItemImage(dbSurvey, itemId, null, imagePath, true);
	}
	
	/**
	 * Saves an image to the SQL db and to the local file system.
	 * 
	 * @param dbSurvey The survey database.
	 * @param itemId ID of the item that the image is associated with.
	 * @param imagePath The original path of the file to copy to the DB.
	 * @param copyImage Indicates if the original image file should be copied to a new image file.
	 */
	public static String saveItemImage(SQLiteDatabase dbSurvey, long itemId,
			final String imagePath, boolean copyImage)
	{
		return saveItemImage(dbSurvey, itemId, null, imagePath, copyImage);
	}
	
	/**
	 * Saves an image to the SQL db and to the local file system. <code>imageText</code> Specifies if text to show on image
	 * 
	 * @param dbSurvey The survey database.
	 * @param itemId ID of the item that the image is associated with.
	 * @param imageText The text to place on the image. 
	 * @param imagePath The original path of the file to copy to the DB.
	 * @param copyImage Indicates if the original image file should be copied to a new image file.
	 */
	public static String saveItemImage(SQLiteDatabase dbSurvey, long itemId,
			final String imageText, final String imagePath, boolean copyImage)
	{
		return saveItemImage(dbSurvey, itemId, imageText, imagePath, copyImage, null);
	}

	/**
	 * Saves an image to the SQL db and to the local file system. <code>imageText</code> Specifies if text to show on image
	 * 
	 * @param dbSurvey The survey database.
	 * @param itemId ID of the item that the image is associated with.
	 * @param imageText The text to place on the image. 
	 * @param imagePath The original path of the file to copy to the DB.
	 * @param copyImage Indicates if the original image file should be copied to a new image file.
	 * @param secondaryText Additional text to place on the image.
	 */
	public static String saveItemImage(SQLiteDatabase dbSurvey, long itemId,
			final String imageText, final String imagePath, boolean copyImage, String secondaryText)
	{
		// Follows the same steps as saveRoomImage, but links the image to an item. secondaryText
		// is drawn only together with imageText, so secondary text on its own never shows.
		if(AndroidUtils.isStringNullOrEmpty(imagePath))
			throw new NullPointerException();
				
		File imageLocation;
		// When copyImage is false, the file at imagePath is the one recorded, resized and stamped.
		if(copyImage) {
			imageLocation = AndroidUtils.getNewSysTimeFilePathForImages();
			copyFile(new File(imagePath), imageLocation);
		} else {
			imageLocation = new File(imagePath);
		}
		dbSurvey.beginTransaction();		
		try {
			final long imageId = ImageDao.saveImage(dbSurvey, imageLocation.getAbsolutePath());
			ItemImageDao.saveItemImage(dbSurvey, itemId, imageId);
			dbSurvey.setTransactionSuccessful();
		} finally {
			dbSurvey.endTransaction();
				// Resizing happens in finally, after the transaction ends, whether or not the
				// database writes succeeded.
				ImagesUtility.scaleImageToSize(imageLocation.getAbsolutePath(), 640);
				if(imageText != null && imageText.length() > 0) {
					ImagesUtility.addTextToSavedImage(imageLocation.getAbsolutePath(), imageText, true, secondaryText);
				}
		}
		return imageLocation.getAbsolutePath();
	}
	
	/**
	 * Copies and links like the other image savers, but never resizes or stamps the file, so
	 * weight ticket photos stay at their original size.
	 */
	public static String saveWeightTicketImage(final SQLiteDatabase dbSurvey, final long customerId, 
			 final long referenceId, final String imagePath, boolean copyImage)
	{
		if(AndroidUtils.isStringNullOrEmpty(imagePath))
			throw new NullPointerException();
		
		File imageLocation;
		if(copyImage) {
			imageLocation = AndroidUtils.getNewSysTimeFilePathForImages();
			copyFile(new File(imagePath), imageLocation);
		} else {
			imageLocation = new File(imagePath);
		}
		dbSurvey.beginTransaction();		
		try {
			final long imageId = ImageDao.saveImage(dbSurvey, imageLocation.getAbsolutePath());
			WeightTicketImageDao.saveWeightTicketImage(dbSurvey,  customerId, referenceId, imageId);
			dbSurvey.setTransactionSuccessful();
		} finally {
			dbSurvey.endTransaction();
		}
		return imageLocation.getAbsolutePath();
	}
	
	public static List<Image> getAllImagesForCustomer(final long customerId) {
		return ImageDao.getImages(MMDatabaseHelper.getSurveyDb(), customerId, ImageType.ALL);
	}
	
	/**
	 * Only ALL and ITEM_ROOM go to the DAO. Any other type returns null, not an empty list, so
	 * callers must check for null.
	 */
	public static List<Image> getImages(final SQLiteDatabase surveyDb, final long customerId, final short imageType) {
		switch(imageType) {
			case ImageType.ALL:
			case ImageType.ITEM_ROOM:
				return ImageDao.getImages(surveyDb, customerId, imageType);
			default:
				return null;
		}
	}
	
	public static List<ImageDetails> getImages(final SQLiteDatabase surveyDb, final long customerId, final short imageType, 
											  final long referenceId) 
	{
		return getImages(surveyDb, customerId, new short[] {imageType}, referenceId);
	}
	
	/**
	 * Collects the images for each requested type code into one list, in the order the codes are
	 * given. A code listed twice adds its images twice, and codes without a case add nothing.
	 */
	public static List<ImageDetails> getImages(final SQLiteDatabase surveyDb, final long customerId, final short[] imageTypes, 
			  final long referenceId) 
	{
		final List<ImageDetails> images = new ArrayList<ImageDetails>();
		for (int i = 0 ; i < imageTypes.length ; i++) {
			// Types 1 and 8 look up by referenceId only, and type 9 by customerId only, giving all
			// damage photos. The other cases use both ids.
			switch(imageTypes[i]) {
				case 1:
					images.addAll(ItemImageDao.getImages(surveyDb, referenceId));
					break;
				case 2:
					images.addAll(RoomImageDao.getRoomImages(surveyDb,  customerId, referenceId));
					break;
				case 4:
					images.addAll(LocationImageDao.getImages(surveyDb,  customerId, referenceId));
					break;
				case 6:
					images.addAll(WeightTicketImageDao.getWeightTicketImages(surveyDb,  customerId, referenceId));
					break;
				case 7:
					images.addAll(DestinationRoomImageDao.getRoomImages(surveyDb,  customerId, referenceId));
					break;
				case 8:
					images.addAll(ItemDestinationImageDao.getItemDestinationImages(surveyDb, referenceId));
					break;
				case 9:
					images.addAll(PVOVehicleDamageImagesDao.getAllDamagePhotos(surveyDb, customerId));	
					break;
				default:
					break;
			}
		}
		
		return images;
	}	
	
	public static List<ImageDetails> getOriginRoomImages(final long customerId, final long roomId) {
		return RoomImageDao.getRoomImages(MMDatabaseHelper.getSurveyDb(), customerId, roomId);
	}	
	
	public static void deleteOriginRoomImage(final long imageId) {
		RoomImageDao.deleteImage(MMDatabaseHelper.getSurveyDb(), imageId);
	}	
	
	public static void deleteImagesForDestinationItem(final SQLiteDatabase surveyDb, final long itemId) {
		ItemDestinationImageDao.deleteImagesForItem(surveyDb, itemId);
	}	
	
	public static String[] getCountryList(final SQLiteDatabase surveyDb) {
		return CountryDao.getCountryList(surveyDb);
	}
	
	public static String saveLocationImage(SQLiteDatabase dbSurvey, long customerId, short locationType,
			final String imagePath) 
	{
		return saveLocationImage(dbSurvey, customerId, locationType, imagePath, true);
	}
	
	public static String saveLocationImage(SQLiteDatabase dbSurvey, long customerId, short locationType,
			final String imagePath, boolean copyImage)
	{
		return saveLocationImage(dbSurvey, customerId, locationType, null, imagePath, copyImage);
	}
	
	public static String saveLocationImage(SQLiteDatabase dbSurvey, long customerId, short locationType,
			final String imageText, final String imagePath, boolean copyImage)
	{
		if(AndroidUtils.isStringNullOrEmpty(imagePath))
			throw new NullPointerException();

		File imageLocation;
		if(copyImage) {
			imageLocation = AndroidUtils.getNewSysTimeFilePathForImages();
			copyFile(new File(imagePath), imageLocation);
		} else {
			imageLocation = new File(imagePath);
		}
		dbSurvey.beginTransaction();
		try {
			final long imageId = ImageDao.saveImage(dbSurvey, imageLocation.getAbsolutePath());
			LocationImageDao.saveLocationImage(dbSurvey, customerId, locationType, imageId);
			dbSurvey.setTransactionSuccessful();
		} finally {
			dbSurvey.endTransaction();
			ImagesUtility.scaleImageToSize(imageLocation.getAbsolutePath(), 640);
			if(imageText != null && imageText.length() > 0) {
				ImagesUtility.addTextToSavedImage(imageLocation.getAbsolutePath(), imageText, true);
			}
		}
		return imageLocation.getAbsolutePath();
	}
	
	/**
	 * Finds the image by its stored path, removes its location, item, room and weight ticket links
	 * and then the image row in one transaction, and then deletes the file.
	 */
	public static void deleteImage(final SQLiteDatabase surveyDb, final String imagePath) {
		final Image imageToDelete = ImageDao.getImage(surveyDb, imagePath);
		final long imageId = imageToDelete.getImageId();
		
		surveyDb.beginTransaction();
		try {
			// The links are removed before the image row, so no link rows still point at an id
			// that no longer exists.
			LocationImageDao.deleteImage(surveyDb, imageId);
			ItemImageDao.deleteImage(surveyDb, imageId);
			RoomImageDao.deleteImage(surveyDb, imageId);
			WeightTicketImageDao.deleteImage(surveyDb, imageId);
			ImageDao.deleteImage(surveyDb, imageId);
			
			surveyDb.setTransactionSuccessful();
		} finally {
			surveyDb.endTransaction();
			// The file is deleted in finally, even when the transaction rolled back. Any error
			// deleting it is dropped.
			try {
				final File f = new File(imageToDelete.getPath());
				if(f.exists()) {
					f.delete();
				}		
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Runs deleteImage once for each item image of this id, so each image is removed in its own
	 * transaction, not all together.
	 */
	public static void deleteImagesForPVOInventoryItem(final SQLiteDatabase surveyDb, final long pvoInventoryID) {
		final List<ImageDetails> images = ItemImageDao.getImages(surveyDb, pvoInventoryID);
		if(images != null && images.size() > 0) {
			for(final ImageDetails i : images) {
				deleteImage(surveyDb, i.getPath());
			}
		}
	}
	
	public static Location[] getAllLocations(final SQLiteDatabase surveyDb, final long customerId) {
		return LocationDao.getAllLocations(surveyDb, customerId);
	}
	
	public static Map<Integer, Integer> getSequenceNumbersInUse(final SQLiteDatabase surveyDb, final long customerId, final short locationType) {
		return LocationDao.getSequenceNumbersInUse(surveyDb, customerId, locationType);
	}
	
	@Deprecated
	public static boolean copyDatabase(Context ctx) {
		return MMDatabaseHelper.copyDatabase(ctx);
	}
	
	public static Agent getAgent(final SQLiteDatabase surveyDb, final long customerId, final short agentType) {
		return AgentDao.getAgent(surveyDb, customerId, agentType);
	}	
	
	/**
	 * Opens Pricing.db read-only for one lookup and closes it in finally.
	 */
	public static String getBulkyItems(final Date startDate) {
		SQLiteDatabase pricingDb = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		try {
			return PricingDao.getBulkyItems(pricingDb, startDate);
		} finally {
			pricingDb.close();
		}
	}	
	
	public static int getVanLineId() {
		return getVanLineId(MMDatabaseHelper.getSurveyDb());
	}
	
	public static int getVanLineId(final SQLiteDatabase surveyDb) {
		// Opens Pricing.db on every call, so code that asks for the vanline id more than once
		// opens and closes it each time.
		SQLiteDatabase pricingDb = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		try {
			return PricingDao.getVanLineId(pricingDb, surveyDb);
		} finally {
			pricingDb.close();
		}
	}

	public static void showMessageBox(final Context ctx, final String title, final String message) {
		// Wraps the plain Context in an IMMGetActivityContext so every overload shares the code
		// that builds the dialog.
		showMessageBoxFromActivity(new IMMGetActivityContext() {
			@Override
			public Context getActivityContext() {
				return ctx;
			}
			
		}, title, message);
	}
	
	public static void showMessageBox(final Context ctx, final String title, final String message,  final DialogInterface.OnClickListener onClickListener) {
		showMessageBoxFromActivity(new IMMGetActivityContext() {
			@Override
			public Context getActivityContext() {
				return ctx;
			}
			
		}, title, message, onClickListener);
	}

	public static void showMessageBox(final Context ctx, final String title, final String message, final boolean showCancelButton, final DialogInterface.OnClickListener onClickListener) {
		showMessageBoxFromActivity(new IMMGetActivityContext() {
			@Override
			public Context getActivityContext() {
				return ctx;
			}
			
		}, title, message, showCancelButton, onClickListener);
	}

	public static void showMessageBoxFromActivity(final IMMGetActivityContext getActivityContext, final String title, final String message) {
		showMessageBoxFromActivity(getActivityContext, title, message, null);
	}
	
	public static void showMessageBoxFromActivity(final IMMGetActivityContext getActivityContext, final String title, final String message, final DialogInterface.OnClickListener onClickListener) {
		// A null context makes the message box show nothing, silently, instead of throwing.
		final Context ctx = getActivityContext.getActivityContext();
		if(ctx == null) {
			return;
		}
		// The OK button uses the given listener. A null listener just closes the dialog.
		final AlertDialog alertDialog = new AlertDialog.Builder(ctx) 
		.setPositiveButton("OK", onClickListener)
		.create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.show();
	}

	
	public static void showMessageBoxFromActivity(final IMMGetActivityContext getActivityContext, final String title, final String message, final boolean showCancelButton,
			final DialogInterface.OnClickListener onClickListener) 
	{
		final Context ctx = getActivityContext.getActivityContext();
		if(ctx == null) {
			return;
		}
		// setCancelable follows showCancelButton. Without it, Back and taps outside do not close
		// the dialog and only OK does. With it, a Cancel button with no listener is also added.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx) 
			.setPositiveButton("OK", onClickListener)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(showCancelButton);
		
		if(showCancelButton)
		{
			builder.setNegativeButton("Cancel", null);
		}

		builder.show();
	}

	public static boolean isHugeSystemFontSize() {
		// True when the user's font scale is 1.3 or more. For example, 1.3 gives true and 1.15
		// gives false.
		return MMApplication.getAppContext().getResources().getConfiguration().fontScale >= 1.3;
	}
	
	public static boolean urlExists(String url) {
		HttpURLConnection con = null;
		try {
			con =
					(HttpURLConnection) new URL(ServerAddress.of(url)).openConnection();
			con.setRequestMethod("GET");
			con.connect();
			// A GET is sent and the status code is printed to standard output.
			int response = con.getResponseCode();
			System.out.println(response);
			// Only 200 counts as found. For example, 404 or 500 gives false.
			return response == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			// The caller runs on the UI thread, where the network call itself throws; only an
			// answered request can tell that the URL is missing.
			e.printStackTrace();
			return true;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	public static void saveDocLibraryEntry(DocLibraryEntry docLibraryDoc) {
		DocumentLibraryDao.saveDocLibraryEntry(MMDatabaseHelper.getSurveyDb(), docLibraryDoc);
	}

	public static void deleteDocLibraryEntry(DocLibraryEntry docLibraryDoc)
	{
		// The file is deleted first and the database row afterwards. The result of File.delete()
		// is not checked, so the row is removed even if the file stays.
		File fileToDelete = new File(docLibraryDoc.getDocPath());
		if (fileToDelete.exists()) {
			fileToDelete.delete();
		}

		DocumentLibraryDao.deleteDocLibraryEntry(MMDatabaseHelper.getSurveyDb(), docLibraryDoc);
	}

	/**
	 * Reads the whole file into memory in 8192-byte chunks, then Base64-encodes it. An empty file
	 * gives the encoding of zero bytes, and IOExceptions reach the caller after the input is
	 * closed.
	 */
	public static String getDocumentAsBase64String(String pathToDocument) throws IOException {
		String base64String;
		final byte[] bytes;
		InputStream inputStream = null;

		try
		{
			inputStream = new FileInputStream(pathToDocument);

			byte[] buffer = new byte[8192];
			int bytesRead;
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			while ((bytesRead = inputStream.read(buffer)) != -1)
				output.write(buffer, 0, bytesRead);

			bytes = output.toByteArray();

			base64String = Base64.encodeBytes(bytes);

		}
		finally
		{
			if ( inputStream != null )
				inputStream.close();
		}

		return base64String;
	}

	public static List<RoomSummary> getAllRoomsList(final SQLiteDatabase dbSurvey, final long cubeSheetID) {
		return RoomDao.getAllRoomsList(dbSurvey, cubeSheetID);
	}

	public static String getCRMInstanceName() {
		final SQLiteDatabase pricingDb;
		final int vanlineId;
		pricingDb = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		// Takes the vanline id from MMApplication, not from Pricing.db as getVanLineId does.
		vanlineId = MMApplication.getVanlineID();
		try {
			return PricingDao.getCRMInstanceName(pricingDb, vanlineId);
		} finally {
			pricingDb.close();
		}
	}

	public static String getCRMSyncAddress(final int appMode) {
		final SQLiteDatabase pricingDb;
		final int vanlineId;
		pricingDb = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		// Passes appMode and the application's vanline id to the DAO, and closes the read-only
		// pricing connection afterwards.
		vanlineId = MMApplication.getVanlineID();

		try {
			return PricingDao.getCRMSyncAddress(pricingDb, appMode, vanlineId);
		} finally {
			pricingDb.close();
		}
	}
	
	public static boolean isAutoUnlocked(
			final Context ctx,
			final long expirationTimeInMilli) 
	{
		if (ctx == null) {
			throw new NullPointerException();
		}

		// A null context throws. Otherwise the activation database is opened and closed at once,
		// and true is returned whatever expirationTimeInMilli holds.
		SQLiteDatabase activationDb = new ActivationDatabaseHelper(ctx).getReadableDatabase();
		activationDb.close();
		return true;
	}
	
	public static boolean doesDeviceHaveLockScreen(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True when the keyguard needs a PIN, pattern or password, or the SIM is locked. A plain
        // swipe lock gives false.
        return keyguardManager.isKeyguardSecure();
	}

	public static String getSirvaSyncUrl()
	{
		// Gets the sync URL from the current environment and passes it through ServerAddress.of.
		return ServerAddress.of(MMApplication.sirvaEnvironment.getSirvaSyncUrl());
	}
	
	public static boolean hasPVOSignatureForType(short pvoSignatureType, long pvoSignatureID) {
		PVOSignatures pvoSignature = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), pvoSignatureType, pvoSignatureID);
	
		// A signature counts only when a record exists, its id is above 0 and its file name is not
		// empty.
		if(pvoSignature != null && pvoSignature.getPvoSignatureId() > 0 && !AndroidUtils.isStringNullOrEmpty(pvoSignature.getFileName()))
		{
			return true;
		}
	
		return false;
	}



	public static boolean requiresUpload(PVONavItems navItem, long customerID) {

		return PVOUploadTrackingDao.navItemRequiresUpload(MMDatabaseHelper.getSurveyDb(), navItem, customerID);
	}

	public static void setUploadedStatus(PVONavItems navItem, long customerID, boolean isUploaded) {

		// The boolean is stored as 1 for uploaded and 0 for not uploaded.
		PVOUploadTrackingDao.insertOrUpdateUploadedStatusForNavItem(MMDatabaseHelper.getSurveyDb(), navItem, customerID, isUploaded ? 1 : 0);
	}

	public static List<PVONavItems> getAllDirtyReportsForCustomer(long customerId) {

		return PVOUploadTrackingDao.getAllDirtyReportsForCustomer(MMDatabaseHelper.getSurveyDb(), customerId);
	}

	public static List<PVONavItems> getAllUploadTrackingRecordsForCustomer(long customerId)
	{
		return PVOUploadTrackingDao.getAllUploadTrackingRecordsForCustomer(MMDatabaseHelper.getSurveyDb(), customerId);
	}

	public static boolean saveToServerAfterUpload(int uploadStatus) {
		// Returns false for every upload status.
		return false;
	}

}
