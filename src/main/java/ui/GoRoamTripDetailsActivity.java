/*
 * Builds a trip details screen with no window title. It applies a light typeface to the title and
 * value fields and a regular typeface to their labels, fills the values with fixed sample numbers,
 * and attaches an expandable schedule list. All the view setup is in getControls, which onCreate
 * calls once after the layout is set.
 */
package ui;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bridalor.qpd.northamerican.R;

/**
 * Displays details for a given trip
 *
 */
public class GoRoamTripDetailsActivity extends QPDBaseActivity{
	
	private ExpandableListView elvTripDetails;
	private TripScheduleExpandableListAdapter adapter;
	private TextView tvTitle, tvLblTripId, tvTripId, tvLblMiles, 
		tvLblWeight, tvLblRevenue, tvLblRegistrations, tvLblCubes,
		tvCubes, tvMiles, tvWeight, tvRevenue, tvRegistrations;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws if it is requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.go_roam_trip_details);
		
		getControls();
	}
	
	/**
	 * Gets all the controls from go_roam_trip_details.xml
	 */
	protected void getControls(){
		//Getting the font files and setting them up for use
		Typeface latoLightFont = Typeface.createFromAsset(getAssets(), "SegoeWP_Light.ttf");
		// Both faces are loaded from font files in the app's assets. Every label uses the regular
		// face, and every value and the title use the light one.
		Typeface latoRegularFont = Typeface.createFromAsset(getAssets(), "SegoeWP.ttf");
		
		tvTitle = findViewById(R.id.GoRoamTripDetailsTitleTextView);
		tvTitle.setTypeface(latoLightFont);
		
		tvLblTripId = (TextView)findViewById(R.id.GoRoamTripDetailsLblTripIDTextView);
		tvLblTripId.setTypeface(latoRegularFont);
		tvTripId = (TextView)findViewById(R.id.GoRoamTripDetailsTripIDTextView);
		tvTripId.setTypeface(latoLightFont);
		
		tvLblRegistrations = (TextView)findViewById(R.id.GoRoamTripDetailsLblRegistrationsTextView);
		tvLblRegistrations.setTypeface(latoRegularFont);
		tvRegistrations = (TextView)findViewById(R.id.GoRoamTripDetailsRegistrationsTextView);
		tvRegistrations.setTypeface(latoLightFont);
		
		tvLblMiles = (TextView)findViewById(R.id.GoRoamTripDetailsLblMilesTextView);
		tvLblMiles.setTypeface(latoRegularFont);
		tvMiles = (TextView)findViewById(R.id.GoRoamTripDetailsMilesTextView);
		tvMiles.setTypeface(latoLightFont);
		
		tvLblWeight = (TextView)findViewById(R.id.GoRoamTripDetailsLblWeightTextView);
		tvLblWeight.setTypeface(latoRegularFont);
		tvWeight = (TextView)findViewById(R.id.GoRoamTripDetailsWeightTextView);
		tvWeight.setTypeface(latoLightFont);
		
		tvLblCubes = (TextView)findViewById(R.id.GoRoamTripDetailslblCubesTextView);
		tvLblCubes.setTypeface(latoRegularFont);
		tvCubes = (TextView)findViewById(R.id.GoRoamTripDetailsCubesTextView);
		tvCubes.setTypeface(latoLightFont);
		
		tvLblRevenue = (TextView)findViewById(R.id.GoRoamTripDetailsLblRevenueTextView);
		tvLblRevenue.setTypeface(latoRegularFont);
		tvRevenue = (TextView)findViewById(R.id.GoRoamTripDetailsRevenueTextView);
		tvRevenue.setTypeface(latoLightFont);
		
		//Hard coded place holder values for the layout.
		tvTripId.setText("57560");
		tvRegistrations.setText("4");
		tvMiles.setText("1,904");
		tvWeight.setText("27,427");
		tvCubes.setText("3,917");
		tvRevenue.setText("$7,520");
		
		// The adapter is built from this activity alone, with no trip passed in.
		adapter = new TripScheduleExpandableListAdapter(this);
		elvTripDetails = findViewById(R.id.GoRoamTripDetailsExpandableListView);
		elvTripDetails.setAdapter(adapter);
		// Colours are ARGB. The middle stop is the fully opaque blue and both ends are the same
		// blue at low alpha, so each divider fades toward its left and right edges.
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0x202272B0, 0xFF2272B0, 0x202272B0 });
		elvTripDetails.setDivider(gradient);
		// Divider height is in pixels, giving a one-pixel line between rows.
		elvTripDetails.setDividerHeight(1);
	}
	
}
