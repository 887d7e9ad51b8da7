/*
 * Checks that connecting a dash cam earns recording points only once. @Before seeds the backend
 * with event rules and the score for event type "1". The test then waits on shared preferences and
 * the backend's qy_pushes table to see the main screen's background work land. It builds the score
 * dialog from the intent the main screen queued, then disconnects and reconnects to show that
 * nothing more is pushed.
 */
package com.quarero.carnet.m.main.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.web.ActivityWeb;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Points (QY): a user with a dash cam earns, on connecting it, the day's recording points, shown in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class QyScoreTest {
    @Rule
    public CameraRule camera = new CameraRule();
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = MainKit.backend();
        // Every rule count is 1, so the recording event can earn points a single time; the second
        // connect below relies on this.
        backend.table("qy_event_rules").add(Backend.map("SignTimes", 1, "ThrowScreenTimes", 1, "RecordTimes", 1, "ShareTimes", 1, "Comment", 1, "TraceTimes", 1));
        // The dialog text must show ClickScore "20". The claim tap must open DisplayUrl with an
        // acctNoType parameter appended.
        backend.table("qy_event_scores").add(Backend.map("eventType", "1", "ClickScore", "20", "DisplayUrl", MainKit.HOST + "/tcn-wap/qy/score.html?event=1"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void aConnectedDashCamEarnsTheDaysRecordingPointsOnce() throws Exception {
        MainKit.signIn(backend, 901, "13800000901");
        // The user has added the camera (the device tab lists it) and opened its package.
        camera.openPackage();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen has the day's QY rules (how often an event earns points).
        assertTrue(StartApp.idleUntil(() -> main.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE).contains("qy_rules"), 5000));
        connect();
        assertTrue(StartApp.idleUntil(() -> !backend.table("qy_pushes").isEmpty(), 5000));
        // The main screen has opened the score dialog and counted the day's recording points.
        assertTrue(StartApp.idleUntil(() -> main.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE).contains("record_times"), 5000));
        Activity dialog = Robolectric.buildActivity(QyRecordScoreDialogActivity.class, scoreDialog(main)).setup().get();
        assertTrue(MainKit.find(dialog.getWindow().getDecorView(), "录制成功，获得20积分") != null);
        MainKit.tap(dialog, "点击领取");
        Intent toPage = shadowOf(dialog).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), toPage.getComponent().getClassName());
        assertTrue(toPage.getStringExtra("url").startsWith(MainKit.HOST + "/tcn-wap/qy/score.html?event=1&acctNoType="));

        // The push count after the first earning is the baseline that the reconnect must leave
        // unchanged.
        int pushed = backend.table("qy_pushes").size();
        DrHelper.get().disConnect();
        StartApp.idleUntil(() -> DrHelper.get().isDisconnected(), 5000);
        connect();
        // The condition is never true, so this idles the full second and gives a second earning
        // time to appear; the result is ignored.
        StartApp.idleUntil(() -> false, 1000);
        // The earlier scoreDialog call already drained the queue up to the first dialog, so only
        // launches after it are seen here.
        assertNull(scoreDialog(main));
        assertEquals(pushed, backend.table("qy_pushes").size());
    }

    /** Connects the camera as the user's connect button does. */
    private static void connect() throws Exception {
        DrHelper.get().connect();
        assertTrue(StartApp.idleUntil(() -> DrHelper.get().isConnected(), 10000));
    }

    /** The score dialog the main screen opened since last asked, or null. */
    private static Intent scoreDialog(Activity main) {
        // Each getNextStartedActivity call removes the intent it returns. Launches of other
        // screens are dropped on the way, and null comes back once the queue is empty.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
            if (QyRecordScoreDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
