/*
 * Reads and writes the driver settings kept in the PVODriverData table as if it holds one row:
 * reads take the first row returned, and updates have no where clause, so they change every row. A
 * full read picks a 22- or 25-column list depending on whether the CRM columns exist, then maps
 * the row into a PVODriver by fixed column positions. getPVODriver then blanks driver-specific
 * fields for packer-type drivers. Writes build ContentValues from a PVODriver and drop the three
 * CRM keys when the table lacks those columns, so older schemas accept the same calls.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;

/**
 * Data Access Object for PVODriver entries
 *
 */
public class PVODriverDao {
	
	private static final String TAG = "PVODriverDao";
	private static final String TABLENAME = "PVODriverData";
	
	private static final String COLUMNNAME_VANLINEID = "VanlineID";
	private static final String COLUMNNAME_HAULINGAGENT = "HaulingAgent";
	private static final String COLUMNNAME_SAFETYNUMBER = "SafetyNumber";
	private static final String COLUMNNAME_DRIVERNAME = "DriverName";
	private static final String COLUMNNAME_DRIVERNUMBER = "DriverNumber";
	private static final String COLUMNNAME_HAULINGAGENTEMAIL = "HaulingAgentEmail";
	private static final String COLUMNNAME_DRIVEREMAIL = "DriverEmail";
	private static final String COLUMNNAME_UNITNUMBER = "UnitNumber";
	private static final String COLUMNNAME_DAMAGEVIEWPREFERENCE = "DamageViewPreference";
	private static final String COLUMNNAME_ENABLEROOMCONDITIONS = "EnableRoomConditions";
	private static final String COLUMNNAME_UPLOADPASSWORD = "UploadPassword";
	private static final String COLUMNNAME_DAMAGESREPORTVIEWPREFERENCE = "DamagesReportViewPreference";
	private static final String COLUMNNAME_TRACTORNUMBER = "TractorNumber";
	private static final String COLUMNNAME_TRAILERNUMBER = "TrailerNumber";
	private static final String COLUMNNAME_DOWNLOADBY = "DownloadBy";
	private static final String COLUMNNAME_ISQUICKCONDITIONS = "IsQuickConditions";
	private static final String COLUMNNAME_DRIVERTYPE = "DriverType";
	private static final String COLUMNNAME_HAULINGAGENTEMAILCC = "HaulingAgentEmailCC";
	private static final String COLUMNNAME_HAULINGAGENTEMAILBCC = "HaulingAgentEmailBCC";
	private static final String COLUMNNAME_DRIVEREMAILCC = "DriverEmailCC";
	private static final String COLUMNNAME_DRIVEREMAILBCC = "DriverEmailBCC";
	private static final String COLUMNNAME_SHOWTRACTORTRAILER = "ShowTractorTrailerOptions";
	private static final String COLUMNNAME_CRMUSERNAME = "CRMUSERNAME";
	private static final String COLUMNNAME_CRMPASSWORD = "CRMPassword";
	private static final String COLUMNNAME_CRMENVIRONMENT = "CRMEnvironment";
	/**
	 * Column list for tables without CRM columns; its order must match the COLUMN_ index constants
	 * 0–21, because createPVODriverFromCursor reads by position, not by name.
	 */
	public static final String[] ALLCOLUMNS = {	COLUMNNAME_VANLINEID,
		COLUMNNAME_HAULINGAGENT, COLUMNNAME_SAFETYNUMBER, COLUMNNAME_DRIVERNAME, COLUMNNAME_DRIVERNUMBER,
		COLUMNNAME_HAULINGAGENTEMAIL, COLUMNNAME_DRIVEREMAIL, COLUMNNAME_UNITNUMBER, COLUMNNAME_DAMAGEVIEWPREFERENCE,
		COLUMNNAME_ENABLEROOMCONDITIONS, COLUMNNAME_UPLOADPASSWORD, COLUMNNAME_DAMAGESREPORTVIEWPREFERENCE,
		COLUMNNAME_TRACTORNUMBER, COLUMNNAME_TRAILERNUMBER, COLUMNNAME_DOWNLOADBY,
		COLUMNNAME_ISQUICKCONDITIONS, COLUMNNAME_DRIVERTYPE, COLUMNNAME_HAULINGAGENTEMAILCC, COLUMNNAME_HAULINGAGENTEMAILBCC,
		COLUMNNAME_DRIVEREMAILCC, COLUMNNAME_DRIVEREMAILBCC, COLUMNNAME_SHOWTRACTORTRAILER};

