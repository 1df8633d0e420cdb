package ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import businesslogic.QPDBusinessRules;

/**
 * Base of the trip screens: an AppCompat activity held in the orientation QPDBusinessRules
 * chooses for the device.
 */
public class QPDBaseActivity extends AppCompatActivity
{
	public QPDBaseActivity()
	{
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		QPDBusinessRules.setOrientation(this);
	}
}
