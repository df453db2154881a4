/*
 * These tests drive MyActivity's font, overlay-view, web-view and alert methods by integer handle,
 * then check the Android views it built, reached through gViewMap and Robolectric shadows, and the
 * callbacks recorded by NativeGame. Each test starts from the fresh activity that StartedGame's
 * setup launches. View events are fired straight on the views or their clients on the test thread.
 * The results are read with told or last, which first idle the main looper and drain the GL
 * thread, so reports posted to either thread have arrived before they are checked.
 */
package jp.co.welrenix.battlecats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.welrenix.nativegame.NativeGame;

/**
 * Fonts and text, overlay views, web views and alerts.
 */
public class ViewsTest extends StartedGame {

    @Test
    public void fontsAndText() {
        // A repeated name and size must give back the same handle, and a changed size a different
        // one.
        int handle = activity.getFontHandle("default_bold", 24.0f);
        assertEquals(handle, activity.getFontHandle("default_bold", 24.0f));
        assertNotEquals(handle, activity.getFontHandle("default_bold", 25.0f));

        assertTrue(activity.fontHandleGetHeight(handle) > 0);
        assertTrue(activity.fontHandleGetWidth(handle, "Hello") > 0);
        // The bitmap for the same text and wrap width must be the wrapped size rounded up. For
        // example, a wrap of 52.3 by 28.1 must give a 53 by 29 bitmap.
        float[] wrap = activity.fontHandleGetWrap(handle, "Hello world", 0.0f);
        Bitmap bitmap = activity.newTextBitmap(handle, "Hello world", 0.0f, 0, true);
        assertEquals((int) Math.ceil(wrap[0]), bitmap.getWidth());
        assertEquals((int) Math.ceil(wrap[1]), bitmap.getHeight());
    }

    @Test
    public void unknownFontAndViewHandlesAnswerNothing() {
        // Handle 999 is never issued here, so each getter must give its empty answer instead of
        // throwing: zero, a zero pair, null, false or an empty string.
        assertEquals(0.0f, activity.fontHandleGetHeight(999), 0.0f);
        assertEquals(0.0f, activity.fontHandleGetLineHeight(999), 0.0f);
        assertEquals(0.0f, activity.fontHandleGetWidth(999, "x"), 0.0f);
        assertArrayEquals(new float[] {0.0f, 0.0f}, activity.fontHandleGetWrap(999, "x", 10.0f), 0.0f);
        assertNull(activity.newTextBitmap(999, "x", 10.0f, 0, false));

        assertFalse(activity.isViewVisible(999));
        assertFalse(activity.isViewEnabled(999));
        assertEquals(0, activity.getButtonImageWidth(999, ""));
        assertEquals("", activity.getWebViewUrl(999));
        assertFalse(activity.webViewCanGoBack(999));
    }

