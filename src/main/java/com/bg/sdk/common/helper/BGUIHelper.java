/*
 * Looks up resource ids by type and name in the app's package through the session context, so
 * layouts, drawables, animations, styles and view ids can be found by name. Each public method
 * fixes the resource type and delegates to resID.
 */
package com.bg.sdk.common.helper;

import android.content.Context;

import com.bg.sdk.common.BGSession;

public class BGUIHelper {
    private static int resID(String resType,String resName){
        Context context = BGSession.getApplicationContext();
        // Without a session context, a stack trace is printed and 0 is returned. That is the same
        // value getIdentifier gives for an unknown name.
        if(context == null){
            new Exception("请初始化SDK").printStackTrace();
            return 0;
        }
        return context.getResources().getIdentifier(resName,resType,context.getPackageName());
    }

    public static int layoutID(String resName){
        return resID("layout",resName);
    }

    public static int drawableID(String resName){
        return resID("drawable",resName);
    }

    public static int animID(String resName){
        return resID("anim",resName);
    }

    public static int styleID(String resName){
        return resID("style",resName);
    }

    public static int ID(String resName){
        return resID("id",resName);
    }
}
