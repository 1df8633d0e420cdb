/*
 * Stand-in for Socket Mobile ScanAPI (barcode scanner SDK, not served by any registry here).
 * Written from its callers; this stand-in finds no scanner.
 * A property value: text or an array of byte values, with the context object the command was
 * posted with.
 */
package com.SocketMobile.ScanAPI;

public interface ISktScanProperty {
    Object getContext();

    ISktScanString getString();

    ISktScanArray getArray();
}
