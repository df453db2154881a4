/*
 * Stand-in for an install-tracking receiver whose package no registry serves; it is not that
 * library. It accepts the install referrer broadcast and keeps its referrer.
 */
package tracking.install.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {
    private static String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = intent.getStringExtra("referrer");
    }
}
