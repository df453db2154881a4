/*
 * Hosts a native game engine inside one Android activity. A full-screen GL surface view draws the
 * game, native methods receive lifecycle, key, touch and widget events, and public Java methods
 * let native code create and drive platform widgets, fonts, alerts, HTTP requests, billing,
 * notifications and SDK helpers. Calls into native code are mostly queued onto the GL thread with
 * mGLView.queueEvent, while widget work is posted to the UI thread with runOnUiThread. Getters
 * that need a UI value wrap the work in a FutureTask and block the caller until the UI thread has
 * run it. Views, alerts, fonts and HTTP requests are named by integer handles counted up from 1,
 * so 0 means none, and the handle-keyed maps are the state shared by those two threads.
 */
package jp.co.welrenix.battlecats;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.welrenix.battlecatsmd.R;

public class MyActivity extends AppCompatActivity implements VisibilityListener {

    static {
        // Loads the JNI library that implements every method declared native below; it runs once,
        // when the class is initialised, before onCreate can call sysInit.
        System.loadLibrary("native-lib");
    }


    /**
     * The single web view opened by openBrowser and its full-screen wrapper layout. Both are null
     * while no browser is open, and openBrowser returns early while mLayout is set, so at most one
     * such browser exists at a time.
     */
    private WebView mWebView;
    private RelativeLayout mLayout;

    /**
     * Holds the SDK helpers that every forwarding method below reaches through; onCreate creates
     * it before the GL view because setView is called on it right after.
     */
    private SdkManager mSdk;
    private BillingManager mBillingManager;
    /**
     * Full-screen GL surface that is the activity's content root; its queueEvent is how most
     * callbacks here reach native code on the renderer thread.
     */
    GLSurfaceView mGLView;
    /**
     * Set to true by onResume once mInit is true, marking a return from pause; this class only
     * ever sets it to true.
     */
    static boolean mDoResume = false;
    /**
     * Last known orientation. onCreate reads it from the configuration, and onConfigurationChanged
     * copies only landscape or portrait, leaving the old value for any other orientation.
     */
    public static int mOrientation = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * Guards the lifecycle hooks: onPause, onStop and onResume make native calls or flag a resume
     * only while it is true, and quit sets it back to false.
     */
    public static boolean mInit = false;

    // font painter

    private static final Map<Integer, TextPainter> mFontHandles = new HashMap<>();
    /**
     * Fonts are indexed twice: mFontHandles finds a painter by the handle given to native code,
     * and mFontCache finds it by name and size so a repeated request reuses one handle. Both maps
     * are static and outlive one activity instance.
     */
    private static final Map<FontCacheKey, TextPainter> mFontCache = new HashMap<>();
    /**
     * Next font handle to hand out; it starts at 1 so that 0 never names a font.
     */
    private static int mNextFontHandle = 1;

    // promo code