	/**
	 * Same order as ALLCOLUMNS with the three CRM columns appended at positions 22–24; inserting a
	 * column anywhere but the end would shift every COLUMN_ constant after it.
	 */
	private static final String[] ALLCOLUMNS_WITHCRM = {	COLUMNNAME_VANLINEID,
		COLUMNNAME_HAULINGAGENT, COLUMNNAME_SAFETYNUMBER, COLUMNNAME_DRIVERNAME, COLUMNNAME_DRIVERNUMBER,
		COLUMNNAME_HAULINGAGENTEMAIL, COLUMNNAME_DRIVEREMAIL, COLUMNNAME_UNITNUMBER, COLUMNNAME_DAMAGEVIEWPREFERENCE,
		COLUMNNAME_ENABLEROOMCONDITIONS, COLUMNNAME_UPLOADPASSWORD, COLUMNNAME_DAMAGESREPORTVIEWPREFERENCE,
		COLUMNNAME_TRACTORNUMBER, COLUMNNAME_TRAILERNUMBER, COLUMNNAME_DOWNLOADBY,
		COLUMNNAME_ISQUICKCONDITIONS, COLUMNNAME_DRIVERTYPE, COLUMNNAME_HAULINGAGENTEMAILCC, COLUMNNAME_HAULINGAGENTEMAILBCC,
		COLUMNNAME_DRIVEREMAILCC, COLUMNNAME_DRIVEREMAILBCC, COLUMNNAME_SHOWTRACTORTRAILER,
		COLUMNNAME_CRMUSERNAME, COLUMNNAME_CRMPASSWORD, COLUMNNAME_CRMENVIRONMENT};

	/**
	 * Cursor positions for the columns above; they hold only because each full query passes
	 * ALLCOLUMNS or ALLCOLUMNS_WITHCRM in exactly this order.
	 */
	private static final int COLUMN_VANLINEID             				= 0;
	private static final int COLUMN_HAULINGAGENT  						= 1;
	private static final int COLUMN_SAFETYNUMBER  						= 2;	
	private static final int COLUMN_DRIVERNAME   						= 3;
	private static final int COLUMN_DRIVERNUMBER   						= 4;
	private static final int COLUMN_HAULINGAGENTEMAIL					= 5;
	private static final int COLUMN_DRIVEREMAIL   						= 6;
	private static final int COLUMN_UNITNUMBER 							= 7;
	private static final int COLUMN_DAMAGEVIEWPREFERENCE 				= 8;
	private static final int COLUMN_ENABLEROOMCONDITIONS 				= 9;
	private static final int COLUMN_UPLOADPASSWORD 						= 10;
	private static final int COLUMN_DAMAGESREPORTVIEWPREFERENCE 		= 11;
	private static final int COLUMN_TRACTORNUMBER 						= 12;
	private static final int COLUMN_TRAILERNUMBER 						= 13;
	private static final int COLUMN_DOWNLOADBY 							= 14;
	private static final int COLUMN_ISQUICKCONDITIONS					= 15;
	private static final int COLUMN_DRIVERTYPE 							= 16;

	private static final int COLUMN_HAULINGAGENTEMAILCC 				= 17;
	private static final int COLUMN_HAULINGAGENTEMAILBCC 				= 18;
	private static final int COLUMN_DRIVEREMAILCC 						= 19;
	private static final int COLUMN_DRIVEREMAILBCC 						= 20;
	private static final int COLUMN_SHOWTRACTORTRAILER  				= 21;

	/**
	 * Positions 22–24 exist only in a cursor built from ALLCOLUMNS_WITHCRM; a 22-column cursor has
	 * no such index.
	 */
	private static final int COLUMN_CRMUSERNAME 						= 22;
	private static final int COLUMN_CRMPASSWORD 						= 23;
	private static final int COLUMN_CRMENVIRONMENT 						= 24;


	/**
	 * Gets the columns to use when fetching.
	 * Different versions if CRM columns are included or not.
	 */
	private static String[] getAllColumns(SQLiteDatabase db){
		// The presence of the CRM username column decides for all three CRM columns; the password
		// and environment columns are not checked separately.
		if(BaseDao.columnExists(db, TABLENAME, COLUMNNAME_CRMUSERNAME)) return ALLCOLUMNS_WITHCRM;
		else return ALLCOLUMNS;
	}

	/**
	 * The normal read, so a packer driver comes back with its driver fields cleared.
	 */
	public static PVODriver getPVODriver(SQLiteDatabase db){
		return getPVODriver(db, false);		
	}
	
