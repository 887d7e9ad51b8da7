/*
 * Routes share and publish requests either directly to activities or through in-process local
 * broadcasts. The Context overloads pack extras into a LocalBroadcastManager intent.
 * shareReceiver, registered by init, unpacks those extras and calls the context-free methods.
 * Those methods then start a share activity in package com.quarero.carnet.m.main through
 * startShareActivity, or an SNS publish activity through publishToSns. init must run first: it
 * stores the Context and the WeChat and Weibo ids that each share intent carries. WeChat
 * subscription goes separately through subscribeWithCheck and subscribeWechat.
 */
package com.quarero.lib.timashare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quarero.carnet.m.main.kit.Toast;

/**
 * Share kit export to 3rd-party apps through broadcast.
 *
 */
public class Sharekit {
    public static final String TAG = "ShareKit.java";

    /**
     * SHARE_ACTION and SHARE_TO_SNS_ACTION are sent by the Context overloads and handled by
     * shareReceiver. LEGACY_SHARE_ACTION is only listened for here, with an "imagePath" extra.
     */
    private static final String SHARE_ACTION = "com.quarero.sharesdk.ShareKit.ACTION_SHARE";
    private static final String SHARE_TO_SNS_ACTION = "com.quarero.sharesdk.ShareKit.ACTION_SHARE_TO_SNS";
    private static final String LEGACY_SHARE_ACTION = "com.quarero.carnet.m.main.share";

    public static final String SHARE_QY_RESULT = "com.quarero.sharesdk.ShareKit.SHARE_QY_RESULT";

    /**
     * These keys are read by shareReceiver and by the started share activity. Changing a value
     * breaks the contract with that activity as well as with broadcast senders.
     */
    public static final String DATA_TYPE = "TYPE";
    public static final String DATA_TEXT = "TEXT";
    public static final String DATA_TITLE = "TITLE";
    public static final String DATA_IMAGE = "IMAGE";
    public static final String DATA_VIDEO = "VIDEO";
    public static final String DATA_EXT = "EXT";
    public static final String DATA_PAGE_URL = "PAGE_URL";
    public static final String DATA_THUMB_ID = "THUMB_ID";
    public static final String DATA_SHOW_COPY = "SHOW_COPY";
    public static final String DATA_WX_APP_ID = "WX_APP_ID";
    public static final String DATA_WB_APP_KEY = "WB_APP_KEY";
    public static final String DATA_SNS_MEDIA = "SNS_MEDIA";
    public static final String DATA_SNS_IS_VIDEO = "SNS_IS_VIDEO";
    public static final String DATA_IS_QY = "IS_QY";
    public static final String DATA_IS_FORUM = "IS_FORUM";
    public static final String DATA_THUMB_URI = "THUMB_URI";

    /**
     * Both ids are set by init and stay null before it. They are copied into every share intent,
     * and WX_APP_ID is also used by subscribeWechat.
     */
    public static String WX_APP_ID;
    public static String WB_APP_KEY;

    /**
     * These values are stored under DATA_TYPE. shareReceiver reads a missing type as -1, which
     * matches none of them.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_PAGE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * appContext stays null until init. startShareActivity and publishToSns only log and return
     * while it is null.
     */
    private static Context appContext;

    /**
     * 分享图片
     *
     * @param imagePath 图片路径
     * @param title     分享标题
     * @param text      分享描述
     */
    public static void shareImage(String imagePath, String title, String text) {
        // Images are sent with no page URL and with showCopyLink false.
        dispatchShare(Sharekit.TYPE_IMAGE, title, text, imagePath, null, null, null, 0, null, false);
    }

