package com.bg.sdk.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGAES;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.common.web.BGWebHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BGBFZPopWin {

    private static BGBFZPopWin instance = null;
    private BGBFZPopWin() {
    }

    public static BGBFZPopWin getInstance() {
        if (instance == null) {
            instance = new BGBFZPopWin();
        }
        return instance;
    }


    private BGPopWindow popupWindow;

    public void show(final Activity activity, String url) {

        try {
            if (popupWindow == null) {


                final String layoutName = BGAES.decrypt("");
                int layoutId = BGUIHelper.layoutID(layoutName);
                View view = LayoutInflater.from(activity).inflate(layoutId, null);

                popupWindow = new BGPopWindow(activity, view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true, false);
                View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);


                WebView webView = view.findViewById(BGUIHelper.ID("bg_webview"));
                BGWebHelper.setUpWebConfig(webView, new ZFBWebViewClient());

                String startUrl = BGAES.decrypt("");
                if (url.startsWith(startUrl)) {
                    //如果是支付宝支付则调用本机支付宝进行支付
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);// url为你要链接的地址
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        webView.getContext().startActivity(intent);
                    } catch (Exception e) {
                        BGLog.toast("请安装支付宝");
                    }
                    //关闭网页
                    popupWindow.closePopWin();
                    popupWindow = null;
                }else {
                    webView.loadUrl(url.replace("&is_test=1", ""));
                }


                view.findViewById(BGUIHelper.ID("bg_btn_back")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.closePopWin();
                        popupWindow = null;
                    }
                });

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            BGLog.toast("支付失败");
        }
    }

    /**
     * 辅助正常打开支付页面展示（非http(s)请求直接拦截）
     */
    private class ZFBWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!((url.startsWith("http") || url.startsWith("https")))) {
                return true;
            }
            boolean isIntercepted = false;
            //利用反射调用对应方法，以获取是否已拦截
            try {
                String className = BGAES.decrypt("");
                Class<?> posClass = Class.forName(className);
                String methodName = BGAES.decrypt("");
                Method interceptMethod = posClass.getMethod(methodName, Activity.class, WebView.class, String.class);
                isIntercepted = (boolean) interceptMethod.invoke(null, BGSession.getMainActivity(), view, url);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                BGLog.e(e.toString());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                BGLog.e(e.toString());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                BGLog.e(e.toString());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                BGLog.e(e.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isIntercepted)
                view.loadUrl(url);
            else {
                popupWindow.closePopWin();
                popupWindow = null;
            }
            return true;
        }
    }

}
