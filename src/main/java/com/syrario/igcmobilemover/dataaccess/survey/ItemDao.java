/*
 * Reads and writes catalog items kept in two tables joined on ItemID: Items holds the flags, cube,
 * customer and item-list columns, and ItemDescription holds the item name per language. Queries
 * that build Item or SurveyedItem objects select through getItemSelect, so the positional COLUMN_
 * constants match the cursor. The lookup queries also apply the inherited language and item-list
 * filter, and many accept rows whose CustomerID is NULL as shared items. addItem and updateItem
 * take their column values from getItemValues. getItemTypesSelection builds flag conditions that
 * callers append to a WHERE clause.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.dataaccess.exceptions.NotFoundException;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.ItemTypes;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for Items. Differs in that this will return inventory items bean objects
 */
public class ItemDao extends BaseDao
{
	public static final String TABLENAME = "Items";
	public static final String DESCRIPTIONS_TABLENAME = "ItemDescription";

	/**
	 * Both name constants map to Description, a column of ItemDescription, so the item name is
	 * read through the d alias of the join.
	 */
	public static final String COLUMNNAME_ITEMID = "ItemID";
	public static final String COLUMNNAME_ITEMNAME = "Description";
	public static final String COLUMNNAME_LANGUAGECODE = "LanguageCode";
	public static final String COLUMNNAME_DESCRIPTION = "Description";
	public static final String COLUMNNAME_ISCARTONCP = "IsCartonCP";
	public static final String COLUMNNAME_ISCARTONPBO = "IsCartonPBO";
	public static final String COLUMNNAME_ISCRATE = "IsCrate";
	public static final String COLUMNNAME_ISBULKY = "IsBulky";
	public static final String COLUMNNAME_CUBE = "Cube";
	public static final String COLUMNNAME_CARTONBULKYID = "CartonBulkyID";
	public static final String COLUMNNAME_HIDDEN = "Hidden";
	public static final String COLUMNNAME_FAVORITE = "Favorite";
	public static final String COLUMNNAME_ISVEHICLE = "IsVehicle";
	public static final String COLUMNNAME_ISGUN = "IsGun";
	public static final String COLUMNNAME_ISELECTRONIC = "IsElectronic";
	public static final String COLUMNNAME_CUSTOMERID = "CustomerID";
	public static final String COLUMNNAME_ITEMLISTID = "ItemListID";

	// Note these match the column positions returned by getItemSelect (description first, then ALLCOLUMNS).
	public static final int COLUMN_ITEMNAME = 0;
	public static final int COLUMN_ITEMID = 1;
	public static final int COLUMN_ISCARTONCP = 2;
	public static final int COLUMN_ISCARTONPBO = 3;
	public static final int COLUMN_ISCRATE = 4;
	public static final int COLUMN_ISBULKY = 5;
	public static final int COLUMN_CUBE = 6;
	public static final int COLUMN_CARTONBULKYID = 7;
	public static final int COLUMN_HIDDEN = 8;
	public static final int COLUMN_FAVORITE = 9;
	public static final int COLUMN_ISVEHICLE = 10;
	public static final int COLUMN_ISGUN = 11;
	public static final int COLUMN_ISELECTRONIC = 12;
	public static final int COLUMN_CUSTOMERID = 13;
	public static final int COLUMN_ITEMLISTID = 14;
	
	public static final int COLUMN_LANGUAGECODE = 15;

	/**
	 * The order here fixes positions 1 to 13 of every getItemSelect result; adding or moving an
	 * entry shifts those positions, so the COLUMN_ constants and both populate methods must change
	 * with it.
	 */
	private static final String ALLCOLUMNS[] = { COLUMNNAME_ITEMID,
												 COLUMNNAME_ISCARTONCP,
												 COLUMNNAME_ISCARTONPBO,
												 COLUMNNAME_ISCRATE,
												 COLUMNNAME_ISBULKY,
												 COLUMNNAME_CUBE,
												 COLUMNNAME_CARTONBULKYID,
												 COLUMNNAME_HIDDEN,
												 COLUMNNAME_FAVORITE,
												 COLUMNNAME_ISVEHICLE,
												 COLUMNNAME_ISGUN,
												 COLUMNNAME_ISELECTRONIC,
												 COLUMNNAME_CUSTOMERID };


