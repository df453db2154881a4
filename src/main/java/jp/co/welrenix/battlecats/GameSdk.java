/*
 * Declares the calls the game makes to an SDK bound to an activity and a GL surface view: setup
 * with three key strings, start and stop, permission results, and checks of Wi-Fi, Bluetooth and
 * location support, state and permission.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public interface GameSdk {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    boolean isBluetoothEnabled();
    void stop(Activity activity);
    boolean isWifiSupported(Activity activity, GLSurfaceView view);

    boolean isSupported();
    boolean isBluetoothSupported();
    boolean hasLocationPermission(Activity activity);
    boolean hasWifiPermission(Activity activity);

    void init(Activity activity, GLSurfaceView view, String appKey, String appId, String clientKey);

    void start(Activity activity, GLSurfaceView view);
    boolean isLocationEnabled(Activity activity, GLSurfaceView view);
    boolean isWifiEnabled(Activity activity, GLSurfaceView view);
    void setRemoteNotificationSenderId(Activity activity, String senderId);
}
