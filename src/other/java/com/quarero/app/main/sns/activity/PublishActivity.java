/*
 * Lets a signed-in user build a post from either several photos or one video handed over in the
 * launching intent, add a short text and an optional location, and publish it. Publishing is a
 * chain of asynchronous steps: photos are downscaled, watermarked and re-encoded as JPEG on a
 * background task, or the video is transcoded with ffmpeg; then an upload token is fetched, the
 * files are uploaded, and a topic is added carrying the uploaded remote paths. All steps share
 * mediaFiles, location and one loading dialog. Each stage's finish handler leaves the dialog open
 * when it has started the next stage. onCreate must load the media before anything reads isVideo,
 * and must build the watermark path and user agent before a video is transcoded.
 */
package com.quarero.app.main.sns.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.flexbox.FlexboxLayout;
import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.dao.api.ApiCallback2;
import com.quarero.app.main.sns.dao.api.CommunityApi;
import com.quarero.app.main.sns.dao.api.bean.Request;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.dao.media.MediaUploader;
import com.quarero.app.main.sns.dao.upload.UploadItem2;
import com.quarero.app.main.sns.entity.MediaFile;
import com.quarero.app.main.sns.util.ErrorHandler;
import com.quarero.app.main.sns.util.SnsUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.VideoUtil;
import com.quarero.lib.ffmpeg.ExecuteBinaryResponseHandler;
import com.quarero.lib.ffmpeg.FFMpegKit;
import com.quarero.lib.ijkplayer.IjkVideoView;
import com.quarero.lib.litepermissions.LitePermissions;
import com.quarero.location.TimaLocationManager;
import com.quarero.location.model.LocationEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.wequick.small.Small;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implementing the location listener lets this screen hand itself to the location manager and
 * receive each fix in onLocationGet.
 */
public class PublishActivity extends BaseActivity implements TimaLocationManager.LocationListener {
    /**
     * Request code passed to MediaPickerActivity; onActivityResult only adds photos for a result
     * carrying this code.
     */
    private static final int REQUEST_CODE_IMAGE_GETTER = 100;

    /**
     * 发布动态输入框
     */
    private EditText commentEdit;

    /**
     * 照片预览
     */
    private FlexboxLayout photoViewer;

    /**
     * 照片预览 item 宽度
     */
    private int itemWidth;

    /**
     * 添加照片 item
     */
    private View addItemView;

    /**
     * 预览点击事件
     */
    private View.OnClickListener previewClickListener;
    /**
     * 删除点击事件
     */
    private View.OnClickListener deleteClickListener;

    /**
     * 本页面的需要的 xml 对应的 LayoutInflater
     */
    private LayoutInflater inflater;

    /**
     * 本activity
     */
    private Activity activity;

    /**
     * 是否添加位置
     */
    private SwitchCompat locationSwitch;

    /**
     * 位置信息
     */
    private TextView locationText;

    /**
     * 播放视频控件
     */
    private IjkVideoView videoView;

    /**
     * 视频播放进度条
     */
    private ProgressBar videoProgress;

    /**
     * 视频总长度
     */
    private int videoDuration;

    /**
     * Set in onPause and cleared in onResume; the progress handler stops rescheduling itself while
     * it is true.
     */
    private boolean paused;

    /**
     * Filled from the "is_video" extra by loadMediaFromIntent; it selects the video or photo
     * layout, the publish branch and the media type sent with the topic.
     */
    private boolean isVideo;

    /**
     * Last non-null fix from onLocationGet; clickPublish refuses to start while the location
     * switch is on and this is still null.
     */
    private LocationEntity location;

