/*
 * Runs the ordinary connect screen for a device: it shows the current WiFi name, keeps a per-app
 * net-bridge switch in preferences, and on the connect button starts ConnectingActivity for a
 * result. When that result is RESULT_OK and DrHelper reports a connection, enterPlayScreen opens
 * playback and closes this screen. A device re-init check can take over instead; its
 * REQUEST_CODE_RETRY result restarts connecting. onCreate must create preferences before the
 * switch reads them, and the WiFi receiver it may register is released in onDestroy.
 */
package com.quarero.app.common.dr.connect;

import android.app.Dialog;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.carnet.m.main.fake.ReInitDeviceCheck;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.umeng.analytics.MobclickAgent;

public class ConnectActivity extends BaseActivity {
  /**
   * The two request codes tell onActivityResult whether a connect attempt or a re-init check has
   * returned.
   */
  private static final int REQUEST_CODE_CONNECTING = 1;
  private static final int REQUEST_CODE_RETRY = 2;

  /**
   * Opened in onCreate under a name that includes DrHelper's appID, so each app id keeps its own
   * net-bridge flag; it is null before onCreate.
   */
  private SharedPreferences preferences;
  private TextView ssidText;
  private SwitchCompat netBridgeSwitch;
  /**
   * Stays null when onCreate leaves early, which is why onDestroy checks it before unregistering.
   */
  private BroadcastReceiver wifiReceiver;

  private boolean isNetBridgeEnabled() {
    return preferences.getBoolean("enable_net_bridge", false);
  }

  private void saveNetBridgeEnabled(boolean enable) {
    preferences.edit().putBoolean("enable_net_bridge", enable).apply();
  }

  private void startConnecting() {
    Intent intent;
    intent = new Intent(this, ConnectingActivity.class);
    startActivityForResult(intent, REQUEST_CODE_CONNECTING);
  }

  private void enterPlayScreen() {
    // Either path finishes this screen, so pressing back from playback does not return here.
    if (DrHelper.get().noPlayActivity()) {
      DrHelper.get().startMediaListVideo(this);
    } else {
      startActivity(new Intent(this, PlayActivity.class));
    }
    finish();
  }

  private void updateSsidText() {
    // Wrapped in runOnUiThread because it writes to ssidText and is called from both onResume and
    // the WiFi receiver.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String ssid;
        if (WiFiUtils.getInstance().isWifiConnected()) {
          ssid = WiFiUtils.getInstance().getSSID();
          // An empty SSID, "0x" or Android's "<unknown ssid>" means the link is up but the name
          // can't be read, so a generic connected label is shown.
          if (TextUtils.isEmpty(ssid)
          || "0x".equals(ssid)
          || "<unknown ssid>".equals(ssid)) {
            ssid = "WiFi已连接";
          }
        } else {
          ssid = "WiFi未连接";
        }

        ssidText.setText(ssid);
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK together with a confirmed DrHelper connection opens playback; any other
    // outcome leaves the user on this screen.
    if (requestCode == REQUEST_CODE_CONNECTING) {
      if (resultCode == RESULT_OK && DrHelper.get().isConnected()) {
        enterPlayScreen();
      }
    } else if (requestCode == REQUEST_CODE_RETRY) {
      if (resultCode == RESULT_OK) {
        startConnecting();
      }
    }
  }

  public void clickAdvance(View v) {
    // Storing advance=true makes ConnectHelper.openConnectActivity open the advanced screen from
    // now on.
    getSharedPreferences("connect_type", Context.MODE_PRIVATE).edit().putBoolean("advance", true).apply();
    startActivity(new Intent(this, ConnectAdvanceActivity.class));
    finish();
    MobclickAgent.onEvent(this, "click_advanced_connect_page");
  }

  public void clickBack(View v) {
    onBackPressed();
  }

