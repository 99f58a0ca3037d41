package com.sysavan.common.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class Screen {

    /**
     * Returns {width, height} in pixels.
     */
    public static int[] screenSize(Context context) {


        WindowManager mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        // From API 17, getRealMetrics gives the whole display including system bars. Older devices
        // fall back to the app's resource metrics, which can report a smaller area.
        if (Build.VERSION.SDK_INT >= 17) {
            mDisplay.getRealMetrics(mDisplayMetrics);
            int w = mDisplayMetrics.widthPixels;
            int h = mDisplayMetrics.heightPixels;
            return new int[]{w, h};
        } else {
            int w = context.getResources().getDisplayMetrics().widthPixels;
            int h = context.getResources().getDisplayMetrics().heightPixels;
            return new int[]{w, h};
        }

    }
}
