/*
 * Maps Stop objects to and from rows of the QPDStop table in an Android SQLite database. Each read
 * runs a query that selects ALLCOLUMNS, then hands every matching cursor row to populateStop,
 * which copies it into a new Stop by fixed column position. Writes go from saveStop to insertStop
 * and then getStopValues, which turns a Stop into ContentValues keyed by column name. Because
 * reads use positions and writes use names, each COLUMN_ index must match where its name sits in
 * ALLCOLUMNS, and a new column needs its name, its index, its array entry and both mapping methods
 * changed together. Every method is static, keeps no state of its own and works on the database
 * handle the caller passes in.
 */
package dataaccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import datamodel.Stop;
import datamodel.StopStatus;
import datamodel.StopType;

import java.util.ArrayList;
import java.util.List;

public class QPDStopDao
{
	/**
	 * Table name used by every query, update, insert and delete in this class.
	 */
	private static final String TABLENAME   = "QPDStop";
	
	public static final String COLUMNNAME_ID   = "Id";
	/**
	 * Row key that getStopsForStopId and updateStopStatus match on. getStopValues never puts this
	 * column, so an inserted row's Id comes from the table definition, and insertOrThrow returns
	 * the SQLite row id of the new row.
	 */
	public static final int    COLUMN_ID       = 0;
	
	public static final String COLUMNNAME_STOPID = "StopId";
	/**
	 * Kept apart from Id: the reads never select on it, and populateStop copies it back with
	 * getInt.
	 */
	public static final int    COLUMN_STOPID     = 1;
	
	public static final String COLUMNNAME_REGID = "RegId";
	/**
	 * Text key that getStopsByRegistrationId selects on and deleteStop deletes by; several rows
	 * may share one value.
	 */
	public static final int    COLUMN_REGID     = 2;
	
	public static final String COLUMNNAME_TRIPID = "TripId";
	/**
	 * Written from getTripId and read back with getLong; queries bind it as a decimal string, for
	 * example trip 7 becomes the argument "7".
	 */
	public static final int    COLUMN_TRIPID     = 3;
	
	public static final String COLUMNNAME_SHIPMENTTYPE = "ShipmentType";
	public static final int    COLUMN_SHIPMENTTYPE     = 4;
	
	public static final String COLUMNNAME_STOPTYPE = "StopType";
	/**
	 * Kept as an integer: getStopValues converts the enum with StopType.getIntValueForStopType,
	 * and populateStop turns it back with StopType.getStopType.
	 */
	public static final int    COLUMN_STOPTYPE     = 5;
	
	public static final String COLUMNNAME_ADDRESS = "Address";
	public static final int    COLUMN_ADDRESS     = 6;
	
	public static final String COLUMNNAME_CITY = "City";
	public static final int    COLUMN_CITY     = 7;
	
	public static final String COLUMNNAME_STATE = "State";
	public static final int    COLUMN_STATE     = 8;
	
	public static final String COLUMNNAME_PHONE = "Phone";
	public static final int    COLUMN_PHONE     = 9;
	
	public static final String COLUMNNAME_OANAME = "OAName";
	public static final int    COLUMN_OANAME     = 10;
	
	public static final String COLUMNNAME_OACODE = "OACode";
	public static final int    COLUMN_OACODE     = 11;
	
	public static final String COLUMNNAME_OAPHONE = "OAPhone";
	public static final int    COLUMN_OAPHONE     = 12;
	
	public static final String COLUMNNAME_OAADDRESS = "OAAddress";
	public static final int    COLUMN_OAADDRESS     = 13;
	
	public static final String COLUMNNAME_OACITY = "OACity";
	public static final int    COLUMN_OACITY     = 14;
	
	public static final String COLUMNNAME_OASTATE = "OAState";
	public static final int    COLUMN_OASTATE     = 15;
	
	public static final String COLUMNNAME_OAZIP = "OAZip";
	public static final int    COLUMN_OAZIP     = 16;
	
	public static final String COLUMNNAME_DANAME = "DAName";
	public static final int    COLUMN_DANAME     = 17;
	
	public static final String COLUMNNAME_DACODE = "DACode";
	public static final int    COLUMN_DACODE     = 18;
	
	public static final String COLUMNNAME_DAPHONE = "DAPhone";
	public static final int    COLUMN_DAPHONE     = 19;
	
	public static final String COLUMNNAME_DAADDRESS = "DAAddress";
	public static final int    COLUMN_DAADDRESS     = 20;
	
	public static final String COLUMNNAME_DACITY = "DACity";
	public static final int    COLUMN_DACITY     = 21;
	
	public static final String COLUMNNAME_DASTATE = "DAState";
	public static final int    COLUMN_DASTATE     = 22;
	