    /**
     * 通过广播分享图片
     */
    public static void shareImage(Context context, String imagePath, String title, String text) {
        // Sending works without init, but nothing handles the broadcast unless init has registered
        // shareReceiver in this process. The handled call still needs appContext.
        Intent intent = new Intent(SHARE_ACTION);
        intent.putExtra(Sharekit.DATA_TYPE, Sharekit.TYPE_IMAGE);
        intent.putExtra(Sharekit.DATA_TITLE, title);
        intent.putExtra(Sharekit.DATA_TEXT, text);
        intent.putExtra(Sharekit.DATA_TEXT, text);
        intent.putExtra(Sharekit.DATA_IMAGE, imagePath);
        // This is set to false explicitly because shareReceiver defaults a missing DATA_SHOW_COPY
        // to true.
        intent.putExtra(Sharekit.DATA_SHOW_COPY, false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 分享视频
     *
     * @param videoPath 视频路径
     * @param title     分享标题
     * @param text      分享描述
     */
    public static void shareVideo(String videoPath, String title, String text) {
        dispatchShare(Sharekit.TYPE_VIDEO, title, text, null, videoPath, null, null, 0, null, false);
    }

    /**
     * 分享网页
     *
     * @param title   分享标题
     * @param text    分享描述
     * @param pageUrl 网页地址
     * @param icon    分享图标
     */
    public static void sharePage(String title, String text, String pageUrl, int icon) {
        // Delegates with a null network image, so only the resource id icon is used.
        sharePage(title, text, pageUrl, icon, null);
    }

    /**
     * 分享论坛网页
     *
     * @param title    分享标题
     * @param text     分享描述
     * @param pageUrl  网页地址
     * @param icon     分享图标
     * @param thumbUri 分享图标
     */
    public static void shareForumPage(String title, String text, String pageUrl, int icon, String thumbUri) {
        // Calls startShareActivity directly because dispatchShare always passes isForum and isQY
        // as false. The broadcast route cannot reproduce this call.
        startShareActivity(TYPE_PAGE, title, text, null, null, null, pageUrl, icon, thumbUri, true, false, true);
    }

    /**
     * 分享网页
     *
     * @param title    分享标题
     * @param text     分享描述
     * @param pageUrl  网页地址
     * @param icon     分享图标
     * @param imageUrl 分享图标（网络链接）
     */
    public static void sharePage(String title, String text, String pageUrl, int icon, String imageUrl) {
        dispatchShare(Sharekit.TYPE_PAGE, title, text, null, null, null, pageUrl, icon, imageUrl, true);
    }

    /**
     * 通过广播分享网页
     */
    public static void sharePage(Context context, String title, String text, String pageUrl, int icon,
                                 String imageUrl) {
        Intent intent = new Intent(SHARE_ACTION);
        intent.putExtra(Sharekit.DATA_TYPE, Sharekit.TYPE_PAGE);
        intent.putExtra(Sharekit.DATA_TITLE, title);
        intent.putExtra(Sharekit.DATA_TEXT, text);
        intent.putExtra(Sharekit.DATA_PAGE_URL, pageUrl);
        intent.putExtra(Sharekit.DATA_THUMB_ID, icon);
        intent.putExtra(Sharekit.DATA_THUMB_URI, imageUrl);
        // This true value matches shareReceiver's default, so the page broadcast behaves like
        // sharePage called directly.
        intent.putExtra(Sharekit.DATA_SHOW_COPY, true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 企业分享网页
     *
     * @param title    分享标题
     * @param text     分享描述
     * @param pageUrl  网页地址
     * @param imageUrl 分享图标（网络链接）
     */
    public static void shareQYPage(String title, String text, String pageUrl, String imageUrl) {
        // This is the only caller that sets isQY true. It passes resource id 0 and turns the
        // copy-link option off.
        startShareActivity(TYPE_PAGE, title, text, null, null, null, pageUrl, 0, imageUrl, false, true, false);
    }

    /**
     * 将媒体文件发布到SNS。
     *
     * @param mediaPath Media file path. Image or video.
     * @param isVideo   TRUE for video; FALSE for image.
     */
    public static void shareToSNS(String mediaPath, boolean isVideo) {
        publishToSns(mediaPath, isVideo);
    }

    /**
     * 通过本地广播将媒体文件发布到SNS。
     *
     * @param mediaPath Media file path. Image or video.
     * @param isVideo   TRUE for video; FALSE for image.
     */
    public static void shareToSNS(Context context, String mediaPath, boolean isVideo) {
        // When handled, this broadcast ends in publishMedia, so it picks the same activity
        // shareToSNS(mediaPath, isVideo) would.
        Intent intent = new Intent(SHARE_TO_SNS_ACTION);
        intent.putExtra(Sharekit.DATA_SNS_MEDIA, mediaPath);
        intent.putExtra(Sharekit.DATA_SNS_IS_VIDEO, isVideo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 订阅服务（仅限微信）
     *
     * @param activity
     * @param scene          订阅的场景值
     * @param templateId     TemplateID
     * @param mMiniProgramId 此处填的小程序的username
     */
    public static void shareSubscribe(Activity activity, String scene, String templateId, String mMiniProgramId) {
        // Validation of the activity and the arguments happens in subscribeWithCheck and
        // subscribeWechat, not here.
        subscribeWithCheck(activity, scene, templateId, mMiniProgramId);
    }

    /**
     * shareReceiver uses this as its entry point. Its path through dispatchShare always sends isQY
     * and isForum as false.
     */
    public static void shareCustom(int type,
                                   String title,
                                   String text,
                                   String image,
                                   String video,
                                   String ext,
                                   String pageUrl,
                                   int resId,
                                   String imageUrl,
                                   boolean showCopyLink) {
        dispatchShare(type, title, text, image, video, ext, pageUrl, resId, imageUrl, showCopyLink);
    }

    public static void publishMedia(String mediaPath, boolean isVideo) {
        publishToSns(mediaPath, isVideo);
    }

    /**
     * 接收分享与发布的本地广播。
     */
    private static BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        // LocalBroadcastManager delivers asynchronously on the main thread, so the activity starts
        // happen there.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A switch on a String throws on a null action, but the filter registered in init
            // admits only the three actions below.
            switch (action) {
                case SHARE_ACTION:
                    // A missing type becomes -1 and is still forwarded unchanged to the share
                    // activity.
                    final int mType = intent.getIntExtra(DATA_TYPE, -1);
                    final String mText = intent.getStringExtra(DATA_TEXT);
                    final String mTitle = intent.getStringExtra(DATA_TITLE);
                    final String mImagePath = intent.getStringExtra(DATA_IMAGE);
                    final String mVideoPath = intent.getStringExtra(DATA_VIDEO);
                    final int mThumbId = intent.getIntExtra(DATA_THUMB_ID, 0);
                    final String mUri = intent.getStringExtra(DATA_THUMB_URI);
                    final String mExt = intent.getStringExtra(DATA_EXT);
                    final String mPage = intent.getStringExtra(DATA_PAGE_URL);
                    // Defaults to true when absent, which is why the image broadcast sets false
                    // explicitly.
                    final boolean mShowCopy = intent.getBooleanExtra(DATA_SHOW_COPY, true);

                    Sharekit.shareCustom(mType, mTitle, mText, mImagePath, mVideoPath, mExt, mPage, mThumbId, mUri, mShowCopy);
                    break;

                case SHARE_TO_SNS_ACTION:
                    final String snsMediaPath = intent.getStringExtra(DATA_SNS_MEDIA);
                    // A missing flag defaults to false, so the image publish activity is chosen.
                    final boolean snsIsVideo = intent.getBooleanExtra(DATA_SNS_IS_VIDEO, false);
                    Sharekit.publishMedia(snsMediaPath, snsIsVideo);
                    break;

                case LEGACY_SHARE_ACTION:
                    final String imagePath = intent.getStringExtra("imagePath");
                    // Legacy broadcasts without an image path are dropped. The other branches pass
                    // null extras through as they are.
                    if (imagePath != null) {
                        // The legacy path always uses fixed Chinese title and description text,
                        // whatever the sender intended.
                        Sharekit.shareImage(imagePath, "分享照片", "悦行邀请您一起分享行车见闻！");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 初始化分享组件，在应用启动时调用。
     *
     * @param context        context
     * @param wxAppId        微信APPID
     * @param wbAppKey       微博APPKEY
     */
    public static void init(Context context, String wxAppId, String wbAppKey) {
        // Stored for the later startActivity calls, which add FLAG_ACTIVITY_NEW_TASK so that a
        // non-Activity context works.
        appContext = context;
        WX_APP_ID = wxAppId;
        WB_APP_KEY = wbAppKey;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SHARE_TO_SNS_ACTION);
        intentFilter.addAction(SHARE_ACTION);
        intentFilter.addAction(LEGACY_SHARE_ACTION);

        // Each init call adds another registration of the same receiver, so calling init twice
        // makes each broadcast be handled twice until release.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(shareReceiver, intentFilter);
    }

    /**
     * Only unregisters the receiver. appContext and the ids are kept, so direct share calls still
     * work after release.
     */
    public static void release(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(shareReceiver);
    }

    /**
     * Fixes isQY and isForum to false for every plain share path.
     */
    private static void dispatchShare(int type, String title, String text, String image, String video, String ext, String page, int resId, String imageUrl, boolean showCopyLink) {
        startShareActivity(type, title, text, image, video, ext, page, resId, imageUrl, showCopyLink, false, false);
    }

    private static void startShareActivity(int type,
                                           String title,
                                           String text,
                                           String image,
                                           String video,
                                           String ext,
                                           String page,
                                           int resId,
                                           String imageUrl,
                                           boolean showCopyLink,
                                           boolean isQY,
                                           boolean isForum) {

        if (appContext == null) {
            LogUtils.d(TAG, "doShare->context==null, call init first.");
            return;
        }

        Intent intent = new Intent();
        // Explicit component in package com.quarero.carnet.m.main; the extras below are the contract
        // with that activity.
        intent.setComponent(new ComponentName("com.quarero.carnet.m.main",
                "com.quarero.carnet.m.main.share.ShareActivity"));

        // Required because appContext may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Sharekit.DATA_WX_APP_ID, WX_APP_ID);
        intent.putExtra(Sharekit.DATA_WB_APP_KEY, WB_APP_KEY);
        intent.putExtra(Sharekit.DATA_TYPE, type);
        intent.putExtra(Sharekit.DATA_TITLE, title);
        intent.putExtra(Sharekit.DATA_TEXT, text);
        intent.putExtra(Sharekit.DATA_IMAGE, image);
        intent.putExtra(Sharekit.DATA_VIDEO, video);
        intent.putExtra(Sharekit.DATA_EXT, ext);
        intent.putExtra(Sharekit.DATA_PAGE_URL, page);
        intent.putExtra(Sharekit.DATA_THUMB_ID, resId);
        intent.putExtra(Sharekit.DATA_THUMB_URI, imageUrl);
        intent.putExtra(Sharekit.DATA_SHOW_COPY, showCopyLink);
        intent.putExtra(Sharekit.DATA_IS_QY, isQY);
        intent.putExtra(Sharekit.DATA_IS_FORUM, isForum);

        // If the target activity is missing, ActivityNotFoundException propagates to the caller,
        // including out of shareReceiver.
        appContext.startActivity(intent);
    }

    private static void publishToSns(String mediaPath, boolean isVideo) {
        if (appContext == null) {
            LogUtils.d(TAG, "doShare->context==null, call init first.");
            return;
        }

        Intent intent = new Intent();

        // The extra key depends on the branch: "DIRECT_SHARE_VIDEO" for video,
        // "DIRECT_SHARE_IMAGE" for images.
        if (isVideo) {
            // setClassName with appContext targets that class within appContext's own package.
            intent.setClassName(appContext, "com.quarero.app.main.sns.activity.VideoEditorActivity");
            intent.putExtra("DIRECT_SHARE_VIDEO", mediaPath);
            LogUtils.d("ShareKit", "Going to VideoEditorActivity");
        } else {
            intent.setClassName(appContext, "com.quarero.app.main.sns.activity.PublishActivity");
            intent.putExtra("DIRECT_SHARE_IMAGE", mediaPath);
            LogUtils.d("ShareKit", "Going to PublishActivity");
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    private static void subscribeWithCheck(Activity activity,
                                           String scene,
                                           String templateId,
                                           String mMiniProgramId) {
        // A null activity is only logged, with no toast, since a toast needs a context.
        if (activity == null) {
            LogUtils.d(TAG, "doSubscribe->activity==null");
            return;
        }

        subscribeWechat(activity, scene, templateId, mMiniProgramId);
    }

    private static void subscribeWechat(Activity activity,
                                        String scene,
                                        String templateId,
                                        String mMiniProgramId) {
        try {
            // If init has not run, WX_APP_ID is null here and registration fails.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
            // A false result shows a toast and returns before any request is built.
            if (api.registerApp(WX_APP_ID)) {
                LogUtils.d(TAG, "WX registerApp OK");
            } else {
                LogUtils.d(TAG, "WX registerApp Error");
                Toast.makeText(activity, "订阅消息失败：微信初始化失败，未安装微信？", Toast.LENGTH_SHORT).show();
                return;
            }

            // This toast appears before the arguments are checked, so an invalid call shows two
            // toasts.
            Toast.makeText(activity, "正在发起微信订阅", Toast.LENGTH_SHORT).show();

            LogUtils.d(TAG, "subscribe start");
            SubscribeMessage.Req subscribeMsg = new SubscribeMessage.Req();
            // A numeric string such as "1000" becomes 1000. A null scene throws
            // NullPointerException and "abc" throws NumberFormatException; both are caught below
            // and shown as a failure toast with the exception message.
            subscribeMsg.scene = Integer.parseInt(scene.toString());
            subscribeMsg.templateID = templateId;
            subscribeMsg.reserved = mMiniProgramId;

            // A scene of -1, an empty templateId or an empty mini program id is rejected before
            // sendReq.
            if (subscribeMsg.scene == -1 || TextUtils.isEmpty(templateId) || TextUtils.isEmpty(subscribeMsg.reserved)) {
                LogUtils.d(TAG, "subscribe failed, args error!");
                Toast.makeText(activity, "订阅消息失败：无效的参数！", Toast.LENGTH_SHORT).show();
                return;
            }

            api.sendReq(subscribeMsg);
            LogUtils.d(TAG, "subscribe end");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "订阅消息失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
