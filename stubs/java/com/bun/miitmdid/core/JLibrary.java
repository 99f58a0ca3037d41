package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the device's OAID library (MSA), which no registry serves: its entry call, made once
 * before MdidSdkHelper.InitSdk; it keeps the application context.
 */
public class JLibrary {
    static Context context;

    public static void InitEntry(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
