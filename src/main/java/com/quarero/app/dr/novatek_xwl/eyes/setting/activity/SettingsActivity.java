/*
 * Shows the connected device's current settings, held in static DeviceKit fields, as rows of text,
 * and lets the user change each one through a dialog. A tap reaches onClick, which opens the
 * matching show...Dialog method. That method turns the chosen option's display text into an id
 * through getTexts/getIds and sends it with a SettingProxy call. Each call gets a RefreshCallback,
 * which moves the result to the UI thread, ends the busy state begun by preCallAPI, lets the
 * caller update DeviceKit on success, and redraws every row through onRefresh. Storage space is
 * loaded separately, and the total is kept in SharedPreferences. Wi-Fi name, Wi-Fi password and
 * factory reset changes end in a dialog that reconnects Wi-Fi and then disconnects.
 */
package com.quarero.app.dr.novatek_xwl.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_xwl.R;
import com.quarero.app.dr.novatek_xwl.device.DeviceKit;
import com.quarero.app.dr.novatek_xwl.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.SDSpaceResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {
    private static final String TAG = "SettingsActivity";
    /**
     * Value labels cached by bindViews; onRefresh writes them, and each dialog reads the current
     * text back to find which option to preselect.
     */
    private TextView wifiSsidText;

    private TextView videoResolutionText; //分辨率
    private TextView photoResolutionText; //图片模式
    private TextView loopingVideoText; //循环录影
    private TextView gSensorText;
    private TextView soundIndicatorText;
    private TextView wdrText; //WDR
    private TextView recordModeText; //录影设置
    private TextView versionText; //版本号
    private TextView storageInfoText; //存储信息
    private TextView watermarkText; //时间水印
    private TextView movieParkText;
    private TextView parkingRecordText; //停车录像
    private TextView moveObserveText;//移动监测

    private SharedPreferences prefs;
    /**
     * One proxy instance serves every device request made from this screen.
     */
    private SettingProxy settingProxy = new SettingProxy();
    /**
     * Text for the storage row; it keeps this placeholder until loadSdSpace succeeds, and
     * onRefresh copies whatever it holds into storageInfoText.
     */
    private String storageText = "获取中";

    /**
     * Rows are only ever set to GONE here and never made visible again, so a row hidden on one
     * refresh stays hidden for the life of the screen.
     */
    private void refreshHiddenItems() {
        String move = DeviceKit.settings.curStatusMap.get(3038);
        String park = DeviceKit.settings.curStatusMap.get(8115);
        // The movie-park row is checked against the dynamic config only when neither status key is
        // present in curStatusMap; if either key has a value the row is left as is.
        boolean isService = (move == null && park == null);
        if (isService) hideItemIfUnsupported(R.id.rl_movie_park, "movie_park");
        String code = DRApplication.code();
        // For this product code the parking-record row is hidden outright, without consulting the
        // dynamic config.
        boolean hideParkingRecord = "1088".equals(code);
        if (hideParkingRecord) {
            findViewById(R.id.rl_parking_record).setVisibility(View.GONE);
        } else {
            hideItemIfUnsupported(R.id.rl_parking_record, "parking_record");
        }
    }

    /**
     * Hides the row resId when the device's dynamic config lacks the item key.
     */
    private void hideItemIfUnsupported(int resId, String key) {
        // With a null dynamicConfig nothing is hidden, so every row stays visible until a config
        // arrives.
        if (DeviceKit.settings.dynamicConfig != null && !DeviceKit.settings.dynamicConfig.hasItem(key)) {
            findViewById(resId).setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView, because findViewById needs the inflated layout; every row
     * listed here has a branch in onClick.
     */
    private void bindViews() {
        setClickListener(
                findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_photo_Resolution),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_movie_park),
                findViewById(R.id.rl_parking_record),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_wdr),
                findViewById(R.id.rl_auto_record),
                findViewById(R.id.rl_move_observe),
                findViewById(R.id.rl_time_watermark),
                findViewById(R.id.rl_storage_info),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset)
        );
        // Each label is cast to TextView; an id that names a different view type in the layout
        // would throw ClassCastException here.
        wifiSsidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        videoResolutionText = (TextView) findViewById(R.id.tv_video_Resolution);
        photoResolutionText = (TextView) findViewById(R.id.tv_photo_Resolution);
        loopingVideoText = (TextView) findViewById(R.id.tv_record_loop);
        movieParkText = (TextView) findViewById(R.id.tv_movie_park);
        parkingRecordText = (TextView) findViewById(R.id.tv_parking_record);
        gSensorText = (TextView) findViewById(R.id.tv_gsensor);
        soundIndicatorText = (TextView) findViewById(R.id.tv_sound_indicator);
        wdrText = (TextView) findViewById(R.id.tv_wdr);
        recordModeText = (TextView) findViewById(R.id.tv_auto_record);
        moveObserveText = (TextView) findViewById(R.id.tv_move_observe);
        watermarkText = (TextView) findViewById(R.id.tv_time_watermark);
        storageInfoText = (TextView) findViewById(R.id.tv_storage_info);
        versionText = (TextView) findViewById(R.id.tv_version);
    }

    /**
     * 持久化记录总空间
     */
    private void saveTotalSpace(String spaceRemain) {
        // apply writes to disk in the background, but the in-memory prefs change at once, so the
        // readTotalSpace call later in the same callback already sees the new value.
        prefs.edit().putString("total_space", spaceRemain).apply();
    }

    private void showResetReconnectDialog(boolean isResetFactory) {
        // true picks the factory-reset notice, false the Wi-Fi change notice; the button's action
        // is the same in both cases.
        int resId = isResetFactory ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice;
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(resId)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Success and failure both disconnect and end the busy state, so the app
                        // drops the device connection whatever the reconnect request returns.
                        SettingsActivity.this.preCallAPI();
                        settingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                DeviceKit.disConnect();
                                SettingsActivity.this.afterCallAPI();
                            }

                            @Override
                            public void onSuccess(DeviceResponse response) {
                                DeviceKit.disConnect();
                                SettingsActivity.this.afterCallAPI();
                            }
                        });
                    }
                }).create();
        // Not cancelable, so the only way out is OK, which always leads to the disconnect.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * isReadTotal is true only right after a format, when the reported free space is stored as the
     * new total. Failure is ignored, so storageText keeps its previous value.
     */
    private void loadSdSpace(final boolean isReadTotal) {
        settingProxy.getSDSpace(new ApiCallback<SDSpaceResponse>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
            }

            @Override
            public void onSuccess(SDSpaceResponse response) {
                // The device's raw space string is parsed and formatted; with isReadTotal true the
                // same string is saved as the total, so the row reads "X/X" where X is that
                // free-space text.
                String spaceRemain = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(response.space));
                if (isReadTotal) {
                    SettingsActivity.this.saveTotalSpace(spaceRemain);
                }
                // Read after the optional save, so a just-stored total is used; if none was ever
                // stored the default from readTotalSpace appears after the slash.
                String spaceTotal = SettingsActivity.this.readTotalSpace();
                String space = spaceRemain + "/" + spaceTotal;
                // When DeviceKit reports the SD card not ready, an error message replaces the
                // space figures.
                storageText = DeviceKit.isSDReady() ? space : "无存储卡或存储卡异常";
                // storageText is set on the callback thread, and the redraw is then posted to
                // the UI thread. The isFinishing check skips it once the screen is closing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!SettingsActivity.this.isFinishing()) SettingsActivity.this.onRefresh();
                    }
                });
            }
        });
    }

    private String readTotalSpace() {
        // Returns the stored total, or the placeholder default when no format has yet saved one.
        return prefs.getString("total_space", "未知");
    }

    private void showAutoRecordDialog() {
        List<String> values = getTexts("record_mode");
        // With no options configured for this key, no dialog opens.
        if (values.size() == 0) return;
        // indexOf gives -1 when the current label matches no option, so the dialog then opens with
        // no preset choice.
        int checkIndex = values.indexOf(recordModeText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_auto_record), values, checkIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                // Ids are looked up at confirm time and indexed by which, so this relies on the
                // ids list having the same order and length as the texts shown.
                final List<String> ids = getIds("record_mode");
                // A null ids list sends no request, but the dialog is still dismissed below.
                if (ids != null) {
                    SettingsActivity.this.preCallAPI();
                    final String value = ids.get(which);
                    settingProxy.setAutoRecord(value, new RefreshCallback() {
                        @Override
                        public void onSucceeded() {
                            // DeviceKit is updated only on success and before successTask calls
                            // onRefresh, so the row shows the new value; on failure the old value
                            // is redrawn.
                            DeviceKit.recordMode = value;
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    private void showFactoryResetDialog() {
        // Records a click event tagged with the product code before the confirmation dialog is
        // shown.
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_reset_message)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsActivity.this.preCallAPI();
                // Toasts are off here; on success the reset-reconnect notice is shown instead, and
                // a failure only ends the busy state and redraws.
                settingProxy.setFactoryReset(new RefreshCallback(false) {
                    @Override
                    public void onSucceeded() {
                        showResetReconnectDialog(true);
                    }
                });
                // The dialog closes as soon as the request is sent, without waiting for the
                // result.
                dialog.dismiss();
            }
        }).create().show();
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
                        SettingsActivity.this.preCallAPI();
                        settingProxy.setFormat(new RefreshCallback() {
                            @Override
                            public void onSucceeded() {
                                // Reloads space with isReadTotal true, so the free space reported
                                // after formatting becomes the stored total.
                                SettingsActivity.this.loadSdSpace(true);
                            }
                        });
                    }
                }).create().show();
    }

    private void showGSensorDialog() {
        List<String> values = getTexts("gsensor");
        if (values.size() == 0) return;
        int checkIndex = values.indexOf(gSensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), values, checkIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("gsensor");
                if (ids != null) {
                    SettingsActivity.this.preCallAPI();
                    // Same flow as the auto-record dialog: the selected id is sent and, only on
                    // success, written to DeviceKit.gSensor.
                    settingProxy.setGSensor(ids.get(which), new RefreshCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.gSensor = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    private void showMoveObserveDialog() {
        List<String> values = getTexts("move_observe");
        if (values.size() == 0) return;
        int checkIndex = values.indexOf(moveObserveText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_motion_detect), values, checkIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("move_observe");
                if (ids != null) {
                    SettingsActivity.this.preCallAPI();
                    final String value = ids.get(which);
                    // The id is captured in a final local so the success callback stores exactly
                    // the value that was sent.
                    settingProxy.setMoveObserve(value, new RefreshCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.moveObserve = value;
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    private void showMovieParkDialog() {
        List<String> values = getTexts("movie_park");
        if (values.size() == 0) return;
        int checkIndex = values.indexOf(movieParkText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_movie_park), values, checkIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("movie_park");
                if (ids != null) {
                    SettingsActivity.this.preCallAPI();
                    // On success the movie-park id is saved to DeviceKit before the rows are
                    // redrawn.
                    settingProxy.setMoviePark(ids.get(which), new RefreshCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.moviePark = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    private void showParkingRecordDialog() {
        List<String> values = getTexts("parking_record");
        if (values.size() == 0) return;
        int checkIndex = values.indexOf(parkingRecordText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_parking_record_xwl), values, checkIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("parking_record");
                if (ids != null) {
                    SettingsActivity.this.preCallAPI();
                    // On success the parking-record id is saved to DeviceKit before the rows are
                    // redrawn.
                    settingProxy.setParkingRecord(ids.get(which), new RefreshCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.parkingRecord = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    private void showPhotoResolutionDialog() {
        List<String> values = getTexts("photo_resolution");
        if (values.size() == 0) return;
        int checkIndex = values.indexOf(photoResolutionText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_photo_novatek), values, checkIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("photo_resolution");
                if (ids != null) {
                    SettingsActivity.this.preCallAPI();
                    // On success the photo-resolution id is stored in DeviceKit.imageRes, which
                    // onRefresh maps back to text.
                    settingProxy.setPhotoRes(ids.get(which), new RefreshCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.imageRes = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    private void showLoopingVideoDialog() {
        List<String> values = getTexts("looping_video");
        if (values.size() == 0) return;
        int checkIndex = values.indexOf(loopingVideoText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), values, checkIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("looping_video");
                if (ids != null) {
                    SettingsActivity.this.preCallAPI();
                    // On success the looping-video id is stored in DeviceKit before the redraw.
                    settingProxy.setLoopingVideo(ids.get(which), new RefreshCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.loopingVideo = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    private void showSoundIndicatorDialog() {
        List<String> values = getTexts("sound_indicator");
        if (values.size() == 0) return;
        int checkIndex = values.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_indicator), values, checkIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("sound_indicator");
                if (ids != null) {
                    SettingsActivity.this.preCallAPI();
                    final String value = ids.get(which);
                    // On success the sound-indicator id is stored in DeviceKit before the redraw.
                    settingProxy.setSoundIndicator(value, new RefreshCallback() {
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
     * Shares the format request with showFormatDialog but uses its own message and button text,
     * and reports failure with its own toast.
     */
    private void showStorageSpaceDialog() {
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg("校准存储空间将格式化，并清除所有录制数据")
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton("格式化", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        SettingsActivity.this.preCallAPI();
                        dialog.dismiss();
                        // Default toasts are off, so failure shows only the format-failed toast
                        // from onFailed, and success shows no toast but reloads space with the
                        // total re-recorded.
                        settingProxy.setFormat(new RefreshCallback(false) {
                            @Override
                            public void onFailed() {
                                toast("格式化失败");
                            }

                            @Override
                            public void onSucceeded() {
                                SettingsActivity.this.loadSdSpace(true);
                            }
                        });
                    }
                }).show();
    }

    private void showWatermarkDialog() {
        List<String> values = getTexts("timestamp");
        if (values.size() == 0) return;
        int checkIndex = values.indexOf(watermarkText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_time_watermark), values, checkIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("timestamp");
                if (ids != null) {
                    SettingsActivity.this.preCallAPI();
                    final String value = ids.get(which);
                    // On success the watermark id is stored in DeviceKit before the redraw.
                    settingProxy.setWatermark(value, new RefreshCallback() {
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

    private void showVideoResolutionDialog() {
        List<String> values = getTexts("video_resolution");
        if (values.size() == 0) return;
        int checkIndex = values.indexOf(videoResolutionText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution), values, checkIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("video_resolution");
                if (ids != null) {
                    SettingsActivity.this.preCallAPI();
                    // On success the video-resolution id is stored in DeviceKit before the redraw.
                    settingProxy.setVideoRes(ids.get(which), new RefreshCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.videoRes = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    private void showWdrDialog() {
        List<String> values = getTexts("wdr");
        if (values.size() == 0) return;
        int checkIndex = values.indexOf(wdrText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_wdr), values, checkIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, final int which) {
                final List<String> ids = getIds("wdr");
                if (ids != null) {
                    SettingsActivity.this.preCallAPI();
                    final String value = ids.get(which);
                    // On success the WDR id is stored in DeviceKit before the redraw.
                    settingProxy.setWDR(value, new RefreshCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.wDR = value;
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd), new WifiInputListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, final String value) {
                dialog.dismiss();
                SettingsActivity.this.preCallAPI();
                // On success the Wi-Fi reconnect notice is shown; its OK button reconnects and
                // then disconnects the device.
                settingProxy.setWifiPwd(value, new RefreshCallback() {
                    @Override
                    public void onSucceeded() {
                        SettingsActivity.this.showResetReconnectDialog(false);
                    }
                });
            }
        });
    }

    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        // The current SSID label is passed in as the dialog's starting text.
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek),
                wifiSsidText.getText().toString(),
                getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, final String value) {
                        dialog.dismiss();
                        SettingsActivity.this.preCallAPI();
                        // Like the password change, a successful SSID change ends in the reconnect
                        // notice with isResetFactory false.
                        settingProxy.setWifiSSID(value, new RefreshCallback() {
                            @Override
                            public void onSucceeded() {
                                SettingsActivity.this.showResetReconnectDialog(false);
                            }
                        });
                    }
                });
    }

    public void clickBack(View view) {
        // Gives the same result as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // When TimaUtil.isQuickClick() returns true the tap is ignored, and no dialog opens.
        if (TimaUtil.isQuickClick()) return;
        // Views whose id matches no branch are ignored.
        int id = view.getId();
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
        } else if (id == R.id.rl_parking_record) {
            showParkingRecordDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_wdr) {
            showWdrDialog();
        } else if (id == R.id.rl_auto_record) {
            showAutoRecordDialog();
        } else if (id == R.id.rl_move_observe) {
            showMoveObserveDialog();
        } else if (id == R.id.rl_time_watermark) {
            showWatermarkDialog();
        } else if (id == R.id.rl_storage_info) {
            showStorageSpaceDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.settings_activity_novatek_xwl);
        // The same prefs file holds the saved total space between
        // launches.
        prefs = getSharedPreferences("sd_space_com.quarero.app.dr.novatek_xwl", MODE_PRIVATE);
        // Binding comes before loadSdSpace, whose callback may call onRefresh and write the cached
        // labels.
        bindViews();
        // false keeps the stored total, so the row shows current free space over the total saved
        // after the last format.
        loadSdSpace(false);
        // super.onCreate is called last, after the layout is set, the views are bound and the
        // first space request has started.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Also reached from the posted runnables, so it returns early once the screen is closing.
        if (isFinishing()) return;
        AllSettingsResponse settings = DeviceKit.settings;
        // Before the device settings have loaded nothing is drawn, and the labels keep their
        // layout text.
        if (settings == null) return;
        if (settings.dynamicConfig != null) {
            // The device's dynamic config is merged into defaultConfig on every refresh, before
            // rows are hidden and labels are redrawn.
            defaultConfig.mix(settings.dynamicConfig);
        }
        refreshHiddenItems();
        wifiSsidText.setText(DeviceKit.wifiSSID);
        // Each stored id is shown as its display text; the dialogs later find the preset option by
        // comparing against this same text.
        videoResolutionText.setText(idToText("video_resolution", DeviceKit.videoRes));
        photoResolutionText.setText(idToText("photo_resolution", DeviceKit.imageRes));
        gSensorText.setText(idToText("gsensor", DeviceKit.gSensor));
        loopingVideoText.setText(idToText("looping_video", DeviceKit.loopingVideo));
        movieParkText.setText(idToText("movie_park", DeviceKit.moviePark));
        parkingRecordText.setText(idToText("parking_record", DeviceKit.parkingRecord));
        moveObserveText.setText(idToText("move_observe", DeviceKit.moveObserve));
        soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.soundIndicator));
        wdrText.setText(idToText("wdr", DeviceKit.wDR));
        recordModeText.setText(idToText("record_mode", DeviceKit.recordMode));
        watermarkText.setText(idToText("timestamp", DeviceKit.watermark));
        // Shows the most recent text set by loadSdSpace, or the placeholder if no space result has
        // arrived yet.
        storageInfoText.setText(storageText);
        versionText.setText(DeviceKit.fwVersion);
    }

    /**
     * Both results are posted to the UI thread, where the order is: end the busy state, run the
     * caller's hook, redraw all rows, then toast if enabled.
     */
    public class RefreshCallback extends ApiCallback<DeviceResponse> {
        /**
         * On by default, so each setting change shows a success or failure toast unless built with
         * false.
         */
        public boolean showToast = true;

        public Runnable successTask = new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.afterCallAPI();
                // The hook runs before onRefresh, so DeviceKit fields it updates show up in the
                // same redraw.
                RefreshCallback.this.onSucceeded();
                SettingsActivity.this.onRefresh();
                if (RefreshCallback.this.showToast) {
                    SettingsActivity.this.toast(getString(R.string.set_success));
                }
            }
        };

        public RefreshCallback() {
        }

        public RefreshCallback(boolean showToast) {
            // Passing false turns off both the success and the failure toast; callers then report
            // results through the hooks.
            this.showToast = showToast;
        }

        /**
         * Empty by default; subclasses override it to record the new value in DeviceKit or to
         * start a follow-up step.
         */
        public void onSucceeded() {
        }

        /**
         * Empty by default; only the storage dialog overrides it, to show its own failure toast.
         */
        public void onFailed() {
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // The failure is only posted here; afterCallAPI, the hook and onRefresh all run later
            // on the UI thread.
            runOnUiThread(failTask);
        }

        public Runnable failTask = new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.afterCallAPI();
                RefreshCallback.this.onFailed();
                // Because DeviceKit was not updated, this redraw puts the rows back to the values
                // in effect before the attempt.
                SettingsActivity.this.onRefresh();
                if (RefreshCallback.this.showToast) {
                    SettingsActivity.this.toast(getString(R.string.set_fail));
                }
            }
        };

        @Override
        public void onSuccess(DeviceResponse deviceResponse) {
            // The success work is posted, not run here, because successTask updates views and this
            // callback may arrive off the UI thread.
            runOnUiThread(successTask);
        }
    }
}
