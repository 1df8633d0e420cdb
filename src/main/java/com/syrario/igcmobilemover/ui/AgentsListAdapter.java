/*
 * Builds each row of the agent list from an Agent. A row shows the agent type label, the name and
 * code, or "No Agency Selected." when name, code, city and state are all empty, and a line joining
 * city and state. Rows reuse the view the list hands back and inflate a new one only when none is
 * given.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.datamodel.Agent;

import java.util.List;

public class AgentsListAdapter extends ArrayAdapter<Agent>
{
	/**
	 * Same list passed to the superclass; rows are read from it by position.
	 */
	private List<Agent> 	agentsList;
    private Context				context;
    
    public AgentsListAdapter(Context context, int textViewResourceId, List<Agent> agents)
    {
    	super(context, textViewResourceId, agents);
    	this.agentsList = agents;
    	this.context = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	boolean hasData = false;
    	
    	Agent agent = agentsList.get(position);
    	// The row counts as filled if any of name, code, city or state is non-empty.
    	if (!AndroidUtils.isStringNullOrEmpty(agent.getName()) ||
			!AndroidUtils.isStringNullOrEmpty(agent.getCode()) ||
			!AndroidUtils.isStringNullOrEmpty(agent.getCity()) ||
			!AndroidUtils.isStringNullOrEmpty(agent.getState()))
			hasData = true;
    	
		View view = convertView;
		LayoutInflater vi;
		if (view == null)
		{
			vi = LayoutInflater.from(context);
			// Inflated with no parent, so the layout is not attached here; the list attaches the
			// returned view.
			view = vi.inflate(R.layout.agent_item_layout, null);
		}
		TextView tv_agency_type = view.findViewById(R.id.agencyType);
		TextView tv_agency_name = view.findViewById(R.id.agencyName);
		TextView tv_agency_code = view.findViewById(R.id.agencyCode);
		TextView tv_agency_csz = view.findViewById(R.id.agencyCSZ);
		switch (agent.getAgentType())
		{
			case (0):
				tv_agency_type.setText("Booking");
				break;
			case (1):
				tv_agency_type.setText("Origin");
				break;
			case (2):
				tv_agency_type.setText("Destination");
				break;
		}
		if (hasData)
		{
			tv_agency_name.setText(agent.getName());
			tv_agency_code.setText("Code: " + agent.getCode());
		}
		else
		{
			tv_agency_name.setText("");
			tv_agency_code.setText("No Agency Selected.");
		}
		
		if (!AndroidUtils.isStringNullOrEmpty(agent.getCity()))
			tv_agency_csz.setText(agent.getCity());
		else
			tv_agency_csz.setText("");
		// State is appended after a comma when a city is shown: city "Salem" with state "OR" gives
		// "Salem, OR", and state "OR" alone gives "OR".
		if (!AndroidUtils.isStringNullOrEmpty(agent.getState()))
			tv_agency_csz.setText(tv_agency_csz.getText().length() > 0 ? tv_agency_csz.getText() + ", " + agent.getState() : agent.getState());
		return view;
    }
}
