package com.syrario.igcmobilemover.ui;

public class PVOSetupFavoriteCartonContentsActivity extends MMBaseActivity
{
	@Override
	protected void bindView()
	{
	}

	@Override
	protected void getData()
	{
	}

	@Override
	protected boolean saveData()
	{
		return true;
	}
}
