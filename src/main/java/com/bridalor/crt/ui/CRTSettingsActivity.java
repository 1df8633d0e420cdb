/*
 * Edits the user settings held in the inherited preferences: a help checkbox and four text fields.
 * onResume reloads every control from the stored values each time the screen appears. Save checks
 * the two email fields and, if both pass, writes all five values and closes the screen.
 */
package com.bridalor.crt.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bridalor.crt.R;
import com.bridalor.crt.ui.baseActivites.CRTUIActivity;
import com.bridalor.crt.utils.CRTUtils;

public class CRTSettingsActivity extends CRTUIActivity implements View.OnClickListener
{
	private AppCompatCheckBox ignoreHelp;
	private EditText userEmail;
	private EditText agentEmail;
	private EditText userName;
	private EditText fullName;

	private FloatingActionButton save;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crtsettings);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so text that was typed but not saved is reset to the stored
		// value.
		this.initializeUiAndControls();
	}


	@Override
	public void initializeUiAndControls()
	{
		this.setTitle("Settings");

		this.ignoreHelp = this.findViewById(R.id.s_ignorehelp_cb);
		this.ignoreHelp.setChecked(preferences.getBoolean("Ignore Help",false));
		
		this.userEmail = this.findViewById(R.id.s_user_email_et);
		// A null default leaves the field empty when the key has never been saved.
		this.userEmail.setText(preferences.getString("User Email", null));
		
		this.agentEmail = this.findViewById(R.id.s_hq_email_et);
		this.agentEmail.setText(preferences.getString("Agent Email", null));
		
		this.userName = this.findViewById(R.id.s_username_et);
		this.userName.setText(preferences.getString("User Name", null));
		
		this.fullName = this.findViewById(R.id.s_fullname_et);
		this.fullName.setText(preferences.getString("Full Name", null));


		this.save = findViewById(R.id.s_save_button);
		this.save.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v)
	{
		// The short-circuit means validation runs only for the save button, and saving happens
		// only when both emails pass.
		if (v.getId() == R.id.s_save_button && validateEmails())
		{
			this.saveData();
	        this.finish();
		}
	}


	public void saveData()
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("Ignore Help",ignoreHelp.isChecked());
		editor.putString("User Email",getStringFromField(userEmail));
		editor.putString("Agent Email",getStringFromField(agentEmail));
		editor.putString("User Name",getStringFromField(userName));
		editor.putString("Full Name",getStringFromField(fullName));
		// apply writes in the background, so finish runs straight away without waiting for the
		// write to finish.
		editor.apply();
	}

	private boolean validateEmails()
	{
		String userText = this.getStringFromField(this.userEmail);
		String agentText = this.getStringFromField(this.agentEmail);
		
		// An empty field is allowed; only non-empty text must pass the format check. The user
		// email is checked first, so at most one toast appears.
		if (!CRTUtils.isStringNullOrEmpty(userText) && !CRTUtils.isValidEmailAddress(userText))
		{
			Toast.makeText(this, "Please check the formatting of your e-mail address", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (!CRTUtils.isStringNullOrEmpty(agentText) && !CRTUtils.isValidEmailAddress(agentText))
		{
			Toast.makeText(this, "Please check the formatting of the Agent e-mail address", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
}
