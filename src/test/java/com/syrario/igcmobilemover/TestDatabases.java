package com.syrario.igcmobilemover;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.content.FileProvider;

import com.syrario.igcmobilemover.businesslogic.DatabaseUpdates;
import com.syrario.igcmobilemover.dataaccess.ExecuteDatabaseScriptTask;
import com.syrario.igcmobilemover.dataaccess.pricing.PricingDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;

import org.robolectric.util.ReflectionHelpers;

/**
 * The mover's databases made as the app makes them: Survey.db from the start-up scripts and the
 * numbered updates (run here on the calling thread), Pricing.db from the shipped rating database.
 */
public final class TestDatabases {

	public static SQLiteDatabase survey(Context context) {
		// Each test has its own files folder: FileProvider's roots cached by an earlier test don't hold.
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		MMDatabaseHelper.deleteSurveyDb();
		SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
		new ExecuteDatabaseScriptTask(context, db, null)
				.executeOnExecutor(Runnable::run, R.raw.survey_database, R.raw.pvo_survey_database_update);
		DatabaseUpdates.PerformDatabaseUpdates(context, null, null, true, null);
		return db;
	}

	public static void pricing(Context context) {
		PricingDatabaseHelper.copyDatabaseFromResources(context);
	}
}