	public static final String COLUMNNAME_DAZIP = "DAZip";
	public static final int    COLUMN_DAZIP     = 23;
	
	public static final String COLUMNNAME_BANAME = "BAName";
	public static final int    COLUMN_BANAME     = 24;
	
	public static final String COLUMNNAME_BACODE = "BACode";
	public static final int    COLUMN_BACODE     = 25;
	
	public static final String COLUMNNAME_BAPHONE = "BAPhone";
	public static final int    COLUMN_BAPHONE     = 26;
	
	public static final String COLUMNNAME_BAADDRESS = "BAAddress";
	public static final int    COLUMN_BAADDRESS     = 27;
	
	public static final String COLUMNNAME_BACITY = "BACity";
	public static final int    COLUMN_BACITY     = 28;
	
	public static final String COLUMNNAME_BASTATE = "BAState";
	public static final int    COLUMN_BASTATE     = 29;
	
	public static final String COLUMNNAME_BAZIP = "BAZip";
	public static final int    COLUMN_BAZIP     = 30;
	
	public static final String COLUMNNAME_PUFROM = "PUFrom";
	/**
	 * This column and the five after it (PUTo, DelFrom, DelTo, StartInstant, FinishInstant) hold
	 * long millisecond values from toMillis(false), read back with getLong.
	 */
	public static final int    COLUMN_PUFROM     = 31;
	
	public static final String COLUMNNAME_PUTO = "PUTo";
	public static final int    COLUMN_PUTO     = 32;
	
	public static final String COLUMNNAME_DELFROM = "DelFrom";
	public static final int    COLUMN_DELFROM     = 33;
	
	public static final String COLUMNNAME_DELTO = "DelTo";
	public static final int    COLUMN_DELTO     = 34;
	
	public static final String COLUMNNAME_STARTINSTANT = "StartInstant";
	public static final int    COLUMN_STARTINSTANT     = 35;
	
	public static final String COLUMNNAME_FINISHINSTANT = "FinishInstant";
	public static final int    COLUMN_FINISHINSTANT     = 36;
	
	public static final String COLUMNNAME_CONTACTNAME = "ContactName";
	public static final int    COLUMN_CONTACTNAME     = 37;
	
	public static final String COLUMNNAME_STATUS = "StopStatus";
	/**
	 * The column name is "StopStatus" even though the constant is called STATUS. It is the only
	 * column that updateStopStatus writes, stored as the integer from
	 * StopStatus.getIntValueForStopStatus.
	 */
	public static final int    COLUMN_STATUS     = 38;
	
	public static final String COLUMNNAME_CONTEXTID = "ContextId";
	public static final int    COLUMN_CONTEXTID     = 39;
	
	public static final String COLUMNNAME_ACCOUNTNAME = "AccountName";
	public static final int    COLUMN_ACCOUNTNAME     = 40;
	
	public static final String COLUMNNAME_PAYMENTSTATUS = "PaymentStatus";
	public static final int    COLUMN_PAYMENTSTATUS     = 41;
	
	public static final String COLUMNNAME_PRICETYPE = "PriceType";
	public static final int    COLUMN_PRICETYPE     = 42;
	
	public static final String COLUMNNAME_ESTWEIGHT = "EstWeight";
	/**
	 * EstWeight, EstCubes, ActWeight, ActCube and EstHaulerRev are read back with getDouble; the
	 * other numeric ids and Miles are read with getInt.
	 */
	public static final int    COLUMN_ESTWEIGHT     = 43;
	
	public static final String COLUMNNAME_ESTCUBES = "EstCubes";
	public static final int    COLUMN_ESTCUBES     = 44;
	
	public static final String COLUMNNAME_SALESREPCODE = "SalesRepCode";
	public static final int    COLUMN_SALESREPCODE     = 45;
	
	public static final String COLUMNNAME_PRIMARYSTOPID = "PrimaryStopId";
	public static final int    COLUMN_PRIMARYSTOPID     = 46;
	
	public static final String COLUMNNAME_PRIMARYCONTEXTID = "PrimaryContextId";
	public static final int    COLUMN_PRIMARYCONTEXTID     = 47;
	
	public static final String COLUMNNAME_SHIPMENTCODE = "ShipmentCode";
	public static final int    COLUMN_SHIPMENTCODE     = 48;
	
	public static final String COLUMNNAME_GBLNUMBER = "GBLNumber";
	public static final int    COLUMN_GBLNUMBER     = 49;
	
	public static final String COLUMNNAME_BINDESTCODE = "BindEstCode";
	public static final int    COLUMN_BINDESTCODE     = 50;
	
