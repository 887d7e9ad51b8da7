/*
 * Shows the device's settings as labelled rows and opens a radio-choice or confirm dialog when a
 * row is tapped. Choices are sent to the device through one SettingProxy. onRefresh draws each
 * label from static DeviceKit fields, turning ids into text for each key. Every request is
 * preceded by preCallAPI. Its SettingCallback posts the result to the UI thread, where
 * afterCallAPI, an optional hook that updates DeviceKit, onRefresh and an optional toast run in
 * that order. Format and factory reset use confirm dialogs, and a successful reset ends in a
 * non-cancelable notice whose OK disconnects the device.
 */
package com.quarero.app.dr.goke.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.goke.R;
import com.quarero.app.dr.goke.device.ApiCallback;
import com.quarero.app.dr.goke.device.DeviceKit;
import com.quarero.app.dr.goke.device.bean.DeviceResponse;
import com.quarero.app.dr.goke.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {

    private static final String TAG = "SettingsActivity";
    private TextView videoResolutionText;
    private TextView soundIndicatorText;
    private TextView recordModeText;
    private TextView loopingVideoText;
    private TextView upsidedownText;
    private TextView gsensorText;
    private TextView parkingText;
    private TextView versionText;
    /**
     * One proxy per activity; listeners and callbacks in this package reach it through
     * getSettingProxy.
     */
    private SettingProxy settingProxy = new SettingProxy();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and the view fields are set before super.onCreate, so anything that call
        // triggers that reads these fields finds them assigned.
        setContentView(R.layout.settings_activity_goke);
        bindViews();
        super.onCreate(savedInstanceState);
    }

    private void bindViews() {
        // Every row shares this activity's onClick, where the row's view id selects the action.
        setClickListener(
                findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_auto_record),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_upsidedown),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_parking),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset)
        );
        videoResolutionText = findViewById(R.id.tv_video_Resolution);
        soundIndicatorText = findViewById(R.id.tv_sound_indicator);
        recordModeText = findViewById(R.id.tv_auto_record);
        loopingVideoText = findViewById(R.id.tv_record_loop);
        gsensorText = findViewById(R.id.tv_gsensor);
        parkingText = findViewById(R.id.tv_parking);
        upsidedownText = findViewById(R.id.tv_upsidedown);
        versionText = findViewById(R.id.tv_version);
    }

    @Override
    public void onRefresh() {
        // Skips redrawing once the activity is finishing, because a setting result posted to the
        // UI thread can still arrive after the screen is closed.
        if (isFinishing()) {
            return;
        }
        // Each label is the text that idToText finds for the current device id under the same key
        // its dialog uses. The firmware version is shown as stored.
        videoResolutionText.setText(idToText("video_resolution", DeviceKit.videoRes));
        soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.soundIndicator));
        recordModeText.setText(idToText("record_mode", DeviceKit.recordMode));
        loopingVideoText.setText(idToText("looping_video", DeviceKit.loopingVideo));
        upsidedownText.setText(idToText("upsidedown", DeviceKit.imageResponse.Image_mirror));
        gsensorText.setText(idToText("gsensor", DeviceKit.gSensor));
        parkingText.setText(idToText("parking", DeviceKit.parking));
        versionText.setText(DeviceKit.fwVersion);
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
        // Taps that TimaUtil.isQuickClick flags are ignored, so a fast double tap does not open
        // two dialogs.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int id = v.getId();
        // Device switching is handled on its own and returns at once. Each other row maps to one
        // dialog, and an unmatched id does nothing.
        if (id == R.id.rl_switch_device) {
            showSwitchDeviceDialog();
            return;
        }
        if (id == R.id.rl_video_Resolution) {
            showVideoResolutionDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_auto_record) {
            showRecordModeDialog();
        } else if (id == R.id.rl_record_loop) {
            showLoopingVideoDialog();
        } else if (id == R.id.rl_upsidedown) {
            showUpsidedDownDialog();
        } else if (id == R.id.rl_gsensor) {
            showGSensorDialog();
        } else if (id == R.id.rl_parking) {
            showParkingDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        }
    }

    private void showVideoResolutionDialog() {
        // An empty text list for the key means there are no choices, so no dialog opens.
        List<String> texts = getTexts("video_resolution");
        if (texts.size() == 0) {
            return;
        }
        // The preselected position is where the current label appears in the texts. For texts
        // ["1080P", "720P"] and label "720P" it is 1, and a label not in the list gives -1. The
        // listener indexes the same key's ids by the chosen position, so texts and ids for a key
        // must line up by position.
        int checkedId = texts.indexOf(videoResolutionText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video_res), texts, checkedId, new VideoResolutionListener(this));
    }

    private void showSoundIndicatorDialog() {
        List<String> texts = getTexts("sound_indicator");
        if (texts.size() == 0) {
            return;
        }
        int checkedId = texts.indexOf(soundIndicatorText.getText().toString());
        // The sound-indicator choice goes to DetectBatteryListener, which writes
        // DeviceKit.soundIndicator on success.
        showRadioGroupDialog(getString(R.string.setting_sound_indicator_gk), texts, checkedId, new DetectBatteryListener(this));
    }

    private void showRecordModeDialog() {
        List<String> texts = getTexts("record_mode");
        if (texts.size() == 0) {
            return;
        }
        int checkedId = texts.indexOf(recordModeText.getText().toString());
        // CollisionAlarmListener sends the record-mode choice and stores it in
        // DeviceKit.recordMode on success.
        showRadioGroupDialog(getString(R.string.setting_record_mode), texts, checkedId, new CollisionAlarmListener(this));
    }

    private void showLoopingVideoDialog() {
        List<String> texts = getTexts("looping_video");
        if (texts.size() == 0) {
            return;
        }
        int checkedId = texts.indexOf(loopingVideoText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_record_loop_gk), texts, checkedId, new LoopingVideoListener(this));
    }

    private void showUpsidedDownDialog() {
        List<String> texts = getTexts("upsidedown");
        if (texts.size() == 0) {
            return;
        }
        int checkedId = texts.indexOf(upsidedownText.getText().toString());
        // UpgradeCheckListener handles the upside-down choice and updates
        // DeviceKit.imageResponse.Image_mirror on success.
        showRadioGroupDialog(getString(R.string.setting_upsidedown_gk), texts, checkedId, new UpgradeCheckListener(this));
    }

    private void showGSensorDialog() {
        List<String> texts = getTexts("gsensor");
        if (texts.size() == 0) {
            return;
        }
        int checkedId = texts.indexOf(gsensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor_gk), texts, checkedId, new GSensorListener(this));
    }

    private void showParkingDialog() {
        List<String> texts = getTexts("parking");
        if (texts.size() == 0) {
            return;
        }
        int checkedId = texts.indexOf(parkingText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_parking_gk), texts, checkedId, new ParkingListener(this));
    }

    private void showFormatDialog() {
        // The tap is logged with the app code before confirmation, so the event is counted even if
        // the user cancels.
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_format_message)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog closes before the request. A plain SettingCallback refreshes and
                // toasts the result but changes no DeviceKit field.
                preCallAPI();
                settingProxy.setFormat(new SettingCallback());
            }
        }).create().show();
    }

    private void showFactoryResetDialog() {
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_reset_message)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preCallAPI();
                // The toast is off here. Success opens the reconnect notice instead, and failure
                // only refreshes.
                settingProxy.setFactoryReset(new SettingCallback(false) {
                    @Override
                    public void onSucceeded() {
                        reconnectDialog(SettingsActivity.this, true);
                    }
                });
                // Unlike the format dialog, this one is dismissed only after preCallAPI and the
                // reset request have been issued.
                dialog.dismiss();
            }
        }).create().show();
    }

    private void showReconnectDialog(boolean reset) {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(reset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Disconnecting is the only outcome of this notice, because it cannot be
                        // cancelled.
                        DeviceKit.disConnect();
                    }
                }).create();
        // Back and outside taps cannot close the notice, so the user must press OK and trigger the
        // disconnect.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Reports the result of a setting call on the UI thread, refreshes the screen
     * and shows a toast unless disabled.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {

        /**
         * Defaults to true. The boolean constructor can turn off both the success and the failure
         * toast.
         */
        public boolean showToast = true;

        public SettingCallback() {
        }

        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }

        /**
         * Hook run on the UI thread after a failure, before onRefresh. It is empty by default.
         */
        public void onFailed() {
        }

        /**
         * Subclasses override this to copy the applied value into DeviceKit. It runs before
         * onRefresh, so the new label is drawn in the same pass.
         */
        public void onSucceeded() {
        }

        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                // afterCallAPI comes first and pairs with the preCallAPI made before the request,
                // so it has already run if a later step throws.
                afterCallAPI();
                onSucceeded();
                onRefresh();
                if (showToast) {
                    getActivity().toast(getActivity().getString(R.string.set_success));
                }
            }
        };

        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailed();
                // On failure, onRefresh redraws labels from the unchanged DeviceKit fields, so the
                // screen keeps showing the old value.
                onRefresh();
                if (showToast) {
                    getActivity().toast(getActivity().getString(R.string.set_fail));
                }
            }
        };

        /**
         * Returns the enclosing activity. For subclasses in other files, this is the instance
         * named in their qualified super() call.
         */
        final SettingsActivity getActivity() {
            return SettingsActivity.this;
        }

        @Override
        public void onSuccess(DeviceResponse response) {
            // The result is posted to the UI thread, so the runnables can touch views no matter
            // which thread calls onSuccess.
            runOnUiThread(successRunnable);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // errorCode and errorMsg are not used, so every failure takes the same path.
            runOnUiThread(failureRunnable);
        }
    }

    public static void reconnectDialog(SettingsActivity activity, boolean reset) {
        // Static entry point that lets callbacks show the private reconnect notice for a given
        // activity.
        activity.showReconnectDialog(reset);
    }

    public static SettingProxy getSettingProxy(SettingsActivity settingsActivity) {
        // Exposes the private proxy to listeners that hold only the activity.
        return settingsActivity.settingProxy;
    }
}
