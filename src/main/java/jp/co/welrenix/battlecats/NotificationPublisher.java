/*
 * Posts the notification carried in the broadcast's extras under the id stored with it, or 0 if
 * none is present. From API 26 it first registers the channel that is also carried in the extras,
 * because a notification there needs an existing channel to be shown.
 */
package jp.co.welrenix.battlecats;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** @noinspection MissingPermission*/
public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Whoever builds the broadcast must store the id, notification and channel under these exact
     * keys.
     */
    public static String notificationIdExtra = "notification-id";
    public static String notificationExtra = "notification";
    public static String channelExtra = "notification-channel";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = intent.getParcelableExtra(notificationExtra);
        int notificationId = intent.getIntExtra(notificationIdExtra, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = intent.getParcelableExtra(channelExtra);
            // Creating a channel whose id already exists does not add a second channel, so this
            // can run on every broadcast.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(notificationId, notification);
    }
}
