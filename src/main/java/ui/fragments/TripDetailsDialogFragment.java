package ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bridalor.qpd.northamerican.R;

import datamodel.Trip;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TripDetailsDialogFragment extends DialogFragment{

    Trip trip;
    public void setTrip(Trip trip)
    {
        this.trip = trip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The trip outlives a rotation with this same fragment.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        NumberFormat nFormat = NumberFormat.getCurrencyInstance();
        Dialog dlg;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.trip_details_fragment, null);
        v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.qpd_gray));
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        TextView tvTripId, tvNumRegs, tvMiles, tvWeight, tvCubes, tvRevenue, tvRevPerMile, tvRevPerDay, tvFirstLoadCityState, tvLoadDate, tvLastUnloadCityState, tvUnloadDate;
        tvTripId = v.findViewById(R.id.TripDetailsTripIDTextView);
        tvNumRegs = (TextView)v.findViewById(R.id.TripDetailsRegistrationsTextView);
        tvMiles = (TextView)v.findViewById(R.id.TripDetailsMilesTextView);
        tvWeight = (TextView)v.findViewById(R.id.TripDetailsWeightTextView);
        tvCubes = (TextView)v.findViewById(R.id.TripDetailsCubesTextView);
        tvRevenue = (TextView)v.findViewById(R.id.TripDetailsRevenueTextView);
        tvRevPerMile = (TextView)v.findViewById(R.id.TripDetailsRevenuePerMileTextView);
        tvRevPerDay = (TextView)v.findViewById(R.id.TripDetailsRevenuePerDayTextView);
        tvFirstLoadCityState = (TextView)v.findViewById(R.id.TripDetailsFirstLoadCityStateTextView);
        tvLoadDate = (TextView)v.findViewById(R.id.TripDetailsLoadDateTextView);
        tvLastUnloadCityState = (TextView)v.findViewById(R.id.TripDetailsLastUnloadCityStateTextView);
        tvUnloadDate = (TextView)v.findViewById(R.id.TripDetailsUnloadDateTextView);
        tvTripId.setText(Integer.toString(trip.getTripId()));
        tvNumRegs.setText(Integer.toString(trip.getNumRegs()));
        tvMiles.setText(Double.toString(trip.getMiles()));
        tvWeight.setText(Double.toString(trip.getWeight()));
        tvCubes.setText(Double.toString(trip.getCubes()));
        tvRevenue.setText(nFormat.format(trip.getRevenue()));
        tvRevPerMile.setText(nFormat.format(trip.getRevenuePerMile()));
        tvRevPerDay.setText(nFormat.format(trip.getRevenuePerDay()));
        tvFirstLoadCityState.setText(String.format("%s, %s", trip.getFirstLoadCity(), trip.getFirstLoadState()));
        tvLoadDate.setText(sdf.format(new Date(trip.getLoadDate().toMillis(false))));
        tvLastUnloadCityState.setText(String.format("%s, %s", trip.getLastUnloadCity(), trip.getLastUnloadState()));
        tvUnloadDate.setText(sdf.format(new Date(trip.getUnloadDate().toMillis(false))));
        Button btnAccept, btnDecline, btnClose;
        btnAccept = v.findViewById(R.id.TripDetailsAcceptButton);
        btnDecline = (Button)v.findViewById(R.id.TripDetailsDeclineButton);
        btnClose = (Button)v.findViewById(R.id.TripDetailsCloseButton);
        btnAccept.setVisibility(View.GONE);
        btnDecline.setVisibility(View.GONE);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(view -> dismiss());
        builder.setView(v);
        dlg = builder.create();
        return dlg;
    }
}
