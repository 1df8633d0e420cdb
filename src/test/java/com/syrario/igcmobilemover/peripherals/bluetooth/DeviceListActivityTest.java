/*
 * Builds the Bluetooth device-list activity with no paired device and checks what the screen shows
 * and returns. The list has no rows, the empty-view placeholder is visible, and the result code
 * set on the activity is a cancel.
 */
package com.syrario.igcmobilemover.peripherals.bluetooth;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.syrario.igcmobilemover.MMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The scanner connection's device list with no paired device says so and returns nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class DeviceListActivityTest {

	@Test
	public void noPairedDeviceIsSaid() {
		// setup() runs create, start and resume, so the list has been filled and the result set
		// before any view is read.
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		assertEquals(0, ((ListView) list.findViewById(android.R.id.list)).getCount());
		assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());
		assertEquals(android.app.Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(list).getResultCode());
	}
}
