/*
 * Tests of the queue of driver actions that the app sends to the trip service. The first test
 * works through the screens: it accepts an offered trip while offline, checks that the acceptance
 * is queued and the server is unchanged, then goes online and starts the next trip. Afterwards the
 * queue is empty and both trips have their new status on the server. The second test fills the
 * queue directly with queue() and sends it with run(), which waits for ProcessActionQueueAsync to
 * finish and returns its error or null. tripHasStatus reads the server's state with a regular
 * expression.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ui.TripSteps.await;
import static ui.TripSteps.clickRow;
import static ui.TripSteps.next;
import static ui.TripSteps.offline;
import static ui.TripSteps.online;
import static ui.TripSteps.open;
import static ui.TripSteps.press;
import static ui.TripSteps.signIn;
import static ui.TripSteps.startFirstAcceptedTrip;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;

import businesslogic.ProcessActionQueueAsync;
import businesslogic.QPDBusinessRules;

import com.bridalor.qpd.northamerican.R;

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

/** The action queue, sent to the trip service in order when the device is online. */
@RunWith(RobolectricTestRunner.class)
public class ActionQueueTest {

    /**
     * A fresh server per test, started before each test and stopped after it.
     */
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.startForApp();
    }

    @After
    public void stopServer() {
        // TripSteps.settle runs while the server is still up, before it is stopped.
        TripSteps.settle();
        server.stop();
    }

    private boolean tripHasStatus(String shiftcode, String status) {
        // (?s) lets . match line breaks, so whitespace and newlines may sit between the status
        // attribute and the trip's shiftcode element, as in status="OFFERED"> followed by
        // <shiftcode>5001</shiftcode>. The values are spliced in unquoted, so they match literally
        // only while they hold no regular-expression characters, as the digits and capital words
        // used here do.
        return server.trips().state().matches("(?s).*status=\"" + status + "\">\\s*<shiftcode>" + shiftcode + "</shiftcode>.*");
    }

    /** An acceptance made offline waits in the queue and goes out, before the start, when the next trip starts online. */
    @Test
    public void offlineActionIsSentBeforeTheNextOnlineOne() {
        GoRoamLandingActivity landing = signIn("1001");
        landing.findViewById(R.id.GoRoamOfferedImgButton).performClick();
        Activity offered = open(GoRoamOfferedTripListActivity.class, next(landing));
        clickRow(offered.getWindow().getDecorView(), R.id.TripListView, 0);
        Activity offer = open(GoRoamOfferedTripDetailActivity.class, next(offered));

        // Going offline before the click keeps the acceptance from reaching the server.
        offline();
        offer.findViewById(R.id.TripDetailsAcceptButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The landing screen comes back even though nothing was sent.
        assertEquals(GoRoamLandingActivity.class.getName(), next(offer).getComponent().getClassName());
        assertEquals(ActionType.ACCEPT_TRIP, QPDBusinessRules.getActionQueue(landing).get(0).getActionType());
        assertTrue(tripHasStatus("5001", "OFFERED"));

        online(server);
        // Starting a trip online first sends what the queue holds, so the earlier acceptance
        // reaches the server before the start.
        startFirstAcceptedTrip(landing);
        assertTrue(QPDBusinessRules.getActionQueue(landing).isEmpty());
        assertTrue(tripHasStatus("5001", "ACCEPTED"));
        assertTrue(tripHasStatus("5002", "IN_PROGRESS"));
    }

    /**
     * Builds one action from its type, id and first value, stores it in the queue and returns it.
     */
    private static QPDAction queue(Application app, ActionType type, String id, String value1) {
        QPDAction action = new QPDAction();
        action.setActionType(type);
        action.setActionId(id);
        action.setActionValue1(value1);
        QPDBusinessRules.addActionToQueue(app, action);
        return action;
    }

    private static Exception run(Application app) {
        // One-element arrays give the anonymous callback something it can write to, since the
        // local variables it captures must stay final.
        Exception[] outcome = new Exception[1];
        boolean[] done = new boolean[1];
        new ProcessActionQueueAsync(new ProcessActionQueueAsync.OnActionQueueCompleted() {
            @Override
            public void onActionQueueCompleted() {
                done[0] = true;
            }

            @Override
            public void onActionQueueError(Exception e) {
                outcome[0] = e;
                done[0] = true;
            }
        }, QPDBusinessRules.getActionQueue(app), app).execute();
        // done is set by either callback, so the wait ends on success and on error alike.
        await(() -> done[0]);
        // Null when onActionQueueCompleted ended the run; otherwise the exception that
        // onActionQueueError received.
        return outcome[0];
    }

    /** Actions go in the order queued; the first refused one stops the run and stays queued with the rest; a queued stop comment is sent. */
    @Test
    public void queueIsSentInOrderAndStopsAtTheFirstFailure() {
        Application app = RuntimeEnvironment.getApplication();
        queue(app, ActionType.ACCEPT_TRIP, "5001", null);
        queue(app, ActionType.ACCEPT_TRIP, "9999", null); // a trip the service does not know
        queue(app, ActionType.STOP_COMMENTS, "7001,8001", "Dock door 3.");

        // Trip 5001 is accepted and 9999 is refused, and the stop comment after it is never sent,
        // because the run stops at the refusal.
        Exception refused = run(app);
        assertNotNull(refused);
        assertTrue(refused.getMessage().contains("Trip 9999 was not found."));
        assertTrue(tripHasStatus("5001", "ACCEPTED"));
        assertTrue(!server.trips().state().contains("Dock door 3."));
        List<QPDAction> left = QPDBusinessRules.getActionQueue(app);
        // The refused action and the one behind it stay queued, with the refused one first.
        assertEquals(2, left.size());
        assertEquals("9999", left.get(0).getActionId());

        // Removing the refused action lets the next run reach the stop comment.
        QPDBusinessRules.deleteActionQueueItem(app, left.get(0));
        assertEquals(null, run(app));
        assertTrue(server.trips().state().contains("<comment>Dock door 3.</comment>"));
        assertTrue(QPDBusinessRules.getActionQueue(app).isEmpty());
    }
}
