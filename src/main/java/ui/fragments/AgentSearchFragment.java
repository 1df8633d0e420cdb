/*
 * Lets the user run one of three agent searches (by name, by city and state, or by the device's
 * GPS position), checks the input, and hands the request to the host activity through
 * OnSearchClicked. A radio group decides which input layout is visible and which radius spinner
 * the searchRadiusSpinner field points to, and getSearchRadius later turns that spinner's position
 * into a whole-number radius. A GPS search runs asynchronously: the click registers this fragment
 * as a location listener and shows a progress dialog the user cannot cancel. The first fix, in
 * onLocationChanged, stops the updates, closes the dialog and reports the position, and onDestroy
 * cancels a request that is still pending.
 */
package ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.bridalor.qpd.northamerican.R;

public class AgentSearchFragment extends Fragment implements View.OnClickListener, LocationListener {

    /**
     * Non-null only while a GPS request is pending: it is set when the GPS button starts one and
     * cleared on the first fix, and onDestroy uses it to tell whether updates must be removed.
     */
    private LocationManager locManager;
    private LocationListener locListener;
    /**
     * The user cannot cancel this dialog during a GPS lookup; it is dismissed on the first fix, on
     * a SecurityException, or in onDestroy while a request is still pending.
     */
    private ProgressDialog progDlg;
    private LinearLayout layName;
    private LinearLayout layCityState;
    private LinearLayout layGPS;
    /**
     * Points to the radius spinner of the selected search mode, is replaced on every radio change
     * and is read by getSearchRadius; it stays null until the radio group first reports a change.
     */
    private Spinner searchRadiusSpinner;
    private EditText etName, etCity, etState;

    public interface OnSearchClicked {
        void onSearchByNameClicked(String name);

        void onSearchByCityStateClicked(String city, String state, int searchRadius);

        void onSearchByGPSClicked(LatLng currentLatLng, int searchRadius);
    }