	/**
	 * Returns null when the table is empty, or when the query or mapping throws, because the catch
	 * below swallows the exception and leaves pvoDriver unset. With forDefaultsEditScreen true, a
	 * packer driver keeps every stored field. Otherwise the fields below are blanked on the
	 * returned object only, not in the table.
	 */
	public static PVODriver getPVODriver(SQLiteDatabase db, boolean forDefaultsEditScreen){
		PVODriver pvoDriver = null;		
		try (Cursor cursor = db.query(TABLENAME,
				getAllColumns(db), null, null,
				null, null, null)){
			if (cursor.getCount() > 0){
				// Only the first row is mapped; any further rows are ignored.
				cursor.moveToNext();				
				//If packer inventory is disabled, the driver type is forced to 1
				boolean disablePackerInventory = AppFunctionality.disablePackerInventory();
				pvoDriver = createPVODriverFromCursor(cursor, disablePackerInventory);
			}
		}
		catch (Exception e){
		}
		
		//For driver type 2, clear the remaining fields
		if (pvoDriver != null && pvoDriver.getDriverType() == PVODriver.DRIVER_TYPE_PACKER){			
			if (!forDefaultsEditScreen){
				//Clear hauling agent fields and rules
				pvoDriver.setHaulingAgentEmailCC(false);
				pvoDriver.setHaulingAgentEmailBCC(false);
				pvoDriver.setSafetyNumber(null);
									
				//Clear driver fields and rules
				pvoDriver.setDriverName(null);
				pvoDriver.setHaulingAgentEmail(null);
				pvoDriver.setDriverEmail(null);
				pvoDriver.setDriverEmailCC(false);
				pvoDriver.setDriverEmailBCC(false);
				pvoDriver.setUnitNumber(null);
				pvoDriver.setTractorNumber(null);
				pvoDriver.setTrailerNumber(null);	
				
				//clear CRM fields unless MoveHQ settings are enabled for the van line
				if (!AppFunctionality.enableMoveHQSettings(BusinessRules.getVanLineId(db))) {				
					// Empty strings and 0 rather than null, matching the defaults
					// createPVODriverFromCursor uses when CRM values cannot be read.
					pvoDriver.setCrmUsername("");
					pvoDriver.setCrmPassword("");
					pvoDriver.setCrmEnvironment(0);
				}
			}
		}
						
		return pvoDriver;
	}


	/**
	 * Returns the HaulingAgent value of the first row, or null when the table is empty or the
	 * query throws; the loop returns on its first pass, so it acts as an if.
	 */
	public static String getAgencyCode(SQLiteDatabase db){
		try (Cursor cursor = db.query(TABLENAME,
				new String[] {COLUMNNAME_HAULINGAGENT}, null,  null,
				null, null, null)){
			while(cursor.moveToNext()){
				return cursor.getString(0);
			}
		}
		catch (Exception e){
		}
		return null;
	}
	
	/**
	 * Same first-row pattern as getAgencyCode, applied to DriverNumber.
	 */
	public static String getDriverNumber(SQLiteDatabase db){		
		try (Cursor cursor = db.query(TABLENAME,
				new String[] { COLUMNNAME_DRIVERNUMBER }, null,  null,
				null, null, null)){
			while(cursor.moveToNext()){
				return cursor.getString(0);
			}			
		}
		catch (Exception e){
		}
		return null;
	}
	
	/**
	 * Returns the stored DriverType of the first row, without the packer-inventory override that
	 * getPVODriver applies, and 0 when there is no row or the query throws.
	 */
	public static int getPVODriverType(SQLiteDatabase db){		
		try (Cursor cursor  = db.query(TABLENAME,
				new String[] { COLUMNNAME_DRIVERTYPE }, null,  null,
				null, null, null)){
			while(cursor.moveToNext()){
				return cursor.getInt(0);
			}			
		}
		catch (Exception e){
		}
		return 0;
	}
	
	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a positive id counts
	 * as success. A second insert adds another row, which the reads here ignore but every update
	 * also changes.
	 */
	public static boolean insertPVODriver(SQLiteDatabase db, PVODriver driver){
		long newDriverId = db.insert(TABLENAME, null, getPVODriverValues(db, driver));
		if (newDriverId > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * No where clause, so every row gets the driver's values; it returns false when the table has
	 * no rows, which is the case insertPVODriver covers.
	 */
	public static boolean updatePVODriver(SQLiteDatabase db, PVODriver driver){
		int rows = db.update(TABLENAME, getPVODriverValues(db, driver), null,  null);
		if (rows > 0)			
			return true;
		else
			return false;
	}
	
	/**
	 * Changes only DamageViewPreference, in every row; the Integer cast selects the
	 * ContentValues.put overload for Integer.
	 */
	public static boolean saveDamagePreference(SQLiteDatabase db, int damagePreference){
		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_DAMAGEVIEWPREFERENCE, (Integer)damagePreference);

		int rows = db.update(TABLENAME, values, null,  null);
		if (rows > 0)			
			return true;
		else
			return false;
	}

	/**
	 * Writes the three CRM columns in every row and ignores the updated row count, so an empty
	 * table gives the caller no signal.
	 */
	public static void saveCRMSettings(SQLiteDatabase db, String crmUsername, String crmPassword, int crmEnvironment){
		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_CRMUSERNAME, crmUsername);
		values.put(COLUMNNAME_CRMPASSWORD, crmPassword);
		values.put(COLUMNNAME_CRMENVIRONMENT, (Integer)crmEnvironment);
		db.update(TABLENAME, values, null,  null);
	}
	
