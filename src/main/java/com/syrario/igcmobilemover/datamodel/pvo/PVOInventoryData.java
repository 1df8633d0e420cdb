/*
 * Holds per-customer inventory session settings as plain fields behind accessors: lot numbers, tag
 * colour, load and pack types, item numbering, completion flags, truck numbers and valuation type.
 * The three weight getters are the exception. They take a database handle and, depending on an
 * app-wide feature flag, either return the value last given to the matching setter or look the
 * weight up by CustomerID through BusinessRulesPVO. save hands the whole object to
 * BusinessRulesPVO, while delete is left to the base class.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;

public class PVOInventoryData extends BasePVODataModel {

	/**
	 * The weight getters use this key when the feature flag is off, so it must be set before they
	 * are called in that mode.
	 */
	private long CustomerID;
	
	private String CurrentLotNumber;
	private String ConfirmLotNumber;
	private PVOColors CurrentTagColor;
	private boolean UsingScanner;
	private int NextItemNumber;
	private PVOLoadTypes LoadType;
	private PVOLocations CurrentLocation;
	private boolean NoConditions;
	private boolean InventoryCompleted;
	private boolean DeliveryCompleted;

	private int startingItemNumber;
	private boolean newPagePerLot;
	private String tractorNumber;
	private boolean packingOT;
	private PVOPackTypes PackType;
	private String trailerNumber;
	private boolean lockLoadType;

	/**
	 * These three fields are read back only when the military weight entry flag is on. Otherwise
	 * the getters ignore them, so a value set here is not what the getter returns.
	 */
	private int mproWeight;
	private int sproWeight;
	private int consWeight;

	private PVOValuationType valuationType;

	

	public long getCustomerID() {
		return CustomerID;
	}
	public void setCustomerID(long customerID) {
		this.CustomerID = customerID;
	}
	public String getCurrentLotNumber() {
		return CurrentLotNumber;
	}
	public void setCurrentLotNumber(String currentLotNumber) {
		this.CurrentLotNumber = currentLotNumber;
	}
	public String getConfirmLotNumber() {
		return ConfirmLotNumber;
	}
	public void setConfirmLotNumber(String confirmLotNumber) {
		this.ConfirmLotNumber = confirmLotNumber;
	}
	public PVOColors getCurrentTagColor() {
		return CurrentTagColor;
	}
	public void setCurrentTagColor(PVOColors currentTagColor) {
		this.CurrentTagColor = currentTagColor;
	}
	public boolean getUsingScanner() {
		return UsingScanner;
	}
	public void setUsingScanner(boolean usingScanner) {
		this.UsingScanner = usingScanner;
	}
	public int getNextItemNumber() {
		return NextItemNumber;
	}
	public void setNextItemNumber(int nextItemNumber) {
		this.NextItemNumber = nextItemNumber;
	}
	public PVOLoadTypes getLoadType() {
		return LoadType;
	}
	public void setLoadType(PVOLoadTypes loadType) {
		this.LoadType = loadType;
	}
	public PVOLocations getCurrentLocation() {
		return CurrentLocation;
	}
	public void setCurrentLocation(PVOLocations currentLocation) {
		this.CurrentLocation = currentLocation;
	}
	
	public boolean getNoConditions() {
		return NoConditions;
	}
	public void setNoConditions(boolean noConditions) {
		this.NoConditions = noConditions;
	}
	public boolean getInventoryCompleted() {
		return InventoryCompleted;
	}
	public void setInventoryCompleted(boolean completed) {
		this.InventoryCompleted = completed;
	}
	public boolean getDeliveryCompleted() {
		return DeliveryCompleted;
	}
	public void setDeliveryCompleted(boolean deliveryCompleted) {
		this.DeliveryCompleted = deliveryCompleted;
	}
	public int getStartingItemNumber() {
		return startingItemNumber;
	}
	public void setStartingItemNumber(int startingItemNumber) {
		this.startingItemNumber = startingItemNumber;
	}
	public boolean getNewPagePerLot() {
		return newPagePerLot;
	}
	public void setNewPagePerLot(boolean newPagePerLot) {
		this.newPagePerLot = newPagePerLot;
	}
	public String getTractorNumber() {
		return tractorNumber;
	}
	public void setTractorNumber(String tractorNumber) {
		this.tractorNumber = tractorNumber;
	}
	public boolean getPackingOT() {
		return packingOT;
	}
	public void setPackingOT(boolean packingOT) {
		this.packingOT = packingOT;
	}
	public PVOPackTypes getPackType() {
		return PackType;
	}
	public void setPackType(PVOPackTypes packType) {
		PackType = packType;
	}
	public String getTrailerNumber() {
		return trailerNumber;
	}
	public void setTrailerNumber(String trailerNumber) {
		this.trailerNumber = trailerNumber;
	}
	public boolean getLockLoadType() {
		return lockLoadType;
	}
	public void setLockLoadType(boolean lockLoadType) {
		this.lockLoadType = lockLoadType;
	}

	/**
	 * With the flag on, db is not used and the stored field is returned. With it off, the field is
	 * ignored and the weight comes from BusinessRulesPVO for this CustomerID. For example,
	 * setMproWeight(500) followed by getMproWeight(db) returns 500 only when the flag is on.
	 */
	public int getMproWeight(SQLiteDatabase db) {
		if (AppFunctionality.enableMilitaryWeightEntryOnLandingController()) {
			return mproWeight;
		} else {
			return BusinessRulesPVO.getPVOInventoryMproWeight(db, this.CustomerID);
		}
	}
	public void setMproWeight(int mproWeight) {
		this.mproWeight = mproWeight;
	}
	/**
	 * Follows the same flag rule as getMproWeight, for the spro weight.
	 */
	public int getSproWeight(SQLiteDatabase db) {
		if (AppFunctionality.enableMilitaryWeightEntryOnLandingController()) {
			return sproWeight;
		} else {
			return BusinessRulesPVO.getPVOInventorySproWeight(db, this.CustomerID);
		}
	}
	public void setSproWeight(int sproWeight) {
		this.sproWeight = sproWeight;
	}
	/**
	 * Follows the same flag rule as getMproWeight, for the cons weight.
	 */
	public int getConsWeight(SQLiteDatabase db) {
		if (AppFunctionality.enableMilitaryWeightEntryOnLandingController()) {
			return consWeight;
		} else {
			return BusinessRulesPVO.getPVOInventoryConsWeight(db, this.CustomerID);
		}
	}
	public void setConsWeight(int consWeight) {
		this.consWeight = consWeight;
	}

	/**
	 * Returns a fixed count of 2 whatever the field values are.
	 */
	public int getDataCount() {
		return 2;
	}

	public PVOValuationType getValuationType() {
		return valuationType;
	}

	public void setValuationType(PVOValuationType valuationType) {
		this.valuationType = valuationType;
	}

	/**
	 * Passes this instance to BusinessRulesPVO and returns its boolean result unchanged.
	 */
	@Override
	public boolean save() {
		return BusinessRulesPVO.savePVOInventoryData(this);
	}
	/**
	 * Unlike save, removal does not go through BusinessRulesPVO; it uses the BasePVODataModel
	 * implementation.
	 */
	@Override
	public boolean delete() {
		return super.delete();
	}



}
