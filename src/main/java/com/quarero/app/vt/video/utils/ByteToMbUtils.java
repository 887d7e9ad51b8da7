/*
 * Converts a byte count to megabyte text by dividing by 1024 twice, each step rounded half-up to
 * two decimals, so 1572864 gives 1.50M.
 */
package com.quarero.app.vt.video.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class ByteToMbUtils {
    public static String getMb(long bt){
        return String.format(Locale.getDefault(),"%s%s",
                new BigDecimal(bt).
                        divide(new BigDecimal(1024), 2, RoundingMode.HALF_UP)
                        .divide(new BigDecimal(1024), 2, RoundingMode.HALF_UP)
                        .toString(),  "M");
    }
}