	/**
	 * Maps the current cursor row by position, so the cursor must use a column list from
	 * getAllColumns. Reads that throw fall back to defaults: damage view -1, download-by 0, driver
	 * type 0, and CRM fields empty and 0.
	 */
	private static PVODriver createPVODriverFromCursor(Cursor cursor, boolean disablePackerInventory){
		PVODriver driver = new PVODriver();
		
		driver.setHaulingAgent(cursor.getString(COLUMN_HAULINGAGENT));
		driver.setSafetyNumber(cursor.getString(COLUMN_SAFETYNUMBER));
		driver.setDriverName(cursor.getString(COLUMN_DRIVERNAME));
		driver.setDriverNumber(cursor.getString(COLUMN_DRIVERNUMBER));
		driver.setHaulingAgentEmail(cursor.getString(COLUMN_HAULINGAGENTEMAIL));
		driver.setHaulingAgentEmailCC(cursor.getInt(COLUMN_HAULINGAGENTEMAILCC) > 0);
		driver.setHaulingAgentEmailBCC(cursor.getInt(COLUMN_HAULINGAGENTEMAILBCC) > 0);
		driver.setDriverEmail(cursor.getString(COLUMN_DRIVEREMAIL));
		driver.setDriverEmailCC(cursor.getInt(COLUMN_DRIVEREMAILCC) > 0);
		driver.setDriverEmailBCC(cursor.getInt(COLUMN_DRIVEREMAILBCC) > 0);
		
		driver.setUnitNumber(cursor.getString(COLUMN_UNITNUMBER));
		// Only a stored 1 counts as true here and for quick conditions and codes-in-report, while
		// the CC/BCC and tractor-trailer flags treat any positive value as true; a stored 2 reads
		// as false here but true there.
		driver.setEnableRoomConditions(cursor.getInt(COLUMN_ENABLEROOMCONDITIONS)== 1);

		try{
			driver.setDamageViewPreference(cursor.getInt(COLUMN_DAMAGEVIEWPREFERENCE));
		}
		catch(Exception e){
			//set to -1 when the value can't be read
			driver.setDamageViewPreference(-1);
		}
		
		driver.setUploadPassword(cursor.getString(COLUMN_UPLOADPASSWORD));
		driver.setUseCodesInDamageReport(cursor.getInt(COLUMN_DAMAGESREPORTVIEWPREFERENCE) == 1);
		driver.setTractorNumber(cursor.getString(COLUMN_TRACTORNUMBER));
		driver.setTrailerNumber(cursor.getString(COLUMN_TRAILERNUMBER));
		driver.setShowTractorTrailer(cursor.getInt(COLUMN_SHOWTRACTORTRAILER)>0);
		
		//Force the 'New Flag' to false.  
		driver.setNewFlag(false);
 
		try{
			driver.setDownloadBy(cursor.getInt(COLUMN_DOWNLOADBY));
		}
		catch(Exception e){
			//set to default value
			driver.setDownloadBy(0);
		}
		
		driver.setQuickConditions(cursor.getInt(COLUMN_ISQUICKCONDITIONS)== 1);

		// Load the driver type, or force it to 1 if packer inventory is disabled
		if (disablePackerInventory)
			driver.setDriverType(1);
		else{
			try {
				driver.setDriverType(cursor.getInt(COLUMN_DRIVERTYPE));			
			}
			catch(Exception e){
				// A stored type that cannot be read becomes 0, the same value getPVODriverType
				// returns for an empty table.
				driver.setDriverType(0);
			}
		}

		// This method has no database parameter, so the CRM-column check uses the survey database
		// from MMDatabaseHelper; indices 22–24 are present in the cursor only when getAllColumns
		// also found that column.
		SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
		if(BaseDao.columnExists(db, TABLENAME, COLUMNNAME_CRMUSERNAME))  {
			try{
				driver.setCrmUsername(cursor.getString(COLUMN_CRMUSERNAME));
				driver.setCrmPassword(cursor.getString(COLUMN_CRMPASSWORD));
				driver.setCrmEnvironment(cursor.getInt(COLUMN_CRMENVIRONMENT));
			}
			catch(Exception e){
				//set to default value
				driver.setCrmUsername("");
				driver.setCrmPassword("");
				driver.setCrmEnvironment(0);
			}
		}

		return driver;
	}

