/*
 * Drives a settings screen for a connected recording device, showing its current values and
 * sending changes back to it. onCreate loads the layout, binds the value labels and row click
 * targets, and creates the SettingProxy before calling the base onCreate. onRefresh builds the
 * list of available options once, through initSettingItems, then fills every label from the shared
 * DeviceKit.settings snapshot. A row tap goes through onClick to a dialog method; confirming the
 * dialog calls preCallAPI, then a proxy or DeviceApi call with a SettingCallback. That callback
 * moves to the UI thread, calls afterCallAPI, writes the new value into DeviceKit.settings and
 * calls onRefresh again. The homeKeyPauser is switched off around Wi-Fi edits and on again when
 * they are cancelled or the reconnect finishes.
 */
package com.quarero.app.dr.mstar_oli.eyes.setting.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_oli.R;
import com.quarero.app.dr.mstar_oli.device.DeviceApi;
import com.quarero.app.dr.mstar_oli.device.DeviceKit;
import com.quarero.app.dr.mstar_oli.device.beans.AllSettingsResponse;
import com.quarero.app.dr.mstar_oli.device.beans.SDInfoResponse;
import com.quarero.app.dr.mstar_oli.eyes.setting.config.ExtsKit;
import com.quarero.app.dr.mstar_oli.eyes.setting.proxy.SettingProxy;
import com.quarero.app.dr.mstar_oli.eyes.setting.proxy.SettingProxyListener;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.setting.config.DynamicConfig;
import com.quarero.lib.dr.res.setting.config.ItemWrapper;
import com.quarero.lib.dr.res.utils.PausedByHomeKit;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

/**
 * Acts as the click listener for every setting row and as a SettingProxyListener. Rows and labels
 * come from the settings_activity_mstar_oli layout, so the view ids used here must exist in it.
 */
public class SettingsActivity extends SettingsBaseActivity implements View.OnClickListener,SettingProxyListener {
    /**
     * Tag passed to LogUtils for the exit-setting log lines.
     */
    private static final String FILE_NAME = "SettingsActivity.java";
    /**
     * Created in onCreate and forwarded onPause. setNextHomeEvent(false) is called when a Wi-Fi
     * input dialog opens and when the screen finishes; setNextHomeEvent(true) is called when such
     * a dialog is cancelled or after a Wi-Fi reconnect attempt.
     */
    private PausedByHomeKit homeKeyPauser;
    /**
     * Stays null until the first initSettingItems run. A non-null value marks the option lists as
     * already built, so later refreshes skip that work.
     */
    private DynamicConfig dynamicConfig;

    //TextView
    private TextView ssidText;
    /**
     * Value labels written by onRefresh. The dialog methods also read them to find which option is
     * currently selected, so their text must match the labels that getTexts returns.
     */
    private TextView flickerText;
    private TextView videoResText;
    private TextView loopRecordText;
    private TextView soundIndicatorText;
    private TextView volumeText;
    private TextView timestampText;
    private TextView timelapseText;
    private TextView parkingGuardText;
    private TextView edogText;
    private TextView speechRecognitionText;
    private TextView timelapsePowerOffText;
    private TextView gSensorText;
    private TextView mirrorFlipText;
    private TextView versionText;

    /**
     * Created in onCreate before the base onCreate runs. Most setters go through this proxy;
     * syncTime and the SD card check call DeviceApi directly instead.
     */
    public SettingProxy mSettingProxy;
    /**
     * When the base lookup finds no label, this falls back to the raw id. For example, if group
     * "volume" has no mapping for id "3", the label shows "3". A dialog then gets -1 from indexOf,
     * because "3" is not in its option list, and opens with nothing preselected.
     */
    @Override
    public String idToText(String group, String id) {
        String ans = super.idToText(group, id);
        return TextUtils.isEmpty(ans) ? id : ans;
    }

