/*
 * Shows a recorder's live video stream and drives the device through the shared DrHelper
 * singleton: photos, normal and event recording, camera switching, and the settings and album
 * sub-pages. Each visit is bracketed by device commands. onResume sends notifyDVRAppEnter, then
 * doEnterPlay, then startRecord, and leaving sends notifyDvrAppExit and then startRecord again. A
 * home-pause broadcast can do the exit first, and a 500 ms timestamp then makes onPause and
 * onResume skip their own work. Device commands show a loading dialog through
 * unregisterStateReceiver and clear it through registerStateReceiver or hideLoadingDelayed, while
 * refreshStatusViews redraws every indicator from DrHelper state.
 */
package com.quarero.app.common.dr.play;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quarero.app.common.dr.R;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.BaseDRActivity;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.play.LiveController;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.dr.res.utils.VisibilityKit;
import com.quarero.lib.dr.res.views.aspectration.AspectRatioLayout;
import com.quarero.lib.ijkplayer.IjkVideoView;
import com.quarero.lib.ijkplayer.TimaPlayer;
import com.quarero.lib.statistics.kit.MobclickAgentKit;
import com.umeng.analytics.MobclickAgent;

//
// 实时画面播放界面
//
public class PlayActivity extends BaseDRActivity implements View.OnClickListener {

    /* 录制按钮 */
    private Button recordTriggerButton = null;
    /**
     * Landscape twin of recordTriggerButton; refreshStatusViews sets both record icons from the
     * same isRecording value.
     */
    private ImageButton recordTriggerLandButton = null;
    /* 返回按钮 */
    private ImageButton backButton = null;
    /* 横屏时的设置入口 */
    private ImageButton settingsIcon = null;
    /* 横屏时的记录仪相册入口 */
    private ImageButton drGalleryLandButton = null;
    /* 用来展示是否处在录制状态 */
    private ImageView recordFlagView = null;
    /* 用来展示录音状态 */
    private ImageView audioFlagView = null;
    /* 用来展示是否是事件录制 */
    private ImageView eventFlagView = null;
    /**
     * Landscape twins of the three indicators above. refreshStatusViews shows at most one view of
     * each pair, picked by the current orientation, and hides the other.
     */
    private ImageView recordFlagLandView = null;
    private ImageView audioFlagLandView = null;
    private ImageView eventFlagLandView = null;
    /* 事件录制按钮 */
    private Button eventRecordButton = null;
    /**
     * Landscape twin of eventRecordButton; both are shown or hidden together from
     * DrHelper.showEventRecordButton.
     */
    private ImageButton eventRecordLandButton = null;
    /* 提示音播放器 */
    private MediaPlayer mediaPlayer = null;

    /* 预览控制条 */
    private LiveController liveController = null;
    /**
     * Holds the portrait control bar; applyLayoutMode hides it in landscape.
     */
    private View liveControllerContainer = null;
    /**
     * Portrait control bar, shown only when not in landscape.
     */
    private View liveControllerView = null;
    /* 横屏控制条 */
    private View liveControllerLandView = null;
    /* 横屏时的抓拍、录制等按钮 */
    private View liveControllerButtonsLand = null;
    /* 实时预览播放器 */
    private TimaPlayer player = null;

    /* 标记是否在子页面，例如设置、本地相册、记录仪相册等 */
    private boolean inSubPage = false;
    /* 预览是否被停止 */
    private boolean previewStopped = false;
    /**
     * Its visibility doubles as the preview state: isPreviewHidden treats any non-visible button
     * as preview on, so every path that starts or stops playback must set it to match.
     */
    private View previewButton;
    /**
     * Shown on resume only when DrHelper.crossLines is true; hidden after the user confirms in
     * showCrossLinesDialog.
     */
    private View crossLinesButton;
    /* Toast 弹窗 */
    private Toast toast;
    /**
     * Long-pressing it stops the preview; applyLayoutMode allows the long press only in portrait.
     */
    private IjkVideoView videoView;
    /* 获取全屏、竖屏相关信息 */
    private VisibilityKit visibilityKit;
    /* 播放窗口大小布局处理 */
    private AspectRatioLayout playerAreaLayout;
    /**
     * Non-null exactly while it is registered with the local broadcast manager, so registering and
     * unregistering can each run only once.
     */
    private BroadcastReceiver pauseReceiver;
    /* Home 键暂停的时间，用于防抖 */
    private long lastHomePauseTime = 0L;
    /**
     * Same register-once rule as pauseReceiver, for the device notification action.
     */
    private BroadcastReceiver notifyReceiver;
    /**
     * The message in the dialog now on screen; showNotifyMessage ignores a repeat of it until the
     * dialog's button clears it.
     */
    private String lastNotifyMessage;
    /*loading dialog*/
    private TimaLoadingDialog loadingDialog3;

    /**
     * The loading dialog and the view lookups must exist before applyLandscape, because it builds
     * the player and the LiveController and then touches the control views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        loadingDialog3 = new TimaLoadingDialog(this,"正在加载");
        initViews();

        // Must be set before the first focus or configuration change, since onWindowFocusChanged
        // and onConfigurationChanged call it without a null check.
        visibilityKit = VisibilityKit.newInstance(this, 4871, 8192);
        applyLandscape(VisibilityKit.isLandScreen());
        registerNotifyReceiver();
        registerHomePauseReceiver();
    }

    /**
     * On the first call createPlayer builds the player; on later calls it returns at once, so
     * setTouchable here is what updates the existing player for the new orientation.
     * onConfigurationChanged gets true in portrait and false in landscape.
     */
    private void applyLandscape(boolean land) {
        createPlayer(land);
        player.onConfigurationChanged(!land);
        player.setTouchable(land);
        liveController.setLandOrientation(land);
        applyLayoutMode(land);
    }

