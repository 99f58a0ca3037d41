/*
 * Puts a user-agreement popup with a WebView and read and cancel buttons in front of play.
 * showUserAgreement() reports success at once when the channel params turn the agreement off, give
 * an empty URL, a saved acceptance exists, or a third-party agreement is in use. Otherwise it
 * posts the popup's creation to the main activity's content view. Accepting saves a per-package
 * flag so later calls skip the popup, then notifies the global listener and then the per-call
 * listener. Cancelling notifies only the global listener, with "-1", and shows a notice while
 * leaving the popup open.
 */
package com.bg.sdk.common.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.web.BGWebHelper;

public class BGUserAgreePopWindow {
    private BGUserAgreePopWindow() {}

    /**
     * Created lazily on first getInstance(). Its fields hold the popup and the settings across
     * calls.
     */
    private static BGUserAgreePopWindow instance;

    public static BGUserAgreePopWindow getInstance() {
        if (instance == null) {
            instance = new BGUserAgreePopWindow();
        }
        return instance;
    }

    /**
     * Non-null while the popup is shown. It guards against a second popup both before and after
     * the post.
     */
    private BGPopWindow mUserAgreePopWindow;
    private BGSDKListener userAgreeListener;
    private String userAgreeUrl;
    private boolean isUse3rdUserAgree;

    public void setUse3rdUserAgree(boolean use3rdUserAgree) {
        isUse3rdUserAgree = use3rdUserAgree;
    }

    public void setUserAgreeUrl(String userAgreeUrl) {
        this.userAgreeUrl = userAgreeUrl;
    }

    public void setUserAgreeListener(BGSDKListener userAgreeListener) {
        this.userAgreeListener = userAgreeListener;
    }

    /**
     * Both success paths call listener without a null check. Cancel never calls it, so it fires
     * only on success.
     */
    public void showUserAgreement(final BGSDKListener listener) {
        if(mUserAgreePopWindow != null) {
            BGLog.e("窗体已存在!!!");
            return;
        }
        // Any one of these four conditions skips the popup. The saved key is the package name plus
        // "_bg_user_agree", the same key the read button writes "1" to.
        if(!"1".equals(BGCHParams.getParams("is_use_user_agree")) ||
                "".equals(BGCHParams.getParams("user_agree_url")) ||
                "1".equals(BGSPHelper.loadCustom(BGDeviceHelper.getPackageName(BGSession.getApplicationContext()) + "_bg_user_agree")) ||
                 isUse3rdUserAgree){
            if(userAgreeListener != null)userAgreeListener.onFinish(null, BGErrorCode.SUCCESS);
            listener.onFinish(null, BGErrorCode.SUCCESS);
            return;
        }
        final View rootView = BGSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        // The popup is built inside this posted task, which runs on the UI thread.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because two calls made before either post ran would both have
                // passed the first check.
                if(mUserAgreePopWindow != null) return;
                View view = LayoutInflater.from(BGSession.getApplicationContext()).inflate(BGUIHelper.layoutID("biguo_agreement_view"), null);
                mUserAgreePopWindow = new BGPopWindow(BGSession.getMainActivity(),view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true,false);
                mUserAgreePopWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
                mUserAgreePopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                view.findViewById(BGUIHelper.ID("bg_btn_read")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the acceptance first, then notifies the global listener before the
                        // per-call one, and closes the popup last.
                        BGSPHelper.saveCustom(BGDeviceHelper.getPackageName(BGSession.getApplicationContext()) + "_bg_user_agree", "1");
                        if(userAgreeListener != null) userAgreeListener.onFinish(null, BGErrorCode.SUCCESS);
                        listener.onFinish(null, BGErrorCode.SUCCESS);
                        mUserAgreePopWindow.closePopWin();
                        mUserAgreePopWindow = null;

                    }
                });
                view.findViewById(BGUIHelper.ID("bg_btn_cancel")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup stays open. The notice shows BGToastView's default message
                        // because the text passed here is empty.
                        if(userAgreeListener != null) userAgreeListener.onFinish(null, "-1");
                        BGToastView.show("提示","");
                    }
                });

                WebView webView = view.findViewById(BGUIHelper.ID("bg_webview"));
                BGWebHelper.setUpWebConfig(webView);
                // Loads the same channel param whose emptiness was checked before the post.
                webView.loadUrl(BGCHParams.getParams("user_agree_url"));
            }
        });

    }
}
