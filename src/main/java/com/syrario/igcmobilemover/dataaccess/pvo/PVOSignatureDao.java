package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static data access for the PVOSignatures table. Each COLUMN_ index is the position of its name
 * in ALLCOLUMNS, so reordering ALLCOLUMNS means renumbering the indexes.
 */
public class PVOSignatureDao {

	public static final String TABLENAME = "PVOSignatures";
	public static final String COLUMNNAME_PVOSIGNATUREID = "PVOSignatureID";
	public static final int COLUMN_PVOSIGNATUREID = 0;
	public static final String COLUMNNAME_CUSTOMERID = "CustomerID";
	public static final int COLUMN_CUSTOMERID = 1;
	public static final String COLUMNNAME_SIGTYPEID = "SigTypeID";
	public static final int COLUMN_SIGTYPEID = 2;
	public static final String COLUMNNAME_SIGNATUREFILENAME = "SignatureFileName";
	public static final int COLUMN_SIGNATUREFILENAME = 3;
	public static final String COLUMNNAME_SIGNATUREDATE = "SignatureDate";
	public static final int COLUMN_SIGNATUREDATE = 4;
	public static final String COLUMNNAME_REFERENCEID = "ReferenceID";
	public static final int COLUMN_REFERENCEID = 5;

	public static final String[] ALLCOLUMNS = new String[] { COLUMNNAME_PVOSIGNATUREID, COLUMNNAME_CUSTOMERID, COLUMNNAME_SIGTYPEID,
			COLUMNNAME_SIGNATUREFILENAME, COLUMNNAME_SIGNATUREDATE, COLUMNNAME_REFERENCEID };


	/**
	 * Update Method
	 * 
	 * @param db
	 *            - Common database SQLiteDatabase adapter
	 * @param pvoSignature
	 *            - Data to update
	 * @return - True, if update was successful; otherwise, false.
	 */
	public static boolean updatePVOSignatures(SQLiteDatabase db, PVOSignatures pvoSignature) {
		// Rows are matched by PVOSignatureID. The id is not among the written values, so it never
		// changes. Returns false when no row has that id.
		return db.update(TABLENAME, getPVOSignaturesDataValues(pvoSignature), COLUMNNAME_PVOSIGNATUREID + " = ?",
				new String[] { Long.toString(pvoSignature.getPvoSignatureId()) }) > 0;
	}

	/**
	 * Insert Method
	 * 
	 * @param db
	 *            - Common database SQLiteDatabase adapter
	 * @param pvoSignature
	 *            - Data to insert into database
	 * @return - True, if insert was successful; otherwise, false.
	 */
	public static boolean insertPVOSignature(SQLiteDatabase db, PVOSignatures pvoSignature) {
		// SQLiteDatabase.insert returns -1 on failure. Only a successful insert copies the new row
		// id back onto the object.
		final long id = db.insert(TABLENAME, null, getPVOSignaturesDataValues(pvoSignature));
		if (id != -1) {

			pvoSignature.setPvoSignatureId(id);
			return true;
		}
		return false;
	}

	/**
	 * Like the two-argument lookup, but also matches ReferenceID. When several rows match, only
	 * the first is returned, and with no ORDER BY that row is not fixed.
	 */
	public static PVOSignatures getPVOSignature(SQLiteDatabase db, short sigType, long customerId, long referenceID) {
		Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_CUSTOMERID + " = ? AND " + COLUMNNAME_SIGTYPEID + " = ? AND "
				+ COLUMNNAME_REFERENCEID + " = ?", new String[] { Long.toString(customerId), Long.toString(sigType), Long.toString(referenceID) }, null, null,
				null);
		try {
			if (cursor.moveToNext()) {
				return populatePVOSignatures(cursor);
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Get PVOSignature from database
	 * 
	 * @param db
	 *            - Common database SQLiteDatabase adapter
	 * @param sigType
	 *            - int value of Signature Type
	 * @param customerId
	 *            - long value of Customer Id
	 * @return - PVOSignatures object containing data, or null if none is found
	 */
	public static PVOSignatures getPVOSignature(SQLiteDatabase db, int sigType, long customerId) {
			 
		// Ignores ReferenceID, so any reference for this customer and type can be returned.
		Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_CUSTOMERID + " = ? AND " + COLUMNNAME_SIGTYPEID + " = ?", new String[] {
				Long.toString(customerId), Integer.toString(sigType) }, null, null, null);
		try {
			if (cursor.moveToNext()) {
				return populatePVOSignatures(cursor);
			} else
				return null;

		} finally {
			if (cursor != null)
			{
				cursor.close();					 
			} 
		}

	}

	/**
	 * Get PVOSignatures of one signature type from database
	 * 
	 * @param db
	 *            - Common database SQLiteDatabase adapter
	 * @param sigType
	 *            - int value of Signature Type
	 * @param customerId
	 *            - long value of Customer Id
	 * @return - List of PVOSignatures objects containing data, empty if none is found
	 */
	public static List<PVOSignatures> getPVOSignaturesForSigType(SQLiteDatabase db, int sigType, long customerId) {
		List<PVOSignatures> pvoSignaturesList = new ArrayList<PVOSignatures>();

		Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_CUSTOMERID + " = ? AND " + COLUMNNAME_SIGTYPEID + " = ?", new String[] {
				Long.toString(customerId), Integer.toString(sigType) }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				pvoSignaturesList.add(populatePVOSignatures(cursor));
			}

		} finally {
			cursor.close();
		}

