package com.quarero.app.dr.hisilicon;

import static com.quarero.app.dr.mstar.StandInCameraRule.confirm;
import static com.quarero.app.dr.mstar.StandInCameraRule.item;
import static com.quarero.app.dr.mstar.StandInCameraRule.tap;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.quarero.app.dr.mstar.HiSiliconPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;
import com.quarero.carnet.m.main.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HiSiliconTest extends HiSiliconPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.hisilicon("1411");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] setting() {
        // Tapping the row with this label and picking its option must set the camera parameter OSD
        // to 0.
        return new String[]{"时间水印", "关", "OSD", "0"};
    }

    @Test
    public void syncTimeSetsTheCamerasClockAndTheFactoryResetRowRestoresItsSettings() throws Exception {
        // The split time is moved off the value the reset should restore, straight through the
        // camera's CGI, so the reset has something to undo.
        new URL("http://127.0.0.1/cgi-bin/hisnet/setcamparam.cgi?&-type=REC_SPLIT_TIME&-value=5MIN").openStream().close();
        Activity settings = camera.openSettings();
        // The clock is put far off only after the settings screen is open, because connecting sets
        // it, so only the sync row's tap can bring it back within a minute of the phone.
        new URL("http://127.0.0.1/cgi-bin/hisnet/setsystime.cgi?&-time=20010101000000").openStream().close();

        tap(settings.findViewById(R.id.rl_sync_time));
        assertTrue(StartApp.idleUntil(() -> Math.abs(camera.hisi.now() - System.currentTimeMillis()) < 60000, 5000));

        tap(settings.findViewById(R.id.rl_factory_reset));
        confirm();
        assertTrue(StartApp.idleUntil(() -> "3MIN".equals(camera.hisi.param("REC_SPLIT_TIME")), 5000));
    }

    @Test
    public void aClipNamedWithoutItsTimeLeavesTheOtherClipsInTheAlbum() throws Exception {
        clip("2024_03_01_101500");
        // A file with no time in its name sits beside the dated clip in the normal-clips folder.
        Files.write(camera.file(folders()[0] + "/MOVI0001.MP4").toPath(), new byte[]{1, 2, 3});
        Activity album = camera.openAlbum();
        View list = album.getWindow().getDecorView();
        assertTrue(StartApp.idleUntil(() -> item(list, "2024/03/01 10:15") != null, 8000));
    }
}
