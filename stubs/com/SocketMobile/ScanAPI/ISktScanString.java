/*
 * Stand-in for Socket Mobile ScanAPI (barcode scanner SDK, not served by any registry here).
 * Written from its callers; this stand-in finds no scanner.
 * A text property value.
 */
package com.SocketMobile.ScanAPI;

public interface ISktScanString {
    String getValue();
}
