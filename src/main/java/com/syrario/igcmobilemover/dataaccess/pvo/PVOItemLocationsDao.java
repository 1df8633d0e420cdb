/*
 * Lists location code and description pairs from PVOItemLocations, filtered by the condition
 * BaseDao builds for a customer. The pairs come either as a raw Cursor or as a list of
 * PVOItemLocations objects. getPVOItemLocations walks the cursor from getPVOItemLocationsCursor,
 * maps each row through createItemLocationFromCursor, then closes the cursor.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemLocations;

import java.util.ArrayList;
import java.util.List;

public class PVOItemLocationsDao extends BaseDao {

    public static final String TABLENAME = "PVOItemLocations";

    public static final String COLUMNNAME_ITEMLISTID = "ItemListID";
    public static final String COLUMNNAME_LOCATIONCODE = "LocationCode";
    public static final String COLUMNNAME_LOCATIONDESCRIPTION = "LocationDescription";
    public static final String COLUMNNAME_LANGUAGECODE = "LanguageCode";

    /**
     * Indexes follow the SELECT order, where the code, aliased as _id, comes first and the
     * description second.
     */
    public static final int COLUMN_LOCATIONCODE = 0;
    public static final int COLUMN_LOCATIONDESCRIPTION = 1;

    public static final String[] ALLCOLUMNS = { COLUMNNAME_LOCATIONCODE, COLUMNNAME_LOCATIONDESCRIPTION };

    /**
     * Returns the list ordered by code when bOrderByCode is true and by description otherwise. The
     * list is empty when nothing matches.
     */
    public static List<PVOItemLocations> getPVOItemLocations(SQLiteDatabase db, boolean bOrderByCode, long customerID)
    {
        List<PVOItemLocations> list = new ArrayList<PVOItemLocations>();

        Cursor cur = getPVOItemLocationsCursor(db, bOrderByCode, customerID);
        try {
            while(cur.moveToNext()) {
                list.add(createItemLocationFromCursor(cur));
            }
        }
        finally {
            cur.close();
        }

        return list;
    }

    /**
     * The caller owns the returned cursor and must close it. ORDER BY uses the real column name
     * because the alias applies only to the output.
     */
    public static Cursor getPVOItemLocationsCursor( SQLiteDatabase db, boolean bOrderByCode, long customerID )
    {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append(COLUMNNAME_LOCATIONCODE).append(" AS _id"); // Have to use alias of _id for cursor adapter
        sql.append(", ").append(COLUMNNAME_LOCATIONDESCRIPTION).append(" FROM ");
        // The condition comes from getLangAndListIDSelectByCustomerWithoutPrefixes for the
        // customer and is used unprefixed because only one table is read.
        sql.append(TABLENAME).append(" WHERE " + getLangAndListIDSelectByCustomerWithoutPrefixes(customerID));
        sql.append(" ORDER BY ").append(bOrderByCode ? COLUMNNAME_LOCATIONCODE : COLUMNNAME_LOCATIONDESCRIPTION);

        return db.rawQuery(sql.toString(), null);
    }

    private static PVOItemLocations createItemLocationFromCursor( Cursor cur )
    {
        PVOItemLocations newpi = new PVOItemLocations();
        // The code is read as a long and turned into its decimal text, so a stored 12 becomes
        // "12".
        newpi.setLocationCode( "" + cur.getLong( COLUMN_LOCATIONCODE ) );
        newpi.setLocationDescription( cur.getString( COLUMN_LOCATIONDESCRIPTION ) );
        return newpi;
    }
}
