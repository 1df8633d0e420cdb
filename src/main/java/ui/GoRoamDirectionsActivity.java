/*
 * Gets turn-by-turn directions from the device's current GPS position to an address, city and
 * state passed as intent extras. It works in two phases. First it waits for a GPS fix with a
 * cancelable progress dialog. Then, on the first fix, it builds a Google Directions API URL and
 * runs GetDirectionsAsync, whose result fills the direction list fragment. The location manager
 * and progress dialog fields are shared across these callbacks and onDestroy. A separate button
 * opens the destination in Google Maps.
 */
package ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import businesslogic.GetDirectionsAsync;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.bridalor.qpd.northamerican.R;

import datamodel.DirectionsSummary;

import ui.fragments.DirectionListFragment;

public class GoRoamDirectionsActivity extends SlideMenuActivity implements LocationListener,
		GetDirectionsAsync.OnDirectionsFinished, View.OnClickListener, OnMapReadyCallback {

	/**
	 * Non-null only while GPS updates are registered; cancelling the dialog, the first fix and
	 * onDestroy each unregister and null it, so onDestroy does not unregister again.
	 */
	private LocationManager locManager;
	private LocationListener locListener;
	private ProgressDialog progDlg;
	/**
	 * Assigned in onMapReady, which runs asynchronously, so it still holds null if the GPS fix
	 * arrives before the map is ready, and GetDirectionsAsync receives that value.
	 */
	private GoogleMap map;
	private DirectionListFragment dlFragment;
	private String address;
	private String city;
	private String state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_directions);
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.DirectionsMap);
		mapFragment.getMapAsync(this);
		
		dlFragment = (DirectionListFragment) getSupportFragmentManager().findFragmentById(R.id.DirectionsListFragment);
		// Requires extras on the intent; getExtras() returns null when none were set.
		address = getIntent().getExtras().getString("address"); 
		city = getIntent().getExtras().getString("city");
		state = getIntent().getExtras().getString("state");
		
		ImageButton gMapBtn = findViewById(R.id.DirectionsGoogleMapsImageButton);
		gMapBtn.setOnClickListener(this);
		
		getDirections();
	}
	
	public void getDirections() {
		// The setting is a comma-separated list of provider names, so a substring test for "gps"
		// decides whether to start listening.
		String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);  
		if (locationProviders.contains("gps")) {
			progDlg = new ProgressDialog(this);
			progDlg.setMessage("Getting your current location, please be patient this may take a minute...");
			progDlg.setCancelable(true);
			// Cancelling stops location updates, so no later fix starts a directions request.
			progDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					locManager.removeUpdates(locListener);
					locManager=null;					
				}
			});
			progDlg.show();
			
			locManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			locListener = this;
			// A minimum time and distance of 0 ask for updates as often as possible, but only the
			// first is used because onLocationChanged unregisters straight away.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
		} else {
			BusinessRules.showMessageBox(this, "GPS Disabled", "GPS location services is currently turned off.  Please turn on location service to search for agents near you.");
		}
	}
	
	
	@Override
	public void onLocationChanged(Location location) {
		// Unregistering on the first fix makes each getDirections call produce at most one
		// directions request.
		locManager.removeUpdates(locListener);
		locManager = null;
		progDlg.dismiss();
		// The location dialog is replaced by a non-cancelable one because nothing here can stop
		// the async request once it starts.
		progDlg = new ProgressDialog(this);
		progDlg.setMessage("Getting directions to your selected location, please be patient this may take a minute...");
		progDlg.setCancelable(false);
		progDlg.show();
		
		// Origin is "lat,lng", for example "41.5,-87.6".
		String origin = Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
		// Spaces are left unencoded by Uri.encode and then turned into '+', so address "12 Main
		// St", city "Saint Louis", state "MO" become "12+Main+St,Saint+Louis,MO"; the state is
		// appended as is.
		String destination = Uri.encode(address, " ").replace(" ", "+") + "," + Uri.encode(city, " ").replace(" ", "+") + "," + state;
		String url = "https://maps.googleapis.com/maps/api/directions/xml?origin="+origin+"&destination="+destination+"&sensor=false";
		
		new GetDirectionsAsync(this.map, url, this).execute(); 
	}



	@Override
	public void onFinished(DirectionsSummary dirSum) {
		// A null summary means no route could be built from the stop's address data.
		if (dirSum != null ) {
			
			dlFragment.setDirectionlist(dirSum);
			
			BusinessRules.showMessageBox(this, "Notice", "Suggested directions displayed are not Commercial Vehicle route certified.");
		} else {
			BusinessRules.showMessageBox(this, "Error", "Some of the stop information is invalid so we are unable to generate directions at this time.");
		}

		// The progress dialog is dismissed on both the success and error paths.
		progDlg.dismiss();
		
	}
	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.DirectionsGoogleMapsImageButton) {
			// Only spaces are replaced here; other characters in the address are not encoded
			// before parsing.
			Intent gMapIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?daddr=" + address.replace(" ", "+") + "," + city.replace(" ", "+") + "," + state));
			startActivity(gMapIntent);			
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		// Not implemented.
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Not implemented.
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Not implemented.		
	}

	
	@Override
	protected void onDestroy() {
		// Stops GPS updates if the activity is destroyed while still waiting for a fix.
		if (locManager != null) {
			locManager.removeUpdates(locListener);
			locManager = null;
		}
		if (progDlg != null) {
			progDlg.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home button behaves like the back button.
		case android.R.id.home:
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
	};
	
}
