/*
 * GLSurfaceView that requests an OpenGL ES 2.0 context with 8-bit RGBA, no depth buffer and an
 * 8-bit stencil. It keeps that context across pauses and hands all drawing and resizing to a
 * GameRenderer. On Android P and later it also records a display cutout into
 * MyActivity.mDisplayCutout.
 */
package jp.co.welrenix.battlecats;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.WindowInsets;

/**
 * ゲーム画面を描画するGLSurfaceViewです
 */
class GameGLView extends GLSurfaceView {
    private GameRenderer renderer = null;

    /**
     * コンストラクタ
     * @param context contextです
     */
    public GameGLView(Context context) {
        super(context);

        // OpenGL ES 2.0とEGL設定をセット
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 8);
        // 停止時にrenderの中身を消さない
        setPreserveEGLContextOnPause(true);
        //視覚表現系
        renderer = new GameRenderer();
        setRenderer(renderer);
    }

    public void releaseRenderer() {
        renderer = null;
    }

    /**
     * ディスプレイカットアウト情報を一度だけ保存する
     * @param insets ウィンドウのインセット情報
     */
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Once a non-null cutout is stored, later insets, such as after rotation, do not
            // replace it. A null cutout leaves the field open for the next call.
            if (MyActivity.mDisplayCutout == null) {
                MyActivity.mDisplayCutout = insets.getDisplayCutout();
            }
        }
        return super.onApplyWindowInsets(insets);
    }
}
