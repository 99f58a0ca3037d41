/*
 * String status codes that callers compare with equals against a response's code.
 */
package com.bg.sdk.common;

public class BGErrorCode {
    public static final String SUCCESS = "200";

    public final static String NET_ERROR_EXCEPTION_JSON = "802";
}
