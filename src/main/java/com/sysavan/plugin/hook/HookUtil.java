/*
 * Installs ProxyInstrumentationImp by reflection in place of the Instrumentation held by the
 * process's ActivityThread. When the given context is an Activity, it also replaces that
 * Activity's own Instrumentation, so its lifecycle calls pass through the proxy to the callback.
 * Each proxy wraps the instance it replaces.
 */
package com.sysavan.plugin.hook;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;

import com.sysavan.common.util.BLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class HookUtil {

    public static void init(Context base, InstrumentationCallback callback) {
        BLog.d("HookUtil::init start.");
        // Replacing the ActivityThread's field does not change the field of the Activity passed
        // in, so the second step patches that instance separately.
        resetActivityThreadInstrumentation(base, callback);
        resetActivityInstrumentation(base, callback);
        BLog.d("HookUtil::init end.");
    }

    private static void resetActivityThreadInstrumentation(Context context, InstrumentationCallback callback) {

        try {

            Class<?> cActivityThread = Class.forName("android.app.ActivityThread");
            Method mCurrentActivityThread = cActivityThread.getDeclaredMethod("currentActivityThread");
            mCurrentActivityThread.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver.
            Object oCurrentActivityThread = mCurrentActivityThread.invoke(null);
            Field fInstrumentation = cActivityThread.getDeclaredField("mInstrumentation");
            fInstrumentation.setAccessible(true);
            fInstrumentation.set(oCurrentActivityThread, new ProxyInstrumentationImp(context,
                    (Instrumentation) fInstrumentation.get(oCurrentActivityThread), callback));
        } catch (Exception e) {
            BLog.d("HookUtil::init failed ex = " + e.getMessage());
            e.printStackTrace();
        }

    }

    private static void resetActivityInstrumentation(Context context, InstrumentationCallback callback) {
        try {
            // For a context that is not an Activity, this step does nothing.
            if (context instanceof Activity) {
                Class<?> cActivity = Class.forName("android.app.Activity");
                Field fInstrumentation = cActivity.getDeclaredField("mInstrumentation");
                fInstrumentation.setAccessible(true);
                fInstrumentation.set(context, new ProxyInstrumentationImp(context,
                        (Instrumentation) fInstrumentation.get(context), callback));
            }
        } catch (Exception e) {
            BLog.d("HookUtil::init failed ex = " + e.getMessage());
            e.printStackTrace();
        }

    }
}
