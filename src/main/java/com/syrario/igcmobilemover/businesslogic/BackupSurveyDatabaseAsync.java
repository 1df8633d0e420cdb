/*
 * Backs up the survey database on a background thread and reports success to an optional listener
 * on the UI thread. Under Sirva flavor, a readable database from CRTDBHelper is also passed to the
 * backup. Success means BusinessRules.backupSurveyDatabase returned a non-null database, which is
 * kept in newDB. Callers must execute the task with at least one Boolean, because params[0] is
 * passed through to the backup.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.bridalor.crt.data.CRTDBHelper;

public class BackupSurveyDatabaseAsync extends AsyncTask<Boolean, Integer, Boolean>
{
	private static final String TAG = "BackupSurveyDatabaseAsy";

	private Context appCtx;
	private final OnFinishedListener onFinishedListener;
	private SQLiteDatabase newDB;

	public BackupSurveyDatabaseAsync(final Context appCtx, final OnFinishedListener onFinishedListener)
	{
		this.appCtx = appCtx;
		this.onFinishedListener = onFinishedListener;
	}

	@Override
	protected Boolean doInBackground(final Boolean... params)
	{
		final boolean isSirva = AppFunctionality.isSirvaFlavor();

		if(isSirva)
		{

			//SirvaSpecific
			final CRTDBHelper dbHelper = new CRTDBHelper(appCtx);
			final SQLiteDatabase crtDatabase = dbHelper.getReadableDatabase();
			// params[0] is read without a length check, so executing with no arguments throws
			// here.
			this.newDB = BusinessRules.backupSurveyDatabase(MMDatabaseHelper.getSurveyDb(), crtDatabase, appCtx, params[0]);

		}
		else
		{
			this.newDB = BusinessRules.backupSurveyDatabase(MMDatabaseHelper.getSurveyDb(), appCtx, params[0]);
		}

		// The result is never null, so unboxing it for the listener is always possible.
		return this.newDB != null;
	}

	@Override
	protected void onPostExecute(final Boolean params)
	{
		if (this.onFinishedListener != null)
		{
			// The listener is optional and runs on the UI thread with the success flag.
			this.onFinishedListener.onFinish(params);
		}
	}

	public interface OnFinishedListener
	{
		void onFinish(boolean params);
	}
}
