/*
 * Contract for a session tracking integration in which every method takes the Activity;
 * NoOpSmartBeat implements each as empty, and SdkManager uses it.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;

import java.util.HashMap;

public interface SmartBeatSdk {
    public abstract void onCreate(Activity activity);

    public abstract void leaveBreadcrumbWithMetas(Activity activity, String crumb, HashMap metas);

    public abstract void setUserId(Activity activity, String userId);

    public abstract void leaveBreadcrumb(Activity activity, String crumb);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);
}
