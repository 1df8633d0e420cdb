/*
 * Copies one customer, given as the first Long parameter, into a new customer on a background
 * thread, then notifies an optional listener. doInBackground first checks that the customer
 * exists. Inside a single transaction it saves a renamed copy through CustomerDao, copies that
 * customer's rows in many tables with INSERT ... SELECT statements bound to the new id, copies the
 * cube sheet and its surveyed items, and re-saves each location under the new customer. An
 * in-memory database is attached before the transaction and detached after it; its table maps each
 * old location id to its new one.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.datamodel.CubeSheet;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.Location;

import java.util.List;

/**
 * The input is the customer id as a Long, there is no progress type, and the result tells whether
 * the customer was found and copied.
 */
public class DuplicateCustomerTask extends AsyncTask<Long, Void, Boolean> {
	
	private final Context context;
	/**
	 * May be null, in which case completion is not reported.
	 */
	private final OnFinishedListener onFinishedListener;
	
	/**
	 * Callback invoked from onPostExecute once the copy has finished, whatever its result.
	 */
	public interface OnFinishedListener {
		void onFinished();
	}
	
	public DuplicateCustomerTask(Context context, OnFinishedListener listener) {
		this.context = context;
		onFinishedListener = listener;
	}
	
	@Override
	protected Boolean doInBackground(Long... params) {
		if (params == null) {
			throw new NullPointerException();
		}
		
		SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
		if (!BusinessRules.customerExists(db, params[0])) {
			// customer doesn't exist in the database
			return false;
		}
		
		// The same id is kept both as a long, for the DAO calls, and as a string, for binding into
		// the SQL statements.
		long oldCustomerId = params[0];
		String oldId = params[0].toString();
		
		// SQLite does not allow ATTACH inside a transaction, so the in-memory database and its
		// mapping table are set up before beginTransaction; the table lives only until the DETACH
		// below.
		db.execSQL("ATTACH DATABASE ':memory:' AS InMemory");
		// first and foremost we need to crate an inmemory temp table to hold the oldLocationId and new LocationId
		db.execSQL("CREATE TABLE InMemory.temp(OldLocationId LONG, NewLocationId LONG);");
		
		// The duplicate is made up of a single transaction
		db.beginTransaction();
		// Every copy runs between beginTransaction and endTransaction; if any statement or DAO
		// call throws, setTransactionSuccessful is skipped and the whole copy is rolled back,
		// leaving no partly copied customer.
		try {
			// create a new customer
			Customer newCustomer = CustomerDao.getCustomer(db, params[0]);
			// The loaded customer object is reused as the copy: its id is set to -1, its last name
			// gets a suffix (Lee becomes Lee (Copy)), and the id returned by saveCustomer becomes
			// newId. The customer is saved first because the copies after it need newId.
			newCustomer.setCustomerId(-1);
			newCustomer.setLastName(newCustomer.getLastName() + " (Copy)");
			long newId = CustomerDao.saveCustomer(db, newCustomer);
			
			// Each INSERT ... SELECT below binds newId2 first, in place of the customer id column,
			// and oldId second, in the WHERE clause. The statements without a column list
			// (ShipmentInfo, CustomerNotes) rely on the SELECT matching the target table's column
			// order exactly.
			String newId2 = Long.toString(newId);
			
			//Save the custagent info
			db.execSQL("INSERT INTO CustAgents (CustomerId, AgentId, Name, Address, City, State, Zip, " +
					"Phone, Fax, Email, Code, Contact) SELECT ?, AgentId, Name, Address, City, State, " +
					"Zip, Phone, Fax, Email, Code, Contact FROM CustAgents WHERE CustomerID = ?", new String[]{newId2, oldId});
			
			//Copy custsync flags
			db.execSQL("INSERT INTO CustomerSync (CustomerId, CreatedOnDevice, Sync, SyncToQM, GeneralSyncID, " +
					"AtlasShipmentID, AtlasSurveyID, EstimateID, SyncToPVO) " +
					"SELECT ?, CreatedOnDevice, Sync, SyncToQM, GeneralSyncID, AtlasShipmentID, " +
					"AtlasSurveyID, EstimateID, SyncToPVO FROM CustomerSync " +
					"WHERE CustomerID = ?", new String[]{newId2, oldId});
			
			// Save Dates info
			db.execSQL("INSERT INTO Dates (CustomerId, PackFrom, PackTo, LoadFrom, LoadTo, DeliverFrom, DeliverTo, " +
					"Survey, Decision, FollowUp, NoPack, NoLoad, NoDeliver, PackPrefer, LoadPrefer, DeliverPrefer) " +
					"SELECT ?, PackFrom, PackTo, LoadFrom, LoadTo, DeliverFrom, DeliverTo, Survey, " +
					"Decision, FollowUp, NoPack, NoLoad, NoDeliver, PackPrefer, LoadPrefer, DeliverPrefer FROM Dates WHERE CustomerID = ?", new String[]{newId2, oldId});
						
			//Save Phones info
			db.execSQL("INSERT INTO Phones (CustomerId, LocationTypeID, PhoneTypeID, Number) SELECT ?, LocationTypeID, PhoneTypeID, Number FROM " +
					"Phones WHERE CustomerID = ?", new String[]{newId2, oldId});
			
			//Copy shipmenti info
			db.execSQL("INSERT INTO ShipmentInfo SELECT ?, LeadSource, SubLeadSource, Miles, " +
					"OrderNumber, JobStatus, EstimateType, " +
					"Cancelled, " +
					"IsOA,  " +
					"Is400NG " +
					"FROM ShipmentInfo " +
					"WHERE CustomerID = ?", new String[]{newId2, oldId});
				
			//Create the new cubesheet
			CubeSheet cubeSheet = CubeSheetDao.getCubeSheet(db, params[0]);
			// keep the old id to copy its surveyed items
			long oldCubesheetId = cubeSheet.getCubeSheetId();
			// Same pattern for the cube sheet: the old id is remembered, the copy gets id -1 and
			// the new customer, and saveCubeSheet returns the id that the surveyed-items copy
			// binds in place of CubeSheetID.
			cubeSheet.setCubeSheetId(-1);
			cubeSheet.setCustomerId(newId);
			long newCubesheetId = CubeSheetDao.saveCubeSheet(db, cubeSheet);
			
			//Save the surveyed items
			db.execSQL("INSERT INTO SurveyedItems (CubeSheetID, ItemID, RoomID, Shipping, NotShipping, " +
					"Packing, Unpacking, CubeOverride, WeightOverride, " +
					"Length, Width, Height, Comment) "
					+ "SELECT ?, ItemID, RoomID, Shipping, NotShipping, Packing, Unpacking, CubeOverride, WeightOverride, " +
					"Length, Width, Height, Comment FROM SurveyedItems WHERE CubeSheetId = ?", 
					new String[]{Long.toString(newCubesheetId), Long.toString(oldCubesheetId)});

			//Save roomimage info
			db.execSQL("INSERT INTO RoomImages (CustomerId, RoomId, ImageId) SELECT ?, RoomId, ImageId FROM RoomImages WHERE CustomerId = ?", new String[]{newId2, oldId});
			db.execSQL("INSERT INTO DestinationRoomImages (CustomerID, RoomID, ImageID) SELECT ?, RoomID, ImageID FROM DestinationRoomImages WHERE CustomerID = ?", new String[]{newId2, oldId});
			
			//Save notes
			db.execSQL("INSERT INTO CustomerNotes SELECT ?, Note FROM CustomerNotes WHERE CustomerId = ?", new String[]{newId2, oldId});
			
			//Save discounts
			db.execSQL("INSERT INTO Discounts (CustomerId, Positive, BottomLine, " +
					"SIT, Linehaul, Pack, Accessorial, DayCertain, Crates) " +
					"SELECT ?, Positive, BottomLine, SIT, Linehaul, Pack, Accessorial, DayCertain, Crates " +
					"FROM Discounts WHERE CustomerId = ?", 
					new String[]{newId2, oldId});
		
			//Save value info
			db.execSQL("INSERT INTO FreeFVP (CustomerId, Applied, AmountApplied, FreeAmount, Rate) " +
					"SELECT ?, Applied, AmountApplied, FreeAmount, Rate FROM FreeFVP WHERE CustomerId = ?", new String[]{newId2, oldId});
			
			//Save GPP Rates
			db.execSQL("INSERT INTO GPPRates (CustomerId, GPPRateId, GPPRateSubId, GPPRate1, GPPRate2, FlatCharge, Applied) " +
					"SELECT ?, GPPRateId, GPPRateSubId, GPPRate1, GPPRate2, FlatCharge, Applied FROM GPPRates WHERE CustomerId = ?", new String[]{newId2, oldId});

			//Save Interstate Accessorials
			db.execSQL("INSERT INTO InterstateAccessorials (CustomerId, LocationTypeID, Shuttle, ShuttleWeight, " +
					"OTLoad, OTPack, ExLabor, ExLaborOt, " +
					"WaitTime, WaitTimeOt, SITDays, SITWeight, " +
					"SITMiles, SITZip, SITIn, SITPuDel, SITfs, " +
					"SITirr, FullPack, SITCartageOverrideApplied, SITCartageOverride, DayCertain, AirConditionedSIT) " +
					"SELECT ?, LocationTypeID, Shuttle, ShuttleWeight, " + 
					"OTLoad, OTPack, ExLabor, ExLaborOt, " +
					"WaitTime, WaitTimeOt, SITDays, SITWeight, " +
					"SITMiles, SITZip, SITIn, SITPuDel, SITfs, " +
					"SITirr, FullPack, SITCartageOverrideApplied, SITCartageOverride, DayCertain, AirConditionedSIT " +
					"FROM InterstateAccessorials WHERE CustomerId = ?", new String[]{newId2, oldId});
			
			//InterstatePricing
			db.execSQL("INSERT INTO InterstatePricing (CustomerId, EffDate, ValuationDeductible, " +
					"ValuationAmount, FuelSurcharge, IRR, Peak, " +
					"BookerAdjustment, PricePacking, DiscProgid, GPPPackCustom, ValueAdd, Arpin50Plus, AAADiscountAppled, " +
					"AAAClubCode) " +
					"SELECT ?, EffDate, ValuationDeductible, ValuationAmount, FuelSurcharge, IRR, Peak, " +
					"BookerAdjustment, PricePacking, DiscProgid, GPPPackCustom, ValueAdd, Arpin50Plus, " +
					"AAADiscountAppled, AAAClubCode FROM InterstatePricing WHERE CustomerId = ?", 
					new String[]{newId2, oldId});
			
			//Save locations last
			Location[] locations = LocationDao.getAllLocations(db, oldCustomerId);
			// For each location of the old customer: move it to newId, reset its id to -1, save
			// it, and store the old and new ids in InMemory.temp; e.g. location 15 saved as 31
			// adds the row (15, 31). An empty array adds no rows.
			for (Location location : locations) {
				location.setCustomerId(newId);
				// keep the old id for the mapping table
				long locationId = location.getLocationId();
				
				location.setLocationId(-1);
				long newlocationId = LocationDao.saveLocation(db, location);

				// record the old to new location id mapping
				db.execSQL("INSERT INTO InMemory.temp VALUES (?, ?)", new String[] {
						Long.toString(locationId), Long.toString(newlocationId)
				});
			}
			
			// there is a possibility of LocationImages, MiniStorage, Serivce Charges, 3PTs and 3PTsApplied
			// we might want to make sure and change the location IDs on those tables so they can find the location
			
			// LocationImages
			db.execSQL("INSERT INTO LocationImages (CustomerId, LocationTypeId, ImageId) " +
					"SELECT ?, LocationTypeId, ImageId FROM LocationImages li WHERE CustomerId = ?", new String[] { newId2, oldId });
			
			// Mini Storage
			db.execSQL("INSERT INTO MiniStorage (CustomerId, LocationTypeId, Weight) SELECT ?, LocationTypeId, Weight FROM MiniStorage WHERE CustomerId = ?",
					new String[] { newId2, oldId });
			
			//MiscItems
			db.execSQL("INSERT INTO MiscItems (CustomerId, Description, Charge, Discounted) " +
					"SELECT ?, Description, Charge, Discounted FROM MiscItems WHERE CustomerId = ?", 
					new String[] { newId2, oldId });
			
			//ServiceCharges
			db.execSQL("INSERT INTO ServiceCharges (CustomerId, LocationTypeId, ServiceId, Applied, AppliedWt) " +
					"SELECT ?, LocationTypeId, ServiceId, Applied, AppliedWt FROM ServiceCharges WHERE CustomerId = ?",
					new String[]{newId2, oldId});
			
			//Special Services
			db.execSQL("INSERT INTO SpecialServices (CustomerId, ExclusiveUse, ExclusiveUseCuFt, " +
					"ExclusiveUseMinWt, SpaceRes, SpaceResCuFt, " +
					"SpaceResMinWt, ExpService, ExpServiceCuFt, ExpServiceMinWt) " +
					"SELECT ?, ExclusiveUse, ExclusiveUseCuFt, ExclusiveUseMinWt, SpaceRes, SpaceResCuFt, " +
					"SpaceResMinWt, ExpService, ExpServiceCuFt, ExpServiceMinWt FROM SpecialServices WHERE CustomerId = ?",
					new String[]{newId2, oldId});
			
			//TPG Information
			db.execSQL("INSERT INTO TPGInformation (CustomerId, TransFactor, ManagementPercent, DestShuttleRequired) " +
					"SELECT ?, TransFactor, ManagementPercent, DestShuttleRequired FROM TPGInformation WHERE CustomerId = ?",
					new String[]{newId2, oldId});
			
			//3PTs applied
			db.execSQL("INSERT INTO ThirdPartyApplied (CustomerId, LocationTypeId, Quantity, Rate, " +
					"CompanyServiceId, Category, Description, Note) " +
					"SELECT ?, LocationTypeId, Quantity, Rate, CompanyServiceId, Category, Description, Note " +
					"FROM ThirdPartyApplied WHERE CustomerId = ?",
					new String[]{newId2, oldId});
			
			//vanOperator applied
			db.execSQL("INSERT INTO VanOperatorApplied (CustomerId, [Group], SeqServ, " +
					"Applied, Type, Date, Quantity, Location) " +
					"SELECT ?, [Group], SeqServ, Applied, Type, Date, Quantity, Location " +
					"FROM VanOperatorApplied WHERE CustomerId = ?", 
					new String[]{newId2, oldId});
			
			//VehicleWeights
			db.execSQL("INSERT INTO VehicleWeights (CustomerId, Weight, Name) " +
					"SELECT ?, Weight, Name FROM VehicleWeights " +
					"WHERE CustomerId = ?", 
					new String[]{newId2, oldId});
			
			// Marks the transaction for commit; as the last step in try it is reached only after
			// every copy above has succeeded.
			db.setTransactionSuccessful();
		} finally {
			// Commits if marked successful and otherwise rolls back; it runs before the DETACH
			// because SQLite cannot detach a database while a transaction is open.
			db.endTransaction();
		}

		// remove the attachment from the database
		db.execSQL("DETACH DATABASE InMemory");
		
		//And we are done
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the main thread after doInBackground returns; the listener is told of completion
		// for both true and false, and the Boolean itself is not passed on.
		super.onPostExecute(result);
		if (onFinishedListener != null) {
			onFinishedListener.onFinished();
		}
	}
	
}
