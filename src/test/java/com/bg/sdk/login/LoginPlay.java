package com.bg.sdk.login;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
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
        if (BGSession.getInitModel() != null) BGSDK.resetSDK();
        game.init();
        // The records' folder on shared storage is fixed when the class loads: drop a former method's accounts.
        BGLoginRecordToSdcardHelper records = BGLoginRecordToSdcardHelper.getInstance();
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
        game.idle(300);
    }

    /** The shown view with this id in the topmost window holding one (the login window stacks its screens, one shown). */
    <T extends View> T shown(String id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            T t = find(windows.get(i), BGUIHelper.ID(id));
            if (t != null) return t;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), id);
                if (t != null) return t;
            }
        }
        return null;
    }

    void type(String id, String text) {
        ((TextView) shown(id)).setText(text);
    }

    void tap(String id) {
        View v = shown(id);
        if (v == null) throw new AssertionError("no shown view " + id);
        v.performClick();
        game.idle(50);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in with an account the stand-in knows through the account screen, until the game hears it. */
    void accountLogin(String account, String password) {
        login();
        if (shown("bg_tv_user") != null) tap("bg_tv_user");
        type("bg_et_phone", account);
        type("bg_et_pwd", password);
        int before = logins.size();
        tap("bg_btn_enter");
        game.until(() -> logins.size() > before);
    }

    /** The game's logout call through the plugin, until the game's setCallback callback hears it. */
    void logout() {
        int before = java.util.Collections.frequency(game.heard, "logout null");
        PYWPluginExecutor.execute("logout", game.activity, new HashMap<String, Object>(), game.callback("logout"));
        game.until(() -> java.util.Collections.frequency(game.heard, "logout null") > before);
    }
}
