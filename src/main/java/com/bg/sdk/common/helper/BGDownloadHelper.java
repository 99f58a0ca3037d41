/*
 * Downloads one URL to a file on a background thread that the constructor starts, so building the
 * object is the only call needed. The body is streamed into the app's external Downloads folder,
 * or into the internal files folder when external storage is unavailable. Progress and the result
 * are posted to the activity's UI thread. The listener gets onProgress whenever the whole
 * percentage changes, then onFinish with status 1 and the absolute path, or status 2 and the error
 * text.
 */
package com.bg.sdk.common.helper;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import com.bg.sdk.common.BGLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件（如强制更新的安装包），创建即开始下载，进度和结果在UI线程回调
 */
public class BGDownloadHelper {

    public interface DownloadListener {
        void onProgress(int current, int total);

        /**
         * @param status 1：下载完成，content为文件路径；2：下载失败，content为失败原因
         */
        void onFinish(String content, int status);
    }

    private final Activity mActivity;
    private final DownloadListener mListener;

    public BGDownloadHelper(Activity activity, final String url, DownloadListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }).start();
    }

    private void download(String url) {
        HttpURLConnection conn = null;
        try {
            File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = mActivity.getFilesDir();
            }
            dir.mkdirs();
            String name = Uri.parse(url).getLastPathSegment();
            if (name == null || name.length() == 0) {
                name = "download.apk";
            }
            File file = new File(dir, name);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 ends the download with status 2, with the code appended to
            // the message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                finish("下载失败：" + conn.getResponseCode(), 2);
                return;
            }
            // This value is -1 when the server sends no length.
            final int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            int current = 0;
            int lastPercent = -1;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                // Long arithmetic keeps current * 100 from overflowing int: 5,000,000 of
                // 20,000,000 bytes gives 25. With an unknown length, percent is always -1, the
                // same as the starting lastPercent, so onProgress is never called.
                int percent = total > 0 ? (int) (current * 100L / total) : -1;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progress(current, total > 0 ? total : current);
                }
            }
            out.flush();
            out.close();
            in.close();
            // The path is reported only after the stream is flushed and closed, so the file is
            // complete when the listener sees it.
            finish(file.getAbsolutePath(), 1);
        } catch (Exception e) {
            BGLog.e("下载失败：" + e.toString());
            finish(e.toString(), 2);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void progress(final int current, final int total) {
        // Callbacks are posted to the activity's UI thread, so listeners may touch views directly.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.onProgress(current, total);
            }
        });
    }

    private void finish(final String content, final int status) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.onFinish(content, status);
            }
        });
    }
}
