/*
 * Keeps one download manager per process. Its task map, keyed by taskId and kept in insertion
 * order, records each APK download's URL, target file, sizes and status. Each start spawns a fresh
 * thread and records it as the task's worker. A thread keeps writing only while it is still that
 * worker and the status is downloading, so pause (which clears the worker) or a later start (which
 * replaces it) stops the old thread at its next chunk. Resuming reuses the partial file by asking
 * for the bytes after its length. The manager's monitor guards the map and the directory; each
 * task's monitor guards that task's fields and file writes.
 */
package com.bg.sdk.common.download;

import android.content.Context;
import android.os.Environment;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGApkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页内下载游戏APK：每个任务一个线程，暂停后继续下载时用 Range 从已下载的位置接着下载。
 * 任务信息（进度、状态、文件路径）由 getAllTaskInfo 交给网页
 */
public class BGDownloadManager {
    public static final int STATUS_DOWNLOADING = 1;//下载中
    public static final int STATUS_PAUSE = 2;//已暂停
    public static final int STATUS_COMPLETE = 3;//下载完成
    public static final int STATUS_FAIL = 4;//下载失败

    private static BGDownloadManager instance;
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private File downloadDir;

    private BGDownloadManager() {
    }

    public static synchronized BGDownloadManager getInstance() {
        if (instance == null) {
            instance = new BGDownloadManager();
        }
        return instance;
    }

    /**
     * 初始化下载器：准备下载目录
     */
    public synchronized void initDownloader() {
        // Requires BGSession's application context to be set already.
        Context context = BGSession.getApplicationContext();
        // getExternalFilesDir returns null when external storage is unavailable; in that case
        // files go under the app's internal files directory.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        dir.mkdirs();
        downloadDir = dir;
    }

    /**
     * 开始下载，同一个 taskId 正在下载或已下载完成时不重复下载
     */
    public void downloadApk(String url, String taskId, String packageName) {
        Task task;
        synchronized (this) {
            // The directory is set up lazily, so a download works even if initDownloader was never
            // called. initDownloader takes the same monitor, which is reentrant.
            if (downloadDir == null) {
                initDownloader();
            }
            task = tasks.get(taskId);
            // A taskId reused with the same URL keeps its task. Paused tasks, failed tasks and
            // complete tasks whose file is gone fall through to start again, and a paused partial
            // file is resumed from its length.
            if (task != null && task.url.equals(url)) {
                if (task.status == STATUS_DOWNLOADING
                        || (task.status == STATUS_COMPLETE && new File(task.filePath).exists())) {
                    BGLog.d("任务已在下载或已完成：" + taskId);
                    return;
                }
            } else {
                // A new taskId, or a known one with a different URL, gets a fresh task file named
                // after the taskId. Any old file is deleted first, so bytes from another URL are
                // never appended to it.
                task = new Task(url, taskId, packageName, new File(downloadDir, taskId + ".apk").getPath());
                new File(task.filePath).delete();
                tasks.put(taskId, task);
            }
        }
        // Runs outside the manager lock; start only takes the task's lock.
        start(task);
    }

    /**
     * 暂停下载
     */
    public void pause(String taskId) {
        Task task = getTask(taskId);
        if (task == null) {
            return;
        }
        synchronized (task) {
            if (task.status == STATUS_DOWNLOADING) {
                task.status = STATUS_PAUSE;
                // Clearing the worker is what stops the running thread: at its next chunk check it
                // finds it is no longer the worker and returns without writing. The partial file
                // stays for keepOn.
                task.worker = null;
            }
        }
    }

    /**
     * 继续下载（暂停或失败的任务）
     */
    public void keepOn(String taskId) {
        Task task = getTask(taskId);
        if (task == null) {
            BGLog.e("没有此下载任务：" + taskId);
            return;
        }
        // Only paused or failed tasks restart; tasks that are downloading or complete are left
        // alone.
        if (task.status == STATUS_PAUSE || task.status == STATUS_FAIL) {
            start(task);
        }
    }

    /**
     * 所有下载任务的信息，toString 为 JSON 数组
     */
    public JSONArray getAllTaskInfo() throws JSONException {
        JSONArray array = new JSONArray();
        synchronized (this) {
            // The lock order is manager, then task, because toJson is synchronized on the task. No
            // method here takes them in the opposite order.
            for (Task task : tasks.values()) {
                array.put(task.toJson());
            }
        }
        return array;
    }

