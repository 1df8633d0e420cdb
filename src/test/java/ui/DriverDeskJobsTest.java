/*
 * UI tests of the screens reached from the directions screen's slide menu, and of the agent
 * directory, run against the local trip service with the TripSteps helpers. swipeRight opens the
 * slide menu by sending a rightward drag, and directions() builds the directions screen straight
 * from an address intent, so most tests need not navigate to it. Each test follows a started
 * screen with next and open, reads views, and checks what the server stored. A server is started
 * for each test, and after it TripSteps.settle runs before the server stops.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.TripSteps.await;
import static ui.TripSteps.clickRow;
import static ui.TripSteps.firstStopOf;
import static ui.TripSteps.fix;
import static ui.TripSteps.latestDialog;
import static ui.TripSteps.locationOn;
import static ui.TripSteps.next;
import static ui.TripSteps.open;
import static ui.TripSteps.signIn;
import static ui.TripSteps.text;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.bridalor.qpd.northamerican.R;
import com.syrario.igcmobilemover.TestDatabases;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The driver's inbox and the agent directory. */
@RunWith(RobolectricTestRunner.class)
public class DriverDeskJobsTest {

    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.startForApp();
    }

    @After
    public void stopServer() {
        TripSteps.settle();
        server.stop();
    }

    /**
     * Sends a touch down at x 10 and a touch up at x 250, both at y 300 and 100 ms apart: a
     * 240-pixel drag to the right from near the left edge. The main looper is then run one second
     * ahead so that posted and delayed work, such as the menu opening, finishes before the caller
     * clicks a row.
     */
    private static void swipeRight(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 250, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The slide menu of the directions screen opens the inbox; it lists the driver's messages and sends a reply. */
    @Test
    public void inboxListsTheDriversMessagesAndSendsAReply() {
        // firstStopOf signs in, goes through the offered list and detail to the schedule, and
        // returns the schedule with its "Registration Details" dialog open. Tapping the agent text
        // in that dialog opens the agent details dialog, whose Directions button starts the
        // directions screen.
        GoRoamOfferedTripScheduleActivity schedule = firstStopOf(signIn("1001"), R.id.GoRoamOfferedImgButton,
                GoRoamOfferedTripListActivity.class, GoRoamOfferedTripDetailActivity.class, GoRoamOfferedTripScheduleActivity.class);
        ((DialogFragment) schedule.getSupportFragmentManager().findFragmentByTag("Registration Details")).getDialog()
                .findViewById(R.id.RegDetailsOATextView).performClick();
        latestDialog().findViewById(R.id.AgentDetailsDirectionsButton).performClick();
        GoRoamDirectionsActivity directions = open(GoRoamDirectionsActivity.class, next(schedule));

        swipeRight(directions);
        // Row 4 of the slide menu starts the inbox, which is then opened from the intent it
        // started.
        clickRow(directions.getWindow().getDecorView(), R.id.SlideMenuListView, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GoRoamInboxActivity inbox = open(GoRoamInboxActivity.class, next(directions));

        ListView messages = inbox.findViewById(R.id.InboxListView);
        // Clicking the first message fills the detail views checked below.
        clickRow(inbox.getWindow().getDecorView(), R.id.InboxListView, 0);
        // The server holds two messages for driver 1001.
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("New offer", text(inbox.getWindow().getDecorView(), R.id.MessageDetailsSubjectTextView));
        assertEquals("Dispatch", text(inbox.getWindow().getDecorView(), R.id.MessageDetailsSenderTextView));
        assertEquals("Trip 5001 is offered to you; please answer by Friday.", text(inbox.getWindow().getDecorView(), R.id.MessageDetailsBodyTextView));

        inbox.findViewById(R.id.MessageReplyButton).performClick();
        ((EditText) inbox.findViewById(R.id.MessageReplyEditText)).setText("I take it.");
        inbox.findViewById(R.id.MessageSendButton).performClick();
        // The details fragment's view is looked up after the send, and the wait below polls it.
        View details = inbox.getSupportFragmentManager().findFragmentById(R.id.InboxMessageDetailsFragment).getView();
        // The details pane is made invisible once the reply has gone, so this wait marks the end
        // of the send.
        await(() -> details.getVisibility() == View.INVISIBLE); // reply sent
        // The reply's subject is the original subject with "RE:" in front.
        assertTrue(server.trips().state().contains("<subject>RE:New offer</subject>"));
        assertTrue(server.trips().state().contains("<body>I take it.</body>"));
    }

    /**
     * Builds and sets up the directions screen with an address, city and state in its intent,
     * without going through the screens that normally start it.
     */
    private static GoRoamDirectionsActivity directions() {
        return Robolectric.buildActivity(GoRoamDirectionsActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoRoamDirectionsActivity.class)
                .putExtra("address", "55 Hudson Ave").putExtra("city", "Columbus").putExtra("state", "OH")).setup().get();
    }

    /** Each row of the slide menu opens its screen (the tablet trip screens among them) on a phone too. */
    @Test
    public void everySlideMenuRowOpensItsScreen() throws Exception {
        // The survey and pricing databases are created first, since some rows start the tablet
        // trip screens.
        TestDatabases.survey(RuntimeEnvironment.getApplication());
        TestDatabases.pricing(RuntimeEnvironment.getApplication());
        signIn("1001");
        // Rows 0 to 6. A new directions screen is built each time, because each click starts
        // another screen and next consumes that intent.
        for (int row = 0; row < 7; row++) {
            GoRoamDirectionsActivity directions = directions();
            swipeRight(directions);
            clickRow(directions.getWindow().getDecorView(), R.id.SlideMenuListView, row);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent started = next(directions);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            // A screen whose setup ends with its window shown counts as opened.
            assertTrue(Robolectric.buildActivity(screen, started).setup().get().getWindow().getDecorView().isShown());
        }
    }

    /** The slide menu's Accepted screen: a picked trip's section covers the full-width list, Close goes back, its Start starts the trip. */
    @Test
    public void acceptedScreenShowsThePickedTripAndStartsIt() {
        signIn("1001");
        GoRoamDirectionsActivity directions = directions();
        swipeRight(directions);
        // Row 1 starts the Accepted screen.
        clickRow(directions.getWindow().getDecorView(), R.id.SlideMenuListView, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GoRoamAcceptedActivity accepted = open(GoRoamAcceptedActivity.class, next(directions));
        View section = accepted.findViewById(R.id.AcceptedTripDetailsLayout);
        ListView trips = accepted.findViewById(R.id.TripListView);
        // The list is filled from the server asynchronously, so the test waits for its first row.
        await(() -> trips.getChildCount() > 0);
        // Row 0 is trip 5002, the one accepted trip of driver 1001.
        trips.performItemClick(trips.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section.isShown());
        assertEquals("5002", text(section, R.id.AcceptedTripIDTextView));

        // Hiding the stop details sets them to GONE, and showing them makes them visible again.
        accepted.findViewById(R.id.AcceptedHideStopInfoButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, accepted.findViewById(R.id.AcceptedStopDetailsLayout).getVisibility());
        accepted.findViewById(R.id.AcceptedShowStopInfoButton).performClick();
        assertTrue(accepted.findViewById(R.id.AcceptedStopDetailsLayout).isShown());

        accepted.findViewById(R.id.AcceptedCloseMapButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After Close the section is hidden and the row's Start button has a width, meaning the
        // list has been laid out at full width again.
        assertTrue(!section.isShown() && trips.getChildAt(0).findViewById(R.id.TripListItemStartButton).getWidth() > 0);

        // The trip is picked again, since Close hid its section, and then its Start is confirmed.
        trips.performItemClick(trips.getChildAt(0), 0, 0);
        accepted.findViewById(R.id.AcceptedStartButton).performClick();
        TripSteps.press(DialogInterface.BUTTON_POSITIVE);
        // String.valueOf turns a still-null message into "null", so the comparison can run before
        // any message exists.
        await(() -> String.valueOf(TripSteps.message()).equals("Trip 5002 has successfully been started!"));
        assertTrue(server.trips().state().contains("status=\"IN_PROGRESS\""));

        // The details dialog opened from the row is read again after recreate to check that it
        // survived.
        trips.getChildAt(0).findViewById(R.id.TripListItemDetailsButton).performClick();
        accepted.recreate(); // the trip's details stay up when the device turns
        assertEquals("5002", TripSteps.text(TripSteps.latestDialog(), R.id.TripDetailsTripIDTextView));
    }

    /**
     * Opens the results screen the directory started, then collects the name at every adapter
     * position by calling getView with no recycled view, so rows outside the visible area count
     * too.
     */
    private static List<String> agentsFound(Activity directory) {
        GoRoamAgentDirectoryResultsActivity results = open(GoRoamAgentDirectoryResultsActivity.class, next(directory));
        ListView rows = results.findViewById(R.id.AgentListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            names.add(text(rows.getAdapter().getView(i, null, rows), R.id.AgentListItemNameTextView));
        return names;
    }

    /** Agents found by name, by city and state within a radius, and near the driver's position. */
    @Test
    public void agentDirectoryFindsAgentsByNameCityStateAndPosition() {
        GoRoamLandingActivity landing = signIn("1001");
        landing.findViewById(R.id.GoRoamAgentDirectoryImgButton).performClick();
        GoRoamAgentDirectoryActivity directory = open(GoRoamAgentDirectoryActivity.class, next(landing));

        directory.findViewById(R.id.AgentSearchNameRadio).performClick();
        ((EditText) directory.findViewById(R.id.AgentSearchNameEditText)).setText("summit");
        // The lower-case query "summit" matches "Summit Moving and Storage", so the name search
        // ignores case.
        directory.findViewById(R.id.AgentSearchNameButton).performClick();
        assertEquals(List.of("Summit Moving and Storage"), agentsFound(directory));

        directory.findViewById(R.id.AgentSearchCityStateRadio).performClick();
        ((EditText) directory.findViewById(R.id.AgentSearchCityEditText)).setText("Columbus");
        ((EditText) directory.findViewById(R.id.AgentSearchStateEditText)).setText("OH");
        directory.findViewById(R.id.AgentSearchCityStateButton).performClick();
        // Only the Columbus, OH agent is found by city and state.
        assertEquals(List.of("Buckeye Van Lines Agency"), agentsFound(directory));

        // Location is switched on before the GPS search is chosen.
        locationOn();
        directory.findViewById(R.id.AgentSearchGPSRadio).performClick();
        directory.findViewById(R.id.AgentSearchGPSButton).performClick();
        // The position is given after the search button is pressed, so the search waits for it
        // before listing agents.
        fix(36.1627, -86.7816); // Nashville
        assertEquals(List.of("Music City Movers"), agentsFound(directory));
    }
}