		return pvoSignaturesList;
	}

	/**
	 * Get PVOSignatures of a customer from database
	 * 
	 * @param db
	 *            - Common database SQLiteDatabase adapter
	 * @param customerId
	 *            - long value of Customer Id
	 * @return - List of PVOSignatures objects containing data, empty if none is found
	 */
	public static List<PVOSignatures> getPVOSignatures(SQLiteDatabase db, long customerId) {
		 
		Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_CUSTOMERID + " = ?", new String[] {
				Long.toString(customerId)}, null, null, null);
		List<PVOSignatures> signatures = new ArrayList<PVOSignatures>();
		
		try {
			while (cursor.moveToNext()) {
				signatures.add(populatePVOSignatures(cursor));
			}

		} finally {
			cursor.close();
		}
		
		return signatures;
		

	}

	/**
	 * Delete from database
	 * 
	 * @param db
	 *            - Common database SQLiteDatabase adapter
	 * @param sigType
	 *            - short value of Signature Type
	 * @param customerId
	 *            - long value of Customer Id
	 * @return - True if operation was successful, False otherwise
	 */
	public static boolean deletePVOSignature(SQLiteDatabase db, short sigType, long customerId) {
		// Passing -1 as the reference drops the ReferenceID condition, so every reference of this
		// type for the customer is deleted.
		return deletePVOSignature(db, sigType, customerId, (short) -1);
	}

	/**
	 * Delete from database
	 * 
	 * @param db
	 *            - Common database SQLiteDatabase adapter
	 * @param sigType
	 *            - short value of Signature Type
	 * @param customerId
	 *            - long value of Customer Id
	 * @param referenceID
	 *            - short value of Reference Id, or -1 to ignore it
	 * @return - True if operation was successful, False otherwise
	 */
	public static boolean deletePVOSignature(SQLiteDatabase db, short sigType, long customerId, short referenceID) {
		// Placeholders and args are added in the same order and under the same -1 test, so they
		// always pair up. A real ReferenceID of -1 cannot be targeted here.
		String where = COLUMNNAME_CUSTOMERID + " = ? AND " + COLUMNNAME_SIGTYPEID + " = ?";
		if (referenceID != -1)
			where += " AND " + COLUMNNAME_REFERENCEID + " = ?";
		List<String> args = new ArrayList<String>();
		args.add(Long.toString(customerId));
		args.add(Long.toString(sigType));
		if (referenceID != -1)
			args.add(Long.toString(referenceID));
		// Returns false when nothing matched, not only when the delete fails.
		return db.delete(TABLENAME, where, args.toArray(new String[args.size()])) > 0;
	}

	/**
	 * Populate PVOSignatures objects with cursor data.
	 * 
	 * @param pvoSignatureCursor
	 *            - Cursor positioned on a PVOSignatures row
	 * @return - PVOSignatures object with the row data
	 */
	private static PVOSignatures populatePVOSignatures(Cursor pvoSignatureCursor) {
		PVOSignatures pvoSignature = new PVOSignatures();

		// Reads columns by position, so the cursor must come from a query over ALLCOLUMNS.
		pvoSignature.setPvoSignatureId(pvoSignatureCursor.getLong(COLUMN_PVOSIGNATUREID));
		pvoSignature.setCustomerId(pvoSignatureCursor.getLong(COLUMN_CUSTOMERID));
		pvoSignature.setSigTypeId(pvoSignatureCursor.getShort(COLUMN_SIGTYPEID));
		pvoSignature.setFileName(pvoSignatureCursor.getString(COLUMN_SIGNATUREFILENAME));
		pvoSignature.setReferenceId(pvoSignatureCursor.getLong(COLUMN_REFERENCEID));
		// Dates are stored as epoch milliseconds, matching getTime() on write.
		pvoSignature.setSignatureDate(new Date(pvoSignatureCursor.getLong(COLUMN_SIGNATUREDATE)));
		// Rows loaded from the database are marked as not new.
		pvoSignature.setNewFlag(false);

		return pvoSignature;
	}

	/**
	 * @param pvoSignature
	 *            - Signature to convert
	 * @return ContentValues with PVOSignatures data.
	 */
	private static ContentValues getPVOSignaturesDataValues(PVOSignatures pvoSignature) {
		// PVOSignatureID is left out so that insert lets the database assign it.
		// getSignatureDate() must be non-null.
		ContentValues values = new ContentValues();

		values.put(COLUMNNAME_CUSTOMERID, pvoSignature.getCustomerId());
		values.put(COLUMNNAME_SIGTYPEID, pvoSignature.getSigTypeId());
		values.put(COLUMNNAME_SIGNATUREFILENAME, pvoSignature.getFileName());
		values.put(COLUMNNAME_SIGNATUREDATE, pvoSignature.getSignatureDate().getTime());
		values.put(COLUMNNAME_REFERENCEID, pvoSignature.getReferenceId());

		return values;
	}

	

	/**
	 * True only when every required type except 347 has a row for this customer whose ReferenceID
	 * is the bulky item id. An empty requirement list gives true. Always reads the survey
	 * database, not a passed-in one.
	 */
	public static boolean bulkyHasAllSigs(PVONavItems parentNavItem, long customerID, PVOBulkyInventoryItem currentItem) {
		Iterable<Integer> requiredSignatures = BusinessRulesPVO.getAllBulkySignatures(parentNavItem, currentItem);
		for (int sig : requiredSignatures)
		{
			// signature type 347 is never checked per bulky item
			if (sig != 347 && getPVOSignature(MMDatabaseHelper.getSurveyDb(), (short)sig, customerID, currentItem.getPvoBulkyItemID()) == null)
				return false;
		}
		
		return true;
	}

	/**
	 * Returns RequiredSignatures from the first row for the current vanline and nav item, or null
	 * when there is none or the read throws. The passed database is closed before returning, so
	 * the caller must not reuse it.
	 */
	public static String getRequiredSignaturesForNavItem(SQLiteDatabase db, int pvoNavItem) {
		String query = "SELECT RequiredSignatures FROM PVOVanlines_Dynamic WHERE VanlineID = " + MMApplication.getVanlineID() + " AND IncludedPVOItem = " + pvoNavItem;
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(query, null);

			// Returns on the first row; any later rows are ignored.
			while (cursor.moveToNext())
			{
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return null;
	}

	/**
	 * 
	 * @param signatureType
	 *            - int value of Signature Type
	 * @return - type name of the signature, or an empty string if it has none
	 */
	public static String getSignatureTypeString(int signatureType) {
		// Codes 1 and 15 both map to "Driver". Unknown codes give an empty string. Keep this in
		// step with signatureHasTypeString.
		switch (signatureType) {
			case 1:
			case 15: {
				return "Driver";
			}
			case 14: {
				return "DeclineCheckoff";
			}
			case 11: {
				return "PackingServices";
			}
			case 2: {
				return "OriginInventory";
			}
			case 3: {
				return "DestinationInventory";
			}
			case 8: {
				return "RoomConditions";
			}
			case 28:{
				return "DestRoomConditions";
			}
			case 4: {
				return "OriginHighValue";
			}
			case 16: {
				return "RiderExceptions";
			}
			case 12: {
				return "OriginASPOD";
			}
			case 5: {
				return "DestinationHighValue";
			}
			case 13: {
				return "DestinationASPOD";
			}
			case 7: {
				return "Claim";
			}
			case 6: {
				return "ESign";
			}
			case 10: {
				return "PriorityInventory";
			}
			default: {
				return "";
			}
		}
	}

	/**
	 * True for exactly the codes that getSignatureTypeString maps to a non-empty name.
	 */
	public static boolean signatureHasTypeString(int signatureType) {
		switch (signatureType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 28:
			return true;
		default:
			return false;
		}
	}
}
