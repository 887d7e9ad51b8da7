package com.quarero.carnet.m.main.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.api.response.GetBannerList;
import com.quarero.carnet.m.main.app.main.utils.BannerManager;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.lib.common.device.DevicetokenManage;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** MainHelper's start-up work, from the launcher as a new user starts the app. */
@RunWith(RobolectricTestRunner.class)
public class MainHelperTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // No user is signed in here, and the tests that need one call MainKit.signIn themselves.
        backend = MainKit.backend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The main screen as the launcher opens it, without following what it opens later. */
    private Activity launch() {
        // Activities the main screen starts stay queued on its shadow for the test to inspect.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void theStartShowsTheBackendsNoticeAndSignsThePhoneIn() throws Exception {
        // The bytes are the start of a PNG signature, served as the notice picture.
        backend.table("files").add(Backend.map("name", "notice1.png", "bytes", new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        backend.table("notices").add(Backend.map("id", 7, "title", "新功能", "picUrl", MainKit.HOST + "/files/notice1.png", "jumpUrl", ""));
        // Two notices are stored, yet the indicator below reads "1/1", so only one of them reaches
        // the notice screen.
        backend.table("notices").add(Backend.map("id", 8, "title", "只给VIP", "tag", "vip", "picUrl", MainKit.HOST + "/files/notice1.png"));

        Activity main = launch();
        assertTrue(StartApp.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());

        // Only the first sign-in row is read, and its token must be the one the app stored as its
        // device token.
        Map<String, Object> signIn = backend.table("mobile_signins").get(0);
        assertEquals("com.quarero.carnet.m.main", signIn.get("packageName"));
        assertEquals(signIn.get("token"), DevicetokenManage.getInstance().getDeviceToken());

        Activity shown = Robolectric.buildActivity(NoticeActivity.class, notice).setup().get();
        assertEquals("1/1", ((TextView) shown.findViewById(R.id.page_indicator)).getText().toString());
    }

    @Test
    public void theHomeBannersAreThoseTheBackendHoldsForThisPhone() throws Exception {
        backend.table("banners").add(Backend.map("id", 1, "title", "夏日活动", "pictureUrl", MainKit.HOST + "/files/b1.png", "linkType", "INTERNAL"));
        // The second banner is tagged vip and has no picture, and only the first is expected back.
        backend.table("banners").add(Backend.map("id", 2, "title", "会员专享", "tag", "vip"));
        List<GetBannerList.Banner> shown = new ArrayList<>();

        BannerManager.getInstance().getBannerList(new BannerManager.BannerResponseListener() {
            @Override
            public void onSuccess(List<GetBannerList.Banner> data) {
                shown.addAll(data);
            }

            @Override
            public void onFailure(String errType, String errMsg) {
            }
        });
        // The listener may be called only after main-looper tasks run, so the test polls instead
        // of asserting straight away.
        assertTrue(StartApp.idleUntil(() -> !shown.isEmpty(), 5000));
        assertEquals(1, shown.size());
        assertEquals("夏日活动", shown.get(0).title);

        BannerManager.getInstance().markBanner(true, shown.get(0).id);
        assertTrue(StartApp.idleUntil(() -> !backend.table("banner_marks").isEmpty(), 5000));
        // The backend keeps the id as a Long, so it is compared with 1L and not the int 1.
        assertEquals(1L, backend.table("banner_marks").get(0).get("id"));
    }

    @Test
    public void aCarUnitsScreenProfileIsUploaded() throws Exception {
        Activity main = launch();
        // The message is JSON in the extra "message" under the key "usb_screen". The assertions
        // below expect its mIcChip and mLinkMode as v_icChip and v_onlinkMode.
        main.sendBroadcast(new Intent("com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION").putExtra("key", "usb_screen")
                .putExtra("message", "{\"mIcChip\":\"T3\",\"mSolutionProvider\":\"D007\",\"mLinkMode\":\"usb\",\"mResult\":\"ok\"}"));
        assertTrue(StartApp.idleUntil(() -> !backend.table("screen_profiles").isEmpty(), 5000));
        Map<String, Object> profile = backend.table("screen_profiles").get(0);
        assertEquals("T3", profile.get("v_icChip"));
        assertEquals("usb", profile.get("v_onlinkMode"));
        // m_brandModel must be the phone's own Build.MODEL and not a value taken from the message.
        assertEquals(android.os.Build.MODEL, profile.get("m_brandModel"));
    }

    @Test
    public void theStartRefreshesTheUsersVip() throws Exception {
        MainKit.signIn(backend, 101, "13800000101");
        // vipInfo is a nested map, and the app is expected to read its name.
        backend.table("user_vips").add(Backend.map("userId", 101, "vipInfo", Backend.map("vipInfoId", 3, "name", "年卡会员", "level", 2, "endTime", 4102444800000L)));

        launch();
        assertTrue(StartApp.idleUntil(() -> UserManage.getInstance().getVipInfo() != null, 5000));
        assertEquals("年卡会员", UserManage.getInstance().getVipInfo().name);
    }

    @Test
    public void aTokenTheBackendNoLongerKnowsSignsTheUserOut() throws Exception {
        MainKit.signIn(backend, 102, "13800000102");
        // Clearing the tokens keeps the user's row but leaves "token-102" unknown to the backend.
        backend.table("user_tokens").clear();

        launch();
        assertTrue(StartApp.idleUntil(() -> !UserManage.getInstance().isLogin(), 5000));
        // The sign-out must also toast that the sign-in has expired, and toasted checks both plain
        // and custom-view toasts.
        assertTrue(MainKit.toasted("登录已失效"));
    }
}
