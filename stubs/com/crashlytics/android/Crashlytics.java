/*
 * Stand-in for com.crashlytics.android.Crashlytics (crash reporting; not served by any registry
 * here). Written from its caller, which only hands it to Fabric.with; nothing is reported.
 */
package com.crashlytics.android;

public class Crashlytics {
}
