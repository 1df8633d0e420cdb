/*
 * Shows the survey preference screen loaded from XML and adjusts it at runtime. On creation, the
 * scanner-type list loses its bluetooth choices when the device lacks that support, and up
 * navigation is turned on. Each text preference gets a key-specific keyboard before its dialog
 * opens, and after creation a toolbar is inserted above the preference list. Both the toolbar's
 * navigation icon and the home menu item return through back navigation.
 */
package com.syrario.igcmobilemover.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.SupportedDevices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferencesActivity extends PreferenceActivity
{
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The preference tree must be inflated first, or the scanner-type lookup below finds
		// nothing.
		addPreferencesFromResource(R.xml.survey_preferences);
		
		Preference preference = findPreference(getString(R.string.preferencesScannerTypeKey));
		if(preference != null)
		{
			ListPreference lp = (ListPreference)preference;
			if(SupportedDevices.deviceSupportsFunctionality(SupportedDevices.Functionality.BLUETOOTH_SCANNER, this))
			{
				lp.setEntries(R.array.preferencesScannerTypeDisplayWord);
				lp.setEntryValues(R.array.preferencesScannerTypeValue);
			}
			else
			{
				// Without bluetooth scanner support, drop the two bluetooth scanner entries
				List<String> displays = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.preferencesScannerTypeDisplayWord)));
				// Removing index 1 twice drops the original entries 1 and 2, because the list
				// shifts left after the first removal. For example, [A,B,C,D] becomes [A,D].
				displays.remove(1);
				displays.remove(1);
				lp.setEntries(displays.toArray(new String[displays.size()]));
				List<String> entries = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.preferencesScannerTypeValue)));
				// The value array is trimmed the same way, so entries and values stay aligned by
				// index.
				entries.remove(1);
				entries.remove(1);
				lp.setEntryValues(entries.toArray(new String[entries.size()]));
				// The stored value is looked up again in the trimmed list so the selection points
				// at the new index. If it was one of the removed values, the index is -1 and the
				// selection is left unchanged.
				int val_index = entries.indexOf(lp.getValue());
				if(val_index != -1)
					lp.setValueIndex(val_index);
			}
		}
		
		// Enable up navigation here on Honeycomb+
		if ((savedInstanceState != null && !savedInstanceState.getBoolean("DisableBackButton", false)) || savedInstanceState == null)
		{
			// The condition above only skips this step when the saved state holds
			// DisableBackButton set to true.
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				ActionBar actionBar = getActionBar();
				if (actionBar != null)
				{
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
			}
		}
		
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference)
	{
		String mKey = preference.getKey();
		// A key matches when it appears anywhere inside the comma-joined string of the three
		// password keys.
		if((getString(R.string.activation_password) + "," +
		   	getString(R.string.emailsettings_password) + "," +
				getString(R.string.custom_report_password)).contains(mKey))
		{
			// The EditText is set up here, before super shows the preference dialog, so the dialog
			// opens with this keyboard.
			EditText et = ((EditTextPreference)preference).getEditText();
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// The visible-password variation keeps suggestions off, and the transformation method
			// still masks the typed characters.
			et.setTransformationMethod(new PasswordTransformationMethod());
		}
		else if(getString(R.string.emailsettings_serveraddress).contains(mKey))
		{
			((EditTextPreference)preference).getEditText().setInputType(InputType.TYPE_CLASS_TEXT |
															  InputType.TYPE_TEXT_VARIATION_URI);
		}
		else if(getString(R.string.prefs_beta_password).contains(mKey))
		{
			((EditTextPreference)preference).getEditText().setInputType(InputType.TYPE_CLASS_TEXT | 
															InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
			
		// Returning super's result keeps the normal handling that opens the dialog.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				super.onBackPressed();
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		
		// Walks three parents up from the preference list to the root LinearLayout. The cast
		// depends on the layout hierarchy that PreferenceActivity builds.
		LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
		AppBarLayout bar = (AppBarLayout) LayoutInflater.from(this).inflate(R.layout.toolbar, root, false);
		Toolbar tBar = bar.findViewById(R.id.toolbar);
		// Index 0 places the toolbar above the preference list.
		root.addView(bar, 0);
		
		
		tBar.setTitle("Preferences");
		tBar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}
}
