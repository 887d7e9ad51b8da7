/*
 * Runs the inherited Novatek package checks for novatek_bszy_dcdz with camera code 1005 and its
 * own settings screen, and adds one test for its ADAS row.
 */
package com.quarero.app.dr.novatek_bszy_dcdz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quarero.app.dr.NovatekPackageTest;
import com.quarero.app.dr.VendorCameraRule;
import com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DcdzTest extends NovatekPackageTest {
    @Override
    protected VendorCameraRule rule() {
        return new VendorCameraRule("novatek_bszy_dcdz", "1005");
    }

    @Override
    protected Class<? extends Activity> settingsScreen() {
        return SettingsActivity.class;
    }

    @Test
    public void theAdasRowChangesTheCamera() throws Exception {
        // Choosing option 1 must show "ON" on the ADAS row and store "1" under setting 8086 on the
        // simulated camera.
        choose(openSettings(), R.id.rl_adas, 1, R.id.tv_adas, "ON");
        assertEquals("1", camera.setting(8086));
    }

    @Test
    public void syncTimeSetsTheClock() throws Exception {
        super.syncTimeSetsTheClock();
    }
}
