/*
 * Carries everything one HTTP call needs, with defaults of POST, a 10000 ms timeout, the JSON
 * type, file field "file" and no encoding. getRequestBodyString turns params into the form body
 * that StringHttpUrlConnect writes on POST.
 */
package com.sysavan.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 请求参数，setter返回自身以便链式调用。
 */
public class Request {
    private String url;
    private String method = "POST";
    /**
     * Stored by reference, so changes to the map before the body is built change what is sent.
     */
    private Map<String, String> params;
    /**
     * false by default, so keys and values are copied raw; only setEncode(true) turns on UTF-8 URL
     * encoding.
     */
    private boolean encode;
    /**
     * StringHttpUrlConnect uses this value, in milliseconds, for both the connect and the read
     * timeout, so 10000 allows up to 10 s for each phase.
     */
    private int readTimeOut = 10000;
    private RequestType requestType = RequestType.JSON;
    private String downloadFilePath;
    private List<File> files;
    private String fileKey = "file";

    public static Request create() {
        return new Request();
    }

    public Request setUrl(String url) {
        this.url = url;
        return this;
    }

    public Request setMethod(String method) {
        this.method = method;
        return this;
    }

    public Request setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public Request setEncode(boolean encode) {
        this.encode = encode;
        return this;
    }

    public Request setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public Request setRequestType(RequestType requestType) {
        this.requestType = requestType;
        return this;
    }

    public Request setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
        return this;
    }

    public Request setFiles(List<File> files) {
        this.files = files;
        return this;
    }

    public Request setFileKey(String fileKey) {
        this.fileKey = fileKey;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public List<File> getFiles() {
        return files;
    }

    public String getFileKey() {
        return fileKey;
    }

    /**
     * 参数拼成 k=v&k=v 形式，encode 时做 URL 编码
     */
    public String getRequestBodyString() {
        StringBuilder sb = new StringBuilder();
        // Null params give an empty body, not an exception.
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with null values are dropped entirely; with encode on, a map iterating a=1,
            // b=null, c="x y" gives a=1&c=x+y.
            if (entry.getValue() == null) {
                continue;
            }
            // The separator goes before every pair but the first, so the body has no leading or
            // trailing &.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private String encode(String value) {
        // A null key becomes an empty name, giving "=value" for that pair.
        if (value == null) {
            return "";
        }
        if (!encode) {
            return value;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
