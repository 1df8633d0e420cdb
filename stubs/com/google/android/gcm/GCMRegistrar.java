/*
 * Stand-in for the Google Cloud Messaging client helper com.google.android.gcm.GCMRegistrar (push
 * registration; not served by any registry here). Written from its callers: the checks pass and
 * registration never completes, so there is no registration id ("").
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    public static void register(Context context, String... senderIds) {
    }
}
