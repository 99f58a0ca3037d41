/*
 * Builds and posts the login-related HTTP requests and turns successful login replies into
 * BGLoginInfo objects. Each request except requestSendCode starts from
 * BGParamsHelper.deviceParams() and adds its own fields, and every request goes through
 * BGHttp.post. All login variants share the private login method. On success it saves the user id
 * and token, records history for non-token logins, sets the session's login info and hands the
 * caller a map holding only "info". Failures are forwarded untouched. Passwords are sent as
 * MD5(MD5(p) + p) unless the caller says they are already in that form.
 */
package com.bg.sdk.login;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGTimeHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class BGLoginAction {

    /**
     * Keys used both as request parameter names and as fields of the login reply.
     */
    public static final String ACCOUNT = "account";
    public static final String USER_ID = "tx_id";
    public static final String TOKEN = "token";

    /**
     * In login only LOGIN_TYPE_TOKEN changes behavior, by suppressing the history write; the phone
     * and normal values are treated alike.
     */
    private static final int LOGIN_TYPE_PHONE = 1;
    private static final int LOGIN_TYPE_NORMAL = 2;
    private static final int LOGIN_TYPE_TOKEN = 3;

    // 手机号验证登录.
    public static void requestPhoneLogin(String phoneNum, String code, BGSDKListener listener) {
        final Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("phone", phoneNum);
        params.put("verify_code", code);
        String url = BGUrl.BG_URL_PHONE_LOGIN;
        // History is saved under the phone number with an empty password, since this flow has no
        // password.
        login(url, params, phoneNum, "", LOGIN_TYPE_PHONE, listener);
    }

    // 账号密码登录
    public static void requestLogin(String account, String passWord,
                                    boolean isMd5PassWord, BGSDKListener listener) {

        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("account", account);

        String finalPwd;
        // true means passWord is already the double hash, for example one replayed from history,
        // and it is sent unchanged.
        if (isMd5PassWord) {
            finalPwd = passWord;
        } else {
            // For "abc" the sent value is stringToMD5(stringToMD5("abc") + "abc").
            finalPwd = BGHttp.stringToMD5(BGHttp.stringToMD5(passWord) + passWord);
        }

        params.put("password", finalPwd);
        String url = BGUrl.BG_URL_LOGIN;
        // The hashed finalPwd, not the typed password, is what login records in history.
        login(url, params, account, finalPwd, LOGIN_TYPE_NORMAL, listener);
    }

    // token自动登录, 不需要用户密码
    public static void requestTokenLogin(String userId, String token, BGSDKListener listener) {
        final Map<String, String> params = BGParamsHelper.deviceParams();
        params.put(TOKEN, token);
        params.put(USER_ID, userId);
        String url = BGUrl.BG_URL_LOGIN;
        // Empty save values and LOGIN_TYPE_TOKEN mean no history entry is written.
        login(url, params, "", "", LOGIN_TYPE_TOKEN, listener);
    }

    /**
     * putAll lets caller-supplied parameters replace device parameters with the same key; the
     * request counts as a token login, so no history is written.
     */
    public static void chTokenLogin(Map<String, String> chParams, BGSDKListener listener) {
        final Map<String, String> params = BGParamsHelper.deviceParams();
        params.putAll(chParams);
        String url = BGUrl.BG_URL_LOGIN;
        login(url, params, "", "", LOGIN_TYPE_TOKEN, listener);
    }

    /**
     * saveKey and saveVal are the history entry written on success; they are ignored for
     * LOGIN_TYPE_TOKEN.
     */
    private static void login(String url, final Map<String, String> params, final String saveKey, final String saveVal, final int type, final BGSDKListener listener) {
        BGHttp.post(url, params, true, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String code) {
                if (code.equals(BGErrorCode.SUCCESS)) {
                    JSONObject dataJson = (JSONObject) data.get("data");
                    // optString returns "" for missing fields, so absent values become empty
                    // strings, not null.
                    String token = dataJson.optString(TOKEN);
                    String userId = dataJson.optString(USER_ID);
                    String account = dataJson.optString(ACCOUNT);
                    String pwd = dataJson.optString("password");

                    // Copies every key of the optional ext object; a missing or empty ext gives an
                    // empty map, never null.
                    JSONObject extJson = dataJson.optJSONObject("ext");
                    Map<String, Object> extMap = new HashMap<>();
                    if (extJson != null && extJson.length() > 0) {
                        Iterator<String> it = extJson.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            extMap.put(key, extJson.opt(key));
                        }
                    }

                    BGLoginInfo loginInfo = new BGLoginInfo();
                    loginInfo.setAuthorizeCode(token);
                    loginInfo.setUserId(userId);
                    loginInfo.setAccount(account);
                    loginInfo.setPassword(pwd);
                    loginInfo.setExt(extMap);
                    // 首次登录标志
                    int isFirstLogin = dataJson.optInt("is_first_login");
                    // Only the integer 1 marks a first login; a missing field or any other value
                    // means false.
                    if (isFirstLogin == 1) {
                        loginInfo.setFirstLogin(true);
                    } else {
                        loginInfo.setFirstLogin(false);
                    }

                    // Saved on every successful login; this is what BGBoxLoginManager.login loads
                    // on the next automatic login.
                    BGSPHelper.saveToken(userId, token);
                    // 不保存token登录账号历史
                    if (type != LOGIN_TYPE_TOKEN) {
                        BGLoginInfoManager.saveLoginInfoHistory(saveKey, saveVal);
                    }
                    BGSession.setLoginInfo(loginInfo);

                    // The caller gets a new map holding only "info"; the raw server data is not
                    // passed on.
                    Map<String, Object> callBackInfo = new HashMap<>();
                    callBackInfo.put("info", loginInfo);
                    listener.onFinish(callBackInfo, code);
                } else {
                    // On failure the server map is passed as is, with no "info" entry, which
                    // BGBoxLoginManager.login uses to detect failure.
                    listener.onFinish(data, code);
                }
            }
        });
    }

    /**
     * The listener goes straight to BGHttp.post, so callers see the raw response.
     */
    public static void requestLoginOut(String userId, String token, BGSDKListener listener) {

        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put(USER_ID, userId);
        params.put(TOKEN, token);

        String url = BGUrl.BG_URL_LOGIN_OUT;

        BGHttp.post(url, params, true, listener);
    }

    public static void requestSendCode(String account, BGSDKListener listener) {
        // Starts from an empty map, not device parameters, and adds the channel's ad position and
        // package ids.
        Map<String, String> params = new HashMap<>();
        params.put("phone", account);
        params.put("ad_position_id", BGCHParams.getParams("TX_AD_POSITION_ID"));
        params.put("package_id", BGCHParams.getParams("TX_PACKAGE_ID"));
        params.put("event_time", BGTimeHelper.getTimestampForSecond() + "");

        String url = BGUrl.BG_URL_SEND_CODE;

        BGHttp.post(url, params, true, listener);
    }

    /**
     * On success, account and password are copied from the reply's data object into the same map
     * before the callback, so callers read data.get("account") and data.get("password"). A failure
     * passes through unchanged.
     */
    public static void requestNewAccount(final BGSDKListener listener) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        String url = BGUrl.BG_URL_FAST_ACCOUNT;

        BGHttp.post(url, params, true, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String code) {
                if (code.equals(BGErrorCode.SUCCESS)) {
                    JSONObject dataJson = (JSONObject) data.get("data");
                    data.put("account", dataJson.optString("account"));
                    data.put("password", dataJson.optString("password"));
                }
                listener.onFinish(data, code);
            }
        });
    }

    // 修改密码, 需要验证码
    public static void requestAlterPassword(String account, String verifyCode, String password, BGSDKListener listener) {

        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put(ACCOUNT, account);
        // Same double hash as requestLogin with isMd5PassWord false, so the new password matches
        // what later logins send.
        String md5Pwd = BGHttp.stringToMD5(BGHttp.stringToMD5(password) + password);
        params.put("password", md5Pwd);
        params.put("verify_code", verifyCode);

        String url = BGUrl.BG_URL_SMS_ALTER_PASSWORD;

        BGHttp.post(url, params, true, listener);
    }

    public static void requestUserInfo(String userId, String token,
                                       BGSDKListener listener) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put(USER_ID, userId);
        params.put(TOKEN, token);

        String url = BGUrl.BG_URL_QUERY_USER_INFO;

        BGHttp.post(url, params, false, listener);
    }

    public static void requestRealName(String type, BGSDKListener listener) {
        Map<String, String> params = BGParamsHelper.deviceParams();

        // With no logged-in session the request is sent without user id and token.
        if (BGSession.getLoginInfo() != null) {
            params.put(BGLoginAction.USER_ID, BGSession.getLoginInfo().getUserId());
            params.put(BGLoginAction.TOKEN, BGSession.getLoginInfo().getAuthorizeCode());
        }

        params.put("type", type);
        String url = BGUrl.BG_URL_REALNAME;
        BGHttp.post(url, params, false, listener);
    }
}
