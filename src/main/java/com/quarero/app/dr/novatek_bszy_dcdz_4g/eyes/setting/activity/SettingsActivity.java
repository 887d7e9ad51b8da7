/*
 * Drives a dash-cam settings screen in which each row opens a picker, text input or confirm
 * dialog, sends one request through the activity's SettingProxy, and redraws every label from
 * DeviceKit's static fields in onRefresh. A picker flow runs show*Dialog, then getTexts for a key,
 * then showRadioGroupDialog with a *Listener, then getIds for the same key, then a proxy setter
 * with a SettingCallback subclass whose onSucceeded writes DeviceKit before the redraw. Each
 * request is opened with preCallAPI before sending and closed with afterCallAPI in its callback.
 * The storage row is built asynchronously by fetchSdSpace from the device's space figure and a
 * total kept in SharedPreferences, held in placeholderText, and copied to the view by onRefresh.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.eyes.setting.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.device.DeviceKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.eyes.setting.proxy.SettingProxy;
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

/**
 * Extends SettingsBaseActivity, which supplies the helpers called here without a definition:
 * getTexts, getIds, idToText, defaultConfig, showRadioGroupDialog, showWifiInputDialog,
 * showPwdInputDialog, showSwitchDeviceDialog, preCallAPI, afterCallAPI, toast and
 * setClickListener.
 */
public class SettingsActivity extends SettingsBaseActivity {
    private static final String logTag = "SettingsActivity";
    /**
     * Text for the storage row. It starts as a fixed initial text until fetchSdSpace or
     * setSdStatusText replaces it.
     */
    private String placeholderText = "\u83b7\u53d6\u4e2d";
    /**
     * One proxy per activity; every device request from this screen goes through it.
     */
    private SettingProxy settingProxy = new SettingProxy();
    /**
     * Assigned in onCreate. getTotalSpace and saveTotalSpace dereference it without a check, so
     * neither may run before onCreate has set it.
     */
    private SharedPreferences preferences;

    /**
     * Each label is bound in initViews and written only in onRefresh. The picker dialogs read the
     * label text back to find the preselected row, so the displayed string also serves as the
     * dialog's selection state.
     */
    private TextView autoRecordText;
    private TextView collisionAlarmText;
    private TextView detectBatteryText;
    private TextView gSensorText;
    private TextView malfunctionRemindText;
    private TextView moveObserveText;
    private TextView movieParkText;
    private TextView parkGSensorText;
    private TextView parkingModeText;
    private TextView photoResolutionText;
    private TextView recordLoopText;
    private TextView soundIndicatorText;
    /**
     * Receives placeholderText on each refresh, never a DeviceKit value, so it changes only after
     * fetchSdSpace or setSdStatusText has updated that field.
     */
    private TextView storageInfoText;
    private TextView timeWatermarkText;
    private TextView upgradeCheckText;
    /**
     * Display only: it shows DeviceKit.fwVersion, and onClick has no branch for a version row.
     */
    private TextView versionText;
    private TextView videoResolutionText;
    private TextView wdrText;
    /**
     * Written with the raw DeviceKit.wifiSSID, without idToText. showWifiSsidDialog reads it back
     * as the prefilled input.
     */
    private TextView wifiSsidText;

    @Override
    public void onCreate(Bundle bundle) {
        // The layout, views and preferences are all set up before super.onCreate. onRefresh
        // dereferences every label field and getTotalSpace reads preferences, so both must be
        // ready before any refresh or fetch result arrives.
        setContentView(R.layout.settings_activity_novatek_bszy_dcdz_4g);

        // Private per-app store that holds the SD total under "total_space".
        preferences = getSharedPreferences("sd_space_com.quarero.app.dr.novatek_bszy_dcdz_4g",
                Context.MODE_PRIVATE);
        initViews();
        // Passes false, so opening the screen only reads the stored total and never overwrites it.
        fetchSdSpace(false);
        super.onCreate(bundle);
    }

