/*
 * Shows the connected device's settings and sends the user's changes to it. onCreate binds the
 * rows and asks for the SD space; onRefresh then copies the values kept in DeviceKit into the rows
 * through idToText and hides rows that the device's dynamic config lacks. Tapping a row opens a
 * radio dialog built from getTexts with the current text preselected; its listener sends the
 * chosen id through the shared SettingProxy, and a SettingCallback then runs on the UI thread to
 * close the pending call, store the value and call onRefresh again. Wi-Fi edits and factory reset
 * end with a reconnect notice that drops the device link, while format and storage calibration
 * refresh the SD space line.
 */
package com.quarero.app.dr.novatek_wjc.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_wjc.R;
import com.quarero.app.dr.novatek_wjc.device.DeviceKit;
import com.quarero.app.dr.novatek_wjc.eyes.setting.proxy.SettingProxy;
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
 * Relies on SettingsBaseActivity for getIds, getTexts, idToText, preCallAPI, afterCallAPI,
 * defaultConfig, toast and the radio and input dialogs; each pending state opened by preCallAPI is
 * closed by afterCallAPI, either in SettingCallback or in the reconnect callback.
 */
public class SettingsActivity extends SettingsBaseActivity {

    private static final String TAG = "SettingsActivity";
    private TextView autoRecordText;
    private TextView evText;
    private TextView gSensorText;
    private TextView loopingVideoText;
    private TextView parkingModeText;
    private TextView parkingFrameText;
    private TextView parkingTimeText;
    private TextView photoResolutionText;
    private TextView recordModeText ;
    /**
     * Text for the storage row; onRefresh copies it into storageInfoText, so this starting text
     * stays visible until a refreshSdSpace reply replaces it.
     */
    private String sdSpaceText = "获取中";
    /**
     * One proxy per activity carries every device request; the listener classes reach it through
     * getSettingProxy because the field is private.
     */
    private SettingProxy settingProxy = new SettingProxy();
    private TextView soundIndicatorText;
    /**
     * Opened in onCreate before refreshSdSpace runs, since that reply reads the saved total space
     * and may overwrite it.
     */
    private SharedPreferences sharedPrefs;
    private TextView storageInfoText;
    private TextView timeWatermarkText;
    private TextView versionText;
    private TextView videoResolutionText;
    private TextView wdrText;
    private TextView wifiSsidText;

