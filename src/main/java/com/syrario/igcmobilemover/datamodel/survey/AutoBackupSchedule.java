/*
 * Holds automatic backup settings: an on/off flag, a frequency, the time of the last backup, how
 * many backups to keep and whether images are included. Setters store values as given, with no
 * range checks.
 */
package com.syrario.igcmobilemover.datamodel.survey;

import android.text.format.Time;

public class AutoBackupSchedule {
	private boolean EnableBackup;
	private long backupFrequency;
	private Time lastBackup;
	private int NumBackupsToRetain;
	private boolean includeImages;
	
	public Time getLastBackup() {
		return lastBackup;
	}
	/**
	 * Converts epoch milliseconds into a new Time on each call, so a Time returned earlier by
	 * getLastBackup is not changed by a later set.
	 */
	public void setLastBackup(long milli) {
		Time d = new Time();
		d.set(milli);
		this.lastBackup = d;
	}
	public long getBackupFrequency() {
		return backupFrequency;
	}
	public void setBackupFrequency(long l) {
		this.backupFrequency = l;
	}
	public int getNumBackupsToRetain() {
		return NumBackupsToRetain;
	}
	public void setNumBackupsToRetain(int numBackupsToRetain) {
		NumBackupsToRetain = numBackupsToRetain;
	}	
	public boolean getEnableBackup() {
		return EnableBackup;
	}
	public void setEnableBackup(boolean enableBackup) {
		EnableBackup = enableBackup;
	}
	public boolean getIncludeImages() {
		return includeImages;
	}
	public void setIncludeImages(boolean includeImages) {
		this.includeImages = includeImages;
	}
	
	
}
