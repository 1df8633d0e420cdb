/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (Play
 * services are not on these machines). Written from its callers: reported available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
