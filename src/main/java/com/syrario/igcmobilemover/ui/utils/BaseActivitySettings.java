/*
 * Wraps an Intent so subclasses can read and write extras under namespaced keys. The constructor
 * rejects a null Intent, and every key passes through generateBundleKey, which joins a fixed
 * prefix, BUNDLE_KEY, the subclass's getSettingsName() and the caller's key.
 */
package com.syrario.igcmobilemover.ui.utils;

import android.content.Intent;

public abstract class BaseActivitySettings {

    private static final String BUNDLE_KEY = "IGCActivityBundleSettings";

    private Intent activityIntent;

    public BaseActivitySettings(Intent intent) {
        activityIntent = intent;
        if (activityIntent == null)
            throw new NullPointerException("Intent passed int SurveyActivityBundleSettings is null. Pass in a value to instaniate this class.");
    }

    public Intent getIntent() {
        return activityIntent;
    }


    public String generateBundleKey(String key) {
        return "com.bridalor.qpd.northamerican." + BUNDLE_KEY + "." + getSettingsName() + "." + key;
    }

    public abstract String getSettingsName();
}
