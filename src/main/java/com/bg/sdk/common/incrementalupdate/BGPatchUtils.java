/*
 * Wraps the native patch library together with the package lookups the merge needs. The static
 * block loads the library when the class initialises and only logs if it is missing, so a later
 * patch call can still throw UnsatisfiedLinkError. checkPackInfo and isInstalled test whether a
 * package is present. getSourceApkPath returns the installed APK path that patch takes as its old
 * input.
 */
package com.bg.sdk.common.incrementalupdate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;

public class BGPatchUtils {

    static {
        try {
            System.loadLibrary("BGApkPatch");
        } catch (UnsatisfiedLinkError e) {
            BGLog.e("缺少增量更新库文件");
            e.printStackTrace();
        } catch (Exception e) {
            BGLog.e("未知异常");
            e.printStackTrace();
        }
    }

    /**
     * @Description: check the pack info
     */
    public static boolean checkPackInfo(String pack) {
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = BGSession.getApplicationContext().getPackageManager().getPackageInfo(pack, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 忽略该异常，通过是否为NULL来进行判断
        }
        return pkgInfo != null;
    }

    /**
     * @Description: 检查是否已安装
     */
    public static boolean isInstalled(String packagename) {
        PackageManager pm = BGSession.getApplicationContext().getPackageManager();
        boolean installed = false;
        // Any exception, not only NameNotFoundException, is treated as not installed.
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            BGLog.e("判断合并后app是否已安装错误：" + e.getMessage());
            e.printStackTrace();
            installed = false;
        }

        return installed;
    }

    /**
     * @Description: 获取宿主apk源apk文件路径
     */
    public static String getSourceApkPath(Context context, String pkg) {
        // A null or empty package name returns null without a lookup, just as an unknown package
        // does below.
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            PackageManager pckMan = context.getPackageManager();
            ApplicationInfo appInfo = pckMan.getApplicationInfo(pkg, 0);
            // sourceDir is the installed app's base APK path, which the merge uses as the old
            // file.
            return appInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param oldApkPath 已安装apk的路径
     * @param newApkPath 合成后的新apk输出路径
     * @param patchPath  补丁路径
     * @brief 合并
     */
    public static native int patch(String oldApkPath, String newApkPath, String patchPath);
}
