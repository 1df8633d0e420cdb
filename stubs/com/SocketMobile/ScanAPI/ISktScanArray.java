/*
 * Stand-in for Socket Mobile ScanAPI (barcode scanner SDK, not served by any registry here).
 * Written from its callers; this stand-in finds no scanner.
 * An array property value (one byte value per char).
 */
package com.SocketMobile.ScanAPI;

public interface ISktScanArray {
    char[] getValue();

    int getLength();
}
