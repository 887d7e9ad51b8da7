/*
 * Remote settings screen for a connected device: it loads the device's settings through the API,
 * shows them as rows, lets the user edit them locally and pushes the edited set back. On create it
 * checks the payment package, then fetches the settings JSON, parses it into the shared setting
 * field and binds either the editable rows or a gray read-only copy with a payment dialog. Saving
 * runs a chain: wake the device, poll its online status, upload the settings, then poll the sync
 * endpoint until it returns the applied settings or a countdown runs out. One Handler and a few
 * countdown fields drive every poll and loading-dialog refresh, and the save bar's visibility
 * serves as the unsaved-changes flag. Static one-line helpers taking the activity give the
 * anonymous callbacks access to private fields and methods.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_4g.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.remotesetting.Setting;
import com.quarero.app.dr.novatek_jxw_4g.monitor.remotesetting.SettingConfig;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.Utils;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.WakeupKit;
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
import java.util.TreeMap;

public  class RemoteSettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Save bar; VISIBLE means there are edits not yet pushed to the device, INVISIBLE after a
     * successful load or sync. confirmExit reads it to decide whether to ask before leaving.
     */
    private LinearLayout saveLayout;
    private RelativeLayout headerContainer;
    private TextView titleButton;
    private TextView saveButton;
    /**
     * Editable rows, shown when the package is valid and restored whenever a save attempt ends.
     */
    private LinearLayout parentLayout;
    /**
     * Gray copy of the rows, shown while the package is invalid and during a save; its row ids
     * match none of the click branches, so taps there open nothing and change no setting.
     */
    private LinearLayout grayParentLayout;

    /**
     * Assigned only in parseSettingsJson; logSetting and uploadMobileMenu both use it, so they
     * depend on settings having been parsed first.
     */
    private Gson gson;
    /**
     * Current device settings, replaced on every parse; the dialogs edit its fields in place and
     * uploadMobileMenu serializes it whole.
     */
    private Setting setting;
    /**
     * Per-key tables from numeric setting value to display label, read by getConfigValue and
     * getConfigOptions.
     */
    private SettingConfig settingConfig;
    /**
     * Message codes for handler: msgChangeMenu and msgGetSettings come from the polling runnables,
     * msgWakeupRetry from retryWakeup.
     */
    private final int msgChangeMenu = 0;
    private final int msgGetSettings = 1;
    private final int msgWaitSetting = 2;
    private final int msgWakeupRetry = 3;
    /**
     * Online checks made since the current wakeup started; reset to 0 in wakeupDevice.onStart and
     * capped at 30 by retryWakeup.
     */
    private int wakeupRetries = 0;
    /**
     * Set by the payment check before the settings are fetched; parseSettingsJson reads it to
     * choose the editable or gray layout.
     */
    private boolean packageValid = false;
    /**
     * Counts failed save attempts; once it equals 3 the next save press shows a prompt and resets
     * it instead of waking the device.
     */
    private int failCount = 0;
    /**
     * Ticks left for the sync poll; reset to 29 when the upload starts and decremented once per
     * changeMenuTask tick.
     */
    private int syncCountdown = 29;
    /**
     * Ticks left for the settings-loading dialog; reset to 29 by checkPayment and decremented once
     * per fetchSettingsTask tick.
     */
    private int settingsCountdown = 29;
    private int waitCountdown = 39;
    /**
     * Milliseconds between poll ticks and before the first tick. Starting from 29, a countdown
     * reaches 0 on the 30th run, so a poll lasts about 30 seconds.
     */
    private int pollInterval = 1000;
    /**
     * Created lazily on the UI thread by showLoadingDialog and reused, so later calls only swap
     * its message.
     */
    private TimaLoadingDialog loadingDialog;
    /**
     * Captured when the user taps the box; stays null until then, which is why syncMenu checks
     * before unchecking.
     */
    private CheckBox formatTfCheckBox;
    private CheckBox factoryResetCheckBox;

    /**
     * Created during activity construction on the main thread, so the runnables and delayed
     * messages it runs can touch views.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgChangeMenu:
                    String doorMsg = getString(R.string.setting_change_menu);
                    // Decremented before the test, so from 29 the first sync request goes out when
                    // the countdown reaches 27, then 24, 21 and so on down to 0: ten polled
                    // requests in all.
                    decrementSyncCountdown(RemoteSettingActivity.this);
                    // Re-sent each tick; showLoadingDialog only updates the text when the dialog
                    // is already up.
                    showLoadingMessage(RemoteSettingActivity.this, doorMsg);
                    if(getSyncCountdown(RemoteSettingActivity.this) % 3 == 0) {
                        syncMenuFrom(RemoteSettingActivity.this);
                    }
                    break;
                case msgGetSettings:
                    String seatBeltMsg = getString(R.string.setting_header_get_settings);
                    // Only counts down and keeps the dialog up; the fetch itself is started by
                    // checkPayment's success.
                    decrementSettingsCountdown(RemoteSettingActivity.this);
                    showLoadingMessage(RemoteSettingActivity.this, seatBeltMsg);
                    break;
                case msgWaitSetting:
                    break;
                case msgWakeupRetry:
                    // Arrives 3 seconds after retryWakeup queued it and loops back into the online
                    // check.
                    checkDeviceOnlineFrom(RemoteSettingActivity.this);
                    break;
            }
        }
    };

    /**
     * Sync poll after upload: each tick posts msgChangeMenu, which counts down and fires syncMenu
     * every third tick, then reschedules itself. At 0 it stops, reports failure and restores the
     * editable rows with the save bar shown for another try. Started in uploadMobileMenu.onStart;
     * removed by syncMenu's success or final failure.
     */
    public Runnable changeMenuTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (getSyncCountdown(RemoteSettingActivity.this) <= 0) {
                    handler.removeCallbacks(changeMenuTask);
                    dismissLoading(RemoteSettingActivity.this);
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                    refreshNormalLayout(RemoteSettingActivity.this);
                } else {
                    Message message = new Message();
                    message.what = msgChangeMenu;
                    handler.sendMessage(message);
                    // The runnable reschedules itself; removeCallbacks on this runnable is what
                    // ends the chain from outside.
                    handler.postDelayed(this, getPollInterval(RemoteSettingActivity.this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Keeps the settings loading dialog up for about 30 one-second ticks; when the countdown runs
     * out it only dismisses the dialog and leaves whatever layout is bound. refreshMenu removes it
     * once the fetch returns.
     */
    public Runnable fetchSettingsTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (getSettingsCountdown(RemoteSettingActivity.this) <= 0) {
                    handler.removeCallbacks(fetchSettingsTask);
                    dismissLoading(RemoteSettingActivity.this);
                } else {
                    Message message = new Message();
                    message.what = msgGetSettings;
                    handler.sendMessage(message);
                    handler.postDelayed(this, getPollInterval(RemoteSettingActivity.this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Runnable waitSettingTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (getWaitCountdown(RemoteSettingActivity.this) <= 0) {
                    handler.removeCallbacks(waitSettingTask);
                    dismissLoading(RemoteSettingActivity.this);
                } else {
                    Message message = new Message();
                    message.what = msgWaitSetting;
                    handler.sendMessage(message);
                    handler.postDelayed(this, getPollInterval(RemoteSettingActivity.this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Static forwarders like this one let the anonymous listeners below reach private members of
     * the activity.
     */
    public static void dismissLoading(RemoteSettingActivity remoteSettingActivity) {
        remoteSettingActivity.hideLoading();
    }

    public static LinearLayout getSaveLayout(RemoteSettingActivity remoteSettingActivity) {
        return remoteSettingActivity.saveLayout;
    }

    public static void refreshNormalLayout(RemoteSettingActivity remoteSettingActivity) {
        remoteSettingActivity.showNormalLayout();
    }

    public static int getPollInterval(RemoteSettingActivity remoteSettingActivity) {
        return remoteSettingActivity.pollInterval;
    }

    public static int getWaitCountdown(RemoteSettingActivity remoteSettingActivity) {
        return remoteSettingActivity.waitCountdown;
    }

    /**
     * Asks the server whether the device is online. Online: record it, clear the failure count and
     * upload the settings. Offline: retryWakeup schedules another check. A null or unsuccessful
     * response schedules nothing further.
     */
    private void checkDeviceOnline() {
        ApiRequest.CheckOnlineStatus checkOnlineStatus = new ApiRequest.CheckOnlineStatus();
        Api.getInstance().checkOnlineStatus(checkOnlineStatus, new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus response) {
                if (response != null) {
                    if (response.returnSuccess) {
                        if (response.online) {
                            WakeupKit.setLastOnline(true);
                            dismissLoading(RemoteSettingActivity.this);
                            uploadMobileMenuFrom(RemoteSettingActivity.this);
                            // Reset once the device is reached, so the count toward the 3-failure
                            // prompt restarts for each save that gets this far.
                            setFailCount(RemoteSettingActivity.this, 0);
                        } else {
                            retryWakeupFrom(RemoteSettingActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                dismissLoading(RemoteSettingActivity.this);
                ToastUtils.showToast(RemoteSettingActivity.this, R.string.wakeup_fail);
                getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                refreshNormalLayout(RemoteSettingActivity.this);
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Starts a load: onStart shows the loading dialog and starts fetchSettingsTask, and success
     * stores the package flag and fetches the settings. The title button runs it again to reload.
     */
    private void checkPayment() {
        ApiRequest.CheckPayment checkPayment = new ApiRequest.CheckPayment();
        Api.getInstance().checkPayment(checkPayment, new ApiNewListener<ApiResponse.CheckPayment>() {
            @Override
            public void onStart() {
                String seatBeltMsg = getString(R.string.setting_header_get_settings);
                showLoadingMessage(RemoteSettingActivity.this, seatBeltMsg);
                setSettingsCountdown(RemoteSettingActivity.this, 29);
                postTask(RemoteSettingActivity.this, fetchSettingsTask);
            }

            @Override
            public void onSuccess(ApiResponse.CheckPayment response) {
                // Stored before refreshMenu, since parseSettingsJson reads packageValid to pick
                // the layout.
                setPackageValid(RemoteSettingActivity.this, response.params.vailPackage);
                refreshMenuFromUi(RemoteSettingActivity.this);
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                // On failure the settings are not fetched; fetchSettingsTask keeps the dialog up
                // until its countdown ends.
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Label for a value under a setting key, falling back to the number itself. Example: with no
     * map for "video_time", or no entry for 3 in it, the row shows "3".
     */
    private String getConfigValue(String prefix, int value) {
        String result = "";
        HashMap<Integer, String> hashMap = settingConfig.configMap.get(prefix);
        if (hashMap != null) {
            result = hashMap.get(value);
            if (result != null) {
                return result;
            }
        }
        return String.valueOf(value);
    }

    private View findLayoutView(int layoutId) {
        return findViewById(layoutId);
    }

    /**
     * Labels for a key in ascending order of their numeric values, through a TreeMap copy since
     * HashMap order is unspecified. Empty when the key has no map, which makes
     * showRadioGroupDialog skip the dialog.
     */
    private List<String> getConfigOptions(String prefix) {
        List<String> values = new ArrayList<>();
        HashMap<Integer, String> hashMap = settingConfig.configMap.get(prefix);
        if (hashMap != null) {
            Map<Integer, String> sortMap = new TreeMap<>(hashMap);
            for (Map.Entry<Integer, String> entry : sortMap.entrySet()) {
                values.add(entry.getValue().toString());
                System.out.println(entry.getValue());
            }
        }
        return values;
    }

    /**
     * The row dialogs below share one pattern: options from the key's label map with the current
     * value preselected; on a pick the field takes the picked id, the row is relabelled, the save
     * bar is shown and the setting is logged.
     */
    private void showAutoPoweroffDialog(View view) {
        List<String> configList = getConfigOptions("auto_poweroff");
        showRadioGroupDialog(
                getString(R.string.auto_poweroff),
                configList, setting.auto_poweroff, new RemoteSettingActivity.RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int checkedId) {
                        // The picked id is stored as the setting value and then looked up as a key
                        // in the label map; an id with no entry shows as the bare number.
                        setting.auto_poweroff = checkedId;
                        ((TextView) view.findViewById(R.id.tvSettingContent)).setText(getConfigValue("auto_poweroff",
                                setting.auto_poweroff));
                        getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                        logSettingFrom(RemoteSettingActivity.this);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Runs from onClick after the box has already toggled and onCheckedChanged has written
     * format_tf. Unchecking (format_tf 0) needs no confirmation; checking asks first, and Cancel
     * unchecks it again, which through onCheckedChanged sets format_tf back to 0.
     */
    private void showFormatTfDialog(View view) {
        // Here view is the check box itself, whose own id is cbxSelect, so the lookup returns the
        // box.
        formatTfCheckBox = (CheckBox)view.findViewById(R.id.cbxSelect);
        if(setting.format_tf == 0) {
            return;
        }
        new TimaMsgDialog.Builder(RemoteSettingActivity.this)
                .setMsg(R.string.setting_formattf_message)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getFormatTfCheckBox(RemoteSettingActivity.this).setChecked(false);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The box is already checked, so this fires no change event; the effect
                        // that matters is showing the save bar.
                        getFormatTfCheckBox(RemoteSettingActivity.this).setChecked(true);
                        getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Same confirm-on-check flow as the format dialog, applied to factory_reset.
     */
    private void showFactoryResetDialog(View view) {
        factoryResetCheckBox = (CheckBox)view.findViewById(R.id.cbxSelect);
        if(setting.factory_reset == 0) {
            return;
        }
        new TimaMsgDialog.Builder(RemoteSettingActivity.this)
                .setMsg(R.string.setting_factory_reset_message)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getFactoryResetCheckBox(RemoteSettingActivity.this).setChecked(false);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getFactoryResetCheckBox(RemoteSettingActivity.this).setChecked(true);
                        getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void showAbnormalEquipmentDialog(View view) {
        List<String> configList = getConfigOptions("abnormal_equipment");
        showRadioGroupDialog(getString(R.string.abnormal_equipment),
                configList, setting.abnormal_equipment, new RemoteSettingActivity.RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int checkedId) {
                        setting.abnormal_equipment = checkedId;
                        ((TextView) view.findViewById(R.id.tvSettingContent)).setText(getConfigValue("abnormal_equipment",
                                setting.abnormal_equipment));
                        getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                        logSettingFrom(RemoteSettingActivity.this);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showDrivingWarningDialog(View view) {
        List<String> configList = getConfigOptions("driving_warning");
        showRadioGroupDialog(getString(R.string.driving_warning),
                configList, setting.driving_warning, new RemoteSettingActivity.RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int checkedId) {
                        setting.driving_warning = checkedId;
                        ((TextView) view.findViewById(R.id.tvSettingContent)).setText(getConfigValue("driving_warning",
                                setting.driving_warning));
                        getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                        logSettingFrom(RemoteSettingActivity.this);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface o) {
                        o.dismiss();
                    }
                });
    }

    private void setFormatTf(boolean isChecked) {
        // Sent with the next upload; syncMenu's success unchecks the box, which writes 0 back
        // through onCheckedChanged.
        setting.format_tf = (isChecked ? 1 : 0);
    }

    private void showLanguageDialog(View view) {
        List<String> configList = getConfigOptions("language_setting");
        showRadioGroupDialog(getString(R.string.language_setting),
                configList, setting.language_setting, new RemoteSettingActivity.RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int checkedId) {
                        setting.language_setting = checkedId;
                        ((TextView) view.findViewById(R.id.tvSettingContent)).setText(getConfigValue("language_setting",
                                setting.language_setting));
                        getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                        logSettingFrom(RemoteSettingActivity.this);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showParkingGuardDialog(View view) {
        List<String> configList = getConfigOptions("parking_guard");
        showRadioGroupDialog(getString(R.string.parking_guard),
                configList, setting.parking_guard, new RemoteSettingActivity.RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int checkedId) {
                        setting.parking_guard = checkedId;
                        ((TextView) view.findViewById(R.id.tvSettingContent)).setText(getConfigValue("parking_guard",
                                setting.parking_guard));
                        getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                        logSettingFrom(RemoteSettingActivity.this);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showParkingMonitorDialog(View view) {
        List<String> configList = getConfigOptions("parking_monitor");
        showRadioGroupDialog(getString(R.string.parking_monitor),
                configList, setting.parking_monitor, new RemoteSettingActivity.RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int checkedId) {
                        setting.parking_monitor = checkedId;
                        ((TextView) view.findViewById(R.id.tvSettingContent)).setText(getConfigValue("parking_monitor",
                                setting.parking_monitor));
                        getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                        logSettingFrom(RemoteSettingActivity.this);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showRecordSoundDialog(View view) {
        List<String> configList = getConfigOptions("record_sound");
        showRadioGroupDialog(getString(R.string.record_sound),
                configList, setting.record_sound, new RemoteSettingActivity.RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int checkedId) {
                        setting.record_sound = checkedId;
                        ((TextView) view.findViewById(R.id.tvSettingContent)).setText(getConfigValue("record_sound",
                                setting.record_sound));
                        getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                        logSettingFrom(RemoteSettingActivity.this);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface o) {
                        o.dismiss();
                    }
                });
    }

    private void showVideoTimeDialog(View view) {
        List<String> configList = getConfigOptions("video_time");
        showRadioGroupDialog(getString(R.string.setting_video_time),
                configList, setting.video_time, new RemoteSettingActivity.RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int checkedId) {
                        setting.video_time = checkedId;
                        ((TextView) view.findViewById(R.id.tvSettingContent)).setText(getConfigValue("video_time",
                                setting.video_time));
                        getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                        logSettingFrom(RemoteSettingActivity.this);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void setFactoryReset(boolean isChecked) {
        setting.factory_reset = ((isChecked) ? 1 : 0);
    }

    private void showStopWarningDialog(View view) {
        List<String> configList = getConfigOptions("stop_warning");
        showRadioGroupDialog(getString(R.string.stop_warning),
                configList, setting.stop_warning, new RemoteSettingActivity.RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int checkedId) {
                        setting.stop_warning = checkedId;
                        ((TextView) view.findViewById(R.id.tvSettingContent)).setText(getConfigValue("stop_warning",
                                setting.stop_warning));
                        getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                        logSettingFrom(RemoteSettingActivity.this);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showVibrationDialog(View view) {
        final List<String> configList = getConfigOptions("vibration_sensor");
        showRadioGroupDialog(getString(R.string.vibration_sensor),
                configList, setting.vibration_sensor, new RemoteSettingActivity.RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int checkedId) {
                        setting.vibration_sensor = checkedId;
                        ((TextView) view.findViewById(R.id.tvSettingContent)).setText(getConfigValue("vibration_sensor",
                                setting.vibration_sensor));
                        getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                        logSettingFrom(RemoteSettingActivity.this);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showMovieSizeDialog(final View view) {
        final List<String> configList = getConfigOptions("movie_size");
        showRadioGroupDialog(getString(R.string.setting_video_res),
                configList, setting.movie_size, new RemoteSettingActivity.RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int checkedId) {
                        setting.movie_size = checkedId;
                        ((TextView) view.findViewById(R.id.tvSettingContent)).setText(getConfigValue("movie_size",
                                setting.movie_size));
                        getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                        logSettingFrom(RemoteSettingActivity.this);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showWifiPhraseDialog() {
        showPwdInputDialog();
    }

    public static int getSyncCountdown(RemoteSettingActivity remoteSettingActivity) {
        return remoteSettingActivity.syncCountdown;
    }

    /**
     * Switches to the editable rows without rebinding them, so a failed save leaves the user's
     * edits on screen to retry.
     */
    private void showNormalLayout() {
        grayParentLayout.setVisibility(View.GONE);
        parentLayout.setVisibility(View.VISIBLE);
    }

    public static int setSyncCountdown(RemoteSettingActivity remoteSettingActivity, int syncCountdown) {
        remoteSettingActivity.syncCountdown = syncCountdown;
        return syncCountdown;
    }

    /**
     * Tags the box with its row id so onClick and onCheckedChanged can tell format from reset.
     * setChecked runs before the listeners are attached, so the first bind writes nothing back; on
     * a rebind the listener from the earlier bind is still attached and writes the same value into
     * setting.
     */
    private void bindCheckBoxItem(int layoutId, String leftDesc, boolean rightStatus) {
        View item = findLayoutView(layoutId);
        TextView leftName = item.findViewById(R.id.tvSettingleft);
        CheckBox rightStatusCheckbox = item.findViewById(R.id.cbxSelect);
        leftName.setText(leftDesc);
        rightStatusCheckbox.setChecked(rightStatus);
        rightStatusCheckbox.setTag(layoutId);
        rightStatusCheckbox.setOnClickListener(this);
        rightStatusCheckbox.setOnCheckedChangeListener(this);
    }

    /**
     * Label maps are loaded with the flag off before any settings exist; parseSettingsJson reloads
     * them once camera_count is known.
     */
    private void bindData() {
        settingConfig = new SettingConfig(this);
        settingConfig.loadMapping(false);
        checkPayment();
    }

    public static int decrementSyncCountdown(RemoteSettingActivity remoteSettingActivity) {
        // Returns the value before decrementing; the handler ignores it and reads the field
        // afterward.
        return remoteSettingActivity.syncCountdown--;
    }

    /**
     * A row's own id is its layout id, which onClick matches. Rows with cbxSelect false, the
     * version row here, get no listener and lose the arrow icon.
     */
    private void bindTextItem(int layoutId, String leftDesc, String rightContent, boolean cbxSelect) {
        View item = findLayoutView(layoutId);
        TextView leftName = item.findViewById(R.id.tvSettingleft);
        TextView rightContentName = item.findViewById(R.id.tvSettingContent);
        ImageView rightStatus = item.findViewById(R.id.ivEnter);
        leftName.setText(leftDesc);
        rightContentName.setText(rightContent);
        if (cbxSelect) {
            item.setOnClickListener(this);
        } else {
            rightStatus.setVisibility(View.GONE);
        }
    }

    public static void showLoadingMessage(RemoteSettingActivity remoteSettingActivity, String message) {
        remoteSettingActivity.showLoadingDialog(message);
    }

    /**
     * Fills every editable row from setting and shows the editable container. The Wi-Fi row always
     * starts with empty text, so the password is never displayed.
     */
    private void bindSettingsItems(Setting setting) {
        grayParentLayout.setVisibility(View.GONE);
        parentLayout.setVisibility(View.VISIBLE);
        bindTextItem(R.id.icWifiPhrase, getString(R.string.setting_wifi_phrase), "", true);
        bindTextItem(R.id.icMovieSize, getString(R.string.setting_video_res), getConfigValue("movie_size", setting.movie_size), true);
        bindTextItem(R.id.icRecordTime, getString(R.string.video_time), getConfigValue("video_time", setting.video_time), true);
        bindTextItem(R.id.icLanguage, getString(R.string.language_setting), getConfigValue("language_setting", setting.language_setting), true);
        bindTextItem(R.id.icVibrat, getString(R.string.vibration_sensor), getConfigValue("vibration_sensor", setting.vibration_sensor), true);
        bindTextItem(R.id.icParkingGuard, getString(R.string.parking_guard), getConfigValue("parking_guard", setting.parking_guard), true);
        bindTextItem(R.id.icParkingMonitor, getString(R.string.parking_monitor), getConfigValue("parking_monitor", setting.parking_monitor), true);
        bindTextItem(R.id.icRecordSound, getString(R.string.record_sound), getConfigValue("record_sound", setting.record_sound), true);
        bindTextItem(R.id.icAutoPoweroff, getString(R.string.auto_poweroff), getConfigValue("auto_poweroff", setting.auto_poweroff), true);
        bindTextItem(R.id.icDrivingWarning, getString(R.string.driving_warning), getConfigValue("driving_warning", setting.driving_warning), true);
        bindTextItem(R.id.icStopWarning, getString(R.string.stop_warning), getConfigValue("stop_warning", setting.stop_warning), true);
        bindTextItem(R.id.icDeviceAbnormal, getString(R.string.abnormal_equipment), getConfigValue("abnormal_equipment", setting.abnormal_equipment), true);
        bindCheckBoxItem(R.id.icFormatTF, getString(R.string.setting_format_tf), (setting.format_tf != 0));
        bindCheckBoxItem(R.id.icRestore, getString(R.string.setting_factory_reset), (setting.factory_reset == 0 ? false : true));
        bindTextItem(R.id.icDeviceVersion, getString(R.string.setting_version_dcdz_4g), setting.version, false);
    }

    public static void applySettingsJson(RemoteSettingActivity remoteSettingActivity, String data) {
        remoteSettingActivity.parseSettingsJson(data);
    }

    /**
     * Fetches the device's current settings JSON. Success parses it, stops the loading countdown
     * and hides the save bar, since the screen now matches the device. Without a network only a
     * toast appears and fetchSettingsTask runs out on its own.
     */
    private void refreshMenu() {
        if (TimaUtils.isConnected()) {
            final ApiRequest.RefreshMenu refreshMenu = new ApiRequest.RefreshMenu();
            Api.getInstance().refreshMenu(refreshMenu, new ApiNewListener<ApiResponse.RefreshMenu>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(ApiResponse.RefreshMenu response) {
                    dismissLoading(RemoteSettingActivity.this);
                    applySettingsJson(RemoteSettingActivity.this, response.data);
                    handler.removeCallbacks(fetchSettingsTask);
                    getSaveLayout(RemoteSettingActivity.this).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse errorMsg) {
                    dismissLoading(RemoteSettingActivity.this);
                    ApiErrorKit.handleError(errorMsg, null);
                    handler.removeCallbacks(fetchSettingsTask);
                }

                @Override
                public void onCancel() {
                    dismissLoading(RemoteSettingActivity.this);
                }
            });
        } else {
            ToastUtils.showToast(this, getString(R.string.setting_no_network));
        }
    }

    public static void postTask(RemoteSettingActivity remoteSettingActivity, Runnable runnable) {
        remoteSettingActivity.postDelayedTask(runnable);
    }

    /**
     * A visible save bar means unsaved edits, so leaving asks first; otherwise the screen finishes
     * at once.
     */
    private void confirmExit() {
        if (saveLayout.getVisibility() == View.VISIBLE) {
            new TimaMsgDialog.Builder(RemoteSettingActivity.this)
                    .setMsg(R.string.setting_change_message)
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create()
                    .show();
        } else {
            finish();
        }
    }

    public static boolean setPackageValid(RemoteSettingActivity remoteSettingActivity, boolean flag) {
        remoteSettingActivity.packageValid = flag;
        return flag;
    }

    /**
     * Turns server JSON into setting, reloads the label maps for its camera count and binds a
     * layout by package validity. Serves both the initial fetch and the sync result.
     */
    private void parseSettingsJson(String data) {
        // Missing or blank data shows a dialog and keeps the previous setting and layout.
        if (data == null || TextUtils.isEmpty(data.trim())) {
            showEmptyDataDialog();
            return;
        }
        gson = (new GsonBuilder()).create();
        Type type = new TypeToken<Setting>() {
        }.getType();
        setting = gson.fromJson(data, type);
        // True when the device reports more than one camera; must precede binding, which reads the
        // maps for every row label.
        settingConfig.loadMapping(setting.camera_count > 1 ? true : false);
        // Cleared so a password is uploaded only when entered again in this screen; this default
        // Gson omits null fields from its JSON.
        setting.wifiphrase = null;
        // An invalid package shows the values read-only and blocks with a non-cancelable payment
        // dialog.
        if (!packageValid) {
            bindGrayItems(setting);
            showPaymentDialog();
        } else {
            bindSettingsItems(setting);
        }
    }

    public static void refreshMenuFromUi(RemoteSettingActivity remoteSettingActivity) {
        remoteSettingActivity.refreshMenu();
    }

    /**
     * Up to 30 more online checks, 3 seconds apart, about 90 seconds in all, before the wakeup
     * counts as failed. Example: the 31st offline reply finds wakeupRetries at 30, adds a failure
     * and restores the editable rows with the save bar visible.
     */
    private void retryWakeup() {
        if (wakeupRetries < 30) {
            wakeupRetries++;
            Message msg = new Message();
            msg.what = msgWakeupRetry;
            handler.sendMessageDelayed(msg, 3000);
            return;
        }
        failCount++;
        hideLoading();
        ToastUtils.showToast(RemoteSettingActivity.this, R.string.wakeup_fail);
        saveLayout.setVisibility(View.VISIBLE);
        showNormalLayout();
    }

    /**
     * Runs on the UI thread so any caller can use it; skipped when no dialog exists, it isn't
     * showing or the activity is finishing.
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

    public static int setWakeupRetries(RemoteSettingActivity remoteSettingActivity, int wakeupRetries) {
        remoteSettingActivity.wakeupRetries = wakeupRetries;
        return wakeupRetries;
    }

    /**
     * Sends the whole setting object as JSON. onStart starts the sync poll, success makes an
     * immediate sync request on top of the polled ones, and failure stops the poll and restores
     * the editable rows.
     */
    private void uploadMobileMenu() {
        if (TimaUtils.isConnected()) {
            ApiRequest.SetMobileMenu setMobileMenu = new ApiRequest.SetMobileMenu();
            setMobileMenu.menus = gson.toJson(setting);
            Api.getInstance().setMobileMenu(setMobileMenu, new ApiNewListener<ApiResponse.SetMobileMenu>() {
                @Override
                public void onStart() {
                    String doorMsg = getString(R.string.setting_change_menu);
                    showLoadingMessage(RemoteSettingActivity.this, doorMsg);
                    setSyncCountdown(RemoteSettingActivity.this, 29);
                    postTask(RemoteSettingActivity.this, changeMenuTask);
                }

                @Override
                public void onSuccess(ApiResponse.SetMobileMenu response) {
                    syncMenuFrom(RemoteSettingActivity.this);
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse errorMsg) {
                    handler.removeCallbacks(changeMenuTask);
                    dismissLoading(RemoteSettingActivity.this);
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                    refreshNormalLayout(RemoteSettingActivity.this);
                    ApiErrorKit.handleError(errorMsg, null);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // Without a network only a toast appears; the gray rows bound by wakeupDevice stay on
            // screen.
            ToastUtils.showToast(this, getString(R.string.setting_no_network));
        }
    }

    /**
     * Must run before anything else, since every other method reads these views.
     */
    private void initView() {
        setContentView(R.layout.activity_remote_setting_jxw_4g);
        saveLayout = findViewById(R.id.linlaySave);
        headerContainer = findViewById(R.id.settings_header_container);
        titleButton = findViewById(R.id.base_title_button);
        saveButton = findViewById(R.id.btnSave);
        parentLayout = findViewById(R.id.llParentView);
        grayParentLayout = findViewById(R.id.llParentViewGray);
    }

    public static Setting getSetting(RemoteSettingActivity remoteSettingActivity) {
        return remoteSettingActivity.setting;
    }

    private void postDelayedTask(Runnable runnable) {
        // The first tick of any poll comes one interval after it is posted.
        handler.postDelayed(runnable, pollInterval);
    }

    public static void bindGrayItemsFrom(RemoteSettingActivity remoteSettingActivity, Setting setting) {
        remoteSettingActivity.bindGrayItems(setting);
    }

    /**
     * Read-only mirror of bindSettingsItems over the Gray rows, also used during a save so nothing
     * is edited mid-upload. Their ids match none of the branches in onClick or onCheckedChanged,
     * so taps there neither open dialogs nor change setting.
     */
    private void bindGrayItems(Setting setting) {
        grayParentLayout.setVisibility(View.VISIBLE);
        parentLayout.setVisibility(View.GONE);
        bindTextItem(R.id.icWifiPhraseGray, getString(R.string.setting_wifi_phrase), "", true);
        bindTextItem(R.id.icMovieSizeGray, getString(R.string.setting_video_res), getConfigValue("movie_size", setting.movie_size), true);
        bindTextItem(R.id.icRecordTimeGray, getString(R.string.setting_video_time), getConfigValue("video_time", setting.video_time), true);
        bindTextItem(R.id.icLanguageGray, getString(R.string.language_setting), getConfigValue("language_setting", setting.language_setting), true);
        bindTextItem(R.id.icVibratGray, getString(R.string.vibration_sensor), getConfigValue("vibration_sensor", setting.vibration_sensor), true);
        bindTextItem(R.id.icParkingGuardGray, getString(R.string.parking_guard), getConfigValue("parking_guard", setting.parking_guard), true);
        bindTextItem(R.id.icParkingMonitorGray, getString(R.string.parking_monitor), getConfigValue("parking_monitor", setting.parking_monitor), true);
        bindTextItem(R.id.icRecordSoundGray, getString(R.string.record_sound), getConfigValue("record_sound", setting.record_sound), true);
        bindTextItem(R.id.icAutoPoweroffGray, getString(R.string.auto_poweroff), getConfigValue("auto_poweroff", setting.auto_poweroff), true);
        bindTextItem(R.id.icDrivingWarningGray, getString(R.string.driving_warning), getConfigValue("driving_warning", setting.driving_warning), true);
        bindTextItem(R.id.icStopWarningGray, getString(R.string.stop_warning), getConfigValue("stop_warning", setting.stop_warning), true);
        bindTextItem(R.id.icDeviceAbnormalGray, getString(R.string.abnormal_equipment), getConfigValue("abnormal_equipment", setting.abnormal_equipment), true);
        bindCheckBoxItem(R.id.icFormatTFGray, getString(R.string.setting_format_tf), (setting.format_tf != 0));
        bindCheckBoxItem(R.id.icRestoreGray, getString(R.string.setting_factory_reset), (setting.factory_reset == 0 ? false : true));
        bindTextItem(R.id.icDeviceVersionGray, getString(R.string.setting_version_dcdz_4g), setting.version, false);
    }

    public static int setFailCount(RemoteSettingActivity remoteSettingActivity, int failCount) {
        remoteSettingActivity.failCount = failCount;
        return failCount;
    }

    private void showEmptyDataDialog() {
        new TimaMsgDialog.Builder(RemoteSettingActivity.this)
                .setMsg(R.string.setting_emptydata_message)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public static int incrementFailCount(RemoteSettingActivity remoteSettingActivity) {
        return remoteSettingActivity.failCount++;
    }

    private void showMessageDialog(String message) {
        Dialog iKnowDialog = new TimaMsgDialog.Builder(RemoteSettingActivity.this)
                .setMsg(message)
                .setPositiveButton(R.string.button_i_see, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        iKnowDialog.show();
    }

    public static void uploadMobileMenuFrom(RemoteSettingActivity remoteSettingActivity) {
        remoteSettingActivity.uploadMobileMenu();
    }

    /**
     * Creates the dialog once and reuses it; while it is showing a call only changes the message,
     * which is how the polls refresh the text each tick.
     */
    protected void showLoadingDialog(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(RemoteSettingActivity.this);
                }
                loadingDialog.setMsg(message);
                if (!loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    public static void retryWakeupFrom(RemoteSettingActivity remoteSettingActivity) {
        remoteSettingActivity.retryWakeup();
    }

    /**
     * Not cancelable, so back or outside taps can't dismiss it: the user must exit the screen or
     * open payment.
     */
    private void showPaymentDialog() {
        Dialog dialog = new TimaMsgDialog.Builder(RemoteSettingActivity.this)
                .setMsg(R.string.recharge_for_overtime)
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton(R.string.recharge, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PaymentKit.openPayment();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void syncMenuFrom(RemoteSettingActivity remoteSettingActivity) {
        remoteSettingActivity.syncMenu();
    }

    /**
     * Asks for the settings as the device now has them. Success applies them, stops the poll,
     * clears the format and reset boxes and shows the editable rows. A failure while the countdown
     * is above 0 is ignored so the poll keeps trying; only one at 0 or below ends the attempt.
     */
    private void syncMenu() {
        final ApiRequest.SyncMenu syncMenu = new ApiRequest.SyncMenu();
        Api.getInstance().syncMenu(syncMenu, new ApiNewListener<ApiResponse.SyncMenu>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.SyncMenu response) {
                dismissLoading(RemoteSettingActivity.this);
                applySettingsJson(RemoteSettingActivity.this, response.data);
                handler.removeCallbacks(changeMenuTask);
                ToastUtils.showToast(RemoteSettingActivity.this, getString(R.string.setting_success));
                getSaveLayout(RemoteSettingActivity.this).setVisibility(View.INVISIBLE);
                // Unchecking fires onCheckedChanged, writing 0 into the freshly parsed setting so
                // a later save doesn't send format or reset again.
                if(getFormatTfCheckBox(RemoteSettingActivity.this) != null) {
                    getFormatTfCheckBox(RemoteSettingActivity.this).setChecked(false);
                }
                if(getFactoryResetCheckBox(RemoteSettingActivity.this) != null) {
                    getFactoryResetCheckBox(RemoteSettingActivity.this).setChecked(false);
                }
                refreshNormalLayout(RemoteSettingActivity.this);
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                if (getSyncCountdown(RemoteSettingActivity.this) <= 0) {
                    incrementFailCount(RemoteSettingActivity.this);
                    dismissLoading(RemoteSettingActivity.this);
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                    refreshNormalLayout(RemoteSettingActivity.this);
                    handler.removeCallbacks(changeMenuTask);
                    ApiErrorKit.handleError(errorMsg, null);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public static CheckBox getFormatTfCheckBox(RemoteSettingActivity remoteSettingActivity) {
        return remoteSettingActivity.formatTfCheckBox;
    }

    private void logSetting() {
        // keep the Wi-Fi password out of the log
        String wifiphrase = setting.wifiphrase;
        setting.wifiphrase = null;
        LogUtils.e("xxx", gson.toJson(setting));
        // Restored so a password typed before this edit still goes out with the upload.
        setting.wifiphrase = wifiphrase;
    }

    public static CheckBox getFactoryResetCheckBox(RemoteSettingActivity remoteSettingActivity) {
        return remoteSettingActivity.factoryResetCheckBox;
    }

    /**
     * First step of saving. onStart resets the retry count, hides the save bar and swaps to gray
     * rows built from the current setting. Success moves on to the online check; failure adds to
     * failCount and restores the editable rows with the save bar shown.
     */
    private void wakeupDevice() {
        ApiRequest.WakeupDevice wakeupDevice = new ApiRequest.WakeupDevice();
        Api.getInstance().wakeupDevice(wakeupDevice, new ApiNewListener<ApiResponse.WakeupDevice>() {
            @Override
            public void onStart() {
                setWakeupRetries(RemoteSettingActivity.this, 0);
                getSaveLayout(RemoteSettingActivity.this).setVisibility(View.INVISIBLE);
                bindGrayItemsFrom(RemoteSettingActivity.this, getSetting(RemoteSettingActivity.this));
                String waitMsg = getString(R.string.setting_header_wakeup);
                showLoadingMessage(RemoteSettingActivity.this, waitMsg);
            }

            @Override
            public void onSuccess(ApiResponse.WakeupDevice response) {
                if (response != null && response.returnSuccess) {
                    checkDeviceOnlineFrom(RemoteSettingActivity.this);
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                incrementFailCount(RemoteSettingActivity.this);
                refreshNormalLayout(RemoteSettingActivity.this);
                dismissLoading(RemoteSettingActivity.this);
                ToastUtils.showToast(RemoteSettingActivity.this, R.string.wakeup_fail);
                getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public static String getConfigValueFrom(RemoteSettingActivity remoteSettingActivity, String key, int value) {
        return remoteSettingActivity.getConfigValue(key, value);
    }

    private void setListener() {
        titleButton.setOnClickListener(RemoteSettingActivity.this);
        saveButton.setOnClickListener(RemoteSettingActivity.this);
    }

    public static void logSettingFrom(RemoteSettingActivity remoteSettingActivity) {
        remoteSettingActivity.logSetting();
    }

    public static TimaLoadingDialog getLoadingDialog(RemoteSettingActivity remoteSettingActivity) {
        return remoteSettingActivity.loadingDialog;
    }

    public static TimaLoadingDialog setLoadingDialog(RemoteSettingActivity remoteSettingActivity, TimaLoadingDialog loadingDialog) {
        remoteSettingActivity.loadingDialog = loadingDialog;
        return loadingDialog;
    }

    public static int getSettingsCountdown(RemoteSettingActivity remoteSettingActivity) {
        return remoteSettingActivity.settingsCountdown;
    }

    public static int setSettingsCountdown(RemoteSettingActivity remoteSettingActivity, int settingsCountdown) {
        remoteSettingActivity.settingsCountdown = settingsCountdown;
        return settingsCountdown;
    }

    public static int decrementSettingsCountdown(RemoteSettingActivity remoteSettingActivity) {
        return remoteSettingActivity.settingsCountdown--;
    }

    public static void checkDeviceOnlineFrom(RemoteSettingActivity remoteSettingActivity) {
        remoteSettingActivity.checkDeviceOnline();
    }

    public void clickBack(View view) {
        confirmExit();
    }

    /**
     * Back goes through the same unsaved-changes check as the title arrow; super isn't called, so
     * the screen closes only through confirmExit's finish.
     */
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Fires for user taps and for setChecked on a rebind; only the editable boxes' tags update
     * setting, and gray boxes fall through.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The cast relies on every box routed here having been tagged by bindCheckBoxItem.
        final int tagId = (Integer) compoundButton.getTag();
        if (tagId == R.id.icRestore) {
            setFactoryReset(isChecked);
        } else if (tagId == R.id.icFormatTF) {
            setFormatTf(isChecked);
        }
    }

    /**
     * One handler for rows, title and save buttons, and the tagged check boxes: the id chain
     * dispatches rows and buttons, then the tag chain handles the boxes, whose own id matches none
     * of the row ids.
     */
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
            // Reloads the payment status and then the settings from the server.
            checkPayment();
        } else if (id == R.id.btnSave) {
            // After three counted failures this press only shows a prompt and resets the count;
            // the next press wakes the device again. Example: a wakeup call fails (1), retries run
            // out twice (2, 3), then Save shows the prompt.
            if (failCount == 3) {
                failCount = 0;
                hideLoading();
                String msg = getString(R.string.wake_up_failed_prompt_msg);
                showMessageDialog(msg);
                return;
            }
            wakeupDevice();
        }
        // Rows and buttons carry no tag and stop here.
        if(view.getTag() == null) {
            return;
        }
        int tagId = (Integer) view.getTag();
        if(tagId == R.id.icFormatTF) {
            showFormatTfDialog(view);
        } else if (tagId == R.id.icRestore) {
            showFactoryResetDialog(view);
        }
    }

    /**
     * Order matters: views first, then their listeners, then the data load that binds the rows.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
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
     * The modify button validates before storing: an empty entry or one under 8 characters only
     * toasts and leaves the dialog open, so "abc123" (6) is rejected. An accepted password is held
     * in setting.wifiphrase and shows the save bar until it is uploaded.
     */
    public void showPwdInputDialog() {
        DrWifiSettingDialog alertDialog = new DrWifiSettingDialog(this,
                getString(R.string.setting_wifi_phrase),
                null,
                getString(R.string.setting_input_new_pwd),
                null, getString(R.string.dialog_cancel),
                new DrWifiSettingDialog.DialogClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, String str) {
                        dialog.dismiss();
                    }

                }, getString(R.string.dialog_modify), new DrWifiSettingDialog.DialogClickListener() {

            @Override
            public void onClick(DialogInterface dialog, String str) {
                if (TextUtils.isEmpty(str)) {
                    toastOnUI(getString(R.string.setting_wifi_pwd_empty_note));
                }else if (str.length() < 8) {
                    toastOnUI(getString(R.string.setting_input_new_pwd_not_enough));
                } else {
                    setting.wifiphrase = str;
                    getSaveLayout(RemoteSettingActivity.this).setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }
            }

        });
        alertDialog.setEditAcceptedByCharNum();

        alertDialog.show();
    }

    /**
     * Picking any option confirms at once, handing the picked id to onConfirm and dismissing the
     * dialog. checkedId preselects the current value. With no options, as for a key missing from
     * the label map, no dialog appears.
     */
    public void showRadioGroupDialog(
            String title,
            List<String> options,
            int checkedId,
            final RemoteSettingActivity.RadioGroupListener confirmListener) {
        if (options == null || options.size() == 0) {
            return;
        }
        TimaRadioGroupDialog radioGroupDialog = new TimaRadioGroupDialog(this, title, options, checkedId);
        radioGroupDialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(radioGroupDialog, checkedId);
                    radioGroupDialog.dismiss();
                }
            }
        });
        radioGroupDialog.show();
    }

    public void toastOnUI(String msg) {
        ToastUtils.showShortSafe(msg);
    }

    /**
     * Callbacks for showRadioGroupDialog; onConfirm receives the dialog and the picked id.
     */
    public interface RadioGroupListener {
        void onConfirm(DialogInterface dialog, int checkedId);

        void onCancel(DialogInterface dialog);
    }
}
