package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bridalor.qpd.northamerican.R;

import businesslogic.AgentXML;
import businesslogic.QPDBusinessRules;

import com.syrario.igcmobilemover.businesslogic.SyncUtilMethods;

import datamodel.Agent;
import datamodel.Trip;
import datamodel.TripStatus;

import localserver.LocalServer;

import java.io.StringReader;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ui.fragments.RegistrationDetailsDialogFragment;

/**
 * Opens the trip screens the way a driver reaches them: sign-in (demo account, which makes the
 * demo trip), landing, then the lists, details and schedules of each trip status.
 */
@RunWith(RobolectricTestRunner.class)
public class TripScreensTest {

    private LocalServer server;

    /** The directions the map and directions screens fetch come from the local server. */
    @Before
    public void startServer() throws Exception {
        server = LocalServer.startForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent started) {
        assertNotNull("nothing was started", started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void clickFirstRow(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        assertTrue(list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answerYes() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GoRoamLandingActivity signIn() {
        GoRoamAuthenticationActivity auth = Robolectric.buildActivity(GoRoamAuthenticationActivity.class).setup().get();
        return open(GoRoamLandingActivity.class, next(auth));
    }

    @Test
    public void offeredTripOpensFromLandingThroughDetailScheduleAndStop() {
        GoRoamLandingActivity landing = signIn();
        landing.findViewById(R.id.GoRoamOfferedImgButton).performClick();
        GoRoamOfferedTripListActivity list = open(GoRoamOfferedTripListActivity.class, next(landing));

        clickFirstRow(list, R.id.TripListView);
        GoRoamOfferedTripDetailActivity detail = open(GoRoamOfferedTripDetailActivity.class, next(list));

        detail.findViewById(R.id.TripDetailsViewScheduleButton).performClick();
        GoRoamOfferedTripScheduleActivity schedule = open(GoRoamOfferedTripScheduleActivity.class, next(detail));

        clickFirstRow(schedule, R.id.TripScheduleListView);
        RegistrationDetailsDialogFragment stopDialog = (RegistrationDetailsDialogFragment)
                schedule.getSupportFragmentManager().findFragmentByTag("Registration Details");
        assertNotNull(stopDialog);
        stopDialog.getDialog().findViewById(R.id.RegDetailsShipmentOverviewButton).performClick();
        TripOverviewActivity overview = open(TripOverviewActivity.class, next(schedule));
        ListView rows = overview.findViewById(R.id.trip_overview_list);
        assertTrue(rows.getAdapter().getCount() > 1);
    }

    @Test
    public void acceptedTripStartsAndOpensInProgressScreens() {
        GoRoamLandingActivity landing = signIn();
        landing.findViewById(R.id.GoRoamOfferedImgButton).performClick();
        GoRoamOfferedTripListActivity offered = open(GoRoamOfferedTripListActivity.class, next(landing));
        clickFirstRow(offered, R.id.TripListView);
        GoRoamOfferedTripDetailActivity offer = open(GoRoamOfferedTripDetailActivity.class, next(offered));
        offer.findViewById(R.id.TripDetailsAcceptButton).performClick();
        answerYes();
        Trip trip = QPDBusinessRules.getTripsForStatus(landing, TripStatus.ACCEPTED).get(0);

        landing.findViewById(R.id.GoRoamAcceptedImgButton).performClick();
        GoRoamAcceptedTripListActivity list = open(GoRoamAcceptedTripListActivity.class, next(landing));
        clickFirstRow(list, R.id.TripListView);
        GoRoamAcceptedTripDetailActivity detail = open(GoRoamAcceptedTripDetailActivity.class, next(list));

        detail.findViewById(R.id.TripDetailsViewScheduleButton).performClick();
        GoRoamAcceptedTripScheduleActivity schedule = open(GoRoamAcceptedTripScheduleActivity.class, next(detail));
        shadowOf(schedule).clickMenuItem(R.id.AcceptedTripScheduleMapButton);
        open(TripScheduleMapActivity.class, next(schedule));

        detail.findViewById(R.id.TripDetailsAcceptButton).performClick(); // "Start"
        answerYes();
        assertEquals(TripStatus.IN_PROGRESS, QPDBusinessRules.getTripByID(landing, trip.getId()).getStatus());

        landing.findViewById(R.id.GoRoamInProgressImgButton).performClick();
        GoRoamInProgressTripListActivity inProgress = open(GoRoamInProgressTripListActivity.class, next(landing));
        clickFirstRow(inProgress, R.id.TripListView);
        GoRoamInProgressTripDetailActivity inProgressDetail = open(GoRoamInProgressTripDetailActivity.class, next(inProgress));
        inProgressDetail.findViewById(R.id.TripDetailsViewScheduleButton).performClick();
        GoRoamInProgressTripScheduleActivity inProgressSchedule =
                open(GoRoamInProgressTripScheduleActivity.class, next(inProgressDetail));
        clickFirstRow(inProgressSchedule, R.id.TripScheduleListView);
        GoRoamInProgressRegistrationDetailsActivity stop =
                open(GoRoamInProgressRegistrationDetailsActivity.class, next(inProgressSchedule));
        assertEquals(View.VISIBLE, stop.findViewById(R.id.RegDetailsArrivedButton).getVisibility());
        stop.findViewById(R.id.RegDetailsDirectionsButton).performClick();
        open(GoRoamDirectionsActivity.class, next(stop));

        landing.findViewById(R.id.GoRoamCompletedImgButton).performClick();
        open(GoRoamCompletedTripListActivity.class, next(landing));
    }

    @Test
    public void agentDirectoryHandsSearchResultsToTheResultsScreen() throws Exception {
        GoRoamLandingActivity landing = signIn();
        landing.findViewById(R.id.GoRoamAgentDirectoryImgButton).performClick();
        GoRoamAgentDirectoryActivity directory = open(GoRoamAgentDirectoryActivity.class, next(landing));

        String reply = "<SearchAgentsResult><Agent><AgentID>0451</AgentID><Name>Main Street Moving</Name>"
                + "<City>Fort Wayne</City><State>IN</State><Brand>NAVL</Brand><Distance>12.5</Distance>"
                + "<Latitude>41.07</Latitude><Longitude>-85.13</Longitude></Agent></SearchAgentsResult>";
        List<Agent> agents = AgentXML.getAgentsFromXML(SyncUtilMethods.getXPPFromInputStream(new StringReader(reply)));
        directory.onAgentSearchFinished(agents);

        GoRoamAgentDirectoryResultsActivity results = open(GoRoamAgentDirectoryResultsActivity.class, next(directory));
        ListView rows = results.findViewById(R.id.AgentListView);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Main Street Moving", ((Agent) rows.getAdapter().getItem(0)).getName());
    }
}
