/*
 * Shows a device settings screen whose labels mirror DeviceKit.settings, and sends changes to the
 * device through a single SettingProxy. A tap on a row opens either a radio list, built from
 * getTexts for a setting key and answered by one of the listener classes, or a confirm or input
 * dialog handled inline. Each setting change is preceded by preCallAPI and answered by a
 * SettingCallback, which on the UI thread calls afterCallAPI, applies its follow-up, re-runs
 * onRefresh and may toast. SD card space is queried at creation and after a successful format, and
 * is kept in storageStatusText for onRefresh to show.
 */
package com.quarero.app.dr.hisilicon_sjd.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.hisilicon_sjd.R;
import com.quarero.app.dr.hisilicon_sjd.device.DeviceKit;
import com.quarero.app.dr.hisilicon_sjd.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.SDStatusResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {
    private static final String TAG = "SettingsActivity";
    private TextView wifiSsidText;
    private TextView videoResolutionText;
    private TextView videoCodecText;
    private TextView gSensorText;
    private TextView timelapseText;
    private TextView loopingVideoText;
    private TextView movieParkText;
    private TextView screenOffText;
    private TextView soundIndicatorText;
    private TextView storageInfoText;
    private TextView versionText;
    /**
     * One proxy per activity; the radio listeners reach it through getSettingProxy.
     */
    private SettingProxy settingProxy = new SettingProxy();
    /**
     * Placeholder shown in the storage row until refreshSdStatus gets a reply; a failed query
     * leaves whatever value is already here.
     */
    private String storageStatusText = "获取中";

    // Gives the radio group listeners access to the setting proxy.
    public static SettingProxy getSettingProxy(SettingsActivity activity) {
        return activity.settingProxy;
    }

    /**
     * Rewrites every label from DeviceKit state. It returns without change while the activity is
     * finishing or when DeviceKit.settings is null, since each label below reads from it.
     */
    @Override
    public void onRefresh() {
        if (isFinishing()) {
            return;
        }
        if (DeviceKit.settings == null) {
            return;
        }

        // The dynamic config is mixed into defaultConfig before the idToText lookups, so any
        // change mix makes is already in place when ids are turned into labels.
        if(null != DeviceKit.settings.dynamicConfig){
            defaultConfig.mix(DeviceKit.settings.dynamicConfig);
        }
        updatePwdRowVisibility();

        wifiSsidText.setText(DeviceKit.wifiSSID);
        videoResolutionText.setText(idToText("video_resolution", DeviceKit.settings.videoRes));
        videoCodecText.setText(idToText("video_codec", DeviceKit.settings.videoCodec));
        gSensorText.setText(idToText("gsensor", DeviceKit.settings.gSensor));
        timelapseText.setText(idToText("timelapse", DeviceKit.settings.timelapse));
        loopingVideoText.setText(idToText("looping_video", DeviceKit.settings.loopingVideo));
        movieParkText.setText(idToText("movie_park", DeviceKit.settings.moviePark));
        screenOffText.setText(idToText("screen_off", DeviceKit.settings.screenOff));
        soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.settings.soundIndicator));
        // This row comes from the last SD status reply, not from DeviceKit.settings.
        storageInfoText.setText(storageStatusText);
        versionText.setText(DeviceKit.fwVersion);
    }
    public void clickBack(View view) {
        finish();
    }

    /**
     * Sends a row tap to its dialog; view ids that match no branch are ignored.
     */
    @Override
    public void onClick(View v) {
        // The tap is dropped whenever TimaUtil.isQuickClick returns true.
        if (TimaUtil.isQuickClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.rl_wifi_ssid) {
            showWifiSsidDialog();
        } else if (id == R.id.rl_wifi_pwd) {
            showWifiPwdDialog();
        } else if (id == R.id.rl_video_Resolution) {
            showVideoResolutionDialog();
        } else if (id == R.id.rl_video_codec) {
            showVideoCodecDialog();
        } else if (id == R.id.rl_screen_off) {
            showScreenOffDialog();
        } else if (id == R.id.rl_gsensor) {
            showGSensorDialog();
        } else if (id == R.id.rl_timelapse) {
            showTimelapseDialog();
        } else if (id == R.id.rl_record_loop) {
            showLoopingVideoDialog();
        } else if (id == R.id.rl_movie_park) {
            showMovieParkDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        } else if (id == R.id.rl_switch_device) {
            return;
        } else if (id == R.id.rl_storage_info) {
            showStorageSpaceDialog();
        }
    }

    /**
     * The SSID change runs in this order: reconnect notice, then an input prefilled with the SSID
     * now shown, then setWifiSSID. Success and failure alike call afterCallAPI and
     * DeviceKit.disConnect, and the false argument turns off the result toast.
     */
    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        showReconnectNotice(new Runnable() {
            @Override
            public void run() {
                showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek),
                        wifiSsidText.getText().toString(), getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(DialogInterface dialog, String value) {
                                dialog.dismiss();
                                preCallAPI();
                                settingProxy.setWifiSSID(value, new SettingCallback(false) {
                                    @Override
                                    public void afterSuccess() {
                                        afterCallAPI();
                                        DeviceKit.disConnect();
                                    }

                                    @Override
                                    public void afterFailure() {
                                        afterCallAPI();
                                        DeviceKit.disConnect();
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Same flow as the SSID change, except that the input starts without the current value and the
     * result goes to setWifiPwd.
     */
    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showReconnectNotice(new Runnable() {
            @Override
            public void run() {
                showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek),
                        getString(R.string.setting_input_new_pwd), new WifiInputListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(DialogInterface dialog, String value) {
                                dialog.dismiss();
                                preCallAPI();
                                settingProxy.setWifiPwd(value, new SettingCallback(false) {
                                    @Override
                                    public void afterSuccess() {
                                        afterCallAPI();
                                        DeviceKit.disConnect();
                                    }

                                    @Override
                                    public void afterFailure() {
                                        afterCallAPI();
                                        DeviceKit.disConnect();
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Opens a radio list of labels for the key, preselecting the label now shown. indexOf gives -1
     * when the shown text is not in the list; for labels [A, B, C] with B shown, which is 1. The
     * sibling dialog methods below follow this pattern with their own key and listener.
     */
    private void showVideoResolutionDialog() {
        List<String> texts = getTexts("video_resolution");
        // With no labels for the key, no dialog is shown.
        if (texts.size() == 0) return;
        int which = texts.indexOf(videoResolutionText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution), texts, which, new VideoResolutionListener(this));
    }

    private void showVideoCodecDialog() {
        List<String> texts = getTexts("video_codec");
        if (texts.size() == 0) return;
        int which = texts.indexOf(videoCodecText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video_codec), texts, which, new VideoCodecListener(this));
    }

    private void showScreenOffDialog() {
        List<String> texts = getTexts("screen_off");
        if (texts.size() == 0) return;
        int which = texts.indexOf(screenOffText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_screen_off), texts, which, new ScreenOffListener(this));
    }

    private void showGSensorDialog() {
        List<String> texts = getTexts("gsensor");
        if (texts.size() == 0) return;
        int which = texts.indexOf(gSensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor), texts, which, new GSensorListener(this));
    }

    private void showTimelapseDialog() {
        List<String> texts = getTexts("timelapse");
        if (texts.size() == 0) return;
        int which = texts.indexOf(timelapseText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_time_lapse), texts, which, new TimelapseListener(this));
    }

    private void showLoopingVideoDialog() {
        List<String> texts = getTexts("looping_video");
        if (texts.size() == 0) return;
        int which = texts.indexOf(loopingVideoText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video_loop_hs_sjd), texts, which, new LoopingVideoListener(this));
    }

    private void showMovieParkDialog() {
        List<String> texts = getTexts("movie_park");
        if (texts.size() == 0) return;
        int which = texts.indexOf(movieParkText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_movie_park), texts, which, new MovieParkListener(this));
    }

    private void showSoundIndicatorDialog() {
        List<String> texts = getTexts("sound_indicator");
        if (texts.size() == 0) return;
        int which = texts.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_indicator), texts, which, new SoundIndicatorListener(this));
    }

    /**
     * On OK the dialog closes and the format call is made with a default SettingCallback, so a
     * result toast appears. Success also re-queries the SD status so the storage row updates.
     */
    private void showFormatDialog() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_format_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        settingProxy.setFormat(new SettingCallback() {
                            @Override
                            public void afterSuccess() {
                                refreshSdStatus();
                            }
                        });
                    }
                }).show();
    }

    /**
     * Factory reset keeps the confirm dialog open until the device answers. Either outcome then
     * closes it and disconnects, with the toast turned off.
     */
    private void showFactoryResetDialog() {
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_reset_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        preCallAPI();
                        settingProxy.setFactoryReset(new SettingCallback(false) {
                            @Override
                            public void afterSuccess() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }

                            @Override
                            public void afterFailure() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }
                        });

                    }
                })
                .show();
    }

    /**
     * Layout and views are set before super.onCreate, so the text fields are already assigned if
     * the base class refreshes during creation. The SD query starts here, and its reply calls
     * onRefresh on the UI thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.settings_activity_hisilicon_sjd);
        bindViews();
        refreshSdStatus();
        super.onCreate(savedInstanceState);
    }

    private void bindViews() {
        // A row only acts if onClick has a branch for its id.
        setClickListener(findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_video_codec),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_timelapse),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_movie_park),
                findViewById(R.id.rl_screen_off),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_storage_info),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset));
        wifiSsidText = findViewById(R.id.tv_wifi_ssid_now);
        videoResolutionText = findViewById(R.id.tv_video_Resolution);
        videoCodecText = findViewById(R.id.tv_video_codec);
        loopingVideoText = findViewById(R.id.tv_record_loop);
        movieParkText = findViewById(R.id.tv_movie_park);
        screenOffText = findViewById(R.id.tv_screen_off);
        gSensorText = findViewById(R.id.tv_gsensor);
        timelapseText = findViewById(R.id.tv_timelapse);

        storageInfoText = (TextView) findViewById(R.id.tv_storage_info);
        soundIndicatorText = findViewById(R.id.tv_sound_indicator);
        versionText = findViewById(R.id.tv_version);
    }

    /**
     * Warns before a Wi-Fi change; action runs only after OK is pressed and the notice is
     * dismissed.
     */
    private void showReconnectNotice(final Runnable action) {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_wifi_reconnect_notice)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        action.run();
                    }
                }).create();
        // Not cancelable, so the back key or an outside tap cannot close the notice; only its
        // buttons can.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Makes the same setFormat call as showFormatDialog, behind a storage recalibration message.
     * Here the shared toast is off and only a failure shows its own fixed message, while success
     * re-queries the SD status.
     */
    private void showStorageSpaceDialog() {
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg("校准存储空间将格式化，并清除所有录制数据")
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton("格式化", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // preCallAPI runs before the dismiss here, the reverse of the order in
                        // showFormatDialog.
                        preCallAPI();
                        dialog.dismiss();
                        settingProxy.setFormat(new SettingCallback(false) {
                            @Override
                            public void afterSuccess() {
                                refreshSdStatus();
                            }

                            @Override
                            public void afterFailure() {
                                toast("格式化失败");
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Hides the password row while DeviceKit.disablePWD is set. onRefresh calls this on every
     * pass, so the row follows the current flag.
     */
    private void updatePwdRowVisibility() {
        final View wifiPwdRow = findViewById(R.id.rl_wifi_pwd);
        wifiPwdRow.setVisibility(DeviceKit.disablePWD ? View.GONE : View.VISIBLE);
    }

    /**
     * Queries the SD status without preCallAPI or SettingCallback, so there is no toast and no
     * afterCallAPI; only a success reply changes anything.
     */
    private void refreshSdStatus() {
        settingProxy.getSDStatus(new ApiCallback<SDStatusResponse>() {
            @Override
            public void onSuccess(SDStatusResponse obj) {
                DeviceKit.sdcardStatus = obj.sdstatus;
                // the device reports free and total space in MB
                double freeSpaceSize = StorageUtil.safeParseDouble(obj.sdfreespace) * 1024.0 * 1024.0;
                // For example, a free reply of "512" and a total of "30000" become 536870912 and
                // 31457280000 bytes before formatting.
                double totalSpaceSize = StorageUtil.safeParseDouble(obj.sdtotalspace) * 1024.0 * 1024.0;

                String SDSize = StorageUtil.getFormatSize(freeSpaceSize) + "/" +
                        StorageUtil.getFormatSize(totalSpaceSize);
                // sdcardStatus is assigned above before isSDReady is asked. When the card is not
                // ready, the size text is replaced by a fixed message.
                storageStatusText = !DeviceKit.isSDReady() ? "无存储卡或存储卡异常" : SDSize;

                // onRefresh touches views, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                    }
                });
            }

            // A failed query changes nothing, and the storage row keeps its previous text.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * Result of a setting call: on the UI thread it ends the pending call, runs the
     * follow-up, refreshes the view and, unless disabled, shows a toast.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * Read when a task runs, not when it is built. That way the value set by the constructor
         * applies, even though the Runnable fields are initialized before the constructor body.
         */
        public boolean showToast = true;

        public SettingCallback() {
        }

        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }

        /**
         * Hooks for subclasses, empty by default. afterSuccess runs before onRefresh, so a value
         * it writes to DeviceKit.settings shows in that same refresh.
         */
        public void afterSuccess() {
        }

        public void afterFailure() {
        }

        /**
         * The order is: end the pending call, run the hook, redraw the labels, then toast.
         */
        public Runnable successTask = new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.afterCallAPI();
                afterSuccess();
                SettingsActivity.this.onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_success));
                }
            }
        };

        public Runnable failureTask = new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.afterCallAPI();
                afterFailure();
                SettingsActivity.this.onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_fail));
                }
            }
        };

        /**
         * The response body is not inspected, so any success reply counts. Both outcomes move to
         * the UI thread because the tasks update views.
         */
        @Override
        public void onSuccess(DeviceResponse obj) {
            runOnUiThread(successTask);
        }

        /**
         * code and msg are ignored; afterFailure and the failure toast run the same way for any
         * error.
         */
        @Override
        public void onFailure(int code, String msg) {
            runOnUiThread(failureTask);
        }
    }

}
