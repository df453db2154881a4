/*
 * Part of the native game's stand-in (see NativeGame.java): AibeaconImplementation's natives.
 */
package jp.co.welrenix.nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.welrenix.battlecats.AibeaconImplementation;

/**
 * Each native callback here only records its call in NativeGame.
 */
@Implements(AibeaconImplementation.class)
public class ShadowAibeaconImplementation {
    @Implementation
    protected void onAibeaconError(String message) {
        NativeGame.record("onAibeaconError", message);
    }

    @Implementation
    protected void onLocationEnabledChanged(boolean enabled) {
        NativeGame.record("onLocationEnabledChanged", enabled);
    }
}
