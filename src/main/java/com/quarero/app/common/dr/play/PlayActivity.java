/*
 * Shows a live preview of a connected recording device and its controls: the stream URL from
 * DrHelper plays in a TimaPlayer, and device commands go through DrHelper with CommandCallback
 * results. On resume it runs a chain of commands (notify entry, enter play mode, start recording),
 * and the last step starts the preview; on pause it releases the player and may notify exit and
 * restart recording. Clicks, two local broadcasts and orientation changes all end in
 * refreshRecordUi, which redraws indicators from DrHelper state. preCallAPI and afterCallAPI wrap
 * device calls with one shared loading dialog.
 */
package com.quarero.app.common.dr.play;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPStaticUtils;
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

/**
 * 记录仪界面
 */
public class PlayActivity extends BaseDRActivity implements View.OnClickListener {

    private static final String TAG = "PlayActivity";

    /**
     * Portrait and landscape layouts each hold their own record button, flag images and event
     * button; refreshRecordUi decides from the current orientation which copy is visible and
     * animated.
     */
    private Button recordButton = null;
    private ImageButton recordButtonLand = null;
    private ImageButton finishButton = null;
    private ImageButton settingsButton = null;
    private ImageButton drGalleryButtonLand = null;
    private ImageView recordFlagView = null;
    private ImageView audioFlagView = null;
    private ImageView eventFlagView = null;
    private ImageView recordFlagLandView = null;
    private ImageView audioFlagLandView = null;
    private ImageView eventFlagLandView = null;
    private Button eventRecordButton = null;
    private ImageButton eventRecordButtonLand = null;

    /**
     * Kept so showToast can cancel the previous toast before showing the next, leaving at most one
     * toast from this screen on display.
     */
    private Toast toast;

    /**
     * Null until applyOrientation first runs initPlayer, and null again after destroyPlayer in
     * onDestroy, which is why most paths that use it check for null first.
     */
    private TimaPlayer player;
    private LiveController liveController;
    private AspectRatioLayout aspectRatioLayout;
    private IjkVideoView videoView;
    private View previewView;
    private View crossLinesView;
    private View titleBgView;
    private View liveControllerView;
    private View liveControllerLandView;
    private View liveControllerButtonsLandView;
    private MediaPlayer mediaPlayer = null;
    private BroadcastReceiver notifyReceiver;
    private BroadcastReceiver pauseHomeReceiver;
    /**
     * Text of the notify dialog currently open; a broadcast carrying the same text is ignored
     * until the dialog's OK button clears this back to null.
     */
    private String lastNotifyMessage;
    private VisibilityKit visibilityKit;
    private TimaLoadingDialog loadingDialog;

    /**
     * Set true by openStorageAlbum, openSettings and openLocalAlbum; while true, onPause skips the
     * exit notification and onDestroy sends it instead. onResume resets it to false.
     */
    private boolean launchingOther = false; // 是否正在启动其它界面
    /**
     * Set by a long press on the video and cleared by tapping the placeholder image; while true,
     * onResume and startAutoPreview do not start the stream automatically.
     */
    private boolean previewStopped = false; // 是否停止了预览
    /**
     * Written only by the pause receiver; isRecentlyPaused compares against it so the onPause and
     * onResume that follow the broadcast return early.
     */
    private long lastPauseTime = 0; // 最近一次被切到后台的时间

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("Step:'记录仪'界面onCreate()");
        setContentView(R.layout.activity_play);
        SPStaticUtils.put("isTrueUser", true);
        // One dialog instance is created here and reused by showLoadingDialog and
        // dismissLoadingDialog for the whole activity lifetime.
        loadingDialog = new TimaLoadingDialog(this, "正在加载");
        // initView must run before applyOrientation, because applyOrientation and
        // applyLayoutForOrientation use the views it looks up and would hit null fields otherwise.
        initView();
        visibilityKit = VisibilityKit.newInstance(this, View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        applyOrientation(VisibilityKit.isLandScreen());

        // Both receivers stay registered until onDestroy, so broadcasts are handled even while the
        // activity is paused in the background.
        registerNotifyReceiver();
        registerPauseReceiver();
    }

    /**
     * Called from onCreate and every onConfigurationChanged; only the first call builds the
     * player. The player receives the portrait flag (the inverse of isLand), and touch handling on
     * the player is on only in landscape.
     */
    private void applyOrientation(boolean isLand) {
        initPlayer(isLand);
        player.onConfigurationChanged(!isLand);
        player.setTouchable(isLand);
        liveController.setLandOrientation(isLand);
        applyLayoutForOrientation(isLand);
    }

