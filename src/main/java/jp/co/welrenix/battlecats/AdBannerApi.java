/*
 * Declares the banner calls: load an ad unit by id, show it scaled, with or without pixel padding,
 * and hide it.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;

public interface AdBannerApi {
    void showBanner(Activity activity, float scale, boolean bottom);

    void showBannerWithOffset(Activity activity, float scale, boolean bottom, int leftPadding, int bottomPadding);

    void loadBanner(Activity activity, String adMobUnitId);
    void hideBanner(Activity activity);
}
