/*
 * Decides whether a Wi-Fi SSID looks like a dashcam network by lowercasing it and checking whether
 * it contains any entry of the public, mutable KEYWORDS set; a null SSID never matches.
 */
package com.quarero.app.common.dr.connect;

import java.util.HashSet;

public class DashcamNameMatcher {
    public static HashSet<String> KEYWORDS = new HashSet<String>();

    static {
        KEYWORDS.add("dvr");
        KEYWORDS.add("mini");
        KEYWORDS.add("papago");
        KEYWORDS.add("mxsx");
        KEYWORDS.add("mtsx");
        KEYWORDS.add("teye");
        KEYWORDS.add("wjc");
        KEYWORDS.add("cardv");
        KEYWORDS.add("wykj");
        KEYWORDS.add("lld");
        KEYWORDS.add("decai");
    }

    public static boolean matchesDashcamKeyword(String ssid) {
        if (ssid != null) {
            // Only the SSID is lowercased, so any keyword added to KEYWORDS must itself be
            // lowercase to ever match.
            ssid = ssid.toLowerCase();
            for (String w : KEYWORDS) {
                if (ssid.contains(w)) {
                    return true;
                }
            }
        }
        return false;
    }

}
