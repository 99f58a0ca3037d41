/*
 * Request runner contract: set the request and callback, then execute.
 */
package com.sysavan.http;

public interface IHttpService {
    void setRequest(Request request);

    void setHttpCallBack(IHttpListener httpListener);

    void execute();
}
