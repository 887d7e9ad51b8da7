/*
 * Sends the broadcasts that three push channels deliver: Huawei's RECEIVE, XG's PUSH_MESSAGE and
 * FEEDBACK, and an explicit one to MiPushReceiver. Each carries the same kind of device-exception
 * JSON. Every test then idles the main looper and expects exactly one notification, whose title is
 * that payload's noticeTitle. The XG feedback must also store its token in the app's preferences.
 */
package com.quarero.carnet.m.main.xinge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the device-exception payload. Each test passes its own title, so the assert shows
     * which channel's message made the notification.
     */
    private static String deviceException(String title) throws Exception {
        return new JSONObject().put("moduleKey", "deviceExceptionInfo").put("noticeTitle", title)
                .put("noticeContent", "记录仪存储卡异常").toString();
    }

    /**
     * Idles the main looper first so work the receivers posted has run, then returns every
     * notification the shadow NotificationManager holds.
     */
    private List<Notification> posted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aHuaweiPushOfADeviceExceptionIsNotified() throws Exception {
        // Huawei's payload is nested: the device-exception JSON is a string under content, and the
        // whole object goes as UTF-8 bytes in msg_data.
        byte[] msg = new JSONObject().put("content", deviceException("华为通道")).toString().getBytes("UTF-8");
        // setPackage limits the broadcast to this app's receivers for that action.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("msg_data", msg));
        List<Notification> notifications = posted();
        // Exactly one, and Robolectric gives each test a fresh application, so notifications from
        // other tests never count here.
        assertEquals(1, notifications.size());
        assertEquals("华为通道", shadowOf(notifications.get(0)).getContentTitle().toString());
    }

    @Test
    public void anXgPassThroughMessageIsNotifiedAndItsTokenKept() throws Exception {
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", deviceException("信鸽通道")));
        // Feedback with type 1 carries the token; since one notification is still expected, this
        // broadcast must not post one.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.FEEDBACK").setPackage(app.getPackageName())
                .putExtra("type", 1).putExtra("token", "xg-token-1"));
        List<Notification> notifications = posted();
        assertEquals(1, notifications.size());
        assertEquals("信鸽通道", shadowOf(notifications.get(0)).getContentTitle().toString());
        // A null default means that a token that was never stored fails the assert.
        assertEquals("xg-token-1", app.getSharedPreferences("main_sp_name", Context.MODE_PRIVATE).getString("xingeToken", null));
    }

    @Test
    public void aXiaomiPassThroughMessageOnTheXgChannelIsNotified() throws Exception {
        // Addressed to the receiver class directly rather than by action, with passThrough set to
        // 1.
        app.sendBroadcast(new Intent().setClass(app, MiPushReceiver.class).putExtra("content", deviceException("小米通道")).putExtra("passThrough", 1));
        List<Notification> notifications = posted();
        assertEquals(1, notifications.size());
        assertEquals("小米通道", shadowOf(notifications.get(0)).getContentTitle().toString());
    }
}
