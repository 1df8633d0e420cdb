package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVOItemComment;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the comments of receivable items (table PVOReceivableItemComments), as PVOItemCommentsDao
 * does for inventory items. PVOReceivableItemsDao writes them.
 */
public class PVOReceivableItemCommentsDao {
	public static final String TABLENAME = "PVOReceivableItemComments";
	public static final String COLUMNNAME_RECEIVABLEITEMID = "ReceivableItemID";
	public static final String COLUMNNAME_COMMENTS = "Comments";
	public static final String COLUMNNAME_COMMENTTYPE = "CommentType";

	private static final String[] ALLCOLUMNS = { COLUMNNAME_COMMENTS, COLUMNNAME_COMMENTTYPE };

	/**
	 * Every comment of the item; empty when it has none.
	 */
	public static List<PVOItemComment> getAllPVOReceivableItemCommentsForItem(SQLiteDatabase db, long receivableItemId) {
		List<PVOItemComment> ret = new ArrayList<PVOItemComment>();
		Cursor cur = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_RECEIVABLEITEMID + " = ?", new String[] { Long.toString(receivableItemId) }, null, null, null);
		try {
			while (cur.moveToNext()) {
				ret.add(new PVOItemComment(cur.getString(0), cur.getInt(1)));
			}
		} finally {
			cur.close();
		}
		return ret;
	}

	/**
	 * The item's comment of this type, or null.
	 */
	public static PVOItemComment getPVOReceivableItemCommentByType(SQLiteDatabase db, long receivableItemId, int commentType) {
		Cursor cur = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_RECEIVABLEITEMID + " = ? AND " + COLUMNNAME_COMMENTTYPE + " = ?",
				new String[] { Long.toString(receivableItemId), Integer.toString(commentType) }, null, null, null);
		try {
			return cur.moveToFirst() ? new PVOItemComment(cur.getString(0), cur.getInt(1)) : null;
		} finally {
			cur.close();
		}
	}
}
