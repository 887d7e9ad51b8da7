package com.quarero.app.dr.hisilicon;

import android.app.Activity;

import com.quarero.app.dr.mstar.HiSiliconPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HiSiliconTest extends HiSiliconPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.hisilicon("1411");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] setting() {
        return new String[]{"时间水印", "关", "OSD", "0"};
    }
}
