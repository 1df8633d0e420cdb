package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;

/**
 * Reads the damages of a receivable item (table PVOReceivableDamages: comma-joined damage and
 * location codes per row).
 */
public class PVOReceivableDamageDao {
	public static final String TABLENAME = "PVOReceivableDamages";

	/**
	 * The item's first damage row, or null when it has none.
	 */
	public static PVOInventoryDamage getPVOInventoryDamages(SQLiteDatabase db, long receivableItemId) {
		Cursor cur = db.rawQuery("SELECT Damages, Locations, DamageType FROM " + TABLENAME + " WHERE ReceivableItemID = ?", new String[] { Long.toString(receivableItemId) });
		try {
			if (!cur.moveToNext()) {
				return null;
			}
			PVOInventoryDamage damage = new PVOInventoryDamage();
			damage.setPVOItemId(receivableItemId);
			damage.setDamageCodes(cur.getString(0));
			damage.setLocationCodes(cur.getString(1));
			damage.setDamageType(PVOInventoryDamage.DamageType.getDamageTypeForInt(cur.getInt(2)));
			return damage;
		} finally {
			cur.close();
		}
	}
}
