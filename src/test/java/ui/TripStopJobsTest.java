/*
 * Robolectric tests that sign a driver in, walk the trip screens to a stop and check each job the
 * stop offers, against a local server started before and stopped after every test. Most tests
 * reach a stop through TripSteps helpers, either the offered schedule's first-stop dialog or a
 * started trip's first stop, then click through the UI. Results are checked in more than one
 * place: on screen, in the QPD database, in the action queue, in the server's trip state, in the
 * survey database and in the intents an activity starts. The server field is the only state shared
 * between setup, teardown and the tests.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.TripSteps.await;
import static ui.TripSteps.clickRow;
import static ui.TripSteps.firstStopOf;
import static ui.TripSteps.latestDialog;
import static ui.TripSteps.message;
import static ui.TripSteps.next;
import static ui.TripSteps.offline;
import static ui.TripSteps.open;
import static ui.TripSteps.press;
import static ui.TripSteps.signIn;
import static ui.TripSteps.startedTripFirstStop;
import static ui.TripSteps.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import businesslogic.QPDBusinessRules;

import com.bridalor.qpd.northamerican.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.ui.CustomerLandingPageActivity;

import dataaccess.QPDCommentDao;
import dataaccess.QPDStopLocationXrefDao;

import datamodel.ActionType;
import datamodel.QPDAction;

import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs on a trip's stops: comments, shipment overview, agent details, directions, route map, hand-off to the mover. */
@RunWith(RobolectricTestRunner.class)
public class TripStopJobsTest {

