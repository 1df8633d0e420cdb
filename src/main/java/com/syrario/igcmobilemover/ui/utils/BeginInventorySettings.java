/*
 * Provides typed accessors for an order name, a location ID and a customer ID stored as extras on
 * the wrapped Intent. The setters write straight into the Intent and return this so calls can be
 * chained. The getters read back under the same generated keys.
 */
package com.syrario.igcmobilemover.ui.utils;

import android.content.Intent;

public class BeginInventorySettings extends BaseActivitySettings {

    public static final String Tag = "PVOActionSelectSettings";

    private static String ORDER_NAME_KEY = "ORDER_NAME_KEY";

    private static String LOCATION_ID_KEY = "LOCATION_ID_KEY";

    private static final String CUSTOMER_ID_KEY = "CUSTOMER_ID_KEY";

    public BeginInventorySettings(Intent intent) {
        super(intent);
    }

    public BeginInventorySettings setOrderName(String settings) {
        getIntent().putExtra(generateBundleKey(ORDER_NAME_KEY), settings);
        return this;
    }

    public String getOrderName() {
        // For example, this reads the key ending
        // "IGCActivityBundleSettings.PVOActionSelectSettings.ORDER_NAME_KEY"; a missing extra
        // yields null.
        return getIntent().getStringExtra(generateBundleKey(ORDER_NAME_KEY));
    }

    public BeginInventorySettings setLocationID(long locationID) {
        getIntent().putExtra(generateBundleKey(LOCATION_ID_KEY), locationID);
        return this;
    }

    public long getLocationID() {
        // A missing extra reads back as -1, so callers can't tell an unset ID from one that was
        // stored as -1.
        return getIntent().getLongExtra(generateBundleKey(LOCATION_ID_KEY), -1);
    }

    public BeginInventorySettings setCustoemrID(long customerID) {
        getIntent().putExtra(generateBundleKey(CUSTOMER_ID_KEY), customerID);
        return this;
    }

    public long getCustomerID() {
        return getIntent().getLongExtra(generateBundleKey(CUSTOMER_ID_KEY), -1);
    }

    @Override
    public String getSettingsName() {
        // This name is part of every generated key, so changing Tag makes extras written under the
        // old value unreadable.
        return Tag;
    }
}
