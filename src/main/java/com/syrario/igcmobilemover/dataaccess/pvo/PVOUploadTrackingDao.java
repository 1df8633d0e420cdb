/*
 * Tracks, per customer and nav item, whether a report has been uploaded, using a table keyed by
 * NavItemId and CustomerID with a WasUploaded flag where 0 means still pending. Each method except
 * the delete first asks BusinessRules for the customer's pricing mode, and it does nothing or
 * returns an empty result for one mode. insertOrUpdateUploadedStatusForNavItem writes the flag.
 * The readers match tracking rows back to the nav items that BusinessRulesPVO lists for the
 * customer.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.syrario.igcmobilemover.datamodel.PricingMode;

public class PVOUploadTrackingDao extends BaseDao {
    public static final String TABLENAME = "UploadTracking";

    /**
     * Returns true only when a tracking row exists and its WasUploaded is 0. A missing row, any
     * other flag value, or LOCAL pricing mode gives false. For example, a row with WasUploaded 0
     * gives true, and a row with 1 gives false.
     */
    public static boolean navItemRequiresUpload(SQLiteDatabase db, PVONavItems navItem, long customerId) {
        short pricingMode = BusinessRules.getCustomerPricingMode(customerId);
        if (pricingMode == PricingMode.LOCAL) {
            return false;
        }
        try (Cursor cursor = db
                .rawQuery(String.format(Locale.US, "Select WasUploaded from %s "

                        + "WHERE NavItemId = %d and CustomerID = %d",
                        TABLENAME, navItem.getNavItemID(), customerId), null)) {

            // Only the first matching row is read, so any duplicate rows for the same item and
            // customer are ignored.
            if (cursor.moveToNext()) {
                return cursor.getInt(0) == 0;
            }

            return false;
        }
    }

    /**
     * Upserts the flag. A separate query checks whether the row exists, and its result only
     * decides between update and insert. Pass 0 to mark the item pending again; any other value
     * makes navItemRequiresUpload report false for it.
     */
    public static void insertOrUpdateUploadedStatusForNavItem(SQLiteDatabase db, PVONavItems navItem, long customerId,
            int wasUploaded) {

        short pricingMode = BusinessRules.getCustomerPricingMode(customerId);
        if (pricingMode == PricingMode.LOCAL) {
            return;
        }

        int navItemId = navItem.getNavItemID();

        try (Cursor cursor = db
                .rawQuery(String.format(Locale.US, "Select * from %s WHERE NavItemId = %d and CustomerID = %d",
                        TABLENAME, navItemId, customerId), null)) {

            // The same values serve both branches. In the update branch the key columns are
            // rewritten to the values they already hold.
            ContentValues cv = new ContentValues();
            cv.put("WasUploaded", wasUploaded);
            cv.put("CustomerID", customerId);
            cv.put("NavItemId", navItemId);

            if (cursor.moveToNext()) {
                db.update(TABLENAME, cv, "NavItemId = ? AND CustomerID = ?",
                        new String[] { String.valueOf(navItemId), String.valueOf(customerId) });
            }
            else {
                db.insert(TABLENAME, null, cv);
            }
        }
    }

    /**
     * Walks every WasUploaded = 0 row for the customer and, for each row, scans all the customer's
     * nav items. An item is kept only when its ID matches and hasRequiredSignatures reports true.
     * A nav item matched by two rows is added twice, and a pending row that matches no nav item is
     * dropped.
     */
    public static List<PVONavItems> getAllDirtyReportsForCustomer(SQLiteDatabase db, long customerId) {
        List<PVONavItems> dirtyNavItems = new ArrayList<PVONavItems>();

        short pricingMode = BusinessRules.getCustomerPricingMode(customerId);
        if (pricingMode == PricingMode.LOCAL) {
            return dirtyNavItems;
        }

        List<PVONavItems> navItems = BusinessRulesPVO.getAllNavItems(customerId);

        try (Cursor cursor = db.rawQuery(String.format(Locale.US,
                "SELECT NavItemID FROM UploadTracking WHERE CustomerID = %d AND WasUploaded = 0", customerId), null)) {

            while (cursor.moveToNext()) {
                for (PVONavItems navItem : navItems) {

                    // The row's ID is read again on every pass of the inner loop, but it stays the
                    // same until the outer loop advances the cursor.
                    int navItemId = cursor.getInt(0);
                    if ((navItem.getNavItemID() == navItemId) && navItem.hasRequiredSignatures(customerId)) {
                        dirtyNavItems.add(navItem);
                    }
                }
            }
        }

        return dirtyNavItems;
    }

    public static void deleteUploadTrackingEntriesForCustomer(SQLiteDatabase db, long customerId) {
        db.delete("UploadTracking", "CustomerId = ?", new String[] { String.valueOf(customerId) });
    }

    /**
     * Uses the same matching as getAllDirtyReportsForCustomer, but over every tracking row
     * whatever its WasUploaded value, and with no signature check. A pricing mode of 1 returns an
     * empty list without querying.
     */
    public static List<PVONavItems> getAllUploadTrackingRecordsForCustomer(SQLiteDatabase db, long customerID) {
        List<PVONavItems> navItemsInUploadTracking = new ArrayList<PVONavItems>();

        short customerPricingMode = BusinessRules.getCustomerPricingMode(customerID);
        if (customerPricingMode == 1) {
            return navItemsInUploadTracking;
        }

        List<PVONavItems> navItems = BusinessRulesPVO.getAllNavItems(customerID);

        try (Cursor cursor = db.rawQuery(String.format(Locale.US,
                "SELECT NavItemID FROM UploadTracking WHERE CustomerID = %d", customerID), null)) {

            while (cursor.moveToNext()) {
                for (PVONavItems navItem : navItems) {
                    int navItemId = cursor.getInt(0);
                    if (navItem.getNavItemID() == navItemId) {
                        navItemsInUploadTracking.add(navItem);
                    }
                }
            }
        }
        return navItemsInUploadTracking;
    }
}
