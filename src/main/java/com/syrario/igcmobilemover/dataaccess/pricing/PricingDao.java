/*
 * Static lookups against the pricing SQLite database, used to price a move. Many rates live in
 * dated tables. A lookup first asks an effective-table index which data table covers the tariff
 * date (getEffectiveTable or getEffectiveTableWithID), then queries that table, often through
 * executeScalarForDouble. A missing row surfaces as NotFoundException: some callers log it to the
 * survey database and rethrow, while others swallow it and fall back to zero. The CRM and
 * signature methods read settings keyed by van line ID, and first check that the table or column
 * they need exists.
 */
package com.syrario.igcmobilemover.dataaccess.pricing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.dataaccess.exceptions.NotFoundException;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.BulkyItem;
import com.syrario.igcmobilemover.datamodel.pricing.ScheduleInformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PricingDao extends BaseDao
{
	/**
	 * Tariff dates are formatted with this pattern and compared as text with the StartDate/EndDate
	 * columns; its fixed-width, largest-unit-first layout makes text order match time order.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Returns the latest EndDate over all tariff periods, or null when that value cannot be parsed
	 * with DATE_FORMAT.
	 */
	public static Date getLatestEffectiveDate( SQLiteDatabase db )
	{
		Cursor cursor = db.query( "[Tariff Effective Table]", new String[] { "MAX(EndDate)" }, null, null, null, null, null );
		try
		{
			// An aggregate with no GROUP BY yields exactly one row, so the result of moveToNext is
			// not checked.
			cursor.moveToNext();
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat( DATE_FORMAT );

				return sdf.parse( cursor.getString( 0 ) );
			}
			catch( ParseException ex )
			{
			}
		}
		finally
		{
			cursor.close();
		}

		return null;
	}

	public static BulkyItem getBulkyInfo( SQLiteDatabase db, long bulkyId, Date tariffDate )
	{
		// Picks the bulky table in force on tariffDate, then reads the row whose SQLite rowid
		// equals bulkyId.
		Cursor cursor = db.query( getEffectiveTable( db, tariffDate, "[Bulky Effective Table]", "BulkyTable", "StartDate", "EndDate" ), new String[] { "Rate", "WtAdd" }, "rowid = ?", new String[] { Long.toString( bulkyId ) }, null, null, null );
		try
		{
			// NotFoundException is unchecked (this method declares no throws), so a missing row
			// propagates to the caller.
			if( cursor.moveToNext() == false )
			{
				throw new NotFoundException( "BulkyTable, rowid = " + Long.toString( bulkyId ) );
			}

			BulkyItem bulkyItem = new BulkyItem();
			bulkyItem.setBulkyID( bulkyId );
			bulkyItem.setCharge( cursor.getDouble( 0 ) );
			bulkyItem.setWeightAdditive( cursor.getInt( 1 ) );
			
			return bulkyItem;
		}
		finally
		{
			cursor.close();
		}
	}
	
	public static String getBulkyItems( SQLiteDatabase db, Date tariffDate )
	{
		return "()";
	}

	public static double getMinCrateValue( SQLiteDatabase pricingDb, SQLiteDatabase surveyDb, Date tariffDate )
	{
		try
		{
			// The null where clause reads MinCratePk from the first row of the packing table in
			// force.
			return executeScalarForDouble( pricingDb, getEffectiveTable( pricingDb, tariffDate, "[Packing Effective Table]", "PackTable", "StartDate", "EndDate" ), "MinCratePk", null, (String[])null );
		}
		catch( NotFoundException ex )
		{
			// The failure is recorded in the survey database before being rethrown unchanged.
			BusinessRules.logError( surveyDb, ex );
			throw ex;
		}
	}

	/**
	 * Returns nameColumn from the first index row whose period includes tariffDate, with both
	 * bounds inclusive, or an empty string when no period covers that date.
	 */
	public static String getEffectiveTable( SQLiteDatabase db, Date tariffDate, String prefix, String nameColumn, String startDateColumn, String endDateColumn )
	{
		SimpleDateFormat sdf = new SimpleDateFormat( DATE_FORMAT );
		String formatDate = sdf.format( tariffDate );
		// The numbered parameter ?1 appears twice, so the single formatted date binds both the
		// start and end comparisons.
		Cursor cursor = db.query( prefix, new String[] { nameColumn }, startDateColumn + " <= ?1 AND " + endDateColumn + " >= ?1", new String[] { formatDate }, null, null, null );
		try
		{
			if( cursor.moveToNext() == false )
			{
				return "";
			}

			return cursor.getString( 0 );
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * Same lookup as getEffectiveTable plus an equality filter on idColumn bound as ?2; getTariff
	 * passes 1 or 0 here to choose the peak or non-peak tariff.
	 */
	public static String getEffectiveTableWithID( SQLiteDatabase db, Date tariffDate, String prefix, String nameColumn, String startDateColumn, String endDateColumn, String idColumn, int id  )
	{
		SimpleDateFormat sdf = new SimpleDateFormat( DATE_FORMAT );
		String formatDate = sdf.format( tariffDate );
		Cursor cursor = db.query( prefix, new String[] { nameColumn }, startDateColumn + " <= ?1 AND " + endDateColumn + " >= ?1 AND " + idColumn +" = ?2", new String[] { formatDate, Integer.toString( id ) }, null, null, null );
		try
		{
			if( cursor.moveToNext() == false )
			{
				return "";
			}

			return cursor.getString( 0 );
		}
		finally
		{
			cursor.close();
		}
	}
	public static ScheduleInformation getScheduleInformation( SQLiteDatabase db, String zip, Date tariffDate ) throws NotFoundException
	{
		// Only the first three characters are used, so shorter input is rejected before any query
		// runs.
		if( zip.length() < 3 )
		{
			throw new IllegalArgumentException( "zip must contain be a valid zip code." );
		}
		
		// The three-character prefix is wrapped in % on both sides, so any Zip3 value containing
		// it matches; the first matching row's ServiceArea is used.
		Cursor cursor = db.query( getEffectiveTable( db, tariffDate, "ServiceAreaEffectiveTable", "TableName", "StartDate", "EndDate" ), new String[] { "ServiceArea" }, "Zip3 LIKE ?", new String[] { "%" + zip.substring( 0, 3 ) + "%" }, null, null, null );
		int serviceArea;
		try
		{
			if( cursor.moveToNext() == false )
			{
				throw new NotFoundException( "Could not find the Service Area." );
			}

			serviceArea = cursor.getInt( 0 );
		}
		finally
		{
			cursor.close();
		}

		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		// GeoTable carries its own TariffStart/TariffEnd columns, so the date filter is applied
		// directly rather than through an effective-table index.
		Cursor geoCursor = db.query( "GeoTable", new String[] { "ServiceArea", "Schedule", "LHFactor", "ATC", "SitDay1", "SitAddDay", "PuDelSch" }, "TariffStart <= ?1 AND TariffEnd >= ?1 AND ServiceArea = ?2", new String[] { sdf.format( tariffDate ), Integer.toString( serviceArea ) }, null, null, null );
		try
		{
			if( geoCursor.moveToNext() == false )
			{
				throw new NotFoundException( "Could not find GeoTable record." );
			}
			ScheduleInformation scheduleInfo = new ScheduleInformation();
			scheduleInfo.setServiceArea( geoCursor.getInt( 0 ) );
			scheduleInfo.setSchedule( geoCursor.getInt( 1 ) );
			scheduleInfo.setLHFactor( geoCursor.getDouble( 2 ) );
			scheduleInfo.setATCCost( geoCursor.getDouble( 3 ) );
			scheduleInfo.setStoreOne( geoCursor.getDouble( 4 ) );
			scheduleInfo.setStoreAddl( geoCursor.getDouble( 5 ) );
			scheduleInfo.setPuDelSch( geoCursor.getInt( 6 ) );
			return scheduleInfo;
		}
		finally
		{
			geoCursor.close();
		}
	}

	/**
	 * Sums linehaul charges from the tariff table for the peak flag and date. Rows cover mileage
	 * and weight bands; past 3800 miles or 23999 lb, the rows starting at 3801 miles or 24000 lb
	 * hold per-step rates, multiplied by the number of started 100-mile or 100-lb steps over the
	 * cap. Any lookup that finds no row adds nothing instead of failing.
	 */
	public static double getTariff( SQLiteDatabase db, int miles, double weight, boolean peak, Date tariffDate )
	{		
		String tableName = getEffectiveTableWithID( db, tariffDate, "[Tariff Effective Table]", "Tariff", "StartDate", "EndDate", "Peak", peak ? 1 : 0 );
		
		// Determine how to cap the miles and weight and start from there.
		double tariffTotal = 0;
		// Within both caps, a single band lookup at the actual miles and weight gives the whole
		// charge.
		if( weight <= 23999.0  && miles <= 3800 )
		{
			try
			{
				tariffTotal += executeScalarForDouble( db, tableName, "Total", "FromMiles <= ?1 AND ToMiles >= ?1 AND FromLBs <= ?2 AND toLBs >= ?2", Integer.toString( miles ), Double.toString( weight ) );
			}
			catch( NotFoundException ex )
			{			
			}			

		}
		else if( weight > 23999.0  && miles <= 3800 )
		{
			try
			{
				// Over the weight cap only: the base is priced at 23999 lb.
				tariffTotal += executeScalarForDouble( db, tableName, "Total", "FromMiles <= ?1 AND ToMiles >= ?1 AND FromLBs <= ?2 AND toLBs >= ?2", Integer.toString( miles ), "23999" );
			}
			catch( NotFoundException ex )
			{			
			}			
			
			try
			{				
				// Example: weight 25050 gives 1051 / 100 = 10.51, rounded up to 11 steps at the
				// 24000 lb row rate.
				double count = weight - 23999.0;
				count = Math.ceil( count  / 100.0) ;
				
				tariffTotal += count* executeScalarForDouble( db, tableName, "Total", "FromMiles <= ?1 AND ToMiles >= ?1 AND FromLBs = ?2", Integer.toString( miles ), "24000");
			}
			catch( NotFoundException ex )
			{			
			}			
		}
		else if( weight <= 23999.0  && miles > 3800 )
		{
			try
			{
				// Over the mileage cap only: the base comes from the band starting at 3701 miles,
				// at the actual weight.
				tariffTotal += executeScalarForDouble( db, tableName, "Total", "FromMiles = ?1 AND FromLBs <= ?2 AND toLBs >= ?2", "3701", Double.toString( weight ) );
			}
			catch( NotFoundException ex )
			{			
			}			
			
			try
			{				
				// Example: 3950 miles gives 150 / 100 = 1.5, rounded up to 2 steps at the
				// 3801-mile row rate.
				double count = ( miles - 3800 ) / 100.0;
				count = Math.ceil( count );
				tariffTotal += count* executeScalarForDouble( db, tableName, "Total", "FromMiles = ?1 AND FromLBs <= ?2 AND toLBs >= ?2", "3801", Double.toString( weight ));
			}
			catch( NotFoundException ex )
			{			
			}	
			
		}
		else
		{
			try
			{
				// Over both caps: the base is the 3701-mile row starting at 23500 lb, and weight
				// steps are then charged at the 3701/24000 rate.
				tariffTotal += executeScalarForDouble( db, tableName, "Total", "FromMiles = ?1 AND FromLBs = ?2", "3701", "23500" );
			}
			catch( NotFoundException ex )
			{			
			}			
			
			double count = ( weight - 23999.0 ) / 100.0;
			count = Math.ceil( count );
			try
			{			
				tariffTotal += count* executeScalarForDouble( db, tableName, "Total", "FromMiles = ?1 AND FromLBs = ?2", "3701", "24000" );
			}
			catch( NotFoundException ex )
			{			
			}			
			
			// Miles steps are charged once at the 3801/23999 rate here, and again below at the
			// 3801/24000 rate.
			count = ( miles - 3800 ) / 100.0;
			count = Math.ceil( count );
			
			try
			{			
				tariffTotal += count* executeScalarForDouble( db, tableName, "Total", "FromMiles = ?1 AND FromLBs = ?2", "3801", "23999" );
			}
			catch( NotFoundException ex )
			{			
			}
			try
			{			
				// This one rate is applied to both step counts. Example: 4000 miles and 24150 lb
				// give 2 mile steps, then ceil(1.51) = 2 weight steps. If this lookup fails,
				// neither amount is added.
				double multiplier = executeScalarForDouble( db, tableName, "Total", "FromMiles = ?1 AND FromLBs = ?2", "3801", "24000" );				
				tariffTotal += count * multiplier;
				count = ( weight - 23999.0 ) / 100.0;
				count = Math.ceil( count );
				tariffTotal += count * multiplier;
			}
			catch( NotFoundException ex )
			{			
			}			
		}
		
		return tariffTotal;

	}

	/**
	 * Returns the first row's single column as a double. A null where clause and null args read
	 * the whole table; zero rows throw NotFoundException naming the table and clause.
	 */
	public static double executeScalarForDouble( SQLiteDatabase db, String tableName, String columnName, String whereClause, String... selectionArgs ) throws NotFoundException
	{
		Cursor cursor = db.query( tableName, new String[] { columnName }, whereClause, selectionArgs, null, null, null );
		try
		{
			if( cursor.moveToNext() == false )
			{
				throw new NotFoundException( tableName + ", " + whereClause );
			}

			return cursor.getDouble( 0 );
		}
		finally
		{
			cursor.close();
		}
	}
	
	public static boolean tableExists( SQLiteDatabase db, String tableName )
	{
		// LOWER on both sides makes the name match case-insensitive; the result is true only when
		// exactly one table row matches.
		Cursor cursor = db.query( "sqlite_master", new String[] { "1" }, "type='table' AND LOWER(tbl_name) = ?1", new String[] { tableName.toLowerCase() }, null, null, null );
		try
		{
			return cursor.getCount() == 1;
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * Warehouse charge for a weight and schedule. Any NotFoundException keeps what was already
	 * assigned: 0 when the first lookup fails, or the tier price alone when only the excess rate
	 * is missing.
	 */
	public static double getMiniStorageChange( SQLiteDatabase db, double billableWeight, int schedule, Date tariffDate )
	{
		double value = 0.0;
		try
		{
			String tableName = getEffectiveTable( db, tariffDate, "[WH Effective Table]", "WHTable", "StartDate", "EndDate" );
			if( billableWeight <= 23999.0 )
			{				
				value =  executeScalarForDouble( db, tableName, "CostCWT", "FromWt <= ?1 AND ToWt >= ?1 AND Schedule = ?2", Double.toString( billableWeight ), Integer.toString( schedule ) );
			}
			else
			{
				value =  executeScalarForDouble( db, tableName, "CostCWT", "FromWt <= ?1 AND ToWt >= ?1 AND Schedule = ?2", "23999", Integer.toString( schedule ) ); // 1st tier price
				// The excess is not rounded up: 26000 lb gives (26000 - 24000) / 100 = 20 units of
				// the 24000 row's CostCWT.
				value += ( ( billableWeight - 24000 ) / 100.0 ) * executeScalarForDouble( db, tableName, "CostCWT", "Schedule = ? AND FromWt = ?", Integer.toString( schedule ), "24000" ); // excess weight price
			}
		}
		catch( NotFoundException ex )
		{
		}
		return value;
	}

	public static double getSITAddlTransRate( SQLiteDatabase db, int schedule, Date tariffDate )
	{
		try
		{
			// Reads PDSITB for the schedule from the accessorial table in force; no row gives 0.0.
			return executeScalarForDouble( db, getEffectiveTable( db, tariffDate, "[Acc Effective Table]", "AccTable", "StartDate", "EndDate" ), "PDSITB", "Schedule = ?", Integer.toString( schedule ) );
		}
		catch ( NotFoundException ex)
		{
			
		}
		
		return 0.0;
	}

	
	public static int getVanLineId( SQLiteDatabase pricingDb, SQLiteDatabase surveyDb )
	{
		try
		{
			// The value is read as a double and truncated to int by the cast.
			return (int) executeScalarForDouble( pricingDb, "DBVersion", "VanLineID", null, (String[]) null );
		}
		catch( NotFoundException ex )
		{
			// A missing row is printed, logged to the survey database, then rethrown.
			ex.printStackTrace();
			BusinessRules.logError( surveyDb, ex );
			throw ex;
		}
	}

	public static boolean doesVanlineSupportCRM( SQLiteDatabase db, int vanlineId )
	{
		// Returns false only when the CRMSettings table is absent; if the table exists but has no
		// row for the van line, NotFoundException is thrown.
		if( tableExists( db, "CRMSettings" ) == false )
		{
			return false;
		}

		StringBuilder sql = new StringBuilder();
		sql.append( "SELECT VanlineID" );
		sql.append( " FROM CRMSettings" );
		sql.append( " WHERE VanlineID = " + String.valueOf( vanlineId ) );

		Cursor cursor = db.rawQuery( sql.toString(), null );
		try
		{
			if( cursor.moveToNext() == false )
			{
				throw new NotFoundException( "CRMSettings" );
			}

			return true;
		}
		finally
		{
			cursor.close();
		}
	}

	public static String getCRMInstanceName( SQLiteDatabase db, int vanlineId )
	{
		// Joins each setting to CRMSystemTypes to return the system description. A missing table
		// gives an empty string, and no joined row throws NotFoundException.
		if( tableExists( db, "CRMSettings" ) == false )
		{
			return "";
		}

		StringBuilder sql = new StringBuilder();
		sql.append( "SELECT t.SystemDescription" );
		sql.append( " FROM CRMSettings s" );
		sql.append( " JOIN CRMSystemTypes t ON s.CRMSystemType = t.TypeID" );
		sql.append( " WHERE VanlineID = " + String.valueOf( vanlineId ) );

		Cursor cursor = db.rawQuery( sql.toString(), null );
		try
		{
			if( cursor.moveToNext() == false )
			{
				throw new NotFoundException( "CRMSettings, CRMSystemType" );
			}

			return cursor.getString( 0 );
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Get the CRM sync address from the settings table.
	 * 
	 * @param baseUrlIndex
	 *            The URL index, 0 = Dev URL, 1 = QA URL, 2 = Prod URL
	 * @param vanlineId
	 * @return the base URL field requested.
	 */
	public static String getCRMSyncAddress( SQLiteDatabase db, int baseUrlIndex, int vanlineId )
	{
		if( tableExists( db, "CRMSettings" ) == false )
		{
			return "";
		}

		String addressField = "";
		// 1 selects QA and 2 selects Prod; any other value, including 0 and negatives, falls to
		// Dev. Only these three literals reach the SELECT text.
		if( baseUrlIndex == 1 )
		{
			addressField = "QASyncAddress";
		}
		else if( baseUrlIndex == 2 )
		{
			addressField = "ProdSyncAddress";
		}
		else
		{
			addressField = "DevSyncAddress";
		}

		StringBuilder sql = new StringBuilder();
		sql.append( "SELECT " + addressField );
		sql.append( " FROM CRMSettings" );
		sql.append( " WHERE VanlineID = " + String.valueOf( vanlineId ) );

		Cursor cursor = db.rawQuery( sql.toString(), null );
		try
		{
			if( cursor.moveToNext() == false )
			{
				throw new NotFoundException( "CRMSettings, " + addressField );
			}

			return cursor.getString( 0 );
		}
		finally
		{
			cursor.close();
		}
	}
	
	public static String getRequiredSignaturesForNavItemID(int pvoItemId, int pricingMode, int loadType, int itemCat, String hacl)
	{
		// Opens its own read-only connection to Pricing.db under MMApplication.dbPath; each exit
		// path below closes it.
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		
		// Without the RequiredSignatures column there is nothing to look up, so an empty string is
		// returned before the van line is read.
		if(columnExists(sql, "PVOVanlines_Dynamic", "RequiredSignatures") == false)
		{
			sql.close();			
			return "";			
		}
		
		int vanlineid;
		try
		{
			vanlineid =  getVanLineId( sql, MMDatabaseHelper.getSurveyDb() );
		}
		catch( RuntimeException ex )
		{
			// The connection is closed before a failure from getVanLineId propagates.
			sql.close();
			throw ex;
		}

		// The hauling agent code is bound as an argument rather than spliced into the SQL text.
		String haulingAgentCode = String.valueOf( hacl );
		Cursor cursor = sql.rawQuery("SELECT RequiredSignatures FROM PVOVanlines_Dynamic " +
									 " WHERE RequiredSignatures IS NOT NULL" +
									 " AND IncludedPVOItem = " + Integer.toString( pvoItemId ) + 
									 " AND VanlineID IN(0," + Integer.toString( vanlineid ) + ") " +
									 ( AppFunctionality.disableHiddenReport() == true ?  " AND Hidden = 0 " : " ")+
									 " AND COALESCE(PricingMode," + String.valueOf( pricingMode ) + ") = " + String.valueOf( pricingMode ) +
									 " AND COALESCE(LoadType," + String.valueOf( loadType ) + ") = " + String.valueOf( loadType ) + 
									 " AND COALESCE(ItemCategory," + String.valueOf( itemCat ) + ") = " + String.valueOf( itemCat ) +
									 " AND COALESCE(HaulingAgentCode,?) = ? ", new String[] { haulingAgentCode, haulingAgentCode });
		try
		{
			if(cursor.moveToNext() == false)
			{
				return "";			
			}
			
			return cursor.getString( 0 );
		}		
		finally
		{
			cursor.close();
			sql.close();
		}	
		
	}
	
}
