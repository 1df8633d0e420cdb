package com.syrario.igcmobilemover.ui;

import android.app.ListActivity;

import com.syrario.igcmobilemover.businesslogic.NewVersionCheckAsyncTask;

/**
 * MMBaseActivity's cycle over a list (android.R.id.list): onResume loads with getData and then
 * calls bindView; onPause calls saveData before the superclass pauses.
 */
public abstract class MMBaseListActivity extends ListActivity
{
	@Override
	protected void onPause()
	{
		saveData();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		getData();
		bindView();
		new NewVersionCheckAsyncTask(this, null).execute();
	}

	protected abstract void bindView();

	protected abstract void getData();

	protected abstract boolean saveData();
}
