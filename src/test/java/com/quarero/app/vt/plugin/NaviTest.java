/*
 * Checks the navigation tile of the car-mode home against navigation apps installed in the shadow
 * package manager. With one app, the tile shows its label and a tap launches its launcher
 * activity. With two, opening the home shows a chooser dialog. The choice is saved by package name
 * under navi_added in the carnet preferences and shown on the tile. install is shared with
 * AppPagesTest to put any launchable app on the device.
 */
package com.quarero.app.vt.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NaviTest {

    /** Installs an app with one launcher activity. */
    static ComponentName install(String pkg, String label) throws Exception {
        // The launcher activity is always named pkg + ".MainActivity"; for example,
        // com.example.radio gives com.example.radio.MainActivity, the value AppPagesTest stores.
        Application app = RuntimeEnvironment.getApplication();
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // With no label resource, the package manager reports this non-localized label, so it is
        // the text tiles and grids show.
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter makes the activity appear in launcher queries and in the
        // package's launch intent.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    @Test
    public void theNaviTileShowsTheInstalledNavigationAppAndLaunchesIt() throws Exception {
        ComponentName baidu = install("com.baidu.BaiduMap", "百度地图");
        Activity home = VtScreens.openHome();
        assertEquals("百度地图", ((TextView) home.findViewById(R.id.tvNavi)).getText().toString());

        home.findViewById(R.id.rlNavi).performClick();
        // The tap must start exactly the component install registered.
        assertEquals(baidu, shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void withBothNavigationAppsTheUserChoosesOneAndItIsKept() throws Exception {
        install("com.baidu.BaiduMap", "百度地图");
        install("com.autonavi.minimap", "高德地图");
        Activity home = VtScreens.openHome();
        // With both apps installed, the chooser is already showing once the home opens.
        android.app.Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.ivBaidu).performClick();
        choose.findViewById(R.id.tvConfirm).performClick();

        // Only the package name is stored, not the activity.
        assertEquals("com.baidu.BaiduMap", SPUtils.getInstance("carnet").getString("navi_added"));
        assertEquals("百度地图", ((TextView) home.findViewById(R.id.tvNavi)).getText().toString());
    }
}
