/*
 * Settings screen for the connected device: each row click opens a dialog or runs an action, and
 * every request goes through one SettingProxy. Radio dialogs preselect the option that matches the
 * row's current label. Their listener classes turn the chosen index into a device id and send it
 * with a SettingCallback subclass. SettingCallback moves results to the UI thread, calls
 * afterCallAPI to pair the preCallAPI made before the request, and lets the subclass update
 * DeviceKit. onRefresh then rebuilds every label from DeviceKit. SD card usage is queried
 * separately and kept in storageText, while the total size is persisted in SharedPreferences.
 */
package com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_bszy_bsj.R;
import com.quarero.app.dr.novatek_bszy_bsj.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_bsj.eyes.setting.proxy.SettingProxy;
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
    final private static String TAG = "SettingsActivity";

    /**
     * Value labels beside each row: onRefresh fills them from DeviceKit, and the show*Dialog
     * methods read their text back to find the preselected option.
     */
    private TextView wifiSsidText;
    private TextView videoResText;
    private TextView photoResText;
    private TextView gSensorText;
    private TextView loopingVideoText;
    private TextView movieParkText;
    private TextView soundIndicatorText;
    private TextView wdrText;
    private TextView autoRecordText;
    private TextView moveObserveText;
    private TextView timeLapseText;
    private TextView watermarkText;
    private TextView storageInfoText;
    private TextView versionText;

    /**
     * Private store holding the saved total space under total_space; onCreate assigns it before
     * anything reads it.
     */
    private SharedPreferences prefs;

    /**
     * The single proxy for every device request from this screen; the listener classes reach it
     * through getSettingProxy.
     */
    private SettingProxy settingProxy = new SettingProxy();

    /**
     * Storage row text: it starts as a placeholder, loadSdSpace replaces it once the query
     * answers, and onRefresh copies it to the row.
     */
    private String storageText = "获取中";

    /**
     * Static bridge to the private proxy, so listener and callback classes in this package can
     * send requests; the static methods below wrap other private members in the same way.
     */
    public static SettingProxy getSettingProxy(SettingsActivity activity) {
        return activity.settingProxy;
    }

    public static void fetchSdSpace(SettingsActivity activity, boolean save) {
        activity.loadSdSpace(save);
    }

    public static void showReconnectDialogFor(SettingsActivity activity, boolean show) {
        activity.showReconnectDialog(show);
    }

    public static void storeTotalSpace(SettingsActivity activity, String space) {
        activity.saveTotalSpace(space);
    }

    public static String getTotalSpace(SettingsActivity activity) {
        return activity.readTotalSpace();
    }

    /**
     * Returns the text it was given, so a caller can set it and use it in one expression.
     */
    public static String setStorageText(SettingsActivity activity, String text) {
        activity.storageText = text;
        return text;
    }

    /**
     * Layout, prefs and view fields are set before super.onCreate, because onRefresh and
     * readTotalSpace dereference them. The first SD space query also starts here, with save false,
     * so no total is overwritten.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.settings_activity_novatek_bszy_bsj);
        prefs = getSharedPreferences("sd_space_com.quarero.app.dr.novatek_bszy_bsj", MODE_PRIVATE);
        bindViews();

        loadSdSpace(false);

        super.onCreate(savedInstanceState);
    }

    /**
     * Logs an analytics event, then opens an input dialog prefilled with the current SSID label.
     * On confirm, the dialog closes and the SSID is sent; success shows the Wi-Fi reconnect notice
     * (isReset false).
     */
    private void editWifiSsid() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek), wifiSsidText.getText().toString(),
                getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String ssid) {
                        dialog.dismiss();
                        preCallAPI();
                        getSettingProxy(SettingsActivity.this).setWifiSSID(ssid, new SettingCallback() {
                            @Override
                            public void onSucceeded() {
                                showReconnectDialogFor(SettingsActivity.this, false);
                            }
                        });
                    }
                });
    }

    /**
     * Passes all eighteen clickable rows to setClickListener and keeps the value labels; every row
     * id here has a matching branch in onClick.
     */
    private void bindViews() {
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
                findViewById(R.id.rl_time_lapse),
                findViewById(R.id.rl_time_watermark),
                findViewById(R.id.rl_storage_info),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset)
        );

        wifiSsidText = findViewById(R.id.tv_wifi_ssid_now);
        videoResText = findViewById(R.id.tv_video_Resolution);
        photoResText = findViewById(R.id.tv_photo_Resolution);
        loopingVideoText = findViewById(R.id.tv_record_loop);
        movieParkText = findViewById(R.id.tv_movie_park);
        gSensorText = findViewById(R.id.tv_gsensor);
        soundIndicatorText = findViewById(R.id.tv_sound_indicator);
        wdrText = findViewById(R.id.tv_wdr);
        autoRecordText = findViewById(R.id.tv_auto_record);
        moveObserveText = findViewById(R.id.tv_move_observe);
        timeLapseText = findViewById(R.id.tv_time_lapse);
        watermarkText = findViewById(R.id.tv_time_watermark);
        storageInfoText = findViewById(R.id.tv_storage_info);
        versionText = findViewById(R.id.tv_version);
    }

    /**
     * Falls back to a fixed placeholder until a total has been saved at least once.
     */
    private String readTotalSpace() {
        return prefs.getString("total_space", "未知");
    }

    /**
     * apply writes to disk in the background, but SharedPreferences updates its in-memory copy at
     * once, so an immediate readTotalSpace already sees the new value.
     */
    private void saveTotalSpace(String space) {
        prefs.edit().putString("total_space", space).apply();
    }

    /**
     * Builds the option texts for record_mode; an empty list means no dialog is shown.
     */
    private void showAutoRecordDialog() {
        List<String> texts = getTexts("record_mode");
        if (texts.size() == 0) return;
        // indexOf gives -1 when the label text matches no option, and that -1 is passed on as the
        // preselected index.
        int checkedId = texts.indexOf(autoRecordText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_auto_record), texts, checkedId, new AutoRecordListener(this));
    }

    /**
     * Confirmation for a device reset. The callback turns the generic toast off, because success
     * leads straight to the reconnect notice with the reset wording.
     */
    private void showFactoryResetDialog() {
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
                        getSettingProxy(SettingsActivity.this).setFactoryReset(new SettingCallback(false) {
                            @Override
                            public void onSucceeded() {
                                showReconnectDialog(true);
                            }
                        });
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * On confirm, sends a format request with the normal toasts. On success, the SD space is
     * queried again with save true, so the new size is stored under total_space.
     */
    private void showFormatDialog() {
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
                        getSettingProxy(SettingsActivity.this).setFormat(new SettingCallback() {
                            @Override
                            public void onSucceeded() {
                                fetchSdSpace(SettingsActivity.this, true);
                            }
                        });
                    }
                }).create();
        dialog.show();
    }

    /**
     * Same flow as showAutoRecordDialog: the gsensor option texts are matched against the G-sensor
     * label and handled by GSensorListener.
     */
    private void showGSensorDialog() {
        List<String> texts = getTexts("gsensor");
        if (texts.size() == 0) return;
        int checkedId = texts.indexOf(gSensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), texts, checkedId, new GSensorListener(this));
    }

    private void showMoveObserveDialog() {
        List<String> texts = getTexts("move_observe");
        if (texts.size() == 0) return;
        int checkedId = texts.indexOf(moveObserveText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_motion_detect), texts, checkedId, new MoveObserveListener(this));
    }

    private void showMovieParkDialog() {
        List<String> texts = getTexts("movie_park");
        if (texts.size() == 0) return;
        int checkedId = texts.indexOf(movieParkText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_movie_park), texts, checkedId, new MovieParkListener(this));
    }

    private void showPhotoResDialog() {
        List<String> texts = getTexts("photo_resolution");
        if (texts.size() == 0) return;
        int checkedId = texts.indexOf(photoResText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_photo_novatek), texts, checkedId, new PhotoResListener(this));
    }

    /**
     * The looping_video option list belongs to the record-loop row.
     */
    private void showLoopingVideoDialog() {
        List<String> texts = getTexts("looping_video");
        if (texts.size() == 0) return;
        int checkedId = texts.indexOf(loopingVideoText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), texts, checkedId, new LoopingVideoListener(this));
    }

    private void showSoundIndicatorDialog() {
        List<String> texts = getTexts("sound_indicator");
        if (texts.size() == 0) return;
        int checkedId = texts.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_indicator), texts, checkedId, new SoundIndicatorListener(this));
    }

    /**
     * The storage row warns that calibration formats the card, then formats with the generic
     * toasts turned off. Failure shows its own message, and success re-reads and saves the SD
     * size.
     */
    private void showSdStorageDialog() {
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        new TimaMsgDialog
                .Builder(this)
                .setMsg("校准存储空间将格式化，并清除所有录制数据")
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton("格式化", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        preCallAPI();
                        dialog.dismiss();

                        getSettingProxy(SettingsActivity.this).setFormat(new SettingCallback(false) {
                            @Override
                            public void onFailed() {
                                toast("格式化失败");
                            }

                            @Override
                            public void onSucceeded() {
                                fetchSdSpace(SettingsActivity.this, true);
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * A plain SettingCallback changes no state: it only runs afterCallAPI, onRefresh and the
     * success or failure toast.
     */
    private void syncTime() {
        preCallAPI();
        settingProxy.syncTime(new SettingCallback());
    }

    private void showTimeLapseDialog() {
        List<String> texts = getTexts("time_lapse");
        if (texts.size() == 0) return;
        int checkedId = texts.indexOf(timeLapseText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_time_lapse), texts, checkedId, new TimeLapseListener(this));
    }

    /**
     * The timestamp option list is compared against the watermark label, and the result goes to
     * WatermarkListener.
     */
    private void showTimestampDialog() {
        List<String> texts = getTexts("timestamp");
        if (texts.size() == 0) return;
        int checkedId = texts.indexOf(watermarkText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_time_watermark), texts, checkedId, new WatermarkListener(this));
    }

    private void showVideoResDialog() {
        List<String> texts = getTexts("video_resolution");
        if (texts.size() == 0) return;
        int checkedId = texts.indexOf(videoResText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution), texts, checkedId, new VideoResListener(this));
    }

    private void showWdrDialog() {
        List<String> texts = getTexts("wdr");
        if (texts.size() == 0) return;
        int checkedId = texts.indexOf(wdrText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_wdr), texts, checkedId, new WdrListener(this));
    }

    /**
     * Like editWifiSsid, except no current value is prefilled; success also shows the Wi-Fi
     * reconnect notice.
     */
    private void editWifiPwd() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String text) {
                        dialog.dismiss();
                        preCallAPI();
                        getSettingProxy(SettingsActivity.this).setWifiPwd(text, new SettingCallback() {
                            @Override
                            public void onSucceeded() {
                                showReconnectDialogFor(SettingsActivity.this, false);
                            }
                        });
                    }
                });
    }

    /**
     * Back-button handler that takes the clicked View and routes to onBackPressed.
     */
    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Repeated quick clicks are dropped by TimaUtil.isQuickClick. Otherwise, the row id picks
     * exactly one action, and an unlisted id does nothing.
     */
    @Override
    public void onClick(View v) {
        if (TimaUtil.isQuickClick()) return;

        int id = v.getId();

        if (id == R.id.rl_switch_device) showSwitchDeviceDialog();
        else if (id == R.id.rl_sync_time) syncTime();
        else if (id == R.id.rl_wifi_ssid) editWifiSsid();
        else if (id == R.id.rl_wifi_pwd) editWifiPwd();
        else if (id == R.id.rl_video_Resolution) showVideoResDialog();
        else if (id == R.id.rl_photo_Resolution) showPhotoResDialog();
        else if (id == R.id.rl_gsensor) showGSensorDialog();
        else if (id == R.id.rl_record_loop) showLoopingVideoDialog();
        else if (id == R.id.rl_movie_park) showMovieParkDialog();
        else if (id == R.id.rl_sound_indicator) showSoundIndicatorDialog();
        else if (id == R.id.rl_wdr) showWdrDialog();
        else if (id == R.id.rl_auto_record) showAutoRecordDialog();
        else if (id == R.id.rl_move_observe) showMoveObserveDialog();
        else if (id == R.id.rl_time_lapse) showTimeLapseDialog();
        else if (id == R.id.rl_time_watermark) showTimestampDialog();
        else if (id == R.id.rl_format) showFormatDialog();
        else if (id == R.id.rl_storage_info) showSdStorageDialog();
        else if (id == R.id.rl_factory_reset) showFactoryResetDialog();
    }

    /**
     * Rebuilds every label from DeviceKit after each setting result and SD query. It returns early
     * while the activity is finishing or before any settings have been loaded.
     */
    @Override
    public void onRefresh() {
        if (isFinishing()) return;

        final AllSettingsResponse settings = DeviceKit.settings;
        if (settings == null) return;

        if (settings.dynamicConfig != null) {
            // The device's dynamic config is mixed into defaultConfig before any idToText call
            // below, so the labels are built from the updated mapping.
            defaultConfig.mix(settings.dynamicConfig); //刷新配置映射
        }

        wifiSsidText.setText(DeviceKit.wifiSSID);

        // Each label turns a stored device id back into display text. The show*Dialog methods
        // later look up that text in getTexts to preselect an option.
        videoResText.setText(idToText("video_resolution", DeviceKit.videoRes));
        photoResText.setText(idToText("photo_resolution", DeviceKit.imageRes));
        gSensorText.setText(idToText("gsensor", DeviceKit.gSensor));
        loopingVideoText.setText(idToText("looping_video", DeviceKit.loopingVideo));
        movieParkText.setText(idToText("movie_park", DeviceKit.moviePark));
        timeLapseText.setText(idToText("time_lapse", DeviceKit.timeLapse));
        moveObserveText.setText(idToText("move_observe", DeviceKit.moveObserve));
        soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.soundIndicator));
        wdrText.setText(idToText("wdr", DeviceKit.wDR));
        autoRecordText.setText(idToText("record_mode", DeviceKit.recordMode));
        watermarkText.setText(idToText("timestamp", DeviceKit.watermark));

        // storageText comes from loadSdSpace rather than DeviceKit, so this row keeps its last
        // value between queries.
        storageInfoText.setText(storageText);
        versionText.setText(DeviceKit.fwVersion);
    }

    /**
     * Queries SD space and formats the returned size with StorageUtil. When requestUpdate is true,
     * that formatted size is first saved as total_space, so the text then shows it on both sides
     * of the slash.
     */
    private void loadSdSpace(final boolean requestUpdate) {
        settingProxy.getSDSpace(new ApiCallback<SDSpaceResponse>() {
            @Override
            public void onSuccess(SDSpaceResponse data) {
                String usedSpace = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(data.space));
                if (requestUpdate) storeTotalSpace(SettingsActivity.this, usedSpace);
                String text = usedSpace + "/" + getTotalSpace(SettingsActivity.this);
                // A card DeviceKit reports as not ready replaces the size text, even though the
                // query succeeded.
                if (!DeviceKit.isSDReady()) text = "无存储卡或存储卡异常";
                SettingsActivity.setStorageText(SettingsActivity.this, text);
                // Only the text is set here; the redraw is posted to the UI thread and skipped if
                // the screen is finishing by then.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) onRefresh();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * isReset picks the reset or the Wi-Fi wording. OK asks the device to reconnect, and on either
     * outcome DeviceKit disconnects and afterCallAPI closes the preCallAPI made just before.
     */
    private void showReconnectDialog(boolean isReset) {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(isReset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        getSettingProxy(SettingsActivity.this)
                                .reconnectWifi(new ApiCallback<DeviceResponse>() {
                                    @Override
                                    public void onFailure(int errorCode, String errorMsg) {
                                        DeviceKit.disConnect();
                                        afterCallAPI();
                                    }

                                    @Override
                                    public void onSuccess(DeviceResponse data) {
                                        DeviceKit.disConnect();
                                        afterCallAPI();
                                    }
                                });
                    }
                }).create();
        // Not cancelable, so back cannot close it and OK is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Base callback for every setting request here. As an inner class, each instance is bound to
     * one SettingsActivity, which subclasses in other files supply with activity.super(). Results
     * are posted to the UI thread, where afterCallAPI runs first, then the onSucceeded or onFailed
     * hook, then onRefresh, then the optional toast.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {

        /**
         * Turned off through the boolean constructor when a dialog or a custom toast replaces the
         * generic one.
         */
        public boolean showToast = true;

        public SettingCallback() {
        }

        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }

        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                // The hook runs before onRefresh, so DeviceKit already holds the new value when
                // the labels are rebuilt.
                onSucceeded();
                onRefresh();
                if (showToast) toast(getActivity().getString(R.string.set_success));
            }
        };

        @Override
        public void onSuccess(DeviceResponse data) {
            runOnUiThread(successRunnable);
        }

        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailed();
                onRefresh();
                if (showToast) toast(getActivity().getString(R.string.set_fail));
            }
        };

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            runOnUiThread(failureRunnable);
        }

        /**
         * The outer instance, used to fetch the string resources for the toasts.
         */
        final SettingsActivity getActivity() {
            return SettingsActivity.this;
        }

        /**
         * Subclasses override this to copy the confirmed value into DeviceKit; the default does
         * nothing.
         */
        public void onSucceeded() {
        }

        /**
         * Override for extra failure handling, as the SD storage dialog does with its own toast.
         */
        public void onFailed() {
        }

    }
}
