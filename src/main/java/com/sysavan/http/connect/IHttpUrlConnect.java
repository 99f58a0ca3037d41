package com.sysavan.http.connect;

public interface IHttpUrlConnect {
    /**
     * The outcome is reported through the listener, not as a return value.
     */
    void connect();
}
