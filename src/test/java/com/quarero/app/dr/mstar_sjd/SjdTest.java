/*
 * Runs the shared MStarPackageTest checks against DRActivity for the "1405" camera and adds no
 * cases of its own.
 */
package com.quarero.app.dr.mstar_sjd;

import android.app.Activity;

import com.quarero.app.dr.mstar.MStarPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SjdTest extends MStarPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.mstar("1405");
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
}
