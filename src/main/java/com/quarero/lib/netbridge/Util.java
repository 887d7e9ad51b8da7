/*
 * Static helpers that read device state for the readiness check and supply the Application context
 * the package uses. getContext lazily fetches and caches the Application and throws when none can
 * be found, so any helper that reaches it can throw too. getDnsServers always returns exactly two
 * entries, filling gaps with fixed fallbacks.
 */
package com.quarero.lib.netbridge;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class Util {
    private static final String TAG = "Util";
    private static final String ZERO_MAC_ADDRESS = "00:00:00:00:00:00";
    @SuppressLint("StaticFieldLeak")
    private static Application application;

    // Looks up the current Application through the hidden ActivityThread API.
    @SuppressLint("PrivateApi")
    private static Application fetchApplication() {
        Application app = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentApplication");
            Object argus = null;
            // currentApplication is static, so invoke gets a null receiver; any failure is printed
            // and leaves the result null.
            app = (Application) method.invoke(argus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }

    /**
     * Implemented in native code; called here with system property names to read DNS servers.
     */
    private static native String jni_getprop(String name);

    public static List<String> getDnsServers() {
        String dnsServer1;
        String dnsServer2;

        // Above N_MR1 the active network's link properties are used. Without an active network,
        // and on older releases, the two system properties are read instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            Network activeNetwork = null;
            if (cm != null) {
                activeNetwork = cm.getActiveNetwork();
            }

            if (activeNetwork != null) {
                LinkProperties linkProperties = cm.getLinkProperties(activeNetwork);
                // Missing link properties or a missing DNS list leave both servers null, so both
                // fallbacks apply.
                if (linkProperties != null) {
                    List<InetAddress> dnsServers = linkProperties.getDnsServers();

                    if (dnsServers != null) {
                        String dns1 = null;
                        String dns2 = null;
                        if (dnsServers.size() > 0)
                            dns1 = dnsServers.get(0).getHostAddress();
                        if (dnsServers.size() > 1)
                            dns2 = dnsServers.get(1).getHostAddress();

                        dnsServer1 = dns1;
                        dnsServer2 = dns2;

                        for (InetAddress ia : dnsServers) {
                            Log.d(TAG, "DNS from LP: " + ia.getHostAddress());
                        }
                    } else {
                        dnsServer1 = null;
                        dnsServer2 = null;
                    }
                } else {
                    dnsServer1 = null;
                    dnsServer2 = null;
                }
            } else {
                dnsServer1 = jni_getprop("net.dns1");
                dnsServer2 = jni_getprop("net.dns2");
            }
        } else {
            dnsServer1 = jni_getprop("net.dns1");
            dnsServer2 = jni_getprop("net.dns2");
        }

        List<String> dnsList = new ArrayList<>();

        // Empty or null entries are replaced independently; a network reporting a single server
        // yields that server followed by the second fallback.
        dnsList.add(TextUtils.isEmpty(dnsServer1) ? "8.8.8.8" : dnsServer1);
        dnsList.add(TextUtils.isEmpty(dnsServer2) ? "8.8.4.4" : dnsServer2);

        return dnsList;
    }

    public static boolean isMobileDataOff() {
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception here, including a null TelephonyManager or a missing method, is logged
            // and the data is treated as off, so the check reports 3002.
            Method method = tm.getClass().getDeclaredMethod("getDataEnabled");
            if (method != null) {
                boolean mobileDataEnabled = (Boolean) method.invoke(tm);
                return !mobileDataEnabled;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting mobile data state", e);
        }
        return true;
    }

    public static boolean canWriteSettings() {
        // Before Marshmallow write access is assumed; from Marshmallow on it depends on the user's
        // grant.
        return !isMarshmallowOrLater() || Settings.System.canWrite(getContext());
    }

    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isSimUnavailable() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        boolean unavailable = true;
        if (tm != null) {
            boolean simNotReady = tm.getSimState() != TelephonyManager.SIM_STATE_READY;
            boolean networkEmpty = TextUtils.isEmpty(tm.getNetworkOperator());
            // No TelephonyManager, a SIM not in READY state, or an empty network operator each
            // count as unavailable.
            unavailable = simNotReady || networkEmpty;
        }
        return unavailable;
    }

    private static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNotSupported() {
        // Constant false, so buildInfo never reaches code 3003.
        return false;
    }

    public static Application getContext() {
        // Cached after the first successful lookup; a failed lookup is retried on the next call.
        if (Util.application == null) {
            Util.application = fetchApplication();
        }

        if (Util.application == null) {
            throw new RuntimeException("Boom shakalaka! Can't Get Application!");
        }
        return Util.application;
    }

}
