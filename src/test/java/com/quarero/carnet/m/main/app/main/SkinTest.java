/*
 * Checks the skin entry on the mine tab for a VIP user and for a user without VIP, against the
 * test backend. Both tests go through tapSkins, which waits for the VIP state the main screen
 * refreshes at start, taps the entry and returns the intent the tap launched.
 */
package com.quarero.carnet.m.main.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.user.UserManage;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import skin.support.utils.SkinPreference;

/** Skins from the mine tab: a member picks one, others are sent to the VIP page. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = MainKit.backend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Taps the skins entry once the start's VIP refresh is in. */
    private Intent tapSkins(boolean vip) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A member waits up to 5 s for isVIP to turn true. A non-member waits only 500 ms and must
        // still see false, so assertEquals fails if VIP appears early.
        assertEquals(vip, StartApp.idleUntil(() -> UserManage.getInstance().isVIP(), vip ? 5000 : 500));
        MainKit.tap(main, "主题皮肤");
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aMemberPicksASkin() throws Exception {
        MainKit.signIn(backend, 801, "13800000801");
        // This VIP record for user 801 is what tapSkins(true) expects the start to pick up;
        // without it the 5 s wait fails.
        backend.table("user_vips").add(Backend.map("userId", 801, "vipInfo", Backend.map("vipInfoId", 3, "name", "年卡会员", "level", 2)));
        Intent toSkins = tapSkins(true);
        Activity skins = Robolectric.buildActivity(SkinActivity.class, toSkins).setup().get();
        MainKit.tap(skins, "清新绿");
        // The tapped skin is checked through the name that SkinPreference stores.
        assertEquals("green", SkinPreference.getInstance().getSkinName());
        assertTrue(MainKit.toasted("主题设置成功"));
    }

    @Test
    public void otherUsersAreSentToTheVipPage() throws Exception {
        MainKit.signIn(backend, 802, "13800000802");
        assertEquals(VIPIntroActivity.class.getName(), tapSkins(false).getComponent().getClassName());
    }
}
