/*
 * Applies numbered database upgrades in the background to an open SQLite database. For each
 * UpdateID in the given order, the SQL text in the raw resource is split into statements, and all
 * of them run in one transaction. A code-driven step chosen by the numeric ID then runs in a
 * second transaction, which also records that ID as the last completed update. Start and end
 * markers are written to the database log in small transactions of their own. Progress for each
 * statement goes to an optional ProgressBar and TextView, and the listener is called on the UI
 * thread once every ID has been handled. A SQLiteException in a code-driven step rolls that step
 * back and stops all later IDs.
 */
package com.syrario.igcmobilemover.dataaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.LogUtility;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOChangeTrackingDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODatabaseUpdatesCompletedDAO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODescriptionsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryCartonContentsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryDamageDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryDataDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOLoadDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReceivableItemsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOUnLoadDao;
import com.syrario.igcmobilemover.dataaccess.survey.CubeSheetDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerNoteDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerSyncDao;
import com.syrario.igcmobilemover.dataaccess.survey.DatesDao;
import com.syrario.igcmobilemover.dataaccess.survey.ImageDao;
import com.syrario.igcmobilemover.dataaccess.survey.LocationDao;
import com.syrario.igcmobilemover.dataaccess.survey.PhoneNumberDao;
import com.syrario.igcmobilemover.dataaccess.survey.SurveyedItemDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Takes UpdateID varargs, reports progress as pairs of current and maximum values, and returns
 * nothing. All work happens in updateDatabase, which runs the given IDs one after another on the
 * background thread.
 */
public class UpdateDatabaseScriptTask extends AsyncTask<UpdateDatabaseScriptTask.UpdateID, Integer, Void>
{
	/**
	 * Pairs an update number with the raw resource that holds its SQL. The number selects the
	 * code-driven branch and is stored as the last completed update. The resource ID only locates
	 * the script text.
	 */
	public static class UpdateID
	{
		/**
		 * Compared against the constants in updateDatabase, written into every log detail as
		 * "UpdateID: n", and passed to setLastUpdateCompleted once the step commits.
		 */
		private final int ID;
		/**
		 * Raw resource identifier read through AndroidUtils.getStringFromRawFile. The script it
		 * names runs before the code-driven step for the same ID.
		 */
		private final int UpdateScriptFileID;
		
		public UpdateID(int id, int updateScriptFileID)
		{
			ID = id;
			UpdateScriptFileID = updateScriptFileID;
		}
	}
	
	/**
	 * Called once from onPostExecute after every update has been handled. It is also called when
	 * an update stopped early because of a SQLiteException, since updateDatabase then still
	 * returns normally.
	 */
	public interface OnFinishedListener
	{
		void onFinished();
	}
	
	/**
	 * Used only to read the raw script resources.
	 */
	private final Context context;
	/**
	 * The connection every statement, transaction and log entry goes through. The caller owns it
	 * and must keep it open until the task finishes.
	 */
	private final SQLiteDatabase db;
	/**
	 * Optional. When null, progress values are published but nothing displays them.
	 */
	private final ProgressBar progressBar;
	private final TextView textView;
	/**
	 * May be null, in which case finishing is silent.
	 */
	private final OnFinishedListener onFinishedListener;
	/**
	 * Text shown in textView on every progress update. Null shows an empty string.
	 */
	private final String message;
	
	/**
	 * Builds a task with no progress views and no message, for callers that only need the
	 * completion callback.
	 */
	public UpdateDatabaseScriptTask(Context c, SQLiteDatabase database, OnFinishedListener callback)
	{
		this(c, database, callback, null, null, null);
	}
	
	/**
	 * Stores the collaborators without touching the database. The work starts when the task is
	 * executed with one or more UpdateID values.
	 */
	public UpdateDatabaseScriptTask(Context c, SQLiteDatabase database, OnFinishedListener callback, ProgressBar progressBar, TextView textView, String message)
	{
		this.progressBar = progressBar;
		this.textView = textView;
		onFinishedListener = callback;
		db = database;
		context = c;
		this.message = message;
	}
	
	/**
	 * Runs on the AsyncTask worker thread and hands the varargs array straight to updateDatabase.
	 * The null it returns becomes the onPostExecute argument.
	 */
	@Override
	protected Void doInBackground(UpdateID... updateID)
	{
		return updateDatabase(updateID);
	}
	
