/*
 * Settings screen for a connected device. Each row opens a dialog, a confirmed choice is sent
 * through SettingProxy, and a SettingCallback applies the result. Labels show values from the
 * AllSettings taken from DeviceKit at creation, and onRefresh re-renders every row from it. Radio
 * rows use separate listener classes; these read ids via getIds and reach this activity's private
 * fields through the static getters. Each request is preceded by preCallAPI, and its callback
 * calls afterCallAPI. Wi-Fi name, password and factory-reset changes end with a notice that asks
 * the device to reconnect Wi-Fi and then disconnects it.
 */
package com.quarero.app.dr.grain.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.grain.R;
import com.quarero.app.dr.grain.device.DeviceKit;
import com.quarero.app.dr.grain.eyes.setting.proxy.SettingProxy;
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
    private static final String TAG = "SettingsActivity.java";

    /**
     * Value labels, one per row. onRefresh fills them, and the show*Dialog methods read their text
     * back to preselect a radio option.
     */
    private TextView wifiSsidText;
    private TextView videoResolutionText;
    private TextView photoResolutionText;
    private TextView gsensorText;
    private TextView loopRecordText;
    private TextView flickerText;
    private TextView whiteBalanceText;
    private TextView exposureText;
    private TextView soundIndicatorText;
    private TextView wdrText;
    private TextView autoRecordText;
    private TextView upsideDownText;
    private TextView avOutText;
    private TextView watermarkText;
    private TextView versionText;

    /**
     * True when the cached upsidedown value is "flip" or "normal"; it is recomputed on every
     * onRefresh.
     */
    private boolean upsideDown = false;
    /**
     * Set from DeviceKit.allSettings in onCreate. Callbacks write confirmed values into it, and
     * onRefresh reads it; while it is null, onRefresh leaves the labels untouched.
     */
    private AllSettings allSettings;
    private SettingProxy settingProxy;

    /**
     * Static accessors let the separate listener and callback classes in this package reach the
     * private fields of a given activity.
     */
    public static AllSettings getAllSettings(SettingsActivity activity) {
        return activity.allSettings;
    }

    public static SettingProxy getSettingProxy(SettingsActivity activity) {
        return activity.settingProxy;
    }

    /**
     * Exposes the private reconnect dialog to other classes: true picks the factory-reset message,
     * false the Wi-Fi one.
     */
    public static void showReconnectNotice(SettingsActivity activity, boolean isFactoryReset) {
        activity.showReconnectDialog(isFactoryReset);
    }

    /**
     * Must run after setContentView, because findViewById only finds views of the layout already
     * set.
     */
    private void bindViews() {
        wifiSsidText = findViewById(R.id.tv_wifi_ssid_now);
        videoResolutionText = findViewById(R.id.tv_video_Resolution);
        photoResolutionText = findViewById(R.id.tv_photo_Resolution);
        loopRecordText = findViewById(R.id.tv_record_loop);
        gsensorText = findViewById(R.id.tv_gsensor);
        flickerText = findViewById(R.id.tv_flicker);
        whiteBalanceText = findViewById(R.id.tv_white_balance);
        exposureText = findViewById(R.id.tv_exposure);
        soundIndicatorText = findViewById(R.id.tv_sound_indicator);
        wdrText = findViewById(R.id.tv_wdr);
        autoRecordText = findViewById(R.id.tv_auto_record);
        upsideDownText = findViewById(R.id.tv_upsidedown);
        avOutText = findViewById(R.id.tv_av_out);
        watermarkText = findViewById(R.id.tv_time_watermark);
        versionText = findViewById(R.id.tv_version);

        // Hands every clickable row to setClickListener so that taps reach onClick, which
        // dispatches on the view id. A row left out here would never open its dialog.
        setClickListener(findViewById(R.id.rl_switch_device), findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd), findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_photo_Resolution), findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_record_loop), findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_wdr), findViewById(R.id.rl_auto_record),
                findViewById(R.id.rl_upsidedown), findViewById(R.id.rl_av_out),
                findViewById(R.id.rl_time_watermark), findViewById(R.id.rl_format),
                findViewById(R.id.rl_flicker), findViewById(R.id.rl_white_balance),
                findViewById(R.id.rl_exposure),
                findViewById(R.id.rl_factory_reset));
    }

    /**
     * Null yields false, and the comparison ignores case. For example, "FLIP" and "Normal" give
     * true, while "off" gives false.
     */
    private boolean isValidUpsideDown(String upsideDown) {
        return upsideDown != null && (
                upsideDown.equalsIgnoreCase("flip")
                        || upsideDown.equalsIgnoreCase("normal"));
    }

    /**
     * Handles a back tap from the layout the same way as the system back key.
     */
    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A tap that TimaUtil.isQuickClick reports as too quick after the previous one is dropped,
        // so a rapid double tap does not open a dialog twice.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int id = v.getId();
        // The switch-device row is handled first and returns. The remaining ids are checked in a
        // chain, and a view id not listed does nothing.
        if (id == R.id.rl_switch_device) {
            showSwitchDeviceDialog();
            return;
        }
        if (id == R.id.rl_wifi_ssid) {
            showWifiSsidDialog();
        } else if (id == R.id.rl_wifi_pwd) {
            showWifiPwdDialog();
        } else if (id == R.id.rl_video_Resolution) {
            showVideoResolutionDialog();
        } else if (id == R.id.rl_photo_Resolution) {
            showPhotoResolutionDialog();
        } else if (id == R.id.rl_gsensor) {
            showGSensorDialog();
        } else if (id == R.id.rl_record_loop) {
            showLoopingVideoDialog();
        } else if (id == R.id.rl_flicker) {
            showFlickerDialog();
        } else if (id == R.id.rl_white_balance) {
            showWhiteBalanceDialog();
        } else if (id == R.id.rl_exposure) {
            showExposureDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_wdr) {
            showWdrDialog();
        } else if (id == R.id.rl_auto_record) {
            showAutoRecordDialog();
        } else if (id == R.id.rl_upsidedown) {
            showUpsideDownDialog();
        } else if (id == R.id.rl_av_out) {
            showAvOutDialog();
        } else if (id == R.id.rl_time_watermark) {
            showWatermarkDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and views are bound, and the settings and proxy assigned, before
        // super.onCreate. Any overridden method the base class calls during its own onCreate
        // therefore finds them set.
        setContentView(R.layout.settings_activity_grain);
        bindViews();

        allSettings = DeviceKit.allSettings;
        settingProxy = new SettingProxy();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // A result can arrive after the screen is closing; no labels are touched then.
        if (isFinishing()) {
            return;
        }
        AllSettings allSettings = this.allSettings;
        if (allSettings == null) {
            return;
        }
        Settings settings = allSettings.settings;
        // Recomputed from the cached value. For example, "flip" sets the flag and a null value
        // clears it.
        upsideDown = isValidUpsideDown(settings.upsidedown.current);
        if (upsideDown) {
            // Only when the flag is set: the device's dynamicConfig is passed to defaultConfig.mix
            // and the auto-record row is hidden. Nothing here makes the row visible again when a
            // later refresh clears the flag.
            defaultConfig.mix(this.allSettings.dynamicConfig);
            findViewById(R.id.rl_auto_record).setVisibility(View.GONE);
        }
        wifiSsidText.setText(allSettings.wifiSSID);
        // idToText turns each cached id into the display text for the same key. The dialogs later
        // look these labels up with indexOf, so label text and dialog option text must match for a
        // preselection.
        videoResolutionText.setText(idToText("video_resolution", settings.video_resolution.current));
        photoResolutionText.setText(idToText("picture_resolution", settings.picture_resolution.current));
        gsensorText.setText(idToText("gsensor", settings.gsensor_sensitivity.current));
        loopRecordText.setText(idToText("looping_video", settings.looping_video.current));
        flickerText.setText(idToText("flicker_frequency", settings.flicker_frequency.current));
        whiteBalanceText.setText(idToText("white_balance", settings.white_balance.current));
        exposureText.setText(idToText("exposure", settings.exposure.current));
        soundIndicatorText.setText(idToText("audio_onoff", settings.audio_onoff.current));
        wdrText.setText(idToText("wdr", settings.wdr.current));
        autoRecordText.setText(idToText("auto_recording", settings.auto_recording.current));
        upsideDownText.setText(idToText("upsidedown", settings.upsidedown.current));
        avOutText.setText(idToText("tv", settings.tv.current));
        watermarkText.setText(idToText("osd_on", settings.osd_on.current));
        versionText.setText(allSettings.version);
    }

    private void showWifiPwdDialog() {
        // Logs an analytics event with the app code before the dialog opens.
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, final String pwd) {
                        dialog.dismiss();
                        preCallAPI();
                        settingProxy.setWifiPwd(pwd, new SettingCallback() {
                            @Override
                            public void onSuccessHook() {
                                // The password is cached only after the device accepts it. The
                                // reconnect notice then lets the device rejoin with the new
                                // credentials.
                                allSettings.wifiPWD = pwd;
                                showReconnectDialog(false);
                            }
                        });
                    }
                });
    }

    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        // The current SSID label text is passed as the field's initial value.
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek),
                wifiSsidText.getText().toString(),
                getString(R.string.setting_wifi_ssid_hit),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, final String ssid) {
                        dialog.dismiss();
                        preCallAPI();
                        settingProxy.setWifiSSID(ssid, new SettingCallback() {
                            @Override
                            public void onSuccessHook() {
                                // The label updates in the onRefresh that successTask runs right
                                // after this hook; the reconnect notice follows.
                                allSettings.wifiSSID = ssid;
                                showReconnectDialog(false);
                            }
                        });
                    }
                });
    }

    private void showVideoResolutionDialog() {
        // Options are display texts for the key, and an empty list means no dialog opens. The
        // index of the current label preselects an option; indexOf gives -1 when the label is not
        // among them.
        final List<String> ids = getTexts("video_resolution");
        if (ids.size() == 0) {
            return;
        }
        int checkedId = ids.indexOf(videoResolutionText.getText().toString());
        // The listener maps the chosen position into getIds for the same key and sends that id,
        // not the display text.
        showRadioGroupDialog(getString(R.string.setting_video), ids, checkedId, new VideoResolutionListener(this));
    }

    private void showPhotoResolutionDialog() {
        // Same pattern as the video dialog: the label's position preselects an option, and
        // PhotoResolutionListener sends the id at the chosen position.
        List<String> ids = getTexts("picture_resolution");
        if (ids.size() == 0) {
            return;
        }
        int checkedId = ids.indexOf(photoResolutionText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_photo_novatek), ids, checkedId,
                new PhotoResolutionListener(this));
    }

    private void showGSensorDialog() {
        // The options come from key "gsensor", which GSensorListener also uses for ids, while the
        // label shows gsensor_sensitivity.
        List<String> ids = getTexts("gsensor");
        if (ids.size() == 0) {
            return;
        }
        int checkedId = ids.indexOf(gsensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), ids, checkedId,
                new GSensorListener(this));
    }

    private void showLoopingVideoDialog() {
        final List<String> ids = getTexts("looping_video");
        if (ids.size() == 0) {
            return;
        }
        int checkedId = ids.indexOf(loopRecordText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), ids, checkedId,
                new LoopingVideoListener(this));
    }

    private void showFlickerDialog() {
        final List<String> ids = getTexts("flicker_frequency");
        if (ids.size() == 0) {
            return;
        }
        int checkedId = ids.indexOf(flickerText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_flicker), ids, checkedId,
                new FlickerListener(this));
    }

    private void showWhiteBalanceDialog() {
        final List<String> ids = getTexts("white_balance");
        if (ids.size() == 0) {
            return;
        }
        int checkedId = ids.indexOf(whiteBalanceText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_white_balance), ids, checkedId,
                new WhiteBalanceListener(this));
    }

    private void showExposureDialog() {
        final List<String> ids = getTexts("exposure");
        if (ids.size() == 0) {
            return;
        }
        int checkedId = ids.indexOf(exposureText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_exposure), ids, checkedId,
                new ExposureListener(this));
    }

    private void showSoundIndicatorDialog() {
        final List<String> ids = getTexts("audio_onoff");
        if (ids.size() == 0) {
            return;
        }
        int checkedId = ids.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_indicator), ids, checkedId,
                new SoundIndicatorListener(this));
    }

    private void showWdrDialog() {
        final List<String> ids = getTexts("wdr");
        if (ids.size() == 0) {
            return;
        }
        int checkedId = ids.indexOf(wdrText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_wdr), ids, checkedId,
                new WdrListener(this));
    }

    private void showAutoRecordDialog() {
        // This row is hidden by onRefresh when the upsidedown value is valid, so the dialog is
        // normally reached only otherwise.
        List<String> ids = getTexts("auto_recording");
        if (ids.size() == 0) {
            return;
        }
        int checkedId = ids.indexOf(autoRecordText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_auto_record), ids, checkedId,
                new AutoRecordListener(this));
    }

    private void showUpsideDownDialog() {
        List<String> ids = getTexts("upsidedown");
        if (ids.size() == 0) {
            return;
        }
        int checkedId = ids.indexOf(upsideDownText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_upsidedown), ids, checkedId,
                new UpsideDownListener(this));
    }

    private void showAvOutDialog() {
        List<String> ids = getTexts("tv");
        if (ids.size() == 0) {
            return;
        }
        int checkedId = ids.indexOf(avOutText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_av_out), ids, checkedId, new AvOutListener(this));
    }

    private void showWatermarkDialog() {
        List<String> ids = getTexts("osd_on");
        if (ids.size() == 0) {
            return;
        }
        int checkedId = ids.indexOf(watermarkText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_time_watermark), ids, checkedId, new WatermarkListener(this));
    }

    private void showFormatDialog() {
        // A confirm dialog. OK sends a format request with a plain SettingCallback, so either
        // outcome refreshes and toasts without changing any cached value.
        MobclickAgentKit.onEvent(SettingsActivity.this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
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
                        settingProxy.setFormat(new SettingCallback());
                    }
                })
                .create()
                .show();
    }

    private void showFactoryResetDialog() {
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_reset_message)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                preCallAPI();
                                // SettingCallback(false) turns off the result toast; on success
                                // the factory-reset reconnect notice is shown instead.
                                settingProxy.setFactoryReset(new SettingCallback(false) {
                                    @Override
                                    public void onSuccessHook() {
                                        showReconnectDialog(true);
                                    }
                                });
                                // Unlike the other dialogs, this one is dismissed after the
                                // request is issued rather than before.
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    private void showReconnectDialog(boolean isFactoryReset) {
        // A single OK button picks no alternative path. isFactoryReset only chooses between the
        // reset message and the Wi-Fi message.
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(isFactoryReset ? R.string.setting_reset_reconnect_notice
                        : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                preCallAPI();
                                // Unlike SettingCallback, this neither refreshes nor toasts.
                                // Either outcome disconnects through DeviceKit and calls
                                // afterCallAPI to pair with the preCallAPI above.
                                settingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                                    @Override
                                    public void onFailure(int errorCode, String errorMsg) {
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
        // Back and outside taps cannot close the notice, so the user has to press OK, which starts
        // the reconnect.
        dialog.setCancelable(false);
        dialog.show();
    }

    // Runs the hooks on the UI thread, refreshes the screen and optionally toasts the result.
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * When false, both the success and failure toasts are skipped; the hooks and refresh still
         * run.
         */
        public boolean showToast = true;
        /**
         * Order matters: afterCallAPI ends the pending state, then the hook writes the new value
         * into allSettings, then onRefresh re-renders. Running onRefresh before the hook would
         * show the old value.
         */
        public Runnable successTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSuccessHook();
                onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_success));
                }
            }
        };
        /**
         * The failure hook runs before onRefresh, so labels redraw from the unchanged cache and
         * show the value held before the attempt.
         */
        public Runnable failureTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailureHook();
                onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_fail));
                }
            }
        };

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // The error code and message are not used; only the failure path runs.
            runOnUiThread(failureTask);
        }

        @Override
        public void onSuccess(DeviceResponse response) {
            // runOnUiThread runs the task immediately on the UI thread, or posts it there from any
            // other thread, so the hooks may safely update views.
            runOnUiThread(successTask);
        }

        public SettingCallback() {
        }

        /**
         * Passing false disables the result toast, as the factory reset does.
         */
        public SettingCallback(boolean toast) {
            showToast = toast;
        }

        /**
         * Empty by default. Subclasses override it to write the value the device accepted into
         * allSettings before the refresh.
         */
        public void onSuccessHook() {
        }

        public void onFailureHook() {
        }
    }

}