	public static final String COLUMNNAME_ZIP = "Zip";
	public static final int    COLUMN_ZIP     = 51;
	
	public static final String COLUMNNAME_MILES = "Miles";
	public static final int    COLUMN_MILES     = 52;
	
	public static final String COLUMNNAME_PLH = "PLH";
	/**
	 * PLH and SelfHaul are boolean flags stored as 1 or 0; populateStop treats any positive value
	 * as true.
	 */
	public static final int    COLUMN_PLH     = 53;
	
	public static final String COLUMNNAME_SELFHAUL = "SelfHaul";
	public static final int    COLUMN_SELFHAUL     = 54;
	
	public static final String COLUMNNAME_BOOKBRAND = "BookBrand";
	public static final int    COLUMN_BOOKBRAND     = 55;
	
	public static final String COLUMNNAME_BOLNUM = "BOLNum";
	public static final int    COLUMN_BOLNUM     = 56;
	
	public static final String COLUMNNAME_ACTWEIGHT = "ActWeight";
	public static final int    COLUMN_ACTWEIGHT     = 57;
	
	public static final String COLUMNNAME_ACTCUBE = "ActCube";
	public static final int    COLUMN_ACTCUBE     = 58;	
	
	public static final String COLUMNNAME_BAMILITARYAPPROVED = "BAMilitaryApproved";
	/**
	 * The three agent approval flags below use the same 1 or 0 encoding as PLH and SelfHaul.
	 */
	public static final int    COLUMN_BAMILITARYAPPROVED     = 59;
	
	public static final String COLUMNNAME_DAMILITARYAPPROVED = "DAMilitaryApproved";
	public static final int    COLUMN_DAMILITARYAPPROVED     = 60;
	
	public static final String COLUMNNAME_OAMILITARYAPPROVED = "OAMilitaryApproved";
	public static final int    COLUMN_OAMILITARYAPPROVED     = 61;
	
	public static final String COLUMNNAME_ESTHAULERREV = "EstHaulerRev";
	public static final int    COLUMN_ESTHAULERREV     = 62;
	
	public static final String COLUMNNAME_CARS = "Cars";
	public static final int    COLUMN_CARS     = 63;
	
	public static final String COLUMNNAME_OTHERBULKIES = "OtherBulkies";
	public static final int    COLUMN_OTHERBULKIES     = 64;
	
	public static final String COLUMNNAME_BULKYDESCRIPTION = "BulkyDescription";
	public static final int    COLUMN_BULKYDESCRIPTION     = 65;
	
	public static final String COLUMNNAME_AUTODESCRIPTION = "AutoDescription";
	public static final int    COLUMN_AUTODESCRIPTION     = 66;
	
	
	
