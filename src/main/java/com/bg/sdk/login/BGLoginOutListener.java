/*
 * Two-outcome callback: an untyped payload on success, a message on failure.
 */
package com.bg.sdk.login;

/**
 * 登出结果回调
 */
public interface BGLoginOutListener {
    void loginOutSuccess(Object o);

    void loginOutFail(String errorInfo);
}
