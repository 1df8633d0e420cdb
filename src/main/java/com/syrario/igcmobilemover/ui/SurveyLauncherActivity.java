/*
 * Base for one customer's survey screens that host an image gallery whose clicks open the
 * customer's other editing and viewing screens. The customer id comes from the launching intent
 * and survives recreation through the saved-state bundle. Subclasses supply four hooks:
 * getControls runs right after setContentView inflates the layout, getData then bindView run on
 * each resume, and saveData on each pause, so edits are written whenever another screen comes to
 * the front.
 */
package com.syrario.igcmobilemover.ui;

import android.app.ActionBar;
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
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.syrario.igcmobilemover.datamodel.CommonNoteType;
import com.syrario.igcmobilemover.datamodel.LocationType;

public abstract class SurveyLauncherActivity extends MMSimpleActivity implements AdapterView.OnItemClickListener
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

		// Throws if the launching intent has no extras at all; a missing CustomerId key yields 0.
		customerId = getIntent().getExtras().getLong("CustomerId");
		
		// The Up arrow is shown unless a restored state sets DisableBackButton to true; the action
		// bar only exists from Honeycomb on and can still be null.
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
		saveData();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading before binding makes changes made in a screen launched from here appear on
		// return.
		getData();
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
		// Runs after onCreate and before onResume, so the saved id replaces the intent's value
		// before getData reads it.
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
		// The item id is matched as a drawable resource id, so the gallery's adapter must report
		// each image's resource id; unlisted ids do nothing, and basic and shipper info open the
		// same editor.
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
		// A repeated id changes nothing; a new one rebuilds the gallery adapter, which needs
		// setContentView to have run first.
		if (customerId != this.customerId)
		{
			this.customerId = customerId;
			gallery.setAdapter(new CustomerLandingPageImageAdapter(this));
		}
	}

	@Override
	public void setContentView(int layoutResID)
	{
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View child = li.inflate(layoutResID, null, false);

		super.setContentView(child);

		getControls();
		// Looked up only after getControls, by the fixed id 100 rather than a resource id, so a
		// view with that id must exist by then.
		gallery = findViewById(GALLERY_ID);
	}
	
	private void launchNotesActivity()
	{
		CustomerNote customerNotes;
		
		// Notes are read from the survey database at click time, so the notes screen opens with
		// the latest saved text.
		customerNotes = BusinessRules.getCustomerNotes(MMDatabaseHelper.getSurveyDb(), customerId);
		Intent intent = new Intent(this, NotesActivity.class).putExtra("CustomerId", customerId).putExtra("NoteType", CommonNoteType.NOTE_TYPE_CUSTOMER).putExtra("Notes", customerNotes.getNote());
		this.startActivity(intent);
	}
	
	private void launachPricingSummaryActivity()
	{
		// Resolved by action inside the named package; with no matching activity there,
		// startActivity throws ActivityNotFoundException.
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
		Intent intent = new Intent(this, EditCustomerInfoActivity.class).putExtra("CustomerId", customerId);
		this.startActivity(intent);
	}

	private void launchLocationActivity(short locationType)
	{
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
		// The customer id is added through PVOBundleSettings, whose getIntent yields the intent to
		// start.
		Intent intent = new PVOBundleSettings(new Intent().setAction("com.syrario.igcmobilemover.VIEW_ROOM_SUMMARY_PVO").setPackage("com.bridalor.qpd.northamerican")).setCustomerID(customerId).getIntent();
		this.startActivity(intent);
	}

}
