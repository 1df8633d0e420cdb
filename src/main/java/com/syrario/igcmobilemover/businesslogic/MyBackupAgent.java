/*
 * Registers the app's shared preferences file, named by MMApplication.Preferences_Location, with
 * Android backup under the key "prefs".
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import com.syrario.igcmobilemover.MMApplication;

public class MyBackupAgent extends BackupAgentHelper {

	private static final String PREFS_BACKUP_KEY = "prefs";
	
	@Override
	public void onCreate() {
		
		SharedPreferencesBackupHelper prefsHelper = new SharedPreferencesBackupHelper(this, MMApplication.Preferences_Location);
		addHelper(PREFS_BACKUP_KEY, prefsHelper);
	}
}
