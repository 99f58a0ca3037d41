/*
 * Wraps one request into a Runnable so a thread pool can perform it. The constructor hands the
 * request and listener to the service, and run triggers the actual send.
 */
package com.sysavan.http;

public class HttpTask implements Runnable {

    private IHttpService httpService;

    /**
     * setRequest is called before setHttpCallBack; the service may replace the request here, as
     * the GET handling does.
     */
    public HttpTask(Request request, IHttpService httpService, IHttpListener httpListener) {
        this.httpService = httpService;
        httpService.setRequest(request);
        httpService.setHttpCallBack(httpListener);
    }

    @Override
    public void run() {
        httpService.execute();
    }
}