	/**
	 * Takes the table prefix including its dot, e.g. "i.", and yields "d.Description, i.ItemID,
	 * i.IsCartonCP, ... i.CustomerID", so callers must join ItemDescription under alias d.
	 */
	private static String getItemSelect(String table)
	{
		//What a HACK!!!!
		String result = "d." + COLUMNNAME_DESCRIPTION;

		for (int i = 0; i < ALLCOLUMNS.length; i++)
		{
			result += ", " + table + ALLCOLUMNS[i];
		}
		return result;
	}

	/**
	 * Inserts a new Items row and its ItemDescription row in the customer's language, writes the
	 * new ID into item and returns it.
	 */
	public static long addItem(SQLiteDatabase db, Item item, boolean allowCartonFlagChanges,
			   long customerId)
	{
		long itemId;
		int languageCode = -1;
		android.database.Cursor c = db.rawQuery("SELECT MAX(" + COLUMNNAME_ITEMID + ") FROM " + TABLENAME, null);

		c.moveToFirst();
		int maxItemsId = c.getInt(0);
		c.close();
		
		c = db.rawQuery("SELECT MAX(" + COLUMNNAME_ITEMID + ") FROM " + DESCRIPTIONS_TABLENAME, null);
		
		c.moveToFirst();
		int maxDescriptionId = c.getInt(0);
		c.close();

		
		// Takes one past the larger maximum of the two tables, so the new ID never reuses a value
		// still held by a description row; deleteItemsForCustomer removes Items rows but leaves
		// their descriptions. Example: Items max 40 and ItemDescription max 52 give 53.
		if (maxItemsId >= maxDescriptionId)
		{
			itemId = maxItemsId + 1;
		}
		else
		{
			itemId = maxDescriptionId + 1;
		}

		ContentValues cv = getItemValues(db, item, allowCartonFlagChanges, customerId);

		cv.put(COLUMNNAME_ITEMID, itemId);

		db.insertOrThrow(TABLENAME, null, cv);

		// Set before the description insert because that statement reads item.getItemId().
		item.setItemId(itemId);
		
		languageCode = CustomerDao.getLanguageCode(db, customerId);
		
		// The name is turned into a SQL literal by the inherited convertStringForSQL; the ID and
		// language code are numbers produced by this method.
		db.execSQL("INSERT INTO " + DESCRIPTIONS_TABLENAME + " (" + COLUMNNAME_ITEMID  + ", " + COLUMNNAME_LANGUAGECODE +
				", " + COLUMNNAME_DESCRIPTION + ") VALUES (" + String.valueOf(item.getItemId()) + ", " + 
				String.valueOf(languageCode) + "," +
				convertStringForSQL(item.getItemName(), false) + ") ");
		
		return item.getItemId();
	}
	
	/**
	 * Determines the ItemID value for the Void tag Item ("NO ITEM")
	 * 
	 * @param db
	 * @param customerId
	 * 
	 * @return
	 */
	public static long getVoidTagItem(SQLiteDatabase db, long customerId) {
		// Stays -1 when no 'NO ITEM' row, either this customer's or shared with a NULL CustomerID,
		// passes the language and list filter; with several matches the first row the cursor
		// yields wins.
		long result = -1;
		Cursor c = null;
		
		try
		{
			c = db.rawQuery("SELECT i." + COLUMNNAME_ITEMID + " FROM " + TABLENAME + " i INNER JOIN " + DESCRIPTIONS_TABLENAME + 
					" d ON i." + COLUMNNAME_ITEMID + " = d." + COLUMNNAME_ITEMID + " WHERE d." + COLUMNNAME_DESCRIPTION + " = 'NO ITEM'  AND " +
					"(i." + COLUMNNAME_CUSTOMERID + " IS NULL OR i." + COLUMNNAME_CUSTOMERID + " = " + String.valueOf(customerId) +
					") AND " + getLangAndListIDSelectByCustomerID(customerId),
					null);
			if (c.moveToNext())
			{
				result = c.getLong(0);
			}
		}
		finally
		{
			if (c != null) c.close();
		}
		
		return result;
	}
	
