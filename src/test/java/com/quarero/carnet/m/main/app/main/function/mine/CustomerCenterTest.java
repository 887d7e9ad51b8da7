/*
 * Checks who may open the online service chat from the customer centre. customerCenter builds the
 * main screen, lets it idle, taps the centre's entry and builds the centre from the intent it
 * launched. A member then reaches the chat activity, while any other user gets a dialog offering
 * an ad or VIP.
 */
package com.quarero.carnet.m.main.app.main.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvedor.h5.Live800ChattingActivity;
import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.main.MainActivity;
import com.quarero.carnet.m.main.app.main.VIPIntroActivity;
import com.quarero.carnet.user.UserManage;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The customer centre from the mine tab: its VIP line opens the web chat for members only. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCenterTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = MainKit.backend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private Activity customerCenter() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is never true, so this idles the full 500 ms and lets work the main screen
        // started run before the tap.
        StartApp.idleUntil(() -> false, 500);
        MainKit.tap(main, "客服中心");
        Intent next = shadowOf(main).getNextStartedActivity();
        // The main screen may launch other activities first; those intents are dropped until the
        // centre's intent turns up.
        while (next != null && !next.getComponent().getClassName().equals(CustomerCenterActivity.class.getName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return Robolectric.buildActivity(CustomerCenterActivity.class, next).setup().get();
    }

    @Test
    public void aMemberChatsWithTheServiceDesk() throws Exception {
        MainKit.signIn(backend, 401, "13800000401");
        backend.table("user_vips").add(Backend.map("userId", 401, "vipInfo", Backend.map("vipInfoId", 3, "name", "年卡会员", "level", 2)));
        Activity center = customerCenter();
        // Waiting for isVIP after the centre opens ensures the VIP record for user 401 is loaded
        // before the chat tap.
        assertTrue(StartApp.idleUntil(() -> UserManage.getInstance().isVIP(), 5000));

        MainKit.tap(center, "在线客服");
        Intent chat = shadowOf(center).getNextStartedActivity();
        assertEquals(Live800ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra(Live800ChattingActivity.INTENT_KEY_URL).startsWith("https://chat10.dorvedor.com/live800/"));
        // Building the chat activity from this intent checks that it starts with the extras it was
        // given.
        Robolectric.buildActivity(Live800ChattingActivity.class, chat).setup();
    }

    @Test
    public void otherUsersAreOfferedVipOrAnAdAndTheAdIsNeverFree() throws Exception {
        MainKit.signIn(backend, 402, "13800000402");
        Activity center = customerCenter();
        MainKit.tap(center, "在线客服");
        MainKit.tapInDialog("看广告");
        // The ad fails to load here and must not open the chat, so nothing is started after the
        // toast.
        assertTrue(StartApp.idleUntil(() -> MainKit.toasted("加载失败，请检查网络后重试"), 3000));
        assertNull(shadowOf(center).getNextStartedActivity());

        // The entry shows the dialog again, so a failed ad still leaves the VIP offer available,
        // and the VIP page gets "right" set to "vip_line".
        MainKit.tap(center, "在线客服");
        MainKit.tapInDialog("开通VIP");
        Intent vip = shadowOf(center).getNextStartedActivity();
        assertEquals(VIPIntroActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("vip_line", vip.getStringExtra("right"));
    }
}
