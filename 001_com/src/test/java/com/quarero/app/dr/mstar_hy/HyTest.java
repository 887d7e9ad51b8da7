package com.quarero.app.dr.mstar_hy;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quarero.app.dr.mstar.MStarPackageTest;
import com.quarero.app.dr.mstar.StandInCameraRule;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Test;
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

    @Test
    public void theFactoryResetRowRestoresTheCamerasSettings() throws Exception {
        factoryResetRestoresTheCamerasSettings();
    }

    /** The package serves only its maker's cameras ("him..."). */
    @Test
    public void aCameraOfAnotherMakerIsRefused() throws Exception {
        camera.replaceCamera("camera.name", "otherdvr");

        String log = camera.connectionLog();

        assertTrue(DrHelper.get().isDisconnected());
        assertTrue(log, log.contains("此插件不支持该记录仪，请检查插件编码"));
    }
}
