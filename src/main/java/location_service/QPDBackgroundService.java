package location_service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import businesslogic.QPDBusinessRules;
import businesslogic.SendLocationAsync;

import com.google.android.gcm.GCMRegistrar;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;

import datamodel.QPDDriver;
import datamodel.QPDLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reports the driver's position while the trip part runs. Each fix becomes the current location,
 * is queued as a QPDLocation row, and the whole queue is then sent with SendLocationAsync, which
 * removes each row the server took. Fixes stay queued while offline and for the demo driver.
 */
public class QPDBackgroundService extends Service implements LocationListener
{
	private static final String TAG = "QPDBackgroundService";

	/** Least time between two fixes, in milliseconds. */
	private static final long MIN_TIME = 5 * 60 * 1000;

	/** Least distance between two fixes, in meters. */
	private static final float MIN_DISTANCE = 0;

	private static Location currentLocation;

	private LocationManager locManager;

	/** Send tasks started for the queue that may still be running. */
	private final List<SendLocationAsync> pendingSends = new ArrayList<SendLocationAsync>();

	/**
	 * The last fix taken, or null before the first.
	 */
	public static Location getCurrentLocation()
	{
		return currentLocation;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			try
			{
				if (locManager.getAllProviders().contains(provider))
				{
					locManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
				}
			}
			catch (SecurityException e)
			{
				Log.e(TAG, "No permission for location updates from " + provider);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		locManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location)
	{
		currentLocation = location;

		QPDLocation loc = new QPDLocation();
		loc.setDriver(QPDBusinessRules.getDriverName(this));
		loc.setLatitude(Double.toString(location.getLatitude()));
		loc.setLongitude(Double.toString(location.getLongitude()));
		loc.setDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(location.getTime())));
		loc.setEquipmentId("");
		loc.setStreetAddress("");
		loc.setCity("");
		loc.setStateProvince("");
		loc.setPostalCode("");
		loc.setCountry("");
		try
		{
			List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0)
			{
				Address address = addresses.get(0);
				loc.setStreetAddress(address.getAddressLine(0) != null ? address.getAddressLine(0) : "");
				loc.setCity(address.getLocality() != null ? address.getLocality() : "");
				loc.setStateProvince(address.getAdminArea() != null ? address.getAdminArea() : "");
				loc.setPostalCode(address.getPostalCode() != null ? address.getPostalCode() : "");
				loc.setCountry(address.getCountryCode() != null ? address.getCountryCode() : "");
			}
		}
		catch (Exception e)
		{
			// The position is sent without an address.
			e.printStackTrace();
		}
		QPDBusinessRules.addLocationToQueue(this, loc);

		sendLocationQueue();
	}

	/**
	 * Sends every queued location, oldest first.
	 */
	private void sendLocationQueue()
	{
		QPDDriver driver = QPDBusinessRules.getDriver(this);
		if (!BusinessRulesPVO.haveNetworkConnection(this) || driver.isDemo())
		{
			return;
		}
		for (SendLocationAsync task : pendingSends)
		{
			if (task.getStatus() != AsyncTask.Status.FINISHED)
			{
				// The queue is still being sent; new rows go out with the next fix.
				return;
			}
		}
		pendingSends.clear();
		String regId = GCMRegistrar.getRegistrationId(this);
		for (QPDLocation loc : QPDBusinessRules.getLocationsFromQueue(this))
		{
			SendLocationAsync task = new SendLocationAsync(loc, driver, regId, loc.getDate(), this);
			pendingSends.add(task);
			task.execute();
		}
	}
}
