/*
 * Settings screen for a connected device: it binds rows and text views, fetches SD card status,
 * and renders cached values from DeviceKit.settings in onRefresh. Each row click opens a radio,
 * text-input or confirm dialog, and confirmed choices go through the shared SettingProxy, preceded
 * by preCallAPI. ResultCallback posts each outcome to the UI thread, calls afterCallAPI, runs the
 * subclass hook that updates DeviceKit.settings, then calls onRefresh so every row redraws from
 * the cache. Changing the Wi-Fi name or password and factory reset end by disconnecting from the
 * device.
 */
package com.quarero.app.dr.hisilicon.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.hisilicon.R;
import com.quarero.app.dr.hisilicon.device.DeviceKit;
import com.quarero.app.dr.hisilicon.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.SDStatusResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {
    private static final String TAG = "SettingsActivity";
    /**
     * One proxy per activity instance; listener and callback classes reach it through
     * getSettingProxy.
     */
    private SettingProxy settingProxy = new SettingProxy();
    private TextView wifiSsidText;
    private TextView videoResolutionText;
    private TextView videoCodecText;
    private TextView gSensorText;
    private TextView loopingVideoText;
    private TextView movieParkText;
    private TextView timeLapseText;
    private TextView lapseIntervalText;
    private TextView watermarkText;
    private TextView antiFlickerText;
    private TextView screenOffText;
    private TextView soundIndicatorText;
    private TextView soundVolumeText;
    private TextView bootSoundText;
    private TextView storageInfoText;
    private TextView versionText;
    /**
     * Placeholder storage text shown until loadSdStatus replaces it with free/total sizes or the
     * card-error text.
     */
    private String sdStatusText = "获取中";

    /**
     * Shows the reconnect notice first; only after the user confirms does it ask for the new
     * password and send it, and both outcomes call afterCallAPI and then DeviceKit.disConnect.
     */
    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showReconnectConfirm(new Runnable() {
            @Override
            public void run() {
                // The password dialog starts empty apart from its hint, unlike the SSID dialog,
                // which is prefilled with the current name.
                showPwdInput(SettingsActivity.this, getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd),
                        new WifiInputListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(DialogInterface dialog, String pwd) {
                                dialog.dismiss();
                                preCallAPI();
                                // ResultCallback(false) suppresses the success and failure toasts;
                                // either outcome ends with DeviceKit.disConnect.
                                getSettingProxy(SettingsActivity.this).setWifiPwd(pwd, new ResultCallback(false) {
                                    @Override
                                    public void onFailed() {
                                        afterCallAPI();
                                        DeviceKit.disConnect();
                                    }

                                    @Override
                                    public void onSucceeded() {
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
     * Same flow as the password dialog but for the network name, prefilled with the SSID currently
     * shown in wifiSsidText.
     */
    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        showReconnectConfirm(new Runnable() {
            @Override
            public void run() {
                showWifiInput(SettingsActivity.this, getString(R.string.setting_wifi_ssid_novatek), wifiSsidText.getText().toString(),
                        getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(DialogInterface dialog, String wifiSsid) {
                                dialog.dismiss();
                                preCallAPI();
                                getSettingProxy(SettingsActivity.this).setWifiSSID(wifiSsid, new ResultCallback(false) {
                                    @Override
                                    public void onFailed() {
                                        afterCallAPI();
                                        DeviceKit.disConnect();
                                    }

                                    @Override
                                    public void onSucceeded() {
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
     * Treats the time-lapse mode as normal when the cached value is null or empty, contains "普通",
     * or contains "normal" ignoring case; TextUtils.isEmpty covers null before the string calls,
     * and for example "Normal" lowercases to "normal" and returns true.
     */
    private boolean isNormalTimeLapse() {
        return TextUtils.isEmpty(DeviceKit.settings.timeLapse) || DeviceKit.settings.timeLapse.contains("普通") || DeviceKit.settings.timeLapse.toLowerCase().contains("normal");
    }

    /**
     * Hides the Wi-Fi password row when DeviceKit.disablePWD is set and the lapse-interval row
     * while time-lapse is normal, so it has to run after any change to the cached timeLapse value.
     */
    private void refreshItemVisibility() {
        findViewById(R.id.rl_wifi_pwd).setVisibility(DeviceKit.disablePWD ? View.GONE : View.VISIBLE);
        findViewById(R.id.rl_lapse_interval).setVisibility(isNormalTimeLapse() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Drops clicks that TimaUtil.isQuickClick flags, before any dialog or request starts.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int id = view.getId();
        // The switch-device row is registered for clicks in initViews but does nothing here.
        if (id == R.id.rl_switch_device) {
            return;
        }
        if (id == R.id.rl_sync_time) { // 同步时间
            this.syncTime();
        } else if (id == R.id.rl_wifi_ssid) {
            showWifiSsidDialog();
        } else if (id == R.id.rl_wifi_pwd) {
            showWifiPwdDialog();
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
        } else if (id == R.id.rl_time_lapse) {
            showTimeLapseDialog();
        } else if (id == R.id.rl_lapse_interval) {
            showLapseIntervalDialog();
        } else if (id == R.id.rl_time_watermark) {
            showWatermarkDialog();
        } else if (id == R.id.rl_anti_flicker) {
            showAntiFlickerDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_sound_volume) {
            showSoundVolumeDialog();
        } else if (id == R.id.rl_boot_sound) {
            showBootSoundDialog();
        } else if (id == R.id.rl_storage_info) {
            // The storage row and the format row both lead to a format request, through different
            // confirm dialogs.
            confirmStorageFormat();
        } else if (id == R.id.rl_format) {
            confirmFormat();
        } else if (id == R.id.rl_factory_reset) {
            confirmFactoryReset();
        } else if (id == R.id.rl_screen_off) {
            showScreenOffDialog();
        }
    }

    /**
     * Asks for confirmation, then requests a factory reset; the confirm dialog stays open until
     * the device answers, and either outcome dismisses it and disconnects.
     */
    private void confirmFactoryReset() {
        // Each of these actions logs an analytics event tagged with DRApplication.code() before
        // its dialog appears.
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_reset_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        preCallAPI();
                        getSettingProxy(SettingsActivity.this).setFactoryReset(new ResultCallback(false) {
                            @Override
                            public void onFailed() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }

                            @Override
                            public void onSucceeded() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }
                        });

                    }
                }).show();
    }

    /**
     * Time sync uses the default ResultCallback, so the result is toasted and the rows refresh; no
     * cached setting changes.
     */
    private void syncTime() {
        preCallAPI();
        settingProxy.syncTime(new ResultCallback());
    }

    /**
     * After confirmation the SD card is formatted; success reloads SD status so the storage row
     * shows fresh sizes.
     */
    private void confirmFormat() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_format_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        // The default callback is toast-enabled, so success and failure both show
                        // a toast here besides the reload.
                        getSettingProxy(SettingsActivity.this).setFormat(new ResultCallback() {
                            @Override
                            public void onSucceeded() {
                                reloadSdStatus(SettingsActivity.this);
                            }
                        });
                    }
                }).show();
    }

    /**
     * Same format request reached from the storage row, with its own message and button text;
     * toasts are off, failure shows a dedicated toast and success reloads SD status.
     */
    private void confirmStorageFormat() {
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg("校准存储空间将格式化，并清除所有录制数据")
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton("格式化", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        preCallAPI();
                        dialog.dismiss();
                        getSettingProxy(SettingsActivity.this).setFormat(new ResultCallback(false) {
                            @Override
                            public void onFailed() {
                                toast("格式化失败");
                            }

                            @Override
                            public void onSucceeded() {
                                // The reload posts its own onRefresh, after the one the success
                                // runnable already ran.
                                reloadSdStatus(SettingsActivity.this);
                            }
                        });
                    }
                }).show();
    }

    public void clickBack(View view) {
        finish();
    }

    /**
     * Views are bound before loadSdStatus, whose success path calls onRefresh and writes to the
     * text fields; super.onCreate runs last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.settings_activity_hisilicon);
        initViews();
        loadSdStatus();
        super.onCreate(savedInstanceState);
    }

    /**
     * Redraws every row from DeviceKit.settings; it runs after each API result and after the SD
     * status load, so callbacks only have to update the cache.
     */
    @Override
    public void onRefresh() {
        // Skips work once the activity is finishing, since a response can still post here through
        // runOnUiThread.
        if (isFinishing()) {
            return;
        }
        AllSettingsResponse settings = DeviceKit.settings;
        if (settings == null) {
            return;
        }
        // Device-supplied options are merged into defaultConfig before the idToText lookups below,
        // which turn each cached id into the text set on its row.
        if (settings.dynamicConfig != null) {
            defaultConfig.mix(settings.dynamicConfig);
        }
        refreshItemVisibility();
        // The SSID row reads DeviceKit.wifiSSID rather than the settings object.
        wifiSsidText.setText(DeviceKit.wifiSSID);
        videoResolutionText.setText(idToText("video_resolution", DeviceKit.settings.videoRes));
        videoCodecText.setText(idToText("video_codec", DeviceKit.settings.videoCodec));
        gSensorText.setText(idToText("gsensor", DeviceKit.settings.gSensor));
        loopingVideoText.setText(idToText("looping_video", DeviceKit.settings.loopingVideo));
        movieParkText.setText(idToText("movie_park", DeviceKit.settings.moviePark));
        timeLapseText.setText(idToText("timeLapse", DeviceKit.settings.timeLapse));
        lapseIntervalText.setText(idToText("LapseInterval", DeviceKit.settings.lapseInterval));
        watermarkText.setText(idToText("watermark", DeviceKit.settings.watermark));
        antiFlickerText.setText(idToText("antiFlicker", DeviceKit.settings.antiFlicker));
        screenOffText.setText(idToText("screen_off", DeviceKit.settings.screenOff));
        soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.settings.soundIndicator));
        soundVolumeText.setText(idToText("sound_volume", DeviceKit.settings.soundVolume));
        bootSoundText.setText(idToText("bootSound", DeviceKit.settings.bootSound));
        // sdStatusText is kept in a field so a refresh from any callback reprints the last storage
        // reading.
        storageInfoText.setText(sdStatusText);
        versionText.setText(DeviceKit.fwVersion);
    }

    /**
     * Shows a non-cancelable notice, so only its buttons can close it; OK dismisses it and then
     * runs action.
     */
    private void showReconnectConfirm(final Runnable action) {
        Dialog dialog = new TimaMsgDialog.Builder(this).setMsg(R.string.setting_wifi_reconnect_notice)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // action starts only after the notice is dismissed, so the input dialog
                        // never opens on top of it.
                        action.run();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Every clickable row, including the switch-device row, is routed to onClick; the text view
     * fields must be assigned here before onRefresh can run.
     */
    private void initViews() {
        setClickListener(findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_video_codec),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_movie_park),
                findViewById(R.id.rl_time_lapse),
                findViewById(R.id.rl_lapse_interval),
                findViewById(R.id.rl_time_watermark),
                findViewById(R.id.rl_anti_flicker),
                findViewById(R.id.rl_screen_off),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_sound_volume),
                findViewById(R.id.rl_boot_sound),
                findViewById(R.id.rl_storage_info),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset));
        wifiSsidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        videoResolutionText = (TextView) findViewById(R.id.tv_video_Resolution);
        videoCodecText = (TextView) findViewById(R.id.tv_video_codec);
        gSensorText = (TextView) findViewById(R.id.tv_gsensor);
        loopingVideoText = (TextView) findViewById(R.id.tv_record_loop);
        movieParkText = (TextView) findViewById(R.id.tv_movie_park);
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

    /**
     * Queries SD card status, stores sdstatus in DeviceKit.sdcardStatus and builds free/total
     * text, then posts onRefresh to the UI thread to display it.
     */
    private void loadSdStatus() {
        settingProxy.getSDStatus(new ApiCallback<SDStatusResponse>() {
            @Override
            public void onSuccess(SDStatusResponse response) {
                DeviceKit.sdcardStatus = response.sdstatus;
                // Free space comes first, total second; both are parsed with safeParseDouble and
                // multiplied by 1024*1024 before formatting, so for example "512" becomes
                // 536870912.0.
                String value = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(response.sdfreespace) * 1024 * 1024) + "/" + StorageUtil.getFormatSize(StorageUtil.safeParseDouble(response.sdtotalspace) * 1024 * 1024);
                // The sizes are shown only when DeviceKit.isSDReady is true; otherwise the
                // card-error text replaces them.
                sdStatusText = DeviceKit.isSDReady() ? value : "无存储卡或存储卡异常";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                    }
                });
            }

            // A failed query leaves sdStatusText and the views unchanged.
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Lists the display texts for video_resolution and preselects the one matching the row's
     * current text; with no texts no dialog opens, and a text not in the list gives index -1.
     */
    private void showVideoResolutionDialog() {
        List<String> texts = getTexts("video_resolution");
        if (texts.size() == 0)
            return;
        // indexOf compares against the text on screen, so it relies on onRefresh having drawn the
        // row from the same text list.
        int idx = texts.indexOf(videoResolutionText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution), texts, idx, new VideoResolutionListener(this));
    }

    private void showVideoCodecDialog() {
        List<String> texts = getTexts("video_codec");
        if (texts.size() == 0)
            return;
        int idx = texts.indexOf(videoCodecText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video_codec), texts, idx, new VideoCodecListener(this));
    }

    /**
     * "gsensor" here must match the key GSensorListener passes to getIds, since the dialog index
     * selects an id from that list.
     */
    private void showGSensorDialog() {
        List<String> texts = getTexts("gsensor");
        if (texts.size() == 0)
            return;
        int idx = texts.indexOf(gSensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor), texts, idx, new GSensorListener(this));
    }

    private void showLoopingVideoDialog() {
        List<String> texts = getTexts("looping_video");
        if (texts.size() == 0)
            return;
        int idx = texts.indexOf(loopingVideoText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video_loop), texts, idx, new LoopingVideoListener(this));
    }

    private void showMovieParkDialog() {
        List<String> texts = getTexts("movie_park");
        if (texts.size() == 0)
            return;
        int idx = texts.indexOf(movieParkText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_movie_park), texts, idx, new MoviePark(this));
    }

    private void showTimeLapseDialog() {
        List<String> texts = getTexts("timeLapse");
        if (texts.size() == 0)
            return;
        int idx = texts.indexOf(timeLapseText.getText().toString());
        // After a time-lapse change, TimeLapseCallback and onRefresh decide whether the
        // lapse-interval row stays visible.
        showRadioGroupDialog(getString(R.string.setting_lapse_time), texts, idx, new TimeLapseListener(this));
    }

    private void showLapseIntervalDialog() {
        List<String> texts = getTexts("LapseInterval");
        if (texts.size() == 0)
            return;
        // This dialog is reachable only while its row is visible, that is while isNormalTimeLapse
        // is false.
        int idx = texts.indexOf(lapseIntervalText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_lapse_interval), texts, idx, new LapseIntervalListener(this));
    }

    private void showWatermarkDialog() {
        List<String> texts = getTexts("watermark");
        if (texts.size() == 0)
            return;
        int idx = texts.indexOf(watermarkText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_time_watermark), texts, idx, new WatermarkListener(this));
    }

    private void showAntiFlickerDialog() {
        List<String> texts = getTexts("antiFlicker");
        if (texts.size() == 0)
            return;
        // For anti-flicker, the listener reads the id from the list once and the callback stores
        // that same string.
        int idx = texts.indexOf(antiFlickerText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_anti_flicker), texts, idx, new AntiFlickerListener(this));
    }

    private void showScreenOffDialog() {
        List<String> texts = getTexts("screen_off");
        if (texts.size() == 0)
            return;
        int idx = texts.indexOf(screenOffText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_screen_off), texts, idx, new ScreenOffListener(this));
    }

    private void showSoundIndicatorDialog() {
        List<String> texts = getTexts("sound_indicator");
        if (texts.size() == 0)
            return;
        int idx = texts.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_indicator), texts, idx, new SoundIndicatorListener(this));
    }

    private void showSoundVolumeDialog() {
        List<String> texts = getTexts("sound_volume");
        if (texts.size() == 0)
            return;
        int idx = texts.indexOf(soundVolumeText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_volume), texts, idx, new SoundVolumeListener(this));
    }

    private void showBootSoundDialog() {
        List<String> texts = getTexts("bootSound");
        if (texts.size() == 0)
            return;
        int idx = texts.indexOf(bootSoundText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_boot_sound_hs), texts, idx, new BootSoundListener(this));
    }

    /**
     * These static helpers let the separate listener and callback classes reach private state and
     * methods of a given activity.
     */
    public static TextView getWifiSsidText(SettingsActivity activity) {
        return activity.wifiSsidText;
    }

    public static SettingProxy getSettingProxy(SettingsActivity activity) {
        return activity.settingProxy;
    }

    public static void showWifiInput(SettingsActivity activity, String title, String text, String hint, WifiInputListener wifiInputListener) {
        activity.showWifiInputDialog(title, text, hint, wifiInputListener);
    }

    public static void showPwdInput(SettingsActivity activity, String title, String hint,
                                    WifiInputListener wifiInputListener) {
        activity.showPwdInputDialog(title, hint, wifiInputListener);
    }

    /**
     * Repeats the full SD status query; both format callbacks use it after a successful format.
     */
    public static void reloadSdStatus(SettingsActivity activity) {
        activity.loadSdStatus();
    }

    /**
     * Assigns the text and returns it; it does not touch the view, so onRefresh must run for it to
     * show.
     */
    public static String setSdStatusText(SettingsActivity settingsActivity, String text) {
        return settingsActivity.sdStatusText = text;
    }


    /**
     * API 调用返回指令结果监听器
     */
    public class ResultCallback extends ApiCallback<DeviceResponse> {
        /**
         * When true, the runnables toast a success or failure message; the no-argument constructor
         * keeps it on.
         */
        public boolean toastEnabled = true;

        public ResultCallback() {
        }

        public ResultCallback(boolean toastEnabled) {
            this.toastEnabled = toastEnabled;
        }

        /**
         * The response content is not read; success or failure only choose which runnable is
         * posted to the UI thread.
         */
        @Override
        public void onSuccess(DeviceResponse response) {
            // runOnUiThread is needed because the runnables touch views and dialogs.
            runOnUiThread(successRunnable);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            runOnUiThread(failureRunnable);
        }

        /**
         * Subclass hooks, empty by default; they run on the UI thread after afterCallAPI and
         * before onRefresh, which is where cached settings should be updated.
         */
        public void onSucceeded() {
        }

        public void onFailed() {
        }

        /**
         * Order matters: afterCallAPI pairs with the preCallAPI issued before the request,
         * onSucceeded updates DeviceKit.settings, onRefresh then redraws from it, and the toast
         * comes last.
         */
        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSucceeded();
                onRefresh();
                if (toastEnabled) {
                    getOuterActivity().toast(getOuterActivity().getString(R.string.set_success));
                }
            }
        };
        /**
         * Same order on failure; onFailed hooks may dismiss dialogs or disconnect before the
         * refresh.
         */
        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailed();
                onRefresh();
                if (toastEnabled) {
                    getOuterActivity().toast(getOuterActivity().getString(R.string.set_fail));
                }
            }
        };

        /**
         * Gives the runnables the enclosing activity, which for subclasses built with
         * listener.activity.super() is that listener's activity.
         */
        final SettingsActivity getOuterActivity() {
            return SettingsActivity.this;
        }
    }
}
