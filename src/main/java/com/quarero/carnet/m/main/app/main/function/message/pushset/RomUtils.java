/*
 * Identifies the device's ROM family by reading system properties through the getprop shell
 * command, then answers each isX check by comparing against a single name. The first isRom call
 * probes the properties in a fixed order and stores the result in the static romName. After that,
 * each isX check is only a string comparison.
 */
package com.quarero.carnet.m.main.app.main.function.message.pushset;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * <ul>
 * <li>Rom信息获取类 </li>
 * <ul>
 */
public class RomUtils {

    private static String propValue;
    private static String romName;

    /**
     * 是否为Emui
     *
     * @return true Emui false not
     */
    public static boolean isEmui() {
        return isRom("EMUI");
    }

    /**
     * 是否为Miui
     *
     * @return true Miui false not
     */
    public static boolean isMiui() {
        return isRom("MIUI");
    }

    /**
     * 是否为vivo
     *
     * @return true vivo false not
     */
    public static boolean isVivo() {
        return isRom("VIVO");
    }

    /**
     * 是否为Oppo
     *
     * @return true Oppo false not
     */
    public static boolean isOppo() {
        return isRom("OPPO");
    }

    /**
     * 是否为samsung
     *
     * @return true samsung false not
     */
    public static boolean isSamsung() {
        return isRom("samsung");
    }

    /**
     * 判断是否是指定的rom
     *
     * @param rom rom信息
     * @return ture or false
     */
    public static boolean isRom(String rom) {
        if (romName != null) {
            return romName.equals(rom);
        }

        // The first non-empty property wins, so a device that sets several of these properties is
        // named by the earliest match.
        if (!TextUtils.isEmpty(propValue = getSystemProperty("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(propValue = getSystemProperty("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(propValue = getSystemProperty("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(propValue = getSystemProperty("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else if (!TextUtils.isEmpty(propValue = getSystemProperty("ro.smartisan.version"))) {
            romName = "SMARTISAN";
        } else if (!TextUtils.isEmpty(propValue = getSystemProperty("ro.product.brand")) && propValue.equals("samsung")) {
            romName = "samsung";
        } else {
            propValue = Build.DISPLAY;
            if (propValue.toUpperCase().contains("FLYME")) {
                romName = "FLYME";
            } else {
                propValue = "unknown";
                // Example: a manufacturer of vivo becomes VIVO here, so isVivo is still true. A
                // manufacturer of samsung becomes SAMSUNG, which isSamsung does not match.
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(rom);
    }

    /**
     * Returns the first line printed by getprop, or null if the command cannot be run or prints no
     * line. isRom treats null and empty alike through TextUtils.isEmpty.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("RomUtil", "Unable to read prop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

}
