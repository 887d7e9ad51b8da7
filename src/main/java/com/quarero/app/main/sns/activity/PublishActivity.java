/*
 * Composes and publishes a community post made of several photos or one video, plus a title, a
 * comment with inline topic and goods tags, and an optional location. onCreate reads the media
 * list and category from the Intent, builds the photo grid or the video panel, then replays any
 * saved draft through onActivityResultData. Publishing runs a fixed chain: compressImages or
 * processVideo prepares the files, fetchUploadToken gets a token, uploadFiles sends them and
 * submitTopic posts the topic, with one loading dialog handed from step to step. Back press offers
 * to save the current state as a draft through SketchTool.
 */
package com.quarero.app.main.sns.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.Target;
import com.google.android.flexbox.FlexboxLayout;
import com.hjq.permissions.XXPermissions;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.quarero.app.main.sns.dao.api.ApiCallback;
import com.quarero.app.main.sns.dao.api.ApiManager;
import com.quarero.app.main.sns.dao.api.bean.AddTopic2;
import com.quarero.app.main.sns.dao.api.bean.Request;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.dao.network.MediaUploaderKit;
import com.quarero.app.main.sns.dao.network.uploader.UploadItem;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.utils.ApiErrorCodeChecker;
import com.quarero.app.main.sns.utils.SnsUtils;
import com.quarero.app.main.sns.view.PublishLablesTool;
import com.quarero.app.main.sns2.PoiEditActivity;
import com.quarero.app.main.sns2.PublishVideoFaceSelectActivity;
import com.quarero.app.main.sns2.PublishVideoPlayerActivity;
import com.quarero.app.main.sns2.TopicDetailActivity;
import com.quarero.app.main.sns2.response.ShopOrderBean;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.app.main.sns2.utils.GlideEngine;
import com.quarero.app.main.sns2.utils.SketchTool;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.p2p.util.LogUtil;
import com.quarero.carnet.util.permission.PermissionInterceptor;
import com.quarero.lib.ffmpeg.ExecuteBinaryResponseHandler;
import com.quarero.lib.ffmpeg.FFMpegKit;
import com.quarero.lib.ffmpeg.Flide;
import com.quarero.lib.litepermissions.XXPermissionsNotice;
import com.quarero.location.TimaLocationManager;
import com.quarero.location.TimaLocationPoiManager;
import com.quarero.location.model.LocationEntity;
import com.quarero.location.model.OnPoiGetListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Registered as the listener of the location manager, the POI manager and the label tool; the
 * label tool's topic and goods lists are what submitTopic sends and what a saved draft keeps.
 */
public class PublishActivity extends BaseActivity implements TimaLocationManager.LocationListener, OnPoiGetListener, PublishLablesTool.OnLablesEditedListner {
    private static final String logTag = "PlublishActivity.java";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResultData; codes it
     * does not handle itself go to labelsTool.
     */
    private final static int REQUEST_NONE = 0;
    private final static int REQUEST_MEDIA_PICK = 100;
    public static final int REQUEST_SHOP = 350;
    public final static int REQUEST_LABLES = 300;
    public final static int REQUEST_POI_EDIT = 400;
    private final static int REQUEST_RESERVED = 200;
    private final static int REQUEST_VIDEO_FACE = 500;
    private final static int REQUEST_VIDEO_EDIT = 600;
    /**
     * Upper bound on the comment length in characters, checked both while typing and before a tag
     * is inserted.
     */
    public final static int MAX_COMMENT_COUNT = 300;

    //转码输出缓存目录
    private final static String CACHE_SHARE_DIR = "share";

    /**
     * Set to this as the first step of onCreate; copyWatermark and the toasts use it, so nothing
     * that needs it may run before that assignment.
     */
    private Activity hostActivity;
    private Toast currentToast;
    private boolean paused;
    /**
     * One dialog reused for every publishing stage; it is created on first show and afterwards
     * only its message changes.
     */
    private TimaLoadingDialog loadingDialog;

    public static final String DATA_DIRECT_SHARE_IMAGE = "DIRECT_SHARE_IMAGE";
    private boolean isVideo;
    private boolean isDcim;
    /**
     * Photos in grid order or, for a video post, the source video at index 0; a video edit result
     * replaces the whole list.
     */
    private ArrayList<MediaFile> mediaFiles;
    private TextView titleCount;
    /**
     * Cache-directory copy of the watermark image that ffmpeg overlays; null when the asset copy
     * failed.
     */
    private String watermarkPath;
    /**
     * Written into the transcoded video's comment metadata.
     */
    private String userAgent;

    private FlexboxLayout photoViewer;
    private TextView locationText;
    private View videoLayout;
    private ImageView videoFaceView;
    private View videoFaceEditButton;
    private EditText titleEdit;
    private EditText commentEdit;

    private LayoutInflater inflater;
    private View.OnClickListener photoClickListener;
    private View.OnClickListener photoDeleteListener;
    /**
     * One third of the photo viewer's width, measured after layout in setupPhotoGrid and used for
     * every tile.
     */
    private int photoWidth;
    private CheckBox agreementCheck;

    /**
     * currentLocation is the last fix and decides whether the POI editor can open;
     * selectedLocation is the place the user picked and the only one that is published.
     */
    private LocationEntity currentLocation;
    private LocationEntity selectedLocation;

    public enum PublishCategory {
        publish_photo, publish_video, publish_system_picture, publish_system_video;
    }

    /**
     * Static, so every instance reads the value set by the most recent readIntentMedia;
     * submitTopic maps it to the category code and isSystemCategory tests it.
     */
    public static PublishCategory publishCategory;

    private TimaLocationPoiManager poiManager;
    private TimaLocationManager locationManager;
    private PublishLablesTool labelsTool;
    private View addPhotoView;
    private int pendingCount;
    /**
     * Draft carried in the Intent; non-null means this screen was opened from a saved draft, which
     * is cleared after a successful publish or a discard.
     */
    private SketchTool sketch;
    public View publishButton;

    /**
     * Must run after hostActivity is set, because copyWatermark hands it to the asset copy.
     */
    private void initPathsAndAgent() {
        watermarkPath = copyWatermark();
        userAgent = buildUserAgent();
    }

