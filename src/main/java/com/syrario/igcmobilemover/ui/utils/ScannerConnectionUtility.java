package com.syrario.igcmobilemover.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.peripherals.bluetooth.IScannerNotifier;
import com.syrario.igcmobilemover.peripherals.bluetooth.kdc.KDCScannerConnectionHandler;
import com.syrario.igcmobilemover.peripherals.bluetooth.socketscan.SocketScanConnectionHandler;

public class ScannerConnectionUtility
{
    public static final String TAG = "ScannerConnectionUtility";

    private boolean isSingleConnection   = false;

    // Intent request codes
    public static final int    REQUEST_CONNECT_DEVICE = 1;
    public static final int    REQUEST_ENABLE_BT      = 2;

    /**
     * singleConnection is a singleton. Everyone can connect and remove their
     * listener. Only one connection will ever be open at a time.
     */
    private static ScannerConnectionHandler singleConnection  = null;

    /**
     * Creates and opens a connection to the scanner type chosen in the
     * preferences.
     * 
     * @param scannerNotifier A callback notifier that is called with several
     *        scanner status updates.
     * @return the shared connection handler, or null if no supported scanner
     *         type is configured
     */
    public static ScannerConnectionHandler connectToScanner(Context context, IScannerNotifier scannerNotifier)
    {
        // The scanner type is read from preferences only while no shared handler exists. An
        // existing handler is reused, so a changed preference takes effect only after
        // disconnectFromScanner.
        if ( singleConnection == null )
        {
            ScannerConnectionHandler handler = null;
            SharedPreferences preferences = MMApplication.getAppContext().getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE);
            String scannerTypeKey = MMApplication.getAppContext().getResources().getString(R.string.preferencesScannerTypeKey);
            String scannerType = preferences.getString(scannerTypeKey, null);

            if ( scannerType != null )
            {
                // "2" selects the KDC handler and "3" the SocketScan handler. A missing preference
                // or any other value leaves handler null.
                if ( scannerType.equals("2") )
                {
                    handler = new KDCScannerConnectionHandler();

                }
                else if ( scannerType.equals("3") )
                {
                    handler = new SocketScanConnectionHandler();
                }
            }

            // A null stored here means the next call reads the preferences again and retries.
            singleConnection = handler;

            if ( singleConnection != null )
            {
                // createHandler gets the caller's context, while the preferences above always come
                // from the application context.
                singleConnection.createHandler(context, scannerNotifier);
            }
        }
        if ( singleConnection != null )
        {
            // This runs on every call, including for the caller that created the handler, so each
            // caller's notifier is handed over here.
            singleConnection.set_ScannerNotifier(scannerNotifier, true);
        }
        return singleConnection;
    }

    /**
     * Shuts down the shared scanner connection and removes its notifier.
     */
    public static void disconnectFromScanner()
    {
        if ( singleConnection != null )
        {
            singleConnection.destroyHandler();
            singleConnection.set_ScannerNotifier(null, true);
            // Dropping the reference lets the next connectToScanner call build a new handler from
            // the current preferences.
            singleConnection = null;
        }
    }
}
