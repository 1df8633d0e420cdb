/*
 * Brings the survey database up to date by running numbered update scripts stored as raw
 * resources, and separately runs per-vanline updates. A table of completed updates holds the
 * current and available version numbers, and each entry point first creates that table and its row
 * when missing. Scripts run through UpdateDatabaseScriptTask or VanlineDatabaseUpdatesTask.
 * Depending on the caller, they run on the calling thread, as a task the caller waits on, or as a
 * task that reports to a callback.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.dataaccess.UpdateDatabaseScriptTask;
import com.syrario.igcmobilemover.dataaccess.VanlineDatabaseUpdatesTask;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODatabaseUpdatesCompletedDAO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODatabaseVanlineUpdatesDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class DatabaseUpdates {

	/**
	 * Returns true when the recorded current version is below LATEST_DATABASE_VERSION, and false
	 * when the table cannot be created. It may insert the first row as a side effect.
	 */
	public static boolean HasUpdatesAvailable(SQLiteDatabase db){
		if (!PVODatabaseUpdatesCompletedDAO.createUpdateTableIfNeeded(db)) return false;
		
		if (PVODatabaseUpdatesCompletedDAO.isUpdateTableEmpty(db))
		{
			PVODatabaseUpdatesCompletedDAO.insertUpdateRow(db);
		}
		
		if (LATEST_DATABASE_VERSION > PVODatabaseUpdatesCompletedDAO.getUpdateRowCurrentVersion(db))
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Has no progress views and no callback, so the caller waits until the updates finish.
	 */
	static boolean PerformDatabaseUpdates(Context activity, SQLiteDatabase db, boolean syncLoad) {
		return PerformDatabaseUpdates(activity, null, null, null, db, syncLoad); 
	}
	
	public static boolean PerformDatabaseUpdates(Context activity, ProgressBar spinner, TextView infoText, boolean syncLoad, UpdateDatabaseScriptTask.OnFinishedListener callback){
		return PerformDatabaseUpdates(activity, spinner, infoText, callback, MMDatabaseHelper.getSurveyDb(), syncLoad); 
	}
	
	private static final String RAW_DATABASE_UPDATE_FILENAME_PREFIX	= "pvo_survey_database_update_";
	
	private static boolean PerformDatabaseUpdates(Context activity, ProgressBar spinner, TextView infoText, UpdateDatabaseScriptTask.OnFinishedListener callback, SQLiteDatabase db, boolean syncLoad) {
		if (!PVODatabaseUpdatesCompletedDAO.createUpdateTableIfNeeded(db)) return false;
		
		if (PVODatabaseUpdatesCompletedDAO.isUpdateTableEmpty(db))
		{
			PVODatabaseUpdatesCompletedDAO.insertUpdateRow(db);
		}
		
		// Records LATEST_DATABASE_VERSION as available before reading it back, so availableUpdate
		// is taken from that stored value.
		PVODatabaseUpdatesCompletedDAO.setUpdatesAvailable(LATEST_DATABASE_VERSION, db);
		
		int currentUpdate = PVODatabaseUpdatesCompletedDAO.getUpdateRowCurrentVersion(db);
		int availableUpdate = PVODatabaseUpdatesCompletedDAO.getUpdateRowAvailableUpdate(db);

		LogUtility.LogTransactionToDB(db, "PerformDatabaseUpdates", "Current Update: " + currentUpdate + " Available Updates: " + availableUpdate, "", "");
		
		if (currentUpdate < availableUpdate)
		{
			List<UpdateDatabaseScriptTask.UpdateID> updatesToPerform = new ArrayList<>();

			// Resolves each script by name through reflection on R.raw; with current 55 and 57
			// available it tries pvo_survey_database_update_56 and _57. A missing resource is
			// skipped, so gaps in the numbering are allowed.
			for (int i = currentUpdate + 1; i <= availableUpdate; i++)
			{
				try
				{
					int resourceId = R.raw.class.getField(RAW_DATABASE_UPDATE_FILENAME_PREFIX + i).getInt(null);
					updatesToPerform.add(new UpdateDatabaseScriptTask.UpdateID(i, resourceId));
				}
				catch(Exception ex)
				{
					continue;
				}
			}

			// The application-wide flag stops a second run from starting while one is under way;
			// with a callback the flag is left set here.
			if (updatesToPerform.size() > 0 && ! MMApplication.subUpdatesApplied)
			{
				MMApplication.subUpdatesApplied = true;

				UpdateDatabaseScriptTask task = new UpdateDatabaseScriptTask(activity, db, callback, spinner, infoText, "Applying PVO database updates...");
				// With syncLoad the scripts run on the calling thread.
				if (syncLoad)
					task.updateDatabase(updatesToPerform.toArray(new UpdateDatabaseScriptTask.UpdateID[0]));
				else if (callback == null)
					// Waited on below, so it must not queue behind a serial task that may be the caller.
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updatesToPerform.toArray(new UpdateDatabaseScriptTask.UpdateID[0]));
				else
					task.execute(updatesToPerform.toArray(new UpdateDatabaseScriptTask.UpdateID[0]));

				// Without a callback the caller waits for completion, ignoring interruption or
				// failure, and then clears the flag.
				if (callback == null)
				{
					if (!syncLoad) {
						try {
							task.get();
						} catch (InterruptedException | ExecutionException e) {
						}
					}
					MMApplication.subUpdatesApplied = false;
					Log.wtf("UpdateDBScriptTask", "Updates Completed");
				}
				// True means updates were started or applied, not that every script succeeded.
				return true;
			}
		}
		
		// Reached when already current, when no script resource was found, or when another run
		// holds the flag.
		return false;
	}
	
	/**
	 * Highest script number the loop above will look for.
	 */
	private static final int	LATEST_DATABASE_VERSION		= 57;

	//Database Vanline Updates
	static boolean HasVanlineUpdatesAvailable(SQLiteDatabase db, int vanlineiD){
		// Same table and row setup as the survey updates, kept per vanline.
		if (!PVODatabaseVanlineUpdatesDao.createUpdateTableIfNeeded(db)) return false;

		if (PVODatabaseVanlineUpdatesDao.isUpdateTableEmpty(db, vanlineiD))
		{
			PVODatabaseVanlineUpdatesDao.insertUpdateRow(db, vanlineiD);
		}

		// Compares the available count against the recorded current version.
		if (MMApplication.getVanLineAvailableUpdates(vanlineiD) > PVODatabaseVanlineUpdatesDao.getUpdateRowCurrentVersion(db, vanlineiD))
		{
			return true;
		}

		return false;
	}

	static boolean performVanlineDatabaseUpdates(SQLiteDatabase db, int vanlineID) {
		return performVanlineDatabaseUpdates(db, vanlineID, null, null, null);
	}

	public static boolean performVanlineDatabaseUpdates(SQLiteDatabase db, int vanlineD, ProgressBar dlgUpdate, TextView tvSubMessages, VanlineDatabaseUpdatesTask.OnFinishedListener callback){
		// The progress bar is shown before any checks.
		if (dlgUpdate != null)
			dlgUpdate.setVisibility(View.VISIBLE);
		if (!PVODatabaseVanlineUpdatesDao.createUpdateTableIfNeeded(db)) return false;

		if (PVODatabaseVanlineUpdatesDao.isUpdateTableEmpty(db, vanlineD))
			PVODatabaseVanlineUpdatesDao.insertUpdateRow(db, vanlineD);

		// Count of updates the application reports for this vanline, used as the target version.
		int size = MMApplication.getVanLineAvailableUpdates(vanlineD);
		//database updates should always be up to date
		PVODatabaseVanlineUpdatesDao.setUpdatesAvailable(db, size, vanlineD);

		int currentUpdate = PVODatabaseVanlineUpdatesDao.getUpdateRowCurrentVersion(db, vanlineD);

		if (currentUpdate < size) {
			Context context = MMApplication.getAppContext();
			// Given currentUpdate so the task knows the recorded version it starts from.
			VanlineDatabaseUpdatesTask task = new VanlineDatabaseUpdatesTask(context, db, vanlineD, currentUpdate, callback);
			// Always runs asynchronously with the application context. Without a callback the
			// caller blocks on get(), and interruption or failure returns false. That task runs on
			// the thread pool, since the caller may itself be a task on the serial executor.
			if (callback == null)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				task.execute();

			if (callback == null) {
				try {
					task.get();
				} catch (InterruptedException | ExecutionException e) {
					return false;
				}
			}
			return true;
		}
		// Reached when the recorded version already reaches the available count.
		return false;
	}
}
