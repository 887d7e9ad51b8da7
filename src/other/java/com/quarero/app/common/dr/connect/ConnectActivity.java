/*
 * Normal device connection screen: it shows the phone's current WiFi name, keeps a per-app net
 * bridge switch, and starts ConnectingActivity for a result when WiFi looks usable. On creation it
 * first checks DrHelper's state. It jumps to playback when already connected and closes when a
 * disconnect is in progress. Only in the remaining case does it register a WiFi/connectivity
 * receiver and clear the advance-connect flag. A RESULT_OK from ConnectingActivity under request
 * code 1 is checked again against DrHelper.isConnected before playback opens, and choosing
 * advanced mode stores the "advance" flag that ConnectLauncher reads on later launches.
 */
package com.quarero.app.common.dr.connect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 普通连接页面
 */

public class ConnectActivity extends BaseActivity {

    /**
     * Key for the user's net bridge choice; when it is unset, the default comes from
     * DrHelper.get().enableNetBridge().
     */
    private static final String KEY_NET_BRIDGE = "enable_net_bridge";

    private TextView ssidText;
    /**
     * Preferences file named "net_bridge_" plus the app ID, so each app ID keeps its own switch
     * value.
     */
    private SharedPreferences prefs;
    private SwitchCompat netBridgeSwitch;
    /**
     * Stays null unless onCreate took the not-connected branch; onDestroy's null check depends on
     * that.
     */
    private BroadcastReceiver wifiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connect);
        ssidText = (TextView) findViewById(R.id.ssid);

        // prefs must be assigned before isNetBridgeEnabled runs on the next lines.
        prefs = getSharedPreferences("net_bridge_" + DrHelper.get().appID(), Context.MODE_PRIVATE);
        netBridgeSwitch = ((SwitchCompat) findViewById(R.id.btn_toggle_netbridge));
        netBridgeSwitch.setChecked(isNetBridgeEnabled());
        // The listener is attached after setChecked, so the initial value is not written back;
        // every later toggle is stored at once.
        netBridgeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNetBridgeEnabled(isChecked);
            }
        });
        // Below Lollipop, or when DrHelper disables the feature, the row is hidden and the stored
        // value forced to false, so clickConnect then logs netbridge_off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !DrHelper.get().enableNetBridge()) {
            findViewById(R.id.ll_netbridge).setVisibility(View.GONE);
            setNetBridgeEnabled(false);
        }

        // Exactly one of three paths runs: playback when connected, a toast and finish while
        // disconnecting, otherwise the screen stays and listens for WiFi changes.
        if (DrHelper.get().isConnected()) {
            // 已连接记录仪，则进入视频准备直接播放
            enterPlayPage();
        } else if (DrHelper.get().isDisconnecting()) {
            Toast.makeText(this, "处理中，请稍后...", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            wifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshSsid();
                }
            };
            // Both WiFi on/off and connectivity changes can change what refreshSsid shows, so both
            // actions are listened for.
            IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(wifiReceiver, intentFilter);

            DrHelper.setAdvanceConnect(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one startConnectingPage uses; the connection is checked again, so
        // RESULT_OK alone does not open playback.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (DrHelper.get().isConnected()) {
                enterPlayPage();
            }
        }
    }

    /**
     * 已连接成功，进入视频准备页
     */
    private void enterPlayPage() {
        // DrHelper.noPlayActivity() picks the playback route; either way this screen finishes so
        // Back does not return to it.
        if (DrHelper.get().noPlayActivity()) {
            DrHelper.get().startMediaListVideo(this);
        } else {
            startActivity(new Intent(this, PlayActivity.class));
        }
        finish();
    }

    private void startConnectingPage() {
        startActivityForResult(new Intent(this, ConnectingActivity.class), 1);
    }

    public void clickWiFi(View v) {
        openWifiSettings();
    }

    public void clickConnect(View v) {
        MobclickAgent.onEvent(this, "click_ordinary_connect_device");
        // Logged before the WiFi checks, so the net bridge state is recorded on every tap,
        // including taps that end in the dialog.
        MobclickAgent.onEvent(this, isNetBridgeEnabled() ? "netbridge_on" : "netbridge_off");

        // Connecting goes ahead when WiFi is on and either connected or DrHelper has a saved
        // network to retry; WiFi off, or on without a connection or saved network, falls through
        // to the settings dialog.
        if (WiFiUtils.getInstance().isWifiEnabled()) {
            if (WiFiUtils.getInstance().isWifiConnected()) {
                startConnectingPage();
                return;
            }

            if (DrHelper.hasSavedNetwork()) {
                Toast.makeText(this, "正在尝试连接上次使用的记录仪...", Toast.LENGTH_SHORT).show();
                startConnectingPage();
                return;
            }
        }

        new TimaMsgDialog.Builder(this).setMsg("WiFi未连接")
                .setSubMsg("请先到系统设置连接记录仪WiFi")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openWifiSettings();
                    }
                }).show();
    }

    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // setFlags replaces any other flags on the intent, leaving only FLAG_ACTIVITY_NEW_TASK for
        // the system WiFi settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    public void clickHelp(View view) {
        AlertDialog helpDialog = new AlertDialog.Builder(this, R.style.connectIntro)
                .setView(R.layout.connect_readme)
                .create();
        // The window attributes are edited in place before show(), docking the dialog at the
        // bottom at full width.
        WindowManager.LayoutParams params = helpDialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        helpDialog.show();
    }

    public void clickNetBridgeDes(View view) {
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg("提示")
                .setSubMsg("一种使WiFi和移动网络共存的“黑科技”，在连接记录仪的同时，可以使用数据流量上网（如使用微信、微博等）")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private boolean isNetBridgeEnabled() {
        // Uses DrHelper's feature flag as the value until the user has toggled the switch once.
        return prefs.getBoolean(KEY_NET_BRIDGE, DrHelper.get().enableNetBridge());
    }

    private void setNetBridgeEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_NET_BRIDGE, enabled).apply();
    }

    public void clickAdvance(View v) {
        SharedPreferences sharedPreferences = getSharedPreferences("connect_type", Context.MODE_PRIVATE);
        // Storing true makes ConnectLauncher open the advanced screen next time; this screen then
        // finishes so the two are not stacked.
        sharedPreferences.edit().putBoolean("advance", true).apply();

        startActivity(new Intent(this, ConnectAdvanceActivity.class));
        finish();

        MobclickAgent.onEvent(this, "click_advanced_connect_page");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on every resume as well as from the receiver, so the label is current after
        // coming back from system WiFi settings.
        refreshSsid();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    /** 刷新当前WiFi */
    private void refreshSsid() {
        // Wrapped in runOnUiThread so the TextView is updated on the UI thread whichever caller
        // runs it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ssid = "WiFi未连接";
                if (WiFiUtils.getInstance().isWifiConnected()) {
                    ssid = WiFiUtils.getInstance().getSSID();
                    // An empty SSID or the placeholder values "0x" and "<unknown ssid>" show a
                    // generic connected message instead of a network name.
                    if (TextUtils.isEmpty(ssid) || "0x".equals(ssid) || "<unknown ssid>".equals(ssid)) {
                        ssid = "WiFi已连接";
                    }
                }
                ssidText.setText(ssid);
            }
        });
    }
}
