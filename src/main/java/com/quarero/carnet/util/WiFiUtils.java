/*
 * Singleton over WifiManager and ConnectivityManager for reaching a camera on Wi-Fi. Its getters
 * report Wi-Fi state and the current SSID, BSSID, IP and gateway. lockWiFiNetwork keeps Wi-Fi at
 * full power and binds the process's sockets to the Wi-Fi network. Undoing that takes both
 * unLockWiFiNetwork and unBindWifiNetwork, since the first releases only the lock and the second
 * only the binding. The force-bind flag is kept in preferences, so it holds across launches.
 */
package com.quarero.carnet.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.SPUtils;

import java.util.List;

/**
 * The phone's Wi-Fi as the dash-cam connection sees it: the current network, the saved networks,
 * and binding the app's traffic to the Wi-Fi network while a camera is connected.
 */
public class WiFiUtils {
    private static final String TAG = "WiFiUtils";

    private static WiFiUtils instance;

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private WifiManager.WifiLock wifiLock;

    /**
     * The system services come from a context held for the life of the process, so this singleton
     * never keeps a screen alive.
     */
    private WiFiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Synchronized so threads racing on the first call still share one instance.
     */
    public static synchronized WiFiUtils getInstance() {
        if (instance == null) {
            instance = new WiFiUtils(ContextForever.get());
        }
        return instance;
    }

    /**
     * When on, the app's traffic is always bound to the Wi-Fi network; otherwise only when Wi-Fi is
     * not the active network.
     */
    public static boolean isForceBindWiFiMode() {
        // Stored in the preference file named by TAG; it defaults to off.
        return SPUtils.getInstance(TAG).getBoolean("force_bind_wifi", false);
    }

    public static void setForceBindWiFiMode(boolean forceBind) {
        SPUtils.getInstance(TAG).put("force_bind_wifi", forceBind);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean isWifiConnected() {
        // Asks about the Wi-Fi network itself, not the active one, so this is true even while
        // traffic goes over mobile data.
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public boolean isWifiConnecting() {
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // True only in the in-between phase: connected-or-connecting but not yet connected.
        return info != null && info.isConnectedOrConnecting() && !info.isConnected();
    }

    /**
     * Whether Wi-Fi is the network the system sends traffic over.
     */
    public boolean isWifiNetworkActive() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // With no active network at all, the info is null and counts as not Wi-Fi.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public int getNetworkId() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // -1 when there is no connection info at all.
        return info == null ? -1 : info.getNetworkId();
    }

    /**
     * The current network's name without the quotes Android puts around it.
     */
    public String getSSID() {
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Quotes are stripped only when the name is wrapped in them and longer than one character;
        // e.g. "\"cam\"" becomes cam, while an unquoted name or a lone quote passes through
        // unchanged.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The name of a saved network, or null when no saved network has that id.
     */
    public String getSSID(int networkId) {
        WifiConfiguration config = findConfiguration(networkId);
        // Returns the saved configuration's SSID as stored, so unlike getSSID() any surrounding
        // quotes stay.
        return config == null ? null : config.SSID;
    }

    public String getSafeSSID() {
        return getSSID();
    }

    public String getBSSID() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    public String getWifiIP() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // WifiInfo gives the address as an int with the first octet in the low byte; intToIp turns
        // it into dotted form.
        return info == null ? null : intToIp(info.getIpAddress());
    }

    /**
     * The gateway the Wi-Fi's DHCP gave, or null without one.
     */
    public String getWiFiGateway() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // A gateway of 0 means DHCP gave none, so null is returned rather than 0.0.0.0.
        return dhcpInfo == null || dhcpInfo.gateway == 0 ? null : intToIp(dhcpInfo.gateway);
    }

    /**
     * The camera's address: the Wi-Fi gateway, unless the setting carnet.gateway names another.
     */
    public String getGateway() {
        String gateway = System.getProperty("carnet.gateway");
        // A non-empty JVM system property overrides the DHCP gateway; an unset or empty one falls
        // back to it.
        return TextUtils.isEmpty(gateway) ? getWiFiGateway() : gateway;
    }

    /**
     * The gateway of the MStar camera of code 9005 (192.72.1.1), unless the setting
     * carnet.mstarGateway names another.
     */
    public static String getMStarGateway() {
        return System.getProperty("carnet.mstarGateway", "192.72.1.1");
    }

    public boolean isNetworkIdExists(int networkId) {
        // False also when the system gives no list of saved networks.
        return findConfiguration(networkId) != null;
    }

    public boolean enableWifi(int networkId) {
        // The true flag asks the system to connect to this network, turning off the other saved
        // ones.
        return wifiManager.enableNetwork(networkId, true);
    }

    public boolean disableWifi(int networkId) {
        return wifiManager.disableNetwork(networkId);
    }

    public boolean disconnect() {
        return wifiManager.disconnect();
    }

    /**
     * Keeps the Wi-Fi awake and sends the app's traffic over it, then runs onLocked.
     */
    public synchronized void lockWiFiNetwork(Runnable onLocked) {
        // The lock is made once and is not reference-counted, so repeated acquire calls are all
        // undone by the single release in unLockWiFiNetwork.
        if (wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
            wifiLock.setReferenceCounted(false);
        }
        wifiLock.acquire();
        // Binds to the first network with Wi-Fi transport, so sockets the app opens go over Wi-Fi
        // even when the system prefers another network. If no Wi-Fi network is found, nothing is
        // bound, but the lock stays held and onLocked still runs.
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                LogUtils.d(TAG, "bind to wifi network:" + network);
                connectivityManager.bindProcessToNetwork(network);
                break;
            }
        }
        // onLocked runs on the calling thread while this object's lock is still held.
        if (onLocked != null) {
            onLocked.run();
        }
    }

    /**
     * Locks the Wi-Fi as lockWiFiNetwork when the force-bind mode is on or Wi-Fi is not the active
     * network; else only runs onLocked.
     */
    public void lockWiFiNetworkIfNeeded(Runnable onLocked) {
        // E.g. with the mode off and Wi-Fi the active network, there is no lock or binding and
        // onLocked runs at once; with mobile data active, the lock and binding come first.
        if (isForceBindWiFiMode() || !isWifiNetworkActive()) {
            lockWiFiNetwork(onLocked);
        } else if (onLocked != null) {
            onLocked.run();
        }
    }

    /**
     * Releases the lock only if held, so extra calls do nothing; the tag is only logged.
     */
    public synchronized void unLockWiFiNetwork(String tag) {
        LogUtils.d(TAG, "unLockWiFiNetwork:" + tag);
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    public void unBindWifiNetwork(String tag) {
        LogUtils.d(TAG, "unBindWifiNetwork:" + tag);
        // Passing null clears the binding, so traffic follows the system's default network again.
        connectivityManager.bindProcessToNetwork(null);
    }

    private WifiConfiguration findConfiguration(int networkId) {
        // The system may return null here, which is treated as no match.
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.networkId == networkId) {
                    return config;
                }
            }
        }
        return null;
    }

    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
