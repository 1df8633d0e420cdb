/*
 * Reads and writes rows of the PVOInventoryItemComments table, where each row holds a comment text
 * and a numeric comment type for one PVO item id. Saving works as an upsert: saveItemComment
 * counts the existing rows for the item and type, then calls updateItemComment or
 * insertItemComment, and both of those build their values through getCustomerNoteValues. Reads
 * turn each cursor row into an object through populatPVOItemComment, which reads columns by
 * position, so ALLCOLUMNS must stay in the order that COLUMN_COMMENTS and COLUMN_COMMENTTYPE give.
 * Rows can be deleted per item, per item and type, or for every item in a customer's loads found
 * through PVOLoadDao.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemComment;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;

import java.util.ArrayList;
import java.util.List;

public class PVOItemCommentsDao extends BaseDao {
  public static final String TABLENAME = "PVOInventoryItemComments";
  public static final String COLUMNNAME_COMMENTS = "Comments";
  public static final String COLUMNNAME_COMMENTTYPE = "CommentType";

  public static final String COLUMNNAME_PVOITEMID = "PVOItemID";

  /**
   * Positions inside ALLCOLUMNS that populatPVOItemComment reads by index, so reordering
   * ALLCOLUMNS means changing these too.
   */
  public static final int COLUMN_COMMENTS = 0;
  public static final int COLUMN_COMMENTTYPE = 1;
  public static final int ORIGIN = 0;
  public static final int DELIVERY = 1;

  /**
   * PVOItemID is filtered on but not fetched, so the comment objects built from these columns
   * carry no item id.
   */
  public static final String[] ALLCOLUMNS = { COLUMNNAME_COMMENTS, COLUMNNAME_COMMENTTYPE };

  public PVOItemCommentsDao()
  {
  }
  
  /**
   * Returns every comment row for the item, in whatever order SQLite yields because there is no
   * ORDER BY. It returns an empty list when the item has none, and a null db throws before any
   * query runs.
   */
  public static List<PVOItemComment> getAllPVOItemCommentsForItem(SQLiteDatabase db, long pvoItemId)
  {
	  
	  if(db==null)
		  throw new NullPointerException();

	  List<PVOItemComment> ret = new ArrayList<PVOItemComment>();
	  
	  Cursor cur = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_PVOITEMID + " = ?", new String[] { Long.toString(pvoItemId) }, null, null, null);
	  try {
		  while(cur.moveToNext()) {
			  ret.add(populatPVOItemComment(cur));
		  }
	  }
	  finally {
		  // The finally block closes the cursor even when mapping a row throws part-way through
		  // the loop.
		  cur.close();
	  }
	  
	  return ret;
	  
  }
  
  /**
   * Returns the first row that matches both item and type, or null when none matches. If duplicate
   * rows exist, only the first cursor row is used.
   */
  public static PVOItemComment getPVOItemCommentByType(SQLiteDatabase db, long pvoItemId,
											  final int commentType)
 {
	 if(db==null)
		 throw new NullPointerException();

	 PVOItemComment ret = null;
	 
	 Cursor cur = db.query( TABLENAME, ALLCOLUMNS, 
					   COLUMNNAME_PVOITEMID + " = ? AND " + COLUMNNAME_COMMENTTYPE + " = ?",
					   new String [] { Long.toString( pvoItemId ), Integer.toString( commentType ) },
					   null, null, null);
	 try{
	     if( cur.moveToFirst() ) {
		  	 ret = populatPVOItemComment( cur );
	     }
	 }
	 finally{
	     cur.close();
	 }
	 
	 return ret;
  }
  
  /**
   * Upsert keyed on item id and comment type. For example, item 42 with type 1 and one existing
   * row gives a count of 1, so the row is updated; with no existing row a new one is inserted. A
   * null comment is rejected before any query runs.
   */
  public static void saveItemComment( SQLiteDatabase db, String comments, int commentType, long pvoItemId )
  {

	  if ( comments == null )
		  throw new IllegalArgumentException("comment cannot be null." );
	  
	  // The ids come from Long.toString and Integer.toString, so only numeric literals are
	  // concatenated into the SQL.
	  Cursor cur = db.rawQuery( "SELECT COUNT(*) FROM " + TABLENAME + " WHERE " + COLUMNNAME_PVOITEMID +
								" = " + Long.toString( pvoItemId ) + " AND " + COLUMNNAME_COMMENTTYPE +
								" = " + Integer.toString( commentType), null );
	  
	  boolean foundIt = false;
	  try{
		  if ( cur.moveToNext() )
		  {
			  // COUNT(*) always yields one row, and a value above zero means at least one matching
			  // comment exists.
			  foundIt = cur.getInt(0) > 0;
		  }
	  }
	  finally{
		  cur.close();
	  }
	  
	  try {
		  // The update rewrites every row that matches item and type. The insert uses
		  // insertOrThrow, so a failed insert surfaces as an SQLException.
		  if( foundIt )
		  {
			  updateItemComment( db, comments, commentType, pvoItemId );
		  }
		  else
		  {
			  insertItemComment( db, comments, commentType, pvoItemId );
		  }
	  }
	  finally {
		  cur.close();
	  }
   }
  
  
  private static void insertItemComment( SQLiteDatabase db, String comments, int commentType, long pvoItemId )
  {
	  db.insertOrThrow(TABLENAME, null, getCustomerNoteValues(comments, commentType, pvoItemId));
  }

  /**
   * Removes every comment type for the item and returns true when at least one row was deleted.
   */
  public static boolean deletePVOInventoryItemComment( SQLiteDatabase db, long pvoItemID )
  {
      if ( db == null )
          throw new NullPointerException();

      return db.delete( TABLENAME, COLUMNNAME_PVOITEMID + " = ?", new String[] { Long.toString(pvoItemID) } ) > 0;
  }

  /**
   * Removes only the given type for the item and returns true when a row was deleted.
   */
  public static boolean deletePVOInventoryItemComment( SQLiteDatabase db, long pvoItemID, final int commentType )
  {
      return db.delete( TABLENAME, COLUMNNAME_PVOITEMID + " = ? AND " + COLUMNNAME_COMMENTTYPE + " = ?",
                        new String[] { String.valueOf( pvoItemID ),
                                       String.valueOf( commentType ) } ) > 0;
  }

  /**
   * Loads the customer's loads with excludeLocationsType -1, so no location filter applies. For
   * each load it deletes the comments whose item belongs to that load. It returns true whatever
   * the number of rows deleted, including when the customer has no loads.
   */
  public static boolean deletePVOInventoryItemCommentForCustomer(SQLiteDatabase db, long customerID)
  {
      if ( db == null )
          throw new NullPointerException();

      List<PVOLoad> list = PVOLoadDao.getPVOLoads( db, customerID, -1 );

      String sql;
      for ( PVOLoad load : list )
      {
          // The subquery picks the item ids in PVOInventoryItems that carry this load's PVOLoadID.
          sql = "DELETE FROM " + TABLENAME + " WHERE " + COLUMNNAME_PVOITEMID + " IN (SELECT " +
                  "PVOItemID FROM " +
                  "PVOInventoryItems WHERE " + PVOLoadDao.COLUMNNAME_PVOLOADID + " = " +
                  Long.toString( load.getId() ) + ")";

          db.execSQL( sql );
      }

      return true;
  }

    /**
     * Returns true if any item whose PVOInventoryContentId equals contentID has non-blank comment
     * text. COALESCE turns a null comment into an empty string and TRIM drops spaces, so a comment
     * of "  " has length 0 and is not counted.
     */
    public static boolean isPVOInventoryCartonContentDetail( SQLiteDatabase db, long contentID )
    {
        if ( db == null )
            throw new NullPointerException();

        String sql = "SELECT COUNT(*) FROM " + TABLENAME + " WHERE " + COLUMNNAME_PVOITEMID	+ " IN ";
        sql += "(SELECT PVOItemID FROM " +
                "PVOInventoryItems WHERE ";
        sql += "PVOInventoryContentId = ?)";
        sql += "AND (LENGTH(TRIM(COALESCE(" + COLUMNNAME_COMMENTS + ",''))) > 0)";

        Cursor cur = db.rawQuery( sql, new String[] { Long.toString( contentID ) });

        try{
            if ( cur.moveToNext() )
            {
                return cur.getInt(0) > 0;
            }
        }
        finally{
            cur.close();
        }

        return false;
    }

    /**
     * Follows two levels of lookup: from the given pvoItemID to its content ids in
     * PVOInventoryCartonContents, then to the items that carry any of those content ids, then to
     * their comments. It counts only the comments with non-blank text and returns 0 if the cursor
     * yields no row.
     */
    public static int getPVOInventoryCartonContentDetailCount(SQLiteDatabase db, long pvoItemID )
    {
        if ( db == null )
            throw new NullPointerException();

        String sql = "SELECT COUNT(*) FROM " + TABLENAME + " WHERE " + COLUMNNAME_PVOITEMID	+ " IN ";
        sql += "(SELECT PVOItemID FROM " +
                "PVOInventoryItems WHERE ";
        sql += "PVOInventoryContentId IN ";
        sql += "(SELECT PVOInventoryContentId FROM ";
        sql += "PVOInventoryCartonContents WHERE ";
        sql += "PVOItemID = ?))";
        sql += "AND (LENGTH(TRIM(COALESCE(" + COLUMNNAME_COMMENTS + ",''))) > 0)";

        Cursor cur = db.rawQuery( sql, new String[] { Long.toString( pvoItemID ) });

        try{
            if ( cur.moveToNext() )
            {
                return cur.getInt(0);
            }
        }
        finally{
            cur.close();
        }

        return 0;
    }

  /**
   * Writes all three columns, with the item id and type unchanged, onto every row that matches the
   * item and type.
   */
  private static void updateItemComment( SQLiteDatabase db, String comments, int commentType, long pvoItemId )
  {
	  db.update(TABLENAME, getCustomerNoteValues(comments, commentType, pvoItemId), COLUMNNAME_PVOITEMID + " = ? AND " + COLUMNNAME_COMMENTTYPE + " = ?",
			  new String[] { Long.toString( pvoItemId ), Integer.toString( commentType ) });
  }
  
  /**
   * Shared by insert and update, so every inserted row always carries its item id and type along
   * with the text.
   */
  private static ContentValues getCustomerNoteValues( String comments, int commentType, long pvoItemId )
  {
	  ContentValues cv = new ContentValues();
	  cv.put( COLUMNNAME_COMMENTS, comments );
	  cv.put( COLUMNNAME_COMMENTTYPE, commentType );
	  cv.put( COLUMNNAME_PVOITEMID, pvoItemId );
	  return cv;
  }
  
  /**
   * Sets only the text and the type, reading the columns by the positions ALLCOLUMNS defines.
   */
  private static PVOItemComment populatPVOItemComment( Cursor cur )
  {
	  PVOItemComment newpi = new PVOItemComment();
	  newpi.setComment( cur.getString( PVOItemCommentsDao.COLUMN_COMMENTS ) );
	  newpi.setCommentType( cur.getInt(PVOItemCommentsDao.COLUMN_COMMENTTYPE ) );
	  return newpi;
  }
  
}
