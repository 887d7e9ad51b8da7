/*
 * Plays one clip at a time from a list handed over through HotStatus, from either phone storage or
 * a connected DVR, and offers menu actions on the clip being shown. onCreate reads the list and
 * start position and resolves playUrl, then initPlayer builds the TimaPlayer and calls
 * playCurrent. The next and previous buttons move position; getCurrentMediaItem clamps it and sets
 * currentItem and playUrl again, and playCurrent restarts playback, applies the speed and reloads
 * location trace data on a worker thread. Menu actions edit, save, share, remux with FFmpeg,
 * download or delete the current clip, with results coming back through callbacks. The caller gets
 * needRefresh and the last clip name when the screen finishes.
 */
package com.quarero.app.common.dr.medialist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.XXPermissions;
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.medialist.module.ListPopupAdapter;
import com.quarero.app.common.dr.medialist.module.ListPopupItem;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaProgressDialog;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.CommonAdUtils;
import com.quarero.carnet.util.VideoUtil;
import com.quarero.carnet.util.permission.PermissionInterceptor;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.config.HotStatus;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.dao.Cancelable;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.medialist.map.Poi;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.PausedByHomeKit;
import com.quarero.lib.dr.res.utils.VisibilityKit;
import com.quarero.lib.ffmpeg.ExecuteBinaryResponseHandler;
import com.quarero.lib.ffmpeg.FFMpegKit;
import com.quarero.lib.ijkplayer.PlayerActionListener;
import com.quarero.lib.ijkplayer.TimaPlayer;
import com.quarero.lib.litepermissions.XXPermissionsNotice;
import com.quarero.trace.core.TraceDBKit;
import com.quarero.trace.core.TraceLoc;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayVideoActivity extends BaseActivity {

    private static final String TAG = "PlayVideoActivity";
    /**
     * Menu ids: buildPopupItems tags each row with one of these, and the switch in showMorePop
     * dispatches on them, so the values must stay distinct.
     */
    private static final int MENU_EDIT = 0;
    private static final int MENU_SAVE_PHONE = 1;
    private static final int MENU_FRAME = 2;
    private static final int MENU_TO_GIF = 3;
    private static final int MENU_DOWNLOAD = 4;
    private static final int MENU_DELETE = 5;
    private static final int MENU_SHARE = 6;

    /**
     * Delay in milliseconds before onWindowFocusChanged hides the system bar in landscape.
     */
    private static final int SYSTEM_BAR_DELAY = 300;
    /**
     * HotStatus.getPos() value that onCreate treats as "no clip selected"; the screen finishes at
     * once.
     */
    private static final int INVALID_POSITION = -1;
    /**
     * Lower bound that getCurrentMediaItem clamps position to.
     */
    private static final int START_INDEX = 0;
    private static final int ONE_INDEX = 1;
    /**
     * Cache sub-folder that prepareShareDir empties on every start; remux output and share copies
     * are written here.
     */
    private static final String SHARE_DIR = "share";
    /**
     * Request code for the trace map screen, checked in onActivityResult.
     */
    private static final int REQUEST_MAP = 1;
    /**
     * Playback rates indexed by speedIndex, in step with SPEED_LABELS; both arrays must keep the
     * same length and order.
     */
    private static final float SPEEDS[] = new float[]{
            0.5f, 1.0f, 1.25f, 1.5f, 2.0f
    };
    private static final String SPEED_LABELS[] = new String[]{
            "0.5倍速", "1倍速", "1.25倍速", "1.5倍速", "2倍速"
    };
    private TimaPlayer player = null;
    /**
     * True when the clips come from phone storage and false for a DVR. It changes back handling
     * and the delete prompt, and loadTrace skips trace data when it is false.
     */
    private boolean isLocal;
    private View topBar;
    private TextView titleView;
    private boolean controlsVisible = true;
    /**
     * Set after a delete or download so that finishWithResult reports NEED_REFRESH to the caller.
     */
    private boolean needRefresh;
    private View traceNotice;
    private TextView speedView;
    /**
     * Index into SPEEDS. It starts at 1, which is the 1.0 rate, and wraps to 0 after the last
     * entry.
     */
    private int speedIndex = 1;
    private VisibilityKit visibilityKit;
    /**
     * Whether playUrl has an mp4 extension; non-mp4 clips are remuxed before frame view or
     * sharing.
     */
    private boolean isMp4;
    private String mediaDir;
    /**
     * The list shared with HotStatus. Deletes remove entries from it in place, and position
     * indexes into it.
     */
    private List<MediaItem> items;
    private int position;
    private MediaItem currentItem;
    private String playUrl;
    private boolean paused;
    /**
     * Location points matched to the current clip, one list from its start time and one from a
     * window that reaches back before it. Each is null when nothing matched or before loadTrace
     * delivers its result.
     */
    private List<Poi> poisStart;
    private List<Poi> poisStop;
    private Dialog moreDialog;
    /**
     * File name used when saving or sharing: the base name of playUrl with an .mp4 extension.
     */
    private String exportName;
    private Handler handler;
    /**
     * True when playUrl points at a file on the phone; it enables the full menu and the speed
     * control.
     */
    private boolean hasLocalCopy;
    private Activity activity;
    /**
     * Handle of the running download or delete, kept so that onDestroy can cancel it.
     */
    private Cancelable cancelable;
    private TimaMsgDialog msgDialog;
    private MediaConfig mediaConfig;
    /**
     * Set by a rewarded ad. Once it is true, speed changes work without VIP for the rest of this
     * screen's life.
     */
    private boolean speedUnlocked = false;
    public PausedByHomeKit pausedByHome;
    private Toast currentToast;


    /**
     * Chooses the MediaCodec config. It is used when DrHelper forces it, or when playUrl is an
     * existing local file ending in .mp4 or .ts, compared case-insensitively. For example, an
     * existing "/sdcard/a.TS" returns true, while any URL starting with "http" returns false
     * unless forced.
     */
    private boolean shouldUseMediaCodec() {
        if (DrHelper.get().forceMediaCodec()) {
            return true;
        }
        if (!playUrl.startsWith("http") && new File(playUrl).exists()) {
            String playUrlLowerCase = playUrl.toLowerCase();
            return playUrlLowerCase.endsWith(".mp4") || playUrlLowerCase.endsWith(".ts");
        }
        return false;
    }

    /**
     * Dismisses any earlier message dialog first, so that msgDialog only ever tracks one dialog,
     * then shows the message with a single OK button.
     */
    private void showMsg(String msg) {
        dismissMsgDialog();
        msgDialog = new TimaMsgDialog.Builder(this)
                .setMsg(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    private void updateTraceVisibility() {
        // The match mode comes from preferences and defaults to matching from the start when the
        // key is unset.
        boolean matchStart = SPUtils.getInstance().getBoolean("trace_match_start", true);
        // the notice depends on the trace list of the configured match mode
        boolean shouldShow = matchStart ? poisStart != null : poisStop != null;
        // The notice also hides together with the controls, so setControlsVisible calls this after
        // it updates controlsVisible.
        if (shouldShow && controlsVisible) {
            traceNotice.setVisibility(View.VISIBLE);
        } else {
            traceNotice.setVisibility(View.GONE);
        }
    }

    /**
     * The speed control only exists for local copies. Without one, the label is hidden and the
     * player is reset to 1.0, so a rate chosen on a local clip does not carry over to a streamed
     * clip.
     */
    private void updateSpeed() {
        if (hasLocalCopy) {
            speedView.setVisibility(View.VISIBLE);
            speedView.setText(SPEED_LABELS[speedIndex]);
            if (player != null) {
                player.setSpeed(SPEEDS[speedIndex]);
            }
        } else {
            speedView.setVisibility(View.INVISIBLE);
            if (player != null) {
                player.setSpeed(1.0f);
            }
        }
    }

    /**
     * Posts to the UI thread so that the player's panel listener can call it from any thread; the
     * view updates happen there.
     */
    private void setControlsVisible(final boolean isVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controlsVisible = isVisible;
                topBar.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
                updateTraceVisibility();
            }
        });
    }

    /**
     * Starts the GIF screen by class name with the current playUrl, which may be a local path or a
     * remote URL.
     */
    private void openToGif() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.quarero.app.main.sns.activity.VideoToGIFActivity");
        intent.putExtra("VIDEO_URL", playUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Hands the clip and both trace lists to the map screen through HotStatus static state rather
     * than intent extras, and turns off the transition animation. The map's result comes back in
     * onActivityResult under REQUEST_MAP.
     */
    private void openTraceMap(MediaItem item, List<Poi> starts, List<Poi> stops) {
        HotStatus.setSwapItem(item);
        HotStatus.setPois(starts, stops);
        HotStatus.setLocal(true);
        HotStatus.setDelete(true);
        Intent intent = Small.getIntentOfUri("plugin.common.dr/video_map", this.activity);
        intent.putExtra("fromTrace", true);
        startActivityForResult(intent, REQUEST_MAP);
        this.activity.overridePendingTransition(0, 0);
    }

    /**
     * Plays whatever sits at the clamped position after the list changed. If the list is now empty
     * it leaves through onBackPressed, so a deleted last clip closes the screen.
     */
    private void reloadCurrent() {
        MediaItem item = getCurrentMediaItem();
        if (item != null) {
            currentItem = item;
            playCurrent();
        } else {
            onBackPressed();
        }
    }

    /**
     * Frame view needs an mp4. Other formats are first remuxed to the temp file, and the frame
     * screen is opened on that output; mp4 clips open directly.
     */
    private void openFrameView() {
        if (!isMp4) {
            transcodeToMp4(new ProcessCallback() {
                @Override
                public void onResult(boolean success, String outputPath) {
                    if (success) {
                        openVideoScreen(outputPath, false);
                    } else {
                        toast("处理视频异常");
                    }
                }
            });
        } else {
            openVideoScreen(playUrl, false);
        }
    }

    /**
     * Copies the streams of playUrl into an mp4 container with runFfmpeg, showing the loading
     * dialog from onStart to onFinish. The callback gets the temp path on success, or false and
     * null on failure.
     */
    private void transcodeToMp4(final ProcessCallback callback) {
        // The name is fixed, so each run overwrites the last result. The old file is deleted
        // before FFmpeg starts so that a failed run can't leave stale output behind.
        final String temp = getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR + "/temp_cache.mp4";
        FileUtils.deleteQuietly(FileUtils.getFile(temp));
        runFfmpeg(playUrl, temp, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                LogUtils.d(TAG, "SUCCESS with output : " + s);
                callback.onResult(false, null);
            }

            @Override
            public void onProgress(String s) {
                LogUtils.d(TAG, "onProgress ffmpeg:" + s);
            }

            @Override
            public void onStart() {
                LogUtils.d(TAG, "onStart");
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                LogUtils.d(TAG, "onFinish");
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(String regifString) {
                LogUtils.d(TAG, "SUCCESS with output : " + regifString);
                callback.onResult(true, temp);
            }
        });
    }

    /**
     * Receives frames captured by the player and writes them to the gallery on a background thread
     * through saveSnapshot.
     */
    private TimaPlayer.SnapshotListener snapshotListener = new TimaPlayer.SnapshotListener() {

        @Override
        public void onSnapshot(Bitmap bitmap) {
            LogUtils.d(TAG, "width:" + (bitmap != null ? bitmap.getWidth() : "null"));
            saveSnapshot(bitmap);
        }
    };
    /**
     * Handles the player's previous and next buttons by moving position around the list with
     * wrap-around, then replaying.
     */
    private PlayerActionListener actionListener = new PlayerActionListener() {
        // Wraps from the last index to 0. With 3 items, position 2 becomes 0 and position 1
        // becomes 2. getCurrentMediaItem then updates currentItem and playUrl.
        private synchronized MediaItem nextItem() {
            int count = items.size();
            if (position >= count - 1) {
                position = 0;
            } else {
                position++;
            }
            return getCurrentMediaItem();
        }

        // Wraps from 0 to the last index. With 3 items, position 0 becomes 2 and position 2
        // becomes 1.
        private synchronized MediaItem previousItem() {
            int count = items.size();
            if (position <= 0) {
                position = count - 1;
            } else {
                position--;
            }
            return getCurrentMediaItem();
        }

        @Override
        public void onPreviousClicked() {
            if (player != null) {
                // refresh runs before the position moves. playCurrent then plays the playUrl that
                // was resolved during previousItem.
                player.refresh();
                previousItem();
                playCurrent();
            }
        }

        @Override
        public void onNextClicked() {
            if (player != null) {
                player.refresh();
                nextItem();
                playCurrent();
            }
        }
    };
    private boolean cancelled = false;

    /**
     * Looks up stored location points over a window based on the clip's time and duration, and
     * converts each one to an active, non-event Poi. It returns null rather than an empty list,
     * which is what updateTraceVisibility and the map screen check for.
     */
    private List<Poi> parseTrace(MediaItem item, boolean isStart) {
        List<Poi> result = new ArrayList<Poi>();
        long duration = VideoUtil.getVideoDurationSync(item.url);
        LogUtils.d(TAG, "parseTrace, duration:" + duration);
        // A duration of zero or less, for example when it could not be read, skips the lookup, so
        // the result is null.
        if (duration > 0) {
            long end = item.time + duration;
            long start = item.time;
            // The stop window reaches back one duration before the clip. With time 10000 and
            // duration 60000, the start window is 10000 to 70000 and the stop window is -50000 to
            // 70000.
            if (!isStart) {
                start -= duration;
            }
            List<TraceLoc> locs = TraceDBKit.listLoc(start, end, 1000);
            LogUtils.d(TAG, "parseTrace after locs:" + locs.size());
            if (locs.size() > 0) {
                Poi poi;
                for (TraceLoc loc : locs) {
                    poi = new Poi();
                    poi.latitude = (float) loc.lat;
                    poi.longitude = (float) loc.lng;
                    poi.angle = loc.angle;
                    // The stored speed is scaled by 3.6 before it is put on the Poi.
                    poi.speed = loc.speed * 3.6f;
                    poi.active = true;
                    poi.event = false;
                    result.add(poi);
                }
            }
        }
        return result.size() > 0 ? result : null;
    }

    /**
     * Empties and recreates the share cache folder each time the screen opens, so old remux
     * results and share copies don't pile up; IO errors are only logged.
     */
    private void prepareShareDir() {
        try {
            File dir = FileUtils.getFile(getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR);
            FileUtils.deleteDirectory(dir);
            FileUtils.forceMkdir(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers a downloaded copy under mediaDir. If there is none, it falls back to the remote
     * small URL or the full URL and clears hasLocalCopy. It also refreshes the title, and
     * getCurrentMediaItem calls it on every position change.
     */
    private void resolvePlayUrl() {
        try {
            hasLocalCopy = false;
            String localFile = MediaUtils.buildLocalPath(mediaDir, currentItem);
            if (new File(localFile).exists()) {
                playUrl = localFile;
                hasLocalCopy = true;
            } else {
                // smallUrl is used whenever it is non-empty; otherwise url is used.
                playUrl = TextUtils.isEmpty(currentItem.smallUrl) ? currentItem.url : currentItem.smallUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
            playUrl = currentItem.url;
        }
        titleView.setText(currentItem.name);
    }

    /**
     * Always remuxes, even for mp4 clips, then copies the temp output into a fixed Videos folder
     * under DCIM with exportName. A media scan broadcast makes the file show up in the gallery.
     */
    private void saveToGallery() {
        transcodeToMp4(new ProcessCallback() {
            @Override
            public void onResult(boolean success, String outputPath) {
                if (success) {
                    try {
                        File file = FileUtils.getFile(outputPath);
                        File galleryFile = FileUtils.getFile(
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                                        + "/TimaStar/Videos/" + exportName
                        );
                        FileUtils.copyFile(file, galleryFile);
                        sendBroadcast(
                                new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(galleryFile)
                                )
                        );
                        showMsg("视频已保存到手机相册：\n" + galleryFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        toast("处理视频异常");
                    }
                } else {
                    toast("处理视频异常");
                }
            }
        });
    }

    /**
     * Runs on its own thread so PNG encoding and disk IO stay off the UI thread; toast posts its
     * messages back to the UI thread. A null bitmap throws inside the try and ends with the
     * failure toast.
     */
    private void saveSnapshot(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name is "Tima_" plus a yyyyMMddHHmmss timestamp plus ".png"; two
                    // snapshots in the same second get the same name.
                    String imageName = "Tima_" +
                            new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
                                    .format(new Date(System.currentTimeMillis()))
                            + ".png";
                    File galleryFile = FileUtils.getFile(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                                    + "/TimaStar/Images/" + imageName
                    );
                    // Creates the Images folder under DCIM when it is missing, before the stream
                    // is opened.
                    FileUtils.forceMkdirParent(galleryFile);
                    boolean saved = bitmap.compress(
                            Bitmap.CompressFormat.PNG,
                            100,
                            new FileOutputStream(galleryFile));
                    if (saved) {
                        MediaUtils.updateMediaStorage(PlayVideoActivity.this, galleryFile);
                        toast("截图已保存至手机相册");
                    } else {
                        toast("截图保存失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("截图保存失败");
                }
            }
        }).start();
    }

    /**
     * Non-mp4 clips are remuxed, then copied into the share folder under exportName, and that copy
     * is shared. mp4 clips are shared straight from playUrl, which assumes playUrl is a local file
     * path.
     */
    private void shareToSocial() {
        MobclickAgent.onEvent(this, "share_tachograph_video");
        if (!isMp4) {
            transcodeToMp4(new ProcessCallback() {
                @Override
                public void onResult(boolean success, String outputPath) {
                    if (success) {
                        try {
                            File file = FileUtils.getFile(
                                    getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR + File.separator + exportName
                            );
                            // An IO error here is only logged, so the user sees no message and
                            // nothing is shared.
                            FileUtils.copyFile(FileUtils.getFile(outputPath), file);
                            shareFile(file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        toast("处理视频异常");
                    }
                }
            });
        } else {
            shareFile(new File(playUrl));
        }
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Any exception while building or showing the popup is logged instead of crashing.
     */
    public synchronized void clickMore(View view) {
        try {
            showMorePop(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for location and storage permissions together. The trace map opens only when all of
     * them are granted and the VIP check for car tracks passes.
     */
    public void clickVideoTrace(View view) {
        XXPermissions.with(this)
                .permission("android.permission.ACCESS_FINE_LOCATION")
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .interceptor(new PermissionInterceptor("\"足迹记录功能\"需要[存储权限][定位权限],接下来我们将向您申请这些权限,请您同意以提升您的使用体验."))
                .request(new XXPermissionsNotice(mContext) {
                    @Override
                    public void onGrantedSuccess(boolean all) {
                        if (all) {
                            MobclickAgent.onEvent(PlayVideoActivity.this.mContext, "play_local_video_footprint");
                            if (UserManage.getInstance().checkVIP(PlayVideoActivity.this.mContext, "car_track")) {
                                openTraceMap(currentItem, poisStart, poisStop);
                            }
                        }
                    }
                });
    }

    /**
     * Clamps position into 0..count-1, stores the item there in currentItem and resolves its
     * playUrl, so calling it has side effects beyond the return value. An empty list returns null
     * and leaves position untouched.
     */
    public synchronized MediaItem getCurrentMediaItem() {
        int count = items.size();
        if (count == 0) {
            return null;
        }
        if (position < START_INDEX) {
            position = START_INDEX;
        } else if (position > (count - 1)) {
            position = count - 1;
        }
        currentItem = items.get(position);
        resolvePlayUrl();
        return currentItem;
    }

    /**
     * The map screen can delete the clip. When it returns RESULT_OK with DELETED set, the current
     * item is dropped from the shared list and the clip now at that position plays.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MAP && resultCode == RESULT_OK) {
            if (data.getBooleanExtra("DELETED", false)) {
                needRefresh = true;
                items.remove(currentItem);
                reloadCurrent();
            }
        }
    }

    /**
     * In portrait the player gets the first chance to consume back, for example to leave its own
     * full-screen state. Local playback then finishes right away. For a DVR, the device is told
     * playback has ended, and the screen finishes only when that command's callback runs, with the
     * loading dialog shown meanwhile.
     */
    @Override
    public void onBackPressed() {
        if (VisibilityKit.isPortraitScreen() && player != null && player.onBackPressed()) {
            return;
        }
        if (isLocal) {
            finishWithResult();
        } else { // DVR
            showLoadingDialog();
            DrHelper.get().notifyDVRAppExitPlaying(new DrHelper.CommandCallback(PlayVideoActivity.this) {
                @Override
                public void done() {
                    LogUtils.d(TAG, "notifyDVRAppExitPlaying done");
                    hideLoadingDialog();
                    finishWithResult();
                }
            });
        }
    }

    /**
     * Shows the system bar in portrait and hides it in landscape, then tells the player the new
     * orientation. The more popup is dismissed because its offsets were computed for the old
     * layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (portrait) {
            if (visibilityKit != null) {
                visibilityKit.showSystemBar();
            }
        } else {
            if (visibilityKit != null) {
                visibilityKit.hideSystemBar();
            }
        }
        if (player != null) {
            player.onConfigurationChanged(portrait);
        }
        dismissMorePop();
    }

    /**
     * Reads the list and start position from HotStatus and checks them before any other setup. It
     * resolves playUrl and isMp4, then builds the player, which starts the first clip.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pausedByHome = PausedByHomeKit.create(this);
        setContentView(R.layout.activity_media_play_video, Color.BLACK);
        topBar = findViewById(R.id.top_bar_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        activity = this;
        traceNotice = findViewById(R.id.video_trace_notice);
        traceNotice.setVisibility(View.GONE);
        speedView = (TextView) findViewById(R.id.app_video_speed);
        // Non-VIP users who have not unlocked speed get a dialog. One button runs the VIP check
        // and the other offers a rewarded ad. VIP or unlocked users cycle SPEEDS, for example from
        // index 4 (2x) back to 0 (0.5x).
        speedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(PlayVideoActivity.this, "click_multiple_play");
                if (UserManage.getInstance().isVIP() || speedUnlocked) {
                    if (player != null) {
                        ++speedIndex;
                        if (speedIndex >= SPEEDS.length) {
                            speedIndex = 0;
                        }
                        updateSpeed();
                    }
                    return;
                }
                CommonAdUtils.dialog(PlayVideoActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserManage.getInstance().checkVIP(PlayVideoActivity.this, "multiple_playback");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonAdUtils.showRewardedVideoAd(PlayVideoActivity.this, new CommonAdUtils.CommonRewardedVideoAdListener() {
                            @Override
                            public void onRewardedVideoAdLoaded() {

                            }

                            @Override
                            public void onRewardedVideoAdShown() {

                            }

                            // Only records the reward. The rate advances in
                            // onRewardedVideoAdClosed, once the ad has closed.
                            @Override
                            public void onRewarded() {
                                speedUnlocked = true;
                            }

                            @Override
                            public void onRewardedVideoClick() {

                            }

                            @Override
                            public void onRewardedVideoAdClosed() {
                                // Closing an ad without a reward leaves the speed unchanged.
                                if (speedUnlocked) {
                                    if (player != null) {
                                        ++speedIndex;
                                        if (speedIndex >= SPEEDS.length) {
                                            speedIndex = 0;
                                        }
                                        updateSpeed();
                                    }
                                }
                            }

                            @Override
                            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                                ToastUtils.showShort(R.string.try_fail_check_net);
                            }
                        });
                    }
                });
            }
        });
        items = HotStatus.getItems();
        position = HotStatus.getPos();
        // An empty list or an INVALID_POSITION start shows a message and finishes before any other
        // setup, so later code can index items safely.
        if (items == null || items.size() == 0 || position == INVALID_POSITION) {
            com.quarero.carnet.m.main.kit.Toast.makeText(this, "无视频信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Runs before the config check, so the share folder is reset even when the screen then
        // finishes for a missing config.
        prepareShareDir();
        handler = new Handler();
        mediaConfig = MediaConfig.getInstance();
        if (mediaConfig == null) {
            finish();
            return;
        }
        isLocal = HotStatus.isLocal();
        mediaDir = mediaConfig.getVideoPath();
        currentItem = items.get(position);
        // Local clips play their url as is and count as a local copy without a file check. DVR
        // clips go through resolvePlayUrl, which may find a previously downloaded copy.
        if (isLocal) {
            playUrl = currentItem.url;
            hasLocalCopy = true;
        } else {
            resolvePlayUrl();
        }
        // Spaces in http URLs are replaced with %20 here only; later clips resolved by
        // resolvePlayUrl are not rewritten.
        if (playUrl.startsWith("http")) {
            playUrl = playUrl.replaceAll(" ", "%20");
        }
        // isMp4 and exportName are set here for the first item, and playCurrent sets them again
        // for every clip. Example: ".../clip_01.ts" gives isMp4 false and exportName
        // "clip_01.mp4".
        isMp4 = FilenameUtils.getExtension(playUrl).equalsIgnoreCase("mp4");
        exportName = FilenameUtils.getBaseName(playUrl) + ".mp4";
        visibilityKit = VisibilityKit.newInstance(this);
        initPlayer();
        titleView.setText(currentItem.name);
        setStatusBarColor(Color.BLACK);
    }

    /**
     * Builds and configures the single player instance, then starts the current clip. The codec
     * config and seekability are chosen from the first playUrl and are not reset for each clip;
     * only the download path sets seekability again.
     */
    private void initPlayer() {
        player = new TimaPlayer(this);
        if (shouldUseMediaCodec()) {
            player.setCustomConfig(DrHelper.get().getMediaCodecConfig(playUrl));
        }
        player.setSeekable(DrHelper.get().playerSeekable(playUrl));
        player.gesture(true);
        player.enableTextureView();
        player.setSnapshotListener(snapshotListener);
        player.setActionListener(actionListener);
        // Showing or hiding the control panel toggles the top bar and trace notice through
        // setControlsVisible. The completion and error hooks are empty.
        player.onControlPanelVisibilityChange(new TimaPlayer.OnControlPanelVisibilityChangeListener() {
                    @Override
                    public void change(boolean isShowing) {
                        setControlsVisible(isShowing);
                    }
                })
                .onComplete(new Runnable() {

                    @Override
                    public void run() {
                    }
                })
                .onInfo(new TimaPlayer.OnInfoListener() {
                    // The counter lives on this one listener, so it counts across every clip
                    // played on this screen, not per clip.
                    public int retryCount = 0;

                    @Override
                    public void onInfo(int what, int extra) {
                        // When a stream starts buffering, it suggests downloading. This only
                        // applies to URLs beginning with "http:" or "rtsp:", and at most three
                        // times: the fourth buffering start shows nothing.
                        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            String url = playUrl.toLowerCase();
                            if (url.startsWith("http:") || url.startsWith("rtsp:")) {
                                if (retryCount < 3) {
                                    retryCount++;
                                    toast("下载到本地相册观看更流畅");
                                }
                            }
                        }
                    }
                })
                .onError(new TimaPlayer.OnErrorListener() {
                    @Override
                    public void onError(int what, int extra) {

                    }
                });
        playCurrent();
    }

    /**
     * A local copy gets edit, save, frame view, GIF, share and delete. Remote clips only get
     * download. Delete appears in either case only when HotStatus allows deleting.
     */
    private List<ListPopupItem> buildPopupItems() {
        List<ListPopupItem> items = new ArrayList<ListPopupItem>();
        if (hasLocalCopy) {
            items.add(new ListPopupItem(MENU_EDIT, "编辑"));
            items.add(new ListPopupItem(MENU_SAVE_PHONE, "保存至手机"));
            items.add(new ListPopupItem(MENU_FRAME, "逐帧播放"));
            items.add(new ListPopupItem(MENU_TO_GIF, "视频转GIF"));
            if (HotStatus.hasDelete()) {
                items.add(new ListPopupItem(MENU_DELETE, "删除"));
            }
            items.add(new ListPopupItem(MENU_SHARE, "分享"));
        } else {
            items.add(new ListPopupItem(MENU_DOWNLOAD, "下载"));
            if (HotStatus.hasDelete()) {
                items.add(new ListPopupItem(MENU_DELETE, "删除"));
            }
        }
        return items;
    }

    /**
     * Asks for confirmation, with wording that depends on isLocal, before deleteCurrent runs. It
     * does nothing when no item is current.
     */
    private void confirmDelete() {
        if (currentItem == null) {
            return;
        }
        MobclickAgent.onEvent(this, "click_player_delete");
        String msg = isLocal ? "从手机删除视频？" : "从记录仪删除视频？";
        new TimaMsgDialog.Builder(PlayVideoActivity.this)
                .setMsg(msg)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCurrent();
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Builds an FFmpeg command that copies the video stream unchanged into destination. The audio
     * codec choice comes from playUrl's extension, not from source: "mov" re-encodes audio to aac,
     * and anything else copies it. The trailing "-y" lets FFmpeg overwrite an existing output.
     */
    private void runFfmpeg(String source, String destination, ExecuteBinaryResponseHandler ffmpegResponseHandler) {
        final String ext = FilenameUtils.getExtension(playUrl);
        final String acodec = ext.equalsIgnoreCase("mov") ? "aac" : "copy";
        String[] cmd = new String[]{
                "-i",
                source,
                "-vcodec",
                "copy",
                "-acodec",
                acodec,
                destination,
                "-y"
        };
        FFMpegKit.execute(cmd, ffmpegResponseHandler);
    }

    /**
     * Stops playback before the file is removed, resets cancelled, then deletes only currentItem.
     * Progress and results come through DeleteActionListener on the shared handler.
     */
    private void deleteCurrent() {
        if (player != null) {
            player.onBackPressed();
            player.stop();
        }
        List<MediaItem> toRemoveList = new ArrayList<MediaItem>();
        toRemoveList.add(currentItem);
        cancelled = false;
        MediaDataAccess.getInstance().deleteFiles(0, isLocal, toRemoveList, new DeleteActionListener(handler, toRemoveList));
    }

    /**
     * Clears the next-home-event flag before leaving, then returns NEED_REFRESH and the current
     * clip's name. currentItem must be non-null here.
     */
    private void finishWithResult() {
        if (pausedByHome != null) {
            pausedByHome.setNextHomeEvent(false);
        }
        Intent intent = new Intent();
        intent.putExtra("NEED_REFRESH", needRefresh);
        intent.putExtra("LAST_NAME", currentItem.name);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Gets a content URI through FileProvider, whose authority must match the provider declared
     * for the app. It then opens a share chooser with read permission granted on that URI. The
     * next-home-event flag is cleared first, as it is in finishWithResult.
     */
    private void shareFile(File videoFile) {
        if (pausedByHome != null) {
            pausedByHome.setNextHomeEvent(false);
        }
        Uri mediaUri = FileProvider.getUriForFile(activity, "com.quarero.carnet.m.main", videoFile);
        Intent intent = ShareCompat.IntentBuilder.from(activity)
                .setType("video/*")
                .setStream(mediaUri)
                .createChooserIntent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Downloads the current clip through MediaDataAccess, stopping playback while the progress
     * dialog shows. When the download is done, playback resumes from the resolved URL, which is
     * the new local copy if one was written.
     */
    private void downloadCurrent() {
        MobclickAgent.onEvent(PlayVideoActivity.this, "player_download_video");
        List<MediaItem> list = new ArrayList<MediaItem>();
        list.add(currentItem);
        MediaDataAccess.getInstance().downloadFiles(list, true, new MediaDataAccess.FilesActionListener(handler) {
            public int resumePosition = 0;
            public TimaProgressDialog progressDialog;

            @Override
            public void onPreAction(List<MediaItem> itemList, final Cancelable downloader) {
                cancelable = downloader;
                // Saves the playback position before stopping, so a failed or cancelled download
                // resumes where the user was.
                resumePosition = player.getCurrentPosition();
                player.stop();
                progressDialog = new TimaProgressDialog(activity, "正在下载...");
                progressDialog.setCancelable(false);
                progressDialog.setCloseButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets cancelled and drops the stored handle before cancelling, so
                        // onDestroy won't cancel again and the failure callback shows the cancel
                        // message.
                        cancelled = true;
                        cancelable = null;
                        downloader.cancel();
                        progressDialog.setMsg("正在取消...");
                        MobclickAgent.onEvent(PlayVideoActivity.this, "click_cancel_download");
                    }
                });
                progressDialog.setProgress(0);
                progressDialog.show();
            }

            @Override
            public void onActionSucceed(final List<MediaItem> succeedItems) {
                // After a successful download, the resume position is reset, so the local copy
                // plays from the start.
                resumePosition = 0;
                needRefresh = true;
                toast("下载成功");
            }

            @Override
            public void onActionFailed(final List<MediaItem> itemList, final List<MediaItem> succeedItems, String reasonMessage) {
                // A partial success is handled as a success. With nothing succeeded, the message
                // is the cancel notice if the user cancelled and the library's reason otherwise.
                for (MediaItem item : succeedItems) {
                    item.checked = false;
                }
                if (succeedItems.size() == 0) {
                    if (cancelled) {
                        toast("下载已取消");
                    } else {
                        toast(reasonMessage);
                    }
                } else {
                    onActionSucceed(succeedItems);
                }
            }

            // Skipped while finishing. Otherwise it re-resolves playUrl, which now finds the
            // downloaded file and sets hasLocalCopy, updates seekability for it, replays at
            // resumePosition and shows the speed control.
            @Override
            public void onActionDone() {
                if (isFinishing()) {
                    return;
                }
                progressDialog.dismiss();
                resolvePlayUrl();
                player.setSeekable(DrHelper.get().playerSeekable(playUrl));
                player.refresh();
                player.replayWithSeek(playUrl, resumePosition);
                updateSpeed();
            }

            @Override
            public void onSubStep(long progress, long max) {
                // Converts the step into a percentage, for example 512 of 2048 gives 25.
                progressDialog.setProgress((int) (progress * 100.0f / max));
            }

            @Override
            public void onStep(final MediaItem currentItem, final List<MediaItem> allItems) {
                // Shows the 1-based index of the file in the batch; downloadCurrent always sends a
                // single item, so it reads "1/1".
                progressDialog.setMsg("正在下载文件：" + (allItems.indexOf(currentItem) + 1) + "/" + allItems.size());
                progressDialog.setProgress(0);
            }

        });
    }

    /**
     * Plays the playUrl already resolved for currentItem. It recomputes isMp4 and exportName for
     * that clip, applies the speed rule and reloads trace data. A null player shows a message and
     * finishes.
     */
    private void playCurrent() {
        if (player != null) {
            isMp4 = FilenameUtils.getExtension(playUrl).equalsIgnoreCase("mp4");
            exportName = FilenameUtils.getBaseName(playUrl) + ".mp4";
            player.play(playUrl);
            updateSpeed();
            loadTrace();
        } else {
            Toast.makeText(this, R.string.player_url_empty, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Converts dp to pixels, rounding to nearest. At density 3.0, 10 dp gives 30.5, which becomes
     * 30.
     */
    private int dp2px(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Opens the editor on the current playUrl; the edit entry is only offered when hasLocalCopy is
     * true.
     */
    private void editVideo() {
        MobclickAgent.onEvent(PlayVideoActivity.this, "click_edit");
        openVideoScreen(playUrl, true);
    }

    /**
     * Clearing the field after dismiss lets showMorePop and configuration changes call this
     * repeatedly without effect.
     */
    private synchronized void dismissMorePop() {
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
            moreDialog = null;
        }
    }

    private void dismissMsgDialog() {
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
            msgDialog = null;
        }
    }

    private void hideTraceNotice() {
        traceNotice.setVisibility(View.GONE);
    }

    /**
     * Clears any old trace lists and hides the notice, then loads both lists on a worker thread.
     * DVR clips skip trace lookup, so their notice stays hidden.
     */
    private void loadTrace() {
        hideTraceNotice();
        poisStart = null;
        poisStop = null;
        if (!isLocal) {
            LogUtils.d(TAG, "DVR Gallery, Skip trace logic");
            return;
        }
        MediaItem item = currentItem;
        if (item != null) {
            new TraceLoadThread(item, new TraceLoadCallback() {
                @Override
                public void onTraceLoaded(MediaItem item, final List<Poi> starts, final List<Poi> stops) {
                    // Compares by identity so that results for a clip the user has already left
                    // are dropped. The fields are written on the UI thread, where
                    // updateTraceVisibility reads them.
                    if (currentItem == item) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                poisStart = starts;
                                poisStop = stops;
                                updateTraceVisibility();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Opens the editor with share display enabled, or the frame-by-frame screen, by class name,
     * each with its own extra key for the video path.
     */
    private void openVideoScreen(String videoUrl, boolean forEdit) {
        Intent intent = new Intent();
        if (forEdit) {
            intent.setClassName(this, "com.quarero.app.main.sns.activity.VideoEditorActivity");
            intent.putExtra("DIRECT_SHARE_VIDEO", videoUrl);
            intent.putExtra("DISPLAY_TO_SHARE", true);
        } else {
            intent.setClassName(this, "com.quarero.app.main.sns.activity.VideoFrameActivity");
            intent.putExtra("CHECK_FRAME_VIDEO", videoUrl);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Posts to the UI thread, so it can be called from worker threads such as saveSnapshot. It
     * cancels the previous toast, so only the newest message stays on screen.
     */
    private void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentToast != null) {
                    currentToast.cancel();
                    currentToast = null;
                }
                currentToast = Toast.makeText(PlayVideoActivity.this, msg, Toast.LENGTH_SHORT);
                currentToast.show();
            }
        });
    }

    /**
     * Releases the player and cancels any running download or delete. cancelled is set first, so a
     * late failure callback reports a cancellation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissMsgDialog();
        if (player != null) {
            player.onDestroy();
        }
        try {
            if (cancelable != null) {
                cancelled = true;
                cancelable.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the pause to the player and to the home-key helper.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
        if (pausedByHome != null) {
            pausedByHome.onPause();
        }
    }

    /**
     * Forwards the resume to the player and sets the next-home-event flag back to true, since the
     * screen is in front again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
        if (pausedByHome != null) {
            pausedByHome.setNextHomeEvent(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // In landscape the system bar is hidden after SYSTEM_BAR_DELAY on the shared handler; in
        // portrait it is shown at once.
        if (hasFocus) {
            if (visibilityKit.isLand()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        visibilityKit.hideSystemBar();
                    }
                }, SYSTEM_BAR_DELAY);
            } else {
                visibilityKit.showSystemBar();
            }
        }
    }

    /**
     * Rebuilds the popup from scratch each time with the current menu entries, then places it
     * under the anchor at the top-right of the window.
     */
    public void showMorePop(View anchor) {
        dismissMorePop();
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_view, null);
        ListView listView = (ListView) popupView.findViewById(R.id.popup_list);
        listView.setAdapter(new ListPopupAdapter(buildPopupItems()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Treats the row id as one of the MENU_ constants that buildPopupItems assigned,
                // not as the row position.
                int menuId = (int) id;
                dismissMorePop();
                switch (menuId) {
                    case MENU_EDIT:
                        editVideo();
                        break;
                    case MENU_SAVE_PHONE:
                        saveToGallery();
                        break;
                    case MENU_FRAME:
                        MobclickAgent.onEvent(PlayVideoActivity.this, "click_step_forward");
                        // Clears the next-home-event flag before another screen may be opened. The
                        // GIF entry does the same.
                        if (pausedByHome != null) {
                            pausedByHome.setNextHomeEvent(false);
                        }
                        // VIP users go straight to frame view. Others choose between the VIP check
                        // and a rewarded ad, and frame view opens only if the reward was granted
                        // before the ad closed.
                        if (UserManage.getInstance().isVIP()) {
                            openFrameView();
                        } else {
                            CommonAdUtils.dialog(
                                    PlayVideoActivity.this,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UserManage.getInstance().checkVIP(PlayVideoActivity.this, "frame_play");
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A one-element array so that the anonymous listener
                                            // can change the flag between onRewarded and
                                            // onRewardedVideoAdClosed.
                                            final boolean[] popup = {false};
                                            CommonAdUtils.showRewardedVideoAd(PlayVideoActivity.this, new CommonAdUtils.CommonRewardedVideoAdListener() {
                                                @Override
                                                public void onRewardedVideoAdLoaded() {

                                                }

                                                @Override
                                                public void onRewardedVideoAdShown() {

                                                }

                                                @Override
                                                public void onRewarded() {
                                                    popup[0] = true;
                                                }

                                                @Override
                                                public void onRewardedVideoClick() {

                                                }

                                                @Override
                                                public void onRewardedVideoAdClosed() {
                                                    if (popup[0]) {
                                                        openFrameView();
                                                    }
                                                }

                                                @Override
                                                public void onRewardedVideoAdFailedToLoad(int errCode) {
                                                    ToastUtils.showShort(R.string.try_fail_check_net);
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                        break;
                    case MENU_TO_GIF:
                        MobclickAgent.onEvent(PlayVideoActivity.this, "click_video_to_gif");
                        if (pausedByHome != null) {
                            pausedByHome.setNextHomeEvent(false);
                        }
                        // Same gating as frame view: VIP opens the GIF screen directly, and
                        // otherwise only a granted reward opens it once the ad closes.
                        if (UserManage.getInstance().isVIP()) {
                            openToGif();
                        } else {
                            CommonAdUtils.dialog(PlayVideoActivity.this, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UserManage.getInstance().checkVIP(PlayVideoActivity.this, "video_to_gif");
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            final boolean[] popup = {false};
                                            CommonAdUtils.showRewardedVideoAd(PlayVideoActivity.this, new CommonAdUtils.CommonRewardedVideoAdListener() {
                                                @Override
                                                public void onRewardedVideoAdLoaded() {

                                                }

                                                @Override
                                                public void onRewardedVideoAdShown() {

                                                }

                                                @Override
                                                public void onRewarded() {
                                                    popup[0] = true;
                                                }

                                                @Override
                                                public void onRewardedVideoClick() {

                                                }

                                                @Override
                                                public void onRewardedVideoAdClosed() {
                                                    if (popup[0]) {
                                                        openToGif();
                                                    }
                                                }

                                                @Override
                                                public void onRewardedVideoAdFailedToLoad(int errCode) {
                                                    ToastUtils.showShort(R.string.try_fail_check_net);
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                        break;
                    case MENU_SHARE:
                        shareToSocial();
                        break;
                    case MENU_DELETE:
                        confirmDelete();
                        break;
                    case MENU_DOWNLOAD:
                        downloadCurrent();
                        break;
                    default:
                        break;
                }
            }
        });
        moreDialog = new Dialog(this);
        moreDialog.setContentView(popupView);
        Window window = moreDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is made non-focusable and copies the activity's system UI flags before it is
        // shown, which keeps the current bar state. The flag is cleared after show so the list can
        // take input again.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        window.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.popup_background));
        // With gravity top-right, x is measured from the right edge. For an anchor 96 px wide and
        // 120 px high at density 3.0, x is 48 + 30 = 78 px, y is 120 + 30 = 150 px, and the width
        // is 438 px.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.x = anchor.getWidth() / 2 + dp2px(10);
        params.y = anchor.getHeight() + dp2px(10);
        params.width = dp2px(146);
        moreDialog.show();
        moreDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * In transcodeToMp4, success comes with the temp mp4 path, and failure comes with a null path.
     */
    public interface ProcessCallback {
        void onResult(boolean success, String outputPath);
    }

    /**
     * Called on the TraceLoadThread, not the UI thread; starts and stops may each be null.
     */
    public interface TraceLoadCallback {
        public void onTraceLoaded(MediaItem item, List<Poi> starts, List<Poi> stops);
    }

    /**
     * Runs parseTrace for the start match and then the stop match off the UI thread, so the
     * database and duration lookups don't block playback, then hands both lists to the callback.
     */
    public class TraceLoadThread extends Thread {
        public MediaItem item;
        public TraceLoadCallback callback;

        public TraceLoadThread(MediaItem item, TraceLoadCallback callback) {
            this.item = item;
            this.callback = callback;
        }

        @Override
        public void run() {
            List<Poi> starts = parseTrace(item, true);
            List<Poi> stops = parseTrace(item, false);
            if (callback != null) {
                callback.onTraceLoaded(item, starts, stops);
            }
        }
    }

    /**
     * Tracks one delete: a dialog with a cancel button while it runs, a toast for the result, and
     * removal of the deleted item from the shared list before the next clip plays.
     */
    public class DeleteActionListener extends MediaDataAccess.FilesActionListener {

        public final List deleteItems;
        public TextView statusText;
        public TimaMsgDialog dialog;

        public DeleteActionListener(Handler handler, final List deleteItems) {
            super(handler);
            this.deleteItems = deleteItems;
        }

        /**
         * Skipped while finishing. dialog is set in onPreAction, which must run before this.
         */
        @Override
        public void onActionDone() {
            if (PlayVideoActivity.this.isFinishing()) {
                return;
            }
            dialog.dismiss();
        }

        @Override
        public void onActionFailed(List<MediaItem> requestedItems, List<MediaItem> finishedItems, String info) {
            if (finishedItems.size() == 0) {
                if (cancelled) {
                    toast("删除已取消");
                } else {
                    toast("删除失败");
                }
            } else {
                onActionSucceed(finishedItems);
            }
        }

        /**
         * Removes the deleted items and currentItem from the list and plays the clip now at the
         * clamped position. With items A, B, C at position 2, deleting C leaves A, B, and the
         * position clamps to 1, so B plays. Deleting the only clip closes the screen through
         * reloadCurrent.
         */
        @Override
        public void onActionSucceed(List<MediaItem> succeedItems) {
            toast("删除成功");
            items.removeAll(deleteItems);
            needRefresh = true;
            items.remove(currentItem);
            reloadCurrent();
        }

        /**
         * Stores the handle on the activity so onDestroy can cancel it, and keeps the message view
         * so onStep and the cancel button can update its text.
         */
        @Override
        public void onPreAction(List<MediaItem> itemList, final Cancelable cancelable) {
            PlayVideoActivity.this.cancelable = cancelable;
            dialog = new TimaMsgDialog.Builder(activity)
                    .setMsg("正在删除文件...")
                    .setPositiveButton(
                            "取消",
                            new DeleteCancelClickListener(cancelable)
                    ).create();
            statusText = dialog.getMsgView();
            dialog.show();
        }

        /**
         * Only rewrites the same in-progress text; no per-file count is shown.
         */
        @Override
        public void onStep(MediaItem currentItem, List<MediaItem> allItems) {
            statusText.setText("正在删除文件...");
        }

        /**
         * Cancels the delete it was built with, sets cancelled so the failure callback says
         * cancelled, and clears the activity's handle so onDestroy doesn't cancel a second time.
         */
        public class DeleteCancelClickListener implements DialogInterface.OnClickListener {

            public final Cancelable cancelable;

            public DeleteCancelClickListener(final Cancelable cancelable) {
                this.cancelable = cancelable;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled = true;
                PlayVideoActivity.this.cancelable = null;
                cancelable.cancel();
                statusText.setText("正在取消...");
            }

        }

    }
}
