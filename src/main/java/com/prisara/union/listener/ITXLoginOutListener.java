/*
 * Logout outcome, with an untyped payload for both success and failure.
 */
package com.prisara.union.listener;

/**
 * 注销回调
 */
public interface ITXLoginOutListener {
    void loginOutSuccess(Object data);

    void loginOutFail(Object data);
}
