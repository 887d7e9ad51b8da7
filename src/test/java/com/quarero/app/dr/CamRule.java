package com.quarero.app.dr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.common.dr.connect.ConnectActivity;
import com.quarero.app.common.dr.connect.ConnectingActivity;
import com.quarero.app.common.dr.connect.ConnectionLogActivity;
import com.quarero.app.common.dr.medialist.MediaListActivity;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The phone joined to a test's stand-in camera at HOST (the setting carnet.gateway points the
 * camera package at it), the package of a device code opened as the device tab opens it, and the
 * user's taps on the connect screen and in dialogs. The camera given to stopAfter is stopped after
 * the test, once the app has let go of it.
 */
public class CamRule extends ExternalResource {
    /** The cameras' address: this machine, apart from the stand-ins on 127.0.0.1. */
    public static final String HOST = "127.0.0.2";
    private static long lastTap;
    private final TemporaryFolder folder = new TemporaryFolder();
    private final String code;
    private Runnable stopCamera;

    public CamRule(String code) {
        this.code = code;
    }

    @Override
    protected void before() throws Throwable {
        // A tap of the test before may be less than 500 ms ago.
        lastTap = System.currentTimeMillis();
        folder.create();
        System.setProperty("carnet.gateway", HOST);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // WiFiUtils keeps the managers of the first Application it saw; each test has its own.
        Field instance = WiFiUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The camera's card: a new folder for the stand-in camera. */
    public File card() throws IOException {
        return folder.newFolder("card");
    }

    public void stopAfter(Runnable stop) {
        stopCamera = stop;
    }

    /** Opens the camera package as the device tab does: device.CODE?code=CODE. */
    public void open() throws Exception {
        StartApp.follow(Small.getIntentOfUri("device." + code + "?code=" + code, RuntimeEnvironment.getApplication()));
    }

    /** Opens the package and connects as the connect button does; waits for CONNECTED. */
    public void connect() throws Exception {
        open();
        DrHelper.get().connect();
        assertTrue("connected", StartApp.idleUntil(() -> DrHelper.get().isConnected(), 15000));
    }

    /**
     * Opens the package, taps the connect screen's button and runs ConnectingActivity until it
     * finishes. Returns the connect screen, which then has started the live preview; or, when the
     * connection failed, the connection log that the failed screen's link opens.
     */
    public Activity connectFromScreen() throws Exception {
        open();
        ActivityController<ConnectActivity> connect = Robolectric.buildActivity(ConnectActivity.class).setup();
        connect.get().findViewById(R.id.connect_btn).performClick();
        Intent started = shadowOf(connect.get()).getNextStartedActivity();
        ActivityController<ConnectingActivity> connecting = Robolectric.buildActivity(ConnectingActivity.class, started).setup();
        StartApp.idleUntil(() -> connecting.get().isFinishing() || connecting.get().findViewById(R.id.log_link).isShown(), 20000);
        if (connecting.get().isFinishing()) {
            shadowOf(connect.get()).receiveResult(started, Activity.RESULT_OK, null);
            return connect.get();
        }
        connecting.get().findViewById(R.id.log_link).performClick();
        Intent log = shadowOf(connecting.get()).getNextStartedActivity();
        return Robolectric.buildActivity(ConnectionLogActivity.class, log).setup().get();
    }

    /**
     * Taps a view of the activity, after a pause: the screens drop a tap that comes within
     * 500 ms of the one before.
     */
    public static void tap(Activity activity, int id) throws InterruptedException {
        long wait = lastTap + 600 - System.currentTimeMillis();
        if (wait > 0) Thread.sleep(wait);
        activity.findViewById(id).performClick();
        lastTap = System.currentTimeMillis();
        StartApp.idleUntil(() -> false, 100);
    }

    /** Picks the option with this text in the choice dialog on screen. */
    public static void choose(String text) throws InterruptedException {
        View option = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue("option " + text, option != null);
        option.performClick();
        StartApp.idleUntil(() -> false, 100);
    }

    /** Types into the input dialog on screen (if text is given) and taps its positive button. */
    public static void confirm(String text) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.etText)).setText(text);
        }
        dialog.findViewById(R.id.tv_positive).performClick();
        StartApp.idleUntil(() -> false, 100);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * From the live preview: stops its recording (as the album asks) and taps the camera's album;
     * returns the album once it shows the row with this text.
     */
    public static MediaListActivity openAlbum(PlayActivity play, String text) throws Exception {
        assertTrue("preview entered", StartApp.idleUntil(CamRule::entered, 10000));
        StartApp.idleUntil(() -> DrHelper.get().isRecording(), 5000);
        tap(play, R.id.btn_record_trigger);
        StartApp.idleUntil(() -> !DrHelper.get().isRecording(), 5000);
        tap(play, R.id.btn_dr_gallery);
        StartApp.idleUntil(() -> shadowOf(play).peekNextStartedActivity() != null, 5000);
        return album(shadowOf(play).getNextStartedActivity(), text);
    }

    /** The live preview shows its loading dialog until it has told the camera to enter play mode and record. */
    public static boolean entered() {
        return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
    }

    /** The album an intent opens, once it shows the row with this text. */
    public static MediaListActivity album(Intent intent, String text) throws InterruptedException {
        MediaListActivity album = Robolectric.buildActivity(MediaListActivity.class, intent).setup().get();
        assertTrue("album row " + text, StartApp.idleUntil(() -> row(album, text) != null, 10000));
        return album;
    }

    /** The album's row (of the group shown) that shows the text, or null. */
    public static View row(Activity album, String text) {
        RecyclerView list = album.findViewById(R.id.recycleView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Downloads the album's row with the first text and checks the bytes against the camera's
     * file; then deletes the row with the second text and checks that the camera lost the file.
     */
    public static void downloadAndDelete(Activity album, String text, File onCamera, String other, File otherOnCamera)
            throws Exception {
        tap(album, R.id.btn_enter_checking);
        row(album, text).performClick();
        tap(album, R.id.action_download);
        File videos = new File(MediaConfig.getInstance().getVideoPath());
        assertTrue("downloaded", StartApp.idleUntil(() -> downloaded(videos, onCamera.getName()) != null, 5000));
        assertArrayEquals(Files.readAllBytes(onCamera.toPath()), Files.readAllBytes(downloaded(videos, onCamera.getName()).toPath()));
        assertTrue(StartApp.idleUntil(() -> !row(album, text).findViewById(R.id.checkbox).isShown(), 5000));

        tap(album, R.id.btn_enter_checking);
        row(album, other).performClick();
        tap(album, R.id.action_delete);
        confirm(null);
        assertTrue("deleted", StartApp.idleUntil(() -> !otherOnCamera.exists(), 5000));
        assertTrue(StartApp.idleUntil(() -> row(album, other) == null, 5000));
    }

    private static File downloaded(File dir, String name) {
        File[] files = dir.listFiles((d, n) -> n.endsWith(name));
        return files == null || files.length == 0 ? null : files[0];
    }

    /** A file of the camera's card, of some bytes, dated at the time. */
    public static File clip(File file, long time) throws IOException {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[5000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7 + file.getName().length());
        Files.write(file.toPath(), bytes);
        file.setLastModified(time);
        return file;
    }

    /** The text of a view of the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Override
    protected void after() {
        if (DrHelper.get().isConnected() || DrHelper.get().isConnecting()) {
            DrHelper.get().disConnect();
        }
        // A disconnect the app began itself (a lost session) is waited for too, so that its engine
        // has stopped before the next test starts one.
        try {
            StartApp.idleUntil(() -> !DrHelper.get().isConnected() && !DrHelper.get().isConnecting()
                    && !DrHelper.get().isDisconnecting(), 5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (stopCamera != null) stopCamera.run();
        System.clearProperty("carnet.gateway");
        folder.delete();
    }
}
