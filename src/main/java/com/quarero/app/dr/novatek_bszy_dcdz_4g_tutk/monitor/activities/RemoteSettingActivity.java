/*
 * Loads a remote device's settings menu from the server and lets the user edit and save it. At
 * start the config mapping is loaded, then a payment check decides whether the menu is shown as a
 * read-only gray page with a recharge prompt or as the editable page. Row taps open option
 * dialogs, a Wi-Fi password dialog or check-box confirmations, and each of these writes straight
 * into the shared setting object and makes the save bar visible. Saving runs as a chain of
 * requests: wake the device, poll its online state, upload the menu as JSON, then poll for the
 * applied menu. One main-thread Handler and three countdown runnables pace these polls and hide
 * the loading dialog when a window runs out.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.remotesetting.Setting;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.remotesetting.SettingConfig;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.Utils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.WakeupKit;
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

public class RemoteSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Codes for the messages handled below. MSG_SET_MENU and MSG_GET_SETTINGS are sent once per
     * tick by setMenuTask and getSettingsTask. MSG_RETRY_WAKEUP is sent with a 3 s delay by
     * retryWakeup.
     */
    private final int MSG_SET_MENU = 0;
    private final int MSG_GET_SETTINGS = 1;
    private final int MSG_WAKEUP = 2;
    private final int MSG_RETRY_WAKEUP = 3;

    private RelativeLayout headerContainer;
    private TextView titleButton;
    private TextView saveButton;
    private LinearLayout parentView;
    private LinearLayout parentViewGray;
    /**
     * Menu parsed from the server's JSON in applyJson and edited in place by every dialog and
     * check box. It stays null until a non-blank menu has been applied, and saveMobileMenu
     * serializes this same object.
     */
    private Setting setting;

    /**
     * Assigned only when the matching confirmation dialog is first shown, so they can still be
     * null when syncMenu tries to uncheck them after a save.
     */
    private CheckBox formatTfCheckBox;
    private CheckBox factoryResetCheckBox;

    /**
     * Created lazily by showLoadingMsg and then reused, so each poll tick only changes its text.
     */
    private TimaLoadingDialog loadingDialog;

    /**
     * The visibility of this bar doubles as the unsaved-changes flag. Edits make it VISIBLE, a
     * fresh menu or a successful sync hides it, and onExitRequested reads it to decide whether to
     * ask before leaving.
     */
    private LinearLayout saveLayout;

    /**
     * Created only in applyJson, so logSettingJson and saveMobileMenu both depend on a menu having
     * been applied first.
     */
    private Gson gson;

    /**
     * Number of checkOnline retries in the current save. wakeupDevice resets it and retryWakeup
     * caps it at 30.
     */
    private int retryCount = 0;
    /**
     * Set from the payment check result. applyJson reads it to choose the gray page or the
     * editable page.
     */
    private boolean isEditable = false;
    /**
     * 唤醒或设置失败次数，达到3次时保存前先提示
     * **/
    private int failCount = 0;
    /**
     * Built in bindData. configMap maps a setting key to a map from stored integer value to
     * display label, and both getOptionList and getConfigValue read it.
     */
    private SettingConfig settingConfig;

    /**
     * Created with the no-argument constructor during construction of the activity, so it runs on
     * the main looper. The poll runnables are posted to it, and it also receives their tick
     * messages.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msgString;
            switch (msg.what) {
                case MSG_GET_SETTINGS:
                    msgString = getString(R.string.setting_header_get_settings);
                    // Each tick counts down one second of the roughly 29 s load window.
                    // getSettingsTask checks this value before sending the next tick.
                    getSettingsCountdown--;

                    // Called on every tick, so a dialog dismissed in between is shown again while
                    // the window is still running.
                    showLoadingMsg(msgString);
                    break;
                case MSG_SET_MENU:
                    msgString = getString(R.string.setting_change_menu);
                    // Ticks down the save window started in saveMobileMenu. setMenuTask stops once
                    // this reaches 0.
                    setMenuCountdown--;
                    showLoadingMsg(msgString);

                    // This polls the device on every third tick, not every second. Starting from
                    // 29, the count reaches 27, 24, … 3 and then 0. That gives about ten syncMenu
                    // calls in the window of about 29 s, and the last one runs when the count
                    // reaches 0.
                    if (setMenuCountdown % 3 == 0) {
                        syncMenu();
                    }

                    break;
                case MSG_RETRY_WAKEUP:
                    // A retry asks for the online status again instead of sending another wakeup
                    // request.
                    checkOnline();
                    break;

            }
        }
    };

    /**
     * A visible save bar means there are unsaved edits, so leaving needs a confirmation. Cancel
     * keeps the page open with the edits still in setting.
     */
    private void onExitRequested() {
        if (saveLayout.getVisibility() == View.VISIBLE) {
            new TimaMsgDialog.Builder(this)
                    .setMsg(R.string.setting_change_message)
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
                    })
                    .create()
                    .show();
        } else {
            finish();
        }
    }

    /**
     * 配置中的值映射
     *
     * @param layoutId
     * @param desc
     * @param curValue
     * @param isEnter  是否有进入跳转文字
     */
    private void bindTextRow(int layoutId, String desc, String curValue, boolean isEnter) {
        // Fills one label/value row. With isEnter set, the row sends its clicks to onClick, which
        // routes them by view id. Otherwise the arrow is hidden and no listener is added here, as
        // for the version row.
        View v = findLayout(layoutId);
        TextView tvLabel = (TextView) v.findViewById(R.id.tvSettingleft);
        TextView tvValue = (TextView) v.findViewById(R.id.tvSettingContent);
        ImageView imageView = (ImageView) v.findViewById(R.id.ivEnter);
        tvLabel.setText(desc);
        tvValue.setText(curValue);
        if (isEnter) {
            v.setOnClickListener(this);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private View findLayout(int layoutId) {
        return findViewById(layoutId);
    }

    /**
     * 右边文字显示 勾选框
     *
     * @param layoutId
     * @param desc
     * @param ischecked
     */
    private void bindCheckBoxRow(int layoutId, String desc, boolean ischecked) {
        // The row's layout id is stored as the check box tag, so onCheckedChanged and onClick can
        // tell the format and reset rows apart. The change listener updates setting, and the click
        // listener opens the confirmation dialog.
        View v = findLayout(layoutId);
        TextView tvLabel = (TextView) v.findViewById(R.id.tvSettingleft);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.cbxSelect);
        tvLabel.setText(desc);
        checkBox.setChecked(ischecked);
        checkBox.setTag(layoutId);
        checkBox.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
    }

    private void onWifiPhraseClick() {
        showPwdInputDialog();
    }

    /**
     * 获取配置文档中config节点的key可选值
     */
    private List<String> getOptionList(String key) {
        // Sorts the options by integer key, so list position i holds the label of the i-th
        // smallest key. For keys {0:"A", 1:"B", 2:"C"} the list is ["A","B","C"]. The key must
        // exist in configMap, because TreeMap's copy constructor throws NullPointerException on a
        // null map.
        HashMap<String, HashMap<Integer, String>> map = settingConfig.configMap;
        List<String> optionList = new ArrayList<>();
        //通过map.entrySet遍历key和value
        TreeMap<Integer, String> sortMap = new TreeMap<Integer, String>(map.get(key));
        for (Map.Entry<Integer, String> entry : sortMap.entrySet()) {
            optionList.add(entry.getValue().toString());
            // Each label is also printed to standard output.
            System.out.println(entry.getValue());
        }

        return optionList;
    }

    private void showPhotoResolutionDialog(final View view) {
        // The stored value is passed straight in as the preselected index. The id returned on
        // confirm is stored and then used as a configMap key, so the dialog's ids must line up
        // with the config keys for the shown label to match the choice.
        int checkedId = setting.photo_resolution;

        List<String> items = getOptionList("photo_resolution");

        String title = getString(R.string.setting_photo_resolution);

        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                // The selected value goes straight into setting and is sent on the next save.
                // Nothing is sent until the save button is tapped.
                setting.photo_resolution = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("photo_resolution", setting.photo_resolution));
                saveLayout.setVisibility(View.VISIBLE);
                // Logs the edited menu with the Wi-Fi password left out.
                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void showVideoResolutionDialog(final View view) {
        // Follows the same flow as the photo resolution dialog but edits video_resolution.
        int checkedId = setting.video_resolution;

        List<String> items = getOptionList("video_resolution");

        String title = getString(R.string.setting_video_resolution);

        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.video_resolution = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("video_resolution", setting.video_resolution));
                saveLayout.setVisibility(View.VISIBLE);
                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    /**
     * Video time is stored one-based while the dialog index is zero-based. A stored 3 preselects
     * index 2, and a stored 0 or a negative value preselects index 0.
     */
    private void showVideoTimeDialog(final View view) {
        int checkedId = setting.video_time;
        if (checkedId > 0) {
            checkedId--;
        } else {
            checkedId = 0;
        }

        List<String> items = getOptionList("video_time");

        String title = getString(R.string.setting_video_time);

        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                // Converts back to the one-based stored value, so picking index 0 stores 1, and
                // the label is then looked up under key 1.
                setting.video_time = checkedId + 1;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("video_time", setting.video_time));
                saveLayout.setVisibility(View.VISIBLE);

                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void showVibrationSensorDialog(final View view) {
        // Edits vibration_sensor using its own option list and labels.
        int checkedId = setting.vibration_sensor;

        List<String> items = getOptionList("vibration_sensor");

        String title = getString(R.string.setting_vibration_sensor);

        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.vibration_sensor = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("vibration_sensor", setting.vibration_sensor));
                saveLayout.setVisibility(View.VISIBLE);

                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void showParkSensorDialog(final View view) {
        // Edits park_sensor. The value is kept apart from vibration_sensor even though the dialog
        // is built the same way.
        int checkedId = setting.park_sensor;

        List<String> items = getOptionList("vibration_sensor");

        String title = getString(R.string.setting_park_vibration_sensor);

        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.park_sensor = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("vibration_sensor", setting.park_sensor));
                saveLayout.setVisibility(View.VISIBLE);
                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void showParkingModeDialog(final View view) {
        // Edits parking_mode. The chosen index is stored as given.
        int checkedId = setting.parking_mode;

        List<String> items = getOptionList("parking_mode");

        String title = getString(R.string.setting_parking_mode_monitor);

        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.parking_mode = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("parking_mode", setting.parking_mode));
                saveLayout.setVisibility(View.VISIBLE);
                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void showOffVoltageDialog(final View view) {
        // Edits off_voltage. The new label is shown at once, and the value is sent only on save.
        int checkedId = setting.off_voltage;

        List<String> items = getOptionList("off_voltage");

        String title = getString(R.string.setting_off_voltage);

        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.off_voltage = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("off_voltage", setting.off_voltage));
                saveLayout.setVisibility(View.VISIBLE);
                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void showHotspotDialog(final View view) {
        // Edits hotspot from the hotspot option list.
        int checkedId = setting.hotspot;

        List<String> items = getOptionList("hotspot");

        String title = getString(R.string.setting_hotspot);

        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.hotspot = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("hotspot", setting.hotspot));
                saveLayout.setVisibility(View.VISIBLE);
                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void showHdrDialog(final View view) {
        // The stored field and config key are HDR, while the title uses the WDR string.
        int checkedId = setting.HDR;

        List<String> items = getOptionList("HDR");

        String title = getString(R.string.setting_WDR);

        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.HDR = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("HDR", setting.HDR));
                saveLayout.setVisibility(View.VISIBLE);
                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void showTimeWatermarkDialog(final View view) {
        // Edits time_watermark.
        int checkedId = setting.time_watermark;

        List<String> items = getOptionList("time_watermark");

        String title = getString(R.string.setting_time_watermark);

        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.time_watermark = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("time_watermark", setting.time_watermark));
                saveLayout.setVisibility(View.VISIBLE);
                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void showRecordSoundDialog(final View view) {
        // Edits record_sound.
        int checkedId = setting.record_sound;

        List<String> items = getOptionList("record_sound");

        String title = getString(R.string.setting_record_sound);

        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.record_sound = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("record_sound", setting.record_sound));
                saveLayout.setVisibility(View.VISIBLE);
                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void showSwitchMachineDialog(final View view) {
        // Edits switch_machine.
        int checkedId = setting.switch_machine;

        List<String> items = getOptionList("switch_machine");

        String title = getString(R.string.setting_switch_machine);
        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.switch_machine = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("switch_machine", setting.switch_machine));
                saveLayout.setVisibility(View.VISIBLE);
                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void showCollisionWarningDialog(final View view) {
        // Edits car_warning, reached from the collision warning row.
        int checkedId = setting.car_warning;

        List<String> items = getOptionList("car_warning");

        String title = getString(R.string.setting_car_warning);

        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.car_warning = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("car_warning", setting.car_warning));
                saveLayout.setVisibility(View.VISIBLE);
                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void showDrivingDialog(final View view) {
        // Edits driving.
        int checkedId = setting.driving;

        List<String> items = getOptionList("driving");

        String title = getString(R.string.setting_driving);
        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.driving = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("driving", setting.driving));
                saveLayout.setVisibility(View.VISIBLE);
                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void showAbnormalEquipmentDialog(final View view) {
        // Edits abnormal_equipment.
        int checkedId = setting.abnormal_equipment;

        List<String> items = getOptionList("abnormal_equipment");

        String title = getString(R.string.setting_abnormal_equipment);

        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.abnormal_equipment = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("abnormal_equipment", setting.abnormal_equipment));
                saveLayout.setVisibility(View.VISIBLE);
                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void showUpgradeDialog(final View view) {
        // Edits upgrade, reached from the check-upgrade row.
        int checkedId = setting.upgrade;

        List<String> items = getOptionList("upgrade");

        String title = getString(R.string.setting_upgrade);
        showRadioGroupDialog(title, items, checkedId, new RadioGroupListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, int checkedId) {
                setting.upgrade = checkedId;
                TextView textView = (TextView) view.findViewById(R.id.tvSettingContent);
                textView.setText(getConfigValue("upgrade", setting.upgrade));
                saveLayout.setVisibility(View.VISIBLE);
                logSettingJson();
                dialog.dismiss();
            }
        });
    }

    private void bindData() {
        // The mapping must be loaded before any menu arrives, because applyJson's row binding
        // calls getConfigValue for almost every row.
        settingConfig = new SettingConfig();
        settingConfig.loadMapping();

        // Starts the load chain: payment check, then refreshMenu, then applyJson.
        checkPaymentStatus();
    }

    private void showEmptyDataDialog() {
        // Shown when the server returns a null or blank menu. Both the page and setting keep their
        // previous state.
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_emptydata_message)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void showMessageDialog(String message) {
        // Used for the prompt shown after repeated save failures.
        new TimaMsgDialog.Builder(this)
                .setMsg(message)
                .setPositiveButton(R.string.button_i_see, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void hideLoading() {
        // Runs on the UI thread, so it can be called from any network callback. It does nothing if
        // no dialog exists, the dialog is hidden, or the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        if (!isFinishing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示编辑页
     */
    private void showEditLayout() {
        // Only swaps visibility without rebinding, so the editable page shows whatever
        // bindSettingLayout and the dialogs last wrote to its rows.
        parentViewGray.setVisibility(View.GONE);
        parentView.setVisibility(View.VISIBLE);
    }

    /**
     * 可编辑状态页面展示
     *
     * @param setting
     */
    private void bindSettingLayout(Setting setting) {
        // The Wi-Fi row is bound with an empty value, so a password is never displayed. A check
        // box is ticked when its stored value is non-zero.
        showEditLayout();

        bindTextRow(R.id.icWifiPhrase, getString(R.string.setting_wifi_phrase), "", true);
        bindTextRow(R.id.icPhotoResolution, getString(R.string.setting_photo_resolution), getConfigValue("photo_resolution", setting.photo_resolution), true);
        bindTextRow(R.id.icVideoResolution, getString(R.string.setting_video_resolution), getConfigValue("video_resolution", setting.video_resolution), true);
        bindTextRow(R.id.icRecordTime, getString(R.string.setting_video_time), getConfigValue("video_time", setting.video_time), true);
        bindTextRow(R.id.icVibrat, getString(R.string.setting_vibration_sensor), getConfigValue("vibration_sensor", setting.vibration_sensor), true);
        bindTextRow(R.id.icParkVibrat, getString(R.string.setting_park_vibration_sensor), getConfigValue("park_sensor", setting.park_sensor), true);
        bindTextRow(R.id.icParkingMode, getString(R.string.setting_parking_mode_monitor), getConfigValue("parking_mode", setting.parking_mode), true);
        bindTextRow(R.id.icShutdownVoltage, getString(R.string.setting_off_voltage), getConfigValue("off_voltage", setting.off_voltage), true);
        // The version row is read-only, and its value is the raw version string rather than a
        // config label.
        bindTextRow(R.id.icDeviceVersion, getString(R.string.setting_version_dcdz_4g), setting.version, false);

        bindTextRow(R.id.icHotSpot, getString(R.string.setting_hotspot), getConfigValue("hotspot", setting.hotspot), true);
        bindTextRow(R.id.icHDR, getString(R.string.setting_WDR), getConfigValue("HDR", setting.HDR), true);
        bindTextRow(R.id.icDateMark, getString(R.string.setting_time_watermark), getConfigValue("time_watermark", setting.time_watermark), true);
        bindTextRow(R.id.icRecordSound, getString(R.string.setting_record_sound), getConfigValue("record_sound", setting.record_sound), true);
        bindTextRow(R.id.icSwitchDevice, getString(R.string.setting_switch_machine), getConfigValue("switch_machine", setting.switch_machine), true);
        bindTextRow(R.id.icCollisionWarning, getString(R.string.setting_car_warning), getConfigValue("car_warning", setting.car_warning), true);
        bindTextRow(R.id.icDriving, getString(R.string.setting_driving), getConfigValue("driving", setting.driving), true);
        bindTextRow(R.id.icDeviceAbnormal, getString(R.string.setting_abnormal_equipment), getConfigValue("abnormal_equipment", setting.abnormal_equipment), true);
        bindTextRow(R.id.icCheckUpgade, getString(R.string.setting_upgrade), getConfigValue("upgrade", setting.upgrade), true);

        bindCheckBoxRow(R.id.icFormatTF, getString(R.string.setting_format_tf), setting.format_tf != 0);
        bindCheckBoxRow(R.id.icRestore, getString(R.string.setting_factory_reset), setting.factory_reset != 0);
    }

    /**
     * 灰色不可编辑前页面显示
     *
     * @param setting
     */
    private void bindGrayLayout(Setting setting) {
        // Uses the same rows under the Gray ids. None of those ids match a branch in onClick or
        // onCheckedChanged, so taps change nothing. The page is used both for the unpaid state and
        // to freeze the view while a save is running.
        parentViewGray.setVisibility(View.VISIBLE);
        parentView.setVisibility(View.GONE);

        bindTextRow(R.id.icWifiPhraseGray, getString(R.string.setting_wifi_phrase), "", true);
        bindTextRow(R.id.icPhotoResolutionGray, getString(R.string.setting_photo_resolution), getConfigValue("photo_resolution", setting.photo_resolution), true);
        bindTextRow(R.id.icVideoResolutionGray, getString(R.string.setting_video_resolution), getConfigValue("video_resolution", setting.video_resolution), true);
        bindTextRow(R.id.icRecordTimeGray, getString(R.string.setting_video_time), getConfigValue("video_time", setting.video_time), true);
        bindTextRow(R.id.icVibratGray, getString(R.string.setting_vibration_sensor), getConfigValue("vibration_sensor", setting.vibration_sensor), true);
        bindTextRow(R.id.icParkVibratGray, getString(R.string.setting_park_vibration_sensor), getConfigValue("park_sensor", setting.park_sensor), true);
        bindTextRow(R.id.icParkingModeGray, getString(R.string.setting_parking_mode_monitor), getConfigValue("parking_mode", setting.parking_mode), true);
        bindTextRow(R.id.icShutdownVoltageGray, getString(R.string.setting_off_voltage), getConfigValue("off_voltage", setting.off_voltage), true);
        // Mirrors the editable page's version row.
        bindTextRow(R.id.icDeviceVersionGray, getString(R.string.setting_version_dcdz_4g), setting.version, false);

        bindTextRow(R.id.icHotSpotGray, getString(R.string.setting_hotspot), getConfigValue("hotspot", setting.hotspot), true);
        bindTextRow(R.id.icHDRGray, getString(R.string.setting_WDR), getConfigValue("HDR", setting.HDR), true);
        bindTextRow(R.id.icDateMarkGray, getString(R.string.setting_time_watermark), getConfigValue("time_watermark", setting.time_watermark), true);
        bindTextRow(R.id.icRecordSoundGray, getString(R.string.setting_record_sound), getConfigValue("record_sound", setting.record_sound), true);
        bindTextRow(R.id.icSwitchDeviceGray, getString(R.string.setting_switch_machine), getConfigValue("switch_machine", setting.switch_machine), true);
        bindTextRow(R.id.icCollisionWarningGray, getString(R.string.setting_car_warning), getConfigValue("car_warning", setting.car_warning), true);
        bindTextRow(R.id.icDrivingGray, getString(R.string.setting_driving), getConfigValue("driving", setting.driving), true);
        bindTextRow(R.id.icDeviceAbnormalGray, getString(R.string.setting_abnormal_equipment), getConfigValue("abnormal_equipment", setting.abnormal_equipment), true);
        bindTextRow(R.id.icCheckUpgadeGray, getString(R.string.setting_upgrade), getConfigValue("upgrade", setting.upgrade), true);

        // A tapped gray check box toggles visually, but its tag matches neither branch, so setting
        // is not changed.
        bindCheckBoxRow(R.id.icFormatTFGray, getString(R.string.setting_format_tf), setting.format_tf != 0);
        bindCheckBoxRow(R.id.icRestoreGray, getString(R.string.setting_factory_reset), setting.factory_reset != 0);
    }

    /**
     * 菜单获取
     *
     * @param jsonString
     */
    private void applyJson(String jsonString) {
        // A missing or blank menu shows the empty-data dialog and leaves setting and the page as
        // they were.
        if(jsonString == null || TextUtils.isEmpty(jsonString.trim())) {
            showEmptyDataDialog();
            return;
        }

        // From here on gson is set, which the save and log paths rely on.
        gson = new GsonBuilder().create();
        Type type = new TypeToken<Setting>() {}.getType();
        // Replaces the whole setting object, which drops any unsaved edits made to the previous
        // one.
        setting = gson.fromJson(jsonString, type);
        // The password is cleared after each load, so a save sends one only if the user entered it
        // in the password dialog afterwards. Gson leaves null fields out of its JSON by default.
        setting.wifiphrase = null;
        // When the payment check did not grant editing, the gray page is shown under a recharge
        // dialog that cannot be cancelled.
        if (!isEditable) {
            bindGrayLayout(setting);
            showRechargeDialog();
        } else {
            bindSettingLayout(setting);
        }
    }

    /**
     * 可编辑状态下方按钮
     */
    private void setListener() {
        // The title button repeats the payment check and menu load, and the save button starts the
        // wakeup chain.
        titleButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }


    private void initView() {
        // Must run before setListener and bindData, because both use the views found here.
        setContentView(R.layout.activity_remote_setting_bszy_dcdz_4g_tutk);
        saveLayout = (LinearLayout) findViewById(R.id.linlaySave);
        headerContainer = (RelativeLayout) findViewById(R.id.settings_header_container);
        titleButton = (TextView) findViewById(R.id.base_title_button);
        saveButton = (TextView) findViewById(R.id.btnSave);
        parentView = (LinearLayout) findViewById(R.id.llParentView);
        parentViewGray = (LinearLayout) findViewById(R.id.llParentViewGray);
    }

    /**
     * Asks the server for the menu the device has applied. It runs once after an upload succeeds
     * and then on every third tick of setMenuTask, so several requests can be in flight at once.
     */
    private void syncMenu() {

        ApiRequest.SyncMenu syncMenu = new ApiRequest.SyncMenu();

        Api.getInstance().syncMenu(syncMenu, new ApiNewListener<ApiResponse.SyncMenu>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiResponse.SyncMenu result) {
                hideLoading();
                // Shows the device's applied menu, which also replaces setting with the server's
                // copy.
                applyJson(result.data);
                // 关闭同步菜单的定时器
                handler.removeCallbacks(setMenuTask);
                ToastUtils.showToast(RemoteSettingActivity.this, getString(R.string.setting_success));
                // 隐藏保存图标
                saveLayout.setVisibility(View.INVISIBLE);
                // 取消勾选 恢复出厂、格式化tf
                if(formatTfCheckBox != null) {
                    // Unchecking fires onCheckedChanged, which writes 0 back into the new setting,
                    // so a format or reset is not repeated on the next save.
                    formatTfCheckBox.setChecked(false);
                }
                if(factoryResetCheckBox != null) {
                    factoryResetCheckBox.setChecked(false);
                }
                // bindSettingLayout has already shown this page when editing is allowed; the call
                // also covers the unpaid case.
                showEditLayout();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse error) {

                // Failures are ignored while the window is still open, so polling continues. Only
                // a failure that arrives once the countdown has reached 0 counts towards failCount
                // and restores the editable state.
                if (setMenuCountdown <= 0) {
                    failCount++;
                    hideLoading();
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    //显示保存图标
                    saveLayout.setVisibility(View.VISIBLE);
                    // 显示可滑动的设置页面
                    showEditLayout();

                    // 关闭同步菜单的定时器
                    handler.removeCallbacks(setMenuTask);
                    ApiErrorKit.handleError(error, null);
                }
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Reports whether the woken device is online. If it is, the menu upload starts and failCount
     * is cleared. If not, retryWakeup schedules another check.
     */
    private void checkOnline() {
        ApiRequest.CheckOnlineStatus checkOnlineStatus = new ApiRequest.CheckOnlineStatus();

        Api.getInstance().checkOnlineStatus(checkOnlineStatus, new ApiNewListener<ApiResponse.CheckOnlineStatus>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus result) {
                // A null result or one without returnSuccess stops the chain here without a toast.
                if (result != null) {
                    if (result.returnSuccess) {
                        if (result.online) {
                            WakeupKit.setLastOnline(true);
                            hideLoading();
                            saveMobileMenu();
                            failCount = 0;
                        } else {
                            retryWakeup();
                        }
                    }
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse error) {
                // A request error ends the save at once with no further retries, but failCount is
                // not changed here.
                hideLoading();
                ToastUtils.showToast(RemoteSettingActivity.this, R.string.wakeup_fail);
                //显示保存图标
                saveLayout.setVisibility(View.VISIBLE);
                // 显示可滑动的设置页面
                showEditLayout();
                ApiErrorKit.handleError(error, null);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Shown only for the gray page. Exit closes the activity, and recharge opens payment while
     * leaving the page gray until a later check through the title button.
     */
    private void showRechargeDialog() {
        Dialog rechargeDialog = new TimaMsgDialog.Builder(this)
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
                })
                .create();
        rechargeDialog.setCancelable(false);
        rechargeDialog.show();
    }


    /**
     * Countdowns are counted in ticks of pollInterval milliseconds. Starting from 29, the window
     * ends after about 30 ticks, because the task runs once more to see 0 before stopping.
     */
    private int getSettingsCountdown = 29;      // 获取设备信息超时时间
    private int setMenuCountdown = 29;         // 更改菜单以及同步菜单超时时间
    private int wakeupCountdown = 39;    // 设置唤醒状态超时时间
    /**
     * Interval in milliseconds between ticks, and also the delay before the first tick.
     */
    private int pollInterval = 1000;//定时1s

    /**
     * 检测是否可编辑页面
     */
    private void checkPaymentStatus() {
        ApiRequest.CheckPayment checkPayment = new ApiRequest.CheckPayment();
        Api.getInstance().checkPayment(checkPayment, new ApiNewListener<ApiResponse.CheckPayment>() {
            @Override
            public void onStart() {
                showLoadingMsg(getString(R.string.setting_header_get_settings));
                // The countdown restarts on every check, including a reload from the title button.
                // getSettingsTask ticks each second and is stopped by refreshMenu's result, or it
                // hides the loading dialog itself when it runs out.
                getSettingsCountdown = 29;
                postTask(getSettingsTask);
            }

            // isEditable must be set before refreshMenu, because applyJson uses it to choose
            // between the gray page and the editable page.
            @Override
            public void onSuccess(ApiResponse.CheckPayment result) {
                // 取出payment
                isEditable = result.params.vailPackage;
                //請求菜單
                refreshMenu();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse error) {
                // A failed check does not stop getSettingsTask, which hides the loading dialog
                // when its countdown runs out.
                ApiErrorKit.handleError(error, null);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The first run comes one interval after posting, not immediately.
     */
    private void postTask(Runnable runnable) {
        handler.postDelayed(runnable, pollInterval);
    }

    /**
     * Reuses one dialog and only updates its text while it is showing. Nothing is shown if the
     * activity is finishing.
     */
    private void showLoadingMsg(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(RemoteSettingActivity.this);
                }
                loadingDialog.setMsg(message);
                if (!loadingDialog.isShowing()) {
                    if (!isFinishing()) {
                        loadingDialog.show();
                    }
                }
            }
        });
    }

    /**
     * A save runs as a chain: wake the device, poll checkOnline until it is online, upload with
     * saveMobileMenu, then poll syncMenu until the device returns its applied menu. Every failure
     * path shows the editable page and the save icon again so the user can retry.
     */
    private void wakeupDevice() {
        Api.getInstance().wakeupDevice(new ApiRequest.WakeupDevice(), new ApiNewListener<ApiResponse.WakeupDevice>() {
            @Override
            public void onStart() {
                // Each save gets a fresh allowance of 30 online checks.
                retryCount = 0;
                saveLayout.setVisibility(View.INVISIBLE);
                // Rebinds the gray page with the pending edits and hides the editable page, so
                // nothing can be edited while the chain runs.
                bindGrayLayout(setting);
                showLoadingMsg(getString(R.string.setting_header_wakeup));
            }

            @Override
            public void onSuccess(ApiResponse.WakeupDevice result) {
                // Only a successful wakeup goes on to the online check. Any other reply leaves the
                // loading dialog to the next step.
                if(result != null) {
                    if (result.returnSuccess) {
                        checkOnline();
                    }
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse error) {
                // Counts towards the three failures that make the next save tap show a prompt
                // instead of saving.
                failCount++;
                //显示编辑页面
                showEditLayout();
                hideLoading();
                ToastUtils.showToast(RemoteSettingActivity.this, R.string.wakeup_fail);
                //显示保存图标
                saveLayout.setVisibility(View.VISIBLE);
                ApiErrorKit.handleError(error, null);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 唤醒设备
     */
    private void retryWakeup() {
        // Allows up to 30 checks spaced 3 s apart, which gives about 90 s plus request time. After
        // the 30th the save counts as failed.
        if (retryCount < 30) {
            retryCount++;
            // A new Message is built each time, because a sent Message must not be reused while it
            // is queued.
            Message msg = new Message();
            msg.what = MSG_RETRY_WAKEUP;
            handler.sendMessageDelayed(msg, 3000);
        } else {
            failCount++;
            hideLoading();
            ToastUtils.showToast(RemoteSettingActivity.this, R.string.wakeup_fail);
            //显示保存图标
            saveLayout.setVisibility(View.VISIBLE);
            // 显示可滑动的设置页面
            showEditLayout();
        }
    }

    /**
     * 缓存设置的菜单
     */
    private void saveMobileMenu() {
        // Uploads the whole setting object as JSON, including a newly entered password and the
        // format and reset flags. With no connection it only shows a toast, and the loading dialog
        // was already hidden by checkOnline.
        if (TimaUtils.isConnected()) {
            ApiRequest.SetMobileMenu setMobileMenu = new ApiRequest.SetMobileMenu();
            setMobileMenu.menus = gson.toJson(setting);
            Api.getInstance().setMobileMenu(setMobileMenu, new ApiNewListener<ApiResponse.SetMobileMenu>() {
                @Override
                public void onStart() {
                    String showString = getString(R.string.setting_change_menu);
                    showLoadingMsg(showString);

                    // Each save restarts a window of about 29 s. syncMenu also runs at once on
                    // success, then on every third tick.
                    setMenuCountdown = 29;
                    postTask(setMenuTask);
                }

                @Override
                public void onSuccess(ApiResponse.SetMobileMenu result) {
                    // Asks for the applied menu at once, before the first third-tick poll.
                    syncMenu();
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse error) {
                    // 关闭同步菜单的定时器
                    handler.removeCallbacks(setMenuTask);
                    hideLoading();
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    saveLayout.setVisibility(View.VISIBLE);
                    // 显示可滑动的设置页面
                    showEditLayout();
                    ApiErrorKit.handleError(error, null);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            // In this case saving ends with a toast only, and the save bar stays hidden from the
            // wakeup step.
            ToastUtils.showToast(this, getString(R.string.setting_no_network));
        }
    }

    /**
     * Fetches the current menu for display. With no connection only a toast is shown, and
     * getSettingsTask still hides the loading dialog when its window ends.
     */
    private void refreshMenu() {
        if (TimaUtils.isConnected()) {
            ApiRequest.RefreshMenu refreshMenu = new ApiRequest.RefreshMenu();
            Api.getInstance().refreshMenu(refreshMenu, new ApiNewListener<ApiResponse.RefreshMenu>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(ApiResponse.RefreshMenu result) {
                    hideLoading();
                    // The menu is applied before the timer is stopped. applyJson may show the
                    // empty-data dialog instead of binding.
                    applyJson(result.data);
                    // 关闭获取设置的定时器
                    handler.removeCallbacks(getSettingsTask);
                    // A freshly loaded menu has no unsaved edits.
                    saveLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse error) {
                    hideLoading();
                    ApiErrorKit.handleError(error, null);
                    // 关闭获取设置的定时器
                    handler.removeCallbacks(getSettingsTask);
                }

                @Override
                public void onCancel() {
                    // Hides the loading dialog but leaves getSettingsTask running, and its next
                    // tick shows the dialog again.
                    hideLoading();
                }
            });
        } else {
            ToastUtils.showToast(this, getString(R.string.setting_no_network));
        }
    }

    private void logSettingJson() {
        // 日志中不输出wifi密码
        String wifiphrase = setting.wifiphrase;
        // Nulling the field makes Gson leave the password out of the log JSON.
        setting.wifiphrase = null;
        String json = gson.toJson(setting);
        // The password is put back, because saveMobileMenu later serializes this same object and
        // must still send it.
        setting.wifiphrase = wifiphrase;
        LogUtils.e("xxx", json);
    }

    /**
     * Drives the save window. Each run either ends it with a failure toast and restores the
     * editable page, or sends one tick and reposts itself. An exception is printed, and if it
     * happens before the repost it ends the loop.
     */
    public Runnable setMenuTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (setMenuCountdown <= 0) {
                    handler.removeCallbacks(setMenuTask);
                    hideLoading();
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    saveLayout.setVisibility(View.VISIBLE);
                    // 显示可滑动的设置页面
                    showEditLayout();
                } else {
                    Message msg = new Message();
                    msg.what = MSG_SET_MENU;
                    handler.sendMessage(msg);
                    handler.postDelayed(this, pollInterval);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Drives the load window in the same way, but a timeout only hides the loading dialog and
     * shows no message.
     */
    public Runnable getSettingsTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (getSettingsCountdown <= 0) {
                    handler.removeCallbacks(getSettingsTask);
                    hideLoading();
                } else {
                    Message msg = new Message();
                    msg.what = MSG_GET_SETTINGS;
                    handler.sendMessage(msg);
                    handler.postDelayed(this, pollInterval);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Runnable wakeupTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (wakeupCountdown <= 0) {
                    handler.removeCallbacks(wakeupTask);
                    hideLoading();
                } else {
                    Message msg = new Message();
                    msg.what = MSG_WAKEUP;
                    handler.sendMessage(msg);
                    handler.postDelayed(this, pollInterval);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the label for a stored value. A missing key throws NullPointerException, and a value
     * with no label returns null.
     */
    private String getConfigValue(String key, int value) {
        return settingConfig.configMap.get(key).get(value);
    }


    /**
     * Takes the same exit path as the system back key.
     */
    public void clickBack(View view) {
        onExitRequested();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish so unsaved edits can be confirmed first.
        onExitRequested();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the row layout id set in bindCheckBoxRow. Only the two editable rows change
        // setting, so the gray rows' tags fall through.
        int checkTag = (int) buttonView.getTag();
        if (checkTag == R.id.icRestore) {
            setFactoryReset(isChecked);
        } else if (checkTag == R.id.icFormatTF) {
            setFormatTf(isChecked);
        }
    }

    private void setFormatTf(boolean isChecked) {
        // Stores the flag as 1 or 0, the form that saveMobileMenu sends and bindSettingLayout
        // reads back with != 0.
        setting.format_tf = isChecked ? 1 : 0;
    }

    private void setFactoryReset(boolean isChecked) {
        setting.factory_reset = isChecked ? 1 : 0;
    }


    @Override
    public void onClick(View v) {
        // Taps that Utils.isQuickClick reports as too quick are dropped, so one tap does not open
        // two dialogs or start two saves. Tagged check boxes have already toggled, so their clicks
        // always go through.
        if (Utils.isQuickClick() && v.getTag() == null) {
            return;
        }
        // Text rows are routed by their view id. Check boxes have the cbxSelect id, match none of
        // these branches, and are handled by tag further down.
        int layoutId = v.getId();
        /**
         * wifi热点密码修改
         **/
        if (layoutId == R.id.icWifiPhrase) {
            // This is a separate if, so the password row never falls into the else-if chain below.
            onWifiPhraseClick();
        }

        // 照片分辨率
        if (layoutId == R.id.icPhotoResolution) {
            showPhotoResolutionDialog(v);
        }
        // 视频分辨率
        else if (layoutId == R.id.icVideoResolution) {
            showVideoResolutionDialog(v);
        }
        // 视频时长
        else if (layoutId == R.id.icRecordTime) {
            showVideoTimeDialog(v);
        }
        // 震动传感器
        else if (layoutId == R.id.icVibrat) {
            showVibrationSensorDialog(v);
        }
        // 停车震动传感器
        else if (layoutId == R.id.icParkVibrat) {
            showParkSensorDialog(v);
        }
        // 停车监控模式
        else if (layoutId == R.id.icParkingMode) {
            showParkingModeDialog(v);
        }
        // 设备断电电压
        else if (layoutId == R.id.icShutdownVoltage) {
            showOffVoltageDialog(v);
        }
        // 检查升级
        else if (layoutId == R.id.icCheckUpgade) {
            showUpgradeDialog(v);
        }
        // WDR
        else if (layoutId == R.id.icHDR) {
            showHdrDialog(v);
        }
        // 热点
        else if (layoutId == R.id.icHotSpot) {
            showHotspotDialog(v);
        }
        // 时间水印
        else if (layoutId == R.id.icDateMark) {
            showTimeWatermarkDialog(v);
        }
        // 录制声音
        else if (layoutId == R.id.icRecordSound) {
            showRecordSoundDialog(v);
        }
        // 切换机器
        else if (layoutId == R.id.icSwitchDevice) {
            showSwitchMachineDialog(v);
        }
        // 碰撞警告
        else if (layoutId == R.id.icCollisionWarning) {
            showCollisionWarningDialog(v);
        }
        // 行驶
        else if (layoutId == R.id.icDriving) {
            showDrivingDialog(v);
        }
        // 设备异常
        else if (layoutId == R.id.icDeviceAbnormal) {
            showAbnormalEquipmentDialog(v);
        }
        // 标题按钮，重新检查付费状态
        else if (layoutId == R.id.base_title_button) {
            // Restarts the load chain, and that reload replaces any unsaved edits.
            checkPaymentStatus();
        }
        // 标题保存
        else if (layoutId == R.id.btnSave) {
            // After three counted failures the next tap shows the prompt and resets the count
            // instead of saving, so the tap after that starts a save again. For example, three
            // failed saves make tap four show the prompt, and tap five wakes the device.
            if(failCount == 3) {
                failCount = 0;
                hideLoading();
                showMessageDialog(getString(R.string.wake_up_failed_prompt_msg));
                return;
            }
            wakeupDevice();
        }

        // Text rows carry no tag and stop here. Only the check boxes go on to their confirmation
        // dialogs.
        if (v.getTag() == null) {
            return;
        }
        // Tags are only ever set to layout ids in bindCheckBoxRow, so this cast is to an Integer
        // id.
        int tag = (int) v.getTag();
        // 格式化tf卡
        if (tag == R.id.icFormatTF) {
            showFormatTfDialog(v);
        }
        // 恢复出厂设置
        else if (tag == R.id.icRestore) {
            showFactoryResetDialog(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views first, then listeners, then data loading. bindData starts network calls whose
        // callbacks use the fields set here.
        initView();
        setListener();
        bindData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示格式化dialog
     * **/
    private void showFormatTfDialog(View view) {
        // Runs on click, after the box has already toggled and onCheckedChanged has updated
        // setting. Unchecking needs no confirmation. The box reference is kept so syncMenu can
        // clear it after a save.
        formatTfCheckBox = (CheckBox) view.findViewById(R.id.cbxSelect);
        if(setting.format_tf == 0) {
            return;
        }
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_formattf_message)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unchecking fires onCheckedChanged, which sets format_tf back to 0.
                        formatTfCheckBox.setChecked(false);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        formatTfCheckBox.setChecked(true);
                        saveLayout.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 显示恢复出厂设置dialog
     * **/
    private void showFactoryResetDialog(View view) {
        // Follows the same flow as the format dialog for factory_reset. Cancel unchecks the box,
        // which stores 0, and OK keeps it checked and marks the page as edited.
        factoryResetCheckBox = (CheckBox) view.findViewById(R.id.cbxSelect);
        if(setting.factory_reset == 0) {
            return;
        }
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_factory_reset_message)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        factoryResetCheckBox.setChecked(false);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        factoryResetCheckBox.setChecked(true);
                        saveLayout.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public void showPwdInputDialog() {
        // Collects a new Wi-Fi password. An empty entry and one shorter than 8 characters are
        // refused with a toast and keep the dialog open.
        DrWifiSettingDialog dialog = new DrWifiSettingDialog(this,
                getString(R.string.setting_wifi_phrase),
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
                        } else if(text.length() < 8) {
                            toastOnUI(getString(R.string.setting_input_new_pwd_not_enough));
                        } else {
                            // The password is kept only in setting and never shown in a row. It is
                            // sent on the next save or dropped by the next applyJson.
                            setting.wifiphrase = text;
                            //显示保存图标
                            saveLayout.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }
                    }
                }
        );
        dialog.setEditAcceptedByCharNum();
        dialog.show();
    }

    /**
     * 显示单选组对话框
     *
     * @param title 标题
     * @param items 选择列表项
     */
    public void showRadioGroupDialog(String title, List<String> items, int checkedId, final RadioGroupListener radioListener) {
        // Choosing an option confirms it at once, with no separate OK button. Only onConfirm is
        // called here, and with a null listener a choice does nothing and the dialog stays open.
        final TimaRadioGroupDialog radioDialog = new TimaRadioGroupDialog(this, title, items, checkedId);
        radioDialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioListener != null) {
                    radioListener.onConfirm(radioDialog, checkedId);
                    radioDialog.dismiss();
                }
            }
        });
        radioDialog.show();
    }

    /**
     * Callback used by the option dialogs. onConfirm receives the id reported by the radio group.
     */
    public interface RadioGroupListener {
        void onCancel(DialogInterface dialog);

        void onConfirm(DialogInterface dialog, int checkedId);
    }

    public void toastOnUI(String text) {
        ToastUtils.showShortSafe(text);
    }
}
