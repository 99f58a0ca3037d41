/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.sysavan.common.util;

import android.util.Log;

public class BLog {
    private final static String TAG = "sysavan";

    /**
     * 调试信息
     */
    public static void d(String string) {
        Log.d(TAG, string);
    }
}
