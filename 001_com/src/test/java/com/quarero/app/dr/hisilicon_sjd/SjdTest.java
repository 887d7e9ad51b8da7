package com.quarero.app.dr.hisilicon_sjd;

import android.app.Activity;

import com.quarero.app.dr.mstar.HiSiliconPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SjdTest extends HiSiliconPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.hisilicon("1414");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] setting() {
        return new String[]{"缩时录影", "24H (24小时)", "LAPSE_REC_TIME", "24H"};
    }
}
