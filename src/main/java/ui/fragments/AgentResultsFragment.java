package ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.bridalor.qpd.northamerican.R;

import datamodel.Agent;

import java.util.List;

/**
 * List of agent results. The host activity must be a FragmentActivity implementing both
 * OnAgentSelected and OnAgentsLoaded, or the casts in onAttach throw.
 */
public class AgentResultsFragment extends Fragment {
		
	//fields
	private ListView lvAgents;
	private OnAgentSelected agentSelected;
	private OnAgentsLoaded agentsLoaded;
	private Agent selectedItem;
	private FragmentActivity mActivity;
	
	//empty constructor
	public AgentResultsFragment() {}

    /**
     * Event triggered when the selected agent is updated.
     */
    public interface OnAgentSelected {
		/**
		 * The code from this event will be called when an agent has been selected, and the listener is set.
		 * @param a - The agent that was selected.
		 */
		void onAgentSelected(Agent a);
	}

    /**
     * Event triggered when the agent results are loaded.
     */
    public interface OnAgentsLoaded {
		/**
		 * The code from this event will be called when the agent results are loaded, and the listener is set.
		 * @param agentResults - The list of agents.
		 */
		void onAgentsLoaded(List<Agent> agentResults);
	}

	/**
	 * This method is called when the fragment is associated with its activity.
	 * @param context - The context used to locate and set the callbacks.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		agentSelected = (OnAgentSelected) context;
		agentsLoaded = (OnAgentsLoaded) context;
		mActivity = (FragmentActivity) context;
	}

	/**
	 * This method is called when the fragment is detached from the associated activity.
	 * Nulls out the mActivity field to prevent a leak.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	/**
	 * This method will be called when it's time for the fragment to draw its user interface for the first time.
	 * @param inflater - The class that creates the fragment's view.
	 * @param container - The container that the fragment is placed in.
	 * @param savedInstanceState - The saved state of the fragment.
	 * @return A view containing the agent list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.agent_results_fragment, container, false);
		lvAgents = view.findViewById(R.id.AgentListView);
		lvAgents.setOnItemClickListener((adapterView, v, position, id) -> {
			if(selectedItem != null) {
				selectedItem.setSelected(false);
				int first = lvAgents.getFirstVisiblePosition();
				int last = lvAgents.getLastVisiblePosition();
				for(int i = first; i <= last; i++) {
					if(selectedItem == lvAgents.getItemAtPosition(i)) {
						// Child views are indexed from the first visible row. If rows 5 to 9 are
						// visible, position 7 is child 2. Off-screen rows are skipped, and they
						// draw from the Agent's own selected flag when they scroll back in.
						View view1 = lvAgents.getChildAt(i - first);
						lvAgents.getAdapter().getView(i, view1, lvAgents);
					}
				}
			}
			// Selection lives on the Agent object itself, which the adapter reads through
			// isSelected. Calling getView on the existing child rebinds just that row in place.
			selectedItem = (Agent) lvAgents.getAdapter().getItem(position);
			selectedItem.setSelected(true);
			lvAgents.getAdapter().getView(position, v, lvAgents);
			agentSelected.onAgentSelected(selectedItem);
		});
		return view;
	}
	
	/**
	 * At the end of a search this method is called, and the resulting list is added as the ListView items
	 * @param list - The final agent list that will be displayed.
	 */
	public void setAgentList(List<Agent> list) {
		if(list != null && list.size() > 0) {
			AgentListAdapter adapter = new AgentListAdapter(getActivity(),
					R.layout.agent_list_item, list);
			// Listeners are told about a non-empty list before the adapter is installed. lvAgents
			// must exist, so this must run after onCreateView.
			agentsLoaded.onAgentsLoaded(list);
			lvAgents.setAdapter(adapter);
		} else {
			// A null or empty list clears the rows and shows a message instead of notifying the
			// listeners.
			lvAgents.setAdapter(null);
			BusinessRules.showMessageBox(
					mActivity,
					"No Agents Found",
					"No agents were found for your search.");
		}
	}

	/**
	 * Sets the correct view for the selected item in the agent list.
	 * Used when clicking on a map pin.
	 * @param agent - The Agent object for the selected item.
	 */
	public void setSelectedAgent(Agent agent) {
		if(selectedItem != null) {
			selectedItem.setSelected(false);
			int first = lvAgents.getFirstVisiblePosition();
			int last = lvAgents.getLastVisiblePosition();
			for(int i = first; i <= last; i++) {
				if(selectedItem == lvAgents.getItemAtPosition(i)) {
					View v = lvAgents.getChildAt(i - first);
					lvAgents.getAdapter().getView(i, v, lvAgents);
				}
			}
		}
		AgentListAdapter adapter = (AgentListAdapter) lvAgents.getAdapter();
		if(adapter != null && !adapter.isEmpty()) {
			for (int i = 0; i < adapter.getCount(); i++) {
				Agent a = adapter.getItem(i);
				if(a != null){
					// Matching uses the agent code, not object identity, and the loop does not
					// stop at the first match. A row that is off-screen yields a null child, so
					// getView builds a detached view that is not displayed.
					if(a.getCode().contentEquals(agent.getCode())) {
						selectedItem = a;
						selectedItem.setSelected(true);
						//child views are indexed from the first visible position
						View v = lvAgents.getChildAt(i - lvAgents.getFirstVisiblePosition());
						lvAgents.getAdapter().getView(i, v, lvAgents);
					}
				}
			}
		}
	}
}
