package com.syrario.igcmobilemover.peripherals.bluetooth.socketscan;

/**
 * A scanner known to ScanAPI: its name and Bluetooth address.
 */
public class DeviceInfo {
	private final String _name;
	private final String _btAddress;

	public DeviceInfo(String name, String btAddress) {
		_name = name;
		_btAddress = btAddress;
	}

	public String getName() {
		return _name;
	}

	public String getBTAddress() {
		return _btAddress;
	}
}
