/*
 * Implements SmartBeatSdk with empty bodies, so every lifecycle, breadcrumb and user id call does
 * nothing; SdkManager assigns it to its smartbeat slot, making those forwards no-ops.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;

import java.util.HashMap;

public class NoOpSmartBeat implements SmartBeatSdk {
    @Override
    public void onCreate(Activity activity){}

    @Override
    public void leaveBreadcrumbWithMetas(Activity activity, String crumb, HashMap metas){}

    @Override
    public void setUserId(Activity activity, String userId){}

    @Override
    public void leaveBreadcrumb(Activity activity, String crumb){}

    @Override
    public void onPause(Activity activity){}

    @Override
    public void onResume(Activity activity){}
}
