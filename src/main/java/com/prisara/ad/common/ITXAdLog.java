/*
 * Logging and toast helpers. d and e write to logcat under the ITX_UNION tag and stay silent when
 * the static debug flag is off. Toasts use the application context from BGSession instead.
 */
package com.prisara.ad.common;

import android.util.Log;
import android.widget.Toast;

import com.bg.sdk.common.BGSession;

public class ITXAdLog {

    private static final String TAG = "ITX_UNION";

    /**
     * Starts as true, so d and e print until setDebug(false) is called.
     */
    private static boolean debug = true;

    public static void d(String logText) {
        // A null message is dropped instead of being passed to Log.
        if (logText == null || !debug) {
            return;
        }
        Log.d(TAG, logText);
    }

    public static void e(String logText) {
        if (logText == null || !debug) {
            return;
        }
        Log.e(TAG, logText);
    }

    /**
     * 以LENGTH_LONG时长显示
     */
    public static void toast(String s) {
        toast(s, Toast.LENGTH_LONG);
    }

    public static void toast(final String s, final int duration) {
        // Without an application context the toast is skipped silently. The flag from setDebug has
        // no effect on toasts.
        if (BGSession.getApplicationContext() == null) {
            return;
        }

        if (s == null || s.length() == 0) {
            return;
        }

        // Any exception from creating or showing the toast is printed and not rethrown to the
        // caller.
        try {
            Toast.makeText(BGSession.getApplicationContext(), s, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        ITXAdLog.debug = debug;
    }


}
