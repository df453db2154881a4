/*
 * Exercises the activity's device queries and system actions under Robolectric's shadows. It
 * covers screen, model and memory facts, the clipboard, keep-awake, vibration and keyboard,
 * opening links, sharing files, identifiers, localized text, and timed events handed back to
 * native code. Each check first seeds the shadows it needs, such as resolvers, installed packages
 * or a media provider. It then reads back what the activity started or set.
 */
package jp.co.welrenix.battlecats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.io.File;
import java.util.Arrays;

import jp.co.welrenix.nativegame.NativeGame;

/**
 * Device and system.
 */
public class DeviceTest extends StartedGame {

    @Test
    public void deviceAndSystem() throws Exception {
        // Width is at least height, so the device is reported in landscape.
        assertTrue(activity.getDeviceWidth() >= activity.getDeviceHeight() && activity.getDeviceHeight() > 0);
        assertEquals(Build.MODEL, activity.getModelName());
        assertEquals(Build.VERSION.RELEASE, activity.getOsVersion());
        assertTrue(activity.getProcessorCount() > 0);
        assertEquals(3, activity.getPowerInfo().length);
        assertTrue(activity.getDalvikHeapAllocatedSize() > 0);
        assertTrue(activity.isNetworkAvailable());

        activity.setClipboardText("copied text");
        assertEquals("copied text", activity.getClipboardText());
        activity.setKeepAwake(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.vibrate(0.05f);
        // vibrate takes seconds, so 0.05f becomes 50 milliseconds.
        assertEquals(50, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        // Each call leaves the keyboard as asked, whatever it was before.
        ShadowInputMethodManager keyboard = shadowOf(activity.getSystemService(InputMethodManager.class));
        activity.setTextInput(false);
        assertFalse(keyboard.isSoftInputVisible());
        activity.setTextInput(true);
        activity.setTextInput(true);
        assertTrue(keyboard.isSoftInputVisible());
        activity.setTextInput(false);
        assertFalse(keyboard.isSoftInputVisible());

        // With no activity able to handle the link, both calls report false. Once a browser
        // resolves ACTION_VIEW for this URI, both succeed and the started intent carries the URI.
        assertFalse(activity.canOpenURL("https://example.test/"));
        assertFalse(activity.openURL("https://example.test/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.test/")), browser);
        assertTrue(activity.canOpenURL("https://example.test/"));
        assertTrue(activity.openURL("https://example.test/"));
        assertEquals(Uri.parse("https://example.test/"), shadowOf(activity).getNextStartedActivity().getData());

        // lineIsInstalled looks for the package jp.naver.line.android, which is installed just
        // below.
        assertFalse(activity.lineIsInstalled());
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(activity.getPackageManager()).installPackage(line);
        assertTrue(activity.lineIsInstalled());

        File shot = new File(activity.getFilesDir(), "shot.png");
        activity.share(0, 0, 0, 0, "Look", shot.getPath());
        // share starts a chooser, and the intent to share sits inside it under EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look", shared.getStringExtra(Intent.EXTRA_TEXT));
        // A file in the files directory is shared through a content URI under the app's own
        // authority, with files/ standing for that directory.
        assertEquals("content://jp.co.welrenix.battlecatsmd/files/shot.png", shared.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // A media store that takes file paths, as before Android 10; Robolectric's refuses them.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Uri insert(Uri uri, ContentValues values) {
                // insert echoes the DATA column into the URI it returns, so the test can see which
                // path the activity stored. The other methods return nothing useful, and only
                // insert's answer is checked.
                return Uri.parse("content://media/external/images/media/1?path=" + values.getAsString(MediaStore.Images.Media.DATA));
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                return null;
            }

            public String getType(Uri uri) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }
        });
        // The two-argument share goes through the media store instead, sharing the URI that insert
        // returned.
        activity.share("Look again", shot.getPath());
        shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look again", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content://media/external/images/media/1?path=" + shot.getPath(), shared.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        assertEquals("", activity.getAdvertisingID());
        // A lowercase hex UUID in 8-4-4-4-12 groups.
        assertTrue(activity.createUUID().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals("Notices", activity.localize("notification_category_name_CUSTOM"));

        activity.queueEvent(5);
        // queueEvent with no delay runs the callback before returning, so the last recorded call
        // already holds 5.
        assertEquals(Arrays.asList(5), Arrays.asList(last("runCompletedCallback")));
        NativeGame.clear();
        // With a 0.05 second delay the callback comes later, so the test waits for it.
        activity.queueEvent(6, 0.05f);
        assertEquals(Arrays.asList(6), Arrays.asList(await("runCompletedCallback")));
    }
}
