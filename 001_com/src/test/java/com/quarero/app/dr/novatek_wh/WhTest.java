package com.quarero.app.dr.novatek_wh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quarero.app.dr.NovatekPackageTest;
import com.quarero.app.dr.VendorCameraRule;
import com.quarero.app.dr.novatek_wh.eyes.setting.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhTest extends NovatekPackageTest {
    @Override
    protected VendorCameraRule rule() {
        return new VendorCameraRule("novatek_wh", "1505");
    }

    @Override
    protected Class<? extends Activity> settingsScreen() {
        return SettingsActivity.class;
    }

    @Test
    public void theParkGuardTimeRowChangesTheCamera() throws Exception {
        choose(openSettings(), R.id.rl_park_guard_time, 2, R.id.tv_park_guard_time, "48H");
        assertEquals("2", camera.setting(3041));
    }
}
