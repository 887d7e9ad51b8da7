/*
 * Starts the share screen, the social publish screen or a WeChat subscribe-message request from
 * anywhere in the app. init stores the application Context and the WeChat and Weibo keys, and
 * registers one in-process receiver for three actions. The direct methods go to startShareActivity
 * or launchSnsPublish at once. The Context-taking overloads instead send a local broadcast, and
 * the receiver turns it back into the same calls. init must run before any share call: without it
 * the direct paths log and return, and broadcasts find no receiver.
 */
package com.quarero.lib.timashare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quarero.carnet.m.main.kit.Toast;

/**
 * 分享工具类
 */
public class Sharekit {
    public static final String TAG = "ShareKit.java";
    /**
     * These action strings are used only with LocalBroadcastManager, so they reach this process's
     * receiver and no other app.
     */
    private static final String SHARE_ACTION = "com.quarero.sharesdk.ShareKit.ACTION_SHARE";
    private static final String SHARE_TO_SNS_ACTION = "com.quarero.sharesdk.ShareKit.ACTION_SHARE_TO_SNS";

    public static final String SHARE_QY_RESULT="com.quarero.sharesdk.ShareKit.SHARE_QY_RESULT";//企业微信分享回调
    //主页分享照片跳入分享界面
    private static final String MAIN_SHARE_ACTION = "com.quarero.carnet.m.main.share";

    // 分享数据的Key
    public static final String DATA_TYPE = "TYPE";
    public static final String DATA_TITLE = "TITLE";
    public static final String DATA_TEXT = "TEXT";
    public static final String DATA_THUMB_ID = "THUMB_ID";
    public static final String DATA_THUMB_URI = "THUMB_URI";
    public static final String DATA_PAGE_URL = "PAGE_URL";
    public static final String DATA_IMAGE = "IMAGE";
    public static final String DATA_VIDEO = "VIDEO";
    public static final String DATA_EXT = "EXT";
    public static final String DATA_SHOW_COPY = "SHOW_COPY";
    /**
     * Carries the isQy flag to the share screen; only shareQYPage sets it to true.
     */
    public static final String DATA_IS_QY = "IS_QY";
    // 微信参数
    public static final String DATA_WX_APP_ID = "WX_APP_ID";
    // 微博参数
    public static final String DATA_WB_APP_KEY = "WB_APP_KEY";
    // 分享类型
    public static final int TYPE_IMAGE = 0;
    /**
     * TYPE_IMAGE, TYPE_PAGE and TYPE_VIDEO travel in the DATA_TYPE extra and tell the share screen
     * which of the other extras to read.
     */
    public static final int TYPE_PAGE = 1;
    public static final int TYPE_VIDEO = 2;
    // 分享到SNS的参数
    public static final String DATA_SNS_MEDIA = "SNS_MEDIA";
    public static final String DATA_SNS_IS_VIDEO = "SNS_IS_VIDEO";

    /**
     * Set by init and read by both activity launchers; while it is null every direct share is
     * dropped.
     */
    private static Context appContext;    // 上下文
    public static String WX_APP_ID;
    public static String WB_APP_KEY;


