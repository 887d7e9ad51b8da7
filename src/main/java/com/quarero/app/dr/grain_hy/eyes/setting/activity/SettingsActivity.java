/*
 * Presents the connected device's settings as rows and lets the user change them. onCreate loads
 * the layout, binds the rows, takes the shared AllSettings object from DeviceKit and a new
 * SettingProxy, then calls the base class. onRefresh renders each setting's current id as display
 * text. A row click opens a dialog whose listener calls preCallAPI and sends the picked id through
 * the proxy. The request's SettingCallback then, on the UI thread, calls afterCallAPI, applies the
 * value to allSettings only on success, and re-renders. WiFi changes and factory reset end with a
 * reconnect notice that asks the device to reconnect and then disconnects.
 */
package com.quarero.app.dr.grain_hy.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.grain_hy.R;
import com.quarero.app.dr.grain_hy.device.DeviceKit;
import com.quarero.app.dr.grain_hy.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.grain.device.ApiCallback;
import com.quarero.lib.dr.res.devices.grain.device.beans.AllSettings;
import com.quarero.lib.dr.res.devices.grain.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.grain.device.beans.Settings;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {
    private static final String sourceFileName = "SettingsActivity.java";
    private TextView ssidText;
    private TextView videoResolutionText;
    private TextView photoResolutionText;
    private TextView recordLoopText;
    private TextView flickerText;
    private TextView whiteBalanceText;
    private TextView exposureText;
    private TextView soundIndicatorText;
    private TextView wdrText;
    private TextView autoRecordText;
    private TextView upsidedownText;
    private TextView avOutText;
    private TextView timeWatermarkText;
    private TextView versionText;
    private TextView speakerVolumeText;
    private TextView lowPowerProtectText;
    private TextView lowFpsRecTimeText;
    private TextView emrGsensorText;
    private TextView parkGsensorText;
    /**
     * This is the same object as DeviceKit.allSettings, since onCreate assigns the reference. The
     * current values written by callbacks therefore change that shared object, and onRefresh reads
     * them back.
     */
    private AllSettings allSettings;
    /**
     * Created once in onCreate; the listeners and callbacks send their requests through this
     * instance.
     */
    private SettingProxy settingProxy;
    /**
     * Recomputed on every onRefresh from the upsidedown setting's current value.
     */
    private boolean upsideDownEnabled = false;

    /**
     * Asks for a new WiFi password and sends it. Only after the device accepts it is the password
     * stored locally and the reconnect notice shown; on failure the stored value stays and a
     * failure toast appears.
     */
    private void changeWifiPassword() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        this.showPwdInputDialog(this.getString(R.string.setting_wifi_pwd_novatek), this.getString(R.string.setting_input_new_pwd), new SettingsBaseActivity.WifiInputListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, final String pwd) {
                // The input dialog closes before the request starts. preCallAPI pairs with the
                // afterCallAPI that SettingCallback's runnables call.
                dialog.dismiss();
                SettingsActivity.this.preCallAPI();
                SettingsActivity.this.settingProxy.setWifiPwd(pwd, new SettingsActivity.SettingCallback() {
                    @Override
                    public void applyChange() {
                        // Runs on the UI thread from successRunnable, before onRefresh re-renders
                        // the rows.
                        SettingsActivity.this.allSettings.wifiPWD = pwd;
                        SettingsActivity.this.showReconnectNotice(false);
                    }
                });
            }
        });
    }

    /**
     * Same flow as the password change, except the input is pre-filled with the SSID the row shows
     * now.
     */
    private void changeWifiSsid() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        this.showWifiInputDialog(this.getString(R.string.setting_wifi_ssid_novatek), this.ssidText.getText().toString(), this.getString(R.string.setting_wifi_ssid_hit), new SettingsBaseActivity.WifiInputListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, final String ssid) {
                dialog.dismiss();
                SettingsActivity.this.preCallAPI();
                SettingsActivity.this.settingProxy.setWifiSSID(ssid, new SettingsActivity.SettingCallback() {
                    @Override
                    public void applyChange() {
                        // The onRefresh that follows applyChange puts this SSID into ssidText.
                        SettingsActivity.this.allSettings.wifiSSID = ssid;
                        SettingsActivity.this.showReconnectNotice(false);
                    }
                });
            }
        });
    }

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. The rows
     * registered below are dispatched by id in onClick, so a new row needs both an entry here and
     * a branch there.
     */
    private void initViews() {
        this.ssidText = (TextView)this.findViewById(R.id.tv_wifi_ssid_now);
        this.videoResolutionText = (TextView)this.findViewById(R.id.tv_video_Resolution);
        this.speakerVolumeText = (TextView)this.findViewById(R.id.tv_speaker_volume);
        this.lowPowerProtectText = (TextView)this.findViewById(R.id.tv_low_power_protect);
        this.lowFpsRecTimeText = (TextView)this.findViewById(R.id.tv_low_fps_rec_time);
        this.emrGsensorText = (TextView)this.findViewById(R.id.tv_emr_gsensor_sensitivity);
        this.parkGsensorText = (TextView)this.findViewById(R.id.tv_park_gsensor_sensitivity);
        this.photoResolutionText = (TextView)this.findViewById(R.id.tv_photo_Resolution);
        this.recordLoopText = (TextView)this.findViewById(R.id.tv_record_loop);
        this.flickerText = (TextView)this.findViewById(R.id.tv_flicker);
        this.whiteBalanceText = (TextView)this.findViewById(R.id.tv_white_balance);
        this.exposureText = (TextView)this.findViewById(R.id.tv_exposure);
        this.soundIndicatorText = (TextView)this.findViewById(R.id.tv_sound_indicator);
        this.wdrText = (TextView)this.findViewById(R.id.tv_wdr);
        this.autoRecordText = (TextView)this.findViewById(R.id.tv_auto_record);
        this.upsidedownText = (TextView)this.findViewById(R.id.tv_upsidedown);
        this.avOutText = (TextView)this.findViewById(R.id.tv_av_out);
        this.timeWatermarkText = (TextView)this.findViewById(R.id.tv_time_watermark);
        this.versionText = (TextView)this.findViewById(R.id.tv_version);
        this.setClickListener(new View[]{this.findViewById(R.id.rl_switch_device), this.findViewById(R.id.rl_wifi_ssid), this.findViewById(R.id.rl_wifi_pwd), this.findViewById(R.id.rl_video_Resolution), this.findViewById(R.id.rl_speaker_volume), this.findViewById(R.id.rl_low_fps_rec_time), this.findViewById(R.id.rl_low_power_protect), this.findViewById(R.id.rl_emr_gsensor_sensitivity), this.findViewById(R.id.rl_park_gsensor_sensitivity), this.findViewById(R.id.rl_photo_Resolution), this.findViewById(R.id.rl_record_loop), this.findViewById(R.id.rl_sound_indicator), this.findViewById(R.id.rl_wdr), this.findViewById(R.id.rl_auto_record), this.findViewById(R.id.rl_upsidedown), this.findViewById(R.id.rl_av_out), this.findViewById(R.id.rl_time_watermark), this.findViewById(R.id.rl_format), this.findViewById(R.id.rl_flicker), this.findViewById(R.id.rl_white_balance), this.findViewById(R.id.rl_exposure), this.findViewById(R.id.rl_factory_reset)});
    }

    private void showReconnectNotice(boolean force) {
        // force picks the message: true after a factory reset, false after a WiFi name or password
        // change.
        Dialog dialog = new TimaMsgDialog.Builder(this).setMsg(force ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SettingsActivity.this.preCallAPI();
                // Success and failure are handled the same way: the app disconnects from the
                // device and ends the call. The outcome of the reconnect request therefore does
                // not change what follows.
                SettingsActivity.this.settingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        DeviceKit.disConnect();
                        SettingsActivity.this.afterCallAPI();
                    }

                    @Override
                    public void onSuccess(DeviceResponse data) {
                        DeviceKit.disConnect();
                        SettingsActivity.this.afterCallAPI();
                    }
                });
            }
        }).create();
        // Back presses and outside taps do not close this dialog. The only way out is OK, which
        // always starts the reconnect.
        dialog.setCancelable(false);
        dialog.show();
    }

    // Accessors used by the setting listeners and callbacks.
    public static AllSettings getAllSettings(SettingsActivity activity) {
        // Returns the live shared object, so a callback's write to a setting's current field is
        // seen by the next onRefresh.
        return activity.allSettings;
    }

    public static SettingProxy getSettingProxy(SettingsActivity activity) {
        // Returns the proxy created in onCreate; it is null before onCreate has run.
        return activity.settingProxy;
    }

    public static void openReconnectNotice(SettingsActivity activity, boolean reset) {
        // Passing reset as true selects the factory-reset message, and false selects the WiFi
        // message.
        activity.showReconnectNotice(reset);
    }

    private boolean isUpsidedownValue(String value) {
        // True only for "flip" or "normal" in any letter case, and false for null. For example,
        // "FLIP" gives true and "on" gives false.
        return value != null && (value.equalsIgnoreCase("flip") || value.equalsIgnoreCase("normal"));
    }

    private void showAutoRecordDialog() {
        // Each radio dialog follows this pattern: labels for the setting's key come from getTexts,
        // an empty list opens nothing, and the preselected row is the index of the label the row
        // currently shows.
        List<String> texts = this.getTexts("auto_recording");
        if (texts.size() != 0) {
            // indexOf gives -1 when the shown text is not among the labels, and that -1 is passed
            // on unchanged as the position.
            int position = texts.indexOf(this.autoRecordText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_auto_record), texts, position, new AutoRecordingListener(this));
        }
    }

    private void showAvOutDialog() {
        // AV out uses the "tv" key here, and also in AvOutListener and onRefresh.
        List<String> texts = this.getTexts("tv");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.avOutText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_av_out), texts, position, new AvOutListener(this));
        }
    }

    private void showEmrSensitivityDialog() {
        List<String> texts = this.getTexts("emr_gsensor_sensitivity");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.emrGsensorText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_emr_gsensor_sensitivity), texts, position, new EmrGsensorListener(this));
        }
    }

    private void showExposureDialog() {
        List<String> texts = this.getTexts("exposure");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.exposureText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_exposure), texts, position, new ExposureListener(this));
        }
    }

    private void showFactoryResetDialog() {
        // Confirms, then requests a factory reset. SettingCallback(false) turns off the success
        // and failure toasts, and success opens the forced reconnect notice.
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_reset_message).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsActivity.this.preCallAPI();
                SettingsActivity.this.settingProxy.setFactoryReset(new SettingsActivity.SettingCallback(false) {
                    @Override
                    public void applyChange() {
                        SettingsActivity.this.showReconnectNotice(true);
                    }
                });
                // This confirm dialog is dismissed after the request has started, whereas the
                // format dialog dismisses first.
                dialog.dismiss();
            }
        }).create().show();
    }

    private void showFlickerDialog() {
        List<String> texts = this.getTexts("flicker_frequency");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.flickerText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_flicker), texts, position, new FlickerListener(this));
        }
    }

    private void showFormatDialog() {
        // Confirms, then requests an SD format. A plain SettingCallback changes no local state, so
        // success only ends the call, refreshes the rows and shows the success toast.
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_format_message).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SettingsActivity.this.preCallAPI();
                SettingsActivity.this.settingProxy.setFormat(new SettingsActivity.SettingCallback());
            }
        }).create().show();
    }

    private void showLowFpsRecTimeDialog() {
        List<String> texts = this.getTexts("low_fps_rec_time");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.lowFpsRecTimeText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_low_fps_rec_time), texts, position, new LowFpsRecTimeListener(this));
        }
    }

    private void showLowPowerProtectDialog() {
        List<String> texts = this.getTexts("low_power_protect");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.lowPowerProtectText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_low_power_protect), texts, position, new LowPowerProtectListener(this));
        }
    }

    private void showParkSensitivityDialog() {
        List<String> texts = this.getTexts("park_gsensor_sensitivity");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.parkGsensorText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_park_gsensor_sensitivity), texts, position, new ParkGsensorListener(this));
        }
    }

    private void showPhotoResolutionDialog() {
        List<String> texts = this.getTexts("picture_resolution");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.photoResolutionText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_photo_novatek), texts, position, new PhotoResolutionListener(this));
        }
    }

    private void showLoopRecordDialog() {
        List<String> texts = this.getTexts("looping_video");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.recordLoopText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_record_loop_novatek), texts, position, new LoopingVideoListener(this));
        }
    }

    private void showSoundIndicatorDialog() {
        // The sound indicator row is stored under the "audio_onoff" key.
        List<String> texts = this.getTexts("audio_onoff");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.soundIndicatorText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_sound_indicator), texts, position, new SoundIndicatorListener(this));
        }
    }

    private void showSpeakerVolumeDialog() {
        List<String> texts = this.getTexts("speaker_volume");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.speakerVolumeText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_speaker_volume), texts, position, new SpeakerVolumeListener(this));
        }
    }

    private void showWatermarkDialog() {
        // The time watermark row is stored under the "osd_on" key.
        List<String> texts = this.getTexts("osd_on");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.timeWatermarkText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_time_watermark), texts, position, new WatermarkListener(this));
        }
    }

    private void showUpsidedownDialog() {
        List<String> texts = this.getTexts("upsidedown");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.upsidedownText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_upsidedown), texts, position, new UpsidedownListener(this));
        }
    }

    private void showVideoResolutionDialog() {
        List<String> texts = this.getTexts("video_resolution");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.videoResolutionText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_video), texts, position, new VideoResolutionListener(this));
        }
    }

    private void showWdrDialog() {
        List<String> texts = this.getTexts("wdr");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.wdrText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_wdr), texts, position, new WdrListener(this));
        }
    }

    private void showWhiteBalanceDialog() {
        List<String> texts = this.getTexts("white_balance");
        if (texts.size() != 0) {
            int position = texts.indexOf(this.whiteBalanceText.getText().toString());
            this.showRadioGroupDialog(this.getString(R.string.setting_white_balance), texts, position, new WhiteBalanceListener(this));
        }
    }

    public void clickBack(View view) {
        // Behaves the same as pressing the back key.
        this.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // A click for which TimaUtil.isQuickClick returns true is ignored.
        if (!TimaUtil.isQuickClick()) {
            int i = view.getId();
            // Dispatches on the id of a row registered in initViews; any other id does nothing.
            if (i == R.id.rl_switch_device) {
                // showSwitchDeviceDialog is inherited from the base class.
                this.showSwitchDeviceDialog();
            } else if (i == R.id.rl_wifi_ssid) {
                this.changeWifiSsid();
            } else if (i == R.id.rl_wifi_pwd) {
                this.changeWifiPassword();
            } else if (i == R.id.rl_video_Resolution) {
                this.showVideoResolutionDialog();
            } else if (i == R.id.rl_speaker_volume) {
                this.showSpeakerVolumeDialog();
            } else if (i == R.id.rl_low_fps_rec_time) {
                this.showLowFpsRecTimeDialog();
            } else if (i == R.id.rl_low_power_protect) {
                this.showLowPowerProtectDialog();
            } else if (i == R.id.rl_photo_Resolution) {
                this.showPhotoResolutionDialog();
            } else if (i == R.id.rl_emr_gsensor_sensitivity) {
                this.showEmrSensitivityDialog();
            } else if (i == R.id.rl_park_gsensor_sensitivity) {
                this.showParkSensitivityDialog();
            } else if (i == R.id.rl_record_loop) {
                this.showLoopRecordDialog();
            } else if (i == R.id.rl_flicker) {
                this.showFlickerDialog();
            } else if (i == R.id.rl_white_balance) {
                this.showWhiteBalanceDialog();
            } else if (i == R.id.rl_exposure) {
                this.showExposureDialog();
            } else if (i == R.id.rl_sound_indicator) {
                this.showSoundIndicatorDialog();
            } else if (i == R.id.rl_wdr) {
                this.showWdrDialog();
            } else if (i == R.id.rl_auto_record) {
                this.showAutoRecordDialog();
            } else if (i == R.id.rl_upsidedown) {
                this.showUpsidedownDialog();
            } else if (i == R.id.rl_av_out) {
                this.showAvOutDialog();
            } else if (i == R.id.rl_time_watermark) {
                this.showWatermarkDialog();
            } else if (i == R.id.rl_format) {
                this.showFormatDialog();
            } else if (i == R.id.rl_factory_reset) {
                this.showFactoryResetDialog();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views. allSettings and settingProxy are
        // set before super.onCreate, so anything the base onCreate calls back into this class
        // already finds them.
        this.setContentView(R.layout.settings_activity_grain_hy);
        this.initViews();
        this.allSettings = DeviceKit.allSettings;
        this.settingProxy = new SettingProxy();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Re-renders every row from allSettings. It does nothing while the activity is finishing
        // or when no settings are loaded, and the callbacks call it after each request so the rows
        // match the stored values.
        if (!this.isFinishing()) {
            if (this.allSettings != null) {
                Settings settings = this.allSettings.settings;
                // The assignment stores the check and tests it at once. When upsidedown is "flip"
                // or "normal", the dynamic config is merged into defaultConfig and the auto-record
                // row is hidden; a later refresh with another value leaves that row hidden.
                if (this.upsideDownEnabled = this.isUpsidedownValue(settings.upsidedown.current)) {
                    this.defaultConfig.mix(this.allSettings.dynamicConfig);
                    this.findViewById(R.id.rl_auto_record).setVisibility(View.GONE);
                }

                this.ssidText.setText(this.allSettings.wifiSSID);
                // Rows show idToText labels, and the dialogs later look up this same shown text to
                // preselect a row.
                this.videoResolutionText.setText(this.idToText("video_resolution", settings.video_resolution.current));
                // A null setting group hides its row instead of rendering it.
                if (settings.speaker_volume != null) {
                    this.speakerVolumeText.setText(this.idToText("speaker_volume", settings.speaker_volume.current));
                } else {
                    this.findViewById(R.id.rl_speaker_volume).setVisibility(View.GONE);
                }

                // i counts how many of four optional groups are present: low power protect, low
                // fps rec time, and the emr and park G-sensor settings. Speaker volume is not
                // counted. For example, only park present gives i = 1 and the extra space stays;
                // none present gives 0 and grain_hy_ext_space is hidden.
                int i = settings.low_power_protect != null ? 1 : 0;
                if (settings.low_power_protect != null) {
                    this.lowPowerProtectText.setText(this.idToText("low_power_protect", settings.low_power_protect.current));
                } else {
                    this.findViewById(R.id.rl_low_power_protect).setVisibility(View.GONE);
                }

                if (settings.low_fps_rec_time != null) {
                    this.lowFpsRecTimeText.setText(this.idToText("low_fps_rec_time", settings.low_fps_rec_time.current));
                    ++i;
                } else {
                    this.findViewById(R.id.rl_low_fps_rec_time).setVisibility(View.GONE);
                }

                if (settings.emr_gsensor_sensitivity != null) {
                    this.emrGsensorText.setText(this.idToText("emr_gsensor_sensitivity", settings.emr_gsensor_sensitivity.current));
                    ++i;
                } else {
                    this.findViewById(R.id.rl_emr_gsensor_sensitivity).setVisibility(View.GONE);
                }

                if (settings.park_gsensor_sensitivity != null) {
                    this.parkGsensorText.setText(this.idToText("park_gsensor_sensitivity", settings.park_gsensor_sensitivity.current));
                    ++i;
                } else {
                    this.findViewById(R.id.rl_park_gsensor_sensitivity).setVisibility(View.GONE);
                }

                if (i == 0) {
                    this.findViewById(R.id.grain_hy_ext_space).setVisibility(View.GONE);
                }

                // These groups are read without null checks, so each must be present in the
                // settings object.
                this.photoResolutionText.setText(this.idToText("picture_resolution", settings.picture_resolution.current));
                this.recordLoopText.setText(this.idToText("looping_video", settings.looping_video.current));
                this.flickerText.setText(this.idToText("flicker_frequency", settings.flicker_frequency.current));
                this.whiteBalanceText.setText(this.idToText("white_balance", settings.white_balance.current));
                this.exposureText.setText(this.idToText("exposure", settings.exposure.current));
                this.soundIndicatorText.setText(this.idToText("audio_onoff", settings.audio_onoff.current));
                this.wdrText.setText(this.idToText("wdr", settings.wdr.current));
                this.autoRecordText.setText(this.idToText("auto_recording", settings.auto_recording.current));
                this.upsidedownText.setText(this.idToText("upsidedown", settings.upsidedown.current));
                this.avOutText.setText(this.idToText("tv", settings.tv.current));
                this.timeWatermarkText.setText(this.idToText("osd_on", settings.osd_on.current));
                this.versionText.setText(this.allSettings.version);
            }
        }
    }

    /**
     * Inner class, so each instance belongs to one activity; subclasses in other files build it
     * with outer.super(). Override applyChange to store a value after success and revertChange to
     * undo after failure; both do nothing by default. Results are posted to the UI thread before
     * any state or view is touched.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * Failure path: end the call, run revertChange, then re-render from allSettings, which
         * still holds the old value because nothing was applied. set_fail is shown unless toasts
         * are off.
         */
        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.afterCallAPI();
                SettingCallback.this.revertChange();
                SettingsActivity.this.onRefresh();
                if (SettingCallback.this.showToast) {
                    SettingCallback.this.getOuterActivity().toast(getString(R.string.set_fail));
                }

            }
        };
        /**
         * Success path: applyChange runs before onRefresh so the refresh shows the new value. For
         * example, a white balance pick writes its id to white_balance.current, and the row's
         * label then changes.
         */
        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.afterCallAPI();
                SettingCallback.this.applyChange();
                SettingsActivity.this.onRefresh();
                if (SettingCallback.this.showToast) {
                    SettingCallback.this.getOuterActivity().toast(getString(R.string.set_success));
                }

            }
        };
        /**
         * Of the shown callers, only the factory reset passes false.
         */
        public boolean showToast = true;

        public SettingCallback() {
        }

        public void applyChange() {
        }

        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // runOnUiThread runs the runnable at once when already on the UI thread, and otherwise
            // posts it there.
            SettingsActivity.this.runOnUiThread(this.failureRunnable);
        }

        @Override
        public void onSuccess(DeviceResponse data) {
            SettingsActivity.this.runOnUiThread(this.successRunnable);
        }

        final SettingsActivity getOuterActivity() {
            return SettingsActivity.this;
        }

        public void revertChange() {
        }
    }
}
