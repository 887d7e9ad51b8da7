/*
 * Shows the connected device's current settings as rows of text and lets the user change them.
 * Tapping a row opens a radio, text-input or confirm dialog. The confirm handler sends the value
 * through SettingProxy (or DeviceApi for the clock) with a SettingCallback. That callback posts
 * the reply to the UI thread, calls afterCallAPI to end the preCallAPI started before the request,
 * runs the caller's hook and redraws every row from DeviceKit.settings. Row texts and device ids
 * are converted through the base class's getTexts, getIds and idToText lookups for the same key.
 */
package com.quarero.app.dr.mstar_lutu.eyes.setting.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.mstar_lutu.R;
import com.quarero.app.dr.mstar_lutu.device.DeviceApi;
import com.quarero.app.dr.mstar_lutu.device.DeviceKit;
import com.quarero.app.dr.mstar_lutu.eyes.setting.proxy.SettingProxy;
import com.quarero.app.dr.mstar_lutu.eyes.setting.proxy.SettingProxyListener;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.utils.PausedByHomeKit;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity implements View.OnClickListener, SettingProxyListener {
    private static final String TAG = "SettingsActivity.java";
    /**
     * The value labels below are filled by onRefresh, and each radio dialog uses its label's
     * current text to preselect an option.
     */
    private TextView tvText;
    private TextView soundIndicatorText;
    private TextView motionDetectText;
    private TextView loopingVideoText;
    private TextView powerSavingText;
    private TextView videoResText;
    private TextView photoResText;
    private TextView whiteBalanceText;
    private TextView wifiSsidText;
    private TextView flickerText;
    private TextView gsensorText;
    /**
     * Shows the firmware version as received, with no id-to-text mapping.
     */
    private TextView versionText;
    /**
     * Created in onCreate; this class and the per-setting listener classes use it to send each
     * change to the device.
     */
    public SettingProxy mSettingProxy;
    /**
     * Created in onCreate. Its next-home-event flag is set to false while a Wi-Fi input dialog is
     * open or on back navigation, and set back to true on cancel or when the reconnect request
     * returns.
     */
    private PausedByHomeKit pausedByHomeKit;
    private boolean isValidSsid(String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            return ssid.matches("[a-zA-Z0-9_]*");
        }
        return false;
    }
    // Delivers the device result on the UI thread, refreshes the views and optionally shows a toast.
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * When false, neither the success toast nor the failure toast appears; the refresh still
         * runs.
         */
        public boolean toastOnSuccess = true;
        /**
         * Lets the runnables below reach the enclosing activity for toasts and string lookups.
         */
        final SettingsActivity getActivity() {
            return SettingsActivity.this;
        }
        /**
         * Pass false for a call that should run without any toast.
         */
        public SettingCallback(boolean toastOnSuccess) {
            this.toastOnSuccess = toastOnSuccess;
        }
        public SettingCallback() {
        }
        /**
         * Hook for subclasses. It runs on the UI thread after afterCallAPI and before onRefresh,
         * so a cache update made here is what the refresh displays.
         */
        public void onSucceeded() {
        }
        /**
         * Failure hook, run at the same point in failureTask.
         */
        public void onFailed() {
        }
        /**
         * The error code and message are not used; every error takes the same path.
         */
        @Override
        public void onFailure(int errorCode, String errorMsg) {
            runOnUiThread(this.failureTask);
        }
        @Override
        public void onSuccess(DeviceResponse response) {
            // runOnUiThread puts the hook, the refresh and the toast on the main thread, where
            // views may be changed.
            runOnUiThread(this.successTask);
        }
        /**
         * The order matters. afterCallAPI closes the call begun by preCallAPI, onSucceeded updates
         * the cache, then onRefresh redraws from it. For example, choosing the third flicker
         * option stores ids.get(2), and the flicker row is redrawn from idToText of that id.
         */
        public Runnable successTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSucceeded();
                onRefresh();
                if (SettingCallback.this.toastOnSuccess) {
                    getActivity().toast(getActivity().getString(R.string.set_success));
                }
            }
        };
        /**
         * Same order as successTask. The failure toast is also gated by toastOnSuccess, and the
         * cache stays as it was unless onFailed changes it.
         */
        public Runnable failureTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailed();
                onRefresh();
                if (SettingCallback.this.toastOnSuccess) {
                    getActivity().toast(getActivity().getString(R.string.set_fail));
                }
            }
        };
    }
    /**
     * Opens the choice dialog with the current label preselected; indexOf gives -1 when that text
     * matches no item.
     */
    private void showGSensorDialog() {
        List<String> items = this.getTexts("gsensor");
        // An empty option list opens no dialog.
        if (items.size() == 0) {
            return;
        }
        int checkedId = items.indexOf(this.gsensorText.getText().toString());
        this.showRadioGroupDialog(this.getString(R.string.setting_gsensor_novatek),items,checkedId,new GSensorListener(this));
    }
    /**
     * Same pattern as the G-sensor dialog; FlickerListener turns the chosen index into the device
     * id.
     */
    private void showFlickerDialog() {
        List<String> items= this.getTexts("flicker_frequency");
        if (items.size() == 0) {
            return;
        }
        int checkedId = items.indexOf(this.flickerText.getText().toString());
        this.showRadioGroupDialog(this.getString(R.string.setting_flicker),items,checkedId,new FlickerListener(this));
    }
    /**
     * Logs an analytics event, then asks for confirmation. Only the OK button formats, sending a
     * null value with a default callback that shows the result toast.
     */
    private void showFormatDialog() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.dialog_title)
                .setSubMsg(R.string.setting_format_message_novatek)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the request starts. No cached setting changes
                        // afterwards; only the refresh and the toast follow.
                        dialog.dismiss();
                        preCallAPI();
                        mSettingProxy.setFormat(null,new SettingCallback());
                    }
                })
                .show();
    }
    /**
     * Shown after a new SSID or password is accepted. Confirming sends the reconnect request, and
     * either outcome sets the home-event flag, disconnects the DeviceKit session and ends the busy
     * state opened by preCallAPI.
     */
    private void showReconnectDialog() {
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_button_sure_name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        // This is a plain ApiCallback, not a SettingCallback, so the steps run
                        // directly with no runOnUiThread, no toast and no refresh.
                        mSettingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                pausedByHomeKit.setNextHomeEvent(true);
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }

                            @Override
                            public void onSuccess(DeviceResponse response) {
                                pausedByHomeKit.setNextHomeEvent(true);
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }
                        });
                    }
                })
                .show();
    }
    /**
     * Logs an analytics event and asks for confirmation before the reset.
     */
    private void showFactoryResetDialog() {
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_reset_message_novatek)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The dialog stays open during the request and is dismissed from whichever
                        // hook runs.
                        preCallAPI();
                        mSettingProxy.setFactoryReset(null, new SettingCallback() {
                            @Override
                            public void onSucceeded() {
                                dialog.dismiss();
                                // Both hooks dismiss and disconnect, so the outcome only changes
                                // which toast appears.
                                DeviceKit.disConnect();
                            }

                            @Override
                            public void onFailed() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }
                        });
                    }
                })
                .show();
    }
    /**
     * Preselects the option whose text equals the motion-detect label.
     */
    private void showMotionDetectDialog() {
        List<String> items = this.getTexts("motion_detect");
        if (items.size() == 0) {
            return;
        }
        int checkedId = items.indexOf(this.motionDetectText.getText().toString());
        this.showRadioGroupDialog(this.getString(R.string.setting_motion_detect),items,checkedId,new MotionDetectListener(this));
    }
    private void showPhotoResDialog() {
        List<String> items = this.getTexts("photo_resolution");
        if (items.size() == 0) {
            return;
        }
        // indexOf compares exact label text, so a label that differs in case or spacing preselects
        // nothing.
        int checkedId = items.indexOf(this.photoResText.getText().toString());
        this.showRadioGroupDialog(this.getString(R.string.setting_photo_novatek),items,checkedId,new PhotoResListener(this));
    }
    private void showPowerSavingDialog() {
        List<String> items = this.getTexts("power_saving");
        if (items.size() == 0) {
            return;
        }
        int checkedId = items.indexOf(this.powerSavingText.getText().toString());
        this.showRadioGroupDialog(this.getString(R.string.setting_power_saving),items,checkedId,new PowerSavingListener(this));
    }
    private void showLoopingVideoDialog() {
        List<String> items = this.getTexts("looping_video");
        if (items.size() == 0) {
            return;
        }
        int checkedId = items.indexOf(this.loopingVideoText.getText().toString());
        this.showRadioGroupDialog(this.getString(R.string.setting_record_loop_novatek),items,checkedId,new LoopingVideoListener(this));
    }
    private void showSoundIndicatorDialog() {
        List<String> items = this.getTexts("sound_indicator");
        if (items.size() == 0) {
            return;
        }
        int checkedId = items.indexOf(this.soundIndicatorText.getText().toString());
        this.showRadioGroupDialog(this.getString(R.string.setting_sound_indicator),items,checkedId,new SoundIndicatorListener(this));
    }
    /**
     * Sends the clock through DeviceApi directly instead of the proxy; the default SettingCallback
     * refreshes the rows and shows a toast.
     */
    private void syncDeviceTime() {
        preCallAPI();
        DeviceApi.setDeviceTime(new SettingCallback());
    }
    /**
     * Lists the "tv" options; TvListener sends the choice as the TV system.
     */
    private void showTvDialog() {
        List<String> items = this.getTexts("tv");
        if (items.size() == 0) {
            return;
        }
        int checkedId = items.indexOf(this.tvText.getText().toString());
        this.showRadioGroupDialog(this.getString(R.string.setting_tv),items,checkedId,new TvListener(this));
    }
    private void showVideoResDialog() {
        List<String> items = this.getTexts("video_resolution");
        if (items.size() == 0) {
            return;
        }
        int checkedId = items.indexOf(this.videoResText.getText().toString());
        this.showRadioGroupDialog(this.getString(R.string.setting_video),items,checkedId,new VideoResListener(this));
    }
    private void showWhiteBalanceDialog() {
        List<String> items = this.getTexts("white_balance");
        if (items.size() == 0) {
            return;
        }
        int checkedId = items.indexOf(this.whiteBalanceText.getText().toString());
        this.showRadioGroupDialog(this.getString(R.string.setting_white_balance),items,checkedId,new WhiteBalanceListener(this));
    }
    /**
     * The home-event flag is set to false while the password dialog is open; cancel sets it back
     * to true.
     */
    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        this.pausedByHomeKit.setNextHomeEvent(false);
        this.showPwdInputDialog(this.getString(R.string.setting_wifi_pwd_novatek),this.getString(R.string.setting_input_new_pwd),new WifiInputListener() {
            public void onCancel(DialogInterface dialog) {
                pausedByHomeKit.setNextHomeEvent(true);
                dialog.dismiss();
            }
            public void onConfirm(DialogInterface dialog, String pwd) {
                dialog.dismiss();
                preCallAPI();
                // On success this chains into the reconnect dialog. On failure the flag stays
                // false and only the failure toast appears.
                mSettingProxy.setWifiPwd(pwd,new SettingCallback() {
                    @Override
                    public void onSucceeded() {
                        showReconnectDialog();
                    }
                });
            }
        });
    }
    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        this.pausedByHomeKit.setNextHomeEvent(false);
        // The current SSID label pre-fills the input field.
        this.showWifiInputDialog(this.getString(R.string.setting_wifi_ssid_novatek),this.wifiSsidText.getText().toString(),this.getString(R.string.setting_wifi_ssid_hit),new WifiInputListener() {
            public void onCancel(DialogInterface dialog) {
                pausedByHomeKit.setNextHomeEvent(true);
                dialog.dismiss();
            }
            public void onConfirm(DialogInterface dialog, String name) {
                dialog.dismiss();
                preCallAPI();
                // Same chain as the password change: success opens the reconnect dialog.
                mSettingProxy.setWifiSSID(name, new SettingCallback() {
                    @Override
                    public void onSucceeded() {
                        showReconnectDialog();
                    }
                });
            }
        });
    }
    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    private void bindViews() {
        this.wifiSsidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        this.videoResText = (TextView) findViewById(R.id.tv_video_Resolution);
        this.photoResText = (TextView) findViewById(R.id.tv_photo_Resolution);
        this.loopingVideoText = (TextView) findViewById(R.id.tv_record_loop);
        this.soundIndicatorText = (TextView) findViewById(R.id.tv_sound_indicator);
        this.powerSavingText = (TextView) findViewById(R.id.tv_power_saving);
        this.whiteBalanceText = (TextView) findViewById(R.id.tv_white_balance);
        this.flickerText = (TextView) findViewById(R.id.tv_flicker);
        this.motionDetectText = (TextView) findViewById(R.id.tv_motion_detect);
        this.tvText = (TextView) findViewById(R.id.tv_tv);
        this.gsensorText = (TextView) findViewById(R.id.tv_gsensor);
        this.versionText = (TextView) findViewById(R.id.tv_version);
        // Passes the tappable rows whose ids onClick dispatches on; the version label has no row
        // here.
        setClickListener(
                findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_photo_Resolution),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_power_saving),
                findViewById(R.id.rl_white_balance),
                findViewById(R.id.rl_flicker),
                findViewById(R.id.rl_motion_detect),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_tv),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_format)
        );
    }
    /**
     * Goes through onBackPressed, so the flag is cleared just as with the system back key.
     */
    public void clickBack(View view) {
        this.onBackPressed();
    }
    /**
     * Finishes directly without the base back handling, after setting the home-event flag to
     * false.
     */
    @Override
    public void onBackPressed() {
        this.pausedByHomeKit.setNextHomeEvent(false);
        finish();
    }
    @Override
    public void onClick(View view) {
        // Taps for which TimaUtil.isQuickClick() returns true are dropped before any dialog or
        // request starts.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        // Ids that match no branch fall through and do nothing.
        int id = view.getId();
        if (id == R.id.rl_sync_time) {
            syncDeviceTime();
        } else if (id == R.id.rl_wifi_ssid) {
            showWifiSsidDialog();
        } else if (id == R.id.rl_wifi_pwd) {
            showWifiPwdDialog();
        } else if (id == R.id.rl_video_Resolution) {
            showVideoResDialog();
        } else if (id == R.id.rl_photo_Resolution) {
            showPhotoResDialog();
        } else if (id == R.id.rl_record_loop) {
            showLoopingVideoDialog();
        } else if (id == R.id.rl_power_saving) {
            showPowerSavingDialog();
        } else if (id == R.id.rl_white_balance) {
            showWhiteBalanceDialog();
        } else if (id == R.id.rl_flicker) {
            showFlickerDialog();
        } else if (id == R.id.rl_motion_detect) {
            showMotionDetectDialog();
        } else if (id == R.id.rl_tv) {
            showTvDialog();
        } else if (id == R.id.rl_sound_indicator) {
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_gsensor) {
            showGSensorDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout, views and proxy are set up before super.onCreate, so they already exist when
        // the base class's onCreate runs.
        this.setContentView(R.layout.settings_activity_mstar_lutu);
        this.pausedByHomeKit = PausedByHomeKit.create(this);
        this.bindViews();
        this.mSettingProxy = new SettingProxy();
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onPause() {
        // The base pause runs first, then the kit records the pause.
        super.onPause();
        this.pausedByHomeKit.onPause();
    }
    @Override
    public void onRefresh() {
        // Callbacks can complete after the activity has started finishing; returning here avoids
        // writing to its views.
        if (this.isFinishing()) {
            return;
        }
        AllSettingsResponse settings = DeviceKit.settings;
        // Runs before the idToText calls below, so they use the config after
        // settings.dynamicConfig is mixed in.
        this.defaultConfig.mix(settings.dynamicConfig);
        // SSID and firmware version are shown as received. The other rows map a device id to
        // display text; for example, the cached flicker id becomes its option label.
        this.wifiSsidText.setText(DeviceKit.settings.ssid);
        this.videoResText.setText(this.idToText("video_resolution", settings.cameraMenu.videoRes));
        this.photoResText.setText(this.idToText("photo_resolution", settings.cameraMenu.imageRes));
        this.loopingVideoText.setText(this.idToText("looping_video",settings.cameraMenu.loopingVideo));
        this.soundIndicatorText.setText(this.idToText("sound_indicator", settings.cameraMenu.soundIndicator));
        this.powerSavingText.setText(this.idToText("power_saving",settings.cameraMenu.powerSaving));
        this.whiteBalanceText.setText(this.idToText("white_balance",settings.cameraMenu.awb));
        this.flickerText.setText(this.idToText("flicker_frequency",settings.cameraMenu.flicker));
        this.motionDetectText.setText(this.idToText("motion_detect",settings.cameraMenu.mtd));
        this.tvText.setText(this.idToText("tv", settings.cameraMenu.tVmode));
        this.gsensorText.setText(this.idToText("gsensor", settings.cameraMenu.gsensor));
        this.versionText.setText(settings.cameraMenu.fwVersion);
    }
}
