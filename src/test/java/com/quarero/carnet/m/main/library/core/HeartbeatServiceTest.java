/*
 * Tests that the heartbeat service pulls message packages and policies only after the phone holds
 * a token and the profile-done broadcast arrives. It stores each message and policy as JSON in the
 * message_store preferences. The test registers itself on the default EventBus to count
 * HomepageRefreshEvent posts, so tearDown must unregister it, or later tests would keep feeding
 * this instance. The backend runs on its default port and is started here directly, not through
 * MainKit.
 */
package com.quarero.carnet.m.main.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quarero.carnet.base.util.PreferenceHelper;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.module.homepage.bean.HomepageRefreshEvent;
import com.quarero.standin.backend.Backend;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatServiceTest {
    private Backend backend;
    /**
     * The list is filled by onEvent, and the test expects exactly one entry at the end.
     */
    private final List<HomepageRefreshEvent> refreshes = new ArrayList<>();

    @Subscribe
    public void onEvent(HomepageRefreshEvent event) {
        refreshes.add(event);
    }

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(Backend.DEFAULT_PORT);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        backend.stop();
    }

    /**
     * This builds one message row in which only the id, title and updatedTime vary. The other
     * fields are fixed so the service can store the row.
     */
    private static Object message(int id, String title, String updated) {
        return Backend.map("id", id, "buttonLocation", "HOME", "displayTime", 5, "index", 1, "thumbnailDownloadUrl", "",
                "downloadUrl", "", "accessUrl", "http://127.0.0.1/ad", "imageUrl", "", "content", "内容", "title", title,
                "isDeleted", "N", "messageLocationList", new ArrayList<>(), "updatedTime", updated);
    }

    @Test
    public void theHeartbeatPullsNewMessagesOnceTheProfileIsDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sign-in row holds the same token that the app stores later in the test.
        backend.table("mobile_signins").add(Backend.map("token", "dev-token-1"));
        backend.table("message_packages").add(Backend.map("id", 7, "status", "ACTIVE", "updatedTime", "2024-05-01 10:00:00",
                "messageInfoList", new ArrayList<>(List.of(message(71, "新品上市", "2024-05-01 10:00:00")))));
        // The policy's daily end time is seeded as 00:00:00, and the stored copy is checked for
        // 24:00:00 below.
        backend.table("message_policies").add(Backend.map("id", 3, "messagePackageId", 7, "startDate", "2024-05-01", "endDate", "2024-06-01",
                "dailyStartTime", "08:00:00", "dailyEndTime", "00:00:00", "weeklyRepeat", "1111111", "updatedTime", "2024-05-01 09:00:00"));

        ServiceController<HeartbeatService> service = Robolectric.buildService(HeartbeatService.class,
                new Intent(app, HeartbeatService.class)).create().startCommand(0, 1);
        // The condition is always false, so this just runs the loopers for 1500 ms and ignores the
        // result. The service gets time to act before the check that nothing was stored yet.
        StartApp.idleUntil(() -> false, 1500);
        SharedPreferences store = app.getSharedPreferences("message_store", Context.MODE_PRIVATE);
        assertFalse(store.contains("message_71"));

        // The phone signs in (the app stores its token), and the profile is done.
        PreferenceHelper.getInstance(app).putString("token", "dev-token-1");
        // Once the token is stored, this broadcast is what lets the pull go ahead. The message is
        // then polled for up to 8000 ms.
        app.sendBroadcast(new Intent("com.elranex.carnet.ad.getprofiledone"));
        assertTrue(StartApp.idleUntil(() -> store.contains("message_71"), 8000));
        // The service is destroyed before the remaining checks, so it does no more work while they
        // read the store.
        service.destroy();

        assertEquals("新品上市", new JSONObject(store.getString("message_71", null)).getString("title"));
        // The policy is stored with its 00:00:00 end time written as 24:00:00.
        assertEquals("24:00:00", new JSONObject(store.getString("policy_3", null)).getString("dailyEndTime"));
        // The last update time must equal the package's and message's updatedTime, which is later
        // than the policy's.
        assertEquals("2024-05-01 10:00:00", PreferenceHelper.getInstance(app).getString("last_update_time"));
        // Exactly one homepage refresh must have been posted for this pull.
        assertEquals(1, refreshes.size());
    }
}
