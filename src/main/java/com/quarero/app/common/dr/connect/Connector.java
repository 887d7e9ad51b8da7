/*
 * Static helpers that find, create and connect saved Wi-Fi configurations through WifiManager for
 * a scanned access point. connectWifi reuses a saved configuration that matches the scan's SSID,
 * BSSID and security. If none matches, connectNew builds a configuration with a quoted SSID and
 * keys, adds it, and connects. On Android M and later, connecting is one exclusive enableNetwork
 * call. Below M, the target's priority is raised above every saved network first, and all networks
 * are renumbered if it would pass 99999. Saved SSIDs are held in quoted form, so the quote helpers
 * convert between scan values and saved values.
 */
package com.quarero.app.common.dr.connect;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Connector {

    private static final String TAG = "Connector";
    /**
     * Highest priority this class assigns; past it, reorderPriorities renumbers the saved networks
     * from 0.
     */
    private static final int MAX_PRIORITY = 99999;

    /**
     * Security kinds returned by both getSecurity overloads and used by updateSecurity; a lookup
     * matches only when the scan-derived kind equals the configuration-derived kind.
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    /**
     * A saved BSSID equal to this, or null, matches any access point with the same SSID.
     */
    private static final String ANY_BSSID = "any";

    /**
     * Probes write access: updateNetwork returns -1 when the system refuses to change the
     * configuration, and that is taken as no permission.
     */
    private static boolean checkPermissionByUpdate(WifiManager wifiManager, WifiConfiguration config) {
        if (wifiManager.updateNetwork(config) == -1) {
            LogUtils.d(TAG, "checkPermissionByUpdate: false");
            return false;
        }
        LogUtils.d(TAG, "checkPermissionByUpdate: true");
        return true;
    }

    /**
     * A configuration whose string form contains the app marker counts as modifiable without a
     * probe; any other configuration is probed with updateNetwork.
     */
    private static boolean checkPermissionNew(WifiManager wifiManager, WifiConfiguration config) {
        if (config.toString().contains("cname=com.quarero.carnet.m.main")) {
            LogUtils.d(TAG, "checkPermissionNew: true");
            return true;
        } else {
            LogUtils.d(TAG, "checkPermissionNew: false");
            return Connector.checkPermissionByUpdate(wifiManager, config);
        }
    }

    /**
     * Enables the saved network with disableOthers true, so the system tries only this network.
     */
    private static boolean enableConfiguredNetwork(WifiManager wifiMgr, WifiConfiguration config,
            boolean reassociate) {
        return wifiMgr.enableNetwork(config.networkId, true);
    }

    /**
     * The first saved network whose unquoted SSID equals ssid, and whose BSSID is unset, "any",
     * equal, or unchecked because bssid is null, decides the result. The result is false if the
     * list is null or nothing matches.
     */
    public static boolean checkPermission(WifiManager wifiMgr, String ssid, String bssid) {
        List<WifiConfiguration> configuredNetworks = wifiMgr.getConfiguredNetworks();
        if (configuredNetworks == null) {
            return false;
        }
        for (WifiConfiguration config : configuredNetworks) {
            String configSsid = config.SSID;
            if (configSsid != null && ssid.equals(removeQuotedString(configSsid))) {
                String configBssid = config.BSSID;
                if (configBssid == null || (ANY_BSSID.equals(configBssid)) || bssid == null || bssid.equals(config
                        .BSSID)) {
                    return Connector.checkPermissionNew(wifiMgr, config);
                }
            }
        }
        return false;
    }

    /**
     * Builds and adds a configuration for a network not yet saved, then fetches the stored record
     * so the connect step uses the system's networkId.
     */
    public static boolean connectNew(WifiManager wifiManager, ScanResult result, String pwd) {
        int security;
        security = Connector.getSecurity(result);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = Connector.convertToQuotedString(result.SSID);
        config.BSSID = result.BSSID;
        Connector.updateSecurity(config, pwd, security);
        int networkId;
        try {
            // Any exception is treated like the -1 failure value of addNetwork.
            networkId = wifiManager.addNetwork(config);
        } catch (Exception e) {
            e.printStackTrace();
            networkId = -1;
        }
        if (networkId == -1) {
            return false;
        }

        WifiConfiguration configuration = Connector.getWifiConfiguration(wifiManager, config, security);
        if (configuration != null) {
            return Connector.connectToConfiguredNetwork(wifiManager, configuration, true, security);
        }

        return false;
    }

    /**
     * Below M, connection goes by priority. The target gets the highest saved priority plus one,
     * is saved and enabled without disabling others, is looked up again, and is enabled
     * exclusively before reassociate or reconnect. Example: saved priorities 3 and 7 give the
     * target 8.
     */
    public static boolean connectToConfiguredNetwork(WifiManager wifiMgr, WifiConfiguration config,
            boolean reassociate, int security) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Connector.enableConfiguredNetwork(wifiMgr, config, reassociate);
        }
        //1，记录当前优先级
        int oldPriority = config.priority;
        //2，更新当前优先级
        int newPriority = getMaxPriority(wifiMgr) + 1;
        //更新后优先级已达上限，则尝试重置优先级，使其增加优先级
        if (newPriority > MAX_PRIORITY) {
            //3,重置优先级
            newPriority = Connector.reorderPriorities(wifiMgr);
            //4,重置后找到新的配置config
            config = getWifiConfiguration(wifiMgr, config, security);
            // Renumbering rewrote every saved network, so a fresh lookup replaces the old object.
            // Example: five networks become 0..4, and the target then receives 5, the returned
            // count.
            if (config == null) {
                return false;
            }
        }
        //5,更新优先级进入配置
        config.priority = newPriority;
        int networkId = wifiMgr.updateNetwork(config);
        if (networkId == -1) {
            return false;
        }
        // If enabling fails, only the local object's priority field is set back.
        if (!wifiMgr.enableNetwork(networkId, false)) {
            //7,更新优先级回退
            config.priority = oldPriority;
            return false;
        }

        // Fetched again so the final exclusive enable works on the record as stored after the
        // update.
        config = getWifiConfiguration(wifiMgr, config, security);
        if (config == null) {
            return false;
        }
        if (!wifiMgr.enableNetwork(config.networkId, true)) {
            return false;
        }
        return reassociate ? wifiMgr.reassociate() : wifiMgr.reconnect();
    }

    /**
     * A matching saved configuration is reused and pwd is ignored; only a new configuration uses
     * pwd.
     */
    public static boolean connectWifi(WifiManager wifiManager, ScanResult result, String pwd) {
        WifiConfiguration existed = getWifiConfiguration(wifiManager, result);
        int security = getSecurity(result);
        if (existed != null) {
            return connectToConfiguredNetwork(wifiManager, existed, true, security);
        } else {
            return connectNew(wifiManager, result, pwd);
        }
    }

    /**
     * Wraps s in double quotes unless it already starts and ends with one; for example, Home
     * becomes "Home". A single quote character gets wrapped again because lastPos must be above 0.
     * Null or empty returns "".
     */
    public static String convertToQuotedString(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        final int lastPos = s.length() - 1;
        if (lastPos > 0 && s.charAt(0) == '"' && s.charAt(lastPos) == '"') {
            return s;
        }
        return '\"' + s + '\"';
    }

    /**
     * Starts at 0, so an empty list yields 0 and the caller's next priority is 1.
     */
    private static int getMaxPriority(WifiManager wifiManager) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        int pri = 0;
        for (WifiConfiguration config : configurations) {
            if (config.priority > pri) {
                pri = config.priority;
            }
        }
        return pri;
    }

    /**
     * Disconnects from the current network whatever result names.
     */
    public static boolean disConnectWifi(WifiManager wifiManager, ScanResult result) {
        return wifiManager.disconnect();
    }

    public static boolean disableWifi(WifiManager wifiManager, ScanResult result) {
        WifiConfiguration config = getWifiConfiguration(wifiManager, result);
        if (config != null) {
            return wifiManager.disableNetwork(config.networkId);
        }
        return false;
    }

    /**
     * Sorts the saved networks by ascending priority and renumbers them 0..n-1, saving each one,
     * which keeps their relative order. It returns n, a priority above all of them.
     */
    private static int reorderPriorities(WifiManager wifiMgr) {
        List<WifiConfiguration> configurations = wifiMgr.getConfiguredNetworks();
        Connector.sortByPriority(configurations);
        int priority = configurations.size();
        for (int i = 0; i < priority; ++i) {
            WifiConfiguration config = configurations.get(i);
            config.priority = i;
            wifiMgr.updateNetwork(config);
        }
        return priority;
    }

    private static void sortByPriority(List<WifiConfiguration> configurations) {
        Collections.sort(configurations, new Comparator<WifiConfiguration>() {

            @Override
            public int compare(WifiConfiguration object1, WifiConfiguration object2) {
                return object1.priority - object2.priority;
            }
        });
    }

    /**
     * Checks the capabilities text in the order WEP, PSK, EAP, so WEP wins when several appear.
     * Example: [WPA2-PSK-CCMP][ESS] gives SECURITY_PSK.
     */
    public static int getSecurity(ScanResult result) {
        if (result.capabilities.toUpperCase().contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.toUpperCase().contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.toUpperCase().contains("EAP")) {
            return SECURITY_EAP;
        }

        return SECURITY_NONE;
    }

    /**
     * Clears every allowed set before filling it. SECURITY_EAP falls to the default case and gets
     * no bits set, and a null or empty password leaves the keys unset.
     */
    public static void updateSecurity(WifiConfiguration config, String password, int security) {
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        int pwLen = 0;
        if (password != null) {
            pwLen = password.length();
        }


        switch (security) {
            case SECURITY_NONE: {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            }
            case SECURITY_WEP: {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

                if (pwLen != 0) {
                    // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                    if ((pwLen == 10 || pwLen == 26 || pwLen == 58)
                            && password.matches("[0-9A-Fa-f]*")) {
                        // WEP keys of 10, 26 or 58 hex digits are raw and stay unquoted; any other
                        // text is quoted as a passphrase. Example: abcde becomes quoted.
                        config.wepKeys[0] = password;
                    } else {
                        config.wepKeys[0] = '"' + password + '"';
                    }
                }
                break;
            }
            case SECURITY_PSK: {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                if (pwLen != 0) {
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        // Exactly 64 hex digits form a raw key; any other password is quoted as a
                        // passphrase.
                        config.preSharedKey = password;
                    } else {
                        config.preSharedKey = '"' + password + '"';
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Infers the kind from a saved configuration: PSK first, then EAP or 802.1X, then WEP when key
     * 0 is present, otherwise none.
     */
    public static int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    /**
     * Returns the first saved configuration with the same quoted SSID, a BSSID that is unset,
     * "any" or equal, and the same security kind. It returns null for an empty SSID, a null BSSID,
     * an unreadable list or no match.
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, ScanResult hotsopt) {
        String ssid = Connector.convertToQuotedString(hotsopt.SSID);
        if (ssid.length() == 0) {
            return null;
        }

        String bssid = hotsopt.BSSID;
        if (bssid == null) {
            return null;
        }
        int security = getSecurity(hotsopt);
        List<WifiConfiguration> configs = null;
        try {
            configs = wifiManager.getConfiguredNetworks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (configs == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            if (config.SSID != null && ssid.equals(config.SSID)) {
                if (config.BSSID == null
                        || ANY_BSSID.equals(config.BSSID)
                        || bssid.equals(config.BSSID)) {
                    if (security == getSecurity(config)) {
                        return config;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same matching as the ScanResult overload, but keyed on an existing configuration and a given
     * security kind. Here a null BSSID matches any saved BSSID. It is used to fetch the stored
     * record after add or update.
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, WifiConfiguration configuration, int security) {
        String ssid = configuration.SSID;
        if (ssid.length() == 0) {
            return null;
        }
        String bssid = configuration.BSSID;
        try {
            List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : configured) {
                if (config.SSID != null && ssid.equals(config.SSID)) {
                    if (config.BSSID == null
                            || ANY_BSSID.equals(config.BSSID)
                            || bssid == null
                            || bssid.equals(config.BSSID)) {
                        if (security == getSecurity(config)) {
                            return config;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Compares SSIDs only, quoting the scan SSID to match the saved form; BSSID and security are
     * ignored.
     */
    public static boolean isSameWifi(WifiConfiguration configuration, ScanResult result) {
        if (configuration == null || result == null) {
            return false;
        }

        String ssid = Connector.convertToQuotedString(result.SSID);
        return ssid.equals(configuration.SSID);
    }


    /**
     * Strips one surrounding pair of quotes, for example "Home" becomes Home. A string without
     * both quotes, or of one character, is returned as is, and null gives "".
     */
    public static String removeQuotedString(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        final int lastPos = s.length() - 1;
        if (lastPos > 0 && s.charAt(0) == '"' && s.charAt(lastPos) == '"') {
            return s.substring(0, lastPos).substring(1);
        }
        return s;
    }

    public static boolean removeWifi(WifiManager wifiManager, ScanResult hotsopt) {
        WifiConfiguration config = getWifiConfiguration(wifiManager, hotsopt);
        if (config != null) {
            return wifiManager.removeNetwork(config.networkId);
        }
        return false;
    }

}
