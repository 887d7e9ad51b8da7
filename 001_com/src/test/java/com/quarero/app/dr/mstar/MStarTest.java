package com.quarero.app.dr.mstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.connect.ConnectActivity;
import com.quarero.app.common.dr.connect.ConnectingActivity;
import com.quarero.app.common.dr.connect.ConnectionLogActivity;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MStarTest {
    @Rule
    public StandInCameraRule camera = StandInCameraRule.mstar("1401");

    private static int count(File dir) {
        String[] names = dir.list((d, n) -> new File(d, n).isFile());
        return names == null ? 0 : names.length;
    }

    @Test
    public void fromTheDeviceTabTheConnectButtonReachesTheCamera() throws Exception {
        assertEquals(DRActivity.class, camera.openFromDeviceTab().getClass());
        ActivityController<ConnectActivity> connect = Robolectric.buildActivity(ConnectActivity.class).setup();
        connect.get().findViewById(R.id.connect_btn).performClick();
        Intent started = shadowOf(connect.get()).getNextStartedActivity();
        ActivityController<ConnectingActivity> connecting = Robolectric.buildActivity(ConnectingActivity.class, started).setup();
        StartApp.idleUntil(() -> connecting.get().isFinishing(), 15000);

        assertTrue(DrHelper.get().isConnected());
        assertEquals("rtsp://127.0.0.1/liveRTSP/av1", DrHelper.get().getLiveStreamURL());
    }

    @Test
    public void thePreviewRecordsTakesAPhotoAndSwitchesCamera() throws Exception {
        camera.connect();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        StartApp.idleUntil(() -> false, 1000);
        System.out.println("PLAYING " + DrHelper.get().isPlaying() + " rec " + DrHelper.get().isRecording());

        CameraRule.tap(play.findViewById(R.id.btn_record_trigger));
        StartApp.idleUntil(() -> camera.mstar.isRecording(), 5000);
        System.out.println("REC " + camera.mstar.isRecording());
        CameraRule.tap(play.findViewById(R.id.btn_record_trigger));
        StartApp.idleUntil(() -> count(camera.file("SD/Normal/F")) == 1, 5000);
        System.out.println("CLIPS " + count(camera.file("SD/Normal/F")));

        CameraRule.tap(play.findViewById(R.id.btn_take_photo));
        StartApp.idleUntil(() -> count(camera.file("SD/Photo/F")) == 1, 5000);
        System.out.println("PHOTOS " + count(camera.file("SD/Photo/F")));

        CameraRule.tap(play.findViewById(R.id.im_camera_switch));
        StartApp.idleUntil(() -> false, 1500);
        System.out.println("CAM " + new java.util.Scanner(new java.net.URL("http://127.0.0.1/cgi-bin/Config.cgi?action=get&property=Camera.Preview.Source.1.Camid").openStream()).useDelimiter("\\A").next());
    }

    @Test
    public void anUnreachableCameraShowsTheCodesFailureMessage() throws Exception {
        camera.stopCamera();
        camera.openPackage();
        ActivityController<ConnectActivity> connect = Robolectric.buildActivity(ConnectActivity.class).setup();
        connect.get().findViewById(R.id.connect_btn).performClick();
        Intent started = shadowOf(connect.get()).getNextStartedActivity();
        ActivityController<ConnectingActivity> connecting = Robolectric.buildActivity(ConnectingActivity.class, started).setup();
        StartApp.idleUntil(() -> connecting.get().findViewById(R.id.log_link).isShown(), 15000);
        connecting.get().findViewById(R.id.log_link).performClick();
        ConnectionLogActivity log = Robolectric.buildActivity(ConnectionLogActivity.class, shadowOf(connecting.get()).getNextStartedActivity()).setup().get();

        assertTrue(DrHelper.get().isDisconnected());
        assertTrue(((TextView) log.findViewById(R.id.tv_connect_msg)).getText().toString().contains("连接返回错误数据（-100）"));
    }
}
