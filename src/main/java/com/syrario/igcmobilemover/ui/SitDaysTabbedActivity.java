/*
 * Shows two tabs that open the same sit-days editing screen for one customer, once for the origin
 * location and once for the destination. The customer id comes from the launching intent and is
 * passed unchanged to both tab intents, which differ only in their location type.
 */
package com.syrario.igcmobilemover.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.datamodel.LocationType;

public class SitDaysTabbedActivity extends TabActivity
{

    private long customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Bundle.getLong gives 0 when the "CustomerId" key is absent.
        customerId = bundle.getLong("CustomerId");

        TabHost tabs = getTabHost();
        
        Resources res = getResources();

        // Each tab shows only an icon because its label is null; its content is an activity found
        // by action and package.
        tabs.addTab(tabs.newTabSpec("origin")
                .setIndicator(null, res.getDrawable(R.drawable.fb_origin))
                .setContent(
                    new Intent().setAction("com.syrario.igcmobilemover.EDIT_SIT_DAYS_PVO")
                            .setPackage("com.bridalor.qpd.northamerican")
                            .putExtra("CustomerId", customerId)
                            .putExtra("LocationType", LocationType.ORIGIN)));

        tabs.addTab(tabs.newTabSpec("destination")
                .setIndicator(null, res.getDrawable(R.drawable.fb_destination))
                .setContent(
                    new Intent().setAction("com.syrario.igcmobilemover.EDIT_SIT_DAYS_PVO")
                            .setPackage("com.bridalor.qpd.northamerican")
                            .putExtra("CustomerId", customerId)
                            .putExtra("LocationType", LocationType.DESTINATION)));

        // Index 0 is the origin tab, since it was added first.
        tabs.setCurrentTab(0);
    }

}
