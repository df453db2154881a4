/*
 * Schedules, fires, rearms and cancels the activity's local notifications against Robolectric's
 * alarm and notification shadows. Each category is stored in the default shared preferences under
 * notification_<category> with its trigger time, and suffixed keys hold its texts. Each category
 * also gets a channel whose id is CHANNEL followed by the category. The alarm posts the
 * notification, and a boot broadcast replays the stored entries.
 */
package jp.co.welrenix.battlecats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

/**
 * Local notifications.
 */
public class NotificationTest extends StartedGame {
    /**
     * A channel id is this prefix followed by the category name.
     */
    private static final String CHANNEL = "jp.co.welrenix.battlecats.NotificationChannel.";

    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(activity.getSystemService(NotificationManager.class));
    }

    private NotificationChannel channel(String category) {
        return activity.getSystemService(NotificationManager.class).getNotificationChannel(CHANNEL + category);
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void localNotifications() {
        activity.scheduleNotification(60.0f, "Game", "Energy is full", "Come back", "INSUFFICIENT_ENERGY", false);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The stored time equals the alarm's own trigger time, which lets boot rearm it exactly.
        assertEquals(preferences().getLong("notification_INSUFFICIENT_ENERGY", 0), alarm.triggerAtTime);
        assertEquals("Come back", preferences().getString("notification_INSUFFICIENT_ENERGY_text", ""));

        // settle is needed before the fired alarm's notification shows up.
        alarms().fireAlarm(alarm);
        settle();
        assertEquals(1, notifications().size());
        assertEquals("Energy", channel("INSUFFICIENT_ENERGY").getName());
        assertEquals("Energy is full", notifications().getAllNotifications().get(0).extras.getString("android.title"));

        // Coming back to the game clears what was shown.
        controller.pause().resume();
        assertEquals(0, notifications().size());

        activity.cancelNotification("INSUFFICIENT_ENERGY");
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // Cancelling removes the alarm and every key for the category, leaving no preferences at
        // all.
        assertTrue(preferences().getAll().isEmpty());
    }

    @Test
    public void storedNotificationsAreRearmedAtBootAndPastOnesFireAtOnce() {
        // The code reads Robolectric's clock.
        long now = ShadowSystem.currentTimeMillis();
        // EXPEDITION is set 5 seconds ahead and CUSTOM at time 1, long past.
        preferences().edit().putLong("notification_EXPEDITION", now + 5000).putString("notification_EXPEDITION_title", "Back home")
                .putLong("notification_CUSTOM", 1).apply();

        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        settle();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Both entries get an alarm: EXPEDITION at its stored time, and CUSTOM at now because a
        // past time fires at once.
        assertEquals(2, scheduled.size());
        long expedition = now + 5000;
        long custom = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Whichever alarm is not EXPEDITION's is taken as CUSTOM's.
            if (alarm.triggerAtTime != expedition) {
                custom = alarm.triggerAtTime;
            }
        }
        // Allowing up to a second after now covers the time the broadcast took.
        assertTrue(custom >= now && custom < now + 1000);
    }

    @Test
    public void everyEventCalendarCategorySharesOneName() {
        activity.scheduleNotification(1.0f, "Game", "Event", "Starts now", "EVENT_CALENDAR_3", true);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        settle();
        // Any EVENT_CALENDAR_ category, here number 3, gets the channel name Events and low
        // importance.
        assertEquals("Events", channel("EVENT_CALENDAR_3").getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel("EVENT_CALENDAR_3").getImportance());
    }
}
