/*
 * Binds a screenless device, or exchanges one when the intent's BIND_MODE extra is 1, using a
 * serial number read from the current Wi-Fi gateway. A Wi-Fi broadcast receiver and onResume keep
 * the shown network name current, and tapping that name opens the system Wi-Fi settings. The bind
 * button fetches the serial over HTTP, parses it, and passes it to bindDevice or exchangeDevice,
 * which call the backend Api. After a successful bind and an acknowledged dialog, loadBindList
 * refreshes the device cache and closes the page. The loading, toast and status helpers post to
 * the UI thread because network callbacks call them.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.devicemanager;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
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

/**
 * 没有屏幕显示的设备绑定引导页面
 *
 */
public class BindGuideNoScreenActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "BindGuideNoScreen";
    private TextView wifiNameView;
    private Button bindButton;
    /**
     * Created in setupWifiReceiver during onCreate, so every helper that touches it checks for
     * null first.
     */
    private TimaLoadingDialog loadingDialog;

    /**
     * Read over the current Wi-Fi link; fetchSerialNumber sends nothing unless Wi-Fi is connected.
     * The serial is taken from between the first <String> and </String> tags of the reply.
     * The camera answers at the Wi-Fi gateway, where DeviceKit connects to it.
     */
    private static String serialUrl() {
        // When getGateway returns null a fixed default host is used, so a URL is always built.
        String gateway = WiFiUtils.getInstance().getGateway();
        return "http://" + (gateway == null ? "192.168.1.254" : gateway) + "/?custom=1&cmd=8055&par=0";
    }

    private TextView connectInfoView;
    /**
     * A value of 1 selects the exchange flow. Any other value binds, including the default 0 when
     * the extra is missing. It is set once in initViews.
     */
    private int bindMode = 0;
    private TextView titleView;
    /**
     * Posts the dismiss to the UI thread, since it is called from the HTTP and Api callbacks.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Stops with a toast before any request when Wi-Fi is off. Otherwise it resets the status
     * line, shows the loading dialog and enqueues the serial request. The dialog stays up until a
     * bind, exchange or failure callback hides it.
     */
    private void fetchSerialNumber() {
        boolean connected = WiFiUtils.getInstance().isWifiConnected();
        if (!connected) {
            ToastUtils.showToast(this, getString(R.string.connect_please_enable_wifi));
            return;
        }
        // Clears any red failure message left from an earlier attempt before the new one starts.
        connectInfoView.setText(R.string.bind_info_default);
        connectInfoView.setTextColor(Color.parseColor("#FFFFFF"));
        // Call API.
        showLoading();
        showLoadingMessage("正在获取设备串号...");
        Request basicRequest = new Request.Builder().url(serialUrl()).get().build();
        Callback basicCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException iOException) {
                showToast("获取设备串号失败");
                showBindFailed();
                hideLoading();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Reads the whole body as text. A null serial from parseSerialNumber still
                    // goes on to bindDevice or exchangeDevice, which log and return when the
                    // serial is empty.
                    String content = response.body().string();
                    String serialNo = parseSerialNumber(content);
                    if (bindMode == 1) {
                        exchangeDevice(serialNo);
                    } else {
                        bindDevice(serialNo);
                    }
                } catch (Exception ex2) {
                    showToast("获取设备串号失败");
                    showBindFailed();
                    hideLoading();
                    return;
                }
            }
        };
        OKHttpUtil.enqueue(basicRequest, basicCallback);
    }

    /**
     * Sends a BIND operation for the serial, and onStart replaces the loading text. On success the
     * user must acknowledge a dialog before loadBindList runs.
     */
    private void bindDevice(String serialNumber) {
        if (TextUtils.isEmpty(serialNumber)) {
            LogUtils.e(LOG_TAG, "Device serial number is not correct.");
            return;
        }
        ApiRequest.MobileDeviceBind model = new ApiRequest.MobileDeviceBind();
        model.operation = "BIND";
        model.deviceSeriesNo = serialNumber;

        Api.getInstance().bindOrUnbind(model, new ApiNewListener<ApiResponse.MobileDeviceBind>() {
            @Override
            public void onSuccess(ApiResponse.MobileDeviceBind resp) {
                hideLoading();
                new TimaMsgDialog.Builder(BindGuideNoScreenActivity.this)
                        .setMsg(R.string.prompt_bind_success)
                        .setPositiveButton(R.string.button_i_see, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Refreshing the bind list here lets the cache pick up the new
                                // device before the page closes.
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
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onStart() {
                showLoadingMessage("正在绑定设备...");
            }
        });
    }

    /**
     * Unlike bindDevice, a successful exchange only shows a toast and leaves the page open, with
     * no bind-list refresh.
     */
    private void exchangeDevice(String serialNumber) {
        if (TextUtils.isEmpty(serialNumber)) {
            LogUtils.e(LOG_TAG, "Device serial number is not correct.");
            return;
        }
        ApiRequest.ExChangeDevice model = new ApiRequest.ExChangeDevice();
        model.deviceSeriesNo = serialNumber;

        Api.getInstance().ExChangeDevice(model, new ApiNewListener<ApiResponse.ExChangeDevice>() {
            @Override
            public void onSuccess(ApiResponse.ExChangeDevice data) {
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

    private void closeActivity() {
        finish();
    }

    /**
     * Fetches the bound-device list and updates the cache only when the list is non-empty, so a
     * null or empty list leaves the old cache in place. The page closes on success or failure but
     * stays open on cancel.
     */
    private void loadBindList() {
        ApiRequest.GetBindList model = new ApiRequest.GetBindList();
        Api.getInstance().getBindList(model, new ApiNewListener<ApiResponse.GetBindList>() {
            @Override
            public void onSuccess(ApiResponse.GetBindList resp) {
                List<ApiResponse.BindingItem> list = resp.data;
                if (list != null && list.size() > 0) {
                    ApiCache.getInstance().updateDeviceCache(resp);
                }
                hideLoading();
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
                // An empty message keeps leftover bind text out of the dialog while the list
                // loads.
                showLoadingMessage("");
            }
        });
    }

    /**
     * Registered in setupWifiReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver wifiReceiver;

    private void setupWifiReceiver() {
        wifiReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                updateWifiName();
            }
        };
        // Supplicant state changes and Wi-Fi state changes both trigger updateWifiName, so the
        // label follows connects, disconnects and radio toggles.
        IntentFilter intentFilter = new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);

        // The dialog is built here rather than in initViews, and the helpers check it for null.
        loadingDialog = new TimaLoadingDialog(this);
    }

    private void showLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }
        });
    }

    private void showToast(String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BindGuideNoScreenActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        // Read before the title is set so the title matches the mode: 1 shows the exchange title,
        // anything else the bind title.
        bindMode = getIntent().getIntExtra("BIND_MODE", 0);
        bindButton = findViewById(R.id.bind_device_btn);
        wifiNameView = findViewById(R.id.select_wifi_btn);
        connectInfoView = findViewById(R.id.tv_connect_info);
        titleView = findViewById(R.id.base_title);
        titleView.setText(bindMode==1? "设备换货" : "设备绑定");
        bindButton.setOnClickListener(this);
        wifiNameView.setOnClickListener(this);
    }

    private void openWifiSettings() {
        Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(wifiSettingsIntent);
    }

    public void clickBack(View view) {
        closeActivity();
    }

    /**
     * Returns the text between the first "<String>" and the first "</String>", or null if either
     * tag is missing. For "<String>ABC</String>", start is 0, end is 11 and the prefix length is
     * 8, so substring(8, 11) gives "ABC". If the closing tag comes first, substring throws and the
     * caller's catch handles it.
     */
    private String parseSerialNumber(String content) {
        int start = content.indexOf("<String>");
        int end = content.indexOf("</String>");
        if (start == -1 || end == -1) {
            return null;
        }
        int prefixLen = "<String>".length();
        return content.substring(start + prefixLen, end);
    }

    private void showBindFailed() {
        runOnUiThread(new Runnable() {
            public void run() {
                connectInfoView.setText(R.string.bind_info_failed);
                connectInfoView.setTextColor(Color.parseColor("#C05151"));
            }
        });
    }

    private void showLoadingMessage(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.setMsg(text);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_guide_no_screen);
        initViews();
        setupWifiReceiver();
    }

    /**
     * Shows the SSID when Wi-Fi is connected and the pick-a-network prompt otherwise. Either value
     * passes through TimaUtils.removeQuotedString, and the method runs on the main thread from
     * onResume and the receiver.
     */
    private void updateWifiName() {
        final String ssid;
        if (WiFiUtils.getInstance().isWifiConnected()) {
            ssid = WiFiUtils.getInstance().getSSID();
        } else {
            ssid = null;
        }
        final String name = TimaUtils.removeQuotedString(ssid == null ? getString(R.string.wifi_click_to_pick) : ssid);
        LogUtils.d(LOG_TAG, "Get SSID name:" + name);
        wifiNameView.setText(name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before setupWifiReceiver ran.
        if(wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateWifiName();
    }

    @Override
    public void onClick(View view) {
        // Taps that TimaUtil.isQuickClick flags are dropped before they are dispatched by view id.
        if (TimaUtil.isQuickClick()) {
            LogUtils.d(LOG_TAG, "Ignore quick clicks");
            return;
        }
        int id = view.getId();
        if (id == R.id.bind_device_btn) {
            fetchSerialNumber();
        } else if (id == R.id.select_wifi_btn) {
            openWifiSettings();
        }
    }
}
