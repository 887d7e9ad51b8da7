/*
 * Shows the device's name and series number from ApiCache, plus its online status, which is
 * fetched again on every resume with a loading dialog shown during the request. The single button
 * launches the QQ app when the device is online, or runs a WakeupKit wakeup when it is not. A
 * successful wakeup marks the device online and refreshes the views. The online flag is the shared
 * state: the status request and a successful wakeup write it, and clickWakeup and
 * updateStatusViews read it. At most one WakeupKit is kept, and onDestroy cancels it and dismisses
 * the dialog.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.util.ToastUtils;

public class QQIotActivity extends BaseActivity {

    private TextView statusText;
    private ImageView statusIcon;
    private TextView wakeupButton;

    /**
     * Stays false until a status check or a wakeup succeeds. It decides both the button's action
     * and what the status views show.
     */
    private boolean online;
    private Activity activity;

    /**
     * Non-null only while a wakeup is running, since each listener callback resets it to null.
     */
    private WakeupKit wakeupKit;
    private TimaLoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_iot_jxw_4g);
        activity = this;

        statusText = (TextView) findViewById(R.id.tv_online);
        statusIcon = (ImageView) findViewById(R.id.iv_online);
        wakeupButton = (TextView) findViewById(R.id.tv_qq_wakeup);
        TextView sn = (TextView) findViewById(R.id.tv_device_name);
        TextView imei = (TextView) findViewById(R.id.tv_device_imei);
        sn.setText(ApiCache.getInstance().getDeviceName());
        imei.setText(ApiCache.getInstance().getDeviceSeriesNo());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a wakeup that has not finished is still referenced here, because finished ones have
        // already cleared the field.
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
        // The status is rechecked every time the screen returns to the front.
        requestOnlineStatus();
    }

    public void clickBack(View v) {
        finish();
    }

    /**
     * Acts on the last known online flag, without making a fresh status request.
     */
    public void clickWakeup(View v) {
        if (online) {
            openQQ();
        } else {
            startWakeup();
        }
    }

    private void openQQ() {
        try {
            // Any exception from looking up or starting the launch intent, such as when the
            // package is absent, ends in a toast asking the user to install or check QQ.
            Intent qq = getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
            startActivity(qq);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(activity, "无法启动，请安装QQ或检查版本问题");
        }
    }

    private void requestOnlineStatus() {
        Api.getInstance().checkOnlineStatus(new ApiRequest.CheckOnlineStatus(), new
                ApiNewListener<ApiResponse.CheckOnlineStatus>() {
                    @Override
                    public void onStart() {
                        requestShowLoading(QQIotActivity.this);
                    }

                    @Override
                    public void onSuccess(ApiResponse.CheckOnlineStatus result) {
                        // WakeupKit keeps its own copy of the result, stored before this screen's
                        // flag and views are updated.
                        WakeupKit.setLastOnline(result.online);
                        setOnline(QQIotActivity.this, result.online);
                        requestHideLoading(QQIotActivity.this);
                        refreshStatusViews(QQIotActivity.this);
                    }

                    @Override
                    public void onFailure(ApiResponse.BaseResponse result) {
                        requestHideLoading(QQIotActivity.this);
                        ApiErrorKit.handleError(result, null);
                    }

                    @Override
                    public void onCancel() {
                        requestHideLoading(QQIotActivity.this);
                    }
                });
    }

    private void startWakeup() {
        // Cancelling the previous kit first keeps only one wakeup running at a time.
        if (wakeupKit != null) {
            wakeupKit.cancel(false);
        }

        wakeupKit = WakeupKit.create(activity);
        wakeupKit.wakeupDevice(new WakeupKit.WakeupListener() {
            @Override
            public void onWakeupSuccess() {
                setOnline(QQIotActivity.this, true);
                refreshStatusViews(QQIotActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getActivity(QQIotActivity.this), "设备已唤醒，进入QQ");
                    }
                });
                // After success the reference is cleared, so neither onDestroy nor the next
                // startWakeup finds a kit to cancel.
                setWakeupKit(QQIotActivity.this, null);
            }

            @Override
            public void onWakeupFailed(String msg) {
                setWakeupKit(QQIotActivity.this, null);
            }

            @Override
            public void onCanceled() {
                setWakeupKit(QQIotActivity.this, null);
            }
        });
    }

    /**
     * These static accessors give the anonymous listeners and runnables access to this activity's
     * fields through an explicit instance.
     */
    private static Activity getActivity(QQIotActivity context) {
        return context.activity;
    }

    private static boolean isOnline(QQIotActivity context) {
        return context.online;
    }

    /**
     * Returns the value just assigned.
     */
    private static boolean setOnline(QQIotActivity context, boolean online) {
        return context.online = online;
    }

    private static WakeupKit setWakeupKit(QQIotActivity context, WakeupKit wakeupKit) {
        return context.wakeupKit = wakeupKit;
    }

    static void requestShowLoading(QQIotActivity context) {
        context.showLoading();
    }

    static void requestHideLoading(QQIotActivity context) {
        context.hideLoading();
    }

    static void refreshStatusViews(QQIotActivity context) {
        context.updateStatusViews();
    }

    static TextView getStatusText(QQIotActivity context) {
        return context.statusText;
    }

    static ImageView getStatusIcon(QQIotActivity context) {
        return context.statusIcon;
    }

    static TextView getWakeupButton(QQIotActivity context) {
        return context.wakeupButton;
    }

    /* ************************ Status and Loading ************************** */
    private void updateStatusViews() {
        // Posted to the UI thread so the listener callbacks can call it from any thread. Online
        // gives the blue button titled device_awake, the status_online icon and device_online.
        // Offline gives the black button titled device_wakeup, the status_unkonw icon and
        // device_offline.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int buttonBg = isOnline(QQIotActivity.this) ? R.drawable.shape_text_blue_bg : R
                        .drawable.shape_text_black_bg;
                int buttonTitle = isOnline(QQIotActivity.this) ? R.string.device_awake : R.string
                        .device_wakeup;
                getWakeupButton(QQIotActivity.this).setBackgroundResource(buttonBg);
                getWakeupButton(QQIotActivity.this).setText(buttonTitle);

                int icon = isOnline(QQIotActivity.this) ? R.drawable.status_online : R.drawable
                        .status_unkonw;
                int text = isOnline(QQIotActivity.this) ? R.string.device_online : R.string
                        .device_offline;

                getStatusIcon(QQIotActivity.this).setImageResource(icon);
                getStatusText(QQIotActivity.this).setText(text);
            }
        });
    }

    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once and reused, and it is not shown while the activity is
                // finishing.
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(getActivity(QQIotActivity.this));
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
                // Skips the dismiss once the activity is finishing; onDestroy dismisses the dialog
                // directly.
                if (!isFinishing() && loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
