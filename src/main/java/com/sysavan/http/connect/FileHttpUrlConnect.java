/*
 * Replaces StringHttpUrlConnect's form-body step with a multipart/form-data body, so it only takes
 * effect on POST, and the rest of the request cycle is inherited. Each non-null param becomes its
 * own text part, then each file becomes a binary part under the shared fileKey name, and a closing
 * delimiter ends the body.
 */
package com.sysavan.http.connect;

import com.sysavan.http.IHttpListener;
import com.sysavan.http.Request;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 文件上传：multipart/form-data，参数作为表单字段，文件放在fileKey字段下。
 */
public class FileHttpUrlConnect extends StringHttpUrlConnect {
    /**
     * Computed once when the class loads, so every upload in the process shares the same boundary
     * string.
     */
    private static final String BOUNDARY = "----SysavanBoundary" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";

    public FileHttpUrlConnect(Request request, IHttpListener httpListener) {
        super(request, httpListener);
    }

    @Override
    protected void writeBody(HttpURLConnection connection) throws IOException {
        // Must be set before getOutputStream, because request properties can no longer be changed
        // once the connection opens.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        if (request.getParams() != null) {
            for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                // Null values are skipped, as in getRequestBodyString.
                if (entry.getValue() == null) {
                    continue;
                }
                // Each part is made of two dashes plus the boundary, a disposition line naming the
                // field, a blank line, the raw value and CRLF; values are not URL-encoded here.
                out.write(("--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
                        + entry.getValue() + LINE_END).getBytes("UTF-8"));
            }
        }
        if (request.getFiles() != null) {
            for (File file : request.getFiles()) {
                // Every file uses the same field name, so three files send three parts all named
                // by fileKey ("file" by default), told apart only by filename.
                out.write(("--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + request.getFileKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                // This CRLF ends the file bytes so the next boundary line starts on its own line.
                out.write(LINE_END.getBytes("UTF-8"));
            }
        }
        // The closing delimiter adds two trailing dashes; it is written even with no params and no
        // files, and then it makes up the whole body.
        out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
        out.close();
    }
}
