/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (Play services
 * are not on these machines). Written from its callers: the result code for "available".
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
