/*
 * Runs the shared MStarPackageTest checks, including factory reset, against DRActivity for the
 * "1408" camera.
 */
package com.quarero.app.dr.mstar_xsy;

import android.app.Activity;

import com.quarero.app.dr.mstar.MStarPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XsyTest extends MStarPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.mstar("1408");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] setting() {
        // White balance uses Fluorescent both as the row's shown choice and as the camera's stored
        // value.
        return new String[]{"白平衡", "Fluorescent", "Camera.Menu.AWB", "Fluorescent"};
    }

    @Test
    public void theFactoryResetRowRestoresTheCamerasSettings() throws Exception {
        factoryResetRestoresTheCamerasSettings();
    }
}
