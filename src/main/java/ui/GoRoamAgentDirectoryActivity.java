/*
 * Searches the agent directory by name, by city and state within a radius, or by GPS position
 * within a radius, using AgentSearchAsync. A non-cancelable progress dialog stays up until
 * onAgentSearchFinished or onError arrives. On tablets the results go into this layout's results
 * fragment; its selections and loaded list feed the details fragment, and marker taps in the
 * details fragment select the agent back in the list. On other devices the results are passed as a
 * parcelable list to a separate results activity. If there is no network on resume, the only
 * option is a dialog that closes the screen. Static helpers animate a view's height open or shut.
 */
package ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import businesslogic.AgentSearchAsync;
import businesslogic.QPDBusinessRules;

import com.google.android.gms.maps.model.LatLng;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.bridalor.qpd.northamerican.R;

import datamodel.Agent;

import java.util.ArrayList;
import java.util.List;

import ui.fragments.AgentDetailsDialogFragment;
import ui.fragments.AgentDetailsFragment;
import ui.fragments.AgentResultsFragment;
import ui.fragments.AgentSearchFragment;

public class GoRoamAgentDirectoryActivity extends QPDBaseActivity implements 
	AgentResultsFragment.OnAgentSelected, AgentResultsFragment.OnAgentsLoaded, AgentSearchFragment.OnSearchClicked,
	AgentDetailsDialogFragment.OnDirectionsClicked, AgentSearchAsync.OnAgentSearchFinished,
	AgentDetailsFragment.OnAgentMarkerClicked
{
	ProgressDialog progDlg;
	private boolean isSearchShown = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_agent_directory);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(!BusinessRulesPVO.haveNetworkConnection(this))
		{
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Closes the directory because it cannot search offline; the check repeats on
					// every resume.
					GoRoamAgentDirectoryActivity.this.finish();
				}};
				
			new AlertDialog.Builder(this)
				.setMessage("You must have an active internet connection in order to use the agent directory.")
				.setTitle("No Internet Connection")
				.setPositiveButton("OK", listener).show();
		}
	}
	
	@Override
	public void onAgentSelected(Agent agent)
	{
		((AgentDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.AgentDirectoryDetailsFragment)).setAgent(agent);
	}

	@Override
	public void onAgentsLoaded(List<Agent> agentList)
	{
		((AgentDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.AgentDirectoryDetailsFragment)).setAgentList(agentList);
	}

	@Override
	public void onDirectionsClicked(Agent agent)
	{
		// The directions screen receives the address as three separate strings rather than an
		// Agent.
		startActivity(new Intent(this, GoRoamDirectionsActivity.class)
			.putExtra("address", agent.getAddress())
			.putExtra("city", agent.getCity())
			.putExtra("state", agent.getState()));
	}

	@Override
	public void onSearchByNameClicked(String name)
	{
		/* Show progress dialog */
		progDlg = new ProgressDialog(this);
		progDlg.setMessage("Searching for agents, please be patient this may take a minute...");
		progDlg.setCancelable(false);
		progDlg.show();
		
		/* Search for agents */
		new AgentSearchAsync(this, "NAME", null, null, name, null, 0, this).execute();
	}

	@Override
	public void onSearchByCityStateClicked(String city, String state, int searchRadius)
	{
		/* Show progress dialog */
		progDlg = new ProgressDialog(this);
		progDlg.setMessage("Searching for agents, please be patient this may take a minute...");
		progDlg.setCancelable(false);
		progDlg.show();
		
		/* Search for agents */
		new AgentSearchAsync(this, "CITY_STATE", city, state, null, null, searchRadius, this).execute();
	}

	@Override
	public void onSearchByGPSClicked(LatLng gps, int searchRadius)
	{
		/* Show progress dialog */
		progDlg = new ProgressDialog(this);
		progDlg.setMessage("Searching for agents, please be patient this may take a minute...");
		progDlg.setCancelable(false);
		progDlg.show();
		
		/* Search for agents */
		new AgentSearchAsync(this, "GPS", null, null, null, gps, searchRadius, this).execute();
	}

	@Override
	public void onAgentSearchFinished(List<Agent> agentList)
	{
		/* Dismiss progress dialog */
		if(progDlg!=null && progDlg.isShowing())
		{
			progDlg.dismiss();
		}
		
		// On a tablet the results fragment is in this layout, so no new screen is opened.
		if(QPDBusinessRules.isTablet(this))
		{
			/* Load the agent list in the tablet UI */
			((AgentResultsFragment) getSupportFragmentManager().findFragmentById(R.id.AgentDirectoryResultsFragment)).setAgentList(agentList);
		}
		else
		{
			/* Show agent list in separate activity */
			Intent intent = new Intent(this, GoRoamAgentDirectoryResultsActivity.class);
			
			/* Add the array list */
			ArrayList<Agent> agents = new ArrayList<Agent>(agentList.size());
			// The results are copied into an ArrayList because putParcelableArrayListExtra accepts
			// only that type.
			agents.addAll(agentList);
			intent.putParcelableArrayListExtra("agents", agents);

			startActivity(intent);
		}
	}

	@Override
	public void onError(Exception e)
	{
		/* Dismiss progress dialog */
		if(progDlg!=null && progDlg.isShowing())
		{
			progDlg.dismiss();
		}
		
		e.printStackTrace();
		// The search error is shown to the user; the screen stays open for a new search.
		BusinessRules.showMessageBox(this, "Error", e.getMessage());
	}
	
	public static void expand(final View view)
	{
	     // Measures the view at its parent's exact width with unbounded height to find the full
	     // height it would wrap to.
	     view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
	             View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	     final int targtetHeight = view.getMeasuredHeight();

	     // The height starts at 0 before the view becomes visible, so it grows from nothing
	     // instead of appearing at full size first.
	     view.getLayoutParams().height = 0;
	     view.setVisibility(View.VISIBLE);
	     Animation a = new Animation()
	     {
	         @Override
	         protected void applyTransformation(float interpolatedTime, Transformation t)
	         {
	             // Before the last frame the height is the measured height times progress; for
	             // example, 200 px at 0.25 gives 50. On the last frame it becomes WRAP_CONTENT so
	             // later content changes can resize the view.
	             view.getLayoutParams().height = interpolatedTime == 1
	                     ? ViewGroup.LayoutParams.WRAP_CONTENT
	                     : (int)(targtetHeight * interpolatedTime);
	             view.requestLayout();
	         }

	         @Override
	         public boolean willChangeBounds()
	         {
	             return true;
	         }
	     };

	     // The duration is the height in dp used as milliseconds, so 300 px at density 2.0 lasts
	     // 150 ms.
	     a.setDuration((int) (targtetHeight / view.getContext().getResources().getDisplayMetrics().density));
	     view.startAnimation(a);
	 }

   public static void collapse(final View view)
   {
         // Uses the last measured height, so the view must already have been laid out.
         final int initialHeight = view.getMeasuredHeight();

         Animation a = new Animation()
         {
             @Override
             protected void applyTransformation(float interpolatedTime, Transformation t)
             {
                 // At the end the view is hidden with GONE instead of being set to height 0, so it
                 // takes no space.
                 if(interpolatedTime == 1)
                 {
                     view.setVisibility(View.GONE);
                 }
                 else
                 {
                     // The height shrinks linearly; for example, 200 px at 0.25 gives 200 - 50 =
                     // 150.
                     view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                     view.requestLayout();
                 }
             }

             @Override
             public boolean willChangeBounds()
             {
                 return true;
             }
         };

         // Same timing rule as expand: about one millisecond per dp of height.
         a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
         view.startAnimation(a);
   }

	@Override
	public void onAgentMarkerClicked(Agent agent)
	{
		((AgentResultsFragment) getSupportFragmentManager().findFragmentById(R.id.AgentDirectoryResultsFragment)).setSelectedAgent(agent);
	}
}
