package com.quarero.app.dr.mstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManage;
import com.quarero.carnet.m.main.app.main.utils.MappingInfoUtils;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.standin.camera.HiSiliconCamera;
import com.quarero.standin.camera.MStarCamera;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A test's stand-in MStar or HiSilicon camera on 127.0.0.1 (the setting carnet.gateway points the
 * app at it), the phone's Wi-Fi joined to it, and the camera package of a device code opened as
 * the device tab opens it.
 */
public class StandInCameraRule extends ExternalResource {
    public final TemporaryFolder folder = new TemporaryFolder();
    public final String code;
    private final boolean hisilicon;
    private final Map<String, String> properties = new LinkedHashMap<>();
    public MStarCamera mstar;
    public HiSiliconCamera hisi;

    private StandInCameraRule(String code, boolean hisilicon) {
        this.code = code;
        this.hisilicon = hisilicon;
    }

    public static StandInCameraRule mstar(String code) {
        return new StandInCameraRule(code, false);
    }

    public static StandInCameraRule hisilicon(String code) {
        return new StandInCameraRule(code, true);
    }

    /** A system property the stand-in camera reads (its firmware's flavour), set for the test. */
    public StandInCameraRule with(String name, String value) {
        properties.put(name, value);
        return this;
    }

    @Override
    protected void before() throws Throwable {
        folder.create();
        properties.forEach(System::setProperty);
        if (hisilicon) {
            hisi = new HiSiliconCamera(folder.newFolder("card"));
            hisi.start("127.0.0.1", 80, 8192);
        } else {
            mstar = new MStarCamera(folder.newFolder("card"));
            mstar.start("127.0.0.1", 80, 2020);
        }
        System.setProperty("carnet.gateway", "127.0.0.1");
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(hisilicon ? hisi.wifi("wifissid") : mstar.setting("Net.WIFI_AP.SSID"));
        shadowOf(wifi).setConnectionInfo(joined);
        // WiFiUtils keeps the managers of the first Application it saw; each test has its own.
        Field instance = WiFiUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The device tab after the user added this code: it opens the code's camera package. */
    public Activity openFromDeviceTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MappingInfo info = new MappingInfo();
        info.code = code;
        info.deviceType = "TACHOGRAPH";
        MappingInfoUtils.setMappings(app, Collections.singletonList(info), false);
        PluginManage.activePluginByCode(app, code);
        return StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the camera package as the device tab does: device.CODE?code=CODE. */
    public void openPackage() throws Exception {
        StartApp.follow(Small.getIntentOfUri("device." + code + "?code=" + code, RuntimeEnvironment.getApplication()));
    }

    /** Opens the package and connects as the user's connect button does; waits for CONNECTED. */
    public void connect() throws Exception {
        openPackage();
        DrHelper.get().connect();
        StartApp.idleUntil(() -> DrHelper.get().isConnected(), 15000);
    }

    public void stopCamera() {
        if (hisi != null) hisi.stop();
        if (mstar != null) mstar.stop();
    }

    public File file(String path) {
        return new File(hisi != null ? hisi.root() : mstar.root(), path);
    }

    @Override
    protected void after() {
        DrHelper.get().disConnect();
        stopCamera();
        System.clearProperty("carnet.gateway");
        properties.keySet().forEach(System::clearProperty);
        folder.delete();
    }
}
