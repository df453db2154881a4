/*
 * Drives the activity's purchase calls under Robolectric, where there is no Play Store, and checks
 * what it tells the game through NativeGame. The first test runs list, buy, broadcast, activity
 * result and consume in that order. The second test skips the Play connection and feeds purchase
 * updates straight into the BillingManager held in the activity's mBillingManager field.
 */
package jp.co.welrenix.battlecats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import jp.co.welrenix.nativegame.NativeGame;

/**
 * In-app purchases, with Play Billing and no Play Store.
 */
public class BillingTest extends StartedGame {

    @Test
    public void inAppPurchases() throws Exception {
        activity.iapList(7, new String[] {"gem_pack"});
        assertEquals(Arrays.asList(7, null, false), Arrays.asList(await("onIapList")));

        activity.iapBuy("gem_pack", "payload");
        // With no Play Store the buy ends at once with 6, the billing library's ERROR code, and
        // the product is not marked pending.
        assertEquals(Arrays.asList(6, null, null), Arrays.asList(last("onIapBuy")));
        assertFalse(activity.isPendingProduct("gem_pack"));

        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        assertEquals(1, told("promoReceive").size());

        NativeGame.clear();
        // Clearing first shows that this cancelled result for request 1001 answers onIapBuy again
        // by itself, once more with 6.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(6, null, null), Arrays.asList(last("onIapBuy")));

        // Without the Play Store the purchase cannot be consumed.
        activity.iapFinish("token-1", false);
        assertEquals("[showLog(\"購入した商品の消費をリクエストします。\"), showLog(\"購入した商品を消費できませんでした。\")]", told("showLog").toString());
    }

    private static Purchase purchase(String sku, int jsonState) throws Exception {
        // The billing library reads JSON purchaseState 4 as PENDING (2) and any other value, here
        // 0, as PURCHASED (1). The token is built from the sku, so gem_pack gives token-gem_pack.
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseState\":" + jsonState
                + ",\"purchaseToken\":\"token-" + sku + "\"}", "signature");
    }

    @Test
    public void purchaseUpdatesKeepPendingProductsAndReportFailures() throws Exception {
        BillingManager billing = ReflectionHelpers.getField(activity, "mBillingManager");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();

        // A pending purchase (state 2) is kept until it is reported purchased (state 1).
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase("gem_pack", 4)));
        assertTrue(activity.isPendingProduct("gem_pack"));
        assertEquals("[onIapPurchases2([gem_pack], [token-gem_pack], [GPA.1], [2])]", told("onIapPurchases2").toString());
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase("gem_pack", 0)));
        assertFalse(activity.isPendingProduct("gem_pack"));

        // A failed update with no purchases passes its response code, 1 (USER_CANCELED), to
        // onIapBuy unchanged.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(1).build(), null);
        assertEquals(Arrays.asList(1, null, null), Arrays.asList(last("onIapBuy")));
    }
}
