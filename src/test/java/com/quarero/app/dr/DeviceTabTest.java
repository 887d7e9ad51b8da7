/*
 * Checks each of seven camera codes in turn: activating the code and opening the app must lead to
 * that code's package. The first code is reached through the app's launch intent and the rest
 * through the device tab's URI. Each time, the opened activity's class, DRApplication.code() and
 * DrHelper's appID must all name the same package.
 */
package com.quarero.app.dr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManage;
import com.quarero.carnet.m.main.app.main.utils.MappingInfoUtils;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.utils.DrHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device tab of a new user who added a camera by its code: it opens that camera's package. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    @Test
    public void eachCameraCodeAddedOpensItsPackageFromTheDeviceTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As on a phone, starting an activity that no package declares fails.
        shadowOf(app).checkActivities(true);
        MappingInfoUtils.init(app);
        String[][] codes = {{"7001", "ambarella_qx"}, {"7002", "ark"}, {"7003", "goke"}, {"7004", "grain"},
                {"7005", "grain_hy"}, {"7006", "jieli"}, {"7007", "rm_xj"}};
        // Below, code is compared to codes[0] by reference, which works because code walks over
        // the array's own elements.
        for (String[] code : codes) {
            PluginManage.activePluginByCode(app, code[0]);

            // The first through the whole start, the others by the route the device tab opens.
            Activity opened = StartApp.follow(code == codes[0]
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : Small.getIntentOfUri("device." + code[0] + "?code=" + code[0], app));

            // For {"7002", "ark"} the expected class is com.quarero.app.dr.ark.DRActivity and the
            // expected appID is com.quarero.app.dr.ark.
            assertEquals("com.quarero.app.dr." + code[1] + ".DRActivity", opened.getClass().getName());
            assertEquals(code[0], DRApplication.code());
            assertEquals("com.quarero.app.dr." + code[1], DrHelper.get().appID());
        }
    }
}
