/*
 * Binds a screenless camera to the user's account, or exchanges one when the intent's BIND_MODE
 * extra is 1. The user joins the camera's Wi-Fi (the SSID label follows Wi-Fi broadcasts and
 * onResume) and taps bind. fetchSerialNumber then reads the serial over HTTP, parseSerialNumber
 * extracts it, and bindDevice or exchangeDevice sends it to the cloud API. A successful bind
 * reloads the bind list into ApiCache and closes the screen. Network callbacks reach the views and
 * the loading dialog only through the runOnUiThread helpers, which null-check the dialog because
 * setupReceiver creates it.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.devicemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.TimaUtils;
import com.quarero.carnet.util.ToastUtils;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.utils.OKHttpUtil;
import com.quarero.lib.dr.res.utils.TimaUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class BindGuideNoScreenActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BindGuideNoScreen";
    /**
     * The camera answers at the Wi-Fi gateway, where DeviceKit connects to it, so only while the
     * phone is joined to the camera's Wi-Fi. The reply carries the serial number between <String>
     * and </String>.
     */
    private static String deviceSerialUrl() {
        // When the gateway is unknown, a fixed default host is used so that a URL is always built.
        String gateway = WiFiUtils.getInstance().getGateway();
        return "http://" + (gateway == null ? "192.168.1.254" : gateway) + "/?custom=1&cmd=8055&par=0";
    }
    private BroadcastReceiver wifiReceiver;
    private TextView titleText;
    private TextView wifiText;
    private TextView infoText;
    private TimaLoadingDialog loadingDialog;
    private Button bindButton;
    /**
     * Read once in initViews. The value 1 selects exchange and every other value selects bind,
     * both for the title and for the call made after the serial is fetched.
     */
    private int bindMode = 0;

    /**
     * Posts to the UI thread so it can be called from network callbacks. It does nothing before
     * setupReceiver has created the dialog.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != loadingDialog) {
                    loadingDialog.show();
                }
            }
        });
    }

    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BindGuideNoScreenActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts the whole flow from the bind button. The loading dialog stays up until a later step
     * in the chain hides it.
     */
    private void fetchSerialNumber() {
        // Only checks that some Wi-Fi is connected, not that it is the camera's network. A wrong
        // network surfaces later as a request failure.
        if (!WiFiUtils.getInstance().isWifiConnected()) {
            ToastUtils.showToast(this, getString(R.string.connect_please_enable_wifi));
            return;
        }
        // Resets the info text from any earlier failure state before a new attempt.
        infoText.setText(R.string.bind_info_default);
        infoText.setTextColor(Color.parseColor("#FFFFFF"));
        showLoading();
        setLoadingMessage("正在获取设备串号...");
        OKHttpUtil.enqueue(new Request.Builder().url(deviceSerialUrl()).get().build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("获取设备串号失败");
                showBindFailed();
                hideLoading();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A null body, a read error or a bad tag order all throw here. They land in
                    // the catch block, which takes the same failure path as onFailure.
                    String body = response.body().string();
                    String sn = parseSerialNumber(body);
                    // The serial may be null when the tags are missing. The bind and exchange
                    // methods check for that themselves.
                    if (bindMode == 1) {
                        exchangeDevice(sn);
                    } else {
                        bindDevice(sn);
                    }
                } catch (Exception e) {
                    showToast("获取设备串号失败");
                    showBindFailed();
                    hideLoading();
                }
            }
        });
    }

    /**
     * Sends the serial to the cloud with operation BIND. On success the user must confirm a
     * dialog, and only then is the bind list reloaded.
     */
    private void bindDevice(String serial_num) {
        // A null serial, which parseSerialNumber returns when a tag is missing, or an empty one
        // stops here after a log line. No API call is made and the loading dialog is left as it
        // is.
        if (TextUtils.isEmpty(serial_num)) {
            LogUtils.e(TAG, "Device serial number is not correct.");
            return;
        }
        ApiRequest.MobileDeviceBind params = new ApiRequest.MobileDeviceBind();
        params.operation = "BIND";
        params.deviceSeriesNo = serial_num;
        Api.getInstance().bindOrUnbind(params, new ApiNewListener<ApiResponse.MobileDeviceBind>() {

            @Override
            public void onSuccess(ApiResponse.MobileDeviceBind response) {
                hideLoading();
                new TimaMsgDialog.Builder(BindGuideNoScreenActivity.this)
                        .setMsg(R.string.prompt_bind_success)
                        .setPositiveButton(R.string.button_i_see, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Reloading after the confirm button refreshes the cached device
                                // list before the activity finishes.
                                loadBindList();
                            }
                        }).create().show();
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                showToast("设备绑定失败");
                showBindFailed();
                hideLoading();
                // Runs after the local toast and failed state are shown, with no extra callback
                // passed.
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onStart() {
                setLoadingMessage("正在绑定设备...");
            }
        });
    }

    /**
     * Mirrors bindDevice for exchange mode, but success only shows a toast. The activity stays
     * open and the bind list is not reloaded.
     */
    private void exchangeDevice(String serial_num) {
        if (TextUtils.isEmpty(serial_num)) {
            LogUtils.e(TAG, "Device serial number is not correct.");
            return;
        }
        ApiRequest.ExChangeDevice params = new ApiRequest.ExChangeDevice();
        params.deviceSeriesNo = serial_num;
        Api.getInstance().ExChangeDevice(params, new ApiNewListener<ApiResponse.ExChangeDevice>() {

            @Override
            public void onSuccess(ApiResponse.ExChangeDevice response) {
                hideLoading();
                showToast(getString(R.string.change_success));
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                showToast("设备更换失败");
                showBindFailed();
                hideLoading();
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onStart() {
                setLoadingMessage("正在更换设备...");
            }
        });
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Fetches the account's bound devices after a successful bind and then finishes the activity.
     */
    private void loadBindList() {
        ApiRequest.GetBindList params = new ApiRequest.GetBindList();
        Api.getInstance().getBindList(params, new ApiNewListener<ApiResponse.GetBindList>() {

            @Override
            public void onSuccess(ApiResponse.GetBindList response) {
                List<ApiResponse.BindingItem> data = response.data;
                // The cache is updated only for a non-empty list, so an empty or null result keeps
                // the previous cache.
                if (data != null && data.size() > 0) {
                    ApiCache.getInstance().updateDeviceCache(response);
                }
                hideLoading();
                // Success and failure both close the screen. A cancel only hides the dialog.
                closeActivity();
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoading();
                ApiErrorKit.handleError(errorMsg, null);
                closeActivity();
            }

            @Override
            public void onStart() {
                setLoadingMessage("");
            }

        });
    }

    /**
     * Wi-Fi state and supplicant state changes both trigger refreshSsid, so the label tracks joins
     * and drops while the screen is open. The receiver is unregistered in onDestroy.
     */
    private void setupReceiver() {
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshSsid();
            }
        };
        IntentFilter intentFilter = new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
        // The loading dialog is created here, after initViews, so the helpers must tolerate a null
        // dialog.
        loadingDialog = new TimaLoadingDialog(this);
    }

    private void initViews() {
        // Missing extra defaults to 0, which means bind mode.
        bindMode = getIntent().getIntExtra("BIND_MODE", 0);
        bindButton = (Button) findViewById(R.id.bind_device_btn);
        wifiText = (TextView) findViewById(R.id.select_wifi_btn);
        infoText = (TextView) findViewById(R.id.tv_connect_info);
        titleText = (TextView) findViewById(R.id.base_title);
        titleText.setText(bindMode == 1 ? "设备换货" : "设备绑定");
        bindButton.setOnClickListener(this);
        wifiText.setOnClickListener(this);
    }

    private void openWifiSettings() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    // Extracts the text between <String> and </String> in the device's reply
    private String parseSerialNumber(String httpResponse) {
        String startTag = "<String>";
        String endTag = "</String>";
        int startIndex = httpResponse.indexOf(startTag);
        int endIndex = httpResponse.indexOf(endTag);
        // If the end tag comes before the start tag, substring throws. The caller catches that as
        // a failure.
        if (startIndex == -1 || endIndex == -1) {
            return null;
        } else {
            return httpResponse.substring(startIndex + startTag.length(), endIndex);
        }
    }

    /**
     * Marks the info text with the failure string and a red colour. It runs on the UI thread
     * because it is called from network callbacks.
     */
    private void showBindFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoText.setText(R.string.bind_info_failed);
                infoText.setTextColor(Color.parseColor("#C05151"));
            }
        });
    }

    private void setLoadingMessage(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (null != loadingDialog) {
                    loadingDialog.setMsg(msg);
                }
            }
        });
    }

    /**
     * Shows the current SSID, or a tap-to-pick prompt when Wi-Fi is not connected or no SSID is
     * returned.
     */
    private void refreshSsid() {
        String ssid = WiFiUtils.getInstance().isWifiConnected()
                ? WiFiUtils.getInstance().getSSID()
                : null;

        if (null == ssid) {
            ssid = getString(R.string.wifi_click_to_pick);
        }

        // Both the SSID and the prompt pass through TimaUtils.removeQuotedString before display.
        ssid = TimaUtils.removeQuotedString(ssid);
        LogUtils.d(TAG, "Get SSID name:" + ssid);
        wifiText.setText(ssid);
    }

    public void clickBack(View view) {
        closeActivity();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped, so a double tap cannot start two fetches or open settings
        // twice.
        if (TimaUtil.isQuickClick()) {
            LogUtils.d(TAG, "Ignore quick clicks");
            return;
        }
        int id = view.getId();
        if (id == R.id.bind_device_btn) {
            fetchSerialNumber();
        } else if (id == R.id.select_wifi_btn) {
            openWifiSettings();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_guide_no_screen);
        initViews();
        setupReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the unregister in case the receiver was never created.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here updates the label when the user returns from the system Wi-Fi settings
        // opened by openWifiSettings.
        refreshSsid();
    }
}
