/*
 * Stand-in for Socket Mobile ScanAPI (barcode scanner SDK, not served by any registry here).
 * Written from its callers; this stand-in finds no scanner.
 * A barcode read by a scanner (never produced here, since no scanner is found).
 */
package com.SocketMobile.ScanAPI;

public interface ISktScanDecodedData {
    String getSymbologyName();

    char[] getData();
}
