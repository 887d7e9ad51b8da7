/*
 * Shows a bottom-anchored share sheet that reads its content from Intent extras and sends it to
 * WeChat chat or timeline, Weibo, the clipboard or the system chooser. onCreate copies the extras
 * into fields, wires the buttons, registers both SDK clients and starts loading the preview image.
 * That load fills thumbBitmap and shareBitmap, which the WeChat and Weibo paths read later; if
 * these are still null, those paths decode the launcher share drawable instead. The shareType
 * extra picks the message shape. The WeChat, clipboard and chooser taps finish the activity at
 * once, while a Weibo tap leaves it open until the Weibo response handler finishes it.
 */
package com.quarero.carnet.m.main.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quarero.carnet.m.main.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.a.d;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.g;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;

public class ShareActivity extends Activity implements View.OnClickListener, d.a_2, IWXAPIEventHandler {

    /** 微信 API */
    private IWXAPI wxApi;

    /** 微博 API */
    private e weiboApi;

    /**
     * The value is -1 when the extra is absent, and -1 matches neither type constant, so both the
     * WeChat and Weibo paths then show a failure toast instead of sending.
     */
    private int shareType;
    private String text;
    private String pageUrl;

    private String title;
    private String imagePath;
    /**
     * This resource id is decoded as the preview whenever thumbUri is empty or the remote load
     * fails.
     */
    private int thumbId;
    private String thumbUri;

