/*
 * Guesses whether a Wi-Fi name belongs to a dash camera by testing the lowercased name for any
 * keyword in KEYS; a null name never matches.
 */
package com.quarero.app.common.dr.connect;

import java.util.HashSet;

public class DRWifiNameKit {
    public static boolean guessDVRWifi(String name) {
        if (name != null) {
            name = name.toLowerCase();
            for (String key : KEYS) {
                if (name.contains(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Entries must be lowercase, since only the name is lowercased before the contains test.
     */
    public static HashSet<String> KEYS = new HashSet<String>();

    static {
        KEYS.add("dvr");//英语
        KEYS.add("mini");
        KEYS.add("papago");
        KEYS.add("mxsx");
        KEYS.add("mtsx");
        KEYS.add("teye");
        KEYS.add("wjc");
        KEYS.add("cardv");
        KEYS.add("wykj");
        KEYS.add("lld");
        KEYS.add("decai");
    }
}
