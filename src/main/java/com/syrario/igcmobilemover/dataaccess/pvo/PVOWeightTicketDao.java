/*
 * Maps weight tickets to and from table rows, one row per ticket, with the ticket date stored as
 * epoch milliseconds. A single value builder feeds both inserts and updates and leaves the ID out,
 * so an update never changes a ticket's ID. savePVOWeightTicket chooses between insert and update
 * by whether the ticket already has a positive ID.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOWeightTicket;

import java.util.Date;

public class PVOWeightTicketDao extends BaseDao {

	public static final String TABLENAME = "PVOWeightTickets";

	public static final String COLUMNNAME_WEIGHTTICKETID = "WeightTicketID";

	public static final int COLUMN_WEIGHTTICKETID = 0;

	public static final String COLUMNNAME_GROSSWEIGHT = "GrossWeight";

	public static final int COLUMN_GROSSWEIGHT = 1;

	public static final String COLUMNNAME_TICKETDATE = "TicketDate";

	public static final int COLUMN_TICKETDATE = 2;

	public static final String COLUMNNAME_DESCRIPTION = "Description";

	public static final int COLUMN_DESCRIPTION = 3;

	public static final String COLUMNNAME_WEIGHTTYPE = "WeightType";

	public static final int COLUMN_WEIGHTTYPE = 4;

	public static final String COLUMNNAME_CUSTOMERID = "CustomerId";

	public static final int COLUMN_CUSTOMERID = 5;

	/**
	 * The order must match the COLUMN_ index constants, because the cursor mapper reads by
	 * position.
	 */
	public static final String[] ALLCOLUMNS = {
		COLUMNNAME_WEIGHTTICKETID,
		COLUMNNAME_GROSSWEIGHT,
		COLUMNNAME_TICKETDATE,
		COLUMNNAME_DESCRIPTION,
		COLUMNNAME_WEIGHTTYPE,
		COLUMNNAME_CUSTOMERID
	};

	/**
	 * A null db throws NullPointerException before any query runs. Returns null when no row has
	 * the ID, otherwise the first matching row.
	 */
	public static PVOWeightTicket getPVOWeightTicket(SQLiteDatabase db, long weightTicketID) {
		if (db == null) {
			throw new NullPointerException();
		}
		try (Cursor c = db.query(TABLENAME, ALLCOLUMNS, "WeightTicketID = ?",
			new String[] { String.valueOf(weightTicketID) }, null, null, null)) {
			
			if(c.getCount() <= 0){
				return null;
			}
			
			c.moveToNext();
			return createPVOWeightTicketFromCursor(c);
		}
	}

	/**
	 * Turns the stored milliseconds back into a Date. The ID, gross weight and weight type are
	 * read as int, and the customer ID as long.
	 */
	private static final PVOWeightTicket createPVOWeightTicketFromCursor(Cursor c) {
		PVOWeightTicket pvoWeightTicket = new PVOWeightTicket();
		pvoWeightTicket.setWeightTicketID(c.getInt(COLUMN_WEIGHTTICKETID));
		pvoWeightTicket.setGrossWeight(c.getInt(COLUMN_GROSSWEIGHT));
		long milis = c.getLong(COLUMN_TICKETDATE);
		pvoWeightTicket.setTicketDate(new Date(milis));
		pvoWeightTicket.setDescription(c.getString(COLUMN_DESCRIPTION));
		pvoWeightTicket.setWeightType(c.getInt(COLUMN_WEIGHTTYPE));
		pvoWeightTicket.setCustomerID(c.getLong(COLUMN_CUSTOMERID));
		return pvoWeightTicket;
	}

	/**
	 * A positive ID means an existing row, so it is updated and that same ID is returned whether
	 * or not a row matched. An ID of 0 or less is inserted, and the new row ID (or -1 on failure)
	 * is returned. For example, ID 12 updates and returns 12, while ID 0 inserts and returns the
	 * new row's ID.
	 */
	public static long savePVOWeightTicket(SQLiteDatabase db, PVOWeightTicket weightTicket) {
		if (weightTicket.getWeightTicketID() > 0) {
			updatePVOWeightTicket(db, weightTicket);
			return weightTicket.getWeightTicketID();
		} else {
			return insertPVOWeightTicket(db, weightTicket);
		}
	}

	/**
	 * Returns true even when no row had the ID.
	 */
	public static boolean deletePVOWeightTicket(SQLiteDatabase db, long weightTicketID) {
		db.delete(TABLENAME, "WeightTicketID = ?", new String[] { String.valueOf(weightTicketID) });
		return true;
	}

	public static long insertPVOWeightTicket(SQLiteDatabase db, PVOWeightTicket NewPVOWeightTicket) {
		return db.insert(TABLENAME, null, getPVOWeightTicketValues(NewPVOWeightTicket));
	}

	/**
	 * The update count is held in a long. Returns true only when at least one row matched the
	 * ticket's ID.
	 */
	public static boolean updatePVOWeightTicket(SQLiteDatabase db, PVOWeightTicket UpdatedPVOWeightTicket) {
		long id = db.update(TABLENAME, getPVOWeightTicketValues(UpdatedPVOWeightTicket), "WeightTicketID = ?",
			new String[] { String.valueOf(UpdatedPVOWeightTicket.getWeightTicketID()) });

		// If rows were updated
		return (id > 0);
	}

	/**
	 * The ticket date must not be null, because getTime is called on it.
	 */
	private static ContentValues getPVOWeightTicketValues(PVOWeightTicket pvoWeightTicket) {
		ContentValues values = new ContentValues();
		values.put(COLUMNNAME_GROSSWEIGHT, Integer.valueOf(pvoWeightTicket.getGrossWeight()));
		values.put(COLUMNNAME_TICKETDATE, Long.valueOf(pvoWeightTicket.getTicketDate().getTime()));
		values.put(COLUMNNAME_DESCRIPTION, pvoWeightTicket.getDescription());
		values.put(COLUMNNAME_WEIGHTTYPE, Integer.valueOf(pvoWeightTicket.getWeightType()));
		values.put(COLUMNNAME_CUSTOMERID, Long.valueOf(pvoWeightTicket.getCustomerID()));
		return values;
	}
}
