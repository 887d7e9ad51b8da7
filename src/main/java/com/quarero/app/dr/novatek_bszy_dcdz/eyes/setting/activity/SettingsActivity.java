/*
 * Settings screen for a connected device. Each row opens a dialog, and each confirmed choice
 * becomes a SettingProxy request whose DeviceCallback, run on the UI thread, ends the busy state,
 * lets a subclass write the new value into DeviceKit, and redraws every row through onRefresh.
 * onRefresh reads the static DeviceKit fields, and it reads item names and labels from
 * defaultConfig after first mixing in the device's DynamicConfig when DeviceKit.needToMix is set.
 * The per-setting listener classes reach the shared proxy through getSettingProxy and start each
 * request with preCallAPI, which the callback's afterCallAPI ends.
 */
package com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_bszy_dcdz.R;
import com.quarero.app.dr.novatek_bszy_dcdz.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_dcdz.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.setting.config.DynamicConfig;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

/**
 * 设置页面
 */
public class SettingsActivity extends SettingsBaseActivity {
    private static final String TAG = "SettingsActivity";
    /**
     * One proxy per activity; the listener classes get it through getSettingProxy rather than
     * creating their own.
     */
    private SettingProxy settingProxy = new SettingProxy();

    //以下各个控件是需要根据APP配置动态显示名称的
    private String gsensorName;
    private String parkGSensorName;
    private String parkingModeName;
    private String loopingVideoName;
    private String detectBatteryName;
    private String soundIndicatorName;
    private String wdrName;
    private String adasName;
    private String voiceName;
    private String eventVideoName;
    private String crossLinesName;
    private String watermarkName;
    private String videoEncodeName;


    //定义各个控件
    private TextView wifiSsidView;
    /**
     * These TextViews, bound in initViews, show each setting's current label; the show*Dialog
     * methods read that text back to find which option to preselect.
     */
    private TextView videoResolutionView;
    private TextView photoResolutionView;
    private TextView gsensorView;
    private TextView parkGSensorView;
    private TextView parkingModeView;
    private TextView recordLoopView;
    private TextView detectBatteryView;
    private TextView wdrView;
    private TextView adasView;
    private TextView voiceView;
    private TextView eventVideoView;
    private TextView crossLinesView;
    private TextView recordModeView;
    private TextView moveObserveView;
    private TextView watermarkView;
    private TextView soundIndicatorView;
    private TextView videoEncodeView;
    private TextView versionView;
    /**
     * Like the names above, these are filled in onRefresh from defaultConfig and used as dialog
     * titles; when one is null, the dialog falls back to a string resource.
     */
    private String videoResolutionName;
    private String photoResolutionName;

