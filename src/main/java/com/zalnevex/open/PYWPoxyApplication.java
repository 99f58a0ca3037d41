/*
 * Forwards the application's base-context attach, creation and configuration changes to
 * AppBootstrap, each after the matching superclass call. Once created, it registers an AppLog
 * observer whose callback stores the OAID in a static field, and getOAID reads that field.
 */
package com.zalnevex.open;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IOaidObserver;
import com.zalnevex.core.AppBootstrap;

public class PYWPoxyApplication  extends  Application{
    private static String OAID;//由AppLog的OAID回调赋值
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppBootstrap.attach(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppBootstrap.init(this);
        AppLog.setOaidObserver(new IOaidObserver() {
            @Override
            public void onOaidLoaded(Oaid oaid) {
                OAID=oaid.id;
            }
        });
    }
    @Override
    public void onTerminate() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppBootstrap.configurationChanged(this, newConfig);
    }

    /**
     * Returns null until the AppLog observer has fired, so callers must allow for a missing value.
     */
    public static  String getOAID()
    {
       return  OAID;
    }
}
