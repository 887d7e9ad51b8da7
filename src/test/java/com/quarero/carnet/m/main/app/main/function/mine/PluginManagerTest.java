package com.quarero.carnet.m.main.app.main.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.main.MainActivity;
import com.quarero.carnet.m.main.app.main.function.home.activity.LoadDeviceActivity;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.utils.MappingInfoUtils;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/** Adding a device by its code, the device manager and keeping the devices with the account. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    /**
     * Created before every test and stopped after it, even in tests that never sign in.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = MainKit.backend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Types on the screen's own keyboard, as a finger would press its keys. */
    private static void type(Activity loadDevice, String keys) throws Exception {
        KeyboardView keyboard = loadDevice.findViewById(R.id.keyboard_view);
        // getOnKeyboardActionListener is not public on KeyboardView, so it is fetched by
        // reflection and made accessible. The keys then go straight to the listener and skip all
        // touch handling.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView.OnKeyboardActionListener onKey = (KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard);
        for (char c : keys.toCharArray()) {
            // The '✓' character is sent as key code 6666, and every other character is sent as its
            // own char value. So "1005✓" sends 49, 48, 48, 53 and then 6666.
            onKey.onKey(c == '✓' ? 6666 : c, null);
        }
    }

    @Test
    public void devicesAddedByTheirCodesAreListedAndKeptWithTheAccount() throws Exception {
        // Signing in before MainActivity is built makes the main screen start as signed in.
        MainKit.signIn(backend, 201, "13800000201");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.deviceAdd).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        MainKit.find(popup, "添加行车记录仪").performClick();
        Intent toLoad = shadowOf(main).getNextStartedActivity();
        Activity loadDevice = Robolectric.buildActivity(LoadDeviceActivity.class, toLoad).setup().get();
        type(loadDevice, "1005✓");
        // A known code makes the screen finish after the last key. Robolectric never delivers a
        // result by itself, so receiveResult hands the result code back to the main screen.
        assertTrue(loadDevice.isFinishing());
        shadowOf(main).receiveResult(toLoad, shadowOf(loadDevice).getResultCode(), null);

        MainKit.tap(main, "管理");
        Intent toManager = shadowOf(main).getNextStartedActivity();
        Activity manager = Robolectric.buildActivity(PluginManagerActivity.class, toManager).setup().get();
        // The second device is added from the manager screen, so its result goes back to the
        // manager and not to the main screen.
        MainKit.tap(manager, "添加设备");
        MainKit.tap(manager, "添加行车记录仪");
        toLoad = shadowOf(manager).getNextStartedActivity();
        loadDevice = Robolectric.buildActivity(LoadDeviceActivity.class, toLoad).setup().get();
        type(loadDevice, "1089✓");
        shadowOf(manager).receiveResult(toLoad, shadowOf(loadDevice).getResultCode(), null);

        // The upload is polled for up to 5000 ms. It passes once there is exactly one account row
        // and that row's list holds two entries, one for each code typed.
        assertTrue(StartApp.idleUntil(() -> backend.table("user_plugins").size() == 1
                && ((List<?>) backend.table("user_plugins").get(0).get("list")).size() == 2, 5000));
        ListView list = manager.findViewById(R.id.plugin_listView);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aCodeNoDeviceHasIsRefused() throws Exception {
        // The mappings are initialised directly here, because no main screen runs in this test.
        MappingInfoUtils.init(RuntimeEnvironment.getApplication());
        Activity loadDevice = Robolectric.buildActivity(LoadDeviceActivity.class).setup().get();
        type(loadDevice, "0000✓");
        // An unknown code leaves the screen open and shows a toast saying the device code does not
        // exist.
        assertFalse(loadDevice.isFinishing());
        assertTrue(MainKit.toasted("设备码不存在，请核对后重新输入"));
    }

    @Test
    public void aScannedDeviceQrCodeAddsItsDevice() throws Exception {
        // The camera permission is granted first, and the scan tap is expected to start the
        // scanner at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MappingInfoUtils.init(RuntimeEnvironment.getApplication());
        Activity loadDevice = Robolectric.buildActivity(LoadDeviceActivity.class).setup().get();
        MainKit.tap(loadDevice, "扫一扫");
        Intent toScan = shadowOf(loadDevice).getNextStartedActivity();
        // The scanner is started with the type extra 5. A missing extra would read as -1 and fail
        // here.
        assertEquals(5, toScan.getIntExtra("type", -1));
        // The scanned text carries the code 1089 in its file name. The screen must finish and
        // store a mapping with that code.
        shadowOf(loadDevice).receiveResult(toScan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://dl.example/app/1089.html"));
        assertTrue(loadDevice.isFinishing());
        assertEquals("1089", PluginManage.loadLocalMappings().get(0).code);
    }

    @Test
    public void aSignedOutUserIsAskedToSignInToKeepTheDevices() throws Exception {
        // No one is signed in, so building the manager alone must start the sync prompt.
        Activity manager = Robolectric.buildActivity(PluginManagerActivity.class).setup().get();
        Intent toSync = shadowOf(manager).getNextStartedActivity();
        // Only the components are compared, so the route main/plugin_sync and the intent the
        // manager started must name the same class.
        assertEquals(Small.getIntentOfUri("main/plugin_sync", manager).getComponent(), toSync.getComponent());
        Activity sync = Robolectric.buildActivity(PluginSyncDialogActivity.class, toSync).setup().get();
        MainKit.tap(sync, "立即登录");
        // Only the package prefix of the screen the sign-in button opens is checked, not its exact
        // class.
        assertTrue(shadowOf(sync).getNextStartedActivity().getComponent().getClassName().startsWith("com.quarero.app.main.login."));
    }

    @Test
    public void signingInBringsTheAccountsDevicesToThisPhone() throws Exception {
        // The main screen is built before the sign-in, so only the broadcast below can trigger the
        // fetch.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainKit.signIn(backend, 202, "13800000202");
        // The account's stored list holds one device, 1089, with its wifi name and password.
        backend.table("user_plugins").add(Backend.map("userId", 202, "reversion", "7", "list", List.of(
                Backend.map("pluginCode", "1089", "wifiSsid", "CAR-1089", "wifiPassword", "12345678", "reversionTime", "1700000000000"))));

        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.quarero.carnet.ACTION_LOGIN_SUCCESS"));
        // The local mappings are polled until the fetched device has been written on the phone.
        assertTrue(StartApp.idleUntil(() -> !PluginManage.loadLocalMappings().isEmpty(), 5000));
        MappingInfo device = PluginManage.loadLocalMappings().get(0);
        assertEquals("1089", device.code);
        assertEquals("CAR-1089", device.wifiSsid);
    }
}
