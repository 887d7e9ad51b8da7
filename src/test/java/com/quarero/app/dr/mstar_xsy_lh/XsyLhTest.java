/*
 * Runs the shared MStarPackageTest checks, including factory reset, against DRActivity for the
 * "1409" camera.
 */
package com.quarero.app.dr.mstar_xsy_lh;

import android.app.Activity;

import com.quarero.app.dr.mstar.MStarPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XsyLhTest extends MStarPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.mstar("1409");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] setting() {
        // The row shows "+1.0", while the camera stores EVP100 under Camera.Menu.EV, so the two
        // values differ in form.
        return new String[]{"曝光灵敏度", "+1.0", "Camera.Menu.EV", "EVP100"};
    }

    @Test
    public void theFactoryResetRowRestoresTheCamerasSettings() throws Exception {
        factoryResetRestoresTheCamerasSettings();
    }
}
