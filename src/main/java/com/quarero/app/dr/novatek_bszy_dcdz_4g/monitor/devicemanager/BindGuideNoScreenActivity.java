/*
 * Guides the user through binding or exchanging a screenless camera. The phone must first join the
 * camera's Wi-Fi. A tap on the bind button then asks the camera, at the Wi-Fi gateway, for its
 * serial number over HTTP, and sends that number to the server as a bind or an exchange request,
 * chosen by the BIND_MODE intent extra. The Wi-Fi label is kept current by a broadcast receiver
 * registered in onCreate and unregistered in onDestroy, plus a refresh in onResume. After a bind
 * succeeds, confirming the dialog reloads the bound-device list into ApiCache and closes the
 * screen.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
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
    private final static String logTag = "BindGuideNoScreen";
    /**
     * The camera answers at the Wi-Fi gateway, where DeviceKit connects to it, so only while the
     * phone is joined to the camera's Wi-Fi. The reply carries the serial number between <String>
     * and </String>.
     */
    private static String serialNumberUrl() {
        String gateway = WiFiUtils.getInstance().getGateway();
        // When the gateway cannot be read, a fixed default host is used. The URL is rebuilt on
        // every call, so it follows whichever network the phone is on at the moment of the
        // request.
        return "http://" + (gateway == null ? "192.168.1.254" : gateway) + "/?custom=1&cmd=8055&par=0";
    }

    /**
     * Read from the intent in initViews; only the value 1 selects exchange (title and request),
     * and any other value binds.
     */
    private int bindMode = 0;
    private Button bindButton;
    private TextView selectWifiView;
    private TextView connectInfoView;
    private TextView titleView;
    private BroadcastReceiver wifiReceiver;
    private TimaLoadingDialog loadingDialog;
    /**
     * Must run after initViews, because WIFI_STATE_CHANGED_ACTION is a sticky broadcast and
     * onReceive can fire right after registration, calling refreshSsid, which writes to
     * selectWifiView.
     */
    private void initReceiverAndDialog() {
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshSsid();
            }
        };
        // Supplicant state changes catch joining or leaving a network; Wi-Fi state changes catch
        // the radio being switched on or off.
        IntentFilter intentFilter = new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
        loadingDialog = new TimaLoadingDialog(this);
    }

    private void initViews() {
        // 0 = bind a device, 1 = exchange a device
        bindMode = getIntent().getIntExtra("BIND_MODE", 0);
        bindButton = (Button) findViewById(R.id.bind_device_btn);
        selectWifiView = (TextView) findViewById(R.id.select_wifi_btn);
        connectInfoView = (TextView)findViewById(R.id.tv_connect_info);
        titleView = (TextView) findViewById(R.id.base_title);
        titleView.setText(bindMode == 1 ? "设备换货" : "设备绑定");
        bindButton.setOnClickListener(this);
        selectWifiView.setOnClickListener(this);
    }

    /**
     * Shows the connected SSID, or a prompt to pick a network when Wi-Fi is not connected or no
     * SSID comes back. The result goes through removeQuotedString because Android reports SSIDs
     * wrapped in double quotes.
     */
    private void refreshSsid() {
        WiFiUtils wifiUtils = WiFiUtils.getInstance();
        String ssid = null;
        if(wifiUtils.isWifiConnected()) {
            ssid = wifiUtils.getSSID();
        }

        if(ssid == null) {
            ssid = getString(R.string.wifi_click_to_pick);
        }

        ssid = TimaUtils.removeQuotedString(ssid);

        LogUtils.d(logTag, "Get SSID name:" + ssid);

        selectWifiView.setText(ssid);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the system Wi-Fi settings screen lands here, so the label shows a network
        // chosen there even if no broadcast arrived.
        refreshSsid();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // wifiReceiver is only set once initReceiverAndDialog has run, so this skips unregistering
        // when onCreate did not get that far.
        if(wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
    }

    public void clickBack(View view) {
        closeScreen();
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Debounces repeated taps so one press does not start two serial-number requests or open
        // the settings screen twice.
        if (TimaUtil.isQuickClick()) {
            LogUtils.d(logTag, "Ignore quick clicks");
            return;
        }
        int id = v.getId();
        if (id == R.id.bind_device_btn) {
            fetchSerialNumber();
        } else if (id == R.id.select_wifi_btn) {
            openWifiSettings();
        }
    }

    private void openWifiSettings() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Resets the status label to the default white text, shows the loading dialog, and enqueues
     * the GET. The loading dialog stays up through bindDevice or exchangeDevice, whose callbacks
     * hide it on completion.
     */
    private void fetchSerialNumber() {
        WiFiUtils wifiUtils = WiFiUtils.getInstance();
        if(!wifiUtils.isWifiConnected()) {
            ToastUtils.showToast(BindGuideNoScreenActivity.this, getString(R.string.connect_please_enable_wifi));
            return;
        }
        connectInfoView.setText(R.string.bind_info_default);
        connectInfoView.setTextColor(Color.parseColor("#FFFFFF"));
        showLoading();
        showLoadingMessage("正在获取设备串号...");
        Request request = new Request.Builder()
                .url(serialNumberUrl()).get().build();
        // OkHttp runs these callbacks on a background thread, so every UI change inside them goes
        // through the runOnUiThread helpers.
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
                    // A failure to read the body, or an exception from extractStringValue, lands
                    // in the catch and reports the same failure as a network error.
                    String body = response.body().string();
                    String serialNumber = extractStringValue(body);
                    // serialNumber is null when the reply lacks the tags; both targets check for
                    // an empty value before calling the server.
                    if(bindMode == 1) {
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
     * Takes the text between the first "<String>" and the first "</String>". For example,
     * "<String>SN1</String>" gives start 0 and end 11, so substring(8, 11) yields "SN1". It
     * returns null if either tag is missing. If the closing tag comes first, substring throws,
     * which the caller's catch handles.
     */
    private String extractStringValue(String body) {
        String result = null;
        String headString = "<String>";
        String tailString = "</String>";
        int start = body.indexOf(headString);
        int end = body.indexOf(tailString);
        if(start != -1 && end != -1) {
            result = body.substring(start + headString.length(), end);
        }
        return result;
    }

    /**
     * Sends a BIND operation for the serial number. The loading text changes on onStart, and
     * cancel, failure and success each hide the dialog. On success, the device list is reloaded
     * only when the user taps the confirmation dialog's button.
     */
    private void bindDevice(String serial_num) {
        if(TextUtils.isEmpty(serial_num)) {
            LogUtils.e(logTag, "Device serial number is not correct.");
            return;
        }
        ApiRequest.MobileDeviceBind request = new ApiRequest.MobileDeviceBind();
        request.operation = "BIND";
        request.deviceSeriesNo = serial_num;
        Api.getInstance().bindOrUnbind(request, new ApiNewListener<ApiResponse.MobileDeviceBind>() {
            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                showToast("设备绑定失败");
                showBindFailed();
                hideLoading();
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onStart() {
                showLoadingMessage("正在绑定设备...");
            }

            @Override
            public void onSuccess(ApiResponse.MobileDeviceBind response) {
                hideLoading();
                new TimaMsgDialog.Builder(BindGuideNoScreenActivity.this)
                        .setMsg(R.string.prompt_bind_success)
                        .setPositiveButton(R.string.button_i_see,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        fetchBindList();
                                    }
                                }).create().show();
            }
        });
    }

    /**
     * Follows the same callback pattern as bindDevice, but success only shows a toast: the screen
     * stays open and the device cache is not refreshed.
     */
    private void exchangeDevice(String serial_num) {
        if(TextUtils.isEmpty(serial_num)) {
            LogUtils.e(logTag, "Device serial number is not correct.");
            return;
        }
        ApiRequest.ExChangeDevice request = new ApiRequest.ExChangeDevice();
        request.deviceSeriesNo = serial_num;
        Api.getInstance().ExChangeDevice(request, new ApiNewListener<ApiResponse.ExChangeDevice>() {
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

            @Override
            public void onSuccess(ApiResponse.ExChangeDevice response) {
                hideLoading();
                showToast(getString(R.string.change_success));
            }
        });
    }

    /**
     * Reloads the bound-device list after a successful bind. The screen closes on both success and
     * failure; only cancel leaves it open.
     */
    private void fetchBindList() {
        ApiRequest.GetBindList request = new ApiRequest.GetBindList();
        Api.getInstance().getBindList(request, new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                hideLoading();
                ApiErrorKit.handleError(errorMsg, null);
                closeScreen();
            }

            @Override
            public void onStart() {
                showLoadingMessage("");
            }

            @Override
            public void onSuccess(ApiResponse.GetBindList response) {
                List<ApiResponse.BindingItem> list = response.data;
                // Only a non-empty list replaces the cache, so a null or empty response keeps the
                // previously cached devices.
                if (list != null && list.size() > 0) {
                    ApiCache.getInstance().updateDeviceCache(response);
                }
                hideLoading();
                closeScreen();
            }
        });
    }

    /**
     * These helpers post to the UI thread so they can be called from the OkHttp and API callbacks.
     * The null check covers any call made before initReceiverAndDialog created the dialog.
     */
    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog != null) {
                    loadingDialog.show();
                }
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void showLoadingMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog != null) {
                    loadingDialog.setMsg(message);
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

    /**
     * Shows the failure text in red; fetchSerialNumber restores the default text and white color
     * at the start of each attempt.
     */
    private void showBindFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectInfoView.setText(R.string.bind_info_failed);
                connectInfoView.setTextColor(Color.parseColor("#C05151"));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initViews looks up views, and initViews must run
        // before initReceiverAndDialog, as noted there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_guide_no_screen);
        initViews();
        initReceiverAndDialog();
    }
}
