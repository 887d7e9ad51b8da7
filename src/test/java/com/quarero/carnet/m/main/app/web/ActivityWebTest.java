/*
 * Tests the web screen. Opened from the main screen's help entry, it loads the FAQ page, and the
 * object registered under the JavaScript name "android" answers the page's calls. The bridge
 * methods are called straight from Java. The main looper is idled after each call, so any work
 * they post to the UI thread has run before the checks. The second test opens the route with no
 * url and checks for the failure text.
 */
package com.quarero.carnet.m.main.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.MainActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.standin.backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page (route h5/main?url=) with its JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWebTest {

    @Test
    public void theHelpPageLoadsAndTalksToTheAppThroughTheBridge() throws Exception {
        Backend backend = MainKit.backend();
        // The backend is stopped in finally, so it stops even when an assertion fails partway
        // through.
        try {
            MainKit.signIn(backend, 701, "13800000701");
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            MainKit.tap(main, "帮助");
            Intent toPage = shadowOf(main).getNextStartedActivity();
            Activity page = Robolectric.buildActivity(ActivityWeb.class, toPage).setup().get();
            WebView web = page.findViewById(R.id.wv);
            // The help entry must load exactly this FAQ address, compared in full.
            assertEquals("http://m.service.example/wap/page/FAQ_new/FAQ.html#/FAQList", shadowOf(web).getLastLoadedUrl());

            JsOperation bridge = (JsOperation) shadowOf(web).getJavascriptInterface("android");
            // dataInfoAction returns JSON whose userToken must be the token issued for the
            // signed-in user 701.
            JSONObject info = new JSONObject(bridge.dataInfoAction());
            assertEquals("token-701", info.getString("userToken"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The call also posts a javascript: call back into the page. After idling, that call
            // is the last URL loaded.
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:dataInfoHandler("));

            bridge.setTitleAction("常见问题");
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // setTitleAction updates the screen's title text only after the looper runs.
            assertEquals("常见问题", ((TextView) page.findViewById(R.id.tv_title_text)).getText().toString());
            bridge.vipAction();
            // vipAction must start VIPIntroActivity, named here by its full class name.
            assertEquals("com.quarero.carnet.m.main.app.main.VIPIntroActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aPageWithoutAnAddressShowsTheFailure() throws Exception {
        Activity page = Robolectric.buildActivity(ActivityWeb.class, Small.getIntentOfUri("h5/main", RuntimeEnvironment.getApplication())).setup().get();
        // With no url parameter the screen shows its failure text instead of loading a page.
        assertTrue(MainKit.find(page.getWindow().getDecorView(), "页面加载失败") != null);
    }
}