    /**
     * 安装下载好的APK
     */
    public void installApk(String filePath) {
        BGApkHelper.installAPK(filePath);
    }

    private synchronized Task getTask(String taskId) {
        return tasks.get(taskId);
    }

    private void start(final Task task) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }, "BGDownload-" + task.taskId);
        // Worker and status are set before the thread starts, so the thread's first ownership
        // check finds itself. If they were set afterwards, the thread could see the old worker and
        // quit at once.
        synchronized (task) {
            task.status = STATUS_DOWNLOADING;
            task.worker = thread;
        }
        thread.start();
    }

    /**
     * 在任务自己的线程中下载；暂停或换了新线程后，旧线程不再写文件
     */
    private void download(Task task) {
        Thread me = Thread.currentThread();
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File file = new File(task.filePath);
            long offset;
            synchronized (task) {
                if (task.worker != me) {
                    return;
                }
                // The resume point is the file's current length. It is read under the task lock,
                // so no thread of this task is writing at that moment.
                offset = file.exists() ? file.length() : 0;
            }
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = conn.getResponseCode();
            // 416 means the requested range starts past the end. For example, a 5,000,000-byte
            // file asking for bytes=5000000- is already whole, so the task is marked complete with
            // both sizes at 5,000,000.
            if (code == 416 && offset > 0) {
                // 已下载的部分就是整个文件
                synchronized (task) {
                    if (task.worker == me) {
                        task.currentSize = offset;
                        task.totalSize = offset;
                        task.status = STATUS_COMPLETE;
                    }
                }
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // 206 means the server honoured the range and sends only the rest, so the file is
            // appended to. 200 means the full body comes again, so the file is truncated and the
            // count restarts at 0.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long length = conn.getContentLength();
            in = conn.getInputStream();
            synchronized (task) {
                if (task.worker != me) {
                    return;
                }
                task.currentSize = append ? offset : 0;
                // getContentLength returns -1 when the length is unknown or too large for an int,
                // which leaves totalSize at -1. For example, an offset of 3,000,000 plus a 206
                // body of 2,000,000 gives a total of 5,000,000.
                task.totalSize = length < 0 ? -1 : task.currentSize + length;
                out = new FileOutputStream(file, append);
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                synchronized (task) {
                    // Checked before every chunk of up to 8192 bytes, and the write happens under
                    // the same lock, so a pause or restart never lands in the middle of a write.
                    if (task.worker != me || task.status != STATUS_DOWNLOADING) {
                        return;
                    }
                    out.write(buffer, 0, len);
                    task.currentSize += len;
                }
            }
            synchronized (task) {
                if (task.worker == me) {
                    // The total becomes the bytes actually received, which also fills it in when
                    // the length was unknown.
                    task.totalSize = task.currentSize;
                    task.status = STATUS_COMPLETE;
                }
            }
            BGLog.d("下载完成：" + task.filePath);
        } catch (Exception e) {
            BGLog.e("下载失败：" + task.url + " " + e);
            synchronized (task) {
                // A failure after a pause or a replacement leaves the status alone, so a paused
                // task is not reported as failed.
                if (task.worker == me && task.status == STATUS_DOWNLOADING) {
                    task.status = STATUS_FAIL;
                }
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static class Task {
        final String url;
        final String taskId;
        final String packageName;
        final String filePath;
        long currentSize;
        long totalSize = -1;//未知时为 -1
        int status;
        /**
         * Changed only under the task's lock; it is null after a pause.
         */
        Thread worker;//当前负责下载的线程

        Task(String url, String taskId, String packageName, String filePath) {
            this.url = url;
            this.taskId = taskId;
            this.packageName = packageName;
            this.filePath = filePath;
        }

        synchronized JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("taskId", taskId);
            json.put("url", url);
            json.put("packageName", packageName);
            json.put("filePath", filePath);
            json.put("currentSize", currentSize);
            json.put("totalSize", totalSize);
            // Whole percent, with long arithmetic before the cast. For example, 2,500,000 of
            // 5,000,000 gives 50, and an unknown total of -1 gives 0.
            json.put("progress", totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0);
            json.put("status", status);
            return json;
        }
    }
}
