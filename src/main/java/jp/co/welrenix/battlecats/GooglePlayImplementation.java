package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

/**
 * Every method does nothing and isReady always returns false, so this platform never reports
 * ready.
 */
public class GooglePlayImplementation implements PlatformBridge {
    @Override
    public void attachView(Activity activity, GLSurfaceView glView, boolean isTablet) {

    }
    @Override
    public boolean isReady(Activity activity) {
        return false;
    }
    @Override
    public void onResume(Activity activity) {

    }
    @Override
    public void onPause(Activity activity) {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    @Override
    public void setUserId(Activity activity, String userId) {

    }
}
