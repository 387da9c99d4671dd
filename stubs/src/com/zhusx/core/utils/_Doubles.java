// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class _Doubles {
    /** Parses the text; null, blank or non-numeric text gives 0. */
    public static double toDouble(String text) {
        if (text == null) return 0;
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Rounds half up to {@code scale} decimals. With {@code keepZero} the decimals are always shown
     * ("12.50"), otherwise trailing zeros are dropped ("12.5", "12").
     */
    public static String format(double value, int scale, boolean keepZero) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
        BigDecimal d = new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP);
        if (keepZero) return d.toPlainString();
        d = d.stripTrailingZeros();
        return d.signum() == 0 ? "0" : d.toPlainString();
    }

    public static String toFormat2Decimals(double value) {
        return format(value, 2, true);
    }
}
