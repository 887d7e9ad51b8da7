/*
 * Robolectric tests for what the novatek_bszy_rs_4g model does its own way, run through a
 * Camera4gRule created fresh for each test and a Remote4g built on it. They cover binding a camera
 * that has no screen, the camera's settings rows, the map position after coordinate conversion,
 * and the format confirmation on the remote settings screen. They also cover the same
 * capture-screen and paging scenarios as the other 4G tests. The paging tests go through
 * firstPageOf, which empties the phone's stored alarms and monitors before the eleven cloud
 * records are loaded.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.dr.Camera4gRule;
import com.quarero.app.dr.Remote4g;
import com.quarero.app.dr.novatek_bszy_rs_4g.eyes.setting.activity.SettingsActivity;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities.MonitorActivity;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities.RemoteMainActivity;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities.RemoteSettingActivity;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities.VehicleLocationActivity;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.devicemanager.BindGuideNoScreenActivity;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.standin.backend.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

/**
 * What novatek_bszy_rs_4g does its own way: a camera without a screen is bound by the serial it
 * gives over its Wi-Fi, its settings screen, and its map's coordinate conversion.
 */
@RunWith(RobolectricTestRunner.class)
public class Rs4gTest {
    /**
     * The rule is built with this model's code and package; the remote field below wraps it.
     */
    @Rule
    public Camera4gRule camera = new Camera4gRule("1081", "novatek_bszy_rs_4g");
    /**
     * Field initializers run in the order they are declared, so camera already exists when the
     * Remote4g is built.
     */
    private final Remote4g remote = new Remote4g(camera);

    @Test
    public void aCameraWithoutAScreenIsBoundByTheSerialItGivesOverItsWifi() throws Exception {
        // Signed in but not bound, so opening the remote leads to the bind guide.
        remote.signedInWithRegisteredCamera();

        Activity guide = Remote4g.next(remote.openRemote());
        assertEquals(BindGuideNoScreenActivity.class, guide.getClass());
        CameraRule.tap(guide.findViewById(R.id.bind_device_btn));
        // Tapping bind shows a dialog with the success message, and answer(true) accepts it, which
        // lets the guide finish.
        assertEquals("绑定成功", Remote4g.message());
        Remote4g.answer(true);

        assertTrue(StartApp.idleUntil(guide::isFinishing, 5000));
        // The binding is stored in the backend under the serial the camera gave.
        assertEquals(Remote4g.SERIAL, camera.backend.table("monitor_bindings").get(0).get("deviceSeriesNo"));
    }

    @Test
    public void theSettingsRowsSetTheCamerasOwnSettings() throws Exception {
        // The settings screen is built only after the camera is connected, so that it can show the
        // camera's current values, such as the battery voltage.
        camera.connect();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("11.8V", ((TextView) screen.findViewById(R.id.tv_detect_battery)).getText().toString());

        // Each row holds the row's view id, its value text id, and the view id of the choice to
        // tick. The values asserted below match that third column in row order.
        int[][] rows = {{R.id.rl_parking_mode, R.id.tv_parking_mode, 1}, {R.id.rl_park_gsensor, R.id.tv_park_gsensor, 3},
                {R.id.rl_detect_battery, R.id.tv_detect_battery, 2}, {R.id.rl_collision_alarm, R.id.tv_collision_alarm, 1},
                {R.id.rl_malfunction_remind, R.id.tv_malfunction_remind, 0}, {R.id.rl_upgrade_check, R.id.tv_upgrade_check, 0}};
        for (int[] row : rows) {
            TextView value = screen.findViewById(row[1]);
            // The value text is read before the tap. It must change within 5 s, so each choice
            // must differ from the camera's current value, or the loop fails.
            CharSequence before = value.getText().toString();
            CameraRule.tap(screen.findViewById(row[0]));
            // The latest dialog is the one the tap has just opened.
            Dialog choices = ShadowDialog.getLatestDialog();
            ((RadioButton) choices.findViewById(row[2])).setChecked(true);
            assertTrue(StartApp.idleUntil(() -> !before.equals(value.getText().toString()), 5000));
        }

        // The camera setting codes follow the rows' order, from the parking mode row to the
        // upgrade check row.
        assertEquals("1", camera.cameraSetting("6001"));
        assertEquals("3", camera.cameraSetting("8071"));
        assertEquals("2", camera.cameraSetting("6002"));
        assertEquals("1", camera.cameraSetting("8064"));
        assertEquals("0", camera.cameraSetting("8062"));
        assertEquals("0", camera.cameraSetting("8061"));
    }

    @Test
    public void theMapShowsTheCamerasPlaceConvertedForChinasMaps() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();

        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        home.clickCarLocate(null);
        VehicleLocationActivity place = (VehicleLocationActivity) Remote4g.next(home);

