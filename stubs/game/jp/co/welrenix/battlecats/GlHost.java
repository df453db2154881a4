/*
 * Stand-in for the device's GL host. Under Robolectric, GLSurfaceView runs its GL thread, so
 * queueEvent works, but it never gets a surface and never calls its Renderer. This plays that
 * part: it calls the view's own GameRenderer on the GL thread, as GLSurfaceView would, and waits
 * until the call has run.
 */
package jp.co.welrenix.battlecats;

import android.opengl.GLSurfaceView;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class GlHost {
    private final GLSurfaceView view;
    private final GameRenderer renderer;

    public GlHost(MyActivity activity) {
        view = activity.getGLView();
        renderer = ReflectionHelpers.getField(view, "renderer");
    }

    public void surfaceCreated() {
        onGlThread(() -> renderer.onSurfaceCreated(null, null));
    }

    public void surfaceChanged(int width, int height) {
        onGlThread(() -> renderer.onSurfaceChanged(null, width, height));
    }

    public void drawFrame() {
        onGlThread(() -> renderer.onDrawFrame(null));
    }

    /**
     * Returns once the GL thread has run every event queued before this call.
     */
    public void drain() {
        onGlThread(() -> { });
    }

    private void onGlThread(Runnable call) {
        FutureTask<Void> task = new FutureTask<>(call, null);
        view.queueEvent(task);
        try {
            task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("the GL thread did not run the call", e);
        }
    }
}
