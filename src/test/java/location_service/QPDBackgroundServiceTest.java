/*
 * Two tests of the background service that reports the driver's position. The first signs driver
 * 1001 in, takes the service intent the landing screen started, runs that service by hand, feeds
 * one position, and waits until the trip service has recorded it and the local queue is empty. The
 * second stores the demo driver directly, with no server started, and checks that a position stays
 * in the queue with the driver's name.
 */
package location_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.TripSteps.await;
import static ui.TripSteps.fix;
import static ui.TripSteps.locationOn;
import static ui.TripSteps.signIn;

import android.app.Application;
import android.content.Intent;

import businesslogic.QPDBusinessRules;

import datamodel.QPDDriver;
import datamodel.QPDLocation;

import dataaccess.QPDDriverDao;

import java.util.List;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The driver's position reported by the background service the landing screen starts. */
@RunWith(RobolectricTestRunner.class)
public class QPDBackgroundServiceTest {

    @Test
    public void landingStartsTheServiceThatReportsEachFixToTheTripService() throws Exception {
        // The server belongs to this test only and is stopped in the finally block, so a failed
        // assertion still stops it.
        LocalServer server = LocalServer.startForApp();
        try {
            Application app = RuntimeEnvironment.getApplication();
            locationOn();
            signIn("1001");
            // Robolectric records the started service without running it; the intent is checked
            // here and then used to build the service at the next step.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(QPDBackgroundService.class.getName(), started.getComponent().getClassName());
            // create() and then startCommand with flags 0 and start id 1, in the order the system
            // would call them.
            Robolectric.buildService(QPDBackgroundService.class, started).create().startCommand(0, 1);

            fix(41.0793, -85.1394);
            await(() -> server.trips().locations().size() == 1);
            // The trip service stores each report as comma-separated text that begins with the
            // driver id, the latitude and the longitude.
            assertTrue(server.trips().locations().get(0).startsWith("1001,41.0793,-85.1394,"));
            // A position that was sent is removed from the queue, so an empty queue means the
            // report went out.
            await(() -> QPDBusinessRules.getLocationsFromQueue(app).isEmpty());
            assertEquals(41.0793, QPDBackgroundService.getCurrentLocation().getLatitude(), 1e-9);
        } finally {
            server.stop();
        }
    }

    /** For the demo driver (and offline) a fix is kept in the queue, not sent. */
    @Test
    public void fixWaitsInTheQueueForTheDemoDriver() {
        Application app = RuntimeEnvironment.getApplication();
        locationOn();
        QPDDriver driver = new QPDDriver();
        driver.setName("DEMO DRIVER");
        driver.setDriverId(QPDDriver.DEMO_DRIVER_ID);
        driver.setBrand("NAVL");
        QPDDriverDao.saveDriver(QPDBusinessRules.getQPDDatabase(app), driver);

        // The service is built without an intent and with no server running, so the position below
        // has nowhere to go.
        Robolectric.buildService(QPDBackgroundService.class).create().startCommand(0, 1);
        fix(41.0793, -85.1394);

        List<QPDLocation> queued = QPDBusinessRules.getLocationsFromQueue(app);
        assertEquals(1, queued.size());
        // The queue keeps the latitude as text, in the same digits as given.
        assertEquals("41.0793", queued.get(0).getLatitude());
        assertEquals("DEMO DRIVER", queued.get(0).getDriver());
    }
}
