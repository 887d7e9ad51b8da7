/*
 * Shows the device's current settings and lets the user change them, format storage, sync time or
 * factory-reset through one SettingProxy. Each change calls preCallAPI and then a proxy method
 * with a SettingsResultCallback. On reply, that callback hops to the UI thread, calls
 * afterCallAPI, runs its hook to update DeviceKit, and redraws through onRefresh. onRefresh turns
 * the ids held in DeviceKit into display texts. Radio-style settings use separate Listener and
 * Callback classes that reach the proxy through getSettingProxy. The storage row is filled by
 * querySdSpace, which keeps the total size in SharedPreferences.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.device.DeviceKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.SDSpaceResponse;
import com.quarero.lib.dr.res.setting.config.DefaultConfig;
import com.quarero.lib.dr.res.setting.config.DynamicConfig;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {
    private static final String logTag = "SettingsActivity";
    /**
     * One proxy per activity; every device command on this screen goes through it.
     */
    private SettingProxy settingProxy = new SettingProxy();
    /**
     * Assigned in onCreate before querySdSpace runs, because the success path of that query reads
     * and writes the "total_space" key.
     */
    private SharedPreferences prefs;
    private TextView wifiSsidText;
    private TextView videoResText;
    private TextView recordLoopText;
    private TextView languageText;
    private TextView gSensorText;
    private TextView parkingGuardText;
    private TextView parkingMonitorText;
    private TextView soundIndicatorText;
    private TextView autoPowerOffText;
    private TextView storageInfoText;
    private TextView versionText;
    /**
     * Storage row text that onRefresh writes. It keeps this initial value until a querySdSpace
     * success replaces it; failures leave it unchanged.
     */
    private String sdSpaceText = "获取中";

    /**
     * Static accessor that lets the listener classes in sibling files reach the private proxy.
     */
    public static SettingProxy getSettingProxy(SettingsActivity activity) {
        return activity.settingProxy;
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Registers this activity as the click handler for every row and caches the value views that
     * onRefresh writes into. It needs the layout already set.
     */
    private void initViews() {
        setClickListener(findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_sync_time), findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_record_loop), findViewById(R.id.rl_language),
                findViewById(R.id.rl_gsensor), findViewById(R.id.rl_parking_guard),
                findViewById(R.id.rl_parking_monitor), findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_auto_poweroff), findViewById(R.id.rl_storage_info),
                findViewById(R.id.rl_format), findViewById(R.id.rl_factory_reset));
        wifiSsidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        videoResText = (TextView) findViewById(R.id.tv_video_Resolution);
        recordLoopText = (TextView) findViewById(R.id.tv_record_loop);
        languageText = (TextView) findViewById(R.id.tv_language);
        gSensorText = (TextView) findViewById(R.id.tv_gsensor);
        parkingGuardText = (TextView) findViewById(R.id.tv_parking_guard);
        parkingMonitorText = (TextView) findViewById(R.id.tv_parking_monitor);
        soundIndicatorText = (TextView) findViewById(R.id.tv_sound_indicator);
        autoPowerOffText = (TextView) findViewById(R.id.tv_auto_poweroff);
        storageInfoText = (TextView) findViewById(R.id.tv_storage_info);
        versionText = (TextView) findViewById(R.id.tv_version);
    }

    /**
     * apply writes in the background, but readTotalSpace sees the new value at once in this
     * process.
     */
    private void saveTotalSpace(String total) {
        prefs.edit().putString("total_space", total).apply();
    }

    /**
     * Returns a fixed fallback text when no total has been saved yet.
     */
    private String readTotalSpace() {
        return prefs.getString("total_space", "未知");
    }

    @Override
    public void onClick(View v) {
        // Drops taps that come too soon after the previous one, so a double tap cannot open two
        // dialogs or send two commands.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        // Any view id not listed falls through and does nothing.
        int id = v.getId();
        if (id == R.id.rl_wifi_ssid) {
            showWifiSsidDialog();
        } else if (id == R.id.rl_sync_time) {
            syncTime();
        } else if (id == R.id.rl_wifi_pwd) {
            showWifiPwdDialog();
        } else if (id == R.id.rl_video_Resolution) {
            showVideoResDialog();
        } else if (id == R.id.rl_record_loop) {
            showVideoTimeDialog();
        } else if (id == R.id.rl_language) {
            showLanguageDialog();
        } else if (id == R.id.rl_gsensor) {
            showGSensorDialog();
        } else if (id == R.id.rl_parking_guard) {
            showParkingGuardDialog();
        } else if (id == R.id.rl_parking_monitor) {
            showParkingMonitorDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_auto_poweroff) {
            showAutoPowerOffDialog();
        } else if (id == R.id.rl_storage_info) {
            showStorageFormatDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        }
    }

    /**
     * After confirmation, asks the device to reset to defaults. On success it shows the reconnect
     * notice in its reset form.
     */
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
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preCallAPI();
                        // false suppresses the generic success and failure toasts, because success
                        // leads straight to the reconnect dialog.
                        settingProxy.setFactoryReset(new SettingsResultCallback(false) {
                            @Override
                            public void onSucceededHook() {
                                showReconnectNotice(true);
                            }
                        });
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void showFormatDialog() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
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
                        // On success, re-queries the card with save=true, so the freshly formatted
                        // size is stored as the total.
                        settingProxy.setFormat(new SettingsResultCallback() {
                            @Override
                            public void onSucceededHook() {
                                querySdSpace(true);
                            }
                        });
                    }
                })
                .create()
                .show();
    }

    /**
     * No hook here: success or failure only gets the default toast and a refresh.
     */
    private void syncTime() {
        preCallAPI();
        settingProxy.syncTime(new SettingsResultCallback());
    }

    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        // The input is prefilled with the SSID currently shown, so an unchanged confirm sends the
        // same name back.
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek), wifiSsidText.getText().toString(), getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, String text) {
                dialog.dismiss();
                preCallAPI();
                // A changed SSID drops the current Wi-Fi link, so success goes on to the reconnect
                // notice.
                settingProxy.setWifiSSID(text, new SettingsResultCallback() {
                    @Override
                    public void onSucceededHook() {
                        showReconnectNotice(false);
                    }
                });
            }
        });
    }

    /**
     * Shows a notice the user cannot back out of. OK tells the device to reconnect Wi-Fi, and the
     * app then disconnects on either outcome. reset picks the factory-reset wording over the Wi-Fi
     * wording.
     */
    private void showReconnectNotice(boolean reset) {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(reset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        settingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onFailure(int code, String msg) {
                                // Both outcomes disconnect and close the pending state, so the
                                // screen is never left waiting on a link that has just changed.
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }

                            @Override
                            public void onSuccess(DeviceResponse deviceResponse) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }
                        });
                    }
                })
                .create();
        // The back key and taps outside cannot close the notice; the reconnect step runs only
        // through OK.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd), new WifiInputListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, String text) {
                dialog.dismiss();
                preCallAPI();
                // A new password also breaks the current link, so success shows the same reconnect
                // notice as an SSID change.
                settingProxy.setWifiPwd(text, new SettingsResultCallback() {
                    @Override
                    public void onSucceededHook() {
                        showReconnectNotice(false);
                    }
                });
            }
        });
    }

    /**
     * Seven radio dialogs follow this same pattern: texts from getTexts, preselection from the
     * shown value, and a listener that maps the checked index back through getIds.
     */
    private void showVideoResDialog() {
        List<String> ids = getTexts("movie_size");
        // With no options for this key there is nothing to choose, so no dialog is shown.
        if (ids.size() == 0) {
            return;
        }
        // Preselects the option whose text matches the row. If the row holds text not in the list,
        // for example before the first refresh, indexOf returns -1.
        int id = ids.indexOf(videoResText.getText().toString());
        // The listener sends getIds("movie_size") at the checked index, so the ids and texts must
        // be in the same order.
        showRadioGroupDialog(getString(R.string.setting_video), ids, id, new VideoResListener(this));
    }

    private void showVideoTimeDialog() {
        List<String> ids = getTexts("video_time");
        if (ids.size() == 0) {
            return;
        }
        int id = ids.indexOf(recordLoopText.getText().toString());
        showRadioGroupDialog(getString(R.string.video_time), ids, id, new VideoTimeListener(this));
    }

    private void showLanguageDialog() {
        List<String> ids = getTexts("language_setting");
        if (ids.size() == 0) {
            return;
        }
        int id = ids.indexOf(languageText.getText().toString());
        showRadioGroupDialog(getString(R.string.language_setting), ids, id, new LanguageListener(this));
    }

    private void showGSensorDialog() {
        List<String> ids = getTexts("vibration_sensor");
        if (ids.size() == 0) {
            return;
        }
        int id = ids.indexOf(gSensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.vibration_sensor), ids, id, new GSensorListener(this));
    }

    private void showParkingGuardDialog() {
        List<String> ids = getTexts("parking_guard");
        if (ids.size() == 0) {
            return;
        }
        int id = ids.indexOf(parkingGuardText.getText().toString());
        showRadioGroupDialog(getString(R.string.parking_guard), ids, id, new ParkingGuardListener(this));
    }

    private void showParkingMonitorDialog() {
        List<String> ids = getTexts("parking_monitor");
        if (ids.size() == 0) {
            return;
        }
        int id = ids.indexOf(parkingMonitorText.getText().toString());
        showRadioGroupDialog(getString(R.string.parking_monitor), ids, id, new ParkingMonitorListener(this));
    }

    private void showSoundIndicatorDialog() {
        List<String> ids = getTexts("record_sound");
        if (ids.size() == 0) {
            return;
        }
        int id = ids.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(getString(R.string.record_sound), ids, id, new SoundIndicatorListener(this));
    }

    private void showAutoPowerOffDialog() {
        List<String> ids = getTexts("auto_poweroff");
        // The same empty-list guard as the other radio dialogs; without any options, tapping the
        // row does nothing.
        if (ids.size() == 0) {
            return;
        }
        int id = ids.indexOf(autoPowerOffText.getText().toString());
        showRadioGroupDialog(getString(R.string.auto_poweroff), ids, id, new AutoPowerOffListener(this));
    }

    /**
     * Formats the card after confirmation and then recalibrates the stored total. A failure shows
     * its own toast.
     */
    private void showStorageFormatDialog() {
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg("校准存储空间将格式化，并清除所有录制数据")
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton("格式化", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        preCallAPI();
                        dialogInterface.dismiss();
                        // false hides the generic toasts; onFailedHook supplies the
                        // format-specific failure message instead.
                        settingProxy.setFormat(new SettingsResultCallback(false) {
                            @Override
                            public void onFailedHook() {
                                toast("格式化失败");
                            }

                            @Override
                            public void onSucceededHook() {
                                // save=true makes the size reported right after formatting the new
                                // stored total.
                                querySdSpace(true);
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Asks the device for card space and updates sdSpaceText. When save is true, the size also
     * becomes the stored total. Only the success path changes anything.
     */
    private void querySdSpace(final boolean save) {
        this.settingProxy.getSDSpace(new ApiCallback<SDSpaceResponse>() {
            @Override
            public void onSuccess(SDSpaceResponse sdSpaceResponse) {
                // The raw space string is parsed without throwing and then formatted for display.
                String format = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(sdSpaceResponse.space));
                if (save) {
                    saveTotalSpace(format);
                }
                // The result reads as current size over stored total. If the saved total is S and
                // a later query yields F, the row reads F/S; right after a format with save=true
                // both sides are the same value.
                String res = format + "/" + readTotalSpace();
                // If DeviceKit reports the card as not ready, a fixed error text replaces the
                // size.
                sdSpaceText = !DeviceKit.isSDReady() ? "无存储卡或存储卡异常" : res;
                // The reply may arrive off the main thread, so the refresh is posted to the UI
                // thread and skipped once the activity is finishing.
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
            public void onFailure(int code, String msg) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must exist before initViews looks up rows, and prefs must be set before
        // querySdSpace, whose callback reads them.
        setContentView(R.layout.settings_activity_novatek_jxw_mkx_4g);
        this.prefs = this.getSharedPreferences("sd_space_com.quarero.app.dr.novatek_jxw_mkx_4g", MODE_PRIVATE);
        initViews();
        // save=false shows current space against the previously stored total without overwriting
        // it.
        querySdSpace(false);
        super.onCreate(savedInstanceState);
        // On multi-camera devices, defaultConfig is replaced with the dual-camera file after
        // super.onCreate returns.
        if (DrHelper.get().isMultiCam()) {
            defaultConfig = DefaultConfig.load(this, "settings_" + DrHelper.get().appID() + "_dual_cam.json");
        }
    }

    /**
     * Redraws every value row from DeviceKit. Every device reply and every storage query success
     * calls it on the UI thread.
     */
    @Override
    public void onRefresh() {
        if (isFinishing()) {
            return;
        }
        AllSettingsResponse response = DeviceKit.settings;
        // Until the device settings have loaded, nothing is redrawn and the rows keep their
        // previous text.
        if (response == null) {
            return;
        }
        DynamicConfig dynamicConfig = response.dynamicConfig;
        if (dynamicConfig != null) {
            // Device-supplied config is merged into defaultConfig before the idToText lookups
            // below run.
            defaultConfig.mix(dynamicConfig);
        }
        wifiSsidText.setText(DeviceKit.wifiSSID);
        // DeviceKit holds ids, the same values the listeners send, so each one is mapped back to
        // its display text here.
        videoResText.setText(idToText("movie_size", DeviceKit.videoRes));
        recordLoopText.setText(idToText("video_time", DeviceKit.loopingVideo));
        languageText.setText(idToText("language_setting", DeviceKit.language));
        gSensorText.setText(idToText("vibration_sensor", DeviceKit.gSensor));
        parkingGuardText.setText(idToText("parking_guard", DeviceKit.parkingGuard));
        parkingMonitorText.setText(idToText("parking_monitor", DeviceKit.parkingMonitor));
        soundIndicatorText.setText(idToText("record_sound", DeviceKit.soundIndicator));
        autoPowerOffText.setText(idToText("auto_poweroff", DeviceKit.autoPowerOff));
        storageInfoText.setText(this.sdSpaceText);
        versionText.setText(DeviceKit.fwVersion);
    }

    // Finishes the pending API call on the UI thread, refreshes the view and optionally toasts the result.
    public class SettingsResultCallback extends ApiCallback<DeviceResponse> {
        /**
         * When true, a success or failure toast follows the refresh. The no-argument constructor
         * turns it on.
         */
        public boolean showToast;
        /**
         * Gives the runnables an explicit handle on the enclosing activity, including for
         * subclasses declared in other files.
         */
        final SettingsActivity outerActivity() {
            return SettingsActivity.this;
        }

        public SettingsResultCallback() {
            showToast = true;
        }

        public SettingsResultCallback(boolean showToast) {
            this.showToast = showToast;
        }

        @Override
        public void onSuccess(DeviceResponse deviceResponse) {
            // Device replies may come off the main thread, so all follow-up work is posted to the
            // UI thread.
            runOnUiThread(successRunnable);
        }

        @Override
        public void onFailure(int code, String msg) {
            runOnUiThread(failureRunnable);
        }

        /**
         * Order matters here. afterCallAPI ends the pending state, the hook updates DeviceKit, and
         * only then does onRefresh read it. Refreshing before the hook would redraw the old value.
         */
        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSucceededHook();
                onRefresh();
                if (showToast) {
                    outerActivity().toast(getString(R.string.set_success));
                }
            }
        };
        /**
         * DeviceKit is left unchanged on failure, so this refresh shows the previous value again.
         */
        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailedHook();
                onRefresh();
                if (showToast) {
                    outerActivity().toast(getString(R.string.set_fail));
                }
            }
        };

        /**
         * Empty by default. Subclasses override it to store the accepted value or start a
         * follow-up step.
         */
        public void onSucceededHook() {
        }

        public void onFailedHook() {
        }
    }
}
