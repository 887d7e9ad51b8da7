/*
 * Checks the upgrade flow on the About screen against the test backend. publish adds an
 * apk_versions row whose downloadUrl points at a files row holding APK. The MD5 passed to publish
 * decides whether the download passes its checksum. The About screen is reached through the
 * settings screen, and results are read as intents started from the application or from the About
 * activity.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.main.MainActivity;
import com.quarero.carnet.m.main.app.web.ActivityWeb;
import com.quarero.carnet.m.main.util.TroyActivity;
import com.quarero.carnet.util.Md5Util;
import com.quarero.lib.apkupgrade.UpgradeConfig;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** About (from the settings): the upgrade check, download, checksum and install; the legal pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * These bytes are only compared and hashed, so they need not form a real archive.
     */
    private static final byte[] APK = "PK-carnet-5.0-apk-bytes".getBytes();
    private Backend backend;
    private Application app;

    @Before
    public void startBackend() throws Exception {
        backend = MainKit.backend();
        // publish's downloadUrl names this file, so the download returns exactly APK.
        backend.table("files").add(Backend.map("name", "carnet-5.0.apk", "bytes", APK));
        app = RuntimeEnvironment.getApplication();
        // Storage permission is granted before every test, so no test goes through a
        // refused-permission path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainKit.freshFileProvider();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void publish(String md5, int force) {
        // force 0 publishes an optional upgrade, and force 1 publishes a forced one whose dialog
        // offers leaving the app.
        backend.table("apk_versions").add(Backend.map("specVersion", 10000, "versionName", "5.0", "apkStatus", 2, "apkForce", force,
                "comments", "新增足迹分享", "md5", md5, "downloadUrl", MainKit.HOST + "/files/carnet-5.0.apk", "size", APK.length));
    }

    private static Activity about() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        MainKit.tap(settings, "关于云行");
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aNewVersionIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        publish(Md5Util.getMd5(APK), 0);
        Activity about = about();
        MainKit.tap(about, "检查更新");
        assertTrue(StartApp.idleUntil(() -> MainKit.dialogShows("新增足迹分享"), 5000));
        MainKit.tapInDialog("立即升级");

        // The install intent is started from the application rather than the About activity, so
        // the application's shadow is polled.
        assertTrue(StartApp.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file must hold exactly the served bytes, under UpgradeConfig.UPGRADE_SAVE_PATH
        // and with the served file name.
        assertArrayEquals(APK, Files.readAllBytes(new File(UpgradeConfig.UPGRADE_SAVE_PATH, "carnet-5.0.apk").toPath()));
    }

    @Test
    public void aDownloadThatFailsItsChecksumIsNotInstalled() throws Exception {
        // A well-formed MD5 that does not match APK's, so the downloaded file fails the check.
        publish("0123456789abcdef0123456789abcdef", 0);
        Activity about = about();
        MainKit.tap(about, "检查更新");
        assertTrue(StartApp.idleUntil(() -> MainKit.dialogShows("立即升级"), 5000));
        MainKit.tapInDialog("立即升级");
        assertTrue(StartApp.idleUntil(() -> MainKit.toasted("安装包校验失败，请重新下载"), 5000));
    }

    @Test
    public void decliningAForcedUpgradeLeavesTheAppAndNoUpgradeSaysSo() throws Exception {
        Activity about = about();
        MainKit.tap(about, "检查更新");
        // With no version published, the check reports the app as up to date. The same About
        // screen is then reused after publishing.
        assertTrue(StartApp.idleUntil(() -> MainKit.toasted("已是最新版本"), 5000));

        publish(Md5Util.getMd5(APK), 1);
        MainKit.tap(about, "检查更新");
        assertTrue(StartApp.idleUntil(() -> MainKit.dialogShows("退出"), 5000));
        MainKit.tapInDialog("退出");
        Intent exit = shadowOf(about).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        // Declining a forced upgrade returns to the main screen with exit set to true, rather than
        // just closing the About screen.
        assertTrue(exit.getBooleanExtra("exit", false));
    }

    @Test
    public void theLegalPagesOpenInTheWebPage() throws Exception {
        Activity about = about();
        MainKit.tap(about, "《用户协议》");
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), page.getComponent().getClassName());
        assertEquals(MainKit.HOST + "/bs_pay/user.html", page.getStringExtra("url"));
    }
}
