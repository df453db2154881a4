/*
 * Calls the activity's wrappers for ads, rewarded video, offers, attribution, crash reporting,
 * beacons and install referrers under Robolectric. It checks what reaches the game, the view tree
 * or the SDK objects. Where an SDK cannot start here, the test checks the answer the game gets and
 * that the remaining calls run without throwing. Beacon checks walk permission results by request
 * codes 1000 and 1001. A custom IronSource shadow covers an SDK that reports availability during
 * init.
 */
package jp.co.welrenix.battlecats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;

import jp.co.welrenix.nativegame.NativeGame;
import tracking.install.receiver.InstallReceiver;

/**
 * The ad, analytics and platform SDKs, beacon device state and the install
 * referrer.
 */
public class SdkTest extends StartedGame {

    /**
     * Searches the view tree depth-first and returns the first AdView, or null when none is
     * attached.
     */
    private static AdView findAdView(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = findAdView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void admobBanner() {
        activity.admobInit("ca-app-pub-0000000000000000/0000000000");
        View content = activity.findViewById(android.R.id.content);
        // admobInit alone adds no banner; admobShow does.
        assertNull(findAdView(content));

        activity.admobShow(0.5f, true);
        AdView banner = findAdView(content);
        assertEquals("ca-app-pub-0000000000000000/0000000000", banner.getAdUnitId());
        // The banner's scale is the value passed to admobShow.
        assertEquals(0.5f, banner.getScaleX(), 0.0f);
        float x = banner.getX();

        activity.admobHide();
        assertNull(findAdView(content));
        activity.admobShow(2.0f, true, 30, 0);
        // A scale of 2.0 is shown as 1.0, and with the arguments 30 and 0 the banner sits further
        // right than before.
        assertEquals(1.0f, findAdView(content).getScaleX(), 0.0f);
        assertTrue(findAdView(content).getX() > x);
    }

    @Test
    public void ironSourceRewardedVideo() {
        NativeGame.clear();
        activity.ironsourceSetConsent(true);
        activity.ironsourceSetCOPPA(false);
        activity.ironsourceSetMediationCOPPA(false);
        activity.ironsourceSetMediationGDPR(true);
        activity.ironsourceInit("app-key");
        // Init alone already tells the game that no video is available.
        assertEquals("[onIronSourceRewardedVideoAvailabilityChanged(false)]", told().toString());
        assertFalse(activity.ironsourceIsAvailable());
        // With nothing available, nothing is shown.
        activity.ironsourceShow("Home");
        // Still one call, because ironsourceShow sends nothing when no video is available.
        assertEquals(1, told().size());
    }

    /**
     * An SDK that tells its listener of availability while init runs.
     */
    @Implements(IronSource.class)
    public static class ShadowIronSourceTellingInInit {
        /**
         * Static because the shadow's methods are static. init calls back whichever listener was
         * set last, so this works only if the activity sets its listener before calling init.
         */
        private static RewardedVideoListener listener;

        @Implementation
        protected static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
            listener = rewardedVideoListener;
        }

        @Implementation
        protected static void init(Activity activity, String appKey) {
            // Calling back synchronously, inside init, is the case under test.
            listener.onRewardedVideoAvailabilityChanged(true);
        }
    }

    @Test
    @Config(shadows = ShadowIronSourceTellingInInit.class, instrumentedPackages = "com.ironsource.mediationsdk")
    public void ironSourceAvailabilityToldDuringInitReachesTheGame() {
        NativeGame.clear();
        activity.ironsourceInit("app-key");
        // The true reported inside init reaches the game, so the activity is already listening
        // before init returns.
        assertEquals("[onIronSourceRewardedVideoAvailabilityChanged(true)]", told().toString());
    }

