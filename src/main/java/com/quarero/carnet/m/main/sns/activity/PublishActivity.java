/*
 * Builds and publishes a post from the photos or the single video handed in by the intent, with an
 * optional comment and location. onCreate reads the media and finishes at once if there is none.
 * Otherwise it shows an editable photo grid or a looping video preview, and starts a location
 * lookup if permission is already held. clickPublish runs a chain: photos are first watermarked
 * and recompressed in a background task, then both kinds go through fetchUploadToken, uploadFiles
 * and publishTopic. mediaFiles and the grid's child views are kept in step by add and delete. One
 * loadingDialog is carried across the chain, and each step's success flag decides whether it stays
 * open.
 */
package com.quarero.carnet.m.main.sns.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.google.android.flexbox.FlexboxLayout;
import com.quarero.permission.PermissionHelper;
import com.quarero.carnet.widget.ConfirmDialog;
import com.quarero.carnet.ijkplayer.IjkVideoView;
import com.quarero.carnet.m.common.widget.dialog.LoadingDialog;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.ApiErrorHandler;
import com.quarero.carnet.m.main.util.LoginChecker;
import com.quarero.carnet.m.main.sns.dao.api.ApiCallback;
import com.quarero.carnet.m.main.sns.dao.api.ApiClient;
import com.quarero.carnet.m.main.sns.dao.api.bean.Request;
import com.quarero.carnet.m.main.sns.dao.api.bean.Response;
import com.quarero.carnet.m.main.sns.dao.upload.FileUploader;
import com.quarero.carnet.m.main.sns.dao.upload.model.UploadItem;
import com.quarero.carnet.m.main.sns.entity.MediaFile;
import com.quarero.carnet.statistics.ActionEvent;
import com.quarero.carnet.statistics.ActionMonitor;
import com.quarero.timastar.transfer.UserInfoManager;

import location.client.core.LocationManager;
import location.client.core.model.LocationInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 发表状态
 */
public class PublishActivity extends Activity implements LocationManager.LocationListener{
    private static final String TAG = "PlublishActivity.java";

    private EditText commentEdit;
    private TextView locationText;
    /**
     * Holds one preview view per photo plus the add button. refreshAddButton compares its child
     * count with 9.
     */
    private FlexboxLayout photoViewer;

    private IjkVideoView videoView;
    private View videoLayout;
    private ProgressBar videoProgress;
    private Switch locationSwitch;
    private View locationLine;
    /**
     * 地点信息
     */
    private LocationInfo locationInfo;
    /**
     * Both listeners are shared by every preview item, and each finds its own item through the
     * view tags set in addPhotoView.
     */
    private View.OnClickListener previewClickListener;
    private View.OnClickListener deleteClickListener;
    /**
     * 是否是视频
     */
    private boolean isVideo;
    /**
     * 所要发布的媒体文件
     */
    private ArrayList<MediaFile> mediaFiles;
    private LayoutInflater inflater;
    /**
     * 视频是否准备好，用于发布
     */
    private boolean videoPrepared;
    /**
     * The same object as this, set first in onCreate so the anonymous listeners can use it as a
     * Context.
     */
    private Activity activity;
    /**
     * 添加按钮
     */
    private View addPhotoView;
    /**
     * 显示进度条
     */
    private LoadingDialog loadingDialog;
    /**
     * 布局时的照片宽度
     */
    private int photoWidth;
    /**
     * 用于刷新进度
     */
    private Handler progressHandler;
    /**
     * 页面是否被暂停
     */
    private boolean paused;
    /**
     * 视频总时长
     */
    private int videoDuration;
    /**
     * 提示框
     */
    private Toast toast;
    /**
     * 定位管理器
     */
    private LocationManager locationManager;

    /**
     * 读取所有媒体文件
     */
    @SuppressWarnings("unchecked")
    private ArrayList<MediaFile> readMediaFiles() {
        ArrayList<MediaFile> files = new ArrayList<>();
        Intent intent = getIntent();
        // Sets isVideo as a side effect, so every later step that branches on it depends on this
        // running first in onCreate.
        isVideo = intent.getBooleanExtra("is_video", false);
        String path = intent.getStringExtra("DIRECT_SHARE_IMAGE");
        // A direct share path takes precedence over the files list. If that file does not exist,
        // the list comes back empty and onCreate finishes.
        if (path != null) {
            File f = new File(path);
            if (f.exists()) {
                MediaFile mf = new MediaFile();
                mf.uri = f.getAbsolutePath();
                mf.size = f.length();
                mf.time = f.lastModified();
                files.add(mf);
            }
        } else {
            // This can be null when the extra is absent, and onCreate checks for both null and
            // empty.
            files = intent.getParcelableArrayListExtra("files");
        }
        return files;
    }

