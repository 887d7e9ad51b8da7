/*
 * Runs the shared HiSilicon package tests for device code 1412 with DRActivity as the entry; its
 * settings check taps the row with this label, picks the option and expects the SPEECH parameter
 * to become 0.
 */
package com.quarero.app.dr.hisilicon_fckj;

import android.app.Activity;

import com.quarero.app.dr.mstar.HiSiliconPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FckjTest extends HiSiliconPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.hisilicon("1412");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] setting() {
        return new String[]{"语音控制", "关", "SPEECH", "0"};
    }
}
