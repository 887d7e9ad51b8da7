/*
 * Shows the camera's settings screen and sends changes to the device. onCreate binds the rows
 * once, and onRefresh fills each one from the cached DeviceKit.settings, hiding rows whose key is
 * absent from the device's dynamic config. A tap opens either a radio dialog, whose choice goes to
 * a per-setting listener, or a confirm or input dialog. In that second case this class sends the
 * request through SettingProxy or DeviceApi after calling preCallAPI, and the callback calls
 * afterCallAPI. SettingCallback moves each result onto the UI thread, runs a hook, repaints the
 * rows and toasts. Background threads read SD card info and the Wi-Fi SSID with synchronous calls.
 */
package com.quarero.app.dr.mstar_llht.eyes.setting.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.mstar_llht.R;
import com.quarero.app.dr.mstar_llht.device.DeviceKit;
import com.quarero.app.dr.mstar_llht.eyes.setting.proxy.SettingProxy;
import com.quarero.app.dr.mstar_llht.eyes.setting.proxy.SettingProxyListener;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.mstar_llht.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar_llht.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.mstar_llht.device.beans.SDCardInfoResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.NetWiFiResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

/**
 * onRefresh fulfils SettingProxyListener, and SettingCallback also calls it directly after every
 * request it handles.
 */
