/*
 * Holds the SDK's run-time state in static fields behind plain getters and setters, so every
 * caller in the process shares one copy and sees what the last setter wrote. Apart from the
 * main-thread handler, which is built lazily, no method computes anything. Each value stays null,
 * or at its initial default, until init code sets it, so readers must allow for null before then.
 */
package com.bg.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bg.sdk.init.BGInitModel;
import com.bg.sdk.login.BGLoginInfo;
import com.bg.sdk.report.BGReportConfig;

import org.json.JSONObject;

import java.util.Map;

/**
 * SDK运行期的全局状态，全部为静态成员
 */
public class BGSession {

    private static Context applicationContext;
    private static Activity mainActivity;
    private static Handler mainHandler;

    private static BGInitModel initModel;
    private static BGLoginInfo loginInfo;
    private static BGReportConfig reportConfig;
    private static JSONObject userInfo;

    private static Map<String, Object> oaidInfo;
    /**
     * Initialised to a non-null value, so getOaidVersion returns a string before any setter runs.
     */
    private static String oaidVersion = "";

    /**
     * Read in loops on other threads (report threads wait for permission handling, the online
     * timer checks the activity state), so both are volatile.
     */
    private static volatile boolean isDealPermission = false;
    /**
     * Starts at 0, so until the first resume is reported the activity reads as paused.
     */
    private static volatile int activityState = 0;//1:onResume 0:onPause
    /**
     * Also volatile, so a change made on one thread is seen by readers on other threads without
     * locking.
     */
    private static volatile boolean switching = false;

    /**
     * 内玩包（游戏内嵌SDK）模式，本包不是内玩包
     */
    private static final boolean isInsideGame = false;
    /**
     * These three are private and have no setters, so their getters always return these initial
     * values.
     */
    private static String insidePackageId = "";
    private static String insideGameadPositionId = "";
    private static String gaid = "";

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    /**
     * 主线程Handler
     */
    public static synchronized Handler getMainHandler() {
        // Built on first use and then reused; the lock stops two threads that arrive together from
        // each creating a handler. Because the handler is bound to the main looper, anything
        // posted through it runs on the UI thread, whichever thread posts it.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static BGInitModel getInitModel() {
        return initModel;
    }

    public static void setInitModel(BGInitModel model) {
        initModel = model;
    }

    public static BGLoginInfo getLoginInfo() {
        return loginInfo;
    }

    public static void setLoginInfo(BGLoginInfo info) {
        loginInfo = info;
    }

    public static BGReportConfig getReportConfig() {
        return reportConfig;
    }

    public static void setReportConfig(BGReportConfig config) {
        reportConfig = config;
    }

    public static void setUserInfo(JSONObject info) {
        userInfo = info;
    }

    public static Map<String, Object> getOaidInfo() {
        return oaidInfo;
    }

    public static void setOaidInfo(Map<String, Object> info) {
        oaidInfo = info;
    }

    public static String getOaidVersion() {
        return oaidVersion;
    }

    public static void setOaidVersion(String version) {
        oaidVersion = version;
    }

    public static int getActivityState() {
        return activityState;
    }

    public static void setActivityState(int state) {
        activityState = state;
    }

    public static boolean isIsDealPermission() {
        return isDealPermission;
    }

    public static void setIsDealPermission(boolean dealPermission) {
        isDealPermission = dealPermission;
    }

    public static boolean isSwitching() {
        return switching;
    }

    public static void setSwitching(boolean isSwitching) {
        switching = isSwitching;
    }

    public static boolean isIsInsideGame() {
        return isInsideGame;
    }

    public static String getInsidePackageId() {
        return insidePackageId;
    }

    public static String getInsideGameadPositionId() {
        return insideGameadPositionId;
    }

    public static String getGaid() {
        return gaid;
    }
}