    /**
     * Asked for a fix at startup, on switch clicks and after a permission grant, and asked again
     * by onLocationGet whenever it reports null.
     */
    private TimaLocationManager locationManager;
    /**
     * 需要上传的文件
     */
    private ArrayList<MediaFile> mediaFiles;
    /**
     * The toast currently on screen, cancelled by showToast before a new one is shown, so messages
     * replace each other instead of queueing.
     */
    private Toast toast;
    /**
     * Created lazily by showLoading and reused for every stage; each stage only swaps its message.
     */
    private TimaLoadingDialog loadingDialog;
    /**
     * Drives the video progress bar by re-posting message 0 to itself.
     */
    private Handler progressHandler;
    private View videoLayout;
    /**
     * True once the player reports prepared and false again after a playback error; clickPublish
     * only transcodes when it is true.
     */
    private boolean videoPrepared;
    /**
     * Cache-directory copy of the watermark asset, or null if the copy failed; runFfmpeg passes it
     * as the second ffmpeg input.
     */
    private String waterMarkPath;
    /**
     * Written into the transcoded video's metadata comment by runFfmpeg.
     */
    private String userAgent;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Must run first because it also sets isVideo. The result is null when no direct-share
        // path is given and the intent has no "files" list, and empty when the shared file does
        // not exist; both cases close the screen.
        mediaFiles = loadMediaFromIntent();
        if (mediaFiles == null || mediaFiles.size() == 0) {
            showToast("无有效的媒体文件");
            finish();
            return;
        }
        // Needs the media check above to have passed; only a screen that stays open builds the
        // watermark copy and user agent.
        initPaths();
        locationManager = new TimaLocationManager(activity);
        inflater = LayoutInflater.from(activity);
        initClickListeners();
        setContentView(R.layout.activity_publish_sns);
        commentEdit = (EditText) findViewById(R.id.publish_comment);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check is for equality, so the toast appears on the edit that brings the text
                // to exactly 100 characters; an edit that jumps from below 100 to above it shows
                // nothing.
                if (s.length() == 100) {
                    showToast("内容已超过100字上限");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        locationSwitch = (SwitchCompat) findViewById(R.id.publish_location_switch);
        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Tints the switch track with the on or off colour on every state change,
                // including the programmatic setChecked calls in showLocation and hideLocation.
                locationSwitch.getTrackDrawable()
                        .setColorFilter(isChecked
                                ? ContextCompat.getColor(activity, R.color.switch_on)
                                : ContextCompat.getColor(activity, R.color.switch_off), PorterDuff.Mode.MULTIPLY);
            }
        });
        locationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener runs after the toggle, so isChecked already holds the new
                // state; a fix is requested only when the switch was turned on and the permission
                // check with request code 100 returns true.
                if (locationSwitch.isChecked() &&
                        LitePermissions.hasPermissions(activity,
                                100,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                    requestLocation(false);
                }
            }
        });
        locationText = (TextView) findViewById(R.id.publish_location_text);
        photoViewer = (FlexboxLayout) findViewById(R.id.publish_photo_viewer);
        videoLayout = findViewById(R.id.publish_video_layout);
        videoView = (IjkVideoView) findViewById(R.id.publish_video_view);
        videoProgress = (ProgressBar) findViewById(R.id.video_progress);
        // The handler runs on the main thread, so it can read the player and update the progress
        // bar directly.
        progressHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (videoDuration != 0) {
                            int currentPosition = videoView.getCurrentPosition();
                            // Percent played, e.g. position 4500 ms of an 18000 ms video gives
                            // 450000 / 18000 = 25. While videoDuration is still 0 the update is
                            // skipped but polling goes on.
                            int progress = (currentPosition * 100) / videoDuration;
                            videoProgress.setProgress(progress);
                        }
                        // Re-posting every 200 ms keeps the bar moving; onPause sets paused and
                        // removes pending messages, so the loop stops until onResume posts message
                        // 0 again.
                        if (!paused) {
                            progressHandler.sendEmptyMessageDelayed(0, 200);
                        }
                        break;
                }
                return true;
            }
        });
        // Only one of the two layouts is shown; the other is set to GONE inside the chosen setup
        // method.
        if (isVideo) {
            setupVideo();
        } else {
            setupPhotos();
        }
        // With the permission already held, a fix is requested at once and the location row is
        // shown with the switch on; otherwise the row is hidden and the switch turned off.
        if (LitePermissions.hasPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            requestLocation(false);
            showLocation();
        } else {
            hideLocation();
        }
    }

    /**
     * A direct-share image path wins over the "files" list. It yields a one-element list built
     * from the file's path, length and modification time, or an empty list if the file does not
     * exist.
     */
    private ArrayList<MediaFile> loadMediaFromIntent() {
        ArrayList<MediaFile> filenames = new ArrayList<>();
        Intent intent = getIntent();
        isVideo = intent.getBooleanExtra("is_video", false);
        String shareImage = intent.getStringExtra("DIRECT_SHARE_IMAGE");
        if (shareImage != null) {
            File file = new File(shareImage);
            if (file.exists()) {
                MediaFile mf = new MediaFile();
                mf.uri = file.getAbsolutePath();
                mf.size = file.length();
                mf.time = file.lastModified();
                filenames.add(mf);
            }
        } else {
            // This may be null when the extra is missing; onCreate checks for that.
            filenames = intent.getParcelableArrayListExtra("files");
        }
        return filenames;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupVideo() {
        videoLayout.setVisibility(View.VISIBLE);
        photoViewer.setVisibility(View.GONE);
        // Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP, which
        // toggles between pause and play; other actions are passed on.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        } else {
                            videoView.start();
                        }
                        return true;
                }
                return false;
            }
        });
        // Only the first media file is previewed, and transcodeVideo also reads only the first
        // entry.
        final MediaFile file = mediaFiles.get(0);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Looping keeps the preview playing; the duration saved here is the divisor for
                // the progress percentage.
                mp.setLooping(true);
                videoDuration = (int) mp.getDuration();
                videoPrepared = true;
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                videoPrepared = false;
                showToast("视频预览错误！");
                return true;
            }
        });
        // Media codec setup is done before the path is set and playback starts.
        VideoUtil.setupMediaCodec(videoView, file.uri);
        videoView.setVideoPath(file.uri);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting paused before removing messages keeps a message already being handled from
        // posting the next one.
        paused = true;
        if (isVideo) {
            progressHandler.removeMessages(0);
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (isVideo) {
            if (!videoView.isPlaying()) {
                videoView.start();
            }
            // onResume also runs after onCreate, so this is where polling first starts for a new
            // screen.
            progressHandler.sendEmptyMessage(0);
        }
    }

    @SuppressLint("InflateParams")
    private void setupPhotos() {
        photoViewer.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.GONE);
        addItemView = inflater.inflate(R.layout.publish_photo_add_item,
                null, false);
        addItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is allowed only the slots left of nine, e.g. with 4 photos chosen it
                // may return up to 5 more.
                MediaPickerActivity.startForResult(activity, 9 - mediaFiles.size(), REQUEST_CODE_IMAGE_GETTER);
            }
        });
        photoViewer.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers this until layout, when the viewer has a width; a 1080 px wide
                // viewer gives 360 px items. Previews are appended first and the add item is
                // placed last.
                itemWidth = photoViewer.getWidth() / 3;
                for (MediaFile filename : mediaFiles) {
                    addPhotoPreview(filename);
                }
                refreshAddButton();
            }
        });
    }

    private void showLocation() {
        locationText.setVisibility(View.VISIBLE);
        locationSwitch.setChecked(true);
    }

    private void hideLocation() {
        locationText.setVisibility(View.GONE);
        locationSwitch.setChecked(false);
    }

    /**
     * A permanent denial hides the location row. Any other outcome requests a fix with a hint
     * toast and shows the row with the switch on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LitePermissions.processResultNoRationale(this, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> deniedPermissions, boolean
                    hadDeniedForever) {
                if (hadDeniedForever) {
                    showToast("未获取位置权限");
                    hideLocation();
                } else {
                    requestLocation(true);
                    showLocation();
                }
            }
        });
    }

    /**
     * The hint toast is only shown when showHint is true; the fix itself arrives later through
     * onLocationGet.
     */
    private void requestLocation(boolean showHint) {
        if (showHint) {
            showToast("正在获取位置信息");
        }
        locationManager.getLocation(this);
    }

    /**
     * New photos are previewed first and then appended to mediaFiles, so list order matches
     * preview order; refreshAddButton then moves the add item to the end or drops it at nine.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_IMAGE_GETTER == requestCode && resultCode == RESULT_OK) {
            // For a RESULT_OK reply from the picker, the returned intent is expected to carry a
            // "files" list.
            ArrayList<MediaFile> filesToAdd = data.getParcelableArrayListExtra("files");
            for (MediaFile mediaFile : filesToAdd) {
                addPhotoPreview(mediaFile);
            }
            mediaFiles.addAll(filesToAdd);
            refreshAddButton();
        }
    }

    /**
     * The add item is removed and then re-added at the end only while fewer than nine children
     * remain. With 8 previews it becomes the ninth cell; with 9 it is left out.
     */
    private void refreshAddButton() {
        photoViewer.removeView(addItemView);
        if (photoViewer.getChildCount() < 9) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = itemWidth;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The add item gets the same 10 px padding as preview items, so the cells line up.
            addItemView.setPadding(10, 10, 10, 10);
            photoViewer.addView(addItemView, params);
        }
    }

    /**
     * One pair of listeners serves every preview. Tags route them: a preview item is tagged with
     * its MediaFile, and a delete button is tagged with its preview item view.
     */
    private void initClickListeners() {
        previewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof MediaFile) {
                    // The index comes from the MediaFile's equals, and ShowPhotoActivity opens the
                    // full list at that position.
                    int position = mediaFiles.indexOf(tag);
                    ShowPhotoActivity.start(activity, mediaFiles, position);
                }
            }
        };
        deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a delete, refreshAddButton brings the add item back once the count drops
                // below nine.
                View previewItem = (View) v.getTag();
                removePhoto(previewItem);
                refreshAddButton();
            }
        };
    }

    /**
     * 添加照片预览 item
     */
    public void addPhotoPreview(MediaFile file) {
        // Each preview is tagged with its MediaFile for the preview listener and sized to the
        // itemWidth computed in setupPhotos. Glide loads the thumbnail from the file path and
        // caches the source data.
        View previewItem = inflater.inflate(R.layout.publish_photo_preview_item,
                null, false);
        previewItem.setTag(file);
        previewItem.setOnClickListener(previewClickListener);
        ImageView photoPreview = (ImageView) previewItem.findViewById(R.id.sns_photo_preview);
        Glide.with(activity).load(file.uri)
                .placeholder(2130837634)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(photoPreview);
        ImageButton deleteButton = (ImageButton) previewItem.findViewById(R.id.sns_photo_delete);
        deleteButton.setTag(previewItem);
        deleteButton.setOnClickListener(deleteClickListener);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.bottomMargin = 5;
        params.topMargin = 5;
        params.rightMargin = 5;
        params.leftMargin = 5;
        params.width = itemWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        previewItem.setPadding(10, 10, 10, 10);
        int buttonIndex = photoViewer.indexOfChild(addItemView);
        // Inserting at the add item's index places the new preview just before it once
        // refreshAddButton has run. Before the add item is placed the index is -1, which
        // appends.
        photoViewer.addView(previewItem, buttonIndex, params);
    }

    /**
     * The MediaFile is removed from mediaFiles as well as from the grid, so the publish step
     * uploads exactly the photos still shown.
     */
    public void removePhoto(View previewItem) {
        Object tag = previewItem.getTag();
        if (tag instanceof MediaFile) {
            mediaFiles.remove(tag);
        }
        photoViewer.removeView(previewItem);
    }

    /**
     * 点击发布按钮
     *
     * @param view 按钮
     */
    public void clickPublish(View view) {
        // Checks run in order: login, then location readiness, then the media. Each failed check
        // shows a toast and returns before any loading dialog appears.
        if (!SnsUtils.isLoggedIn()) {
            showToast("请先登录!");
            Small.openUri("login", this);
            return;
        }
        // While the switch is on, publishing waits for a fix, so a post is not sent without the
        // location the user asked for.
        if (locationSwitch.isChecked() && location == null) {
            showToast("正在获取位置信息，请稍候...");
            return;
        }
        if (isVideo) {
            // Preview playback is paused before transcoding; a video that never prepared or hit an
            // error is not sent.
            if (videoPrepared) {
                videoView.pause();
                compressVideo();
            } else {
                showToast("视频文件错误，无法发布！");
            }
        } else {
            // Every photo can be deleted from the grid, leaving nothing to publish.
            if (mediaFiles.size() == 0) {
                showToast("请添加照片!");
            } else {
                compressPhotos(mediaFiles);
            }
        }
    }

    /**
     * The loading dialog shown here stays up across token request, upload and publish, because
     * each later stage changes its text and only dismisses it on failure.
     */
    private void compressVideo() {
        showLoading("视频压缩中，请稍候...");
        transcodeVideo(new CompressCallback() {
            @Override
            public void onCompressed(boolean success, String path) {
                if (success) {
                    File file = new File(path);
                    //width, height, duration
                    int[] metadata = new int[3];
                    // readVideoMetadata fills the array as width, height and duration and returns
                    // false if it cannot. Those three values become the single MediaInfo sent for
                    // a video.
                    if (file.exists() && SnsUtils.readVideoMetadata(path, metadata)) {
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.size = file.length();
                        mediaFile.uri = path;
                        mediaFile.width = metadata[0];
                        mediaFile.height = metadata[1];
                        mediaFile.duration = metadata[2];
                        List<MediaFile> files = new ArrayList<>();
                        files.add(mediaFile);
                        requestUploadToken(files);
                    } else {
                        dismissLoading();
                        showToast("处理视频异常，请稍后再试：Media Info");
                    }
                } else {
                    dismissLoading();
                    showToast("处理视频异常，请稍后再试");
                }
            }
        });
    }

    /**
     * The token is requested for the "COMMUNITY" scope with the user's token. The tokenSet flag
     * keeps onFinish from closing the dialog when uploadFiles has taken over.
     */
    private void requestUploadToken(final List<MediaFile> files) {
        CommunityApi.getInstance().getUploadToken(SnsUtils.getUserToken2(), "COMMUNITY", new ApiCallback2<Response.UploadToken>() {
            boolean tokenSet = false;

            @Override
            public void onStart() {
                showLoading("处理中，请稍候...");
            }

            @Override
            public void onSuccess(Response.UploadToken data, boolean fromCache) {
                String uploadToken = data.uploadToken;
                Log.d("PlublishActivity.java", "UploadToekn is set:" + !TextUtils.isEmpty(uploadToken));
                // An empty token only shows a toast; the dialog is then dismissed in onFinish
                // because tokenSet stayed false.
                if (TextUtils.isEmpty(uploadToken)) {
                    showToast("发布帖子失败:Token无效，请稍候再试！");
                } else {
                    tokenSet = true;
                    uploadFiles(files, uploadToken);
                }
            }

            @Override
            public void onError(Response response) {
                ErrorHandler.showError(activity, response, "发布失败!");
            }

            @Override
            public void onFinish() {
                if (!tokenSet) {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * The watermark is decoded once from assets on the calling thread. If the asset cannot be read
     * it stays null, its size is taken as 0, and photos are compressed without it.
     */
    private void compressPhotos(final List<MediaFile> files) {
        Bitmap water_mark = null;
        try {
            water_mark = BitmapFactory.decodeStream(getAssets().open("water_mark.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Bitmap watermark = water_mark;
        final int watermarkWidth = watermark != null ? watermark.getWidth() : 0;
        final int watermarkHeight = watermark != null ? watermark.getHeight() : 0;
        // Glide's blocking get() must run off the main thread, so decoding and writing happen in
        // doInBackground. onPreExecute and onPostExecute run on the main thread.
        new AsyncTask<Void, Void, List<MediaFile>>() {
            @Override
            protected void onPreExecute() {
                showLoading("照片压缩中，请稍候...");
            }

            @Override
            protected List<MediaFile> doInBackground(Void... voids) {
                List<MediaFile> compressedFiles = new ArrayList<>();
                for (MediaFile file : files) {
                    // GIFs are passed through unchanged, keeping their animation; deleteTempFiles
                    // skips them too.
                    if (file.uri.endsWith(".gif")) {
                        compressedFiles.add(file);
                        continue;
                    }
                    try {
                        // fitCenter with override(1024, 1024) scales the decoded bitmap to fit
                        // within 1024×1024 and keeps its aspect ratio, e.g. a 4000×3000 photo
                        // comes back as 1024×768.
                        Bitmap bitmap = Glide.with(activity).load(file.uri)
                                .asBitmap()
                                .format(DecodeFormat.PREFER_ARGB_8888)
                                .fitCenter()
                                .override(1024, 1024)
                                .into(-1, -1).get();
                        if (bitmap != null) {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            Log.d("PlublishActivity.java", "onResourceReady:w" + bitmap.getWidth() + ", h:" + bitmap.getHeight());
                            if (watermark != null) {
                                // The mark sits 10 px from the right and bottom edges, e.g.
                                // 1024×768 with a 200×60 mark gives x = 814, y = 698. An image too
                                // small for the mark plus margin (x or y not above 0) is left
                                // unmarked.
                                int x = width - watermarkWidth - 10;
                                int y = height - watermarkHeight - 10;
                                if (x > 0 && y > 0) {
                                    Canvas canvas = new Canvas(bitmap);
                                    canvas.drawBitmap(watermark, x, y, null);
                                }
                            }
                            try {
                                Log.d("PlublishActivity.java", "Before compress");
                                // The JPEG is written at quality 90 next to the source, with
                                // "_new.jpg" appended to the full path, e.g. a.png becomes
                                // a.png_new.jpg.
                                String targetFile = file.uri + "_new.jpg";
                                boolean compressed =
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
                                                new FileOutputStream(file.uri + "_new.jpg"));
                                if (compressed) {
                                    File newFile = new File(targetFile);
                                    if (newFile.exists()) {
                                        // The copy carries the new path, the scaled bitmap's size
                                        // and the new file's length; the upload and the topic's
                                        // media info use these values.
                                        compressedFiles.add(file.copy(targetFile, width, height, newFile.length()));
                                    }
                                    Log.d("PlublishActivity.java", "After compress:" + targetFile);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure for a photo drops it from the result list, and onPostExecute
                        // then sees a shorter list.
                        e.printStackTrace();
                        Log.d("PlublishActivity.java", "Error get Bitmap:" + e.getMessage());
                    }
                }
                return compressedFiles;
            }

            @Override
            protected void onPostExecute(List<MediaFile> compressedFiles) {
                Log.d("PlublishActivity.java", "onPostExecute:" + compressedFiles.size());
                // All or nothing: if 3 photos were given and 1 failed, 2 ≠ 3, so nothing is
                // uploaded and the dialog closes with a failure toast.
                if (compressedFiles.size() == files.size()) {
                    requestUploadToken(compressedFiles);
                } else {
                    dismissLoading();
                    showToast("照片压缩失败！");
                }
            }
        }.execute();
    }

    /**
     * After compression every non-GIF path is one this screen wrote, a "_new.jpg" copy or the
     * transcoded video, so removing them only clears temporary output.
     */
    private void deleteTempFiles(List<MediaFile> compressedFiles) {
        for (MediaFile compressedFile : compressedFiles) {
            if (!compressedFile.uri.endsWith(".gif")) {
                new File(compressedFile.uri).delete();
            }
        }
    }

    /**
     * Each item is built from the local path, passed for both path arguments, and the file size.
     * The items keep the same order as files, which publishTopic relies on to pair them.
     */
    private void uploadFiles(final List<MediaFile> files, final String token) {
        final List<UploadItem2> uploadItems = new ArrayList<>();
        for (MediaFile file : files) {
            uploadItems.add(UploadItem2.create(file.uri, file.uri, file.size));
        }
        MediaUploader.upload(token, uploadItems, new MediaUploader.UploadListener() {
            // The upload stage reports success by setting this flag. publishTopic then owns the
            // dialog, so onFinished only dismisses it when the upload did not succeed.
            boolean succeeded = false;

            @Override
            public void onStart() {
                showLoading(" 正在上传文件");
            }

            @Override
            public void onItemUploaded(UploadItem2 item) {
                Log.d("PlublishActivity.java", "doUploadFiles, onProgress:" + item);
            }

            @Override
            public void onCancel() {
                Log.d("PlublishActivity.java", "doUploadFiles, onCanceled");
            }

            @Override
            public void onSuccess() {
                succeeded = true;
                Log.d("PlublishActivity.java", "doUploadFiles, onSuccesd");
                publishTopic(uploadItems, files);
            }

            // A failed item only produces a toast; closing the dialog is left to onFinished.
            @Override
            public void onItemFailed(UploadItem2 item) {
                Log.d("PlublishActivity.java", "doUploadFiles, onError:" + item);
                showToast("上传失败！");
            }

            @Override
            public void onFinished() {
                if (!succeeded) {
                    dismissLoading();
                }
            }
        });
    }

    private void publishTopic(final List<UploadItem2> uploadItems, final List<MediaFile> files) {
        // Login is checked again because the compression and upload stages run between the click
        // and this call.
        if (!SnsUtils.isLoggedIn()) {
            showToast("发布失败，请先登录！");
            dismissLoading();
            return;
        }
        // The trimmed text is sent as both the title and the comment.
        String comment = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            comment = "";
        }
        Request.AddTopic request = new Request.AddTopic();
        request.categoryId = 1L;
        request.mediaType = isVideo ? "VIDEO" : "PICTURE";
        request.comment = comment;
        request.title = comment;
        // The location fields are filled only when the switch is still on and a fix has arrived.
        if (locationSwitch.isChecked() && location != null) {
            request.location = location.addr_city_district;
            request.latitude = location.lat;
            request.longitude = location.lng;
        }
        request.userToken = SnsUtils.getUserToken2();
        request.userNickName = SnsUtils.getUserNickName2();
        request.multiMediaInfos = new ArrayList<>();
        // A video sends one media info with its duration. Photos send one entry per upload item,
        // paired by index with files, with duration 0, so the two lists must stay the same length
        // and order.
        if (isVideo) {
            MediaFile file = files.get(0);
            UploadItem2 uploadItem = uploadItems.get(0);
            request.multiMediaInfos.add(Request.MediaInfo.create(uploadItem.remotePath, uploadItem.size, file.width, file.height, file.duration));
        } else {
            int size = uploadItems.size();
            for (int i = 0; i < size; i++) {
                MediaFile file = files.get(i);
                UploadItem2 uploadItem = uploadItems.get(i);
                request.multiMediaInfos.add(Request.MediaInfo.create(uploadItem.remotePath, uploadItem.size, file.width, file.height, 0));
            }
        }
        // onFinish always closes the dialog, and the screen closes only after a successful
        // publish.
        CommunityApi.getInstance().addTopic(request, new ApiCallback2<Response>() {
            boolean published = false;

            @Override
            public void onStart() {
                showLoading("正在发布...");
            }

            @Override
            public void onSuccess(Response data, boolean fromCache) {
                // On success the temporary files are deleted, notifications are enabled, and a
                // local broadcast with action "action_local_topic_publish_succ" tells listeners in
                // this app that a topic was added.
                published = true;
                showToast("发布成功");
                SnsUtils.enableNotifyMe(activity);
                deleteTempFiles(files);
                Intent intent = new Intent("action_local_topic_publish_succ");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }

            @Override
            public void onError(Response response) {
                // The server's returnErrCode is appended to the failure message.
                ErrorHandler.showError(activity, response, "发布失败:" + response.returnErrCode);
            }

            @Override
            public void onFinish() {
                dismissLoading();
                if (published) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing stops the retry loop in onLocationGet.
        if (locationManager != null) {
            locationManager.release();
        }
    }

    private void showLoading(final String msg) {
        // Posted to the UI thread because callers include upload and ffmpeg callbacks. Nothing is
        // shown while the activity is finishing, and the single dialog is reused with the new
        // text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (loadingDialog == null) {
                        loadingDialog = new TimaLoadingDialog(PublishActivity.this, msg);
                    } else {
                        loadingDialog.setMsg(msg);
                    }
                    loadingDialog.show();
                }
            }
        });
    }

    private void dismissLoading() {
        // Dismisses only a dialog that exists and is showing, and skips this while finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 点击返回
     *
     * @param view 返回按钮
     */
    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation: the negative button discards the draft and finishes,
        // and the positive button closes the dialog and keeps editing.
        final TimaMsgDialog dialog = new TimaMsgDialog.Builder(activity)
                .setMsg("退出将丢失正在编辑的内容，是否继续？")
                .setNegativeButton("不发布了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Not cancelable, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showToast(String msg) {
        // Any toast still showing is cancelled first, so an empty message just clears the current
        // toast.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (!TextUtils.isEmpty(msg)) {
            toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onLocationGet(LocationEntity loc) {
        // A null fix triggers another request unless the screen is finishing, so requests repeat
        // until a fix arrives; the row text shows the city and district string.
        if (loc != null) {
            this.location = loc;
            locationText.setText(loc.addr_city_district);
        } else {
            if (!isFinishing()) {
                locationManager.getLocation(this);
            }
        }
    }

    private void initPaths() {
        // Both values are needed only for video transcoding but are built for every screen that
        // opens.
        waterMarkPath = buildWaterMarkPath();
        userAgent = buildUserAgent();
    }

    private String buildWaterMarkPath() {
        // The asset is copied into the cache directory only if no copy exists yet; a failed copy
        // makes the method return null.
        String waterMarkPath = getCacheDir().getAbsolutePath() + File.separator + "water_mark.png";
        boolean buildWaterMarkSuccess = true;
        if (!new File(waterMarkPath).exists()) {
            if (!SnsUtils.copyAsset(activity, "water_mark.png", waterMarkPath)) {
                buildWaterMarkSuccess = false;
            }
        }
        return buildWaterMarkSuccess ? waterMarkPath : null;
    }

    private String buildUserAgent() {
        String ua;
        try {
            // Manufacturer and model are URL-encoded, so a model named "Model X" is written as
            // "Model+X". The API level is appended as a number.
            ua = "SampleApp Android("
                    + "VERSION:+" + "4.2.210425.1" + " "
                    + "MANUFACTURER:" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8") + " "
                    + "MODEL:" + URLEncoder.encode(Build.MODEL, "UTF-8") + " "
                    + "API:" + Build.VERSION.SDK_INT
                    + ")";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // The fallback string leaves out manufacturer and model.
            ua = "SampleApp Android(VERSION:+" +
                    "4.2.210425.1" +
                    " API:" +
                    Build.VERSION.SDK_INT +
                    ")";
        }
        return ua;
    }

    private void transcodeVideo(final CompressCallback callback) {
        // Only the first media file is transcoded, matching the single preview in setupVideo.
        String videoUri = mediaFiles.get(0).uri;
        // Every run writes to the same cache file; the "-y" flag in runFfmpeg overwrites the
        // previous output, and the parent directory is created first.
        final String outPath = getCacheDir().getAbsolutePath() + File.separator + "share/temp_cache.mp4";
        new File(outPath).getParentFile().mkdirs();
        // Only onSuccess and onFailure reach the callback: success passes the output path, failure
        // passes null.
        runFfmpeg(videoUri, outPath, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                Log.d("PlublishActivity.java", "SUCCESS with output : " + message);
                callback.onCompressed(true, outPath);
            }

            @Override
            public void onProgress(String message) {
                Log.d("PlublishActivity.java", "onProgress ffmpeg:" + message);
            }

            @Override
            public void onFailure(String message) {
                Log.d("PlublishActivity.java", "SUCCESS with output : " + message);
                callback.onCompressed(false, null);
            }

            @Override
            public void onStart() {
                Log.d("PlublishActivity.java", "onStart");
            }

            @Override
            public void onFinish() {
                Log.d("PlublishActivity.java", "onFinish");
            }
        });
    }

    private void runFfmpeg(String in, String out, ExecuteBinaryResponseHandler responseHandler) {
        // The value named scaledWidth caps the output height: scale sets height to min(ih, 480)
        // and width to an even number derived from the aspect ratio. A 1920×1080 source becomes
        // 852×480, since 480 × 1.777… / 2 = 426.6, truncated to 426, times 2.
        int scaledWidth = 480;
        int space = 10;
        // Appended to the bottom drawbox, this fills from 93% of the height to the frame's end
        // with solid black. The second drawbox fills the top 7%, so at 480 rows about the top 33
        // rows and the rows from about 446 down are covered.
        String watermarkScale = ":w=iw:h=ih:color=black@1:t=fill";
        // 缩放视频，上下加黑边，并在右下角叠加水印
        String[] cmds = {"-i", in, "-i", waterMarkPath,
                "-filter_complex",
                String.format("[0:v]scale='trunc(oh*a/2)*2:min(ih,%1$d)'," +
                        "fps=30," +
                        "drawbox=x=0:y='(min(ih,%1$d)*0.93)'" + watermarkScale + "," +
                        "drawbox=x=0:y=0:w=iw:h='(min(ih,%1$d)*0.07)':color=black@1:t=fill" + "[bg];" +
                        "[bg][1:v]overlay=main_w-overlay_w-%2$d:y=main_h-overlay_h-%2$d", scaledWidth, space),
                "-c:v", "libx264",
                "-maxrate", "2048k", "-bufsize", "4096k",
                "-ar", "22050", "-ac", "1", "-b:a", "64k",
                "-metadata", String.format(Locale.US, "comment=%s", userAgent),
                out, "-y",
        };
        // The command also sets 30 fps, H.264 with a 2048k max rate and 4096k buffer, mono 22050
        // Hz audio at 64k, the user agent as the metadata comment, and the watermark overlaid 10
        // px from the bottom-right corner.
        FFMpegKit.execute(cmds, responseHandler);
    }

    /**
     * Receives true with the output path after a successful transcode, or false with null after a
     * failure.
     */
    interface CompressCallback {
        void onCompressed(boolean success, String outputPath);
    }

}
