/*
 * Creates one implementation for each integration interface when constructed and hands them out
 * through package-visible accessors. Its public lifecycle methods forward Activity events to those
 * that take them: onCreate to adjust() and smartbeat(), onPause and onResume to smartbeat() and
 * ironsource(), onStart, onStop and setView to tapjoy(), and onActivityResult to googleplay(). The
 * owner must call these from the matching lifecycle points for the integrations to see them.
 */
package jp.co.welrenix.battlecats;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

public class SdkManager {
    /**
     * The fields are not final and are visible in the package, so another implementation can be
     * assigned before the lifecycle methods run.
     */
    AnalyticsApi gAdjust = new AnalyticsImplementation();
    AdBannerApi gAdmob = new AdBannerImplementation();
    GameSdk gAibeacon = new AibeaconImplementation();
    PlatformBridge gGooglePlay = new GooglePlayImplementation();
    CrashUserIdSetter gFirebaseSdk = new FirebaseUserIdSetter();
    /**
     * Holds NoOpSmartBeat, so the smartbeat() calls in onCreate, onPause and onResume have no
     * effect.
     */
    SmartBeatSdk gSmartBeat = new NoOpSmartBeat();
    TapjoyApi gTapjoy = new TapjoyImplementation();
    UserIdSetter gDeploygate = new NoOpUserIdSetter();
    ConsentBridge gIronSourceSdk = new IronSourceImplementation();

    AnalyticsApi adjust(){
        return gAdjust;
    }

    AdBannerApi admob(){
        return gAdmob;
    }

    GameSdk aibeacon() {
        return gAibeacon;
    }

    UserIdSetter deploygate() {
        return gDeploygate;
    }

    CrashUserIdSetter firebase() {
        return gFirebaseSdk;
    }

    PlatformBridge googleplay(){
        return gGooglePlay;
    }

    ConsentBridge ironsource(){
        return gIronSourceSdk;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        googleplay().onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate(Activity activity) {
        // adjust() is initialized before smartbeat() receives onCreate.
        adjust().initialize(activity);
        smartbeat().onCreate(activity);
    }

    public void onPause(Activity activity) {
        this.smartbeat().onPause(activity);
        this.ironsource().onPause(activity);
    }

    public void onResume(Activity activity) {
        this.smartbeat().onResume(activity);
        this.ironsource().onResume(activity);
    }

    public void onStart(Activity activity) {
        this.tapjoy().onStart(activity);
    }

    public void onStop(Activity activity) {
        this.tapjoy().onStop(activity);
    }

    public void setView(GLSurfaceView glView) {
        tapjoy().setView(glView);
    }

    SmartBeatSdk smartbeat() {
        return gSmartBeat;
    }

    TapjoyApi tapjoy() {
        return gTapjoy;
    }
}
