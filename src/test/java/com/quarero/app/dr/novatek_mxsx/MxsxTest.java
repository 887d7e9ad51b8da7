/*
 * Runs the shared Novatek settings tests against the novatek_mxsx package, whose rule and settings
 * screen the two overrides supply, and adds one check that the rotate row reaches the camera.
 */
package com.quarero.app.dr.novatek_mxsx;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quarero.app.dr.NovatekPackageTest;
import com.quarero.app.dr.VendorCameraRule;
import com.quarero.app.dr.novatek_mxsx.eyes.setting.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MxsxTest extends NovatekPackageTest {
    @Override
    protected VendorCameraRule rule() {
        return new VendorCameraRule("novatek_mxsx", "1504");
    }

    @Override
    protected Class<? extends Activity> settingsScreen() {
        return SettingsActivity.class;
    }

    @Test
    public void theRotateRowChangesTheCamera() throws Exception {
        // Option 1 of the rotate row should label it ON, and the camera's command 2023 should then
        // read "1".
        choose(openSettings(), R.id.rl_rotate, 1, R.id.tv_rotate, "ON");
        assertEquals("1", camera.setting(2023));
    }

    @Test
    public void syncTimeSetsTheClock() throws Exception {
        // Re-declares the inherited clock test and runs it unchanged.
        super.syncTimeSetsTheClock();
    }
}
