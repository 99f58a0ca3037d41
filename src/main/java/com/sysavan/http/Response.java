/*
 * Status code and body text in public fields, set by the constructor.
 */
package com.sysavan.http;

/**
 * 请求结果：状态码与返回内容（下载请求时为文件保存路径）。
 */
public class Response {
    public int responseCode;
    public String result;

    public Response(int responseCode, String result) {
        this.responseCode = responseCode;
        this.result = result;
    }
}
