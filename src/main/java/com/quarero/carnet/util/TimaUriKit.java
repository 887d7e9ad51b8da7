package com.quarero.carnet.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.ToastUtils;

import java.net.URLEncoder;

public class TimaUriKit {

    private static final String TAG = "TimaUriKit";

    /**
     * Request code used both when starting the login route and when matching its result in
     * onActivityResult.
     */
    private static final int REQUEST_LOGIN_VER_LINK = 1470;
    /**
     * Holds one pending VERIFICATION link shared between openLink and onActivityResult; a second
     * logged-out request overwrites the first, and the link is cleared once opened.
     */
    private static String verificationLink;

    /**
     * 检查是否时TIMA协议, 是则进行打开操作并返回TRUE
     */
    public static boolean checkTimaUri(String link, Context context) {
        if (!TextUtils.isEmpty(link) && link.startsWith("tima://")) {
            if (link.startsWith("tima://vip/intro")) {
                //VIP会员介绍
                Small.openUri("main/vip", context != null ? context : ContextForever.get());
            } else
                LogUtils.d(TAG, "Invalid TIMA link, skip");
            return true;
        }
        return false;
    }

    public static boolean isHTTP(String link) {
        if (TextUtils.isEmpty(link)) return false;
        link = link.toLowerCase();
        return (link.startsWith("http://") || link.startsWith("https://"));
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN_VER_LINK) {
            // resultCode is not checked; the login state alone decides whether the parked link
            // opens.
            if (verificationLink != null && UserManage.getInstance().isLogin()) {
                openVerificationLink(context, verificationLink);
                verificationLink = null;
            }
        }
    }

    public static void openLink(Activity act, String type, String link) {
        openLink(act, type, link, null, null);
    }

    private static void openVerificationLink(Context context, String link) {
        try {
            // The user name is appended raw to the link, then the whole string is URL-encoded as
            // the url parameter of the h5/main route, so its own query characters survive routing.
            String url = link + UserManage.getInstance().getUserName();
            String main = "h5/main?mFromWitch=10&url=" + URLEncoder.encode(url, "utf-8");
            Small.openUri(main, context);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "无法打开连接:" + link, Toast.LENGTH_SHORT).show();
        }
    }
    public static void openWxMiniApp(Context activity, String mId, String path) {
        if (TextUtils.isEmpty(mId)) {
            ToastUtils.showToast(activity, "无效的小程序ID");
            return;
        }
        //通过AppID，构建IWXAPI实例
        IWXAPI mWxApi;
        // An IWXAPI is created on each call with the configured app id; the request always targets
        // the release build and sets path only when one is given.
        mWxApi = WXAPIFactory.createWXAPI(activity, TimaConfig.keys().WX_APP_ID);
        //如果已安装微信，则打开对应的小程序
        if (mWxApi.isWXAppInstalled()) {
            //小程序信息，包括原始id和需要打开的path路径，对应微信开放平台的小程序管理模块
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = mId;
            if (path != null) {
                req.path = path;   //拉起小程序页面的可带参路径，不填默认拉起小程序首页，
            }
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            mWxApi.sendReq(req);
        } else {
            ToastUtils.showToast(activity, "请先安装微信");
        }
    }
    public static void openLink(Activity act, String type, String link, String mId,String path) {
        if (act == null) return;
        // Exceptions in the INTERNAL or VERIFICATION steps are caught and fall through to the
        // external browser below; APPLET also continues to the browser step after its mini program
        // request.
        try {
        //小程序打开外链
        if ("APPLET".equals(type) ) {
            openWxMiniApp(act, mId, path);
        } else {
            if ("INTERNAL".equals(type)) {
                Small.openUri("h5/main?url=" + URLEncoder.encode(link, "utf-8"), act);
                return;
            }
            //案券调用人工认证验证
            if ("VERIFICATION".equals(type)) {
                if (UserManage.getInstance().isLogin()) {
                    openVerificationLink(act, link);
                } else {
                    TimaUriKit.verificationLink = link;
                    act.startActivityForResult(Small.getIntentOfUri("login/main", act), REQUEST_LOGIN_VER_LINK);
                }
                return;
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
//外部浏览器打开
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
