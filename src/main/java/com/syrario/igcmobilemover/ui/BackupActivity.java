/*
 * Lists the files in the backup folder in reverse name order and lets the user create, delete,
 * restore or email them. Creating a backup runs BackupSurveyDatabaseAsync, which reloads the list
 * only when it reports success. Tapping an entry offers restore or email, and a long press offers
 * delete. On resume it also scans the old install's backup location once for a file modified
 * within the last hour and offers to restore it, keeping that scan state across recreation. When
 * started with a "restoreFilename" extra, it asks for confirmation, then backs up the current
 * survey database and restores that file in the background.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.AsyncWithScreenLock;
import com.syrario.igcmobilemover.businesslogic.BackupSurveyDatabaseAsync;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.Prefs;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

public class BackupActivity extends MMBaseActivity implements AdapterView.OnItemClickListener {
	private static final int MENU_BACKUP = 0;
	private static final int MENU_DELETE = 1;
	private static final int MENU_DELTE_ALL_BACKUPS = 2;
	/**
	 * Set once the old backup location has been scanned, so later resumes and recreations don't
	 * scan again; kept in the instance state.
	 */
	private boolean hasDonePreviousAppCheck = false;
	/**
	 * Absolute path of a recent backup from the old location that the user has not yet answered
	 * about; null once either button is pressed.
	 */
	private String oldBackupToRestore = null;

	private ListView listView;
	private MMArrayAdapter<String> adapter;
	/**
	 * Bare file names in the backup folder; callers prefix MMApplication.Backup_Location to reach
	 * the actual file.
	 */
	private String[] backups;

	/**
	 * Wires the list's click and context-menu hooks, then, if the intent carries a
	 * "restoreFilename" extra, asks whether to restore that file.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.backup_list);
			listView = findViewById(android.R.id.list);
			listView.setOnItemClickListener(this);
			registerForContextMenu(listView);

			// Check to see if we were started from an email, and we want to restore the attached backup database.
			String filenameToRestore = getIntent().getStringExtra("restoreFilename");
			if (filenameToRestore != null)
				saveDbBackupFromUri(filenameToRestore);

		} catch (Exception e) {
			// On any failure the stack trace is logged and the list is still loaded and shown.
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));

			Log.d("Restore Backup Failure:", errors.toString());
			getData();
			bindView();
		}
	}

	/**
	 * Keeps the scan flag and the pending old backup path so a recreated activity neither rescans
	 * nor loses the pending restore question.
	 */
	protected void onSaveInstanceState(Bundle icicle) {
		icicle.putBoolean("hasDonePreviousAppCheck", hasDonePreviousAppCheck);
		icicle.putString("oldBackupToRestore", oldBackupToRestore);
		super.onSaveInstanceState(icicle);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Keys are checked first so an absent key leaves the defaults, false and null, in place.
		if (savedInstanceState.containsKey("hasDonePreviousAppCheck"))
			hasDonePreviousAppCheck = savedInstanceState.getBoolean("hasDonePreviousAppCheck");
		if (savedInstanceState.containsKey("oldBackupToRestore"))
			oldBackupToRestore = savedInstanceState.getString("oldBackupToRestore");
	}

	@Override
	protected void onResume() {
		super.onResume();
		PVOBundleSettings pvoSettings = new PVOBundleSettings(this.getIntent());
		// The launching intent can mark this screen as opened because of an application error,
		// which is reported before anything else.
		if (pvoSettings.getIsLaunchBackupActivityForError()) {
			BusinessRules.showMessageBox(this, "Error", "The Backup Screen has been automatically loaded due to an application error.  Please contact our Support Department to troubleshoot the issue further.");
		}

		// Picks the file with the latest modification time; on a tie the later one in listing
		// order wins, because the comparison uses <=.
		if (!hasDonePreviousAppCheck && !AndroidUtils.isStringNullOrEmpty(MMApplication.Old_MM_Backup_Location)) {
			File backupDir = new File(MMApplication.Old_MM_Backup_Location);
			if (backupDir.exists() && backupDir.isDirectory()) {
				File[] backupFiles = backupDir.listFiles();
				if (backupFiles != null && backupFiles.length > 0) {
					File newestFile = null;
					for (File f : backupFiles) {
						if (newestFile == null || newestFile.lastModified() <= f.lastModified())
							newestFile = f;
					}
					if (newestFile != null) {
						Date newestFileDate = new Date(newestFile.lastModified());
						// 3600000 ms is one hour, so a file modified 20 minutes ago is offered and
						// one modified 2 hours ago is not.
						if (newestFileDate.after(new Date(System.currentTimeMillis() - 3600000))) // in last hour
							oldBackupToRestore = newestFile.getAbsolutePath();
					}
				}
			}
			// Marked done even when the folder is missing or empty, so the scan isn't repeated.
			hasDonePreviousAppCheck = true;
		}

		// Called on every resume, so the prompt appears again after a recreation until the user
		// answers Yes or No.
		promptToRestoreBackupFromOldApp();
	}

	/**
	 * Asks whether to restore the pending old backup; both answers clear the path so the question
	 * isn't repeated.
	 */
	private void promptToRestoreBackupFromOldApp() {
		if (hasDonePreviousAppCheck && !AndroidUtils.isStringNullOrEmpty(oldBackupToRestore)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Restore Backup?");
			alert.setMessage(
					"Mobile Mover has detected a previous installation backup taken within the last Hour.  Would you like to restore the backup from the previous application?");

			alert.setPositiveButton("Yes", (dialog, whichButton) -> {
				// A non-null database means the zip was restored, and only then is the source file
				// deleted.
				SQLiteDatabase newDb = BusinessRules.restoreSurveyDatabaseFromZip(MMDatabaseHelper.getSurveyDb(), BackupActivity.this, oldBackupToRestore, false);
				if (newDb != null) {
					Toast.makeText(getApplicationContext(), "Backup restored.", Toast.LENGTH_SHORT).show();
					// The backup has been restored, so delete it so we won't try to do it again.
					new File(oldBackupToRestore).delete();
				}
				else {
					Toast.makeText(getApplicationContext(), "Error restoring Backup.", Toast.LENGTH_SHORT).show();
				}
				oldBackupToRestore = null;
			});

			alert.setNegativeButton("No", (dialog, whichButton) -> {
				// We don't want to restore anything, so clear the old backup filename, and don't prompt again.
				oldBackupToRestore = null;
			});

			alert.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.backup_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Create Backup checks storage first: with no writable SD card it returns at once, below 250
	 * MB it refuses, and from 250 to 499 MB it warns but still goes on. For example, 300 MB shows
	 * the warning and then the images question.
	 */
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ActionBarCreateBackup:
			if (!BusinessRules.canWriteToSdCard()) {
				BusinessRules.showMessageBox(this, "Error",
						"SD Card is unavailable at this time.  Ensure that the SD Card is in the device and isn't mounted for PC use.");

				return super.onOptionsItemSelected(item);
			} else if (AndroidUtils.getAvailableSpaceInMB() < 250) {
				BusinessRules.showMessageBox(this, "Insufficient Memory", "Your device has less than 250mb of storage. Backups cannot be performed until " +
						"storaged is freed up. Either delete old backups or free space elsewhere on your device.");
				break;
			} else if (AndroidUtils.getAvailableSpaceInMB() < 500) {
				BusinessRules.showMessageBox(this, "Warning", "Your device has less than 500mb of storage left. You may soon need to free " +
						"storage space in order to make backups.");
			}

			// The answer only decides whether images are included; both buttons request a progress
			// dialog.
			AlertDialog.Builder backupPrompt = new AlertDialog.Builder(this);
			backupPrompt.setTitle("Backup");
			backupPrompt.setMessage("Would you like to include images with your backup? If so, images will be compressed when emailed to reduce size.");
			backupPrompt.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					backupDatabase(true, true);
				}
			});
			backupPrompt.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					backupDatabase(false, true);
				}
			});
			backupPrompt.show();
			break;

		case R.id.ActionBarDeleteAllBackups:
			new AlertDialog.Builder(this).setTitle("Confirm").setMessage("Are you sure you want to delete all backups?  This can't be undone.")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes every listed name, then re-reads the folder instead of
							// reusing the old array, so a file that wasn't removed still shows.
							for (String b : backups) {
								BusinessRules.deleteBackup(MMApplication.Backup_Location + b);
							}
							backups = getBackupFolderContents();
							bindView();
						}
					}).setNegativeButton("No", null).show();
			break;

		case R.id.automaticBackups:
			Intent intent = new Intent(this, AutoBackupScheduleActivity.class);
			startActivity(intent);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs the backup with includeImages as the task argument. The listener reloads and rebinds
	 * the list only on success; otherwise it just shows an error toast.
	 */
	private void backupDatabase(boolean includeImages, boolean showProgressDialog) {
		try {
			new BackupSurveyDatabaseAsync(this, new BackupSurveyDatabaseAsync.OnFinishedListener() {
				@Override
				public void onFinish(boolean backupSuccessful) {
					if (backupSuccessful) {
						Toast.makeText(BackupActivity.this, "Backup successful.", Toast.LENGTH_SHORT).show();
						getData();
						bindView();
					}
					else {
						Toast.makeText(BackupActivity.this, "Error creating Backup.", Toast.LENGTH_SHORT).show();
					}
				}
			}).execute(includeImages);
		} catch (Exception e) {
			// If starting the task throws, the error is logged and the list is refreshed from
			// disk.
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));

			Log.d("Backup Database Failure", errors.toString());
			backups = getBackupFolderContents();
			bindView();
		}
	}

	/**
	 * Titles the long-press menu with the pressed backup's name and offers a single Delete item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(backups[info.position]);
		menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "Delete");
	}

	@Override
	public boolean onContextItemSelected(@NonNull final MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DELETE:
			AlertDialog.Builder deleteBackupPrompt = new AlertDialog.Builder(this);
			deleteBackupPrompt.setTitle("Confirm");
			deleteBackupPrompt.setMessage("Are you sure you want to delete this backup?");
			deleteBackupPrompt.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The position comes from the menu info captured when the menu opened, and the
					// list is re-read after the delete.
					BusinessRules.deleteBackup(
							MMApplication.Backup_Location + backups[((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position]);
					backups = getBackupFolderContents();
					bindView();
				}
			});
			deleteBackupPrompt.setNegativeButton("No", null);
			deleteBackupPrompt.show();

			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * The choice index maps 0 to restore and 1 to email; 2 (Cancel) matches neither branch, so the
	 * dialog simply closes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		AlertDialog.Builder backupAction = new AlertDialog.Builder(this);
		backupAction.setTitle("What would you like to do with this backup?");
		backupAction.setItems(new CharSequence[] { "Restore", "Email to Support" , "Cancel"}, new DialogInterface.OnClickListener() {
			// The name is read when the dialog is built, so later changes to backups don't change
			// which file the choice acts on.
			String filename = backups[position];

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0)
					restoreBackup(filename);
				else if (which == 1)
					emailBackupToSupport(filename);
			}
		});
		backupAction.show();
	}

	/**
	 * The extension is matched case-insensitively, so "backup.ZIP" takes the zip path. Any other
	 * extension shows the unsupported-format toast and then the error toast, because
	 * restoreSuccessful stays false.
	 */
	private void restoreBackup(String filename) {
		boolean restoreSuccessful = false;
		SQLiteDatabase newDb = null;
		if (filename.toLowerCase().endsWith(".zip")) {
			newDb = BusinessRules.restoreSurveyDatabaseFromZip(MMDatabaseHelper.getSurveyDb(), BackupActivity.this, MMApplication.Backup_Location + filename, false);
			restoreSuccessful = newDb != null;
		}
		else if (filename.toLowerCase().endsWith(".db")) {
			newDb = BusinessRules.restoreSurveyDatabase(MMDatabaseHelper.getSurveyDb(), getApplicationContext(), MMApplication.Backup_Location + filename);
			restoreSuccessful = newDb != null;
		}
		else {
			Toast.makeText(getApplicationContext(), "Unsupported backup format.", Toast.LENGTH_SHORT).show();
		}

		if (restoreSuccessful) {
			Toast.makeText(getApplicationContext(), "Backup restored.", Toast.LENGTH_SHORT).show();
			// CLEAR_TOP removes any activities above an existing SplashActivity in the task when
			// it is started.
			Intent splashIntent = new Intent(BackupActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(splashIntent);
		}
		else {
			Toast.makeText(getApplicationContext(), "Error restoring Backup.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a plain-text report of the activation, custom mail and beta settings, with "<NONE>"
	 * for unset values and "<SET>" for set passwords. It then attaches the backup through the
	 * FileProvider and opens an app chooser.
	 */
	private void emailBackupToSupport(String filename) {
		StringBuilder emailBody = new StringBuilder();
		emailBody.append("Please send this email to the technical support representative you were working with.");

		String username = "<NONE>";
		if (Prefs.getUsername(this) != null && !Prefs.getUsername(this).isEmpty())
			username = Prefs.getUsername(this);
		boolean isBccOn = Prefs.isBccSender(this);
		boolean isCustomOn = Prefs.isUseCustomerServer(this);
		String smtpServer = "<NONE>";
		if (Prefs.getMailServer(this) != null && !Prefs.getMailServer(this).isEmpty())
			smtpServer = Prefs.getMailServer(this);
		String smtpUsername = "<NONE>";
		if (Prefs.getMailUsername(this) != null && !Prefs.getMailUsername(this).isEmpty())
			smtpUsername = Prefs.getMailUsername(this);
		// The passwords themselves never go into the mail; it only says whether each is set.
		String smtpPassword = "<NONE>";
		if (Prefs.getMailPassword(this) != null && !Prefs.getMailPassword(this).isEmpty())
			smtpPassword = "<SET>";
		boolean isSslOn = Prefs.isUseSSL(this);
		int smtpPort = Prefs.getMailPort(this);
		String reportsPassword = "<NONE>";
		if (Prefs.getReportsPassword(this) != null && !Prefs.getReportsPassword(this).isEmpty())
			reportsPassword = "<SET>";
		String betaPassword = "<NONE>";
		if (Prefs.getBetapassword(this) != null && !Prefs.getBetapassword(this).isEmpty())
			betaPassword = "<SET>";

		// Building email.
		// Activation settings
		emailBody.append("\r\n\r\nActivation Settings");
		emailBody.append("\r\nIGC Username: " + username);
		// The CRM username line appears only when the current van line enables these settings; a
		// missing driver or empty name is also reported as <NONE>.
		if (AppFunctionality.enableMoveHQSettings(MMApplication.getVanlineID())) {
			PVODriver pvoDriver = BusinessRulesPVO.getPVODriver();
			String crmUsername = "<NONE>";
			if (pvoDriver != null && pvoDriver.getCrmUsername() != null && !pvoDriver.getCrmUsername().isEmpty())
				crmUsername = pvoDriver.getCrmUsername();
			emailBody.append("\r\nCRM Username: " + crmUsername);
		}

		// Custom mail settings
		emailBody.append("\r\n\r\nCustom Mail Settings");
		emailBody.append("\r\nBCC: " + (isBccOn ? "ON" : "OFF"));
		emailBody.append("\r\nCustom Mail Server: " + (isCustomOn ? "ON" : "OFF"));
		emailBody.append("\r\nServer Address: " + smtpServer);
		emailBody.append("\r\nUsername: " + smtpUsername);
		emailBody.append("\r\nPassword: " + smtpPassword);
		emailBody.append("\r\nUse SSL: " + (isSslOn ? "ON" : "OFF"));
		emailBody.append("\r\nPort: " + smtpPort);

		// Beta passwords
		emailBody.append("\r\n\r\nBeta Passwords");
		emailBody.append("\r\nCustom Reports: " + reportsPassword);
		emailBody.append("\r\nBeta: " + betaPassword);

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Inventory Database");
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody.toString());

		// The read grant lets the chosen mail app open the attachment's content URI.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		File backupFile = new File(MMApplication.Backup_Location + filename);

		// The authority is the package name plus ".provider" and has to match the FileProvider
		// declared for the app, or getUriForFile fails.
		Uri backupUri = FileProvider.getUriForFile(
				getApplicationContext(),
				getApplicationContext().getPackageName() + ".provider",
				backupFile);
		emailIntent.putExtra(Intent.EXTRA_STREAM, backupUri);

		startActivity(Intent.createChooser(emailIntent, "Choose app to send email:"));
	}

	/**
	 * Rebuilds the adapter from backups and sorts it in reverse Collator order at PRIMARY
	 * strength, which ignores case differences; for example, "b.zip" is listed before "A.zip".
	 */
	@Override
	protected void bindView() {
		adapter = new MMArrayAdapter<>(this, android.R.layout.simple_list_item_1, backups, String.class, new String[] { "toString" },
				new int[] { android.R.id.text1 });
		adapter.sort(new Comparator<String>() {
			@Override
			public int compare(String back1, String back2) {
				Collator c = Collator.getInstance();
				c.setStrength(Collator.PRIMARY);
				return c.compare(back2, back1);
			}
		});
		listView.setAdapter(adapter);

	}

	/**
	 * File.list returns null when the folder is missing or can't be read; the empty array lets
	 * callers loop and index without a null check.
	 */
	private String[] getBackupFolderContents() {
		String[] backupContents = new File(MMApplication.Backup_Location).list();
		if (backupContents == null)
			return new String[0];
		else
			return backupContents;
	}

	@Override
	protected void getData() {
		backups = getBackupFolderContents();
	}

	/**
	 * Nothing on this screen is edited, so there is never data to save.
	 */
	@Override
	protected boolean saveData() {
		return false;
	}

	/**
	 * Asks before overwriting; only Yes starts RestoreDBBackupFromEmail with the given name.
	 */
	private void saveDbBackupFromUri(final String filenameToRestore) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Restore Database").setMessage(
				"Would you like to restore these databases to Mobile Mover?  All existing data will be backed up, and replaced."
						+ "In the case that an error occurs, you will be able to recover your existing data.").setNegativeButton("No", null)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							new RestoreDBBackupFromEmail().execute(filenameToRestore);
						} catch (Exception e) {
						}
					}
				}).show();
	}
	
	/**
	 * Restores in the background under a screen lock with a progress message, returning the
	 * restored database or null when any step fails.
	 */
	private class RestoreDBBackupFromEmail extends AsyncWithScreenLock<String, Boolean, SQLiteDatabase> {
		/**
		 * The steps run in order: reject names that resolve outside the backup folder, back up the
		 * current survey database and stop if that returns null, then restore by extension. Any
		 * exception leaves the result null.
		 */
		@Override
		protected SQLiteDatabase doInBackground(String... filenameToRestore) {
			SQLiteDatabase newDb = null;
			try {
				if (!isInBackupFolder(filenameToRestore[0]))
					return null;

				// Backing up before restoring from email.
				SQLiteDatabase backedUpDb = BusinessRules.backupSurveyDatabase(MMDatabaseHelper.getSurveyDb(), BackupActivity.this, true);
				if (backedUpDb == null)
					return null;

				if (filenameToRestore[0].toLowerCase().endsWith(".zip")) {
					newDb = BusinessRules.restoreSurveyDatabaseFromZip(MMDatabaseHelper.getSurveyDb(), BackupActivity.this,
							MMApplication.Backup_Location + filenameToRestore[0], true);
				}
				else if (filenameToRestore[0].toLowerCase().endsWith(".db")) {
					newDb = BusinessRules.restoreSurveyDatabase(MMDatabaseHelper.getSurveyDb(), getApplicationContext(), MMApplication.Backup_Location + filenameToRestore[0]);
				}
				else {
					Toast.makeText(getApplicationContext(), "Unsupported backup format.", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
			return newDb;
		}

		public RestoreDBBackupFromEmail() {
			super(BackupActivity.this, "Restoring Backup", "Please wait...");
		}

		/**
		 * Compares canonical paths so ".." parts are resolved first. The trailing separator stops
		 * a sibling folder such as "backups2" from passing as inside "backups". For example,
		 * "../x.db" resolves outside the base, so the check returns false.
		 */
		private boolean isInBackupFolder(String filename) {
			if (filename == null)
				return false;
			try {
				String basePath = new File(MMApplication.Backup_Location).getCanonicalPath();
				if (!basePath.endsWith(File.separator))
					basePath += File.separator;
				String targetPath = new File(MMApplication.Backup_Location + filename).getCanonicalPath();
				return targetPath.startsWith(basePath);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * Shows the outcome, then goes to the splash screen whether or not the restore worked.
		 */
		protected void onPostExecute(SQLiteDatabase newDb) {
			if (newDb != null)
				Toast.makeText(BackupActivity.this, "Backup restored.", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(BackupActivity.this, "Error restoring Backup.", Toast.LENGTH_LONG).show();

			Intent splashIntent = new Intent(BackupActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(splashIntent);
		}
	}
}
