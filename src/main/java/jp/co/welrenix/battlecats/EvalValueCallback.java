/*
 * Receives a WebView script result and queues it as an EvalResultRunnable on the activity's GL
 * view, so the result is delivered on the GL thread.
 */
package jp.co.welrenix.battlecats;

import android.webkit.ValueCallback;

class EvalValueCallback implements ValueCallback<String> {

    final EvalJavascriptRunnable javascriptRunnable;

    EvalValueCallback(EvalJavascriptRunnable javascriptRunnable) {
        this.javascriptRunnable = javascriptRunnable;
    }

    @Override
    public void onReceiveValue(String result) {
        javascriptRunnable.activity.mGLView.queueEvent(new EvalResultRunnable(this, result));
    }
}
