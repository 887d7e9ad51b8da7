/*
 * Shows the device settings held in DeviceKit and lets the user change them. A row click goes
 * through onClick to a dialog, and a confirm calls preCallAPI and then a SettingProxy method with
 * a SettingCallback, built here or by a per-setting listener. The callback moves to the UI thread,
 * calls afterCallAPI, runs its onApplied or onFailed hook, then calls onRefresh, which rereads
 * DeviceKit and rewrites every label. SD space is loaded at creation and after each format; the
 * text is kept in spaceText and the total is saved in SharedPreferences. Wi-Fi name, password and
 * factory reset changes end in a prompt whose OK drops the connection.
 */
package com.quarero.app.dr.novatek_jxw_4g.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.device.DeviceKit;
import com.quarero.app.dr.novatek_jxw_4g.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.SDSpaceResponse;
import com.quarero.lib.dr.res.setting.config.DefaultConfig;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

/**
 * page：设置页面
 *
 */

public class SettingsActivity extends SettingsBaseActivity {
    private static final String TAG = "SettingsActivity";
    /**
     * The labels below are filled by onRefresh, and the show*Dialog methods read several of them
     * back to preselect the current entry.
     */
    private TextView ssidText;      //wifi名字
    private TextView videoResText;  //视频分辨率
    private TextView loopTimeText;  //循环录像时间
    private TextView languageText;  //语言
    private TextView gSensorText;   //震动传感器
    private TextView parkingGuardText;  //停车守卫
    private TextView parkingMonitorText;    //停车监控
    private TextView speakerVolumeText; //蜂鸣器音量
    private TextView soundIndicatorText; //提示音
    private TextView autoPowerOffText;  //自动关机
    private TextView storageInfoText;   //存储空间
    private TextView versionText;   //设备固件版本
    /**
     * Private store for the last saved SD total under total_space; assigned in onCreate before
     * loadSdSpace runs.
     */
    private SharedPreferences prefs;
    /**
     * Created with the activity; listener classes in other files reach it through getProxyOf.
     */
    private SettingProxy settingProxy = new SettingProxy();
    /**
     * Text for the storage label; it keeps this initial value until the first SD space reply sets
     * it.
     */
    private String spaceText = "获取中";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout, prefs and views are set up before loadSdSpace starts, since its reply uses
        // prefs and refreshes the views.
        setContentView(R.layout.settings_activity_novatek_jxw_4g);
        prefs = getSharedPreferences("sd_space_com.quarero.app.dr.novatek_jxw_4g", MODE_PRIVATE);
        bindViews();
        loadSdSpace(false);
        super.onCreate(savedInstanceState);

