/*
 * Extends PopupWindow so that a force flag can lock dismiss, which makes the back key, outside
 * taps and ordinary dismiss calls do nothing. closePopWin bypasses the flag by calling the
 * parent's dismiss directly. When called off the main thread, it first hops there through
 * BGSession's main handler.
 */
package com.bg.sdk.common.ui;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.bg.sdk.common.BGSession;

/**
 * SDK弹窗，closePopWin可在任意线程调用，关闭动作总在主线程执行
 */
public class BGPopWindow extends PopupWindow {

    /**
     * 强制弹窗（如强制更新）：返回键不能关闭，只能通过closePopWin关闭
     */
    private boolean isForce;

    public BGPopWindow(Context context, View contentView, int width, int height, boolean focusable) {
        this(context, contentView, width, height, focusable, false);
    }

    public BGPopWindow(Context context, View contentView, int width, int height, boolean focusable, boolean isForce) {
        super(contentView, width, height, focusable);
        this.isForce = isForce;
    }

    @Override
    public void dismiss() {
        if (isForce) {
            return;
        }
        super.dismiss();
    }

    /**
     * 关闭弹窗，非主线程时切到主线程关闭
     */
    public void closePopWin() {
        // Comparing loopers tells whether the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            close();
        } else {
            BGSession.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
        }
    }

    private void close() {
        try {
            // Calling PopupWindow.dismiss directly skips the force check in the override above.
            // Any exception here is only printed.
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
