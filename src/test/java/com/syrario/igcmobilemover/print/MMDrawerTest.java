/*
 * Runs the offline inventory report end to end and checks both the text and the byte structure of
 * the PDF it writes. The test saves a customer, a residence load and one inventory item through
 * the business rules. It then draws the report into a PDFWriter and opens the file the drawer
 * writes at the report preview's location. PDFBox checks the page count and the extracted text. A
 * raw scan of the file then checks that the cross-reference offsets are exact.
 */
package com.syrario.igcmobilemover.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.ui.PVOReportPreviewActivity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The offline inventory report, drawn as the report menu's DisconnectedReportGenerator draws it,
 * is a PDF file a reader opens, with the customer and the inventoried item in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class MMDrawerTest {

	@Test
	public void inventoryReportIsAReadablePdf() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Both test databases are prepared because the report reads the survey data and the
		// catalogue data the item's name comes from.
		SQLiteDatabase db = TestDatabases.survey(context);
		TestDatabases.pricing(context);
		Customer customer = new Customer();
		customer.setFirstName("Ann");
		customer.setLastName("Lee");
		customer.setOrderNumber("ORD-77");
		// The returned id links the load to the customer; the report is drawn for this id.
		long customerId = BusinessRules.saveNewCustomer(db, customer, new CustomerSync());
		PVOLoad load = new PVOLoad();
		load.setCustomerId(customerId);
		load.setPvoLocationId(PVOLoad.LOCATION_TYPE_RESIDENCE);
		// save() must succeed, or the load has no id for the item to reference.
		assertTrue(load.save());
		PVOInventoryItem item = new PVOInventoryItem();
		item.setPVOLoadID(load.getId());
		item.setRoomID(1);
		item.setItemID(1);
		item.setItemNumber("001");
		item.setQuantity(1);
		BusinessRulesPVO.savePVOInventoryItem(item);

		PDFWriter writer = new PDFWriter(595, 842);
		// The report goes to the file named by PVOReportPreviewActivity.reportLocation, not into
		// the writer's caller, so the test reads that path back.
		new MMDrawer(context, customerId, false).generateInventoryReport(writer);

		File file = new File(PVOReportPreviewActivity.reportLocation);
		try (PDDocument pdf = Loader.loadPDF(file)) {
			// The file must hold exactly as many pages as the writer built.
			assertEquals(writer.getPages().getNumPages(), pdf.getNumberOfPages());
			String text = new PDFTextStripper().getText(pdf);
			// The whole extracted text is the failure message, so a missing word can be seen in
			// context.
			assertTrue(text, text.contains("ORD-77") && text.contains("Lee") && text.contains("Sofa"));
		}
		// The reader above would rebuild a broken cross-reference table, so its offsets are checked
		// here: startxref points at the table, and each entry at its object.
		String raw = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		String[] xref = raw.substring(Integer.parseInt(raw.substring(raw.lastIndexOf("startxref") + 10).split("\n")[0])).split("\n");
		assertEquals("xref", xref[0]);
		// xref[1] is the subsection header "0 N", so N entries follow. xref[2] is the entry for
		// object 0 and is skipped. For each object i from 1 to N-1, the first ten digits of line
		// i+2 must be the byte where "i 0 obj" starts.
		for (int i = 1; i < Integer.parseInt(xref[1].split(" ")[1]); i++) {
			assertTrue(raw.startsWith(i + " 0 obj", Integer.parseInt(xref[i + 2].substring(0, 10))));
		}
	}
}