    /**
     * Builds the controller and player only when player is null, so repeated calls reuse them.
     * Synchronized with destroyPlayer, releasePlayer and the play methods, which all read or write
     * the same player field.
     */
    private synchronized void initPlayer(boolean isLand) {
        if (player == null) {
            liveController = new LiveController() {
                @Override
                public void hide() {
                    super.hide();
                    // isShowing is checked after super.hide, so the landscape controls are hidden
                    // only if the controller really ended up hidden; updateLandButtons then
                    // mirrors the result onto the settings and gallery buttons.
                    if (!isShowing()) {
                        hideControls();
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
            // Configured on a local variable and stored in the field only at the end, so code
            // reading this.player sees either null or a fully configured player.
            TimaPlayer player = new TimaPlayer(this);
            player.setMediaController(liveController);
            String appCode = DRApplication.code();
            // Gesture control is turned on only when the app code is "1032"; every other code
            // turns it off.
            switch (appCode) {
                case "1032":
                    player.gesture(true);
                    break;
                default:
                    player.gesture(false);
                    break;
            }
            player.live(true);
            player.setCustomConfig(DrHelper.get().getLiveConfig());
            player.setTouchable(isLand);
            // After 5 failed retries the player calls onRetryError, which toasts and puts the
            // placeholder back through restartPreview; restartPreview also resets the retry count
            // for the next attempt.
            player.setMaxRetryCount(5);
            player.onInfo(new TimaPlayer.OnInfoListener() {
                @Override
                public void onInfo(int what, int extra) {
                }
            }).onRetryError(new TimaPlayer.OnRetryErrorListener() {
                @Override
                public void onRetryError() {
                    showToast("预览加载失败，请尝试重新连接记录仪");
                    restartPreview();
                }
            });
            this.player = player;
        }
    }

    /**
     * Called only from onDestroy. It clears both player and controller, so a later initPlayer
     * would build fresh ones; releasePlayer, by contrast, keeps the player object for reuse.
     */
    private synchronized void destroyPlayer() {
        TimaPlayer player = this.player;
        if (player != null) {
            player.onDestroy();
            this.player = null;
            liveController = null;
        }
    }

    @Override
    public void onBackPressed() {
        // In portrait the player gets the first chance at back and consumes it when its
        // onBackPressed returns true; in landscape, or with no player, back finishes the activity.
        if (VisibilityKit.isPortraitScreen()) {
            if (player != null && player.onBackPressed()) {
                return;
            }
        }
        exitActivity();
    }

    @Override
    public void onClick(View v) {
        // Clicks that TimaUtil reports as too quick are dropped, so a double tap does not send the
        // same device command twice.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.app_video_finish) {
            onBackPressed();
        } else if (id == R.id.btn_record_trigger || id == R.id.im_record_trigger_land) {
            toggleRecording();
        } else if (id == R.id.btn_take_photo || id == R.id.im_take_photo_land) {
            takePhoto();
        } else if (id == R.id.im_camera_switch || id == R.id.im_camera_switch_land) {
            switchCamera();
        } else if (id == R.id.im_orientation_switch) {
            toggleFullScreen();
        } else if (id == R.id.btn_local_gallery) {
            openLocalAlbum();
        } else if (id == R.id.btn_dr_gallery || id == R.id.btn_dr_gallery_land) {
            openStorageAlbum();
        } else if (id == R.id.btn_record_trigger_event || id == R.id.btn_record_trigger_event_land) {
            startEventRecording();
        } else if (id == R.id.img_pre_live) {
            playLiveStreamDelayed(false);
            previewStopped = false;
            MobclickAgentKit.onEvent(this, "click_tachograph_preview", "type", "on");
        } else if (id == R.id.img_cross_lines) {
            showCrossLinesDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLand) {
            visibilityKit.hideSystemBar();
        } else {
            visibilityKit.showSystemBar();
        }

        if (null != aspectRatioLayout) {
            ViewGroup.LayoutParams params = aspectRatioLayout.getLayoutParams();
            if (isLand) {
                // Landscape fills the height and wraps
                // the width; portrait fills the width and wraps the height.
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            aspectRatioLayout.setLayoutParams(params);
        }
        // The player already exists here, so applyOrientation only updates it; refreshRecordUi
        // then moves the indicators to the layout that matches the new orientation.
        applyOrientation(isLand);
        refreshRecordUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("Step:'记录仪'界面onResume()");
        // Portrait is requested on every resume, even if the screen was left in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DrHelper.get().setInMediaList(false);
        // A resume within 500 ms of the pause broadcast returns here and skips the UI refresh, the
        // placeholder handling and the whole device command chain.
        if (isRecentlyPaused()) {
            return;
        }
        refreshRecordUi();
        LogUtils.i("Step:onResume(1):UI更新完成");
        launchingOther = false;
        // With auto preview on and not stopped by long press, the placeholder is hidden and the
        // player's loading view shown at once; the stream itself starts later from
        // startAutoPreview, at the end of the command chain below.
        if (DrHelper.get().autoPreview() && !previewStopped) {
            previewView.setVisibility(View.GONE);
            if (player != null) {
                player.showLoading();
            }
        } else {
            previewView.setVisibility(View.VISIBLE);
        }
        crossLinesView.setVisibility(DrHelper.get().crossLines() ? View.VISIBLE : View.GONE);

        // 通知设备，进入预览画面
        DrHelper.get().notifyDVRAppEnter(new DrHelper.CommandCallback(this) {
            @Override
            public void done() {
                LogUtils.i("Step:onResume(2):已通知设备,APP进入预览界面");
                enterPlayMode();
                refreshRecordUi();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                LogUtils.e("Step:onResume(2):已通知设备,APP进入预览界面:失败:" + error);
            }
        });
        String appCode = DRApplication.code();
        switch (appCode) {
            // For app code "1032" the window brightness is set to 1f, the maximum for this window;
            // other codes leave it unchanged.
            case "1032": {
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = 1f;
                window.setAttributes(lp);
                break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            visibilityKit.autoStatusBar();
        }
    }

    /**
     * Callable from any thread: the toast is built and shown on the UI thread after cancelling the
     * previous one.
     */
    public void showToast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(PlayActivity.this, resId, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(PlayActivity.this, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("Step:'记录仪'界面onDestroy()");
        // When another screen was launched, onPause skipped the exit notification, so it is sent
        // here; once it is done, recording is started with startRecordAsync.
        if (launchingOther) {
            DrHelper.get().notifyDvrAppExit(new DrHelper.CommandCallback(this) {
                @Override
                public void done() {
                    LogUtils.d(TAG, "notifyDvrAppExit done");
                    DrHelper.get().startRecordAsync();
                }
            });
        }
        // Receivers are removed before the player is destroyed, so a late broadcast cannot reach
        // reloadPreviewIfShown or switchCamera after the player is gone.
        unregisterPauseReceiver();
        unregisterNotifyReceiver();
        destroyPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i("Step:'记录仪'界面onPause()");
        // Inside the 500 ms window the pause receiver has already sent the exit notification and
        // restarted recording, so the player stays untouched and no second exit is sent.
        if (isRecentlyPaused()) {
            return;
        }
        releasePlayer();
        // When launchingOther is false, the device is told the app left, and once that completes
        // recording is started and the UI refreshed; when true, onDestroy handles the exit
        // instead.
        if (!launchingOther) {
            DrHelper.get().notifyDvrAppExit(new DrHelper.CommandCallback(this) {
                @Override
                public void done() {
                    LogUtils.d(TAG, "notifyDvrAppExit done");
                    DrHelper.get().startRecord(new DrHelper.CommandCallback(PlayActivity.this) {
                        @Override
                        public void done() {
                            LogUtils.d(TAG, "onPauseonPause startRecord done");
                            refreshRecordUi();
                        }
                    });
                }
            });
        }
        // Runs on every pause that passes the 500 ms guard, whether or not another screen is being
        // launched, and does not wait for any result.
        exitPlayMode();
    }

    /**
     * With lastPauseTime 10000 and now 10400 the gap is 400, below 500, so this is true;
     * lastPauseTime starts at 0, so before any pause broadcast it is false.
     */
    private boolean isRecentlyPaused() {
        return System.currentTimeMillis() - lastPauseTime < 500;
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    public void clickSettings(View view) {
        // 使用友盟统计按钮(设置)点击事件
        MobclickAgent.onEvent(this, "click_setting");
        // enterSettingsCheck is checked here and again in the done branch of openSettings, because
        // that branch can also be reached later, after waitForSettings.
        if (!DrHelper.get().enterSettingsCheck()) {
            showToast(R.string.stop_recording_to_take_picture);
            return;
        }
        openSettings();
    }

    /**
     * Callable from any thread. Pairs with afterCallAPI; since showLoadingDialog does nothing
     * while the dialog is already showing, nested calls share one dialog and the first
     * afterCallAPI closes it.
     */
    public void preCallAPI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    public void afterCallAPI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside runOnUiThread, so it binds to the main looper and
                // the dismissal runs 500 ms later on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitingDialog();
                    }
                }, 500);
            }
        });
    }

    /**
     * Dismisses at once, unlike afterCallAPI; waitForSettings calls it from its polling thread,
     * which is why it posts to the UI thread.
     */
    public void hideWaitingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    private void exitActivity() {
        finish();
    }

    private void showLandControls() {
        finishButton.setVisibility(View.VISIBLE);
        liveControllerButtonsLandView.setVisibility(View.VISIBLE);
        // ARGB value: black with alpha 0x8d, 141 of 255, a half-transparent backdrop behind the
        // landscape controls; hideControls turns it back to transparent.
        liveControllerLandView.setBackgroundColor(0x8d000000);
    }

    private void openStorageAlbum() {
        // 使用友盟统计按钮(设备相册)点击事件
        MobclickAgent.onEvent(this, "tachograph_preview_click_tachograph_album");

        if (!DrHelper.get().enterMediaListCheck()) {
            showToast(R.string.stop_recording_to_take_picture);
            return;
        }
        // Set before the storage choice, so even if the dialog is cancelled the flag stays true
        // until the next onResume and onPause skips the exit notification.
        launchingOther = true;
        if (DrHelper.get().switchStorage()) {
            final String[] storageNames = {"SD卡", "eMMC"};
            // The selected index, 0 for the first name and 1 for the second, is passed both to
            // switchStorage and, on success, to setFromStorage.
            new AlertDialog.Builder(this).setTitle("选择需要浏览的存储卡").setItems(storageNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    preCallAPI();
                    DrHelper.get().switchStorage(which, new DrHelper.CommandCallback() {
                        @Override
                        public void onFailure(String error) {
                            showToast("切换的存储卡错误：" + error);
                            afterCallAPI();
                        }

                        @Override
                        public void onSuccess() {
                            // setFromStorage and openMediaList run on the UI thread here;
                            // openMediaList calls releasePlayer, which touches the player view.
                            PlayActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DrHelper.get().setFromStorage(which);
                                    openMediaList();
                                }
                            });
                        }
                    });
                }
            }).setCancelable(true).show();
        } else {
            openMediaList();
        }
    }

    /**
     * Stops the stream before asking the device to open its media list; startMediaListVideo runs
     * only on success, and the loading dialog is closed on both outcomes.
     */
    private void openMediaList() {
        releasePlayer();
        preCallAPI();
        DrHelper.get().doOpenDrMediaList(new DrHelper.CommandCallback() {
            @Override
            public void onFailure(String error) {
                afterCallAPI();
                LogUtils.d(TAG, "openDrMediaList::onFailure>msg:" + error);
            }

            @Override
            public void onSuccess() {
                DrHelper.get().startMediaListVideo(PlayActivity.this);
                afterCallAPI();
            }
        });
    }

    private void enterPlayMode() {
        preCallAPI();
        DrHelper.get().doEnterPlay(new DrHelper.CommandCallback(this) {
            @Override
            public void done() {
                LogUtils.i("Step:onResume(3):设备切换MOVIE模式结束");
                startRecordFlow();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                LogUtils.e("Step:onResume(3):设备切换MOVIE模式结束:失败:" + error);
            }
        });
    }

    private void exitPlayMode() {
        DrHelper.get().doExitPlay();
    }

    private void startRecordFlow() {
        DrHelper.get().startRecord(new DrHelper.CommandCallback(this) {
            @Override
            public void done() {
                // On this success path, afterCallAPI closes the dialog that enterPlayMode opened
                // with preCallAPI.
                DrHelper.get().previewDelay();
                LogUtils.i("Step:onResume(4):开始录制");
                startAutoPreview();
                refreshRecordUi();
                afterCallAPI();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                LogUtils.e("Step:onResume(4):开始录制:失败:" + error);
            }
        });
    }

    private void openSettings() {
        // Branches on DrHelper's settings fetch status: error toasts; done repeats the recording
        // check and opens settings; in progress polls through waitForSettings, then calls this
        // method again to take the done or error branch. Other values do nothing.
        switch (DrHelper.get().fetchAllSettingStatus()) {
            case SETTINGS_STATUS_ERROR:
                showToast("设置信息获取失败，请重新连接后再试...");
                break;
            case SETTINGS_STATUS_DONE:
                if (!DrHelper.get().enterSettingsCheck()) {
                    showToast(R.string.stop_recording_to_take_picture);
                    return;
                }
                launchingOther = true;
                preCallAPI();
                DrHelper.get().doOpenDrSettings(new DrHelper.CommandCallback() {
                    @Override
                    public void onFailure(String error) {
                        showToast("进入设置失败");
                        afterCallAPI();
                    }

                    @Override
                    public void onSuccess() {
                        DrHelper.get().startSetting(PlayActivity.this);
                        afterCallAPI();
                    }
                });
                break;
            case SETTINGS_STATUS_ING:
                // The runnable runs on the polling thread of waitForSettings, not on the UI
                // thread; isFinishing stops it once the activity is closing.
                waitForSettings(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            openSettings();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void unregisterPauseReceiver() {
        if (pauseHomeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pauseHomeReceiver);
            pauseHomeReceiver = null;
        }
    }

    private void registerPauseReceiver() {
        if (pauseHomeReceiver == null) {
            // When pauseToPlayActivity is true, the receiver stamps lastPauseTime so the following
            // onPause and onResume return early, then sends the exit notice and restarts recording
            // itself.
            pauseHomeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (DrHelper.get().pauseToPlayActivity()) {
                        lastPauseTime = System.currentTimeMillis();
                        LogUtils.d(TAG, "pausedByHomeOn>>onReceive>>pauseToPlayActivity");
                        DrHelper.get().notifyDvrAppExit(new DrHelper.CommandCallback(PlayActivity.this) {
                            @Override
                            public void done() {
                                LogUtils.d(TAG, "pausedByHomeOn, startRecord:notifyDvrAppExit done");
                                DrHelper.get().startRecord(new DrHelper.CommandCallback(PlayActivity.this) {
                                    @Override
                                    public void done() {
                                        LogUtils.d(TAG, "pausedByHomeOn startRecord done");
                                        refreshRecordUi();
                                    }
                                });
                            }
                        });
                    }
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(pauseHomeReceiver, new IntentFilter("com.quarero.lib.dr.res.utils.ACTION_PAUSE_BY_HOME"));
        }
    }

    private void showCrossLinesDialog() {
        Dialog dialog = new TimaMsgDialog.Builder(this).setSubMsg("是否关闭安装地平线？").setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Hides the lines on the device side as well as here; onResume reads crossLines()
                // again, so the view stays hidden on later resumes.
                DrHelper.get().hideCrossLines();
                crossLinesView.setVisibility(View.GONE);
            }
        }).setNegativeButton("保留", null).create();
        // Showing the dialog unfocusable with the activity's system
        // UI flags keeps the immersive bars hidden. Clearing the flag after show makes the buttons
        // usable.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(PlayActivity.this.getWindow().getDecorView().getSystemUiVisibility());
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Stops and releases any previous sound first, so at most one MediaPlayer is held;
     * MediaPlayer.create returns null when it fails, and then nothing plays.
     */
    private void playSound(int resId) {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = MediaPlayer.create(this, resId);
        if (null != mediaPlayer) {
            mediaPlayer.start();
        }
    }

    private void reloadPreviewIfShown() {
        // 尝试重新加载视频
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Acts only while the placeholder is hidden, meaning the preview was on; a preview
                // the user stopped is left alone. On failure, playLiveStream has already shown the
                // placeholder and the player is released again.
                if (isPreviewHidden()) {
                    releasePlayer();
                    if (playLiveStream()) {
                        previewView.setVisibility(View.GONE);
                    } else {
                        releasePlayer();
                    }
                }
            }
        });
    }

    private void unregisterNotifyReceiver() {
        if (notifyReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyReceiver);
            notifyReceiver = null;
        }
    }

    private void registerNotifyReceiver() {
        if (notifyReceiver != null) {
            return;
        }
        notifyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean refresh = intent.getBooleanExtra("notify_refresh", false);
                boolean reload = intent.getBooleanExtra("notify_reload", false);
                boolean switchCamera = intent.getBooleanExtra("notify_switch_camera", false);
                String msg = intent.getStringExtra("notify_msg");
                PlayActivity.this.showNotifyMessage(msg);
                LogUtils.i("记录仪预览界面收到刷新广播!", "refresh(仅UI)=" + refresh, "reload(视频重载)=" + reload, "isSwitchCamera(切换摄像头)=" + switchCamera, "msg=" + msg);
                if (refresh) {
                    refreshRecordUi();
                }
                if (reload) {
                    reloadPreviewIfShown();
                }
                if (switchCamera) {
                    switchCamera();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(notifyReceiver, new IntentFilter("com.quarero.lib.dr.res.utils.DrHelper.ACTION_DR_NOTIFY"));
    }

    private void showNotifyMessage(String msg) {
        // A null message shows nothing; a repeat of the open dialog's text is ignored, so repeated
        // broadcasts do not stack dialogs.
        if (msg == null || msg.equals(lastNotifyMessage)) {
            return;
        }
        lastNotifyMessage = msg;
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_dialog_title_note).setSubMsg(msg).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                lastNotifyMessage = null;
            }
        }).show();
    }

    private void waitForSettings(final Runnable runnable) {
        showLoadingDialog();
        // Polls every 500 ms until status is done or error, then closes the dialog and runs the
        // callback on this thread. The default case's continue skips the closing break, so only
        // the done and error cases end the loop; finishing ends it without running the callback.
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
                            hideWaitingDialog();
                            runnable.run();
                            break;
                        default:
                            continue;
                    }
                    break;
                }
            }
        }.start();
    }

    public void showLoadingDialog() {
        if (!isFinishing() && !loadingDialog.isShowing()) {
            try {
                // Same focus trick as showCrossLinesDialog: show the dialog unfocusable with the
                // activity's system UI flags so the immersive bars stay hidden, then clear the
                // flag. Any exception from showing is caught and printed.
                loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                loadingDialog.getWindow().getDecorView().setSystemUiVisibility(PlayActivity.this.getWindow().getDecorView().getSystemUiVisibility());
                loadingDialog.show();
                loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissLoadingDialog() {
        try {
            if (!isFinishing() && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boxed so refreshRecordUi can treat null as "state unknown" and hide both audio flags.
     */
    private Boolean isAudioEnabled() {
        return DrHelper.get().isAudioOn();
    }

    private Boolean isEventFlagged() {
        return DrHelper.get().isEvent();
    }

    private void initView() {
        aspectRatioLayout = findViewById(R.id.player_area);
        videoView = findViewById(R.id.video_view);
        videoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press stops the stream and puts the placeholder back with previewStopped
                // set; returning false leaves the long click unconsumed.
                previewStopped = true;
                restartPreview();
                showToast("已停止预览");
                MobclickAgentKit.onEvent(PlayActivity.this, "click_tachograph_preview", "type", "off");
                return false;
            }
        });
        previewView = findViewById(R.id.img_pre_live);
        crossLinesView = findViewById(R.id.img_cross_lines);
        finishButton = (ImageButton) findViewById(R.id.app_video_finish);
        settingsButton = (ImageButton) findViewById(R.id.settings_icon);
        drGalleryButtonLand = (ImageButton) findViewById(R.id.btn_dr_gallery_land);
        recordButton = (Button) findViewById(R.id.btn_record_trigger);
        recordButtonLand = (ImageButton) findViewById(R.id.im_record_trigger_land);
        eventRecordButton = (Button) findViewById(R.id.btn_record_trigger_event);
        eventRecordButtonLand = (ImageButton) findViewById(R.id.btn_record_trigger_event_land);
        recordFlagView = (ImageView) findViewById(R.id.iv_record_flag);
        audioFlagView = (ImageView) findViewById(R.id.iv_audio_flag);
        eventFlagView = (ImageView) findViewById(R.id.iv_event_flag);
        recordFlagLandView = (ImageView) findViewById(R.id.iv_record_flag_land);
        audioFlagLandView = (ImageView) findViewById(R.id.iv_audio_flag_land);
        eventFlagLandView = (ImageView) findViewById(R.id.iv_event_flag_land);
        titleBgView = findViewById(R.id.base_title_bg);
        liveControllerView = findViewById(R.id.live_controller);
        liveControllerLandView = findViewById(R.id.live_controller_land);
        liveControllerButtonsLandView = findViewById(R.id.live_controller_buttons_land);
        setClickListener(findViewById(R.id.btn_record_trigger), findViewById(R.id.im_record_trigger_land), findViewById(R.id.btn_record_trigger_event), findViewById(R.id.btn_record_trigger_event_land), findViewById(R.id.app_video_finish), findViewById(R.id.btn_take_photo), findViewById(R.id.im_take_photo_land), findViewById(R.id.im_camera_switch), findViewById(R.id.im_camera_switch_land), findViewById(R.id.im_orientation_switch), findViewById(R.id.btn_local_gallery), findViewById(R.id.btn_dr_gallery), findViewById(R.id.btn_dr_gallery_land), findViewById(R.id.img_pre_live), findViewById(R.id.img_cross_lines));
        updateCameraSwitchButtons();
    }

    private void updateCameraSwitchButtons() {
        boolean multiCam = DrHelper.get().isMultiCam();
        // INVISIBLE rather than GONE keeps the buttons' layout space when the device has a single
        // camera.
        findViewById(R.id.im_camera_switch).setVisibility(multiCam ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.im_camera_switch_land).setVisibility(multiCam ? View.VISIBLE : View.INVISIBLE);
    }

    private void applyLayoutForOrientation(boolean isLand) {
        titleBgView.setVisibility(isLand ? View.GONE : View.VISIBLE);
        finishButton.setVisibility(isLand ? View.VISIBLE : View.GONE);
        liveControllerView.setVisibility(isLand ? View.GONE : View.VISIBLE);
        if (isLand) {
            showLandControls();
        } else {
            hideControls();
        }

        // Settings and the landscape gallery button appear only when both the passed flag and
        // VisibilityKit report landscape; updateLandButtons later ties them to the controller's
        // visibility.
        if (!isLand || !VisibilityKit.isLandScreen()) {
            settingsButton.setVisibility(View.GONE);
            drGalleryButtonLand.setVisibility(View.GONE);
        } else {
            settingsButton.setVisibility(View.VISIBLE);
            drGalleryButtonLand.setVisibility(View.VISIBLE);
        }
        // Long press is turned off in landscape, so stopping the preview by long press works only
        // in portrait.
        if (isLand) {
            videoView.setLongClickable(false);
        } else {
            videoView.setLongClickable(true);
        }
    }

    private void hideControls() {
        finishButton.setVisibility(View.GONE);
        liveControllerButtonsLandView.setVisibility(View.INVISIBLE);
        liveControllerLandView.setBackgroundColor(Color.TRANSPARENT);
    }

    private boolean isRecording() {
        return DrHelper.get().isRecording();
    }

    private void toggleRecording() {
        // 使用友盟统计按钮(开启或停止录像)点击事件
        MobclickAgent.onEvent(this, isRecording() ? "click_stop_recording" : "click_start_recording");

        DrHelper.CommandCallback callback = new DrHelper.CommandCallback() {
            // Both outcomes call recordDelay and post a refresh task, which restarts a stream
            // released below, redraws the UI and closes the loading dialog.
            @Override
            public void onFailure(String error) {
                DrHelper.get().recordDelay();
                runOnUiThread(createRefreshTask());
                LogUtils.e("切换(开启或关闭)录像失败:" + error);
                ToastUtils.showShortSafe("操作失败，请稍后再试");
            }

            @Override
            public void onSuccess() {
                DrHelper.get().recordDelay();
                runOnUiThread(createRefreshTask());
            }
        };
        // When the device needs the player reloaded around a record switch, the stream is released
        // here and replayed by createRefreshTask.
        if (DrHelper.get().reloadPlayerWhileSwitchRecord()) {
            releasePlayer();
        }
        preCallAPI();
        playSound(isRecording() ? R.raw.rec_stop : R.raw.rec_start);
        if (isRecording()) {
            DrHelper.get().stopRecord(callback);
        } else {
            DrHelper.get().startRecord(callback);
        }
    }

    private void takePhoto() {
        // 使用友盟统计按钮(拍照)点击事件
        MobclickAgent.onEvent(this, "click_picture");

        preCallAPI();
        playSound(R.raw.shutter_v2);
        DrHelper.get().takePhoto(new DrHelper.CommandCallback() {
            // The before and after hooks stop the stream around the capture and replay it only if
            // the preview was on, both on the UI thread.
            @Override
            public void before() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
                            playLiveStream();
                        }
                    }
                });
            }

            @Override
            public void onSuccess() {
                showToast(R.string.take_picture_success);
                afterCallAPI();
            }

            @Override
            public void onFailure(String msg) {
                LogUtils.d(TAG, "takePhoto::onFailure>msg:" + msg);
                // An empty failure message falls back to the generic take-picture-failed string.
                showToast(TextUtils.isEmpty(msg) ? getString(R.string.take_picture_fail) : msg);
                afterCallAPI();
            }
        });
    }

    private void switchCamera() {
        // Also reached from the notify broadcast, with the same rules: recording must be on when
        // liveViewNeedRecording is true, and the preview must be on (placeholder hidden).
        if (DrHelper.get().liveViewNeedRecording() && !DrHelper.get().isRecording()) {
            showToast("请先开启录制");
            return;
        }
        if (!isPreviewHidden()) {
            showToast("请先开启预览");
            return;
        }
        preCallAPI();
        DrHelper.get().switchCamera(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                showToast(R.string.switch_camera_success);
                afterCallAPI();
                // On both outcomes, the stream is reloaded only when reloadPlayerAfterSwitchCamera
                // is true and the preview is on.
                if (DrHelper.get().reloadPlayerAfterSwitchCamera()) {
                    reloadPreviewIfShown();
                }
            }

            @Override
            public void onFailure(String error) {
                showToast(R.string.switch_camera_fail);
                afterCallAPI();
                if (DrHelper.get().reloadPlayerAfterSwitchCamera()) {
                    reloadPreviewIfShown();
                }
            }
        });
    }

    private boolean isPreviewHidden() {
        return previewView.getVisibility() != View.VISIBLE;
    }

    private void toggleFullScreen() {
        // The recording check applies only while the preview is off, because only then would this
        // method start a stream before toggling.
        if (DrHelper.get().liveViewNeedRecording() && !isPreviewHidden() && !DrHelper.get().isRecording()) {
            showToast("请先开启录制");
            return;
        }
        if (!isPreviewHidden()) {
            previewView.setVisibility(View.GONE);
            playLiveStream();
        }
        player.toggleFullScreen();
    }

    private void openLocalAlbum() {
        // 使用友盟统计按钮(手机相册)点击事件
        MobclickAgent.onEvent(this, "tachograph_preview_click_local_album");

        // Sets launchingOther so the pause caused by the album screen does not send the exit
        // notification.
        launchingOther = true;
        DrHelper.get().startLocalMediaList(this);
    }

    private void refreshRecordUi() {
        updateCameraSwitchButtons();
        // Orientation is read from the current resources, so the method also works from callbacks
        // that do not pass it.
        boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // isRecording is read again at each use, so a state change during this method can mix old
        // and new values.
        if (isRecording()) {
            // The flag fades between alpha 0.1 and 1 over 1000 ms, reversing forever; only the
            // copy for the current orientation gets it, and the other copy is cleared and hidden.
            AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            if (isLand) {
                recordFlagView.clearAnimation();
                recordFlagView.setVisibility(View.INVISIBLE);
                recordFlagLandView.setVisibility(View.VISIBLE);
                recordFlagLandView.setAnimation(animation);
            } else {
                recordFlagLandView.clearAnimation();
                recordFlagLandView.setVisibility(View.INVISIBLE);
                recordFlagView.setVisibility(View.VISIBLE);
                recordFlagView.setAnimation(animation);
            }
            animation.start();
        } else {
            recordFlagView.clearAnimation();
            recordFlagLandView.clearAnimation();
            recordFlagView.setVisibility(View.INVISIBLE);
            recordFlagLandView.setVisibility(View.INVISIBLE);
        }
        Boolean isAudioOn = isAudioEnabled();
        // A null audio state hides both copies; the portrait copy uses GONE and the landscape copy
        // INVISIBLE, keeping the landscape row's spacing.
        if (isAudioOn == null) {
            audioFlagView.setVisibility(View.GONE);
            audioFlagLandView.setVisibility(View.INVISIBLE);
        } else if (isLand) {
            audioFlagView.setVisibility(View.GONE);
            audioFlagLandView.setVisibility(View.VISIBLE);
            audioFlagLandView.setImageResource(isAudioOn ? R.drawable.preview_audio_on : R.drawable.preview_audio_off);
        } else {
            audioFlagLandView.setVisibility(View.INVISIBLE);
            audioFlagView.setVisibility(View.VISIBLE);
            audioFlagView.setImageResource(isAudioOn ? R.drawable.preview_audio_on : R.drawable.preview_audio_off);
        }
        Boolean isEventFlagged = isEventFlagged();
        // Null and false both count as no event, so the event flags are hidden unless DrHelper
        // reports true.
        if (isEventFlagged != null && isEventFlagged) {
            if (isLand) {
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
        if (DrHelper.get().showEventRecordButton()) {
            eventRecordButton.setVisibility(View.VISIBLE);
            eventRecordButtonLand.setVisibility(View.VISIBLE);
        } else {
            eventRecordButton.setVisibility(View.GONE);
            eventRecordButtonLand.setVisibility(View.GONE);
        }
        // The portrait button changes both icon and text, and the landscape button only its image,
        // from the same recording state.
        int icon = isRecording() ? R.drawable.preview_stop_record : R.drawable.preview_start_record;
        recordButton.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        recordButton.setText(isRecording() ? "停止录像" : "开启录像");
        icon = isRecording() ? R.drawable.preview_stop_record_land : R.drawable.preview_start_record_land;
        recordButtonLand.setImageResource(icon);
    }

    private void updateLandButtons() {
        // In landscape the settings and gallery buttons follow the visibility of the landscape
        // controller buttons; in portrait they are always gone.
        if (VisibilityKit.isLandScreen()) {
            boolean visible = liveControllerButtonsLandView.getVisibility() == View.VISIBLE;
            settingsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            drGalleryButtonLand.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            settingsButton.setVisibility(View.GONE);
            drGalleryButtonLand.setVisibility(View.GONE);
        }
    }

    private Runnable createRefreshTask() {
        return new Runnable() {
            @Override
            public void run() {
                if (DrHelper.get().reloadPlayerWhileSwitchRecord() && isPreviewHidden()) {
                    playLiveStream();
                }
                refreshRecordUi();
                afterCallAPI();
            }
        };
    }

    /**
     * True only when the URL is non-empty and the player exists and supports playback; every false
     * path shows the placeholder again so the UI matches the stopped stream. Success sets
     * DrHelper's playing flag, which releasePlayer clears.
     */
    private synchronized boolean playLiveStream() {
        String URL = DrHelper.get().getLiveStreamURL();
        if (TextUtils.isEmpty(URL)) {
            ToastUtils.showShortSafe("无效的播放地址!");
            previewView.setVisibility(View.VISIBLE);
            return false;
        }
        if (player != null) {
            if (!player.isPlayerSupport()) {
                showToast(R.string.not_support);
                previewView.setVisibility(View.VISIBLE);
                return false;
            }
            player.play(URL);
            DrHelper.get().setPlaying(true);
            return true;
        }
        previewView.setVisibility(View.VISIBLE);
        return false;
    }

    private synchronized void playLiveStreamDelayed(final boolean delay) {
        if (DrHelper.get().liveViewNeedRecording() && !DrHelper.get().isRecording()) {
            showToast("请先开启录制");
            return;
        }
        // The placeholder is hidden right away, before the delayed play; if the play fails,
        // playLiveStream shows it again.
        previewView.setVisibility(View.GONE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Delay is 0 when delay is false; otherwise 1000 ms for app code "1034" and 800 ms
                // for every other code.
                int delayTime = 0;
                if (delay) {
                    String appCode = DRApplication.code();
                    switch (appCode) {
                        case "1034":
                            delayTime = 1000;
                            break;
                        default:
                            delayTime = 800;
                            break;
                    }
                }
                LogUtils.d("延时播放时长:" + delayTime);
                // The Handler is created inside runOnUiThread, so the delayed play runs on the
                // main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (playLiveStream()) {
                            LogUtils.i("Step:onResume(5):播放画面:成功");
                        } else {
                            LogUtils.e("Step:onResume(5):播放画面:失败");
                        }
                    }
                }, delayTime);
            }
        });
    }

    /**
     * Does not replay the stream: it stops it, resets the player's retry count and shows the
     * placeholder, so playback resumes only on a tap or the next auto preview.
     */
    private void restartPreview() {
        releasePlayer();
        if (player != null) {
            player.resetRetryCount();
        }
        previewView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops playback but keeps the player object for the next play call, and clears DrHelper's
     * playing flag; with no player it does nothing.
     */
    private synchronized void releasePlayer() {
        if (player != null) {
            player.release();
            DrHelper.get().setPlaying(false);
        }
    }

    private void startAutoPreview() {
        // Same condition as in onResume, so the stream starts only when auto preview is on and the
        // user has not stopped it with a long press.
        if (DrHelper.get().autoPreview() && !previewStopped) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playLiveStreamDelayed(true);
                }
            });
        }
    }

    private void startEventRecording() {
        // 使用友盟统计按钮(紧急录制)点击事件
        MobclickAgent.onEvent(this, "click_urgency_recording");

        // Same release-then-replay pairing as toggleRecording: createRefreshTask restarts the
        // stream on both outcomes.
        if (DrHelper.get().reloadPlayerWhileSwitchRecord()) {
            releasePlayer();
        }
        preCallAPI();
        // The start sound always plays, whatever the current recording state.
        playSound(R.raw.rec_start);
        DrHelper.get().startEventRecord(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(createRefreshTask());
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(createRefreshTask());
                showToast("无法开启紧急录制！");
            }
        });
    }
}
