package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.pvo.PVOReportNote;

import java.util.List;

/**
 * Saves the report notes that come with a downloaded order as the customer's report notes
 * (table PVOReportNotes, through PVOReportNotesDao).
 */
public class PVOReceivableReportNotesDao {

	public static void saveReceivableReportNoteList(SQLiteDatabase db, List<PVOReportNote> reportNotes, long customerId) {
		for (PVOReportNote note : reportNotes) {
			note.setCustomerId(customerId);
			PVOReportNotesDao.saveCustomerNote(db, note);
		}
	}
}
