/*
 * Drives IronSource rewarded video for native code. It passes privacy and consent flags to the SDK
 * as string metadata, initialises and shows videos, forwards pause and resume, and relays every
 * listener event to a native method. init must run before any listener event, because each
 * callback queues its work on the glView that init stores. Each callback copies what it needs into
 * final locals, replacing a null placement or error with fixed defaults. The native call then runs
 * on the GL thread.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSourceImplementation implements ConsentBridge {
    // Shows a rewarded video for the placement when one is available.
    @Override
    public void show(String placementName) {
        // Nothing is shown unless a rewarded video is available.
        if (this.isAvailable()) {
            IronSource.showRewardedVideo(placementName);
        }
    }
    @Override
    public void setMediationGDPR(final boolean enabled) {
        // Sends the flag as the strings "true"/"false". setCOPPA writes
        // AppLovin_AgeRestrictedUser too, so the later call wins.
        IronSource.setMetaData("AdMob_TFUA", enabled ? "true" : "false");
        IronSource.setMetaData("AppLovin_AgeRestrictedUser", enabled ? "true" : "false");
    }
    @Override
    public void init(Activity activity, GLSurfaceView glView, String pubKey) {
        // The view is set and the listener registered before init, so availability events raised
        // during init reach it and can be queued on the GL thread.
        this.glView = glView;
        IronSource.setRewardedVideoListener(this.rewardedVideoListener);
        IronSource.init(activity, pubKey);
    }
    @Override
    public void setMediationCOPPA(final boolean enabled) {
        IronSource.setMetaData("is_child_directed", enabled ? "true" : "false");
    }
    @Override
    public void setCOPPA(final boolean enabled) {
        IronSource.setMetaData("AdMob_TFCD", enabled ? "true" : "false");
        IronSource.setMetaData("AdColony_COPPA", enabled ? "true" : "false");
        IronSource.setMetaData("AppLovin_AgeRestrictedUser", enabled ? "true" : "false");
    }
    @Override
    public boolean isAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }
    @Override
    public void onPause(Activity activity) {
        // Forwarded to the SDK. This call and onResume below should follow the hosting activity's
        // own pause and resume.
        IronSource.onPause(activity);
    }
    @Override
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }
    @Override
    public void setConsent(boolean consent) {
        // Passed straight to the SDK as a boolean, unlike the privacy setters above, which write
        // string metadata.
        IronSource.setConsent(consent);
    }
    /**
     * Null until init runs, and every listener callback dereferences it.
     */
    private GLSurfaceView glView;
    /**
     * Each callback hands its native call to glView.queueEvent so it runs on the GL thread. Any
     * values the runnable uses are captured as final locals first, because it runs later.
     */
    private final RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            // A null placement is reported as id -1.
            final int placementId = placement != null ? placement.getPlacementId() : -1;
            IronSourceImplementation.this.glView.queueEvent(new Runnable() {
                public void run() {
                    onIronSourceRewardedVideoAdClicked(placementId);
                }
            });
        }
        @Override
        public void onRewardedVideoAdClosed() {
            Log.d("IronSourceImplementation", "onRewardedVideoAdClosed");
            IronSourceImplementation.this.glView.queueEvent(new Runnable() {
                public void run() {
                    onIronSourceRewardedVideoAdClosed();
                }
            });
        }
        @Override
        public void onRewardedVideoAdEnded() {
            IronSourceImplementation.this.glView.queueEvent(new Runnable() {
                public void run() {
                    onIronSourceRewardedVideoAdEnded();
                }
            });
        }
        @Override
        public void onRewardedVideoAdOpened() {
            Log.d("IronSourceImplementation", "onRewardedVideoAdOpened");
            IronSourceImplementation.this.glView.queueEvent(new Runnable() {
                public void run() {
                    onIronSourceRewardedVideoAdOpened();
                }
            });
        }
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // With a null placement, native code receives an empty placement name, an empty reward
            // name and an amount of 0.
            boolean hasPlacement = placement != null;

            final String placementName = hasPlacement ? placement.getPlacementName() : "";
            final String rewardName = hasPlacement ? placement.getRewardName() : "";
            final int rewardAmount = hasPlacement ? placement.getRewardAmount() : 0;

            Log.d("IronSourceImplementation", "onRewardedVideoAdRewarded " + rewardName + " " + rewardAmount);

            IronSourceImplementation.this.glView.queueEvent(new Runnable() {
                public void run() {
                    onIronSourceRewardedVideoAdRewarded(placementName, rewardName, rewardAmount);
                }
            });
        }
        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            boolean hasError = ironSourceError != null;

            // A null error is reported as code 0 with an empty message.
            final int errorCode = hasError ? ironSourceError.getErrorCode() : 0;
            final String errorMessage = hasError ? ironSourceError.getErrorMessage() : "";

            IronSourceImplementation.this.glView.queueEvent(new Runnable() {
                public void run() {
                    onIronSourceRewardedVideoAdShowFailed(errorCode, errorMessage);
                }
            });
        }
        @Override
        public void onRewardedVideoAdStarted() {
            IronSourceImplementation.this.glView.queueEvent(new Runnable() {
                public void run() {
                    onIronSourceRewardedVideoAdStarted();
                }
            });
        }
        @Override
        public void onRewardedVideoAvailabilityChanged(final boolean available) {
            Log.d("IronSourceImplementation", "onRewardedVideoAvailabilityChanged " + available);
            IronSourceImplementation.this.glView.queueEvent(new Runnable() {
                public void run() {
                    onIronSourceRewardedVideoAvailabilityChanged(available);
                }
            });
        }
    };
    /**
     * Implemented in native code. Each is invoked only from a runnable queued on glView, so it
     * runs on the GL thread.
     */
    public native void onIronSourceRewardedVideoAdClicked(int placementId);
    public native void onIronSourceRewardedVideoAdClosed();
    public native void onIronSourceRewardedVideoAdEnded();
    public native void onIronSourceRewardedVideoAdOpened();
    public native void onIronSourceRewardedVideoAdRewarded(String placementName, String rewardName, int rewardAmount);
    public native void onIronSourceRewardedVideoAdShowFailed(int errorCode, String errMsg);
    public native void onIronSourceRewardedVideoAdStarted();
    public native void onIronSourceRewardedVideoAvailabilityChanged(boolean available);
}
