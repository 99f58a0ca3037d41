/*
 * Builds and shows the SDK's popups and overlays on the game's activity. These are a
 * switch-account toast, a welcome toast, the login bulletin, the real-name verification page, the
 * exit confirmation, a message banner, a splash image, a full-screen recommendation page and a
 * forced-update download dialog. Most views are inflated from layout names resolved through
 * BGUIHelper and shown in a BGPopWindow anchored to the activity's content or decor view, and
 * several load a web page whose URL comes from BGSession's init model. State is shared across
 * calls: flags guard re-entry, showRealName fills fields that showRealNameWindow and closeRealName
 * read later, and splashView links showRecomend to closeRecomend.
 */
package com.bg.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bg.sdk.common.helper.BGApkHelper;
import com.bg.sdk.common.helper.BGColorHelper;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGDownloadHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.shortcut.BGShortcutManager;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.common.web.BGWebHelper;
import com.bg.sdk.common.web.BGWebListener;
import com.bg.sdk.login.BGExitGameListener;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.login.BGLoginAdapter;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance; every popup method reads and writes the
 * instance fields below, so all callers share one set of flags and windows.
 */
public class BGTipsManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BGTipsManager instance = null;
    static int count = 0;
    private View mMessageWin = null;
    private BGPopWindow mMessagePopWindow = null;
    private View splashView;

    private BGPopWindow mRealnamePopwin = null;

    public BGWebListener mBGWebListener;

    /**
     * True from the moment the switch-account toast is shown until its timer ends or its button is
     * tapped; the welcome toast's timer also resets it to false.
     */
    boolean isShowSwitchAccount = false;

    private BGTipsManager() {

    }

    /**
     * Lazily creates the single instance on first use and returns that same object on every later
     * call.
     */
    public static BGTipsManager getInstance() {
        if (instance == null) {
            instance = new BGTipsManager();
        }
        return instance;
    }


    /**
     * Shows a top toast 100 px below the content view's top edge, then calls back after 1.5 s
     * unless the user taps switch-account first. While a toast is already up, the call returns at
     * once and this callback is never invoked. Any exception is logged and swallowed, and the
     * callback is then not invoked either.
     */
    public void showSwitchAccoutTips(BGSDKListener callback) {
        try {
            final Activity activity = BGSession.getMainActivity();
            if (isShowSwitchAccount) {
                return;
            }
            isShowSwitchAccount = true;
            View view = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_login_tip_top_view"), null);
            final BGPopWindow popWindow = new BGPopWindow(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            View rootview = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            popWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_toptips_anim_style"));
            popWindow.showAtLocation(rootview, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);

            TextView tv = view.findViewById(BGUIHelper.ID("biguo_login_tip_logging_in"));
            tv.setText("登录中...");
            // A 1500 ms timer with a 1000 ms interval; onTick does nothing, so only onFinish
            // matters, firing once after 1.5 s.
            final CountDownTimer countDownTimer = new CountDownTimer(1500, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    popWindow.closePopWin();
                    isShowSwitchAccount = false;
                    // Reports completion with null map and status; this is the only path on which
                    // this method calls its callback.
                    callback.onFinish(null, null);
                }
            };
            countDownTimer.start();
            // Tapping switch-account is the alternative ending: the login callback is skipped and
            // the account switch starts instead.
            View btn = view.findViewById(BGUIHelper.ID("biguo_login_tv_sw_account"));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popWindow.closePopWin();
                    isShowSwitchAccount = false;
                    // Cancelling the timer is required, otherwise onFinish would still fire 1.5 s
                    // later and report a finished login after the user chose to switch.
                    countDownTimer.cancel();
                    BGLoginAdapter.switchAccount();
                }
            });
        } catch (Exception e) {
            BGLog.e ( e.toString ());
        }
    }


    /**
     * Shows a top toast with the welcome text and the action button hidden, then closes it after 3
     * s. Nothing is reported back to the caller.
     */
    public void showWelcomeTips(Activity activity) {

        View view = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_tips_top_view"), null);
        final BGPopWindow popWindow = new BGPopWindow(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, false);
        View rootview = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        popWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_toptips_anim_style"));
        popWindow.showAtLocation(rootview, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);

        TextView tv = view.findViewById(BGUIHelper.ID("bg_tv_tips"));
        tv.setText("欢迎回来");
        View btn = view.findViewById(BGUIHelper.ID("bg_btn_tips"));
        btn.setVisibility(View.GONE);


        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                popWindow.closePopWin();
                // Also clears the switch-account guard, so a welcome toast ending while a
                // switch-account toast is visible lets a second switch-account toast be shown.
                isShowSwitchAccount = false;
            }
        }.start();


    }


    /**
     * Real-name parameters: showRealName resets and fills them, and showRealNameWindow reads them
     * to build the verification URL query.
     */
    int is_pop = 0;
    int is_must = 0;
    String type = "login";

    /**
     * Shows the login notice only when the init model's notice flag is 1; for any other value
     * nothing is inflated or shown.
     */
    public void showBulletin(Activity activity) {
        if (BGSession.getInitModel().getIs_login_notice() == 1) {

            View view = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_tips_bulletin_view"), null);
            final BGPopWindow popWindow = new BGPopWindow(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            View rootview = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            popWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
            popWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

            // INVISIBLE rather than GONE keeps the close area's space in the layout while making
            // the read button the only way to dismiss the bulletin.
            view.findViewById(BGUIHelper.ID("biguo_btn_close_area")).setVisibility(View.INVISIBLE);
            TextView tv = view.findViewById(BGUIHelper.ID("biguo_tv_title"));
            tv.setText("游戏公告");
            View btn = view.findViewById(BGUIHelper.ID("biguo_btn_read"));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popWindow.closePopWin();
                }
            });

            // The join-group button may be absent from this layout, so everything about it is
            // skipped on null.
            View addQQGroup = view.findViewById(BGUIHelper.ID("biguo_btn_add_group"));
            if (addQQGroup != null) {
                // Hidden when the switch is 0 or the link is the empty string; otherwise shown.
                if (BGSession.getInitModel().getQq_group_switch() == 0 || "".equals(BGSession.getInitModel().getQq_group_link())) {
                    addQQGroup.setVisibility(View.GONE);
                } else {
                    addQQGroup.setVisibility(View.VISIBLE);
                }
                addQQGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the link again at click time and opens it with a generic VIEW
                        // intent from BGSession's main activity, not the activity passed in.
                        String qqGroupUrl = BGSession.getInitModel().getQq_group_link();
                        Uri uri = Uri.parse(qqGroupUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        BGSession.getMainActivity().startActivity(intent);
                    }
                });
            }

            WebView webView = view.findViewById(BGUIHelper.ID("bg_webview"));
            BGWebHelper.setUpWebConfig(webView);
            webView.setVerticalScrollBarEnabled(false);
            // The page gets its theme through a color query parameter taken from the read button.
            webView.loadUrl(BGSession.getInitModel().getLogin_notice_url() + "?color=" + BGColorHelper.getBGColor(btn));

        }
    }


    /**
     * Shorthand that runs the real-name check with type "login".
     */
    public void showRealName(BGSDKListener listener) {
        showRealName("login", listener);
    }


    /**
     * Two server steps decide whether verification is needed. The first request returns is_pop and
     * is_must; the page is wanted only when is_pop is 1, and a failed first request also counts as
     * wanted. The second request fetches user info, and the window opens only if id_card is empty.
     * Example: success with is_pop 0 calls the listener at once; a failed first request with an
     * empty id_card opens the window. When the window opens, the listener is not called here but
     * later by closeRealName.
     */
    public void showRealName(String type, final BGSDKListener listener) {
        // Stored on the instance, not locally, because the window is built later on another
        // runnable and needs the type for its URL.
        BGTipsManager.this.type = type;
        // Reset to 0 so a failed first request leaves no values from an earlier check in the URL.
        is_pop = 0;
        is_must = 0;
        realNameListener = listener;
        BGLoginAction.requestRealName(type, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String status) {

                boolean isNeedShow = true;
                if (status.equals(BGErrorCode.SUCCESS)) {
                    // On success the map's "data" entry must be a JSONObject; optInt yields 0 for
                    // missing keys, which means no popup.
                    JSONObject jsonObject = (JSONObject) map.get("data");
                    is_pop = jsonObject.optInt("is_pop");
                    is_must = jsonObject.optInt("is_must");
                    isNeedShow = is_pop == 1;
                }
                if (isNeedShow) {
                    BGLoginAction.requestUserInfo(BGSession.getLoginInfo().getUserId(),
                            BGSession.getLoginInfo().getAuthorizeCode(), new BGSDKListener() {

                                @Override
                                public void onFinish(Map<String, Object> map, String status) {
                                    if (status.equals(BGErrorCode.SUCCESS)) {
                                        JSONObject jsonObject = (JSONObject) map.get("data");
                                        String id_card = jsonObject.optString("id_card");
                                        // optString returns an empty string rather than null for a
                                        // missing key, so both checks treat a missing id_card as
                                        // unverified.
                                        if (id_card == null || id_card.length() == 0) {
                                            showRealNameWindow(); //需要弹实名验证
                                        } else {
                                            listener.onFinish(null, null);
                                        }
                                    } else {
                                        // A failed user-info request counts as nothing to verify,
                                        // so the caller is released rather than left waiting.
                                        listener.onFinish(null, null);
                                    }
                                }
                            });
                } else {
                    listener.onFinish(null, null);
                }
            }
        });
    }

    /**
     * Listener from the latest showRealName call; closeRealName calls it when the verification
     * window is dismissed.
     */
    private BGSDKListener realNameListener;

    /**
     * Builds the verification popup on BGSession's main handler. The URL is the init model's
     * verify URL plus is_pop, is_must and type, and it always contains '?' after that, so color is
     * appended with '&'. Example: base B, is_pop 1, is_must 0, type "login" gives
     * B?is_pop=1&is_must=0&type=login&color=C.
     */
    private void showRealNameWindow() {
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_real_name_view"), null);
                // Kept in a field so closeRealName can close this specific window later.
                mRealnamePopwin = new BGPopWindow ( BGSession.getMainActivity (), view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, false);
                View rootview = BGSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                mRealnamePopwin.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
                mRealnamePopwin.showAtLocation(rootview, Gravity.CENTER, 0, 0);

                final WebView webView = view.findViewById(BGUIHelper.ID("bg_webview"));
                BGWebHelper.setUpWebConfig(webView);

                String url = BGSession.getInitModel().getVerify_realname_url();
                url += "?is_pop=" + is_pop + "&is_must=" + is_must+"&type="+type;
                BGLog.e("实名认证webview地址：" + url);
                String finalUrl;
                if (url.contains ("?")) {
                    finalUrl = url + "&color=" + BGColorHelper.getBGColor(null);
                } else {
                    finalUrl = url + "?color=" + BGColorHelper.getBGColor(null);
                }
                webView.loadUrl(finalUrl);

                final RelativeLayout errorRl = view.findViewById(BGUIHelper.ID("bg_web_error_rl"));
                // Public so outside web code can report load results: true shows the web view, and
                // false hides it and shows the error panel.
                mBGWebListener = new BGWebListener() {
                    @Override
                    public void onFinishWebLoad(boolean status) {
                        webView.setVisibility(status ? View.VISIBLE : View.GONE);
                        errorRl.setVisibility(status ? View.GONE : View.VISIBLE);
                    }
                };
                // Refresh hides the error panel first and reloads the same final URL; the panel
                // only comes back if a later load reports failure.
                view.findViewById(BGUIHelper.ID("bg_btn_refresh")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorRl.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(finalUrl);
                    }
                });
            }
        });
    }

    /**
     * Closes the verification popup if it is showing and then always notifies the stored listener.
     * The listener is not cleared, so each call notifies it again.
     */
    public void closeRealName() {
        if (mRealnamePopwin != null && mRealnamePopwin.isShowing()) {
            mRealnamePopwin.closePopWin();
        }
        if (realNameListener != null) {
            realNameListener.onFinish(null, null);
        }
    }


    /**
     * Runs on BGSession's main handler. If BGShortcutManager.requestAddShortcut returns true, that
     * flow takes over and no exit dialog is built. Otherwise an init model with is_quit 1 gets a
     * dialog holding a web page, and anything else gets a plain dialog; both confirm the same way.
     */
    public void exitGame(final Activity activity, final BGExitGameListener listener) {
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (BGShortcutManager.requestAddShortcut(activity, listener)) {
                        return;
                    }
                    if (BGSession.getInitModel() != null && BGSession.getInitModel().getIs_quit() == 1) {
                        View view = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_exit_view"), null);
                        final BGPopWindow popWindow = new BGPopWindow(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        View rootview = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                        popWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

                        // Looked up before the click handlers because the cancel handler captures
                        // it to tear it down.
                        WebView webView = view.findViewById(BGUIHelper.ID("bg_webview"));

                        view.findViewById(BGUIHelper.ID("biguo_btn_close_area")).setVisibility(View.INVISIBLE);
                        TextView tv = view.findViewById(BGUIHelper.ID("biguo_tv_title"));
                        tv.setText("是否确认退出？");
                        View btn = view.findViewById(BGUIHelper.ID("biguo_exit_btn_confirm"));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Records an exit count of 1 in the shortcut preferences before
                                // closing and reporting the exit through listener.exit(null).
                                BGShortcutManager.updateSPShortcutInfo("exit_count", 1);
                                popWindow.closePopWin();
                                listener.exit(null);
                            }
                        });
                        View cancelBtn = view.findViewById(BGUIHelper.ID("biguo_exit_btn_cancel"));
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel only closes the dialog and frees the web view; the game
                                // keeps running and the listener is not called.
                                popWindow.closePopWin();
                                webView.clearCache(true);
                                webView.clearHistory();
                                webView.destroy();
                            }
                        });
                        // Configured after the handlers are set and then loaded with the quit URL
                        // plus a color parameter.
                        BGWebHelper.setUpWebConfig(webView);
                        webView.loadUrl(BGSession.getInitModel().getQuit_url() + "?color=" + BGColorHelper.getBGColor(null));
                    } else {
                        View view = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_exit_view_nothing"), null);
                        final BGPopWindow popWindow = new BGPopWindow(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        View rootview = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                        popWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
                        // This layout's close control has a different ID than in the web variant,
                        // and it is hidden the same way so only confirm or cancel dismiss it.
                        view.findViewById(BGUIHelper.ID("biguo_btn_close")).setVisibility(View.INVISIBLE);
                        TextView tv = view.findViewById(BGUIHelper.ID("biguo_tv_title"));
                        tv.setText("是否确认退出？");
                        View btn = view.findViewById(BGUIHelper.ID("biguo_exit_btn_confirm"));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BGShortcutManager.updateSPShortcutInfo("exit_count", 1);
                                popWindow.closePopWin();
                                listener.exit(null);
                            }
                        });
                        View cancelBtn = view.findViewById(BGUIHelper.ID("biguo_exit_btn_cancel"));
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popWindow.closePopWin();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure is printed and swallowed, so the listener receives no exit call
                    // in that case.
                    e.printStackTrace();
                }
            }
        });

    }

    private BGPopWindow mXiaomiAgreementPopWindow = null;

    @Deprecated
    public void showXiaomiAgreement(BGSDKListener listener) {
    }

    private BGPopWindow mUserAgreePopWindow = null;

    @Deprecated
    public void showUserAgreement(BGSDKListener listener) {
    }

    /**
     * Shows a text banner on the main looper. The popup is built on the first call, 95% of screen
     * width, and reused afterwards, so later calls keep the activity it was first built for. It
     * sits 20% of screen height below the top in landscape and 15% in portrait; for example, a
     * 1080x2340 portrait screen puts it at y = 351.
     */
    public void showMessageWindow(final Activity activity, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int screenH = BGDeviceHelper.deviceHeight(activity);
                int screenW = BGDeviceHelper.deviceWidth(activity);
                if (mMessagePopWindow == null) {
                    mMessageWin = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_message_view"), null);
                    mMessagePopWindow = new BGPopWindow(activity, mMessageWin, (int) (screenW * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT, false, false);

                    View closeView = mMessageWin.findViewById(BGUIHelper.ID("bg_btn_close"));
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMessagePopWindow.closePopWin();
                        }
                    });
                    // A press landing within 130 px of the view's right edge closes it; for
                    // example, width 1000 and x 900 leave 100 px, which closes it. Returning true
                    // consumes every touch on the banner.
                    mMessageWin.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if ((v.getWidth() - event.getX()) < 130) {
                                    mMessagePopWindow.closePopWin();
                                }
                            }
                            return true;
                        }
                    });
                }
                View rootview = activity.getWindow().getDecorView();

                if (screenW > screenH) {
                    mMessagePopWindow.showAtLocation(rootview, Gravity.TOP, 0, (int) (BGDeviceHelper.deviceHeight(activity) * 0.2));
                } else {
                    mMessagePopWindow.showAtLocation(rootview, Gravity.TOP, 0, (int) (BGDeviceHelper.deviceHeight(activity) * 0.15));
                }

                TextView tv = mMessageWin.findViewById(BGUIHelper.ID("bg_tv_message"));
                // Concatenating with an empty string turns a null message into the text "null"
                // instead of throwing.
                tv.setText("" + message);
            }
        });
    }

    //主线程的handler
    private Handler mHandler = new Handler(Looper.getMainLooper());

    //显示闪屏
    public void showSplash(final Activity activity) {
        // Shows a splash only when the channel parameter holds a duration. It tries the JPG asset
        // first and the PNG second, and if neither loads nothing is shown. The view is added on
        // top of the decor view and removed after the given number of milliseconds. A non-numeric
        // duration makes Long.valueOf throw, and that is caught and logged here.
        String splash_duration = BGCHParams.getParams("TX_SPLASH_DURATION");
        if (splash_duration != null && splash_duration.length() > 0) {
            try {
                final View view = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_splash_view"), null);
                ImageView imageView = view.findViewById(BGUIHelper.ID("bg_imageview"));
                Bitmap bitmap = BGApkHelper.getImageFromAssetsFile(activity, "itx_splash.jpg");
                if (bitmap == null) {
                    bitmap = BGApkHelper.getImageFromAssetsFile(activity, "itx_splash.png");
                }
                if (bitmap != null) {
                    imageView.setBackground(new BitmapDrawable(bitmap));
                    final ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
                    contentView.addView(view);
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contentView.removeView(view);
                        }
                    }, Long.valueOf(splash_duration));
                }
            } catch (Exception e) {
                BGLog.e("显示闪屏时异常！！！");
                e.printStackTrace();
            }
        }

    }


    //显示闪推广告
    public void showRecomend() {
        // Returns at once when the recommend flag is 0. Otherwise it adds a full-screen web
        // overlay to the decor view and hides the decor's first child, which closeRecomend
        // restores. In landscape, with the web view inside a LinearLayout, the view is rotated -90
        // degrees with width and height swapped and shifted to stay centered. Example: 2340x1080
        // gives a 1080x2340 view at y = -630 and x = 630.
        try {
            if (BGSession.getInitModel().getIs_splash_recommend() == 0) {
                return;
            }
            Activity activity = BGSession.getMainActivity();
            splashView = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_recommend_view"), null);
            WebView webView = splashView.findViewById(BGUIHelper.ID("bg_webview"));
            BGWebHelper.setUpWebConfig(webView);
            webView.loadUrl(BGSession.getInitModel().getSplash_recommend_url());

            final ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();

            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            int height = activity.getWindowManager().getDefaultDisplay().getHeight();
            contentView.addView(splashView);
            if (width > height && webView.getParent() instanceof LinearLayout) {
                webView.setRotation(-90);
                android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(height, width);
                webView.setLayoutParams(lp);
                webView.setY((height - width) / 2);
                webView.setX((width - height) / 2);
            }
            // The overlay was appended last, so child 0 is whatever the decor view held before;
            // hiding it leaves only the overlay visible.
            contentView.getChildAt(0).setVisibility(View.GONE);
        } catch (Exception e) {
            BGLog.e("showRecomend异常：" + e.toString());
        }
    }

    //关闭闪推
    public void closeRecomend() {
        // Removes and forgets the overlay if one is up, then always makes the decor view's first
        // child visible again.
        if (splashView != null) {
            splashView.setVisibility(View.GONE);
            ((ViewGroup) splashView.getParent()).removeView(splashView);
            splashView = null;
        }
        Activity activity = BGSession.getMainActivity();
        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
        contentView.getChildAt(0).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the current recommendation overlay, or null when none is shown or it has been
     * closed.
     */
    public View getSplashView() {
        return splashView;
    }

    /**
     * True while an update download runs; set on the first tap and cleared only on download status
     * 1 or 2.
     */
    boolean isDownloading = false;

    /**
     * Opens the forced-update dialog; tapping OK downloads the package from packUrl with
     * BGDownloadHelper. Progress is shown as a percentage and in megabytes of 1,000,000 bytes.
     * Example: 25,000,000 of 50,000,000 gives 50% and 25.0mb/50.0mb. The finish status picks the
     * next step: 1 installs, 2 allows a retry, and 3 or 4 only show the message text.
     */
    public void showStrongUpdate(final Activity activity, final String packUrl, String content) {
        View view = LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_strong_update_view"), null);
        final BGPopWindow popWindow = new BGPopWindow(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, true);
        View rootview = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        popWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

        TextView tv_content = view.findViewById(BGUIHelper.ID("bg_content"));
        tv_content.setText(content);
        final ProgressBar progressBar = view.findViewById(BGUIHelper.ID("bg_progress"));
        final TextView progressBarDes = view.findViewById(BGUIHelper.ID("bg_progress_des"));

        final Button btnOk = view.findViewById(BGUIHelper.ID("bg_btn_ok"));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while a download is running so only one BGDownloadHelper works at a
                // time.
                if (isDownloading) return;
                isDownloading = true;
                new BGDownloadHelper(BGSession.getMainActivity(), packUrl, new BGDownloadHelper.DownloadListener() {
                    @Override
                    public void onProgress(int current, int total) {
                        int progress = (int) ((float) current / total * 100);
                        String currentProgress = progress + "%";
                        // The animated setProgress overload is used only above API 24; level 24
                        // and below take the plain call.
                        if (android.os.Build.VERSION.SDK_INT > 24) {
                            progressBar.setProgress(progress, true);
                        } else {
                            progressBar.setProgress(progress);
                        }
                        DecimalFormat df = new DecimalFormat("0.0");
                        String currentSize = df.format((float) current / 1000000) + "mb";
                        String totalSize = df.format((float) total / 1000000) + "mb";
                        progressBarDes.setText("下载中：" + currentProgress + " " + currentSize + "/" + totalSize);
                        // Grays the button during the download as a sign that taps do nothing now.
                        btnOk.setBackgroundColor(Color.GRAY);
                    }

                    @Override
                    public void onFinish(String content, int status) {
                        // Status 1 means success, and content is then the downloaded file path.
                        if (status == 1) {
                            /**
                             * content 是文件路径
                             */
                            final String filePath = content;
                            if (android.os.Build.VERSION.SDK_INT > 24) {
                                progressBar.setProgress(progressBar.getMax(), true);
                            } else {
                                progressBar.setProgress(progressBar.getMax());
                            }
                            progressBarDes.setText("下载结束");
                            btnOk.setBackgroundColor(activity.getResources().getColor(android.R.color.holo_orange_dark));

                            isDownloading = false;
                            // The installer is started right away, and the button is relabelled so
                            // the user can start it again.
                            BGApkHelper.installAPK(filePath);

                            btnOk.setText("立即安装");
                            // Replacing the click listener means later taps reinstall the file
                            // instead of downloading again.
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BGApkHelper.installAPK(filePath);
                                }
                            });
                        }
                        // Clearing the flag lets the same download listener start a fresh download
                        // when the relabelled button is tapped.
                        if (status == 2) { //下载失败
                            isDownloading = false;
                            btnOk.setText("重试");
                        }
                        // Statuses 3 and 4 only show the text in content and leave isDownloading
                        // unchanged.
                        if (status == 3) {
                            progressBarDes.setText(content);
                        }
                        if(status==4){
                            progressBarDes.setText(content);
                        }
                    }
                });

            }
        });


    }


}
