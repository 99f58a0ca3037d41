/*
 * Sends logcat output through one tag only while a static debug flag is on, and shows toasts
 * through the session's application context.
 */
package com.bg.sdk.common;

import android.util.Log;
import android.widget.Toast;

/**
 * 日志输出类，内含检测是否发布模式的接口
 */
public class BGLog {

    private static final String TAG = "BI_GUO_SDK";

    //默认是调试模式
    private static boolean debug = true;

    /**
     * Drops null messages, and all messages while debug is off; e works the same way.
     */
    public static void d(String log) {
        if (log == null || (!debug)) {
            return;
        }
        Log.d(TAG, log);
    }

    public static void e(String log) {
        if (log == null || (!debug)) {
            return;
        }
        Log.e(TAG, log);
    }

    public static void toast(String message) {
        toast(message, Toast.LENGTH_LONG);
    }

    /**
     * Not controlled by debug. It is skipped without an application context or with an empty
     * message. Toast errors, such as a call from a thread without a Looper, are printed and
     * swallowed.
     */
    public static void toast(String message, int time) {
        if (BGSession.getApplicationContext() == null) {
            return;
        }
        if (message == null || message.length() == 0) {
            return;
        }
        try {
            Toast.makeText(BGSession.getApplicationContext(), message, time).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDebug() {
        return debug;
    }


    /**
     * Affects every later d and e call in the process.
     */
    public static void setDebug(boolean debug) {
        BGLog.debug = debug;
    }
}
