/*
 * Formats a byte count as megabytes with two decimal places and an "M" suffix.
 */
package com.quarero.app.vt.video.util;

import java.math.BigDecimal;
import java.util.Locale;

public class SizeFormatter {
    public static String formatSize(long size){
        BigDecimal source = new BigDecimal(size);
        BigDecimal factor = new BigDecimal(1024);
        // Rounds half up to two decimals after each division by 1024, e.g. 5242880 becomes 5120.00
        // and then 5.00, giving "5.00M".
        BigDecimal result = source.divide(factor, 2, BigDecimal.ROUND_HALF_UP).divide(factor, 2, BigDecimal.ROUND_HALF_UP);
        return String.format(Locale.getDefault(),"%s%s", result.toString(), "M");
    }
}
