/*
 * Gives the current Unix time in whole seconds, rounded to the nearest second from the millisecond
 * clock.
 */
package com.bg.sdk.common.helper;

import java.math.BigDecimal;

public class BGTimeHelper {

    public static long getTimestampForSecond() {
        long timeMillis = System.currentTimeMillis();
        // For example, 1712345678500 ms becomes 1712345678.5, which Math.round turns into
        // 1712345679.
        double d = 1.0*timeMillis/1000;
        d = Math.round(d);
        d = Math.rint(d);
        // At this size the double prints in exponent form, such as 1.712345679E9. toPlainString
        // expands it back to plain digits that Long.valueOf can parse.
        String s = new BigDecimal(""+d).toPlainString();
        return Long.valueOf(s);
    }
}
