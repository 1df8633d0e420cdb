/*
 * Returns an open cursor of pricing modes whose vanlineid is -1, with pricingmodeid aliased as
 * _id; the caller closes it.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PricingModeDao {

	public static Cursor getPricingModes(SQLiteDatabase db) {
		return db.rawQuery("SELECT pricingmodeid as _id, pricingmode, vanlineid, Description FROM pricingmodes WHERE vanlineid = -1", null);
	}

}
