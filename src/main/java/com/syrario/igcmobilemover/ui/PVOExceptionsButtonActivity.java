/*
 * Presents exception entry as two four-column button grids, one of locations and one of damages,
 * stacked in the same container with only one visible at a time. The toggle button swaps grids
 * through onItemClickExtended, and recentView records which grid is showing (0 for locations, 1
 * for damages) so the choice survives saving and restoring instance state. Tapping a location or
 * damage button passes the item stored in the button's tag to the inherited addLocation or
 * addDamage, then refreshes the damage-done button. Clear and plural actions redraw the location
 * grid so its plural labels follow the latest entries.
 */
package com.syrario.igcmobilemover.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemLocations;

public class PVOExceptionsButtonActivity extends PVOExceptionsActivity implements View.OnClickListener {

	/**
	 * Bundle key under which recentView is saved and restored.
	 */
	private final String STATE_VIEW = "RecentView";
	private LocationsButtonClickHandler locationButtonClickHandler;
	private DamagesButtonClickHandler damageButtonClickHandler;
	private GridView locationsGrid;
	private LocationsGridViewAdapter locationAdapter;
	private GridView damagesGrid;
	private DamagesGridViewAdapter damageAdapter;
	private LinearLayout gridContainer;
	private Button locationOrDamageButton;
	private TextView locationOrDamageLabel;

	/**
	 * 0 while the location grid shows and 1 while the damage grid shows; only these two values are
	 * ever assigned.
	 */
	private int recentView = 0;
	/**
	 * Measured height of the first grid button, shared by both adapters; 0 means it has not been
	 * measured yet.
	 */
	private int buttonHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		locationOrDamageLabel = findViewById(R.id.LocationOrDamageLabel);
		locationOrDamageButton = findViewById(R.id.pvoExceptionsButtonDamage);
		gridContainer = findViewById(R.id.pvoExceptionsLinearLayoutGridContainer);

		// Both grids share this one LayoutParams object, which fills the container.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
		locationsGrid = new GridView(this);
		locationsGrid.setLayoutParams(lp);
		locationsGrid.setNumColumns(4);
		damagesGrid = new GridView(this);
		damagesGrid.setLayoutParams(lp);
		damagesGrid.setNumColumns(4);
		damagesGrid.setVisibility(View.GONE);

		damageButtonClickHandler = new DamagesButtonClickHandler();
		locationButtonClickHandler = new LocationsButtonClickHandler();

		damageAdapter = new DamagesGridViewAdapter(getAllPVOItemDamages(true));
		locationAdapter = new LocationsGridViewAdapter(getAllPVOItemLocations(true));

		locationsGrid.setAdapter(locationAdapter);
		damagesGrid.setAdapter(damageAdapter);

		// Both grids are added once, and switching between them only toggles visibility, so
		// neither adapter is rebuilt.
		gridContainer.addView(damagesGrid);
		gridContainer.addView(locationsGrid);
		damagesGrid.setVisibility(View.GONE);
		locationsGrid.setVisibility(View.VISIBLE);

