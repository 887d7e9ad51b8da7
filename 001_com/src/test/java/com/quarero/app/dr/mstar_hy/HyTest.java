package com.quarero.app.dr.mstar_hy;

import android.app.Activity;

import com.quarero.app.dr.mstar.MStarPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HyTest extends MStarPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.mstar("1032").with("camera.menu", "key");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] setting() {
        return new String[]{"循环录影", "5MIN", "Camera.Menu.LoopingVideo", "5MIN"};
    }
}
