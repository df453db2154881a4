/*
 * Draws each frame by calling MyActivity.appUpdateDraw and fits a fixed-aspect canvas inside the
 * surface. It publishes the result through static fields shared with the rest of the program. The
 * first non-empty size fixes canvasWidth, canvasHeight and aspectRatio. Later sizes keep that
 * ratio and only recompute the centred view size and offsets, which go to gfxResize. After each
 * resize it runs the game's first-time init and any pending resume. GLSurfaceView calls
 * onSurfaceCreated before onSurfaceChanged, so gfxInit runs before the first gfxResize.
 */
package jp.co.welrenix.battlecats;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView.Rendererをimplements
 */
class GameRenderer implements GLSurfaceView.Renderer {
    // 初回に決めたキャンバスのサイズ
    public static int canvasWidth;
    public static int canvasHeight;

    public static float aspectRatio;
    public static boolean isTallScreen;

    // 現在の表示領域
    public static int viewWidth;
    public static int viewHeight;
    public static int offsetX;
    public static int offsetY;

    // キャンバス幅に対する表示幅の比率
    public static float getScale() {
        // For example, a canvas 1280 wide shown 640 wide gives 0.5.
        return viewWidth / (float)canvasWidth;
    }

    /**
     * GLSurfaceViewのフレーム描画
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        MyActivity.appUpdateDraw();
    }

    /**
     * サーフェイスのサイズ変更　WIDTH HEIGHT
     * @param gl
     * @param width
     * @param height
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // A zero dimension returns early, so the canvas is never fixed from an empty surface and
        // aspectRatio is never computed from a zero height.
        if (width == 0 || height == 0) {
            return;
        }

        int w, h;
        if (canvasWidth != 0) {
            // 初期化済み: アスペクト比を保ったまま収まる最大の高さを探す
            w = (int)GameRenderer.aspectRatio;
            // Stops at the largest h whose next row would overflow width, or at the surface's
            // height; aspect 1.778 in 1280x1080 gives w=1280, h=720, offsetY=180.
            for (h = 1; h < height; w = (int)(++h * GameRenderer.aspectRatio)) {
                if (width + 1 <= (h + 1) * GameRenderer.aspectRatio) {
                    break;
                }
            }
            // Both sizes are rounded down to even numbers before the leftover space is split into
            // offsets. For example, w=1279 becomes 1278.
            if (w % 2 != 0) --w;
            if (h % 2 != 0) --h;
            GameRenderer.offsetX = (width - w) / 2;
            GameRenderer.offsetY = (height - h) / 2;
            GameRenderer.viewWidth = w;
            GameRenderer.viewHeight = h;
            MyActivity.gfxResize(GameRenderer.offsetX, GameRenderer.offsetY, GameRenderer.viewWidth, GameRenderer.viewHeight);
        } else {
            // 初回に初期化する
            GameRenderer.isTallScreen = (width < 960.0f * height / 640.0f);
            GameRenderer.canvasWidth = width;
            if (GameRenderer.canvasWidth % 2 != 0) --GameRenderer.canvasWidth;
            // A surface narrower than 4:3 gets a 4:3 canvas centred vertically; wider surfaces use
            // the full height. For example, 1080x1620 gives canvasHeight 810 and offsetY 405.
            if ((float)width / height < 1.333333333f) {
                GameRenderer.canvasHeight = (int)(width / 1.333333333f);
                if (GameRenderer.canvasHeight % 2 != 0) ++GameRenderer.canvasHeight;
            } else {
                GameRenderer.canvasHeight = height;
                if (GameRenderer.canvasHeight % 2 != 0) --GameRenderer.canvasHeight;
            }
            // This ratio is set only on this first pass and drives every later resize.
            GameRenderer.aspectRatio = GameRenderer.canvasWidth / (float)GameRenderer.canvasHeight;

            GameRenderer.offsetX = (width - GameRenderer.canvasWidth) / 2;
            GameRenderer.offsetY = (height - GameRenderer.canvasHeight) / 2;
            GameRenderer.viewWidth = GameRenderer.canvasWidth;
            GameRenderer.viewHeight = GameRenderer.canvasHeight;
            MyActivity.gfxResize(GameRenderer.offsetX, GameRenderer.offsetY, GameRenderer.viewWidth, GameRenderer.viewHeight);
        }

        // 初回初期化
        if (!MyActivity.mInit) {
            // appInit and the first focus run only while MyActivity.mInit is false, and only after
            // the view size has been sent through gfxResize.
            MyActivity.appInit();
            MyActivity.focus(true);
            MyActivity.mInit = true;
        }

        // リサイズ時にポーズ中のポーズ解除を
        if (MyActivity.mDoResume) {
            // The flag is cleared first, so each resume request sets visible then focus once, and
            // only after a size is known.
            MyActivity.mDoResume = false;
            MyActivity.visible(true);
            MyActivity.focus(true);
        }
    }

    /**
     * サーフェイス生成時の初期化
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GFXを初期化する
        MyActivity.gfxInit();
    }

}
