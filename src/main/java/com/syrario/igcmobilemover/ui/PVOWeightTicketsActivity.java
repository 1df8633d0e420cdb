package com.syrario.igcmobilemover.ui;

import android.os.Bundle;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

/**
 * Hosts PVOWeightTicketsFragment, the weight tickets of the customer in the intent (CustomerID,
 * CustomerName); the fragment reads them from this activity's intent.
 */
public class PVOWeightTicketsActivity extends MMSimpleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screensb_fragment_host);
		String customerName = new PVOBundleSettings(getIntent()).getCustomerName();
		setTitle(customerName == null ? getString(R.string.screensBWeightTickets) : getString(R.string.screensBWeightTickets) + " - " + customerName);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.screensBFragmentContainer, new PVOWeightTicketsFragment()).commit();
		}
	}
}
