package ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import businesslogic.GetDirectionsAsync;
import businesslogic.ProcessActionQueueAsync;
import businesslogic.QPDBusinessRules;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.bridalor.qpd.northamerican.R;

import dataaccess.QPDDriverDao;

import datamodel.ActionType;
import datamodel.DirectionsSummary;
import datamodel.QPDAction;
import datamodel.QPDDriver;
import datamodel.QPDStopDates;
import datamodel.Stop;
import datamodel.Trip;
import datamodel.TripStatus;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ui.fragments.RegistrationDetailsFragment;
import ui.fragments.ShipmentDeclineDialogFragment;
import ui.fragments.TripListFragment;
import ui.fragments.TripScheduleFragment;

/**
 * Screen for accepted trips: picking one shows its route, details and stop schedule, and the start
 * button moves it to IN_PROGRESS. Each of the listener interfaces is wired to a fragment or
 * background task on this screen.
 */
public class GoRoamAcceptedActivity extends SlideMenuActivity implements TripListFragment.OnTripSelected,
        GetDirectionsAsync.OnDirectionsFinished, View.OnClickListener, ProcessActionQueueAsync.OnActionQueueCompleted,
        TripScheduleFragment.OnStopSelected, RegistrationDetailsFragment.OnStopCompleted,
        RegistrationDetailsFragment.OnShipmentAccepted, ShipmentDeclineDialogFragment.OnShipmentDeclined,
        OnMapReadyCallback, RegistrationDetailsFragment.OnStopArrived
{
    private RelativeLayout tripDetailsLayout;
    private LinearLayout layStopDetails;

    private ProgressDialog progDlg;
    private GoogleMap map;

    private Trip trip;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.go_roam_accepted);

        tripDetailsLayout = findViewById(R.id.AcceptedTripDetailsLayout);
        layStopDetails = findViewById(R.id.AcceptedStopDetailsLayout);

        ((ImageButton) findViewById(R.id.AcceptedStartButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.AcceptedCloseMapButton)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.AcceptedShowStopInfoButton)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.AcceptedHideStopInfoButton)).setOnClickListener(this);

        //make sure the Google maps are initialized
        GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.AcceptedMap));
        // The map arrives later through onMapReady; until then the map field is null, and route
        // drawing and markers for a trip picked earlier are skipped.
        mapFragment.getMapAsync(this);

        //style the trip list fragment
        TripListFragment tlf = (TripListFragment) getSupportFragmentManager().findFragmentById(R.id.AcceptedTripListFragment);
        tlf.setFragmentTitle("Accepted Trips");
        tlf.setShowDetailsButton(true);
        tlf.setShowStartButton(true);

        // Starts with the details area and fragments hidden so only the accepted trip list shows.
        resetScreen();
    }

    @Override
    public void onTripSelected(Trip trip)
    {
        String originAddress = null;
        String destinationAddress = null;

        // The start button and the action queue callbacks all act on this trip, so it must be set
        // before either is used.
        this.trip = trip;

        //clear the map to reset start/stop positions
        if(map != null)
        {
            // Drops the markers and route left by the previously selected trip.
            map.clear();
        }

        //get handles to displayed items on the screen
        TextView errorTextView = findViewById(R.id.AcceptedMapsErrorTextView);
        // Hidden first so an error from an earlier trip does not stay on screen when this one
        // succeeds.
        errorTextView.setVisibility(View.GONE);

        List<Stop> stops = trip.getStops();
        // After sorting, the first and last stops become origin and destination. The sort and
        // get(0) run outside the try below, so a null or empty stop list throws out of this
        // method. A single-stop trip gives the same origin and destination.
        Collections.sort(stops);

        Stop firstStop = stops.get(0);
        Stop lastStop = stops.get(stops.size() - 1);

        //build the route information for the map
        try
        {
            //build origin address
            originAddress = URLEncoder.encode(firstStop.getAddress(), "UTF-8") + "," +
                            URLEncoder.encode(firstStop.getCity(), "UTF-8") + "," +
                            URLEncoder.encode(firstStop.getState(), "UTF-8");

            //build destination address
            destinationAddress = URLEncoder.encode(lastStop.getAddress(), "UTF-8") + "," +
                                 URLEncoder.encode(lastStop.getCity(), "UTF-8") + "," +
                                 URLEncoder.encode(lastStop.getState(), "UTF-8");
        }
        catch(Exception ex)
        {
            // Any null address, city or state ends here with destinationAddress still null, which
            // skips the route request below.
            ex.printStackTrace();

            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText("Some of the stop information for this trip is missing or invalid " +
                    "so we are unable to show you the trip route at this time.");
        }

        //if we didn't have any trouble with the addresses display the map route
        if(originAddress != null && destinationAddress != null)
        {
            //check if this trip has more than 10 stops
            if(trip.getStops() != null && trip.getStops().size() > 10)
            {
                // Above 10 stops no waypoints are sent. Each stop gets its own marker instead, and
                // the directions request covers only the first and last stop.
                try
                {
                    //geocoder translates the address to lat/long
                    Geocoder geocoder = new Geocoder(this);
                    // Geocoding waits on the network, so the stops are looked up off the main
                    // thread and each marker is added back on it, unless another trip was
                    // selected meanwhile.
                    new Thread(() -> {
                    //add a marker to the map for each stop
                    for(Stop stop : trip.getStops())
                    {
                        try
                        {
                            // Asks for at most one match. An empty result makes get(0) throw, and
                            // the inner catch drops only that stop's marker so the loop goes on.
                            List<Address> locat = geocoder.getFromLocationName(stop.getAddress() +
                                                        " " + stop.getCity() + ", " + stop.getState(), 1);

                            //add the markers for each stop of the trip
                            Address address = locat.get(0);
                            LatLng position = new LatLng(address.getLatitude(), address.getLongitude());

                            // If the map is not ready yet, the stop is geocoded but no marker is
                            // added.
                            runOnUiThread(() -> {
                            if(map != null && this.trip == trip)
                            {
                                map.addMarker(new MarkerOptions()
                                        .position(position).title(stop.getAddress()));
                            }
                            });
                        }
                        catch (Exception ax)
                        {
                            ax.printStackTrace();
                        }
                    }
                    }).start();

                    //build the directions request from the origin and destination addresses
                    originAddress = "https://maps.googleapis.com/maps/api/directions/" +
                                    "xml?origin=" + originAddress + "&destination=" +
                                    destinationAddress + "&sensor=false";

                    //fetch route from Google Maps asynchronously
                    new GetDirectionsAsync(map, originAddress, this, false).execute();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();

                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText("Some of the stop information for this trip is missing or invalid " +
                            "so we are unable to show you the trip route at this time.");
                }
            }
            else
            {
                try
                {
                    //add waypoints between origin and destination
                    String waypoints = "";

                    //check to see if the trip has any additional stops besides a load and unload stop
                    if(stops.size() > 2)
                    {
                        //add all of the remaining stops as waypoints (skip the origin/destination)
                        waypoints += "&waypoints=";
                        // Intermediate stops become waypoints joined by "%7C", the percent-encoded
                        // '|'. With 4 stops, indices 1 and 2 give "&waypoints=A%7CB".
                        for(int stopIndex = 1; stopIndex < stops.size() - 1; stopIndex++)
                        {
                            Stop stop = stops.get(stopIndex);

                            //build the next waypoint with address
                            waypoints += (stopIndex > 1 ? "%7C" : "") +
                                    URLEncoder.encode(stop.getAddress(), "UTF-8") + "," +
                                    URLEncoder.encode(stop.getCity(), "UTF-8") + "," +
                                    URLEncoder.encode(stop.getState(), "UTF-8");
                        }
                    }

                    //build the directions request from the origin, destination and waypoints
                    originAddress = "https://maps.googleapis.com/maps/api/directions/" +
                                    "xml?origin=" + originAddress + "&destination=" +
                                    destinationAddress + waypoints + "&sensor=false";

                    //fetch route from Google Maps asynchronously
                    new GetDirectionsAsync(map, originAddress, this).execute();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();

                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText("Some of the stop information for this trip is missing or invalid " +
                            "so we are unable to show you the trip route at this time.");
                }
            }
        }

        //fill in the details labels for this trip
        TextView titleTextView = findViewById(R.id.AcceptedTitleTextView);
        TextView tripIDTextView = findViewById(R.id.AcceptedTripIDTextView);
        TextView cubesTextView = findViewById(R.id.AcceptedCubesTextView);
        TextView firstLoadTextView = findViewById(R.id.AcceptedFirstLoadCityStateTextView);
        TextView lastUnloadTextView = findViewById(R.id.AcceptedLastUnloadCityStateTextView);
        TextView loadTextView = findViewById(R.id.AcceptedLoadDateTextView);
        TextView unloadTextView = findViewById(R.id.AcceptedUnloadDateTextView);
        TextView weightTextView = findViewById(R.id.AcceptedWeightTextView);
        // Locale.US keeps the digits and separators the same whatever the device locale. The year
        // shows with two digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.US);

        titleTextView.setText(trip.getContactName());
        tripIDTextView.setText(Integer.toString(trip.getTripId()));
        cubesTextView.setText(Double.toString(trip.getCubes()));
        firstLoadTextView.setText(String.format("%s, %s", trip.getFirstLoadCity(), trip.getFirstLoadState()));
        lastUnloadTextView.setText(String.format("%s, %s", trip.getLastUnloadCity(), trip.getLastUnloadState()));
        loadTextView.setText(dateFormat.format(new Date(trip.getLoadDate().toMillis(false))));
        unloadTextView.setText(dateFormat.format(new Date(trip.getUnloadDate().toMillis(false))));
        weightTextView.setText(Double.toString(trip.getWeight()));

        TripScheduleFragment tsf = (TripScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.AcceptedTripScheduleFragment);
        tsf.setStopList(trip.getStops());
        tsf.setShowSelectedArrow(true);

        // The schedule is shown, but registration details stay hidden until a stop is picked in
        // onStopSelected.
        tsf.getView().setVisibility(View.VISIBLE);
        tsf.setTripStatus(TripStatus.ACCEPTED);

        RegistrationDetailsFragment rdf = (RegistrationDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.AcceptedRegistrationDetailFragment);
        rdf.getView().setVisibility(View.INVISIBLE);
        rdf.showRegistrationDetailsButtons(false);

        View dividerView = findViewById(R.id.AcceptedStopDividerView);
        dividerView.setVisibility(View.INVISIBLE);

        //show the trip/route details section of the screen over the accepted trips list
        tripDetailsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinished(DirectionsSummary summary)
    {
        //get a handle to the error message
        TextView errorTextView = findViewById(R.id.AcceptedMapsErrorTextView);
        // Cleared on every result so a later successful route removes an earlier failure message.
        errorTextView.setVisibility(View.GONE);

        // A null summary is the only failure case handled here; any other summary leaves the error
        // hidden.
        if(summary == null)
        {
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText("Some of the stop information for this trip is invalid " +
                    "so we are unable to show you the trip route at this time.");
        }
    }

    @Override
    public void onClick(View view)
    {
        //get the current driver from the local database
        QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(this));

        switch(view.getId())
        {
            case R.id.AcceptedHideStopInfoButton:
                showStopDetails(true);
                break;
            case R.id.AcceptedShowStopInfoButton:
                layStopDetails.setVisibility(View.VISIBLE);
                layStopDetails.bringToFront();
                showStopDetails(false);
                break;
            // The list row's start button and the screen's start button share this path. Both act
            // on the trip from the last onTripSelected.
            case R.id.TripListItemStartButton:
            case R.id.AcceptedStartButton:
                //verify that there is not already an in progress trip
                List<Trip> trips = QPDBusinessRules.getTripsForStatus(this, TripStatus.IN_PROGRESS);

                // Only one trip may be IN_PROGRESS at a time.
                if(trips.size() > 0)
                {
                    //alert the user that they already have a trip in progress and don't allow them to start the new one
                    BusinessRules.showMessageBox(this, "Cannot Start Trip", "You already have a trip in progress, " +
                            "please complete that trip before starting a new one.");
                    return;
                }

                //get a handle to the accepted trip list
                TripListFragment acceptedTrips = (TripListFragment) getSupportFragmentManager().findFragmentById(R.id.AcceptedTripListFragment);
                List<Trip> acceptedTripList = acceptedTrips.getTripList();
                // A null or empty list skips the ordering rule. Otherwise the trip's load date
                // must equal the first listed trip's load date. Dates are compared, not IDs, so
                // two trips with the same load date both pass.
                if(acceptedTripList != null && acceptedTripList.size() > 0)
                {
                    //make sure the selected trip is the next trip the driver can start
                    if(acceptedTripList.get(0).getLoadDate().toMillis(false) != trip.getLoadDate().toMillis(false))
                    {
                        BusinessRules.showMessageBox(this, "Cannot Start Trip", "You must start trips in the order they are scheduled.");
                        return;
                    }
                }

                // On "Yes" the steps run in this order: save the IN_PROGRESS status, stamp the
                // start stop's start date, queue a STOP_ARRIVED action, then send the queue if
                // possible.
                DialogInterface.OnClickListener startDialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //update the trip to have the 'IN_PROGRESS' TripStatus
                            trip.setStatus(TripStatus.IN_PROGRESS);
                            QPDBusinessRules.updateTripStatus(GoRoamAcceptedActivity.this, trip);

                            //get the stop's time info from the local database
                            Calendar UTCCalendar = Calendar.getInstance();
                            QPDStopDates stopDates = QPDBusinessRules.getStopDates(GoRoamAcceptedActivity.this, trip.getStartActionId(), trip.getStartContextId());
                            stopDates.setStartDate(UTCCalendar.getTimeInMillis());
                            QPDBusinessRules.saveQPDStopDates(GoRoamAcceptedActivity.this, stopDates);
                            QPDAction action = new QPDAction();
                            action.setActionType(ActionType.STOP_ARRIVED);
                            // The action ID joins both IDs with a comma, e.g. action 12 and
                            // context 7 give "12,7".
                            action.setActionId(trip.getStartActionId() + "," + trip.getStartContextId());

                            //add the 'arrived' action to the action queue for this trip start
                            QPDBusinessRules.addActionToQueue(GoRoamAcceptedActivity.this, action);

                            //if we have a network connection, attempt to push this trip update to the webservice
                            if (!BusinessRulesPVO.haveNetworkConnection(GoRoamAcceptedActivity.this) || driver.isDemo()) {
                                //close the screen if there is no connection or this is a demo account
                                finish();
                            } else {
                                progDlg = new ProgressDialog(GoRoamAcceptedActivity.this);
                                progDlg.setMessage("Updating trip " + trip.getTripId() + " to in progress status...");
                                // Not cancelable, so the dialog stays until onActionQueueCompleted
                                // or onActionQueueError dismisses it.
                                progDlg.setCancelable(false);
                                progDlg.show();

                                //fetch a list of actions stored locally
                                List<QPDAction> actions = QPDBusinessRules.getActionQueue(GoRoamAcceptedActivity.this);

                                //process the queued actions in the background
                                new ProcessActionQueueAsync(GoRoamAcceptedActivity.this, actions,
                                                            GoRoamAcceptedActivity.this).execute();
                            }

                            dialog.dismiss();

                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.cancel();
                            break;
                    }
                };

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to start this trip?").setPositiveButton("Yes", startDialogClickListener)
                        .setNegativeButton("No", startDialogClickListener).show();
                break;
            case R.id.AcceptedCloseMapButton:
                //hide the trip/route details section of the screen (go back to accepted trips list)
                tripDetailsLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * The flag is inverted from its name. true slides the panel from 0 to -1000 px (value -1.0 ×
     * 1000) over 500 ms and then sets it GONE. false slides it back in from -1000 px to 0. The
     * hide button passes true and the show button passes false.
     */
    public void showStopDetails(boolean visible)
    {
        ValueAnimator valueAnimator = null;

        if(visible)
        {
            valueAnimator = ValueAnimator.ofFloat(0.0f, -1.0f);
        }
        else
        {
            valueAnimator = ValueAnimator.ofFloat(-1.0f, 0.0f);
        }
        valueAnimator.setDuration(500);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                float value = ((Float) (valueAnimator.getAnimatedValue())).floatValue();
                layStopDetails.setTranslationX(value * 1000.0f);
            }
        });

        final boolean isVisible = visible;

        // This clears only Animator listeners, of which a new animator has none. The update
        // listener added above stays attached.
        valueAnimator.removeAllListeners();
        valueAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Only the slide-out hides the panel. The slide-in depends on the show button
                // having set it VISIBLE before starting.
                if(isVisible == true)
                {
                    layStopDetails.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            @Override
            public void onAnimationStart(Animator animation)
            {
            }
        });

        valueAnimator.start();
    }

    @Override
    public void onActionQueueCompleted()
    {
        // progDlg is set only on the online start path, which is also the only place
        // ProcessActionQueueAsync is launched.
        progDlg.dismiss();

        BusinessRules.showMessageBox(this, "Trip Update Successful", "Trip " +
                trip.getTripId() + " has successfully been started!");

        finish();
    }

    @Override
    public void onActionQueueError(Exception ex)
    {
        progDlg.dismiss();

        ex.printStackTrace();

        BusinessRules.showMessageBox(this, "Error", ex.getMessage());

        //hide the trip/route details section of the screen (go back to accepted trips list)
        tripDetailsLayout.setVisibility(View.INVISIBLE);
        TripListFragment atf = (TripListFragment) getSupportFragmentManager().findFragmentById(R.id.AcceptedTripListFragment);
        atf.setTripStatus(TripStatus.ACCEPTED);
    }

    @Override
    public void onStopSelected(Stop selectedStop)
    {
        RegistrationDetailsFragment rdf = (RegistrationDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.AcceptedRegistrationDetailFragment);
        rdf.setStop(selectedStop);

        View dividerView = findViewById(R.id.AcceptedStopDividerView);

        // One 500 ms fade-in from fully transparent to opaque, shared by the details fragment and
        // the divider.
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(500);

        //set the registration details fragment visibility
        rdf.getView().startAnimation(alpha);
        // Set after the animation starts so the view is visible while it fades in.
        rdf.getView().setVisibility(View.VISIBLE);

        //set the divider view between the trip stops list and registration data visibility
        dividerView.startAnimation(alpha);
        dividerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopCompleted(Stop selectedStop)
    {
    }

    @Override
    public void onStopArrived()
    {
    }

    @Override
    public void onShipmentDeclined()
    {
        finish();
    }

    @Override
    public void onShipmentAccepted()
    {
        finish();
    }

    /**
     * Returns the screen to its starting state: the details area, schedule, registration details
     * and divider are hidden, and the list shows ACCEPTED trips.
     */
    public void resetScreen()
    {
        //hide the trip/route details section of the screen (go back to accepted trips list)
        tripDetailsLayout.setVisibility(View.INVISIBLE);

        //hide the trip schedule and registration detail fragments
        TripScheduleFragment tsf = (TripScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.AcceptedTripScheduleFragment);
        tsf.getView().setVisibility(View.INVISIBLE);
        tsf.setShowSelectedArrow(true);
        tsf.setTripStatus(TripStatus.ACCEPTED);

        RegistrationDetailsFragment rdf = (RegistrationDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.AcceptedRegistrationDetailFragment);
        rdf.getView().setVisibility(View.INVISIBLE);
        rdf.showRegistrationDetailsButtons(false);

        View dividerView = findViewById(R.id.AcceptedStopDividerView);
        dividerView.setVisibility(View.INVISIBLE);

        TripListFragment atf = (TripListFragment) getSupportFragmentManager().findFragmentById(R.id.AcceptedTripListFragment);
        atf.setTripStatus(TripStatus.ACCEPTED);
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        // Until this runs the map field is null, and onTripSelected skips clearing and adding
        // markers.
        this.map = map;
    }
}
