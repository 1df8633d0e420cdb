/*
 * Manages PVOCartonContents, a list of carton content descriptions. Every query is limited to one
 * language and item list by getLangAndListIDSelectByCustomerWithoutPrefixes. The cursor methods
 * alias the ID as _id, the column name Android's CursorAdapter expects. The list methods walk
 * those same cursors, reading the ID at index 0 and the description at index 1 into
 * PVOCartonContents objects. The Hidden and Favorite flags are 0/1 columns set through plain
 * updates. New entries take the current highest ID plus one.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOCartonContents;
import com.syrario.igcmobilemover.exceptions.PVODatabaseInsertException;

import java.util.ArrayList;
import java.util.List;

public class PVOCartonContentsDao extends BaseDao {
    public static final String TABLENAME = "PVOCartonContents";
    public static final String COLUMNNAME_CARTONCONTENTSID = "CartonContentID";
    public static final String COLUMNNAME_CONTENTDESCRIPTION = "ContentDescription";
    public static final String COLUMNNAME_HIDDEN = "Hidden";
    public static final String COLUMNNAME_LANGUAGECODE = "LanguageCode";
    public static final String COLUMNNAME_ITEMLISTID = "ItemListID";
    public static final String COLUMNNAME_FAVORITE = "Favorite";
    public static final int COLUMN_CARTONCONTENTSID = 0;
    public static final int COLUMN_CONTENTDESCRIPTION = 1;
    public static final int COLUMN_HIDDEN = 2;
    public static final int COLUMN_LANGUAGECODE = 3;
    public static final int COLUMN_ITEMLISTID = 4;
    public static final int COLUMN_FAVORITE = 5;
    /**
     * ALLCOLUMNS lists five columns and leaves out Favorite. Queries built on it therefore do not
     * return Favorite, and getPVOCartonContent reads the description by column name.
     */
    public static final String[] ALLCOLUMNS = new String[]{
        COLUMNNAME_CARTONCONTENTSID, COLUMNNAME_CONTENTDESCRIPTION, COLUMNNAME_HIDDEN, COLUMNNAME_LANGUAGECODE, COLUMNNAME_ITEMLISTID
    };

    public static Cursor getCartonContentsForHiding(SQLiteDatabase db, boolean getHiddens, long custID) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT " + COLUMNNAME_CARTONCONTENTSID + " AS _id, ");
        // When hidden rows are requested, hidden descriptions get a suffix, so a hidden "Books"
        // becomes "Books - (hidden)". The result is aliased back to ContentDescription, so callers
        // still find it at index 1 and the ORDER BY still uses it.
        String string = COLUMNNAME_CONTENTDESCRIPTION + (getHiddens ? " || CASE WHEN " + COLUMNNAME_HIDDEN + " = 1 THEN ' - (hidden)' ELSE '' END AS " + COLUMNNAME_CONTENTDESCRIPTION : "");
        sql.append(string);
        sql.append(", " + COLUMNNAME_HIDDEN + " FROM " + TABLENAME + " ");
        // The selected columns are _id, description and Hidden, at indexes 0, 1 and 2, which
        // getCartonContentsForHidingList reads.
        sql.append(" WHERE " + PVOCartonContentsDao.getLangAndListIDSelectByCustomerWithoutPrefixes(custID));
        // Hidden rows are dropped in SQL here. The list method also checks the flag per row.
        if (!getHiddens) {
            sql.append("AND " + COLUMNNAME_HIDDEN + " != 1 ");
        }
        sql.append("ORDER BY " + COLUMNNAME_CONTENTDESCRIPTION + " COLLATE NOCASE");
        return db.rawQuery(sql.toString(), null);
    }

    /**
     * Returns true when at least one row was updated. An unknown ID gives false.
     */
    public static boolean makeFavorite(SQLiteDatabase db, boolean favorite, long cartonContentsID) {
        if (db == null) {
            throw new NullPointerException();
        }
        ContentValues columnValues2 = new ContentValues();
        columnValues2.put(COLUMNNAME_FAVORITE, favorite ? 1 : 0);
        return db.update(TABLENAME, columnValues2, "CartonContentID = ?", new String[]{Long.toString(cartonContentsID)}) > 0;
    }

    public static List<PVOCartonContents> getCartonContentsForHidingList(SQLiteDatabase db, boolean getHiddens, long custID) {
        ArrayList<PVOCartonContents> ccList = new ArrayList<PVOCartonContents>();
        Cursor pvoCartonContentsCursor = PVOCartonContentsDao.getCartonContentsForHiding(db, getHiddens, custID);
        try {
            while (pvoCartonContentsCursor.moveToNext()) {
                PVOCartonContents cc = new PVOCartonContents();
                cc.setCartonContentID(pvoCartonContentsCursor.getLong(0));
                cc.setCartonContentDescription(pvoCartonContentsCursor.getString(1));
                // Rows with Hidden = 1 reach the list only when getHiddens asks for them.
                if (!getHiddens && pvoCartonContentsCursor.getInt(2) == 1) continue;
                ccList.add(cc);
            }
        }
        finally {
            if (pvoCartonContentsCursor != null) {
                pvoCartonContentsCursor.close();
            }
        }
        return ccList;
    }

    public static long getPVOCartonContentIDFromName(SQLiteDatabase db, String pvoCartonContentDescription, long custID) {
        // Looks for an exact match on the description, after it has gone through
        // BaseDao.convertStringForSQL, within the customer's language and list. Returns -1 when
        // nothing matches.
        Cursor cartContentID = db.rawQuery("SELECT " + COLUMNNAME_CARTONCONTENTSID + " FROM " + TABLENAME + " WHERE " + COLUMNNAME_CONTENTDESCRIPTION + " = " + BaseDao.convertStringForSQL(pvoCartonContentDescription, false) + " AND " + PVOCartonContentsDao.getLangAndListIDSelectByCustomerWithoutPrefixes(custID), null);
        try {
            if (cartContentID.moveToNext()) {
                return cartContentID.getLong(0);
            }
            return -1L;
        }
        finally {
            cartContentID.close();
        }
    }

    public static long insertNewPVOCartonContent(SQLiteDatabase db, String pvoCartonContentDescription, long custID) throws PVODatabaseInsertException {
        // A description that is empty or only whitespace raises NullPointerException, and a null
        // description fails on trim. Either way nothing is inserted.
        if (pvoCartonContentDescription.trim().length() == 0) {
            throw new NullPointerException();
        }
        ContentValues columnValues2 = new ContentValues();
        // The new ID is the current maximum plus one: with a highest ID of 250, the row is
        // inserted as 251 and 251 is returned. The stored description is trimmed, is not hidden,
        // and carries the customer's language code and current item list.
        long pvoCartonContentIDFromMax = PVOCartonContentsDao.getCurrentMaxCartonContentId(db);
        columnValues2.put(COLUMNNAME_CONTENTDESCRIPTION, pvoCartonContentDescription.trim());
        columnValues2.put(COLUMNNAME_HIDDEN, 0);
        columnValues2.put(COLUMNNAME_LANGUAGECODE, CustomerDao.getLanguageCode(db, custID));
        columnValues2.put(COLUMNNAME_ITEMLISTID, CustomerDao.getCurrentItemListID(db, custID));
        columnValues2.put(COLUMNNAME_CARTONCONTENTSID, pvoCartonContentIDFromMax + 1L);
        db.insertOrThrow(TABLENAME, null, columnValues2);
        return pvoCartonContentIDFromMax + 1L;
    }

    private static long getCurrentMaxCartonContentId(SQLiteDatabase db) throws PVODatabaseInsertException {
        Cursor maxPVOCartonContentID = db.rawQuery("Select Max(" + COLUMNNAME_CARTONCONTENTSID + ") FROM " + TABLENAME, null);
        try {
            // A MAX query yields one row, so the value is taken from that row. The exception below
            // is thrown only when the cursor returns no row at all.
            if (maxPVOCartonContentID.moveToNext()) {
                return maxPVOCartonContentID.getLong(0);
            }
        }
        finally {
            maxPVOCartonContentID.close();
        }
        throw new PVODatabaseInsertException("Error: The " + TABLENAME + " table does not have a highest value.  Most likely this means that the table does not have data.  It should.  Please contact support to resolve this issue");
    }

    /**
     * Returns null when no row has the ID. Otherwise only the ID and the description are filled
     * in, and the ID comes from the argument.
     */
    public static PVOCartonContents getPVOCartonContent(SQLiteDatabase db, long CartonContentID) {
        Cursor pvoCartCon = db.query(TABLENAME, ALLCOLUMNS, "CartonContentID = ?", new String[]{Long.toString(CartonContentID)}, null, null, null);
        PVOCartonContents conts = null;
        try {
            if (pvoCartCon.moveToNext()) {
                conts = new PVOCartonContents();
                conts.setCartonContentID(CartonContentID);
                conts.setCartonContentDescription(pvoCartCon.getString(pvoCartCon.getColumnIndexOrThrow(COLUMNNAME_CONTENTDESCRIPTION)));
            }
        }
        finally {
            pvoCartCon.close();
        }
        return conts;
    }

    /**
     * Has no result. An unknown ID simply updates no row.
     */
    public static void hideUnhideCartonContent(SQLiteDatabase db, long CartonContentID, boolean toHide) {
        ContentValues values = new ContentValues();
        values.put(COLUMNNAME_HIDDEN, toHide ? 1 : 0);
        db.update(TABLENAME, values, "CartonContentID = ?", new String[]{Long.toString(CartonContentID)});
    }

    public static List<PVOCartonContents> getPVOFavoriteCartonContentsList(SQLiteDatabase db) {
        ArrayList<PVOCartonContents> ccList = new ArrayList<PVOCartonContents>();
        Cursor pvoFavCartonContentsCursor = PVOCartonContentsDao.getPVOFavoriteCartonContents(db);
        try {
            // The favorite cursor has the same column order, so the ID is at 0 and the description
            // at 1.
            while (pvoFavCartonContentsCursor.moveToNext()) {
                PVOCartonContents cc = new PVOCartonContents();
                cc.setCartonContentID(pvoFavCartonContentsCursor.getLong(0));
                cc.setCartonContentDescription(pvoFavCartonContentsCursor.getString(1));
                ccList.add(cc);
            }
        }
        finally {
            if (pvoFavCartonContentsCursor != null) {
                pvoFavCartonContentsCursor.close();
            }
        }
        return ccList;
    }

    public static Cursor getPVOFavoriteCartonContents(SQLiteDatabase db) {
        if (db == null) {
            throw new NullPointerException();
        }
        // Favorites must be marked Favorite = 1 and must not be hidden, and they are sorted
        // case-insensitively. The language/list helper is given -1 in place of a customer ID.
        String sql = "SELECT " + COLUMNNAME_CARTONCONTENTSID + " AS _id, " + COLUMNNAME_CONTENTDESCRIPTION + ", " + COLUMNNAME_HIDDEN + " FROM " + TABLENAME + " WHERE " + COLUMNNAME_HIDDEN + " != 1 AND " + COLUMNNAME_FAVORITE + " = 1 AND " + PVOCartonContentsDao.getLangAndListIDSelectByCustomerWithoutPrefixes(-1L) + " ORDER BY " + COLUMNNAME_CONTENTDESCRIPTION + " COLLATE NOCASE";
        return db.rawQuery(sql, null);
    }
}
