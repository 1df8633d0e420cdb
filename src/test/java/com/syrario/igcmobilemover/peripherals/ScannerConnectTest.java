/*
 * Builds both databases and a customer, then opens the begin-inventory screen with an intent
 * carrying the customer's id and name. It turns on the scanner toggle, confirms the prompt, waits
 * for the scanner chooser and picks its third entry. It then waits for a request for a result
 * aimed at DeviceListActivity, opens that screen with the captured intent, backs out, sends the
 * cancel back to the first screen and checks that no scanner is connected. Wait.until drives the
 * main looper between checks, because the steps after the prompt finish in the app's background
 * tasks.
 */
package com.syrario.igcmobilemover.peripherals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.Wait;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.peripherals.bluetooth.DeviceListActivity;
import com.syrario.igcmobilemover.peripherals.bluetooth.socketscan.SocketScanScannerUtility;
import com.syrario.igcmobilemover.ui.PVOBeginInventoryActivity;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Choosing a Bluetooth scanner on the begin-inventory screen starts the connect flow, which
 * ends in the device list; with no device paired the list says so and nothing is connected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class ScannerConnectTest {

	@Test
	public void connectFlowEndsInTheDeviceListWhichFindsNoDevice() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestDatabases.survey(context);
		TestDatabases.pricing(context);
		// Makes the shadow package manager report Bluetooth and the default adapter report itself
		// enabled.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Customer customer = new Customer();
		customer.setLastName("Lee");
		long id = BusinessRules.saveNewCustomer(MMDatabaseHelper.getSurveyDb(), customer, new CustomerSync());

		// PVOBundleSettings puts the customer id and name into the intent. setup takes the
		// activity through create, start and resume before any click.
		PVOBeginInventoryActivity begin = Robolectric.buildActivity(PVOBeginInventoryActivity.class,
				new PVOBundleSettings(new Intent(context, PVOBeginInventoryActivity.class)).setCustomerID(id).setCustomerName("Lee").getIntent()).setup().get();
		begin.findViewById(R.id.inventorybeginToggleButtonUseScanner).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The null and isShowing checks come first, because the latest dialog may still be the
		// confirmed prompt or none at all until the chooser appears.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Choose A Scanner".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// Picks the chooser's entry at index 2, the third row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		// The lambda keeps each request it reads in the array, so the request that ends the wait
		// is still there for the checks below.
		Wait.until(() -> (request[0] = shadowOf(begin).getNextStartedActivityForResult()) != null);
		assertEquals(DeviceListActivity.class.getName(), request[0].intent.getComponent().getClassName());
		assertEquals(1, request[0].requestCode);

		// Opened with the captured intent. With no device paired, the list has no rows.
		DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, request[0].intent).setup().get();
		assertEquals(0, ((ListView) devices.findViewById(android.R.id.list)).getCount());
		devices.onBackPressed();
		// Backing out leaves RESULT_CANCELED as the result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(devices).getResultCode());
		// Hands the cancel to the first screen with the request's intent, as if the device list
		// had closed.
		shadowOf(begin).receiveResult(request[0].intent, Activity.RESULT_CANCELED, null);
		assertFalse(SocketScanScannerUtility.IsConnected());
	}
}
