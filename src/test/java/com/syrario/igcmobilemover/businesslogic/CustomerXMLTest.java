/*
 * Builds a full order in Survey.db through BusinessRules and the DAOs, writes it with
 * CustomerXML.customerToXML, parses that string back with getCustomerFromXML under a new order
 * number, and checks each part again under the new customer's id. The second test passes a
 * hand-written inventory document through getPVOReceiveFromXML and checks the item count and
 * weights. Both tests run under Robolectric with MMApplication. The first needs Survey.db and
 * Pricing.db built by TestDatabases before any DAO is called.
 */
package com.syrario.igcmobilemover.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReportNotesDao;
import com.syrario.igcmobilemover.dataaccess.survey.AgentDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerNoteDao;
import com.syrario.igcmobilemover.dataaccess.survey.LocationDao;
import com.syrario.igcmobilemover.datamodel.Agent;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerNote;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.pvo.PVOReportNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.util.List;

/**
 * An order written as the upload XML reads back, as the download reads an order, into a new
 * customer with the same details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class CustomerXMLTest {

	@Test
	public void orderWrittenToXmlReadsBackAsTheSameOrder() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Survey.db is rebuilt from its scripts and every update on each run, so the ids and rows
		// below start from a new install.
		SQLiteDatabase db = TestDatabases.survey(context);
		TestDatabases.pricing(context);

		Customer customer = new Customer();
		customer.setFirstName("Ann");
		customer.setLastName("O'Hara");
		customer.setEmail("ann@example.com");
		customer.setPricingMode((short) 1);
		customer.setWeight(5000);
		// saveNewCustomer returns the new customer's id. It also leaves an origin row of location
		// type 1, which the next line reads back and edits rather than creating one.
		long id = BusinessRules.saveNewCustomer(db, customer, new CustomerSync());

		Location origin = LocationDao.getLocation(db, id, 1);
		// The ampersand here, the apostrophe in the last name and the angle brackets in the note
		// all have to be escaped in XML. The checks below expect each one back unchanged.
		origin.setAddress1("1 Elm St & Co");
		origin.setCity("Springfield");
		origin.setZip("62701");
		LocationDao.saveLocation(db, origin);
		// An extra stop of type 2 with sequence 1 is later read back as the first entry of
		// getExtraStops for type 2.
		Location extraStop = new Location();
		extraStop.setCustomerId(id);
		extraStop.setLocationType((short) 2);
		extraStop.setSequenceNo(1);
		extraStop.setAddress1("9 Side Rd");
		LocationDao.saveLocation(db, extraStop);

		CustomerNote note = new CustomerNote();
		note.setCustomerId(id);
		note.setNote("Piano <upstairs>");
		CustomerNoteDao.saveCustomerNote(db, note);
		Agent agent = new Agent();
		agent.setCustomerId(id);
		agent.setAgentType(1);
		agent.setCode("OA1");
		agent.setName("Origin Movers");
		AgentDao.saveAgent(db, agent);
		PVOReportNote reportNote = new PVOReportNote();
		reportNote.setCustomerId(id);
		reportNote.setReportNoteType(1);
		reportNote.setNote("Back door");
		PVOReportNotesDao.saveCustomerNote(db, reportNote);

		// The XML goes through a StringReader and SyncUtilMethods' pull parser, so the same
		// reading path parses what the upload wrote.
		String xml = CustomerXML.customerToXML(db, id, context, false);
		// "COPY-1" becomes the new customer's order number, as the check on getOrderNumber below
		// shows.
		Customer copy = CustomerXML.getCustomerFromXML(db, SyncUtilMethods.getXPPFromInputStream(new StringReader(xml)),
				context, "", "COPY-1", "survey_upload", false, false);

		long copyId = copy.getCustomerId();
		// The parsed order is stored as a new customer. Every later read uses copyId, so no value
		// can pass by coming from the source rows.
		assertNotEquals(id, copyId);
		Customer read = CustomerDao.getCustomer(db, copyId);
		// getFullName puts the last name first, then a comma and the first name.
		assertEquals("O'Hara, Ann", read.getFullName());
		assertEquals("ann@example.com", read.getEmail());
		assertEquals("COPY-1", read.getOrderNumber());
		assertEquals(1, read.getPricingMode());
		// getWeight returns a boxed Integer, so the expected value is boxed to match.
		assertEquals(Integer.valueOf(5000), read.getWeight());
		Location readOrigin = LocationDao.getLocation(db, copyId, 1);
		assertEquals("1 Elm St & Co", readOrigin.getAddress1());
		assertEquals("Springfield", readOrigin.getCity());
		assertEquals("62701", readOrigin.getZip());
		assertEquals("9 Side Rd", LocationDao.getExtraStops(db, copyId, (short) 2).get(0).getAddress1());
		assertEquals("Piano <upstairs>", CustomerNoteDao.getCustomerNote(db, copyId).getNote());
		assertEquals("Origin Movers", AgentDao.getAgent(db, copyId, (short) 1).getName());
		assertEquals("Back door", PVOReportNotesDao.getReportNotes(db, copyId, 1).getNote());
	}

	/** Downloaded inventory written without whitespace between items reads every item. */
	@Test
	public void compactInventoryXmlReadsEveryItem() throws Exception {
		// Each closing item tag is followed directly by the next opening tag, with no text node
		// between them. The second item must still be read.
		String xml = "<pvo_driver_inventory><items><item><weight>10</weight></item>"
				+ "<item><weight>20</weight></item></items></pvo_driver_inventory>";
		List<CustomerXML.PVOInventoryItemContainer> items = CustomerXML.getPVOReceiveFromXML(
				RuntimeEnvironment.getApplication(), SyncUtilMethods.getXPPFromInputStream(new StringReader(xml)), 1);
		// Two items in, two out, in document order, with weights 10 then 20.
		assertEquals(2, items.size());
		assertEquals(10, items.get(0).item.getWeight());
		assertEquals(20, items.get(1).item.getWeight());
	}
}
