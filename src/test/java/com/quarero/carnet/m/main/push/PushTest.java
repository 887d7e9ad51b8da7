/*
 * Sends intents straight to MiPushReceiver, as the push service would, and drains the main looper
 * after each one so the receiver's work is done before the asserts. One test turns a pass-through
 * message into a notification and marks its module as new. It then follows the notification's tap
 * through MessageActivity to page 2 of MainActivity. Another stores the registration id from a
 * register command. The last opens the push guide from the main screen, asks for the
 * battery-optimization exemption, and expects a confirming toast once the power manager reports
 * it.
 */
package com.quarero.carnet.m.main.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.viewpager.widget.ViewPager;

import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.MessageActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.MainActivity;
import com.quarero.carnet.m.main.app.main.function.message.pushset.ActivityPushPermSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Push messages through Xiaomi Push's receiver, and the guide for when they don't arrive. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Robolectric gives each test its own application, so preferences and notifications do not
     * carry over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers what the push service sends to the app's receiver. */
    private void push(Intent message) {
        // The explicit component means only the app's receiver gets the intent, whatever else
        // listens for that action.
        app.sendBroadcast(message.setComponent(new ComponentName(app, MiPushReceiver.class)));
        // sendBroadcast only queues the delivery; idling the main looper runs onReceive before
        // push returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aMessageIsNotifiedAndItsTapOpensTheMessagesTab() throws Exception {
        // The content is JSON with moduleKey, noticeTitle and noticeContent; noticeTitle becomes
        // the notification's title.
        push(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("passThrough", 1).putExtra("content",
                "{\"moduleKey\":\"onTheWay\",\"noticeTitle\":\"新评论\",\"noticeContent\":\"您的作品有新的评论啦\"}"));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新评论", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // moduleKey "onTheWay" is recorded as new under PushMsgKit.MSG_ONROAD.
        assertTrue(PushMsgKit.isNewMsg(PushMsgKit.MSG_ONROAD));

        // Reads the intent wrapped in the notification's pending intent instead of firing it.
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), tapped.getComponent().getClassName());
        Activity relay = Robolectric.buildActivity(MessageActivity.class, tapped).setup().get();
        // MessageActivity does not show anything itself here; the test expects it to start the
        // main screen.
        Intent toMain = shadowOf(relay).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Page index 2 of the main view pager is the tab the message leads to.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void theRegistrationIdIsKeptForTheSignIn() throws Exception {
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add("mi-reg-7");
        // A register command carries the id as the first entry of "arguments", with resultCode 0.
        push(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("command", "register")
                .putStringArrayListExtra("arguments", arguments).putExtra("resultCode", 0L));
        // Stored under "mi_push_regId" in the "main_sp_name" preferences, where the sign-in is
        // expected to read it.
        assertEquals("mi-reg-7", app.getSharedPreferences("main_sp_name", Context.MODE_PRIVATE).getString("mi_push_regId", null));
    }

    @Test
    public void theGuideAddsTheAppToTheBatteryWhitelist() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainKit.tap finds its target by the visible text.
        MainKit.tap(main, "收不到消息通知？");
        Intent toGuide = shadowOf(main).getNextStartedActivity();
        Activity guide = Robolectric.buildActivity(ActivityPushPermSet.class, toGuide).setup().get();
        MainKit.tap(guide, "电池优化白名单");
        Intent request = shadowOf(guide).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());

        // Set before the result comes back, since the guide is expected to check the exemption
        // when the settings screen returns.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(guide).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(MainKit.toasted("已添加到电池优化白名单"));
    }
}
