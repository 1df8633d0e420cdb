/*
 * Lists every agent of one customer and opens the edit screen for the row the user taps. The
 * customer id comes from the launching intent; getData loads the agents for that customer and
 * bindView puts them in an AgentsListAdapter with a custom divider colour. A tap passes the
 * customer id with the tapped agent's type and row id, so the edit screen loads that stored agent.
 * The screen has nothing of its own to save.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Agent;

import java.util.List;

public class AgentListActivity extends MMBaseActivity
{
    /**
     * Filled by getData; indexed by list position in onListItemClick.
     */
    private List<Agent> agents;
    private Context 		appCtxt;
    private long				customerId;
    private ListView			listView;
    
    @Override
    public void onCreate(Bundle icicle)
    {
       super.onCreate(icicle);
       setContentView(R.layout.agents_listview_layout);
       // Holds the activity itself, not the application context, so the error dialog can be built
       // from it.
       appCtxt = this;
       
       listView = findViewById(android.R.id.list);
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
       {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id)
			{	onListItemClick(i);	}
       });
       
       // If there are no extras this throws, since getExtras returns null.
       Bundle extras = getIntent().getExtras();
	   this.customerId = extras.getLong("CustomerId");
    }
    
    protected void onListItemClick(int position)
    {
       try
	   {
    	   // Any failure, such as a position past the list's end, is shown in an error dialog.
    	   Agent agent = agents.get(position);
    	   startActivity(new Intent(appCtxt, AgentEditActivity.class)
			   						.putExtra("CustomerId", customerId)
			   						.putExtra("AgentType", agent.getAgentType())
			   						.putExtra("custagentid", agent.getCustAgentId()));
	   }
       catch (Exception ex)
       {	showBasicMessageDialog( ex.getMessage(), "Error");	}
    }
    
    @Override  
    protected boolean saveData()
    {
    	// Nothing on this screen is editable, so saving always reports success.
    	return true;
    }
    
    @Override
    protected void getData()
    {
       this.agents = BusinessRules.getAgents(MMDatabaseHelper.getSurveyDb(), customerId);
    }

    @Override
    protected void bindView()
    {
       // The adapter draws each row itself in getView.
       AgentsListAdapter collectionAdapter = new AgentsListAdapter(this, R.layout.agent_item_layout, this.agents);
       listView.setAdapter(collectionAdapter);
       listView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.whiteish)));
    }

	private void showBasicMessageDialog(String message, String title)
	{
	    AlertDialog.Builder bld = new AlertDialog.Builder(appCtxt);
		bld.setMessage(message);
	    bld.setPositiveButton("OK", null);
	    bld.setTitle(title);
	    bld.show();
	}
}
