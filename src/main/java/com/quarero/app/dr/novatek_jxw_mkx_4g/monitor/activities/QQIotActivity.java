/*
 * Shows the bound device's name, serial number and online status, plus one button that either
 * wakes the device or, once it is online, launches an app by its package name. checkOnlineStatus
 * runs on every onResume and sets the online flag, as a successful wakeup also does, and then
 * redraws the status views. A loading dialog covers the status request. wakeupKit holds at most
 * one wakeup, which is cancelled before a new one starts and when the activity is destroyed.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;

public class QQIotActivity extends BaseActivity {
    private TextView wakeupText;
    private ImageView onlineIcon;
    private TextView onlineText;
    /**
     * The wakeup in progress, or null; each of its callbacks resets it to null.
     */
    private WakeupKit wakeupKit;
    private TimaLoadingDialog loadingDialog;
    private Activity activity;
    /**
     * Last known device state. It drives updateStatusViews and decides what clickWakeup does.
     */
    private boolean online;

    private void checkOnlineStatus() {
        Api.getInstance().checkOnlineStatus(new ApiRequest.CheckOnlineStatus(),
                new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus t) {
                // 缓存状态
                WakeupKit.setLastOnline(t.online);
                QQIotActivity.this.online = t.online;
                hideLoading();
                // updateStatusViews posts its work to the UI thread, so it can be called from this
                // callback.
                updateStatusViews();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoading();
                // 错误处理
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        });
    }

    private void wakeupDevice() {
        // 取消旧的
        if (wakeupKit != null) {
            // Cancels an earlier wakeup so that repeated taps don't run two at once.
            wakeupKit.cancel(false);
        }
        wakeupKit = WakeupKit.create(activity);
        wakeupKit.wakeupDevice(new WakeupKit.WakeupListener() {
            @Override
            public void onWakeupSuccess() {
                // A successful wakeup marks the device online without a new status request, so the
                // next tap opens the app.
                QQIotActivity.this.online = true;
                updateStatusViews();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(activity, "设备已唤醒，进入QQ");
                    }
                });
                wakeupKit = null;
            }

            @Override
            public void onCanceled() {
                wakeupKit = null;
            }

            @Override
            public void onWakeupFailed(String errorMsg) {
                wakeupKit = null;
            }
        });
    }

    private void openQQ() {
        try {
            // getLaunchIntentForPackage returns null when the package isn't installed; any
            // exception from the launch is caught and reported with a toast.
            startActivity(getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq"));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(activity, "无法启动，请安装QQ或检查版本问题");
        }
    }

    private void updateStatusViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When online, the button turns blue with the awake text and the online icon
                // shows; when offline, it turns black with the wake-up text and the offline icon
                // shows.
                int wakeupButtonBg =
                        QQIotActivity.this.online ? R.drawable.shape_text_blue_bg : R.drawable.shape_text_black_bg;
                int wakeupButtonText =
                        QQIotActivity.this.online ? R.string.device_awake : R.string.device_wakeup;
                wakeupText.setBackgroundResource(wakeupButtonBg);
                wakeupText.setText(wakeupButtonText);

                int onlineIconRes = QQIotActivity.this.online ?
                        R.drawable.status_online : R.drawable.status_unkonw;
                int onlineTextRes = QQIotActivity.this.online ?
                        R.string.device_online : R.string.device_offline;
                onlineIcon.setImageResource(onlineIconRes);
                onlineText.setText(onlineTextRes);
            }
        });
    }

    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created on first use and reused after that; it is not shown once
                // the activity is finishing.
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(activity);
                }
                if (!isFinishing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void clickBack(View v) {
        finish();
    }

    public void clickWakeup(View v) {
        if (online) {
            // 已唤醒直接启动QQ
            openQQ();
        } else {
            // 唤醒设备
            wakeupDevice();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_iot_jxw_mkx_4g);
        activity = this;
        onlineText = (TextView) findViewById(R.id.tv_online);
        onlineIcon = (ImageView) findViewById(R.id.iv_online);
        wakeupText = (TextView) findViewById(R.id.tv_qq_wakeup);
        TextView nameText = (TextView) findViewById(R.id.tv_device_name);
        TextView imeiText = (TextView) findViewById(R.id.tv_device_imei);
        // Name and serial come from ApiCache and are set once here, not on each resume.
        nameText.setText(ApiCache.getInstance().getDeviceName());
        imeiText.setText(ApiCache.getInstance().getDeviceSeriesNo());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is checked again each time the screen returns to the foreground, for example
        // after coming back from the launched app.
        checkOnlineStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 中止唤醒
        if (wakeupKit != null) {
            // Cancels a wakeup still in progress when the screen is destroyed.
            wakeupKit.cancel(false);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
