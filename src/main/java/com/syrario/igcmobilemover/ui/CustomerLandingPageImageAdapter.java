package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class CustomerLandingPageImageAdapter extends BaseAdapter
{
	private final Context context;

	public CustomerLandingPageImageAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return convertView;
	}
}