	/**
	 * Determines the ItemID value for an Item given its name.
	 *
	 * @param db
	 */
	public static long getItemId(SQLiteDatabase db, String itemName, double cube, long customerId)
	{
		long result = -1;
		Cursor c = null;
		
		try
		{
			String query = "SELECT i." + COLUMNNAME_ITEMID + " FROM " + TABLENAME + " i INNER JOIN " + DESCRIPTIONS_TABLENAME + 
					" d ON i." + COLUMNNAME_ITEMID + " = d." + COLUMNNAME_ITEMID + " WHERE d." + COLUMNNAME_DESCRIPTION + " = '" + 
					itemName.replace("'", "''") + "'  AND (i." + COLUMNNAME_CUSTOMERID + " IS NULL OR i." + COLUMNNAME_CUSTOMERID + " = " +
					String.valueOf(customerId) + ") AND " + getLangAndListIDSelectByCustomerID(customerId);
			
			// A negative cube skips the cube test and matches on name alone; zero or more requires
			// an exact match on the stored value.
			if ((cube >= 0))
			{
				query += " AND " + COLUMNNAME_CUBE + " = " + String.valueOf(cube);
			}
			
			c = db.rawQuery(query, null);
			
			if (c.moveToNext())
			{
				result = c.getLong(0);
			}
		}
		finally
		{
			if (c != null) c.close();
		}
		
		return result;
	}

	public static Item getItem(SQLiteDatabase db, long itemId) throws NotFoundException
	{
		// -1 as the customer ID is passed straight into the language and list filter.
		return getItem(db, itemId, -1);
	}
	
	public static Item getItem(SQLiteDatabase db, long itemId, long customerId)
		throws NotFoundException
	{
		// There is no CustomerID condition here: any item with this ID is found if it passes the
		// language and list filter.
		Cursor c = db.rawQuery("SELECT " + getItemSelect("i.") + " FROM " + TABLENAME + " i INNER JOIN " + DESCRIPTIONS_TABLENAME +
				" d ON i." + COLUMNNAME_ITEMID + " = d." + COLUMNNAME_ITEMID + " WHERE i." + COLUMNNAME_ITEMID + " = " + String.valueOf(
				itemId) + " AND " + getLangAndListIDSelectByCustomerID(customerId), null);

		try
		{
			if (c.moveToNext())
			{
				return populateItemFromCursor(c);
			}
		}
		finally
		{
			if (c != null) c.close();
		}

		// Reached only when the cursor had no row; the finally block has already closed it.
		throw new NotFoundException();
	}

