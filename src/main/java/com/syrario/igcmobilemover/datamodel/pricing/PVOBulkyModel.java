/*
 * Reads bulky-inventory reference data from the app's SQLite database: wireframe item types and
 * their names, the signature ids a bulky item's report needs, and the exception damage codes
 * allowed for an inventory type. Each public reader builds SQL from the table and column
 * constants, runs it with rawQuery, maps the cursor rows to model objects and closes the cursor in
 * a finally block. Several readers first call tableExists from BaseDao and give back an empty
 * result when a table is absent. Callers must therefore handle empty lists, and for the
 * description lookup both "" and null. The damage queries read the current vanline ID from
 * MMApplication each time they run.
 */
package com.syrario.igcmobilemover.datamodel.pricing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOWireframeDamage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;

public class PVOBulkyModel extends BaseDao {
    
    /** Inventory Item columns */
    public static final int COLUMN_INVENTORYTYPE = 0;
    public static final int COLUMN_INVENTORYNAME = 1;
        
    
    /** Inventory type columns */
    public static final String INVENTORY_TABLE = "PVOInventoryTypes";
    public static final String INVENTORY_TYPE_ID = "InventoryTypeID";
    public static final String INVENTORY_TYPE_NAME = "InventoryTypeName";
    
    public static final String REPORT_ID = "ReportID";
    public static final String NAV_ITEM_ID = "NavItemID";

    
    /** Inventory Bulky columns */
    public static final int BULKY_COLUMN_ADDITIONALSIGNATURES = 2;
    public static final int BULKY_COLUMN_REPORTID = 3;
    public static final String BULKY_TABLE = "PVOBulkyTypes";
    public static final String INVENTORY_EXCEPTION_DAMAGE_ID = "InventoryExceptionDamageId";
    public static final String ADDITIONAL_SIGNATURE_ID = "AdditionalSignatureID";

    /** Inventory Damage Item columns */
    public static final String PVOINVENTORY_EXCEPTION_DAMAGES = "PVOInventoryExceptionDamages";
    public static final String PVOINVENTORY_EXCEPTION_DAMAGES_XREF = "PVOInventoryExceptionDamagesXRef";

    public static final String EXCEPTION_DAMAGE_CODE = "ExceptionDamageCode";
    public static final String EXCEPTION_DAMAGE_DESCRIPTION = "ExceptionDamageDescription";    
    public static final String PVO_NAV_ITEMS_TABLE = "PVONavItems";

    /**
     * Selects id and name from the inventory type table, keeping only ids that also appear in the
     * bulky table, ordered by name. The six %s placeholders are filled in order by the arguments
     * below.
     */
    public static final String getPVOWireframeItemsSelect(PVONavItems activeNavItem) {
        return String.format(Locale.ENGLISH,
                new StringBuilder()
                .append("SELECT ")
                .append("%s, %s ")                  //InventoryTypeID, InventoryTypeName
                .append("FROM %s ")                 //PVOInventoryTypes
                .append("WHERE %s IN ")             //InventoryTypeID
                    .append("(SELECT DISTINCT %s ") //InventoryTypeID
                    .append("FROM  %s) ")           //PVOBulkyTypes
                .append("ORDER BY InventoryTypeName ASC").toString(),
            INVENTORY_TYPE_ID,                      //InventoryTypeID
            INVENTORY_TYPE_NAME,                //InventoryTypeName
            INVENTORY_TABLE,                    //PVOInventoryTypes
            INVENTORY_TYPE_ID,                  //InventoryTypeID
            INVENTORY_TYPE_ID,                  //InventoryTypeID
            BULKY_TABLE);                       //PVOBulkyTypes
    }

