/*
 * Drives the SDK's login lifecycle from one lazily created instance. login waits in one-second
 * steps while a splash view or mini game is showing, then tries a stored token and falls back to a
 * popup login window; chLogin logs in with channel parameters instead. Every success path ends in
 * loginSuccess, which sets up the float window, reporting, bulletin, real-name prompt, web socket,
 * update check, saved credentials and downloader, and only hands the game its login info once the
 * user-info request returns. switchAccount and gameLoginOut both log the stored token out on the
 * server before clearing it and cancelling the five-minute anti-addiction timer, which the shared
 * fields keep between calls.
 */
package com.bg.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGMiniGameManager;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.download.BGDownloadManager;
import com.bg.sdk.common.helper.BGApkHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.shortcut.BGShortcutManager;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.floatwin.BGFloatWinManager;
import com.bg.sdk.init.BGInitAction;
import com.bg.sdk.login.ui.BGLoginNavigationView;
import com.bg.sdk.pay.BGOrderManager;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportAction;
import com.bg.sdk.report.BGReportManager;
import com.bg.sdk.usercenter.BGUserCenterManager;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BGLoginManager {

    /**
     * Created on the first getInstance call behind an unsynchronized null check.
     */
    private static BGLoginManager instance = null;

    private BGLoginManager(){}

    public static BGLoginManager getInstance(){
        if(instance == null)
            instance = new BGLoginManager();
        return instance;
    }

    /**
     * Set by login and chLogin and read later by asynchronous callbacks, so the listener from the
     * most recent call receives the result.
     */
    private BGLoginListener mLoginListener;
    /**
     * The login popup while it is open, or null. showLoginView refuses to open a second window
     * while it is showing, and the popup callback drops results once it has been cleared.
     */
    private BGPopWindow mPopWin;
    /**
     * Set by setLoginOutListener; while it is null, gameLoginOut only prints a stack trace and
     * returns.
     */
    private BGLoginOutListener mLoginOutListener;


    /**
     * 登录成功后的处理
     *   1.关闭切换账号
     *   2.创建浮窗
     *   3.上报相应数据
     *   4.显示公告
     *   5.显示实名认证，之后获取用户信息并回调游戏的登录，开始防沉迷检查
     *   6.连接上Web Socket
     *   7.查询是否是最新的版本
     *   8.保存帐号密码
     */
    public void loginSuccess(final BGLoginInfo info){
        // 关闭切换账号
        BGSession.setSwitching(false);
        BGFloatWinManager.getInstance().createFloatWin(BGSession.getMainActivity());
        // 上报相应的数据
        BGReportManager.getInstance().reportOnlineSchedule();
        // 显示公告
        BGTipsManager.getInstance().showBulletin(BGSession.getMainActivity());
        // 显示实名认证
        BGTipsManager.getInstance().showRealName(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                // Runs only after the real-name prompt finishes, and reads the user id and
                // authorize code from the session rather than from info.
                BGLoginAction.requestUserInfo(BGSession.getLoginInfo().getUserId(),
                        BGSession.getLoginInfo().getAuthorizeCode(), new BGSDKListener() {

                    @Override
                    public void onFinish(Map<String, Object> map, String code) {
                        // Age stays "0" when the user-info request fails, so the game is still
                        // told about the login, just without an age.
                        String age = "0";
                        if (code.equals(BGErrorCode.SUCCESS)) {
                            JSONObject data = (JSONObject)map.get("data");
                            age = data.optString("age");
                            BGSession.setUserInfo(data);
                        }

                        if (mLoginListener != null) {
                            info.setAge(age);
                            // The ad position and package ids are copied from channel parameters
                            // onto info just before it is handed to the game.
                            info.setAdPositionId(BGCHParams.getParams("TX_AD_POSITION_ID"));
                            info.setPackageId(BGCHParams.getParams("TX_PACKAGE_ID"));
                            mLoginListener.loginSuccess(info);
                        }

                        // 检查防沉迷
                        checkAA();
                        // 防沉迷定时查询
                        startCheckAASchedule();
                    }
                });
            }
        });
        // 连接上web socket
        BGWebSocketManager.getInstance().connect();

        // 查询是否是最新版本
        BGInitAction.requestForceUpdate(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                // Only is_force equal to 1 opens the forced-update prompt; any other value, or a
                // failed request, leaves the game running.
                if (code.equals(BGErrorCode.SUCCESS)) {
                    JSONObject data = (JSONObject)map.get("data");
                    // 检测是否需要强制更新
                    int isForce = data.optInt("is_force");
                    if (isForce == 1) {
                        String url = data.optString("new_package_url");
                        String content = data.optString("content");
                        BGTipsManager.getInstance().showStrongUpdate(BGSession.getMainActivity(), url, content);
                    }
                }
            }
        });

        // 保存帐号密码
        if (info.getPassword().length() > 0 && BGSession.getInitModel().getIs_save_account() == 1) {
            // Only the double MD5, MD5(MD5(pwd) + pwd), goes into the history. Saving is skipped
            // for an empty password or when the init model's is_save_account is not 1.
            String pwd = BGHttp.stringToMD5(BGHttp.stringToMD5(info.getPassword()) + info.getPassword());
            BGLoginInfoManager.saveLoginInfoHistory(info.getAccount(), pwd);
            // The account bitmap receives the plain password, not the hash.
            BGApkHelper.createAccountBitmap(info.getAccount(), info.getPassword());
        }
        // 初始化 下载器
        BGDownloadManager.getInstance().initDownloader();

        //创建桌面快捷方式
        BGShortcutManager.requestShortcutInfo();

        // 提前创建订单管理实例
        BGOrderManager.getInstance();

    }

    /**
     * ch 登录
     * @param chParams
     * @param listener
     */
    public void chLogin(Map<String, String> chParams, final BGLoginListener listener) {
        // Stored before the request so loginSuccess can reach the listener once the server
        // answers.
        mLoginListener = listener;
        BGLoginAction.chTokenLogin(chParams, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                // A BGLoginInfo under "info" marks success; anything else is a failure whose
                // message is toasted before loginFail is called with the code.
                Object o = map.get("info");
                if (o instanceof BGLoginInfo) {
                    loginSuccess((BGLoginInfo)o);
                } else {
                    String msg;
                    // Any exception from reading or showing msg is swallowed, so loginFail is
                    // still called.
                    try {
                        msg = (String)map.get("msg");
                        BGLog.toast(msg);
                    } catch (Exception e) {}
                    listener.loginFail(code);

                }
            }
        });
    }

    /**
     * 登录流程
     * A.自动登录
     *     如果登录成功，进入登录后的流程；登录失败，弹出登录窗口
     * B.显示登录窗口
     *     登录成功，进入登录后流程；登录失败，提示原因
     *
     * 闪屏或小游戏显示时，延迟1秒后重试
     */
    public void login(final BGLoginListener listener) {
        View splash = BGTipsManager.getInstance().getSplashView();
        boolean isSplashShow = false;
        // isShown is true only when the view and all its ancestors are visible, so a hidden or
        // detached splash does not delay login.
        if (splash != null && splash.isShown()) {
            isSplashShow = true;
        }

        boolean isPlaying = BGMiniGameManager.getInstance().isMiniGameRun();
        // 当闪屏或小游戏显示时 延迟1秒
        if(isSplashShow || isPlaying) {
            // Re-enters login rather than performLogin, so the check repeats every second until
            // neither the splash nor the mini game is showing. A Handler created this way posts
            // back to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    login(listener);
                }
            }, 1000);
        } else {
            performLogin(listener);
        }

    }

    private void performLogin(final BGLoginListener listener) {
        mLoginListener = listener;
        // A null token array sends the user straight to the login window; otherwise elements 0 and
        // 1 go to the token-login request.
        String[] loginParams = BGSPHelper.loadToken();
        if(loginParams != null) {
            // 有token时先自动登录，失败则显示登录窗口
            BGLoginAction.requestTokenLogin(loginParams[0], loginParams[1], new BGSDKListener() {

                @Override
                public void onFinish(Map<String, Object> map, String code) {
                    Object o = map.get("info");
                    // On success the switch-account tip is shown first and loginSuccess runs only
                    // from its callback; any other result is treated as an expired token.
                    if(o instanceof BGLoginInfo) {
                        // 显示切换账号提示
                        BGTipsManager.getInstance().showSwitchAccoutTips(new BGSDKListener() {
                            @Override
                            public void onFinish(Map<String, Object> map, String code) {
                                BGLog.d("自动登录成功");
                                loginSuccess((BGLoginInfo)o);
                            }
                        });
                    } else {
                        BGLog.toast("登录过期!");
                        showLoginView();
                    }
                }
            });
        } else {
            showLoginView();
        }
    }


    private void showLoginView() {
        Activity mainActivity = BGSession.getMainActivity();
        // Without a main activity there is nothing to attach the window to.
        if (mainActivity == null) {
            BGLog.toast("请先初始化SDK!");
            return;
        }
        // 如果是打开状态的时候 点击无效
        if(mPopWin != null && mPopWin.isShowing()) {
            BGLog.d("showLoginView--isShow：" + mPopWin.isShowing() + ", reset status.");
            return;
        }
        // 弹框登录
        BGLoginNavigationView loginView = new BGLoginNavigationView(mainActivity, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                // 判断登录成功的处理
                if(mPopWin == null)
                    return;
                // Because the check above returns once mPopWin is cleared, a late second success
                // cannot call loginSuccess a second time.
                Object o = map.get("info");
                if (o instanceof BGLoginInfo) {
                    // The popup is closed and cleared before the tip is shown, which also lets
                    // showLoginView open a new window later.
                    mPopWin.closePopWin();
                    mPopWin = null;

                    // 登录成功的日志上报
                    BGReportAction.reportActionLog(BGDataEntity.create()
                            .setDataType(BGDataEntity.REPORT_CLOSE_LOGIN_VIEW));
                    // 显示切换账号提示
                    BGTipsManager.getInstance().showSwitchAccoutTips(new BGSDKListener() {
                        @Override
                        public void onFinish(Map<String, Object> map, String code) {
                            BGLog.d("登录成功");
                            loginSuccess((BGLoginInfo)o);
                        }
                    });
                } else {
                    // On failure, "info" holds the error message string. It is toasted and passed
                    // to loginFail, and the window stays open for another try.
                    BGLog.toast((String)o);
                    if (mLoginListener != null)
                        mLoginListener.loginFail((String) o);
                }
            }
        });
        mPopWin = new BGPopWindow(mainActivity, loginView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Anchored to the main activity's content view and centered with no offset.
        View rootView = mainActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        mPopWin.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
        mPopWin.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        // 登录窗口显示的日志上报
        BGReportAction.reportActionLog(BGDataEntity.create()
                .setDataType(BGDataEntity.REPORT_SHOW_LOGIN_VIEW));
    }

    /**
     * 切换账号
     */
    public void switchAccount() {

        final String[] loginParams = BGSPHelper.loadToken();
        // 有token时先请求退出登录，再显示登录窗口
        if(loginParams != null && loginParams.length > 0) {
            // Only a SUCCESS code clears the token, stops the timer, marks the session as
            // switching and reopens the window. A failure only toasts the server message and
            // leaves the current login as it is.
            BGLoginAction.requestLoginOut(loginParams[0], loginParams[1], new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> map, String code) {
                    if (code.equals(BGErrorCode.SUCCESS)) {
                        // 清除登录token
                        BGSPHelper.clearToken();
                        // 停止防沉迷定时查询，下次登录成功时重新开始
                        if(checkAATimer != null) checkAATimer.cancel();
                        // Nulling the field lets startCheckAASchedule create a new Timer after the
                        // next successful login, since a cancelled Timer cannot be scheduled
                        // again.
                        checkAATimer = null;
                        // loginSuccess sets this flag back to false.
                        BGSession.setSwitching(true);
                        showLoginView();
                    } else {
                        BGLog.toast((String)map.get("msg"));
                    }
                }
            });
        } else {
            showLoginView();
        }
    }

    public void gameLoginOut() {
        if (mLoginOutListener == null) {
            new Exception("没有接入切换账号回调接口").printStackTrace();
            return;
        }

        final String[] loginParams = BGSPHelper.loadToken();
        // 有token时先请求退出登录
        if(loginParams != null && loginParams.length > 0) {
            // Unlike switchAccount, success here also hides the float window and user center and
            // disconnects the web socket, then reports through the logout listener instead of
            // opening the login window.
            BGLoginAction.requestLoginOut(loginParams[0], loginParams[1], new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> map, String code) {
                    if (code.equals(BGErrorCode.SUCCESS)) {
                        // 清除登录token
                        BGSPHelper.clearToken();
                        // 隐藏浮窗
                        BGFloatWinManager.getInstance().hideFloatWin();
                        BGUserCenterManager.getInstance().hideUserCenter();
                        //设置切换账号为true
                        BGSession.setSwitching(true);

                        //断开与服务器的连接
                        BGWebSocketManager.getInstance().disconnect();
                        // 停止防沉迷定时查询，下次登录成功时重新开始
                        if(checkAATimer != null) checkAATimer.cancel();
                        checkAATimer = null;

                        if (mLoginOutListener != null) {
                            mLoginOutListener.loginOutSuccess(null);
                        }
                    } else {
                        String msg = (String)map.get("msg");
                        BGLog.toast(msg);
                        if (mLoginOutListener != null) {
                            mLoginOutListener.loginOutFail(msg);
                        }
                    }
                }
            });
        } else {
            // With no stored token, nothing is sent to the server and the game is told right away
            // that logout succeeded.
            mLoginOutListener.loginOutSuccess(null);
        }
    }

    public void setLoginOutListener(BGLoginOutListener loginOutListener) {
        this.mLoginOutListener = loginOutListener;
    }

    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000, used as both the first delay and the
     * repeat interval.
     */
    private long PERIOD = 1000 * 60 * 5;
    /**
     * Null when no schedule is running; created after a successful login and cancelled by
     * switchAccount and gameLoginOut.
     */
    private Timer checkAATimer;
    private void startCheckAASchedule() {
        // 防沉迷校验 5分钟检查一次
        if(checkAATimer == null) {
            // TimerTask.run executes on the Timer's own background thread, not on the UI thread.
            checkAATimer = new Timer();
            checkAATimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkAA();
                }
            }, PERIOD, PERIOD);

        }
    }

    private void checkAA() {
        // Any non-SUCCESS code is treated as a block: the server message is toasted and
        // BGSDK.loginOut is called three seconds later.
        BGInitAction.requestAntiAddiction(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                if (!code.equals(BGErrorCode.SUCCESS)) {
                    String msg = (String) map.get("msg");
                    BGLog.toast(msg);
                    // 提示后3秒退出登录
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BGSDK.loginOut();
                        }
                    }, 3000);
                }
            }
        });
    }

}
