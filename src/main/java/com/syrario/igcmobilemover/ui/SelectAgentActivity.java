/*
 * Lets the user pick an agent. A spinner of states decides which agents are listed, radio buttons
 * re-sort that list by code or by name, and tapping a row returns the choice to the caller and
 * closes the screen. onCreate reads an optional preset state from the intent, then bindView fills
 * the spinner. A state selection, or the initial fallback, rebuilds the agent list adapter through
 * getAgentList. The result intent carries the tapped agent's getAgentType() value under "AgentId".
 */
package com.syrario.igcmobilemover.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.datamodel.Agent;

import java.lang.reflect.Method;
import java.text.Collator;
import java.util.Comparator;
import java.util.List;

public class SelectAgentActivity extends ListActivity {

	private Spinner stateSpinner;
	private RadioButton sortByNameButton;
	private ArrayAdapter<String> stateAdapter;
	private MMArrayAdapter<Agent> agentAdapter;

	// The context of the Application
	private Context appCtx;
	private String agentPostalState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tie our custom layout into our activity when shown
		setContentView(R.layout.select_agent);

		stateSpinner = findViewById(R.id.SelectAgentStateSpinner);
		sortByNameButton = findViewById(R.id.SelectAgentNameRadioButton);
		
	
		appCtx = getApplicationContext();
		
		sortByNameButton.setChecked(true);

		agentPostalState = getIntent().getStringExtra(
				"AgentPostalState");
		
		bindView();
		
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// getAgentList replaces agentAdapter on every state change, so the position indexes
		// whatever list is shown at click time.
		setResult(Activity.RESULT_OK,
				new Intent()
					.putExtra("AgentId",
						agentAdapter.getItem(position).getAgentType()));
		
		finish();
	}
	
	/**
	 * Sorts the current adapter in place using a primary-strength Collator, which ignores case and
	 * accent differences, so "abc" and "ABC" compare as equal. A view with any other id does
	 * nothing. A new adapter built later by a state change is not sorted again here.
	 */
	public void sortButtonClick(View v) {
		if (v.getId() == R.id.SelectAgentCodeRadioButton) {
			agentAdapter.sort(new Comparator<Agent>() {
				@Override
				public int compare(Agent a, Agent b) {
					Collator c = Collator.getInstance();
					c.setStrength(Collator.PRIMARY);
					return c.compare(a.getCode(), b.getCode());
				}
			});
		} else if (v.getId() == R.id.SelectAgentNameRadioButton) {
			agentAdapter.sort(new Comparator<Agent>() {
				@Override
				public int compare(Agent a, Agent b) {
					Collator c = Collator.getInstance();
					c.setStrength(Collator.PRIMARY);
					return c.compare(a.getName(), b.getName());
				}
			});
		}		
	}
	
	protected void bindView() {
		// Setup the state list
		List<String> states = BusinessRules.getVLAgentStates(appCtx);		

		stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, states);
		stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpinner.setAdapter(stateAdapter);
		
		stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast below depends on simple_spinner_item, whose row is a TextView. A null
				// view is skipped, so no agents load for that call.
				if (view == null)
					return;

				// Load the agents for the selected state
				String state = ((TextView) view).getText().toString();
				getAgentList(state);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Pre-select the Agent Postal State in the spinner
		if (!AndroidUtils.isStringNullOrEmpty(agentPostalState)) {
			// This branch loads no agents itself; it relies on the spinner's item-selected
			// callback to call getAgentList. The else branch loads the list directly from the
			// spinner's current item.
			stateSpinner.setSelection(stateAdapter.getPosition(agentPostalState));
		}
		else {
			// Get the the initial agent list from the selection
			getAgentList(stateSpinner.getSelectedItem().toString());
		}
	}

	
	private void getAgentList(String selectedState) {	
		// Each call builds a fresh adapter from the business-rules lookup for the given state and
		// installs it as the list adapter. The binder writes each agent's display name into text1
		// as one line, ellipsized at the end, and returns true.
		agentAdapter = new MMArrayAdapter<Agent>(this,
				android.R.layout.simple_list_item_1,
				BusinessRules.getVLAgentList(appCtx, selectedState),
				Agent.class, new int[] {android.R.id.text1},
				new MMArrayAdapter.ViewBinder<Agent>()
				{
					@Override
					public boolean setViewValue(View v, Agent data, Method method) {
						TextView view = (TextView) v;
						view.setText(data.getDisplayName());
						view.setEllipsize(TextUtils.TruncateAt.END);
						view.setSingleLine();
						
						return true;
					}
				});

		this.setListAdapter(agentAdapter);
	}		
}
