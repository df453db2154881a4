/*
 * Wraps a Google Play BillingClient for the game. It loads in-app product details, starts purchase
 * flows, consumes purchases by token and reports results back through static MyActivity callbacks
 * queued onto the GL view's thread. New purchase results arrive in onPurchasesUpdated, and owned
 * purchases arrive through queryPurchases. Both copy each purchase into parallel arrays and keep a
 * list of SKUs whose purchase is still pending. purchase can only start a flow for SKUs cached by
 * an earlier successful querySkuDetails. startConnection opens the Play connection for the other
 * requests, and release must be the last call because every request goes through billingClient.
 */
package jp.co.welrenix.battlecats;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * アプリ内課金のお仕事を管理する
 * Google Play Billingと連携する。
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * The onIap callbacks always reach MyActivity on the GL thread through queueEvent;
     * pendingSkus is only touched in synchronized methods.
     */
    private BillingClient billingClient;
    /**
     * Product details from the latest successful querySkuDetails, which purchase searches by SKU.
     * It is null until the first success, and each success replaces the whole list.
     */
    List<SkuDetails> skuDetails;
    private MyActivity activity;
    /**
     * SKUs whose last reported purchase state was PENDING, each held once. Outside code reads it
     * through isPendingProduct.
     */
    private List<String> pendingSkus;
    /**
     * Set when onPurchasesUpdated hands a non-empty batch to the game. The next queryPurchases
     * call then returns without querying and clears the flag.
     */
    private boolean skipNextQuery = false;

    /**
     * コンストラクタ
     * @param activity
     */
    public BillingManager(MyActivity activity) {
        this.activity = activity;

        // 購入更新の通知はこのクラスで受け取る
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // Registers this object, so results of flows started by launchBillingFlow arrive in
        // onPurchasesUpdated.
        builder.setListener(this);
        // Allows purchases to be reported in the PENDING state that pendingSkus tracks.
        builder.enablePendingPurchases();
        billingClient = builder.build();
        pendingSkus = new ArrayList<>();
    }

    /**
     * 商品をリストに追加する
     * @param sku
     */
    private synchronized void addPendingSku(String sku) {
        // The contains check means a repeated PENDING report for the same product adds nothing.
        if(!pendingSkus.contains(sku)){
            pendingSkus.add(sku);
        }
    }

    /**
     * リストをクリアする
     */
    private synchronized void clearPendingSkus() {
        pendingSkus.clear();
    }

    /**
     * リストから削除する
     * @param sku
     */
    private synchronized void removePendingSku(String sku) {
        // A SKU that is not in the list is left as is, and nothing else changes.
        pendingSkus.remove(sku);
    }

    /**
     * 購入情報の更新通知を受け取り、処理を投げる
     * @param billingResult 結果です
     * @param purchases 購入結果
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Read once here so the failure Runnable below can report the same code later on the GL
        // thread.
        int billingResponseCode = billingResult.getResponseCode();
        if (billingResponseCode == BillingClient.BillingResponseCode.OK){
            //結果がOKで、購入情報があれば
            if(!purchases.isEmpty()) {

                // 購入情報を渡すための配列
                final String[] productIds = new String[purchases.size()];
                final String[] tokens = new String[purchases.size()];
                final String[] transactionIds = new String[purchases.size()];
                final int[] purchaseStates = new int[purchases.size()];

                // 情報を入力
                for(int i = 0; i < purchases.size(); i++){
                    // Only the first SKU of each purchase is reported and tracked, so a purchase
                    // that covers two SKUs appears under the first one only.
                    productIds[i] = purchases.get(i).getSkus().get(0);
                    tokens[i] = purchases.get(i).getPurchaseToken();
                    transactionIds[i] = purchases.get(i).getOrderId();
                    purchaseStates[i] = purchases.get(i).getPurchaseState();

                    // Other states leave pendingSkus unchanged, and SKUs absent from this batch
                    // stay pending.
                    if(Purchase.PurchaseState.PENDING == purchaseStates[i]){
                        // 状態が2ならリストへ追加
                        addPendingSku(productIds[i]);
                    }else if(Purchase.PurchaseState.PURCHASED == purchaseStates[i]){
                        // 状態が1ならリストから削除
                        if(isPendingProduct(productIds[i])){
                            // A product that completes after being pending drops out here. For
                            // example, PENDING then PURCHASED for the same SKU leaves it absent
                            // from the list.
                            removePendingSku(productIds[i]);
                        }
                    }
                }

                // 直後のqueryPurchases()を一度スキップする
                skipNextQuery = true;

                // The arrays are filled on the calling thread and read by the game on the GL
                // thread. No code here changes them after queueing.
                activity.getGLView().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        MyActivity.onIapPurchases2(productIds, tokens, transactionIds, purchaseStates);
                    }
                });
            }else{
                // An OK result with no purchases empties the whole pending list, and the game gets
                // no callback.
                clearPendingSkus();
            }
        }else{
            // 購入処理が失敗した場合
            activity.getGLView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    // A failed update reports its response code with null data and leaves
                    // pendingSkus as is.
                    MyActivity.onIapBuy(billingResponseCode, null, null);
                }
            });
        }
    }

    /**
     * release must be the last call, since every other request dereferences billingClient.
     */
    public void release() {
        billingClient.endConnection();
        billingClient = null;
    }

    /**
     * 購入処理
     * @param productIdentifier productIdentifierです
     * @param transactionIdentifier
     * @param developerInfo 購入時に渡される情報です
     */
    public void purchase(String productIdentifier, String transactionIdentifier, String developerInfo) {
        SkuDetails details = null;

        // 購入しようとしている商品の詳細を探す
        if (skuDetails != null) {
            // Linear search by SKU string. If the list holds duplicates, the first match wins.
            for (SkuDetails t : skuDetails) {
                if (t.getSku().equals(productIdentifier)) {
                    details = t;
                    break;
                }
            }
        }

        // Only SKUs from the latest successful querySkuDetails can be bought; anything else
        // reports ERROR to onIapBuy without launching a flow.
        if (details == null) {
            // 購入失敗
            activity.getGLView().queueEvent(new Runnable() {
                @Override public void run() { MyActivity.onIapBuy(BillingClient.BillingResponseCode.ERROR, null, null); }
            });
            return;
        }

        // 購入フローを開始する
        if (activity.getIntent() == null) {
            // Gives the activity an empty Intent when it has none, so the flow starts with a
            // non-null getIntent().
            activity.setIntent(new Intent());
        }
        BillingFlowParams.Builder param = BillingFlowParams.newBuilder();
        param.setSkuDetails(details);
        // developerInfo is attached to the flow as the account id, and transactionIdentifier is
        // not used.
        param.setObfuscatedAccountId(developerInfo);
        BillingFlowParams flowParams = param.build();
        // Outcomes of the flow reach the game through onPurchasesUpdated, the listener set in the
        // constructor.
        billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * 購入した商品を消費する
     * @param transactionIdentifier
     * @param async 非同期処理かどうか
     */
    public void consumePurchase(String transactionIdentifier, boolean async) {
        // Sends one consume request from the UI thread and waits until it has been issued.
        // transactionIdentifier carries the purchase token.
        class ConsumeTask implements Runnable {
            final String purchaseToken = transactionIdentifier;// 消費対象が文字列として渡ってくる。

            @Override
            public void run() {
                try {
                    while (true) {
                        // Wrapping the request in a FutureTask lets this thread block on get()
                        // until the UI thread has called consumeAsync.
                        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
                            @Override public Boolean call() throws Exception {
                                MyActivity.showLog("購入した商品の消費をリクエストします。");
                                ConsumeParams.Builder params = ConsumeParams.newBuilder();
                                params.setPurchaseToken(purchaseToken);// トークンを消費する
                                ConsumeParams consumeParams = params.build();
                                ConsumeResponseListener listener = new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            MyActivity.showLog("購入した商品を消費しました。");
                                        } else {
                                            MyActivity.showLog("購入した商品を消費できませんでした。");
                                        }
                                    }
                                };
                                // The consume result is only logged; neither pendingSkus nor the
                                // game is told.
                                billingClient.consumeAsync(consumeParams, listener);
                                // Returning true ends the loop after this one request. A false
                                // result would wait ten seconds (1000 * 10 ms) and try again.
                                return true;
                            }
                        });
                        activity.runOnUiThread(task);

                        // get() blocks until the UI thread has run the task. An exception thrown
                        // inside call() arrives as ExecutionException, which prints its stack
                        // trace and ends the task.
                        if (task.get()) {
                            break;
                        } else {
                            Thread.sleep(1000 * 10);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
        // With async true the waiting happens on a new thread. Otherwise the caller's own thread
        // blocks until the UI thread has run the request.
        if (async) {
            new Thread(new ConsumeTask()).start();
        } else {
            new ConsumeTask().run();
        }
    }

    /**
     * アイテムの詳細について非同期で取得する。
     * @param requestIdentifier リクエストの結果を識別するための任意の値です
     * この値は'onIapList()'関数に渡される。
     * @param productIdentifiers アイテムの一意のID（SKU)の配列です
     */
    public void querySkuDetails(final int requestIdentifier, final String[] productIdentifiers) {
        List<String> skuList = new ArrayList<>();
        // Copies the SKUs in order, so an empty array gives an empty request list.
        for(int i = 0; i < productIdentifiers.length; i++){
            skuList.add(productIdentifiers[i]);
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        // Only one-time in-app products are queried, not subscriptions.
        params.setType(BillingClient.SkuType.INAPP);
        SkuDetailsResponseListener skuDetailsResponseListener =
                new SkuDetailsResponseListener() {
                    @Override public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            final int length = list.size();
                            final String[] skuDetailsJson = new String[length];
                            for (int i = 0; i < length; i++) {
                                // Each product goes to the game as its raw JSON string, in the
                                // order Play returned them.
                                skuDetailsJson[i] = list.get(i).getOriginalJson();
                            }
                            // Cached before the game is notified, so a purchase call made from
                            // onIapList already finds the new details.
                            skuDetails = list;
                            activity.getGLView().queueEvent(new Runnable() {
                                @Override public void run() {
                                    MyActivity.onIapList(requestIdentifier, skuDetailsJson, true);
                                }
                            });
                        } else {
                            activity.getGLView().queueEvent(new Runnable() {
                                @Override public void run() {
                                    // On failure the game gets the same request id with null data
                                    // and false, and skuDetails keeps its previous list.
                                    MyActivity.onIapList(requestIdentifier, null, false);
                                }
                            });
                        }
                    }};
        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    /**
     * アプリ内購入結果取得。
     */
    public void queryPurchases() {

        // Skips exactly one query after a purchase update. For example, an update followed by two
        // queries makes the first return at once and the second ask Play.
        if (skipNextQuery) {
            // 2度目の処理をスキップ
            skipNextQuery = false;
            return;
        }

        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {

                // Unlike onPurchasesUpdated, a failed query reports nothing to the game and leaves
                // pendingSkus unchanged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    // 購入アイテム有り
                    if(!purchasesList.isEmpty()){
                        // Same conversion and pending bookkeeping as onPurchasesUpdated, but this
                        // path never sets skipNextQuery.
                        final String[] productIds = new String[purchasesList.size()];
                        final String[] tokens = new String[purchasesList.size()];
                        final String[] transactionIds = new String[purchasesList.size()];
                        final int[] purchaseStates = new int[purchasesList.size()];

                        for(int i = 0; i < purchasesList.size(); i++){
                            productIds[i] = purchasesList.get(i).getSkus().get(0);
                            tokens[i] = purchasesList.get(i).getPurchaseToken();
                            transactionIds[i] = purchasesList.get(i).getOrderId();
                            purchaseStates[i] = purchasesList.get(i).getPurchaseState();

                            if(Purchase.PurchaseState.PENDING == purchaseStates[i]){
                                // 状態が2ならリストへ追加
                                addPendingSku(productIds[i]);
                            }else if(Purchase.PurchaseState.PURCHASED == purchaseStates[i]){
                                // 状態が1ならリストから削除
                                if(isPendingProduct(productIds[i])){
                                    removePendingSku(productIds[i]);
                                }
                            }
                        }

                        activity.getGLView().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                MyActivity.onIapPurchases2(productIds, tokens, transactionIds, purchaseStates);
                            }
                        });
                    }else{
                        // An OK result with no owned purchases clears every pending SKU, and the
                        // game is not called.
                        clearPendingSkus();
                    }
                }
            }
        };

        billingClient.queryPurchasesAsync(
                BillingClient.SkuType.INAPP, purchasesResponseListener);
    }

    /**
     * リストに含まれる商品か？のチェック取得
     * @param productIdentifier
     * @return
     */
    public synchronized boolean isPendingProduct(String productIdentifier){
        // Synchronized like the methods that change the list, so it reads the list under the same
        // lock as the purchase callbacks.
        return pendingSkus.contains(productIdentifier);
    }

    /**
     * 課金サービスへの接続を開始する。
     */
    public void startConnection() {
        // The listener does nothing on setup or disconnect. Callers learn the connection state
        // only from the results of later requests.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
