/*
 * Outcome of one request: a Response, or an exception plus status code.
 */
package com.sysavan.http;

/**
 * 请求回调；失败时服务器返回的内容放在异常信息里。
 */
public interface IHttpListener {
    void onSuccess(Response response);

    void onFailure(Exception e, int responseCode);
}
