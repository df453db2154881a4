package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

public interface PlatformBridge {
    void setUserId(Activity activity, String accessToken);
    void attachView(Activity activity, GLSurfaceView layout, boolean isMyActivity);
    boolean isReady(Activity activity);

    /**
     * 再開
     */
    void onResume(Activity activity);

    /**
     * 停止
     */
    void onPause(Activity activity);

    /**
     * data may be null, as with Activity.onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
