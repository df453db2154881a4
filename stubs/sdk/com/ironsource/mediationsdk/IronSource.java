/*
 * Stand-in for the IronSource mediation SDK, which no registry here serves; it is not the SDK. It
 * has no inventory: after init it reports through the listener that no rewarded video is
 * available, it never has one, and showing one fails through the listener. Listener calls arrive
 * on the main thread after the call that caused them, as the SDK's do.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public final class IronSource {
    /**
     * The error that showing a rewarded video gets when there is none to show.
     */
    static final int NO_ADS_TO_SHOW = 509;

    private static RewardedVideoListener rewardedVideoListener;

    private IronSource() {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void init(Activity activity, String appKey) {
        post(() -> rewardedVideoListener.onRewardedVideoAvailabilityChanged(false));
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo(String placementName) {
        post(() -> rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(NO_ADS_TO_SHOW, "No ads to show")));
    }

    public static void setMetaData(String key, String value) {
    }

    public static void setConsent(boolean consent) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    private static void post(Runnable event) {
        if (rewardedVideoListener != null) {
            new Handler(Looper.getMainLooper()).post(event);
        }
    }
}