	/**
	 * Projection for every query here. The position of each name is the column index populateStop
	 * reads, so entry i must be the name whose COLUMN_ constant is i. For example,
	 * COLUMNNAME_STATUS is the 39th entry, which is position 38 and equals COLUMN_STATUS.
	 * Reordering or inserting a name without renumbering the constants makes populateStop read the
	 * wrong columns without any error.
	 */
	private static final String ALLCOLUMNS[] = { COLUMNNAME_ID,
			                                     COLUMNNAME_STOPID,
			                                     COLUMNNAME_REGID,
			                                     COLUMNNAME_TRIPID,
			                                     COLUMNNAME_SHIPMENTTYPE,
			                                     COLUMNNAME_STOPTYPE,
			                                     COLUMNNAME_ADDRESS,
			                                     COLUMNNAME_CITY,
			                                     COLUMNNAME_STATE,
			                                     COLUMNNAME_PHONE,
			                                     COLUMNNAME_OANAME,
			                                     COLUMNNAME_OACODE,
			                                     COLUMNNAME_OAPHONE,
			                                     COLUMNNAME_OAADDRESS,
			                                     COLUMNNAME_OACITY,
			                                     COLUMNNAME_OASTATE,
			                                     COLUMNNAME_OAZIP,
			                                     COLUMNNAME_DANAME,
			                                     COLUMNNAME_DACODE,
			                                     COLUMNNAME_DAPHONE,
			                                     COLUMNNAME_DAADDRESS,
			                                     COLUMNNAME_DACITY,
			                                     COLUMNNAME_DASTATE,
			                                     COLUMNNAME_DAZIP,
			                                     COLUMNNAME_BANAME,
			                                     COLUMNNAME_BACODE,
			                                     COLUMNNAME_BAPHONE,
			                                     COLUMNNAME_BAADDRESS,
			                                     COLUMNNAME_BACITY,
			                                     COLUMNNAME_BASTATE,
			                                     COLUMNNAME_BAZIP,
			                                     COLUMNNAME_PUFROM,
			                                     COLUMNNAME_PUTO,
			                                     COLUMNNAME_DELFROM,
			                                     COLUMNNAME_DELTO,
			                                     COLUMNNAME_STARTINSTANT,
			                                     COLUMNNAME_FINISHINSTANT,
			                                     COLUMNNAME_CONTACTNAME,
			                                     COLUMNNAME_STATUS,
			                                     COLUMNNAME_CONTEXTID,
			                                     COLUMNNAME_ACCOUNTNAME,
			                                     COLUMNNAME_PAYMENTSTATUS,
			                                     COLUMNNAME_PRICETYPE,
			                                     COLUMNNAME_ESTWEIGHT,
			                                     COLUMNNAME_ESTCUBES,
			                                     COLUMNNAME_SALESREPCODE,
			                                     COLUMNNAME_PRIMARYSTOPID,
			                                     COLUMNNAME_PRIMARYCONTEXTID,
			                                     COLUMNNAME_SHIPMENTCODE,
			                                     COLUMNNAME_GBLNUMBER,
			                                     COLUMNNAME_BINDESTCODE,
			                                     COLUMNNAME_ZIP,
			                                     COLUMNNAME_MILES,
			                                     COLUMNNAME_PLH,
			                                     COLUMNNAME_SELFHAUL,
			                                     COLUMNNAME_BOOKBRAND,
			                                     COLUMNNAME_BOLNUM,
			                                     COLUMNNAME_ACTWEIGHT,
			                                     COLUMNNAME_ACTCUBE,
			                                     COLUMNNAME_BAMILITARYAPPROVED,
			                                     COLUMNNAME_DAMILITARYAPPROVED,
			                                     COLUMNNAME_OAMILITARYAPPROVED,
			                                     COLUMNNAME_ESTHAULERREV,
			                                     COLUMNNAME_CARS,
			                                     COLUMNNAME_OTHERBULKIES,
			                                     COLUMNNAME_BULKYDESCRIPTION,
			                                     COLUMNNAME_AUTODESCRIPTION
			                                 };
	
