/*
 * On any broadcast, re-arms alarms for ten fixed notification keys. Each key's time, title and
 * text come from default shared preferences under "notification_" plus the key.
 */
package jp.co.welrenix.battlecats;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import jp.co.welrenix.battlecatsmd.R;

public class ReceiverInitAlarm extends BroadcastReceiver {
    // Re-schedules a stored notification; a time already past fires 10 ms from now.
    private void scheduleNotification(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        long now = System.currentTimeMillis();
        // A missing or zero time means no alarm is set for that key.
        long push = preferences.getLong("notification_" + key, 0);

        String pushTitle = preferences.getString("notification_" + key + "_title", "");
        String pushMsg = preferences.getString("notification_" + key + "_text", "");

        if (0 < push) {
            long delay = push - now;

            // A stored time already reached still fires. For example, push 1000 with now 5000
            // gives delay -4000, which becomes 10, so time is 5010.
            if (0 >= delay) {
                delay = 10;
            }

            long time = delay + now;

            // The PendingIntent comes from MyActivity.createIntent, which gets the app name, the
            // stored title and text, the key and the computed time.
            PendingIntent pendingIntent = MyActivity.createIntent(context, context.getString(R.string.app_name), pushTitle, pushMsg, key, time, false);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (null != alarmManager) {
                // RTC_WAKEUP uses wall-clock time. From API 23 the exact-while-idle call is used so
                // the alarm can still fire during Doze.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each key is handled on its own, so keys without a stored time are skipped while the
        // others still get alarms.
        scheduleNotification(context, "INSUFFICIENT_ENERGY");
        scheduleNotification(context, "EXPEDITION");
        scheduleNotification(context, "CUSTOM");
        scheduleNotification(context, "EVENT_CALENDAR");
        scheduleNotification(context, "ONEGAI");
        scheduleNotification(context, "COMEBACK_1DAY");
        scheduleNotification(context, "COMEBACK_2DAY");
        scheduleNotification(context, "COMEBACK_3DAY");
        scheduleNotification(context, "COMEBACK_4DAY");
        scheduleNotification(context, "COMEBACK_30DAYS");
    }
}
