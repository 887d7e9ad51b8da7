/*
 * Drives the device settings screen. bindViews wires the rows and labels, onRefresh copies
 * DeviceKit.settings into the labels through idToText, and each row click opens a radio, input or
 * confirm dialog. Radio dialogs hand the chosen index to a listener class, which calls preCallAPI
 * and a SettingProxy setter with a SettingCallback subclass. SettingCallback posts its result to
 * the UI thread, where afterCallAPI, the subclass hook, onRefresh and an optional toast run in
 * that order. Wi-Fi and factory-reset changes disconnect from the device whatever the result, and
 * storage info comes from a separate getSDStatus query.
 */
package com.quarero.app.dr.hisilicon_jxw.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.hisilicon_jxw.R;
import com.quarero.app.dr.hisilicon_jxw.device.DeviceKit;
import com.quarero.app.dr.hisilicon_jxw.device.beans.AllSettingsResponse;
import com.quarero.app.dr.hisilicon_jxw.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.SDStatusResponse;
import com.quarero.lib.dr.res.setting.config.DynamicConfig;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {
    private static final String TAG = "SettingsActivity";
    /**
     * One proxy per activity. The field is private, so the listener classes in this package reach
     * it through getSettingProxy.
     */
    private SettingProxy settingProxy = new SettingProxy();
    private TextView ssidText, resolutionText, codecText, gsensorText, recordLoopText, movieParkText;
    private TextView guardTimeText, timeLapseText, watermarkText, soundIndicatorText, guardFpsText;
    private TextView soundVolumeText, bootSoundText, storageInfoText, antiFlickerText, screenOffText;
    private TextView lapseIntervalText, versionText;
    /**
     * Storage text that onRefresh shows. It starts as a placeholder and is replaced by
     * loadSdStatus or setStorageSummary.
     */
    private String storageSummary = "获取中";

    /**
     * Static accessors like this one give the separate top-level classes in this package access to
     * private fields and methods of an activity instance.
     */
    public static TextView getSsidText(SettingsActivity activity) {
        return activity.ssidText;
    }

    public static SettingProxy getSettingProxy(SettingsActivity activity) {
        return activity.settingProxy;
    }

    /**
     * Forwards to the base class showWifiInputDialog; changeWifiSsid passes the current SSID label
     * as text.
     */
    public static void showWifiInput(SettingsActivity activity, String title, String text, String hint,
            SettingsBaseActivity.WifiInputListener listener) {
        activity.showWifiInputDialog(title, text, hint, listener);
    }

    public static void showPwdInput(SettingsActivity activity, String title, String hint,
            SettingsBaseActivity.WifiInputListener listener) {
        activity.showPwdInputDialog(title, hint, listener);
    }

    /**
     * Re-queries SD status. The format callbacks call it so the storage row updates after
     * formatting.
     */
    public static void reloadSdStatus(SettingsActivity activity) {
        activity.loadSdStatus();
    }

    /**
     * Stores and returns the summary without redrawing; the new text appears only at the next
     * onRefresh.
     */
    public static String setStorageSummary(SettingsActivity activity, String summary) {
        activity.storageSummary = summary;
        return summary;
    }

    /**
     * Records the event, asks the user to accept reconnecting, then shows an input dialog given
     * the current SSID label. On confirm, the new name goes to setWifiSSID with toasts turned off.
     */
    private void changeWifiSsid() {
        //统计修改车机热点名事件
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        showReconnectConfirm(new Runnable() {
            @Override
            public void run() {
                showWifiInput(SettingsActivity.this, getString(R.string.setting_wifi_ssid_novatek), ssidText.getText().toString(),
                        getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(DialogInterface dialog, String content) {
                                dialog.dismiss();
                                preCallAPI();
                                // Both outcomes end the busy state and disconnect, so the app
                                // leaves the device connection whether or not the rename was
                                // accepted.
                                settingProxy.setWifiSSID(content, new SettingCallback(false) {
                                    @Override
                                    public void onSucceeded() {
                                        afterCallAPI();
                                        DeviceKit.disConnect();
                                    }

                                    @Override
                                    public void onFailed() {
                                        afterCallAPI();
                                        DeviceKit.disConnect();
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Follows the same flow as changeWifiSsid, but the input dialog gets no current value and the
     * new text goes to setWifiPwd.
     */
    private void changeWifiPassword() {
        //统计修改车机热点密码事件
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showReconnectConfirm(new Runnable() {
            @Override
            public void run() {
                showPwdInput(SettingsActivity.this, getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd), new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String content) {
                        dialog.dismiss();
                        preCallAPI();
                        settingProxy.setWifiPwd(content, new SettingCallback(false) {
                            @Override
                            public void onSucceeded() {
                                afterCallAPI();
                                DeviceKit.disConnect();
                            }

                            @Override
                            public void onFailed() {
                                afterCallAPI();
                                DeviceKit.disConnect();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Uses the default callback, so a success or failure toast follows and no setting field is
     * changed.
     */
    private void syncTime() {
        preCallAPI();
        settingProxy.syncTime(new SettingCallback());
    }

    /**
     * Hides the password row when DeviceKit.disablePWD is set, and hides the lapse interval row
     * while time-lapse counts as off. onRefresh calls this on every refresh.
     */
    private void updateItemVisibility() {
        findViewById(R.id.rl_wifi_pwd).setVisibility(DeviceKit.disablePWD ? View.GONE : View.VISIBLE);
        findViewById(R.id.rl_lapse_interval).setVisibility(isTimeLapseOff() ? View.GONE : View.VISIBLE);
    }

    /**
     * Each show...Dialog method follows this pattern: load the titles for a key, return if there
     * are none, preselect the title equal to the current label, and attach the listener for that
     * key. indexOf gives -1 when the label is not among the titles, for example while the label is
     * still empty before the first refresh.
     */
    private void showVideoResolutionDialog() {
        List<String> titles = getTexts("video_resolution");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(resolutionText.getText().toString());
        String dialogTitle = getString(R.string.setting_dialog_video_resolution);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new VideoResolutionListener(this));
    }

    private void showVideoCodecDialog() {
        List<String> titles = getTexts("video_codec");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(codecText.getText().toString());
        String dialogTitle = getString(R.string.setting_video_codec);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new VideoCodecListener(this));
    }

    private void showGSensorDialog() {
        List<String> titles = getTexts("gsensor");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(gsensorText.getText().toString());
        String dialogTitle = getString(R.string.setting_gsensor);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new GSensorListener(this));
    }

    private void showLoopingVideoDialog() {
        List<String> titles = getTexts("looping_video");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(recordLoopText.getText().toString());
        String dialogTitle = getString(R.string.setting_video_loop);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new LoopingVideoListener(this));
    }

    private void showMovieParkDialog() {
        List<String> titles = getTexts("movie_park");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(movieParkText.getText().toString());
        String dialogTitle = getString(R.string.setting_movie_park);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new MovieParkListener(this));
    }

    private void showGuardFpsDialog() {
        List<String> titles = getTexts("guard_fps");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(guardFpsText.getText().toString());
        String dialogTitle = getString(R.string.setting_guard_fps_hs_jxw);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new GuardFpsListener(this));
    }

    private void showGuardTimeDialog() {
        List<String> titles = getTexts("guard_time");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(guardTimeText.getText().toString());
        String dialogTitle = getString(R.string.setting_guard_time_hs_jxw);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new GuardTimeListener(this));
    }

    /**
     * The message dialog is dismissed before preCallAPI, and setFormat uses the default callback
     * so a toast reports the outcome. On success the SD status is reloaded, which refreshes the
     * storage row once that query returns.
     */
    private void confirmFormatSd() {
        //统计格式化车机SD卡事件
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_format_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    dialog.dismiss();
                    preCallAPI();
                    this.settingProxy.setFormat(new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            SettingsActivity.reloadSdStatus(SettingsActivity.this);
                        }
                    });
                }).show();
    }

    /**
     * Unlike the format flow, the confirm dialog stays open while the reset request is pending and
     * is dismissed in the callback. Either result disconnects from the device, and no toast is
     * shown.
     */
    private void confirmFactoryReset() {
        //统计恢复出厂设置事件
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_reset_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, (final DialogInterface dialog, int which) -> {
                    SettingsActivity.this.preCallAPI();
                    this.settingProxy.setFactoryReset(new SettingCallback(false) {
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
                }).show();
    }

    /**
     * Triggered from the storage row. It sends the same setFormat request as confirmFormatSd but
     * with default toasts off, so only a failure toast appears and success just reloads the SD
     * status.
     */
    private void confirmFormatStorage() {
        //统计修正TF卡空间事件
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg("校准存储空间将格式化，并清除所有录制数据")
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton("格式化", (dialog, which) -> {
                    preCallAPI();
                    dialog.dismiss();
                    /* 发送消息给车机进行格式化 */
                    settingProxy.setFormat(new SettingCallback(false) {
                        @Override
                        public void onSucceeded() {
                            SettingsActivity.reloadSdStatus(SettingsActivity.this);
                        }

                        @Override
                        public void onFailed() {
                            toast("格式化失败");
                        }
                    });
                }).show();
    }

    /**
     * Treats time-lapse as off when the setting is null or empty, contains 普通, or contains normal
     * in any letter case. For example, "NORMAL" lowercases to "normal" and counts as off, while a
     * value with neither marker counts as on.
     */
    private boolean isTimeLapseOff() {
        return TextUtils.isEmpty(DeviceKit.settings.timeLapse)
                || DeviceKit.settings.timeLapse.contains("普通")
                || DeviceKit.settings.timeLapse.toLowerCase().contains("normal");
    }

    /**
     * The key timeLapse here must match the key used by TimeLapseListener and onRefresh.
     */
    private void showTimeLapseDialog() {
        List<String> titles = getTexts("timeLapse");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(timeLapseText.getText().toString());
        String dialogTitle = getString(R.string.setting_lapse_time);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new TimeLapseListener(this));
    }

    /**
     * The key LapseInterval is capitalised here, in LapseIntervalListener and in onRefresh; all
     * three must match.
     */
    private void showLapseIntervalDialog() {
        List<String> titles = getTexts("LapseInterval");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(lapseIntervalText.getText().toString());
        String dialogTitle = getString(R.string.setting_lapse_interval);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new LapseIntervalListener(this));
    }

    private void showWatermarkDialog() {
        List<String> titles = getTexts("watermark");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(watermarkText.getText().toString());
        String dialogTitle = getString(R.string.setting_time_watermark);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new WatermarkListener(this));
    }

    private void showScreenOffDialog() {
        List<String> titles = getTexts("screen_off");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(screenOffText.getText().toString());
        String dialogTitle = getString(R.string.setting_screen_off);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new ScreenOffListener(this));
    }

    private void showAntiFlickerDialog() {
        List<String> titles = getTexts("antiFlicker");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(antiFlickerText.getText().toString());
        String dialogTitle = getString(R.string.setting_anti_flicker);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new AntiFlickerListener(this));
    }

    private void showSoundIndicatorDialog() {
        List<String> titles = getTexts("sound_indicator");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(soundIndicatorText.getText().toString());
        String dialogTitle = getString(R.string.setting_sound_indicator);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new SoundIndicatorListener(this));
    }

    private void showSoundVolumeDialog() {
        List<String> titles = getTexts("sound_volume");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(soundVolumeText.getText().toString());
        String dialogTitle = getString(R.string.setting_sound_volume);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new SoundVolumeListener(this));
    }

    private void showBootSoundDialog() {
        List<String> titles = getTexts("bootSound");
        if (titles.size() == 0) return;
        int defaultIndex = titles.indexOf(bootSoundText.getText().toString());
        String dialogTitle = getString(R.string.setting_boot_sound_hs);
        showRadioGroupDialog(dialogTitle, titles, defaultIndex, new BootSoundListener(this));
    }

    /**
     * Wraps an action that drops the connection in a confirmation step. The dialog is not
     * cancelable, so it closes only through its buttons, and the positive button dismisses it
     * before running confirmTask.
     */
    private void showReconnectConfirm(Runnable confirmTask) {
        Dialog dialog = new TimaMsgDialog.Builder(this).setMsg(R.string.setting_wifi_reconnect_notice)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, (DialogInterface dlg, int which) -> {
                    dlg.dismiss();
                    confirmTask.run();
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Queries SD status in the background. The status is stored in DeviceKit.sdcardStatus before
     * isSDReady() is checked. A failure is ignored, so the summary keeps its previous text.
     */
    private void loadSdStatus() {
        settingProxy.getSDStatus(new ApiCallback<SDStatusResponse>() {
            @Override
            public void onSuccess(SDStatusResponse result) {
                DeviceKit.sdcardStatus = result.sdstatus;
                // Each reported size is multiplied by 1024 * 1024 before formatting; a reported
                // "2" becomes 2097152.0.
                double free = StorageUtil.safeParseDouble(result.sdfreespace) * 1024 * 1024;
                double total = StorageUtil.safeParseDouble(result.sdtotalspace) * 1024 * 1024;
                storageSummary = StorageUtil.getFormatSize(free) + "/" + StorageUtil.getFormatSize(total);
                // Overrides the size text whenever the card is not ready.
                if (!DeviceKit.isSDReady()) storageSummary = "无存储卡或存储卡异常";
                // onRefresh updates views, so it is posted with runOnUiThread.
                runOnUiThread(() -> onRefresh());
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * Needs setContentView to have run first. Registers this activity as the click handler for
     * every row handled in onClick, and caches the label views that onRefresh writes.
     */
    private void bindViews() {
        setClickListener(findViewById(R.id.rl_switch_device), findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_wifi_ssid), findViewById(R.id.rl_wifi_pwd), findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_video_codec), findViewById(R.id.rl_record_loop), findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_movie_park), findViewById(R.id.rl_guard_fps), findViewById(R.id.rl_guard_time),
                findViewById(R.id.rl_time_lapse), findViewById(R.id.rl_lapse_interval),
                findViewById(R.id.rl_time_watermark), findViewById(R.id.rl_anti_flicker),
                findViewById(R.id.rl_screen_off), findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_sound_volume), findViewById(R.id.rl_boot_sound),
                findViewById(R.id.rl_storage_info), findViewById(R.id.rl_format), findViewById(R.id.rl_factory_reset));
        ssidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        resolutionText = (TextView) findViewById(R.id.tv_video_Resolution);
        codecText = (TextView) findViewById(R.id.tv_video_codec);
        gsensorText = (TextView) findViewById(R.id.tv_gsensor);
        recordLoopText = (TextView) findViewById(R.id.tv_record_loop);
        movieParkText = (TextView) findViewById(R.id.tv_movie_park);
        guardFpsText = (TextView) findViewById(R.id.tv_guard_fps);
        guardTimeText = (TextView) findViewById(R.id.tv_guard_time);
        timeLapseText = (TextView) findViewById(R.id.tv_time_lapse);
        lapseIntervalText = (TextView) findViewById(R.id.tv_lapse_interval);
        watermarkText = (TextView) findViewById(R.id.tv_time_watermark);
        antiFlickerText = (TextView) findViewById(R.id.tv_anti_flicker);
        screenOffText = (TextView) findViewById(R.id.tv_screen_off);
        soundIndicatorText = (TextView) findViewById(R.id.tv_sound_indicator);
        soundVolumeText = (TextView) findViewById(R.id.tv_sound_volume);
        bootSoundText = (TextView) findViewById(R.id.tv_boot_sound);
        storageInfoText = (TextView) findViewById(R.id.tv_storage_info);
        versionText = (TextView) findViewById(R.id.tv_version);
    }

    public void clickBack(View view) {
        finish();
    }

    /**
     * isQuickClick drops rapid repeat taps, so a double tap opens only one dialog. The storage row
     * leads to the format confirmation, and the switch-device row does nothing here.
     */
    @Override
    public void onClick(View view) {
        if (TimaUtil.isQuickClick()) return;
        int id = view.getId();
        if (id == R.id.rl_switch_device) {
            // switching device is not handled here
        } else if (id == R.id.rl_sync_time) {
            syncTime();
        } else if (id == R.id.rl_wifi_ssid) {
            changeWifiSsid();
        } else if (id == R.id.rl_wifi_pwd) {
            changeWifiPassword();
        } else if (id == R.id.rl_video_Resolution) {
            showVideoResolutionDialog();
        } else if (id == R.id.rl_video_codec) {
            showVideoCodecDialog();
        } else if (id == R.id.rl_record_loop) {
            showLoopingVideoDialog();
        } else if (id == R.id.rl_gsensor) {
            showGSensorDialog();
        } else if (id == R.id.rl_movie_park) {
            showMovieParkDialog();
        } else if (id == R.id.rl_guard_fps) {
            showGuardFpsDialog();
        } else if (id == R.id.rl_guard_time) {
            showGuardTimeDialog();
        } else if (id == R.id.rl_time_lapse) {
            showTimeLapseDialog();
        } else if (id == R.id.rl_lapse_interval) {
            showLapseIntervalDialog();
        } else if (id == R.id.rl_time_watermark) {
            showWatermarkDialog();
        } else if (id == R.id.rl_anti_flicker) {
            showAntiFlickerDialog();
        } else if (id == R.id.rl_screen_off) {
            showScreenOffDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_sound_volume) {
            showSoundVolumeDialog();
        } else if (id == R.id.rl_boot_sound) {
            showBootSoundDialog();
        } else if (id == R.id.rl_storage_info) {
            confirmFormatStorage();
        } else if (id == R.id.rl_format) {
            confirmFormatSd();
        } else if (id == R.id.rl_factory_reset) {
            confirmFactoryReset();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set and the views are bound before super.onCreate, so the label fields are
        // already non-null when the base class's creation code runs. The SD query also starts
        // here.
        setContentView(R.layout.settings_activity_hisilicon_jxw);
        bindViews();
        loadSdStatus();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Returns without touching views when the activity is finishing or when no settings have
        // been fetched yet.
        if (isFinishing()) return;
        AllSettingsResponse settings = DeviceKit.settings;
        if (settings == null) return;
        DynamicConfig dynamicConfig = settings.dynamicConfig;
        // Device-supplied dynamic config is merged into defaultConfig before any of the label
        // lookups below.
        if (dynamicConfig != null) defaultConfig.mix(dynamicConfig);
        updateItemVisibility();
        ssidText.setText(DeviceKit.wifiSSID);
        // Each label maps the stored device id back to display text, using the same key as its
        // dialog and listener.
        resolutionText.setText(idToText("video_resolution", DeviceKit.settings.videoRes));
        codecText.setText(idToText("video_codec", DeviceKit.settings.videoCodec));
        gsensorText.setText(idToText("gsensor", DeviceKit.settings.gSensor));
        recordLoopText.setText(idToText("looping_video", DeviceKit.settings.loopingVideo));
        movieParkText.setText(idToText("movie_park", DeviceKit.settings.moviePark));
        guardFpsText.setText(idToText("guard_fps", DeviceKit.settings.guardFps));
        guardTimeText.setText(idToText("guard_time", DeviceKit.settings.guardTime));
        timeLapseText.setText(idToText("timeLapse", DeviceKit.settings.timeLapse));
        lapseIntervalText.setText(idToText("LapseInterval", DeviceKit.settings.lapseInterval));
        watermarkText.setText(idToText("watermark", DeviceKit.settings.watermark));
        antiFlickerText.setText(idToText("antiFlicker", DeviceKit.settings.antiFlicker));
        screenOffText.setText(idToText("screen_off", DeviceKit.settings.screenOff));
        soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.settings.soundIndicator));
        soundVolumeText.setText(idToText("sound_volume", DeviceKit.settings.soundVolume));
        bootSoundText.setText(idToText("bootSound", DeviceKit.settings.bootSound));
        storageInfoText.setText(storageSummary);
        versionText.setText(DeviceKit.fwVersion);
    }

    /**
     * Base callback for setting requests. The network result is posted to the UI thread, where
     * afterCallAPI ends the busy state begun by preCallAPI, the onSucceeded or onFailed hook
     * updates local state, onRefresh redraws, and a toast reports the outcome when showToast is
     * true. As an inner class, each instance is tied to the activity that created it.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * True by default. The one-argument constructor lets flows that disconnect, or that report
         * their own errors, turn the toasts off.
         */
        public boolean showToast = true;

        @Override
        public void onSuccess(DeviceResponse result) {
            // The response body is not read; success depends only on which ApiCallback method is
            // invoked.
            runOnUiThread(successAction);
        }

        @Override
        public void onFailure(int code, String msg) {
            runOnUiThread(failureAction);
        }

        public SettingCallback() {
        }

        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }

        /**
         * Hooks for subclasses. They run before onRefresh, so state written here shows in the same
         * refresh.
         */
        public void onSucceeded() {
        }

        public void onFailed() {
        }

        /**
         * Created once per callback instance, when that instance is constructed.
         */
        public Runnable successAction = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSucceeded();
                onRefresh();
                if (showToast) {
                    SettingsActivity activity = getActivity();
                    activity.toast(activity.getString(R.string.set_success));
                }
            }
        };

        public Runnable failureAction = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailed();
                onRefresh();
                if (showToast) {
                    SettingsActivity activity = getActivity();
                    activity.toast(activity.getString(R.string.set_fail));
                }
            }
        };

        /**
         * Returns the enclosing activity; for the result callback classes, this is the activity
         * supplied through listener.activity.super().
         */
        final SettingsActivity getActivity() {
            return SettingsActivity.this;
        }
    }
}
