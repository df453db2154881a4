/*
 * Measures and draws text for one font handle using a single TextPaint. The constructor sets it to
 * white, anti-aliased, the given pixel size and a typeface chosen by name. getWrap lays the text
 * out with StaticLayout to find the size of the wrapped block. newTextBitmap draws the text into a
 * bitmap of that size, optionally as an outline. The paint is shared by every call, so the outline
 * stroke is switched on only around the draw and then set back to fill.
 */
package jp.co.welrenix.battlecats;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * TextPainterはAndroidのテキストレンダリング機能を提供するクラスです。
 * 実際の処理はAndroid APIを利用します。
 */
class TextPainter {
    private TextPaint mTextPaint = null;
    private int mHandle = 0;

    /**
     *
     * @param handle このフォントのハンドル
     * @param fontFamily フォントファミリーです
     * @param sizeInPixels ピクセルサイズで指定
     */
    TextPainter(int handle, String fontFamily, float sizeInPixels) {
        // テキストを描くクラス。  TextPaint.java参照
        mHandle = handle;
        mTextPaint = new TextPaint();

        // アンチエイリアス処理有効化
        mTextPaint.setAntiAlias(true);

        // An empty name keeps the default typeface. Two reserved names pick the bold or italic
        // default, and any other name is passed to Typeface.create as a family name.
        if (!fontFamily.isEmpty()) {
            switch (fontFamily) {
                case "default_bold":
                    mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    break;
                case "default_italic":
                    mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                    break;
                default:
                    mTextPaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                    break;
            }
        }

        // テキストのサイズをセットする
        mTextPaint.setTextSize(sizeInPixels);

        //カラーの指定
        mTextPaint.setARGB(255, 255, 255, 255);
    }

    /**
     * Return the recommended line position above the baseline (up).
     */
    float getAscent() {
        return mTextPaint.ascent();
    }

    float getBaseline() {
        // Returns TextPaint's baselineShift, which nothing here sets, so it keeps the paint's
        // starting value.
        return mTextPaint.baselineShift;
    }

    /**
     * Return the recommended line position below the baseline (down).
     */
    float getDescent() {
        return mTextPaint.descent();
    }

    int getHandle() {
        return mHandle;
    }

    float getHeight() {
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // top lies above the baseline and is negative, so the absolute values add both distances.
        // For example, top -20 and bottom 5 give 25.
        return Math.abs(metrics.bottom) + Math.abs(metrics.top);
    }

    float getLineHeight() {
       // With a null argument, getFontMetrics fills no object and just returns the recommended
       // line spacing.
       return mTextPaint.getFontMetrics(null);
    }

    float getSize() {
        return mTextPaint.getTextSize();
    }

    Typeface getTypeface() {
        return mTextPaint.getTypeface();
    }

    float getWidth(String text) {
        return mTextPaint.measureText(text);
    }

    float[] getWrap(String text, float wrapWidth) {
        // A wrap width that is zero, negative, NaN or infinite means no wrapping, and the widest
        // line of the text is used instead.
        if (!(wrapWidth > 0.0f) || wrapWidth == Float.POSITIVE_INFINITY) {
            wrapWidth = StaticLayout.getDesiredWidth(text, mTextPaint);
        }
        // One pixel is added before truncating to int. For example, 99.4 becomes 100, so the
        // measured width is not cut below the text.
        StaticLayout staticLayout = new StaticLayout(text, mTextPaint, (int) (wrapWidth + 1), Layout.Alignment.ALIGN_NORMAL, 1, 0.0f, false);
        // The result is four pixels wider than the layout, so a layout 100 wide returns 104. The
        // height covers every wrapped line.
        int width = staticLayout.getWidth() + 4;
        int height = staticLayout.getHeight();
        return new float[]{width, height};
    }

    /**
     * Generate a blank Bitmap in the string size, draw the string into it and return it.
     * @param text
     * @param wrapWidth
     * @return
     */
    Bitmap newTextBitmap(String text, float wrapWidth, Layout.Alignment alignment, boolean outline) {
        float[] size = getWrap(text, wrapWidth);
        int width = (int)Math.ceil(size[0]);
        int height = (int)Math.ceil(size[1]);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // テキスト縁取り処理
        if(outline) {
            // A 2-pixel stroke draws only the glyph outlines instead of filled text.
            mTextPaint.setStrokeWidth(2.0f);
            mTextPaint.setStyle(Paint.Style.STROKE);
        }

        // This layout wraps at the bitmap width, which includes the extra pixels from getWrap, and
        // alignment places each line within that width.
        StaticLayout staticLayout = new StaticLayout(text, mTextPaint, width, alignment, 1, 0.0f, false);
        staticLayout.draw(canvas);

        // 縁取り設定を戻す
        if(outline) {
            // Sets the shared paint back to fill with zero stroke width, so later bitmaps from
            // this painter are drawn filled unless they ask for an outline.
            mTextPaint.setStrokeWidth(0.0f);
            mTextPaint.setStyle(Paint.Style.FILL);
        }

        return bitmap;
    }
}
