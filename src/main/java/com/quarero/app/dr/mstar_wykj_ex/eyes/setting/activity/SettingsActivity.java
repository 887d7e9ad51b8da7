/*
 * Shows the connected device's settings and lets the user change them through dialogs, sending
 * each change to the device through SettingProxy or, for time sync, DeviceApi. Taps on the setting
 * rows reach onClick, which opens one dialog per row. Each list dialog shows labels from
 * getTexts(key), pre-selects the label currently displayed, and on confirm sends the id from
 * getIds(key) at the same index. The request is wrapped in preCallAPI and a SettingResultCallback,
 * which switches to the UI thread and calls afterCallAPI. It then writes the chosen id into the
 * shared DeviceKit.settings.cameraMenu and calls onRefresh, which redraws every row from
 * DeviceKit.settings.
 */
package com.quarero.app.dr.mstar_wykj_ex.eyes.setting.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.mstar_wykj_ex.R;
import com.quarero.app.dr.mstar_wykj_ex.device.DeviceKit;
import com.quarero.app.dr.mstar_wykj_ex.device.beans.AllSettingsResponse;
import com.quarero.app.dr.mstar_wykj_ex.eyes.setting.proxy.SettingProxy;
import com.quarero.app.dr.mstar_wykj_ex.eyes.setting.proxy.SettingProxyListener;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity implements View.OnClickListener, SettingProxyListener {

    private final static String SOURCE_FILE_NAME = SettingsActivity.class.getSimpleName() + ".java";
    /**
     * One TextView per displayed setting, looked up once in bindViews and rewritten on every
     * onRefresh; onRefresh fills versionText with the firmware version.
     */
    private TextView ssidText;
    private TextView wifiOffTimeText;
    private TextView videoResText;
    private TextView photoResText;
    private TextView loopingVideoText;
    private TextView powerSavingText;
    private TextView whiteBalanceText;
    private TextView tvText;
    private TextView versionText;
    private TextView soundIndicatorText;
    private TextView motionDetectText;
    private TextView flickerText;
    private TextView gsensorText;
    /**
     * SettingProxy
     */
    public SettingProxy mSettingProxy;

    /**
     * Static entry used by the SSID and password success actions, which pass SettingsActivity.this
     * because they run inside anonymous callback classes.
     */
    public static void openReconnectDialog(SettingsActivity activity) {
        activity.showReconnectDialog();
    }

    /**********************************************************************************************/
    /* 私有方法                                                                                    */
    /**********************************************************************************************/

    /**
     * 是否为有效的 wifi 名称，只能用数字字母和'_'组成
     */
    private boolean isValidWifiName(String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            return ssid.matches("[a-zA-Z0-9_]*");
        }
        return false;
    }

    /**
     * 弹出恢复出厂设置提示框
     */
    private void showFactoryResetDialog() {
        // Records an analytics event tagged with DRApplication.code() before the confirmation
        // dialog is shown, so the event fires even if the user cancels.
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_reset_message_novatek)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Unlike the format dialog, this one stays open until the result arrives,
                        // and the callback is built with showToast false, so no success or failure
                        // toast appears.
                        preCallAPI();
                        mSettingProxy.setFactoryReset(new SettingResultCallback(false) {
                            @Override
                            public void onFailureAction() {
                                // On failure and on success alike the dialog is dismissed and the
                                // device is disconnected, so the screen is left disconnected
                                // either way.
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }

                            @Override
                            public void onSuccessAction() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }
                        });
                    }
                }).show();
    }

    /**
     * 弹出 Flicker 设置列表框
     */
    private void showFlickerDialog() {
        // Labels for the "flicker_frequency" key; when the list is empty the method returns
        // without showing a dialog.
        final List<String> strs = getTexts("flicker_frequency");
        if (strs.size() == 0) return;
        // The pre-selected index is the position of the label now on screen, or -1 when that text
        // matches no label in the list.
        int selectIndex = strs.indexOf(flickerText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_flicker), strs, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                // The ids are read again at confirm time and indexed by the chosen position, so
                // the texts and ids lists for a key must be parallel: picking the second label
                // (which = 1) sends ids.get(1).
                final List<String> ids = getIds("flicker_frequency");
                // If getIds returns null, no request is sent, but the dialog is still dismissed
                // below.
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setFlickerFrequency(ids.get(which), new SettingResultCallback() {
                        @Override
                        public void onSuccessAction() {
                            // Updates the shared cache before onRefresh runs in the callback's
                            // success runnable, so the row is redrawn with the new label; on
                            // failure the cache is untouched and the old label comes back.
                            DeviceKit.settings.cameraMenu.flicker = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 弹出 Format 提示框
     */
    private void showFormatDialog() {
        // Logs the format analytics event; the dialog has both a main and a secondary message.
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.dialog_title)
                .setSubMsg(R.string.setting_format_message_novatek)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the request is sent, and the default
                        // callback gives a toast for either result and refreshes the rows; no
                        // cached field changes.
                        dialog.dismiss();
                        preCallAPI();
                        mSettingProxy.setFormat(null, new SettingResultCallback());
                    }
                }).show();
    }

    /**
     * 弹出 GSensor 设置列表框
     */
    private void showGSensorDialog() {
        // Same pick-and-send pattern under the "gsensor" key, storing the chosen id in
        // cameraMenu.gsensor.
        final List<String> strs = getTexts("gsensor");
        if (strs.size() == 0) return;
        int selectIndex = strs.indexOf(gsensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), strs, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("gsensor");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setGSensor(ids.get(which), new SettingResultCallback() {
                        @Override
                        public void onSuccessAction() {
                            DeviceKit.settings.cameraMenu.gsensor = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 弹出 Motion Detect 设置列表框
     */
    private void showMotionDetectDialog() {
        // Same pattern under the "motion_detect" key; the success action stores the id in
        // cameraMenu.mtd.
        final List<String> strs = getTexts("motion_detect");
        if (strs.size() == 0) return;
        int selectIndex = strs.indexOf(motionDetectText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_motion_detect), strs, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("motion_detect");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setMotionDetect(ids.get(which), new SettingResultCallback() {
                        @Override
                        public void onSuccessAction() {
                            DeviceKit.settings.cameraMenu.mtd = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 弹出 Photo 分辨率列表
     */
    private void showPhotoResolutionDialog() {
        // Same pattern under "photo_resolution"; the id is cached in cameraMenu.imageRes, the
        // field onRefresh reads for photoResText.
        final List<String> strs = getTexts("photo_resolution");
        if (strs.size() == 0) return;
        int selectIndex = strs.indexOf(photoResText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_photo_novatek), strs, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("photo_resolution");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setPhotoRes(ids.get(which), new SettingResultCallback() {
                        @Override
                        public void onSuccessAction() {
                            DeviceKit.settings.cameraMenu.imageRes = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 弹出 Power Saving 列表
     */
    private void showPowerSavingDialog() {
        // Same pattern under "power_saving", caching the id in cameraMenu.powerSaving.
        final List<String> strs = getTexts("power_saving");
        if (strs.size() == 0) return;
        int selectIndex = strs.indexOf(powerSavingText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_power_saving), strs, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("power_saving");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setPowerSaving(ids.get(which), new SettingResultCallback() {
                        @Override
                        public void onSuccessAction() {
                            DeviceKit.settings.cameraMenu.powerSaving = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 弹出 Looping video 设置列表
     */
    private void showLoopingVideoDialog() {
        // Same pattern under "looping_video", caching the id in cameraMenu.loopingVideo.
        final List<String> strs = getTexts("looping_video");
        if (strs.size() == 0) return;
        int selectIndex = strs.indexOf(loopingVideoText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), strs,
                selectIndex, new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int which) {
                        final List<String> ids = getIds("looping_video");
                        if (ids != null) {
                            preCallAPI();
                            mSettingProxy.setLoopingVideo(ids.get(which), new SettingResultCallback() {
                                @Override
                                public void onSuccessAction() {
                                    DeviceKit.settings.cameraMenu.loopingVideo = ids.get(which);
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 弹出 Sound Indicator 列表
     */
    private void showSoundIndicatorDialog() {
        // Same pattern under "sound_indicator", caching the id in cameraMenu.soundIndicator.
        final List<String> strs = getTexts("sound_indicator");
        if (strs.size() == 0) return;
        int selectIndex = strs.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_indicator), strs, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("sound_indicator");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setSoundIndicator(ids.get(which), new SettingResultCallback() {
                        @Override
                        public void onSuccessAction() {
                            DeviceKit.settings.cameraMenu.soundIndicator = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 同步设备时间
     */
    private void syncDeviceTime() {
        // Sends the request straight away with no confirmation dialog, through DeviceApi rather
        // than the proxy; the default callback toasts the result and refreshes, and no cached
        // field is changed.
        preCallAPI();
        DeviceApi.setDeviceTime(new SettingResultCallback());
    }

    /**
     * TV 系统选项
     */
    private void showTvDialog() {
        // Same pattern under the "tv" key, caching the id in cameraMenu.tVmode.
        final List<String> strs = getTexts("tv");
        if (strs.size() == 0) return;
        int selectIndex = strs.indexOf(tvText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_tv), strs, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("tv");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setTVSystem(ids.get(which), new SettingResultCallback() {
                        @Override
                        public void onSuccessAction() {
                            DeviceKit.settings.cameraMenu.tVmode = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 弹出 Video Resolution 列表
     */
    private void showVideoResolutionDialog() {
        // Same pattern under "video_resolution", caching the id in cameraMenu.videoRes.
        final List<String> strs = getTexts("video_resolution");
        if (strs.size() == 0) return;
        int selectIndex = strs.indexOf(videoResText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video), strs, selectIndex, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                final List<String> ids = getIds("video_resolution");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setVideoRes(ids.get(which), new SettingResultCallback() {
                        @Override
                        public void onSuccessAction() {
                            DeviceKit.settings.cameraMenu.videoRes = ids.get(which);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 弹出 White Balance 列表
     */
    private void showWhiteBalanceDialog() {
        // Same pattern under "white_balance", caching the id in cameraMenu.awb.
        final List<String> strs = getTexts("white_balance");
        if (strs.size() == 0) return;
        int selectIndex = strs.indexOf(whiteBalanceText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_white_balance), strs,
                selectIndex, new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int which) {
                        final List<String> ids = getIds("white_balance");
                        if (ids != null) {
                            preCallAPI();
                            mSettingProxy.setWhiteBalance(ids.get(which), new SettingResultCallback() {
                                @Override
                                public void onSuccessAction() {
                                    DeviceKit.settings.cameraMenu.awb = ids.get(which);
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 弹出 WiFi Off Time 列表
     */
    private void showWifiOffTimeDialog() {
        // Same pattern under "wifi_off_time", caching the id in cameraMenu.wifiOffTime.
        final List<String> strs = getTexts("wifi_off_time");
        if (strs.size() == 0) return;
        int selectIndex = strs.indexOf(wifiOffTimeText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_wifi_off_time), strs,
                selectIndex, new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int which) {
                        final List<String> ids = getIds("wifi_off_time");
                        if (ids != null) {
                            preCallAPI();
                            mSettingProxy.setWifiOffTime(ids.get(which), new SettingResultCallback() {
                                @Override
                                public void onSuccessAction() {
                                    DeviceKit.settings.cameraMenu.wifiOffTime = ids.get(which);
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 弹出输入 wifi password 的输入框
     */
    private void showWifiPasswordDialog() {
        // Logs an analytics event, then asks for a new password in an input dialog that starts
        // empty, with a hint string.
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String wifiPassword) {
                        // The input dialog closes before the request goes out; only success goes
                        // on to the reconnect prompt, while failure just toasts and refreshes.
                        dialog.dismiss();
                        preCallAPI();
                        // No cached field is written on success, because the password is not shown
                        // on this screen.
                        mSettingProxy.setWifiPwd(wifiPassword, new SettingResultCallback() {
                            @Override
                            public void onSuccessAction() {
                                openReconnectDialog(SettingsActivity.this);
                            }
                        });
                    }
                });
    }

    /**
     * 弹出输入 wifi SSID 的输入框
     */
    private void showWifiSsidDialog() {
        // Logs an analytics event, then opens an input dialog pre-filled with the SSID currently
        // shown in ssidText.
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek), ssidText.getText().toString(),
                getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String wifiSsid) {
                        dialog.dismiss();
                        preCallAPI();
                        // On success the reconnect prompt opens through openReconnectDialog; on
                        // failure only the default toast and refresh happen.
                        mSettingProxy.setWifiSSID(wifiSsid, new SettingResultCallback() {
                            @Override
                            public void onSuccessAction() {
                                openReconnectDialog(SettingsActivity.this);
                            }
                        });
                    }
                });
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        // Caches the value TextViews that onRefresh writes to and that the dialogs read to find
        // the current selection.
        ssidText = findViewById(R.id.tv_wifi_ssid_now);
        wifiOffTimeText = findViewById(R.id.tv_wifi_auto_off);
        videoResText = findViewById(R.id.tv_video_Resolution);
        photoResText = findViewById(R.id.tv_photo_Resolution);
        soundIndicatorText = findViewById(R.id.tv_sound_indicator);
        loopingVideoText = findViewById(R.id.tv_record_loop);
        powerSavingText = findViewById(R.id.tv_power_saving);
        whiteBalanceText = findViewById(R.id.tv_white_balance);
        flickerText = findViewById(R.id.tv_flicker);
        motionDetectText = findViewById(R.id.tv_motion_detect);
        tvText = findViewById(R.id.tv_tv);
        gsensorText = findViewById(R.id.tv_gsensor);
        versionText = findViewById(R.id.tv_version);
        // Passes the sixteen row containers to setClickListener so their taps reach onClick; a row
        // left out here cannot open its dialog.
        setClickListener(
                findViewById(R.id.rl_wifi_ssid), findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_sync_time), findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_wifi_auto_off), findViewById(R.id.rl_photo_Resolution),
                findViewById(R.id.rl_record_loop), findViewById(R.id.rl_power_saving),
                findViewById(R.id.rl_white_balance), findViewById(R.id.rl_flicker),
                findViewById(R.id.rl_sound_indicator), findViewById(R.id.rl_motion_detect),
                findViewById(R.id.rl_tv), findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_factory_reset),
                findViewById(R.id.rl_format));
    }

    /**
     * 弹出 Reconnect Dialog
     */
    private void showReconnectDialog() {
        // The reconnect prompt has only a positive button, so confirming it is the only action it
        // offers.
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_button_sure_name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        // Uses a plain ApiCallback instead of SettingResultCallback, so there is
                        // no toast, no onRefresh and no move to the UI thread; both outcomes
                        // disconnect the device and then call afterCallAPI to end the preCallAPI
                        // bracket.
                        mSettingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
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
                }).show();
    }

    public void clickBack(View view) {
        finish();
    }

    @SuppressWarnings("all")
    @Override
    public void onClick(View v) {
        // Returns early when TimaUtil.isQuickClick() reports a quick click, so a rapid second tap
        // opens no second dialog and sends no duplicate request.
        if (TimaUtil.isQuickClick())
            return;
        // The view id picks the action; an id that matches none of the branches does nothing.
        int id = v.getId();
        if (id == R.id.rl_wifi_ssid) {
            showWifiSsidDialog();
        } else if (id == R.id.rl_wifi_pwd) {
            showWifiPasswordDialog();
        } else if (id == R.id.rl_video_Resolution) {
            showVideoResolutionDialog();
        } else if (id == R.id.rl_wifi_auto_off) {
            showWifiOffTimeDialog();
        } else if (id == R.id.rl_photo_Resolution) {
            showPhotoResolutionDialog();
        } else if (id == R.id.rl_record_loop) {
            showLoopingVideoDialog();
        } else if (id == R.id.rl_power_saving) {
            showPowerSavingDialog();
        } else if (id == R.id.rl_white_balance) {
            showWhiteBalanceDialog();
        } else if (id == R.id.rl_flicker) {
            showFlickerDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_motion_detect) {
            showMotionDetectDialog();
        } else if (id == R.id.rl_tv) {
            showTvDialog();
        } else if (id == R.id.rl_gsensor) {
            showGSensorDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        } else if (id == R.id.rl_sync_time) {
            syncDeviceTime();
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        }
    }
    //
    // Activity
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout, the view bindings and the proxy are all set up before super.onCreate, so
        // they already exist by the time the base class's creation code runs.
        setContentView(R.layout.settings_activity_mstar_wykj_ex);
        bindViews();
        mSettingProxy = new SettingProxy();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Skips the redraw when the activity is finishing, because callbacks can still arrive
        // after the user has left.
        if (isFinishing()) return;
        AllSettingsResponse s = DeviceKit.settings;
        // Merges the device's dynamic config into defaultConfig before any idToText lookup, so the
        // lookups below use the merged config.
        defaultConfig.mix(s.dynamicConfig);
        ssidText.setText(DeviceKit.settings.ssid);
        // Each row turns the stored id into a label under the same key its dialog passes to
        // getTexts and getIds; the keys must match, or the dialog's pre-selection becomes -1.
        wifiOffTimeText.setText(idToText("wifi_off_time", s.cameraMenu.wifiOffTime));
        videoResText.setText(idToText("video_resolution", s.cameraMenu.videoRes));
        photoResText.setText(idToText("photo_resolution", s.cameraMenu.imageRes));
        loopingVideoText.setText(idToText("looping_video", s.cameraMenu.loopingVideo));
        soundIndicatorText.setText(idToText("sound_indicator", s.cameraMenu.soundIndicator));
        powerSavingText.setText(idToText("power_saving", s.cameraMenu.powerSaving));
        whiteBalanceText.setText(idToText("white_balance", s.cameraMenu.awb));
        flickerText.setText(idToText("flicker_frequency", s.cameraMenu.flicker));
        motionDetectText.setText(idToText("motion_detect", s.cameraMenu.mtd));
        tvText.setText(idToText("tv", s.cameraMenu.tVmode));
        gsensorText.setText(idToText("gsensor", s.cameraMenu.gsensor));
        // The firmware version is shown as stored, with no id-to-label lookup.
        versionText.setText(s.cameraMenu.fwVersion);
    }

    /**
     * SettingResultCallback: 在 UI 线程处理设置结果，刷新界面并按需提示
     */
    public class SettingResultCallback extends ApiCallback<DeviceResponse> {

        /**
         * Defaults to true; the factory reset passes false to suppress the result toast.
         */
        public boolean showToast = true;

        /**
         * The order matters: afterCallAPI ends the request bracket, then onSuccessAction updates
         * the cache, then onRefresh redraws from it, and the toast comes last, so the new value is
         * already on screen when the toast appears.
         */
        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSuccessAction();
                onRefresh();
                if (showToast) {
                    // Inside the Runnable, this refers to the Runnable, so the outer activity is
                    // reached through getSettingsActivity for getString and toast.
                    SettingsActivity s = getSettingsActivity();
                    s.toast(s.getString(R.string.set_success));
                }
            }
        };

        /**
         * Same order as on success; since no action writes the cache on failure by default,
         * onRefresh puts each row back to the last confirmed device value.
         */
        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailureAction();
                onRefresh();
                if (showToast) {
                    SettingsActivity s = getSettingsActivity();
                    s.toast(s.getString(R.string.set_fail));
                }
            }
        };

        /**
         * Default form, which keeps the toast on.
         */
        public SettingResultCallback() {

        }

        /**
         * Lets the caller switch the toast off; it is used by the factory reset.
         */
        public SettingResultCallback(boolean showToast) {
            this.showToast = showToast;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // The device may report on another thread, so the work is handed to runOnUiThread,
            // which runs it at once when already on the UI thread and otherwise posts it.
            runOnUiThread(failureRunnable);
        }

        @Override
        public void onSuccess(DeviceResponse response) {
            // Success work goes through the same UI-thread handoff; the response object itself is
            // not used.
            runOnUiThread(successRunnable);
        }

        /**
         * Hook that does nothing by default; the factory reset overrides it to dismiss its dialog
         * and disconnect.
         */
        public void onFailureAction() {

        }

        /**
         * Hook that does nothing by default; the list dialogs override it to cache the chosen id,
         * and the SSID and password dialogs override it to open the reconnect prompt.
         */
        public void onSuccessAction() {

        }

        /**
         * Returns the enclosing activity instance so the runnables can reach it.
         */
        final SettingsActivity getSettingsActivity() {
            return SettingsActivity.this;
        }
    }
}
