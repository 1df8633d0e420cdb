/*
 * Shows a trip's stops on a Google map, with a route fetched by GetDirectionsAsync. onCreate loads
 * the trip and its stops by the id passed in the intent and asks the map fragment for its map.
 * onMapReady stores the map and calls setupMap, which sorts the stops, URL-encodes the first and
 * last as origin and destination, and builds a Directions request URL. A progress dialog opened in
 * setupMap closes in onFinished when the directions task reports back, or in a catch block when
 * building the request fails. Trips with more than 10 stops get a geocoded marker per stop instead
 * of route waypoints.
 */
package ui;

import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.MenuItem;

import businesslogic.GetDirectionsAsync;
import businesslogic.QPDBusinessRules;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.bridalor.qpd.northamerican.R;

import datamodel.DirectionsSummary;
import datamodel.Stop;
import datamodel.Trip;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

public class TripScheduleMapActivity extends QPDBaseActivity implements GetDirectionsAsync.OnDirectionsFinished, OnMapReadyCallback {
	
	/**
	 * Set in onMapReady, which then calls setupMap.
	 */
	GoogleMap map;
	private ProgressDialog progDlg;
	
	Trip trip;
	int trip_id;
	
	public void setupMap(){
		if(map != null){
			map.clear();
		}
		
        // The camera starts at a fixed point at zoom level 3.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.8333333,-98.585522), 3));
        	        
        progDlg = new ProgressDialog(TripScheduleMapActivity.this);
        progDlg.setMessage("Processing trip schedule...");
        progDlg.setCancelable(false);
        progDlg.show();
        
        // Sorting uses Stop's natural order. Stop 0 becomes the origin and the last stop the
        // destination, so with a single stop both are the same stop. The list must hold at least
        // one stop, or get(0) throws.
        List<Stop> stops = trip.getStops();
        Collections.sort(stops);
        
        Stop oStop = stops.get(0);
        Stop dStop = stops.get(stops.size()-1);
        
        String oAddr = null;
        String dAddr = null;
        
        try{
                
        	// URLEncoder turns spaces into "+" and commas inside a field into %2C, while the
        	// commas added here stay literal as separators. For example, address "A B", city "C"
        	// and state "D" give "A+B,C,D".
        	oAddr = URLEncoder.encode(oStop.getAddress(), "UTF-8") + ",";
        	oAddr += URLEncoder.encode(oStop.getCity(), "UTF-8") + ",";
        	oAddr += URLEncoder.encode(oStop.getState(), "UTF-8");
        	
        	dAddr = URLEncoder.encode(dStop.getAddress(), "UTF-8") + ",";
        	dAddr += URLEncoder.encode(dStop.getCity(), "UTF-8") + ",";
        	dAddr += URLEncoder.encode(dStop.getState(), "UTF-8");
        }
        catch(Exception e){
            // A null field makes URLEncoder.encode throw and lands here. If that happens before
            // dAddr is assigned, the null check below skips the request.
            progDlg.dismiss();
            e.printStackTrace();
            
            BusinessRules.showMessageBox(this, "Error", "Some of the stop information for this trip is missing or invalid so we are unable to show you the trip route at this time.");
        }
        
        if(oAddr != null && dAddr != null){

        	//if more than 10 stops, step through them and add them to the map directly
        	if(trip.getStops() != null && trip.getStops().size() > 10){
        		//add map markers for each stop
        		try{
	        		// With more than 10 stops, each stop is geocoded into its own marker, and the
	        		// route is requested from origin to destination only.
	        		// Geocoding waits on the network, so the stops are looked up off the main
	        		// thread and each marker is added back on it.
	        		Geocoder geoCoder = new Geocoder(this);
	        		new Thread(() -> {
	        		for(Stop s : trip.getStops()){
	        			try{
	        				// At most one match is requested. An empty result makes get(0) throw,
	        				// and the catch below logs it, so that stop gets no marker and the
	        				// loop moves on to the next stop.
	        				Address address = geoCoder.getFromLocationName(s.getAddress() + " " + s.getCity() + ", " + s.getState(), 1).get(0);
	        				
		        			double lat = address.getLatitude();
		        			double lng = address.getLongitude();
		        			
		        			LatLng stopLocation = new LatLng(lat, lng);
		        			
		        			//add the marker
		        			runOnUiThread(() -> {
		        			// The map is checked again on the UI thread, when the posted marker is
		        			// actually added.
		        			if(map != null){
		        				map.addMarker(new MarkerOptions().position(stopLocation).title(s.getAddress()));
		        			}
		        			});
	        			}
	        			catch(Exception ex){
	        				ex.printStackTrace();
	        			}
	        		}
	        		}).start();
	        		
	        		//request directions between the first and last stop only
	        		String addrUrl = "https://maps.googleapis.com/maps/api/directions/xml?origin="
	        				+ oAddr + "&destination=" + dAddr + "&sensor=false";
	        		
	        		// With no waypoints, the route runs from the first stop to the last and is not
	        		// required to pass through the middle stops, which appear only as markers.
	        		GetDirectionsAsync gda = new GetDirectionsAsync(map, addrUrl, TripScheduleMapActivity.this, false);
	        		// The task runs asynchronously and reports back through onFinished, which
	        		// closes the dialog.
	        		gda.execute(new URL[]{});
        		}
    			catch(Exception e){
    				e.printStackTrace();
    				progDlg.dismiss();
    				
    				BusinessRules.showMessageBox(this, "Error", "Some of the stop information for this trip is missing or invalid so we are unable to show you the trip route at this time.");
    			}
        	}
        	else{        		
                try{
                	// Stays empty for one or two stops, so the URL then carries only origin and
                	// destination.
                	String waypoints = "";
                	
                	if(stops.size() > 2){
                        waypoints = "&waypoints=";
                        
                		for(int i=1; i<stops.size()-1; i++){
                			Stop stop = stops.get(i);
                			
                			//if there are more waypoints, add the %7C
                			waypoints += (i > 1 ? "%7C" : "") + URLEncoder.encode(stop.getAddress(), "UTF-8") + "," + URLEncoder.encode(stop.getCity(), "UTF-8") + "," + URLEncoder.encode(stop.getState(), "UTF-8");
                		}
                	}
                
                    String addrUrl = "https://maps.googleapis.com/maps/api/directions/xml?origin="
                                    + oAddr + "&destination=" + dAddr + waypoints + "&sensor=false";
                    
                    GetDirectionsAsync gda = new GetDirectionsAsync(map, addrUrl, TripScheduleMapActivity.this);
                    gda.execute(new URL[]{});
                }
                catch(Exception e){
                    e.printStackTrace();
                    progDlg.dismiss();
                    
                    BusinessRules.showMessageBox(this, "Error", "Some of the stop information for this trip is missing or invalid so we are unable to show you the trip route at this time.");
                }
        	}
        }

	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_schedule_map);
		
		// The intent must carry an Integer extra named "trip.id"; if it is absent, unboxing null
		// throws.
		trip_id = (Integer)getIntent().getSerializableExtra("trip.id");
		trip = QPDBusinessRules.getTripAndStopsByID(this, trip_id);
		
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        
        SupportMapFragment smf = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.TripScheduleMap);
        // The map arrives later through onMapReady, where all drawing starts.
        smf.getMapAsync(this);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button behaves like Back.
                onBackPressed();
                return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onFinished(DirectionsSummary summary) {
		// The dialog is closed whatever the summary holds; the summary itself is not used here.
		progDlg.dismiss();
	}
	
    @Override
    public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
        setupMap();
    }
}
