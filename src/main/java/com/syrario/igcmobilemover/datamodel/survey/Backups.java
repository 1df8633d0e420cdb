/*
 * Describes one saved backup by integer ID, folder and date; the date is set from epoch
 * milliseconds and read back as an android.text.format.Time.
 */
package com.syrario.igcmobilemover.datamodel.survey;

import android.text.format.Time;

public class Backups {
	private int backupID;
	private Time backupDate;
	private String backupFolder;
	
	public void setBackupID(int backupID) {
		this.backupID = backupID;
	}

	public int getBackupID() {
		return backupID;
	}

	public void setBackupDate(long milli) {
		Time d = new Time();
		d.set(milli);
		this.backupDate = d;
	}
	
	public Time getBackupDate() {
		return backupDate;
	}
	
	public void setBackupFolder(String backupFolder) {
		this.backupFolder = backupFolder;
	}
	
	public String getBackupFolder() {
		return backupFolder;
	}

}
