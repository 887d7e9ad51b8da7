package com.quarero.app.dr.mstar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.connect.ConnectActivity;
import com.quarero.app.common.dr.connect.ConnectingActivity;
import com.quarero.app.common.dr.connect.ConnectionLogActivity;
import com.quarero.app.common.dr.play.PlayActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A test's stand-in MStar or HiSilicon camera on 127.0.0.1 (the setting carnet.gateway points the
 * app at it), the phone's Wi-Fi joined to it, and the camera package of a device code opened as
 * the device tab opens it.
 */
public class StandInCameraRule extends ExternalResource {
    /**
     * Holds the card folder; before() creates it and after() deletes it.
     */
    public final TemporaryFolder folder = new TemporaryFolder();
    public final String code;
    /**
     * Chooses which of mstar and hisi before() creates; the other stays null, and recording(),
     * file() and stopCamera() pick by which one is non-null.
     */
    private final boolean hisilicon;
    /**
     * System properties set before the camera is built and cleared in after().
     */
    private final Map<String, String> properties = new LinkedHashMap<>();
    public MStarCamera mstar;
    public HiSiliconCamera hisi;
    /**
     * Static, so it spans rule instances; after() empties it.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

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
        // Returns this so the call chains onto mstar() or hisilicon(); before() applies the
        // properties, so this must be called before the rule runs.
        properties.put(name, value);
        return this;
    }

    @Override
    protected void before() throws Throwable {
        folder.create();
        // Properties are set before the camera is built, so its firmware reads them.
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
        // A connected Wi-Fi network makes the app see the phone as online through Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo joined = ShadowWifiInfo.newInstance();
        // The joined SSID is the camera's own, read from its current Wi-Fi setting.
        shadowOf(joined).setSSID(hisilicon ? hisi.wifi("wifissid") : mstar.setting("Net.WIFI_AP.SSID"));
        shadowOf(wifi).setConnectionInfo(joined);
        // WiFiUtils keeps the managers of the first Application it saw; each test has its own.
        Field instance = WiFiUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes its next use start from this test's Application.
        instance.set(null, null);
    }

    /** The device tab after the user added this code: it opens the code's camera package. */
    public Activity openFromDeviceTab() throws Exception {
        // Registers the code as a mapped TACHOGRAPH device and activates its plugin, then follows
        // the app's launch intent to the screen it ends on.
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
        // Waits up to 15 s; the message names the step that failed.
        assertTrue("connected", StartApp.idleUntil(() -> DrHelper.get().isConnected(), 15000));
    }

    /** The connect screen's button, then the connecting screen until it ends or offers its log. */
    public ConnectingActivity connectWithButton() throws Exception {
        // Created through open(), so after() destroys it.
        ConnectActivity connect = open(ConnectActivity.class, null);
        connect.findViewById(R.id.connect_btn).performClick();
        // The button only starts the connecting screen, which is then created from that intent.
        Intent started = shadowOf(connect).getNextStartedActivity();
        ConnectingActivity connecting = open(ConnectingActivity.class, started);
        // The wait's result is not checked; callers look at the connection state or the log link
        // themselves.
        StartApp.idleUntil(() -> connecting.isFinishing() || connecting.findViewById(R.id.log_link).isShown(), 15000);
        return connecting;
    }

    /** With the camera off: the connect button, then the connection log the failure offers; its text. */
    public String failedConnectionLog() throws Exception {
        // With the camera stopped the connection fails, so the connecting screen offers its log
        // link.
        stopCamera();
        return connectionLog();
    }

    /** The connect button, then the connection log of the failed connection; its steps and result. */
    public String connectionLog() throws Exception {
        openPackage();
        ConnectingActivity connecting = connectWithButton();
        connecting.findViewById(R.id.log_link).performClick();
        Activity log = open(ConnectionLogActivity.class, shadowOf(connecting).getNextStartedActivity());
        // Joins the steps text and the result text with a newline.
        return ((TextView) log.findViewById(R.id.tv_connect_msg)).getText() + "\n"
                + ((TextView) log.findViewById(R.id.tv_result_msg)).getText();
    }

    /** Replaces the MStar camera with one whose firmware reads the property. */
    public void replaceCamera(String name, String value) throws Exception {
        System.setProperty(name, value);
        properties.put(name, value);
        mstar.stop();
        // A fresh card folder, so the new camera starts without the old card's files; this only
        // works on an MStar rule, since it uses mstar.
        mstar = new MStarCamera(folder.newFolder());
        mstar.start("127.0.0.1", 80, 2020);
    }

