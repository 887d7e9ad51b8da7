/*
 * Runs the shared MStarPackageTest checks for the "1407" camera, including factory reset. It also
 * checks that once the camera points at SD1, a clip written under SD1 appears in the album.
 */
package com.quarero.app.dr.mstar_wykj_ex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quarero.app.dr.mstar.MStarPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;
import com.quarero.carnet.m.main.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WykjExTest extends MStarPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.mstar("1407");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] setting() {
        // The row shows "5MIN (5分钟)", while the camera key stores plain 5MIN.
        return new String[]{"WiFi自动关闭", "5MIN (5分钟)", "Camera.Menu.WifiOffTime", "5MIN"};
    }

    @Test
    public void theFactoryResetRowRestoresTheCamerasSettings() throws Exception {
        factoryResetRestoresTheCamerasSettings();
    }

    /** A camera that records to its second card ("SD1") lists that card's files. */
    @Test
    public void theAlbumListsTheSecondCardsFiles() throws Exception {
        get("action=set&property=Camera.Menu.GetSD&value=SD1");
        // The card is switched to SD1 before the clip is placed, so the album is loaded from that
        // card.
        File clip = camera.file("SD1/Normal/F/FILE240305-101500F.MOV");
        // Files.write does not create missing folders, so SD1/Normal/F is made first.
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[5000]);
        // A fixed modified time gives the clip the same time on every run, matching the label
        // searched for below.
        clip.setLastModified(1709633700000L);

        Activity album = camera.openAlbum();

        // The album fills in after it opens, so the test polls up to 8 seconds for the row with
        // the clip's time label.
        assertTrue(StartApp.idleUntil(() -> StandInCameraRule.item(album.getWindow().getDecorView(), "2024/03/05 10:15") != null, 8000));
    }
}
