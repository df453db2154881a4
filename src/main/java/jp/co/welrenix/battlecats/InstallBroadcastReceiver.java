/*
 * Hands each broadcast to two receivers in turn, an InstallReceiver and Google Analytics'
 * CampaignTrackingReceiver. Each is a fresh instance per broadcast and gets the same context and
 * intent.
 */
package jp.co.welrenix.battlecats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import tracking.install.receiver.InstallReceiver;

public class InstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new InstallReceiver().onReceive(context, intent);

        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
