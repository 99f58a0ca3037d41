/*
 * Tests the SDK's login flows in Robolectric: account login, the account history list, token login
 * on the next start, the real-name page, the anti-addiction logout, the back key on the login
 * window and logout through the plugin. Each test first calls start() from LoginPlay, which resets
 * SDK statics and clears the shared-storage records, and then seeds game.server with accounts. It
 * drives the screens by view tag and checks the logins list filled by the login callback,
 * game.heard, the requests game.server recorded through reports(path), and which views are still
 * attached.
 */
package com.bg.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.web.BGJsInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Extends LoginPlay for its game, its logins list and its screen helpers; JUnit makes a new
 * instance for each test method, so logins starts empty in every test.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionLoginTest extends LoginPlay {

    /**
     * Turns history entries into account names by taking the first key of each map, keeping their
     * order; the test uses the resulting indexes as rows of the history list.
     */
    private static List<String> accounts(List<Map<String, String>> history) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> m : history) names.add(m.keySet().iterator().next());
        return names;
    }

    /** Names that contain one another keep their own records. */
    @Test
    public void historyListsChoosesAndDeletes() {
        start();
        // "wren5" is a prefix of "wren55", so anything matching names by containment would touch
        // both records; the deletes below check that each record stays separate.
        game.server.addAccount("wren55", "pass01", "");
        game.server.addAccount("wren5", "pass02", "");
        accountLogin("wren55", "pass01");
        logout();
        accountLogin("wren5", "pass02");
        logout();
        // With two accounts in the history, login opens the account window, and bg_iv_more drops
        // down the history list.
        login();
        game.tap("bg_iv_more");
        ListView list = game.view("bg_listview");
        // The row count is taken before the delete so the removal can be checked as rows - 1.
        int rows = list.getCount();
        assertTrue(accounts(BGLoginInfoManager.loadAccountHistory()).containsAll(List.of("wren55", "wren5")));
        int del = accounts(BGLoginInfoManager.loadAccountHistory()).indexOf("wren5");
        // The row view comes straight from the adapter because the ListView has no layout and so
        // no child views.
        list.getAdapter().getView(del, null, list).findViewById(BGUIHelper.ID("bg_clear")).performClick();
        game.idle(50);
        // Backing out of the confirm dialog must detach it without deleting anything, and the next
        // clear click must open it again.
        View confirm = game.view("biguo_confirm_message").getRootView();   // backed out of, the confirm opens again
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(confirm.isAttachedToWindow());
        list.getAdapter().getView(del, null, list).findViewById(BGUIHelper.ID("bg_clear")).performClick();
        game.idle(50);
        assertTrue(game.view("biguo_confirm_message").isAttachedToWindow());
        assertEquals("确认删除[wren5]记录？", ((TextView) game.view("biguo_confirm_message")).getText().toString());
        game.tap("biguo_confirm_btn_ok");
        // Confirming removes only wren5, from the list, from the stored history and from the
        // shared records; the two stores are compared as sets, so their order is ignored.
        assertEquals(rows - 1, list.getCount());
        assertEquals(List.of("wren55"), accounts(BGLoginInfoManager.loadAccountHistory()));
        assertEquals(new java.util.TreeSet<>(accounts(BGLoginInfoManager.loadAccountHistory())),
                new java.util.TreeSet<>(accounts(BGLoginRecordToSdcardHelper.getInstance().getLoginInfo())));
        int pick = accounts(BGLoginInfoManager.loadAccountHistory()).indexOf("wren55");
        // Picking a saved account fills the password field with a six-star mask, not the saved
        // password.
        list.performItemClick(null, pick, pick);
        assertEquals("******", ((TextView) game.view("bg_et_pwd")).getText().toString());
        game.tap("bg_btn_enter");
        assertTrue(game.until(() -> logins.size() == 3));
        // The first and third /user/login reports are the two wren55 logins, so the history pick
        // must send the same password value as the typed login, not the mask.
        assertEquals(game.server.reports("/user/login").get(0).get("password"), game.server.reports("/user/login").get(2).get("password"));
    }

    /** A new install finds the history in the records on shared storage, a name with "-" whole. */
    @Test
    public void hyphenedAccountBackFromSharedRecords() {
        start();
        game.server.addAccount("wren-7", "pass07", "");
        accountLogin("wren-7", "pass07");
        logout();
        BGSPHelper.clearAccount("wren-7");   // the app's own history goes with the old install
        // With the app's own history cleared, the login window still fills in the account from the
        // shared records, and the whole "wren-7" shows the hyphen doesn't split the name.
        login();
        assertEquals("wren-7", ((TextView) game.view("bg_et_phone")).getText().toString());
        game.tap("bg_btn_enter");
        assertTrue(game.until(() -> logins.size() == 2));
    }

    @Test
    public void tokenLoginOnNextStart() {
        start();
        game.server.addAccount("token01", "pass01", "");
        accountLogin("token01", "pass01");
        BGSDK.resetSDK();   // the next start
        game.init();
        // With a saved session, login shows the logging-in tip and signs in without any taps, as
        // the second entry in logins with the same SDK user ID.
        login();
        assertTrue(game.until(() -> game.view("biguo_login_tip_logging_in") != null));
        assertEquals("登录中...", ((TextView) game.view("biguo_login_tip_logging_in")).getText().toString());
        assertTrue(game.until(() -> logins.size() == 2));
        assertEquals(logins.get(0).getSdkUserID(), logins.get(1).getSdkUserID());
        login();
        // The switch-account link appears only once the token check is done; tapping it must send
        // exactly one /user/loginOut.
        assertTrue(game.until(() -> game.view("biguo_login_tv_sw_account") != null));   // after the token is checked
        game.tap("biguo_login_tv_sw_account");
        assertTrue(game.until(() -> game.view("bg_tv_forget") != null));
        assertEquals(1, game.server.reports("/user/loginOut").size());
        game.tap("bg_btn_enter");   // the history fills the window: back in with the same account
        assertTrue(game.until(() -> logins.size() == 3));
    }

    @Test
    public void realNamePageBeforeTheGameHearsLogin() {
        start();
        game.server.answer("/util/realNameSwitch").put("is_pop", 1);
        // addAccount returns the ID that realName later uses to mark the account as verified.
        String txId = game.server.addAccount("real01", "pass01", "");
        login();
        if (game.view("bg_tv_user") != null) game.tap("bg_tv_user");
        game.type("bg_et_phone", "real01");
        game.type("bg_et_pwd", "pass01");
        game.tap("bg_btn_enter");
        assertTrue(game.until(() -> realNameWeb() != null));
        WebView web = realNameWeb();
        // The page URL carries is_pop=1 from the realNameSwitch answer, and the game has not heard
        // a login yet.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/h5/realname?is_pop=1&is_must=0&type=login"));
        assertTrue(logins.isEmpty());
        game.server.realName(txId, "110101199001011234");
        ((BGJsInterface) shadowOf(web).getJavascriptInterface(BGJsInterface.INTERFACE_NAME)).realNamePass();
        // Once the page's bridge reports a pass, the login reaches the game; after a further 500
        // ms there is still just one login, and the real-name page is gone.
        assertTrue(game.until(() -> logins.size() == 1));
        game.idle(500);
        assertEquals(1, logins.size());
        assertNull(realNameWeb());
    }

    /**
     * Returns bg_webview only while its last loaded URL is the real-name page, so other pages in
     * that view don't count; it returns null when there is no web view or nothing has been loaded.
     */
    private WebView realNameWeb() {
        WebView web = game.view("bg_webview");
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        return url != null && url.contains("/h5/realname") ? web : null;
    }

    @Test
    public void antiAddictionRefusalLogsOut() {
        start();
        // The ID set here makes the SDK refuse play right after login: a toast, a logout the game
        // hears, one /user/loginOut report and no float ball.
        game.server.realName(game.server.addAccount("aa01", "pass01", ""), "110101201501011234");
        accountLogin("aa01", "pass01");
        assertTrue(game.until(() -> "未成年人当前时段不可游戏".equals(toast())));
        assertTrue(game.until(() -> game.heard.contains("logout null")));
        assertEquals(1, game.server.reports("/user/loginOut").size());
        assertNull(floatBall());
    }

    @Test
    public void loginWindowClosedWithBackOpensAgain() {
        start();
        game.server.addAccount("back01", "pass01", "");
        login();
        // Back detaches the login window; a later account login must still work and deliver
        // exactly one login.
        View window = game.window().getRootView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(window.isAttachedToWindow());
        accountLogin("back01", "pass01");
        assertEquals(1, logins.size());
    }

    @Test
    public void logoutThroughThePlugin() {
        start();
        game.server.addAccount("out01", "pass01", "");
        accountLogin("out01", "pass01");
        assertTrue(floatBall().isShown());
        logout();
        assertTrue(game.heard.contains("logout null"));
        // The token sent to /user/loginOut must be part of the token the login handed to the game,
        // and logout removes the float ball.
        assertTrue(logins.get(0).getToken().contains(game.server.reports("/user/loginOut").get(0).get("token")));
        assertNull(floatBall());
    }
}
