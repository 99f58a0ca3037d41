/*
 * Keeps at most one confirm popup over the session's main activity, held in a static field that
 * also serves as the "already showing" guard. show() fills in a default title and message when
 * they are empty and wires the OK and cancel buttons. dismiss() closes the popup from any thread
 * and clears the field so the next show() can go ahead.
 */
package com.bg.sdk.common.ui;

import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;

public class BGConfirmDialog {

    /**
     * Non-null while a dialog is showing or being built, and show() refuses to run while it is
     * set.
     */
    private static PopupWindow mPopWindow;

    /**
     * The OK listener is attached as given, and nothing here closes the dialog on OK, so a caller
     * that wants it closed must call dismiss() from that listener. A null cancel listener is
     * replaced by one that dismisses.
     */
    public static void show(String title,String msg, View.OnClickListener onOKClickListener, View.OnClickListener onCancelClickListener) {
        // Returns silently, so a call made while a dialog is open is dropped, not queued.
        if(BGSession.getMainActivity() == null||mPopWindow != null ) {
            return;
        }
        try {
            View dialog = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_confirm_dialog"), null);
            // The field is set before showing; if a later step throws, the catch below dismisses
            // and clears it.
            mPopWindow = new PopupWindow(dialog,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            // Closed with the back key, the popup clears the field too; a newer popup that is
            // showing keeps it.
            mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mPopWindow != null && !mPopWindow.isShowing()) mPopWindow = null;
                }
            });
            View rootview = BGSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            mPopWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
            mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
            TextView titleTV = dialog.findViewById(BGUIHelper.ID("biguo_confirm_title"));
            // A null or empty title is replaced by the default title text. The message below gets
            // the same treatment.
            if(title == null || title.isEmpty()){
                title = "提示";
            }
            titleTV.setText(title);
            TextView contentTV = dialog.findViewById(BGUIHelper.ID("biguo_confirm_message"));
            if(msg == null || msg.isEmpty()){
                msg = "确认删除该条记录？";
            }
            contentTV.setText(msg);
            dialog.findViewById(BGUIHelper.ID("biguo_confirm_btn_ok")).setOnClickListener(onOKClickListener);

            if(onCancelClickListener == null){
                dialog.findViewById(BGUIHelper.ID("biguo_confirm_btn_cancel")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }else{
                dialog.findViewById(BGUIHelper.ID("biguo_confirm_btn_cancel")).setOnClickListener(onCancelClickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    public static void dismiss() {
        if (mPopWindow != null) {
            // A PopupWindow must be dismissed on the UI thread, so from any other thread the
            // dismissal is posted to the main handler.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                mPopWindow.dismiss();
            } else {
                closePopWin(mPopWindow);
            }
            // The field is cleared right away even when the dismissal is only posted. A show()
            // that follows at once can therefore proceed while the old popup is still queued to
            // close.
            mPopWindow = null;
        }
    }

    /**
     * Takes the window as a parameter so the posted task still holds it after dismiss() nulls the
     * field. Exceptions inside the task are only printed.
     */
    private static void closePopWin(final PopupWindow popWindow) {
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try { popWindow.dismiss(); } catch (Exception e) { e.printStackTrace(); }
            }
        });
    }
}