    /**
     * The activity does not close here. It shows the loading dialog, asks the device to leave
     * setting mode, and closes only from the callback. Success and failure both lead to
     * finishSetting, so a failed exit request still leaves the screen.
     */
    @Override
    public void onBackPressed() {
        showLoadingDialog();
        DeviceApi.exitSetting(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                LogUtils.d(FILE_NAME, "exitSetting onSuccess:" + response.isOK());
                exitFromCallback(SettingsActivity.this);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogUtils.d(FILE_NAME, "exitSetting onFailure:" + errorMsg);
                exitFromCallback(SettingsActivity.this);
            }
        });
    }

  /**
   * isQuickClick drops taps that come too close together, so a double tap cannot open two dialogs
   * or send two requests. A tap on any view whose id matches no branch does nothing.
   */
  @Override
    public void onClick(View v) {
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int id = v.getId();

        if(id == R.id.rl_sync_time){
            syncTime();
        }else if(id == R.id.rl_wifi_ssid){
            changeWifiSsid();
        }else if(id == R.id.rl_wifi_pwd){
            changeWifiPwd();
        }else if(id == R.id.rl_video_Resolution){
            showVideoResDialog();
        }else if(id == R.id.rl_flicker){
            showFlickerDialog();
        }else if(id == R.id.rl_record_loop){
            showLoopingVideoDialog();
        }else if(id == R.id.rl_sound_indicator){
            showSoundIndicatorDialog();
        }else if(id == R.id.rl_volume){
            showVolumeDialog();
        }else if(id == R.id.rl_timestamp){
            showTimestampDialog();
        }else if(id == R.id.rl_timelapse){
            showTimelapseDialog();
        }else if(id == R.id.rl_parking_guard){
            showParkingGuardDialog();
        }else if(id == R.id.rl_e_dog){
            showEdogDialog();
        }else if(id == R.id.rl_speech_recognition){
            showSpeechRecognitionDialog();
        }else if(id == R.id.rl_qr_code){
            // The QR code row is visible only when onRefresh finds both imei and iccid set. The
            // popup is anchored to the rootView container.
            QRCodeActivity.showAddDevicePopWindow(this, findViewById(R.id.rootView));
        }else if(id == R.id.rl_timelapse_power_off){
            showTimelapsePowerOffDialog();
        }else if(id == R.id.rl_gsensor){
            showGSensorDialog();
        }else if(id == R.id.rl_mirror_flip){
            showMirrorFlipDialog();
        }else if(id == R.id.rl_format){
            showFormatDialog();
        }else if(id == R.id.rl_factory_reset){
            showFactoryResetDialog();
        }
    }

    /**
     * Moves device responses onto the UI thread and runs the shared follow-up steps. Subclasses
     * override onSucceeded or onFailed, which run after afterCallAPI and before onRefresh. Because
     * of that order, any DeviceKit.settings field written in a hook already appears in the refresh
     * that follows. Passing false to the constructor suppresses the generic success or failure
     * toast.
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        public boolean showToast = true;
        public SettingCallback(){
            ;
        }
        public SettingCallback(boolean showToast){
            this.showToast = showToast;
        }
        public void onSucceeded(){};
        public void onFailed(){};

        /**
         * afterCallAPI closes the preCallAPI made before the request. The onSucceeded hook then
         * updates the shared settings, and onRefresh redraws every label from them.
         */
        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onSucceeded();
                onRefresh();
                if(showToast){
                    SettingsActivity settingsActivity = getOwner();
                    settingsActivity.toast(settingsActivity.getString(R.string.set_success));
                }
            }
        };

        /**
         * Nothing in DeviceKit.settings is changed on failure. The onRefresh call therefore
         * redraws the previous value, and the label shows what the device still holds.
         */
        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                afterCallAPI();
                onFailed();
                onRefresh();
                if(showToast){
                    SettingsActivity settingsActivity = getOwner();
                    settingsActivity.toast(settingsActivity.getString(R.string.set_fail));
                }
            }
        };

        /**
         * The response body is not inspected. Any onSuccess delivery runs the success steps.
         */
        @Override
        public void onSuccess(DeviceResponse response) {
            runOnUiThread(successRunnable);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            runOnUiThread(failureRunnable);
        }

        /**
         * Returns the enclosing activity. Inside an anonymous subclass, "this" is the callback, so
         * this method is how the callback reaches the activity.
         */
        final SettingsActivity getOwner(){
            return SettingsActivity.this;
        }
    }
    //更改SSID
    private void changeWifiSsid() {
        // Records an analytics event, then opens a text dialog prefilled with the SSID currently
        // shown. A confirmed name is sent through the proxy.
        MobclickAgentKit.onEvent(this,"update_ssid_name","code", DRApplication.code());
        // Switched off before the dialog appears. Cancelling switches it back on; a successful
        // change leads to the reconnect dialog, whose callbacks switch it back on.
        homeKeyPauser.setNextHomeEvent(false);
        showWifiInputDialog(getString(R.string.setting_wifi_ssid_novatek),  ssidText.getText().toString(),
                getString(R.string.setting_wifi_ssid_hit), new WifiInputListener() {
            @Override
            public void onConfirm(DialogInterface dialog, String text) {
                dialog.dismiss();
                preCallAPI();
                // The entered text is passed to the proxy as typed. After a successful change the
                // device has to be rejoined, so the reconnect notice follows.
                mSettingProxy.setWifiSSID(text, new SettingCallback() {
                    @Override
                    public void onSucceeded() {
                        showReconnectNoticeFromCallback(getOwner());
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                getHomeKitPauser(SettingsActivity.this).setNextHomeEvent(true);
                dialog.dismiss();
            }
        });
    }
    /**
     * Returns true only for a non-empty string made of ASCII letters, digits and underscores. For
     * example, "cam_01" gives true, "cam-01" gives false, and an empty or null value gives false,
     * because TextUtils.isEmpty treats null as empty.
     */
    private boolean isValidSsid(String ssid){
        if(!TextUtils.isEmpty(ssid)) {
            return ssid.matches("[a-zA-Z0-9_]*");
        }
        return false;
    }
    /**
     * Works like changeWifiSsid, except the dialog starts empty rather than showing the current
     * password. initSettingItems hides this row when exts flag p6 is 1.
     */
    private void changeWifiPwd(){
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());
        homeKeyPauser.setNextHomeEvent(false);
        showPwdInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd), new WifiInputListener() {
            @Override
            public void onConfirm(DialogInterface dialog, String text) {
                dialog.dismiss();
                preCallAPI();
                mSettingProxy.setWifiPwd(text, new SettingCallback() {
                    @Override
                    public void onSucceeded() {
                        // Uses SettingsActivity.this rather than getOwner(); both give the same
                        // activity instance.
                        showReconnectNoticeFromCallback(SettingsActivity.this);
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                getHomeKitPauser(SettingsActivity.this).setNextHomeEvent(true);
                dialog.dismiss();
            }
        });
    }
    /**
     * Must run after setContentView, because findViewById only works once the layout is set. The
     * row containers, not the labels, are handed to the base setClickListener, so a tap anywhere
     * on a row reaches onClick.
     */
    private void initViews(){
        ssidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        flickerText = (TextView) findViewById(R.id.tv_flicker);
        videoResText = (TextView) findViewById(R.id.tv_video_Resolution);
        loopRecordText = (TextView) findViewById(R.id.tv_record_loop);
        soundIndicatorText = (TextView) findViewById(R.id.tv_sound_indicator);
        volumeText = (TextView) findViewById(R.id.tv_volume);
        timestampText = (TextView) findViewById(R.id.tv_timestamp);
        timelapseText = (TextView) findViewById(R.id.tv_timelapse);
        parkingGuardText = (TextView) findViewById(R.id.tv_parking_guard);
        edogText = (TextView) findViewById(R.id.tv_e_dog);
        speechRecognitionText = (TextView) findViewById(R.id.tv_speech_recognition);
        timelapsePowerOffText = (TextView) findViewById(R.id.tv_timelapse_power_off);
        gSensorText = (TextView) findViewById(R.id.tv_gsensor);
        mirrorFlipText = (TextView) findViewById(R.id.tv_mirror_flip);
        versionText = (TextView) findViewById(R.id.tv_version);
        setClickListener(
                findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_flicker),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_volume),
                findViewById(R.id.rl_timestamp),
                findViewById(R.id.rl_timelapse),
                findViewById(R.id.rl_parking_guard),
                findViewById(R.id.rl_e_dog),
                findViewById(R.id.rl_speech_recognition),
                findViewById(R.id.rl_qr_code),
                findViewById(R.id.rl_timelapse_power_off),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_mirror_flip),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset));
    }

    /**
     * Layout, pauser, views and proxy are all set up before super.onCreate. Anything the base
     * class does during its onCreate therefore finds these fields ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.settings_activity_mstar_oli);
        homeKeyPauser = PausedByHomeKit.create(this);
        initViews();
        mSettingProxy = new SettingProxy();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called after the base onPause so the pauser can react to the activity leaving the
        // foreground.
        homeKeyPauser.onPause();
    }
    /**
     * Returns early once the activity is finishing, so late callbacks do not touch views of a
     * closing screen. Otherwise it makes sure the option lists exist, then copies each stored id,
     * mapped through idToText, into its label.
     */
    @Override
    public void onRefresh() {
        if(isFinishing()){
            return;
        }
        initSettingItems();
        AllSettingsResponse settingsInfo = DeviceKit.settings;
        // On a multi-camera device, any resolution containing "2160" is replaced in the shared
        // settings object itself, not only on screen. For example, isMultCam true with videoRes
        // "2160P30FPS" becomes "1600P30FPS" for all later readers.
        if(settingsInfo.isMultCam && settingsInfo.videoRes.contains("2160")){
            settingsInfo.videoRes = "1600P30FPS";
        }
        // The SSID and firmware version are shown as stored, without going through the idToText
        // mapping.
        ssidText.setText(DeviceKit.settings.ssid);
        flickerText.setText(idToText("flicker", settingsInfo.flicker));
        videoResText.setText(idToText("video_resolution", settingsInfo.videoRes));
        loopRecordText.setText(idToText("looping_video", settingsInfo.videoClipTime));
        soundIndicatorText.setText(idToText("sound_indicator", settingsInfo.soundRecord));
        volumeText.setText(idToText("volume", settingsInfo.volume));
        timestampText.setText(idToText("rec_stamp", settingsInfo.recStamp));
        timelapseText.setText(idToText("timelapse", settingsInfo.timelapse));
        parkingGuardText.setText(idToText("parking_guard", settingsInfo.parkingGuard));
        edogText.setText(idToText("e_dog", settingsInfo.edog));
        speechRecognitionText.setText(idToText("speech_recognition", settingsInfo.speechRecognition));
        // Unlike the rows hidden once in initSettingItems, these two visibilities are recomputed
        // on every refresh. Each row shows only when its flag equals 1.
        boolean edogSetVisible = DeviceKit.exts.p25 == 1;
        boolean speechRecognitionSetVisible = DeviceKit.exts.p16 == 1;
        findViewById(R.id.rl_e_dog).setVisibility(edogSetVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_speech_recognition).setVisibility(speechRecognitionSetVisible ? View.VISIBLE : View.GONE);

        // Both values must be non-empty. A device that reports only one of them gets no QR code
        // row.
        boolean qrVisiable = !TextUtils.isEmpty(settingsInfo.imei) && !TextUtils.isEmpty(settingsInfo.iccid);
        findViewById(R.id.rl_qr_code).setVisibility(qrVisiable ? View.VISIBLE : View.GONE);
        timelapsePowerOffText.setText(idToText("timelapse_power_off", settingsInfo.timelapsePowerOff));
        gSensorText.setText(idToText("gsensor", settingsInfo.gSensor));
        mirrorFlipText.setText(idToText("mirror_flip", settingsInfo.mirrorFlip));
        versionText.setText(settingsInfo.fwVersion);
    }

    // 隐藏某一项配置
    private void hideView(int resId) {
        // Hides the row with the given id entirely, so it takes no space in the layout.
        findViewById(resId).setVisibility(View.GONE);
    }

    /**
     * Asks ExtsKit which optional settings the device supports. Each one either adds an
     * ItemWrapper to dynamicConfig or hides its row. Because the body runs only once, rows hidden
     * here stay hidden for the life of the activity.
     */
    private void initSettingItems() {
        if (null != dynamicConfig) {
            // 已经添加过了
            return;
        }
        dynamicConfig = new DynamicConfig();
        ItemWrapper itemWrapper = ExtsKit.updateVideoItems();
        if (null == itemWrapper) { // 视频分辨率未读取到
            hideView(R.id.rl_video_Resolution);
        } else {
            dynamicConfig.putItemWrapper(itemWrapper);
        }

        // Time-lapse needs exactly two wrappers: index 0 and index 1 are both added. Any other
        // result hides both the time-lapse row and the time-lapse power-off row. For example, a
        // result of length 1 hides both rows.
        ItemWrapper[] timeLapseItemWrapper = ExtsKit.updateTimeLapseItems();
        if (
                null == timeLapseItemWrapper
                        || timeLapseItemWrapper.length != 2
                ) {
            hideView(R.id.rl_timelapse);
            hideView(R.id.rl_timelapse_power_off);
        } else {
            dynamicConfig.putItemWrapper(timeLapseItemWrapper[0]);
            dynamicConfig.putItemWrapper(timeLapseItemWrapper[1]);
        }

        if (DeviceKit.exts.p6 == 1) { // P6：修改WiFi密码锁定
            hideView(R.id.rl_wifi_pwd);
        }

        itemWrapper = ExtsKit.updateTimestamp();
        if (null == itemWrapper) { // 时间戳
            hideView(R.id.rl_timestamp);
        } else {
            dynamicConfig.putItemWrapper(itemWrapper);
        }

        // For parking guard and G-sensor, the option lists are added whenever present. Whether the
        // rows show is decided separately below by updateGsensorVisibility.
        itemWrapper = ExtsKit.updateParkGuardItems();
        if (null != itemWrapper) { // 停车录像启用模式
            dynamicConfig.putItemWrapper(itemWrapper);
        }
        itemWrapper = ExtsKit.updateGSensorItems();
        if (null != itemWrapper) { // 重力感应
            dynamicConfig.putItemWrapper(itemWrapper);
        }
        // Index 0 controls the parking guard row and index 1 the G-sensor row, so the returned
        // array needs at least two entries.
        boolean[] visible = ExtsKit.updateGsensorVisibility();
        if (!visible[0]) {
            hideView(R.id.rl_parking_guard);
        }
        if (!visible[1]) {
            hideView(R.id.rl_gsensor);
        }

        itemWrapper = ExtsKit.updateRecordLoop();
        if (null == itemWrapper) { // 循环录像
            hideView(R.id.rl_record_loop);
        } else {
            dynamicConfig.putItemWrapper(itemWrapper);
        }

        // Flicker and volume only report whether they are supported. No wrapper is added for them
        // here.
        if(!ExtsKit.updateFlicker()){ // 光频
            hideView(R.id.rl_flicker);
        }

        if(!ExtsKit.updateVolume()){ // 音量
            hideView(R.id.rl_volume);
        }

        // Mirror flip is checked directly on the stored settings. A device that reports no value
        // for it gets no row.
        if (DeviceKit.settings.mirrorFlip == null) {
            hideView(R.id.rl_mirror_flip);
        }

        // Merges the device-specific items into the base defaultConfig. Only the wrappers
        // collected above, minus those that were skipped, are merged.
        defaultConfig.mix(dynamicConfig);
    }

    /**
     * Uses a plain SettingCallback, so the only visible result is the generic success or failure
     * toast and a refresh.
     */
    private void syncTime() {
        preCallAPI();
        DeviceApi.setDeviceTime(new SettingCallback());
    }

    /**
     * Every radio dialog below follows this pattern. getTexts gives the labels and getIds gives
     * the matching ids in the same order, so the chosen index picks the id. An empty label list
     * opens no dialog, and a label not found preselects nothing, because indexOf returns -1.
     */
    private void showVideoResDialog() {
        final List<String> dataArray = getTexts("video_resolution");
        if (dataArray.size() == 0) {
            return;
        }
        int checkedItem = dataArray.indexOf(videoResText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video_res), dataArray, checkedItem, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int checkedItem) {
                final List<String> ids = getIds("video_resolution");
                if (ids != null) {
                    String id = ids.get(checkedItem);
                    // On a multi-camera device, a 2160 choice is refused with a toast and no
                    // request is sent; the dialog still closes. This mirrors the display
                    // substitution made in onRefresh.
                    if(id.contains("2160") && DeviceKit.settings.isMultCam){
                        toast(getString(R.string.str_item_disable));
                    }else {
                        preCallAPI();
                        mSettingProxy.setVideoRes(id, new SettingCallback() {
                            @Override
                            public void onSucceeded() {
                                // Stores the id, not the label, so idToText can map it back on
                                // refresh.
                                DeviceKit.settings.videoRes = ids.get(checkedItem);
                            }
                        });
                    }
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * Same pattern for the "flicker" group. A successful choice is stored in
     * DeviceKit.settings.flicker.
     */
    private void showFlickerDialog() {
        final List<String> dataArray = getTexts("flicker");
        if (dataArray.size() == 0) {
            return;
        }
        int checkedItem = dataArray.indexOf(flickerText.getText().toString());
        showRadioGroupDialog(getString(R.string.flicker_oli), dataArray, checkedItem, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int checkedItem) {
                final List<String> ids = getIds("flicker");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setFlicker(ids.get(checkedItem), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.settings.flicker = ids.get(checkedItem);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses the "sound_indicator" group. The result is stored in the soundRecord field, which is
     * also the field onRefresh reads for this row.
     */
    private void showSoundIndicatorDialog() {

        final List<String> dataArray = getTexts("sound_indicator");
        if (dataArray.size() == 0) {
            return;
        }
        int checkedItem = dataArray.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(getString(R.string.record_sound_oli), dataArray, checkedItem, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int checkedItem) {
                final List<String> ids = getIds("sound_indicator");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setSoundIndicator(ids.get(checkedItem), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.settings.soundRecord = ids.get(checkedItem);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * The "looping_video" choice is sent as a looping-video setting and kept in videoClipTime,
     * which onRefresh shows on the loop record row.
     */
    private void showLoopingVideoDialog() {
        final List<String> dataArray = getTexts("looping_video");
        if (dataArray.size() == 0) {
            return;
        }
        int checkedItem = dataArray.indexOf(loopRecordText.getText().toString());
        showRadioGroupDialog(getString(R.string.record_loop_oli), dataArray, checkedItem, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int checkedItem) {
                final List<String> ids = getIds("looping_video");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setLoopingVideo(ids.get(checkedItem), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.settings.videoClipTime = ids.get(checkedItem);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses the "gsensor" group. initSettingItems decides separately whether this row is visible at
     * all.
     */
    private void showGSensorDialog() {
        final List<String> dataArray = getTexts("gsensor");
        if (dataArray.size() == 0) {
            return;
        }
        int checkedItem = dataArray.indexOf(gSensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.gsensor_oli), dataArray, checkedItem, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int checkedItem) {
                final List<String> ids = getIds("gsensor");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setGSensor(ids.get(checkedItem), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.settings.gSensor = ids.get(checkedItem);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses the "rec_stamp" group. The result is kept in recStamp and shown on the timestamp row.
     */
    private void showTimestampDialog() {

        final List<String> dataArray = getTexts("rec_stamp");
        if (dataArray.size() == 0) {
            return;
        }
        int checkedItem = dataArray.indexOf(timestampText.getText().toString());
        showRadioGroupDialog(getString(R.string.timestamp_oli), dataArray, checkedItem, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int checkedItem) {
                final List<String> ids = getIds("rec_stamp");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setRecStamp(ids.get(checkedItem), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.settings.recStamp = ids.get(checkedItem);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Available only when initSettingItems received both time-lapse wrappers. The result is stored
     * in DeviceKit.settings.timelapse.
     */
    private void showTimelapseDialog() {
        final List<String> dataArray = getTexts("timelapse");
        if (dataArray.size() == 0) {
            return;
        }
        int checkedItem = dataArray.indexOf(timelapseText.getText().toString());
        showRadioGroupDialog(getString(R.string.timelapse_oli), dataArray, checkedItem, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int checkedItem) {
                final List<String> ids = getIds("timelapse");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setTimelapse(ids.get(checkedItem), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.settings.timelapse = ids.get(checkedItem);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }
    /**
     * Shares its visibility rule with the time-lapse row and uses the "timelapse_power_off" group.
     * The result is stored in timelapsePowerOff.
     */
    private void showTimelapsePowerOffDialog(){
        final List<String> dataArray = getTexts("timelapse_power_off");
        if (dataArray.size() == 0) {
            return;
        }
        int checkedItem = dataArray.indexOf(timelapsePowerOffText.getText().toString());
        showRadioGroupDialog(getString(R.string.timelapse_power_off_oli), dataArray, checkedItem, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int checkedItem) {
                final List<String> ids = getIds("timelapse_power_off");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setTimelapsePowerOff(ids.get(checkedItem), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.settings.timelapsePowerOff = ids.get(checkedItem);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }
    /**
     * The row exists only when the device reported a mirrorFlip value. A successful change
     * replaces that value.
     */
    private void showMirrorFlipDialog() {
        final List<String> dataArray = getTexts("mirror_flip");
        if (dataArray.size() == 0) {
            return;
        }
        int checkedItem = dataArray.indexOf(mirrorFlipText.getText().toString());
        showRadioGroupDialog(getString(R.string.mirror_flip_oli), dataArray, checkedItem, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int checkedItem) {
                final List<String> ids = getIds("mirror_flip");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setMirrorFlip(ids.get(checkedItem), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.settings.mirrorFlip = ids.get(checkedItem);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }
    /**
     * Uses the "parking_guard" group. The result is stored in the parkingGuard field, and
     * updateGsensorVisibility index 0 governs whether the row shows.
     */
    private void showParkingGuardDialog() {
        final List<String> dataArray = getTexts("parking_guard");
        if (dataArray.size() == 0) {
            return;
        }
        int checkedItem = dataArray.indexOf(parkingGuardText.getText().toString());
        showRadioGroupDialog(getString(R.string.parking_guard_oli), dataArray, checkedItem, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int checkedItem) {
                final List<String> ids = getIds("parking_guard");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setParkingGuard(ids.get(checkedItem), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.settings.parkingGuard = ids.get(checkedItem);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * The row shows only when exts flag p25 is 1, as rechecked in every refresh. The result is
     * stored in edog.
     */
    private void showEdogDialog() {
        final List<String> dataArray = getTexts("e_dog");
        if (dataArray.size() == 0) {
            return;
        }
        int checkedItem = dataArray.indexOf(edogText.getText().toString());
        showRadioGroupDialog(getString(R.string.e_dog), dataArray, checkedItem, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int checkedItem) {
                final List<String> ids = getIds("e_dog");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setEdog(ids.get(checkedItem), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.settings.edog = ids.get(checkedItem);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses the "volume" group. The row stays hidden when updateVolume reports no support.
     */
    private void showVolumeDialog() {
        final List<String> dataArray = getTexts("volume");
        if (dataArray.size() == 0) {
            return;
        }
        int checkedItem = dataArray.indexOf(volumeText.getText().toString());
        showRadioGroupDialog(getString(R.string.volume_oli), dataArray, checkedItem, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int checkedItem) {
                final List<String> ids = getIds("volume");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setVolume(ids.get(checkedItem), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.settings.volume = ids.get(checkedItem);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * The row shows only when exts flag p16 is 1. The result is stored in speechRecognition.
     */
    private void showSpeechRecognitionDialog() {
        final List<String> dataArray = getTexts("speech_recognition");
        if (dataArray.size() == 0) {
            return;
        }
        int checkedItem = dataArray.indexOf(speechRecognitionText.getText().toString());
        showRadioGroupDialog(getString(R.string.speech_recognition), dataArray, checkedItem, new RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int checkedItem) {
                final List<String> ids = getIds("speech_recognition");
                if (ids != null) {
                    preCallAPI();
                    mSettingProxy.setSpeechRecognition(ids.get(checkedItem), new SettingCallback() {
                        @Override
                        public void onSucceeded() {
                            DeviceKit.settings.speechRecognition = ids.get(checkedItem);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation before sending the reset. The generic toasts are turned off, and both
     * outcomes end by disconnecting from the device; only success shows a toast. Both hooks run
     * after afterCallAPI and before onRefresh, as for every SettingCallback.
     */
    private void showFactoryResetDialog(){
        MobclickAgentKit.onEvent(this,"click_factory_reset","code", DRApplication.code());
      new TimaMsgDialog.Builder(this)
              .setMsg(R.string.factory_reset_oli)
              .setNegativeButton(R.string.dialog_cancel, null)
              .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(final DialogInterface dialog, int which) {
                      dialog.dismiss();
                      preCallAPI();
                      mSettingProxy.setFactoryReset(new SettingCallback(false) {
                          @Override
                          public void onSucceeded() {
                              dialog.dismiss();
                              toast(getString(R.string.set_success));
                              DeviceKit.disConnect();
                          }

                          @Override
                          public void onFailed() {
                              dialog.dismiss();
                              DeviceKit.disConnect();
                          }
                      });
                  }
              }).show();
    }

    /**
     * Checks the card before formatting. A ready card continues to formatSdCard. A card that is
     * not ready, or a failed check, ends the loading state and shows the "no or faulty card"
     * message.
     */
    private void showFormatDialog() {
        MobclickAgentKit.onEvent(this,"click_format_sd","code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_format_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This preCallAPI is balanced by afterCallAPI in either of two places: the
                        // not-ready and failure branches below, or the SettingCallback inside
                        // formatSdCard.
                        preCallAPI();
                        DeviceApi.getSDInfo(new ApiCallback<SDInfoResponse>() {
                            @Override
                            public void onSuccess(final SDInfoResponse data) {
                                // The SD info callback is not a SettingCallback, so it posts to
                                // the UI thread itself before touching dialogs or toasts.
                                SettingsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (data.ready) {
                                            formatSdFromCallback(SettingsActivity.this);
                                        } else {
                                            afterCallAPI();
                                            toast("无存储卡或存储卡异常");
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                SettingsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        afterCallAPI();
                                        toast("无存储卡或存储卡异常");
                                    }
                                });
                            }
                        });
                    }
                }).show();
    }

    /**
     * Generic toasts are suppressed, and format results get their own messages. The success hook
     * shows the success text. onFailed is empty, so the failure path is handled by the onFailure
     * override below instead.
     */
    private void formatSdCard() {
        mSettingProxy.setFormat(new SettingCallback(false) {
            @Override
            public void onSucceeded() {
                toast(getString(R.string.format_succeed_oli));
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onFailure(int errorCode, final String errorMsg) {
                // The super call still posts failureRunnable, which runs afterCallAPI, onFailed
                // and onRefresh. The message toast is then posted as a separate UI task.
                super.onFailure(errorCode, errorMsg);
                SettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An error message exactly equal to "Empty Resonse!" is treated as a
                        // completed format. Any other message, including null, shows the failure
                        // text.
                        if("Empty Resonse!".equals(errorMsg)){
                            toast(getString(R.string.format_succeed_oli));
                        }else{
                            toast(getString(R.string.format_failed_oli));
                        }
                    }
                });
            }
        });
    }

    /**
     * Hides the loading dialog shown by onBackPressed and switches the home-key pauser off before
     * the activity closes.
     */
    private void finishSetting() {
        hideLoadingDialog();
        homeKeyPauser.setNextHomeEvent(false);
        finish();
    }

    /**
     * Has only a confirm button. Both reconnect outcomes switch the home event back on, disconnect
     * from the device and end the loading state, in that order.
     */
    private void showReconnectWifiDialog() {
        new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_wifi_reconnect_notice)
                .setPositiveButton(R.string.dialog_button_sure_name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        preCallAPI();
                        mSettingProxy.reconnectWifi(new ApiCallback<DeviceResponse>() {
                            @Override
                            public void onSuccess(DeviceResponse response) {
                                getHomeKitPauser(SettingsActivity.this).setNextHomeEvent(true);
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                getHomeKitPauser(SettingsActivity.this).setNextHomeEvent(true);
                                DeviceKit.disConnect();
                                afterCallAPI();
                            }
                        });
                    }
                }).show();
    }
    /**
     * Static accessors give anonymous callbacks access to this instance's private field and
     * methods through an explicit activity reference.
     */
    public static PausedByHomeKit getHomeKitPauser(SettingsActivity settingsActivity) {
        return settingsActivity.homeKeyPauser;
    }
    /**
     * The only route to finishSetting in this class; both exitSetting callbacks in onBackPressed
     * use it.
     */
    public static void exitFromCallback(SettingsActivity settingsActivity){
        settingsActivity.finishSetting();
    }

    /**
     * Used after a successful SSID or password change to ask the user to reconnect.
     */
    public static void showReconnectNoticeFromCallback(SettingsActivity settingsActivity){
        settingsActivity.showReconnectWifiDialog();
    }

    /**
     * Called from the SD info check only when the card reports ready.
     */
    public static void formatSdFromCallback(SettingsActivity settingsActivity){
        settingsActivity.formatSdCard();
    }
    /**
     * Takes a View so it can act as a click handler, and leads to the same exit-setting request as
     * the back key.
     */
    public void clickBack(View v){
        onBackPressed();
    }
}
