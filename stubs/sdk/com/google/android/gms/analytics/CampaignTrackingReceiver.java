/*
 * Stand-in for Google Analytics' install campaign receiver, whose implementation is not served;
 * it is not that library. It accepts the install referrer broadcast and keeps its referrer.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    private static String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = intent.getStringExtra("referrer");
    }
}
