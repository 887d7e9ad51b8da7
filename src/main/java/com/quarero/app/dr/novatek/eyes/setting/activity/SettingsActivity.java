/*
 * Shows a dashcam's current settings and sends changes to it through a SettingProxy, then redraws
 * the screen from the shared DeviceKit state after each reply. onCreate binds the rows, and
 * onRefresh copies DeviceKit values into the text views, turning device ids into display text with
 * idToText. Each editable row opens a radio or input dialog; its listener sends the chosen id and,
 * on success, writes it back into DeviceKit before ResultCallback runs onRefresh on the UI thread.
 * SD card space is fetched separately and held in storageText. On QX302 devices the total capacity
 * is read from the device by a second command; on other models it is kept in SharedPreferences.
 * Most requests are wrapped in preCallAPI and afterCallAPI.
 */
package com.quarero.app.dr.novatek.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek.R;
import com.quarero.app.dr.novatek.device.DeviceKit;
import com.quarero.app.dr.novatek.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.DeviceApi;
import com.quarero.lib.dr.res.devices.novatek.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.SDSpaceResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {
    /**
     * Opened in onCreate on a file used for SD space data; it stores the calibrated total under
     * the key total_space, so nothing may read it before onCreate has run.
     */
    private SharedPreferences prefs;
    /**
     * One proxy per activity instance; the static nested listeners and anonymous callbacks reach
     * it through getSettingProxy.
     */
    private SettingProxy settingProxy = new SettingProxy();
    /**
     * Text for the storage row. It starts as a placeholder and is replaced only when an SD space
     * request succeeds, so a failed request leaves the earlier text on screen.
     */
    private String storageText = "获取中";

    private TextView wifiSsidView;
    private TextView videoResolutionView;
    private TextView photoResolutionView;

    private TextView gSensorView;
    private TextView recordLoopView;
    private TextView movieParkView;
    private TextView soundIndicatorView;
    private TextView wdrView;
    private TextView autoRecordView;
    private TextView moveObserveView;
    private TextView timeWatermarkView;
    private TextView storageNoticeView;
    private TextView storageInfoView;
    private TextView versionView;

    private static final String TAG = "SettingsActivity";

    /**
     * These static helpers take the activity as an explicit target, so the static nested listener
     * classes, which have no enclosing instance of their own, can reach its private fields and
     * methods.
     */
    public static SettingProxy getSettingProxy(SettingsActivity target) {
        return target.settingProxy;
    }

    /**
     * Callers pass changed as true only from the format and calibrate success hooks; on non-QX302
     * devices the next space reading is then stored as the total.
     */
    public static void refreshSdSpace(SettingsActivity target, boolean changed) {
        target.updateSdSpace(changed);
    }

    public static void showReconnectNotice(SettingsActivity target, boolean isReset) {
        target.showReconnectDialog(isReset);
    }

    /**
     * Only stores the text. A caller must still run onRefresh for it to appear. The argument is
     * returned unchanged.
     */
    public static String setTotalSpaceText(SettingsActivity target, String space) {
        target.storageText = space;
        return space;
    }

    public static void saveTotalSpace(SettingsActivity target, String totalSpace) {
        target.persistTotalSpace(totalSpace);
    }

    /**
     * Falls back to a placeholder meaning unknown when no total has been stored yet, for example
     * before any format has succeeded from this screen.
     */
    private String readTotalSpace() {
        return prefs.getString("total_space", "未知");
    }

    public static String getTotalSpace(SettingsActivity target) {
        return target.readTotalSpace();
    }

    /**
     * apply() writes to disk in the background, but SharedPreferences updates its in-memory copy
     * at once, so the readTotalSpace call that follows in updateSdSpace already sees the new
     * value.
     */
    private void persistTotalSpace(String totalSpace) {
        prefs.edit().putString("total_space", totalSpace).apply();
    }

    // 提示重新连接
    private void showReconnectDialog(final boolean isReset) {
        // The message differs for a factory reset and for a Wi‑Fi name or password change. In both
        // cases the dialog's single button asks the device to reconnect its Wi‑Fi and then drops
        // the app's connection.
        Dialog dialog = new TimaMsgDialog.Builder(SettingsActivity.this)
                .setMsg(isReset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens the busy state; both callbacks below close it with afterCallAPI.
                        preCallAPI();
                        getSettingProxy(SettingsActivity.this).reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onFailure(int code, String msg) {
                                // The app disconnects on failure as well as on success, so it
                                // drops its link whatever the device answered.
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
        // Back presses and outside taps do not dismiss the dialog, so the OK button is the only
        // way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Routes the clickable rows to this activity's onClick and caches the value views that
     * onRefresh fills. It must run after setContentView, because findViewById searches the layout
     * set there. Rows such as sync time, password, format and reset have no value view.
     */
    private void initViews() {
        // 设置点击事件
        setClickListener(
                findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_photo_Resolution),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_record_loop),

                findViewById(R.id.rl_movie_park),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_wdr),
                findViewById(R.id.rl_auto_record),

                findViewById(R.id.rl_move_observe),
                findViewById(R.id.rl_time_watermark),
                findViewById(R.id.rl_storage_info),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset));

        wifiSsidView = findViewById(R.id.tv_wifi_ssid_now);
        videoResolutionView = findViewById(R.id.tv_video_Resolution);
        photoResolutionView = findViewById(R.id.tv_photo_Resolution);

        recordLoopView = findViewById(R.id.tv_record_loop);
        movieParkView = findViewById(R.id.tv_movie_park);
        gSensorView = findViewById(R.id.tv_gsensor);
        soundIndicatorView = findViewById(R.id.tv_sound_indicator);
        wdrView = findViewById(R.id.tv_wdr);
        autoRecordView = findViewById(R.id.tv_auto_record);
        moveObserveView = findViewById(R.id.tv_move_observe);
        timeWatermarkView = findViewById(R.id.tv_time_watermark);
        storageInfoView = findViewById(R.id.tv_storage_info);
        storageNoticeView = findViewById(R.id.tv_storage_notice);

        // QX302 gets the plain remaining/total label. Other models get an extra hint to tap for
        // calibration, which matches updateSdSpace, where only non-QX302 devices take their total
        // from the stored calibration.
        if (DeviceKit.isQX302) {
            storageNoticeView.setText("剩余空间/总空间");
        } else {
            storageNoticeView.setText("剩余空间/总空间（点击校准）");
        }

        versionView = findViewById(R.id.tv_version);
    }

    /**
     * 设备配置中没有 movie_park 时隐藏该项
     */
    private void hideMoviePark() {
        hideUnlessConfigured(R.id.rl_movie_park, "movie_park");
    }

    /**
     * Hides the row only when a dynamic config exists and lacks the key. With no dynamic config
     * the row stays visible. Nothing here sets it visible again, so a hidden row stays hidden
     * while the activity lives.
     */
    private void hideUnlessConfigured(int id, String key) {
        if (DeviceKit.settings.dynamicConfig != null && !DeviceKit.settings.dynamicConfig.hasItem(key)) {
            findViewById(id).setVisibility(View.GONE);
        }
    }

    /**
     * The layout, prefs and view fields are all set before super.onCreate, so they already exist
     * for any work the base class does there. Space is then requested with changed false, which
     * only reads the stored total and never overwrites it.
     */
    @Override
    public void onCreate(Bundle saveInstance) {
        setContentView(R.layout.settings_activity_novatek);
        prefs = getSharedPreferences("sd_space_com.quarero.app.dr.novatek", MODE_PRIVATE);
        initViews();
        super.onCreate(saveInstance);

        updateSdSpace(false);
    }

    // 自定义回调
    public class ResultCallback extends ApiCallback<DeviceResponse> {
        /**
         * Defaults to true. Callers pass false when they show their own message or a follow-up
         * dialog instead of the generic success or failure toast.
         */
        public boolean showToast = true;
        /**
         * Built once per callback instance, so each request gets its own runnables, each bound to
         * its own hooks and showToast value.
         */
        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSucceededAction();

                onRefresh();
                if (showToast) {
                    toast(getOuterActivity().getString(R.string.set_success));
                }
            }
        };

        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailedAction();

                onRefresh();
                if (showToast) {
                    toast(getOuterActivity().getString(R.string.set_fail));
                }
            }
        };

        public ResultCallback() {
        }

        public ResultCallback(boolean showToast) {
            this.showToast = showToast;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // The device reply may arrive off the main thread, so all view work is posted to the
            // UI thread.
            runOnUiThread(failureRunnable);
        }

        @Override
        public void onSuccess(DeviceResponse response) {
            runOnUiThread(successRunnable);
        }

        /**
         * Empty hooks meant for overriding. The setting listeners use onSucceededAction to store
         * the confirmed value in DeviceKit, and the format dialogs use it to refresh SD space.
         */
        public void onSucceededAction() {
        }

        public void onFailedAction() {
        }

        /**
         * Gives the runnables the enclosing activity, used here to look up the success and failure
         * strings.
         */
        final SettingsActivity getOuterActivity() {
            return SettingsActivity.this;
        }
    }


    // 点击后退
    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        // Returns without touching any view if the activity is finishing or no device settings
        // have been loaded yet, so the views keep whatever they showed before.
        if (isFinishing()) {
            return;
        }
        AllSettingsResponse settings = DeviceKit.settings;
        if (settings == null) {
            return;
        }
        if (settings.dynamicConfig != null) {
            // Merges the device's dynamic options into defaultConfig before any id is turned into
            // text in this pass.
            defaultConfig.mix(settings.dynamicConfig);
        }
        // Runs on every refresh, so the movie park row disappears as soon as a loaded config lacks
        // that item.
        hideMoviePark();
        wifiSsidView.setText(DeviceKit.wifiSSID);
        // idToText maps the stored id for a key to its label. The dialogs later find the checked
        // item by matching this label against getTexts for the same key, so both must use the same
        // key string.
        videoResolutionView.setText(idToText("video_resolution", DeviceKit.videoRes));
        photoResolutionView.setText(idToText("photo_resolution", DeviceKit.imageRes));
        gSensorView.setText(idToText("gsensor", DeviceKit.gSensor));
        recordLoopView.setText(idToText("looping_video", DeviceKit.loopingVideo));
        movieParkView.setText(idToText("movie_park", DeviceKit.moviePark));
        moveObserveView.setText(idToText("move_observe", DeviceKit.moveObserve));
        soundIndicatorView.setText(idToText("sound_indicator", DeviceKit.soundIndicator));
        wdrView.setText(idToText("wdr", DeviceKit.wDR));
        autoRecordView.setText(idToText("record_mode", DeviceKit.recordMode));
        timeWatermarkView.setText(idToText("timestamp", DeviceKit.watermark));
        // Shows the last text set by either SD space path, or the placeholder if none has
        // succeeded.
        storageInfoView.setText(storageText);
        versionView.setText(DeviceKit.fwVersion);
    }

    /**
     * On QX302, a call with changed true returns without any request; only changed false triggers
     * the command-based read. Other models always make a request.
     */
    private void updateSdSpace(final boolean changed) {
        if (DeviceKit.isQX302) {
            if (!changed) {
                updateSdSpaceWithCmd();
            }
            return;
        }
        // This request has no preCallAPI, so it runs without a busy state. A failure is ignored
        // and storageText keeps its previous text.
        settingProxy.getSDSpace(new ApiCallback<SDSpaceResponse>() {
            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onSuccess(SDSpaceResponse response) {
                // The raw space value is parsed leniently by safeParseDouble and then formatted as
                // a readable size.
                String rst = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(response.space));
                // After a format, the free space just read is stored as the card's total. For
                // example, a fresh read of 29.7GB is saved, and a later read of 3.2GB free then
                // shows as 3.2GB/29.7GB.
                if (changed) {
                    SettingsActivity.saveTotalSpace(SettingsActivity.this, rst);
                }
                String totalSpace = SettingsActivity.getTotalSpace(SettingsActivity.this);
                rst = rst + "/" + totalSpace;
                // When the card is not ready, the whole text is replaced by a
                // no-card-or-card-error message, whatever sizes were read.
                rst = !DeviceKit.isSDReady() ? "无存储卡或存储卡异常" : rst;
                // Written from the callback, then read by onRefresh on the UI thread through
                // storageText.
                SettingsActivity.setTotalSpaceText(SettingsActivity.this, rst);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because the activity may have begun
                        // finishing while the request was in flight.
                        if (!isFinishing()) {
                            onRefresh();
                        }
                    }
                });
            }
        });
    }

    /**
     * QX302 path. It shows the busy state, reads the free space, then reads the total from the
     * device itself, so nothing is saved to prefs here.
     */
    private void updateSdSpaceWithCmd() {
        preCallAPI();
        getSettingProxy(this).getSDSpace(new ApiCallback<SDSpaceResponse>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // afterCallAPI is called in both callbacks, so the busy state closes whether the
                // first request succeeds or fails.
                afterCallAPI();
            }

            @Override
            public void onSuccess(SDSpaceResponse response) {
                String rst = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(response.space));
                // The total is fetched with a second, synchronous request inside the first
                // callback, and its result is read right away. Both values go through the
                // same size formatting, e.g. "3.2GB/29.7GB".
                SDSpaceResponse totalResponse = DeviceApi.setByCmd(8101,
                        ApiCallback.sync(SDSpaceResponse.class));
                String totalSpace = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(totalResponse.space));
                rst = rst + "/" + totalSpace;
                // The same not-ready rule as updateSdSpace applies: the combined text is discarded
                // when the card is not ready.
                rst = !DeviceKit.isSDReady() ? "无存储卡或存储卡异常" : rst;
                SettingsActivity.setTotalSpaceText(SettingsActivity.this, rst);
                // Runs on the callback's thread before the refresh is posted, unlike
                // ResultCallback, which closes the busy state inside its UI-thread runnable.
                afterCallAPI();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            onRefresh();
                        }
                    }
                });
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before dispatch, so one tap cannot open two dialogs or
        // send two requests.
        if (TimaUtil.isQuickClick()) {
            return;
        }

        int id = v.getId();
        // Dispatches on the row ids registered in initViews. A row id with no branch here is
        // ignored. The storage row leads to calibration, which formats the card.
        if (id == R.id.rl_switch_device) {
            showSwitchDeviceDialog();
        } else if (id == R.id.rl_sync_time) {
            syncDeviceTime();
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
            showRecordLoopDialog();
        } else if (id == R.id.rl_movie_park) {
            showMovieParkDialog();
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
            showStorageCalibrateDialog();
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        }
    }

    // 点击同步时间
    private void syncDeviceTime() {
        // Uses the default ResultCallback with no hook: the result is toasted and the screen
        // refreshed, and no DeviceKit field changes.
        preCallAPI();
        settingProxy.syncTime(new SettingsActivity.ResultCallback());
    }

    /**
     * 存储卡格式化
     */
    private void showFormatDialog() {
        // The statistics event fires when the dialog opens, so it counts taps on the row rather
        // than completed formats.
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
                        // The default callback toasts the result. On success the hook re-reads
                        // space with changed true, so on non-QX302 devices the new reading becomes
                        // the stored total.
                        getSettingProxy(SettingsActivity.this).setFormat(new SettingsActivity.ResultCallback() {
                            @Override
                            public void onSucceededAction() {
                                refreshSdSpace(SettingsActivity.this, true);
                            }
                        });
                    }
                })
                .create()
                .show();

    }

    /**
     * Sends the same format request as showFormatDialog, but with calibration wording, a cancel
     * button with no listener, and generic toasts turned off.
     */
    private void showStorageCalibrateDialog() {
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        // 重新校准空间会格式化，并清除所有录制数据
        new TimaMsgDialog.Builder(this)
                .setMsg("校准存储空间将格式化，并清除所有录制数据")
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton("格式化", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        preCallAPI();
                        dialog.dismiss();
                        // Because showToast is false, success is silent apart from the refreshed
                        // space, and failure shows only this override's format-failed message.
                        getSettingProxy(SettingsActivity.this).setFormat(new SettingsActivity.ResultCallback(false) {
                            @Override
                            public void onSucceededAction() {
                                refreshSdSpace(SettingsActivity.this, true);
                            }

                            @Override
                            public void onFailedAction() {
                                toast("格式化失败");
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Shared pattern for the radio dialogs: getTexts gives the option labels, and an empty list
     * means the device offers none, so no dialog opens.
     */
    private void showSoundIndicatorDialog() {
        List<String> soundIndicator = getTexts("sound_indicator");
        if (soundIndicator.size() == 0) {
            return;
        }
        // The checked index is found by matching the label on screen. For example, options [Off,
        // On] with the row showing On give 1; a label not in the list gives -1 from indexOf, which
        // is passed on as it is.
        int checkedId = soundIndicator.indexOf(soundIndicatorView.getText().toString());
        showRadioGroupDialog(
                getString(R.string.setting_sound_indicator),
                soundIndicator,
                checkedId,
                new SoundIndicatorListener(this));
    }

    /**
     * Uses the record_mode key, the same one onRefresh uses for this row and RecordModeListener
     * uses for ids, so label, display and sent value stay in step.
     */
    private void showAutoRecordDialog() {
        List<String> autoRecord = getTexts("record_mode");
        if (autoRecord.size() == 0) {
            return;
        }
        int checkedId = autoRecord.indexOf(autoRecordView.getText().toString());
        showRadioGroupDialog(
                getString(R.string.setting_auto_record),
                autoRecord,
                checkedId,
                new RecordModeListener(this));
    }

    /**
     * 录像时间戳
     */
    private void showWatermarkDialog() {
        // Labels come from the timestamp key, which is also the key onRefresh uses to draw the
        // watermark row.
        List<String> watermarks = getTexts("timestamp");
        if (watermarks.size() == 0) {
            return;
        }
        int checkedId = watermarks.indexOf(timeWatermarkView.getText().toString());

        showRadioGroupDialog(
                getString(R.string.setting_time_watermark),
                watermarks,
                checkedId,
                new WatermarkListener(this));
    }

    /**
     * This row may already be hidden by hideMoviePark; when it is visible but the config offers no
     * labels, the tap does nothing.
     */
    private void showMovieParkDialog() {
        List<String> movieParks = getTexts("movie_park");
        if (movieParks.size() == 0) {
            return;
        }
        int checkedId = movieParks.indexOf(movieParkView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_movie_park),
                movieParks, checkedId,
                new MovieParkListener(this));

    }

    /**
     * 运动检测
     */
    private void showMoveObserveDialog() {
        // The motion detection options share the move_observe key with MoveObserveListener, so the
        // chosen position picks the matching id there.
        List<String> moveObserves = getTexts("move_observe");
        if (moveObserves.size() == 0) {
            return;
        }
        int checkedId = moveObserves.indexOf(moveObserveView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_motion_detect),
                moveObserves, checkedId, new MoveObserveListener(this));
    }

    /**
     * 视频循环记录
     */
    private void showRecordLoopDialog() {
        // Labels for loop recording come from looping_video; the current label decides which
        // option starts checked.
        List<String> loopingVideos = getTexts("looping_video");
        if (loopingVideos.size() == 0) {
            return;
        }
        int checkedId = loopingVideos.indexOf(recordLoopView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_record_loop_novatek),
                loopingVideos,
                checkedId, new LoopingVideoListener(this));
    }

    /**
     * G-sensor
     */
    private void showGSensorDialog() {
        // An empty gsensor list returns early, so GSensorListener is never built without options
        // to choose from.
        List<String> gsensorValues = getTexts("gsensor");
        if (gsensorValues.size() == 0) {
            return;
        }
        int checkedGSId = gsensorValues.indexOf(gSensorView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), gsensorValues, checkedGSId, new GSensorListener(this));
    }

    /**
     * 拍照分辨率
     */
    private void showPhotoResolutionDialog() {
        // Photo resolution labels and the ids sent by PhotoResolutionListener both come from the
        // photo_resolution key.
        List<String> photoResolutions = getTexts("photo_resolution");
        if (photoResolutions.size() == 0) {
            return;
        }
        int checkedId = photoResolutions.indexOf(photoResolutionView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_photo_novatek),
                photoResolutions, checkedId, new PhotoResolutionListener(this));
    }

    /**
     * 视频分辨率
     */
    private void showVideoResolutionDialog() {
        // Video resolution follows the same match-by-label rule, so a label on screen that is not
        // in the list leaves nothing matched.
        List<String> videoResolutions = getTexts("video_resolution");
        if (videoResolutions.size() == 0) {
            return;
        }
        int checkedId = videoResolutions.indexOf(videoResolutionView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution),
                videoResolutions, checkedId, new VideoResolutionListener(this));
    }

    /**
     * 宽动态
     */
    private void showWdrDialog() {
        // Wide dynamic range options come from the wdr key; the dialog is skipped when the list is
        // empty.
        List<String> wdrValues = getTexts("wdr");
        if (wdrValues.size() == 0) {
            return;
        }
        int checkedId = wdrValues.indexOf(wdrView.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_wdr), wdrValues, checkedId, new WdrListener(this));
    }

    /**
     * 恢复出厂设置
     */
    private void showFactoryResetDialog() {
        // Logged when the row is tapped, before the user confirms the reset.
        MobclickAgentKit.onEvent(this,
                "click_factory_reset",
                "code",
                DRApplication.code());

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
                        // showToast is false, because success is followed by the reset version of
                        // the reconnect dialog rather than a toast; a failure shows no message
                        // either.
                        getSettingProxy(SettingsActivity.this).setFactoryReset(new ResultCallback( false) {
                            @Override
                            public void onSucceededAction() {
                                showReconnectNotice(SettingsActivity.this, true);
                            }
                        });
                        // The dialog is dismissed only after the request has been sent; the other
                        // dialogs here dismiss first.
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    // 修改wifi名称
    private void showWifiSsidDialog() {
        // Logged before the input dialog, so cancelled edits are counted too.
        MobclickAgentKit.onEvent(this,
                "update_ssid_name",
                "code", DRApplication.code());

        // Prefilled with the SSID on screen, which onRefresh took from DeviceKit.wifiSSID.
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek),
                wifiSsidView.getText().toString(),
                getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String input) {
                        dialog.dismiss();

                        preCallAPI();
                        // The default callback closes the busy state and runs the hook, which
                        // opens the Wi‑Fi reconnect dialog, before it refreshes and toasts
                        // success.
                        getSettingProxy(SettingsActivity.this).setWifiSSID(input, new ResultCallback() {
                            @Override
                            public void onSucceededAction() {
                                showReconnectNotice(SettingsActivity.this, false);
                            }
                        });
                    }
                });

    }

    /**
     * 修改wifi密码
     */
    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this,
                "update_ssid_pwd",
                "code", DRApplication.code());

        // Unlike the SSID dialog there is no prefill; only a hint is shown.
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek),
                getString(R.string.setting_input_new_pwd), new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String input) {
                        dialog.dismiss();
                        preCallAPI();

                        getSettingProxy(SettingsActivity.this).
                                setWifiPwd(input, new ResultCallback() {
                                    @Override
                                    public void onSucceededAction() {
                                        showReconnectNotice(SettingsActivity.this, false);
                                    }
                                });
                    }
                });
    }

    /**
     * A static nested listener that holds its activity explicitly. activity.super() is Java's
     * qualified superclass constructor call: it gives the inherited inner RadioGroupListener that
     * activity as its enclosing instance.
     */
    public static class SoundIndicatorListener extends RadioGroupListener {
        public final SettingsActivity activity;

        public SoundIndicatorListener(SettingsActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onConfirm(DialogInterface dialog, final int checkedId) {
            // getIds gives the device ids for the key. The index chosen in the label list is used
            // directly in this list, so the two lists must line up position by position.
            final List<String> soundIndicatorValues = activity.getIds("sound_indicator");

            if (soundIndicatorValues != null) {
                activity.preCallAPI();
                // checkedId is the chosen position; List.get throws if it is outside this list.
                final String setSoundIndicator = soundIndicatorValues.get(checkedId);
                getSettingProxy(activity)
                        .setSoundIndicator(setSoundIndicator, activity.new ResultCallback() {
                            @Override
                            public void onSucceededAction() {
                                // DeviceKit changes only after the device confirms. The callback's
                                // onRefresh, which runs right after this hook, then shows the new
                                // label.
                                DeviceKit.soundIndicator = setSoundIndicator;
                            }
                        });
            }
            // Dismissed whether or not a request was sent, for example when getIds returns null.
            dialog.dismiss();
        }
    }

    /**
     * 宽动态
     */
    public static class WdrListener extends RadioGroupListener {
        public final SettingsActivity activity;

        public WdrListener(SettingsActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onConfirm(DialogInterface dialog, final int checkedId) {
            final List<String> wdrValues = activity.getIds("wdr");
            if (wdrValues != null) {
                activity.preCallAPI();
                // On a failed reply DeviceKit.wDR keeps its old value, so the refresh shows the
                // previous label again.
                final String setWdr = wdrValues.get(checkedId);
                getSettingProxy(activity)
                        .setWDR(setWdr, activity.new ResultCallback() {
                            @Override
                            public void onSucceededAction() {
                                DeviceKit.wDR = setWdr;
                            }
                        });
            }
            dialog.dismiss();
        }
    }

    /**
     * 自动录制模式
     */
    public static class RecordModeListener extends RadioGroupListener {
        public final SettingsActivity activity;

        public RecordModeListener(SettingsActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onConfirm(DialogInterface dialog, final int checkedId) {
            final List<String> recordModeValues = activity.getIds("record_mode");
            if (recordModeValues != null) {
                activity.preCallAPI();
                final String setAutoRecord = recordModeValues.get(checkedId);
                getSettingProxy(activity)
                        .setAutoRecord(setAutoRecord, activity.new ResultCallback() {
                            @Override
                            public void onSucceededAction() {
                                // Written inside the success hook, so the refresh that follows
                                // shows the new mode.
                                DeviceKit.recordMode = setAutoRecord;
                            }
                        });
            }
            dialog.dismiss();
        }
    }

    /**
     * 录像时间戳
     */
    public static class WatermarkListener extends RadioGroupListener {
        public final SettingsActivity activity;

        public WatermarkListener(SettingsActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onConfirm(DialogInterface dialog, final int checkedId) {
            final List<String> watermarkValues = activity.getIds("timestamp");
            if (watermarkValues != null) {
                activity.preCallAPI();
                final String setWatermark = watermarkValues.get(checkedId);
                getSettingProxy(activity)
                        .setWatermark(setWatermark, activity.new ResultCallback() {
                            @Override
                            public void onSucceededAction() {
                                // Updating watermark before onRefresh runs is what makes the row
                                // show the new choice.
                                DeviceKit.watermark = setWatermark;
                            }
                        });
            }
            dialog.dismiss();
        }
    }

    /**
     * 运动检测
     */
    public static class MoveObserveListener extends RadioGroupListener {
        public final SettingsActivity activity;

        public MoveObserveListener(SettingsActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onConfirm(DialogInterface dialog, final int checkedId) {
            final List<String> moveObserveValues = activity.getIds("move_observe");
            if (moveObserveValues != null) {
                activity.preCallAPI();
                final String setMoveObserve = moveObserveValues.get(checkedId);
                getSettingProxy(activity)
                        .setMoveObserve(setMoveObserve, activity.new ResultCallback() {
                            @Override
                            public void onSucceededAction() {
                                // Only a confirmed change reaches DeviceKit.moveObserve; failures
                                // leave it untouched.
                                DeviceKit.moveObserve = setMoveObserve;
                            }
                        });
            }
            dialog.dismiss();
        }
    }

    /**
     * Handles the movie park choice, used only while hideMoviePark has left the row visible.
     */
    public static class MovieParkListener extends RadioGroupListener {
        public final SettingsActivity activity;

        public MovieParkListener(SettingsActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onConfirm(DialogInterface dialog, final int checkedId) {
            final List<String> movieParkValues = activity.getIds("movie_park");
            if (movieParkValues != null) {
                activity.preCallAPI();
                // setGsensor here holds the movie_park id picked by position, not a G-sensor
                // value.
                final String setGsensor = movieParkValues.get(checkedId);
                getSettingProxy(activity)
                        .setMoviePark(setGsensor, activity.new ResultCallback() {
                            @Override
                            public void onSucceededAction() {
                                DeviceKit.moviePark = setGsensor;
                            }
                        });
            }
            dialog.dismiss();
        }
    }

    /**
     * 视频循环录制
     */
    public static class LoopingVideoListener extends RadioGroupListener {
        public final SettingsActivity activity;

        public LoopingVideoListener(SettingsActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onConfirm(DialogInterface dialog, final int checkedId) {
            final List<String> loopingVideoValues = activity.getIds("looping_video");
            if (loopingVideoValues != null) {
                activity.preCallAPI();
                final String setLoopingVideo = loopingVideoValues.get(checkedId);
                getSettingProxy(activity)
                        .setLoopingVideo(setLoopingVideo, activity.new ResultCallback() {
                            @Override
                            public void onSucceededAction() {
                                // After this write, the callback's onRefresh shows the new loop
                                // setting.
                                DeviceKit.loopingVideo = setLoopingVideo;
                            }
                        });
            }
            dialog.dismiss();
        }
    }

    /**
     * 拍照分辨率
     */
    public static class PhotoResolutionListener extends RadioGroupListener {
        public final SettingsActivity activity;

        public PhotoResolutionListener(SettingsActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onConfirm(DialogInterface dialog, final int checkedId) {
            final List<String> photoResolutionValues = activity.getIds("photo_resolution");
            if (photoResolutionValues != null) {
                activity.preCallAPI();
                final String setImageRes = photoResolutionValues.get(checkedId);
                getSettingProxy(activity)
                        .setPhotoRes(setImageRes, activity.new ResultCallback() {
                            @Override
                            public void onSucceededAction() {
                                // imageRes is the field onRefresh reads for the photo resolution
                                // row.
                                DeviceKit.imageRes = setImageRes;
                            }
                        });
            }
            dialog.dismiss();
        }
    }

    /**
     * G-Sensor
     */
    public static class GSensorListener extends RadioGroupListener {
        public final SettingsActivity activity;

        public GSensorListener(SettingsActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onConfirm(DialogInterface dialog, final int checkedId) {
            final List<String> gsensorValues = activity.getIds("gsensor");
            if (gsensorValues != null) {
                activity.preCallAPI();
                final String setGsensor = gsensorValues.get(checkedId);
                getSettingProxy(activity)
                        .setGSensor(setGsensor, activity.new ResultCallback() {
                            @Override
                            public void onSucceededAction() {
                                // Stored only on success, so the row keeps the device's last
                                // confirmed value.
                                DeviceKit.gSensor = setGsensor;
                            }
                        });
            }
            dialog.dismiss();
        }
    }

    /**
     * 视频分辨率
     */
    public static class VideoResolutionListener extends RadioGroupListener {
        public final SettingsActivity activity;

        public VideoResolutionListener(SettingsActivity activity) {
            activity.super();
            this.activity = activity;
        }

        @Override
        public void onConfirm(DialogInterface dialog, final int checkedId) {
            final List<String> videoResolutionValues = activity.getIds("video_resolution");
            if (videoResolutionValues != null) {
                activity.preCallAPI();
                final String setVideoRes = videoResolutionValues.get(checkedId);
                getSettingProxy(activity)
                        .setVideoRes(setVideoRes, activity.new ResultCallback() {
                            @Override
                            public void onSucceededAction() {
                                // videoRes is the field onRefresh reads for the video resolution
                                // row, so the new label appears in the refresh that follows.
                                DeviceKit.videoRes = setVideoRes;
                            }
                        });
            }
            dialog.dismiss();
        }
    }

}
