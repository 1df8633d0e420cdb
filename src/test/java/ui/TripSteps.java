package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.qpd.northamerican.R;
import com.syrario.igcmobilemover.StartProgram;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps a driver takes on the trip screens, for the trip job tests (online, the local server answering). */
public final class TripSteps {

    private TripSteps() {
    }

    /** Runs the main looper until the condition holds; the app's AsyncTasks work on their own threads meanwhile. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the app's AsyncTasks have finished and their results are delivered (so none reaches the next test). */
    public static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity starts (waiting for it). */
    public static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static <T extends Activity> T open(Class<T> cls, Intent started) {
        assertNotNull("nothing was started", started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Signs in as the given driver (the id and password kept in the preferences) on a connected device. */
    public static GoRoamLandingActivity signIn(String driverId) {
        StartProgram.connectWifi();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.activation_username), driverId)
                .putString(RuntimeEnvironment.getApplication().getString(R.string.activation_password), "secret")
                .commit();
        GoRoamAuthenticationActivity auth = Robolectric.buildActivity(GoRoamAuthenticationActivity.class).setup().get();
        return open(GoRoamLandingActivity.class, next(auth));
    }

    /** Taps a row once the list has it (lists fill when the server answers). */
    public static void clickRow(View root, int listId, int position) {
        ListView list = root.findViewById(listId);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The message of the latest dialog while it shows, else null. */
    public static String message() {
        Dialog dialog = latestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The device loses its connection: nothing answers at the servers' address (nor at the connectivity check). */
    public static void offline() {
        System.setProperty(LocalServer.SETTING, "http://127.0.0.1:1");
    }

    public static void online(LocalServer server) {
        System.setProperty(LocalServer.SETTING, server.baseUrl());
    }

    /** Location on, with the permission granted. */
    public static void locationOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
    }

    /** The GPS provider reports the device at this position. */
    public static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest dialog. */
    public static void press(int which) {
        Dialog dialog = latestDialog();
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the driver's first accepted trip (the trip service answering) and returns to the landing screen. */
    public static void startFirstAcceptedTrip(GoRoamLandingActivity landing) {
        landing.findViewById(R.id.GoRoamAcceptedImgButton).performClick();
        Activity trips = open(GoRoamAcceptedTripListActivity.class, next(landing));
        clickRow(trips.getWindow().getDecorView(), R.id.TripListView, 0);
        Activity trip = open(GoRoamAcceptedTripDetailActivity.class, next(trips));
        trip.findViewById(R.id.TripDetailsAcceptButton).performClick(); // "Start"
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(android.R.id.message) != null
                && ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString().contains("successfully been started"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(GoRoamLandingActivity.class.getName(), next(trip).getComponent().getClassName()); // "back-to-landing"
    }

    /** Starts the driver's first accepted trip and opens the screen of its first stop. */
    public static GoRoamInProgressRegistrationDetailsActivity startedTripFirstStop(GoRoamLandingActivity landing) {
        startFirstAcceptedTrip(landing);
        GoRoamInProgressTripScheduleActivity schedule = firstStopOf(landing, R.id.GoRoamInProgressImgButton, GoRoamInProgressTripListActivity.class,
                GoRoamInProgressTripDetailActivity.class, GoRoamInProgressTripScheduleActivity.class);
        return open(GoRoamInProgressRegistrationDetailsActivity.class, next(schedule));
    }

    /** The schedule of the first trip listed under a landing button, its first stop tapped. */
    public static <T extends Activity> T firstStopOf(GoRoamLandingActivity landing, int landingButton, Class<? extends Activity> list,
            Class<? extends Activity> detail, Class<T> schedule) {
        landing.findViewById(landingButton).performClick();
        Activity trips = open(list, next(landing));
        clickRow(trips.getWindow().getDecorView(), R.id.TripListView, 0);
        Activity trip = open(detail, next(trips));
        trip.findViewById(R.id.TripDetailsViewScheduleButton).performClick();
        T stops = open(schedule, next(trip));
        clickRow(stops.getWindow().getDecorView(), R.id.TripScheduleListView, 0);
        return stops;
    }
}
