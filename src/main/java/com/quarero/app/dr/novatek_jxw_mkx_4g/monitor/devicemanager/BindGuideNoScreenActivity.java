/*
 * Walks the user through binding a device to the account, or swapping one when the screen was
 * opened in exchange mode. The user joins the device's Wi-Fi and taps bind. The activity then
 * reads a serial number from the device over HTTP and sends it to the backend. Control runs from
 * onClick to requestSerialNumber, whose callback picks bindDevice or exchangeDevice by bindMode. A
 * successful bind shows a dialog whose button calls fetchBindList, which refreshes the device
 * cache and closes the screen. Callbacks may arrive off the UI thread, so every UI change goes
 * through runOnUiThread helpers that share the one loadingDialog.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.devicemanager;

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
import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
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
import okhttp3.ResponseBody;

public class BindGuideNoScreenActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = "BindGuideNoScreen";
    /**
     * This request goes straight to the device over its own Wi-Fi, so requestSerialNumber first
     * requires an active Wi-Fi connection.
     * The camera answers at the Wi-Fi gateway, where DeviceKit connects to it.
     */
    private static String serialNumberUrl() {
        // A null gateway falls back to a fixed default address, so the request is still attempted
        // rather than skipped.
        String gateway = WiFiUtils.getInstance().getGateway();
        return "http://" + (gateway == null ? "192.168.1.254" : gateway) + "/?custom=1&cmd=8055&par=0";
    }
    private TextView wifiSelectView;
    private Button bindButton;
    private TextView connectInfo;
    private BroadcastReceiver wifiReceiver;
    private TextView titleView;
    /**
     * Read from the BIND_MODE intent extra in initViews; only the value 1 leads to the exchange
     * call and the exchange title, and any other value binds.
     */
    private int bindMode = 0; //1 : 更换设备
    /**
     * Created in setupWifiMonitor, not at construction, so each show, hide and message helper
     * checks it for null.
     */
    private TimaLoadingDialog loadingDialog;

    /**
     * Posts to the UI thread so it can be called from network callbacks.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 构建设备序列号获取请求
     */
    private void requestSerialNumber() {
        // The device is reachable only over Wi-Fi, so without a connection this toasts and returns
        // before any loading UI appears.
        if (!WiFiUtils.getInstance().isWifiConnected()) {
            String alertMsg = getString(R.string.connect_please_enable_wifi);
            ToastUtils.showToast(this, alertMsg);
            return;
        }
        // Clears the red failure text left by an earlier attempt before trying again.
        connectInfo.setText(R.string.bind_info_default);
        connectInfo.setTextColor(Color.parseColor("#FFFFFF"));
        showLoading();
        showLoadingMessage("正在获取设备串号...");
        Request request = new Request.Builder().url(serialNumberUrl()).get().build();
        OKHttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("获取设备串号失败");
                showBindFailed();
                hideLoading();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody responseBody = response.body();
                    // Any exception here or in the steps below, such as a missing body, lands in
                    // the catch block and shows the failure state.
                    String result = responseBody.string();
                    // Yields null when the tags are absent; bindDevice and exchangeDevice then log
                    // and send nothing.
                    result = extractStringValue(result);
                    if (bindMode == 1) {
                        exchangeDevice(result);
                    } else {
                        bindDevice(result);
                    }

                } catch (Exception ex) {
                    showToast("获取设备串号失败");
                    showBindFailed();
                    hideLoading();
                }
            }
        });
    }

    /**
     * 接口绑定设备
     */
    private void bindDevice(String deviceSerialNumber) {
        // A null or empty serial only logs and returns; no backend request is made.
        if (TextUtils.isEmpty(deviceSerialNumber)) {
            LogUtils.e(LOG_TAG, "Device serial number is not correct.");
            return;
        }
        ApiRequest.MobileDeviceBind params = new ApiRequest.MobileDeviceBind();
        params.operation = "BIND";
        params.deviceSeriesNo = deviceSerialNumber;
        Api.getInstance().bindOrUnbind(params, new ApiNewListener<ApiResponse.MobileDeviceBind>() {
            @Override
            public void onSuccess(ApiResponse.MobileDeviceBind response) {
                hideLoading();
                // The list refresh waits for the user to dismiss this dialog, so the screen closes
                // only after they acknowledge success.
                new TimaMsgDialog.Builder(BindGuideNoScreenActivity.this)
                        .setMsg(R.string.prompt_bind_success)
                        .setPositiveButton(R.string.button_i_see, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                fetchBindList();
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
                // Local feedback comes first, then the error object goes to ApiErrorKit with no
                // extra handler.
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onStart() {
                showLoadingMessage("正在绑定设备...");
            }
        });
    }

    private void exchangeDevice(String deviceSerialNumber) {
        if (TextUtils.isEmpty(deviceSerialNumber)) {
            LogUtils.e(LOG_TAG, "Device serial number is not correct.");
            return;
        }
        ApiRequest.ExChangeDevice params = new ApiRequest.ExChangeDevice();
        params.deviceSeriesNo = deviceSerialNumber;
        Api.getInstance().ExChangeDevice(params, new ApiNewListener<ApiResponse.ExChangeDevice>() {
            @Override
            public void onSuccess(ApiResponse.ExChangeDevice response) {
                // Unlike a bind, a successful exchange only toasts and leaves this screen open.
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
                showLoadingMessage("正在更换设备...");
            }
        });
    }

    private void closeScreen() {
        finish();
    }

    /**
     * 获取已绑定设备列表
     */
    private void fetchBindList() {
        ApiRequest.GetBindList params = new ApiRequest.GetBindList();
        Api.getInstance().getBindList(params, new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onSuccess(ApiResponse.GetBindList response) {
                List<ApiResponse.BindingItem> data = response.data;
                // The cache is updated only for a non-empty list; a null or empty list leaves it
                // untouched, but the screen still closes.
                if (data != null && data.size() > 0) {
                    ApiCache.getInstance().updateDeviceCache(response);
                }
                hideLoading();
                closeScreen();
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                // The bind has already succeeded at this point, so a failed list fetch still
                // closes the screen after reporting the error.
                hideLoading();
                ApiErrorKit.handleError(errorMsg, null);
                closeScreen();
            }

            @Override
            public void onStart() {
                // Blanks out the previous step's message while the list loads.
                showLoadingMessage("");
            }
        });
    }

    /**
     * 设置WiFi切换监听
     */
    private void setupWifiMonitor() {
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshSsid();
            }
        };
        // Both supplicant-state and Wi-Fi on/off changes call refreshSsid; the intent's contents
        // are ignored and the state is re-read from WiFiUtils.
        IntentFilter filter = new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
        // The dialog is created here, so this method must run before any loading helper has an
        // effect.
        loadingDialog = new TimaLoadingDialog(this);
    }

    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null)
                    loadingDialog.show();
            }
        });
    }

    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BindGuideNoScreenActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        // For example, an intent with BIND_MODE = 1 sets the exchange title; a missing extra gives
        // 0 and the bind title.
        bindMode = getIntent().getIntExtra("BIND_MODE", 0);
        bindButton = findViewById(R.id.bind_device_btn);
        wifiSelectView = findViewById(R.id.select_wifi_btn);
        connectInfo = findViewById(R.id.tv_connect_info);
        titleView = findViewById(R.id.base_title);
        titleView.setText(bindMode == 1 ? "设备换货" : "设备绑定");
        bindButton.setOnClickListener(this);
        wifiSelectView.setOnClickListener(this);
    }

    /**
     * 打开系统WLAN界面
     */
    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    /**
     * Returns the text between the first start tag and the first end tag. For example,
     * "<a><String>ABC12</String></a>" finds the start tag at 3, moves past its 8 characters to 11,
     * and returns "ABC12". It returns null if either tag is missing.
     */
    private String extractStringValue(String data) {
        String startTag = "<String>";
        String endTag = "</String>";
        int startIndex = data.indexOf(startTag);
        int endIndex = data.indexOf(endTag);
        if (startIndex != -1 && endIndex != -1) {
            startIndex += startTag.length();
            return data.substring(startIndex, endIndex);
        }
        return null;
    }

    /**
     * Posts to the UI thread because it is called from network callbacks; it sets the failure text
     * in red.
     */
    private void showBindFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectInfo.setText(R.string.bind_info_failed);
                connectInfo.setTextColor(Color.parseColor("#C05151"));
            }
        });
    }

    private void showLoadingMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null)
                    loadingDialog.setMsg(message);
            }
        });
    }

    private void refreshSsid() {
        String ssid;
        // When not connected, ssid stays null and the label falls back to the pick-Wi-Fi prompt.
        if (WiFiUtils.getInstance().isWifiConnected()) {
            ssid = WiFiUtils.getInstance().getSSID();
        } else {
            ssid = null;
        }
        String ssidName = ssid == null ? getString(R.string.wifi_click_to_pick) : ssid;
        // Strips surrounding quotes, so a connection name reported as "\"Cam\"" shows as Cam.
        ssidName = TimaUtils.removeQuotedString(ssidName);
        LogUtils.d(LOG_TAG, "Get SSID name:" + ssidName);
        wifiSelectView.setText(ssidName);
    }

    /**
     * Has the public void (View) signature of an XML onClick handler and just finishes the
     * activity.
     */
    public void clickBack(View view) {
        closeScreen();
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps so one press cannot start two serial-number requests.
        if (TimaUtil.isQuickClick()) {
            LogUtils.d(LOG_TAG, "Ignore quick clicks");
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.bind_device_btn:
                requestSerialNumber();
                break;
            case R.id.select_wifi_btn:
                openWifiSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_guide_no_screen);
        initViews();
        // Runs after initViews because the receiver's callback writes to wifiSelectView, which
        // must already be bound.
        setupWifiMonitor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only what onCreate registered; the null check covers a destroy that comes
        // before setupWifiMonitor ran.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the SSID on each return, for example after the user comes back from the system
        // Wi-Fi settings.
        refreshSsid();
    }
}
