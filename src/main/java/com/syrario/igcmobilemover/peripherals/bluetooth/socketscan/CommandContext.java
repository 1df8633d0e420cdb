package com.syrario.igcmobilemover.peripherals.bluetooth.socketscan;

import com.SocketMobile.ScanAPI.ISktScanObject;
import com.SocketMobile.ScanAPI.SktScanApi;

/**
 * One command for ScanAPI (a get or set of a property of ScanAPI itself or of a device) and the
 * callback that receives the answer. The context travels with the command, so the callback can
 * read it back from the answer's property.
 */
public class CommandContext {
	private final boolean _get;
	private final String _property;
	private final Object _value;
	private final DeviceInfo _deviceInfo;
	private final ICommandContextCallback _callback;

	CommandContext(boolean get, String property, Object value, DeviceInfo deviceInfo,
			ICommandContextCallback callback) {
		_get = get;
		_property = property;
		_value = value;
		_deviceInfo = deviceInfo;
		_callback = callback;
	}

	public DeviceInfo getDeviceInfo() {
		return _deviceInfo;
	}

	void run(SktScanApi scanApi) {
		ISktScanObject answer = _get ? scanApi.getProperty(_deviceInfo, _property, this)
				: scanApi.setProperty(_deviceInfo, _property, _value, this);
		if (_callback != null)
			_callback.run(answer);
	}
}
