/*
 * Static helpers that connect to, disable, disconnect from or forget Wi-Fi networks through
 * WifiManager's saved-configuration API. connect first looks for a saved configuration that
 * matches the scan result's quoted SSID, its BSSID and its security type; if one exists it is
 * re-enabled, otherwise a new configuration is built with security derived from the scan's
 * capabilities string, added, looked up again and enabled. Below API 23, enabling also raises the
 * network's priority above every other saved network, renumbering all priorities when the next
 * value would pass 99999. SSIDs are compared in their double-quoted saved form, and security kinds
 * use the Connector constants.
 */
package com.quarero.app.common.dr.connect;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiConnector {
    public static boolean connect(WifiManager wifiManager, ScanResult result, String password) {
        WifiConfiguration config = findConfiguration(wifiManager, result);
        // The type is passed on so enableAndReconnect can look the network up again after it
        // changes priorities.
        int type = getSecurityType(result);
        if (config != null) {
            return enableAndReconnect(wifiManager, config, true, type);
        }
        return addAndConnect(wifiManager, result, password);
    }

    public static boolean addAndConnect(WifiManager wifiManager, ScanResult result, String password) {
        boolean ok = false;
        int type = getSecurityType(result);
        WifiConfiguration config = new WifiConfiguration();
        // Saved configurations hold the SSID in double quotes, and the later lookup compares
        // against that form.
        config.SSID = quoteSsid(result.SSID);
        config.BSSID = result.BSSID;
        configureSecurity(config, password, type);

        int networkId = -1;
        try {
            // addNetwork returns -1 when the network is rejected; a thrown exception is logged and
            // leaves networkId at -1, so both count as failure.
            networkId = wifiManager.addNetwork(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (networkId != -1) {
            // The returned id is not used directly; the saved copy is fetched by SSID, BSSID and
            // type, and that instance is the one enabled.
            WifiConfiguration selectConfig = findMatchingConfig(wifiManager, config, type);
            if (selectConfig != null) {
                ok = enableAndReconnect(wifiManager, selectConfig, true, type);
            }
        }
        return ok;
    }

    public static boolean disableNetwork(WifiManager mWifiManager, ScanResult scanResult) {
        WifiConfiguration config = findConfiguration(mWifiManager, scanResult);
        if (config != null) {
            // Only a saved configuration matching the scan result can be disabled; otherwise the
            // result is false.
            return mWifiManager.disableNetwork(config.networkId);
        }
        return false;
    }

    public static boolean disconnect(WifiManager mWifiManager, ScanResult scanResult) {
        // The scan result is not consulted: this drops whatever network is currently connected.
        return mWifiManager.disconnect();
    }

    public static boolean forget(WifiManager mWifiManager, ScanResult scanResult) {
        WifiConfiguration config = findConfiguration(mWifiManager, scanResult);
        if (config != null) {
            return mWifiManager.removeNetwork(config.networkId);
        }
        return false;
    }

    /**
     * Order matters: WEP is tested before PSK and PSK before EAP. For example
     * "[WPA2-PSK-CCMP][ESS]" gives PSK, "[WPA2-EAP-CCMP][ESS]" gives EAP and "[ESS]" gives NONE. A
     * string containing both PSK and EAP gives PSK.
     */
    public static int getSecurityType(ScanResult result) {
        String security = result.capabilities;
        if (security.toUpperCase().contains("WEP")) {
            return Connector.SECURITY_WEP;
        } else if (security.toUpperCase().contains("PSK")) {
            return Connector.SECURITY_PSK;
        } else if (security.toUpperCase().contains("EAP")) {
            return Connector.SECURITY_EAP;
        }
        return Connector.SECURITY_NONE;
    }

    /**
     * Maps a saved configuration onto the same constants getSecurityType yields for scan results,
     * so the two can be compared. WPA_PSK wins over EAP, and WEP is inferred only when neither is
     * set and a first WEP key exists.
     */
    public static int getKeyManagementType(WifiConfiguration config) {
        int type = Connector.SECURITY_NONE;
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            type = Connector.SECURITY_PSK;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            type = Connector.SECURITY_EAP;
        } else {
            if (config.wepKeys[0] != null) {
                // WEP key set
                type = Connector.SECURITY_WEP;
            }
        }
        return type;
    }

    public static void configureSecurity(WifiConfiguration config, String password, int type) {
        // All five sets are cleared first so that bits from any earlier security setup do not
        // carry over into the new type.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        int passwordLength;
        // A null password is treated like an empty one, and no key is written.
        if (password == null) {
            passwordLength = 0;
        } else {
            passwordLength = password.length();
        }

        switch (type) {
            case Connector.SECURITY_NONE:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case Connector.SECURITY_WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                if (passwordLength != 0) {
                    // A key of length 10, 26 or 58 made only of hex digits is stored raw; anything
                    // else is wrapped in quotes as an ASCII key. For example "1A2B3C4D5E" stays as
                    // is, while "abcde" becomes "\"abcde\"".
                    if (((passwordLength == 10) || (passwordLength == 26) || (passwordLength == 58)) && password.matches("[0-9A-Fa-f]*")) {
                        config.wepKeys[0] = password;
                    } else {
                        // ASCII key, quoted
                        config.wepKeys[0] = '\"' + password + '\"';
                    }
                }
                break;
            case Connector.SECURITY_PSK:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                if (passwordLength != 0) {
                    // Exactly 64 hex digits are stored raw; any other password, such as the
                    // 9-character "password1", is stored as a quoted passphrase.
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        config.preSharedKey = password;
                    } else {
                        // ASCII passphrase, quoted
                        config.preSharedKey = '\"' + password + '\"';
                    }
                }
                break;

            // SECURITY_EAP and any other value leave every set cleared and store no key.
            default:
                break;
        }
    }

    /**
     * Small utility to quote SSIDs
     */
    public static String quoteSsid(String ssid) {
        // Null or empty input gives "".
        if (TextUtils.isEmpty(ssid))
            return "";

        int len = ssid.length() - 1;
        // A string of at least two characters that starts and ends with a quote is returned
        // unchanged, so quoting twice is harmless. For example MyCam becomes "MyCam" and "MyCam"
        // stays the same. A single quote character has len 0 and is wrapped.
        if (len > 0 && ssid.charAt(0) == '\"' && ssid.charAt(len) == '\"') {
            return ssid;
        } else {
            return '\"' + ssid + '\"';
        }

    }

    /**
     * Reverses quoteSsid: "MyCam" becomes MyCam, text without surrounding quotes is returned
     * unchanged, and null or empty input gives "".
     */
    public static String unquoteSsid(String ssid) {
        if (TextUtils.isEmpty(ssid))
            return "";

        int len = ssid.length() - 1;
        if (len > 0 && ssid.charAt(0) == '\"' && ssid.charAt(len) == '\"') {
            // The first substring drops the closing quote and the second drops the opening one.
            return ssid.substring(0, len).substring(1);
        }
        return ssid;
    }

    /**
     * Looks up a configured {@link WifiConfiguration}.
     * @return the first configured network that exactly matches SSID and key management (as returned by {@link #getKeyManagementType(WifiConfiguration config)}
     *         method). If BSSID is already specified in network configuration, it is also required to match.
     */
    public static WifiConfiguration findMatchingConfig(WifiManager wifiManager, WifiConfiguration searchedConfig, int type) {
        String searchedSsid = searchedConfig.SSID;
        // The caller is expected to have quoted the SSID already; an empty one returns null
        // without listing networks.
        if (searchedSsid.length() == 0) {
            return null;
        }
        String searchedBssid = searchedConfig.BSSID;

        try {
            // Any exception while listing or scanning the saved networks is logged, and null is
            // returned.
            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : configurations) {
                if (config.SSID == null) {
                    continue;
                }
                if (!searchedSsid.equals(config.SSID)) {
                    continue;
                }
                // A candidate is rejected only when both sides have a concrete BSSID and they
                // differ. A saved BSSID that is null or "any" matches every BSSID.
                if (config.BSSID != null && !"any".equals(config.BSSID) && searchedBssid != null && !searchedBssid.equals(config.BSSID)) {
                    continue;
                }
                // The first match in the manager's list order wins.
                if (type == getKeyManagementType(config)) {
                    return config;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the configured {@link WifiConfiguration} matching SSID, BSSID and security type of the given scan result.
     */
    public static WifiConfiguration findConfiguration(WifiManager wifiManager1, ScanResult mScanResult) {
        // The scan SSID is quoted to match the saved form; an empty SSID returns null at once.
        String ResultScannedSSID = quoteSsid(mScanResult.SSID);
        if (ResultScannedSSID.length() == 0) {
            return null;
        }
        String ResultScannedBSSID = mScanResult.BSSID;
        // A scan result without a BSSID never matches, so the later null check on it always
        // passes.
        if (ResultScannedBSSID == null) {
            return null;
        }

        // The security type read from the scan capabilities must equal the type derived from each
        // saved configuration.
        int resultScannedKeyManagementType = getSecurityType(mScanResult);
        List<WifiConfiguration> configurations = null;
        try {
            // If listing throws, configurations stays null and the method returns null.
            configurations = wifiManager1.getConfiguredNetworks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (configurations != null) {
            for (WifiConfiguration config : configurations) {
                if (config.SSID != null) {
                    if (!ResultScannedSSID.equals(config.SSID)) {
                        continue;
                    }
                    if (config.BSSID != null && !"any".equals(config.BSSID) && ResultScannedBSSID != null && !ResultScannedBSSID.equals(config.BSSID)) {
                        continue;
                    }
                    if (resultScannedKeyManagementType == getKeyManagementType(config)) {
                        return config;
                    }
                }
            }
        }
        return null;
    }

    private static void sortByPriority(final List<WifiConfiguration> configurations) {
        // Sorts in place by ascending priority, so the lowest priority comes first.
        Collections.sort(configurations, new Comparator<WifiConfiguration>() {
            @Override
            public int compare(WifiConfiguration object1, WifiConfiguration object2) {
                return object1.priority - object2.priority;
            }
        });
    }

    /**
     * Sets the priority of each configured {@link WifiConfiguration} to a unique value following the order in which the elements
     * are sorted by {@link WifiConfiguration#priority priority} field.
     * @return the number of configured networks
     */
    private static int reorderPriorities(WifiManager wifiManager) {
        // Example: priorities 5, 100000 and 3 are sorted to 3, 5, 100000 and rewritten as 0, 1, 2.
        // The method returns 3, which is one above the new maximum and free to use as the top
        // priority.
        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();

        sortByPriority(configurations);

        final int size = configurations.size();

        for (int i = 0; i < size; i++) {
            final WifiConfiguration config = configurations.get(i);
            config.priority = i;
            // Each renumbered configuration is written back, so the stored priorities change, not
            // just these list objects.
            wifiManager.updateNetwork(config);
        }

        return size;
    }

    /**
     * @param wifiManager is the Android WiFi manager
     * @return the highest priority in the access point list
     */
    private static int getMaxPriority(final WifiManager wifiManager) {
        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        // Starting at 0 means an empty list, or one with only negative priorities, yields 0.
        int maxPriority = 0;
        for (WifiConfiguration config : configurations) {
            maxPriority = config.priority > maxPriority ? config.priority : maxPriority;
        }
        return maxPriority;
    }

    /**
     * Sets up highest priority for specified configuration, enables it and reconnects to network.
     */
    public static boolean enableAndReconnect(WifiManager wifiManager, WifiConfiguration config, boolean disableOthers, int type) {
        boolean result = false;
        // On API 23 and up the priority is not touched; enableConfig only calls enableNetwork.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23+ only enable the network
            result = enableConfig(wifiManager, config, disableOthers);
        } else {
            // store current priority for later restoration in case pushing to top
            // doesn't work
            final int priority = config.priority;

            // For example, a current maximum of 99999 gives 100000, which triggers renumbering.
            // The new priority then equals the network count.
            int newPriority = getMaxPriority(wifiManager) + 1;
            if (newPriority > 99999) {
                // we have to recalculate all priorities to ensure we have space
                // to make our configuration top priority
                newPriority = reorderPriorities(wifiManager);

                // refresh configuration instance after changing priorities
                config = findMatchingConfig(wifiManager, config, type);
                if (config == null) {
                    // abort
                    return false;
                }
            }

            // set highest priority (visibility) to configuration
            config.priority = newPriority;

            // updateNetwork returns -1 when the change is rejected, and the method stops there.
            int networkId = wifiManager.updateNetwork(config);

            if (networkId == -1) {
                return false;
            }

            // The network is first enabled without disabling others. On failure only the priority
            // field on this object is set back before returning false.
            if (!wifiManager.enableNetwork(networkId, false)) {
                // restore priority and go out
                config.priority = priority;
                return false;
            }

            // refresh configuration instance after changing priorities
            config = findMatchingConfig(wifiManager, config, type);
            if (config == null) {
                return false;
            }
            // The second enableNetwork passes true, which disables the other saved networks.
            if (!wifiManager.enableNetwork(config.networkId, true)) {
                return false;
            }
            // The result comes from reassociate when disableOthers is set and from reconnect
            // otherwise.
            result = disableOthers ? wifiManager.reassociate() : wifiManager.reconnect();
        }
        return result;
    }

    /**
     * Check if wifi network with given SSID and BSSID is in the list of configured Wi-Fi networks and whether this app may modify it.
     */
    public static boolean connectSaved(WifiManager wifiManager, String SSID, String BSSID) {
        // The given SSID is compared with each saved SSID after unquoting, so callers pass it
        // without quotes. The first entry that matches on SSID and BSSID decides the result, even
        // when its permission check fails. With no match the result is false.
        boolean result = false;
        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : configurations) {
            if (config.SSID == null)
                continue;
            if (!SSID.equals(unquoteSsid(config.SSID)))
                continue;
            if (config.BSSID != null && !"any".equals(config.BSSID) && BSSID != null && !BSSID.equals(config.BSSID))
                continue;

            // if identifiers match, we have found our configuration
            result = checkPermission(wifiManager, config);
            break;
        }
        return result;
    }

    private static boolean checkUpdatePermission(WifiManager wifiManager, WifiConfiguration config) {
        boolean result;
        // Probes write access by writing the configuration back unchanged; -1 means the manager
        // refused the update.
        int networkId = wifiManager.updateNetwork(config);
        if (networkId == -1) {
            result = false;
            Log.d("Connector", "checkPermissionByUpdate: false");
        } else {
            result = true;
            Log.d("Connector", "checkPermissionByUpdate: true");
        }
        return result;
    }

    private static boolean checkPermission(WifiManager wifiManager, WifiConfiguration config) {
        boolean result;
        // A configuration whose string form contains this creator marker is accepted without
        // probing. Any other configuration falls back to the update probe.
        if (config.toString().contains("cname=com.quarero.carnet.m.main")) {
            result = true;
            Log.d("Connector", "checkPermissionNew: true");
        } else {
            Log.d("Connector", "checkPermissionNew: false");
            result = checkUpdatePermission(wifiManager, config);
        }
        return result;
    }

    private static boolean enableConfig(WifiManager wifiManager, WifiConfiguration config, boolean disableOthers) {
        // The disableOthers argument is not consulted; true is always passed to enableNetwork.
        return wifiManager.enableNetwork(config.networkId, true);
    }
}
