/*
 * Shows and edits device settings. Each row click opens a choice, text-input or confirmation
 * dialog, and confirming it calls preCallAPI and sends the value through SettingProxy with a
 * SettingCallback. That callback moves to the UI thread and calls afterCallAPI, copies the
 * confirmed value into a static DeviceKit field, then runs onRefresh, which redraws every row from
 * DeviceKit. Option lists are keyed by strings such as "video_param", and the radio dialog's
 * checked position picks both the shown text and the id sent, so getTexts and getIds for one key
 * must list options in the same order. Wi-Fi changes and factory reset end with a notice that
 * cannot be cancelled and disconnects after a delay.
 */
package com.quarero.app.dr.jieli.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.jieli.R;
import com.quarero.app.dr.jieli.device.ApiCallback;
import com.quarero.app.dr.jieli.device.DeviceKit;
import com.quarero.app.dr.jieli.device.beans.DevDesc;
import com.quarero.app.dr.jieli.device.beans.DeviceResponse;
import com.quarero.app.dr.jieli.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {
    private static final String TAG = "SettingsActivity";

    /**
     * Row value labels. They are bound in bindViews and written in onRefresh, and the dialog
     * openers read them to find which option is currently checked.
     */
    private TextView wifiSsidText, photoResolutionText, videoParamText, parkingModeText, soundIndicatorText, timestampText, bootSoundText, versionText;

    /**
     * Created in onCreate. Every request to the device in this screen goes through it.
     */
    private SettingProxy settingProxy;

    /**
     * Static accessor the inner listeners use to reach the proxy of the activity they were built
     * with.
     */
    public static SettingProxy getSettingProxy(SettingsActivity settingsActivity) {
        return settingsActivity.settingProxy;
    }

    /**
     * Lets the anonymous callbacks open the reconnect dialog. Passing true selects the reset
     * message; false selects the Wi-Fi message.
     */
    public static void showReconnectNotice(SettingsActivity settingsActivity, boolean resetting) {
        settingsActivity.showReconnectDialog(resetting);
    }

    /**
     * Sends the boot sound option the user checked. checkedId is used directly as an index into
     * getIds("bootsound"), so position 1 in the dialog sends the second id. If getIds returns
     * null, nothing is sent, but the dialog is still dismissed.
     */
    private class BootSoundListener extends RadioGroupListener {
        private final SettingsActivity activity;

        BootSoundListener(SettingsActivity settingsActivity) {
            this.activity = settingsActivity;
        }

        @Override
        public void onConfirm(DialogInterface dialogInterface, int checkedId) {
            List<String> keys = activity.getIds("bootsound");
            if (keys != null) {
                preCallAPI();
                getSettingProxy(activity).setBootSound(keys.get(checkedId), new BootSoundCallback(this, keys, checkedId));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * On success, stores the sent id in DeviceKit.boardVoice so the onRefresh that follows shows
     * it. On failure the field keeps its old value, so onRefresh puts the row back to its previous
     * text.
     */
    private class BootSoundCallback extends SettingCallback {
        private final List ids;
        private final int checkedId;
        private final BootSoundListener listener;

        BootSoundCallback(BootSoundListener listener, List ids, int checkedId) {
            super();
            this.listener = listener;
            this.ids = ids;
            this.checkedId = checkedId;
        }

        @Override
        public void onSuccessAction() {
            DeviceKit.boardVoice = (String) this.ids.get(this.checkedId);
        }
    }

    /**
     * Same flow as the boot sound listener, for key "parking_mode", sent through setParkingMode.
     */
    private class ParkingModeListener extends RadioGroupListener {
        private final SettingsActivity activity;

        ParkingModeListener(SettingsActivity settingsActivity) {
            this.activity = settingsActivity;
        }

        public void onConfirm(DialogInterface dialogInterface, int checkedId) {
            List<String> keys = activity.getIds("parking_mode");
            if (keys != null) {
                preCallAPI();
                getSettingProxy(activity).setParkingMode(keys.get(checkedId), new ParkingModeCallback(this, keys, checkedId));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * On success, stores the parking mode id in DeviceKit.videoParCar.
     */
    public class ParkingModeCallback extends SettingCallback {
        private final List ids;
        private final int checkedId;
        private final ParkingModeListener listener;

        ParkingModeCallback(ParkingModeListener listener, List ids, int checkedId) {
            super();
            this.listener = listener;
            this.ids = ids;
            this.checkedId = checkedId;
        }

        @Override
        public void onSuccessAction() {
            DeviceKit.videoParCar = (String) this.ids.get(this.checkedId);
        }
    }

    /**
     * Same flow for key "photo_resolution", sent through setPhotoResolution.
     */
    private class PhotoResolutionListener extends RadioGroupListener {
        private final SettingsActivity activity;

        PhotoResolutionListener(SettingsActivity settingsActivity) {
            this.activity = settingsActivity;
        }

        public void onConfirm(DialogInterface dialogInterface, int checkedId) {
            List<String> keys = activity.getIds("photo_resolution");
            if (keys != null) {
                preCallAPI();
                getSettingProxy(activity).setPhotoResolution(keys.get(checkedId), new PhotoResolutionCallback(this, keys, checkedId));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * On success, stores the photo resolution id in DeviceKit.photoReso.
     */
    private class PhotoResolutionCallback extends SettingCallback {
        private final List ids;
        private final int checkedId;
        private final PhotoResolutionListener listener;

        PhotoResolutionCallback(PhotoResolutionListener listener, List ids, int checkedId) {
            super();
            this.listener = listener;
            this.ids = ids;
            this.checkedId = checkedId;
        }

        @Override
        public void onSuccessAction() {
            DeviceKit.photoReso = (String) this.ids.get(this.checkedId);
        }
    }

    /**
     * Same flow for key "sound_indicator", sent through setSoundIndicator.
     */
    private class SoundIndicatorListener extends RadioGroupListener {
        private final SettingsActivity activity;

        SoundIndicatorListener(SettingsActivity settingsActivity) {
            this.activity = settingsActivity;
        }

        @Override
        public void onConfirm(DialogInterface dialogInterface, int checkedId) {
            List<String> keys = activity.getIds("sound_indicator");
            if (keys != null) {
                preCallAPI();
                getSettingProxy(activity).setSoundIndicator(keys.get(checkedId), new SoundIndicatorCallback(this, keys, checkedId));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * On success, stores the id for "sound_indicator" in DeviceKit.videoMic, the field onRefresh
     * reads for that row.
     */
    private class SoundIndicatorCallback extends SettingCallback {
        private final List ids;
        private final int checkedId;
        private final SoundIndicatorListener listener;

        SoundIndicatorCallback(SoundIndicatorListener listener, List ids, int checkedId) {
            super();
            this.listener = listener;
            this.ids = ids;
            this.checkedId = checkedId;
        }

        @Override
        public void onSuccessAction() {
            DeviceKit.videoMic = (String) this.ids.get(this.checkedId);
        }
    }

    /**
     * Same flow for key "timestamp", but the value is sent through setWatermark.
     */
    public class TimestampListener extends RadioGroupListener {
        private final SettingsActivity activity;

        TimestampListener(SettingsActivity settingsActivity) {
            this.activity = settingsActivity;
        }

        @Override
        public void onConfirm(DialogInterface dialogInterface, int checkedId) {
            List<String> keys = activity.getIds("timestamp");
            if (keys != null) {
                preCallAPI();
                getSettingProxy(activity).setWatermark(keys.get(checkedId), new TimestampCallback(this, keys, checkedId));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * On success, stores the timestamp id in DeviceKit.videoDate.
     */
    private class TimestampCallback extends SettingCallback {
        private final List ids;
        private final int checkedId;
        private final TimestampListener listener;

        TimestampCallback(TimestampListener listener, List ids, int checkedId) {
            super();
            this.listener = listener;
            this.ids = ids;
            this.checkedId = checkedId;
        }

        @Override
        public void onSuccessAction() {
            DeviceKit.videoDate = (String) this.ids.get(this.checkedId);
        }
    }

    /**
     * Same flow for key "video_param", sent through setVideoResolution.
     */
    private class VideoResolutionListener extends RadioGroupListener {
        private final SettingsActivity activity;

        VideoResolutionListener(SettingsActivity settingsActivity) {
            this.activity = settingsActivity;
        }

        public void onConfirm(DialogInterface dialogInterface, int checkedId) {
            List<String> keys = activity.getIds("video_param");
            if (keys != null) {
                preCallAPI();
                getSettingProxy(activity).setVideoResolution(keys.get(checkedId), new VideoResolutionCallback(this, keys, checkedId));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * On success, stores the video parameter id in DeviceKit.videoReso.
     */
    private class VideoResolutionCallback extends SettingCallback {
        private final List ids;
        private final int checkedId;
        private final VideoResolutionListener listener;

        VideoResolutionCallback(VideoResolutionListener listener, List ids, int checkedId) {
            super();
            this.listener = listener;
            this.ids = ids;
            this.checkedId = checkedId;
        }

        @Override
        public void onSuccessAction() {
            DeviceKit.videoReso = (String) this.ids.get(this.checkedId);
        }
    }

    /**
     * Base callback for every request on this screen. onSuccess and onFailure only post a Runnable
     * through runOnUiThread, so the hooks, the refresh and the toast always run on the UI thread,
     * whichever thread delivered the result.
     */
    public class SettingCallback extends ApiCallback {
        public boolean showToast = true;

        /**
         * The order matters. onSuccessAction writes the new DeviceKit value before onRefresh reads
         * it, and swapping them would leave the old text on screen until the next refresh.
         */
        public Runnable successAction = new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.afterCallAPI();
                SettingCallback.this.onSuccessAction();
                SettingsActivity.this.onRefresh();
                if (SettingCallback.this.showToast) {
                    SettingCallback.this.outerActivity().toast(SettingCallback.this.outerActivity().getString(R.string.set_success));
                }
            }
        };

        /**
         * No DeviceKit field changes here, so onRefresh redraws rows from the stored values and a
         * failed choice visibly reverts.
         */
        public Runnable failureAction = new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.afterCallAPI();
                SettingCallback.this.onFailedAction();
                SettingsActivity.this.onRefresh();
                if (SettingCallback.this.showToast) {
                    SettingCallback.this.outerActivity().toast(SettingCallback.this.outerActivity().getString(R.string.set_fail));
                }
            }
        };

        public SettingCallback() {
        }

        /**
         * With false, both the success and the failure toast are skipped. Factory reset uses this
         * so that only the reconnect notice appears.
         */
        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }

        /**
         * Hook for subclasses, run on the UI thread before onRefresh. Empty by default, as is
         * onFailedAction.
         */
        public void onSuccessAction() {
        }

        public void onFailedAction() {
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // errorCode and errorMsg are not used; the failure toast is the same generic message
            // every time.
            outerActivity().runOnUiThread(this.failureAction);
        }

        @Override
        public void onSuccess(DeviceResponse deviceResponse) {
            outerActivity().runOnUiThread(this.successAction);
        }

        /**
         * Gives the Runnables a named path to the enclosing activity.
         */
        final SettingsActivity outerActivity() {
            return SettingsActivity.this;
        }
    }

    /**
     * Preselects the option whose text equals the row's current text. indexOf gives -1 when the
     * row shows text not in the list, and that -1 is passed on as the checked position. An empty
     * option list opens no dialog.
     */
    private void showBootSoundDialog() {
        List<String> texts = getTexts("bootsound");
        if (texts.size() != 0) {
            showRadioGroupDialog(getString(R.string.setting_boot_sound_jieli), texts, texts.indexOf(bootSoundText.getText().toString()),new BootSoundListener(this));
        }
    }

    /**
     * Logs an analytics event, then asks for confirmation. On OK, the reset is sent with toasts
     * off, and only on success is the reconnect notice shown with the reset message.
     */
    private void confirmFactoryReset() {
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_reset_message).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                preCallAPI();
                getSettingProxy(SettingsActivity.this).setFactoryReset(new SettingCallback(false) {
                    public void onSuccessAction() {
                        showReconnectNotice(SettingsActivity.this, true);
                    }
                });
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    /**
     * Asks for confirmation, then formats with a default callback. No DeviceKit field changes, so
     * the result is seen only as a toast and a refresh.
     */
    private void confirmFormatSd() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_format_message).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                preCallAPI();
                getSettingProxy(SettingsActivity.this).setFormat(new SettingCallback());
            }
        }).create().show();
    }

    /**
     * Same preselect-by-text flow as the boot sound dialog, for "parking_mode".
     */
    private void showParkingModeDialog() {
        List<String> texts = getTexts("parking_mode");
        if (texts.size() != 0) {
            showRadioGroupDialog(getString(R.string.setting_parking_mode), texts, texts.indexOf(parkingModeText.getText().toString()),new ParkingModeListener(this));
        }
    }

    /**
     * Same flow for "photo_resolution".
     */
    private void showPhotoResolutionDialog() {
        List<String> texts = getTexts("photo_resolution");
        if (texts.size() != 0) {
            showRadioGroupDialog(getString(R.string.setting_photo_novatek), texts, texts.indexOf(photoResolutionText.getText().toString()),new PhotoResolutionListener(this));
        }
    }

    /**
     * Same flow for "sound_indicator".
     */
    private void showSoundIndicatorDialog() {
        List<String> texts = getTexts("sound_indicator");
        if (texts.size() != 0) {
            showRadioGroupDialog(getString(R.string.setting_sound_indicator_gk), texts, texts.indexOf(soundIndicatorText.getText().toString()),new SoundIndicatorListener(this));
        }
    }

    /**
     * Sends the device time with a default callback. No stored value changes, so the user sees
     * only a toast and a refresh.
     */
    private void syncDeviceTime() {
        preCallAPI();
        this.settingProxy.setDeviceTime(new SettingCallback());
    }

    /**
     * Same flow for "video_param".
     */
    private void showVideoParamDialog() {
        List<String> texts = getTexts("video_param");
        if (texts.size() != 0) {
            showRadioGroupDialog(getString(R.string.setting_video_resolution), texts, texts.indexOf(videoParamText.getText().toString()),new VideoResolutionListener(this));
        }
    }

    /**
     * Same flow for "timestamp".
     */
    private void showTimestampDialog() {
        List<String> texts = getTexts("timestamp");
        if (texts.size() != 0) {
            showRadioGroupDialog(getString(R.string.setting_time_watermark), texts, texts.indexOf(timestampText.getText().toString()),new TimestampListener(this));
        }
    }

    /**
     * Logs an analytics event, then opens a password input dialog. Cancel only dismisses it.
     */
    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd), new WifiInputListener() {
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            public void onConfirm(DialogInterface dialogInterface, final String newPwd) {
                dialogInterface.dismiss();
                preCallAPI();
                // The current SSID is sent along with the new password. DeviceKit.wifiPWD
                // changes only after the device confirms, then the reconnect notice is shown.
                getSettingProxy(SettingsActivity.this).setWifi(DeviceKit.wifiSSID, newPwd, new SettingCallback() {
                    public void onSuccessAction() {
                        DeviceKit.wifiPWD = newPwd;
                        showReconnectNotice(SettingsActivity.this, false);
                    }
                });
            }
        });
    }

    /**
     * Works like the password flow, but pre-fills the row's current SSID text. It sends the new
     * SSID together with the stored DeviceKit.wifiPWD, and DeviceKit.wifiSSID changes only after
     * the device confirms.
     */
    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek), this.wifiSsidText.getText().toString(), getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            public void onConfirm(DialogInterface dialogInterface, final String newSSID) {
                dialogInterface.dismiss();
                preCallAPI();
                getSettingProxy(SettingsActivity.this).setWifi(newSSID, DeviceKit.wifiPWD, new SettingCallback() {
                    public void onSuccessAction() {
                        DeviceKit.wifiSSID = newSSID;
                        showReconnectNotice(SettingsActivity.this, false);
                    }
                });
            }
        });
    }

    /**
     * Must run after setContentView, because findViewById looks in the layout already set. The
     * listed rows send their clicks to onClick, and the TextViews cached here are what onRefresh
     * writes and the dialog openers read.
     */
    private void bindViews() {
        setClickListener(findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_param),
                findViewById(R.id.rl_photo_resolution),
                findViewById(R.id.rl_parking_mode),
                findViewById(R.id.rl_time_watermark),
                findViewById(R.id.rl_bootsound),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset));
        this.wifiSsidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        this.photoResolutionText = (TextView) findViewById(R.id.tv_photo_resolution);
        this.videoParamText = (TextView) findViewById(R.id.tv_video_param);
        this.soundIndicatorText = (TextView) findViewById(R.id.tv_sound_indicator);
        this.parkingModeText = (TextView) findViewById(R.id.tv_parking_mode);
        this.timestampText = (TextView) findViewById(R.id.tv_time_watermark);
        this.bootSoundText = (TextView) findViewById(R.id.tv_bootsound);
        this.versionText = (TextView) findViewById(R.id.tv_version);
    }

    /**
     * The notice cannot be cancelled, so OK is the only way out. OK calls preCallAPI, then a
     * Handler built here on the UI thread waits 3000 ms before it disconnects through DeviceKit
     * and calls afterCallAPI.
     */
    private void showReconnectDialog(boolean resetting) {
        Dialog dialog = new TimaMsgDialog.Builder(this).setMsg(resetting ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                preCallAPI();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        DeviceKit.disConnect();
                        afterCallAPI();
                    }
                }, 3000);
            }
        }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * View click entry that behaves like the back key.
     */
    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Returns early when TimaUtil.isQuickClick() reports true, so that click opens nothing.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int vid = v.getId();
        // The device switch row is checked on its own; every other known row goes through the
        // chain below. An id that matches none of them does nothing.
        if (vid == R.id.rl_switch_device) {
            showSwitchDeviceDialog();
        } else {
            if (vid == R.id.rl_video_param) {
                showVideoParamDialog();
            } else if (vid == R.id.rl_photo_resolution) {
                showPhotoResolutionDialog();
            } else if (vid == R.id.rl_parking_mode) {
                showParkingModeDialog();
            } else if (vid == R.id.rl_time_watermark) {
                showTimestampDialog();
            } else if (vid == R.id.rl_bootsound) {
                showBootSoundDialog();
            } else if (vid == R.id.rl_sound_indicator) {
                showSoundIndicatorDialog();
            } else if (vid == R.id.rl_format) {
                confirmFormatSd();
            } else if (vid == R.id.rl_factory_reset) {
                confirmFactoryReset();
            } else if (vid == R.id.rl_wifi_pwd) {
                showWifiPwdDialog();
            } else if (vid == R.id.rl_wifi_ssid) {
                showWifiSsidDialog();
            }
        }
    }

    /**
     * Views and settingProxy are set up before super.onCreate, so anything the base class's
     * onCreate calls on this activity already finds them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.settings_activity_jieli);
        bindViews();
        this.settingProxy = new SettingProxy();
        super.onCreate(savedInstanceState);
    }

    /**
     * Redraws every row from DeviceKit's static fields. idToText turns a stored id back into
     * display text for its key. The check is skipped once the activity is finishing, because
     * request callbacks posted to the UI thread can still arrive while it closes.
     */
    @Override
    public void onRefresh() {
        if (!isFinishing()) {
            this.videoParamText.setText(idToText("video_param", DeviceKit.videoReso));
            this.photoResolutionText.setText(idToText("photo_resolution", DeviceKit.photoReso));
            this.soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.videoMic));
            this.parkingModeText.setText(idToText("parking_mode", DeviceKit.videoParCar));
            this.timestampText.setText(idToText("timestamp", DeviceKit.videoDate));
            this.bootSoundText.setText(idToText("bootsound", DeviceKit.boardVoice));
            DevDesc devDesc = DeviceKit.devDesc;
            // Without a device description the version row shows "N/A". The SSID below is shown as
            // stored, without idToText.
            if (devDesc != null) {
                this.versionText.setText(devDesc.firmware_version);
            } else {
                this.versionText.setText("N/A");
            }
            this.wifiSsidText.setText(DeviceKit.wifiSSID);
        }
    }
}
