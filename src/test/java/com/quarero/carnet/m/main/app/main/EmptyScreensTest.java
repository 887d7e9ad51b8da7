package com.quarero.carnet.m.main.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens with no layout of their own: the Bluetooth prompt and the points service's two ways in. */
@RunWith(RobolectricTestRunner.class)
public class EmptyScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = MainKit.backend();
        // The user name given here is what the points page URLs carry as acctNo below.
        MainKit.signIn(backend, 501, "13800000501");
    }

    @After
    public void stopBackend() {
        // Stopping frees the port for the next test's MainKit.backend.
        backend.stop();
    }

    /** The address of the page the screen opened through the h5 route. */
    private String openedPage() throws InterruptedException {
        // peek does not consume the intent, so the get below still finds it once the wait
        // succeeds.
        assertTrue(StartApp.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        // Consuming it here is why the second openedPage call in a test sees the second screen's
        // page and not the first's.
        return shadowOf(app).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void theBluetoothPromptShowsItsReasonAndOpensTheSettings() {
        Activity prompt = Robolectric.buildActivity(EmptyActivityForBtDialog.class,
                new Intent(app, EmptyActivityForBtDialog.class).putExtra("msg", "蓝牙连接失败")).setup().get();
        assertTrue(MainKit.dialogShows("蓝牙连接失败"));
        MainKit.tapInDialog("确定");
        // Tapping the confirm button starts the system Bluetooth settings and finishes the prompt.
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void thePointsPagesOpenForTheSignedInAccount() throws Exception {
        Activity flt = Robolectric.buildActivity(EmptyQyFloatActivity.class, new Intent(app, EmptyQyFloatActivity.class)).setup().get();
        // acctNo is the signed-in user's userName, 13800000501.
        assertTrue(openedPage().contains("/tcn-wap/qy/index.html?acctNo=13800000501"));
        assertTrue(flt.isFinishing());

        Activity notify = Robolectric.buildActivity(EmptyQyNotifyActivity.class, new Intent(app, EmptyQyNotifyActivity.class)).setup().get();
        assertTrue(openedPage().contains("oilRobbing.html?acctNo=13800000501"));
        assertTrue(notify.isFinishing());
    }
}
