/*
 * Shows agent search results on devices that are not tablets. It takes the "agents" list from its
 * intent and fills the results fragment. The agent selected there, and the list the results
 * fragment reports as loaded, are forwarded to the details fragment, and marker taps in the
 * details fragment select the agent back in the results list.
 */
package ui;

import android.os.Bundle;

import com.bridalor.qpd.northamerican.R;

import datamodel.Agent;

import java.util.ArrayList;
import java.util.List;

import ui.fragments.AgentDetailsFragment;
import ui.fragments.AgentResultsFragment;

public class GoRoamAgentDirectoryResultsActivity extends QPDBaseActivity implements AgentResultsFragment.OnAgentSelected,
		AgentResultsFragment.OnAgentsLoaded, AgentDetailsFragment.OnAgentMarkerClicked
{
	ArrayList<Agent> arrayListOfAgents;
	AgentResultsFragment agentResultsFragment;
	AgentDetailsFragment agentDetailsFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.go_roam_agent_directory_results);
		
		// Expects the parcelable list put under "agents" by the directory screen; it goes straight
		// to the results fragment.
		arrayListOfAgents = getIntent().getParcelableArrayListExtra("agents");
		
		agentResultsFragment = (AgentResultsFragment) getSupportFragmentManager().findFragmentById(R.id.AgentDirectoryResultsFragment);
		
		agentResultsFragment.setAgentList(arrayListOfAgents);
		
		agentDetailsFragment = (AgentDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.AgentDirectoryDetailsFragment);
	}

	@Override
	public void onAgentSelected(Agent agent)
	{
		// The details fragment is looked up again on each callback, which also reassigns the
		// field, so each call reaches whatever fragment the manager holds at that moment.
		agentDetailsFragment = (AgentDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.AgentDirectoryDetailsFragment);
		agentDetailsFragment.setAgent(agent);
	}

	@Override
	public void onAgentsLoaded(List<Agent> agentList)
	{
		agentDetailsFragment = (AgentDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.AgentDirectoryDetailsFragment);
		agentDetailsFragment.setAgentList(agentList);
	}

	@Override
	public void onAgentMarkerClicked(Agent agent)
	{
		((AgentResultsFragment) getSupportFragmentManager().findFragmentById(R.id.AgentDirectoryResultsFragment)).setSelectedAgent(agent);
	}
}
