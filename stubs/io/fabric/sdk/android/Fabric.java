/*
 * Stand-in for io.fabric.sdk.android.Fabric (starts crash reporting kits; not served by any
 * registry here). Written from its caller: it starts nothing and reports nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static void with(Context context, Crashlytics... kits) {
    }
}
