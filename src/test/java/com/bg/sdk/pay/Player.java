package com.bg.sdk.pay;

import com.zalnevex.example.Game;
import com.zalnevex.plugin.PYWPluginExecutor;

import java.util.HashMap;

/** The player's part for the pay, report and exit tests: a phone login through the SDK's window, and the pay call. */
public class Player {
    public final Game game = new Game();

    /** Inits the plugin and logs in through the login window with a phone and the code the stand-in sent. */
    public Player login() {
        // When heard already has entries, login skips init, so it can follow an explicit init.
        if (game.heard.isEmpty()) game.init();
        game.phoneLogin("13800138000");
        return this;
    }

    /** As game.until, for what waits on the SDK's own timers (order polling every 5 s): 30 s at most. */
    public boolean await(java.util.function.BooleanSupplier done) {
        // The chain stops at the first round that sees done true and fails only if all three time
        // out.
        return game.until(done) || game.until(done) || game.until(done);
    }

    /** Asks the plugin to pay 6 yuan for the order. */
    public void pay(String orderId) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("productId", "gem60");
        // Price in yuan as a string; orders report it as 600 fen.
        p.put("price", "6");
        p.put("orderID", orderId);
        p.put("productName", "60钻石");
        p.put("channel_order_sn", "sn-" + orderId);
        p.put("channel_order_info", "info-" + orderId);
        PYWPluginExecutor.execute("pay", game.activity, p, game.callback("pay"));
    }
}
