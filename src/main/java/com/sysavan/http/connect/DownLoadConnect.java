/*
 * Changes only the success-body step of StringHttpUrlConnect. Instead of turning the response into
 * text, it streams it in 4096-byte chunks to the request's download path and returns that path as
 * Response.result.
 */
package com.sysavan.http.connect;

import com.sysavan.http.IHttpListener;
import com.sysavan.http.Request;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载：返回内容写入下载路径，成功时Response.result为该路径。
 */
public class DownLoadConnect extends StringHttpUrlConnect {

    public DownLoadConnect(Request request, IHttpListener httpListener) {
        super(request, httpListener);
    }

    @Override
    protected String readBody(InputStream in) throws IOException {
        // FileOutputStream truncates any existing file at this path rather than appending to it.
        OutputStream out = new FileOutputStream(request.getDownloadFilePath());
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
            in.close();
        }
        // The returned path becomes Response.result, so callers learn where the file is rather
        // than its contents.
        return request.getDownloadFilePath();
    }
}