    /**
     * It is sent only as the extInfo of a WeChat web page share.
     */
    private String ext;
    /**
     * This small preview for WeChat comes from loadShareImage, as a 64x64 scale on success. For
     * TYPE_IMAGE, shareToWeChat replaces it with a sampled decode of imagePath.
     */
    private Bitmap thumbBitmap;
    /**
     * Only the Weibo web page share attaches this full image, which is compressed by ShareHelper
     * when it comes from a URL.
     */
    private Bitmap shareBitmap;
    /**
     * The dialog is created on the first showLoading call and reused after that.
     */
    private TimaLoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate...");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String wxAppId = intent.getStringExtra(KEY_WX_APP_ID);
        String wbAppKey = intent.getStringExtra(KEY_WB_APP_KEY);
        shareType = intent.getIntExtra(KEY_TYPE, -1);
        text = intent.getStringExtra(KEY_TEXT);
        title = intent.getStringExtra(KEY_TITLE);
        imagePath = intent.getStringExtra(KEY_IMAGE);
        thumbId = intent.getIntExtra(KEY_THUMB_ID, 0);
        thumbUri = intent.getStringExtra(KEY_THUMB_URI);
        ext = intent.getStringExtra(KEY_EXT);
        pageUrl = intent.getStringExtra(KEY_PAGE_URL);
        // The copy button defaults to visible. When hidden it is set INVISIBLE, not GONE, so it
        // keeps its place in the layout.
        boolean showCopy = intent.getBooleanExtra(KEY_SHOW_COPY, true);

        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.activity_share);

        // 点击区域
        bindClickListener(R.id.share_wx_session);
        bindClickListener(R.id.share_wx_timeline);
        bindClickListener(R.id.share_wb);
        bindClickListener(R.id.share_copy);
        bindClickListener(R.id.share_more);

        findViewById(R.id.share_copy).setVisibility(showCopy ? View.VISIBLE : View.INVISIBLE);

        // 加载微信
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        // The registration result is only logged, and the activity carries on either way.
        if (wxApi.registerApp(wxAppId)) {
            Log.d(TAG, "WX registerApp OK");
        } else {
            Log.d(TAG, "WX registerApp Error");
        }

        // 加载微博
        weiboApi = com.sina.weibo.sdk.api.a.j.a(this, wbAppKey);
        if (weiboApi.c()) {
            Log.d(TAG, "WB registerApp OK");
        } else {
            Log.d(TAG, "WB registerApp Error");
        }
        // The launch intent is passed to weiboApi.a only when the activity is being recreated.
        // Later intents reach the same call through onNewIntent.
        if (savedInstanceState != null) {
            weiboApi.a(getIntent(), this);
        }

        // 加载图片

        loadShareImage(thumbUri, thumbId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent goes to weiboApi.a with this activity as the handler; per the @see
        // below, this is the route to the a(c_2) result callback.
        weiboApi.a(intent, this);
        Log.d(TAG, "onNewIntent...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The decor view's WindowManager.LayoutParams are available once the view is attached, so they
     * are changed here: gravity pins the window to the bottom edge and the width is set to the
     * full display width, then updateViewLayout applies both.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        View rootView = window.getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) rootView.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        lp.width = metrics.widthPixels;
        getWindowManager().updateViewLayout(rootView, lp);
    }

    /**
     * The WeChat, copy, chooser and unknown ids finish right after their action. The Weibo id does
     * not, so the activity can receive the Weibo result.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.share_wx_session) {
            shareToWeChat(true);
            finish();
        } else if (id == R.id.share_wx_timeline) {
            shareToWeChat(false);
            finish();
        } else if (id == R.id.share_wb) {
            shareToWeibo();
        } else if (id == R.id.share_copy) {
            copyToClipboard();
            finish();
        } else if (id == R.id.share_more) {
            shareMore();
            finish();
        } else {
            finish();
        }
    }

    /**
     * The text joins title, text and pageUrl. A newline goes before text and before pageUrl even
     * when title is empty, so title "", text "Hi" and url "u" give "\nHi\nu". An empty join leaves
     * the text extra unset.
     */
    private void shareMore() {
        Uri imageUri = null;

        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
        builder.setType("text/plain");

        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(title)) {
            builder.setSubject(title);
            sb.append(title);
        }
        if (!TextUtils.isEmpty(text)) {
            sb.append("\n");
            sb.append(text);
        }
        if (!TextUtils.isEmpty(pageUrl)) {
            sb.append("\n");
            sb.append(pageUrl);
        }
        String shareText = sb.toString();
        if (!TextUtils.isEmpty(shareText)) {
            builder.setText(shareText);
        }

        // 如果需要插入图片，则需要借助Stream来分享
        if (!TextUtils.isEmpty(imagePath)) {
            imageUri = Uri.parse(imagePath);
            // Here setType replaces the earlier "text/plain", while the subject and text already
            // set stay on the intent alongside the stream.
            builder.setStream(imageUri).setType("image/*");
        }
        startActivity(builder.createChooserIntent());
    }

    /**
     * A non-empty pageUrl is copied alone. Otherwise title, a newline and text are joined, so
     * title "A" with text "B" gives "A\nB". When everything is empty, an empty string is still
     * copied and the toast still shows. The same string serves as the clip label and the clip
     * text.
     */
    private void copyToClipboard() {
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(pageUrl)) {
            sb.append(pageUrl);
        } else {
            if (!TextUtils.isEmpty(title)) {
                sb.append(title);
            }
            if (!TextUtils.isEmpty(text)) {
                sb.append("\n");
                sb.append(text);
            }
        }
        String copyText = sb.toString();
        manager.setPrimaryClip(ClipData.newPlainText(copyText, copyText));
        Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
    }

    private void shareToWeibo() {
        boolean weiboInstalled = weiboApi.a();
        boolean supported = weiboApi.b();
        // The request is built only when both weiboApi flags are true. Otherwise a toast is shown
        // and the activity stays open.
        if (weiboInstalled && supported) {
            // 1. 初始化微博的分享消息
            com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();

            TextObject textObject = new TextObject();
            weiboMessage.a = textObject;

            ImageObject imageObject = new ImageObject();
            weiboMessage.b = imageObject;

            switch (shareType) {
                // TYPE_IMAGE hands imagePath unchanged to the image object.
                case TYPE_IMAGE:
                    imageObject.h = imagePath;
                    if (!TextUtils.isEmpty(title)) {
                        textObject.g = text;
                    }
                    break;

                case TYPE_HTTP_PAGE:
                    // The text is joined the same way as in shareMore: title, then a newline and
                    // text, then a newline and pageUrl.
                    StringBuffer sb = new StringBuffer();
                    if (!TextUtils.isEmpty(title)) {
                        sb.append(title);
                    }
                    if (!TextUtils.isEmpty(text)) {
                        sb.append("\n");
                        sb.append(text);
                    }
                    if (!TextUtils.isEmpty(pageUrl)) {
                        sb.append("\n");
                        sb.append(pageUrl);
                    }
                    String shareText = sb.toString();
                    textObject.g = shareText;

                    // The image may still be null if the Glide load has not called back yet. The
                    // fallback is stored in shareBitmap, so later taps reuse it.
                    if (shareBitmap == null) {
                        shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_share);
                    }
                    imageObject.a(shareBitmap);
                    break;

                default:
                    // Unknown share types return here without sending anything.
                    showToast("微博分享失败");
                    return;
            }

            // 2. 发送请求消息到微博
            g request = new g();
            // The current time in milliseconds, as a string, serves as the request id, the same
            // scheme shareToWeChat uses for its transaction.
            request.a = String.valueOf(System.currentTimeMillis());
            request.b = weiboMessage;
            weiboApi.a(this, request);
        } else {
            showToast("微博未安装或已安装版本过低");
        }
    }

    /**
     * 微博分享结果回调。
     * @see {@link Activity#onNewIntent}
     */
    @Override
    public void a(com.sina.weibo.sdk.api.a.c_2 baseResp) {
        // A null response is ignored and the activity stays open. Codes 0, 1 and 2 show the
        // success, cancel and failure toasts. Any non-null response, whatever its code, finishes
        // the activity.
        if (baseResp != null) {
            switch (baseResp.b) {
                case 0:
                    showToast("微博分享成功");
                    break;

                case 1:
                    showToast("微博分享取消");
                    break;

                case 2:
                    showToast("微博分享失败");
                    break;
            }
            finish();
        }
    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     */
    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     */
    @Override
    public void onResp(BaseResp resp) {

    }

    /**
     * isSession chooses the chat scene when true and the timeline when false. An unknown shareType
     * leaves mediaObject null, so only a failure toast is shown. The activity is finished by
     * onClick right after this returns, and the sendReq result is not checked.
     */
    private void shareToWeChat(boolean isSession) {
        WXMediaMessage.IMediaObject mediaObject = null;
        switch (shareType) {
            case TYPE_IMAGE:
                WXImageObject imageObject = new WXImageObject();
                mediaObject = imageObject;
                imageObject.imagePath = imagePath;
                // The local file is sampled down toward 64x64. If the path is empty or unreadable,
                // the result is null and the launcher drawable below is used.
                thumbBitmap = decodeSampledBitmap(imagePath, 64, 64);
                break;

            case TYPE_HTTP_PAGE:
                WXWebpageObject webpageObject = new WXWebpageObject();
                mediaObject = webpageObject;
                webpageObject.webpageUrl = pageUrl;
                webpageObject.extInfo = ext;
                break;
        }

        if (mediaObject != null) {
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = mediaObject;
            msg.description = text;
            msg.title = title;
            // If no preview was loaded or decoded, the bundled share drawable is used and stored
            // for later calls.
            if (thumbBitmap == null) {
                thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_share);
            }
            msg.setThumbImage(thumbBitmap);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = isSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        } else {
            showToast("微信分享失败");
        }
    }

    /**
     * A missing view is skipped, so the layout may leave out any of the buttons.
     */
    private void bindClickListener(int resId) {
        View view = findViewById(resId);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Only the latest toast is kept, so that the next message can cancel it.
     */
    private Toast toast;
    /**
     * Canceling the previous toast first makes rapid messages replace each other instead of
     * queuing.
     */
    private void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    /**
     * When showLoading never ran, this does nothing.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Both dimensions are halved each round, and the power-of-two factor doubles only while both
     * halves stay at or above the request. For 1000x800 with 64x64: 500/400 gives 2, 250/200 gives
     * 4, 125/100 gives 8, then 62 < 64 stops, returning 8. A zero request, or an outHeight of 0 or
     * less, returns 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (reqWidth == 0 || reqHeight == 0) {
            return 1;
        }

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        while (true) {
            height = height >> 1;
            if (height < reqHeight) {
                break;
            }
            width = width >> 1;
            if (width < reqWidth) {
                break;
            }
            inSampleSize = inSampleSize << 1;
        }
        return inSampleSize;
    }

    /**
     * First a bounds-only pass reads the size, then a second pass decodes with the computed sample
     * size. The result stays at or above the requested size rather than exactly 64x64. An empty
     * path returns null without touching the file system.
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imagePath)) {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        }
        return bitmap;
    }

    /**
     * An empty URL returns null. The only caller here passes a non-empty URL, and each request
     * built this way carries the fixed Referer header.
     */
    public static GlideUrl createGlideUrl(String url) {
        GlideUrl result = null;
        if (!TextUtils.isEmpty(url)) {
            result = new GlideUrl(url, new LazyHeaders.Builder().addHeader("Referer", "*.media.example").build());
        }
        return result;
    }

    /**
     * An empty URL decodes the resource right away and uses one bitmap for both fields. Otherwise
     * the loading dialog shows and Glide fills the fields later, so a tap made before a callback
     * runs finds them null and uses the share drawable fallback.
     */
    private void loadShareImage(String imageUrl, final int resId) {
        if (TextUtils.isEmpty(imageUrl)) {
            thumbBitmap = BitmapFactory.decodeResource(getResources(), resId);
            shareBitmap = thumbBitmap;
        } else {
            showLoading();
            Glide.with(this)
                    .asBitmap()
                    .load(createGlideUrl(imageUrl))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // If the compression returns null, thumbBitmap is left as it was.
                            shareBitmap = ShareHelper.compressBitmap(resource, ShareActivity.DEFAULT_IMAGE_LIMIT);
                            if (shareBitmap != null) {
                                // Scaling to a fixed 64x64 square does not keep the aspect ratio
                                // of non-square images.
                                thumbBitmap = Bitmap.createScaledBitmap(shareBitmap, 64, 64, true);
                            }
                            hideLoading();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // The bitmap fields are left untouched here, and only the dialog is
                            // closed.
                            hideLoading();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed load falls back to the resource preview, as the empty URL
                            // case does.
                            thumbBitmap = BitmapFactory.decodeResource(getResources(), resId);
                            shareBitmap = thumbBitmap;
                            hideLoading();
                        }
                    });
        }
    }

    private static final String TAG = "ShareActivity.java";

    /**
     * These keys name the extras that onCreate reads from the launch intent.
     */
    public static final String KEY_WX_APP_ID = "WX_APP_ID";
    public static final String KEY_WB_APP_KEY = "WB_APP_KEY";

    /**
     * The expected values are TYPE_IMAGE or TYPE_HTTP_PAGE, with -1 used when the extra is absent.
     */
    public static final String KEY_TYPE = "TYPE";
    public static final String KEY_TEXT = "TEXT";
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_EXT = "EXT";
    public static final String KEY_PAGE_URL = "PAGE_URL";
    public static final String KEY_SHOW_COPY = "SHOW_COPY";

    /**
     * imagePath is decoded as a file path for WeChat, parsed as a Uri for the chooser, and passed
     * to Weibo unchanged.
     */
    public static final String KEY_IMAGE = "IMAGE";
    public static final String KEY_THUMB_ID = "THUMB_ID";
    public static final String KEY_THUMB_URI = "THUMB_URI";

    /** 分享到微信图片消息，只限本地 */
    public static final int TYPE_IMAGE = 0;

    /** 分享到微信网页 */
    public static final int TYPE_HTTP_PAGE = 1;

    /**
     * The value is 2 * 1024 * 1024 = 2,097,152, passed as the limit to ShareHelper.compressBitmap.
     */
    public static final int DEFAULT_IMAGE_LIMIT = 2 * 1024 * 1024;
}
