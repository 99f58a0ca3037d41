package com.bg.sdk.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bg.sdk.common.helper.BGUIHelper;
import com.zalnevex.example.Game;
import com.zalnevex.plugin.PYWPluginExecutor;

import java.util.HashMap;

/** The player's part for the pay, report and exit tests: a phone login through the SDK's window, and views by id. */
public class Player {
    public final Game game = new Game();

    /** Inits the plugin and logs in through the login window with a phone and the code the stand-in sent. */
    public Player login() {
        if (game.heard.isEmpty()) game.init();
        PYWPluginExecutor.execute("login", game.activity, new HashMap<String, Object>(), game.callback("login"));
        game.until(() -> shown("bg_btn_verify_code") != null);
        View w = game.window();   // later windows (the float) come over it: keep to this one
        ((EditText) shown(w, "bg_et_phone")).setText("13800138000");
        shown(w, "bg_btn_verify_code").performClick();
        game.until(() -> game.server.codeFor("13800138000") != null);
        ((EditText) shown(w, "bg_et_code")).setText(game.server.codeFor("13800138000"));
        shown(w, "bg_btn_enter").performClick();
        if (!game.until(() -> game.heard.size() > 1 && game.heard.get(1).startsWith("login ok"))) {
            throw new AssertionError("login: " + game.heard);
        }
        return this;
    }

    /** As game.until, for what waits on the SDK's own timers (order polling every 5 s): 30 s at most. */
    public boolean await(java.util.function.BooleanSupplier done) {
        return game.until(done) || game.until(done) || game.until(done);
    }

    /** The shown view with this id in the showing window (hidden screens of the same window are skipped), or null. */
    public View shown(String id) {
        return shown(game.window(), id);
    }

    public static View shown(View v, String id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == BGUIHelper.ID(id)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a shown view of the showing window. */
    public void tap(String id) {
        View v = shown(id);
        if (v == null) throw new AssertionError("no " + id + " in " + game.windowIds());
        v.performClick();
        game.idle(50);
    }

    /** Asks the plugin to pay 6 yuan for the order. */
    public void pay(String orderId) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("productId", "gem60");
        p.put("price", "6");
        p.put("orderID", orderId);
        p.put("productName", "60钻石");
        p.put("channel_order_sn", "sn-" + orderId);
        p.put("channel_order_info", "info-" + orderId);
        PYWPluginExecutor.execute("pay", game.activity, p, game.callback("pay"));
    }
}
