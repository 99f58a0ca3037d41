/*
 * Shows one notice popup over the main activity with a title, a message and a confirm button that
 * closes it. A static field is the only state. While it is set, further show() calls log and
 * return, and dismiss() clears it so the next call can show again.
 */
package com.bg.sdk.common.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;

public class BGToastView {

    /**
     * Set from construction until dismiss() runs.
     */
    private static BGPopWindow mPopWindow;

    public static void show(String title,String msg) {
        // Also returns when there is no main activity, logging the same message in both cases.
        if(BGSession.getMainActivity() == null||mPopWindow != null ) {
            BGLog.e("已创建Toast视图!!!");
            return;
        }
        try {
            View dialog = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_toast_view"), null);
            mPopWindow = new BGPopWindow(BGSession.getMainActivity(),dialog,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            View rootview = BGSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            mPopWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
            mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
            TextView titleTV = dialog.findViewById(BGUIHelper.ID("bg_toast_title"));
            if(title == null || title.isEmpty()){
                title = "提示";
            }
            titleTV.setText(title);
            TextView contentTV = dialog.findViewById(BGUIHelper.ID("bg_toast_content"));
            // A null or empty message falls back to a default text. BGUserAgreePopWindow passes an
            // empty message, so it gets this default.
            if(msg == null || msg.isEmpty()){
                msg = "请认真阅读本协议，并同意该协议方可进行游戏。";
            }
            contentTV.setText(msg);
            // The confirm button is the only control wired here that closes the notice.
            dialog.findViewById(BGUIHelper.ID("bg_toast_btn_confirm")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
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
