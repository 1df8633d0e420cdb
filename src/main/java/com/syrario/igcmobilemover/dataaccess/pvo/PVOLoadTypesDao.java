/*
 * Reads the PVOLoadTypes lookup table of type ids and descriptions, either as a cursor or as a
 * list of PVOLoadTypes. It can also find a single type by its exact description. Both the list
 * read and the lookup map rows through createLoadTypesFromCursor, which reads the id at position 0
 * and the description at position 1.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVOLoadTypes;

import java.util.ArrayList;
import java.util.List;

public class PVOLoadTypesDao {
	
    public static final String TABLENAME = "PVOLoadTypes";
	  
    public static final String COLUMNNAME_LOADTYPEID = "LoadTypeID";
	public static final String COLUMNNAME_LOADDESCRIPTION = "LoadDescription";

    public static final int COLUMN_LOADTYPEID = 0;
    public static final int COLUMN_LOADDESCRIPTION = 1;

	public static final String[] ALLCOLUMNS = { COLUMNNAME_LOADTYPEID, COLUMNNAME_LOADDESCRIPTION };
	
	/**
	 * Walks the cursor from getPVOLoadTypesCursor and closes it afterwards. It returns an empty
	 * list when the table is empty.
	 */
	public static List<PVOLoadTypes> getLoadTypes(SQLiteDatabase db)
    {
       List<PVOLoadTypes> list = new ArrayList<PVOLoadTypes>();

       Cursor cur = getPVOLoadTypesCursor(db);
       try {
          while(cur.moveToNext()) {
              list.add(createLoadTypesFromCursor(cur));
          }
       }
       finally {
          cur.close();
       }

       return list;
    }
	
	 /**
	  * With no ORDER BY, the row order is left to SQLite. The caller owns the cursor and must
	  * close it.
	  */
	 public static Cursor getPVOLoadTypesCursor(SQLiteDatabase db)
	 {
	    StringBuilder sql = new StringBuilder();
	    sql.append("SELECT ").append(COLUMNNAME_LOADTYPEID).append(" AS _id"); // Have to use alias of _id for cursor adapter
	    sql.append(", ").append(COLUMNNAME_LOADDESCRIPTION);
	    sql.append(" FROM ").append(TABLENAME);

	    return db.rawQuery(sql.toString(), null);
	 }
	 
	 /**
	  * Matches the description exactly and returns the first matching row, or null when none
	  * matches.
	  */
	 public static PVOLoadTypes getPVOLoadTypeFromDescriptiong( SQLiteDatabase db, String loadDescription )
     {
         Cursor cur = db.query( TABLENAME, ALLCOLUMNS, COLUMNNAME_LOADDESCRIPTION + " = ?", new String[] { loadDescription }, null, null, null );
         try {
             if ( !cur.moveToNext() ) {
                 return null;
             }
             return createLoadTypesFromCursor( cur );
         }
         finally {
            cur.close();
         }
     }
	 
	 /**
	  * The positions fit both the aliased select and ALLCOLUMNS, since both put the id first.
	  */
	 private static PVOLoadTypes createLoadTypesFromCursor(Cursor cur)
	 {
	    PVOLoadTypes newloadTypes = new PVOLoadTypes();
	    newloadTypes.setloadTypeID( cur.getLong( PVOLoadTypesDao.COLUMN_LOADTYPEID ) );
	    newloadTypes.setloadTypeDescriptiong( cur.getString( PVOLoadTypesDao.COLUMN_LOADDESCRIPTION ) );
	    return newloadTypes;
	 }

}
