/*
 * Loads a remote device's settings from a server as JSON, shows them as rows, lets the user edit
 * them locally, and pushes them back after waking the device. Loading runs checkPayment, then
 * fetchMenu, then applySettingJson. That last step fills either the editable rows or, when no
 * valid package is found, a second Gray row set plus a recharge prompt. Saving runs wakeupDevice,
 * then checkOnline every 3 s up to 30 retries, then sendMobileMenu, then repeated syncMenu calls
 * until a menu comes back or a 29-tick countdown runs out. Every dialog edits the one shared
 * Setting object in place, and the save bar's visibility acts as the unsaved-changes flag read on
 * exit.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.remotesetting.Setting;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.remotesetting.SettingConfig;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.Utils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.WakeupKit;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as its own click and checked-change listener. Rows, check boxes, the title button and the
 * save button all route into onClick and onCheckedChanged, which dispatch by view id or, for check
 * boxes, by the tag set in addCheckItem.
 */
public class RemoteSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the editable rows. fillMenu and showMainLayout show it and hide parentViewGray, and
     * fillGrayMenu does the reverse, so only one of the two row sets is visible at a time.
     */
    private LinearLayout parentView;
    /**
     * Holds a second copy of every row, under ids ending in Gray. Neither onClick nor
     * onCheckedChanged matches any of those ids, so taps here change nothing. It is shown when no
     * valid package is found and while a save is in progress.
     */
    private LinearLayout parentViewGray;
    /**
     * Maps each setting key to a table from integer value to display label, built once in
     * bindData. configValue and configOptions read it.
     */
    private SettingConfig settingConfig;
    /**
     * Holds the current settings parsed from the server JSON. Dialogs and check boxes write into
     * it directly, and sendMobileMenu serializes it as the save payload. It stays null until
     * applySettingJson has parsed a non-empty menu.
     */
    private Setting setting;
    /**
     * Assigned in applySettingJson, so logSetting and sendMobileMenu need a parsed menu first. A
     * Gson built with default settings skips null fields when serializing.
     */
    private Gson gson;
    private RelativeLayout settingsHeaderContainer;
    /**
     * Created lazily by showLoading and reused afterwards; its text is overwritten on every
     * countdown tick.
     */
    private TimaLoadingDialog loadingDialog;

    /**
     * Tapping it re-runs checkPayment, which reloads the whole menu from the server.
     */
    private TextView titleButton;
    /**
     * Starts the wake-up and save sequence through onClick.
     */
    private TextView saveButton;
    /**
     * Its visibility is the unsaved-changes flag. Edits and failed saves make it VISIBLE. A loaded
     * or synced menu and the start of a wake-up make it INVISIBLE. confirmExit asks for
     * confirmation before leaving while it is VISIBLE.
     */
    private LinearLayout saveLayout;

    /**
     * Message codes for handler: whatMenu advances the save countdown, whatSettings advances the
     * load countdown, and whatCheck repeats the online check.
     */
    private final int whatMenu = 0;
    private final int whatSettings = 1;
    private final int whatWakeup = 2;
    private final int whatCheck = 3;

    /**
     * Counts online checks retried in the current wake-up. It is reset in wakeupDevice's onStart
     * and capped at 30 by retryWakeup.
     */
    private int wakeupCount = 0;

    /**
     * Comes from the payment check. applySettingJson uses it to choose between the editable rows
     * and the Gray rows with a recharge prompt.
     */
    private boolean hasPackage = false;

    /**
     * Bound to the tapped check box by showFormatTfDialog, and unchecked again after a successful
     * sync.
     */
    private CheckBox formatTfCheck;
    private CheckBox factoryResetCheck;
    /**
     * Counts failed save attempts across taps of the save button. It rises on a failed wake-up
     * request, on exhausting retryWakeup, and on a final failed sync, and it goes back to 0 once
     * the device reports online. The save button tests it for exactly 3.
     */
    private int wakeupFailCount = 0;

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper. Every message and posted runnable here therefore runs on the UI
     * thread. whatCheck repeats the online probe; whatMenu and whatSettings lower their countdowns
     * and re-show the same loading text on each tick.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case whatCheck:
                    checkOnline();
                    break;
                case whatMenu:
                    String content = getString(R.string.setting_change_menu);
                    menuCountdown--;
                    showLoading(content);
                    // poll the synced menu every third tick
                    if (menuCountdown % 3 == 0) {
                        // menuCountdown starts at 29, so polls fire as it reaches 27, 24, 21, 18,
                        // 15, 12, 9, 6, 3 and 0. That is ten polls over about 29 seconds, besides
                        // the one sendMobileMenu starts on success.
                        syncMenu();
                    }
                    break;
                case whatSettings:
                    content = getString(R.string.setting_header_get_settings);
                    // Only the loading text is refreshed here; settingsRunnable itself stops at
                    // zero and hides the dialog.
                    settingsCountdown--;
                    showLoading(content);
                    break;
            }
        }
    };
    /**
     * Asks the server whether the device is online. An online reply ends the wake-up phase and
     * goes straight to sendMobileMenu. An offline reply hands over to retryWakeup, which calls
     * back here after 3 s. A request failure ends the attempt at once, with no retry and without
     * raising wakeupFailCount.
     */
    private void checkOnline() {
        ApiRequest.CheckOnlineStatus checkOnlineStatus = new ApiRequest.CheckOnlineStatus();
        Api.getInstance().checkOnlineStatus(checkOnlineStatus, new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoading();
                ToastUtils.showToast(RemoteSettingActivity.this, R.string.wakeup_fail);
                saveLayout.setVisibility(View.VISIBLE);
                showMainLayout();
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus response) {
                // A null or unsuccessful reply ends the chain here: no retry is scheduled and
                // nothing on screen changes.
                if (response == null || !response.returnSuccess) {
                    return;
                }

                if (response.online) {
                    // Records through WakeupKit that the device was seen online. The failure count
                    // then starts over, since this attempt got through.
                    WakeupKit.setLastOnline(true);
                    hideLoading();
                    sendMobileMenu();
                    wakeupFailCount = 0;
                } else {
                    retryWakeup();
                }
            }
        });
    }

    /**
     * Entry point for loading: a payment check, then fetchMenu. onStart begins a 29-tick,
     * one-second countdown, so the loading dialog disappears after about 30 seconds even if no
     * menu arrives.
     */
    private void checkPayment() {
        Api.getInstance().checkPayment(new ApiRequest.CheckPayment(), new ApiNewListener<ApiResponse.CheckPayment>() {
            @Override
            public void onSuccess(ApiResponse.CheckPayment response) {
                // Stored before fetchMenu runs, so applySettingJson can pick the row set from it.
                hasPackage = response.params.vailPackage;
                fetchMenu();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onStart() {
                String content = getString(R.string.setting_header_get_settings);
                showLoading(content);
                // Each whatSettings tick lowers this by one. settingsRunnable hides the dialog on
                // the first run that finds it at 0, about 30 s after onStart.
                settingsCountdown = 29;
                postWithDelay(settingsRunnable);
            }
        });
    }

    /**
     * Looks up the display label for a stored value. For example, key video_time with value 2
     * gives the label stored under 2 in that key's table. A key with no table throws a
     * NullPointerException, and a value with no entry returns null, which a TextView shows as
     * empty text.
     */
    private String configValue(String key, int value) {
        HashMap<Integer, String> map = settingConfig.configMap.get(key);

        return map.get(value);
    }

    private View findView(int id) {
        return findViewById(id);
    }

    /**
     * Builds the option list for a radio dialog. Copying into a TreeMap orders entries by
     * ascending integer key, so list position n holds the n-th smallest key. The dialogs store the
     * chosen position as the value, so position and value only match when keys run 0, 1, 2 and so
     * on; video_time, whose keys start at 1, shifts by one. Each label is also printed to standard
     * output.
     */
    private List<String> configOptions(String key) {
        List<String> mData = new ArrayList<String>();
        final HashMap<Integer, String> map = settingConfig.configMap.get(key);
        Map<Integer, String> sortMap = new TreeMap<Integer, String>(map);
        for (Iterator<Map.Entry<Integer, String>> iterator = sortMap.entrySet().iterator(); iterator
                .hasNext(); ) {
            Map.Entry<Integer, String> entry = iterator.next();
            mData.add(entry.getValue().toString());
            System.out.println(entry.getValue());
        }

        return mData;
    }

    /**
     * Runs from onClick after the check box has already toggled and onCheckedChanged has written
     * format_tf. Unchecking needs no confirmation. Checking opens a dialog: Cancel unchecks the
     * box again, which puts format_tf back to 0 through onCheckedChanged, and OK keeps it and
     * marks the page unsaved.
     */
    private void showFormatTfDialog(View itemView) {
        // itemView is the check box itself, and View.findViewById returns the view when its own id
        // matches, so this binds that same box.
        formatTfCheck = (CheckBox) itemView.findViewById(R.id.cbxSelect);
        if (setting.format_tf == 0) {
            return;
        }
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(RemoteSettingActivity.this);
        builder.setMsg(R.string.setting_formattf_message)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        formatTfCheck.setChecked(false);
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                formatTfCheck.setChecked(true);
                saveLayout.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Same confirmation flow as showFormatTfDialog, applied to factory_reset and
     * factoryResetCheck.
     */
    private void showFactoryResetDialog(View itemView) {
        factoryResetCheck = (CheckBox) itemView.findViewById(R.id.cbxSelect);
        if (setting.factory_reset == 0) {
            return;
        }
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(RemoteSettingActivity.this);
        builder.setMsg(R.string.setting_factory_reset_message)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unchecking fires onCheckedChanged, which sets factory_reset back to 0.
                        factoryResetCheck.setChecked(false);
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                factoryResetCheck.setChecked(true);
                saveLayout.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Each show*Dialog method follows this pattern. It takes options from configOptions and
     * preselects the current value. On selection it writes the value into setting, refreshes the
     * row's content text, shows the save bar and logs the change. Because the chosen position is
     * stored as the value, option order must match the table keys.
     */
    private void showCarWarningDialog(final View itemView) {
        List<String> radios = configOptions("car_warning");

        showRadioGroupDialog(getString(R.string.setting_car_warning), radios, setting.car_warning, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                // checkedId is treated as the zero-based position in radios; see configOptions.
                setting.car_warning = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                // The label is looked up again from the stored value rather than taken from
                // radios, so the row shows whatever the table holds under that key.
                tv.setText(configValue("car_warning", setting.car_warning));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    private void showWatermarkDialog(final View itemView) {
        List<String> radios = configOptions("time_watermark");

        showRadioGroupDialog(getString(R.string.setting_time_watermark), radios, setting.time_watermark, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.time_watermark = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("time_watermark", setting.time_watermark));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    private void showAbnormalDialog(final View itemView) {
        List<String> radios = configOptions("abnormal_equipment");

        showRadioGroupDialog(getString(R.string.setting_abnormal_equipment), radios, setting.abnormal_equipment, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.abnormal_equipment = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("abnormal_equipment", setting.abnormal_equipment));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    private void showDrivingDialog(final View itemView) {
        List<String> radios = configOptions("driving");

        showRadioGroupDialog(getString(R.string.setting_driving), radios, setting.driving, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.driving = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("driving", setting.driving));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    /**
     * Called from onCheckedChanged; the value is stored, and later sent, as 1 for checked and 0
     * otherwise.
     */
    private void setFormatTf(boolean checked) {
        setting.format_tf = checked ? 1 : 0;
    }

    private void showHdrDialog(final View itemView) {
        List<String> radios = configOptions("HDR");

        showRadioGroupDialog(getString(R.string.setting_HDR), radios, setting.HDR, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.HDR = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("HDR", setting.HDR));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    private void showHotspotDialog(final View itemView) {
        List<String> radios = configOptions("hotspot");

        showRadioGroupDialog(getString(R.string.setting_hotspot), radios, setting.hotspot, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.hotspot = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("hotspot", setting.hotspot));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    private void showOffVoltageDialog(final View itemView) {
        List<String> radios = configOptions("off_voltage");

        showRadioGroupDialog(getString(R.string.setting_off_voltage), radios, setting.off_voltage, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.off_voltage = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("off_voltage", setting.off_voltage));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads its options from the vibration_sensor table but stores the choice in park_sensor.
     */
    private void showParkSensorDialog(final View itemView) {
        List<String> radios = configOptions("vibration_sensor");

        showRadioGroupDialog(getString(R.string.setting_park_vibration_sensor), radios, setting.park_sensor, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.park_sensor = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("vibration_sensor", setting.park_sensor));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    private void showParkingModeDialog(final View itemView) {
        List<String> radios = configOptions("parking_mode");

        showRadioGroupDialog(getString(R.string.setting_parking_mode_monitor), radios, setting.parking_mode, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.parking_mode = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("parking_mode", setting.parking_mode));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    private void showPhotoResolutionDialog(final View itemView) {
        List<String> radios = configOptions("photo_resolution");

        showRadioGroupDialog(getString(R.string.setting_photo_resolution), radios, setting.photo_resolution, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.photo_resolution = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("photo_resolution", setting.photo_resolution));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    private void showRecordSoundDialog(final View itemView) {
        List<String> radios = configOptions("record_sound");

        showRadioGroupDialog(getString(R.string.setting_record_sound), radios, setting.record_sound, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.record_sound = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("record_sound", setting.record_sound));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    /**
     * video_time is 1-based while list positions start at 0. The preselected index is therefore
     * the value minus one, clamped at 0, and the choice is stored as the position plus one.
     * Example: a stored 3 preselects position 2; picking position 0 stores 1, which configValue
     * then looks up as key 1.
     */
    private void showVideoTimeDialog(final View itemView) {
        int index = setting.video_time > 0 ? setting.video_time - 1 : 0;
        List<String> radios = configOptions("video_time");

        showRadioGroupDialog(getString(R.string.setting_video_time), radios, index, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.video_time = checkedId + 1;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("video_time", setting.video_time));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    /**
     * Called from onCheckedChanged; factory_reset becomes 1 when checked and 0 otherwise.
     */
    private void setFactoryReset(boolean checked) {
        setting.factory_reset = checked ? 1 : 0;
    }

    private void showSwitchMachineDialog(final View itemView) {
        List<String> radios = configOptions("switch_machine");

        showRadioGroupDialog(getString(R.string.setting_switch_machine), radios, setting.switch_machine, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.switch_machine = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("switch_machine", setting.switch_machine));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    private void showUpgradeDialog(final View itemView) {
        List<String> radios = configOptions("upgrade");

        showRadioGroupDialog(getString(R.string.setting_upgrade), radios, setting.upgrade, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.upgrade = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("upgrade", setting.upgrade));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the label tables before the first request, so configValue has data by the time the
     * menu arrives and the rows are filled.
     */
    private void bindData() {
        settingConfig = new SettingConfig();
        settingConfig.loadMapping();

        this.checkPayment();
    }

    private void showVibrationDialog(final View itemView) {
        List<String> radios = configOptions("vibration_sensor");

        showRadioGroupDialog(getString(R.string.setting_vibration_sensor), radios, setting.vibration_sensor, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.vibration_sensor = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("vibration_sensor", setting.vibration_sensor));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    private void showVideoResolutionDialog(final View itemView) {
        List<String> radios = configOptions("video_resolution");

        showRadioGroupDialog(getString(R.string.setting_video_resolution), radios, setting.video_resolution, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.video_resolution = checkedId;
                TextView tv = (TextView) itemView.findViewById(R.id.tvSettingContent);
                tv.setText(configValue("video_resolution", setting.video_resolution));
                saveLayout.setVisibility(View.VISIBLE);
                logSetting();
                dialog.dismiss();
            }
        });
    }

    /**
     * The Wi-Fi row opens the phrase dialog; nothing is sent until the save button runs.
     */
    private void openWifiPhrase() {
        showPwdInputDialog();
    }

    /**
     * Collects a new Wi-Fi phrase. An empty entry or one shorter than 8 characters shows a toast
     * and leaves the dialog open. Any other entry is stored in setting.wifiphrase for the next
     * save and marks the page unsaved.
     */
    public void showPwdInputDialog() {
        DrWifiSettingDialog wifiDialog = new DrWifiSettingDialog(this,
                getString(R.string.setting_wifi_phrase), null,
                getString(R.string.setting_input_new_pwd), null,
                getString(R.string.dialog_cancel), new DrWifiSettingDialog.DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String inputMsg) {
                        dialog.dismiss();
                    }
                }, getString(R.string.dialog_modify), new DrWifiSettingDialog.DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String inputMsg) {
                        if (TextUtils.isEmpty(inputMsg)) {
                            // 密码不能为空
                            toastOnUI(getString(R.string.setting_wifi_pwd_empty_note));
                        } else if (inputMsg.length() < 8) {
                            toastOnUI(getString(R.string.setting_input_new_pwd_not_enough));
                        } else {
                            // Kept only in memory. applySettingJson clears this field after every
                            // load, so a phrase goes out only if it was typed since the last load.
                            setting.wifiphrase = inputMsg;
                            saveLayout.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }
                    }
                });
        wifiDialog.setEditAcceptedByCharNum();
        wifiDialog.show();
    }

    public void toastOnUI(String msg) {
        ToastUtils.showShortSafe(msg);
    }

    /**
     * Switches back to the editable rows without refilling them. Failure paths use it to leave the
     * Gray view that wakeupDevice put up.
     */
    private void showMainLayout() {
        parentViewGray.setVisibility(View.GONE);
        parentView.setVisibility(View.VISIBLE);
    }

    /**
     * Wires a check-box row. Every row's box shares the id cbxSelect, so layoutId goes into the
     * tag, and onClick and onCheckedChanged route on that tag. On the first fill, setChecked runs
     * before the listeners are attached, so loading a value does not call back into setFormatTf or
     * setFactoryReset.
     */
    private void addCheckItem(int layoutId, String label, boolean checked) {
        View pv = findView(layoutId);
        TextView tvLabel = (TextView) pv.findViewById(R.id.tvSettingleft);
        CheckBox cb = (CheckBox) pv.findViewById(R.id.cbxSelect);

        tvLabel.setText(label);
        cb.setChecked(checked);
        cb.setTag(layoutId);
        cb.setOnClickListener(this);
        cb.setOnCheckedChangeListener(this);
    }

    /**
     * Fills a label-and-value row. An enabled row sends taps to onClick under layoutId. A disabled
     * row gets no listener here and only has its arrow icon hidden.
     */
    private void addValueItem(int layoutId, String label, String value, boolean enable) {
        View pv = findView(layoutId);
        TextView tvLabel = (TextView) pv.findViewById(R.id.tvSettingleft);
        TextView tvValue = (TextView) pv.findViewById(R.id.tvSettingContent);
        ImageView ivEnter = (ImageView) pv.findViewById(R.id.ivEnter);

        tvLabel.setText(label);
        tvValue.setText(value);

        if (enable) {
            pv.setOnClickListener(this);
        } else {
            ivEnter.setVisibility(View.GONE);
        }
    }

    /**
     * Posted to the UI thread because network callbacks call it. The dismiss is skipped when the
     * dialog was never created, is not showing, or the activity is finishing.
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
     * Fills the editable row set from the given setting and shows it. Values pass through
     * configValue, with two exceptions: the version row shows setting.version as it is and takes
     * no taps, and the Wi-Fi phrase row always shows an empty value.
     */
    private void fillMenu(Setting setting) {
        parentViewGray.setVisibility(View.GONE);
        parentView.setVisibility(View.VISIBLE);

        // Wifi Phrase
        addValueItem(R.id.icWifiPhrase, getString(R.string.setting_wifi_phrase), "", true);
        // Image Resolution
        addValueItem(R.id.icPhotoResolution, getString(R.string.setting_photo_resolution),
                configValue("photo_resolution", setting.photo_resolution), true);
        // Video Resolution
        addValueItem(R.id.icVideoResolution, getString(R.string.setting_video_resolution),
                configValue("video_resolution", setting.video_resolution), true);
        // Video Time
        addValueItem(R.id.icRecordTime, getString(R.string.setting_video_time),
                configValue("video_time", setting.video_time), true);
        // Vibration Sensor Intensity
        addValueItem(R.id.icVibrat, getString(R.string.setting_vibration_sensor),
                configValue("vibration_sensor", setting.vibration_sensor), true);
        // park Sensor
        addValueItem(R.id.icParkVibrat, getString(R.string.setting_park_vibration_sensor),
                configValue("park_sensor", setting.park_sensor), true);
        // park mode Sensor
        addValueItem(R.id.icParkingMode, getString(R.string.setting_parking_mode_monitor),
                configValue("parking_mode", setting.parking_mode), true);

        // Shut Down Voltage
        addValueItem(R.id.icShutdownVoltage, getString(R.string.setting_off_voltage),
                configValue("off_voltage", setting.off_voltage), true);

        // Device Version
        addValueItem(R.id.icDeviceVersion, getString(R.string.setting_version_dcdz_4g), setting.version,
                false);

        // Hot Spot
        addValueItem(R.id.icHotSpot, getString(R.string.setting_hotspot), configValue("hotspot",setting.hotspot),
                true);

        // HDR
        addValueItem(R.id.icHDR, getString(R.string.setting_HDR), configValue("HDR",setting.HDR),
                true);

        // 视频时间水印
        addValueItem(R.id.icDateMark, getString(R.string.setting_time_watermark),
                configValue("time_watermark",setting.time_watermark), true);

        // Record Sound
        addValueItem(R.id.icRecordSound, getString(R.string.setting_record_sound),
                configValue("record_sound", setting.record_sound), true);

        // 开关机声
        addValueItem(R.id.icSwitchDevice, getString(R.string.setting_switch_machine),
                configValue("switch_machine", setting.switch_machine), true);

        // 碰撞警告
        addValueItem(R.id.icCollisionWarning, getString(R.string.setting_car_warning),
                configValue("car_warning", setting.car_warning), true);

        // 驾驶疲劳
        addValueItem(R.id.icDriving, getString(R.string.setting_driving),
                configValue("driving", setting.driving), true);

        // 设备异常
        addValueItem(R.id.icDeviceAbnormal, getString(R.string.setting_abnormal_equipment),
                configValue("abnormal_equipment", setting.abnormal_equipment), true);

        // Check Upgrade
        addValueItem(R.id.icCheckUpgade, getString(R.string.setting_upgrade),
                configValue("upgrade", setting.upgrade), true);

        // format tf
        addCheckItem(R.id.icFormatTF, getString(R.string.setting_format_tf), setting.format_tf != 0);

        // factory reset
        addCheckItem(R.id.icRestore, getString(R.string.setting_factory_reset), setting.factory_reset != 0);
    }

    /**
     * Must run before setListener and any fill method, since those use the views looked up here.
     */
    private void initView() {
        setContentView(R.layout.activity_remote_setting_bszy_dcdz_4g);

        saveLayout = (LinearLayout) findViewById(R.id.linlaySave);
        settingsHeaderContainer = (RelativeLayout) findViewById(R.id.settings_header_container);
        titleButton = (TextView) findViewById(R.id.base_title_button);
        saveButton = (TextView) findViewById(R.id.btnSave);
        parentView = (LinearLayout) findViewById(R.id.llParentView);
        parentViewGray = (LinearLayout) findViewById(R.id.llParentViewGray);
    }

    /**
     * Requests the stored menu JSON only while a network is connected. Without a network it only
     * shows a toast, and the loading dialog from checkPayment stays until its countdown ends.
     */
    private void fetchMenu() {
        if (TimaUtils.isConnected()) {
            ApiRequest.RefreshMenu refreshMenu = new ApiRequest.RefreshMenu();
            Api.getInstance().refreshMenu(refreshMenu, new ApiNewListener<ApiResponse.RefreshMenu>() {
                @Override
                public void onCancel() {
                    hideLoading();
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse errorMsg) {
                    hideLoading();
                    ApiErrorKit.handleError(errorMsg, null);
                    handler.removeCallbacks(settingsRunnable);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(ApiResponse.RefreshMenu response) {
                    hideLoading();
                    String menu = response.data;
                    // Parsing replaces setting and picks the row set. The countdown is then
                    // stopped and the unsaved flag cleared, because the screen now matches the
                    // server.
                    applySettingJson(menu);
                    handler.removeCallbacks(settingsRunnable);
                    saveLayout.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            ToastUtils.showToast(this, getString(R.string.setting_no_network));
        }
    }

    /**
     * Asks for confirmation before closing only while the save bar is visible, meaning there are
     * local edits or a failed save. Otherwise it finishes at once.
     */
    private void confirmExit() {
        if (saveLayout.getVisibility() == View.VISIBLE) {
            TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(RemoteSettingActivity.this);
            builder.setMsg(R.string.setting_change_message)
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.create().show();
        } else {
            finish();
        }
    }

    /**
     * Public and taking a View so it can serve as a click handler; it follows the same exit path
     * as onBackPressed.
     */
    public void clickBack(View v) {
        confirmExit();
    }

    /**
     * Parses the menu JSON into a new Setting and shows it. A null or blank string shows a notice
     * and leaves setting and gson unchanged. Without a package the Gray rows and a recharge prompt
     * appear; otherwise the editable rows appear.
     */
    private void applySettingJson(String json) {
        if (json == null || TextUtils.isEmpty(json.trim())) {
            showEmptyDataDialog();
            return;
        }
        // gson is first assigned here, so logSetting and sendMobileMenu need a parsed menu before
        // they run.
        gson = new GsonBuilder().create();

        Type settingType = new TypeToken<Setting>() {
        }.getType();
        setting = gson.fromJson(json, settingType);
        // Dropping the parsed phrase means a later save carries a phrase only if one was typed
        // afterwards, since Gson omits null fields.
        setting.wifiphrase = null;

        if (!hasPackage) {
            fillGrayMenu(setting);
            showRechargeDialog();
        } else {
            fillMenu(setting);
        }
    }

    /**
     * While fewer than 30 retries have run, schedules another checkOnline in 3 s, giving the
     * device about 90 seconds plus request time to come online. On the 31st offline reply (the
     * first check plus 30 retries) it gives up. wakeupFailCount then rises, and the editable rows
     * and save bar come back.
     */
    private void retryWakeup() {
        if (wakeupCount < 30) {
            wakeupCount++;
            Message message = new Message();
            message.what = whatCheck;
            handler.sendMessageDelayed(message, 3000);
        } else {
            wakeupFailCount++;
            hideLoading();
            ToastUtils.showToast(this, R.string.wakeup_fail);
            saveLayout.setVisibility(View.VISIBLE);
            showMainLayout();
        }
    }

    /**
     * Sends the whole setting as JSON. onStart begins the 29-tick save countdown that drives
     * menuRunnable. On success it starts polling with syncMenu and does not use the reply body. A
     * failed request stops the countdown, shows the editable rows and leaves the save bar visible
     * for another try.
     */
    private void sendMobileMenu() {
        if (TimaUtils.isConnected()) {
            ApiRequest.SetMobileMenu setMobileMenu = new ApiRequest.SetMobileMenu();
            // Default Gson output omits null fields, so wifiphrase is included only when a new
            // phrase was typed.
            setMobileMenu.menus = gson.toJson(setting);
            Api.getInstance().setMobileMenu(setMobileMenu, new ApiNewListener<ApiResponse.SetMobileMenu>() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onStart() {
                    String content = getString(R.string.setting_change_menu);
                    showLoading(content);
                    menuCountdown = 29;
                    postWithDelay(menuRunnable);
                }

                @Override
                public void onSuccess(ApiResponse.SetMobileMenu response) {
                    syncMenu();
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse errorMsg) {
                    handler.removeCallbacks(menuRunnable);
                    hideLoading();
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    saveLayout.setVisibility(View.VISIBLE);
                    showMainLayout();
                    ApiErrorKit.handleError(errorMsg, null);
                }
            });
        } else {
            ToastUtils.showToast(this, getString(R.string.setting_no_network));
        }
    }

    /**
     * Ticks left in the save phase. It is set to 29 in sendMobileMenu, lowered once per second by
     * the whatMenu handler case, and read by the failure branch of syncMenu.
     */
    int menuCountdown = 29;

    /**
     * Ticks once per second. Each tick sends whatMenu, whose handler case lowers the countdown and
     * polls every third tick. Once the countdown is 0, the next run reports failure, which comes
     * about 30 seconds after sendMobileMenu started it.
     */
    public Runnable menuRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // Reached one run after the tick that brought the countdown to 0, which also made
                // the last syncMenu call.
                if (menuCountdown <= 0) {
                    handler.removeCallbacks(menuRunnable);
                    hideLoading();
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    saveLayout.setVisibility(View.VISIBLE);
                    showMainLayout();
                } else {
                    Message message = new Message();
                    message.what = whatMenu;
                    handler.sendMessage(message);
                    handler.postDelayed(this, testCallingMoniterInterval);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Ticks left before the loading dialog for the initial load gives up; set to 29 in
     * checkPayment's onStart.
     */
    int settingsCountdown = 29;

    /**
     * Same one-second loop as menuRunnable, used for the load phase. On timeout it only hides the
     * loading dialog; fetchMenu's result stops it sooner.
     */
    public Runnable settingsRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (settingsCountdown <= 0) {
                    handler.removeCallbacks(settingsRunnable);
                    hideLoading();

                } else {
                    Message message = new Message();
                    message.what = whatSettings;
                    handler.sendMessage(message);
                    handler.postDelayed(this, testCallingMoniterInterval);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    int wakeupCountdown = 39;

    public Runnable wakeupRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (wakeupCountdown <= 0) {
                    handler.removeCallbacks(wakeupRunnable);
                    hideLoading();
                } else {
                    Message message = new Message();
                    message.what = whatWakeup;
                    handler.sendMessage(message);
                    handler.postDelayed(this, testCallingMoniterInterval);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Every countdown started here runs its first tick one interval after the call, which is 1 s.
     */
    private void postWithDelay(Runnable runnable) {
        handler.postDelayed(runnable, testCallingMoniterInterval);
    }

    /**
     * Only check boxes built by addCheckItem register this listener, and each gets its tag before
     * that, so the cast finds the row's layout id. Gray rows carry Gray ids, which neither branch
     * matches.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int tag = (int) buttonView.getTag();
        if (tag == R.id.icRestore) {
            setFactoryReset(isChecked);
        } else if (tag == R.id.icFormatTF) {
            setFormatTf(isChecked);
        }
    }

    /**
     * Mirror of fillMenu for the Gray row set. Its rows get click listeners too, but onClick
     * matches none of their ids.
     */
    private void fillGrayMenu(Setting setting) {
        parentViewGray.setVisibility(View.VISIBLE);
        parentView.setVisibility(View.GONE);

        // Wifi Phrase
        addValueItem(R.id.icWifiPhraseGray, getString(R.string.setting_wifi_phrase), "", true);
        // Image Resolution
        addValueItem(R.id.icPhotoResolutionGray, getString(R.string.setting_photo_resolution),
                configValue("photo_resolution", setting.photo_resolution), true);
        // Video Resolution
        addValueItem(R.id.icVideoResolutionGray, getString(R.string.setting_video_resolution),
                configValue("video_resolution", setting.video_resolution), true);
        // Video Time
        addValueItem(R.id.icRecordTimeGray, getString(R.string.setting_video_time),
                configValue("video_time", setting.video_time), true);
        // Vibration Sensor Intensity
        addValueItem(R.id.icVibratGray, getString(R.string.setting_vibration_sensor),
                configValue("vibration_sensor", setting.vibration_sensor), true);
        // park Sensor
        addValueItem(R.id.icParkVibratGray, getString(R.string.setting_park_vibration_sensor),
                configValue("park_sensor", setting.park_sensor), true);
        // park mode Sensor
        addValueItem(R.id.icParkingModeGray, getString(R.string.setting_parking_mode_monitor),
                configValue("parking_mode", setting.parking_mode), true);

        // Shut Down Voltage
        addValueItem(R.id.icShutdownVoltageGray, getString(R.string.setting_off_voltage),
                configValue("off_voltage", setting.off_voltage), true);

        // Device Version
        addValueItem(R.id.icDeviceVersionGray, getString(R.string.setting_version_dcdz_4g), setting.version,
                false);

        // Hot Spot
        addValueItem(R.id.icHotSpotGray, getString(R.string.setting_hotspot), configValue("hotspot", setting.hotspot),
                true);

        // HDR
        addValueItem(R.id.icHDRGray, getString(R.string.setting_HDR), configValue("HDR", setting.HDR),
                true);

        // 视频时间水印
        addValueItem(R.id.icDateMarkGray, getString(R.string.setting_time_watermark),
                configValue("time_watermark", setting.time_watermark), true);

        // Record Sound
        addValueItem(R.id.icRecordSoundGray, getString(R.string.setting_record_sound),
                configValue("record_sound", setting.record_sound), true);

        // 开关机声
        addValueItem(R.id.icSwitchDeviceGray, getString(R.string.setting_switch_machine),
                configValue("switch_machine", setting.switch_machine), true);

        // 碰撞警告
        addValueItem(R.id.icCollisionWarningGray, getString(R.string.setting_car_warning),
                configValue("car_warning", setting.car_warning), true);

        // 驾驶疲劳
        addValueItem(R.id.icDrivingGray, getString(R.string.setting_driving),
                configValue("driving", setting.driving), true);

        // 设备异常
        addValueItem(R.id.icDeviceAbnormalGray, getString(R.string.setting_abnormal_equipment),
                configValue("abnormal_equipment", setting.abnormal_equipment), true);

        // Check Upgrade
        addValueItem(R.id.icCheckUpgadeGray, getString(R.string.setting_upgrade),
                configValue("upgrade", setting.upgrade), true);

        // format tf
        addCheckItem(R.id.icFormatTFGray, getString(R.string.setting_format_tf), setting.format_tf != 0);

        // factory reset
        addCheckItem(R.id.icRestoreGray, getString(R.string.setting_factory_reset), setting.factory_reset != 0);
    }

    /**
     * Dispatches taps: row containers go by view id, the title button reloads, the save button
     * starts the wake-up sequence, and check boxes go by their tag, which only check boxes have.
     */
    @Override
    public void onClick(View v) {
        // A double tap inside the quick-click window is dropped here. This keeps a second tap from
        // opening a second dialog or starting a second wake-up round. Tagged check boxes have
        // already toggled, so their clicks always go through.
        if (Utils.isQuickClick() && v.getTag() == null) {
            return;
        }
        // Kept outside the chain below; a Wi-Fi row tap matches nothing there and stops at the tag
        // check.
        if (R.id.icWifiPhrase == v.getId()) {
            openWifiPhrase();
        }

        if (R.id.icPhotoResolution == v.getId()) {
            showPhotoResolutionDialog(v);
        } else if (R.id.icVideoResolution == v.getId()) {
            showVideoResolutionDialog(v);
        } else if (R.id.icRecordTime == v.getId()) {
            showVideoTimeDialog(v);
        } else if (R.id.icVibrat == v.getId()) {
            showVibrationDialog(v);
        } else if (R.id.icParkVibrat == v.getId()) {
            showParkSensorDialog(v);
        } else if (R.id.icParkingMode == v.getId()) {
            showParkingModeDialog(v);
        } else if (R.id.icShutdownVoltage == v.getId()) {
            showOffVoltageDialog(v);
        } else if (R.id.icCheckUpgade == v.getId()) {
            showUpgradeDialog(v);
        } else if (R.id.icHDR == v.getId()) {
            showHdrDialog(v);
        } else if (R.id.icHotSpot == v.getId()) {
            showHotspotDialog(v);
        } else if (R.id.icDateMark == v.getId()) {
            showWatermarkDialog(v);
        } else if (R.id.icRecordSound == v.getId()) {
            showRecordSoundDialog(v);
        } else if (R.id.icSwitchDevice == v.getId()) {
            showSwitchMachineDialog(v);
        } else if (R.id.icCollisionWarning == v.getId()) {
            showCarWarningDialog(v);
        } else if (R.id.icDriving == v.getId()) {
            showDrivingDialog(v);
        } else if (R.id.icDeviceAbnormal == v.getId()) {
            showAbnormalDialog(v);
        } else if (R.id.base_title_button == v.getId()) {
            // Reloads payment status and the menu; unsaved local edits are replaced by the
            // server's values once it arrives.
            this.checkPayment();
        } else if (R.id.btnSave == v.getId()) {
            // check wakeup failed number count
            if (wakeupFailCount == 3) {
                // After three failed attempts, the next tap only explains the failure and resets
                // the count. The tap after that tries a wake-up again.
                wakeupFailCount = 0;
                hideLoading();
                showMessageDialog(getString(R.string.wake_up_failed_prompt_msg));
                return;
            }
            // The save runs as a chain: wakeupDevice, then checkOnline and retryWakeup, then
            // sendMobileMenu, then syncMenu.
            wakeupDevice();
        }
        // Rows and buttons carry no tag and stop here; a check box's tag is its row's layout id.
        if (v.getTag() == null) {
            return;
        }
        int key = (int) v.getTag();
        if (key == R.id.icFormatTF) {
            showFormatTfDialog(v);
        } else if (key == R.id.icRestore) {
            showFactoryResetDialog(v);
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Callback used by showRadioGroupDialog; onConfirm receives the radio group's checkedId.
     */
    public interface RadioGroupListener {
        void onConfirm(DialogInterface dialog, int checkedId);

        void onCancel(DialogInterface dialog);
    }

    /**
     * Selecting an option confirms at once, with no separate OK step: the listener's onConfirm
     * runs and the dialog is dismissed. With a null listener a selection does nothing and the
     * dialog stays open. onCancel is never called from this method.
     */
    public void showRadioGroupDialog(String title, List<String> radios, int defaultSelectIndex,
                                     final RadioGroupListener listener) {
        final TimaRadioGroupDialog dialog = new TimaRadioGroupDialog(this, title, radios, defaultSelectIndex);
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
     * Order matters: views are looked up, button listeners attached, and only then does the first
     * network request start.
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
     * Only the two buttons are wired here; row listeners are attached later by addValueItem and
     * addCheckItem.
     */
    private void setListener() {
        titleButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }




    private void logSetting() {
        // keep the wifi password out of the log
        String phrase = setting.wifiphrase;
        setting.wifiphrase = null;
        // Logs the whole setting as JSON at error level under the tag xxx. The phrase is put back
        // right after, so the next save still carries it.
        LogUtils.e("xxx", gson.toJson(setting));
        setting.wifiphrase = phrase;
    }

    /**
     * 设备轮询时间
     */
    private static final int testCallingMoniterInterval = 1000;


    /**
     * Shown when no valid package is found. setCancelable(false) keeps back presses and outside
     * taps from closing it. Exit closes the screen; Recharge opens payment through PaymentKit and
     * leaves the Gray rows in place.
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
     * Fetches the menu the server holds after a save. A success ends the save: the returned JSON
     * replaces setting, polling stops, the unsaved flag clears, and both action check boxes are
     * unchecked. Failures are ignored while ticks remain, since another poll follows three ticks
     * later. Only a failure once menuCountdown has reached 0 ends the save as failed.
     */
    private void syncMenu() {
        ApiRequest.SyncMenu syncMenu = new ApiRequest.SyncMenu();
        Api.getInstance().syncMenu(syncMenu, new ApiNewListener<ApiResponse.SyncMenu>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiResponse.SyncMenu response) {
                hideLoading();
                String menu = response.data;
                applySettingJson(menu);
                handler.removeCallbacks(menuRunnable);
                ToastUtils.showToast(RemoteSettingActivity.this, RemoteSettingActivity.this
                        .getString(R.string.setting_success));
                saveLayout.setVisibility(View.INVISIBLE);
                // Null until the user has tapped that check box; unchecking also writes 0 into the
                // freshly parsed setting through onCheckedChanged.
                if (formatTfCheck != null) {
                    formatTfCheck.setChecked(false);
                }
                if (factoryResetCheck != null) {
                    factoryResetCheck.setChecked(false);
                }

                // Runs after applySettingJson, so the editable rows end up visible even when that
                // call filled the Gray rows.
                showMainLayout();

            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                // Earlier failures fall through silently and polling continues with the next
                // whatMenu poll.
                if (menuCountdown <= 0) {
                    wakeupFailCount++;
                    hideLoading();
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    saveLayout.setVisibility(View.VISIBLE);
                    showMainLayout();
                    handler.removeCallbacks(menuRunnable);
                    ApiErrorKit.handleError(errorMsg, null);
                }
            }
        });
    }

    /**
     * First step of saving. onStart resets the retry count, hides the save bar, shows the Gray
     * rows (which take no taps during the save) and shows the wake-up loading text. A successful
     * reply hands over to checkOnline. A failed request counts toward wakeupFailCount and restores
     * the editable rows and the save bar.
     */
    private void wakeupDevice() {
        Api.getInstance().wakeupDevice(new ApiRequest.WakeupDevice(), new ApiNewListener<ApiResponse.WakeupDevice>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onStart() {
                wakeupCount = 0;
                saveLayout.setVisibility(View.INVISIBLE);

                // Shows the values currently held in setting, including unsaved edits, in the Gray
                // rows.
                fillGrayMenu(setting);
                showLoading(getString(R.string.setting_header_wakeup));
            }

            @Override
            public void onSuccess(ApiResponse.WakeupDevice response) {
                if (response != null && response.returnSuccess) {
                    checkOnline();
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                wakeupFailCount++;
                showMainLayout();
                hideLoading();
                ToastUtils.showToast(RemoteSettingActivity.this, R.string.wakeup_fail);
                saveLayout.setVisibility(View.VISIBLE);
                ApiErrorKit.handleError(errorMsg, null);
            }
        });
    }

    /**
     * Shown by applySettingJson when the menu string is null or blank; setting keeps its previous
     * value, which is null before the first load.
     */
    private void showEmptyDataDialog() {
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(this);
        builder.setMsg(R.string.setting_emptydata_message).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Plain notice with a single acknowledge button; the save button uses it for the repeated
     * wake-up failure prompt.
     */
    private void showMessageDialog(String message) {
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(this);
        builder.setMsg(message).setPositiveButton(R.string.button_i_see, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Callable from any thread because the work is posted to the UI thread. The dialog is built
     * once and reused, and the message is replaced on each call. show is skipped when the dialog
     * is already showing or the activity is finishing, so repeated ticks just update the text.
     */
    private void showLoading(final String message) {
        runOnUiThread(new Runnable() {
            @Override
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
}
