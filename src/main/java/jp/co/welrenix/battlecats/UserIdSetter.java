package jp.co.welrenix.battlecats;

import android.app.Activity;

/**
 * UserIdの登録を行うインターフェース
 */
public interface UserIdSetter {
    /**
     * User Idの登録を行う関数
     * @param activity アクティビティです
     * @param userId userIdを渡します
     */
    void setUserId(Activity activity, String userId);
}
