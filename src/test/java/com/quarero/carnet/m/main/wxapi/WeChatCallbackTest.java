/*
 * Feeds hand-built WeChat SDK responses to the app's entry activities and checks what the app does
 * with them. A confirmed subscription must show a toast and add a row to the backend's
 * wechat_subscriptions table, and a later cancel must show another toast and add nothing. A
 * payment is started from a web page through its JavaScript bridge. A cancelled pay response,
 * given to a separately built pay-entry activity, must then raise a toast and call back into that
 * same page with the order's prepay id.
 */
package com.quarero.carnet.m.main.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.web.ActivityWeb;
import com.quarero.carnet.m.main.app.web.JsOperation;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.standin.backend.Backend;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What WeChat hands back to the app: a message subscription and a payment's outcome. */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {

    @Test
    public void aConfirmedSubscriptionIsRegisteredWithTheBackend() throws Exception {
        // The finally stops this backend even when an assert fails.
        Backend backend = MainKit.backend();
        try {
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            SubscribeMessage.Resp confirmed = new SubscribeMessage.Resp();
            confirmed.action = "confirm";
            confirmed.templateID = "tpl-7";
            confirmed.openId = "open-9";
            confirmed.scene = 100;
            entry.onResp(confirmed);
            // Waits, with 5000 as the limit passed to idleUntil, for the confirmation toast before
            // reading the table, so the row is checked only after the app has reacted.
            assertTrue(StartApp.idleUntil(() -> MainKit.toasted("已订阅微信消息"), 5000));
            assertEquals("open-9", backend.table("wechat_subscriptions").get(0).get("open_id"));

            // A second, fresh activity takes the cancel, so nothing left in the first one plays a
            // part.
            entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            SubscribeMessage.Resp cancelled = new SubscribeMessage.Resp();
            cancelled.action = "cancel";
            entry.onResp(cancelled);
            // No wait here: the cancel toast must already be recorded when onResp returns.
            assertTrue(MainKit.toasted("订阅消息已取消"));
            // Still one row: the cancel must neither register nor remove a subscription.
            assertEquals(1, backend.table("wechat_subscriptions").size());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aPaymentsOutcomeReachesThePageThatStartedIt() throws Exception {
        // The page URL is URL-encoded because it travels inside the url query parameter of the
        // h5/main route, so its slashes and colon survive.
        Activity page = Robolectric.buildActivity(ActivityWeb.class,
                Small.getIntentOfUri("h5/main?url=" + java.net.URLEncoder.encode(MainKit.HOST + "/bs_pay/vip.html", "utf-8"), RuntimeEnvironment.getApplication())).setup().get();
        WebView web = page.findViewById(R.id.wv);
        // The object the page registered as JavaScript interface "android"; calling it directly
        // plays the part of the page's script.
        JsOperation bridge = (JsOperation) shadowOf(web).getJavascriptInterface("android");
        // The prepay id in this order JSON is what the page must get back at the end.
        bridge.launchWXPayWithInfo("{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"wx-prepay-3\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");

        PayResp cancelled = new PayResp();
        cancelled.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(cancelled);
        // Runs the tasks posted to the main looper, so the toast and the page's URL load have
        // happened before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(MainKit.toasted("用户取消支付"));
        // The page is told by loading a javascript: URL that calls finishedWXPayWithPrepayId with
        // the id from the order above.
        assertEquals("javascript:finishedWXPayWithPrepayId(\"wx-prepay-3\")", shadowOf(web).getLastLoadedUrl());
    }
}