    @Test
    public void overlayViews() {
        // A new button must stay invisible until setViewFrame gives it a frame, and the frame's
        // width of 200 then shows in its layout params.
        int button = activity.newButton(0, false);
        activity.setButtonText(button, "OK");
        assertFalse(activity.isViewVisible(button));
        activity.setViewFrame(button, 10, 20, 200, 80);
        assertTrue(activity.isViewVisible(button));
        Button view = (Button) activity.gViewMap.get(button);
        assertEquals("OK", view.getText().toString());
        assertEquals(200, view.getLayoutParams().width);

        // A click on the Android view must reach the game as onButtonClick with the same handle.
        // told idles the looper first, so the report has been delivered.
        view.performClick();
        assertEquals(Arrays.asList("onButtonClick(" + button + ")"), told("onButtonClick"));
        activity.setViewEnabled(button, false);
        assertFalse(activity.isViewEnabled(button));

        int label = activity.newLabel(button, activity.getFontHandle("", 18.0f));
        activity.setLabelText(label, "Score");
        activity.setLabelTextColor(label, 255, 0, 0, 255);
        TextView text = (TextView) activity.gViewMap.get(label);
        assertEquals("Score", text.getText().toString());
        // 0xFFFF0000 is ARGB with alpha 255 and red 255, which matches the arguments (255, 0, 0,
        // 255) read as red, green, blue, alpha.
        assertEquals(0xFFFF0000, text.getCurrentTextColor());

        int image = activity.newButton(0, true);
        activity.setButtonImage(image, "image.png");
        // 3 by 2 is the size of image.png as the activity loads it when the test runs.
        assertEquals(3, activity.getButtonImageWidth(image, "image.png"));
        assertEquals(2, activity.getButtonImageHeight(image, "image.png"));
        // Alpha is given on a 0 to 255 scale, so 51 becomes 51 / 255 = 0.2 on the view.
        activity.setViewAlpha(image, 51);
        assertEquals(0.2f, activity.gViewMap.get(image).getAlpha(), 0.001f);

        int toolbar = activity.newToolbar(0, 0, 300, 168, 100);
        assertTrue(activity.gViewMap.get(toolbar) instanceof Toolbar);
        assertTrue(activity.gViewMap.get(activity.newToolbar()) instanceof Toolbar);
        assertTrue(activity.gViewMap.get(activity.newToolbar(0, 0, 300, 168, 100, "image.png")) instanceof Toolbar);
        // Whichever toolbar form is built, the support action bar must end with its
        // DISPLAY_SHOW_TITLE bit cleared.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);

        activity.setViewVisible(label, false);
        assertFalse(activity.isViewVisible(label));
        // After the label is hidden and the button deleted, the deleted handle must answer not
        // visible and the label's TextView must be GONE.
        activity.deleteView(button);
        assertFalse(activity.isViewVisible(button));
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void webViews() {
        int handle = activity.newWebView(0, 0, 400, 300, 0, 0, 0);
        WebView webView = (WebView) activity.gViewMap.get(handle);
        ShadowWebView shadow = shadowOf(webView);
        // The shadow records the URL actually loaded, and getWebViewUrl must answer that same URL.
        activity.setWebViewUrl(handle, "https://example.test/page", new String[] {"session=1"});
        assertEquals("https://example.test/page", shadow.getLastLoadedUrl());
        assertEquals("https://example.test/page", activity.getWebViewUrl(handle));

        WebViewClient client = shadow.getWebViewClient();
        // A finished page is reported as onWebViewResult(handle, url, false), and it must leave
        // the web view with no child views.
        client.onPageFinished(webView, "https://example.test/page");
        assertEquals(Arrays.asList(handle, "https://example.test/page", false), Arrays.asList(last("onWebViewResult")));
        assertEquals(0, webView.getChildCount());

        // A main-frame error is reported with error true and its URL lower-cased: ".../MISSING"
        // arrives as ".../missing".
        client.onReceivedError(webView, mainFrame("https://example.test/MISSING"), error());
        assertEquals(Arrays.asList(handle, "https://example.test/missing", true), Arrays.asList(last("onWebViewResult")));
        // The error holds back the finished report until the next load.
        client.onPageFinished(webView, "https://example.test/missing");
        // The count stays at two, the first finish and the error, because the finish after the
        // error is not reported.
        assertEquals(2, told("onWebViewResult").size());

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.test/next"));
        assertEquals(Arrays.asList(handle, "https://example.test/next"), Arrays.asList(last("onWebViewFilter")));
        // A link tapped while the GL thread waits for the UI thread in a synchronous getter is
        // blocked after a bounded wait. The watchdog ends a wait that would never end.
        activity.getGLView().queueEvent(() -> activity.getClipboardText());
        // This is set only if the watchdog fires, and then the check at the end of this block
        // fails.
        AtomicBoolean endedByWatchdog = new AtomicBoolean();
        Thread uiThread = Thread.currentThread();
        // After 5 seconds the watchdog interrupts the test thread, which is the UI thread here, to
        // end a wait that has not returned.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                endedByWatchdog.set(true);
                uiThread.interrupt();
            } catch (InterruptedException finished) {
            }
        });
        watchdog.start();
        // Here the link must be blocked (true), even though the GL thread is stuck waiting on this
        // very thread.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.test/other"));
        // Interrupting the sleeping watchdog makes it leave through its catch without setting the
        // flag.
        watchdog.interrupt();
        // last drains the GL thread, so the queued getClipboardText has finished, and the filter
        // call must still have been recorded.
        assertEquals(Arrays.asList(handle, "https://example.test/other"), Arrays.asList(last("onWebViewFilter")));
        assertFalse(endedByWatchdog.get());

        // The id 7 pairs the result with its request: the callback value "2" must come back as
        // onWebViewEvalResult(handle, "2", 7).
        activity.evalWebView(handle, "1 + 1", 7);
        assertEquals("1 + 1", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertEquals(Arrays.asList(handle, "2", 7), Arrays.asList(last("onWebViewEvalResult")));

        // The fourth argument, 100, sets the layout width.
        activity.webViewResize(handle, 5, 6, 100, 50);
        assertEquals(100, webView.getLayoutParams().width);
        shadow.setCanGoBack(true);
        assertTrue(activity.webViewCanGoBack(handle));

        ViewGroup content = activity.findViewById(android.R.id.content);
        int views = content.getChildCount();
        // openBrowser must add exactly one child to the content view, and closeBrowser must remove
        // it, restoring the count.
        activity.openBrowser("https://example.test/help", 0, 0, 300, 200, 255, 255, 255);
        assertEquals(views + 1, content.getChildCount());
        activity.closeBrowser();
        assertEquals(views, content.getChildCount());
    }

    @Test
    public void alerts() {
        int alert = activity.newAlert("Retry?", new String[] {"Yes", "No"});
        activity.showAlert(alert);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With the buttons Yes and No, the negative button must report index 1.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Arrays.asList(alert, 1), Arrays.asList(last("onAlertClick")));

        activity.addActionAlert(alert, "Again");
        // The same AlertDialog object is expected to be reused by showAlert, because the test
        // keeps the dialog it first fetched.
        activity.showAlert(alert);
        // After "Again" is added, the positive button must report index 0.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList(alert, 0), Arrays.asList(last("onAlertClick")));

        // Deleting the alert must dismiss the dialog that is showing.
        activity.deleteAlert(alert);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOnAnAlertReportsItsLastButtonUpToTwoAndNothingWithThree() {
        // The keys are button counts. Because the activity is fresh and newAlert is called once
        // per round, the alert handles are expected to be 1, 2 and 3. With one button Back reports
        // index 0, with two it reports index 1, and with three it reports nothing.
        Map<Integer, String> expected = new LinkedHashMap<>();
        expected.put(1, "[onAlertClick(1, 0)]");
        expected.put(2, "[onAlertClick(2, 1)]");
        expected.put(3, "[]");
        for (int buttons : expected.keySet()) {
            // Clearing the record here keeps each round's check to this round's alert only.
            NativeGame.clear();
            int alert = activity.newAlert("Title", Collections.nCopies(buttons, "B").toArray(new String[0]));
            activity.showAlert(alert);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the key-up of Back is dispatched, which is enough to trigger the report.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(expected.get(buttons), told("onAlertClick").toString());
        }
    }

    /**
     * This builds a minimal GET request for the given URL with no headers, marked as the main
     * frame, so onReceivedError sees a main-frame failure.
     */
    private static WebResourceRequest mainFrame(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * This builds a host-lookup failure with a fixed description, passed as the error for the
     * main-frame request.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "host not found";
            }
        };
    }
}
