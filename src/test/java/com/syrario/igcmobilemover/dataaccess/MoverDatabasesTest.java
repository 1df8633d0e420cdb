/*
 * Each test runs startUp, which repeats the app's start-up on a new install: Activation.db,
 * Survey.db from its two scripts and every update, then the Pricing.db and Miles.db updates. It
 * then checks the result through DAOs and business rules. setUp runs AsyncTasks on the calling
 * thread and deletes Survey.db, so each test starts from nothing. Table names are taken from the
 * raw scripts with a regex, so the existence check follows whatever the scripts create.
 */
package com.syrario.igcmobilemover.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.DatabaseUpdates;
import com.syrario.igcmobilemover.businesslogic.MilesRules;
import com.syrario.igcmobilemover.dataaccess.activation.ActivationDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.miles.MilesDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.pricing.PricingDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOCartonContentsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOItemDamageDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOLocationsDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.dataaccess.survey.LocationDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.survey.RoomDao;
import com.syrario.igcmobilemover.dataaccess.survey.SurveyedItemDao;
import com.syrario.igcmobilemover.datamodel.ActivationControl;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The mover's four databases made as a new install makes them: Activation.db and Survey.db by the
 * scripts SplashActivity runs, Survey.db then brought through every DatabaseUpdates update,
 * Pricing.db and Miles.db from the shipped rating databases; each read back through its DAOs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class MoverDatabasesTest {
	/**
	 * Set afresh in setUp to the Robolectric application for each test.
	 */
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The scripts' AsyncTasks run on the calling thread, their onPostExecute when the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Without this delete, getSurveyDb in startUp could reopen a file left by an earlier test,
		// and the scripts would not run on an empty database.
		MMDatabaseHelper.deleteSurveyDb();
	}

	/** SplashActivity.onResume, createSurveyDatabase and applySubUpdates, in that order. */
	private SQLiteDatabase startUp(boolean[] updatesFinished) {
		// The test later asserts that Activation.db exists after start-up and reads its control
		// row, so this call has to come first.
		BusinessRules.checkActivatonDatabaseExists(context, true);
		SQLiteDatabase db = MMDatabaseHelper.getSurveyDb();
		// Thanks to the executor override in setUp, execute runs both scripts at once, in order:
		// the base survey script, then the PVO update.
		new ExecuteDatabaseScriptTask(context, db, null).execute(R.raw.survey_database, R.raw.pvo_survey_database_update);
		// The callback clears MMApplication.subUpdatesApplied and sets the caller's flag. A
		// one-element array lets the lambda write a value that startUp's caller reads.
		DatabaseUpdates.PerformDatabaseUpdates(context, null, null, false, () -> {
			MMApplication.subUpdatesApplied = false;
			updatesFinished[0] = true;
		});
		// Idling the main looper runs the posted onPostExecute work. updatesFinished is expected
		// to be true once startUp returns.
		shadowOf(Looper.getMainLooper()).idle();
		// The Pricing.db and Miles.db updates run only after Survey.db is finished.
		PricingDatabaseHelper.performDatabaseUpdates(context);
		MilesDatabaseHelper.performDatabaseUpdates(context);
		return db;
	}

	/**
	 * Returns table names in the order the script creates them. It matches only the upper-case
	 * text "CREATE TABLE" followed by a name of word characters, so "CREATE TABLE Rooms (" yields
	 * "Rooms".
	 */
	private static List<String> tablesCreatedBy(Context context, int script) {
		List<String> tables = new ArrayList<>();
		Matcher m = Pattern.compile("CREATE TABLE (\\w+)").matcher(AndroidUtils.getStringFromRawFile(context, script));
		while (m.find()) {
			tables.add(m.group(1));
		}
		return tables;
	}

	/**
	 * Reads the first column of the first row. For a COUNT(*) query there is always exactly one
	 * row. try-with-resources closes the cursor even when getInt throws.
	 */
	private static int count(SQLiteDatabase db, String sql, String... args) {
		try (Cursor c = db.rawQuery(sql, args)) {
			c.moveToNext();
			return c.getInt(0);
		}
	}

	@Test
	public void newInstallStartUpBuildsAllFourDatabasesWithoutAnErrorLogged() {
		// an empty Pricing.db left by a helper that opened a missing file (Version 0) is replaced too
		new PricingDatabaseHelper(context).close();
		// Starts false. startUp's callback sets it, and the assertion below proves the callback
		// ran.
		boolean[] updatesFinished = { false };
		SQLiteDatabase db = startUp(updatesFinished);

		assertTrue(updatesFinished[0]);
		// Once start-up has run, no update in DatabaseUpdates is left pending.
		assertFalse(DatabaseUpdates.HasUpdatesAvailable(db));
		for (int script : new int[] { R.raw.survey_database, R.raw.pvo_survey_database_update }) {
			for (String table : tablesCreatedBy(context, script)) {
				assertTrue(table, BaseDao.tableExists(db, table));
			}
		}
		// every update ran its script and its Java step, and none logged a failed statement
		assertEquals(57, count(db, "SELECT COUNT(*) FROM UserTransactions WHERE Action = ?", "END_PerformDatabaseUpdates"));
		// Start-up must not create UserExceptions, and ErrorLog must stay empty. Together these
		// show that no statement in any script failed.
		assertFalse(BaseDao.tableExists(db, "UserExceptions"));
		assertEquals(0, count(db, "SELECT COUNT(*) FROM ErrorLog"));

		// an older Survey.db goes through MMDatabaseHelper.onUpgrade and its update scripts
		db.setVersion(36);
		// Opening a new helper on a file stamped version 36 runs onUpgrade. Idling then runs its
		// update scripts, and the file ends at version 38.
		SQLiteDatabase upgraded = new MMDatabaseHelper(context).getWritableDatabase();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(38, upgraded.getVersion());
		upgraded.close();

		assertTrue(ActivationDatabaseHelper.dataBaseExists());
		ActivationControl control = BusinessRules.getActivatonControl(context);
		// Before anything is saved, the control read back has id -1. After updateActivationControl
		// it has a positive id, which shows a row was written.
		assertEquals(-1, control.getActivationControlId());
		BusinessRules.updateActivationControl(context, control);
		assertTrue(BusinessRules.getActivatonControl(context).getActivationControlId() > 0);

		assertEquals(3, BusinessRules.getVanLineId(db));
	}

	@Test
	public void surveyDatabaseHoldsTheRoomsItemsAndCodesTheInventoryOffers() {
		// A fresh flag array is passed only to satisfy startUp. This test does not check it.
		SQLiteDatabase db = startUp(new boolean[1]);
		Customer customer = new Customer();
		customer.setLastName("Ng");
		long customerId = CustomerDao.saveCustomer(db, customer);

		// A new customer gets five rooms. The rooms and their typical items are read per customer
		// id.
		assertEquals(5, RoomDao.getAllRoomsList(db, customerId).size());
		long livingRoom = RoomDao.getRoomID(db, "Living Room", customerId);
		List<String> items = new ArrayList<>();
		for (SurveyedItem item : SurveyedItemDao.getSurveyedItemsTypicalForRoom(db, livingRoom, -1, null, customerId)) {
			items.add(item.getItemName());
		}
		assertTrue(items.toString(), items.contains("Sofa") && items.contains("Carton, 3.0 cu ft"));
		// update 32 adds the mattress and box spring contents to the shipped ones
		assertEquals(10, PVOCartonContentsDao.getCartonContentsForHidingList(db, false, customerId).size());
		// Hiding the first visible carton content drops the list with false to 9, while the list
		// with true still holds all 10. So true includes hidden entries.
		PVOCartonContentsDao.hideUnhideCartonContent(db, PVOCartonContentsDao.getCartonContentsForHidingList(db, false, customerId).get(0).getCartonContentID(), true);
		assertEquals(9, PVOCartonContentsDao.getCartonContentsForHidingList(db, false, customerId).size());
		assertEquals(10, PVOCartonContentsDao.getCartonContentsForHidingList(db, true, customerId).size());
		assertEquals(10, PVOItemDamageDao.getPVOItemDamages(db, true, customerId).size());
		assertEquals("Residence", PVOLocationsDao.getPVOLocationFromID(db, 3).getLocationDescriptiong());
	}

	@Test
	public void cartonContentsTypedByTheUserAreFoundUnderTheIdTheyGet() throws Exception {
		SQLiteDatabase db = startUp(new boolean[1]);
		Customer customer = new Customer();
		customer.setLastName("Ng");
		long customerId = CustomerDao.saveCustomer(db, customer);
		// The id returned by the insert must match the lookup by name for the same customer.
		long id = PVOCartonContentsDao.insertNewPVOCartonContent(db, "Vinyl records", customerId);
		assertEquals(id, PVOCartonContentsDao.getPVOCartonContentIDFromName(db, "Vinyl records", customerId));
	}

	@Test
	public void pricingDatabaseGivesTheActionListBulkyTypesAndAgents() {
		SQLiteDatabase db = startUp(new boolean[1]);
		Customer customer = new Customer();
		customer.setLastName("Ng");
		long customerId = CustomerDao.saveCustomer(db, customer);
		// Adds a type 1 location in IL and a type 3 location in TX to the customer.
		for (short type : new short[] { 1, 3 }) {
			Location location = new Location();
			location.setCustomerId(customerId);
			location.setLocationType(type);
			location.setState(type == 1 ? "IL" : "TX");
			LocationDao.saveLocation(db, location);
		}
		// Template inventory data is saved before the nav items for this customer are read.
		BusinessRulesPVO.savePVOInventoryData(BusinessRulesPVO.createTemplatePVOInventoryData(customerId));

		List<Integer> navIds = new ArrayList<>();
		for (PVONavItems item : BusinessRulesPVO.getNavItems(customerId, 4)) {
			navIds.add(item.getNavItemID());
		}
		// inventory, reports, vehicles, bulky, dynamic sections, deliveries, weight tickets, documents
		for (int id : new int[] { 4, 37, 62, 63, 153, 154, 45, 25, 38, 39, 43, 44 }) {
			// On failure the message shows the full list of nav ids, followed by the missing one.
			assertTrue(navIds + " has " + id, navIds.contains(id));
		}
		assertEquals("2", BusinessRulesPVO.getRequiredSignatures(37));
		assertTrue(BusinessRulesPVO.pvoNavItemHasReportSections(45));
		assertFalse(BusinessRulesPVO.pvoNavItemHasReportSections(4));
		assertEquals(2, BusinessRulesPVO.getPVOReportDataSectionsArrayList(45).size());
		assertEquals(4, BusinessRulesPVO.getPVOReportDataEntriesArrayList(22, 1).size());

		PVONavItems bulky = new PVONavItems();
		bulky.setNavItemID(153);
		assertEquals(3, BusinessRulesPVO.getAllWireframeItemsForNavItem(bulky).size());
		assertEquals("Car", BusinessRulesPVO.getAllWireframeItems(1).get(1));
		assertEquals(6, BusinessRulesPVO.getPVOBulkyDetailEntries(1, 153).size());

		List<String> states = BusinessRules.getVLAgentStates(context);
		// Sorting makes the comparison independent of the order in which the query returns states.
		// The list holds three states, and IL has two agents.
		Collections.sort(states);
		assertEquals("[IL, MO, TX]", states.toString());
		assertEquals(2, BusinessRules.getVLAgentList(context, "IL").size());
	}

	@Test
	public void milesDatabaseGivesZoneToZoneMileage() {
		SQLiteDatabase db = startUp(new boolean[1]);
		List<Location> noStops = new ArrayList<>();
		// Chicago (zone 3) to Austin (zone 5), the same zone, an unknown zip
		assertEquals(1000, MilesRules.getMileage(db, context, 1, null, "60601", null, "78701", noStops));
		// Same zone gives 10 miles. A zip not found gives -1.
		assertEquals(10, MilesRules.getMileage(db, context, 1, null, "60601", null, "60801", noStops));
		assertEquals(-1, MilesRules.getMileage(db, context, 1, null, "60601", null, "99901", noStops));
	}
}
