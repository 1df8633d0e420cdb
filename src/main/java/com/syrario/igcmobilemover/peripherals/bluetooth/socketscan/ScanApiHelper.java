/*
 * Wraps one SktScanApi instance. open keeps the instance only if opening succeeds, and close drops
 * pending commands before closing it. Each post method builds a CommandContext, adds it to a
 * synchronized pending list and posts a Runnable to the main looper. That Runnable runs the
 * command only if it is still pending and ScanAPI is open, so removeCommands and close cancel
 * queued work. Notifications are delivered through the same handler.
 */
package com.syrario.igcmobilemover.peripherals.bluetooth.socketscan;

import android.os.Handler;
import android.os.Looper;

import com.SocketMobile.ScanAPI.ISktScanDecodedData;
import com.SocketMobile.ScanAPI.SktScanApi;
import com.SocketMobile.ScanAPI.SktScanErrors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Opens and closes ScanAPI and runs the commands posted to it one after another on the main
 * thread, each answer going to the command's callback. ScanAPI's events go to the notification.
 */
public class ScanApiHelper {

	public interface ScanApiHelperNotification {
		void onScanApiTerminated();

		void onScanApiInitializeComplete(long result);

		void onError(long result);

		void onDeviceRemoval(DeviceInfo deviceRemoved);

		void onDeviceArrival(long result, DeviceInfo deviceInfo);

		void onDecodedData(DeviceInfo deviceInfo, ISktScanDecodedData decodedData);

		void onErrorRetrievingScanObject(long result);
	}

	/**
	 * Bound to the main looper, so commands run and notifications arrive on the main thread
	 * whichever thread posted them.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper());
	/**
	 * Guarded by synchronizing on the list itself, because post and removeCommands may be called
	 * off the handler thread.
	 */
	private final List<CommandContext> _commands = new ArrayList<CommandContext>();
	private ScanApiHelperNotification _notification;
	private SktScanApi _scanApi;

	public void setNotification(ScanApiHelperNotification notification) {
		_notification = notification;
	}

	public boolean isScanApiOpen() {
		return _scanApi != null;
	}

	public void open() {
		final SktScanApi scanApi = new SktScanApi();
		// The result goes to onScanApiInitializeComplete even on failure, so the listener decides
		// from the code; on failure _scanApi stays null and isScanApiOpen returns false.
		final long result = scanApi.open();
		if (SktScanErrors.SKTSUCCESS(result))
			_scanApi = scanApi;
		// Posted, not called directly, so the callback runs on the main thread after open returns.
		// _notification is read when the Runnable runs, so a listener set just after open still
		// receives it.
		_handler.post(new Runnable() {
			public void run() {
				if (_notification != null)
					_notification.onScanApiInitializeComplete(result);
			}
		});
	}

	public void close() {
		if (_scanApi == null)
			return;
		// Clearing the pending list first makes every Runnable already queued find its command
		// gone and return without running.
		removeCommands(null);
		_scanApi.close();
		_scanApi = null;
		_handler.post(new Runnable() {
			public void run() {
				if (_notification != null)
					_notification.onScanApiTerminated();
			}
		});
	}

	/**
	 * Drops the commands not yet run: those for the given device, or all of them for null.
	 */
	public void removeCommands(DeviceInfo deviceInfo) {
		synchronized (_commands) {
			Iterator<CommandContext> it = _commands.iterator();
			while (it.hasNext()) {
				CommandContext command = it.next();
				// Compares by identity, so only the same DeviceInfo instance matches, not an equal
				// copy. Commands with a null DeviceInfo, which address ScanAPI itself, are removed
				// only by a null argument.
				if (deviceInfo == null || command.getDeviceInfo() == deviceInfo)
					it.remove();
			}
		}
	}

	public void postGetScanAPIConfiguration(String name, ICommandContextCallback callback) {
		// A null DeviceInfo addresses ScanAPI itself rather than a device.
		post(new CommandContext(true, name, null, null, callback));
	}

	public void postSetScanAPIConfiguration(String name, String value, ICommandContextCallback callback) {
		post(new CommandContext(false, name, value, null, callback));
	}

	public void postGetTimersDevice(DeviceInfo deviceInfo, ICommandContextCallback callback) {
		post(new CommandContext(true, "Timers", null, deviceInfo, callback));
	}

	/**
	 * The four timer values go as 16-bit values, high byte first, one byte per char.
	 */
	public void postSetTimersDevice(DeviceInfo deviceInfo, int mask, int timer1, int timer2, int timer3,
			ICommandContextCallback callback) {
		// Order matters: mask first, then timer1 to timer3, making 8 chars in all.
		int[] values = { mask, timer1, timer2, timer3 };
		char[] bytes = new char[values.length * 2];
		for (int i = 0; i < values.length; i++) {
			// Only the low 16 bits of each value are sent. For example, 300 (0x012C) becomes chars
			// 0x01 and 0x2C, while 70000 (0x11170) becomes 0x11 and 0x70.
			bytes[i * 2] = (char) ((values[i] >> 8) & 0xFF);
			bytes[i * 2 + 1] = (char) (values[i] & 0xFF);
		}
		post(new CommandContext(false, "Timers", bytes, deviceInfo, callback));
	}

	public void postSetProfileConfigDevice(DeviceInfo deviceInfo, String hostAddress,
			ICommandContextCallback callback) {
		post(new CommandContext(false, "ProfileConfig", hostAddress, deviceInfo, callback));
	}

	public void postSetDisconnectDevice(DeviceInfo deviceInfo, ICommandContextCallback callback) {
		post(new CommandContext(false, "Disconnect", null, deviceInfo, callback));
	}

	private void post(final CommandContext command) {
		synchronized (_commands) {
			_commands.add(command);
		}
		_handler.post(new Runnable() {
			public void run() {
				synchronized (_commands) {
					// remove returns false when removeCommands has already dropped this command,
					// so cancelled work is skipped. Removing it here also ensures that each
					// command runs at most once.
					if (!_commands.remove(command))
						return;
				}
				// ScanAPI may have been closed between the post and this run; the command is then
				// dropped without calling its callback.
				if (_scanApi != null)
					command.run(_scanApi);
			}
		});
	}
}
