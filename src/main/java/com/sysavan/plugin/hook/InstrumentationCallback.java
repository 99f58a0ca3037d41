/*
 * Receiver for six Activity lifecycle events, each handed the Activity whose state changed.
 */
package com.sysavan.plugin.hook;

import android.app.Activity;

/**
 * ProxyInstrumentationImp转发的Activity生命周期回调
 */
public interface InstrumentationCallback {
    void onActivityCreate(Activity activity);

    void onActivityStart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);
}