    BroadcastReceiver myPromoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, not the GL thread, whenever the PURCHASES_UPDATED broadcast
            // registered in onResume arrives.
            promoReceive();
        }
    };

    // http

    private final Map<Integer, HttpRequestTask> mRequestHandles = new HashMap<>();
    /**
     * Counter for HTTP request handles; newHttpRequest post-increments it, so handles start at 1
     * and 0 is left as its failure value.
     */
    private int mNextRequestHandle = 1;

    // javascript

    private static JsResultBridge gJSResult = null;
    // views

    private final AtomicInteger gLastViewHandle = new AtomicInteger(0);
    /**
     * Full-screen overlay created lazily by getParentView; every widget that native code creates
     * is added here, above the GL view.
     */
    private RelativeLayout gParentView;
    /**
     * Handle-to-widget map used by every view method; entries are added and removed inside
     * UI-thread runnables, and a lookup for a missing handle is silently skipped.
     */
    final HashMap<Integer, View> gViewMap = new HashMap<>();
    /**
     * Web view clients keyed by the same handle as their web view, so setWebViewUrl and
     * webViewReload can clear the error flag; deleteView removes both entries together.
     */
    private final HashMap<Integer, CustomWebViewClient> gCustomWebViewClientMap = new HashMap<>();
    /**
     * Whether the keyboard is shown, as setTextInput left it or the layout last reported it.
     */
    private volatile boolean mKeyboardVisible = false;

    // alerts

    private final AtomicInteger gLastAlertHandle = new AtomicInteger(0);
    /**
     * Alert dialogs by handle. The handle is taken from gLastAlertHandle on the calling thread,
     * but the dialog is only stored here when the UI thread runs newAlert's runnable.
     */
    private final HashMap<Integer, AlertDialog> gAlertMap = new HashMap<>();

    // safe area

    public static DisplayCutout mDisplayCutout = null;

    ////////////////////////////////////////////////////////////////

    // lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Seeds mOrientation before anything else can read it; later changes arrive through
        // onConfigurationChanged.
        mOrientation = getResources().getConfiguration().orientation;

        // The SDK manager must exist before the GL view is handed to it and before onNewIntent at
        // the end reads its helper.
        mSdk = new SdkManager();
        mSdk.onCreate(this);

        mGLView = new GameGLView(this);
        // Keeps the GL context across onPause, so textures and buffers need not be rebuilt on
        // every resume.
        mGLView.setPreserveEGLContextOnPause(true);
        mSdk.setView(mGLView);

        // The GL view becomes child 0 of the content frame, which setKeyboardVisibilityListener
        // depends on, so this call must come first.
        setContentView(mGLView);
        setKeyboardVisibilityListener(this);

        // The billing connection is started here, before native initialisation, so native code
        // finds the billing manager already set.
        mBillingManager = new BillingManager(this);
        mBillingManager.startConnection();

        // Native code receives the activity first and the asset manager second, after the view and
        // billing objects exist.
        sysInit(this);
        fsInit(getAssets());

        // The launching intent takes the same path as later ones, so a VIEW intent's data reaches
        // request() and the push flag is set on a cold start too.
        Intent intent = getIntent();
        if (intent != null) {
            onNewIntent(intent);
        }
    }

    /**
     * Builds the notification for one category and wraps it in a broadcast PendingIntent aimed at
     * NotificationPublisher, ready for AlarmManager. The request code is category.hashCode() with
     * FLAG_UPDATE_CURRENT, so calling again for the same category updates the same PendingIntent.
     * Because PendingIntent matching ignores extras, cancelNotification can rebuild a matching one
     * with empty texts. For example, two calls for category A share one alarm slot, while A and B
     * get separate ones.
     */
    protected static PendingIntent createIntent(Context context, String title1, String title2, String text, String category, long time, boolean lightsOut)
    {
        // Every category containing EVENT_CALENDAR shares one localized name; other categories
        // need their own notification_category_name_ string, or localize throws.
        String title = localize(context, "notification_category_name_" + (category.contains("EVENT_CALENDAR") ? "EVENT_CALENDAR" : category));

        Intent intent = new Intent(context.getApplicationContext(), MyActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification relaunches this activity as a launcher start; with request code
        // 0 and no flags, every notification shares this one content PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);

        // Each category gets its own channel id, so on API 26 and up users can mute categories
        // separately.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "jp.co.welrenix.battlecats.NotificationChannel." + category);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);

        NotificationChannel notificationChannel = null;
        String bigText;
        // From API 24 title2 is the visible title and text stands alone; on older versions title1
        // is the title and title2 is prepended to the body, so both lines stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            style.setBigContentTitle(title2);
            style.setSummaryText(title);
            builder.setContentTitle(title2);
            bigText = text;
        } else {
            style.setBigContentTitle(title1);
            style.setSummaryText(title);
            bigText = title2 + "\n" + text;
            builder.setContentTitle(title1);
        }
        style.bigText(bigText);
        builder.setStyle(style);
        builder.setContentText(bigText);
        builder.setWhen(time);
        builder.setSmallIcon(R.drawable.push_icon);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        // On API 26 and up importance belongs to the channel, and lightsOut picks low importance
        // instead of default. Older versions use builder defaults instead: everything, or lights
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel("jp.co.welrenix.battlecats.NotificationChannel." + category, title, lightsOut ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(title2);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.WHITE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        } else if (!lightsOut) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }

        Notification notification = builder.build();

        Intent notificationIntent = new Intent(context.getApplicationContext(), NotificationPublisher.class);
        // The same category hash serves as the notification id in the extras and as the broadcast
        // request code below.
        notificationIntent.putExtra(NotificationPublisher.notificationIdExtra, category.hashCode());
        notificationIntent.putExtra(NotificationPublisher.notificationExtra, notification);
        // The channel goes along as an extra only on API 26 and up, where it was created above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel != null) {
            notificationIntent.putExtra(NotificationPublisher.channelExtra, notificationChannel);
        }

        intent.addCategory(category);

        return PendingIntent.getBroadcast(context.getApplicationContext(), category.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onPause() {
        // In multi-window mode the GL view keeps running while merely unfocused and is paused in
        // onStop instead; otherwise it pauses here. Native code is told it lost focus and
        // visibility on the GL thread before the view pauses, and only once mInit is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInMultiWindowMode()) {
            if (mInit) {
                mGLView.queueEvent(new Runnable() {
                    public void run() {
                        focus(false);
                        visible(false);
                    }
                });
            }
            mGLView.onPause();
            pauseWebViews();
        }

        mSdk.onPause(this);

        // onResume registers the receiver each time. Unregistering one that is not registered
        // throws IllegalArgumentException, which is caught and logged.
        if (myPromoReceiver != null) {
            try {
                unregisterReceiver(myPromoReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets the layout extend into short-edge display cutouts on API 28 and up;
        // onVisibilityChanged applies it again after the keyboard closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Immersive sticky fullscreen hides the status and navigation bars. It is applied again on
        // focus gain and on keyboard close, because the system can clear these flags.
        mGLView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Web views and the GL view resume on every onResume, including after a pause that
        // happened only in onStop.
        resumeWebViews();

        if (mInit) {
            mDoResume = true;
        }
        mGLView.onResume();

        mSdk.onResume(this);

        // Clears every notification of this app that is showing when the game comes back to the
        // foreground.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }

        // The receiver is registered for the billing purchases-updated action for as long as the
        // activity is resumed.
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        registerReceiver(myPromoReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();

        mSdk.onStart(this);
    }

    @Override
    public void onStop() {
        // Mirror of onPause: this branch runs only in multi-window mode, the one case onPause
        // skips. The two branches never both run unless the mode changes between the calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            if (mInit) {
                mGLView.queueEvent(new Runnable() {
                    public void run() {
                        focus(false);
                        visible(false);
                    }
                });
            }
            mGLView.onPause();
            pauseWebViews();
        }

        mSdk.onStop(this);

        super.onStop();
    }

    /**
     * The final call from the system before your activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // quit finishes the task and kills the process, so destroying the activity ends the whole
        // app.
        quit();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A payload equal to comeback_campaign sets the SDK helper's comeback flag; any other
        // payload, or none, clears it, so each new intent overwrites the flag.
        String payload = intent.getStringExtra("com.tapjoy.PUSH_PAYLOAD");
        mSdk.tapjoy().setComebackPushNotifierFlag(payload != null && payload.equals("comeback_campaign"));

        // Only VIEW intents that carry data forward their URI string to native request(); other
        // intents affect nothing but the flag above.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                request(data.toString());
            }
        }
    }

    ////////////////////////////////////////////////////////////////

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            mGLView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // getUnicodeChar returns a negative value when the combining-accent bit is set, and that
        // is not a valid code point, so such events are consumed without reaching native code. A
        // non-printing key returns 0, which is valid and is sent as a one-character NUL string.
        if (!Character.isValidCodePoint(event.getUnicodeChar())) {
            return true;
        }

        final char[] chars = Character.toChars(event.getUnicodeChar());

        mGLView.queueEvent(new Runnable() {
            public void run() {
                // Long-press repeats are reported with down set to false, the same value a key
                // release sends.
                appKey(new String(chars), keyCode, !event.isLongPress());
            }
        });

        // Only the volume keys fall through to the default handling, so the system volume still
        // changes; every other key is consumed here, even if native code ignores it.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (!Character.isValidCodePoint(event.getUnicodeChar())) {
            return true;
        }

        final char[] chars = Character.toChars(event.getUnicodeChar());

        mGLView.queueEvent(new Runnable() {
            public void run() {
                appKey(new String(chars), keyCode, false);
            }
        });

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyUp(keyCode, event);
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but dropped until the renderer reports a non-zero canvas size.
        if (GameRenderer.canvasWidth == 0 || GameRenderer.canvasHeight == 0) {
            return true;
        }

        int action = event.getActionMasked();
        final HashMap<Integer, PointF> pointers = new HashMap<>();
        // Each pointer is turned into coordinates relative to the GL view's top-left corner in the
        // window; a touch at x=300 with the view at x=100 arrives as x=200. A pointer whose lookup
        // throws is skipped.
        for (int i = 0; i < event.getPointerCount(); ++i)
        {
            try {
                int[] v = new int[]{0, 0};
                mGLView.getLocationInWindow(v);
                PointF p = new PointF(event.getX(i) - v[0], event.getY(i) - v[1]);
                pointers.put(event.getPointerId(i), p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Cancel and all other actions are not forwarded.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                // Secondary pointer down and up are folded into plain down and up. Every pointer
                // in the event is then reported with that one action on the GL thread, with time
                // 0.
                final int newAction = action == MotionEvent.ACTION_POINTER_DOWN ? MotionEvent.ACTION_DOWN : (action == MotionEvent.ACTION_POINTER_UP ? MotionEvent.ACTION_UP : action);
                mGLView.queueEvent(new Runnable() {
                    public void run() {
                        for (Map.Entry<Integer, PointF> e : pointers.entrySet()) {
                            PointF p = e.getValue();
                            appTouch(newAction, e.getKey(), p.x, p.y, 0.0f);
                        }
                    }
                });
                break;
            }
        }

        return true;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        mKeyboardVisible = visible;
        // Otherwise reacts only to the keyboard hiding. It restores the cutout mode and immersive
        // flags the keyboard may have cleared.
        if (visible) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        mGLView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            mOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Stops native code first, then billing and the renderer. It clears mInit, finishes and
     * removes the task where the API allows, and finally kills its own process.
     */
    public void quit() {
        kill();

        mBillingManager.release();

        ((GameGLView)mGLView).releaseRenderer();

        mInit = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Queues native completion callback handle to run on the GL thread.
     */
    public void queueEvent(final int handle) {
        mGLView.queueEvent(new Runnable() {
            public void run() {
                runCompletedCallback(handle);
            }
        });
    }

    /**
     * Delayed variant: a new thread sleeps delay seconds (0.25 gives 250 ms) and then calls
     * runCompletedCallback on that same thread rather than on the GL thread. An interrupted sleep
     * runs the callback early.
     */
    public void queueEvent(final int handle, float delay) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    Thread.sleep((long)(delay * 1000.0f));
                } catch (Exception e) {
                }

                runCompletedCallback(handle);
            }
        };
        thread.start();
    }

    public void enableNotifications() {
    }

    /**
     * Looks up a string resource by name at run time. getIdentifier returns 0 for an unknown key,
     * and getString(0) then throws Resources.NotFoundException, so callers must pass keys that
     * exist.
     */
    public static String localize(Context context, String key) {
        Resources r = context.getResources();
        int id = r.getIdentifier(key, "string", context.getPackageName());
        return r.getString(id);
    }

    /**
     * Called from onCreate on the main thread with the activity, before fsInit receives the asset
     * manager.
     */
    public native static void sysInit(MyActivity activity);

    public native static void fsInit(AssetManager assets);

    /**
     * focus and visible are only ever sent as false from this class, from onPause or onStop, on
     * the GL thread.
     */
    public native static void focus(boolean focus);

    public native static void visible(boolean visible);

    public native static void gfxInit();

    public native static void gfxResize(int offsetX, int offsetY, int width, int height);

    public native static void appInit();

    public native static void appUpdateDraw();

    /**
     * action arrives already folded to down, up or move by onTouchEvent, and time is 0 from this
     * class.
     */
    public native static void appTouch(int action, int id, float x, float y, float time);

    public native static void appKey(String string, int keyCode, boolean down);

    /**
     * Callbacks from here on are invoked from GL-thread runnables unless a comment says otherwise.
     */
    public native static void onButtonClick(int handle);

    public native static void onAlertClick(int handle, int index);

    /**
     * Reports a page load with the web view's handle: error is false from onPageFinished and true
     * from onReceivedError.
     */
    public native static void onWebViewResult(int handle, String result, boolean error);

    /**
     * Returns true to block the navigation. It is called on the GL thread while the UI thread
     * waits up to one second for the answer.
     */
    public native static boolean onWebViewFilter(int handle, String url);

    public native static void onWebViewEvalResult(int handle, String result, int id);

    public native static void onResponseCodeHeaders(int handle, int code, String reason, String headers);

    public native static void onResponseData(int handle, ByteBuffer buffer);

    public native static void onResponseFinish(int handle, boolean success);

    /**
     * This class calls it only from onActivityResult, with ERROR and a null receipt and signature.
     */
    public native static void onIapBuy(int result, String receipt, String signature);

    public native static void onIapList(int result, String[] json, boolean done);

    public native static void onIapPurchases(String[] products, String[] orderIds, String[] receipts);

    public native static void onIapPurchases2(String[] products, String[] orderIds, String[] receipts, int[] states);

    /**
     * Receives a VIEW intent's URI string, called directly on the main thread rather than queued.
     */
    public native static void request(String url);

    public native static void runCompletedCallback(int callback);

    public native static void newResponse(final int handle, final int statusCode, final String statusLine, final String message, final ByteBuffer data, final boolean done);

    /**
     * Called from the broadcast receiver on the main thread.
     */
    public native static void promoReceive();

    public native static void showLog(String message);

    public native static void kill();

    // drawable utils
    public native static int getDrawableWidth();
    public native static int getDrawableHeight();

    public native static int getSizeWidth();

    public native static int getSizeHeight();

    public native static int getWindowWidth();
    public native static int getWindowHeight();

    /**
     * Ids exist only so the RelativeLayout rules in newButton and newLabel can refer to a parent
     * widget; before API 17 the local counter supplies 1, 2, 3 and so on.
     */
    private static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }
        return lastViewId.incrementAndGet();
    }

    private static final AtomicInteger lastViewId = new AtomicInteger(0);
    /**
     * Created on first use and added over the GL view at full size. Every caller in this class
     * runs it inside a UI-thread runnable.
     */
    private RelativeLayout getParentView() {
        if (gParentView == null) {
            gParentView = new RelativeLayout(this);
            addContentView(gParentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        return gParentView;
    }

    /**
     * Reverse lookup by a linear scan of gViewMap. It returns 0 when the view is not registered,
     * which callers treat as no handle, since real handles start at 1.
     */
    private int handleForView(View view) {
        for (Map.Entry<Integer, View> e : gViewMap.entrySet()) {
            if (e.getValue().equals(view)) return e.getKey();
        }

        return 0;
    }

    /**
     * Pauses every registered web view along with the GL view; the openBrowser web view is not in
     * gViewMap, so these loops do not reach it.
     */
    private void pauseWebViews() {
        for (View view : gViewMap.values()) {
            if (view instanceof WebView) {
                ((WebView) view).onPause();
            }
        }
    }

    private void resumeWebViews() {
        for (View view : gViewMap.values()) {
            if (view instanceof WebView) {
                ((WebView) view).onResume();
            }
        }
    }

    /**
     * Detects the soft keyboard on every layout pass by comparing the root view's height with the
     * visible window frame. The gap must reach 100 dp, or 148 dp from API 21. For example, at
     * density 2.0 the 148 dp threshold is 296 px, so a 1080 px root with a 700 px visible frame
     * leaves 380 px and counts as shown. The listener fires only on a change, starting from not
     * visible.
     */
    private void setKeyboardVisibilityListener(final VisibilityListener visibilityListener) {
        // Child 0 of the content frame is the GL view set by setContentView, so this must run
        // after that call.
        final View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean lastVisible;
            private final int threshold = 100 + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);

            private final Rect visibleFrame = new Rect();

            public void onGlobalLayout() {
                boolean visible;
                Resources resources = contentView.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                int thresholdPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, threshold, displayMetrics);

                contentView.getWindowVisibleDisplayFrame(visibleFrame);
                visible = contentView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top) >= thresholdPixels;

                if (visible == lastVisible) return;

                lastVisible = visible;
                visibilityListener.onVisibilityChanged(visible);
            }
        });
    }

    ////////////////////////////////////////////////////////////////

    // IAP

    public void iapList(final int requestIdentifier, final String[] productIdentifiers) {
        // Passes requestIdentifier and the product list through to the billing manager unchanged.
        mBillingManager.querySkuDetails(requestIdentifier, productIdentifiers);
    }

    public void iapBuy(final String product, final String payload) {
        // The two-argument form sends an empty extra string.
        iapBuy(product, payload, "");
    }

    public void iapBuy(final String product, final String payload, final String extra) {
        mBillingManager.purchase(product, payload, extra);
    }

    public void iapFinish(final String purchaseToken, final boolean async) {
        // Consumes a purchase by its token; async is passed through unchanged.
        mBillingManager.consumePurchase(purchaseToken, async);
    }

    public void iapPurchases() {
        mBillingManager.queryPurchases();
    }

    public boolean isPendingProduct(final String sku) {
        return mBillingManager.isPendingProduct(sku);
    }

    // SDK

    void adjustInit(String sdkPrefix, String environment) {
        // Most methods in this section forward to an SDK helper held by mSdk. They pass this
        // activity, and the GL view where a helper takes one, and add no logic of their own.
        mSdk.adjust().init(this, sdkPrefix, environment);
    }

    void adjustTrackEvent(String eventToken) {
        mSdk.adjust().trackEvent(this, eventToken);
    }

    void adjustTrackEvent(String eventToken, double price, String currency, String receipt) {
        mSdk.adjust().trackRevenue(this, eventToken, price, currency, receipt);
    }

    void admobHide() {
        mSdk.admob().hideBanner(this);
    }

    void admobInit(String adMobUnitId) {
        mSdk.admob().loadBanner(this, adMobUnitId);
    }

    void admobShow(float scale, boolean bottom) {
        mSdk.admob().showBanner(this, scale, bottom);
    }

    void admobShow(float scale, boolean bottom, int leftPadding, int bottomPadding) {
        mSdk.admob().showBannerWithOffset(this, scale, bottom, leftPadding, bottomPadding);
    }

    public void aibeaconInit(String appKey, String appId, String clientKey) {
        mSdk.aibeacon().init(this, mGLView, appKey, appId, clientKey);
    }

    public void aibeaconSetRemoteNotificationSenderId(String senderId) {
        mSdk.aibeacon().setRemoteNotificationSenderId(this, senderId);
    }

    public void aibeaconStart() {
        mSdk.aibeacon().start(this, mGLView);
    }

    public void aibeaconStop() {
        mSdk.aibeacon().stop(this);
    }

    public boolean aibeaconSupported() {
        return mSdk.aibeacon().isSupported();
    }

    public boolean hasLocationPermission() {
        return mSdk.aibeacon().hasLocationPermission(this);
    }

    public boolean hasWifiPermission() {
        return mSdk.aibeacon().hasWifiPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result goes to the aibeacon helper and is not passed to super.
        mSdk.aibeacon().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    void deploygateLaunch(String key) {
        mSdk.deploygate().setUserId(this, key);
    }

    public void firebaseCrashlyticsSetUserId(String userId) {
        mSdk.firebase().setCrashlyticsUserId(this, userId);
    }

    boolean googleplayIsSignedIn() {
        return mSdk.googleplay().isSignedIn(this);
    }

    void googleplayShowAchievements() {
        mSdk.googleplay().showAchievements(this);
    }

    void googleplaySignIn(boolean silent) {
        mSdk.googleplay().signIn(this, mGLView, silent);
    }

    void googleplaySignOut() {
        mSdk.googleplay().signOut(this);
    }

    void googleplayUnlockAchievement(String id) {
        mSdk.googleplay().unlockAchievement(this, id);
    }

    public void ironsourceInit(String appKey) {
        mSdk.ironsource().init(this, mGLView, appKey);
    }

    public boolean ironsourceIsAvailable() {
        return mSdk.ironsource().isAvailable();
    }

    public void ironsourceSetCOPPA(boolean enabled) {
        mSdk.ironsource().setCOPPA(enabled);
    }

    public void ironsourceSetConsent(boolean consent) {
        mSdk.ironsource().setConsent(consent);
    }

    public void ironsourceSetMediationCOPPA(boolean enabled) {
        mSdk.ironsource().setMediationCOPPA(enabled);
    }

    public void ironsourceSetMediationGDPR(boolean enabled) {
        mSdk.ironsource().setMediationGDPR(enabled);
    }

    public void ironsourceShow(String placement) {
        mSdk.ironsource().show(placement);
    }

    /**
     * Checks whether one fixed package is installed; NameNotFoundException means it is absent.
     */
    boolean lineIsInstalled() {
        try {
            getPackageManager().getPackageInfo("jp.naver.line.android", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Both spellings return a new random version-4 UUID string: 36 characters, with hyphens.
     */
    public String createUUID() {
        return UUID.randomUUID().toString();
    }

    public String createUuid() {
        return UUID.randomUUID().toString();
    }

    public void smartbeatSetUserId(String userId) {
        mSdk.smartbeat().setUserId(this, userId);
    }

    public void smartbeatLeaveBreadcrumb(String crumb) {
        mSdk.smartbeat().leaveBreadcrumb(this, crumb);
    }

    void smartbeatLeaveBreadcrumbWithMetas(String crumb, HashMap metas) {
        mSdk.smartbeat().leaveBreadcrumbWithMetas(this, crumb, metas);
    }

    public void tapjoyBelowConsentAge(boolean below) {
        mSdk.tapjoy().setBelowConsentAge(below);
    }

    public void tapjoyConnect(String sdkKey) {
        mSdk.tapjoy().initialize(this, mGLView, sdkKey);
    }

    public boolean tapjoyGetComebackPushNotifierFlag() {
        return mSdk.tapjoy().getComebackPushNotifierFlag();
    }

    public void tapjoyGetCurrencyBalance() {
        mSdk.tapjoy().getCurrencyBalance();
    }

    public void tapjoySpendCurrency(int amount) {
        mSdk.tapjoy().spendCurrency(amount);
    }

    public void tapjoySetUserLevel(int level) {
        mSdk.tapjoy().setUserLevel(level);
    }

    public void tapjoySetUserConsent(boolean consent) {
        mSdk.tapjoy().setUserConsent(consent);
    }

    public void tapjoySetDebugEnabled(boolean enabled) {
        mSdk.tapjoy().setDebugEnabled(enabled);
    }

    public void tapjoySetGCMSender() {
        // Passes the string resource game_services_app_id as the sender id.
        mSdk.tapjoy().setGcmSender(getString(R.string.game_services_app_id));
    }

    public boolean tapjoyIsPlacementAvailable(String placement) {
        return mSdk.tapjoy().isPlacementAvailable(placement);
    }

    public boolean tapjoyIsPlacementReady(String placement) {
        return mSdk.tapjoy().isPlacementReady(placement);
    }

    public void tapjoyRequestPlacement(String placement, double timeout) {
        mSdk.tapjoy().requestPlacement(placement, timeout);
    }

    public boolean tapjoyShowPlacement(String placement) {
        return mSdk.tapjoy().showPlacement(placement);
    }

    public void tapjoyTrackPurchase(String productId, String currencyCode, String price, String orderId) {
        mSdk.tapjoy().trackPurchase(productId, currencyCode, price, orderId);
    }

    public void tapjoyTrackPurchase(String productId, String currencyCode, double price, String transactionId, String quantity) {
        mSdk.tapjoy().trackPurchase(productId, currencyCode, price, transactionId, quantity);
    }

    public void tapjoyTrackEvent(String category, String eventId) {
        mSdk.tapjoy().trackEvent(category, eventId);
    }

    public void tapjoyTrackEvent(String category, String eventId, String param, String value) {
        mSdk.tapjoy().trackEvent(category, eventId, param, value);
    }

    public void tapjoyTrackEvent(String category, String eventId, String param, String value, String paramB, long valueB) {
        mSdk.tapjoy().trackEvent(category, eventId, param, value, paramB, valueB);
    }

    public void tapjoyTrackEvent(String category, String eventId, String param, String value, String paramB, long valueB, String paramC, long valueC) {
        mSdk.tapjoy().trackEvent(category, eventId, param, value, paramB, valueB, paramC, valueC);
    }

    public void tapjoyTrackEvent(String category, String eventId, String param, String value, String paramB, long valueB, String paramC, long valueC, String paramD, long valueD) {
        mSdk.tapjoy().trackEvent(category, eventId, param, value, paramB, valueB, paramC, valueC, paramD, valueD);
    }

    public void tapjoyResetPlacement(String placement) {
        mSdk.tapjoy().removePlacement(placement);
    }

    public boolean tapjoyIsConnected() {
        return mSdk.tapjoy().isConnected();
    }

    ////////////////////////////////////////////////////////////////

    // font functions

    public int getFontHandle(String name, float size) {
        // A painter is created once per name and size. Asking for ("a", 12f) twice gives handle 1
        // both times, while ("a", 13f) then gets handle 2.
        FontCacheKey key = new FontCacheKey(name, size);

        if (mFontCache.containsKey(key)) {
            return mFontCache.get(key).getHandle();
        }

        TextPainter painter = new TextPainter(mNextFontHandle++, name, size);
        mFontHandles.put(painter.getHandle(), painter);
        mFontCache.put(key, painter);

        return painter.getHandle();
    }

    public float fontHandleGetHeight(int handle) {
        // Every query below returns 0, a zero pair or null for an unknown handle instead of
        // throwing.
        if (!mFontHandles.containsKey(handle)) {
            return 0.0f;
        }
        return mFontHandles.get(handle).getHeight();
    }

    public float fontHandleGetLineHeight(int handle) {
        if (!mFontHandles.containsKey(handle)) {
            return 0.0f;
        }
        return mFontHandles.get(handle).getLineHeight();
    }

    public float fontHandleGetWidth(int handle, String str) {
        if (!mFontHandles.containsKey(handle)) {
            return 0.0f;
        }
        return mFontHandles.get(handle).getWidth(str);
    }

    public float[] fontHandleGetWrap(int handle, String str, float wrap) {
        if (!mFontHandles.containsKey(handle)) {
            return new float[] {0.0f, 0.0f};
        }
        return mFontHandles.get(handle).getWrap(str, wrap);
    }

    public float fontHandleGetBaseline(int handle) {
        if (!mFontHandles.containsKey(handle)) {
            return 0.0f;
        }
        return mFontHandles.get(handle).getBaseline();
    }

    public float fontHandleGetAscent(int handle) {
        if (!mFontHandles.containsKey(handle)) {
            return 0.0f;
        }
        return mFontHandles.get(handle).getAscent();
    }

    public float fontHandleGetDescent(int handle) {
        if (!mFontHandles.containsKey(handle)) {
            return 0.0f;
        }
        return mFontHandles.get(handle).getDescent();
    }

    public Bitmap newTextBitmap(int handle, String text, float wrap, int alignment, boolean outline) {
        if (!mFontHandles.containsKey(handle)) {
            return null;
        }
        // Native alignment codes are 0 for centre, 1 for normal and 2 for opposite; any other
        // value falls back to normal.
        Layout.Alignment textAlign = Layout.Alignment.ALIGN_NORMAL;
        switch (alignment) {
            case 0: textAlign = Layout.Alignment.ALIGN_CENTER; break;
            case 1: textAlign = Layout.Alignment.ALIGN_NORMAL; break;
            case 2: textAlign = Layout.Alignment.ALIGN_OPPOSITE; break;
        }
        return mFontHandles.get(handle).newTextBitmap(text, wrap, textAlign, outline);
    }

    ////////////////////////////////////////////////////////////////

    // view functions

    public String getAdvertisingID() {
        // getAdvertisingIdInfo must not run on the main thread, so it runs on a new thread while
        // the caller blocks on the result. An empty string is returned when ad tracking is limited
        // or the lookup throws.
        class GetAdInfo implements Callable<String> {
            @Override
            public String call() throws Exception{

                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MyActivity.this);
                String ret = "";
                if(!adInfo.isLimitAdTrackingEnabled()){
                    ret = adInfo.getId();
                }
                return ret;
            }
        }
        FutureTask<String> task = new FutureTask<String>(new GetAdInfo());
        new Thread(task).start();
        String adId = "";
        try {
            adId = task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return adId;
    }

    public String getClipboardText() {
        // Clipboard access runs on the UI thread while the caller waits. When called from the UI
        // thread itself, runOnUiThread runs the task at once, so get returns without deadlock.
        // Only the first clip item is read, coerced to text; no clip gives an empty string.
        class GetClipboardText implements Callable<String> {
            @Override
            public String call() throws Exception {
                ClipboardManager manager = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
                ClipData data = manager != null ? manager.getPrimaryClip() : null;
                return data != null && data.getItemCount() > 0 ? data.getItemAt(0).coerceToText(MyActivity.this).toString() : "";
            }
        }

        FutureTask<String> task = new FutureTask<String>(new GetClipboardText());
        runOnUiThread(task);
        String clipboardText = "";
        try {
            clipboardText = task.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return clipboardText;
    }

    public long getDalvikHeapAllocatedSize() {
        // Java heap in use, in bytes: memory the runtime has reserved minus the part still free.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public long getNativeHeapAllocatedSize() {
        return Debug.getNativeHeapAllocatedSize();
    }

    /**
     * Height and width are the short and long sides of the display, including system bars from API
     * 17, so they do not swap on rotation. A 1080x2340 panel gives height 1080 and width 2340.
     */
    public int getDeviceHeight() {
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindowManager().getDefaultDisplay().getRealSize(point);
        } else {
            getWindowManager().getDefaultDisplay().getSize(point);
        }
        return Math.min(point.x, point.y);
    }

    /**
     * Long side of the same display size that getDeviceHeight reads.
     */
    public int getDeviceWidth() {
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindowManager().getDefaultDisplay().getRealSize(point);
        } else {
            getWindowManager().getDefaultDisplay().getSize(point);
        }
        return Math.max(point.x, point.y);
    }

    public GLSurfaceView getGLView(){
        return mGLView;
    }

    public int getImageWidth(String str) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the image header, so no pixels are allocated. A missing asset gives 0, and
        // an image BitmapFactory cannot read leaves outWidth at -1.
        options.inJustDecodeBounds = true;

        try (InputStream inputStream = getAssets().open(str)) {
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            return 0;
        }

        return options.outWidth;
    }

    public int getImageHeight(String str) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Same header-only decode as getImageWidth, returning the height.
        options.inJustDecodeBounds = true;

        try (InputStream inputStream = getAssets().open(str)) {
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            return 0;
        }

        return options.outHeight;
    }

    public String getModelName() {
        return Build.MODEL;
    }

    public int getButtonImageHeight(final int handle, String name) {
        // Runs on the UI thread and blocks the caller. It returns the drawable's minimum height
        // for an ImageButton handle and 0 otherwise; a button with no image throws inside the
        // task, and the caught ExecutionException leaves 0.
        class ButtonImageHeight implements Callable<Integer> {
            @Override
            public Integer call() throws Exception{
                Integer ret = 0;
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof ImageButton) {
                        ImageButton button = (ImageButton) view;
                        ret = button.getDrawable().getMinimumHeight();
                    }
                }
                return ret;
            }
        }
        FutureTask<Integer> task = new FutureTask<Integer>(new ButtonImageHeight());
        runOnUiThread(task);
        int ret = 0;
        try {
            ret = task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getButtonImageWidth(final int handle, String name) {
        // Same as getButtonImageHeight, but for the width.
        class ButtonImageWidth implements Callable<Integer> {
            @Override
            public Integer call() throws Exception{
                Integer ret = 0;
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof ImageButton) {
                        ImageButton button = (ImageButton) view;
                        ret = button.getDrawable().getMinimumWidth();
                    }
                }
                return ret;
            }
        }
        FutureTask<Integer> task = new FutureTask<Integer>(new ButtonImageWidth());
        runOnUiThread(task);
        int ret = 0;
        try {
            ret = task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns three values: info[0] is 4 while charging, info[1] is the battery percentage
     * otherwise, and info[2] is an estimate computed only when the average current is positive.
     * Below API 23 all three stay 0.
     */
    public float[] getPowerInfo() {
        float[] info = new float[]{0.0f, 0.0f, 0.0f};

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return info;
        }

        BatteryManager bm = (BatteryManager) getSystemService(BATTERY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (bm != null && bm.isCharging()) {
                info[0] = 4.0f;
            } else {
                info[1] = bm != null ? bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : 0;
            }

            // info[2] = ceil((1 - level/100) * chargeCounter * 3600 / currentAverage). With level
            // 40, counter 2,000,000 and average 500,000 this gives 0.6 * 14,400 = 8,640. While
            // charging the level stays 0, so the whole counter is used.
            double remaining = 1.0 - info[1] / 100.0;
            double chargeCounter = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
            double currentAverage = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
            if (currentAverage > 0.0f) {
                info[2] = (float) Math.ceil(remaining * ((chargeCounter * 3600.0f) / currentAverage));
            }

        }

        return info;
    }

    public int getProcessorCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Cutout insets are multiplied by the renderer scale: a 90 px inset at scale 1.5 gives 135.
     * Without a recorded cutout, or before API 28, the result is 0.
     */
    public int getSafeInsetBottom() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        if (mDisplayCutout == null) {
            return 0;
        }
        return (int)(mDisplayCutout.getSafeInsetBottom() * GameRenderer.getScale());
    }

    public int getSafeInsetLeft() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Before API 28 there is no cutout API, so screens with an aspect ratio of 1.9 or more
            // get a fixed 88 scaled by the renderer (132 at scale 1.5), and narrower screens get
            // 0.
            return (GameRenderer.aspectRatio >= 1.9f ? (int)(GameRenderer.getScale() * 88.0f) : 0);
        }
        if (mDisplayCutout == null) {
            return 0;
        }
        return (int)(mDisplayCutout.getSafeInsetLeft() * GameRenderer.getScale());
    }

    public int getSafeInsetRight() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Same pre-API-28 rule as the left inset.
            return (GameRenderer.aspectRatio >= 1.9f ? (int)(GameRenderer.getScale() * 88.0f) : 0);
        }
        if (mDisplayCutout == null) {
            return 0;
        }
        return (int)(mDisplayCutout.getSafeInsetRight() * GameRenderer.getScale());
    }

    public int getSafeInsetTop() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        if (mDisplayCutout == null) {
            return 0;
        }
        return (int)(mDisplayCutout.getSafeInsetTop() * GameRenderer.getScale());
    }

    /**
     * In multi-window mode, returns the padded view area over the full display area; outside it,
     * and before API 24, returns 1.
     */
    public float getScreenWindowRatio() {
        float val = 1.0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                Point point = new Point();
                getWindowManager().getDefaultDisplay().getRealSize(point);
                // The view is padded by the offset on both sides. A 1000x500 view with offsets 40
                // and 20 covers 1080x540 = 583,200 px, and on a 2160x1080 display that gives 0.25.
                val = (float)(GameRenderer.viewWidth + GameRenderer.offsetX * 2) * (GameRenderer.viewHeight + GameRenderer.offsetY * 2);
                val /= point.x * point.y;
            } else {
                val = 1.0f;
            }
        }

        return val;
    }
    public int getWindowOffsetX()
    {
        return GameRenderer.offsetX;
    }

    public int getWindowOffsetY()
    {
        return GameRenderer.offsetY;
    }

    /**
     * In multi-window mode, returns the view area over the canvas area: an 800x400 view on a
     * 1600x800 canvas gives 0.25. Otherwise, and before API 24, returns 1.
     */
    public float getWindowScale() {
        float val = 1.0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                val = GameRenderer.viewWidth * GameRenderer.viewHeight;
                val /= GameRenderer.canvasWidth * GameRenderer.canvasHeight;
            } else {
                val = 1.0f;
            }
        }

        return val;
    }

    /**
     * Blocks the caller until the UI thread reads the URL; an unknown handle, or a view that is
     * not a web view, gives an empty string.
     */
    public String getWebViewUrl(final int handle) {
        class GetWebViewUrl implements Callable<String> {
            @Override
            public String call() throws Exception {
                String url = "";

                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof WebView) {
                        WebView webView = (WebView) view;
                        url = webView.getUrl();
                    }
                }

                return url;
            }
        }
        FutureTask<String> task = new FutureTask<String>(new GetWebViewUrl());
        runOnUiThread(task);
        String url = "";
        try {
            url = task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return url;
    }

    public boolean hasTextInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        // isActive with no argument reports whether any view in the app is the input method's
        // target, not whether the keyboard is on screen.
        return (inputMethodManager != null && inputMethodManager.isActive());
    }

    public boolean isBluetoothEnabled() {
        return mSdk.aibeacon().isBluetoothEnabled();
    }

    public boolean isBluetoothSupported() {
        return mSdk.aibeacon().isBluetoothSupported();
    }

    public boolean isLocationEnabled() {
        return mSdk.aibeacon().isLocationEnabled(this, mGLView);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A network that is connected or still connecting counts as available; no active network
        // gives false.
        return info != null && info.isConnectedOrConnecting();
    }

    public boolean isTablet() {
        // Reports the renderer's tall-screen flag, not a device class.
        return GameRenderer.isTallScreen;
    }

    /**
     * Web views always report enabled, because setViewEnabled blocks them with listeners rather
     * than setEnabled. Other views report isEnabled, and unknown handles report false.
     */
    public boolean isViewEnabled(final int handle) {
        class IsViewEnabled implements Callable<Boolean> {
            @Override
            public Boolean call() {
                boolean ret = false;
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof WebView) {
                        ret = true;
                    }
                    else {
                        ret = view.isEnabled();
                    }
                }
                return ret;
            }
        }
        FutureTask<Boolean> task = new FutureTask<Boolean>(new IsViewEnabled());
        runOnUiThread(task);
        boolean isViewEnabled = false;
        try {
            isViewEnabled = task.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return isViewEnabled;
    }

    /**
     * A view hidden with GONE, and a button still INVISIBLE from newButton, both read as not
     * visible.
     */
    public boolean isViewVisible(final int handle) {
        class IsViewVisible implements Callable<Boolean> {
            @Override
            public Boolean call() throws Exception {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    return view.getVisibility() == View.VISIBLE;
                }
                return false;
            }
        }
        FutureTask<Boolean> task = new FutureTask<Boolean>(new IsViewVisible());
        runOnUiThread(task);
        boolean isViewVisible = false;
        try {
            isViewVisible = task.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return isViewVisible;
    }

    public boolean isWifiEnabled() {
        return mSdk.aibeacon().isWifiEnabled(this, mGLView);
    }

    public boolean isWifiSupported() {
        return mSdk.aibeacon().isWifiSupported(this, mGLView);
    }

    /**
     * Extracts a zip, given as a file path or, when no such file exists, as an asset path, into
     * output. Each file keeps its stored time when the entry has one, since getTime is -1 when
     * unknown. Any IOException, including an entry rejected by the path check, stops extraction
     * and returns false, leaving files already written in place.
     */
    public boolean unzip(String input, String output) {
        byte[] buf = new byte[8192];
        ZipInputStream zis = null;
        try {
            // Only FileNotFoundException triggers the fallback to the asset of the same name.
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(input)));
        } catch (FileNotFoundException ex) {
            try {
                zis = new ZipInputStream(getAssets().open(input, AssetManager.ACCESS_STREAMING));
            } catch (IOException ex2) {
                ex2.printStackTrace();
                return false;
            }
        }

        try {
            File dir = new File(output);
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                final File child = new File(dir, ze.getName());

                // reject entries that would be written outside the output directory
                String dirPath = dir.getCanonicalPath();
                String childPath = child.getCanonicalPath();
                if (!childPath.equals(dirPath) && !childPath.startsWith(dirPath + File.separator)) {
                    throw new IOException("Entry outside of target directory: " + ze.getName());
                }

                // A file entry can arrive before any entry for its directory, so its parent
                // directory is created here as needed.
                final File childDir = ze.isDirectory() ? child : child.getParentFile();
                if (!childDir.isDirectory() && !childDir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + childDir.getAbsolutePath());
                }

                if (ze.isDirectory()) continue;
                FileOutputStream fos = new FileOutputStream(child);

                try {
                    int len;
                    // Reads until the end of the current entry, 8 KiB at a time, with the buffer
                    // reused for every entry.
                    while ((len = zis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                } finally {
                    fos.close();
                }

                long modificationTime = ze.getTime();
                if (modificationTime > 0) {
                    child.setLastModified(modificationTime);
                }

                Log.d("unzip", child.getAbsolutePath());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                zis.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return true;
    }

    /**
     * buffer must hold width*height*4 bytes of ARGB_8888 pixels from its current position;
     * copyPixelsFromBuffer throws a RuntimeException, not caught here, when it holds fewer. JPEG
     * writes at quality 100, while PNG or any other string writes PNG, which ignores the quality
     * of 0.
     */
    public boolean encodeImage(ByteBuffer buffer, String format, int width, int height, String path) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            File file = new File(path);
            FileOutputStream stream = new FileOutputStream(file);

            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
            int quality = 0;
            switch (format) {
                case "JPEG":
                    compressFormat = Bitmap.CompressFormat.JPEG;
                    quality = 100;
                    break;
                case "PNG":
                    compressFormat = Bitmap.CompressFormat.PNG;
                    break;
            }
            bitmap.compress(compressFormat, quality, stream);
            stream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts a viewer only when some activity resolves the URL, and returns false otherwise
     * instead of letting startActivity throw.
     */
    public boolean openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Reports whether at least one activity can handle a VIEW intent for the URL, without starting
     * it.
     */
    public boolean canOpenURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    /**
     * Opens one web view at the given pixel frame inside its own full-screen layout; a call while
     * one is open does nothing. Unlike newWebView it has no handle and no custom client and stays
     * out of gViewMap, so only closeBrowser removes it.
     */
    void openBrowser(final String url, final int x, final int y, final int width, final int height, final int red, final int green, final int blue) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLayout != null) {
                    return;
                }

                mWebView = new WebView(MyActivity.this);
                mWebView.setWebViewClient(new WebViewClient());
                mWebView.setBackgroundColor(Color.rgb(red, green, blue));
                mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                mWebView.loadUrl(url);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.leftMargin = x;
                params.topMargin = y;
                mWebView.setLayoutParams(params);

                mLayout = new RelativeLayout(MyActivity.this);
                addContentView(mLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                mLayout.addView(mWebView, params);
            }
        });
    }

    /**
     * Removes the wrapper layout from the content frame and clears both fields, which lets the
     * next openBrowser open again.
     */
    void closeBrowser() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) {
                    return;
                }

                ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
                for (int i = 0; i < contentView.getChildCount(); ++i) {
                    if (contentView.getChildAt(i) == mLayout) {
                        contentView.removeViewAt(i);
                        break;
                    }
                }

                mWebView = null;
                mLayout = null;
            }
        });
    }

    /**
     * Loads the asset as the button image, stretched to fit with a transparent background. A
     * missing asset gives a null bitmap, which clears the image.
     */
    public void setButtonImage(final int handle, final String resourcePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof ImageButton) {
                        ImageButton button = (ImageButton) view;

                        Bitmap bitmap = newBitmap(resourcePath);
                        button.setImageBitmap(bitmap);
                        button.setPadding(0, 0, 0, 0);
                        button.setScaleType(ImageView.ScaleType.FIT_XY);
                        button.setBackgroundColor(Color.TRANSPARENT);

                        // The size falls back to wrap content only while the button is not laid
                        // out yet, so a frame already set by setViewFrame is kept.
                        if (bitmap != null && (button.getWidth() == 0 || button.getHeight() == 0)){
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            view.setLayoutParams(params);
                        }
                        button.bringToFront();
                    }
                }
            }
        });

    }

    /**
     * Same rules as setButtonImage for text buttons: padding removed, transparent background, and
     * wrap content only before the first layout.
     */
    public void setButtonText(final int handle, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof Button) {
                        Button button = (Button) view;
                        button.setText(text);
                        button.setPadding(0, 0, 0, 0);
                        button.setBackgroundColor(Color.TRANSPARENT);
                        if (button.getWidth() == 0 || button.getHeight() == 0){
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            view.setLayoutParams(params);
                        }
                        button.bringToFront();
                    }
                }
            }
        });
    }

    /**
     * Posted to the UI thread, so the clipboard may change only after this method returns.
     */
    public void setClipboardText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager manager = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
                if (manager != null) {
                    manager.setPrimaryClip(ClipData.newPlainText("text", text));
                }
            }
        });
    }

    /**
     * Toggles the window flag that keeps the screen on while this activity is visible.
     */
    public void setKeepAwake(final boolean active) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * Sets the label's background colour, not its text colour, from 0 to 255 components.
     */
    public void setLabelColor(final int handle, final int red, final int green, final int blue, final int alpha) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof TextView) {
                        view.setBackgroundColor(Color.argb(alpha, red, green, blue));
                    }
                }
            }
        });
    }

    /**
     * Resizes the label to wrap its new text every time, replacing any fixed size.
     */
    public void setLabelText(final int handle, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof TextView) {
                        ((TextView) view).setText(text);
                        ViewGroup.LayoutParams param = view.getLayoutParams();
                        param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        view.setLayoutParams(param);
                    }
                }
            }
        });
    }

    public void setLabelTextColor(final int handle, final int red, final int green, final int blue, final int alpha) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(Color.argb(alpha, red, green, blue));
                    }
                }
            }
        });
    }

    public void setTextInput(final boolean active) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Hiding always asks for the keyboard to be hidden; showing toggles it only while it
            // is hidden, so neither call turns it the wrong way.
            if (!active) {
                inputMethodManager.hideSoftInputFromWindow(mGLView.getWindowToken(), 0);
            } else if (!mKeyboardVisible) {
                inputMethodManager.toggleSoftInput(0, 0);
            }
            mKeyboardVisible = active;
        }
    }

    /**
     * Native alpha 0..255 becomes 0..1, so 128 gives about 0.502.
     */
    public void setViewAlpha(final int handle, final int alpha) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    gViewMap.get(handle).setAlpha(alpha / 255.0f);
                }
            }
        });
    }

    /**
     * Adds an asset image of the given size under a new view handle, placed by translation with
     * setX and setY rather than by margins.
     */
    public void setViewBackground(final String resourcePath, final int x, final int y, final int width, final int height) {
        final int handle = gLastViewHandle.incrementAndGet();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = new ImageView(MyActivity.this);
                Bitmap bitmap = newBitmap(resourcePath);
                final FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
                imageView.setLayoutParams(param);
                imageView.setX(x);
                imageView.setY(y);
                imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                getParentView().addView(imageView);
                gViewMap.put(handle, imageView);
            }
        });
    }

    /**
     * Applies a frame by widget type. Buttons get the exact size at margins x and y; toolbars get
     * the exact size moved by translation, as newToolbar with a file places them; everything else
     * keeps wrap content at the margins. Each branch also makes the view visible, which is what
     * first shows a button newButton created invisible.
     */
    public void setViewFrame(final int handle, final int x, final int y, final int width, final int height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof Button || view instanceof ImageButton) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                        params.leftMargin = x;
                        params.topMargin = y;
                        view.setLayoutParams(params);
                        view.setVisibility(View.VISIBLE);
                    }
                    else if (view instanceof Toolbar) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                        view.setX(x);
                        view.setY(y);
                        view.setLayoutParams(params);
                        view.setVisibility(View.VISIBLE);
                    }
                    else {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = x;
                        params.topMargin = y;
                        view.setLayoutParams(params);
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * A disabled web view gets a touch listener that consumes every touch and a key listener that
     * consumes only BACK; enabling removes both. Other views use setEnabled.
     */
    public void setViewEnabled(final int handle, final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof WebView) {
                        WebView webView = (WebView) view;
                        if (enable) {
                            webView.setOnTouchListener(null);
                            webView.setOnKeyListener(null);
                        } else {
                            webView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    return true;
                                }
                            });
                            webView.setOnKeyListener(new View.OnKeyListener() {
                                @Override
                                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                                    return (i == KeyEvent.KEYCODE_BACK);
                                }
                            });
                        }
                    }
                    else {
                        view.setEnabled(enable);
                    }
                }
            }
        });
    }

    /**
     * Hidden views use GONE, so they take no space in the layout.
     */
    public void setViewVisible(final int handle, final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void bringToFront(final int handle){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    view.bringToFront();
                }
            }
        });
    }

    public void setWebViewUrl(final int handle, final String url) {
        setWebViewUrl(handle, url, null);
    }

    /**
     * Clears the client's error flag so the next onPageFinished is reported, sets each cookie
     * string for the target URL, then loads it.
     */
    public void setWebViewUrl(final int handle, final String url, final String[] cookies) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof WebView) {
                        WebView webView = (WebView) view;
                        CustomWebViewClient client = gCustomWebViewClientMap.get(handle);

                        client.hasError = false;
                        if (cookies != null && cookies.length != 0) {
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.setAcceptCookie(true);

                            for (int i = 0; i < cookies.length; i++) {
                                cookieManager.setCookie(url, cookies[i]);
                            }
                        }
                        webView.loadUrl(url);
                    }
                }
            }
        });
    }

    /**
     * The script's result is discarded; the id variant below returns it to native code.
     */
    public void evalWebView(final int handle, final String script) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof WebView) {
                        ((WebView) view).evaluateJavascript(script, null);
                    }
                }
            }
        });
    }

    /**
     * The result arrives on the UI thread as a JSON-encoded value and is forwarded to native code
     * on the GL thread, along with the caller's id.
     */
    public void evalWebView(final int handle, final String script, final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof WebView) {
                        ((WebView) view).evaluateJavascript(script, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(final String value) {
                                mGLView.queueEvent(new Runnable() {
                                    public void run() {
                                        onWebViewEvalResult(handle, value, id);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Blocks the caller on the UI thread; an unknown handle, or a view that is not a web view,
     * gives false.
     */
    public boolean webViewCanGoBack(final int handle) {
        class WebViewCanGoBack implements Callable<Boolean> {
            @Override
            public Boolean call() throws Exception {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);

                    if (view instanceof WebView) {
                        WebView webView = (WebView) view;
                        return webView.canGoBack();
                    }
                }
                return false;
            }
        }

        FutureTask<Boolean> task = new FutureTask<Boolean>(new WebViewCanGoBack());
        runOnUiThread(task);
        boolean ret = false;
        try {
            ret = task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void webViewGoBack(final int handle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);

                    if (view instanceof WebView) {
                        WebView webView = (WebView) view;
                        webView.goBack();
                    }
                }
            }
        });
    }

    /**
     * Clears the error flag first, so a successful reload is reported again.
     */
    public void webViewReload(final int handle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof WebView) {
                        WebView webView = (WebView) view;
                        gCustomWebViewClientMap.get(handle).hasError = false;
                        webView.reload();
                    }
                }
            }
        });
    }

    /**
     * Margins are x and y as given, without the renderer offsets that newWebView adds at creation.
     */
    public void webViewResize(final int handle, final int x, final int y, final int width, final int height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);
                    if (view instanceof WebView) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                        params.leftMargin = x;
                        params.topMargin = y;
                        view.setLayoutParams(params);
                    }
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////////

    public int newAlert(String title) {
        // Alert with a title and no buttons; addActionAlert can give it a positive button later.
        return newAlert(title, new String[0]);
    }

    /**
     * Decodes an asset into a full bitmap. A missing asset is logged and gives null, and so does
     * data BitmapFactory cannot decode.
     */
    public Bitmap newBitmap(String resourcePath) {
        try (InputStream inputStream = getAssets().open(resourcePath)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Bitmap newBitmap(ByteBuffer buffer) {
        ByteBufferInputStream inputStream = new ByteBufferInputStream(buffer);
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * Value key for the font cache. Two keys are equal when the names are equal and the sizes
     * compare equal with ==, and hashCode combines the same two fields, so equal keys hash alike.
     */
    class FontCacheKey {
        private final String fontName;
        private final float fontSize;

        FontCacheKey(String name, float size) {
            fontName = name;
            fontSize = size;
        }

        @Override
        public boolean equals(Object thatObject) {
            if (thatObject == null || !(thatObject instanceof FontCacheKey)) {
                return false;
            }
            FontCacheKey thatKey = (FontCacheKey)thatObject;
            return (this.fontName.equals(thatKey.fontName) && this.fontSize == thatKey.fontSize);
        }

        @Override
        public int hashCode() {
            return Float.valueOf(this.fontSize).hashCode() * 31 + this.fontName.hashCode();
        }
    }

    /**
     * Registers a request under the next handle and starts it through the GL view before returning
     * that handle. A malformed URL returns 0 and uses no handle.
     */
    public int newHttpRequest(String method, String urlString, float timeout, HashMap headers, ByteBuffer body, String[] cookies, boolean sendHeaders, boolean direct) {
        try {
            URL url = new URL(urlString);

            HttpRequestTask requestTask = new HttpRequestTask(mNextRequestHandle++, method, url, timeout, headers, body, cookies);
            mRequestHandles.put(requestTask.getHandle(), requestTask);

            requestTask.run(mGLView, sendHeaders, direct);

            return requestTask.getHandle();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    Transformation newCompression(int mode, int level) {
        return new DeflateTransformation(mode, level);
    }

    Transformation newCrypt(ByteBuffer key, ByteBuffer iv, boolean encrypt) {
        return new AesTransformation(key, iv, encrypt);
    }

    /**
     * Copies count bytes from SecureRandom into a new direct buffer of exactly that capacity; a
     * count of 0 gives an empty buffer.
     */
    public ByteBuffer randomData(int count) {
        SecureRandom random = new SecureRandom();
        byte[] data = new byte[count];
        random.nextBytes(data);

        ByteBuffer buffer = ByteBuffer.allocateDirect(count);
        buffer.put(data);
        return buffer;
    }

    /**
     * Arms an alarm delay seconds from now and records the fire time, title2 and text in the
     * default shared preferences under notification_<id> keys. RTC_WAKEUP lets the alarm wake the
     * device.
     */
    private void scheduleNotification(Context context, String title1, String title2, String text, float delay, String id, boolean lightsOut) {
        final long when = System.currentTimeMillis() + (long) delay * 1000;
        PendingIntent intent = createIntent(context, title1, title2, text, id, when, lightsOut);
        // Fractional seconds are kept here: a delay of 90.5 fires at now + 90,500 ms.
        long futureInMillis = System.currentTimeMillis() + (long)(delay * 1000.f);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // From API 23 the exact, allow-while-idle variant is used so the alarm can fire
                // during Doze.
                alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, intent);
            }
            else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, futureInMillis, intent);
            }
        }

        // These three keys are exactly the ones cancelNotification removes, so a cancelled id
        // leaves no record.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        editor.putLong("notification_" + id, futureInMillis);
        editor.putString("notification_" + id + "_title", title2);
        editor.putString("notification_" + id + "_text", text);
        editor.apply();
    }

    /**
     * Rebuilds the PendingIntent for id with empty texts. It matches the scheduled one by
     * component and request code, so AlarmManager.cancel removes the pending alarm. A
     * SecurityException is swallowed, and the stored keys are then left in place.
     */
    private void cancelNotification(Context context, String id) {
        try {
            PendingIntent intent = createIntent(context, "", "", "", id, 0, false);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(intent);
            }

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.remove("notification_" + id);
            editor.remove("notification_" + id + "_title");
            editor.remove("notification_" + id + "_text");
            editor.apply();
        } catch (SecurityException e) {
        }
    }

    /**
     * Public form called by native code; the delay comes first here but fifth in the private
     * overload.
     */
    public void scheduleNotification(float delay, String title, String title2, String text, String identifier, boolean lightsOut) {
        scheduleNotification(MyActivity.this, title, title2, text, delay, identifier, lightsOut);
    }

    public void cancelNotification(String identifier) {
        cancelNotification(MyActivity.this, identifier);
    }

    /**
     * An unknown or deleted handle is only logged as an error.
     */
    public void showAlert(final int handle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gAlertMap.containsKey(handle)) {
                    gAlertMap.get(handle).show();
                    Log.d("alert", "Alert " + handle + " shown");
                }
                else {
                    Log.e("alert", "Alert " + handle + " not found");
                }
            }
        });
    }

    /**
     * hide keeps the dialog in gAlertMap, so showAlert can show it again; only deleteAlert
     * dismisses it and forgets the handle.
     */
    public void hideAlert(final int handle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gAlertMap.containsKey(handle)) {
                    gAlertMap.get(handle).hide();
                    Log.d("alert", "Alert " + handle + " hidden");
                }
                else {
                    Log.e("alert", "Alert " + handle + " not found");
                }
            }
        });
    }

    public void deleteAlert(final int handle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gAlertMap.containsKey(handle)) {
                    if (gAlertMap.get(handle).isShowing()) gAlertMap.get(handle).dismiss();

                    gAlertMap.remove(handle);

                    Log.d("alert", "Alert " + handle + " deleted");
                }
                else {
                    Log.e("alert", "Alert " + handle + " not found");
                }
            }
        });
    }

    /**
     * Removes the widget from the overlay and drops the handle from both maps; an unknown handle
     * does nothing.
     */
    public void deleteView(final int handle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gViewMap.containsKey(handle)) {
                    View view = gViewMap.get(handle);

                    for (int i = 0; i < getParentView().getChildCount(); ++i) {
                        if (getParentView().getChildAt(i) == view) {
                            getParentView().removeViewAt(i);
                            break;
                        }
                    }

                    gViewMap.remove(handle);
                    gCustomWebViewClientMap.remove(handle);
                }
            }
        });
    }

    /**
     * Adds or replaces the positive button of an existing alert; its click reports index 0, like
     * the first button from newAlert.
     */
    public void addActionAlert(final int handle, final String button) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gAlertMap.containsKey(handle)) {
                    gAlertMap.get(handle).setButton(AlertDialog.BUTTON_POSITIVE, button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            mGLView.queueEvent(new Runnable() {
                                public void run() {
                                    onAlertClick(handle, 0);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Instance form of the static lookup, with the same NotFoundException for an unknown key.
     */
    public String localize(String key) {
        Resources r = getResources();
        int id = r.getIdentifier(key, "string", getPackageName());
        return r.getString(id);
    }

    /**
     * Adds filepath to the shared image collection as a PNG row and shares its content URI, with
     * the text, through a chooser; any exception is only logged.
     */
    public void share(final String text, final String filepath) {
        try {
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.DATA, filepath);

            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(intent, "Share"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the file through a FileProvider whose authority is the package name. getUriForFile
     * throws IllegalArgumentException when no path set up for that provider covers the file, and
     * that exception is not caught here.
     */
    public void share(float x, float y, float dx, float dy, final String text, final String filepath) {
        File file = new File(filepath);

        Uri uri = FileProvider.getUriForFile(this, getPackageName(), file);

        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
        builder.setSubject(getString(R.string.app_name));
        builder.setType("*/*");
        builder.setText(text);
        builder.setStream(uri);
        builder.startChooser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1001 with no result data, ERROR is sent to native code with no
        // receipt. With data, nothing is reported here. Every other request goes to the SDK
        // manager.
        if (requestCode == 1001) {
            if (data == null) {
                mGLView.queueEvent(new Runnable() {
                    public void run() {
                        onIapBuy(BillingClient.BillingResponseCode.ERROR, null, null);
                    }
                });
            }
        } else {
            mSdk.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the handle at once while the dialog is built on the UI thread and stored there.
     * Buttons map to positive, negative and neutral and report indexes 0, 1 and 2 on the GL
     * thread. With one button BACK reports 0; with two the second key listener replaces the first
     * and reports 1; with three the listener is removed, so BACK does nothing. An empty array
     * builds a dialog with no buttons.
     */
    public int newAlert(final String title, final String[] buttons) {
        final int handle = gLastAlertHandle.incrementAndGet();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyActivity.this);
                builder.setTitle(title);
                if (buttons.length > 0) {
                    builder.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mGLView.queueEvent(new Runnable() {
                                public void run() {
                                    onAlertClick(handle, 0);
                                }
                            });
                        }
                    });
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keycode, KeyEvent keyEvent) {
                            // Only the key release counts, so one press reports once. The dialog
                            // is dismissed here because setCancelable(false) stops BACK from
                            // closing it by itself.
                            if (keyEvent.getAction() == KeyEvent.ACTION_UP && keycode == KeyEvent.KEYCODE_BACK) {
                                dialogInterface.dismiss();
                                mGLView.queueEvent(new Runnable() {
                                    public void run() {
                                        onAlertClick(handle, 0);
                                    }
                                });
                                return true;
                            }
                            return false;
                        }
                    });
                }
                if (buttons.length > 1) {
                    builder.setNegativeButton(buttons[1], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mGLView.queueEvent(new Runnable() {
                                public void run() {
                                    onAlertClick(handle, 1);
                                }
                            });
                        }
                    });
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keycode, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_UP && keycode == KeyEvent.KEYCODE_BACK) {
                                dialogInterface.dismiss();
                                mGLView.queueEvent(new Runnable() {
                                    public void run() {
                                        onAlertClick(handle, 1);
                                    }
                                });
                                return true;
                            }
                            return false;
                        }
                    });
                }
                if (buttons.length > 2) {
                    builder.setNeutralButton(buttons[2], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mGLView.queueEvent(new Runnable() {
                                public void run() {
                                    onAlertClick(handle, 2);
                                }
                            });
                        }
                    });
                    builder.setOnKeyListener(null);
                }
                // Not cancelable, so touching outside the dialog or pressing BACK cannot close it
                // without a report.
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                gAlertMap.put(handle, alertDialog);

                Log.d("alert", "Alert " + handle + " created");
            }
        });

        return handle;
    }

    /**
     * duration is in seconds, so 0.2 vibrates for 200 ms.
     */
    public void vibrate(final float duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate((long)(duration * 1000.0f));
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////////

    public int newToolbar() {
        // Adds a grey toolbar across the full width, 168 px tall, at the top of the overlay, and
        // makes it the support action bar with its title hidden; each new toolbar replaces the
        // previous one as the action bar.
        final int handle = gLastViewHandle.incrementAndGet();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toolbar toolbar = new Toolbar(MyActivity.this);
                toolbar.setBackgroundColor(Color.parseColor("#DDDDDD"));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 168);
                params.leftMargin = 0;
                params.topMargin = 0;
                params.alignWithParent = true;
                toolbar.setLayoutParams(params);
                getParentView().addView(toolbar, params);

                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayShowTitleEnabled(false);

                gViewMap.put(handle, toolbar);
            }
        });

        return handle;
    }

    /**
     * Same as newToolbar, but with the given size placed by margins x and y.
     */
    public int newToolbar(final int x, final int y, final int width, int frameHeight, final int height) {
        final int handle = gLastViewHandle.incrementAndGet();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toolbar toolbar = new Toolbar(MyActivity.this);
                toolbar.setBackgroundColor(Color.parseColor("#DDDDDD"));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.leftMargin = x;
                params.topMargin = y;
                params.alignWithParent = true;
                toolbar.setLayoutParams(params);
                getParentView().addView(toolbar, params);

                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayShowTitleEnabled(false);

                gViewMap.put(handle, toolbar);
            }
        });

        return handle;
    }

    /**
     * Uses an asset image as the background and places the toolbar by translation, the same way
     * setViewFrame moves toolbars; a missing image gives a drawable with no bitmap.
     */
    public int newToolbar(final int x, final int y, final int width, int frameHeight, final int height, final String filepath) {
        final int handle = gLastViewHandle.incrementAndGet();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toolbar toolbar = new Toolbar(MyActivity.this);
                toolbar.setBackgroundDrawable(new BitmapDrawable(newBitmap(filepath)));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                toolbar.setX(x);
                toolbar.setY(y);
                params.alignWithParent = true;
                toolbar.setLayoutParams(params);
                getParentView().addView(toolbar, params);

                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayShowTitleEnabled(false);

                gViewMap.put(handle, toolbar);
            }
        });

        return handle;
    }

    /**
     * Creates a Button, or an ImageButton when image is true, sized to its content. It is aligned
     * to the top-left of parent when parent names a registered view, and of the overlay otherwise.
     * It starts INVISIBLE and stays hidden until setViewFrame or setViewVisible shows it; each
     * click is reported with the button's handle on the GL thread.
     */
    int newButton(final int parent, final boolean image) {
        final int handle = gLastViewHandle.incrementAndGet();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View view = image ? new ImageButton(MyActivity.this) : new Button(MyActivity.this);

                RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                parameters.leftMargin = 0;
                parameters.topMargin = 0;

                if (parent > 0 && gViewMap.containsKey(parent)) {
                    View p = gViewMap.get(parent);
                    // RelativeLayout rules refer to ids, so a parent without one is given a
                    // generated id first.
                    if (p.getId() == View.NO_ID) {
                        p.setId(generateViewId());
                    }
                    parameters.addRule(RelativeLayout.ALIGN_LEFT, p.getId());
                    parameters.addRule(RelativeLayout.ALIGN_TOP, p.getId());
                }
                else {
                    parameters.alignWithParent = true;
                }
                view.setLayoutParams(parameters);
                getParentView().addView(view, parameters);
                gViewMap.put(handle, view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mGLView.queueEvent(new Runnable() {
                            public void run() {
                                onButtonClick(handle);
                            }
                        });
                    }
                });
                view.setVisibility(View.INVISIBLE);
            }
        });

        return handle;
    }

    /**
     * White TextView. A known font handle supplies the painter's typeface and its size, applied in
     * setTextSize's default sp unit. Placement follows the same parent rule as newButton, but the
     * label is visible at once.
     */
    int newLabel(final int parent, final int font) {
        final int handle = gLastViewHandle.incrementAndGet();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final TextView textView = new TextView(MyActivity.this);
                textView.setTextColor(Color.WHITE);

                if (mFontHandles.containsKey(font)) {
                    TextPainter painter = mFontHandles.get(font);
                    textView.setTextSize(painter.getSize());
                    textView.setTypeface(painter.getTypeface());
                }

                RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                parameters.leftMargin = 0;
                parameters.topMargin = 0;

                if (parent > 0 && gViewMap.containsKey(parent)) {
                    View view = gViewMap.get(parent);
                    if (view.getId() == View.NO_ID) {
                        view.setId(generateViewId());
                    }
                    parameters.addRule(RelativeLayout.ALIGN_LEFT, view.getId());
                    parameters.addRule(RelativeLayout.ALIGN_TOP, view.getId());
                }
                else {
                    parameters.alignWithParent = true;
                }
                textView.setLayoutParams(parameters);
                getParentView().addView(textView, parameters);
                gViewMap.put(handle, textView);
            }
        });

        return handle;
    }

    /**
     * Builds a web view with JavaScript and DOM storage on and the renderer offsets added to its
     * margins, so x 10 with offsetX 40 gives leftMargin 50. It starts invisible, with a black
     * cover child that CustomWebViewClient removes when a page finishes.
     */
    int newWebView(final int x, final int y, final int width, final int height, final int backgroundRed, final int backgroundGreen, final int backgroundBlue) {
        final int handle = gLastViewHandle.incrementAndGet();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(MyActivity.this);
                final CustomWebViewClient client = new CustomWebViewClient();
                gCustomWebViewClientMap.put(handle, client);
                webView.setWebViewClient(client);
                webView.setBackgroundColor(Color.rgb(backgroundRed, backgroundGreen, backgroundBlue));

                webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                // evaluateJavascript exists only from API 19, so on API 17 and 18 one shared
                // bridge object is exposed to page scripts as Result, which returns values through
                // capture.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // Attach JS result interface
                    if (gJSResult == null) {
                        gJSResult = new JsResultBridge();
                    }
                    webView.addJavascriptInterface(gJSResult, "Result");
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.leftMargin = x + GameRenderer.offsetX;
                params.topMargin = y + GameRenderer.offsetY;
                params.alignWithParent = true;
                webView.setLayoutParams(params);
                getParentView().addView(webView, params);

                webView.setVisibility(View.INVISIBLE);

                // black cover shown until the first page has finished loading
                View cover = new View(MyActivity.this);
                cover.setLayoutParams(params);
                cover.setBackgroundColor(Color.BLACK);
                webView.addView(cover);

                gViewMap.put(handle, webView);
            }
        });

        return handle;
    }

    /**
     * Reports page loads to native code. hasError blocks the success report after a main-frame
     * error until setWebViewUrl or webViewReload clears it.
     */
    class CustomWebViewClient extends WebViewClient {

        private boolean hasError = false;

        public CustomWebViewClient(){}

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

            // Child 0 is the black cover from newWebView while it is still there; it is removed on
            // the first finished page.
            if (view.getChildCount() > 0) {
                view.removeViewAt(0);
            }
            // Deleted views are no longer in gViewMap and produce no callback.
            if (!hasError && gViewMap.containsValue(view)) {
                final int handle = handleForView(view);
                if (handle > 0) {
                    mGLView.queueEvent(new Runnable() {
                        public void run() {
                            onWebViewResult(handle, url, false);
                        }
                    });
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // The framework's default for this overload passes main-frame errors on to the
            // deprecated overload, which therefore returns early from API 23, so each error is
            // reported once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }

            // Only main-frame failures count, so a failing image or script inside the page is
            // ignored; the reported URL is lower-cased.
            if (request.isForMainFrame()) {
                hasError = true;
                final String url = request.getUrl().toString().toLowerCase();
                if (gViewMap.containsValue(view)) {
                    final int handle = handleForView(view);
                    if (handle > 0) {
                        mGLView.queueEvent(new Runnable() {
                            public void run() {
                                onWebViewResult(handle, url, true);
                            }
                        });
                    }
                }
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }

            hasError = true;
            if (gViewMap.containsValue(view)) {
                final int handle = handleForView(view);
                if (handle > 0) {
                    mGLView.queueEvent(new Runnable() {
                        public void run() {
                            onWebViewResult(handle, failingUrl, true);
                        }
                    });
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Only registered views are filtered by native code; any other view keeps the default
            // loading behaviour.
            if (gViewMap.containsValue(view)) {
                final int handle = handleForView(view);
                if (handle > 0) {
                    FutureTask<Boolean> result = new FutureTask<>(new Callable<Boolean>() {
                        public Boolean call() throws Exception {
                            return onWebViewFilter(handle, url);
                        }
                    });
                    // The UI thread waits until the GL thread runs the filter and returns its
                    // result, for at most a second: the GL thread may itself be waiting for the UI
                    // thread in a synchronous getter.
                    mGLView.queueEvent(result);

                    try {
                        return result.get(1, TimeUnit.SECONDS);
                    } catch (InterruptedException | ExecutionException | TimeoutException e) {
                        e.printStackTrace();
                    }
                    // If the filter throws, or the wait is interrupted or runs out, the load is
                    // blocked.
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so capture forwards each
     * result to the GL thread, as the evaluateJavascript path does.
     */
    class JsResultBridge {

        @JavascriptInterface
        public void capture(final int handle, final int id, final String data) {
            mGLView.queueEvent(new Runnable() {
                public void run() {
                    onWebViewEvalResult(handle, data, id);
                }
            });
        }
    }
}
