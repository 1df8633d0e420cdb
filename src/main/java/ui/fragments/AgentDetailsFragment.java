package ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.bridalor.qpd.northamerican.R;

import datamodel.Agent;

import java.util.HashMap;
import java.util.List;

import ui.GoRoamDirectionsActivity;

/**
 * Map of agents with one marker each. The host activity must be a FragmentActivity that implements
 * OnAgentMarkerClicked.
 */
public class AgentDetailsFragment extends Fragment implements LocationListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback, AgentDetailsDialogFragment.OnDirectionsClicked {

    //constants
    private static final String TAG = "AgentDetailsFragment";

    //fields
    private LocationManager locManager;
    private LocationListener locListener;
    private ProgressDialog progDlg;
    private List<Agent> agents;
    private GoogleMap map;
    private LinearLayout layMap;
    private OnAgentMarkerClicked markerClick;
    private HashMap<Marker, Agent> agentMarkerMap;
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 43068;
    private FragmentActivity mActivity;

    /**
     * Callback fired when a user clicks on the marker icon on a map.
     */
    public interface OnAgentMarkerClicked {
        /**
         * This method is called when a marker icon is clicked with the details of that agent.
         * @param agent - The details of the agent that was clicked.
         */
        void onAgentMarkerClicked(Agent agent);
    }

    //constructor
    public AgentDetailsFragment() {}