    /**
     * Set in startServer and stopped in stopServer; tests also read server.trips().state() from it
     * to see what the app sent.
     */
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.startForApp();
    }

    @After
    public void stopServer() {
        // Settling comes before server.stop, so whatever TripSteps.settle waits on can still reach
        // the server.
        TripSteps.settle();
        server.stop();
    }

    /**
     * Signs in driver 1001, taps the Offered button and walks list, detail and schedule to the
     * first stop, then wraps the schedule and the stop dialog it shows.
     */
    private static RegistrationDetailsDialog offeredFirstStop() {
        GoRoamOfferedTripScheduleActivity schedule = firstStopOf(signIn("1001"), R.id.GoRoamOfferedImgButton,
                GoRoamOfferedTripListActivity.class, GoRoamOfferedTripDetailActivity.class, GoRoamOfferedTripScheduleActivity.class);
        return new RegistrationDetailsDialog(schedule);
    }

    /** The stop dialog the offered trip's schedule shows. */
    private static final class RegistrationDetailsDialog {
        /**
         * The activity whose next started intent is read when a dialog button opens another
         * screen.
         */
        final Activity host;
        final Dialog dialog;

        RegistrationDetailsDialog(GoRoamOfferedTripScheduleActivity schedule) {
            host = schedule;
            // findFragmentByTag returns null when no fragment has that tag, so this line throws if
            // the schedule has not shown the stop dialog yet.
            dialog = ((DialogFragment) schedule.getSupportFragmentManager().findFragmentByTag("Registration Details")).getDialog();
        }
    }

    /** The comments the trip download carries show under the stop's Comments button. */
    @Test
    public void stopCommentsFromTheTripDownloadAreListed() {
        RegistrationDetailsDialog stop = offeredFirstStop();
        stop.dialog.findViewById(R.id.RegDetailsCommentsButton).performClick();

        Dialog comments = latestDialog();
        // The title carries the stop's registration number, 410101.
        assertEquals("Registration Comments 410101", text(comments, R.id.CommentsListTitleTextView));
        ListView list = comments.findViewById(R.id.CommentsListView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Customer asks for a morning arrival.", text(list.getAdapter().getView(0, null, list), R.id.CommentTextView));
    }

    private static int commentsOfStop(int stopId) {
        // Each call opens its own handle and closes it in finally, so a failing DAO call does not
        // leave the database open for the next check.
        SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(RuntimeEnvironment.getApplication());
        try {
            return QPDCommentDao.getStopComments(db, stopId).size();
        } finally {
            db.close();
        }
    }

    /** A declined trip leaves none of its stops' comments behind. */
    @Test
    public void declinedTripTakesItsCommentsAlong() {
        GoRoamLandingActivity landing = signIn("1001");
        landing.findViewById(R.id.GoRoamOfferedImgButton).performClick();
        // The walk is done by hand and stops at the detail screen, because Decline lives there and
        // not on the schedule.
        Activity offered = open(GoRoamOfferedTripListActivity.class, next(landing));
        clickRow(offered.getWindow().getDecorView(), R.id.TripListView, 0);
        Activity offer = open(GoRoamOfferedTripDetailActivity.class, next(offered));
        // Stop 7001 has one downloaded comment; this baseline shows the later zero comes from the
        // decline.
        assertEquals(1, commentsOfStop(7001));

        offer.findViewById(R.id.TripDetailsDeclineButton).performClick();
        latestDialog().findViewById(R.id.TripDeclineOKButton).performClick();
        // Asserted straight after OK, before the success message is awaited, so the comments must
        // already be gone when the click returns.
        assertEquals(0, commentsOfStop(7001));
        await(() -> "Trip 5001 has successfully been declined!".equals(message()));
    }

    private static void writeComment(Activity stop, String comment) {
        stop.findViewById(R.id.RegDetailsCommentsButton).performClick();
        // Save is clicked without waiting; callers await the saved message or inspect the queue
        // themselves.
        press(DialogInterface.BUTTON_POSITIVE); // no comments yet: add one
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.CommentsEditText)).setText(comment);
        dialog.findViewById(R.id.CommentsSaveButton).performClick();
    }

    /** A comment written on the stop goes to the trip service; offline it waits in the action queue. */
    @Test
    public void stopCommentIsSentOnlineAndQueuedOffline() {
        GoRoamInProgressRegistrationDetailsActivity stop = startedTripFirstStop(signIn("1001"));
        writeComment(stop, "Gate code 4411.");
        await(() -> "Your notes have been successfully saved!".equals(message()));
        // The server's trip state holds the comment inside a comment element once the save
        // succeeds.
        assertTrue(server.trips().state().contains("<comment>Gate code 4411.</comment>"));

        offline();
        writeComment(stop, "Running late.");
        // The online comment was already sent, so the queue holds only the offline one: exactly
        // one STOP_COMMENTS action with the text in its first value.
        List<QPDAction> queue = QPDBusinessRules.getActionQueue(stop);
        assertEquals(1, queue.size());
        assertEquals(ActionType.STOP_COMMENTS, queue.get(0).getActionType());
        assertEquals("Running late.", queue.get(0).getActionValue1());
        // The queued text never reached the server while offline.
        assertTrue(!server.trips().state().contains("Running late."));
    }

    /** A comment being typed when the stop screen turns is still sent by Save. */
    @Test
    public void commentTypedAcrossATurnIsSent() {
        GoRoamInProgressRegistrationDetailsActivity stop = startedTripFirstStop(signIn("1001"));
        stop.findViewById(R.id.RegDetailsCommentsButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The activity is recreated after the editor opens but before typing, so the dialog
        // fetched next is the one shown after the turn.
        stop.recreate();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.CommentsEditText)).setText("Turned.");
        dialog.findViewById(R.id.CommentsSaveButton).performClick();
        await(() -> "Your notes have been successfully saved!".equals(message()));
        assertTrue(server.trips().state().contains("<comment>Turned.</comment>"));
    }

    /** The registration's overview: a summary row, then each stop with the registration's comments. */
    @Test
    public void shipmentOverviewShowsTheRegistrationAndItsStops() {
        RegistrationDetailsDialog stop = offeredFirstStop();
        stop.dialog.findViewById(R.id.RegDetailsShipmentOverviewButton).performClick();
        // The overview opens as an activity started by the stop dialog's host.
        TripOverviewActivity overview = open(TripOverviewActivity.class, next(stop.host));

        ListView rows = overview.findViewById(R.id.trip_overview_list);
        // Three rows: the summary at 0, the origin stop at 1 and the delivery stop at 2.
        assertEquals(3, rows.getAdapter().getCount());
        View summary = rows.getAdapter().getView(0, null, rows);
        assertEquals("410101", text(summary, R.id.trip_overview_regnum));
        assertEquals("C1177 - Buckeye Van Lines Agency", text(summary, R.id.trip_overview_bookagent));
        assertEquals("Origin Agent:", text(rows.getAdapter().getView(1, null, rows), R.id.ship_overview_stop_origagent_header));
        View delivery = rows.getAdapter().getView(2, null, rows);
        assertEquals("Deliver", text(delivery, R.id.shipment_overview_stop_type));
        assertEquals("88 Harbor View Ct", text(delivery, R.id.shipment_overview_stop_address));
        assertEquals("D2281 - Lowcountry Relocation", text(delivery, R.id.shipment_overview_stop_origagent));
        // A stop row's Comments button shows the registration's comment, the same text the stop
        // dialog lists.
        delivery.findViewById(R.id.shipment_overview_stop_commentsbtn).performClick();
        ListView comments = latestDialog().findViewById(R.id.CommentsListView);
        assertEquals("Customer asks for a morning arrival.", text(comments.getAdapter().getView(0, null, comments), R.id.CommentTextView));
    }

    /** Tapping the stop's booking agent shows that agent's details; its Directions button opens directions to it. */
    @Test
    public void bookingAgentDetailsOpenFromTheStop() {
        RegistrationDetailsDialog stop = offeredFirstStop();
        // The booking agent is a text view; tapping it opens the agent's details dialog.
        stop.dialog.findViewById(R.id.RegDetailsBKTextView).performClick();

        Dialog agent = latestDialog();
        assertEquals("Buckeye Van Lines Agency", text(agent, R.id.AgentDetailsNameTextView));
        assertEquals("C1177", text(agent, R.id.AgentDetailsCodeTextView));
        assertEquals("900 Olentangy Rd", text(agent, R.id.AgentDetailsAddress1TextView));
        assertEquals("Columbus, OH 43214", text(agent, R.id.AgentDetailsAddress2TextView));
        assertEquals("614-555-0120", text(agent, R.id.AgentDetailsPrimaryPhoneTextView));
        agent.findViewById(R.id.AgentDetailsDirectionsButton).performClick();
        // Directions get the agent's street and city as separate extras, read here from the host's
        // next intent.
        Intent directions = next(stop.host);
        assertEquals(GoRoamDirectionsActivity.class.getName(), directions.getComponent().getClassName());
        assertEquals("900 Olentangy Rd", directions.getStringExtra("address"));
        assertEquals("Columbus", directions.getStringExtra("city"));
    }

    static GoogleMap mapOf(Activity activity, int fragmentId) {
        // getMapAsync hands the map to a callback; a one-element array lets the lambda store it,
        // since captured locals must be effectively final, and await blocks until the callback
        // runs.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(fragmentId)).getMapAsync(m -> map[0] = m);
        await(() -> map[0] != null);
        return map[0];
    }

    /** Directions from the driver's position (one fix) to the stop: route on the map, steps in the list. */
    @Test
    public void directionsToTheStopFromTheDriversPosition() {
        GoRoamInProgressRegistrationDetailsActivity stop = startedTripFirstStop(signIn("1001"));
        stop.findViewById(R.id.RegDetailsDirectionsButton).performClick();
        // Location is turned on after the click but before the directions activity is opened, so
        // the fix below reaches it.
        TripSteps.locationOn();
        GoRoamDirectionsActivity directions = open(GoRoamDirectionsActivity.class, next(stop));
        // A single position fix is given; the route and steps come from it.
        TripSteps.fix(41.0793, -85.1394);
        await(() -> "Suggested directions displayed are not Commercial Vehicle route certified.".equals(message()));

        ListView steps = directions.findViewById(R.id.DirectionsListView);
        // The route from that fix has one step, which heads straight to the stop's address.
        assertEquals(1, steps.getAdapter().getCount());
        assertEquals("Head to 55 Hudson Ave,Columbus,OH",
                text(steps.getAdapter().getView(0, null, steps), R.id.DirectionListItemInstructionTextView));
        GoogleMap map = mapOf(directions, R.id.DirectionsMap);
        assertEquals(1, map.getPolylines().size());
        // The second marker carries the destination address, "55 Hudson Ave,Columbus,OH".
        assertEquals("55 Hudson Ave,Columbus,OH", map.getMarkers().get(1).getTitle());

        directions.findViewById(R.id.DirectionsGoogleMapsImageButton).performClick();
        // The Google Maps button starts an intent whose data puts the destination in daddr with
        // spaces as plus signs.
        assertEquals("http://maps.google.com/maps?daddr=55+Hudson+Ave,Columbus,OH", next(directions).getDataString());
    }

    /** The accepted trip's route on a map, first stop to last. */
    @Test
    public void acceptedTripRouteIsDrawnOnTheMap() {
        GoRoamAcceptedTripScheduleActivity schedule = firstStopOf(signIn("1001"), R.id.GoRoamAcceptedImgButton,
                GoRoamAcceptedTripListActivity.class, GoRoamAcceptedTripDetailActivity.class, GoRoamAcceptedTripScheduleActivity.class);
        // The schedule shows the first stop's details on arrival; dismissing them lets the menu
        // item be clicked on the schedule itself.
        latestDialog().dismiss(); // the stop's details
        // Robolectric's shadow invokes the options menu item directly, without opening the menu.
        shadowOf(schedule).clickMenuItem(R.id.AcceptedTripScheduleMapButton);
        TripScheduleMapActivity route = open(TripScheduleMapActivity.class, next(schedule));

        GoogleMap map = mapOf(route, R.id.TripScheduleMap);
        // The route is drawn after the map is ready, so its single polyline is awaited rather than
        // asserted at once.
        await(() -> map.getPolylines().size() == 1);
        // Markers run first stop to last: Columbus first, Nashville second.
        assertEquals("55 Hudson Ave,Columbus,OH", map.getMarkers().get(0).getTitle());
        assertEquals("312 Belmont Blvd,Nashville,TN", map.getMarkers().get(1).getTitle());
    }

    /** Hands the driver's started first stop to the mover and answers Yes to the question the order download leads to. */
    private static GoRoamInProgressRegistrationDetailsActivity handOver(String driver, String question) {
        // Survey and pricing databases are seeded before sign-in, because the hand-off writes the
        // customer into the survey database.
        TestDatabases.survey(RuntimeEnvironment.getApplication());
        TestDatabases.pricing(RuntimeEnvironment.getApplication());
        // Granted with trip access by the licence reply (the tests start behind the licence check).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("MM Access", true).commit();
        GoRoamInProgressRegistrationDetailsActivity stop = startedTripFirstStop(signIn(driver));
        // Which question appears depends on whether the order download finds the stop's order; the
        // caller passes the expected text and Yes is pressed once it shows.
        stop.findViewById(R.id.RegDetailsMobileMoverButton).performClick();
        await(() -> question.equals(message()));
        press(DialogInterface.BUTTON_POSITIVE);
        return stop;
    }

    /** The stop handed to the mover: the customer is made in the survey database and its landing page opens. */
    @Test
    public void stopIsHandedToTheMover() {
        // For driver 1001 the order is found, so the question offers to enter Mobile Mover.
        GoRoamInProgressRegistrationDetailsActivity stop = handOver("1001", "Would you like to enter Mobile Mover?");

        CustomerLandingPageActivity landing = open(CustomerLandingPageActivity.class, next(stop));
        // The customer is looked up by registration number 410102 in the survey database.
        Customer customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), "410102");
        // The -1 default makes a missing CustomerId extra fail the comparison instead of passing
        // by accident.
        assertEquals(customer.getCustomerId(), landing.getIntent().getLongExtra("CustomerId", -1));
        // Stop 7003 is cross-referenced to a location carrying the stop's street address.
        assertEquals("55 Hudson Ave", QPDStopLocationXrefDao.getLocationForStopId(MMDatabaseHelper.getSurveyDb(), 7003).getAddress1());
    }

    /** The stop handed to the mover when the sync server lacks the stop's order: the customer is made from the stop. */
    @Test
    public void stopWhoseOrderTheServerLacksMakesItsCustomer() {
        // For driver 1003 the sync server lacks the order, so the question offers to create the
        // customer.
        GoRoamInProgressRegistrationDetailsActivity stop = handOver("1003", "The customer does not exist in Mobile Mover.\n\nWould you like to create it now?");

        CustomerLandingPageActivity landing = open(CustomerLandingPageActivity.class, next(stop));
        // The customer made from the stop is found by its registration number, 410201.
        Customer customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), "410201");
        assertEquals(customer.getCustomerId(), landing.getIntent().getLongExtra("CustomerId", -1));
        // Stop 7101's location is stored with the stop's own street address.
        assertEquals("2100 N Clark St", QPDStopLocationXrefDao.getLocationForStopId(MMDatabaseHelper.getSurveyDb(), 7101).getAddress1());
    }
}
