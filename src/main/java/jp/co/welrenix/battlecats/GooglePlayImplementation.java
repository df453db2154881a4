package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

/**
 * Every method does nothing and isSignedIn always returns false, so the player is never signed
 * in.
 */
public class GooglePlayImplementation implements PlatformBridge {
    @Override
    public void signIn(Activity activity, GLSurfaceView glView, boolean silent) {

    }
    @Override
    public boolean isSignedIn(Activity activity) {
        return false;
    }
    @Override
    public void showAchievements(Activity activity) {

    }
    @Override
    public void signOut(Activity activity) {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    @Override
    public void unlockAchievement(Activity activity, String id) {

    }
}
