/*
 * Two-outcome callback: a filled BGLoginInfo on success, a message on failure.
 */
package com.bg.sdk.login;

/**
 * 登录结果回调
 */
public interface BGLoginListener {
    void loginSuccess(BGLoginInfo loginInfo);

    void loginFail(String errorInfo);
}
