/*
 * Displays device settings held in DeviceKit.settings as row labels and changes them through
 * requests on one SettingProxy. Tapping a row opens a radio dialog filled by getTexts for a config
 * key; a per-setting listener class maps the chosen position to an id via getIds and sends it with
 * a save callback derived from SettingCallback. SettingCallback moves each result onto the UI
 * thread, calls afterCallAPI to pair the preCallAPI made before sending, lets the subclass update
 * DeviceKit.settings, then calls onRefresh, which rebuilds every label with idToText. Wi-Fi name,
 * password and factory reset disconnect the device after their request ends either way, and SD
 * status is fetched on creation and after a successful format.
 */
package com.quarero.app.dr.hisilicon_fckj.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.hisilicon_fckj.R;
import com.quarero.app.dr.hisilicon_fckj.device.DeviceKit;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.AllSettingsResponse;
import com.quarero.app.dr.hisilicon_fckj.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.kit.Toast;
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
     * The last toast shown by showToastOnUiThread, kept so the next message can cancel it first;
     * the static getToast and setToast read and write it.
     */
    private Toast toast;

    /**
     * Besides showing the current SSID, this label supplies the prefilled text of the SSID input
     * dialog through getWifiSsidView.
     */
    private TextView wifiSsidNow;
    private TextView videoResolution;
    private TextView videoCodec; //视频编码
    private TextView gSensor;
    private TextView recordLoop;
    private TextView moviePark;
    private TextView timeLapse;
    private TextView lapseInterval; //延时录像间隔
    private TextView lapseRecord; //延时录像
    private TextView timeWatermark; // 时间水印
    private TextView antiFlicker;
    private TextView screenOff;
    private TextView soundIndicator; // 提示音
    private TextView soundVolume; // 音量
    private TextView bootSound; // 开机声音
    private TextView speech; // 语音助手
    private TextView storageInfo;

    private TextView version;

    /**
     * One proxy per activity; the listener classes reach it through getSettingProxy, so every
     * setting request from this screen goes through this object.
     */
    private SettingProxy settingProxy = new SettingProxy();

    /**
     * Text for the storage row. It starts as a loading placeholder and keeps that text if
     * getSDStatus fails; otherwise refreshSdStatus replaces it with free/total sizes or a no-card
     * message. It is written on the callback thread and read by onRefresh on the UI thread.
     */
    private String storageText = "获取中";

    /**
     * Shows the start message and then sends the sync with showToast false, so only
     * SyncTimeCallback's own success or failure text appears and not the generic result toast as
     * well.
     */
    private void syncTime() {
        preCallAPI();
        showToastOnUiThread("开始校准时间");
        settingProxy.syncTime(new SyncTimeCallback(this, false));
    }

    /**
     * The show…Dialog methods below share this pattern: offer the texts for a config key,
     * preselect the entry equal to the row's current label, and pass a listener that maps the
     * confirmed position back to an id for the same key. With texts ["1 min", "3 min"] and label
     * "3 min", indexOf gives 1; a label that is not in the list gives -1. An empty list opens no
     * dialog.
     */
    private void showTimeLapseDialog() {
        List<String> texts = getTexts("timeLapse");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(timeLapse.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_lapse_time), texts, selectedIndex, new TimeLapseListener(this));
    }

    /**
     * The key "watermark" must be spelled the same here, in WatermarkListener and in onRefresh,
     * because all three look up the same entry.
     */
    private void showWatermarkDialog() {
        List<String> texts = getTexts("watermark");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(timeWatermark.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_time_watermark), texts, selectedIndex, new WatermarkListener(this));
    }

    private void showVideoCodecDialog() {
        List<String> texts = getTexts("video_codec");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(videoCodec.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video_codec), texts, selectedIndex, new VideoCodecListener(this));
    }

    /**
     * Preselection compares against the label that onRefresh rendered from videoRes, so after a
     * save the dialog highlights the newly stored choice.
     */
    private void showVideoResolutionDialog() {
        List<String> texts = getTexts("video_resolution");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(videoResolution.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution), texts, selectedIndex, new VideoResolutionListener(this));
    }

    /**
     * Logs an analytics event and opens the password input only after the user accepts the
     * reconnect notice. Whether setWifiPwd succeeds or fails, the device is disconnected.
     */
    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showReconnectNotice(new Runnable() {
            @Override
            public void run() {
                callShowPwdInputDialog(SettingsActivity.this, getString(R.string.setting_wifi_pwd_novatek),
                        getString(R.string.setting_input_new_pwd), new WifiInputListener() {
                            @Override
                            public void onConfirm(DialogInterface dialog, String input) {
                                dialog.dismiss();

                                // preCallAPI is paired with afterCallAPI in the callback;
                                // showToast false means no generic result toast, because both
                                // handlers here end by disconnecting.
                                preCallAPI();
                                getSettingProxy(SettingsActivity.this).setWifiPwd(input, new SettingCallback(false) {
                                    @Override
                                    public void handleSuccess() {
                                        afterCallAPI();
                                        // 密码修改成功后断开连接
                                        DeviceKit.disConnect();
                                    }

                                    @Override
                                    public void handleFailure() {
                                        afterCallAPI();
                                        // 密码设置失败也断开连接
                                        DeviceKit.disConnect();
                                    }
                                });
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * Same flow as the password change, except that the input is prefilled with the SSID currently
     * shown in wifiSsidNow; success and failure both end with DeviceKit.disConnect.
     */
    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        showReconnectNotice(new Runnable() {
            @Override
            public void run() {
                callShowWifiInputDialog(SettingsActivity.this,
                        getString(R.string.setting_wifi_ssid_novatek),
                        getWifiSsidView(SettingsActivity.this).getText().toString(),
                        getString(R.string.setting_wifi_ssid_hit),
                        new WifiInputListener() {
                            @Override
                            public void onConfirm(DialogInterface dialog, String input) {
                                dialog.dismiss();

                                preCallAPI();
                                getSettingProxy(SettingsActivity.this).setWifiSSID(input, new SettingCallback(false) {
                                    @Override
                                    public void handleSuccess() {
                                        afterCallAPI();
                                        // WIFI名称修改成功后断开连接
                                        DeviceKit.disConnect();
                                    }

                                    @Override
                                    public void handleFailure() {
                                        afterCallAPI();
                                        // WIFI名称设置失败也断开连接
                                        DeviceKit.disConnect();
                                    }
                                });
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    public void clickBack(View view) {
        finish();
    }

    /**
     * Ignores taps that TimaUtil.isQuickClick reports as too quick, then routes by row id. The
     * switch-device row returns with no action, and an id with no branch does nothing.
     */
    @Override
    public void onClick(View v) {
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.rl_switch_device) {
            return;
        }
        if (id == R.id.rl_sync_time) {
            syncTime();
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
        } else if (id == R.id.rl_lapse_record) {
            showLapseRecordDialog();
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
        } else if (id == R.id.rl_speech) {
            showSpeechDialog();
        } else if (id == R.id.rl_storage_info) {
            showStorageFormatDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        } else if (id == R.id.rl_screen_off) {
            showScreenOffDialog();
        }
    }

    /**
     * The layout is inflated and all label fields are assigned before super.onCreate runs;
     * onRefresh dereferences these fields, so they must exist before anything can call it.
     * refreshSdStatus only starts an asynchronous request, whose result reaches the screen later
     * through onRefresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.settings_activity_hisilicon_fckj);
        initViews();
        refreshSdStatus();
        super.onCreate(savedInstanceState);
    }

    /**
     * Registers the activity as click handler for every row that onClick branches on, including
     * the switch-device row, and caches the label views that onRefresh writes.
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
                findViewById(R.id.rl_lapse_record),
                findViewById(R.id.rl_screen_off),
                findViewById(R.id.rl_speech),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_sound_volume),
                findViewById(R.id.rl_boot_sound),
                findViewById(R.id.rl_storage_info),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset));

        wifiSsidNow = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        videoResolution = (TextView) findViewById(R.id.tv_video_Resolution);
        videoCodec = (TextView) findViewById(R.id.tv_video_codec);
        gSensor = (TextView) findViewById(R.id.tv_gsensor);
        recordLoop = (TextView) findViewById(R.id.tv_record_loop);
        moviePark = (TextView) findViewById(R.id.tv_movie_park);
        timeLapse = (TextView) findViewById(R.id.tv_time_lapse);
        lapseInterval = (TextView) findViewById(R.id.tv_lapse_interval);
        lapseRecord = (TextView) findViewById(R.id.tv_lapse_record);
        timeWatermark = (TextView) findViewById(R.id.tv_time_watermark);
        antiFlicker = (TextView) findViewById(R.id.tv_anti_flicker);
        screenOff = (TextView) findViewById(R.id.tv_screen_off);
        soundIndicator = (TextView) findViewById(R.id.tv_sound_indicator);
        soundVolume = (TextView) findViewById(R.id.tv_sound_volume);
        bootSound = (TextView) findViewById(R.id.tv_boot_sound);
        speech = (TextView) findViewById(R.id.tv_speech);
        storageInfo = (TextView) findViewById(R.id.tv_storage_info);
        version = (TextView) findViewById(R.id.tv_version);
    }

    /**
     * Rebuilds every label from DeviceKit.settings; SettingCallback calls it after each save
     * result and refreshSdStatus calls it after status arrives. It returns early while the
     * activity is finishing or when no settings are loaded yet, and the labels then stay as they
     * were.
     */
    @Override
    public void onRefresh() {
        if (isFinishing()) {
            return;
        }

        final AllSettingsResponse s = DeviceKit.settings;
        if (s == null) {
            return;
        }

        DynamicConfig actualConfig = s.dynamicConfig;
        if (actualConfig != null) {
            // The device's dynamic config is merged into defaultConfig before any label below is
            // converted.
            defaultConfig.mix(actualConfig);
        }

        updateWifiPwdVisibility();

        wifiSsidNow.setText(DeviceKit.wifiSSID);
        // idToText turns each stored id into display text for the same key the dialogs use. The
        // show…Dialog methods later match this text to preselect an entry, so both must use one
        // key.
        videoResolution.setText(idToText("video_resolution", DeviceKit.settings.videoRes));
        videoCodec.setText(idToText("video_codec", DeviceKit.settings.videoCodec));
        gSensor.setText(idToText("gsensor", DeviceKit.settings.gSensor));
        recordLoop.setText(idToText("looping_video", DeviceKit.settings.loopingVideo));
        moviePark.setText(idToText("movie_park", DeviceKit.settings.moviePark));
        timeLapse.setText(idToText("timeLapse", DeviceKit.settings.timeLapse));
        lapseInterval.setText(idToText("LapseInterval", DeviceKit.settings.lapseInterval));
        lapseRecord.setText(idToText("lapse_record", DeviceKit.settings.lapseRecord));
        timeWatermark.setText(idToText("watermark", DeviceKit.settings.watermark));
        antiFlicker.setText(idToText("antiFlicker", DeviceKit.settings.antiFlicker));
        screenOff.setText(idToText("screen_off", DeviceKit.settings.screenOff));
        soundIndicator.setText(idToText("sound_indicator", DeviceKit.settings.soundIndicator));
        soundVolume.setText(idToText("sound_volume", DeviceKit.settings.soundVolume));
        bootSound.setText(idToText("bootSound", DeviceKit.settings.bootSound));
        speech.setText(idToText("speech", DeviceKit.settings.speech));
        // This may still be the loading placeholder if refreshSdStatus has not finished.
        storageInfo.setText(storageText);
        version.setText(DeviceKit.fwVersion);

    }


    /**
     * GONE removes the password row from the layout instead of leaving blank space. The check runs
     * on every onRefresh, so a change in DeviceKit.disablePWD takes effect on the next refresh.
     */
    private void updateWifiPwdVisibility() {
        boolean disable = DeviceKit.disablePWD;
        findViewById(R.id.rl_wifi_pwd).setVisibility(disable ? View.GONE : View.VISIBLE);
    }

    private boolean isNormalTimeLapse() {
        return TextUtils.isEmpty(DeviceKit.settings.timeLapse)
                || DeviceKit.settings.timeLapse.contains("普通")
                || DeviceKit.settings.timeLapse.toLowerCase().contains("normal");
    }

    /**
     * setCancelable(false) blocks back and outside-touch dismissal, so only the buttons close the
     * notice. Cancel just closes it; OK closes it first and then runs the action, so the input
     * dialog opens after the notice is gone.
     */
    private void showReconnectNotice(final Runnable action) {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_wifi_reconnect_notice)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        action.run();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Because the work is posted with runOnUiThread, this can be called from callback threads. Any
     * stored toast is cancelled before a new one is created, stored and shown.
     */
    private void showToastOnUiThread(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getToast(SettingsActivity.this) != null) {
                    getToast(SettingsActivity.this).cancel();
                }
                setToast(SettingsActivity.this, Toast.makeText(SettingsActivity.this, str, Toast.LENGTH_SHORT));
                getToast(SettingsActivity.this).show();
            }
        });
    }

    /**
     * Static entry point that lets SyncTimeCallback reach the private toast helper.
     */
    public static void postToast(final SettingsActivity activity, final String str) {
        activity.showToastOnUiThread(str);
    }

    /**
     * Unlike most listeners, AntiFlickerListener passes only the chosen id string to its save
     * callback, not the list and position.
     */
    private void showAntiFlickerDialog() {
        List<String> texts = getTexts("antiFlicker");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(antiFlicker.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_anti_flicker), texts, selectedIndex, new AntiFlickerListener(this));
    }

    private void showBootSoundDialog() {
        List<String> texts = getTexts("bootSound");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(bootSound.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_boot_sound_hs), texts, selectedIndex, new BootSoundListener(this));
    }

    /**
     * Unlike the format dialogs, this confirmation stays open while the reset request runs and is
     * dismissed in the callback. Both outcomes then disconnect the device, and showToast false
     * suppresses the generic toast.
     */
    private void showFactoryResetDialog() {
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_reset_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        preCallAPI();
                        getSettingProxy(SettingsActivity.this).setFactoryReset(new SettingCallback(false) {
                            @Override
                            public void handleSuccess() {
                                dialog.dismiss();
                                //恢复出厂设置执行成功后断开连接
                                DeviceKit.disConnect();
                            }

                            @Override
                            public void handleFailure() {
                                dialog.dismiss();
                                //失败也断开连接
                                DeviceKit.disConnect();
                            }
                        });

                    }
                })
                .show();
    }

    /**
     * Dismisses the confirmation first, then formats with the no-argument SettingCallback, so the
     * generic success or failure toast appears. On success refreshSdStatus reads card status again
     * so the storage row updates.
     */
    private void showFormatDialog() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_format_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        getSettingProxy(SettingsActivity.this).setFormat(new SettingCallback() {
                            @Override
                            public void handleSuccess() {
                                refreshSdStatus();
                            }
                        });
                    }
                })
                .show();
    }


    private void showGSensorDialog() {
        List<String> texts = getTexts("gsensor");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(gSensor.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor), texts, selectedIndex, new GSensorListener(this));
    }

    /**
     * The capitalised key "LapseInterval" differs in style from the other keys; it must match
     * LapseIntervalListener and onRefresh character for character.
     */
    private void showLapseIntervalDialog() {
        List<String> texts = getTexts("LapseInterval");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(lapseInterval.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_lapse_interval), texts, selectedIndex, new LapseIntervalListener(this));
    }


    private void showLapseRecordDialog() {
        List<String> texts = getTexts("lapse_record");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(lapseRecord.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_lapse_record), texts, selectedIndex, new LapseRecordListener(this));
    }

    private void showMovieParkDialog() {
        List<String> texts = getTexts("movie_park");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(moviePark.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_movie_park), texts, selectedIndex, new MovieParkListener(this));
    }


    /**
     * The looping-video setting is shown in the recordLoop label, so that label supplies the
     * preselected text.
     */
    private void showLoopingVideoDialog() {
        List<String> texts = getTexts("looping_video");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(recordLoop.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video_loop), texts, selectedIndex, new LoopingVideoListener(this));
    }

    private void showScreenOffDialog() {
        List<String> texts = getTexts("screen_off");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(screenOff.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_screen_off), texts, selectedIndex, new ScreenOffListener(this));
    }

    private void showSoundIndicatorDialog() {
        List<String> texts = getTexts("sound_indicator");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(soundIndicator.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_indicator), texts, selectedIndex, new SoundIndicatorListener(this));
    }

    private void showSoundVolumeDialog() {
        List<String> texts = getTexts("sound_volume");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(soundVolume.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_volume), texts, selectedIndex, new SoundVolumeListener(this));
    }

    private void showSpeechDialog() {
        List<String> texts = getTexts("speech");
        if (texts.size() == 0) {
            return;
        }
        int selectedIndex = texts.indexOf(speech.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_speech), texts, selectedIndex, new SpeechListener(this));
    }

    /**
     * Sends the same setFormat request as showFormatDialog, but with showToast false and its own
     * failure message; on success the storage row is refreshed through refreshSdStatus.
     */
    private void showStorageFormatDialog() {
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg("校准存储空间将格式化，并清除所有录制数据")
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton("格式化", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        preCallAPI();
                        dialog.dismiss();
                        getSettingProxy(SettingsActivity.this).setFormat(new SettingCallback(false) {
                            @Override
                            public void handleSuccess() {
                                refreshSdStatus();
                            }

                            @Override
                            public void handleFailure() {
                                toast("格式化失败");
                            }
                        });
                    }
                })
                .show();
    }


    /**
     * Base of every save callback here. Being an inner class, it is created from other classes
     * with a qualified super call on a SettingsActivity. Whatever thread ApiCallback delivers on,
     * the result tasks run on the UI thread, and subclasses hook in through handleSuccess and
     * handleFailure.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * Read when a task runs, not when the callback is built, so the value set by the boolean
         * constructor applies. When true, set_success or set_fail is toasted after the refresh.
         */
        public boolean showToast = true;

        public SettingCallback() {
        }

        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }

        /**
         * Order matters: afterCallAPI closes the pairing with preCallAPI, handleSuccess updates
         * DeviceKit.settings, and only then does onRefresh redraw. Swapping the last two would
         * show the old value until the next refresh.
         */
        public Runnable onSuccessTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                handleSuccess();
                onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_success));
                }
            }
        };

        /**
         * Mirrors the success path. Unless a subclass's handleFailure changes something, onRefresh
         * redraws the labels from the values already in DeviceKit.settings.
         */
        public Runnable onFailureTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                handleFailure();
                onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_fail));
                }
            }
        };

        @Override
        public void onSuccess(DeviceResponse deviceResponse) {
            // runOnUiThread runs the task immediately when already on the UI thread and posts it
            // otherwise.
            runOnUiThread(onSuccessTask);
        }

        @Override
        public void onFailure(int errCode, String errorStr) {
            // errCode and errorStr are not used, so every failure takes the same path.
            runOnUiThread(onFailureTask);
        }

        public void handleSuccess() {
        }

        public void handleFailure() {
        }
    }

    /**
     * These static accessors let the package's listener and callback classes reach the private
     * fields and base-class dialog helpers.
     */
    public static Toast getToast(SettingsActivity activity) {
        return activity.toast;
    }

    public static Toast setToast(SettingsActivity activity, Toast toast) {
        activity.toast = toast;
        return toast;
    }

    public static TextView getWifiSsidView(SettingsActivity activity) {
        return activity.wifiSsidNow;
    }

    public static SettingProxy getSettingProxy(SettingsActivity activity) {
        return activity.settingProxy;
    }

    public static void callShowWifiInputDialog(SettingsActivity activity, String title, String content, String wifiHint, WifiInputListener listener) {
        activity.showWifiInputDialog(title, content, wifiHint, listener);
    }

    public static void callShowPwdInputDialog(SettingsActivity activity, String title, String hint, WifiInputListener listener) {
        activity.showPwdInputDialog(title, hint, listener);
    }

    /**
     * Requests SD status without preCallAPI. On success it stores the card status, builds the
     * storage text and posts onRefresh to the UI thread; on failure nothing changes, so the row
     * keeps its previous text.
     */
    private void refreshSdStatus() {
        settingProxy.getSDStatus(new ApiCallback<SDStatusResponse>() {
            @Override
            public void onSuccess(SDStatusResponse sdStatusResponse) {
                DeviceKit.sdcardStatus = sdStatusResponse.sdstatus;
                // Each reported figure is multiplied by 1,048,576 before formatting; a reported
                // "2048" becomes 2,147,483,648 before getFormatSize sees it.
                String freeSpace = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(sdStatusResponse.sdfreespace) * 1024 * 1024);
                String totalSpace = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(sdStatusResponse.sdtotalspace) * 1024 * 1024);
                // sdcardStatus is assigned just above, before isSDReady is consulted; when that
                // check fails, the sizes are discarded in favour of the no-card message.
                storageText = DeviceKit.isSDReady() ? freeSpace + "/" + totalSpace : "无存储卡或存储卡异常";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String errorStr) {
            }
        });
    }
}
