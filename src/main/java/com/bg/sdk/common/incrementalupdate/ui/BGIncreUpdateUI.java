/*
 * Runs the patch update as a singleton. show builds the popup, and startDownloadPatch queues the
 * patch file in the system DownloadManager. A main-looper runnable then polls progress every
 * second, and once the file is complete PatchApkTask merges it with the installed APK in the
 * background. dealErrorResult handles the result and starts installation on success. The steps
 * share downloadId (0 means nothing queued), mListener, which receives every progress and finish
 * event, and appStatue, which records the last merge result. Status and progress text appear on
 * the confirm button.
 */
package com.bg.sdk.common.incrementalupdate.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bg.sdk.common.BGAnimationUtils;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGApkHelper;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.incrementalupdate.BGDownloadListener;
import com.bg.sdk.common.incrementalupdate.BGPatchUtils;
import com.bg.sdk.common.ui.BGPopWindow;

import java.io.File;

public class BGIncreUpdateUI {
    /**
     * The patch and the merged APK use fixed names in the root of external storage, so each run
     * reuses the same two files.
     */
    private final String PATH = Environment.getExternalStorageDirectory() + File.separator;
    private final String PATCH_PATH = PATH + "update.patch";
    private final String NEW_APK_PATH = PATH + "patch.apk";
    /**
     * A single runnable instance, so removeCallbacks can cancel the pending poll that was posted
     * with it.
     */
    private final QueryRunnable mQueryProgressRunnable = new QueryRunnable();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 0 means no download is queued; removeUpdateTask and the missing-row branch of queryState
     * reset it, and the confirm button checks it to ignore repeat taps.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    /**
     * Set once the confirm button has run its slide and fade animation, so later taps do not
     * replay it.
     */
    boolean animationFlag = false;

    private static BGIncreUpdateUI instance;

    private BGIncreUpdateUI() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static BGIncreUpdateUI getInstance() {
        if (instance == null) {
            instance = new BGIncreUpdateUI();
        }
        return instance;
    }

    private BGPopWindow mPopWindow;
    private BGDownloadListener mListener;
    private Button btn_confirm;

