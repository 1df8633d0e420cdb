/*
 * Stand-in for Socket Mobile ScanAPI (barcode scanner SDK, not served by any registry here).
 * Written from its callers; this stand-in finds no scanner.
 * The result code of a command (see SktScanErrors.SKTSUCCESS).
 */
package com.SocketMobile.ScanAPI;

public interface ISktScanMessage {
    long getResult();
}