    /**
     * This method is called when the fragment has been attached to an activity.
     * Stores the attaching activity in a local field and ensures
     * the OnAgentMarkerClicked callback is implemented.
     * @param context - The activity the fragment is being attached to.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException when the activity does not implement the expected
        // types. checkPlayServices relies on mActivity being set here before onCreateView.
        mActivity = (FragmentActivity) context;
        markerClick = (OnAgentMarkerClicked) context;
    }

    /**
     * This method is called when the fragment has been detached from the activity.
     * Nulls out the mActivity field to prevent a leak.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * @param inflater - The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container - If non-null, this is the parent view that the fragment's UI should be attached to.
     * @param savedInstanceState - If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return The view for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agent_details_fragment, container, false);
        boolean available = checkPlayServices();
        if(available) {
            // The map arrives asynchronously in onMapReady. The layout stays invisible until then,
            // and longer if there are no agents.
            getMapFragment().getMapAsync(this);
            layMap = view.findViewById(R.id.AgentDetailsMapLayout);
            if(layMap != null) layMap.setVisibility(View.INVISIBLE);
        } else  {
            Log.e(TAG, "Check play services failed");
        }
        return view;
    }

    /**
     * Used to activate a marker icon and display the details of the agent when a marker is clicked
     * in the agent result list.  A set of agent details are displayed by showing the info window
     * for that pin, which will display the agent's address and name.
     *
     * @param agent - An Agent object with the information corresponding to a map marker icon.
     */
    public void setAgent(Agent agent) {
        // The map must already be ready, and this Agent must be the same object that setMapMarkers
        // gave a marker. Only agents with a non-null location other than 0,0 get markers, which
        // matches the check below.
        LatLng agentLoc = agent.getLocPoint();
        if (agentLoc != null && !isDefaultLatLng(agentLoc)) {
            map.moveCamera(
                CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(
                                agentLoc,
                                10f,
                                0f,
                                0f
                        )
                )
            );
            agent.getMapMarker().showInfoWindow();
        } else {
            BusinessRules.showMessageBox(
                    mActivity,
                    "Location Not Found",
                    "The address for this agent could not be found.");
        }
    }

    /**
     * Its possible to set the lat/lng of a location to 0, 0 which is a point in the ocean west of Africa.
     * Return true if this location is 0, 0.
     *
     * @param loc - The location to check.
     * @return True if loc is 0,0.
     */
    private boolean isDefaultLatLng(LatLng loc) {
        // Exact comparison. A point at 0.0001, 0 counts as a real location.
        return loc.latitude==0 && loc.longitude==0;
    }

    /**
     * Stores the list of Agents that will be used to populate the map.
     * @param agents - A list of Agent objects.
     */
    public void setAgentList(List<Agent> agents) {
        // Only stores the list. Markers are drawn when onMapReady calls setMapMarkers, so a list
        // set after the map is ready is not drawn by this call.
        this.agents = agents;
    }

    /**
     * Add a marker icon to the map for each agent.
     */
    private void setMapMarkers() {
        // The map layout hidden in onCreateView is shown only when at least one agent exists.
        // Nothing here hides it again.
        if (agents != null && agents.size() > 0) {
            if (layMap != null) layMap.setVisibility(View.VISIBLE);
        }
        // Markers and the marker-to-agent lookup are rebuilt from scratch on each call, so clicks
        // on markers from an earlier call find no agent.
        agentMarkerMap = new HashMap<>();
        if (map != null) {
            map.clear();
        }
        boolean firstMarker = true;
        if(agents!=null) {
            for (Agent a : agents) {
                try {
                    // A null location makes isDefaultLatLng throw. The catch below then skips that
                    // agent, so one bad agent does not stop the rest from being drawn.
                    LatLng pos = a.getLocPoint();
                    if (!isDefaultLatLng(pos)) {
                        Marker marker = map.addMarker(
                                new MarkerOptions()
                                        .position(pos)
                                        .title(a.getName())
                                        .snippet(a.getAddress())
                        );
                        a.setMapMarker(marker);
                        agentMarkerMap.put(marker, a);
                        // The camera centres on the first agent that has a usable location, at
                        // zoom 10, not on the first agent in the list.
                        if (firstMarker) {
                            map.moveCamera(
                                    CameraUpdateFactory.newCameraPosition(
                                            new CameraPosition(
                                                    pos,
                                                    10f,
                                                    0f,
                                                    0f
                                            )
                                    )
                            );
                            firstMarker = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles a click of a marker's info window by displaying the agent details in a dialog.
     * @param marker - Contains the information of the marker clicked.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Agent agent = agentMarkerMap.get(marker);
        if(agent != null) {
            AgentDetailsDialogFragment dlgDetails = new AgentDetailsDialogFragment();
            dlgDetails.setAgent(agent);
            // The dialog's onAttach replaces this listener when the host activity implements
            // OnDirectionsClicked itself.
            dlgDetails.setOnDirectionsClickedListener(this);
            dlgDetails.show(mActivity.getSupportFragmentManager(), "Agent Details");
        }
    }

    /**
     * Notifies the callback when a marker icon has been clicked by a user.
     * @param marker - Contains the information of the marker clicked.
     * @return - Always false, so the map's default marker behaviour still occurs.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Agent agent = agentMarkerMap.get(marker);
        if(agent != null) markerClick.onAgentMarkerClicked(agent);
        return false;
    }

    /**
     * This method gets the support map fragment from the child fragment manager.
     * @return - The map fragment to be used with the Google API.
     */
    private SupportMapFragment getMapFragment() {
        Log.v(TAG, "sdk: " + Build.VERSION.SDK_INT);
        Log.v(TAG, "release: " + Build.VERSION.RELEASE);
        Log.v(TAG, "using getChildFragmentManager");
        return (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.agentDetailsMap);
    }

    /**
     * Called when the SupportMapFragment associated with this view
     * is ready to use.
     * @param googleMap - The map for us to use.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if(map != null) {
            map.setOnMarkerClickListener(this);
            map.setOnInfoWindowClickListener(this);
            setMapMarkers();
        } else {
            Log.e("AgentDetailsFragment", "Error: OnMapReady() -> Map is null");
        }
    }

    /**
     * When the user clicks the 'Directions' button in the dialog box,
     * launch the activity to show driving directions to the selected
     * agent.
     * @param agent - The agent to navigate to.
     */
    @Override
    public void onDirectionsClicked(Agent agent) {
        // Only address, city and state are passed to the directions screen, under these extra
        // keys.
        startActivity(
                new Intent(mActivity, GoRoamDirectionsActivity.class)
                .putExtra("address", agent.getAddress())
                .putExtra("city", agent.getCity())
                .putExtra("state", agent.getState())
        );
    }

    // boolean method for checking google services on the phone
    private boolean checkPlayServices() {
        FragmentActivity ctx = mActivity;
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(ctx);
        if(result != ConnectionResult.SUCCESS) {
            if(availability.isUserResolvableError(result)) {
                // Only errors the user can resolve get a dialog. Any failure returns false, and
                // the map is never requested.
                availability.getErrorDialog(ctx, result, AgentDetailsFragment.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Stops location updates once a location is received and dismisses the progress dialog.
     * @param location - The new location, as a Location object.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            // removeUpdates may throw SecurityException when location permission is missing. It is
            // ignored so the progress dialog is still dismissed.
            locManager.removeUpdates(locListener);
            locManager = null;
        } catch (SecurityException ignore) {

        }
        progDlg.dismiss();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

}
