/*
 * Keeps the dashcam connection as shared static state and moves it from CONNECTING to CONNECTED or
 * DISCONNECTED. connect() starts a Wi-Fi monitor. It then either resolves the gateway at once,
 * when Wi-Fi is already up, or enables the stored network with a 20-second timeout. Wi-Fi events
 * go through handleWifiStateChanged, and once the right network is up, connectToGateway locks it
 * and connectDevice queries the device on a background thread. Success starts the heartbeat and
 * the UDP listener and stores the network id. Failures, timeouts and Wi-Fi loss all end in
 * disConnect. init() must run before any timer is scheduled, because the handler is created there.
 */
package com.quarero.app.dr.mstar_oli.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.mstar_oli.device.beans.AllSettingsResponse;
import com.quarero.app.dr.mstar_oli.device.beans.Exts;
import com.quarero.app.dr.mstar_oli.device.beans.FwVersionResponse;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.carnet.util.WifiStateMonitor;
import com.quarero.lib.dr.res.DRApplication;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;
import com.quarero.lib.dr.res.devices.mstar.device.UdpServerListener;
import com.quarero.lib.dr.res.devices.mstar.device.beans.CamIdResponse;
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

   private static final String rtspStreamKey = "is_rtsp_stream";
   private static StringBuilder logBuilder;
   /**
    * Non-null while a device query thread is running; connectDevice returns early while it is set,
    * and the thread clears it when it finishes.
    */
   private static Thread connectThread = null;

   public static Exts exts;

   public static boolean recordStatus = false;
   public static boolean sdcardFormatted;
   /**
    * Filled by connectDevice from the all-settings query, then given the firmware version, SSID
    * and password from later queries.
    */
   public static AllSettingsResponse settings = null;
   public static String camId = null;
   /**
    * Set to DONE only on the success path of connectDevice, just before success is handled.
    */
   public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

   private static UdpServerListener udpListener = null;

   /**
    * Preview stream output line.
    */
   public static int camLine;

   private static WifiStateMonitor wifiMonitor = null;
   /**
    * Created in init(); both the saved-Wi-Fi timeout and the delayed disconnect are posted to it.
    */
   private static Handler handler = null;

   /**
    * Time in milliseconds (20 000) allowed for the stored network to connect before
    * connectSavedWifi's attempt is abandoned with disConnect.
    */
   private static final long SAVED_WIFI_TIMEOUT = 20 * 1000;
   private static Runnable savedWifiTimeoutTask = null;
   /**
    * Grace period (10 000 ms) after Wi-Fi drops while connected; a reconnect to the same network
    * within it cancels the pending disconnect.
    */
   public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000;
   private static Runnable delayDisConnectTask = null;
   private static String[] indexLabels = {"0", "1", "2", "3", "4", "5"};
   private static int counter = 0;
   /**
    * Written only through the synchronized setState, which also posts each change through
    * DrHelper.postStatus.
    */
   private static DrHelper.State state = DrHelper.State.IDLE;
   /**
    * Default address, replaced by the Wi-Fi gateway in connectToGateway whenever the gateway is
    * known.
    */
   public static String deviceIP = "192.168.1.1";

   /**
    * True when the firmware-version query succeeds and its extension field p24 equals 1; a failed
    * query leaves the previous value.
    */
   public static boolean rtspTCP = false;
   public static String rtspLive;


   private static void stopWifiMonitor() {
      if (wifiMonitor != null) {
         wifiMonitor.stop();
         wifiMonitor = null;
      }
   }

   public static void switchDevice() {
   }

   public static void onNetworkLocked() {
      connectDevice();
   }

   public static void notifyCheckApiSucceeded() {
      handleCheckApiSucceeded();
   }

   public static void notifyCheckApiFailed() {
      handleCheckApiFailed();
   }

   /**
    * The state is set to CONNECTING first because handleCheckApiSucceeded ignores a success in any
    * other state. The monitor starts before the check so that Wi-Fi events raised by the check are
    * caught.
    */
   public static void connect() {
      setState(DrHelper.State.CONNECTING);
      startWifiMonitor();
      checkWifiAndConnect();
   }

   public static Thread setConnectThread(Thread t) {
      connectThread = t;
      return connectThread;
   }

   /**
    * Tears down every part of a connection; each stop and cancel step checks for null, so repeated
    * calls are harmless. The state becomes DISCONNECTED only from CONNECTED or CONNECTING, so a
    * call from IDLE posts no status.
    */
   public static void disConnect() {
      DrHelper.addConnectLog("断开连接");
      WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");

      DrHelper.get().stopHeartBeat();
      stopUdpListener();

      // Builds and catches an exception only to print the current call stack into the log; nothing
      // leaves this block.
      try {
         throw new RuntimeException("disConnect trace");
      } catch (Exception e) {
         e.printStackTrace();
      }

      stopWifiMonitor();
      cancelSavedWifiTimer();
      cancelDelayDisConnect();
      disableSavedWifi();

      if (isConnected() || isConnecting()) {
         setState(DrHelper.State.DISCONNECTED);
      }

      WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
      NetBridgeManager.getInstance().stop();
   }

   public static void onWifiStateChanged() {
      handleWifiStateChanged();
   }

   /**
    * Synchronized together with the connectThread check, so two calls racing from the lock
    * callback cannot start two query threads.
    */
   private synchronized static void connectDevice() {
      if (connectThread != null) {
         return;
      }
      DrHelper.addConnectLog("开始连接设备");
      connectThread = new Thread() {
         @Override
         public void run() {
            // Each DeviceApi call is given a sync callback and its response is used on the next
            // line, so the queries run in order on this thread.
            RecordResponse resp = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));
            DrHelper.addConnectLog("检查指令执行状态：" + resp.status);
            // Only a successful record-status query continues. Failures of the later queries are
            // logged but do not stop the connection.
            if (resp.isOK()) {
               DeviceKit.recordStatus = resp.recording;
               DrHelper.addConnectLog("检查指令执行成功");

               DrHelper.addConnectLog("同步时间执行完成：" + DeviceApi.setDeviceTime(ApiCallback.sync()).isOK());

               settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));
               DrHelper.addConnectLog("获取设备设置完成：" + settings.isOK());
               FwVersionResponse r = DeviceApi.getProperties("Camera.menu.FWVersion", ApiCallback.sync(FwVersionResponse.class));
               DrHelper.addConnectLog("获取固件版本完成：" + r.isOK());
               if (r.isOK()) {
                  settings.fwVersion = r.ver;
                  exts = r.exts;

                  rtspTCP = exts.p24 == 1;
               } else {
                  // A failed firmware query leaves an empty Exts, so supportTakePhoto still has a
                  // non-null object to read.
                  exts = new Exts();
               }

               NetWiFiResponse netWiFiResp = DeviceApi.getProperties("Net.WIFI_AP.CryptoKey", ApiCallback.sync(NetWiFiResponse.class));
               settings.ssid = netWiFiResp.ssid;
               settings.password = netWiFiResp.password;
               DrHelper.addConnectLog("获取NetWiFi完成：" + netWiFiResp.isOK());

               // Falls back to the SSID the phone is connected to when the device returned none.
               if (TextUtils.isEmpty(settings.ssid)) {
                  settings.ssid = WiFiUtils.getInstance().getSSID();
               }

               CamIdResponse camIdResp = DeviceApi.getCamID(ApiCallback.sync(CamIdResponse.class));
               if (camIdResp.isOK()) camId = camIdResp.camId;

               if (TextUtils.isEmpty(camId)) camId = "front";

               {
                  RtspAVResponse avResp = DeviceApi.getProperties("Camera.Preview.RTSP.av", ApiCallback.sync(RtspAVResponse.class));

                  try {
                     camLine = Integer.parseInt(avResp.line);
                  } catch (NumberFormatException e) {
                     e.printStackTrace();
                  }
                  DrHelper.addConnectLog("获取RTSPAV完成：" + avResp.isOK());
               }
               // Marked done before the success handler runs, so anything it triggers already sees
               // the settings as fetched.
               fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
               notifyCheckApiSucceeded();
            } else {
               DrHelper.addConnectLog("连接返回错误数据（" + resp.status + "）");
               notifyCheckApiFailed();
            }

            // Clearing the field lets the next onNetworkLocked start a new query.
            setConnectThread(null);
         }
      };
      connectThread.start();
   }

   /**
    * Starts a fresh connect log. A phone already on Wi-Fi goes straight to the gateway; otherwise
    * the stored network is tried.
    */
   private static void checkWifiAndConnect() {
      DrHelper.newConnectLog();
      DrHelper.addConnectLog("开始检查WiFi连接");
      if (WiFiUtils.getInstance().isWifiConnected()) {
         DrHelper.addConnectLog("WiFi已连接");
         connectToGateway();
      } else {
         DrHelper.addConnectLog("WiFi未连接");
         connectSavedWifi();
      }
   }

   public static String getHttpPrefix() {
      return "http://" + deviceIP;
   }

   public static String getLiveStreamURL() {
      String result = "/liveRTSP/av4";
      switch (camLine) {
         case 1:
            result = "/liveRTSP/av1";
            break;
         case 2:
            result = "/liveRTSP/v1";
            break;
         case 3:
            result = "/liveRTSP/av2";
            break;
         case 5:
            result = "/liveRTSP/v3";
            break;
         case 6:
            result = "/liveRTSP/v2";
            break;
         case 7:
            if (!camId.equals("front")) {
               result = "/liveRTSP/av5";
            }
            break;
         case 4:
         default:
            result = "/liveRTSP/av4";
            break;
      }

      rtspLive = getRTSPPrefix() + result;
      return rtspLive;
   }

   public static String getRTSPPrefix() {
      return "rtsp://" + deviceIP;
   }

   public static synchronized DrHelper.State getState() {
      return state;
   }

   /**
    * Drops the current Wi-Fi and enables the network id stored by an earlier successful
    * connection. With no valid stored id, the attempt ends at once with disConnect.
    */
   private static void connectSavedWifi() {
      DrHelper.addConnectLog("连接已经保存的WiFi");
      DrHelper.isAdvanceConnect();
      LogUtils.d(TAG, "connectSavedWifi");
      cancelSavedWifiTimer();
      // Kept in the field so handleWifiStateChanged can check that the next connected network is
      // this one.
      savedNetworkId = loadNetworkId();
      if (savedNetworkId >= 0) {
         DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
         WiFiUtils.getInstance().disconnect();
         try {
            Thread.sleep(100);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         // Started before enableWifi so that isAutoConnectPending is already true when the
         // connected event arrives.
         startSavedWifiTimer();
         if (WiFiUtils.getInstance().enableWifi(savedNetworkId)) {
            DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
         } else {
            DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
            disConnect();
         }
      } else {
         DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
         DrHelper.addResultLog("请先连接记录仪WiFi");
         disConnect();
      }
   }

   /**
    * Only acts in advance-connect mode. If the stored network cannot be disabled, a local
    * broadcast reports the failure.
    */
   private static void disableSavedWifi() {
      if (DrHelper.isAdvanceConnect() == false) {
         LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
         return;
      }
      int ssidId = loadNetworkId();
      if (ssidId >= 0) {
         WiFiUtils.getInstance().disconnect();
         if (!WiFiUtils.getInstance().disableWifi(ssidId)) {
            LocalBroadcastManager lbs = LocalBroadcastManager.getInstance(ContextForever.get());
            lbs.sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
         }
      }
   }

   /**
    * Handler() with no arguments binds to the calling thread's Looper, so this must be called on a
    * looper thread before any timer is posted.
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

   private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

   private static String currentTimeText() {
      return timeFormat.format(new Date(System.currentTimeMillis()));
   }

   private static String currentDateText() {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
      return dateFormat.format(new Date(System.currentTimeMillis())) + "\n";
   }

   /**
    * True from startSavedWifiTimer until the timer is cancelled. When the timer fires, disConnect
    * cancels it, so the flag also clears then.
    */
   private synchronized static boolean isAutoConnectPending() {
      return savedWifiTimeoutTask != null;
   }

   /**
    * -1 means no network is known; otherwise it holds the Wi-Fi network id of the last successful
    * connection.
    */
   private static int savedNetworkId = -1;

   /**
    * Returns the stored id only if the system still knows that network. For example, a stored 7
    * whose network was removed makes the preference reset to -1, and -1 is returned.
    */
   public static int loadNetworkId() {
      SharedPreferences p = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
      int id = p.getInt("SP_NETWORK_ID", -1);
      if (WiFiUtils.getInstance().isNetworkIdExists(id)) {
         return id;
      }
      saveNetworkId(-1);
      return -1;
   }

   private static boolean isSameSubnet() {
      String myIP = WiFiUtils.getInstance().getWifiIP();
      LogUtils.d("DeviceKit", "Device IP:192.168.1.1, My IP:" + myIP);
      if (TextUtils.isEmpty(myIP)) return false;

      int tailIndex = myIP.lastIndexOf(".");
      if (tailIndex == -1) return false;

      return ("192.168.1.1".startsWith(myIP.substring(0, tailIndex)));
   }

   private static void handleCheckApiFailed() {
      DrHelper.addConnectLog("连接设备失败");
      LogUtils.d(TAG, "onCheckAPIFailed");
      disConnect();
   }

   /**
    * Returns without effect if the state already left CONNECTING, for example after disConnect ran
    * during the query. The network id is stored before CONNECTED is posted. The net bridge starts
    * one second later, and only if its preference is enabled.
    */
   private static void handleCheckApiSucceeded() {
      if (!isConnecting()) {
         return;
      }
      DrHelper.addConnectLog("连接设备成功");
      LogUtils.d(TAG, "onCheckAPISucceeded");
      DrHelper.get().startHeartBeat();

      captureNetworkId();

      setState(DrHelper.State.CONNECTED);
      startUdpListener();


      SharedPreferences p = ContextForever.get().getSharedPreferences("net_bridge_com.quarero.app.dr.mstar_oli", Context.MODE_PRIVATE);
      if (p.getBoolean("enable_net_bridge", false)) {
         handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               NetBridgeManager.getInstance().start();
            }
         }, 1000);
      }
   }

   /**
    * A Wi-Fi connect while already CONNECTED either cancels the grace-period disconnect (same
    * network) or disconnects at once (different network). A connect while not connected starts the
    * device connection only when it is the stored network and connectSavedWifi's timer is pending.
    * A Wi-Fi loss while that timer is pending is ignored, because connectSavedWifi disconnects
    * Wi-Fi itself.
    */
   private static void handleWifiStateChanged() {
      if (WiFiUtils.getInstance().isWifiConnected()) {
         DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
         boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();

         if (isConnected()) {
            if (!isCorrectNetworkId) {
               LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
               disConnect();
               return;
            }
            LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
            cancelDelayDisConnect();
            return;
         } else {
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
         }
         boolean isConnectFromUser = isAutoConnectPending();
         DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);
         if (isCorrectNetworkId && isConnectFromUser) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
            cancelSavedWifiTimer();
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
            connectToGateway();
         }
      } else {
         DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
         LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
         if (!isAutoConnectPending()) {
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
            // A drop while connected gets the 10-second reconnect window; in any other state it
            // disconnects immediately.
            if (isConnected()) {
               scheduleDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
            } else {
               disConnect();
            }
         }
      }
   }

   /**
    * Uses the Wi-Fi gateway as the device address and logs when it differs from the default. The
    * device queries begin only after the network lock callback calls onNetworkLocked.
    */
   private static void connectToGateway() {
      DrHelper.addPrepareLog("192.168.1.1");

      deviceIP = WiFiUtils.getInstance().getGateway();
      if (deviceIP == null) deviceIP = "192.168.1.1";
      DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
      if (!deviceIP.equals("192.168.1.1")) {
         DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
      }
      WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
         @Override
         public void run() {
            onNetworkLocked();
         }
      });
   }

   /**
    * Records the current network id both in memory and in preferences, so loadNetworkId can find
    * it on a later connect.
    */
   private static void captureNetworkId() {
      savedNetworkId = WiFiUtils.getInstance().getNetworkId();
      saveNetworkId(savedNetworkId);
   }

   private static void saveNetworkId(int id) {
      SharedPreferences p = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
      p.edit().putInt("SP_NETWORK_ID", id).apply();
   }

   /**
    * Does nothing until connectDevice has filled settings.
    */
   public static void saveSsidAndPwdToSync() {
      if (settings != null) {
         String code = DRApplication.code();
         DrHelper.saveDVRWifiInfo(code, settings.ssid, settings.password);
      }
   }

   /**
    * Enum.valueOf throws IllegalArgumentException for a name that is not a State constant.
    */
   public synchronized static void setState(String state) {
      setState(DrHelper.State.valueOf(state));
   }

   public static void isRecording(boolean status) {
      DeviceKit.recordStatus = status;
   }

   public synchronized static void setState(DrHelper.State state) {
      LogUtils.d(TAG, "setState:" + state);
      DeviceKit.state = state;
      DrHelper.postStatus(state);
   }

   /**
    * False until connectDevice sets exts; true only when its p1 field equals 1.
    */
   public static boolean supportTakePhoto() {
      return (DeviceKit.exts != null && DeviceKit.exts.p1 == 1);
   }

   /**
    * Cancels any earlier timer first, so at most one saved-Wi-Fi timeout is pending.
    */
   private synchronized static void startSavedWifiTimer() {
      cancelSavedWifiTimer();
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

   /**
    * Replaces any pending delayed disconnect, so only the latest timeout counts.
    */
   private synchronized static void scheduleDelayDisConnect(long timeout) {
      cancelDelayDisConnect();
      LogUtils.d(TAG, "startDelayDisConnect");
      delayDisConnectTask = new Runnable() {
         @Override
         public void run() {
            LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
            disConnect();
         }
      };
      handler.postDelayed(delayDisConnectTask, timeout);
   }

   /**
    * Starts only one listener; each received message is passed to OliErrorKit.parse.
    */
   private static void startUdpListener() {
      if (udpListener == null) {
         udpListener = new UdpServerListener(new UdpServerListener.Callback() {
            @Override
            public void onNotify(String message) {
               OliErrorKit.parse(message);
            }
         });
         udpListener.startListener();
      }
   }

   /**
    * Wi-Fi connect and disconnect events both go to handleWifiStateChanged; turning Wi-Fi off
    * disconnects, and turning it on is only logged.
    */
   private static void startWifiMonitor() {
      wifiMonitor = WifiStateMonitor.create();
      wifiMonitor.addListener(new WifiStateMonitor.Listener() {
         @Override
         public void onWiFiConnected() {
            LogUtils.d(TAG, "onWiFiConnected");
            onWifiStateChanged();
         }

         @Override
         public void onWiFiDisconnected() {
            LogUtils.d(TAG, "onWiFiDisconnected");
            onWifiStateChanged();
         }

         @Override
         public void onWiFiEnable() {
            LogUtils.d(TAG, "onWifiEnable");
         }

         @Override
         public void onWiFiDisable() {
            LogUtils.d(TAG, "onWiFiDisable");
            disConnect();
         }
      });
      wifiMonitor.start();
   }

   private synchronized static void cancelSavedWifiTimer() {
      if (savedWifiTimeoutTask != null) {
         handler.removeCallbacks(savedWifiTimeoutTask);
         savedWifiTimeoutTask = null;
      }
   }

   private synchronized static void cancelDelayDisConnect() {
      if (delayDisConnectTask != null) {
         LogUtils.d(TAG, "stopDelayDisConnect");
         handler.removeCallbacks(delayDisConnectTask);
         delayDisConnectTask = null;
      }
   }

   private static void stopUdpListener() {
      if (udpListener != null) {
         udpListener.stopListener();
         udpListener = null;
      }
   }
}
