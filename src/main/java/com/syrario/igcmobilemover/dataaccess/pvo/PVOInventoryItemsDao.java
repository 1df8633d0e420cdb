/*
 * Reads and writes PVOInventoryItems rows in an Android SQLite database through static methods
 * that each take the caller's SQLiteDatabase. Most item queries select the table's columns in
 * ALLCOLUMNS order through buildAllColumns, then du.TypeDescription and optionally item-type
 * columns. Each row then goes to createPVOInventoryItemFromCursor, which reads by fixed position,
 * so the COLUMN_ indices, ALLCOLUMNS and the select builders must stay in step. Whole items are
 * written through getPVOInvDataValues, and single flags through small ContentValues updates.
 * Loads, unloads, rooms and customers are reached by joining PVOInventoryLoads,
 * PVOInventoryUnloadLoadXref, Items, ItemDescription and the room tables.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.dataaccess.survey.RoomDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVODimensionUnitTypes;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItemBarcodeOnly;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no state: every member is static, and each method runs its own queries on the database it
 * is given. It closes every cursor it opens itself, except those returned by
 * getPVOInventoryItemsByRoomCursor and getDimensionUnitTypesCursor, which the caller must close.
 */
public class PVOInventoryItemsDao extends BaseDao {

    /**
     * Several queries spell the table name out as the literal PVOInventoryItems, so changing this
     * constant alone does not move them.
     */
    public static final String TABLENAME = "PVOInventoryItems";
    /**
     * These names key the ContentValues writes and build SQL, but many queries also write the same
     * names as literals (I.HighValueCost, s.LotNumber, ItemIsDelivered), so a rename has to reach
     * both.
     */
    public static final String COLUMNNAME_PVOITEMID = "PVOItemID";
    public static final String COLUMNNAME_PVOLOADID = "PVOLoadID";
    public static final String COLUMNNAME_ITEMID = "ItemID";
    public static final String COLUMNNAME_ROOMID = "RoomID";
    public static final String COLUMNNAME_TAGCOLOR = "TagColor";
    public static final String COLUMNNAME_CARTONCONTENTS = "CartonContents";
    public static final String COLUMNNAME_NOEXCEPTIONS = "NoExceptions";
    public static final String COLUMNNAME_QUANITY = "Quantity";
    public static final String COLUMNNAME_LOTNUMBER = "LotNumber";
    public static final String COLUMNNAME_ITEMNUMBER = "ItemNumber";
    public static final String COLUMNNAME_ITEMISDELETED = "ItemIsDeleted";
    public static final String COLUMNNAME_ITEMISDELIVERED = "ItemIsDelivered";
    public static final String COLUMNNAME_HIGHVALUECOST = "HighValueCost";
    public static final String COLUMNNAME_MODELNUMBER = "ModelNumber";
    public static final String COLUMNNAME_SERIALNUMBER = "SerialNumber";
    public static final String COLUMNNAME_DELETEDREASON = "DeletedReason";
    public static final String COLUMNNAME_INV_AFTER_SIG = "InventoriedAfterSignature";
    public static final String COLUMNNAME_HASDIMENSIONS = "HasDimensions";
    public static final String COLUMNNAME_LENGTH = "Length";
    public static final String COLUMNNAME_WIDTH = "Width";
    public static final String COLUMNNAME_HEIGHT = "Height";
    public static final String COLUMNNAME_DIMENSIONUNITTYPE = "DimensionUnitType";
    public static final String COLUMNNAME_CUBE = "Cube";
    public static final String COLUMNNAME_WEIGHT = "Weight";
    public static final String COLUMNNAME_ISCPPROVIDED = "IsCPProvided";
    public static final String COLUMNNAME_PACKERINITIALS = "PackerInitials";
    public static final String COLUMNNAME_PVOINVENTORYCONTENTID = "PVOInventoryContentId";
    public static final String COLUMNNAME_ITEMISMPRO = "ItemIsMPRO";
    public static final String COLUMNNAME_ITEMISSPRO = "ItemIsSPRO";
    public static final String COLUMNNAME_ITEMISCONS = "ItemIsCONS";
    public static final String COLUMNNAME_YEAR = "Year";
    public static final String COLUMNNAME_MAKE = "Make";
    public static final String COLUMNNAME_ODOMETER = "Odometer";
    public static final String COLUMNNAME_CALIBERORGAUGE = "CaliberOrGauge";
    public static final String COLUMNNAME_DONEWORKING = "DoneWorking";
    public static final String COLUMNNAME_LOCKEDITEM = "LockedItem";
    public static final String COLUMNNAME_WEIGHTTYPE = "WeightType";

    /**
     * Positions of each column in rows built by buildAllColumns; each value equals that name's
     * index in ALLCOLUMNS, e.g. COLUMNNAME_CUBE is entry 21 and COLUMN_CUBE is 21.
     * createPVOInventoryItemFromCursor reads by these positions, so inserting an ALLCOLUMNS entry
     * shifts every later index, including the private ones from 36 up.
     */
    public static final int COLUMN_PVOITEMID = 0;
    public static final int COLUMN_PVOLOADID = 1;
    public static final int COLUMN_ITEMID = 2;
    public static final int COLUMN_ROOMID = 3;
    public static final int COLUMN_TAGCOLOR = 4;
    public static final int COLUMN_CARTONCONTENTS = 5;
    public static final int COLUMN_NOEXCEPTIONS = 6;
    public static final int COLUMN_QUANITY = 7;
    public static final int COLUMN_LOTNUMBER = 8;
    public static final int COLUMN_ITEMNUMBER = 9;
    public static final int COLUMN_ITEMISDELETED = 10;
    public static final int COLUMN_ITEMISDELIVERED = 11;
    public static final int COLUMN_HIGHVALUECOST = 12;
    public static final int COLUMN_MODELNUMBER = 13;
    public static final int COLUMN_SERIALNUMBER = 14;
    public static final int COLUMN_DELETEDREASON = 15;
    public static final int COLUMN_INV_AFTER_SIG = 16;
    public static final int COLUMN_HASDIMENSIONS = 17;
    public static final int COLUMN_LENGTH = 18;
    public static final int COLUMN_WIDTH = 19;
    public static final int COLUMN_HEIGHT = 20;
    public static final int COLUMN_CUBE = 21;
    public static final int COLUMN_WEIGHT = 22;
    public static final int COLUMN_ISCPPROVIDED = 23;
    public static final int COLUMN_PACKERINITIALS = 24;
    public static final int COLUMN_PVOINVENTORYCONTENTID = 25;
    public static final int COLUMN_ITEMISMPRO = 26;
    public static final int COLUMN_ITEMISSPRO = 27;
    public static final int COLUMN_ITEMISCONS = 28;
    public static final int COLUMN_YEAR = 29;
    public static final int COLUMN_MAKE = 30;
    public static final int COLUMN_ODOMETER = 31;
    public static final int COLUMN_CALIBERORGAUGE = 32;
    public static final int COLUMN_DONEWORKING = 33;
    public static final int COLUMN_LOCKEDITEM = 34;
    public static final int COLUMN_WEIGHTTYPE = 35;
    /**
     * DimensionUnitType is the last ALLCOLUMNS entry, so its position is 36 even though its name
     * constant is declared among the dimension columns.
     */
    private static final int COLUMN_DIMENSIONUNITTYPE = 36;
    /**
     * Position of du.TypeDescription, which every full-item select appends directly after the 37
     * ALLCOLUMNS columns; it is NULL when the LEFT OUTER JOIN finds no PVODimensionUnitTypes row.
     */
    private static final int COLUMN_PVODIMENSION_TYPEDESCRIPTION = 37;
    /**
     * Positions 38 to 44 exist only when the select also appends d.Description and the six Items
     * flags in this order; createPVOInventoryItemFromCursor checks the cursor's column count
     * before reading each one. Position 38 holds d.Description in every select here.
     */
    private static final int COLUMN_ITEM_ITEMNNAME = 38;
    private static final int COLUMN_ITEM_ISCARTONCP = 39;
    private static final int COLUMN_ITEM_ISCARTONPBO = 40;
    private static final int COLUMN_ITEM_ISCRATE = 41;
    private static final int COLUMN_ITEM_ISVEHICLE = 42;
    private static final int COLUMN_ITEM_ISGUN = 43;
    private static final int COLUMN_ITEM_ISELECTRONIC = 44;

    /**
     * Column list and order shared by buildAllColumns and the COLUMN_ indices; getPVOInvDataValues
     * writes the same columns by name, so adding a column means updating all three places.
     */
    public static final String[] ALLCOLUMNS = {
            COLUMNNAME_PVOITEMID,
            COLUMNNAME_PVOLOADID,
            COLUMNNAME_ITEMID,
            COLUMNNAME_ROOMID,
            COLUMNNAME_TAGCOLOR,
            COLUMNNAME_CARTONCONTENTS,
            COLUMNNAME_NOEXCEPTIONS,
            COLUMNNAME_QUANITY,
            COLUMNNAME_LOTNUMBER,
            COLUMNNAME_ITEMNUMBER,
            COLUMNNAME_ITEMISDELETED,
            COLUMNNAME_ITEMISDELIVERED,
            COLUMNNAME_HIGHVALUECOST,
            COLUMNNAME_MODELNUMBER,
            COLUMNNAME_SERIALNUMBER,
            COLUMNNAME_DELETEDREASON,
            COLUMNNAME_INV_AFTER_SIG,
            COLUMNNAME_HASDIMENSIONS,
            COLUMNNAME_LENGTH,
            COLUMNNAME_WIDTH,
            COLUMNNAME_HEIGHT,
            COLUMNNAME_CUBE,
            COLUMNNAME_WEIGHT,
            COLUMNNAME_ISCPPROVIDED,
            COLUMNNAME_PACKERINITIALS,
            COLUMNNAME_PVOINVENTORYCONTENTID,
            COLUMNNAME_ITEMISMPRO,
            COLUMNNAME_ITEMISSPRO,
            COLUMNNAME_ITEMISCONS,
            COLUMNNAME_YEAR,
            COLUMNNAME_MAKE,
            COLUMNNAME_ODOMETER,
            COLUMNNAME_CALIBERORGAUGE,
            COLUMNNAME_DONEWORKING,
            COLUMNNAME_LOCKEDITEM,
            COLUMNNAME_WEIGHTTYPE,
            COLUMNNAME_DIMENSIONUNITTYPE
    };


    /**
     * Turns ALLCOLUMNS into a qualified select list. For example, tableAbbr "I" gives
     * "I.PVOItemID, I.PVOLoadID, … I.DimensionUnitType ", with a comma after every entry but the
     * last and a trailing space, so callers can append more columns with a leading comma.
     */
    private static String buildAllColumns(final String tableAbbr) {
        final StringBuilder columns = new StringBuilder();
        for (int count = 0; count < ALLCOLUMNS.length; count++) {
            columns.append(tableAbbr).append(".").append(ALLCOLUMNS[count]).append((count + 1) == ALLCOLUMNS.length ? " " : ", ");
        }
        return columns.toString();
    }


    /**
     * Sets ItemIsDelivered to 1 on every row of the load, deleted and carton-content rows
     * included, without reporting how many rows changed.
     */
    public static void markItemAsDelivered(final SQLiteDatabase db, final long loadId)
    {
        final ContentValues values = new ContentValues();
        values.put(COLUMNNAME_ITEMISDELIVERED, 1);
        db.update(TABLENAME, values, COLUMNNAME_PVOLOADID + " = ?", new String[]{Long.toString(loadId)});
    }

