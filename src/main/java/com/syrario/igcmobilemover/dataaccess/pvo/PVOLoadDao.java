/*
 * Reads and writes rows of PVOInventoryLoads, each tying a customer to a location. The selects
 * built by getPVOLoadSelect join PVOLocations for the description and the selection flag, and
 * compute ItemCount in a subquery. createPVOLoadFromCursor reads eight columns by position, so any
 * query feeding it must return them in COLUMN_ order. The list methods wrap the cursor methods and
 * close the cursor, while the cursor methods leave closing to the caller. deletePVOLoads removes
 * each load's items and unload links before the load row.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;

import java.util.ArrayList;
import java.util.List;

public class PVOLoadDao extends BaseDao {

  public static final String TABLENAME = "PVOInventoryLoads";

  public static final String COLUMNNAME_PVOLOADID = "PVOLoadID";
  public static final String COLUMNNAME_CUSTOMERID = "CustomerID";
  public static final String COLUMNNAME_PVOLOCATIONID = "PVOLocationID";
  public static final String COLUMNNAME_LOCATIONID = "LocationID";
  public static final String COLUMNNAME_RECEIVEDFROMPVOLOCATIONID = "ReceivedFromPVOLocationID";

  /**
   * Positions 0 to 4 match both ALLCOLUMNS and the joined selects.
   */
  public static final int COLUMN_PVOLOADID = 0;
  public static final int COLUMN_CUSTOMERID = 1;
  public static final int COLUMN_PVOLOCATIONID = 2;
  public static final int COLUMN_LOCATIONID = 3;
  public static final int COLUMN_RECEIVEDFROMPVOLOCATIONID = 4;

  /**
   * Positions 5 to 7 exist only in the joined selects: the location description, the selection
   * flag and ItemCount.
   */
  private static final int COLUMN_LOCATIONDESCRIP = 5;
  private static final int COLUMN_REQUIRESELECTION = 6;
  private static final int COLUMN_ITEMCOUNT = 7;

  public static final String[] ALLCOLUMNS = { COLUMNNAME_PVOLOADID, COLUMNNAME_CUSTOMERID, COLUMNNAME_PVOLOCATIONID, COLUMNNAME_LOCATIONID, COLUMNNAME_RECEIVEDFROMPVOLOCATIONID };

  public PVOLoadDao() {
  }
	
  /**
   * With excludeLocationsType -1 or 2 every load is kept, and any other non-negative value drops
   * loads whose PVOLocationID is 7. An exception while mapping rows is printed and the rows read
   * so far are returned.
   */
  public static List<PVOLoad> getPVOLoads(SQLiteDatabase db, long customerID, int excludeLocationsType)
  {
      List<PVOLoad> list = new ArrayList<PVOLoad>();

      Cursor cur = getPVOLoadsCursor(db, customerID, excludeLocationsType);
      try {
          while(cur.moveToNext()) {
              list.add(createPVOLoadFromCursor(cur));
          }
      }
      catch ( Exception e )
      {
          e.printStackTrace();
      }
      finally {
          cur.close();
      }

      return list;
  }

  /**
   * Returns null when no load has that id, and also when mapping throws, because that exception is
   * caught and ignored.
   */
  public static PVOLoad getPVOLoad( SQLiteDatabase db, long pvoLoadID )
  {
      Cursor cur = getPVOLoadCursorForPVOLoadId( db, pvoLoadID );

      PVOLoad ret = null;

      try
      {
          if ( cur.moveToNext() )
          {
              ret = createPVOLoadFromCursor( cur );
          }
      }
      catch ( Exception e )
      {
      }
      finally
      {
          cur.close();
      }

      return ret;
  }

  /**
   * Counts the loads stored for the customer and returns 0 when there are none.
   */
  public static int getCountOfPVOLoads( SQLiteDatabase db, long customerID )
  {
      int ret = 0;

      Cursor cur = null;

      try{
        cur = db.rawQuery( "SELECT COUNT(*) FROM " + TABLENAME + " WHERE " + COLUMNNAME_CUSTOMERID +
                             " = " + Long.toString(customerID), null );
        if ( cur.moveToNext() )
        {
            ret = cur.getInt(0);
        }
      }
      finally {
        if(cur != null) cur.close();
      }

      return ret;
  }

  /**
   * Returns 0 when no load has the given id.
   */
  public static long getCustomerForLoad( SQLiteDatabase db, long pvoLoadID )
  {
      long ret = 0;

      Cursor cur = null;

      try{
          cur = db.rawQuery( "SELECT " + COLUMNNAME_CUSTOMERID + " FROM " + TABLENAME + " WHERE " +
                                           COLUMNNAME_PVOLOADID + " = " + pvoLoadID, null );

          if ( cur.moveToNext() )
          {
              ret = cur.getLong( 0 );
          }
      }
      finally {
          if(cur != null) cur.close();
      }

      return ret;
  }

  /**
   * The ItemCount subquery counts non-deleted items whose Items and ItemDescription rows pass the
   * language and list condition. A customerID above 0 picks the customer-based condition, while
   * -1, and also 0, fall back to the pvoLoadID condition. The LEFT JOIN keeps loads that have no
   * PVOLocations row, and the trailing space lets WHERE be appended.
   */
  private static String getPVOLoadSelect( long customerID, long pvoLoadID )
  {
      return 	"SELECT L.PVOLoadID as _id, " +
                  "L." + COLUMNNAME_CUSTOMERID + ", " +
                  "L." + COLUMNNAME_PVOLOCATIONID + ", " +
                  "L." + COLUMNNAME_LOCATIONID + " ," +
                  "L." + COLUMNNAME_RECEIVEDFROMPVOLOCATIONID + ", " +
                  "P.LocationDescription, " +
                  "P.RequiresLocationSelection , " +
                  " (SELECT COUNT(*) FROM PVOInventoryItems II " +
                  " INNER JOIN Items I ON II.ItemID = I.ItemID " +
                  " INNER JOIN ItemDescription D ON I.ItemID = D.ItemID" +
                  " WHERE II.PVOLoadID = " + "L." + COLUMNNAME_PVOLOADID +
                  " AND II.ItemIsDeleted = 0 " +
                  " AND " + (customerID > 0 ?

                  getLangAndListIDSelectByCustomerID( customerID, "I", "D" ) :
                  getLangAndListIDSelectByPVOLoadID( pvoLoadID, "I", "D" ))

                  +
                  ") AS ItemCount " +
                  "FROM " + TABLENAME + " L " +
                  " LEFT JOIN PVOLocations P ON P.LocationID = L." + COLUMNNAME_PVOLOCATIONID + ' ';
  }

  /**
   * Passes customerID -1 so that the ItemCount condition is built from the load id. The caller
   * must close the cursor.
   */
  public static Cursor getPVOLoadCursorForPVOLoadId( SQLiteDatabase db, long pvoLoadID )
  {
      String query = getPVOLoadSelect( -1, pvoLoadID ) + " WHERE " + "L." + COLUMNNAME_PVOLOADID + " = ?";
      return db.rawQuery( query.toString(), new String[] { String.valueOf( pvoLoadID ) } );
  }

  /**
   * The WHERE and ORDER BY text is built first and then prefixed with the select. The single
   * placeholder binds customerID. For example, excludeLocationsType 0 adds the filter on
   * PVOLocationID 7, while -1 or 2 do not.
   */
  public static Cursor getPVOLoadsCursor( SQLiteDatabase db, long customerID, int excludeLocationsType )
  {
      StringBuilder query = new StringBuilder( " WHERE L." +  COLUMNNAME_CUSTOMERID + " = ?" );

      if ( excludeLocationsType >= 0 && excludeLocationsType != 2 )
          query.append( " AND L." + COLUMNNAME_PVOLOCATIONID + " != 7" );

      query.append( " ORDER BY " + "L." + COLUMNNAME_PVOLOADID );

      // The select gets pvoLoadID -1, so the load-id condition is only used if customerID is 0 or
      // below.
      query = new StringBuilder( getPVOLoadSelect( customerID, -1 ) + query );

      return db.rawQuery( query.toString(), new String[] { String.valueOf( customerID ) } );
  }

  /**
   * Same contract as getPVOLoads, but it reads from getPVOLoadsWithoutUnloadCursor.
   */
  public static List<PVOLoad> getPVOLoadsWithoutUnloads(SQLiteDatabase db, long customerID, int excludeLocationsType)
  {
      List<PVOLoad> list = new ArrayList<PVOLoad>();

      Cursor cur = getPVOLoadsWithoutUnloadCursor(db, customerID, excludeLocationsType);
      try {
          while(cur.moveToNext()) {
              list.add(createPVOLoadFromCursor(cur));
          }
      }
      catch ( Exception e )
      {
          e.printStackTrace();
      }
      finally {
          cur.close();
      }

      return list;
  }

  /**
   * Returns the same eight columns, but ItemCount counts every non-deleted item of the load
   * without joining Items or ItemDescription. The caller closes the cursor.
   */
  public static Cursor getPVOLoadsWithoutUnloadCursor( SQLiteDatabase db, long customerID, int excludeLocationsType )
  {
      StringBuilder query = new StringBuilder(
              "SELECT L.PVOLoadID as _id, " +
                      "L." + COLUMNNAME_CUSTOMERID + ", " +
                      "L." + COLUMNNAME_PVOLOCATIONID + ", " +
                      "L." + COLUMNNAME_LOCATIONID + " ," +
                      "L." + COLUMNNAME_RECEIVEDFROMPVOLOCATIONID + ", " +
                      "P.LocationDescription, " +
                      "P.RequiresLocationSelection , " +
                      "(SELECT COUNT(*) FROM PVOInventoryItems I " +
                      "WHERE I.PVOLoadID = " + "L." + COLUMNNAME_PVOLOADID +
                      " AND I.ItemIsDeleted = 0) AS ItemCount " +
                      "FROM " + TABLENAME + " L " ) ;
      query.append( "LEFT JOIN PVOLocations P ON P.LocationID = L." + COLUMNNAME_PVOLOCATIONID + ' ' );
      // Together with the IS NULL test, this outer join keeps only the loads that have no row in
      // PVOInventoryUnloadLoadXref.
      query.append( "left outer join PVOInventoryUnloadLoadXref x on L.PVOLoadID = x.PVOLoadID " );
      query.append( "WHERE L." + COLUMNNAME_CUSTOMERID + " = " + Long.toString( customerID ) + " and x.PVOLoadID is null" );

      if ( excludeLocationsType >= 0 && excludeLocationsType != 2 )
          query.append( " AND L." + COLUMNNAME_PVOLOCATIONID + " != 7" );

      query.append( " ORDER BY " + "L." + COLUMNNAME_PVOLOADID );

      return db.rawQuery( query.toString(), null );
  }

  /**
   * For each load, in every location, it deletes the items, then the unload links, then the load
   * row itself.
   */
  public static void deletePVOLoads( SQLiteDatabase db, long customerID )
  {
      List<PVOLoad> list = getPVOLoads( db, customerID, -1 );
      for( PVOLoad load : list )
      {
          PVOInventoryItemsDao.deletePVOInventoryItemsByPVOLoadID( db, load.getId() );
          PVOUnloadXrefDao.deleteUnloadToLoadXRefByLoadId( db, load.getId() );
          db.delete(TABLENAME, COLUMNNAME_PVOLOADID + " = ?", new String[] { Long.toString(load.getId()) });
      }
  }

  /**
   * Returns true when any load references the location id, judged by the cursor's row count.
   */
  public static boolean hasPVOLoadWithLocation( SQLiteDatabase db, long locationID )
  {
      Cursor cur = db.query( TABLENAME, ALLCOLUMNS, COLUMNNAME_LOCATIONID + " = ?", new String[] { Long.toString( locationID ) }, null, null, null );
      try {
          return cur.getCount() > 0;
      }
      finally {
          cur.close();
      }
  }

  /**
   * Stores the row id that the database assigns into the given load object.
   */
  public static boolean insertLocationToPVOLoad(SQLiteDatabase db, PVOLoad pvoLoad)
  {
	  pvoLoad.setId(db.insertOrThrow(TABLENAME, null, getPVOInvDataValues(pvoLoad)));
	  return pvoLoad.getId() != -1;
  }

  /**
   * Changes only ReceivedFromPVOLocationId and returns true when a row was updated.
   */
  public static boolean updatePVOLoadReceivedFromType( SQLiteDatabase db, long pvoLoadId, int pvoLocationId )
  {
      ContentValues cv = new ContentValues();
      cv.put(COLUMNNAME_RECEIVEDFROMPVOLOCATIONID, pvoLocationId);

      return db.update(TABLENAME, cv, COLUMNNAME_PVOLOADID + " =  ? ", new String[] { String.valueOf( pvoLoadId )}) > 0;
  }

  /**
   * PVOLoadID is left out so that the database assigns it on insert.
   */
  private static ContentValues getPVOInvDataValues( PVOLoad pvoLoad )
  {
	  ContentValues cv = new ContentValues();
	  cv.put( COLUMNNAME_CUSTOMERID, pvoLoad.getCustomerId() );
	  cv.put( COLUMNNAME_LOCATIONID, pvoLoad.getLocationId() );
	  cv.put( COLUMNNAME_PVOLOCATIONID, pvoLoad.getPvoLocationId() );
      cv.put( COLUMNNAME_RECEIVEDFROMPVOLOCATIONID, pvoLoad.getReceivedFromPVOLocationId() );
	  return cv;
  }

  /**
   * Only a RequiresLocationSelection value of 1 counts as true. Every load read back here is
   * marked as not new.
   */
  private static PVOLoad createPVOLoadFromCursor( Cursor cur )
  {
      PVOLoad newload = new PVOLoad();
      newload.setId( cur.getLong( COLUMN_PVOLOADID ) );
      newload.setCustomerId( cur.getLong( COLUMN_CUSTOMERID ) );
      newload.setPvoLocationId( cur.getLong( COLUMN_PVOLOCATIONID ) );
      newload.setLocationId( cur.getLong( COLUMN_LOCATIONID ) );
      newload.setReceivedFromPVOLocationId( cur.getLong( COLUMN_RECEIVEDFROMPVOLOCATIONID ) );
      newload.setLocationTypeName( cur.getString( COLUMN_LOCATIONDESCRIP ) );
      newload.setLocationSelectionRequired( cur.getInt( COLUMN_REQUIRESELECTION ) == 1 );
      newload.setItemCount( cur.getInt( COLUMN_ITEMCOUNT ) );
      newload.setNewFlag( false );
      return newload;
  }
}
