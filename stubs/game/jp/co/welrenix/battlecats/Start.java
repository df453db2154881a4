/*
 * The start: runs the real MyActivity under Robolectric, its Android host here, with the native
 * game's stand-in (jp.co.welrenix.nativegame) and the GL host's (GlHost), and prints every native
 * call that the game received, in order. It launches the activity through its whole setup, plays
 * the GL host (surface created, a phone-sized surface, a few frames), sends a touch down and up,
 * pauses, resumes and destroys the activity.
 *
 * Run it with: mvn -q test-compile exec:exec@start
 */
package jp.co.welrenix.battlecats;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.welrenix.nativegame.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MyActivity activity = controller.get();

        GlHost gl = new GlHost(activity);
        gl.surfaceCreated();
        gl.surfaceChanged(2340, 1080);
        for (int frame = 0; frame < 3; frame++) {
            gl.drawFrame();
        }

        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 400, 300, 0));
        gl.drain();

        controller.pause().stop();
        gl.drain();
        controller.restart().resume();
        gl.surfaceChanged(2340, 1080);
        gl.drawFrame();

        controller.pause().stop();
        gl.drain();
        // Destroying detaches the view, which ends its GL thread.
        controller.destroy();

        System.out.println("The game received, in order:");
        for (NativeGame.Call call : NativeGame.calls()) {
            System.out.println("  " + call);
        }
    }
}
