package com.bg.sdk.common.web;

/**
 * 网页加载结果回调，由 BGWebHelper 在页面加载结束时通知
 */
public interface BGWebListener {
    /**
     * @param status true 加载成功，false 加载失败
     */
    void onFinishWebLoad(boolean status);
}
