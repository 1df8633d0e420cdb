/*
 * Stand-in for a class of the KDC (KoamTac) barcode scanner SDK, which the project keeps in this
 * package and uses without import; the SDK is not served by any registry here. Written from its
 * callers in KDCScannerUtility; this stand-in finds no scanner.
 * The SDK'\''s shared state: the engine, the connection service and the settings read from the
 * preferences.
 */
package com.syrario.igcmobilemover.peripherals.bluetooth.kdc;

public class KTSyncData {
    public static KScan mKScan;
    public static BluetoothChatService mChatService;

    public static int BufferRead;
    public static int BufferWrite;
    public static char[] SerialNumber = new char[10];
    public static char[] FWVersion = new char[10];

    public static boolean bIsRunning;
    public static boolean bIsOver_222;
    public static boolean bIsConnected;
    public static boolean bIsBackground;
    public static boolean bIsSyncFinished;
    public static boolean LockUnlock;

    public static boolean AutoConnect;
    public static boolean AttachTimestamp;
    public static boolean AttachType;
    public static boolean AttachSerialNumber;
    public static boolean AttachLocation;
    public static boolean AttachQuantity;
    public static boolean SyncNonCompliant;
    public static int DataDelimiter;
    public static int RecordDelimiter;
}
