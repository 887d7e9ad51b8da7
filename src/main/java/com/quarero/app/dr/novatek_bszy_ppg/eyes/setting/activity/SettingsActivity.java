/*
 * Shows a device's current settings as labels, lets the user change each one through a dialog, and
 * sends the change to the device through a SettingProxy. Labels are read from static DeviceKit
 * fields. Each radio dialog maps the chosen label to a device id with getTexts/getIds, calls
 * preCallAPI, then sends the request. A SettingCallback answers on the UI thread: it calls
 * afterCallAPI, stores the new value into DeviceKit, and re-renders everything with onRefresh.
 * Wi-Fi name or password changes and a factory reset end in a reconnect dialog that disconnects
 * the device. Storage space is queried at creation and after each format, with the total kept in
 * SharedPreferences.
 */
package com.quarero.app.dr.novatek_bszy_ppg.eyes.setting.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_bszy_ppg.R;
import com.quarero.app.dr.novatek_bszy_ppg.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_ppg.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.SDSpaceResponse;
import com.quarero.lib.dr.res.setting.config.DynamicConfig;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

/**
 * Every settings row sends its tap to onClick, which opens the matching dialog. The screen's
 * labels are redrawn only in onRefresh, so any change to DeviceKit becomes visible only after
 * onRefresh runs.
 */
public class SettingsActivity extends SettingsBaseActivity {
    private static final String TAG = "SettingsActivity";
    /**
     * A single proxy carries every settings request this screen makes; each call takes a callback
     * and answers asynchronously.
     */
    private SettingProxy settingProxy = new SettingProxy();
    /**
     * These are the value labels beside each settings row, assigned in bindViews and filled in
     * onRefresh. The radio dialogs also read back their current text to find which option is
     * preselected.
     */
    private TextView wifiSsidText, videoResolutionText, gsensorText,
            loopingVideoText,
            speedWarningText, movieEvText, soundIndicatorText,
            screenProtectText, monitorModeText, vibrateRecordText,
            watermarkText, bootSoundText, videoEncodeText, storageInfoText, versionText,
            speechText;
    /**
     * Shown only while speech is supported but not activated; onRefresh hides it once activation
     * is reported.
     */
    private View speechContactView;
    /**
     * The storage label text. It holds a placeholder until the first space query answers, and
     * refreshSdSpace later replaces it with "free/total" or a card-error message.
     */
    private String totalSpaceText = "获取中";

    /**
     * A private preferences file for this screen, used only to persist the total-space string
     * under the key "total_space". It is assigned in onCreate before any space query starts.
     */
    private SharedPreferences preferences;

