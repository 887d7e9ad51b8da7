/*
 * Runs the shared MStarPackageTest checks against DRActivity for the "1406" camera and adds no
 * cases of its own.
 */
package com.quarero.app.dr.mstar_wykj;

import android.app.Activity;

import com.quarero.app.dr.mstar.MStarPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WykjTest extends MStarPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.mstar("1406");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] setting() {
        // Motion detection uses ON both as the row's shown choice and as the camera's stored
        // value.
        return new String[]{"移动侦测", "ON", "Camera.Menu.MTD", "ON"};
    }
}
