/*
 * Opens the report preview screen from intents the PVO action list builds, with a LocalServer
 * started for the app, and checks the PDF written to PVOReportPreviewActivity.reportLocation and
 * the pages the PDF reader view shows. Background AsyncTasks are run inline on the caller, so
 * drawing and e-mailing finish by the time the main looper is idled. The offline test stops the
 * server to make the preview draw the report itself, then starts a new one to send the e-mail. The
 * last test calls PrintReportAdapter.emailReportPDFs directly.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.PrintReportAdapter;
import com.syrario.igcmobilemover.businesslogic.ReportOptionXML;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.ui.utils.NavButton;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import localserver.LocalServer;
import localserver.ReportService;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * A report opened from the customer's action list: drawn on the device while the servers cannot be
 * reached, shown, signed (and drawn again), and e-mailed through the report service once they can.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class PVOReportPreviewActivityTest {
	/**
	 * The Robolectric application, used as the context for intents and the databases.
	 */
	private Application app;
	/**
	 * Reassigned when a test starts a new server, so tearDown stops the one currently running.
	 */
	private LocalServer server;
	private long customerId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Runs each AsyncTask on the calling thread, so the preview's drawing is done before setup
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Started before each test so the report services answer unless a test stops it.
		server = LocalServer.startForApp();
		// The customer below is saved into this survey database; pricing is built beside it.
		SQLiteDatabase db = TestDatabases.survey(app);
		TestDatabases.pricing(app);
		Customer customer = new Customer();
		customer.setFirstName("Ann");
		customer.setLastName("Lee");
		// The inventory report e-mail is expected to go to this address.
		customer.setEmail("ann@example.com");
		// The bill of lading data carries this order number as its shipment number.
		customer.setOrderNumber("410101");
		// Pricing mode 1, local.
		customer.setPricingMode((short) 1);
		customerId = BusinessRules.saveNewCustomer(db, customer, new CustomerSync());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The intent the action list's "Inventory Report" button starts. */
	private Intent inventoryReportFromActionList() {
		Intent toActions = new PVOBundleSettings(new Intent(app, PVOActionSelectActivity.class)).setCustomerID(customerId).setCustomerName("Ann Lee").getIntent();
		PVOActionSelectActivity actions = Robolectric.buildActivity(PVOActionSelectActivity.class, toActions).setup().get();
		RecyclerView buttons = actions.findViewById(R.id.pvoActionSelectRecyclerView);
		// Measuring and laying out the list makes the RecyclerView create its child views; without
		// a layout getChildCount returns 0. The tall height lets every button be laid out.
		buttons.measure(0, 0);
		buttons.layout(0, 0, 1080, 20000);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View child = buttons.getChildAt(i);
			// Report type id 1 marks the inventory report button.
			if (child instanceof NavButton && ((NavButton) child).getNavItem().getReportTypeId() == 1) {
				child.performClick();
				// Runs the work the click posted, so the started activity is recorded before it is
				// read.
				shadowOf(Looper.getMainLooper()).idle();
				return shadowOf(actions).getNextStartedActivity();
			}
		}
		// Reached when no laid-out child is a nav button for report type 1.
		throw new AssertionError("no inventory report button");
	}

	@Test
	public void inventoryReportOnlineIsPrintedFromTheReportBundlePage() throws Exception {
		PVOReportPreviewActivity preview = Robolectric.buildActivity(PVOReportPreviewActivity.class, inventoryReportFromActionList()).setup().get();
		// Lets the preview finish drawing and load the PDF into its reader.
		shadowOf(Looper.getMainLooper()).idle();
		// the bundle's page, printed by the WebView (the renderer stand-in writes the page's text)
		try (PDDocument pdf = Loader.loadPDF(new File(PVOReportPreviewActivity.reportLocation))) {
			assertEquals("Report", new PDFTextStripper().getText(pdf).trim());
		}
		// The reader's first child holds the page views, and at least one must exist.
		ViewGroup pages = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.reportPreviewPDFReader)).getChildAt(0);
		assertTrue(pages.getChildCount() > 0);
	}

	@Test
	public void originBillOfLadingIsPreviewedWithTheShipmentDetailOfTheOrder() throws Exception {
		// the data file the report page reads, as written (the preview deletes its folder once shown)
		StringBuilder pageData = new StringBuilder();
		// Replaces setUp's executor. After each task runs, the text of every .xml file in each
		// folder under the generate location is collected before the preview deletes it. listFiles
		// returns null when the location does not exist, hence the empty array.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			task.run();
			File[] folders = new File(MMApplication.Reports_Generate_Location).listFiles();
			for (File folder : folders == null ? new File[0] : folders)
				for (File data : folder.listFiles((dir, name) -> name.endsWith(".xml")))
					try {
						pageData.append(Files.readString(data.toPath()));
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
		});
		// nav binds each action list button through the adapter and clicks the one whose text
		// matches.
		Intent toPreview = PVOScreens.nav(PVOScreens.actions(customerId), "Origin Bill of Lading");
		PVOReportPreviewActivity preview = Robolectric.buildActivity(PVOReportPreviewActivity.class, toPreview).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The data must hold the order number as the shipment number plus the shipper and
		// destination elements. indexOf > 0 also rules out a match at index 0, and the collected
		// data is the failure message.
		assertTrue(pageData.toString(), pageData.indexOf("<a:ShipmentNumber>410101</a:ShipmentNumber>") > 0
				&& pageData.indexOf("<a:Shipper>Dana Whitfield</a:Shipper>") > 0 && pageData.indexOf("<a:Destination>Charleston SC</a:Destination>") > 0);
		ViewGroup pages = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.reportPreviewPDFReader)).getChildAt(0);
		assertTrue(pages.getChildCount() > 0);
	}

	@Test
	public void originBillOfLadingOpensForAnOrderNumberShorterThanSix() {
		Customer customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customerId);
		// A five-digit order number must still let the preview show pages.
		customer.setOrderNumber("41010");
		BusinessRules.updateCustomer(MMDatabaseHelper.getSurveyDb(), customer);
		Intent toPreview = PVOScreens.nav(PVOScreens.actions(customerId), "Origin Bill of Lading");
		PVOReportPreviewActivity preview = Robolectric.buildActivity(PVOReportPreviewActivity.class, toPreview).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pages = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.reportPreviewPDFReader)).getChildAt(0);
		assertTrue(pages.getChildCount() > 0);
	}

	@Test
	public void inventoryReportDrawnOfflineIsShownSignedAndEmailedToTheCustomer() throws Exception {
		Intent toPreview = inventoryReportFromActionList();
		// Inventory reports start the preview screen itself.
		assertEquals(PVOReportPreviewActivity.class.getName(), toPreview.getComponent().getClassName());

		server.stop(); // the servers are out of reach: the in-tree PDF writer draws the report
		PVOReportPreviewActivity preview = Robolectric.buildActivity(PVOReportPreviewActivity.class, toPreview).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Inventory Report", preview.getTitle().toString());
		// Decoding with ISO_8859_1 maps each byte to one character, so the header can be checked
		// as text.
		byte[] pdf = Files.readAllBytes(new File(PVOReportPreviewActivity.reportLocation).toPath());
		assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
		ViewGroup pages = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.reportPreviewPDFReader)).getChildAt(0);
		assertTrue(pages.getChildCount() > 0);

		// signing goes to the report's signature, and the report is drawn again on return
		shadowOf(preview).clickMenuItem(R.id.reportPreviewSign);
		// Signing starts the signature screen for a result.
		ShadowActivity.IntentForResult signing = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(SignatureActivity.class.getName(), signing.intent.getComponent().getClassName());
		// The signature asked for is the first signature id of the report's nav item.
		assertEquals(new PVOBundleSettings(toPreview).getPVONavItem().getSignatureIds()[0],
				new PVOBundleSettings(signing.intent).getSignaturetID());
		// Deleting the report first means the exists check proves it was drawn again after the
		// signature returned.
		File report = new File(PVOReportPreviewActivity.reportLocation);
		assertTrue(report.delete());
		// A RESULT_OK from the signature screen makes the preview redraw the report.
		shadowOf(preview).receiveResult(signing.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(report.exists());

		// A new server makes the report service reachable again and records what it is sent.
		server = LocalServer.startForApp();
		shadowOf(preview).clickMenuItem(R.id.reportPreviewEmail);
		shadowOf(Looper.getMainLooper()).idle();
		List<ReportService.Email> emails = server.reports().emails();
		// One e-mail to the customer's address with one attachment.
		assertEquals(1, emails.size());
		assertEquals("ann@example.com", emails.get(0).recipients.get(0));
		assertEquals(1, emails.get(0).attachments.size());
	}

	@Test
	public void twoPdfsAreEmailedInOneZipUnderTheSubjectAsTyped() {
		// The same PDF is passed twice.
		String pdf = "stubs/localserver/data/library/RiderToInventory.pdf";
		// Two PDF paths, a customer XML, sender and recipient addresses as XML, a subject and a
		// body are passed to the e-mail call.
		PrintReportAdapter.EmailReportPdfsResult result = PrintReportAdapter.emailReportPDFs(null, "<Customer/>",
				ReportOptionXML.emailsToXML("Pat", "pat@mover.example", "Ann Lee", "ann@example.com", app), "Lee & Sons", "Attached",
				Arrays.asList(pdf, pdf), null);
		// The call's result text is the failure message.
		assertTrue(result.result(), result.success());
		// The service records two attachment names, the second numbered 2.
		assertEquals(Arrays.asList("report.pdf", "report2.pdf"), server.reports().emails().get(0).attachments);
		// The subject arrives as typed, ampersand included.
		assertEquals("Lee & Sons", server.reports().emails().get(0).subject);
	}
}