public class SettingsActivity extends SettingsBaseActivity implements View.OnClickListener,
        SettingProxyListener {

    private static final String SOURCE_FILE = "SettingsActivity.java";

    /**
     * Null until onCreate runs; the Wi-Fi, format and reset dialogs in this class send their
     * requests through it.
     */
    public SettingProxy mSettingProxy;

    /**
     * Filled by loadWifiSsid and used to prefill the SSID input dialog.
     */
    private TextView ssidText;//SSID
    private TextView versionText;//版本
    /**
     * Written by pollSdCardInfo and blanked when the device reports an error.
     */
    private TextView sdCardTotalText;

    /**
     * These labels hold display text from idToText, not raw ids, because onClick matches them
     * against getTexts.
     */
    private TextView videoResText;//分辨率
    private TextView loopingVideoText;//分段
    private TextView soundRecordText;//录音

    private TextView timelapseText;//延时拍摄
    private TextView timelapseTimeText;//延时时间

    private TextView voiceSwitchText;//语音提示音量
    private TextView dateLogoStampText;//日期与商标水印
    private TextView flickerText;//频闪
    private TextView gsensorText;//G-sensor
    private TextView powerOnGSensorText;//停车监控

    /**
     * Views are bound before the readers start because their UI runnables write to ssidText and
     * sdCardTotalText; super.onCreate is reached only after the proxy and both threads exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.settings_activity_mstar_llht);

        bindViews();
        mSettingProxy = new SettingProxy();
        // Initial SD card read: one attempt after a 100 ms sleep on its own thread.
        pollSdCardInfo(false);
        loadWifiSsid();

        super.onCreate(savedInstanceState);
    }

    /**
     * Caches the value labels that onRefresh and the readers write, then routes taps on the
     * clickable rows to onClick. The Wi-Fi password, sync time, factory reset and format rows have
     * no value label, and the version and SD card rows are not clickable.
     */
    private void bindViews() {
        ssidText = findViewById(R.id.tv_wifi_ssid_now);
        videoResText = findViewById(R.id.tv_video_Resolution);
        loopingVideoText = findViewById(R.id.tv_record_loop);
        soundRecordText = findViewById(R.id.tv_sound_record);
        timelapseText = findViewById(R.id.tv_timelapse);
        timelapseTimeText = findViewById(R.id.tv_timelapsetime);
        voiceSwitchText = findViewById(R.id.tv_voiceswitch);
        dateLogoStampText = findViewById(R.id.tv_datelogostamp);
        flickerText = findViewById(R.id.tv_flicker);
        gsensorText = findViewById(R.id.tv_gsensor);
        versionText = findViewById(R.id.tv_version);
        sdCardTotalText = findViewById(R.id.tv_sdcard_total);
        powerOnGSensorText = findViewById(R.id.tv_powerongsensor);

        // Each of these row ids has a matching branch in onClick; a row added here without one
        // would do nothing when tapped.
        setClickListener(
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_sound_record),
                findViewById(R.id.rl_timelapsetime),
                findViewById(R.id.rl_datelogostamp),
                findViewById(R.id.rl_flicker),
                findViewById(R.id.rl_timelapse),
                findViewById(R.id.rl_voiceswitch),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_powerongsensor),
                findViewById(R.id.rl_factory_reset),
                findViewById(R.id.rl_format)
        );
    }

    /**
     * Finishes the activity; both background readers check isFinishing before touching views.
     */
    public void clickBack(View v) {
        finish();
    }

    /**
     * Dispatches a row tap by view id. Radio settings share one pattern: fetch the option texts
     * for the key, give up if there are none, and preselect the option equal to the row's current
     * label.
     */
    @Override
    public void onClick(View v) {
        // Returns early when TimaUtil.isQuickClick reports a quick repeat click, before any dialog
        // or request starts.
        if (TimaUtil.isQuickClick()) {
            return;
        }

        if (v.getId() == R.id.rl_wifi_ssid) {//WiFi SSID
            showWifiSsidDialog();
        } else if (v.getId() == R.id.rl_wifi_pwd) {//WiFi密码
            showWifiPwdDialog();
        } else if (v.getId() == R.id.rl_sync_time) {//同步设备时间
            syncDeviceTime();
        }else if(v.getId() == R.id.rl_video_Resolution) {//视频-分辨率设置
            showVideoResDialog();
        }else if(v.getId() == R.id.rl_record_loop) {//视频-分段
            showLoopingVideoDialog();
        }else if(v.getId() == R.id.rl_sound_record) {//视频-录音
            showSoundRecordDialog();
        }else if(v.getId() == R.id.rl_timelapse) {//拍照-定时拍摄

            List<String> toastList = getTexts("Timelapse");
            // With no option texts for the key, no dialog is shown.
            if (toastList.size() == 0) return;
            // With texts [A, B, C] and the label B, checkedId is 1; if idToText and getTexts
            // disagree, indexOf returns -1.
            int checkedId = toastList.indexOf(timelapseText.getText().toString());

            // The listener is built with this activity, and the matching callback reaches the
            // activity through the listener's activity field.
            showRadioGroupDialog(getString(R.string.setting_lapse_time_llht),
                    toastList, checkedId,
                    new TimelapseListener(this));

        }else if(v.getId() == R.id.rl_flicker) {//拍照-频闪
            showFlickerDialog();
        }else if(v.getId() == R.id.rl_timelapsetime) {//拍照-连拍间隔
            List<String> toastList = getTexts("TimelapseTime");
            if (toastList.size() == 0) return;
            int checkedId = toastList.indexOf(timelapseTimeText.getText().toString());

            showRadioGroupDialog(getString(R.string.setting_lapse_time_time_llht),
                    toastList, checkedId,
                    new TimelapseTimeListener(this));
        }else if(v.getId() == R.id.rl_voiceswitch) {//通用-声音
            List<String> toastList = getTexts("VoiceSwitch");
            if (toastList.size() == 0) return;
            int checkedId = toastList.indexOf(voiceSwitchText.getText().toString());

            showRadioGroupDialog(getString(R.string.setting_sound_volume_llht),
                    toastList, checkedId,
                    new VoiceSwitchListener(this));
        }else if(v.getId() == R.id.rl_gsensor) {//通用-G-sensor
            showGSensorDialog();
        }else if(v.getId() == R.id.rl_format) {//通用-格式化
            showFormatSdDialog();
        }else if(v.getId() == R.id.rl_factory_reset) {//通用-恢复出产设置
            showFactoryResetDialog();
        }else if(v.getId() == R.id.rl_datelogostamp) {//拍照-日期与商标水印
            List<String> toastList = getTexts("DateLogoStamp");
            if (toastList.size() == 0) return;
            int checkedId = toastList.indexOf(dateLogoStampText.getText().toString());

            showRadioGroupDialog(getString(R.string.setting_datelogostamp_llht),
                    toastList, checkedId,
                    new DateLogoStampListener(this));
        }else if(v.getId() == R.id.rl_powerongsensor) {//通用-停车监控
            // Titled with setting_parking_mode, but keyed and stored as PowerOnGSensor.
            List<String> toastList = getTexts("PowerOnGSensor");
            if (toastList.size() == 0) return;
            int checkedId = toastList.indexOf(powerOnGSensorText.getText().toString());

            showRadioGroupDialog(getString(R.string.setting_parking_mode),
                    toastList, checkedId,
                    new PowerOnGSensorListener(this));
        }
    }

    /**
     * Repaints every setting row from the cached DeviceKit.settings. Returning while finishing
     * keeps a late callback from touching the views of a closing activity.
     */
    @Override
    public void onRefresh() {
        if (this.isFinishing()) return;

        AllSettingsResponse s = DeviceKit.settings;
        // Merges the device's dynamicConfig into the inherited defaultConfig before any row is
        // filled.
        defaultConfig.mix(s.dynamicConfig);//覆盖默认设置

        // Each key is used three ways: idToText turns the stored id into the label, hasItem
        // decides whether the row shows, and onClick passes the same key to getTexts; a typo
        // breaks only that one use.
        videoResText.setText(idToText("VideoRes", s.cameraMenu.videoRes));//隐藏或显示设置项
        // Hidden rows use GONE, so they take no space, but their labels are still updated.
        this.setRowVisible(R.id.rl_video_Resolution, s.dynamicConfig.hasItem("VideoRes"));

        loopingVideoText.setText(idToText("LoopingVideo", s.cameraMenu.loopingVideo));//隐藏或显示设置项
        this.setRowVisible(R.id.rl_record_loop, s.dynamicConfig.hasItem("LoopingVideo"));

        soundRecordText.setText(idToText("SoundRecord", s.cameraMenu.soundRecord));//隐藏或显示设置项
        this.setRowVisible(R.id.rl_sound_record, s.dynamicConfig.hasItem("SoundRecord"));

        timelapseText.setText(idToText("Timelapse", s.cameraMenu.timelapse));//隐藏或显示设置项
        this.setRowVisible(R.id.rl_timelapse, s.dynamicConfig.hasItem("Timelapse"));

        timelapseTimeText.setText(idToText("TimelapseTime", s.cameraMenu.timelapseTime));//隐藏或显示设置项
        this.setRowVisible(R.id.rl_timelapsetime, s.dynamicConfig.hasItem("TimelapseTime"));

        voiceSwitchText.setText(idToText("VoiceSwitch", s.cameraMenu.voiceSwitch));//隐藏或显示设置项
        this.setRowVisible(R.id.rl_voiceswitch, s.dynamicConfig.hasItem("VoiceSwitch"));

        dateLogoStampText.setText(idToText("DateLogoStamp", s.cameraMenu.dateLogoStamp));//隐藏或显示设置项
        this.setRowVisible(R.id.rl_datelogostamp, s.dynamicConfig.hasItem("DateLogoStamp"));

        flickerText.setText(idToText("Flicker", s.cameraMenu.flicker));//隐藏或显示设置项
        this.setRowVisible(R.id.rl_flicker, s.dynamicConfig.hasItem("Flicker"));

        gsensorText.setText(idToText("GSensor", s.cameraMenu.gsensor));//隐藏或显示设置项
        this.setRowVisible(R.id.rl_gsensor, s.dynamicConfig.hasItem("GSensor"));

        powerOnGSensorText.setText(idToText("PowerOnGSensor", s.cameraMenu.powerOnGSensor));//隐藏或显示设置项
        this.setRowVisible(R.id.rl_powerongsensor, s.dynamicConfig.hasItem("PowerOnGSensor"));


        // The firmware version is shown as stored, without idToText, and its row is never hidden
        // here.
        versionText.setText(s.cameraMenu.fwVersion);
    }

    private boolean isAlphanumeric(String str) {
        if (!TextUtils.isEmpty(str)) {
            return str.matches("[a-zA-Z0-9_]*");
        }
        return false;
    }

    /**
     * Looks the row up by id each time and skips ids missing from the layout, so an unknown id
     * does nothing instead of throwing.
     */
    private void setRowVisible(int id, boolean visible) {
        View row = findViewById(id);
        if (row != null) {
            row.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shown after a new SSID or password is accepted. Confirming asks the device to reconnect its
     * Wi-Fi, and DeviceKit.disConnect and afterCallAPI run whether that call succeeds or fails.
     */
    private void showReconnectDialog() {
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_button_sure_name,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                preCallAPI();
                                // A plain ApiCallback, not SettingCallback: no toast, no onRefresh
                                // and no hop to the UI thread, so these calls run on whichever
                                // thread delivers the result.
                                mSettingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                                    @Override
                                    public void onSuccess(DeviceResponse result) {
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

    // -----------------------------------------------------------------------------------------
    // 选择分辨率
    // -----------------------------------------------------------------------------------------
    private void showVideoResDialog() {
        // Resolution picker: with options [A, B, C] and the label C, checkedId is 2, and it is -1
        // when the label is not among them.
        List<String> toastList = getTexts("VideoRes");
        if (toastList.size() == 0) return;

        int checkedId = toastList.indexOf(videoResText.getText().toString());

        showRadioGroupDialog(getString(R.string.setting_video), toastList, checkedId, new VideoResListener(this));
    }
    // -----------------------------------------------------------------------------------------
    // 选择分辨率
    // -----------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------
    // 分段
    // -----------------------------------------------------------------------------------------
    private void showLoopingVideoDialog() {
        // Loop-recording picker; LoopingVideoListener receives this activity, so its callback can
        // bind to it with listener.activity.super().
        List<String> toastList = getTexts("LoopingVideo");
        if (toastList.size() == 0) return;

        int checkedId = toastList.indexOf(loopingVideoText.getText().toString());

        showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), toastList, checkedId, new LoopingVideoListener(this));
    }
    // -----------------------------------------------------------------------------------------
    // 分段
    // -----------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------
    // 录音
    // -----------------------------------------------------------------------------------------
    private void showSoundRecordDialog() {
        // Sound-record picker, same pattern: no options, no dialog.
        List<String> toastList = getTexts("SoundRecord");
        if (toastList.size() == 0) return;

        int checkedId = toastList.indexOf(soundRecordText.getText().toString());

        showRadioGroupDialog(getString(R.string.setting_sound_record), toastList, checkedId, new SoundRecordListener(this));
    }
    // -----------------------------------------------------------------------------------------
    // 录音
    // -----------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------
    // 频闪
    // -----------------------------------------------------------------------------------------
    private void showFlickerDialog() {
        // Flicker picker; the same text list supplies the index matched against flickerText.
        List<String> toastList = getTexts("Flicker");
        if (toastList.size() == 0) return;

        int checkedId = toastList.indexOf(flickerText.getText().toString());

        showRadioGroupDialog(getString(R.string.setting_flicker), toastList, checkedId, new FlickerListener(this));
    }
    // -----------------------------------------------------------------------------------------
    // 频闪
    // -----------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------
    // G-sensor
    // -----------------------------------------------------------------------------------------
    private void showGSensorDialog() {
        // G-sensor picker; checkedId comes from gsensorText, which onRefresh filled last.
        List<String> toastList = getTexts("GSensor");
        if (toastList.size() == 0) return;

        int checkedId = toastList.indexOf(gsensorText.getText().toString());

        showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), toastList, checkedId,
                new GSensorListener(this));
    }
    // -----------------------------------------------------------------------------------------
    // G-sensor
    // -----------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------
    // 格式化
    // -----------------------------------------------------------------------------------------
    private void showFormatSdDialog() {
        // The statistics event is logged when the dialog opens, even if the user then cancels.
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());

        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.dialog_title)
                .setSubMsg(R.string.setting_format_message_novatek)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        preCallAPI();
                        // On success the SD card text is read again three times, 2000 ms apart
                        // (about 2, 4 and 6 s later), to show the card's state after formatting; a
                        // failure only refreshes and toasts.
                        mSettingProxy.setFormat(null, new SettingCallback() {
                            @Override
                            public void onSuccessCallback() {
                                super.onSuccessCallback();
                                pollSdCardInfo(true);
                            }
                        });
                    }
                }).show();
    }
    // -----------------------------------------------------------------------------------------
    // 格式化
    // -----------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------
    // 恢复出产设置
    // -----------------------------------------------------------------------------------------
    private void showFactoryResetDialog() {
        // Event logged as soon as the dialog opens.
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());

        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_reset_message_novatek)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Unlike the format dialog, the confirm dialog is not dismissed before
                        // sending; dismissal waits for the callback.
                        preCallAPI();
                        // SettingCallback(false) turns off the toast; both outcomes dismiss the
                        // dialog and disconnect, after afterCallAPI and before onRefresh repaints.
                        mSettingProxy.setFactoryReset(null, new SettingCallback(false) {
                            @Override
                            public void onSuccessCallback() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }

                            @Override
                            public void onFailureCallback() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }
                        });
                    }
                }).show();
    }
    // -----------------------------------------------------------------------------------------
    // 恢复出产设置
    // -----------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------
    // 同步设备时间
    // -----------------------------------------------------------------------------------------
    private void syncDeviceTime() {
        // Sends the time update through DeviceApi directly instead of SettingProxy; the default
        // SettingCallback has no hook, so the result shows only as a toast and a refresh.
        preCallAPI();
        DeviceApi.setDeviceTime(new SettingCallback());
    }
    // -----------------------------------------------------------------------------------------
    // 同步设备时间
    // -----------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------
    // WIFI 密码
    // -----------------------------------------------------------------------------------------
    private void showWifiPwdDialog() {
        // Logged before the input dialog opens.
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());

        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek),
                getString(R.string.setting_input_new_pwd),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String text) {
                        // The input dialog closes before the request, and the entered text is
                        // passed on as typed, with no checks here.
                        dialog.dismiss();

                        preCallAPI();
                        mSettingProxy.setWifiPwd(
                                text,
                                new SettingCallback() {
                                    // Opens the reconnect prompt; successRunnable still refreshes
                                    // and toasts afterwards, and a failure shows only the failure
                                    // toast.
                                    @Override
                                    public void onSuccessCallback() {
                                        showReconnectDialog();
                                    }
                                });
                    }
                });
    }

    // -----------------------------------------------------------------------------------------
    // WIFI 名称
    // -----------------------------------------------------------------------------------------
    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());

        // Prefills the input with the current ssidText, which is empty if loadWifiSsid failed.
        showWifiInputDialog(
                getString(R.string.setting_wifi_ssid_novatek),
                ssidText.getText().toString(),
                getString(R.string.setting_wifi_ssid_hit),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String text) {
                        dialog.dismiss();
                        preCallAPI();
                        // Same flow as the password change: on success the reconnect prompt
                        // follows.
                        mSettingProxy.setWifiSSID(text, new SettingCallback() {
                            @Override
                            public void onSuccessCallback() {
                                showReconnectDialog();
                            }
                        });
                    }
                });
    }

    // -----------------------------------------------------------------------------------------
    // 轮询SD卡状态
    // -----------------------------------------------------------------------------------------
    private void pollSdCardInfo(final boolean afterFormat) {
        // Runs off the UI thread because getSDCardInfo is called synchronously here. With
        // afterFormat it makes 3 reads 2000 ms apart, otherwise one read after 100 ms.
        new Thread() {
            public int remaining = afterFormat ? 3 : 1;
            public final long intervalMs = afterFormat ? 2000 : 100;

            @Override
            public void run() {
                // Post-decrement test: remaining 3 passes at 3, 2 and 1 and stops at 0, giving
                // exactly three reads; remaining 1 gives one.
                while (remaining-- >= 1) {
                    // An interrupt only cuts the sleep short; the read still happens.
                    try {
                        Thread.sleep(intervalMs);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    // Checked after each sleep, so polling stops once the activity is finishing.
                    if (isFinishing()) {
                        break;
                    }

                    // Blocking call through ApiCallback.sync that returns the response on this
                    // worker thread.
                    SDCardInfoResponse response = DeviceApi.getSDCardInfo(
                            ApiCallback.sync(SDCardInfoResponse.class));

                    final SDCardInfoResponse sdCardInfo = response;

                    // Views are touched only on the UI thread, and isFinishing is checked again
                    // because the activity may have begun closing during the request.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                // An error response clears the label instead of leaving the
                                // previous value.
                                if (sdCardInfo.isOK()) {
                                    sdCardTotalText.setText(sdCardInfo.sdCardInfo);
                                } else {
                                    sdCardTotalText.setText("");
                                }
                            }
                        }
                    });
                }
            }
        }.start();
    }

    // -----------------------------------------------------------------------------------------
    // 加载WIFI名称
    // -----------------------------------------------------------------------------------------

    private void loadWifiSsid() {
        // A single synchronous SSID read on a worker thread, with no delay or retry; the result
        // goes to ssidText on the UI thread.
        new Thread() {
            @Override
            public void run() {
                NetWiFiResponse response = DeviceApi.getWiFiSSID(
                        ApiCallback.sync(NetWiFiResponse.class));

                final NetWiFiResponse ssid = response;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            // A failed read blanks ssidText, which then also prefills the SSID
                            // dialog as empty.
                            if (ssid.isOK()) {
                                ssidText.setText(ssid.ssid);
                            } else {
                                ssidText.setText("");
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Turns a device response into UI work. As a non-static inner class it needs an enclosing
     * SettingsActivity, which is why the per-setting callbacks call listener.activity.super().
     * Subclasses override onSuccessCallback or onFailureCallback.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {

        /**
         * Read when a runnable runs, not at construction, so a change made before the response
         * arrives still takes effect.
         */
        public boolean showToast;

        /**
         * By default, a toast is shown for both outcomes.
         */
        public SettingCallback() {
            this.showToast = true;
        }

        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }

        /**
         * Order matters: afterCallAPI first, then the hook, then onRefresh, so a hook that writes
         * DeviceKit.settings is already visible when the rows are repainted; the toast comes last.
         */
        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSuccessCallback();
                onRefresh();
                if (showToast) {
                    SettingsActivity.this.toast(SettingsActivity.this.getString(R.string.set_success));
                }
            }
        };

        /**
         * Mirrors successRunnable; here onRefresh redraws the unchanged cached values.
         */
        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailureCallback();
                onRefresh();
                if (showToast) {
                    SettingsActivity.this.toast(SettingsActivity.this.getString(R.string.set_fail));
                }
            }
        };

        /**
         * Empty by default; runs on the UI thread between afterCallAPI and onRefresh.
         */
        public void onSuccessCallback() {
        }

        public void onFailureCallback() {
        }

        /**
         * Exposes the enclosing activity to subclasses and to code in the same package.
         */
        final SettingsActivity getOuterActivity() {
            return SettingsActivity.this;
        }

        /**
         * The result body is ignored: only the outcome matters, and the work is posted to the UI
         * thread.
         */
        @Override
        public void onSuccess(DeviceResponse result) {
            runOnUiThread(successRunnable);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // errorCode and errorMsg are dropped, so every error takes the same failure path.
            runOnUiThread(failureRunnable);
        }
    }
}
