package com.quarero.app.dr.hisilicon_sjd_mkd;

import android.app.Activity;

import com.quarero.app.dr.mstar.HiSiliconPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MkdTest extends HiSiliconPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.hisilicon("1415").with("camera.naming", "mkd");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    @Override
    protected String[] folders() {
        return new String[]{"sd/Normal", "sd/Photo"};
    }

    /** This firmware names its folders "Normal", "Rear_Normal"... and a clip by folder, time and camera. */
    @Override
    protected String clipName(String time) {
        // For yyyy_MM_dd_HHmmss this gives NORyyyyMMdd-HHmmssF.MP4: the date part loses its
        // underscores and the time follows a dash.
        return "NOR" + time.substring(0, 10).replace("_", "") + "-" + time.substring(11) + "F.MP4";
    }

    @Override
    protected String[] setting() {
        return new String[]{"画面翻转", "开", "FLIP", "1"};
    }
}
