package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public interface GameSdk {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    boolean pauseSdk();
    void resumeSdk(Activity activity);
    boolean initSdk(Activity activity, GLSurfaceView view);

    boolean isInitialized();
    boolean isRunning();
    boolean isSupported(Activity activity);
    boolean isAvailable(Activity activity);

    void startSession(Activity activity, GLSurfaceView view, String host, String userId, String sessionId);

    void setupView(Activity activity, GLSurfaceView view);
    boolean resumeRendering(Activity activity, GLSurfaceView view);
    boolean showAd(Activity activity, GLSurfaceView view);
    void sendEvent(Activity activity, String what);
}
