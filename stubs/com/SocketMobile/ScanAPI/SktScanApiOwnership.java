/*
 * Stand-in for Socket Mobile ScanAPI (barcode scanner SDK, not served by any registry here).
 * Written from its callers; this stand-in finds no scanner.
 * Ownership of ScanAPI among the apps on a device. Only this app uses the stand-in, so ownership
 * never changes hands and the notification is never called.
 */
package com.SocketMobile.ScanAPI;

import android.content.Context;

public class SktScanApiOwnership {
    public interface Notification {
        void onScanApiOwnershipChange(Context context, boolean bOwningScannerApi);
    }

    public SktScanApiOwnership(Notification notification, String name) {
    }

    public void register(Context context) {
    }

    public void unregister() {
    }

    public void claimOwnership() {
    }

    public void releaseOwnership() {
    }
}
