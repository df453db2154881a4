/*
 * UserIdSetter that accepts any activity and user id and does nothing.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;

/**
 * UserIdの設定をしないクラスです。
 */
public class NoOpUserIdSetter implements UserIdSetter {
    @Override
    public void setUserId(Activity activity, String userId) {
    }
}
