/*
 * Part of the native game's stand-in (see NativeGame.java): IronSourceImplementation's natives.
 */
package jp.co.welrenix.nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.welrenix.battlecats.IronSourceImplementation;

/**
 * Robolectric runs these in place of IronSourceImplementation's native callbacks; each only
 * appends its name and arguments to NativeGame's list, which tests read back in order.
 */
@Implements(IronSourceImplementation.class)
public class ShadowIronSourceImplementation {
    @Implementation
    protected void onIronSourceRewardedVideoAdClicked(int placementId) {
        NativeGame.record("onIronSourceRewardedVideoAdClicked", placementId);
    }

    @Implementation
    protected void onIronSourceRewardedVideoAdClosed() {
        NativeGame.record("onIronSourceRewardedVideoAdClosed");
    }

    @Implementation
    protected void onIronSourceRewardedVideoAdEnded() {
        NativeGame.record("onIronSourceRewardedVideoAdEnded");
    }

    @Implementation
    protected void onIronSourceRewardedVideoAdOpened() {
        NativeGame.record("onIronSourceRewardedVideoAdOpened");
    }

    @Implementation
    protected void onIronSourceRewardedVideoAdRewarded(String placementName, String rewardName, int rewardAmount) {
        NativeGame.record("onIronSourceRewardedVideoAdRewarded", placementName, rewardName, rewardAmount);
    }

    @Implementation
    protected void onIronSourceRewardedVideoAdShowFailed(int errorCode, String errMsg) {
        NativeGame.record("onIronSourceRewardedVideoAdShowFailed", errorCode, errMsg);
    }

    @Implementation
    protected void onIronSourceRewardedVideoAdStarted() {
        NativeGame.record("onIronSourceRewardedVideoAdStarted");
    }

    @Implementation
    protected void onIronSourceRewardedVideoAvailabilityChanged(boolean available) {
        NativeGame.record("onIronSourceRewardedVideoAvailabilityChanged", available);
    }
}