	/**
	 * Looks up one row by the Id column (not StopId) and returns its Stop. If no row matches, it
	 * returns the blank Stop made just below rather than null, so callers cannot use null to
	 * detect a missing row. A null database throws NullPointerException before any query runs.
	 */
	public static Stop getStopsForStopId(SQLiteDatabase   database,
			                             int              id)
	{
	  if(database != null)
	  {
	    Stop stop        = new Stop();
	    // The id is bound as a string through the ? placeholder rather than joined into the SQL
	    // text; id 42 gives the selection "Id = ?" with the argument "42".
	    Cursor       queryCursor = database.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_ID + " = ?", new String[]{ Integer.toString(id) }, null, null, null);
	  
	    try
	    {
	      // On a fresh cursor, moveToNext moves to the first row; any further matching rows are
	      // ignored.
	      if(queryCursor.moveToNext())
	       stop = populateStop(queryCursor);
	    }
	    finally
	    {
	      // Runs even when populateStop throws, so the cursor is always released.
	      queryCursor.close();
	    }
	  
	    return(stop);
	  }
	  else
	    throw(new NullPointerException());
	}
	  
	/**
	 * Returns a Stop for each row whose TripId equals tripId, in whatever order SQLite gives
	 * because no orderBy is passed. It returns an empty list when nothing matches and throws
	 * NullPointerException for a null database. It takes an int, while deleteAllStopsForTrip takes
	 * a long.
	 */
	public static List<Stop> getStopsForTrip(SQLiteDatabase database, int tripId)
	{
	  if(database != null)
	  {
	    List<Stop> list = new ArrayList<Stop>();
	    Cursor      queryCursor = database.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_TRIPID + " = ?", new String[]{ Integer.toString(tripId) }, null, null, null);
	  
	    try
	    {
	      // Each pass moves to the next row and builds a new Stop from it; the loop ends once the
	      // cursor is past the last row.
	      while(queryCursor.moveToNext())
	      {
	        Stop stop = populateStop(queryCursor);
	        list.add(stop);
	      }
	    }
	    finally 
	    {
	      // The cursor is closed in finally, so a failure partway through the loop still releases
	      // it; the partly filled list is then not returned.
	      queryCursor.close();
	    }
	      
	    return(list);
	  }
	  else
	    throw(new NullPointerException());
	}
	
	/**
	 * Collects every Stop whose RegId equals regId; it works the same way as getStopsForTrip but
	 * matches on the text column.
	 */
	public static List<Stop> getStopsByRegistrationId(SQLiteDatabase   database,
			                                          String           regId)
	{
	  if(database != null)
	  {
	    List<Stop>  list        = new ArrayList<Stop>();
	    Cursor      queryCursor = database.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_REGID + " = ?", new String[]{ regId }, null, null, null);
	    
	    try
	    {
	      while(queryCursor.moveToNext())
	      {
	        Stop stop = populateStop(queryCursor);
	        list.add(stop);
	      }
	    }
	    finally
	    {
	      queryCursor.close();
	    }
	    
	    return(list);
	  }
	  else
	    throw(new NullPointerException());
	}
	
	/**
	 * Writes only the status column of the row whose Id equals stop.getId() and leaves every other
	 * column as stored. It returns the number of rows changed, widened from int to long, so 0
	 * means no row had that Id. There is no null check here, so a null database or stop fails when
	 * it is first used.
	 */
	public static long updateStopStatus(SQLiteDatabase database, Stop stop)
	{
	  ContentValues values = new ContentValues();
	    
	  values.put(COLUMNNAME_STATUS, StopStatus.getIntValueForStopStatus(stop.getStatus()));
		
	  return(database.update(TABLENAME, values, COLUMNNAME_ID + " = ?", new String[]{Integer.toString(stop.getId())}));
	}
	
	/**
	 * Despite the singular name, this removes every row carrying the given RegId, not one stop,
	 * and returns the count that SQLiteDatabase.delete reports.
	 */
	public static int deleteStop(SQLiteDatabase  database,
                                 String          regId)
	{   
	  if(database != null)
	  {
	    return(database.delete(TABLENAME, COLUMNNAME_REGID + " = ?", new String[]{ regId }));
	  }
	  else
	    throw(new NullPointerException());
	}
	  
	/**
	 * Passing a null where clause removes every row in the table; the return value is whatever
	 * SQLiteDatabase.delete reports for that call.
	 */
	public static int deleteAllStops(SQLiteDatabase  database)
	{
	  if(database != null)
	  {
	    return(database.delete(TABLENAME, null, null));
	  }
	  else
	    throw(new NullPointerException());
	}
	  
	/**
	 * Removes all rows for one trip. The long id is bound as its decimal string, so it matches
	 * rows written by getStopValues from getTripId.
	 */
	public static int deleteAllStopsForTrip(SQLiteDatabase  database,
	                                        long            tripId)
  {
	  if(database != null)
	  {
	    return(database.delete(TABLENAME, COLUMNNAME_TRIPID + " = ?", new String[]{ Long.toString(tripId) }));
	  }
	  else
	    throw(new NullPointerException());
	}
	
	public static void updateStop(SQLiteDatabase   database,
                           		  Stop             stop)
	{

	}
	  
	/**
	 * Always inserts a new row and never updates an existing one, so saving the same Stop twice
	 * gives two rows with different Ids. A null stop throws IllegalArgumentException; the database
	 * is not checked here. The result is the new row id from insertStop; the starting value 0 is
	 * never returned, because the only other branch throws.
	 */
	public static long saveStop(SQLiteDatabase  database,
                                Stop            stop)
	{
	  long ret = 0;
	  
	  if(stop != null)
	  {
	      ret = insertStop(database, stop);
	  }
	  else
	    throw(new IllegalArgumentException("stop can not be null."));
	  
	  return(ret);
	}
	  
	private static long insertStop(SQLiteDatabase database, Stop stop)
	{
	  // insertOrThrow throws SQLException when the insert fails, rather than returning -1 as
	  // insert would, so saveStop either returns a row id or throws.
	  return(database.insertOrThrow(TABLENAME, null, getStopValues(stop)));
	}
	     
	/**
	 * Builds a name-to-value map for every column except Id. Because values are keyed by name, the
	 * order of the put calls does not matter, unlike the reads in populateStop. Enums become
	 * integers, booleans become 1 or 0, and the six time fields become milliseconds.
	 */
	private static ContentValues getStopValues(Stop stop)
	{
		ContentValues values = new ContentValues();
		
		values.put(COLUMNNAME_STOPID, stop.getStopId());
		values.put(COLUMNNAME_REGID, stop.getRegId());
		values.put(COLUMNNAME_TRIPID, stop.getTripId());
		values.put(COLUMNNAME_SHIPMENTTYPE, stop.getShipmentType());
		values.put(COLUMNNAME_STOPTYPE, StopType.getIntValueForStopType(stop.getStopType()));
		values.put(COLUMNNAME_ADDRESS, stop.getAddress());
		values.put(COLUMNNAME_CITY, stop.getCity());
		values.put(COLUMNNAME_STATE, stop.getState());
		values.put(COLUMNNAME_PHONE, stop.getPhone());
		values.put(COLUMNNAME_OANAME, stop.getOrigAgentName());
		values.put(COLUMNNAME_OACODE, stop.getOrigAgentCode());
		values.put(COLUMNNAME_OAPHONE, stop.getOrigAgentPhone());
		values.put(COLUMNNAME_OAADDRESS, stop.getOrigAgentAddress());
		values.put(COLUMNNAME_OACITY, stop.getOrigAgentCity());
		values.put(COLUMNNAME_OASTATE, stop.getOrigAgentState());
		values.put(COLUMNNAME_OAZIP, stop.getOrigAgentZip());
		values.put(COLUMNNAME_DANAME, stop.getDestAgentName());
		values.put(COLUMNNAME_DACODE, stop.getDestAgentCode());
		values.put(COLUMNNAME_DAPHONE, stop.getDestAgentPhone());
		values.put(COLUMNNAME_DAADDRESS, stop.getDestAgentAddress());
		values.put(COLUMNNAME_DACITY, stop.getDestAgentCity());
		values.put(COLUMNNAME_DASTATE, stop.getDestAgentState());
		values.put(COLUMNNAME_DAZIP, stop.getDestAgentZip());
		values.put(COLUMNNAME_BANAME, stop.getBookAgentName());
		values.put(COLUMNNAME_BACODE, stop.getBookAgentCode());
		values.put(COLUMNNAME_BAPHONE, stop.getBookAgentPhone());
		values.put(COLUMNNAME_BAADDRESS, stop.getBookAgentAddress());
		values.put(COLUMNNAME_BACITY, stop.getBookAgentCity());
		values.put(COLUMNNAME_BASTATE, stop.getBookAgentState());
		values.put(COLUMNNAME_BAZIP, stop.getBookAgentZip());
		// Each of the six time getters must return a non-null value, or the toMillis call throws
		// and no row is written; the millisecond long is what populateStop later passes to the
		// long-taking setters.
		values.put(COLUMNNAME_PUFROM, stop.getPuFrom().toMillis(false));
		values.put(COLUMNNAME_PUTO, stop.getPuTo().toMillis(false));
		values.put(COLUMNNAME_DELFROM, stop.getDelFrom().toMillis(false));
		values.put(COLUMNNAME_DELTO, stop.getDelTo().toMillis(false));
		values.put(COLUMNNAME_STARTINSTANT, stop.getStartInstant().toMillis(false));
		values.put(COLUMNNAME_FINISHINSTANT, stop.getFinishInstant().toMillis(false));
		values.put(COLUMNNAME_CONTACTNAME, stop.getContactName());
		// Uses the same enum-to-int conversion as updateStopStatus, so a status written here and
		// one changed later are stored the same way.
		values.put(COLUMNNAME_STATUS, StopStatus.getIntValueForStopStatus(stop.getStatus()));
		values.put(COLUMNNAME_CONTEXTID, stop.getContextId());
		values.put(COLUMNNAME_ACCOUNTNAME, stop.getAccountName());
		values.put(COLUMNNAME_PAYMENTSTATUS, stop.getPaymentStatus());
		values.put(COLUMNNAME_PRICETYPE, stop.getPriceType());
		values.put(COLUMNNAME_ESTWEIGHT, stop.getEstWeight());
		values.put(COLUMNNAME_ESTCUBES, stop.getEstCubes());
		values.put(COLUMNNAME_SALESREPCODE, stop.getSalesRepCode());
		values.put(COLUMNNAME_PRIMARYSTOPID, stop.getPrimaryStopId());
		values.put(COLUMNNAME_PRIMARYCONTEXTID, stop.getPrimaryContextId());
		values.put(COLUMNNAME_SHIPMENTCODE, stop.getShipmentCode());
		values.put(COLUMNNAME_GBLNUMBER, stop.getGblNumber());
		values.put(COLUMNNAME_BINDESTCODE, stop.getBindEstCode());
		values.put(COLUMNNAME_ZIP, stop.getZip());
		values.put(COLUMNNAME_MILES, stop.getMiles());
		// true is stored as 1 and false as 0; populateStop's "> 0" test turns 1 back into true and
		// 0 into false.
		values.put(COLUMNNAME_PLH, stop.isPlh() ? 1 : 0);
		values.put(COLUMNNAME_SELFHAUL, stop.isSelfHaul() ? 1 : 0);
		values.put(COLUMNNAME_BOOKBRAND, stop.getBookingBrand());
		values.put(COLUMNNAME_BOLNUM, stop.getBolNumber());
		values.put(COLUMNNAME_ACTWEIGHT, stop.getActWeight());
		values.put(COLUMNNAME_ACTCUBE, stop.getActCube());
		// The agent approval flags are encoded like PLH; this order (book, destination, origin)
		// follows the column constants.
		values.put(COLUMNNAME_BAMILITARYAPPROVED, stop.isBookAgentMilitaryApproved() ? 1 : 0);
		values.put(COLUMNNAME_DAMILITARYAPPROVED, stop.isDestAgentMilitaryApproved() ? 1 : 0);
		values.put(COLUMNNAME_OAMILITARYAPPROVED, stop.isOrigAgentMilitaryApproved() ? 1 : 0);
		values.put(COLUMNNAME_ESTHAULERREV, stop.getEstHaulerRevenue());
		values.put(COLUMNNAME_CARS, stop.getCars());
		values.put(COLUMNNAME_OTHERBULKIES, stop.getOtherBulkies());
		values.put(COLUMNNAME_BULKYDESCRIPTION, stop.getBulkyDescription());
		values.put(COLUMNNAME_AUTODESCRIPTION, stop.getAutoDescription());
		
		return(values);
	}

	/**
	 * Copies the row the cursor is positioned on into a new Stop, reading each field by its fixed
	 * index. The cursor must already be on a row and must come from a query whose projection is
	 * ALLCOLUMNS, or the indexes point at the wrong columns. A null cursor throws
	 * NullPointerException. The cursor is not moved or closed here; the calling query method does
	 * both.
	 */
	private static Stop populateStop(Cursor cursor)
	{
		if(cursor != null)
		{
			Stop stop = new Stop();
			
			stop.setId(cursor.getInt(QPDStopDao.COLUMN_ID));
			stop.setStopId(cursor.getInt(QPDStopDao.COLUMN_STOPID));
			stop.setRegId(cursor.getString(QPDStopDao.COLUMN_REGID));
			// TripId is read as a long here, while the query methods bind an int or a long
			// converted to text.
			stop.setTripId(cursor.getLong(QPDStopDao.COLUMN_TRIPID));
			stop.setShipmentType(cursor.getString(QPDStopDao.COLUMN_SHIPMENTTYPE));
			// Reverses the int encoding from getStopValues; the stored integer goes through
			// StopType.getStopType.
			stop.setStopType(StopType.getStopType(cursor.getInt(QPDStopDao.COLUMN_STOPTYPE)));
			stop.setAddress(cursor.getString(QPDStopDao.COLUMN_ADDRESS));
			stop.setCity(cursor.getString(QPDStopDao.COLUMN_CITY));
			stop.setState(cursor.getString(QPDStopDao.COLUMN_STATE));
			stop.setPhone(cursor.getString(QPDStopDao.COLUMN_PHONE));
			stop.setOrigAgentName(cursor.getString(QPDStopDao.COLUMN_OANAME));
			stop.setOrigAgentCode(cursor.getString(QPDStopDao.COLUMN_OACODE));
			stop.setOrigAgentPhone(cursor.getString(QPDStopDao.COLUMN_OAPHONE));
			stop.setOrigAgentAddress(cursor.getString(QPDStopDao.COLUMN_OAADDRESS));
			stop.setOrigAgentCity(cursor.getString(QPDStopDao.COLUMN_OACITY));
			stop.setOrigAgentState(cursor.getString(QPDStopDao.COLUMN_OASTATE));
			stop.setOrigAgentZip(cursor.getString(QPDStopDao.COLUMN_OAZIP));
			stop.setDestAgentName(cursor.getString(QPDStopDao.COLUMN_DANAME));
			stop.setDestAgentCode(cursor.getString(QPDStopDao.COLUMN_DACODE));
			stop.setDestAgentPhone(cursor.getString(QPDStopDao.COLUMN_DAPHONE));
			stop.setDestAgentAddress(cursor.getString(QPDStopDao.COLUMN_DAADDRESS));
			stop.setDestAgentCity(cursor.getString(QPDStopDao.COLUMN_DACITY));
			stop.setDestAgentState(cursor.getString(QPDStopDao.COLUMN_DASTATE));
			stop.setDestAgentZip(cursor.getString(QPDStopDao.COLUMN_DAZIP));
			stop.setBookAgentName(cursor.getString(QPDStopDao.COLUMN_BANAME));
			stop.setBookAgentCode(cursor.getString(QPDStopDao.COLUMN_BACODE));
			stop.setBookAgentPhone(cursor.getString(QPDStopDao.COLUMN_BAPHONE));
			stop.setBookAgentAddress(cursor.getString(QPDStopDao.COLUMN_BAADDRESS));
			stop.setBookAgentCity(cursor.getString(QPDStopDao.COLUMN_BACITY));
			stop.setBookAgentState(cursor.getString(QPDStopDao.COLUMN_BASTATE));
			stop.setBookAgentZip(cursor.getString(QPDStopDao.COLUMN_BAZIP));
			// The time columns are read as raw millisecond longs and passed straight to setters
			// that take long, the reverse of the toMillis(false) calls in getStopValues.
			stop.setPuFrom(cursor.getLong(QPDStopDao.COLUMN_PUFROM));
			stop.setPuTo(cursor.getLong(QPDStopDao.COLUMN_PUTO));
			stop.setDelFrom(cursor.getLong(QPDStopDao.COLUMN_DELFROM));
			stop.setDelTo(cursor.getLong(QPDStopDao.COLUMN_DELTO));
			stop.setStartInstant(cursor.getLong(QPDStopDao.COLUMN_STARTINSTANT));
			stop.setFinishInstant(cursor.getLong(QPDStopDao.COLUMN_FINISHINSTANT));
			stop.setContactName(cursor.getString(QPDStopDao.COLUMN_CONTACTNAME));
			// Reverses the status encoding, so a value written by getStopValues or
			// updateStopStatus comes back as the same enum through StopStatus.getStopStatus.
			stop.setStatus(StopStatus.getStopStatus(cursor.getInt(QPDStopDao.COLUMN_STATUS)));
			stop.setContextId(cursor.getInt(QPDStopDao.COLUMN_CONTEXTID));
			stop.setAccountName(cursor.getString(QPDStopDao.COLUMN_ACCOUNTNAME));
			stop.setPaymentStatus(cursor.getString(QPDStopDao.COLUMN_PAYMENTSTATUS));
			stop.setPriceType(cursor.getString(QPDStopDao.COLUMN_PRICETYPE));
			stop.setEstWeight(cursor.getDouble(QPDStopDao.COLUMN_ESTWEIGHT));
			stop.setEstCubes(cursor.getDouble(QPDStopDao.COLUMN_ESTCUBES));
			stop.setSalesRepCode(cursor.getString(QPDStopDao.COLUMN_SALESREPCODE));
			stop.setPrimaryStopId(cursor.getInt(QPDStopDao.COLUMN_PRIMARYSTOPID));
			stop.setPrimaryContextId(cursor.getInt(QPDStopDao.COLUMN_PRIMARYCONTEXTID));
			stop.setShipmentCode(cursor.getString(QPDStopDao.COLUMN_SHIPMENTCODE));
			stop.setGblNumber(cursor.getString(QPDStopDao.COLUMN_GBLNUMBER));
			stop.setBindEstCode(cursor.getString(QPDStopDao.COLUMN_BINDESTCODE));
			stop.setZip(cursor.getString(QPDStopDao.COLUMN_ZIP));
			stop.setMiles(cursor.getInt(QPDStopDao.COLUMN_MILES));
			// Any stored value above 0 counts as true, so 1 and 2 both become true, while 0 or a
			// negative value becomes false.
			stop.setPlh(cursor.getInt(QPDStopDao.COLUMN_PLH) > 0);
			stop.setSelfHaul(cursor.getInt(QPDStopDao.COLUMN_SELFHAUL) > 0);
			stop.setBookingBrand(cursor.getString(QPDStopDao.COLUMN_BOOKBRAND));
			stop.setBolNumber(cursor.getString(QPDStopDao.COLUMN_BOLNUM));
			stop.setActWeight(cursor.getDouble(QPDStopDao.COLUMN_ACTWEIGHT));
			stop.setActCube(cursor.getDouble(QPDStopDao.COLUMN_ACTCUBE));
			// The three approval flags are decoded with the same "> 0" rule as PLH and SelfHaul.
			stop.setBookAgentMilitaryApproved(cursor.getInt(QPDStopDao.COLUMN_BAMILITARYAPPROVED) > 0);
			stop.setDestAgentMilitaryApproved(cursor.getInt(QPDStopDao.COLUMN_DAMILITARYAPPROVED) > 0);
			stop.setOrigAgentMilitaryApproved(cursor.getInt(QPDStopDao.COLUMN_OAMILITARYAPPROVED) > 0);
			// Read with getDouble, matching the double getter used when the row was written.
			stop.setEstHaulerRevenue(cursor.getDouble(QPDStopDao.COLUMN_ESTHAULERREV));
			stop.setCars(cursor.getString(QPDStopDao.COLUMN_CARS));
			stop.setOtherBulkies(cursor.getString(QPDStopDao.COLUMN_OTHERBULKIES));
			stop.setBulkyDescription(cursor.getString(QPDStopDao.COLUMN_BULKYDESCRIPTION));
			stop.setAutoDescription(cursor.getString(QPDStopDao.COLUMN_AUTODESCRIPTION));
			
			return(stop);
		}
		else
			throw(new NullPointerException());
	}
}
