package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.opengl.GLSurfaceView;

/**
 * Tapjoy calls made by the game. SdkManager forwards onStart, onStop and setView.
 */
public interface TapjoyApi {
    /**
     * The fifth argument is passed as a String and not used.
     */
    void trackRewardsAnalytics(String productId, String currencyCode, double price, String campaignId, String ignored);

    boolean adUnitInitialised();

    void onStop(Activity activity);

    void trackRewardsProperties(boolean debugEnabled);

    /**
     * Takes the GL view as well as the API key. setView can replace the view later.
     */
    void initialize(Activity activity, GLSurfaceView glView, String sdkKey);

    boolean isRewardsReady(String placementName);

    void setView(GLSurfaceView glView);

    void release();

    void removePlacement(String placementName);

    void trackPayingUsersProperties(boolean belowConsentAge);

    void trackPayingUsersEngagement(String name, String category, String parameter1, String parameter2, String valueName, long value);

    void trackRewardsEngagement(String placementName, double timeout);

    void setSpendRewards(int amount);

    boolean isContentAvailable(String placementName);

    void setRewardsCollectionVariable(boolean comebackFlag);

    void setTrackAdRewardsAnalytics(String gcmSender);

    void reportPurchase(int level);

    void onStart(Activity activity);

    void trackEvent(String name, String category);

    void trackEvent(String name, String category, String parameter1, String parameter2);

    void reportPurchaseProgress(String name, String category, String parameter1, String parameter2, String value1Name, long value1, String value2Name, long value2);

    void trackEvent(String name, String category, String parameter1, String parameter2, String value1Name, long value1, String value2Name, long value2, String value3Name, long value3);

    void reportPurchaseEntityComplete(String productId, String currencyCode, String price, String orderId);

    void reportAchievement(boolean consent);

    boolean canShow(String placementName);

    /**
     * The comeback push flag that setRewardsCollectionVariable stored.
     */
    boolean isReady();
}