	/**
	 * Returns a cursor suitable for an adapter with the following columns:
	 * _id - Item id
	 * ItemName - Item Name
	 * Hidden - 0 = no, 1 = yes
	 * Favorite - 0 = no, 1 = yes
	 */
	public static Cursor getItems(SQLiteDatabase db, boolean includeHiddenItems, long customerId)
	{
		// The two branches return different row sets. With hidden items, favorites are left out,
		// only shared items or this customer's items appear, and hidden names get the suffix " -
		// (hidden)". Without them, hidden items are left out, but favorites stay in and no
		// CustomerID condition is applied.
		if (includeHiddenItems)
		{
			// Non-favorite items, hidden ones included and marked as such
			return db.rawQuery("SELECT i." + COLUMNNAME_ITEMID + " AS _id, d." + 
					COLUMNNAME_DESCRIPTION + " || CASE WHEN HIDDEN = 1 THEN ' - (hidden)' ELSE '' END AS ItemName" + 
					", i." + COLUMNNAME_HIDDEN + ", i." + COLUMNNAME_FAVORITE + " FROM " + TABLENAME + " i INNER JOIN " + DESCRIPTIONS_TABLENAME +
					" d ON i." + COLUMNNAME_ITEMID + " = d." + COLUMNNAME_ITEMID + " WHERE i." + COLUMNNAME_FAVORITE + " <> 1 " +
					" AND (i." + COLUMNNAME_CUSTOMERID + " IS NULL OR i." + COLUMNNAME_CUSTOMERID + " = " + String.valueOf(customerId) + ") " +
					" AND " + getLangAndListIDSelectByCustomerID(customerId) +
					" ORDER BY d." + COLUMNNAME_DESCRIPTION + " COLLATE NOCASE", null);
		}
		else
		{
			return db.rawQuery("SELECT i." + COLUMNNAME_ITEMID + " AS _id, d." + COLUMNNAME_DESCRIPTION + " AS ItemName" +
					", i." + COLUMNNAME_HIDDEN +
					",i." + COLUMNNAME_FAVORITE + " FROM " + TABLENAME + " i INNER JOIN " + DESCRIPTIONS_TABLENAME + " d ON i." + COLUMNNAME_ITEMID +
					" = d." + COLUMNNAME_ITEMID + " WHERE i." + COLUMNNAME_HIDDEN + " != 1  AND " +
					getLangAndListIDSelectByCustomerID(customerId) +
					" ORDER BY d." + COLUMNNAME_DESCRIPTION + " COLLATE NOCASE", null);
		}
	}

	/**
	 * Hides (or unhides) the item
	 *
	 * @param db
	 * @param isHidden
	 * @param itemId
	 */
	public static void hideUnhideItem(SQLiteDatabase db, boolean isHidden, long itemId)
	{
		ContentValues cv = new ContentValues();

		cv.put(COLUMNNAME_HIDDEN, isHidden ? 1 : 0);

		// Updates by ItemID alone, so a shared item is hidden for every customer who sees it.
		db.update(TABLENAME, cv, COLUMNNAME_ITEMID + " = ?", new String[] { Long.toString(itemId) });
	}

	public static void updateItem(SQLiteDatabase db, Item item, long customerId)
	{
		// An ID of zero or below marks an unsaved item, which is rejected with
		// NullPointerException instead of being passed to the update.
		if (item.getItemId() <= 0)
		{
			throw new NullPointerException();
		}

		// Carton flags are always written here, and getItemValues resets Hidden to 0, so updating
		// a hidden item unhides it; the name in ItemDescription is not touched.
		ContentValues cv = getItemValues(db, item, true, customerId);

		db.update(TABLENAME, cv, ItemDao.COLUMNNAME_ITEMID + " = ?", new String[] { String.valueOf(item.getItemId()) });
	}
	
	/**
	 * Deletes all of the Items that are associated to a specific customer, along with their
	 * MasterItemList entries.
	 * 
	 * @param db
	 * @param customerId
	 */
	public static void deleteItemsForCustomer(SQLiteDatabase db, long customerId) {
		if (db == null) throw new NullPointerException();
		
		// MasterItemList rows go first because their subquery reads the Items rows that the next
		// delete removes; in the reverse order the subquery would find nothing. ItemDescription
		// rows are left in place.
		db.delete("MasterItemList", "ItemId IN(SELECT " + COLUMNNAME_ITEMID + " FROM " 
				+ TABLENAME + " WHERE " + COLUMNNAME_CUSTOMERID + " = ?)", new String[] {String.valueOf(customerId)});
		
		db.delete(TABLENAME, COLUMNNAME_CUSTOMERID + " = ?", new String[] {String.valueOf(customerId)});
	}

