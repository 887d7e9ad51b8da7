/*
 * Lets the user view and change a remote device's settings through a server API, then push the
 * changes back to the device. On start it checks the payment package and fetches the menu JSON
 * into a shared Setting object. It then shows either an editable list, or a gray read-only list
 * with a recharge prompt. Each row opens a dialog that writes a code into setting and reveals the
 * save bar. Saving runs a fixed chain: wake the device, poll its online status every 3 seconds,
 * send the menu, then sync it back every 3 seconds until a sync succeeds or a 29-second countdown
 * ends. A main-thread Handler drives the timed loading dialogs and polls, and failCount tracks
 * failed saves across attempts.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.payment.PaymentKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.remotesetting.Setting;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.remotesetting.SettingConfig;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.Utils;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.WakeupKit;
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
    private final int stateIdle = 0;
    private final int stateLoadingSettings = 1;
    private final int stateWakingUp = 2;
    private final int stateSaving = 3;
    /**
     * Online checks retried in the current save attempt; reset in wakeupDevice's onStart and
     * capped at 30 by retryOnlineCheck.
     */
    private int wakeupCount = 0;
    /**
     * Built in parseSettings; sendMenu and logSetting serialize setting with it, so both need a
     * menu to have been parsed first. As a default GsonBuilder result it leaves out null fields
     * such as a cleared wifiphrase.
     */
    private Gson gson;
    /**
     * Holds configMap, which maps each parameter name to a map from option code to label; filled
     * by loadMapping in bindData before any row is drawn.
     */
    private SettingConfig settingConfig;
    /**
     * The device menu as last parsed, then edited in place by the dialogs. It is null until
     * parseSettings runs, but rows only get click listeners in the show methods that follow
     * parsing, so a dialog opens only after it has been filled.
     */
    private Setting setting;
    /**
     * Created lazily by showLoading and reused, so each status change only swaps its message.
     */
    private TimaLoadingDialog loadingDialog;
    /**
     * The save bar, whose visibility doubles as the unsaved-changes flag that confirmExit reads.
     * It is VISIBLE after any edit or failed save, and INVISIBLE after a fresh load, after a
     * successful sync, or while a save runs.
     */
    private LinearLayout saveLayout;
    private TextView titleButton, saveButton;
    private LinearLayout parentView;
    private LinearLayout grayParentView;
    private RelativeLayout headerContainer;
    /**
     * Set from the payment check; false shows the gray list and the recharge dialog instead of the
     * editable list.
     */
    private boolean packageValid = false;
    /**
     * Failed save attempts. Raised by a wakeup failure, an exhausted online retry and a sync
     * failure at countdown end, and cleared when the device comes online. Once it reaches 3, the
     * save button shows a prompt instead of retrying.
     */
    private int failCount = 0;
    /**
     * Captured on the first click of the format box so syncMenu can untick it after a save; null
     * until then, and likewise for the reset box below.
     */
    private CheckBox formatTfCheckBox;
    private CheckBox factoryResetCheckBox;
    /**
     * Created during construction on the main thread, so its messages run there. what 0 is a
     * save-sync tick, 1 is a settings-load tick, and 3 is a delayed online check from
     * retryOnlineCheck.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String title = getString(R.string.setting_change_menu);
                    // Each save tick counts down one second, and a sync fires when the count is a
                    // multiple of 3. From 29 the ticks reach 28, 27 (sync), 26, 25, 24 (sync) and
                    // so on down to 0, which also syncs, giving at most ten sync calls.
                    menuCountdown--;
                    // Calling it again with the same title reopens the loading dialog if something
                    // dismissed it between ticks.
                    showLoading(title);
                    if (menuCountdown % 3 == 0) {
                        syncMenu();// 每隔3秒同步数据
                    }
                    break;
                case 3:
                    // Scheduled only by retryOnlineCheck, three seconds after an offline answer.
                    checkOnlineStatus();
                    break;
                case 1:
                    String settingsTitle = getString(R.string.setting_header_get_settings);
                    // The count is only a timeout; the title stays the same, and settingsPoller
                    // hides the dialog once the count reaches zero, about 29 seconds after
                    // checkPayment started.
                    settingsCountdown--;
                    showLoading(settingsTitle);
                    break;
            }
        }
    };
    /**
     * Save timeout in one-second ticks, reset to 29 in sendMenu's onStart. syncMenu also reads it
     * to decide whether a failed sync ends the save.
     */
    private int menuCountdown = 29;
    /**
     * Settings-load timeout, reset to 29 each time checkPayment starts.
     */
    private int settingsCountdown = 29;
    private int wakeCountdown = 39;
    /**
     * Milliseconds between poll ticks for both pollers, and also the first delay in startPolling.
     */
    private int pollDelay = 1000;
    /**
     * Posts one save tick a second and reposts itself. The tick decrements menuCountdown, so the
     * check here sees the value left by the previous tick. When the count reaches zero without a
     * successful sync, the poller stops, reports failure and reopens editing with the save bar
     * shown so the user can try again.
     */
    public Runnable saveMenuPoller = new Runnable() {
        @Override
        public void run() {
            try {
                if (menuCountdown <= 0) {
                    handler.removeCallbacks(saveMenuPoller);
                    hideLoading();
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    saveLayout.setVisibility(View.VISIBLE);
                    showEditableSettingsView();
                } else {
                    // Ticks go through the handler as messages, so the countdown and UI work
                    // happen in handleMessage; the runnable only decides whether to continue.
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                    handler.postDelayed(this, pollDelay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same one-second loop for the initial load. On timeout it only hides the loading dialog and
     * leaves whatever list is showing; refreshMenu removes it as soon as the menu request returns.
     */
    public Runnable settingsPoller = new Runnable() {
        @Override
        public void run() {
            try {
                if (settingsCountdown <= 0) {
                    handler.removeCallbacks(settingsPoller);
                    hideLoading();
                } else {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    handler.postDelayed(this, pollDelay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public Runnable wakePoller = new Runnable() {
        @Override
        public void run() {
            try {
                if (wakeCountdown <= 0) {
                    handler.removeCallbacks(wakePoller);
                    hideLoading();
                } else {
                    Message message = new Message();
                    message.what = stateWakingUp;
                    handler.sendMessage(message);
                    handler.postDelayed(this, pollDelay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before setListener, which needs the views it finds. bindData's
        // loadMapping must fill configMap before checkPayment leads to rows that call
        // getConfigValue.
        super.onCreate(savedInstanceState);
        initView();
        setListener();
        bindData();
    }

    private void initView() {
        setContentView(R.layout.activity_remote_setting_bszy_rs_4g);
        saveLayout = (LinearLayout) findViewById(R.id.linlaySave);
        headerContainer = (RelativeLayout) findViewById(R.id.settings_header_container);
        titleButton = findViewById(R.id.base_title_button);
        saveButton = findViewById(R.id.btnSave);
        parentView = findViewById(R.id.llParentView);
        //重置,和格式化tf导航
        grayParentView = findViewById(R.id.llParentViewGray);
    }

    private void setListener() {
        titleButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void bindData() {
        settingConfig = new SettingConfig();
        settingConfig.loadMapping();
        checkPayment();
    }

    /**
     * Back goes through confirmExit, so unsaved edits, marked by a visible save bar, get a
     * confirmation first.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks that Utils.isQuickClick flags are dropped before any dialog can open
        // twice. Tagged check boxes have already toggled, so their clicks always go through.
        if (Utils.isQuickClick() && v.getTag() == null) {
            return;
        }
        int vId = v.getId();
        // The WiFi row is tested on its own and the chain below still runs, but its id matches
        // none of the later branches, so only the password dialog opens.
        if (vId == R.id.icWifiPhrase) {
            onWifiPhraseClick();
        }
        if (vId == R.id.icPhotoResolution) {
            showPhotoResolutionDialog(v);
        } else if (vId == R.id.icVideoResolution) {
            showVideoResolutionDialog(v);
        } else if (vId == R.id.icRecordTime) {
            showVideoTimeDialog(v);
        } else if (vId == R.id.icVibrat) {
            showVibrationSensorDialog(v);
        } else if (vId == R.id.icParkVibrat) {
            showParkSensorDialog(v);
        } else if (vId == R.id.icParkingMode) {
            showParkingModeDialog(v);
        } else if (vId == R.id.icShutdownVoltage) {
            showOffVoltageDialog(v);
        } else if (vId == R.id.icCheckUpgade) {
            showUpgradeDialog(v);
        } else if (vId == R.id.icHDR) {
            showHdrDialog(v);
        } else if (vId == R.id.icHotSpot) {
            showHotspotDialog(v);
        } else if (vId == R.id.icDateMark) {
            showTimeWatermarkDialog(v);
        } else if (vId == R.id.icRecordSound) {
            showRecordSoundDialog(v);
        } else if (vId == R.id.icSwitchDevice) {
            showSwitchMachineDialog(v);
        } else if (vId == R.id.icCollisionWarning) {
            showCarWarningDialog(v);
        } else if (vId == R.id.icDriving) {
            showDrivingDialog(v);
        } else if (vId == R.id.icDeviceAbnormal) {
            showAbnormalEquipmentDialog(v);
        } else if (vId == R.id.base_title_button) {
            // The title button reruns the whole load: the payment check, then the menu refresh.
            checkPayment();
        } else if (vId == R.id.btnSave) {
            // After three counted failures the next press shows a prompt and resets the count
            // instead of waking the device, so the press after that starts a fresh attempt.
            if (failCount == 3) {
                failCount = 0;
                hideLoading();
                showPromptDialog(getString(R.string.wake_up_failed_prompt_msg));
                return;
            }
            // Starts the save chain: wakeupDevice, then checkOnlineStatus with retries, then
            // sendMenu, then syncMenu polls.
            wakeupDevice();
        }

        // Only check boxes carry a tag, set by bindCheckItem to their row id. Rows stop here,
        // including the gray copies, whose ids match no branch above.
        if (v.getTag() == null) {
            return;
        }

        // A check box click arrives after its toggle has already run onCheckedChanged, so setting
        // already holds the new state when the handlers below read it.
        int tag = (int) v.getTag();

        if (tag == R.id.icFormatTF) {
            onFormatTfClick(v);
        } else if (tag == R.id.icRestore) {
            onFactoryResetClick(v);
        }
    }

    /**
     * 显示可编辑的设置列表
     */
    private void showSettings(Setting settings) {
        // Shows the editable list and hides the gray one. Each row is rebound from settings, so
        // calling this again after a sync redraws the values the device returned.
        grayParentView.setVisibility(View.GONE);
        parentView.setVisibility(View.VISIBLE);
        // The WiFi row never shows a value; a password can only be entered here, not displayed.
        bindSettingItem(R.id.icWifiPhrase, getString(R.string.setting_wifi_phrase), "", true);
        bindSettingItem(R.id.icPhotoResolution, getString(R.string.setting_photo_resolution), getConfigValue("photo_resolution", settings.photo_resolution), true);
        bindSettingItem(R.id.icVideoResolution, getString(R.string.setting_video_resolution), getConfigValue("video_resolution", settings.video_resolution), true);
        bindSettingItem(R.id.icRecordTime, getString(R.string.setting_video_time), getConfigValue("video_time", settings.video_time), true);
        bindSettingItem(R.id.icVibrat, getString(R.string.setting_vibration_sensor), getConfigValue("vibration_sensor", settings.vibration_sensor), true);
        bindSettingItem(R.id.icParkVibrat, getString(R.string.setting_park_vibration_sensor), getConfigValue("park_sensor", settings.park_sensor), true);
        bindSettingItem(R.id.icParkingMode, getString(R.string.setting_parking_mode_monitor), getConfigValue("parking_mode", settings.parking_mode), true);
        bindSettingItem(R.id.icShutdownVoltage, getString(R.string.setting_off_voltage), getConfigValue("off_voltage", settings.off_voltage), true);
        // The version row shows the raw string and gets no listener, which also hides its arrow,
        // so it cannot be edited.
        bindSettingItem(R.id.icDeviceVersion, getString(R.string.setting_version_dcdz_4g), settings.version, false);
        bindSettingItem(R.id.icHotSpot, getString(R.string.setting_hotspot), getConfigValue("hotspot", settings.hotspot), true);
        bindSettingItem(R.id.icHDR, getString(R.string.setting_wdr), getConfigValue("HDR", settings.HDR), true);
        bindSettingItem(R.id.icDateMark, getString(R.string.setting_time_watermark), getConfigValue("time_watermark", settings.time_watermark), true);
        bindSettingItem(R.id.icRecordSound, getString(R.string.setting_record_sound), getConfigValue("record_sound", settings.record_sound), true);
        bindSettingItem(R.id.icSwitchDevice, getString(R.string.setting_switch_machine), getConfigValue("switch_machine", settings.switch_machine), true);
        bindSettingItem(R.id.icCollisionWarning, getString(R.string.setting_car_warning), getConfigValue("car_warning", settings.car_warning), true);
        bindSettingItem(R.id.icDriving, getString(R.string.setting_driving), getConfigValue("driving", settings.driving), true);
        bindSettingItem(R.id.icDeviceAbnormal, getString(R.string.setting_abnormal_equipment), getConfigValue("abnormal_equipment", settings.abnormal_equipment), true);
        bindSettingItem(R.id.icCheckUpgade, getString(R.string.setting_upgrade), getConfigValue("upgrade", settings.upgrade), true);
        // A nonzero flag shows as ticked. On a redraw, the listener from the earlier bind is still
        // attached when setChecked runs, so the flag is also written back as 0 or 1 through
        // onCheckedChanged.
        bindCheckItem(R.id.icFormatTF, getString(R.string.setting_format_tf), settings.format_tf != 0);
        bindCheckItem(R.id.icRestore, getString(R.string.setting_factory_reset), settings.factory_reset != 0);
    }

    /**
     * 显示灰色（不可用）的设置列表
     */
    private void showGraySettings(Setting settings) {
        // Same rows as showSettings, but on the gray copies. These rows still get the shared click
        // listener, yet their ids and check box tags match no branch in onClick or
        // onCheckedChanged, so nothing can be edited from them.
        grayParentView.setVisibility(View.VISIBLE);
        parentView.setVisibility(View.GONE);

        bindSettingItem(R.id.icWifiPhraseGray, getString(R.string.setting_wifi_phrase), "", true);
        bindSettingItem(R.id.icPhotoResolutionGray, getString(R.string.setting_photo_resolution), getConfigValue("photo_resolution", settings.photo_resolution), true);
        bindSettingItem(R.id.icVideoResolutionGray, getString(R.string.setting_video_resolution), getConfigValue("video_resolution", settings.video_resolution), true);
        bindSettingItem(R.id.icRecordTimeGray, getString(R.string.setting_video_time), getConfigValue("video_time", settings.video_time), true);
        bindSettingItem(R.id.icVibratGray, getString(R.string.setting_vibration_sensor), getConfigValue("vibration_sensor", settings.vibration_sensor), true);
        bindSettingItem(R.id.icParkVibratGray, getString(R.string.setting_park_vibration_sensor), getConfigValue("park_sensor", settings.park_sensor), true);
        bindSettingItem(R.id.icParkingModeGray, getString(R.string.setting_parking_mode_monitor), getConfigValue("parking_mode", settings.parking_mode), true);
        bindSettingItem(R.id.icShutdownVoltageGray, getString(R.string.setting_off_voltage), getConfigValue("off_voltage", settings.off_voltage), true);
        bindSettingItem(R.id.icDeviceVersionGray, getString(R.string.setting_version_dcdz_4g), settings.version, false);
        bindSettingItem(R.id.icHotSpotGray, getString(R.string.setting_hotspot), getConfigValue("hotspot", settings.hotspot), true);
        bindSettingItem(R.id.icHDRGray, getString(R.string.setting_wdr), getConfigValue("HDR", settings.HDR), true);
        bindSettingItem(R.id.icDateMarkGray, getString(R.string.setting_time_watermark), getConfigValue("time_watermark", settings.time_watermark), true);
        bindSettingItem(R.id.icRecordSoundGray, getString(R.string.setting_record_sound), getConfigValue("record_sound", settings.record_sound), true);
        bindSettingItem(R.id.icSwitchDeviceGray, getString(R.string.setting_switch_machine), getConfigValue("switch_machine", settings.switch_machine), true);
        bindSettingItem(R.id.icCollisionWarningGray, getString(R.string.setting_car_warning), getConfigValue("car_warning", settings.car_warning), true);
        bindSettingItem(R.id.icDrivingGray, getString(R.string.setting_driving), getConfigValue("driving", settings.driving), true);
        bindSettingItem(R.id.icDeviceAbnormalGray, getString(R.string.setting_abnormal_equipment), getConfigValue("abnormal_equipment", settings.abnormal_equipment), true);
        bindSettingItem(R.id.icCheckUpgadeGray, getString(R.string.setting_upgrade), getConfigValue("upgrade", settings.upgrade), true);
        bindCheckItem(R.id.icFormatTFGray, getString(R.string.setting_format_tf), settings.format_tf != 0);
        bindCheckItem(R.id.icRestoreGray, getString(R.string.setting_factory_reset), settings.factory_reset != 0);
    }

    private void parseSettings(String data) {
        // A null, empty or blank response keeps the previous setting and list and only shows a
        // notice.
        if (data == null || TextUtils.isEmpty(data.trim())) {
            showEmptyDataDialog();
            return;
        }
        // Created here and reused by sendMenu and logSetting, which therefore depend on a menu
        // having been parsed.
        gson = new GsonBuilder().create();

        Type type = new TypeToken<Setting>() {
        }.getType();
        // Replaces setting with a new object, so any unsaved edits in the old one are dropped.
        this.setting = gson.fromJson(data, type);
        // Because Gson omits null fields, clearing the password means a save sends one only when
        // the user has typed a new one in showPwdInputDialog.
        this.setting.wifiphrase = null;
        // Both branches draw from the parsed values; an invalid package also blocks the screen
        // with the non-cancelable recharge dialog.
        if (!packageValid) {
            showGraySettings(setting);
            showRechargeDialog();
        } else {
            showSettings(setting);
        }
    }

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
     * Fills the row found by layoutId. Rows with isShowIcon route their clicks to onClick; the
     * others lose their arrow and get no listener. Binding twice sets the same listener again
     * rather than adding a second one.
     */
    private void bindSettingItem(int layoutId, String title, String value, boolean isShowIcon) {
        View informationView = findView(layoutId);
        TextView leftTextView = (TextView) informationView.findViewById(R.id.tvSettingleft);
        TextView contentTextView = (TextView) informationView.findViewById(R.id.tvSettingContent);
        ImageView imageView = (ImageView) informationView.findViewById(R.id.ivEnter);
        leftTextView.setText(title);
        contentTextView.setText(value);
        if (isShowIcon) {
            informationView.setOnClickListener(this);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The box's tag holds layoutId, which is how onClick and onCheckedChanged tell the format and
     * reset boxes apart. The tag also marks the click as a check box click, so the quick-click
     * filter lets it through.
     */
    private void bindCheckItem(int layoutId, String title, boolean isSelect) {
        View FormatTfView = findView(layoutId);
        TextView leftTextView = (TextView) FormatTfView.findViewById(R.id.tvSettingleft);
        CheckBox checkBox = (CheckBox) FormatTfView.findViewById(R.id.cbxSelect);
        leftTextView.setText(title);
        checkBox.setChecked(isSelect);
        checkBox.setTag(layoutId);
        checkBox.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps setting in step with the box for every change, whether the user, a dialog button
        // or syncMenu ticks it. Gray boxes carry gray ids and fall through both branches.
        int vId = (int) buttonView.getTag();
        if (vId == R.id.icRestore) {
            setFactoryReset(isChecked);
        } else if (vId == R.id.icFormatTF) {
            setFormatTf(isChecked);
        }
    }

    private String getConfigValue(String parameter, int option) {
        // Looks up the label for an option code. The parameter must exist in configMap or the
        // lookup throws, and an unknown code yields null.
        return this.settingConfig.configMap.get(parameter).get(option);
    }

    private List<String> getConfigOptions(String parameter) {
        List<String> list = new ArrayList<>();
        HashMap<Integer, String> data = this.settingConfig.configMap.get(parameter);
        // The TreeMap sorts keys, so labels come out in ascending code order. The radio dialog's
        // choice is used as a position in this list: for example, codes 0, 1, 2 give labels at
        // positions 0, 1, 2, and a picked position is stored as the code.
        TreeMap<Integer, String> second = new TreeMap<>(data);
        for (Map.Entry<Integer, String> item : second.entrySet()) {
            list.add(item.getValue().toString());
            System.out.println(item.getValue());
        }
        return list;
    }

    private View findView(int layoutId) {
        return findViewById(layoutId);
    }

    /**
     * By the time this runs, onCheckedChanged has already written the new state. Unticking leaves
     * format_tf at 0 and returns without a dialog; ticking sets it to 1 and asks for confirmation.
     */
    private void onFormatTfClick(View view) {
        // The clicked view is the check box itself, and View.findViewById returns the view when
        // its own id matches, so this keeps that box for syncMenu.
        formatTfCheckBox = view.findViewById(R.id.cbxSelect);

        if (setting.format_tf == 0) {
            return;
        }

        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_formattf_message)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel unticks the box, which through onCheckedChanged puts format_tf
                        // back to 0.
                        formatTfCheckBox.setChecked(false);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The box is already ticked, so confirming only reveals the save bar; the
                        // format request then goes out with the next save.
                        formatTfCheckBox.setChecked(true);
                        saveLayout.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Same flow as onFormatTfClick for the factory reset flag: unticking needs no confirmation,
     * and ticking is undone on cancel.
     */
    private void onFactoryResetClick(View view) {
        factoryResetCheckBox = view.findViewById(R.id.cbxSelect);

        if (setting.factory_reset == 0) {
            return;
        }

        Dialog dialog = new TimaMsgDialog.Builder(this)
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
                .create();
        dialog.show();
    }

    private void setFactoryReset(boolean isChecked) {
        // Flags are stored only as 1 or 0.
        setting.factory_reset = isChecked ? 1 : 0;
    }

    private void setFormatTf(boolean isChecked) {
        setting.format_tf = isChecked ? 1 : 0;
    }

    /**
     * The option dialogs below share this shape. Each lists the labels for a parameter and
     * preselects the current code. On a choice it stores the picked position as the code, redraws
     * the value in the clicked row passed in, and reveals the save bar.
     */
    private void showCarWarningDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("car_warning");
        showRadioGroupDialog(getString(R.string.setting_car_warning), titles, setting.car_warning,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.car_warning = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("car_warning", setting.car_warning));
                        saveLayout.setVisibility(View.VISIBLE);
                        // Logs the whole menu, without the password, after each change.
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // onCancel is not reached through showRadioGroupDialog, which only calls
                        // onConfirm.
                        dialog.dismiss();
                    }
                });
    }

    private void showTimeWatermarkDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("time_watermark");
        showRadioGroupDialog(getString(R.string.setting_time_watermark), titles, setting.time_watermark,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.time_watermark = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("time_watermark", setting.time_watermark));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showAbnormalEquipmentDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("abnormal_equipment");
        showRadioGroupDialog(getString(R.string.setting_abnormal_equipment), titles, setting.abnormal_equipment,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.abnormal_equipment = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("abnormal_equipment", setting.abnormal_equipment));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showDrivingDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("driving");
        showRadioGroupDialog(getString(R.string.setting_driving), titles, setting.driving,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.driving = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("driving", setting.driving));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showHdrDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("HDR");
        showRadioGroupDialog(getString(R.string.setting_wdr), titles, setting.HDR,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.HDR = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("HDR", setting.HDR));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showHotspotDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("hotspot");
        showRadioGroupDialog(getString(R.string.setting_hotspot), titles, setting.hotspot,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.hotspot = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("hotspot", setting.hotspot));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showOffVoltageDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("off_voltage");
        showRadioGroupDialog(getString(R.string.setting_off_voltage), titles, setting.off_voltage,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.off_voltage = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("off_voltage", setting.off_voltage));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showParkSensorDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("vibration_sensor");
        showRadioGroupDialog(getString(R.string.setting_park_vibration_sensor), titles, setting.park_sensor,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.park_sensor = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("vibration_sensor", setting.park_sensor));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showParkingModeDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("parking_mode");
        showRadioGroupDialog(getString(R.string.setting_parking_mode_monitor), titles, setting.parking_mode,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.parking_mode = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("parking_mode", setting.parking_mode));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showPhotoResolutionDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("photo_resolution");
        showRadioGroupDialog(getString(R.string.setting_photo_resolution), titles, setting.photo_resolution,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.photo_resolution = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("photo_resolution", setting.photo_resolution));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showRecordSoundDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("record_sound");
        showRadioGroupDialog(getString(R.string.setting_record_sound), titles, setting.record_sound,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.record_sound = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("record_sound", setting.record_sound));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showVideoTimeDialog(View view) {
        final View rowView = view;
        // video_time codes are one above list positions. A stored 3 preselects position 2, and a
        // stored 0 or below falls back to position 0.
        int selected = (setting.video_time > 0) ? (setting.video_time - 1) : 0;
        List<String> titles = getConfigOptions("video_time");
        showRadioGroupDialog(getString(R.string.setting_video_time), titles, selected,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        // Converts back: picking position 0 stores 1 and position 2 stores 3,
                        // which getConfigValue then looks up as a code.
                        setting.video_time = item + 1;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("video_time", setting.video_time));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showSwitchMachineDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("switch_machine");
        showRadioGroupDialog(getString(R.string.setting_switch_machine), titles, setting.switch_machine,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.switch_machine = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("switch_machine", setting.switch_machine));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showUpgradeDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("upgrade");
        showRadioGroupDialog(getString(R.string.setting_upgrade), titles, setting.upgrade,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.upgrade = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("upgrade", setting.upgrade));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showVibrationSensorDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("vibration_sensor");
        showRadioGroupDialog(getString(R.string.setting_vibration_sensor), titles, setting.vibration_sensor,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.vibration_sensor = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("vibration_sensor", setting.vibration_sensor));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void showVideoResolutionDialog(View view) {
        final View rowView = view;
        List<String> titles = getConfigOptions("video_resolution");
        showRadioGroupDialog(getString(R.string.setting_video_resolution), titles, setting.video_resolution,
                new RadioGroupListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int item) {
                        setting.video_resolution = item;
                        TextView settingContent = (TextView) rowView.findViewById(R.id.tvSettingContent);
                        settingContent.setText(getConfigValue("video_resolution", setting.video_resolution));
                        saveLayout.setVisibility(View.VISIBLE);
                        logSetting();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Only opens the password dialog; the new password stays in setting until the next save.
     */
    private void onWifiPhraseClick() {
        showPwdInputDialog();
    }

    /**
     * Switches back to the editable list without rebinding it, so the list shows the values its
     * rows held before the gray list covered them.
     */
    private void showEditableSettingsView() {
        grayParentView.setVisibility(View.GONE);
        parentView.setVisibility(View.VISIBLE);
    }

    /**
     * One step of the save chain, called after a successful wakeup and again by each delayed
     * retry.
     */
    private void checkOnlineStatus() {
        ApiRequest.CheckOnlineStatus request = new ApiRequest.CheckOnlineStatus();
        Api.getInstance().checkOnlineStatus(request, new ApiNewListener<ApiResponse.CheckOnlineStatus>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiResponse.CheckOnlineStatus response) {
                // A missing or unsuccessful answer ends the chain here. No retry is scheduled, and
                // the loading dialog stays as it is.
                if (response == null || !response.returnSuccess) {
                    return;
                }

                if (response.online) {
                    // Records the device as online in WakeupKit, then hands off to sendMenu.
                    // failCount resets because this attempt reached the device.
                    WakeupKit.setLastOnline(true);
                    hideLoading();
                    sendMenu();// 下发菜单
                    failCount = 0;
                } else {
                    retryOnlineCheck();
                }
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                // A request error fails the whole save at once without counting toward failCount.
                // It returns to the editable list with the save bar shown so the user can retry.
                hideLoading();
                ToastUtils.showToast(RemoteSettingActivity.this, R.string.wakeup_fail);
                saveLayout.setVisibility(View.VISIBLE);
                showEditableSettingsView();
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void hideLoading() {
        // Posts to the UI thread, so any callback can call it. It does nothing when no dialog
        // exists, the dialog is already hidden, or the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing() && !RemoteSettingActivity.this.isFinishing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * First step of every load: shows the load dialog and starts the 29-second settingsPoller. On
     * success it records the package flag and fetches the menu.
     */
    private void checkPayment() {
        final ApiRequest.CheckPayment request = new ApiRequest.CheckPayment();
        Api.getInstance().checkPayment(request, new ApiNewListener<ApiResponse.CheckPayment>() {

            @Override
            public void onStart() {
                String title = getString(R.string.setting_header_get_settings);
                showLoading(title);
                settingsCountdown = 29;
                startPolling(settingsPoller);
            }

            @Override
            public void onSuccess(ApiResponse.CheckPayment response) {
                // The flag is stored before refreshMenu so that parseSettings chooses the editable
                // or gray list from it.
                packageValid = response.params.vailPackage;
                refreshMenu();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                // On failure the menu is not fetched, and the loading dialog stays until
                // settingsPoller times out.
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void refreshMenu() {
        // Without a connection only a toast is shown; the load dialog already opened by
        // checkPayment closes when settingsPoller times out.
        if (TimaUtils.isConnected()) {
            final ApiRequest.RefreshMenu request = new ApiRequest.RefreshMenu();
            Api.getInstance().refreshMenu(request, new ApiNewListener<ApiResponse.RefreshMenu>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(ApiResponse.RefreshMenu response) {
                    hideLoading();
                    parseSettings(response.data);
                    handler.removeCallbacks(settingsPoller);
                    // The freshly loaded menu has no pending edits, so the save bar is hidden.
                    saveLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse errorMsg) {
                    hideLoading();
                    ApiErrorKit.handleError(errorMsg, null);
                    handler.removeCallbacks(settingsPoller);
                }

                @Override
                public void onCancel() {
                    hideLoading();
                }
            });
        } else {
            ToastUtils.showToast(this, getString(R.string.setting_no_network));
        }
    }

    private void confirmExit() {
        // A visible save bar means pending edits or a failed save; leaving then needs confirmation
        // and discards them. Otherwise the activity closes at once.
        if (saveLayout.getVisibility() == View.VISIBLE) {
            Dialog dialog = new TimaMsgDialog.Builder(this)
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
                    .create();
            dialog.show();
        } else {
            finish();
        }
    }

    private void retryOnlineCheck() {
        // Retries the online check every 3 seconds up to 30 times, about 90 seconds after the
        // first offline answer. The 31st offline answer counts a failure and reopens editing with
        // the save bar shown, keeping the user's edits for another try.
        if (wakeupCount < 30) {
            wakeupCount++;
            Message message = new Message();
            message.what = 3;
            handler.sendMessageDelayed(message, 3000);
        } else {
            failCount++;
            hideLoading();
            ToastUtils.showToast(this, R.string.wakeup_fail);
            saveLayout.setVisibility(View.VISIBLE);
            showEditableSettingsView();
        }
    }

    /**
     * Fetches the menu back from the server after sendMenu. It is called once when the send
     * succeeds and then by every third save tick while saveMenuPoller runs.
     */
    private void syncMenu() {
        ApiRequest.SyncMenu request = new ApiRequest.SyncMenu();
        Api.getInstance().syncMenu(request, new ApiNewListener<ApiResponse.SyncMenu>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiResponse.SyncMenu response) {
                hideLoading();
                // The server's copy replaces the local edits and is redrawn through parseSettings,
                // which again chooses between the editable and gray list.
                parseSettings(response.data);
                handler.removeCallbacks(saveMenuPoller);
                saveLayout.setVisibility(View.INVISIBLE);
                ToastUtils.showToast(RemoteSettingActivity.this, getString(R.string.setting_success));
                // Unticking the one-shot boxes runs onCheckedChanged, which sets format_tf and
                // factory_reset to 0 so the next save does not repeat them. Boxes that were never
                // clicked are null and left alone.
                if (formatTfCheckBox != null) {
                    formatTfCheckBox.setChecked(false);
                }
                if (factoryResetCheckBox != null) {
                    factoryResetCheckBox.setChecked(false);
                }
                showEditableSettingsView();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                // Failures before the countdown ends are ignored, because a later sync tick tries
                // again. Only a failure once menuCountdown is 0 ends the save, counts toward
                // failCount and removes saveMenuPoller.
                if (menuCountdown <= 0) {
                    failCount++;
                    hideLoading();
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    saveLayout.setVisibility(View.VISIBLE);
                    showEditableSettingsView();
                    handler.removeCallbacks(saveMenuPoller);
                    ApiErrorKit.handleError(errorMsg, null);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Sends the whole edited setting as JSON. It is reached only from checkOnlineStatus once the
     * device is online, by which time parseSettings has created gson.
     */
    private void sendMenu() {
        if (TimaUtils.isConnected()) {
            ApiRequest.SetMobileMenu request = new ApiRequest.SetMobileMenu();
            request.menus = gson.toJson(setting);
            Api.getInstance().setMobileMenu(request, new ApiNewListener<ApiResponse.SetMobileMenu>() {
                @Override
                public void onStart() {
                    String title = getString(R.string.setting_change_menu);
                    // Each send starts a fresh 29-second save window and the poller whose ticks
                    // trigger the syncs.
                    menuCountdown = 29;
                    showLoading(title);
                    startPolling(saveMenuPoller);// 开启 每隔1秒显示 loading弹窗（更改菜单）
                }

                @Override
                public void onSuccess(ApiResponse.SetMobileMenu response) {
                    // A successful send is checked right away rather than waiting for the first
                    // 3-second tick.
                    syncMenu();
                }

                @Override
                public void onFailure(ApiResponse.BaseResponse errorMsg) {
                    // A send error ends the save at once and returns to editing with the save bar,
                    // without counting toward failCount.
                    handler.removeCallbacks(saveMenuPoller);
                    hideLoading();
                    ToastUtils.showToast(RemoteSettingActivity.this, R.string.setting_fail);
                    saveLayout.setVisibility(View.VISIBLE);
                    showEditableSettingsView();
                    ApiErrorKit.handleError(errorMsg, null);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // Without a connection nothing is sent; the gray list and the hidden save bar from
            // wakeupDevice remain.
            ToastUtils.showToast(this, getString(R.string.setting_no_network));
        }
    }

    private void startPolling(Runnable runnable) {
        // The first tick comes one pollDelay after the call, not at once.
        handler.postDelayed(runnable, pollDelay);
    }

    private void showPromptDialog(String message) {
        new TimaMsgDialog.Builder(this)
                .setMsg(message)
                .setPositiveButton(R.string.button_i_see, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void showLoading(final String title) {
        // Runs on the UI thread and reuses one dialog. A new title while the dialog is shown only
        // changes the message, and nothing opens while the activity is finishing.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(RemoteSettingActivity.this);
                }
                loadingDialog.setMsg(title);
                if (!loadingDialog.isShowing() && !RemoteSettingActivity.this.isFinishing()) {
                    loadingDialog.show();
                }
            }
        });
    }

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
                })
                .create();
        // The dialog cannot be dismissed by back or an outside touch, so the user must either
        // leave the screen or open payment, with the gray list underneath.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void logSetting() {
        // WiFi 密码不写入日志
        String wifiphrase = this.setting.wifiphrase;
        // The password is removed only for the log call and restored right after, so a pending new
        // password still goes out with the next save.
        this.setting.wifiphrase = null;
        LogUtils.e("xxx", gson.toJson(this.setting));
        this.setting.wifiphrase = wifiphrase;
    }

    /**
     * Starts a save attempt; each later step runs from the previous step's success callback.
     */
    private void wakeupDevice() {
        ApiRequest.WakeupDevice request = new ApiRequest.WakeupDevice();
        Api.getInstance().wakeupDevice(request, new ApiNewListener<ApiResponse.WakeupDevice>() {
            @Override
            public void onStart() {
                // onStart resets the online retry count, hides the save bar and redraws the gray
                // list from the current edits, so nothing can be changed while the chain runs.
                wakeupCount = 0;
                saveLayout.setVisibility(View.INVISIBLE);
                showGraySettings(setting);
                String title = getString(R.string.setting_header_wakeup);
                showLoading(title);
            }

            @Override
            public void onSuccess(ApiResponse.WakeupDevice response) {
                // An empty or unsuccessful answer stops the chain here without a failure toast.
                if (response == null || !response.returnSuccess) {
                    return;
                }
                checkOnlineStatus();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                // A wakeup request error counts as a failed attempt and returns to editing with
                // the save bar shown.
                failCount++;
                showEditableSettingsView();
                hideLoading();
                ToastUtils.showToast(RemoteSettingActivity.this, R.string.wakeup_fail);
                saveLayout.setVisibility(View.VISIBLE);
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both buttons report the typed text. The modify button keeps the dialog open and toasts when
     * the password is empty or shorter than 8 characters, so exactly 8 is accepted. An accepted
     * value is only stored in setting and sent with the next save.
     */
    public void showPwdInputDialog() {
        DrWifiSettingDialog mDrSettingDialog = new DrWifiSettingDialog(this, getString(R.string.setting_wifi_phrase), null, getString(R.string.setting_input_new_pwd),
                null, getString(R.string.dialog_cancel), new DrWifiSettingDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String pwd) {
                dialog.dismiss();
            }
        }, getString(R.string.dialog_modify), new DrWifiSettingDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String pwd) {
                if (TextUtils.isEmpty(pwd)) {
                    toastOnUI(getString(R.string.setting_wifi_pwd_empty_note));
                } else if (pwd.length() < 8) {
                    toastOnUI(getString(R.string.setting_input_new_pwd_not_enough));
                } else {
                    setting.wifiphrase = pwd;
                    saveLayout.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }
            }
        });
        mDrSettingDialog.setEditAcceptedByCharNum();
        mDrSettingDialog.show();
    }

    /**
     * Choosing an option confirms at once: the change listener calls onConfirm and closes the
     * dialog, with no separate OK step. The value passed is what TimaRadioGroupDialog reports as
     * checked, which callers use as a position in items.
     */
    public void showRadioGroupDialog(String title, List<String> items, int checkedItem, final RadioGroupListener groupListener) {
        final TimaRadioGroupDialog radioDialog = new TimaRadioGroupDialog(RemoteSettingActivity.this,
                title, items, checkedItem);
        radioDialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup dialog, int item) {
                if (groupListener != null) {
                    groupListener.onConfirm(radioDialog, item);
                    radioDialog.dismiss();
                }
            }
        });
        radioDialog.show();
    }

    public void toastOnUI(String msg) {
        ToastUtils.showShortSafe(msg);
    }

    /**
     * Same unsaved-changes check as the back key.
     */
    public void clickBack(View view) {
        confirmExit();
    }

    /**
     * Callback for showRadioGroupDialog; callers write the picked position into setting in
     * onConfirm.
     */
    public interface RadioGroupListener {
        void onConfirm(DialogInterface dialog, int item);

        void onCancel(DialogInterface dialog);
    }
}
