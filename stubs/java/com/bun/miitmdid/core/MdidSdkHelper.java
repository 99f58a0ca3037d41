package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

/**
 * Stand-in for the device's OAID library (MSA), which no registry serves. The ids come from the device:
 * the OAID is its ANDROID_ID, or an id made once and kept on the device when it gives none; the AAID
 * (per app) and VAID (per developer) are derived from it and the package name.
 */
public class MdidSdkHelper {
    /** InitSdk's answer when the ids were handed to the listener before it returned. */
    private static final int INIT_INFO_RESULT_OK = 1008610;
    /** InitSdk's answer when the ids come later through the listener, or, on some devices, never. */
    private static final int INIT_INFO_RESULT_DELAY = 1008614;
    /** A device whose library gives no answer. */
    public static boolean silent;

    public static int InitSdk(Context cxt, boolean isGetAll, IIdentifierListener listener) {
        if (silent) {
            return INIT_INFO_RESULT_DELAY;
        }
        Context context = cxt != null ? cxt : JLibrary.context;
        final String oaid = deviceId(context);
        final String pkg = context.getPackageName();
        final String vendor = pkg.indexOf('.', pkg.indexOf('.') + 1) > 0 ? pkg.substring(0, pkg.indexOf('.', pkg.indexOf('.') + 1)) : pkg;
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getAAID() {
                return UUID.nameUUIDFromBytes((oaid + pkg).getBytes()).toString();
            }

            @Override
            public String getVAID() {
                return UUID.nameUUIDFromBytes((oaid + vendor).getBytes()).toString();
            }
        });
        return INIT_INFO_RESULT_OK;
    }

    private static synchronized String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("mdid", Context.MODE_PRIVATE);
        id = sp.getString("oaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("oaid", id).apply();
        }
        return id;
    }
}
