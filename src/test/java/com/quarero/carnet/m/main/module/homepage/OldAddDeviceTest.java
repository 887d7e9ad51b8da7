package com.quarero.carnet.m.main.module.homepage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.quarero.carnet.base.config.AppConfig;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.main.function.zxing.CaptureActivity;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.module.homepage.view.ActivityDownloadDevice;
import com.quarero.carnet.m.main.module.homepage.view.ActivitySelectDevice;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The oldest host's add-device flow: choose the kind, scan the device's code, download its plugin. */
@RunWith(RobolectricTestRunner.class)
public class OldAddDeviceTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
        // On a phone the storage folder the app found when it started stays; a test that runs
        // after another in the same sandbox keeps that one.
        File storage = new File(AppConfig.ROOT_PATH).getParentFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // FileProvider keeps the roots it read in a static cache, which an earlier test filled.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Passes over what else was started (the scanner) until the installer's intent comes. */
    private static boolean installerAsked(Application app) {
        // Peeks without consuming and drops only intents whose action is not VIEW. true leaves the
        // VIEW intent at the head for the caller to take; false means the queue ran out.
        while (shadowOf(app).peekNextStartedActivity() != null
                && !Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction())) {
            shadowOf(app).getNextStartedActivity();
        }
        return shadowOf(app).peekNextStartedActivity() != null;
    }

    /** The backend under a name that is not one of the app's hosts. */
    private static final String ELSEWHERE = TimaConfig.hosts().HOST_DOMAIN_MG.replace("127.0.0.1", "localhost");

    /** Opens the download screen for a dashcam and hands it the scanned code. */
    private static ActivityDownloadDevice scan(String code) {
        // Type 1 is what the dashcam button sends, as the first test checks; the first for-result
        // intent is the scanner's, answered here with code.
        ActivityDownloadDevice activity = Robolectric.buildActivity(ActivityDownloadDevice.class, new Intent().putExtra("type", 1)).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        return activity;
    }

    private static WebView webView(ActivityDownloadDevice activity) throws Exception {
        // webView is a private field of the screen, so it is read by reflection.
        java.lang.reflect.Field field = ActivityDownloadDevice.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(activity);
    }

    @Test
    public void aScannedDashcamCodeDownloadsItsPluginAndHandsItToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        byte[] apk = "plugin-apk-bytes".getBytes("UTF-8");
        backend.table("files").add(Backend.map("name", "m.plugin.dr.apk", "bytes", apk));

        Activity select = Robolectric.buildActivity(ActivitySelectDevice.class).setup().get();
        select.findViewById(R.id.ll_default_dr).performClick();
        Intent download = shadowOf(select).getNextStartedActivity();
        // The dashcam entry must pass type 1 to the download screen.
        assertEquals(1, download.getIntExtra("type", -1));

        ActivityDownloadDevice activity = Robolectric.buildActivity(ActivityDownloadDevice.class, download).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // A code on the app's own HOST_DOMAIN_MG: the plugin name, then "?url=" and the APK's
        // address.
        String code = "main_m.plugin.dr?url=" + TimaConfig.hosts().HOST_DOMAIN_MG + "/files/main_m.plugin.dr.apk";
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));

        File saved = new File(AppConfig.basePath + "upgrade/dr.apk");
        assertTrue(StartApp.idleUntil(() -> installerAsked(app), 8000));
        // This takes the VIEW intent that installerAsked left at the head; its type must be the
        // APK MIME type, and the saved bytes must match the backend's.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aCodeWhosePluginIsOnAnotherServerDownloadsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend.table("files").add(Backend.map("name", "m.plugin.dr.apk", "bytes", "plugin-apk-bytes".getBytes("UTF-8")));
        scan("main_m.plugin.dr?url=" + ELSEWHERE + "/files/main_m.plugin.dr.apk");
        // No installer intent may appear during the whole 3000 wait.
        assertFalse(StartApp.idleUntil(() -> installerAsked(app), 3000));
    }

    @Test
    public void aScannedPageOnAnotherServerIsNotOpened() throws Exception {
        // A page on another host is not loaded, so the WebView has no last URL.
        assertNull(shadowOf(webView(scan(ELSEWHERE + "/files/m.plugin.dr.html"))).getLastLoadedUrl());
    }

    @Test
    public void aLinkFromTheScannedPageToAnotherServerIsNotFollowed() throws Exception {
        String page = TimaConfig.hosts().HOST_HTML + "/files/m.plugin.dr.html";
        WebView webView = webView(scan(page));
        // Called as the WebView would call it for a tapped link. The last URL must still be the
        // scanned page with "?id=1" added, e.g. ".../files/m.plugin.dr.html?id=1".
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ELSEWHERE + "/files/other.html");
        assertEquals(page + "?id=1", shadowOf(webView).getLastLoadedUrl());
    }
}
