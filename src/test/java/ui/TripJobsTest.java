/*
 * End-to-end tests of the trip jobs. Every test signs a stored account in through the
 * authentication screen, then walks the screens a driver would, checking the device database
 * through QPDBusinessRules and the trip service's state XML. Screens are followed through the
 * intents they start: next takes the next started screen of a class from the started list and open
 * builds it, so tests must ask for screens in the order they were started. Background tasks run in
 * place (set in startServer), and every helper runs the main looper after acting, so dialogs and
 * results exist before the next check. The last tests call QPDService, DriverXML and TripXML
 * directly to check how server replies are parsed.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import businesslogic.QPDBusinessRules;
import businesslogic.QPDService;
import businesslogic.DriverXML;
import businesslogic.TripXML;

import com.bridalor.qpd.northamerican.R;
import com.syrario.igcmobilemover.businesslogic.SyncUtilMethods;
import com.syrario.igcmobilemover.ui.ActivationActivity;

import datamodel.QPDDriver;
import datamodel.QPDStopDates;
import datamodel.Stop;
import datamodel.StopStatus;
import datamodel.StopType;
import datamodel.Trip;
import datamodel.TripStatus;

import localserver.LocalServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The trip jobs as a driver does them, from the sign-in screen (the part's entry behind the
 * licence check) through the screens, against the local trip service. Driver 1001 holds an offered
 * (5001), an accepted (5002) and a completed (5003) trip; driver 1003 two accepted trips (6001, and
 * the later 6002 with two offered shipments).
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

    /**
     * The same application object serves the database reads, the string lookups and the record of
     * started screens.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started before each test; some tests stop it and start a new one.
     */
    private LocalServer server;
    /** Screens started and not yet looked at, oldest first. */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Each test starts its own server.
        server = LocalServer.startForApp();
        // Background tasks run where they are started; their results arrive on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void logInMakesTheDemoTripWithoutServerAndLoadsAStoredAccountFromTheServer() throws Exception {
        // With the server down, authentication cannot reach it, so the demo driver and demo trip
        // are made and the activation screen is started with the no-internet message.
        server.stop();
        Robolectric.buildActivity(GoRoamAuthenticationActivity.class).setup();
        assertEquals(app.getString(R.string.QPDNoInternetErrorMessage), next(ActivationActivity.class).getStringExtra("Message"));
        // open passes over the activation intent already taken and builds the landing screen
        // started after it.
        GoRoamLandingActivity landing = open(GoRoamLandingActivity.class);
        assertEquals("DEMO DRIVER", text(landing, R.id.LandingDriverNameTextView));
        // 12345 is the demo trip's id; the trip is offered and has 4 stops.
        Trip demo = QPDBusinessRules.getTripAndStopsByID(app, 12345);
        assertEquals(TripStatus.OFFERED, demo.getStatus());
        assertEquals(4, demo.getStops().size());

        server = LocalServer.startForApp();
        landing = signIn("1001");
        assertEquals("PAT MORGAN", text(landing, R.id.LandingDriverNameTextView));
        assertEquals("1001", QPDBusinessRules.getDriver(app).getDriverId());
        // Signing in as a real driver removes the demo trip from the device.
        assertNull(QPDBusinessRules.getTripByID(app, 12345));

        // Signing in with account 1009 fails: once the download error is acknowledged, the
        // activation screen is started with the authentication-failure message.
        storeAccount("1009");
        Robolectric.buildActivity(GoRoamAuthenticationActivity.class).setup();
        answer("Unable to Download Driver Data", DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.qpd_auth_failure), next(ActivationActivity.class).getStringExtra("Message"));
    }

    @Test
    public void tripListsComeFromTheServerOnlineAndFromTheDatabaseOffline() {
        GoRoamLandingActivity landing = signIn("1001");
        // Each list is opened from its landing button, and its rows are reduced to trip ids.
        assertEquals(Arrays.asList(5001), tripIds(tripList(landing, R.id.GoRoamOfferedImgButton, GoRoamOfferedTripListActivity.class)));
        assertEquals(Arrays.asList(5002), tripIds(tripList(landing, R.id.GoRoamAcceptedImgButton, GoRoamAcceptedTripListActivity.class)));
        // No trip of driver 1001 is in progress; tripIds returns an empty list even when the list
        // has no adapter.
        assertEquals(Arrays.asList(), tripIds(tripList(landing, R.id.GoRoamInProgressImgButton, GoRoamInProgressTripListActivity.class)));
        assertEquals(Arrays.asList(5003), tripIds(tripList(landing, R.id.GoRoamCompletedImgButton, GoRoamCompletedTripListActivity.class)));
        // Listing the accepted trips stores trip 5002 on the device with both its stops.
        assertEquals(2, QPDBusinessRules.getTripAndStopsByID(app, 5002).getStops().size());

        // With the server stopped, the offered list still shows 5001, read from the database.
        server.stop();
        assertEquals(Arrays.asList(5001), tripIds(tripList(landing, R.id.GoRoamOfferedImgButton, GoRoamOfferedTripListActivity.class)));
    }

    @Test
    public void tripDetailShowsTheTripAndTheButtonsOfItsStatus() {
        GoRoamLandingActivity landing = signIn("1001");
        GoRoamOfferedTripDetailActivity offered = offeredDetail(landing, 5001);
        assertEquals("5001", text(offered, R.id.TripDetailsTripIDTextView));
        // Miles are shown as a decimal number, 740.0.
        assertEquals("740.0", text(offered, R.id.TripDetailsMilesTextView));
        assertEquals("Fort Wayne, IN", text(offered, R.id.TripDetailsFirstLoadCityStateTextView));
        assertEquals("06/02/2025", text(offered, R.id.TripDetailsLoadDateTextView));
        assertEquals("Charleston, SC", text(offered, R.id.TripDetailsLastUnloadCityStateTextView));
        assertEquals(View.VISIBLE, offered.findViewById(R.id.TripDetailsDeclineButton).getVisibility());

        GoRoamAcceptedTripDetailActivity accepted = acceptedDetail(landing, 5002);
        // An accepted trip's detail screen uses the Accept button as Start and hides Decline.
        assertEquals("Start", text(accepted, R.id.TripDetailsAcceptButton));
        assertEquals(View.GONE, accepted.findViewById(R.id.TripDetailsDeclineButton).getVisibility());
    }

    @Test
    public void acceptingAnOfferedTripTellsTheServer() throws Exception {
        GoRoamLandingActivity landing = signIn("1001");
        offeredDetail(landing, 5001).findViewById(R.id.TripDetailsAcceptButton).performClick();
        // Two dialogs come in order: the confirmation, then the server's success message.
        answer("Are you sure you want to accept this trip?", DialogInterface.BUTTON_POSITIVE);
        answer("Trip 5001 has successfully been accepted!", DialogInterface.BUTTON_POSITIVE);

        // The landing screen must have been started after the acceptance; next fails otherwise.
        next(GoRoamLandingActivity.class);
        assertEquals(TripStatus.ACCEPTED, QPDBusinessRules.getTripByID(app, 5001).getStatus());
        assertEquals("ACCEPTED", serverTrip(5001).getAttribute("status"));
        // An empty queue shows that the acceptance was sent straight away rather than queued.
        assertTrue(QPDBusinessRules.getActionQueue(app).isEmpty());
    }

    @Test
    public void decliningAnOfferedTripSendsTheReasonAndOtherNotes() throws Exception {
        GoRoamLandingActivity landing = signIn("1001");
        GoRoamOfferedTripDetailActivity detail = offeredDetail(landing, 5001);
        detail.findViewById(R.id.TripDetailsDeclineButton).performClick();
        Dialog decline = fragmentDialog(detail, "Decline Trip");
        EditText notes = decline.findViewById(R.id.TripDeclineNotesEditText);
        // The decline form's notes are disabled for reason 0 and enabled for reason 3; select runs
        // the looper so the spinner's listener sees each choice.
        select(decline, 0);
        assertFalse(notes.isEnabled());
        select(decline, 3); // "Other"
        assertTrue(notes.isEnabled());
        notes.setText("Truck in the shop");
        decline.findViewById(R.id.TripDeclineOKButton).performClick();
        answer("Trip 5001 has successfully been declined!", DialogInterface.BUTTON_POSITIVE);

        next(GoRoamLandingActivity.class);
        // A declined trip is removed from the device.
        assertNull(QPDBusinessRules.getTripByID(app, 5001));
        Element trip = serverTrip(5001);
        assertEquals("DECLINED", trip.getAttribute("status"));
        // The server stores the reason's text and the notes as attributes of the trip.
        assertEquals("Other", trip.getAttribute("declineReason"));
        assertEquals("Truck in the shop", trip.getAttribute("declineNotes"));
    }

    @Test
    public void startingAnAcceptedTripStartsItsFirstStopOnTheServer() throws Exception {
        GoRoamLandingActivity landing = signIn("1001");
        start(acceptedDetail(landing, 5002));

        next(GoRoamLandingActivity.class);
        assertEquals(TripStatus.IN_PROGRESS, QPDBusinessRules.getTripByID(app, 5002).getStatus());
        // The stop's start date is set on the device when the trip starts; an epoch time would
        // mean it was never set.
        assertFalse(Time.isEpoch(QPDBusinessRules.getStopDates(app, 7003, 8003).getStartDate()));
        assertEquals("IN_PROGRESS", serverTrip(5002).getAttribute("status"));
        // On the server a stop is matched by its id_action, which is the stop id the app uses.
        assertEquals("started", serverStop(7003, "actionstatus"));
        assertTrue(QPDBusinessRules.getActionQueue(app).isEmpty());
    }

    @Test
    public void scheduleListsTheStopsInOrderAndShowsAStopsDetails() {
        GoRoamLandingActivity landing = signIn("1001");
        acceptedDetail(landing, 5002).findViewById(R.id.TripDetailsViewScheduleButton).performClick();
        GoRoamAcceptedTripScheduleActivity schedule = open(GoRoamAcceptedTripScheduleActivity.class);
        assertEquals(Arrays.asList(7003, 7004), stopIds(schedule));

        click(schedule, R.id.TripScheduleListView, o -> ((Stop) o).getStopId() == 7004);
        Dialog details = fragmentDialog(schedule, "Registration Details");
        assertEquals("Dana Whitfield", text(details.findViewById(R.id.RegDetailsCustomerNameTextView)));
        assertEquals("312 Belmont Blvd", text(details.findViewById(R.id.RegDetailsAddressTextView)));
    }

    @Test
    public void arrivingAtAStopStartsItOnTheServer() throws Exception {
        GoRoamLandingActivity landing = signIn("1001");
        start(acceptedDetail(landing, 5002));
        GoRoamInProgressRegistrationDetailsActivity stop = inProgressStop(landing, 5002, 7003);
        // The window opens a minute back, since the pickers set the time to the minute and can
        // place it up to 59 seconds before now.
        long before = System.currentTimeMillis() - 60_000;
        arrive(stop);

        // Arriving returns to the in-progress schedule screen.
        next(GoRoamInProgressTripScheduleActivity.class); // back to the schedule
        // idOf turns the server's stop id 7003 into the device's own row id for that stop.
        assertEquals(StopStatus.IN_PROGRESS, QPDBusinessRules.getStopByID(app, idOf(7003)).getStatus());
        // toMillis(false) converts the stored arrival time to epoch milliseconds.
        long arrived = QPDBusinessRules.getStopDates(app, 7003, 8003).getStartDate().toMillis(false);
        assertTrue(arrived >= before && arrived <= System.currentTimeMillis());
        assertEquals("started", serverStop(7003, "actionstatus"));
        // The server must have been sent the stored arrival time in the app's wire format.
        assertEquals(wire(arrived), serverStopTime(7003, "startTime"));
    }

    @Test
    public void completingAStopSendsItsCubeAndWeight() throws Exception {
        GoRoamLandingActivity landing = signIn("1001");
        start(acceptedDetail(landing, 5002));
        GoRoamInProgressRegistrationDetailsActivity stop = inProgressStop(landing, 5002, 7003);
        arrive(stop);
        // The completion form is filled with cube 880 and weight 6150.
        complete(stop, "880", "6150");

        next(GoRoamInProgressTripScheduleActivity.class);
        assertEquals(StopStatus.COMPLETE, QPDBusinessRules.getStopByID(app, idOf(7003)).getStatus());
        QPDStopDates dates = QPDBusinessRules.getStopDates(app, 7003, 8003);
        assertEquals(880, dates.getActualCube(), 0);
        assertEquals(6150, dates.getActualWeight(), 0);
        assertEquals("completed", serverStop(7003, "actionstatus"));
        // The server stores both numbers in decimal form, 880.0 and 6150.0.
        assertEquals("880.0", serverStop(7003, "actualCube"));
        assertEquals("6150.0", serverStop(7003, "actualLBS"));
        assertEquals(wire(dates.getEndDate().toMillis(false)), serverStopTime(7003, "finishTime"));
        // The trip stays in progress, since stop 7004 is still open.
        assertEquals(TripStatus.IN_PROGRESS, QPDBusinessRules.getTripByID(app, 5002).getStatus());
    }

    @Test
    public void completingTheLastStopCompletesTheTrip() throws Exception {
        GoRoamLandingActivity landing = signIn("1001");
        start(acceptedDetail(landing, 5002));
        GoRoamInProgressRegistrationDetailsActivity first = inProgressStop(landing, 5002, 7003);
        arrive(first);
        complete(first, "880", "6150");
        // Completing the first stop started the schedule screen, which is opened here to reach the
        // last stop.
        GoRoamInProgressTripScheduleActivity schedule = open(GoRoamInProgressTripScheduleActivity.class);
        click(schedule, R.id.TripScheduleListView, o -> ((Stop) o).getStopId() == 7004);
        GoRoamInProgressRegistrationDetailsActivity last = open(GoRoamInProgressRegistrationDetailsActivity.class);
        arrive(last);
        complete(last, "880", "6150");
        // Completing the last stop brings two more dialogs: one for the last registration and one
        // for the whole trip.
        answer("The final registration has been completed.", DialogInterface.BUTTON_POSITIVE);
        answer("Trip ID: 5002 has been successfully completed.", DialogInterface.BUTTON_POSITIVE);

        next(GoRoamLandingActivity.class);
        assertEquals(TripStatus.COMPLETE, QPDBusinessRules.getTripByID(app, 5002).getStatus());
        assertEquals("COMPLETE", serverTrip(5002).getAttribute("status"));
        // The completed list now shows the earlier completed trip 5003 followed by 5002.
        assertEquals(Arrays.asList(5003, 5002), tripIds(tripList(landing, R.id.GoRoamCompletedImgButton, GoRoamCompletedTripListActivity.class)));
    }

    @Test
    public void offeredShipmentsOnAnAcceptedTripAreAcceptedAndDeclined() throws Exception {
        GoRoamLandingActivity landing = signIn("1003");
        acceptedDetail(landing, 6002).findViewById(R.id.TripDetailsViewScheduleButton).performClick();
        GoRoamAcceptedTripScheduleActivity schedule = open(GoRoamAcceptedTripScheduleActivity.class);

        // 7105 is an offered stop on accepted trip 6002 of driver 1003.
        click(schedule, R.id.TripScheduleListView, o -> ((Stop) o).getStopId() == 7105);
        fragmentDialog(schedule, "Registration Details").findViewById(R.id.RegDetailsAcceptButton).performClick();
        answer("Are you sure you want to accept this shipment?", DialogInterface.BUTTON_POSITIVE);
        answer("Stop status has successfully been updated!", DialogInterface.BUTTON_POSITIVE);
        next(GoRoamLandingActivity.class);
        // On the device the accepted stop becomes pending.
        assertEquals(StopStatus.PENDING, QPDBusinessRules.getStopByID(app, idOf(7105)).getStatus());
        assertEquals("accepted", serverStop(7105, "actionstatus"));
        // On the server, 7106 is accepted together with 7105.
        assertEquals("accepted", serverStop(7106, "actionstatus"));

        click(schedule, R.id.TripScheduleListView, o -> ((Stop) o).getStopId() == 7107);
        fragmentDialog(schedule, "Registration Details").findViewById(R.id.RegDetailsDeclineButton).performClick();
        // The decline form must be open before the screen is recreated.
        fragmentDialog(schedule, "Decline Shipment");
        schedule.recreate(); // the device turns with the form open
        // After recreate the form is found again as the newest dialog that is showing.
        Dialog decline = shownDialog();
        select(decline, 0);
        decline.findViewById(R.id.TripDeclineOKButton).performClick();
        answer("The shipment has successfully been declined!", DialogInterface.BUTTON_POSITIVE);
        next(GoRoamLandingActivity.class);
        // Declining removes every stop of registration 410204 from the device, and the server
        // marks both 7107 and 7108 rejected.
        assertTrue(QPDBusinessRules.getStopsByRegId(app, "410204").isEmpty());
        assertEquals("rejected", serverStop(7107, "actionstatus"));
        assertEquals("rejected", serverStop(7108, "actionstatus"));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void startTripIsRefusedForALaterTripAndWhileAnotherIsInProgress() throws Exception {
        GoRoamLandingActivity landing = signIn("1003");
        GoRoamAcceptedTripDetailActivity later = acceptedDetail(landing, 6002);
        later.findViewById(R.id.TripDetailsAcceptButton).performClick();
        // 6002 is refused while the earlier trip 6001 has not been started.
        answer("You must start trips in the order they are scheduled.", DialogInterface.BUTTON_POSITIVE);

        start(acceptedDetail(landing, 6001));
        // Once 6001 is in progress, 6002 is refused for that reason instead, and it stays accepted
        // on the device and on the server.
        later.findViewById(R.id.TripDetailsAcceptButton).performClick();
        answer("You already have a trip in progress, please complete that trip before starting a new one.", DialogInterface.BUTTON_POSITIVE);
        assertEquals(TripStatus.ACCEPTED, QPDBusinessRules.getTripByID(app, 6002).getStatus());
        assertEquals("ACCEPTED", serverTrip(6002).getAttribute("status"));
        assertEquals("IN_PROGRESS", serverTrip(6001).getAttribute("status"));
    }

    @Test
    public void stopsAreArrivedInOrderAndCompletedOnlyAfterTheyStart() throws Exception {
        GoRoamLandingActivity landing = signIn("1001");
        start(acceptedDetail(landing, 5002));
        GoRoamInProgressRegistrationDetailsActivity last = inProgressStop(landing, 5002, 7004);
        // The last stop can neither be arrived at before the earlier stop is complete nor be
        // completed before it has started.
        last.findViewById(R.id.RegDetailsArrivedButton).performClick();
        answer("You must have completed all stops before this stop before you can start it.", DialogInterface.BUTTON_POSITIVE);
        last.findViewById(R.id.RegDetailsCompleteButton).performClick();
        answer("You cannot complete a stop before it has been started.", DialogInterface.BUTTON_POSITIVE);

        GoRoamInProgressRegistrationDetailsActivity first = inProgressStop(landing, 5002, 7003);
        first.findViewById(R.id.RegDetailsArrivedButton).performClick();
        answer("Please confirm you have arrived.", DialogInterface.BUTTON_POSITIVE);
        Dialog arrival = fragmentDialog(first, "Please Confirm Your Arrival Date/Time");
        // Pressing OK without picking a date and time is refused.
        arrival.findViewById(R.id.ArriveConfirmOKButton).performClick();
        answer("You must set your arrival date and time to continue!", DialogInterface.BUTTON_POSITIVE);
        // None of the refusals queued an action or changed the server's stop.
        assertTrue(QPDBusinessRules.getActionQueue(app).isEmpty());
        assertEquals("pending", serverStop(7004, "actionstatus"));
    }

    @Test
    public void driverAndTripRepliesOfTheServerParse() throws Exception {
        // The reply of QPDService.getDriver is turned into a pull parser by SyncUtilMethods and
        // read by DriverXML.
        QPDDriver driver = DriverXML.getDriverFromXML(SyncUtilMethods.getXPPFromInputStream(QPDService.getDriver("1001d", "pw", "", app)));
        assertEquals("PAT MORGAN", driver.getName());
        assertTrue(driver.isActive());
        assertEquals(4.4, driver.getCos(), 0);
        // For this account DriverXML returns null instead of a driver.
        assertNull(DriverXML.getDriverFromXML(SyncUtilMethods.getXPPFromInputStream(QPDService.getDriver("1009d", "pw", "", app))));

        List<Trip> trips = TripXML.getTripsFromXML(SyncUtilMethods.getXPPFromInputStream(QPDService.getTrips("1003", TripStatus.ACCEPTED, app)), app);
        assertEquals(2, trips.size());
        // The test does not rely on the order of the two trips in the reply; it takes whichever
        // one has id 6002.
        Trip trip = trips.get(1).getTripId() == 6002 ? trips.get(1) : trips.get(0);
        assertEquals(7103, trip.getStartActionId());
        assertEquals(6, trip.getStops().size());
        Stop offered = null;
        // Finds stop 7106 among the trip's six stops; if it is absent, offered stays null and the
        // next line fails.
        for (Stop s : trip.getStops()) if (s.getStopId() == 7106) offered = s;
        assertEquals(StopStatus.OFFERED, offered.getStatus());
        assertEquals(StopType.DELIVER, offered.getStopType());
        assertEquals("SHP410203", offered.getShipmentCode());
        assertEquals("410203", offered.getRegId());
        assertEquals(8106, offered.getContextId());
        assertEquals("Charleston", offered.getCity());

        List<Trip> completed = TripXML.getTripsFromXML(SyncUtilMethods.getXPPFromInputStream(QPDService.getTrips("1001", TripStatus.COMPLETE, app)), app);
        assertEquals(StopStatus.COMPLETE, completed.get(0).getStops().get(0).getStatus());
        // A start instant that is not in the expected form makes getTripsFromXML return null for
        // the whole reply.
        String unreadable = "<Trip><shiftcode>9</shiftcode><stop><startInstant>06/02/2025</startInstant></stop></Trip>";
        assertNull(TripXML.getTripsFromXML(SyncUtilMethods.getXPPFromInputStream(new StringReader(unreadable)), app));
    }

    @Test
    public void aTripThatFailsToParseKeepsTheStoredTrip() throws Exception {
        // The demo trip is stored first, with id 12345, the same shiftcode as the unreadable
        // reply.
        QPDBusinessRules.createDemoTrip(app);
        String unreadable = "<Trip><shiftcode>12345</shiftcode><stop><startInstant>06/02/2025</startInstant></stop></Trip>";
        assertNull(TripXML.getTripsFromXML(SyncUtilMethods.getXPPFromInputStream(new StringReader(unreadable)), app));
        // The stored trip is still there after the failed parse.
        assertNotNull(QPDBusinessRules.getTripByID(app, 12345));
    }

    @Test
    public void aPasswordWithAnAmpersandSignsIn() throws Exception {
        // The password carries & and <, and these must survive the request for the server to
        // recognise the driver.
        QPDDriver driver = DriverXML.getDriverFromXML(SyncUtilMethods.getXPPFromInputStream(QPDService.getDriver("1001d", "p&w<1", "", app)));
        assertEquals("PAT MORGAN", driver.getName());
    }

    @Test
    public void aTripListTheServerSendsUnreadableIsReportedNotACrash() throws Exception {
        // Copies the server's trip data to a temporary directory, with the matching start instants
        // rewritten into text the app cannot read.
        File data = Files.createTempDirectory("trips").toFile();
        String trips = new String(Files.readAllBytes(new File("stubs/localserver/data/trips.xml").toPath()), StandardCharsets.UTF_8);
        // String.replace changes every occurrence, so each matching stop gets the unreadable
        // start.
        Files.write(new File(data, "trips.xml").toPath(), trips.replace("<startInstant>2025-06-02T08:00:00", "<startInstant>June 2").getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The property tells the new server where to load its data. It is cleared in finally once
        // the server is up, so later servers use the normal data.
        System.setProperty("localserver.data", data.getPath());
        try {
            server = LocalServer.startForApp();
        } finally {
            System.clearProperty("localserver.data");
        }
        GoRoamLandingActivity landing = signIn("1001");
        tripList(landing, R.id.GoRoamOfferedImgButton, GoRoamOfferedTripListActivity.class);
        // The list screen shows a dialog whose message ends with the read failure, instead of
        // crashing.
        assertTrue(message(shownDialog()).endsWith("The trip list from the server could not be read."));
    }

    // ---- the driver's steps ----

    private void storeAccount(String driverId) {
        // commit() writes synchronously, so the account is stored before the authentication screen
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.activation_username), driverId)
                .putString(app.getString(R.string.activation_password), "pw").commit();
    }

    /**
     * Stores the account, builds the authentication screen, and opens the landing screen that it
     * starts.
     */
    private GoRoamLandingActivity signIn(String driverId) {
        storeAccount(driverId);
        Robolectric.buildActivity(GoRoamAuthenticationActivity.class).setup();
        return open(GoRoamLandingActivity.class);
    }

    /**
     * Presses a landing button and opens the list screen that it starts.
     */
    private <T extends Activity> T tripList(GoRoamLandingActivity landing, int button, Class<T> list) {
        landing.findViewById(button).performClick();
        return open(list);
    }

    private GoRoamOfferedTripDetailActivity offeredDetail(GoRoamLandingActivity landing, int tripId) {
        // click picks the row whose item is the trip with that id, and the detail screen it starts
        // is then opened.
        click(tripList(landing, R.id.GoRoamOfferedImgButton, GoRoamOfferedTripListActivity.class), R.id.TripListView, o -> ((Trip) o).getTripId() == tripId);
        return open(GoRoamOfferedTripDetailActivity.class);
    }

    private GoRoamAcceptedTripDetailActivity acceptedDetail(GoRoamLandingActivity landing, int tripId) {
        click(tripList(landing, R.id.GoRoamAcceptedImgButton, GoRoamAcceptedTripListActivity.class), R.id.TripListView, o -> ((Trip) o).getTripId() == tripId);
        return open(GoRoamAcceptedTripDetailActivity.class);
    }

    /** "Start" on an accepted trip's detail screen, confirmed; the server's answer is acknowledged. */
    private void start(GoRoamAcceptedTripDetailActivity detail) {
        // The accepted screen's Accept button is its Start; detail.trip gives the id that the
        // success message names.
        detail.findViewById(R.id.TripDetailsAcceptButton).performClick();
        answer("Are you sure you want to start this trip?", DialogInterface.BUTTON_POSITIVE);
        answer("Trip " + detail.trip.getTripId() + " has successfully been started!", DialogInterface.BUTTON_POSITIVE);
    }

    /** In progress list, the trip's detail, its schedule, then the stop's screen. */
    private GoRoamInProgressRegistrationDetailsActivity inProgressStop(GoRoamLandingActivity landing, int tripId, int stopId) {
        // Each step opens the screen that the previous click started.
        click(tripList(landing, R.id.GoRoamInProgressImgButton, GoRoamInProgressTripListActivity.class), R.id.TripListView, o -> ((Trip) o).getTripId() == tripId);
        open(GoRoamInProgressTripDetailActivity.class).findViewById(R.id.TripDetailsViewScheduleButton).performClick();
        click(open(GoRoamInProgressTripScheduleActivity.class), R.id.TripScheduleListView, o -> ((Stop) o).getStopId() == stopId);
        return open(GoRoamInProgressRegistrationDetailsActivity.class);
    }

    private void arrive(GoRoamInProgressRegistrationDetailsActivity stop) {
        // The arrival is confirmed, the date and time are picked, and the form's OK is pressed;
        // the server's success is then acknowledged.
        stop.findViewById(R.id.RegDetailsArrivedButton).performClick();
        answer("Please confirm you have arrived.", DialogInterface.BUTTON_POSITIVE);
        Dialog arrival = fragmentDialog(stop, "Please Confirm Your Arrival Date/Time");
        pickNow(arrival, R.id.ArriveConfirmDateButton, R.id.ArriveConfirmTimeButton);
        arrival.findViewById(R.id.ArriveConfirmOKButton).performClick();
        answer("Stop status has successfully been updated!", DialogInterface.BUTTON_POSITIVE);
    }

    private void complete(GoRoamInProgressRegistrationDetailsActivity stop, String cube, String weight) {
        stop.findViewById(R.id.RegDetailsCompleteButton).performClick();
        // The completion form is found by its fragment tag.
        Dialog completion = fragmentDialog(stop, "Enter Actual Cube and Weight");
        ((EditText) completion.findViewById(R.id.StopCubeEditText)).setText(cube);
        ((EditText) completion.findViewById(R.id.StopWeightEditText)).setText(weight);
        pickNow(completion, R.id.StopWeightCubeCompleteDateButton, R.id.StopWeightCubeCompleteTimeButton);
        completion.findViewById(R.id.StopWeightCubeOKButton).performClick();
        answer("Stop status has successfully been updated!", DialogInterface.BUTTON_POSITIVE);
    }

    /** Sets a date and a time through the form's pickers, each left at its proposal (now). */
    private static void pickNow(Dialog form, int dateButton, int timeButton) {
        // Each picker opens its own dialog, and the positive button accepts the date or time it
        // proposes.
        form.findViewById(dateButton).performClick();
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        form.findViewById(timeButton).performClick();
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static void select(Dialog form, int reason) {
        ((Spinner) form.findViewById(R.id.TripDeclineReasonSpinner)).setSelection(reason);
        // The spinner reports a selection through posted work, so the looper is run before the
        // form is checked.
        idle();
    }

    // ---- screens, lists and dialogs ----

    private static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen started of that class; screens started before it (e.g. by broadcasts) are passed over. */
    private Intent next(Class<? extends Activity> cls) {
        // Drains every screen started since the last call. Each drained intent goes to the front
        // of newest, which reverses the drain order, and the result is appended to started.
        // Intents are then taken from the front and discarded until one of the wanted class
        // appears. Example: started holds X and the drain yields B then A, so started becomes X,
        // A, B; asking for B's class drops X and A, returns B, and X and A are lost to later
        // calls.
        idle();
        List<Intent> newest = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) newest.add(0, i); // newest first
        started.addAll(newest);
        while (!started.isEmpty()) {
            Intent i = started.remove(0);
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        // fail throws, so the null return is never reached.
        fail(cls.getSimpleName() + " was not started");
        return null;
    }

    private <T extends Activity> T open(Class<T> cls) {
        // Building from the started intent keeps its extras, and the extra idle lets work posted
        // during setup run.
        T activity = Robolectric.buildActivity(cls, next(cls)).setup().get();
        idle();
        return activity;
    }

    /**
     * Finds the first adapter item the predicate accepts and clicks it through performItemClick,
     * with a view built by getView, so the row need not be on screen; fails if no item matches.
     */
    private static void click(Activity activity, int listId, Predicate<Object> row) {
        ListView list = activity.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (row.test(adapter.getItem(i))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        fail("no such row");
    }

    private static List<Integer> tripIds(Activity list) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.TripListView)).getAdapter();
        List<Integer> ids = new ArrayList<>();
        // A list with no adapter yet gives an empty list of ids.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) ids.add(((Trip) adapter.getItem(i)).getTripId());
        return ids;
    }

    private static List<Integer> stopIds(Activity schedule) {
        ListAdapter adapter = ((ListView) schedule.findViewById(R.id.TripScheduleListView)).getAdapter();
        List<Integer> ids = new ArrayList<>();
        // Ids come in adapter order, which is the order in which the schedule lists the stops.
        for (int i = 0; i < adapter.getCount(); i++) ids.add(((Stop) adapter.getItem(i)).getStopId());
        return ids;
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Dialog fragmentDialog(FragmentActivity activity, String tag) {
        // Idles first so that a pending fragment transaction has shown the dialog; the tag is the
        // assertion message if the fragment is missing.
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getDialog();
    }

    private static Dialog shownDialog() {
        idle();
        // Dialogs are searched from the last one shown backwards, and the first still showing is
        // returned, so dismissed ones are skipped.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        fail("no dialog is showing");
        return null;
    }

    private static String message(Dialog dialog) {
        // The text of the standard message view of an alert dialog.
        return text(dialog.findViewById(android.R.id.message));
    }

    /** Checks the showing dialog's message and presses one of its buttons. */
    private static void answer(String message, int button) {
        Dialog dialog = shownDialog();
        assertEquals(message, message(dialog));
        press(dialog, button);
    }

    private static void press(Dialog dialog, int button) {
        // Both AppCompat and framework alert dialogs are handled; the looper runs after the click
        // so its results appear.
        Button b = dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button);
        b.performClick();
        idle();
    }

    // ---- what the app and the server hold ----

    private int idOf(int stopId) {
        // Loads every trip on the device with its stops and returns the device id of the stop
        // whose server stop id matches.
        for (Trip trip : allTrips())
            for (Stop stop : QPDBusinessRules.getTripAndStopsByID(app, trip.getId()).getStops())
                if (stop.getStopId() == stopId) return stop.getId();
        fail("stop " + stopId + " is not on the device");
        return 0;
    }

    private List<Trip> allTrips() {
        List<Trip> trips = new ArrayList<>();
        // One query per status, so each stored trip appears once, under its own status.
        for (TripStatus status : TripStatus.values()) trips.addAll(QPDBusinessRules.getTripsForStatus(app, status));
        return trips;
    }

    /** The app's wire format of a time (yyyy-MM-dd'T'HH:mm:ss, local zone). */
    private static String wire(long millis) {
        // A new formatter per call, using the default time zone, because the server's times are
        // compared as text.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millis));
    }

    private Element serverTrip(int shiftcode) throws Exception {
        // The Trip element whose shiftcode child holds that number.
        return serverElement("Trip", "shiftcode", shiftcode);
    }

    private String serverStop(int idAction, String name) throws Exception {
        // The trimmed text of a child field of the stop whose id_action matches.
        return field(serverElement("stop", "id_action", idAction), name);
    }

    /** A time the server was sent for the stop (startTime, finishTime). */
    private String serverStopTime(int idAction, String name) throws Exception {
        // Unlike serverStop, this reads times from the stop's attributes.
        return serverElement("stop", "id_action", idAction).getAttribute(name);
    }

    /** The element of the trip service's data whose key field has that value. */
    private Element serverElement(String tag, String key, int value) throws Exception {
        // The whole server state is parsed again on each call, so it reflects every action sent so
        // far; getElementsByTagName searches at any depth.
        NodeList found = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(server.trips().state().getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName(tag);
        for (int i = 0; i < found.getLength(); i++)
            if (Integer.toString(value).equals(field((Element) found.item(i), key))) return (Element) found.item(i);
        fail(tag + " " + value + " is not on the server");
        return null;
    }

    private static String field(Element parent, String name) {
        NodeList found = parent.getElementsByTagName(name);
        // Returns null when there is no such element, otherwise the trimmed text of the first one
        // found at any depth.
        return found.getLength() == 0 ? null : found.item(0).getTextContent().trim();
    }
}
