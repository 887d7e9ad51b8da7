/*
 * Runs the shared MStarPackageTest checks against DRActivity for the camera built by
 * StandInCameraRule.mstar("1032"), plus two cases of its own. The first changes the name the
 * camera reports and expects the helper to end up disconnected, with the refusal text in the
 * connection log. The second uses Robolectric's WifiManager and ConnectivityManager shadows. It
 * saves the camera's network, joins it, and drops the link. A fresh connect must then enable that
 * saved entry before the faked Wi-Fi state turns back to connected.
 */
package com.quarero.app.dr.mstar_hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quarero.app.dr.mstar.MStarPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HyTest extends MStarPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.mstar("1032").with("camera.menu", "key");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] setting() {
        // The row's label and the choice it shows, then the camera's property key and the value
        // the camera should hold once that choice is made.
        return new String[]{"循环录影", "5MIN", "Camera.Menu.LoopingVideo", "5MIN"};
    }

    @Test
    public void theFactoryResetRowRestoresTheCamerasSettings() throws Exception {
        factoryResetRestoresTheCamerasSettings();
    }

    /** The package serves only its maker's cameras ("him..."). */
    @Test
    public void aCameraOfAnotherMakerIsRefused() throws Exception {
        // Only the reported name changes, so the refusal that follows comes from the name alone.
        camera.replaceCamera("camera.name", "otherdvr");

        String log = camera.connectionLog();

        assertTrue(DrHelper.get().isDisconnected());
        assertTrue(log, log.contains("此插件不支持该记录仪，请检查插件编码"));
    }

    /** Android gives the first network a phone saves the id 0. */
    @Test
    public void theCamerasNetworkSavedWithIdZeroIsJoinedAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiConfiguration saved = new WifiConfiguration();
        // Android stores a plain-text SSID wrapped in double quotes, so the camera's
        // Net.WIFI_AP.SSID is quoted the same way.
        saved.SSID = "\"" + camera.mstar.setting("Net.WIFI_AP.SSID") + "\"";
        int id = wifi.addNetwork(saved);
        // The test is only meaningful if the shadow hands out id 0.
        assertEquals(0, id);
        WifiInfo joined = wifi.getConnectionInfo();
        // Reports the saved network as the phone's current connection before the first connect.
        shadowOf(joined).setNetworkId(id);
        shadowOf(wifi).setConnectionInfo(joined);
        camera.connect();
        DrHelper.get().disConnect();
        // With Wi-Fi reported down, the next connect cannot find the network already joined and
        // has to enable it itself.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        DrHelper.get().connect();
        // getLastEnabledNetwork records the id passed to enableNetwork, so seeing 0 there shows
        // the app enabled the saved entry even though its id is 0.
        assertTrue(StartApp.idleUntil(() -> shadowOf(wifi).getLastEnabledNetwork() != null && shadowOf(wifi).getLastEnabledNetwork().first == id, 5000));
        // Wi-Fi is flipped to connected only after the enable, and the link then has up to 15
        // seconds to come up.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isConnected(), 15000));
    }
}