    /**
     * Asks for a new Wi-Fi password and sends it with the default toasts. On success afterSuccess
     * opens the reconnect notice with forReset false, followed by SettingCallback's redraw and
     * success toast; on failure only the failure toast and redraw happen.
     */
    private void changeWifiPassword(){
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd), new WifiInputListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
            public void onConfirm(DialogInterface dialog, String pwd) {
                dialog.dismiss();
                SettingsActivity.this.preCallAPI();
                settingProxy.setWifiPwd(pwd, new SettingCallback() {
                    @Override
                    public void afterSuccess() {
                        showReconnectDialog(false);
                    }
                });
            }
        });
    }

    /**
     * Same flow as changeWifiPassword, except that the input dialog is prefilled with the SSID
     * currently shown in wifiSsidText.
     */
    private void changeWifiSsid() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek), wifiSsidText.getText().toString(), getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            public void onConfirm(DialogInterface dialog, String newSSID) {
                dialog.dismiss();
                SettingsActivity.this.preCallAPI();
                settingProxy.setWifiSSID(newSSID, new SettingCallback() {
                    @Override
                    public void afterSuccess() {
                        showReconnectDialog(false);
                    }
                });
            }
        });
    }

    /**
     * Only these six rows depend on the dynamic config; the other rows stay visible, and nothing
     * here makes a hidden row visible again.
     */
    private void hideUnsupportedItems() {
        hideItemIfUnsupported(R.id.rl_ev, "ev");
        hideItemIfUnsupported(R.id.rl_parking_mode, "parking_mode");
        hideItemIfUnsupported(R.id.rl_parking_frame, "parking_frame");
        hideItemIfUnsupported(R.id.rl_parking_time, "parking_time");
        hideItemIfUnsupported(R.id.rl_move_observe, "move_observe");
        hideItemIfUnsupported(R.id.rl_auto_record, "record_mode");
    }

    /**
     * Hides the row when the device sent a dynamic config with no entry for key.
     */
    private void hideItemIfUnsupported(int resId, String key) {
        // Precondition: DeviceKit.settings is non-null; onRefresh returns before reaching here
        // when it is null.
        if (DeviceKit.settings.dynamicConfig != null && !DeviceKit.settings.dynamicConfig.hasItem(key)) {
            findViewById(resId).setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // The activity handles clicks for every row, and onClick tells them apart by view id.
        setClickListener(
                findViewById(R.id.rl_switch_device)
                ,findViewById(R.id.rl_wifi_ssid)
                ,findViewById(R.id.rl_wifi_pwd)
                ,findViewById(R.id.rl_video_Resolution)
                ,findViewById(R.id.rl_photo_Resolution)
                ,findViewById(R.id.rl_gsensor)
                ,findViewById(R.id.rl_record_loop)
                ,findViewById(R.id.rl_ev)
                ,findViewById(R.id.rl_parking_mode)
                ,findViewById(R.id.rl_parking_frame)
                ,findViewById(R.id.rl_parking_time)
                ,findViewById(R.id.rl_sound_indicator)
                ,findViewById(R.id.rl_wdr)
                ,findViewById(R.id.rl_auto_record)
                ,findViewById(R.id.rl_move_observe)
                ,findViewById(R.id.rl_time_watermark)
                ,findViewById(R.id.rl_storage_info)
                ,findViewById(R.id.rl_format)
                ,findViewById(R.id.rl_factory_reset)
        );
        // These views must be bound before onRefresh runs, since it sets their text directly.
        wifiSsidText = findViewById(R.id.tv_wifi_ssid_now);
        videoResolutionText = findViewById(R.id.tv_video_Resolution);
        photoResolutionText = findViewById(R.id.tv_photo_Resolution);
        // recordModeText is the looping-video row, and loopingVideoText below is the move-observe
        // row; onRefresh and the dialog methods use them in that pairing.
        recordModeText = findViewById(R.id.tv_record_loop);
        parkingModeText = findViewById(R.id.tv_parking_mode);
        parkingFrameText = findViewById(R.id.tv_parking_frame);
        parkingTimeText = findViewById(R.id.tv_parking_time);
        evText = findViewById(R.id.tv_ev);
        gSensorText = findViewById(R.id.tv_gsensor);
        soundIndicatorText = findViewById(R.id.tv_sound_indicator);
        loopingVideoText = findViewById(R.id.tv_move_observe);
        wdrText = findViewById(R.id.tv_wdr);
        autoRecordText = findViewById(R.id.tv_auto_record);
        timeWatermarkText = findViewById(R.id.tv_time_watermark);
        storageInfoText = findViewById(R.id.tv_storage_info);
        versionText = findViewById(R.id.tv_version);
    }

    /**
     * Stored under "total_space" with apply, which updates memory at once and writes to disk in
     * the background; loadTotalSpace reads the same key.
     */
    private void saveTotalSpace(String totalSpace) {
        sharedPrefs.edit().putString("total_space", totalSpace).apply();
    }

    /**
     * Tells the user to reconnect after a Wi-Fi change or a reset, with forReset choosing the
     * message; because it is not cancelable, the only way to leave it is the OK button.
     */
    private void showReconnectDialog(final boolean forReset) {
        Dialog dialog = new TimaMsgDialog.Builder(this)
        .setMsg(forReset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                preCallAPI();
                // Success and failure are handled alike: the device link is dropped and the
                // pending call opened just above is closed.
                settingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                    public void onSuccess(DeviceResponse data) {
                        DeviceKit.disConnect();
                        afterCallAPI();
                    }

                    public void onFailure(int code, String msg) {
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
     * Requests the SD space, formats the space figure from the reply and builds "figure/saved
     * total" for the storage row. With saveTotalSpace true that same figure is first stored as the
     * total, so right after a format a reply figure F gives "F/F"; with false, the saved total or
     * the default from loadTotalSpace is used. A failed request leaves the row unchanged.
     */
    private void refreshSdSpace(final boolean saveTotalSpace) {
        settingProxy.getSDSpace(new ApiCallback<SDSpaceResponse>() {
            public void onSuccess(SDSpaceResponse data) {
                String usedSpace = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(data.space));
                if (saveTotalSpace) {
                    SettingsActivity.this.saveTotalSpace(usedSpace);
                }
                String sdSpaceText = usedSpace + "/" + loadTotalSpace();
                // When the SD card is not ready this message replaces the whole line, although a
                // total may already have been saved above.
                if (!DeviceKit.isSDReady()) {
                    sdSpaceText = "无存储卡或存储卡异常";
                }
                // The field is set from the reply callback and read by onRefresh, which is posted
                // to the UI thread below because it updates views.
                SettingsActivity.this.setSdSpaceText(sdSpaceText);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Skips the redraw if the activity is closing by the time the posted task
                        // runs.
                        if (isFinishing()) {
                            return;
                        }
                        onRefresh();
                    }
                });
            }

            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * Static accessor so the listener classes in this package can send requests through this
     * activity's private proxy.
     */
    public static SettingProxy getSettingProxy(SettingsActivity activity) {
        return activity.settingProxy;
    }

    /**
     * Returns the saved total, or the default text when nothing has been saved yet, for example
     * before the first successful format or calibration.
     */
    private String loadTotalSpace() {
        return sharedPrefs.getString("total_space", "未知");
    }

    private void setSdSpaceText(String spaceText){
        this.sdSpaceText = spaceText ;
    }

    /**
     * Each show*Dialog follows one pattern: list the option texts for a key, do nothing when the
     * list is empty, and preselect the index of the row's current text, which List.indexOf returns
     * as -1 when that text is not among the options. The listener then turns the checked index
     * back into an id from the matching id list.
     */
    private void showAutoRecordDialog() {
        List<String> ids = getTexts("record_mode");
        if (ids.size() == 0) {
            return;
        }
        showRadioGroupDialog(getString(R.string.setting_auto_record), ids, ids.indexOf(autoRecordText.getText().toString()), new AutoRecordListener(this));
    }

    private void showEvDialog() {
        List<String> ids = getTexts("ev");
        if (ids.size() == 0) {
            return;
        }
        showRadioGroupDialog(getString(R.string.setting_ev_wjc), ids, ids.indexOf(evText.getText().toString()), new EvListener(this));
    }

    /**
     * Confirms and sends a factory reset. The callback passes false, so no toast appears; on
     * success afterSuccess opens the reconnect notice in its reset form, and on failure the
     * pending call just ends and the rows are redrawn.
     */
    private void confirmFactoryReset() {
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
            .setMsg(R.string.setting_reset_message)
            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    preCallAPI();
                    settingProxy.setFactoryReset(new SettingCallback(false) {
                        @Override
                        public void afterSuccess() {
                            SettingsActivity.this.showReconnectDialog(true);
                        }
                    });
                    dialog.dismiss();
                }
            }).create().show();
    }

    /**
     * Confirms and sends an SD format with the default toasts; on success refreshSdSpace(true)
     * replaces the saved total with the new figure.
     */
    private void confirmFormatSd() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
            .setMsg(R.string.setting_format_message)
            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    preCallAPI();
                    settingProxy.setFormat(new SettingCallback() {
                        @Override
                        public void afterSuccess() {
                            SettingsActivity.this.refreshSdSpace(true);
                        }
                    });
                }
            }).create().show();
    }

    private void showGSensorDialog() {
        List<String> ids = getTexts("gsensor");
        if (ids.size() == 0) {
            return;
        }
        showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), ids, ids.indexOf(gSensorText.getText().toString()), new GSensorListener(this));
    }
    /**
     * Preselects from loopingVideoText, which is the move-observe row.
     */
    private void showMoveObserveDialog() {
        List<String> ids = getTexts("move_observe");
        if (ids.size() == 0) {
            return;
        }
        showRadioGroupDialog(getString(R.string.setting_motion_detect), ids, ids.indexOf(loopingVideoText.getText().toString()), new MoveObserveListener(this));
    }

    private void showParkingFrameDialog() {
        List<String> ids = getTexts("parking_frame");
        if (ids.size() == 0) {
            return;
        }
        showRadioGroupDialog(getString(R.string.setting_parking_frame_wjc), ids, ids.indexOf(parkingFrameText.getText().toString()), new ParkingFrameListener(this));
    }
    private void showParkingModeDialog() {
        List<String> ids = getTexts("parking_mode");
        if (ids.size() == 0) {
            return;
        }
        showRadioGroupDialog(getString(R.string.setting_parking_mode), ids, ids.indexOf(parkingModeText.getText().toString()), new ParkingModeListener(this));
    }

    private void showParkingTimeDialog() {
        List<String> ids = getTexts("parking_time");
        if (ids.size() == 0) {
            return;
        }
        showRadioGroupDialog(getString(R.string.setting_parking_time_wjc), ids, ids.indexOf(parkingTimeText.getText().toString()), new ParkingTimeListener(this));
    }

    private void showPhotoResolutionDialog() {
        List<String> ids = getTexts("photo_resolution");
        if (ids.size() == 0) {
            return;
        }
        showRadioGroupDialog(getString(R.string.setting_photo_novatek), ids, ids.indexOf(photoResolutionText.getText().toString()), new PhotoResolutionListener(this));
    }

    /**
     * Preselects from recordModeText, which shows the looping-video value.
     */
    private void showLoopingVideoDialog() {
        List<String> ids = getTexts("looping_video");
        if (ids.size() == 0) {
            return;
        }
        showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), ids, ids.indexOf(recordModeText.getText().toString()), new LoopingVideoListener(this));
    }

    private void showSoundIndicatorDialog() {
        List<String> ids = getTexts("sound_indicator");
        if (ids.size() == 0) {
            return;
        }
        showRadioGroupDialog(getString(R.string.setting_sound_indicator), ids, ids.indexOf(soundIndicatorText.getText().toString()), new SoundIndicatorListener(this));
    }

    /**
     * Storage calibration sends the same format request as confirmFormatSd but turns the stock
     * toasts off and shows its own text through afterFailure instead, which runs after
     * afterCallAPI and before the redraw. Success saves the new total just as a format does.
     */
    private void confirmStorageFormat() {
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg("校准存储空间将格式化，并清除所有录制数据").setNegativeButton(R.string.dialog_cancel, null).setPositiveButton("格式化", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                preCallAPI();
                dialog.dismiss();
                settingProxy.setFormat(new SettingCallback(false) {
                    @Override
                    public void afterFailure() {
                        toast("格式化失败");
                    }

                    @Override
                    public void afterSuccess() {
                        refreshSdSpace(true);
                    }
                });
            }
        }).show();
    }

    /**
     * The watermark row uses the "timestamp" key for its texts, its ids and the value stored by
     * WatermarkCallback.
     */
    private void showTimeWatermarkDialog() {
        List<String> ids = getTexts("timestamp");
        if (ids.size() == 0) {
            return;
        }
        showRadioGroupDialog(getString(R.string.setting_time_watermark), ids, ids.indexOf(timeWatermarkText.getText().toString()), new WatermarkListener(this));
    }

    private void showVideoResolutionDialog() {
        List<String> ids = getTexts("video_resolution");
        if (ids.size() == 0) {
            return;
        }
        showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution), ids, ids.indexOf(videoResolutionText.getText().toString()), new VideoResolutionListener(this));
    }

    private void showWdrDialog() {
        List<String> ids = getTexts("wdr");
        if (ids.size() == 0) {
            return;
        }
        showRadioGroupDialog(getString(R.string.setting_wdr), ids, ids.indexOf(wdrText.getText().toString()), new WdrListener(this));
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A tap is ignored when TimaUtil.isQuickClick reports true; otherwise the view id picks the
     * action, and an id not listed below does nothing.
     */
    @Override
    public void onClick(View v) {
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.rl_switch_device) {
            showSwitchDeviceDialog();
        } else if (id == R.id.rl_wifi_ssid) {
            changeWifiSsid();
        } else if (id == R.id.rl_wifi_pwd) {
            changeWifiPassword();
        } else if (id == R.id.rl_video_Resolution) {
            showVideoResolutionDialog();
        } else if (id == R.id.rl_photo_Resolution) {
            showPhotoResolutionDialog();
        } else if (id == R.id.rl_gsensor) {
            showGSensorDialog();
        } else if (id == R.id.rl_record_loop) {
            showLoopingVideoDialog();
        } else if (id == R.id.rl_parking_mode) {
            showParkingModeDialog();
        } else if (id == R.id.rl_parking_frame) {
            showParkingFrameDialog();
        } else if (id == R.id.rl_parking_time) {
            showParkingTimeDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_move_observe) {
            showMoveObserveDialog();
        } else if (id == R.id.rl_wdr) {
            showWdrDialog();
        } else if (id == R.id.rl_ev) {
            showEvDialog();
        } else if (id == R.id.rl_auto_record) {
            showAutoRecordDialog();
        } else if (id == R.id.rl_time_watermark) {
            showTimeWatermarkDialog();
        } else if (id == R.id.rl_storage_info) {
            confirmStorageFormat();
        }else if (id == R.id.rl_format) {
            confirmFormatSd();
        } else if (id == R.id.rl_factory_reset) {
            confirmFactoryReset();
        }
    }

    /**
     * setContentView must come before initViews, which looks up views, and sharedPrefs must be set
     * before refreshSdSpace, whose reply reads the saved total.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.settings_activity_novatek_wjc);
        sharedPrefs = getSharedPreferences("sd_space_com.quarero.app.dr.novatek_wjc", MODE_PRIVATE);
        initViews();
        refreshSdSpace(false);
        super.onCreate(savedInstanceState);
    }

    /**
     * Redraws every row from DeviceKit. It runs after each setting request through SettingCallback
     * and after each SD space reply, and it returns without changes when the activity is finishing
     * or no settings have been loaded yet.
     */
    @Override
    public void onRefresh() {
        if (isFinishing()) {
            return;
        }
        AllSettingsResponse config = DeviceKit.settings;
        if (config == null) {
            return;
        }
        DynamicConfig dc = config.dynamicConfig;
        if (dc != null) {
            // The device's dynamic config is passed to defaultConfig.mix before rows are hidden
            // and ids are translated to texts.
            defaultConfig.mix(dc);
        }
        hideUnsupportedItems();
        wifiSsidText.setText(DeviceKit.wifiSSID);
        // idToText turns each stored id into the text shown here; the dialogs later look that text
        // up in getTexts to preselect an option, so the two must agree.
        videoResolutionText.setText(idToText("video_resolution", DeviceKit.videoRes));
        photoResolutionText.setText(idToText("photo_resolution", DeviceKit.imageRes));
        gSensorText.setText(idToText("gsensor", DeviceKit.gSensor));
        recordModeText.setText(idToText("looping_video", DeviceKit.loopingVideo));
        parkingModeText.setText(idToText("parking_mode", DeviceKit.parkingMode));
        parkingTimeText.setText(idToText("parking_time", DeviceKit.parkingTime));
        parkingFrameText.setText(idToText("parking_frame", DeviceKit.parkingFrame));
        soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.soundIndicator));
        loopingVideoText.setText(idToText("move_observe", DeviceKit.moveObserve));
        wdrText.setText(idToText("wdr", DeviceKit.wDR));
        evText.setText(idToText("ev", DeviceKit.ev));
        autoRecordText.setText(idToText("record_mode", DeviceKit.recordMode));
        timeWatermarkText.setText(idToText("timestamp", DeviceKit.watermark));
        // The storage line comes from sdSpaceText, not from DeviceKit.
        storageInfoText.setText(sdSpaceText);
        versionText.setText(DeviceKit.fwVersion);
    }


    /**
     * Handles the result of a setting request on the UI thread: ends the pending call,
     * runs the hook, refreshes the views and optionally shows a result toast.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * Failure path: the *Callback classes override only afterSuccess, so after a failed change
         * DeviceKit keeps its old value and the redraw shows it again.
         */
        public Runnable failureTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                afterFailure();
                onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_fail));
                }
            }
        };
        /**
         * True unless the one-argument constructor turned it off, as the factory reset and storage
         * calibration requests do.
         */
        public boolean showToast = true;
        /**
         * Runs on the UI thread and ends the pending call first, then runs the subclass hook, then
         * redraws, so a value stored by afterSuccess is already in DeviceKit when onRefresh reads
         * it.
         */
        public Runnable successTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                afterSuccess();
                onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_success));
                }
            }
        };

        /**
         * As an inner class it needs a SettingsActivity instance; subclasses declared outside the
         * activity supply it with listener.activity.super().
         */
        public SettingCallback() {
        }

        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }

        /**
         * The response body is not used; only success or failure decides which task is posted.
         */
        @Override
        public void onSuccess(DeviceResponse data) {
            runOnUiThread(successTask);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            runOnUiThread(failureTask);
        }

        public void afterSuccess() {
            // override it if needed
        }

        public void afterFailure() {
            // override it if needed
        }
    }
}
