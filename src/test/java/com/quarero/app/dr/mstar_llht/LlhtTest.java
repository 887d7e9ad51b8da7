/*
 * Runs the shared MStarPackageTest checks for the "1402" camera and adds two timing cases. In the
 * first, the test waits for the app's notice socket, sets recording over HTTP and pushes a
 * Wi-Fi-off notice, and the helper's state must follow each step. In the second, the faked phone
 * Wi-Fi drops and the link is reconnected by hand. The main looper then runs 11 seconds ahead, and
 * the new link must survive.
 */
package com.quarero.app.dr.mstar_llht;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quarero.app.dr.mstar.MStarPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LlhtTest extends MStarPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.mstar("1402");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    /** The camera switch picks the next of the streams the camera's menu lists. */
    @Override
    protected String cameraSource() {
        return DrHelper.get().getLiveStreamURL();
    }

    @Override
    protected String[] setting() {
        // The row and the camera both use the same 5SEC value for time-lapse.
        return new String[]{"延时摄影", "5SEC", "Camera.Menu.Timelapse", "5SEC"};
    }

    @Test
    public void theFactoryResetRowRestoresTheCamerasSettings() throws Exception {
        factoryResetRestoresTheCamerasSettings();
    }

    /** The camera's notices on its port 2020: recording from its own button, then its Wi-Fi off. */
    @Test
    public void theCamerasNoticesReachTheApp() throws Exception {
        camera.connect();
        // Recording starts off, so a later true can only come from the recordon request and the
        // notice it triggers.
        assertFalse(DrHelper.get().isRecording());
        // The app opens its notice socket after connecting; a notice sent before that is lost.
        assertTrue(StartApp.idleUntil(() -> camera.mstar.noticeClients() > 0, 5000));

        get("action=set&property=Video&value=recordon");
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isRecording(), 5000));
        // The WIFI=OFF notice alone must move the helper to disconnected; the test makes no
        // disconnect call here.
        camera.mstar.push("WIFI=OFF");
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isDisconnected(), 5000));
    }

    /** The phone's Wi-Fi drops; the user disconnects and connects again before it would have come back. */
    @Test
    public void aConnectionMadeAfterAWifiDropOutlivesTheDropsGracePeriod() throws Exception {
        camera.connect();
        wifi(NetworkInfo.State.DISCONNECTED);
        // The log must show the "未连接" status first, so the drop is known to have been handled
        // before the manual disconnect and reconnect.
        assertTrue(StartApp.idleUntil(() -> DrHelper.getConnectLog().contains("当前状态：未连接"), 5000));
        DrHelper.get().disConnect();
        // Wi-Fi is reported up again before connect(), so the new link can form within the
        // 15-second wait.
        wifi(NetworkInfo.State.CONNECTED);
        DrHelper.get().connect();
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isConnected(), 15000));

        // Runs every task posted to the main looper within the next 11 seconds, so work left over
        // from the drop gets its chance to act on the new link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(DrHelper.get().isConnected());
    }

    /**
     * Sets the Wi-Fi NetworkInfo that the ConnectivityManager shadow reports. The DetailedState is
     * looked up by the State's name, which works for CONNECTED and DISCONNECTED. State.UNKNOWN has
     * no DetailedState of the same name, so valueOf would throw for it.
     */
    private static void wifi(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    }
}