    /**
     * Click handler for the layout's back button; it takes the same path as the system back key.
     */
    public void clickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Returns at once when TimaUtil.isQuickClick() is true, so a click it flags opens no
        // dialog and sends nothing.
        if (TimaUtil.isQuickClick()) return;
        int id = v.getId();
        // Each id here is one of the 23 rows given this listener in initViews; any other view id
        // does nothing.
        if (id == R.id.rl_switch_device) {
            showSwitchDeviceDialog();
        } else if (id == R.id.rl_sync_time) {
            syncTime();
        } else if (id == R.id.rl_wifi_ssid) {
            showWifiSsidDialog();
        } else if (id == R.id.rl_wifi_pwd) {
            showWifiPwdDialog();
        } else if (id == R.id.rl_video_Resolution) {
            showVideoResDialog();
        } else if (id == R.id.rl_photo_Resolution) {
            showPhotoResDialog();
        } else if (id == R.id.rl_gsensor) {
            showGSensorDialog();
        } else if (id == R.id.rl_park_gsensor) {
            showParkGSensorDialog();
        } else if (id == R.id.rl_parking_mode) {
            showParkingModeDialog();
        } else if (id == R.id.rl_record_loop) {
            showLoopingVideoDialog();
        } else if (id == R.id.rl_detect_battery) {
            showDetectBatteryDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_wdr) {
            showWdrDialog();
        } else if (id == R.id.rl_adas) {
            showAdasDialog();
        } else if (id == R.id.rl_voice) {
            showVoiceDialog();
        } else if (id == R.id.rl_event_video) {
            showEventVideoDialog();
        } else if (id == R.id.rl_cross_lines) {
            showCrossLinesDialog();
        } else if (id == R.id.rl_auto_record) {
            showRecordModeDialog();
        } else if (id == R.id.rl_move_observe) {
            showMoveObserveDialog();
        } else if (id == R.id.rl_time_watermark) {
            showWatermarkDialog();
        } else if (id == R.id.rl_video_encode) {
            showVideoEncodeDialog();
        } else if (id == R.id.rl_format) {
            onFormatClick();
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and view fields are set before super.onCreate. onRefresh uses the view fields
        // without null checks, so they must be bound if a refresh runs during the base class's
        // creation.
        setContentView(R.layout.settings_activity_novatek_bszy_dcdz);
        initViews();
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        // Registers this activity's onClick on the same 23 rows that onClick dispatches on; a new
        // row needs an entry in both places.
        setClickListener(
                findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_photo_Resolution),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_parking_mode),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_detect_battery),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_wdr),
                findViewById(R.id.rl_time_watermark),
                findViewById(R.id.rl_adas),
                findViewById(R.id.rl_voice),
                findViewById(R.id.rl_event_video),
                findViewById(R.id.rl_cross_lines),
                findViewById(R.id.rl_video_encode),
                findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_park_gsensor),
                findViewById(R.id.rl_auto_record),
                findViewById(R.id.rl_move_observe),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset)
        );
        // Every view field is bound here; onRefresh and the dialog methods dereference them
        // directly.
        wifiSsidView = ((TextView) findViewById(R.id.tv_wifi_ssid_now));
        videoResolutionView = ((TextView) findViewById(R.id.tv_video_Resolution));
        photoResolutionView = ((TextView) findViewById(R.id.tv_photo_Resolution));
        recordLoopView = ((TextView) findViewById(R.id.tv_record_loop));
        gsensorView = ((TextView) findViewById(R.id.tv_gsensor));
        videoEncodeView = ((TextView) findViewById(R.id.tv_video_encode));
        detectBatteryView = ((TextView) findViewById(R.id.tv_detect_battery));
        parkingModeView = ((TextView) findViewById(R.id.tv_parking_mode));
        parkGSensorView = ((TextView) findViewById(R.id.tv_park_gsensor));
        soundIndicatorView = ((TextView) findViewById(R.id.tv_sound_indicator));
        wdrView = ((TextView) findViewById(R.id.tv_wdr));
        adasView = ((TextView) findViewById(R.id.tv_adas));
        voiceView = ((TextView) findViewById(R.id.tv_voice));
        eventVideoView = ((TextView) findViewById(R.id.tv_event_video));
        crossLinesView = ((TextView) findViewById(R.id.tv_cross_lines));
        recordModeView = ((TextView) findViewById(R.id.tv_auto_record));
        moveObserveView = ((TextView) findViewById(R.id.tv_move_observe));
        watermarkView = ((TextView) findViewById(R.id.tv_time_watermark));
        versionView = ((TextView) findViewById(R.id.tv_version));
    }

    @Override
    public void onRefresh() {
        // Nothing is drawn until DeviceKit.settings exists. This guard also covers
        // hideIfUnsupported, which reads settings.dynamicConfig without its own null check.
        if (isFinishing()) return;
        if (DeviceKit.settings == null) return;
        // When needToMix is set and the device supplied a DynamicConfig, it is merged into
        // defaultConfig first, so the names and labels read below come from it; without one, the
        // defaults stay.
        if (DeviceKit.needToMix) {
            final DynamicConfig dynamicConfig = DeviceKit.settings.dynamicConfig;
            if (dynamicConfig != null) {
                defaultConfig.mix(dynamicConfig);
            }
        }
        // Rows are hidden before values are written; nothing in this class sets a hidden row
        // visible again.
        hideUnsupportedItems();
        wifiSsidView.setText(DeviceKit.wifiSSID);
        // Each setting takes the same three steps. Its display name goes into the field the dialog
        // uses as its title, the row title is replaced when that name is non-empty, and the
        // DeviceKit id is turned into its label by idToText.
        videoResolutionName = defaultConfig.getItemWrapperName("video_resolution");
        setTitleText(R.id.tv_video_resolution_title, videoResolutionName);
        videoResolutionView.setText(idToText("video_resolution", DeviceKit.videoRes));
        photoResolutionName = defaultConfig.getItemWrapperName("photo_resolution");
        setTitleText(R.id.tv_photo_resolution_title, photoResolutionName);
        photoResolutionView.setText(idToText("photo_resolution", DeviceKit.imageRes));
        gsensorName = defaultConfig.getItemWrapperName("gsensor");
        setTitleText(R.id.tv_gsensor_title, gsensorName);
        gsensorView.setText(idToText("gsensor", DeviceKit.gSensor));
        parkGSensorName = defaultConfig.getItemWrapperName("park_gsensor");
        setTitleText(R.id.tv_park_gsensor_title, parkGSensorName);
        parkGSensorView.setText(idToText("park_gsensor", DeviceKit.parkGSensor));
        parkingModeName = defaultConfig.getItemWrapperName("parking_mode");
        setTitleText(R.id.tv_parking_mode_title, parkingModeName);
        parkingModeView.setText(idToText("parking_mode", DeviceKit.parkingMode));
        loopingVideoName = defaultConfig.getItemWrapperName("looping_video");
        setTitleText(R.id.tv_record_loop_label, loopingVideoName);
        recordLoopView.setText(idToText("looping_video", DeviceKit.loopingVideo));
        detectBatteryName = defaultConfig.getItemWrapperName("detect_battery");
        setTitleText(R.id.tv_detect_battery_label, detectBatteryName);
        detectBatteryView.setText(idToText("detect_battery", DeviceKit.detectBattery));
        soundIndicatorName = defaultConfig.getItemWrapperName("sound_indicator");
        setTitleText(R.id.tv_sound_indicator_label, soundIndicatorName);
        soundIndicatorView.setText(idToText("sound_indicator", DeviceKit.soundIndicator));
        wdrName = defaultConfig.getItemWrapperName("wdr");
        setTitleText(R.id.tv_wdr_title, wdrName);
        wdrView.setText(idToText("wdr", DeviceKit.wDR));
        adasName = defaultConfig.getItemWrapperName("adas");
        setTitleText(R.id.tv_adas_title, adasName);
        adasView.setText(idToText("adas", DeviceKit.aDAS));
        voiceName = defaultConfig.getItemWrapperName("voice");
        setTitleText(R.id.tv_voice_title, voiceName);
        voiceView.setText(idToText("voice", DeviceKit.voice));
        eventVideoName = defaultConfig.getItemWrapperName("auto_event_video");
        setTitleText(R.id.tv_event_video_title, eventVideoName);
        eventVideoView.setText(idToText("auto_event_video", DeviceKit.autoEventVideo));
        crossLinesName = defaultConfig.getItemWrapperName("cross_lines");
        setTitleText(R.id.tv_cross_lines_title, crossLinesName);
        crossLinesView.setText(idToText("cross_lines", DeviceKit.crossLines));
        watermarkName = defaultConfig.getItemWrapperName("timestamp");
        setTitleText(R.id.tv_time_watermark_title, watermarkName);
        watermarkView.setText(idToText("timestamp", DeviceKit.watermark));
        videoEncodeName = defaultConfig.getItemWrapperName("video_encode");
        setTitleText(R.id.tv_video_encode_title, videoEncodeName);
        videoEncodeView.setText(idToText("video_encode", DeviceKit.videoEncode));
        // The version, auto record and motion detect rows get no configurable title; only their
        // values are refreshed.
        versionView.setText(DeviceKit.fwVersion);
        recordModeView.setText(idToText("record_mode", DeviceKit.recordMode));
        moveObserveView.setText(idToText("move_observe", DeviceKit.moveObserve));
    }

    private void hideUnsupportedItems() {
        // Only these seven rows are checked against the device config here.
        hideIfUnsupported(R.id.rl_parking_mode, "parking_mode");
        hideIfUnsupported(R.id.rl_detect_battery, "detect_battery");
        hideIfUnsupported(R.id.rl_adas, "adas");
        hideIfUnsupported(R.id.rl_voice, "voice");
        hideIfUnsupported(R.id.rl_auto_record, "record_mode");
        hideIfUnsupported(R.id.rl_video_encode, "video_encode");
        hideIfUnsupported(R.id.rl_event_video, "auto_event_video");
    }

    /**
     * Hides a row only when the device sent a DynamicConfig that lacks itemId; with no
     * DynamicConfig, every row stays shown. For example, a config without "adas" hides rl_adas.
     */
    private void hideIfUnsupported(int layoutId, String itemId) {
        final DynamicConfig dynamicConfig = DeviceKit.settings.dynamicConfig;
        if (dynamicConfig != null && !dynamicConfig.hasItem(itemId)) {
            findViewById(layoutId).setVisibility(View.GONE);
        }
    }

    /**
     * 标题名称来自配置, 非空时替换布局中的默认标题
     */
    private void setTitleText(int layoutId, String title) {
        if (!TextUtils.isEmpty(title)) {
            TextView view = (TextView) findViewById(layoutId);
            view.setText(title);
        }
    }

    /**
     * Static entry other classes use to show the reconnect notice; isFactoryMode only chooses the
     * message text.
     */
    public static void showReconnectDialog(final SettingsActivity activity, final boolean isFactoryMode) {
        activity.showReconnectDialog(isFactoryMode);
    }

    private void showReconnectDialog(final boolean isFactoryMode) {
        // Shown after a factory reset or a Wi-Fi name or password change. The dialog can't be
        // cancelled, so the user must press OK, which asks the device to reconnect Wi-Fi.
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(isFactoryMode ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        // This is a plain ApiCallback, not a DeviceCallback, so there is no
                        // UI-thread post, refresh or toast. Both outcomes disconnect and end the
                        // busy state, so the result changes nothing.
                        settingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onFailure(int code, String msg) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }

                            @Override
                            public void onSuccess(DeviceResponse response) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }
                        });
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Gives the separate listener classes the activity's single proxy.
     */
    public static SettingProxy getSettingProxy(SettingsActivity activity) {
        return activity.settingProxy;
    }

    /**
     * Static hook to the format confirmation; type is passed on unchanged to setFormat.
     */
    public static void requestFormat(SettingsActivity activity, String type) {
        activity.showFormatConfirmDialog(type);
    }

    //格式化
    private void showFormatConfirmDialog(final String type) {
        // Only the OK button sends the format request, with a default DeviceCallback that
        // refreshes and toasts success or failure.
        new TimaMsgDialog.Builder(this)
                .setMsg("确认要格式化存储卡？")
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
                        settingProxy.setFormat(type, new DeviceCallback());
                    }
                })
                .create().show();
    }

    /** 以下各个显示选项的弹窗 */
    //选择ADAS
    private void showAdasDialog() {
        // This is the shape shared by the option dialogs. It stops when getTexts gives no options
        // and preselects the entry whose text matches the row; indexOf yields -1 when none
        // matches. The configured name is the title, or a string resource when that name is null.
        final List<String> names = getTexts("adas");
        if (names.size() == 0) return;
        int position = names.indexOf(adasView.getText().toString());

        String title = adasName;
        if (title == null) {
            title = getString(R.string.setting_item_adas_dcdz);
        }
        showRadioGroupDialog(title, names, position, new AdasListener(this));
    }

    // 碰撞录影
    private void showEventVideoDialog() {
        List<String> names = getTexts("auto_event_video");
        if (names.size() == 0) return;
        int position = names.indexOf(eventVideoView.getText().toString());

        String title = eventVideoName;
        if (title == null) {
            title = getString(R.string.setting_item_event_video_dcdz);
        }
        showRadioGroupDialog(title, names, position, new EventVideoListener(this));
    }

    // 自动录影
    private void showRecordModeDialog() {
        final List<String> names = getTexts("record_mode");
        if (names.size() == 0) return;
        int position = names.indexOf(recordModeView.getText().toString());
        // The title comes straight from a string resource; this item has no configurable name.
        showRadioGroupDialog(getString(R.string.setting_auto_record), names, position, new RecordModeListener(this));
    }

    // 十字屏
    private void showCrossLinesDialog() {
        List<String> names = getTexts("cross_lines");
        if (names.size() == 0) return;
        int position = names.indexOf(crossLinesView.getText().toString());

        String title = crossLinesName;
        if (title == null) {
            title = getString(R.string.setting_item_cross_lines_dcdz);
        }
        showRadioGroupDialog(title, names, position, new CrossLinesListener(this));
    }

    // 低电压保护开关
    private void showDetectBatteryDialog() {
        List<String> names = getTexts("detect_battery");
        if (names.size() == 0) return;
        int position = names.indexOf(detectBatteryView.getText().toString());

        String title = detectBatteryName;
        if (title == null) {
            title = getString(R.string.setting_detect_battery);
        }
        showRadioGroupDialog(title, names, position, new DetectBatteryListener(this));
    }

    //恢复默认设置
    private void showFactoryResetDialog() {
        // The event is logged before confirmation, so cancelled resets are counted too.
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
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
                        // DeviceCallback(false) turns off the result toast; on success, the
                        // reconnect dialog with the reset message follows.
                        settingProxy.setFactoryReset(new DeviceCallback(false) {
                            @Override
                            public void onSucceeded() {
                                showReconnectDialog(true);
                            }
                        });
                        // Dismissed right after sending; the outcome arrives later through the
                        // callback.
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    //格式化存储卡
    private void onFormatClick() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        // When DrHelper reports that storage can be switched, the user picks a target first;
        // otherwise the plain confirmation runs with type "1".
        if (DrHelper.get().switchStorage()) {
            final String[] types = new String[]{"SD卡", "eMMC", "SD卡+eMMC"};
            new AlertDialog.Builder(this).setTitle("选择需要格式化的存储卡")
                    .setItems(types, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // which is the list index turned into a string: the first entry sends
                            // "0", the second "1" and the third "2". requestFormat still asks for
                            // confirmation before sending.
                            requestFormat(SettingsActivity.this, String.valueOf(which));
                        }
                    })
                    .setCancelable(true)
                    .show();
        } else {
            showFormatConfirmDialog("1");
        }
    }

    //碰撞感应灵敏度
    private void showGSensorDialog() {
        final List<String> names = getTexts("gsensor");
        if (names.size() == 0) return;
        int position = names.indexOf(gsensorView.getText().toString());

        String title = gsensorName;
        if (title == null) {
            title = getString(R.string.setting_gsensor_novatek);
        }
        showRadioGroupDialog(title, names, position, new GSensorListener(this));
    }

    // 移动侦测
    private void showMoveObserveDialog() {
        final List<String> names = getTexts("move_observe");
        if (names.size() == 0) return;
        int position = names.indexOf(moveObserveView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_motion_detect), names, position, new MoveObserveListener(this));
    }

    //停车碰撞录影
    private void showParkGSensorDialog() {
        final List<String> names = getTexts("park_gsensor");
        // Unlike the other option dialogs, this returns only on null, so an empty list still
        // reaches showRadioGroupDialog.
        if (names == null) return;
        int position = names.indexOf(parkGSensorView.getText().toString());

        String title = parkGSensorName;
        if (title == null) {
            title = getString(R.string.setting_park_gsensor_novatek);
        }
        showRadioGroupDialog(title, names, position, new ParkGSensorListener(this));
    }

    //停车监控
    private void showParkingModeDialog() {
        final List<String> names = getTexts("parking_mode");
        if (names.size() == 0) return;
        int position = names.indexOf(parkingModeView.getText().toString());

        String title = parkingModeName;
        if (title == null) {
            title = getString(R.string.setting_parking_mode);
        }
        showRadioGroupDialog(title, names, position, new ParkingModeListener(this));
    }

    //显示拍照分辨率选择
    private void showPhotoResDialog() {
        final List<String> names = getTexts("photo_resolution");
        if (names.size() == 0) return;
        int position = names.indexOf(photoResolutionView.getText().toString());

        String title = photoResolutionName;
        if (title == null) {
            title = getString(R.string.setting_photo_novatek);
        }
        showRadioGroupDialog(title, names, position, new PhotoResListener(this));
    }

    //循环录影
    private void showLoopingVideoDialog() {
        final List<String> names = getTexts("looping_video");
        if (names.size() == 0) return;
        int position = names.indexOf(recordLoopView.getText().toString());

        String title = loopingVideoName;
        if (title == null) {
            title = getString(R.string.setting_record_loop_novatek);
        }
        showRadioGroupDialog(title, names, position, new LoopingVideoListener(this));
    }

    //提示音
    private void showSoundIndicatorDialog() {
        final List<String> names = getTexts("sound_indicator");
        if (names.size() == 0) return;
        int position = names.indexOf(soundIndicatorView.getText().toString());

        String title = soundIndicatorName;
        if (title == null) {
            title = getString(R.string.setting_sound_indicator);
        }
        showRadioGroupDialog(title, names, position, new SoundIndicatorListener(this));
    }

    //同步时钟
    private void syncTime() {
        // Sent at once without a dialog; the default DeviceCallback toasts the result and
        // refreshes.
        preCallAPI();
        settingProxy.syncTime(new DeviceCallback());
    }

    private void showWatermarkDialog() {
        //timestamp
        final List<String> names = getTexts("timestamp");
        if (names.size() == 0) return;
        int position = names.indexOf(watermarkView.getText().toString());

        String title = watermarkName;
        if (null == title) {
            title = getString(R.string.setting_time_watermark);
        }

        showRadioGroupDialog(title, names, position, new WatermarkListener(this));
    }

    //显示视频编码选择
    private void showVideoEncodeDialog() {
        final List<String> names = getTexts("video_encode");
        if (names.size() == 0) return;
        int position = names.indexOf(videoEncodeView.getText().toString());

        String title = videoEncodeName;
        if (title == null) {
            title = getString(R.string.setting_video_encode_dcdz);
        }
        // VideoEncodeListener may ask for a second confirmation before anything is sent.
        showRadioGroupDialog(title, names, position, new VideoEncodeListener(this));
    }

    // 修改分辨率
    private void showVideoResDialog() {
        final List<String> names = getTexts("video_resolution");
        if (names.size() == 0) return;
        int position = names.indexOf(videoResolutionView.getText().toString());

        String title = videoResolutionName;
        if (title == null) {
            title = getString(R.string.setting_video);
        }
        showRadioGroupDialog(title, names, position, new VideoResolutionListener(this));
    }

    // mic开关
    private void showVoiceDialog() {
        final List<String> names = getTexts("voice");
        if (names.size() == 0) return;
        int position = names.indexOf(voiceView.getText().toString());

        String title = voiceName;
        if (title == null) {
            title = getString(R.string.setting_item_voice_dcdz);
        }
        showRadioGroupDialog(title, names, position, new VoiceListener(this));
    }

    // 宽动态
    private void showWdrDialog() {
        final List<String> names = getTexts("wdr");
        if (names.size() == 0) return;
        int position = names.indexOf(wdrView.getText().toString());

        String title = wdrName;
        if (title == null) {
            title = getString(R.string.setting_wdr);
        }
        showRadioGroupDialog(title, names, position, new WdrListener(this));
    }

    //修改WIFI密码
    private void showWifiPwdDialog() {
        // The logged event fires before any input, so cancelled edits are counted as well.
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        final String title = getString(R.string.setting_wifi_pwd_novatek);
        final String text = getString(R.string.setting_input_new_pwd);

        showPwdInputDialog(title, text, new WifiInputListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, String text) {
                dialog.dismiss();
                preCallAPI();
                // The text is sent as entered. Success leads to the Wi-Fi reconnect notice;
                // failure only gets the default toast and refresh.
                settingProxy.setWifiPwd(text, new DeviceCallback() {
                    @Override
                    public void onSucceeded() {
                        showReconnectDialog(false);
                    }
                });
            }
        });
    }

    //修改WIFI名称
    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        final String title = getString(R.string.setting_wifi_ssid_novatek);
        // The input starts from the SSID currently shown on the row.
        final String text = wifiSsidView.getText().toString();
        final String hint = getString(R.string.setting_wifi_ssid_hit);

        showWifiInputDialog(title, text, hint, new WifiInputListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, String text) {
                dialog.dismiss();
                preCallAPI();
                settingProxy.setWifiSSID(text, new DeviceCallback() {
                    @Override
                    public void onSucceeded() {
                        showReconnectDialog(false);
                    }
                });
            }
        });
    }

    /**
     * 设备接口回调: 在主线程结束加载状态、刷新界面, 并按需提示设置结果
     */
    public class DeviceCallback extends ApiCallback<DeviceResponse> {
        /**
         * Only a toast shown earlier by this same callback's showMessage is cancelled when a new
         * one appears.
         */
        private Toast messageToast;
        public boolean showToast = true;
        // 为 true 时失败提示按错误码给出具体原因
        public boolean showExtMsg = false;
        /**
         * Runs in this order: end the busy state, let the subclass store the accepted value, then
         * redraw, so the refresh already shows the new value.
         */
        public Runnable successTask = new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.afterCallAPI();
                DeviceCallback.this.onSucceeded();
                SettingsActivity.this.onRefresh();
                if (showToast) {
                    SettingsActivity.this.toast(SettingsActivity.this.getString(R.string.set_success));
                }
            }
        };
        /**
         * Same order on failure; onFailed does nothing unless overridden, so the refresh redraws
         * the unchanged DeviceKit values.
         */
        public Runnable failureTask = new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.afterCallAPI();
                DeviceCallback.this.onFailed();
                SettingsActivity.this.onRefresh();
                if (showToast) {
                    SettingsActivity.this.toast(SettingsActivity.this.getString(R.string.set_fail));
                }
            }
        };

        /**
         * Defaults: a toast for the result and generic failure text.
         */
        public DeviceCallback() {}

        private void showMessage(String msg) {
            if (messageToast != null) {
                messageToast.cancel();
            }
            messageToast = Toast.makeText(SettingsActivity.this, msg, Toast.LENGTH_LONG);
            messageToast.show();
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // Without showExtMsg, the generic failureTask runs. With it, the code is first mapped
            // to a message and shown as a long toast, even when showToast is false.
            if (!showExtMsg) {
                SettingsActivity.this.runOnUiThread(failureTask);
            } else {
                final String message;
                // Codes -109 to -112 are conflicts between 3840*2160 P30, H264 encoding and ADAS;
                // for example, -111 says that resolution can't be set while ADAS is on. Any other
                // code falls back to set_fail.
                switch (errorCode) {
                    case -112:
                        message = "编码为H264时，无法设置分辨率为3840*2160 P30";
                        break;
                    case -111:
                        message = "ADAS开启时，无法设置分辨率为3840*2160 P30";
                        break;
                    case -110:
                        message = "分辨率为3840*2160 P30时无法使用H264编码";
                        break;
                    case -109:
                        message = "分辨率为3840*2160 P30时无法开启ADAS";
                        break;
                    default:
                        message = SettingsActivity.this.getString(R.string.set_fail);
                        break;
                }
                // runOnUiThread runs the task at once on the UI thread and posts it otherwise, so
                // views are only touched there.
                SettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SettingsActivity.this.afterCallAPI();
                        DeviceCallback.this.onFailed();
                        SettingsActivity.this.onRefresh();
                        showMessage(message);
                    }
                });
            }
        }

        @Override
        public void onSuccess(DeviceResponse response) {
            // The same UI-thread hand-off on success, through the shared successTask.
            SettingsActivity.this.runOnUiThread(successTask);
        }

        /**
         * Leaves showExtMsg false; used where only the toast needs to be turned off.
         */
        public DeviceCallback(boolean showToast) {
            this.showToast = showToast;
        }

        public DeviceCallback(boolean showToast, boolean showExtMsg) {
            this.showToast = showToast;
            this.showExtMsg = showExtMsg;
        }

        /**
         * Hooks for subclasses, called on the UI thread before onRefresh; the per-setting
         * callbacks override onSucceeded to write DeviceKit.
         */
        public void onFailed() {}

        public void onSucceeded() {}
    }
}
