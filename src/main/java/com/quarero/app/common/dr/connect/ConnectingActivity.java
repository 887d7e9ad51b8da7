/*
 * Runs one device connection attempt and shows its progress. onCreate registers a WiFi receiver
 * and a local DrHelper state receiver, then calls DrHelper.connect through startConnection unless
 * a connection already exists or is being torn down. State broadcasts go to handleConnectState.
 * CONNECTED goes through onConnected, which records the success and then either finishes with
 * RESULT_OK or hands off to EventAutoDownloader. DISCONNECTED and the rejection state show the
 * failure view with retry and log links. Both receivers and the help dialog are released in
 * onDestroy.
 */
package com.quarero.app.common.dr.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.kit.WatchDog;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.device.SmartWLanUtil;
import com.quarero.lib.dr.res.utils.DrHelper;

public class ConnectingActivity extends BaseActivity {
  private BroadcastReceiver wifiStateReceiver;
  private TextView logLinkView;
  private Button retryButton;
  private ImageView connectGifView;
  /**
   * Loaded in onCreate; every use checks for null before starting or stopping it.
   */
  private AnimationDrawable connectAnimation = null;
  private TextView ssidView;

  /**
   * Kept in a field so an earlier instance can be dismissed before a new one is shown, and on
   * destroy.
   */
  private AlertDialog helpDialog;

  private void onConnected() {
    // The advance check runs first, while the SSID and BSSID still belong to the device link.
    // After that this appID is marked as connected in SP_CONNECTED_DR, and the SSID and password
    // are saved.
    saveAdvanceConnectState();
    SPUtils.getInstance("SP_CONNECTED_DR").put(DrHelper.get().appID(), true);
    DrHelper.get().saveSsidAndPwdToSync();

    // When switchStorage is true the screen is not finished directly; handleSwitchStorage decides.
    if (DrHelper.get().switchStorage()) {
      handleSwitchStorage();
    } else {
      finishWithResultOk();
    }
  }

  private void saveAdvanceConnectState() {
    // 高级连接未通过权限检查时，恢复为普通连接方式
    try {
      // Only advanced mode is checked. If Connector.checkPermission fails for the current
      // SSID/BSSID, "connect_type" is reset to ordinary so ConnectHelper opens the ordinary screen
      // next time.
      if (DrHelper.isAdvanceConnect()) {
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String curSsid = WiFiUtils.getInstance().getSSID();
        String curBssid = WiFiUtils.getInstance().getBSSID();
        // If the manager, SSID or BSSID is missing, the check is skipped and the stored mode stays
        // as it was.
        if (manager != null && curSsid != null && curBssid != null) {
          boolean supported  = Connector.checkPermission(manager, curSsid, curBssid);
          if (!supported) {
            getSharedPreferences("connect_type", Context.MODE_PRIVATE).edit().putBoolean("advance", false).apply();
          }
        }
      }
    } catch (Exception e) {
      // Any exception is only logged, so a failed check never blocks the rest of onConnected.
      e.printStackTrace();
    }

  }

  private BroadcastReceiver drStateReceiver;

  private void unregisterStateReceiver() {
    if (drStateReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(drStateReceiver);
      // Nulling the field lets registerStateReceiver register a fresh receiver later.
      drStateReceiver = null;
    }
  }

