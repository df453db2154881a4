/*
 * Drives the activity and its GL renderer through start, pause, resume and destroy, surface sizes,
 * touches, keys and launch intents. It checks which native calls reach the game and in what order.
 * Tests call the renderer's surface callbacks through gl themselves, so they choose when the
 * surface is created, sized and drawn. The first usable size fixes the canvas, and later sizes
 * only move its viewport.
 */
package jp.co.welrenix.battlecats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import jp.co.welrenix.nativegame.NativeGame;

/**
 * Start and lifecycle, the GL surface, input and intents.
 */
public class HostTest extends StartedGame {

    @Test
    public void startAndLifecycle() {
        // Starting the activity sends only these two calls; graphics calls wait for the surface.
        assertEquals(Arrays.asList("sysInit(\"MyActivity\")", "fsInit(true)"), told());
        gl.surfaceCreated();
        gl.surfaceChanged(1920, 1080);
        NativeGame.clear();

        controller.pause().stop();
        assertEquals(Arrays.asList("focus(false)", "visible(false)"), told());
        NativeGame.clear();
        controller.restart().resume();
        gl.surfaceChanged(1920, 1080);
        // Resuming reports the resize first, then visibility, then focus.
        assertEquals(Arrays.asList("gfxResize(0, 0, 1920, 1080)", "visible(true)", "focus(true)"), told());

        NativeGame.clear();
        controller.pause().stop();
        settle();
        // Destroying ends the GL thread, and quit() calls kill() on the main thread.
        controller.destroy();
        // kill follows the pause calls, and the static MyActivity.mInit flag ends false.
        assertEquals("[focus(false), visible(false), kill()]", NativeGame.calls().toString());
        assertFalse(MyActivity.mInit);
    }

    @Test
    public void glSurface() {
        gl.surfaceCreated();
        gl.surfaceChanged(2340, 1080);
        gl.drawFrame();
        // A first size of 2340 by 1080 is wider than 4:3, so the canvas is the whole surface and
        // the viewport starts at 0, 0.
        assertEquals(Arrays.asList("sysInit(\"MyActivity\")", "fsInit(true)", "gfxInit()", "gfxResize(0, 0, 2340, 1080)",
                "appInit()", "focus(true)", "appUpdateDraw()"), told());
        assertFalse(activity.isTablet());

        // A later size keeps the canvas's aspect ratio, centred.
        NativeGame.clear();
        gl.surfaceChanged(1280, 1080);
        // The canvas keeps its 2340:1080 shape. At width 1280 its height is 1280 * 1080 / 2340 =
        // 590 after truncation, and (1080 - 590) / 2 = 245 centres it.
        assertEquals(Arrays.asList("gfxResize(0, 245, 1280, 590)"), told());
        assertEquals(245, activity.getWindowOffsetY());
        assertEquals(1.0f, activity.getWindowScale(), 0.0f);
        assertEquals(0, activity.getSafeInsetLeft());
    }

    @Test
    public void rendererSizesTheCanvasOnceAndLetterboxesLaterSizes() {
        // Sizes of 0 are skipped; a first size narrower than 4:3 gets a 4:3 canvas, centred.
        gl.surfaceChanged(0, 0);
        gl.surfaceChanged(1001, 1000);
        // From 1001 by 1000 the canvas comes out 1000 by 750, which is 4:3, and the device counts
        // as a tablet.
        assertEquals(1000, GameRenderer.canvasWidth);
        assertEquals(750, GameRenderer.canvasHeight);
        assertTrue(activity.isTablet());
        // Wider than the canvas: pillarboxed at full height.
        gl.surfaceChanged(2000, 750);
        // In the first viewport, y = (1000 - 750) / 2 = 125; in the 2000 by 750 surface, x = (2000
        // - 1000) / 2 = 500.
        assertEquals(Arrays.asList("gfxResize(0, 125, 1000, 750)", "gfxResize(500, 0, 1000, 750)"), told("gfxResize"));
        // appInit runs for the first usable size only.
        assertEquals(1, NativeGame.calls("appInit").size());
    }

    @Test
    public void input() {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0);
        // Nothing reaches the game before the canvas exists.
        activity.dispatchTouchEvent(down);
        assertTrue(told("appTouch").isEmpty());

        gl.surfaceChanged(1920, 1080);
        activity.dispatchTouchEvent(down);
        // The values are the action (0 for down), the pointer id, x, y and a final 0.0.
        assertEquals(Arrays.asList("appTouch(0, 0, 400.0, 300.0, 0.0)"), told("appTouch"));

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // appKey gets the character, the key code and true for a press.
        assertEquals(Arrays.asList("a", KeyEvent.KEYCODE_A, true), Arrays.asList(last("appKey")));
        // Volume keys are left to the system.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void touchesFoldPointerActionsForEveryPointerAndDropCancel() {
        gl.surfaceChanged(1920, 1080);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i + 4;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 * (i + 1);
            coords[i].y = 50;
        }
        // Pointer index 1 is shifted into the action, so the pointer actions below name the second
        // pointer.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (int action : new int[] {MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_CANCEL}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Pointer down and pointer up are each reported for both pointers, ids 4 and 5, as actions
        // 0 and 1; the cancel sends nothing.
        assertEquals(Arrays.asList("appTouch(0, 4, 100.0, 50.0, 0.0)", "appTouch(0, 5, 200.0, 50.0, 0.0)",
                "appTouch(1, 4, 100.0, 50.0, 0.0)", "appTouch(1, 5, 200.0, 50.0, 0.0)"), told("appTouch"));
    }

    @Test
    public void intents() {
        // A VIEW intent at launch is passed on to the game as a request carrying its URI.
        MyActivity launched = Robolectric.buildActivity(MyActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?page=1"))).setup().get();
        assertEquals("game://open?page=1", last("request")[0]);

        controller.newIntent(new Intent().putExtra("com.tapjoy.PUSH_PAYLOAD", "comeback_campaign"));
        assertTrue(activity.tapjoyGetComebackPushNotifierFlag());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://next")));
        assertFalse(activity.tapjoyGetComebackPushNotifierFlag());
        assertEquals("game://next", last("request")[0]);
        // The flag belongs to each activity, and the one launched above never saw the push
        // payload.
        assertFalse(launched.tapjoyGetComebackPushNotifierFlag());
    }
}
