/*
 * Loads a device's settings through Api.getInstance(), shows them as rows, lets the user change
 * them in pick lists, check boxes and a passphrase dialog, and sends the edited settings back.
 * Loading runs checkPayment, then refreshMenu, then parseSettingsJson, which binds either the
 * editable list or the gray list depending on the payment result. Saving runs wakeupDevice, then
 * checkOnline with timed retries, then uploadMenu, and polls syncMenu from changeMenuPoller until
 * fresh settings arrive or the countdown ends. All steps share the parsed setting object, the Gson
 * instance made in parseSettingsJson, one main-thread Handler, and the save bar, whose visibility
 * marks unsaved edits.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.remotesetting.Setting;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.remotesetting.SettingConfig;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.DrWifiSettingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaRadioGroupDialog;
import com.quarero.carnet.util.TimaUtils;
import com.quarero.carnet.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Serves as click listener for rows, the title button and Save, and as check-change listener for
 * the two check boxes, so one onClick and one onCheckedChanged handle every bound row; text rows
 * are told apart by view id, check boxes by their tag.
 */
public class RemoteSettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * A click reruns checkPayment, which reloads the settings from the start.
     */
    private TextView titleButton;
    /**
     * Sits inside saveLayout; a click starts wakeupDevice unless failCount has reached 3.
     */
    private TextView saveButton;

    /**
     * Editable list of rows, bound when the payment check reports a valid package and shown again
     * whenever a save attempt ends.
     */
    private LinearLayout parentView;
    /**
     * Gray copy of the same rows, with ids ending in Gray; onClick matches none of these ids, so
     * tapping a gray row opens no dialog.
     */
    private LinearLayout parentViewGray;
    /**
     * Its visibility is the unsaved-edits flag: each edit makes it VISIBLE, a load or successful
     * sync makes it INVISIBLE, a failed save shows it again so the user can retry, and confirmExit
     * reads it.
     */
    private LinearLayout saveLayout;

    /**
     * Check box of the format row, captured only when that row is clicked; it stays null until
     * then, so syncMenu checks for null before unchecking it.
     */
    private CheckBox formatTfBox;
    /**
     * Same as formatTfBox, for the factory-reset row.
     */
    private CheckBox factoryResetBox;

    /**
     * Null until the first showLoadingDialog call, then reused for every later loading message.
     */
    private TimaLoadingDialog loadingDialog;
    /**
     * Created in parseSettingsJson; uploadMenu and logMenu dereference it, so they only work after
     * settings have been parsed at least once.
     */
    private Gson gson;
    /**
     * Settings parsed from the server JSON; the dialogs and check boxes write the user's choices
     * into it and uploadMenu serializes it as a whole.
     */
    private Setting setting;
    /**
     * Lookup tables from a setting type name to a key-to-label map; loadMapping is called again
     * after parsing, with whether camera_count exceeds 1.
     */
    private SettingConfig config;

    /**
     * Handler message codes; being final int fields with constant values, they can be used as case
     * labels in handleMessage.
     */
    private final int msgChangeMenu = 0;
    private final int msgGetSettings = 1;
    private final int msgWaitTick = 2;
    private final int msgWakeupRetry = 3;

    /**
     * Online-status retries in the current save; reset to 0 when wakeupDevice starts and capped at
     * 30 by retryWakeup.
     */
    private int wakeupAttempts = 0;
    /**
     * Set from vailPackage by the payment check; false makes parseSettingsJson bind the gray list
     * and raise the recharge dialog.
     */
    private boolean online = false;
    /**
     * Failed save attempts; incremented when the wake request fails, when retries run out or when
     * the last sync fails, reset to 0 once the device is found online, and compared with 3 in
     * onClick.
     */
    private int failCount = 0;
    /**
     * Ticks left while waiting for the device to take the uploaded settings; set to 29 in
     * uploadMenu and lowered by one per tick in handleMessage.
     */
    private int menuCountdown = 29;
    /**
     * Ticks left for the loading dialog during the first fetch; set to 29 in checkPayment and
     * lowered by one per tick in handleMessage.
     */
    private int settingsCountdown = 29;
    /**
     * Limit read by waitPoller, which stops once this is zero or below.
     */
    private int pollTimeout = 39;
    /**
     * Delay in milliseconds between poller runs, so each countdown tick is about one second.
     */
    private int pollInterval = 1000;
    private RelativeLayout headerContainer;

    /**
     * Inflates the layout and caches the views that later methods use; it must run before
     * setListener and bindData, which dereference these fields.
     */
    private void initView() {
        setContentView(R.layout.activity_remote_setting_jxw_mkx_4g);
        saveLayout = findViewById(R.id.linlaySave);
        headerContainer = findViewById(R.id.settings_header_container);
        titleButton = findViewById(R.id.base_title_button);
        saveButton = findViewById(R.id.btnSave);
        parentView = findViewById(R.id.llParentView);
        parentViewGray = findViewById(R.id.llParentViewGray);

    }

    /**
     * Only the title and Save buttons are wired here; row listeners are attached later by
     * bindTextRow and bindCheckRow, once there is data to show.
     */
    private void setListener() {
        titleButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: views must exist before listeners are attached, and bindData starts
        // network calls whose callbacks touch those views.
        super.onCreate(savedInstanceState);
        initView();
        setListener();
        bindData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the single-camera mapping first so labels can be resolved before the real camera count
     * is known, then starts the load chain.
     */
    private void bindData() {
        config = new SettingConfig(this);
        config.loadMapping(false);
        checkPayment();
    }

    /**
     * Not cancelable, so the user must either leave the screen with Exit or open the payment flow
     * with Recharge; the settings stay in the gray list behind it.
     */
    private void showRechargeDialog() {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(R.string.recharge_for_overtime)
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton(R.string.recharge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PaymentKit.openPayment();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * onStart opens the loading dialog and starts getSettingsPoller; onSuccess stores the package
     * state and continues with refreshMenu, which ends the poller.
     */
    private void checkPayment() {
        Api.getInstance().checkPayment(new ApiRequest.CheckPayment(),
                new ApiNewListener<ApiResponse.CheckPayment>() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onStart() {
                        showLoadingDialog(getString(R.string.setting_header_get_settings));
                        // With ticks one second apart the poller runs at 1 s, 2 s and so on; the
                        // run at 30 s finds the countdown at 0 and hides the loading dialog,
                        // unless refreshMenu stops it first.
                        settingsCountdown = 29;
                        postPollTask(getSettingsPoller);
                    }

                    @Override
                    public void onSuccess(ApiResponse.CheckPayment value) {
                        // Must be set before refreshMenu, because parseSettingsJson reads online
                        // to choose which list to bind.
                        online = value.params.vailPackage;
                        refreshMenu();
                    }

                    @Override
                    public void onFailure(ApiResponse.BaseResponse errorMsg) {
                        // The loading dialog is left open here; getSettingsPoller closes it when
                        // its countdown runs out.
                        ApiErrorKit.handleError(errorMsg, null);
                    }
                });
    }

    /**
     * Fetches the settings JSON. Success and failure both remove getSettingsPoller so it no longer
     * touches the loading dialog; with no connection only a toast is shown, and the still-running
     * poller later closes the loading dialog.
     */
    private void refreshMenu() {
        if (TimaUtils.isConnected()) {
            ApiRequest.RefreshMenu refreshMenu = new ApiRequest.RefreshMenu();
            Api.getInstance().refreshMenu(refreshMenu, new ApiNewListener<ApiResponse.RefreshMenu>() {
                @Override
                public void onCancel() {
                    hideLoading();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(ApiResponse.RefreshMenu value) {
                    hideLoading();
                    parseSettingsJson(value.data);
                    // Removed after parsing; the save bar is hidden because freshly loaded data
                    // has no unsaved edits.
                    handler.removeCallbacks(getSettingsPoller);
                    saveLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse errorMsg) {
                    hideLoading();
                    ApiErrorKit.handleError(errorMsg, null);
                    handler.removeCallbacks(getSettingsPoller);
                }
            });
        } else {
            ToastUtils.showToast(this, getString(R.string.setting_no_network));
        }
    }

    /**
     * Looks up the label for a numeric setting value in the mapping for its type and falls back to
     * the number as text; for example, if video_time has no entry for 3, the row shows "3".
     */
    private String getConfigLabel(String type, int key) {
        HashMap<Integer, String> hashMap = config.configMap.get(type);
        if (hashMap != null) {
            String result = hashMap.get(key);
            if (result != null) {
                return result;
            }
        }
        return String.valueOf(key);
    }

    private View findLayoutView(int resId) {
        return findViewById(resId);
    }

    /**
     * Schedules one run after pollInterval; each poller calls this again from its own run, making
     * a repeating tick until it stops itself or is removed from the handler.
     */
    private void postPollTask(Runnable runnable) {
        handler.postDelayed(runnable, pollInterval);
    }

    /**
     * Turns server JSON into setting and rebinds the screen. A null or blank string shows the
     * empty-data dialog and leaves setting and gson as they were, which are still null if nothing
     * has been parsed yet.
     */
    private void parseSettingsJson(String jsonText) {
        if (jsonText == null || TextUtils.isEmpty(jsonText.trim())) {
            showEmptyDataDialog();
            return;
        }
        // Rebuilt on every parse; a default Gson leaves null fields out when serializing, so a
        // cleared wifiphrase is not part of the JSON that uploadMenu sends.
        gson = new GsonBuilder().create();
        Type type = new TypeToken<Setting>() {
        }.getType();
        setting = gson.fromJson(jsonText, type);
        // The mapping is reloaded with the device's camera count, so option lists and labels
        // depend on whether it reports more than one camera.
        config.loadMapping(setting.camera_count > 1);
        // The passphrase from the server is dropped right after parsing, so it is never shown or
        // sent back; only a new one entered in showPwdInputDialog goes out with an upload.
        setting.wifiphrase = null;
        // Without a valid package the settings are shown read-only in the gray list and the
        // recharge dialog is raised over them.
        if (!online) {
            bindOfflineSettings(setting);
            showRechargeDialog();
        } else {
            bindOnlineSettings(setting);
        }
    }

    /**
     * Fills the editable rows and shows them in place of the gray list. Text rows get labels
     * resolved through getConfigLabel, check rows are checked when the flag is non-zero, the
     * passphrase row always shows an empty value, and the version row gets no click listener and
     * loses its arrow.
     */
    private void bindOnlineSettings(Setting setting) {
        parentViewGray.setVisibility(View.GONE);
        parentView.setVisibility(View.VISIBLE);
        bindTextRow(R.id.icWifiPhrase, getString(R.string.setting_wifi_phrase), "", true);
        bindTextRow(R.id.icMovieSize, getString(R.string.setting_video_res), getConfigLabel("movie_size", setting.movie_size), true);
        bindTextRow(R.id.icRecordTime, getString(R.string.video_time), getConfigLabel("video_time", setting.video_time), true);
        bindTextRow(R.id.icLanguage, getString(R.string.language_setting), getConfigLabel("language_setting", setting.language_setting), true);
        bindTextRow(R.id.icVibrat, getString(R.string.vibration_sensor), getConfigLabel("vibration_sensor", setting.vibration_sensor), true);
        bindTextRow(R.id.icParkingGuard, getString(R.string.parking_guard), getConfigLabel("parking_guard", setting.parking_guard), true);
        bindTextRow(R.id.icParkingMonitor, getString(R.string.parking_monitor), getConfigLabel("parking_monitor", setting.parking_monitor), true);
        bindTextRow(R.id.icRecordSound, getString(R.string.record_sound), getConfigLabel("record_sound", setting.record_sound), true);
        bindTextRow(R.id.icAutoPoweroff, getString(R.string.auto_poweroff), getConfigLabel("auto_poweroff", setting.auto_poweroff), true);
        bindTextRow(R.id.icDrivingWarning, getString(R.string.driving_warning), getConfigLabel("driving_warning", setting.driving_warning), true);
        bindTextRow(R.id.icStopWarning, getString(R.string.stop_warning), getConfigLabel("stop_warning", setting.stop_warning), true);
        bindTextRow(R.id.icDeviceAbnormal, getString(R.string.abnormal_equipment), getConfigLabel("abnormal_equipment", setting.abnormal_equipment), true);
        bindCheckRow(R.id.icFormatTF, getString(R.string.setting_format_tf), setting.format_tf != 0);
        bindCheckRow(R.id.icRestore, getString(R.string.setting_factory_reset), setting.factory_reset != 0 ? true : false);
        bindTextRow(R.id.icDeviceVersion, getString(R.string.setting_version_dcdz_4g), setting.version, false);
    }

    /**
     * Mirror of bindOnlineSettings for the gray rows; besides the ids, the record-time row uses
     * setting_video_time instead of video_time. These rows get click listeners too, but onClick
     * matches none of their ids.
     */
    private void bindOfflineSettings(Setting setting) {
        parentViewGray.setVisibility(View.VISIBLE);
        parentView.setVisibility(View.GONE);
        bindTextRow(R.id.icWifiPhraseGray, getString(R.string.setting_wifi_phrase), "", true);
        bindTextRow(R.id.icMovieSizeGray, getString(R.string.setting_video_res), getConfigLabel("movie_size", setting.movie_size), true);
        bindTextRow(R.id.icRecordTimeGray, getString(R.string.setting_video_time), getConfigLabel("video_time", setting.video_time), true);
        bindTextRow(R.id.icLanguageGray, getString(R.string.language_setting), getConfigLabel("language_setting", setting.language_setting), true);
        bindTextRow(R.id.icVibratGray, getString(R.string.vibration_sensor), getConfigLabel("vibration_sensor", setting.vibration_sensor), true);
        bindTextRow(R.id.icParkingGuardGray, getString(R.string.parking_guard), getConfigLabel("parking_guard", setting.parking_guard), true);
        bindTextRow(R.id.icParkingMonitorGray, getString(R.string.parking_monitor), getConfigLabel("parking_monitor", setting.parking_monitor), true);
        bindTextRow(R.id.icRecordSoundGray, getString(R.string.record_sound), getConfigLabel("record_sound", setting.record_sound), true);
        bindTextRow(R.id.icAutoPoweroffGray, getString(R.string.auto_poweroff), getConfigLabel("auto_poweroff", setting.auto_poweroff), true);
        bindTextRow(R.id.icDrivingWarningGray, getString(R.string.driving_warning), getConfigLabel("driving_warning", setting.driving_warning), true);
        bindTextRow(R.id.icStopWarningGray, getString(R.string.stop_warning), getConfigLabel("stop_warning", setting.stop_warning), true);
        bindTextRow(R.id.icDeviceAbnormalGray, getString(R.string.abnormal_equipment), getConfigLabel("abnormal_equipment", setting.abnormal_equipment), true);
        bindCheckRow(R.id.icFormatTFGray, getString(R.string.setting_format_tf), setting.format_tf != 0);
        bindCheckRow(R.id.icRestoreGray, getString(R.string.setting_factory_reset), setting.factory_reset != 0 ? true : false);
        bindTextRow(R.id.icDeviceVersionGray, getString(R.string.setting_version_dcdz_4g), setting.version, false);
    }

    /**
     * Each row is an included layout with a left label, a right value and an arrow icon; the
     * children are looked up inside the row, so every row reuses the same child ids.
     */
    private void bindTextRow(int resId, String label, String content, boolean visible) {
        View layout = findLayoutView(resId);
        TextView leftContent = layout.findViewById(R.id.tvSettingleft);
        TextView rightContent = layout.findViewById(R.id.tvSettingContent);
        ImageView rightIcon = layout.findViewById(R.id.ivEnter);
        leftContent.setText(label);
        rightContent.setText(content);
        if (visible) {
            layout.setOnClickListener(this);
        } else {
            rightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Tags the check box with its row's id so onCheckedChanged and onClick can tell format from
     * reset. On a rebind the listener from the earlier bind is still attached, so if setChecked
     * changes the state it fires and writes the same value into setting.
     */
    private void bindCheckRow(int resId, String label, boolean isChecked) {
        View layout = findLayoutView(resId);
        TextView leftContent = layout.findViewById(R.id.tvSettingleft);
        CheckBox checkBox = layout.findViewById(R.id.cbxSelect);
        leftContent.setText(label);
        checkBox.setChecked(isChecked);
        checkBox.setTag(resId);
        checkBox.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int resId = (int) compoundButton.getTag();
        if (resId == R.id.icRestore) {
            setFactoryReset(isChecked);
        } else if (resId == R.id.icFormatTF) {
            setFormatTf(isChecked);
        }
    }

    /**
     * Asks whether the device is online after a wake request. Online: records it in WakeupKit,
     * hides the loading dialog, starts uploadMenu and resets failCount. Offline: hands over to
     * retryWakeup. A request failure ends the save attempt and brings back the editable list and
     * the save bar.
     */
    private void checkOnline() {
        Api.getInstance().checkOnlineStatus(new ApiRequest.CheckOnlineStatus(),
                new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSuccess(ApiResponse.CheckOnlineStatus checkOnlineStatus) {
                        if (checkOnlineStatus != null && checkOnlineStatus.returnSuccess) {
                            if (checkOnlineStatus.online) {
                                WakeupKit.setLastOnline(true);
                                hideLoading();
                                uploadMenu();
                                failCount = 0;
                            } else {
                                retryWakeup();
                            }
                        }
                    }

                    @Override
                    public void onFailure(ApiResponse.BaseResponse errorMsg) {
                        hideLoading();
                        ToastUtils.showToast(RemoteSettingActivity.this, R.string.wakeup_fail);
                        saveLayout.setVisibility(View.VISIBLE);
                        showParentLayout();
                        ApiErrorKit.handleError(errorMsg, null);
                    }
                });
    }

    /**
     * Schedules the next checkOnline three seconds later through msgWakeupRetry, up to 30 times.
     * Counting the first check, the device gets 31 checks over about 90 seconds; the next offline
     * answer counts a failure and restores the editable list and save bar.
     */
    private void retryWakeup() {
        if (wakeupAttempts < 30) {
            wakeupAttempts++;
            Message message = new Message();
            message.what = msgWakeupRetry;
            handler.sendMessageDelayed(message, 3000);
        } else {
            failCount++;
            hideLoading();
            ToastUtils.showToast(this, R.string.wakeup_fail);
            saveLayout.setVisibility(View.VISIBLE);
            showParentLayout();
        }
    }

    /**
     * Sends the whole setting object as JSON in menus. onStart opens the change-menu loading
     * dialog and starts changeMenuPoller with 29 ticks; success goes straight to a first syncMenu,
     * and failure removes the poller and restores the save bar so the edits can be sent again.
     */
    private void uploadMenu() {
        if (TimaUtils.isConnected()) {
            ApiRequest.SetMobileMenu setMobileMenu = new ApiRequest.SetMobileMenu();
            setMobileMenu.menus = gson.toJson(setting);
            Api.getInstance().setMobileMenu(setMobileMenu, new ApiNewListener<ApiResponse.SetMobileMenu>() {
                @Override
                public void onStart() {
                    showLoadingDialog(getString(R.string.setting_change_menu));
                    menuCountdown = 29;
                    postPollTask(changeMenuPoller);
                }

                @Override
                public void onSuccess(ApiResponse.SetMobileMenu setMobileMenu) {
                    syncMenu();
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse errorMsg) {
                    handler.removeCallbacks(changeMenuPoller);
                    hideLoading();
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    saveLayout.setVisibility(View.VISIBLE);
                    showParentLayout();
                    ApiErrorKit.handleError(errorMsg, null);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            ToastUtils.showToast(this, getString(R.string.setting_no_network));
        }

    }

    /**
     * Fetches the settings the device now holds; it runs once after a successful upload and then
     * on every third tick of changeMenuPoller.
     */
    private void syncMenu() {
        ApiRequest.SyncMenu syncMenu = new ApiRequest.SyncMenu();
        Api.getInstance().syncMenu(syncMenu, new ApiNewListener<ApiResponse.SyncMenu>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(ApiResponse.SyncMenu value) {
                hideLoading();
                // Rebinding with the returned data shows what the device actually applied, in
                // place of the local edits.
                parseSettingsJson(value.data);
                handler.removeCallbacks(changeMenuPoller);
                ToastUtils.showToast(RemoteSettingActivity.this, getString(R.string.setting_success));
                saveLayout.setVisibility(View.INVISIBLE);
                // Unchecking these after the rebind also writes 0 to format_tf and factory_reset
                // through onCheckedChanged, so the next upload sends 0 for both.
                if (formatTfBox != null) {
                    formatTfBox.setChecked(false);
                }
                if (factoryResetBox != null) {
                    factoryResetBox.setChecked(false);
                }
                showParentLayout();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                // A failure while ticks remain is ignored so polling goes on; only a failure with
                // the countdown at 0 counts as a failed save and restores the save bar.
                if (menuCountdown <= 0) {
                    failCount++;
                    hideLoading();
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    saveLayout.setVisibility(View.VISIBLE);
                    showParentLayout();
                    handler.removeCallbacks(changeMenuPoller);
                    ApiErrorKit.handleError(errorMsg, null);
                }
            }
        });
    }

    /**
     * First step of a save. onStart resets wakeupAttempts, hides the save bar, binds the gray list
     * with the edited values and opens the wake-up loading dialog. A successful response goes on
     * to checkOnline; a failure counts toward failCount and brings back the editable list and save
     * bar.
     */
    private void wakeupDevice() {
        Api.getInstance().wakeupDevice(new ApiRequest.WakeupDevice(), new ApiNewListener<ApiResponse.WakeupDevice>() {
            @Override
            public void onStart() {
                wakeupAttempts = 0;
                saveLayout.setVisibility(View.INVISIBLE);
                bindOfflineSettings(setting);
                showLoadingDialog(getString(R.string.setting_header_wakeup));
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(ApiResponse.WakeupDevice wakeupDevice) {
                if (wakeupDevice != null && wakeupDevice.returnSuccess) {
                    checkOnline();
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                failCount++;
                showParentLayout();
                hideLoading();
                ToastUtils.showToast(RemoteSettingActivity.this, R.string.wakeup_fail);
                saveLayout.setVisibility(View.VISIBLE);
                ApiErrorKit.handleError(errorMsg, null);
            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so its messages and the pollers posted to it run on the UI thread and may touch views
     * directly.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgWakeupRetry:
                    checkOnline();
                    break;
                case msgGetSettings:
                    String text = getString(R.string.setting_header_get_settings);
                    // Only the dialog text is refreshed here; getSettingsPoller checks the
                    // countdown before posting the next tick.
                    settingsCountdown--;
                    showLoadingDialog(text);
                    break;
                case msgChangeMenu:
                    String menuText = getString(R.string.setting_change_menu);
                    menuCountdown--;
                    showLoadingDialog(menuText);
                    // Counting down from 29, syncMenu runs when the count reaches 27, 24, and so
                    // on down to 3 and 0, ten polls in all besides the one uploadMenu starts.
                    if ((menuCountdown % 3) == 0) {
                        syncMenu();
                    }
                    break;
            }
        };
    };

    /**
     * Posts msgGetSettings and reschedules itself each pollInterval, and hides the loading dialog
     * once settingsCountdown reaches 0. sendMessage queues the tick at once, ahead of the next
     * delayed run, so each run sees the count already lowered by the previous tick.
     */
    public Runnable getSettingsPoller = new Runnable() {
        @Override
        public void run() {
            try {
                if (settingsCountdown <= 0) {
                    handler.removeCallbacks(getSettingsPoller);
                    hideLoading();
                    return;
                }
                Message message = new Message();
                message.what = msgGetSettings;
                handler.sendMessage(message);
                postPollTask(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same tick pattern for the upload wait. Reaching 0 is treated as a failed save: it shows the
     * failure toast and brings back the save bar and the editable list.
     */
    public Runnable changeMenuPoller = new Runnable() {
        @Override
        public void run() {
            try {
                if (menuCountdown <= 0) {
                    handler.removeCallbacks(changeMenuPoller);
                    hideLoading();
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    saveLayout.setVisibility(View.VISIBLE);
                    showParentLayout();
                    return;
                }
                Message message = new Message();
                message.what = msgChangeMenu;
                handler.sendMessage(message);
                postPollTask(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same tick pattern bounded by pollTimeout; handleMessage has no branch for msgWaitTick, so a
     * tick only schedules the next run.
     */
    public Runnable waitPoller = new Runnable() {
        @Override
        public void run() {
            try {
                if (pollTimeout <= 0) {
                    handler.removeCallbacks(waitPoller);
                    hideLoading();
                    return;
                }
                Message message = new Message();
                message.what = msgWaitTick;
                handler.sendMessage(message);
                postPollTask(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A visible save bar means there are unsaved edits, so leaving asks for confirmation first;
     * otherwise the screen closes at once. The back key and clickBack both come here.
     */
    private void confirmExit() {
        if (saveLayout.getVisibility() == View.VISIBLE) {
            new TimaMsgDialog.Builder(this).setMsg(R.string.setting_change_message)
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).create().show();
        } else {
            finish();
        }
    }

    /**
     * Shown when the server returns no settings text; it only informs, and the screen keeps
     * whatever it showed before.
     */
    private void showEmptyDataDialog() {
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_emptydata_message)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Stores the check state as 1 or 0, the numeric form the binders test against 0.
     */
    private void setFormatTf(boolean isSet) {
        if (isSet) {
            setting.format_tf = 1;
        } else {
            setting.format_tf = 0;
        }
    }

    /**
     * Same 1 or 0 encoding, for factory_reset.
     */
    private void setFactoryReset(boolean isSet) {
        if (isSet) {
            setting.factory_reset = 1;
        } else {
            setting.factory_reset = 0;
        }
    }

    /**
     * The passphrase row has no pick list; it opens the text input dialog instead.
     */
    private void showWifiPhraseDialog() {
        showPwdInputDialog();
    }

    /**
     * Pick-list pattern: options come from getConfigOptions in ascending key order and the current
     * value is passed as the checked id. On confirm the chosen id becomes the new value, the
     * clicked row shows its label, the menu is logged and the save bar marks the change as
     * unsaved. A type with no options opens no dialog.
     */
    private void showMovieSizeDialog(View view) {
        List<String> movieSizes = getConfigOptions("movie_size");
        showRadioGroupDialog(getString(R.string.setting_video_res), movieSizes, setting.movie_size, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialogInterface, int checkedId) {
                // The id reported by the dialog is stored unchanged and looked up as a key of the
                // same mapping; if no label matches, the row shows the number.
                setting.movie_size = checkedId;
                ((TextView) view.findViewById(R.id.tvSettingContent)).setText(getConfigLabel("movie_size", setting.movie_size));
                saveLayout.setVisibility(View.VISIBLE);
                logMenu();
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Same pattern for recording length, titled with setting_video_time.
     */
    private void showVideoTimeDialog(View view) {
        List<String> videoTimes = getConfigOptions("video_time");
        showRadioGroupDialog(getString(R.string.setting_video_time), videoTimes, setting.video_time, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialogInterface, int checkedId) {
                setting.video_time = checkedId;
                ((TextView) view.findViewById(R.id.tvSettingContent)).setText(getConfigLabel("video_time", setting.video_time));
                saveLayout.setVisibility(View.VISIBLE);
                logMenu();
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * This and each pick-list method down to showAutoPoweroffDialog repeat showMovieSizeDialog's
     * pattern with their own mapping key and setting field, so a change to the pattern must be
     * made in every copy.
     */
    private void showLanguageDialog(View view) {
        List<String> languages = getConfigOptions("language_setting");
        showRadioGroupDialog(getString(R.string.language_setting), languages, setting.language_setting, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialogInterface, int checkedId) {
                setting.language_setting = checkedId;
                ((TextView) view.findViewById(R.id.tvSettingContent))
                        .setText(getConfigLabel("language_setting", setting.language_setting));
                saveLayout.setVisibility(View.VISIBLE);
                logMenu();
                dialogInterface.dismiss();
            }
        });
    }

    private void showVibrationDialog(View view) {
        List<String> vibrations = getConfigOptions("vibration_sensor");
        showRadioGroupDialog(getString(R.string.vibration_sensor), vibrations, setting.vibration_sensor, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialogInterface, int checkedId) {
                setting.vibration_sensor = checkedId;
                ((TextView) view.findViewById(R.id.tvSettingContent))
                        .setText(getConfigLabel("vibration_sensor", setting.vibration_sensor));
                saveLayout.setVisibility(View.VISIBLE);
                logMenu();
                dialogInterface.dismiss();
            }
        });
    }

    private void showParkingGuardDialog(View view) {
        List<String> parkingGuards = getConfigOptions("parking_guard");
        showRadioGroupDialog(getString(R.string.parking_guard), parkingGuards, setting.parking_guard, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialogInterface, int checkedId) {
                setting.parking_guard = checkedId;
                ((TextView) view.findViewById(R.id.tvSettingContent))
                        .setText(getConfigLabel("parking_guard", setting.parking_guard));
                saveLayout.setVisibility(View.VISIBLE);
                logMenu();
                dialogInterface.dismiss();
            }
        });
    }

    private void showParkingMonitorDialog(View view) {
        List<String> parkingMonitors = getConfigOptions("parking_monitor");
        showRadioGroupDialog(getString(R.string.parking_monitor), parkingMonitors, setting.parking_monitor, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialogInterface, int checkedId) {
                setting.parking_monitor = checkedId;
                ((TextView) view.findViewById(R.id.tvSettingContent))
                        .setText(getConfigLabel("parking_monitor", setting.parking_monitor));
                saveLayout.setVisibility(View.VISIBLE);
                logMenu();
                dialogInterface.dismiss();
            }
        });
    }

    private void showRecordSoundDialog(View view) {
        List<String> recordSounds = getConfigOptions("record_sound");
        showRadioGroupDialog(getString(R.string.record_sound), recordSounds, setting.record_sound, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialogInterface, int checkedId) {
                setting.record_sound = checkedId;
                ((TextView) view.findViewById(R.id.tvSettingContent))
                        .setText(getConfigLabel("record_sound", setting.record_sound));
                saveLayout.setVisibility(View.VISIBLE);
                logMenu();
                dialogInterface.dismiss();
            }
        });
    }

    private void showDrivingWarningDialog(View view) {
        List<String> drivingWarnings = getConfigOptions("driving_warning");
        showRadioGroupDialog(getString(R.string.driving_warning), drivingWarnings, setting.driving_warning, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialogInterface, int checkedId) {
                setting.driving_warning = checkedId;
                ((TextView) view.findViewById(R.id.tvSettingContent))
                        .setText(getConfigLabel("driving_warning", setting.driving_warning));
                saveLayout.setVisibility(View.VISIBLE);
                logMenu();
                dialogInterface.dismiss();
            }
        });
    }

    private void showStopWarningDialog(View view) {
        List<String> stopWarnings = getConfigOptions("stop_warning");
        showRadioGroupDialog(getString(R.string.stop_warning), stopWarnings, setting.stop_warning, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialogInterface, int checkedId) {
                setting.stop_warning = checkedId;
                ((TextView) view.findViewById(R.id.tvSettingContent))
                        .setText(getConfigLabel("stop_warning", setting.stop_warning));
                saveLayout.setVisibility(View.VISIBLE);
                logMenu();
                dialogInterface.dismiss();
            }
        });
    }

    private void showAbnormalEquipmentDialog(View view) {
        List<String> abnormalEquipment = getConfigOptions("abnormal_equipment");
        showRadioGroupDialog(getString(R.string.abnormal_equipment), abnormalEquipment, setting.abnormal_equipment, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialogInterface, int checkedId) {
                setting.abnormal_equipment = checkedId;
                ((TextView) view.findViewById(R.id.tvSettingContent))
                        .setText(getConfigLabel("abnormal_equipment", setting.abnormal_equipment));
                saveLayout.setVisibility(View.VISIBLE);
                logMenu();
                dialogInterface.dismiss();
            }
        });
    }

    private void showAutoPoweroffDialog(View view) {
        List<String> autoPoweroff = getConfigOptions("auto_poweroff");
        showRadioGroupDialog(getString(R.string.auto_poweroff), autoPoweroff, setting.auto_poweroff, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialogInterface, int checkedId) {
                setting.auto_poweroff = checkedId;
                ((TextView) view.findViewById(R.id.tvSettingContent))
                        .setText(getConfigLabel("auto_poweroff", setting.auto_poweroff));
                saveLayout.setVisibility(View.VISIBLE);
                logMenu();
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Returns one mapping's labels ordered by key, since the TreeMap copy sorts by the integer
     * keys; for example {2:"B", 0:"A", 1:"C"} gives ["A", "C", "B"]. An unknown type gives an
     * empty list, and showRadioGroupDialog then returns without opening.
     */
    private List<String> getConfigOptions(String type) {
        List<String> configList = new ArrayList<>();
        Map<Integer, String> options = config.configMap.get(type);
        if (options != null) {
            Map<Integer, String> map = new TreeMap<>(options);
            Set<Map.Entry<Integer, String>> entries = map.entrySet();
            for (Map.Entry<Integer, String> entry : entries) {
                configList.add(entry.getValue().toString());
                System.out.println(entry.getValue());
            }
        }
        return configList;
    }

    /**
     * Uses gson, so it depends on parseSettingsJson having run.
     */
    private void logMenu() {
        // the Wi-Fi passphrase is left out of the log
        String wifiphrase = setting.wifiphrase;
        setting.wifiphrase = null;
        LogUtils.e("xxx", gson.toJson(setting));
        // Restored after logging because a passphrase entered in showPwdInputDialog still has to
        // go out with the next upload.
        setting.wifiphrase = wifiphrase;
    }

    /**
     * Runs after the tap has already toggled the box and captures it for syncMenu. If the tap
     * cleared it, format_tf is 0 and nothing is asked; if it set it, Cancel unchecks the box
     * again, which writes 0 back, and OK keeps it and shows the save bar.
     */
    private void showFormatTfDialog(View view) {
        formatTfBox = view.findViewById(R.id.cbxSelect);
        if (setting.format_tf == 0) {
            return;
        }
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_formattf_message)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        formatTfBox.setChecked(false);
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        formatTfBox.setChecked(true);
                        saveLayout.setVisibility(View.VISIBLE);
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    /**
     * Same confirm flow as showFormatTfDialog, for the factory-reset box.
     */
    private void showFactoryResetDialog(View view) {
        factoryResetBox = view.findViewById(R.id.cbxSelect);
        if (setting.factory_reset == 0) {
            return;
        }
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_factory_reset_message)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        factoryResetBox.setChecked(false);
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        factoryResetBox.setChecked(true);
                        saveLayout.setVisibility(View.VISIBLE);
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    /**
     * Single-button dialog that only informs; onClick uses it for the repeated-failure prompt.
     */
    private void showMessageDialog(String text) {
        new TimaMsgDialog.Builder(this).setMsg(text)
                .setPositiveButton(R.string.button_i_see, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    /**
     * Posts to the UI thread so it may be called from any thread. It always updates the text but
     * shows the dialog only when hidden and the activity is not finishing, so the per-second ticks
     * do not stack dialogs.
     */
    protected void showLoadingDialog(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(RemoteSettingActivity.this);
                }
                loadingDialog.setMsg(title);
                if (!loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Also posted to the UI thread; it dismisses only a dialog that exists, is showing and belongs
     * to an activity not yet finishing, so a second call or a call before any dialog exists does
     * nothing.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows the editable list whatever the value of online; the save paths call it when an attempt
     * succeeds or fails, undoing the gray list that wakeupDevice showed.
     */
    private void showParentLayout() {
        parentViewGray.setVisibility(View.GONE);
        parentView.setVisibility(View.VISIBLE);
    }

    /**
     * Has the public View-parameter signature Android requires for a layout onClick handler, and
     * takes the same exit check as the back key.
     */
    public void clickBack(View view) {
        confirmExit();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View view) {
        // Tagged check boxes have already toggled, so their clicks always go through.
        if (Utils.isQuickClick() && view.getTag() == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.icWifiPhrase) {
            showWifiPhraseDialog();
        } else if (id == R.id.icMovieSize) {
            showMovieSizeDialog(view);
        } else if (id == R.id.icRecordTime) {
            showVideoTimeDialog(view);
        } else if (id == R.id.icLanguage) {
            showLanguageDialog(view);
        } else if (id == R.id.icVibrat) {
            showVibrationDialog(view);
        } else if (id == R.id.icParkingGuard) {
            showParkingGuardDialog(view);
        } else if (id == R.id.icParkingMonitor) {
            showParkingMonitorDialog(view);
        } else if (id == R.id.icRecordSound) {
            showRecordSoundDialog(view);
        } else if (id == R.id.icAutoPoweroff) {
            showAutoPoweroffDialog(view);
        } else if (id == R.id.icDrivingWarning) {
            showDrivingWarningDialog(view);
        } else if (id == R.id.icStopWarning) {
            showStopWarningDialog(view);
        } else if (id == R.id.icDeviceAbnormal) {
            showAbnormalEquipmentDialog(view);
        } else if (id == R.id.base_title_button) {
            // Reloads everything, including a fresh payment check, so the screen may switch
            // between the editable and the gray list.
            checkPayment();
        } else if (id == R.id.btnSave) {
            // Once failCount reaches 3, the next Save shows the failure prompt instead of waking
            // the device and resets the count; for example, after three failed attempts the fourth
            // click shows the prompt and the fifth tries again.
            if (failCount == 3) {
                failCount = 0;
                hideLoading();
                showMessageDialog(getString(R.string.wake_up_failed_prompt_msg));
                return;
            }
            wakeupDevice();
        }
        if (view.getTag() == null) {
            return;
        }
        // The tag is the row id stored by bindCheckRow; tags from gray rows match neither branch.
        int resId = (int) view.getTag();
        if (resId == R.id.icFormatTF) {
            showFormatTfDialog(view);
        } else if (resId == R.id.icRestore) {
            showFactoryResetDialog(view);
        }
    }
    
    /**
     * Callback for showRadioGroupDialog, which only ever calls onConfirm, passing the id the user
     * picked.
     */
    public interface RadioGroupListener {
        void onCancel(DialogInterface dialog);

        void onConfirm(DialogInterface dialog, int checkedId);
    }

    /**
     * Opens nothing for a null or empty list. The first pick confirms: the check-change listener
     * calls onConfirm and dismisses the dialog right away, and with a null listener a pick does
     * nothing.
     */
    public void showRadioGroupDialog(String title, List<String> items, int checkedId, final RadioGroupListener listener) {
        if (items == null || items.size() == 0) 
            return;
        TimaRadioGroupDialog dialog = new TimaRadioGroupDialog(this, title, items, checkedId);
        dialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null) {
                    listener.onConfirm(dialog, checkedId);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Collects a new Wi-Fi passphrase. Modify rejects an empty entry or one shorter than 8
     * characters with a toast and keeps the dialog open, since it returns before dismiss; a
     * 7-character entry, for example, is refused. A valid entry is stored in setting, goes out
     * with the next save and shows the save bar.
     */
    public void showPwdInputDialog() {
        String title = getString(R.string.setting_wifi_phrase);
        DrWifiSettingDialog dialog = new DrWifiSettingDialog(this,
                title,
                null,
                getString(R.string.setting_input_new_pwd),
                null,
                getString(R.string.dialog_cancel),
                new DrWifiSettingDialog.DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String text) {
                        dialog.dismiss();
                    }
                },
                getString(R.string.dialog_modify),
                new DrWifiSettingDialog.DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String text) {
                        if (TextUtils.isEmpty(text)) {
                            toastOnUI(getString(R.string.setting_wifi_pwd_empty_note));
                            return;
                        }
                        if (text.length() < 8) {
                            toastOnUI(getString(R.string.setting_input_new_pwd_not_enough));
                            return;
                        }
                        setting.wifiphrase = text;
                        saveLayout.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });
        dialog.setEditAcceptedByCharNum();
        dialog.show();
    }

    /**
     * 提示语
     *
     * @param text 提示内容
     */
    public void toastOnUI(final String text) {
        ToastUtils.showShortSafe(text);
    }

}