	/**
	 * Gets all the items that the user has favorite
	 *
	 * @param db
	 *
	 * @return
	 */
	public static List<Item> getFavoritedItems(SQLiteDatabase db, long customerId)
	{
		if (db == null) throw new NullPointerException();

		List<Item> result;
		// There is no CustomerID condition: favorites of every customer that pass the language and
		// list filter are returned. When there are none, an empty list comes back, not null.
		Cursor c = db.rawQuery("SELECT " + getItemSelect("i.") + " FROM " + TABLENAME + " i INNER JOIN " + DESCRIPTIONS_TABLENAME + " d " + 
				"ON i." + COLUMNNAME_ITEMID + " = d." + COLUMNNAME_ITEMID + " WHERE i." + COLUMNNAME_FAVORITE + " = 1 AND " +
				getLangAndListIDSelectByCustomerID(customerId) + " ORDER BY d." + 
				COLUMNNAME_DESCRIPTION + " COLLATE NOCASE", null);

		try
		{
			result = new ArrayList<Item>();

			while (c.moveToNext())
			{
				result.add(populateItemFromCursor(c));
			}
		}
		finally
		{
			if (c != null) c.close();
		}

		return result;
	}

	/**
	 * Either makes the item a favorite or removes the favorite
	 *
	 * @param db
	 * @param isFavorite
	 * @param itemId
	 *
	 * @return Whether the item was found and updated
	 */
	public static boolean makeFavorite(SQLiteDatabase db, boolean isFavorite, long itemId)
	{
		ContentValues cv = new ContentValues();

		cv.put(COLUMNNAME_FAVORITE, isFavorite ? 1 : 0);

		// Returns false when no row has that ID.
		return db.update(TABLENAME, cv, COLUMNNAME_ITEMID + " = ?", new String[] { Long.toString(itemId) }) > 0;
	}

	/**
	 * Returns all the favorited items as surveyed items
	 *
	 * @param db
	 * @param hiddenTypes
	 *
	 * @return
	 */
	public static SurveyedItem[] getFavoritedSurveyedItems(SQLiteDatabase db, ItemTypes hiddenTypes,
															long customerId)
	{
		// Build the basic where clause
		StringBuilder where = new StringBuilder(COLUMNNAME_FAVORITE + " = 1");
		where.append(" AND (" + COLUMNNAME_CUSTOMERID + " IS NULL OR " + COLUMNNAME_CUSTOMERID + " = ?)");
		where.append(getItemTypesSelection(hiddenTypes, false, "i"));

		// The single ? in the customer clause is bound to customerId. The type clause from
		// getItemTypesSelection starts with AND because whereStatement is false.
		Cursor c = db.rawQuery("SELECT " + getItemSelect("i.") + " FROM " + TABLENAME + " i " + 
				" INNER JOIN " + DESCRIPTIONS_TABLENAME + " d ON i." + COLUMNNAME_ITEMID + " = d." + COLUMNNAME_ITEMID + 
				" WHERE " + where + " AND " + getLangAndListIDSelectByCustomerID(customerId) +
				" ORDER BY " + COLUMNNAME_DESCRIPTION + " COLLATE NOCASE", new String[] { String.valueOf(customerId) });

		try
		{
			List<SurveyedItem> result = new ArrayList<SurveyedItem>();

			while (c.moveToNext())
			{
				result.add(populateFavoriteSurveyedItem(c));
			}

			return result.toArray(new SurveyedItem[result.size()]);
		}
		finally
		{
			if (c != null) c.close();
		}
	}

