/*
 * Plays one video out of a shared list taken from HotStatus, lets the user step to the previous or
 * next item with wraparound, and exposes actions on the current item through a popup menu.
 * reloadPlayUrl picks the source for each item: items flagged by isDvr play straight from their
 * url; other items prefer a downloaded local copy, then smallUrl, then url. isMp4 and fileName are
 * derived from that choice. Menu actions hand the path to other screens, remux it through FFmpeg
 * into a cache copy first, or run download or delete through MediaDataAccess. A running download
 * or delete is held in cancelable so onDestroy can stop it. When isDvr is set, each playback start
 * queries two trace point lists on a worker thread, and the result decides whether the trace
 * notice is shown.
 */
package com.quarero.app.common.dr.medialist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.medialist.menu.MediaListAdapter;
import com.quarero.app.common.dr.medialist.menu.MenuEntry;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaProgressDialog;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.VideoUtil;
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

import net.wequick.small.Small;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class PlayVideoActivity extends BaseActivity {

    /**
     * Playback speeds indexed by speedIndex. SPEED_LABELS must keep the same length and order,
     * because refreshSpeedUi reads both arrays with one index.
     */
    private static final float[] SPEED_VALUES = new float[] { 0.5F, 1F, 1.25F, 1.5F, 2F };

    private static final String[] SPEED_LABELS = new String[] { "0.5倍速", "1倍速", "1.25倍速", "1.5倍速", "2倍速" };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            return;
        }

        if (visibilityKit.isLand()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    visibilityKit.hideSystemBar();
                }
            }, 300);
        } else {
            visibilityKit.showSystemBar();
        }
    }

    interface TraceCallback {
        /**
         * Called on the worker thread that ran the queries, not on the UI thread; receives the
         * item the queries were made for, so the receiver can tell whether the results are stale.
         */
        void onTraceLoaded(MediaItem item, List<Poi> pois, List<Poi> alternatives);
    }

    /**
     * Runs both trace queries off the UI thread, since queryTracePois reads the video duration
     * synchronously and then queries the trace database. The true query uses a window that starts
     * at the item time; the false one starts one duration earlier.
     */
    class TraceQueryThread extends Thread {

        MediaItem item;
        TraceCallback callback;

        public TraceQueryThread(MediaItem item, TraceCallback callback) {
            this.item = item;
            this.callback = callback;
        }

        @Override
        public void run() {
            List<Poi> pois = queryTracePois(item, true);
            List<Poi> altPois = queryTracePois(item, false);
            if (callback != null) {
                callback.onTraceLoaded(item, pois, altPois);
            }
        }
    }

    private static final String TAG = "PlayVideoActivity";

    private VisibilityKit visibilityKit;
    private TimaMsgDialog msgDialog;
    private View topBar;
    private Dialog morePopup;
    private TextView titleView;
    /**
     * Null until initPlayer runs; every use checks for null or runs only after onCreate has passed
     * its early exits.
     */
    private TimaPlayer player = null;
    /**
     * Mirrors the player's control panel visibility; updateTraceNotice shows the notice only while
     * this is true.
     */
    private boolean controlsVisible = true;
    /**
     * Starts at 1, the 1F entry. It is kept across item changes, so the chosen speed comes back
     * whenever a local item plays.
     */
    private int speedIndex = 1;
    private TextView speedButton;

    /**
     * Reassigned by loadCurrentItem. The trace callback compares it by reference to drop results
     * that belong to an earlier item.
     */
    MediaItem currentItem;
    /**
     * Can fall out of range after a removal; loadCurrentItem clamps it before use.
     */
    private int currentIndex;
    /**
     * List obtained from HotStatus; the delete paths and the trace map result remove entries from
     * it directly.
     */
    List<MediaItem> items;
    /**
     * Root folder for downloaded copies, passed to MediaUtils.buildLocalPath when the local copy
     * is checked for.
     */
    private String videoPath;
    /**
     * Single source string for the player, FFmpeg, the editor, GIF conversion and sharing; every
     * action works on whatever it holds at the moment.
     */
    private String playUrl;
    /**
     * Base name of playUrl with .mp4 appended, used for saved and shared copies; for example a
     * playUrl ending in clip01.mov gives clip01.mp4.
     */
    private String fileName;
    private MediaConfig mediaConfig;
    private boolean isMp4;
    private Handler handler;
    /**
     * Returned to the caller as NEED_REFRESH, so the caller can reload its list after a download
     * or delete.
     */
    boolean needRefresh;
    /**
     * True when playUrl is a file on the phone. It decides which menu is built and whether the
     * speed button is shown.
     */
    private boolean isLocalVideo;
    /**
     * The running download or delete. It is cleared when the user cancels and cancelled in
     * onDestroy if it is still set.
     */
    Cancelable cancelable;
    /**
     * Separates a user cancel from a real failure in the failure callbacks. Only deleteCurrent
     * resets it to false.
     */
    boolean cancelled = false;
    Activity activity;

    /**
     * Read from HotStatus.isLocal(). When true, items play from item.url, trace lookups run, and
     * exit skips notifying the recorder.
     */
    private boolean isDvr;
    /**
     * Before launching other screens, actions call setNextHomeEvent(false); onResume sets it back
     * to true.
     */
    public PausedByHomeKit homeKit;

    /**
     * Last toast shown; showToast cancels it before showing the next, so messages replace each
     * other instead of queueing.
     */
    private Toast toast;

    private View traceNotice;
    /**
     * Both lists are null when the query found no points, because queryTracePois returns null for
     * an empty result.
     */
    private List<Poi> tracePois;
    private List<Poi> tracePoisAlt;

    /**
     * Receives the frame captured by the player and hands it to saveSnapshot, which writes it on
     * its own thread.
     */
    private TimaPlayer.SnapshotListener snapshotListener = new TimaPlayer.SnapshotListener() {
        @Override
        public void onSnapshot(Bitmap bitmap) {
            Log.d(TAG, "width:" + (bitmap != null ? bitmap.getWidth() : "null"));
            saveSnapshot(bitmap);
        }
    };

    /**
     * Previous and next from the player controls: refresh resets the player, the index moves with
     * wraparound and playUrl is re-resolved, then startPlayback plays the new item, reapplies
     * speed and reloads the trace.
     */
    private PlayerActionListener actionListener = new PlayerActionListener() {
        @Override
        public void onPreviousClicked() {
            if (player != null) {
                player.refresh();
                prevItem();
                startPlayback();
            }
        }

        @Override
        public void onNextClicked() {
            if (player != null) {
                player.refresh();
                nextItem();
                startPlayback();
            }
        }
    };

    /**
     * Clamps currentIndex into 0..size-1 before reading; for example index 5 with 5 items becomes
     * 4. It then sets currentItem and re-resolves playUrl. It returns null only for an empty list,
     * leaving currentItem and playUrl as they were, and playNextOrExit treats that null as the
     * signal to leave.
     */
    public synchronized MediaItem loadCurrentItem() {
        int size = items.size();
        if (size == 0) {
            return null;
        }

        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex > size - 1) {
            currentIndex = size - 1;
        }

        currentItem = items.get(currentIndex);
        reloadPlayUrl();
        return currentItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homeKit = PausedByHomeKit.create(this);

        setContentView(R.layout.activity_media_play_video, Color.BLACK);
        topBar = findViewById(R.id.top_bar_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        activity = this;
        traceNotice = findViewById(R.id.video_trace_notice);
        traceNotice.setVisibility(View.GONE);
        speedButton = (TextView) findViewById(R.id.player_speed);
        // Each allowed tap cycles speedIndex 1, 2, 3, 4, 0, 1 and so on. The VIP check can stop
        // the tap, and the index only changes while a player exists.
        speedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(PlayVideoActivity.this, "click_multiple_play");
                if (!UserManage.getInstance().checkVIP(PlayVideoActivity.this, "multiple_playback")) {
                    return;
                }
                if (player != null) {
                    speedIndex++;
                    if (speedIndex >= SPEED_VALUES.length) {
                        speedIndex = 0;
                    }

                    refreshSpeedUi();
                }
            }
        });

        items = HotStatus.getItems();
        currentIndex = HotStatus.getPos();
        // A position of -1 from HotStatus means no item was chosen, so it is handled like an empty
        // list.
        if (items == null || items.size() == 0 || currentIndex == -1) {
            Toast.makeText(this, "无视频信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Empties and recreates the cache share folder, so copies from an earlier session do not
        // linger; an IOException is only logged.
        clearShareCache();

        handler = new Handler();
        mediaConfig = MediaConfig.getInstance();
        if (mediaConfig == null) {
            finish();
            return;
        }

        isDvr = HotStatus.isLocal();
        videoPath = mediaConfig.getVideoPath();
        currentItem = items.get(currentIndex);
        // Same choice as the isDvr branch of reloadPlayUrl, made inline here without refreshing
        // the title; the title is set at the end of onCreate.
        if (isDvr) {
            playUrl = currentItem.url;
            isLocalVideo = true;
        } else {
            reloadPlayUrl();
        }

        if (playUrl.startsWith("http")) {
            playUrl = playUrl.replaceAll(" ", "%20");
        }

        // Same derivation as updateFileInfo.
        String ext = FilenameUtils.getExtension(playUrl);
        isMp4 = ext.equalsIgnoreCase("mp4");
        fileName = FilenameUtils.getBaseName(playUrl) + ".mp4";
        visibilityKit = VisibilityKit.newInstance(this);
        initPlayer();
        titleView.setText(currentItem.name);
    }

    /**
     * Applies speedIndex only to local files. For other sources the button is hidden with
     * INVISIBLE, which keeps its layout space, and the speed is forced to 1F while speedIndex
     * keeps its value.
     */
    private void refreshSpeedUi() {
        if (isLocalVideo) {
            speedButton.setVisibility(View.VISIBLE);
            speedButton.setText(SPEED_LABELS[speedIndex]);
            if (player != null) {
                player.setSpeed(SPEED_VALUES[speedIndex]);
            }
        } else {
            speedButton.setVisibility(View.INVISIBLE);
            if (player != null) {
                player.setSpeed(1F);
            }
        }
    }

    private void clearShareCache() {
        try {
            File share = FileUtils.getFile(getCacheDir().getAbsolutePath() + File.separator + "share");
            FileUtils.deleteDirectory(share);
            FileUtils.forceMkdir(share);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler bound from the layout; it goes through onBackPressed so the player's own back
     * handling and the exit notification still run.
     */
    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Any exception while building the popup is logged instead of crashing the screen.
     */
    public synchronized void clickMore(View view) {
        try {
            showMorePop(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any open popup with a Dialog anchored at the top right. The offsets are x = half
     * the anchor width + 10dp, y = anchor height + 10dp, and width = 146dp; for example an anchor
     * 96 by 144 px at density 3 gives x 78, y 174, width 438.
     */
    public void showMorePop(View view) {
        dismissMorePop();

        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_view, null);
        ListView lvPopup = (ListView) contentView.findViewById(R.id.popup_list);
        lvPopup.setAdapter(new MediaListAdapter(buildMenuItems()));
        lvPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissMorePop();
                // The cases are the MenuEntry ids set in buildMenuItems, not list positions; for a
                // non-local item, position 0 is id 4. The dispatch depends on the adapter
                // reporting those ids from getItemId.
                switch ((int) id) {
                    case 0:
                        editVideo();
                        break;
                    case 1:
                        saveToPhone();
                        break;
                    case 2:
                        MobclickAgent.onEvent(PlayVideoActivity.this, "click_step_forward");
                        // Frame view and GIF open other screens, so the next home press is marked
                        // not to count before the VIP check runs.
                        if (homeKit != null) {
                            homeKit.setNextHomeEvent(false);
                        }
                        if (UserManage.getInstance().checkVIP(PlayVideoActivity.this, "frame_play")) {
                            frameByFrame();
                        }
                        break;
                    case 3:
                        MobclickAgent.onEvent(PlayVideoActivity.this, "click_video_to_gif");
                        if (homeKit != null) {
                            homeKit.setNextHomeEvent(false);
                        }
                        if (UserManage.getInstance().checkVIP(PlayVideoActivity.this, "video_to_gif")) {
                            convertToGif();
                        }
                        break;
                    case 4:
                        downloadVideo();
                        break;
                    case 5:
                        confirmDelete();
                        break;
                    case 6:
                        shareVideo();
                        break;
                }
            }
        });

        morePopup = new Dialog(this);
        morePopup.setContentView(contentView);

        final Window window = morePopup.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is shown non-focusable with the activity's system UI flags copied onto it,
        // and focus is restored after show. This keeps the hidden system bars from reappearing
        // when the dialog appears in fullscreen.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        window.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.popup_background));

        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.x = view.getWidth() / 2 + dp(10);
        params.y = view.getHeight() + dp(10);
        params.width = dp(146);
        morePopup.show();
        morePopup.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Clears the reference only when the popup is showing; one closed by the user stays referenced
     * until the next call.
     */
    private synchronized void dismissMorePop() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
            morePopup = null;
        }
    }

    /**
     * Ids 0 to 6 must match the switch in showMorePop. The delete entry appears in either menu
     * only when HotStatus.hasDelete() is true.
     */
    private List<MenuEntry> buildMenuItems() {
        List<MenuEntry> items = new ArrayList<>();
        // 编辑, 保存至手机, 删除, 分享 播放器菜单
        if (isLocalVideo) {
            items.add(new MenuEntry(0, "编辑"));
            items.add(new MenuEntry(1, "保存至手机"));
            items.add(new MenuEntry(2, "逐帧播放"));
            items.add(new MenuEntry(3, "视频转GIF"));
            if (HotStatus.hasDelete()) {
                items.add(new MenuEntry(5, "删除"));
            }
            items.add(new MenuEntry(6, "分享"));
        } else {
            // 下载, 删除 网络视频菜单
            items.add(new MenuEntry(4, "下载"));
            if (HotStatus.hasDelete()) {
                items.add(new MenuEntry(5, "删除"));
            }
        }
        return items;
    }

    /**
     * Wraps backwards: at index 0 it moves to the last item, for example index 0 of 3 becomes 2.
     * loadCurrentItem then clamps the index and re-resolves playUrl.
     */
    private synchronized MediaItem prevItem() {
        int size = items.size();
        if (currentIndex <= 0) {
            currentIndex = size - 1;
        } else {
            currentIndex--;
        }
        return loadCurrentItem();
    }

    /**
     * Wraps forwards: at the last index it returns to 0, for example index 2 of 3 becomes 0. With
     * an empty list loadCurrentItem returns null and currentItem stays unchanged.
     */
    private synchronized MediaItem nextItem() {
        int size = items.size();
        if (currentIndex >= size - 1) {
            currentIndex = 0;
        } else {
            currentIndex++;
        }
        return loadCurrentItem();
    }

    /**
     * Recorder videos play straight from item.url and count as local. Otherwise resets
     * isLocalVideo first so a stale true never outlives a missing file; a local copy wins,
     * then smallUrl, then url, and url is also the fallback if building the local path throws.
     */
    private void reloadPlayUrl() {
        if (isDvr) {
            playUrl = currentItem.url;
            isLocalVideo = true;
            updateFileInfo();
            titleView.setText(currentItem.name);
            return;
        }
        try {
            isLocalVideo = false;
            String localFile = MediaUtils.buildLocalPath(videoPath, currentItem);
            File file = new File(localFile);
            if (file.exists()) {  // 优先本地视频
                playUrl = localFile;
                isLocalVideo = true;
            } else {
                if (TextUtils.isEmpty(currentItem.smallUrl)) {
                    playUrl = currentItem.url;
                } else {
                    playUrl = currentItem.smallUrl;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            playUrl = currentItem.url;
        }
        // Recomputed for whichever source was picked, so later save and share steps name their
        // copies after the current source.
        updateFileInfo();
        titleView.setText(currentItem.name);
    }

    /**
     * The extension is always replaced by .mp4, matching the container prepareVideoCopy writes.
     */
    private void updateFileInfo() {
        isMp4 = FilenameUtils.getExtension(playUrl).equalsIgnoreCase("mp4");
        fileName = FilenameUtils.getBaseName(playUrl) + ".mp4";
    }

    /**
     * Hands playUrl to the editor as it is, with sharing shown, and does no remux, unlike
     * frameByFrame and shareVideo.
     */
    private void editVideo() {
        MobclickAgent.onEvent(this, "click_edit");
        openEditor(playUrl, true);
    }

    /**
     * Remuxes into the cache copy first, then copies it as fileName into a fixed Videos folder
     * under public DCIM, replacing any file of the same name. The media scan broadcast makes
     * gallery apps list it.
     */
    private void saveToPhone() {
        prepareVideoCopy(new ResultCallback() {
            @Override
            public void onResult(boolean succeed, String sharePath) {
                if (succeed) {
                    try {
                        File source = FileUtils.getFile(sharePath);
                        File saved = FileUtils.getFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                .toString() + "/" + "TimaStar" + "/" + "Videos" + "/" + fileName);
                        FileUtils.copyFile(source, saved);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saved)));
                        showMsgDialog("视频已保存到手机相册：\n" + saved.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast("处理视频异常");
                    }
                } else {
                    showToast("处理视频异常");
                }
            }
        });
    }

    /**
     * Only a dialog that is showing is dismissed and released.
     */
    private void dismissMsgDialog() {
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
            msgDialog = null;
        }
    }

    /**
     * Dismisses the previous message dialog first, so at most one is tracked in msgDialog.
     */
    private void showMsgDialog(String msg) {
        dismissMsgDialog();
        msgDialog = new TimaMsgDialog.Builder(this)
                .setMsg(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * MP4 sources go to the frame viewer directly. Other formats are remuxed first, and the cache
     * copy's path is passed instead of playUrl.
     */
    private void frameByFrame() {
        if (!isMp4) {
            prepareVideoCopy(new ResultCallback() {
                @Override
                public void onResult(boolean succeed, String sharePath) {
                    if (succeed) {
                        openEditor(sharePath, false);
                    } else {
                        showToast("处理视频异常");
                    }
                }
            });
        } else {
            openEditor(playUrl, false);
        }
    }

    /**
     * Opens the GIF screen by explicit class name with playUrl unconverted.
     */
    private void convertToGif() {
        Intent intent = new Intent();
        intent.setClassName("com.quarero.app.main.sns", "com.quarero.app.main.sns.activity.VideoToGIFActivity");
        intent.putExtra("VIDEO_URL", playUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Downloads only the current item. onPreAction records the play position and stops playback.
     * On success the position resets to 0, because playUrl will then point at the new local file.
     * onActionDone re-resolves playUrl, now preferring the local copy, and replays from the saved
     * position. For example, stopped at 42000 and cancelled with nothing saved, the same source
     * replays from 42000.
     */
    private void downloadVideo() {
        MobclickAgent.onEvent(this, "player_download_video");
        final List<MediaItem> selected = new ArrayList<>();
        selected.add(currentItem);
        MediaDataAccess.getInstance().downloadFiles(selected, true, new MediaDataAccess.FilesActionListener(handler) {
            int savedPosition = 0;

            TimaProgressDialog progressDialog;

            @Override
            public void onPreAction(List<MediaItem> items, final Cancelable cancelable) {
                PlayVideoActivity.this.cancelable = cancelable;
                savedPosition = player.getCurrentPosition();
                player.stop();
                progressDialog = new TimaProgressDialog(activity, "正在下载...");
                progressDialog.setCancelable(false);
                progressDialog.setCloseButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled = true;
                        PlayVideoActivity.this.cancelable = null;
                        cancelable.cancel();
                        progressDialog.setMsg("正在取消...");
                        MobclickAgent.onEvent(PlayVideoActivity.this, "click_cancel_download");
                    }
                });
                progressDialog.setProgress(0);
                progressDialog.show();
            }

            @Override
            public void onStep(MediaItem item, List<MediaItem> items) {
                progressDialog.setMsg("正在下载文件：" + (items.indexOf(item) + 1) + "/" + items.size());
                progressDialog.setProgress(0);
            }

            @Override
            public void onSubStep(long progress, long total) {
                // Converts to a percentage; for example 512 of 2048 gives 25.
                progressDialog.setProgress((int) (progress * 100.f / total));
            }

            @Override
            public void onActionFailed(List<MediaItem> items, List<MediaItem> succeed, String msg) {
                for (MediaItem item : succeed) {
                    item.checked = false;
                }
                if (succeed.size() == 0) {
                    if (cancelled) {
                        showToast("下载已取消");
                    } else {
                        showToast(msg);
                    }
                } else {
                    onActionSucceed(succeed);
                }
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                savedPosition = 0;
                needRefresh = true;
                showToast("下载成功");
            }

            @Override
            public void onActionDone() {
                if (!isFinishing()) {
                    progressDialog.dismiss();

                    reloadPlayUrl();

                    // 重置播放器状态
                    player.refresh();
                    player.replayWithSeek(playUrl, savedPosition);
                    refreshSpeedUi();
                }
            }
        });
    }

    private void confirmDelete() {
        // The confirmation text depends on isDvr. Nothing is deleted unless the positive button is
        // pressed.
        if (currentItem != null) {
            MobclickAgent.onEvent(this, "click_player_delete");

            String msg;
            if (isDvr) {
                msg = "从手机删除视频？";
            } else {
                msg = "从记录仪删除视频？";
            }

            new TimaMsgDialog.Builder(this)
                    .setMsg(msg)
                    .setNegativeButton(R.string.ui_basic_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(R.string.ui_basic_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteCurrent();
                                    dialog.dismiss();
                                }
                            })
                    .create().show();
        }
    }

    /**
     * MP4 files are shared as they are. Other formats are remuxed, then copied into the share
     * folder as fileName, so the recipient gets that name instead of temp_cache.mp4. A failed copy
     * is only logged and shows no toast.
     */
    private void shareVideo() {
        MobclickAgent.onEvent(this, "share_tachograph_video");
        if (!isMp4) {
            prepareVideoCopy(new ResultCallback() {
                @Override
                public void onResult(boolean succeed, String tempPath) {
                    if (succeed) {
                        try {
                            File share = FileUtils.getFile(getCacheDir().getAbsolutePath()
                                    + File.separator + "share" + File.separator + fileName);
                            FileUtils.copyFile(FileUtils.getFile(tempPath), share);
                            shareFile(share);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast("处理视频异常");
                    }
                }

            });
        } else {
            shareFile(new File(playUrl));
        }
    }

    /**
     * Turns the file into a content URI through FileProvider with a fixed authority, so the file
     * must lie in a folder that provider serves. Read permission is granted on the chooser intent.
     */
    private void shareFile(File file) {
        if (homeKit != null) {
            homeKit.setNextHomeEvent(false);
        }
        Uri uri = FileProvider.getUriForFile(activity, "com.quarero.carnet.m.main", file);
        Intent intent = ShareCompat.IntentBuilder.from(activity)
                .setType("video/*")
                .setStream(uri)
                .createChooserIntent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Deletes the previous temp copy, then remuxes playUrl into share/temp_cache.mp4. The callback
     * gets true with that path, or false with null. A loading dialog covers the run from onStart
     * to onFinish, and callers should read the path only inside the callback.
     */
    private void prepareVideoCopy(final ResultCallback callback) {
        final String path = getCacheDir().getAbsolutePath() + File.separator + "share" + "/" + "temp_cache.mp4";
        File file = FileUtils.getFile(path);
        FileUtils.deleteQuietly(file);
        runFfmpeg(playUrl, path, new ExecuteBinaryResponseHandler() {

            @Override
            public void onFailure(String s) {
                Log.d(TAG, "SUCCESS with output : " + s);
                callback.onResult(false, null);
            }

            @Override public void onSuccess(String s) {
                Log.d(TAG, "SUCCESS with output : " + s);
                callback.onResult(true, path);
            }

            @Override
            public void onProgress(String message) {
                Log.d(TAG, "onProgress ffmpeg:" + message);
            }

            @Override
            public void onStart() {
                Log.d(TAG, "onStart");
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish");
                hideLoadingDialog();
            }
        });
    }

    private void runFfmpeg(String srcVideo, String dstPath, ExecuteBinaryResponseHandler handler) {
        // The video stream is copied without re-encoding. Audio is copied too, except for .mov
        // sources, where it is re-encoded to AAC. The check reads playUrl, which is also the
        // source every caller passes.
        String codecA = FilenameUtils.getExtension(playUrl).equalsIgnoreCase("mov") ? "aac" : "copy";
        // For a.mov the arguments are -i a.mov -vcodec copy -acodec aac <dst> -y, where -y lets
        // FFmpeg overwrite the output.
        String[] args = new String[] {
                "-i", srcVideo,
                "-vcodec", "copy",
                "-acodec", codecA,
                dstPath,
                "-y",
        };
        FFMpegKit.execute(args, handler);
    }

    /**
     * True when DrHelper forces MediaCodec. Otherwise true only for an existing local file ending
     * in .mp4 or .ts, checked without regard to case; http sources are always false. initPlayer
     * calls it once, for the first item only.
     */
    private boolean canPlayNatively() {
        if (DrHelper.get().forceMediaCodec()) {
            return true;
        }
        if (playUrl.startsWith("http")) {
            return false;
        }
        File f = new File(playUrl);
        if (f.exists()) {
            String ext = playUrl.toLowerCase();
            return ext.endsWith(".mp4") || ext.endsWith(".ts");
        }
        return false;
    }

    private void deleteCurrent() {
        // Playback is stopped before the file is removed.
        if (player != null) {
            player.onBackPressed();
            player.stop();
        }

        final List<MediaItem> selected = new ArrayList<>();
        selected.add(currentItem);
        // Reset so a cancel from an earlier operation is not reported for this delete.
        cancelled = false;
        MediaDataAccess.getInstance().deleteFiles(0, isDvr, selected, new MediaDataAccess.FilesActionListener(handler) {
            TimaMsgDialog deleteDialog;
            TextView msgText;

            @Override
            public void onPreAction(List<MediaItem> items, final Cancelable cancelable) {
                PlayVideoActivity.this.cancelable = cancelable;
                deleteDialog = new TimaMsgDialog.Builder(activity)
                        .setMsg("正在删除文件...")
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelled = true;
                                PlayVideoActivity.this.cancelable = null;
                                cancelable.cancel();
                                msgText.setText("正在取消...");
                            }
                        })
                        .create();
                msgText = deleteDialog.getMsgView();
                deleteDialog.show();
            }

            @Override
            public void onStep(MediaItem item, List<MediaItem> items) {
                msgText.setText("正在删除文件...");
            }

            @Override
            public void onActionFailed(List<MediaItem> items, List<MediaItem> succeed, String msg) {
                if (succeed.size() == 0) {
                    if (cancelled) {
                        showToast("删除已取消");
                    } else {
                        showToast("删除失败");
                    }
                } else {
                    onActionSucceed(succeed);
                }
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                showToast("删除成功");
                // Removes the deleted item from the shared list. The unchanged index then points
                // at the following item, or is clamped when the last item was deleted; for
                // example, deleting index 3 of 4 leaves 3 items and index 2.
                PlayVideoActivity.this.items.removeAll(selected);
                needRefresh = true;
                PlayVideoActivity.this.items.remove(currentItem);
                playNextOrExit();
            }

            @Override
            public void onActionDone() {
                if (!isFinishing()) {
                    deleteDialog.dismiss();
                }
            }
        });
    }

    /**
     * Plays whatever loadCurrentItem now resolves, or leaves through onBackPressed when the list
     * is empty.
     */
    final void playNextOrExit() {
        MediaItem item = loadCurrentItem();
        if (item != null) {
            currentItem = item;
            startPlayback();
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the player, then re-arms the home key tracking that launched screens turned off.
        if (player != null) {
            player.onResume();
        }

        if (homeKit != null) {
            homeKit.setNextHomeEvent(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player pauses before homeKit.onPause runs.
        if (player != null) {
            player.onPause();
        }

        if (homeKit != null) {
            homeKit.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // A pending download or delete is cancelled with cancelled set, so its failure callback
        // reports a cancel; any exception from cancel() is only logged.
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

    @Override
    public void onBackPressed() {
        // Only in portrait can the player consume back first; in landscape back goes straight to
        // the exit logic.
        if (VisibilityKit.isPortraitScreen()) {
            if (player != null && player.onBackPressed()) {
                return;
            }
        }

        if (isDvr) {
            exitWithResult();
        } else {   // 服务端视频进入播放再退出前通知记录仪
            showLoadingDialog();
            DrHelper.get().notifyDVRAppExitPlaying(new DrHelper.CommandCallback(this) {
                @Override
                public void done() {
                    Log.d(TAG, "notifyDVRAppExitPlaying done");
                    hideLoadingDialog();
                    exitWithResult();
                }
            });
        }
    }

    /**
     * Reports NEED_REFRESH and the current item's name to the caller, then finishes.
     */
    private void exitWithResult() {
        if (homeKit != null) {
            homeKit.setNextHomeEvent(false);
        }
        Intent data = new Intent();
        data.putExtra("NEED_REFRESH", needRefresh);
        data.putExtra("LAST_NAME", currentItem.name);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void initPlayer() {
        player = new TimaPlayer(this);
        // The MediaCodec config has to be set before the first play call at the end of this
        // method.
        if (canPlayNatively()) {
            player.setCustomConfig(DrHelper.get().getMediaCodecConfig(playUrl));
        }
        player.gesture(true);
        player.enableTextureView();
        player.setSnapshotListener(snapshotListener);
        player.setActionListener(actionListener);

        player.onControlPanelVisibilityChange(new TimaPlayer.OnControlPanelVisibilityChangeListener() {
            @Override
            public void change(boolean visible) {
                setControlsVisible(visible);
            }
        }).onComplete(new Runnable() {
            @Override
            public void run() {
            }
        }).onInfo(new TimaPlayer.OnInfoListener() {
            // The count lives as long as the listener, so at most three buffering hints appear for
            // http or rtsp sources, however many items are played.
            int count = 0;
            @Override
            public void onInfo(int what, int position) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        String src = playUrl.toLowerCase();
                        if ((src.startsWith("http:") || src.startsWith("rtsp:")) && count < 3) {
                            count++;
                            showToast("下载到本地相册观看更流畅");
                        }
                        break;
                }
            }
        }).onError(new TimaPlayer.OnErrorListener() {
            @Override
            public void onError(int framework_err, int impl_err) {
            }
        });

        startPlayback();
    }

    /**
     * If the player was never built, the activity shows a message and finishes instead.
     */
    private void startPlayback() {
        if (player != null) {
            player.play(playUrl);
            refreshSpeedUi();
            // Reloading the trace here keeps the notice in step with every item change.
            loadTrace();
        } else {
            Toast.makeText(this, R.string.no_video_player, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Passes the current lists to the map, and either may be null; the VIP check can stop the
     * call.
     */
    public void clickVideoTrace(View view) {
        MobclickAgent.onEvent(this, "play_local_video_footprint");
        if (!UserManage.getInstance().checkVIP(this, "car_track")) {
            return;
        }
        openTraceMap(currentItem, tracePois, tracePoisAlt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the trace map opened by openTraceMap. When it reports DELETED, the
        // item is dropped here and playback moves on.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            boolean deleted = data.getBooleanExtra("DELETED", false);
            if (deleted) {
                needRefresh = true;
                items.remove(currentItem);
                playNextOrExit();
            }
        }
    }

    /**
     * Passes data to the map through HotStatus statics, replacing the values there and setting the
     * local and delete flags to true.
     */
    private void openTraceMap(MediaItem item, List<Poi> pois, List<Poi> alternatives) {
        HotStatus.setSwapItem(item);
        HotStatus.setPois(pois, alternatives);
        HotStatus.setLocal(true);
        HotStatus.setDelete(true);
        Intent action = Small.getIntentOfUri("plugin.common.dr/video_map", activity);
        action.putExtra("fromTrace", true);
        startActivityForResult(action, 1);
        activity.overridePendingTransition(0, 0);
    }

    private void updateTraceNotice() {
        // The setting defaults to true. It decides whether the window starting at the item time or
        // the wider window decides the notice.
        boolean autoStart = SPUtils.getInstance().getBoolean("trace_match_start", true);
        // the setting picks which of the two traces decides the notice
        boolean tracePresent;
        if (autoStart) {
            tracePresent = tracePois != null;
        } else {
            tracePresent = tracePoisAlt != null;
        }

        if (tracePresent && controlsVisible) {
            traceNotice.setVisibility(View.VISIBLE);
        } else {
            traceNotice.setVisibility(View.GONE);
        }
    }

    private void hideTraceNotice() {
        traceNotice.setVisibility(View.GONE);
    }

    /**
     * Clears both lists and the notice first, so the previous item's trace never shows for the new
     * one. Earlier threads are not stopped; their results are dropped by the reference check in
     * the callback.
     */
    private void loadTrace() {
        hideTraceNotice();
        tracePois = null;
        tracePoisAlt = null;

        if (!isDvr) {
            Log.d(TAG, "DVR Gallery, Skip trace logic");
            return;
        }

        if (currentItem == null) {
            return;
        }

        TraceQueryThread thread = new TraceQueryThread(currentItem, new TraceCallback() {
            @Override
            public void onTraceLoaded(final MediaItem item, final List<Poi> pois, final List<Poi> alternatives) {
                // ignore results for an item that is no longer current
                if (currentItem == item) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tracePois = pois;
                            tracePoisAlt = alternatives;
                            updateTraceNotice();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * With true the window is time to time + duration; with false it is time - duration to time +
     * duration. For example, time 100000 and duration 60000 give 100000..160000 or 40000..160000.
     * It returns null when the duration is not positive or no points are found.
     */
    private List<Poi> queryTracePois(MediaItem item, boolean localOrServer) {
        List<Poi> pois = new ArrayList<>();
        long duration = VideoUtil.getVideoDurationSync(item.url);
        Log.d(TAG, "parseTrace, duration:" + duration);
        if (duration > 0) {
            long startMs;
            if (localOrServer) {
                startMs = item.time;
            } else {
                startMs = item.time - duration;
            }
            List<TraceLoc> locs = TraceDBKit.listLoc(startMs, item.time + duration, 1000);
            Log.d(TAG, "parseTrace after locs:" + locs.size());
            if (locs.size() > 0) {
                for (TraceLoc loc : locs) {
                    Poi poi = new Poi();
                    poi.latitude = (float) loc.lat;
                    poi.longitude = (float) loc.lng;
                    poi.angle = loc.angle;
                    // Speed is scaled by 3.6; for example 10 becomes 36.
                    poi.speed = loc.speed * 3.6f;
                    poi.active = true;
                    poi.event = false;
                    pois.add(poi);
                }
            }
        }
        return pois.size() > 0 ? pois : null;
    }

    /**
     * Can be called from any thread. It posts to the UI thread and cancels the previous toast
     * before showing the new one.
     */
    final void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(PlayVideoActivity.this, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Rounds to the nearest pixel; for example 146 at density 2.75 gives 401.5 + 0.5, so 402.
     */
    private int dp(int value) {
        float density = this.getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }

    /**
     * path is null when succeed is false.
     */
    interface ResultCallback {
        void onResult(boolean succeed, String path);
    }

    /**
     * With displayShare true the editor opens with sharing shown; otherwise the frame viewer
     * opens. Each screen reads its own extra key.
     */
    private void openEditor(String videoUrl, boolean displayShare) {
        Intent intent = new Intent();
        if (displayShare) {
            intent.setClassName("com.quarero.app.main.sns", "com.quarero.app.main.sns.activity.VideoEditorActivity");
            intent.putExtra("DIRECT_SHARE_VIDEO", videoUrl);
            intent.putExtra("DISPLAY_TO_SHARE", true);
        } else {
            intent.setClassName("com.quarero.app.main.sns", "com.quarero.app.main.sns.activity.VideoFrameActivity");
            intent.putExtra("CHECK_FRAME_VIDEO", videoUrl);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Runs on the UI thread whichever thread calls it, then reapplies the notice rule with the new
     * visibility.
     */
    private void setControlsVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controlsVisible = visible;
                topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                updateTraceNotice();
            }
        });
    }

    /**
     * Writes the frame as a PNG into a fixed Images folder under public DCIM, creating the folder
     * if needed. The name has a timestamp to the second, so two captures in the same second share
     * one name. Any exception ends in the failure toast.
     */
    private void saveSnapshot(final Bitmap bitmap) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                    String fileName = "Tima_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".png";
                    File file = FileUtils.getFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                            .toString() + "/" + "TimaStar" + "/" + "Images" + "/" + fileName);
                    FileUtils.forceMkdirParent(file);
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file))) {
                        MediaUtils.updateMediaStorage(PlayVideoActivity.this, file);
                        showToast("截图已保存至手机相册");
                    } else {
                        showToast("截图保存失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("截图保存失败");
                }
            }
        });
        t.start();
    }
}
