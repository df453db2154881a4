/*
 * Runs on the GL thread once EvalValueCallback queues it. It passes a script result, with the
 * originating view and callback ids, to the static onWebViewEvalResult.
 */
package jp.co.welrenix.battlecats;

class EvalResultRunnable implements Runnable {

    final String result;
    final EvalValueCallback valueCallback;

    EvalResultRunnable(EvalValueCallback valueCallback, String result) {
        this.valueCallback = valueCallback;
        this.result = result;
    }

    public void run() {
        EvalJavascriptRunnable javascriptRunnable = valueCallback.javascriptRunnable;
        MyActivity.onWebViewEvalResult(javascriptRunnable.viewId, result, javascriptRunnable.callbackId);
    }
}
