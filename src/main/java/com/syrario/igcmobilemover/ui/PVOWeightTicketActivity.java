package com.syrario.igcmobilemover.ui;

import android.os.Bundle;

import com.syrario.igcmobilemover.R;

/**
 * Hosts PVOWeightTicketFragment, one weight ticket ("WeightTicketId", -1 for a new one). Back and
 * Up go to the fragment's onBackPressed, which saves the ticket or keeps the user here.
 */
public class PVOWeightTicketActivity extends MMSimpleActivity {
	private PVOWeightTicketFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screensb_fragment_host);
		setTitle(R.string.screensBWeightTicket);
		if (savedInstanceState == null) {
			fragment = new PVOWeightTicketFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.screensBFragmentContainer, fragment).commit();
		} else {
			fragment = (PVOWeightTicketFragment) getSupportFragmentManager().findFragmentById(R.id.screensBFragmentContainer);
		}
	}

	@Override
	public void onBackPressed() {
		fragment.onBackPressed();
	}
}
