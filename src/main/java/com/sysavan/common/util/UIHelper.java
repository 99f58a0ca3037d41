/*
 * Looks up resource ids by type and name in the package of the context given to init. init must be
 * called before any lookup.
 */
package com.sysavan.common.util;

import android.content.Context;

public class UIHelper {
    private static Context mContext;
    public static void init(Context context){
        mContext=context;
    }
    /**
     * Without init this prints a stack trace and returns 0. getIdentifier also returns 0 for an
     * unknown name, so callers cannot tell the two apart.
     */
    private static int resID(String resType, String resName) {
        if(mContext==null){
            new Exception("请初始化UIHelper").printStackTrace();
            return 0;
        }
        return mContext.getResources().getIdentifier(resName, resType,
                    mContext.getPackageName());
    }

    public static int layoutID(String resName) {
        return resID("layout", resName);
    }

    public static int drawableID(String resName) {
        return resID("drawable", resName);
    }

    public static int animID(String resName) {
        return resID("anim", resName);
    }

    public static int styleID(String resName) {
        return resID("style", resName);
    }
    public static int ID(String resName) {
        return resID("id", resName);
    }
}
