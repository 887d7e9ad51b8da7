package com.quarero.app.common.dr.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Rule
    public CameraRule camera = new CameraRule();

    /** The connect button, then ConnectingActivity until it finishes; returns the connect screen. */
    private ConnectActivity connect() throws Exception {
        camera.openPackage();
        ActivityController<ConnectActivity> connect = Robolectric.buildActivity(ConnectActivity.class).setup();
        connect.get().findViewById(R.id.connect_btn).performClick();
        Intent started = shadowOf(connect.get()).getNextStartedActivity();
        ActivityController<ConnectingActivity> connecting = Robolectric.buildActivity(ConnectingActivity.class, started).setup();
        StartApp.idleUntil(() -> connecting.get().isFinishing() || connecting.get().findViewById(R.id.log_link).isShown(), 15000);
        if (connecting.get().isFinishing()) {
            shadowOf(connect.get()).receiveResult(started, Activity.RESULT_OK, null);
        } else {
            connecting.get().findViewById(R.id.log_link).performClick();
            Intent log = shadowOf(connecting.get()).getNextStartedActivity();
            logScreen = Robolectric.buildActivity(ConnectionLogActivity.class, log).setup().get();
        }
        return connect.get();
    }

    private ConnectionLogActivity logScreen;

    @Test
    public void connectingReachesTheCameraAndOpensTheLivePreview() throws Exception {
        ConnectActivity screen = connect();

        assertTrue(DrHelper.get().isConnected());
        assertEquals(PlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnreachableCameraEndsInTheConnectionLogWithTheCodesFailureMessage() throws Exception {
        camera.camera.stop();

        connect();

        assertTrue(DrHelper.get().isDisconnected());
        assertTrue(((TextView) logScreen.findViewById(R.id.tv_result_msg)).getText().toString()
                .contains("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接"));
    }
}
