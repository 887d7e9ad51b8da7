/*
 * Runs the shared MStarPackageTest checks against DRActivity for the "1403" camera and adds no
 * cases of its own.
 */
package com.quarero.app.dr.mstar_lutu;

import android.app.Activity;

import com.quarero.app.dr.mstar.MStarPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LutuTest extends MStarPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.mstar("1403");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] setting() {
        // The row shows "OFF (关)", while the camera key stores plain OFF.
        return new String[]{"声音提示", "OFF (关)", "Camera.Menu.SoundIndicator", "OFF"};
    }
}
