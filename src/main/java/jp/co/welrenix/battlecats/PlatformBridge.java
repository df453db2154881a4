/*
 * Declares the platform game-service calls: signing in (optionally silently) and out, checking
 * sign-in status, unlocking and showing achievements, and forwarding activity results.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

public interface PlatformBridge {
    void unlockAchievement(Activity activity, String id);
    void signIn(Activity activity, GLSurfaceView glView, boolean silent);
    boolean isSignedIn(Activity activity);

    void showAchievements(Activity activity);

    void signOut(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
