/*
 * Stand-in for Socket Mobile ScanAPI (barcode scanner SDK, not served by any registry here).
 * Written from its callers; this stand-in finds no scanner.
 * Result codes: zero or more is success.
 */
package com.SocketMobile.ScanAPI;

public class SktScanErrors {
    public static final long ESKT_NOERROR = 0;
    /** The command names a device this ScanAPI does not know. */
    public static final long ESKT_INVALIDHANDLE = -1;

    public static boolean SKTSUCCESS(long result) {
        return result >= 0;
    }
}
