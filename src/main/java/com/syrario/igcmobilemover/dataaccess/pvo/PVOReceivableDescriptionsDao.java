package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVODescriptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the descriptive symbols of a receivable item (table PVOReceivableDescriptions). Each one is
 * on the item, so each is returned selected.
 */
public class PVOReceivableDescriptionsDao {
	public static final String TABLENAME = "PVOReceivableDescriptions";

	public static List<PVODescriptions> getDescriptions(SQLiteDatabase db, long receivableItemId) {
		List<PVODescriptions> descriptions = new ArrayList<PVODescriptions>();
		Cursor cur = db.rawQuery("SELECT Code, Description FROM " + TABLENAME + " WHERE ReceivableItemID = ?", new String[] { Long.toString(receivableItemId) });
		try {
			while (cur.moveToNext()) {
				PVODescriptions description = new PVODescriptions(cur.getString(0), cur.getString(1));
				description.setSelected(true);
				descriptions.add(description);
			}
		} finally {
			cur.close();
		}
		return descriptions;
	}
}
