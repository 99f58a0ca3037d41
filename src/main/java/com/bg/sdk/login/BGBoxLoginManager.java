/*
 * Drives automatic login, account switching and logout, wrapping the network calls in
 * BGLoginAction and reacting to their results; BGLoginAdapter routes here when isBox is true.
 * Automatic login tries the stored token first, then the newest saved account, then a newly issued
 * account. Each successful login ends in loginSuccess, which clears the switching flag, notifies
 * the game, opens the websocket, checks for a forced update and records history. The login and
 * logout listeners are state shared by all flows: login must run before anything that reaches
 * mLoginListener, and setLoginOutListener before gameLoginOut.
 */
package com.bg.sdk.login;

import android.os.Handler;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.helper.BGApkHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.floatwin.BGFloatWinManager;
import com.bg.sdk.init.BGInitAction;
import com.bg.sdk.usercenter.BGUserCenterManager;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BGBoxLoginManager {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static BGBoxLoginManager instance = null;

    /**
     * Set only by login; every success path calls it through loginSuccess without a null check, so
     * login must have run first.
     */
    private BGLoginListener mLoginListener;
    /**
     * Set by setLoginOutListener; gameLoginOut does nothing but print a stack trace while it is
     * null.
     */
    private BGLoginOutListener mLoginOutListener;
    private BGPopWindow mPopWin;

    /**
     * Created once by startCheckAASchedule; a non-null value means the periodic check is already
     * scheduled.
     */
    private Timer checkAATimer;
    /**
     * Delay and interval of the periodic check in milliseconds: 300000 ms is 5 minutes.
     */
    private long PERIOD = 300000L;

    private BGBoxLoginManager() {
    }

    public static BGBoxLoginManager getInstance() {
        if (instance == null) {
            instance = new BGBoxLoginManager();
        }
        return instance;
    }

    /**
     * Common tail of every successful login. The switching flag is cleared and the game is told
     * before the websocket connects. The forced-update request is asynchronous, so its dialog can
     * appear after the game has already received the login.
     */
    public void loginSuccess(BGLoginInfo loginInfo) {
        BGSession.setSwitching(false);

        BGTipsManager.getInstance().showBulletin(BGSession
                .getMainActivity());
        mLoginListener.loginSuccess(loginInfo);
        BGWebSocketManager.getInstance().connect();

        // 进行强制更新检查
        BGInitAction.requestForceUpdate(new BGSDKListener() {

            @Override
            public void onFinish(Map<String, Object> data, String code) {
                // The strong-update dialog appears only when the request succeeds and is_force
                // equals 1; optInt yields 0 for a missing field, so a missing flag means no
                // dialog.
                if (code.equals(BGErrorCode.SUCCESS)) {
                    JSONObject dataJson = ((JSONObject) data.get("data"));
                    int isForce = dataJson.optInt("is_force");
                    if (isForce == 1) {
                        String packUrl = dataJson.optString("new_package_url");
                        String content = dataJson.optString("content");

                        BGTipsManager.getInstance().showStrongUpdate(
                                BGSession.getMainActivity(), packUrl, content);
                    }
                }
            }
        });

        String account = loginInfo.getAccount();
        String password = loginInfo.getPassword();
        // The password comes from the login reply's password field, read with optString, so it is
        // empty when the server sends none; history and the bitmap are then skipped.
        if (password.length() > 0) {
            // 保存登录历史
            password = BGHttp.stringToMD5(BGHttp.stringToMD5(password)
                    + password);
            // Stored as MD5(MD5(p) + p), the same form requestLogin sends, so silenceLogin can
            // replay it with isMd5 true. For p = "abc" the stored value is
            // stringToMD5(stringToMD5("abc") + "abc").
            BGLoginInfoManager.saveLoginInfoHistory(account, password);

            // 保存账号密码截图
            BGApkHelper.createAccountBitmap(account, loginInfo.getPassword());
        }
    }

    /**
     * The caller's listener always gets the raw result first; loginSuccess, and with it the game's
     * login listener, runs only on success.
     */
    public void phoneLogin(String phone, String code, final BGSDKListener listener) {
        BGLoginAction.requestPhoneLogin(phone, code, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String code) {
                listener.onFinish(data, code);
                if (code.equals(BGErrorCode.SUCCESS)) {
                    BGLoginInfo loginInfo = (BGLoginInfo) data.get("info");
                    loginSuccess(loginInfo);
                } else {
                    String errorMessage = (String) data.get("msg");
                    errorMessage += ":" + code;
                }
            }
        });
    }

    /**
     * Two steps: the server issues an account, then it is logged in with its plain password (isMd5
     * false, so requestLogin hashes it). A first-step failure reaches the caller and is toasted as
     * the raw code. A second-step failure reaches only the caller.
     */
    public void quickLogin(final BGSDKListener listener) {
        BGLoginAction.requestNewAccount(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String code) {
                if (code.equals(BGErrorCode.SUCCESS)) {
                    final String account = (String) data.get("account");
                    final String pwd = (String) data.get("password");
                    BGLoginAction.requestLogin(account, pwd, false, new BGSDKListener() {
                        @Override
                        public void onFinish(Map<String, Object> data, String code) {
                            listener.onFinish(data, code);
                            if (code.equals(BGErrorCode.SUCCESS)) {
                                // The toast reflects whether createAccountBitmap reported that it
                                // wrote the account image.
                                boolean isSuccess = BGApkHelper.createAccountBitmap(account, pwd);
                                if (isSuccess) {
                                    BGLog.toast("已成功保存账号截图！");
                                } else {
                                    BGLog.toast("建议绑定手机号，防止账号丢失！");
                                }
                                BGLoginInfo loginInfo = (BGLoginInfo) data.get("info");
                                loginSuccess(loginInfo);
                            } else {
                                String errorMessage = (String) data.get("msg");
                                errorMessage += ":" + code;
                            }
                        }
                    });
                } else {
                    listener.onFinish(data, code);
                    BGLog.toast(code);
                }
            }
        });
    }

    /**
     * isMd5pwd tells requestLogin whether pwd is already the double hash. The account bitmap and
     * its toast appear only when the reply flags is_first_login.
     */
    public void accountLogin(final String account, final String pwd, boolean isMd5pwd, final BGSDKListener listener) {
        BGLoginAction.requestLogin(account, pwd, isMd5pwd, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String code) {
                listener.onFinish(data, code);
                if (code.equals(BGErrorCode.SUCCESS)) {
                    BGLoginInfo loginInfo = (BGLoginInfo) data.get("info");

                    if (loginInfo.isFirstLogin()) {
                        // pwd is passed as given, so when isMd5pwd is true the bitmap receives the
                        // hash rather than the typed password.
                        boolean isSuccess = BGApkHelper.createAccountBitmap(account, pwd);
                        if (isSuccess) {
                            BGLog.toast("已成功保存账号截图！");
                        } else {
                            BGLog.toast("建议绑定手机号，防止账号丢失！");
                        }
                    }

                    loginSuccess(loginInfo);
                } else {
                    String errorMessage = (String) data.get("msg");
                    errorMessage += ":" + code;
                }
            }
        });
    }

    // 自动登录是依次使用 本地token、记录账号、随机账号的顺序
    public void login(BGLoginListener loginListener) {
        // Stored before any request so every later callback, including loginSuccess, can reach it.
        mLoginListener = loginListener;

        // null means no stored token; otherwise token[0] is sent as the user id and token[1] as
        // the token, the order BGLoginAction.login saves them in.
        String[] token = BGSPHelper.loadToken();
        if (token != null) {
            BGLoginAction.requestTokenLogin(token[0], token[1],
                    new BGSDKListener() {

                        @Override
                        public void onFinish(Map<String, Object> data,
                                             String code) {

                            // Success is judged by the presence of a BGLoginInfo under "info", not
                            // by the code. BGLoginAction.login puts one there only on success and
                            // otherwise forwards the server map, so any failure falls back to
                            // silenceLogin.
                            Object object = data.get("info");
                            if (object instanceof BGLoginInfo) {
                                BGLoginInfo loginInfo = (BGLoginInfo) object;
                                loginSuccess(loginInfo);
                            } else {
                                // 否则用之前的账号登录
                                BGLog.toast("登录过期!");
                                silenceLogin();
                            }
                        }
                    });
        } else {
            silenceLogin();
        }
    }

    // 无声登录，已有登录历史，直接使用登录历史最近的账号登录
    // 没有登录历史，系统帮助注册新账号，并保存到历史记录
    private void silenceLogin() {
        // Read from shared preferences, and refilled from the SD card record when that is empty
        // (see BGLoginInfoManager).
        List<Map<String, String>> accountHistory = BGLoginInfoManager
                .loadAccountHistory();
        if (accountHistory.size() > 0) {
            // Only the first history entry is used: its first key is the account and its first
            // value the stored password. The stored value is sent unchanged with isMd5 true, so it
            // must already be in the double-hash form that loginSuccess and requestLogin record.
            final String account = "" + accountHistory.get(0).keySet().toArray()[0];
            final String password = "" + accountHistory.get(0).values().toArray()[0];

            BGLoginAction.requestLogin(account, password, true,
                    new BGSDKListener() {

                        @Override
                        public void onFinish(Map<String, Object> data, String code) {

                            if (code.equals(BGErrorCode.SUCCESS)) {
                                BGLoginInfo loginInfo = (BGLoginInfo) data.get("info");
                                loginSuccess(loginInfo);
                            } else {
                                String errorMessage = (String) data.get("msg");
                                errorMessage += ":" + code;
                                // Unlike the public login methods, the silent path reports failure
                                // to the game listener, as "message:code".
                                mLoginListener.loginFail(errorMessage);
                            }
                        }
                    });
        } else {
            silenceReg();
        }
    }

    /**
     * Same two-step account creation as quickLogin, but results go only to mLoginListener. A
     * failed account request is reported with a fixed failure text instead of the server message.
     */
    private void silenceReg() {

        BGLoginAction.requestNewAccount(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String code) {

                if (code.equals(BGErrorCode.SUCCESS)) {
                    final String account = (String) data.get("account");
                    final String password = (String) data.get("password");

                    BGLoginAction.requestLogin(account, password, false,
                            new BGSDKListener() {

                                @Override
                                public void onFinish(Map<String, Object> data, String code) {

                                    if (code.equals(BGErrorCode.SUCCESS)) {
                                        boolean isSuccess = BGApkHelper.createAccountBitmap(account, password);
                                        if (isSuccess) {
                                            BGLog.toast("已成功保存账号截图！");
                                        } else {
                                            BGLog.toast("建议绑定手机号，防止账号丢失！");
                                        }

                                        BGLoginInfo loginInfo = (BGLoginInfo) data.get("info");
                                        loginSuccess(loginInfo);
                                    } else {
                                        String errorMessage = (String) data.get("msg");
                                        errorMessage += ":" + code;
                                        mLoginListener.loginFail(errorMessage);
                                    }
                                }
                            });
                } else {
                    BGLog.toast("登录失败");
                    mLoginListener.loginFail("登录失败");
                }
            }
        });
    }

    // 切换账号
    public void switchAccount() {
        String[] token = BGSPHelper.loadToken();
        if (token != null && token.length > 0) {
            BGLoginAction.requestLoginOut(token[0], token[1],
                    new BGSDKListener() {

                        @Override
                        public void onFinish(Map<String, Object> data, String code) {
                            // After a successful server logout the token is dropped and the
                            // switching flag is set, then loginFail is sent to the game listener.
                            // The flag stays set until the next loginSuccess clears it.
                            if (code.equals(BGErrorCode.SUCCESS)) {
                                BGSPHelper.clearToken();
                                BGSession.setSwitching(true);

                                mLoginListener.loginFail("自动登录失败");
                            } else {
                                String errorMessage = data.get("msg")
                                        + ":" + code;
                                // On a server error the token is kept and the error is only
                                // toasted, with no listener call.
                                BGLog.toast(errorMessage);
                            }
                        }
                    });
        } else {
            // Without a stored token there is no server logout; the game is sent loginFail at
            // once.
            mLoginListener.loginFail("自动登录失败");
        }
    }

    // 退出登录
    public void gameLoginOut() {
        // The exception is only created to print a stack trace, not thrown; without a logout
        // listener nothing else happens.
        if (mLoginOutListener == null) {
            new Exception("没有接入切换账号回调接口").printStackTrace();
            return;
        }

        String[] token = BGSPHelper.loadToken();
        if (token != null && token.length > 0) {
            BGLoginAction.requestLoginOut(token[0], token[1],
                    new BGSDKListener() {
                        @Override
                        public void onFinish(Map<String, Object> data, String code) {
                            if (code.equals(BGErrorCode.SUCCESS)) {

                                // Local state is torn down before loginOutSuccess, so by the time
                                // the game's callback runs there is no token and the socket has
                                // been told to disconnect.
                                BGSPHelper.clearToken();

                                BGFloatWinManager.getInstance().hideFloatWin();
                                BGUserCenterManager.getInstance().hideUserCenter();

                                // 标记为切换状态
                                BGSession.setSwitching(true);

                                BGWebSocketManager.getInstance().disconnect();

                                if (mLoginOutListener != null) {
                                    mLoginOutListener.loginOutSuccess(null);
                                }
                            } else {
                                String errorMessage = data.get("msg")
                                        + ":" + code;
                                BGLog.toast(errorMessage);

                                if (mLoginOutListener != null) {
                                    mLoginOutListener.loginOutFail(errorMessage);
                                }
                            }
                        }
                    });
        } else {
            // No stored token counts as already logged out: success is reported without a server
            // call, and the float window, user center and socket are left untouched.
            mLoginOutListener.loginOutSuccess(null);
        }
    }

    public void setLoginOutListener(BGLoginOutListener loginOutListener) {
        mLoginOutListener = loginOutListener;
    }

    /**
     * Runs checkAA on the Timer's background thread every PERIOD ms, first after one PERIOD; the
     * null check stops repeated calls from adding further timers.
     */
    private void startCheckAASchedule() {
        // 定时检查防沉迷
        if (checkAATimer == null) {
            checkAATimer = new Timer();
            checkAATimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkAA();
                }
            }, PERIOD, PERIOD);
        }
    }

    /**
     * A non-success reply toasts the server message and calls BGSDK.loginOut 3000 ms later.
     */
    private void checkAA() {
        BGInitAction.requestAntiAddiction(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String code) {
                if (!code.equals(BGErrorCode.SUCCESS)) {
                    String errorMsg = (String) data.get("msg");
                    BGLog.toast(errorMsg);
                    // new Handler() binds to the Looper of the thread running this callback, so
                    // that thread must have one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BGSDK.loginOut();
                        }
                    }, 3000L);
                }
            }
        });
    }
}
