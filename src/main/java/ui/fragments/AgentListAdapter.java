package ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalor.qpd.northamerican.R;

import datamodel.Agent;

import java.util.List;

/**
 * List rows for agents. Rows are recycled, so every view state set below is set on both branches
 * to overwrite what a reused row last showed.
 */
public class AgentListAdapter extends ArrayAdapter<Agent> {

	//fields
	private List<Agent> agentList;
	private Context context;

	/**
	 * Creates an adapter for the given list of agents.
	 * @param context - The context of the Application.
	 * @param textViewResourceID - The layout to use in the list.
	 * @param agentList - The list of  agents to populate the list.
	 */
    public AgentListAdapter(Context context, int textViewResourceID, List<Agent> agentList) {
        super(context, textViewResourceID, agentList);
		this.agentList = agentList;
		this.context = context;
    }
	
	@SuppressLint({"ViewHolder"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null) {
		    v = LayoutInflater.from(getContext()).inflate(R.layout.agent_list_item, null);
		}
		Agent curAgent = agentList.get(position);
		if(curAgent != null) {
			TextView txtName = v.findViewById(R.id.AgentListItemNameTextView);
			TextView txtCityState = v.findViewById(R.id.AgentListItemCityStateTextView);
			TextView txtDistance = v.findViewById(R.id.AgentListItemDistanceTextView);
			TextView txtColorBar = v.findViewById(R.id.AgentListItemColorTextView);
			txtName.setText(curAgent.getName());
			String city = curAgent.getCity();
			String state = curAgent.getState();
			String brand = curAgent.getBrand();
			// Gives "<city>, <state>(<brand>)", with no space before the parenthesis.
			txtCityState.setText(String.format("%s, %s(%s)", city, state, brand));
			//only show the distance when one was calculated
			if(curAgent.getDistance() > 0) {
				txtDistance.setVisibility(View.VISIBLE);
				// Uses the default locale and two decimals, so 3.14159 shows as "3.14 Miles", or
				// with a comma as the separator in some locales.
				String distStr = String.format("%.2f", curAgent.getDistance()) + " Miles";
				txtDistance.setText(distStr);
			} else {
				txtDistance.setVisibility(View.GONE);
			}
			//Color bar that corresponds to the agent's brand
			txtColorBar.setVisibility(View.VISIBLE);
			// Brand "AVL" gets the avl colour and every other brand gets navl. A null brand throws
			// here.
			txtColorBar.setBackgroundColor(
					context.getResources().getColor(
							curAgent.getBrand().contentEquals("AVL") ? R.color.avl : R.color.navl
					)
			);
			//mil approved
			ImageView ivMilApproved = v.findViewById(R.id.AgentListItemMilitaryApprovedImageView);
			ivMilApproved.setVisibility(curAgent.isMilitaryApproved() ? View.VISIBLE : View.GONE);
			//the green arrow and its lines
			ImageView ivArrow = v.findViewById(R.id.AgentListItemArrow);
			View linTop = v.findViewById(R.id.AgentListItemTopLine);
			View linVert = v.findViewById(R.id.AgentListItemRightLine);
			//find the selected item
			if(curAgent.isSelected()) {
				ivArrow.setVisibility(View.VISIBLE);
				linTop.setVisibility(View.VISIBLE);
				linVert.setVisibility(View.VISIBLE);
				v.setBackgroundResource(R.drawable.vertical_light_green_gradient);
			} else {
				ivArrow.setVisibility(View.INVISIBLE);
				linTop.setVisibility(View.INVISIBLE);
				linVert.setVisibility(View.INVISIBLE);
				// Clears the selection gradient a recycled row may still carry.
				v.setBackgroundDrawable(null);
			}
		}
		return v;
    }
}