    /**
     * 检查是否在 500ms 内刚刚因 Home 键暂停过
     */
    private boolean isRecentlyPaused() {
        // Example: a home pause stamped at 10,000 ms and an onResume at 10,300 ms gives 300 < 500,
        // so true. With the initial stamp of 0, any real clock gives false.
        return (System.currentTimeMillis() - lastHomePauseTime) < 500;
    }

    /**
     * When the broadcast arrives and DrHelper.pauseToPlayActivity() is true, the time is stamped
     * first, then exit is sent, then recording restarts. The stamp makes the onPause and onResume
     * that follow within 500 ms return early instead of repeating the exit.
     */
    private void registerHomePauseReceiver() {
        if (pauseReceiver == null) {
            pauseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (DrHelper.get().pauseToPlayActivity()) {
                        lastHomePauseTime = System.currentTimeMillis();
                        Log.d("PlayActivity", "pausedByHomeOn>>onReceive>>pauseToPlayActivity");
                        DrHelper.get().notifyDvrAppExit(new DrHelper.CommandCallback(PlayActivity.this){
                            public void done() {
                                Log.d("PlayActivity", "pausedByHomeOn, startRecord:notifyDvrAppExit done");
                                DrHelper.get().startRecord(new DrHelper.CommandCallback(PlayActivity.this){
                                    public void done() {
                                        Log.d("PlayActivity", "pausedByHomeOn startRecord done");
                                        refreshStatusViews();
                                    }
                                });
                            }
                        });
                    }
                }
            };
            LocalBroadcastManager bmgr = LocalBroadcastManager.getInstance(this);
            IntentFilter ift = new IntentFilter("com.quarero.lib.dr.res.utils.ACTION_PAUSE_BY_HOME");
            bmgr.registerReceiver(pauseReceiver, ift);
        }
    }

    /**
     * Safe to call twice; the null check and the reset to null keep the receiver from being
     * unregistered a second time.
     */
    private void unregisterHomePauseReceiver() {
        if (pauseReceiver != null) {
            LocalBroadcastManager bmgr = LocalBroadcastManager.getInstance(this);
            bmgr.unregisterReceiver(pauseReceiver);
            pauseReceiver = null;
        }
    }

    /**
     * Forces portrait on every resume. Unless a home pause happened in the last 500 ms, it resets
     * sub-page state, prepares the preview button, and starts the enter chain: notifyDVRAppEnter,
     * then enterPlayMode, then doEnterPlay, then startRecordAfterEnter, which may restart the
     * preview.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DrHelper.get().setInMediaList(false);

        // | 恢复时检查防抖时间，如果很近就没必要再重新进入预览页
        if (isRecentlyPaused()) return;

        // | 恢复时刷新界面状态
        refreshStatusViews();
        // Cleared here so that the next onPause, unless a sub-page is opened again, counts as a
        // real exit and sends notifyDvrAppExit.
        inSubPage = false;
        // | 自动预览时隐藏开启预览按钮
        if (DrHelper.get().autoPreview() && !previewStopped) {
            // With auto preview the button is hidden at once, so isPreviewHidden already reports
            // preview on; the stream itself starts later through resumePreviewIfAuto.
            previewButton.setVisibility(View.GONE);
            if (player != null) {
                player.showLoading();
            }
        } else {
            previewButton.setVisibility(View.VISIBLE);
        }
        // | 安装地平线是否显示
        crossLinesButton.setVisibility(DrHelper.get().crossLines() ? View.VISIBLE : View.GONE);
        // | doEnterPlay
        DrHelper.get().notifyDVRAppEnter(new DrHelper.CommandCallback(PlayActivity.this){
            public void done() {
                Log.d("PlayActivity", "notifyDVRAppEnter done");
                enterPlayMode();
                refreshStatusViews();
            }
        });
        // 指定渠道将屏幕亮度调到最高
        switch (DRApplication.code()) {
            case "1032":
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = 1.0f;
                getWindow().setAttributes(lp);
                break;
        }
    }

    /**
     * After a recent home pause it returns early, because the receiver already sent exit and
     * restarted recording. Otherwise it releases the stream. Outside a sub-page it then sends exit
     * followed by startRecord; inside one it leaves that to onDestroy. doExitPlay runs in both
     * cases.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // | 暂停时检查防抖时间，如果很近说明由 Home 键而导致退出，直接走后续流程
        if (isRecentlyPaused()) return;

        // | 释放播放器
        releasePlayer();
        // | 未进入子页面时，通知退出并恢复录制
        if (!inSubPage) {
            DrHelper.get().notifyDvrAppExit(new DrHelper.CommandCallback(PlayActivity.this){
                public void done() {
                    Log.d("PlayActivity", "notifyDvrAppExit done");
                    DrHelper.get().startRecord(new DrHelper.CommandCallback(PlayActivity.this){
                        public void done() {
                            Log.d("PlayActivity", "onPauseonPause startRecord done");
                            refreshStatusViews();
                        }
                    });
                }
            });
        }
        // | doExitPlay
        exitPlay();
    }


    /**
     * If the activity ends while a sub-page was opened, onPause skipped the exit command, so it is
     * sent here, followed by the asynchronous recording restart. Receivers are unregistered and
     * the player is destroyed afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (inSubPage) {
            // | 子页面退出，开启录制
            DrHelper.get().notifyDvrAppExit(new DrHelper.CommandCallback(PlayActivity.this){
                public void done() {
                    Log.d("PlayActivity", "notifyDvrAppExit done");
                    DrHelper.get().startRecordAsync();
                }
            });
        }
        unregisterHomePauseReceiver();
        unregisterNotifyReceiver();
        destroyPlayer();
    }

    /**
     * In portrait the player may consume the back press; the activity stays open when
     * player.onBackPressed() returns true. In landscape it always finishes.
     */
    @Override
    public void onBackPressed() {
        if (VisibilityKit.isPortraitScreen()) {
            if (player != null && player.onBackPressed()) return;
            finishActivity();
        } else {
            finishActivity();
        }
    }

    /**
     * Public with a View argument so it can be bound as a layout click handler; it behaves exactly
     * like the back key.
     */
    public void clickBack(View v) {
        onBackPressed();
    }

    /**
     * 获焦时重置状态栏显示
     *
     * @param hasFocus 当前 Activity 页面是否获得焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on each regain of focus so VisibilityKit can reapply the status bar state, for
        // example after a dialog or a sub-page.
        if (hasFocus) visibilityKit.autoStatusBar();
    }

    /**
     * Hides the system bars in landscape and shows them in portrait. It swaps the player area's
     * size rules: landscape uses height MATCH_PARENT with width WRAP_CONTENT, and portrait the
     * reverse. Then it re-applies orientation to the existing player and refreshes the indicators,
     * which pick views by orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean land = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (land) {
            visibilityKit.hideSystemBar();
        } else {
            visibilityKit.showSystemBar();
        }
        // 按横竖屏调整 AspectRatioLayout 播放区域大小
        if (playerAreaLayout != null) {
            ViewGroup.LayoutParams params = playerAreaLayout.getLayoutParams();
            if (land) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            playerAreaLayout.setLayoutParams(params);
        }
        applyLandscape(land);
        refreshStatusViews();
    }

    @Override
    public void onClick(View v) {
        // TimaUtil.isQuickClick() drops taps that count as too rapid, so a double tap cannot send
        // a device command twice.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_take_photo || id == R.id.im_take_photo_land) {
            takePhoto();
        } else if (id == R.id.btn_record_trigger || id == R.id.im_record_trigger_land) {
            toggleRecord();
        } else if (id == R.id.btn_record_trigger_event || id == R.id.btn_record_trigger_event_land) {
            startEventRecording();
        } else if (id == R.id.im_camera_switch || id == R.id.im_camera_switch_land) {
            switchCamera();
        } else if (id == R.id.im_orientation_switch) {
            toggleFullScreen();
        } else if (id == R.id.btn_dr_gallery || id == R.id.btn_dr_gallery_land) {
            openTachographAlbum();
        } else if (id == R.id.btn_local_gallery) {
            openLocalAlbum();
        } else if (id == R.id.img_pre_live) {
            // | 点击“开启预览”
            startPreview(false);
            // Cleared even when startPreview refuses because recording is required and off, so a
            // later auto preview on resume is allowed again.
            previewStopped = false;
            MobclickAgentKit.onEvent(this, "click_tachograph_preview", "type", "on");
        } else if (id == R.id.img_cross_lines) {
            // | 点击安装地平线
            showCrossLinesDialog();
        }
    }

    /**
     * Asks before hiding the horizon lines; "保留" just closes the dialog, and "关闭" also tells
     * DrHelper and hides the button.
     */
    private void showCrossLinesDialog() {
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(this)
                .setSubMsg("是否关闭安装地平线？")
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DrHelper.get().hideCrossLines();
                        crossLinesButton.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton("保留", null).create();
        // The dialog is shown while not focusable, with the activity's system UI flags copied to
        // it, so that showing it does not bring back hidden system bars. Focusability is restored
        // after show() so its buttons still work.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * True when the preview button is GONE or INVISIBLE, which this class treats as the preview
     * running or about to run.
     */
    private boolean isPreviewHidden() {
        return previewButton.getVisibility() != View.VISIBLE;
    }

    /**
     * Binds all view fields and routes the fifteen listed buttons to onClick through
     * setClickListener. The long-press handler returns false, so the event is not marked as
     * consumed.
     */
    private void initViews() {
        playerAreaLayout = (AspectRatioLayout) findViewById(R.id.player_area);
        videoView = (IjkVideoView) findViewById(R.id.ijkplayer_view);
        /* 长按视频停止预览 */
        videoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Setting previewStopped keeps resumePreviewIfAuto and onResume from restarting
                // the stream until the user taps the preview button again.
                previewStopped = true;
                stopPreview();
                showToast("已停止预览");
                MobclickAgentKit.onEvent(PlayActivity.this, "click_tachograph_preview", "type", "off");
                return false;
            }
        });
        previewButton = findViewById(R.id.img_pre_live);
        crossLinesButton = findViewById(R.id.img_cross_lines);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        settingsIcon = (ImageButton) findViewById(R.id.settings_icon);
        drGalleryLandButton = (ImageButton) findViewById(R.id.btn_dr_gallery_land);
        recordTriggerButton = (Button) findViewById(R.id.btn_record_trigger);
        recordTriggerLandButton = (ImageButton) findViewById(R.id.im_record_trigger_land);
        eventRecordButton = (Button) findViewById(R.id.btn_record_trigger_event);
        eventRecordLandButton = (ImageButton) findViewById(R.id.btn_record_trigger_event_land);
        recordFlagView = (ImageView) findViewById(R.id.iv_record_flag);
        audioFlagView = (ImageView) findViewById(R.id.iv_audio_flag);
        eventFlagView = (ImageView) findViewById(R.id.iv_event_flag);
        recordFlagLandView = (ImageView) findViewById(R.id.iv_record_flag_land);
        audioFlagLandView = (ImageView) findViewById(R.id.iv_audio_flag_land);
        eventFlagLandView = (ImageView) findViewById(R.id.iv_event_flag_land);
        liveControllerContainer = findViewById(R.id.live_controller_container);
        liveControllerView = findViewById(R.id.live_controller);
        liveControllerLandView = findViewById(R.id.live_controller_land);
        liveControllerButtonsLand = findViewById(R.id.live_controller_buttons_land);
        View[] views = new View[]{
                findViewById(R.id.btn_record_trigger),
                findViewById(R.id.im_record_trigger_land),
                findViewById(R.id.btn_record_trigger_event),
                findViewById(R.id.btn_record_trigger_event_land),
                findViewById(R.id.btn_back),
                findViewById(R.id.btn_take_photo),
                findViewById(R.id.im_take_photo_land),
                findViewById(R.id.im_camera_switch),
                findViewById(R.id.im_camera_switch_land),
                findViewById(R.id.im_orientation_switch),
                findViewById(R.id.btn_local_gallery),
                findViewById(R.id.btn_dr_gallery),
                findViewById(R.id.btn_dr_gallery_land),
                findViewById(R.id.img_pre_live),
                findViewById(R.id.img_cross_lines)
        };
        setClickListener(views);

        updateCameraSwitchVisibility();
    }

    /**
     * Uses INVISIBLE instead of GONE, so single-camera devices keep the button's space in the
     * layout.
     */
    private void updateCameraSwitchVisibility() {
        final boolean isMultiCam = DrHelper.get().isMultiCam();
        findViewById(R.id.im_camera_switch).setVisibility(isMultiCam ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.im_camera_switch_land).setVisibility(isMultiCam ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Refused when the device needs recording for live view and is not recording, or when the
     * preview is off. Otherwise the loading dialog is shown. Both callbacks clear it after 500 ms
     * and reload the stream if DrHelper asks for that.
     */
    private void switchCamera() {
        if (DrHelper.get().liveViewNeedRecording() && !DrHelper.get().isRecording()) {
            showToast("请先开启录制");
            return;
        }
        if (!isPreviewHidden()) {
            showToast("请先开启预览");
            return;
        }
        unregisterStateReceiver();
        DrHelper.get().switchCamera(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                showToastRes(R.string.switch_camera_success);
                hideLoadingDelayed();
                if (DrHelper.get().reloadPlayerAfterSwitchCamera()) {
                    reloadPlayerOnUi();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToastRes(R.string.switch_camera_failure);
                hideLoadingDelayed();
                if (DrHelper.get().reloadPlayerAfterSwitchCamera()) {
                    reloadPlayerOnUi();
                }
            }
        });
    }

    /**
     * 在有必要时，释放并重新播放视频流。
     */
    private void reloadPlayerOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPreviewHidden()) {
                    releasePlayer();
                    if (playStream()) {
                        previewButton.setVisibility(View.GONE);
                    } else {
                        releasePlayer();
                    }
                }
            }
        });
    }

    /**
     * The recording check applies only when the preview is off, because only then does this method
     * start the stream itself before switching full screen.
     */
    private void toggleFullScreen() {
        if (DrHelper.get().liveViewNeedRecording() && !isPreviewHidden() && !DrHelper.get().isRecording()) {
            showToast("请先开启录制");
            return;
        }
        if (!isPreviewHidden()) {
            previewButton.setVisibility(View.GONE);
            playStream();
        }
        player.toggleFullScreen();
    }

    /**
     * The shutter sound plays before the command. The before hook releases the stream for the
     * capture, and the after hook restarts it only if the preview was on. The failure toast shows
     * the device message when it is non-empty, and the default text otherwise.
     */
    private void takePhoto() {
        MobclickAgent.onEvent(PlayActivity.this, "click_picture");
        unregisterStateReceiver();
        playSound(R.raw.photo);
        DrHelper.get().takePhoto(new DrHelper.CommandCallback() {
            @Override
            public void before() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 抓拍前释放播放器
                        releasePlayer();
                    }
                });
            }

            @Override
            public void after() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPreviewHidden()) {
                            playStream();
                        }
                    }
                });
            }

            @Override
            public void onSuccess() {
                showToastRes(R.string.snap_success);
                hideLoadingDelayed();
            }

            @Override
            public void onFailure(String msg) {
                Log.d("PlayActivity", "takePhoto::onFailure>msg:" + msg);
                showToast(TextUtils.isEmpty(msg) ? getString(R.string.snap_failure) : msg);
                hideLoadingDelayed();
            }
        });
    }

    /**
     * Restarts the stream only when DrHelper.reloadPlayerWhileSwitchRecord() is true, matching the
     * release done before the command in toggleRecord and startEventRecording. It then refreshes
     * indicators and clears the loading dialog.
     */
    private Runnable createRecordSwitchedRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (DrHelper.get().reloadPlayerWhileSwitchRecord()) {
                    if (isPreviewHidden()) {
                        playStream();
                    }
                }
                refreshStatusViews();
                hideLoadingDelayed();
            }
        };
    }

    /**
     * Success and failure both call recordDelay and then run the same UI refresh, so the
     * indicators follow whatever state the device reports either way. The stream is released
     * before the command only when it will be reloaded afterwards.
     */
    private void toggleRecord() {
        MobclickAgent.onEvent(this, isRecording() ? "click_stop_recording" : "click_start_recording");
        final DrHelper.CommandCallback cb = new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DrHelper.get().recordDelay();
                runOnUiThread(createRecordSwitchedRunnable());
            }

            @Override
            public void onFailure(String msg) {
                DrHelper.get().recordDelay();
                runOnUiThread(createRecordSwitchedRunnable());
                Log.d("PlayActivity", "switchRecord::onFailure" + msg);
                ToastUtils.showShortSafe("操作失败，请稍后再试");
            }
        };
        if (DrHelper.get().reloadPlayerWhileSwitchRecord()) {
            releasePlayer();
        }
        unregisterStateReceiver();
        // isRecording is read again here, before the command runs, so the sound and the chosen
        // command match the state shown when the user tapped.
        playSound(isRecording() ? R.raw.rec_stop : R.raw.rec_start);
        if (isRecording()) {
            DrHelper.get().stopRecord(cb);
        } else {
            DrHelper.get().startRecord(cb);
        }
    }

    /**
     * Same release, loading and reload pattern as toggleRecord, without recordDelay. It always
     * plays the start sound and shows its own toast on failure.
     */
    private void startEventRecording() {
        MobclickAgent.onEvent(PlayActivity.this, "click_urgency_recording");
        final DrHelper.CommandCallback cb = new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(createRecordSwitchedRunnable());
            }

            @Override
            public void onFailure(String msg) {
                runOnUiThread(createRecordSwitchedRunnable());
                showToast("无法开启紧急录制！");
            }
        };
        if (DrHelper.get().reloadPlayerWhileSwitchRecord()) {
            releasePlayer();
        }
        unregisterStateReceiver();
        playSound(R.raw.rec_start);
        DrHelper.get().startEventRecord(cb);
    }

    /**
     * 0x8d000000 is an ARGB colour: black with alpha 0x8d, so the landscape bar darkens the video
     * behind the visible buttons.
     */
    private void showLandControls() {
        backButton.setVisibility(View.VISIBLE);
        liveControllerButtonsLand.setVisibility(View.VISIBLE);
        liveControllerLandView.setBackgroundColor(0x8d000000);
    }

    /**
     * INVISIBLE keeps the landscape button row's space; the bar background becomes fully
     * transparent.
     */
    private void hideLandControls() {
        backButton.setVisibility(View.GONE);
        liveControllerButtonsLand.setVisibility(View.INVISIBLE);
        liveControllerLandView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Builds the player only once, while player is null; later calls return immediately, so the
     * touchable argument matters only the first time. The LiveController overrides keep the
     * landscape buttons in step with the controller's own show and hide. Gestures are enabled only
     * for channel "1032". After the player's retries, capped at 5, run out, onRetryError shows a
     * toast and stops the preview.
     */
    private synchronized void createPlayer(boolean touchable) {
        if (player == null) {
            liveController = new LiveController() {
                @Override
                public void hide() {
                    super.hide();
                    if (!isShowing()) {
                        hideLandControls();
                    }
                    updateLandButtons();
                }

                @Override
                public void show() {
                    super.show();
                    if (isShowing()) {
                        showLandControls();
                    }
                    updateLandButtons();
                }
            };
            TimaPlayer p = new TimaPlayer(this);
            p.setMediaController(liveController);
            switch (DRApplication.code()) {
                case "1032":
                    // | 允许手势操作
                    p.gesture(true);
                    break;
                default: {
                    // | 禁止手势操作
                    p.gesture(false);
                    break;
                }
            }
            p.live(true);
            p.setCustomConfig(DrHelper.get().getLiveConfig());
            p.setTouchable(touchable);
            p.setMaxRetryCount(5);
            p.onInfo(new TimaPlayer.OnInfoListener() {
                @Override
                public void onInfo(int what, int percent) {
                    switch (what) {
                        default:
                            return;
                    }
                }
            }).onRetryError(new TimaPlayer.OnRetryErrorListener() {
                @Override
                public void onRetryError() {
                    showToast("预览加载失败，请尝试重新连接记录仪");
                    stopPreview();
                }
            });
            player = p;
        }
    }

    /**
     * Releases the stream but keeps the player object, resets its retry count, and shows the
     * preview button so isPreviewHidden reports off.
     */
    private void stopPreview() {
        releasePlayer();
        if (player != null) {
            player.resetRetryCount();
        }
        previewButton.setVisibility(View.VISIBLE);
    }

    /**
     * In landscape the settings and gallery shortcuts follow the landscape button row, so they
     * vanish when the controller auto-hides. In portrait they are always GONE.
     */
    private void updateLandButtons() {
        if (VisibilityKit.isLandScreen()) {
            boolean vis = liveControllerButtonsLand.getVisibility() == View.VISIBLE;
            settingsIcon.setVisibility(vis ? View.VISIBLE : View.GONE);
            drGalleryLandButton.setVisibility(vis ? View.VISIBLE : View.GONE);
        } else {
            settingsIcon.setVisibility(View.GONE);
            drGalleryLandButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the preview button before playback starts, so isPreviewHidden is already true during
     * the wait. Auto preview passes true and waits 800 ms; the button tap passes false and posts
     * with no delay. The Handler is created inside runOnUiThread, so the play call runs on the
     * main thread.
     */
    private synchronized void startPreview(final boolean delayed) {
        if (DrHelper.get().liveViewNeedRecording() && !DrHelper.get().isRecording()) {
            showToast("请先开启录制");
            return;
        }
        previewButton.setVisibility(View.GONE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playStream();
                    }
                }, delayed ? 800 : 0);
            }
        });
    }

    /**
     * Returns true only when play() was called. An empty URL, an unsupported player or a null
     * player each make the preview button visible again, which marks the preview as off.
     */
    private synchronized boolean playStream() {
        boolean started = false;
        String streamURL = DrHelper.get().getLiveStreamURL();
        if (TextUtils.isEmpty(streamURL)) {
            ToastUtils.showShortSafe("无效的播放地址!");
            previewButton.setVisibility(View.VISIBLE);
        } else if (player != null) {
            if (!player.isPlayerSupport()) {
                showToastRes(R.string.player_not_available);
                previewButton.setVisibility(View.VISIBLE);
            } else {
                player.play(streamURL);
                DrHelper.get().setPlaying(true);
                started = true;
            }
        } else {
            previewButton.setVisibility(View.VISIBLE);
        }
        return started;
    }

    /**
     * Stops the stream but keeps the player object for reuse; only destroyPlayer drops it, after
     * which createPlayer would build a new one.
     */
    private synchronized void releasePlayer() {
        if (player != null) {
            player.release();
            DrHelper.get().setPlaying(false);
        }
    }

    private synchronized void destroyPlayer() {
        if (player != null) {
            player.onDestroy();
            player = null;
            liveController = null;
        }
    }

    /**
     * 刷新录制按钮状态
     */
    private synchronized void refreshStatusViews() {
        final int RECORD_INDICATOR_ANIMATION_DURATION = 1000;
        final float RECORD_INDICATOR_MIN_ALPHA_VALUE = 0.1f;

        updateCameraSwitchVisibility();
        boolean land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // | 录制中状态
        if (isRecording()) {
            // | 添加动画，持续一秒
            AlphaAnimation alphaAnimation = new AlphaAnimation(RECORD_INDICATOR_MIN_ALPHA_VALUE, 1.0f);
            alphaAnimation.setDuration(RECORD_INDICATOR_ANIMATION_DURATION);
            alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
            alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
            if (land) {
                recordFlagView.clearAnimation();
                recordFlagView.setVisibility(View.INVISIBLE);
                recordFlagLandView.setVisibility(View.VISIBLE);
                recordFlagLandView.setAnimation(alphaAnimation);
            } else {
                recordFlagLandView.clearAnimation();
                recordFlagLandView.setVisibility(View.INVISIBLE);
                recordFlagView.setVisibility(View.VISIBLE);
                recordFlagView.setAnimation(alphaAnimation);
            }
            alphaAnimation.start();
        } else {
            recordFlagView.clearAnimation();
            recordFlagLandView.clearAnimation();
            recordFlagView.setVisibility(View.INVISIBLE);
            recordFlagLandView.setVisibility(View.INVISIBLE);
        }
        // | 声音
        Boolean audio = isAudioOn2();
        if (audio == null) {
            audioFlagView.setVisibility(View.GONE);
            audioFlagLandView.setVisibility(View.INVISIBLE);
        } else if (land) {
            audioFlagView.setVisibility(View.GONE);
            audioFlagLandView.setVisibility(View.VISIBLE);
            audioFlagLandView.setImageResource(audio ? R.drawable.preview_audio_on : R.drawable.preview_audio_off);
        } else {
            audioFlagLandView.setVisibility(View.INVISIBLE);
            audioFlagView.setVisibility(View.VISIBLE);
            audioFlagView.setImageResource(audio ? R.drawable.preview_audio_on : R.drawable.preview_audio_off);
        }
        // | 事件
        Boolean event = isEvent2();
        // Both null and false count as no event recording.
        if (event != null && event) { // | true 表示已开启紧急录制
            if (land) {
                eventFlagView.setVisibility(View.GONE);
                eventFlagLandView.setVisibility(View.VISIBLE);
            } else {
                eventFlagLandView.setVisibility(View.INVISIBLE);
                eventFlagView.setVisibility(View.VISIBLE);
            }
        } else {
            eventFlagView.setVisibility(View.GONE);
            eventFlagLandView.setVisibility(View.INVISIBLE);
        }
        // | 事件录制按钮是否可见
        if (DrHelper.get().showEventRecordButton()) {
            eventRecordButton.setVisibility(View.VISIBLE);
            eventRecordLandButton.setVisibility(View.VISIBLE);
        } else {
            eventRecordButton.setVisibility(View.GONE);
            eventRecordLandButton.setVisibility(View.GONE);
        }
        // | 竖屏录制按钮
        int rec = isRecording() ? R.drawable.preview_stop_record : R.drawable.preview_start_record;
        recordTriggerButton.setCompoundDrawablesWithIntrinsicBounds(0, rec, 0, 0);
        recordTriggerButton.setText(isRecording() ? "停止录像" : "开启录像");
        int liverec = isRecording() ? R.drawable.preview_stop_record_land : R.drawable.preview_start_record_land;
        recordTriggerLandButton.setImageResource(liverec);
    }

    /**
     * Stops and releases any earlier clip before creating the next, so rapid taps never play two
     * clips at once. MediaPlayer.create returns null when the clip cannot be prepared, and then
     * nothing plays.
     */
    private void playSound(int res) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = MediaPlayer.create(this, res);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Switches the layout between the portrait control bar and the landscape overlay. The settings
     * and gallery shortcuts appear only when the argument and VisibilityKit.isLandScreen() both
     * say landscape. Long-press-to-stop is allowed only in portrait.
     */
    private void applyLayoutMode(boolean land) {

        liveControllerContainer.setVisibility(land ? View.GONE : View.VISIBLE);
        backButton.setVisibility(land ? View.VISIBLE : View.GONE);
        liveControllerView.setVisibility(land ? View.GONE : View.VISIBLE);

        if (land) {
            showLandControls();
        } else {
            hideLandControls();
        }

        if (land && VisibilityKit.isLandScreen()) {
            settingsIcon.setVisibility(View.VISIBLE);
            drGalleryLandButton.setVisibility(View.VISIBLE);
        } else {
            settingsIcon.setVisibility(View.GONE);
            drGalleryLandButton.setVisibility(View.GONE);
        }

        if (land) {
            videoView.setLongClickable(false);
        } else {
            videoView.setLongClickable(true);
        }

    }

    /**
     * Shows the loading dialog and sends doEnterPlay; its callback continues with
     * startRecordAfterEnter, which clears the dialog.
     */
    private void enterPlayMode() {
        unregisterStateReceiver();
        DrHelper.get().doEnterPlay(new DrHelper.CommandCallback(PlayActivity.this){
            public void done() {
                Log.d("PlayActivity", "doEnterPlay done");
                startRecordAfterEnter();
            }
        });
    }

    /**
     * Restarts the preview only when auto preview is on and the user has not stopped it by long
     * press; it uses the 800 ms delayed start.
     */
    private void resumePreviewIfAuto() {
        if (!DrHelper.get().autoPreview()) {
            return;
        }
        if (previewStopped) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startPreview(true);
            }
        });
    }

    // | 退出预览
    private void exitPlay() {
        // Sent on every onPause that is not skipped by the home-pause debounce, whether or not a
        // sub-page is open.
        DrHelper.get().doExitPlay();
    }

    /**
     * Recording is started on every entry. Its callback then calls previewDelay, resumes any auto
     * preview, refreshes the indicators and clears the loading dialog shown by enterPlayMode.
     */
    private void startRecordAfterEnter() {
        DrHelper.get().startRecord(new DrHelper.CommandCallback(PlayActivity.this){
            public void done() {
                DrHelper.get().previewDelay();
                Log.d("PlayActivity", "forcedToRecording startRecord done");
                resumePreviewIfAuto();
                refreshStatusViews();
                hideLoadingDelayed();
            }
        });
    }

    /******************子页面 begin ****************************************/
    private void openSettings() {
        switch (DrHelper.get().fetchAllSettingStatus()) {
            case SETTINGS_STATUS_ING:
                waitForSettingsThen(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            openSettings();
                        }
                    }
                });
                break;
            case SETTINGS_STATUS_DONE:
                if (!DrHelper.get().enterSettingsCheck()) {
                    showToastRes(R.string.not_allow_to_enter_setting_for_camera_temperature);
                    return;
                }
                inSubPage = true;
                unregisterStateReceiver();
                DrHelper.get().doOpenDrSettings(new DrHelper.CommandCallback(){
                    @Override
                    public void onSuccess() {
                        DrHelper.get().startSetting(PlayActivity.this);
                        hideLoadingDelayed();
                    }
                    @Override
                    public void onFailure(String msg) {
                        showToast("进入设置失败");
                        hideLoadingDelayed();
                    }
                });
                break;
            case SETTINGS_STATUS_ERROR:
                showToast("设置信息获取失败，请重新连接后再试...");
                break;
            default:
                break;
        }
    }

    /**
     * Polls every 500 ms on a new thread until the status is done or error, or the activity is
     * finishing. It then dismisses the loading dialog and runs cb on that background thread. An
     * interrupt is only logged, and polling continues.
     */
    private void waitForSettingsThen(final Runnable cb) {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                while (!isFinishing()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    switch (DrHelper.get().fetchAllSettingStatus()) {
                        case SETTINGS_STATUS_DONE:
                        case SETTINGS_STATUS_ERROR:
                            registerStateReceiver();
                            cb.run();
                            return;
                        default:
                            break;
                    }
                }
            }
        }.start();
    }

    /**
     * Marks a sub-page before opening it, so the coming onPause keeps the device in play mode and
     * the exit is sent in onDestroy instead.
     */
    private void openLocalAlbum() {
        MobclickAgent.onEvent(this, "tachograph_preview_click_local_album");
        inSubPage = true;
        DrHelper.get().startLocalMediaList(PlayActivity.this);
    }

    /**
     * Refused when DrHelper.enterMediaListCheck() fails. Without storage choice it opens the list
     * at once. Otherwise the chosen index, 0 for "SD卡" or 1 for "eMMC", goes both to the device
     * switch and to setFromStorage before the list opens.
     */
    private void openTachographAlbum() {
        MobclickAgent.onEvent(this, "tachograph_preview_click_tachograph_album");
        if (!DrHelper.get().enterMediaListCheck()) {
            showToastRes(R.string.not_allow_to_enter_setting_for_camera_temperature);
            return;
        }
        inSubPage = true;
        if (!DrHelper.get().switchStorage()) {
            openMediaList();
            return;
        }
        final String[] storageItems = new String[]{
                "SD卡",
                "eMMC"
        };
        new AlertDialog.Builder(this)
                .setTitle("选择需要浏览的存储卡")
                .setItems(storageItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        unregisterStateReceiver();
                        DrHelper.get().switchStorage(which, new DrHelper.CommandCallback() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DrHelper.get().setFromStorage(which);
                                        openMediaList();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String msg) {
                                showToast("切换的存储卡错误：" + msg);
                                hideLoadingDelayed();
                            }
                        });
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Releases the stream and shows the loading dialog before the open command. The loading is
     * cleared 500 ms after either result, and only success starts the media list screen.
     */
    private void openMediaList() {
        releasePlayer();
        unregisterStateReceiver();
        DrHelper.get().doOpenDrMediaList(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DrHelper.get().startMediaListVideo(PlayActivity.this);
                hideLoadingDelayed();
            }
            @Override
            public void onFailure(String msg) {
                hideLoadingDelayed();
                Log.d("PlayActivity", "openDrMediaList::onFailure>msg:" + msg);
            }
        });
    }

    /******************子页面 end ****************************************/
    private boolean isRecording() {
        // Every recording check in this class reads live DrHelper state; nothing is cached here.
        return DrHelper.get().isRecording();
    }
    /**
     * May be null; refreshStatusViews treats null like false.
     */
    private Boolean isEvent2() {
        return DrHelper.get().isEvent();
    }
    /**
     * May be null; refreshStatusViews then hides both audio icons.
     */
    private Boolean isAudioOn2() {
        return DrHelper.get().isAudioOn();
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Cancels the toast on screen before showing the new one, so rapid messages replace each
     * other. It posts to the UI thread so device callbacks can call it.
     */
    public void showToastRes(final int textRes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(PlayActivity.this, textRes, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Same replace-and-post behaviour as showToastRes, for literal text.
     */
    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(PlayActivity.this, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * 显示加载对话框
     */
    private void showLoading() {
        // Skipped while finishing or already showing, so repeated calls never stack dialogs. It
        // uses the same not-focusable trick as showCrossLinesDialog to keep the system bar state,
        // and any exception from show is only logged.
        if(!PlayActivity.this.isFinishing() && !loadingDialog3.isShowing()) {
            try {
                loadingDialog3.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                loadingDialog3.getWindow().getDecorView().setSystemUiVisibility(PlayActivity.this.getWindow().getDecorView().getSystemUiVisibility());
                loadingDialog3.show();
                loadingDialog3.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏加载对话框
     */
    protected void registerStateReceiver() {
        // Dismisses the loading dialog on the UI thread; it is the closing half of the pair with
        // unregisterStateReceiver.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    /**
     * Dismissing while finishing is skipped, and any exception is only logged, so a late callback
     * cannot crash the activity.
     */
    private void dismissLoading() {
        try {
            if (!isFinishing()) {
                if (loadingDialog3.isShowing()) {
                    loadingDialog3.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示加载对话框
     */
    public void unregisterStateReceiver() {
        // Shows the loading dialog on the UI thread; each device command above calls it just
        // before sending.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
    }

    /**
     * Example: a callback at t=0 posts to the UI thread, and the dialog is dismissed at about
     * t=500 ms, so a quick command still shows its loading briefly.
     */
    public void hideLoadingDelayed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        registerStateReceiver();
                    }
                }, 500);
            }
        });
    }

    /**
     * 注册记录仪通知广播
     */
    private void registerNotifyReceiver() {
        // Each broadcast may carry a message, a refresh flag and a reload flag. Missing flags
        // default to false, so a message-only broadcast just shows the dialog.
        if (notifyReceiver == null) {
            notifyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean refreshStatus = intent.getBooleanExtra("notify_refresh", false);
                    boolean reloadPlayer = intent.getBooleanExtra("notify_reload", false);
                    String msg = intent.getStringExtra("notify_msg");
                    showNotifyMessage(msg);
                    if (refreshStatus) {
                        refreshStatusViews();
                    }
                    if (reloadPlayer) {
                        reloadPlayerOnUi();
                    }
                }
            };
            LocalBroadcastManager bmgr = LocalBroadcastManager.getInstance(this);
            IntentFilter ift = new IntentFilter("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DR_NOTIFY");
            bmgr.registerReceiver(notifyReceiver, ift);
        }
    }

    private void unregisterNotifyReceiver() {
        if (notifyReceiver != null) {
            LocalBroadcastManager bmgr = LocalBroadcastManager.getInstance(this);
            bmgr.unregisterReceiver(notifyReceiver);
            notifyReceiver = null;
        }
    }

    private void showNotifyMessage(String msg) {
        // Null is ignored, and so is a message equal to the one on screen. Example: "A" arriving
        // twice opens one dialog; after "我知道了" clears lastNotifyMessage, the next "A" opens a new
        // one.
        if (msg == null || msg.equals(lastNotifyMessage)) {
            return;
        }
        lastNotifyMessage = msg;
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.notify)
                .setSubMsg(msg)
                .setPositiveButton(R.string.dialog_i_get, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        lastNotifyMessage = null;
                    }
                }).show();
    }

    /**
     * Checks entry before logging the open. openSettings checks enterSettingsCheck again once
     * settings have loaded, because the first check may run before they finish.
     */
    public void clickSettings(View view) {
        MobclickAgent.onEvent(this, "click_setting");
        if (!DrHelper.get().enterSettingsCheck()) {
            showToastRes(R.string.not_allow_to_enter_setting_for_camera_temperature);
            return;
        }
        openSettings();
    }
}
