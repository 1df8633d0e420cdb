package com.syrario.igcmobilemover.ui;

import android.app.ListActivity;

import com.syrario.igcmobilemover.businesslogic.NewVersionCheckAsyncTask;

/**
 * MMBaseGenericsActivity's cycle over a list (android.R.id.list): the models loaded on resume are
 * kept and passed to bindView.
 */
public abstract class MMBaseListGenericsActivity<DataModel> extends ListActivity
{
	private DataModel[] _models;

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
		_models = getData();
		bindView(_models);
		new NewVersionCheckAsyncTask(this, null).execute();
	}

	protected DataModel[] getLastModels()
	{
		return _models;
	}

	protected void refresh()
	{
		_models = getData();
		bindView(_models);
	}

	protected abstract void bindView(final DataModel[] dataModel);

	protected abstract DataModel[] getData();

	protected abstract boolean saveData();
}
