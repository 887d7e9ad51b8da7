package com.quarero.app.dr.mstar_oli;

import android.app.Activity;

import com.quarero.app.dr.mstar.MStarPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OliTest extends MStarPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.mstar("1404");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    /** The album leaves out clips under 1 MiB. */
    @Override
    protected int clipSize() {
        return 1100000;
    }

    @Override
    protected String[] setting() {
        return new String[]{"镜像翻转", "开", "Camera.Menu.MirrorFlip", "ON"};
    }
}