    /**
     * Runs on the main handler; setting mPopWindow to null lets the next show call build a new
     * popup.
     */
    private void closePopWindow() {
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mPopWindow.closePopWin();
                mPopWindow = null;
            }
        });
    }

    public void show(Activity activity, BGDownloadListener listener) {
        // Only one popup exists at a time: while mPopWindow is set, a later call returns at once
        // and its listener is never used.
        if (mPopWindow != null) {
            BGLog.e("窗体已存在!!!");
            return;
        }

        View view = LayoutInflater.from(BGSession.getApplicationContext()).inflate(BGUIHelper.layoutID("biguo_incre_update_view"), null);
        mPopWindow = new BGPopWindow(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, false);
        mPopWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));

        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        mPopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        /*关闭*/
        View close = view.findViewById(BGUIHelper.ID("biguo_incre_update_close_area"));
        // Closing removes any queued download before the listener is told, so a cancel handler
        // finds the task already gone.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*终止当前任务*/
                removeUpdateTask();
                listener.cancel(WHAT_CANCEL);
                closePopWindow();
            }
        });

        /*基础信息*/
        ((TextView) view.findViewById(BGUIHelper.ID("biguo_incre_update_tv_update_version"))).setText(BGSession.getInitModel().getIncreUpdateInfo().getNew_version());
        ((TextView) view.findViewById(BGUIHelper.ID("biguo_incre_update_tv_update_size"))).setText(BGSession.getInitModel().getIncreUpdateInfo().getFile_size());
        ((TextView) view.findViewById(BGUIHelper.ID("biguo_incre_update_tv_update_content"))).setText(BGSession.getInitModel().getIncreUpdateInfo().getContent().replace("\\n", "\n"));

        /*忽略此次更新*/
        View btn_ignore = view.findViewById(BGUIHelper.ID("biguo_incre_update_btn_ignore"));
        // Ignore closes the popup without removing the download here and leaves that to the
        // listener's cancel handling.
        btn_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancel(WHAT_IGNORE);
                closePopWindow();
            }
        });

        btn_confirm = view.findViewById(BGUIHelper.ID("biguo_incre_update_btn_confirm"));
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a merge has succeeded, a tap repeats the merge and install; downloadId is
                // still set then, so the check below stops a second download.
                if (appStatue == WHAT_SUCCESS) {
                    executePatch();
                }

                // A non-zero id means a download is running or done, so the tap ends here; after a
                // failure, removeUpdateTask sets it back to 0 and a tap downloads again.
                if (downloadId != 0) {
                    return;
                }

                if (!animationFlag) {
                    BGAnimationUtils.translation(btn_confirm, 500);
                    BGAnimationUtils.fadeOut(btn_ignore, 500);
                    animationFlag = true;
                }

                startDownloadPatch(listener);
            }
        });
    }

    /**
     * Acts only if DownloadManager still has a row for downloadId, and cancels the pending poll
     * before removing it; with no row, downloadId keeps its value.
     */
    public void removeUpdateTask() {
        if (downloadManager != null) {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId); // id之间以 ,隔开
            Cursor c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                mHandler.removeCallbacks(mQueryProgressRunnable);
                downloadManager.remove(downloadId);
                downloadId = 0;
            }
            if (c != null) c.close();
        }
    }

    /**
     * Posts to the main handler so the background merge task and the animator can both call it; it
     * does nothing while no button exists, as in silent download mode.
     */
    private void updateText(final String text) {
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (btn_confirm != null)
                    btn_confirm.setText(text);
            }
        });
    }

    public void startDownloadPatch(BGDownloadListener listener) {
        /*callback*/
        mListener = listener;
        /*删除之前补丁包*/
        File file = new File(PATCH_PATH);
        // Removes any patch left from an earlier download before the new one is queued to the same
        // path.
        if (file.exists()) file.delete();

        try {
            // Resets the animation start so the first running poll animates from 0%.
            curProgress = 0;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(BGSession.getInitModel().getIncreUpdateInfo().getFile_url()));
            request.setAllowedOverRoaming(false)//漫游网络是否可以下载
                    // 显示在通知栏
                    .setTitle("正在下载补丁包...")
                    .setVisibleInDownloadsUi(true)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    // 设置下载路径
                    .setDestinationUri(Uri.fromFile(file))
                    .allowScanningByMediaScanner(); //扫描时是否可以用通知扫描
            // 将下载请求加入下载队列
            downloadManager = (DownloadManager) BGSession.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            // The returned id keys every later query, removal and poll.
            downloadId = downloadManager.enqueue(request);
            // 启动一个任务，每隔1秒查询数据库，监控下载
            startQuery();
        } catch (Exception e) {
            /*软件更新*/
            Intent intent = new Intent();
            // Any failure to queue the download falls back to opening the file URL in a browser
            // and reports WHAT_FAIL_UNKNOWN to the listener.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(BGSession.getInitModel().getIncreUpdateInfo().getFile_url());
            intent.setData(content_url);
            BGSession.getMainActivity().startActivity(intent);

            if (mListener != null)
                mListener.onFinish("由于设备原因，将通过浏览器进行下载", WHAT_FAIL_UNKNOWN);
        }
    }

    /*result: -1：获取源apk失败；-2：合并失败；-3：未找到已装包；1：合并成功*/
    private int appStatue = WHAT_WAITING_INSTALL;
    /*update text*/
    private String errText = "";

    public void executePatch() {
        // Each call starts a new AsyncTask; all of them share one progress dialog.
        new PatchApkTask().execute();
    }

    private class PatchApkTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built on first use and reused; it is not cancelable, so it stays up
            // until onPostExecute dismisses it.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(BGSession.getMainActivity());
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            /*判断是否安装对应包*/
            if (!BGPatchUtils.checkPackInfo(BGDeviceHelper.getPackageName(BGSession.getApplicationContext()))) {
                // If the app's own package cannot be resolved, the merge stops here with
                // WHAT_FAIL_UNKNOWN.
                return WHAT_FAIL_UNKNOWN;
            }
            String oldApkSource = BGPatchUtils.getSourceApkPath(BGSession.getApplicationContext(), BGDeviceHelper.getPackageName(BGSession.getApplicationContext()));
            if (TextUtils.isEmpty(oldApkSource)) {
                return WHAT_FAIL_GET_SOURCE;
            }
            try {
                /*合并*/
                int result = BGPatchUtils.patch(oldApkSource, NEW_APK_PATH, PATCH_PATH);
                updateText("尝试合并");
                // Only a native result of 0 counts as success; any other value, or a missing
                // native library, maps to WHAT_FAIL_PATCH.
                if (result != 0) {
                    return WHAT_FAIL_PATCH;
                }
            } catch (Exception | UnsatisfiedLinkError e) {
                updateText("合成失败");
                BGLog.e("合并拆分包出错。");
                e.printStackTrace();
                return WHAT_FAIL_PATCH;
            }

            return WHAT_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so the dialog is dismissed and the result
            // handled there.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            dealErrorResult(result);
        }
    }

    private void startQuery() {
        // Polling starts only when a download id has been set.
        if (downloadId != 0) {
            mHandler.post(mQueryProgressRunnable);
        }
    }

    private class QueryRunnable implements Runnable {

        @Override
        public void run() {
            // queryState returns true while the download should still be watched; the next poll is
            // then posted one second later, otherwise the chain ends.
            if (queryState()) {
                mHandler.postDelayed(mQueryProgressRunnable, 1 * 1000L);
            } else {
                BGLog.e("下载结束");
                mHandler.removeCallbacks(mQueryProgressRunnable);
            }
        }
    }

    /**
     * Last percentage shown, used as the start value of the next animation.
     */
    private float curProgress = 0;
    /**
     * Counts polls in which the total size was still unknown.
     */
    private int retryCount = 0;

    private boolean queryState() {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            // Byte counts are read as doubles so the percentage below uses floating-point
            // division.
            double downloadedSize = c.getDouble(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));//下载文件大小
            double totalSize = c.getDouble(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));//下载文件总大小
            // A total of -1 means DownloadManager does not know the size yet; on the tenth such
            // poll, about ten seconds in, the download is removed and the button shows failure.
            if (totalSize == -1) {
                retryCount++;
                BGLog.e("获取下载文件大小失败，正在重试..." + retryCount);
                /*查询失败，说明不能下载*/
                if (retryCount >= 10) {
                    retryCount = 0;
                    removeUpdateTask();
                    updateText("下载失败");
                    BGLog.toast("下载失败，请检查网络是否正常");
                }
            }
            int download_status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (!c.isClosed()) {
                c.close();
            }

            // Completion is taken from either the status or equal byte counts; the listener hears
            // WHAT_SUCCESS as soon as the merge task starts, before its result is known.
            if (download_status == DownloadManager.STATUS_SUCCESSFUL || downloadedSize == totalSize) {
                /*内部合并*/
                executePatch();

                if (mListener != null)
                    mListener.onFinish("下载完成", WHAT_SUCCESS);
                return false;
            } else if (download_status == DownloadManager.STATUS_PENDING) {
                // While pending, polling continues and the listener is sent WHAT_DOWNLOADING each
                // second.
                updateText("连接中");
                if (mListener != null)
                    mListener.onFinish("准备下载", WHAT_DOWNLOADING);
            } else if (download_status == DownloadManager.STATUS_FAILED) {
                // A failed download is removed, so downloadId goes back to 0 and the confirm
                // button can start a new one.
                removeUpdateTask();
                updateText("下载失败");
                BGLog.toast("下载失败，点击重新下载补丁包");
                if (mListener != null)
                    mListener.onFinish("下载失败，点击重新下载补丁包", WHAT_FAIL_UNKNOWN);
                return false;
            } else if (download_status == DownloadManager.STATUS_RUNNING) {
                // Percentage of bytes received, e.g. 512 of 2048 gives 25.0; the animator moves
                // the button text from the previous value to this one over one second, the same as
                // the poll interval.
                float newValue = (float) (100 * downloadedSize / totalSize);
                // 创建值动画器
                final ValueAnimator animator = ValueAnimator.ofFloat(curProgress, newValue);
                animator.setDuration(1000); // 设置动画时长为1秒

                // 设置每次动画帧更新时的监听器
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                               @Override
                                               public void onAnimationUpdate(ValueAnimator animation) {
                                                   float currentValue = (float) animation.getAnimatedValue();
                                                   // 将动画值更新到文本视图中
                                                   updateText(String.format("%.2f" + "%%", currentValue));
                                               }
                                           }
                );
                // 开始动画
                animator.start();
                // Stored as soon as the animation starts, so the next poll animates on from this
                // target.
                curProgress = newValue;
                if (mListener != null)
                    mListener.onProgress(downloadedSize, totalSize);
            }
            return true;
        } else {
            // No row for the id ends polling and reports failure; clearing downloadId lets a new
            // download start.
            if (c != null) c.close();
            downloadId = 0;
            updateText("下载失败");
            BGLog.toast("下载失败，点击重新下载补丁包");
            if (mListener != null)
                mListener.onFinish("下载失败，点击重新下载补丁包", WHAT_FAIL_UNKNOWN);
        }
        return false;
    }

    private ProgressDialog mProgressDialog;

    /**
     * Negative codes are failures or user choices passed to cancel or onFinish, 1 and 2 are
     * success and in progress, and 0 is appStatue before any merge.
     */
    public static final int WHAT_FAIL_GET_SOURCE = -1;
    public static final int WHAT_FAIL_PATCH = -2;
    public static final int WHAT_FAIL_UNKNOWN = -3;
    public static final int WHAT_CANCEL = -4;
    public static final int WHAT_IGNORE = -5;
    public static final int WHAT_SUCCESS = 1;
    public static final int WHAT_DOWNLOADING = 2;
    public static final int WHAT_WAITING_INSTALL = 0;

    private void dealErrorResult(Integer result) {
        /*update text*/
        errText = "";
        // Success installs the merged APK and sends no onFinish; only the failure cases below set
        // errText and notify the listener.
        if (result == WHAT_SUCCESS) {
            BGApkHelper.installAPK(NEW_APK_PATH);
            updateText("下载完成");
        } else if (result == WHAT_FAIL_PATCH) {
            errText = "合成app失败！点击按钮点击按钮重新下载补丁包。若出现同样错误，请联系客服人员解决。";
            updateText("重新下载");
            // Removes the finished download; where DownloadManager still lists it, downloadId
            // returns to 0 and the next confirm tap fetches a fresh patch.
            removeUpdateTask();
        } else if (result == WHAT_FAIL_GET_SOURCE) {
            errText = "无法获取源app文件，请于官网处下载正版app！！";
        } else if (result == WHAT_FAIL_UNKNOWN) {
            errText = "获取已安装app失败，请于官网处下载正版app！！";
        }

        // mListener is the listener stored by the most recent startDownloadPatch call.
        if (!errText.isEmpty())
            mListener.onFinish(errText, result);
        // Every result is kept, so the confirm button repeats the merge only after WHAT_SUCCESS.
        appStatue = result;
    }
}
