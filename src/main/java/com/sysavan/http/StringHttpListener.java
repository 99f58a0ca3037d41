/*
 * Wraps another listener so both outcomes are delivered on the main thread through one shared
 * Handler. Failures are first logged together with the request URL on the calling thread.
 */
package com.sysavan.http;

import android.os.Handler;
import android.os.Looper;

import com.sysavan.common.util.BLog;

/**
 * 把请求结果转到主线程再交给调用方的回调（回调里会操作界面）。
 */
public class StringHttpListener implements IHttpListener {
    /**
     * Static, so a single main-looper Handler serves every instance; posted runnables run in order
     * on the main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private Request request;
    private IHttpListener httpListener;

    public StringHttpListener(Request request, IHttpListener httpListener) {
        this.request = request;
        this.httpListener = httpListener;
    }

    @Override
    public void onSuccess(final Response response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs after onSuccess has already returned, so the worker thread never waits for
                // the caller's handling.
                httpListener.onSuccess(response);
            }
        });
    }

    @Override
    public void onFailure(final Exception e, final int responseCode) {
        BLog.d("请求失败:" + request.getUrl() + " " + responseCode + " " + e);
        handler.post(new Runnable() {
            @Override
            public void run() {
                httpListener.onFailure(e, responseCode);
            }
        });
    }
}
