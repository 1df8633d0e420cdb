/*
 * Shows one agent record for a customer in an editable form and writes the form back to the survey
 * database whenever the screen pauses. The intent supplies the customer id, the agent row id and
 * the agent type; the row is loaded, or a blank agent is made for that customer and type, and its
 * fields fill the edit texts. The options menu can store the form as a default agent not tied to
 * any customer, or open a picker whose result copies a van line agent's details onto the current
 * agent. When the customer came from the server and locking is on, every field is disabled and the
 * picker item is hidden.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Agent;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.PricingMode;

public class AgentEditActivity extends MMBaseActivity
{
	/**
	 * Record being edited; null until getData runs, and onPause saves only once it exists.
	 */
	private Agent     agent;
	/**
	 * Database row id of the agent; replaced by the id that saveAgent returns after each save.
	 */
	private long      custAgentId;
	private long      customerId;
	private EditText  etAddress;
	private EditText  etCity;
	private EditText  etCode;
	private EditText  etContact;
	private EditText  etEmail;
	private EditText  etFax;
	private EditText  etName;
	private EditText  etPhone;
	private EditText  etState;
	private EditText  etZip;
	private TextView  tvState;
	private TextView  tvZip;
	/**
	 * Agent type code from the intent: 0 Booking, 1 Origin, 2 Destination.
	 */
	private int       whichAgent;
	/**
	 * Application context, used for the van line agent lookup in onActivityResult.
	 */
	private Context								appCtxt;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
	        setContentView(R.layout.agent_edit_layout);
	        appCtxt = this.getApplicationContext();
	        
			// If there are no extras this throws, and the catch below shows the message in a
			// dialog. A missing key gives 0 from getLong or getInt.
			Bundle extras = getIntent().getExtras();
			this.customerId = extras.getLong("CustomerId");
			this.custAgentId = extras.getLong("custagentid");
			this.whichAgent = extras.getInt("AgentType");
			
			// Extras are read first because setupControls needs customerId, and controls must
			// exist before bindView writes the agent into them.
			setupControls();
	        getData();
	        bindView();
		}
		catch (Exception ex)
		{	showBasicMessageDialog( ex.getMessage(), "Error");	}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Whatever the edit texts hold is saved, so leaving the screen keeps unsaved typing.
		if (this.agent != null)
			saveData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data); 
		// Only RESULT_OK matters and requestCode is not checked; the only request started here
		// uses 6.
		if (resultCode == RESULT_OK) 
		{ 
			// A missing id gives -1, which is passed to the lookup unchanged.
			int agentId = data.getIntExtra("AgentId", -1);
			Agent tmp = BusinessRules.getVLAgent(this.appCtxt, agentId);
			// Only contact and address details and the van line id are copied; the customer id,
			// agent type and row id stay those of the edited agent.
			this.agent.setAddress(tmp.getAddress());
			this.agent.setCity(tmp.getCity());
			this.agent.setCode(tmp.getCode());
			this.agent.setContact(tmp.getContact());
			this.agent.setEmail(tmp.getEmail());
			this.agent.setFax(tmp.getFax());
			this.agent.setName(tmp.getName());
			this.agent.setPhone(tmp.getPhone());
			this.agent.setState(tmp.getState());
			this.agent.setVanlineId(tmp.getVanlineId());
			this.agent.setZip(tmp.getZip());
		} 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.agent_options, menu);
		// The picker item is hidden when there are no van line agents or under the same lock
		// condition that disables the fields in setupControls.
		if ((BusinessRules.getVLAgentCount(this.getApplicationContext()) == 0) ||
			(AppFunctionality.lockFieldsOnSourcedFromServer() &&
			BusinessRules.getIsCustomerSourcedFromServer(customerId)))
			menu.findItem(R.id.AgentSelectAgencyMenuItem).setVisible(false);
	    return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
	  	  if (item.getItemId() == R.id.AgentSaveDefault)
	  	  {
	  		saveAsDefaultAgent();
	  	  }
	  	  else if (item.getItemId() == R.id.AgentSelectAgencyMenuItem)
	  	  {
	  		  selectAgency();
	  	  }
		  // Every selection also reaches the base handler, including the two handled here.
		  return super.onOptionsItemSelected(item);
	}
    
    
	
	@Override
	protected void bindView()
	{
		// For example type 1 gives the title "Origin Agent".
		this.setTitle(this.getAgentType(this.agent.getAgentType()) + " Agent");
		populateAgentInfo();
	}
	
	@Override
	protected void getData()
	{
		try
		{
			// Loads only once; a later call keeps the agent already in memory.
			if (this.agent == null)
			{
				this.agent = BusinessRules.getAgent(MMDatabaseHelper.getSurveyDb(), custAgentId);
				if (this.agent == null)
				{
					// No stored row for this id, so a new agent is made for this customer with the
					// type from the intent.
					this.agent = new Agent();
					this.agent.setCustomerId(customerId);
					agent.setAgentType(this.whichAgent);
				}
			}	
		}
		catch (Exception ex)
		{	showBasicMessageDialog( ex.getMessage(), "Error");	}
	}
	
	@Override
	protected boolean saveData()
	{
		this.agent.setAddress(etAddress.getText().toString());
		// Type and customer come from the intent values, not from the loaded record.
		this.agent.setAgentType(this.whichAgent);
		this.agent.setCity(etCity.getText().toString());
		this.agent.setCode(etCode.getText().toString());
		this.agent.setContact(etContact.getText().toString());
		this.agent.setCustomerId(customerId);
		this.agent.setEmail(etEmail.getText().toString());
		this.agent.setFax(etFax.getText().toString());
		this.agent.setName(etName.getText().toString());
		this.agent.setPhone(etPhone.getText().toString());
		this.agent.setState(etState.getText().toString());
		this.agent.setZip(etZip.getText().toString());
		// The returned id is set on both the field and the agent, so the next save passes the
		// agent with that id.
		this.custAgentId = BusinessRules.saveAgent(MMDatabaseHelper.getSurveyDb(), this.agent);
		this.agent.setCustAgentId(this.custAgentId);
		return true;
	}
	
	/**
	 * Builds a separate Agent from the form with customer id -1 and stores it as the default for
	 * this agent type; the edited agent is not changed.
	 */
	private void saveAsDefaultAgent()
	{
		Agent agent = new Agent();
		agent.setAddress(etAddress.getText().toString());
		agent.setAgentType(this.whichAgent);
		agent.setCity(etCity.getText().toString());
		agent.setCode(etCode.getText().toString());
		agent.setContact(etContact.getText().toString());
		agent.setCustomerId(-1);
		agent.setEmail(etEmail.getText().toString());
		agent.setFax(etFax.getText().toString());
		agent.setName(etName.getText().toString());
		agent.setPhone(etPhone.getText().toString());
		agent.setState(etState.getText().toString());
		agent.setZip(etZip.getText().toString());
		BusinessRules.saveDefaultAgent(MMDatabaseHelper.getSurveyDb(), agent);
		Toast.makeText(getBaseContext(), "Default " + this.getAgentType(this.whichAgent) + "  agent successfully saved!", Toast.LENGTH_SHORT).show();

	}
	
	private void selectAgency()
	{
		// The current state text is passed to the picker; its result comes back through
		// onActivityResult.
		Intent i = new Intent(AgentEditActivity.this, SelectAgentActivity.class)
							.putExtra("AgentPostalState", etState.getText().toString());
		startActivityForResult(i, 6);
	}
	
	private void showBasicMessageDialog(String message, String title)
	{
	    AlertDialog.Builder bld = new AlertDialog.Builder(this);
	    bld.setMessage(message);
	    // A null listener means OK only dismisses the dialog.
	    bld.setPositiveButton("OK", null);
	    bld.setTitle(title);
	    bld.show();
	}
	
	private void populateAgentInfo()
	{
		try
		{
			if (this.agent != null)
			{
				this.etCode.setText(this.agent.getCode());
				this.etName.setText(this.agent.getName());
				this.etAddress.setText(this.agent.getAddress());
				this.etCity.setText(this.agent.getCity());
				this.etState.setText(this.agent.getState());
				this.etZip.setText(this.agent.getZip());
				this.etPhone.setText(this.agent.getPhone());
				this.etFax.setText(this.agent.getFax());
				this.etEmail.setText(this.agent.getEmail());
				this.etContact.setText(this.agent.getContact());
			}
		}
		catch (Exception ex)
		{	showBasicMessageDialog( ex.getMessage(), "Error");	}
	}
	
	private void setupControls()
	{
		this.etCode = findViewById(R.id.AgentCodeEditText);
		this.etName = findViewById(R.id.AgentNameEditText);
		this.etAddress = findViewById(R.id.AgentAddressEditText);
		this.etCity = findViewById(R.id.AgentCityEditText);
		this.tvState = findViewById(R.id.AgentStateTextView);
		this.etState = findViewById(R.id.AgentStateEditText);
		this.tvZip = findViewById(R.id.AgentZipTextView);
		this.etZip = findViewById(R.id.AgentZipEditText);
		this.etPhone = findViewById(R.id.AgentPhoneEditText);
		this.etFax = findViewById(R.id.AgentFaxEditText);
		this.etEmail = findViewById(R.id.AgentEmailEditText);
		this.etContact = findViewById(R.id.AgentContactEditText);
		
		// The customer's pricing mode decides the labels and zip input type below.
		Customer cust = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customerId);
		
		// these pricing modes use postal code / province labels
		if ((cust.getPricingMode() == PricingMode.CN_GOV) || (cust.getPricingMode() == PricingMode.CN_NON_GOV))
		{
			this.tvZip.setText("PC");
			this.tvState.setText("Prov");
			// Allows letters in the postal code and types them in capitals.
			this.etZip.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		}
		
		if (AppFunctionality.lockFieldsOnSourcedFromServer() &&
				BusinessRules.getIsCustomerSourcedFromServer(customerId))
			{
				this.etCode.setEnabled(false);
				this.etName.setEnabled(false);
				this.etAddress.setEnabled(false);
				this.etCity.setEnabled(false);
				this.etState.setEnabled(false);
				this.etZip.setEnabled(false);
				this.etPhone.setEnabled(false);
				this.etFax.setEnabled(false);
				this.etEmail.setEnabled(false);
				this.etContact.setEnabled(false);
			}
	}
	
	/**
	 * Maps the type code to its label; any value other than 0, 1 or 2 falls back to "Booking".
	 */
	private String getAgentType(int agentType)
	{
	  	String agentTypeDesc = "Booking";
	  	switch (agentType)
	  	{
	  		case (0):
	  			agentTypeDesc = "Booking";
	  			break;
	  		case (1):
	  			agentTypeDesc = "Origin";
	  			break;
	  		case (2):
	  			agentTypeDesc = "Destination";
	  			break;
	  	}
	  	return agentTypeDesc;
	}
}
