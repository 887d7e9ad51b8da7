/*
 * Runs the shared HiSilicon package tests for device code 1414, checking a settings row against
 * LAPSE_REC_TIME. It adds one check: after the camera is put into photo mode from outside the app,
 * the preview's record button must still start recording.
 */
package com.quarero.app.dr.hisilicon_sjd;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.app.dr.hisilicon_sjd.device.DeviceKit;
import com.quarero.app.dr.mstar.HiSiliconPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class SjdTest extends HiSiliconPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.hisilicon("1414");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] setting() {
        return new String[]{"缩时录影", "24H (24小时)", "LAPSE_REC_TIME", "24H"};
    }

    @Test
    public void theRecordButtonStartsRecordingAfterTheCameraWasSwitchedToPhotoMode() throws Exception {
        PlayActivity play = camera.openPreview();
        // The work mode is changed through the camera's CGI, not the app, and the wait makes sure
        // the app has seen the change before the button is pressed.
        new URL("http://127.0.0.1/cgi-bin/hisnet/setworkmode.cgi?&-workmode=PHOTO").openStream().close();
        assertTrue(StartApp.idleUntil(() -> !DeviceKit.isMovieMode() && !DrHelper.get().isRecording(), 10000));

        // toggleRecording asserts that the camera's state flips and the app agrees, so starting
        // from not recording this proves recording began.
        camera.toggleRecording(play);
    }
}
