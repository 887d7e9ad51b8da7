/*
 * Drives the device settings screen: each row opens a text, radio or confirm dialog, and the
 * confirmed choice is sent to the device through SettingProxy or DeviceApi. Every request starts
 * with preCallAPI and ends in a SettingCallback whose tasks call afterCallAPI, run the onSucceeded
 * or onFailed hook, redraw all labels through onRefresh and toast the result on the main thread.
 * Labels come from the shared DeviceKit.settings cache; radio dialogs preselect an option by
 * finding the current label among the texts for a key, and the per-setting callbacks write the
 * accepted id back into that cache before the refresh.
 */
package com.quarero.app.dr.mstar.eyes.setting.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.mstar.R;
import com.quarero.app.dr.mstar.device.DeviceKit;
import com.quarero.app.dr.mstar.eyes.setting.proxy.SettingProxy;
import com.quarero.app.dr.mstar.eyes.setting.proxy.SettingProxyListener;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity implements
        View.OnClickListener, SettingProxyListener {

    private static final String SOURCE_FILE_NAME = "SettingsActivity.java";

    /**
     * Label views found in bindViews and rewritten by every onRefresh.
     */
    private TextView ssidText;
    private TextView videoResolutionText;
    private TextView photoResolutionText;
    private TextView loopingVideoText;
    private TextView powerSavingText;
    private TextView whiteBalanceText;
    private TextView flickerText;
    private TextView motionDetectText;
    private TextView tvText;
    private TextView gsensorText;
    private TextView versionText;

    /**
     * Public so the listener classes in this package can send requests; it is created in onCreate
     * and is null before that.
     */
    public SettingProxy mSettingProxy;

    @Override
    public void onCreate(Bundle state) {
        // Layout, views and proxy are set up before super.onCreate, so anything the base class's
        // onCreate calls back into here finds bound views and a non-null proxy instead of null
        // fields.
        setContentView(R.layout.settings_activity_mstar);
        bindViews();
        mSettingProxy = new SettingProxy();
        super.onCreate(state);
    }

    /**
     * 检查字符串是否非空且只包含字母、数字和下划线
     */
    private boolean isAlphanumeric(String value) {
        // TextUtils.isEmpty is true for null and for zero-length input, so both return false even
        // though the pattern's * alone would match zero characters.
        if (!TextUtils.isEmpty(value)) {
            // String.matches must match the whole string, so "cam_01" passes while "cam-01" fails
            // on its single hyphen.
            return value.matches("[a-zA-Z0-9_]*");
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // 防多次快速点击的处理(防抖)
        if (TimaUtil.isQuickClick()) {
            return;
        }
        // Each branch maps a row id registered in bindViews to its handler; an id not listed here
        // does nothing.
        int id = view.getId();
        if (id == R.id.rl_wifi_ssid) {
            // WiFi名称
            showWifiSsidDialog();
        } else if (id == R.id.rl_wifi_pwd) {
            // WiFi密码
            showWifiPwdDialog();
        } else if (id == R.id.rl_video_Resolution) {
            // 视频分辨率
            showVideoResolutionDialog();
        } else if (id == R.id.rl_photo_Resolution) {
            // 照片分辨率
            showPhotoResolutionDialog();
        } else if (id == R.id.rl_record_loop) {
            // 循环录像
            showLoopingVideoDialog();
        } else if (id == R.id.rl_power_saving) {
            // 自动省电
            showPowerSavingDialog();
        } else if (id == R.id.rl_white_balance) {
            // 白平衡
            showWhiteBalanceDialog();
        } else if (id == R.id.rl_flicker) {
            // 抗闪烁
            showFlickerDialog();
        } else if (id == R.id.rl_motion_detect) {
            // 移动侦测
            showMotionDetectDialog();
        } else if (id == R.id.rl_tv) {
            // 制式
            showTvDialog();
        } else if (id == R.id.rl_gsensor) {
            // 碰撞感应
            showGSensorDialog();
        } else if (id == R.id.rl_format) {
            // 格式化SD卡
            showFormatDialog();
        } else if (id == R.id.rl_sync_time) {
            // 同步设备时间
            syncDeviceTime();
        }
    }

    /**
     * Rebuilds every label from the cached DeviceKit.settings; SettingCallback runs this after
     * each request, on success and on failure, so a rejected change shows the unchanged cached
     * value again.
     */
    @Override
    public void onRefresh() {
        if (isFinishing()) {
            // 页面正在关闭时不再刷新控件
            return;
        }

        // 合并动态配置
        AllSettingsResponse settings = DeviceKit.settings;
        // The merge happens before the idToText calls below, so every label is resolved after the
        // dynamic configuration has been combined in.
        defaultConfig.mix(settings.dynamicConfig);

        // Wifi名称
        ssidText.setText(DeviceKit.settings.ssid);
        // 视频分辨率
        String videoResText = idToText("video_resolution",
                settings.cameraMenu.videoRes);
        // The radio dialogs later search getTexts for this displayed text to preselect an option,
        // so this label is what carries the cached id over to the radio selection.
        videoResolutionText.setText(videoResText);

        // 照片分辨率
        String photoResText = idToText("photo_resolution",
                settings.cameraMenu.imageRes);
        photoResolutionText.setText(photoResText);

        // 循环录像
        String loopingVideoTxt = idToText("looping_video",
                settings.cameraMenu.loopingVideo);
        loopingVideoText.setText(loopingVideoTxt);

        // 自动省电
        String powerSavingString = idToText("power_saving",
                settings.cameraMenu.powerSaving);
        powerSavingText.setText(powerSavingString);

        // 白平衡
        String whiteBalanceString = idToText("white_balance",
                settings.cameraMenu.awb);
        whiteBalanceText.setText(whiteBalanceString);

        // 抗闪烁
        String flickerTextString = idToText("flicker_frequency",
                settings.cameraMenu.flicker);
        flickerText.setText(flickerTextString);

        // 移动侦测
        String motionDetectStr = idToText("motion_detect",
                settings.cameraMenu.mtd);
        motionDetectText.setText(motionDetectStr);

        // 制式
        String tvStr = idToText("tv", settings.cameraMenu.tVmode);
        tvText.setText(tvStr);

        // 碰撞感应
        String gsensorString = idToText("gsensor", settings.cameraMenu.gsensor);
        gsensorText.setText(gsensorString);

        // 固件版本号
        versionText.setText(settings.cameraMenu.fwVersion);
    }

    /**
     * 1、处理Wifi名称
     */
    private void showWifiSsidDialog() {
        // The analytics event is sent when the dialog opens, before the user confirms or cancels;
        // the current label becomes the input's default text.
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        String defaultSSIDName = ssidText.getText().toString();
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek),
                defaultSSIDName,
                getString(R.string.setting_wifi_ssid_hit),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, final String value) {

                        dialog.dismiss();
                        // 设置WiFi名称
                        preCallAPI();
                        // The value goes to the device as typed; on success openReconnectDialog
                        // runs inside successTask, after afterCallAPI and before the refresh and
                        // success toast.
                        mSettingProxy.setWifiSSID(value, new SettingCallback() {
                            @Override
                            public void onSucceeded() {
                                openReconnectDialog(SettingsActivity.this);
                            }
                        });
                    }
                });
    }

    /**
     * 2、处理Wifi密码
     */
    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek),
                getString(R.string.setting_input_new_pwd),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, final String value) {
                        dialog.dismiss();
                        // 设置WiFi密码
                        preCallAPI();
                        // As with the SSID, a successful change leads to the reconnect prompt
                        // through openReconnectDialog.
                        mSettingProxy.setWifiPwd(value, new SettingCallback() {
                            @Override
                            public void onSucceeded() {
                                openReconnectDialog(SettingsActivity.this);
                            }
                        });
                    }
                });
    }

    /**
     * 3、视频分辨率的处理
     */
    private void showVideoResolutionDialog() {
        // getTexts supplies the option labels for the key; with no options there is nothing to
        // choose, so no dialog opens.
        List<String> items = getTexts("video_resolution");
        if (items.size() == 0) {
            return;
        }

        // 显示对话框
        String value = videoResolutionText.getText().toString();
        // indexOf gives the position of the shown label, or -1 when that label is not among the
        // options; this position is the preselected radio item.
        int checkedId = items.indexOf(value);
        // VideoResolutionListener calls getIds with the same key, so the position picked here
        // indexes the id list in the same order.
        showRadioGroupDialog(getString(R.string.setting_video), items, checkedId, new VideoResolutionListener(this));
    }

    /**
     * 4、照片分辨率的处理
     */
    private void showPhotoResolutionDialog() {
        List<String> items = getTexts("photo_resolution");
        if (items.size() == 0) {
            return;
        }

        // 显示对话框
        String idDefault = photoResolutionText.getText().toString();
        int checkedId = items.indexOf(idDefault);
        // PhotoResolutionListener resolves the chosen position against getIds("photo_resolution"),
        // the same key used for the texts above.
        showRadioGroupDialog(getString(R.string.setting_photo_novatek), items, checkedId, new PhotoResolutionListener(this));
    }

    /**
     * 5、循环录像的处理
     */
    private void showLoopingVideoDialog() {
        List<String> items = getTexts("looping_video");
        if (items.size() == 0) {
            return;
        }

        // 显示对话框
        String idDefault = loopingVideoText.getText().toString();
        int checkedId = items.indexOf(idDefault);
        // The "looping_video" key here must match the one LoopingVideoListener passes to getIds.
        showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), items, checkedId, new LoopingVideoListener(this));
    }

    /**
     * 6、自动省电
     */
    private void showPowerSavingDialog() {
        List<String> items = getTexts("power_saving");
        if (items.size() == 0) {
            return;
        }

        // 显示对话框
        String idDefault = powerSavingText.getText().toString();
        int checkedId = items.indexOf(idDefault);
        // PowerSavingListener maps the picked position through getIds("power_saving"), which must
        // be ordered like these texts.
        showRadioGroupDialog(getString(R.string.setting_power_saving), items, checkedId, new PowerSavingListener(this));
    }

    /**
     * 7、白平衡
     */
    private void showWhiteBalanceDialog() {
        List<String> items = getTexts("white_balance");
        if (items.size() == 0) {
            return;
        }

        // 显示对话框
        String idDefault = whiteBalanceText.getText().toString();
        int checkedId = items.indexOf(idDefault);
        // WhiteBalanceListener uses the same "white_balance" key, so text and id positions
        // correspond.
        showRadioGroupDialog(getString(R.string.setting_white_balance), items, checkedId, new WhiteBalanceListener(this));
    }

    /**
     * 8、抗闪烁
     */
    private void showFlickerDialog() {
        List<String> items = getTexts("flicker_frequency");
        if (items.size() == 0) {
            return;
        }

        // 显示对话框
        String idDefault = flickerText.getText().toString();
        int checkedId = items.indexOf(idDefault);
        // Both this lookup and FlickerListener use "flicker_frequency", keeping the preselected
        // position and the sent id aligned.
        showRadioGroupDialog(getString(R.string.setting_flicker), items, checkedId, new FlickerListener(this));
    }

    /**
     * 9、移动侦测
     */
    private void showMotionDetectDialog() {
        List<String> items = getTexts("motion_detect");
        if (items.size() == 0) {
            return;
        }

        // 显示对话框
        String idDefault = motionDetectText.getText().toString();
        int checkedId = items.indexOf(idDefault);
        // MotionDetectListener turns the chosen position into an id from getIds("motion_detect").
        showRadioGroupDialog(getString(R.string.setting_motion_detect), items, checkedId, new MotionDetectListener(this));
    }

    /**
     * 10、制式处理
     */
    private void showTvDialog() {
        List<String> items = getTexts("tv");
        if (items.size() == 0) {
            return;
        }

        // 显示对话框
        String idDefault = tvText.getText().toString();
        int checkedId = items.indexOf(idDefault);
        // TvListener reads getIds("tv"), the key used for the texts here.
        showRadioGroupDialog(getString(R.string.setting_tv), items, checkedId, new TvListener(this));
    }

    /**
     * 11、碰撞感应处理
     */
    private void showGSensorDialog() {
        List<String> items = getTexts("gsensor");
        if (items.size() == 0) {
            return;
        }
        // 显示对话框
        String idDefault = gsensorText.getText().toString();
        int checkedId = items.indexOf(idDefault);
        // GSensorListener resolves the position with getIds("gsensor"), matching these texts.
        showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), items, checkedId, new GSensorListener(this));
    }

    /**
     * 12、格式化SD卡处理
     */
    private void showFormatDialog() {

        // The analytics event fires as soon as the confirm dialog is requested, whether or not the
        // format is carried out.
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.dialog_title)
                .setSubMsg(R.string.setting_format_message_novatek)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This dialog closes before the request starts, unlike the factory reset
                        // dialog, which stays open until the result arrives.
                        dialog.dismiss();
                        preCallAPI();
                        // A plain SettingCallback only calls afterCallAPI, refreshes and toasts;
                        // no cached field is changed for a format.
                        mSettingProxy.setFormat(null, new SettingCallback());

                    }
                })
                .show();
    }

    /**
     * 13、同步设备时间处理
     */
    private void syncDeviceTime() {
        // Runs straight from the row tap with no confirmation and goes through DeviceApi rather
        // than mSettingProxy; the default callback only refreshes and toasts.
        preCallAPI();
        DeviceApi.setDeviceTime(new SettingCallback());
    }

    /**
     * 14、恢复出厂设置
     */
    private void showFactoryResetDialog() {
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_reset_message_novatek)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    // dialog is declared final so the anonymous callback below can close it once
                    // the device answers.
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        preCallAPI();
                        // showToast false suppresses the result toast; both outcomes close the
                        // dialog only after the device answers and then call DeviceKit.disConnect,
                        // so the screen ends up disconnected whether the reset worked or not.
                        mSettingProxy.setFactoryReset(null, new SettingCallback(false) {

                            @Override
                            public void onSucceeded() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }

                            @Override
                            public void onFailed() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * 设置操作的结果回调：在主线程结束加载状态、刷新界面并提示设置结果
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {

        /**
         * True by default; the Runnables read it when they run, not when they are built, so a
         * false set by the one-argument constructor still applies even though field initializers
         * run before the constructor body.
         */
        public boolean showToast = true;

        public SettingCallback() {
        }

        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }

        /**
         * onFailed runs before onRefresh, which redraws labels from the unchanged cache; errorCode
         * and errorMsg from onFailure are not passed on, so the toast is always the generic
         * set_fail text.
         */
        public Runnable failureTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailed();
                onRefresh();

                if (showToast) {
                    toast(getString(R.string.set_fail));
                }
            }
        };

        /**
         * afterCallAPI, then the onSucceeded hook, then onRefresh: a hook that writes into
         * DeviceKit.settings is therefore seen by the refresh, and the toast comes last.
         */
        public Runnable successTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSucceeded();
                onRefresh();

                if (showToast) {
                    toast(getString(R.string.set_success));
                }
            }
        };

        @Override
        public void onSuccess(DeviceResponse deviceResponse) {
            // runOnUiThread runs the task at once when already on the main thread and posts it
            // otherwise, so view updates and toasts happen on the main thread whatever thread
            // reports the result.
            runOnUiThread(successTask);
        }


        @Override
        public void onFailure(int errorCode, String errorMsg) {
            runOnUiThread(failureTask);
        }

        /**
         * 子类只要覆盖此方法，不需要复写onSuccess，处理比较方便
         */
        public void onSucceeded() {
        }

        /**
         * 设置失败时调用，子类按需覆盖
         */
        public void onFailed() {
        }


        /**
         * 返回所属的Activity
         */
        final SettingsActivity outerActivity() {
            // Lets code holding a SettingCallback reach the activity it belongs to.
            return SettingsActivity.this;
        }


    }

    public void clickBack(View view) {
        finish();
    }

    private void bindViews() {
        // Wifi名称
        ssidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        // 视频分辨率
        videoResolutionText = (TextView) findViewById(R.id.tv_video_Resolution);
        // 照片分辨率
        photoResolutionText = (TextView) findViewById(R.id.tv_photo_Resolution);
        // 循环录像
        loopingVideoText = (TextView) findViewById(R.id.tv_record_loop);
        // 自动省电
        powerSavingText = (TextView) findViewById(R.id.tv_power_saving);
        // 白平衡
        whiteBalanceText = (TextView) findViewById(R.id.tv_white_balance);
        // 抗闪烁
        flickerText = (TextView) findViewById(R.id.tv_flicker);
        // 移动侦测
        motionDetectText = (TextView) findViewById(R.id.tv_motion_detect);
        // 制式
        tvText = (TextView) findViewById(R.id.tv_tv);
        // 碰撞感应
        gsensorText = (TextView) findViewById(R.id.tv_gsensor);
        // 固件版本号
        versionText = (TextView) findViewById(R.id.tv_version);


        // These thirteen rows are exactly the ids onClick dispatches on; a new row needs both a
        // registration here and a branch there.
        setClickListener(
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_photo_Resolution),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_power_saving),
                findViewById(R.id.rl_white_balance),
                findViewById(R.id.rl_flicker),
                findViewById(R.id.rl_motion_detect),
                findViewById(R.id.rl_tv),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_format));
    }

    /**
     * 打开重连对话框
     */
    public static void openReconnectDialog(final SettingsActivity activity) {
        // Static entry point the anonymous success callbacks call with SettingsActivity.this to
        // reach the private showReconnectDialog.
        activity.showReconnectDialog();
    }

    /**
     * 显示重新连接设备对话框
     */
    private void showReconnectDialog() {
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_button_sure_name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 关闭对话框并重连WiFi，结束后断开连接
                        dialog.dismiss();
                        preCallAPI();
                        // A bare ApiCallback is used instead of SettingCallback, so no
                        // runOnUiThread, refresh or toast happens; whatever the outcome, the
                        // device is disconnected before afterCallAPI.
                        mSettingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {

                            @Override
                            public void onSuccess(DeviceResponse deviceResponse) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }
                        });
                    }
                })
                .show();
    }
}