    /**
     * Asks the device for its space figure and turns it into the storage row text. With
     * syncToPreferences true, the formatted figure is also recorded as the card's total; with
     * false, the stored total is only read. onCreate calls it with false, and both format flows
     * call it with true through triggerSdSpaceFetch.
     */
    private void fetchSdSpace(final boolean syncToPreferences) {
        settingProxy.getSDSpace(new ApiCallback<SDSpaceResponse>() {
            // A failed fetch changes nothing, so the storage row keeps its current text: initially
            // the value placeholderText starts with.
            @Override
            final public void onFailure(int errorCode, String errorMsg) {
            }

            @Override
            final public void onSuccess(SDSpaceResponse response) {
                // response.space arrives as text. It is parsed to a number and then rendered as a
                // size string, and that one string is both shown before the slash and, when
                // syncing, stored as the total.
                String sdSpace = StorageUtil
                        .getFormatSize(StorageUtil.safeParseDouble(response.space));
                // Only the call made after a successful format passes true. The size reported
                // right after formatting is then stored as the card's total and used as the second
                // half of the text from then on.
                if (syncToPreferences) {
                    // Saved before the text below is built, so the same call reads back the value
                    // it just stored. If the formatted size were S, the row would read S/S right
                    // after a format.
                    saveTotalSpace(sdSpace);
                }
                // Built as "current/total", with total read from preferences. If no format has
                // gone through this screen yet, the stored default is used. When the SD card is
                // not ready, the whole text is replaced by a fixed notice.
                String text = sdSpace + "/" + getTotalSpace();
                // The readiness check runs only after saving, so a sync call still stores the
                // total even when the card is then reported as not ready and the fixed notice is
                // shown.
                if (!DeviceKit.isSDReady()) {
                    text = "\u65e0\u5b58\u50a8\u5361\u6216\u5b58\u50a8\u5361\u5f02\u5e38";
                }

                // Kept in a field rather than written to the view. onRefresh copies it into
                // storageInfoText, so the text survives every later refresh.
                placeholderText = text;
                // The text is set in the field before this post, and only the redraw itself is
                // posted to the UI thread, since the callback may run on another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    final public void run() {
                        // The response may arrive after the screen has begun finishing. In that
                        // case the redraw is skipped so no views of a closing screen are touched.
                        if (!isFinishing()) {
                            onRefresh();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shares the "total_space" key with saveTotalSpace; both must use the same string, or the
     * total after the slash would never change.
     */
    private String getTotalSpace() {
        // Returns the fixed default string until saveTotalSpace has stored a value.
        return this.preferences.getString("total_space", "\u672a\u77e5");
    }

    /**
     * Within this class the callers are fetchSdSpace, only when syncToPreferences is true, and the
     * static storeTotalSpace.
     */
    private void saveTotalSpace(String totalSpace) {
        // apply() updates the in-memory copy at once and writes to disk later, so getTotalSpace
        // sees the new value immediately.
        this.preferences.edit().putString("total_space", totalSpace).apply();
    }

    // 通知刷新SD空间信息
    public static void triggerSdSpaceFetch(SettingsActivity settingsActivity, boolean syncToPreferences) {
        // Static bridge so anonymous callbacks can start a fetch on a given instance. Both format
        // flows call it from onSucceeded with true, so the total is reset after each successful
        // format.
        settingsActivity.fetchSdSpace(syncToPreferences);
    }

    /**
     * Lets listeners and callbacks reach the proxy of a given activity instance.
     */
    public static SettingProxy getSettingProxy(SettingsActivity settingsActivity) {
        // Returns the instance's single proxy, so listeners, dialogs and syncTime all send their
        // requests through the same object.
        return settingsActivity.settingProxy;
    }

    /**
     * Replaces the storage text shown on the next onRefresh and returns the same string, so a
     * caller can use it inline.
     */
    public static String setSdStatusText(SettingsActivity settingsActivity, String text) {
        settingsActivity.placeholderText = text;
        return text;
    }

    /**
     * Static wrapper over getTotalSpace. It reads the same key and returns the fixed default
     * string when nothing has been stored yet.
     */
    public static String readTotalSpace(SettingsActivity settingsActivity) {
        return settingsActivity.getTotalSpace();
    }

    /**
     * Static wrapper over saveTotalSpace. It sets the figure shown after the slash without a
     * device request, and the row picks it up on the next fetchSdSpace.
     */
    public static void storeTotalSpace(SettingsActivity settingsActivity, String totalSpace) {
        settingsActivity.saveTotalSpace(totalSpace);
    }

    /**
     * Called from the onSucceeded hooks of factory reset (true) and of the Wi-Fi name and password
     * flows (false). Those hooks run inside successTask on the UI thread, so the dialog is built
     * there.
     */
    public static void triggerReconnectDialog(SettingsActivity settingsActivity, boolean factoryReset) {
        settingsActivity.showReconnectDialog(factoryReset);
    }

    /**
     * Shown after a Wi-Fi name, Wi-Fi password or factory reset request succeeds. factoryReset picks the
     * notice: true for reset, false for the Wi-Fi changes.
     */
    private void showReconnectDialog(boolean factoryReset) {
        // Builds a one-button notice; the message resource is the only thing factoryReset changes.
        Dialog dialog = new TimaMsgDialog.Builder(this).setMsg(
                factoryReset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override // android.content.DialogInterface.OnClickListener
                    final public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // preCallAPI follows the dismiss. The reconnect request uses a plain
                        // ApiCallback rather than a SettingCallback, so no toast or onRefresh
                        // follows it, and each branch below has to call afterCallAPI itself.
                        preCallAPI();
                        getSettingProxy(SettingsActivity.this).reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            final public void onFailure(int errorCode, String errorMsg) {
                                // The connection is dropped whatever the reconnect call returns.
                                // afterCallAPI runs on both paths, so the state opened by
                                // preCallAPI is always closed.
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }

                            @Override
                            final public void onSuccess(DeviceResponse deviceResponse) {
                                // Same two steps as onFailure. The response body is not read, and
                                // after disConnect the screen no longer has a device connection.
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }
                        });
                    }
                })
                .create();
        // Not cancelable, so the only way out is OK, which always sends reconnectWifi and then
        // disconnects.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Callback for a single settings request. Both outcomes are posted to the UI thread, and each
     * ends with afterCallAPI and onRefresh. So every request started with preCallAPI is closed out
     * whether it succeeds or fails. Subclasses override onSucceeded or onFailed for side effects.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * When false, the generic success and failure toasts are skipped. The factory reset and
         * storage format flows pass false and give their own feedback.
         */
        public boolean showToast = true;
        /**
         * Failure path, mirroring the success path. DeviceKit is left untouched, so onRefresh
         * redraws the value the device last confirmed and the picker choice falls back on screen.
         */
        public Runnable failureTask = new Runnable() {
            @Override
            final public void run() {
                // afterCallAPI comes first, matching the success path, so the request state is
                // closed before any hook or redraw runs.
                afterCallAPI();
                // onFailed is empty by default. Within this class only the storage format flow
                // overrides it, showing its own message, because it passes showToast false and the
                // generic toast below is skipped.
                onFailed();
                onRefresh();
                if (showToast) {
                    // The enclosing activity is reached through a helper because inside this
                    // anonymous Runnable, this refers to the Runnable and not to the callback or
                    // the activity.
                    SettingsActivity activity = getOuterActivity();
                    activity.toast(activity.getString(R.string.set_fail));
                }
            }
        };
        /**
         * Success path, run on the UI thread. afterCallAPI closes the preCallAPI the caller
         * issued. onSucceeded then writes the new value into DeviceKit, and only after that does
         * onRefresh redraw the labels. If onRefresh ran before the hook, the label would keep the
         * old value until the next refresh.
         */
        public Runnable successTask = new Runnable() {
            @Override
            final public void run() {
                afterCallAPI();
                onSucceeded();
                onRefresh();
                // With showToast false, as in factory reset and the storage format flow, success
                // is signalled only by what onSucceeded does: the reconnect notice or the
                // refreshed storage row.
                if (showToast) {
                    SettingsActivity activity = getOuterActivity();
                    activity.toast(activity.getString(R.string.set_success));
                }
            }
        };

        /**
         * Hook for the failure path, run on the UI thread after afterCallAPI and before onRefresh.
         * It does nothing by default.
         */
        public void onFailed() {
        }

        /**
         * Hook for the success path, run before the redraw. Picker callbacks write the confirmed
         * value into a DeviceKit field here, while the format, reset and Wi-Fi flows start a
         * follow-up action instead.
         */
        public void onSucceeded() {
        }

        /**
         * errorCode and errorMsg are not passed on, so every failure is handled the same way no
         * matter what the device reported.
         */
        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // Posted to the UI thread because the task redraws views and may show a toast.
            runOnUiThread(this.failureTask);
        }

        /**
         * The response body is ignored. Success is judged only by this method being called, and
         * the redraw uses whatever onSucceeded put into DeviceKit.
         */
        @Override
        public void onSuccess(DeviceResponse response) {
            runOnUiThread(this.successTask);
        }

        /**
         * Returns the activity that created this callback. Both posted tasks use it for toasts and
         * string lookup.
         */
        final SettingsActivity getOuterActivity() {
            return SettingsActivity.this;
        }

        /**
         * Keeps showToast true. It is used by syncTime, the Wi-Fi flows, the format dialog and,
         * through implicit super calls, every picker callback.
         */
        public SettingCallback() {
        }

        /**
         * Used with false by the factory reset and storage format flows, which give their own
         * feedback.
         */
        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }
    }

    /**
     * Applies the chosen record mode. Like every picker listener below, it writes to DeviceKit
     * only once the device confirms, so a label never shows a value the device rejected.
     */
    public class AutoRecordListener extends RadioGroupListener {
        /**
         * Set to the activity that creates the listener. onConfirm uses it for getIds, preCallAPI
         * and the proxy rather than the implicit outer instance.
         */
        final SettingsActivity activity;

        AutoRecordListener(SettingsActivity activity) {
            this.activity = activity;
        }

        /**
         * Cancelling sends nothing and calls no preCallAPI, so there is no request state to close.
         * The same holds for every picker listener below.
         */
        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        /**
         * i is the position chosen in a dialog built from getTexts("record_mode"). getIds for the
         * same key must therefore list ids in the same order, with at least as many entries. If
         * getIds returns null, nothing is sent, preCallAPI is not called, and the dialog still
         * closes.
         */
        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            List<String> ids = activity.getIds("record_mode");
            if (ids != null) {
                // preCallAPI runs only inside the null check, so it is always paired with the
                // single afterCallAPI that the callback's success or failure task will run.
                activity.preCallAPI();
                // Example: if getIds returned [x0, x1, x2] and row 1 were confirmed, value would
                // be x1. That string is sent now and written to DeviceKit.recordMode only on
                // success.
                final String value = ids.get(checkedId);
                // The static getSettingProxy is reached through the instance with itself as the
                // argument and returns activity.settingProxy.
                activity.getSettingProxy(activity).setAutoRecord(value, new AutoRecordSetCallback(this, value));
            }
            // Dismissed right after the request is sent, without waiting for a response. The
            // outcome appears later through the callback's toast and onRefresh.
            dialog.dismiss();
        }

        /**
         * Holds the id string itself. The list-and-index callbacks elsewhere look the same string
         * up on success with ids.get(checkedId), which equals the id sent in the request.
         */
        private class AutoRecordSetCallback extends SettingCallback {
            final AutoRecordListener listener;
            final String value;

            AutoRecordSetCallback(AutoRecordListener autoRecordListener, String value) {
                this.listener = autoRecordListener;
                this.value = value;
            }

            @Override
            final public void onSucceeded() {
                // value was captured when the row was confirmed, so the stored string is exactly
                // the one that was sent, whatever happens to the list afterwards.
                DeviceKit.recordMode = this.value;
            }

        }
    }

    /**
     * Same pattern for the "collision_alarm" key; DeviceKit.collisionAlarm changes only on
     * success.
     */
    public class CollisionAlarmListener extends RadioGroupListener {
        final SettingsActivity activity;

        CollisionAlarmListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            // Same steps as the record mode picker: look up the ids, open the request only when
            // the list exists, send ids.get(checkedId), then dismiss.
            List<String> ids = activity.getIds("collision_alarm");
            if (ids != null) {
                activity.preCallAPI();
                activity.getSettingProxy(activity)
                        .setCollisionAlarm(ids.get(checkedId), new CollisionAlarmSetCallback(this, ids, checkedId));
            }
            dialog.dismiss();
        }

        /**
         * Keeps the list and the index rather than the string. onSucceeded indexes the list again,
         * so the entry at checkedId must still be the one that was sent when the response arrives.
         */
        private class CollisionAlarmSetCallback extends SettingCallback {
            final CollisionAlarmListener listener;
            final List ids;
            final int checkedId;

            CollisionAlarmSetCallback(CollisionAlarmListener collisionAlarmListener, List ids, int checkedId) {
                this.listener = collisionAlarmListener;
                this.ids = ids;
                this.checkedId = checkedId;
            }

            @Override
            final public void onSucceeded() {
                // The list is held as a raw List, so the element is cast back to String before it
                // is stored.
                DeviceKit.collisionAlarm = (String) this.ids.get(this.checkedId);
            }

        }
    }

    /**
     * Same pattern for the "detect_battery" key; the index must be valid in the list from getIds.
     */
    public class DetectBatteryListener extends RadioGroupListener {
        final SettingsActivity activity;

        DetectBatteryListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            // The key "detect_battery" must match the one showDetectBatteryDialog passes to
            // getTexts and the one onRefresh passes to idToText, so that the row index, the id and
            // the label all come from the same option set.
            List<String> ids = activity.getIds("detect_battery");
            if (ids != null) {
                activity.preCallAPI();
                activity.getSettingProxy(activity)
                        .setDetectBattery(ids.get(checkedId), new DetectBatterySetCallback(this, ids, checkedId));
            }
            dialog.dismiss();
        }

        /**
         * Holds the list and the index; on success the same entry is read again and cast to
         * String.
         */
        private class DetectBatterySetCallback extends SettingCallback {
            final DetectBatteryListener listener;
            final List ids;
            final int checkedId;

            public DetectBatterySetCallback(DetectBatteryListener detectBatteryListener, List ids, int checkedId) {
                this.listener = detectBatteryListener;
                this.ids = ids;
                this.checkedId = checkedId;
            }

            @Override
            final public void onSucceeded() {
                DeviceKit.detectBattery = (String) this.ids.get(this.checkedId);
            }

        }
    }

    /**
     * Same pattern for the "gsensor" key.
     */
    public class GSensorListener extends RadioGroupListener {
        final SettingsActivity activity;

        GSensorListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialogInterface, int checkedId) {
            // "gsensor" here must equal the key in showGSensorDialog and in the idToText call for
            // gSensorText. Otherwise the confirmed index would pick an id from a different list
            // than the texts shown.
            List<String> ids = activity.getIds("gsensor");
            if (ids != null) {
                this.activity.preCallAPI();
                this.activity.getSettingProxy(this.activity)
                        .setGSensor(ids.get(checkedId), new GSensorSetCallback(this, ids, checkedId));
            }
            dialogInterface.dismiss();
        }

        private class GSensorSetCallback extends SettingCallback {
            final GSensorListener listener;
            final List ids;
            final int checkedId;

            GSensorSetCallback(GSensorListener gSensorListener, List ids, int checkedId) {
                this.listener = gSensorListener;
                this.ids = ids;
                this.checkedId = checkedId;
            }

            @Override
            final public void onSucceeded() {
                DeviceKit.gSensor = (String) this.ids.get(this.checkedId);
            }

        }
    }

    /**
     * Picker for the "looping_video" key. Its label field is recordLoopText, and the confirmed
     * value lands in DeviceKit.loopingVideo.
     */
    public class LoopingVideoListener extends RadioGroupListener {
        final SettingsActivity activity;

        LoopingVideoListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            // A null list skips the request but still dismisses below, so the dialog closes
            // without sending anything.
            List<String> ids = activity.getIds("looping_video");
            if (ids != null) {
                activity.preCallAPI();
                activity.getSettingProxy(activity)
                        .setLoopingVideo(ids.get(checkedId), new LoopingVideoSetCallback(this, ids, checkedId));
            }
            dialog.dismiss();
        }

        private class LoopingVideoSetCallback extends SettingCallback {
            final LoopingVideoListener listener;
            final List ids;
            final int checkedId;

            LoopingVideoSetCallback(LoopingVideoListener loopingVideoListener, List ids, int checkedId) {
                this.listener = loopingVideoListener;
                this.ids = ids;
                this.checkedId = checkedId;
            }

            @Override
            final public void onSucceeded() {
                // Written only here, after the device accepts. onRefresh then maps it back through
                // idToText for recordLoopText.
                DeviceKit.loopingVideo = (String) this.ids.get(this.checkedId);
            }

        }
    }

    /**
     * Picker for "malfunction_remind". Success writes DeviceKit.malfunctionRemind, which onRefresh
     * maps back through the same key.
     */
    public class MalfunctionRemindListener extends RadioGroupListener {
        final SettingsActivity activity;

        MalfunctionRemindListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            List<String> ids = activity.getIds("malfunction_remind");
            if (ids != null) {
                activity.preCallAPI();
                activity.getSettingProxy(activity)
                        .setMalfunctionRemind(ids.get(checkedId), new MalfunctionRemindSetCallback(this, ids, checkedId));
            }
            dialog.dismiss();
        }

        private class MalfunctionRemindSetCallback extends SettingCallback {
            final MalfunctionRemindListener listener;
            final List ids;
            final int checkedId;

            MalfunctionRemindSetCallback(MalfunctionRemindListener malfunctionRemindListener, List ids, int checkedId) {
                this.listener = malfunctionRemindListener;
                this.ids = ids;
                this.checkedId = checkedId;
            }

            @Override
            final public void onSucceeded() {
                DeviceKit.malfunctionRemind = (String) this.ids.get(this.checkedId);
            }

        }
    }

    /**
     * Picker for "move_observe". Like the record mode picker, it hands the id string itself to its
     * callback instead of the list and index.
     */
    public class MoveObserveListener extends RadioGroupListener {
        final SettingsActivity activity;

        MoveObserveListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            List<String> ids = activity.getIds("move_observe");
            if (ids != null) {
                activity.preCallAPI();
                // The id is taken once here and used both for the request and, through the
                // callback, for DeviceKit.moveObserve.
                final String value = ids.get(checkedId);
                activity.getSettingProxy(activity)
                        .setMoveObserve(value, new MoveObserveSetCallback(this, value));
            }
            dialog.dismiss();
        }

        private class MoveObserveSetCallback extends SettingCallback {
            final MoveObserveListener listener;
            final String value;

            MoveObserveSetCallback(MoveObserveListener moveObserveListener, String value) {
                this.listener = moveObserveListener;
                this.value = value;
            }

            @Override
            final public void onSucceeded() {
                DeviceKit.moveObserve = this.value;
            }

        }
    }

    /**
     * Picker for the "movie_park" key, opened from the rl_movie_park row, shown in movieParkText
     * and stored in DeviceKit.moviePark.
     */
    public class MoviePackListener extends RadioGroupListener {
        final SettingsActivity activity;

        MoviePackListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            List<String> ids = activity.getIds("movie_park");
            if (ids != null) {
                activity.preCallAPI();
                activity.getSettingProxy(activity)
                        .setMoviePark(ids.get(checkedId), new MoviePackSetCallback(this, ids, checkedId));
            }
            dialog.dismiss();
        }

        private class MoviePackSetCallback extends SettingCallback {
            final MoviePackListener listener;
            final List ids;
            final int checkedId;

            MoviePackSetCallback(MoviePackListener moviePackListener, List ids, int checkedId) {
                this.listener = moviePackListener;
                this.ids = ids;
                this.checkedId = checkedId;
            }

            @Override
            final public void onSucceeded() {
                DeviceKit.moviePark = (String) this.ids.get(this.checkedId);
            }

        }
    }

    /**
     * Picker for "park_gsensor". It is separate from the G-sensor picker, with its own key, label
     * and DeviceKit.parkGSensor field.
     */
    public class ParkGSensorListener extends RadioGroupListener {
        final SettingsActivity activity;

        ParkGSensorListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            List<String> ids = activity.getIds("park_gsensor");
            if (ids != null) {
                activity.preCallAPI();
                activity.getSettingProxy(activity)
                        .setParkGSensor(ids.get(checkedId), new ParkGSensorSetCallback(this, ids, checkedId));
            }
            dialog.dismiss();
        }

        private class ParkGSensorSetCallback extends SettingCallback {
            final ParkGSensorListener listener;
            final List ids;
            final int checkedId;

            ParkGSensorSetCallback(ParkGSensorListener parkGSensorListener, List ids, int checkedId) {
                this.listener = parkGSensorListener;
                this.ids = ids;
                this.checkedId = checkedId;
            }

            @Override
            final public void onSucceeded() {
                DeviceKit.parkGSensor = (String) this.ids.get(this.checkedId);
            }

        }
    }

    /**
     * Picker for "parking_mode". The request goes through setParkingMode, and
     * DeviceKit.parkingMode changes only on success.
     */
    public class ParkingModeListener extends RadioGroupListener {
        final SettingsActivity activity;

        ParkingModeListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            List<String> ids = activity.getIds("parking_mode");
            if (ids != null) {
                activity.preCallAPI();
                activity.getSettingProxy(activity)
                        .setParkingMode(ids.get(checkedId), new ParkingModeSetCallback(this, ids, checkedId));
            }
            dialog.dismiss();
        }

        private class ParkingModeSetCallback extends SettingCallback {
            final ParkingModeListener listener;
            final List ids;
            final int checkedId;

            ParkingModeSetCallback(ParkingModeListener parkingModeListener, List ids, int checkedId) {
                this.listener = parkingModeListener;
                this.ids = ids;
                this.checkedId = checkedId;
            }

            @Override
            final public void onSucceeded() {
                DeviceKit.parkingMode = (String) this.ids.get(this.checkedId);
            }

        }
    }

    /**
     * Picker for "photo_resolution". The request goes through setPhotoRes, and the result is kept
     * in DeviceKit.imageRes, which onRefresh maps into photoResolutionText.
     */
    public class PhotoResolutionListener extends RadioGroupListener {
        final SettingsActivity activity;

        PhotoResolutionListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            List<String> ids = activity.getIds("photo_resolution");
            if (ids != null) {
                activity.preCallAPI();
                activity.getSettingProxy(activity)
                        .setPhotoRes(ids.get(checkedId), new PhotoResolutionSetCallback(this, ids, checkedId));
            }
            dialog.dismiss();
        }

        private class PhotoResolutionSetCallback extends SettingCallback {
            final PhotoResolutionListener listener;
            final List ids;
            final int checkedId;

            PhotoResolutionSetCallback(PhotoResolutionListener photoResolutionListener, List ids, int checkedId) {
                this.listener = photoResolutionListener;
                this.ids = ids;
                this.checkedId = checkedId;
            }

            @Override
            final public void onSucceeded() {
                DeviceKit.imageRes = (String) this.ids.get(this.checkedId);
            }

        }
    }

    /**
     * Picker for "sound_indicator". It captures the id string at confirm time and writes
     * DeviceKit.soundIndicator on success.
     */
    public class SoundIndicatorListener extends RadioGroupListener {
        final SettingsActivity activity;

        SoundIndicatorListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            List<String> ids = activity.getIds("sound_indicator");
            if (ids != null) {
                activity.preCallAPI();
                final String value = ids.get(checkedId);
                activity.getSettingProxy(activity)
                        .setSoundIndicator(value, new SoundIndicatorSetCallback(this, value));
            }
            dialog.dismiss();
        }

        private class SoundIndicatorSetCallback extends SettingCallback {
            final SoundIndicatorListener listener;
            final String value;

            /**
             * ctx is the listener that created this callback; only the id string is used when the
             * response succeeds.
             */
            public SoundIndicatorSetCallback(SoundIndicatorListener ctx, String value) {
                this.listener = ctx;
                this.value = value;
            }

            @Override
            final public void onSucceeded() {
                DeviceKit.soundIndicator = this.value;
            }

        }
    }

    /**
     * Picker for "upgrade_check". It keeps the list and the index and writes
     * DeviceKit.upgradeCheck on success.
     */
    public class UpgradeCheckListener extends RadioGroupListener {
        final SettingsActivity activity;

        UpgradeCheckListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            List<String> ids = activity.getIds("upgrade_check");
            if (ids != null) {
                activity.preCallAPI();
                activity.getSettingProxy(activity)
                        .setUpgradeCheck(ids.get(checkedId), new UpgradeCheckSetCallback(this, ids, checkedId));
            }
            dialog.dismiss();
        }

        private class UpgradeCheckSetCallback extends SettingCallback {
            final UpgradeCheckListener listener;
            final List ids;
            final int checkedId;

            UpgradeCheckSetCallback(UpgradeCheckListener upgradeCheckListener, List ids, int checkedId) {
                this.listener = upgradeCheckListener;
                this.ids = ids;
                this.checkedId = checkedId;
            }

            @Override
            final public void onSucceeded() {
                DeviceKit.upgradeCheck = (String) this.ids.get(this.checkedId);
            }

        }
    }

    /**
     * Picker for "video_resolution". Its dialog opens only when the label already matches an
     * option, so it starts with a row selected.
     */
    public class VideoResolutionListener extends RadioGroupListener {
        final SettingsActivity activity;

        VideoResolutionListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            List<String> ids = activity.getIds("video_resolution");
            if (ids != null) {
                activity.preCallAPI();
                activity.getSettingProxy(activity)
                        .setVideoRes(ids.get(checkedId), new VideoResolutionSetCallback(this, ids, checkedId));
            }
            dialog.dismiss();
        }

        private class VideoResolutionSetCallback extends SettingCallback {
            final VideoResolutionListener listener;
            final List ids;
            final int checkedId;

            VideoResolutionSetCallback(VideoResolutionListener videoResolutionListener, List ids, int checkedId) {
                this.listener = videoResolutionListener;
                this.ids = ids;
                this.checkedId = checkedId;
            }

            @Override
            final public void onSucceeded() {
                DeviceKit.videoRes = (String) this.ids.get(this.checkedId);
            }

        }
    }

    /**
     * Same pattern, but the key is "timestamp" and the result goes to DeviceKit.watermark.
     */
    public class WatermarkListener extends RadioGroupListener {
        final SettingsActivity activity;

        WatermarkListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            List<String> ids = activity.getIds("timestamp");
            if (ids != null) {
                activity.preCallAPI();
                final String value = ids.get(checkedId);
                activity.getSettingProxy(activity)
                        .setWatermark(value, new WatermarkSetCallback(this, value));
            }
            dialog.dismiss();
        }

        private class WatermarkSetCallback extends SettingCallback {
            final WatermarkListener listener;
            final String value;

            WatermarkSetCallback(WatermarkListener watermarkListener, String value) {
                this.listener = watermarkListener;
                this.value = value;
            }

            @Override
            final public void onSucceeded() {
                DeviceKit.watermark = this.value;
            }

        }
    }

    /**
     * Picker for "wdr". It captures the id string and writes DeviceKit.wDR on success; onRefresh
     * shows it in wdrText.
     */
    public class WdrListener extends RadioGroupListener {
        final SettingsActivity activity;

        WdrListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        final public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        final public void onConfirm(DialogInterface dialog, int checkedId) {
            List<String> ids = activity.getIds("wdr");
            if (ids != null) {
                activity.preCallAPI();
                final String value = ids.get(checkedId);
                activity.getSettingProxy(activity)
                        .setWDR(value, new WdrSetCallback(this, value));
            }
            dialog.dismiss();
        }

        private class WdrSetCallback extends SettingCallback {
            final WdrListener listener;
            final String value;

            WdrSetCallback(WdrListener wdrListener, String value) {
                this.listener = wdrListener;
                this.value = value;
            }

            @Override
            final public void onSucceeded() {
                DeviceKit.wDR = this.value;
            }

        }
    }

    /**
     * No dialog opens when the option list is empty. The current label text is searched among the
     * option texts to preselect a row. When the label matches none of them, for example while it
     * still shows its initial text, indexOf yields -1 and that is passed on unchanged.
     */
    private void showAutoRecordModeDialog() {
        // getTexts is dereferenced without a null check here, whereas the listeners do check the
        // result of getIds.
        List<String> texts = getTexts("record_mode");
        if (texts.size() != 0) {
            // Preselection works only if idToText in onRefresh produces exactly one of the strings
            // getTexts returns for this key.
            int indexOf = texts.indexOf(this.autoRecordText.getText().toString());
            // A new listener is built each time the dialog opens, so no selection state carries
            // over from one opening to the next.
            showRadioGroupDialog(getString(R.string.setting_auto_record), texts, indexOf, new AutoRecordListener(this));
        }
    }

    private void showCollisionAlarmDialog() {
        List<String> texts = getTexts("collision_alarm");
        if (texts.size() != 0) {
            // Example: with options [A, B] and the label showing B, indexOf gives 1 and row 1 is
            // preselected; with the label showing C it gives -1.
            int indexOf = texts.indexOf(this.collisionAlarmText.getText().toString());
            showRadioGroupDialog(getString(R.string.setting_collision_alarm), texts, indexOf, new CollisionAlarmListener(this));
        }
    }

    private void showDetectBatteryDialog() {
        List<String> texts = getTexts("detect_battery");
        if (texts.size() != 0) {
            int indexOf = texts.indexOf(this.detectBatteryText.getText().toString());
            // The title comes from a resource specific to this device model, while the options
            // come from the shared "detect_battery" key.
            showRadioGroupDialog(getString(R.string.setting_detect_battery_dcdz_4g), texts, indexOf, new DetectBatteryListener(this));
        }
    }

    /**
     * The analytics event fires as soon as the dialog opens, before the user confirms or cancels.
     * The same holds for the format, storage and Wi-Fi dialogs.
     */
    private void showFactoryResetDialog() {
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        // The message is a resource here, unlike the storage dialog, which builds its message from
        // literal strings.
        TimaMsgDialog.Builder msgDialog = new TimaMsgDialog.Builder(this).setMsg(R.string.setting_reset_message);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            final public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
        // Cancel only dismisses; no request is sent and preCallAPI is not called.
        msgDialog.setNegativeButton(R.string.dialog_cancel, listener)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override // android.content.DialogInterface.OnClickListener
                    final public void onClick(DialogInterface dialogInterface, int i) {
                        // preCallAPI is issued before the request, and the SettingCallback's
                        // success or failure task closes it with afterCallAPI.
                        preCallAPI();
                        getSettingProxy(SettingsActivity.this)
                                .setFactoryReset(new SettingCallback(false) {
                                    @Override
                                    public final void onSucceeded() {
                                        triggerReconnectDialog(SettingsActivity.this, true);
                                    }
                                });
                        // Here the dialog is dismissed after the request is sent, whereas the
                        // format and Wi-Fi flows dismiss first.
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    /**
     * Format request from the rl_format row. A default SettingCallback is used, so both outcomes
     * show the generic toast. On success the space is fetched again with syncToPreferences true,
     * which resets the stored total.
     */
    private void showFormatDialog() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_format_message).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            final public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            final public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                preCallAPI();
                getSettingProxy(SettingsActivity.this)
                        .setFormat(new SettingCallback() {
                            @Override
                            public final void onSucceeded() {
                                // Runs on the UI thread inside successTask, before its onRefresh.
                                // The fetch completes later and redraws the storage row through
                                // its own posted onRefresh.
                                triggerSdSpaceFetch(SettingsActivity.this, true);
                            }
                        });
            }
        }).create().show();
    }

    /**
     * Second way to reach the same setFormat request, opened from the storage row. It passes
     * showToast false and overrides both hooks: success fetches the space and stores the new
     * total, and failure shows its own message.
     */
    private void showStorageFormatDialog() {
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        // The cancel button has no listener; it only closes the dialog, and no request is sent.
        new TimaMsgDialog.Builder(this).setMsg("校准存储空间将格式化，并清除所有录制数据").setNegativeButton(R.string.dialog_cancel, null).setPositiveButton("格式化", new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            final public void onClick(final DialogInterface dialogInterface, int i) {
                // Here preCallAPI comes before the dismiss. Either order leaves exactly one
                // preCallAPI for the callback's afterCallAPI to close.
                preCallAPI();
                dialogInterface.dismiss();
                getSettingProxy(SettingsActivity.this)
                        .setFormat(new SettingCallback(false) {
                            @Override
                            final public void onSucceeded() {
                                triggerSdSpaceFetch(SettingsActivity.this, true);
                            }

                            @Override
                            public void onFailed() {
                                // Shown in place of the generic failure toast, which showToast
                                // false suppresses. It appears after afterCallAPI and before the
                                // redraw.
                                toast("格式化失败");
                            }
                        });
            }
        }).show();
    }

    private void showGSensorDialog() {
        List<String> texts = getTexts("gsensor");
        if (texts.size() != 0) {
            // gSensorText is compared with the "gsensor" option texts; a label produced by a
            // different key would never match.
            int indexOf = texts.indexOf(this.gSensorText.getText().toString());
            showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), texts, indexOf, new GSensorListener(this));
        }
    }

    private void showMalfunctionRemindDialog() {
        List<String> texts = getTexts("malfunction_remind");
        if (texts.size() != 0) {
            int indexOf = texts.indexOf(this.malfunctionRemindText.getText().toString());
            showRadioGroupDialog(getString(R.string.setting_device_malfunction_remind), texts, indexOf, new MalfunctionRemindListener(this));
        }
    }

    private void showLoopingVideoDialog() {
        List<String> texts = getTexts("looping_video");
        if (texts.size() != 0) {
            // The label compared here is recordLoopText, paired with the "looping_video" key.
            int indexOf = texts.indexOf(this.recordLoopText.getText().toString());
            showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), texts, indexOf, new LoopingVideoListener(this));
        }
    }

    private void showMoveObserveDialog() {
        List<String> texts = getTexts("move_observe");
        if (texts.size() != 0) {
            // With the label still at its layout text before settings load, indexOf gives -1 and
            // the dialog opens with that value.
            int indexOf = texts.indexOf(this.moveObserveText.getText().toString());
            showRadioGroupDialog(getString(R.string.setting_motion_detect), texts, indexOf, new MoveObserveListener(this));
        }
    }

    private void showMoviePackDialog() {
        List<String> texts = getTexts("movie_park");
        if (texts.size() != 0) {
            // movieParkText is searched among the "movie_park" texts to choose the starting row.
            int indexOf = texts.indexOf(this.movieParkText.getText().toString());
            showRadioGroupDialog(getString(R.string.setting_movie_park), texts, indexOf, new MoviePackListener(this));
        }
    }

    private void showParkGSensorDialog() {
        List<String> texts = getTexts("park_gsensor");
        if (texts.size() != 0) {
            // parkGSensorText is paired with the "park_gsensor" key, not with the main G-sensor
            // key.
            int indexOf = texts.indexOf(this.parkGSensorText.getText().toString());
            showRadioGroupDialog(getString(R.string.setting_park_gsensor_novatek), texts, indexOf, new ParkGSensorListener(this));
        }
    }

    private void showParkingModeDialog() {
        List<String> texts = getTexts("parking_mode");
        if (texts.size() != 0) {
            // parkingModeText is searched among the "parking_mode" texts.
            int indexOf = texts.indexOf(this.parkingModeText.getText().toString());
            showRadioGroupDialog(getString(R.string.setting_parking_mode_monitor), texts, indexOf, new ParkingModeListener(this));
        }
    }

    private void showPhotoResolutionDialog() {
        List<String> texts = getTexts("photo_resolution");
        if (texts.size() != 0) {
            // photoResolutionText is compared with the "photo_resolution" option texts.
            int indexOf = texts.indexOf(this.photoResolutionText.getText().toString());
            showRadioGroupDialog(getString(R.string.setting_photo_novatek), texts, indexOf, new PhotoResolutionListener(this));
        }
    }

    private void showSoundIndicatorDialog() {
        List<String> texts = getTexts("sound_indicator");
        if (texts.size() != 0) {
            // soundIndicatorText is searched among the "sound_indicator" texts to preselect a row.
            int indexOf = texts.indexOf(this.soundIndicatorText.getText().toString());
            showRadioGroupDialog(getString(R.string.setting_sound_indicator), texts, indexOf, new SoundIndicatorListener(this));
        }
    }

    private void showTimeWatermarkDialog() {
        List<String> texts = getTexts("timestamp");
        if (texts.size() != 0) {
            // The watermark row uses the "timestamp" key for texts, ids and labels alike.
            int indexOf = texts.indexOf(this.timeWatermarkText.getText().toString());
            showRadioGroupDialog(getString(R.string.setting_time_watermark), texts, indexOf, new WatermarkListener(this));
        }
    }

    private void showUpgradeCheckDialog() {
        List<String> texts = getTexts("upgrade_check");
        if (texts.size() != 0) {
            // upgradeCheckText is searched among the "upgrade_check" texts to preselect a row.
            int indexOf = texts.indexOf(this.upgradeCheckText.getText().toString());
            showRadioGroupDialog(getString(R.string.setting_upgrade_check), texts, indexOf, new UpgradeCheckListener(this));
        }
    }

    private void showVideoResolutionDialog() {
        List<String> texts = getTexts("video_resolution");
        if (texts.size() != 0) {
            int indexOf = texts.indexOf(this.videoResolutionText.getText().toString());
            // Unlike the other pickers, this one opens only when the current label matches an
            // option. No dialog appears while the resolution label matches none.
            if (indexOf >= 0) {
                showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution), texts, indexOf, new VideoResolutionListener(this));
            }
        }
    }

    private void showWdrDialog() {
        List<String> texts = getTexts("wdr");
        if (texts.size() != 0) {
            // wdrText is compared with the "wdr" option texts; -1 is passed on when none matches.
            int indexOf = texts.indexOf(this.wdrText.getText().toString());
            showRadioGroupDialog(getString(R.string.setting_wdr), texts, indexOf, new WdrListener(this));
        }
    }

    /**
     * Password change: there is no prefill, and the entered value is sent as it is. On success the
     * Wi-Fi reconnect notice opens, and its OK drops the connection.
     */
    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd), new WifiInputListener() {
            @Override
            final public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            final public void onConfirm(DialogInterface dialogInterface, String value) {
                dialogInterface.dismiss();
                // The dialog is dismissed before preCallAPI. showToast stays true, so a success
                // shows both the generic toast and the reconnect notice.
                preCallAPI();
                getSettingProxy(SettingsActivity.this)
                        .setWifiPwd(value, new SettingCallback() {
                            @Override
                            public final void onSucceeded() {
                                triggerReconnectDialog(SettingsActivity.this, false);
                            }
                        });
            }
        });
    }

    /**
     * Wi-Fi name change, following the same request-and-reconnect chain as the password flow but
     * through setWifiSSID.
     */
    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        // The input is prefilled with the SSID currently shown in the row.
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek),
                this.wifiSsidText.getText().toString(),
                getString(R.string.setting_wifi_ssid_hit),
                new WifiInputListener() {
                    @Override
                    final public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }

                    @Override
                    final public void onConfirm(DialogInterface dialogInterface, String value) {
                        // Dismissed before the request is opened. The new name shows on screen
                        // only after a later refresh, because this callback's hook opens the
                        // reconnect notice and writes no DeviceKit field.
                        dialogInterface.dismiss();
                        preCallAPI();
                        getSettingProxy(SettingsActivity.this)
                                .setWifiSSID(value, new SettingCallback() {
                                    @Override
                                    public final void onSucceeded() {
                                        triggerReconnectDialog(SettingsActivity.this, false);
                                    }
                                });
                    }
                });
    }

    /**
     * No dialog: a tap on the sync row sends the request at once.
     */
    private void syncTime() {
        // Opens the request state that the SettingCallback's success or failure task closes with
        // afterCallAPI.
        preCallAPI();
        // Plain callback: toasts on both outcomes and a refresh, with no DeviceKit field changed
        // here.
        this.settingProxy.syncTime(new SettingCallback());
    }

    private void initViews() {
        // Every row that onClick handles must be registered here. A row left out of this list
        // never reaches its dialog.
        setClickListener(findViewById(R.id.rl_sync_time), findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution), findViewById(R.id.rl_photo_Resolution),
                findViewById(R.id.rl_wdr), findViewById(R.id.rl_time_watermark), findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_sound_indicator), findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_park_gsensor), findViewById(R.id.rl_parking_mode),
                findViewById(R.id.rl_detect_battery), findViewById(R.id.rl_collision_alarm),
                findViewById(R.id.rl_malfunction_remind), findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_wifi_ssid), findViewById(R.id.rl_movie_park), findViewById(R.id.rl_auto_record),
                findViewById(R.id.rl_move_observe), findViewById(R.id.rl_upgrade_check),
                findViewById(R.id.rl_storage_info), findViewById(R.id.rl_format), findViewById(R.id.rl_factory_reset));
        // Label bindings. onRefresh writes every one of these without a null check, so each id has
        // to exist in the layout set in onCreate.
        wifiSsidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        videoResolutionText = (TextView) findViewById(R.id.tv_video_Resolution);
        photoResolutionText = (TextView) findViewById(R.id.tv_photo_Resolution);
        recordLoopText = (TextView) findViewById(R.id.tv_record_loop);
        movieParkText = (TextView) findViewById(R.id.tv_movie_park);
        gSensorText = (TextView) findViewById(R.id.tv_gsensor);
        parkGSensorText = (TextView) findViewById(R.id.tv_park_gsensor);
        parkingModeText = (TextView) findViewById(R.id.tv_parking_mode);
        detectBatteryText = (TextView) findViewById(R.id.tv_detect_battery);
        collisionAlarmText = (TextView) findViewById(R.id.tv_collision_alarm);
        malfunctionRemindText = (TextView) findViewById(R.id.tv_malfunction_remind);
        upgradeCheckText = (TextView) findViewById(R.id.tv_upgrade_check);
        soundIndicatorText = (TextView) findViewById(R.id.tv_sound_indicator);
        wdrText = (TextView) findViewById(R.id.tv_wdr);
        autoRecordText = (TextView) findViewById(R.id.tv_auto_record);
        moveObserveText = (TextView) findViewById(R.id.tv_move_observe);
        timeWatermarkText = (TextView) findViewById(R.id.tv_time_watermark);
        storageInfoText = (TextView) findViewById(R.id.tv_storage_info);
        versionText = (TextView) findViewById(R.id.tv_version);
    }

    /**
     * Goes through onBackPressed, the same path as the system back key.
     */
    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Only forwards to the base class; clickBack reaches it as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches by view id to one flow per row. An id with no branch falls through with no
     * action.
     */
    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped, so a double tap does not open two dialogs or send a
        // request twice.
        if (!TimaUtil.isQuickClick()) {
            int id = view.getId();
            // Switching device returns early; none of the branches below applies to it.
            if (id == R.id.rl_switch_device) {
                // showSwitchDeviceDialog comes from the base class.
                showSwitchDeviceDialog();
                return;
            }
            if (id == R.id.rl_sync_time) {
                syncTime();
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
                showLoopingVideoDialog();
            } else if (id == R.id.rl_movie_park) {
                showMoviePackDialog();
            } else if (id == R.id.rl_sound_indicator) {
                showSoundIndicatorDialog();
            } else if (id == R.id.rl_wdr) {
                showWdrDialog();
            } else if (id == R.id.rl_auto_record) {
                showAutoRecordModeDialog();
            } else if (id == R.id.rl_move_observe) {
                showMoveObserveDialog();
            } else if (id == R.id.rl_time_watermark) {
                showTimeWatermarkDialog();
            } else if (id == R.id.rl_storage_info) {
                // The storage row and the format row both lead to setFormat, each through its own
                // confirm dialog and callback settings.
                showStorageFormatDialog();
            } else if (id == R.id.rl_format) {
                showFormatDialog();
            } else if (id == R.id.rl_factory_reset) {
                showFactoryResetDialog();
            } else if (id == R.id.rl_park_gsensor) {
                showParkGSensorDialog();
            } else if (id == R.id.rl_parking_mode) {
                showParkingModeDialog();
            } else if (id == R.id.rl_detect_battery) {
                showDetectBatteryDialog();
            } else if (id == R.id.rl_collision_alarm) {
                showCollisionAlarmDialog();
            } else if (id == R.id.rl_upgrade_check) {
                showUpgradeCheckDialog();
            } else if (id == R.id.rl_malfunction_remind) {
                showMalfunctionRemindDialog();
            }
        }
    }

    /**
     * Redraws every label from DeviceKit's static fields. Within this class it runs after each
     * settings response, from both callback tasks, and after each SD space fetch.
     */
    @Override
    public void onRefresh() {
        // Skipped once the screen is finishing, because UI-thread tasks from earlier requests may
        // still land after that.
        if (!isFinishing()) {
            AllSettingsResponse settings = DeviceKit.settings;
            // Until DeviceKit.settings is loaded, no label is touched, including storage info and
            // version, so the layout's own texts remain.
            if (settings != null) {
                if (!(settings.dynamicConfig == null)) {
                    // Device-supplied options are merged into defaultConfig before any label is
                    // mapped; keep this ahead of the idToText calls.
                    this.defaultConfig.mix(settings.dynamicConfig);
                }
                // The SSID is shown verbatim. Every picker label below goes through idToText with
                // the same key its dialog uses.
                this.wifiSsidText.setText(DeviceKit.wifiSSID);
                // Preselection in the dialog depends on this text being one of the getTexts
                // entries for the same key. For example, a label equal to the third option text
                // makes the dialog preselect row 2.
                this.videoResolutionText.setText(idToText("video_resolution", DeviceKit.videoRes));
                this.photoResolutionText.setText(idToText("photo_resolution", DeviceKit.imageRes));
                this.gSensorText.setText(idToText("gsensor", DeviceKit.gSensor));
                this.recordLoopText.setText(idToText("looping_video", DeviceKit.loopingVideo));
                this.movieParkText.setText(idToText("movie_park", DeviceKit.moviePark));
                this.moveObserveText.setText(idToText("move_observe", DeviceKit.moveObserve));
                this.soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.soundIndicator));
                this.wdrText.setText(idToText("wdr", DeviceKit.wDR));
                this.autoRecordText.setText(idToText("record_mode", DeviceKit.recordMode));
                this.timeWatermarkText.setText(idToText("timestamp", DeviceKit.watermark));
                // The storage row comes from placeholderText, filled by fetchSdSpace, not from
                // DeviceKit.
                this.storageInfoText.setText(this.placeholderText);
                // fwVersion is shown as it is, without mapping.
                this.versionText.setText(DeviceKit.fwVersion);
                this.parkGSensorText.setText(idToText("park_gsensor", DeviceKit.parkGSensor));
                this.parkingModeText.setText(idToText("parking_mode", DeviceKit.parkingMode));
                this.detectBatteryText.setText(idToText("detect_battery", DeviceKit.detectBattery));
                this.collisionAlarmText.setText(idToText("collision_alarm", DeviceKit.collisionAlarm));
                this.malfunctionRemindText.setText(idToText("malfunction_remind", DeviceKit.malfunctionRemind));
                // Last label written. Adding a new picker row means a label here, a binding in
                // initViews, a click registration and an onClick branch.
                this.upgradeCheckText.setText(idToText("upgrade_check", DeviceKit.upgradeCheck));
            }
        }
    }
}
