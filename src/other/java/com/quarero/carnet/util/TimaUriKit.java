package com.quarero.carnet.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.user.UserManage;

import java.net.URLEncoder;

import net.wequick.small.Small;

public class TimaUriKit {
    private static final String TAG = "TimaUriKit";
    private static final int REQUEST_LOGIN_VER_LINK = 1470;

    public static boolean checkTimaUri(String uri, Context context) {
        boolean isTimaUri = false;
        if (!TextUtils.isEmpty(uri) && uri.startsWith("tima://")) {
            isTimaUri = true;
            if (uri.startsWith("tima://vip/intro")) {
                Small.openUri("main/vip", context == null ? ContextForever.get() : context);
            } else {
                Log.d(TAG, "Invalid TIMA link, skip");
            }
        }
        return isTimaUri;
    }

    public static boolean isHTTP(String url) {
        boolean isHttp = false;
        if (!TextUtils.isEmpty(url)) {
            url = url.toLowerCase();
            isHttp = url.startsWith("http://") || url.startsWith("https://");
        }
        return isHttp;
    }

    /**
     * Holds at most one pending link; a second logged-out VERIFICATION request replaces the first.
     */
    private static String verificationLink;

    private static void openVerificationLink(Context context, String link) {
        try {
            // The user name is appended to the raw link, and the whole string is URL-encoded as
            // the url parameter.
            Small.openUri("h5/main?mFromWitch=10&url=" + URLEncoder.encode(link + UserManage.getInstance().getUserName(), "utf-8"), context);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "无法打开连接:" + link, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openLink(Activity activity, String type, String verificationLink) {
        try {
            if ("INTERNAL".equals(type)) {
                Small.openUri("h5/main?url=" + URLEncoder.encode(verificationLink, "utf-8"), activity);
                return;
            } else if ("VERIFICATION".equals(type)) {
                if (!UserManage.getInstance().isLogin()) {
                    TimaUriKit.verificationLink = verificationLink;
                    Intent intent = Small.getIntentOfUri("login/main", activity);
                    activity.startActivityForResult(intent, REQUEST_LOGIN_VER_LINK);
                } else {
                    openVerificationLink(activity, verificationLink);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for unknown types and when the INTERNAL or VERIFICATION branch throws.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(verificationLink));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN_VER_LINK) {
            // resultCode is not checked; only the login state decides whether the parked link
            // opens.
            if (verificationLink != null && UserManage.getInstance().isLogin()) {
                openVerificationLink(context, verificationLink);
                verificationLink = null;
            }
        }
    }
}
