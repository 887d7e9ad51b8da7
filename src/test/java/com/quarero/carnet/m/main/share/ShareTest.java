/*
 * Opens About, taps its share entry and builds the share screen from the intent that entry starts.
 * One test copies the download page link to the clipboard, then hands a SEND intent with that link
 * to a chooser. The other checks that the Weibo entry refuses with a toast in a sandbox without
 * Weibo.
 */
package com.quarero.carnet.m.main.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.app.main.function.mine.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing the app from About through Sharekit's share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Robolectric's application for this test; the started-intent queue and the clipboard are read
     * from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new About screen and a new share screen, so the second half of a test
     * starts from a fresh screen. It fails early if the share entry starts anything other than
     * ShareActivity.
     */
    private Activity shareScreen() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        MainKit.tap(about, "分享给好友");
        // Read from the application's queue, which also holds intents started by the About
        // activity.
        Intent toShare = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        return Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
    }

    @Test
    public void theAppsPageIsCopiedOrHandedToAnotherApp() throws Exception {
        Activity share = shareScreen();
        MainKit.tap(share, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is exactly the download page url, with nothing around it.
        assertEquals("http://m.share-host.example/tcn-wap/page/download_shareapp.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(MainKit.toasted("已复制"));

        share = shareScreen();
        MainKit.tap(share, "更多");
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The chooser wraps the real SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the ending is checked: a newline and then the url, whatever text comes before it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://m.share-host.example/tcn-wap/page/download_shareapp.html"));
    }

    @Test
    public void withoutWeiboItsShareIsRefused() throws Exception {
        Activity share = shareScreen();
        MainKit.tap(share, "微博");
        // The Robolectric package manager has no Weibo app installed, so tapping Weibo only shows
        // this toast.
        assertTrue(MainKit.toasted("微博未安装或已安装版本过低"));
    }
}
