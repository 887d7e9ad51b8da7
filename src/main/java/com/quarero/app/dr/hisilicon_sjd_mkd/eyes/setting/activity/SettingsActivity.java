/*
 * Shows and edits the connected device's settings. Each row click opens a radio dialog, an input
 * dialog or a confirmation, and the change goes to the device through the one SettingProxy. A
 * SettingCallback brings the result back onto the UI thread: afterCallAPI, then a hook, then
 * onRefresh. onRefresh redraws every row from the shared DeviceKit.settings, so a hook that
 * updates DeviceKit must run before it. Option lists come from getTexts and getIds under one key
 * per setting, and idToText uses the same key when labels are drawn.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarero.app.dr.hisilicon_sjd_mkd.R;
import com.quarero.app.dr.hisilicon_sjd_mkd.device.DeviceKit;
import com.quarero.app.dr.hisilicon_sjd_mkd.eyes.setting.proxy.SettingProxy;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.StorageUtil;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.SettingsBaseActivity;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.SDStatusResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.statistics.kit.MobclickAgentKit;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity {
    private static final String TAG = "SettingsActivity";

    private TextView wifiSsidText, resolutionText, codecText, gSensorText, timelapseText,
            loopingVideoText, movieParkText, screenOffText,soundIndicatorText,
            flipText,voiceText,storageInfoText,versionText;

    /**
     * One proxy per activity. The listener classes in this package reach it through
     * getSettingProxy, so every request from this screen goes through the same instance.
     */
    private SettingProxy settingProxy = new SettingProxy();
    /**
     * Placeholder for the storage row until loadSdStatus or setLoadingText replaces it. onRefresh
     * copies it into storageInfoText on each redraw.
     */
    private String loadingText = "获取中";


    /**
     * 提示修改后需要重新连接wifi，确认后执行操作
     */
    private void confirmThen(final Runnable action) {
        // Cancel has no listener, so the action runs only from the OK button.
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(R.string.setting_wifi_reconnect_notice)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The notice is closed before the action opens its own input dialog.
                        dialog.dismiss();
                        action.run();
                    }
                }).create();
        // With cancelable off, the back key or an outside tap cannot close it; the user has to
        // choose a button.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void loadSdStatus() {
        // The request is asynchronous. The view update in onSuccess is posted through
        // runOnUiThread, so it does not depend on the thread that delivers the result.
        settingProxy.getSDStatus(new ApiCallback<SDStatusResponse>() {
            @Override
            public void onSuccess(SDStatusResponse result) {
                DeviceKit.sdcardStatus = result.sdstatus;
                // Scales the reported figure by 1024*1024 before formatting. For example, "512"
                // becomes 536870912.0 for getFormatSize; the total on the next line is handled the
                // same way.
                String free = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(result.sdfreespace) * 1024 * 1024);
                String total = StorageUtil.getFormatSize(StorageUtil.safeParseDouble(result.sdtotalspace) * 1024 * 1024);
                // When the card isn't ready, the row shows a fixed no-card message instead of the
                // "free/total" pair.
                loadingText =!DeviceKit.isSDReady()?"无存储卡或存储卡异常":free + "/" + total;
                // onRefresh writes to views, so it is posted to the UI thread instead of being run
                // from the callback directly.
                SettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                    }
                });
            }

            // On failure loadingText is left untouched, so the row keeps whatever it showed
            // before.
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * These static accessors give the listener and callback classes in this package access to
     * private members and dialogs of a given activity.
     */
    public static TextView getWifiSsidView(SettingsActivity activity) {
        return activity.wifiSsidText;
    }

    /**
     * Every radio-dialog listener sends its change through this proxy.
     */
    public static SettingProxy getSettingProxy(SettingsActivity activity) {
        return activity.settingProxy;
    }

    public static void showWifiInput(SettingsActivity activity, String title, String ssid, String hint,
                                     WifiInputListener listener) {
        activity.showWifiInputDialog(title,ssid,hint,listener);
    }

    public static void showPwdInput(SettingsActivity activity, String title, String ssid,
                                    WifiInputListener listener) {
        activity.showPwdInputDialog(title,ssid,listener);
    }

    /**
     * Re-fetches SD status. The result rewrites loadingText and then triggers onRefresh.
     */
    public static void reloadSdStatus(SettingsActivity activity) {
        activity.loadSdStatus();
    }

    /**
     * Sets the text the storage row shows on the next onRefresh, and returns the same text so a
     * caller can use it inline.
     */
    public static String setLoadingText(SettingsActivity activity, String text) {
        activity.loadingText = text;
        return text;
    }

    /**
     * 确认出厂设置
     */
    private void confirmFactoryReset() {
        // Reported on every tap, before and regardless of the user's choice in the dialog.
        MobclickAgentKit.onEvent(this, "click_factory_reset", "code", DRApplication.code());

        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_reset_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The dialog stays open during the request. Both hooks dismiss it and
                        // disconnect, and passing false suppresses the generic result toast.
                        preCallAPI();
                        settingProxy.setFactoryReset(new SettingCallback(false){
                            @Override
                            public void onSucceeded() {
                                dialog.dismiss();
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
     * 显示画面翻转对话框
     */
    private void showFlipDialog() {
        // An empty option list means there is nothing to choose, so no dialog opens.
        List<String> texts = getTexts("flip");
        if (texts.size() == 0) {
            return;
        }
        // List.indexOf returns -1 when the row's label is not among the options, for example when
        // no label was mapped.
        int checkedIndex = texts.indexOf(flipText.getText().toString());
        // FlipListener reads the ids under the same "flip" key; texts and ids have to line up by
        // position.
        showRadioGroupDialog(getString(R.string.setting_flip_sjd_mkd), texts, checkedIndex,
                new FlipListener(this));
    }

    /**
     * 确认格式化内存卡
     */
    private void confirmFormatSd() {
        MobclickAgentKit.onEvent(this, "click_format_sd", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_format_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Dismissed before the request. The default SettingCallback keeps
                                // showToast true, so the generic success or fail toast follows.
                                dialog.dismiss();
                                preCallAPI();
                                settingProxy.setFormat(new SettingCallback() {
                                    @Override
                                    public void onSucceeded() {
                                        // After a format, the SD status is fetched again so the
                                        // storage row reflects the card's new space.
                                        reloadSdStatus(SettingsActivity.this);
                                    }
                                });
                            }
                        }).show();
    }

    private void showGSensorDialog() {
        // Same flow as the flip dialog, using the "gsensor" key and the G-sensor row's current
        // label.
        List<String> texts = getTexts("gsensor");
        if (texts.size() == 0) {
            return;
        }
        int checkedIndex = texts.indexOf(gSensorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_gsensor), texts, checkedIndex,
                new GSensorListener(this));
    }
    private void showMovieParkDialog() {
        // The "movie_park" key must match the one MovieParkListener and onRefresh use, or labels
        // and ids drift apart.
        List<String> texts = getTexts("movie_park");
        if (texts.size() == 0) {
            return;
        }
        int checkedIndex = texts.indexOf(movieParkText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_movie_park), texts, checkedIndex,
                new MovieParkListener(this));
    }


    /**
     * 显示循环录像对话框
     */
    private void showLoopingVideoDialog() {
        List<String> texts = getTexts("looping_video");
        // Returns without a dialog when the looping-video option list is empty.
        if (texts.size() == 0) {
            return;
        }
        // The preselected index comes from the label currently shown, so it depends on the last
        // onRefresh.
        int checkedIndex = texts.indexOf(loopingVideoText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video_loop_sjd_mkd), texts, checkedIndex,
                new LoopingVideoListener(this));
    }

    /**
     * 显示息屏设置对话框
     */
    private void showScreenOffDialog() {
        List<String> texts = getTexts("screen_off");
        // The screen-off options come from the "screen_off" key that ScreenOffListener also reads.
        if (texts.size() == 0) {
            return;
        }
        int checkedIndex = texts.indexOf(screenOffText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_screen_off), texts, checkedIndex,
                new ScreenOffListener(this));
    }
    /**
     * 显示声音提示设置对话框
     */
    private void showSoundIndicatorDialog() {
        List<String> texts = getTexts("sound_indicator");
        // An empty sound-indicator list leaves the row inert.
        if (texts.size() == 0) {
            return;
        }
        int checkedIndex = texts.indexOf(soundIndicatorText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_sound_indicator), texts, checkedIndex,
                new SoundIndicatorListener(this));
    }

    /**
     * 校准存储空间：格式化存储卡并清除所有录制数据
     */
    private void confirmFormatStorage(){
        // Reported on each tap of the storage row, whether or not the format is confirmed.
        MobclickAgentKit.onEvent(this, "click_sd_storage_space", "code", DRApplication.code());
        new TimaMsgDialog.Builder(this)
                .setMsg("校准存储空间将格式化，并清除所有录制数据")
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton("格式化",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                int which) {
                                preCallAPI();
                                dialog.dismiss();
                                // showToast is false, so the generic toasts are off. Failure shows
                                // its own message, and success only reloads storage, so no toast
                                // appears on success.
                                settingProxy.setFormat(new SettingCallback(false) {
                                    @Override
                                    public void onSucceeded() {
                                        reloadSdStatus(SettingsActivity.this);
                                    }

                                    @Override
                                    public void onFailed() {
                                        toast("格式化失败");
                                    }
                                });
                            }
                        })
                .show();
    }


    /**
     * 显示时延拍摄对话框
     */
    private void showTimelapseDialog() {
        List<String> texts = getTexts("timelapse");
        // No timelapse options means no dialog.
        if (texts.size() == 0) {
            return;
        }
        int checkedIndex = texts.indexOf(timelapseText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_time_lapse), texts,
                checkedIndex, new TimelapseListener(this));
    }

    /**
     * 显示视频编码的对话框
     */
    private void showVideoCodecDialog() {
        List<String> texts = getTexts("video_codec");
        // Skips the dialog when the codec option list is empty.
        if (texts.size() == 0) {
            return;
        }
        int checkedIndex = texts.indexOf(codecText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_video_codec), texts, checkedIndex,
                new VideoCodecListener(this));
    }

    private void showResolutionDialog() {
        // Resolution options come from "video_resolution"; the same key maps ids back to labels in
        // onRefresh.
        List<String> texts = getTexts("video_resolution");
        if (texts.size() == 0) {
            return;
        }
        int checkedIndex = texts.indexOf(resolutionText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_dialog_video_resolution),
                texts, checkedIndex, new VideoResolutionListener(this));
    }


    /**
     * 声音设置
     */
    private void showVoiceDialog() {
        List<String> texts = getTexts("voice");
        // Returns early when no voice options are configured.
        if (texts.size() == 0) {
            return;
        }
        int checkedIndex = texts.indexOf(voiceText.getText().toString());
        showRadioGroupDialog(getString(R.string.setting_voice), texts,
                checkedIndex, new VoiceListener(this));
    }

    /**
     * 修改wifi密码
     */
    private void changeWifiPassword() {
        MobclickAgentKit.onEvent(this, "update_ssid_pwd", "code", DRApplication.code());

        // Before the input appears, confirmThen shows the notice that the wifi must be
        // reconnected.
        confirmThen(new Runnable() {
            @Override
            public void run() {
                showPwdInput(SettingsActivity.this, getString(R.string.setting_wifi_pwd_novatek),
                getString(R.string.setting_input_new_pwd),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String text) {
                        dialog.dismiss();
                        preCallAPI();
                        // The new password goes to the device. Both hooks run afterCallAPI and
                        // DeviceKit.disConnect, and showToast false suppresses the generic toast.
                        settingProxy.setWifiPwd(
                                text,
                                new  SettingCallback(false){
                                    @Override
                                    public void onFailed() {
                                        afterCallAPI();
                                        DeviceKit.disConnect();
                                    }

                                    @Override
                                    public void onSucceeded() {
                                        afterCallAPI();
                                        DeviceKit.disConnect();
                                    }
                                });
                        DeviceKit.disConnect();
                    }
                });
            }
        });
    }

    /**
     * 修改wifi名称
     */
    private void changeWifiSsid() {
        MobclickAgentKit.onEvent(this, "update_ssid_name", "code",  DRApplication.code());

        // The same reconnect notice guards the SSID input.
        confirmThen(new Runnable() {
            @Override
            public void run() {
                // The input is prefilled from the SSID row's text, which onRefresh sets from
                // DeviceKit.wifiSSID.
                showWifiInput(SettingsActivity.this, getString(R.string.setting_wifi_ssid_novatek),
                getWifiSsidView(SettingsActivity.this).getText().toString(),
                getString(R.string.setting_wifi_ssid_hit),
                new WifiInputListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, String text) {
                        dialog.dismiss();
                        preCallAPI();
                        // The new name is sent with toasts off; either outcome ends the connection
                        // through DeviceKit.disConnect.
                        settingProxy.setWifiSSID(text,
                                new SettingCallback(false) {
                                    @Override
                                    public void onFailed() {
                                        afterCallAPI();
                                        DeviceKit.disConnect();
                                    }

                                    @Override
                                    public void onSucceeded() {
                                         afterCallAPI();
                                        DeviceKit.disConnect();
                                    }
                                });
                    }
                });
            }
        });
    }

    private void updateWifiPwdVisibility() {
        // Called on every refresh, so the password row follows DeviceKit.disablePWD whenever it
        // changes.
        findViewById(R.id.rl_wifi_pwd).setVisibility(DeviceKit.disablePWD ? View.GONE : View.VISIBLE);
    }

    /**
     * setup ui
     */
    private void initViews() {
        // Every row routes to this activity's onClick; a row left out of this list never reaches
        // the dispatch there.
        setClickListener(
                findViewById(R.id.rl_switch_device) ,
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_video_codec),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_timelapse),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_movie_park),
                findViewById(R.id.rl_screen_off),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_flip),
                findViewById(R.id.rl_voice),
                findViewById(R.id.rl_storage_info),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset));

        // The labels are looked up once and written by onRefresh, so initViews must run before any
        // refresh.
        wifiSsidText = (TextView) findViewById(R.id.tv_wifi_ssid_now);
        resolutionText = (TextView) findViewById(R.id.tv_video_Resolution);
        codecText = (TextView) findViewById(R.id.tv_video_codec);
        loopingVideoText = (TextView) findViewById(R.id.tv_record_loop);
        movieParkText = (TextView) findViewById(R.id.tv_movie_park);
        screenOffText = (TextView) findViewById(R.id.tv_screen_off);
        gSensorText = (TextView) findViewById(R.id.tv_gsensor);
        timelapseText  = (TextView) findViewById(R.id.tv_timelapse);
        storageInfoText = (TextView) findViewById(R.id.tv_storage_info);
        soundIndicatorText = (TextView) findViewById(R.id.tv_sound_indicator);
        flipText = (TextView) findViewById(R.id.tv_flip);
        voiceText = (TextView) findViewById(R.id.tv_voice);
        versionText = (TextView) findViewById(R.id.tv_version);
    }


    public void clickBack(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Returns before dispatch whenever TimaUtil.isQuickClick() reports true.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int id = v.getId();
        //切换设备
        if (id == R.id.rl_switch_device) {
            // The switch-device row is registered for clicks, but its click returns without any
            // action.
            return;
        }
        if (id == R.id.rl_wifi_ssid) {
            // 修改wifi名称
            changeWifiSsid();
        } else if (id == R.id.rl_wifi_pwd) {
            // 修改wifi密码
            changeWifiPassword();
        } else if (id == R.id.rl_video_Resolution) {
            // 视频分辨率
            showResolutionDialog();
        } else if (id == R.id.rl_gsensor) {
            // gsensor
            showGSensorDialog();
        } else if (id == R.id.rl_timelapse) {
            //时间延迟拍摄
            showTimelapseDialog();
        } else if (id == R.id.rl_record_loop) {
            //循环录像
            showLoopingVideoDialog();
        } else if (id == R.id.rl_movie_park) {
            // 停车录像
            showMovieParkDialog();
        } else if (id == R.id.rl_sound_indicator) {
            //声音提示
            showSoundIndicatorDialog();
        } else if (id == R.id.rl_flip) {
            //画面翻转
            showFlipDialog();
        } else if (id == R.id.rl_voice) {
            //声音
            showVoiceDialog();
        } else if (id == R.id.rl_format) {
            // 格式化内存卡
            confirmFormatSd();
        } else if (id == R.id.rl_storage_info) {
            //存储空间校准
            confirmFormatStorage();
        } else if (id == R.id.rl_factory_reset) {
            // 恢复出厂设置
            confirmFactoryReset();
        } else if (id == R.id.rl_video_codec) {
            // 视频编码
            showVideoCodecDialog();
        } else if (id == R.id.rl_screen_off) {
            //息屏
            showScreenOffDialog();
        }
    }

    /**
     * Settings Activity's life cycle
     * 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and views are set up before loadSdStatus, whose callback refreshes these
        // views.
        setContentView(R.layout.settings_activity_hisilicon_sjd_mkd);
        initViews();
        loadSdStatus();
        super.onCreate(savedInstanceState);
    }

    /**
     * refresh the views
     */
    @Override
    public void onRefresh() {
        // Skips all work once the activity is finishing, or when no settings have been loaded into
        // DeviceKit.
        if (isFinishing()) {
            return;
        }
        if(DeviceKit.settings ==null){
           return;
        }
        if (DeviceKit.settings.dynamicConfig != null) {
            // Merges the device-supplied options into defaultConfig before any label is mapped, so
            // the idToText calls below can use them.
            defaultConfig.mix(DeviceKit.settings.dynamicConfig);
        }

        updateWifiPwdVisibility();
        wifiSsidText.setText(DeviceKit.wifiSSID);
        // Each row maps its stored id to display text through idToText, using the same key as its
        // dialog.
        resolutionText.setText(idToText("video_resolution", DeviceKit.settings.videoRes));
        codecText.setText(idToText("video_codec",DeviceKit.settings.videoCodec));
        gSensorText.setText(idToText("gsensor",DeviceKit.settings.gSensor));
        timelapseText.setText(idToText("timelapse", DeviceKit.settings.timelapse));
        loopingVideoText.setText(idToText("looping_video",DeviceKit.settings.loopingVideo));
        movieParkText.setText(idToText("movie_park", DeviceKit.settings.moviePark));
        screenOffText.setText(idToText("screen_off", DeviceKit.settings.screenOff));
        soundIndicatorText.setText(idToText("sound_indicator", DeviceKit.settings.soundIndicator));
        flipText.setText(idToText("flip", DeviceKit.settings.flip));
        voiceText.setText(idToText("voice", DeviceKit.settings.voice));
        // The storage row comes from loadingText, not from DeviceKit.settings.
        storageInfoText.setText(loadingText);
        versionText.setText(DeviceKit.fwVersion);

    }

    /**
     * callback for current settings api
     *
     */
    public class SettingCallback extends ApiCallback<DeviceResponse> {
        /**
         * When false, successTask and failureTask skip the set_success and set_fail toasts;
         * callers then report results in their own hooks.
         */
        public boolean showToast = true;

        public SettingCallback() {
        }
        public SettingCallback(boolean showToast) {
            this.showToast = showToast;
        }
        /**
         * Hook run on the UI thread after afterCallAPI and before onRefresh.
         */
        public void onFailed() {
        }

        public void onSucceeded() {
        }

        @Override
        public void onSuccess(DeviceResponse result) {
            // The result is handed to the UI thread, and the ordered work happens in successTask.
            self().runOnUiThread(successTask);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            self().runOnUiThread(failureTask);
        }

        /**
         * The enclosing activity. For callbacks built with parent.activity.super(), this is that
         * listener's activity.
         */
        final SettingsActivity self() {
            return SettingsActivity.this;
        }

        public Runnable successTask = new Runnable() {
            public void run() {
                // The order is afterCallAPI, then the hook, then onRefresh, then the toast. For
                // example, VoiceCallback's hook sets DeviceKit.settings.voice, and the onRefresh
                // that follows shows the new label.
                self().afterCallAPI();
                onSucceeded();
                self().onRefresh();
                if (showToast) {
                    self().toast(self().getString(R.string.set_success));
                }
            }
        };


        public Runnable failureTask = new Runnable() {
            public void run() {
                // A failure runs the same sequence with onFailed, so the rows are redrawn from the
                // unchanged settings.
                self().afterCallAPI();
                onFailed();
                self().onRefresh();
                if(showToast){
                    self().toast( self().getString(R.string.set_fail));
                }
            }
        };
    }


}
