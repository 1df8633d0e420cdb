/*
 * Manages the survey SQLite database as one process-wide connection. getSurveyDb lazily opens it
 * through this helper at schema version 38 and turns on foreign key enforcement. deleteSurveyDb
 * closes and clears that connection under the same lock before deleting the file. Schema changes
 * come only from onUpgrade, which runs numbered raw SQL scripts in version order, since onCreate
 * does nothing. The other static helpers check that the file exists, copy it to a backup, or, on
 * the deprecated path, copy a bundled asset over it.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.ExecuteDatabaseScriptTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class MMDatabaseHelper extends SQLiteOpenHelper {

    public static final String SURVEY_DB = "Survey.db";

    /**
     * Kept so onUpgrade can hand it to each script task.
     */
    private final Context context;
    /**
     * volatile makes the double-checked locking in getSurveyDb publish a fully assigned reference
     * to other threads.
     */
    private static volatile SQLiteDatabase surveyDB;//Singleton instance of the SurveyDatabase



    public MMDatabaseHelper(Context context) {
        // Passing 38 makes SQLiteOpenHelper call onUpgrade when the stored database reports an
        // older version.
        super(context, SURVEY_DB, null, 38);
        this.context = context;
    }

    public static SQLiteDatabase getSurveyDb() {
        // The unlocked check skips locking once the database is open; the second check inside the
        // lock stops two threads that both saw null from opening two connections.
        if (surveyDB == null) {
            synchronized (MMApplication.class) {
                if (surveyDB == null) {
                    surveyDB = initializeSurveyDb();
                }
            }
        }
        return surveyDB;
    }

    private static SQLiteDatabase initializeSurveyDb() {
        SQLiteDatabase surveyDb;
        MMDatabaseHelper dbHelper = new MMDatabaseHelper(MMApplication.getAppContext());
        surveyDb = dbHelper.getWritableDatabase();
        // SQLite leaves foreign key enforcement off unless each connection enables it, so it is
        // set right after opening.
        surveyDb.execSQL("PRAGMA foreign_keys=ON;");

        return surveyDb;
    }

    public static void deleteSurveyDb() {
        if(surveyDB!= null){
            synchronized (MMApplication.class) {
                if (surveyDB != null) {
                    // Clearing the field under the lock makes the next getSurveyDb call reopen a
                    // fresh database after the file is deleted.
                    if (surveyDB.isOpen())
                        surveyDB.close();
                    surveyDB = null;
                }
            }
        }
        MMApplication.getAppContext().deleteDatabase(SURVEY_DB);
    }

    public static File createBackupFileOfSurveyDb(SQLiteDatabase db){
        String filePath = MMApplication.dbPath + SURVEY_DB;
        // The given handle is closed before copying and can't be used afterwards; the copy is
        // written beside the source with a _backup suffix.
        db.close();
        File src = new File(filePath);

        String dstFileName =  MMApplication.dbPath + "Survey.db" + "_backup";
        File dst = new File(dstFileName);

        BusinessRules.copyFile(src,dst);

        return dst;
    }

    public static boolean dataBaseExists(Context context) {
        return context.getDatabasePath("Survey.db").exists();
    }

    @Deprecated
    public static boolean copyDatabase(Context context){
        // Create a stream to read the database from the app assets
        try {
            InputStream myInput = new BufferedInputStream(context.getAssets().open("Survey.db", AssetManager.ACCESS_STREAMING), 8*1024);

            // Open the empty db as the output streams
            OutputStream myOutput;
            try {
                // If the output can't be opened, the input is closed and the exception is rethrown
                // to the outer catch, which returns false.
                myOutput = new BufferedOutputStream(new FileOutputStream(MMApplication.dbPath + "Survey.db"), 8*1024);
            } catch (IOException e) {
                myInput.close();
                throw e;
            }

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            try {
                // read returns -1 at end of stream, which ends the copy loop.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
            } finally {
                myInput.close();
                myOutput.close();
            }
        } catch (IOException io) {
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) { }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= newVersion) {
            return;
        }

        int startVersion = oldVersion;
        int endVersion = newVersion;

        // Run each raw update script in turn; versions without a script are skipped
        for (int i = startVersion; i < endVersion; i++) {
            // Names are zero-padded to three digits of the target version, e.g. upgrading from 36
            // to 38 runs survey_database_update_037 and then survey_database_update_038.
            String resourceName = String.format("survey_database_update_%s", String.format(Locale.US, "%03d", i+1));
            try {
                // The raw resource id is found by reflection on R.raw; a missing script throws
                // NoSuchFieldException, which the empty catch swallows, so that version is
                // skipped.
                int resId = R.raw.class.getField(resourceName).getInt(R.raw.class);
                ExecuteDatabaseScriptTask updateDatabaseTask = new ExecuteDatabaseScriptTask(context, db, null);

                updateDatabaseTask.execute(resId);
            } catch (SecurityException se) {

            } catch (NoSuchFieldException e) {

            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            }
        }
    }


}
