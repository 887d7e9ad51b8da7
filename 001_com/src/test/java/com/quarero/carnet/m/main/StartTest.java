package com.quarero.carnet.m.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quarero.carnet.m.main.app.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherOpensMainActivityWithItsFourTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        assertTrue(activity instanceof MainActivity);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(R.id.custom_tab_container), texts);
        assertEquals(List.of("广场", "设备", "消息", "我的"), texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
