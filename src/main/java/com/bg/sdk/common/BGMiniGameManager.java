/*
 * Decides whether to open the mini-game screen, opens it, and signs the user in without any UI.
 * showMiniGame fetches settings from the server and parses the mini_game_config object into
 * MiniGameConfig. It passes the config to BGActivity only when canShow allows: a forced flag shows
 * it every time, otherwise it appears once, guarded by a stored marker. After opening,
 * miniGameLogin tries the saved token, then the first stored account, then a newly registered
 * account, and stops at the first success. isMiniGameRun is set when the screen is opened and
 * cleared when parsing or showing fails.
 */
package com.bg.sdk.common;

import android.content.Intent;
import android.text.TextUtils;

import com.bg.sdk.common.helper.BGApkHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.ui.BGActivity;
import com.bg.sdk.init.BGInitAction;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.login.BGLoginInfo;
import com.bg.sdk.login.BGLoginInfoManager;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BGMiniGameManager {

    /**
     * Created on the first getInstance call.
     */
    private static BGMiniGameManager instance = null;

    /**
     * Set just before the screen is opened and cleared on failure; other code can also change it
     * through setMiniGameRun.
     */
    private boolean isMiniGameRun = false;

    private BGMiniGameManager() {

    }

    public static BGMiniGameManager getInstance() {
        if (instance == null) {
            instance = new BGMiniGameManager();
        }
        return instance;
    }

    public boolean isMiniGameRun() {
        return isMiniGameRun;
    }

    public void setMiniGameRun(boolean miniGameRun) {
        isMiniGameRun = miniGameRun;
    }

    public void showMiniGame() {
        BGInitAction.requestMiniGameInfo(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> objectMap, String code) {
                // Codes other than SUCCESS do nothing and leave the running flag as it was.
                if (code.equals(BGErrorCode.SUCCESS)) {
                    try {
                        // If data is missing or is not a JSONObject, the exception lands in the
                        // catch below and clears the running flag.
                        JSONObject data = (JSONObject) objectMap.get("data");
                        JSONObject configJson = data.optJSONObject("mini_game_config");
                        // When the key is absent, the defaults apply: both flags are 0, so canShow
                        // returns false.
                        MiniGameConfig miniGameConfig = new MiniGameConfig();
                        if (configJson != null) {
                            miniGameConfig = new Gson().fromJson(configJson.toString(), MiniGameConfig.class);
                        }

                        BGLog.e(new Gson().toJson(miniGameConfig));

                        if (!canShow(miniGameConfig)) {
                            return;
                        }
                        isMiniGameRun = true;
                        // The marker is saved before show, so even if starting the activity fails,
                        // later unforced calls will not show it again.
                        BGSPHelper.saveCustom("tx_mini_game_first_open", "1");

                        show(miniGameConfig);
                        // Login runs whether or not show managed to start the activity.
                        miniGameLogin();
                    } catch (Exception e) {
                        BGLog.e(e.toString());
                        isMiniGameRun = false;
                    }
                }
            }
        });
    }

    /**
     * Examples: force 0, show 1 and no marker give true; once the marker is "1", the result is
     * false; force 1 gives true every time. loadCustom must not return null here.
     */
    private boolean canShow(MiniGameConfig miniGameConfig) {
        if (miniGameConfig.getIs_show_mini_game_force() == 1) {
            return true;
        }

        String isFirstString = BGSPHelper.loadCustom("tx_mini_game_first_open");
        if (isFirstString.length() > 0) {
            return false;
        }

        return (miniGameConfig.getIs_show_mini_game() == 1);
    }

    private void show(MiniGameConfig miniGameConfig) {
        try {
            Intent intent = new Intent(BGSession.getMainActivity(), BGActivity.class);
            intent.putExtra("mini_game_config", miniGameConfig);
            BGSession.getMainActivity().startActivity(intent);
        } catch (Exception e) {
            BGLog.e(e.toString());
            e.printStackTrace();
            isMiniGameRun = false;

        }
    }


    public void miniGameLogin() {
        // The token array must hold at least two entries, since [0] and [1] are passed to the
        // token login.
        String[] token = BGSPHelper.loadToken();

        if (token != null) {
            BGLoginAction.requestTokenLogin(token[0], token[1], new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> objectMap, String code) {
                    Object info = objectMap.get("info");
                    // Success is judged by info being a BGLoginInfo, not by the code; anything
                    // else falls back to silenceLogin.
                    if (info instanceof BGLoginInfo) {
                        BGLog.e("小游戏------已完成静默登录01");
                    } else {
                        silenceLogin();
                    }

                }
            });

        } else {
            silenceLogin();

        }
    }

    /**
     * 静默登录
     */
    private void silenceLogin() {
        // Only the first history entry is used: its first key is the account and its first value
        // the password. Concatenation with "" turns null into "null". An empty list goes straight
        // to registration.
        List<Map<String, String>> accountHistory = BGLoginInfoManager.loadAccountHistory();
        //判断是否有账号记录
        if (accountHistory.size() > 0) {
            String mAccount = "" + accountHistory.get(0).keySet().toArray()[0];
            String mPassword = "" + accountHistory.get(0).values().toArray()[0];
            BGLoginAction.requestLogin(mAccount, mPassword, true, new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> objectMap, String code) {
                    if (code.equals(BGErrorCode.SUCCESS)) {
                        BGLog.e("小游戏------已完成静默登录02");

                        try {
                            BGLoginInfo loginInfo = (BGLoginInfo) objectMap
                                    .get("info");
                            // Only a first login sends the broadcast; a missing or wrong-typed
                            // info is ignored silently.
                            if (loginInfo.isFirstLogin()) {

                                Intent intent = new Intent();
                                intent.setAction("com.prisara.silencereg");
                                BGSession
                                        .getMainActivity()
                                        .sendBroadcast(intent);
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        // Any login failure falls through to registering a new account.
                        silenceReg();

                    }

                }
            });

        }

        //若没有账号记录或者登陆失败， 则注册账号并登录
        else {
            silenceReg();

        }

    }

    /**
     * 静默注册并登录
     */
    private void silenceReg() {
        // If registration or the login after it fails, the chain ends with no retry and no
        // callback.
        BGLoginAction.requestNewAccount(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> objectMap, String code) {
                if (code.equals(BGErrorCode.SUCCESS)) {
                    final String mAccount = (String) objectMap.get("account");
                    final String mPassword = (String) objectMap.get("password");

                    BGLoginAction.requestLogin(mAccount, mPassword, false, new BGSDKListener() {
                        @Override
                        public void onFinish(Map<String, Object> objectMap, String code) {
                            if (code.equals(BGErrorCode.SUCCESS)) {
                                try {
                                    BGLoginInfo loginInfo = (BGLoginInfo) objectMap.get("info");
                                    if (loginInfo.isFirstLogin()) {

                                        Intent intent = new Intent();
                                        intent.setAction("com.prisara.silencereg");
                                        BGSession.getMainActivity().sendBroadcast(intent);
                                    }
                                } catch (Exception e) {

                                }

                                // Runs after a successful login with the new credentials, whether
                                // or not the broadcast step threw.
                                BGApkHelper.createAccountBitmap(mAccount, mPassword);
                                BGLog.e("小游戏------已完成静默登录03");

                            }
                        }
                    });


                }
            }
        });

    }


    /**
     * Sent to BGActivity as a Serializable Intent extra. Gson matches these field names to JSON
     * keys by default, so renaming a field stops that key from being read.
     */
    public class MiniGameConfig implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Flags count as on only when exactly 1; any other value, such as 2, counts as off.
         */
        private int is_show_mini_game = 0;
        private int is_show_mini_game_force = 0;
        private int is_landscape = 0;
        private String url = "";
        private long duration = 0;
        private String title = "";
        private String detail = "";
        private String confirm = "好的";


        public int getIs_landscape() {
            return is_landscape;
        }

        public void setIs_landscape(int is_landscape) {
            this.is_landscape = is_landscape;
        }

        public String getConfirm() {
            // Falls back to the default text when the stored value is null or empty, e.g. when the
            // JSON sends "confirm": "".
            return TextUtils.isEmpty(confirm) ? "好的" : confirm;
        }

        public void setConfirm(String confirm) {
            this.confirm = confirm;
        }

        public int getIs_show_mini_game() {
            return is_show_mini_game;
        }

        public int getIs_show_mini_game_force() {
            return is_show_mini_game_force;
        }

        public void setIs_show_mini_game_force(int is_show_mini_game_force) {
            this.is_show_mini_game_force = is_show_mini_game_force;
        }

        public void setIs_show_mini_game(int is_show_mini_game) {
            this.is_show_mini_game = is_show_mini_game;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

    }
}
