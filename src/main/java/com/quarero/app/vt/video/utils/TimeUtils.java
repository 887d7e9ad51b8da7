/*
 * Formats millisecond durations as clock text: formatHourTime gives hh:mm:ss and formatTime gives
 * mm:ss. Both drop leftover milliseconds and pad fields to two digits, and neither caps its
 * leading field.
 */
package com.quarero.app.vt.video.utils;

import java.util.Locale;

public class TimeUtils {

    private static String TAG = "TimeUtils";

    /**
     * Splits milliseconds into whole seconds, then into minutes and seconds, and splits off hours
     * only once minutes reach 60. For example, 3725000 ms gives l=3725, then m=62 and l=5, then
     * h=1 and m=2, producing "01:02:05". Hours get a leading zero but are not limited to two
     * digits, and a null argument fails when it is unboxed.
     */
    public static String formatHourTime(Long time) {
        String hour, minute, second;
        long l = time / 1000;
        int i = 60;
        long m, h = 0;
        m = l / i;
        l = l % i;
        if (m >= i) {
            h = m / i;
            m = m % i;
        }
        hour = String.valueOf(h);
        minute = String.valueOf(m);
        second = String.valueOf(l);
        if (hour.length() < 2) {
            hour = String.format(Locale.getDefault(), "%s%s", 0, hour);
        }
        if (minute.length() < 2) {
            minute = String.format(Locale.getDefault(), "%s%s", 0, minute);
        }

        // For non-negative input the seconds value is below 60, so only the one-digit case changes
        // it, by adding a leading zero.
        switch (second.length()) {
            case 1:
                second = String.format(Locale.getDefault(), "0%s", second);
                break;
            case 2:
                second = String.format(Locale.getDefault(), "%s", second);
                break;
            case 3:
                second = second.trim().substring(0, 2);
                break;
            case 4:
                second = second.trim().substring(0, 2);
                break;
        }
        return String.format(Locale.getDefault(),
                "%s:%s:%s", hour, minute, second);
    }

    /**
     * Minutes are whole 60000 ms units and are never folded into hours. For example, 125300 ms
     * gives minute 2 and a remainder of 5300, which is padded to 05300 below and cut to 05,
     * producing "02:05".
     */
    public static String formatTime(Long time) {
        String minute, second;

        minute = String.valueOf(time / 60000);
        second = String.valueOf(time % 60000);
        if (minute.length() < 2) {
            minute = String.format(Locale.getDefault(), "%s%s", 0, minute);
        }
        // pad the millisecond remainder to five digits; the first two are the seconds
        switch (second.length()) {
            case 1:
                second = String.format(Locale.getDefault(), "0000%s", second);
                break;
            case 2:
                second = String.format(Locale.getDefault(), "000%s", second);
                break;
            case 3:
                second = String.format(Locale.getDefault(), "00%s", second);
                break;
            case 4:
                second = String.format(Locale.getDefault(), "0%s", second);
                break;
        }
        // Keeping the first two of the five padded digits keeps whole seconds and drops the
        // milliseconds, so a zero remainder becomes 00000 and then 00.
        return String.format(Locale.getDefault(), "%s:%s", minute, second.trim().substring(0, 2));
    }

}
