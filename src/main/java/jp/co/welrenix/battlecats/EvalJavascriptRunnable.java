/*
 * Evaluates a script in the WebView registered under viewId in the activity's view map. The
 * EvalValueCallback it passes carries this runnable's viewId and callbackId back with the result.
 */
package jp.co.welrenix.battlecats;

import android.view.View;
import android.webkit.WebView;

class EvalJavascriptRunnable implements Runnable {

    final MyActivity activity;
    final int viewId;
    final String script;
    final int callbackId;

    EvalJavascriptRunnable(MyActivity activity, int viewId, String script, int callbackId) {
        this.activity = activity;
        this.viewId = viewId;
        this.script = script;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        // If the id is absent or its view is not a WebView, nothing runs and no result is ever
        // reported for callbackId.
        if (activity.gViewMap.containsKey(viewId)) {
            View view = activity.gViewMap.get(viewId);
            if (view instanceof WebView) {
                WebView webView = (WebView) view;
                webView.evaluateJavascript(script, new EvalValueCallback(this));
            }
        }
    }
}
