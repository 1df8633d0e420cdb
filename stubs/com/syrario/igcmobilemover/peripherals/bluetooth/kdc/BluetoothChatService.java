/*
 * Stand-in for a class of the KDC (KoamTac) barcode scanner SDK, which the project keeps in this
 * package and uses without import; the SDK is not served by any registry here. Written from its
 * callers in KDCScannerUtility; this stand-in finds no scanner.
 * The Bluetooth link to the scanner. It reports its state to the handler as KDCScannerUtility
 * reads it (message 1 with the state in arg1: 0 none, 1 listening, 2 connecting; message 5 with
 * a "toast" text); a connection attempt always fails, since there is no scanner.
 */
package com.syrario.igcmobilemover.peripherals.bluetooth.kdc;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BluetoothChatService {
    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_TOAST = 5;
    private static final int STATE_NONE = 0;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_CONNECTING = 2;

    private final Handler handler;
    private int state = STATE_NONE;

    public BluetoothChatService(Context context, Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void start() {
        setState(STATE_LISTEN);
    }

    public synchronized void stop() {
        setState(STATE_NONE);
    }

    public synchronized void connect(BluetoothDevice device) {
        setState(STATE_CONNECTING);
        Message msg = handler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Unable to connect device");
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(STATE_LISTEN);
    }

    /** Nothing is connected, so nothing is sent. */
    public void write(byte[] out) {
    }

    private void setState(int newState) {
        state = newState;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }
}
