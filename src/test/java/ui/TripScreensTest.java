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

import businesslogic.QPDBusinessRules;

import datamodel.Agent;
import datamodel.Trip;
import datamodel.TripStatus;

import java.util.ArrayList;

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
    public void agentDirectoryHandsSearchResultsToTheResultsScreen() {
        GoRoamLandingActivity landing = signIn();
        landing.findViewById(R.id.GoRoamAgentDirectoryImgButton).performClick();
        GoRoamAgentDirectoryActivity directory = open(GoRoamAgentDirectoryActivity.class, next(landing));

        Agent agent = new Agent();
        agent.setName("Main Street Moving");
        agent.setCity("Fort Wayne");
        agent.setState("IN");
        agent.setBrand("NAVL");
        ArrayList<Agent> agents = new ArrayList<>();
        agents.add(agent);
        directory.onAgentSearchFinished(agents);

        GoRoamAgentDirectoryResultsActivity results = open(GoRoamAgentDirectoryResultsActivity.class, next(directory));
        ListView rows = results.findViewById(R.id.AgentListView);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Main Street Moving", ((Agent) rows.getAdapter().getItem(0)).getName());
    }
}
