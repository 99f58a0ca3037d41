/*
 * Static logging helpers write under the fixed tag ITX_UNION and are switched on or off for the
 * whole process by the debug flag; toasts are shown through BGSession's application context.
 */
package com.prisara.union.common;

import android.util.Log;
import android.widget.Toast;

import com.bg.sdk.common.BGSession;

public class ITXLog {
    private static final String TAG = "ITX_UNION";
    private static boolean debug = true;

    public static void d(String msg) {
        // Null messages are dropped, and nothing is logged after setDebug(false); the flag starts
        // as true.
        if (msg == null || !debug) {
            return;
        }

        Log.d(TAG, msg);
    }
    public static void e(String msg) {
        if (msg == null || !debug) {
            return;
        }

        Log.e(TAG, msg);
    }


    /**
     * 吐司（默认显示时间长）
     *
     * @param s  提示文字
     */
    public static void toast(String s) {
        toast(s, Toast.LENGTH_LONG);
    }

    /**
     * 吐司
     *
     * @param s  提示文字
     * @param duration Toast类的显示时间
     */
    public static void toast(String s, int duration) {
        // Toasts ignore the debug flag. They are skipped when there is no context yet or the text
        // is empty, and errors from showing them are printed, not thrown.
        if (BGSession.getApplicationContext() == null) {
            return;
        }
        if (s == null || s.length() == 0) {
            return;
        }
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
        ITXLog.debug = debug;
    }
}
