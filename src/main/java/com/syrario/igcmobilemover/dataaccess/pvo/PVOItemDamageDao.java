/*
 * Lists damage code and description pairs from PVOItemDamage, filtered by the condition BaseDao
 * builds for a customer. The pairs come either as a raw Cursor or as a list of PVOItemDamage
 * objects. getPVOItemDamages walks the cursor from getPVOItemDamageCursor, maps each row through
 * createItemDamageFromCursor, then closes the cursor.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemDamage;

import java.util.ArrayList;
import java.util.List;

public class PVOItemDamageDao extends BaseDao {

    public static final String TABLENAME = "PVOItemDamage";

    public static final String COLUMNNAME_ITEMLISTID = "ItemListID";
    public static final String COLUMNNAME_DAMAGECODE = "DamageCode";
    public static final String COLUMNNAME_DAMAGEDESCRIPTION = "DamageDescription";
    public static final String COLUMNNAME_LANGUAGECODE = "LanguageCode";

    /**
     * Indexes follow the SELECT order, where the code, aliased as _id, comes first and the
     * description second.
     */
    public static final int COLUMN_DAMAGECODE = 0;
    public static final int COLUMN_DAMAGEDESCRIPTION = 1;


    public static final String[] ALLCOLUMNS = { COLUMNNAME_DAMAGECODE, COLUMNNAME_DAMAGEDESCRIPTION };

    /**
     * Returns the list sorted by code when bOrderByCode is true and by description otherwise. The
     * list is empty when no rows match.
     */
    public static List<PVOItemDamage> getPVOItemDamages(SQLiteDatabase db, boolean bOrderByCode, long customerID)
    {
        List<PVOItemDamage> list = new ArrayList<PVOItemDamage>();

        Cursor cur = getPVOItemDamageCursor(db, bOrderByCode, customerID);
        try {
            while(cur.moveToNext()) {
                list.add(createItemDamageFromCursor(cur));
            }
        }
        finally {
            cur.close();
        }

        return list;
    }

    /**
     * The caller owns the returned cursor and must close it. The columns are selected by name in
     * the same order that the COLUMN_ indexes assume.
     */
    public static Cursor getPVOItemDamageCursor( SQLiteDatabase db, boolean bOrderByCode, long customerID )
    {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append(COLUMNNAME_DAMAGECODE).append(" AS _id"); // Have to use alias of _id for cursor adapter
        sql.append(", ").append(COLUMNNAME_DAMAGEDESCRIPTION).append(" FROM ");
        // The condition comes from getLangAndListIDSelectByCustomerWithoutPrefixes for the
        // customer and is used unprefixed because the query reads one table with no alias.
        sql.append(TABLENAME).append(" WHERE " + getLangAndListIDSelectByCustomerWithoutPrefixes(customerID));
        sql.append(" ORDER BY ").append(bOrderByCode ? COLUMNNAME_DAMAGECODE : COLUMNNAME_DAMAGEDESCRIPTION);

        return db.rawQuery(sql.toString(), null);
    }

    /**
     * Reads the damage code as text by position 0, which is the _id alias.
     */
    private static PVOItemDamage createItemDamageFromCursor( Cursor cur )
    {
        PVOItemDamage newpi = new PVOItemDamage();
        newpi.setDamageCode( cur.getString( COLUMN_DAMAGECODE ) );
        newpi.setDamageDescription( cur.getString( COLUMN_DAMAGEDESCRIPTION ) );
        return newpi;
    }
}
