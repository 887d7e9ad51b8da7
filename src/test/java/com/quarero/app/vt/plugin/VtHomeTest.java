/*
 * Runs from the app's launcher screen all the way into the car-mode home, and checks that opening
 * the home signs the plugin in with the backend. setUp starts a local backend through
 * VtScreens.backend. tearDown closes the app's car-link server and stops the backend so both ports
 * are free for the next test. The test reads the rows the app sent through backend.table.
 */
package com.quarero.app.vt.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.lib.transfer.Server;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VtHomeTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // May wait up to about two minutes for the port if another run holds it.
        backend = VtScreens.backend();
    }

    @After
    public void tearDown() {
        // The started app's link to the car listens on its fixed port; later tests start it again.
        Server.getInstance().close();
        // Stopped after the server so nothing the app holds open still talks to it.
        backend.stop();
    }

    @Test
    public void theCarModeEntryOfTheDeviceTabOpensTheVtHomeWhichSignsInThePlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts from the app's launch intent, then taps tab 1 of the custom tab container.
        Activity main = StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((ViewGroup) main.findViewById(R.id.custom_tab_container)).getChildAt(1).performClick();
        // The condition is never true, so this waits the full 300 ms for the tab to settle.
        StartApp.idleUntil(() -> false, 300);
        main.findViewById(R.id.deviceAdd).performClick();
        // The mirror option sits in a window other than the activity's, so it is found through
        // VtScreens.find, which searches every window.
        VtScreens.find(R.id.mirror).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAdd).performClick();
        StartApp.idleUntil(() -> false, 300);
        main.findViewById(R.id.icon).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainVTActivity.class.getName(), next.getComponent().getClassName());
        Activity home = StartApp.follow(next);
        List<String> texts = VtScreens.texts(home);
        // On failure, the message lists every shown text, to reveal what was on screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("QQ音乐", "导航", "本地视频", "电话",
                "快捷拨号1", "快捷拨号2", "快捷拨号3", "快捷拨号4")));

        // The sign-in arrives some time after the home opens, so the table is polled for up to 5
        // seconds.
        assertTrue(StartApp.idleUntil(() -> !backend.table("pluginSignIn").isEmpty(), 5000));
        Map<String, Object> plugin = backend.table("pluginSignIn").get(0);
        // Both fields are compared exactly as the app sent them.
        assertEquals("AVN", plugin.get("pluginType"));
        assertEquals("D333", plugin.get("solutionProvider"));
    }
}
