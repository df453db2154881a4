/*
 * Part of the native game's stand-in (see NativeGame.java): TapjoyImplementation's natives.
 */
package jp.co.welrenix.nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.welrenix.battlecats.TapjoyImplementation;

/**
 * Robolectric runs these bodies in place of TapjoyImplementation's methods with the same
 * signatures, so each callback is only recorded through NativeGame.record, by its name and
 * arguments.
 */
@Implements(TapjoyImplementation.class)
public class ShadowTapjoyImplementation {
    @Implementation
    protected void onTapjoyConnect(boolean connected) {
        NativeGame.record("onTapjoyConnect", connected);
    }

    @Implementation
    protected void onTapjoyGetCurrencyBalance(String currencyName, int amount) {
        NativeGame.record("onTapjoyGetCurrencyBalance", currencyName, amount);
    }

    @Implementation
    protected void onTapjoySpendCurrency(String currencyName, int amount) {
        NativeGame.record("onTapjoySpendCurrency", currencyName, amount);
    }

    @Implementation
    protected void onTapjoyPlacementDismissed(String placementName) {
        NativeGame.record("onTapjoyPlacementDismissed", placementName);
    }

    @Implementation
    protected void onTapjoyPlacementContentReady(String placementName) {
        NativeGame.record("onTapjoyPlacementContentReady", placementName);
    }

    @Implementation
    protected void onTapjoyPlacementShown(String placementName) {
        NativeGame.record("onTapjoyPlacementShown", placementName);
    }

    @Implementation
    protected void onTapjoyPurchaseRequest(String itemName) {
        NativeGame.record("onTapjoyPurchaseRequest", itemName);
    }

    @Implementation
    protected void onTapjoyPlacementRequestFailure(String placementName, String code) {
        NativeGame.record("onTapjoyPlacementRequestFailure", placementName, code);
    }

    @Implementation
    protected void onTapjoyPlacementRequestSuccess(String placementName) {
        NativeGame.record("onTapjoyPlacementRequestSuccess", placementName);
    }

    @Implementation
    protected void onTapjoyVideoComplete(String placementName) {
        NativeGame.record("onTapjoyVideoComplete", placementName);
    }

    @Implementation
    protected void onTapjoyVideoError(String placementName, String description) {
        NativeGame.record("onTapjoyVideoError", placementName, description);
    }

    @Implementation
    protected void onTapjoyVideoStart(String placementName) {
        NativeGame.record("onTapjoyVideoStart", placementName);
    }
}
