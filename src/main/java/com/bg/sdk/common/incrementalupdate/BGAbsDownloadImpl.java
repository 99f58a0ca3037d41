/*
 * Supplies default download-listener behaviour: cancel does nothing and progress and finish events
 * are only logged, so subclasses override just what they need.
 */
package com.bg.sdk.common.incrementalupdate;

import com.bg.sdk.common.BGLog;

public abstract class BGAbsDownloadImpl implements BGDownloadListener {
    @Override
    public void cancel(int what) {

    }

    @Override
    public void onProgress(double progress, double max) {
        BGLog.e("拆分包下载进度：" + progress + ", 总大小：" + max);
    }

    @Override
    public void onFinish(String errorMsg, int what) {
        BGLog.e("content --:> " + errorMsg);
    }
}