    /**
     * Posts to the UI thread so upload, transcode and API callbacks can call it from any thread;
     * once the activity is finishing nothing is shown.
     */
    private void showLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(PublishActivity.this, msg);
                } else {
                    loadingDialog.setMsg(msg);
                }
                loadingDialog.show();
            }
        });
    }

    /**
     * Copies the watermark asset into the cache directory only once and reuses the existing file
     * on later runs; returns null when the copy fails.
     */
    private String copyWatermark() {
        String dest = getCacheDir().getAbsolutePath() + File.separator + "water_mark.png";
        if (new File(dest).exists()) {
            return dest;
        }
        boolean success = SnsUtils.copyAssets(hostActivity, "water_mark.png", dest);
        return success ? dest : null;
    }

    /**
     * Also posted to the UI thread; dismisses only a dialog that is currently showing.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location manager created in onCreate.
        if (locationManager != null) {
            locationManager.release();
        }
    }

    /**
     * Adds a preview tile whose tag is the MediaFile itself, which the click listener uses to find
     * its index and removePhoto uses to drop it from mediaFiles; the delete button's tag is the
     * whole tile.
     */
    public void addPhoto(MediaFile mediaFile, boolean loading) {
        View preview = inflater.inflate(R.layout.publish_photo_preview_item, null, false);
        preview.setTag(mediaFile);
        preview.setOnClickListener(photoClickListener);
        ImageView iv = (ImageView) preview.findViewById(R.id.sns_photo_preview);
        Glide.with(hostActivity).load(mediaFile.uri).placeholder(com.quarero.app.dr.ark.R.drawable.ic_launcher_share).diskCacheStrategy(DiskCacheStrategy.DATA).into(iv);
        ImageButton deleteButton = (ImageButton) preview.findViewById(R.id.sns_photo_delete);
        deleteButton.setTag(preview);
        deleteButton.setOnClickListener(photoDeleteListener);

        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.setMargins(5, 5, 5, 5);

        lp.width = photoWidth;
        lp.height = GridLayout.LayoutParams.WRAP_CONTENT;
        preview.setPadding(10, 10, 10, 10);
        int count = photoViewer.getChildCount();
        // During the first fill (loading true) the add tile is not yet in the viewer, so the
        // preview goes at the end; later previews go just before the add tile, which
        // refreshPhotoGrid keeps last. Example: three previews plus the add tile give count 4, so
        // a new preview lands at index 3.
        if (loading) {
            photoViewer.addView(preview, count, lp);
        } else {
            photoViewer.addView(preview, count - 1, lp);
        }
    }

    /**
     * First network step of publishing: requests an upload token for the community and, on
     * success, hands medias straight to uploadFiles.
     */
    private void fetchUploadToken(final List<MediaFile> medias) {
        ApiManager.getInstance().uploadToken(SnsUtils.getUserToken(), "COMMUNITY", new ApiCallback<Response.UploadToken>() {

            // Records whether a usable token arrived so onStop leaves the loading dialog open for
            // the upload that follows; on failure or an empty token the flag stays false and
            // onStop hides the dialog.
            boolean tokenObtained = false;

            @Override
            public void onSuccess(Response.UploadToken rs, boolean isCache) {
                String uploadToken = rs.uploadToken;
                LogUtils.d(logTag, "UploadToekn is:" + uploadToken);
                if (!TextUtils.isEmpty(uploadToken)) {
                    tokenObtained = true;
                    uploadFiles(medias, uploadToken);
                } else {
                    showToastFor(PublishActivity.this, "发布帖子失败:Token无效，请稍候再试！");
                }
            }


            @Override
            public void onFailed(Response rs) {
                ApiErrorCodeChecker.check(getHostActivity(PublishActivity.this), rs, "上传token失败！");
            }

            @Override
            public void onStart() {
                showLoadingFor(PublishActivity.this, "处理中，请稍候...");
            }

            @Override
            public void onStop() {
                if (!tokenObtained) {
                    hideLoadingFor(PublishActivity.this);
                }
            }
        });

    }


    /**
     * Wraps each media path in an UploadItem in the same order as medias, which submitTopic
     * depends on when it pairs items[i] with medias[i].
     */
    private void uploadFiles(final List<MediaFile> medias, String uploadToken) {
        List<UploadItem> items = new ArrayList<>();
        for (MediaFile media : medias) {
            String uri = media.uri;
            items.add(UploadItem.create(uri, uri, media.size));
        }
        MediaUploaderKit.startUpload(uploadToken, items, new MediaUploaderKit.MediaUploaderKitCallback() {
            // As in the token step, the dialog stays up after a successful upload so submitTopic
            // can take it over; it is hidden here only when onSuccesd never fired.
            boolean uploaded = false;

            @Override
            public void onError(UploadItem item) {
                LogUtils.d(logTag, "doUploadFiles, onError:" + item);
                showToastFor(PublishActivity.this, "上传失败！");
            }

            @Override
            public void onProgress(UploadItem item) {
                LogUtils.d(logTag, "doUploadFiles, onProgress:" + item);
            }

            @Override
            public void onSuccesd() {
                uploaded = true;
                LogUtils.d(logTag, "doUploadFiles, onSuccesd");
                // submitTopic reads the remote field of these same items as the uploaded
                // addresses.
                submitTopicFor(PublishActivity.this, items, medias);
            }

            @Override
            public void onCanceled() {
                LogUtils.d(logTag, "doUploadFiles, onCanceled");
            }

            @Override
            public void onStart() {
                showLoadingFor(PublishActivity.this, " 正在上传文件");
            }

            @Override
            public void onStop() {
                if (!uploaded) {
                    hideLoadingFor(PublishActivity.this);
                }
            }
        });
    }

    /**
     * Removes the local files that were uploaded. GIFs are kept because compressImages passes them
     * on at their source path instead of writing a cache copy. The result of delete is not
     * checked.
     */
    private void deleteLocalFiles(List<UploadItem> items) {
        for (UploadItem item : items) {
            // 不删除GIF文件
            if (item.local.endsWith(".gif")) {
                continue;
            }
            File f = new File(item.local);
            f.delete();
        }
    }

    /**
     * Builds an AddTopic2 from the form and the uploaded items and posts it. On success it deletes
     * the local copies, sends a local broadcast carrying whether this is a system category, clears
     * the draft it was opened from, and finishes in onStop after the dialog is hidden.
     */
    private void submitTopic(List<UploadItem> items, final List<MediaFile> medias) {
        String comment = getCommentText();
        String title = titleEdit.getText().toString().trim();
        AddTopic2 topic = new AddTopic2();
        final Request.AddTopic request = new Request.AddTopic();

        // Each category maps to a fixed two-character code; checkPublishable stops publishing
        // earlier when publishCategory is null, so the switch always has a value.
        switch (publishCategory) {
            case publish_photo:
                //用户社区发布图片
                topic.category = "04";
                break;
            case publish_video:
                //用户社区发布视频
                topic.category = "03";
                break;
            case publish_system_picture:
                //系统社区发布图片
                topic.category = "02";
                break;
            case publish_system_video:
                //系统社区发布视频
                topic.category = "01";
                break;
        }
        topic.title = title;
        topic.comment = comment;
        // Topic and goods ids come from the label tool, skipping ids already added, so a tag
        // inserted twice is sent once.
        for (int i = 0; i < labelsTool.lables.size(); i++) {
            if (!topic.topicForums.contains(labelsTool.lables.get(i).getNo())) {
                topic.topicForums.add(labelsTool.lables.get(i).getNo());
            }
        }
        for (int i = 0; i < labelsTool.shopOrderBeans.size(); i++) {
            if (!topic.goodIds.contains(labelsTool.shopOrderBeans.get(i).getItemId()))
                topic.goodIds.add(labelsTool.shopOrderBeans.get(i).getItemId());
        }
        // 位置信息
        LocationEntity locationEntity = selectedLocation;
        // Only a location the user picked is sent; the automatic fix in currentLocation alone is
        // never published.
        if (null != locationEntity) {
            topic.location = locationEntity.addr_city_district;
            topic.latitude = locationEntity.lat;
            topic.longitude = locationEntity.lng;
        }

        request.userToken = SnsUtils.getUserToken();
        request.userNickName = SnsUtils.getUserNickname();
        request.multiMediaInfos = new ArrayList<>();
        // Video posts expect the transcoded video at index 0 and, optionally, a cover at index 1
        // flagged videoFace, the order processVideo builds.
        if (isVideo) {
            MediaFile mf = medias.get(0);
            UploadItem item = items.get(0);
            request.multiMediaInfos.add(Request.MediaInfo.create(item.remote, item.size, mf.width, mf.height, mf.duration));
            topic.video = AddTopic2.MideaDTO.create(item.remote, item.size, mf.width, mf.height, mf.duration);

            // set videoThumbnail if user has selected one face for video
            if (medias.size() > 1 && medias.get(1).videoFace) {
                topic.videoThumbnail = items.get(1).remote;
            }
        } else {
            // Pairs items[i] with medias[i] for the picture sizes, so both lists must have the
            // same length and order; pictures are sent with duration 0.
            for (int i = 0, length = items.size(); i < length; i++) {
                MediaFile mf = medias.get(i);
                UploadItem item = items.get(i);
                topic.picture.add(AddTopic2.MideaDTO.create(item.remote, item.size, mf.width, mf.height, 0));
            }
        }

        ApiManager.getInstance().addTopic(topic, new ApiCallback<Response>() {
            private boolean succeeded = false;

            @Override
            public void onSuccess(Response rs, boolean isCache) {
                succeeded = true;
                showToastFor(PublishActivity.this, "发布成功，等待审核");
                SnsUtils.notifyNewPublish(getHostActivity(PublishActivity.this));
                deleteLocalFilesFor(PublishActivity.this, items);
                Intent intent = new Intent("action_local_topic_publish_succ");
                intent.putExtra("action_local_topic_publish_succ", isSystemCategoryFor(PublishActivity.this));
                LocalBroadcastManager.getInstance(getHostActivity(PublishActivity.this)).sendBroadcast(intent);
                if (getSketch(PublishActivity.this) != null) {
                    SketchTool.clear();
                }
            }

            @Override
            public void onFailed(Response rs) {
                ApiErrorCodeChecker.check(getHostActivity(PublishActivity.this), rs, "发布失败:" + rs.returnErrMsg);
            }

            @Override
            public void onStart() {
                showLoadingFor(PublishActivity.this, "正在发布...");
            }

            // The loading dialog passed down from fetchUploadToken ends here in every case; the
            // activity finishes only after a successful post.
            @Override
            public void onStop() {
                hideLoadingFor(PublishActivity.this);
                if (succeeded) {
                    PublishActivity.this.finish();
                }
            }

        });
    }

    /**
     * Validates login, title and agreement checkbox and enables the publish button only when all
     * pass. With showMsg true, as on the publish tap, failures toast; with false, as while typing
     * or toggling the checkbox, they quietly disable the button. The login check toasts and opens
     * the login page in both modes and leaves the button state alone.
     */
    private boolean checkPublishable(boolean showMsg) {
        if (!SnsUtils.isLogin()) {
            toast("请先登录!");
            Small.openUri("login/main", this);
            return false;
        }
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            if (showMsg) {
                toast("请先输入标题");
            } else {
                publishButton.setEnabled(false);
            }
            return false;
        }
        if (agreementCheck.isChecked() == false) {
            if (showMsg) {
                toast("请勾选同意授权协议");
            } else {
                publishButton.setEnabled(false);
            }
            return false;
        }
        if (publishCategory == null) {
            toast("Bug");
            return false;
        }
        publishButton.setEnabled(true);
        return true;
    }

    /**
     * Restores a draft by replaying its parts through onActivityResultData as if each picker had
     * just returned, so tags, location and cover pass through the same code as live edits. Without
     * a draft, a topic held in TopicDetailActivity.topicDetailBean is preselected the same way.
     */
    private void applySketchDraft() {
        sketch = getIntent().getParcelableExtra("sketch");
        if (sketch != null) {
            titleEdit.setText(sketch.title);
            Editable et = commentEdit.getText();

            if (!TextUtils.isEmpty(sketch.comment)) {
                // Rebuilds the comment one character at a time so that saved tag text is replaced
                // by a freshly inserted tag; every other character is appended as it is.
                for (int i = 0; i < sketch.comment.length(); i++) {
                    char c = sketch.comment.charAt(i);
                    if (c == ' ') {
                        // A tag is recognised only at a space followed by its marker, with at
                        // least four characters from i onward.
                        if (sketch.comment.length() > (i + 3)) {
                            char nextChar = sketch.comment.charAt(i + 1);
                            //插入话题
                            if (nextChar == '#') {
                                TopicInfoBean t = matchTopic(sketch, sketch.comment.substring(i));
                                if (t != null) {
                                    // Skips the whole tag text: for " #abc " starting at i = 0, i
                                    // becomes 5, the trailing space, and the loop's i++ moves past
                                    // it, while the tag itself is re-added through REQUEST_LABLES.
                                    i += t.getTopicName().length() + 2;
                                    ArrayList<TopicInfoBean> topicInfoBeans = new ArrayList<>();
                                    topicInfoBeans.add(t);
                                    Intent intent = new Intent();
                                    intent.putExtra("keyData", topicInfoBeans);
                                    onActivityResultData(REQUEST_LABLES, RESULT_OK, intent);
                                    continue;
                                }
                            }
                            //插入商品
                            if (nextChar == '◈') {
                                // Goods tags use the ◈ marker and are re-added through
                                // REQUEST_SHOP in the same way.
                                ShopOrderBean b = matchShopOrder(sketch, sketch.comment.substring(i));
                                if (b != null) {
                                    i += b.getGoodName().length() + 2;
                                    ArrayList<ShopOrderBean> shopOrderBeans = new ArrayList<>();
                                    shopOrderBeans.add(b);
                                    Intent intent = new Intent();
                                    intent.putExtra("keyData", shopOrderBeans);
                                    onActivityResultData(REQUEST_SHOP, RESULT_OK, intent);
                                    continue;
                                }
                            }

                        }
                    }
                    et.append(c);
                }
            }
            // The saved place and cover path go through the POI and cover branches, which update
            // the location label and load the cover image.
            if (sketch.locationSelected != null) {
                Intent intent = new Intent();
                intent.putExtra("keyResultData", sketch.locationSelected);
                onActivityResultData(REQUEST_POI_EDIT, RESULT_OK, intent);
            }
            if (sketch.video && sketch.videoThumbnail != null) {
                Intent intent = new Intent();
                intent.putExtra("keySelectedFaceUrl", sketch.videoThumbnail);
                onActivityResultData(REQUEST_VIDEO_FACE, RESULT_OK, intent);
            }
        } else if (TopicDetailActivity.topicDetailBean != null) {
            ArrayList<TopicInfoBean> list = new ArrayList<>();
            TopicInfoBean topicInfoBean = new TopicInfoBean();
            topicInfoBean.setNo(TopicDetailActivity.topicDetailBean.getNo());
            topicInfoBean.setTopicName(TopicDetailActivity.topicDetailBean.getTopicName());
            list.add(topicInfoBean);
            Intent intent = new Intent();
            intent.putExtra("keyData", list);
            onActivityResultData(REQUEST_LABLES, RESULT_OK, intent);
        }
    }

    /**
     * comment starts at the space before the marker, so substring(2) drops the space and marker
     * and the next space ends the name. Example: " #abc more" gives index 3 and name "abc". index
     * must exceed 1, so one-character names and text with no closing space never match and stay
     * plain text. The first saved topic with that exact name wins.
     */
    private TopicInfoBean matchTopic(SketchTool sketch, String comment) {
        int index = comment.substring(2).indexOf(' ');
        if (index > 1) {
            String topicName = comment.substring(2, index + 2);
            for (int i = 0; i < sketch.lables.size(); i++) {
                if (sketch.lables.get(i).getTopicName().equals(topicName)) {
                    return sketch.lables.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Same parsing as matchTopic, compared against the names of the draft's goods.
     */
    private ShopOrderBean matchShopOrder(SketchTool sketch, String comment) {
        int index = comment.substring(2).indexOf(' ');
        if (index > 1) {
            String shopName = comment.substring(2, index + 2);
            for (int i = 0; i < sketch.shopOrderBeans.size(); i++) {
                if (sketch.shopOrderBeans.get(i).getGoodName().equals(shopName)) {
                    return sketch.shopOrderBeans.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Brand and version, URL-encoded manufacturer and model, and API level; the fallback drops
     * manufacturer and model.
     */
    private String buildUserAgent() {
        String ua;
        try {
            ua = "TimaStar Android(VERSION:+5.4.240904.1_v MANUFACTURER:" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8") + " MODEL:" + URLEncoder.encode(Build.MODEL, "UTF-8") + " API:" + Build.VERSION.SDK_INT + ")";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ua = "TimaStar Android(VERSION:+5.4.240904.1_v API:" + Build.VERSION.SDK_INT + ")";
        }
        return ua;
    }

    /**
     * Tag text as it appears in the comment: a leading space, the marker, the name and a trailing
     * space, so "abc" as a topic becomes " #abc "; extractTagName and the comment watcher depend
     * on this shape.
     */
    private String buildTagText(String tag, boolean isLable) {
        return (isLable ? " #" : " ◈") + tag + " ";
    }

    /**
     * Sets isVideo, isDcim and publishCategory from the Intent before returning the list, so it
     * must run before anything reads them. A direct-share image path takes priority over the files
     * extra; if that path does not exist the list comes back empty.
     */
    private ArrayList<MediaFile> readIntentMedia() {
        ArrayList<MediaFile> medias = new ArrayList<>();
        Intent intent = getIntent();
        isVideo = intent.getBooleanExtra("is_video", false);
        isDcim = intent.getBooleanExtra("is_dcim", false);
        // is_dcim chooses the system categories, and is_video picks video over picture within each
        // pair.
        if (isDcim) {
            if (isVideo) {
                publishCategory = PublishCategory.publish_system_video;
            } else {
                publishCategory = PublishCategory.publish_system_picture;
            }
        } else if (isVideo) {
            publishCategory = PublishCategory.publish_video;
        } else {
            publishCategory = PublishCategory.publish_photo;
        }
        String sharedImagePath = intent.getStringExtra(DATA_DIRECT_SHARE_IMAGE);
        if (sharedImagePath != null) {
            File file = new File(sharedImagePath);
            if (file.exists()) {
                MediaFile mediaFile = new MediaFile();
                mediaFile.uri = file.getAbsolutePath();
                mediaFile.size = file.length();
                mediaFile.time = file.lastModified();
                medias.add(mediaFile);
            }
        } else {
            medias = intent.getParcelableArrayListExtra("files");
        }
        return medias;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: media and category are read first, the layout is set before any
        // findViewById, labelsTool and every view onActivityResultData touches exist before
        // applySketchDraft replays the draft, and agreementCheck and publishButton exist before
        // the title watcher's checkPublishable can run.
        super.onCreate(savedInstanceState);
        hostActivity = this;
        mediaFiles = readIntentMedia();
        initPathsAndAgent();
        locationManager = new TimaLocationManager(hostActivity);
        poiManager = new TimaLocationPoiManager(hostActivity, this, 5);
        inflater = LayoutInflater.from(hostActivity);
        initClickListeners();
        setContentView(R.layout.activity_publish_sns);
        labelsTool = new PublishLablesTool(this, findViewById(R.id.rootView));
        labelsTool.setOnLablesEditedListner(this);
        titleEdit = (EditText) findViewById(R.id.publish_title);
        titleCount = findViewById(R.id.publish_title_textcount);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String title = s.toString();
                // Shows how many of 40 characters remain and switches to the warning color at five
                // or fewer: a 36-character title shows 4 in the warning color. Each change also
                // re-runs the silent publish check so the button follows the title.
                int stillLengthCount = 40;

                if (!TextUtils.isEmpty(title)) {
                    stillLengthCount = 40 - title.length();
                }

                titleCount.setText("" + stillLengthCount);

                if (stillLengthCount > 5) {
                    titleCount.setTextColor(Color.parseColor("#C9CDD4"));
                } else {
                    titleCount.setTextColor(Color.parseColor("#F53F3F"));
                }
                checkPublishable(false);
            }
        });
        commentEdit = (EditText) findViewById(R.id.publish_comment);
        commentEdit.addTextChangedListener(new TextWatcher() {
            // Treats each colored tag as one unit: an edit strictly inside a tag's range removes
            // the whole tag and tells labelsTool which topic or goods item was dropped. The fields
            // carry the state from beforeTextChanged to afterTextChanged.
            private boolean removing = false;

            private int spanStart, spanEnd;
            private int beforeCount;
            private int afterCount;
            private int removedInTag;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //s：改变之前的内容；start：文字开始改变的位置；count：被改变的文字数量；after：替换改变文字的新文字的数量
                removing = false;
                // removing was just reset for every change, including the one s.replace causes
                // below, so that nested pass starts with nothing recorded.
                beforeCount = count;
                afterCount = after;
                if (count > 0 || after > 0) {//有内容变动
                    Editable et = commentEdit.getText();
                    ForegroundColorSpan[] spans = et.getSpans(0, et.length(), ForegroundColorSpan.class);
                    for (ForegroundColorSpan span : spans) {
                        // 得到字符串中所有蓝色span
                        spanStart = et.getSpanStart(span);
                        spanEnd = et.getSpanEnd(span);
                        // 如果当前蓝色区间包括了start的位置
                        if (spanStart < start && spanEnd > start) {
                            LogUtil.E("need remove span..." + span.toString());
                            et.removeSpan(span);
                            removing = true;
                            // Counts how many deleted characters fell inside the tag, capped at
                            // the tag's tail. Example: deleting 4 characters from start 14 of a
                            // tag at 10..16 gives min(4, 2) = 2.
                            removedInTag = Math.min(count, spanEnd - start);

                            String target = et.toString().substring(spanStart, spanEnd);
                            // A tag starting with " #" is a topic; anything else is taken as
                            // goods.
                            boolean isLable = target.startsWith(" #");
                            String name = extractTagName(target);
                            if (isLable) {
                                labelsTool.onLableDeleted(name);
                            } else {
                                labelsTool.onShopDeleted(name);
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //s：改变之后的内容；start：文字改变的开始位置；before：被改变的文字数量；count：用于替换的文字的新文字的数量
                if (s.length() == MAX_COMMENT_COUNT) {//说明要输入的内容太长了，提示
                    showToastFor(PublishActivity.this, "内容已超过" + MAX_COMMENT_COUNT + "字上限");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The stored range is the one from before the edit. For a one-character backspace
                // inside " #abc " at 10..16, the tag now spans 10..15, so spanEnd - removedInTag
                // reaches its end.
                if (removing) {//删除选中话题标签
                    if (afterCount == 0) {//只处理删除内容的情况
                        s.replace(spanStart, spanEnd - removedInTag, "");//自动去掉最后一个空格
                    } else {
                        // For a replacement the new characters sit inside the old range as well,
                        // so the end moves by afterCount. Example: typing one character at 13
                        // inside " #abc " at 10..16 gives removedInTag 0 and a tag now ending at
                        // 17, so 10..17 is cleared, typed character included.
                        s.replace(spanStart, spanEnd - removedInTag + afterCount, "");//自动去掉最后一个空格
                    }
                }
            }
        });

        // A tap asks for location permission with editPoi true, which locates first or opens the
        // POI editor.
        findViewById(R.id.moreLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //坐标逻辑
                startLocationPermissionRequest(PublishActivity.this, true);
            }
        });

        videoFaceView = (ImageView) findViewById(R.id.sns2_publish_video_face);
        findViewById(R.id.videoReview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //视频预览
                PublishVideoPlayerActivity.startActivity(mContext, getMediaFiles(PublishActivity.this).get(0));
            }
        });

        // Sends the first file's originUri, not its current uri, to VideoEditorActivity; the
        // edited list returns through REQUEST_VIDEO_EDIT and replaces mediaFiles.
        findViewById(R.id.videoReedit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<MediaFile> mediaFiles = new ArrayList<>();
                MediaFile mediaFile = new MediaFile();
                mediaFile.uri = getMediaFiles(PublishActivity.this).get(0).originUri;
                mediaFiles.add(mediaFile);
                Intent intent = new Intent(mContext, VideoEditorActivity.class);
                intent.putExtra("is_video", isVideoFor(PublishActivity.this));
                intent.putExtra("is_dcim", isDcimFor(PublishActivity.this));
                intent.putParcelableArrayListExtra("files", mediaFiles);
                startActivityForResult(intent, REQUEST_VIDEO_EDIT);
            }
        });

        // The cover image and its edit button both open the cover picker on the current video's
        // uri, answering with REQUEST_VIDEO_FACE.
        videoFaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //封面编辑
                PublishVideoFaceSelectActivity.startActivity(mContext, getMediaFiles(PublishActivity.this).get(0).uri, REQUEST_VIDEO_FACE);
            }
        });
        // Made visible once a cover has been chosen in onActivityResultData.
        videoFaceEditButton = findViewById(R.id.videoFaceReedit);
        videoFaceEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //封面编辑
                PublishVideoFaceSelectActivity.startActivity(mContext, getMediaFiles(PublishActivity.this).get(0).uri, REQUEST_VIDEO_FACE);
            }
        });

        locationText = (TextView) findViewById(R.id.publish_location_text);
        photoViewer = (FlexboxLayout) findViewById(R.id.publish_photo_viewer);
        videoLayout = findViewById(R.id.publish_video_layout);
        publishButton = findViewById(R.id.clickBtn);
        // Set up before the draft is applied, because restoring the title runs checkPublishable,
        // which reads agreementCheck and publishButton.
        initAgreementView();
        if (isVideo) {
            showVideoMode();
        } else {
            setupPhotoGrid();
        }
        //应用草稿信息
        applySketchDraft();

        // Silent first request with editPoi false, so a fix and nearby POIs can be ready before
        // the user taps the location row.
        startLocationPermissionRequest(PublishActivity.this, false);
    }

    /**
     * Built before setupPhotoGrid adds tiles, since addPhoto attaches these listeners to each one.
     */
    private void initClickListeners() {
        photoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof MediaFile) {
                    // Finds the tapped photo through its MediaFile tag, so the index comes from
                    // mediaFiles rather than from the view order.
                    int position = getMediaFiles(PublishActivity.this).indexOf(tag);
                    ShowPhotoActivity.showPhotos(getHostActivity(PublishActivity.this), getMediaFiles(PublishActivity.this), position);
                }
            }
        };

        photoDeleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button's tag is its preview tile; the grid is then refreshed because
                // dropping below nine previews brings the add tile back.
                removePhoto((View) v.getTag());
                refreshPhotoGridFor(PublishActivity.this);
            }
        };
    }

    /**
     * Shows the photo grid and creates the add tile, then fills the previews after layout.
     */
    private void setupPhotoGrid() {
        photoViewer.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.GONE);
        addPhotoView = inflater.inflate(R.layout.publish_photo_add_item, null, false);
        addPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slots left out of nine. System categories pick pictures only from the device
                // album through EasyPhotos with maxLen as the limit; others use
                // MediaPickerActivity, whose result comes back through REQUEST_MEDIA_PICK.
                // Example: with 6 photos, up to 3 more may be chosen.
                int maxLen = 9 - getMediaFiles(PublishActivity.this).size();
                if (isSystemCategoryFor(PublishActivity.this)) {
                    EasyPhotos.createAlbum(PublishActivity.this, false, false, GlideEngine.getInstance())
                            .setFileProviderAuthority("com.quarero.carnet.m.main")
                            .complexSelector(true, 0, maxLen)
                            .setVideo(false)
                            .start(new SelectCallback() {
                                @Override
                                public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                    // Picked photos become MediaFiles, get previews inserted
                                    // before the add tile and are appended to mediaFiles, keeping
                                    // grid and list in the same order.
                                    ArrayList<MediaFile> mediaFiles = new ArrayList<>();
                                    for (Photo photo : photos) {
                                        MediaFile mediaFile = new MediaFile();
                                        mediaFile.uri = photo.path;
                                        mediaFile.size = photo.size;
                                        mediaFile.time = photo.time;
                                        mediaFiles.add(mediaFile);
                                    }
                                    for (MediaFile mediaFile : mediaFiles) {
                                        addPhoto(mediaFile, false);
                                    }
                                    getMediaFiles(PublishActivity.this).addAll(mediaFiles);
                                    refreshPhotoGridFor(PublishActivity.this);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                } else {
                    MediaPickerActivity.startMediaPickerForResult(getHostActivity(PublishActivity.this), maxLen, REQUEST_MEDIA_PICK);
                }
            }
        });

        // Posted so the viewer has been laid out and getWidth is non-zero when a third of it
        // becomes the tile width; the first previews use loading true because refreshPhotoGrid
        // appends the add tile only afterwards.
        photoViewer.post(new Runnable() {
            @Override
            public void run() {
                setPhotoWidth(PublishActivity.this, getPhotoViewer(PublishActivity.this).getWidth() / 3);
                for (final MediaFile mediaFile : getMediaFiles(PublishActivity.this)) {
                    addPhoto(mediaFile, true);
                }
                refreshPhotoGridFor(PublishActivity.this);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showVideoMode() {
        videoLayout.setVisibility(View.VISIBLE);
        photoViewer.setVisibility(View.GONE);
    }

    /**
     * True for the two system categories, which skip the black bands in the video filter, use the
     * album picker and are flagged in the publish broadcast.
     */
    private boolean isSystemCategory() {
        return (publishCategory == PublishCategory.publish_system_picture ||
                publishCategory == PublishCategory.publish_system_video
        );
    }

    /**
     * Static forwarders take the activity explicitly; the anonymous callbacks in this class reach
     * instance state through them with PublishActivity.this.
     */
    public static void refreshPhotoGridFor(PublishActivity publishActivity) {
        publishActivity.refreshPhotoGrid();
    }

    public static ArrayList<MediaFile> getMediaFiles(PublishActivity publishActivity) {
        return publishActivity.mediaFiles;
    }

    public static FlexboxLayout getPhotoViewer(PublishActivity publishActivity) {
        return publishActivity.photoViewer;
    }

    /**
     * Returns the value it stored.
     */
    public static int setPhotoWidth(PublishActivity publishActivity, int photoWidth) {
        publishActivity.photoWidth = photoWidth;
        return photoWidth;
    }

    /**
     * Inserts a tag at the cursor with one colored span over all of its text, spaces included,
     * which the comment watcher uses to spot edits inside a tag. When the result would pass
     * MAX_COMMENT_COUNT nothing is inserted and a toast is shown. Example: a 296-character comment
     * cannot take " #abc ", since 296 + 6 = 302.
     */
    private void insertLabelOrShop(String tag, boolean isLable) {
        String content = buildTagText(tag, isLable);
        Editable et = commentEdit.getText();
        LogUtil.E("addLableOrShop  " + (et.toString().length() + content.length()));
        if (et.toString().length() + content.length() > MAX_COMMENT_COUNT) {//要插入的文本内容大于最大长度了
            toast("内容已超过" + MAX_COMMENT_COUNT + "字上限");
        } else {
            int cursorPosition = commentEdit.getSelectionStart();//光标位置

            SpannableString ss = new SpannableString(content);
            ForegroundColorSpan blueColor = new ForegroundColorSpan(Color.parseColor("#5670A7"));
            ss.setSpan(blueColor, 0, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            et.insert(cursorPosition, ss);
        }
    }

    private String extractTagName(String tagInComment) {
        // " #abc " gives "abc"; the input needs at least three characters.
        return tagInComment.substring(2, tagInComment.length() - 1);//去掉开头的空格和#号或者◈符号,以及尾部的空格
    }

    public static String getCommentTextFor(PublishActivity publishActivity) {
        return publishActivity.getCommentText();
    }

    /**
     * Back button handler that shows the same draft prompt as the system back key.
     */
    public void clickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the activity closes only through one of the dialog buttons;
        // cancelling the dialog keeps the user on this screen.
        Dialog dialog = new TimaMsgDialog.Builder(hostActivity).setMsg("是否保存草稿？")
                .setSubMsg("(仅支持保存一个最新草稿)")
                .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Discard also clears the stored draft when this screen was opened from
                        // one.
                        if (getSketch(PublishActivity.this) != null) {
                            SketchTool.clear();
                        }
                        dialog.dismiss();
                        PublishActivity.this.finish();
                    }
                })
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String comment = getCommentTextFor(PublishActivity.this);
                        String title = getTitleEdit(PublishActivity.this).getText().toString().trim();
                        // A cover path is saved only for a video post whose cover view holds one.
                        String faceUrl = isVideoFor(PublishActivity.this)
                                && getVideoFaceView(PublishActivity.this).getTag() != null
                                ? (String) getVideoFaceView(PublishActivity.this).getTag() : null;
                        // Overwrites the single stored draft with the current media, flags, text,
                        // tags, location and cover.
                        SketchTool.overWrite(getSketch(PublishActivity.this), getMediaFiles(PublishActivity.this),
                                isDcimFor(PublishActivity.this), isVideoFor(PublishActivity.this), comment, title,
                                getLabelsTool(PublishActivity.this).lables,
                                getLabelsTool(PublishActivity.this).shopOrderBeans,
                                getSelectedLocation(PublishActivity.this), faceUrl);
                        dialog.dismiss();
                        PublishActivity.this.finish();
                    }
                })
                .create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void initAgreementView() {
        agreementCheck = (CheckBox) findViewById(R.id.agreement_tv);
        // Toggling re-runs the silent check so the publish button follows the checkbox.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkPublishable(false);
            }
        });
        String agreement = getString(R.string.publish_agreement);
        SpannableStringBuilder agreementText = new SpannableStringBuilder(agreement);
        // The clickable part is the fixed character range 18 to 26 of the publish_agreement
        // string; setSpan throws if the string is shorter than 26 characters, and the range has to
        // move with any change to that text.
        agreementText.setSpan(new ClickableSpan() {        //点击的文字
            @Override
            public void onClick(@NonNull View widget) {
                try {
                    // The URL is encoded because it travels as the url query parameter of the h5
                    // route.
                    String url = URLEncoder.encode(TimaConfig.getInstance().getPublishAcceptUrl(), "utf-8");
                    Small.openUri("h5/main?url=" + url, mContext);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#5670A7"));//设置颜色。
            }
        }, 18, 26, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod lets the span receive taps; without it the span's onClick would never
        // fire.
        agreementCheck.setMovementMethod(LinkMovementMethod.getInstance()); //设置了文本可点击
        agreementCheck.setText(agreementText);
        //消费长按事件，不做处理
        agreementCheck.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so nothing else reacts to it.
                return true;
            }
        });
    }

    /**
     * Publish button handler: validates with messages shown, then prepares the media, video
     * through processVideo and photos through compressImages, each of which continues into the
     * upload chain.
     */
    public void clickPublish(View v) {
        if (!checkPublishable(true)) {
            hideLoading();
            return;
        }
        if (isVideo) {
            processVideo();
        } else {
            if (mediaFiles.size() == 0) {
                toast("请添加照片!");
                return;
            }
            compressImages(mediaFiles);
        }
    }


    /**
     * Transcodes the first media file into a fixed cache path, so each run overwrites the previous
     * output, and reports success with that path, or failure, through cb.
     */
    private void transcodeVideo(VideoTranscodeCallback cb) {
        // Compress the video and overlay the watermark
        String originUri = mediaFiles.get(0).uri;
        final String dst = getCacheDir().getAbsolutePath() + File.separator + CACHE_SHARE_DIR + "/" + "temp_cache.mp4";
        executeFfmpeg(originUri, dst,
                new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String s) {
                        LogUtils.d(logTag, "SUCCESS with output : " + s);
                        cb.onResult(false, null);
                    }

                    @Override
                    public void onFinish() {
                        LogUtils.d(logTag, "onFinish");
                    }

                    @Override
                    public void onProgress(String s) {
                        LogUtils.d(logTag, "onProgress ffmpeg:" + s);
                    }

                    @Override
                    public void onStart() {
                        LogUtils.d(logTag, "onStart");
                    }

                    @Override
                    public void onSuccess(String s) {
                        LogUtils.d(logTag, "SUCCESS with output : " + s);
                        cb.onResult(true, dst);
                    }
                });
    }

    /**
     * Builds the ffmpeg filter: scale to at most maxDimension pixels high with an even width that
     * keeps the aspect ratio, 30 fps, black bands over the top 7% and from 93% of the height down
     * for non-system posts, and the watermark image overlaid at (10, 10). Example: a landscape
     * 1920x1080 input gets maxDimension 480, height 480 and width trunc(480*1.778/2)*2 = 852.
     */
    private void executeFfmpeg(String input, String output, ExecuteBinaryResponseHandler handler) {
        // Portrait inputs get a 960-pixel height cap, others 480.
        int maxDimension = SnsUtils.isMediaPortraite(input) ? 960 : 480;
        boolean isSystemCategory = isSystemCategory();
        // Video is encoded with libx264 capped at 2048k with a 4096k buffer, audio becomes 22050
        // Hz mono at 64k, userAgent goes into the comment tag and -y overwrites the previous
        // output.
        FFMpegKit.execute(new String[]{
                "-i", input,
                "-i", watermarkPath,
                "-filter_complex",
                String.format("[0:v]scale='trunc(oh*a/2)*2:min(ih,%1$d)',fps=30" + (isSystemCategory ? "" : ",drawbox=x=0:y='(min(ih,%1$d)*0.93)':w=iw:h=ih:color=black@1:t=fill,drawbox=x=0:y=0:w=iw:h='(min(ih,%1$d)*0.07)':color=black@1:t=fill") + "[bg];[bg][1:v]overlay=10:y=10", maxDimension),
                "-c:v", "libx264", "-maxrate", "2048k", "-bufsize", "4096k", "-ar", "22050", "-ac", "1", "-b:a", "64k",
                "-metadata", String.format(Locale.US, "comment=%s", userAgent),
                output, "-y"
        }, handler);
    }

    /**
     * Video branch: after a successful transcode it checks that the output exists and that
     * SnsUtils can read its width, height and duration into infos, then builds the upload list
     * with the video first and, when a readable cover is set, the cover second, flagged videoFace
     * for submitTopic. Every failure hides the dialog and shows a toast.
     */
    private void processVideo() {
        showLoading("视频压缩中，请稍候...");
        transcodeVideo(new VideoTranscodeCallback() {
            @Override
            public void onResult(boolean success, String output) {
                if (success) {
                    File f = new File(output);
                    int[] infos = new int[3];
                    if (!f.exists() || !SnsUtils.getMediaInfo(output, infos)) {
                        hideLoadingFor(PublishActivity.this);
                        showToastFor(PublishActivity.this, "处理视频异常，请稍后再试：Media Info");
                        return;
                    }
                    MediaFile video = new MediaFile();
                    video.size = f.length();
                    video.uri = output;
                    video.width = infos[0];
                    video.height = infos[1];
                    video.duration = infos[2];
                    ArrayList<MediaFile> medias = new ArrayList<MediaFile>();
                    medias.add(video);
                    // The cover path lives in the cover view's tag; it is included only if the
                    // file exists and decodes, and decoding also gives its pixel size.
                    if (getVideoFaceView(PublishActivity.this).getTag() != null) {
                        String strUrl = (String) getVideoFaceView(PublishActivity.this).getTag();
                        MediaFile videoFace = new MediaFile();
                        File faceFile = new File(strUrl);
                        if (faceFile.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(strUrl);
                            if (bitmap != null) {
                                videoFace.size = faceFile.length();
                                videoFace.uri = strUrl;
                                videoFace.videoFace = true;
                                videoFace.width = bitmap.getWidth();
                                videoFace.height = bitmap.getHeight();
                                videoFace.time = System.currentTimeMillis();
                                medias.add(videoFace);
                            }
                        }
                    }
                    startPublishFlow(PublishActivity.this, medias);
                } else {
                    hideLoadingFor(PublishActivity.this);
                    showToastFor(PublishActivity.this, "处理视频异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Entry to the upload chain shared by the photo and video paths.
     */
    public static void startPublishFlow(PublishActivity publishActivity, List list) {
        publishActivity.fetchUploadToken(list);
    }

    /**
     * Photo branch: on a background AsyncTask each non-GIF image is decoded to fit within
     * 1024x1024, stamped with the watermark at the bottom-right and saved as JPEG quality 90 in
     * the cache directory, while GIFs pass through unchanged. The upload starts only if every
     * input produced an output.
     */
    private void compressImages(final List<MediaFile> medias) {
        // 1. Compress
        // 2. Watermark jigsaw
        Bitmap tmpBitmap = null;
        // The watermark is decoded once from assets; if that fails, width and height stay 0 and
        // images are saved without a watermark.
        try {
            tmpBitmap = BitmapFactory.decodeStream(getAssets().open("water_mark.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        int tmpw = 0;
        int tmph = 0;
        if (null != tmpBitmap) {
            tmpw = tmpBitmap.getWidth();
            tmph = tmpBitmap.getHeight();
        }
        final int waterMarkWidth = tmpw;
        final int waterMarkHeight = tmph;
        final Bitmap waterMark = tmpBitmap;

        new AsyncTask<Void, Void, List<MediaFile>>() {
            @Override
            protected void onPreExecute() {
                showLoadingFor(PublishActivity.this, "照片压缩中，请稍候...");
            }

            @Override
            protected List<MediaFile> doInBackground(Void... params) {
                List<MediaFile> notifyList = new ArrayList<>();

                for (MediaFile mediaFile : medias) {
                    if (mediaFile.uri.endsWith(".gif")) {
                        //如果是gif，无法像其他类型一样加工，只能直接将照片的路径返回以作处理
                        if (mediaFile.width == 0) {
                            try {
                                GifDrawable gifDrawable = Glide.with(mContext).asGif().load(mediaFile.uri).diskCacheStrategy(DiskCacheStrategy.ALL).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                mediaFile.width = gifDrawable.getIntrinsicWidth();
                                mediaFile.height = gifDrawable.getIntrinsicHeight();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        notifyList.add(mediaFile);
                    } else {
                        try {
                            // get() blocks, which Glide allows only off the main thread, as here;
                            // fitCenter with override(1024, 1024) bounds both sides to 1024 while
                            // keeping the aspect ratio.
                            Bitmap bitmap = Glide.with(getHostActivity(PublishActivity.this))
                                    .asBitmap()
                                    .load(mediaFile.uri)
                                    .format(DecodeFormat.PREFER_ARGB_8888)
                                    .fitCenter()
                                    .override(1024, 1024)
                                    .submit(-1, -1)
                                    .get();
                            if (bitmap != null) {
                                int w = bitmap.getWidth();
                                int h = bitmap.getHeight();
                                LogUtils.d(logTag, "onResourceReady:w" + bitmap.getWidth() + ", h:" + bitmap.getHeight());

                                // 只有水印存在时才加水印
                                if (waterMark != null) {
                                    // The watermark sits 10 pixels in from the right and bottom
                                    // and is drawn only when it fits. Example: a 1024x768 image
                                    // with a 200x60 watermark gets it at (814, 698).
                                    int wmX = w - waterMarkWidth - 10;
                                    int wmY = h - waterMarkHeight - 10;
                                    if (wmX > 0 && wmY > 0) {
                                        Canvas canvas = new Canvas(bitmap);
                                        canvas.drawBitmap(waterMark, wmX, wmY, null);
                                    }
                                }

                                try {
                                    LogUtils.d(logTag, "Before compress");
                                    // The output keeps the source file's name inside the cache
                                    // directory; copy receives the new path, the decoded width and
                                    // height, and the file length.
                                    String mediaFilePath = new File(mContext.getCacheDir(), new File(mediaFile.uri).getName()).getAbsolutePath();
                                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(mediaFilePath))) {
                                        File f = new File(mediaFilePath);
                                        if (f.exists()) {
                                            notifyList.add(mediaFile.copy(mediaFilePath, w, h, f.length()));
                                        }
                                        LogUtils.d(logTag, "After compress:" + mediaFilePath);
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.d(logTag, "Error get Bitmap:" + e.getMessage());
                        }
                    }
                }
                return notifyList;
            }

            @Override
            protected void onPostExecute(List<MediaFile> result) {
                LogUtils.d(logTag, "onPostExecute:" + result.size());
                // Any image that failed to decode or save makes the counts differ, which stops the
                // whole post instead of publishing part of it.
                if (result.size() == medias.size()) {
                    startPublishFlow(PublishActivity.this, result);
                } else {
                    hideLoadingFor(PublishActivity.this);
                    showToastFor(PublishActivity.this, "照片压缩失败！");
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultData(requestCode, resultCode, data);
    }

    /**
     * Public and separate from onActivityResult so applySketchDraft can replay draft contents
     * through the same branches. Media picks append previews and entries, POI results set
     * selectedLocation, cover results load the image and keep its path in the view tag, video
     * edits replace mediaFiles, and anything else, topic and goods picks included, goes to
     * labelsTool.
     */
    public void onActivityResultData(int requestCode, int resultCode, Intent data) {
        if (REQUEST_MEDIA_PICK == requestCode && resultCode == RESULT_OK) {
            ArrayList<MediaFile> mediaFiles = data.getParcelableArrayListExtra("files");
            for (MediaFile mediaFile : mediaFiles) {
                addPhoto(mediaFile, false);
            }
            getMediaFiles(PublishActivity.this).addAll(mediaFiles);
            refreshPhotoGrid();
        } else if (REQUEST_POI_EDIT == requestCode && resultCode == RESULT_OK) {
            LocationEntity locationEntity = data.getParcelableExtra("keyResultData");
            selectedLocation = locationEntity;
            refreshLocationText();
        } else if (REQUEST_VIDEO_FACE == requestCode && resultCode == RESULT_OK) {
            String url = data.getStringExtra("keySelectedFaceUrl");
            if (!TextUtils.isEmpty(url)) {
                // Any pending Glide load on the view is cleared first so it cannot overwrite the
                // cover that Flide loads.
                Glide.with(videoFaceView.getContext()).clear(videoFaceView);
                Flide.with(this)
                        .loadWithFileMd5(url)
                        .placeHolder(R.drawable.sns2_publish_video_add)
                        .error(R.drawable.sns2_publish_video_add)
                        .into(videoFaceView);
                // The tag is where processVideo and the draft save read the cover path from.
                videoFaceView.setTag(url);
                videoFaceEditButton.setVisibility(View.VISIBLE);
            }
        } else if (REQUEST_VIDEO_EDIT == requestCode && resultCode == RESULT_OK) {
            ArrayList<MediaFile> mediaFiles = data.getParcelableArrayListExtra("files");
            if (mediaFiles == null || mediaFiles.size() == 0) {
                toast("无有效的媒体文件");
                return;
            }
            // Only the list is replaced; transcodeVideo reads the new first file when publishing.
            this.mediaFiles = mediaFiles;
        } else {
            labelsTool.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Drops the tile's MediaFile from mediaFiles by equality and removes the tile; the caller
     * re-runs refreshPhotoGrid afterwards.
     */
    public void removePhoto(View view) {
        Object tag = view.getTag();
        if (tag instanceof MediaFile) {
            mediaFiles.remove(tag);
        }
        photoViewer.removeView(view);
    }

    /**
     * Re-adds the add tile at the end only while fewer than nine previews remain, so nine photos
     * hide it. Example: eight previews leave eight children after the removal, and the tile
     * returns as the ninth.
     */
    private void refreshPhotoGrid() {
        photoViewer.removeView(addPhotoView);
        if (photoViewer.getChildCount() < 9) {
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = photoWidth;
            lp.height = GridLayout.LayoutParams.WRAP_CONTENT;
            addPhotoView.setPadding(10, 10, 10, 10);
            photoViewer.addView(addPhotoView, lp);
        }
    }

    public static void hideLoadingFor(PublishActivity publishActivity) {
        publishActivity.hideLoading();
    }

    public static String extractTagNameFor(PublishActivity publishActivity, String content) {
        return publishActivity.extractTagName(content);
    }

    //下面是回调方法
    @Override
    public void onLablesClicked(ArrayList<TopicInfoBean> lables) {
        // The silent check runs first to refresh the button, then each chosen topic is inserted
        // into the comment as a tag.
        checkPublishable(false);
        for (TopicInfoBean t : lables) {
            insertLabelOrShop(t.getTopicName(), true);
        }
    }

    @Override
    public void onShopClicked(ArrayList<ShopOrderBean> shopOrderBeans) {
        // Each chosen goods item is inserted into the comment as a ◈ tag.
        for (ShopOrderBean t : shopOrderBeans) {
            insertLabelOrShop(t.getGoodName(), false);
        }
    }

    private void refreshLocationText() {
        // Shows the picked place's district text, or the default prompt when nothing is selected.
        LocationEntity locationEntity = selectedLocation;
        if (null != locationEntity) {
            locationText.setText(locationEntity.addr_city_district);
        } else {
            locationText.setText("添加地点");
        }
    }

    public static void fetchLocationFor(PublishActivity publishActivity, boolean manualFetch) {
        publishActivity.fetchLocation(manualFetch);
    }

    @Override
    public void onLocationGet(LocationEntity locationEntity) {
        // A fix is kept as currentLocation, its district text is blanked and a POI search around
        // it starts, whose results reach onPoiGet. A null fix requests again at once for as long
        // as the activity is not finishing.
        if (locationEntity != null) {
            this.currentLocation = locationEntity;
            locationEntity.addr_city_district = "";
            poiManager.poiSearch(locationEntity, "");
        } else {
            // 定位失败，继续定位
            if (!isFinishing()) {
                locationManager.getLocation(this);
            }
        }
    }

    @Override
    public void onPoiGet(ArrayList<LocationEntity> locationEntities) {
        // POI results are handed to the label tool for display.
        labelsTool.onPoiGet(locationEntities);
    }

    @Override
    public void onPoiClicked(LocationEntity locationEntity) {
        // Tapping a place makes it the published location and updates the label.
        selectedLocation = locationEntity;
        refreshLocationText();
    }

    private void fetchLocation(boolean manualFetch) {
        // Manual requests toast first so the user knows a fix is on its way.
        if (manualFetch) {
            toast("正在获取位置信息");
        }
        locationManager.getLocation(this);
    }

    /**
     * Requests fine location after the interceptor's explanation. When granted, a user tap
     * (editPoi true) locates first if there is no fix yet, otherwise opens PoiEditActivity with
     * the current fix and a flag that is true while nothing has been picked; the onCreate call
     * only locates silently. A denial does nothing.
     */
    private void requestLocationPermission(final boolean editPoi) {
        XXPermissions.with(this).permission("android.permission.ACCESS_FINE_LOCATION")
                .interceptor(new PermissionInterceptor("\"添加地点\"需要[定位权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                .request(new XXPermissionsNotice(mContext) {
                    @Override
                    public void onGrantedSuccess(boolean success) {
                        if (success) {
                            if (editPoi) {
                                // 尚未定位时先定位，否则进入地点编辑
                                if (getCurrentLocation(PublishActivity.this) == null) {
                                    fetchLocationFor(PublishActivity.this, true);
                                } else {
                                    PoiEditActivity.startActivityForResult(PublishActivity.this.mContext, REQUEST_POI_EDIT,
                                            getCurrentLocation(PublishActivity.this),
                                            getSelectedLocation(PublishActivity.this) == null);
                                }
                            } else {
                                fetchLocationFor(PublishActivity.this, false);
                            }
                        }
                    }
                });
    }

    private String getCommentText() {
        return commentEdit.getText().toString();
    }

    private void toast(String msg) {
        // Cancels the previous toast before showing a new one so rapid messages replace each
        // other; an empty message only cancels.
        Toast toast = currentToast;
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (!TextUtils.isEmpty(msg)) {
            toast = Toast.makeText(hostActivity, msg, android.widget.Toast.LENGTH_SHORT);
            toast.show();
        }
        currentToast = toast;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * out is the output path on success and null on failure.
     */
    public interface VideoTranscodeCallback {
        void onResult(boolean success, String out);
    }

    public static Activity getHostActivity(PublishActivity publishActivity) {
        return publishActivity.hostActivity;
    }

    public static boolean isVideoFor(PublishActivity publishActivity) {
        return publishActivity.isVideo;
    }

    public static boolean isDcimFor(PublishActivity publishActivity) {
        return publishActivity.isDcim;
    }

    public static ImageView getVideoFaceView(PublishActivity publishActivity) {
        return publishActivity.videoFaceView;
    }

    public static TextView getTitleCount(PublishActivity publishActivity) {
        return publishActivity.titleCount;
    }

    public static SketchTool getSketch(PublishActivity publishActivity) {
        return publishActivity.sketch;
    }

    /**
     * skTong is passed on as editPoi.
     */
    public static void startLocationPermissionRequest(PublishActivity publishActivity, boolean skTong) {
        publishActivity.requestLocationPermission(skTong);
    }

    public static boolean checkPublishableFor(PublishActivity publishActivity, boolean showToast) {
        return publishActivity.checkPublishable(showToast);
    }

    public static void showToastFor(PublishActivity publishActivity, String msg) {
        publishActivity.toast(msg);
    }

    public static void showLoadingFor(PublishActivity publishActivity, String msg) {
        publishActivity.showLoading(msg);
    }

    public static void submitTopicFor(PublishActivity publishActivity, List list, List mediaFiles) {
        publishActivity.submitTopic(list, mediaFiles);
    }

    public static LocationEntity getCurrentLocation(PublishActivity publishActivity) {
        return publishActivity.currentLocation;
    }

    public static LocationEntity getSelectedLocation(PublishActivity publishActivity) {
        return publishActivity.selectedLocation;
    }

    public static void deleteLocalFilesFor(PublishActivity publishActivity, List list) {
        publishActivity.deleteLocalFiles(list);
    }

    public static boolean isSystemCategoryFor(PublishActivity publishActivity) {
        return publishActivity.isSystemCategory();
    }

    public static EditText getCommentEdit(PublishActivity publishActivity) {
        return publishActivity.commentEdit;
    }

    public static void uploadWithToken(PublishActivity publishActivity, List list, String token) {
        publishActivity.uploadFiles(list, token);
    }

    public static PublishLablesTool getLabelsTool(PublishActivity publishActivity) {
        return publishActivity.labelsTool;
    }

    public static TimaLoadingDialog getLoadingDialog(PublishActivity publishActivity) {
        return publishActivity.loadingDialog;
    }

    /**
     * Returns the dialog it stored.
     */
    public static TimaLoadingDialog setLoadingDialog(PublishActivity publishActivity, TimaLoadingDialog timaLoadingDialog) {
        publishActivity.loadingDialog = timaLoadingDialog;
        return timaLoadingDialog;
    }

    public static EditText getTitleEdit(PublishActivity publishActivity) {
        return publishActivity.titleEdit;
    }

}
