/*
 * Static entry points for the ad side: appInit stores the Application and loads channel
 * parameters, and mainInit stores the activity and hands off to BGAdInitManager. When the activity
 * still has permissions to ask for, init waits until onRequestPermissionsResult is routed here and
 * the manager's list is cleared. The other lifecycle hooks do nothing.
 */
package com.bg.adsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bg.adsdk.init.BGAdInitManager;
import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.init.BGInitListener;
import com.prisara.union.listener.ITXInitListener;

public class BGAdSDK {

    public static void appInit(Application application) {
        BGSession.setApplicationContext(application);
        BGCHParams.init();
    }

    public static void mainInit(Activity mainGameActivity, final ITXInitListener initListener) {
        BGSession.setMainActivity(mainGameActivity);
        BGAdInitManager.getInstance().AdSDKInit(new BGInitListener() {
            @Override
            public void initFinish(Object o) {
                // The manager's result is dropped, so callers learn only that init finished.
                initListener.onInitFinish(null);
            }
        });
    }

    public static void onResume() {

    }

    public static void onPause() {

    }

    public static void onDestroy() {

    }

    public static void onActivityResult(Activity activity, int code, int result, Intent data) {

    }

    public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        BGAdInitManager.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }
}
