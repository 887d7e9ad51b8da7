/*
 * Formats a millisecond duration as an "HH:MM:SS" string, dropping any fraction of a second.
 */
package com.quarero.app.vt.video.util;

import java.util.Locale;

public class TimeFormatter {
    private static String tag = "TimeUtils";

    /**
     * The argument is a boxed Long, so a primitive long is autoboxed, and a null would throw when
     * it is unboxed.
     */
    public static String formatDuration(Long milliseconds){
        long hou = 0;
        long min = 0;
        long sec = 0;
        sec = milliseconds / 1000;
        min = sec / 60;
        sec = sec % 60;
        // Hours are split off only when the minutes reach 60, e.g. 3725000 ms becomes 3725 s, then
        // 62 min 5 s, then 1 h 2 min, giving "01:02:05".
        if (min >= 60){
            hou = min / 60;
            min = min % 60;
        }

        String H = String.valueOf(hou);
        String M = String.valueOf(min);
        String S = String.valueOf(sec);
        // Hours of one digit get a leading zero, and larger hour values keep all of their digits.
        if (H.length() < 2){
            H = String.format(Locale.getDefault(),"%s%s", 0, H);
        }
        if (M.length() < 2){
            M = String.format(Locale.getDefault(),"%s%s", 0, M);
        }

        // For non-negative input, sec is 0 to 59 after the modulo, so a single digit is padded,
        // e.g. 5 becomes "05".
        switch (S.length()) {
            case 1: {
                S = String.format(Locale.getDefault(),"0%s", S);
                break;
            }
            case 2: {
                S = String.format(Locale.getDefault(),"%s", S);
                break;
            }
            case 3: {
                S = S.trim().substring(0, 2);
                break;
            }
            case 4: {
                S = S.trim().substring(0, 2);
                break;
            }
        }

        return String.format(Locale.getDefault(),"%s:%s:%s", H, M, S);
    }

}
