package com.bg.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.prisara.union.ITXUnionSDK;
import com.prisara.union.listener.ITXExitGameListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Exit, one layer below the plugin's gameExit (whose listener kills the process): ITXUnionSDK.exit, as gameExit
 * calls it, with the init model's is_quit set: the exit window shows the quit page; 取消 closes it, 确定 exits.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void exitWindowWithQuitPage() {
        Player player = new Player();
        player.game.server.initModel().put("is_quit", 1);
        // No login: the exit window needs only init.
        player.game.init();
        // Records the exit in heard, where gameExit's listener would end the process.
        ITXExitGameListener exit = o -> player.game.heard.add("exit");
        ITXUnionSDK.exit(exit);
        assertTrue(player.game.until(() -> player.game.view("biguo_exit_btn_confirm") != null));
        assertEquals("是否确认退出？", ((TextView) player.game.view("biguo_tv_title")).getText().toString());
        WebView page = (WebView) player.game.view("bg_webview");
        // The page is quit_url with a color query appended.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(player.game.server.initModel().get("quit_url") + "?color="));
        player.game.tap("biguo_exit_btn_cancel");
        assertEquals(null, player.game.view("biguo_exit_btn_confirm"));
        // Cancel closes the window without calling the listener.
        assertFalse(player.game.heard.contains("exit"));

        // After a cancel, a second exit opens the window anew.
        ITXUnionSDK.exit(exit);
        assertTrue(player.game.until(() -> player.game.view("biguo_exit_btn_confirm") != null));
        player.game.tap("biguo_exit_btn_confirm");
        assertTrue(player.game.heard.contains("exit"));
        assertEquals(null, player.game.view("biguo_exit_btn_confirm"));
    }
}