	/**
	 * Returns something like " AND (i.IsCartonPBO = 1  OR i.IsCartonCP = 1 )"
	 *
	 * @param hiddenTypes
	 *
	 * @return
	 */
	public static String getItemTypesSelection(ItemTypes hiddenTypes, boolean whereStatement, String alias)
	{
		StringBuilder result = new StringBuilder();

		// Example with alias "i", hidden {CP, PBO} and allowed {CRATE, BULKY}. Pass 0 gives " AND
		// (i.IsCartonCP = 0  AND i.IsCartonPBO = 0 )" and pass 1 gives " AND (i.IsCrate = 1  OR
		// i.IsBulky = 1 )", so an item must carry none of the hidden flags and at least one
		// allowed flag. A null hiddenTypes, null arrays or empty arrays add nothing.
		if (hiddenTypes != null)
		{
			// The loop index is also the value compared against: 0 for hidden types, 1 for allowed types
			for (int i = 0; i < 2; i++)
			{
				// First, do HIDDEN items, and second, do ALLOWED items
				int[] itemTypes;
				
				if (i == 0)
				{
					itemTypes = hiddenTypes.getHiddenItemTypes();
				}
				else
				{
					itemTypes = hiddenTypes.getAllowedItemTypes();
				}

				if (itemTypes != null)
				{
					int count = 0;

					for (int typeIndex = 0; typeIndex < itemTypes.length; typeIndex++)
					{
						// This variable should start the book end statement.  It must lead with a space.
						String bookEndStatement;

						if (whereStatement)
						{
							bookEndStatement = " WHERE";
						}
						else
						{
							// Only terms after the first in the allowed group are joined with OR;
							// terms in the hidden group are joined with AND.
							if (i == 1 && count > 0)
							{
								bookEndStatement = " OR";
							}
							else
							{
								bookEndStatement = " AND";
							}
						}

						// Prefix with the bookend statement
						bookEndStatement += (count == 0) ? " (" : " ";

						// The bookend is built before the switch, so for an unknown code it is
						// simply discarded without output.
						if (alias != null && alias.length() > 0) bookEndStatement += alias + ".";

						// The second clause will either be = 0 or = 1
						String valueClause = " = " + String.valueOf(i) + " ";

						// Each item type maps to a flag column. Any other code writes nothing and
						// leaves count unchanged, so a group of only unknown codes adds no
						// parentheses.
						switch (itemTypes[typeIndex])
						{
							case ItemTypes.CP:
								count++;
								result.append(bookEndStatement + COLUMNNAME_ISCARTONCP + valueClause);
								break;
							case ItemTypes.PBO:
								count++;
								result.append(bookEndStatement + COLUMNNAME_ISCARTONPBO + valueClause);
								break;
							case ItemTypes.CRATE:
								count++;
								result.append(bookEndStatement + COLUMNNAME_ISCRATE + valueClause);
								break;
							case ItemTypes.BULKY:
								count++;
								result.append(bookEndStatement + COLUMNNAME_ISBULKY + valueClause);
								break;
							case ItemTypes.VEHICLE:
								count++;
								result.append(bookEndStatement + COLUMNNAME_ISVEHICLE + valueClause);
								break;
							case ItemTypes.GUN:
								count++;
								result.append(bookEndStatement + COLUMNNAME_ISGUN + valueClause);
								break;
							case ItemTypes.ELECTRONIC:
								count++;
								result.append(bookEndStatement + COLUMNNAME_ISELECTRONIC + valueClause);
								break;
						}

						// It is possible that nothing will be changing!  Watch for that.
						if (whereStatement)
						{
							// In WHERE mode the flag stays on until a term is actually written.
							// The first written term opens with WHERE, and that term may be in the
							// allowed group if the hidden group wrote nothing; later terms open
							// with AND or OR.
							whereStatement = count == 0;
						}
					}

					// Now close with the parenthesis
					if (count > 0) result.append(")");
				}
			}
		}

		return result.toString();
	}

	/**
	 * Only cube, crate, optionally the carton flags, Hidden, CustomerID and ItemListID are set;
	 * bulky, vehicle, gun, electronic, favorite and CartonBulkyID are not written by addItem or
	 * updateItem. When allowCartonFlagChanges is false, the carton columns are left out of the
	 * values entirely.
	 */
	private static ContentValues getItemValues(SQLiteDatabase db, Item item,
											   boolean allowCartonFlagChanges, long customerId)
	{
		ContentValues cv = new ContentValues();

		cv.put(COLUMNNAME_CUBE, item.getCube());
		cv.put(COLUMNNAME_ISCRATE, item.isCrate());

		if (allowCartonFlagChanges)
		{
			cv.put(COLUMNNAME_ISCARTONCP, item.isCartonCP());
			cv.put(COLUMNNAME_ISCARTONPBO, item.isCartonPBO());
		}
		
		// Items are always saved as not hidden
		cv.put(COLUMNNAME_HIDDEN, 0);
		// A customer ID of zero or below stores NULL, which makes the item shared, since the
		// customer conditions elsewhere accept CustomerID IS NULL.
		cv.put(COLUMNNAME_CUSTOMERID, (customerId > 0) ? customerId : null);
		// The item list ID comes from CustomerDao for the same customer ID, even when NULL is
		// stored as the customer.
		cv.put(COLUMNNAME_ITEMLISTID, CustomerDao.getCurrentItemListID(db, customerId));

		return cv;
	}

