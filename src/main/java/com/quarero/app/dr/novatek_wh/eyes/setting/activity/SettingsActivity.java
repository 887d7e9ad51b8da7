/*
 * Settings screen for the connected device. Tapping a row opens a dialog, a confirmed choice goes
 * through one SettingProxy to the device, and ResultCallback posts the reply back to the UI
 * thread. Labels are not stored in the activity: onRefresh reads DeviceKit's static fields and
 * maps ids to text, so the per-setting callbacks write DeviceKit before the refresh runs.
 * Dialog-started calls begin with preCallAPI and their replies end with afterCallAPI. The storage
 * line comes from a separate space query, and the total capacity from that query is cached in
 * shared preferences.
 */
package com.quarero.app.dr.novatek_wh.eyes.setting.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_wh.R;
import com.quarero.app.dr.novatek_wh.device.DeviceApi;
import com.quarero.app.dr.novatek_wh.device.DeviceKit;
import com.quarero.app.dr.novatek_wh.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.SDSpaceResponse;
import com.quarero.lib.dr.res.setting.config.DynamicConfig;
import com.quarero.lib.dr.res.utils.PausedByHomeKit;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {

    private static final String TAG = "SettingsActivity";

    /**
     * Shared by the activity and every radio listener for device setting calls, as well as the
     * space query.
     */
    private SettingProxy settingProxy = new SettingProxy();
    /**
     * Created in onCreate. Its next-home-event flag is cleared before back navigation and before
     * the Wi-Fi input dialogs. It is set again on cancel or once the reconnect call finishes.
     */
    private PausedByHomeKit homeKitPauser;
    /**
     * Holds only the cached total SD capacity, under "total_space". See writeTotalSpace and
     * readTotalSpace.
     */
    private SharedPreferences prefs;

    /**
     * Value labels beside each row. They are found in bindViews and rewritten on each onRefresh,
     * and the show*Dialog methods read them back to preselect the current choice.
     */
    private TextView wifiSsidText;
    private TextView videoResolutionText;
    private TextView photoResolutionText;
    private TextView recordLoopText;
    private TextView parkGuardFpsText;
    private TextView parkGuardTimeText;
    private TextView movieParkText;
    private TextView gSensorText;
    private TextView soundIndicatorText;
    private TextView moveObserveText;
    private TextView wdrText;
    private TextView autoRecordText;
    private TextView timeWatermarkText;
    private TextView soundPromptText;
    private TextView storageInfoText;
    private TextView versionText;

    /**
     * Storage line shown by onRefresh. It keeps this loading placeholder until a successful space
     * query replaces it, and a failed query leaves it as it is.
     */
    private String statusText = "获取中";

    // Gives the radio group listeners access to the proxy.
    public static SettingProxy getSettingProxy(SettingsActivity activity) {
        // A static accessor is needed because the listeners are separate top-level classes and
        // cannot read this private field.
        return activity.settingProxy;
    }

    @Override
    public void onBackPressed() {
        // Clears the helper's next-home-event flag before going back. clickBack takes the same
        // path.
        homeKitPauser.setNextHomeEvent(false);
        super.onBackPressed();
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    @Override
    public void finish() {
        // On each finish, whatever triggers it, the device is asked to start live view again, with
        // ApiCallback.async() as the callback.
        DeviceApi.startLiveView(ApiCallback.async());
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews looks up rows, and prefs must be set before
        // loadSdSpace, whose reply reads the cached total. Passing false keeps that cached total
        // rather than overwriting it.
        setContentView(R.layout.settings_activity_novatek_wh);
        homeKitPauser = PausedByHomeKit.create(this);
        prefs = getSharedPreferences("sd_space_com.quarero.app.dr.novatek_wh", Context.MODE_PRIVATE);
        bindViews();
        loadSdSpace(false);
        super.onCreate(savedInstanceState);
        return;
    }

    @Override
    public void onPause() {
        super.onPause();
        homeKitPauser.onPause();
        return;
    }

    @Override
    public void onRefresh() {
        if (isFinishing()) {
            return;
        }
        AllSettingsResponse resp = DeviceKit.settings;
        if (resp != null) {
            DynamicConfig dc = resp.dynamicConfig;
            if (dc != null) {
                // A settings reply without a dynamic config leaves defaultConfig as it was.
                defaultConfig.mix(dc);
            }
        } else {
            return;
        }
        // hideItemIfUnsupported dereferences DeviceKit.settings directly, so this call must stay
        // after the null check above.
        hideUnsupportedItems();

        // SSID and firmware version are shown raw. Every other row maps its stored device id to a
        // label with the same key its dialog and listener use, for example "record_mode" for
        // DeviceKit.recordMode.
        wifiSsidText.setText(DeviceKit.wifiSSID);
        videoResolutionText.setText(idToText("video_resolution", DeviceKit.videoRes));
        photoResolutionText.setText(idToText("photo_resolution", DeviceKit.imageRes));
        gSensorText.setText(idToText("gsensor", DeviceKit.gSensor));
        recordLoopText.setText(idToText("looping_video", DeviceKit.loopingVideo));
        parkGuardFpsText.setText(idToText("park_guard_fps", DeviceKit.parkGuardFPS));
        parkGuardTimeText.setText(idToText("park_guard_time", DeviceKit.parkGuardTime));
        movieParkText.setText(idToText("movie_park", DeviceKit.moviePark));
        soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.soundIndicator));
        moveObserveText.setText(idToText("move_observe", DeviceKit.moveObserve));
        wdrText.setText(idToText("wdr", DeviceKit.wDR));
        autoRecordText.setText(idToText("record_mode", DeviceKit.recordMode));
        timeWatermarkText.setText(idToText("timestamp", DeviceKit.watermark));
        soundPromptText.setText(idToText("sound_prompt", DeviceKit.soundPrompt));
        // Shows statusText, which loadSdSpace fills in.
        storageInfoText.setText(statusText);
        versionText.setText(DeviceKit.fwVersion);
        return;
    }

    @Override
    public void onClick(View v) {
        // When TimaUtil.isQuickClick() is true the tap is dropped, and this guard covers every row
        // below.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        // Each id registered in bindViews has exactly one branch here, so a new row needs an entry
        // in both places.
        int id = v.getId();
        if (id == R.id.rl_switch_device) {
            showSwitchDeviceDialog();
        } else if (id == R.id.rl_wifi_ssid) {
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
        } else if (id == R.id.rl_movie_park) {
            showMovieParkDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_move_observe) {
            showMoveObserveDialog();
        } else if (id == R.id.rl_wdr) {
            showWdrDialog();
        } else if (id == R.id.rl_auto_record) {
            showAutoRecordDialog();
        } else if (id == R.id.rl_time_watermark) {
            showWatermarkDialog();
        } else if (id == R.id.rl_storage_info) {
            showStorageFormatDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        } else if (id == R.id.rl_park_guard_fps) {
            showParkGuardFpsDialog();
        } else if (id == R.id.rl_park_guard_time) {
            showParkGuardTimeDialog();
        } else if (id == R.id.rl_sound_prompt) {
            showSoundPromptDialog();
        }
    }

    private void showGSensorDialog() {
        List<String> names = getTexts("gsensor");
        // Every radio dialog in this class follows this shape: an empty label list for the key
        // means no dialog opens and no device call is made.
        if (names.size() == 0) {
            return;
        }
        // Preselects the entry that matches the label now shown. If that label is not in names
        // (for example, onRefresh has not filled it yet), indexOf gives -1. GSensorListener later
        // indexes getIds("gsensor") with the chosen position, so the labels and ids for one key
        // must be in the same order.
        int current = names.indexOf(gSensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), names, current, new GSensorListener(this));
    }

    private void showLoopingVideoDialog() {
        List<String> names = getTexts("looping_video");
        if (names.size() == 0) {
            return;
        }
        // The label list and the listener both use "looping_video", which matches the key
        // onRefresh uses for recordLoopText.
        int current = names.indexOf(recordLoopText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), names, current, new LoopingVideoListener(this));
    }

    private void showVideoResolutionDialog() {
        List<String> names = getTexts("video_resolution");
        if (names.size() == 0) {
            return;
        }
        int current = names.indexOf(videoResolutionText.getText().toString());
        // VideoResolutionListener sends the id, and its callback writes DeviceKit.videoRes only
        // after the device confirms.
        showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution), names, current, new VideoResolutionListener(this));
    }

    private void showStorageFormatDialog() {
        // Logs the tap before asking for confirmation, so the event is recorded even if the user
        // cancels.
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg("校准存储空间将格式化，并清除所有录制数据")
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton("格式化", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preCallAPI();
                        dialog.dismiss();
                        // ResultCallback(false) suppresses the generic toasts. On success, space
                        // is queried again with updateCapacity true, so the post-format figure
                        // becomes the cached total. On failure, this dialog shows its own message.
                        settingProxy.setFormat(new ResultCallback(false) {
                            @Override
                            public void onSucceeded() {
                                loadSdSpace(true);
                            }

                            @Override
                            public void onFailed() {
                                toast("格式化失败");
                            }
                        });
                    }
                }).show();
    }

    private void showSoundPromptDialog() {
        List<String> names = getTexts("sound_prompt");
        if (names.size() == 0) {
            return;
        }
        int idx = names.indexOf(soundPromptText.getText().toString());
        // The sound_prompt row can be hidden by hideUnsupportedItems, so this dialog is reachable
        // only when the device config lists the key or there is no config.
        showRadioGroupDialog(getString(R.string.setting_sound_prompt), names, idx, new SoundPromptListener(this));
    }

    private void showSoundIndicatorDialog() {
        List<String> names = getTexts("sound_indicator");
        if (names.size() == 0) {
            return;
        }
        int idx = names.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_indicator), names, idx, new SoundIndicatorListener(this));
    }

    private void showMovieParkDialog() {
        List<String> names = getTexts("movie_park");
        if (names.size() == 0) {
            return;
        }
        int idx = names.indexOf(movieParkText.getText().toString());
        // Like the park guard, sound prompt, move_observe and wdr rows, this row can be hidden
        // when the device config lacks "movie_park".
        showRadioGroupDialog(getString(R.string.setting_movie_park), names, idx, new MovieParkListener(this));
    }

    private void showParkGuardTimeDialog() {
        List<String> names = getTexts("park_guard_time");
        if (names.size() == 0) {
            return;
        }
        int idx = names.indexOf(parkGuardTimeText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_park_guard_time), names, idx, new ParkGuardTimeListener(this));
    }

    private void showParkGuardFpsDialog() {
        List<String> names = getTexts("park_guard_fps");
        if (names.size() == 0) {
            return;
        }
        int idx = names.indexOf(parkGuardFpsText.getText().toString());
        // The label comes from parkGuardFpsText, which onRefresh fills from DeviceKit.parkGuardFPS
        // through idToText("park_guard_fps").
        showRadioGroupDialog(getString(R.string.setting_park_guard_fps), names, idx, new ParkGuardFpsListener(this));
    }

    private void showPhotoResolutionDialog() {
        List<String> names = getTexts("photo_resolution");
        if (names.size() == 0) {
            return;
        }
        int idx = names.indexOf(photoResolutionText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_photo_novatek), names, idx, new PhotoResolutionListener(this));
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
                        // Unlike the storage-info path, the default ResultCallback keeps the
                        // generic success and failure toasts and has no custom failure step.
                        // Success still queries space again and caches the new total.
                        settingProxy.setFormat(new ResultCallback() {
                            @Override
                            public void onSucceeded() {
                                loadSdSpace(true);
                            }
                        });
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
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preCallAPI();
                        // No toast on reset. Success opens the reconnect dialog with the reset
                        // notice, and this confirm dialog is dismissed only after the call is
                        // issued.
                        settingProxy.setFactoryReset(new ResultCallback(false) {
                            @Override
                            public void onSucceeded() {
                                openReconnectDialog(true);
                            }
                        });
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void showAutoRecordDialog() {
        List<String> names = getTexts("record_mode");
        if (names.size() == 0) {
            return;
        }
        int current = names.indexOf(autoRecordText.getText().toString());
        // AutoRecordListener resolves the position against getIds("record_mode"), the key used
        // here for the labels.
        showRadioGroupDialog(getString(R.string.setting_auto_record), names, current, new AutoRecordListener(this));
    }

    private void showWdrDialog() {
        List<String> names = getTexts("wdr");
        if (names.size() == 0) {
            return;
        }
        int current = names.indexOf(wdrText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_wdr), names, current, new WdrListener(this));
    }

    private void showWatermarkDialog() {
        List<String> names = getTexts("timestamp");
        if (names.size() == 0) {
            return;
        }
        int idx = names.indexOf(timeWatermarkText.getText().toString());
        // The watermark row uses the "timestamp" key in all three places: the labels here, the
        // listener's ids and the label in onRefresh.
        showRadioGroupDialog(getString(R.string.setting_time_watermark), names, idx, new WatermarkListener(this));
    }

    private void showMoveObserveDialog() {
        List<String> names = getTexts("move_observe");
        if (names.size() == 0) {
            return;
        }
        int idx = names.indexOf(moveObserveText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_motion_detect), names, idx, new MoveObserveListener(this));
    }

    private void showWifiSsidDialog() {
        // The flag is cleared before the input dialog opens. Cancel sets it back, while confirm
        // leaves it cleared until the reconnect call in openReconnectDialog finishes.
        homeKitPauser.setNextHomeEvent(false);
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        // The field starts with the SSID currently displayed.
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek), wifiSsidText.getText().toString(),
                getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        homeKitPauser.setNextHomeEvent(true);
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String text) {
                        dialog.dismiss();
                        preCallAPI();
                        // Success opens the reconnect dialog with the Wi-Fi notice. Failure gets
                        // only the generic toast and refresh.
                        settingProxy.setWifiSSID(text, new ResultCallback() {
                            @Override
                            public void onSucceeded() {
                                openReconnectDialog(false);
                            }
                        });
                    }
                });
    }

    private void showWifiPwdDialog() {
        homeKitPauser.setNextHomeEvent(false);
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        // Same flow as the SSID dialog, except that no current value is passed, only a title and a
        // hint.
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd), new WifiInputListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                homeKitPauser.setNextHomeEvent(true);
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, String password) {
                dialog.dismiss();
                preCallAPI();
                settingProxy.setWifiPwd(password, new ResultCallback() {
                    @Override
                    public void onSucceeded() {
                        openReconnectDialog(false);
                    }
                });
            }
        });
    }

    /**
     * Only these six rows depend on the device's dynamic config. Rows are only hidden here and
     * never shown again, so a hidden row stays gone for the life of this activity.
     */
    private void hideUnsupportedItems() {
        hideItemIfUnsupported(R.id.rl_park_guard_fps, "park_guard_fps");
        hideItemIfUnsupported(R.id.rl_park_guard_time, "park_guard_time");
        hideItemIfUnsupported(R.id.rl_movie_park, "movie_park");
        hideItemIfUnsupported(R.id.rl_sound_prompt, "sound_prompt");
        hideItemIfUnsupported(R.id.rl_move_observe, "move_observe");
        hideItemIfUnsupported(R.id.rl_wdr, "wdr");
    }

    private void hideItemIfUnsupported(int itemId, String key) {
        // A settings reply without a dynamic config hides nothing. With one, each key it does not
        // list hides its row.
        DynamicConfig dc = DeviceKit.settings.dynamicConfig;
        if (dc != null && !dc.hasItem(key)) {
            findViewById(itemId).setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        // setClickListener comes from the base class, and onClick has a branch for each id listed
        // here.
        setClickListener(
                findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_photo_Resolution),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_park_guard_fps),
                findViewById(R.id.rl_park_guard_time),
                findViewById(R.id.rl_movie_park),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_wdr),
                findViewById(R.id.rl_auto_record),
                findViewById(R.id.rl_move_observe),
                findViewById(R.id.rl_time_watermark),
                findViewById(R.id.rl_sound_prompt),
                findViewById(R.id.rl_storage_info),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset)
        );

        // Each cast assumes the id is a TextView in settings_activity_novatek_wh. These are the
        // fields onRefresh writes.
        wifiSsidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        videoResolutionText = (TextView) findViewById(R.id.tv_video_Resolution);
        photoResolutionText = (TextView) findViewById(R.id.tv_photo_Resolution);
        recordLoopText = (TextView) findViewById(R.id.tv_record_loop);
        parkGuardFpsText = (TextView) findViewById(R.id.tv_park_guard_fps);
        parkGuardTimeText = (TextView) findViewById(R.id.tv_park_guard_time);
        movieParkText = (TextView) findViewById(R.id.tv_movie_park);
        gSensorText = (TextView) findViewById(R.id.tv_gsensor);
        soundIndicatorText = (TextView) findViewById(R.id.tv_sound_indicator);
        moveObserveText = (TextView) findViewById(R.id.tv_move_observe);
        wdrText = (TextView) findViewById(R.id.tv_wdr);
        autoRecordText = (TextView) findViewById(R.id.tv_auto_record);
        timeWatermarkText = (TextView) findViewById(R.id.tv_time_watermark);
        soundPromptText = (TextView) findViewById(R.id.tv_sound_prompt);
        storageInfoText = (TextView) findViewById(R.id.tv_storage_info);
        versionText = (TextView) findViewById(R.id.tv_version);
    }

    private void writeTotalSpace(String space) {
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // readTotalSpace, called right after in loadSdSpace, already sees the new value.
        prefs.edit().putString("total_space", space).apply();
    }

    private String readTotalSpace() {
        // Until a format has stored a capacity, the total reads as this unknown marker.
        return prefs.getString("total_space", "未知");
    }

    /**
     * Queries SD usage. resp.space goes through safeParseDouble and is formatted as a size string
     * S. With a cached total T, the line reads "S/T". When updateCapacity is true (after a
     * format), S is stored as the total first, so the line reads "S/S". If DeviceKit.isSDReady()
     * is false, the line becomes the no-card message instead.
     */
    private void loadSdSpace(final boolean updateCapacity) {
        settingProxy.getSDSpace(new ApiCallback<SDSpaceResponse>() {
            @Override
            public void onSuccess(SDSpaceResponse resp) {
                String chars = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(resp.space));
                if (updateCapacity) {
                    writeTotalSpace(chars);
                }
                String usedSpace = chars + "/" + readTotalSpace();
                statusText = DeviceKit.isSDReady() ? usedSpace : "无存储卡或存储卡异常";
                // Posted to the UI thread because onRefresh writes views. The finishing check
                // skips redrawing an activity that is closing.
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
            public void onFailure(int errorCode, String msg) {

            }
        });
    }

    private void openReconnectDialog(boolean isFactoryReset) {
        // Picks the reset or Wi-Fi notice. The only button starts reconnectWifi, and either
        // outcome then restores the home flag, disconnects DeviceKit and ends the busy state in
        // the same way.
        Dialog alert = new TimaMsgDialog.Builder(this)
                .setMsg(isFactoryReset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        settingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onFailure(int errorCode, String msg) {
                                homeKitPauser.setNextHomeEvent(true);
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }

                            @Override
                            public void onSuccess(DeviceResponse deviceResponse) {
                                homeKitPauser.setNextHomeEvent(true);
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }
                        });
                    }
                })
                .create();

        // Back presses and outside taps cannot close it, so the user can leave only through OK and
        // the reconnect step.
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Bridges device replies to the UI thread. onSuccess and onFailure post prepared tasks through
     * the enclosing activity's runOnUiThread, and subclasses hook in through onSucceeded and
     * onFailed. It is an inner class, so callers outside the activity build it with
     * activity.super().
     */
    public class ResultCallback extends ApiCallback<DeviceResponse> {

        /**
         * Defaults to true. Passing false silences the generic set_success and set_fail toasts,
         * for callers that show their own outcome.
         */
        public boolean toastOnResult = true;

        public ResultCallback() {}

        public ResultCallback(boolean toastOnResult) {
            this.toastOnResult = toastOnResult;
        }

        @Override
        public void onFailure(int code, String message) {
            runOnUiThread(failureTask);
        }

        @Override
        public void onSuccess(DeviceResponse deviceResponse) {
            runOnUiThread(successTask);
        }

        /**
         * Empty by default. The per-setting callbacks override it to store the new value in
         * DeviceKit.
         */
        public void onSucceeded() {}

        public void onFailed() {}

        /**
         * Order matters. afterCallAPI ends the busy state, onSucceeded updates DeviceKit, and only
         * then does onRefresh read DeviceKit, so the label shows the new value. Swapping the last
         * two would show the old one.
         */
        public Runnable successTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSucceeded();
                onRefresh();
                if (toastOnResult) {
                    SettingsActivity that = outerActivity();
                    that.toast(that.getString(R.string.set_success));
                }
            }
        };

        /**
         * onFailed runs before onRefresh. The per-setting callbacks leave it empty, so DeviceKit
         * keeps its old value and the label shows that value again.
         */
        public Runnable failureTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailed();
                onRefresh();
                if (toastOnResult) {
                    SettingsActivity that = outerActivity();
                    that.toast(that.getString(R.string.set_fail));
                }
            }
        };

        /**
         * Inside the anonymous Runnables, this refers to the Runnable, so the toast needs this
         * helper to reach the enclosing activity.
         */
        final SettingsActivity outerActivity() {
            return SettingsActivity.this;
        }
    }
}
