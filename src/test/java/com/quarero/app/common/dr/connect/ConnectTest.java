/*
 * Robolectric tests of the camera connection screens, driven by the taps a user makes. The private
 * connect() taps ConnectActivity's button, builds ConnectingActivity from the intent that tap
 * records, and waits until that screen either finishes or shows its log link. When it finishes,
 * connect() hands RESULT_OK back so the connect screen can go on. When it fails, connect() opens
 * ConnectionLogActivity and keeps it in logScreen for the failure test to read. The
 * advanced-connect tests instead fill WifiManager's shadow with scan results or a joined network,
 * then check what ConnectAdvanceActivity saves or starts.
 */
package com.quarero.app.common.dr.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.content.Intent;
import android.widget.TextView;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Rule
    public CameraRule camera = new CameraRule();

    /** The connect button, then ConnectingActivity until it finishes; returns the connect screen. */
    private ConnectActivity connect() throws Exception {
        camera.openPackage();
        ActivityController<ConnectActivity> connect = Robolectric.buildActivity(ConnectActivity.class).setup();
        connect.get().findViewById(R.id.connect_btn).performClick();
        // The click only records the start in the shadow. ConnectingActivity is built by hand from
        // that same intent, which receiveResult needs later to match the request.
        Intent started = shadowOf(connect.get()).getNextStartedActivity();
        ActivityController<ConnectingActivity> connecting = Robolectric.buildActivity(ConnectingActivity.class, started).setup();
        // The wait ends on either outcome: finishing means connected, and a shown log link means
        // failed. Its result is not checked; the branch below reads which state was reached.
        StartApp.idleUntil(() -> connecting.get().isFinishing() || connecting.get().findViewById(R.id.log_link).isShown(), 15000);
        if (connecting.get().isFinishing()) {
            // Feeding RESULT_OK for the started intent runs the connect screen's result handling,
            // which the first test expects to start PlayActivity.
            shadowOf(connect.get()).receiveResult(started, Activity.RESULT_OK, null);
        } else {
            connecting.get().findViewById(R.id.log_link).performClick();
            Intent log = shadowOf(connecting.get()).getNextStartedActivity();
            // Set only on the failure path; on success logScreen stays null for this test
            // instance.
            logScreen = Robolectric.buildActivity(ConnectionLogActivity.class, log).setup().get();
        }
        return connect.get();
    }

    /**
     * Written by connect() when the connection fails and read by the unreachable-camera test.
     */
    private ConnectionLogActivity logScreen;

    @Test
    public void connectingReachesTheCameraAndOpensTheLivePreview() throws Exception {
        ConnectActivity screen = connect();

        // After the success path DrHelper must report connected, and the next activity the connect
        // screen started must be PlayActivity.
        assertTrue(DrHelper.get().isConnected());
        assertEquals(PlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnreachableCameraEndsInTheConnectionLogWithTheCodesFailureMessage() throws Exception {
        // Stopping camera.camera before connect() sends it down its log-link branch, which fills
        // logScreen.
        camera.camera.stop();

        connect();

        assertTrue(DrHelper.get().isDisconnected());
        // The log screen's result message must contain the failure text shown for this case.
        assertTrue(((TextView) logScreen.findViewById(R.id.tv_result_msg)).getText().toString()
                .contains("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接"));
    }

    @Test
    public void advancedConnectMarksTheCamerasWifiAndJoinsItWithItsPassword() throws Exception {
        camera.openPackage();
        Application app = RuntimeEnvironment.getApplication();
        // The GPS provider is enabled in the LocationManager shadow before the advanced screen is
        // built, so its setup already sees location on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The phone's radio hears the camera's Wi-Fi (the name the camera keeps) beside another.
        String cameraSsid = new Scanner(new URL("http://" + CameraRule.HOST + "/?custom=1&cmd=3029").openStream()).useDelimiter("\\A").next()
                .replaceAll("(?s).*<SSID>(.*)</SSID>.*", "$1");
        // cameraSsid above comes from a Scanner with the "\\A" delimiter, which reads the whole
        // reply as one token; replaceAll keeps what lies between the SSID tags and leaves the
        // reply unchanged if it has none. The camera's result gets level -40 and HomeWiFi -60, and
        // scanResult derives distinct BSSIDs from those levels.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(scanResult(cameraSsid, -40), scanResult("HomeWiFi", -60))));
        ConnectAdvanceActivity advance = Robolectric.buildActivity(ConnectAdvanceActivity.class).setup().get();
        // The scan-results broadcast is sent after the screen is built, so the screen's receiver
        // gets it and fills the list.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        ListView list = advance.findViewById(R.id.wifi_list);
        // Both scan results must show as rows, with the camera's row first and marked by
        // guess_dvr.
        assertTrue(StartApp.idleUntil(() -> list.getChildCount() == 2, 5000));
        View row = list.getChildAt(0);
        assertEquals(cameraSsid, ((TextView) row.findViewById(R.id.wifi_ssid)).getText().toString());
        assertTrue(row.findViewById(R.id.guess_dvr).isShown());

        // Clicking row 0 opens the password dialog, which is then the latest dialog shown.
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.wifi_dialog_pwd)).setText("12345678");
        password.findViewById(R.id.btn_sure).performClick();

        // WifiConfiguration keeps SSID and key wrapped in double quotes, so the expected values
        // quote the raw name and password. The saved network must be the first one configured.
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"" + cameraSsid + "\"", joined.SSID);
        assertEquals("\"12345678\"", joined.preSharedKey);
    }

    @Test
    public void advancedConnectWithTheCamerasWifiJoinedGoesOnToTheLivePreview() throws Exception {
        camera.openPackage();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The phone has joined the camera's Wi-Fi, saved as the advanced screen's join saves it.
        WifiConfiguration saved = new WifiConfiguration();
        // The saved SSID is quoted as WifiConfiguration keeps it, while the WifiInfo below holds
        // it bare. Both report the same BSSID, so the connection info names the saved network.
        saved.SSID = "\"CARDV_NOVATEK\"";
        saved.BSSID = "02:00:00:00:00:01";
        wifi.addNetwork(saved);
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("CARDV_NOVATEK");
        shadowOf(joined).setBSSID(saved.BSSID);
        shadowOf(wifi).setConnectionInfo(joined);
        ConnectAdvanceActivity advance = Robolectric.buildActivity(ConnectAdvanceActivity.class).setup().get();

        // MainKit.tap finds the view by its label text.
        MainKit.tap(advance, "连接设备");
        Intent started = shadowOf(advance).getNextStartedActivity();
        ConnectingActivity connecting = Robolectric.buildActivity(ConnectingActivity.class, started).setup().get();
        // Unlike connect(), this test asserts the wait and accepts only finishing, that is, a
        // successful connection.
        assertTrue(StartApp.idleUntil(() -> connecting.isFinishing(), 15000));
        // As in connect(), RESULT_OK must be fed back before the advanced screen starts
        // PlayActivity.
        shadowOf(advance).receiveResult(started, Activity.RESULT_OK, null);

        assertEquals(PlayActivity.class.getName(), shadowOf(advance).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterAFailedConnectTheWifiLineOpensThePhonesWifiSettings() throws Exception {
        // With camera.camera stopped, the connecting screen shows its log link instead of
        // finishing.
        camera.camera.stop();
        camera.openPackage();
        ActivityController<ConnectActivity> connect = Robolectric.buildActivity(ConnectActivity.class).setup();
        connect.get().findViewById(R.id.connect_btn).performClick();
        ConnectingActivity connecting = Robolectric.buildActivity(ConnectingActivity.class, shadowOf(connect.get()).getNextStartedActivity()).setup().get();
        assertTrue(StartApp.idleUntil(() -> connecting.findViewById(R.id.log_link).isShown(), 15000));

        // The failed screen's ssid view is tapped, not its log link.
        connecting.findViewById(R.id.ssid).performClick();

        Intent opened = shadowOf(connecting).getNextStartedActivity();
        // A missing intent is compared as null, so the assertion fails with a message instead of
        // throwing.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, opened == null ? null : opened.getAction());
    }

    /**
     * Builds a WPA2-PSK scan result. Only level -40 gets the BSSID ending in 01 and every other
     * level the one ending in 02, so the two results used here differ in BSSID.
     */
    private static ScanResult scanResult(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:" + (level == -40 ? "01" : "02");
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = level;
        return result;
    }
}
