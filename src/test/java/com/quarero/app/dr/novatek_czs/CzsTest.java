/*
 * Runs the shared Novatek package tests for package novatek_czs with code 1503, plus a check that
 * its park guard row writes to the camera.
 */
package com.quarero.app.dr.novatek_czs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quarero.app.dr.NovatekPackageTest;
import com.quarero.app.dr.VendorCameraRule;
import com.quarero.app.dr.novatek_czs.eyes.setting.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CzsTest extends NovatekPackageTest {
    @Override
    protected VendorCameraRule rule() {
        // The package name and code under which the shared tests open this package.
        return new VendorCameraRule("novatek_czs", "1503");
    }

    @Override
    protected Class<? extends Activity> settingsScreen() {
        return SettingsActivity.class;
    }

    @Test
    public void theParkGuardRowChangesTheCamera() throws Exception {
        // Picks choice index 1 and expects the row to show "ON". The camera then stores "1" for
        // command 8005.
        choose(openSettings(), R.id.rl_park_guard, 1, R.id.tv_park_guard, "ON");
        assertEquals("1", camera.setting(8005));
    }
}
