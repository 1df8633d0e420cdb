/*
 * Reads the WeightFactors lookup table as a cursor. Its columns are fixed by ALLCOLUMNS and
 * addressed through the public index constants.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WeightFactorDao {

    /**
     * Table name
     */
    private static final String TABLENAME = "WeightFactors";

    /**
     * WeightFactorId column name
     */
    public static final String COLUMNNAME_WEIGHTFACTORID = "WeightFactorId";

    /**
     * PK column name
     */
    private static final String COLUMNNAME_PK = COLUMNNAME_WEIGHTFACTORID + " AS _id";

    /**
     * WeightFactor column name
     */
    public static final String COLUMNNAME_WEIGHTFACTOR = "WeightFactor";

    /**
     * The ID column is aliased to _id, the column name Android's CursorAdapter requires. This
     * order sets COLUMN_WEIGHTFACTORID to 0 and COLUMN_WEIGHTFACTOR to 1, so the array and the
     * constants must change together.
     */
    private static final String[] ALLCOLUMNS = { COLUMNNAME_PK, COLUMNNAME_WEIGHTFACTOR };

    /**
     * Column indexes
     */
    public static final int COLUMN_WEIGHTFACTORID = 0;
    public static final int COLUMN_WEIGHTFACTOR = 1;


    /**
     * Returns all rows sorted ascending by WeightFactor; the caller owns the cursor and must close
     * it.
     */
    public static Cursor getWeightFactors(SQLiteDatabase database) {
        return database.query(TABLENAME, ALLCOLUMNS, null, null, null, null, COLUMNNAME_WEIGHTFACTOR);
    }
}
