package com.bg.adsdk.init;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.init.BGInitListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BGAdInitManager {
    private static BGAdInitManager instance;
    private List<String> mPermissionList = Collections.synchronizedList(new ArrayList<String>());//动态权限集合
    private static int REQUEST_PERMISSIONS_CODE = 8888;//权限请求标志常量，自定义
    private Timer timer;
    private BGInitListener extraListener;

    private BGAdInitManager() {
    }

    public static synchronized BGAdInitManager getInstance() {
        if (instance == null) {
            instance = new BGAdInitManager();
        }
        return instance;
    }

    public void addRequestPermission(List<String> permissions) {
        mPermissionList.addAll(permissions);
    }

    public void setExtraListener(BGInitListener listener) {
        extraListener = listener;
    }

    /**
     * With no queued permissions, or below API 23 or without a main activity to ask them, completion
     * fires synchronously with extra listener value false. Otherwise completion waits for the list to
     * empty.
     */
    public void AdSDKInit(final BGInitListener initListener) {
        if (mPermissionList.size() == 0 || android.os.Build.VERSION.SDK_INT < 23 || BGSession.getMainActivity() == null) {
            initListener.initFinish(null);
            if (extraListener != null) {
                extraListener.initFinish(false);
            }
            return;
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 23 && BGSession.getMainActivity() != null) {
                try {
                    timer = new Timer();
                    // Polls every 500 ms from time zero until onRequestPermissionsResult has
                    // removed every queued permission, then stops the timer and reports true to
                    // the extra listener.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (mPermissionList.size() == 0) {
                                cancel();
                                // A cancelled Timer cannot be scheduled again, so each AdSDKInit
                                // makes its own.
                                timer.cancel();
                                initListener.initFinish(null);
                                if (extraListener != null) {
                                    extraListener.initFinish(true);
                                }
                            }
                        }
                    }, 0, 500);
                } catch (Exception e) {
                    BGLog.e(e.toString());
                }
                // The request is sent after the poll starts, so a fast result still gets seen by
                // the timer.
                BGSession.getMainActivity().requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]), REQUEST_PERMISSIONS_CODE);
            }
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            for (String permission : permissions) {
                // Removes each answered permission whether granted or denied.
                mPermissionList.remove(permission);
                BGLog.e("已处理AdSDK权限：" + permission);
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (extraListener != null) {
                        extraListener.initFinish(hasNecessaryPMSGranted());
                    }
                }

                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    BGLog.e("已申请过定位权限，下次启动不再处理");
                    // Records that location was requested once, keyed "is_apply_location".
                    BGSPHelper.saveCustom("is_apply_location", "1");
                }
            }
            // One answer covers the whole request, even an empty one from an interrupted request or
            // one naming a twice-queued permission once, so it ends the wait.
            mPermissionList.clear();
        }
    }

    private boolean hasNecessaryPMSGranted() {
        // Below API 23 permissions are granted at install, so the result is always true.
        return android.os.Build.VERSION.SDK_INT >= 23 ? (BGSession.getMainActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) == PackageManager.PERMISSION_GRANTED : true;
    }
}
