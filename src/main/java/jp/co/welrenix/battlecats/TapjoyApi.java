/*
 * Contract for a placement and virtual-currency integration: initialization with an Activity,
 * GLSurfaceView and key, start and stop hooks, placements requested, checked, shown and removed by
 * name, balance queries and spending, event and purchase tracking, consent settings, and a stored
 * comeback push flag. SdkManager forwards onStart, onStop and setView to it.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public interface TapjoyApi {
    /**
     * The fifth argument is passed as a String and not used.
     */
    void trackPurchase(String productId, String currencyCode, double price, String campaignId, String ignored);

    boolean isConnected();

    void onStop(Activity activity);

    void setDebugEnabled(boolean debugEnabled);

    void initialize(Activity activity, GLSurfaceView glView, String sdkKey);

    boolean isPlacementReady(String placementName);

    void setView(GLSurfaceView glView);

    void getCurrencyBalance();

    void removePlacement(String placementName);

    void setBelowConsentAge(boolean belowConsentAge);

    void trackEvent(String name, String category, String parameter1, String parameter2, String valueName, long value);

    void requestPlacement(String placementName, double timeout);

    void spendCurrency(int amount);

    boolean isPlacementAvailable(String placementName);

    void setComebackPushNotifierFlag(boolean flag);

    void setGcmSender(String gcmSender);

    void setUserLevel(int level);

    void onStart(Activity activity);

    /**
     * The trackEvent overloads differ in how many named long values they carry, from none to
     * three.
     */
    void trackEvent(String name, String category);

    void trackEvent(String name, String category, String parameter1, String parameter2);

    void trackEvent(String name, String category, String parameter1, String parameter2, String value1Name, long value1, String value2Name, long value2);

    void trackEvent(String name, String category, String parameter1, String parameter2, String value1Name, long value1, String value2Name, long value2, String value3Name, long value3);

    /**
     * Unlike the other overload, this one takes the price as a String together with an order id.
     */
    void trackPurchase(String productId, String currencyCode, String price, String orderId);

    void setUserConsent(boolean consent);

    boolean showPlacement(String placementName);

    /**
     * The comeback push flag that setComebackPushNotifierFlag stored.
     */
    boolean getComebackPushNotifierFlag();
}