    /** Connects and opens the live preview; the user's tap on the picture starts it. */
    public PlayActivity openPreview() throws Exception {
        connect();
        // The count of dialogs shown before the screen opens lets the wait tell the preview's
        // loading dialog apart from earlier ones.
        int dialogs = ShadowDialog.getShownDialogs().size();
        PlayActivity play = open(PlayActivity.class, null);
        // Its loading dialog shows until it has told the camera to enter play mode and record.
        assertTrue("preview entered", StartApp.idleUntil(() -> ShadowDialog.getShownDialogs().size() > dialogs
                && !ShadowDialog.getLatestDialog().isShowing(), 10000));
        play(play);
        // Entering the preview may start the camera's recording; the app learns it in a moment.
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isRecording() == recording(), 5000));
        return play;
    }

    /** Starts the live picture with a tap on it unless it plays. */
    public static void play(PlayActivity play) throws Exception {
        // The stand-in camera serves no stream: the phone's player is told the address plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DrHelper.get().getLiveStreamURL()), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Tapping only when not playing lets callers call this again without a second tap.
        if (!DrHelper.get().isPlaying()) {
            tap(play.findViewById(R.id.img_pre_live));
            assertTrue("playing", StartApp.idleUntil(() -> DrHelper.get().isPlaying(), 3000));
        }
    }

    public boolean recording() {
        // The HiSilicon camera if hisi exists, otherwise the MStar camera.
        return hisi != null ? hisi.isRecording() : mstar.isRecording();
    }

    /** The preview's record button; waits until the camera and the app show the other state. */
    public void toggleRecording(PlayActivity play) throws Exception {
        boolean before = recording();
        tap(play.findViewById(R.id.btn_record_trigger));
        // Both must hold: the camera's state flipped, and the app's flag agrees with it.
        assertTrue(StartApp.idleUntil(() -> recording() != before && DrHelper.get().isRecording() == recording(), 5000));
    }

    /** The screen a tap on the view starts, created. */
    public static Activity next(Activity from, View tapped) throws Exception {
        tap(tapped);
        // Waits up to 5 s for the tap to start a screen before taking its intent.
        StartApp.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class named in the intent is loaded and created with that same intent.
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Creates a screen; the rule destroys it after the test, as leaving it would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Kept so after() can destroy it.
        screens.add(controller);
        return controller.get();
    }

    /** Stops the preview's recording, as settings and album open only while the camera does not record. */
    public void stopRecording(PlayActivity play) throws Exception {
        if (DrHelper.get().isRecording()) {
            toggleRecording(play);
        }
    }

    /** Connects and opens the settings screen with the preview's settings button. */
    public Activity openSettings() throws Exception {
        PlayActivity play = openPreview();
        stopRecording(play);
        Activity settings = next(play, play.findViewById(R.id.settings_text));
        // Lets the settings screen settle for 300 ms; the condition is never true.
        StartApp.idleUntil(() -> false, 300);
        return settings;
    }

    /** Connects and opens the camera's album from the preview. */
    public Activity openAlbum() throws Exception {
        PlayActivity play = openPreview();
        stopRecording(play);
        return next(play, play.findViewById(R.id.btn_dr_gallery));
    }

    /** A user's tap: the screens drop taps that come within 500 ms of the last one. */
    public static void tap(View view) throws InterruptedException {
        // 510 ms is just past the 500 ms window, so back-to-back taps in a test all count.
        Thread.sleep(510);
        view.performClick();
    }

    /** Picks the option with this text in the choice dialog just opened. */
    public static void choose(String option) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // find matches only shown views, so a hidden button with the same text is skipped.
        RadioButton button = find(dialog.getWindow().getDecorView(), RadioButton.class, option);
        button.setChecked(true);
    }

    /** Types into the input dialog just opened and confirms it. */
    public static void enter(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.quarero.carnet.m.main.R.id.etText)).setText(text);
        dialog.findViewById(com.quarero.carnet.m.main.R.id.tv_positive).performClick();
    }

    /** The positive button of the message dialog just opened. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(com.quarero.carnet.m.main.R.id.tv_positive).performClick();
    }

    /** The first view of the type under root whose text is the text (any text for null). */
    public static <T extends TextView> T find(View root, Class<T> type, String text) {
        // Depth-first, a parent before its children; only shown views match, and a null text
        // matches any text.
        if (type.isInstance(root) && root.isShown() && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The settings row (its first clickable ancestor) that shows the text, or null. */
    public static View row(View root, String text) {
        View v = find(root, TextView.class, text);
        // Climbs to the first clickable view; if none is clickable, it stops at the top view whose
        // parent is no longer a View.
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The album item (a child of the shown list) that shows the text, or null. */
    public static View item(View root, String text) {
        View v = find(root, TextView.class, text);
        // Climbs until the parent is a RecyclerView, which gives the list's row; text outside any
        // list climbs to the top view.
        while (v != null && v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    public void stopCamera() {
        // Stops whichever camera exists, so it works for either kind.
        if (hisi != null) hisi.stop();
        if (mstar != null) mstar.stop();
    }

    public File file(String path) {
        // Paths are relative to the running camera's card root.
        return new File(hisi != null ? hisi.root() : mstar.root(), path);
    }

    @Override
    protected void after() {
        // The camera stops first, then the screens are destroyed newest first.
        stopCamera();
        // The screens' broadcast receivers would otherwise outlive the test.
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).destroy();
            } catch (RuntimeException | LinkageError e) {
                // already destroyed
            }
        }
        screens.clear();
        // Ends the app's connection once its screens are gone.
        DrHelper.get().disConnect();
        System.clearProperty("carnet.gateway");
        // Clears every property this rule set, including those from replaceCamera.
        properties.keySet().forEach(System::clearProperty);
        folder.delete();
    }
}
