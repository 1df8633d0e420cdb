/*
 * Drives the PVO screens of one interstate customer end to end under Robolectric, using the shared
 * PVOScreens helpers that open activities from started intents, answer dialogs and pass results
 * back. The first test signs the inventory report, checks the stored signature file and the
 * completed inventory, uploads the signed documents to a local server, and then records the
 * driver's own signature. The second fills two dynamic report sections, checks that the entered
 * values reach the customer XML, and draws a report offline into a PDF that is handed to a viewer.
 */
package com.syrario.igcmobilemover.ui;

import static com.syrario.igcmobilemover.ui.PVOScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.CustomerXML;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;

import java.io.File;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Signatures and the dynamic report sections, from the customer's PVO action list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class PVOSignatureAndReportJobsTest {
	/**
	 * Id of the customer created in setUp; both tests start from its action list.
	 */
	private long customerId;

	@Before
	public void setUp() {
		databases();
		// interstate (pricing mode 0): a signature marks the customer's data for upload
		customerId = customer("Lee", (short) 0);
	}

	@Test
	public void customerSignsTheInventoryReportAndTheDriverSignsOnce() throws Exception {
		PVOActionSelectActivity actions = actions(customerId);
		// the servers out of reach: the report's offline options; signing completes the inventory
		assertNull(nav(actions, "Inventory Report"));
		choose("Sign Report");
		tap("Complete");
		SignatureActivity customerSignature = open(SignatureActivity.class, next(actions));
		// The bundle tells the signature screen which signature it records, and the same type id
		// reads the saved signature back for this customer below.
		assertEquals(PVONavItemsUtil.PVO_SIGNATURE_TYPE_ORG_INVENTORY, new PVOBundleSettings(customerSignature.getIntent()).getSignaturetID());
		signAndSave(customerSignature);
		returnResult(customerSignature);
		PVOSignatures signed = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVONavItemsUtil.PVO_SIGNATURE_TYPE_ORG_INVENTORY, customerId);
		// A non-empty file at the stored path shows that the signature image itself was written.
		assertTrue(new File(signed.getFileName()).length() > 0);
		assertTrue(BusinessRulesPVO.getPVOInventoryData(customerId).getInventoryCompleted());

		// The signed report waits for upload; it goes to the sync service, then the customer's record
		LocalServer server = LocalServer.startForApp();
		// The finally block stops the local server even when an assertion fails, so it is not left
		// running.
		try {
			assertNull(nav(actions, "Upload Origin Documents"));
			assertTrue(shown().contains("Save/Upload Documents"));
			yes();
			await("documents sent", () -> shown().contains("Record uploaded"));
			// The uploaded document must be an inventory document for order ORD-Lee, and the order
			// sent with it must carry the customer's last name.
			assertTrue(server.sync().documents().stream().anyMatch(d -> d.order.equals("ORD-Lee") && d.type == PVONavItemsUtil.INVENTORY));
			assertTrue(server.sync().order("ORD-Lee").contains("<last_name>Lee</last_name>"));
			// A second upload attempt finds nothing pending, which shows that the first one took
			// the signed report off the device's list.
			assertNull(nav(actions, "Upload Origin Documents"));
			assertTrue(shown().contains("No Documents"));
		} finally {
			server.stop();
		}

		// the driver's signature, from the driver screen, serves every customer
		PVODriverInfoActivity driver = open(PVODriverInfoActivity.class, new Intent(actions, PVODriverInfoActivity.class));
		driver.findViewById(R.id.pvoDriverEnterDriverSignature).performClick();
		SignatureActivity driverSignature = open(SignatureActivity.class, next(driver));
		signAndSave(driverSignature);
		// The driver signature is read back without a customer id, unlike the customer signature
		// above.
		assertTrue(new File(BusinessRulesPVO.getDriverSignature().getFileName()).length() > 0);
	}

	@Test
	public void reportSectionsTakeTheirEntriesIntoTheReportDataAndReportsAreDrawnOffline() throws Exception {
		PVOActionSelectActivity actions = actions(customerId);
		PVODynamicReportSectionActivity sections = open(PVODynamicReportSectionActivity.class, nav(actions, "ASPOD Origin Details"));
		clickRow(sections, R.id.dynamic_listview, 0);
		PVODynamicReportDetailActivity shipment = open(PVODynamicReportDetailActivity.class, next(sections));
		LinearLayout rows = shipment.findViewById(R.id.LocationItems);
		rows.getChildAt(0).findViewById(R.id.dynamic_report_button).performClick();
		Intent picker = next(shipment);
		assertEquals(DateTimePickerActivity.class.getName(), picker.getComponent().getClassName());
		// The picker answers through the SelectedDate extra, and the XML check below only requires
		// that a date_value exists, not any particular date.
		answer(shipment, picker, Activity.RESULT_OK, new Intent().putExtra("SelectedDate", 1750000000000L));
		((ToggleButton) rows.getChildAt(2).findViewById(R.id.dynamic_report_togglebutton_button)).setChecked(true);
		rows.getChildAt(3).findViewById(R.id.dynamic_report_button).performClick();
		choose("Elevator");
		back(shipment);

		// The section list is resumed before its second row is clicked, as it would be on
		// returning from the detail screen.
		resume(sections);
		clickRow(sections, R.id.dynamic_listview, 1);
		PVODynamicReportDetailActivity labor = open(PVODynamicReportDetailActivity.class, next(sections));
		rows = labor.findViewById(R.id.LocationItems);
		((EditText) rows.getChildAt(0).findViewById(R.id.dynamic_report_textbox_edit_text)).setText("3");
		((EditText) rows.getChildAt(1).findViewById(R.id.dynamic_report_textbox_edit_text)).setText("2.5");
		rows.getChildAt(2).findViewById(R.id.dynamic_report_button).performClick();
		Intent notes = next(labor);
		assertEquals(NotesActivity.class.getName(), notes.getComponent().getClassName());
		answer(labor, notes, Activity.RESULT_OK, new Intent().putExtra("Notes", "Long carry"));
		// Opening the notes again and cancelling must keep the earlier text, because the XML check
		// still expects Long carry.
		rows.getChildAt(2).findViewById(R.id.dynamic_report_button).performClick();
		answer(labor, next(labor), Activity.RESULT_CANCELED, null);
		back(labor);

		// the entries go out with the customer's data, which the report service fills the report from
		String xml = CustomerXML.customerToXML(MMDatabaseHelper.getSurveyDb(), customerId, labor, false);
		// Whitespace between tags is removed first, so "<a>\n  <b>" becomes "<a><b>" and the match
		// does not depend on indentation. Entry id 1 appears in both sections: once with a date
		// and once as int_value 3. The 2.5 is expected as a four-decimal double_value, 2.5000.
		for (String entry : new String[] { "entry_id=\"1\"><date_value>", "entry_id=\"5\"><int_value>1</int_value>",
				"entry_id=\"6\"><text_value>Elevator</text_value>", "entry_id=\"1\"><int_value>3</int_value>",
				"entry_id=\"2\"><double_value>2.5000</double_value>", "entry_id=\"3\"><text_value>Long carry</text_value>" })
			assertTrue(entry, xml.replaceAll(">\\s+<", "><").contains(entry));

		// with the servers out of reach a report is drawn on the device and handed to a PDF viewer
		resume(actions);
		// Offline, nav starts no screen, and Continue followed by Preview Report has the report
		// drawn on the device.
		assertNull(nav(actions, "Delivery Report"));
		tap("Continue");
		choose("Preview Report");
		// Drawing finishes after the tap, so the test waits until an activity start is pending
		// before reading it.
		await("report drawn", () -> shadowOf(actions).peekNextStartedActivity() != null);
		Intent viewer = next(actions);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// A non-empty file at reportLocation shows that the PDF itself was produced, not only the
		// viewer intent.
		assertTrue(new File(PVOReportPreviewActivity.reportLocation).length() > 0);
	}
}
