/*
 * Process-wide static slot for the game's logout listener. It reads null until mainInit sets it,
 * and each later set replaces the earlier one.
 */
package com.prisara.union.common;

import com.prisara.union.listener.ITXLoginOutListener;

/**
 * 联运层会话：保存游戏传入的注销监听，SDK注销时经此回调游戏
 */
public class ITXSession {

    private static ITXLoginOutListener loginOutListener;

    public static ITXLoginOutListener getLoginOutListener() {
        return loginOutListener;
    }

    public static void setLoginOutListener(ITXLoginOutListener loginOutListener) {
        ITXSession.loginOutListener = loginOutListener;
    }
}
