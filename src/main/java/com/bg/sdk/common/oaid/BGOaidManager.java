/*
 * Picks an OAID helper from a version string, initialises it once, and later asks it for device
 * identifiers with a two-second fallback. init reads the version from the channel params or the
 * session, loads the helper class named after the third dot-separated segment of that version, and
 * keeps the helper in the static oaidHelper. initMdidSDK uses that field and the shared
 * BGAbsOaidHelper.isCallBack flag. It clears the flag and starts the request; a delayed task then
 * reports failure if nothing has set the flag by the time it runs.
 */
package com.bg.sdk.common.oaid;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.oaid.versin.BGAbsOaidHelper;

public class BGOaidManager {
    static BGAbsOaidHelper oaidHelper;

    /**
     * 按版本号选择Helper，初始化OAID
     */
    public static void init(Application application) {
        try {
            String paramOaidVersion = BGCHParams.getParams("TX_OAID_VERSION");
            // A non-empty channel param overrides the stored session version before the version is
            // read back.
            if (paramOaidVersion != null && paramOaidVersion.length() > 0) {
                BGSession.setOaidVersion(paramOaidVersion);
            }
            String currentVersion = BGSession.getOaidVersion();
            BGLog.e("当前oaid版本：" + currentVersion);
            if (currentVersion == null || currentVersion.length() == 0) {
                Class<?> helperClass = Class.forName("com.bg.sdk.common.oaid.versin.BGOaid13Helper");
                oaidHelper = (BGAbsOaidHelper) helperClass.newInstance();
            } else {
                // For "1.0.22" the third segment is "22", so BGOaid22Helper is loaded; a version
                // with fewer than three segments, or with no matching class, throws into the catch
                // and leaves oaidHelper unchanged.
                String[] oaidVersions = currentVersion.split("\\.");
                String helperVersion = oaidVersions[2];
                Class<?> helperClass = Class.forName("com.bg.sdk.common.oaid.versin.BGOaid" + helperVersion + "Helper");
                oaidHelper = (BGAbsOaidHelper) helperClass.newInstance();
            }
            oaidHelper.init(application);
            BGLog.e("初始化oaid成功");
        } catch (Exception e) {
            BGLog.e("初始化oaid异常:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 获取OAID
     *
     * @param cxt 获取设备信息上下文
     */
    public static void initMdidSDK(final Context cxt, final BGSDKListener listener) {
        // Below Android N the listener gets a null result at once and no timer is posted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            listener.onFinish(null, "0");
            return;
        }
        BGAbsOaidHelper.isCallBack = false;
        try {
            if (BGOaidManager.oaidHelper != null) {
                oaidHelper.getDeviceId(cxt, listener);
            } else {
                BGAbsOaidHelper.isCallBack = true;
                listener.onFinish(null, "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
            BGLog.e("（此信息不影响SDK正常运行）OAID获取异常：" + e);
            oaidHelper.isCallBack = true;
            listener.onFinish(null, "0");
        }

        //2秒后仍未回调，则按失败回调
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // isCallBack is static, so reading it through oaidHelper does not dereference the
                // instance, even when oaidHelper is null.
                if (!oaidHelper.isCallBack) {
                    listener.onFinish(null, "0");
                }
            }
        }, 2000);
    }
}
