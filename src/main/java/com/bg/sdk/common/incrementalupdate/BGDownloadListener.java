package com.bg.sdk.common.incrementalupdate;

/**
 * 增量更新补丁包下载回调
 */
public interface BGDownloadListener {
    /**
     * 用户取消或忽略更新
     *
     * @param what BGIncreUpdateUI.WHAT_CANCEL / WHAT_IGNORE
     */
    void cancel(int what);

    /**
     * @param progress 已下载大小
     * @param max      总大小
     */
    void onProgress(double progress, double max);

    /**
     * @param msg  提示信息
     * @param what 下载状态，BGIncreUpdateUI.WHAT_*
     */
    void onFinish(String msg, int what);
}
