/*
 * Declares the analytics calls: lifecycle hookup, setup with an SDK prefix and environment, and
 * tracking of plain and revenue events.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;

public interface AnalyticsApi {
    void initialize(Activity activity);

    void init(Activity activity, String sdkPrefix, String environment);

    void trackEvent(Activity activity, String eventName);

    void trackRevenue(Activity activity, String eventName, double price, String currency, String receipt);
}
