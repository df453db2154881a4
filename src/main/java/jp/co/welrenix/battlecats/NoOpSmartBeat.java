package jp.co.welrenix.battlecats;

import android.app.Activity;

import java.util.HashMap;

/**
 * Every method is empty, so SmartBeat calls are accepted and have no effect.
 */
public class NoOpSmartBeat implements SmartBeatSdk {
    @Override
    public void onCreate(Activity activity){}

    @Override
    public void trackEvent(Activity unity, String event_name, HashMap params){}

    @Override
    public void setUserId(Activity unity, String user_id){}

    @Override
    public void trackScreen(Activity unity, String screen_name){}

    @Override
    public void onPause(Activity activity){}

    @Override
    public void onResume(Activity activity){}
}
