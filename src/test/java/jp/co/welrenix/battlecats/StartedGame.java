package jp.co.welrenix.battlecats;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.welrenix.nativegame.NativeGame;

/**
 * Starts the real MyActivity for each test as the program does, with the native game's stand-in
 * recording what it is told and GlHost playing the GL host. Images and text are drawn by
 * Robolectric's native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class StartedGame {
    protected ActivityController<MyActivity> controller;
    protected MyActivity activity;
    protected GlHost gl;

    @Before
    public void startGame() {
        // Each test is a new process: the statics start as they do at launch.
        GameRenderer.canvasWidth = 0;
        GameRenderer.canvasHeight = 0;
        MyActivity.mInit = false;
        MyActivity.mDoResume = false;
        NativeGame.clear();
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        activity = controller.get();
        gl = new GlHost(activity);
    }

    /**
     * Lets the main looper and the GL thread run what they hold.
     */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        gl.drain();
    }

    /**
     * Every native call since the last clear, as text, once what was queued has run.
     */
    protected List<String> told() {
        settle();
        return text(NativeGame.calls());
    }

    /**
     * The calls of one native method, as text, once what was queued has run.
     */
    protected List<String> told(String name) {
        settle();
        return text(NativeGame.calls(name));
    }

    /**
     * Waits for a native call that another thread makes, and answers its arguments.
     */
    protected Object[] await(String name) throws InterruptedException {
        for (int tries = 0; tries < 300 && NativeGame.calls(name).isEmpty(); tries++) {
            Thread.sleep(50);
            settle();
        }
        return last(name);
    }

    /**
     * The bytes written to a buffer, up to its position.
     */
    protected static byte[] written(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.position()];
        ((ByteBuffer) buffer.duplicate().flip()).get(bytes);
        return bytes;
    }

    private static List<String> text(List<NativeGame.Call> calls) {
        List<String> text = new ArrayList<>();
        for (NativeGame.Call call : calls) {
            text.add(call.toString());
        }
        return text;
    }

    /**
     * The arguments of the last call of one native method, once what was queued has run.
     */
    protected Object[] last(String name) {
        settle();
        List<NativeGame.Call> calls = NativeGame.calls(name);
        assertFalse(name + " was not called", calls.isEmpty());
        return calls.get(calls.size() - 1).args;
    }
}
