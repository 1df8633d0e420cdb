/*
 * Before each test, setUp builds a fresh Survey.db with TestDatabases. Each test then saves
 * records through DAOs or model save methods and reads them back. The first test covers the
 * customer, a replaced origin, an agent saved twice, and a note. The second covers PVO location
 * lookups, a load and an unload linked by a cross-reference, packer initials in sorted order and
 * removal, and saving and deleting a vehicle.
 */
package com.syrario.igcmobilemover.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOAutoInventoryVehicleDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOLoadDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOLocationsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOPackerInitialsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOUnLoadDao;
import com.syrario.igcmobilemover.dataaccess.survey.AgentDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerNoteDao;
import com.syrario.igcmobilemover.dataaccess.survey.LocationDao;
import com.syrario.igcmobilemover.datamodel.Agent;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerNote;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.PVOVehicle;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVOUnload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * What the customer, address, agent, note, load/unload, packer initials and vehicle screens save
 * comes back from Survey.db as saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class SurveyDaoRoundTripTest {
	/**
	 * Rebuilt before each test, so rows never carry over between tests.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = TestDatabases.survey(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds the order number from the last name, so "Lee" gives "ORD-Lee", and each customer can
	 * be found by order number.
	 */
	private long newCustomer(String lastName) {
		Customer customer = new Customer();
		customer.setFirstName("Ann");
		customer.setLastName(lastName);
		customer.setEmail("ann@example.com");
		customer.setOrderNumber("ORD-" + lastName);
		customer.setWeight(4200);
		customer.setPricingMode((short) 1);
		return CustomerDao.saveCustomer(db, customer);
	}

	@Test
	public void customerAddressAgentAndNoteRoundTrip() throws Exception {
		long id = newCustomer("Lee");
		Customer customer = CustomerDao.getCustomer(db, id);
		assertEquals("Lee, Ann", customer.getFullName());
		assertEquals(Integer.valueOf(4200), customer.getWeight());
		assertEquals(1, customer.getPricingMode());
		// A lookup by order number finds the same id that saveCustomer returned.
		assertEquals(id, CustomerDao.getCustomer(db, "ORD-Lee").getCustomerId());

		Location origin = new Location();
		origin.setCustomerId(id);
		origin.setLocationType((short) 1);
		origin.setAddress1("1 Main St");
		origin.setCity("Springfield");
		long originId = LocationDao.saveLocation(db, origin);
		// a second origin replaces the first one (one origin per customer)
		Location again = new Location();
		again.setCustomerId(id);
		again.setLocationType((short) 1);
		again.setCity("Shelbyville");
		// Saving a second type 1 location returns the first one's id and overwrites it. The city
		// becomes the new one, and only one location is left.
		assertEquals(originId, LocationDao.saveLocation(db, again));
		Location read = LocationDao.getLocation(db, id, 1);
		assertEquals("Shelbyville", read.getCity());
		assertTrue(read.isOrigin());
		assertEquals(1, LocationDao.getAllLocations(db, id).length);

		Agent agent = new Agent();
		agent.setCustomerId(id);
		agent.setAgentType(1);
		agent.setCode("A1");
		agent.setName("First Agent");
		AgentDao.saveAgent(db, agent);
		// Saving the same agent again under a new name updates its row. getAgents still returns
		// one agent, shown as "code - name".
		agent.setName("Second Agent");
		AgentDao.saveAgent(db, agent);
		List<Agent> agents = AgentDao.getAgents(db, id);
		assertEquals(1, agents.size());
		assertEquals("A1 - Second Agent", agents.get(0).getDisplayName());

		CustomerNote note = new CustomerNote();
		note.setCustomerId(id);
		note.setNote("Fragile piano");
		CustomerNoteDao.saveCustomerNote(db, note);
		assertEquals("Fragile piano", CustomerNoteDao.getCustomerNote(db, id).getNote());
	}

	@Test
	public void loadsUnloadsPackerInitialsAndVehiclesRoundTrip() {
		// Another customer is saved first, so the per-customer reads below must return only the
		// second customer's rows.
		newCustomer("Lee");
		long id = newCustomer("Kim");
		List<PVOLocations> locations = PVOLocationsDao.getLocations(db, true, false);
		assertFalse(locations.isEmpty());
		PVOLocations residence = PVOLocationsDao.getPVOLocationFromID(db, PVOLoad.LOCATION_TYPE_RESIDENCE);
		assertEquals(residence.getLocationDescriptiong(),
				PVOLocationsDao.getPVOLocationFromName(db, residence.getLocationDescriptiong()).getLocationDescriptiong());
		// An id with no row gives null rather than an exception.
		assertNull(PVOLocationsDao.getPVOLocationFromID(db, 9999));

		PVOLoad load = new PVOLoad();
		load.setCustomerId(id);
		load.setPvoLocationId(residence.getLocationID());
		// save returns true and leaves the new id on the load, which the read and the
		// cross-reference below use.
		assertTrue(load.save());
		assertEquals(residence.getLocationDescriptiong(), PVOLoadDao.getPVOLoad(db, load.getId()).getLocationTypeName());

		PVOUnload unload = new PVOUnload();
		unload.setCustomerId(id);
		unload.setPvoLocationId(residence.getLocationID());
		assertTrue(unload.save());
		// Links the unload to the load before the unloads are listed.
		BusinessRulesPVO.createUnloadToLoadXRef(unload.getId(), load.getId());
		List<PVOUnload> unloads = PVOUnLoadDao.getPVOUnloads(db, id);
		assertEquals(1, unloads.size());
		assertEquals(unload.getId(), unloads.get(0).getId());
		assertEquals(residence.getLocationDescriptiong(), unloads.get(0).getLocationTypeName());

		PVOPackerInitialsDao.savePackersInitials(db, "ZZ");
		PVOPackerInitialsDao.savePackersInitials(db, "AB");
		assertTrue(PVOPackerInitialsDao.packerInitialsExist(db, "AB"));
		// AB was saved after ZZ but comes back first, so the list is not in insertion order.
		assertEquals("AB", PVOPackerInitialsDao.getAllPackersInitials(db).get(0));
		PVOPackerInitialsDao.deletePackersInitials(db, "AB");
		assertFalse(PVOPackerInitialsDao.packerInitialsExist(db, "AB"));

		PVOVehicle vehicle = new PVOVehicle();
		vehicle.setCustomerID(id);
		vehicle.setMake("Ford");
		vehicle.setOdometerMileage(12000);
		// The id returned by savePVOVehicle is a long and is stored on the vehicle as an int.
		vehicle.setVehicleID((int) PVOAutoInventoryVehicleDao.savePVOVehicle(db, vehicle));
		PVOVehicle saved = PVOAutoInventoryVehicleDao.getVehiclesForCustomer(db, id).get(0);
		assertEquals(id, saved.getCustomerID());
		assertEquals(12000, saved.getOdometerMileage());
		// Deleting the copy read back returns true and leaves the customer with no vehicles.
		assertTrue(saved.delete(db));
		assertTrue(PVOAutoInventoryVehicleDao.getVehiclesForCustomer(db, id).isEmpty());
	}
}
