package com.syrario.igcmobilemover.ui;

public class CustomerLandingPageActivity extends SurveyLauncherActivity
{
	@Override
	protected void bindView()
	{
	}

	@Override
	protected void getControls()
	{
	}

	@Override
	protected void getData()
	{
	}

	@Override
	protected void saveData()
	{
	}
}