        TextView time = place.findViewById(R.id.location_time);
        // Waits up to 10 s, because the screen fills in its place asynchronously.
        assertTrue(StartApp.idleUntil(() -> time.getText().toString().contains("2分钟前"), 10000));
        LatLng shown = Remote4g.mapCenter(place);
        // The GPS point, moved by the offset China's maps use (about 0.002 degrees here).
        assertEquals(31.2284, shown.latitude, 0.001);
        assertEquals(121.4782, shown.longitude, 0.001);
    }

    @Test
    public void theFormatBoxTickedRightAfterAnotherRowStillAsksToConfirm() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        // The menu sets every option to a fixed value and sets the version that the screen shows
        // once it has loaded.
        remote.device().put("menu", "{\"photo_resolution\":0,\"video_resolution\":0,\"video_time\":1,\"format_tf\":0,"
                + "\"factory_reset\":0,\"version\":\"V2.1.0_4G\"}");
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        home.clickPlan(home.findViewById(R.id.card_remote_settings));
        RemoteSettingActivity settings = (RemoteSettingActivity) Remote4g.next(home);
        TextView version = settings.findViewById(R.id.icDeviceVersion).findViewById(R.id.tvSettingContent);
        // The version shown on screen means the settings have loaded before any row is touched.
        assertTrue(StartApp.idleUntil(() -> "V2.1.0_4G".contentEquals(version.getText()), 5000));

        // The user opens a row, leaves its choices, and at once ticks the format box.
        CameraRule.tap(settings.findViewById(R.id.icPhotoResolution));
        // The dialog is closed without a choice, and the format box is ticked at once.
        ShadowDialog.getLatestDialog().dismiss();
        View formatBox = settings.findViewById(R.id.icFormatTF).findViewById(R.id.cbxSelect);
        formatBox.performClick();

        // The format confirmation is still shown after the earlier row's dialog was closed.
        assertEquals("格式化将清除存储卡上的所有文件，确定格式化？", Remote4g.message());
    }

    @Test
    public void aDeletedCloudAlarmStaysGoneWhenTheNextPageLoads() throws Exception {
        remote.deleteFirstAlarmThenScroll(firstPageOf(true));
    }

    @Test
    public void leavingTheCaptureScreenBeforeItsFirstStatusArrivesStartsNoTask() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        home.clickRemote(home.findViewById(R.id.card_remote_photo));
        StartApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        // The cloud answers the screen's first status query only once the user has left it.
        CountDownLatch left = new CountDownLatch(1);
        // The handler is in place before the capture screen is taken, so the screen's first status
        // query blocks until the back press.
        camera.backend.on("GET", "/carNet/sc/mg/getTaskStatus", r -> {
            left.await(10, TimeUnit.SECONDS);
            return Backend.ok(Backend.map("status", "NO"));
        });
        MonitorActivity capture = (MonitorActivity) Remote4g.next(home);

        capture.clickBack(null);
        left.countDown();

        // For 3 s, the backend must record no capture task.
        assertFalse(StartApp.idleUntil(() -> !camera.backend.table("monitor_tasks").isEmpty(), 3000));
    }

    @Test
    public void aStatusQueryThatFailsOnceLeavesTheCaptureScreenPolling() throws Exception {
        // The whole scenario, from setup through the single failed query to the checks, runs
        // inside Remote4g's chain.
        remote.signedInWithRegisteredCamera().bound().paid().oneStatusQueryFailsWhileCapturing();
    }

    @Test
    public void aDeletedCloudPhotoStaysGoneWhenTheNextPageLoads() throws Exception {
        Remote4g.deleteFirstPhotoThenScroll(firstPageOf(false));
    }

    @Test
    public void aPhotoDeletePromptLeftWithBackStillLetsTheNextPageLoad() throws Exception {
        Remote4g.backOutOfDeleteThenScroll(firstPageOf(false));
    }

    @Test
    public void anAlarmDeletePromptLeftWithBackStillLetsTheNextPageLoad() throws Exception {
        Remote4g.backOutOfDeleteThenScroll(firstPageOf(true));
    }

    /** Eleven cloud records (alarms, or remote photos) and their list, once it shows the first ten. */
    private ListView firstPageOf(boolean alarms) throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();
        // The phone keeps none of the camera's records yet (earlier tests may have left some).
        DBKit.getInstance().saveAlarms(new ArrayList<>(), Remote4g.SERIAL);
        DBKit.getInstance().saveMonitors(new ArrayList<>(), Remote4g.SERIAL);
        // Eleven records are one more than the ten first shown, so scrolling must fetch a second
        // page.
        remote.elevenRecords(alarms);
        return Remote4g.firstPageOf(remote.openRemote(), alarms);
    }
}
