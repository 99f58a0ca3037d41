/*
 * Covers each login path of the SDK, using LoginPlay for the game, the start and login steps, the
 * logins list and the toast and floatBall helpers. Account tests add users to the stub server,
 * type into the login window's fields by id and tap its buttons, then wait until the game receives
 * a login. With the TX_BOX meta-data set to 2, login must open no window. It makes a fast account
 * first, then uses the saved token, then the history entry, or tells the game when no account can
 * be made.
 */
package com.bg.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import com.zalnevex.example.Game;

import com.bg.sdk.common.helper.BGSPHelper;
import com.zalnevex.entity.UserParams;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends LoginPlay {

    @Test
    public void accountLogin() throws Exception {
        game = new Game();
        // The init model is changed before start so that the SDK's init sees is_tx_login set.
        game.server.initModel().put("is_tx_login", 1);
        start();
        String txId = game.server.addAccount("player01", "secret1", "");
        login();
        assertNotNull(game.view("bg_tv_forget"));
        game.type("bg_et_phone", "player01");
        game.type("bg_et_pwd", "secret1");
        game.tap("bg_btn_enter");
        assertTrue(game.until(() -> logins.size() == 1));
        UserParams user = logins.get(0);
        assertEquals(txId, user.getSdkUserID());
        JSONObject token = new JSONObject(user.getToken());
        assertEquals(txId, token.getString("tx_id"));
        // The token holds exactly four keys, among them tx_id and the package and ad position ids.
        assertEquals(4, token.length());
        assertEquals("1001", token.getString("ad_position_id"));
        assertEquals("101", token.getString("package_id"));
        assertTrue(floatBall().isShown());
        // The first history entry's only key must be the account name that was typed.
        assertEquals("player01", BGLoginInfoManager.loadAccountHistory().get(0).keySet().iterator().next());
    }

    @Test
    public void wrongPasswordAndEmptyFieldKeepTheWindow() {
        start();
        game.server.addAccount("player02", "secret2", "");
        login();
        // The account form is selected through bg_tv_user only when that switch is shown.
        if (game.view("bg_tv_user") != null) game.tap("bg_tv_user");
        game.type("bg_et_phone", "player02");
        game.type("bg_et_pwd", "");
        game.tap("bg_btn_enter");
        assertEquals("请输入密码", toast());
        game.type("bg_et_pwd", "wrong");
        game.tap("bg_btn_enter");
        // An empty password gets a toast at once, while a wrong one comes back as 403 and the
        // window stays open.
        assertTrue(game.until(() -> "账号或密码错误:403".equals(toast())));
        assertNotNull(game.view("bg_tv_forget"));
        game.type("bg_et_pwd", "secret2");
        game.tap("bg_btn_enter");
        assertTrue(game.until(() -> logins.size() == 1));
    }

    @Test
    public void quickAccount() {
        start();
        login();
        game.tap("bg_btn_quick");
        assertTrue(game.until(() -> ((TextView) game.view("bg_tv_account")).getText().toString().startsWith("账号：tx")));
        // The label starts with the three characters 账号：, which substring(3) removes to leave the
        // account name that must lead the history.
        String account = ((TextView) game.view("bg_tv_account")).getText().toString().substring(3);
        game.tap("bg_btn_enter");
        assertTrue(game.until(() -> logins.size() == 1));
        assertEquals("已成功保存账号截图！", toast());
        // Entering with a quick account saves a screenshot of it under DCIM, confirmed by both the
        // toast and at least one file there.
        File[] pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).listFiles();
        assertTrue(pictures.length > 0);
        assertEquals(account, BGLoginInfoManager.loadAccountHistory().get(0).keySet().iterator().next());
    }

    @Test
    public void phoneLogin() {
        start();
        login();
        if (game.view("bg_btn_phone") != null) game.tap("bg_btn_phone");
        game.type("bg_et_phone", "13800000003");
        game.tap("bg_btn_verify_code");
        // Once a code is sent, the button is disabled and shows a countdown label starting with
        // 已发送(.
        assertTrue(game.until(() -> game.server.codeFor("13800000003") != null && !game.view("bg_btn_verify_code").isEnabled()));
        assertTrue(((TextView) game.view("bg_btn_verify_code")).getText().toString().startsWith("已发送("));
        game.type("bg_et_code", game.server.codeFor("13800000003"));
        game.tap("bg_btn_enter");
        assertTrue(game.until(() -> logins.size() == 1));
    }

    @Test
    public void forgottenPassword() {
        game = new Game();
        game.server.initModel().put("is_tx_login", 1);
        start();
        String txId = game.server.addAccount("player04", "oldpass", "13800000004");
        login();
        game.tap("bg_tv_forget");
        game.type("bg_et_phone", "13800000004");
        game.tap("bg_btn_verify_code");
        assertTrue(game.until(() -> game.server.codeFor("13800000004") != null));
        game.type("bg_et_code", game.server.codeFor("13800000004"));
        game.type("bg_et_pwd", "newpass");
        game.tap("bg_btn_confirm");
        // After the reset the window returns to the form with the forget link. The old password
        // must now fail and the new one log in the same tx id.
        assertTrue(game.until(() -> game.view("bg_tv_forget") != null));
        assertEquals("修改密码成功", toast());
        game.type("bg_et_phone", "player04");
        game.type("bg_et_pwd", "oldpass");
        game.tap("bg_btn_enter");
        assertTrue(game.until(() -> "账号或密码错误:403".equals(toast())));
        game.type("bg_et_pwd", "newpass");
        game.tap("bg_btn_enter");
        assertTrue(game.until(() -> logins.size() == 1));
        assertEquals(txId, logins.get(0).getSdkUserID());
    }

    @Test
    public void boxModeLogsInWithNoWindow() {
        game = new Game();
        shadowOf(game.activity.getPackageManager()).getInternalMutablePackageInfo(game.activity.getPackageName())
                .applicationInfo.metaData.putString("TX_BOX", "2");
        start();
        login();   // no token, no history: a new account
        assertTrue(game.until(() -> logins.size() == 1));
        assertEquals(1, game.server.reports("/user/fastAccount").size());
        login();   // the saved token
        assertTrue(game.until(() -> logins.size() == 2));
        assertEquals(logins.get(0).getSdkUserID(), logins.get(1).getSdkUserID());
        BGSPHelper.clearToken();
        login();   // the last history entry, with its stored hash
        assertTrue(game.until(() -> logins.size() == 3));
        assertEquals(logins.get(0).getSdkUserID(), logins.get(2).getSdkUserID());
        // All three logins post to /user/login, while only the first made an account.
        assertEquals(3, game.server.reports("/user/login").size());
        assertTrue(game.until(() -> game.server.reports("/popup/forceUpgrade").size() == 3));   // each login goes on as one
        assertNull(game.view("bg_btn_enter"));
    }

    @Test
    public void boxModeTellsTheGameWhenNoAccountCanBeMade() {
        game = new Game();
        shadowOf(game.activity.getPackageManager()).getInternalMutablePackageInfo(game.activity.getPackageName())
                .applicationInfo.metaData.putString("TX_BOX", "2");
        // With the fast-account request refused there is no account to use, so the game must hear
        // the login failure.
        game.server.refuse("/user/fastAccount", "维护中");
        start();
        login();
        assertTrue(game.until(() -> game.heard.contains("login fail 登录失败")));
    }
}
