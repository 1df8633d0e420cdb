/*
 * Shows each vehicle of a customer as a list row with a year, make and model line and a VIN line.
 * Rows are recycled through a holder kept in the view tag. In signature screens, and only when the
 * customer has auto unlocked, each row also looks up a stored signature for that vehicle at origin
 * or destination and shows a check mark when one exists.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.PVOVehicle;

import java.util.List;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;

/**
 * used to display the PVO Vehicle list
 */
public class PVOAutoInventoryListAdapter extends ArrayAdapter<PVOVehicle> {
	/**
	 * The same list handed to the ArrayAdapter, so rows read from what the adapter counts.
	 */
	private List<PVOVehicle> vehicleList;
	private boolean isSignatureActivity;
	private boolean isOrigin;
	private long customerId;

	/**
	 * Caches the row's child views so a recycled row needs no new lookups.
	 */
	private static class VehicleWrapper {
		TextView makeModelYear;

		TextView vinNumber;

		ImageView signDone;
	}

	public PVOAutoInventoryListAdapter(Context context, int viewId, List<PVOVehicle> vehicles, long customerId, boolean isSignatureActivity, boolean isOrigin) {
		super(context, viewId, vehicles);
		this.vehicleList = vehicles;
		this.customerId = customerId;
		this.isSignatureActivity = isSignatureActivity;
		this.isOrigin = isOrigin;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VehicleWrapper wrapper;
		// A null convertView means no row is available to reuse, so a new row is inflated and its
		// holder attached.
		if (convertView == null) {
			// row layout
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.auto_inventory_vehicle_list_item, parent, false);

			// set up the wrapper
			wrapper = new VehicleWrapper();
			wrapper.makeModelYear = (TextView) convertView.findViewById(R.id.makeModelYear);
			wrapper.vinNumber = (TextView) convertView.findViewById(R.id.vinNumber);
			wrapper.signDone = (ImageView) convertView.findViewById(R.id.signatureDoneCheckImage);

			convertView.setTag(wrapper);
		}
		else {
			// if cell is exists, reuse it
			wrapper = (VehicleWrapper) convertView.getTag();
		}

		PVOVehicle vehicle = vehicleList.get(position);

		// Parts are joined with spaces only when present, e.g. year 2015, make "Ford" and empty
		// model give "2015 Ford ", and a vehicle with none of them gets an empty line.
		String makeString = "";
		String makeModelText;

		if (vehicle.getYear() != 0) {
			makeString += vehicle.getYear() + " ";
		}

		if (!AndroidUtils.isStringNullOrEmpty(vehicle.getMake())) {
			makeString += vehicle.getMake() + " ";
		}

		if (!AndroidUtils.isStringNullOrEmpty(vehicle.getModel())) {
			makeString += vehicle.getModel();
		}

		makeModelText = makeString;

		wrapper.makeModelYear.setText(makeModelText);

		if (!AndroidUtils.isStringNullOrEmpty(vehicle.getVinNumber())) {
			wrapper.vinNumber.setText(vehicle.getVinNumber());
		}
		else {
			wrapper.vinNumber.setText("(no VIN entered)");
		}

		// Reset on every bind because a recycled row may still show the previous vehicle's check
		// mark.
		wrapper.signDone.setVisibility(View.GONE);

		// The signature lookup queries the database once per bound row, and only runs in signature
		// screens.
		if (BusinessRules.isAutoUnlocked(getContext(), customerId) && isSignatureActivity) {
			// signature type: 26 at origin, 31 at destination
			if (BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), isOrigin ? PVONavItemsUtil.PVO_SIGNATURE_TYPE_AUTO_INVENTORY_VEHICLE_ORIG : PVONavItemsUtil.PVO_SIGNATURE_TYPE_AUTO_INVENTORY_VEHICLE_DEST, customerId, vehicle.getVehicleID()) != null) {
				wrapper.signDone.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}
}
