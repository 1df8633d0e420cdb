/*
 * onCreate builds two lists in the same loop: the bonded devices, and their display labels for the
 * list adapter. Because of that, a clicked row position indexes the matching device. The result is
 * set to canceled before anything else, so leaving without a choice reports RESULT_CANCELED.
 */
package com.syrario.igcmobilemover.peripherals.bluetooth;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syrario.igcmobilemover.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; picking one returns RESULT_OK with its address and name in
 * EXTRA_DEVICE_ADDRESS and EXTRA_DEVICE_NAME. With none paired, the screen says so.
 */
public class DeviceListActivity extends ListActivity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_DEVICE_NAME = "device_name";

	/**
	 * Kept in step with the label list built in onCreate; entry n here is the device shown in row
	 * n.
	 */
	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screensb_device_list);
		setTitle(R.string.screensBSelectDevice);
		// Set first, so the back button or any exit without a click returns RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		List<String> names = new ArrayList<String>();
		// getDefaultAdapter returns null on hardware without Bluetooth; the list then stays empty.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			try {
				for (BluetoothDevice device : adapter.getBondedDevices()) {
					devices.add(device);
					// The label is the name, a line break, then the address; a device with a null
					// name shows "null" on the first line.
					names.add(device.getName() + "\n" + device.getAddress());
				}
			} catch (SecurityException e) {
				// Without the Bluetooth permission the list stays empty.
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position indexes devices directly, which is valid because devices and labels were added
		// in the same order.
		BluetoothDevice device = devices.get(position);
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress()).putExtra(EXTRA_DEVICE_NAME, device.getName()));
		finish();
	}
}
