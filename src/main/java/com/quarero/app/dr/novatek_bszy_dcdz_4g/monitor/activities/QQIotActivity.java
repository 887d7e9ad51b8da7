package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;

/**
 * Shows the device name and serial number along with its online state. The button opens QQ when
 * the device is online and wakes the device otherwise.
 */
public class QQIotActivity extends BaseActivity {
    private Activity activity;
    private TextView statusText;
    private ImageView onlineIcon;
    private TextView wakeupButton;
    private WakeupKit wakeupKit;
    private boolean online;//设备是否在线
    private TimaLoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_iot_bszy_dcdz_4g);
        activity = this;
        statusText = findViewById(R.id.tv_online);
        onlineIcon = findViewById(R.id.iv_online);
        wakeupButton = findViewById(R.id.tv_qq_wakeup);
        TextView deviceNameTv = findViewById(R.id.tv_device_name);
        TextView imeiTv = findViewById(R.id.tv_device_imei);

        deviceNameTv.setText(ApiCache.getInstance().getDeviceName());
        imeiTv.setText(ApiCache.getInstance().getDeviceSeriesNo());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Online state is rechecked on every resume, for example after coming back from QQ.
        queryOnlineStatus();
    }

    public void clickBack(View v) {
        finish();
    }

    public void clickWakeup(View v) {
        if (online) {
            openQQ();
        } else {
            startWakeup();
        }
    }

    private void queryOnlineStatus() {
        ApiRequest.CheckOnlineStatus args = new ApiRequest.CheckOnlineStatus();
        Api.getInstance().checkOnlineStatus(args, new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus response) {
                // The result is also recorded in WakeupKit, not just in this screen's flag.
                WakeupKit.setLastOnline(response.online);
                online = response.online;

                hideLoading();
                updateViews();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoading();
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        });
    }

    private void startWakeup() {
        // Cancelling any earlier wakeup first means only one wakeup runs at a time.
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }

        wakeupKit = WakeupKit.create(activity);
        wakeupKit.wakeupDevice(new WakeupKit.WakeupListener() {
            @Override
            public void onWakeupSuccess() {
                online = true;
                updateViews();
                // The toast is posted to the main thread because the callback thread is not
                // guaranteed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(activity, "设备已唤醒，进入QQ");
                    }
                });
                // Every outcome clears the reference, so onDestroy cancels only a wakeup that is
                // still pending.
                wakeupKit = null;
            }

            @Override
            public void onWakeupFailed(String code) {
                wakeupKit = null;
            }

            @Override
            public void onCanceled() {
                wakeupKit = null;
            }
        });
    }

    private void openQQ() {
        try {
            // getLaunchIntentForPackage returns null when QQ has no launch entry. The resulting
            // failure is caught below and reported.
            startActivity(getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq"));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(activity, "无法启动，请安装QQ或检查版本问题");
        }
    }

    private void updateViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int bg = online ? R.drawable.shape_text_blue_bg : R.drawable.shape_text_black_bg;
                int wakeupTip = online ? R.string.device_awake : R.string.device_wakeup;
                wakeupButton.setBackgroundResource(bg);
                wakeupButton.setText(wakeupTip);

                int rid = online ? R.drawable.status_online : R.drawable.status_unkonw;
                int strId = online ? R.string.device_online : R.string.device_offline;
                onlineIcon.setImageResource(rid);
                statusText.setText(strId);
            }
        });
    }

    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once and reused. It is not shown while the activity is
                // finishing.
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
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Dismissal is skipped while finishing or when the dialog was never
                        // created.
                        if (!isFinishing() && loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                }
        );
    }
}