	/**
	 * Processes each UpdateID in array order and returns null in every normal path. Each ID goes
	 * through three phases: a committed start marker, the raw script in one transaction, and the
	 * code-driven step in another. A null array throws NullPointerException. A null element is
	 * skipped. A SQLiteException in a code-driven step is logged and ends the whole loop, so later
	 * IDs are not attempted.
	 */
	public Void updateDatabase(UpdateID[] updateID)
	{
		// Set only by the catch around the code-driven step. Once it is non-null, the current
		// iteration logs it and returns, so it never carries over into a later ID.
		Exception exception = null;
		
		if(updateID == null)
		{
			throw new NullPointerException();
		}
		
		System.currentTimeMillis();
		
		for(UpdateID up: updateID)
		{
			// Null entries are ignored and produce no progress, log entries or completion record.
			if(up == null)
			{
				continue;
			}
			
			// Statements are separated purely by ';', so a semicolon inside a literal or a trigger
			// body would cut that statement in two. Java's split drops trailing empty strings, so
			// "A;B;" gives two pieces, while "A;;B" gives three with an empty middle piece that
			// the loop skips.
			String rawScripts[] = AndroidUtils.getStringFromRawFile(context, up.UpdateScriptFileID).split(";");
			// Resets the bar for this script: progress 0 out of the number of pieces. The same
			// pair format, current then maximum, is used by every later call.
			publishProgress(0, rawScripts.length);
			// Counts pieces, including blank ones, so the last progress value equals
			// rawScripts.length.
			int i = 0;
			
			// The start marker is committed in its own short transaction, so it is stored before
			// any script statement runs. Any failure while writing it is only printed.
			// endTransaction in the finally block then rolls the marker back, because the
			// transaction was never marked successful.
			try
			{
				db.beginTransaction();
				LogUtility.LogTransactionToDB(db, "START_PerformDatabaseUpdates_RAW", "UpdateID: " + String.valueOf(up.ID), "",  "");
				db.setTransactionSuccessful();
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}
			finally
			{
				db.endTransaction();
			}
			
			// Every statement of this script shares one transaction, so all successful statements
			// commit together at endTransaction. Only exceptions from inside the loop are caught.
			// Anything thrown by the end-marker log escapes after the finally block has rolled the
			// script back.
			try
			{
				db.beginTransaction();
				for(String script: rawScripts)
				{
					// The counter advances before the blank check, so empty pieces still move the
					// bar. For three pieces the published values are 1/3, 2/3 and 3/3.
					publishProgress(++i, rawScripts.length);
					script = script.trim();
					
					if (AndroidUtils.isStringNullOrEmpty(script))
					{
						continue;
					}
					
					// Failing statements are logged and the remaining script keeps running
					try
					{
						db.execSQL(script);
					}
					catch (SQLiteException exc)
					{
						// The detail carries the zero-based index of the failing piece, not up.ID.
						// If the third piece fails, i is 3 and "UpdateID: 2" is logged next to the
						// statement text.
						LogUtility.LogExceptionToDB(db, "UpdateDatabaseScriptTask", "UpdateID: " + String.valueOf(i - 1), script, exc);
					}
					catch (Throwable exc)
					{
						// Non-SQLite throwables are wrapped in an Exception to fit the logger's
						// parameter, and the loop continues just as it does for SQL errors.
						LogUtility.LogExceptionToDB(db, "UpdateDatabaseScriptTask", "UpdateID: " + String.valueOf(i - 1), script, new Exception(exc));
					}
				}

				// Written inside the script transaction, so the end marker is stored only when the
				// script's statements commit.
				LogUtility.LogTransactionToDB(db, "END_PerformDatabaseUpdates_RAW", "UpdateID: " + String.valueOf(up.ID), "",  "");
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			
			// Wraps the code-driven phase. Only SQLiteException is caught here. Any other
			// exception propagates out of updateDatabase after the finally block has rolled the
			// step back.
			try
			{
				// Start marker for the code-driven phase, committed on its own just like the
				// raw-script marker.
				try
				{
					db.beginTransaction();
					LogUtility.LogTransactionToDB(db, "START_PerformDatabaseUpdates_JAVA", "UpdateID: " + String.valueOf(up.ID), "",  "");
					db.setTransactionSuccessful();
				}
				catch (Exception exc)
				{
					exc.printStackTrace();
				}
				finally
				{
					db.endTransaction();
				}
				
				// One transaction covers the selected branch, the end marker and the completion
				// record. They commit together or are all rolled back, so an update is never
				// recorded as done without its changes.
				db.beginTransaction();
				
				// At most one branch below runs. An ID with no branch, such as 19, still gets its
				// end marker and completion record, so that update consists only of its raw
				// script.
				int updateID2 = up.ID;
				
				// The hidden-customer IDs are read once up front. Each customer is then removed
				// from every customer and inventory table in turn.
				if(updateID2 == 18) // Remove all data for hidden customers
				{
					Long currentCustomerID;
					for (Iterator<Long> customerIds = CustomerDao.getHiddenCustomerIds(db).iterator(); customerIds
							.hasNext(); )
					{
						currentCustomerID = customerIds.next();
					
						// A failure deletes nothing further for this customer, but it is
						// swallowed, so the loop moves on to the next customer and the step still
						// commits.
						try
						{
							CustomerDao.deleteCustomer(db, currentCustomerID);
							CustomerNoteDao.deleteCustomerNote(db, currentCustomerID);
							CustomerSyncDao.deleteCustomerSync(db, currentCustomerID);
							SurveyedItemDao.deleteCustomerSurveyedItems(db, currentCustomerID);
							CubeSheetDao.deleteCubeSheet(db, currentCustomerID);
							DatesDao.deleteCustomerDates(db, currentCustomerID);
							LocationDao.deleteCustomerLocations(db, currentCustomerID);
							ImageDao.deleteImagesForCustomer(db, currentCustomerID);
							PhoneNumberDao.deleteCustomerPhones(db, currentCustomerID);
							PVOChangeTrackingDao.deletePVODataIsDirtyForCustomer(db, currentCustomerID);
							BusinessRulesPVO.deletePVOHighValueInitialForCustomer(db, currentCustomerID);
							PVOInventoryCartonContentsDao.deleteCartonContentsForCustomer(db, currentCustomerID);
							PVOInventoryDamageDao.deletePVOInventoryDamageForCustomer(db, currentCustomerID);
							PVODescriptionsDao.deletePVOInventoryDescriptions(db, currentCustomerID);
							PVOReceivableItemsDao.deletePVOReceivedItems(db, currentCustomerID);
							PVOInventoryDataDao.deletePVOInventoryData(db, currentCustomerID);
							PVOLoadDao.deletePVOLoads(db, currentCustomerID);
							PVOUnLoadDao.deletePVOUnload(db, currentCustomerID);
							BusinessRulesPVO.deletePVOSignaturesForCustomer(db, currentCustomerID);
						} catch (Throwable exc)
						{
						}
					}
				}
				else if (up.ID == 22) // Merge duplicate carton contents
				{
					// Each entry holds the trimmed description, ItemListID and LanguageCode of one
					// duplicated group. It is filled completely before any change, so the updates
					// below do not disturb the open cursor.
					List<String[]> cartonsUpdated = new ArrayList<>();
					// Rows are grouped by trimmed description within each ItemListID and
					// LanguageCode, and each group keeps all three values. A failing
					// query is swallowed and leaves the list empty, so nothing is merged.
					final String Q2 = "SELECT DISTINCT(TRIM(ContentDescription)) AS descrip, COUNT(*) AS cnt, ItemListID, LanguageCode FROM PVOCartonContents GROUP BY descrip,ItemListID,LanguageCode HAVING COUNT(*) > 1";

					Cursor results = null;
					try
					{
						results = db.rawQuery(Q2, null);
						while (results.moveToNext())
						{
							// Column 1, the count, is only needed for the HAVING filter and is not
							// kept.
							cartonsUpdated.add(new String[]{results.getString(0), results.getString(2), results.getString(3)});
						}
					}
					catch (Throwable ignored)
					{
					}
					finally
					{
						if (results != null)
						{
							results.close();
						}
					}

					// Each group is merged on its own: references are moved to the group's
					// smallest CartonContentID, then the other rows are deleted.
					for (String[] entry : cartonsUpdated)
					{
						// Q3 matches the trimmed text only within the item list and language of
						// the group that found it; Q4 and Q5 each hold Q3 twice.
						final String Q3 = "SELECT CartonContentID FROM PVOCartonContents WHERE TRIM(ContentDescription) = ? AND ItemListID IS ? AND LanguageCode IS ?";
						// Two copies of the same triple, one per embedded Q3. IS rather than =
						// lets a NULL ItemListID or LanguageCode match rows that are also NULL.
						final Object[] args = {entry[0], entry[1], entry[2], entry[0], entry[1], entry[2]};
						// Repoints inventory carton contents to the group's lowest ID. If "Books"
						// exists as CartonContentID 5, 9 and 12, references to 9 and 12 become 5.
						final String Q4 = "UPDATE PVOInventoryCartonContents SET CartonContentID = (" + Q3 + " ORDER BY CartonContentID LIMIT 1) WHERE CartonContentID IN("  + Q3 + ")";
						// Deletes every row of the group except the lowest ID, keeping 5 in the
						// example. It must run after Q4: once 9 and 12 are gone, Q3 would find
						// only 5, and references to 9 and 12 would never be repointed.
						final String Q5 = "DELETE FROM PVOCartonContents WHERE CartonContentID IN("  + Q3 + " AND CartonContentID != (" + Q3 + " ORDER BY CartonContentID LIMIT 1))";

						db.execSQL(Q4, args);
						db.execSQL(Q5, args);
					}
				}
				else if (up.ID == 25)
				{
					// The target table is created even when there is no legacy data to copy.
					db.execSQL("CREATE TABLE IF NOT EXISTS PVODynamicReportData (CustomerID INT, ReportID INT, DataSectionID INT," +
																						   "DataEntryID INT, TextValue TEXT, IntValue INT, " +
																						   "DoubleValue REAL, DateTimeValue REAL)");

					// Copying happens only when the legacy ASPOD table is present. Otherwise the
					// step just leaves the empty table.
					if (BaseDao.tableExists(db, "ASPOD"))
					{
						// Copy the ASPOD values into the dynamic report data
						final String insert_shipmentloading = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
															  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 1, 1, NULL, 0, 0, ShipmentLoadBegin FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_shipmentloadEnd = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
															  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 1, 2, NULL, 0, 0, ShipmentLoadEnd FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_shipmentunloadBegin = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
																  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 1, 3, NULL, 0, 0, ShipmentUnloadBegin FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_shipmentunloadEnd = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
																"SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 1, 4, NULL, 0, 0, ShipmentUnloadEnd FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_singlefamilydwelling = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
																   "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 1, 5, NULL, SingleFamilyDwelling, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_exlaborMen = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														 "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 2, 1, NULL, ExLaborMen, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_exlaborHours = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														   "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 2, 2, NULL, 0, ExLaborHours, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_exlaborNotes = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														   "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 2, 3, ExLaborNotes, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_otBeginDate = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														   "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 3, 1, NULL, 0, 0, OTBeginDate FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						// Entries 1 and 2 of section 3 both copy OTBeginDate, and entries 3 and 4
						// both copy OTEndDate. Section 4 likewise repeats WaitTimeBegin and
						// WaitTimeEnd, and section 5 repeats ShuttleBegin and ShuttleEnd.
						final String insert_otBeginTime = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 3, 2, NULL, 0, 0, OTBeginDate FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_otEndDate = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														"SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 3, 3, NULL, 0, 0, OTEndDate FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_otEndTime = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														"SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 3, 4, NULL, 0, 0, OTEndDate FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_otPacking = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														"SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 3, 5, NULL, OTPacking, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_waitTimeMen = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 4, 1, NULL, WaitTimeMen, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_waitTimeFreeHours = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
																"SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 4, 2, NULL, 0, WaitTimeFreeHours, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_waitTimeBeginDate = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
																"SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 4, 3, NULL, 0, 0, WaitTimeBegin FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_waitTimeBeginTime = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
																"SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 4, 4, NULL, 0, 0, WaitTimeBegin FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_waitTimeEndDate = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
															  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 4, 5, NULL, 0, 0, WaitTimeEnd FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_waitTimeEndTime = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
															  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 4, 6, NULL, 0, 0, WaitTimeEnd FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_waitTimeAuthBy = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
															  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 4, 7, WaitTimeAuthBy, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_shuttleLabor = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														   "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 5, 1, ShuttleAgentProvideLabor, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_shuttleAgentVan = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
															  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 5, 2, ShuttleAgentProvideVan, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_shuttleMen = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														 "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 5, 3, NULL, ShuttleMen, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_shuttleWeight = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
															"SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 5, 4, NULL, ShuttleWeight, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_shuttleBeginTime = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
															   "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 5, 5, NULL, 0, 0, ShuttleBegin FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_shuttleBegin = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														   "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 5, 6, NULL, 0, 0, ShuttleBegin FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_shuttleEndTime = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
															 "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 5, 7, NULL, 0, 0, ShuttleEnd FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_shuttleEnd = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														"SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 5, 8, NULL, 0, 0, ShuttleEnd FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bulkyAutoTruck = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
															 "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 6, 1, BulkyAutoTruck, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bulkySport = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														 "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 6, 2, BulkySport, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bulkyMoto = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														"SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 6, 3, BulkyMoto, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bulkyTractor = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														   "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 6, 4, BulkyTractor, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bulkyPlayhouse = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
															 "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 6, 5, BulkyPlayhouse, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bulkyCamper = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 6, 6, BulkyCamper, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bulkySnow = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														"SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 6, 7, BulkySnow, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bulkyTrailer = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														   "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 6, 8, BulkyTrailer, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bulkyFarm = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														"SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 6, 9, BulkyFarm, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bulkyBigScreen = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
															 "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 6, 10, BulkyBigScreen, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bulkyPiano = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														 "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 6, 11, BulkyPiano, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bulkyHotTub = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														 "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 6, 12, BulkyHotTub, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bulkyOther = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 6, 13, BulkyOther, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_waCanoe = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
													  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 7, 1, WACanoe, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_waBoat = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
													 "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 7, 2, WABoat, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_waTravelCamper = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
															 "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 7, 3, WATravelCamper, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_waBoatTrailer = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
															"SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 7, 4, WABoatTrailer, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_waSailboat = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														 "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 7, 5, WASailboat, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_waOther = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
													  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 7, 6, WAOther, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bfCity = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
													  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 8, 1, BFCity, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bfState = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
													  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 8, 2, BFState, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bfZip = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
													"SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 8, 3, BFZip, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bfCity2 = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
													  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 8, 4, BFCity2, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bfState2 = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
													  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 8, 5, BFState2, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_bfZip2 = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
													  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 8, 6, BFZip2, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_miniStgWeight = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 9, 1, NULL, MiniStgWeight, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_miniStgCity = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 9, 2, MiniStgCity, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_miniStgState = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 9, 3, MiniStgState, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";
						final String insert_miniStgZip = "INSERT INTO PVODynamicReportData(CustomerID, ReportID, DataSectionID, DataEntryID, TextValue, IntValue, DoubleValue, DateTimeValue) " +
														  "SELECT CustomerID, (CASE WHEN LocationID = 1 THEN 22 ELSE 23 END), 9, 4, MiniStgZip, 0, 0, 0 FROM ASPOD WHERE LocationID = 1 OR LocationID = 3";

						// Each INSERT ... SELECT covers every qualifying ASPOD row at once. The
						// statements are not individually guarded, so a missing source column
						// raises a SQLiteException that rolls back the whole step and stops later
						// IDs.
						db.execSQL(insert_shipmentloading);
						db.execSQL(insert_shipmentloadEnd);
						db.execSQL(insert_shipmentunloadBegin);
						db.execSQL(insert_shipmentunloadEnd);
						db.execSQL(insert_singlefamilydwelling);
						db.execSQL(insert_exlaborMen);
						db.execSQL(insert_exlaborHours);
						db.execSQL(insert_exlaborNotes);
						db.execSQL(insert_otBeginDate);
						db.execSQL(insert_otBeginTime);
						db.execSQL(insert_otEndDate);
						db.execSQL(insert_otEndTime);
						db.execSQL(insert_otPacking);
						db.execSQL(insert_waitTimeMen);
						db.execSQL(insert_waitTimeFreeHours);
						db.execSQL(insert_waitTimeBeginDate);
						db.execSQL(insert_waitTimeBeginTime);
						db.execSQL(insert_waitTimeEndDate);
						db.execSQL(insert_waitTimeEndTime);
						db.execSQL(insert_waitTimeAuthBy);
						db.execSQL(insert_shuttleLabor);
						db.execSQL(insert_shuttleAgentVan);
						db.execSQL(insert_shuttleMen);
						db.execSQL(insert_shuttleWeight);
						db.execSQL(insert_shuttleBeginTime);
						db.execSQL(insert_shuttleBegin);
						db.execSQL(insert_shuttleEndTime);
						db.execSQL(insert_shuttleEnd);
						db.execSQL(insert_bulkyAutoTruck);
						db.execSQL(insert_bulkySport);
						db.execSQL(insert_bulkyMoto);
						db.execSQL(insert_bulkyTractor);
						db.execSQL(insert_bulkyPlayhouse);
						db.execSQL(insert_bulkyCamper);
						db.execSQL(insert_bulkySnow);
						db.execSQL(insert_bulkyTrailer);
						db.execSQL(insert_bulkyFarm);
						db.execSQL(insert_bulkyBigScreen);
						db.execSQL(insert_bulkyPiano);
						db.execSQL(insert_bulkyHotTub);
						db.execSQL(insert_bulkyOther);
						db.execSQL(insert_waCanoe);
						db.execSQL(insert_waBoat);
						db.execSQL(insert_waTravelCamper);
						db.execSQL(insert_waBoatTrailer);
						db.execSQL(insert_waSailboat);
						db.execSQL(insert_waOther);
						db.execSQL(insert_bfCity);
						db.execSQL(insert_bfState);
						db.execSQL(insert_bfZip);
						db.execSQL(insert_bfCity2);
						db.execSQL(insert_bfState2);
						db.execSQL(insert_bfZip2);
						db.execSQL(insert_miniStgWeight);
						db.execSQL(insert_miniStgCity);
						db.execSQL(insert_miniStgState);
						db.execSQL(insert_miniStgZip);
					}
				}
				else if (up.ID == 26)
				{
					// The table gets exactly one schedule row here, inserted without checking for
					// rows already present.
					db.execSQL("CREATE TABLE IF NOT EXISTS AutoBackupSchedule (LastBackup REAL, BackupFrequency REAL, NumBackupsToRetain INT, EnableBackup INT, IncludeImages INT)");
					
					// 1000 × 60 × 60 × 24 = 86,400,000 milliseconds. The product fits in an int
					// before the cast to long.
					final long ONE_DAY = (long) (1000 * 60 * 60 * 24);
					// LastBackup is the current epoch time in milliseconds. The row asks for a
					// backup every 86,400,000 ms, keeps 25 backups, and has backups and images
					// switched on.
					final String INSERT_BACKUP_SCHEDULE = "INSERT INTO AutoBackupSchedule(LastBackup, BackupFrequency, NumBackupsToRetain, EnableBackup, IncludeImages) VALUES(" + new Date().getTime() + "," + ONE_DAY + ",25,1,1)";
					
					db.execSQL(INSERT_BACKUP_SCHEDULE);
					db.execSQL("CREATE TABLE IF NOT EXISTS Backups (BackupID INTEGER PRIMARY KEY, BackupDate REAL, BackupFolder TEXT)");
				}
				else if (up.ID == 30)
				{
					// Every column added in this step is guarded twice: by columnExists, and by a
					// catch that swallows SQLiteException. A failed ALTER or UPDATE leaves that
					// column as it was, and the step still commits.
					if (!BaseDao.columnExists(db, "PVOCartonContents", "Favorite"))
					{
						try
						{
							db.execSQL("ALTER TABLE PVOCartonContents ADD Favorite INT DEFAULT 0");
							db.execSQL("UPDATE PVOCartonContents SET Favorite = 0");
						}
						catch (SQLiteException e) { }
					}
					
					if(!BaseDao.columnExists(db, "PVOInventoryItems", "ItemIsCONS"))
					{
						try
						{
							db.execSQL("ALTER TABLE PVOInventoryItems ADD ItemIsCONS INT DEFAULT 0");
							db.execSQL("UPDATE PVOInventoryItems SET ItemIsCONS = 0");
						}
						catch (SQLiteException e) { }
					}
					
					if(!BaseDao.columnExists(db, "PVOInventoryData", "CONSWeight"))
					{
						try
						{
							db.execSQL("ALTER TABLE PVOInventoryData ADD CONSWeight INT DEFAULT 0");
							db.execSQL("UPDATE PVOInventoryData SET CONSWeight = 0");
						}
						catch (SQLiteException e) { }
					}
					
					if(!BaseDao.columnExists(db, "PVOReceivableItems", "ItemIsCONS"))
					{
						try
						{
							db.execSQL("ALTER TABLE PVOReceivableItems ADD ItemIsCONS INT DEFAULT 0");
							db.execSQL("UPDATE PVOReceivableItems SET ItemIsCONS = 0");
						}
						catch (SQLiteException e) { }
					}
					
					// Tables here are created only when absent, and none of them is seeded with
					// rows.
					if(!BaseDao.tableExists(db, "PVODestinationRoomConditions"))
					{
						db.execSQL("CREATE TABLE IF NOT EXISTS PVODestinationRoomConditions (PVODestinationRoomConditionsID INTEGER PRIMARY KEY, PVOUnloadID INTEGER, RoomID INTEGER, FloorTypeID INTEGER, HasDamage INTEGER, DamageDetail TEXT)");
					}
					
					if(!BaseDao.tableExists(db, "DestinationRoomImages"))
					{
						db.execSQL("CREATE TABLE IF NOT EXISTS DestinationRoomImages(DestinationRoomImageID INTEGER PRIMARY KEY, CustomerID INT NOT NULL, RoomID INT NOT NULL, ImageID INT NOT NULL)");
					}
					
					if(!BaseDao.tableExists(db, "PVOInventoryItemComments"))
					{
						db.execSQL("CREATE TABLE IF NOT EXISTS PVOInventoryItemComments(PVOCommentID INTEGER PRIMARY KEY, PVOItemID INT NOT NULL, Comments TEXT, CommentType INT DEFAULT 0)");
					}
					
					if(!BaseDao.tableExists(db, "ItemDestinationImages"))
					{
						db.execSQL("CREATE TABLE IF NOT EXISTS ItemDestinationImages(ItemDestinationImagesID INTEGER PRIMARY KEY, CustomerID INT NOT NULL, ItemID INT NOT NULL, ImageID INT NOT NULL)");
					}
					
					if(!BaseDao.columnExists(db, "PVOInventoryItems", "WeightType"))
					{
						try
						{
							db.execSQL("ALTER TABLE PVOInventoryItems ADD WeightType INT DEFAULT 0");
							db.execSQL("UPDATE PVOInventoryItems SET WeightType = 0");
						}
						catch (SQLiteException e) { }
					}
					
					if(!BaseDao.columnExists(db, "PVOReceivableItems", "WeightType"))
					{
						try
						{
							db.execSQL("ALTER TABLE PVOReceivableItems ADD WeightType INT DEFAULT 0");
							db.execSQL("UPDATE PVOReceivableItems SET WeightType = 0");
						}
						catch (SQLiteException e) { }
					}
					
					if(!BaseDao.columnExists(db, "PVOReceivableItems", "Cube"))
					{
						try
						{
							db.execSQL("ALTER TABLE PVOReceivableItems ADD Cube REAL");
							// Copies each receivable's cube from its catalogue item. Rows whose
							// ItemID matches no Items row get NULL.
							db.execSQL("UPDATE PVOReceivableItems SET Cube = (SELECT Items.Cube FROM Items WHERE Items.ItemID = PVOReceivableItems.ItemID)");
						}
						catch (SQLiteException e)	  { }
					}
					
					if(!BaseDao.columnExists(db, "PVOReceivableItems", "Weight"))
					{
						try
						{
							db.execSQL("ALTER TABLE PVOReceivableItems ADD Weight INT DEFAULT 0");
							db.execSQL("UPDATE PVOReceivableItems SET Weight = 0");
						}
						catch (SQLiteException e) { }
					}
				}
				else if (up.ID == 31)
				{
					// Unlike step 30, the column change at the end of this branch has no catch, so
					// its failure aborts the step.
					if (!BaseDao.tableExists(db, "RoomAlias"))
					{
						db.execSQL("CREATE TABLE IF NOT EXISTS RoomAlias (CustomerID INT, RoomID INT, Alias TEXT)");
					}
					
					if (!BaseDao.tableExists(db, "PVOValuationTypes"))
					{
						// Seed rows go in only in the same run that creates the table, so existing
						// valuation rows are never duplicated.
						db.execSQL("CREATE TABLE IF NOT EXISTS PVOValuationTypes(ValuationTypeID INT, ValuationDescription TEXT, VanlineID INT)");
						db.execSQL("INSERT INTO PVOValuationTypes(ValuationTypeID, ValuationDescription,VanlineID) VALUES (0, 'None', 0)");
						db.execSQL("INSERT INTO PVOValuationTypes(ValuationTypeID, ValuationDescription,VanlineID) VALUES (1, 'FVP', 2)");
						db.execSQL("INSERT INTO PVOValuationTypes(ValuationTypeID, ValuationDescription,VanlineID) VALUES (2, 'Released', 2)");
					}
					
					if (!BaseDao.columnExists(db, "PVOInventoryData", "ValuationType"))
					{
						db.execSQL("ALTER TABLE PVOInventoryData ADD ValuationType INT DEFAULT 0");
						db.execSQL("UPDATE PVOInventoryData SET ValuationType = 0");
					}
				}
				else if (up.ID == 32)
				{
					// Add 'Mattress' & 'Box Spring' & 'Box Spring - Split' to pvocartoncontents if they don't already exist
					final String GET_MAX_CARTON_ID   = "SELECT MAX(CartonContentID) FROM PVOCartonContents";
					// The counts match the exact stored text with no trimming, so " Mattress" with
					// a leading space does not count as present.
					final String GET_MATTRESS_ENTRY  = "SELECT Count(*) FROM PVOCartonContents WHERE ContentDescription = 'Mattress'";
					final String GET_BOX_SPRING      = "SELECT Count(*) FROM PVOCartonContents WHERE ContentDescription = 'Box Spring'";
					final String GET_BOX_SPRING_SPLIT = "SELECT Count(*) FROM PVOCartonContents WHERE ContentDescription = 'Box Spring - Split'";

					// Read before any insert, so the new rows get consecutive IDs above the
					// current maximum.
					int maxID = BaseDao.getIntValueFromQuery(db, GET_MAX_CARTON_ID, null);
					boolean createMattress = BaseDao.getIntValueFromQuery(db, GET_MATTRESS_ENTRY, null) <= 0;
					boolean createBoxSpring = BaseDao.getIntValueFromQuery(db, GET_BOX_SPRING, null) <= 0;
					boolean createBoxSpringSplit = BaseDao.getIntValueFromQuery(db, GET_BOX_SPRING_SPLIT, null) <= 0;

					if (createMattress)
					{
						// If the maximum is 40 and all three names are missing, the new rows get
						// 41, 42 and 43. If Mattress already exists, Box Spring gets 41 and the
						// split entry gets 42.
						int newID = maxID + 1;
						final String addMattress = "INSERT INTO PVOCartonContents(CartonContentID, ContentDescription) VALUES(" + String.valueOf(newID) + ",'Mattress')";

						db.execSQL(addMattress);
						maxID++;
					}
					if (createBoxSpring)
					{
						int newID = maxID + 1;
						final String addBoxspring = "INSERT INTO PVOCartonContents(CartonContentID, ContentDescription) VALUES(" + String.valueOf(newID) + ",'Box Spring')";

						db.execSQL(addBoxspring);
						maxID++;
					}
					if (createBoxSpringSplit)
					{
						int newID = maxID + 1;
						final String addBoxspringSplit= "INSERT INTO PVOCartonContents(CartonContentID, ContentDescription) VALUES(" + String.valueOf(newID) + ",'Box Spring - Split')";

						db.execSQL(addBoxspringSplit);
					}
				}
				else if (up.ID == 33)
				{
					// Adds a nullable CustomerID to Rooms and Items. Step 35 later turns negative
					// values in it into NULL.
					if (!BaseDao.columnExists(db, "Rooms", "CustomerID"))
					{
						db.execSQL("ALTER TABLE Rooms ADD CustomerID INT");
					}
					if (!BaseDao.columnExists(db, "Items", "CustomerID"))
					{
						db.execSQL("ALTER TABLE Items ADD CustomerID INT");
					}
				}
				else if (up.ID == 34)
				{
					if (!BaseDao.tableExists(db, "PVOReceivableItemComments"))
					{
						// The comment table is created and filled in the same run, so the copy
						// happens once. Each non-null, non-empty Comments value becomes one row
						// with the default CommentType 0, and PVOCommentID is assigned
						// automatically.
						db.execSQL("CREATE TABLE IF NOT EXISTS PVOReceivableItemComments(PVOCommentID INTEGER PRIMARY KEY, ReceivableItemID INT NOT NULL, Comments TEXT, CommentType INT DEFAULT 0)");
						db.execSQL("INSERT INTO PVOReceivableItemComments(ReceivableItemID, Comments) SELECT ReceivableItemID, Comments FROM PVOReceivableItems WHERE Comments Is Not Null And Comments <> ''");
					}
				}
				else if (up.ID == 35)
				{
					// Rebuild the item, room and survey tables, restoring leftovers from an earlier interrupted rebuild
					if (BaseDao.tableExists(db, "MasterItemList_old"))
					{
						db.execSQL("ALTER TABLE MasterItemList_old RENAME TO MasterItemList");
					}
					// Each table rebuilt here follows the same order: create the temp table with
					// the new schema, empty any leftover rows, copy with explicit column lists,
					// rename the original aside, rename temp into place, and drop the original.
					// Naming the columns on both sides keeps the copy correct when the column
					// order changes.
					db.execSQL("CREATE TABLE IF NOT EXISTS MasterItemList_temp(MasterItemListId INTEGER NOT NULL PRIMARY KEY,RoomID INTEGER NOT NULL,ItemID INTEGER NOT NULL)");
					db.execSQL("DELETE FROM MasterItemList_temp");
					db.execSQL("INSERT INTO MasterItemList_temp (MasterItemListId, RoomID, ItemID)SELECT MasterItemListId, RoomID, ItemID FROM MasterItemList");
					db.execSQL("ALTER TABLE MasterItemList RENAME TO MasterItemList_old");
					db.execSQL("ALTER TABLE MasterItemList_temp RENAME TO MasterItemList");
					db.execSQL("DROP TABLE MasterItemList_old");
					// Unlike its neighbours, this CREATE has no IF NOT EXISTS, so it fails if
					// RoomImages_temp already exists, and the SQLiteException rolls the whole step
					// back. The cascade to Customer acts only when foreign keys are enabled on the
					// connection.
					db.execSQL("CREATE TABLE RoomImages_temp(RoomImageID INTEGER NOT NULL PRIMARY KEY,CustomerId  INTEGER NOT NULL CONSTRAINT fk_RoomImages_CustomerId REFERENCES Customer(CustomerId) ON DELETE CASCADE,RoomID      INTEGER NOT NULL, ImageID     INTEGER NOT NULL)");
					db.execSQL("DELETE FROM RoomImages_temp");
					db.execSQL("INSERT INTO RoomImages_temp (RoomImageID, CustomerId, RoomID, ImageID)SELECT RoomImageID, CustomerId, RoomID, ImageID FROM RoomImages");
					db.execSQL("ALTER TABLE RoomImages RENAME TO RoomImages_old");
					db.execSQL("ALTER TABLE RoomImages_temp RENAME TO RoomImages");
					db.execSQL("DROP TABLE RoomImages_old");
					db.execSQL("CREATE TABLE IF NOT EXISTS Rooms_temp(RoomID        INTEGER PRIMARY KEY,RoomName       TEXT,Hidden         INTEGER DEFAULT 0,PVOLocationID  INT DEFAULT 0,CustomerID     INT NULL )");
					db.execSQL("DELETE FROM Rooms_temp");
					db.execSQL("INSERT INTO Rooms_temp (RoomID, RoomName, Hidden, PVOLocationID, CustomerID)SELECT RoomID, RoomName, Hidden, PVOLocationID, CustomerID FROM Rooms");
					// Negative customer IDs become NULL: a room with CustomerID -1 ends with NULL,
					// while 7 stays 7.
					db.execSQL("UPDATE Rooms_temp SET CustomerID = NULL WHERE CustomerID < 0");
					// The original Rooms is renamed aside and dropped in the same step, so no copy
					// of it remains.
					db.execSQL("ALTER TABLE Rooms RENAME TO Rooms_old_04072016");
					db.execSQL("ALTER TABLE Rooms_temp RENAME TO Rooms");
					db.execSQL("DROP TABLE Rooms_old_04072016");
					if (BaseDao.tableExists(db, "SmartItems_old"))
					{
						db.execSQL("ALTER TABLE SmartItems_old RENAME TO SmartItems");
					}
					db.execSQL("CREATE TABLE IF NOT EXISTS SmartItems_temp(SmartItemID INTEGER NOT NULL PRIMARY KEY,ItemID INTEGER NOT NULL,AddNote INTEGER NOT NULL CONSTRAINT ck_SmartItems_AddNote CHECK (AddNote IN (0, 1)),AddThirdPartyItem INTEGER NOT NULL CONSTRAINT ck_SmartItems_AddThirdPartyItem CHECK (AddThirdPartyItem IN (0, 1)),AddMiscItem INTEGER NOT NULL CONSTRAINT ck_SmartItems_AddMiscItem CHECK (AddMiscItem IN (0, 1)),Note TEXT,ThirdPartyServiceID INTEGER,ThirdPartyLocationTypeID INTEGER,ThirdPartyNote TEXT,MiscItemDescription TEXT,MiscItemCharge REAL,MiscItemDiscount INTEGER CONSTRAINT ck_SmartItems_MiscItemDiscount CHECK (MiscItemDiscount IN (NULL, 0, 1)))");
					db.execSQL("DELETE FROM SmartItems_temp");
					db.execSQL("INSERT INTO SmartItems_temp (SmartItemID, ItemID, AddNote, AddThirdPartyItem, AddMiscItem, Note, ThirdPartyServiceID, ThirdPartyLocationTypeID, ThirdPartyNote, MiscItemDescription, MiscItemCharge, MiscItemDiscount)SELECT SmartItemID, ItemID, AddNote, AddThirdPartyItem, AddMiscItem, Note, ThirdPartyServiceID, ThirdPartyLocationTypeID, ThirdPartyNote, MiscItemDescription, MiscItemCharge, MiscItemDiscount FROM SmartItems");
					db.execSQL("ALTER TABLE SmartItems RENAME TO SmartItems_old");
					db.execSQL("ALTER TABLE SmartItems_temp RENAME TO SmartItems");
					db.execSQL("DROP TABLE SmartItems_old");
					if (BaseDao.tableExists(db, "SurveyedItems_old"))
					{
						db.execSQL("ALTER TABLE SurveyedItems_old RENAME TO SurveyedItems");
					}
					db.execSQL("CREATE TABLE IF NOT EXISTS SurveyedItems_temp(SurveyedItemID INTEGER NOT NULL PRIMARY KEY,CubeSheetID    INTEGER NOT NULL,ItemID         INTEGER NOT NULL,RoomID         INTEGER NOT NULL,Shipping       INTEGER NOT NULL,NotShipping    INTEGER NOT NULL,Packing        INTEGER NOT NULL,Unpacking      INTEGER NOT NULL,CubeOverride   REAL,WeightOverride INTEGER,Height         INTEGER,Length         INTEGER,Width          INTEGER,Comment        TEXT)");
					db.execSQL("DELETE FROM SurveyedItems_temp");
					db.execSQL("INSERT INTO SurveyedItems_temp (SurveyedItemID, CubeSheetID, ItemID, RoomID, Shipping, NotShipping, Packing, Unpacking, CubeOverride, WeightOverride, Height, Length, Width, Comment)SELECT SurveyedItemID, CubeSheetID, ItemID, RoomID, Shipping, NotShipping, Packing, Unpacking, CubeOverride, WeightOverride, Height, Length, Width, Comment FROM SurveyedItems");
					db.execSQL("ALTER TABLE SurveyedItems RENAME TO SurveyedItems_old");
					db.execSQL("ALTER TABLE SurveyedItems_temp RENAME TO SurveyedItems");
					db.execSQL("DROP TABLE SurveyedItems_old");
					// Cube is NOT NULL here, so an existing item with a NULL cube makes the copy
					// fail and rolls the whole step back.
					db.execSQL("CREATE TABLE IF NOT EXISTS Items_temp(ItemID INTEGER NOT NULL PRIMARY KEY,ItemName TEXT,IsCartonCP INTEGER NOT NULL DEFAULT 0 ,IsCartonPBO   INTEGER NOT NULL DEFAULT 0,IsCrate INTEGER NOT NULL DEFAULT 0,IsBulky INTEGER NOT NULL DEFAULT 0,Cube REAL NOT NULL, CartonBulkyID INTEGER,Hidden INTEGER NOT NULL DEFAULT 0,Favorite INTEGER DEFAULT 0,PVOLocationID INT DEFAULT 0,IsVehicle BIT NOT NULL DEFAULT 0,IsGun BIT NOT NULL DEFAULT 0,IsElectronic BIT NOT NULL DEFAULT 0,CustomerID INT NULL)");
					db.execSQL("DELETE FROM Items_temp");
					db.execSQL("INSERT INTO Items_temp  (ItemID, ItemName, IsCartonCP, IsCartonPBO, IsCrate, IsBulky, Cube, CartonBulkyID, Hidden, Favorite, PVOLocationID, IsVehicle, IsGun, IsElectronic, CustomerID)SELECT ItemID, ItemName, IsCartonCP, IsCartonPBO, IsCrate, IsBulky, Cube, CartonBulkyID, Hidden, Favorite, PVOLocationID, IsVehicle, IsGun, IsElectronic, CustomerID FROM Items");
					db.execSQL("UPDATE Items_temp SET CustomerID = NULL WHERE CustomerID < 0");
					// The previous Items is kept under a backup name rather than dropped. Any
					// table already holding that name is removed first, so the rename cannot
					// collide.
					db.execSQL("DROP TABLE IF EXISTS Items_old_08012015");
					db.execSQL("ALTER TABLE Items RENAME TO Items_old_08012015");
					db.execSQL("ALTER TABLE Items_temp RENAME TO Items");
					// Dropping the renamed originals also dropped their indexes, so the rebuilt
					// MasterItemList and SurveyedItems start with none. These CREATE INDEX
					// statements are unguarded, so an index name that is already taken aborts the
					// step.
					db.execSQL("CREATE INDEX IX_MasterItemList_ItemID ON MasterItemList(ItemID)");
					db.execSQL("CREATE INDEX IX_MasterItemList_RoomID ON MasterItemList(RoomID)");
					db.execSQL("CREATE INDEX IX_SurveyedItems_ItemID ON SurveyedItems(ItemId)");
					db.execSQL("CREATE INDEX IX_SurveyedItems_RoomID ON SurveyedItems(RoomId)");
				}
				else if (up.ID == 36)
				{
					// Columns are added with default 0 and not back-filled, so existing rows read
					// 0 through the column default.
					if (!BaseDao.columnExists(db, "PVOInventoryItems", "DimensionUnitType"))
					{
						db.execSQL("ALTER TABLE PVOInventoryItems ADD DimensionUnitType INT DEFAULT 0");
					}
					if (!BaseDao.columnExists(db, "PVOReceivableItems", "DimensionUnitType"))
					{
						db.execSQL("ALTER TABLE PVOReceivableItems ADD DimensionUnitType INT DEFAULT 0");
					}
					if (!BaseDao.tableExists(db, "PVODimensionUnitTypes"))
					{
						// The four unit rows are inserted only in the run that creates the table.
						db.execSQL("CREATE TABLE IF NOT EXISTS PVODimensionUnitTypes(TypeID INT, TypeDescription TEXT)");
						db.execSQL("INSERT INTO PVODimensionUnitTypes(TypeID, TypeDescription) VALUES (1, 'in.')");
						db.execSQL("INSERT INTO PVODimensionUnitTypes(TypeID, TypeDescription) VALUES (2, 'ft.')");
						db.execSQL("INSERT INTO PVODimensionUnitTypes(TypeID, TypeDescription) VALUES (3, 'cm')");
						db.execSQL("INSERT INTO PVODimensionUnitTypes(TypeID, TypeDescription) VALUES (4, 'm')");
					}
				}
				else if (up.ID == 38)
				{
					// LanguageCode is added on its own, but the seed data below depends on
					// ItemListID alone. If ItemListID already exists, nothing is reset or
					// inserted.
					if (!BaseDao.columnExists(db, "PVODescriptions", "LanguageCode"))
					{
						db.execSQL("ALTER TABLE PVODescriptions ADD LanguageCode INT DEFAULT 0");
					}
					if (!BaseDao.columnExists(db, "PVODescriptions", "ItemListID"))
					{
						// When ItemListID is new, every existing description is moved to language
						// 0 and list 0. Each code is then inserted twice, once for ItemListID 2
						// and once for 3, with LanguageCode 0 or 1, the codes step 40 names
						// English and French.
						db.execSQL("ALTER TABLE PVODescriptions ADD ItemListID INT DEFAULT 0");
						db.execSQL("UPDATE PVODescriptions SET LanguageCode = 0");
						db.execSQL("UPDATE PVODescriptions SET ItemListID = 0");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('CD','Carrier Disassembled', 0, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('CD','Carrier Disassembled', 0, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('CEI','Contenu et \u00e9tat inconnus', 1, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('CEI','Contenu et \u00e9tat inconnus', 1, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('CP','Carrier Packed', 0, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('CP','Carrier Packed', 0, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('CU','Contents & Condition Unknown', 0, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('CU','Contents & Condition Unknown', 0, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('DBO','Disassembled By Owner', 0, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('DBO','Disassembled By Owner', 0, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('DP','D\u00e9mont\u00e9 par le propri\u00e9taire', 1, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('DP','D\u00e9mont\u00e9 par le propri\u00e9taire', 1, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('DT','D\u00e9mont\u00e9 par un tiers', 1, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('DT','D\u00e9mont\u00e9 par un tiers', 1, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('EFE','Emball\u00e9 avec du film \u00e9tirable', 1, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('EFE','Emball\u00e9 avec du film \u00e9tirable', 1, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('EMI','\u00c9tat m\u00e9canique inconnu', 1, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('EMI','\u00c9tat m\u00e9canique inconnu', 1, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('EP','Emball\u00e9 par le propri\u00e9taire', 1, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('EP','Emball\u00e9 par le propri\u00e9taire', 1, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('MCU','Mechanical Condition Unknown', 0, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('MCU','Mechanical Condition Unknown', 0, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('MD','Mat\u00e9riel/objet d\u00e9mont\u00e9 par le transporteur', 1, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('MD','Mat\u00e9riel/objet d\u00e9mont\u00e9 par le transporteur', 1, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('MET','Mat\u00e9riel emball\u00e9 par la transporteur', 1, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('MET','Mat\u00e9riel emball\u00e9 par la transporteur', 1, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('MF','Microfoam - Fubble ', 0, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('MF','Microfoam - Fubble ', 0, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('MP','Microparticules de polystyr\u00e8ne', 1, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('MP','Microparticules de polystyr\u00e8ne', 1, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('OR','Owners Risk ', 0, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('OR','Owners Risk ', 0, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('PBO','Packed By Owner', 0, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('PBO','Packed By Owner', 0, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('PEE','Prot\u00e9g\u00e9 et emball\u00e9, \u00e9tat inconnu', 1, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('PEE','Prot\u00e9g\u00e9 et emball\u00e9, \u00e9tat inconnu', 1, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('PW','Padded and Wrapped, Condtion Unkown ', 0, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('PW','Padded and Wrapped, Condtion Unkown ', 0, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('RP','Risque du propri\u00e9taire', 1, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('RP','Risque du propri\u00e9taire', 1, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('SW','Stretch Wrapped', 0, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('SW','Stretch Wrapped', 0, 3)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('TPD','Third Party Disassembled', 0, 2)");
						db.execSQL("INSERT INTO PVODescriptions (DescriptiveCode,  DescriptiveDescription,  LanguageCode,  ItemListID) VALUES ('TPD','Third Party Disassembled', 0, 3)");
					}
				}
				else if (up.ID == 39)
				{
					// Each credential column is added only if absent, and existing rows are left
					// NULL or 0.
					if (!BaseDao.columnExists(db, "PVODriverData", "CRMUSERNAME"))
					{
						db.execSQL("ALTER TABLE PVODriverData ADD CRMUSERNAME TEXT");
					}
					if (!BaseDao.columnExists(db, "PVODriverData", "CRMPASSWORD"))
					{
						db.execSQL("ALTER TABLE PVODriverData ADD CRMPASSWORD TEXT");
					}
					if (!BaseDao.columnExists(db, "PVODriverData", "CRMENVIRONMENT"))
					{
						db.execSQL("ALTER TABLE PVODriverData ADD CRMENVIRONMENT INT DEFAULT 0");
					}
				}
				else if (up.ID == 40)
				{
					// Item lists and languages
					if (!BaseDao.tableExists(db, "CustomItemLists"))
					{
						// The table is new, so the 'Default' row receives the first rowid, 1, as
						// its ItemListID.
						db.execSQL("CREATE TABLE CustomItemLists (ItemListID INTEGER PRIMARY KEY NOT NULL, Description TEXT, ServerItemListID INT, IsHidden INT, IsDefault INT DEFAULT 0, PricingModeRestriction INT DEFAULT -1)");
						db.execSQL("INSERT INTO CustomItemLists(Description, ServerItemListID, IsHidden, IsDefault) VALUES('Default', 0, 0, 1)");
					}
					if (!BaseDao.tableExists(db, "Languages"))
					{
						db.execSQL("CREATE TABLE IF NOT EXISTS Languages(LanguageCode INT, Description TEXT)");
						db.execSQL("INSERT INTO Languages VALUES(0, 'English')");
						db.execSQL("INSERT INTO Languages VALUES(1, 'French')");
					}
					if (!BaseDao.tableExists(db, "ItemDescription"))
					{
						db.execSQL("CREATE TABLE ItemDescription(ItemID INT, LanguageCode INT, Description TEXT)");
						// Seeds one language-0 description per item from its current ItemName.
						db.execSQL("INSERT INTO ItemDescription (ItemID, LanguageCode, Description) SELECT ItemID,0,ItemName FROM Items");
					}
					// Repeats the rebuild order used in step 35 for MasterItemList, SmartItems and
					// SurveyedItems, so any earlier indexes on these tables disappear with the
					// dropped originals.
					db.execSQL("CREATE TABLE IF NOT EXISTS MasterItemList_temp(MasterItemListId INTEGER NOT NULL PRIMARY KEY,RoomID INTEGER NOT NULL,ItemID INTEGER NOT NULL)");
					db.execSQL("DELETE FROM MasterItemList_temp");
					db.execSQL("INSERT INTO MasterItemList_temp (MasterItemListId, RoomID, ItemID)SELECT MasterItemListId, RoomID, ItemID FROM MasterItemList");
					db.execSQL("ALTER TABLE MasterItemList RENAME TO MasterItemList_old");
					db.execSQL("ALTER TABLE MasterItemList_temp RENAME TO MasterItemList");
					db.execSQL("DROP TABLE MasterItemList_old");
					db.execSQL("CREATE TABLE IF NOT EXISTS SmartItems_temp(SmartItemID INTEGER NOT NULL PRIMARY KEY,ItemID INTEGER NOT NULL,AddNote INTEGER NOT NULL CONSTRAINT ck_SmartItems_AddNote CHECK (AddNote IN (0, 1)),AddThirdPartyItem INTEGER NOT NULL CONSTRAINT ck_SmartItems_AddThirdPartyItem CHECK (AddThirdPartyItem IN (0, 1)),AddMiscItem INTEGER NOT NULL CONSTRAINT ck_SmartItems_AddMiscItem CHECK (AddMiscItem IN (0, 1)),Note TEXT,ThirdPartyServiceID INTEGER,ThirdPartyLocationTypeID INTEGER,ThirdPartyNote TEXT,MiscItemDescription TEXT,MiscItemCharge REAL,MiscItemDiscount INTEGER CONSTRAINT ck_SmartItems_MiscItemDiscount CHECK (MiscItemDiscount IN (NULL, 0, 1)))");
					db.execSQL("DELETE FROM SmartItems_temp");
					db.execSQL("INSERT INTO SmartItems_temp (SmartItemID, ItemID, AddNote, AddThirdPartyItem, AddMiscItem, Note, ThirdPartyServiceID, ThirdPartyLocationTypeID, ThirdPartyNote, MiscItemDescription, MiscItemCharge, MiscItemDiscount)SELECT SmartItemID, ItemID, AddNote, AddThirdPartyItem, AddMiscItem, Note, ThirdPartyServiceID, ThirdPartyLocationTypeID, ThirdPartyNote, MiscItemDescription, MiscItemCharge, MiscItemDiscount FROM SmartItems");
					db.execSQL("ALTER TABLE SmartItems RENAME TO SmartItems_old");
					db.execSQL("ALTER TABLE SmartItems_temp RENAME TO SmartItems");
					db.execSQL("DROP TABLE SmartItems_old");
					db.execSQL("CREATE TABLE IF NOT EXISTS SurveyedItems_temp(SurveyedItemID INTEGER NOT NULL PRIMARY KEY,CubeSheetID    INTEGER NOT NULL,ItemID         INTEGER NOT NULL,RoomID         INTEGER NOT NULL,Shipping       INTEGER NOT NULL,NotShipping    INTEGER NOT NULL,Packing        INTEGER NOT NULL,Unpacking      INTEGER NOT NULL,CubeOverride   REAL,WeightOverride INTEGER,Height         INTEGER,Length         INTEGER,Width          INTEGER,Comment        TEXT)");
					db.execSQL("DELETE FROM SurveyedItems_temp");
					db.execSQL("INSERT INTO SurveyedItems_temp (SurveyedItemID, CubeSheetID, ItemID, RoomID, Shipping, NotShipping, Packing, Unpacking, CubeOverride, WeightOverride, Height, Length, Width, Comment)SELECT SurveyedItemID, CubeSheetID, ItemID, RoomID, Shipping, NotShipping, Packing, Unpacking, CubeOverride, WeightOverride, Height, Length, Width, Comment FROM SurveyedItems");
					db.execSQL("ALTER TABLE SurveyedItems RENAME TO SurveyedItems_old");
					db.execSQL("ALTER TABLE SurveyedItems_temp RENAME TO SurveyedItems");
					db.execSQL("DROP TABLE SurveyedItems_old");
					// The column must exist on Items before the copy below selects it. The
					// statement is not guarded by columnExists, so running it a second time fails
					// and rolls the step back.
					db.execSQL("ALTER TABLE Items ADD ItemListID");
					db.execSQL("UPDATE Items SET ItemListID = 0");
					// This Items_temp declares no NOT NULL constraints, so rows with NULL fields
					// copy without error. It has no IF NOT EXISTS, so a leftover Items_temp aborts
					// the step.
					db.execSQL("CREATE TABLE Items_temp (ItemID INTEGER PRIMARY KEY, ItemName TEXT, IsCartonCP INTEGER, IsCartonPBO INTEGER, IsCrate INTEGER, IsBulky INTEGER, Cube REAL, CartonBulkyID INTEGER, Hidden INTEGER DEFAULT 0, ItemListID INT, Favorite INTEGER, PVOLocationID INTEGER, IsVehicle INTEGER, IsGun INTEGER, IsElectronic INTEGER, CustomerID INTEGER)");
					db.execSQL("INSERT INTO Items_temp  (ItemID, ItemName, IsCartonCP, IsCartonPBO, IsCrate, IsBulky, Cube, CartonBulkyID, Hidden, ItemListID, Favorite, PVOLocationID, IsVehicle, IsGun, IsElectronic, CustomerID) SELECT ItemID, ItemName, IsCartonCP, IsCartonPBO, IsCrate, IsBulky, Cube, CartonBulkyID, Hidden, ItemListID, Favorite, PVOLocationID, IsVehicle, IsGun, IsElectronic, CustomerID FROM Items");
					// As in step 35, the previous Items survives under a backup name after any
					// table already holding that name is dropped.
					db.execSQL("DROP TABLE IF EXISTS Items_old_06292016");
					db.execSQL("ALTER TABLE Items RENAME TO Items_old_06292016");
					db.execSQL("ALTER TABLE Items_temp RENAME TO Items");
					// RoomDescription is rebuilt from scratch, one language-0 row per room, so
					// repeating this part never duplicates rows.
					db.execSQL("DROP TABLE IF EXISTS RoomDescription");
					db.execSQL("CREATE TABLE RoomDescription (RoomID INT, LanguageCode INT, Description TEXT)");
					db.execSQL("INSERT INTO RoomDescription (RoomID, LanguageCode, Description) SELECT RoomID,0,RoomName FROM Rooms");
					db.execSQL("ALTER TABLE Rooms ADD ItemListID INT DEFAULT 0");
					db.execSQL("UPDATE Rooms SET ItemListID = 0");
					// A leftover temp table would make the unguarded CREATE below fail, so it is
					// dropped first.
					db.execSQL("DROP TABLE IF EXISTS Rooms_temp");
					db.execSQL("CREATE TABLE Rooms_temp (RoomID INTEGER PRIMARY KEY,RoomName TEXT, Hidden INTEGER DEFAULT 0, ItemListID INT, PVOLocationID INT DEFAULT 0, CustomerID INT)");
					db.execSQL("INSERT INTO Rooms_temp (RoomID, RoomName, Hidden, ItemListID, PVOLocationID, CustomerID) SELECT RoomID, RoomName, Hidden, ItemListID, PVOLocationID, CustomerID FROM Rooms");
					db.execSQL("DROP TABLE IF EXISTS Rooms_old_06252016");
					db.execSQL("ALTER TABLE Rooms RENAME TO Rooms_old_06252016");
					db.execSQL("ALTER TABLE Rooms_temp RENAME TO Rooms");
					db.execSQL("DROP TABLE IF EXISTS PVOCartonContents_temp");
					// Only these four columns are carried over, so the rebuilt carton table has no
					// LanguageCode or ItemListID. The column checks further down add both back,
					// and every carton row ends with 0 in each.
					db.execSQL("CREATE TABLE PVOCartonContents_temp(CartonContentID INT NOT NULL, ContentDescription TEXT NOT NULL, Hidden INT NOT NULL DEFAULT 0, Favorite INT DEFAULT 0)");
					db.execSQL("DELETE FROM PVOCartonContents_temp");
					db.execSQL("INSERT INTO PVOCartonContents_temp  (CartonContentID, ContentDescription, Hidden, Favorite) SELECT CartonContentID, ContentDescription, Hidden, Favorite FROM PVOCartonContents");
					db.execSQL("DROP TABLE IF EXISTS PVOCartonContents_old_08012015");
					db.execSQL("ALTER TABLE PVOCartonContents RENAME TO PVOCartonContents_old_08012015");
					db.execSQL("ALTER TABLE PVOCartonContents_temp RENAME TO PVOCartonContents");

					// Each index has its own catch, so a name clash is printed and skipped instead
					// of aborting the step. The renamed Rooms and Items backups keep their indexes
					// and the names on them. So on a database where these indexes already existed,
					// the CREATE for Rooms and Items is expected to fail here.
					try
					{
						db.execSQL("CREATE INDEX IDX_ROOMS_ROOM_ID ON Rooms (RoomID)");
					}
					catch (Exception modifyException)
					{
						modifyException.printStackTrace();
					}

					try
					{
						db.execSQL("CREATE INDEX IDX_ITEMS_ITEM_ID ON Items (ItemID)");
					}
					catch (Exception modifyException)
					{
						modifyException.printStackTrace();
					}

					try
					{
						db.execSQL("CREATE INDEX IDX_MIL_ROOM_ID ON MasterItemList (RoomID)");
					}
					catch (Exception modifyException)
					{
						modifyException.printStackTrace();
					}

					try
					{
						db.execSQL("CREATE INDEX IDX_MIL_ITEM_ID ON MasterItemList (ItemID)");
					}
					catch (Exception modifyException)
					{
						modifyException.printStackTrace();
					}

					try
					{
						db.execSQL("CREATE INDEX IDX_ITEM_DESC_ITEM_ID ON ItemDescription (ItemID)");
					}
					catch (Exception modifyException)
					{
						modifyException.printStackTrace();
					}

					// The remaining column additions check for the column first. Each new column
					// is then set on every row, to NULL or 0.
					if(!BaseDao.columnExists(db, "Items", "AtlasCanadaItemCode"))
					{
						db.execSQL("ALTER TABLE Items ADD AtlasCanadaItemCode TEXT DEFAULT NULL");
						db.execSQL("UPDATE Items SET AtlasCanadaItemCode = NULL");
					}
					
					if(!BaseDao.columnExists(db, "Items", "Weight"))
					{
						db.execSQL("ALTER TABLE Items ADD Weight INT");
						db.execSQL("UPDATE Items SET Weight = 0");
					}
					
					if(!BaseDao.columnExists(db, "Items", "UseWeightDefault"))
					{
						db.execSQL("ALTER TABLE Items ADD UseWeightDefault INT");
						db.execSQL("UPDATE Items SET UseWeightDefault = 0");
					}
					
					if(!BaseDao.columnExists(db, "Rooms", "AtlasCanadaRoomCode"))
					{
						db.execSQL("ALTER TABLE Rooms ADD AtlasCanadaRoomCode TEXT DEFAULT NULL");
						db.execSQL("UPDATE Rooms SET AtlasCanadaRoomCode = NULL");
					}
					
					if(!BaseDao.columnExists(db, "PVOItemDamage", "LanguageCode"))
					{
						db.execSQL("ALTER TABLE PVOItemDamage ADD LanguageCode INT DEFAULT 0");
					}
					
					if(!BaseDao.columnExists(db, "PVOItemDamage", "ItemListID"))
					{
						db.execSQL("ALTER TABLE PVOItemDamage ADD ItemListID INT DEFAULT 0");
						// When ItemListID is new, existing damage rows are also reset to language
						// 0, along with list 0.
						db.execSQL("UPDATE PVOItemDamage SET LanguageCode = 0");
						db.execSQL("UPDATE PVOItemDamage SET ItemListID = 0");
					}
					
					if(!BaseDao.columnExists(db, "PVOItemLocations", "LanguageCode"))
					{
						db.execSQL("ALTER TABLE PVOItemLocations ADD LanguageCode INT DEFAULT 0");
						db.execSQL("UPDATE PVOItemLocations SET LanguageCode = 0");
					}
					
					if(!BaseDao.columnExists(db, "PVOItemLocations", "ItemListID"))
					{
						db.execSQL("ALTER TABLE PVOItemLocations ADD ItemListID INT DEFAULT 0");
						db.execSQL("UPDATE PVOItemLocations SET ItemListID = 0");
					}
					
					if(!BaseDao.columnExists(db, "PVOCartonContents", "LanguageCode"))
					{
						db.execSQL("ALTER TABLE PVOCartonContents ADD LanguageCode INT DEFAULT 0");
						db.execSQL("UPDATE PVOCartonContents SET LanguageCode = 0");
					}
					
					if(!BaseDao.columnExists(db, "PVOCartonContents", "ItemListID"))
					{
						db.execSQL("ALTER TABLE PVOCartonContents ADD ItemListID INT DEFAULT 0");
						db.execSQL("UPDATE PVOCartonContents SET ItemListID = 0");
					}
					
					if(!BaseDao.columnExists(db, "Customer", "CurrentItemListID"))
					{
						// The column is declared without a type and reads 0 on every existing
						// customer.
						db.execSQL("ALTER TABLE Customer ADD CurrentItemListID DEFAULT 0");
						db.execSQL("UPDATE Customer SET CurrentItemListID = 0");
					}
					
					if(!BaseDao.columnExists(db, "Customer", "LanguageCode"))
					{
						db.execSQL("ALTER TABLE Customer ADD LanguageCode DEFAULT 0");
						db.execSQL("UPDATE Customer SET LanguageCode = 0");
					}
				}
				else if (up.ID == 42)
				{
					// Guarded like the other additions, so running it again leaves existing page
					// sizes untouched.
					if (!BaseDao.columnExists(db, "HTMLReports", "PageSize"))
					{
						db.execSQL("ALTER TABLE HTMLReports ADD PageSize INT DEFAULT 0");
						db.execSQL("UPDATE HTMLReports SET PageSize = 0");
					}
				}
				else if (up.ID == 43) // Merge items with duplicate descriptions
				{
					// Holds each duplicated trimmed description once. It is filled before any
					// change, so the cursor is closed before the merge statements run.
					List<String> itemsUpdated     = new ArrayList<>();
					// Groups across all lists and languages. It counts joined description rows,
					// not distinct items, so one item whose English and French descriptions are
					// both "Table" counts 2. Its merge then finds a single ItemID and deletes
					// nothing.
					final String Q1 = "SELECT DISTINCT(TRIM(d.Description)) AS descrip, COUNT(*) AS cnt FROM Items i INNER JOIN ItemDescription d ON i.ItemID = d.ItemID GROUP BY descrip HAVING COUNT(*) > 1";

					Cursor results = null;
					try
					{
						// A failing query is swallowed, leaving the list empty, so nothing is
						// merged and the step still commits.
						results = db.rawQuery(Q1, null);
						while (results.moveToNext())
						{
							if ( !itemsUpdated.contains(results.getString(0)) )
							{
								itemsUpdated.add(results.getString(0));
							}
						}
					}
					catch (Throwable ignored)
					{
					}
					finally
					{
						if (results != null)
						{
							results.close();
						}
					}

					for (String entry : itemsUpdated)
					{
						// The description passes through BaseDao.convertStringForSQL before being
						// joined into the SQL text, so it is inlined rather than bound as a
						// parameter.
						final String Q3 = "SELECT i.ItemID FROM Items i INNER JOIN ItemDescription d ON i.ItemID = d.ItemID WHERE TRIM(d.Description) = " + BaseDao.convertStringForSQL(entry, false);
						// Repoints inventory items to the lowest ItemID with this description.
						// With "Lamp" at ItemIDs 10 and 14, items pointing to 14 move to 10.
						final String Q4 = "UPDATE PVOInventoryItems SET ItemID = (" + Q3 + " ORDER BY i.ItemID LIMIT 1) WHERE ItemID IN("  + Q3 + ")";
						// Deletes every other item carrying the description, keeping 10 in the
						// example; their ItemDescription rows are not touched. It runs after Q4
						// because, once 14 is deleted, Q3 would no longer find it and references
						// to 14 would stay unmerged.
						final String Q5 = "DELETE FROM Items WHERE ItemID IN("  + Q3 + " AND i.ItemID != (" + Q3 + " ORDER BY i.ItemID LIMIT 1))";

						db.execSQL(Q4);
						db.execSQL(Q5);
					}
				}
				else if (up.ID == 48) // Remove duplicate item descriptions
				{
					List<Integer> rowIDs = new ArrayList<>();
					Cursor results = null;
					try
					{
						// Only items with more than one description row are considered, grouped by
						// item, language and description. itemID and rowid are bare columns, which SQLite fills from
						// one row of each group. Each run therefore deletes one row per duplicated
						// description: three "Chair" rows leave two. A failing query is not caught
						// here and rolls back the whole update.
						results = db.rawQuery("SELECT DISTINCT (Description), Count(), itemID, rowid FROM ItemDescription WHERE ItemID IN (Select ItemID from ItemDescription GROUP BY itemID HAVING COUNT(*) > 1) GROUP BY itemID, LanguageCode, description HAVING COUNT() > 1", null);
						// Logs the number of rows about to be collected, using Android's most
						// severe log level.
						Log.wtf("Removing DB Extras", String.valueOf(results.getCount()));
						while (results.moveToNext())
						{
							// Only column 3, the rowid, is kept. The deletes below target exactly
							// these rows.
							rowIDs.add(Integer.valueOf(results.getInt(3)));
						}
					}
					finally
					{
						if (results != null)
						{
							results.close();
						}
					}

					for (Integer rowID : rowIDs)
					{
						// Rowids come from the database as integers, so joining them into the SQL
						// text cannot change its shape.
						db.execSQL("DELETE FROM ItemDescription WHERE rowid = " + rowID);
					}
				}
				else if (up.ID == 51) // Hide duplicate items, keeping the one with the lowest ItemID
				{
					List<String> descriptions = new ArrayList<>();
					List<String> cubes = new ArrayList<>();
					List<String> languageCodes = new ArrayList<>();
					List<String> itemListIDs = new ArrayList<>();
					List<String> minItemIDs = new ArrayList<>();
					try
					{
						// Each group is one description, cube, language and list combination
						// shared by more than one joined row. The values are read as strings so
						// they can be spliced into the lookups below.
						Cursor results = db.rawQuery("SELECT COUNT(ItemListId), Description, Cube, LanguageCode, ItemListID FROM ItemDescription id JOIN Items i ON i.ItemID = id.ItemID GROUP BY Description, Cube, LanguageCode, ItemListID HAVING COUNT(Description) > 1", null);
						Log.wtf("Removing DB Extras", String.valueOf(results.getCount()));
						while (results.moveToNext())
						{
							descriptions.add(results.getString(1));
							cubes.add(results.getString(2));
							languageCodes.add(results.getString(3));
							itemListIDs.add(results.getString(4));
						}
						if (results != null)
						{
							results.close();
						}

						Cursor minResults = null;
						for (int j = 0; j < descriptions.size(); j++)
						{
							// The four lists share an index, so entry j describes one group. A
							// single quote in the description is doubled for the literal. A NULL
							// cube comes back as null and is written as the text null, so "= null"
							// matches nothing and MIN returns one NULL row.
							minResults = db.rawQuery(String.format(Locale.ENGLISH,
									"SELECT MIN(i.ItemID) FROM ItemDescription id JOIN Items i ON i.ItemID = id.ItemID WHERE id.Description = '%s' AND i.Cube = %s and id.LanguageCode = %s and i.ItemListId = %s",
									descriptions.get(j).replaceAll("'", "''"), cubes.get(j), languageCodes.get(j), itemListIDs.get(j)), null);
							// MIN without GROUP BY returns exactly one row, so minItemIDs stays
							// aligned index for index with the group lists.
							while (minResults.moveToNext())
							{
								minItemIDs.add(minResults.getString(0));
							}
							minResults.close();
						}
						if (minResults != null)
						{
							minResults.close();
						}

						// Hides every item in the group above its lowest ID. "Chair" with cube 5,
						// language 0 and list 0 at ItemIDs 3, 8 and 11 gives min 3, so 8 and 11
						// get Hidden = 1. When the minimum is NULL, "> null" matches nothing and
						// no item is hidden.
						for (int j = 0; j < minItemIDs.size(); j++)
						{
							// Items are hidden rather than deleted, so inventory rows that still
							// reference them keep valid IDs.
							db.execSQL(String.format(Locale.ENGLISH,
									"UPDATE Items SET Hidden = 1 WHERE ItemID IN (SELECT i.ItemID FROM ItemDescription id JOIN Items i ON i.ItemID = id.ItemID WHERE id.Description = '%s' AND i.Cube = %s and id.LanguageCode = %s and i.ItemListId = %s and i.ItemID > %s)",
									descriptions.get(j).replaceAll("'", "''"), cubes.get(j), languageCodes.get(j), itemListIDs.get(j), minItemIDs.get(j)));
						}
					}
					catch (Exception ignored)
					{
					}
				}

				// Written inside the step's transaction, so this end marker is stored only when
				// the step commits.
				LogUtility.LogTransactionToDB(
						db,
						"END_PerformDatabaseUpdates",
						"UpdateID: " + String.valueOf(up.ID),
						"Removing ItemDescriptions with no corresponding items from surveyDB",
						""
				);
				// Records up.ID as completed in the same transaction. A rolled-back step leaves
				// the previous value in place.
				PVODatabaseUpdatesCompletedDAO.setLastUpdateCompleted(db, up.ID);
				db.setTransactionSuccessful();
			}
			catch (SQLiteException exc)
			{
				exception = exc;
				exc.printStackTrace();
			}
			finally
			{
				db.endTransaction();
			}
			
			// The failure is logged in its own committed transaction, because the step's
			// transaction has already been rolled back. Returning here skips every remaining
			// UpdateID.
			if (exception != null)
			{
				db.beginTransaction();
				LogUtility.LogExceptionToDB(db, "ERROR_UpdateDatabaseScriptTask_UpdateCompleted", "UpdateID: " + String.valueOf(up.ID), "", exception);
				db.setTransactionSuccessful();
				db.endTransaction();

				return null;
			}
		}
		
		return null;
	}
	
	/**
	 * Runs on the UI thread after updateDatabase returns, whether every ID was applied or the loop
	 * stopped early after a logged SQLiteException.
	 */
	@Override
	protected void onPostExecute(Void result)
	{
		if (onFinishedListener != null)
		{
			onFinishedListener.onFinished();
		}
	}
	
	/**
	 * Each call carries the current piece number and the piece total for the running script.
	 */
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		if (progressBar != null)
		{
			// The maximum is set first because ProgressBar clamps progress to the current maximum.
			// Setting progress 60 while the maximum from the previous script was still 50 would
			// show only 50.
			progressBar.setMax(values[1]);
			progressBar.setProgress(values[0]);
		}
		if (textView != null)
		{
			// The same message is shown on every update. A null message clears the view.
			textView.setText(message != null ? message : "");
		}
	}
}
