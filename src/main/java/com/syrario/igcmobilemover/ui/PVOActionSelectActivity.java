package com.syrario.igcmobilemover.ui;

import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;

public class PVOActionSelectActivity extends MMBaseActivity
{
	private static PVONavItemsUtil util;

	public static PVONavItemsUtil getUtil()
	{
		return util;
	}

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
