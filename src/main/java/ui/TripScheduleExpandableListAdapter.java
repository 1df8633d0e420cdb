/*
 * Supplies an expandable list with one group per entry of a fixed string array and exactly one
 * child row under each group. Group rows inflate the collapsed layout and show the group's string
 * in the registration field. The child row inflates the expanded layout and fills every field with
 * fixed text, whatever group it sits under. Both views reuse a recycled convertView when one is
 * passed in, so a layout is inflated only for a new row.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bridalor.qpd.northamerican.R;

public class TripScheduleExpandableListAdapter extends BaseExpandableListAdapter{
	
	private Context ctx;
	
	/**
	 * Array order sets group positions 0 to 3; getGroup, getGroupCount and getGroupView all index
	 * this array, so adding an entry adds a group.
	 */
	private String[] groups = {"691996000000",
									"691263000000",
									"689121000000",
									"688347000000"};
	
	public TripScheduleExpandableListAdapter(Context context){
		this.ctx = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Child data is never read, because getChildView builds its content without it.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the layout root's own layout parameters are not
			// applied against the list.
			convertView = infalInflater.inflate(R.layout.trip_schedule_expanded, null);
		}
		
		TextView tvDate = convertView.findViewById(R.id.TripScheduleExpandedDateTextView);
		TextView tvRegId = convertView.findViewById(R.id.TripScheduleExpandedRegIdTextView);
		TextView tvShipper = convertView.findViewById(R.id.TripScheduleExpandedShipperTextView);
		TextView tvCityState = convertView.findViewById(R.id.TripScheduleExpandedCityStateTextView);
		TextView tvType = convertView.findViewById(R.id.TripScheduleExpandedTypeTextView);
		TextView tvWeight = convertView.findViewById(R.id.TripScheduleExpandedWeightTextView);
		
		// These values are fixed; groupPosition and childPosition are not consulted, so every
		// group expands to the same details.
		tvDate.setText("01/22/2013");
		tvRegId.setText("691996000000");
		tvShipper.setText("DOE, JANE");
		tvCityState.setText("PLYMOUTH, MN");
		tvType.setText("PICKUP: MAIN");
		tvWeight.setText("13,200");
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group expands to exactly one child row.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids equal positions; hasStableIds returns false, so the list does not rely on them
		// staying the same if the array changes.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.trip_schedule_collapsed, null);
		}
		
		TextView tvDate = convertView.findViewById(R.id.TripScheduleCollapsedDateTextView);
		TextView tvRegId = convertView.findViewById(R.id.TripScheduleCollapsedRegIdTextView);
		
		tvDate.setText("01/22/2013");
		tvRegId.setText(groups[groupPosition]);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
