package com.bg.sdk.login;

import android.view.View;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGSession;
import com.zalnevex.entity.UserParams;
import com.zalnevex.example.Game;
import com.zalnevex.plugin.PYWPluginExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.shadows.ShadowToast;

/** The player's part in the login tests: the game's login call and taps on the visible login screen. */
abstract class LoginPlay {
    Game game;
    final List<UserParams> logins = new ArrayList<>();

    /** A fresh game start; SDK statics outlive a test method in the class's JVM, so a former init is reset. */
    void start() {
        if (game == null) game = new Game();
        // Only an earlier init is reset; the first method in the JVM has nothing to reset.
        if (BGSession.getInitModel() != null) BGSDK.resetSDK();
        game.init();
        // The records' folder on shared storage is fixed when the class loads: drop a former method's accounts.
        BGLoginRecordToSdcardHelper records = BGLoginRecordToSdcardHelper.getInstance();
        // Each record is a one-entry map keyed by the account name.
        for (java.util.Map<String, String> m : records.getLoginInfo()) records.del(m.keySet().iterator().next());
    }

    View floatBall() {
        return game.activity.getWindow().getDecorView().findViewWithTag("bg_floatwin");
    }

    /** The game's login call through the plugin; what the callback hands back lands in {@link #logins}. */
    void login() {
        PYWPluginExecutor.execute("login", game.activity, new HashMap<String, Object>(), new PYWPluginExecutor.executeCallback() {
            @Override
            public void onExecutionSuccess(Object result) {
                logins.add((UserParams) result);
            }

            @Override
            public void onExecutionFailure(int code, String msg) {
                game.heard.add("login fail " + msg);
            }
        });
        // 300 ms lets the login window show before the caller taps it; the callback may not have
        // run yet.
        game.idle(300);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in with an account the stand-in knows through the account screen, until the game hears it. */
    void accountLogin(String account, String password) {
        login();
        // The account screen is not always the first one shown, so the user tab is tapped only
        // when present.
        if (game.view("bg_tv_user") != null) game.tap("bg_tv_user");
        game.type("bg_et_phone", account);
        game.type("bg_et_pwd", password);
        // Counted before the tap, so a login earlier in the method can't end the wait.
        int before = logins.size();
        game.tap("bg_btn_enter");
        game.until(() -> logins.size() > before);
    }

    /** The game's logout call through the plugin, until the game's setCallback callback hears it. */
    void logout() {
        // A count, not presence: an earlier logout in the method has already left "logout null" in
        // heard.
        int before = java.util.Collections.frequency(game.heard, "logout null");
        PYWPluginExecutor.execute("logout", game.activity, new HashMap<String, Object>(), game.callback("logout"));
        game.until(() -> java.util.Collections.frequency(game.heard, "logout null") > before);
    }
}