    /**
     * Returns an empty list without querying when either the bulky table or the exception damage
     * table is missing. If reading throws, the error is printed and the items read so far are
     * returned.
     */
    public static List<Item> getAllWireframeItems(SQLiteDatabase db, PVONavItems activeNavItem) {
        List<Item> allItems = new ArrayList();
        if (!tableExists(db, BULKY_TABLE) || !tableExists(db, "PVOInventoryExceptionDamages"))
            return allItems;
        
        String allItemsQuery = getPVOWireframeItemsSelect(activeNavItem);
        Cursor cursor = db.rawQuery(allItemsQuery, null); 
        try
        {          
            while(cursor.moveToNext()) {             
                allItems.add(createPVOBulkyTypeFromCursor(cursor));
            }
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
        finally {
            cursor.close();
        }
        return allItems;
    }
    
    /**
     * There are three outcomes: "" when the bulky table is missing, the name from the first
     * matching row, or null when no row matches or reading throws.
     */
    public static String getPVOBulkyTypeDescription(SQLiteDatabase db, long inventoryTypeID) {
        
        if (!tableExists(db, BULKY_TABLE))
            return "";        
        
        String bulkItemQuery = "SELECT " + INVENTORY_TYPE_NAME +" FROM " + INVENTORY_TABLE
                + " WHERE " + INVENTORY_TYPE_ID + " = " + String.valueOf(inventoryTypeID);
        
        Cursor cursor = db.rawQuery(bulkItemQuery, null); 
        try
        {          
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
        finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Maps one row of getPVOWireframeItemsSelect: the type id becomes the item's carton bulky id
     * and the type name becomes its item name.
     */
    private static final Item createPVOBulkyTypeFromCursor(Cursor cursor)
    {
        Item newItem = new Item();
        newItem.setCartonBulkyId(cursor.getInt(COLUMN_INVENTORYTYPE));        
        newItem.setItemName(cursor.getString(COLUMN_INVENTORYNAME)); 
        return newItem;
    }
    
    /**
     * Expects the damage code in column 0 and the description in column 1, the order selected by
     * getAllDamagesForInventoryType.
     */
    private static final PVOWireframeDamage createWireframeDamageFromCursor(Cursor cursor)
    {
        PVOWireframeDamage newDamagedItem = new PVOWireframeDamage();
        newDamagedItem.setDamageAlphaCodes(cursor.getString(0));        
        newDamagedItem.description = cursor.getString(1); 
        return newDamagedItem;
    }
    
    public static PVOWireframeDamage getPVOWireframeDamageForID(SQLiteDatabase db, long inventoryTypeId, int itemNumber) {
        //TODO: implement
        return null;
    }

    /**
     * The result lists the nav item's signature ids first, then any ids from the bulky row's
     * comma-separated additional-signature string that are not already present. For example,
     * PVO_P_BULKY_INVENTORY_ORIG with a stored "251,260" starts with [251], skips 251 as a
     * duplicate and appends 260, giving [251, 260].
     */
    public static List<Integer> getAllBulkySigs(SQLiteDatabase db, PVONavItems activeNavItem, PVOBulkyInventoryItem bulkyItem) {
        
        List<Integer> SignatureList = new ArrayList();
        String additionalSigString = "";
        int reportID = 0;
        ArrayList<Integer> navItemSigIds = new ArrayList();
        
        // The bulky inventory nav items use a fixed report and signature instead of the report
        // type and signature ids the nav item carries.
        if(activeNavItem.getNavItemID() == PVONavItemsUtil.PVO_P_BULKY_INVENTORY_ORIG){
        	navItemSigIds.add(251);
        	reportID = PVONavItemsUtil.BULKY_INVENTORY_REPORT_ORIG;
        } else if(activeNavItem.getNavItemID() == PVONavItemsUtil.PVO_P_BULKY_INVENTORY_DEST){
        	reportID = PVONavItemsUtil.BULKY_INVENTORY_REPORT_DEST;
        	navItemSigIds.add(252);
        } else {
        	// Other nav items supply both the report type id and the signature ids themselves.
        	reportID = activeNavItem.getReportTypeId();        	
        	for (int signatureID : activeNavItem.getSignatureIds()){
        		navItemSigIds.add(signatureID);
        	}                    
        }
        // The row is matched on the bulky item's type id and the report id chosen above, so that
        // choice decides whose additional signatures are read.
        String bulkItemQuery = "SELECT " + ADDITIONAL_SIGNATURE_ID + " FROM "
                + BULKY_TABLE + " WHERE " + INVENTORY_TYPE_ID + " = "
                + bulkyItem.getPvoBulkyItemTypeID() + " AND " + REPORT_ID
                + " = " + reportID;

        // When the bulky table is absent the query is skipped and only the nav item ids are
        // returned.
        Cursor cursor = null;
        // If the query throws, the error is printed and additionalSigString stays empty, so only
        // the nav item ids are returned. Only the first matching row's string is read.
        try {
            if (tableExists(db, BULKY_TABLE))
                cursor = db.rawQuery(bulkItemQuery, null);
            if (cursor != null && cursor.moveToNext()) {
                additionalSigString = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Nav item ids are copied without a duplicate check; only the additional ids below are
        // deduplicated against the list.
        for (Integer sigid : navItemSigIds) {
        	SignatureList.add(sigid.intValue());
        }
        
        if (!AndroidUtils.isStringNullOrEmpty(additionalSigString)) {
            // Each piece goes through Integer.parseInt, so the stored string is expected to hold
            // plain integers separated by commas.
            String[] split = additionalSigString.split(",");
            for (String sig : split) {
            	if(!SignatureList.contains(Integer.parseInt(sig))){
            		SignatureList.add(Integer.parseInt(sig));
            	}
                
            }            
        }
        return SignatureList;
    }
    
    
    /**
     * Selects the code and description of damages that the cross-reference table links to this
     * inventory type for the current vanline. The innermost subquery yields the type id only when
     * it exists in the inventory type table.
     */
    public static List<PVOWireframeDamage> getAllDamagesForInventoryType
    (SQLiteDatabase db, int inventoryTypeID)
    {    
        List<PVOWireframeDamage> allDamages = new ArrayList();
        String itemQuery = String.format(Locale.ENGLISH,
                new StringBuilder()
                .append("SELECT ")
                .append("exceptionDamageCode, exceptionDamageDescription ")
                .append("FROM PVOInventoryExceptionDamages ")
                .append("WHERE InventoryExceptionDamageID IN ")
                    .append("(SELECT InventoryExceptionDamageID ")
                    .append("FROM PVOInventoryExceptionDamagesXRef ")
                    .append("WHERE VanlineID = " + MMApplication.getVanlineID() + " ")
                    .append("AND inventoryTypeId ")
                        .append("IN(SELECT inventoryTypeId ")
                        .append("FROM pvoInventoryTypes ")
                        .append("WHERE InventoryTypeId = " + inventoryTypeID + ")" + ")")
                    .toString());

        Cursor cursor = db.rawQuery(itemQuery, null); 

        try
        {
            // A read error is caught and printed, and whatever rows were read are still sorted and
            // returned.
            while(cursor.moveToNext()) {                
                allDamages.add(createWireframeDamageFromCursor(cursor));
            } 
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
        finally {
            cursor.close();
        }

        // Sorts ascending by damage code using String.compareTo, which is case-sensitive, so
        // uppercase codes come before lowercase ones.
        Collections.sort(allDamages, new Comparator<PVOWireframeDamage>(){
            @Override
            public int compare(PVOWireframeDamage rhs, PVOWireframeDamage lhs)
            {
                return rhs.getDamageAlphaCodes().compareTo
                (lhs.getDamageAlphaCodes());
            }        
        }); 
        return allDamages;
    }

	/**
	 * Applies the same damage filter as getAllDamagesForInventoryType but builds it from the
	 * column constants, using indexed format arguments so that %4$s and %7$s are reused. Results
	 * stay in database order and are not sorted. This loop has no catch, so a read error
	 * propagates to the caller after the cursor is closed.
	 */
	public static List<PVOExceptionDamageItem> getInventoryExceptionDamageList(
			SQLiteDatabase db, int inventoryTypeId) {
		List<PVOExceptionDamageItem> damages = new ArrayList();
        
        String query = String.format(Locale.ENGLISH,
                "SELECT %1$s, %2$s " +
                "FROM %3$s WHERE %4$s " +
                "IN (SELECT %4$s " +
                    "FROM %5$s " +
                    "WHERE VanlineID = %6$d " +
                    "AND %7$s IN " +
                    "(SELECT %7$s " +
                    "from %8$s WHERE %7$s = %9$d))", 
                EXCEPTION_DAMAGE_CODE, //ExceptionDamageCode
                EXCEPTION_DAMAGE_DESCRIPTION, //ExceptionDamageDescription
                PVOINVENTORY_EXCEPTION_DAMAGES, //PVOInventoryExceptionDamages
                INVENTORY_EXCEPTION_DAMAGE_ID,  //InventoryExceptionDamageId
                PVOINVENTORY_EXCEPTION_DAMAGES_XREF, //PVOInventoryExceptionDamagesXRef
                MMApplication.getVanlineID(), 
                INVENTORY_TYPE_ID,
                INVENTORY_TABLE, //PVOInventoryTypes
                inventoryTypeId);
        
        Cursor c = db.rawQuery(query, null);  
        PVOExceptionDamageItem newDamage;
        try {
        while (c.moveToNext()) {
            // Passes the description (column 1) before the code (column 0), the reverse of the
            // SELECT order.
            newDamage = new PVOExceptionDamageItem(c.getString(1), c.getString(0));            
            damages.add(newDamage);            
        }
        } finally {
            c.close();
        }
        return damages;
    }
}
