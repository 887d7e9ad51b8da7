/*
 * Runs the device settings screen: each row opens a dialog, and a confirmed choice becomes an id
 * sent to the device through SettingProxy or DeviceApi. preCallAPI is called before each request,
 * and its callback calls afterCallAPI when the reply comes. SettingCallback moves the reply onto
 * the UI thread, runs its afterSuccess or afterFailure hook, redraws every row from
 * DeviceKit.settings in onRefresh and shows a toast. The show dialog methods read back the texts
 * that onRefresh writes to preselect the current option, so both sides must use the same config
 * keys.
 */
package com.quarero.app.dr.mstar_sjd.eyes.setting.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.mstar_sjd.R;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceApi;
import com.quarero.app.dr.mstar_sjd.device.DeviceKit;
import com.quarero.app.dr.mstar_sjd.eyes.setting.proxy.SettingProxy;
import com.quarero.app.dr.mstar_sjd.eyes.setting.proxy.SettingProxyListener;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity implements View.OnClickListener, SettingProxyListener {

    private static final String TAG = "SettingsActivity.java";

    private TextView ssidText;
    private TextView videoResText;
    private TextView photoResText;
    private TextView loopingVideoText;
    private TextView powerSavingText;
    private TextView whiteBalanceText;
    private TextView flickerText;
    private TextView motionDetectText;
    private TextView tvText;
    private TextView gsensorText;
    private TextView versionText;

    /**
     * Static entry that opens the Wi-Fi reconnect prompt on the given activity; the SSID and
     * password callbacks call it from their afterSuccess hooks.
     */
    public static void showReconnectDialogFrom(SettingsActivity activity) {
        activity.showReconnectDialog();
    }

    /**
     * Accepts only a non-empty string made solely of ASCII letters, digits and underscores, such
     * as "cam_01"; "cam-01" fails the match. The emptiness check comes first because the pattern's
     * * would otherwise accept "" and a null would throw.
     */
    private boolean isValidName(String str) {
        if (!TextUtils.isEmpty(str)) {
            return str.matches("[a-zA-Z0-9_]*");
        } else {
            return false;
        }
    }

    /**
     * Created in onCreate before super.onCreate; the RadioListener classes reach it directly to
     * send their requests.
     */
    public SettingProxy mSettingProxy;

    /**
     * Base callback for setting writes. As an inner class, each instance belongs to one
     * SettingsActivity, which is why the SetCallback classes construct it with a qualified super
     * call. Subclasses override only afterSuccess or afterFailure, and the runnables below supply
     * the shared closing steps.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * False suppresses both the success and the failure toast; the no-argument constructor
         * leaves it true.
         */
        public boolean showToast = true;

        public SettingCallback() {
        }

        public SettingCallback(boolean toast) {
            this.showToast = toast;
        }

        public void afterSuccess() {

        }

        public void afterFailure() {

        }

        /**
         * The order is fixed: afterCallAPI closes the preCallAPI made before the request,
         * afterSuccess lets a subclass update DeviceKit.settings, then onRefresh redraws from that
         * cache, so a hook that stores the new id must run before the redraw. The toast comes
         * last.
         */
        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                afterSuccess();
                onRefresh();
                if (showToast) {
                    toast(getActivity().getString(R.string.set_success));
                }
            }
        };
        /**
         * Same order on failure; the device's code and message are not used, so the user sees only
         * the generic failure text, and onRefresh redraws the unchanged cached values.
         */
        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                afterFailure();
                onRefresh();
                if (showToast) {
                    toast(getActivity().getString(R.string.set_fail));
                }
            }
        };

        /**
         * Both replies go through runOnUiThread, so the hooks, the TextView updates in onRefresh
         * and the toast run on the UI thread whichever thread delivers the reply.
         */
        @Override
        public void onSuccess(DeviceResponse result) {
            runOnUiThread(successRunnable);
        }

        @Override
        public void onFailure(int code, String message) {
            runOnUiThread(failureRunnable);
        }

        /**
         * Gives code inside the runnables the outer activity, here for getString.
         */
        final SettingsActivity getActivity() {
            return SettingsActivity.this;
        }
    }

    /**
     * Logs the analytics event as soon as the prompt opens, before the user decides; on confirm,
     * the reset request is sent with a null value.
     */
    private void showFactoryResetDialog() {
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());// 监听恢复出厂设置
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(this);
        builder.setMsg(R.string.setting_reset_message_novatek)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        preCallAPI();
                        // The confirm dialog stays open until the device replies; both hooks then
                        // dismiss it and disconnect, and because hooks run before onRefresh and
                        // the toast, the disconnect comes first.
                        mSettingProxy.setFactoryReset(null, new SettingCallback() {
                            @Override
                            public void afterSuccess() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }

                            @Override
                            public void afterFailure() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * The same pattern runs in every choice dialog: fetch the texts for the config key, open
     * nothing on an empty list, and look up the current row text to preselect an option, where
     * indexOf gives -1 if the text is absent. The listener later maps the chosen position through
     * getIds with the same key.
     */
    private void showFlickerDialog() {
        List<String> list = getTexts("flicker_frequency");
        if (list.size() == 0) return;
        int selectedIndex = list.indexOf(flickerText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_flicker), list, selectedIndex, new FlickerRadioListener(this));
    }

    /**
     * The dialog is dismissed before the format request goes out, and a plain SettingCallback
     * gives only the refresh and toast, with no hook.
     */
    private void showFormatDialog() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());// 监听格式化sd卡
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(this);
        builder.setMsg(R.string.dialog_title)
                .setSubMsg(R.string.setting_format_message_novatek)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        mSettingProxy.setFormat(null, new SettingCallback());
                    }
                })
                .show();
    }

    /**
     * G-sensor options, under the same "gsensor" key that GsensorRadioListener uses for ids.
     */
    private void showGsensorDialog() {
        List<String> list = getTexts("gsensor");
        if (list.size() == 0) return;
        int selectedIndex = list.indexOf(gsensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor_novatek), list, selectedIndex, new GsensorRadioListener(this));
    }

    /**
     * Motion-detection options; the current text comes from motionDetectText, which onRefresh
     * fills from cameraMenu.mtd.
     */
    private void showMotionDetectDialog() {
        List<String> list = getTexts("motion_detect");
        if (list.size() == 0) return;
        int selectedIndex = list.indexOf(motionDetectText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_motion_detect), list, selectedIndex, new MotionDetectRadioListener(this));
    }

    /**
     * Photo-resolution options, matched against the text onRefresh derived from
     * cameraMenu.imageRes.
     */
    private void showPhotoResolutionDialog() {
        List<String> list = getTexts("photo_resolution");
        if (list.size() == 0) return;
        int selectedIndex = list.indexOf(photoResText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_photo_novatek), list, selectedIndex, new PhotoResRadioListener(this));
    }

    /**
     * Power-saving options, keyed "power_saving" on both the text and id side.
     */
    private void showPowerSavingDialog() {
        List<String> list = getTexts("power_saving");
        if (list.size() == 0) return;
        int selectedIndex = list.indexOf(powerSavingText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_power_saving), list, selectedIndex, new PowerSavingRadioListener(this));
    }

    /**
     * Loop-recording options, keyed "looping_video".
     */
    private void showLoopingVideoDialog() {
        List<String> list = getTexts("looping_video");
        if (list.size() == 0) return;
        int selectedIndex = list.indexOf(loopingVideoText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_record_loop_novatek), list, selectedIndex, new LoopingVideoRadioListener(this));
    }

    /**
     * Sends the device time through DeviceApi directly rather than SettingProxy, still bracketed
     * by preCallAPI and the default callback's afterCallAPI.
     */
    private void syncTime() {
        preCallAPI();
        DeviceApi.setDeviceTime(new SettingCallback());
    }

    /**
     * TV-system options; the listener sends the chosen id with setTVSystem.
     */
    private void showTvDialog() {
        List<String> list = getTexts("tv");
        if (list.size() == 0) return;
        int selectedIndex = list.indexOf(tvText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_tv), list, selectedIndex, new TvRadioListener(this));
    }

    /**
     * Video-resolution options, matched against the text derived from cameraMenu.videoRes.
     */
    private void showVideoResolutionDialog() {
        List<String> list = getTexts("video_resolution");
        if (list.size() == 0) return;
        int selectedIndex = list.indexOf(videoResText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video), list, selectedIndex, new VideoResRadioListener(this));
    }

    /**
     * White-balance options, matched against the text derived from cameraMenu.awb.
     */
    private void showWhiteBalanceDialog() {
        List<String> list = getTexts("white_balance");
        if (list.size() == 0) return;
        int selectedIndex = list.indexOf(whiteBalanceText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_white_balance), list, selectedIndex, new WhiteBalanceRadioListener(this));
    }

    /**
     * The new password goes to the device as typed, with no check here; only a successful reply
     * opens the reconnect prompt, and a failure just shows the toast.
     */
    private void showWifiPwdDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());// 监听修改wifi密码
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek),
                getString(R.string.setting_input_new_pwd), new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String input) {
                        dialog.dismiss();
                        preCallAPI();
                        mSettingProxy.setWifiPwd(input, new SettingCallback() {
                            @Override
                            public void afterSuccess() {
                                showReconnectDialogFrom(SettingsActivity.this);
                            }
                        });
                    }
                });
    }

    /**
     * The input dialog is prefilled with the SSID currently on screen; success leads to the same
     * reconnect prompt as a password change.
     */
    private void showWifiSsidDialog() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());// 监听修改wifi ssid
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek), ssidText.getText().toString(), getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog, String input) {
                dialog.dismiss();
                preCallAPI();
                mSettingProxy.setWifiSSID(input, new SettingCallback() {
                    @Override
                    public void afterSuccess() {
                        showReconnectDialogFrom(SettingsActivity.this);
                    }
                });
            }
        });
    }

    /**
     * Called in onCreate before super.onCreate, so the TextView fields are set before onRefresh
     * reads them. Each row passed to setClickListener has a matching branch in onClick.
     */
    private void bindViews() {
        ssidText = findViewById(R.id.tv_wifi_ssid_now);
        videoResText = findViewById(R.id.tv_video_Resolution);
        photoResText = findViewById(R.id.tv_photo_Resolution);
        loopingVideoText = findViewById(R.id.tv_record_loop);
        powerSavingText = findViewById(R.id.tv_power_saving);
        whiteBalanceText = findViewById(R.id.tv_white_balance);
        flickerText = findViewById(R.id.tv_flicker);
        motionDetectText = findViewById(R.id.tv_motion_detect);
        tvText = findViewById(R.id.tv_tv);
        gsensorText = findViewById(R.id.tv_gsensor);
        versionText = findViewById(R.id.tv_version);


        setClickListener(
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_photo_Resolution),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_power_saving),
                findViewById(R.id.rl_white_balance),
                findViewById(R.id.rl_flicker),
                findViewById(R.id.rl_motion_detect),
                findViewById(R.id.rl_tv),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_format)
        );
    }

    /**
     * Confirming asks the device to reconnect Wi-Fi through a plain ApiCallback rather than
     * SettingCallback, so no onRefresh or toast follows; on either reply the app disconnects and
     * then calls afterCallAPI.
     */
    private void showReconnectDialog() {
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_button_sure_name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        mSettingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onSuccess(DeviceResponse result) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }
                        });
                    }
                })
                .show();
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // A click is ignored when TimaUtil.isQuickClick returns true, before the view id is read.
        if (TimaUtil.isQuickClick()) return;
        int id = v.getId();
        if (id == R.id.rl_wifi_ssid) {
            showWifiSsidDialog();
        } else if (id == R.id.rl_wifi_pwd) {
            showWifiPwdDialog();
        } else if (id == R.id.rl_video_Resolution) {
            showVideoResolutionDialog();
        } else if (id == R.id.rl_photo_Resolution) {
            showPhotoResolutionDialog();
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
        } else if (id == R.id.rl_gsensor) {
            showGsensorDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        } else if (id == R.id.rl_sync_time) {
            syncTime();
        }
    }

    /**
     * The layout, the bound views and mSettingProxy are set up before super.onCreate, so any of
     * them that the base class's onCreate reaches are already in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.settings_activity_mstar_sjd);
        bindViews();
        mSettingProxy = new SettingProxy();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Returns early once the activity is finishing; SettingCallback runnables call this after
        // every reply, which can come after the user has left the screen.
        if (isFinishing()) {
            return;
        }
        AllSettingsResponse settings = DeviceKit.settings;
        // mix runs before the idToText lookups below, so whatever it changes in defaultConfig is
        // in place when ids are turned into texts.
        defaultConfig.mix(settings.dynamicConfig);
        ssidText.setText(DeviceKit.settings.ssid);
        // Each camera setting id is shown as its text under the same key the dialogs use, and
        // those texts are what the show dialog methods match with indexOf to preselect; the SSID
        // and firmware version are shown as stored.
        videoResText.setText(idToText("video_resolution", settings.cameraMenu.videoRes));
        photoResText.setText(idToText("photo_resolution", settings.cameraMenu.imageRes));
        loopingVideoText.setText(idToText("looping_video", settings.cameraMenu.loopingVideo));
        powerSavingText.setText(idToText("power_saving", settings.cameraMenu.powerSaving));
        whiteBalanceText.setText(idToText("white_balance", settings.cameraMenu.awb));
        flickerText.setText(idToText("flicker_frequency", settings.cameraMenu.flicker));
        motionDetectText.setText(idToText("motion_detect", settings.cameraMenu.mtd));
        tvText.setText(idToText("tv", settings.cameraMenu.tVmode));
        gsensorText.setText(idToText("gsensor", settings.cameraMenu.gsensor));
        versionText.setText(settings.cameraMenu.fwVersion);
    }
}
