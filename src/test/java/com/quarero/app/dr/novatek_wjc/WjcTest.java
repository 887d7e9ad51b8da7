/*
 * Runs the shared Novatek settings tests for the novatek_wjc package under code 1506 and adds one
 * check: option 2 of the parking time row shows 48H and sets the camera's command 9968 to "2".
 */
package com.quarero.app.dr.novatek_wjc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quarero.app.dr.NovatekPackageTest;
import com.quarero.app.dr.VendorCameraRule;
import com.quarero.app.dr.novatek_wjc.eyes.setting.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WjcTest extends NovatekPackageTest {
    @Override
    protected VendorCameraRule rule() {
        return new VendorCameraRule("novatek_wjc", "1506");
    }

    @Override
    protected Class<? extends Activity> settingsScreen() {
        return SettingsActivity.class;
    }

    @Test
    public void theParkingTimeRowChangesTheCamera() throws Exception {
        choose(openSettings(), R.id.rl_parking_time, 2, R.id.tv_parking_time, "48H");
        assertEquals("2", camera.setting(9968));
    }
}
