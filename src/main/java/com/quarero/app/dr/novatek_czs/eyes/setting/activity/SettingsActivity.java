/*
 * Shows and edits a dashcam's settings screen. Each row opens a dialog, the chosen option is sent
 * to the device through a SettingProxy, and static DeviceKit fields hold the device's current
 * values. onRefresh rebuilds the labels from those fields, mapping stored ids back to display
 * texts through the inherited config helpers. For the radio-option writes, SettingCallback runs
 * the per-setting hook that updates DeviceKit before it calls onRefresh. Device replies are handed
 * to the UI thread with runOnUiThread before views are touched, and Wi-Fi or reset changes end in
 * a reconnect dialog that disconnects the device.
 */
package com.quarero.app.dr.novatek_czs.eyes.setting.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_czs.R;
import com.quarero.app.dr.novatek_czs.device.DeviceKit;
import com.quarero.app.dr.novatek_czs.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.SDSpaceResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {
    private static final String TAG = "SettingsActivity";
    /**
     * Value labels cached by bindViews. onRefresh writes them, and the radio dialogs read their
     * text back to find which option is currently selected.
     */
    private TextView wifiSsidNowView, videoResolutionView, photoResolutionView, gsensorView, recordLoopView,
            parkGsensorView, parkGuardView, soundIndicatorView, moveObserveView, wdrView, autoRecordView,
            timeWatermarkView, storageInfoView, versionView;
    /**
     * Private preferences that hold only the last saved total capacity under "total_space". They
     * are opened in onCreate before the first SD-space query can read them.
     */
    private SharedPreferences sharedPreferences;
    /**
     * A single proxy instance carries every device request from this screen, and each request
     * reports back through an ApiCallback.
     */
    private SettingProxy settingProxy = new SettingProxy(); // 设置操作代理
    /**
     * Storage label shown by onRefresh. It starts as a placeholder and keeps that text if the
     * SD-space query fails, because that failure callback is empty.
     */
    private String spaceText = "获取中"; // 存储空间文本

    /**
     * Hides the three rows for optional features when the dynamic config lacks the matching key.
     * With no dynamic config every row stays as laid out, and nothing in this class makes a hidden
     * row visible again.
     */
    private void hideUnsupportedItems() {
        if (DeviceKit.settings.dynamicConfig == null) return;
        // 如果 当前的Config 表里没有这个项，将此项隐藏
        if (!DeviceKit.settings.dynamicConfig.hasItem("park_gsensor")) {
            findViewById(R.id.rl_park_gsensor).setVisibility(View.GONE);
        }
        if (!DeviceKit.settings.dynamicConfig.hasItem("park_guard")) {
            findViewById(R.id.rl_park_guard).setVisibility(View.GONE);
        }
        if (!DeviceKit.settings.dynamicConfig.hasItem("move_observe")) {
            findViewById(R.id.rl_move_observe).setVisibility(View.GONE);
        }
    }

    /**
     * Passes every setting row to setClickListener so taps reach onClick, then caches the label
     * views. This must run before any onRefresh, which dereferences these fields without null
     * checks.
     */
    private void bindViews() {
        // 绑定布局点击事件
        setClickListener(
                findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_photo_Resolution),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_park_gsensor),
                findViewById(R.id.rl_park_guard),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_move_observe),
                findViewById(R.id.rl_wdr),
                findViewById(R.id.rl_auto_record),
                findViewById(R.id.rl_time_watermark),
                findViewById(R.id.rl_storage_info),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset));

        // 绑定需要动态显示的View
        wifiSsidNowView = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        // The casts assume each of these ids is a TextView in the settings layout.
        videoResolutionView = (TextView) findViewById(R.id.tv_video_Resolution);
        photoResolutionView = (TextView) findViewById(R.id.tv_photo_Resolution);
        recordLoopView = (TextView) findViewById(R.id.tv_record_loop);
        parkGsensorView = (TextView) findViewById(R.id.tv_park_gsensor);
        parkGuardView = (TextView) findViewById(R.id.tv_park_guard);
        gsensorView = (TextView) findViewById(R.id.tv_gsensor);
        soundIndicatorView = (TextView) findViewById(R.id.tv_sound_indicator);
        moveObserveView = (TextView) findViewById(R.id.tv_move_observe);
        wdrView = (TextView) findViewById(R.id.tv_wdr);
        autoRecordView = (TextView) findViewById(R.id.tv_auto_record);
        timeWatermarkView = (TextView) findViewById(R.id.tv_time_watermark);
        storageInfoView = (TextView) findViewById(R.id.tv_storage_info);
        versionView = (TextView) findViewById(R.id.tv_version);
    }

    private void saveTotalSpace(String totalSpace) {
        // apply() writes to disk in the background but updates the in-memory value at once, so a
        // readTotalSpace right after this already returns the new string.
        sharedPreferences.edit()
                .putString("total_space", totalSpace)
                .apply();
    }

    /**
     * 展示 重新连接 Wifi 对话框
     */
    private void showReconnectDialog(boolean isReset) {
        // The message depends on isReset. The dialog is made non-cancellable below, so only OK
        // closes it, and OK starts the Wi-Fi reconnect request.
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(isReset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        // Success and failure are handled alike. The app disconnects from the
                        // device either way and calls afterCallAPI to pair with the preCallAPI
                        // above.
                        settingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onFailure(int errMsgId, String errMsgInfo) {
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
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Queries the card space and rebuilds the storage label from it. With needSaveSpace the fresh
     * size T is also stored as the saved total, so the label becomes "T/T". Otherwise it becomes T
     * followed by the earlier saved total, or by "未知" if nothing was ever saved.
     */
    private void fetchSdSpace(final boolean needSaveSpace) {
        settingProxy.getSDSpace(new ApiCallback<SDSpaceResponse>() {
            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onSuccess(SDSpaceResponse response) {
                // response.space is parsed with safeParseDouble and formatted by getFormatSize.
                // The result is both the value that may be saved and the first half of the label.
                String totalSpace = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(response.space));
                if (needSaveSpace) saveTotalSpace(totalSpace);
                String spaceText = totalSpace + "/" + readTotalSpace();
                // When DeviceKit reports the SD card is not ready, the whole label is replaced by
                // the no-card message, whatever sizes were read.
                spaceText = DeviceKit.isSDReady() ? spaceText : "无存储卡或存储卡异常";
                // The local variable shadows the field, so the qualified name is needed to publish
                // the text that onRefresh shows.
                SettingsActivity.this.spaceText = spaceText;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh is skipped once the activity is finishing, because the reply
                        // may arrive after the screen has closed.
                        if (isFinishing()) return;
                        onRefresh();
                    }
                });
            }
        });
    }

    private String readTotalSpace() {
        // Returns the size last stored by saveTotalSpace, or "未知" when none has been stored.
        return sharedPreferences.getString("total_space", "未知");
    }

    /**
     * 展示 自动录制(录制模式) 设置对话框
     */
    private void showAutoRecordDialog() {
        // Every radio dialog follows the same pattern. Texts and ids are parallel lists under one
        // config key, and the current label text picks the preselected row, so indexOf yields -1
        // if that text is not in the list. An empty text list means no dialog is shown.
        final List<String> list = getTexts("record_mode");
        if (list.size() == 0) return;
        final int selectIndex = list.indexOf(autoRecordView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_auto_record), list, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("record_mode");
                if (ids != null) {
                    preCallAPI();
                    // Picking the second entry gives which = 1, so ids.get(1) is the mode sent. On
                    // success that mode is copied into DeviceKit.recordMode before SettingCallback
                    // refreshes the labels.
                    final String recordMode = ids.get(which);
                    settingProxy.setAutoRecord(recordMode, new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.recordMode = recordMode;
                        }
                    });
                }
                // The dialog closes whether or not an id list was found. When getIds returns null,
                // nothing is sent and preCallAPI is not called.
                dialog.dismiss();
            }
        });
    }

    /**
     * 展示 恢复出厂设置 对话框
     */
    private void showFactoryResetDialog() {
        // Records the tap in statistics, together with the app code, before asking for
        // confirmation.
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
                        // The generic toasts are off for this call. A successful reset goes
                        // straight to the reconnect dialog with the reset message, while a failure
                        // only refreshes the labels.
                        settingProxy.setFactoryReset(new SettingCallback(false) {
                            @Override
                            public void onSucceeded() {
                                showReconnectDialog(true);
                            }
                        });
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 展示 格式化存储卡 对话框
     */
    private void showFormatDialog() {
        // Records the tap in statistics, together with the app code, before the confirmation
        // dialog is shown.
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        Dialog dialog = new TimaMsgDialog.Builder(this)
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
                        // Uses the default toasting callback. On success the SD space is fetched
                        // again with needSaveSpace true, so the size after formatting becomes the
                        // saved total.
                        settingProxy.setFormat(new SettingCallback() {
                            @Override
                            public void onSucceeded() {
                                fetchSdSpace(true);
                            }
                        });
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 展示 gsensor灵敏度
     */
    private void showGSensorDialog() {
        final List<String> list = getTexts("gsensor");
        if (list.size() == 0) return;
        // If the label shows text that idToText produced but that is missing from this list, no
        // row is preselected by index.
        final int selectIndex = list.indexOf(gsensorView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), list, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("gsensor");
                if (ids != null) {
                    preCallAPI();
                    // ids is final and captured by the callback, so ids.get(which) in onSucceeded
                    // yields the same value that was sent here.
                    settingProxy.setGSensor(ids.get(which), new SettingCallback() {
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

    /**
     * 展示 移动侦测 对话框
     */
    private void showMoveObserveDialog() {
        final List<String> list = getTexts("move_observe");
        if (list.size() == 0) return;
        final int selectIndex = list.indexOf(moveObserveView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_motion_detect), list, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("move_observe");
                if (ids != null) {
                    preCallAPI();
                    final String moveObserve = ids.get(which);
                    settingProxy.setMoveObserve(moveObserve, new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // DeviceKit changes only after the device accepts the value, so a
                            // failed write leaves the old value, and the refresh keeps showing it.
                            DeviceKit.moveObserve = moveObserve;
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 展示 停车监控gsensor 对话框
     */
    private void showParkGSensorDialog() {
        final List<String> list = getTexts("park_gsensor");
        if (list.size() == 0) return;
        final int selectIndex = list.indexOf(parkGsensorView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_park_gsensor_novatek), list, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("park_gsensor");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setParkGsensor(ids.get(which), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // The value is set in onSucceeded, which runs before onRefresh, so the
                            // label updates in the same UI-thread task.
                            DeviceKit.parkGSensor = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 展示 停车监控 对话框
     */
    private void showParkGuardDialog() {
        final List<String> list = getTexts("park_guard");
        if (list.size() == 0) return;
        final int selectIndex = list.indexOf(parkGuardView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_park_guard_novatek_czs), list, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("park_guard");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setParkGuard(ids.get(which), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // Same flow as the other radio settings. This row may already be
                            // hidden by hideUnsupportedItems when the config lacks "park_guard".
                            DeviceKit.parkGuard = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 展示 拍照分辨率 对话框
     */
    private void showPhotoResolutionDialog() {
        final List<String> list = getTexts("photo_resolution");
        if (list.size() == 0) return;
        final int selectIndex = list.indexOf(photoResolutionView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_photo_novatek), list, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("photo_resolution");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setPhotoRes(ids.get(which), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // The stored value is the raw id, not the display text. onRefresh maps
                            // it back through idToText under "photo_resolution".
                            DeviceKit.imageRes = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 展示 循环录制视频 对话框
     */
    private void showLoopingVideoDialog() {
        final List<String> list = getTexts("looping_video");
        if (list.size() == 0) return;
        final int selectIndex = list.indexOf(recordLoopView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), list, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("looping_video");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setLoopingVideo(ids.get(which), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // Stored under the "looping_video" key, which onRefresh also uses to
                            // fill the loop-recording label.
                            DeviceKit.loopingVideo = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 展示 声音指示灯 对话框
     */
    private void showSoundIndicatorDialog() {
        final List<String> list = getTexts("sound_indicator");
        if (list.size() == 0) return;
        final int selectIndex = list.indexOf(soundIndicatorView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_indicator), list, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("sound_indicator");
                if (ids != null) {
                    preCallAPI();
                    final String soundIndicator = ids.get(which);
                    settingProxy.setSoundIndicator(soundIndicator, new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // The captured soundIndicator is the same id that was sent, so
                            // DeviceKit matches what the device accepted.
                            DeviceKit.soundIndicator = soundIndicator;
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 展示 格式化存储卡 对话框
     */
    private void showFormatStorageDialog() {
        // Sends the same format request as the format row, but its callback turns off the generic
        // toasts, shows its own failure message, and on success reloads the space with
        // needSaveSpace true. The cancel button has no listener.
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg("校准存储空间将格式化，并清除所有录制数据")
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton("格式化", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        preCallAPI();
                        dialog.dismiss();
                        // failureTask calls onFailed after afterCallAPI and before onRefresh.
                        // Because showToast is false, this custom toast replaces the generic
                        // failure toast instead of adding to it.
                        settingProxy.setFormat(new SettingCallback(false) {

                            @Override
                            public void onSucceeded() {
                                fetchSdSpace(true);
                            }

                            @Override
                            public void onFailed() {
                                toast("格式化失败");
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * 展示 时间水印 对话框
     */
    private void showTimeWatermarkDialog() {
        final List<String> list = getTexts("timestamp");
        if (list.size() == 0) return;
        final int selectIndex = list.indexOf(timeWatermarkView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_time_watermark), list, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("timestamp");
                if (ids != null) {
                    preCallAPI();
                    final String timeWatermark = ids.get(which);
                    settingProxy.setWatermark(timeWatermark, new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // Stored under the "timestamp" key, which onRefresh uses to show the
                            // time watermark label.
                            DeviceKit.watermark = timeWatermark;
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 展示 视频分辨率 对话框
     */
    private void showVideoResolutionDialog() {
        final List<String> list = getTexts("video_resolution");
        if (list.size() == 0) return;
        final int selectIndex = list.indexOf(videoResolutionView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution), list, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("video_resolution");
                if (ids != null) {
                    preCallAPI();
                    settingProxy.setVideoRes(ids.get(which), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // Stored under the "video_resolution" key, which onRefresh uses for
                            // the video resolution label.
                            DeviceKit.videoRes = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 展示 WDR 对话框
     */
    private void showWdrDialog() {
        final List<String> list = getTexts("wdr");
        if (list.size() == 0) return;
        final int selectIndex = list.indexOf(wdrView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_wdr), list, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("wdr");
                if (ids != null) {
                    preCallAPI();
                    final String wdr = ids.get(which);
                    settingProxy.setWDR(wdr, new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            // Stored under the "wdr" key, which onRefresh uses for the WDR label.
                            DeviceKit.wDR = wdr;
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 展示 修改wifi密码 对话框
     */
    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        final String title = getString(R.string.setting_wifi_pwd_novatek);
        final String hint = getString(R.string.setting_input_new_pwd);
        // The entered text is sent as is. Once the device accepts the new password, the
        // non-cancellable reconnect dialog follows.
        showPwdInputDialog(title, hint, new WifiInputListener() {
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
     * 展示 修改绑定的wifi(SSID) 对话框
     */
    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        final String title = getString(R.string.setting_wifi_ssid_novatek);
        // The input opens filled with the SSID currently shown in the label, which onRefresh takes
        // from DeviceKit.wifiSSID.
        final String defaultValue = this.wifiSsidNowView.getText().toString();
        final String hint = getString(R.string.setting_wifi_ssid_hit);
        showWifiInputDialog(title, defaultValue, hint, new WifiInputListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, String text) {
                dialog.dismiss();
                preCallAPI();
                // On success the reconnect dialog follows. The default callback also shows the
                // success toast and refreshes the labels first.
                settingProxy.setWifiSSID(text, new SettingCallback() {
                    @Override
                    public void onSucceeded() {
                        showReconnectDialog(false);
                    }
                });
            }
        });
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored whenever isQuickClick returns true.
        if (TimaUtil.isQuickClick()) return;

        // Dispatches by the id of the tapped row. An id not listed here does nothing. The
        // switch-device row calls showSwitchDeviceDialog, which is not defined in this class.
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
        } else if (id == R.id.rl_park_gsensor) {
            showParkGSensorDialog();
        } else if (id == R.id.rl_park_guard) {
            showParkGuardDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_move_observe) {
            showMoveObserveDialog();
        } else if (id == R.id.rl_wdr) {
            showWdrDialog();
        } else if (id == R.id.rl_auto_record) {
            showAutoRecordDialog();
        } else if (id == R.id.rl_time_watermark) {
            showTimeWatermarkDialog();
        } else if (id == R.id.rl_storage_info) {
            showFormatStorageDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout, preferences and views are set up before fetchSdSpace, because its callback
        // reads sharedPreferences and ends in onRefresh, which uses the bound views.
        // super.onCreate runs only after them.
        setContentView(R.layout.settings_activity_novatek_czs);
        sharedPreferences = getSharedPreferences("sd_space_com.quarero.app.dr.novatek_czs", Context.MODE_PRIVATE);
        bindViews();
        fetchSdSpace(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        if (isFinishing()) return;
        // Without device settings no label is written, so the views keep whatever text they
        // already had.
        if (DeviceKit.settings == null) return;
        // The device's dynamic config is mixed into defaultConfig before the idToText lookups and
        // the row hiding below, so those see the device's options.
        if (DeviceKit.settings.dynamicConfig != null) defaultConfig.mix(DeviceKit.settings.dynamicConfig);
        hideUnsupportedItems();
        wifiSsidNowView.setText(DeviceKit.wifiSSID); // SSID
        // Each label turns the raw DeviceKit id into display text under the same key its dialog
        // uses, so the dialog's indexOf can match it.
        videoResolutionView.setText(idToText("video_resolution", DeviceKit.videoRes)); // 视频分辨率
        photoResolutionView.setText(idToText("photo_resolution", DeviceKit.imageRes)); //拍照分辨率
        gsensorView.setText(idToText("gsensor", DeviceKit.gSensor)); //gsensor 灵敏度
        recordLoopView.setText(idToText("looping_video", DeviceKit.loopingVideo)); //循环录制
        parkGsensorView.setText(idToText("park_gsensor", DeviceKit.parkGSensor)); //停车监控gsensor
        parkGuardView.setText(idToText("park_guard", DeviceKit.parkGuard)); //停车监控
        soundIndicatorView.setText(idToText("sound_indicator", DeviceKit.soundIndicator)); //声音指示灯
        moveObserveView.setText(idToText("move_observe", DeviceKit.moveObserve)); //移动侦测
        wdrView.setText(idToText("wdr", DeviceKit.wDR)); //WDR
        autoRecordView.setText(idToText("record_mode", DeviceKit.recordMode)); //自动录制
        timeWatermarkView.setText(idToText("timestamp", DeviceKit.watermark)); //时间水印
        // Shows either the placeholder, the "current/saved" sizes, or the no-card message,
        // whichever fetchSdSpace last stored.
        storageInfoView.setText(spaceText); // 存储空间
        versionView.setText(DeviceKit.fwVersion); // 固件版本
    }

    /**
     * Shared callback for setting writes. Both outcomes are posted to the UI thread, where
     * afterCallAPI runs, then the overridable hook, then onRefresh, then an optional toast.
     * Because the hook runs before the refresh, a DeviceKit value changed in onSucceeded is
     * already shown.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * Read when a task runs, not at construction, so a value passed to the constructor takes
         * effect.
         */
        public boolean showToast = true;

        public SettingCallback() {
        }

        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }

        /**
         * Built once per callback instance as a field initializer, and it reads showToast only
         * when it runs.
         */
        public Runnable successTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSucceeded();
                SettingsActivity.this.onRefresh();
                if (showToast) toast(SettingsActivity.this.getString(R.string.set_success));
            }
        };

        @Override
        public void onSuccess(DeviceResponse response) {
            // The device reply itself is not passed to onSucceeded. Overrides only learn that the
            // call succeeded.
            runOnUiThread(successTask);
        }

        /**
         * 由 成功回调 触发
         */
        public void onSucceeded() {

        }

        public Runnable failureTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailed();
                SettingsActivity.this.onRefresh();
                if (showToast) toast(SettingsActivity.this.getString(R.string.set_fail));
            }
        };

        @Override
        public void onFailure(int errorCode, final String errorMsg) {
            // errorCode and errorMsg are not passed on, so overrides only learn through onFailed
            // that the call failed.
            runOnUiThread(failureTask);
        }

        /**
         * 由 失败回调 触发
         */
        public void onFailed() {

        }
    }
}
