/*
 * Identifies the phone's maker by comparing Build.MANUFACTURER without regard to case, and reads
 * two maker-specific Wi-Fi switching settings from Settings.System.
 */
package com.quarero.carnet.util.device;

import android.os.Build;
import android.provider.Settings;

import com.quarero.carnet.m.main.kit.ContextForever;

/**
 * The phone's maker's system (MIUI, EMUI) and its smart-WLAN switches, which leave a Wi-Fi without
 * internet such as a dash cam's.
 */
public class MDevice {

    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isEMUI() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 1 when MIUI's WLAN assistant is on, 0 when off, -1 when unknown.
     */
    public static int miuiWlanAssistantStatus() {
        // getInt returns the given default when the key is missing, so -1 also covers systems
        // without this setting.
        return Settings.System.getInt(ContextForever.get().getContentResolver(), "wifi_assistant", -1);
    }

    /**
     * 1 when EMUI's WLAN+ is on, 0 when off, -1 when unknown.
     */
    public static int emuiWlanPlusStatus() {
        return Settings.System.getInt(ContextForever.get().getContentResolver(), "smart_network_switching", -1);
    }
}
