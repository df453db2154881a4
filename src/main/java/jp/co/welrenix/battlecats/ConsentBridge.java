/*
 * Declares the consent operations the game calls: consent, COPPA and GDPR flags for itself and its
 * mediation, showing a named placement, setup with a form URL, an availability check and pause and
 * resume hooks.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.opengl.GLSurfaceView;

/**
 * consent機能を扱うインターフェースです
 */
public interface ConsentBridge {

    void setConsent(boolean consent);
    void setCOPPA(boolean enabled);
    void setMediationCOPPA(boolean enabled);
    void show(String placementName);

    void setMediationGDPR(boolean enabled);

    void init(Activity activity, GLSurfaceView layout, String formUrl);

    boolean isAvailable();

    void onPause(Activity activity);
    void onResume(Activity activity);
}
