/*
 * Settings screen for the device. It shows the SSID and firmware version from
 * DeviceKit.propertiesResponse, one row per SettingItem from DeviceKit.settings, and fixed rows
 * for time sync, SSID, password and SD format. Each device request goes through preCallAPI, then a
 * SettingProxy or DeviceApi call, then a ToastingApiCallback. That callback's handler runs on the
 * UI thread, calls afterCallAPI and a success or failure hook, redraws with onRefresh and shows a
 * toast. After the SSID or password changes, the screen prompts for a Wi-Fi reconnect that
 * disconnects DeviceKit.
 */
package com.quarero.app.dr.mstar_wykj.eyes.setting.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.app.dr.mstar_wykj.R;
import com.quarero.app.dr.mstar_wykj.device.DeviceApi;
import com.quarero.app.dr.mstar_wykj.device.DeviceKit;
import com.quarero.app.dr.mstar_wykj.device.beans.PropertiesResponse;
import com.quarero.app.dr.mstar_wykj.device.beans.SettingItem;
import com.quarero.app.dr.mstar_wykj.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity implements View.OnClickListener
{

    private static final String TAG = "SettingsActivity.java";
    /**
     * This field is public so RadioChoiceListener can send requests through it.
     */
    public SettingProxy mSettingProxy;
    private LinearLayout settingsPanel;
    private TextView ssidText;
    private TextView versionText;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout, view fields and proxy are set before super.onCreate, so code run from the
        // base class's onCreate finds them assigned.
        setContentView(R.layout.settings_activity_mstar_wykj);
        bindViews();
        mSettingProxy = new SettingProxy();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Skips the redraw once the activity is finishing, since callbacks can still arrive after
        // the screen closes.
        if (isFinishing()) {
            return;
        }
        // DeviceKit.settings must already hold a parsed settings response. All rows are removed
        // and rebuilt on every refresh.
        List<SettingItem> settingItems = DeviceKit.settings.settings;
        PropertiesResponse properties = DeviceKit.propertiesResponse;
        if (properties != null) {
            ssidText.setText(properties.ssid);
            versionText.setText(DeviceKit.propertiesResponse.fwVersion);
        } else {
            ssidText.setText("--");
            versionText.setText("--");
        }
        settingsPanel.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (SettingItem item : settingItems) {
            final View itemEl = inflater.inflate(R.layout.setting_item_layout, null, false);
            // The tag carries the SettingItem to onSettingItemClicked, so the click handler needs
            // no lookup.
            itemEl.setTag(item);
            itemEl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSettingItemClicked(itemEl);
                }
            });
            TextView titleTv = (TextView) itemEl.findViewById(R.id.tv_item_label);
            TextView textTv = (TextView) itemEl.findViewById(R.id.tv_item_value);
            titleTv.setText(getSettingLabel(item.id, item.title));
            // Shows the text of the option whose id matches sel, ignoring case. If nothing
            // matches, getText returns null.
            textTv.setText(item.getText(item.sel));
            settingsPanel.addView(itemEl);
        }
    }



    private void bindViews() {
        settingsPanel = (LinearLayout) findViewById(R.id.settings_panel);
        ssidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        versionText = (TextView) findViewById(R.id.tv_version);
        // Registers this activity as the click handler for the four fixed rows that onClick
        // dispatches.
        setClickListener(findViewById(R.id.rl_sync_time), findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd), findViewById(R.id.rl_format));
    }

    /**
     * Maps known setting ids to fixed display labels. Any other id keeps the title taken from the
     * device XML.
     */
    private String getSettingLabel(String id, String def) {
        switch (id) {
            case "LoopingVideo":
                return "\u5faa\u73af\u5f55\u50cf";
            case "Imageres":
                return "\u7167\u7247\u5206\u8fa8\u7387";
            case "SoundIndicator":
                return "\u6309\u952e\u58f0\u97f3";
            case "EV":
                return "\u66dd\u5149";
            case "AWB":
                return "\u767d\u5e73\u8861";
            case "HDR":
                return "HDR";
            case "MTD":
                return "\u79fb\u52a8\u4fa6\u6d4b";
            case "UpsideDown":
                return "\u56fe\u50cf\u7ffb\u8f6c";
            case "LCDPower":
                return "\u5c4f\u5e55\u4fdd\u62a4";
            case "Flicker":
                return "\u95ea\u70c1\u9891\u7387";
            case "SpotMeter":
                return "\u4e2d\u5fc3\u70b9";
            case "GSensor":
                return "\u884c\u8f66\u91cd\u529b\u611f\u5e94";
            case "Videores":
                return "\u89c6\u9891\u5206\u8fa8\u7387";
            case "PowerOffDelay":
                return "\u5173\u673a\u5ef6\u65f6";
            case "TVSystem":
                return "\u7535\u89c6\u5236\u5f0f";
            case "PowerSaving":
                return "\u81ea\u52a8\u5173\u673a";
            case "Q-SHOT":
                return "Q-SHOT";
        }
        return def;
    }

    private void showFormatDialog() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        // Formatting starts only after the positive button is pressed; cancel just closes the
        // dialog.
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.dialog_title)
                .setSubMsg(R.string.setting_format_message_novatek)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        // The format request passes null and uses the default callback, which
                        // refreshes the screen and shows a toast with the result.
                        mSettingProxy.setFormat(null, new ToastingApiCallback());
                    }
                })
                .show();
    }

    private void showReconnectDialog() {
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_button_sure_name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        // Success and failure are handled the same way: after a Wi-Fi change the
                        // connection is dropped either way and the busy state is cleared.
                        mSettingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onFailure(int errcode, String msg) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }

                            @Override
                            public void onSuccess(DeviceResponse result) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }
                        });
                    }
                }).show();
    }

    /**
     * Opens a single-choice dialog for a setting. A setting with no options opens nothing.
     */
    private void showSettingChoices(final SettingItem settingItem) {
        List<String> texts = settingItem.getTexts();
        List<String> ids = settingItem.getIds();
        if (texts.size() == 0) {
            return;
        }
        // indexOf uses an exact match and gives -1 when sel is not among the option ids.
        int checkedId = ids.indexOf(settingItem.sel);
        showRadioGroupDialog(
                getSettingLabel(settingItem.id, settingItem.title),
                texts, checkedId, new RadioChoiceListener(this, settingItem, ids)
        );
    }

    private void onSettingItemClicked(View itemView) {
        Object tag = itemView.getTag();
        if (tag instanceof SettingItem) {
            showSettingChoices((SettingItem) tag);
        }
    }

    /**
     * Sends the time through DeviceApi directly rather than through the proxy. The default
     * callback refreshes the screen and shows a toast.
     */
    private void syncTime() {
        preCallAPI();
        DeviceApi.setDeviceTime(new ToastingApiCallback());
    }

    private void changeWifiPassword() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek),
                getString(R.string.setting_input_new_pwd),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String newPassword) {
                        dialog.dismiss();
                        preCallAPI();
                        // On success, afterSuccess runs before the redraw and toast, and opens the
                        // reconnect prompt because the device's Wi-Fi settings have changed.
                        mSettingProxy.setWifiPwd(newPassword, new ToastingApiCallback() {
                            @Override
                            public void afterSuccess() {
                                showReconnectDialog();
                            }
                        });
                    }
                });
    }

    private void changeWifiSsid() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code", DRApplication.code());
        // The current SSID text is offered as the starting value.
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek),
                ssidText.getText().toString(),
                getString(R.string.setting_wifi_ssid_hit),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String newSsid) {
                        dialog.dismiss();
                        preCallAPI();
                        mSettingProxy.setWifiSSID(newSsid, new ToastingApiCallback() {
                            @Override
                            public void afterSuccess() {
                                showReconnectDialog();
                            }
                        });
                    }
                });
    }

    /**
     * Returns true only for a non-empty string of ASCII letters, digits and underscores. For
     * example, "cam_01" passes, while "cam 01" and "" fail.
     */
    private boolean isValidWifiText(String ssid) {
        if (!TextUtils.isEmpty(ssid) ) {
            if (ssid.matches("[a-zA-Z0-9_]*")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated clicks are ignored.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.rl_sync_time) {
            syncTime();
        } else if (id == R.id.rl_wifi_ssid) {
            changeWifiSsid();
        } else if (id == R.id.rl_wifi_pwd) {
            changeWifiPassword();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        }
    }

    /**
     * Closes the screen.
     */
    public void clickBack(View view) {
        finish();
    }

    /**
     * Callback used for settings requests. Device results arrive through onSuccess or onFailure,
     * each of which posts the matching Runnable to the UI thread. Subclasses override afterSuccess
     * or afterFailure to add work, and setting showToast to false turns off the result toast.
     */
    public class ToastingApiCallback extends ApiCallback<DeviceResponse> {
        public boolean showToast = true;

        public ToastingApiCallback() {
        }

        /**
         * The boolean argument sets showToast.
         */
        public ToastingApiCallback(boolean callback) {
            this.showToast = callback;
        }

        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                afterSuccess();
                onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_success));
                }
            }
        };

        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                afterFailure();
                onRefresh();
                if (showToast) {
                    toast(getString(R.string.set_fail));
                }
            }
        };

        public void afterFailure() {
        }

        public void afterSuccess() {
        }

        @Override
        public void onFailure(int errcode, String msg) {
            runOnUiThread(failureRunnable);
        }

        @Override
        public void onSuccess(DeviceResponse result) {
            runOnUiThread(successRunnable);
        }
    }
}
