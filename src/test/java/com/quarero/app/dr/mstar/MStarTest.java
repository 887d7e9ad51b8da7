/*
 * Runs the shared MStar package tests for device code 1401 with DRActivity, checking the
 * looping-video row against Camera.Menu.LoopingVideo set to 5MIN.
 */
package com.quarero.app.dr.mstar;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MStarTest extends MStarPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.mstar("1401");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] setting() {
        return new String[]{"循环录影", "5MIN (5分钟)", "Camera.Menu.LoopingVideo", "5MIN"};
    }
}
