/*
 * Host-side callback that the login screens use to request a screen switch by event code, with
 * optional data.
 */
package com.bg.sdk.login.ui;

public interface BGLoginUIListener {

    int LOGIN_UIEVENT_TYPE_TO_QUICK = 1; // 转到快速登录

    int LOGIN_UIEVENT_TYPE_TO_FORGET = 2; // 转到找回密码

    int LOGIN_UIEVENT_TYPE_TO_AGREEMENT = 3; // 转到相关协议

    int LOGIN_UIEVENT_TYPE_TO_PHONE = 4; // 转到短信登录

    int LOGIN_UIEVENT_TYPE_TO_USER = 5; // 转到账号登录

    int LOGIN_UIEVENT_TYPE_TO_ENTER = 6; // 转到登录成功

    /**
     * The screens shown pass null for plain navigation; for TO_ENTER they pass a BGLoginInfo or an
     * error string.
     */
    void onUIChange(int nextEventType, Object data);

}
