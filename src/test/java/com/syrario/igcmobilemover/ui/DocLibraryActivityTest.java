/*
 * Tests the document library screen reached from the customer list menu, against a LocalServer
 * started before the test and stopped after it. A document added by name and URL is expected to
 * download into a file with the same bytes as the stub copy. After the file is deleted, the
 * refresh button must fetch it again. Clicking the row starts the report preview with the file's
 * path. E-mailing a checked row sends a zip from the external cache through the app's file
 * provider. Last, pointing the entry at a URL that has no document makes a click show an error
 * instead of opening anything.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.StartProgram;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.Wait;
import com.syrario.igcmobilemover.dataaccess.survey.DocumentLibraryDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.DocLibraryEntry;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * The document library opened from the customer list: a reference document added by its URL
 * is downloaded, refreshed, opened in the report preview and e-mailed zipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class DocLibraryActivityTest {
	/**
	 * The URL typed into the add dialog; later its name part is swapped to build a URL with no
	 * document behind it.
	 */
	private static final String URL = "http://docs.example/library/GypsyMothChecklist.pdf";
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		server = LocalServer.startForApp();
		StartProgram.connectWifi();
	}

	@After
	public void tearDown() {
		// Stops the server started in setUp after each test.
		server.stop();
	}

	@Test
	public void documentIsAddedRefreshedViewedAndEmailed() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestDatabases.survey(context);
		// Both databases are created, but the handles are not kept; later reads use
		// MMDatabaseHelper.getSurveyDb.
		TestDatabases.pricing(context);
		// The stub file's bytes, read relative to the working directory; every downloaded copy
		// must match them.
		byte[] served = Files.readAllBytes(new File("stubs/localserver/data/library/GypsyMothChecklist.pdf").toPath());

		PVOCustomerListActivity customers = Robolectric.buildActivity(PVOCustomerListActivity.class).setup().get();
		shadowOf(customers).clickMenuItem(R.id.CustomerListMenuDocLibrary);
		Intent intent = shadowOf(customers).getNextStartedActivity();
		DocLibraryActivity screen = Robolectric.buildActivity(DocLibraryActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.DocLibraryReferenceListView);

		shadowOf(screen).clickMenuItem(R.id.DocLibraryAdd);
		AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.AddDocumentNameEditText)).setText("Gypsy Moth Checklist");
		((EditText) add.findViewById(R.id.AddDocumentURLEditText)).setText(URL);
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The adapter is null until the first load, so the wait checks for null before counting
		// rows.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		List<DocLibraryEntry> saved = DocumentLibraryDao.getDocLibraryEntries(MMDatabaseHelper.getSurveyDb(), 0, -1);
		assertEquals("Gypsy Moth Checklist", saved.get(0).getDocName());
		assertEquals(URL, saved.get(0).getDocURL());
		File file = new File(saved.get(0).getDocPath());
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));

		// Deleting the local copy makes the refresh download it again.
		file.delete();
		screen.findViewById(R.id.DocLibraryRefreshButton).performClick();
		Wait.until(file::exists);
		// The wait checks for the full length as well as existence, because the file can appear
		// before it is completely written.
		Wait.until(() -> file.length() == served.length);

		shadowOf(list).performItemClick(0);
		Intent preview = shadowOf(screen).getNextStartedActivity();
		assertEquals(PVOReportPreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The preview receives the local file path through its bundle settings.
		assertEquals(file.getPath(), new PVOBundleSettings(preview).getDocLibraryPath());

		// Checking the row's box selects the document that the e-mail action sends.
		list.getAdapter().getView(0, null, list).findViewById(R.id.DocumentCheckBox).performClick();
		shadowOf(screen).clickMenuItem(R.id.DocLibraryEmail);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent email = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(screen.getPackageName() + ".provider", attachment.getAuthority());
		// The attachment's last path segment names the zip inside the external cache directory.
		try (ZipFile zip = new ZipFile(new File(screen.getExternalCacheDir(), attachment.getLastPathSegment()))) {
			assertEquals(1, zip.size());
			assertArrayEquals(served, zip.getInputStream(zip.entries().nextElement()).readAllBytes());
		}

		// a document that the server no longer has is reported, not opened
		((DocLibraryEntry) list.getAdapter().getItem(0)).setDocURL(URL.replace("GypsyMoth", "Missing"));
		file.delete();
		shadowOf(list).performItemClick(0);
		Wait.until(() -> String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage()).startsWith("An error occurred"));
		// After the error, no activity was started.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
