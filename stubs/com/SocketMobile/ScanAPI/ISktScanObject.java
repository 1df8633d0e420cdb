/*
 * Stand-in for Socket Mobile ScanAPI (barcode scanner SDK, not served by any registry here).
 * Written from its callers; this stand-in finds no scanner.
 * A command's answer: its result code and its property.
 */
package com.SocketMobile.ScanAPI;

public interface ISktScanObject {
    ISktScanMessage getMessage();

    ISktScanProperty getProperty();
}