		// The activity itself is the toggle button's listener.
		locationOrDamageButton.setOnClickListener(this);
		// On first launch the location grid stays visible; with saved state, a recentView of 1
		// brings back the damage grid.
		if (savedInstanceState == null) {
			return;
		}
		recentView = savedInstanceState.getInt(STATE_VIEW);
		if (recentView == 1) {
			setDamageVisible();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Repeats the restore done in onCreate; calling setDamageVisible twice leaves the same
		// state.
		recentView = savedInstanceState.getInt(STATE_VIEW);
		if (recentView == 1) {
			setDamageVisible();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written before calling super so the value is already in the bundle the framework keeps.
		outState.putInt(STATE_VIEW, recentView);
		super.onSaveInstanceState(outState);
	}

	protected void onItemClickExtended(View v) {
		super.onItemClickExtended(v);
		if (v.getId() == R.id.pvoExceptionsButtonDamage) {
			// The location grid's visibility decides the direction: if it is hidden, switch back
			// to locations, otherwise show damages, and recentView follows the switch.
			if (locationsGrid.getVisibility() != View.VISIBLE) {
				setLocationVisible();
				recentView = 0;
			} else {
				setDamageVisible();
				recentView = 1;
			} 
		}
	}

	protected void setLocationVisible() {
		locationOrDamageLabel.setText("Location");
		locationOrDamageButton.setText("Damage");
		damagesGrid.setVisibility(View.GONE);
		locationsGrid.setVisibility(View.VISIBLE);		
	}
	
	protected void setDamageVisible() {
		locationOrDamageLabel.setText("Damage");
		locationOrDamageButton.setText("Location");
		locationsGrid.setVisibility(View.GONE);
		damagesGrid.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	protected void onDamageDoneClicked(Button b) {
		// Going back to the location grid after a damage is finished also resets recentView, so
		// the next save matches the screen.
		setLocationVisible();
		recentView = 0;
		super.onDamageDoneClicked(b);
	}

	@Override
	protected void onClearLast() {
		super.onClearLast();
		// Location labels depend on the last entered location, so the grid is redrawn after the
		// entries change.
		locationAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onClearAll() {
		super.onClearAll();
		locationAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPluralAdd() {
		super.onPluralAdd();
		locationAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.pvo_exception_button_layout;
	}

	@Override
	protected int getParentLayoutResource() {
		return R.id.pvoExceptionsButtonParentLinearLayout;
	}

	private class LocationsButtonClickHandler implements View.OnClickListener {
		public void onClick(View v) {
			PVOItemLocations location = (PVOItemLocations) v.getTag();
			// Tapping the last entered location again when it is already plural undoes that entry
			// instead of adding another; in every other case the location is added.
			if (checkLastLocationMatches(location)) {
				if (lastLocationIsPlural()) {
					handleClearLast();
					return;
				}
			}
			addLocation(location);
			showHideDamageDoneButton();
		}
	};

	private class DamagesButtonClickHandler implements View.OnClickListener {
		public void onClick(View v) {
			addDamage((PVOItemDamage) v.getTag());
			showHideDamageDoneButton();
		}
	};

	private class LocationsGridViewAdapter extends BaseAdapter {
		private PVOItemLocations[] locations;

		public LocationsGridViewAdapter(PVOItemLocations[] locations) {
			this.locations = locations;
		}

		public int getCount() {
			// A null array yields an empty grid rather than an error.
			return (locations == null) ? 0 : locations.length;
		}

		public Object getItem(int position) {
			return (locations == null) ? null : locations[position];
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Button b;
			View v = convertView;
			// New buttons get the shared style and the location click handler once; recycled
			// buttons keep them.
			if (v == null) {
				b = new Button(PVOExceptionsButtonActivity.this);
				b.setBackgroundResource(R.drawable.exceptions_button);
				b.setTextColor(Color.WHITE);
				b.setOnClickListener(locationButtonClickHandler);
				v = b;
			} else {
				b = (Button) v;
			}

			// Once measured, every button reuses the stored height; until then the first child's
			// height is read when a child exists.
			if (buttonHeight > 0) {
				b.setHeight(buttonHeight);
			} else if (parent.getChildCount() > 0) {
				// If the first child has not been laid out yet, getHeight returns 0 and the
				// measurement is retried on a later getView call.
				buttonHeight = parent.getChildAt(0).getHeight();
				b.setHeight(buttonHeight);

				// If screen orientation is portrait, set the height of the view
				// containing the buttons
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Set the LayoutParams of the layout view containing the
					// grids. This must be set after one of the buttons is
					// drawn, or the buttonHeight variable will be zero.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							(buttonHeight * 6) + 3);
					// In portrait the container is sized to six button rows plus 3, e.g. 80-pixel
					// buttons give 483 pixels, with margins of 20 left and right and 15 on top.
					lp.setMargins(20, 15, 20, 0);
					gridContainer.setLayoutParams(lp);
				}
			}

			// Set plural display
			PVOItemLocations location = locations[position];
			// match means this location is the most recently entered one; plural adds that the
			// last entry is already plural.
			boolean match = checkLastLocationMatches(location); // Is matching
																// the most
																// recently
																// accessed
																// location if
																// plurality is
																// allowed
			boolean plural = match && lastLocationIsPlural(); // Is plural
																// notation
																// needed
			StringBuilder temp = new StringBuilder();

			// Initialize the description
			String description = "";
			// Label forms: for a match that is not yet plural the button shows (CODEs) over the
			// plural description; once plural it shows - CODE over the plural description;
			// otherwise CODE over the plain description.
			if (match) {
				// Matching last result, set description to plural
				description = location.getLocationDescription();
				// A trailing f becomes ves, e.g. Shelf becomes Shelves; anything else just gets an
				// s.
				if (description.endsWith("f")) {
					description = description.substring(0,
							description.length() - 1) + "ves";
				} else {
					description = description + "s";
				}
			}

			// Start with dash if needed
			temp.append(plural ? "- " : "");

			// Include "(" if needed
			temp.append((match && !plural) ? "(" : "");

			// Append location code
			temp.append(locations[position].getLocationCode());

			// Include "s" and ")" if needed
			temp.append((match && !plural) ? "s)" : "");

			// Start next line
			temp.append("\n");

			// Append description
			temp.append(match ? description
					: locations[position].getLocationDescription());

			// Set the actual button
			b.setText(temp.toString());
			b.setPadding(4, 12, 4, 12);
			// The tag carries the location so the shared click handler knows which one was tapped.
			b.setTag(locations[position]);
			return v;
		}
	}

	private class DamagesGridViewAdapter extends BaseAdapter {
		private PVOItemDamage[] damages;

		public DamagesGridViewAdapter(PVOItemDamage[] damages) {
			this.damages = damages;
		}

		public int getCount() {
			return (damages == null) ? 0 : damages.length;
		}

		public Object getItem(int position) {
			return (damages == null) ? null : damages[position];
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			Button b;
			View v = convertView;
			if (v == null) {
				b = new Button(PVOExceptionsButtonActivity.this);
				b.setBackgroundResource(R.drawable.exceptions_button);
				b.setTextColor(Color.WHITE);
				b.setOnClickListener(damageButtonClickHandler);
				v = b;
			} else {
				b = (Button) v;
			}

			// Damage buttons share buttonHeight with the location grid, so whichever grid measures
			// first sets the height for both.
			if (buttonHeight > 0) {
				b.setHeight(buttonHeight);
			} else if (parent.getChildCount() > 0) {
				buttonHeight = parent.getChildAt(0).getHeight();
				b.setHeight(buttonHeight);
			}

			// Set the actual button
			b.setText(damages[position].getDamageCode() + "\n"
					+ damages[position].getDamageDescription());
			b.setPadding(4, 12, 4, 12);
			// The damage click handler reads the damage from this tag.
			b.setTag(damages[position]);
			return v;
		}
	}
}
