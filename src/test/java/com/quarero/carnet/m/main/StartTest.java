/*
 * Smoke tests for the launcher path. One follows the launch intent to the main screen and checks
 * its tabs. The other checks that after the main screen is recreated, activating a camera plugin
 * and sending the refresh broadcast reveal the device layout.
 */
package com.quarero.carnet.m.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.quarero.carnet.m.main.app.main.MainActivity;
import com.quarero.carnet.m.main.app.main.function.mine.PluginManage;
import com.quarero.carnet.m.main.app.main.utils.MappingInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherOpensMainActivityWithItsFourTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Following the chain means any splash or guide screen in between is passed through, and
        // the last activity started is the one checked.
        Activity activity = StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        assertTrue(activity instanceof MainActivity);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(R.id.custom_tab_container), texts);
        // Texts come in depth-first tree order, so this also fixes the tabs' order.
        assertEquals(List.of("广场", "设备", "消息", "我的"), texts);
    }

    @Test
    public void aCameraAddedAfterTheMainScreenIsRecreatedShowsInItsDeviceTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreated before the plugin is activated, so the broadcast must reach the new instance's
        // receiver rather than the old one's.
        main.recreate();

        MappingInfoUtils.init(app);
        PluginManage.activePluginByCode(app, "1034");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.quarero.main.plugin.refresh.LOCAL_BROADCAST"));
        // Idling delivers the local broadcast and runs the layout changes it causes before
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.deviceLayout).getVisibility());
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            // Every TextView counts, visible or not and empty or not, including subclasses such as
            // Button, and its children are not walked.
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
