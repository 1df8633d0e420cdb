/*
 * Lets other code get the Context of the implementing activity.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;

public interface IMMGetActivityContext {
	@SuppressWarnings("unused")
	public Context getActivityContext();
}
