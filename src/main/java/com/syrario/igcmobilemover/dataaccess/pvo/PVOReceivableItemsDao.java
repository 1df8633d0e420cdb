/*
 * Stores and reloads each customer's receivable inventory items in SQLite. It also keeps one
 * per-customer row in PVOReceivableItemsType holding a received type and an unload type. Saving
 * deletes every child row and item row for the customer, then inserts each container recursively.
 * Each new row's ID is read back with getHighestID, so the inserts must run one at a time in
 * sequence. Carton contents are stored as extra item rows that point at link rows in
 * PVOReceivableCartonContents. Loading selects top-level item IDs, then rebuilds each container
 * and its one level of carton children through getPVOReceivableItem; the existence checks compare
 * the stored type first.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.businesslogic.CustomerXML.PVOCartonContentsContainer;
import com.syrario.igcmobilemover.businesslogic.CustomerXML.PVOInventoryItemContainer;
import com.syrario.igcmobilemover.businesslogic.CustomerXML.PVOInventoryItemDamageContainer;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOCartonContents;
import com.syrario.igcmobilemover.datamodel.pvo.PVODescriptions;
import com.syrario.igcmobilemover.datamodel.pvo.PVODimensionUnitTypes;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemComment;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomSummary;

import java.util.ArrayList;

public class PVOReceivableItemsDao extends BaseDao
{
	/**
	 * Takes MAX over the whole table, not per customer. savePVOReceiveableItem calls this right
	 * after its INSERT to learn the new row's ID. That holds only while new IDs are the largest in
	 * the table and no other insert happens between the two statements.
	 */
	public static final int getHighestID(SQLiteDatabase db)
	{
    	int id = 0;
		Cursor cursor = db.rawQuery("SELECT MAX(ReceivableItemID) FROM PVOReceivableItems", null);

    	try
    	{
			cursor.moveToFirst();
			id = cursor.getInt(0);
    	}
    	finally
    	{
			cursor.close();
    	}
		return id;
	}

	/**
	 * Returns -1 when the customer has no type row. moveToFirst fails on the empty cursor, getInt
	 * then throws, and the inner catch keeps the -1. hasPVOReceivableItems and
	 * hasPVOReceivableItem compare against this value.
	 */
	public static final int getPVOReceivedItemsType (SQLiteDatabase db, long customerID)
	{
		int type = -1;
		String sql =
			"SELECT ReceivedType FROM " +
			"PVOReceivableItemsType WHERE " +
			"CustomerID = " + customerID;

		Cursor cursor = db.rawQuery(sql, null);

		try
		{
			cursor.moveToFirst();

			try
			{
				type = cursor.getInt(0);
			}
			catch (Exception e)
			{
			}
		}
		finally
		{
			cursor.close();
		}

		return type;
	}
	
	/**
	 * Same lookup as getPVOReceivedItemsType but for the unload column, with the same -1 result
	 * when no row exists.
	 */
	public static final int getPVOReceivedItemsUnloadType (SQLiteDatabase db, long customerID)
	{
		int type = -1;
		String sql =
			"SELECT ReceivedUnloadType FROM " +
			"PVOReceivableItemsType WHERE " +
			"CustomerID = " + customerID;

		Cursor cursor = db.rawQuery(sql, null);

		try
		{
			cursor.moveToFirst();

			try
			{
				type = cursor.getInt(0);
			}
			catch (Exception e)
			{
			}
		}
		finally
		{
			cursor.close();
		}

		return type;
	}

	/**
	 * Child tables are cleared first because each subquery finds its rows through
	 * PVOReceivableItems. If the item rows went first, the children would no longer match and
	 * would stay behind. Unlike savePVOReceiveableItems, this also removes the type row. It
	 * returns true unconditionally, so a failure can only show up as an exception from execSQL.
	 */
	public static final boolean deletePVOReceivedItems (SQLiteDatabase db, long customerID)
	{
		String sql =
			"DELETE FROM PVOReceivableCartonContents WHERE ReceivableItemID IN" +
			"(SELECT ReceivableItemID FROM PVOReceivableItems WHERE CustomerID = " + Long.toString(customerID) + ")";

		db.execSQL(sql);

		sql =
			"DELETE FROM PVOReceivableDescriptions WHERE ReceivableItemID IN" +
			"(SELECT ReceivableItemID FROM PVOReceivableItems WHERE CustomerID = " + Long.toString(customerID) + ")";

		db.execSQL(sql);
	
		sql =
			"DELETE FROM PVOReceivableDamages WHERE ReceivableItemID IN" +
			"(SELECT ReceivableItemID FROM PVOReceivableItems WHERE CustomerID = " + Long.toString(customerID) + ")";
	
		db.execSQL(sql);
		
		sql =
			"DELETE FROM PVOReceivableItemComments WHERE ReceivableItemID IN" +
			"(SELECT ReceivableItemID FROM PVOReceivableItems WHERE CustomerID = " + Long.toString(customerID) + ")";

		db.execSQL(sql);

		sql = "DELETE FROM PVOReceivableItems WHERE CustomerID = " + Long.toString(customerID);
	
		db.execSQL(sql);
	
		sql = "DELETE FROM PVOReceivableItemsType WHERE CustomerID = " + Long.toString(customerID);
	
		db.execSQL(sql);

		return true;
	}

	/**
	 * Upsert done as a count then UPDATE or INSERT. A new row starts with unload type 0; for
	 * example, type 2 for customer 5 with no row inserts (5, 2, 0).
	 */
	public static final void setPVOReceivedItemsType (SQLiteDatabase db, long type, long customerID)
	{
		boolean rowExists = false;
		String sql =
			"SELECT COUNT(*) FROM " +
			"PVOReceivableItemsType WHERE " +
			"CustomerID = " + Long.toString(customerID);

		Cursor cursor = db.rawQuery(sql, null);

		try
		{
			rowExists = cursor.moveToNext() && cursor.getInt(0) > 0;
		}
		finally
		{
			cursor.close();
		}

		if (rowExists)
		{
			db.execSQL("UPDATE PVOReceivableItemsType SET ReceivedType = " + Long.toString(type) +
				" WHERE customerID = " + Long.toString(customerID));
		}
		else
		{
			db.execSQL("INSERT INTO PVOReceivableItemsType(CustomerID, ReceivedType, ReceivedUnloadType) VALUES(" +
				Long.toString(customerID) + "," + Long.toString(type) + ",0)");
		}
	}
	
	/**
	 * Mirror of setPVOReceivedItemsType. A new row gets ReceivedType 0 and only the unload type
	 * given here.
	 */
	public static final void setPVOReceivedItemsUnloadType (SQLiteDatabase db, long unloadType, long customerID)
	{
		boolean rowExists = false;
		String sql =
			"SELECT COUNT(*) FROM " +
			"PVOReceivableItemsType WHERE " +
			"CustomerID = " + customerID;

		Cursor cursor = db.rawQuery(sql, null);

		try
		{
			rowExists = cursor.moveToNext() && cursor.getInt(0) > 0;
		}
		finally
		{
			cursor.close();
		}

		if (rowExists)
		{
			db.execSQL("UPDATE PVOReceivableItemsType SET ReceivedUnloadType = " + Long.toString(unloadType) +
				" WHERE customerID = " + Long.toString(customerID));
		}
		else
		{
			db.execSQL("INSERT INTO PVOReceivableItemsType(CustomerID, ReceivedType, ReceivedUnloadType) VALUES(" +
				customerID + ",0," + Long.toString(unloadType) + ")");
		}
	}

	/**
	 * Defaults to not marking any item as already received.
	 */
	public static final void savePVOReceiveableItems (SQLiteDatabase db, ArrayList<PVOInventoryItemContainer> receivableItems, long customerID)
	{
		savePVOReceiveableItems(db, receivableItems, customerID, false);
	}
	
	/**
	 * Replaces the customer's whole receivable list but leaves the type row alone. Deletion runs
	 * child tables first, for the same reason as in deletePVOReceivedItems. Entries with no item,
	 * item number or lot number are skipped entirely, carton contents included.
	 */
	public static final void savePVOReceiveableItems (SQLiteDatabase db, ArrayList<PVOInventoryItemContainer> receivableItems, long customerID, boolean receiveAllItems)
	{
		String sql =
			"DELETE FROM PVOReceivableCartonContents WHERE ReceivableItemID IN" +
			"(SELECT ReceivableItemID FROM PVOReceivableItems WHERE CustomerID = " + customerID + ")";

		db.execSQL(sql);

		sql =
			"DELETE FROM PVOReceivableDescriptions WHERE ReceivableItemID IN" +
			"(SELECT ReceivableItemID FROM PVOReceivableItems WHERE CustomerID = " + customerID + ")";

		db.execSQL(sql);
	
		sql =
			"DELETE FROM PVOReceivableDamages WHERE ReceivableItemID IN" +
			"(SELECT ReceivableItemID FROM PVOReceivableItems WHERE CustomerID = " + customerID + ")";
	
		db.execSQL(sql);

		sql =
				"DELETE FROM PVOReceivableItemComments WHERE ReceivableItemID IN" +
				"(SELECT ReceivableItemID FROM PVOReceivableItems WHERE CustomerID = " + customerID + ")";
	
		db.execSQL(sql);

		sql = "DELETE FROM PVOReceivableItems WHERE CustomerID = " + customerID;
		db.execSQL(sql);

		if (receivableItems != null)
		{
			for (PVOInventoryItemContainer receivableItem : receivableItems)
			{
				if (receivableItem.item != null &&
					receivableItem.item.getItemNumber() != null &&
					receivableItem.item.getLotNumber() != null)
				{
					savePVOReceiveableItem(db, receivableItem, customerID);
					
					// With receiveAllItems, an item that PVOInventoryItemsDao already finds by
					// number, lot and tag color is marked received at once. The ID used is the one
					// savePVOReceiveableItem has just written back onto the item.
					if (receiveAllItems &&
						PVOInventoryItemsDao.doesItemNumberExist(db, customerID, receivableItem.item.getItemNumber(),
							receivableItem.item.getLotNumber(), receivableItem.item.getTagColor()))
					{
						removePVOReceivableItem(db, receivableItem.item.getPVOItemID());
					}
				}
			}
		}
	}

	/**
	 * Does not delete anything; it only sets Received = 1. The default loaders and
	 * hasPVOReceivableItems then skip the row, while calls with alsoArrivedItems true still
	 * include it.
	 */
	public static final void removePVOReceivableItem (SQLiteDatabase db, long id)
	{
		String sql = "UPDATE PVOReceivableItems SET Received = 1 WHERE ReceivableItemID = " + id;
		db.execSQL(sql);
	}

	/**
	 * Writes one item row, then its carton contents, descriptions, damages and comments, each
	 * keyed on the new row's ID. Item columns are built as literal SQL text, with strings passed
	 * through BaseDao's convertStringForSQL. The column list and the appended values must stay in
	 * the same order and count.
	 */
	private static final void savePVOReceiveableItem (SQLiteDatabase db, PVOInventoryItemContainer receivableItem, long customerID)
	{
		if (receivableItem.item == null)
		{
			return;
		}

        String sql = "INSERT INTO PVOReceivableItems(CustomerID, ItemID, RoomID, Quantity, ItemNumber, LotNumber, Color, ModelNumber, SerialNumber, HighValueCost, " +
        "PackerInitials, Received, ItemIsDeleted, VoidReason, Delivered, [Length], Width, Height, DimensionUnitType, HasDimensions, ReceivableCartonContentID, " +
        "ItemIsMPRO, ItemIsSPRO, ItemIsCONS, [Year], Make, Odometer, CaliberOrGauge, WeightType, Weight, Cube) VALUES(";
        sql += String.valueOf(customerID) + ",";
        sql += String.valueOf(receivableItem.item.getItemID()) + ",";
        sql += String.valueOf(receivableItem.item.getRoomID()) + ",";
        sql += String.valueOf(receivableItem.item.getQuantity()) + ",";
        sql += convertStringForSQL(receivableItem.item.getItemNumber(), true) + ",";
        sql += convertStringForSQL(receivableItem.item.getLotNumber(), true) + ",";
        sql += String.valueOf(receivableItem.item.getTagColor()) + ",";
        sql += convertStringForSQL(receivableItem.item.getModelNumber(), false) + ",";
        sql += convertStringForSQL(receivableItem.item.getSerialNumber(), false) + ",";
        sql += String.valueOf(receivableItem.item.getHighValueCost()) + ",";
        sql += convertStringForSQL(receivableItem.item.getPackerInitials(), false)+ ",";
        // Received is always stored as 0 here. Marking is done afterwards by
        // removePVOReceivableItem.
        sql += "0,";
        sql += (receivableItem.item.isItemIsDeleted()? "1": "0") + ",";
        // The void reason is stored only for deleted items; otherwise null is passed.
        sql += convertStringForSQL ((receivableItem.item.isItemIsDeleted()? receivableItem.item.getDeletedReason(): null), false)+ ",";
        sql += (receivableItem.item.isItemIsDeliver()? "1": "0") + ",";
        sql += String.valueOf(receivableItem.item.getLength()) + ",";
        sql += String.valueOf(receivableItem.item.getWidth()) + ",";
        sql += String.valueOf(receivableItem.item.getHeight()) + ",";
        // A missing unit type is stored as SQL null. On load, createPVOInventoryItemFromCursor
        // always builds a unit type from this column.
        sql += (receivableItem.item.getDimensionsUnitType() == null? "null": String.valueOf(receivableItem.item.getDimensionsUnitType().gettypeID())) + ",";
        sql += (receivableItem.item.getHasDimensions()? "1": "0") + ",";
        // Stays 0 or below for a top-level item. For a carton content item it holds the link row
        // ID set by the caller. The loaders treat rows where COALESCE of this column is 0 as
        // top-level.
        sql += String.valueOf(receivableItem.item.getPvoInventoryContentID()) + ",";
        sql += (receivableItem.item.getIsMRPO()? "1": "0") + ",";
        sql += (receivableItem.item.getIsSPRO()? "1": "0") + ",";
        sql += (receivableItem.item.getIsCONS()? "1": "0") + ",";
        sql += String.valueOf(receivableItem.item.getYear()) + ",";
        sql += convertStringForSQL(receivableItem.item.getMake(), true) + ",";
        sql += String.valueOf(receivableItem.item.getOdometer()) + ",";
        sql += convertStringForSQL(receivableItem.item.getCaliberOrGauge(), true) + ",";
        sql += String.valueOf(receivableItem.item.getWeightType()) + ",";
        sql += String.valueOf(receivableItem.item.getWeight()) + ",";
        sql += String.valueOf(receivableItem.item.getCube());
        sql += ")";

        db.execSQL(sql);

        // This must come before the carton loop, because that loop inserts more item rows and
        // would change the maximum ID.
        receivableItem.item.setPVOItemID(getHighestID(db));
		
        // Children are saved with a positive content ID, so they skip this block and nesting stops
        // after one level.
        if (receivableItem.item.getPvoInventoryContentID() <= 0 && receivableItem.contents != null)	// items that are themselves carton contents don't save contents
		{
			for (PVOCartonContentsContainer cartonContentsContainer : receivableItem.contents)
			{
				PVOCartonContents cartonContents = cartonContentsContainer.contents;
				
    			// One link row is written per carton content. db.insert returns -1 on failure, and
    			// then the detail item is not saved.
    			ContentValues initialValues = new ContentValues();
   				initialValues.put("ReceivableItemID", receivableItem.item.getPVOItemID());
   				initialValues.put("ContentID", cartonContents.getCartonContentID());

   				long cartonContentsID = db.insert("PVOReceivableCartonContents", null, initialValues);
   				
   				if (cartonContentsContainer.detail != null &&
					cartonContentsContainer.detail.item != null &&
					cartonContentsID > 0)
				{
					// Sets the caller's detail item so its row refers back to the link row. The
					// recursive call then overwrites that item's PVOItemID with its own new row
					// ID.
					cartonContentsContainer.detail.item.setPvoInventoryContentID(cartonContentsID);
					savePVOReceiveableItem(db, cartonContentsContainer.detail, customerID);
				}
			}
		}

        if (receivableItem.descriptions != null)
		{
			for (PVODescriptions description : receivableItem.descriptions)
			{
	            // Only the item ID is inlined; code and text go in as bound arguments, and the
	            // code is converted with String.valueOf.
	            sql = "INSERT INTO PVOReceivableDescriptions(ReceivableItemID, Code, Description) VALUES(";
	            sql += receivableItem.item.getPVOItemID() + ",";
	            sql += "?,";
	            sql += "?)";
	
	            db.execSQL(sql, new Object[] {
	            	String.valueOf(description.getDescriptiveCode()),
	            	description.getDescriptiveDescription() });
			}
		}

        if (receivableItem.damages != null)
		{
			for (PVOInventoryItemDamageContainer damage : receivableItem.damages)
			{
	            // Damage and location codes are each joined with commas; for example, codes A and
	            // B are stored as "A,B". The loader splits them on commas, so a code comes back as
	            // a single entry only if it contains no comma.
	            String damageCodes = "";
	            String locationCodes = "";
	
	            // damage.damages and damage.locations are iterated without null checks, so both
	            // must be non-null.
	            for (PVOItemDamage wd : damage.damages)
	            {
	            	if (damageCodes.length() == 0)
					{
	            		damageCodes = wd.getDamageCode();
					}
	            	else
	            	{
	            		damageCodes +=( "," + wd.getDamageCode());
	            	}
	            }
	
	            for (PVOItemLocations wl : damage.locations)
	            {
	            	if (locationCodes.length() == 0)
					{
	            		locationCodes = "" + wl.getLocationCode();
					}
	            	else
	            	{
	            		locationCodes += ("," + wl.getLocationCode());
	            	}
	            }
	            
	            sql = "INSERT INTO PVOReceivableDamages(ReceivableItemID, Damages, Locations, DamageType) VALUES(";
	            sql += receivableItem.item.getPVOItemID() + ",";
	            sql += "?,";
	            sql += "?,";
	            // A missing damage type is stored as 0.
	            sql += String.valueOf(damage.damageType == null? 0: damage.damageType.getIntValue()) + ")";
	
	            db.execSQL(sql, new Object[] { String.valueOf(damageCodes), String.valueOf(locationCodes) });
			}
		}

       	if (receivableItem.comments != null)
		{
			for (PVOItemComment comment : receivableItem.comments)
			{
				// Comments with empty text are not stored. getComment must not return null here,
				// since length() is called on it.
				if (comment.getComment().length() > 0)
				{
		            sql = "INSERT INTO PVOReceivableItemComments(ReceivableItemID, Comments, CommentType) VALUES(";
		            sql += receivableItem.item.getPVOItemID() + ",";
		            sql += convertStringForSQL(comment.getComment(), false) + ",";
		            // The comment type is appended as a bare number, not quoted.
		            sql += comment.getCommentType() + ")";

		            db.execSQL(sql);
				}
			}
		}
	}

	/**
	 * Defaults: unreceived items only, any room (-1), and only items not marked deleted (0).
	 */
	public static final ArrayList<PVOInventoryItemContainer> getPVOReceivableItems (SQLiteDatabase db, long customerID)
	{
		return getPVOReceivableItems(db, customerID, false, -1, 0);
	}
	
	/**
	 * Same as the five-argument version, restricted to items not marked deleted.
	 */
	public static final ArrayList<PVOInventoryItemContainer> getPVOReceivableItems (SQLiteDatabase db, long customerID, boolean alsoArrivedItems, long roomID)
	{
		return getPVOReceivableItems(db, customerID, alsoArrivedItems, roomID, 0);
	}
	
	/**
	 * Filters are added only when set. A roomID of 0 or less means any room, and a negative
	 * itemIsDeleted means both deleted and kept items. For example, (5, false, -1, 0) returns
	 * customer 5's unreceived, non-deleted top-level items ordered by lot then item number. IDs
	 * are gathered and the cursor closed before each item is loaded, because every load opens its
	 * own cursors.
	 */
	public static final ArrayList<PVOInventoryItemContainer> getPVOReceivableItems (SQLiteDatabase db, long customerID, boolean alsoArrivedItems, long roomID, int itemIsDeleted)
	{
        ArrayList<Long> ids = new ArrayList<Long>();
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT ReceivableItemID FROM PVOReceivableItems ");
        sql.append("WHERE CustomerID = " + Long.toString(customerID));
        sql.append(" AND COALESCE(ReceivableCartonContentID,0) = 0");

        if (!alsoArrivedItems)
		{
        	sql.append(" AND Received = 0");
		}

        if (roomID > 0)
		{
			sql.append(" AND RoomID = " + Long.toString(roomID));
		}

		if (itemIsDeleted >= 0)
		{
			sql.append(" AND ItemIsDeleted = " + Integer.toString(itemIsDeleted));
		}

		sql.append(" ORDER BY LotNumber, ItemNumber");

		Cursor cursor = db.rawQuery(sql.toString(), null);

        try
        {
	        while (cursor.moveToNext())
			{
		        ids.add(new Long (cursor.getLong(0)));
			}
        }
        finally
        {
        	cursor.close();
        }
        
        ArrayList<PVOInventoryItemContainer> arr = new ArrayList<PVOInventoryItemContainer>(ids.size());

        for (Long id : ids)
        {
        	// This may return null when the row's ItemID has no match in Items and
        	// ItemDescription. That null is still added, so the list can hold null entries.
        	PVOInventoryItemContainer container = getPVOReceivableItem(db, id, false);
        	arr.add(container);
        }

		return arr;
	}

	/**
	 * Works in two modes. In top-level mode, id is a ReceivableItemID and the description comes
	 * from inner joins on Items and ItemDescription. In carton mode, id is a link row ID: the
	 * first item row pointing at it is used, with no join and a null description. The select-list
	 * order must match the fixed indexes in createPVOInventoryItemFromCursor.
	 */
	private static PVOInventoryItemContainer getPVOReceivableItem (SQLiteDatabase db, long id, boolean isCartonContents)
	{
		PVOInventoryItemContainer container = new PVOInventoryItemContainer();

		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ri.ReceivableItemID, ri.ItemID, ri.RoomID, ri.Quantity, ri.ItemNumber, ");
		sql.append("ri.LotNumber, ri.Color, ri.ModelNumber, ri.SerialNumber, ri.HighValueCost, ri.PackerInitials, ");
		// The null placeholder keeps the description at index 11 in both modes.
		sql.append(isCartonContents? "null, ": "d.Description, ");

		sql.append("ri.Received, ri.ItemIsDeleted, ri.VoidReason, ri.Delivered, ri.Length, ri.Width, ri.Height, ri.DimensionUnitType, ri.HasDimensions, ");
		// The reader takes columns 0 to 30 only and sets DoneWorking itself, so the trailing
		// constant is not read.
		sql.append("ri.ItemIsMPRO, ri.ItemIsSPRO, ri.ItemIsCONS, ri.Year, ri.Make, ri.Odometer, ri.CaliberOrGauge, ri.WeightType, ri.Weight, ri.Cube, 1 AS DoneWorking ");
		sql.append("FROM PVOReceivableItems ri ");


		if (!isCartonContents)
		{
			sql.append(" INNER JOIN Items i ON i.ItemID = COALESCE(ri.ItemID,0) ");
			// If ItemDescription has several rows for one ItemID, only the first row returned is
			// used.
			sql.append(" INNER JOIN ItemDescription d ON i.ItemID = d.ItemID ");
			sql.append(" WHERE ri.ReceivableItemID = " + String.valueOf(id));
		}
		else
		{
			sql.append(" WHERE ri.ReceivableCartonContentID = " + String.valueOf(id));
		}

		Cursor cursor = db.rawQuery(sql.toString(), null);

		try
		{
			if (cursor.moveToNext())
			{
                container.item = createPVOInventoryItemFromCursor (cursor);
			}
			else
			{
				// Returns null when no row matched, for example a carton link that no item row
				// references.
				container = null;
			}
		}
		finally
		{
			cursor.close();
		}

		if (container != null)
		{
			container.damages = new ArrayList<PVOInventoryItemDamageContainer>();
			container.descriptions = new ArrayList<PVODescriptions>();
			container.comments = new ArrayList<PVOItemComment>();
	
			// Only top-level items get a contents list; carton children keep whatever contents the
			// container constructor gives them.
			if (!isCartonContents)
			{
				container.contents = new ArrayList<PVOCartonContentsContainer>();
			}
	
			if (!isCartonContents)
			{
				// The first pass only records each link row's ID in a partial container, with the
				// carton content ID set from ContentID. The cursor is closed before the recursive
				// loads below.
				cursor = db.rawQuery("SELECT ReceivableCartonContentID,ContentID FROM PVOReceivableCartonContents WHERE ReceivableItemID = " + container.item.getPVOItemID(), null);
	        
				try
				{
					while (cursor.moveToNext())
					{
		        		PVOCartonContentsContainer cartonContentsContainer = new PVOCartonContentsContainer();
		        		cartonContentsContainer.contents.setCartonContentID(cursor.getLong(1));
		        		cartonContentsContainer.detail = new PVOInventoryItemContainer(false);  // just partial
		        		cartonContentsContainer.detail.item = new PVOInventoryItem();
		        		cartonContentsContainer.detail.item.setPvoInventoryContentID(cursor.getLong(0));
		            	container.contents.add(cartonContentsContainer);
					}
				}
				finally
				{
					cursor.close();
				}
				
				for (PVOCartonContentsContainer cartonContentsContainer : container.contents)
				{
					if (cartonContentsContainer.detail != null &&
						cartonContentsContainer.detail.item != null &&
						cartonContentsContainer.detail.item.getPvoInventoryContentID() > 0)
					{
						long cartonContentsID = cartonContentsContainer.detail.item.getPvoInventoryContentID();
						// Replaces the partial container with a full load. The link ID is put back
						// afterwards because createPVOInventoryItemFromCursor does not read
						// ReceivableCartonContentID. The detail becomes null when no item row
						// points at the link.
						cartonContentsContainer.detail = getPVOReceivableItem(db, cartonContentsID,true);
						if (cartonContentsContainer.detail != null)
							cartonContentsContainer.detail.item.setPvoInventoryContentID(cartonContentsID);
					}
				}
				// Marks the item as a carton with contents when at least one link row was found.
				container.item.setCartonContents(container.contents != null && container.contents.size() > 0);
			}
	
	
	        // Descriptions are reloaded as the code and text strings stored by
	        // savePVOReceiveableItem.
	        cursor = db.rawQuery("SELECT Code, Description FROM PVOReceivableDescriptions WHERE ReceivableItemID = " + container.item.getPVOItemID(), null);
	        
	        try
	        {
	        	while (cursor.moveToNext())
				{
	        		PVODescriptions description = new PVODescriptions (cursor.getString(0), cursor.getString(1));
					container.descriptions.add(description);
				}
	        }
	        finally
	        {
				cursor.close();
	        }
	
	        cursor = db.rawQuery("SELECT Damages, Locations, DamageType FROM PVOReceivableDamages WHERE ReceivableItemID = " + container.item.getPVOItemID(), null);
	        
	        try
	        {
	        	while (cursor.moveToNext())
		        {
	        		// Reverses the comma join done in savePVOReceiveableItem. Each stored damage
	        		// row becomes one container with its own code and location lists.
	        		String [] damageCodes = cursor.getString(0).split(",");
	        		String [] locationCodes = cursor.getString(1).split(",");
	        		PVOInventoryItemDamageContainer damage = new PVOInventoryItemDamageContainer();
	        		damage.damageType = PVOInventoryDamage.DamageType.getDamageTypeForInt(cursor.getInt(2));
					
					for (String damageCode : damageCodes)
					{
						damage.damages.add(new PVOItemDamage(damageCode));
					}
					
					for (String locationCode : locationCodes)
					{
						damage.locations.add(new PVOItemLocations(locationCode));
					}
					
					container.damages.add(damage);
		        }
	        }
	        finally
	        {
	        	cursor.close();
	        }

	        // Comments come back in the order SQLite returns them, each with its numeric type.
	        cursor = db.rawQuery("SELECT Comments, CommentType FROM PVOReceivableItemComments WHERE ReceivableItemID = " + container.item.getPVOItemID(), null);
	        
	        try
	        {
	        	while (cursor.moveToNext())
		        {
	        		PVOItemComment comment = new PVOItemComment(cursor.getString(0), cursor.getInt(1));
					
					container.comments.add(comment);
		        }
	        }
	        finally
	        {
	        	cursor.close();
	        }
		}
        
        return container;
	}

	/**
	 * Returns false whenever the stored type differs from the given type. A customer with no type
	 * row reads as -1, so it matches only a type of -1. Only top-level items are counted, and rows
	 * marked deleted are included.
	 */
	public static final boolean hasPVOReceivableItems (SQLiteDatabase db, long customerID, long type, boolean alsoArrivedItems)
	{
		int type2 = getPVOReceivedItemsType(db, customerID);

		if (type2 != type)
		{
			return false;
		}
		
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM PVOReceivableItems WHERE CustomerId = " + Long.toString(customerID));
		
		sql.append(" AND COALESCE(ReceivableCartonContentID,0) = 0");
		
		if (!alsoArrivedItems)
		{
			sql.append(" AND Received = 0");
		}

		Cursor cursor = db.rawQuery(sql.toString(), null);

		try
		{
			if (cursor.moveToNext())
			{
				return cursor.getInt(0) > 0;
			}
			else
			{
				return false;
			}
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * Requires an exact item number and color. The lot number must match exactly or match as a
	 * LIKE pattern against the first seven characters of the stored lot padded with zeros. For
	 * example, a stored lot "ABC" becomes "ABC0000" and matches an argument of "ABC0000". The
	 * arguments go through String.valueOf, so a null item number is bound as the text "null".
	 */
	public static boolean hasPVOReceivableItem (SQLiteDatabase db, long customerID, long type, String itemNumber, String lotNumber, long color)
	{
		int type2 = getPVOReceivedItemsType(db, customerID);

		if (type2 != type)
		{
			return false;
		}
		
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM PVOReceivableItems WHERE CustomerId = " + String.valueOf(customerID));
		sql.append(" AND COALESCE(ReceivableCartonContentID,0) = 0");
		sql.append(" AND ItemNumber = ?");
		sql.append(" AND LotNumber IS NOT NULL AND (LotNumber = ?");
		sql.append(" OR SUBSTR((LotNumber || '00000000'),1,7) LIKE ?)");
		sql.append(" AND Color = " + String.valueOf(color));

		Cursor cursor = db.rawQuery(sql.toString(), new String[] {
			String.valueOf(itemNumber), String.valueOf(lotNumber), String.valueOf(lotNumber) });

		try
		{
			if (cursor.moveToNext())
			{
				return cursor.getInt(0) > 0;
			}
			else
			{
				return false;
			}
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * The first query counts top-level items per room, deleted ones included, and takes the room
	 * name through an inner join on Rooms. Each room then gets two more queries for weight and
	 * cube, and those leave out deleted items.
	 */
	public static final ArrayList<PVORoomSummary> getPVOReceivableItemRooms (SQLiteDatabase db, long customerID)
	{
		ArrayList<PVORoomSummary> summary = new ArrayList<PVORoomSummary>();
	
		String sql =
			"SELECT DISTINCT(r.RoomID), COUNT(r.RoomID), rn.RoomName " +
			"FROM PVOReceivableItems r INNER JOIN Rooms rn ON r.RoomID = rn.RoomID WHERE " +
			"r.CustomerId = " + Long.toString(customerID) + " " +
			"AND COALESCE(ReceivableCartonContentID,0) = 0 GROUP BY r.RoomID, rn.RoomName";

		Cursor cursor = null;
		
		try
		{
			cursor = db.rawQuery(sql, null);

			while (cursor.moveToNext())
			{
				PVORoomSummary ritem = new PVORoomSummary();
	
				ritem.setRoomId(cursor.getLong(0));
				ritem.setItemCount(cursor.getInt(1));
				ritem.setRoomName(cursor.getString(2));
				
				summary.add(ritem);
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		for (PVORoomSummary rm : summary)
		{
			// Each item adds Weight × Quantity when its weight is positive. Otherwise it adds Cube
			// × factor × Quantity, where the factor comes from the customer's first CubeSheets
			// row, or 7.0 when WeightFactor is null. For example, Weight 0, Cube 10 and Quantity 2
			// with a null factor give 140. With no CubeSheets row, or a negative weight, the term
			// is NULL and SUM skips it.
			sql =
				"SELECT SUM(CASE WHEN COALESCE(Weight,0) > 0 THEN Weight * COALESCE(Quantity,0) " +
				"WHEN COALESCE(Weight,0) = 0 THEN COALESCE(Cube,0) * " +
				" (SELECT COALESCE(WeightFactor,7.0) FROM CubeSheets WHERE CustomerId = " + String.valueOf(customerID) + " LIMIT 1)" +
				" * COALESCE(Quantity,0) END)" +
				" FROM PVOReceivableItems WHERE CustomerId = " +
				Long.toString(customerID) + " AND COALESCE(ReceivableCartonContentID,0) = 0 " +
				"AND RoomID = " + String.valueOf(rm.getRoomId()) + " AND ItemIsDeleted = 0";
					
			rm.setTotalWeight(getIntValueFromQuery(db, sql, null));
			
			// Total cube is the sum of Cube × Quantity, with nulls counted as 0.
			sql =
				"SELECT SUM(COALESCE(Cube,0) * COALESCE(Quantity,0)) FROM PVOReceivableItems WHERE CustomerId = " +
				Long.toString(customerID) + " AND COALESCE(ReceivableCartonContentID,0) = 0 " +
				"AND RoomID = " + String.valueOf(rm.getRoomId()) + " AND ItemIsDeleted = 0";
					
			rm.setTotalCube(getDoubleValueFromQuery(db, sql, null));
		}
		
		return summary;
	}

    /**
     * Reads columns by fixed position, so it depends on the exact select list built in
     * getPVOReceivableItem. Null Year and Odometer become 0, and null Make and CaliberOrGauge stay
     * null. The dimension unit type is always created, and ReceivableCartonContentID is not read
     * at all.
     */
    private static final PVOInventoryItem createPVOInventoryItemFromCursor (Cursor cursor)
    {
    	PVOInventoryItem item = new PVOInventoryItem();

        item.setPVOItemID(cursor.getInt(0));
        item.setItemID(cursor.getInt(1));
        item.setRoomID(cursor.getInt(2));
        item.setQuantity(cursor.getInt(3));
        item.setItemNumber(cursor.getString(4));
        item.setLotNumber(cursor.getString(5));
        item.setTagColor(cursor.getInt(6));
        item.setModelNumber(cursor.getString(7));
        item.setSerialNumber(cursor.getString(8));
        item.setHighValueCost(cursor.getFloat(9));
        item.setPackerInitials(cursor.getString(10));
        item.setItemDescription(cursor.getString(11));
        // Flag columns are read as integers, and any value above 0 counts as true.
        item.setIsReceived(cursor.getInt(12) > 0);
        item.setItemIsDeleted(cursor.getInt(13) > 0);
        item.setDeletedReason(cursor.getString(14));
        item.setItemIsDeliver(cursor.getInt(15) > 0);
        item.setLength(cursor.getInt(16));
        item.setWidth(cursor.getInt(17));
        item.setHeight(cursor.getInt(18));
        item.setDimensionsUnitType(new PVODimensionUnitTypes());
        item.getDimensionsUnitType().settypeID(cursor.getInt(19));
        item.setHasDimensions(cursor.getInt(20) > 0);
        item.setIsMPRO(cursor.getInt(21) > 0);
        item.setIsSPRO(cursor.getInt(22) > 0);
        item.setIsCONS(cursor.getInt(23) > 0);
	    item.setYear((cursor.isNull(24) ? 0 : cursor.getInt(24)));
	    item.setMake((cursor.isNull(25) ? null : cursor.getString(25)));
	    item.setOdometer((cursor.isNull(26) ? 0 : cursor.getInt(26)));
	    item.setCaliberOrGauge((cursor.isNull(27) ? null : cursor.getString(27)));
	    item.setWeightType(cursor.getInt(28));
	    item.setWeight(cursor.getInt(29));
        item.setCube(cursor.getDouble(30));
        // Set unconditionally, which matches the constant 1 selected as DoneWorking.
        item.setDoneWorking(true);

		return item;
	}
}