    /**
     * 显示加载框
     */
    private void showLoading(String msg) {
        // A dialog that is already showing is reused and only its text changes, so the compress,
        // token, upload and publish steps appear as one dialog moving through messages.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(activity, msg, false);
            loadingDialog.show();
        } else {
            loadingDialog.setMessage(msg);
        }
    }

    /**
     * 获取上传文件用的Token
     *
     * @param mediaFiles 需要上传的文件列表
     */
    private void fetchUploadToken(final List<MediaFile> mediaFiles) {
        // Both the photo and the video paths enter the chain here. Photos arrive as the compressed
        // copies from compressPhotos, and video arrives as the original list.
        ApiClient.getInstance().getUploadToken(UserInfoManager.getInstance().getUserToken(), "COMMUNITY",
                new ApiCallback<Response.UploadToken>() {
                    // Set once the upload is handed off, so onFinish leaves the dialog open for
                    // uploadFiles instead of dismissing it.
                    boolean success = false;

                    @Override
                    public void onStart() {
                        showLoading("处理中，请稍候...");
                    }

                    @Override
                    public void onSuccess(Response.UploadToken response, boolean fromCache) {
                        String token = response.uploadToken;
                        Log.d(TAG, "UploadToekn is:" + token);
                        // An empty token ends the chain here. success stays false and onFinish
                        // closes the dialog.
                        if (TextUtils.isEmpty(token)) {
                            showToast("发布帖子失败:Token无效，请稍候再试！");
                        } else {
                            success = true;
                            uploadFiles(mediaFiles, token);
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        ApiErrorHandler.handle(activity, response, "发布失败!");
                    }

                    @Override
                    public void onFinish() {
                        if (!success) {
                            dismissLoading();
                        }
                    }
                });
    }

    /**
     * 上传文件
     */
    private void uploadFiles(final List<MediaFile> mediaFiles, String token) {
        //要上传的文件列表
        final List<UploadItem> uploadFiles = new ArrayList<>();
        // One UploadItem per MediaFile, in the same order. publishTopic later pairs the two lists
        // by index.
        for (MediaFile mf : mediaFiles) {
            uploadFiles.add(UploadItem.create(mf.uri, mf.uri, mf.size));
        }
        FileUploader.upload(token, uploadFiles, new FileUploader.UploadListener() {
            // Has the same role as in fetchUploadToken: it is true only after the upload succeeds,
            // which keeps the dialog open for publishTopic.
            boolean success = false;

            @Override
            public void onStart() {
                showLoading(" 正在上传文件");
            }

            @Override
            public void onProgress(UploadItem item) {
                Log.d(TAG, "doUploadFiles, onProgress:" + item);
            }

            @Override
            public void onCanceled() {
                Log.d(TAG, "doUploadFiles, onCanceled");
            }

            @Override
            public void onError(UploadItem item) {
                Log.d(TAG, "doUploadFiles, onError:" + item);
                showToast("上传失败！");
            }

            @Override
            public void onSuccess() {
                success = true;
                Log.d(TAG, "doUploadFiles, onSuccesd");
                // For photos, this list holds the _new.jpg copies made by compressPhotos, so only
                // those copies are removed. For video, it is the field list, and that file is kept
                // until publishing succeeds.
                if (!isVideo) {
                    deleteFiles(mediaFiles);
                }
                publishTopic(uploadFiles, mediaFiles);
            }

            @Override
            public void onFinish() {
                if (!success) {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * 发布状态请求
     *
     * @param uploadFiles 上传的文件
     * @param mediaFiles  媒体文件
     */
    private void publishTopic(List<UploadItem> uploadFiles, List<MediaFile> mediaFiles) {
        if (!LoginChecker.isLoggedIn(this)) {
            showToast("发布失败，请先登录！");
        } else {
            String comment = commentEdit.getText().toString().trim();
            // A blank comment falls back to the hint text, and the same text fills both the
            // comment and the title.
            if (TextUtils.isEmpty(comment)) {
                comment = commentEdit.getHint().toString();
            }
            Request.AddTopic request = new Request.AddTopic();
            request.categoryId = 1; //分区
            request.mediaType = isVideo ? "VIDEO" : "PICTURE";
            request.comment = comment;
            request.title = comment;
            // If the switch is on but no location has arrived yet, only a toast shows, and the
            // request still goes out without location fields.
            if (locationSwitch.isChecked()) {
                if (locationInfo != null) {
                    request.location = locationInfo.address;
                    request.latitude = locationInfo.latitude;
                    request.longitude = locationInfo.longitude;
                } else {
                    showToast("正在获取位置信息，请稍后...");
                }
            }
            request.userToken = UserInfoManager.getInstance().getUserToken();
            request.userNickName = UserInfoManager.getInstance().getNickName();
            request.multiMediaInfos = new ArrayList<>();
            // Video sends only its first file, with its duration. Photos send one entry per upload
            // with duration 0, and index i matches because uploadFiles was built from mediaFiles
            // in order.
            if (isVideo) {
                MediaFile mf = mediaFiles.get(0);
                UploadItem item = uploadFiles.get(0);
                request.multiMediaInfos.add(Request.MediaInfo.create(item.url, item.key, mf.width, mf.height, mf
                        .duration));
            } else {
                int i = 0, l = uploadFiles.size();
                for (; i < l; i++) {
                    MediaFile mf = mediaFiles.get(i);
                    UploadItem item = uploadFiles.get(i);
                    request.multiMediaInfos.add(Request.MediaInfo.create(item.url, item.key, mf.width, mf.height,
                            0));
                }
            }
            ApiClient.getInstance().addTopic(request, new ApiCallback<Response>() {
                @Override
                public void onStart() {
                    showLoading("正在发布...");
                }

                @Override
                public void onError(Response response) {
                    ApiErrorHandler.handle(activity, response, "发布失败:" + response.returnErrCode);
                }

                @Override
                public void onSuccess(Response response, boolean fromCache) {
                    showToast("发布成功");
                    LoginChecker.refreshLogin(activity);
                    //清除截图、视频
                    String fileUri = PublishActivity.this.mediaFiles.get(0).uri;
                    FileUtils.deleteDir(fileUri);
                    if (isVideo) {
                        deleteFiles(PublishActivity.this.mediaFiles);
                    }
                    finish();
                }

                @Override
                public void onFinish() {
                    // Closes the dialog that was kept open across the earlier steps, whether the
                    // request succeeded or failed.
                    dismissLoading();
                }
            });
        }
    }

    @Override
    public void onLocationChanged(LocationInfo locationInfo) {
        if (locationInfo != null) {
            this.locationInfo = locationInfo;
            locationText.setText(locationInfo.address);
        } else {
            // A null result restarts the manager, so lookups repeat until an address arrives or
            // the screen is finishing.
            if (!isFinishing()) {
                locationManager.start(this);
            }
        }
    }

    /**
     * 请求位置信息
     */
    private void requestLocation(boolean show) {
        // The flag only controls the toast; the lookup starts either way.
        if (show) {
            showToast("正在获取位置信息");
        }
        locationManager.start(this);
    }

    /**
     * 设置视频播放
     */
    private void setupVideo() {
        videoLayout.setVisibility(View.VISIBLE);
        photoViewer.setVisibility(View.GONE);

        videoView.setAudio(true);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Consuming ACTION_DOWN lets the matching ACTION_UP reach this listener, where
                    // a tap toggles between play and pause.
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        } else {
                            videoView.start();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        MediaFile mf = mediaFiles.get(0);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Looping keeps the preview running. The stored duration feeds the progress
                // handler, and videoPrepared lets clickPublish proceed.
                iMediaPlayer.setLooping(true);
                videoDuration = (int) iMediaPlayer.getDuration();
                videoPrepared = true;
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Cleared so that clickPublish refuses to publish a video that failed to play.
                videoPrepared = false;
                showToast("视频预览错误！");
                return true;
            }
        });
        videoView.setVideoPath(mf.uri);
        videoView.start();
    }

    /**
     * 显示提示消息
     */
    private void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (!TextUtils.isEmpty(msg)) {
            toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 压缩待上传的照片，加水印
     */
    private void compressPhotos(final List<MediaFile> mediaFiles) {
        Bitmap watermark = null;
        try {
            // If the asset cannot be read, waterMark stays null, both sizes are 0, and photos are
            // compressed without a mark.
            watermark = BitmapFactory.decodeStream(getAssets().open("water_mark.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Bitmap waterMark = watermark;
        final int markWidth;
        final int markHeight;
        if (waterMark != null) {
            markWidth = waterMark.getWidth();
            markHeight = waterMark.getHeight();
        } else {
            markWidth = markHeight = 0;
        }
        // doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it,
        // so the dialog and toast calls stay in those two.
        new AsyncTask<Void, Void, List<MediaFile>>() {
            @Override
            protected void onPreExecute() {
                showLoading("照片压缩中，请稍候...");
            }

            @Override
            protected List<MediaFile> doInBackground(Void... params) {
                List<MediaFile> fileList = new ArrayList<>();
                for (MediaFile mf : mediaFiles) {
                    try {
                        // get() waits for the decoded bitmap, which is why this sits in
                        // doInBackground. A failure for one photo is caught below and simply
                        // leaves that photo out of fileList.
                        Bitmap b = (Bitmap) Glide.with(activity)
                                .load(mf.uri).j().format(DecodeFormat.PREFER_ARGB_8888).b().a(1024, 1024).c(-1, -1)
                                .get();
                        if (b != null) {
                            int w, h;
                            w = b.getWidth();
                            h = b.getHeight();
                            Log.d(TAG, "onResourceReady:w" + b.getWidth() + ", h:" + b.getHeight());
                            if (waterMark != null) {
                                //添加水印
                                int offsetX = w - markWidth - 10;
                                int offsetY = h - markHeight - 10;
                                if (offsetX > 0 && offsetY > 0) {
                                    Canvas canvas = new Canvas(b);
                                    canvas.drawBitmap(waterMark, offsetX, offsetY, null);
                                }
                            }
                            try {
                                //压缩照片
                                Log.d(TAG, "Before compress");
                                // The copy is written beside the original with _new.jpg appended,
                                // so a.jpg becomes a.jpg_new.jpg, as a JPEG at quality 90.
                                String filePath = mf.uri + "_new.jpg";
                                if (b.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(mf.uri + "_new" +
                                        ".jpg"))) {
                                    //替换Uri
                                    File f = new File(filePath);
                                    // Only a file that exists after writing is added. It carries
                                    // the bitmap's width and height and the new file's length.
                                    if (f.exists()) {
                                        fileList.add(mf.copy(filePath, w, h, f.length()));
                                    }
                                    Log.d(TAG, "After compress:" + filePath);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "Error get Bitmap:" + e.getMessage());
                    }
                }
                return fileList;
            }

            @Override
            protected void onPostExecute(List<MediaFile> compressedFiles) {
                //压缩完成，获取Token后上传文件
                Log.d(TAG, "onPostExecute:" + compressedFiles.size());
                // Every photo must succeed: with 4 picked and 3 compressed the sizes differ and
                // nothing is uploaded. On success the dialog stays open for the token step.
                if (compressedFiles.size() == mediaFiles.size()) {
                    fetchUploadToken(compressedFiles);
                } else {
                    dismissLoading();
                    showToast("照片压缩失败！");
                }
            }
        }.execute();
    }

    /**
     * 显示媒体列表
     */
    @SuppressLint("InflateParams")
    private void showPhotoGrid() {
        photoViewer.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.GONE);

        // Inflated once here and kept detached until refreshAddButton places it at the end of the
        // grid.
        addPhotoView = inflater.inflate(R.layout.publish_photo_add_item, null, false);
        addPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker may add only the remaining slots, for example 9 - 3 = 6. Request code
                // 100 is matched in onActivityResult.
                MediaPickerActivity.startForResult(activity, 9 - mediaFiles.size(), 100);
            }
        });
        for (MediaFile mf : mediaFiles) {
            addPhotoView(mf);
        }
        refreshAddButton();
    }

    /**
     * 删除文件
     */
    private void deleteFiles(List<MediaFile> mediaFiles) {
        for (MediaFile mf : mediaFiles) {
            File file = new File(mf.uri);
            file.delete();
        }
    }

    /**
     * 显示地点信息
     */
    private void showLocationViews() {
        locationLine.setVisibility(View.VISIBLE);
        locationText.setVisibility(View.VISIBLE);
        // Checking the switch here keeps it in step with the views, since clickPublish and
        // publishTopic read only the switch.
        locationSwitch.setChecked(true);
    }

    /**
     * 隐藏地点信息
     */
    private void hideLocationViews() {
        locationLine.setVisibility(View.GONE);
        locationText.setVisibility(View.GONE);
        locationSwitch.setChecked(false);
    }

    /**
     * 照片少于9张时在末尾显示添加按钮
     */
    private void refreshAddButton() {
        // The add button is taken out and then put back last. With 8 photos the count is 8 and the
        // button returns; with 9 it stays off.
        photoViewer.removeView(addPhotoView);
        if (photoViewer.getChildCount() < 9) {
            GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
            layout.width = photoWidth;
            layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            addPhotoView.setPadding(10, 10, 10, 10);
            photoViewer.addView(addPhotoView, layout);
        }
    }

    private void initClickListeners() {
        previewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object data = v.getTag();
                if (data instanceof MediaFile) {
                    MediaFile mediaFile = (MediaFile) data;
                    // The tag is the MediaFile set in addPhotoView. indexOf finds its position in
                    // mediaFiles, and ShowPhotoActivity opens at that position.
                    int index = mediaFiles.indexOf(mediaFile);
                    ShowPhotoActivity.start(activity, mediaFiles, index);
                }
            }
        };
        deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button's tag is the whole preview item, so removePhoto can drop both
                // its MediaFile and its view. refreshAddButton then brings the add button back
                // when there are fewer than 9 photos.
                removePhoto((View) v.getTag());
                refreshAddButton();
            }
        };
    }

    /**
     * 关闭加载框
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so that the next showLoading builds a fresh dialog.
            loadingDialog = null;
        }
    }

    public void clickBack(View v) {
        // Routed through onBackPressed so the back arrow also asks for confirmation.
        onBackPressed();
    }

    public void clickPublish(View view) {
        // Recorded on every tap, before any of the checks below.
        ActionMonitor.getInstance().recordActionMonitorMain(ActionEvent.VIDEO_COMMUNITY_RELEASED_SUCCESS);
        if (!LoginChecker.isLoggedIn(this)) {
            showToast("请先登录!");
            startActivity(new Intent(this, LoginSnsActivity.class));
        } else if (locationSwitch.isChecked() && locationInfo == null) {
            showToast("正在获取位置信息，请稍后...");
        } else {
            if (isVideo) {
                if (videoPrepared) {
                    // The preview is paused before the upload chain starts. Videos are uploaded as
                    // they are, while photos go through compressPhotos first.
                    videoView.pause();
                    fetchUploadToken(mediaFiles);
                } else {
                    showToast("视频文件错误，无法发布！");
                }
            } else {
                // The list can be empty here after every photo has been deleted from the grid.
                if (mediaFiles.size() == 0) {
                    showToast("请添加照片!");
                } else {
                    compressPhotos(mediaFiles);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes from the add button. A canceled picker returns no OK result and
        // changes nothing.
        if (100 == requestCode && resultCode == RESULT_OK) {
            ArrayList<MediaFile> medias = data.getParcelableArrayListExtra("files");
            for (MediaFile mf : medias) {
                // Views are added before the list grows, and refreshAddButton afterwards re-checks
                // the limit of 9.
                addPhotoView(mf);
            }
            mediaFiles.addAll(medias);
            refreshAddButton();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the first button, which calls super, leaves the screen; the second button just
        // closes the dialog.
        new ConfirmDialog(activity).setContent("提示", "退出将丢失正在编辑的内容，是否继续？", "不发布了",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PublishActivity.super.onBackPressed();
                    }
                }, "继续编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Read before setContentView, so a screen with no media finishes without inflating its
        // layout.
        mediaFiles = readMediaFiles();
        if (mediaFiles == null || mediaFiles.size() == 0) {
            showToast("无有效的媒体文件");
            finish();
        } else {
            locationManager = new LocationManager(activity);
            inflater = LayoutInflater.from(activity);
            initClickListeners();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Each photo cell is a quarter of the screen width, for example 270 px on a 1080 px
            // display.
            photoWidth = metrics.widthPixels / 4;
            setContentView(R.layout.activity_publish_sns);
            //评论字数统计
            final TextView commentCountView = (TextView) findViewById(R.id.publish_comment_count);
            commentEdit = (EditText) findViewById(R.id.publish_comment);
            commentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows the current length against 100, for example 12/100.
                    commentCountView.setText(s.length() + "/100");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            //位置信息
            locationSwitch = (Switch) findViewById(R.id.publish_location_switch);
            locationSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locationSwitch.isChecked()) {
                        // A true result starts the location lookup at once. Otherwise the answer
                        // arrives in onRequestPermissionsResult.
                        if (PermissionHelper.requestPermissions(activity, 100, new String[]{Manifest.permission
                                .ACCESS_FINE_LOCATION})) {
                            requestLocation(true);
                        }
                    }
                }
            });
            locationText = (TextView) findViewById(R.id.publish_location_text);
            locationLine = findViewById(R.id.publish_location_line);
            photoViewer = (FlexboxLayout) findViewById(R.id.publish_photo_viewer);
            videoLayout = findViewById(R.id.publish_video_layout);
            videoView = (IjkVideoView) findViewById(R.id.publish_video_view);
            videoProgress = (ProgressBar) findViewById(R.id.video_progress);
            progressHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            //更新进度
                            if (videoDuration != 0) {
                                int pos = videoView.getCurrentPosition();
                                videoProgress.setProgress(pos * 100 / videoDuration);
                            }
                            // Reposts itself every 200 ms until onPause sets paused and removes
                            // the pending message; onResume starts it again.
                            if (!paused) {
                                progressHandler.sendEmptyMessageDelayed(0, 200);
                            }
                            break;
                    }
                    return true;
                }
            });
            if (isVideo) {
                setupVideo();
            } else {
                showPhotoGrid();
            }
            // If permission is already granted, the location is fetched quietly and shown.
            // Otherwise the views are hidden and the switch is unchecked until the user turns it
            // on.
            if (PermissionHelper.hasPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                requestLocation(false);
                showLocationViews();
            } else {
                hideLocationViews();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early for lack of media.
        if (locationManager != null) {
            locationManager.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the progress loop from reposting, and removeMessages drops the message already
        // queued.
        paused = true;
        if (isVideo) {
            progressHandler.removeMessages(0);
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleResult(requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback
                () {
            @Override
            public void onResult(int requestCode, List<String> permanentDenidedPermissions, boolean denied) {
                // A denial hides the location views and unchecks the switch, so publishing no
                // longer waits for a location.
                if (denied) {
                    showToast("未获取位置权限");
                    hideLocationViews();
                } else {
                    requestLocation(true);
                    showLocationViews();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the progress loop stopped in onPause. In photo mode no message is ever sent to
        // the handler.
        paused = false;
        if (isVideo) {
            progressHandler.sendEmptyMessage(0);
        }
    }

    public void addPhotoView(MediaFile data) {
        View v = inflater.inflate(R.layout.publish_photo_preview_item, null, false);
        v.setTag(data);
        v.setOnClickListener(previewClickListener);
        ImageView preview = (ImageView) v.findViewById(R.id.sns_photo_preview);
        Glide.with(activity).load(data.uri).into(preview);
        ImageButton delete = (ImageButton) v.findViewById(R.id.sns_photo_delete);
        delete.setTag(v);
        delete.setOnClickListener(deleteClickListener);
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        layout.bottomMargin = 5;
        layout.topMargin = 5;
        layout.rightMargin = 5;
        layout.leftMargin = 5;
        layout.width = photoWidth;
        layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setPadding(10, 10, 10, 10);
        int count = photoViewer.getChildCount();
        // Index count - 1 places the new item before the last child, which is the add button once
        // refreshAddButton has run, so the button stays at the end.
        photoViewer.addView(v, count - 1, layout);
    }

    public void removePhoto(View v) {
        Object obj = v.getTag();
        if (obj instanceof MediaFile) {
            // The tag is the same MediaFile object held in the list, so remove finds it and
            // mediaFiles stays in step with the grid.
            mediaFiles.remove(obj);
        }
        photoViewer.removeView(v);
    }
}
