/*
 * Bridges the Tapjoy SDK and native game code. Calls from the game go straight to static Tapjoy
 * methods, while every SDK listener callback is re-posted with glSurfaceView.queueEvent so the
 * matching native hook runs on the GL thread. Placements are cached by name and created on first
 * use with the shared placement and video listeners. onStart must set the activity before any
 * placement is created, and initialize or setView must set the view before any listener fires,
 * since every listener queues on it.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;

public class TapjoyImplementation implements TapjoyApi {

    /**
     * Set only by onStart. It is handed to Tapjoy.setActivity when a placement is first created,
     * and onStop leaves it in place.
     */
    private Activity activity;
    private GLSurfaceView glSurfaceView;

    /**
     * One TJPlacement per name. getOrCreatePlacement fills it, and removePlacement drops an entry
     * so the next use builds a fresh object.
     */
    private final HashMap<String, TJPlacement> placements = new HashMap<>();

    /**
     * Holds the amount from the latest spendCurrency until the spend response reaches the GL
     * thread, where it is reported and reset to 0.
     */
    private int spendAmount = 0;
    /**
     * Only stored and read back here; no Tapjoy call uses it.
     */
    private boolean comebackPushNotifierFlag = false;

    /**
     * The first call for a name builds the placement and attaches both listeners. Later calls
     * return the cached object without calling setActivity again.
     */
    private TJPlacement getOrCreatePlacement(String placementName) {
        if (placements.containsKey(placementName)) {
            return placements.get(placementName);
        } else {
            Tapjoy.setActivity(activity);
            TJPlacement placement = Tapjoy.getPlacement(placementName, placementListener);
            placement.setVideoListener(videoListener);
            placements.put(placementName, placement);
            return placement;
        }
    }

    // JNI hooks

    public native void onTapjoyConnect(boolean connected);

    /**
     * Each native hook is called only from a runnable queued on glSurfaceView. Native code
     * therefore gets Tapjoy results on the GL thread rather than on the thread that delivered the
     * listener call.
     */
    public native void onTapjoyGetCurrencyBalance(String currencyName, int amount);

    public native void onTapjoySpendCurrency(String currencyName, int amount);

    public native void onTapjoyPlacementDismissed(String placementName);

    public native void onTapjoyPlacementContentReady(String placementName);

    public native void onTapjoyPlacementShown(String placementName);

    public native void onTapjoyPurchaseRequest(String itemName);

    /**
     * The error code arrives as a decimal string built from TJError.code.
     */
    public native void onTapjoyPlacementRequestFailure(String placementName, String code);

    public native void onTapjoyPlacementRequestSuccess(String placementName);

    public native void onTapjoyVideoComplete(String placementName);

    public native void onTapjoyVideoError(String placementName, String description);

    public native void onTapjoyVideoStart(String placementName);

    // API implementation

    @Override
    public void getCurrencyBalance() {
        // The balance comes back asynchronously through currencyBalanceListener and reaches native
        // code as onTapjoyGetCurrencyBalance.
        Tapjoy.getCurrencyBalance(currencyBalanceListener);
    }

    /*
     * Initiates the Tapjoy Connect call
     */
    @Override
    public void initialize(Activity activity, GLSurfaceView glSurfaceView, String sdkKey) {
        // The connect listener queues its result on this view.
        this.glSurfaceView = glSurfaceView;
        // Connect the Tapjoy SDK
        Tapjoy.activateInstallReferrerClient(activity.getApplicationContext());
        // Connect options go in a Hashtable keyed by option name, with the value as the string
        // "true", not a Boolean.
        Hashtable<String, Object> flags = new Hashtable<>();
        flags.put("TJC_OPTION_ALLOW_LEGACY_ID_FALLBACK", "true");
        // Connecting is asynchronous. Until connectListener reports success, isConnected is false
        // and requestPlacement only logs.
        Tapjoy.connect(activity.getApplicationContext(), sdkKey, flags, connectListener);
    }

    @Override
    public void setView(GLSurfaceView view) {
        // Callbacks queued after this go to the new view; runnables already queued stay on the old
        // one.
        this.glSurfaceView = view;
    }

    // Listeners

    private final TJConnectListener connectListener = new TJConnectListener() {
        public void onConnectSuccess() {
            Log.d("tapjoy", "onConnectSuccess");
            // A connect success or failure reaches native code only through onTapjoyConnect, with
            // true or false.
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    onTapjoyConnect(true);
                }
            });
        }

        public void onConnectFailure() {
            Log.d("tapjoy", "onConnectFailure");
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    onTapjoyConnect(false);
                }
            });
        }
    };

    private final TJGetCurrencyBalanceListener currencyBalanceListener = new TJGetCurrencyBalanceListener() {
        public void onGetCurrencyBalanceResponse(final String s, final int i) {
            Log.d("tapjoy", "onGetCurrencyBalanceResponse");
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    onTapjoyGetCurrencyBalance(s, i);
                }
            });
        }

        public void onGetCurrencyBalanceResponseFailure(String error) {
            Log.e("tapjoy", "onGetCurrencyBalanceResponseFailure " + error);
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    // A failure uses the same hook as a success, with an empty currency name and
                    // amount 0, so native code can tell the two apart only by those values.
                    onTapjoyGetCurrencyBalance("", 0);
                }
            });
        }
    };

    private final TJSpendCurrencyListener spendCurrencyListener = new TJSpendCurrencyListener() {
        public void onSpendCurrencyResponse(final String s, final int i) {
            Log.d("tapjoy", "onSpendCurrencyResponse");
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    // Reports spendAmount, the amount passed to spendCurrency, not i from the
                    // response. The value is read when the runnable runs on the GL thread, then
                    // cleared: spendCurrency(30) gives onTapjoySpendCurrency(name, 30), and
                    // spendAmount returns to 0.
                    onTapjoySpendCurrency(s, spendAmount);
                    spendAmount = 0;
                }
            });
        }

        public void onSpendCurrencyResponseFailure(String error) {
            Log.d("tapjoy", "onSpendCurrencyResponseFailure " + error);
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    // A failure is reported as an empty name and 0, and the stored amount is
                    // cleared the same way.
                    onTapjoySpendCurrency("", 0);
                    spendAmount = 0;
                }
            });
        }
    };

    private final TJPlacementListener placementListener = new TJPlacementListener() {

        public void onRequestSuccess(TJPlacement placement) {
            Log.d("tapjoy", placement.getName() + " request success");
            final String placementName = placement.getName();
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    onTapjoyPlacementRequestSuccess(placementName);
                }
            });
        }

        public void onRequestFailure(TJPlacement placement, TJError error) {
            Log.e("tapjoy", placement.getName() + " request failed " + error.code);
            final String placementName = placement.getName();
            // The integer code becomes text for the hook; for example, code 204 is passed as
            // "204".
            final String errorCode = Integer.valueOf(error.code).toString();
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    onTapjoyPlacementRequestFailure(placementName, errorCode);
                }
            });
        }

        public void onContentReady(TJPlacement placement) {
            Log.d("tapjoy", placement.getName() + " ready");
            final String placementName = placement.getName();
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    onTapjoyPlacementContentReady(placementName);
                }
            });
        }

        public void onContentShow(TJPlacement placement) {
            Log.d("tapjoy", placement.getName() + " shown");
            final String placementName = placement.getName();
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    onTapjoyPlacementShown(placementName);
                }
            });
        }

        public void onContentDismiss(TJPlacement placement) {
            Log.d("tapjoy", placement.getName() + " dismissed");
            final String placementName = placement.getName();
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    onTapjoyPlacementDismissed(placementName);
                }
            });
        }

        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, final String productId) {
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    onTapjoyPurchaseRequest(productId);
                }
            });
            // The request is completed at once on the listener's thread, without waiting for
            // native code to handle the queued product id.
            request.completed();
        }

        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String rewardId, int reward) {
            // Reward requests are acknowledged but not forwarded to native code.
            request.completed();
        }

        public void onClick(TJPlacement placement) {
        }
    };


    // Video listener

    private final TJPlacementVideoListener videoListener = new TJPlacementVideoListener() {

        public void onVideoError(TJPlacement placement, String error) {
            Log.e("tapjoy", error);
            final String placementName = placement.getName();
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    // The error text captured from the callback is passed on together with the
                    // placement name.
                    onTapjoyVideoError(placementName, error);
                }
            });
        }

        public void onVideoStart(TJPlacement placement) {
            final String placementName = placement.getName();
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    onTapjoyVideoStart(placementName);
                }
            });
        }

        public void onVideoComplete(TJPlacement placement) {
            final String placementName = placement.getName();
            glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    onTapjoyVideoComplete(placementName);
                }
            });
        }
    };

    @Override
    public void trackPurchase(String productId, String currencyCode, double price, String campaignId, String ignored) {
        // The last argument is not passed to Tapjoy.
        Tapjoy.trackPurchase(productId, currencyCode, price, campaignId);
    }

    @Override
    public void removePlacement(String placementName) {
        // This only removes the cache entry; an unknown name does nothing.
        if (placements.containsKey(placementName)) {
            placements.remove(placementName);
        }
    }

    @Override
    public void setBelowConsentAge(boolean belowConsentAge) {
        Tapjoy.belowConsentAge(belowConsentAge);
    }

    @Override
    public void trackEvent(String name, String category, String parameter1, String parameter2, String valueName, long value) {
        // The Tapjoy call takes category first and name second, the reverse of this method's
        // parameter order; the other trackEvent overloads swap them the same way.
        Tapjoy.trackEvent(category, name, parameter1, parameter2, valueName, value);
    }

    @Override
    public void setDebugEnabled(boolean enabled) {
        Tapjoy.setDebugEnabled(enabled);
    }

    @Override
    public void requestPlacement(String placementName, double timeout) {
        // Content is requested only once Tapjoy is connected. Otherwise the call only logs, and no
        // failure hook reaches native code.
        if (Tapjoy.isConnected()) {
            TJPlacement placement = getOrCreatePlacement(placementName);
            placement.requestContent();
        } else {
            Log.d("tapjoy", "Tapjoy SDK must finish connecting before requesting content.");
        }
    }

    @Override
    public void spendCurrency(int amount) {
        // The amount is stored before the spend starts so the response listener can report it.
        this.spendAmount = amount;
        Tapjoy.spendCurrency(amount, spendCurrencyListener);
    }

    @Override
    public boolean isPlacementAvailable(String placementName) {
        // Checking availability creates and caches the placement if it is missing, even if content
        // was never requested for it.
        TJPlacement placement = getOrCreatePlacement(placementName);
        return placement.isContentAvailable();
    }

    @Override
    public void setComebackPushNotifierFlag(boolean flag) {
        this.comebackPushNotifierFlag = flag;
    }

    @Override
    public boolean showPlacement(String placementName) {
        TJPlacement placement = getOrCreatePlacement(placementName);
        // If content isn't ready, this returns false without requesting it; the caller needs
        // requestPlacement and onTapjoyPlacementContentReady first.
        if (placement.isContentReady()) {
            placement.showContent();
            return true;
        }
        return false;
    }

    @Override
    public boolean getComebackPushNotifierFlag() {
        return comebackPushNotifierFlag;
    }

    @Override
    public boolean isConnected() {
        return Tapjoy.isConnected();
    }

    @Override
    public boolean isPlacementReady(String placement) {
        // Like isPlacementAvailable, this can create the placement as a side effect.
        TJPlacement tjPlacement = getOrCreatePlacement(placement);
        return tjPlacement.isContentReady();
    }

    @Override
    public void setGcmSender(String gcmSender) {
        Tapjoy.setGcmSender(gcmSender);
    }

    @Override
    public void setUserLevel(int level) {
        Tapjoy.setUserLevel(level);

    }

    @Override
    public void trackEvent(String name, String category, String parameter1, String parameter2) {
        Tapjoy.trackEvent(category, name, parameter1, parameter2);

    }

    @Override
    public void onStart(Activity activity) {
        Tapjoy.onActivityStart(activity);
        // The activity is stored after Tapjoy is told about the start. It must run before the
        // first placement is created, because getOrCreatePlacement passes this field to
        // setActivity.
        this.activity = activity;
    }

    @Override
    public void onStop(Activity activity) {
        Tapjoy.onActivityStop(activity);
    }

    @Override
    public void trackEvent(String name, String category, String parameter1, String parameter2, String value1Name, long value1, String value2Name, long value2, String value3Name, long value3) {
        Tapjoy.trackEvent(category, name, parameter1, parameter2, value1Name, value1, value2Name, value2, value3Name, value3);
    }

    @Override
    public void trackEvent(String name, String category, String parameter1, String parameter2, String value1Name, long value1, String value2Name, long value2) {
        Tapjoy.trackEvent(category, name, parameter1, parameter2, value1Name, value1, value2Name, value2);

    }

    @Override
    public void trackPurchase(String skuDetails, String purchaseData, String dataSignature, String campaignId) {
        Tapjoy.trackPurchase(skuDetails, purchaseData, dataSignature, campaignId);
    }

    @Override
    public void setUserConsent(boolean consent) {
        // Consent is sent as the string "1" or "0".
        Tapjoy.setUserConsent(consent ? "1" : "0");
    }

    @Override
    public void trackEvent(String name, String category) {
        // This short form sends the event with a value of 0.
        Tapjoy.trackEvent(category, name, 0L);
    }

}
