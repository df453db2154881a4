/*
 * Sets the Firebase Crashlytics user id. The activity argument is never read, so any activity, or
 * null, may be passed.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Firebase CrashlyticsにUserIdを設定するクラスです。
 */
public class FirebaseUserIdSetter implements CrashUserIdSetter {
    @Override
    public void setCrashlyticsUserId(Activity ignored, String userId) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }
}
