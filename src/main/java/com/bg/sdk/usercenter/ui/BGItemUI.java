/*
 * Builds one full-size WebView page and later tears it down. createUI must run first: it creates
 * the WebView that getView returns and that loadUrl and onDestroy act on. onDestroy clears web
 * data and releases the view, after which loadUrl and a second onDestroy do nothing.
 */
package com.bg.sdk.usercenter.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.web.BGWebHelper;

public  class BGItemUI{


	
	 private Context context;
	 private WebView mWebView;
	 
	public BGItemUI(Context context){
		this.context=context;

	}
	 
	/**
	 * Each call makes a fresh WebView and replaces the reference, so an earlier view is no longer
	 * reached by loadUrl or onDestroy.
	 */
	public View createUI() {
		mWebView = new WebView(context);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		BGWebHelper.setUpWebConfig(mWebView);
		mWebView.setVerticalScrollBarEnabled(false);
		return mWebView;
	}
	
	
	public View getView(){
	    return mWebView;
	}
	
	/**
	 * The null check makes loads before createUI or after onDestroy silent no-ops.
	 */
	public void loadUrl(String url) {
		if (mWebView != null) {
			mWebView.loadUrl(url);
		}
	}
	public void onDestroy() {
		if (mWebView != null) {
		// 清除网页存储、Cookie、缓存并释放 WebView
      	 WebStorage.getInstance().deleteAllData();
      	 CookieSyncManager.createInstance(mWebView.getContext().getApplicationContext());
      	 CookieManager cookieManager = CookieManager.getInstance();
    	  // Cookies are only removed on API 21 and above; older devices keep them.
    	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		  cookieManager.removeSessionCookies(null);
    		  cookieManager.removeAllCookie();
    		  cookieManager.flush();
    	  }
	      
	      mWebView.stopLoading();
	      mWebView.clearHistory();
	      mWebView.clearCache(true);
	      mWebView.loadUrl("about:blank");
	      mWebView.pauseTimers();
	      // The view is detached from its parent before destroy so the layout no longer holds a
	      // destroyed view.
	      if (mWebView.getParent() != null) ((ViewGroup) mWebView.getParent()).removeView(mWebView);
	      mWebView.destroy();
	      // Nulling the field is what makes a repeated onDestroy call skip all of this.
	      mWebView = null;
	      BGLog.d("销毁了==============");
		  }
	  }
	 

}
