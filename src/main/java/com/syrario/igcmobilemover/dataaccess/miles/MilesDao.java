/*
 * Looks up distances in the ZipMiles table in two steps. getZipPlace turns a three-character ZIP
 * prefix into a place number, and getMileage reads that place's row. Each reads only the first
 * matching row and throws NotFoundException when no row matches.
 */
package com.syrario.igcmobilemover.dataaccess.miles;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.exceptions.NotFoundException;

public class MilesDao {

    private static final String TABLENAME = "ZipMiles";

    private static final String COLUMNNAME_ZIP3 = "Zip3";
    private static final String COLUMNNAME_PLACE = "Place";
    private static final String COLUMNNAME_MILES = "Miles";

    public static int getZipPlace(SQLiteDatabase db, String zip3) throws NotFoundException {
        if (zip3.length() != 3) throw new IllegalArgumentException("zip must be a 3 digit zip code.");

        // LIKE with % on both sides matches zip3 anywhere in the Zip3 value, so the first row that
        // contains it wins.
        Cursor cursor = db.query(
            TABLENAME,
            new String[] { COLUMNNAME_PLACE },
            COLUMNNAME_ZIP3 + " LIKE ?",
            new String[] { "%" + zip3 + "%" },
            null,
            null,
            null
        );

        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        }
        finally {
            cursor.close();
        }

        throw new NotFoundException("Could not find place for " + zip3 + ".");
    }

    public static int getMileage(SQLiteDatabase db, int place, int level) throws NotFoundException {
        Cursor cursor = db.query(
            TABLENAME,
            new String[] { COLUMNNAME_MILES },
            COLUMNNAME_PLACE + " = ?",
            new String[] { Integer.toString(place) },
            null,
            null,
            null
        );

        try {
            if (cursor.moveToNext()) {
                String miles = cursor.getString(0);
                // Miles holds comma-separated numbers chosen by a 1-based level, so "10,25,40"
                // with level 2 gives 25. A null column gives 0, and a level outside the list or a
                // non-numeric entry throws.
                return miles == null ? 0 : Integer.parseInt(miles.split(",")[level - 1]);
            }
        }
        finally {
            cursor.close();
        }

        throw new NotFoundException("Could not find mileage for " + place + ".");
    }

}