        // When DrHelper reports a multi-camera device, defaultConfig is reassigned after
        // super.onCreate from the file settings_ plus the app ID plus _dual_cam.json. onRefresh
        // later mixes device-sent config into whichever config is loaded.
        if (DrHelper.get().isMultiCam()) {
            //多摄设备更换为双摄默认配置
            defaultConfig = DefaultConfig.load(this, "settings_" + DrHelper.get().appID() + "_dual_cam.json");
        }
    }

    /**
     * 绑定了视图id
     */
    private void bindViews() {
        //设置监听对象是此类
        setClickListener(findViewById(R.id.rl_wifi_ssid), findViewById(R.id.rl_sync_time), findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution), findViewById(R.id.rl_record_loop), findViewById(R.id.rl_language),
                findViewById(R.id.rl_gsensor), findViewById(R.id.rl_parking_guard), findViewById(R.id.rl_parking_monitor),
                findViewById(R.id.rl_speaker_volume), findViewById(R.id.rl_sound_indicator), findViewById(R.id.rl_auto_poweroff),
                findViewById(R.id.rl_storage_info), findViewById(R.id.rl_format), findViewById(R.id.rl_factory_reset));
        ssidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        videoResText = (TextView) findViewById(R.id.tv_video_Resolution);
        loopTimeText = (TextView) findViewById(R.id.tv_record_loop);
        languageText = (TextView) findViewById(R.id.tv_language);
        gSensorText = (TextView) findViewById(R.id.tv_gsensor);
        parkingGuardText = (TextView) findViewById(R.id.tv_parking_guard);
        parkingMonitorText = (TextView) findViewById(R.id.tv_parking_monitor);
        speakerVolumeText = (TextView) findViewById(R.id.tv_speaker_volume);
        soundIndicatorText = (TextView) findViewById(R.id.tv_sound_indicator);
        autoPowerOffText = (TextView) findViewById(R.id.tv_auto_poweroff);
        storageInfoText = (TextView) findViewById(R.id.tv_storage_info);
        versionText = (TextView) findViewById(R.id.tv_version);
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 保存存储空间
     */
    private void saveTotalSpace(String total) {
        // apply() writes to disk in the background but updates the in-memory value at once, so
        // readTotalSpace, called right after in loadSdSpace, sees the new total.
        prefs.edit().putString("total_space", total).apply();
    }

    /**
     * 显示重新连接提示对话框
     */
    private void showResetDialog(boolean cancelable) {
        // cancelable only selects the message: the reset wording for factory reset (true), or the
        // Wi-Fi wording after a name or password change (false). The dialog itself is made
        // non-cancelable below and sets only an OK button.
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(this)
                 .setMsg(cancelable ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                 .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         dialog.dismiss();
                         // preCallAPI is balanced by afterCallAPI in both branches of the
                         // reconnect callback.
                         preCallAPI();
                         // Success and failure do the same thing, disconnecting through DeviceKit,
                         // so the connection is dropped whatever the device replies.
                         settingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                             @Override
                             public void onSuccess(DeviceResponse data) {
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
                 });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);//背景点击无效
        dialog.show();
    }

    /**
     * 加载sd卡空间
     * @param update 是否更新
     */
    private void loadSdSpace(final boolean update) {
        // update is true only from the two format paths, where the reported space is saved as the
        // new total. From onCreate it is false, so the stored total, or its default, is used.
        settingProxy.getSDSpace(new ApiCallback<SDSpaceResponse>() {
            @Override
            public void onSuccess(SDSpaceResponse sdSpaceResponse) {
                // The reply's space string is parsed to a number and turned into a size string for
                // display.
                String space = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(sdSpaceResponse.space));
                if (update) {
                    saveTotalSpace(space);
                }
                String readTotalSpace =  readTotalSpace();
                // Without a ready card the label shows the no-card message and the numbers are not
                // displayed, though a requested save above has already happened.
                if (!DeviceKit.isSDReady()) {
                    spaceText = "无存储卡或存储卡异常";
                } else {
                    // Shows current space over saved total; right after a format both parts come
                    // from the same reply, so they are equal.
                    spaceText = space + "/" + readTotalSpace;
                }
                // onRefresh writes to views, so it goes through runOnUiThread, and it is skipped
                // if the activity is finishing by then.
                SettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!SettingsActivity.this.isFinishing())
                        onRefresh();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * 供设置监听器访问设置代理
     */
    public static SettingProxy getProxyOf(SettingsActivity activity) {
        // Static accessor so the listener classes, which sit in their own files, can use the
        // private proxy.
        return activity.settingProxy;
    }

    /**
     * 读取内存空间
     */
    private String readTotalSpace() {
        // Returns the default text while nothing has been stored under total_space.
        return prefs.getString("total_space", "未知");
    }


    /**
     * 自动关机 对话框
     */
    private void showAutoPowerOffDialog() {
        // The dialog lists display texts for auto_poweroff. AutoPowerOffListener later looks up
        // the ids under the same key and indexes them by the checked position.
        final List<String> autoPowerOffIds = getTexts("auto_poweroff");//自动关闭
        // With no texts there is nothing to choose, so no dialog opens.
        if (autoPowerOffIds.size() == 0) {
            return;
        }
        // The current label preselects its entry: if it shows the third text, index is 2; if it
        // matches none, indexOf gives -1.
        int index = autoPowerOffIds.indexOf(autoPowerOffText.getText().toString());
        showRadioGroupDialog(getString(R.string.auto_poweroff), autoPowerOffIds, index, new AutoPowerOffListener(this));
    }

    /**
     *恢复出厂设置 对话框
     */
    private void showFactoryResetDialog() {
        // Reports a click_factory_reset event with the app code before the confirmation appears,
        // so the event is recorded even if the user cancels.
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(this)
                                                .setMsg(R.string.setting_reset_message)
                                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        preCallAPI();
                                                        // Toasts are off here. Success shows the reset
                                                        // prompt with the factory-reset message, while
                                                        // failure only refreshes the labels.
                                                        settingProxy.setFactoryReset(new SettingCallback(false) {
                                                            @Override
                                                            public void onApplied() {
                                                                showResetDialog(true);
                                                            }
                                                        });
                                                        dialog.dismiss();
                                                    }
                                                });
        builder.create().show();
    }

    /**
     *去格式化 对话框
     */
    private void showFormatDialog() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(this)
                                                .setMsg(R.string.setting_format_message)
                                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        preCallAPI();
                                                        // The default callback keeps both toasts; on success
                                                        // loadSdSpace(true) saves the post-format space as
                                                        // the new total.
                                                        settingProxy.setFormat(new SettingCallback() {
                                                            @Override
                                                            public void onApplied() {
                                                                loadSdSpace(true);
                                                            }
                                                        });
                                                    }
                                                });
        builder.create().show();
    }

    /**
     *显示震动传感器 对话框
     */
    private void showGSensorDialog() {
        final List<String> gsensorIds = getTexts("vibration_sensor");//震动传感器
        if (gsensorIds.size() == 0) {
            return;
        }
        // Same pattern as auto power-off, with the vibration_sensor key and GSensorListener.
        int index = gsensorIds.indexOf(gSensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.vibration_sensor), gsensorIds, index, new GSensorListener(this));
    }

    /**
     *显示语言设置 对话框
     */
    private void showLanguageDialog() {
        final List<String> languageIds = getTexts("language_setting");//语言设置
        if (languageIds.size() == 0) {
            return;
        }
        // Language texts and ids share the language_setting key, so positions line up between this
        // dialog and LanguageListener.
        int index = languageIds.indexOf(languageText.getText().toString());
        showRadioGroupDialog(getString(R.string.language_setting), languageIds, index, new LanguageListener(this));
    }

    /**
     *显示停车守卫 对话框
     */
    private void showParkingGuardDialog() {
        List<String> guardIds = getTexts("parking_guard");//停车守卫
        LogUtils.d("停车守卫:设置项个数=" + guardIds.size());
        if (guardIds.size() == 0) {
            return;
        }
        // Preselection follows the label text, so a label that maps to no text leaves index at -1.
        int index = guardIds.indexOf(parkingGuardText.getText().toString());
        showRadioGroupDialog(getString(R.string.parking_guard), guardIds, index, new ParkingGuardListener(this));
    }

    /**
     *显示停车监控 对话框
     */
    private void showParkingMonitorDialog() {
        List<String> monitorIds = getTexts("parking_monitor");//停车监控
        if (monitorIds.size() == 0) {
            return;
        }
        // ParkingMonitorListener reads ids under parking_monitor, the key used for these texts.
        int index = monitorIds.indexOf(parkingMonitorText.getText().toString());
        showRadioGroupDialog(getString(R.string.parking_monitor), monitorIds, index, new ParkingMonitorListener(this));
    }

    /**
     *显示循环录像时间 对话框
     */
    private void showVideoTimeDialog() {
        List<String> videoTimes = getTexts("video_time");//视频时间
        if (videoTimes.size() == 0) {
            return;
        }
        // The loop time label picks the starting entry; LoopingVideoListener resolves the id under
        // video_time.
        int index = videoTimes.indexOf(loopTimeText.getText().toString());
        showRadioGroupDialog(getString(R.string.video_time), videoTimes, index, new LoopingVideoListener(this));
    }

    /**
     *显示提示音 对话框
     */
    private void showSoundIndicatorDialog() {
        final List<String> soundIndicatorIds = getTexts("record_sound");
        if (soundIndicatorIds.size() == 0) {
            return;
        }
        // Sound indicator entries use the record_sound key, both in this dialog and in onRefresh.
        int index = soundIndicatorIds.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(getString(R.string.record_sound), soundIndicatorIds, index, new SoundIndicatorListener(this));
    }

    /**
     *显示蜂鸣器音量  对话框
     */
    private void showSpeakerVolumeDialog() {
        final List<String> speakerVolumeIds = getTexts("speaker_volume");
        if (speakerVolumeIds.size() == 0) {
            return;
        }
        // Speaker volume follows the same text, index and listener flow under speaker_volume.
        int index = speakerVolumeIds.indexOf(speakerVolumeText.getText().toString());
        showRadioGroupDialog(getString(R.string.speaker_volume), speakerVolumeIds, index, new SpeakerVolumeListener(this));
    }

    /**
     *显示存储空间设置 对话框
     */
    private void showStorageDialog() {
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(this)
                 .setMsg("校准存储空间将格式化，并清除所有录制数据")
                 .setNegativeButton(R.string.dialog_cancel, null)
                 .setPositiveButton("格式化", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         // preCallAPI runs before the dialog closes and the format starts;
                         // afterCallAPI follows from the callback.
                         preCallAPI();
                         dialog.dismiss();
                         // Toasts are off except for its own failure toast. Success reloads SD
                         // space with update true, as the format row does.
                         settingProxy.setFormat(new SettingCallback(false) {
                             @Override
                             public void onFailed() {
                                 toast("格式化失败");
                             }

                             @Override
                             public void onApplied() {
                                 loadSdSpace(true);
                             }
                         });
                     }
                 });
        builder.show();
    }

    /**
     * 同步时间
     */
    private void syncTime() {
        preCallAPI();
        // A bare SettingCallback has empty hooks, so completion only calls afterCallAPI, refreshes
        // and toasts the result.
        settingProxy.syncTime(new SettingCallback());
    }

    /**
     * 视频分辨率 对话框
     */
    private void showVideoResDialog() {
        final List<String> videoResIds = getTexts("movie_size");//视频分辨率
        if (videoResIds.size() == 0) {
            return;
        }
        // Video resolution uses the movie_size key, matching VideoResListener and the label
        // mapping in onRefresh.
        int index = videoResIds.indexOf(videoResText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video), videoResIds, index, new VideoResListener(this));
    }

    /**
     * wifi密码 对话框
     */
    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd), new WifiInputListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, String value) {

                dialog.dismiss();
                preCallAPI();
                // On success the Wi-Fi form of the reset prompt appears, and its OK disconnects;
                // failure gives only the default toast.
                settingProxy.setWifiPwd(value, new SettingCallback() {
                    @Override
                    public void onApplied() {
                        showResetDialog(false);
                    }
                });
            }
        });
    }

    /**
     * wifi名称 对话框
     */
    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        // The current SSID label text is passed to the input dialog along with the title and hint.
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek), ssidText.getText().toString(),
                getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String value) {
                        dialog.dismiss();
                        preCallAPI();
                        // Same ending as the password change: success leads to the reconnect
                        // prompt.
                        settingProxy.setWifiSSID(value, new SettingCallback() {
                            @Override
                            public void onApplied() {
                                showResetDialog(false);
                            }
                        });
                    }
                });
    }


    /**
     * 设置界面按钮点击监听事件
     */
    @Override
    public void onClick(View v) {
        // A click that TimaUtil flags as too quick is dropped before any dialog opens or request
        // is sent.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        // Rows are matched by view id; ids not listed do nothing.
        int id = v.getId();
        if (id == R.id.rl_sync_time) {//同步时间 按钮
            syncTime();
        } else if (id == R.id.rl_wifi_ssid) {//wifi名称 按钮
            showWifiSsidDialog();
        } else if (id == R.id.rl_wifi_pwd) {//wifi密码 按钮
            showWifiPwdDialog();
        } else if (id == R.id.rl_video_Resolution) {//视频分辨率 按钮
            showVideoResDialog();
        } else if (id == R.id.rl_record_loop) {//循环录像 按钮
            showVideoTimeDialog();
        } else if (id == R.id.rl_language) {//语言设置 按钮
            showLanguageDialog();
        } else if (id == R.id.rl_gsensor) {//震动传感器 按钮
            showGSensorDialog();
        } else if (id == R.id.rl_parking_guard) {//停车守卫 按钮
            showParkingGuardDialog();
        } else if (id == R.id.rl_parking_monitor) {//停车监控 按钮
            showParkingMonitorDialog();
        } else if (id == R.id.rl_speaker_volume) {//蜂鸣器音量 按钮
            showSpeakerVolumeDialog();
        } else if (id == R.id.rl_sound_indicator) {//提示音 按钮
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_auto_poweroff) {//自动关机 按钮
            showAutoPowerOffDialog();
        } else if (id == R.id.rl_storage_info) {//存储空间 按钮
            showStorageDialog();
        } else if (id == R.id.rl_format) {//去格式化 按钮
            showFormatDialog();
        } else if (id == R.id.rl_factory_reset) {//恢复出厂设置 按钮
            showFactoryResetDialog();
        }
    }

    @Override
    public void onRefresh() {
        // Runs after every SettingCallback completion and each SD space reply. It returns without
        // touching views when the activity is finishing or while DeviceKit.settings is null.
        if(isFinishing()){
            return;
        }
        AllSettingsResponse settings = DeviceKit.settings;
        if (settings == null){
            return;
        }
        // Device-sent dynamicConfig is mixed into defaultConfig on each refresh, before any label
        // is mapped.
        if (settings.dynamicConfig != null) {
            defaultConfig.mix(settings.dynamicConfig);
        }
        ssidText.setText(DeviceKit.wifiSSID);
        // Each label converts the DeviceKit id with the same key its dialog and listener use, so a
        // value stored by an apply callback shows up here.
        videoResText.setText(idToText("movie_size", DeviceKit.videoRes));
        loopTimeText.setText(idToText("video_time", DeviceKit.loopingVideo));
        languageText.setText(idToText("language_setting", DeviceKit.language));
        gSensorText.setText(idToText("vibration_sensor", DeviceKit.gSensor));
        parkingGuardText.setText(idToText("parking_guard", DeviceKit.parkingGuard));
        parkingMonitorText.setText(idToText("parking_monitor", DeviceKit.parkingMonitor));
        speakerVolumeText.setText(idToText("speaker_volume", DeviceKit.speakerVolume));
        soundIndicatorText.setText(idToText("record_sound", DeviceKit.soundIndicator));
        autoPowerOffText.setText(idToText("auto_poweroff", DeviceKit.autoPowerOff));
        // spaceText comes from loadSdSpace, not DeviceKit, so this label changes only when an SD
        // space reply has arrived.
        storageInfoText.setText(spaceText);
        versionText.setText(DeviceKit.fwVersion);
    }


    /**
     * Base for every setting request. The proxy's onSuccess or onFailure posts a task to the UI
     * thread, which calls afterCallAPI, the onApplied or onFailed hook, onRefresh, then an
     * optional toast. Because it is an inner class, subclasses declared elsewhere must pass a
     * SettingsActivity as the enclosing instance.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * True by default; the boolean constructor sets it, and false silences both the success
         * and the failure toast.
         */
        public boolean showToast = true;
        public Runnable successTask = new Runnable() {//成功
            @Override
            public void run() {
                afterCallAPI();
                // onApplied runs before onRefresh, so a value a subclass writes to DeviceKit is
                // what the label shows.
                onApplied();
                onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_success));
                }
            }
        };
        public Runnable failureTask = new Runnable() {//失败
            @Override
            public void run() {
                afterCallAPI();
                // The refresh still runs on failure; the apply callbacks write DeviceKit only in
                // onApplied, so their setting is not written here.
                onFailed();
                onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_fail));
                }
            }
        };

        public SettingCallback() {
        }

        public SettingCallback(boolean show) {
            showToast = show;
        }

        /**
         * Empty hooks that subclasses override, one or both; a plain SettingCallback just
         * refreshes and toasts.
         */
        public void onFailed() {
        }

        public void onApplied() {
        }

        @Override
        public void onSuccess(DeviceResponse cmdResponse) {
            // runOnUiThread is used because the hooks and onRefresh touch views, and the proxy's
            // calling thread is not known here.
            runOnUiThread(successTask);
        }

        @Override
        public void onFailure(int code, String msg) {
            runOnUiThread(failureTask);
        }
    }
}
