/*
 * Checks that an init model with is_login_notice set makes the SDK open a notice window after a
 * phone login. The window loads login_notice_url with a ?color= query into bg_webview, and its
 * read button closes it.
 */
package com.bg.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bulletin: with is_login_notice set, the notice window opens after login and its button closes it. */
@RunWith(RobolectricTestRunner.class)
public class BulletinTest {

    @Test
    public void noticeAfterLogin() {
        Player player = new Player();
        // Set before login, since Player.login runs init, and init reads this model.
        player.game.server.initModel().put("is_login_notice", 1);
        player.login();
        assertTrue(player.game.until(() -> player.game.view("biguo_btn_read") != null));
        assertEquals("游戏公告", ((TextView) player.game.view("biguo_tv_title")).getText().toString());
        WebView page = (WebView) player.game.view("bg_webview");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(player.game.server.initModel().get("login_notice_url") + "?color="));
        player.game.tap("biguo_btn_read");
        assertNull(player.game.view("biguo_btn_read"));
    }
}
