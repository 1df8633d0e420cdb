/*
 * Keeps a customer's inventoried vehicles in one table and maps each row to a PVOVehicle. Each
 * mapped vehicle also gets its wireframe damages from PVOWireframeDamagesDao, so every vehicle
 * read runs one further query. Saving picks update or insert by whether the vehicle already has a
 * positive ID. Deletes clear damages before vehicle rows, and the per-customer delete also removes
 * that customer's wireframe files from external storage.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.PVOVehicle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PVOAutoInventoryVehicleDao extends BaseDao {

  public static final String TABLENAME = "PVOVehicles";
  
  public static final String COLUMNNAME_VEHICLEID = "VehicleID";
  public static final String COLUMNNAME_CUSTOMERID = "CustomerID";
  public static final String COLUMNNAME_TYPE = "Type";
  public static final String COLUMNNAME_YEAR = "Year";
  public static final String COLUMNNAME_MAKE = "Make";
  public static final String COLUMNNAME_MODEL = "Model";
  public static final String COLUMNNAME_COLOR = "Color";
  public static final String COLUMNNAME_VIN = "VIN";
  public static final String COLUMNNAME_LICENSE = "License";
  public static final String COLUMNNAME_LICENSESTATE = "LicenseState";
  public static final String COLUMNNAME_ODOMETER = "Odometer";
  public static final String COLUMNNAME_WIREFRAMETYPE = "WireframeType";
  public static final String COLUMNNAME_DECLAREDVALUE = "DeclaredValue";
  
  /**
   * Public projection shared with any code that builds cursors for getPVOVehicleFromCursor. Its
   * order must match the COLUMN_ constants below.
   */
  public static final String[] ALLCOLUMNS = new String[] {
    COLUMNNAME_VEHICLEID,
    COLUMNNAME_CUSTOMERID,
    COLUMNNAME_TYPE,
    COLUMNNAME_YEAR,
    COLUMNNAME_MAKE,
    COLUMNNAME_MODEL,
    COLUMNNAME_COLOR,
    COLUMNNAME_VIN,
    COLUMNNAME_LICENSE,
    COLUMNNAME_LICENSESTATE,
    COLUMNNAME_ODOMETER,
    COLUMNNAME_WIREFRAMETYPE,
    COLUMNNAME_DECLAREDVALUE    
  };
  
  public static final int COLUMN_VEHICLEID = 0;
  public static final int COLUMN_CUSTOMERID = 1;
  public static final int COLUMN_TYPE = 2;
  public static final int COLUMN_YEAR = 3;
  public static final int COLUMN_MAKE = 4;
  public static final int COLUMN_MODEL = 5;
  public static final int COLUMN_COLOR = 6;
  public static final int COLUMN_VIN = 7;
  public static final int COLUMN_LICENSE = 8;
  public static final int COLUMN_LICENSESTATE = 9;
  public static final int COLUMN_ODOMETER = 10;
  public static final int COLUMN_WIREFRAMETYPE = 11;
  public static final int COLUMN_DECLAREDVALUE = 12;
  
  /**
   * Method to return a list of all of the vehicles for a given customer.
   */
  public static List<PVOVehicle> getVehiclesForCustomer(SQLiteDatabase database, long customerID) {    
    
    // Starts with room for five vehicles, which only presizes the list. No match gives an empty
    // list.
    List<PVOVehicle> pvoVehicles = new ArrayList<PVOVehicle>(5);
    Cursor cursor = database.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_CUSTOMERID + " = ?", new String[] {String.valueOf(customerID)}, null, null, null);
  
    try {
      while (cursor.moveToNext()) {
        // Each vehicle comes with its full damage list, so N vehicles cost N extra damage queries.
        pvoVehicles.add(getPVOVehicleFromCursor(database, cursor));
      }
    }
    finally {
      cursor.close();
    } 
    
    return pvoVehicles;
  }
  
  public static PVOVehicle getVehicle(SQLiteDatabase database, long vehicleID, int wireframeType) {
    
    // If no row matches, the caller gets this blank vehicle rather than null, so a missing ID has
    // to be detected from its fields.
    PVOVehicle vehicle = new PVOVehicle();
    Cursor c = database.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_VEHICLEID + " = ?", new String[] { String.valueOf(vehicleID)}, null, null, null);

    try {
      if (c.moveToNext())
      {
        vehicle = getPVOVehicleFromCursor(database, c);
        // Replaces the damage list that getPVOVehicleFromCursor already set with only the damages
        // for the requested wireframe type.
        vehicle.setDamages(PVOWireframeDamagesDao.getWireframeDamagesForLocationType(database, vehicle.getVehicleID(), wireframeType, true));            
      } 
    }
    finally {
      c.close();
    } 
    
    return vehicle;
  }
  
  public static PVOVehicle getVehicle(SQLiteDatabase database, long vehicleID) {
    
    // As in the overload above, a missing ID returns a blank vehicle instead of null.
    PVOVehicle vehicle = new PVOVehicle();
    Cursor c = database.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_VEHICLEID + " = ?", new String[] { String.valueOf(vehicleID)}, null, null, null);

    try {
      if (c.moveToNext())
      {
        vehicle = getPVOVehicleFromCursor(database, c);
        vehicle.setDamages(PVOWireframeDamagesDao.getWireframeDamages(database, vehicle.getVehicleID(), true));            
      } 
    }
    finally {
      c.close();
    } 
    
    return vehicle;
  }
  
  /**
   * Method to return a list of wireframe types used in the PVO Vehicle Inventory items.
   */
  public static List<Integer> getPVOVehicleWireframeTypes(SQLiteDatabase database, long customerID) {
    
    List<Integer> damageTypes = new ArrayList<Integer>();
    // DISTINCT returns each wireframe type once per customer. For example, three vehicles with
    // types 2, 2 and 5 give [2, 5], in no guaranteed order.
    Cursor c = database.query(TABLENAME, new String[] { "DISTINCT(" + COLUMNNAME_WIREFRAMETYPE + ")"}, COLUMNNAME_CUSTOMERID + " = ?", new String[] { String.valueOf(customerID)}, null, null, null);

    try {
      while (c.moveToNext())
      {
        int damageType = c.getInt(0);
        damageTypes.add(damageType);
      }       
    }
    finally {
      c.close();
    } 
    
    return damageTypes;
  }
  
  /**
   * Reads by position, so the cursor must project ALLCOLUMNS in order. It also queries damages,
   * which is why it needs the database as well as the cursor.
   */
  public static PVOVehicle getPVOVehicleFromCursor(SQLiteDatabase database, Cursor cursor) {    
    PVOVehicle vehicle = new PVOVehicle();
    
    vehicle.setVehicleID(cursor.getInt(COLUMN_VEHICLEID));
    vehicle.setCustomerID(cursor.getLong(COLUMN_CUSTOMERID));
    vehicle.setType(cursor.getString(COLUMN_TYPE));
    vehicle.setYear(cursor.getInt(COLUMN_YEAR));
    vehicle.setMake(cursor.getString(COLUMN_MAKE));
    vehicle.setModel(cursor.getString(COLUMN_MODEL));
    vehicle.setColor(cursor.getString(COLUMN_COLOR));
    vehicle.setVinNumber(cursor.getString(COLUMN_VIN));
    vehicle.setLicensePlateNumber(cursor.getString(COLUMN_LICENSE));
    vehicle.setLicenseState(cursor.getString(COLUMN_LICENSESTATE));
    // The odometer is read as text and parsed. A null or non-numeric value makes Integer.parseInt
    // throw NumberFormatException, which aborts the whole read.
    vehicle.setOdometerMileage(Integer.parseInt(cursor.getString(COLUMN_ODOMETER)));
    vehicle.setWireFrameType(cursor.getInt(COLUMN_WIREFRAMETYPE));
    vehicle.setDeclaredValue(cursor.getInt(COLUMN_DECLAREDVALUE));
    
    vehicle.setDamages(PVOWireframeDamagesDao.getWireframeDamages(database, vehicle.getVehicleID(), true));
    
    return vehicle;
  }
  
  public static long insertPVOVehicle(SQLiteDatabase database, PVOVehicle vehicle) {    
    // SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails rather than
    // throwing.
    return database.insert(TABLENAME, null, getPVOVehicleValues(vehicle));
  }
  
  public static int updatePVOVehicle(SQLiteDatabase database, PVOVehicle vehicle) {
    // Returns how many rows changed. An ID with no matching row gives 0 and writes nothing.
    return database.update(TABLENAME, getPVOVehicleValues(vehicle), COLUMNNAME_VEHICLEID + " = ?", new String[] { Long.toString(vehicle.getVehicleID())});
  }
  
  public static long savePVOVehicle(SQLiteDatabase database, PVOVehicle vehicle) {
    // For example, ID 7 leads to an update that returns 1 if row 7 exists and 0 if not, while ID 0
    // leads to an insert that returns the new row ID. The returned long therefore means a count in
    // one case and a row ID in the other.
    if (vehicle.getVehicleID() > 0) {
      return updatePVOVehicle(database, vehicle);
    } else {
      return insertPVOVehicle(database, vehicle);
    }
  }
  
  private static ContentValues getPVOVehicleValues(PVOVehicle vehicle) {
    
    // VehicleID is left out, so an update never changes the key and an insert leaves it to the
    // database.
    ContentValues values = new ContentValues();
    values.put(COLUMNNAME_CUSTOMERID, vehicle.getCustomerID());
    values.put(COLUMNNAME_TYPE, vehicle.getType());
    values.put(COLUMNNAME_YEAR, vehicle.getYear());
    values.put(COLUMNNAME_MAKE, vehicle.getMake());
    values.put(COLUMNNAME_MODEL, vehicle.getModel());
    values.put(COLUMNNAME_COLOR, vehicle.getColor());
    values.put(COLUMNNAME_VIN, vehicle.getVinNumber());
    values.put(COLUMNNAME_LICENSE, vehicle.getLicensePlateNumber());
    values.put(COLUMNNAME_LICENSESTATE, vehicle.getLicenseState());
    values.put(COLUMNNAME_ODOMETER, vehicle.getOdometerMileage());
    values.put(COLUMNNAME_WIREFRAMETYPE, vehicle.getWireFrameType());
    values.put(COLUMNNAME_DECLAREDVALUE, vehicle.getDeclaredValue());
    
    return values;
  }
  
  
  public static boolean deleteVehiclesByID(SQLiteDatabase database, long vehicleID) {
    // Damages are removed before the vehicle row. The return value only reflects the vehicle
    // delete.
    PVOWireframeDamagesDao.deletePVOWireframeDamagesForWireframeItemID(database, vehicleID, true);
    return (database.delete(TABLENAME, COLUMNNAME_VEHICLEID + " = ?", new String[] { Long.toString(vehicleID)}) > 0);
  }
  
  public static void deleteVehiclesForCustomer(SQLiteDatabase database, long customerID) {      
    
    // delete damages for customer
    PVOWireframeDamagesDao.deleteAllPVOWireframeDamagesForCustomer(database, customerID, true);
    
    // remove the customer's wireframe files, then their directory
    File damageWireframesDirectory = new File(BusinessRules.getExternalStorageWireframesPath() + File.separator + String.valueOf(customerID));
    if (damageWireframesDirectory.exists()) {
      // listFiles returns null when the path is not a readable directory, hence the check before
      // looping.
      File[] wireframeFiles = damageWireframesDirectory.listFiles();
      if (wireframeFiles != null) {
        for (File wireframeFile : wireframeFiles) {
          wireframeFile.delete();
        }
      }
      // File.delete removes a directory only when it is empty, which is why the files go first.
      // Any failure just returns false and is ignored here.
      damageWireframesDirectory.delete();
    }
    
    // delete the vehicles for customer
    database.delete(TABLENAME, COLUMNNAME_CUSTOMERID + " = ?", new String[] { Long.toString(customerID)});
  }
  

}
