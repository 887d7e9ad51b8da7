/*
 * Drives the app against a local RmXj camera that the rule links to. It covers connecting from the
 * screen, the heartbeat, downloading and deleting in the album, and the refusal when another
 * client already holds the camera. Each test starts a fresh camera on ports 7001 and 7510, and the
 * rule stops it afterwards.
 */
package com.quarero.app.dr.rm_xj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quarero.app.common.dr.connect.ConnectionLogActivity;
import com.quarero.app.dr.CamRule;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.standin.camera.RmXjCamera;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class RmXjTest {
    @Rule
    public CamRule link = new CamRule("7007");
    private RmXjCamera camera;

    @Before
    public void startCamera() throws Exception {
        camera = new RmXjCamera(link.card());
        // A 200 ms heartbeat lets the connect test see at least one beat well inside its 5 second
        // wait.
        camera.setHeartbeatInterval(200);
        camera.start(CamRule.HOST, 7001, 7510);
        // Hands the camera's shutdown to the rule instead of an @After method.
        link.stopAfter(camera::stop);
    }

    @Test
    public void connectingIsLetInByTheCameraAnswersItsHeartbeatAndOpensTheMediaList() throws Exception {
        Activity screen = link.connectFromScreen();

        assertTrue(DrHelper.get().isConnected());
        Intent next = shadowOf(screen).getNextStartedActivity();
        // After a live connection the next screen must open on page 0 in remote mode; the defaults
        // -1 and true make a missing extra fail.
        assertEquals(0, next.getIntExtra("goto_page", -1));
        assertEquals(false, next.getBooleanExtra("local_mode", true));
        assertTrue(StartApp.idleUntil(() -> camera.heartbeats() > 0, 5000));
    }

    @Test
    public void theAlbumListsTheCamerasClipsDownloadsOneAndDeletesAnother() throws Exception {
        // The two clips differ by day, and the album is awaited by the first one's label.
        File first = CamRule.clip(new File(camera.root(), "DVR/NORMAL/20240301101500.mp4"), 1709288100000L);
        File second = CamRule.clip(new File(camera.root(), "DVR/NORMAL/20240302111500.mp4"), 1709378100000L);

        Activity album = CamRule.album(shadowOf(link.connectFromScreen()).getNextStartedActivity(), "2024/03/01 10:15");

        CamRule.downloadAndDelete(album, "2024/03/01 10:15", first, "2024/03/02 11:15", second);
    }

    @Test
    public void aCameraTakenByAnotherPhoneEndsInTheCodesMessage() throws Exception {
        // Holding a socket on port 7510 occupies the camera before the app tries to connect; the
        // pause gives the camera time to take that connection.
        try (Socket otherPhone = new Socket(CamRule.HOST, 7510)) {
            Thread.sleep(200);

            Activity log = link.connectFromScreen();

            assertTrue(log instanceof ConnectionLogActivity);
            String message = "当前已有手机正在连接后视镜，已连接手机需断开连接后才能使用!";
            assertTrue(CamRule.text(log, R.id.tv_result_msg).contains(message));
            assertEquals(message, ShadowToast.getTextOfLatestToast());
        }
    }
}
