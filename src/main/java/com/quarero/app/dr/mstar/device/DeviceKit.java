/*
 * Manages a dashcam-style recorder's Wi-Fi link as a static state machine that the rest of the app
 * polls through the isX/getState methods. connect() sets CONNECTING and starts a Wi-Fi monitor. If
 * Wi-Fi is up it goes straight to connectDevice; if not, it rejoins the remembered recorder
 * network under a 20 s timeout, and the monitor's callbacks continue the flow in
 * onWifiConnectivityChanged. connectDevice uses the Wi-Fi gateway as the recorder address, locks
 * the network and starts a worker thread that runs synchronous API queries. Those queries fill the
 * shared static fields (settings, camId, rtspLive, recordStatus) and, on success, switch to
 * CONNECTED. disConnect tears down the monitor, timers, network binding and net bridge; init()
 * must run first because every timer posts to the handler it creates.
 */
package com.quarero.app.dr.mstar.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.DeviceApi;
import com.quarero.lib.dr.res.devices.mstar.device.beans.AllSettingsResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.CamIdResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.CameraMenuResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.NetWiFiResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.RtspAVResponse;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.netbridge.NetBridgeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceKit {


  private static final String TAG = "DeviceKit";

  public static String deviceIP = "192.72.1.1";
  public static String camId;
  /**
   * Filled by the connect worker from several queries; cameraMenu, ssid and password are attached
   * to this object after getAllSettings returns.
   */
  public static AllSettingsResponse settings;
  /**
   * Set to DONE in this class only by the connect worker, after all its queries and before the
   * CONNECTED transition.
   */
  public static DrHelper.SettingsStatus fetchAllSettingStatus =
      DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
  /**
   * Stays null until a connect worker has run past the RTSP query.
   */
  public static String rtspLive;
  public static boolean recordStatus;
  public static boolean sdcardFormatted;
  /**
   * Grace period given to Wi-Fi to come back after it drops while CONNECTED, before disConnect
   * runs.
   */
  public static final long RECONNECT_WIFI_TIMEOUT = 10000L;
  private static final String IS_RTSP_STREAM_KEY = "is_rtsp_stream";
  /**
   * Time allowed for the remembered recorder network to come up after connectSavedWifi enables it.
   */
  private static final long SAVED_WIFI_TIMEOUT = 20000L;

  private static StringBuilder logBuilder;
  /**
   * Non-null while a device query run is active; startDeviceConnect returns early in that case, so
   * a repeated lock callback cannot start a second worker.
   */
  private static Thread connectThread;
  private static String[] DIGITS = {"0", "1", "2", "3", "4", "5"};
  private static int counter = 0;
  /**
   * Created by init(); both timers and the delayed net bridge start post to it.
   */
  private static Handler handler;
  /**
   * Written only through the synchronized setState; the isX checks read it without the lock.
   */
  private static DrHelper.State state = DrHelper.State.IDLE;
  /**
   * -1 means no recorder network is remembered.
   */
  private static int savedNetworkId = -1;
  private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
  /**
   * Non-null means an attempt to rejoin the remembered network is pending;
   * onWifiConnectivityChanged uses this to accept only connections that connectSavedWifi started.
   */
  private static Runnable savedWifiTimeoutTask;


  private static WifiStateMonitor wifiStateMonitor;
  /**
   * Pending disconnect scheduled when Wi-Fi drops while CONNECTED; it is cancelled if the same
   * network returns in time.
   */
  private static Runnable delayDisConnectTask;

  /**
   * Runs as the callback passed to lockWiFiNetworkIfNeeded in connectDevice.
   */
  public static void onWifiLocked() {
    startDeviceConnect();
  }

  public static void onDeviceConnected() {
    onCheckAPISucceeded();
  }

  public static void onDeviceConnectFailed() {
    onCheckAPIFailed();
  }

  /**
   * State must be CONNECTING first, because onCheckAPISucceeded ignores a success in any other
   * state. The monitor starts before the check so Wi-Fi changes during a saved-network attempt are
   * seen.
   */
  public static void connect() {
    setState(DrHelper.State.CONNECTING);
    startWifiMonitor();
    checkWifiAndConnect();
  }

  /**
   * Returns its argument; the worker calls it with null to release the guard in
   * startDeviceConnect.
   */
  public static Thread setConnectThread(Thread connectThread) {
    DeviceKit.connectThread = connectThread;
    return connectThread;
  }

  /**
   * The exception is thrown and caught only to print the caller's stack trace; all teardown runs
   * inside the catch. State moves to DISCONNECTED only from CONNECTED or CONNECTING, so an IDLE
   * kit stays IDLE. The monitor is stopped before disableSavedWifi drops Wi-Fi.
   */
  public static void disConnect() {
    DrHelper.addConnectLog("断开连接");
    WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
    try {
      throw new RuntimeException("disConnect trace");
    } catch (Exception e) {
      e.printStackTrace();
      stopWifiMonitor();
      cancelSavedWifiTimeout();
      cancelDelayDisConnect();
      disableSavedWifi();
      if (isConnected() || isConnecting()) {
        setState(DrHelper.State.DISCONNECTED);
      }
      WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
      NetBridgeManager.getInstance().stop();
    }
  }


  public static void onWifiChanged() {
    onWifiConnectivityChanged();
  }

  /**
   * Synchronized together with the null check so that at most one worker exists at a time. Only a
   * bad record-status reply aborts the run; the later queries store whatever they return and are
   * just logged with their isOK result.
   */
  private static synchronized void startDeviceConnect() {
    if (connectThread != null) {
      return;
    }
    DrHelper.addConnectLog("开始连接设备");
    connectThread = new Thread() {
      @Override
      public void run() {
        final RecordResponse recordResponse =
            DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
        DrHelper.addConnectLog("检查指令执行状态：" + recordResponse.status);
        if (!recordResponse.isOK()) {
          DrHelper.addConnectLog("连接返回错误数据（" + recordResponse.status + "）");
          onDeviceConnectFailed();
          // On this failure path the guard is released after onDeviceConnectFailed, so the
          // teardown finishes before a new worker can start.
          setConnectThread(null);
          return;
        }
        recordStatus = recordResponse.recording;
        DrHelper.addConnectLog("检查指令执行成功");
        DrHelper.addConnectLog("同步时间执行完成："
            + DeviceApi.setDeviceTime(ApiCallback.sync()).isOK());
        settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
        DrHelper.addConnectLog("获取设备设置完成：" + settings.isOK());
        settings.cameraMenu = DeviceApi.getProperties("Camera.Menu.*",
            ApiCallback.sync(CameraMenuResponse.class));
        DrHelper.addConnectLog("获取CameraMenu完成：" + settings.cameraMenu.isOK());
        final NetWiFiResponse netWiFiResponse =
            DeviceApi.getProperties("Net.WIFI_AP.*", ApiCallback.sync(NetWiFiResponse.class));
        settings.ssid = netWiFiResponse.ssid;
        settings.password = netWiFiResponse.password;
        DrHelper.addConnectLog("获取NetWiFi完成：" + netWiFiResponse.isOK());
        final RtspAVResponse rtspAVResponse =
            DeviceApi.getProperties("Camera.Preview.RTSP.av", ApiCallback.sync(RtspAVResponse.class));
        rtspLive = DeviceKit.getRTSPPrefix() + "/liveRTSP/av" + rtspAVResponse.line;
        DrHelper.addConnectLog("获取RTSPAV完成：" + rtspAVResponse.isOK());
        final CamIdResponse camIdResponse = DeviceApi.getCamID(ApiCallback.sync(CamIdResponse.class));
        // If this query fails, camId keeps any value from an earlier connection.
        if (camIdResponse.isOK()) {
          DeviceKit.camId = camIdResponse.camId;
        }
        // Marked DONE before onDeviceConnected, so anything that reacts to CONNECTED already finds
        // the settings complete.
        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
        onDeviceConnected();
        setConnectThread(null);
      }
    };
    connectThread.start();
  }

  private static void checkWifiAndConnect() {
    // Each attempt starts a fresh connect log.
    DrHelper.newConnectLog();
    DrHelper.addConnectLog("开始检查WiFi连接");
    if (WiFiUtils.getInstance().isWifiConnected()) {
      DrHelper.addConnectLog("WiFi已连接");
      connectDevice();
    } else {
      DrHelper.addConnectLog("WiFi未连接");
      connectSavedWifi();
    }
  }

  public static String getHttpPrefix() {
    return "http://" + DeviceKit.deviceIP;
  }

  public static String getLiveStreamURL() {
    return rtspLive;
  }

  public static String getRTSPPrefix() {
    return "rtsp://" + DeviceKit.deviceIP;
  }

  public static synchronized DrHelper.State getState() {
    return state;
  }

  /**
   * loadNetworkId returns -1 when no id is stored or the stored one no longer exists; that ends
   * the attempt with a hint for the user. The current Wi-Fi is dropped and the calling thread
   * sleeps for 100 ms before the saved network is enabled. The timeout is started before
   * enableWifi, so the later connected callback finds the timer running and treats the connection
   * as one it started.
   */
  private static void connectSavedWifi() {
    DrHelper.addConnectLog("连接已经保存的WiFi");
    DrHelper.isAdvanceConnect();
    LogUtils.d(TAG, "connectSavedWifi");
    cancelSavedWifiTimeout();
    savedNetworkId = loadNetworkId();
    if (savedNetworkId < 0) {
      DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
      DrHelper.addResultLog("请先连接记录仪WiFi");
      disConnect();
      return;
    } else {
      DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
    }
    WiFiUtils.getInstance().disconnect();
    try {
      Thread.sleep(100);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    startSavedWifiTimeout();
    final boolean result = WiFiUtils.getInstance().enableWifi(savedNetworkId);
    if (result) {
      DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
    } else {
      DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
      disConnect();
    }
  }

  private static void disableSavedWifi() {
    // The cleanup applies only in advance-connect mode; otherwise the remembered network is left
    // as it is.
    if (!DrHelper.isAdvanceConnect()) {
      LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
      return;
    }
    final int savedNetworkId = loadNetworkId();
    if (savedNetworkId >= 0) {
      WiFiUtils.getInstance().disconnect();
      // If the network cannot be disabled, other components are told through a local broadcast.
      if (!WiFiUtils.getInstance().disableWifi(savedNetworkId)) {
        LocalBroadcastManager.getInstance(ContextForever.get())
            .sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
      }
    }
  }

  /**
   * A no-argument Handler binds to the calling thread's Looper, so this must run on a looper
   * thread before connect().
   */
  public static void init() {
    handler = new Handler();
  }

  public static boolean isConnected() {
    return state == DrHelper.State.CONNECTED;
  }

  public static boolean isConnecting() {
    return state == DrHelper.State.CONNECTING;
  }

  public static boolean isDisconnected() {
    return state == DrHelper.State.DISCONNECTED;
  }

  public static boolean isDisconnecting() {
    return state == DrHelper.State.DISCONNECTING;
  }

  public static boolean isIdle() {
    return state == DrHelper.State.IDLE;
  }

  public static boolean isRecording() {
    return recordStatus;
  }

  private static String getTimeStamp() {
    return timeFormat.format(new Date(System.currentTimeMillis()));
  }

  private static String getDateLine() {
    return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        .format(new Date(System.currentTimeMillis())) + "\n";
  }

  private static synchronized boolean isSavedWifiTimerRunning() {
    return savedWifiTimeoutTask != null;
  }

  /**
   * Returns the stored id only while WiFiUtils still reports that network. Otherwise the stored
   * value is overwritten with -1; for example, a stored 7 that was removed from the system becomes
   * -1 both in preferences and in the return value.
   */
  public static int loadNetworkId() {
    final int savedId =
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).getInt("SP_NETWORK_ID", -1);
    if (WiFiUtils.getInstance().isNetworkIdExists(savedId)) {
      return savedId;
    }
    saveNetworkId(-1);
    return -1;
  }

  private static boolean isDeviceOnSameSubnet() {
    final String myIP = WiFiUtils.getInstance().getWifiIP();
    LogUtils.d(TAG, "Device IP:192.72.1.1, My IP:" + myIP);
    if (TextUtils.isEmpty(myIP)) {
      return false;
    }
    final int idx = myIP.lastIndexOf(".");
    if (idx == -1) {
      return false;
    }
    return "192.72.1.1".startsWith(myIP.substring(0, idx));
  }


  private static void onCheckAPIFailed() {
    DrHelper.addConnectLog("连接设备失败");
    LogUtils.d(TAG, "onCheckAPIFailed");
    disConnect();
  }

  /**
   * A success that arrives after state has left CONNECTING (for example after disConnect) is
   * dropped. Otherwise the current network id is saved so connectSavedWifi can rejoin it later.
   * When the preference is on, the net bridge starts 1 s after the switch to CONNECTED.
   */
  private static void onCheckAPISucceeded() {
    if (!isConnecting()) {
      return;
    }
    DrHelper.addConnectLog("连接设备成功");
    LogUtils.d(TAG, "onCheckAPISucceeded");
    saveCurrentNetworkId();
    setState(DrHelper.State.CONNECTED);

    SharedPreferences prefs =
        ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.mstar", Context.MODE_PRIVATE);
    if (prefs.getBoolean("enable_net_bridge", false)) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          NetBridgeManager.getInstance().start();
        }
      }, 1000);
    }
  }

  /**
   * While CONNECTED, a reconnect to a different network id disconnects and a reconnect to the same
   * one cancels the pending delayed disconnect. Before CONNECTED, only a connection to
   * savedNetworkId while the saved-Wi-Fi timer runs continues to connectDevice; any other is
   * ignored.
   */
  private static void onWifiConnectivityChanged() {
    if (WiFiUtils.getInstance().isWifiConnected()) {
      DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
      boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
      if (isConnected()) {
        if (!isCorrectNetworkId) {
          // ssid被修改后，wifi重连时会发现和原来保存的网络不匹配
          LogUtils.d(TAG,
              "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
          disConnect();
        } else {
          LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
          // WiFi已恢复，取消延迟断开
          cancelDelayDisConnect();
        }
      } else {
        LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
        boolean isConnectFromUser = isSavedWifiTimerRunning();
        DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:"
            + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
        if (isCorrectNetworkId && isConnectFromUser) {
          // 仅处理由connectSavedWifi发起的连接
          DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
          LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
          // The timer is cancelled before connectDevice, so a slow device query is not cut short
          // by the 20 s timeout.
          cancelSavedWifiTimeout();
          LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
          connectDevice();
        }
      }
    } else {
      DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
      LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
      // While a saved-network attempt is pending, drops are left to its timeout. Otherwise a
      // connected kit waits RECONNECT_WIFI_TIMEOUT and any other state disconnects at once.
      if (!isSavedWifiTimerRunning()) {
        LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
        if (isConnected()) {
          // 已连接记录仪时延迟断开，等待WiFi重连
          startDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
        } else {
          disConnect();
        }
      }
    }
  }

  /**
   * A gateway that differs from the fixed address is only logged and does not stop the attempt.
   * The device queries start only after the network lock, through onWifiLocked.
   */
  private static void connectDevice() {
    DrHelper.addPrepareLog("192.72.1.1");
    String gateway = WiFiUtils.getInstance().getGateway();
    deviceIP = gateway == null ? "192.72.1.1" : gateway;
    DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
    if (!deviceIP.equals("192.72.1.1")) {
      DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的"
          + "记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
    }
    WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
      @Override
      public void run() {
        onWifiLocked();
      }
    });
  }

  /**
   * Keeps the field and the stored preference in step; loadNetworkId reads the stored copy.
   */
  private static void saveCurrentNetworkId() {
    savedNetworkId = WiFiUtils.getInstance().getNetworkId();
    saveNetworkId(savedNetworkId);
  }

  private static void saveNetworkId(int netId) {
    ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).edit()
        .putInt("SP_NETWORK_ID", netId).apply();
  }

  public static void saveSsidAndPwdToSync() {
    // Does nothing until a connect worker has fetched settings.
    if (settings != null) {
      DrHelper.saveDVRWifiInfo(DRApplication.code(), settings.ssid, settings.password);
    }
  }

  /**
   * valueOf throws IllegalArgumentException for a name that is not a State constant.
   */
  public static synchronized void setState(String state) {
    setState(DrHelper.State.valueOf(state));
  }

  /**
   * Any earlier timer is replaced, so only the latest attempt can time out; on expiry it logs a
   * hint and calls disConnect.
   */
  private static synchronized void startSavedWifiTimeout() {
    cancelSavedWifiTimeout();
    savedWifiTimeoutTask = new Runnable() {
      @Override
      public void run() {
        DrHelper.addConnectLog("自动连接记录仪WiFi超时");
        DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
        disConnect();
      }
    };
    handler.postDelayed(savedWifiTimeoutTask, SAVED_WIFI_TIMEOUT);
  }

  private static synchronized void startDelayDisConnect(long delay) {
    // Any pending delayed disconnect is replaced, so the delay always counts from the latest drop.
    cancelDelayDisConnect();
    LogUtils.d(TAG, "startDelayDisConnect");
    delayDisConnectTask = new Runnable() {
      @Override
      public void run() {
        LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
        disConnect();
      }
    };
    handler.postDelayed(delayDisConnectTask, delay);
  }

  /**
   * Turning Wi-Fi off disconnects at once; connect and disconnect events both go through
   * onWifiConnectivityChanged, which looks at the current Wi-Fi state itself.
   */
  private static void startWifiMonitor() {
    wifiStateMonitor = WifiStateMonitor.create();
    wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {
      @Override
      public void onWiFiConnected() {
        LogUtils.d(TAG, "onWiFiConnected");
        onWifiChanged();
      }

      @Override
      public void onWiFiDisable() {
        LogUtils.d(TAG, "onWiFiDisable");
        disConnect();
      }

      @Override
      public void onWiFiDisconnected() {
        LogUtils.d(TAG, "onWiFiDisconnected");
        onWifiChanged();
      }

      @Override
      public void onWiFiEnable() {
        LogUtils.d(TAG, "onWifiEnable");
      }
    });
    wifiStateMonitor.start();
  }

  private static synchronized void cancelSavedWifiTimeout() {
    if (savedWifiTimeoutTask != null) {
      handler.removeCallbacks(savedWifiTimeoutTask);
      savedWifiTimeoutTask = null;
    }
  }

  private static synchronized void cancelDelayDisConnect() {
    if (delayDisConnectTask != null) {
      LogUtils.d(TAG, "stopDelayDisConnect");
      handler.removeCallbacks(delayDisConnectTask);
      delayDisConnectTask = null;
    }
  }

  private static void stopWifiMonitor() {
    if (wifiStateMonitor != null) {
      wifiStateMonitor.stop();
      wifiStateMonitor = null;
    }
  }


  /**
   * A setter in spite of its name: it overwrites the cached recording flag that isRecording()
   * returns.
   */
  public static void isRecording(boolean recordStatus) {
    DeviceKit.recordStatus = recordStatus;
  }


  public static void switchDevice() {
  }

  /**
   * Posts the status on every call, even when the state does not change.
   */
  public static synchronized void setState(DrHelper.State newState) {
    LogUtils.d(TAG, "setState:" + newState);
    state = newState;
    DrHelper.postStatus(newState);
  }
}
