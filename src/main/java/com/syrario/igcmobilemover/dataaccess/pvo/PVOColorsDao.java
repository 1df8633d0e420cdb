/*
 * Reads the PVOColors lookup table of color IDs and descriptions. getColors walks the cursor from
 * getPVOTagColors and uses createColorsFromCursor to read the ID at index 0 and the description at
 * index 1. The two lookup methods map in each direction, from ID to description and from
 * description to ID, and each returns a fixed default on a miss.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVOColors;

import java.util.ArrayList;
import java.util.List;

public class PVOColorsDao {
    public static final String TABLENAME = "PVOColors";
    public static final String COLUMNNAME_COLORID = "ColorID";
    public static final String COLUMNNAME_COLORDESCRIPTION = "ColorDescription";
    public static final int COLUMN_COLORID = 0;
    public static final int COLUMN_COLORDESCRIPTION = 1;
    public static final String[] ALLCOLUMNS = new String[]{
        COLUMNNAME_COLORID, COLUMNNAME_COLORDESCRIPTION
    };

    public static List<PVOColors> getColors(SQLiteDatabase db) {
        ArrayList<PVOColors> colors = new ArrayList<PVOColors>();
        Cursor pvoColors = PVOColorsDao.getPVOTagColors(db);
        try {
            while (pvoColors.moveToNext()) {
                PVOColors pvoColor = PVOColorsDao.createColorsFromCursor(pvoColors);
                colors.add(pvoColor);
            }
        }
        finally {
            pvoColors.close();
        }
        return colors;
    }

    public static String getPVOTagColorFromID(SQLiteDatabase db, long colorID) {
        Cursor colorName = db.rawQuery("SELECT " + COLUMNNAME_COLORDESCRIPTION + " FROM " + TABLENAME + " WHERE " + COLUMNNAME_COLORID + " = ?", new String[]{Long.toString(colorID)});
        try {
            if (colorName.moveToNext()) {
                return colorName.getString(0);
            }
            // When no row has the ID, the method returns "Red" rather than null.
            return "Red";
        }
        finally {
            colorName.close();
        }
    }

    public static long getPVOTagColorIDFromColor(SQLiteDatabase db, String color) {
        Cursor colorName = db.rawQuery("SELECT " + COLUMNNAME_COLORID + " FROM " + TABLENAME + " WHERE " + COLUMNNAME_COLORDESCRIPTION + " = ?", new String[]{color});
        try {
            if (colorName.moveToNext()) {
                return colorName.getLong(0);
            }
            // A description with no exact, case-sensitive match gives -1.
            return -1;
        }
        finally {
            colorName.close();
        }
    }

    public static Cursor getPVOTagColors(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // The ID is aliased as _id, the name Android's CursorAdapter expects. The query has no
        // ORDER BY, so row order is left to SQLite.
        sql.append("SELECT " + COLUMNNAME_COLORID + " AS _id, " + COLUMNNAME_COLORDESCRIPTION);
        sql.append(" FROM " + TABLENAME);
        return db.rawQuery(sql.toString(), null);
    }

    private static PVOColors createColorsFromCursor(Cursor cursor) {
        PVOColors color = new PVOColors();
        color.setcolorID(cursor.getLong(0));
        color.setcolorDescriptiong(cursor.getString(1));
        return color;
    }
}
