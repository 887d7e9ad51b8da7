/*
 * Runs the shared HiSilicon package tests for device code 1413 with DRActivity as the entry; its
 * settings check picks the 48H option and expects the GUARD_TIME parameter to become 48H.
 */
package com.quarero.app.dr.hisilicon_jxw;

import android.app.Activity;

import com.quarero.app.dr.mstar.HiSiliconPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JxwTest extends HiSiliconPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.hisilicon("1413");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] setting() {
        return new String[]{"停车监控时长", "48H (48小时)", "GUARD_TIME", "48H"};
    }
}
