/*
 * Builds the user agreement screen, a web view that shows the configured protocol page, with a
 * read button that sends the listener back to the phone login screen.
 */
package com.bg.sdk.login.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.ui.BGUI;
import com.bg.sdk.common.web.BGWebHelper;

/**
 * 用户协议界面
 */
public class BGLoginAgreementUI extends BGUI {

    public BGLoginAgreementUI(Context context, BGLoginUIListener listener){
        super(context, listener);
    }

    @Override
    protected View createUI(){
        View view = LayoutInflater.from(context).inflate(BGUIHelper.layoutID("biguo_login_agreement_view"), null);

        view.findViewById(BGUIHelper.ID("bg_btn_read")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_PHONE, null);
            }
        });

        WebView webView = view.findViewById(BGUIHelper.ID("bg_webview"));
        BGWebHelper.setUpWebConfig(webView);
        // TextUtils.isEmpty treats null and "" alike, so a missing protocol URL falls back to the
        // built-in agreement address. getInitModel() is dereferenced directly, so the init model
        // must already be set.
        if (TextUtils.isEmpty(BGSession.getInitModel().getProtocal_url())) {
            webView.loadUrl(BGUrl.BG_URL_USER_AGREEMENT);
        } else {
            webView.loadUrl(BGSession.getInitModel().getProtocal_url());
        }

        return view;
    }
}