    /**
     * Returns the items of every load linked to the unload through PVOInventoryUnloadLoadXref,
     * skipping deleted and carton-content rows and keeping those whose ItemIsDelivered matches
     * itemIsDelivered. The inner joins drop items with no Items or ItemDescription row, and the
     * clause from getLangAndListIDSelectByCustomerID is applied to lI and d. An unload with no
     * matches gives an empty list, not null.
     */
    public static List<PVOInventoryItem> getPVOInventoryItemsForUnload(final SQLiteDatabase db,
                                                                       final long customerId,
                                                                       final long unloadId,
                                                                       final boolean itemIsDelivered)
    {
        // The column order matches getPVOInventoryItemSelect with descriptions: 37 item columns,
        // du.TypeDescription at 37, d.Description at 38, then the six Items flags. The two
        // placeholders bind the unload id first, then "1" or "0", which is how getPVOInvDataValues
        // stores the delivered flag.
        final Cursor cursor = db.rawQuery("SELECT "
                + buildAllColumns("I") + ",du.TypeDescription"
                + ", d.Description"
                + ", lI.IsCartonCP"
                + ", lI.IsCartonPBO"
                + ", lI.IsCrate"
                + ", lI.IsVehicle"
                + ", lI.IsGun"
                + ", lI.IsElectronic"
                + " FROM PVOInventoryLoads L "
                + "INNER JOIN PVOInventoryUnloadLoadXref UX ON UX.PVOLoadID = L.PVOLoadID "
                + "INNER JOIN PVOInventoryItems I ON L.PVOLoadID = I." + COLUMNNAME_PVOLOADID + " "
                + "INNER JOIN Items lI ON lI.ItemID = I." + COLUMNNAME_ITEMID + " "
                + "INNER JOIN ItemDescription d ON lI.ItemID = d.ItemID "
                + "LEFT OUTER JOIN PVODimensionUnitTypes du ON I." + COLUMNNAME_DIMENSIONUNITTYPE + " = du.TypeID "
                + "WHERE UX.PVOUnloadID = ? "
                + "AND I." + PVOInventoryItemsDao.COLUMNNAME_ITEMISDELETED + " <> 1 "
                + "AND I." + PVOInventoryItemsDao.COLUMNNAME_ITEMISDELIVERED + " = ? "
                + "AND " + getExcludeCartonContentItems("I")
                + " AND " + getLangAndListIDSelectByCustomerID(customerId, "lI", "d")
                + " ORDER BY I." + COLUMNNAME_LOTNUMBER + " ASC"
                + ", I." + COLUMNNAME_ITEMNUMBER + " ASC",
                new String[]{Long.toString(unloadId), itemIsDelivered ? "1" : "0"});

        List<PVOInventoryItem> listItems = new ArrayList<PVOInventoryItem>();

        // The finally block closes the cursor even when mapping a row throws.
        try {
            while (cursor.moveToNext()) {
                listItems.add(createPVOInventoryItemFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        return listItems;
    }


    /**
     * Finds one live, non-carton-content item by item number alone within the unload's loads. When
     * several lots share the item number, the first row SQLite returns is used, since there is no
     * ORDER BY; getLotNumbers with the same arguments lists the candidate lots. No customer-based
     * clause is applied to d here.
     */
    public static PVOInventoryItem getPVOInventoryItemByItemNumber(final SQLiteDatabase db,
                                                                   final String itemNumber,
                                                                   final long unloadId)
    {
        final Cursor cursor = db.rawQuery("SELECT "
                + buildAllColumns("I")
                + ",du.TypeDescription"
                + ", d.Description"
                + ", lI.IsCartonCP"
                + ", lI.IsCartonPBO"
                + ", lI.IsCrate"
                + ", lI.IsVehicle"
                + ", lI.IsGun"
                + ", lI.IsElectronic"
                + " FROM PVOInventoryLoads L "
                + "INNER JOIN PVOInventoryUnloadLoadXref UX ON UX.PVOLoadID = L.PVOLoadID "
                + "INNER JOIN PVOInventoryItems I ON L.PVOLoadID = I." + COLUMNNAME_PVOLOADID + " "
                + "INNER JOIN Items lI ON lI.ItemID = I." + COLUMNNAME_ITEMID + " "
                + "INNER JOIN ItemDescription d ON lI.ItemID = d.ItemID "
                + "LEFT OUTER JOIN PVODimensionUnitTypes du ON I." + COLUMNNAME_DIMENSIONUNITTYPE + " = du.TypeID "
                + "WHERE UX.PVOUnloadID = ? "
                + "AND I." + PVOInventoryItemsDao.COLUMNNAME_ITEMNUMBER + " = ? "
                + "AND I." + PVOInventoryItemsDao.COLUMNNAME_ITEMISDELETED + " <> 1 "
                + "AND " + getExcludeCartonContentItems("I"),
                new String[]{Long.toString(unloadId), itemNumber});
        try {
            // Returns null instead of throwing when nothing matches; only the first row is mapped.
            if (!cursor.moveToNext()) {
                return null;
            }
            return createPVOInventoryItemFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Same lookup as the overload above, but also pinned to one lot number, so within an unload it
     * picks a single item unless the same lot and item-number pair occurs more than once. The
     * placeholders bind unload id, lot number and item number, in that order.
     */
    public static PVOInventoryItem getPVOInventoryItemByItemNumber(final SQLiteDatabase db,
                                                                   final String sItemNumber,
                                                                   final String sLotNumber,
                                                                   final long unloadId) {

        final Cursor cursor = db.rawQuery("SELECT "
                + buildAllColumns("I")
                + " ,du.TypeDescription"
                + ", d.Description"
                + ", lI.IsCartonCP"
                + ", lI.IsCartonPBO"
                + ", lI.IsCrate"
                + ", lI.IsVehicle"
                + ", lI.IsGun"
                + ", lI.IsElectronic"
                + " FROM PVOInventoryLoads L "
                + "INNER JOIN PVOInventoryUnloadLoadXref UX ON UX.PVOLoadID = L.PVOLoadID "
                + "INNER JOIN PVOInventoryItems I ON L.PVOLoadID = I." + COLUMNNAME_PVOLOADID + " "
                + "INNER JOIN Items lI ON lI.ItemID = I." + COLUMNNAME_ITEMID + " "
                + "INNER JOIN ItemDescription d ON lI.ItemID = d.ItemID "
                + "LEFT OUTER JOIN PVODimensionUnitTypes du ON I." + COLUMNNAME_DIMENSIONUNITTYPE + " = du.TypeID "
                + "WHERE UX.PVOUnloadID = ?  "
                + "AND I."+PVOInventoryItemsDao.COLUMNNAME_LOTNUMBER+" = ?  "
                + "AND I." + PVOInventoryItemsDao.COLUMNNAME_ITEMNUMBER + " = ? "
                + "AND I." + PVOInventoryItemsDao.COLUMNNAME_ITEMISDELETED + " <> 1  "
                + "AND " + getExcludeCartonContentItems("I"),
                new String[]{Long.toString(unloadId), sLotNumber, sItemNumber});
        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            return createPVOInventoryItemFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Lists the distinct lot numbers under which an item number appears in the unload's loads,
     * skipping deleted and carton-content rows. GROUP BY collapses repeats, so two items in lot A
     * and one in lot B give {A, B}.
     */
    public static String[] getLotNumbers(final SQLiteDatabase db,
                                         final String sItemNumber,
                                         final long unloadId)
    {
        // Joining Items drops rows whose ItemID has no Items row, so lots that hold only such rows
        // are not listed.
        final Cursor cursor = db.rawQuery("SELECT I." + PVOInventoryItemsDao.COLUMNNAME_LOTNUMBER +" "
                + " FROM PVOInventoryLoads L "
                + "INNER JOIN PVOInventoryUnloadLoadXref UX ON UX.PVOLoadID = L.PVOLoadID "
                + "INNER JOIN PVOInventoryItems I ON L.PVOLoadID = I." + COLUMNNAME_PVOLOADID + " "
                + "INNER JOIN Items lI ON lI.ItemID = I." + COLUMNNAME_ITEMID + " "
                + "WHERE UX.PVOUnloadID = ? "
                + "AND I." + PVOInventoryItemsDao.COLUMNNAME_ITEMNUMBER + " = ? "
                + "AND I." + PVOInventoryItemsDao.COLUMNNAME_ITEMISDELETED + " <> 1  "
                + "AND " + getExcludeCartonContentItems("I")
                + " GROUP BY I."+PVOInventoryItemsDao.COLUMNNAME_LOTNUMBER,
                new String[]{Long.toString(unloadId), sItemNumber});
        String[] arr;
        try {
            // The array is sized from getCount, so there is one slot per grouped row; any
            // exception while filling it yields an empty array instead of a partial one.
            arr = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                arr[i++] = cursor.getString(0);
            }
        } catch (Exception e) {
            arr = new String[0];
        } finally {
            cursor.close();
        }
        return arr;
    }

    /**
     * Same as the overload above without the item-number filter, giving every distinct lot number
     * used by live, non-carton-content items of the unload's loads.
     */
    public static String[] getLotNumbers(final SQLiteDatabase db, final long unloadId)
    {
        final Cursor cursor = db.rawQuery("SELECT I." + PVOInventoryItemsDao.COLUMNNAME_LOTNUMBER +" "
                        + " FROM PVOInventoryLoads L "
                        + "INNER JOIN PVOInventoryUnloadLoadXref UX ON UX.PVOLoadID = L.PVOLoadID "
                        + "INNER JOIN PVOInventoryItems I ON L.PVOLoadID = I." + COLUMNNAME_PVOLOADID + " "
                        + "INNER JOIN Items lI ON lI.ItemID = I." + COLUMNNAME_ITEMID + " "
                        + "WHERE UX.PVOUnloadID = ? "
                        + "AND I." + PVOInventoryItemsDao.COLUMNNAME_ITEMISDELETED + " <> 1  "
                        + "AND " + getExcludeCartonContentItems("I")
                        + " GROUP BY I."+PVOInventoryItemsDao.COLUMNNAME_LOTNUMBER,
                new String[]{Long.toString(unloadId)});
        String[] arr;
        try {
            arr = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                arr[i++] = cursor.getString(0);
            }
        } catch (Exception e) {
            arr = new String[0];
        } finally {
            cursor.close();
        }
        return arr;
    }

    /**
     * Checks first whether the row is a carton-content row and passes that answer as
     * loadItemDetail. The overload below inverts it, so carton-content rows load without the Items
     * and ItemDescription joins and all other rows load with them.
     */
    public static PVOInventoryItem getPVOInventoryItem(final SQLiteDatabase db, final long pvoItemId) {
        final boolean isCartonContent = isPVOInventoryItemACartonContent(db, pvoItemId);
        return getPVOInventoryItem(db, pvoItemId, isCartonContent);
    }

    /**
     * When loadItemDetail is true, the select omits the description joins and returns 38 columns,
     * so the mapper never reads description or Items flags. When it is false, the row needs Items
     * and ItemDescription rows, or nothing is found and null is returned. Deleted rows are
     * returned either way.
     */
    public static PVOInventoryItem getPVOInventoryItem(final SQLiteDatabase db,
                                                       final long pvoItemId,
                                                       final boolean loadItemDetail)
    {
        final Cursor cursor = db
                .rawQuery(getPVOInventoryItemSelect("s", !loadItemDetail, false, false) + " WHERE (s." + COLUMNNAME_PVOITEMID + " = ?) ORDER BY s." + PVOInventoryItemsDao.COLUMNNAME_ITEMNUMBER,
                        new String[]{Long.toString(pvoItemId)});

        try {
            if (!cursor.moveToNext()) {
                return null;
            }

            return createPVOInventoryItemFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Resolves a carton content id to an item. It takes the row with the highest PVOItemID
     * carrying that PVOInventoryContentId, then reloads it through getPVOInventoryItem, which
     * picks the select for carton-content rows. No match, or a stored id of 0 or less, gives null.
     */
    public static PVOInventoryItem getPVOInventoryItemByContentID(final SQLiteDatabase db,
                                                                  final long contentId)
    {
        final Cursor cursor = db
                .rawQuery("SELECT " + COLUMNNAME_PVOITEMID + " FROM " + TABLENAME + " WHERE " + COLUMNNAME_PVOINVENTORYCONTENTID + " = ? ORDER BY " + COLUMNNAME_PVOITEMID + " DESC",
                        new String[]{Long.toString(contentId)});

        long pvoItemID;

        try {
            if (cursor.moveToNext()) {
                pvoItemID = cursor.getLong(0);
            } else {
                // -1 marks "not found", so the pvoItemID > 0 check below returns null.
                pvoItemID = -1;
            }
        } finally {
            cursor.close();
        }

        if (pvoItemID > 0) {
            return getPVOInventoryItem(db, pvoItemID);
        } else {
            return null;
        }
    }


    /**
     * Builds one PVORoomSummary per room holding items of the load, fills each with weight and
     * cube totals from two more queries, then optionally appends PVORoomConditions rooms that have
     * no item rows at all. The appended rooms follow the name-sorted ones, so the final list is
     * not sorted as a whole. A room whose rows are all deleted has item count 0 and is kept only
     * when includeZeroCount is true.
     */
    public static List<PVORoomSummary> getItemSummaryByRoom(final SQLiteDatabase db,
                                                            final long customerId,
                                                            final long loadId,
                                                            final boolean includeZeroCount,
                                                            final boolean includeRoomsWithoutItems)
    {
        final List<PVORoomSummary> roomSummaries = new ArrayList<PVORoomSummary>();

        // ItemCount counts rows whose ItemIsDeleted is below 1, so a room with three rows, one
        // deleted, reports 2; deleted rows still keep their room in the grouping. Carton-content
        // rows are counted here, but the per-room weight and cube queries below skip them. The
        // count is of rows, not of quantity.
        final Cursor cursor = db
                .rawQuery("SELECT rd.Description"
                                + ", r.RoomID"
                                + ", SUM(CASE WHEN s." + PVOInventoryItemsDao.COLUMNNAME_ITEMISDELETED + " < 1 THEN 1 ELSE 0 END) AS ItemCount"
                                + " FROM PVOInventoryItems s "
                                + "  INNER JOIN Items i ON s." + PVOInventoryItemsDao.COLUMNNAME_ITEMID + " = i.ItemID "
                                + "  INNER JOIN ItemDescription id ON i.ItemID = id.ItemID "
                                + "  INNER JOIN Rooms r ON s." + COLUMNNAME_ROOMID + " = r.RoomID "
                                + "  INNER JOIN RoomDescription rd ON r.RoomID = rd.RoomID "
                                + "WHERE (s." + COLUMNNAME_PVOLOADID + " = ?) "
                                + "AND " + getLangAndListIDSelectByCustomerID(customerId, "i", "id")
                                + " AND " + getLangAndListIDSelectByCustomerID(customerId, "r", "rd")
                                + "GROUP BY rd.Description"
                                + ", r.RoomId "
                                + "ORDER BY rd.Description COLLATE NOCASE",
                        new String[]{Long.toString(loadId)});

        try {
            while (cursor.moveToNext()) {
                // populatePVORoomSummary reads name, room id and count from positions 0 to 2; this
                // cursor has only those three columns, so the totals are filled by the loop below.
                PVORoomSummary rs = populatePVORoomSummary(cursor);
                if (rs.getItemCount() > 0 || includeZeroCount) {
                    roomSummaries.add(rs);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Runs two aggregate queries per room, so a load with n rooms costs 2n extra queries. Both
        // take only this load's and room's rows that are not carton contents and have
        // ItemIsDeleted exactly 0. Load, room and customer ids are written into the SQL as
        // numbers, not bound as parameters.
        for (PVORoomSummary rsum : roomSummaries) {
            // Per item, weight × quantity is used when weight is above 0. When weight is 0 or
            // NULL, cube × WeightFactor × quantity is used instead. The factor comes from the
            // customer's first CubeSheets row, with 7.0 when that row's factor is NULL. For
            // example, weight 0, cube 10, quantity 2 and factor 7.0 give 140. With no CubeSheets
            // row the subquery is NULL, so such items add nothing to the SUM. Negative weights
            // match neither branch and add nothing. The double result is truncated to int.
            int totalWeight = getIntValueFromQuery(db,
                            "SELECT SUM(CASE WHEN COALESCE(" + COLUMNNAME_WEIGHT + ",0) > 0 THEN " + COLUMNNAME_WEIGHT + " * COALESCE(" + COLUMNNAME_QUANITY + ",0) "
                                    + " WHEN COALESCE(" + COLUMNNAME_WEIGHT + ",0) = 0 THEN COALESCE(" + COLUMNNAME_CUBE + ",0) * "
                                    + " (SELECT COALESCE(WeightFactor,7.0) FROM CubeSheets WHERE CustomerId = "
                                    + String.valueOf(customerId) + " LIMIT 1) * COALESCE(" + COLUMNNAME_QUANITY + ",0) END) FROM " + PVOInventoryItemsDao.TABLENAME + " " +
                                    "WHERE " + PVOInventoryItemsDao.COLUMNNAME_PVOLOADID + " = " + Long.toString(loadId) + " AND COALESCE(" + PVOInventoryItemsDao.COLUMNNAME_PVOINVENTORYCONTENTID + ",0) = 0 " +
                                    "AND " + COLUMNNAME_ROOMID + " = " + String.valueOf(rsum.getRoomId()) + " " +
                                    "AND " + COLUMNNAME_ITEMISDELETED+" = 0", null
            );
            rsum.setTotalWeight(totalWeight);

            // Cube is cube × quantity summed over the rows; for example, rows with cube 4.5 × 2
            // and 3 × 1 give 12.0. A NULL cube or quantity counts as 0.
            double totalCube = getDoubleValueFromQuery(db,
                    "SELECT SUM(COALESCE(" + COLUMNNAME_CUBE + ",0) * COALESCE(" + COLUMNNAME_QUANITY + ",0)) FROM " + PVOInventoryItemsDao.TABLENAME + " " +
                            "WHERE " + PVOInventoryItemsDao.COLUMNNAME_PVOLOADID + " = " + Long.toString(loadId) + " AND COALESCE(" + PVOInventoryItemsDao.COLUMNNAME_PVOINVENTORYCONTENTID + ",0) = 0 " +
                            "AND " + COLUMNNAME_ROOMID + " = " + String.valueOf(rsum.getRoomId()) + " " +
                            "AND " + COLUMNNAME_ITEMISDELETED+" = 0", null
            );
            rsum.setTotalCube(totalCube);

        }

        // Takes rooms recorded in PVORoomConditions for this load that no item row of the load
        // uses, deleted or not. A room whose items are all deleted is therefore not repeated here.
        // These summaries carry count 0 and no totals.
        if (includeRoomsWithoutItems) {
            final Cursor roomsWithout = db
                    .rawQuery("SELECT rd.Description, rc.RoomID"
                                    + ", 0 AS ItemCount"
                                    + " FROM PVORoomConditions rc "
                                    + "INNER JOIN Rooms r ON r.RoomID = rc.RoomID "
                                    + "INNER JOIN RoomDescription rd ON r.RoomID = rd.RoomID "
                                    + " WHERE rc.PVOLoadID = ? "
                                    + "AND rc.RoomID NOT IN "
                                    + "(SELECT DISTINCT(i." + COLUMNNAME_ROOMID + ") FROM " + TABLENAME + " i WHERE i." + PVOInventoryItemsDao.COLUMNNAME_PVOLOADID + " = rc.PVOLoadID) ",
                            new String[]{String.valueOf(loadId)});
            try {
                while (roomsWithout.moveToNext()) {
                    PVORoomSummary rs = populatePVORoomSummary(roomsWithout);
                    roomSummaries.add(rs);
                }
            } finally {
                if (roomsWithout != null) {
                    roomsWithout.close();
                }
            }
        }

        return roomSummaries;
    }

    /**
     * Removes every item row of the load. db.delete returns the number of rows removed, so the
     * result is true even when the load had no items.
     */
    public static boolean deletePVOInventoryItemsByPVOLoadID(final SQLiteDatabase db, final long loadId)
    {
        return db.delete(TABLENAME, COLUMNNAME_PVOLOADID + " = ?", new String[]{Long.toString(loadId)}) != -1;
    }

    /**
     * Counts a customer's rows with HighValueCost above 0, deleted rows included. A locationId of
     * 0 or less means all locations. Otherwise excludeLocation picks loads away from that location
     * or at it; for example, locationId 3 with excludeLocation true appends "AND L.PVOLocationID
     * != 3" as a literal.
     */
    public static int getHighValueCount(final SQLiteDatabase db,
                                        final long customerId,
                                        final long locationId,
                                        final boolean excludeLocation)
    {
        final StringBuilder query = new StringBuilder("SELECT COUNT(*) FROM PVOInventoryItems I ");
        query.append("INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = I.PVOLoadID ");
        query.append("WHERE L.CustomerID = ? AND I.HighValueCost > 0");
        if (locationId > 0) {
            query.append(" AND L.PVOLocationID ").append(excludeLocation ? " != " : " = ").append(String.valueOf(locationId));
        }
        return getIntValueFromQuery(db, query.toString(), new String[]{String.valueOf(customerId)});
    }

    /**
     * Same filters as getHighValueCount, but looks for at least one row whose HighValueCost is
     * exactly 0; a row whose cost is NULL matches neither method.
     */
    public static boolean hasNonHighValue(final SQLiteDatabase db,
                                          final long customerId,
                                          final long locationId,
                                          final boolean excludeLocation)
    {
        final StringBuilder query = new StringBuilder("SELECT COUNT(*) FROM PVOInventoryItems I ");
        query.append("INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = I.PVOLoadID ");
        query.append("WHERE L.CustomerID = ? AND I.HighValueCost = 0");
        if (locationId > 0) {
            query.append(" AND L.PVOLocationID ").append(excludeLocation ? " != " : " = ").append(String.valueOf(locationId));
        }
        return getIntValueFromQuery(db, query.toString(), new String[]{String.valueOf(customerId)}) > 0;
    }

    /**
     * Counts the customer's rows flagged delivered (exactly 1), deleted rows included.
     */
    public static int getDeliveredCount(final SQLiteDatabase db, final long customerId)
    {
        return getIntValueFromQuery(db,
                "SELECT COUNT(*) FROM PVOInventoryItems I INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = I.PVOLoadID WHERE CustomerID = ? AND ItemIsDelivered = 1",
                new String[]{String.valueOf(customerId)});
    }

    /**
     * Counts rows with ItemIsDelivered exactly 0. Together with getDeliveredCount it covers every
     * row written by getPVOInvDataValues, which stores only 1 or 0.
     */
    public static int getNotDeliveredCount(final SQLiteDatabase db, final long customerId)
    {
        return getIntValueFromQuery(db,
                "SELECT COUNT(*) FROM PVOInventoryItems I INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = I.PVOLoadID WHERE CustomerID = ? AND ItemIsDelivered = 0",
                new String[]{String.valueOf(customerId)});
    }

    /**
     * Counts MPRO-flagged rows over all of the customer's loads, deleted rows included;
     * getPVOInventoryItemCountMpro runs the same count.
     */
    public static int getMproItemCount(final SQLiteDatabase db, final long customerId)
    {
        return getIntValueFromQuery(db,
                "SELECT COUNT(*) FROM PVOInventoryItems I INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = I.PVOLoadID WHERE L.CustomerID = ? AND I.ItemIsMPRO = 1",
                new String[]{String.valueOf(customerId)});
    }

    /**
     * Counts SPRO-flagged rows of the customer's loads, deleted rows included.
     */
    public static int getSproItemCount(final SQLiteDatabase db, final long customerId)
    {
        return getIntValueFromQuery(db,
                "SELECT COUNT(*) FROM PVOInventoryItems I INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = I.PVOLoadID WHERE L.CustomerID = ? AND I.ItemIsSPRO = 1",
                new String[]{String.valueOf(customerId)});
    }

    /**
     * Counts CONS-flagged rows of the customer's loads, deleted rows included.
     */
    public static int getConsItemCount(final SQLiteDatabase db, final long customerId)
    {
        return getIntValueFromQuery(db,
                "SELECT COUNT(*) FROM PVOInventoryItems I INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = I.PVOLoadID WHERE L.CustomerID = ? AND I.ItemIsCONS = 1",
                new String[]{String.valueOf(customerId)});
    }

    /**
     * Counts rows with all three of ItemIsMPRO, ItemIsSPRO and ItemIsCONS equal to 0, deleted rows
     * included; a row with any of these flags NULL is left out.
     */
    public static int getNonMproSproItemCount(final SQLiteDatabase db, final long customerId)
    {
        return getIntValueFromQuery(db,
                "SELECT COUNT(*) FROM PVOInventoryItems I INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = I.PVOLoadID WHERE L.CustomerID = ? AND I.ItemIsMPRO = 0 AND I.ItemIsSPRO = 0 AND I.ItemIsCONS = 0 ",
                new String[]{String.valueOf(customerId)});
    }

    /**
     * Sum of item quantities per packer initials (upper case) for a customer's location 7 loads
     */
    public static HashMap<String, Integer> getPackersInventoryInitialCounts(final SQLiteDatabase db, final long customerId)
    {
        // The inner select keeps rows of the customer's loads at that location that are live and
        // have PVOInventoryContentId exactly 0, so rows where it is NULL drop out too. The outer
        // query drops NULL or empty initials before grouping.
        final StringBuilder query = new StringBuilder("SELECT a.Initials, SUM(a.Quantity) FROM (")
                .append("SELECT I.PackerInitials AS Initials, I.Quantity AS Quantity FROM PVOInventoryItems I ")
                .append("INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = I.PVOLoadID ")
                .append("WHERE L.CustomerID = ? AND L.PVOLocationID = 7 ")
                .append("AND I.ItemIsDeleted = 0 AND I.PVOInventoryContentId = 0) AS a ")
                .append("WHERE a.Initials IS NOT NULL AND LENGTH(a.Initials) > 0 ")
                .append("GROUP BY a.Initials ORDER BY a.Initials");
        Cursor cursor = null;
        HashMap<String, Integer> counts;
        try {
            counts = new HashMap<>();
            cursor = db.rawQuery(query.toString(), new String[]{String.valueOf(customerId)});
            while (cursor.moveToNext()) {
                String initials = cursor.getString(0);
                // SQL groups case-sensitively, so "ab" totalling 3 and "AB" totalling 2 arrive as
                // two rows and are merged here under "AB" as 5.
                String key = initials == null ? "" : initials.toUpperCase();
                Integer prior = counts.get(key);
                counts.put(key, (prior == null ? 0 : prior) + cursor.getInt(1));
            }
        } catch (Exception e) {
            // Any failure returns null rather than a partial map, so callers must handle null as
            // well as an empty map.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return counts;
    }


    /**
     * Summarises items of every load in the database by room, counting all non-carton-content
     * rows, deleted ones included, with no customer filter. Grouping and ordering use r.RoomName,
     * while column 0 is rd.Description. A room with several RoomDescription rows adds one joined
     * row per description to its count.
     */
    public static List<PVORoomSummary> getAllItemSummaryByRoom(final SQLiteDatabase db)
    {
        final List<PVORoomSummary> roomSummaries = new ArrayList<PVORoomSummary>();
        // getExcludeCartonContentItems("s") gives "(s.PVOInventoryContentId IS NULL OR
        // s.PVOInventoryContentId <= 0)", so a content id of 0 or below counts as top-level.
        final String excludeCartonContentItems = "WHERE " + getExcludeCartonContentItems("s");

        final Cursor cursor = db
                .rawQuery("SELECT rd.Description"
                                + ", r.RoomID"
                                + ", COUNT(*) AS ItemCount"
                                + " FROM PVOInventoryItems s "
                                + "  INNER JOIN Items i ON s." + PVOInventoryItemsDao.COLUMNNAME_ITEMID + " = i.ItemID "
                                + "  INNER JOIN Rooms r ON s." + COLUMNNAME_ROOMID + " = r.RoomID "
                                + "  INNER JOIN RoomDescription rd ON r.RoomID = rd.RoomID "
                                + excludeCartonContentItems
                                + "GROUP BY r.RoomName"
                                + ", r.RoomId "
                                + "ORDER BY r.RoomName COLLATE NOCASE",
                        null);

        try {
            while (cursor.moveToNext()) {
                roomSummaries.add(populatePVORoomSummary(cursor));
            }
        } finally {
            cursor.close();
        }

        return roomSummaries;
    }

    /**
     * Maps a summary row by position: 0 room name, 1 room id, 2 item count, then 3 total cube and
     * 4 total weight only when the cursor has that many columns and the value is not NULL. A NULL
     * room id, as in the 'Total' row of getRoomSummary, becomes -1.
     */
    private static PVORoomSummary populatePVORoomSummary(Cursor cursor)
    {
        PVORoomSummary rs = new PVORoomSummary();
        rs.setRoomName(cursor.getString(0));

        if (cursor.isNull(1)) {
            rs.setRoomId(-1);
        } else {
            rs.setRoomId(cursor.getLong(1));
        }

        rs.setItemCount(cursor.getInt(2));
        if (cursor.getColumnCount() >= 4) {
            if (!cursor.isNull(3)) {
                rs.setTotalCube(cursor.getDouble(3));
            }
        }

        if (cursor.getColumnCount() >= 5) {
            if (!cursor.isNull(4)) {
                // Weight arrives as a double from a SUM and is rounded to the nearest int, e.g.
                // 140.6 becomes 141.
                rs.setTotalWeight((int) Math.round(cursor.getDouble(4)));
            }
        }

        return rs;
    }

    /**
     * Loads one room's items in one load, ordered by lot then item number, by mapping each row of
     * getPVOInventoryItemsByRoomCursor. Deleted rows are included, and items with no Items or
     * ItemDescription rows are not.
     */
    public static List<PVOInventoryItem> getPVOInventoryItemsByRoom(final SQLiteDatabase db,
                                                                    final long loadId,
                                                                    final long roomId,
                                                                    final long customerId)
    {
        final Cursor cursor = getPVOInventoryItemsByRoomCursor(db, loadId, roomId, customerId);

        List<PVOInventoryItem> listItems = new ArrayList<PVOInventoryItem>();

        try {
            while (cursor.moveToNext()) {
                listItems.add(createPVOInventoryItemFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        return listItems;
    }

    /**
     * Removes one row by PVOItemID and returns true only if a row was removed;
     * voidPVOInventoryItem marks a row as deleted but keeps it.
     */
    public static boolean deletePVOInventoryItem(final SQLiteDatabase db, final long pvoItemId)
    {
        return db.delete(TABLENAME, COLUMNNAME_PVOITEMID + " = ?", new String[]{Long.toString(pvoItemId)}) > 0;
    }

    /**
     * Looks up the newest item row with that content id and deletes only that row, so older rows
     * sharing the content id stay; no match returns false.
     */
    public static boolean deletePVOInventoryItemByCartonId(final SQLiteDatabase db, final long pvoInventoryContentId) {
        final PVOInventoryItem pvoInventoryItem = PVOInventoryItemsDao.getPVOInventoryItemByContentID(db, pvoInventoryContentId);

        if ((pvoInventoryItem != null) && (pvoInventoryItem.getPVOItemID() > 0)) {
            return PVOInventoryItemsDao.deletePVOInventoryItem(db, pvoInventoryItem.getPVOItemID());
        }

        return false;
    }

    /**
     * Sets ItemIsDeleted to 1 and records the reason, keeping the row for queries that include
     * deleted items. Returns false when no row has that id.
     */
    public static boolean voidPVOInventoryItem(final SQLiteDatabase db, final long pvoItemId, final String deleteReason)
    {
        ContentValues voidItem = new ContentValues();
        voidItem.put(COLUMNNAME_ITEMISDELETED, 1);
        voidItem.put(COLUMNNAME_DELETEDREASON, deleteReason);
        return db.update(TABLENAME, voidItem, COLUMNNAME_PVOITEMID + " = ?", new String[]{Long.toString(pvoItemId)}) > 0;
    }

    /**
     * Removes no rows: it marks every row of the load and room as deleted (ItemIsDeleted 1)
     * without a reason, and returns true if at least one row changed.
     */
    public static boolean deletePVOInventoryItemsByRoom(final SQLiteDatabase db, final long loadId, final long roomId)
    {
        final ContentValues values = new ContentValues();
        values.put(COLUMNNAME_ITEMISDELETED, 1);
        return db.update(TABLENAME, values, COLUMNNAME_PVOLOADID + " = ? AND " + COLUMNNAME_ROOMID + " = ?",
                        new String[]{Long.toString(loadId), Long.toString(roomId)}) > 0;
    }

    /**
     * Returns the greatest ItemNumber stored for the lot across all of the customer's loads,
     * deleted rows included, or "000" when there is none or the query fails. If item numbers are
     * stored as text, MAX compares them as text, so "99" ranks above "100".
     */
    public static String getMaxItemItemNumber(final SQLiteDatabase db,
                                              final long customerId,
                                              final String lotNumber)
    {
        final String DEFAULT_ITEMNUMBER = "000";
        Cursor cursor = null;
        String itemItemNumber;
        try {
            cursor = db
                    .rawQuery("SELECT MAX(" + COLUMNNAME_ITEMNUMBER + ") FROM PVOInventoryLoads L LEFT JOIN PVOInventoryItems I " +
                                    "ON L.PVOLoadID = I."+PVOInventoryItemsDao.COLUMNNAME_PVOLOADID+"  " +
                                    "WHERE L.CustomerID = ? AND I."+PVOInventoryItemsDao.COLUMNNAME_LOTNUMBER+" = ?",
                            new String[]{Long.toString(customerId), lotNumber});

            // MAX over zero rows still yields one row holding NULL, so the NULL branch, not the
            // missing-row branch, is the usual path to "000".
            if (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    itemItemNumber = cursor.getString(0);
                } else {
                    itemItemNumber = DEFAULT_ITEMNUMBER;
                }
            } else {
                itemItemNumber = DEFAULT_ITEMNUMBER;
            }
        } catch (Exception e) {
            itemItemNumber = DEFAULT_ITEMNUMBER;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return itemItemNumber;
    }

    /**
     * Checks the pair without a tag-colour filter by passing -1, which the overload treats as any
     * colour.
     */
    public static boolean doesItemNumberExist(final SQLiteDatabase db,
                                              final long customerId,
                                              final String itemNumber,
                                              final String lotNumber)
    {
        return doesItemNumberExist(db, customerId, itemNumber, lotNumber, -1);
    }

    /**
     * Counts rows of the customer's loads with a non-NULL lot matching lotNumber and the given
     * item number, deleted rows included; a tagColor above 0 also requires that TagColor. The
     * numbered placeholders ?1 to ?4 let ?1 appear twice while lotNumber is bound once.
     */
    public static boolean doesItemNumberExist(final SQLiteDatabase db,
                                              final long customerId,
                                              final String itemNumber,
                                              final String lotNumber,
                                              final long tagColor)
    {
        final StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(*) FROM PVOInventoryItems s ");
        query.append(" INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = s.PVOLoadID ");
        // Lot example: a stored lot "123" becomes "12300000000", then "1230000" after SUBSTR, so
        // an input of "1230000" matches it. LIKE also treats % and _ in lotNumber as wildcards and
        // ignores case for ASCII letters.
        query.append("WHERE ").append("(s.LotNumber IS NOT NULL) ");
        // lot number matches as is or padded with zeros to 7 digits
        query.append("AND ").append("(s.LotNumber = ?1 OR SUBSTR((s.LotNumber || '00000000'),1,7) LIKE ?1) ");
        query.append("AND ").append("(s.ItemNumber = ?2) ");
        query.append("AND ").append("(L.CustomerID = ?3)");
        if (tagColor > 0) {
            query.append(" AND (s.TagColor = ?4)");
        }

        // Parameters are added in ?1 to ?4 order; the array size passed to toArray equals the list
        // size in both cases.
        List<String> params = new ArrayList<String>();
        params.add(lotNumber);
        params.add(itemNumber);
        params.add(String.valueOf(customerId));
        if (tagColor > 0) params.add(String.valueOf(tagColor));

        final Cursor cursor = db.rawQuery(query.toString(), params.toArray(new String[tagColor > 0 ? 4 : 3]));

        try {
            if (!cursor.moveToNext()) {
                return false;
            }

            // COUNT(*) returns one row even when nothing matches, so the answer comes from count >
            // 0.
            int count = cursor.getInt(0);
            return count > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Does LotNumber / ItemNumber exist in PVOInventoryItems for the customer where NOT deleted
     */
    public static boolean doesItemNumberExistNotDeleted(final SQLiteDatabase db,
                                                        final long customerId,
                                                        final String itemNumber,
                                                        final String lotNumber)
    {
        // Uses the select with description and loads joins, so a row counts only if it has Items
        // and ItemDescription rows. Rows with ItemIsDeleted 1 are excluded, but carton-content
        // rows are not. Unlike doesItemNumberExist, the lot must equal lotNumber exactly, with no
        // zero padding.
        final Cursor cursor = db
                .rawQuery(getPVOInventoryItemSelect("s", true, false, true)
                                + " WHERE (s." + PVOInventoryItemsDao.COLUMNNAME_LOTNUMBER + " = ?) AND (s." + PVOInventoryItemsDao.COLUMNNAME_ITEMNUMBER + " = ?) "
                                + "AND (L.CustomerID = ?) "
                                + "AND (s." + PVOInventoryItemsDao.COLUMNNAME_ITEMISDELETED + " != 1)",
                        new String[]{lotNumber, itemNumber, String.valueOf(customerId)});
        try {
            if (cursor.moveToNext()) {
                return true;
            }

            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * Get PVOInventoryItem by LotNumber and ItemNumber
     */
    public static PVOInventoryItem getPVOInventoryItemByItemNumber(final SQLiteDatabase db,
                                                                   final long customerId,
                                                                   final String itemNumber,
                                                                   final String lotNumber)
    {
        // Returns the first row of the customer's loads with this exact lot and item number,
        // deleted and carton-content rows included. Without ORDER BY, which of several matches
        // comes back is left to SQLite.
        final Cursor cursor = db
                .rawQuery(getPVOInventoryItemSelect("s", true, false, false)
                                + " WHERE s.PVOLoadID IN (SELECT PVOLoadID FROM PVOInventoryLoads WHERE CustomerID = ?) AND (s.LotNumber = ?) AND (s.ItemNumber = ?)",
                        new String[]{String.valueOf(customerId), lotNumber, itemNumber});

        try {
                if (!cursor.moveToNext()) {
                    return null;
                }

                return createPVOInventoryItemFromCursor(cursor);

        } finally {
            cursor.close();
        }
    }

    public static PVOInventoryItem getPVOInventoryItemByItemNumberNotDeleted(final SQLiteDatabase db,
                                                                             final long customerId,
                                                                             final String itemNumber,
                                                                             final String lotNumber)
    {
        // Carton-content rows and deleted rows are filtered out.
        final Cursor cursor = db
                .rawQuery(getPVOInventoryItemSelect("s", true, false, false)
                                + " WHERE s.PVOLoadID IN (SELECT PVOLoadID FROM PVOInventoryLoads WHERE CustomerID = ?) AND (s.LotNumber = ?) AND (s.ItemNumber = ?)"
                        + " AND s.ItemIsDeleted = 0 AND " + getExcludeCartonContentItems("s")
                , new String[]{String.valueOf(customerId), lotNumber, itemNumber});

        try {
            if (!cursor.moveToNext()) {
                return null;
            }

            return createPVOInventoryItemFromCursor(cursor);

        } finally {
            cursor.close();
        }
    }

    /**
     * Returns an open cursor that the caller must close, in the 45-column layout
     * createPVOInventoryItemFromCursor expects, ordered by lot then item number. Deleted rows are
     * included. The customer-based clause uses the i and d aliases defined by
     * getPVOInventoryItemSelect.
     */
    public static Cursor getPVOInventoryItemsByRoomCursor(final SQLiteDatabase db,
                                                          final long loadId,
                                                          final long roomId,
                                                          final long customerId)
    {
        final String whereClause =
                       getPVOInventoryItemSelect("s", true, false, false)
                               + " WHERE (s." + COLUMNNAME_PVOLOADID + " = ?) AND "
                               + "(s." + PVOInventoryItemsDao.COLUMNNAME_ROOMID + " = ?)"
                               + " AND " + getLangAndListIDSelectByCustomerID(customerId, "i", "d");

        return db.rawQuery(whereClause
            + " ORDER BY s." + PVOInventoryItemsDao.COLUMNNAME_LOTNUMBER + ", s." + PVOInventoryItemsDao.COLUMNNAME_ITEMNUMBER + " ",
                new String[]{Long.toString(loadId), Long.toString(roomId)});
    }

    /**
     * Counts top-level rows in the room across every load, deleted rows included; COUNT(*) always
     * returns a row, so 0 comes from the count itself.
     */
    public static int getPVOInventoryItemCountByRoom(final SQLiteDatabase db,
                                                          final long roomId)
    {
        final Cursor cursor = db
                .rawQuery("SELECT COUNT(*) FROM PVOInventoryItems WHERE RoomID = ? AND " + getExcludeCartonContentItems(null),
                        new String[]{Long.toString(roomId)});

        try {

            if (!cursor.moveToNext()) {
                return 0;
            }

            return cursor.getInt(0);

        } finally {
            cursor.close();
        }
    }

    /**
     * Counts carton-content rows of the item's cartons, found through PVOInventoryCartonContents,
     * that carry detail beyond a plain line. That means quantity above 1 (NULL taken as 1), a high
     * value cost, weight, cube, a non-blank serial or model number, or dimensions. A content row
     * with quantity 1 and every other field empty or zero is not counted.
     */
    public static int getPVOInventoryItemDetailCartonContentCount(final SQLiteDatabase db,
                                                                  final long pvoItemId)
    {
        final Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM PVOInventoryItems WHERE PVOInventoryContentId IN "
                + "(SELECT PVOInventoryContentId FROM PVOInventoryCartonContents WHERE PVOItemID = ?)"
                + " AND (" + "(COALESCE(Quantity,1) > 1) OR (COALESCE(HighValueCost,0.0) > 0.00) OR (COALESCE(Weight,0) > 0) OR (COALESCE(Cube,0.00) > 0.00) OR (LENGTH(TRIM(COALESCE(SerialNumber,''))) > 0) OR (LENGTH(TRIM(COALESCE(ModelNumber,''))) > 0) OR (HasDimensions > 0)" + ")", new String[] { Long.toString(pvoItemId)});

        try {

            if (!cursor.moveToNext()) {
                return 0;
            }

            return cursor.getInt(0);

        } finally {
            cursor.close();
        }
    }

    /**
     * The argument is matched against PVOItemID, so this tells whether the item row itself is a
     * carton content, i.e. has a PVOInventoryContentId above 0; NULL counts as 0.
     * getPVOInventoryItem passes an item id here.
     */
    public static boolean isPVOInventoryItemACartonContent(final SQLiteDatabase db,
                                                           final long pvoInventoryContentID)
    {
        final StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(*) FROM PVOInventoryItems WHERE PVOItemID = ?");
        query.append(" AND COALESCE(PVOInventoryContentId,0) > 0");

        int count = getIntValueFromQuery(db, query.toString(), new String[]{ String.valueOf(pvoInventoryContentID)});

        return (count > 0);
    }


    /**
     * Same detail test as getPVOInventoryItemDetailCartonContentCount, applied directly to rows
     * with this PVOInventoryContentId, and true if at least one qualifies. For example, a content
     * row with SerialNumber " X " counts, but one with SerialNumber "   " trims to empty and does
     * not.
     */
    public static boolean isPVOInventoryItemCartonContentDetailed(final SQLiteDatabase db,
                                                                  final long pvoInventoryContentID)
    {
        final Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM PVOInventoryItems WHERE PVOInventoryContentId = ? "
                + " AND (" + "(COALESCE(Quantity,1) > 1) OR (COALESCE(HighValueCost,0.0) > 0.00) OR (COALESCE(Weight,0) > 0) OR (COALESCE(Cube,0.00) > 0.00) OR (LENGTH(TRIM(COALESCE(SerialNumber,''))) > 0) OR (LENGTH(TRIM(COALESCE(ModelNumber,''))) > 0) OR (HasDimensions > 0)" + ")", new String[] { Long.toString(pvoInventoryContentID)});
        try {
            if (!cursor.moveToNext()) {
                return false;
            }

            return cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts MPRO rows of the customer's loads, deleted rows included, the same count as
     * getMproItemCount.
     */
    public static int getPVOInventoryItemCountMpro(final SQLiteDatabase db,
                                               final long customerId)
    {
        final Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM PVOInventoryItems s "
                + "INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = s." + COLUMNNAME_PVOLOADID + " "
                + "WHERE L.CustomerId = ? "
                + "AND s." + COLUMNNAME_ITEMISMPRO + " = 1",
                             new String[] {
                                 String.valueOf(customerId)
                             });
        try {
            if(!cursor.moveToNext()){
                return 0;
            }

            return cursor.getInt(0);
        } finally {
            cursor.close();
        }

    }

    /**
     * Counts SPRO rows of the customer's loads, deleted rows included, the same count as
     * getSproItemCount.
     */
    public static int getPVOInventoryItemCountSpro(final SQLiteDatabase db,
                                                   final long customerId)
    {
        final Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM PVOInventoryItems s "
                              + "INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = s." + COLUMNNAME_PVOLOADID + " "
                              + "WHERE L.CustomerId = ? "
                              + "AND s." + COLUMNNAME_ITEMISSPRO + " = 1",
                               new String[]{
                                   String.valueOf(customerId)
                               });

        try {
            if(!cursor.moveToNext()){
                return 0;
            }

            return cursor.getInt(0);
        } finally {
            cursor.close();
        }

    }

    /**
     * Counts CONS rows of the customer's loads, deleted rows included, the same count as
     * getConsItemCount.
     */
    public static int getPVOInventoryItemCountCons(final SQLiteDatabase db,
                                                   final long customerId)
    {
        final Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM PVOInventoryItems s "
                  + "INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = s." + COLUMNNAME_PVOLOADID + " "
                  + "WHERE L.CustomerId = ? "
                  + "AND s." + COLUMNNAME_ITEMISCONS + " = 1",
                  new String[]{
                      String.valueOf(customerId)
                  });

        try {
            if(!cursor.moveToNext()){
                return 0;
            }

            return cursor.getInt(0);
        } finally {
            cursor.close();
        }

    }


    /**
     * Sums Weight over live MPRO rows in Java, one row at a time, without multiplying by quantity:
     * two rows of weight 50 give 100 whatever their quantities. Each weight is read with getInt
     * and the total is an int.
     */
    public static int getPVOInventoryItemMproWeight(final SQLiteDatabase db,
                                               final long customerId)
    {
        final Cursor cursor = db.rawQuery("SELECT "+COLUMNNAME_WEIGHT+" FROM PVOInventoryItems s "
                + "INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = s." + COLUMNNAME_PVOLOADID + " "
                + "WHERE L.CustomerId = ? "
                + "AND s." + COLUMNNAME_ITEMISMPRO + " = 1 "
                + "AND s." + COLUMNNAME_ITEMISDELETED + " = 0",
                new String[] {
                        String.valueOf(customerId)
                });

        try {
            int mproTotalWeight = 0;
            while(cursor.moveToNext()){
                mproTotalWeight += cursor.getInt(0);
            }
            return mproTotalWeight;
        } finally {
            cursor.close();
        }

    }

    /**
     * Same summation as the MPRO version for live SPRO rows: weight per row, quantity ignored.
     */
    public static int getPVOInventoryItemSproWeight(final SQLiteDatabase db,
                                                    final long customerId)
    {
        final Cursor cursor = db.rawQuery("SELECT "+COLUMNNAME_WEIGHT+" FROM PVOInventoryItems s "
                              + "INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = s." + COLUMNNAME_PVOLOADID + " "
                              + "WHERE L.CustomerId = ? "
                              + "AND s." + COLUMNNAME_ITEMISSPRO + " = 1 "
                              + "AND s." + COLUMNNAME_ITEMISDELETED + " = 0",
                              new String[] {
                                      String.valueOf(customerId)
                              });

        try {
            int weight = 0;
            while(cursor.moveToNext()){
                weight += cursor.getInt(0);
            }
            return weight;
        } finally {
            cursor.close();
        }

    }

    /**
     * Same summation for live CONS rows: weight per row, quantity ignored.
     */
    public static int getPVOInventoryItemConsWeight(final SQLiteDatabase db,
                                                    final long customerId)
    {
        final Cursor cursor = db.rawQuery("SELECT "+COLUMNNAME_WEIGHT+" FROM PVOInventoryItems s "
                                        + "INNER JOIN PVOInventoryLoads L ON L.PVOLoadID = s." + COLUMNNAME_PVOLOADID + " "
                                        + "WHERE L.CustomerId = ? "
                                        + "AND s." + COLUMNNAME_ITEMISCONS + " = 1 "
                                        + "AND s." + COLUMNNAME_ITEMISDELETED + " = 0",
                new String[] {
                        String.valueOf(customerId)
                });

        try {
            int weight = 0;
            while(cursor.moveToNext()){
                weight += cursor.getInt(0);
            }
            return weight;
        } finally {
            cursor.close();
        }

    }

    /**
     * Live MPRO items of one load, with description and Items flags, sorted by description without
     * regard to case. The condition is a raw SQL fragment appended after the load filter.
     */
    public static List<PVOInventoryItem> getMPROInventoryItemsForLoad(final SQLiteDatabase database,
                                                                      final long loadId)
    {
        String condition = " s." + COLUMNNAME_ITEMISMPRO + " = 1 AND s." + COLUMNNAME_ITEMISDELETED + " != 1";
        return getListInventoryItemsByLoadId(database, loadId, "s", condition);
    }

    /**
     * Live SPRO items of one load, built the same way as the MPRO list.
     */
    public static List<PVOInventoryItem> getSPROInventoryItemsForLoad(final SQLiteDatabase database,
                                                                      final long loadId)
    {
        String condition = " s." + COLUMNNAME_ITEMISSPRO + " = 1 AND s." + COLUMNNAME_ITEMISDELETED + " != 1";
        return getListInventoryItemsByLoadId(database, loadId, "s", condition);
    }

    /**
     * Live CONS items of one load, built the same way as the MPRO list.
     */
    public static List<PVOInventoryItem> getCONSInventoryForLoad(final SQLiteDatabase database,
                                                                 final long loadId) {
        String condition = " s." + COLUMNNAME_ITEMISCONS + " = 1 AND s." + COLUMNNAME_ITEMISDELETED + " != 1";
        return getListInventoryItemsByLoadId(database, loadId, "s", condition);
    }

    /**
     * Live items in all of the customer's loads whose Items row is flagged as a crate; the i alias
     * comes from getPVOInventoryItemSelect's description join.
     */
    public static List<PVOInventoryItem> getCrateInventoryItemsForCustomer(final SQLiteDatabase database,
                                                                           final long customerId)
    {
        String condition = " i.IsCrate = 1 AND s." + COLUMNNAME_ITEMISDELETED + " != 1";
        return getListInventoryItemsByCustomerId(database, customerId, "s", condition);
    }

    /**
     * Live items of the customer whose Items row has IsCartonCP set.
     */
    public static List<PVOInventoryItem> getCpInventoryItemsForCustomer(final SQLiteDatabase database,
                                                                        final long customerId)
    {
        String condition = " i.IsCartonCP = 1 AND s." + COLUMNNAME_ITEMISDELETED + " != 1";
        return getListInventoryItemsByCustomerId(database, customerId, "s", condition);
    }

    /**
     * Live items of the customer whose Items row has IsCartonPBO set.
     */
    public static List<PVOInventoryItem> getPboInventoryItemsForCustomer(final SQLiteDatabase database,
                                                                         final long customerId)
    {
        String condition = " i.IsCartonPBO = 1 AND s." + COLUMNNAME_ITEMISDELETED + " != 1";
        return getListInventoryItemsByCustomerId(database, customerId, "s", condition);
    }

    /**
     * Return a list of PVOInventoryItems of a customer's loads matching the given condition
     */
    private static List<PVOInventoryItem> getListInventoryItemsByCustomerId(final SQLiteDatabase database,
                                                                            final long customerId,
                                                                            final String tableAlias,
                                                                            final String condition)
    {
        List<PVOInventoryItem> items = new ArrayList<PVOInventoryItem>();

        // The select text ends with a space, so WHERE can follow it directly. condition is pasted
        // in unbound and may use only aliases this select defines: tableAlias, i, d and du.
        final String sql = getPVOInventoryItemSelect(tableAlias, true, false, false)
                         + "WHERE " + tableAlias + "." + COLUMNNAME_PVOLOADID + " IN (SELECT PVOLoadID FROM PVOInventoryLoads WHERE CustomerID = ?)"
                         + " AND " + condition + " "
                         + " ORDER BY d.Description COLLATE NOCASE";

        final Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(customerId) });

        try {
            while(cursor.moveToNext()) {
                items.add(createPVOInventoryItemFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        return items;
    }


    /**
     * Works like getListInventoryItemsByCustomerId but matches one PVOLoadID instead of all the
     * customer's loads, with the same description join, condition and ordering.
     */
    private static List<PVOInventoryItem> getListInventoryItemsByLoadId(final SQLiteDatabase database,
                                                                        final long loadId,
                                                                        final String tableAlias,
                                                                        final String condition)
    {
        List<PVOInventoryItem> items = new ArrayList<PVOInventoryItem>();

        final String sql = getPVOInventoryItemSelect(tableAlias, true, false, false)
                         + "WHERE " + tableAlias + "." + COLUMNNAME_PVOLOADID + " = ? "
                         + " AND " + condition
                         + " ORDER BY d.Description COLLATE NOCASE";

        final Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(loadId) });

        try {
            while(cursor.moveToNext()) {
                items.add(createPVOInventoryItemFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        return items;
    }

    /**
     * Builds the shared select for full item rows: the 37 ALLCOLUMNS columns of tableAbbr,
     * du.TypeDescription at 37, and with includeDescription d.Description plus six Items flags at
     * 38 to 44, giving 38 or 45 columns. includeRoomDescription and includeLoads add joins but no
     * columns. The aliases i, d, r, rd, L and du are fixed, so tableAbbr must differ from them.
     */
    private static String getPVOInventoryItemSelect(final String tableAbbr,
                                                    final boolean includeDescription,
                                                    final  boolean includeRoomDescription,
                                                    final boolean includeLoads)
    {
        final StringBuilder inner = new StringBuilder("SELECT " + buildAllColumns(tableAbbr));
            inner.append(" ,du.TypeDescription ");
            if (includeDescription) inner.append(", d.Description, i.IsCartonCP, i.IsCartonPBO, i.IsCrate, i.IsVehicle, i.IsGun, i.IsElectronic");

        inner.append(" FROM ").append(TABLENAME).append(" ").append(tableAbbr).append(" ");
        if (includeDescription) inner.append("INNER JOIN Items i ON ").append(tableAbbr).append(".").append(COLUMNNAME_ITEMID).append(" = i.ItemID ");
        if (includeDescription) inner.append("INNER JOIN ItemDescription d ON ").append(tableAbbr).append(".").append(COLUMNNAME_ITEMID).append(" = d.ItemID ");
        if (includeRoomDescription) inner.append("INNER JOIN Rooms r ON ").append(tableAbbr).append(".").append(COLUMNNAME_ROOMID).append(" = r.RoomID ");
        if (includeRoomDescription) inner.append("INNER JOIN RoomDescription rd ON ").append(tableAbbr).append(".").append(COLUMNNAME_ROOMID).append(" = rd.RoomID ");
        if (includeLoads) inner.append("INNER JOIN PVOInventoryLoads L ON ").append(tableAbbr).append(".").append(COLUMNNAME_PVOLOADID).append(" = L.PVOLoadID ");
        // The join to PVODimensionUnitTypes is outer, so items with no unit type, or an unknown
        // one, are still returned, with a NULL TypeDescription.
        inner.append("LEFT OUTER JOIN PVODimensionUnitTypes")
                                  .append(" du ON ").append(tableAbbr).append(".")
                                  .append(COLUMNNAME_DIMENSIONUNITTYPE).append(" = du.TypeID ");
        return inner.toString();
    }

    /**
     * Get the totals PVORoomSummary for a pvoLoadId (deleted items excluded)
     */
    public static PVORoomSummary getRoomSummary(final SQLiteDatabase db,
                                                final long customerId,
                                                final long pvoLoadId)
    {
        // Totals one load in a single row in the layout populatePVORoomSummary reads: name
        // 'Total', NULL room id, count of live rows, cube × quantity summed, then weight. Weight
        // takes weight × quantity when weight is above 0, else cube × WeightFactor × quantity when
        // cube is above 0, else 0. For example, weight 0, cube 5, quantity 3 and factor 7.0 give
        // 105.
        final Cursor cursor = db
                .rawQuery("SELECT 'Total' as RoomName, NULL, COUNT(*) AS ItemCount,  "
                                +"SUM(COALESCE(s." + COLUMNNAME_CUBE + ",0) * COALESCE(s." + COLUMNNAME_QUANITY + ",0)) "
                                +  "AS TotalCube,  "
                                +"SUM( "
                                  +"CASE "
                                    +"WHEN COALESCE(s." + COLUMNNAME_WEIGHT + ",0) > 0 "
                                      +"THEN (s." + COLUMNNAME_WEIGHT + " * COALESCE(s." + COLUMNNAME_QUANITY + ",0)) "
                                    +"WHEN COALESCE(s." + COLUMNNAME_CUBE + ",0) > 0 "
                                      +"THEN (s." + COLUMNNAME_CUBE + " * (SELECT COALESCE(WeightFactor,7.0) "
                                      +"FROM CubeSheets WHERE CustomerID = " + String.valueOf(customerId) + " LIMIT 1) * COALESCE(s." + COLUMNNAME_QUANITY + ",0)) "
                                    +"ELSE 0 "
                                  +"END"
                                +") "
                                + "AS TotalWeight "
                        + "FROM PVOInventoryItems s "
                        + "  INNER JOIN Items i ON s." + PVOInventoryItemsDao.COLUMNNAME_ITEMID + " = i.ItemID "
                        + "  INNER JOIN ItemDescription d ON i.ItemID = d.ItemID "
                        + "  INNER JOIN Rooms r ON s." + COLUMNNAME_ROOMID + " = r.RoomID "
                        + "WHERE (s." + COLUMNNAME_PVOLOADID + " = ?) "
                        + "AND s." + PVOInventoryItemsDao.COLUMNNAME_ITEMISDELETED + " = 0 "
                        + "AND " + getLangAndListIDSelectByCustomerID(customerId, "i", "d")
                ,
                        new String[]{Long.toString(pvoLoadId)});
        try {
            // An aggregate with no GROUP BY returns one row even for an empty load; then COUNT is
            // 0 and both SUMs are NULL, so populatePVORoomSummary leaves the totals unset.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return populatePVORoomSummary(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Get PVOInventoryItem barcode (All zero if no match) by PVOItemID
     */
    public static String getPVOInventoryItemBarcode(final SQLiteDatabase db,
                                                    final long pvoItemId)
    {
        // Builds the barcode as the lot number right-padded with zeros to 7 characters, followed
        // by the item number; lot "123" and item "045" give "1230000045". A NULL lot becomes
        // "0000000", and no matching row returns this default.
        String barcode = "0000000000";
        final Cursor cursor = db.query(PVOInventoryItemsDao.TABLENAME,
                new String[] {PVOInventoryItemsDao.COLUMNNAME_LOTNUMBER, PVOInventoryItemsDao.COLUMNNAME_ITEMNUMBER},
                PVOInventoryItemsDao.COLUMNNAME_PVOITEMID + " = ?",
                new String[] { Long.toString(pvoItemId)},
                null,
                null,
                null);
        try {
            if (cursor.moveToNext()) {
                String lotNumber = cursor.isNull(0) ? "" : cursor.getString(0);
                while(lotNumber.length() < 7) lotNumber += "0"; // ensure 7 digits
                barcode = lotNumber + cursor.getString(1);
            }
            return barcode;
        } finally {
            cursor.close();
        }
    }

    /**
     * Defaults to loading the full item rather than reading Items directly.
     */
    public static String getPVOInventoryItemName(final SQLiteDatabase db, final long pvoItemId)
    {
        return getPVOInventoryItemName(db, pvoItemId, false);
    }

    /**
     * With useQuery, the name is Items.ItemName for the item's ItemID. Otherwise it is the
     * description from getPVOInventoryItem, which is never read from the cursor for a
     * carton-content row because that select skips the description join. "<No Item Name>" is
     * returned when no row is found.
     */
    public static String getPVOInventoryItemName(final SQLiteDatabase db, final long pvoItemId, boolean useQuery) {
        String itemName = "<No Item Name>";
        if (useQuery) {
            // pvoItemId is concatenated into the SQL as a number. The JOIN has no ON clause, so
            // the WHERE test on ItemID acts as the join condition.
            Cursor cursor = db.rawQuery("SELECT i.ItemName FROM Items i JOIN " + TABLENAME + " pii " +
                    "WHERE pii."+COLUMNNAME_PVOITEMID+" = " + pvoItemId + " " +
                    "AND i.ItemID = pii." + COLUMNNAME_ITEMID, null
            );
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    itemName = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        } else {
            PVOInventoryItem pvoInventoryItem = getPVOInventoryItem(db, pvoItemId);
            if (pvoInventoryItem != null) {
                itemName = pvoInventoryItem.getItemDescription();
            }
        }
        return itemName;

    }

    /**
     * Loads the item, then asks RoomDao for its room's name, returning an empty string when either
     * step finds nothing.
     */
    public static String getPVOInventoryItemRoomName(final SQLiteDatabase db, final long pvoItemId)
    {
        String roomName = "";
        PVOInventoryItem pvoInventoryItem = getPVOInventoryItem(db, pvoItemId);

        if (pvoInventoryItem != null) {
            String sRoomName = RoomDao.getRoomName(db, pvoInventoryItem.getRoomID());
            if (sRoomName != null) {
                roomName = sRoomName;
            }
        }

        return roomName;
    }

    /**
     * Writes every column from the item, matching on its PVOItemID, and returns false if no row
     * has that id. For an item still flagged as new, the values leave PVOItemID out.
     */
    public static boolean updatePVOInventoryItem(final SQLiteDatabase db, final PVOInventoryItem pvoInvItem)
    {
        final ContentValues values = getPVOInvDataValues(pvoInvItem);
        return db.update(TABLENAME, values, COLUMNNAME_PVOITEMID + " = ?", new String[]{Long.toString(pvoInvItem.getPVOItemID())}) > 0;
    }


    /**
     * Inserts the item and, on success, copies the new row id into it and clears its new flag, so
     * later updates include the id column. A failed insert returns -1 and leaves the item
     * unchanged.
     */
    public static long insertPVOInventoryItem(final SQLiteDatabase db, final PVOInventoryItem pvoInvItem)
    {
        final ContentValues values = getPVOInvDataValues(pvoInvItem);
        long pvoItemID = db.insert(TABLENAME, null, values);
        if (pvoItemID != -1) {
            pvoInvItem.setPVOItemID(pvoItemID);
            pvoInvItem.setNewFlag(false);
            return pvoInvItem.getPVOItemID();
        }
        return -1;
    }


    /**
     * Booleans are stored as 1 or 0, matching the == 1 and > 0 tests used on read. PVOItemID is
     * included only for items that are not new, so the insert of a new item leaves the id column
     * out.
     */
    private static ContentValues getPVOInvDataValues(final PVOInventoryItem invItem) {
        final ContentValues values = new ContentValues();
        if (!invItem.isNew()) {
            values.put(COLUMNNAME_PVOITEMID, invItem.getPVOItemID());
        }

        values.put(COLUMNNAME_PVOLOADID, invItem.getPVOLoadID());
        values.put(COLUMNNAME_ITEMID, invItem.getItemID());
        values.put(COLUMNNAME_ROOMID, invItem.getRoomID());
        values.put(COLUMNNAME_TAGCOLOR, invItem.getTagColor());
        values.put(COLUMNNAME_CARTONCONTENTS, invItem.getCartonContents() ? 1 : 0);
        values.put(COLUMNNAME_NOEXCEPTIONS, invItem.isNoExceptions() ? 1 : 0);
        values.put(COLUMNNAME_QUANITY, invItem.getQuantity());
        values.put(COLUMNNAME_LOTNUMBER, invItem.getLotNumber());
        values.put(COLUMNNAME_ITEMNUMBER, invItem.getItemNumber());
        values.put(COLUMNNAME_ITEMISDELETED, invItem.isItemIsDeleted() ? 1 : 0);
        values.put(COLUMNNAME_ITEMISDELIVERED, invItem.isItemIsDeliver() ? 1 : 0);
        values.put(COLUMNNAME_HIGHVALUECOST, invItem.getHighValueCost());
        values.put(COLUMNNAME_MODELNUMBER, invItem.getModelNumber());
        values.put(COLUMNNAME_SERIALNUMBER, invItem.getSerialNumber());
        values.put(COLUMNNAME_DELETEDREASON, invItem.getDeletedReason());
        values.put(COLUMNNAME_INV_AFTER_SIG, invItem.getInventoriedAfterSignature() ? 1 : 0);
        values.put(COLUMNNAME_HASDIMENSIONS, invItem.getHasDimensions() ? 1 : 0);
        values.put(COLUMNNAME_LENGTH, invItem.getLength());
        values.put(COLUMNNAME_WIDTH, invItem.getWidth());
        values.put(COLUMNNAME_HEIGHT, invItem.getHeight());
        values.put(COLUMNNAME_DIMENSIONUNITTYPE, invItem.getDimensionUnitType());
        values.put(COLUMNNAME_WEIGHT, invItem.getWeight());
        values.put(COLUMNNAME_CUBE, invItem.getCube());
        values.put(COLUMNNAME_ISCPPROVIDED, invItem.getIsCPProvided() ? 1 : 0);
        values.put(COLUMNNAME_PACKERINITIALS, invItem.getPackerInitials());
        values.put(COLUMNNAME_PVOINVENTORYCONTENTID, invItem.getPvoInventoryContentID());
        values.put(COLUMNNAME_ITEMISMPRO, invItem.getIsMRPO() ? 1 : 0);
        values.put(COLUMNNAME_ITEMISSPRO, invItem.getIsSPRO() ? 1 : 0);
        values.put(COLUMNNAME_ITEMISCONS, invItem.getIsCONS() ? 1 : 0);
        values.put(COLUMNNAME_YEAR, invItem.getYear());
        values.put(COLUMNNAME_MAKE, invItem.getMake());
        values.put(COLUMNNAME_ODOMETER, invItem.getOdometer());
        values.put(COLUMNNAME_CALIBERORGAUGE, invItem.getCaliberOrGauge());
        values.put(COLUMNNAME_DONEWORKING, invItem.getDoneWorking() ? 1 : 0);
        values.put(COLUMNNAME_LOCKEDITEM, invItem.getLockedItem() ? 1 : 0);
        values.put(COLUMNNAME_WEIGHTTYPE, invItem.getWeightType());

        return values;
    }


    /**
     * Sets DoneWorking to 1 on one row; the method does not report whether a row matched.
     */
    public static void markPVOInventoryItemDoneWorking(final SQLiteDatabase db, final long pvoItemId) {
        final ContentValues values = new ContentValues();
        values.put(COLUMNNAME_DONEWORKING, 1);
        db.update(TABLENAME, values, COLUMNNAME_PVOITEMID + " = ?", new String[]{String.valueOf(pvoItemId)});
    }

    /**
     * True only when the row exists and has LockedItem exactly 1.
     */
    public static boolean isPVOInventoryItemLocked(final SQLiteDatabase db, final long pvoItemId) {
        return getIntValueFromQuery(db,
                "SELECT COUNT(*) FROM PVOInventoryItems WHERE PVOItemID = ? AND LockedItem = 1",
                new String[]{String.valueOf(pvoItemId)}) > 0;
    }


    /**
     * Maps a row laid out as ALLCOLUMNS, then du.TypeDescription, then optionally d.Description
     * and six Items flags, by fixed position. It handles both the 38-column and 45-column selects
     * because each optional column is read only when the cursor is wide enough. Rows in other
     * layouts, such as the two columns of getPVOInventoryItemBarcode, do not fit it.
     */
    private static final PVOInventoryItem createPVOInventoryItemFromCursor(Cursor cursor)
    {
        final int columnCount = cursor.getColumnCount();

        PVOInventoryItem item = new PVOInventoryItem();
        item.setPVOItemID(cursor.getLong(PVOInventoryItemsDao.COLUMN_PVOITEMID));
        item.setPVOLoadID(cursor.getLong(PVOInventoryItemsDao.COLUMN_PVOLOADID));
        item.setItemID(cursor.getLong(PVOInventoryItemsDao.COLUMN_ITEMID));
        item.setRoomID(cursor.getLong(PVOInventoryItemsDao.COLUMN_ROOMID));
        item.setTagColor(cursor.getLong(PVOInventoryItemsDao.COLUMN_TAGCOLOR));
        // Flags compared with == 1 are false for every stored value other than 1, while
        // DoneWorking and LockedItem below check NULL first and accept any positive value.
        item.setCartonContents(cursor.getLong(PVOInventoryItemsDao.COLUMN_CARTONCONTENTS) == 1 ? true : false);
        item.setNoExceptions(cursor.getInt(PVOInventoryItemsDao.COLUMN_NOEXCEPTIONS) == 1 ? true : false);
        item.setQuantity(cursor.getInt(PVOInventoryItemsDao.COLUMN_QUANITY));
        item.setLotNumber(cursor.getString(PVOInventoryItemsDao.COLUMN_LOTNUMBER));
        item.setItemNumber(cursor.getString(PVOInventoryItemsDao.COLUMN_ITEMNUMBER));
        item.setItemIsDeleted(cursor.getInt(PVOInventoryItemsDao.COLUMN_ITEMISDELETED) == 1 ? true : false);
        item.setItemIsDeliver(cursor.getLong(PVOInventoryItemsDao.COLUMN_ITEMISDELIVERED) == 1 ? true : false);
        item.setHighValueCost(cursor.getFloat(PVOInventoryItemsDao.COLUMN_HIGHVALUECOST));
        item.setModelNumber(cursor.getString(PVOInventoryItemsDao.COLUMN_MODELNUMBER));
        item.setSerialNumber(cursor.getString(PVOInventoryItemsDao.COLUMN_SERIALNUMBER));
        item.setDeletedReason(cursor.getString(PVOInventoryItemsDao.COLUMN_DELETEDREASON));
        item.setInventoriedAfterSignature(cursor.getInt(PVOInventoryItemsDao.COLUMN_INV_AFTER_SIG) == 1 ? true : false);
        item.setHasDimensions(cursor.getInt(PVOInventoryItemsDao.COLUMN_HASDIMENSIONS) == 1 ? true : false);
        item.setLength(cursor.getInt(PVOInventoryItemsDao.COLUMN_LENGTH));
        item.setWidth(cursor.getInt(PVOInventoryItemsDao.COLUMN_WIDTH));
        item.setHeight(cursor.getInt(PVOInventoryItemsDao.COLUMN_HEIGHT));
        // A new PVODimensionUnitTypes is built from the row's type id and joined description, so
        // the description is NULL whenever the outer join found no unit type.
        item.setDimensionsUnitType(new PVODimensionUnitTypes());
        item.getDimensionsUnitType().settypeID(cursor.getInt(PVOInventoryItemsDao.COLUMN_DIMENSIONUNITTYPE));
        item.getDimensionsUnitType().setTypeDescription(cursor.getString(PVOInventoryItemsDao.COLUMN_PVODIMENSION_TYPEDESCRIPTION));
        item.setWeight(cursor.getInt(PVOInventoryItemsDao.COLUMN_WEIGHT));
        item.setCube(cursor.getDouble(PVOInventoryItemsDao.COLUMN_CUBE));
        item.setIsCPProvided(cursor.getInt(PVOInventoryItemsDao.COLUMN_ISCPPROVIDED) == 1 ? true : false);
        item.setPackerInitials(cursor.getString(PVOInventoryItemsDao.COLUMN_PACKERINITIALS));
        item.setIsMPRO(cursor.getInt(PVOInventoryItemsDao.COLUMN_ITEMISMPRO) == 1 ? true : false);
        item.setIsSPRO(cursor.getInt(PVOInventoryItemsDao.COLUMN_ITEMISSPRO) == 1 ? true : false);
        item.setIsCONS(cursor.getInt(PVOInventoryItemsDao.COLUMN_ITEMISCONS) == 1 ? true : false);
        // Year and Odometer are checked for NULL and set to 0 in that case.
        item.setYear(cursor.isNull(PVOInventoryItemsDao.COLUMN_YEAR) ? 0 : cursor.getInt(PVOInventoryItemsDao.COLUMN_YEAR));
        item.setMake(cursor.getString(PVOInventoryItemsDao.COLUMN_MAKE));
        item.setOdometer(cursor.isNull(PVOInventoryItemsDao.COLUMN_ODOMETER) ? 0 : cursor.getInt(PVOInventoryItemsDao.COLUMN_ODOMETER));
        item.setCaliberOrGauge(cursor.getString(PVOInventoryItemsDao.COLUMN_CALIBERORGAUGE));
        item.setDoneWorking(!(cursor.isNull(PVOInventoryItemsDao.COLUMN_DONEWORKING)) && cursor.getInt(PVOInventoryItemsDao.COLUMN_DONEWORKING) > 0);
        item.setLockedItem(!(cursor.isNull(PVOInventoryItemsDao.COLUMN_LOCKEDITEM)) && cursor.getInt(PVOInventoryItemsDao.COLUMN_LOCKEDITEM) > 0);
        item.setWeightType(cursor.getInt(PVOInventoryItemsDao.COLUMN_WEIGHTTYPE));

        // The content id is set only when it is not NULL; otherwise the item keeps its default,
        // which getPVOInvDataValues later writes back to the column.
        if (!cursor.isNull(PVOInventoryItemsDao.COLUMN_PVOINVENTORYCONTENTID)) {
            item.setPvoInventoryContentID(cursor.getLong(PVOInventoryItemsDao.COLUMN_PVOINVENTORYCONTENTID));
        }

        //Include Item Description
        if (columnCount > COLUMN_ITEM_ITEMNNAME) {
            // columnCount above 38 means position 38 exists, which holds only for the 45-column
            // select; the 38-column select ends at 37.
            item.setItemDescription(cursor.isNull(COLUMN_ITEM_ITEMNNAME) ? null : cursor.getString(COLUMN_ITEM_ITEMNNAME));
        }
        //Item Inventory by X
        if (columnCount > COLUMN_ITEM_ISCARTONCP) { item.setIsCP(!cursor.isNull(COLUMN_ITEM_ISCARTONCP) && cursor.getInt(COLUMN_ITEM_ISCARTONCP) == 1); }
        if (columnCount > COLUMN_ITEM_ISCARTONPBO) { item.setIsPBO(!cursor.isNull(COLUMN_ITEM_ISCARTONPBO) && cursor.getInt(COLUMN_ITEM_ISCARTONPBO) == 1); }
        if (columnCount > COLUMN_ITEM_ISCRATE) { item.setIsCrate(!cursor.isNull(COLUMN_ITEM_ISCRATE) && cursor.getInt(COLUMN_ITEM_ISCRATE) == 1); }
        if (columnCount > COLUMN_ITEM_ISVEHICLE) { item.setIsVehicle(!cursor.isNull(COLUMN_ITEM_ISVEHICLE) && cursor.getInt(COLUMN_ITEM_ISVEHICLE) == 1); }
        if (columnCount > COLUMN_ITEM_ISGUN) { item.setIsGun(!cursor.isNull(COLUMN_ITEM_ISGUN) && cursor.getInt(COLUMN_ITEM_ISGUN) == 1); }
        if (columnCount > COLUMN_ITEM_ISELECTRONIC) { item.setIsElectronic(!cursor.isNull(COLUMN_ITEM_ISELECTRONIC) && cursor.getInt(COLUMN_ITEM_ISELECTRONIC) == 1); }
        // App-wide settings override the Items flags. The checks are exclusive, so only the first
        // enabled setting in the order vehicle, gun, electronic applies, and none of them clears a
        // flag already set from the row.
        if (AppFunctionality.flagAllItemsAsVehicle()) {
            item.setIsVehicle(true);
        } else if (AppFunctionality.flagAllItemsAsGun()) {
            item.setIsGun(true);
        } else if (AppFunctionality.flagAllItemsAsElectronic()) {
            item.setIsElectronic(true);
        }


        // Marks the item as already stored, so getPVOInvDataValues includes its PVOItemID when it
        // is written back.
        item.setNewFlag(false);

        return item;
    }

    /**
     * Sets HighValueCost to 0 on every item row in all of the customer's loads, deleted rows
     * included; customerId is concatenated into the SQL as a number.
     */
    public static void removeHighValueCostForCustomerItems(SQLiteDatabase database, long customerId) {
        database.execSQL("UPDATE " + PVOInventoryItemsDao.TABLENAME + " SET " + PVOInventoryItemsDao.COLUMNNAME_HIGHVALUECOST + " = 0 WHERE " + PVOInventoryItemsDao.COLUMNNAME_PVOLOADID + " IN(SELECT PVOLoadID FROM PVOInventoryLoads WHERE CustomerID = " + customerId + ")");
    }

    /**
     * Sets InventoriedAfterSignature to 0 on every item row of the customer's loads, deleted rows
     * included.
     */
    public static void setPVOItemsAsInventoriedBeforeSignature(SQLiteDatabase database, long customerId) {
        database.execSQL("UPDATE " + PVOInventoryItemsDao.TABLENAME + " SET " + PVOInventoryItemsDao.COLUMNNAME_INV_AFTER_SIG + " = 0 WHERE " + PVOInventoryItemsDao.COLUMNNAME_PVOLOADID + " IN(SELECT PVOLoadID FROM PVOInventoryLoads WHERE CustomerID = " + customerId + ")");
    }

    /**
     * Returns an open cursor over all unit types, with TypeID renamed to _id, the column Android's
     * CursorAdapter requires; the caller closes it. A null database throws NullPointerException
     * before any query runs.
     */
    public static Cursor getDimensionUnitTypesCursor(SQLiteDatabase database) {
        if (database == null) {
            throw new NullPointerException();
        } else
            return database.rawQuery("SELECT TypeID AS _id, TypeDescription"
                + " FROM PVODimensionUnitTypes", null);
    }

    /**
     * Builds the SQL test for top-level rows, treating NULL and any content id of 0 or less alike.
     * For example, "I" yields "(I.PVOInventoryContentId IS NULL OR I.PVOInventoryContentId <= 0)",
     * while null or "" leaves the column name unqualified.
     */
    private static String getExcludeCartonContentItems(final String tableName)
    {
        return "(" + (((tableName == null) || (tableName.length() <= 0)) ? "" : tableName + ".") + COLUMNNAME_PVOINVENTORYCONTENTID + " IS NULL OR " + (((tableName == null) || (tableName.length() <= 0)) ? "" : tableName + ".") + COLUMNNAME_PVOINVENTORYCONTENTID + " <= 0)";
    }

    /**
     * Returns barcode-only records for the customer's rows whose lot matches, exactly or after
     * padding the stored lot to 7 characters, and whose item number is at or above itemNumber,
     * sorted by item number. Deleted and carton-content rows are included. The result is null, not
     * an empty list, when nothing matches, and both strings must be non-null because they are
     * trimmed.
     */
    public static List<PVOInventoryItemBarcodeOnly> getInventoryItemsBarcodeOnly(SQLiteDatabase database,
                                                                              final long customerId,
                                                                              final String lotNumber,
                                                                              final String itemNumber) {
        Cursor cursor = null;

        List<PVOInventoryItemBarcodeOnly> list = null;

        try {

            // The bare ? after ?2 takes number 3, one more than the highest number used so far
            // under SQLite's rules, so the bound values map to customer, lot and item number. If
            // item numbers are stored as text, >= compares them character by character, so "10" >=
            // "9" is false.
            cursor = database.query(PVOInventoryItemsDao.TABLENAME,
                    new String[]{
                            PVOInventoryItemsDao.COLUMNNAME_PVOITEMID,
                            PVOInventoryItemsDao.COLUMNNAME_PVOLOADID,
                            PVOInventoryItemsDao.COLUMNNAME_LOTNUMBER,
                            PVOInventoryItemsDao.COLUMNNAME_ITEMNUMBER
                    },
                    PVOInventoryItemsDao.COLUMNNAME_PVOLOADID + " IN (SELECT PVOLoadID"
                                       +" FROM PVOInventoryLoads WHERE CustomerID = ?1) "
                                       +" AND ("+PVOInventoryItemsDao.COLUMNNAME_LOTNUMBER+" = ?2 OR SUBSTR(("+PVOInventoryItemsDao.COLUMNNAME_LOTNUMBER+" || '00000000'),1,7) LIKE ?2) "
                                       +" AND "+COLUMNNAME_ITEMNUMBER +" >= ?",
                    new String[] { String.valueOf(customerId), lotNumber.trim(), itemNumber.trim() },
                    null,
                    null,
                    COLUMNNAME_ITEMNUMBER,
                    null);

            // The list stays null when the cursor has no rows; otherwise it is sized up front from
            // the row count.
            if (cursor.getCount() > 0) {
                list = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    list.add(new PVOInventoryItemBarcodeOnly()
                                    .setPvoItemId(cursor.getLong(0))
                                    .setPvoLoadId(cursor.getLong(1))
                                    .setLotNumber(cursor.isNull(2) ? null : cursor.getString(2))
                                    .setItemNumber(cursor.isNull(3) ? null : cursor.getString(3))
                    );
                }
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return list;
    }

    /**
     * Writes only LotNumber and ItemNumber for the given PVOItemID. An id of 0 or less is rejected
     * with NullPointerException before any update, and false means no row had that id.
     */
    public static boolean updateInventoryItemBarcode(SQLiteDatabase database, PVOInventoryItemBarcodeOnly barcodeItem) {

        if (barcodeItem.getPvoItemId() <= 0) {
            throw new NullPointerException();
        }

        final ContentValues values = new ContentValues();
        values.put(PVOInventoryItemsDao.COLUMNNAME_LOTNUMBER, barcodeItem.getLotNumber());
        values.put(PVOInventoryItemsDao.COLUMNNAME_ITEMNUMBER, barcodeItem.getItemNumber());

        int results = database.update(PVOInventoryItemsDao.TABLENAME, values, PVOInventoryItemsDao.COLUMNNAME_PVOITEMID + " = ?", new String[] { String.valueOf(barcodeItem.getPvoItemId()) });

        return results > 0;
    }

    /**
     * Moves the item to newRoomId only if the stored row still has the item's ItemID, PVOItemID
     * and RoomID. An in-memory item whose room was changed elsewhere therefore updates nothing and
     * returns false. The passed item is not modified, and a null database throws
     * NullPointerException.
     */
    public static boolean movePVOInventoryItem(SQLiteDatabase database, PVOInventoryItem pvoInventoryItem, Long newRoomId) {

        if (database == null) {
            throw new NullPointerException();
        }

        final ContentValues values = new ContentValues();
        values.put(PVOInventoryItemsDao.COLUMNNAME_ROOMID, newRoomId);
        int results = database.update(PVOInventoryItemsDao.TABLENAME, values, PVOInventoryItemsDao.COLUMNNAME_ITEMID + " = ? AND "+PVOInventoryItemsDao.COLUMNNAME_PVOITEMID +" = ? AND "+PVOInventoryItemsDao.COLUMNNAME_ROOMID+" = ?", new String[] { Long.toString(pvoInventoryItem.getItemID()), Long.toString(pvoInventoryItem.getPVOItemID()), Long.toString(pvoInventoryItem.getRoomID()) });

        return results > 0;
    }
}