    /**
     * Receives every validated search. It is assigned in onAttach, so the host activity must
     * implement OnSearchClicked or the cast there throws ClassCastException.
     */
    OnSearchClicked searchClicked;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        searchClicked = (OnSearchClicked) activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agent_search_fragment, container, false);

        layName = view.findViewById(R.id.AgentSearchNameLayout);
        layCityState = view.findViewById(R.id.AgentSearchCityStateLayout);
        layGPS = view.findViewById(R.id.AgentSearchGPSLayout);
        etName = view.findViewById(R.id.AgentSearchNameEditText);
        etCity = (EditText) view.findViewById(R.id.AgentSearchCityEditText);
        etState = (EditText) view.findViewById(R.id.AgentSearchStateEditText);
        Button searchName = view.findViewById(R.id.AgentSearchNameButton);
        Button searchCityState = view.findViewById(R.id.AgentSearchCityStateButton);
        Button searchGPS = view.findViewById(R.id.AgentSearchGPSButton);

        searchName.setOnClickListener(this);
        searchCityState.setOnClickListener(this);
        searchGPS.setOnClickListener(this);
        RadioGroup radioGroup = view.findViewById(R.id.AgentSearchRadioGroup);
        // On every mode change the GPS spinner is first reset to the no-limit list and disabled,
        // and all three layouts are hidden, so only the chosen mode's layout ends up visible and
        // the field points at that mode's spinner.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            searchRadiusSpinner = view.findViewById(R.id.GPSRadiusSpinner);
            ArrayAdapter<String> gpsRadiusAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.RadiusNoLimit));
            searchRadiusSpinner.setAdapter(gpsRadiusAdapter);
            searchRadiusSpinner.setSelection(0);
            searchRadiusSpinner.setEnabled(false);

            layName.setVisibility(View.GONE);
            layCityState.setVisibility(View.GONE);
            layGPS.setVisibility(View.GONE);
            switch (checkedId) {
                case R.id.AgentSearchNameRadio:  //Name is not limited by search radius
                    layName.setVisibility(View.VISIBLE);
                    // A name search never reads the radius; the field still points at the GPS
                    // spinner, which shows the disabled no-limit list.
                    searchRadiusSpinner = view.findViewById(R.id.GPSRadiusSpinner);
                    ArrayAdapter<String> nameRadiusAdapter = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.RadiusNoLimit));
                    searchRadiusSpinner.setAdapter(nameRadiusAdapter);
                    searchRadiusSpinner.setSelection(0);
                    searchRadiusSpinner.setEnabled(false);
                    break;
                case R.id.AgentSearchCityStateRadio: //The city/state search is limited by search radius
                    layCityState.setVisibility(View.VISIBLE);
                    searchRadiusSpinner = view.findViewById(R.id.cityStateRadiusSpinner);
                    ArrayAdapter<String> cityStateRadiusAdapter =
                            new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                                    getResources().getStringArray(R.array.RadiusOptions));
                    searchRadiusSpinner.setAdapter(cityStateRadiusAdapter);
                    // Each radius-limited mode starts at position 0, which getSearchRadius maps to
                    // 25.
                    searchRadiusSpinner.setSelection(0);
                    searchRadiusSpinner.setEnabled(true);
                    break;
                case R.id.AgentSearchGPSRadio: //The GPS search is limited by search radius
                    layGPS.setVisibility(View.VISIBLE);
                    searchRadiusSpinner = view.findViewById(R.id.GPSRadiusSpinner);
                    ArrayAdapter<String> gpsRadiusAdapter1 =
                            new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                                    getResources().getStringArray(R.array.RadiusOptions));
                    searchRadiusSpinner.setAdapter(gpsRadiusAdapter1);
                    searchRadiusSpinner.setSelection(0);
                    searchRadiusSpinner.setEnabled(true);
                    break;
                default:
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden for all three fields before any branch runs, whichever
        // button was pressed.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(etCity.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(etState.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.AgentSearchNameButton:
                String agentName = etName.getText().toString();
                if (agentName.isEmpty()) { // must enter a name
                    BusinessRules.showMessageBox(getActivity(), "Invalid Search", "You must enter something in the \"Agent Name\" field to search by name.");
                } else {
                    searchClicked.onSearchByNameClicked(agentName); // pass name to the listener
                }
                break;
            case R.id.AgentSearchCityStateButton:
                String city = etCity.getText().toString();
                String state = etState.getText().toString();
                // The search is rejected only when both fields are empty, so a state alone or a
                // city alone is passed on; the radius comes from the city/state spinner chosen by
                // the radio listener.
                if (city.isEmpty() && state.isEmpty()) {
                    BusinessRules.showMessageBox(getActivity(), "Invalid Search", "You can search by state or city/state, you must at least specify which state you would like to search in.");
                } else {
                    searchClicked.onSearchByCityStateClicked(city, state, getSearchRadius()); // pass city and state to the listener
                }
                break;
            case R.id.AgentSearchGPSButton:
                // LOCATION_PROVIDERS_ALLOWED is read as a comma-separated list of providers; a
                // substring check for "gps" decides whether the GPS provider is on.
                String provider = Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                if (provider.contains("gps")) { // if gps is enabled
                    //use location manager to determine current location
                    progDlg = new ProgressDialog(getActivity());
                    progDlg.setMessage("Getting your current location, please be patient this may take a minute...");
                    progDlg.setCancelable(false);
                    progDlg.show();
                    locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    locListener = this;
                    // A minTime and minDistance of 0 ask for updates as often as the provider
                    // delivers them, and onLocationChanged removes the listener after the first
                    // one. A SecurityException, thrown when location permission is missing, closes
                    // the progress dialog and shows the GPS message.
                    try {
                        //only need to run once to get a location.
                        locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
                    } catch (SecurityException e) {
                        progDlg.dismiss();
                        showGPSDisabledMessage();
                    }
                } else { // gps is not enabled
                    showGPSDisabledMessage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the spinner position to a radius: 0 gives 25, 1 gives 50, 2 gives 100, and any other
     * position, including -1 for no selection, gives 0. For example, choosing the second entry
     * (position 1) yields 50.
     */
    private int getSearchRadius() {
        int radius;
        switch (searchRadiusSpinner.getSelectedItemPosition()) {
            case 0:
                radius = 25;
                break;
            case 1:
                radius = 50;
                break;
            case 2:
                radius = 100;
                break;
            default:
                radius = 0;
        }
        return radius;
    }

    /**
     * Handles the first fix of a GPS search. It stops updates, clears locManager so onDestroy
     * skips cleanup, closes the progress dialog, and reports the latitude and longitude with the
     * radius selected when the fix arrives, not when the button was pressed.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            locManager.removeUpdates(locListener);
        } catch (SecurityException e) {
            showGPSDisabledMessage();
        }
        locManager = null;
        progDlg.dismiss();
        // pass GPS location latitude and longitude to the listener
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        searchClicked.onSearchByGPSClicked(position, getSearchRadius());
    }

    /**
     * A non-null locManager means a GPS request is still pending, so updates are removed and the
     * progress dialog is closed before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locManager != null) {
            try {
                locManager.removeUpdates(locListener);
            } catch (SecurityException e) {
                // nothing to remove without permission
            }
            locManager = null;
            progDlg.dismiss();
        }
    }

    private void showGPSDisabledMessage() {
        BusinessRules.showMessageBox(getActivity(), "GPS Disabled", "GPS location services is currently turned off.  Please turn on location service to search for agents near you.");
    }

    /**
     * Provider status and enable or disable events are ignored; only onLocationChanged drives the
     * search.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
