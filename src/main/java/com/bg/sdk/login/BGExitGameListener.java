/*
 * One-method callback; its payload type is left open as Object.
 */
package com.bg.sdk.login;

/**
 * 确认退出游戏回调
 */
public interface BGExitGameListener {
    void exit(Object o);
}