	/**
	 * Gets the item for the given cursor hopefully with all of the columns as the ALLCOLUMNS array
	 *
	 * @param c
	 *
	 * @return
	 */
	private static Item populateItemFromCursor(Cursor c)
	{
		// Reads by position, so the cursor must be built with getItemSelect; a different column
		// order puts values into the wrong fields without any error.
		Item result = new Item();

		result.setItemId(c.getLong(COLUMN_ITEMID));
		result.setItemName(c.getString(COLUMN_ITEMNAME));
		result.setCartonCP(c.getInt(COLUMN_ISCARTONCP) == 1);
		result.setCartonPBO(c.getInt(COLUMN_ISCARTONPBO) == 1);
		result.setCrate(c.getInt(COLUMN_ISCRATE) == 1);
		result.setBulky(c.getInt(COLUMN_ISBULKY) == 1);
		result.setCube(c.getDouble(COLUMN_CUBE));
		result.setCartonBulkyId(c.getInt(COLUMN_CARTONBULKYID));
		result.setAsHidden(c.getInt(COLUMN_HIDDEN) == 1);
		result.setAsFavorite(c.getInt(COLUMN_FAVORITE) == 1);
		result.setIsVehicle(c.getInt(COLUMN_ISVEHICLE) == 1);
		result.setIsGun(c.getInt(COLUMN_ISGUN) == 1);
		result.setIsElectronic(c.getInt(COLUMN_ISELECTRONIC) == 1);

		// Overrides
		if (AppFunctionality.flagAllItemsAsVehicle())
		{
			result.setIsVehicle(true);
		}
		else if (AppFunctionality.flagAllItemsAsGun())
		{
			result.setIsGun(true);
		}
		else if (AppFunctionality.flagAllItemsAsElectronic())
		{
			result.setIsElectronic(true);
		}

		// The app-wide overrides are checked in the order vehicle, gun, electronic, and only the
		// first one enabled is applied; they can set a flag to true but never clear one.
		return result;
	}

	private static SurveyedItem populateFavoriteSurveyedItem(Cursor c)
	{
		// Uses the same positional mapping as populateItemFromCursor, but fills a SurveyedItem and
		// skips the app-wide vehicle, gun and electronic overrides.
		SurveyedItem result = new SurveyedItem();

		result.setItemName(c.getString(COLUMN_ITEMNAME));
		result.setItemId(c.getLong(COLUMN_ITEMID));
		result.setCartonCP(c.getInt(COLUMN_ISCARTONCP) == 1);
		result.setCartonPBO(c.getInt(COLUMN_ISCARTONPBO) == 1);
		result.setCrate(c.getInt(COLUMN_ISCRATE) == 1);
		result.setBulky(c.getInt(COLUMN_ISBULKY) == 1);
		result.setCube(c.getDouble(COLUMN_CUBE));
		result.setCartonBulkyId(c.getInt(COLUMN_CARTONBULKYID));
		result.setAsHidden(c.getInt(COLUMN_HIDDEN) == 1);
		result.setAsFavorite(c.getInt(COLUMN_FAVORITE) == 1);
		result.setIsVehicle(c.getInt(COLUMN_ISVEHICLE) == 1);
		result.setIsGun(c.getInt(COLUMN_ISGUN) == 1);
		result.setIsElectronic(c.getInt(COLUMN_ISELECTRONIC) == 1);

		return result;
	}

}
