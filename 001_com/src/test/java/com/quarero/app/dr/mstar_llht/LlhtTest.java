package com.quarero.app.dr.mstar_llht;

import android.app.Activity;

import com.quarero.app.dr.mstar.MStarPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LlhtTest extends MStarPackageTest {
    @Override
    protected StandInCameraRule rule() {
        return StandInCameraRule.mstar("1402");
    }

    @Override
    protected Class<? extends Activity> entry() {
        return DRActivity.class;
    }

    /** The camera switch picks the next of the streams the camera's menu lists. */
    @Override
    protected String cameraSource() {
        return DrHelper.get().getLiveStreamURL();
    }

    @Override
    protected String[] setting() {
        return new String[]{"延时摄影", "5SEC", "Camera.Menu.Timelapse", "5SEC"};
    }
}
