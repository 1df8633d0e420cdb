/*
 * Shows the exception-entry screen as two side-by-side lists, one of item locations and one of
 * damage conditions. Each tap feeds the inherited location and damage flow and then refreshes the
 * done button. The location list is redrawn whenever the inherited plural or clear hooks fire. Its
 * renderer pluralizes the label of the last chosen location and adds a "- " prefix when that
 * location is plural. The condition list shows damage descriptions unchanged.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemLocations;

public class PVOExceptionsWheelActivity extends PVOExceptionsActivity {
	private ListView locations;
	private ListView conditions;
	private ItemLocationsAdapter locationAdpater;
	private ItemDamagesAdapter damageAdapter;
	private LinearLayout listViewContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate so the value is already set while the inherited setup
		// runs inside that call.
		super.sortByCode = false;
		
		super.onCreate(savedInstanceState);

		locations = findViewById(R.id.pvoExceptionsListViewLocations);
		conditions = findViewById(R.id.pvoExceptionsListViewConditions);

		listViewContainer = findViewById(R.id.linearLayout2);
		
		locationAdpater = new ItemLocationsAdapter(this, android.R.layout.simple_list_item_1, getAllPVOItemLocations(false));
		locations.setAdapter(locationAdpater);
		locations.setCacheColorHint(Color.TRANSPARENT);
		
		locations.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Items come straight from the adapter's array, so the position maps one-to-one
				// onto the array passed in at construction.
				PVOItemLocations selectedLocation = locationAdpater.getItem(position);

				// Tapping the location that is already last and already plural undoes it through
				// handleClearLast instead of adding it again. Any other tap appends the location.
				if (checkLastLocationMatches(selectedLocation) && lastLocationIsPlural())
				{
					handleClearLast();
				}
				else
				{
					addLocation(selectedLocation);
					// Each add can change whether damages may be finished, so the done button is
					// re-evaluated after every tap.
					showHideDamageDoneButton();
				}
			}

		});

		// The damage list has no toggle behaviour: every tap appends the damage, so tapping the
		// same row twice adds it twice.
		damageAdapter = new ItemDamagesAdapter(this, android.R.layout.simple_list_item_1, getAllPVOItemDamages(false));
		conditions.setAdapter(damageAdapter);
		conditions.setCacheColorHint(Color.TRANSPARENT);
		conditions.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PVOItemDamage selectedDamage = damageAdapter.getItem(position);
				addDamage(selectedDamage);
				showHideDamageDoneButton();
			}
		});


	}

	/**
	 * The inherited hooks change which location is last or whether it is plural.
	 * notifyDataSetChanged re-runs getView so the pluralized and prefixed labels follow that
	 * state.
	 */
	@Override
	protected void onPluralAdd()
	{
		super.onPluralAdd();
		locationAdpater.notifyDataSetChanged();
	}

	@Override
	protected void onClearLast()
	{
		super.onClearLast();
		locationAdpater.notifyDataSetChanged();
	}

	@Override
	protected void onClearAll()
	{
		super.onClearAll();
		locationAdpater.notifyDataSetChanged();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.pvo_exception_wheel_layout;
	}

	@Override
	protected int getParentLayoutResource() {
		return R.id.pvoExceptionsWheelParentLinearLayout;
	}



	/**
	 * Renders locations from its own reference to the constructor array and styles the last
	 * selected one using the activity's state.
	 */
	public class ItemLocationsAdapter extends ArrayAdapter<PVOItemLocations> {

		private PVOItemLocations[] locations;

		public ItemLocationsAdapter(Context context, int textViewResourceId, PVOItemLocations[] objects) {
			super(context, textViewResourceId, objects);
			locations = objects;
		}

		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi=convertView;

			// Recycled row views are reused, and a new row is inflated only when none is offered.
			if(vi==null)
				vi = LayoutInflater.from(PVOExceptionsWheelActivity.this).inflate(R.layout.pvo_exception_list_item, null);

			PVOItemLocations i = locations[position];
			boolean isLast = checkLastLocationMatches(i);
			boolean showMultiple = false;
			// The "- " prefix appears only when the row is both the last selected location and
			// marked plural.
			if (isLast && lastLocationIsPlural()) showMultiple = true;
			String str = "";
			if (isLast)
			{
				// pluralize the description of the last selected location
				str = i.getLocationDescription();
				// A trailing "f" becomes "ves" and anything else gets an "s", so "Shelf" becomes
				// "Shelves" and "Chair" becomes "Chairs". This pluralized text is shown for the
				// last location even when it is not marked plural.
				if (str.endsWith("f")) str = str.substring(0, str.length()-1) + "ves";
				else str += "s";
			}
			TextView text = vi.findViewById(R.id.textView1);
			text.setTextColor(Color.BLACK);
			text.setText((showMultiple?"- ":"") +  (isLast?str:locations[position].getLocationDescription()));

			return vi;
		}
	}

	/**
	 * Renders each damage description as plain black text in the same row layout as the locations.
	 */
	public class ItemDamagesAdapter extends ArrayAdapter<PVOItemDamage> {

		private PVOItemDamage[] damages;

		public ItemDamagesAdapter(Context context, int textViewResourceId, PVOItemDamage[] objects) {
			super(context, textViewResourceId, objects);
			damages = objects;
		}

		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi=convertView;

			if(vi==null)
				vi = LayoutInflater.from(PVOExceptionsWheelActivity.this).inflate(R.layout.pvo_exception_list_item, null);

			TextView text = vi.findViewById(R.id.textView1);
			text.setTextColor(Color.BLACK);
			text.setText(damages[position].getDamageDescription());

			return vi;
		}	
	}	

}
