/*
 * setUpWebConfig replaces any WebViewClient already on the view with a wrapper. The wrapper
 * forwards URL routing, page start, errors and page finish to the caller's client when one is
 * given. It clears its error flag when a page starts and sets it on a main-frame error. When the
 * page finishes, it reports the inverse of that flag to the listener held in BGTipsManager. That
 * listener is read at each finish, so it can be set or replaced after the WebView is configured.
 */
package com.bg.sdk.common.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGTipsManager;

/**
 * SDK 内所有 WebView 的统一设置入口：开启 JS 与 DOM 存储，注入 BGJsInterface，
 * 并把主页面的加载结果通知给 BGTipsManager 的 mBGWebListener
 */
public class BGWebHelper {

    public static void setUpWebConfig(WebView webView) {
        setUpWebConfig(webView, null);
    }

    /**
     * @param client 调用方自己的 WebViewClient，可为 null；其回调照常执行，加载结果仍会通知
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public static void setUpWebConfig(WebView webView, WebViewClient client) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The bridge is built around this WebView and registered under
        // BGJsInterface.INTERFACE_NAME, so page scripts reach it by that global name.
        webView.addJavascriptInterface(new BGJsInterface(webView), BGJsInterface.INTERFACE_NAME);
        webView.setWebViewClient(new BGWebViewClient(client));
    }

    /**
     * 记录主页面是否加载出错，页面结束时回调加载结果；其余回调交给调用方的 client
     */
    private static class BGWebViewClient extends WebViewClient {
        private final WebViewClient client;
        /**
         * Each wrapper has its own flag, so each configured WebView tracks its own page.
         * WebViewClient callbacks arrive on the UI thread.
         */
        private boolean loadError = false;

        BGWebViewClient(WebViewClient client) {
            this.client = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (client != null) {
                return client.shouldOverrideUrlLoading(view, url);
            }
            // With no client, the default returns false, so the WebView loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (client != null) {
                return client.shouldOverrideUrlLoading(view, request);
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resetting the flag per page keeps an error on an earlier page from marking a later
            // page as failed.
            loadError = false;
            if (client != null) {
                client.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 旧接口只报告主页面的错误
            BGLog.e("网页加载失败：" + errorCode + " " + description + " " + failingUrl);
            loadError = true;
            if (client != null) {
                client.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Sub-resource failures, such as a missing image, are still forwarded to the client
            // but do not fail the page.
            if (request.isForMainFrame()) {
                BGLog.e("网页加载失败：" + error.getErrorCode() + " " + error.getDescription() + " " + request.getUrl());
                loadError = true;
            }
            if (client != null) {
                client.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (client != null) {
                client.onPageFinished(view, url);
            }
            // The result goes out after the caller's own onPageFinished. true means no main-frame
            // error since the last onPageStarted.
            BGWebListener listener = BGTipsManager.getInstance().mBGWebListener;
            if (listener != null) {
                listener.onFinishWebLoad(!loadError);
            }
        }
    }
}
