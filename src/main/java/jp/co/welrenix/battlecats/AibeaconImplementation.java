/*
 * Answers device capability questions about Bluetooth, Wi-Fi and network location for native code.
 * It also reports location-provider changes and permission outcomes back through native methods.
 * The Wi-Fi and location managers are fetched lazily and cached. The first fetch of either also
 * stores the activity and GL view that onRequestPermissionsResult later reads, so that handler
 * relies on one of those fetches having run. Location updates start right away on the UI thread
 * when the permission is already held, or from the result handler once request code 1000 is
 * granted. Permission errors reach native code through queueEvent, so they run on the GL thread.
 */
package jp.co.welrenix.battlecats;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class AibeaconImplementation implements GameSdk {
    private WifiManager wifiManager;
    private LocationManager locationManager;
    private BluetoothAdapter bluetoothAdapter;
    @Override
    public void start(Activity activity, GLSurfaceView glView) {

    }
    /**
     * Cached after the first call, but it stays null on devices without Bluetooth, so callers go
     * through isBluetoothSupported before touching the adapter.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        // Null stands for not yet fetched, so on a device with no adapter the lookup is repeated
        // on every call.
        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return this.bluetoothAdapter;
    }
    private LocationManager getLocationManager(final Activity activity, GLSurfaceView glView) {
        // The block runs once. After the manager is cached, later calls return it without checking
        // the permission or registering updates again.
        if (this.locationManager == null) {
            this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            this.activity = activity;
            this.glView = glView;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The request with code 1000 is made only when no rationale is due. Either way the
                // method returns without registering updates and leaves that to
                // onRequestPermissionsResult.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
                }
                return this.locationManager;
            }
            // Registration is posted to the UI thread, and the permission is checked again because
            // the runnable runs later. The network provider is asked for updates no more often
            // than every 5000 ms and 5 m of movement.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, locationListener);
                    }
                }
            });
        }
        return this.locationManager;
    }
    private WifiManager getWifiManager(final Activity activity, GLSurfaceView glView) {
        if (this.wifiManager == null) {
            // The manager comes from the application context. A missing ACCESS_WIFI_STATE is
            // requested with code 3001, which onRequestPermissionsResult has no case for, and the
            // manager is returned either way.
            this.wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            this.activity = activity;
            this.glView = glView;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_WIFI_STATE}, 3001);
                return this.wifiManager;
            }
        }
        return this.wifiManager;
    }
    @Override
    public boolean isWifiSupported(Activity activity, GLSurfaceView glView) {
        // The first call also caches the manager, stores the activity and view, and may request
        // the Wi-Fi permission.
        return getWifiManager(activity, glView) != null;
    }
    @Override
    public boolean hasLocationPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
    // True when a Bluetooth adapter exists and is switched on.
    @Override
    public boolean isBluetoothEnabled() {
        // isBluetoothSupported comes first so isEnabled is never called on a null adapter.
        return isBluetoothSupported() && getBluetoothAdapter().isEnabled();
    }
    @Override
    public boolean isLocationEnabled(Activity activity, GLSurfaceView glView) {
        // Within one evaluation the second getLocationManager call just returns the cached
        // manager. Only a first-ever call can request permission or start updates.
        return getLocationManager(activity, glView) != null && getLocationManager(activity, glView).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    @Override
    public boolean isBluetoothSupported() {
        return getBluetoothAdapter() != null;
    }
    @Override
    public boolean isSupported() {
        // Below API 18 this is false. From API 18 to 22 it is true without checking for an
        // adapter, and from API 23 an adapter is required. So a device on API 21 without Bluetooth
        // gets true, and one on API 26 gets false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return isBluetoothSupported();
            }
            return true;
        }
        return false;
    }
    @Override
    public boolean hasWifiPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
    }
    @Override
    public void setRemoteNotificationSenderId(Activity activity, final String senderId) {

    }
    @Override
    public boolean isWifiEnabled(Activity activity, GLSurfaceView glView) {
        return isWifiSupported(activity, glView) && getWifiManager(activity, glView).isWifiEnabled();
    }
    @Override
    public void init(Activity activity, GLSurfaceView glView, String appKey, String appId, String clientKey) {

    }
    @Override
    public void stop(Activity activity) {

    }
    /**
     * Set by the first getLocationManager or getWifiManager call and read by
     * onRequestPermissionsResult; null until then.
     */
    private Activity activity;
    private GLSurfaceView glView;
    /**
     * Only provider enable and disable events are passed on, and they call native code directly
     * rather than through queueEvent. Location fixes and status changes are ignored.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }
        @Override
        public void onProviderDisabled(String provider) {
            onLocationEnabledChanged(false);
        }
        @Override
        public void onProviderEnabled(String provider) {
            onLocationEnabledChanged(true);
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The outcome rests on checkSelfPermission, not on grantResults. Code 1001 checks the same
        // permission and also reports when Bluetooth is off. Any other code, 3001 included, is
        // ignored.
        switch (requestCode) {
            case 1000:
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, locationListener);
                } else {
                    this.glView.queueEvent(new Runnable() {
                        public void run() {
                            onAibeaconError("location unauthorized");
                        }
                    });
                }
                break;
            case 1001:
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (!isBluetoothEnabled()) {
                        this.glView.queueEvent(new Runnable() {
                            public void run() {
                                onAibeaconError("bluetooth disabled");
                            }
                        });
                    }
                } else {
                    this.glView.queueEvent(new Runnable() {
                        public void run() {
                            onAibeaconError("location unauthorized");
                        }
                    });
                }
                break;
        }
    }
    public native void onAibeaconError(String message);
    public native void onLocationEnabledChanged(boolean enabled);
}
