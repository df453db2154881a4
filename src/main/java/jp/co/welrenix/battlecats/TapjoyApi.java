package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.opengl.GLSurfaceView;

/**
 * Tapjoy calls made by the game. SdkManager forwards onStart, onStop and setView.
 */
public interface TapjoyApi {
    /**
     * is_subscription is passed as a String, not a boolean.
     */
    void trackPurchase(String product_id, String currency_code, double price, String transaction_id, String is_subscription);

    void trackTimedEvent(String category, String target, String action, String label, String sub_label, long value);

    void setUserTag(String user_tag);

    boolean isConnected();

    void onStop(Activity activity);

    void setDebugMode(boolean debugMode);

    void trackRevenue(String sku, double price);

    /**
     * Takes the GL view as well as the API key. setView can replace the view later.
     */
    void initialize(Activity activity, GLSurfaceView glView, String tapjoy_api_key);

    void setRank(int rank);

    boolean isPlacementReady(String placement_name);

    void setView(GLSurfaceView glView);

    void trackEventParams(String category, String action, String label, String value);

    void trackScreenParams(String category, String order_id, String item_id, String item_name);

    void release();

    void setOptOut(boolean opt_out);

    void setCollectionEnabled(boolean enabled);

    void trackPurchaseDetail(String product_id, String product_name, String product_type_id, String product_type_name, String transaction_id,
                             long iap_product_amount, String payment_type_id, long payment_amount);

    void setRequestCode(int activityResultRequestCode);

    void setAgeRestricted(boolean ageRestricted);

    boolean isActionAvailable(String action);

    void trackAction(String action);

    void onStart(Activity activity);

    /**
     * Same as trackPurchaseDetail plus a campaign id and discount amount.
     */
    void trackPurchaseFull(String product_id, String product_name, String product_type_id, String product_type_name, String transaction_id,
                           long iap_product_amount, String payment_type_id, long payment_amount, String iap_campaign_id,
                           long iap_campaign_discount_amount);

    boolean canShow(String placement_name);

    boolean isReady();

    void setCustomAttribute(String key, String val);
}
