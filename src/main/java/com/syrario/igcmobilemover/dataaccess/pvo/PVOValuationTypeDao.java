/*
 * Reads valuation types, each an ID and a description, from a lookup table. They can be looked up
 * by vanline, by customer through the inventory data's ValuationType column, or by exact
 * description. All three lookups build objects through one cursor mapper that reads column 0 as
 * the ID and column 1 as the description.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVOValuationType;

import java.util.ArrayList;
import java.util.List;

public class PVOValuationTypeDao {
    public static final String TABLENAME = "PVOValuationTypes";

    public static final String COLUMNNAME_VALUATIONTYPEID = "ValuationTypeID";

    public static final int COLUMN_VALUATIONTYPEID = 0;

    public static final String COLUMNNAME_VALUATIONDESCRIPTION = "ValuationDescription";

    public static final int COLUMN_VALUATIONDESCRIPTION = 1;

    public static final String[] ALLCOLUMNS = { "ValuationTypeID", "ValuationDescription" };

    /**
     * Returns an empty list when the vanline has no rows.
     */
    public static List<PVOValuationType> getPVOValuationTypes(SQLiteDatabase db, int vanlineID) {
        List<PVOValuationType> lutLoadTypes = new ArrayList<PVOValuationType>();

        try (Cursor c = db.query(TABLENAME, ALLCOLUMNS, "VanlineID = ?", new String[] { String.valueOf(vanlineID) },
                null, null, null)) {

            while (c.moveToNext()) {
                lutLoadTypes.add(createLoadTypesFromCursor(c));
            }
        }
        return lutLoadTypes;
    }

    /**
     * Joins the customer's inventory data to its valuation type. If the join yields several rows,
     * only the first is used. Null means there is no inventory row or no matching type.
     */
    public static PVOValuationType getPVOValuationTypeForCustomer(SQLiteDatabase db, long customerId) {
        String sql = "SELECT ValuationTypeID, ValuationDescription " + "FROM PVOValuationTypes vt "
                + " INNER JOIN PVOInventoryData id ON id.ValuationType = vt.ValuationTypeID" + " WHERE id.CustomerID = "
                + String.valueOf(customerId);

        try (Cursor c = db.rawQuery(sql, null)) {
            if (c.moveToNext()) {
                return createLoadTypesFromCursor(c);
            }
        }
        return null;
    }

    /**
     * Returns the first row whose description equals the argument, or null when none does.
     */
    public static PVOValuationType getPVOValuationTypeFromDescription(SQLiteDatabase db, String valuationDescription) {
        try (Cursor c = db.query(TABLENAME, ALLCOLUMNS, "ValuationDescription = ?",
                new String[] { valuationDescription }, null, null, null)) {
            if (c.moveToNext()) {
                return createLoadTypesFromCursor(c);
            }
        }
        return null;
    }

    /**
     * Relies on select order: both the ALLCOLUMNS query and the join SQL list ValuationTypeID
     * before ValuationDescription, which matches index constants 0 and 1.
     */
    private static PVOValuationType createLoadTypesFromCursor(Cursor c) {
        PVOValuationType lt = new PVOValuationType();
        lt.setValuationTypeID(c.getInt(COLUMN_VALUATIONTYPEID));
        lt.setValuationTypeDescription(c.getString(COLUMN_VALUATIONDESCRIPTION));
        return lt;
    }
}
