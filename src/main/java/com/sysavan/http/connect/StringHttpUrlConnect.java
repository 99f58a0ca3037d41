/*
 * Runs one HTTP request synchronously on the calling thread and then hands the result to the
 * listener. Subclasses change only two steps: writeBody, for what is sent on POST, and readBody,
 * for how a 200 body becomes Response.result. Timeouts, status handling and error reporting all
 * stay in connect.
 */
package com.sysavan.http.connect;

import com.sysavan.http.IHttpListener;
import com.sysavan.http.Request;
import com.sysavan.http.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 普通请求：POST时参数以表单形式写入请求体，返回内容按字符串交给回调。
 * 状态码非200时回调onFailure，服务器返回的内容作为异常信息。每个请求只回调一次。
 */
public class StringHttpUrlConnect implements IHttpUrlConnect {
    protected Request request;
    protected IHttpListener httpListener;

    public StringHttpUrlConnect(Request request, IHttpListener httpListener) {
        this.request = request;
        this.httpListener = httpListener;
    }

    @Override
    public void connect() {
        HttpURLConnection connection = null;
        Response response = null;
        Exception error = null;
        // Stays -1 when the failure comes before a status is read, for example an unreachable
        // host, so onFailure then gets -1 instead of an HTTP code.
        int responseCode = -1;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // One value serves both timeouts, so with the default 10000 a slow connect and a slow
            // read are each allowed up to 10 s.
            connection.setConnectTimeout(request.getReadTimeOut());
            connection.setReadTimeout(request.getReadTimeOut());
            connection.setUseCaches(false);
            connection.setRequestMethod(request.getMethod());
            // Only the exact string "POST" writes a body; for any other method this class sends no
            // params.
            if ("POST".equals(request.getMethod())) {
                // Has to come before writeBody, because getOutputStream fails on a connection that
                // is not set for output.
                connection.setDoOutput(true);
                writeBody(connection);
            }
            responseCode = connection.getResponseCode();
            // Only 200 counts as success; 201, 204, or a redirect that is not followed
            // automatically goes to onFailure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                response = new Response(responseCode, readBody(connection.getInputStream()));
            } else {
                InputStream errorStream = connection.getErrorStream();
                // The error body, when there is one, becomes the exception message, and otherwise
                // the status text does; a 500 with body {"msg":"x"} gives that JSON from
                // getMessage().
                error = new Exception(errorStream == null ? connection.getResponseMessage() : readString(errorStream));
            }
        } catch (Exception e) {
            // Any exception lands here, including ones thrown from writeBody or readBody, and
            // responseCode keeps whatever status was read before it.
            error = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The callback runs after disconnect and outside the try, so an exception thrown by the
        // listener is not caught and turned into a second, onFailure call.
        if (response != null) {
            httpListener.onSuccess(response);
        } else {
            httpListener.onFailure(error, responseCode);
        }
    }

    /**
     * 写请求体：表单参数
     */
    protected void writeBody(HttpURLConnection connection) throws IOException {
        // Matches getRequestBodyString, which builds k=v&k=v pairs and URL-encodes them only when
        // encode is on.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(request.getRequestBodyString().getBytes("UTF-8"));
        out.close();
    }

    /**
     * 读取成功时的返回内容，作为Response.result
     */
    protected String readBody(InputStream in) throws IOException {
        return readString(in);
    }

    /**
     * Reads the whole stream into memory and closes it even on error; the bytes are decoded as
     * UTF-8 only at the end, so a multibyte character split across two 4096-byte chunks stays
     * intact.
     */
    protected static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return bos.toString("UTF-8");
    }
}
