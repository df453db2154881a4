/*
 * Forwards game analytics to the Adjust SDK. initialize hooks the whole application's activity
 * lifecycle so Adjust is told about resume and pause. init configures and starts Adjust. The track
 * methods send named events; revenue events also carry price, currency and the receipt as order
 * id.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

public class AnalyticsImplementation implements AnalyticsApi {

    @Override
    public void initialize(Activity activity) {
        // The callbacks are registered on the Application, so they fire for every activity, not
        // just this one. Each call to initialize registers another set, and every set calls
        // Adjust.onResume and onPause.
        activity.getApplication().registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    @Override
    public void init(Activity activity, String sdkPrefix, String environment) {
        // MyActivity.adjustInit: Adjust is created here, once, with the game's environment.
        AdjustConfig config = new AdjustConfig(activity, "YOUR_APP_TOKEN", environment);
        // The prefix passed by the caller is attached to the config before Adjust.onCreate reads
        // it.
        config.setSdkPrefix(sdkPrefix);
        Adjust.onCreate(config);
    }

    @Override
    public void trackEvent(Activity activity, String eventName) {
        Adjust.trackEvent(new AdjustEvent(eventName));
    }

    @Override
    public void trackRevenue(Activity activity, String eventName, double price, String currency, String receipt) {
        AdjustEvent event = new AdjustEvent(eventName);
        event.setRevenue(price, currency);
        // The receipt string is used as the event's order id.
        event.setOrderId(receipt);
        Adjust.trackEvent(event);
    }

    /**
     * Only resume and pause are forwarded to Adjust; the other lifecycle events are empty.
     */
    private static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
