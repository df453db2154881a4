package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import c.a.a.e_2;
import c.a.a.g;
import c.a.a.h;

public class AnalyticsImplementation implements AnalyticsApi {

    @Override
    public void initialize(Activity activity) {
        e_2.b(new g(activity, "YOUR_APP_TOKEN", "production"));
        activity.getApplication().registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    @Override
    public void trackEventWithSuffix(Activity activity, String eventName, String eventSuffix) {
    }

    @Override
    public void trackEvent(Activity activity, String eventName) {
        e_2.e(new h(eventName));
    }

    @Override
    public void trackRevenue(Activity activity, String eventName, double price, String currency, String receipt) {
        h event = new h(eventName);
        event.e(price, currency);
        event.d(receipt);
        e_2.e(event);
    }

    private static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            e_2.d();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            e_2.c();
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
