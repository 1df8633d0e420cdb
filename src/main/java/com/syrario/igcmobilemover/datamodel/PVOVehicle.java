/*
 * Holds one vehicle's columns together with its wireframe damages, kept as a list in memory. Apart
 * from accessors, the only behavior is delete, which passes vehicleID and a caller-supplied
 * database to PVOAutoInventoryVehicleDao and returns its result. Unlike the other data model
 * classes, it does not extend IGCBase.
 */
package com.syrario.igcmobilemover.datamodel;

import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.pvo.PVOAutoInventoryVehicleDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOWireframeDamage;

import java.util.ArrayList;
import java.util.List;

/**
 * A vehicle of the auto inventory (table PVOVehicles) with its wireframe damages.
 */
public class PVOVehicle {
	/**
	 * An int that is 0 until set; delete uses whatever value is here.
	 */
	private int vehicleID;
	private long customerID;
	private String type;
	private int year;
	private String make;
	private String model;
	private String color;
	private String vinNumber;
	private String licensePlateNumber;
	private String licenseState;
	private int odometerMileage;
	private int declaredValue;
	private int wireFrameType;
	/**
	 * Starts as an empty list, so getDamages is non-null until a caller passes null to setDamages.
	 */
	private List<PVOWireframeDamage> damages = new ArrayList<PVOWireframeDamage>();

	public int getVehicleID() { return vehicleID; }
	public void setVehicleID(int vehicleID) { this.vehicleID = vehicleID; }
	public long getCustomerID() { return customerID; }
	public void setCustomerID(long customerID) { this.customerID = customerID; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public int getYear() { return year; }
	public void setYear(int year) { this.year = year; }
	public String getMake() { return make; }
	public void setMake(String make) { this.make = make; }
	public String getModel() { return model; }
	public void setModel(String model) { this.model = model; }
	public String getColor() { return color; }
	public void setColor(String color) { this.color = color; }
	public String getVinNumber() { return vinNumber; }
	public void setVinNumber(String vinNumber) { this.vinNumber = vinNumber; }
	public String getLicensePlateNumber() { return licensePlateNumber; }
	public void setLicensePlateNumber(String licensePlateNumber) { this.licensePlateNumber = licensePlateNumber; }
	public String getLicenseState() { return licenseState; }
	public void setLicenseState(String licenseState) { this.licenseState = licenseState; }
	public int getOdometerMileage() { return odometerMileage; }
	public void setOdometerMileage(int odometerMileage) { this.odometerMileage = odometerMileage; }
	public int getDeclaredValue() { return declaredValue; }
	public void setDeclaredValue(int declaredValue) { this.declaredValue = declaredValue; }
	public int getWireFrameType() { return wireFrameType; }
	public void setWireFrameType(int wireFrameType) { this.wireFrameType = wireFrameType; }
	/**
	 * Returns the list object itself, so adding or removing entries through it changes this
	 * vehicle's damages.
	 */
	public List<PVOWireframeDamage> getDamages() { return damages; }
	/**
	 * Keeps the given list reference, so later changes the caller makes to that list show up here.
	 */
	public void setDamages(List<PVOWireframeDamage> damages) { this.damages = damages; }

	/**
	 * Deletes the vehicle and its damages.
	 */
	public boolean delete(SQLiteDatabase db) {
		// The database is supplied by the caller and only passed through; the in-memory damages
		// list is left as it is after the delete.
		return PVOAutoInventoryVehicleDao.deleteVehiclesByID(db, vehicleID);
	}
}
