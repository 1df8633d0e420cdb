/*
 * Exercises the backup screen and the classes that feed it: making a zip of Survey.db, CRT.db and
 * both signature folders, e-mailing it, restoring it and deleting it. The tests also cover
 * restoring a zip received through a VIEW intent, the automatic backup the customer list runs when
 * it is due, and the retention and schedule rules. Each test starts from fresh databases, mounted
 * external storage with free space registered, and an emptied FileProvider cache. Backups are read
 * straight from the backup directory on disk. Work that runs off the main thread is awaited with
 * Wait.until.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Time;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.bridalor.crt.utils.CRTUtils;
import androidx.core.content.FileProvider;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.Wait;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.survey.AutoBackupSchedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Backups of the survey and report databases and the signatures, made, e-mailed, restored and
 * deleted on the backup screen; a backup zip handed in by a VIEW intent restored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class BackupActivityTest {
	/**
	 * The application context; preferences, file paths and databases are all reached through it.
	 */
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// FileProvider keeps its roots in a static cache; each test has new directories.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		TestDatabases.survey(context);
		TestDatabases.pricing(context);
		// External storage is reported as mounted with a million free blocks, so a space check on
		// the app's external files folder finds room.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(context.getExternalFilesDir(null), 1000000, 1000000, 1000000);
	}

	/**
	 * Saves a customer named Ann with the given last name through the business rules and returns
	 * the new customer id.
	 */
	private long customer(String lastName) {
		Customer customer = new Customer();
		customer.setFirstName("Ann");
		customer.setLastName(lastName);
		return BusinessRules.saveNewCustomer(MMDatabaseHelper.getSurveyDb(), customer, new CustomerSync());
	}

	/**
	 * The most recently shown dialog; each step that opens one reads it here.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * File.list() gives null when the backup directory does not exist yet, so that case becomes an
	 * empty array.
	 */
	private static String[] backups() {
		String[] names = new File(MMApplication.Backup_Location).list();
		return names == null ? new String[0] : names;
	}

	@Test
	public void backupIsMadeEmailedRestoredAndDeleted() throws Exception {
		long id = customer("Lee");
		// One file in the app's signature folder and one in the CRT signature folder, so the zip
		// must carry both under signatures/.
		new File(MMApplication.signaturePath).mkdirs();
		Files.write(new File(MMApplication.signaturePath, "1.png").toPath(), new byte[] { 1 });
		new File(CRTUtils.getCRTSignaturesLocation(context)).mkdirs();
		Files.write(new File(CRTUtils.getCRTSignaturesLocation(context), "r7.png").toPath(), new byte[] { 2 });

		BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
		shadowOf(screen).clickMenuItem(R.id.ActionBarCreateBackup);
		// The negative button of the create dialog is the choice this test takes. Success is then
		// known only from the toast, which is why the test waits for it.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Wait.until(() -> "Backup successful.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backups().length);
		List<String> entries = new ArrayList<>();
		try (ZipFile zip = new ZipFile(MMApplication.Backup_Location + backups()[0])) {
			for (ZipEntry entry : Collections.list(zip.entries())) entries.add(entry.getName());
		}
		assertTrue(entries.toString(), entries.containsAll(List.of("Survey.db", "CRT.db", "signatures/1.png", "signatures/r7.png")));
		ListView list = screen.findViewById(android.R.id.list);
		// The screen's list shows the new backup as its only row.
		assertEquals(1, list.getAdapter().getCount());

		// An e-mail password is stored so the test can check that it never appears in the message
		// body.
		context.getSharedPreferences(MMApplication.Preferences_Location, 0).edit()
				.putString(context.getString(R.string.emailsettings_password), "mail-secret").commit();
		shadowOf(list).performItemClick(0);
		// Item 1 of the row's option list is e-mail. The activity started is a chooser that wraps
		// the send intent in EXTRA_INTENT.
		shadowOf(dialog()).clickOnItem(1);
		Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The body states only that a password is set, shown as <SET>, never its value.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Password: <SET>"));
		assertFalse(email.getStringExtra(Intent.EXTRA_TEXT).contains("mail-secret"));
		Uri attached = email.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.bridalor.qpd.northamerican.provider", attached.getAuthority());
		// The attachment is a FileProvider content URI whose path ends in the backups folder and
		// the zip's name.
		assertTrue(attached.getPath(), attached.getPath().endsWith("/backups/" + backups()[0]));

		// The customer is deleted first, so finding it again proves the restore put the old
		// Survey.db back.
		BusinessRules.deleteCustomer(context, id);
		shadowOf(list).performItemClick(0);
		// Item 0 is restore. It restarts the app through SplashActivity.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Lee", CustomerDao.getCustomer(MMDatabaseHelper.getSurveyDb(), id).getLastName());

		// The context menu is called directly with item id 1 and list position 0, the only backup.
		// The subclass supplies the menu info the activity reads for the position.
		screen.onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		// Confirming deletes the file in the background. The test waits until the folder is empty,
		// then checks that the adapter has been refreshed to zero rows.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> backups().length == 0);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void backupZipHandedInByViewIntentIsRestored() throws Exception {
		long id = customer("Lee");
		// Makes a real backup zip, reads its bytes and deletes both the file and the customer. The
		// only copy of the customer left is the one inside the handed-in bytes.
		BusinessRules.backupSurveyDatabase(MMDatabaseHelper.getSurveyDb(), context, false);
		File made = new File(MMApplication.Backup_Location + backups()[0]);
		byte[] zip = Files.readAllBytes(made.toPath());
		made.delete();
		BusinessRules.deleteCustomer(context, id);

		Uri attachment = Uri.parse("content://mail.example/attachments/backup.zip");
		// The resolver serves those bytes for this content URI, the way a mail app would hand out
		// an attachment.
		shadowOf(context.getContentResolver()).registerInputStream(attachment, new ByteArrayInputStream(zip));
		ImportBackupActivity importer = Robolectric.buildActivity(ImportBackupActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(attachment, "application/zip")).setup().get();
		// A one-element array lets the lambda store the started intent, since a lambda can assign
		// only to effectively final captures.
		Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(importer).getNextStartedActivity()) != null);
		assertEquals(BackupActivity.class.getName(), next[0].getComponent().getClassName());

		BackupActivity screen = Robolectric.buildActivity(BackupActivity.class, next[0]).setup().get();
		// The backup screen opened with the importer's intent asks to restore; confirming restores
		// and restarts through the splash.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] splash = new Intent[1];
		Wait.until(() -> (splash[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(SplashActivity.class.getName(), splash[0].getComponent().getClassName());
		assertEquals("Backup restored.", ShadowToast.getTextOfLatestToast());
		assertEquals("Lee", CustomerDao.getCustomer(MMDatabaseHelper.getSurveyDb(), id).getLastName());
	}

	@Test
	public void automaticBackupRunsOnTheCustomerListWhenDue() throws Exception {
		customer("Lee");
		ActivityController<AutoBackupScheduleActivity> settings = Robolectric.buildActivity(AutoBackupScheduleActivity.class).setup();
		AutoBackupScheduleActivity screen = settings.get();
		((EditText) screen.findViewById(R.id.etBackupsToRetain)).setText("5");
		((NumberPicker) screen.findViewById(R.id.autoBackupTimeUnits)).setValue(0);
		((NumberPicker) screen.findViewById(R.id.npAutoBackupTime)).setValue(30);
		settings.pause();
		AutoBackupSchedule schedule = BusinessRules.getAutoBackupSchedule(context);
		assertEquals(30 * 60000L, schedule.getBackupFrequency());
		assertEquals(5, schedule.getNumBackupsToRetain());

		// The customer list reads the time as the app's Time does (Robolectric's clock here).
		Time now = new Time();
		now.setToNow();
		// The last backup 29 minutes ago is under the 30-minute frequency, so opening the customer
		// list makes nothing.
		schedule.setLastBackup(now.toMillis(false) - 29 * 60000L);
		BusinessRules.saveAutoBackupSchedule(MMDatabaseHelper.getSurveyDb(), schedule);
		Robolectric.buildActivity(PVOCustomerListActivity.class).setup();
		assertEquals(0, backups().length);
		// 31 minutes ago is past due, so the next customer list opening makes one backup and moves
		// the last-backup time past now.
		schedule.setLastBackup(now.toMillis(false) - 31 * 60000L);
		BusinessRules.saveAutoBackupSchedule(MMDatabaseHelper.getSurveyDb(), schedule);
		Robolectric.buildActivity(PVOCustomerListActivity.class).setup();
		assertEquals(1, backups().length);
		assertTrue(BusinessRules.getAutoBackupSchedule(context).getLastBackup().toMillis(false) > now.toMillis(false));
	}

	/** Retention keeps the newest backups; an interval is shown back in the largest unit it fits. */
	@Test
	public void retentionAndScheduleRules() throws Exception {
		AutoBackupSchedule schedule = BusinessRules.getAutoBackupSchedule(context);
		// With 2 kept, three backups leave only the second and third. The one-second sleeps keep
		// the three made at different times.
		schedule.setNumBackupsToRetain(2);
		BusinessRules.saveAutoBackupSchedule(MMDatabaseHelper.getSurveyDb(), schedule);
		List<String> made = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			BusinessRules.backupSurveyDatabase(MMDatabaseHelper.getSurveyDb(), context, false);
			// Names are collected in the order they first appear, so made.get(0) is the oldest.
			for (String name : backups()) if (!made.contains(name)) made.add(name);
			Thread.sleep(1100);
		}
		assertEquals(3, made.size());
		assertEquals(Set.of(made.get(1), made.get(2)), Set.of(backups()));

		// Each case gives frequency in ms, expected picker value and expected unit index. For
		// example, 2 × 3,600,000 ms is shown as 2 in unit 1, and 3 days as 3 in unit 2.
		long[][] cases = { { 45 * 60000L, 45, 0 }, { 2 * 3600000L, 2, 1 }, { 3 * 86400000L, 3, 2 } };
		for (long[] c : cases) {
			schedule.setBackupFrequency(c[0]);
			BusinessRules.saveAutoBackupSchedule(MMDatabaseHelper.getSurveyDb(), schedule);
			ActivityController<AutoBackupScheduleActivity> settings = Robolectric.buildActivity(AutoBackupScheduleActivity.class).setup();
			assertEquals(c[1], ((NumberPicker) settings.get().findViewById(R.id.npAutoBackupTime)).getValue());
			assertEquals(c[2], ((NumberPicker) settings.get().findViewById(R.id.autoBackupTimeUnits)).getValue());
			// Pausing saves the pickers back, and the frequency must come out unchanged.
			settings.pause();
			assertEquals(c[0], BusinessRules.getAutoBackupSchedule(context).getBackupFrequency());
		}
	}
}
