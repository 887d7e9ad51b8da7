/*
 * Starts a backend and points external storage at the statistics folder before each test, and
 * stops the backend after it. The test grants storage permissions and initialises ActionMonitor,
 * which must start UploadService. It records one event, waits for it to land in actionStat.txt,
 * then runs the service by hand. The uploaded stat_logs row must be a zip of actionStat.log
 * holding the event and the phone number, and the local actionStat.log must then go away.
 */
package com.quarero.carnet.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.quarero.carnet.m.main.StartApp;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
        // On a phone the storage folder the app found when it started stays; a test that runs
        // after another in the same sandbox keeps that one.
        File storage = new File(StatisticsConfig.BASE_PATH).getParentFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the backend is always stopped before the next
        // setUp starts one.
        backend.stop();
    }

    @Test
    public void aRecordedEventIsZippedAndUploadedByTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before initMain so the monitor can write to external storage from the start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActionMonitor.initMain(app, "13800000001", DeviceType.MOBILE_DEVICE, "", "", "", "", "phone-1");
        // Robolectric only records started services and doesn't run them, so the intent is kept to
        // drive the service by hand below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());

        ActionMonitor.getInstance().recordActionMonitorMain(ActionEvent.APP_MINE);
        File log = new File(StatisticsConfig.CARNET_SD_FOLDER + "logs/" + app.getPackageName() + "/actionStat.txt");
        // Waiting for the file makes sure the upload has something to send.
        assertTrue(StartApp.idleUntil(log::exists, 5000));

        UploadService service = Robolectric.buildService(UploadService.class, started).create().get();
        // create() doesn't deliver the intent, so onStartCommand is called directly with it, flags
        // 0 and startId 1.
        service.onStartCommand(started, 0, 1);
        assertTrue(StartApp.idleUntil(() -> !backend.table("stat_logs").isEmpty(), 10000));
        service.onDestroy();

        Map<String, Object> upload = backend.table("stat_logs").get(0);
        assertEquals("actionStat.log.zip", upload.get("name"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) upload.get("bytes")));
        // Only the first entry is read: it must be named actionStat.log and hold both the event's
        // name and the phone number given to initMain.
        assertEquals("actionStat.log", zip.getNextEntry().getName());
        String text = new String(zip.readAllBytes());
        assertTrue(text, text.contains(ActionEvent.APP_MINE.toString()) && text.contains("13800000001"));
        // Waits up to 5000 for actionStat.log beside the txt to be removed after the upload.
        assertTrue(StartApp.idleUntil(() -> !new File(log.getParent(), "actionStat.log").exists(), 5000));
    }
}
