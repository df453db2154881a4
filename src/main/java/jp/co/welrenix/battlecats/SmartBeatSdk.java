package jp.co.welrenix.battlecats;

import android.app.Activity;

import java.util.HashMap;

/**
 * Lifecycle and tracking calls forwarded from the game. onPause and onResume arrive through
 * SdkManager.
 */
public interface SmartBeatSdk {
    public abstract void onCreate(Activity activity);

    public abstract void trackEvent(Activity unity, String event_name, HashMap params);

    public abstract void setUserId(Activity unity, String user_id);

    public abstract void trackScreen(Activity unity, String screen_name);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);
}
