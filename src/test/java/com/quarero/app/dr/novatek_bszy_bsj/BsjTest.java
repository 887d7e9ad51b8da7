/*
 * Runs the inherited Novatek package checks for novatek_bszy_bsj. rule() supplies the package name
 * and camera code 1501 that the shared camera rule is built from, and settingsScreen() names the
 * screen to open. One extra test covers the package's time-lapse row.
 */
package com.quarero.app.dr.novatek_bszy_bsj;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quarero.app.dr.NovatekPackageTest;
import com.quarero.app.dr.VendorCameraRule;
import com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BsjTest extends NovatekPackageTest {
    @Override
    protected VendorCameraRule rule() {
        return new VendorCameraRule("novatek_bszy_bsj", "1501");
    }

    @Override
    protected Class<? extends Activity> settingsScreen() {
        return SettingsActivity.class;
    }

    @Test
    public void theTimeLapseRowChangesTheCamera() throws Exception {
        // Option 1 must show as "1SEC" on the row and reach the simulated camera as "1" under
        // setting 6001.
        choose(openSettings(), R.id.rl_time_lapse, 1, R.id.tv_time_lapse, "1SEC");
        assertEquals("1", camera.setting(6001));
    }

    @Test
    public void syncTimeSetsTheClock() throws Exception {
        super.syncTimeSetsTheClock();
    }
}
