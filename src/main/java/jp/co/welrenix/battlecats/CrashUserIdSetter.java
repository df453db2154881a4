/*
 * Declares one hook that sets the user id attached to crash reports.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;

/**
 * クラッシュ報告用のUserIdを設定するインターフェースです。
 */
public interface CrashUserIdSetter {
    void setCrashlyticsUserId(Activity activity, String userId);
}
