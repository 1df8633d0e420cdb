/*
 * Stand-in for Radaee PDF's com.radaee.pdf.Global (library set-up, not served by any registry
 * here). Written from its caller: the stand-in Document needs no set-up, so Init does nothing.
 */
package com.radaee.pdf;

import android.app.Activity;

public class Global {
    public static void Init(Activity activity, int licenseType, String company, String mail, String serial) {
    }
}
