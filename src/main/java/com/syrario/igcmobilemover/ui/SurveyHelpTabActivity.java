/*
 * Shows a two-tab help screen whose tabs, labelled Layout and Actions, each host a
 * SurveyHelpActivity started with a HelpScreen extra naming the tab, so one activity class serves
 * both pages; the tabs are added in that order and the first, Layout, is selected on open.
 */
package com.syrario.igcmobilemover.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class SurveyHelpTabActivity extends TabActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		TabHost tabHost = getTabHost();
		
		// Tab for Origin
		TabHost.TabSpec originSpec = tabHost.newTabSpec("origin");
		originSpec.setIndicator("Layout");
		
		Intent startIntent = new Intent(this, SurveyHelpActivity.class);
		startIntent.putExtra("HelpScreen", "Layout");
		originSpec.setContent(startIntent);
		
		// Tab for Destination
		TabHost.TabSpec destinationSpec = tabHost.newTabSpec("destination");
		destinationSpec.setIndicator("Actions");

		startIntent = new Intent(this, SurveyHelpActivity.class);
		startIntent.putExtra("HelpScreen", "Actions");
		destinationSpec.setContent(startIntent);

		// Adding all TabSpec to TabHost
		tabHost.addTab(originSpec); 
		tabHost.addTab(destinationSpec); 
		
		tabHost.setCurrentTab(0);
	}
}
