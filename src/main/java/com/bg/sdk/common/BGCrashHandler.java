/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it builds a
 * text report of the exception and its direct cause, logs it, and posts it with the device
 * parameters to the log URL. init must run first: it saves the previous handler, registers this
 * instance and prepares the runnable that posts the report and then ends the process.
 * uncaughtException stores the crashing thread and throwable in fields that runnable reads, starts
 * it on a new thread and sleeps ten seconds. It then hands the crash to the previous handler or
 * kills the process.
 */
package com.bg.sdk.common;

import android.content.Context;

import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGUrl;
import com.sysavan.http.Request;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class BGCrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this one
     * object.
     */
    private static BGCrashHandler mInstance = new BGCrashHandler();
    /**
     * The handler installed before init. When it is non-null, it gets the crash after reporting;
     * when it is null, the process is killed directly.
     */
    private Thread.UncaughtExceptionHandler mDefaultCarshHandler;
    private Context mContxt;
    /**
     * Built on the crashing thread in uncaughtException and read by the report runnable; it stays
     * null until the first crash.
     */
    private Request mRequest;
    /**
     * Never started as a thread itself; uncaughtException passes it as the Runnable of a new
     * Thread.
     */
    private Thread reportThread;
    /**
     * Set by uncaughtException before the report starts, so the runnable can forward this same
     * crash.
     */
    private Throwable crashThrowable;
    private Thread crashThread;
    /**
     * Assigned by httpUrlConnPost and disconnected in its finally block.
     */
    HttpURLConnection urlConnection;

    private BGCrashHandler() {
    }

    public static BGCrashHandler getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        // Read before replacing it; read afterwards it would return this instance, and forwarding
        // would loop back here.
        mDefaultCarshHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is held instead of the passed one, so a crash handler that lives
        // for the whole process does not keep an Activity alive.
        mContxt = context.getApplicationContext();

        // Posts the report, then finishes crash handling. It forwards to the saved handler when
        // that handler and both crash fields are set, and otherwise kills the process. Because
        // this runs as soon as the post returns, it can end the process before the ten-second
        // sleep in uncaughtException is over.
        reportThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Blocks until the post completes or fails; the connect and read timeouts limit
                // each of those phases to five seconds.
                httpUrlConnPost(mRequest);

                if (mDefaultCarshHandler != null && crashThread != null && crashThrowable != null) {
                    BGLog.d("关闭程序方式：DefaultCarshHandler");
                    mDefaultCarshHandler.uncaughtException(crashThread, crashThrowable);

                } else {
                    BGLog.d("关闭程序方式：killProcess");
                    android.os.Process.killProcess(android.os.Process.myPid());

                }

            }
        });
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // Stored first, so the report runnable forwards exactly this thread and throwable.
        this.crashThread = t;
        this.crashThrowable = ex;

        // 拼装崩溃信息
        StackTraceElement[] trace = ex.getStackTrace();
        // The report starts with the SDK version line, then ex.toString(), then each frame on its
        // own line after "at ", e.g. "java.lang.NullPointerException\nat
        // com.x.Foo.bar(Foo.java:10)".
        StringBuilder exception = new StringBuilder();
        exception.append("发生了崩溃,SDK版本:" + BGParamsHelper.getSDKVersion() + "\n");
        exception.append(ex.toString());
        for (StackTraceElement traceElement : trace) {
            exception.append("\nat ");
            exception.append(traceElement);
        }

        // 获取cause 的堆栈信息
        exception.append("Caused by:");
        // "Caused by:" follows the last frame without a newline. With no cause, append(Object)
        // writes the text "null" and no frames follow. Only the direct cause is included, not
        // deeper ones.
        exception.append(ex.getCause());
        if (ex.getCause() != null) {
            StackTraceElement[] causeTrace = ex.getCause().getStackTrace();
            for (StackTraceElement traceElement : causeTrace) {
                exception.append("\nat ");
                exception.append(traceElement);
            }
        }

        // BGLog.e prints only in debug mode, while printStackTrace always writes to standard
        // error.
        BGLog.e(exception.toString());
        // 打印错误堆栈
        ex.printStackTrace();

        // 创建上报请求
        mRequest = Request.create();
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("log_type", "ERROR");
        // The whole report travels in the content key, beside the device parameters.
        params.put("content", exception.toString());
        mRequest.setParams(params).setEncode(true);

        // If another crash reaches this handler, the same runnable runs again with the new
        // request.
        new Thread(reportThread).start();
        try {
            // Holds the crashing thread so the post has time to finish. If the runnable kills the
            // process first, this sleep never returns.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Reached only if the process is still alive after the sleep.
        if (mDefaultCarshHandler != null) {
            mDefaultCarshHandler.uncaughtException(t, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 异常上报
     */
    private void httpUrlConnPost(Request request) {
        // Sends the request body to the log endpoint and logs the reply. Every failure is caught
        // in this method, so the runnable always goes on to end the process.
        OutputStream out = null;
        BufferedOutputStream bos = null;
        InputStream in = null;
        try {
            String logUrl = BGUrl.BG_URL_LOG;
            // When a replacement domain is set, the DOMIN part of the log URL is swapped for it,
            // keeping the path; BGException.netWorkFail undoes the same swap.
            if (BGUrl.REPLACE_DOMIN != null && BGUrl.REPLACE_DOMIN.length() > 0) {
                logUrl = logUrl.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
            }
            URL url = new URL(logUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setReadTimeout(5000);
            urlConnection.setDoInput(true);
            // Output must be enabled before getOutputStream can send a body with the POST.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.connect();

            out = urlConnection.getOutputStream();
            bos = new BufferedOutputStream(out);
            // With a null request, no body is written, but the connection still sends and reads a
            // response.
            if (request != null) {
                // The body is encoded as UTF-8; no Content-Type header is set here.
                bos.write(request.getRequestBodyString().getBytes("utf-8"));
                BGLog.d("请求地址:" + url);
                BGLog.d("请求数据:" + request.getParams());
            }
            bos.flush();

            //判断请求是否成功
            if (urlConnection.getResponseCode() != -1) {
                // HttpURLConnection.getInputStream throws IOException for 4xx and 5xx statuses, so
                // the catch reads the error stream to log the server's error body.
                try {
                    in = urlConnection.getInputStream();
                    String content = getContent(in);

                    BGLog.d("上报异常--成功:" + content);
                } catch (IOException e) {
                    in = urlConnection.getErrorStream();
                    String errorContent = getContent(in);

                    BGLog.d("上报异常--失败:" + errorContent);

                }
            } else {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            BGLog.d("上报异常--失败：" + e.toString());

        } finally {
            // Cleanup runs whether or not the post succeeded; errors while closing are only
            // printed.
            try {
                if (out != null) {
                    out.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (in != null) {
                    in.close();
                }
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stream line by line and adds "\n" after each line, so a reply "ok" becomes "ok\n".
     * It decodes with the platform default charset. On a read error it returns what was read so
     * far, and it closes the stream in every case.
     */
    private String getContent(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder builder = new StringBuilder();
        try {
            String res = "";
            while ((res = reader.readLine()) != null) {
                builder.append(res + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}
