/*
 * Shows a live video stream from the account's bound device in a TutkVideoView, with a preview
 * view and controls laid over it. A tap on play, or going full screen while the player is idle,
 * calls wakeAndPlay. That wakes the device through WakeupKit, checks the binding through DrHelper,
 * reads the credentials from ApiCache, decrypts the password, then inits and starts the player.
 * The player callbacks onStarted, onStopped and onError switch between the video and the preview
 * and set or clear the busy flag that stops playback attempts from overlapping. The orientation
 * decides the full-screen layout, and only the first playback error in the activity's life
 * triggers an automatic retry.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.WakeupKit;
import com.quarero.carnet.TutkVideoView;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.util.DesUtil;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.VisibilityKit;

public class TUTKLiveActivity extends BaseActivity implements TutkVideoView.TVVListener, View.OnClickListener
{
    private static final String logTag = "TUTKLiveActivity";

    private TutkVideoView player;
    private VisibilityKit visibilityKit;
    private Toast currentToast;

    private View titleBar;
    private View previewView;
    private ImageView fullScreenButton;
    private View loadingView;

    private Activity hostActivity;
    private WakeupKit wakeupKit;
    /**
     * Set by wakeAndPlay, onStarted and resumePlayer, and cleared by restorePreview, a failed init
     * or a failed or canceled wakeup; while it is true, taps that would start playback are
     * ignored.
     */
    private boolean busy;                               // 忙，不能响应好了调用
    private boolean fullScreen = false;
    private boolean controlsHidden = false;
    /**
     * True once player.init has succeeded; stopPlay clears it, so the next playBoundDevice calls
     * init again before start.
     */
    private boolean initialized = false;
    /**
     * Cleared on the first error and never set back, so at most one automatic retry happens per
     * activity instance.
     */
    private boolean canRetry = true;                    // 是否可以重新播放

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutk_live_bszy_dcdz_4g_tutk, 0xFF000000);
        hostActivity = this;
        player = (TutkVideoView) findViewById(R.id.tutk_view);
        player.setTvvListener(this);

        player.setOnClickListener(this);
        titleBar = findViewById(R.id.tutk_live_title);
        previewView = findViewById(R.id.media_preview);

        fullScreenButton = (ImageView) findViewById(R.id.full_screen);

        visibilityKit = VisibilityKit.newInstance(this);


        loadingView = findViewById(R.id.tutk_loading);
        loadingView.setVisibility(View.GONE);

        // 同步
        if (VisibilityKit.isLandScreen())
        {
            enterFullScreenLayout();
        }
        else
        {
            exitFullScreenLayout();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        player.setReleased(true);
        stopPlay(false);
        restorePreview();
        if (wakeupKit != null)
        {
            wakeupKit.cancel(false);    // 停止唤醒
        }
    }

    @Override
    public void onBackPressed()
    {
        // While VisibilityKit reports portrait but the full-screen layout is still on, back only
        // requests portrait orientation and the activity stays open.
        if (VisibilityKit.isPortraitScreen() && fullScreen)
        {
            LogUtils.d(logTag, "onBackPressed, supporting land screen");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            LogUtils.d(logTag, "onBackPressed, normal exit");
            player.setReleased(true);
            stopPlay(false);
            super.onBackPressed();      // 默认
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        pausePlayer();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restarts only a player that pausePlayer paused; an idle or released player is left as it
        // is.
        resumePlayer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            // Each time the window gains focus, the system bars are set again to match the current
            // orientation.
            if (visibilityKit.isLand())
            {
                visibilityKit.hideSystemBar();
            }
            else
            {
                visibilityKit.showSystemBar();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            enterFullScreenLayout();
        }
        else
        {
            exitFullScreenLayout();
        }
    }

    @Override
    public void onStopped()
    {
        LogUtils.d(logTag, "onStopped");
        stopPlay(false);

        // While the activity is closing, the preview is not restored, because restorePreview would
        // request an orientation and show views.
        if (!isFinishing())
        {
            restorePreview();
        }
    }

    @Override
    public void onStarted()
    {
        LogUtils.d(logTag, "onStarted");
        setBusy(true);
        previewView.setVisibility(View.GONE);
        hideLoading();
    }

    @Override
    public void onError(int errorCode)
    {
        LogUtils.d(logTag, "onError:" + errorCode);
        // Passing canRetry keeps the loading view shown when a retry is about to follow; on the
        // final error the loading view is hidden.
        stopPlay(canRetry);

        if (isFinishing())
        {
            return;
        }

        if (canRetry)
        {
            canRetry = false;
            // The retry goes straight to the bound device and skips the wakeup and the binding
            // check.
            playBoundDevice();
        }
        else
        {
            // For example, error -5 gives the authentication text ending in " -5", while -600
            // falls through to the unknown-reason text.
            final String errorText = getErrorMessage(errorCode);
            final String msg = "预览发生错误：" + errorText + ", 请稍后再试";
            ToastUtils.showShortSafe(msg);
            restorePreview();
        }

    }

    @Override
    public void onClick(View view)
    {
        // A tap on the video toggles the title bar, and also the full-screen button in the normal
        // layout.
        if (controlsHidden)
        {
            showControls();
        }
        else
        {
            hideControls();
        }
    }

    public void clickBack(View view)
    {
        this.onBackPressed();
    }

    public void clickFullScreen(View v)
    {
        // Only the requested orientation changes here; going to landscape also starts playback
        // when the player is idle.
        if (fullScreen)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (player.isIDEL())
            {
                wakeAndPlay();
            }
        }
    }

    public void clickMore(View v)
    {
        stopPlay(false);
        restorePreview();
    }

    public void clickPlay(View v)
    {
        wakeAndPlay();
    }

    private void hideControls()
    {
        controlsHidden = true;
        titleBar.setVisibility(View.GONE);
        // In full screen the button was already hidden by enterFullScreenLayout, so only the
        // normal layout toggles it.
        if (!fullScreen)
        {
            fullScreenButton.setVisibility(View.GONE);
        }
    }

    private synchronized boolean isBusy()
    {
        return busy;
    }

    private void restorePreview()
    {
        // Leaving playback while in full screen also returns the screen to portrait.
        if (fullScreen)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setBusy(false);
        previewView.setVisibility(View.VISIBLE);
        showControls();
    }

    private void setBusy(boolean busy)
    {
        this.busy = busy;
    }

    private void showControls()
    {
        controlsHidden = false;
        titleBar.setVisibility(View.VISIBLE);
        if (!fullScreen)
        {
            fullScreenButton.setVisibility(View.VISIBLE);
        }
    }

    private void enterFullScreenLayout()
    {

        visibilityKit.hideSystemBar();
        fullScreenButton.setImageResource(R.drawable.map_exit_fullscreen_icon);
        // The button stays hidden while in full screen, because showControls and hideControls only
        // touch it in the normal layout.
        fullScreenButton.setVisibility(View.GONE);
        fullScreen = true;
    }

    private void exitFullScreenLayout()
    {
        visibilityKit.showSystemBar();
        fullScreenButton.setImageResource(R.drawable.map_enter_fullscreen_icon);
        fullScreenButton.setVisibility(View.VISIBLE);
        fullScreen = false;
        // Coming back from full screen always brings the title bar back, even if it was hidden by
        // a tap.
        showControls();
    }

    private void playBoundDevice()
    {
        final ApiResponse.BindingItem bindingItem = ApiCache.getInstance().getBindedDevice();
        if (bindingItem == null)
        {
            ToastUtils.showShortSafe("播放失败：无绑定设备");
            // On the first error this retries playBoundDevice once; if the binding is still
            // missing, the second pass shows the unknown-reason message for -600 and restores the
            // preview.
            onError(-600);
            return;
        }

        String password;
        try
        {
            // decryptPassword returns null on any decryption failure, and the null check below
            // turns that into error -700.
            password = decryptPassword(bindingItem.p2pPassword);
            if (bindingItem.p2pUid == null || bindingItem.p2pUserName == null || password == null)
            {
                ToastUtils.showShortSafe("播放失败：播放信息无效");
                onError(-700);
                return;
            }
            final boolean isRdt = bindingItem.isRDT();
            // Init runs only when the player is idle and not yet initialized; after any stopPlay
            // the next call inits again.
            if (player.isIDEL() && !initialized)
            {
                // A failed init gets no retry and no message: the loading view is hidden and busy
                // is cleared, so play can be tapped again.
                if (!player.init(bindingItem.p2pUid, bindingItem.p2pUserName, password, false, isRdt, true))
                {
                    stopPlay(false);
                    setBusy(false);
                    return;
                }
                initialized = true;
            }
            player.start();
        }
        catch (Exception e)
        {
            // Any exception raised here becomes error -800 and follows the same retry-once rule as
            // other errors.
            onError(-800);
            e.printStackTrace();
            ToastUtils.showShortSafe("播放失败：" + e.getMessage());
        }
    }

    /**
     * Returns the decrypted password, or null instead of throwing when DesUtil fails.
     */
    private String decryptPassword(String password) {
        try {
            return DesUtil.decryptByBase64AES(password, "YOUR_P2P_AES_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void setWakeupKit(WakeupKit wakeupKit)
    {
        this.wakeupKit = wakeupKit;
    }

    private void showLoading()
    {
        // Posted with runOnUiThread so the view is changed on the UI thread whichever thread calls
        // this.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoading()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void startPlay()
    {
        LogUtils.d(logTag, "startPlay");
        // The loading view shows before the binding check; a false result hides it again, and
        // playBoundDevice runs only from the callback.
        showLoading();

        LogUtils.d(logTag, "CheckBind...");
        // 如果未登录, 登录后再回调
        if (!DrHelper.get().checkBind(TUTKLiveActivity.this, false, new DrHelper.CommandCallback()
        {
            @Override
            public void after()
            {
                LogUtils.d(logTag, "CheckBind...after, doStartPlay");
                playBoundDevice();
            }
        }))
        {
            LogUtils.d(logTag, "CheckBind...after, Not Login");
            hideLoading();
        }
    }

    private void pausePlayer()
    {
        // Only a started player is paused, so resumePlayer later restarts just that case.
        if (player.isSTARTED())
        {
            player.pause();
        }
    }

    private void resumePlayer()
    {
        if (player.isPAUSED())
        {
            // Sets up the same state onStarted would, with loading shown until onStarted hides it.
            setBusy(true);
            previewView.setVisibility(View.GONE);
            showLoading();
            player.start();
        }
    }

    private void stopPlay(boolean isSta)
    {
        LogUtils.d(logTag, "stopPlay");
        // Releasing also clears initialized; isSta true leaves the loading view shown, which
        // onError uses when a retry follows.
        player.release();
        initialized = false;

        if (!isSta)
        {
            hideLoading();
        }
    }

    private void toast(final String msg)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The previous toast is canceled, so quick messages replace each other.
                if (currentToast != null)
                {
                    currentToast.cancel();
                }
                currentToast = Toast.makeText(TUTKLiveActivity.this, msg, Toast.LENGTH_SHORT);
                currentToast.show();
            }
        });
    }

    private void wakeAndPlay()
    {
        // busy is set before the asynchronous wakeup, so a second tap that comes before the
        // outcome is ignored as well.
        if (isBusy())
        {
            LogUtils.d(logTag, "Player is busy");
            return;
        }
        setBusy(true);

        wakeupDevice(new Runnable()    // 成功时，断开原链接并开始播放
        {
            @Override
            public void run()
            {
                // If the activity is closing by the time the wakeup succeeds, nothing is played.
                if (!isFinishing())
                {
                    stopPlay(false);
                    startPlay();
                }
            }
        }, new Runnable()   // 失败或取消时，解除忙状态
        {
            @Override
            public void run()
            {
                setBusy(false);
            }
        });
    }

    private void wakeupDevice(final Runnable successAction, final Runnable cancelAction)
    {
        // Any wakeup still running is canceled before a new WakeupKit is created, so only one
        // wakeup is active at a time.
        if (wakeupKit != null)
        {
            wakeupKit.cancel(false);
        }

        wakeupKit = WakeupKit.create(hostActivity);
        wakeupKit.wakeupDevice(new WakeupKit.WakeupListener()
        {
            @Override
            public void onWakeupSuccess()
            {
                successAction.run();
                // The field is cleared after every outcome, so onDestroy only cancels a wakeup
                // that is still running.
                setWakeupKit(null);
            }

            @Override
            public void onCanceled()
            {
                cancelAction.run();
                setWakeupKit(null);
            }

            @Override
            public void onWakeupFailed(String info)
            {
                // The failure text is shown only when the activity is still open and the text is
                // not empty; busy is cleared either way.
                if (!isFinishing() && !TextUtils.isEmpty(info))
                {
                    toast(info);
                }
                cancelAction.run();
                setWakeupKit(null);
            }
        });
    }

    private String getErrorMessage(int errorCode)
    {
        // Codes -1 to -5 get a named cause with the code appended; any other code, such as -700,
        // gives the unknown-reason text followed by the number.
        switch (errorCode)
        {
            case -1:
                return "网络访问失败" + " -1";
            case -2:
                return "远程服务关闭" + " -2";
            case -3:
                return "远端超时断开连接" + " -3";
            case -4:
                return "无效的SID" + " -4";
            case -5:
                return "认证错误" + " -5";
        }
        return "未知原因 " + errorCode;
    }
}
