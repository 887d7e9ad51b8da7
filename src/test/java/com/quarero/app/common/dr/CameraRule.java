/*
 * A JUnit rule that sets up a test camera before each test and takes it down afterwards. before()
 * starts the camera on HOST with its card in a temporary folder, points carnet.gateway at it,
 * fakes a connected Wi-Fi through Robolectric shadows, resets two static singletons, and registers
 * the camera's live stream with the shadow media player. Tests then call openPackage or connect,
 * and use tap for clicks. after() undoes these steps, ending the app's connection before stopping
 * the camera it talks to.
 */
package com.quarero.app.common.dr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.quarero.app.common.dr.medialist.fragments.GlideHelper;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManage;
import com.quarero.carnet.m.main.app.main.utils.MappingInfoUtils;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.SignInManager;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.standin.camera.NovatekCamera;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

/**
 * A test's stand-in Novatek camera on this machine (the setting carnet.gateway points the app at it),
 * the phone's Wi-Fi joined to it, and the novatek camera package opened as the device tab opens it.
 */
public class CameraRule extends ExternalResource {
    /** This machine, where the setting carnet.gateway points the app (camera.test.host: another loopback address). */
    public static final String HOST = System.getProperty("camera.test.host", "127.0.0.1");
    /**
     * before and after create and delete this folder themselves rather than registering it as a
     * separate rule, so it exists exactly while the camera runs.
     */
    public final TemporaryFolder folder = new TemporaryFolder();
    public NovatekCamera camera;

    @Override
    protected void before() throws Throwable {
        folder.create();
        camera = newCamera(folder.newFolder("sd"));
        // The last port, 8192, is the address that playable registers below as the live picture.
        camera.start(HOST, 80, 3333, 8192);
        // The property is set only after the camera has started, so the app never reads a gateway
        // that nothing is listening on yet.
        System.setProperty("carnet.gateway", HOST);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected Wi-Fi network, so app code that checks connectivity goes
        // ahead without a real network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // WiFiUtils keeps the managers of the first Application it saw, and LocalBroadcastManager
        // the receivers of earlier tests' screens; each test has its own.
        Field instance = WiFiUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // These fields are reached by their declared names through reflection. If a name does not
        // match its class, getDeclaredField throws and the rule fails before the test runs.
        instance.set(null, null);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Robolectric's media player plays only what it is told of: the camera's live picture.
        playable("http://" + HOST + ":8192", 0);
    }

    /** Lets Robolectric's media player open the url, as a clip of the given length. */
    public static void playable(String url, int durationMs) {
        // The second MediaInfo argument, 0, is the preparation delay, so the url prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** The stand-in camera, keeping its card in sd. */
    protected NovatekCamera newCamera(File sd) {
        return new NovatekCamera(sd);
    }

    /**
     * Opens the camera package as the device tab does, device.1034?code=1034, once the user has
     * added the code, which the server's code book maps to a Novatek chip.
     */
    public void openPackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MappingInfo info = new MappingInfo();
        info.code = "1034";
        info.deviceType = "TACHOGRAPH";
        info.icChip = "NT9X";
        // One mapping, for code 1034, replaces whatever mappings the test had set, and after()
        // empties the list again.
        MappingInfoUtils.setMappings(app, Collections.singletonList(info), false);
        PluginManage.activePluginByCode(app, "1034");
        StartApp.follow(Small.getIntentOfUri("device.1034?code=1034", app));
    }

    /** Opens the package and connects as the user's connect button does; waits for CONNECTED. */
    public void connect() throws Exception {
        openPackage();
        DrHelper.get().connect();
        // Runs the app's loop until isConnected returns true, with 10000 passed to idleUntil as
        // the limit.
        StartApp.idleUntil(() -> DrHelper.get().isConnected(), 10000);
    }

    /** A user's tap: the screens drop taps that come within 500 ms of the last one. */
    public static void tap(View view) throws InterruptedException {
        // Sleeping 510 ms clears the 500 ms window with 10 ms to spare, so two taps in a row both
        // count.
        Thread.sleep(510);
        view.performClick();
    }

    public File file(String path) {
        // Paths are relative to the camera's card root, so a test can check files the app wrote to
        // or deleted from the card.
        return new File(camera.root(), path);
    }

    @Override
    protected void after() {
        // The code book the test gave, and the package's sign-in, stay with the test.
        MappingInfoUtils.setMappings(RuntimeEnvironment.getApplication(), Collections.emptyList(), false);
        // Sign-in and the connection are torn down before camera.stop, so the app is not left
        // talking to a camera that is already gone.
        SignInManager.unInit();
        DrHelper.get().disConnect();
        camera.stop();
        // The album's thumbnail loads stop with the test, and Glide, which keeps the Application
        // it started with, starts anew with the next test's.
        GlideHelper.clean();
        // Cleared along with the folder at the end, so the next test's before() sets both up
        // afresh.
        System.clearProperty("carnet.gateway");
        folder.delete();
    }
}