	/**
	 * Builds values for every listed column except VanlineID, including the CRM columns, and
	 * stores booleans as 1 or 0. Inserts and updates go through the overload that takes a
	 * database, which strips the CRM keys when needed.
	 */
	private static ContentValues getPVODriverValues(PVODriver driver){
		ContentValues values = new ContentValues();

        values.put(COLUMNNAME_HAULINGAGENT, driver.getHaulingAgent());
        values.put(COLUMNNAME_SAFETYNUMBER, driver.getSafetyNumber());
        values.put(COLUMNNAME_DRIVERNAME, driver.getDriverName());
        values.put(COLUMNNAME_DRIVERNUMBER, driver.getDriverNumber());
        values.put(COLUMNNAME_HAULINGAGENTEMAIL, driver.getHaulingAgentEmail());     
        values.put(COLUMNNAME_HAULINGAGENTEMAILCC, driver.getHaulingAgentEmailCC() ? 1 :0);
        values.put(COLUMNNAME_HAULINGAGENTEMAILBCC, driver.getHaulingAgentEmailBCC() ? 1 :0);
        values.put(COLUMNNAME_DRIVEREMAIL, driver.getDriverEmail());
        values.put(COLUMNNAME_DRIVEREMAILCC, driver.getDriverEmailCC() ? 1 :0);
        values.put(COLUMNNAME_DRIVEREMAILBCC, driver.getDriverEmailBCC() ? 1 :0);
        values.put(COLUMNNAME_UNITNUMBER, driver.getUnitNumber());
        values.put(COLUMNNAME_ENABLEROOMCONDITIONS, driver.getEnableRoomConditions() ? 1 : 0);
        values.put(COLUMNNAME_DAMAGEVIEWPREFERENCE, (Integer)driver.getDamageViewPreference());
        values.put(COLUMNNAME_UPLOADPASSWORD, driver.getUploadPassword());
        values.put(COLUMNNAME_DAMAGESREPORTVIEWPREFERENCE, driver.getUseCodesInDamageReport() ? 1 : 0);
        values.put(COLUMNNAME_TRACTORNUMBER, driver.getTractorNumber());
        values.put(COLUMNNAME_TRAILERNUMBER, driver.getTrailerNumber());
        values.put(COLUMNNAME_DOWNLOADBY, (Integer)driver.getDownloadBy());
        values.put(COLUMNNAME_ISQUICKCONDITIONS, driver.isQuickConditions()? 1 : 0);
        values.put(COLUMNNAME_DRIVERTYPE, (Integer)driver.getDriverType());
        values.put(COLUMNNAME_SHOWTRACTORTRAILER, driver.getShowTractorTrailer()? 1 : 0);
        values.put(COLUMNNAME_CRMUSERNAME, driver.getCrmUsername());
        values.put(COLUMNNAME_CRMPASSWORD, driver.getCrmPassword());
        values.put(COLUMNNAME_CRMENVIRONMENT, (Integer)driver.getCrmEnvironment());

		return values;
	}

	/**
	 * Same as getPVODriverValues, without the CRM columns when the table does not have them.
	 */
	private static ContentValues getPVODriverValues(SQLiteDatabase db, PVODriver driver){
		// Builds the full set first and then removes the CRM keys, so a table without CRM columns
		// never receives a column name it lacks.
		ContentValues values = getPVODriverValues(driver);
		if(!BaseDao.columnExists(db, TABLENAME, COLUMNNAME_CRMUSERNAME)){
			values.remove(COLUMNNAME_CRMUSERNAME);
			values.remove(COLUMNNAME_CRMPASSWORD);
			values.remove(COLUMNNAME_CRMENVIRONMENT);
		}
		return values;
	}
}
