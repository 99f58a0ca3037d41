/*
 * Static entry points that set the method on a request and queue it on a shared thread pool. The
 * listener is wrapped before the task is built.
 */
package com.sysavan.http;

public class SysavanHttp {

    /**
     * 发起POST请求
     *
     * @param request
     * @param httpListener
     */
    public static void post(Request request, IHttpListener httpListener) {
        // This changes the caller's request object itself; the same holds for get.
        request.setMethod("POST");
        sendRequest(request, httpListener);
    }

    /**
     * 发起GET请求
     *
     * @param request
     * @param httpListener
     */
    public static void get(Request request, IHttpListener httpListener) {
        request.setMethod("GET");
        sendRequest(request, httpListener);
    }

    /**
     * 发起请求
     *
     * @param request
     * @param httpListener
     */
    public static void sendRequest(Request request, IHttpListener httpListener) {
        IHttpService httpService = new StringHttpService();
        // The caller's listener is wrapped in a StringHttpListener that also receives the request,
        // and the task reports through the wrapper.
        httpListener = new StringHttpListener(request, httpListener);
        HttpTask httpTask = new HttpTask(request, httpService, httpListener);
        // Returns at once; the response arrives later on a pool thread through the listener.
        ThreadPoolManager.getInstance().execute(httpTask);

    }
}
