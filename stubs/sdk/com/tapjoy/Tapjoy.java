/*
 * Stand-in for the Tapjoy SDK, which no registry here serves; it is not the SDK. It acts as the
 * service would while offline: connecting fails through the listener, nothing is ever connected,
 * placements fail to load, currency calls fail through their listeners, and tracking calls are
 * accepted and sent nowhere.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public final class Tapjoy {
    static final String OFFLINE = "Tapjoy service not connected";

    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        // This fails before connect returns and never succeeds, whereas the SDK contacts its
        // service and reports the outcome through this listener later.
        listener.onConnectFailure();
    }

    public static boolean isConnected() {
        return false;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    /**
     * This fails on the caller's thread before returning, as spendCurrency does, whereas the SDK
     * asks its service for the balance.
     */
    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        listener.onGetCurrencyBalanceResponseFailure(OFFLINE);
    }

    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        listener.onSpendCurrencyResponseFailure(OFFLINE);
    }

    public static void setActivity(Activity activity) {
    }

    public static void activateInstallReferrerClient(Context context) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void setGcmSender(String senderId) {
    }

    public static void setUserLevel(int level) {
    }

    public static void setUserConsent(String consent) {
    }

    public static void belowConsentAge(boolean below) {
    }

    public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
    }

    public static void trackPurchase(String skuDetails, String purchaseData, String dataSignature, String campaignId) {
    }

    public static void trackEvent(String category, String name, long value) {
    }

    public static void trackEvent(String category, String name, String parameter1, String parameter2) {
    }

    public static void trackEvent(String category, String name, String parameter1, String parameter2, String valueName, long value) {
    }

    public static void trackEvent(String category, String name, String parameter1, String parameter2, String value1Name, long value1, String value2Name, long value2) {
    }

    public static void trackEvent(String category, String name, String parameter1, String parameter2, String value1Name, long value1, String value2Name, long value2, String value3Name, long value3) {
    }
}