    /**
     * Opens an input box prefilled with the SSID label's current text. On confirm it sends the new
     * name, and only on success does it ask the user to reconnect.
     */
    private void showSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek),
                wifiSsidText.getText().toString(), getString(R.string.setting_wifi_ssid_hit),
                new WifiInputListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String text) {
                        dialog.dismiss();
                        // preCallAPI must run before the request, because the SettingCallback
                        // always calls afterCallAPI when the answer arrives.
                        preCallAPI();
                        // A default SettingCallback also toasts success or failure and refreshes
                        // the labels after onSucceeded runs.
                        settingProxy.setWifiSSID(text, new SettingCallback() {
                            @Override
                            public void onSucceeded() {
                                showReconnectDialog(false);
                            }
                        });
                    }
                });

    }

    /**
     * Called only from onRefresh, after onRefresh has checked that DeviceKit.settings is not null,
     * so hideItemIfUnsupported can read its dynamicConfig directly.
     */
    private void hideUnsupportedItems() {
        hideItemIfUnsupported(R.id.rl_speed_warning, "speed_warning");
        hideItemIfUnsupported(R.id.rl_video_encode, "video_encode");
        hideItemIfUnsupported(R.id.rl_screen_protect, "screen_protect");
        hideItemIfUnsupported(R.id.rl_movie_ev, "movie_ev");
        hideItemIfUnsupported(R.id.rl_boot_sound, "boot_sound");

        // Unlike the config-driven rows, the speech row is shown or hidden on every refresh,
        // following DeviceKit.isSupportSpeech.
        findViewById(R.id.rl_speech_status).setVisibility(DeviceKit.isSupportSpeech ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides a row only when a dynamic config exists and does not list the key. With a null config
     * every row stays visible, and a hidden row is never made visible again by this method.
     */
    private void hideItemIfUnsupported(int viewId, String key) {
        DynamicConfig dynamicConfig = DeviceKit.settings.dynamicConfig;
        // For example, if the config lacks "movie_ev", the exposure row is set to GONE; if the
        // config is null, the condition is false and nothing changes.
        if (dynamicConfig != null && !dynamicConfig.hasItem(key)) {
            findViewById(viewId).setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView, since every findViewById here looks inside that layout. It
     * has to finish before onRefresh, which writes into these fields.
     */
    private void bindViews() {
        // The activity itself is the click listener for these rows, so each id here needs a
        // matching branch in onClick to do anything.
        setClickListener(
                findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_speed_warning),
                findViewById(R.id.rl_movie_ev),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_screen_protect),
                findViewById(R.id.rl_monitor_mode),
                findViewById(R.id.rl_vibrate_record),
                findViewById(R.id.rl_time_watermark),
                findViewById(R.id.rl_boot_sound),
                findViewById(R.id.rl_video_encode),
                findViewById(R.id.rl_storage_info),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset));
        // 设置当前状态
        wifiSsidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        // These casts assume the layout declares each id as a TextView; speechContactView is kept
        // as a plain View because only its visibility is changed.
        videoResolutionText = (TextView) findViewById(R.id.tv_video_Resolution);
        gsensorText = (TextView) findViewById(R.id.tv_gsensor);
        loopingVideoText = (TextView) findViewById(R.id.tv_record_loop);
        speedWarningText = (TextView) findViewById(R.id.tv_speed_warning);

        soundIndicatorText = (TextView) findViewById(R.id.tv_sound_indicator);
        screenProtectText = (TextView) findViewById(R.id.tv_screen_protect);
        monitorModeText = (TextView) findViewById(R.id.tv_monitor_mode);
        vibrateRecordText = (TextView) findViewById(R.id.tv_vibrate_record);
        watermarkText = (TextView) findViewById(R.id.tv_time_watermark);
        bootSoundText = (TextView) findViewById(R.id.tv_boot_sound);
        videoEncodeText = (TextView) findViewById(R.id.tv_video_encode);
        movieEvText = (TextView) findViewById(R.id.tv_movie_ev);
        speechText = (TextView) findViewById(R.id.tv_speech);
        speechContactView = findViewById(R.id.tv_speech_contact);
        storageInfoText = (TextView) findViewById(R.id.tv_storage_info);
        versionText = (TextView) findViewById(R.id.tv_version);
    }

    /**
     * Referenced by the layout's back control; it simply follows the normal back path.
     */
    public void clickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * apply() writes the preferences asynchronously, so a getTotalSpaceText call right after this
     * already returns the new value from memory.
     */
    private void saveTotalSpace(String space) {
        preferences.edit().putString("total_space", space).apply();
    }

    /**
     * The reset flag only picks the message text: true after a factory reset, false after a Wi-Fi
     * name or password change. Either way, OK triggers a reconnect request.
     */
    private void showReconnectDialog(boolean reset) {
        // The dialog is not cancelable, so the only way out is OK, which always sends the
        // reconnect command.
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(reset ? R.string.setting_reset_reconnect_notice
                        : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        // A plain ApiCallback is used here instead of SettingCallback, so no toast
                        // or refresh follows; the device is dropped whatever the result.
                        settingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                // Disconnecting on failure as well as on success means the app
                                // never keeps the old link after the device's Wi-Fi has been
                                // changed or reset.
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
        // Setting the dialog to non-cancelable keeps back presses and outside taps from skipping
        // the reconnect step.
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Queries free space and rebuilds totalSpaceText. With saveTotal true, the free figure is also
     * stored as the total; only the two format success paths pass true, so the total is taken
     * right after a wipe. onCreate passes false.
     */
    private void refreshSdSpace(final boolean saveTotal) {
        settingProxy.getSDSpace(new ApiCallback<SDSpaceResponse>() {
            @Override
            public void onSuccess(SDSpaceResponse response) {
                // The raw space string is parsed with safeParseDouble and turned into a readable
                // size string by getFormatSize.
                String freeSpace = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(response.space));
                if (saveTotal) {
                    saveTotalSpace(freeSpace);
                }
                // The stored total is read after the optional save, so on a format refresh both
                // halves come from the same reading, for example "F/F". A later plain refresh with
                // free text G then shows "G/F".
                String space = freeSpace + "/" + getTotalSpaceText();
                // When the SD card is not ready, the space figures are replaced by an error
                // message, even though the query succeeded.
                totalSpaceText = DeviceKit.isSDReady() ? space : "无存储卡或存储卡异常";
                // The answer may arrive off the main thread, so the redraw is posted to the UI
                // thread and skipped if the screen is already closing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            onRefresh();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Falls back to an "unknown" placeholder until a format has saved a total.
     */
    private String getTotalSpaceText() {
        return preferences.getString("total_space", "未知");
    }

    /**
     * Every radio setting in this class follows the same pattern: getTexts gives the labels and
     * getIds gives the device ids in the same order, so the chosen index picks the id to send. An
     * empty label list means the dialog is not shown at all.
     */
    private void showBootSoundDialog() {
        final List<String> settings = getTexts("boot_sound");
        if (settings.size() == 0) {
            return;
        }
        // List.indexOf returns -1 when the current label matches no option, so the dialog opens
        // with nothing preselected.
        int checkedIndex = settings.indexOf(bootSoundText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_boot_sound_ppg), settings, checkedIndex,
                new RadioGroupListener() {

                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedId) {
                        // The ids are looked up only at confirm time. A null list skips the
                        // request but still closes the dialog.
                        final List<String> ids = getIds("boot_sound");
                        if (ids != null) {
                            preCallAPI();
                            // The id is captured once, so the value stored on success is exactly
                            // the one sent.
                            final String value = ids.get(checkedId);
                            settingProxy.setBootSound(value, new SettingCallback() {
                                @Override
                                public void onSucceeded() {
                                    DeviceKit.bootSound = value;
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Shows a cancel/OK confirmation. On OK it sends the reset without a toast, and only on
     * success does it show the reset reconnect message.
     */
    private void showFactoryResetDialog() {
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_reset_message)
                .setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {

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
                                // The false argument suppresses the generic success/failure toast,
                                // because on success the reconnect dialog takes its place.
                                settingProxy.setFactoryReset(new SettingCallback(false) {
                                    @Override
                                    public void onSucceeded() {
                                        showReconnectDialog(true);
                                    }
                                });
                            }
                        }).create().show();
    }

    /**
     * On success the card is wiped, so refreshSdSpace(true) records the fresh free space as the
     * new total.
     */
    private void showFormatDialog() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_format_message)
                .setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                preCallAPI();
                                // This format path keeps the default toasts, whereas
                                // showStorageFormatDialog turns them off and uses its own failure
                                // message.
                                settingProxy.setFormat(new SettingCallback() {
                                    @Override
                                    public void onSucceeded() {
                                        refreshSdSpace(true);
                                    }
                                });
                            }
                        }).create().show();
    }

    /**
     * On success the id is read again from the captured ids list at checkedId, so it matches what
     * was sent. DeviceKit.gSensor is updated only when the device confirms the change.
     */
    private void showGsensorDialog() {
        final List<String> gsensorSettings = getTexts("gsensor");
        if (gsensorSettings.size() == 0) {
            return;
        }
        // The preselected index comes from the label text that onRefresh last wrote via idToText.
        int checkedIndex = gsensorSettings.indexOf(gsensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), gsensorSettings, checkedIndex,
                new RadioGroupListener() {

                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedId) {
                        final List<String> ids = getIds("gsensor");
                        if (ids != null) {
                            preCallAPI();
                            // ids.get(checkedId) assumes the ids list is at least as long as the
                            // labels shown; a shorter list would throw here.
                            settingProxy.setGSensor(ids.get(checkedId), new SettingCallback() {
                                @Override
                                public void onSucceeded() {
                                    // The cached value changes before onRefresh runs inside
                                    // successTask, so the label shows the new choice right away.
                                    DeviceKit.gSensor = ids.get(checkedId);
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * The monitor mode value stored here is the same value showVibrateRecordDialog checks, through
     * DeviceKit.isMonitorModeON, before it allows changes.
     */
    private void showMonitorModeDialog() {
        final List<String> monitorModes = getTexts("monitor_mode");
        if (monitorModes.size() == 0) {
            return;
        }
        int checkedIndex = monitorModes.indexOf(monitorModeText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_monitor_mode), monitorModes, checkedIndex,
                new RadioGroupListener() {

                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedId) {
                        final List<String> ids = getIds("monitor_mode");
                        if (ids != null) {
                            preCallAPI();
                            settingProxy.setMonitorMode(ids.get(checkedId), new SettingCallback() {
                                @Override
                                public void onSucceeded() {
                                    DeviceKit.monitorMode = ids.get(checkedId);
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Follows the common radio pattern with the "movie_ev" key. That row may already be hidden by
     * hideItemIfUnsupported when the dynamic config does not list it.
     */
    private void showMovieEvDialog() {
        final List<String> settings = getTexts("movie_ev");
        if (settings.size() == 0) {
            return;
        }
        int checkedIndex = settings.indexOf(movieEvText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_movie_ev), settings, checkedIndex,
                new RadioGroupListener() {

                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedId) {
                        final List<String> ids = getIds("movie_ev");
                        if (ids != null) {
                            preCallAPI();
                            settingProxy.setMovieEV(ids.get(checkedId), new SettingCallback() {
                                @Override
                                public void onSucceeded() {
                                    DeviceKit.movieEV = ids.get(checkedId);
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Follows the common radio pattern with the "looping_video" key. The new id is cached in
     * DeviceKit.loopingVideo only after the device confirms it.
     */
    private void showLoopingVideoDialog() {
        final List<String> settings = getTexts("looping_video");
        if (settings.size() == 0) {
            return;
        }
        int checkedIndex = settings.indexOf(loopingVideoText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), settings, checkedIndex,
                new RadioGroupListener() {

                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedId) {
                        final List<String> ids = getIds("looping_video");
                        if (ids != null) {
                            preCallAPI();
                            settingProxy.setLoopingVideo(ids.get(checkedId), new SettingCallback() {
                                @Override
                                public void onSucceeded() {
                                    DeviceKit.loopingVideo = ids.get(checkedId);
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Follows the common radio pattern with the "screen_protect" key. Like the other optional
     * rows, it can be hidden when the dynamic config omits the key.
     */
    private void showScreenProtectDialog() {
        final List<String> settings = getTexts("screen_protect");
        if (settings.size() == 0) {
            return;
        }
        int checkedIndex = settings.indexOf(screenProtectText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_screen_protect), settings, checkedIndex,
                new RadioGroupListener() {

                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedId) {
                        final List<String> ids = getIds("screen_protect");
                        if (ids != null) {
                            preCallAPI();
                            settingProxy.setScreenProtect(ids.get(checkedId), new SettingCallback() {
                                @Override
                                public void onSucceeded() {
                                    DeviceKit.screenProtect = ids.get(checkedId);
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Follows the common radio pattern with the "sound_indicator" key. The chosen id is captured
     * before the request so the cache matches what was sent.
     */
    private void showSoundIndicatorDialog() {
        final List<String> settings = getTexts("sound_indicator");
        if (settings.size() == 0) {
            return;
        }
        int checkedIndex = settings.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_indicator), settings, checkedIndex,
                new RadioGroupListener() {

                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedId) {
                        final List<String> ids = getIds("sound_indicator");
                        if (ids != null) {
                            preCallAPI();
                            final String value = ids.get(checkedId);
                            settingProxy.setSoundIndicator(value, new SettingCallback() {
                                @Override
                                public void onSucceeded() {
                                    DeviceKit.soundIndicator = value;
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Follows the common radio pattern with the "speed_warning" key. The row is one of those
     * hideItemIfUnsupported can hide.
     */
    private void showSpeedWarningDialog() {
        final List<String> settings = getTexts("speed_warning");
        if (settings.size() == 0) {
            return;
        }
        int checkedIndex = settings.indexOf(speedWarningText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_speed_warning), settings, checkedIndex,
                new RadioGroupListener() {

                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedId) {
                        final List<String> ids = getIds("speed_warning");
                        if (ids != null) {
                            preCallAPI();
                            settingProxy.setSpeedWarning(ids.get(checkedId), new SettingCallback() {
                                @Override
                                public void onSucceeded() {
                                    DeviceKit.speedWarning = ids.get(checkedId);
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 格式化存储空间
     */
    private void showStorageFormatDialog() {
        // Reached from the storage info row. It shares setFormat with showFormatDialog but uses a
        // different prompt and its own failure toast.
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg("校准存储空间将格式化，并清除所有录制数据")
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton("格式化", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        preCallAPI();
                        dialog.dismiss();
                        // The false argument turns off the generic toasts, so a failure shows only
                        // the specific message from onFailed and a success shows no toast.
                        SettingCallback cb = new SettingCallback(false) {
                            @Override
                            public void onFailed() {
                                // onFailed runs inside failureTask, which is already on the UI
                                // thread, so the toast can be shown directly.
                                toast("格式化失败");
                            }

                            @Override
                            public void onSucceeded() {
                                // A successful wipe makes the free space equal to the card
                                // capacity, so it is saved as the total.
                                refreshSdSpace(true);
                            }
                        };
                        settingProxy.setFormat(cb);
                    }
                }).show();
    }

    /**
     * The watermark row reads and writes under the "timestamp" config key, not under a key named
     * after watermark.
     */
    private void showTimeWatermarkDialog() {
        final List<String> settings = getTexts("timestamp");
        if (settings.size() == 0) {
            return;
        }
        int checkedIndex = settings.indexOf(watermarkText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_time_watermark), settings, checkedIndex,
                new RadioGroupListener() {

                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedId) {
                        final List<String> ids = getIds("timestamp");
                        if (ids != null) {
                            preCallAPI();
                            final String value = ids.get(checkedId);
                            settingProxy.setWatermark(value, new SettingCallback() {
                                @Override
                                public void onSucceeded() {
                                    DeviceKit.watermark = value;
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Vibrate recording can be changed only while DeviceKit reports monitor mode as on; otherwise
     * the user just gets a toast and no dialog opens.
     */
    private void showVibrateRecordDialog() {
        // The check reads the cached DeviceKit state, which showMonitorModeDialog updates on
        // success, so a monitor mode change made on this screen takes effect at once.
        if (DeviceKit.isMonitorModeON()) {
            final List<String> vibrateRecords = getTexts("vibrate_record");
            if (vibrateRecords.size() == 0) {
                return;
            }
            // If the label was drawn from an id that has no matching text, indexOf gives -1 and
            // nothing is preselected.
            int checkedIndex = vibrateRecords.indexOf(vibrateRecordText.getText()
                    .toString());
            showRadioGroupDialog(getString(R.string.setting_vibrate_record), vibrateRecords,
                    checkedIndex, new RadioGroupListener() {

                        @Override
                        public void onConfirm(DialogInterface dialog, final int checkedId) {
                            final List<String> ids = getIds("vibrate_record");
                            if (ids != null) {
                                preCallAPI();
                                settingProxy.setVibrateRecord(ids.get(checkedId),
                                        new SettingCallback() {
                                            @Override
                                            public void onSucceeded() {
                                                DeviceKit.vibrateRecord = ids.get(checkedId);
                                            }
                                        });
                            }
                            dialog.dismiss();
                        }
                    });
        } else {
            toast(getString(R.string.vibrate_record_cannot_change));
        }
    }

    /**
     * Choosing the id "1" first opens a second confirmation carrying an H265 note, and the request
     * is sent only after OK. Any other id is sent at once.
     */
    private void showVideoEncodeDialog() {
        final List<String> videoEncodes = getTexts("video_encode");
        if (videoEncodes.size() == 0) {
            return;
        }
        int checkedIndex = videoEncodes.indexOf(videoEncodeText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video_encode_ppg), videoEncodes,
                checkedIndex, new RadioGroupListener() {

                    @Override
                    public void onConfirm(DialogInterface dialog, int checkedId) {
                        final List<String> ids = getIds("video_encode");
                        if (ids != null) {
                            final String value = ids.get(checkedId);
                            // The comparison is on the raw id string, so this branch depends on
                            // the device config using "1" for that encoding.
                            if ("1".equals(value)) {             // H265
                                // The outer radio dialog is dismissed below while this note stays
                                // open, because the two dialogs are separate objects.
                                new TimaMsgDialog.Builder(SettingsActivity.this)
                                        .setMsg(R.string.video_encode_h265_note)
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
                                                settingProxy.setVideoEncode(value, new SettingCallback() {
                                                    @Override
                                                    public void onSucceeded() {
                                                        DeviceKit.videoEncode = value;
                                                    }
                                                });
                                                dialog.dismiss();
                                            }
                                        })
                                        .create()
                                        .show();
                            } else {
                                // This branch sends the request without calling preCallAPI, while
                                // the callback still runs afterCallAPI when the answer arrives.
                                settingProxy.setVideoEncode(value, new SettingCallback() {
                                    @Override
                                    public void onSucceeded() {
                                        DeviceKit.videoEncode = value;
                                    }
                                });
                            }
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Follows the common radio pattern with the "video_resolution" key. On success,
     * DeviceKit.videoRes holds the new id.
     */
    private void showVideoResolutionDialog() {
        final List<String> videoResolutions = getTexts("video_resolution");
        if (videoResolutions.size() == 0) {
            return;
        }
        // The current label, written by onRefresh from DeviceKit.videoRes, decides which option is
        // checked.
        int checkedIndex = videoResolutions.indexOf(videoResolutionText.getText()
                .toString());
        showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution),
                videoResolutions, checkedIndex, new RadioGroupListener() {

                    @Override
                    public void onConfirm(DialogInterface dialog, final int checkedId) {
                        final List<String> ids = getIds("video_resolution");
                        if (ids != null) {
                            preCallAPI();
                            settingProxy.setVideoRes(ids.get(checkedId), new SettingCallback() {
                                @Override
                                public void onSucceeded() {
                                    DeviceKit.videoRes = ids.get(checkedId);
                                }
                            });

                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Unlike the SSID box, the password box is not prefilled with the current value. A successful
     * change leads to the same reconnect dialog.
     */
    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        // The second string is the hint shown in the password input.
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek),
                getString(R.string.setting_input_new_pwd), new WifiInputListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String text) {
                        dialog.dismiss();
                        preCallAPI();
                        settingProxy.setWifiPwd(text, new SettingCallback() {
                            @Override
                            public void onSucceeded() {
                                showReconnectDialog(false);
                            }
                        });
                    }
                });
    }

    /**
     * Sends each row tap to its dialog by view id. Ids with no branch are ignored.
     */
    @Override
    public void onClick(View v) {
        // Taps flagged by the quick-click check are dropped, so repeated taps in quick succession
        // do not stack several dialogs.
        if (TimaUtil.isQuickClick()) {
            return;
        }

        // The branches compare against resource ids with if/else rather than a switch, which works
        // whether or not R ids are compile-time constants.
        int id = v.getId();

        // 切换设备
        if (id == R.id.rl_switch_device) {
            showSwitchDeviceDialog();

        } else if (id == R.id.rl_wifi_ssid) {
            showSsidDialog();

        } else if (id == R.id.rl_wifi_pwd) {
            showWifiPwdDialog();

        } else if (id == R.id.rl_video_Resolution) {
            showVideoResolutionDialog();

        } else if (id == R.id.rl_gsensor) {
            showGsensorDialog();

        } else if (id == R.id.rl_record_loop) {
            showLoopingVideoDialog();

        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();

        } else if (id == R.id.rl_time_watermark) {
            showTimeWatermarkDialog();

        } else if (id == R.id.rl_storage_info) {
            showStorageFormatDialog();

        } else if (id == R.id.rl_format) {
            showFormatDialog();

            // 恢复出厂设置
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        } else if (id == R.id.rl_vibrate_record) {
            showVibrateRecordDialog();
        } else if (id == R.id.rl_monitor_mode) {
            showMonitorModeDialog();
        } else if (id == R.id.rl_video_encode) {
            showVideoEncodeDialog();
        } else if (id == R.id.rl_screen_protect) {
            showScreenProtectDialog();
        } else if (id == R.id.rl_speed_warning) {
            showSpeedWarningDialog();
        } else if (id == R.id.rl_movie_ev) {
            showMovieEvDialog();
        } else if (id == R.id.rl_boot_sound) {
            showBootSoundDialog();
        }
    }

    /**
     * The layout, preferences and view fields are set up before the super call, and the first
     * space query starts before it too.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come first, because bindViews looks up its views in this layout.
        setContentView(R.layout.settings_activity_novatek_bszy_ppg);
        preferences = getSharedPreferences("sd_space_com.quarero.app.dr.novatek_bszy_ppg", Context.MODE_PRIVATE);
        bindViews();
        // preferences must be assigned before this call, because the space callback reads and may
        // write it.
        refreshSdSpace(false);

        // The base class's onCreate runs only after this screen's own views and preferences are
        // ready.
        super.onCreate(savedInstanceState);
    }

    /**
     * Redraws every label from DeviceKit. It runs after each setting answer and after each space
     * query, and does nothing while the screen is finishing or before device settings exist.
     */
    @Override
    public void onRefresh() {
        if (isFinishing()) {
            return;
        }

        // Without loaded settings there is nothing to show, so the labels keep their previous
        // text; this also guards hideUnsupportedItems.
        AllSettingsResponse settings = DeviceKit.settings;
        if (settings == null) {
            return;
        }

        DynamicConfig dynamicConfig = settings.dynamicConfig;
        if (dynamicConfig != null) {
            // The device's dynamic config is merged into the inherited default config before any
            // idToText call, so the labels are resolved against the merged option lists.
            defaultConfig.mix(dynamicConfig);
        }

        // Visibility is recomputed on every refresh, since the dynamic config can differ after
        // settings are reloaded.
        hideUnsupportedItems();
        // 设置当前状态
        wifiSsidText.setText(DeviceKit.wifiSSID);
        // idToText turns each cached device id into the label for its key. The same labels are
        // later matched with indexOf when a dialog opens.
        videoResolutionText.setText(idToText("video_resolution", DeviceKit.videoRes));
        gsensorText.setText(idToText("gsensor", DeviceKit.gSensor));
        loopingVideoText.setText(idToText("looping_video", DeviceKit.loopingVideo));
        speedWarningText.setText(idToText("speed_warning", DeviceKit.speedWarning));
        movieEvText.setText(idToText("movie_ev", DeviceKit.movieEV));
        soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.soundIndicator));
        screenProtectText.setText(idToText("screen_protect", DeviceKit.screenProtect));
        monitorModeText.setText(idToText("monitor_mode", DeviceKit.monitorMode));
        bootSoundText.setText(idToText("boot_sound", DeviceKit.bootSound));
        vibrateRecordText.setText(idToText("vibrate_record", DeviceKit.vibrateRecord));
        // 时间水印
        watermarkText.setText(idToText("timestamp", DeviceKit.watermark));
        videoEncodeText.setText(idToText("video_encode", DeviceKit.videoEncode));

        // Shows whatever the last space query produced, or the initial placeholder if none has
        // answered yet.
        storageInfoText.setText(totalSpaceText);
        versionText.setText(DeviceKit.fwVersion);
        // The speech text and the contact view are updated only when speech is supported;
        // otherwise hideUnsupportedItems has already hidden the whole row.
        if (DeviceKit.isSupportSpeech) {
            speechText.setText(getString(DeviceKit.isSpeechActivated ?
                    R.string.setting_speech_activated : R.string.setting_speech_inactivated));
            speechContactView.setVisibility(DeviceKit.isSpeechActivated ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * An inner class, so it can reach the activity's afterCallAPI, onRefresh and toast. Subclasses
     * override onSucceeded or onFailed for per-setting work, which always runs on the UI thread
     * before the labels are redrawn.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {

        /**
         * Defaults to true; pass false to the other constructor when the caller shows its own
         * feedback instead.
         */
        public boolean showToast = true;

        public SettingCallback() {
        }

        /**
         * Callers use false when a follow-up dialog or a specific message replaces the generic
         * toast.
         */
        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }

        // 为了在主线程执行
        public Runnable successTask = new Runnable() {

            @Override
            public void run() {
                // afterCallAPI runs first, pairing with the preCallAPI the caller made before the
                // request.
                afterCallAPI();
                // The subclass updates DeviceKit here, and this must happen before onRefresh,
                // which reads those fields to draw the labels.
                onSucceeded();
                // The labels are refreshed even if onSucceeded changed nothing, so the screen
                // always matches the DeviceKit cache.
                onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_success));
                }
            }
        };

        // 为了在主线程执行
        public Runnable failureTask = new Runnable() {

            @Override
            public void run() {
                afterCallAPI();
                // On failure DeviceKit is left unchanged, so the following onRefresh puts back the
                // previous label.
                onFailed();
                onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_fail));
                }
            }
        };

        /**
         * The API may call back on a worker thread; runOnUiThread runs the task at once when
         * already on the UI thread and posts it otherwise.
         */
        @Override
        public void onSuccess(DeviceResponse response) {
            runOnUiThread(successTask);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            runOnUiThread(failureTask);
        }

        /**
         * An empty hook; subclasses override it to apply the confirmed value or to show the next
         * dialog.
         */
        public void onSucceeded() {
        }

        public void onFailed() {
        }
    }
}
