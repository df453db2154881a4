/*
 * Shows a single AdMob banner over the game's view and places it using GameRenderer's static
 * offsets and view height. loadBanner creates the AdView and starts its request. Both show methods
 * add the view to a full-screen FrameLayout overlay built on the first show, and hideBanner takes
 * it out again while keeping the view and overlay for reuse. Every method does its work in a
 * runnable on the UI thread, so the fields are only touched there. A show call does nothing until
 * loadBanner has created the view.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBannerImplementation implements AdBannerApi {
    /**
     * Created on the first show and added to the activity's content. It is never removed, so later
     * shows reuse the same overlay.
     */
    private FrameLayout container;
    private AdView adView;
    /**
     * Pixel size of AdSize.BANNER for this activity. It is measured once, when the container is
     * created, and reused by every later show.
     */
    private int adWidth, adHeight;

    @Override
    public void showBanner(final Activity activity, final float initialScale, final boolean bottomOfScreen) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the call when no banner has been loaded yet, or when it is already
                // attached, so repeated show calls never add the view twice.
                if (adView == null || adView.getParent() != null) {
                    return;
                }

                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
                // Gravity only anchors the view at the left; the real position comes from setX and
                // setY below.
                params.gravity = Gravity.LEFT;

                if (container == null) {
                    container = new FrameLayout(activity);
                    activity.addContentView(container, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                    adHeight = adView.getAdSize().getHeightInPixels(activity);
                    adWidth = adView.getAdSize().getWidthInPixels(activity);
                }

                adView.setLayoutParams(params);
                container.addView(adView, params);

                // The scale is capped at 1, so the banner can shrink but never grows: 1.3 becomes
                // 1.0, while 0.5 stays 0.5.
                float scale = initialScale >= 1.0f ? 1.0f : initialScale;

                float scaledWidth = adWidth * scale;
                float scaledHeight = adHeight * scale;

                // Scaling pivots on the view's centre, so the left edge is pulled back by half the
                // lost width. For a 320×50 banner at scale 0.5, x = offsetX - 80, and the visible
                // left edge lands exactly on offsetX.
                adView.setX(GameRenderer.offsetX + (scaledWidth - adWidth) * 0.5f);
                // This puts the bottom of the scaled banner at viewHeight + offsetY. With 50 px
                // height and scale 0.5, y = viewHeight + offsetY - 37.5, and the visible top is
                // 12.5 px lower, at viewHeight + offsetY - 25.
                adView.setY(GameRenderer.viewHeight + GameRenderer.offsetY - (scaledHeight - (scaledHeight - adHeight) * 0.5f));
                adView.setScaleX(scale);
                adView.setScaleY(scale);
            }
        });
    }

    @Override
    public void showBannerWithOffset(final Activity activity, final float initialScale, final boolean bottomOfScreen, final int leftPadding, final int bottomPadding) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView == null || adView.getParent() != null) {
                    return;
                }

                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.LEFT;

                if (container == null) {
                    container = new FrameLayout(activity);
                    activity.addContentView(container, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                    adHeight = adView.getAdSize().getHeightInPixels(activity);
                    adWidth = adView.getAdSize().getWidthInPixels(activity);
                }

                adView.setLayoutParams(params);
                container.addView(adView, params);

                float scale = initialScale >= 1.0f ? 1.0f : initialScale;

                float scaledWidth = adWidth * scale;
                float scaledHeight = adHeight * scale;

                // Same centring as showBanner, then moved right by leftPadding pixels.
                adView.setX(GameRenderer.offsetX + (scaledWidth - adWidth) * 0.5f + leftPadding);
                // bottomPadding is subtracted from y, so it raises the banner. With a 50 px
                // height, scale 1 and padding 20, y = viewHeight + offsetY - 70.
                adView.setY(GameRenderer.viewHeight + GameRenderer.offsetY - (scaledHeight - (scaledHeight - adHeight) * 0.5f + bottomPadding));
                adView.setScaleX(scale);
                adView.setScaleY(scale);
            }
        });
    }

    @Override
    public void loadBanner(final Activity activity, final String adMobUnitId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first load creates a view, so the unit id and ad request can't be
                // replaced by a later call.
                if (adView != null) {
                    return;
                }
                adView = new AdView(activity);
                adView.setAdUnitId(adMobUnitId);
                adView.setAdSize(AdSize.BANNER);

                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                // The request starts as soon as the view exists, so an ad may already be loaded
                // before the first show attaches it.
                adView.loadAd(adRequest);
            }
        });
    }

    @Override
    public void hideBanner(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After removal the parent is null again, so the next show call passes its guard
                // and re-adds the same AdView.
                if (adView != null && adView.getParent() != null) {
                    container.removeView(adView);
                }
            }
        });
    }
}
