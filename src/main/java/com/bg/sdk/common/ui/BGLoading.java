/*
 * Shows a single loading popup over the main activity unless loading is disabled SDK-wide, and
 * removes it through dismiss(). The user can also close it by tapping it five times within three
 * seconds.
 */
package com.bg.sdk.common.ui;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;

public class BGLoading {

    /**
     * Non-null while the popup is shown. show() returns early when it is set, so repeated calls
     * keep a single popup.
     */
    private static BGPopWindow mPopWindow;

    public static void show() {
        if(BGSession.getMainActivity() == null||mPopWindow != null||BGSDK.disableLoading) {
            return;
        }
        try {
            View view = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_loading_view"), null);
            mPopWindow = new BGPopWindow(BGSession.getMainActivity(),view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true,false);
            View rootview = BGSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            // Centered, then offset by 100 along y.
            mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 100);
            view.setOnClickListener(new View.OnClickListener() {
                //用于存放点击事件时间的数组
                static final  int COUNTS = 5;
                static final long DURATION = 3000;
                long[] mHits = new long[COUNTS];
                @Override
                public void onClick(View v) {
                    //实现数组的移位操作，点击一次，左移一位，末尾补上当前开机时间（cpu的时间）
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    // mHits[0] holds the time of the fifth-latest click. For example, clicks at
                    // 10000, 10500, 11000, 11500 and 12000 ms compare 10000 >= 12000 - 3000 =
                    // 9000, so the popup is dismissed.
                    if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                        dismiss();
                        BGLog.e("已经连续点击了"+COUNTS+"次");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismiss() {
        if (mPopWindow != null) {
            mPopWindow.closePopWin();
            mPopWindow = null;
        }
    }
}
