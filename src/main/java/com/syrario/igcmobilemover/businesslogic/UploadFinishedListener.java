/*
 * Callback that receives an upload's result, error text, nav item and customer ID.
 */
package com.syrario.igcmobilemover.businesslogic;

import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;

public interface UploadFinishedListener {

	public void onUploadFinished(boolean success, String errorMessage, PVONavItems pvoNavItem, long customerID);
}
