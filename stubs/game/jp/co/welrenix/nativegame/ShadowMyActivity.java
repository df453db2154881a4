/*
 * Part of the native game's stand-in (see NativeGame.java): MyActivity's native methods.
 */
package jp.co.welrenix.nativegame;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.nio.ByteBuffer;

import jp.co.welrenix.battlecats.MyActivity;

/**
 * Robolectric runs these in place of MyActivity's native methods, and extending ShadowActivity
 * keeps Robolectric's usual activity shadow behind them. Each one only appends a call to
 * NativeGame's shared, synchronized list, so calls from the main thread and the GL thread land in
 * one order. Most record their arguments as passed, but sysInit records only the activity's simple
 * class name and fsInit only whether the AssetManager was non-null. None reaches any game logic,
 * and onWebViewFilter always answers false.
 */
@Implements(MyActivity.class)
public class ShadowMyActivity extends ShadowActivity {
    @Implementation
    protected static void sysInit(MyActivity activity) {
        NativeGame.record("sysInit", activity.getClass().getSimpleName());
    }

    @Implementation
    protected static void fsInit(AssetManager assets) {
        NativeGame.record("fsInit", assets != null);
    }

    @Implementation
    protected static void focus(boolean focus) {
        NativeGame.record("focus", focus);
    }

    @Implementation
    protected static void visible(boolean visible) {
        NativeGame.record("visible", visible);
    }

    @Implementation
    protected static void gfxInit() {
        NativeGame.record("gfxInit");
    }

    @Implementation
    protected static void gfxResize(int offsetX, int offsetY, int width, int height) {
        NativeGame.record("gfxResize", offsetX, offsetY, width, height);
    }

    @Implementation
    protected static void appInit() {
        NativeGame.record("appInit");
    }

    @Implementation
    protected static void appUpdateDraw() {
        NativeGame.record("appUpdateDraw");
    }

    @Implementation
    protected static void appTouch(int action, int id, float x, float y, float time) {
        NativeGame.record("appTouch", action, id, x, y, time);
    }

    @Implementation
    protected static void appKey(String string, int keyCode, boolean down) {
        NativeGame.record("appKey", string, keyCode, down);
    }

    @Implementation
    protected static void onButtonClick(int handle) {
        NativeGame.record("onButtonClick", handle);
    }

    @Implementation
    protected static void onAlertClick(int handle, int index) {
        NativeGame.record("onAlertClick", handle, index);
    }

    @Implementation
    protected static void onWebViewResult(int handle, String result, boolean error) {
        NativeGame.record("onWebViewResult", handle, result, error);
    }

    /**
     * The game lets every page load in the web view itself.
     */
    @Implementation
    protected static boolean onWebViewFilter(int handle, String url) {
        NativeGame.record("onWebViewFilter", handle, url);
        return false;
    }

    @Implementation
    protected static void onWebViewEvalResult(int handle, String result, int id) {
        NativeGame.record("onWebViewEvalResult", handle, result, id);
    }

    @Implementation
    protected static void onResponseCodeHeaders(int handle, int code, String reason, String headers) {
        NativeGame.record("onResponseCodeHeaders", handle, code, reason, headers);
    }

    @Implementation
    protected static void onResponseData(int handle, ByteBuffer buffer) {
        NativeGame.record("onResponseData", handle, buffer);
    }

    @Implementation
    protected static void onResponseFinish(int handle, boolean success) {
        NativeGame.record("onResponseFinish", handle, success);
    }

    @Implementation
    protected static void onIapBuy(int result, String receipt, String signature) {
        NativeGame.record("onIapBuy", result, receipt, signature);
    }

    @Implementation
    protected static void onIapList(int result, String[] json, boolean done) {
        NativeGame.record("onIapList", result, json, done);
    }

    @Implementation
    protected static void onIapPurchases(String[] products, String[] orderIds, String[] receipts) {
        NativeGame.record("onIapPurchases", products, orderIds, receipts);
    }

    @Implementation
    protected static void onIapPurchases2(String[] products, String[] orderIds, String[] receipts, int[] states) {
        NativeGame.record("onIapPurchases2", products, orderIds, receipts, states);
    }

    @Implementation
    protected static void request(String url) {
        NativeGame.record("request", url);
    }

    @Implementation
    protected static void runCompletedCallback(int callback) {
        NativeGame.record("runCompletedCallback", callback);
    }

    @Implementation
    protected static void newResponse(int handle, int statusCode, String statusLine, String message, ByteBuffer data, boolean done) {
        NativeGame.record("newResponse", handle, statusCode, statusLine, message, data, done);
    }

    @Implementation
    protected static void promoReceive() {
        NativeGame.record("promoReceive");
    }

    @Implementation
    protected static void showLog(String message) {
        NativeGame.record("showLog", message);
    }

    @Implementation
    protected static void kill() {
        NativeGame.record("kill");
    }
}
