/*
 * Shows and changes the connected device's settings. onRefresh rebuilds the screen from
 * DeviceKit's shared settings and properties: one row per SettingItem plus the Wi-Fi name and
 * firmware version. Fixed rows (time sync, Wi-Fi name and password, SD format, factory reset) go
 * through onClick, while generated rows open a radio dialog handled by SettingOptionListener.
 * Device requests follow one order: preCallAPI before the call, then SettingCallback posts to the
 * UI thread and runs afterCallAPI, the onSucceeded or onFailed hook, onRefresh and a toast.
 */
package com.quarero.app.dr.mstar_xsy_lh.eyes.setting.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.app.dr.mstar_xsy_lh.R;
import com.quarero.app.dr.mstar_xsy_lh.device.DeviceApi;
import com.quarero.app.dr.mstar_xsy_lh.device.DeviceKit;
import com.quarero.app.dr.mstar_xsy_lh.device.beans.PropertiesResponse;
import com.quarero.app.dr.mstar_xsy_lh.device.beans.SettingItem;
import com.quarero.app.dr.mstar_xsy_lh.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingsActivity.java";
    private TextView wifiSsidView;
    private TextView versionView;
    private LinearLayout settingsPanel;


    /**
     * Accepts only non-empty names made of ASCII letters, digits and underscores: "cam_01" passes,
     * "cam 01" and "" fail.
     */
    private boolean isValidWifiName(String name){
        if(!TextUtils.isEmpty(name)){
            return name.matches("[a-zA-Z0-9_]*");
        }
        return false;
    }

    /**
     * SettingCallback(false) turns off the generic toast, so success shows its own; both outcomes
     * drop the connection with DeviceKit.disConnect, and these hooks run on the UI thread after
     * afterCallAPI and before onRefresh.
     */
    private void showFactoryResetDialog() {
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());

        new TimaMsgDialog.Builder(SettingsActivity.this)
                .setMsg(R.string.setting_factory_reset_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        mSettingProxy.setFactoryReset(new SettingCallback(false) {

                            @Override
                            public void onFailed() {
                                dialog.dismiss();
                                DeviceKit.disConnect();
                            }

                            @Override
                            public void onSucceeded() {
                                dialog.dismiss();
                                toast(getString(R.string.set_success));
                                DeviceKit.disConnect();
                            }
                        });
                    }
                }).show();
    }

    /**
     * The default SettingCallback shows the success or failure toast and refreshes once the device
     * answers.
     */
    private void showFormatDialog() {
        MobclickAgentKit.onEvent(SettingsActivity.this, "click_format_sd", "code", DRApplication.code());

        new TimaMsgDialog.Builder(SettingsActivity.this)
                .setMsg(R.string.dialog_title)
                .setSubMsg(R.string.setting_format_message_novatek)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        mSettingProxy.setFormat(null, new SettingCallback());
                    }
                }).show();
    }

    /**
     * Only views tagged with a SettingItem, as onRefresh does for generated rows, open the option
     * dialog; other views are ignored.
     */
    private void onSettingItemClicked(final View view) {
        Object obj = view.getTag();
        if(obj instanceof SettingItem){
            showSettingOptions((SettingItem) obj);
        }
    }

    /**
     * Time sync goes through the static DeviceApi rather than the proxy, but keeps the same
     * preCallAPI and callback order.
     */
    private void syncTime(){
        preCallAPI();
        DeviceApi.setDeviceTime(new SettingCallback());
    }

    private void showWifiPwdDialog(){
        MobclickAgentKit.onEvent(SettingsActivity.this, "update_ssid_pwd", "code", DRApplication.code());
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek),
                getString(R.string.setting_input_new_pwd),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String inputedText) {
                        dialog.dismiss();
                        preCallAPI();
                        // After the device accepts the new password the reconnect dialog appears;
                        // the default success toast also shows, since showToast stays true.
                        mSettingProxy.setWifiPwd(inputedText, new SettingCallback(){
                            @Override
                            public void onSucceeded() {
                                showReconnectDialog();
                            }
                        });
                    }
                });
    }

    private void showSsidDialog(){
        MobclickAgentKit.onEvent(SettingsActivity.this, "update_ssid_name", "code", DRApplication.code());
        // The input starts with the Wi-Fi name currently shown, which onRefresh filled from the
        // properties reply or with "--".
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek),
                wifiSsidView.getText().toString(), getString(R.string.setting_wifi_ssid_hit),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String inputedText) {
                        dialog.dismiss();
                        preCallAPI();
                        mSettingProxy.setWifiSSID(inputedText, new SettingCallback(){
                            @Override
                            public void onSucceeded() {
                                showReconnectDialog();
                            }
                        });
                    }
                });
    }

    /**
     * Must run after setContentView, which onCreate calls first; before that findViewById returns
     * null.
     */
    private void bindViews() {
        settingsPanel = (LinearLayout) this.findViewById(R.id.settings_panel);
        wifiSsidView = this.findViewById(R.id.tv_wifi_ssid_now);

        versionView = this.findViewById(R.id.tv_version);

        setClickListener(
                findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset)
        );
    }

    /**
     * Public so SettingOptionListener can send option changes through it; created in onCreate.
     */
    public SettingProxy mSettingProxy;

    /**
     * Maps known setting ids, matched case-sensitively, to fixed Chinese labels, so "EV" gives the
     * exposure sensitivity label; any other id falls back to def, the menu title from the device.
     */
    private String getSettingLabel(String id, String def){
        switch(id){
            case "Videores":
                return "视频分辨率";
            case "VideoTimeLapse":
                return "缩时录影";
            case "EV":
                return "曝光灵敏度";
            case "LoopingVideo": 
                return "录制时长";
            case "AWB": 
                return "白平衡";
            case "Flicker":
                return "Flicker";
            case "SoundRecord":
                return "音频录制";
            case "SoundIndicator":
                return "语音播报";
            case "Gsensor":
                return "碰撞加锁灵敏度";
            case "Parking":
                return "停车监控灵敏度";
        }
        return def;
    }

    /**
     * The dialog lists texts while ids holds the matching option ids by position, and a setting
     * without options opens nothing. indexOf is case-sensitive and gives -1 when sel is null or
     * absent; ids ["0","1","2"] with sel "1" checks the second option.
     */
    private void showSettingOptions(final SettingItem si) {
        List texts = si.getTexts();
        List ids = si.getIds();
        if(texts.size() == 0){
            return;
        }

        int checkedId = ids.indexOf(si.sel);

        showRadioGroupDialog(getSettingLabel(si.id, si.title), texts, checkedId,
                new SettingOptionListener(this, si, ids));
    }

    /**
     * Uses ApiCallback directly, so these handlers do not post to the UI thread, refresh or toast;
     * either result drops the connection and calls afterCallAPI.
     */
    private void showReconnectDialog(){
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_button_sure_name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        mSettingProxy.reconnectWifi(new ApiCallback<DeviceResponse>(){
                            @Override
                            public void onFailure(int code, String msg) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }

                            @Override
                            public void onSuccess(DeviceResponse response) {
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }
                        });

                    }
                })
                .show();
    }

    /**
     * Non-static inner class, so each instance belongs to an activity, which is why
     * SettingOptionCallback passes one explicitly. onSuccess and onFailure only post the matching
     * Runnable to the UI thread.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * Read when a task runs, not when it is created, so the constructor's later assignment
         * takes effect.
         */
        public boolean showToast = true;

        @Override
        public void onFailure(int code, String msg) {
            SettingsActivity.this.runOnUiThread(failureTask);
        }

        @Override
        public void onSuccess(DeviceResponse response) {
            SettingsActivity.this.runOnUiThread(successTask);
        }

        public SettingCallback() {
        }

        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }
        /**
         * onSucceeded runs before onRefresh so state a subclass changes, such as the selection
         * SettingOptionCallback stores, shows in the rebuilt rows.
         */
        public Runnable successTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();

                onSucceeded();
                onRefresh();

                if (showToast) {
                    toast(getString(R.string.set_success));
                }
            }
        };

        /**
         * Mirrors successTask: the onFailed hook, then the refresh, then the failure toast when
         * enabled.
         */
        public Runnable failureTask = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();

                onFailed();
                onRefresh();
                if(showToast){
                    toast(getString(R.string.set_fail));
                }
            }
        };

        /**
         * Both hooks are empty by default; subclasses override them, and they run on the UI thread
         * after afterCallAPI and before onRefresh.
         */
        public void onFailed() {

        }

        public void onSucceeded() {

        }
    }
    public void clickBack(View view) {
        this.finish();
    }
    
    @Override
    public void onClick(View v) {
        // Taps for which TimaUtil.isQuickClick returns true are ignored before any dialog or
        // request starts.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.rl_sync_time) {
            syncTime();
        } else if (id == R.id.rl_wifi_ssid) {
            showSsidDialog();
        } else if (id == R.id.rl_wifi_pwd) {
            showWifiPwdDialog();
        } else if (id == R.id.rl_format) {
            showFormatDialog();
        } else if (id == R.id.rl_factory_reset) {
            showFactoryResetDialog();
        }
    }
    /**
     * Layout, views and proxy are set up before super.onCreate, so they already exist for anything
     * the base class does there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.settings_activity_mstar_xsy_lh);
        bindViews();
        mSettingProxy = new SettingProxy();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Callbacks posted to the UI thread can still arrive while the screen is closing; a
        // finishing activity skips the rebuild.
        if(isFinishing()){
            return;
        }
        List<SettingItem> settings = DeviceKit.settings.settings;
        PropertiesResponse pr = DeviceKit.propertiesResponse;
        // Without a properties reply both labels show "--".
        if(pr != null){
            wifiSsidView.setText(pr.ssid);
            versionView.setText(DeviceKit.propertiesResponse.fwVersion);
        } else {
            wifiSsidView.setText("--");
            versionView.setText("--");
        }

        // Rows are removed before re-adding, so repeated refreshes do not stack duplicate rows.
        settingsPanel.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(SettingsActivity.this);
        for (SettingItem si : settings) {
            View item = inflater.inflate(R.layout.setting_item_layout, null, false);
            item.setTag(si);
            item.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    onSettingItemClicked(item);
                }
            });
            TextView tvLabel = item.findViewById(R.id.tv_item_label);
            TextView tvValue = item.findViewById(R.id.tv_item_value);
            tvLabel.setText(getSettingLabel(si.id, si.title));
            // Shows the selected option's text, or the raw sel when no option id matches; a null
            // sel leaves the value empty.
            tvValue.setText(si.getText(si.sel));
            settingsPanel.addView(item);
        }
    }
}
