/*
 * Callback run when the in-game exit flow finishes.
 */
package com.prisara.union.listener;

/**
 * 游戏内退出回调
 */
public interface ITXExitGameListener {
    void onExitFinish(Object data);
}
