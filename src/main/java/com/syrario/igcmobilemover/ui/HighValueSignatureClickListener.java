package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

/**
 * {@link PVOReceiveActivity} event handler class that collects the Signature on the High Value prompt.
 */
class HighValueSignatureClickListener implements View.OnClickListener {

	final PVOReceiveActivity activity;
	final PVOInventoryItem item;
	final AlertDialog dialog;

	HighValueSignatureClickListener(PVOReceiveActivity activity, PVOInventoryItem item, AlertDialog dialog) {
		this.activity = activity;
		this.item = item;
		this.dialog = dialog;
	}

	/**
	 * {@link android.app.AlertDialog} {@link android.view.View.OnClickListener} callback that fires off the
	 * {@link SignatureActivity} intent to gather the customer's signature on the High Value prompt.
	 * @param view the button that generated the event.
	 */
	@Override
	public void onClick(View view) {
		// Must be set before the signature screen starts, because onActivityResult attaches the
		// initials to this item when request 300 returns.
		activity.currentHighValueItem = item;
		// The signature ID and the request code both use 300, the initials type the activity
		// saves.
		activity.startActivityForResult(
				new PVOBundleSettings(new Intent(activity, SignatureActivity.class))
						.setCustomerID(activity._customerId)
						.setSignatureId((short) 300)
						.setPVOItemId(item.getPVOItemID())
						.getIntent(),
				300);
		dialog.dismiss();
	}
}
