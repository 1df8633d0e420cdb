/*
 * Gives list screens for one customer a survey lifecycle and a set of launch targets: the customer
 * id is read from the launching intent and kept in the saved-state bundle, getControls runs after
 * each setContentView, getData then bindView run on every resume, and saveData on every pause.
 * Clicks are dispatched by item id to screens that edit or view the customer, some by class in
 * this package and some by action in another package.
 */
package com.syrario.igcmobilemover.ui;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.CustomerNote;
import com.syrario.igcmobilemover.datamodel.CommonNoteType;
import com.syrario.igcmobilemover.datamodel.LocationType;

public abstract class SurveyLauncherListActivity extends ListActivity implements AdapterView.OnItemClickListener
{
	private Gallery gallery;
	protected long customerId;
	protected static final int GALLERY_ID = 100;
	
	abstract protected void bindView();
	abstract protected void getControls();
	abstract protected void getData();
	abstract protected void saveData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	

		// getExtras returns null for an intent without extras, which would throw here; an absent
		// CustomerId reads as 0.
		customerId = getIntent().getExtras().getLong("CustomerId");
	
		// Up navigation is enabled when there is no saved state or the saved state does not set
		// DisableBackButton; pre-Honeycomb devices have no action bar to configure.
		if ((savedInstanceState != null && !savedInstanceState.getBoolean("DisableBackButton", false)) || savedInstanceState == null)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				 ActionBar actionBar = getActionBar();
				 if (actionBar != null)
					 actionBar.setDisplayHomeAsUpEnabled(true);
			}
	}	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Called on every pause, so subclass edits are stored each time another screen covers this
		// one.
		saveData();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		getData();
		// getData must run first so bindView works from freshly loaded values.
		bindView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putLong("CustomerId", customerId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The restored id overrides the intent's value, since this runs after onCreate and before
		// onResume.
		customerId = savedInstanceState.getLong("CustomerId");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle item selection
	    switch (item.getItemId())
	    {
	    case android.R.id.home:
	        onBackPressed();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Item ids are compared with drawable resource ids, so the adapter must return the image
		// resource id for each position; an id with no case is ignored.
		int imageId = (int)id;
		switch (imageId)
		{
			case R.drawable.fb_basic_info:
			case R.drawable.fb_shipper_info:
				launchEditCustomerActivity();
				break;
			case R.drawable.fb_dates:
				launchDatesActivity();
				break;
			case R.drawable.fb_room_summary:
				launchRoomSummaryAcitivty();
				break;
			case R.drawable.fb_origin:
				launchLocationActivity(LocationType.ORIGIN);
				break;
			case R.drawable.fb_destination:
				launchLocationActivity(LocationType.DESTINATION);
				break;
			case R.drawable.fb_pricing:
				launchPricingActivity();
				break;
			case R.drawable.fb_move_information:
				launchMoveInformationActivity();
				break;
			case R.drawable.fb_price_summary:
				launachPricingSummaryActivity();
				break;
			case R.drawable.fb_agents:
				launchAgentSelectActivity();
				break;
			case R.drawable.fb_notes:
				launchNotesActivity();
				break;
		}
	}

	protected long getCustomerId()
	{
		return(customerId);
	}
	
	protected void setCustomerId(long customerId)
	{
		// The adapter is rebuilt only for a changed id and only when a gallery is set.
		if (customerId != this.customerId)
		{
			this.customerId = customerId;
			if (gallery != null)
				gallery.setAdapter(new CustomerLandingPageImageAdapter(this));
		}
	}

	@Override
	public void setContentView(int layoutResID)
	{
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View child = li.inflate(layoutResID, null, false);

		super.setContentView(child);

		// Subclasses look up their views in getControls, which is called only after the inflated
		// layout is the content view.
		getControls();
	}
	
	private void launchNotesActivity()
	{
		CustomerNote customerNotes;
		
		// Fetches the customer's notes at click time and passes their text, with the customer note
		// type, to NotesActivity.
		customerNotes = BusinessRules.getCustomerNotes(MMDatabaseHelper.getSurveyDb(), customerId);
		Intent intent = new Intent(this, NotesActivity.class).putExtra("NoteType", CommonNoteType.NOTE_TYPE_CUSTOMER).putExtra("Notes", customerNotes.getNote());
		this.startActivity(intent);
	}
	
	private void launachPricingSummaryActivity()
	{
		Intent intent = new Intent().setAction("com.syrario.igcmobilemover.VIEW_PRICING_INFO_PVO").setPackage("com.bridalor.qpd.northamerican").putExtra("CustomerId", customerId);
		this.startActivity(intent);
	}

	private void launchMoveInformationActivity()
	{
		Intent intent = new Intent().setAction("com.syrario.igcmobilemover.EDIT_MOVE_INFO_PVO").setPackage("com.bridalor.qpd.northamerican").putExtra("CustomerId", customerId);
		this.startActivity(intent);
	}

	private void launchPricingActivity()
	{
		Intent intent = new Intent().setAction("com.syrario.igcmobilemover.EDIT_PRICING_PVO").setPackage("com.bridalor.qpd.northamerican").putExtra("CustomerId", customerId);
		this.startActivity(intent);
	}
	
	private void launchEditCustomerActivity()
	{
		// Opens the customer editor by action in the named package rather than by class;
		// startActivity throws ActivityNotFoundException if nothing there matches.
		Intent intent = new Intent().setAction("com.syrario.igcmobilemover.EDIT_CUSTOMER_PVO").setPackage("com.bridalor.qpd.northamerican").putExtra("CustomerId", customerId);
		this.startActivity(intent);
	}

	private void launchLocationActivity(short locationType)
	{
		// LocationType selects origin or destination, passed as a short extra alongside the
		// customer id.
		Intent intent = new Intent(this, LocationActivity.class).putExtra("CustomerId", customerId).putExtra("LocationType", locationType);
		this.startActivity(intent);
	}

	private void launchDatesActivity()
	{
		Intent intent = new Intent(this, DatesActivity.class).putExtra("CustomerId", customerId);
		this.startActivity(intent);
	}

	private void launchAgentSelectActivity()
	{
		Intent intent = new Intent(this, AgentListActivity.class).putExtra("CustomerId", customerId);
		this.startActivity(intent);
	}

	private void launchRoomSummaryAcitivty()
	{
		Intent intent = new Intent().setAction("com.syrario.igcmobilemover.VIEW_ROOM_SUMMARY_PVO").setPackage("com.bridalor.qpd.northamerican").putExtra("CustomerId", customerId);
		this.startActivity(intent);
	}

}