  public void clickConnect(View v) {
    MobclickAgent.onEvent(this, "click_ordinary_connect_device");
    MobclickAgent.onEvent(this, isNetBridgeEnabled() ? "netbridge_on" : "netbridge_off");

    // Connecting starts when WiFi is connected, or when it is not but DrHelper has a saved
    // network; WiFi being off or having no saved network falls through to the settings dialog.
    if (WiFiUtils.getInstance().isWifiEnabled()) {
      if (WiFiUtils.getInstance().isWifiConnected()) {  // 已连接WiFi，直接开始连接设备
        // When needReInitDevice returns true nothing starts here; a later REQUEST_CODE_RETRY
        // result with RESULT_OK starts connecting in onActivityResult.
        if (!ReInitDeviceCheck.needReInitDevice(this, REQUEST_CODE_RETRY)) {
          startConnecting();
        }
        return;
      }

      if (DrHelper.hasSavedNetwork()) { // WiFi未连接，但有上次使用的记录仪网络，直接开始连接设备
        Toast.makeText(this, "正在尝试连接上次使用的记录仪...", Toast.LENGTH_SHORT).show();
        if (!ReInitDeviceCheck.needReInitDevice(this, REQUEST_CODE_RETRY)) {
          startConnecting();
        }
        return;
      }
    }

    new TimaMsgDialog.Builder(this)
      .setMsg("WiFi未连接")
      .setSubMsg("请先到系统设置连接记录仪WiFi")
      .setNegativeButton("取消", null)
      .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
          @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              openWifiSettings();
            }
          })
      .show();
  }

  public void clickHelp(View v) {
    AlertDialog dialog = new AlertDialog.Builder(this, R.style.connectIntro)
      .setView(R.layout.connect_readme)
      .create();
    // The attributes are changed before show() so the help sheet sits at the bottom at full width.
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    params.gravity = Gravity.BOTTOM;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    dialog.show();
  }

  public void clickNetBridgeDes(View v) {
    Dialog dialog = new TimaMsgDialog.Builder(this)
                        .setMsg("提示")
                        .setSubMsg("一种使WiFi和移动网络共存的“黑科技”，在连接记录仪的同时，可以使用数据流量上网（如使用微信、微博等）")
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                          }
                        }).create();
    // Not cancelable, so the only way out is the confirm button.
    dialog.setCancelable(false);
    dialog.show();
  }

  public void clickWiFi(View v) {
    openWifiSettings();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_connect);

    ssidText = ((TextView) findViewById(R.id.ssid));

    preferences = getSharedPreferences("net_bridge_" + DrHelper.get().appID(),Context.MODE_PRIVATE);

    netBridgeSwitch = (SwitchCompat) findViewById(R.id.btn_toggle_netbridge);
    netBridgeSwitch.setChecked(isNetBridgeEnabled());
    netBridgeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
          saveNetBridgeEnabled(isChecked);
        }
      });

    // Below Lollipop, or when DrHelper turns the feature off, the row is hidden and the stored
    // flag is forced to false, so the analytics in clickConnect report it as off.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP  || !DrHelper.get().enableNetBridge()) {
      findViewById(R.id.ll_netbridge).setVisibility(View.GONE);
      saveNetBridgeEnabled(false);
    }

    // An existing connection goes straight to playback, and a disconnect in progress closes the
    // screen with a toast. Both return early, so neither registers the receiver or calls
    // setAdvanceConnect.
    if (DrHelper.get().isConnected()) {
      enterPlayScreen();
      return;
    } else if (DrHelper.get().isDisconnecting()) {
      Toast.makeText(this, "处理中，请稍后...", Toast.LENGTH_SHORT).show();
      finish();
      return;
    } else {
      wifiReceiver = new BroadcastReceiver() {
        @Override
          public void onReceive(Context context, Intent intent) {
            updateSsidText();
          }
      };
      IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
      intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      registerReceiver(wifiReceiver, intentFilter);
    }

    // Marks the ordinary connect mode in DrHelper; only reached when neither early return fired.
    DrHelper.setAdvanceConnect(false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshed on every resume because the user may have changed WiFi in system settings while
    // away.
    updateSsidText();
  }

  private void openWifiSettings() {
    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
    // NEW_TASK is set so the system settings screen opens in its own task.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The receiver exists only if onCreate took its last branch.
    if (wifiReceiver != null){
      unregisterReceiver(wifiReceiver);
      wifiReceiver = null;
    }
  }
}
