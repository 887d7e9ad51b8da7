/*
 * Walks the VIP page and the purchase screen against the test backend, which @Before seeds with
 * two packages. The purchase test goes from the main screen to the intro page to the pay screen,
 * each built from the intent its parent queued. It then checks the order the backend recorded and
 * that the user is still not VIP.
 */
package com.quarero.carnet.m.main.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.user.UserManage;
import com.quarero.standin.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The VIP page (route main/vip) and buying VIP: the order is placed, WeChat Pay decides. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = MainKit.backend();
        backend.table("vip_packages").add(Backend.map("id", 1, "level", 1, "name", "月卡会员", "description", "全部会员权益", "price", 15.0, "validDays", 30));
        // Package 2 is the one the purchase test picks, so its id is the vipInfoId the recorded
        // order must carry.
        backend.table("vip_packages").add(Backend.map("id", 2, "level", 2, "name", "年卡会员", "price", 128.0, "validDays", 365));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private Activity vipPage() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainKit.tap(main, "开通会员 >");
        return Robolectric.buildActivity(VIPIntroActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aMemberToBeOrdersAPackageAndStaysNonVipUntilWeChatPays() throws Exception {
        MainKit.signIn(backend, 301, "13800000301");
        Activity intro = vipPage();
        assertEquals(MainKit.HOST + "/timaapp/vip/", shadowOf((android.webkit.WebView) intro.findViewById(R.id.wv)).getLastLoadedUrl());

        MainKit.tap(intro, "开通会员");
        Activity pay = Robolectric.buildActivity(VIPPayActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        ListView packages = pay.findViewById(R.id.vip_list);
        assertTrue(StartApp.idleUntil(() -> packages.getAdapter().getCount() == 2, 5000));
        // Clicks position 1 with that row's view from the adapter and id 2, which selects the
        // second package in list order.
        packages.performItemClick(packages.getAdapter().getView(1, null, packages), 1, 2);
        ((CheckBox) pay.findViewById(R.id.vip_checkbox)).setChecked(true);
        // The agreement box was ticked just before this tap. Without it the tap only toasts and
        // places no order, as the next test shows.
        MainKit.tap(pay, "立即支付");

        // The order must already be stored with NOTPAY once this dialog appears, even though
        // payment never starts.
        assertTrue(StartApp.idleUntil(() -> MainKit.dialogShows("微信未安装"), 5000));
        assertEquals(2, ((Number) backend.table("vip_orders").get(0).get("vipInfoId")).intValue());
        assertEquals("NOTPAY", backend.table("vip_orders").get(0).get("tradeState"));
        assertFalse(UserManage.getInstance().isVIP());
    }

    @Test
    public void payingNeedsTheAgreementAccepted() throws Exception {
        MainKit.signIn(backend, 302, "13800000302");
        // The pay screen is built from an empty intent, skipping the intro page. The wait for the
        // two packages below is not asserted.
        Activity pay = Robolectric.buildActivity(VIPPayActivity.class, new Intent()).setup().get();
        StartApp.idleUntil(() -> ((ListView) pay.findViewById(R.id.vip_list)).getAdapter().getCount() == 2, 5000);
        MainKit.tap(pay, "立即支付");
        assertTrue(MainKit.toasted("请先阅读并同意《示例会员服务购买协议》"));
        assertTrue(backend.table("vip_orders").isEmpty());
    }

    @Test
    public void aSignedOutUserIsSentToSignIn() throws Exception {
        Activity intro = vipPage();
        MainKit.tap(intro, "去登录");
        // Only the login package prefix is checked, not a particular class.
        assertTrue(shadowOf(intro).getNextStartedActivity().getComponent().getClassName().startsWith("com.quarero.app.main.login."));
    }
}
