/*
 * Shows the device's name, serial number and online state, and lets the user wake the device or,
 * once it is online, open the QQ app. Each onResume queries the online state through the Api,
 * showing a loading dialog from onStart until the result arrives. The reply is stored both with
 * WakeupKit.setLastOnline and in the online field. refreshStatus repaints the button and status
 * views from that field, and clickWakeup branches on it. A wake-up uses a WakeupKit instance that
 * is replaced on each attempt and cancelled in onDestroy.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;

public class QQIotActivity extends BaseActivity {
    private ImageView statusIcon;
    private TextView statusText;
    private TextView wakeupButton;
    private boolean online;
    private WakeupKit wakeupKit;
    /**
     * Set to this in onCreate and used as the Context for the dialog, the WakeupKit and the
     * toasts.
     */
    private Activity hostActivity;
    private TimaLoadingDialog loadingDialog;

    /**
     * Posted to the UI thread so the Api callbacks can call it. It skips the dismiss when the
     * activity is finishing or the dialog was never created.
     */
    private void hideLoading(){
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (!isFinishing()&&loadingDialog!=null){
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Creates the dialog on first use and reuses it for later queries. It is not shown while the
     * activity is finishing.
     */
    private void showLoading(){
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(hostActivity);
                }
                if (!isFinishing()) {
                    loadingDialog .show();
                }
            }
        });
    }

    /**
     * On success, both the stored last-online value and the online field are updated before
     * refreshStatus reads the field. Failures go to ApiErrorKit, and the views keep their previous
     * state.
     */
    private void queryOnlineStatus() {
        ApiRequest.CheckOnlineStatus request = new ApiRequest.CheckOnlineStatus();
        Api.getInstance().checkOnlineStatus(request, new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onCancel() {
                hideLoading();
            }
            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoading();
                ApiErrorKit.handleError(errorMsg,null);
            }
            @Override
            public void onStart() {
                showLoading();
            }
            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus data) {
                WakeupKit.setLastOnline(data.online);
                QQIotActivity.this.online = data.online;
                hideLoading();
                refreshStatus();
            }
        });
    }

    /**
     * Any wake-up still running is cancelled before a new kit is created, so only one wakeupKit is
     * active. Each callback clears the field. On success the device is marked online and the views
     * are refreshed, so the next clickWakeup opens QQ instead.
     */
    private void startWakeup() {
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }
        this.wakeupKit = WakeupKit.create(hostActivity);
        wakeupKit.wakeupDevice(new WakeupKit.WakeupListener() {
            @Override
            public void onCanceled() {
                wakeupKit = null;
            }

            @Override
            public void onWakeupFailed(String errorMsg) {
                wakeupKit = null;
            }

            @Override
            public void onWakeupSuccess() {
                online = true;
                refreshStatus();
                QQIotActivity.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        ToastUtils.showToast(hostActivity,"设备已唤醒，进入QQ");
                    }
                });
                wakeupKit = null;
            }
        });
    }

    private void openQQ() {
        // Any exception from looking up or launching the app is caught and reported with a toast
        // instead of ending the activity.
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(hostActivity,"无法启动，请安装QQ或检查版本问题");
        }
    }

    /**
     * Repaints all four status views from the online field on the UI thread, because the wake-up
     * and Api callbacks call it.
     */
    private void refreshStatus() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                int bgId = online ? R.drawable.shape_text_blue_bg : R.drawable.shape_text_black_bg;
                int txtId = online ? R.string.device_awake : R.string.device_wakeup;
                wakeupButton.setBackgroundResource(bgId);
                wakeupButton.setText(txtId);

                int iconId = online ? R.drawable.status_online : R.drawable.status_unkonw;
                int statusId = online ? R.string.device_online : R.string.device_offline;
                statusIcon.setImageResource(iconId);
                statusText.setText(statusId);
            }
        });
    }

    public void clickBack(View view) {
        finish();
    }

    public void clickWakeup(View view) {
        if (online){
            openQQ();
        }else {
            startWakeup();
        }
    }

    /**
     * The online state is not queried here; onResume does that, so the views show their layout
     * defaults until the first reply arrives.
     */
    @Override public void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_iot_bszy_rs_4g);
        hostActivity = this;

        statusText = findViewById(R.id.tv_online);
        statusIcon = findViewById(R.id.iv_online);
        wakeupButton = findViewById(R.id.tv_qq_wakeup);
        TextView nameText = findViewById(R.id.tv_device_name);
        TextView imeiText = findViewById(R.id.tv_device_imei);
        nameText.setText(ApiCache.getInstance().getDeviceName());
        imeiText.setText(ApiCache.getInstance().getDeviceSeriesNo());
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancels any wake-up still running and dismisses the dialog so that neither outlives the
        // activity.
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override public void onResume() {
        super.onResume();
        queryOnlineStatus();
    }
}
