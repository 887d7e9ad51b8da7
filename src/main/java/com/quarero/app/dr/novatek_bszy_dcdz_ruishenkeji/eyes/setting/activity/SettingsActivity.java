/*
 * Settings screen for a connected recorder. onRefresh fills each row's title from defaultConfig
 * and its value from the shared DeviceKit.settings snapshot. Tapping a row opens a confirm,
 * text-input or radio dialog, and confirmed choices go through the single SettingProxy instance
 * with a SettingCallback. That callback moves its result onto the UI thread, ends the pending call
 * with afterCallAPI, lets a subclass update DeviceKit.settings, redraws via onRefresh and reports
 * the outcome. The per-setting listener and callback classes reach this activity's proxy and
 * reconnect prompt through the static proxyOf and requestReconnectNotice bridges.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.R;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.AllSettingsResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {


    private static final String TAG = "SettingsActivity";

    /**
     * Row titles, most of them set in onRefresh from defaultConfig. A null title makes the
     * matching dialog fall back to a built-in string resource.
     */
    private String videoResolutionTitle;    //視頻分辨率
    private String photoResolutionTitle;    //拍照分辨率
    private String gsensorTitle;    //碰撞感應
    private String wifiSsidTitle;   //WiFi名稱
    private String parkingModeTitle;    //停車監控
    private String loopingVideoTitle;   //循環錄影
    private String detectBatteryTitle;  //電壓檢測
    private String soundIndicatorTitle; //聲音提示
    private String wdrTitle;    //WDR
    private String crossLinesTitle;    //畫面顯示
    private String timestampTitle;  //時間戳

    /**
     * Value views bound in initViews and rewritten by onRefresh. The radio dialogs also read their
     * current text to preselect a row.
     */
    private TextView wifiSsidText; //WiFi名稱
    private TextView videoResolutionText; //視頻分辨率
    private TextView photoResolutionText; //拍照分辨率
    private TextView gsensorText; //碰撞感應
    private TextView parkingModeText; //停車監控
    private TextView loopingVideoText; //循環錄影
    private TextView detectBatteryText; //電壓檢測
    private TextView wdrText; //WDR
    private TextView crossLinesText;//畫面顯示
    private TextView timestampText; //時間戳
    private TextView soundIndicatorText; //聲音提示
    private TextView versionText; //版本信息

    /**
     * One proxy shared by this activity and, through proxyOf, by every listener class that sends a
     * setting.
     */
    private SettingProxy proxy = new SettingProxy();

    /**
     * Static accessor so the top-level listener classes can reach the private proxy.
     */
    public static SettingProxy proxyOf(SettingsActivity settingsActivity) {
        return settingsActivity.proxy;
    }

    /**
     * Static bridge to the private showReconnectNotice. reset chooses the factory-reset wording
     * over the Wi-Fi wording.
     */
    public static void requestReconnectNotice(SettingsActivity settingsActivity, boolean reset) {
        settingsActivity.showReconnectNotice(reset);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and view fields are set before super.onCreate. onRefresh dereferences these
        // fields, so they must be assigned before anything can call it.
        setContentView(R.layout.settings_activity_novatek_bszy_dcdz_ruishenkeji);
        initViews();
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        // Each row id listed here has a matching branch in onClick.
        setClickListener(findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_photo_Resolution),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_parking_mode),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_detect_battery),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_wdr),
                findViewById(R.id.rl_time_watermark),
                findViewById(R.id.rl_cross_lines),
                findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset));

        // The version view has no click row; only onRefresh writes to it.
        wifiSsidText = findViewById(R.id.tv_wifi_ssid_now);
        videoResolutionText = findViewById(R.id.tv_video_Resolution);
        photoResolutionText = findViewById(R.id.tv_photo_Resolution);
        loopingVideoText = findViewById(R.id.tv_record_loop);
        gsensorText = findViewById(R.id.tv_gsensor);
        detectBatteryText = findViewById(R.id.tv_detect_battery);
        parkingModeText = findViewById(R.id.tv_parking_mode);
        soundIndicatorText = findViewById(R.id.tv_sound_indicator);
        wdrText = findViewById(R.id.tv_wdr);
        crossLinesText = findViewById(R.id.tv_cross_lines);
        timestampText = findViewById(R.id.tv_time_watermark);
        versionText = findViewById(R.id.tv_version);
    }

    @Override
    public void onClick(View v) {
        // Taps that TimaUtil reports as too quick return here, before any dialog opens or any
        // request is sent.
        if (TimaUtil.isQuickClick()) return;
        int id = v.getId();
        // Ids without a branch fall through and do nothing.
        if (id == R.id.rl_switch_device) {
            showSwitchDeviceDialog();
        } else if (id == R.id.rl_sync_time) {
            syncTime();
        } else if (id == R.id.rl_wifi_ssid) {
            showWifiSsidDialog();
        } else if (id == R.id.rl_wifi_pwd) {
            showWifiPwdDialog();
        } else if (id == R.id.rl_video_Resolution) {
            showVideoResolutionDialog();
        } else if (id == R.id.rl_photo_Resolution) {
            showPhotoResolutionDialog();
        } else if (id == R.id.rl_gsensor) {
            showGsensorDialog();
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
        } else if (id == R.id.rl_cross_lines) {
            showCrossLinesDialog();
        } else if (id == R.id.rl_time_watermark) {
            showTimestampDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        }
    }

    /**
     * 返回
     */
    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        // A finishing activity skips the redraw, and a null snapshot leaves every row as it is.
        if (isFinishing()) {
            return;
        }
        // The snapshot is read once for the null check; the blocks below read DeviceKit.settings
        // directly again.
        AllSettingsResponse settings = DeviceKit.settings;
        if (settings == null) {
            return;
        }

        // Each block below follows one pattern. The title comes from defaultConfig and is kept in
        // its field for the dialog, and the device id is turned into display text by idToText. The
        // radio dialog later finds that same text with indexOf to preselect a row.
        wifiSsidText.setText(settings.ssid);
        videoResolutionTitle = defaultConfig.getItemWrapperName("video_resolution");
        setItemText(R.id.tv_video_resolution_title, videoResolutionTitle);
        videoResolutionText.setText(idToText("video_resolution", DeviceKit.settings.videoRes));

        photoResolutionTitle = defaultConfig.getItemWrapperName("photo_resolution");
        setItemText(R.id.tv_photo_resolution_title, photoResolutionTitle);
        photoResolutionText.setText(idToText("photo_resolution", DeviceKit.settings.imageRes));

        gsensorTitle = defaultConfig.getItemWrapperName("gsensor");
        setItemText(R.id.tv_gsensor_title, gsensorTitle);
        gsensorText.setText(idToText("gsensor", DeviceKit.settings.gSensor));

        parkingModeTitle = defaultConfig.getItemWrapperName("parking_mode");
        setItemText(R.id.tv_parking_mode_title, parkingModeTitle);
        parkingModeText.setText(idToText("parking_mode", DeviceKit.settings.parkingGuard));

        loopingVideoTitle = defaultConfig.getItemWrapperName("looping_video");
        setItemText(R.id.tv_record_loop_label, loopingVideoTitle);
        loopingVideoText.setText(idToText("looping_video", DeviceKit.settings.loopingVideo));

        detectBatteryTitle = defaultConfig.getItemWrapperName("detect_battery");
        setItemText(R.id.tv_detect_battery_label, detectBatteryTitle);
        detectBatteryText.setText(idToText("detect_battery", DeviceKit.settings.voltageDetect));

        soundIndicatorTitle = defaultConfig.getItemWrapperName("sound_indicator");
        setItemText(R.id.tv_sound_indicator_label, soundIndicatorTitle);
        soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.settings.soundRecord));

        wdrTitle = defaultConfig.getItemWrapperName("wdr");
        setItemText(R.id.tv_wdr_title, wdrTitle);
        wdrText.setText(idToText("wdr", DeviceKit.settings.wDR));

        crossLinesTitle = defaultConfig.getItemWrapperName("cross_lines");
        setItemText(R.id.tv_cross_lines_title, crossLinesTitle);
        crossLinesText.setText(idToText("cross_lines", DeviceKit.settings.horizon));

        timestampTitle = defaultConfig.getItemWrapperName("timestamp");
        setItemText(R.id.tv_time_watermark_title, timestampTitle);
        timestampText.setText(idToText("timestamp", DeviceKit.settings.recStamp));

        // The firmware string is shown as is, with no id lookup.
        versionText.setText(DeviceKit.settings.fwVersion);
    }

    /**
     * Null or empty titles leave the layout's own text in place instead of blanking it.
     */
    private void setItemText(int id, String text) {
        if (!TextUtils.isEmpty(text)) {
            ((TextView)findViewById(id)).setText(text);
        }
    }

    /**
     * 显示重连提示
     */
    private void showReconnectNotice(boolean reset) {
        // The message depends on reset: factory-reset wording when true, Wi-Fi change wording
        // otherwise.
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(reset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        // Success and failure are handled the same way: the device link is dropped
                        // and the pending call is ended, whatever the reconnect result.
                        proxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onFailure(int errorCode, final String errorMsg) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }

                            @Override
                            public void onSuccess(DeviceResponse data) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }
                        });
                    }
                }).create();
        // Back presses and outside taps do not close this dialog, so OK is the way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void syncTime() {
        // Sync uses the default callback, so the user gets a toast on either result.
        preCallAPI();
        proxy.syncTime(new SettingCallback());
    }

    /**
     * 设置请求回调，在UI线程刷新界面并提示结果
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {

        /**
         * When false, neither runnable shows a toast; the factory reset uses this and shows the
         * reconnect prompt instead.
         */
        public boolean showToast = true;
        /**
         * When true, failures go through the error-code switch in onFailure and always show a
         * message, even if showToast is false.
         */
        public boolean extMsg = false;
        /**
         * The last toast this callback showed. It is cancelled before a new one appears, so
         * messages do not stack.
         */
        private Toast messageToast;

        /**
         * Default settings: a toast on either result, and failures take the plain failure path.
         */
        public SettingCallback() {
        }

        public SettingCallback(boolean show_toast) {
            showToast = show_toast;
        }

        /**
         * The video resolution callback uses this to turn on both the toast and the code-specific
         * failure messages.
         */
        public SettingCallback(boolean show_toast, boolean ext_error_message) {
            showToast = show_toast;
            extMsg = ext_error_message;
        }

        private void showMessage(String msg) {
            if (messageToast != null) {
                messageToast.cancel();
            }
            messageToast = Toast.makeText(SettingsActivity.this, msg, Toast.LENGTH_LONG);
            messageToast.show();
        }

        /**
         * Order matters here. afterCallAPI ends the pending state, onSuccessExtra lets a subclass
         * write the new value into DeviceKit.settings, and only then does onRefresh redraw.
         * Swapping the last two would show the old value.
         */
        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSuccessExtra();
                onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_success));
                }
            }
        };

        /**
         * Mirrors successRunnable, using the onFailureExtra hook. onRefresh then redraws from
         * DeviceKit.settings as it stands after that hook.
         */
        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailureExtra();
                onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_fail));
                }
            }
        };

        /**
         * 请求失败处理
         */
        @Override
        public void onFailure(int errorCode, final String errorMsg) {
            // Without extMsg, the shared failure runnable runs on the UI thread and shows a toast
            // only if showToast is set.
            if (!extMsg) {
                runOnUiThread(failureRunnable);
            } else {
                // A one-element array holder, because the anonymous Runnable below can only
                // capture effectively final locals.
                final String[] msg = {""};
                // Four specific error codes each get their own fixed message. Any other code, for
                // example -1, falls back to the set_fail string.
                switch (errorCode) {
                    case -109: {
                        msg[0] = "分辨率为3840*2160 P30时无法开启ADAS";
                    }
                    break;
                    case -110: {
                        msg[0] = "分辨率为3840*2160 P30时无法使用H264编码";
                    }
                    break;
                    case -111: {
                        msg[0] = "ADAS开启时，无法设置分辨率为3840*2160 P30";
                    }
                    break;
                    case -112: {
                        msg[0] = "编码为H264时，无法设置分辨率为3840*2160 P30";
                    }
                    break;
                    default: {
                        msg[0] = getString(R.string.set_fail);
                    }
                    break;
                }
                // Runs the same steps as failureRunnable, but shows the chosen message through
                // showMessage and ignores showToast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        afterCallAPI();
                        onFailureExtra();
                        onRefresh();
                        showMessage(msg[0]);
                    }
                });
            }
        }

        /**
         * 请求成功处理
         */
        @Override
        public void onSuccess(DeviceResponse response) {
            // All UI work, including the subclass's onSuccessExtra, runs inside successRunnable on
            // the UI thread.
            runOnUiThread(successRunnable);
        }

        // 供子类在失败后执行额外处理
        public void onFailureExtra() {

        }

        // 供子类在成功后执行额外处理
        public void onSuccessExtra() {

        }
    }

    private void showFormatDialog() {
        // Formatting needs an explicit OK; cancel only dismisses.
        Dialog dialog = new TimaMsgDialog.Builder(this)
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
                        // The dialog closes before preCallAPI, and the default callback shows a
                        // toast with the result.
                        preCallAPI();
                        proxy.setFormat(new SettingCallback());
                    }
                })
                .create();
        dialog.show();
    }

    private void showFactoryResetDialog() {
        // The analytics event is logged when the dialog opens, even if the user then cancels.
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        Dialog dialog = new TimaMsgDialog.Builder(this)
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
                        // No toast here. On success the reconnect notice with reset wording takes
                        // its place; on failure the rows are only redrawn.
                        proxy.setFactoryReset(new SettingCallback(false) {
                            @Override
                            public void onSuccessExtra() {
                                SettingsActivity.requestReconnectNotice(SettingsActivity.this, true);
                            }
                        });
                        // This dialog is dismissed after the request is sent, unlike the other
                        // confirm dialogs.
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        // The input is prefilled with the SSID currently shown in the row.
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek),
                wifiSsidText.getText().toString(),
                getString(R.string.setting_wifi_ssid_hit),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String input) {
                        dialog.dismiss();
                        preCallAPI();
                        // On success the Wi-Fi reconnect notice opens from onSuccessExtra, and the
                        // default toast follows.
                        proxy.setWifiSSID(input, new SettingCallback() {
                            @Override
                            public void onSuccessExtra() {
                                SettingsActivity.requestReconnectNotice(SettingsActivity.this, false);
                            }
                        });
                    }
                });
    }

    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        // No current value is passed in, only the title and a prompt string.
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek),
                getString(R.string.setting_input_new_pwd),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String input) {
                        dialog.dismiss();
                        preCallAPI();
                        // Same success path as the SSID change: the non-reset reconnect notice,
                        // then a toast.
                        proxy.setWifiPwd(input, new SettingCallback() {
                            @Override
                            public void onSuccessExtra() {
                                SettingsActivity.requestReconnectNotice(SettingsActivity.this, false);
                            }
                        });
                    }
                });
    }

    private void showVideoResolutionDialog() {
        // Choices come from getTexts; an empty list means no dialog opens.
        List<String> list = getTexts("video_resolution");
        if (list.size() == 0) {
            return;
        }
        // Preselects the row whose text equals what is displayed now. For example, list [A, B, C]
        // with B shown gives 1, and a text that is not in the list gives -1.
        int checkedItem = list.indexOf(videoResolutionText.getText()
                .toString());
        // A null title from onRefresh falls back to a string resource. The listener maps the
        // picked index back to a device id.
        showRadioGroupDialog(
                videoResolutionTitle == null ? getString(R.string.setting_video)
                        : videoResolutionTitle, list,
                checkedItem, new VideoResolutionListener(this));
    }

    private void showPhotoResolutionDialog() {
        // Same pattern as the video dialog: an empty choice list opens nothing, and the displayed
        // text picks the preselected row.
        List<String> list = getTexts("photo_resolution");
        if (list.size() == 0) {
            return;
        }
        int checkedItem = list.indexOf(photoResolutionText.getText()
                .toString());
        showRadioGroupDialog(
                photoResolutionTitle == null ? getString(R.string.setting_photo_novatek)
                        : photoResolutionTitle, list,
                checkedItem, new PhotoResolutionListener(this));
    }

    private void showGsensorDialog() {
        // The G-sensor choices are handled like the resolutions; the resource fallback applies
        // only when onRefresh left the title null.
        List<String> list = getTexts("gsensor");
        if (list.size() == 0) {
            return;
        }
        int checkedItem = list.indexOf(gsensorText.getText()
                .toString());
        showRadioGroupDialog(
                gsensorTitle == null ? getString(R.string.setting_gsensor_novatek_ruishenkeji)
                        : gsensorTitle, list,
                checkedItem, new GsensorListener(this));
    }

    private void showParkingModeDialog() {
        // Parking-mode choices, with the current row found by matching the displayed text against
        // the list.
        List<String> list = getTexts("parking_mode");
        if (list.size() == 0) {
            return;
        }
        int checkedItem = list.indexOf(parkingModeText.getText()
                .toString());
        showRadioGroupDialog(
                parkingModeTitle == null ? getString(R.string.setting_parking_mode)
                        : parkingModeTitle, list,
                checkedItem, new ParkingModeListener(this));
    }

    private void showLoopingVideoDialog() {
        // Looping-video choices; a displayed text missing from the list yields index -1 for the
        // preselection.
        List<String> list = getTexts("looping_video");
        if (list.size() == 0) {
            return;
        }
        int checkedItem = list.indexOf(loopingVideoText.getText()
                .toString());
        showRadioGroupDialog(
                loopingVideoTitle == null ? getString(R.string.setting_record_loop_novatek_dcdz_ruishenkeji)
                        : loopingVideoTitle, list,
                checkedItem, new LoopingVideoListener(this));
    }

    private void showDetectBatteryDialog() {
        // Battery-detection choices, built the same way; ParkingModeListener and the other
        // listeners all follow this index-to-id scheme.
        List<String> list = getTexts("detect_battery");
        if (list.size() == 0) {
            return;
        }
        int checkedItem = list.indexOf(detectBatteryText.getText()
                .toString());
        showRadioGroupDialog(
                detectBatteryTitle == null ? getString(R.string.setting_detect_battery)
                        : detectBatteryTitle, list,
                checkedItem, new DetectBatteryListener(this));
    }

    private void showSoundIndicatorDialog() {
        // Sound-indicator choices. The displayed text comes from the soundRecord field via
        // onRefresh.
        List<String> list = getTexts("sound_indicator");
        if (list.size() == 0) {
            return;
        }
        int checkedItem = list.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(
                soundIndicatorTitle == null ? getString(R.string.setting_sound_indicator)
                        : soundIndicatorTitle, list,
                checkedItem, new SoundIndicatorListener(this));
    }

    private void showWdrDialog() {
        // WDR choices, with the title falling back to the setting_wdr string when defaultConfig
        // gave none.
        List<String> list = getTexts("wdr");
        if (list.size() == 0) {
            return;
        }
        int checkedItem = list.indexOf(wdrText.getText().toString());
        showRadioGroupDialog(
                wdrTitle == null ? getString(R.string.setting_wdr)
                        : wdrTitle, list,
                checkedItem, new WdrListener(this));
    }

    private void showCrossLinesDialog() {
        // Cross-lines choices. The displayed text reflects DeviceKit.settings.horizon as of the
        // last onRefresh.
        List<String> list = getTexts("cross_lines");
        if (list.size() == 0) {
            return;
        }
        int checkedItem = list.indexOf(crossLinesText.getText().toString());
        showRadioGroupDialog(
                crossLinesTitle == null ? getString(R.string.setting_item_cross_lines_dcdz)
                        : crossLinesTitle, list,
                checkedItem, new CrossLinesListener(this));
    }

    private void showTimestampDialog() {
        // Timestamp choices. The displayed text reflects recStamp, which TimestampCallback updates
        // on success.
        List<String> list = getTexts("timestamp");
        if (list.size() == 0) {
            return;
        }
        int checkedItem = list.indexOf(timestampText.getText().toString());
        showRadioGroupDialog(
                timestampTitle == null ? getString(R.string.setting_time_watermark_ruishenkeji)
                        : timestampTitle, list,
                checkedItem, new TimestampListener(this));
    }
}