    @Test
    public void tapjoy() {
        activity.tapjoyConnect("sdk-key");
        // Connecting fails here and is answered as onTapjoyConnect(false).
        assertEquals(Arrays.asList(false), Arrays.asList(last("onTapjoyConnect")));
        // initialize's own view carries the result, without a setView first.
        new TapjoyImplementation().initialize(activity, activity.getGLView(), "sdk-key");
        // A second connect result, this one from initialize, makes two.
        assertEquals(2, told("onTapjoyConnect").size());
        assertFalse(activity.tapjoyIsConnected());

        activity.tapjoyGetCurrencyBalance();
        // Without a connection, both balance and spend still answer, each with amount 0.
        assertEquals(Arrays.asList("", 0), Arrays.asList(last("onTapjoyGetCurrencyBalance")));
        activity.tapjoySpendCurrency(10);
        assertEquals(Arrays.asList("", 0), Arrays.asList(last("onTapjoySpendCurrency")));

        // Placements are requested only once connected.
        activity.tapjoyRequestPlacement("offerwall", 5.0);
        // No request was made, so not even a failure is reported.
        assertTrue(told("onTapjoyPlacementRequestFailure").isEmpty());
        assertFalse(activity.tapjoyIsPlacementAvailable("offerwall"));
        assertFalse(activity.tapjoyIsPlacementReady("offerwall"));
        assertFalse(activity.tapjoyShowPlacement("offerwall"));
        activity.tapjoyResetPlacement("offerwall");

        // These calls are checked only for running without a connection.
        activity.tapjoySetUserLevel(3);
        activity.tapjoySetUserConsent(true);
        activity.tapjoyBelowConsentAge(false);
        activity.tapjoySetDebugEnabled(false);
        activity.tapjoySetGCMSender();
        activity.tapjoyTrackPurchase("gem_pack", "JPY", "120", "order-1");
        activity.tapjoyTrackEvent("shop", "open", "tab", "gems", "count", 1L, "page", 2L);
    }

    @Test
    public void adjustAnalytics() {
        activity.adjustInit("engine1.0", "sandbox");
        // The app token is the placeholder that the code keeps, and Adjust itself refuses it.
        assertTrue(ShadowLog.getLogsForTag("Adjust").toString().contains("Malformed App Token 'YOUR_APP_TOKEN'"));
        // After refusing the token, Adjust never creates its activity handler. The tracking calls
        // and the pause and resume below must therefore cope with an SDK that never started.
        assertNull(ReflectionHelpers.getField(Adjust.getDefaultInstance(), "activityHandler"));

        activity.adjustTrackEvent("abc123", 1.99, "USD", "order-1");
        activity.adjustTrackEvent("abc123");
        controller.pause().resume();
    }

    @Test
    public void userIds() {
        activity.firebaseCrashlyticsSetUserId("player-1");
        // The id lands in Crashlytics' own userId field.
        assertEquals("player-1", ReflectionHelpers.getField(FirebaseCrashlytics.getInstance(), "userId"));

        // The remaining calls must only not throw, and sign-in does not complete here.
        activity.smartbeatSetUserId("player-1");
        activity.smartbeatLeaveBreadcrumb("title");
        activity.smartbeatLeaveBreadcrumbWithMetas("shop", new HashMap<>());
        activity.deploygateLaunch("key");
        activity.googleplaySignIn(true);
        activity.googleplayUnlockAchievement("first");
        activity.googleplayShowAchievements();
        activity.googleplaySignOut();
        assertFalse(activity.googleplayIsSignedIn());
    }

    @Test
    public void beaconDeviceState() {
        assertTrue(activity.aibeaconSupported());
        assertTrue(activity.isBluetoothSupported());
        assertFalse(activity.isBluetoothEnabled());
        assertTrue(activity.isWifiSupported());
        assertFalse(activity.hasLocationPermission());

        // Asking for location asks for the permission; a refusal reaches the game.
        activity.isLocationEnabled();
        // Asking whether location is on, without permission, requests the permission with code
        // 1000.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1000, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial under code 1000 is reported as location unauthorized.
        assertEquals("location unauthorized", last("onAibeaconError")[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(activity.hasLocationPermission());
        activity.onRequestPermissionsResult(1001, new String[0], new int[0]);
        // With permission granted, result code 1001 leads on to Bluetooth, which is off here.
        assertEquals("bluetooth disabled", last("onAibeaconError")[0]);

        activity.onRequestPermissionsResult(1000, new String[0], new int[0]);
        shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // After the granted 1000 result, the activity follows the network provider and tells the
        // game each change in order.
        assertEquals("[onLocationEnabledChanged(false), onLocationEnabledChanged(true)]", told("onLocationEnabledChanged").toString());
    }

    @Test
    public void installReferrerBroadcast() {
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
                .putExtra("referrer", "utm_source=test"));
        settle();
        // One broadcast reaches both receivers, and each keeps the referrer string.
        assertEquals("utm_source=test", ReflectionHelpers.getStaticField(InstallReceiver.class, "referrer"));
        assertEquals("utm_source=test", ReflectionHelpers.getStaticField(CampaignTrackingReceiver.class, "referrer"));
    }
}
