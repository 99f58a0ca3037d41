/*
 * Routes login, logout, account switching and logout-listener setup to BGBoxLoginManager when
 * isBox is true and to BGLoginManager otherwise, logging when the box manager is chosen. isBox is
 * evaluated again on every call, so the route follows the current inside-game flag.
 */
package com.bg.sdk.login;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;

public class BGLoginAdapter {

    public static void setLoginOutListener(BGLoginOutListener loginOutListener) {
        if (isBox()) {
            BGLog.d("当前使用盒子setLoginOutListener");
            BGBoxLoginManager.getInstance().setLoginOutListener(
                    loginOutListener);
        } else {
            BGLoginManager.getInstance().setLoginOutListener(loginOutListener);
        }
    }

    public static void login(BGLoginListener loginListener) {
        if (isBox()) {
            BGLog.d("当前使用盒子login");
            BGBoxLoginManager.getInstance().login(loginListener);
        } else {
            BGLoginManager.getInstance().login(loginListener);
        }
    }

    public static void gameLoginOut() {
        if (isBox()) {
            BGLog.d("当前使用盒子gameLoginOut");
            BGBoxLoginManager.getInstance().gameLoginOut();
        } else {
            BGLoginManager.getInstance().gameLoginOut();
        }
    }

    public static void switchAccount() {
        if (isBox()) {
            BGLog.d("当前使用盒子switchAccount");
            BGBoxLoginManager.getInstance().switchAccount();
        } else {
            BGLoginManager.getInstance().switchAccount();
        }
    }

    /**
     * True only when TX_BOX has any non-empty value and the session is not flagged as inside the
     * game.
     */
    public static boolean isBox() {
        String box = BGCHParams.getParams("TX_BOX");
        if (box != null && box.length() > 0) {
            return !BGSession.isIsInsideGame();
        }

        return false;
    }

    /**
     * Unlike isBox this ignores the inside-game flag and is true only when TX_BOX is exactly "1".
     */
    public static boolean isUnionAd() {
        String box = BGCHParams.getParams("TX_BOX");
        if (box != null && box.length() > 0) {
            return "1".equals(box);
        }

        return false;
    }
}
