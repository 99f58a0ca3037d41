/*
 * Singleton factory that picks a connection class from the request's type: file uploads and
 * downloads each get their own class, and every other type falls back to the string-based
 * connection. Each connection is built with the request and the listener.
 */
package com.sysavan.http.connect;

import com.sysavan.http.IHttpListener;
import com.sysavan.http.Request;

public class ConnectFactory {
    private static ConnectFactory instance = new ConnectFactory();

    public static ConnectFactory getInstance() {
        return instance;
    }

    private ConnectFactory() {

    }

    /**
     * Returns a new connection on each call; nothing is cached or shared between requests.
     */
    public IHttpUrlConnect createConnect(Request request, IHttpListener httpListener) {
        switch (request.getRequestType()) {
            case FileUpload:
                return new FileHttpUrlConnect(request, httpListener);
            case Download:
                return new DownLoadConnect(request, httpListener);
            default:
                return new StringHttpUrlConnect(request, httpListener);
        }
    }
}
