/*
 * Guides binding or exchanging a camera that has no screen: the phone joins the camera's Wi-Fi,
 * fetches the device serial over HTTP, then sends it to the server. The Intent extra "BIND_MODE"
 * sets bindMode once in initViews, and it picks the path: 1 runs exchangeDevice and any other
 * value runs bindDevice. The serial request completes on an OkHttp callback, so every UI update it
 * causes goes through the runOnUiThread helpers. A successful bind refreshes the cached bind list
 * before the screen closes. A Wi-Fi broadcast receiver and onResume keep the shown SSID current.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.devicemanager;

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
import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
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
    private static final String logTag = "BindGuideNoScreen";

    /**
     * The camera answers at the Wi-Fi gateway, where DeviceKit connects to it, so only while the
     * phone is joined to the camera's Wi-Fi. The reply carries the serial number between <String>
     * and </String>.
     */
    private static String serialUrl() {
        String gateway = WiFiUtils.getInstance().getGateway();
        return "http://" + (gateway == null ? "192.168.1.254" : gateway) + "/?custom=1&cmd=8055&par=0";
    }
    /**
     * The bind button starts requestDeviceSerial from onClick.
     */
    private Button bindButton;
    /**
     * Bound to the select_wifi_btn view, so it shows the current SSID and, when tapped, opens the
     * system Wi-Fi settings.
     */
    private TextView ssidText;
    private TextView titleText;
    /**
     * Created in registerWifiReceiver during onCreate; the helpers still null-check it before use.
     */
    private TimaLoadingDialog loadingDialog;
    /**
     * Status line that requestDeviceSerial resets to the default white text and showBindFailed
     * turns red.
     */
    private TextView connectInfoText;

    /**
     * Registered in onCreate and unregistered in onDestroy; the null check there covers a destroy
     * that happens before registration.
     */
    private BroadcastReceiver wifiStateReceiver;
    /**
     * 1 means exchange the device; any other value, including the default 0, means bind it.
     */
    private int bindMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_guide_no_screen);
        initViews();
        registerWifiReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the SSID when the user comes back, for example from the Wi-Fi settings screen
        // opened by the select button.
        updateSsidText();

    }

    public void clickBack(View v) {
        finishActivity();
    }

    @Override
    public void onClick(View v) {
        // Drops taps that come too soon after the previous one, so a double tap cannot start two
        // serial requests.
        if (TimaUtil.isQuickClick()) {
            LogUtils.d(logTag, "Ignore quick clicks");
            return;
        }

        int id = v.getId();
        if (id == R.id.bind_device_btn) {
            requestDeviceSerial();
        }
        if (id == R.id.select_wifi_btn) {
            openWifiSettings();
        }

    }

    /**
     * 请求设备序列号
     */
    private void requestDeviceSerial() {
        // Stops early with a toast when no Wi-Fi is connected, because the serial can only come
        // from the camera over its Wi-Fi.
        boolean isWifiConn = WiFiUtils.getInstance().isWifiConnected();
        if (!isWifiConn) {
            ToastUtils.showToast(BindGuideNoScreenActivity.this, getString(R.string.connect_please_enable_wifi));
            return;
        }

        connectInfoText.setText(R.string.bind_info_default);
        connectInfoText.setTextColor(Color.parseColor("#FFFFFF"));
        showLoading();
        setLoadingMessage("正在获取设备串号...");

        // Runs asynchronously; both callbacks run off the main thread, which is why they only
        // touch the UI through the runOnUiThread helpers.
        OKHttpUtil.enqueue(new Request.Builder()
                .url(serialUrl())
                .get()
                .build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("获取设备串号失败");
                showBindFailed();
                hideLoading();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A missing body or a parsing exception lands in the catch below and is shown
                    // as a failed serial fetch.
                    String dataString = response.body().string();
                    String serialNumber = parseSerialNumber(dataString);

                    // The serial is handed on while the loading dialog is still showing; the bind
                    // or exchange listener updates its message and hides it.
                    if (bindMode == 1) {
                        exchangeDevice(serialNumber);
                    } else {
                        bindDevice(serialNumber);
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
     * Sends a BIND operation for the serial. A null or empty serial, as parseSerialNumber returns
     * when the tags are absent, only logs an error and sends nothing.
     */
    private void bindDevice(String serial_num) {
        if (TextUtils.isEmpty(serial_num)) {
            LogUtils.e(logTag, "Device serial number is not correct.");
            return;
        }

        ApiRequest.MobileDeviceBind request = new ApiRequest.MobileDeviceBind();
        request.operation = "BIND";
        request.deviceSeriesNo = serial_num;

        Api.getInstance().bindOrUnbind(request, new ApiNewListener<ApiResponse.MobileDeviceBind>() {

            @Override
            public void onStart() {
                setLoadingMessage("正在绑定设备...");
            }

            @Override
            public void onSuccess(ApiResponse.MobileDeviceBind response) {
                hideLoading();
                // Bind list loading waits until the user acknowledges the success dialog.
                new TimaMsgDialog.Builder(BindGuideNoScreenActivity.this)
                        .setMsg(R.string.prompt_bind_success)
                        .setPositiveButton(R.string.button_i_see, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                queryBindList();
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
                // Passes the server error on after the local toast and the red status text.
                ApiErrorKit.handleError(errorMsg, null);
            }

        });
    }

    /**
     * Asks the server to exchange the device for this serial. It has the same empty-serial guard
     * as bindDevice, and on success it shows a toast but leaves the screen open.
     */
    private void exchangeDevice(String serial_num) {
        if (TextUtils.isEmpty(serial_num)) {
            LogUtils.e(logTag, "Device serial number is not correct.");
            return;
        }

        ApiRequest.ExChangeDevice request = new ApiRequest.ExChangeDevice();
        request.deviceSeriesNo = serial_num;

        Api.getInstance().ExChangeDevice(request, new ApiNewListener<ApiResponse.ExChangeDevice>() {
            @Override
            public void onStart() {
                setLoadingMessage("正在更换设备...");
            }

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
        });
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Reloads the bound devices after a bind. The cache is replaced only when the list is
     * non-empty. Both success and failure close the screen; cancel only hides the loading dialog.
     */
    private void queryBindList() {
        ApiRequest.GetBindList request = new ApiRequest.GetBindList();
        Api.getInstance().getBindList(request, new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onStart() {
                // Clears the "binding" text while the list loads.
                setLoadingMessage("");
            }

            @Override
            public void onSuccess(ApiResponse.GetBindList response) {
                List<ApiResponse.BindingItem> deviceList = response.data;
                if (deviceList != null && deviceList.size() > 0) {
                    ApiCache.getInstance().updateDeviceCache(response);
                }
                hideLoading();
                finishActivity();
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoading();
                ApiErrorKit.handleError(errorMsg, null);
                finishActivity();
            }
        });
    }

    /**
     * The UI helpers post through runOnUiThread, which runs at once on the main thread and queues
     * otherwise. This lets OkHttp and API callbacks call them directly.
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

    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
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
        // Read once here; a later intent does not change the mode.
        bindMode = getIntent().getIntExtra("BIND_MODE", 0);

        bindButton = findViewById(R.id.bind_device_btn);
        ssidText = findViewById(R.id.select_wifi_btn);
        connectInfoText = findViewById(R.id.tv_connect_info);
        titleText = findViewById(R.id.base_title);
        // The title shows the exchange wording for mode 1 and the bind wording otherwise.
        titleText.setText(bindMode == 1 ? "设备换货" : "设备绑定");

        bindButton.setOnClickListener(this);
        ssidText.setOnClickListener(this);
    }

    /**
     * 打开WiFi设置页面
     */
    private void openWifiSettings() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * 解析device的serial_number
     */
    private String parseSerialNumber(String dataString) {
        String headString = "<String>";
        String tailString = "</String>";
        int start = dataString.indexOf(headString);
        int end = dataString.indexOf(tailString);
        if (start != -1 && end != -1) {
            start += headString.length();
            return dataString.substring(start, end);
        } else {
            return null;
        }
    }

    private void registerWifiReceiver() {
        // Any supplicant or Wi-Fi state change re-reads the SSID, so the label follows connects
        // and disconnects while the screen is open.
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateSsidText();
            }
        };

        IntentFilter intentFilter = new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, intentFilter);

        // The dialog is created here rather than in initViews, so it exists before any click can
        // call showLoading.
        loadingDialog = new TimaLoadingDialog(this);
    }

    /**
     * 连接失败提示
     */
    private void showBindFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectInfoText.setText(R.string.bind_info_failed);
                connectInfoText.setTextColor(Color.parseColor("#C05151"));
            }
        });
    }

    private void setLoadingMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.setMsg(msg);
                }
            }
        });
    }

    private void updateSsidText() {
        boolean isWifiConn = WiFiUtils.getInstance().isWifiConnected();
        // Stays null when Wi-Fi is off, so the label falls back to the tap-to-pick prompt; the
        // same happens when getSSID returns null.
        String ssidString = null;
        if (isWifiConn) {
            ssidString = WiFiUtils.getInstance().getSSID();
        }

        if (ssidString == null) {
            ssidString = getString(R.string.wifi_click_to_pick);
        }

        // The SSID or the prompt goes through removeQuotedString before it is logged and shown.
        ssidString = TimaUtils.removeQuotedString(ssidString);
        LogUtils.d(logTag, "Get SSID name:" + ssidString);
        ssidText.setText(ssidString);
    }
}
