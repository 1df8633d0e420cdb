/*
 * Callback with no arguments, notified when an operation is cancelled.
 */
package com.syrario.igcmobilemover.businesslogic;

public interface OnCancelledListener {

	void onCancelled();
}
