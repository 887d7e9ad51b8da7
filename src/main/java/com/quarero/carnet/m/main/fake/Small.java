/*
 * Routes string URIs to activities inside this app, like a small router. getIntentOfUri copies
 * every query parameter into a string extra, then picks the target class. Routes that begin with
 * "device." are resolved through Dvrs by their code parameter; any other route is matched against
 * a fixed prefix table. openUri builds that intent and starts it, while getCode and getOnlyInit
 * read back the extras that routes and callers place on it.
 */
package com.quarero.carnet.m.main.fake;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.util.MobileInfoUtil;

public class Small {

    private static final String TAG = "Small";

    /**
     * Reads the value copied from a route's code query parameter by getIntentOfUri.
     */
    public static String getCode(Intent intent) {
        return intent.getStringExtra("code");
    }

    public static Intent getIntentOfUri(String uri, Context context) {
        LogUtils.e(TAG, "getIntentOfUri:" + uri);

        Intent intent = new Intent();
        Uri smallUri = Uri.parse(uri);

        // Every query value is stored as a String extra, so numbers arrive as text; for example
        // "?code=9005" gives the extra "code" set to "9005".
        for (String s : smallUri.getQueryParameterNames()) {
            intent.putExtra(s, smallUri.getQueryParameter(s));
        }

        String contravariant;

        if (uri.startsWith("device.")) {
            // Only the code parameter decides the class; the text between "device." and "?" is not
            // used to choose it.
            contravariant = Dvrs.getDevice(smallUri.getQueryParameter("code"));
        } else {
            contravariant = getActivityClassName(uri, context);
        }

        // When no route matches, a toast shows the failing URI and the intent is returned without
        // a component, so callers still receive an intent.
        if (null == contravariant) {
            Toast.makeText(context, "错误：" + uri, Toast.LENGTH_SHORT).show();
        } else {
            // ComponentName(context, name) uses this app's package, so every target class must be
            // declared in this app.
            intent.setComponent(new ComponentName(context, contravariant));
        }

        return intent;
    }

    /**
     * The route that opened the activity when it came as the intent's data; routes opened here
     * pass their parameters as extras, so for them this is null.
     */
    public static Uri getUri(Activity activity) {
        return activity.getIntent().getData();
    }

    /**
     * Plugins run in this app's own process here, so an intent for one needs no wrapping.
     */
    public static void wrapIntent(Intent intent) {
    }

    /**
     * Set to true by ReInitDeviceCheck when an activity is opened only to initialise a device.
     */
    public static boolean getOnlyInit(Intent intent) {
        return intent.getBooleanExtra("onlyInit", false);
    }

    public static boolean openUri(String uri, Context context) {
        LogUtils.e(TAG, "openUri:" + uri);
        Intent intent = getIntentOfUri(uri, context);
        // Starting an unresolved or undeclared target throws; the exception is printed and the
        // method returns false instead.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matching is by prefix and the first match wins, so text after a route, such as a query
     * string, does not change the result. Order matters where one route is a prefix of another:
     * "plugin.common.dr/video_map" is tested before "plugin.common.dr/video", so
     * "plugin.common.dr/video_map?id=1" resolves to PlayVideoWithMapActivity rather than
     * PlayVideoActivity.
     */
    private static String getActivityClassName(String uri, Context context) {
        String name;
        if (uri.startsWith("h5/main")) {
            name = "com.quarero.carnet.m.main.app.web.ActivityWeb";
        } else if (uri.startsWith("main/main") || uri.startsWith("app.sns/main")) {
            name = "com.quarero.carnet.m.main.app.main.MainActivity";
        } else if (uri.startsWith("main/vip")) {
            name = "com.quarero.carnet.m.main.app.main.VIPIntroActivity";
        } else if (uri.startsWith("main/invoice")) {
            name = "com.quarero.carnet.m.main.app.main.invoice.PurchaseHistoryActivity";
        } else if (uri.startsWith("main/plugin_sync")) {
            name = "com.quarero.carnet.m.main.app.main.function.mine.PluginSyncDialogActivity";
        } else if (uri.startsWith("main/storage")) {
            name = "com.quarero.carnet.m.main.app.main.function.mine.StorageActivity";
        } else if (uri.startsWith("main/customer_center")) {
            name = "com.quarero.carnet.m.main.app.main.function.mine.CustomerCenterActivity";
        } else if (uri.startsWith("main/qqmusic")) {
            name = "com.quarero.app.vt.qqmusic.AgencyActivity";
        } else if (uri.startsWith("main/wifi")) {
            // Shares its target with main/qqmusic.
            name = "com.quarero.app.vt.qqmusic.AgencyActivity";
        } else if (uri.startsWith("main/qr_scan")) {
            name = "com.quarero.carnet.m.main.app.main.function.zxing.CaptureActivity";
        } else if (uri.startsWith("main/msg_abn")) {
            name = "com.quarero.carnet.m.main.app.main.function.message.ActivityAbn";
        } else if (uri.startsWith("app.sns/msg")) {
            name = "com.quarero.app.main.sns.activity.ActivitySnsMsg";
        } else if (uri.startsWith("login/main")) {
            // The login screen is chosen at call time, so the same route can open different
            // activities on different devices.
            if (MobileInfoUtil.hasSimCard(context)) {
                //有sim卡 使用一键登录
                name = "com.quarero.app.main.login.OneClickLoginActivity";
            } else {
                //无sim卡 使用验证码登录
                name = "com.quarero.app.main.login.MainLoginActivity";
            }
        } else if (uri.startsWith("login/myInfo")) {
            name = "com.quarero.app.main.login.UserProfileActivity";
        } else if (uri.startsWith("login/verify")) {
            name = "com.quarero.app.main.login.VerificationActivity";
        } else if (uri.startsWith("plugin.common.dr/main")) {
            name = "com.quarero.carnet.m.main.app.main.MainActivity";
        } else if (uri.startsWith("plugin.common.dr/play")) {
            name = "com.quarero.app.common.dr.play.PlayActivity";
        } else if (uri.startsWith("plugin.common.dr/media")) {
            name = "com.quarero.app.common.dr.medialist.MediaListActivity";
        } else if (uri.startsWith("plugin.common.dr/photo")) {
            name = "com.quarero.app.common.dr.medialist.PlayPhotoActivity";
        } else if (uri.startsWith("plugin.common.dr/video_map")) {
            name = "com.quarero.app.common.dr.medialist.PlayVideoWithMapActivity";
        } else if (uri.startsWith("plugin.common.dr/video")) {
            name = "com.quarero.app.common.dr.medialist.PlayVideoActivity";
        }else if (uri.startsWith("plugin.common.dr/connect_log")) {
            name = "com.quarero.app.common.dr.connect.ConnectionLogActivity";
        } else {
            // Null makes getIntentOfUri show its error toast.
            name = null;
        }
        return name;
    }
}
