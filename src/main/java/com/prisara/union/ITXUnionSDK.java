/*
 * Static entry point the game calls. Each method looks up the current channel from
 * ITXChannelManager's singleton and forwards its arguments, so the real behaviour lives in that
 * channel. appInit also logs the version and records it as an extend param, and mainInit first
 * stores the logout listener in ITXSession and then starts the channel's initialization with the
 * game's main activity. appInit is meant for the Application and so runs before mainInit; login,
 * pay, loginOut, exit and reportData come after. The lifecycle methods only work if the host
 * activity calls each one from its matching callback, because nothing here registers for those
 * events.
 */
package com.prisara.union;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bg.sdk.common.helper.BGParamsHelper;
import com.prisara.union.common.ITXChannelManager;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;
import com.prisara.union.entity.ITXDataEntity;
import com.prisara.union.entity.ITXOrderEntity;
import com.prisara.union.listener.ITXExitGameListener;
import com.prisara.union.listener.ITXInitListener;
import com.prisara.union.listener.ITXLoginListener;
import com.prisara.union.listener.ITXLoginOutListener;

/**
 * 联运SDK的使用入口
 *
 */

public class ITXUnionSDK {
    /**
     * Recorded under the key "tx_sdk_version" by appInit, the only key that fills the SDK version
     * BGParamsHelper reports.
     */
    public final static String VERSION = "1.0.0";

    /**
     * SDK初始化，在Application中调用
     *
     * @param application
     */
    public static void appInit(final Application application) {
        ITXLog.e("当前SDK版本--:" + VERSION);
        // The channel is looked up on every call rather than cached, so each call reaches whatever
        // channel the manager returns at that moment.
        ITXChannelManager.getInstance().Channel().appInit(application);
        // Recorded after the channel's appInit has run, so anything that reads extend params
        // during that appInit does not yet see the version.
        BGParamsHelper.addExtendParams("tx_sdk_version", VERSION);
    }

    /**
     * 开始游戏初始化
     *
     * @param initListener     初始化回调
     * @param loginOutListener 注销回调，SDK内注销(如切换账号)时通知游戏
     */
    public static void mainInit(Activity gameMainActivity, int oritation, final ITXInitListener initListener,
                                final ITXLoginOutListener loginOutListener) {
        // Stored before channel initialization starts, so a logout raised during or right after
        // initialization already finds the game's listener in ITXSession.
        ITXSession.setLoginOutListener(loginOutListener);
        // The activity, oritation and listener go to the channel untouched; nothing is checked
        // here, so a null argument reaches the channel as is.
        ITXChannelManager.getInstance().Channel().mainInit(gameMainActivity, oritation, initListener);
    }

    /**
     * 登录
     */
    public static void login(final ITXLoginListener loginListener) {
        ITXChannelManager.getInstance().Channel().login(loginListener);
    }

    /**
     * 支付
     */
    public static void pay(ITXOrderEntity orderEntity) {
        ITXChannelManager.getInstance().Channel().pay(orderEntity);
    }

    /**
     * 注销
     */
    public static void loginOut() {
        // Takes no listener; the only logout listener this entry point accepts is the one mainInit
        // saved in ITXSession.
        ITXChannelManager.getInstance().Channel().loginOut();
    }

    /**
     * 游戏内退出
     */
    public static void exit(ITXExitGameListener exitGameListener) {
        ITXChannelManager.getInstance().Channel().exit(exitGameListener);
    }

    /**
     * 角色数据上报
     */
    public static void reportData(ITXDataEntity dataEntity) {
        ITXChannelManager.getInstance().Channel().reportData(dataEntity);
    }

    /**
     * 生命周期，宿主Activity中对应调用
     */
    public static void onCreate(Bundle savedInstanceState) {
        // The lifecycle forwards from here down add nothing of their own; if the host activity
        // skips one, the channel never sees that event.
        ITXChannelManager.getInstance().Channel().onCreate(savedInstanceState);
    }

    public static void onStart() {
        ITXChannelManager.getInstance().Channel().onStart();
    }

    public static void onRestart() {
        ITXChannelManager.getInstance().Channel().onRestart();
    }

    public static void onResume() {
        ITXChannelManager.getInstance().Channel().onResume();
    }

    public static void onPause() {
        ITXChannelManager.getInstance().Channel().onPause();
    }

    public static void onStop() {
        ITXChannelManager.getInstance().Channel().onStop();
    }

    public static void onDestroy() {
        ITXChannelManager.getInstance().Channel().onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        ITXChannelManager.getInstance().Channel().onNewIntent(intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ITXChannelManager.getInstance().Channel().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ITXChannelManager.getInstance().Channel().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void onConfigurationChanged(Configuration configuration) {
        ITXChannelManager.getInstance().Channel().onConfigurationChanged(configuration);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        ITXChannelManager.getInstance().Channel().onWindowFocusChanged(hasFocus);
    }
}