    /**
     * Unpacks a broadcast into the same arguments the direct methods take, so the broadcast and
     * direct paths open the same screens.
     */
    private static BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case SHARE_ACTION:
                    // Extras missing from the intent fall back to type -1, thumb id 0 and showCopy
                    // true, so a sender that omits DATA_SHOW_COPY gets the copy option.
                    dispatchShare(intent.getIntExtra(DATA_TYPE, -1),
                            intent.getStringExtra(DATA_TITLE),//标题
                            intent.getStringExtra(DATA_TEXT),//内容
                            intent.getStringExtra(DATA_IMAGE),
                            intent.getStringExtra(DATA_VIDEO),
                            intent.getStringExtra(DATA_EXT),
                            intent.getStringExtra(DATA_PAGE_URL),
                            intent.getIntExtra(DATA_THUMB_ID, 0),
                            intent.getStringExtra(DATA_THUMB_URI),
                            intent.getBooleanExtra(DATA_SHOW_COPY, true));
                    break;
                case SHARE_TO_SNS_ACTION: {
                    launchSnsPublish(intent.getStringExtra(DATA_SNS_MEDIA),
                            intent.getBooleanExtra(DATA_SNS_IS_VIDEO, false));
                }
                break;
                // The main-screen action reads only an imagePath extra and, when one is present,
                // shares it with a fixed title and message.
                case MAIN_SHARE_ACTION: {
                    String imagePath = intent.getStringExtra("imagePath");
                    if (imagePath != null) {
                        shareImage(imagePath, "分享照片", "驿行星邀请您一起分享行车见闻！");
                    }
                }
                default:
                    break;
            }
        }
    };


    /**
     * 初始化
     *
     * @param context  上下文
     * @param WX_APPID 微信AppId
     * @param WB_APPID 微博AppKey
     */
    public static void init(Context context, String WX_APPID, String WB_APPID) {
        // Reusing the given Context later to start activities with NEW_TASK means any Context
        // works, not only an Activity.
        appContext = context;
        WX_APP_ID = WX_APPID;
        WB_APP_KEY = WB_APPID;
        // Receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHARE_TO_SNS_ACTION);
        filter.addAction(SHARE_ACTION);//分享
        filter.addAction(MAIN_SHARE_ACTION);
        // Each init call registers the same receiver again; release removes it.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                shareReceiver,
                filter);
    }

    /**
     * 释放
     *
     * @param context 上下文
     */
    public static void release(Context context) {
        // After this the broadcast overloads have no receiver, but the direct methods still work
        // while appContext is set.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(shareReceiver);
    }

    // ========== 供外部调用的方法 ==========

    /**
     * 分享内容到SNS
     *
     * @param path  发布图片/视频文件路径
     * @param video 是否为视频，true为视频，false为图片。
     */
    public static void shareToSNS(String path, boolean video) {
        launchSnsPublish(path, video);
    }

    /**
     * 分享图片的便捷方法。
     *
     * @param imagePath 图片绝对路径
     * @param title     标题
     * @param text      内容
     */
    public static void shareImage(String imagePath, String title, String text) {
        // Images are shared with showCopy false and no page or thumbnail fields.
        dispatchShare(TYPE_IMAGE, title, text, imagePath, null, null, null, 0, null, false);
    }

    /**
     * 订阅消息
     *
     * @param activity   上下文
     * @param scene      用来区分不同business的一致的int值
     * @param templateId 消息模板id
     * @param reserved   开发者自定义回调参数值
     */
    public static void shareSubscribe(Activity activity, String scene, String templateId, String reserved) {
        // scene must be a decimal integer string; see sendSubscribeRequest for what happens
        // otherwise.
        checkAndSubscribe(activity, scene, templateId, reserved);
    }

    /**
     * 分享视频的便捷方法
     *
     * @param videoPath 视频绝对路径
     * @param title     标题
     * @param text      内容
     */
    public static void shareVideo(String videoPath, String title, String text) {
        dispatchShare(TYPE_VIDEO, title, text, null, videoPath, null, null, 0, null, false);
    }


    /**
     * 分享网页的便捷方法
     * (无缩略图 Url)
     *
     * @param title    标题
     * @param text     内容
     * @param pageUrl  页面Url
     * @param thumbRes 缩略图
     */
    public static void sharePage(String title, String text, String pageUrl, int thumbRes) {
        // Delegates with a null thumbnail URI, so only the resource id gives the thumbnail.
        sharePage(title, text, pageUrl, thumbRes, null);
    }

    /**
     * 分享网页的便捷方法
     * （有缩略图）
     *
     * @param title     标题
     * @param text      内容
     * @param pageUrl   页面Url
     * @param thumbRes  缩略图id
     * @param thumbByte 缩略图 Url
     */
    public static void sharePage(String title, String text, String pageUrl, int thumbRes, String thumbByte) {
        // Pages are the only shares that pass showCopy true through dispatchShare.
        dispatchShare(TYPE_PAGE, title, text, null, null, null, pageUrl, thumbRes, thumbByte, true);
    }
    /**
     * 分享网页到企业微信的便捷方法
     * （有缩略图）
     *
     * @param title     标题
     * @param text      内容
     * @param pageUrl   页面Url
     * @param thumbByte 缩略图 Url
     */
    public static void shareQYPage(String title, String text, String pageUrl, String thumbByte) {
        // Calls startShareActivity directly because dispatchShare always sends isQy false; the
        // thumbnail resource is 0 and copy is off.
        startShareActivity(TYPE_PAGE, title, text, null, null, null, pageUrl, 0, thumbByte, false,true);
    }


    /**
     * 广播分享内容到SNS的便捷方法。
     *
     * @param context 上下文
     * @param path    发布图片/视频文件路径
     * @param video   是否为视频，true为视频，false为图片。
     */
    public static void shareToSNS(Context context, String path, boolean video) {
        // 广播
        Intent intent = new Intent(SHARE_TO_SNS_ACTION);
        intent.putExtra(DATA_SNS_MEDIA, path);
        intent.putExtra(DATA_SNS_IS_VIDEO, video);
        // Nothing is received unless init has registered the receiver in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 广播分享图片的便捷方法
     *
     * @param context   上下文
     * @param imagePath 图片绝对路径
     * @param title     标题
     * @param text      内容
     */
    public static void shareImage(Context context, String imagePath, String title, String text) {
        // 广播
        Intent intent = new Intent(SHARE_ACTION);
        // Only the extras read by the receiver for an image are set; the others take the
        // receiver's defaults.
        intent.putExtra(DATA_TYPE, TYPE_IMAGE);
        intent.putExtra(DATA_TITLE, title);
        intent.putExtra(DATA_TEXT, text);
        intent.putExtra(DATA_TEXT, text);
        intent.putExtra(DATA_IMAGE, imagePath);
        intent.putExtra(DATA_SHOW_COPY, false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * 广播分享网页的便捷方法
     * （有缩略图）
     *
     * @param context  上下文
     * @param title    标题
     * @param text     内容
     * @param pageUrl  页面Url
     * @param thumbRes 缩略图
     * @param thumb    缩略图 Url
     */
    public static void sharePage(Context context, String title, String text, String pageUrl, int thumbRes, String thumb) {
        // 广播
        Intent intent = new Intent(SHARE_ACTION);
        intent.putExtra(DATA_TYPE, TYPE_PAGE);
        intent.putExtra(DATA_TITLE, title);
        intent.putExtra(DATA_TEXT, text);
        intent.putExtra(DATA_PAGE_URL, pageUrl);
        intent.putExtra(DATA_THUMB_ID, thumbRes);
        intent.putExtra(DATA_THUMB_URI, thumb);
        // The receiver reads these extras into dispatchShare, so this matches the direct sharePage
        // with both thumbnail fields.
        intent.putExtra(DATA_SHOW_COPY, true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /* ========== 主要的方法 ========== */
    // 启动SNS的发布界面
    private static void launchSnsPublish(String path, boolean video) {
        // Without a stored Context nothing can be started, so the call is logged and dropped.
        if (appContext == null) {
            Log.d(TAG, "doShare->context==null, call init first.");
            return;
        }
        Intent intent = new Intent();
        // Videos open the video editor with DIRECT_SHARE_VIDEO, and anything else opens the
        // publish screen with DIRECT_SHARE_IMAGE.
        if (video) {
            intent.setClassName("com.quarero.app.main.sns",
                    "com.quarero.app.main.sns.activity.VideoEditorActivity");
            intent.putExtra("DIRECT_SHARE_VIDEO", path);
            Log.d("ShareKit", "Going to VideoEditorActivity");
        } else {
            intent.setClassName("com.quarero.app.main.sns",
                    "com.quarero.app.main.sns.activity.PublishActivity");
            intent.putExtra("DIRECT_SHARE_IMAGE", path);
            Log.d("ShareKit", "Going to PublishActivity");
        }
        // NEW_TASK is needed because appContext may not be an Activity, and a non-Activity Context
        // cannot start one without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    // 分发分享
    private static void dispatchShare(int type, String title, String text, String imagePath, String videoPath,
                                      String preview, String pageUrl, int thumbRes, String thumb, boolean showCopy) {
        // Fixes isQy to false so every share except shareQYPage goes to the ordinary share mode.
        startShareActivity(type, title, text, imagePath, videoPath, preview, pageUrl, thumbRes, thumb, showCopy,false);
    }

    // 订阅消息
    private static void checkAndSubscribe(Activity activity, String scene, String templateId, String reserved) {
        // A null Activity stops here before any WeChat API object is built.
        if (activity == null) {
            Log.d(TAG, "doSubscribe->activity==null");
            return;
        }
        // 调起微信
        sendSubscribeRequest(activity, scene, templateId, reserved);

    }

    // 订阅请求
    private static void sendSubscribeRequest(Activity activity, String scene, String templateId, String reserved) {
        try {
            // Uses WX_APP_ID from init; if init never ran, the id is null.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
            // When registration fails, the user is told WeChat may be missing and no request is
            // sent.
            boolean regRes = api.registerApp(WX_APP_ID);
            if (regRes) {
                Log.d(TAG, "WX registerApp OK");
                Toast.makeText(activity,"正在发起微信订阅",Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG, "WX registerApp Error");
                Toast.makeText(activity,"订阅消息失败：微信初始化失败，未安装微信？",Toast.LENGTH_SHORT).show();
                return;
            }
            Log.d(TAG, "subscribe start");
            SubscribeMessage.Req req = new SubscribeMessage.Req();
            // A non-numeric scene throws NumberFormatException and a null scene throws
            // NullPointerException; the catch below turns both into a failure toast. For example,
            // "1000" becomes 1000, while "abc" ends in that toast.
            req.scene = Integer.parseInt(scene.toString());
            req.templateID = templateId;
            req.reserved = reserved;
            // A scene of -1, an empty templateId or an empty reserved value is rejected here, so
            // all three must be set for the request to reach WeChat.
            if (req.scene!=-1&&!TextUtils.isEmpty(req.templateID)&&!TextUtils.isEmpty(req.reserved)) {
                api.sendReq(req);
                Log.d(TAG, "subscribe end");
            } else {
                Log.d(TAG, "subscribe failed, args error!");
                Toast.makeText(activity,"订阅消息失败：无效的参数！",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception from building or sending the request is shown to the user with its
            // message instead of being thrown to the caller.
            e.printStackTrace();
            Toast.makeText(activity,"订阅消息失败："+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    // 调起分享Activity
    private static void startShareActivity(int type, String title, String text, String imagePath, String videoPath,
                                           String preview, String pageUrl, int thumbRes, String thumb, boolean showCopy,boolean isQy) {
        // Same guard as launchSnsPublish: without init the share is logged and discarded.
        if (appContext == null) {
            Log.d(TAG, "doShare->context==null, call init first.");
            return;
        }
        Intent intent = new Intent();
        // The target is named by package and class, so the share screen must be declared under
        // exactly this component.
        intent.setComponent(new ComponentName("com.quarero.carnet.m.main",
                "com.quarero.carnet.m.main.share.ShareActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both the WeChat and Weibo keys from init go with every share, whatever its type, so the
        // share screen does not need its own copy.
        intent.putExtra(DATA_WX_APP_ID, WX_APP_ID);
        intent.putExtra(DATA_WB_APP_KEY, WB_APP_KEY);
        intent.putExtra(DATA_TYPE, type);
        intent.putExtra(DATA_TITLE, title);
        intent.putExtra(DATA_TEXT, text);
        intent.putExtra(DATA_IMAGE, imagePath);
        intent.putExtra(DATA_VIDEO, videoPath);
        intent.putExtra(DATA_EXT, preview);
        intent.putExtra(DATA_PAGE_URL, pageUrl);
        intent.putExtra(DATA_THUMB_ID, thumbRes);
        // Both a thumbnail resource id and a thumbnail URI string are passed; callers that have
        // only one send 0 or null for the other.
        intent.putExtra(DATA_THUMB_URI, thumb);
        intent.putExtra(DATA_SHOW_COPY, showCopy);
        intent.putExtra(DATA_IS_QY, isQy);
        appContext.startActivity(intent);
    }
}
