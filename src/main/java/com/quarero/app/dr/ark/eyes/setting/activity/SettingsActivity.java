/*
 * Device settings screen. Each row shows a label that onRefresh derives from a DeviceKit field
 * through idToText. Tapping a row opens a radio or input dialog, whose listener sends the choice
 * through this activity's SettingProxy. Each call starts with preCallAPI. The SettingCallback it
 * passes later runs afterCallAPI, its afterSuccess or afterFailure hook, and onRefresh on the UI
 * thread, so the row shows the new DeviceKit value. Storage space is queried on a worker thread
 * and left in storageText for onRefresh to display.
 */
package com.quarero.app.dr.ark.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.ark.R;
import com.quarero.app.dr.ark.device.ApiCallback;
import com.quarero.app.dr.ark.device.DeviceKit;
import com.quarero.lib.dr.res.devices.novatek.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.SDSpaceResponse;
import com.quarero.app.dr.ark.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.setting.config.DynamicConfig;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {
    /**
     * This field is written from the storage worker thread via setStorageText and read by
     * onRefresh on the UI thread. The initial text stays until both space queries succeed.
     */
    private String storageText = "获取中";

    /**
     * Created once per activity and reached by the top-level listener and callback classes through
     * getSettingProxy.
     */
    private SettingProxy settingProxy = new SettingProxy();

    private static final String TAG = "SettingsActivity";

    /*wifi*/
    private TextView wifiSsidNowView;

    /*video*/
    private TextView videoResolutionView;
    private TextView photoResolutionView; // photo

    /**
     * Each row view holds a display label. The show*Dialog methods look that label up in the
     * option list to preselect the current choice, so it must match one of getTexts' labels
     * exactly.
     */
    private TextView loopingVideoView;
    private TextView movieParkView;
    private TextView gsensorView;
    private TextView soundIndicatorView;
    private TextView wdrView;
    private TextView recordModeView;
    private TextView moveObserveView;
    private TextView timestampView;


    private TextView storageInfoView;

    /*version*/
    private TextView versionView;


    /**
     * Tells the user the device will drop the connection, then asks it to restart its wifi.
     */
    private void showReconnectNotice(boolean reset) {
        // The reset flag selects which notice is shown. The OK handler below is the only path that
        // asks the device to restart its wifi.
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(reset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // preCallAPI here is matched by afterCallAPI in both branches of the
                        // reconnect callback.
                        SettingsActivity.this.preCallAPI();
                        getSettingProxy(SettingsActivity.this).reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onFailure(int code, String msg) {
                                // The local connection is dropped whether the device answered or
                                // not.
                                DeviceKit.disConnect();
                                SettingsActivity.this.afterCallAPI();
                            }

                            @Override
                            public void onSuccess(DeviceResponse deviceResponse) {
                                DeviceKit.disConnect();
                                SettingsActivity.this.afterCallAPI();
                            }
                        });
                    }
                }).create();
        // A non-cancelable dialog forces the user through OK, so the reconnect request is always
        // sent.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Queries free and total SD space off the UI thread, then refreshes the views.
     */
    private void refreshStorageInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These calls take a synchronous callback and return the response directly, which
                // is why they run on this worker thread instead of the UI thread.
                SDSpaceResponse freeSpace = getSettingProxy(SettingsActivity.this)
                        .getSDFreeSpace(ApiCallback.sync(SDSpaceResponse.class));
                // On failure the method returns early, so storageText keeps its previous value and
                // no refresh is posted.
                if (!freeSpace.isOK()) {
                    return;
                }
                String freeText = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(freeSpace.space));
                SDSpaceResponse totalSpace = getSettingProxy(SettingsActivity.this)
                        .getSDTotalSpace(ApiCallback.sync(SDSpaceResponse.class));
                if (!totalSpace.isOK()) {
                    return;
                }
                String spaceText = freeText + "/"
                        + StorageUtil.getFormatSize(StorageUtil.safeParseDouble(totalSpace.space));
                // If the card is not ready, a fixed error message replaces the space text, even
                // though both queries succeeded.
                setStorageText(SettingsActivity.this,
                        !DeviceKit.isSDReady() ? "无存储卡或存储卡异常" : spaceText);
                // onRefresh touches views, so it is posted to the UI thread. The isFinishing check
                // skips it when the screen is already closing.
                SettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!SettingsActivity.this.isFinishing()) {
                            SettingsActivity.this.onRefresh();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * These static helpers expose private members to the listener and callback classes in this
     * package.
     */
    public static SettingProxy getSettingProxy(SettingsActivity activity) {
        return activity.settingProxy;
    }

    public static void loadStorageInfo(SettingsActivity activity) {
        activity.refreshStorageInfo();
    }

    public static void showReconnectDialog(SettingsActivity activity, boolean reset) {
        activity.showReconnectNotice(reset);
    }

    /**
     * This only stores the text. A later onRefresh is needed to show it.
     */
    public static String setStorageText(SettingsActivity activity, String text) {
        activity.storageText = text;
        return text;
    }

    /**
     * Each radio-dialog method follows the same steps. Display labels come from getTexts, and an
     * empty list means no dialog. The current index is found by matching the row's text, and
     * indexOf returns -1 when nothing matches, which is passed on unchanged. The per-setting
     * listener then handles confirmation.
     */
    private void showRecordModeDialog() {
        final List<String> record_modes = getTexts("record_mode");
        if (record_modes.size() == 0) {
            return;
        }
        int current = record_modes.indexOf(recordModeView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_auto_record), record_modes, current, new RecordModeListener(this));
    }

    private void showFactoryResetDialog() {
        // The analytics event fires when the dialog opens, before the user confirms anything.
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
                    public void onClick(DialogInterface dialogInterface, int i) {
                        preCallAPI();
                        // The success toast is turned off because the reset notice takes its
                        // place. The notice is created with reset=true.
                        getSettingProxy(SettingsActivity.this).setFactoryReset(new SettingCallback(false) {
                            @Override
                            public void afterSuccess() {
                                showReconnectDialog(SettingsActivity.this, true);
                            }
                        });
                        // Here the dialog is dismissed after the request is sent, while the wifi
                        // dialogs dismiss first.
                        dialogInterface.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void showFormatSdDialog() {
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
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        preCallAPI();
                        // The default callback shows a toast either way. On success it reloads the
                        // storage figures, since formatting changes them.
                        getSettingProxy(SettingsActivity.this).setFormat(new SettingCallback() {
                            @Override
                            public void afterSuccess() {
                                loadStorageInfo(SettingsActivity.this);
                            }
                        });
                    }
                }).create();
        dialog.show();
    }

    private void showGsensorDialog() {
        // The G-sensor row follows the same label-lookup pattern as record mode.
        final List<String> modes = getTexts("gsensor");
        if (modes.size() == 0) {
            return;
        }
        int checked = modes.indexOf(gsensorView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), modes, checked, new GsensorListener(this));
    }

    private void showMoveObserveDialog() {
        // If the shown text matches no motion-detection label, current is -1.
        final List<String> moveObserves = getTexts("move_observe");
        if (moveObserves.size() == 0) {
            return;
        }
        int current = moveObserves.indexOf(moveObserveView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_motion_detect), moveObserves, current, new MoveObserveListener(this));
    }


    private void showMovieParkDialog() {
        // The parking-mode row may be hidden by hideMoviePark, but this method does not check that
        // itself.
        final List<String> movie_parks = getTexts("movie_park");
        if (movie_parks.size() == 0) {
            return;
        }
        int current = movie_parks.indexOf(movieParkView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_movie_park), movie_parks, current, new MovieParkListener(this));
    }

    private void showPhotoResolutionDialog() {
        final List<String> photo_resolutions = getTexts("photo_resolution");
        if (photo_resolutions.size() == 0) {
            return;
        }
        int current = photo_resolutions.indexOf(photoResolutionView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_photo_novatek), photo_resolutions, current, new PhotoResolutionListener(this));
    }


    private void showLoopingVideoDialog() {
        final List<String> looping_videos = getTexts("looping_video");
        if (looping_videos.size() == 0) {
            return;
        }
        // The current loop length is found by label text, not by DeviceKit's id.
        int current = looping_videos.indexOf(loopingVideoView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), looping_videos, current, new LoopingVideoListener(this));
    }

    private void showSoundIndicatorDialog() {
        final List<String> sound_indicators = getTexts("sound_indicator");
        if (sound_indicators.size() == 0) {
            return;
        }
        // SoundIndicatorListener receives the confirmed index.
        int current = sound_indicators.indexOf(soundIndicatorView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_indicator), sound_indicators, current, new SoundIndicatorListener(this));
    }

    private void showStorageInfoDialog() {
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        // A null negative listener is passed for the cancel button.
        new TimaMsgDialog.Builder(this)
                .setMsg("校准存储空间将格式化，并清除所有录制数据")
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton("格式化", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        preCallAPI();
                        dialog.dismiss();
                        // No generic toast here. afterFailure shows its own message instead, and
                        // success reloads the storage text.
                        getSettingProxy(SettingsActivity.this).setFormat(new SettingCallback(false) {
                            @Override
                            public void afterFailure() {
                                toast("格式化失败");
                            }

                            @Override
                            public void afterSuccess() {
                                loadStorageInfo(SettingsActivity.this);
                            }
                        });
                    }
                }).show();
    }

    /**
     * A plain SettingCallback only clears the busy state, refreshes the screen and toasts the
     * result.
     */
    private void syncTime() {
        preCallAPI();
        settingProxy.syncTime(new SettingCallback());
    }

    private void showTimestampDialog() {
        final List<String> watermarks = getTexts("timestamp");
        if (watermarks.size() == 0) {
            return;
        }
        // The watermark row is handled by TimestampListener, whose success callback is
        // WatermarkCallback.
        int current = watermarks.indexOf(timestampView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_time_watermark), watermarks, current, new TimestampListener(this));
    }

    private void showVideoResolutionDialog() {
        final List<String> videoResolutions = getTexts("video_resolution");
        if (videoResolutions.size() == 0) {
            return;
        }
        // Same lookup pattern as the other radio rows.
        int current = videoResolutions.indexOf(videoResolutionView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution), videoResolutions, current, new VideoResolutionListener(this));
    }

    private void showWdrDialog() {
        final List<String> wdrs = getTexts("wdr");
        if (wdrs.size() == 0) {
            return;
        }
        // An empty WDR list means no dialog opens.
        int current = wdrs.indexOf(wdrView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_wdr), wdrs, current, new WdrListener(this));
    }


    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showPwdInputDialog(
                getString(R.string.setting_wifi_pwd_novatek),
                getString(R.string.setting_input_new_pwd),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String pwd) {
                        dialog.dismiss();
                        preCallAPI();
                        // A password change takes effect only after the wifi restarts, so success
                        // leads to the non-reset reconnect notice.
                        getSettingProxy(SettingsActivity.this).setWifiPwd(pwd, new SettingCallback() {
                            @Override
                            public void afterSuccess() {
                                showReconnectDialog(SettingsActivity.this, false);
                            }
                        });
                    }
                }
        );
    }


    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        // The input is prefilled with the SSID currently shown on screen.
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek),
                wifiSsidNowView.getText().toString(),
                getString(R.string.setting_wifi_ssid_hit),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String ssid) {
                        dialog.dismiss();
                        preCallAPI();
                        // A changed SSID also needs the reconnect flow that follows success.
                        getSettingProxy(SettingsActivity.this).setWifiSSID(ssid, new SettingCallback() {
                            @Override
                            public void afterSuccess() {
                                showReconnectDialog(SettingsActivity.this, false);
                            }
                        });
                    }
                });
    }


    private void hideMoviePark() {
        hideItemIfUnsupported(R.id.rl_movie_park, "movie_park");
    }

    /**
     * The row is hidden only when a dynamic config exists and lacks the key. Without a config,
     * every row stays visible.
     */
    private void hideItemIfUnsupported(int id, String key) {
        DynamicConfig dynamicConfig = DeviceKit.settings.dynamicConfig;
        if (dynamicConfig != null && !dynamicConfig.hasItem(key)) {
            findViewById(id).setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // Every row listed here routes through onClick. A row missing from this list would never
        // respond.
        setClickListener(findViewById(R.id.rl_switch_device), findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_wifi_ssid), findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution), findViewById(R.id.rl_photo_Resolution),
                findViewById(R.id.rl_gsensor), findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_movie_park), findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_wdr), findViewById(R.id.rl_auto_record),
                findViewById(R.id.rl_move_observe), findViewById(R.id.rl_time_watermark),
                findViewById(R.id.rl_storage_info), findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset));

        // These lookups must run before the first onRefresh, which writes to every view.
        wifiSsidNowView = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        videoResolutionView = (TextView) findViewById(R.id.tv_video_Resolution);
        photoResolutionView = (TextView) findViewById(R.id.tv_photo_Resolution);
        loopingVideoView = (TextView) findViewById(R.id.tv_record_loop);
        movieParkView = (TextView) findViewById(R.id.tv_movie_park);

        gsensorView = (TextView) findViewById(R.id.tv_gsensor);
        soundIndicatorView = (TextView) findViewById(R.id.tv_sound_indicator);
        wdrView = (TextView) findViewById(R.id.tv_wdr);
        recordModeView = (TextView) findViewById(R.id.tv_auto_record);
        moveObserveView = (TextView) findViewById(R.id.tv_move_observe);

        timestampView = (TextView) findViewById(R.id.tv_time_watermark);
        storageInfoView = (TextView) findViewById(R.id.tv_storage_info);
        versionView = (TextView) findViewById(R.id.tv_version);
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
        // Repeated quick taps are ignored, so a double tap cannot open two dialogs or send two
        // requests.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int id = v.getId();
        // Switching device is handled first and returns immediately. The remaining rows share one
        // if-else chain.
        if (id == R.id.rl_switch_device) {
            showSwitchDeviceDialog();
            return;
        }
        if (id == R.id.rl_sync_time) {
            syncTime();
        } else if (id == R.id.rl_wifi_ssid) {
            showWifiSsidDialog();
        } else if (id == R.id.rl_wifi_pwd) {
            showWifiPwdDialog();

            /*摄像设置*/
        } else if (id == R.id.rl_video_Resolution) {
            showVideoResolutionDialog();
        } else if (id == R.id.rl_photo_Resolution) {
            showPhotoResolutionDialog();
        } else if (id == R.id.rl_gsensor) {
            showGsensorDialog();
        } else if (id == R.id.rl_record_loop) {
            showLoopingVideoDialog();
        } else if (id == R.id.rl_movie_park) {
            showMovieParkDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_wdr) {
            showWdrDialog();
        } else if (id == R.id.rl_auto_record) {
            showRecordModeDialog();
        } else if (id == R.id.rl_move_observe) {
            showMoveObserveDialog();
        } else if (id == R.id.rl_time_watermark) {
            showTimestampDialog();

            /*内置存储*/
        } else if (id == R.id.rl_storage_info) {
            showStorageInfoDialog();
        } else if (id == R.id.rl_format) {
            showFormatSdDialog();
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout and views are ready before super.onCreate runs.
        setContentView(R.layout.settings_activity_ark);
        initViews();
        // This starts the background storage query, whose result arrives later through onRefresh.
        refreshStorageInfo();
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onRefresh() {
        // The method does nothing if the screen is closing or no device settings have been loaded.
        if (isFinishing()) return;
        AllSettingsResponse settings = DeviceKit.settings;
        if (settings == null) return;
        DynamicConfig dynamicConfig = settings.dynamicConfig;
        if (dynamicConfig != null) {
            // The device's dynamic config is merged into defaultConfig before any idToText lookup,
            // so labels reflect what the device reports.
            defaultConfig.mix(dynamicConfig);
        }
        // Row hiding is evaluated again on every refresh, after the merge.
        hideMoviePark();
        wifiSsidNowView.setText(DeviceKit.wifiSSID);

        // Each row converts the stored device id back to its display label. The dialogs later
        // match that label to preselect a choice.
        videoResolutionView.setText(idToText("video_resolution", DeviceKit.videoRes));
        photoResolutionView.setText(idToText("photo_resolution", DeviceKit.imageRes));
        gsensorView.setText(idToText("gsensor", DeviceKit.gSensor));
        loopingVideoView.setText(idToText("looping_video", DeviceKit.loopingVideo));
        movieParkView.setText(idToText("movie_park", DeviceKit.moviePark));
        moveObserveView.setText(idToText("move_observe", DeviceKit.moveObserve));

        soundIndicatorView.setText(idToText("sound_indicator", DeviceKit.soundIndicator));
        wdrView.setText(idToText("wdr", DeviceKit.wDR));
        recordModeView.setText(idToText("record_mode", DeviceKit.recordMode));
        timestampView.setText(idToText("timestamp", DeviceKit.watermark));
        // Shows the placeholder text until the worker thread has stored the real figures.
        storageInfoView.setText(storageText);

        versionView.setText(DeviceKit.fwVersion);
    }


    /**
     * Callback for device setting calls; runs the hooks on the UI thread and optionally toasts the result.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * Defaults to true. The boolean constructor lets flows that show their own UI turn the
         * toast off.
         */
        public boolean showToast = true;

        public SettingCallback() {
        }

        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }

        /**
         * Both hooks are empty by default. Subclasses override afterSuccess to copy the sent value
         * into DeviceKit.
         */
        public void afterSuccess() {
        }

        public void afterFailure() {
        }

        /**
         * Either result may arrive off the UI thread, so all follow-up work is posted to it.
         */
        @Override
        public void onFailure(int code, String msg) {
            SettingsActivity.this.runOnUiThread(failureRunnable);
        }

        @Override
        public void onSuccess(DeviceResponse deviceResponse) {
            SettingsActivity.this.runOnUiThread(successRunnable);
        }

        /**
         * afterCallAPI clears the busy state first. afterSuccess then updates DeviceKit before
         * onRefresh, so the row redraws with the new value, and the toast comes last.
         */
        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.afterCallAPI();
                afterSuccess();
                SettingsActivity.this.onRefresh();
                if (showToast) {
                    SettingsActivity.this.toast(SettingsActivity.this.getString(R.string.set_success));
                }
            }
        };

        /**
         * DeviceKit is left unchanged on failure, so onRefresh puts the row back to the previous
         * label.
         */
        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.afterCallAPI();
                afterFailure();
                SettingsActivity.this.onRefresh();
                if (showToast) {
                    SettingsActivity.this.toast(SettingsActivity.this.getString(R.string.set_fail));
                }
            }
        };

    }


}
