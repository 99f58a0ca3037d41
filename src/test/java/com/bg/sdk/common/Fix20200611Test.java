/*
 * Logs in through the SDK's account screen, plants stale saved records, then runs
 * Fix20200611.replaceAccount twice. The test checks that the first run sends the saved records to
 * /user/getAccountList and replaces the local history with the server's accounts. It also checks
 * that the second run sends nothing.
 */
package com.bg.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.hotfix.t20200611.Fix20200611;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.login.BGLoginInfoManager;
import com.zalnevex.example.Game;
import com.zalnevex.plugin.PYWPluginExecutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9, job 10: the saved accounts go to the server once; the server's list is kept. */
@RunWith(RobolectricTestRunner.class)
public class Fix20200611Test {

    @Test
    public void replaceAccountSendsSavedAccountsOnceAndKeepsServerList() {
        Game game = new Game();
        game.server.addAccount("player01", "secret1", "");
        game.server.addAccount("player02", "secret2", "");
        game.init();
        // Login goes through the plugin executor with empty params and a callback that records
        // into game.heard.
        PYWPluginExecutor.execute("login", game.activity, new HashMap<String, Object>(), game.callback("login"));
        game.until(() -> game.view("bg_tv_user") != null);
        game.tap("bg_tv_user");
        game.type("bg_et_phone", "player01");
        game.type("bg_et_pwd", "secret1");
        game.tap("bg_btn_enter");
        assertTrue(game.heard.toString(), game.until(() -> game.heard.toString().contains("login ok")));
        // saved records the server no longer holds, the logged-in account's and another's
        BGSPHelper.saveAccountHistory("player02", "stale2");
        BGSPHelper.saveAccountHistory("player01", "stale1");

        Fix20200611.replaceAccount();
        // The expected saved value is md5 of (md5 of the password followed by the password): for
        // secret1, the hex digest of secret1 with secret1 appended, hashed again.
        String hash1 = BGHttp.stringToMD5(BGHttp.stringToMD5("secret1") + "secret1");
        String hash2 = BGHttp.stringToMD5(BGHttp.stringToMD5("secret2") + "secret2");
        assertTrue(game.until(() -> new HashSet<>(BGLoginInfoManager.loadAccountHistory()).equals(Set.of(
                Collections.singletonMap("player01", hash1), Collections.singletonMap("player02", hash2)))));
        // account_list joins "account,password" records with |, which is why the split uses "\\|".
        // The records are compared as a set because their order is not fixed.
        assertEquals(Set.of("player01,stale1", "player02,stale2"), Set.of(game.server.reports("/user/getAccountList")
                .get(0).get("account_list").split("\\|")));
        Fix20200611.replaceAccount();
        // Gives any second request time to arrive before the count is checked.
        game.idle(300);
        assertEquals(1, game.server.reports("/user/getAccountList").size());
    }
}
