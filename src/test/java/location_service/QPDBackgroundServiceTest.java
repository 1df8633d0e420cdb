package location_service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import businesslogic.QPDBusinessRules;

import datamodel.QPDDriver;
import datamodel.QPDLocation;

import dataaccess.QPDDriverDao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QPDBackgroundServiceTest {

    @Test
    public void fixBecomesCurrentLocationAndWaitsInTheQueueForTheDemoDriver() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        QPDDriver driver = new QPDDriver();
        driver.setName("DEMO DRIVER");
        driver.setDriverId(QPDDriver.DEMO_DRIVER_ID);
        driver.setBrand("NAVL");
        QPDDriverDao.saveDriver(QPDBusinessRules.getQPDDatabase(app), driver);

        Robolectric.buildService(QPDBackgroundService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.0793);
        fix.setLongitude(-85.1394);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(41.0793, QPDBackgroundService.getCurrentLocation().getLatitude(), 1e-9);
        List<QPDLocation> queued = QPDBusinessRules.getLocationsFromQueue(app);
        assertEquals(1, queued.size());
        assertEquals("41.0793", queued.get(0).getLatitude());
        assertEquals("DEMO DRIVER", queued.get(0).getDriver());
    }
}