  private void registerStateReceiver() {
    // Returns early so repeated calls never register a second receiver.
    if (drStateReceiver != null) {
      return;
    }
    drStateReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        DrHelper.State state = DrHelper.parseState(intent);
        // Intents that parseState can't turn into a state are ignored.
        if (state != null) {
          handleConnectState(state);
        }
      }
    };
    // Registered through LocalBroadcastManager, so only in-process broadcasts with this action
    // reach handleConnectState.
    IntentFilter intentFilter = new IntentFilter("com.quarero.lib.dr.res.utils.DrHelper.STATE_CHANGED");
    LocalBroadcastManager.getInstance(this).registerReceiver(drStateReceiver, intentFilter);
  }

  private void updateSsidText() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String ssid;
        if (WiFiUtils.getInstance().isWifiConnected()) {
          ssid = WiFiUtils.getInstance().getSSID();
          if (TextUtils.isEmpty(ssid)
          || "0x".equals(ssid)
          || "<unknown ssid>".equals(ssid)) {
            ssid = "WiFi已连接";
          }
        } else if (DrHelper.get().isConnecting() && DrHelper.hasSavedNetwork()) {
          ssid = "正在连接上次使用的记录仪...";
        } else {
          ssid = "WiFi未连接";
        }

        ssidView.setText(ssid);
      }
    });
  }

  private void showWifiConnectResult() {
    // Shows the failure state: retry and log links reappear (startConnection hid them), the fail
    // image replaces the animation, and the SSID text is refreshed.
    retryButton.setVisibility(View.VISIBLE);
    logLinkView.setVisibility(View.VISIBLE);
    showFailGif();
    SmartWLanUtil.showWlanNoteIfNeed(this);
    updateSsidText();
  }

  private void finishWithResultOk() {
    showSuccessGif();
    setResult(RESULT_OK);
    finish();
  }

  private void handleSwitchStorage() {
    // In the background the screen finishes at once with RESULT_OK. Otherwise an
    // EventAutoDownloader is built with this activity and nothing finishes here; the public
    // doFinishUI can later finish with RESULT_OK on the UI thread.
    if (WatchDog.isAppInRealtimeBackground()) {
      finishWithResultOk();
    } else {
      new EventAutoDownloader(this);
    }
  }
  
  private void dismissHelpDialog() {
    if (helpDialog != null) {
      helpDialog.dismiss();
      helpDialog = null;
    }
  }

  private void handleConnectState(DrHelper.State state) {
    switch (state) {
      // Any state not listed here leaves the screen unchanged.
      case CONNECTED: {
        onConnected();
      } break;
      case DISCONNECTED: {
        showWifiConnectResult();
      } break;
      // A rejection shows the contact-dealer dialog on top of the normal failure view.
      case REJECTED_BY_TIMA: {
        showCannotConnectDialog();
        showWifiConnectResult();
      } break;
      default: {
      } break;
    }
  }

  private void openWifiSettings() {
    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }
  
  private void showHelpDialog() {
    // The previous dialog is dismissed first so at most one help sheet is open and tracked.
    dismissHelpDialog();
    helpDialog = new AlertDialog.Builder(this, R.style.connectIntro)
                      .setView(R.layout.connect_readme)
                      .create();

    WindowManager.LayoutParams params = helpDialog.getWindow().getAttributes();
    params.gravity = Gravity.BOTTOM;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    helpDialog.show();
  }

  private void showCannotConnectDialog() {
    new TimaMsgDialog.Builder(this)
            .setMsg("提示")
            .setSubMsg("无法连接设备，请联系设备经销商！")
            .setPositiveButton("确定", null)
            .show();
  }
  
  private void startConnectAnimation() {
    // The animation is set as the image again on each start, because the idle, success and fail
    // images replace it.
    connectGifView.setImageDrawable(connectAnimation);

    if (connectAnimation != null && !connectAnimation.isRunning()) {
      connectAnimation.start();
    }
  }

  private void startConnection() {
    // Retry and the log link are hidden while an attempt runs, so a second connect can't be
    // started mid-attempt.
    retryButton.setVisibility(View.INVISIBLE);
    logLinkView.setVisibility(View.INVISIBLE);
    startConnectAnimation();
    DrHelper.get().connect();
  }

  private void stopConnectAnimation() {
    if (connectAnimation != null && connectAnimation.isRunning()) {
      connectAnimation.stop();
    }
  }

  private void showIdleGif() {
    stopConnectAnimation();
    connectGifView.setImageResource(R.drawable.connect_gif_1);
  }

  private void showSuccessGif() {
    stopConnectAnimation();
    connectGifView.setImageResource(R.drawable.connect_gif_4);
  }

  private void showFailGif() {
    stopConnectAnimation();
    connectGifView.setImageResource(R.drawable.connect_gif_fail);
  }

  public void clickBack(View v) {
    onBackPressed();
  }

  public void clickHelp(View v) {
    showHelpDialog();
  }

  public void clickLog(View v) {
    Intent intent = new Intent(this, ConnectionLogActivity.class);
    startActivity(intent);
  }

  public void clickRetry(View v) {
    startConnection();
  }

  public void clickWifi(View v) {
    // WiFi settings can't be opened during an attempt; a toast is shown instead.
    if (DrHelper.get().isConnecting()) {
      Toast.makeText(this, "连接中，请稍候...", Toast.LENGTH_SHORT).show();
    } else {
      openWifiSettings();
    }
  }

  @Override
  public void onBackPressed() {
    // While connecting, leaving needs confirmation. Confirming disconnects and returns
    // RESULT_CANCELED. Otherwise the screen just finishes, and the result stays at the activity
    // default, RESULT_CANCELED, unless a result was already set.
    if (DrHelper.get().isConnecting()) {
      new TimaMsgDialog.Builder(this)
        .setMsg("确定退出并断开设备连接?")
        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          })
        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              showIdleGif();
              DrHelper.get().disConnect();
              setResult(RESULT_CANCELED);
              finish();
            }
          })
        .create().show();
    } else {
      showIdleGif();
      finish();
    }
  }

  public void doFinishUI() {
    runOnUiThread(new Runnable() {
        @Override
          public void run() {
            finishWithResultOk();
          }
      });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_connecting);

    logLinkView = (TextView) findViewById(R.id.log_link);
    // Underlines the log link so it reads as a link.
    logLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    retryButton = (Button) findViewById(R.id.retry_btn);
    connectGifView = (ImageView) findViewById(R.id.connect_gif);
    ssidView = ((TextView) findViewById(R.id.ssid));

    connectAnimation = ((AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.connect_gif));

    wifiStateReceiver = new BroadcastReceiver() {
        @Override
      public void onReceive(Context context, Intent intent) {
          updateSsidText();
        }
    };
    IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    // Registered before the branches below, so even the paths that finish at once have a receiver
    // for onDestroy to release.
    registerReceiver(wifiStateReceiver, intentFilter);

    registerStateReceiver();

    // Already connected: open PlayActivity directly and finish without setting a result, so
    // ConnectActivity's onActivityResult sees no RESULT_OK.
    if (DrHelper.get().isConnected()) {
      startActivity(new Intent(this, PlayActivity.class));
      finish();
    } else if (DrHelper.get().isDisconnecting()) {
      Toast.makeText(this, "处理中，请稍后...", Toast.LENGTH_SHORT).show();
      finish();
      return;
    } else {
      startConnection();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    updateSsidText();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The help dialog is dismissed and both receivers unregistered; the null checks cover
    // receivers that were already released.
    dismissHelpDialog();
    unregisterStateReceiver();
    if (wifiStateReceiver != null) {
      unregisterReceiver(wifiStateReceiver);
      wifiStateReceiver = null;
    }
  }
}
