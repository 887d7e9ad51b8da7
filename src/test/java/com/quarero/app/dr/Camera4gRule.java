/*
 * Sets up and tears down the world a 4G camera package test runs in, as a JUnit ExternalResource.
 * before() creates a temporary folder, starts a Novatek4gCamera whose card lives there, points the
 * app at HOST, fetches the backend and marks Wi-Fi as connected in Robolectric; after() undoes
 * each step. Between the two, tests call connect() or openAlbum(), which build on openPackage().
 * They use file() and cameraSetting() to write and read the camera's card directly, while
 * albumRow() and choose() find album rows by their exact text.
 */
package com.quarero.app.dr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.medialist.MediaListActivity;
import com.quarero.app.common.dr.play.PlayActivity;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.standin.backend.Backend;
import com.quarero.standin.camera.Novatek4gCamera;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * A 4G camera package's test: its stand-in camera on this machine (the setting carnet.gateway
 * points the app at it), the phone's Wi-Fi joined to it, the stand-in backend, and the package
 * opened from the device tab with its code.
 */
public class Camera4gRule extends ExternalResource {
    /** A loopback address of its own, so that other stand-in cameras on this machine stay apart. */
    public static final String HOST = "127.0.0.5";
    /**
     * Created in before() and deleted in after() rather than being a rule of its own, so it lives
     * exactly as long as the camera that uses it.
     */
    public final TemporaryFolder folder = new TemporaryFolder();
    public final String code;
    public final String pkg;
    /**
     * Null until before() runs; after() stops it.
     */
    public Novatek4gCamera camera;
    public Backend backend;

    public Camera4gRule(String code, String pkg) {
        this.code = code;
        this.pkg = pkg;
    }

    @Override
    protected void before() throws Throwable {
        // Must come before newFolder(), which needs the root to exist.
        folder.create();
        camera = new Novatek4gCamera(folder.newFolder("sd"), pkg);
        camera.start(HOST, 80, 3333, 8192);
        // Cleared in after(), so a later test in the same JVM doesn't keep pointing at this host.
        System.setProperty("carnet.gateway", HOST);
        backend = MainKit.backend();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric then reports a connected Wi-Fi network, so the app sees the phone as joined
        // to a network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // WiFiUtils keeps the managers of the first Application it saw; each test has its own.
        Field instance = WiFiUtils.class.getDeclaredField("instance");
        // Lets a non-public static field be written. The null target passed to set() is how
        // reflection addresses a static field.
        instance.setAccessible(true);
        // With the field reset, the next use of WiFiUtils builds its instance again from this
        // test's Application.
        instance.set(null, null);
    }

    /** Opens the camera package as the device tab does: device.<code>?code=<code>. */
    public void openPackage() throws Exception {
        // For code 7001 this follows the URI "device.7001?code=7001" and starts the activity it
        // resolves to.
        StartApp.follow(Small.getIntentOfUri("device." + code + "?code=" + code, RuntimeEnvironment.getApplication()));
    }

    /** Opens the package and connects as the user's connect button does; waits for CONNECTED. */
    public void connect() throws Exception {
        openPackage();
        DrHelper.get().connect();
        // Only waits, with a limit of 10000, and doesn't check the outcome. Callers that need a
        // connection find out in their own later steps.
        StartApp.idleUntil(() -> DrHelper.get().isConnected(), 10000);
    }

    /** A file on the camera's card, of some bytes, made at that time. */
    public File file(String path, long time) throws IOException {
        File f = file(path);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes 3000 bytes. write(int) keeps only the low 8 bits, so byte i is (i*7 + path
            // length) mod 256; a 36-character path starts with 36, 43, 50. The parent folders in
            // path must already exist on the card, or FileOutputStream throws.
            for (int i = 0; i < 3000; i++) {
                out.write(i * 7 + path.length());
            }
        }
        // Set after the stream is closed, because writing would otherwise leave the modification
        // time at the moment of writing.
        f.setLastModified(time);
        return f;
    }

    /** Connects, opens the live preview, stops its recording and taps the camera's album. */
    public MediaListActivity openAlbum() throws Exception {
        connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // The preview starts recording by itself. The code waits for that, taps the record trigger
        // to stop it and waits again, so the album opens while the camera isn't recording.
        StartApp.idleUntil(() -> DrHelper.get().isRecording(), 5000);
        CameraRule.tap(play.findViewById(R.id.btn_record_trigger));
        StartApp.idleUntil(() -> !DrHelper.get().isRecording(), 5000);
        CameraRule.tap(play.findViewById(R.id.btn_dr_gallery));
        // peek only waits for the start without consuming it. The next line takes the intent and
        // builds the album with it, so the album gets whatever extras the gallery tap set.
        StartApp.idleUntil(() -> shadowOf(play).peekNextStartedActivity() != null, 5000);
        return Robolectric.buildActivity(MediaListActivity.class, shadowOf(play).getNextStartedActivity()).setup().get();
    }

    /** The album's row (of the first group) that shows the text, or null. */
    public static View albumRow(Activity album, String text) {
        // Only the RecyclerView's attached children are searched, so a row that isn't laid out
        // gives null. The first child whose subtree shows exactly the text is returned.
        RecyclerView list = album.findViewById(R.id.recycleView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Searches v and its descendants depth-first for a TextView whose whole text equals the given
     * one; a partial match doesn't count.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Enters the album's choosing mode and chooses the row that shows the text. */
    public static void choose(Activity album, String text) throws Exception {
        CameraRule.tap(album.findViewById(R.id.btn_enter_checking));
        // Waiting for the row's checkbox to show confirms that choosing mode has taken effect
        // before the click that checks the row.
        assertTrue(StartApp.idleUntil(() -> albumRow(album, text).findViewById(R.id.checkbox).isShown(), 5000));
        albumRow(album, text).performClick();
    }

    /**
     * Only builds a path under the camera's card root; nothing is created on disk.
     */
    public File file(String path) {
        return new File(camera.root(), path);
    }

    /** A setting as the camera keeps it. */
    public String cameraSetting(String cmd) throws Exception {
        // Reads SETTINGS.properties from the card root afresh on every call. It returns null for a
        // key the camera hasn't written and throws if the file is missing.
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file("SETTINGS.properties"))) {
            p.load(in);
        }
        return p.getProperty(cmd);
    }

    @Override
    protected void after() {
        // Screens opened by Remote4g.next() are finished first so their polling threads stop. The
        // app then disconnects before the camera and backend it talks to are stopped, and the
        // folder is deleted last, once the camera no longer uses it.
        Remote4g.closeScreens();
        DrHelper.get().disConnect();
        camera.stop();
        backend.stop();
        System.clearProperty("carnet.gateway");
        folder.delete();
    }
}
